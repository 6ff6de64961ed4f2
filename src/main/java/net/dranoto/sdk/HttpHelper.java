/*
 * Two blocking HTTP helpers that must run off the main thread. postMultipart sends name/value
 * pairs as a multipart/form-data POST and returns the reply as text. getJson issues a GET through
 * the Apache client and parses a 200 reply as JSON. Both use a 15-second connect timeout.
 */
package net.dranoto.sdk;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpHelper {

	/**
	 * Returns null on any exception. Otherwise it returns each reply line followed by "\n", so the
	 * text always ends with a newline unless the reply is empty.
	 */
	static String postMultipart(String url, ArrayList params) {
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		OutputStream st = null;
		URLConnection conn = null;
		String boundary = "----------V2ymHFg03ehbqgZCaKO6jy";
		String endBoundary = "\r\n------------V2ymHFg03ehbqgZCaKO6jy--\r\n";
		try {

			conn = new URL(url).openConnection();
			Log.d("adsdk", url);
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			conn.setConnectTimeout(15000);             // 接続までのタイムアウト
			((HttpURLConnection) conn).setRequestMethod("POST"); // HTTPメソッドをセット

			conn.setDoOutput(true);
			conn.connect();

			st = conn.getOutputStream();
			// Every part, the last included, is followed by a delimiter line, and endBoundary is
			// written after all parts.
			StringBuffer multipartBuf = new StringBuffer("--").append(boundary).append("\r\n");
			for (Iterator it = params.iterator(); it.hasNext();) {
				NameValuePair param = (NameValuePair) it.next();
				multipartBuf.append("Content-Disposition: form-data; name=\"" + param.getName() + "\"\r\n")
						.append("Content-Type: text/plain\r\n")
						.append("\r\n").append(param.getValue()).append("\r\n")
						.append("--" + boundary + "\r\n");
			}
			// getBytes uses the platform default charset, which on Android is UTF-8.
			st.write(multipartBuf.toString().getBytes());
			// Logs the whole request body, every parameter value included.
			Log.d("adsdk", multipartBuf.toString());
			st.write(endBoundary.getBytes());

			// A reply status of 400 or above makes getInputStream throw, so the method returns
			// null.
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line = "";
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
				}
			if (st != null)
				try {
					st.close();
				} catch (IOException e) {
				}
			if (conn != null)
				try {
					((HttpURLConnection) conn).disconnect();
				} catch (Exception e) {
				}
		}
		return sb.toString();
	}

	/**
	 * Returns null for a non-200 status or for an exception other than IOException. An IOException
	 * escapes unchecked as a new IOException, and a body that is not valid JSON escapes as
	 * JSONException.
	 */
	static JSONObject getJson(String url) {
		JSONObject json = null;
		HttpClient client = new DefaultHttpClient();

		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 15000);

		HttpGet getMethod = new HttpGet(url);
		HttpEntity entity = null;
		String result = null;
		try {
			HttpResponse response = client.execute(getMethod);
			final int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode != HttpStatus.SC_OK) {
				result = null;
			} else {
				entity = response.getEntity();
				result = EntityUtils.toString(entity);
				entity.consumeContent();
			}
		} catch (IOException e) {
			throw HttpHelper.<RuntimeException>sneakyThrow(new IOException());
		} catch (Exception e) {
		} finally {
			try {
				if (entity != null) {
					entity.consumeContent();
				}
				// A new client is created per call, so its connection manager is shut down each
				// time.
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
			}
		}
		if (result == null) {
			return null;
		}
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			throw HttpHelper.<RuntimeException>sneakyThrow(e);
		}
		return json;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generic casts are erased, so no cast happens at run time and the exception is thrown as
		// it is. The RuntimeException return type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
