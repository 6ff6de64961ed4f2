/*
 * Plays the shipped maps through GameHost with real touches on the default pad, B and A, and on
 * the message box. Some tests drive MapScene directly through runEventList, handleEvent, update
 * and the walk methods, for cases that touches would make slow. Setting flags in GameConfig.flags
 * before stage() builds a map skips events that would otherwise run on entry. Map and text state
 * live in statics such as MapScene.stateId and MapScene.textActive and in GameConfig, which the
 * tests read right after touches and frames. A script is a list of rows whose first row is a
 * header, stored in scriptMap under a key such as "name_flag".
 */
package jp.cysara.owlhead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Arrays;

import jp.cysara.engine.core.graphics.Sprite;
import jp.cysara.engine.core.util.MapLoader;
import jp.cysara.engine.core.util.ScreenScale;
import jp.cysara.host.GL10StandIn;
import jp.cysara.sprite.Walker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Map play on the shipped data: walking, running, examining, step-on events, the script
 * interpreter, messages and choices, items in use and map changes. Pad squares, B and A and the
 * message box are touched where OwlheadStage lays them out for the default pad (size 8 at (5,5), B
 * at (21,3), A at (26,3)).
 */
@RunWith(RobolectricTestRunner.class)
public class MapPlayTest {
    /**
     * Each square sits a third of the pad's size 8 from its center (5, 5): 5 + 8/3 ≈ 7.67 and 5 −
     * 8/3 ≈ 2.33.
     */
    static final float[] UP = {5, 7.67f}, DOWN = {5, 2.33f}, LEFT = {2.33f, 5}, RIGHT = {7.67f, 5};
    GameHost host;

    @Before
    public void start() throws Exception {
        // start returns the host, so it can be created and started in one expression.
        host = new GameHost().start();
        host.frames(1);
    }

    @After
    public void stop() {
        host.stop();
    }

    /** A stage built as CHANGEMAP builds it, on a start set of the shipped data. */
    MapScene stage(String map, int set, long playTime, boolean running) throws Exception {
        // The stage is built on a given start set of positions with the given play time and
        // running state, and GameHost shows it as the current screen.
        host.show(() -> new OwlheadStage(host.activity, map, playTime,
                MapLoader.loadPositions(host.activity, map, set), false, 0, 0, running));
        return host.map();
    }

    void hold(float[] square, int frames) throws Exception {
        host.down(square[0], square[1], 0);
        host.frames(frames);
        // The number of frames held decides how far the hero walks before the finger lifts.
        host.up(square[0], square[1], 0);
        host.frames(1);
    }

    /** Waits for the text to show in full at the text speed, then taps the message box. */
    void page() throws Exception {
        // A line shows in full once dialogTimer reaches textSpeed × length; at the default 0.05,
        // an eight-character line needs 0.4 s. The loop waits up to 40 × 5 frames and stops early
        // if the text closes.
        for (int i = 0; i < 40 && MapScene.textActive
                && host.map().dialogTimer < GameConfig.textSpeed * host.map().dialogLine.length(); i++) {
            host.frames(5);
        }
        host.tap(18, 3);
    }

    String line() {
        // Returns null when no message is open, so tests can assert that a text has closed.
        return MapScene.textActive ? host.map().dialogLine : null;
    }

    static ArrayList<String> row(String... cells) {
        // Rows are copied into a modifiable ArrayList, since scripts are stored and run as
        // ArrayList rows.
        return new ArrayList<>(Arrays.asList(cells));
    }

    /** Runs rows as an immediate script of the map, as an examined event would. */
    void run(MapScene map, ArrayList<String>... rows) {
        ArrayList<ArrayList<String>> script = new ArrayList<>();
        // The header row has the same shape as the "TIMED" header of a later test. The key
        // "TEST_0" follows the name-underscore-flag form of the shipped scripts.
        script.add(row("TEST", "0", "0"));
        script.addAll(Arrays.asList(rows));
        map.scriptMap.put("TEST_0", script);
        // Runs the key as if the hero had examined an event.
        map.runEventList(row("TEST_0"), map.mainCharacter, 2);
    }

