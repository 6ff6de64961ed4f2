/*
 * Position and bounds are separate objects, so changing one leaves the other unchanged.
 */
package jp.cysara.engine.core;

import jp.cysara.engine.core.math.Bounds;
import jp.cysara.engine.core.math.Vector2;

/**
 * An object in the world: its centre, its box and a tag telling what kind it is.
 */
public class GameObject {
    public final Vector2 position;
    public final Bounds bounds;
    public int kind;

    public GameObject(float x, float y, float width, float height) {
        this.position = new Vector2(x, y);
        // Centres the box on (x, y): x 5, y 3, width 2 and height 4 give a lower-left corner of
        // (4, 1).
        this.bounds = new Bounds(x - width / 2, y - height / 2, width, height);
    }
}
