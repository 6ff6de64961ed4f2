/*
 * Result receiver for the set broadcast from AdIdManager.saveGid. Once the ordered broadcast has
 * passed every receiver, it reports SUCCESS to the manager.
 */
package net.dranoto.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SaveReceiver extends BroadcastReceiver {

	final AdIdManager manager;
	private boolean persisted;

	public SaveReceiver(AdIdManager adIdManager, boolean persisted) {
		this.manager = adIdManager;
		this.persisted = persisted;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.manager.notifyState(AdState.SUCCESS);
	}
}
