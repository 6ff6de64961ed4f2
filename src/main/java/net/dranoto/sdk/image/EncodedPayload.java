/*
 * Carries one Base64 constant, in a field named payload rather than the encodedData of its sibling
 * classes.
 */
package net.dranoto.sdk.image;

/**
 * Embedded image 0 of BitmapLoader: a placeholder PNG (64x64, a solid circle, #dc322f),
 * Base64-encoded.
 */
public class EncodedPayload {
    /**
     * Not static, so a reader needs an instance; public and not final, so that instance's value
     * can be replaced.
     */
    public String payload = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAABEElEQVR42u2bOw7CMBBE7T0LPRL3PwNSeu4CFR0K67938qZG8czb2SbEKSGErqw887DX4/72/O72PLIEAG/glUDyzsFngMgRgo8EkSMFHwHCoobvdXaOGLxnG0whfIsnUwjf4s1Uwtd6NKXwNV4tXVymNv1Sz6YYvsQ7K6A6fW8GGqA8fU8WGqA+/X+ZaAAAAKC//2fZaAAAAAAAAAAAAAAAwFczP06YrV/ZaAAAAODbFcX9pwFnAJRacJaFBtSSU5g+DfAAiNwCj3fr9aCI4VmBEgCRWlDi1UY9OEL4qhXYGUKNN5t10I7hU+rwtfjqv9Jah2GrDaw+mwsTIwxe9srMKBDhLk21AlF+M40Q2ksfTh+EZqQysW0AAAAASUVORK5CYII=";
}
