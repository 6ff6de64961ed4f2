/*
 * Turns base64 image text held in image holder classes into Bitmaps. loadBitmapById maps ids 0 to
 * 9 to a holder, reads its string field and passes it to decodeBase64. Any other id leaves the
 * switch without a match and returns null. decodeBase64 returns null when the text is not valid
 * base64 or when the decoded bytes are not an image BitmapFactory can read.
 */
package net.dranoto.sdk.bitmap;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;

import net.dranoto.sdk.image.EmbeddedImage;
import net.dranoto.sdk.image.EncodedImage;
import net.dranoto.sdk.image.EncodedImageOne;
import net.dranoto.sdk.image.EncodedImageThree;
import net.dranoto.sdk.image.EncodedImageTwo;
import net.dranoto.sdk.image.EncodedPayload;
import net.dranoto.sdk.image.ImageAsset;
import net.dranoto.sdk.image.ImageResourceOne;
import net.dranoto.sdk.image.ImageResourceTwo;
import net.dranoto.sdk.image.PngImage;

public class BitmapLoader {

    static BitmapFactory.Options decodeOptions;

    static {
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPurgeable = true;
    }

    public static Bitmap loadBitmapById(int imageId) {
        Bitmap bm = null;
        // Each call constructs a new holder instance just to read its string field, so nothing is
        // cached between calls.
        switch(imageId) {
            case 0:
                bm = decodeBase64((new EncodedPayload()).payload);
                break;

            case 1:
                bm = decodeBase64((new EmbeddedImage()).encodedImage);
                break;

            case 2:
                bm = decodeBase64((new EncodedImage()).encodedData);
                break;

            case 3:
                bm = decodeBase64((new ImageResourceOne()).base64Data);
                break;

            case 4:
                bm = decodeBase64((new ImageResourceTwo()).base64Data);
                break;

            case 5:
                bm = decodeBase64((new EncodedImageOne()).encodedData);
                break;

            case 6:
                bm = decodeBase64((new EncodedImageTwo()).encodedData);
                break;

            case 7:
                bm = decodeBase64((new ImageAsset()).payload);
                break;

            case 8:
                bm = decodeBase64((new EncodedImageThree()).encodedData);
                break;

            case 9:
                bm = decodeBase64((new PngImage()).pngBase64);
                break;
        }

        return bm;
    }

    /**
     * android.util.Base64 first appeared in API level 8, which is Froyo.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static Bitmap decodeBase64(String data) {
        byte[] decoded = null;
        try {
            // Bad base64, such as wrong padding, throws IllegalArgumentException. The catch prints
            // it and leaves decoded null.
            decoded = Base64.decode(data, Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // decoded stays null only when decoding threw.
        if (decoded == null) return null;
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // A purgeable bitmap lets the system reclaim its pixel memory under memory pressure.
        decodeOptions.inPurgeable = true;
        // decodeByteArray returns null when the bytes are not a recognised image format.
        return BitmapFactory.decodeByteArray(decoded, 0, decoded.length, decodeOptions);
    }
}
