/*
 * Each public loader passes cached a key and a parse lambda; cached returns the deserialized cache
 * file for that key, or else parses the asset and writes the result. Parsing runs readLines (UTF-8
 * lines) into loadBlocks (rows of String cells, split into blocks at blank lines), then into
 * loadRows, intRows or floatRows. Grids therefore come back as raw ArrayLists of row ArrayLists,
 * and callers cast what they get. Cache files stay in private storage between runs, so an asset
 * changed after its cache was written is not read again while that file exists.
 */
package jp.cysara.engine.core.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import jp.cysara.engine.core.GameContext;

/**
 * Reads the map data under assets/map/&lt;map&gt;/ and the item data under assets/data/.
 * <p>
 * Every file is UTF-8 text with one row per line and cells separated by commas; the two characters
 * "\n" in a cell stand for a line break. Files of several scripts (or auto-event cues) separate
 * them with a blank line, and the first row of each is its header. Per map:
 * <pre>
 * layer0.csv, layer1.csv, ...  tile layers (codes, Integer)
 * through.csv                  layer drawn over the characters (Integer)
 * collision.csv                collision codes (Integer)
 * event_touch.csv              examine events (String, empty cell = none)
 * event_walk.csv               step-on events (String)
 * autoevents.csv               auto-event names, one a line; auto/&lt;name&gt;.csv holds each one's cues
 * events.csv                   scripts; header row: key, delay, duration
 * messages.csv                 speaker, face, text, chain, next
 * monologues.csv               one line of text a line
 * start&lt;i&gt;.csv                start-position set i (Float)
 * </pre>
 * Global: data/itemevents.csv (scripts), data/itemmessages.csv (messages), data/flags.csv and
 * data/items.csv (read by GameConfig). What is parsed is cached in an app-private file named by
 * its key and the map name, and later calls read the cache; each call returns a fresh copy.
 */
public class MapLoader {

    public static ArrayList loadLayers(GameContext ctx, String map) {
        // The cache key is the prefix plus the map name, so map "town" caches in the file
        // MAPLAYERSDATAtown.
        return (ArrayList) cached(ctx, "MAPLAYERSDATA" + map, () -> {
            List files = listFiles(ctx, "map/" + map);
            ArrayList layers = new ArrayList();
            // Layers are counted up from 0 and stop at the first missing number, so layer0, layer1
            // and layer3 load only two layers.
            for (int i = 0; files.contains("layer" + i + ".csv"); i++) {
                layers.add(intRows(loadRows(ctx, "map/" + map + "/layer" + i + ".csv")));
            }
            return layers;
        });
    }

    public static ArrayList loadUpperTips(GameContext ctx, String map) {
        return loadIntFile(ctx, "THROUGHLAYERDATA" + map, "map/" + map + "/through.csv");
    }

    public static ArrayList loadCollision(GameContext ctx, String map) {
        return loadIntFile(ctx, "COLLISIONDATA" + map, "map/" + map + "/collision.csv");
    }

    public static ArrayList loadTouchEvents(GameContext ctx, String map) {
        return loadStringFile(ctx, "TOUCHEVENTDATA" + map, "map/" + map + "/event_touch.csv");
    }

    public static ArrayList loadWalkEvents(GameContext ctx, String map) {
        return loadStringFile(ctx, "WALKEVENTDATA" + map, "map/" + map + "/event_walk.csv");
    }

    /**
     * Every start-position set of the map, indexed by its number; numbers without a file are null.
     */
    public static ArrayList loadPositions(GameContext ctx, String map) {
        return (ArrayList) cached(ctx, "POSITIONSDATA" + map, () -> {
            List files = listFiles(ctx, "map/" + map);
            ArrayList sets = new ArrayList();
            // Only numbers 0 to 9 are looked for, and null pads each gap so the index equals the
            // file number: start0 and start2 give [set0, null, set2].
            for (int i = 0; i < 10; i++) {
                if (files.contains("start" + i + ".csv")) {
                    while (sets.size() < i) sets.add(null);
                    sets.add(floatRows(loadRows(ctx, "map/" + map + "/start" + i + ".csv")));
                }
            }
            return sets;
        });
    }

