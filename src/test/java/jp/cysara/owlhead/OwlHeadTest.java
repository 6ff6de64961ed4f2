/*
 * Starts the app twice and checks each start through the same helper: the loading dialog has
 * closed with full progress, the status text begins with the expected message, and the title menu
 * is live. The first start shows the install message and the restart shows the load message. The
 * final tap checks that the title still reacts after loading.
 */
package jp.cysara.owlhead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import jp.cysara.engine.android.GameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: loading dialog, install then load, the title menu running. */
@RunWith(RobolectricTestRunner.class)
public class OwlHeadTest {
    GameHost host = new GameHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void firstRunInstallsSecondRunLoadsAndTheTitleMenuRuns() throws Exception {
        host.start();
        host.frames(3);
        assertTitleRunning("安装游戏中。");

        host.restart();
        host.frames(3);
        assertTitleRunning("读取游戏中。");
    }

    /**
     * The status text is used as the assertion message, so a mismatch prints what was actually
     * shown. The dialog and the status text are private GameActivity fields, read by reflection.
     */
    void assertTitleRunning(String status) throws Exception {
        ProgressDialog loading = (ProgressDialog) GameHost.field(GameActivity.class, host.activity, "loadingDialog");
        assertFalse("loading dialog closed", loading.isShowing());
        assertTrue(loading.getProgress() >= loading.getMax());
        assertTrue((String) GameHost.field(GameActivity.class, host.activity, "statusText"),
                ((String) GameHost.field(GameActivity.class, host.activity, "statusText")).startsWith(status));
        MenuScene title = (MenuScene) host.screen();
        assertEquals(1, MenuScene.state);
        // A loaded background texture shows that the title finished loading and did not just
        // become the current screen.
        assertTrue(title.backgroundTexture != null);
        // A frame later it still answers: 读取 opens the slot list.
        host.tap(20.5f, 8);
        assertSame(title, host.screen());
        assertEquals(2, MenuScene.state);
    }
}
