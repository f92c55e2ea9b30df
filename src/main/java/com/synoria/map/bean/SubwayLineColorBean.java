/*
 * Pairs a line name, empty by default, with an int colour value, 0 by default.
 */
package com.synoria.map.bean;

public class SubwayLineColorBean {
	public String strLineName = "";
	public int RGBcolor = 0;
}
