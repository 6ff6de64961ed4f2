/*
 * Carries one Base64 constant in the instance field encodedImage, so a reader must create an
 * instance to reach it.
 */
package net.dranoto.sdk.image;

/**
 * Embedded image 1 of BitmapLoader: a placeholder PNG (64x64, a solid rectangle, #268bd2),
 * Base64-encoded.
 */
public class EmbeddedImage {
    public String encodedImage = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAAcklEQVR42u3SsRUAEBBEQRQj1J0qdCfUDDEluPnhZTvvUpIUufwe6pj758Grt2tzif4BAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAABAkn7pALDPBHBhl7s1AAAAAElFTkSuQmCC";
}
