/*
 * Tests the grid path search on a map of three rows and five columns with a wall in it. The first
 * test walks the returned path leg by leg. It checks that every cell it crosses is open and that
 * the route passes the one gap at (2, 2). The second test checks that an unreachable goal and a
 * blocked goal both give null, and that the same PathFinder still finds a path afterwards.
 */
package jp.cysara.pathfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class PathFinderTest {

    /** Rows top to bottom, "#" blocked: a wall down the middle with a gap in the bottom row. */
    static final String[] WALL = {
        ".", ".", "#", ".", ".",
        ".", ".", "#", ".", ".",
        ".", ".", ".", ".", ".",
    };

    @Test
    public void findsAPathAroundAWallThatEndsAtTheGoal() {
        Graph graph = new Graph(WALL, 5);
        Node start = new Node(0, 0);
        Node goal = new Node(4, 0);

        // The result is a raw list, so each element is cast to Node below.
        ArrayList path = new PathFinder().findPath(graph, start, goal);

        assertNotNull(path);
        assertEquals(goal, path.get(path.size() - 1));
        // The path holds only the turns: walk each straight leg cell by cell; none may be blocked,
        // so the way leads through the gap in the bottom row.
        Node from = start;
        boolean throughGap = false;
        for (Object o : path) {
            Node to = (Node) o;
            assertTrue("legs run straight", from.x == to.x || from.y == to.y);
            // The signs give a unit step of -1, 0 or 1 on each axis. For a leg from (0,0) to
            // (0,2), dx is 0 and dy is 1, so cells (0,1) and (0,2) are checked. A leg's start cell
            // is never rechecked, because it was the previous leg's end.
            int dx = Integer.signum(to.x - from.x), dy = Integer.signum(to.y - from.y);
            for (Node n = from; !n.equals(to); ) {
                n = new Node(n.x + dx, n.y + dy);
                assertTrue("open cell " + n.x + "," + n.y, graph.isWalkable(n));
                throughGap |= n.equals(new Node(2, 2));
            }
            from = to;
        }
        assertTrue(throughGap);
    }

    @Test
    public void findsNoPathToAWalledInGoalAndSearchesAgainAfterwards() {
        String[] closed = WALL.clone();
        // Index 2 * 5 + 2 is (2, 2), the gap, so on this map the right half cannot be reached from
        // (0, 0).
        closed[2 * 5 + 2] = "#";
        PathFinder finder = new PathFinder();

        assertNull(finder.findPath(new Graph(closed, 5), new Node(0, 0), new Node(4, 0)));
        // (2, 0) is itself a wall cell (index 2), so a goal on a blocked cell also gives null.
        assertNull(finder.findPath(new Graph(WALL, 5), new Node(0, 0), new Node(2, 0)));

        // A failed search leaves the finder free for the next one.
        ArrayList path = finder.findPath(new Graph(WALL, 5), new Node(0, 0), new Node(1, 2));
        assertEquals(new Node(1, 2), path.get(path.size() - 1));
    }
}
