/*
 * Keeps a path and its cost in package-private fields, for PathFinder to read and compare.
 */
package jp.cysara.pathfinding;

import java.util.ArrayList;

/**
 * One entry of PathFinder's queue: a path of Nodes from the start and its cost. PathFinder passes
 * itself first, as the owner of the queue.
 */
public class PathEntry
{
	int cost;
	ArrayList path;

	PathEntry(PathFinder owner, int cost, ArrayList path)
	{
		this.cost = cost;
		this.path = path;
	}
}
