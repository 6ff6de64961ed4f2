/*
 * Checks the ad layers that Ads puts on the game's root frame. host.adLayers() names the visible
 * parent layouts in order, comma-separated, and gives "" when none are shown. Some tests reach the
 * layers through real input (taps and back keys that move MapScene.stateId). Others call addAd,
 * removeAd, addAdTitle and addAdIcon directly on host.ads(). The mediation custom events are
 * checked by passing a lambda listener.
 */
package jp.cysara.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ad_stir.AdstirView;
import com.google.ads.mediation.customevent.CustomEventBanner;

import java.util.ArrayList;
import java.util.List;

import jp.adlantis.android.AdlantisView;
import jp.cysara.owlhead.GameHost;
import jp.cysara.owlhead.MapScene;
import jp.cysara.server.AdServer;
import jp.cysara.ui.widget.AdImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad layers that Ads builds on the game's root frame, as the game builds and calls them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    GameHost host;

    @Before
    public void setUp() throws Exception {
        host = new GameHost().start();
        host.frames(1);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void backInAMapShowsTheBannersAndLeavingHidesThem() throws Exception {
        host.tap(9, 8);             // 新游戏
        host.frames(5);
        host.tap(25.5f, 13.3f);     // OK on the name screen
        // Taps through the opening text in rounds of 10 frames until the map reaches state 1 with
        // no text showing. The cap of 60 rounds makes a stuck scene fail at the assert below
        // instead of hanging.
        for (int i = 0; i < 60 && (MapScene.stateId != 1 || MapScene.textActive); i++) {   // the opening lines
            if (MapScene.textActive) host.tap(18, 3);
            host.frames(10);
        }
        assertEquals(1, MapScene.stateId);

        // Back in map state 1 moves it to state 2, and the banners come up with that change.
        host.key(KeyEvent.KEYCODE_BACK);
        host.frames(1);
        assertEquals(2, MapScene.stateId);
        assertEquals("admobParent,nendParent,nendIconParent", host.adLayers());

        // A second back returns to state 1 and takes every layer down.
        host.key(KeyEvent.KEYCODE_BACK);
        host.frames(1);
        assertEquals(1, MapScene.stateId);
        assertEquals("", host.adLayers());
    }

    @Test
    public void failedNendIconsGiveWayToIMobileIcons() {
        // The first addAd reloads the nend icons; the next one shows what that load's result chose.
        Ads ads = host.ads();
        ads.addAd();
        assertEquals("admobParent,nendParent,nendIconParent", host.adLayers());
        ads.removeAd();
        // The flag is set by hand between the two addAd calls, so the second call reads it and
        // picks imobileParent in place of nendIconParent.
        ads.isNendIconFailed = true;
        ads.addAd();
        assertEquals("admobParent,nendParent,imobileParent", host.adLayers());
    }

    @Test
    public void theTitleBannerShowsWhileTheOtherLayersAreHidden() {
        Ads ads = host.ads();
        ads.addAdTitle();
        assertEquals("admobParent", host.adLayers());
        // The addAd and removeAd in between show that removing the other layers leaves the title
        // banner able to come back alone.
        ads.addAd();
        ads.removeAd();
        ads.addAdTitle();
        assertEquals("admobParent", host.adLayers());
    }

    @Test
    public void backOnTheTitleShowsTheAppCCutIn() {
        host.key(KeyEvent.KEYCODE_BACK);
        // The dialog is already showing without any frames run, so the back key shows the cut-in
        // directly.
        assertTrue(host.ads().mAppC.b.dialog.isShowing());
    }

    @Test
    public void houseIconsShowTheServersImagesAndOpenTheirPages() throws Exception {
        Ads ads = host.ads();
        ads.addAdIcon();
        List<AdImageView> icons = new ArrayList<>();
        // Collects the icon views in child order, so icons.get(1) is the second icon.
        for (int i = 0; i < ads.hauseAdIconLayout.getChildCount(); i++) icons.add((AdImageView) ads.hauseAdIconLayout.getChildAt(i));
        assertEquals(4, icons.size());
        // The images arrive asynchronously, so the test waits until every icon holds a bitmap; 96
        // is the width of the server's icon images.
        host.until(() -> icons.stream().allMatch(v -> v.getDrawable() instanceof BitmapDrawable));
        for (AdImageView icon : icons) assertEquals(96, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, ads.hauseAdIconParentLayout.getVisibility());
        assertTrue(ads.frame.indexOfChild(ads.hauseAdIconParentLayout) >= 0);

        // Clears earlier intents so get(0) below is the click's intent.
        host.intents();
        icons.get(1).performClick();
        Intent page = host.intents().get(0);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The second icon opens house/2.html, so the icon pages are numbered from 1.
        assertEquals(AdServer.baseUrl() + "house/2.html", page.getDataString());

        ads.removeAdIcon();
        assertEquals(View.GONE, ads.hauseAdIconParentLayout.getVisibility());
    }

    @Test
    public void customEventsHandTheirBannerToTheMediationListener() {
        // One-element array so the lambda can store the view; it is reset on each round so a view
        // left from the previous event cannot pass.
        View[] received = new View[1];
        for (CustomEventBanner event : new CustomEventBanner[] {new AdStir(), new Adlantis()}) {
            received[0] = null;
            // Only the listener and the activity matter to these checks; the label and server
            // parameter are arbitrary and the remaining arguments are null.
            event.requestBannerAd(view -> received[0] = view, host.activity, "label", "", null, null, null);
            assertNotNull(received[0]);
            assertEquals(event instanceof AdStir ? AdstirView.class : AdlantisView.class, received[0].getClass());
        }
        // After the loop received[0] holds the Adlantis view, so the width check covers that
        // banner only.
        assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, received[0].getLayoutParams().width);
    }
}
