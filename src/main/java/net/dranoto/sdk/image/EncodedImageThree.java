/*
 * Carries one Base64 constant in the instance field encodedData, so a reader must create an
 * instance to reach it.
 */
package net.dranoto.sdk.image;

/**
 * Embedded image 8 of BitmapLoader: a placeholder PNG (64x64, a solid circle, #586e75),
 * Base64-encoded.
 */
public class EncodedImageThree {
    /**
     * Public and not final, so one instance's value can be replaced, while every new instance
     * starts with this literal.
     */
    public String encodedData = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAABEElEQVR42u2bOxbCMAwEbZ2SU9BxCrqcgltCRccL8t/azNa8eHe0akKcEkLoysozD7vdH2/P717HM0sA8AZeCSTvHHwGiBwh+EgQOVLwESAsavheZ+eIwXu2wRTCt3gyhfAt3kwlfK1HUwpf49XSxWVq0y/1bIrhS7yzAqrT92agAcrT92ShAerT/5eJBgAAAPr7f5aNBgAAAAAAAAAAAAAAfDXz44TZ+pWNBgAAAL5dUdx/GnAGQKkFZ1loQC05henTAA+AyC3weLdeD4oYnhUoARCpBSVebdSDI4SvWoGdIdR4s1kH7Rg+pQ5fi6/+K611GLbawOqzuTAxwuBlr8yMAhHu0lQrEOU30wihvfQB8KWEZuHq2JUAAAAASUVORK5CYII=";
}
