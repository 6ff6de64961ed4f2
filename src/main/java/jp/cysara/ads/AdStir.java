/*
 * Acts as a mediation custom-event banner. Each requestBannerAd call keeps the listener and
 * activity in fields, builds a new AdstirView and hands it to the listener as a received ad.
 */
package jp.cysara.ads;

import android.app.Activity;

import com.ad_stir.AdstirView;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class AdStir implements CustomEventBanner
{

	CustomEventBannerListener listener;
	Activity activity;

	@Override
	public void destroy()
	{
	}

	@Override
	public void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label, String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Object customEventExtra)
	{
		this.listener = listener;
		this.activity = activity;
		var adstirView = new AdstirView(activity, "YOUR_ADSTIR_MEDIA_ID", 1);
		// Success is reported synchronously, without waiting on any callback from the view.
		listener.onReceivedAd(adstirView);
	}

}
