/*
 * Holds version numbers and size text for two map kinds, tour and nav, through plain getters and
 * setters.
 */
package com.synoria.bean;

public class MapUpdateBean {
	/**
	 * Versions are ints that read 0 until set, while the sizes are Strings that stay null until
	 * set, so display code must handle null.
	 */
	private int tourMapVersion;
	private int navMapVersion;
	private String tourMapSize;
	private String navMapSize;
	public int getTourMapVersion() {
		return tourMapVersion;
	}
	public void setTourMapVersion(int tourMapVersion) {
		this.tourMapVersion = tourMapVersion;
	}
	public int getNavMapVersion() {
		return navMapVersion;
	}
	public void setNavMapVersion(int navMapVersion) {
		this.navMapVersion = navMapVersion;
	}
	public String getTourMapSize() {
		return tourMapSize;
	}
	public void setTourMapSize(String tourMapSize) {
		this.tourMapSize = tourMapSize;
	}
	public String getNavMapSize() {
		return navMapSize;
	}
	public void setNavMapSize(String navMapSize) {
		this.navMapSize = navMapSize;
	}
}
