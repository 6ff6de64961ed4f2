/*
 * When the splash fade ends, posts a SplashHideTask through BackgroundThread.postToMain, and that
 * task reaches the activity through client.
 */
package net.dranoto.sdk;

import android.view.animation.Animation;

class SplashFadeListener extends AbstractAnimationListener
{
	final ListChromeClient client;
	
	SplashFadeListener(ListChromeClient outerClient, ListChromeClient chromeClient)
	{
		super(outerClient);
		this.client = chromeClient;
	}
	
	@Override
	public void onAnimationEnd(Animation animation)
	{
		BackgroundThread.postToMain(new SplashHideTask(this));
	}
}
