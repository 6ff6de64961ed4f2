// Stand-in for the nend SDK's banner NendAdView: a plain coloured box with a word in it, shown by
// loadAd.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class NendAdView extends TextView {
    final int spotId;

    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
        this.spotId = spotId;
        setBackgroundColor(Color.rgb(0, 150, 80));
        setTextColor(Color.WHITE);
    }

    /**
     * Shows fixed text instead of fetching a banner over the network.
     */
    public void loadAd() {
        setText("nend " + spotId);
    }

    public void pause() {
    }

    public void resume() {
    }
}
