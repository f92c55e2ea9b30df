/*
 * Keeps one shared list of DataChangeListener objects and forwards each notifyChange message to
 * them in the order they were added.
 */
package com.synoria.map.logics;

import java.util.ArrayList;
import java.util.List;

public class HistoryLogic {
	private List<DataChangeListener> listeners = new ArrayList<DataChangeListener>();
	
	private static HistoryLogic instance;
	private HistoryLogic(){}
	
	public void addListener(DataChangeListener listener){
		listeners.add(listener);
	}
	
	public void removeListener(DataChangeListener listener){
		listeners.remove(listener);
	}
	
	/**
	 * Listeners must not add or remove themselves inside onChange, or the for-each iterator throws
	 * ConcurrentModificationException.
	 */
	public void notifyChange(Object msg){
		for (DataChangeListener l : listeners) {
			l.onChange(msg);
		}
	}

	public static HistoryLogic getInstance(){
		if(instance==null){
			instance=new HistoryLogic();
		}
		return instance;
	}
}
