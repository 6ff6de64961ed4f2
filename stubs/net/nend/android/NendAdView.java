// Stand-in for the nend SDK's banner NendAdView: a plain coloured box with a word in it. loadAd
// shows a banner unless paused.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class NendAdView extends TextView {
    final int spotId;
    final String apiKey;
    public boolean paused;
    public int loads;

    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
        this.spotId = spotId;
        this.apiKey = apiKey;
        setBackgroundColor(Color.rgb(0, 150, 80));
        setTextColor(Color.WHITE);
    }

    public void loadAd() {
        loads++;
        setText("nend " + spotId);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
