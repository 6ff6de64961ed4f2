/*
 * Result receiver for the removal broadcast from AdIdManager.removeGid. Once the ordered broadcast
 * completes, it reports SUCCESS whatever other receivers returned.
 */
package net.dranoto.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RemoveReceiver extends BroadcastReceiver {

	final AdIdManager manager;

	public RemoveReceiver(AdIdManager owner) {
		this.manager = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.manager.notifyState(AdState.SUCCESS);
	}
}
