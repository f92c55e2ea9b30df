/*
 * Serializable holder of display data, with nearly all state in public fields set directly by
 * callers. It carries content and category, double coordinates, point-of-interest ids and types,
 * pricing, like, dislike and read counts, trip ids, user and position strings and display flags.
 * Two methods derive values: one cuts a booking id out of m_sBookingId, the other returns a stored
 * flag.
 */
package com.common.db.shareDb.bean;

import java.io.Serializable;

public class InfoBarItem implements Serializable {

	public long experienceId;
	public int momentType;
	public long snapShotId;
	public String notificationMsgType;

	public String remark = "";
	public float showPrice;
	public int showUnit;
	public String typeNameRemark = "";

	public String m_sContent;
	public int m_eItemCategory;
	public String m_strResultText = null;
	public double m_fx = 0.0, m_fy = 0.0;
	public int m_OrigPoitype = 0;
	public int m_poiSponsorType = 0;
	public int m_poiRecommendedType = 0;

	public long productId;
	public String m_sBookingId = "";
	public int m_nPoiId = 0;
	public String m_strSimpleName = "";

	public long m_nSmallPicId = 0;
	public int m_nPackageId = 0;
	public String m_iconName = "";
	public int m_nLikeNum = 0;
	public int m_nDisLikeNum = 0;
	public int m_nReadNum = 0;

	/**
	 * m_nTripId and m_lTripId are separate fields; setting one does not change the other.
	 */
	public int m_nTripId = 0;
	public long m_lTripId = 0;
	public int m_brandtype = 0;

	public boolean m_bContainHouseNumber = false;
	public boolean m_bPureDigitHouseBlock = false;
	public long m_lOnlinePoiId = 0;

	public boolean isBoobuz = false;
	public boolean isMineBoobuz = false;
	public long m_lBoobuzUserId = 0;
	public int next_poiId = 0;
	public int next_poiType = 0;
	public String m_sZipFullPath = "";
	public boolean m_bOpen = false;
	public boolean m_bHasOnlineInfo = false;

	public boolean bProduct = false;
	public boolean showPosition = true;
	/**
	 * Held as long here, while StaticPOIInfo and the address beans keep static coordinates as int.
	 */
	public long m_nStaticLat;
	public long m_nStaticLng;

	public String m_sStaticName;
	public long m_lDateTime;
	public String address;
	public int m_nFootprintPos;
	public String nickName;
	public String userAvatar;
	public String photoString;
	public String userString;
	public String poiDistance;
	public String poiAddress;
	public boolean experienceDeleted = false;
	public boolean isClickNotification = false;
	public boolean isClickJump2Boobuz = true;
	public boolean m_bHasGeneInfo = false;
	public boolean m_bAutoLike = false;
	public boolean isCacheSnapShot = false;
	public boolean isSharePoi = false;
	public boolean m_bBoobuzMale = true;
	public int m_nBoobuzProfileType = 0;
	
	public boolean bAlwaysShowPosition = false;
	
	public boolean isShowRecommendedPoi = false;
	public boolean isClickMapPOI = false;
	
	public boolean isLandmarkRotation = false;
	
	public String GetExpediaBookingId() {
		// Takes the text between the first character and the first ";E": for "#123;E9" the index
		// is 4 and the result is "123".
		int nIndex = m_sBookingId.indexOf(";E");
		// An index of 0 or no match (-1) gives an empty string; the empty default of m_sBookingId
		// also gives an empty string.
		if (nIndex > 0) {
			return m_sBookingId.substring(1, nIndex);
		}
		return ""; 
	}

	public boolean isLandMark = false;
	public boolean isViatorPoi = false;
	public boolean IsViatorPOI() {

		return isViatorPoi;
	}
	
	public boolean isShowHoverBtn = false;
	public int hoverType = 0;
	
}
