// Stand-in for the legacy AdMob mediation API's CustomEventBanner: the interface a banner custom
// event (jp.cysara.ads.AdStir, jp.cysara.ads.Adlantis) implements.
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {
    void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label,
            String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest,
            Object customEventExtra);

    void destroy();
}