    /**
     * Start-position set index: row 0 is x, y, filter and density, the other rows type, x, y,
     * direction and costume, all Float.
     */
    public static ArrayList loadPositions(GameContext ctx, String map, int index) {
        // Picks from the whole cached list: a gap gives null, and a number past the last set
        // throws IndexOutOfBoundsException.
        return (ArrayList) loadPositions(ctx, map).get(index);
    }

    public static ArrayList loadAutoEvents(GameContext ctx, String map) {
        return (ArrayList) cached(ctx, "MAPAUTOEVENTLIST" + map, () -> loadLines(ctx, "map/" + map + "/autoevents.csv"));
    }

    public static ArrayList loadMessages(GameContext ctx, String map) {
        return loadStringFile(ctx, "MESSAGEDATA" + map, "map/" + map + "/messages.csv");
    }

    public static ArrayList loadMonologues(GameContext ctx, String map) {
        return (ArrayList) cached(ctx, "MONOLOGUEDATA" + map, () -> loadLines(ctx, "map/" + map + "/monologues.csv"));
    }

    public static HashMap loadEventContents(GameContext ctx, String map) {
        return readScripts(ctx, "EVENTCONTENTSDATA" + map, "map/" + map + "/events.csv");
    }

    public static HashMap loadItemEventContents(GameContext ctx) {
        return readScripts(ctx, "ITEMEVENTCONTENTS", "data/itemevents.csv");
    }

    public static ArrayList loadItemMessages(GameContext ctx) {
        return loadStringFile(ctx, "ITEMMESSAGEDATA", "data/itemmessages.csv");
    }

    /**
     * Cues of one auto event (map/&lt;map&gt;/auto/&lt;name&gt;.csv): each cue is a list of rows whose row 0
     * holds its start time at index 1.
     */
    static ArrayList loadAutoEvent(GameContext ctx, String map, String name) {
        String file = name + ".csv";
        // The key joins the map and file names, and loadBlocks keeps each cue as its own list of
        // rows.
        return (ArrayList) cached(ctx, "AUTOEVENTDATA" + map + file, () -> loadBlocks(ctx, "map/" + map + "/auto/" + file));
    }

    /**
     * Rows of String cells of one asset file; blank lines are skipped.
     */
    public static ArrayList loadRows(GameContext ctx, String path) {
        ArrayList rows = new ArrayList();
        for (Object block : loadBlocks(ctx, path)) {
            // The blocks are joined, so blank lines leave no trace in the rows.
            rows.addAll((ArrayList) block);
        }
        return rows;
    }

    static ArrayList loadIntFile(GameContext ctx, String key, String path) {
        // Conversion runs inside the lambda, so the cache holds Integers and later calls skip
        // parsing.
        return (ArrayList) cached(ctx, key, () -> intRows(loadRows(ctx, path)));
    }

    static ArrayList loadStringFile(GameContext ctx, String key, String path) {
        return (ArrayList) cached(ctx, key, () -> loadRows(ctx, path));
    }

    static HashMap readScripts(GameContext ctx, String key, String path) {
        return (HashMap) cached(ctx, key, () -> {
            HashMap scripts = new HashMap();
            for (Object block : loadBlocks(ctx, path)) {
                ArrayList rows = (ArrayList) block;
                // A script's key is cell 0 of its header row. A later script with the same key
                // replaces the earlier one, and each value still starts with its header.
                scripts.put(((ArrayList) rows.get(0)).get(0), rows);
            }
            return scripts;
        });
    }

    /**
     * The cached data of the key; when there is none, what parse gives, which is then cached.
     */
    static Object cached(GameContext ctx, String key, Supplier<Object> parse) {
        // null stands for no usable cache: no file, an unreadable stream or an unknown class. When
        // writing fails, the parsed data is still returned and the next call parses again.
        Object data = readCache(ctx, key);
        if (data == null) {
            data = parse.get();
            writeCache(ctx, key, data);
        }
        return data;
    }

