/*
 * Keeps the most recently added travel object in one shared instance and hands it to every
 * DataChangeListener when addTravel is called.
 */
package com.synoria.map.logics;

import java.util.ArrayList;
import java.util.List;

public class TripLogic {
    private static TripLogic instance;
    private Object mObject;

    private List<DataChangeListener> listeners = new ArrayList<>();

    private TripLogic() {

    }

    public void addListener(DataChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DataChangeListener listener) {
        listeners.remove(listener);
    }

    private void notifyChange() {
        for (DataChangeListener listener : listeners) {
            listener.onChange(mObject);
        }
    }

    public static TripLogic getInstance() {
        if (instance == null) {
            instance = new TripLogic();
        }
        return instance;
    }

    public void addTravel(Object o) {
        mObject = o;
        notifyChange();
    }

    /**
     * Clears the stored object without notifying listeners, so they keep whatever addTravel last
     * gave them.
     */
    public void removeTravel(Object o) {
        mObject = null;
    }


}
