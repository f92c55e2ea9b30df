/*
 * Singleton that relays one object to each registered DataChangeListener; HotelFilterMsgActivity
 * registers here to receive the chosen map centre as a CenterMapBean.
 */
package com.synoria.map.logics;

import java.util.ArrayList;
import java.util.List;

public class MapCenterLogic {
	private static MapCenterLogic instance;
	private List<DataChangeListener> listeners = new ArrayList<DataChangeListener>();
	private MapCenterLogic() {}
	public static MapCenterLogic getInstance() {
		if (instance == null) {
			instance = new MapCenterLogic();
		}
		return instance;
	}
	
	public void addListener(DataChangeListener dataChangeListener) {
		listeners.add(dataChangeListener);
	}
	public void removeListener(DataChangeListener dataChangeListener) {
		listeners.remove(dataChangeListener);
	}
	
	/**
	 * Listeners run in registration order and must not remove themselves during the call, or the
	 * ArrayList iterator throws ConcurrentModificationException.
	 */
	public void notifyChange(Object o) {
		for (DataChangeListener listener : listeners) {
			listener.onChange(o);
		}
	}
}
