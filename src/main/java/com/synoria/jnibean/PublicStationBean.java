package com.synoria.jnibean;

import java.io.Serializable;

/**
 * Station and turn picture names have no initializer and stay null until set.
 */
public class PublicStationBean implements Serializable {

	public String stationName;
	public int nPathIndex; 
	public int nTime; //how much time will take after use this instruction
	public int nDistance; //how much distance will take after use this instruction
	public String strTurnPic; // turn picture name
}
