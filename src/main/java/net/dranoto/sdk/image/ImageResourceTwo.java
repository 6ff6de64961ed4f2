/*
 * Holds one image as Base64 text in a public, non-final instance field, so any code holding an
 * instance can read it or replace it; nothing here decodes or checks it.
 */
package net.dranoto.sdk.image;

/**
 * Embedded image 4 of BitmapLoader: a placeholder PNG (64x64, a solid circle, #6c71c4),
 * Base64-encoded.
 */
public class ImageResourceTwo {
    public String base64Data = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAABEElEQVR42u2bOxbCMAwEbZ2LI9FwEpociXtBRccL8t/azNa8eHe0akKcEkLoysozD7s/Xm/P747nLUsA8AZeCSTvHHwGiBwh+EgQOVLwESAsavheZ+eIwXu2wRTCt3gyhfAt3kwlfK1HUwpf49XSxWVq0y/1bIrhS7yzAqrT92agAcrT92ShAerT/5eJBgAAAPr7f5aNBgAAAAAAAAAAAAAAfDXz44TZ+pWNBgAAAL5dUdx/GnAGQKkFZ1loQC05henTAA+AyC3weLdeD4oYnhUoARCpBSVebdSDI4SvWoGdIdR4s1kH7Rg+pQ5fi6/+K611GLbawOqzuTAxwuBlr8yMAhHu0lQrEOU30wihvfQBjhOEZkrFdX4AAAAASUVORK5CYII=";
}
