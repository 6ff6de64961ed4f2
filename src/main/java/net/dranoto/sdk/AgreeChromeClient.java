/*
 * Hides DranoToAgreeActivity's progress bar once the WebView reports load progress above 70.
 */
package net.dranoto.sdk;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class AgreeChromeClient extends WebChromeClient
{
	final DranoToAgreeActivity activity;
	
	AgreeChromeClient(DranoToAgreeActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(WebView view, int progress) 
	{
		// Progress runs from 0 to 100, and the VISIBLE check makes calls after the bar is hidden
		// do nothing.
		if(progress > 70)
		{
			if(activity.mProgressBar != null && activity.mProgressBar.getVisibility() == View.VISIBLE)
			{
				activity.mProgressBar.setIndeterminate(false);
				activity.mProgressBar.setVisibility(View.GONE);
			}
		}
	}	
}
