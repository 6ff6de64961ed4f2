package jp.cysara.pathfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;

public class PathFinderTest {
    static Graph grid(String... rows) {
        String[] cells = new String[rows.length * rows[0].length()];
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) cells[y * rows[0].length() + x] = rows[y].substring(x, x + 1);
        }
        return new Graph(cells, rows[0].length());
    }

    @Test
    public void pathGoesAroundTheWallThroughItsTurnsAndEndsOnTheGoal() {
        Graph g = grid(
                "     ",
                " ### ",
                "     ");
        ArrayList path = new PathFinder().findPath(g, new Node(2, 0), new Node(2, 2));
        // Every turn cell, then the goal: over the wall's end and back, never through it.
        Node first = (Node) path.get(0);
        assertEquals(0, first.y);
        assertEquals(true, first.x == 0 || first.x == 4);
        assertEquals(new Node(first.x, 2), path.get(1));
        assertEquals(new Node(2, 2), path.get(path.size() - 1));
        assertEquals(3, path.size());
    }

    @Test
    public void walledOffGoalGivesNoPathAndTheFinderCanSearchAgain() {
        PathFinder finder = new PathFinder();
        Graph g = grid(
                "  # ",
                "  # ");
        assertNull(finder.findPath(g, new Node(0, 0), new Node(3, 1)));
        assertEquals(new Node(1, 1), finder.findPath(g, new Node(0, 0), new Node(1, 1)).get(1));
    }
}
