/*
 * Converts layout lengths given in view units into device pixels, using scale factors and
 * letterbox offsets that init stores in static fields. It also bundles lookups the scenes share:
 * character names and ids, finding walkers and the nearest object, paging dialog text, loading map
 * layers through MapLoader, and building the eight save-slot labels from GameConfig. init must run
 * before getSize, getMargin or scale return device values. Until then unitX and unitY are 1 and
 * the offsets are 0, so lengths come back unscaled. All state is static and shared by every
 * caller.
 */
package jp.cysara.engine.core.util;

import java.util.ArrayList;

import android.app.Activity;

import jp.cysara.engine.core.GameContext;
import jp.cysara.engine.core.GameObject;
import jp.cysara.engine.core.graphics.FontRenderer;
import jp.cysara.owlhead.GameConfig;
import jp.cysara.sprite.Walker;

/**
 * Screen metrics of the 30 x 16.875 unit view, and the game-data helpers the scenes share.
 */
public class ScreenScale {
    // Design pixels per unit: the 960 x 540 design screen is 30 units wide.
    static final float designUnit = 32f;
    // Index = character id; ids 5 and 6 are the hero and the owl head.
    static final String[] characterNames = {"", "由纪", "管家", "画家", "少年", "志贵", "猫头鹰之头"};
    // Lines of a dialog page.
    static final int pageLines = 3;

    /**
     * Device pixels per unit along x and y; 1 until init, so lengths pass through unchanged.
     */
    static float unitX = 1;
    static float unitY = 1;
    /**
     * Pixels from the screen edge to the centred view; getMargin adds them and getSize does not.
     */
    static int offsetH;
    static int offsetV;

    /**
     * Stores the pixels per unit and the letterbox offsets of the centred 16:9 view (horizontal,
     * vertical).
     */
    public static void init(Activity activity, float unitX, float unitY, int offsetH, int offsetV) {
        ScreenScale.unitX = unitX;
        ScreenScale.unitY = unitY;
        ScreenScale.offsetH = offsetH;
        ScreenScale.offsetV = offsetV;
    }

    /**
     * A length in units as pixels, along x (axis 0) or y (axis 1).
     */
    public static int getSize(float units, int axis) {
        // Rounds to the nearest pixel: with unitX 36, 2.5 units gives 90, and 0.3 units gives
        // 10.8, which rounds to 11.
        return Math.round(units * (axis == 0 ? unitX : unitY));
    }

    /**
     * A position in units as a margin in pixels from the full-screen root, which the view is
     * centred in.
     */
    public static int getMargin(float units, int axis) {
        // Example: unitX 36 and offsetH 12 turn 2 units into 72 + 12 = 84 pixels; a width or
        // height must use getSize instead, or it would gain the offset.
        return getSize(units, axis) + (axis == 0 ? offsetH : offsetV);
    }

    /**
     * A design pixel value (text size, padding) as device pixels.
     */
    public static int scale(int px) {
        // Uses unitX for both axes; with unitX 64, a 24-pixel design size becomes 24 * 64 / 32 =
        // 48.
        return Math.round(px * unitX / designUnit);
    }

    public static String characterName(int id) {
        // Ids outside 0-6 throw ArrayIndexOutOfBoundsException; id 0 gives the empty name.
        return characterNames[id];
    }

    /**
     * The id of a speaker or character name, 0 when unknown.
     */
    public static int characterId(String name) {
        // Starts at 1 so the empty entry at index 0 is never matched; an empty or null name falls
        // through to 0.
        for (int i = 1; i < characterNames.length; i++) {
            if (characterNames[i].equals(name)) return i;
        }
        return 0;
    }

    public static Walker findCharacter(String name, ArrayList walkers) {
        // An unknown name gives id 0, so the first walker whose kind is 0 is returned if there is
        // one, otherwise null; every element must be a Walker or the cast throws.
        int id = characterId(name);
        for (int i = 0; i < walkers.size(); i++) {
            if (((Walker) walkers.get(i)).kind == id) return (Walker) walkers.get(i);
        }
        return null;
    }

