/*
 * Holds a cell's coordinates, with equality and hashing by value so nodes work as HashMap and
 * HashSet keys.
 */
package jp.cysara.pathfinding;

/**
 * One cell of a Graph: x is the column, y the row. Two nodes at the same cell are equal, so the
 * search can match its visited set and its goal against new nodes.
 */
public class Node
{
	public int x;
	public int y;

	public Node(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Node)) return false;
		var other = (Node) o;
		return x == other.x && y == other.y;
	}

	@Override
	public int hashCode()
	{
		// Equal nodes get equal hashes; (1, 2) gives 33.
		return 31 * x + y;
	}
}
