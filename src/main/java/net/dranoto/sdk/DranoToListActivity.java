/*
 * Shows the ad list page in a full-screen WebView with a splash image and spinner on top, and
 * connects that page to ad clicks, opt-in and installed-app checks. onStart builds the views once
 * and starts the AdManager load. onDranoToStarted then builds the list URL from the media params,
 * this app's package, pr_type and tracking tags, and loads it on the UI thread. When the page
 * reports a click the target package is remembered, and a later onStart that finds it installed
 * reloads the page and forgets it.
 */
package net.dranoto.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class DranoToListActivity extends Activity implements
		AdStartListener {

	WebView mWebView;

	ProgressBar mProgressBar;

	ImageView splashImageView;

	String mUrl;

	private AdManager dranoTo;

	/**
	 * Read from the launching intent's pr_type extra; sent as both pr_type and utm_term in the URL
	 * and passed with every click.
	 */
	private String mPrType;

	/**
	 * Package of the last clicked ad, or empty when nothing needs checking on return.
	 */
	private String mMovePkgName;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		final Intent intent = getIntent();
		mPrType = intent.getStringExtra("pr_type");
		mMovePkgName = "";

		this.dranoTo = new AdManager(this);
	}

	// Built once the load has stored the config, so the URL carries its ids.
	void buildUrl() {
		final Context context = this.getApplicationContext();

		final ArrayList params = new RequestBuilder()
				.buildMediaParams(context);
		params.add(new BasicNameValuePair("media_pn", this
				.getPackageName()));
		params.add(new BasicNameValuePair("pr_type", mPrType));
		params.add(new BasicNameValuePair("utm_source",
				"octoba_ad"));
		params.add(new BasicNameValuePair("utm_medium", "android"));
		params.add(new BasicNameValuePair("utm_term", mPrType));
		params.add(new BasicNameValuePair("utm_content", "text_link"));
		// Pairs are form-encoded as UTF-8 in list order, so the media params come first; for
		// example, pr_type wall in host com.host appends
		// media_pn=com.host&pr_type=wall&utm_source=octoba_ad&utm_medium=android&utm_term=wall&utm_content=text_link.
		final String gparams = URLEncodedUtils.format(params, "UTF-8");
		mUrl = ServerUrls.adAppsUrl + "?" + gparams;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Only the first start builds the views; later starts are returns from another screen and
		// instead check whether the clicked package is installed.
		if (mWebView == null) {
			mWebView = new WebView(this);
			setContentView(mWebView);

			final ViewGroup root = this
					.findViewById(android.R.id.content);

			// Added after setContentView, the splash fills the screen on top of the WebView, and
			// the spinner added next sits on top of both.
			splashImageView = new ImageView(this);
			final Bitmap background = BitmapCache.getBitmap(
					9, false, this);
			splashImageView.setBackgroundDrawable(new BitmapDrawable(background));
			final FrameLayout.LayoutParams secondaryLp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			secondaryLp.gravity = Gravity.CENTER;
			root.addView(splashImageView, secondaryLp);

			mProgressBar = new ProgressBar(this, null,
					android.R.attr.progressBarStyleLarge);
			mProgressBar.setIndeterminate(true);
			mProgressBar.setVisibility(View.VISIBLE);

			final FrameLayout.LayoutParams primaryLp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			primaryLp.gravity = Gravity.CENTER;
			root.addView(mProgressBar, primaryLp);

			mWebView.getSettings().setJavaScriptEnabled(true);

			mWebView.addJavascriptInterface(this, "SDK");
			mWebView.setWebViewClient(new ListWebViewClient(this));
			mWebView.setWebChromeClient(new ListChromeClient(this));

			mWebView.setVerticalScrollbarOverlay(true);
			WebSettings settings = mWebView.getSettings();
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setSavePassword(true);
			settings.setSaveFormData(true);
			mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			// Started once all views exist, because onDranoToStarted does nothing while mWebView
			// is null.
			dranoTo.load();
		} else {
			if (!TextUtils.isEmpty(mMovePkgName)) {
				try {
					if (mPackageManager == null) {
						mPackageManager = this.getPackageManager();
					}
					// Throws NameNotFoundException while the clicked app is not installed, which
					// leaves mMovePkgName set so the next return checks again.
					mPackageManager.getApplicationInfo(mMovePkgName, 0);
					// Once the app is installed the page is reloaded and the name cleared, so each
					// click causes at most one reload.
					runOnUiThread(new ListLoadUrlTask(this));
					mMovePkgName = "";
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
		}

		mWebView.requestFocus();
	}

	@Override
	public void onDestroy() {
		try {
			ViewGroup root = this
					.findViewById(android.R.id.content);
			clearImage(root);
			root.removeAllViews();
			if (mWebView != null) {
				mWebView.stopLoading();
				mWebView.clearCache(true);
				mWebView.clearHistory();
				mWebView.setWebChromeClient(null);
				mWebView.setWebViewClient(null);

				unregisterForContextMenu(mWebView);
				mWebView.removeAllViews();
				mWebView.destroy();
			}
			mPrType = null;
			mUrl = null;
			mWebView = null;
			mProgressBar = null;
			dranoTo = null;
		} catch (Exception ig) {
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Back steps through the page history first and only leaves the activity when
				// there is nothing left to go back to.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
					return true;
				}
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@JavascriptInterface
	public void clickAd(final String packageName, final String redirectUrl) {
		final HashMap params = new HashMap();
		params.put("target_package", packageName);
		params.put("redirect_url", redirectUrl);
		// Remembered so onStart can spot the install when the user comes back from the store or
		// link.
		mMovePkgName = packageName;
		// The click goes through the shared AdManager.instance, not this activity's dranoTo field.
		AdManager.instance.clickAd(this, params, mPrType);
	}

	@JavascriptInterface
	public void close() {
		finish();
	}

	@JavascriptInterface
	public void optin(final String gid) {
		if (!TextUtils.isEmpty(gid)) {
			AdIdManager adIdManager = new AdIdManager();
			adIdManager.applyGid(this.getApplicationContext(), gid);
		}
	}

	@JavascriptInterface
	public void optout() {
		AdIdManager adIdManager = new AdIdManager();
		adIdManager.removeGid(this.getApplicationContext());
	}

	/**
	 * Takes a JSON array of objects with pkg_name and returns, as a JSON string, those not
	 * installed; for example, [{"pkg_name":"a"},{"pkg_name":"b"}] with only a installed gives
	 * [{"pkg_name":"b"}].
	 */
	@JavascriptInterface
	public String editNotInstallApps(final String jsonStr) {
		if (TextUtils.isEmpty(jsonStr)) {
			// Empty input gives an empty string, not an empty JSON array.
			return "";
		}else{
			if(mPackageManager == null){
				mPackageManager = this.getPackageManager();
			}
		}

		ArrayList<String> pkgNameList = new ArrayList<String>();
		// A parse error stops reading but keeps the names read so far, so a bad entry drops itself
		// and every entry after it.
		try {
			JSONArray appList = new JSONArray(jsonStr);
			JSONObject currentApp = null;
			for (int i = 0, len = appList.length(); i < len; i++) {
				currentApp = appList.getJSONObject(i);
				pkgNameList.add(currentApp.getString("pkg_name"));
			}
		} catch (Exception e) {
		}

		JSONArray notInstallList = new JSONArray();

		for (String packageName : pkgNameList) {
			try {
				// A lookup that succeeds means the app is installed, so only the
				// NameNotFoundException path adds the package.
				mPackageManager.getApplicationInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("pkg_name", packageName);
					notInstallList.put(jsonObj);
				} catch (Exception je) {
				}
			}
		}
		return notInstallList.toString();
	}

	/**
	 * Nulls image, progress, thumb and background drawables on this view and recursively on every
	 * child.
	 */
	private static final void clearImage(final View v) {
		if (v instanceof ImageButton) {
			((ImageButton) v).setImageDrawable(null);
		} else if (v instanceof ImageView) {
			((ImageView) v).setImageDrawable(null);
		} else if (v instanceof SeekBar) {
			SeekBar sb = (SeekBar) v;
			sb.setProgressDrawable(null);
			sb.setThumb(null);
		}
		v.setBackgroundDrawable(null);

		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			final int childCount = vg.getChildCount();
			for (int i = 0; i < childCount; i++) {
				clearImage(vg.getChildAt(i));
			}
		}
	}

	/**
	 * Fetched lazily by onStart or editNotInstallApps and reused from then on.
	 */
	private PackageManager mPackageManager;

	@Override
	public void onDranoToStarted(boolean success) {
		// Loads the page only after a successful load and while the WebView still exists.
		if (success && mWebView != null) {
			buildUrl();
			// runOnUiThread keeps the WebView call on the UI thread.
			runOnUiThread(new ListRetryLoadTask(this));
		}
	}
}
