/*
 * Plain data for one nearby photo: author, city, text, small and big picture ids, point, time,
 * user and POI ids, rank and counts.
 */
package com.synoria.bean;

public class PhotoNearbyBean {
	public String m_strUser = "";
	public String m_strCity = "";
	public String m_strContent = "";
	public String m_strTitle = "";
	public int m_nSmallPicId = 0;
	public int m_nBigPicId = 0;
	public float m_fPtX = 0;
	public float m_fPtY = 0;
	public long m_lDateTime = 0;
	public int m_nUserId = 0;
	public int m_nPoiId = 0;
	/**
	 * Unlike the other numeric fields this starts at 183, not 0, so a new bean already carries
	 * that type.
	 */
	public int m_poiType = 183;
	public int m_nPackageId = 0;
	//for download zip photo
	public String m_sZipFullPath = "";
	
	public float m_fRank = 0;
	public int m_nReviewNumber = 0;
	
	public int m_nLikeNum = 0;
	public int m_nReadNumber = 0;

	public PhotoNearbyBean(){}
}
