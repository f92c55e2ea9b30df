/*
 * Summarises one public-transport route option: its id, line names, total time, distance and
 * walking distance, station counts by type, and its first and last station and line.
 */
package com.synoria.jnibean;

import java.io.Serializable;

public class PublicRouteBean implements Serializable{
	public int nPathId = 0;
	public String[] vLineNames = null;//path line name
	public int nTime = 0;
	public int nDistance = 0;
	public int nRailStationNum = 0;
	public int nBusStationNum = 0;
	public int nFootDistance = 0;
	public String sFirstStation = "";
	public String sFirstLine = "";
	public String sLastStation = "";
	public String sLastLine = "";
}
