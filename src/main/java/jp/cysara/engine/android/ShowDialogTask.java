/*
 * Sets textView's text, makes scrollView the builder's content, and has dialogBuilder create and
 * show a new dialog.
 */
package jp.cysara.engine.android;

/**
 * Shows messageText, the studio's info text, in the prepared dialog; its links can be followed.
 */
class ShowDialogTask implements Runnable
{
	final GameActivity activity;

	ShowDialogTask(GameActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.textView.setText(activity.messageText);
		activity.dialogBuilder.setView(activity.scrollView);
		activity.dialogBuilder.show();
	}
}
