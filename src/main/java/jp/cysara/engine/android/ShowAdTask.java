/*
 * GameActivity.showAd posts this so the ad is added on the UI thread.
 */
package jp.cysara.engine.android;

class ShowAdTask implements Runnable
{
	final GameActivity activity;
	ShowAdTask(GameActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.ads.addAd();
	}
}
