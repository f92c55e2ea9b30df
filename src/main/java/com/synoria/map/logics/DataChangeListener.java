/*
 * A callback through which FavoriteLogic hands changed data to its registered observers.
 */
package com.synoria.map.logics;

public interface DataChangeListener {
    public void onChange(Object o);
}
