/*
 * Carries one search result as public mutable fields that callers fill and read directly: display
 * text, distance, highlight positions, image names, category and flags, coordinates, POI, trip,
 * icon, package, price and rating values. Strings start as null or empty and numbers at zero, so
 * readers must handle both null and empty text. It extends the base search item, implements
 * Serializable, and toString renders a subset of the fields for logging.
 */
package com.synoria.bean;

import com.synoria.map.bean.BaseSearchItem;

import java.io.Serializable;
import java.util.Arrays;

public class SearchResultItem extends BaseSearchItem implements Serializable {
	
	/**
	 * Leaves every field at its initializer value; callers set the fields they need afterwards.
	 */
	public SearchResultItem(){
		
	}
	public String m_strResultText = null;
	public String m_strDistance = null;
	/**
	 * Null until set; toString prints it through Arrays.toString, which gives the element list or
	 * the text null.
	 */
	public int[] m_arrHighLightPos = null;
	public String m_strBeginImageName = null;
	public String m_strEndImageName = null;
	public int m_eItemCategory = 0;
	public int m_nViewMoreCount = 0;
	public boolean m_bContainHouseNumber = false;
	public boolean m_bPureDigitHouseBlock = false;
	public boolean m_bIsStreet = false;
	public float m_fx = 0;
	public float m_fy = 0; 
	public int m_poiId = 0;	
	public long m_lTripId = 0;	
	public String m_strSimpleName = null;
	public int m_poitype = 0;
	public int m_OrigPoitype = 0;
	public int m_poiSponsorType = 0; //sponsor poi
	public int m_poiRecommendedType = 0;
	public String m_sBookingId = "";
	public String m_iconName = "";
	public int m_brandtype = 0;
	public int m_nSmallPicId = 0;
	public long m_lSmallPicId = 0;
	public int m_nPackageId = 0;

	public String m_sZipFullPath="";
	public  int           m_nLikeNum=0;
	public  int           m_nDisLikeNum = 0;
	public int m_nPrice = 0;
	public int m_nUnit = 0;
	
	public boolean m_bBoobuzMale = true;
	public int m_nBoobuzProfileType = 0;
	public int m_nNormalResultIndex = 0;
	public String       navSize;
	public String       tourSize;
	
	@Override
	public String toString() {
		return "SearchResultItem [m_strResultText=" + m_strResultText
				+ ", m_strDistance=" + m_strDistance + ", m_arrHighLightPos="
				+ Arrays.toString(m_arrHighLightPos) + ", m_strBeginImageName="
				+ m_strBeginImageName + ", m_strEndImageName="
				+ m_strEndImageName + ", m_eItemCategory=" + m_eItemCategory
				+ ", m_bContainHouseNumber=" + m_bContainHouseNumber
				+ ", m_bPureDigitHouseBlock=" + m_bPureDigitHouseBlock
				+ ", m_bIsStreet=" + m_bIsStreet + ", m_fx=" + m_fx
				+ ", m_fy=" + m_fy + ", m_poiId=" + m_poiId
				+ ", m_strSimpleName=" + m_strSimpleName + ", m_OrigPoitype="
				+ m_OrigPoitype + ", m_iconName=" + m_iconName
				+ ", m_brandtype=" + m_brandtype + ", m_nSmallPicId="
				+ m_lSmallPicId + ", m_nPackageId=" + m_nPackageId
				+ ", m_nLikeNum=" + m_nLikeNum + ", m_nDisLikeNum="
				+ m_nDisLikeNum + "]";
	}
	
	
	
}
