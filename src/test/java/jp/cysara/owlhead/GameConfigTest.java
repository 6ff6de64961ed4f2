/*
 * Checks that GameConfig's settings and save slots persist across restarts of OwlHead. restart
 * sets playerName, soundVolume and textSpeed to fixed values before each start, so any different
 * value read afterwards must come from what init loaded. The slot test calls store, saveSlot and
 * storeActors in the save grid's order. It then reads the slot back through ScreenScale's slot
 * lists and selectSlot, and checks that later play does not leak into the saved slot.
 */
package jp.cysara.owlhead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jp.cysara.engine.core.util.ScreenScale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * GameConfig across restarts of OwlHead (its first surface runs GameConfig.init): the settings that
 * GameScreen saves, and a slot written the way OwlheadStage's save grid writes it and read back the
 * way MenuScene's load confirm reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameConfigTest {
    GameHost host;

    @After
    public void stop() {
        if (host != null) host.stop();
    }

    void restart() throws Exception {
        if (host != null) host.stop();
        // Fixed values before each start; init replaces them wherever saved values exist.
        GameConfig.playerName = "志贵";
        GameConfig.soundVolume = 0.5f;
        GameConfig.textSpeed = 0.05f;
        host = new GameHost().start();
    }

    @Test
    public void settingsSurviveARestart() throws Exception {
        restart();
        assertEquals(0.5f, GameConfig.soundVolume, 0);
        // The default pad layout: three groups of size, x and y.
        assertEquals(Arrays.asList(8f, 5f, 5f, 4.5f, 21f, 3f, 4.5f, 26f, 3f), GameConfig.padLayout);
        // GameScreen's OK button: the three settings, the pad as "size,x,y," three times.
        GameConfig.set(0.3f, 0.12f, "7.0,4.0,5.5,4.0,20.0,3.0,5.0,25.5,3.5,");
        // save writes the settings so the restart below can read them back.
        GameConfig.save();

        restart();
        assertEquals(0.3f, GameConfig.soundVolume, 0);
        assertEquals(0.12f, GameConfig.textSpeed, 0);
        assertEquals(Arrays.asList(7f, 4f, 5.5f, 4f, 20f, 3f, 5f, 25.5f, 3.5f), GameConfig.padLayout);
        // Saving settings writes no slot.
        for (int slot = 1; slot <= 8; slot++) assertEquals("", GameConfig.getStageName(slot));
    }

    @Test
    public void aSlotIsSavedAndReadBackAfterARestart() throws Exception {
        restart();
        HashMap flags = GameConfig.flags;
        ArrayList items = GameConfig.items;
        GameConfig.playerName = "阿明";
        flags.put("k1fCLOSET", 2);
        ((SaveData) items.get((Integer) GameConfig.itemIndex.get("便笺"))).owned = true;
        // Rows shaped like a position file: a four-value row, then two five-value rows.
        ArrayList rows = new ArrayList();
        rows.add(new ArrayList(Arrays.asList(12.5f, 7f, 0f, 0.25f)));
        rows.add(new ArrayList(Arrays.asList(5f, 12.5f, 7f, 2f, 1f)));
        rows.add(new ArrayList(Arrays.asList(6f, 3f, 4f, 0f, 0f)));
        // OwlheadStage's save grid, slot 3.
        GameConfig.store(3, 3725L);
        GameConfig.store(3, GameConfig.playerState);
        GameConfig.saveSlot(3);
        GameConfig.storeActors(3, "kyoumeikan1f", rows);
        // Play goes on after saving: the slot keeps what it was saved with.
        flags.put("k1fCLOSET", 5);
        rows.clear();

        restart();
        // The slot lists are zero-based, so index 2 is slot 3. Slot 1 shows "----" because it was
        // never saved.
        assertEquals("kyoumeikan1f", ScreenScale.getDataTitles().get(2));
        // 3725 s = 3600 + 120 + 5, shown as 01:02:05.
        assertEquals("01:02:05", ScreenScale.getDataMeta().get(2));
        assertEquals("----", ScreenScale.getDataTitles().get(0));
        // After a restart, flags start over at 0 until a slot is selected.
        assertEquals(Integer.valueOf(0), GameConfig.flags.get("k1fCLOSET"));
        // MenuScene's load confirm.
        flags = GameConfig.flags;
        items = GameConfig.items;
        // selectSlot restores into the existing flags and items objects rather than replacing
        // them, as the assertSame checks show.
        GameConfig.selectSlot(3);
        assertEquals("kyoumeikan1f", GameConfig.getStageName(3));
        assertEquals(3725L, GameConfig.getStageDuration(3));
        assertEquals(Arrays.asList(Arrays.asList(12.5f, 7f, 0f, 0.25f), Arrays.asList(5f, 12.5f, 7f, 2f, 1f),
                Arrays.asList(6f, 3f, 4f, 0f, 0f)), GameConfig.getSavedEntries(3));
        assertEquals("阿明", GameConfig.playerName);
        // Restored into the live maps the scenes and playerState hold.
        assertSame(flags, GameConfig.flags);
        assertSame(items, GameConfig.playerState.get("items"));
        assertEquals(Integer.valueOf(2), flags.get("k1fCLOSET"));
        assertTrue(((SaveData) items.get((Integer) GameConfig.itemIndex.get("便笺"))).owned);
        assertFalse(((SaveData) items.get((Integer) GameConfig.itemIndex.get("旧钥匙"))).owned);

        // Playing on after loading leaves the slot as saved.
        flags.put("k1fCLOSET", 7);
        // Selecting slot 3 again brings back 2, so the slot holds its own copy and not the live
        // map.
        GameConfig.selectSlot(3);
        assertEquals(Integer.valueOf(2), flags.get("k1fCLOSET"));
    }
}
