/*
 * Holds trip statistics as package-private int fields, each zero until set, with one getter and
 * one setter per field.
 */
package com.synoria.bean;

public class NavStatisticBean 
{
	/**
	 * Each value is stored exactly as set and nothing here derives one from another: nAvgSpeed is
	 * not computed from nTotalDistance and nTotalTime, and nDriveTime plus nStopTime is not
	 * checked against nTotalTime.
	 */
	int nTotalDistance = 0;
	int nMaxheight = 0;
	int nMinHeight = 0;
	int nTotalTime = 0;
	int nDriveTime = 0;
	int nStopTime = 0;
	int nMaxSpeed = 0;
	int nAvgSpeed = 0;
	int nAvgDriveSpeed = 0;
	public int getnTotalDistance() {
		return nTotalDistance;
	}
	/**
	 * Setters accept any int, including negative values; no range is enforced.
	 */
	public void setnTotalDistance(int nTotalDistance) {
		this.nTotalDistance = nTotalDistance;
	}
	public int getnMaxheight() {
		return nMaxheight;
	}
	public void setnMaxheight(int nMaxheight) {
		this.nMaxheight = nMaxheight;
	}
	public int getnMinHeight() {
		return nMinHeight;
	}
	public void setnMinHeight(int nMinHeight) {
		this.nMinHeight = nMinHeight;
	}
	public int getnTotalTime() {
		return nTotalTime;
	}
	public void setnTotalTime(int nTotalTime) {
		this.nTotalTime = nTotalTime;
	}
	public int getnDriveTime() {
		return nDriveTime;
	}
	public void setnDriveTime(int nDriveTime) {
		this.nDriveTime = nDriveTime;
	}
	public int getnStopTime() {
		return nStopTime;
	}
	public void setnStopTime(int nStopTime) {
		this.nStopTime = nStopTime;
	}
	public int getnMaxSpeed() {
		return nMaxSpeed;
	}
	public void setnMaxSpeed(int nMaxSpeed) {
		this.nMaxSpeed = nMaxSpeed;
	}
	public int getnAvgSpeed() {
		return nAvgSpeed;
	}
	public void setnAvgSpeed(int nAvgSpeed) {
		this.nAvgSpeed = nAvgSpeed;
	}
	public int getnAvgDriveSpeed() {
		return nAvgDriveSpeed;
	}
	public void setnAvgDriveSpeed(int nAvgDriveSpeed) {
		this.nAvgDriveSpeed = nAvgDriveSpeed;
	}
	
}
