/*
 * Drives the settings screen through GameHost as a user would, by tapping, dragging, pressing keys
 * and running frames. Each test starts a fresh host, runs one frame and opens the screen before
 * anything else. The tests then check the GameScreen fields, the GameConfig statics and the
 * "GameConfig" shared preferences. Together these show what a change touches now and what it
 * stores for the next start. The settings chain runs from touch to slider value, from there to the
 * config value, and then to storage.
 */
package jp.cysara.owlhead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.KeyEvent;

import java.util.Arrays;

import jp.cysara.engine.android.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 设定: the volume and text-speed sliders, the pad handles, 重置, 返回 and Back. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /**
     * JUnit makes a new instance for every test, so each test gets its own GameHost and none of
     * them share touch or sound state.
     */
    GameHost host = new GameHost();

    @Before
    public void start() throws Exception {
        host.start();
        // One frame runs before the opening tap, so the starting screen has updated once before it
        // takes input.
        host.frames(1);
        openSettings();
    }

    @After
    public void stop() {
        host.stop();
    }

    GameScreen openSettings() throws Exception {
        host.tap(9.5f, 5);
        host.sounds();
        return (GameScreen) host.screen();
    }

    SharedPreferences saved() {
        // Reads the same private preferences file the game writes, so a test can tell a value that
        // was stored from one that only lives in GameConfig.
        return host.activity.getSharedPreferences("GameConfig", Context.MODE_PRIVATE);
    }

    @Test
    public void returnSavesBothSlidersWhichTheClickAndTheNextStartUse() throws Exception {
        // Slider A's track lies at y 12.375. Its volume is (value − 5) / 20, so dragging to 25
        // gives 1.0, and the click that follows plays at that volume.
        host.drag(15, 12.375f, 25, 12.375f);
        assertEquals("the click at the new volume", Arrays.asList("0@1.0"), host.sounds());
        // Slider B's track lies at y 9.375. Its lowest value, 5, gives a text speed of 0, while
        // the reset value 6 gives the default 0.05.
        host.drag(15, 9.375f, 5, 9.375f);
        // The tap at (26, 15.5) is 返回. It stores both sliders and leaves for MenuScene.
        host.tap(26, 15.5f);
        assertTrue(host.screen() instanceof MenuScene);
        assertEquals(0f, GameConfig.textSpeed, 0);
        assertEquals(0f, saved().getFloat("textSpeed", -1), 0);

        // After a restart, the reopened screen can only hold 25 and 5 if they were read back from
        // storage.
        host.restart();
        host.frames(1);
        GameScreen settings = openSettings();
        assertEquals(25f, settings.sliderAValue, 0);
        assertEquals(5f, settings.sliderBValue, 0);
        host.tap(26, 15.5f);
        // The leaving click plays at volume 1.0, which again comes from the stored slider A.
        assertEquals(Arrays.asList("0@1.0"), host.sounds());
    }

    @Test
    public void backLeavesWithoutSavingAndResetRestoresAndSavesTheDefaults() throws Exception {
        host.drag(15, 9.375f, 25, 9.375f);
        // Back leaves the screen like 返回 does, but it stores nothing: textSpeed stays at 0.05 and
        // its key never appears.
        host.key(KeyEvent.KEYCODE_BACK);
        host.frames(1);
        assertTrue(host.screen() instanceof MenuScene);
        assertEquals(0.05f, GameConfig.textSpeed, 0);
        assertFalse(saved().contains("textSpeed"));

        GameScreen settings = openSettings();
        host.drag(15, 9.375f, 5, 9.375f);
        host.down(5, 5, 0);
        // The pad handle only moves once it has been held long enough to lock. The loop runs
        // frames until startLocked is set, giving up after 200.
        for (int i = 0; i < 200 && !settings.startLocked; i++) host.frames(1);
        host.move(12, 6, 0);
        host.up(12, 6, 0);
        host.frames(1);
        // The tap at (19.75, 15.5) is 重置. It keeps the screen open and puts slider B back to 6 and
        // the handle back to x 5.
        host.tap(19.75f, 15.5f);
        assertTrue("重置 stays", host.screen() == settings);
        assertEquals(6f, settings.sliderBValue, 0);
        assertEquals(5f, settings.startHandleX, 0);
        assertEquals(0.05f, saved().getFloat("textSpeed", -1), 0);
        // The pad layout is stored as size, x and y triples: the pad has size 8 at (5, 5), and the
        // two buttons have size 4.5 at (21, 3) and (26, 3).
        assertEquals("8.0,5.0,5.0,4.5,21.0,3.0,4.5,26.0,3.0,", saved().getString("padLayout", ""));
    }

    @Test
    public void aSliderTakesTheTouchedValueWithinItsTrack() throws Exception {
        GameScreen settings = (GameScreen) host.screen();
        host.down(10, 12.375f, 0);
        host.frames(1);
        // The value follows the touch directly. It does not step toward it.
        assertEquals(10f, settings.sliderAValue, 0);
        host.move(29, 12.375f, 0);
        host.frames(1);
        assertEquals(25f, settings.sliderAValue, 0);
        host.move(1, 12.375f, 0);
        host.frames(1);
        // The value is clamped to the track's range: x 29 gives 25 and x 1 gives 5.
        assertEquals(5f, settings.sliderAValue, 0);
        host.move(10, 12.375f, 0);
        host.up(10, 12.375f, 0);
        host.frames(1);
        // Releasing at value 10 stores (10 − 5) / 20 = 0.25 and plays the click at that volume.
        assertEquals(0.25f, GameConfig.soundVolume, 0);
        assertEquals(Arrays.asList("0@0.25"), host.sounds());
        // A quick tap: its press and release arrive in one batch, and the release lets go too.
        host.down(20, 12.375f, 0);
        host.up(20, 12.375f, 0);
        host.frames(1);
        assertFalse(settings.sliderADragging);
        // Value 20 gives (20 − 5) / 20 = 0.75, which is taken even though the press and release
        // arrived in the same frame.
        assertEquals(0.75f, GameConfig.soundVolume, 0);
    }

    @Test
    public void aHandleLocksAfterHeldOneSecondWithAShortVibrationThenDrags() throws Exception {
        GameScreen settings = (GameScreen) host.screen();
        // The vibrator is read from a private field so Robolectric's shadow can report the length
        // of the last vibration.
        Vibrator vibrator = (Vibrator) GameHost.field(GameActivity.class, host.activity, "vibrator");
        long pressed = System.nanoTime();
        host.down(21, 3, 0);
        host.frames(5);
        host.move(24, 4, 0);
        host.frames(1);
        assertFalse(settings.endLocked);
        // A handle that is not yet locked ignores moves.
        assertEquals("unlocked, it stays", 21f, settings.endHandleX, 0);
        while (!settings.endLocked) host.frames(1);
        // The lock waits for wall-clock time, not a frame count, so at least one real second has
        // passed since the press.
        assertTrue((System.nanoTime() - pressed) / 1e9 > 1);
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        host.move(24, 4, 0);
        host.up(24, 4, 0);
        host.frames(1);
        assertEquals(24f, settings.endHandleX, 0);
        assertEquals(4f, settings.endHandleY, 0);
        // lowerLeft is the center minus half the size: 24 − 2.25 = 21.75.
        assertEquals(24f - 4.5f / 2, settings.endHandle.lowerLeft.x, 0);
        // Lifting the finger ends the lock.
        assertFalse(settings.endLocked);
    }

    @Test
    public void aTwoFingerPinchResizesAHandle() throws Exception {
        GameScreen settings = (GameScreen) host.screen();
        host.down(24, 3, 0);
        host.frames(1);
        // Both fingers land on the tail handle, whose size 4.5 and center at 26 cover x 23.75 to
        // 28.25. The second finger uses pointer index 1.
        host.down(25, 3, 1);
        host.frames(1);
        host.move(28, 3, 1);
        host.frames(1);
        // The fingers spread from 1 to 4 apart: the handle grows by 3.
        assertEquals(4.5f + 3, settings.tailHandleSize, 0.1f);
        host.up(28, 3, 1);
        host.up(24, 3, 0);
        host.frames(1);
        assertEquals(settings.tailHandleSize, settings.tailHandle.width, 0);
        assertFalse(settings.tailLocked);
        // Pinching changes only the size: the handle keeps its x and never becomes locked.
        assertEquals(26f, settings.tailHandleX, 0);
    }
}
