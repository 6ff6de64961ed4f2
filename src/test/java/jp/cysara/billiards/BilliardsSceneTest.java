/*
 * Opens the billiards puzzle in two ways. One is through its map: a long press on the table, then
 * the choice that opens it. The other is as a BilliardsScene shown directly. The test then drags
 * balls to pockets with host.drag. Results are read from the scene's script and from globals:
 * ScriptRunner.state, ScriptRunner.textVisible and GameConfig flags and items. A fresh host per
 * test resets them.
 */
package jp.cysara.billiards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import jp.cysara.engine.core.util.MapLoader;
import jp.cysara.owlhead.GameConfig;
import jp.cysara.owlhead.GameHost;
import jp.cysara.owlhead.OwlheadStage;
import jp.cysara.owlhead.SaveData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BilliardsSceneTest {
    GameHost host;

    @Before
    public void start() throws Exception {
        host = new GameHost().start();
        host.frames(1);
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Waits 60 frames before tapping the text box, so the tap lands after the line has come up.
     */
    void closeText() throws Exception {
        host.frames(60);
        host.tap(15, 3);
    }

    @Test
    public void examinedOnItsMapEachBallInItsHourUnlocksThePanicRoom() throws Exception {
        host.show(() -> new OwlheadStage(host.activity, "yuugisitu", 0L,
                MapLoader.loadPositions(host.activity, "yuugisitu", 0), false, 0.0f, 6, false));
        // Down, 60 frames, then up at the same point is a long press on the table; the tap at (26,
        // 3) then picks the option that opens the puzzle.
        host.down(5, 7.7f, 0);
        host.frames(60);
        host.up(5, 7.7f, 0);
        host.tap(26, 3);
        BilliardsScene pool = (BilliardsScene) host.screen();

        // Each drag goes from a ball's position to a pocket; a right pocket removes one hole and
        // raises pocketedCount.
        host.drag(17, 3.5f, 21.75f, 12.75f); // ball 1 at 1 o'clock
        assertEquals(1, pool.script.pocketedCount);
        assertEquals("1号球放入口袋。", pool.script.currentLine);
        closeText();
        host.drag(8, 7.5f, 28.25f, 7.25f); // 3
        closeText();
        host.drag(10.5f, 5.5f, 15.25f, 1.75f); // 6
        closeText();
        host.drag(6.5f, 4.5f, 2.25f, 2.25f); // 8
        closeText();
        host.drag(14, 6, 8.75f, 12.75f); // 11
        // The table starts with five holes (see the second test), so five right drags leave none.
        // Only then are the flag, the photo and state 5 set.
        assertEquals(0, pool.script.holes.size());
        assertEquals(1, GameConfig.flags.get("ysTABLE"));
        assertTrue(((SaveData) GameConfig.items.get((Integer) GameConfig.itemIndex.get("照片"))).owned);
        assertEquals(5, ScriptRunner.state);
    }

    @Test
    public void aBallInAnotherHourStaysAndALineLeavesTheMessagesAloneAndBackReturnsToStartSet3() throws Exception {
        host.show(() -> new BilliardsScene(host.activity, "yuugisitu", 0L, null, false, 0.0F));
        BilliardsScene pool = (BilliardsScene) host.screen();

        // A wrong pocket changes nothing: all five holes stay, no ball counts and no text appears.
        host.drag(8, 7.5f, 21.75f, 1.75f); // ball 3 into the 5 o'clock pocket
        assertEquals(5, pool.script.holes.size());
        assertEquals(0, pool.script.pocketedCount);
        assertFalse(ScriptRunner.textVisible);

        pool.script.startEvent("ysTABLE_1", null, 2); // MESSAGE 3 of the map's table
        closeText();
        host.drag(21.75f, 1.75f, 28.25f, 7.25f); // the same ball into 3 o'clock
        assertEquals(4, pool.script.holes.size());
        // Playing the table's MESSAGE line left the stored text in row 3, column 2 as it was.
        assertEquals("球都已经放进口袋了。", ((ArrayList) pool.script.messageTable.get(3)).get(2));

        closeText();
        // The tap at (26.5, 15.5) leaves the puzzle. After 80 frames of transition the hero stands
        // on yuugisitu at its start set 3.
        host.tap(26.5f, 15.5f);
        host.frames(80);
        assertEquals("yuugisitu", host.map().stageName);
        assertEquals(5.0f, host.hero().position.x, 0.01f);
        assertEquals(10 - 4.3f, host.hero().position.y, 0.01f);
    }

    @Test
    public void aTimedEventRunsItsRowsOnceWhenItsStartComes() throws Exception {
        host.show(() -> new BilliardsScene(host.activity, "yuugisitu", 0L, null, false, 0.0F));
        BilliardsScene pool = (BilliardsScene) host.screen();
        // The flag starts at 0 so that a single "++" gives exactly 1.
        GameConfig.flags.put("ysTABLE", 0);
        ArrayList event = new ArrayList();
        // The first row names the event and gives its two timing values; the second row adds one
        // to ysTABLE.
        event.add(new ArrayList(Arrays.asList("timed", "0.1", "0.5")));
        event.add(new ArrayList(Arrays.asList("SETFLAG", "ysTABLE", "++")));
        pool.script.eventMap.put("timed", event);

        pool.script.startEvent("timed", null, 2);
        host.frames(60);
        // The flag is 1, not higher, after 60 frames, so the rows ran once and not on every frame.
        assertEquals(1, GameConfig.flags.get("ysTABLE"));
    }
}
