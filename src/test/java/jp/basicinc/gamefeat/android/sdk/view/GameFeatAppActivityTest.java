/*
 * Drives the game through GameHost. It taps the first recommend button and launches the activity
 * from the single intent that tap starts. It then downloads the wall page the activity's WebView
 * loaded and hands that page's own links to the WebView's client g. Each link is checked by what
 * it causes: a store intent, a child page, a browser intent or the wall finishing.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.cysara.owlhead.GameHost;
import jp.cysara.server.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 推荐游戏1: the GameFeat wall, and how its client g routes the wall's links. */
@RunWith(RobolectricTestRunner.class)
public class GameFeatAppActivityTest {
    GameHost host;

    @Before
    public void setUp() throws Exception {
        host = new GameHost().start();
        host.frames(1);
        // The result is thrown away, which clears the intents recorded during startup, so the
        // count of one below counts only the tap.
        host.intents();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    static String link(String page, String pattern) {
        Matcher m = Pattern.compile("href=\"(" + pattern + "[^\"]*)\"").matcher(page);
        assertTrue(pattern, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    @Test
    public void recommend1OpensTheWallAndItsLinksRoute() throws Exception {
        host.tap(20, 5);    // 推荐游戏1
        List<Intent> started = host.intents();
        assertEquals(1, started.size());
        GameFeatAppActivity wall = host.launch(started.get(0));
        // b is the wall's WebView; its shadow records the last URL passed to loadUrl.
        String url = shadowOf(wall.b).getLastLoadedUrl();
        assertEquals(AdServer.baseUrl() + "gamefeat/wall?site_id=jp.cysara.owlhead&ads_type=DEFAULT", url);

        String page;
        // The page is fetched from the test AdServer, so the links come from the same markup the
        // wall shows.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        g client = (g) shadowOf(wall.b).getWebViewClient();

        // An install link opens the store.
        String market = link(page, "market://");
        // True means the client handled the link itself instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(wall.b, market));
        Intent store = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(market, store.getDataString());

        // A details link on the wall's site opens a child page, which loads it.
        String details = link(page, AdServer.baseUrl() + "gamefeat/child");
        // The return value is not checked here; only the activity it starts is.
        client.shouldOverrideUrlLoading(wall.b, details);
        Intent child = shadowOf(wall).getNextStartedActivity();
        assertEquals(GameFeatAppChildActivity.class.getName(), child.getComponent().getClassName());
        GameFeatAppChildActivity childPage = host.launch(child);
        assertEquals(details, shadowOf(childPage.b_3).getLastLoadedUrl());

        // gfbrowser opens the page in its url parameter; back closes the wall.
        client.shouldOverrideUrlLoading(wall.b, link(page, AdServer.baseUrl() + "gamefeat/gfbrowser"));
        // The started URL is the one carried in the gfbrowser link's url parameter, not the
        // gfbrowser link itself.
        assertEquals(AdServer.baseUrl() + "house/1.html", shadowOf(wall).getNextStartedActivity().getDataString());
        client.shouldOverrideUrlLoading(wall.b, link(page, AdServer.baseUrl() + "gamefeat/back"));
        assertTrue(wall.isFinishing());
    }
}
