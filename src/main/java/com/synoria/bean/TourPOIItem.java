/*
 * Tour POI name, intro, image name, id, type and simple name as public fields.
 */
package com.synoria.bean;

public class TourPOIItem {
	public String m_strPoiName = null;
	public String m_strPoiIntro = null;
	public String m_strImageName = null;
	public float m_fx = 0;
	public float m_fy = 0; 
	public int m_poiId = 0;	
	public int m_poitype = 0;
	public String m_strSimpleName = null;
}
