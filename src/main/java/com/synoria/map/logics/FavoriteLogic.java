/*
 * A lazily created singleton that relays changes to favorites: callers pass data to notifyChange,
 * and each registered DataChangeListener receives it in the order it registered.
 */
package com.synoria.map.logics;

import java.util.ArrayList;
import java.util.List;

public class FavoriteLogic {
    private static FavoriteLogic instance;

    private FavoriteLogic() {
    }

    private List<DataChangeListener> listeners = new ArrayList<>();

    public void addListener(DataChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DataChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * The object is passed as is and nothing is stored, so listeners that register later never
     * receive earlier changes.
     */
    public void notifyChange(Object list) {
        for (DataChangeListener listener : listeners) {
            listener.onChange(list);
        }
    }

    public static FavoriteLogic getInstance() {
        if (instance == null) {
            instance = new FavoriteLogic();
        }
        return instance;
    }

}
