package net.dranoto.sdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class AgreeWebViewClient extends WebViewClient
{
	final DranoToAgreeActivity activity;
	
	AgreeWebViewClient(DranoToAgreeActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		if(activity.mProgressBar != null)
		{
			// Only acts when the bar is GONE, so repeated starts during redirects leave a visible
			// spinner as it is.
			if(activity.mProgressBar.getVisibility() == View.GONE)
			{
				activity.mProgressBar.setIndeterminate(true);
				activity.mProgressBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) 
	{
		// open non-http links with an external app
		if(!url.startsWith("http:") && 
		   !url.startsWith("https:"))
		{
			// Any other scheme goes to whichever app handles ACTION_VIEW, and is dropped when none
			// does. Returning true keeps the WebView from loading it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try
			{
				activity.startActivity(intent);
			}
			catch(ActivityNotFoundException e)
			{
			}
			return true;
		}
		return false;
	}
	
	@Override
	public void onPageFinished(WebView view, String url)
	{
		if(activity.mProgressBar != null)
		{
			// The chrome client may already have hidden the bar after 70 percent, so this only
			// acts while it is still visible.
			if(activity.mProgressBar.getVisibility() == View.VISIBLE)
			{
				activity.mProgressBar.setIndeterminate(false);
				activity.mProgressBar.setVisibility(View.GONE);
			}
		}
	}
}
