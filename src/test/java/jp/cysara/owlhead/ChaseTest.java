/*
 * Drives the real game through GameHost on the shipped map data. A new game is started from the
 * title, then flags or a hand-built stage jump straight to the owl encounter on kyoumeikan1f. The
 * helpers until, walk and talk step frames until a condition holds or a frame cap runs out. They
 * return silently at the cap, so a stuck scene fails at the next assertion instead of hanging.
 * Vibration is read back from Robolectric's ShadowVibrator, which reports the latest call, so each
 * check must directly follow the command it expects.
 */
package jp.cysara.owlhead;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.cysara.engine.core.util.MapLoader;
import jp.cysara.engine.core.util.ScreenScale;
import jp.cysara.pathfinding.Node;
import jp.cysara.sprite.Walker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

/** The owl chase, being caught, hiding, script vibration and the ending, on the shipped data. */
@RunWith(RobolectricTestRunner.class)
public class ChaseTest {
    /**
     * Used to look the owl up by name in the map's characters, and it appears again in the
     * expected share text.
     */
    static final String OWL = "\u732b\u5934\u9e70\u4e4b\u5934";
    GameHost host;

    @After
    public void stop() {
        // host stays null if a test fails before starting it; stop ends the GL executor and the ad
        // server.
        if (host != null) host.stop();
    }

    ShadowVibrator vibrator() {
        return shadowOf(host.activity.getSystemService(Vibrator.class));
    }

    Walker owl() {
        return ScreenScale.findCharacter(OWL, host.map().characterList);
    }

