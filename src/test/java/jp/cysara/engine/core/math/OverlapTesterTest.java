/*
 * Checks OverlapTester on Bounds given as lower-left x, y, width and height. The box (4, 7, 11, 2)
 * spans x 4 to 15 and y 7 to 9. A point on any edge counts as inside.
 */
package jp.cysara.engine.core.math;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OverlapTesterTest {
    final Bounds box = new Bounds(4, 7, 11, 2);

    @Test
    public void pointTestCountsEdgesAsInside() {
        assertTrue(OverlapTester.pointInRectangle(box, new Vector2(10, 8)));
        assertTrue(OverlapTester.pointInRectangle(box, new Vector2(4, 7)));
        assertTrue(OverlapTester.pointInRectangle(box, new Vector2(15, 9)));
        assertFalse(OverlapTester.pointInRectangle(box, new Vector2(15.01f, 8)));
        assertFalse(OverlapTester.pointInRectangle(box, new Vector2(10, 6.99f)));
        assertFalse(OverlapTester.pointInRectangle(box, new Vector2(3.99f, 8)));
        assertFalse(OverlapTester.pointInRectangle(box, new Vector2(10, 9.01f)));
    }

    @Test
    public void rectanglesOverlapOnlyWithCommonArea() {
        // The box spans x 14 to 16, which shares 14 to 15 with the box under test.
        assertTrue(OverlapTester.overlapRectangles(box, new Bounds(14, 8, 2, 2)));
        assertTrue(OverlapTester.overlapRectangles(box, new Bounds(5, 7.5f, 1, 1)));
        // The check holds in both argument orders, even when one box lies wholly inside the other.
        assertTrue(OverlapTester.overlapRectangles(new Bounds(5, 7.5f, 1, 1), box));
        // touching edges and corners do not overlap
        assertFalse(OverlapTester.overlapRectangles(box, new Bounds(15, 7, 2, 2)));
        // The two boxes share only the line y = 9.
        assertFalse(OverlapTester.overlapRectangles(box, new Bounds(4, 9, 11, 2)));
        // This box spans 2 to 4 and 5 to 7, meeting the box under test only at its corner (4, 7).
        assertFalse(OverlapTester.overlapRectangles(box, new Bounds(2, 5, 2, 2)));
        assertFalse(OverlapTester.overlapRectangles(box, new Bounds(20, 8, 2, 2)));
    }
}
