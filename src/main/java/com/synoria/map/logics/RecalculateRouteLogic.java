/*
 * Shared registry of RecalculateRouteListener callbacks, created on the first getInstance call.
 * notifyChange calls each listener's onchange, with no arguments, in registration order.
 */
package com.synoria.map.logics;

import java.util.ArrayList;
import java.util.List;

public class RecalculateRouteLogic {
    private static RecalculateRouteLogic instance;
    /**
     * The list is created on the first addListener, so removeListener and notifyChange do nothing
     * until then.
     */
    private List<RecalculateRouteListener> listeners = null;
    
    private RecalculateRouteLogic(){
    	
    }
    
    public static RecalculateRouteLogic getInstance(){
    	if(instance == null){
    		instance = new RecalculateRouteLogic();
    	}
    	return instance;
    }
    
    public void addListener(RecalculateRouteListener listener){
    	if(listeners == null){
    		listeners = new ArrayList<RecalculateRouteListener>();
    	}
    	listeners.add(listener);
    }
    
    public void removeListener(RecalculateRouteListener listener){
    	if(listeners != null){
    		listeners.remove(listener);
    	}
    }
    
    public void notifyChange(){
    	if(listeners != null){
    		for(RecalculateRouteListener listener:listeners){
    			listener.onchange();
    		}
    	}
    	
    }
    
    public interface RecalculateRouteListener{
    	public void onchange();
    }
}
