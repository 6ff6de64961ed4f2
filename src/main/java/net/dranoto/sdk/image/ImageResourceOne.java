/*
 * Carries one Base64 constant in a field named base64Data, a name no other class in this package
 * uses.
 */
package net.dranoto.sdk.image;

/**
 * Embedded image 3 of BitmapLoader: a placeholder PNG (64x64, a solid diamond, #b58900),
 * Base64-encoded.
 */
public class ImageResourceOne {
    /**
     * Not static, so a reader must create an instance to reach it; public and not final, so an
     * instance's value can be replaced, while each new instance starts with this literal.
     */
    public String base64Data = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAABaElEQVR42u2b25XCMAwFw7RHQdRAQdQH/8AGvyRdaa1vsO5M4iQ+cY5j165duwLrcT+ekf1RgI+UgMqRj5KA0mkfIQG1Oe8tASX4CAmowXtLQBHeUwKq8F4SUIb3kIA6vLUEMsBbjksWeKvxyQRv0Yds8JJTIAJ+VU8yH/kVvcl+2s9moMKcn8lCdvjZTFSAn8lGFfjRjFSCH8lKNfjezFSE78lOVfhWBirDt7BQHf4XE/8B/oztQ8D1dlyqCvjGRusPK8KfXgQrSThjYfSPFeCbHoQyS2jJzqqBMsJ3LYYySejJitXAGeC7BahLGMmGVyNF+GEBahJmshDVWAF+WkC0hBW9l4b3XEmuEo9iKM8+KIfzGJ8MIS3HJcuRspJKhtPVclqZ7xOcDW99TXHZKToK4XFXcdsr3AvjdUt13S3eCuX5dOn+vcAvOO9H65AvRv6CjFhXhH0z9A5b+YWMzAJq165du97rBWOvqRe7ragiAAAAAElFTkSuQmCC";
}
