/*
 * Callback that receives the new traffic type from TrafficTypeChangeLogic.
 */
package com.synoria.map.logics;

public interface TrafficTypeChangeListener
{
	public void tranficTypeChanged(int trafficType);
}
