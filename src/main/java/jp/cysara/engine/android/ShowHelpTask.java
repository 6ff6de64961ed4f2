/*
 * Toasts messageText for LENGTH_LONG with the activity as context, showing whatever the field
 * holds when it runs.
 */
package jp.cysara.engine.android;

import android.widget.Toast;

/**
 * Shows the studio's info text briefly.
 */
class ShowHelpTask implements Runnable
{
	final GameActivity activity;

	ShowHelpTask(GameActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		Toast.makeText(activity, activity.messageText, Toast.LENGTH_LONG).show();
	}
}
