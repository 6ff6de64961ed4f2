/*
 * Calls openOptionsMenu, which opens the same options menu the activity shows from its menu.
 */
package jp.cysara.engine.android;

/**
 * Opens the activity's options menu.
 */
class ShowMenuTask implements Runnable
{
	final GameActivity activity;

	ShowMenuTask(GameActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.openOptionsMenu();
	}
}
