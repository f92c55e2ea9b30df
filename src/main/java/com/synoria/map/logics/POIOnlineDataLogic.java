/*
 * Lazily created shared registry of OnLineDataListener objects. flushRecList and notificeChange
 * both pass the given object to each listener's flushOnLineData in registration order. Listeners
 * must not add or remove themselves during that call, because changing the LinkedList inside the
 * for-each loop throws ConcurrentModificationException.
 */
package com.synoria.map.logics;

import java.util.LinkedList;
import java.util.List;

public class POIOnlineDataLogic {
	
	public static POIOnlineDataLogic instance;
	private List<OnLineDataListener>  listeners = new LinkedList<OnLineDataListener>();
    public long poiId;
	
	public static POIOnlineDataLogic getInstance(){
		if(instance == null){
			instance = new POIOnlineDataLogic();
		}
		return instance;
	}
	
	public void addRecListener(OnLineDataListener listener){
		listeners.add(listener);
	}
	
	public void removeRecListener(OnLineDataListener recListener){
		listeners.remove(recListener);
	}
	
	public void notificeChange(Object object){
		for(OnLineDataListener listener:listeners){
			listener.flushOnLineData(object);
		}
	}
	
    public void flushRecList(Object object){
    	notificeChange(object);
    }
	
}
