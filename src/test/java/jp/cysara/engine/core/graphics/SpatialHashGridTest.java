/*
 * Checks a SpatialHashGrid over a 10 x 10 world. A GameObject's bounds are centred on its
 * position, as the four-cell comment needs: (2.5, 2.5, 1, 1) covers 2 to 3 on each axis, which
 * falls in cells 0 and 1. getPotentialColliders returns the objects in the query's cells, each
 * once and never the query itself. A moved object is found at its new place after remove and
 * insert.
 */
package jp.cysara.engine.core.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import jp.cysara.engine.core.GameObject;

import org.junit.Test;

public class SpatialHashGridTest {
    // 10 x 10 world, cells of 2.5: 4 x 4 cells
    final SpatialHashGrid grid = new SpatialHashGrid(10, 10, 2.5f);

    @Test
    public void objectsSharingACellAreFoundOnceAndNotTheObjectItself() {
        GameObject wall = new GameObject(2.5f, 2.5f, 1, 1); // spans four cells
        GameObject other = new GameObject(3.5f, 3.5f, 1, 1); // in one of them
        GameObject far = new GameObject(9, 9, 1, 1);
        grid.insertStaticObject(wall);
        grid.insertDynamicObject(other);
        grid.insertDynamicObject(far);

        List<GameObject> found = grid.getPotentialColliders(other);
        assertEquals(1, found.size());
        assertTrue(found.contains(wall));
        // The probe at (1, 1) covers 0.75 to 1.25, which is cell 0, where the wall reaches; the
        // probe at (6, 1) sits in cell 2 of row 0, which is empty.
        assertTrue(grid.getPotentialColliders(new GameObject(1, 1, 0.5f, 0.5f)).contains(wall));
        assertEquals(List.of(), grid.getPotentialColliders(new GameObject(6, 1, 0.5f, 0.5f)));
    }

    @Test
    public void movedObjectsAreFoundWhereTheyAreNow() {
        GameObject walker = new GameObject(1, 1, 1, 1);
        GameObject probe = new GameObject(8, 8, 1, 1);
        grid.insertDynamicObject(walker);
        assertEquals(0, grid.getPotentialColliders(probe).size());

        grid.removeObject(walker);
        // This sets the lower-left corner directly, so the walker covers 8 to 9, which is cell 3
        // on each axis, the same cell as the probe's 7.5 to 8.5.
        walker.bounds.lowerLeft.set(8, 8);
        grid.insertDynamicObject(walker);
        assertEquals(List.of(walker), grid.getPotentialColliders(probe));
        assertEquals(0, grid.getPotentialColliders(new GameObject(1, 1, 1, 1)).size());
    }

    @Test
    public void partsOutsideTheWorldAreLeftOut() {
        GameObject edge = new GameObject(0, 0, 1, 1); // reaches below and left of the world
        grid.insertStaticObject(edge);
        // The edge's part below 0 is dropped, and its 0 to 0.5 part still fills cell 0. The probe
        // at (11, 11) lies wholly outside, so it finds nothing.
        assertEquals(List.of(edge), grid.getPotentialColliders(new GameObject(0.2f, 0.2f, 0.1f, 0.1f)));
        assertEquals(0, grid.getPotentialColliders(new GameObject(11, 11, 1, 1)).size());
    }
}