    @Test
    public void newGameWalksIntoAWallAndAlongIt() throws Exception {
        host.tap(9.5f, 8);
        host.tap(25, 13);
        // New-game intro text must be paged through. The loop runs 10 frames at a time, turning
        // each page, until the map reaches state 1 (walking), up to 600 frames.
        for (int i = 0; i < 60 && (host.map() == null || MapScene.stateId != 1); i++) {
            host.frames(10);
            if (MapScene.textActive) page();
        }
        assertEquals("soto", host.map().stageName);
        assertEquals(1, MapScene.stateId);
        float y = host.hero().position.y;
        hold(LEFT, 250);
        // 250 frames to the left end at the wall, x 1.72, with no drift in y.
        assertEquals(1.72f, host.hero().position.x, 0.01f);
        assertEquals(y, host.hero().position.y, 0.001f);
        hold(DOWN, 20);
        assertEquals(1.72f, host.hero().position.x, 0.01f);
        // Walking down along the wall changes y and keeps x pinned.
        assertTrue(host.hero().position.y < y - 0.2f);
        // The camera followed, keeping within 3.75 of the hero across.
        float camera = host.map().player.position.x;
        // The camera's x is checked to be at most 3.76 ahead of the hero's 1.72 and below 7.
        assertTrue(camera < 7f && camera <= 1.72f + 3.76f);
    }

    @Test
    public void bButtonTogglesRunning() throws Exception {
        // The opening flag is set so soto's entry event does not take over the pad.
        GameConfig.flags.put("sotoOPENING", 1);
        MapScene map = stage("soto", 1, 0, false);
        host.down(RIGHT[0], RIGHT[1], 0);
        host.frames(2);
        // The walking speed is 2.
        assertEquals(2f, host.hero().velocity.x, 0);
        host.up(RIGHT[0], RIGHT[1], 0);
        // The tap at (21, 3) is B, which toggles running.
        host.tap(21, 3);
        assertTrue(host.hero().running);
        host.down(RIGHT[0], RIGHT[1], 0);
        host.frames(2);
        // Running triples the speed to 6.
        assertEquals(6f, host.hero().velocity.x, 0);
        host.up(RIGHT[0], RIGHT[1], 0);
        host.tap(21, 3);
        assertFalse(map.mainCharacter.running);
    }

    @Test
    public void aButtonExaminesTheSignAndItsMessagesChain() throws Exception {
        GameConfig.flags.put("sotoOPENING", 1);
        stage("soto", 1, 0, false);
        host.hero().position.set(6.2f, 9.1f);
        hold(LEFT, 40);
        // Walking left stops against the sign at x 5.72, so A examines the sign.
        assertEquals(5.72f, host.hero().position.x, 0.01f);
        // The tap at (26, 3) is A.
        host.tap(26, 3);
        assertEquals("告示牌上写着字。", line());
        host.tap(18, 3);
        // A tap before the line is fully shown does not turn the page.
        assertEquals("the page waits for the text speed", "告示牌上写着字。", line());
        page();
        assertEquals("「共鸣馆 开馆时间 晚上七点至十点」\n……现在应该还开着。", line());
        page();
        // After the second page the chain of messages ends and no text stays open.
        assertNull(line());
    }

    @Test
    public void stepOnEventRunsOnce() throws Exception {
        GameConfig.flags.put("sotoOPENING", 1);
        stage("soto", 1, 0, false);
        host.hero().position.set(10.5f, 6.7f);
        host.frames(2);
        // The hero is placed on the puddle event, and the event fires on its own within two
        // frames.
        assertEquals("踩进水坑里了……\n鞋子湿透了。", line());
        // The event also changes the hero's variant to 2 and sets sotoCHANGECOS to 1.
        assertEquals(2, host.hero().variant);
        assertEquals(1, (int) GameConfig.flags.get("sotoCHANGECOS"));
        page();
        assertNull(line());
        // Standing on the same spot for more frames does not start the event again.
        host.frames(10);
        assertNull(line());
    }

