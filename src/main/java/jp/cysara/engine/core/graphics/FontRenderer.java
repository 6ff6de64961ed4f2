/*
 * Draws text as sprites cut from one texture atlas, using per-character metrics read from a
 * comma-separated font file into two SparseArrays keyed by character code. Each draw method walks
 * the string and places every glyph from its width, height, offsets and advance, scaled by
 * glyphSize / drawSize, then moves posX on. The draw methods differ mostly in when a line breaks:
 * '\n' always, plus a fixed glyph count in drawText, drawTyping and drawTextGrid. Characters
 * without metrics become a blank advance. measureText sums the same advances, and lineHeight and
 * bracketOffset are fields shared between calls.
 */
package jp.cysara.engine.core.graphics;

import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import jp.cysara.engine.core.ResourceProvider;
import jp.cysara.engine.android.GameActivity;
import jp.cysara.owlhead.GameConfig;

public class FontRenderer {
    /**
     * Reference glyph size in font-file units, and drawSize / glyphSize is the on-screen factor,
     * so drawSize 42 draws glyphs at file size.
     */
    final int glyphSize = 42;
    /**
     * Blank advance for missing characters, in file units; it is also the base of lineHeight, 3 *
     * 21 = 63 units, which is 1.5 times drawSize.
     */
    final int spaceSize = 21;
    public static final int charsPerLine = 20;
    final int gridColumns = 20;
    final int wrapColumns = 12;
    final int spacing = 10;
    /**
     * Sprites keyed by character code, built after parsing; public, so callers can read them
     * directly.
     */
    final public SparseArray glyphs = new SparseArray();
    SparseArray glyphMetrics = new SparseArray();
    /**
     * Raw eight-value rows, read first and then used to build the sprites.
     */
    ArrayList lines = new ArrayList();
    ResourceProvider assets;
    float lineHeight;
    float bracketOffset;

