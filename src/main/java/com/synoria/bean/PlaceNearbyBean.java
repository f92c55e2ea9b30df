/*
 * Summary of one nearby place: title, text, price with unit and coupon, picture id, point, POI id
 * and type, rank and counts. POIDetailInfoBean keeps arrays of these.
 */
package com.synoria.bean;

import java.io.Serializable;

public class PlaceNearbyBean implements Serializable {
	public String m_strTitle = "";
	public String m_strContent = "";
	public int m_nPrice = 0;
	public int m_nUnit = 0;
	public int m_nPicId = 0;
	public float m_fPtX = 0;
	public float m_fPtY = 0;
	
	public int  m_nPoiId = 0;
	public int m_poiType = 0;	
	
	public int m_nCoupon = 0;
	public float m_fRank = 0;
	public int m_nPackageId = 0;
	public int m_nLikeNumber = 0;
	public int m_nReadNumber = 0;
	public int m_nReviewNumber = 0;
	
	public PlaceNearbyBean(){}
}
