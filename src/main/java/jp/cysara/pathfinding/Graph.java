/*
 * Answers the grid questions a path search asks: which orthogonal neighbours a cell has, whether
 * it is open, and the step distance between two cells.
 */
package jp.cysara.pathfinding;

import java.util.ArrayList;

/**
 * The walkable grid for PathFinder. cells is row-major (cell y * width + x); "#" is blocked and
 * anything else is open.
 */
public class Graph
{
	private String[] cells;
	private int width;
	private int height;

	public Graph(String[] cells, int width)
	{
		this.cells = cells;
		this.width = width;
		// Integer division: cells past the last full row are ignored, and a width of 0 throws
		// ArithmeticException.
		this.height = cells.length / width;
	}

	// The four orthogonal neighbours that lie inside the map.
	public ArrayList getNeighbors(Node node)
	{
		var neighbors = new ArrayList();
		// Adds up, down, left and right without checking walls; the caller filters them with
		// isWalkable.
		if (node.y > 0) neighbors.add(new Node(node.x, node.y - 1));
		if (node.y < height - 1) neighbors.add(new Node(node.x, node.y + 1));
		if (node.x > 0) neighbors.add(new Node(node.x - 1, node.y));
		if (node.x < width - 1) neighbors.add(new Node(node.x + 1, node.y));
		return neighbors;
	}

	// Whether the cell is open.
	public boolean isWalkable(Node node)
	{
		// Example: with width 10, cell (3, 2) is cells[23].
		return !"#".equals(cells[node.y * width + node.x]);
	}

	// Steps between two cells when moving only up, down, left and right.
	public int getDistance(Node a, Node b)
	{
		return Math.abs(a.x - b.x) + Math.abs(a.y - b.y);
	}
}