    /**
     * Every candidate must be a GameObject; an empty list returns null.
     */
    public static Object findNearest(GameObject from, ArrayList candidates) {
        Object nearest = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < candidates.size(); i++) {
            GameObject o = (GameObject) candidates.get(i);
            float dx = o.position.x - from.position.x;
            float dy = o.position.y - from.position.y;
            // Compares squared distances, which order the same as real distances without a square
            // root; the strict less-than keeps the earlier of two equally near objects, and if
            // from is itself a candidate it wins at distance 0.
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                nearest = o;
            }
        }
        return nearest;
    }

    /**
     * Splits a message into dialog pages of at most three lines; a line breaks at '\n' and after
     * 20 characters. There is always at least one page.
     */
    public static ArrayList splitPages(String text) {
        ArrayList pages = new ArrayList();
        StringBuilder page = new StringBuilder();
        int lines = 0;
        // The limit -1 keeps trailing empty strings, so a final '\n' adds an empty line, and empty
        // text still yields one empty line and so one page.
        for (String line : text.split("\n", -1)) {
            boolean first = true;
            // Pieces of one long line are joined without a break: the font wraps them itself.
            do {
                // Cuts the line into pieces of at most FontRenderer.charsPerLine characters, each
                // counting as one of the page's lines.
                String part = line.length() > FontRenderer.charsPerLine ? line.substring(0, FontRenderer.charsPerLine) : line;
                line = line.substring(part.length());
                // A full page is pushed before the next piece is added, so a new page never starts
                // with '\n'; with lines a, b, c, d the first page is 'a\nb\nc' and d starts a
                // second.
                if (lines == pageLines) {
                    pages.add(page.toString());
                    page.setLength(0);
                    lines = 0;
                } else if (lines > 0 && first) {
                    page.append('\n');
                }
                page.append(part);
                lines++;
                first = false;
            } while (line.length() > 0);
        }
        // The last page is added even when partly filled.
        pages.add(page.toString());
        return pages;
    }

    public static ArrayList loadAutoEvent(GameContext ctx, String map, String name) {
        return MapLoader.loadAutoEvent(ctx, map, name);
    }

    /**
     * A named layer of the map (map/&lt;map&gt;/&lt;layer&gt;.csv) as rows of Integer, read afresh.
     */
    public static ArrayList loadIntLayer(GameContext ctx, String map, String layer) {
        return MapLoader.intRows(MapLoader.loadRows(ctx, "map/" + map + "/" + layer + ".csv"));
    }

    /**
     * Reads the same file path as loadIntLayer but returns the rows as loadRows gives them,
     * without conversion.
     */
    public static ArrayList loadStringLayer(GameContext ctx, String map, String layer) {
        return MapLoader.loadRows(ctx, "map/" + map + "/" + layer + ".csv");
    }

    /**
     * Straight-line distance of a tile offset.
     */
    public static float distance(int dx, int dy) {
        // Example: (3, 4) gives 5.
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Seconds as h:mm:ss, two-digit hours, e.g. 3725 gives "01:02:05".
     */
    public static String formatTime(long seconds) {
        // Hours are not wrapped and %02d sets only a minimum width, so 360000 seconds prints
        // 100:00:00.
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Per slot 1-8: the map saved in it.
     */
    public static ArrayList getDataTitles() {
        ArrayList list = new ArrayList();
        for (int i = 1; i <= 8; i++) {
            // getStageName gives a never-saved slot a default with an empty name, so an empty name
            // marks an unused slot and shows '----'.
            list.add(GameConfig.getStageName(i).length() == 0 ? "----" : GameConfig.getStageName(i));
        }
        return list;
    }

    /**
     * Per slot 1-8: the play time.
     */
    public static ArrayList getDataMeta() {
        ArrayList list = new ArrayList();
        for (int i = 1; i <= 8; i++) {
            // The same empty-name test shows an unused slot as a blank time rather than 00:00:00.
            list.add(GameConfig.getStageName(i).length() == 0 ? "--:--:--" : formatTime(GameConfig.getStageDuration(i)));
        }
        return list;
    }

    /**
     * Per slot 1-8: when it was saved.
     */
    public static ArrayList getDataExtra() {
        ArrayList list = new ArrayList();
        for (int i = 1; i <= 8; i++) {
            // Unused slots get an empty string, so the default save time of 0 is never formatted
            // here.
            list.add(GameConfig.getStageName(i).length() == 0 ? "" : GameConfig.getSavedDate(i));
        }
        return list;
    }
}
