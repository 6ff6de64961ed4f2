/*
 * Checks how GameActivity behaves around the game: the loading dialog, the info text dialog, Back
 * on the title, pause and resume, a new GL surface, and leaving. Tests step the activity through
 * GameHost's create, newSurface, start, pause, resume and frames calls, and read private fields
 * through GameHost.field. Dialogs are found through Robolectric's latest dialog. tearDown clears
 * the adserver.off system property so that a test which switches the ad server off does not affect
 * the next one.
 */
package jp.cysara.owlhead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import jp.cysara.ads.Ads;
import jp.cysara.engine.android.GameActivity;
import jp.cysara.engine.core.Screen;
import jp.cysara.server.AdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** The activity around the game: loading, info text, Back on the title, pause, a new surface, leaving. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    GameHost host = new GameHost();

    @After
    public void tearDown() {
        // The property is process-wide, so it is cleared before the host stops, whatever the test
        // did.
        System.clearProperty("adserver.off");
        host.stop();
    }

    @Test
    public void loadingDialogAdvancesWithTheStepsAndClosesWhenLoaded() throws Exception {
        // create alone shows the loading dialog at progress 0; the loading steps run only once a
        // surface exists.
        host.create();
        ProgressDialog loading = (ProgressDialog) GameHost.field(GameActivity.class, host.activity, "loadingDialog");
        assertTrue(loading.isShowing());
        assertEquals(0, loading.getProgress());

        // Creating the surface runs every loading step, so progress reaches its maximum and the
        // dialog closes.
        host.newSurface();
        assertFalse(loading.isShowing());
        assertTrue(loading.getProgress() >= loading.getMax());
        // the last step's text (a first start installs)
        assertTrue(shadowOf(loading).getMessage().toString().startsWith("安装游戏中"));
    }

    @Test
    public void infoTextFromTheServerIsShownInTheInfoDialog() throws Exception {
        host.start();
        TextView info = (TextView) GameHost.field(GameActivity.class, host.activity, "textView");
        // The text arrives after some frames, so the test polls for the dialog, running up to 100
        // single frames.
        for (int i = 0; i < 100 && !infoShown(info); i++) host.frames(1);

        assertTrue(infoShown(info));
        assertTrue(info.getText().toString().contains(AdServer.baseUrl() + "house/1.html"));
        // getUrls only finds link spans, so a non-empty result means the address became a
        // clickable link, not plain text.
        assertTrue(info.getUrls().length > 0);
    }

    @Test
    public void failedInfoFetchShowsNothingAndTheGameGoesOn() throws Exception {
        // Set before start so the info fetch fails from the first attempt.
        System.setProperty("adserver.off", "true");
        host.start();
        TextView info = (TextView) GameHost.field(GameActivity.class, host.activity, "textView");
        host.frames(30);

        assertFalse(infoShown(info));
        assertEquals("", info.getText().toString());
        // Even with the fetch failing, the title tap at (15, 8) still leads to NameInputScene.
        host.tap(15, 8);
        assertTrue(host.screen() instanceof NameInputScene);
    }

    @Test
    public void backOnTheTitleShowsTheAppCCutIn() throws Exception {
        host.start();
        host.key(KeyEvent.KEYCODE_BACK);

        Dialog cutIn = ShadowDialog.getLatestDialog();
        assertTrue(cutIn.isShowing());
        // GameHost.texts gathers every text in the dialog's view tree into the builder, so the
        // check sees the cut-in's visible wording.
        assertTrue(GameHost.texts(cutIn.getWindow().getDecorView(), new StringBuilder()).toString().startsWith("AppC"));
        assertEquals(1, MenuScene.state);
        // Back on the title switches MenuScene to state 1 and shows the cut-in; it does not finish
        // the activity.
        assertFalse(host.activity.isFinishing());
    }

    @Test
    public void pauseAndResumeKeepTheMapAndPauseTheBgm() throws Exception {
        toMap();
        Screen map = host.screen();

        host.pause();
        assertFalse(GameHost.bgmPlaying());
        host.resume();
        // Two frames after resume give the game time to restart the BGM before the checks.
        host.frames(2);
        assertSame(map, host.screen());
        assertTrue(GameHost.bgmPlaying());
    }

    @Test
    public void newSurfaceDrawsWithLiveTexturesAndKeepsBgmThatTheMenuPaused() throws Exception {
        toMap();
        // the intro's text is past: Back opens the in-game menu, which pauses the BGM
        MapScene.textActive = false;
        MapScene.stateId = 1;
        host.key(KeyEvent.KEYCODE_BACK);
        // State 2 is the in-game menu. Opening it pauses the BGM.
        assertEquals(2, MapScene.stateId);
        assertFalse(GameHost.bgmPlaying());

        host.pause();
        host.resume();
        host.newSurface();
        host.frames(2);
        // Pause, resume and a new surface must not restart BGM that the menu paused.
        assertFalse(GameHost.bgmPlaying());
        assertFalse(host.gl.drawnTextures.isEmpty());
        assertTrue(host.gl.textures.containsAll(host.gl.drawnTextures));

        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(1, MapScene.stateId);
        // Closing the menu returns to state 1 and resumes the BGM it paused.
        assertTrue(GameHost.bgmPlaying());
    }

    @Test
    public void leavingDestroysTheAdViews() throws Exception {
        host.start();
        Ads ads = host.ads();
        // The ad view is read from a private field of Ads so its parent can be checked after
        // leaving.
        View admob = (View) GameHost.field(Ads.class, ads, "admobAd");
        assertTrue(admob.getParent() != null);

        host.activity.finish();
        host.pause();
        // finish, pause, stop and destroy run in the order the system uses when the user leaves.
        // After that the ad view has been detached and the process killed.
        host.controller.stop().destroy();
        assertNull(admob.getParent());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    void toMap() throws Exception {
        host.start();
        host.frames(1);
        // The taps at (15, 8) and (25, 13) move from the title through name input into the first
        // map.
        host.tap(15, 8);
        host.tap(25, 13);
        // The loop polls until a map is shown and its BGM plays, running up to 300 single frames.
        // On failure, describe() supplies the message.
        for (int i = 0; i < 300 && !(host.map() != null && GameHost.bgmPlaying()); i++) host.frames(1);
        assertTrue(host.describe(), host.map() != null && GameHost.bgmPlaying());
    }

    static boolean infoShown(TextView info) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The info dialog counts as shown only when the latest dialog is showing and holds the
        // info TextView as its content.
        return dialog != null && dialog.isShowing() && info.getRootView() == dialog.getWindow().getDecorView();
    }
}
