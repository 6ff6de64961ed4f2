/*
 * Starts the system settings screen through an ACTION_SETTINGS intent, which brings it in front of
 * the game's activity.
 */
package jp.cysara.engine.android;

import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the device's settings.
 */
class ShowSettingsTask implements Runnable
{
	final GameActivity activity;

	ShowSettingsTask(GameActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
	}
}
