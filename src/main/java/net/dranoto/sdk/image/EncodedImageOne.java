/*
 * Carries one Base64 constant in the non-static field encodedData, the field name EncodedImage
 * also uses.
 */
package net.dranoto.sdk.image;

/**
 * Embedded image 5 of BitmapLoader: a placeholder PNG (64x64, a solid rectangle, #d33682),
 * Base64-encoded.
 */
public class EncodedImageOne {
    public String encodedData = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAAcUlEQVR42u3SsRUAEBBEQfQjVZ5AeVIFEVOCmx9etvMuJUmRy+9htbF/HlxnvzaX6B8AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAk6ZcOt88EcInRE0MAAAAASUVORK5CYII=";
}
