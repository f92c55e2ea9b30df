/*
 * Flat set of public fields describing one detail entry, with no methods. Most fields start at 0,
 * false or an empty string. The last few fields have no initialiser, so they start at 0, false or
 * null. An int picture id and a long one are kept side by side.
 */
package com.synoria.bean;

import com.synoria.map.bean.HotelSummary;

public class DetailInfoBean {
	public String m_strTitle = "";
	public String m_strSummary = "";
	public int m_nPrice = 0;
	public int m_nUnit = 0;
	public int m_nPicId = 0;
	public long m_lPicId = 0;
	public float m_fPtX = 0;
	public float m_fPtY = 0;
	public long m_lItemId = 0;
	public int m_poiType = 0;
	/**
	 * The only numeric field given a non-zero default.
	 */
	public int m_nCoupon = 100;
	public int m_nPhotoNum = 0;
	public float m_fRank = 0.0f;
	public int m_nPackageId = 0;
	public String m_sZipFullPath = "";	
	public int m_nLikeNumber = 0;
	public int m_nReadNumber = 0;
	public int m_nReviewNumber = 0;
	public long m_lDateTime = 0;
	public int m_nStarCuisine = 0;
	public boolean m_bHasStarCuisine = false;
	public String m_sOnlineRelativePath  = "";
	public String m_sStaticName = "";
	public int m_nStaticLat = 0;
	public int m_nStaticLng = 0;
	public String m_strAddress = "";
	public int m_OrigPoitype = 0;
	public int m_poiSponsorType = 0;
	public int m_poiRecommendedType = 0;
	public int viewType;
	public float m_fExpediaPrice;
	public boolean m_bHasExpediaPrice;
	public long tripId;

	/**
	 * Stays null until assigned, so readers must check it before use.
	 */
	public HotelSummary hotelSummary;
}
