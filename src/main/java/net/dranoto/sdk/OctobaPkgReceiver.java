/*
 * When a package is installed and the user has granted permission, starts an AdManager load and
 * then reports the installed package through AdManager.instance once the load ends.
 */
package net.dranoto.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class OctobaPkgReceiver extends BroadcastReceiver implements
		AdStartListener {

	private Context context;
	private AdManager adManager;
	private String packageName;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		try {
			if (PrefsStore.hasPermission(context)) {
				String action = intent.getAction();
				if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
					this.context = context;
					// The data string has the form package:<name>, and substring(8) removes the
					// 8-character package: prefix.
					packageName = intent.getDataString().substring(8);
					adManager = new AdManager(this.context, this);
					adManager.load();
				}
			}
		} catch (Exception ig) {
		}
	}

	@Override
	public void onDranoToStarted(boolean success) {
		try {
			// The package is reported whether or not the load succeeded.
			AdManager.instance.packageAdded(this.context, packageName);
		} catch (Exception ig) {
		}
	}
}
