/*
 * Drives the list screen's loading visuals from WebView progress: above 40 it starts a 1.5 s fade
 * of the splash image, and above 70 it hides the progress bar.
 */
package net.dranoto.sdk;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ListChromeClient extends WebChromeClient
{
	final DranoToListActivity activity;
	
	ListChromeClient(DranoToListActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(WebView view, int progress) 
	{
		if(progress > 40)
		{
			if(activity.splashImageView.getVisibility() == View.VISIBLE)
			{
				startSplashFade();
			}
		}

		if(progress > 70)
		{
			if(activity.mProgressBar != null && activity.mProgressBar.getVisibility() == View.VISIBLE)
			{
				activity.mProgressBar.setIndeterminate(false);
				activity.mProgressBar.setVisibility(View.GONE);
			}
		}
	}
		
	private void startSplashFade()
	{
		// An animation stays set until SplashHideTask clears it, so repeated progress callbacks
		// start at most one fade.
		if(activity.splashImageView.getAnimation() == null)
		{
			final AlphaAnimation fadeOut = BitmapCache.createFadeAnimation(1.0f, 0.0f, 1500);
			fadeOut.setFillAfter(true);
			fadeOut.setAnimationListener(new SplashFadeListener(this, this));
			activity.splashImageView.startAnimation(fadeOut);
		}
	}
}