    void until(BooleanSupplier done, int maxFrames) throws Exception {
        // The condition is checked before each frame, so zero frames run when it already holds.
        for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++) host.frames(1);
    }

    /** Holds a pad square until done, then lifts. */
    void walk(float x, float y, BooleanSupplier done) throws Exception {
        // A few frames pass before the press, so it lands after any earlier release has been
        // handled.
        host.frames(3);
        host.down(x, y, 0);
        until(done, 300);
        // The release is sent even when the cap ran out, so a held pad never carries over into the
        // next step.
        host.up(x, y, 0);
        host.frames(1);
    }

    /** Title 新游戏, name OK, the opening on soto read through to free walking. */
    void newGame() throws Exception {
        host = new GameHost().start();
        // Tap at (9, 8) on the title, then a tap at (25, 13) on the name screen, in design units.
        host.frames(2);
        host.tap(9, 8);
        host.frames(3);
        host.tap(25, 13);
        until(() -> host.map() != null, 400);
        talk();
    }

    void talk() throws Exception {
        // A showing message is advanced by a tap. Otherwise frames pass until the map is back in
        // state 1 with no text, with at most 100 rounds.
        for (int i = 0; i < 100 && (MapScene.textActive || MapScene.stateId != 1); i++) {
            if (MapScene.textActive) host.tap(12, 3); else host.frames(3);
        }
    }

    @Test
    public void owlChasesTheStillHeroCatchesHimAndGameOverReturnsToTitle() throws Exception {
        newGame();
        // Jump ahead: the owl's entrance on kyoumeikan1f is armed (the safe would arm it).
        GameConfig.flags.put("k1fENTRANCE", 1);
        GameConfig.flags.put("k1fOWL", 0);
        // Holds the pad at (5, 7.67) until the stage switch to kyoumeikan1f has happened.
        walk(5, 7.67f, () -> host.map().stageName.equals("kyoumeikan1f"));
        until(() -> owl() != null, 100);
        assertNotNull("SETCHARA brings the owl", owl());
        assertEquals("VIBRATION 2 reaches the Vibrator", 1500, vibrator().getMilliseconds());
        // The same loop as talk, but it stops when the chase starts, which happens partway through
        // the script rather than in state 1.
        for (int i = 0; i < 100 && !host.map().catBirdActive; i++) {
            if (MapScene.textActive) host.tap(12, 3); else host.frames(3);
        }
        assertTrue("CHASE true", host.map().catBirdActive);
        assertEquals("VIBTIME 300 reaches vibrateFor", 300, vibrator().getMilliseconds());
        // Baseline before the first chase frame, compared with the owl's later y to show it moved.
        float startY = owl().position.y;
        host.frames(1);
        assertTrue("the owl follows a planned path", owl().followingPath);
        Walker hero = host.hero();
        // Path nodes count rows from the top, so the row is mapHeight minus y, truncated. For
        // example, with mapHeight 20 and hero y 12.4, the row is (int) 7.6 = 7.
        assertEquals("to the hero's cell, rows counted from the top", new Node((int) hero.position.x,
                (int) (host.map().mapHeight - hero.position.y)), owl().path.get(owl().path.size() - 1));
        until(() -> MapScene.stateId == 12, 200);
        assertTrue("the owl moved toward the hero", owl().position.y > startY);
        assertEquals("caught: game over", 12, MapScene.stateId);
        assertEquals("caught: vibrate(2)", 1500, vibrator().getMilliseconds());
        // The tap at (15, 3) is sent only once density has reached 1, with at most 400 frames of
        // waiting.
        until(() -> host.map().density >= 1, 400);
        host.tap(15, 3);
        assertTrue("游戏结束 returns to the title", host.screen() instanceof MenuScene);
        assertFalse("the chase is cleared", MapScene.catBirdMode);
    }

    @Test
    public void aPathRightAfterAStraightRunTurnsAtItsWaypoint() throws Exception {
        host = new GameHost().start();
        host.frames(2);
        Walker owl = new Walker(2.5f, 17.5f, 2, 2, 6, 1, 1); // cell (2, 2) under baseY 20
        owl.navigateTo(20, null, new Node(2, 2), new Node(9, 2)); // no path: straight right
        // The second call comes while the first straight run is still set, and it must replace
        // that run with the two-node path.
        owl.navigateTo(20, new ArrayList(List.of(new Node(4, 2), new Node(4, 6))), new Node(2, 2), new Node(4, 6));
        // 15 updates of 0.1 s give 1.5 s of walking, enough to pass (4, 2) and turn. Direction 6
        // is what this test expects for the turn toward (4, 6).
        for (int i = 0; i < 15; i++) owl.update(0.1f);
        assertEquals("turned at (4, 2) toward (4, 6)", 6, owl.direction);
    }

    @Test
    public void hidingOutlastsTheCarriedOwlThenGoingOutShowsTheMonologueOnce() throws Exception {
        newGame();
        // Back on kyoumeikan1f from the library with the chase carried over, as CHANGEMAP builds it.
        host.show(() -> new OwlheadStage(host.activity, "kyoumeikan1f", 0,
                MapLoader.loadPositions(host.activity, "kyoumeikan1f", 1), true, 6.0f, 6, false));
        // One frame lets the new stage start its carried-over chase before talk clears the opening
        // text.
        host.frames(1);
        talk();
        assertTrue(host.map().catBirdInitial);
        // First walk until the body's lower edge is at y 5.2 or below, then walk until the hero
        // faces direction 7.
        walk(5, 2.33f, () -> host.hero().bodyBounds.lowerLeft.y <= 5.2f);
        walk(2.33f, 5, () -> host.hero().direction == 7);
        host.tap(26, 3);
        until(() -> MapScene.textActive, 60);
        // A condition that never holds makes until a plain wait of 30 frames.
        until(() -> false, 30);
        host.tap(15, 15);
        assertEquals("HIDE", 11, MapScene.stateId);
        // With repeat index 0, the pattern restarts from its first element and loops until
        // cancelled.
        assertArrayEquals("looping heartbeat", new long[] {1500, 75, 200, 75}, vibrator().getPattern());
        assertEquals(0, vibrator().getRepeat());
        // Up to 600 frames for the delayed owl to arrive, then up to 900 for it to leave while the
        // hero stays hidden.
        until(() -> host.map().catBirdActive, 600);
        assertNotNull("the delayed owl appears at the hero's entry", owl());
        until(() -> !host.map().catBirdActive, 900);
        assertEquals("the hiding timer outlasts the owl", 11, MapScene.stateId);
        assertNull("the owl leaves", owl());
        assertTrue("vibrate(-1) cancels the heartbeat", vibrator().isCancelled());
        host.tap(15, 3);
        assertEquals(1, MapScene.stateId);
        until(() -> MapScene.textActive, 30);
        assertTrue("the first-encounter monologue", MapScene.textActive);
        // The flag records that the monologue has run, which is what keeps it to a single showing.
        assertEquals(1, (int) GameConfig.flags.get("FIRSTENCOUNT"));
    }

    @Test
    public void goingHomeRollsTheCreditsSharesTheEndingAndReturnsToTitle() throws Exception {
        newGame();
        // Either the hero hits the bottom edge or its lower edge reaches y 1.05, whichever comes
        // first.
        walk(5, 2.33f, () -> host.hero().hitBottom || host.hero().bodyBounds.lowerLeft.y <= 1.05f);
        host.tap(26, 3);
        until(() -> MapScene.textActive, 60);
        until(() -> false, 30);
        host.tap(15, 15);
        until(() -> MapScene.stateId == 13, 60);
        assertEquals("ENDROLL", 13, MapScene.stateId);
        assertTrue(host.map().endText.matches("00:00:\\d\\d"));
        // The credits run until the player is scrolled below y -100, with at most 2000 frames.
        until(() -> host.map().player.position.y < -100, 2000);
        // Drains the intents recorded so far, so the next call returns only what the tap on the
        // ending name sends.
        host.intents();
        host.tap(24, 4.5f);
        Intent share = host.intents().stream().filter(i -> Intent.ACTION_SEND.equals(i.getAction())).findFirst().orElse(null);
        assertNotNull("tapping the ending name shares it", share);
        assertEquals("\u732b\u5934\u9e70\u4e4b\u5934 BAD END 1 \u901a\u5173\uff01 " + host.map().endText
                + " https://play.google.com/store/apps/details?id=com.example.owlhead", share.getStringExtra(Intent.EXTRA_TEXT));
        // The tap at (24, 1.5) is the second button on the ending screen.
        host.tap(24, 1.5f);
        assertTrue("返回标题画面", host.screen() instanceof MenuScene);
    }
}
