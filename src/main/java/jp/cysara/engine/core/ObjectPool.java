/*
 * Freed objects are kept as they are, so whoever takes one from newObject must set all of its
 * fields.
 */
package jp.cysara.engine.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Reuses freed objects. At most maxSize freed objects are kept; the factory makes new ones when
 * none are free.
 */
public class ObjectPool<T> {
    private final List<T> freeObjects;
    private final PoolFactory<T> factory;
    private final int maxSize;

    public ObjectPool(PoolFactory<T> factory, int maxSize) {
        this.factory = factory;
        this.maxSize = maxSize;
        this.freeObjects = new ArrayList<T>(maxSize);
    }

    public T newObject() {
        if (freeObjects.isEmpty()) {
            return factory.createObject();
        }
        // Takes from the end so no elements shift, which means the last object freed is the first
        // one reused.
        return freeObjects.remove(freeObjects.size() - 1);
    }

    public void free(T object) {
        // With maxSize 2 and two objects already free, a third freed object is not kept.
        if (freeObjects.size() < maxSize) {
            freeObjects.add(object);
        }
    }
}
