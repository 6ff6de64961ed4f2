package net.dranoto.sdk;

import android.view.animation.Animation;

class SplashFadeListener extends AbstractAnimationListener
{
	final ListChromeClient chromeClient2;
	
	SplashFadeListener(ListChromeClient outerClient, ListChromeClient chromeClient)
	{
		super(outerClient);
		this.chromeClient2 = chromeClient;
	}
	
	@Override
	public void onAnimationEnd(Animation animation)
	{
		// The hide is posted to the main thread rather than done inside the animation callback.
		BackgroundThread.postToMain(new SplashHideTask(this));
	}
}
