/*
 * The fields are public and mutable so that pooled instances can be refilled.
 */
package jp.cysara.engine.core;

/**
 * One touch action in view pixels. type is 0 for down, 1 for up and 2 for drag.
 */
public class TouchEvent {
    public int type;
    public int pointer;
    public int x, y;
}
