/*
 * Starts a clean process, waits for the config, and then launches the agreement activity directly.
 * It checks that the page URL is built from the server base and the stored media id. It checks
 * that the optout, optin and close bridge calls change the stored consent and oid, or finish the
 * activity. The second test checks that a link no installed app can open neither crashes nor
 * closes the page.
 */
package net.dranoto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.cysara.owlhead.GameHost;
import jp.cysara.server.AdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The agreement page and its bridge. Nothing in the game starts it; the SDK's own intent does. */
@RunWith(RobolectricTestRunner.class)
public class DranoToAgreeActivityTest {
    GameHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theAgreementPageLoadsWithTheConfigAndItsBridgeSetsConsent() throws Exception {
        host = AdManagerTest.newProcess();
        Context context = host.activity.getApplicationContext();
        host.until(() -> AdController.state == AdState.SUCCESS);

        DranoToAgreeActivity agree = host.launch(new Intent(host.activity, DranoToAgreeActivity.class));
        host.until(() -> shadowOf(agree.mWebView).getLastLoadedUrl() != null);
        Uri page = Uri.parse(shadowOf(agree.mWebView).getLastLoadedUrl());
        // Only scheme, authority and path are compared, so the order of the query parameters does
        // not matter; media_id is checked on its own.
        assertEquals(AdServer.baseUrl() + "webview/ad_apps/agreement/", page.getScheme() + "://" + page.getAuthority() + page.getPath());
        assertEquals(PrefsStore.getMediaId(context), page.getQueryParameter("media_id"));

        agree.optout();
        host.until(() -> !PrefsStore.hasPermission(context));
        // TextUtils.isEmpty accepts both null and "", so opting out may either clear or remove the
        // oid.
        assertTrue(android.text.TextUtils.isEmpty(PrefsStore.getOid(context)));

        // The id given to optin becomes the stored oid.
        agree.optin("g-agreed");
        host.until(() -> PrefsStore.hasPermission(context));
        assertEquals("g-agreed", PrefsStore.getOid(context));

        agree.close();
        // close finishes the activity at once; no frames are needed before the check.
        assertTrue(agree.isFinishing());
    }

    @Test
    public void aLinkNoAppHandlesLeavesThePageOpen() throws Exception {
        host = AdManagerTest.newProcess();
        DranoToAgreeActivity agree = host.launch(new Intent(host.activity, DranoToAgreeActivity.class));
        // With this flag on, Robolectric throws when no activity resolves a started intent. The
        // client must therefore catch the failed start, still report the URL as handled (true),
        // and keep the activity open.
        shadowOf(agree.getApplication()).checkActivities(true);
        assertTrue(shadowOf(agree.mWebView).getWebViewClient().shouldOverrideUrlLoading(agree.mWebView, "nohandler:page"));
        assertFalse(agree.isFinishing());
    }
}
