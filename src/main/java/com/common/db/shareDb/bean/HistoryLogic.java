/*
 * Lazily created single instance holding change listeners; notifyChange hands the object to each
 * one in registration order.
 */
package com.common.db.shareDb.bean;

import java.util.ArrayList;
import java.util.List;

public class HistoryLogic {
		
		private List<DataChangeListener> listeners = new ArrayList<>();

		private HistoryLogic() {
		}
	 
		public void addListener(DataChangeListener listener) {
			listeners.add(listener);
		}
	 
		/**
		 * Removes only the first matching entry, as ArrayList.remove does; an absent listener is
		 * ignored.
		 */
		public void removeListener(DataChangeListener listener) {
			listeners.remove(listener);
		}
	 
		public void notifyChange(Object object) {
			for(DataChangeListener listener:listeners) {
				listener.onChange(object);
			}
		}
	 
		private static HistoryLogic instance;
	 
		public static HistoryLogic getInstance() {
			if(instance == null) {
				instance = new HistoryLogic();
			}
			return instance;
		}
		
}
