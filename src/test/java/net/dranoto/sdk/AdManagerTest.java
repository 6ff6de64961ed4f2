/*
 * Starts the game host under Robolectric with a local ad server and checks the SDK's load at
 * start. It covers the id from a broadcast search or from get_gid, the stored config, and failure
 * reporting once the server is gone. newProcess clears the SDK's static load state and the
 * server's request log, then starts the host for one frame; the other test classes in this package
 * reuse it. acts turns the server's request log into the order of init and AppC calls, which the
 * tests compare against.
 */
package net.dranoto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.cysara.owlhead.GameHost;
import jp.cysara.server.AdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's load at start (Ads builds an AdManager and loads it) and the poll that reports it. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Set at the start of each test; tearDown skips stopping it if a test failed before assigning
     * it.
     */
    GameHost host;

    /**
     * A start as in a new process: Robolectric keeps static fields between tests, and the SDK keeps
     * its load states in them.
     */
    static GameHost newProcess() throws Exception {
        // All of these resets happen before the host starts, so the start's load begins from
        // nothing. The server's log then holds only this test's requests.
        AdIdManager.state = null;
        AdController.state = null;
        // A throwaway AdManager is built only to reach cancelPoll.
        new AdManager().cancelPoll();
        AdManager.activeAds.clear();
        AdServer.clearReceived();
        GameHost host = new GameHost().start();
        host.frames(1);
        return host;
    }

    static List<String> acts() {
        List<String> acts = new ArrayList<>();
        for (Map<String, String> r : AdServer.received()) {
            // A request to /init/ is recorded as "init", a request to /AppC/ as its act parameter,
            // and any other path is dropped. For example, a get_gid call followed by an init call
            // gives ["get_gid", "init"].
            if (r.get("path").equals("/init/") || r.get("path").equals("/AppC/")) acts.add(r.get("path").equals("/init/") ? "init" : r.get("act"));
        }
        return acts;
    }

    @After
    public void tearDown() {
        if (host != null) host.stop();
    }

    @Test
    public void loadAtStartGetsTheIdFromTheServerThenTheConfig() throws Exception {
        host = newProcess();
        Context context = host.activity.getApplicationContext();
        // A non-empty account id is the sign the whole chain finished: id, then config.
        host.until(() -> !PrefsStore.getAccountId(context).isEmpty());

        // No other app answered the id search, so the id came from get_gid and was published.
        assertEquals(List.of("get_gid", "init"), acts());
        assertTrue(PrefsStore.getOid(context).startsWith("g"));
        assertTrue(PrefsStore.hasPermission(context));
        List<String> sent = new ArrayList<>();
        for (Intent i : host.intents()) sent.add(i.getAction());
        // Order matters: the id search is broadcast first, and the set broadcast publishes the id
        // that was found.
        assertEquals(List.of("net.dranoto.sdk.id.search", "net.dranoto.sdk.id.set"), sent);
        // The config the server derived is stored.
        assertTrue(PrefsStore.getAccountId(context).startsWith("a"));
        assertTrue(PrefsStore.getMediaId(context).startsWith("m"));
        assertEquals(AdState.SUCCESS, AdController.state);
    }

    @Test
    public void anIdAnotherAppHoldsIsTakenWithoutAskingTheServer() throws Exception {
        host = newProcess();
        Context context = host.activity.getApplicationContext();
        host.until(() -> AdController.state == AdState.SUCCESS);
        // Only the id is forgotten here; the config from the start stays. Clearing the server log
        // means acts() sees just the requests of the load below.
        AdIdManager.state = null;
        PrefsStore.setOid(context, "");
        AdServer.clearReceived();
        // Another app's receiver adds its id to the search's result list.
        context.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                ArrayList<String> ids = new ArrayList<>();
                ids.add("g-other-app");
                // getResultExtras(true) creates the result bundle if there is none yet. The list
                // reaches the SDK only through these result extras, which Android passes on only
                // for an ordered broadcast.
                getResultExtras(true).putStringArrayList("octoba_id_list", ids);
            }
        }, new android.content.IntentFilter("net.dranoto.sdk.id.search"));

        new AdManager(context, null).load();
        host.until(() -> AdIdManager.state == AdState.SUCCESS);

        assertEquals("g-other-app", PrefsStore.getOid(context));
        assertFalse(acts().contains("get_gid"));
    }

    @Test
    public void aFailedConfigFetchReportsFailureToTheListPage() throws Exception {
        host = newProcess();
        host.until(() -> AdController.state == AdState.SUCCESS);
        // Forced by hand after a successful start; the asserts below check that it is still
        // FAILURE once the page's attempt is over.
        AdController.state = AdState.FAILURE;
        AdServer.stop();

        // The fetch fails at once; the poll gives up at its fourth tick, about 9 s later.
        DranoToListActivity list = host.launch(new Intent(host.activity, DranoToListActivity.class).putExtra("pr_type", "pr_list"));
        host.until(() -> AdManager.activeAds.isEmpty());

        assertEquals(AdState.FAILURE, AdController.state);
        assertTrue(AdManager.activeAds.isEmpty());
        // Failure leaves the page with no URL chosen and nothing loaded into its WebView.
        assertNull(list.mUrl);
        assertNull(shadowOf(list.mWebView).getLastLoadedUrl());
    }
}
