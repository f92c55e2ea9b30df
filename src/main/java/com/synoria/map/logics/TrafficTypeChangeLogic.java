/*
 * Holds the current traffic type in one shared instance and pushes each change to registered
 * listeners in registration order.
 */
package com.synoria.map.logics;

import java.util.LinkedList;
import java.util.List;

public class TrafficTypeChangeLogic 
{
	private List<TrafficTypeChangeListener> trafficTypeChangeListeners = new LinkedList<TrafficTypeChangeListener>();
	private static TrafficTypeChangeLogic instance;
	private int trafficType;
	
	public static TrafficTypeChangeLogic getInstance()
	{
		if(instance == null)
		{
			instance = new TrafficTypeChangeLogic();
		}
		return instance;
	}
	
	public void addListener(TrafficTypeChangeListener listener)
	{
		trafficTypeChangeListeners.add(listener);
	}
	
	public void removeListener(TrafficTypeChangeListener listener)
	{
		trafficTypeChangeListeners.remove(listener);
	}
	
	
	/**
	 * Every call notifies, even when the type is unchanged.
	 */
	public void changeTrafficType(int trafficType)
	{
		this.trafficType = trafficType;
		notificeChange();
	}
	
	public void notificeChange()
	{
		// A listener must not add or remove listeners during the callback, or the iterator throws
		// ConcurrentModificationException.
		for(TrafficTypeChangeListener listener : trafficTypeChangeListeners)
		{
			listener.tranficTypeChanged(trafficType);
		}
	}

}
