/*
 * Also stores the message in statusText, the field ShowScoreTask toasts, so the toast repeats what
 * the dialog last said.
 */
package jp.cysara.engine.android;

/**
 * Sets the message of the loading dialog.
 */
class ShowTextTask implements Runnable
{
	final GameActivity activity;
	private final String message;

	ShowTextTask(GameActivity activity, String message)
	{
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run()
	{
		activity.statusText = message;
		activity.loadingDialog.setMessage(message);
	}
}
