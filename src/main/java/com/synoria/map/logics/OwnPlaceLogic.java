/*
 * Keeps one shared list of DataChangeListener objects. notifyChange calls onChange on each of them
 * in registration order, passing the given object. A listener added twice is called twice.
 */
package com.synoria.map.logics;

import java.util.ArrayList;
import java.util.List;

public class OwnPlaceLogic {

	private static OwnPlaceLogic instance;
    private List<DataChangeListener> listeners = new ArrayList<DataChangeListener>();
	
	private OwnPlaceLogic(){
		
	}
    
	public static OwnPlaceLogic getInstance(){
		if(instance == null){
			instance = new OwnPlaceLogic();
		}
		return instance;
	}
	
	
	public void addListener(DataChangeListener listener){
		listeners.add(listener);
	}
	
	public void removeListener(DataChangeListener listener){
		listeners.remove(listener);
	}
	
	public void notifyChange(Object obj){
		for(DataChangeListener listener :listeners){
			listener.onChange(obj);
		}
	}
}
