/*
 * List-entry data for a restaurant: title, summary, price with unit and coupon, cuisine code,
 * picture, point, POI id and type, photo count, rank and counts.
 */
package com.synoria.bean;

import java.io.Serializable;

public class RestaurantBean implements Serializable {
	public String m_strTitle = "";
	public String m_strSummary = "";
	public int m_nPrice = 0;
	public int m_nUnit = 0;
	public int m_nCuisine = 0;
	/**
	 * Starts true even while m_nCuisine is still 0.
	 */
	public boolean m_bHasCuisine = true;
	public int m_nPicId = 0;
	public float m_fPtX = 0;
	public float m_fPtY = 0;
	
	public int  m_nPoiId = 0;
	public int m_poiType = 0;
	public int m_nCoupon = 0;
	public int m_nPhotoNum = 0;
	public float m_fRank = 0;
	public int m_nPackageId = 0;
	
	public int m_nLikeNumber = 0;
	public int m_nReadNumber = 0;
	public int m_nReviewNumber = 0;
	public RestaurantBean() {}
}
