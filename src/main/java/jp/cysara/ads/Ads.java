/*
 * Layers several ad networks over one FrameLayout of an activity and lets game code show or hide
 * them. The constructor builds every layer, starts each network loading, then hides it and pauses
 * the nend views, so nothing shows until addAd, addAdTitle or addAdIcon is called. removeAd hides
 * the layers and pauses nend again. The nend icon listeners keep isNendIconFailed current, and
 * addAd reads it to show either the nend icons or the i-mobile icons in the same box. The
 * game-feed and ad-list calls hand their work to the SDKs through a Handler.
 */
package jp.cysara.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import jp.basicinc.gamefeat.android.sdk.a.b;
import jp.co.imobile.android.AdIconView;
import jp.co.imobile.android.AdIconViewParams;
import jp.cysara.engine.core.util.ScreenScale;
import jp.cysara.owlhead.R;
import jp.cysara.ui.widget.AdImageView;

import net.dravivan.cloud.sdk.l;
import net.nend.android.NendAdIconLoader;
import net.nend.android.NendAdIconView;
import net.nend.android.NendAdView;
import net.dranoto.sdk.AdManager;

public class Ads
{
	/**
	 * Passed as the second argument to ScreenScale.getSize and getMargin, here and in Adlantis.
	 */
	public static final int H = 1;
	public static final int W = 0;
	Activity activity;
	FrameLayout frame;
	FrameLayout admobParent;
	LinearLayout admobLayout;
	LinearLayout.LayoutParams admobParams;
	AdView admobAd;
	AdRequest request;
	FrameLayout nendParent;
	LinearLayout nendLayout1;
	LinearLayout nendLayout2;
	NendAdView nendView1;
	NendAdView nendView2;
	FrameLayout nendIconParent;
	LinearLayout nendIconLayout;
	NendAdIconLoader nendAdIconLoader;
	/**
	 * Holds the four NendAdIconView instances made in the constructor, each registered with
	 * nendAdIconLoader.
	 */
	ArrayList nendAdIconViews;
	/**
	 * Written by the nend icon loader callbacks and read by addAd to choose the icon layer. It
	 * starts false, so the nend icons are the ones shown first.
	 */
	boolean isNendIconFailed;
	FrameLayout imobileParent;
	LinearLayout imobileLayout;
	AdIconViewParams imobileParams;
	AdIconView imobileView;
	l mAppC;
	b gfAppController;
	Handler handler;
	AdManager dranoTo;

	/**
	 * Counts addAd calls modulo 3; nend and AdMob reload only when it is 0.
	 */
	int count;

	FrameLayout.LayoutParams hauseAdParams;
	LinearLayout hauseAdIconParentLayout;
	LinearLayout hauseAdIconLayout;
	int hauseAdIconLayoutWidth;
	int hauseAdIconLayoutHeight;
	int hauseAdIconWidth;
	int hauseAdIconHeight;

