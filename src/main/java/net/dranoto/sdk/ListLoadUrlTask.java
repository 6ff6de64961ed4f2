/*
 * Loads the list activity's current mUrl into its WebView when run.
 */
package net.dranoto.sdk;

class ListLoadUrlTask implements Runnable
{
	final DranoToListActivity activity;
	
	ListLoadUrlTask(DranoToListActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		activity.mWebView.loadUrl(activity.mUrl);
	}
}
