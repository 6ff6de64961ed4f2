/*
 * Toasts statusText for LENGTH_SHORT; ShowTextTask sets that field together with the loading
 * dialog's message.
 */
package jp.cysara.engine.android;

import android.widget.Toast;

/**
 * Shows the last status text briefly.
 */
class ShowScoreTask implements Runnable
{
	final GameActivity activity;

	ShowScoreTask(GameActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		Toast.makeText(activity, activity.statusText, Toast.LENGTH_SHORT).show();
	}
}
