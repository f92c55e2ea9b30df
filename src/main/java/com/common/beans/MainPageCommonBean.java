/*
 * Holds one main-page list item, such as a trip or booking, with public fields that callers may
 * also reach through a few getters and setters. It has no logic beyond those accessors and two
 * class-level type constants.
 */
package com.common.beans;

public class MainPageCommonBean {

    public MainPageCommonBean() {
    }

    /**
     * Public fields can be set directly or through setters; both reach the same storage. These
     * four strings start null, while the m_ strings below start as empty strings.
     */
    public String imgUrl;
    public String distanceStr;
    public String titleName;
    public int type;
    public int subType;
    // itembar or title
    public String m_strTitle = "";
    public String m_strSummary = "";
    public int m_nPrice = 0;
    public int m_nPicId = 0;
    public long m_lPicId = 0;
    public float m_fPtX = 0.0f;
    public float m_fPtY = 0.0f;
    public long m_lItemId = 0;
    public int m_poiType = 0;
    public int m_OrigPoitype = 0;
    public int m_poiSponsorType = 0;
    public int m_poiRecommendedType = 0;
    /**
     * Starts at 100, unlike the other numeric fields, which start at 0.
     */
    public int m_nCoupon = 100;
    public int m_nPhotoNum = 0;
    public float m_fRank = 0;


    public int m_nPackageId = 0;
    public String m_sZipFullPath = "";
    public int m_nLikeNumber = 0;
    public int m_nReadNumber = 0;
    public int m_nReviewNumber = 0;
    /**
     * 0l is a long literal, so this starts at 0.
     */
    public long m_lDateTime = 0l;

    public int m_nStarCuisine = 0;
    public boolean m_bHasStarCuisine = false;

    public String m_sBookingId = "";

    public int m_nUnit = 0;//0:公制,1:英制

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    // 比如说Online Map类型的时候表示本地地图中某个点在本地路径的静态名字
    public String m_sStaticName = "";

    // 比如说Online Map类型的时候表示本地地图中某个点在本地XY值
    public int m_nStaticLat = 0;
    public int m_nStaticLng = 0;

    public String m_strAddress = "";

    public String m_sOnlineRelativePath = "";

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDistanceStr() {
        return distanceStr;
    }

    public void setDistanceStr(String distanceStr) {
        this.distanceStr = distanceStr;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Static but not final: every instance shares them, and any code can reassign them at runtime;
     * they start at 0 and 1.
     */
    public static int IS_TRIP = 0;
    public static int IS_BOOKING = 1;
}
