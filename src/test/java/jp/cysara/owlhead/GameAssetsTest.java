/*
 * Exercises the first-run install, the load-back on a later run and a reinstall after a version
 * change. restart clears GameAssets' static fields so each new OwlHead behaves like a fresh
 * process, while Robolectric's application files and preferences carry over. The status text, read
 * by reflection from GameActivity, tells which path ran, and the Application's file list shows
 * what the install wrote. A version change is made by editing the package info's versionName. A
 * directory placed on a private file name forces a write to fail.
 */
package jp.cysara.owlhead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.io.File;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import jp.cysara.engine.android.GameActivity;
import jp.cysara.engine.core.graphics.Sprite;
import jp.cysara.engine.core.util.MapLoader;
import jp.cysara.engine.core.util.ScreenScale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * GameAssets.loadAssets from OwlHead's first surface: the first run installs (sprite lists cut and
 * written to private files, version saved), a run with the same versionName reads them back, and
 * a new versionName installs again over the stale map caches. Each restart builds OwlHead anew;
 * the private files and preferences stay, as they do across process restarts.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAssetsTest {
    static final String INSTALL = "安装游戏中。\n\n本处理只会在初次启动游戏或升级补丁后实行。";
    static final String LOAD = "读取游戏中。\n请稍等一下。";

    GameHost host;

    @After
    public void stop() {
        if (host != null) host.stop();
    }

    /** A new process: the statics start over, then OwlHead is built and gets its first surface. */
    GameHost restart() throws Exception {
        if (host != null) host.stop();
        // These statics outlive any OwlHead in the same JVM. Without the reset, the next start
        // would find the earlier run's assets already loaded.
        GameAssets.needsSetup = false;
        GameAssets.initialized = false;
        GameAssets.mapTiles = null;
        GameAssets.charaTiles = null;
        GameAssets.charaGraphics = null;
        GameAssets.graphicSprites = null;
        GameAssets.mapNames = null;
        GameConfig.itemMessages = null;
        host = new GameHost().start();
        // One frame after the first surface, before the checks read the status text and the loaded
        // lists.
        host.frames(1);
        return host;
    }

    static String status(GameHost host) {
        // statusText is private to GameActivity, so it is read by reflection.
        return (String) GameHost.field(GameActivity.class, host.activity, "statusText");
    }

    static boolean same(Sprite a, Sprite b) {
        // Compares texture coordinates and size field by field, because the reloaded sprites are
        // distinct objects.
        return a.u1 == b.u1 && a.v1 == b.v1 && a.u2 == b.u2 && a.v2 == b.v2 && a.width == b.width && a.height == b.height;
    }

    @Test
    public void firstRunInstallsAndSameVersionLoadsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        restart();
        assertTrue(GameAssets.needsSetup);
        assertEquals(INSTALL, status(host));
        assertEquals("1.0", GameConfig.getVersionName());
        assertTrue(Arrays.asList(app.fileList()).containsAll(Arrays.asList("MAPNUMBERKEY", "MAPNAMEKEY", "MAPTIPS",
                "ITEMTIPS", "CHARATIPS", "UITIPS", "UIANIMTIPS", "CHARAGRAPHICS", "FILTERS",
                "MAPLAYERSDATAkyoumeikan1f", "ITEMEVENTCONTENTS", "ITEMMESSAGEDATA")));
        // References kept from the install run, to be compared with what the second run reads
        // back.
        ArrayList<Sprite> tiles = GameAssets.mapTiles;
        ArrayList charas = GameAssets.charaTiles;
        ArrayList graphics = GameAssets.charaGraphics;
        Object names = GameAssets.mapNames;

        restart();
        assertFalse(GameAssets.needsSetup);
        assertEquals(LOAD, status(host));
        assertEquals(names, GameAssets.mapNames);
        assertEquals(325, GameAssets.mapTiles.size());
        for (int i = 0; i < tiles.size(); i++) assertTrue(same(tiles.get(i), GameAssets.mapTiles.get(i)));
        assertEquals(charas.size(), GameAssets.charaTiles.size());
        assertEquals(graphics.size(), GameAssets.charaGraphics.size());
        assertEquals(89, GameAssets.charaGraphics.size());
        assertEquals(31, GameAssets.graphicSprites.size());
        assertNotNull(GameConfig.itemMessages);
        assertEquals("MenuScene", host.screen().getClass().getSimpleName());
    }

    @Test
    public void newVersionInstallsAgainAndDropsStaleCaches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        restart();
        // These three reads create the map's message cache, the item message cache and an
        // auto-event cache.
        ArrayList messages = MapLoader.loadMessages(host.activity, "kyoumeikan1f");
        ArrayList itemMessages = MapLoader.loadItemMessages(host.activity);
        ScreenScale.loadAutoEvent(host.activity, "kyoumeikan1f", "k1fENTRANCE");
        // The auto-event cache is named by a prefix, the map name and the event file name,
        // including .csv.
        assertTrue(Arrays.asList(app.fileList()).contains("AUTOEVENTDATAkyoumeikan1fk1fENTRANCE.csv"));
        // What an older version left behind.
        for (String key : new String[] {"MESSAGEDATAkyoumeikan1f", "ITEMMESSAGEDATA"}) {
            // Each cache is overwritten with a serialized one-element list, as leftovers from an
            // older install would look.
            ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput(key, 0));
            out.writeObject(new ArrayList(Arrays.asList("stale")));
            out.close();
        }

        // Editing versionName in the shadow package info makes the next start see a different
        // version from the saved one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0";
        restart();
        assertTrue(GameAssets.needsSetup);
        assertEquals(INSTALL, status(host));
        assertEquals("2.0", GameConfig.getVersionName());
        // The reinstall deletes the auto-event cache and rewrites the message caches. Reads
        // therefore match the first run's results rather than the stale lists.
        assertFalse(Arrays.asList(app.fileList()).contains("AUTOEVENTDATAkyoumeikan1fk1fENTRANCE.csv"));
        assertEquals(messages, MapLoader.loadMessages(host.activity, "kyoumeikan1f"));
        assertEquals(itemMessages, GameConfig.itemMessages);
    }

    @Test
    public void aFailedWriteLeavesTheVersionUnsavedSoTheNextRunInstallsAgain() throws Exception {
        // A directory with the MAPTIPS name makes the install's write to that private file fail.
        File blocked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "MAPTIPS");
        assertTrue(blocked.mkdirs());
        restart();
        // Getting an empty version name back shows that no version was stored after the failed
        // write.
        assertEquals("", GameConfig.getVersionName());
        // delete succeeds only because the directory is empty; removing it lets the next install
        // complete.
        assertTrue(blocked.delete());
        restart();
        assertEquals(INSTALL, status(host));
        assertEquals("1.0", GameConfig.getVersionName());
        assertEquals(325, GameAssets.mapTiles.size());
    }
}
