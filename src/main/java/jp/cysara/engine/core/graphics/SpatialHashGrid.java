/*
 * Cell ids run row by row from the lower-left cell. Insert, remove and the collider query all walk
 * the id list that getCellIds builds from the object's bounds at that moment, so a moving dynamic
 * object needs removeObject before its bounds change and insertDynamicObject after. The cellIds
 * array and foundObjects list are shared by every call, so a result must be used before the next
 * call, and the grid serves one thread at a time.
 */
package jp.cysara.engine.core.graphics;

import java.util.ArrayList;
import java.util.List;

import jp.cysara.engine.core.GameObject;

/**
 * Buckets objects by the square cells their bounds touch, so collision checks only look at
 * objects that share a cell. Static objects stay put; dynamic ones are removed and inserted again
 * when they move.
 */
public class SpatialHashGrid {
    final List<GameObject>[] dynamicCells;
    final List<GameObject>[] staticCells;
    final int cellsPerRow;
    final int cellsPerCol;
    final float cellSize;
    /**
     * Scratch array that getCellIds fills and returns; each call overwrites it.
     */
    final int[] cellIds = new int[4];
    final List<GameObject> foundObjects;

    @SuppressWarnings("unchecked")
    public SpatialHashGrid(float worldWidth, float worldHeight, float cellSize) {
        this.cellSize = cellSize;
        // ceil keeps a partial cell at the far edge: a width of 10 with cells of 3 gives 4 cells a
        // row, the last covering 9 to 12.
        this.cellsPerRow = (int) Math.ceil(worldWidth / cellSize);
        this.cellsPerCol = (int) Math.ceil(worldHeight / cellSize);
        int numCells = cellsPerRow * cellsPerCol;
        dynamicCells = new List[numCells];
        staticCells = new List[numCells];
        for (int i = 0; i < numCells; i++) {
            dynamicCells[i] = new ArrayList<GameObject>(10);
            staticCells[i] = new ArrayList<GameObject>(10);
        }
        foundObjects = new ArrayList<GameObject>(10);
    }

    public void insertStaticObject(GameObject obj) {
        int[] cellIds = getCellIds(obj);
        int i = 0;
        int cellId = -1;
        // Reads ids until the first -1, and i <= 3 stops after index 3 when all four are filled.
        // For example, {5, 6, -1, -1} adds the object to cells 5 and 6.
        while (i <= 3 && (cellId = cellIds[i++]) != -1) {
            staticCells[cellId].add(obj);
        }
    }

    public void insertDynamicObject(GameObject obj) {
        int[] cellIds = getCellIds(obj);
        int i = 0;
        int cellId = -1;
        while (i <= 3 && (cellId = cellIds[i++]) != -1) {
            dynamicCells[cellId].add(obj);
        }
    }

    /**
     * Removes the object from the cells it touches now, static and dynamic alike.
     */
    public void removeObject(GameObject obj) {
        int[] cellIds = getCellIds(obj);
        int i = 0;
        int cellId = -1;
        while (i <= 3 && (cellId = cellIds[i++]) != -1) {
            dynamicCells[cellId].remove(obj);
            staticCells[cellId].remove(obj);
        }
    }

    /**
     * Returns each other object sharing a cell with obj once. The list is reused by the next call.
     */
    public List<GameObject> getPotentialColliders(GameObject obj) {
        foundObjects.clear();
        int[] cellIds = getCellIds(obj);
        int i = 0;
        int cellId = -1;
        while (i <= 3 && (cellId = cellIds[i++]) != -1) {
            addOthers(dynamicCells[cellId], obj);
            addOthers(staticCells[cellId], obj);
        }
        return foundObjects;
    }

    private void addOthers(List<GameObject> cell, GameObject obj) {
        int len = cell.size();
        for (int j = 0; j < len; j++) {
            GameObject collider = cell.get(j);
            // An object that shares two cells with obj is added once, and obj itself is never
            // added.
            if (collider != obj && !foundObjects.contains(collider)) {
                foundObjects.add(collider);
            }
        }
    }

    /**
     * Fills cellIds with the ids of the up to four cells the bounds touch, -1 after the last.
     * Cells outside the world are left out.
     */
    int[] getCellIds(GameObject obj) {
        // Uses floor rather than a plain cast, so a coordinate of -0.5 with cells of 1 gives -1,
        // which is left out, instead of 0.
        int x1 = (int) Math.floor(obj.bounds.lowerLeft.x / cellSize);
        int y1 = (int) Math.floor(obj.bounds.lowerLeft.y / cellSize);
        // An edge that lies exactly on a cell line counts the next cell: lower-left x 0 and width
        // 1 with cells of 1 give x2 = 1.
        int x2 = (int) Math.floor((obj.bounds.lowerLeft.x + obj.bounds.width) / cellSize);
        int y2 = (int) Math.floor((obj.bounds.lowerLeft.y + obj.bounds.height) / cellSize);
        int i = 0;
        for (int y = y1; y <= y2 && i < 4; y++) {
            for (int x = x1; x <= x2 && i < 4; x++) {
                // Cells outside the world are not listed, nor is any cell after the fourth,
                // counting from the bottom row first and left to right.
                if (x >= 0 && x < cellsPerRow && y >= 0 && y < cellsPerCol) {
                    // With 4 cells a row, column 2 of row 1 gives id 6.
                    cellIds[i++] = x + y * cellsPerRow;
                }
            }
        }
        while (i < 4) {
            cellIds[i++] = -1;
        }
        return cellIds;
    }
}

