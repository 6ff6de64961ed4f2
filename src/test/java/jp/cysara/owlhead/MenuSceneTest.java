/*
 * Drives the title screen through a GameHost with taps, key presses and frames, and checks where
 * each of its buttons leads and what sound it leaves. start() renders one frame and drains the
 * sound and intent queues, so each test sees only what it triggers itself. The second test writes
 * a save into slot 1, overwrites the live values, and then walks the slot list: refusing an empty
 * slot, backing out of the confirm, and loading. MenuScene.state is followed through the flow: 1
 * for the main buttons, 2 for the slot list, 3 for the confirm, and 4 once loading starts.
 */
package jp.cysara.owlhead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.cysara.engine.core.util.MapLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The title menu's six buttons, and loading a saved game from its slot list. */
@RunWith(RobolectricTestRunner.class)
public class MenuSceneTest {
    /**
     * The one sound record a button tap should leave, in the form that host.sounds() reports it.
     */
    static final List<String> CLICK = Collections.singletonList("0@0.5");
    GameHost host = new GameHost();

    @Before
    public void start() throws Exception {
        host.start();
        host.frames(1);
        // These drain what start-up queued, so the first assertion in a test sees only the sounds
        // and intents from its own taps.
        host.sounds();
        host.intents();
    }

    @After
    public void stop() {
        host.stop();
    }

    /** What the last tap started: an activity's action and address, or its class. */
    String started() {
        // Every intent is walked and the last one that counts wins, so a tap is judged by the
        // newest activity it started. An empty string comes back when nothing counts.
        String last = "";
        for (Intent intent : host.intents()) {
            // Broadcasts to receivers and actions beginning with "net." are skipped because they
            // are not what a tap opens for the player.
            if (intent.getComponent() != null && intent.getComponent().getClassName().endsWith("Receiver")) continue;
            if (intent.getAction() != null && intent.getAction().startsWith("net.")) continue;
            // An action intent reads as its action and data joined by a space, for example the
            // VIEW intent in the first test. A component intent reads as its short class name.
            last = intent.getAction() != null ? intent.getAction() + " " + intent.getData()
                    : intent.getComponent().getShortClassName();
        }
        return last;
    }

    @Test
    public void eachButtonFiresOnPressAndReleaseWithTheClickAndSlidingOffCancels() throws Exception {
        MenuScene title = (MenuScene) host.screen();
        // Pressed on 新游戏, released off it (once on empty ground, once on 读取): nothing.
        host.down(9.5f, 8, 0);
        host.frames(1);
        // Moving before the release makes the release land off the pressed button, so the press
        // has to be cancelled rather than fired.
        host.move(20.5f, 12, 0);
        host.up(20.5f, 12, 0);
        host.frames(1);
        host.down(9.5f, 8, 0);
        host.frames(1);
        host.up(20.5f, 8, 0);
        host.frames(1);
        // The same screen object, state 1 and an empty sound list together show that neither press
        // fired anything.
        assertSame(title, host.screen());
        assertEquals(1, MenuScene.state);
        assertEquals(List.of(), host.sounds());

        host.tap(9.5f, 2);
        assertEquals("android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.example.owlhead", started());
        assertEquals(CLICK, host.sounds());
        host.tap(20.5f, 5);
        assertEquals(".view.GameFeatAppActivity", started().replace("jp.basicinc.gamefeat.android.sdk", ""));
        assertEquals(CLICK, host.sounds());
        host.tap(20.5f, 2);
        assertEquals("net.dranoto.sdk.DranoToListActivity", started());
        assertEquals(CLICK, host.sounds());
        host.tap(20.5f, 8);
        assertEquals(2, MenuScene.state);
        assertEquals(CLICK, host.sounds());
        // Back returns from the slot list to the main buttons, so the next tap hits 新游戏's
        // neighbour and not a slot.
        host.key(KeyEvent.KEYCODE_BACK);
        host.tap(9.5f, 5);
        assertTrue(host.screen() instanceof GameScreen);
        assertEquals(CLICK, host.sounds());
        host.key(KeyEvent.KEYCODE_BACK);
        // This frame lets the title come back after Back left GameScreen, before the next tap is
        // aimed at it.
        host.frames(1);
        host.tap(9.5f, 8);
        assertTrue(host.screen() instanceof NameInputScene);
        assertEquals(CLICK, host.sounds());
    }

    @Test
    public void anEmptySlotRefusesAFilledSlotConfirmsAndStartsItsSavedGame() throws Exception {
        // Slot 1 saved as OwlheadStage saves it: at soto's start set 1, 42 s in, hero 小明, opening seen.
        GameConfig.playerName = "小明";
        GameConfig.flags.put("sotoOPENING", 1);
        // The save keeps the 42 seconds of play time and the player state, and then saveSlot
        // writes them out.
        GameConfig.store(1, 42L);
        GameConfig.store(1, GameConfig.playerState);
        GameConfig.saveSlot(1);
        GameConfig.storeActors(1, "soto", MapLoader.loadPositions(host.activity, "soto", 1));
        // The live name and flag are changed after saving, so the values checked after the load
        // can only have come from slot 1.
        GameConfig.playerName = "志贵";
        GameConfig.flags.put("sotoOPENING", 0);

        host.tap(20.5f, 8);
        MenuScene title = (MenuScene) host.screen();
        assertEquals("soto", title.dataTitles.get(0));
        // Play time is shown as hours:minutes:seconds, so 42 s reads as 00:00:42.
        assertEquals("00:00:42", title.dataMeta.get(0));
        // The sounds are drained here so the next check sees only the empty slot's click.
        host.sounds();
        // This is an empty slot: the list stays at state 2 and does not open the confirm.
        host.tap(7.5f, 9);
        assertEquals(2, MenuScene.state);
        assertEquals("the tap still clicks", CLICK, host.sounds());
        host.tap(7.5f, 12);
        assertEquals(3, MenuScene.state);
        // 否 on the confirm goes back to the list, and then Back from the confirm does the same,
        // one level at a time.
        host.tap(20.5f, 3);
        assertEquals(2, MenuScene.state);
        host.tap(7.5f, 12);
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(2, MenuScene.state);
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(1, MenuScene.state);

        host.tap(20.5f, 8);
        host.tap(7.5f, 12);
        host.sounds();
        host.tap(9.5f, 3);
        assertEquals(4, MenuScene.state);
        // Confirming a load plays a different sound from the plain click.
        assertEquals(Arrays.asList("1@0.5"), host.sounds());
        // 101 frames give the load time to finish and hand over to the map.
        host.frames(101);
        MapScene map = host.map();
        assertEquals("soto", map.stageName);
        // Play time carries on from the saved 42 s, with a few seconds of slack for the frames run
        // since.
        assertTrue(map.playTime >= 42 && map.playTime < 45);
        assertEquals(7.0f, host.hero().position.x, 0.01f);
        assertEquals(12 - 2.3f, host.hero().position.y, 0.01f);
        assertEquals("小明", GameConfig.playerName);
        assertEquals(1, GameConfig.flags.get("sotoOPENING"));
        // State 1 on the map is free walking. No opening text is running, because the restored
        // flag marks it as seen.
        assertEquals(1, MapScene.stateId);
    }
}
