/*
 * Opens, through prefs, the SharedPreferences file named after the app's package, which only the
 * app can read.
 */
package jp.cysara.engine.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's private shared preferences.
 */
class Preferences
{
	final SharedPreferences prefs;

	Preferences(Context context)
	{
		prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
}