	/**
	 * frameId is the id of a FrameLayout in the activity. Layers are added in the order AdMob, nend
	 * banners, nend icons, i-mobile icons, house icons, so later ones draw on top.
	 */
	public Ads(Activity activity, int frameId)
	{
		this.activity = activity;
		// The activity's content view must already be set. If frameId is not found, frame is null
		// and the first frame.addView below throws.
		frame = activity.findViewById(frameId);
		admobParent = new FrameLayout(activity);
		admobParent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		admobLayout = new LinearLayout(activity);
		admobLayout.setGravity(Gravity.LEFT);
		FrameLayout.LayoutParams admobParentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		admobParentParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		admobLayout.setLayoutParams(admobParentParams);
		// This one params object stays attached to admobAd; addAd and addAdTitle later change its
		// margins to move the banner.
		admobParams = new LinearLayout.LayoutParams(ScreenScale.getSize(13, W), ScreenScale.getSize(3, H));
		admobParent.addView(admobLayout);
		frame.addView(admobParent);
		admobAd = new AdView(activity);
		admobAd.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
		admobAd.setAdSize(AdSize.BANNER);
		admobLayout.addView(admobAd, admobParams);

		request = new AdRequest.Builder().build();
		// Loads once here, and addAd reloads with this same request object on its counted calls.
		admobAd.loadAd(request);

		admobParent.setVisibility(View.GONE);

		nendParent = new FrameLayout(activity);
		nendParent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		nendLayout1 = new LinearLayout(activity);
		nendLayout1.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		nendLayout2 = new LinearLayout(activity);
		nendLayout2.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		FrameLayout.LayoutParams nendParentParams1 = new FrameLayout.LayoutParams(ScreenScale.getSize(6.35f, W), ScreenScale.getSize(5.292f, H));
		nendParentParams1.gravity = Gravity.TOP | Gravity.LEFT;
		nendParentParams1.setMargins(ScreenScale.getMargin(2, W), ScreenScale.getMargin(1.5f, H), 0, 0);
		FrameLayout.LayoutParams nendParentParams2 = new FrameLayout.LayoutParams(ScreenScale.getSize(6.35f, W), ScreenScale.getSize(5.292f, H));
		nendParentParams2.gravity = Gravity.TOP | Gravity.LEFT;
		// The second banner sits to the right of the first: its left margin of 8.65 is the first
		// box's margin of 2, plus its width of 6.35, plus 0.3.
		nendParentParams2.setMargins(ScreenScale.getMargin(8.65f, W), ScreenScale.getMargin(1.5f, H), 0, 0);
		nendLayout1.setLayoutParams(nendParentParams1);
		nendLayout2.setLayoutParams(nendParentParams2);
		nendParent.addView(nendLayout1);
		nendParent.addView(nendLayout2);
		frame.addView(nendParent);
		nendView1 = new NendAdView(activity, 135655, "YOUR_NEND_BANNER_API_KEY");
		nendView1.setGravity(Gravity.TOP);
		nendView2 = new NendAdView(activity, 135655, "YOUR_NEND_BANNER_API_KEY");
		nendView2.setGravity(Gravity.TOP);
		nendLayout1.addView(nendView1);
		nendLayout2.addView(nendView2);
		nendParent.setVisibility(View.GONE);
		// Both banners start loading and are then paused at once; addAd resumes and reloads them.
		nendView1.loadAd();
		nendView2.loadAd();
		nendView1.pause();
		nendView2.pause();

		nendIconParent = new FrameLayout(activity);
		nendIconParent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		nendIconLayout = new LinearLayout(activity);
		FrameLayout.LayoutParams nendIconParentParams = new FrameLayout.LayoutParams(ScreenScale.getSize(13, W), ScreenScale.getSize(4, H));
		nendIconParentParams.gravity = Gravity.TOP | Gravity.LEFT;
		nendIconParentParams.setMargins(ScreenScale.getMargin(2, W), ScreenScale.getMargin(8, H), 0, 0);
		nendIconLayout.setLayoutParams(nendIconParentParams);
		nendIconParent.addView(nendIconLayout);
		frame.addView(nendIconParent);
		nendAdIconLoader = new NendAdIconLoader(activity, 135494, "YOUR_NEND_ICON_API_KEY");
		nendAdIconViews = new ArrayList();
		// Creates four views, registers each with the loader and adds it to the row at 3.25 by
		// 3.25; four of them span the 13 width of nendIconLayout.
		for (int j = 0; j < 4; j++)
		{
			nendAdIconViews.add(new NendAdIconView(activity));
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(ScreenScale.getSize(3.25f, W), ScreenScale.getSize(3.25f, H));
			((NendAdIconView) nendAdIconViews.get(j)).setTitleColor(Color.parseColor("#ffffff"));
			((NendAdIconView) nendAdIconViews.get(j)).setLayoutParams(iconParams);
			nendAdIconLoader.addIconView((NendAdIconView) nendAdIconViews.get(j));
			nendIconLayout.addView((View) nendAdIconViews.get(j));
		}
		// When a nend icon load fails, the flag makes addAd pick the i-mobile layer, and i-mobile
		// is started. This can fire from any loadAd call, including the one below while the layer
		// is hidden.
		nendAdIconLoader.setOnFailedListner(new NendAdIconLoader.OnFailedListner()
		{
			@Override
			public void onFailedToLoad()
			{
				isNendIconFailed = true;
				imobileView.start();
			}
		});
		nendAdIconLoader.setOnReceiveLisner(new NendAdIconLoader.OnReceiveLisner()
		{

			@Override
			public void onReceiveAd()
			{
				isNendIconFailed = false;
			}
		});
		nendAdIconLoader.loadAd();
		nendAdIconLoader.pause();
		nendIconParent.setVisibility(View.GONE);

		imobileParent = new FrameLayout(activity);
		imobileParent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imobileLayout = new LinearLayout(activity);
		imobileLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		// Same size and margins as nendIconParentParams, so the i-mobile icons take the place of
		// the nend icons when those fail.
		FrameLayout.LayoutParams imobileParams1 = new FrameLayout.LayoutParams(ScreenScale.getSize(13, W), ScreenScale.getSize(4, H));
		imobileParams1.gravity = Gravity.TOP | Gravity.LEFT;
		imobileParams1.setMargins(ScreenScale.getMargin(2, W), ScreenScale.getMargin(8, H), 0, 0);
		imobileLayout.setLayoutParams(imobileParams1);
		imobileParent.addView(imobileLayout);
		frame.addView(imobileParent);
		imobileParams = new AdIconViewParams(activity);
		imobileParams.setAdIconViewLayoutWidth(ScreenScale.getSize(12, W), false);
		// Started at once, even though its layer stays hidden until addAd chooses it.
		imobileView = AdIconView.create(activity, 87794, 187249, 4, imobileParams);
		imobileLayout.addView(imobileView);
		imobileView.start();
		imobileParent.setVisibility(View.GONE);
		mAppC = new l(activity).a();
		mAppC.b.a();
		gfAppController = new b();
		gfAppController.a(activity, false, false, false);
		// Created on the constructing thread, so the Runnables posted by addGameFeat,
		// removeGameFeat and addOctoba run on that thread's Looper.
		handler = new Handler();
		dranoTo = new AdManager(activity).load();

		// -1 is MATCH_PARENT for both width and height.
		hauseAdParams = new FrameLayout.LayoutParams(-1, -1);
		hauseAdIconParentLayout = new LinearLayout(activity);
		//サイズ指定
		//横10 縦2
		hauseAdIconLayout = new LinearLayout(activity);
		hauseAdIconLayoutWidth = ScreenScale.getSize(10, W);
		hauseAdIconLayoutHeight = ScreenScale.getSize(2, H);
		hauseAdIconLayout.setOrientation(LinearLayout.HORIZONTAL);
		hauseAdIconLayout.setGravity(Gravity.TOP);
		hauseAdIconWidth = ScreenScale.getSize(2, W);
		// The height is computed with W like the width, so each icon's two sides are equal.
		hauseAdIconHeight = ScreenScale.getSize(2, W);
		hauseAdIconParentLayout.addView(hauseAdIconLayout);
		try
		{

			//アイコン画像のベースとなるURLを指定
			String icon_base = System.getProperty("owlhead.imgBase", activity.getResources().getString(R.string.img_base));
			//タップ時に、ブラウザを開いて遷移するURL
			String url_base = System.getProperty("owlhead.urlBase", activity.getResources().getString(R.string.url_base));

			//アイコンを除去
			hauseAdIconLayout.removeAllViews();

			//アイコンを埋め込むレイアウト
			LinearLayout.LayoutParams hauseAdIconLayoutParams = new LinearLayout.LayoutParams(hauseAdIconLayoutWidth, hauseAdIconLayoutHeight);
			// Places the 10 by 2 row at margins of 13.5 (W) and 11.5 (H) from the frame's top
			// left; each icon is 2 wide with 0.3 on either side.
			hauseAdIconLayoutParams.setMargins(ScreenScale.getMargin(13.5f, W), ScreenScale.getMargin(11.5f, H), 0, 0);
			hauseAdIconLayout.setLayoutParams(hauseAdIconLayoutParams);

			//アイコンを4個配置
			for (int k = 1; k <= 4; k++)
			{
				//アイコンのURL
				StringBuilder img = new StringBuilder(String.valueOf(icon_base));
				// The image URL is the base, then the index, then .png. With a base of "img/" and
				// k = 2 it is "img/2.png". The system property owlhead.imgBase overrides the
				// resource string.
				img.append(String.valueOf(k));
				img.append(".png");
				//ブラウザを開くURL
				StringBuilder url = new StringBuilder(String.valueOf(url_base));
				// The link URL follows the same pattern with .html; a base of "u/" and k = 3 gives
				// "u/3.html".
				url.append(String.valueOf(k));
				url.append(".html");

				//画像を作成
				AdImageView iv = new AdImageView(activity);
				LinearLayout.LayoutParams hauseAdImageParams = new LinearLayout.LayoutParams(hauseAdIconWidth, hauseAdIconHeight);
				hauseAdImageParams.setMargins(ScreenScale.getMargin(0.3f, W), 0, ScreenScale.getMargin(0.3f, W), 0);
				iv.setLayoutParams(hauseAdImageParams);
				iv.setImageUrl(img.toString());

				//アイコンタップ時の動作
				final String uri = url.toString();
				// uri is a fresh final local on each pass, so each listener keeps its own k-th
				// URL. A tap sends it as an ACTION_VIEW intent for the system to route.
				iv.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
						activity.startActivity(i);
					}
				});
				hauseAdIconLayout.addView(iv);
			}
			// The row is attached to frame only after all four icons are built. If anything in the
			// block throws, the row is never added and addAdIcon toggles a detached view.
			frame.addView(hauseAdIconParentLayout, hauseAdParams);
			hauseAdIconParentLayout.setVisibility(View.GONE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void addAdIcon()
	{
		// Only visibility changes; the icons' images and links stay as the constructor set them.
		hauseAdIconParentLayout.setVisibility(View.VISIBLE);
	}

	public void removeAdIcon()
	{
		hauseAdIconParentLayout.setVisibility(View.GONE);
	}

	public void addAd()
	{
		// On the first of every three calls (count 0), the nend banners and icon loader resume and
		// reload; the next two calls only show the layers.
		if (count == 0)
		{
			nendView1.resume();
			nendView2.resume();
			nendView1.loadAd();
			nendView2.loadAd();
			nendAdIconLoader.resume();
			nendAdIconLoader.loadAd();
		}
		nendParent.setVisibility(View.VISIBLE);
		// The flag picks one of the two icon layers, which share a position, and i-mobile is
		// started again each time it is chosen.
		if (!isNendIconFailed)
		{
			nendIconParent.setVisibility(View.VISIBLE);
			imobileParent.setVisibility(View.GONE);
		}
		else
		{
			nendIconParent.setVisibility(View.GONE);
			imobileParent.setVisibility(View.VISIBLE);
			imobileView.start();
		}
		admobLayout.setGravity(Gravity.TOP | Gravity.LEFT);
		// Moves the AdMob banner to the top left, at 2 by 12.5 from the frame corner, replacing
		// the top-right placement that addAdTitle sets.
		admobParams.setMargins(ScreenScale.getMargin(2, W), ScreenScale.getMargin(12.5f, H), 0, 0);
		admobParent.setVisibility(View.VISIBLE);
		if (count == 0) admobAd.loadAd(request);
		count++;
		// Wraps count so it only takes 0, 1 or 2: 0→1, 1→2, then 2→3 resets to 0, so calls 1, 4, 7
		// and so on reload.
		if (count >= 3) count = 0;
	}

	/**
	 * Moves the AdMob banner to the top right and shows admobParent, which the constructor and
	 * removeAd leave hidden.
	 */
	public void addAdTitle()
	{
		admobLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
		admobParams.setMargins(0, ScreenScale.getMargin(0.25f, H), ScreenScale.getMargin(0.25f, W), 0);
		admobParent.setVisibility(View.VISIBLE);

	}

	/**
	 * Hides every layer addAd shows and pauses nend; the house icon row is handled separately by
	 * removeAdIcon.
	 */
	public void removeAd()
	{
		nendView1.pause();
		nendView2.pause();
		nendParent.setVisibility(View.GONE);
		nendAdIconLoader.pause();
		nendIconParent.setVisibility(View.GONE);
		imobileParent.setVisibility(View.GONE);
		admobParent.setVisibility(View.GONE);
	}

	public void addAppC()
	{
	}

	public void removeAppC()
	{
	}

	public void addAppCCutIn()
	{
		mAppC.b.b();
	}

	//ゲームフィード追加
	public void addGameFeat()
	{
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				//ゲームフィード開く
				gfAppController.a(false);
			}
		};
		// A zero delay still defers the call to a later pass of the handler's Looper, after the
		// caller returns.
		handler.postDelayed(r, 0);
	}

	//ゲームフィード削除
	public void removeGameFeat()
	{
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				//ゲームフィード閉じる
				gfAppController.updateActivityPause();
			}
		};
		handler.postDelayed(r, 0);
	}

	public void addOctoba()
	{
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				dranoTo.openAdList();
			}
		};
		handler.postDelayed(r, 0);
	}

	public void adDestroy()
	{
		// Only the AdMob view is released here.
		if (admobAd != null) admobAd.destroy();
	}

}
