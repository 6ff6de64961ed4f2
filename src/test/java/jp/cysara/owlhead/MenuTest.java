/*
 * Plays a real game through GameHost up to the in-game menu, then checks how it opens and closes,
 * how the item list scrolls and uses an item, how saving into a slot works, how game over returns
 * to the title, and how a full save-then-restart-then-load cycle comes out. toMap is always called
 * first; it goes from the title to the hero standing on soto. MapScene.stateId tracks the menu: 1
 * walking, 2 menu, 3 game-over confirm, 4 item list, 5 item detail, 6 save slots, 7 save confirm
 * and 8 saved. Banners and BGM are read through reflection and GameHost's static checks.
 */
package jp.cysara.owlhead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import jp.cysara.ads.Ads;
import jp.cysara.sprite.Walker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The in-game menu: open/close with its ads and BGM, items, saving, return to title, loading a save. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * This field is reassigned by the last test after its restart, so tearDown stops whichever
     * host is current.
     */
    GameHost host;

    @Before
    public void setUp() throws Exception {
        host = new GameHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Title 新游戏, OK on the name screen, the opening read: the hero stands on soto (state 1). */
    void toMap() throws Exception {
        host.frames(2);
        host.tap(9.5f, 8);
        host.tap(25, 13);
        // The loop taps text away while it shows and otherwise advances a frame. It ends once the
        // map exists, is in state 1 and has no text up. The 600 cap keeps a stuck opening from
        // looping forever; the assertion below then fails instead.
        for (int i = 0; i < 600 && !(host.map() != null && MapScene.stateId == 1 && !MapScene.textActive); i++) {
            if (MapScene.textActive) host.tap(18, 3); else host.frames(1);
        }
        assertEquals(1, MapScene.stateId);
        host.frames(30);                                    // the opening walk-in settles
    }

    /** Holds a pad direction for some frames, then reads away the text it may have started. */
    void walk(float x, float y, int frames) throws Exception {
        // Holding the pad for the given number of frames sets how far the hero walks. The one
        // frame after release lets the step land before any text is read away.
        host.down(x, y, 0);
        host.frames(frames);
        host.up(x, y, 0);
        host.frames(1);
        while (MapScene.textActive) host.tap(18, 3);
    }

    /** Onto the puddle on soto: SETFLAG sotoCHANGECOS 1 and CHANGECOS 2 (wet shoes). */
    void toPuddle() throws Exception {
        host.down(7.5f, 5, 0);                              // right to x 10.6
        // The 200-frame caps end the walk if the hero never reaches the target, so a map change
        // fails the test instead of hanging it.
        for (int i = 0; i < 200 && host.hero().position.x < 10.6f; i++) host.frames(1);
        host.up(7.5f, 5, 0);
        host.frames(1);
        host.down(5, 7.5f, 0);                              // up until the puddle's text
        for (int i = 0; i < 200 && !MapScene.textActive; i++) host.frames(1);
        host.up(5, 7.5f, 0);
        while (MapScene.textActive) host.tap(18, 3);
    }

    boolean bannersShown() {
        Ads ads = host.ads();
        // Both banner containers are private fields of Ads, read by reflection. The banners count
        // as shown only when both are visible.
        return ((View) GameHost.field(Ads.class, ads, "nendParent")).getVisibility() == View.VISIBLE
                && ((View) GameHost.field(Ads.class, ads, "admobParent")).getVisibility() == View.VISIBLE;
    }

    SaveData item(String title) {
        // itemIndex maps an item's title to its index in GameConfig.items. The raw collections are
        // why the casts are needed.
        return (SaveData) GameConfig.items.get((Integer) GameConfig.itemIndex.get(title));
    }

    @Test
    public void backOpensTheMenuWithAdsAndBgmPausedAndBackOrReturnClosesIt() throws Exception {
        toMap();
        assertTrue(GameHost.bgmPlaying());
        // Back opens the menu (state 2) with banners shown and the BGM paused.
        host.key(KeyEvent.KEYCODE_BACK);
        host.frames(1);
        assertEquals(2, MapScene.stateId);
        assertTrue(bannersShown());
        assertFalse(GameHost.bgmPlaying());

        host.down(22, 4, 0);
        host.frames(1);
        // The return button shows as pressed only while the finger is down. The release fires it:
        // state 1, banners hidden, BGM playing again.
        assertTrue(host.map().option4Pressed);
        host.up(22, 4, 0);
        host.frames(1);
        assertEquals(1, MapScene.stateId);
        assertFalse(host.map().option4Pressed);
        assertFalse(bannersShown());
        assertTrue(GameHost.bgmPlaying());

        // The Menu key opens the same menu, and Back then closes it.
        host.key(KeyEvent.KEYCODE_MENU);
        host.frames(1);
        assertTrue(bannersShown());
        host.key(KeyEvent.KEYCODE_BACK);
        host.frames(1);
        assertEquals(1, MapScene.stateId);
        assertFalse(bannersShown());
        assertTrue(GameHost.bgmPlaying());
    }

    @Test
    public void itemListShowsOwnedItemsScrollsAndUsesTheChosenOne() throws Exception {
        toMap();
        item("便笺").owned = true;                         // as k1fBOOKSHELF's ADDITEM leaves it
        // Ten more owned items make eleven in all, more than the list shows at once, so it can
        // scroll.
        for (int i = 0; i < 10; i++) {
            GameConfig.items.add(new SaveData("物品" + i, true, 1, "说明" + i, "[ITEM]X"));
        }
        host.key(KeyEvent.KEYCODE_BACK);
        host.tap(22, 7.5f);                                 // 道具
        assertEquals(4, MapScene.stateId);
        // The item list hides the banners, unlike the menu it was opened from.
        assertFalse(bannersShown());
        assertEquals(11, host.map().ownedItems.size());
        assertEquals("便笺", host.map().ownedItems.get(0).title);

        // Drag the list up by 3: entry 6 (row 3, left) moves from y 3.5-5.5 to 6.5-8.5.
        host.drag(8, 4.5f, 8, 7.5f);
        assertEquals(4, MapScene.stateId);
        // The scroll equals the drag distance: 7.5 − 4.5 = 3.
        assertEquals(3, host.map().itemScroll, 0.001f);
        host.tap(8, 7.5f);
        assertEquals(5, MapScene.stateId);
        // With two entries to a row, index 6 is row 3 on the left. Index 0 is the memo, so index 6
        // is 物品5.
        assertEquals("物品5", host.map().ownedItems.get(host.map().pendingIndex).title);
        // Back from the item detail returns to the list and keeps its scroll.
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(4, MapScene.stateId);

        // Back to the top; the memo, 使用: MEMO_0 shows what is written on it.
        host.drag(8, 7.5f, 8, 4.5f);
        assertEquals(0, host.map().itemScroll, 0.001f);
        // With the scroll back at 0, the top-left entry at (8, 12) is the memo.
        host.tap(8, 12);
        assertEquals(5, MapScene.stateId);
        host.tap(22.5f, 5.5f);                              // 使用
        // Two frames let the item's script start and put up its text.
        host.frames(2);
        assertEquals(1, MapScene.stateId);
        assertTrue(MapScene.textActive);
        assertTrue(host.map().dialogLine.startsWith("便笺上写着"));
    }

    @Test
    public void saveWritesTheChosenSlotAfterTheConfirm() throws Exception {
        toMap();
        // The walk moves the hero off the start, so the saved position is not just the default
        // one.
        walk(7.5f, 5, 20);
        host.key(KeyEvent.KEYCODE_BACK);
        host.tap(22, 11);                                   // 记录
        assertEquals(6, MapScene.stateId);
        host.tap(7.5f, 6);                                  // 数据3
        assertEquals(7, MapScene.stateId);
        // pendingIndex holds the chosen slot until the confirm answers.
        assertEquals(3, host.map().pendingIndex);
        host.tap(20.5f, 3.5f);                              // 否
        assertEquals(6, MapScene.stateId);
        host.tap(7.5f, 6);
        // Back from the confirm behaves like 否. Slot 3 stays empty, which is what the empty stage
        // name shows.
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(6, MapScene.stateId);
        assertEquals("", GameConfig.getStageName(3));

        host.tap(7.5f, 6);
        host.tap(9.5f, 3.5f);                               // 是
        assertEquals(8, MapScene.stateId);                  // 记录完毕。
        MapScene map = host.map();
        Walker hero = host.hero();
        assertEquals("soto", GameConfig.getStageName(3));
        // The tolerance of 1 allows for play time that keeps counting while the menu is open.
        assertEquals(map.playTime, GameConfig.getStageDuration(3), 1);    // play time runs on under the menu
        ArrayList rows = GameConfig.getSavedEntries(3);
        // The saved rows are one leading row followed by one row per character, in characterList
        // order.
        assertEquals(1 + map.characterList.size(), rows.size());
        ArrayList heroRow = (ArrayList) rows.get(1 + map.characterList.indexOf(hero));
        // In the hero's row, column 1 holds x and column 2 holds the map height minus y, which is
        // why it is compared to mapHeight − y. Column 4 holds the variant as a float.
        assertEquals(5f, (Float) heroRow.get(0), 0);
        assertEquals(hero.position.x, (Float) heroRow.get(1), 0.001f);
        assertEquals(map.mapHeight - hero.position.y, (Float) heroRow.get(2), 0.001f);
        assertEquals((float) hero.variant, (Float) heroRow.get(4), 0);
        assertTrue(new File(host.activity.getFilesDir(), "SAVESLOT3").exists());
        // Saving touches only the chosen slot; slot 1 stays empty.
        assertEquals("", GameConfig.getStageName(1));

        // OK on the saved notice goes back to the menu with the banners shown.
        host.tap(15, 3.5f);                                 // OK
        assertEquals(2, MapScene.stateId);
        assertTrue(bannersShown());
    }

    @Test
    public void gameOverAsksThenStopsBgmForGoodSavesSettingsAndShowsTheTitle() throws Exception {
        toMap();
        host.key(KeyEvent.KEYCODE_BACK);
        host.tap(22, 14.5f);                                // 游戏结束
        assertEquals(3, MapScene.stateId);
        host.tap(20.5f, 3.5f);                              // 否
        assertEquals(2, MapScene.stateId);
        assertTrue(bannersShown());

        // The volume is changed just before game over, so the preference read below shows that the
        // settings were written on the way out.
        GameConfig.soundVolume = 0.75f;
        host.tap(22, 14.5f);
        host.tap(9.5f, 3.5f);                               // 是
        assertTrue(host.screen() instanceof MenuScene);
        assertEquals(1, MenuScene.state);
        assertFalse(GameHost.bgmPlaying());
        assertEquals(0.75f, host.activity.getSharedPreferences("GameConfig", Context.MODE_PRIVATE)
                .getFloat("soundVolume", 0), 0);
        // None of the eight slots was ever saved in this run, so each one's stage name stays
        // empty.
        for (int slot = 1; slot <= 8; slot++) assertEquals("", GameConfig.getStageName(slot));

        host.pause();                                       // the track the menu paused stays stopped
        host.resume();
        assertFalse(GameHost.bgmPlaying());
    }

    /** The Checked-by run: save into slot 3, the title, a restart, 读取 slot 3 gives back the same game. */
    @Test
    public void aSavedSlotLoadsTheSameMapPositionCostumeFlagsItemsAndPlayTime() throws Exception {
        toMap();
        // The puddle's script leaves the hero in variant 2 and sets sotoCHANGECOS, and both must
        // come back after the load.
        toPuddle();
        Walker hero = host.hero();
        assertEquals(2, hero.variant);
        item("便笺").owned = true;
        host.frames(70);                                    // a second of play time at least
        // The position is taken at save time. The walk after saving moves the hero away, so only a
        // real load can put it back.
        float x = hero.position.x;
        float y = hero.position.y;
        host.key(KeyEvent.KEYCODE_BACK);
        host.tap(22, 11);
        host.tap(7.5f, 6);
        host.tap(9.5f, 3.5f);
        // The play time stored into slot 3 is read from the map just after 是.
        long playTime = host.map().playTime;
        assertTrue(playTime > 0);
        host.tap(15, 3.5f);
        host.tap(22, 4);                                    // 返回
        assertFalse(bannersShown());
        walk(7.5f, 5, 10);
        host.key(KeyEvent.KEYCODE_BACK);
        host.tap(22, 14.5f);
        host.tap(9.5f, 3.5f);
        assertTrue(host.screen() instanceof MenuScene);

        host.stop();                                        // the app starts again: flags and items from the assets
        host = new GameHost().start();
        host.frames(2);
        // After the restart the flag is back to 0 from the assets, so a 1 after loading can only
        // come from slot 3.
        assertEquals(0, GameConfig.flags.get("sotoCHANGECOS"));
        host.tap(20.5f, 8);                                 // 读取
        // On the title's slot list, slot 3 sits at y 5.5, not at the in-game list's 6.
        host.tap(7.5f, 5.5f);                               // 数据3
        assertEquals(3, MenuScene.state);
        host.tap(9.5f, 3);                                  // 是
        // Polls up to 300 frames for the map, so a load that never arrives fails the assertions
        // below instead of hanging.
        for (int i = 0; i < 300 && host.map() == null; i++) host.frames(1);
        MapScene map = host.map();
        assertEquals("soto", map.stageName);
        assertEquals(playTime, map.playTime, 1);
        assertEquals(x, host.hero().position.x, 0.001f);
        assertEquals(y, host.hero().position.y, 0.001f);
        assertEquals(2, host.hero().variant);
        assertEquals(1, GameConfig.flags.get("sotoCHANGECOS"));
        assertTrue(item("便笺").owned);
    }
}
