/*
 * ObjectPool.newObject calls it whenever its free list is empty.
 */
package jp.cysara.engine.core;

/**
 * Makes a new object when an ObjectPool has none free.
 */
public interface PoolFactory<T> {

    public T createObject();

}