    @Test
    public void selectRunsTheChosenTargetAndNullCloses() throws Exception {
        GameConfig.flags.put("sotoOPENING", 1);
        stage("soto", 1, 0, false);
        host.hero().position.set(7f, 3f);
        // Walking down makes the hero face the object so A examines it.
        hold(DOWN, 20);
        host.tap(26, 3);
        assertEquals("就这样回家吗？", line());
        // The 40 frames let the question show in full before a choice can be tapped.
        host.frames(40);
        // The tap at (15, 12) picks the choice whose target script shows the follow-up line.
        host.tap(15, 12);
        assertEquals("还是先进去看看吧。", line());
        page();
        assertNull(line());

        GameConfig.flags.put("k1fENTRANCE", 1);
        stage("kyoumeikan1f", 0, 0, false);
        host.hero().position.set(2.2f, 5.5f);
        hold(UP, 10);
        host.tap(26, 3);
        assertEquals("一个大衣柜。", line());
        host.frames(40);
        // The tap at (15, 9) picks a choice with a null target: the text closes and the map
        // returns to walking.
        host.tap(15, 9);
        assertNull(line());
        assertEquals(1, MapScene.stateId);
    }

    @Test
    public void changeMapBothWaysKeepsPlayTimeAndState() throws Exception {
        GameConfig.flags.put("sotoOPENING", 1);
        GameConfig.flags.put("k1fENTRANCE", 1);
        stage("soto", 1, 500, true);
        host.hero().position.set(7f, 11f);
        // Stepping onto (7, 11) changes to kyoumeikan1f and puts the hero at x 8, with no text
        // open.
        host.frames(2);
        assertEquals("kyoumeikan1f", host.map().stageName);
        assertFalse(MapScene.textActive);
        // Play time is carried across the map change instead of restarting from 0.
        assertTrue(host.map().playTime >= 500);
        assertTrue(host.hero().running);
        assertEquals(8f, host.hero().position.x, 0);
        host.hero().position.set(8f, 1.5f);
        host.frames(2);
        assertEquals("soto", host.map().stageName);
        assertEquals(1, MapScene.stateId);
        // Going back puts the hero into soto at y 9.7, still in state 1 and with the flags
        // unchanged.
        assertEquals(9.7f, host.hero().position.y, 0.001f);
        assertTrue(host.map().playTime >= 500);
        assertEquals(1, (int) GameConfig.flags.get("sotoOPENING"));
    }

    @Test
    public void usingItemsFromTheMenu() throws Exception {
        GameConfig.flags.put("k1fENTRANCE", 1);
        MapScene map = stage("kyoumeikan1f", 0, 0, false);
        ((SaveData) GameConfig.items.get(1)).owned = true;   // 便笺, category 2
        // The BGM is started by hand so the pause made by the menu can be seen.
        GameAssets.playBgm(1, true);
        assertTrue(GameHost.bgmPlaying());
        host.key(android.view.KeyEvent.KEYCODE_MENU);
        assertFalse(GameHost.bgmPlaying());
        // These three taps pick the item page, the owned item and its use button.
        host.tap(22, 7.5f);
        host.tap(8, 12);
        host.tap(22.5f, 5.5f);
        assertEquals("便笺上写着：\n「答案是台历上圈出的日子。」", line());
        assertTrue(GameHost.bgmPlaying());   // using an item leaves the menu, and the BGM it paused plays again
        page();
        assertNull(line());

        // 旧钥匙, category 1, said to the terrace door in front of the hero.
        ((SaveData) GameConfig.items.get(0)).owned = true;
        ((SaveData) GameConfig.items.get(1)).owned = false;
        // Facing up from (8, 10.5) puts the terrace door in front of the hero.
        host.hero().position.set(8f, 10.5f);
        hold(UP, 10);
        host.key(android.view.KeyEvent.KEYCODE_MENU);
        host.tap(22, 7.5f);
        host.tap(8, 12);
        host.tap(22.5f, 5.5f);
        host.frames(2);
        assertEquals("用钥匙打开了门锁。", line());
        assertEquals(1, (int) GameConfig.flags.get("k1fTERRACEDOOR"));
        // Using the key on the door sets k1fTERRACEDOOR to 1 and takes the key away.
        assertFalse(((SaveData) GameConfig.items.get(0)).owned);
        page();
        // Said to nothing in particular.
        host.hero().position.set(8f, 6f);
        // handleEvent is called directly with an item where no event takes it, which gives the
        // generic line.
        map.handleEvent((SaveData) GameConfig.items.get(0));
        host.frames(2);
        assertEquals("并没有发生什么特别的事。", line());
    }

