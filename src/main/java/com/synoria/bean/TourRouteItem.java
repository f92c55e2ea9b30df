/*
 * Name, image name and id, set field by field or together by the three-argument constructor.
 */
package com.synoria.bean;

public class TourRouteItem {
	public TourRouteItem(){
		
	}
	public TourRouteItem(String name, String imageName , int id){
		m_strPoiName = name;
		m_strImageName = imageName;
		m_nId = id;
	}
	public String m_strPoiName = null;
	public String m_strImageName = null;
	public int m_nId = 0;

}
