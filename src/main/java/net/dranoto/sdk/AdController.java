/*
 * Coordinates an ad load and the user's ad actions through one static state shared by every
 * instance. requestLoad marks the state LOADING and posts a config fetch. Whoever finishes the
 * load reports back through setState, which gives the new state to each waiting ResultCallback
 * once and then drops it. openTarget reports a click and opens a link or store page, and
 * handlePackageAdded turns a stored record into an install report when that package later appears.
 */
package net.dranoto.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class AdController {

	static AdState state;

	private static final Object lock = new Object();

	/**
	 * Keyed by the callback's hashCode, so a second callback with an equal hash is never added.
	 */
	private static ConcurrentHashMap callbacks = new ConcurrentHashMap();

	AdController() {
		state = state == null ? AdState.INIT : state;
	}

	AdController(final ResultCallback callback) {
		this();
		addCallback(callback);
	}

	private void addCallback(final ResultCallback callback) {
		if (callback != null) {
			final int key = callback.hashCode();
			if (!callbacks.containsKey(key)) {
				callbacks.put(key, callback);
			}
		}
	}

	/**
	 * Callbacks are one-shot: each one reached in this pass gets the new state and is then
	 * removed, so later changes only reach callbacks registered after this call.
	 */
	void setState(final AdState state) {
		AdController.state = state;
		ArrayList keys = new ArrayList();
		Set entries = callbacks.entrySet();
		ResultCallback callback = null;
		for (Iterator it = entries.iterator(); it.hasNext();) {
			final Map.Entry entry = (Map.Entry) it.next();
			callback = (ResultCallback) entry.getValue();
			callback.onResult(state);
			keys.add(entry.getKey());
		}
		Integer key = null;
		for (Iterator it = keys.iterator(); it.hasNext();) {
			key = (Integer) it.next();
			callbacks.remove(key);
		}
	}

	void requestLoad(final Context context) {
		synchronized (lock) {
			// A finished load answers at once by sending SUCCESS again to the callbacks waiting
			// now.
			if (AdController.state == AdState.SUCCESS) {
				setState(AdController.state);
			} else if (AdController.state == AdState.LOADING) {
				// a load is already running
			} else {
				// Set under the lock before the fetch is posted, so a second call sees LOADING,
				// starts nothing and leaves its callback waiting on this load.
				AdController.state = AdState.LOADING;
				final String mediaKey = PrefsStore.getMediaKey(context);
				if (TextUtils.isEmpty(mediaKey)) {
					setState(AdState.FAILURE);
					Log.e("octoba", "not found mediaKey");
				} else {
					BackgroundThread.postToBackground(new ConfigFetchTask(this,
							context));
				}
			}
		}
	}

	void openTarget(final Context context, final HashMap params,
			final String prType) {
		reportClick(context, params, prType);

		final String packageName = (String) params
				.get("target_package");
		final String redirectUrl = (String) params
				.get("redirect_url");
		Uri targetUri = null;
		if (!TextUtils.isEmpty(redirectUrl)) {
			targetUri = Uri.parse(redirectUrl);
		} else {
			targetUri = Uri.parse("market://details?id=" + packageName
					+ "&referrer=appC_" + context.getPackageName());
		}
		final Intent intent = new Intent(Intent.ACTION_VIEW, targetUri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A context that is not an Activity throws on the cast and falls through to the plain
		// call, which FLAG_ACTIVITY_NEW_TASK allows from outside an activity.
		try {
			((Activity) context).startActivity(intent);
		} catch (Exception e) {
			context.startActivity(intent);
		}
	}

	void reportClick(final Context context, final HashMap params,
			final String prType) {
		if (PrefsStore.hasPermission(context)) {
			BackgroundThread.postToBackground(new ClickTask(this, params,
					context, prType));
		}
	}

	void handlePackageAdded(final Context context, final String packageName) {

		try {
			PackageManager pm = context.getPackageManager();
			pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (final PackageManager.NameNotFoundException e) {
		}

		final CacheDatabaseHelper helper = new CacheDatabaseHelper(context);
		try {
			// Only a package with a recent stored record is reported; a failed lookup counts as no
			// record.
			if (!helper.hasRecentRecord(packageName)) {
				return;
			}
		} catch (Exception e) {
			return;
		}
		helper.loadRecord(packageName);
		// The record is read and then deleted, so the same record cannot report this package a
		// second time.
		helper.deleteByPackage(packageName);

		BackgroundThread.postToBackground(new PackageAddTask(this, context,
				packageName));
	}
}
