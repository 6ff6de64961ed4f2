/*
 * Handles three broadcast actions about the stored ad id. search appends this app's id to a list
 * carried in the result extras. set stores a given id and marks permission granted. remove clears
 * the id and marks permission denied. Any failure inside a branch is ignored.
 */
package net.dranoto.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

public final class OctobaIDReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// With true an empty Bundle is created when none is set, so in an ordered broadcast the
		// ids added by earlier receivers are kept and this app's id is appended.
		Bundle result = this.getResultExtras(true);
		if (result == null) {
			result = new Bundle();
		}

		if (intent.getAction().equals("net.dranoto.sdk.id.search")) {
			try {
				ArrayList<String> gidList = result
						.getStringArrayList("octoba_id_list");
				if (gidList == null || gidList.isEmpty()) {
					gidList = new ArrayList<String>();
				}

				String gid = PrefsStore.getOid(context);
				if (!TextUtils.isEmpty(gid)) {
					gidList.add(gid);
				}

				result.putStringArrayList("octoba_id_list", gidList);
				this.setResultExtras(result);
			} catch (Exception ig) {
			}
		} else if (intent.getAction().equals("net.dranoto.sdk.id.set")) {
			try {
				Bundle extras = intent.getExtras();
				String gid = extras.getString("gid");
				if (!TextUtils.isEmpty(gid)) {
					PrefsStore.setOid(context, gid);
					PrefsStore.setPermissionGranted(context);
				}
			} catch (Exception ig) {
			}
		} else if (intent.getAction().equals("net.dranoto.sdk.id.remove")) {
			try {
				PrefsStore.clearOid(context);
				PrefsStore.setPermissionDenied(context);
			} catch (Exception ig) {
			}
		}
	}
}
