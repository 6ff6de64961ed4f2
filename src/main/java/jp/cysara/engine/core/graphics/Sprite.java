/*
 * Everything is derived from the texture's pixel size in the constructor, so the Texture must
 * already be loaded; Texture's own constructor does that.
 */
package jp.cysara.engine.core.graphics;

import java.io.Serializable;

/**
 * A region of a texture: its texture coordinates and its size in world units, 16 texture pixels
 * to a unit. It keeps no reference to the texture, so lists of sprites can be serialized; the
 * texture is bound by SpriteBatch.begin.
 */
public class Sprite implements Serializable {
    static final float PIXELS_PER_UNIT = 16;

    public final float u1, v1;
    public final float u2, v2;
    public float width, height;
    public float offsetX, offsetY;

    /**
     * x and y are the region's top-left corner in texture pixels, y downward.
     */
    public Sprite(Texture texture, float x, float y, float width, float height) {
        // A 16 by 32 region at x 32, y 16 of a 256 by 128 texture gives u1 0.125, v1 0.125, u2
        // 0.1875 and v2 0.375.
        this.u1 = x / texture.width;
        this.v1 = y / texture.height;
        this.u2 = (x + width) / texture.width;
        this.v2 = (y + height) / texture.height;
        // The same region is 1 by 2 world units, and offsetX and offsetY start at 0.5 and 1.
        this.width = width / PIXELS_PER_UNIT;
        this.height = height / PIXELS_PER_UNIT;
        this.offsetX = this.width / 2;
        this.offsetY = this.height / 2;
    }
}
