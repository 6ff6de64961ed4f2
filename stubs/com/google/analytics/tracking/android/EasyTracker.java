// Stand-in for Google Analytics v3's EasyTracker: keeps, in memory, which activities are started
// and logs each screen start and stop. Nothing is sent anywhere.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class EasyTracker {
    private static EasyTracker instance;

    /**
     * Exists only in this stub; the library's EasyTracker keeps no list of started screens.
     */
    public final ArrayList<String> activeScreens = new ArrayList<String>();

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        activeScreens.add(activity.getClass().getName());
        Log.i("EasyTracker", "screen start " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        activeScreens.remove(activity.getClass().getName());
        Log.i("EasyTracker", "screen stop " + activity.getClass().getName());
    }
}
