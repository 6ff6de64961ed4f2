/*
 * Shows the agreement page in a full-screen WebView and lets that page store or clear the user's
 * ad id. onStart builds the WebView and a centred spinner once, then starts the AdManager load.
 * onDranoToStarted, called when that load ends, builds the page URL from the stored media params
 * and loads it on the UI thread. The page calls back through the JavaScript object named SDK to
 * close the screen, opt in with an id or opt out.
 */
package net.dranoto.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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

import org.apache.http.client.utils.URLEncodedUtils;

public final class DranoToAgreeActivity extends Activity implements AdStartListener {

	WebView mWebView;

	ProgressBar mProgressBar;

	String mUrl;

	private AdManager dranoTo;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.dranoTo = new AdManager(this);
	}

	// Built once the load has stored the config, so the URL carries its ids.
	void buildUrl() {
		final Context context = this.getApplicationContext();

		final ArrayList params = new RequestBuilder()
				.buildMediaParams(context);
		final String gparams = URLEncodedUtils.format(params, "UTF-8");
		mUrl = ServerUrls.agreementUrl + "?" + gparams;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onStart() {
		super.onStart();

		// onStart runs again on every return to this screen; the null check limits building the
		// view and starting the load to the first start.
		if (mWebView == null) {
			mWebView = new WebView(this);
			setContentView(mWebView);
			// Makes this activity's @JavascriptInterface methods callable from page script as
			// window.SDK.
			mWebView.addJavascriptInterface(this, "SDK");
			mWebView.setWebViewClient(new AgreeWebViewClient(this));
			mWebView.setWebChromeClient(new AgreeChromeClient(this));

			mWebView.setVerticalScrollbarOverlay(true);
			WebSettings settings = mWebView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setSavePassword(true);
			settings.setSaveFormData(true);
			mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			mWebView.getSettings().setLoadWithOverviewMode(true);

			mProgressBar = new ProgressBar(this, null,
					android.R.attr.progressBarStyleLarge);
			mProgressBar.setIndeterminate(true);
			mProgressBar.setVisibility(View.VISIBLE);

			final ViewGroup root = this
					.findViewById(android.R.id.content);
			final FrameLayout.LayoutParams primaryLp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			primaryLp.gravity = Gravity.CENTER;
			// The spinner sits centred on top of the WebView in the same content frame.
			root.addView(mProgressBar, primaryLp);

			// Started last, once mWebView exists, because onDranoToStarted does nothing while
			// mWebView is null.
			dranoTo.load();
		}

		mWebView.requestFocus();
	}

	@Override
	public void onDestroy() {
		try {
			ViewGroup root = this
					.findViewById(android.R.id.content);
			// Walks the whole view tree and drops its drawables before the views are removed, so
			// this activity no longer references those images.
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
			mUrl = null;
			mWebView = null;
			mProgressBar = null;
			dranoTo = null;
		} catch (Exception ig) {
		}
		// Reached even when cleanup threw, since every failure above is swallowed.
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
	public void close() {
		finish();
	}

	@JavascriptInterface
	public void optin(final String gid) {
		// An empty id from the page is ignored, so opting in needs a non-empty value.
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
		// Every view, whatever its type, also loses its background drawable.
		v.setBackgroundDrawable(null);

		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			final int childCount = vg.getChildCount();
			// Recurses into each child, so the depth of recursion equals the depth of the view
			// tree.
			for (int i = 0; i < childCount; i++) {
				clearImage(vg.getChildAt(i));
			}
		}
	}

	@Override
	public void onDranoToStarted(boolean success) {
		// After a failed load the spinner stays and no page is loaded; an activity whose WebView
		// was already cleared in onDestroy is skipped too.
		if (success && mWebView != null) {
			buildUrl();
			// runOnUiThread keeps the WebView call on the UI thread and runs the task at once when
			// already on it.
			runOnUiThread(new LoadUrlTask(this));
		}
	}

}
