/*
 * Lazily created single instance that keeps a list of change listeners and passes each notified
 * object to every registered one in order of registration.
 */
package com.common.db.shareDb.bean;

import java.util.ArrayList;
import java.util.List;

public class FavoriteLogic {
        private List<DataChangeListener> listeners = new ArrayList<>();

	private FavoriteLogic() {
	}
 
	public void addListener(DataChangeListener listener) {
		listeners.add(listener);
	}
 
	public void removeListener(DataChangeListener listener) {
		listeners.remove(listener);
	}
 
	public void notifyChange(Object object) {
		// A listener added twice is called twice per notification.
		for(DataChangeListener listener:listeners) {
			listener.onChange(object);
		}
	}
 
	private static FavoriteLogic instance;
 
	public static FavoriteLogic getInstance() {
		if(instance == null) {
			instance = new FavoriteLogic();
		}
		return instance;
	}
	
}
