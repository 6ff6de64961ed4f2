/*
 * doInBackground runs the blocking HTTP GET off the UI thread and returns the body or null.
 * onPostExecute then runs on the UI thread and acts only on a non-null result.
 */
package jp.cysara.engine.android;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the studio's info text from infoUrl in the background and shows it in the info dialog.
 * When the fetch fails nothing is shown.
 */
class LoadInfoTask extends AsyncTask<Void, Void, String>
{
	final GameActivity activity;

	LoadInfoTask(GameActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Void... params)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(activity.infoUrl).openConnection();
			// Each timeout is 10 seconds; running past either one throws, and the catch turns that
			// into null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Any status other than 200, such as 404, gives null without the body being read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			// Runs on success and failure alike, so the connection is always released.
			if (connection != null)
				connection.disconnect();
		}
	}

	@Override
	protected void onPostExecute(String result)
	{
		if (result == null)
			return;

		activity.messageText = result;
		activity.showDialog();
	}
}
