/*
 * Joins the title prefix, level name, title suffix, result and store link into one message and
 * offers it through an ACTION_SEND plain-text intent.
 */
package jp.cysara.engine.android;

import android.content.Intent;

class ShareTask implements Runnable
{
	final GameActivity activity;
	private final String levelName;
	private final String result;

	ShareTask(GameActivity activity, String n, String i)
	{
		this.activity = activity;
		levelName = n;
		result = i;
	}

	@Override
	public void run()
	{
		try
		{
			String text = "";
			text += activity.shareTitlePrefix;
			text += levelName;
			text += activity.shareTitleSuffix;
			text += result;
			text += activity.storeLink;
	
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			activity.activity.startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
