/*
 * Tests install attribution. A click is made through AdManager.instance and the test waits until
 * it is cached. Then a PACKAGE_ADDED broadcast for that package is sent straight to
 * OctobaPkgReceiver. The tests check the logging_change request's apps field, that the cached
 * click is removed, and that installing an app that was never clicked reports nothing and keeps
 * consent.
 */
package net.dranoto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import jp.cysara.owlhead.GameHost;
import jp.cysara.server.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Install attribution: a clicked app that gets installed is reported with logging_change. */
@RunWith(RobolectricTestRunner.class)
public class OctobaPkgReceiverTest {
    GameHost host;
    Context context;

    @Before
    public void setUp() throws Exception {
        host = AdManagerTest.newProcess();
        context = host.activity.getApplicationContext();
        host.until(() -> AdController.state == AdState.SUCCESS);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    static Map<String, String> lastInstall() {
        Map<String, String> install = null;
        // Keeps the last logging_change request in the server's log; the result is null if none
        // was received.
        for (Map<String, String> r : AdServer.received()) if ("logging_change".equals(r.get("act"))) install = r;
        return install;
    }

    void installed(String packageName) throws Exception {
        // Robolectric registers manifest receivers by their actions only, so an intent with data
        // reaches OctobaPkgReceiver only when addressed to it.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName))
                .setClass(context, OctobaPkgReceiver.class));
        host.frames(1);
    }

    @Test
    public void theInstallOfAClickedAppReachesTheServer() throws Exception {
        // The same keys that the list page's click passes on; an empty redirect_url means the
        // click goes to the market page.
        HashMap params = new HashMap();
        params.put("target_package", "com.example.racer");
        params.put("redirect_url", "");
        AdManager.instance.clickAd(host.activity, params, "pr_list");
        // The install is sent only after the click is cached, because the receiver attributes an
        // install only when it finds that record.
        host.until(() -> new CacheDatabaseHelper(context).hasRecentRecord("com.example.racer"));

        installed("com.example.racer");
        host.until(() -> lastInstall() != null);

        // Each reported app is written as "package::PACKAGE_ADD;".
        assertEquals("com.example.racer::PACKAGE_ADD;", lastInstall().get("apps"));
        // Reporting the install removes the cached click, so a second install of the package would
        // not be attributed again.
        assertFalse(new CacheDatabaseHelper(context).hasRecentRecord("com.example.racer"));
    }

    @Test
    public void anInstallWithoutAClickIsNotReported() throws Exception {
        installed("com.example.quiz");
        // Ten frames without a logging_change request stand for "never sent".
        host.frames(10);
        assertEquals(null, lastInstall());
        assertTrue(PrefsStore.hasPermission(context));
    }
}
