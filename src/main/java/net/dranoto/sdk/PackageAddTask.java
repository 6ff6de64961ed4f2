/*
 * Reports one package-add event to the server. It builds app parameters for the logging_change
 * action and adds common parameters only when PrefsStore grants permission. It then appends an
 * apps entry and posts everything as multipart, and any failure is silently dropped.
 */
package net.dranoto.sdk;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class PackageAddTask implements Runnable
{
	final AdController callback;
	private final Context context;
	private final String packageName;
	
	PackageAddTask(AdController callback, Context context, String packageName)
	{
		this.callback = callback;
		this.context = context;
		this.packageName = packageName;
	}
	
	@Override
	public void run()
    {
		try 
		{
			RequestBuilder builder = new RequestBuilder();
			ArrayList<NameValuePair> params = builder.buildAppParams(
					context, "logging_change");
			if (PrefsStore.hasPermission(context)) 
			{
				params = builder.addCommonParams(context, params);
			}
			// For example, package com.example.app gives apps=com.example.app::PACKAGE_ADD;
			final String value = this.packageName + "::" + "PACKAGE_ADD;";
			params.add(new BasicNameValuePair("apps", value));

			HttpHelper.postMultipart(ServerUrls.appcUrl, params);
		} catch (Exception e) 
		{
			
		}
    }
}
