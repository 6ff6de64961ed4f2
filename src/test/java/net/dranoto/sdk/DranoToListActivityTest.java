/*
 * Tests the app list page that the game's second recommend button opens. setUp starts a clean
 * process, waits for the config and drains the start's intents. openList taps the button, expects
 * exactly one pr_list intent, launches it and waits until the WebView has loaded. The tests check
 * the page URL's ids, the filtering of installed apps, the store link, and the click report and
 * cache record. They also check that nothing is reported or recorded after opting out, and that an
 * unhandled link leaves the page open.
 */
package net.dranoto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.Map;

import jp.cysara.owlhead.GameHost;
import jp.cysara.server.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 推荐游戏2: the Octoba app list and its SDK bridge. */
@RunWith(RobolectricTestRunner.class)
public class DranoToListActivityTest {
    GameHost host;
    Context context;

    @Before
    public void setUp() throws Exception {
        host = AdManagerTest.newProcess();
        context = host.activity.getApplicationContext();
        host.until(() -> AdController.state == AdState.SUCCESS);
        // The result is discarded. Reading it here takes the start's intents (the id search and
        // set), so openList's count of 1 covers only the tap.
        host.intents();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    DranoToListActivity openList() throws Exception {
        host.tap(20, 2);    // 推荐游戏2
        List<Intent> started = host.intents();
        assertEquals(1, started.size());
        assertEquals("pr_list", started.get(0).getStringExtra("pr_type"));
        DranoToListActivity list = host.launch(started.get(0));
        host.until(() -> shadowOf(list.mWebView).getLastLoadedUrl() != null);
        return list;
    }

    static Map<String, String> lastClick() {
        Map<String, String> click = null;
        // Keeps the last click in the server's log, so a later click wins; the result is null when
        // no click was ever reported.
        for (Map<String, String> r : AdServer.received()) if ("click".equals(r.get("act"))) click = r;
        return click;
    }

    @Test
    public void recommend2ListsTheAppsAndAClickOpensTheStore() throws Exception {
        DranoToListActivity list = openList();
        Uri page = Uri.parse(shadowOf(list.mWebView).getLastLoadedUrl());
        assertEquals(AdServer.baseUrl() + "webview/ad_apps/", page.getScheme() + "://" + page.getAuthority() + page.getPath());
        assertEquals(PrefsStore.getAccountId(context), page.getQueryParameter("account_id"));
        assertTrue(page.getQueryParameter("account_id").startsWith("a"));
        assertEquals(PrefsStore.getMediaId(context), page.getQueryParameter("media_id"));
        assertTrue(page.getQueryParameter("media_id").startsWith("m"));
        // media_pn is the game's own package.
        assertEquals("jp.cysara.owlhead", page.getQueryParameter("media_pn"));

        // The page keeps the apps that are not installed.
        assertEquals("[{\"pkg_name\":\"com.example.racer\"}]",
                list.editNotInstallApps("[{\"pkg_name\":\"jp.cysara.owlhead\"},{\"pkg_name\":\"com.example.racer\"}]"));

        list.clickAd("com.example.racer", "");
        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // With an empty redirect URL the click opens the market page. The referrer is "appC_"
        // followed by the game's package.
        assertEquals("market://details?id=com.example.racer&referrer=appC_jp.cysara.owlhead", store.getDataString());
        host.until(() -> lastClick() != null);
        assertEquals("com.example.racer", lastClick().get("target_package"));
        assertEquals("pr_list", lastClick().get("pr_type"));
        // The click is also cached locally; OctobaPkgReceiverTest relies on this record to
        // attribute a later install.
        assertTrue(new CacheDatabaseHelper(context).hasRecentRecord("com.example.racer"));

        list.close();
        assertTrue(list.isFinishing());
    }

    @Test
    public void aLinkNoAppHandlesLeavesTheListOpen() throws Exception {
        DranoToListActivity list = openList();
        shadowOf(list.getApplication()).checkActivities(true);
        assertTrue(shadowOf(list.mWebView).getWebViewClient().shouldOverrideUrlLoading(list.mWebView, "nohandler:page"));
        assertFalse(list.isFinishing());
    }

    @Test
    public void afterOptOutAClickIsNeitherReportedNorRecorded() throws Exception {
        DranoToListActivity list = openList();
        list.optout();
        host.until(() -> !PrefsStore.hasPermission(context));
        assertTrue(android.text.TextUtils.isEmpty(PrefsStore.getOid(context)));

        list.clickAd("com.example.quiz", "https://store.example/quiz");
        // A non-empty redirect URL is opened as given instead of the market page, even after
        // opting out.
        assertEquals("https://store.example/quiz", shadowOf(list).getNextStartedActivity().getDataString());
        // Five frames give a report time to reach the server, so the null below means no report
        // was sent, not just that it had not arrived yet.
        host.frames(5);
        assertEquals(null, lastClick());
        assertFalse(new CacheDatabaseHelper(context).hasRecentRecord("com.example.quiz"));

        // Opting in again takes the page's id.
        list.optin("g-page");
        host.until(() -> PrefsStore.hasPermission(context));
        assertEquals("g-page", PrefsStore.getOid(context));
    }
}
