/*
 * Static POI name with integer latitude and longitude, defaulting to empty and zero.
 */
package com.synoria.bean;

public class StaticPOIInfo {
	public String m_sStaticName = "";
	public int m_nStaticLat = 0;
	public int m_nStaticLng = 0;

}
