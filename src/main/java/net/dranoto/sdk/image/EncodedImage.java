/*
 * Carries one Base64 constant in the instance field encodedData; the field is not static, so a
 * reader needs an instance.
 */
package net.dranoto.sdk.image;

/**
 * Embedded image 2 of BitmapLoader: a placeholder PNG (64x64, a solid triangle, #859900),
 * Base64-encoded.
 */
public class EncodedImage {
    /**
     * EncodedImageOne, EncodedImageTwo and EncodedImageThree use this same field name.
     */
    public String encodedData = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAA60lEQVR42u3SiRHCMAwF0cz2ThFUCxUASfAhaaUGPP5vj6Ovr69v4z2ex2vn+5g/v32ACENg1g9TwM5BMOuHKmDXMJj1wxWwYyDM+iELWD0UZv2wBawcDLN+6AJWDYdZP3wBKwbErJ+igNlDYtZPU8DMQTHrpypg1rCY9dMVMGNgzPopCxg9NGb9tAWMHByzfuoCRg2PWT99ASMAMOuXKOBfCMz6ZQr4BwSzfqkC7sJg1i9XwB0gzPolC7gKhVm/bAFXwDDrly7gLBxm/fIFnAHErK8o4BckZn1NAd9AMeurCvgEi1m/r6+v7w2hTHbHlikAYAAAAABJRU5ErkJggg==";
}
