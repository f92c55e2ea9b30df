/*
 * Callback that POIOnlineDataLogic invokes with each object given to its notificeChange.
 */
package com.synoria.map.logics;

public interface OnLineDataListener {
	public void flushOnLineData(Object object);
}
