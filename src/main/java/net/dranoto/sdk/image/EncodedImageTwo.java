/*
 * Carries one Base64 constant in the instance field encodedData, so a reader must create an
 * instance to reach it.
 */
package net.dranoto.sdk.image;

/**
 * Embedded image 6 of BitmapLoader: a placeholder PNG (64x64, a solid triangle, #2aa198),
 * Base64-encoded.
 */
public class EncodedImageTwo {
    /**
     * Public and not final, so one instance's value can be replaced; new instances start with this
     * literal.
     */
    public String encodedData = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAA7ElEQVR42u3S2xECMQzF0B2VQ8X8UilUAOwriW3ZDWRyj7atr6+vb+E9Xs/3yvcxf375ABGGwKwfpoCVg2DWD1XAqmEw64crYMVAmPVDFjB7KMz6YQuYORhm/dAFzBoOs374AmYMiFk/RQGjh8Ssn6aAkYNi1k9VwKhhMeunK2DEwJj1UxZw99CY9dMWcOfgmPVTF3DX8Jj10xdwBwBm/RIFXIXArF+mgCsgmPVLFXAWBrN+uQLOAGHWL1nAUSjM+mULOAKGWb90AXvhMOuXL2APIGZ9RQH/IDHrawr4BYpZX1XAN1jM+n19fX0fcxuF3wrfGaIAAAAASUVORK5CYII=";
}
