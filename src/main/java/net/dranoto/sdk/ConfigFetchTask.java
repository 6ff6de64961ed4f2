/*
 * Fetches configuration on whichever thread runs it. It builds media parameters, adds
 * action=get_config and GETs the init URL. When the JSON result is "success", it stores the
 * returned ids and app version in PrefsStore and reports SUCCESS to the AdController. Otherwise it
 * reports FAILURE.
 */
package net.dranoto.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class ConfigFetchTask implements Runnable
{
	final AdController callback;
	private final Context context;
	
	ConfigFetchTask(AdController callback, Context context)
	{
		this.callback = callback;
		this.context = context;
	}
	
	@Override
	public void run()
	{
		try
		{
			RequestBuilder builder = new RequestBuilder();
			ArrayList<NameValuePair> params = builder.buildMediaParams(context);
			params.add(new BasicNameValuePair("action", "get_config"));

			String urlParam = URLEncodedUtils.format(params, "UTF-8");
			JSONObject json = null;
			
			try
			{
				// A network error becomes json == null, which takes the FAILURE branch.
				json = HttpHelper.getJson(ServerUrls.initUrl + "?" + urlParam);
			}
			catch(Exception e)
			{
				json = null;
			}

			// getString throws when a key is missing, and the outer catch then reports FAILURE,
			// possibly after some ids were already stored.
			if(json != null && json.getString("result").equals("success"))
			{
				String param = json.getString("account_id");
				PrefsStore.setAccountId(context, param);

				param = json.getString("media_id");
				PrefsStore.setMediaId(context, param);

				param = json.getString("media_apps_id");
				PrefsStore.setMediaAppsId(context, param);

				param = json.getString("user_id");
				// An empty user_id keeps the stored one.
				if(!TextUtils.isEmpty(param))
				{
					PrefsStore.setUserId(context, param);
				}

				param = "basic";
				PrefsStore.setCutinType(context, param);

				boolean isNewVersion = true;
				param = json.getString("app_version");

				if(param.equals(PrefsStore.getAppVersion(context)))
				{
					isNewVersion = false;
				}

				if(isNewVersion)
				{
					PrefsStore.setAppVersion(context, param);
				}

				callback.setState(AdState.SUCCESS);
			}
			else
			{
				callback.setState(AdState.FAILURE);
				Log.e("octoba", "check packageName or mediaKey or serverStatus etc...");
			}
		}
		catch(Exception e)
		{
			callback.setState(AdState.FAILURE);
		}
	}
}
