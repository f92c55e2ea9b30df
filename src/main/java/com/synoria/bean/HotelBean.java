/*
 * Public fields for one hotel listing. The constructor sets every field explicitly.
 */
package com.synoria.bean;

public class HotelBean {
	public String m_strTitle;
	public String m_strSummary;
	public int m_nPrice;
	public int m_nUnit;
	public int m_nStar;
	public boolean m_bHasStar;
	public int m_nPicId;
	public float m_fPtX;
	public float m_fPtY;
	public int m_nPoiId;	
	public int m_poiType;	
	public int m_nCoupon;	
	public int m_nPhotoNum;	
	public float m_fRank;
	public int m_nPackageId;
	public int m_nLikeNumber;
	public int m_nReadNumber;
	public int m_nReviewNumber;
	
	/**
	 * m_bHasStar is the only field that starts true. m_nCoupon starts at 0 here, whereas
	 * DetailInfoBean starts its coupon at 100.
	 */
	public HotelBean(){
		m_strTitle ="";
		m_strSummary = "";
		m_nPrice = 0;
		m_nUnit = 0;
		m_nStar = 0;
		m_bHasStar = true;
		m_nPicId = 0;
		m_fPtX = 0.0f;
		m_fPtY = 0.0f;
		m_nPoiId = 0;
		m_poiType = 0;		
		m_nCoupon = 0;		
		m_nPhotoNum = 0;
		m_fRank = 0.0f;
		m_nPackageId = 0;
		m_nLikeNumber = 0;
		m_nReadNumber = 0;
		m_nReviewNumber = 0;
	}
	
}