    public FontRenderer(GameActivity context, Texture atlas, String fontfile) {
        this.assets = context.getResourceProvider();

        BufferedReader br = null;

        try {
            String line;

            InputStream in = assets.open("font/font.fnt");

            br = new BufferedReader(new InputStreamReader(in, "Shift-JIS"));
            // each line: character code followed by comma-separated glyph values
            while ((line = br.readLine()) != null) {
                // A line must hold at least eight integers, each followed by a comma, as in
                // 65,0,0,30,40,2,5,28, ; if the eighth comma is missing, indexOf gives -1 and
                // substring throws, and the IOException catch does not cover that.
                Integer[] tmp = new Integer[8];
                int i = line.indexOf(",");
                int z = 0;
                int j = 0;
                while (j < tmp.length) {
                    tmp[j] = Integer.parseInt(line.substring(z, i));
                    z = i + 1;
                    i = line.indexOf(",", z);
                    j++;
                }
                lines.add(tmp);
                // Metrics drop the code, so metrics index k is line value k + 1: the draw methods
                // read width at 2, height at 3, x offset at 4, y offset at 5 and advance at 6.
                Integer[] p = new Integer[7];
                for (int m = 0; m < p.length; m++) {
                    p[m] = tmp[m + 1];
                }
                // A repeated code replaces the earlier entry here and, through the same order of
                // rows, in glyphs.
                glyphMetrics.put(tmp[0], p);
            }
        } catch (IOException e) {

        } finally {
            // br is closed even after a read failure, and close errors are ignored.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        // Sprites take line values 1 to 4; a read failure leaves lines and both maps empty, so
        // every character then draws as a blank advance.
        for (int i = 0; i < lines.size(); i++)
            glyphs.put(((Integer[]) lines.get(i))[0], new Sprite(atlas, ((Integer[]) lines.get(i))[1].intValue(), ((Integer[]) lines.get(i))[2].intValue(), ((Integer[]) lines.get(i))[3].intValue(), ((Integer[]) lines.get(i))[4].intValue()));

    }

    public void drawText(SpriteBatch spriteBatch, String text, float x, float y, float drawSize) {
        // The pen starts half a drawSize right of x and below y, and newlines and wraps return
        // posX to this start.
        float posX = x + drawSize / 2f;
        // Worked numbers: drawSize 28 gives scale 1.5, lineHeight 42 and wordSpace 14.
        float scale = glyphSize / drawSize;
        // lineHeight is shared by all draw calls; each recomputes it before use.
        lineHeight = spaceSize * 3 / scale;
        float posY = y - drawSize / 2f;
        float wordSpace = spaceSize / scale;
        int charCounter = 0;
        for (int i = 0, len = text.length(); i < len; i++) {
            try {
                char c = text.charAt(i);
                switch (c) {
                    case '\n':
                        posY = posY - lineHeight;
                        charCounter = 0;
                        posX = x + drawSize / 2f;
                        break;
                    default:
                        Sprite glyph = (Sprite) glyphs.get(c);
                        // glyphs.get(c) returns null for an unknown character without throwing;
                        // the metrics lookup on this line then throws and lands in the catch
                        // below. Character.valueOf(c) unboxes and widens to the same int key as c,
                        // and the halves of w and h are integer divisions.
                        float marginY = (glyphSize - ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[3].intValue() / 2) / scale;
                        float marginX = (glyphSize - ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[2].intValue() / 2) / scale;
                        float w = ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[2].intValue() / scale;
                        float h = ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[3].intValue() / scale;
                        float xoffset = ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[4].intValue() / scale;
                        float yoffset = -1f * (((Integer[]) glyphMetrics.get(Character.valueOf(c)))[5].intValue() / scale);
                        float xadvance = ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[6].intValue() / scale;
                        // Example with drawSize 42 (scale 1) and metrics w 30, h 40, x offset 2, y
                        // offset 5, advance 28: the margins are 42 - 15 = 27 and 42 - 20 = 22, so
                        // the glyph lands at (posX - 25, posY + 17) sized 30 x 40, and posX then
                        // moves 28.
                        spriteBatch.drawSprite(posX - marginX + xoffset, posY + marginY + yoffset, w, h, glyph);
                        posX += xadvance;
                        // Only drawn glyphs count toward the 20-per-line wrap; blank advances from
                        // the catch never count.
                        if (++charCounter == charsPerLine) {
                            posY = posY - lineHeight;
                            charCounter = 0;
                            posX = x + drawSize / 2f;
                        }
                        break;
                }
            } catch (NullPointerException e) {
                // Any character without metrics draws nothing and moves one wordSpace, which is 21
                // file units scaled.
                posX += wordSpace;
            }
        }

    }

    /**
     * Draws only the first width / GameConfig.textSpeed characters, capped at the text length; the
     * rest are dropped, not moved to a new line. The line step is 90% of drawText's. text must not
     * be empty, since its first character is read.
     */
    public void drawTyping(SpriteBatch spriteBatch, String text, float x, float y, float drawSize, float width) {
        float posX = x + drawSize / 2f;
        float scale = glyphSize / drawSize;
        // drawSize 28 gives 42 * 0.9 = 37.8 here.
        lineHeight = spaceSize * 3 / scale * 0.9f;
        float posY = y - drawSize / 2f;
        float wordSpace = spaceSize / scale;
        int charCounter = 0;
        int num = (int) (width / GameConfig.textSpeed);
        // A width below textSpeed gives num 0, so nothing is drawn, though the bracket and newline
        // adjustments below still run.
        if (num > text.length()) num = text.length();


        // an opening bracket at the start hangs to the left by its own advance
        String c = text.substring(0, 1);
        // These lookups sit outside the try, so a font file lacking the bracket makes the call
        // throw.
        if (c.indexOf("「") != -1) bracketOffset = ((Integer[]) glyphMetrics.get(Character.valueOf("「".charAt(0))))[6].intValue() / scale;
        else if (c.indexOf("(") != -1) bracketOffset = ((Integer[]) glyphMetrics.get(Character.valueOf("(".charAt(0))))[6].intValue() / scale;
        else if (c.indexOf("『") != -1) bracketOffset = ((Integer[]) glyphMetrics.get(Character.valueOf("『".charAt(0))))[6].intValue() / scale;
        else bracketOffset = 0;
        // Only the first line is shifted; newlines and wraps reset posX to x + drawSize / 2
        // without the offset.
        posX = posX - bracketOffset;
        // When num is at least 1, a leading newline raises posY by one line, which cancels the
        // drop the loop applies for that same character, so the first drawn line stays at y.
        if (text.charAt(0) == '\n') posY = lineHeight + posY;

        // Wrapping and blank advances work as in drawText, but only over the first num characters.
        for (int i = 0; i < num; i++) {
            try {
                char c1 = text.charAt(i);
                switch (c1) {
                    case '\n':
                        posY = posY - lineHeight;
                        charCounter = 0;
                        posX = x + drawSize / 2f;
                        break;
                    default:
                        Sprite glyph = (Sprite) glyphs.get(c1);
                        float marginY = (glyphSize - ((Integer[]) glyphMetrics.get(Character.valueOf(c1)))[3].intValue() / 2) / scale;
                        float marginX = (glyphSize - ((Integer[]) glyphMetrics.get(Character.valueOf(c1)))[2].intValue() / 2) / scale;
                        float w = ((Integer[]) glyphMetrics.get(Character.valueOf(c1)))[2].intValue() / scale;
                        float h = ((Integer[]) glyphMetrics.get(Character.valueOf(c1)))[3].intValue() / scale;
                        float xoffset = ((Integer[]) glyphMetrics.get(Character.valueOf(c1)))[4].intValue() / scale;
                        float yoffset = -1f * (((Integer[]) glyphMetrics.get(Character.valueOf(c1)))[5].intValue() / scale);
                        float xadvance = ((Integer[]) glyphMetrics.get(Character.valueOf(c1)))[6].intValue() / scale;
                        spriteBatch.drawSprite(posX - marginX + xoffset, posY + marginY + yoffset, w, h, glyph);

                        posX += xadvance;
                        if (++charCounter == charsPerLine) {
                            posY = posY - lineHeight;
                            charCounter = 0;
                            posX = x + drawSize / 2f;
                        }
                        break;
                }
            } catch (NullPointerException e) {
                posX += wordSpace;
            }
        }
    }

    public void drawTextNoWrap(SpriteBatch spriteBatch, String text, float x, float y, float drawSize) {
        // Same layout as drawText without the 20-glyph wrap: only '\n' starts a new line, so long
        // text runs on to the right.
        float posX = x + drawSize / 2f;
        float scale = glyphSize / drawSize;
        lineHeight = spaceSize * 3 / scale;
        float posY = y - drawSize / 2f;
        float wordSpace = spaceSize / scale;
        for (int i = 0, len = text.length(); i < len; i++) {
            try {
                char c = text.charAt(i);
                switch (c) {
                    case '\n':
                        posY = posY - lineHeight;
                        posX = x + drawSize / 2f;
                        break;
                    default:
                        Sprite glyph = (Sprite) glyphs.get(c);
                        float marginY = (glyphSize - ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[3].intValue() / 2) / scale;
                        float marginX = (glyphSize - ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[2].intValue() / 2) / scale;
                        float w = ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[2].intValue() / scale;
                        float h = ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[3].intValue() / scale;
                        float xoffset = ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[4].intValue() / scale;
                        float yoffset = -1f * (((Integer[]) glyphMetrics.get(Character.valueOf(c)))[5].intValue() / scale);
                        float xadvance = ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[6].intValue() / scale;
                        spriteBatch.drawSprite(posX - marginX + xoffset, posY + marginY + yoffset, w, h, glyph);
                        posX += xadvance;
                        break;
                }
            } catch (NullPointerException e) {
                posX += wordSpace;
            }
        }

    }

    public void drawTextGrid(SpriteBatch spriteBatch, String text, float x, float y, float drawSize) {
        float posX = x + drawSize / 2f;
        float scale = glyphSize / drawSize;
        lineHeight = spaceSize * 3 / scale;
        float posY = y - drawSize / 2f;
        float wordSpace = spaceSize / scale;
        int charCounter = 0;
        for (int i = 0, len = text.length(); i < len; i++) {
            try {
                char c = text.charAt(i);
                switch (c) {
                    case '\n':
                        posY = posY - lineHeight;
                        charCounter = 0;
                        posX = x + drawSize / 2f;
                        break;
                    default:
                        Sprite glyph = (Sprite) this.glyphs.get(Character.valueOf(c));
                        float marginY = (glyphSize - ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[3].intValue() / 2) / scale;
                        float marginX = (glyphSize - ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[2].intValue() / 2) / scale;
                        float w = ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[2].intValue() / scale;
                        float h = ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[3].intValue() / scale;
                        float xoffset = ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[4].intValue() / scale;
                        float yoffset = -1f * (((Integer[]) glyphMetrics.get(Character.valueOf(c)))[5].intValue() / scale);
                        float xadvance = ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[6].intValue() / scale;
                        spriteBatch.drawSprite(posX - marginX + xoffset, posY + marginY + yoffset, w, h, glyph);
                        posX += xadvance;
                        // Wraps after wrapColumns, 12 drawn glyphs, instead of 20, and newlines
                        // reset the count as in drawText.
                        if (++charCounter == wrapColumns) {
                            posY = posY - lineHeight;
                            charCounter = 0;
                            posX = x + drawSize / 2f;
                        }
                        break;
                }
            } catch (NullPointerException e) {
                posX += wordSpace;
            }
        }

    }

    /**
     * Arguments come as drawSize then x, unlike the draw methods. The result is x minus half of
     * each character's scaled advance, with half a wordSpace for unknown ones, plus drawSize / 2;
     * drawSize 42, advances 28 and 20 and x 100 give 100 - 14 - 10 + 21 = 97. Newlines get no
     * special case.
     */
    public float measureText(SpriteBatch spriteBatch, String text, float drawSize, float x) {
        float scale = glyphSize / drawSize;
        for (int i = 0, len = text.length(); i < len; i++) {
            try {
                char c = text.charAt(i);
                x = x - ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[6].intValue() / scale / 2f;
            } catch (NullPointerException e) {
                x = x - spaceSize / scale / 2f;
            }
        }
        return x + drawSize / 2f;
    }

    /**
     * Same layout as drawTextNoWrap: only '\n' breaks a line.
     */
    public void drawTextPlain(SpriteBatch spriteBatch, String text, float x, float y, float drawSize){
        float posX = x + drawSize / 2f;
        float scale = glyphSize / drawSize;
        lineHeight = spaceSize * 3 / scale;
        float posY = y - drawSize / 2f;
        float wordSpace = spaceSize / scale;
        for (int i = 0, len = text.length(); i < len; i++) {
            try {
                char c = text.charAt(i);
                switch (c) {
                    case '\n':
                        posY = posY - lineHeight;
                        posX = x + drawSize / 2f;
                        break;
                    default:
                        Sprite glyph = (Sprite) glyphs.get(c);
                        float marginY = (glyphSize - ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[3].intValue() / 2) / scale;
                        float marginX = (glyphSize - ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[2].intValue() / 2) / scale;
                        float w = ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[2].intValue() / scale;
                        float h = ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[3].intValue() / scale;
                        float xoffset = ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[4].intValue() / scale;
                        float yoffset = -1f * (((Integer[]) glyphMetrics.get(Character.valueOf(c)))[5].intValue() / scale);
                        float xadvance = ((Integer[]) glyphMetrics.get(Character.valueOf(c)))[6].intValue() / scale;
                        spriteBatch.drawSprite(posX - marginX + xoffset, posY + marginY + yoffset, w, h, glyph);
                        posX += xadvance;
                        break;
                }
            } catch (NullPointerException e) {
                posX += wordSpace;
            }
        }
    }

}
