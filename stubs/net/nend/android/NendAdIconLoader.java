// Stand-in for the nend SDK's NendAdIconLoader (old SDK versions): fills its icon views on
// loadAd and reports the result to its listeners, keeping the SDK's Listner/Lisner spellings.
// A load with no icon view to fill fails.
package net.nend.android;

import android.content.Context;

import java.util.ArrayList;

public class NendAdIconLoader {

    public interface OnFailedListner {
        void onFailedToLoad();
    }

    public interface OnReceiveLisner {
        void onReceiveAd();
    }

    final ArrayList<NendAdIconView> icons = new ArrayList<NendAdIconView>();
    OnFailedListner failedListener;
    OnReceiveLisner receiveListener;

    /**
     * Ignores all its arguments, whereas the real loader requests ads with this spot ID and API
     * key.
     */
    public NendAdIconLoader(Context context, int spotId, String apiKey) {
    }

    public void addIconView(NendAdIconView view) {
        icons.add(view);
    }

    public void setOnFailedListner(OnFailedListner listener) {
        failedListener = listener;
    }

    public void setOnReceiveLisner(OnReceiveLisner listener) {
        receiveListener = listener;
    }

    /**
     * Answers at once, with no network fetch.
     */
    public void loadAd() {
        if (icons.isEmpty()) {
            if (failedListener != null) failedListener.onFailedToLoad();
            return;
        }
        for (int i = 0; i < icons.size(); i++) {
            icons.get(i).setText("nend " + (i + 1));
        }
        if (receiveListener != null) receiveListener.onReceiveAd();
    }

    public void pause() {
    }

    public void resume() {
    }
}