    /**
     * Reads a file into blocks of rows; a blank line ends a block.
     */
    static ArrayList loadBlocks(GameContext ctx, String path) {
        ArrayList blocks = new ArrayList();
        ArrayList block = new ArrayList();
        for (Object line : readLines(ctx, path)) {
            if (((String) line).length() == 0) {
                // Only non-empty blocks are kept, so leading or repeated blank lines make no empty
                // block.
                if (block.size() > 0) blocks.add(block);
                block = new ArrayList();
                continue;
            }
            ArrayList row = new ArrayList();
            // The limit of -1 keeps trailing empty cells, so "a,,b," gives four cells: a, empty,
            // b, empty.
            for (String cell : ((String) line).split(",", -1)) {
                // The two characters backslash and n become a line break; cells are not trimmed
                // here.
                row.add(cell.replace("\\n", "\n"));
            }
            block.add(row);
        }
        // Keeps the last block of a file that does not end in a blank line.
        if (block.size() > 0) blocks.add(block);
        return blocks;
    }

    static ArrayList loadLines(GameContext ctx, String path) {
        ArrayList lines = new ArrayList();
        for (Object line : readLines(ctx, path)) {
            // Blank lines are dropped and lines are not split at commas, so the result has one
            // entry per text line.
            if (((String) line).length() > 0) lines.add(((String) line).replace("\\n", "\n"));
        }
        return lines;
    }

    static ArrayList readLines(GameContext ctx, String path) {
        ArrayList lines = new ArrayList();
        try {
            // With AssetLoader the path is relative to the assets folder.
            InputStream in = ctx.getResourceProvider().open(path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Drops a leading byte order mark, which would otherwise stick to the first cell
                // and break its number or key; every line is checked.
                if (line.startsWith("\uFEFF")) line = line.substring(1);
                if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
                lines.add(line);
            }
            reader.close();
        } catch (IOException e) {
            // A failed open or read is only printed, and the lines read so far are returned, so a
            // missing file parses as empty.
            e.printStackTrace();
        }
        return lines;
    }

    static ArrayList intRows(ArrayList rows) {
        ArrayList out = new ArrayList();
        for (Object row : rows) {
            ArrayList cells = new ArrayList();
            for (Object cell : (ArrayList) row) {
                // trim lets " 12" read as 12; an empty or non-numeric cell throws
                // NumberFormatException, which nothing here catches.
                cells.add(Integer.valueOf(((String) cell).trim()));
            }
            out.add(cells);
        }
        return out;
    }

    static ArrayList floatRows(ArrayList rows) {
        ArrayList out = new ArrayList();
        for (Object row : rows) {
            ArrayList cells = new ArrayList();
            for (Object cell : (ArrayList) row) {
                // Works like intRows but with Float, so "1.5" gives 1.5.
                cells.add(Float.valueOf(((String) cell).trim()));
            }
            out.add(cells);
        }
        return out;
    }

    static List listFiles(GameContext ctx, String dir) {
        try {
            return Arrays.asList(ctx.getResourceProvider().listFiles(dir));
        } catch (IOException e) {
            // A listing that fails counts as empty, so loadLayers finds no layer and loadPositions
            // finds no set.
            return new ArrayList();
        }
    }

    public static Object readCache(GameContext ctx, String key) {
        try {
            // The key is the file name among the app's private files; a missing file throws
            // FileNotFoundException, an IOException, so it reads as no cache.
            ObjectInputStream in = new ObjectInputStream(ctx.getResourceProvider().openInput(key));
            Object data = in.readObject();
            in.close();
            return data;
        } catch (IOException e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static void writeCache(GameContext ctx, String key, Object data) {
        try {
            // With AssetLoader, openOutput replaces any earlier file with the same key.
            ObjectOutputStream out = new ObjectOutputStream(ctx.getResourceProvider().openOutput(key));
            out.writeObject(data);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
