// Stand-in for the GameFeat SDK's image-load callback (sdk.a.p), as the view class j implements
// it.
package jp.basicinc.gamefeat.android.sdk.a;

import android.graphics.Bitmap;

public interface p {
    /** The tile is to be cleared. */
    void a();

    /** The image loaded. */
    void a(Bitmap bitmap);

    /** The image failed to load. */
    void b();

    /** The load was given up. */
    void c();
}
