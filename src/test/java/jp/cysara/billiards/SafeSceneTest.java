/*
 * Opens the library safe either from its map (a long press on the safe, then a choice) or as a
 * SafeScene shown directly. The code is entered with keypad taps computed by key(). Results are
 * checked in ScriptPlayer.state, the dialog's text, speaker and entered digits, and in GameConfig
 * flags and items. Those globals are rebuilt with each new host.
 */
package jp.cysara.billiards;

import static org.junit.Assert.assertEquals;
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
public class SafeSceneTest {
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

    /** Key k of the keypad: digits 1-9 are k 0-8, 9 clears, 10 is 0, 11 is E. */
    void key(int k) throws Exception {
        // Keys lie in three columns 2.25 apart, with rows going down the screen as k grows, since
        // y points up. Example: k = 10 gives column 1 and row 3, so the tap is at (21.875, 5); k =
        // 0 is at (19.625, 11.75).
        host.tap(19.625f + (k % 3) * 2.25f, 11.75f - (k / 3) * 2.25f);
    }

    void closeText() throws Exception {
        host.frames(60);
        host.tap(15, 3);
    }

    @Test
    public void examinedOnItsMapTheSafeOpensWith1130AndBackReturnsToStartSet2() throws Exception {
        host.show(() -> new OwlheadStage(host.activity, "zousyositu", 0L,
                MapLoader.loadPositions(host.activity, "zousyositu", 0), false, 0.0f, 6, false));
        // A 150-frame hold on the safe at (5, 7.7) is the long press; the tap at (26, 3) opens the
        // keypad.
        host.down(5, 7.7f, 0);
        host.frames(150);
        host.up(5, 7.7f, 0);
        host.tap(26, 3);
        SafeScene safe = (SafeScene) host.screen();

        // Keys 0, 0, 2 and 10 are the digits 1, 1, 3 and 0, and key 11 submits the code.
        key(0); key(0); key(2); key(10); key(11);
        assertEquals(2, ScriptPlayer.state);
        assertEquals(1, GameConfig.flags.get("zousyosituSAFEopen"));
        assertTrue(safe.dialog.currentText.startsWith("打开了！"));

        closeText(); // the state-2 close runs zousyosituSAFEopen_<flag>: the key is given
        SaveData key = (SaveData) GameConfig.items.get((Integer) GameConfig.itemIndex.get("旧钥匙"));
        assertTrue(key.owned);
        closeText();
        host.frames(120);
        host.tap(15, 15); // 放进去: the choice runs zousyosituMEMO_<flag>
        assertEquals(1, GameConfig.flags.get("zousyosituMEMO"));
        closeText();
        host.frames(60);
        // State 3 follows the memo choice, after the last line is closed and the frames have run.
        assertEquals(3, ScriptPlayer.state);

        // Back returns to zousyositu, with the hero at start set 2.
        host.tap(26.5f, 15.5f);
        host.frames(80);
        assertEquals("zousyositu", host.map().stageName);
        assertEquals(5.5f, host.hero().position.x, 0.01f);
        assertEquals(10 - 1.3f, host.hero().position.y, 0.01f);
    }

    @Test
    public void aWrongCodeSaysSoInTheHerosNameAndClearEmptiesTheEntry() throws Exception {
        host.show(() -> new SafeScene(host.activity, "zousyositu", 0L, null, false, 0.0F));
        SafeScene safe = (SafeScene) host.screen();

        key(0); key(1); key(2); key(3); key(11); // 1 2 3 4 E
        assertEquals(1, ScriptPlayer.state);
        // The entered digits are echoed with spaces between them, the speaker is the player's
        // name, and the entry is empty again after E.
        assertEquals("密码 1 2 3 4 好像是错的。", safe.dialog.currentText);
        assertEquals(GameConfig.playerName, safe.dialog.speaker);
        assertEquals(0, safe.dialog.enteredDigits.size());

        closeText();
        key(0); key(0); key(9); key(11); // 1 1 clear E
        // Clear removed both digits, so E with nothing entered gives the prompt line and the state
        // stays 1.
        assertEquals("输入密码，点击E键就可以了吗？", safe.dialog.currentText);
        assertEquals(1, ScriptPlayer.state);
    }

    @Test
    public void aTimedEventRunsItsRowsOnceWhenItsStartComes() throws Exception {
        host.show(() -> new SafeScene(host.activity, "zousyositu", 0L, null, false, 0.0F));
        SafeScene safe = (SafeScene) host.screen();
        // Starting the flag at 0 makes a single run show up as exactly 1.
        GameConfig.flags.put("zsSAFE", 0);
        ArrayList event = new ArrayList();
        event.add(new ArrayList(Arrays.asList("timed", "0.1", "0.5")));
        event.add(new ArrayList(Arrays.asList("SETFLAG", "zsSAFE", "++")));
        safe.dialog.scripts.put("timed", event);

        safe.dialog.playEvent("timed", null, 2);
        host.frames(60);
        assertEquals(1, GameConfig.flags.get("zsSAFE"));
    }
}
