/*
 * Forwards click and package-added events to the AdManager's AdController, creating that
 * controller on first use if the manager has none.
 */
package net.dranoto.sdk;

import android.content.Context;

import java.util.HashMap;

public final class AdDelegate {

	final AdManager dranoTo;

	public AdDelegate(final AdManager dranoTo) {
		this.dranoTo = dranoTo;
	}

	public void clickAd(final Context context, final HashMap params,
			final String prType) {
		ensureManager();
		dranoTo.adController.openTarget(context, params, prType);
	}

	void packageAdded(final Context context, final String packageName) {
		ensureManager();
		dranoTo.adController.handlePackageAdded(context, packageName);
	}

	private void ensureManager() {
		if (dranoTo.adController == null) {
			dranoTo.adController = new AdController();
		}
	}
}
