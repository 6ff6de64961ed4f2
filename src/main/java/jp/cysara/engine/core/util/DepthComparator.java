/*
 * Only the bottom edge is compared; x and height play no part.
 */
package jp.cysara.engine.core.util;

import java.util.Comparator;

import jp.cysara.engine.core.GameObject;

/**
 * Orders objects from back to front: the higher the bottom edge of an object's bounds, the further
 * back it stands, so it sorts first and is drawn under the objects below it.
 */
public class DepthComparator implements Comparator<GameObject> {

    @Override
    public int compare(GameObject a, GameObject b) {
        // The arguments are swapped to sort in descending order, so bottoms at y 5 and 2 put the y
        // 5 object first.
        return Float.compare(b.bounds.lowerLeft.y, a.bounds.lowerLeft.y);
    }
}
