/*
 * Holds a static name and integer coordinates, starting as an empty string and zeros.
 */
package com.common.db.shareDb.bean;

public class StaticPOIInfo {
	public String m_sStaticName;
	public int m_nStaticLat;
	public int m_nStaticLng;
	public StaticPOIInfo() {
		m_sStaticName = "";
		m_nStaticLat = 0;
		m_nStaticLng = 0;
	}
	
}
