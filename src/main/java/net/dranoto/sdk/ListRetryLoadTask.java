/*
 * Reloads the list activity's mUrl into its WebView when run. The body matches ListLoadUrlTask.
 */
package net.dranoto.sdk;

class ListRetryLoadTask implements Runnable 
{
	final DranoToListActivity activity;
	
	ListRetryLoadTask(DranoToListActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		activity.mWebView.loadUrl(activity.mUrl);
	}
}
