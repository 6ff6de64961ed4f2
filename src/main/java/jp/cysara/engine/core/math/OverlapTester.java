/*
 * Two stateless static tests, each comparing lowerLeft plus size against the other shape.
 */
package jp.cysara.engine.core.math;

/**
 * Hit tests on Bounds. Edges count as inside.
 */
public class OverlapTester {

    public static boolean pointInRectangle(Bounds r, Vector2 p) {
        return r.lowerLeft.x <= p.x && r.lowerLeft.x + r.width >= p.x
                && r.lowerLeft.y <= p.y && r.lowerLeft.y + r.height >= p.y;
    }

    public static boolean overlapRectangles(Bounds r1, Bounds r2) {
        // Comparisons are strict, so boxes that only share an edge do not overlap: (0, 0, 1, 1)
        // and (1, 0, 1, 1) fail on 1 > 1.
        return r1.lowerLeft.x < r2.lowerLeft.x + r2.width
                && r1.lowerLeft.x + r1.width > r2.lowerLeft.x
                && r1.lowerLeft.y < r2.lowerLeft.y + r2.height
                && r1.lowerLeft.y + r1.height > r2.lowerLeft.y;
    }
}
