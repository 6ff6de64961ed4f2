// Stand-in for the Google Mobile Ads (AdMob) SDK's AdSize: only the banner size constant that
// jp.cysara.ads.Ads reads.
package com.google.android.gms.ads;

public final class AdSize {
    /** The banner size, 320 x 50. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    /**
     * Package-private here, while the library's AdSize constructor is public and takes any width
     * and height.
     */
    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
