/*
 * Queries the server for an id on an AsyncTask: doInBackground calls AdIdManager.queryGid.
 * onPostExecute then runs on the main thread and either saves the gid through saveGid or records a
 * denial and notifies FAILURE.
 */
package net.dranoto.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import net.dranoto.sdk.data.DataStore;

final class GidFetchTask extends AsyncTask {
	private Context context;

	private boolean shouldSave;
	final AdIdManager owner;

	@Override
	protected Object doInBackground(Object... params) {
		return this.fetchGid();
	}

	@Override
	protected void onPostExecute(Object gid) {
		handleGid((String) gid);
	}

	public GidFetchTask(AdIdManager adIdManager, Context ctx,
			boolean permissionSaved) {
		this.owner = adIdManager;
		this.context = ctx;
		this.shouldSave = permissionSaved;
	}

	protected String fetchGid() {
		String gid = null;
		try {
			DataStore ret = this.owner.queryGid(this.context);
			gid = ret.get("gid");
			return gid;
		} catch (Exception e) {
		}
		return gid;
	}

	protected void handleGid(String gid) {
		if (TextUtils.isEmpty(gid)) {
			// "" rather than null is stored here. With permission "0", AdIdManager.initialize
			// treats "" as a cue to search again on its next run.
			PrefsStore.setOid(this.context, "");
			PrefsStore.setPermissionDenied(this.context);
			this.owner.notifyState(AdState.FAILURE);
		} else {
			this.owner.saveGid(this.context, gid, this.shouldSave);
		}
	}
}
