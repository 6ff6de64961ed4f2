/*
 * GameActivity.removeAd posts this so the ad is removed on the UI thread.
 */
package jp.cysara.engine.android;

class RemoveAdTask implements Runnable
{
	final GameActivity activity;
	RemoveAdTask(GameActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.ads.removeAd();
	}
}
