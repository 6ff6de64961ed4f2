/*
 * Acts as a mediation custom-event banner. On each requestBannerAd it creates an AdlantisView,
 * sets its publisher id and layout size, and reports it to the listener as received at once. The
 * adSize argument is not used; the height comes from ScreenScale instead.
 */
package jp.cysara.ads;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import jp.adlantis.android.AdlantisView;
import jp.cysara.engine.core.util.ScreenScale;

public class Adlantis implements CustomEventBanner
{

	CustomEventBannerListener listener;
	Activity activity;

	@Override
	public void destroy()
	{
	}

	@Override
	public void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label, String serverParameter, AdSize adSize, MediationAdRequest request, Object customEventExtra)
	{
		this.listener = listener;
		this.activity = activity;
		var adlantisView = new AdlantisView(activity);
		adlantisView.setPublisherID("YOUR_ADLANTIS_PUBLISHER_ID");
		// The banner takes the full parent width, and its height is ScreenScale.getSize(3, Ads.H),
		// the same value Ads uses for its AdMob banner height.
		adlantisView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenScale.getSize(3, Ads.H)));
		listener.onReceivedAd(adlantisView);
	}

}
