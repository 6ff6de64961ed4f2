/*
 * Coordinates SDK startup in two stages through static state shared by every AdManager. load()
 * starts an AdIdManager, and its AdStatusHandler calls startAdLoad on SUCCESS. startAdLoad marks
 * AD in activeAds and asks AdController to load. AdLoadCallback then either notifies "context_"
 * listeners directly or, for managers built from an Activity, starts a polling timer whose
 * PollRunnable notifies every listener. Listeners sit in a static map and are dropped once they
 * have been notified.
 */
package net.dranoto.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

public final class AdManager {

    public static AdDelegate instance;

    private static final Object lock = new Object();
    private static ConcurrentHashMap<String, AdStartListener> listeners;

    private static Timer pollTimer;
    private static PollTask pollTask;
    static EnumSet<AdType> activeAds;
    static Handler handler;

    static {
        // The handler created below binds to the looper of the thread that first loads this class,
        // and poll ticks run on that thread.
        instance = new AdDelegate(new AdManager());
        activeAds = EnumSet.noneOf(AdType.class);
        handler = new Handler();
        listeners = new ConcurrentHashMap<String, AdStartListener>();
    }

    private Context context;
    private Activity activity;

    boolean fromActivity = false;

    private AdIdManager adIdManager;
    AdController adController;

    AdManager() {}

    public AdManager(Activity activity) {
        // If the activity does not implement AdStartListener, the cast throws ClassCastException,
        // and the catch registers no listener.
        try {
            init(activity, activity.getApplicationContext(), (AdStartListener) activity);
        } catch (Exception e) {
            init(activity, activity.getApplicationContext(), null);
        }
    }

    AdManager(Context context, AdStartListener listener) {
        init(null, context, listener);
    }

    void init(Activity activity, Context context, AdStartListener listener) {
        this.context = context;

        // This flag later decides whether a load result goes through the poll timer or straight to
        // the "context_" listeners.
        fromActivity = activity != null;
        if (fromActivity) {
            this.activity = activity;
        }
        register(fromActivity ? "activity_" : "context_", listener);

        // The static initializer already sets these, so the checks matter only if the static
        // fields were cleared.
        if (instance == null) {
            instance = new AdDelegate(this);
        }

        if (activeAds == null) {
            activeAds = EnumSet.noneOf(AdType.class);
        }

        if (handler == null) {
            handler = new Handler();
        }
    }

    public AdManager load() {
        // The lock is static, so load calls on all managers are serialized. initialize runs on
        // every call, even when the AdIdManager already exists.
        synchronized(lock) {
            if (this.adIdManager == null) {
                this.adIdManager = new AdIdManager(new AdStatusHandler(this));
            }
            this.adIdManager.initialize(context);
            return this;
        }
    }

    void startAdLoad() {
        // AD is marked before the request so that a poll tick sees a nonempty set until
        // AdLoadCallback removes it on success.
        activeAds.add(AdType.AD);
        if (adController == null) {
            adController = new AdController(new AdLoadCallback(this));
        }
        adController.requestLoad(context);
    }

    public void openAdList() {
        Intent intent = new Intent(activity, DranoToListActivity.class);
        intent.putExtra("pr_type", "pr_list");
        activity.startActivity(intent);
    }

    final void schedulePoll(long delay) {
        // The timer is static, so only one poll runs at a time across all managers. The first tick
        // comes after the delay and then one every 3000 ms, on a daemon thread.
        if (pollTimer == null) {
            pollTask = new PollTask(this);
            pollTimer = new Timer(true);
            pollTimer.schedule(pollTask, delay, 3000L);
            checkConfig();
        }
    }

    final void cancelPoll() {
        if (pollTimer != null) {
            pollTimer.cancel();
            // Both fields are nulled so the next schedulePoll builds a fresh PollTask whose
            // attempts start at 0.
            pollTimer = null;
            pollTask.cancel();
            pollTask = null;
        }
    }

    private void register(String prefix, AdStartListener listener) {
        if (listener != null) {
            // For example, the key is "activity_" plus the hash code. The same listener registered
            // twice under one prefix is kept only once.
            String entry = prefix + listener.hashCode();
            if (!listeners.containsKey(entry)) {
                listeners.put(entry, listener);
            }
        }
    }

    void notifyListeners(String prefix, AdState state) {
        boolean result = state == AdState.SUCCESS;
        boolean global = prefix.equals("all_");
        ArrayList<String> toRemove = new ArrayList<String>();

        for (Map.Entry<String, AdStartListener> entry : listeners.entrySet()) {
            // With "context_", only keys such as "context_34" match, while "all_" matches every
            // key. Each matched listener is called once and then removed.
            if (global || entry.getKey().startsWith(prefix)) {
                entry.getValue().onDranoToStarted(result);
                toRemove.add(entry.getKey());
            }
        }

        for (String key : toRemove) {
            listeners.remove(key);
        }
    }

    private void checkConfig() {
        // the stored value is read, but the result is not used
        try {
            if (TextUtils.isEmpty(PrefsStore.getUserId(context))) {
            }
        } catch (Exception ex) {}
    }
}
