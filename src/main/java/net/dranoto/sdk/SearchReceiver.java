/*
 * Final receiver of AdIdManager's search broadcast. It takes the first non-empty id from the
 * "octoba_id_list" extras that earlier receivers filled in, stores it with permission granted, and
 * reports SUCCESS. If there is none, it starts a server fetch with GidFetchTask.
 */
package net.dranoto.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

final class SearchReceiver extends BroadcastReceiver {

	public Bundle resultExtras;
	final AdIdManager manager;

	public SearchReceiver(AdIdManager adIdManager) {
		this.manager = adIdManager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String oid = PrefsStore.getOid(context);
		this.resultExtras = getResultExtras(false);
		// getResultExtras(false) returns null when no receiver set extras, which leads to the
		// fetch below.
		ArrayList<String> gidList = this.resultExtras == null ? null : this.resultExtras.getStringArrayList("octoba_id_list");
		if (gidList != null && !gidList.isEmpty()) {
			for (String gid : gidList) {
				if (!TextUtils.isEmpty(gid)) {
					// An id equal to the stored oid is not rewritten, so the permission timestamp
					// is left unchanged.
					if (!gid.equals(oid)) {
						PrefsStore.setOid(context, gid);
						PrefsStore.setPermissionGranted(context);
					}
					this.manager.notifyState(AdState.SUCCESS);
					return;
				}
			}
		}
		boolean hasOid = !TextUtils.isEmpty(oid);
		new GidFetchTask(this.manager, context, hasOid).execute(new Void[0]);
	}
}
