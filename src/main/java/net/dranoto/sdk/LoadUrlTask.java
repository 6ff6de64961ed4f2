/*
 * Loads the agreement activity's built mUrl into its WebView; posted to the UI thread.
 */
package net.dranoto.sdk;

class LoadUrlTask implements Runnable {
	
	final DranoToAgreeActivity activity;
	
	LoadUrlTask(final DranoToAgreeActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run(){
		activity.mWebView.loadUrl(activity.mUrl);
	}
}
