/*
 * velocity starts at (0, 0), and nothing here applies it to position or bounds.
 */
package jp.cysara.engine.core;

import jp.cysara.engine.core.math.Vector2;

/**
 * A GameObject with a velocity; subclasses move themselves.
 */
public class MovingObject extends GameObject {
    public final Vector2 velocity;

    public MovingObject(float x, float y, float width, float height) {
        super(x, y, width, height);
        this.velocity = new Vector2();
    }
}
