/*
 * Checks MapLoader's readers against small CSV files written under a temporary assets folder for
 * map "m" and the global data folder. It also checks that a second read is served from the private
 * files the first read wrote, not from the assets. The ctx's ResourceProvider resolves asset paths
 * against assets and private names against files. It reads those fields at each call, so each test
 * must create both folders before any MapLoader call. write builds the file tree, and row builds
 * the nested lists the results are compared with.
 */
package jp.cysara.engine.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.cysara.engine.android.GameRenderer;
import jp.cysara.engine.core.GameContext;
import jp.cysara.engine.core.InputSource;
import jp.cysara.engine.core.ResourceProvider;
import jp.cysara.engine.core.Screen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each kind of data MapLoader reads, from a small file of a map "m" and the global data, and the
 * private-file cache that later reads come from.
 */
public class MapLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Assigned at the start of each test; both stay null until then, and ctx reads them only when
     * a loader opens a file.
     */
    File assets;
    File files;

    /** Assets and private files in two folders, as AssetLoader keeps them. */
    final GameContext ctx = new GameContext() {
        public void setScreen(Screen screen) {
        }

        public void openLink(String url) {
        }

        public InputSource getInput() {
            return null;
        }

        public Screen getStartScreen() {
            return null;
        }

        public GameRenderer getRenderer() {
            return null;
        }

        public ResourceProvider getResourceProvider() {
            return new ResourceProvider() {
                // open and listFiles serve the read-only assets, while openOutput and openInput
                // are the private store the loaders cache into and read back from.
                public InputStream open(String path) throws IOException {
                    return new FileInputStream(new File(assets, path));
                }

                public String[] listFiles(String dir) {
                    String[] names = new File(assets, dir).list();
                    // File.list returns null for a missing directory, so an empty array lets a
                    // caller treat a missing folder as holding no files.
                    return names == null ? new String[0] : names;
                }

                public FileOutputStream openOutput(String name) throws FileNotFoundException {
                    return new FileOutputStream(new File(files, name));
                }

                public FileInputStream openInput(String name) throws FileNotFoundException {
                    return new FileInputStream(new File(files, name));
                }
            };
        }
    };

    void write(String path, String text) throws IOException {
        File file = new File(assets, path);
        // Creates intermediate folders such as map/m/auto, so a nested path can be written in one
        // call.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Arrays.asList equals any List with the same elements in order, so it compares directly with
     * the loaders' ArrayLists. Boxed types must match: Integer 1 does not equal Float 1f.
     */
    static List row(Object... cells) {
        return Arrays.asList(cells);
    }

    @Test
    public void readsEachKindOfData() throws IOException {
        assets = folder.newFolder("assets");
        files = folder.newFolder("files");
        // The leading byte-order mark, the CRLF endings and the space in " 4" must all be dropped:
        // the second row parses to 3 and 4.
        write("map/m/layer0.csv", "\uFEFF1,2\r\n3, 4\r\n");
        write("map/m/layer1.csv", "0,1001\n2001,0\n");
        write("map/m/through.csv", "5,0\n0,6\n");
        write("map/m/collision.csv", "1,0\n10,11\n");
        // Empty cells are kept as "", so every row keeps its width of two.
        write("map/m/event_touch.csv", ",mDOOR||[ITEM]KEY\n,\n");
        write("map/m/event_walk.csv", "mSTEP,\n,\n");
        // Numbers parse as floats, so "5" becomes 5f. start0 and start2 exist but start1 does not,
        // which makes the null gap checked below.
        write("map/m/start0.csv", "8.0,8.5,0,0.25\n5,3,4,1,0\n");
        write("map/m/start2.csv", "1,2,0,0\n");
        write("map/m/autoevents.csv", "mOPEN\nmOWL\n");
        // A blank line ends one timed block, giving two blocks of two rows each.
        write("map/m/auto/mOPEN.csv", "TIME,0\nPLAYBGM,1,true\n\nTIME,2.5\nMESSAGE,0\n");
        // Two blank lines in a row still yield only two scripts. The first row of each block, such
        // as "mDOOR_0,0,0", is the map key and also stays in the block's list.
        write("map/m/events.csv", "mDOOR_0,0,0\nPLAYSOUND,6\nCHANGEMAP,soto,1\n\n\nmSTEP_1,0.5,2\nSELECT,a,b,HIDE\n");
        // The two characters backslash and n in the text cell become a real newline in the result.
        write("map/m/messages.csv", "管家,1,欢迎。\\n请进。,true,1\n志贵,2,好。,false,0\n");
        // The blank middle line yields no entry, so two monologues come back.
        write("map/m/monologues.csv", "第一行\n\n第二行\\n续\n");
        write("data/itemevents.csv", "MEMO_0,0,0\nITEMMESSAGE,0\n");
        write("data/itemmessages.csv", "志贵,1,便笺。,false,0\n");

        assertEquals(row(row(row(1, 2), row(3, 4)), row(row(0, 1001), row(2001, 0))), MapLoader.loadLayers(ctx, "m"));
        assertEquals(row(row(5, 0), row(0, 6)), MapLoader.loadUpperTips(ctx, "m"));
        assertEquals(row(row(1, 0), row(10, 11)), MapLoader.loadCollision(ctx, "m"));
        assertEquals(row(row("", "mDOOR||[ITEM]KEY"), row("", "")), MapLoader.loadTouchEvents(ctx, "m"));
        assertEquals(row(row("mSTEP", ""), row("", "")), MapLoader.loadWalkEvents(ctx, "m"));
        // Sets by number; 1 has no file.
        ArrayList sets = MapLoader.loadPositions(ctx, "m");
        assertEquals(3, sets.size());
        assertNull(sets.get(1));
        assertEquals(row(row(8f, 8.5f, 0f, 0.25f), row(5f, 3f, 4f, 1f, 0f)), MapLoader.loadPositions(ctx, "m", 0));
        assertEquals(row(row(1f, 2f, 0f, 0f)), MapLoader.loadPositions(ctx, "m", 2));
        assertEquals(row("mOPEN", "mOWL"), MapLoader.loadAutoEvents(ctx, "m"));
        // loadAutoEvent reads map/m/auto/mOPEN.csv and splits it at blank lines, like the blocks
        // above.
        assertEquals(row(row(row("TIME", "0"), row("PLAYBGM", "1", "true")), row(row("TIME", "2.5"), row("MESSAGE", "0"))),
                ScreenScale.loadAutoEvent(ctx, "m", "mOPEN"));
        HashMap scripts = MapLoader.loadEventContents(ctx, "m");
        assertEquals(2, scripts.size());
        assertEquals(row(row("mDOOR_0", "0", "0"), row("PLAYSOUND", "6"), row("CHANGEMAP", "soto", "1")), scripts.get("mDOOR_0"));
        assertEquals(row(row("mSTEP_1", "0.5", "2"), row("SELECT", "a", "b", "HIDE")), scripts.get("mSTEP_1"));
        assertEquals(row(row("管家", "1", "欢迎。\n请进。", "true", "1"), row("志贵", "2", "好。", "false", "0")),
                MapLoader.loadMessages(ctx, "m"));
        assertEquals(row("第一行", "第二行\n续"), MapLoader.loadMonologues(ctx, "m"));
        assertEquals(row(row("MEMO_0", "0", "0"), row("ITEMMESSAGE", "0")), MapLoader.loadItemEventContents(ctx).get("MEMO_0"));
        assertEquals(row(row("志贵", "1", "便笺。", "false", "0")), MapLoader.loadItemMessages(ctx));
    }

    @Test
    public void laterReadsComeFromThePrivateCacheAsFreshCopies() throws IOException {
        assets = folder.newFolder("assets");
        files = folder.newFolder("files");
        write("map/m/messages.csv", "管家,1,一。,false,0\n");
        write("map/m/layer0.csv", "1,2\n");

        // The first read of each kind writes a private file named by a kind prefix plus the map
        // name, as the file list checked next shows.
        ArrayList messages = MapLoader.loadMessages(ctx, "m");
        ArrayList layers = MapLoader.loadLayers(ctx, "m");
        assertEquals(row("MAPLAYERSDATAm", "MESSAGEDATAm"), row((Object[]) sortedFiles()));
        ((ArrayList) messages.get(0)).set(2, "改");
        ((ArrayList) ((ArrayList) layers.get(0)).get(0)).set(0, 9);
        // The assets are rewritten and a second layer file is added after the cache exists. Later
        // reads still return the first content, which proves the assets are no longer read.
        write("map/m/messages.csv", "管家,1,二。,false,0\n");
        write("map/m/layer1.csv", "3,4\n");

        // The edits made to the returned lists do not show here either: each read deserializes a
        // fresh copy from the private file.
        assertEquals(row(row("管家", "1", "一。", "false", "0")), MapLoader.loadMessages(ctx, "m"));
        assertEquals(row(row(row(1, 2))), MapLoader.loadLayers(ctx, "m"));
    }

    String[] sortedFiles() {
        String[] names = files.list();
        // File.list gives no fixed order, so the names are sorted before the comparison.
        Arrays.sort(names);
        return names;
    }
}
