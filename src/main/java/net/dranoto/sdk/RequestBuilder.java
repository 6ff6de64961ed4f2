/*
 * Builds the name/value lists sent to the servers, mostly from PrefsStore, and parses their XML
 * replies. buildAppParams and addCommonParams are chained in AdIdManager.queryGid.
 * buildMediaParams builds a separate list. parseResponse turns a flat reply into a DataStore
 * holding top-level values plus one AppEntry per app element.
 */
package net.dranoto.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import net.dranoto.sdk.data.AppEntry;
import net.dranoto.sdk.data.DataStore;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

final class RequestBuilder {

	public RequestBuilder() {
	}

	ArrayList buildAppParams(Context context, String action) {
		ArrayList valueList = new ArrayList();
		String mediaKey = PrefsStore.getMediaKey(context);
		if (TextUtils.isEmpty(mediaKey)) {
			Log.e("adsdk", "not found mediaKey");
		}
		// URLEncoder.encode(String) uses the platform default charset. postMultipart sends values
		// as they are, so the server receives the encoded form; for example, a space arrives as
		// "+". getMediaKey returns "" when unset, so encode never sees null.
		valueList.add(new BasicNameValuePair("mk", URLEncoder.encode(mediaKey)));
		valueList
				.add(new BasicNameValuePair("mpkg", context.getPackageName()));
		valueList.add(new BasicNameValuePair("act", action));
		valueList.add(new BasicNameValuePair("service", "adsdk"));
		valueList.add(new BasicNameValuePair("platform", "0"));
		valueList.add(new BasicNameValuePair("account_id", PrefsStore
				.getAccountId(context)));
		valueList.add(new BasicNameValuePair("media_id", PrefsStore
				.getMediaId(context)));
		valueList.add(new BasicNameValuePair("media_apps_id", PrefsStore
				.getMediaAppsId(context)));
		valueList.add(new BasicNameValuePair("app_version", PrefsStore
				.getAppVersion(context)));
		return valueList;
	}

	ArrayList addCommonParams(Context c, ArrayList ret) {
		Configuration configuration = c.getResources().getConfiguration();
		// mcc and mnc are int fields that are 0 when undefined, so they are sent as decimal text
		// such as "0".
		String mcc = String.valueOf(configuration.mcc);
		String mnc = String.valueOf(configuration.mnc);
		// sid is the stored oid and may be null when none is saved. It is added as it is, whereas
		// buildMediaParams sends "" instead.
		ret.add(new BasicNameValuePair("sid", PrefsStore.getOid(c)));
		ret.add(new BasicNameValuePair("mcc", URLEncoder
				.encode(mcc == null ? "" : mcc)));
		ret.add(new BasicNameValuePair("mnc", URLEncoder
				.encode(mnc == null ? "" : mnc)));
		ret
				.add(new BasicNameValuePair("locale", URLEncoder
						.encode(Locale.getDefault().toString() == null ? ""
								: Locale.getDefault().toString())));
		ret.add(new BasicNameValuePair("model", URLEncoder.encode(Build.MODEL)));
		ret
				.add(new BasicNameValuePair("fwv", URLEncoder
						.encode(Build.VERSION.RELEASE)));
		// Build.VERSION.SDK is the API level as text, e.g. "19".
		ret.add(new BasicNameValuePair("apl", URLEncoder
				.encode(Build.VERSION.SDK)));
		ret.add(new BasicNameValuePair("sdkv", "adsdk_ad_1.0.0"));
		ret.add(new BasicNameValuePair("mvn", PrefsStore.getVersionName(c)));
		ret.add(new BasicNameValuePair("mvc", String.valueOf(PrefsStore
				.getVersionCode(c))));
		ret.add(new BasicNameValuePair("user_id", PrefsStore.getUserId(c)));
		// buildAppParams also adds app_version, so the chained list carries it twice.
		ret
				.add(new BasicNameValuePair("app_version", PrefsStore
						.getAppVersion(c)));
		return ret;
	}

	ArrayList buildMediaParams(Context ctx) {
		ArrayList valueList = new ArrayList();
		valueList.add(new BasicNameValuePair("account_id", PrefsStore
				.getAccountId(ctx)));
		valueList.add(new BasicNameValuePair("media_id", PrefsStore
				.getMediaId(ctx)));
		valueList.add(new BasicNameValuePair("media_apps_id", PrefsStore
				.getMediaAppsId(ctx)));
		valueList.add(new BasicNameValuePair("media_key", PrefsStore
				.getMediaKey(ctx)));
		valueList.add(new BasicNameValuePair("package", ctx.getPackageName()));
		valueList.add(new BasicNameValuePair("user_id", PrefsStore
				.getUserId(ctx)));
		String uid = PrefsStore.getOid(ctx);
		// An unset or empty oid is sent as "".
		valueList.add(new BasicNameValuePair("uid",
				TextUtils.isEmpty(uid) ? "" : uid));
		valueList.add(new BasicNameValuePair("platform", "0"));
		valueList.add(new BasicNameValuePair("version", "1.0.0"));
		valueList.add(new BasicNameValuePair("app_version_name", PrefsStore
				.getVersionName(ctx)));
		valueList.add(new BasicNameValuePair("app_version_code",
				String.valueOf(PrefsStore
				.getVersionCode(ctx))));
		valueList
				.add(new BasicNameValuePair("app_version", PrefsStore
						.getAppVersion(ctx)));
		valueList.add(new BasicNameValuePair("locale", PrefsStore.getLocale(ctx)));
		return valueList;
	}

	DataStore parseResponse(String xml) {
		DataStore ds;
		// Null or empty input returns an empty DataStore without parsing.
		if (TextUtils.isEmpty(xml)) {
			ds = new DataStore();
			return ds;
		}
		ds = new DataStore();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int type = parser.getEventType();
			String key = null;
			boolean appFlag = false;
			AppEntry entry = null;
			// Text outside <app> goes into the store under the name of the latest start tag. Text
			// inside <app> goes into that element's AppEntry, which is added at </app>. For
			// example, <r><status>200</status><app><name>x</name></app></r> gives status=200 and
			// one entry with name=x.
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					key = parser.getName();
					if (key.equals("app")) {
						appFlag = true;
						entry = new AppEntry();
					}
					break;
				case XmlPullParser.END_TAG:
					key = parser.getName();
					if (key.equals("app")) {
						appFlag = false;
						ds.add(entry);
						entry = null;
					}
					break;
				case XmlPullParser.TEXT:
					String text = parser.getText();
					// Whitespace-only text between tags is skipped, so indentation does not
					// overwrite values.
					if (text != null && !text.trim().equals("")) {
						if (!appFlag) {
							ds.put(key, text);
						} else {
							entry.put(key, text);
						}
					}
					break;
				}
				type = parser.next();
			}
		} catch (Exception e) {
			// A parse error discards everything read so far and returns an empty store.
			ds = new DataStore();
		}
		return ds;
	}
}