    @Test
    public void entranceAutoEventAndTimedAndNestedScripts() throws Exception {
        // Without k1fENTRANCE the entry event runs at once and holds the map in state 10.
        MapScene map = stage("kyoumeikan1f", 0, 0, false);
        assertEquals(10, MapScene.stateId);
        host.frames(20);
        // The event adds a character named 管家 to characterList within 20 frames. The loop then
        // pages its text until the map returns to state 1.
        assertNotNull(ScreenScale.findCharacter("管家", map.characterList));
        for (int i = 0; i < 40 && MapScene.stateId != 1; i++) {
            host.frames(10);
            if (MapScene.textActive) page();
        }
        assertEquals(1, MapScene.stateId);
        // When the event ends it removes that character and sets k1fENTRANCE to 1.
        assertNull(ScreenScale.findCharacter("管家", map.characterList));
        assertEquals(1, (int) GameConfig.flags.get("k1fENTRANCE"));

        // Timed script: state 9 runs its rows after its delay, then gives the walk back.
        map.runEventList(row("k1fCLOCK_0"), map.mainCharacter, 2);
        assertEquals(9, MapScene.stateId);
        // State 9 starts at once, but no line shows until the delay has passed.
        assertNull(line());
        // After 90 frames the delay has passed and the clock line shows.
        host.frames(90);
        assertEquals("时钟响了。已经八点了。", line());
        page();
        assertNull(line());
        host.frames(40);
        assertNull(line());
        // 40 more frames pass with no further text, and the map is back in state 1.
        assertEquals(1, MapScene.stateId);

        // Event keys from flags: the bookshelf's flag picks its script. SETEVENT nests the note's.
        map.runEventList(row("k1fBOOKSHELF_" + GameConfig.flags.get("k1fBOOKSHELF")), map.mainCharacter, 2);
        assertEquals("在书架上找到了一张便笺。", line());
        // The script also marks item 1 as owned.
        assertTrue(((SaveData) GameConfig.items.get(1)).owned);
        page();
        map.runEventList(row("k1fBOOKSHELF_" + GameConfig.flags.get("k1fBOOKSHELF")), map.mainCharacter, 2);
        assertEquals("书架上已经没有别的东西了。", line());
        page();
        // IFEVENT runs the hint only while the safe is shut.
        map.runEventList(row("k1fDESK_0"), map.mainCharacter, 2);
        assertEquals("桌上的台历圈着一个日子：", line().split("\n")[0]);
        page();
        // With this flag set, the same desk key shows no text.
        GameConfig.flags.put("zousyosituSAFEopen", 1);
        map.runEventList(row("k1fDESK_0"), map.mainCharacter, 2);
        assertNull(line());
    }

    @Test
    public void setFlagStepsAndSets() throws Exception {
        GameConfig.flags.put("sotoOPENING", 1);
        MapScene map = stage("soto", 1, 0, false);
        // ++ and -- on an absent flag count from 0: MEMO goes 0 → 1 → 2 and PHOTO goes 0 → −1.
        run(map, row("SETFLAG", "MEMO", "++"), row("SETFLAG", "MEMO", "++"), row("SETFLAG", "PHOTO", "--"));
        assertEquals(2, (int) GameConfig.flags.get("MEMO"));
        assertEquals(-1, (int) GameConfig.flags.get("PHOTO"));
        // Any other value is stored as given.
        run(map, row("SETFLAG", "MEMO", "7"));
        assertEquals(7, (int) GameConfig.flags.get("MEMO"));
        // A timed script (0.1 s delay, 0.5 s long) runs each row once.
        map.scriptMap.put("TIMED_0", new ArrayList<>(Arrays.asList(row("TIMED", "0.1", "0.5"),
                row("SETFLAG", "MEMO", "++"), row("SETFLAG", "MEMO", "++"))));
        map.runEventList(row("TIMED_0"), map.mainCharacter, 2);
        host.frames(60);
        assertEquals(1, MapScene.stateId);
        // After 60 frames the timed script has ended: 7 + 2 = 9, which shows each row ran exactly
        // once, and the map is walking again.
        assertEquals(9, (int) GameConfig.flags.get("MEMO"));
    }

