/*
 * Stores the most recently added object in a lazily created singleton and passes it to every
 * registered listener when add is called. Calling remove only clears the stored object and sends
 * no notification, so listeners hear only about additions.
 */
package com.synoria.map.logics;

import java.util.ArrayList;
import java.util.List;

public class CommonUseAddrLogic {

    public interface CommonUseChangListener {
        public void onChange(Object o);
    }

    private static CommonUseAddrLogic instance;
    private List<CommonUseChangListener> listeners = new ArrayList<>();
    private Object mObject;
    private CommonUseAddrLogic() {

    }

    public void addListener(CommonUseChangListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CommonUseChangListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners are called in the order they registered. They must not add or remove listeners
     * inside onChange, because the list is iterated while that runs.
     */
    private void notifyChange() {
        for (CommonUseChangListener commonUseChangListener : listeners) {
            commonUseChangListener.onChange(mObject);
        }
    }

    public static CommonUseAddrLogic getInstance() {
        if (instance == null) {
            instance = new CommonUseAddrLogic();
        }
        return instance;
    }

    public void add(Object object) {
        mObject = object;
        notifyChange();
    }

    public void remove(Object o) {
        mObject = null;
    }

}
