/*
 * Obtains one identifier per app and keeps it in PrefsStore. It reports success from stored
 * values, asks other apps through an ordered search broadcast, or falls back to a server query
 * through GidFetchTask, and announces a saved id with a set broadcast. The state and listeners are
 * static, so all instances share one flow. Each listener is called once and then dropped.
 */
package net.dranoto.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.dranoto.sdk.data.DataStore;

final class AdIdManager {
	private static final Object lock = new Object();

	/**
	 * Shared by all instances. While LOADING, later initialize calls do nothing until some path
	 * calls notifyState.
	 */
	static AdState state;

	/**
	 * Keyed by listener hashCode, so a listener whose hash equals one already present is ignored.
	 */
	private static ConcurrentHashMap listeners = new ConcurrentHashMap();

	AdIdManager() {
		state = state == null ? AdState.INIT : state;
	}

	AdIdManager(StateListener listener) {
		this();
		this.registerCallback(listener);
	}

	void initialize(Context context) {
		synchronized (lock) {
			if (state == AdState.SUCCESS) {
				this.notifyState(state);
			} else if (state != AdState.LOADING) {
				// INIT or FAILURE starts a new run. A caller arriving during LOADING relies on the
				// listener its constructor registered.
				state = AdState.LOADING;
				String permission = PrefsStore.getPermission(context);
				String oid = PrefsStore.getOid(context);
				if (TextUtils.isEmpty(permission)) {
					this.applyGid(context, null);
				} else if (permission.equals("1")) {
					if (!TextUtils.isEmpty(oid)) {
						this.notifyState(AdState.SUCCESS);
					} else {
						this.applyGid(context, null);
					}
				} else {
					// Any permission value other than empty or "1" lands here. A non-empty oid is
					// cleared and SUCCESS is reported. An oid of "", as left by a failed fetch in
					// GidFetchTask, starts a new search. A null oid reports SUCCESS with no id.
					String prevOid = PrefsStore.getOid(context);
					if (!TextUtils.isEmpty(prevOid)) {
						PrefsStore.setOid(context, null);
						this.notifyState(AdState.SUCCESS);
					} else if (prevOid != null) {
						this.applyGid(context, null);
					} else {
						this.notifyState(AdState.SUCCESS);
					}
				}
			}
		}
	}

	void applyGid(Context context, String gid) {
		if (TextUtils.isEmpty(gid)) {
			this.searchGid(context);
		} else {
			boolean hasOid = !TextUtils.isEmpty(PrefsStore.getOid(context));
			this.saveGid(context, gid, hasOid);
		}
	}

	void removeGid(Context context) {
		context.sendOrderedBroadcast(new Intent("net.dranoto.sdk.id.remove"), null, new RemoveReceiver(this), null, 0, null, null);
	}

	private void registerCallback(StateListener listener) {
		if (listener != null) {
			int key = listener.hashCode();
			if (!listeners.containsKey(key)) {
				listeners.put(key, listener);
			}
		}
	}

	/**
	 * Listeners are one-shot: every listener present is called and then removed, so later changes
	 * reach only newly registered listeners.
	 */
	void notifyState(AdState next) {
		state = next;
		ArrayList keys = new ArrayList();
		for (Map.Entry<Integer, StateListener> entry : (Set<Map.Entry<Integer, StateListener>>) listeners.entrySet()) {
			entry.getValue().onStateChanged(next);
			keys.add(entry.getKey());
		}
		for (Integer key : (ArrayList<Integer>) keys) {
			listeners.remove(key);
		}
	}

	final void saveGid(Context context, String gid, boolean prevPermit) {
		PrefsStore.setOid(context, gid);
		PrefsStore.setPermissionGranted(context);
		Intent intent = new Intent("net.dranoto.sdk.id.set");
		intent.putExtra("package", context.getPackageName());
		intent.putExtra("gid", gid);
		context.sendOrderedBroadcast(intent, null, new SaveReceiver(this, prevPermit), null, 0, null, null);
	}

	private void searchGid(Context context) {
		String prevOid = PrefsStore.getOid(context);
		if (!TextUtils.isEmpty(prevOid)) {
			this.notifyState(AdState.SUCCESS);
		} else {
			// SearchReceiver is the result receiver, so it runs after all other receivers, even
			// when there are none.
			context.sendOrderedBroadcast(new Intent("net.dranoto.sdk.id.search"), null, new SearchReceiver(this), null, 0, null, null);
		}
	}

	/**
	 * 
	 * 広告ID発行
	 */
	final DataStore queryGid(Context context) {
		RequestBuilder rb = new RequestBuilder();
		ArrayList params = rb.addCommonParams(context,
				rb.buildAppParams(context, "get_gid"));
		DataStore result;
		try {
			// Blocking network call, reached from GidFetchTask.doInBackground off the main thread.
			String xml = HttpHelper.postMultipart(ServerUrls.appcUrl, params);
			result = rb.parseResponse(xml);
			// After a 403 with command 1, removeGid broadcasts a removal and an empty store is
			// returned. GidFetchTask then notifies FAILURE while RemoveReceiver separately
			// notifies SUCCESS.
			if (result.get("status").equals("403")
					&& result.get("command").equals("1")) {
				this.removeGid(context);
				result = new DataStore();
			}
		} catch (Exception e) {
			result = new DataStore();
		}
		return result;
	}
}
