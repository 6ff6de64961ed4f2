// Stand-in for the Google Mobile Ads (AdMob) SDK's banner AdView: a plain coloured box with a word
// in it. destroy() releases it.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
    AdSize adSize;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(66, 133, 244));
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    /**
     * Ignores the id, while the library's AdView keeps it and refuses loadAd until it is set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        setText("AdMob " + adSize.width + "x" + adSize.height);
    }

    /** Releases the banner: it is taken off its parent and shows nothing more. */
    public void destroy() {
        setText("");
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
