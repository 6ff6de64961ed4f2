/*
 * Progress is a running total kept in the activity's pendingCount, and every task adds to that
 * same total.
 */
package jp.cysara.engine.android;

/**
 * Advances the loading dialog by amount and dismisses it once it is full.
 */
class AddProgressTask implements Runnable
{
	final GameActivity activity;
	private final int amount;

	AddProgressTask(GameActivity activity, int amount)
	{
		this.activity = activity;
		this.amount = amount;
	}

	@Override
	public void run()
	{
		activity.pendingCount += amount;
		activity.loadingDialog.setProgress(activity.pendingCount);
		// Dismisses at or past the maximum, so a count of 9 plus 3 against a max of 10 also closes
		// the dialog.
		if (activity.pendingCount >= activity.loadingDialog.getMax())
			activity.loadingDialog.dismiss();
	}
}