    @Test
    public void aPlainTileOnTheUpperLayerIsDrawnOnce() throws Exception {
        GameConfig.flags.put("sotoOPENING", 1);
        MapScene map = stage("soto", 1, 0, false);
        // The count is held in an array so the anonymous GL class can change it.
        int[] sprites = {0};
        host.gl = new GL10StandIn() {
            @Override
            public void glDrawElements(int mode, int count, int type, Buffer indices) {
                // Every sprite is drawn with six indices, two triangles, so count / 6 is the
                // number of sprites in the call.
                sprites[0] += count / 6;
            }
        };
        // The renderer is pointed at the counting GL so every following frame is measured.
        host.activity.getRenderer().setGL(host.gl);
        // Layer rows are stored top row first, so the row index is mapHeight minus the hero's y.
        ArrayList<Integer> row = map.upperLayer.get((int) (map.mapHeight - host.hero().position.y));
        int column = (int) host.hero().position.x;
        assertTrue(GameAssets.charaTiles.get(1) instanceof Sprite);
        int[] drawn = new int[2];
        for (int code : new int[] {0, 1001}) {
            row.set(column, code);
            sprites[0] = 0;
            host.frames(1);
            // code / 1001 puts the frame with code 0 in slot 0 and the frame with code 1001 in
            // slot 1.
            drawn[code / 1001] = sprites[0];
        }
        // The plain tile adds exactly one sprite to the frame.
        assertEquals(1, drawn[1] - drawn[0]);
    }

    /** Walks the hero from (x, y) with one pad move until he stops; returns where he stopped. */
    static float[] walk(MapScene map, float x, float y, Runnable move) {
        Walker hero = map.mainCharacter;
        hero.position.set(x, y);
        // Collisions left from the previous walk are cleared so each walk starts fresh.
        hero.clearCollisions();
        map.moveRight = true;
        move.run();
        // 100 updates of 0.02 s give 2 s of game time; at the walking speed 2 that is up to 4
        // units.
        for (int i = 0; i < 100; i++) map.update(0.02f);
        // The hero stops before his position is read, so the returned point is where the collision
        // left him.
        map.stopWalking();
        return new float[] {hero.position.x, hero.position.y};
    }

    @Test
    public void wallsAndHalfWallCodesStopTheHero() throws Exception {
        GameConfig.flags.put("sotoOPENING", 1);
        MapScene map = stage("soto", 1, 0, false);
        // Cell column 5, row 6 covers x 5..6 and y 5..6; the hero's feet are 1.5 below him.
        float[][] expected = {
            // code, stop walking right, walking left, walking up, walking down
            {1, 4.28f, 6.72f, 5.78f, 7.62f},
            {2, 4.78f, 6.72f, 5.78f, 7.62f},
            {3, 4.28f, 6.22f, 5.78f, 7.62f},
            {4, 4.28f, 6.72f, 6.28f, 7.62f},
            {5, 4.28f, 6.72f, 5.78f, 7.12f},
            {10, 4.28f, 6.72f, 5.78f, 7.62f},
            {11, 4.28f, 6.72f, 5.78f, 7.12f},
        };
        // Code 1 stops the hero at the cell's edges, widened by his half-width of 0.72: 5 − 0.72 =
        // 4.28 when walking right and 6 + 0.72 = 6.72 when walking left. Codes 2 to 5 each move
        // one side in by half a cell, and 10 and 11 stop him like 1 and 5.
        for (float[] e : expected) {
            String code = String.valueOf((int) e[0]);
            // "5~6=code" sets the collision code of the cell in column 5, row 6, before each set
            // of four walks.
            run(map, row("SETCOLLISION", "5~6=" + code));
            assertEquals(code, e[1], walk(map, 3f, 6.9f, map::walkRight)[0], 0.01f);
            assertEquals(code, e[2], walk(map, 8f, 6.9f, map::walkLeft)[0], 0.01f);
            assertEquals(code, e[3], walk(map, 5.5f, 4.5f, map::walkUp)[1], 0.01f);
            assertEquals(code, e[4], walk(map, 5.5f, 9f, map::walkDown)[1], 0.01f);
        }
        run(map, row("SETCOLLISION", "5~6=0"));
        // Once the cell is cleared with 0, the hero walks the full 2 s × 2 = 4 units from x 3 to x
        // 7.
        assertEquals(7f, walk(map, 3f, 6.9f, map::walkRight)[0], 0.05f);
    }
}
