/*
 * One step of a route guide: index, turn picture, distance, current and next road names and types,
 * city, removed segment ids, traffic length, path index and traffic flags.
 */
package com.synoria.bean;

import java.io.Serializable;

public class RoadbookInfoBean implements Serializable {
	public int nIndex = 0;
	public String sTurnPic = "";
	public int nDistance = -1;
	public String sCurRoadName = "";
	public String sNextRoadName = "";
	public int nCurRoadType = 0;
	public int nNextRoadType = 0;
	public String sCityName = "";
	public int[] nDelSegIDs;
	public int nTrafficFlowLength;
	public int nPathIndex = 0;
	public boolean bIsTrafficBook = false;
	public boolean bIsTrafficIncident = false;
}
