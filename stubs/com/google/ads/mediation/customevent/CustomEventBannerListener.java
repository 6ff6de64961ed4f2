// Stand-in for the legacy AdMob mediation API's CustomEventBannerListener: where a custom event
// hands over the banner view it made.
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
    /**
     * The library's listener also has failure and click callbacks; this stub has only
     * onReceivedAd.
     */
    void onReceivedAd(View view);
}
