/*
 * Every operation changes this vector in place and returns it, so v.set(1, 2).add(3, 4) leaves (4,
 * 6) in v while argument vectors are only read. The empty constructor leaves (0, 0). Since nothing
 * is copied, a vector held in two places changes in both.
 */
package jp.cysara.engine.core.math;

/**
 * A point or direction in world units. The setters return this for chaining.
 */
public class Vector2 {
    public float x, y;

    public Vector2() {
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2 set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vector2 set(Vector2 other) {
        this.x = other.x;
        this.y = other.y;
        return this;
    }

    public Vector2 add(float x, float y) {
        this.x += x;
        this.y += y;
        return this;
    }

    public Vector2 add(Vector2 other) {
        this.x += other.x;
        this.y += other.y;
        return this;
    }

    public Vector2 sub(float x, float y) {
        this.x -= x;
        this.y -= y;
        return this;
    }

    public Vector2 sub(Vector2 other) {
        this.x -= other.x;
        this.y -= other.y;
        return this;
    }
}
