/*
 * Runs once per click. It stores the ad's params in CacheDatabaseHelper under target_package, then
 * posts the common and 'click' request values plus target_package and pr_type to
 * ServerUrls.appcUrl. On Android it must run off the main thread because it does network I/O, and
 * any exception ends the run silently.
 */
package net.dranoto.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Records a clicked ad, so that a PACKAGE_ADDED within the hour is attributed to it, and reports
 * the click to the server.
 */
class ClickTask implements Runnable
{
	private final HashMap params;
	private final Context context;
	private final String prType;

	ClickTask(AdController callback, HashMap params, Context context, String prType)
	{
		this.params = params;
		this.context = context;
		this.prType = prType;
	}

	@Override
	public void run()
	{
		try
		{
			final String packageName = (String) params.get("target_package");
			// The record is written before the post, so it stays even when the request fails.
			new CacheDatabaseHelper(context).insertRecord(packageName, params);

			RequestBuilder builder = new RequestBuilder();
			ArrayList<NameValuePair> values = builder.addCommonParams(context,
					builder.buildAppParams(context, "click"));
			values.add(new BasicNameValuePair("target_package", packageName));
			values.add(new BasicNameValuePair("pr_type", prType));
			HttpHelper.postMultipart(ServerUrls.appcUrl, values);
		}
		catch (Exception e)
		{
		}
	}
}
