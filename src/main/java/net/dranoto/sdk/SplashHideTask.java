/*
 * Hides the list activity's splash image and clears its animation, which drops the fade's
 * fill-after state.
 */
package net.dranoto.sdk;

import android.view.View;

class SplashHideTask implements Runnable 
{
	final SplashFadeListener listener;
	
	SplashHideTask(SplashFadeListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void run()
	{
		listener.client.activity.splashImageView.setVisibility(View.GONE);
		listener.client.activity.splashImageView.setAnimation(null);
	}
}
