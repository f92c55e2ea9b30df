/*
 * Holds everything a POI detail page shows: identity and type codes, contact and location,
 * counters, local and online photos, description, booking offers, reviews, nearby places, related
 * trips and user extension data. Description and nickname are stored as raw bytes and turned into
 * strings only when read. The booking helpers use m_poiRecommendedType, m_nOrigPoiType and
 * m_sBookingId to decide whether the POI is a hotel or an attraction offer. They also pull out the
 * booking id in the form the partner needs.
 */
package com.synoria.bean;

import android.text.TextUtils;

import com.synoria.map.bean.PhotoInfo;
import com.synoria.utils.Constant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class POIDetailInfoBean implements Serializable {
    public int m_nCityId;
    public boolean m_bOnlinePOI = false;
    public long m_lServerPoiId = 0;
    public String m_sStaticName = "";
    public int m_nStaticLat = 0;
    public int m_nStaticLng = 0;
    public int m_nPoiType = 0;
    /**
     * IsViatorPOI checks this original type, not m_nPoiType.
     */
    public int m_nOrigPoiType = 0;
    public int m_poiSponsorType = 0;
    public int m_poiRecommendedType = 0;

    /*************基本信息分栏**************/
    public String m_telephone = null;
    public boolean m_bShowTelOnTop = true;

    public String m_strAddress = null;
    public boolean m_bShowLatLng = true;
    public double m_Longitude = 0;
    public double m_Latitude = 0;

    /************ likenum readnum talknum分栏 **************/
    public int m_nLikeNum = 0;
    public int m_nReadNum = 0;
    public int m_nTalkNum = 0;


    /************照片分栏**************/
    public int m_nSmallPicId = 0;
    public int m_nPicId = 0;
    public int m_nPackageId = 0;
    //for download zip photo
    public String m_sZipFullPath = "";
    public String m_sOnlineRelativePath = "";

    /************* 本地的照片，id, 和本地存放的路径 ****************/
    public long[] m_lLocalPhotoIds = null;
    public String[] m_slocalPhotoPath = null;
    
    /************* 在线的照片***************/
    public String[] m_sOnlinePhotoPaths = null;

    public String m_strDescription = null;
    /**
     * Raw bytes behind getDescription. They are kept apart from m_strDescription, and nothing here
     * syncs the two.
     */
    public byte[] m_byteDescription = null;
    public int m_nStarCusine = 0;

    public String m_strSummary = "";

    /************* 预定信息 ****************/
    public POIDetailBookInfoBean m_bookinfoBeans[] = null;
    public POIDetailBookInfoBean[] m_nextbookinfoBeans = null;//加载更多

    public RecommendationBean[] m_recommendationBeans = null;
    public int m_nPoiCategory = 0;

    public String m_strUser = "";
    public long m_nUserId = 0;
    public long m_nUserPhotoPicId = 0;
    public String m_sUserPhotoZipFullPath = "";

    public long m_lDateTime = 0;

    /************* poi简介所在城市 ****************/
    public String m_strCity = "";
    public int m_nRecommendedType = 0;

    public String m_strEmail = "";
    public String m_strWebsite = "";


    public boolean m_bHasPoiRank = false;
    public float m_fRank = 0.0f;
    public int m_nReviewNum = 0;//review number
    public int m_nRank1Total = 0;
    public int m_nRank2Total = 0;
    public int m_nRank3Total = 0;
    public int m_nRank4Total = 0;
    public int m_nRank5Total = 0;
    public boolean m_bHasTourContent = false;


    /************* 游记 ****************/
    public NewTravelBookBean travelBookBean = null;

    /************************************* 推荐行程 ***************************/
    public NewTripBean recommenedTripBean = null;

    /************* 预定POI信息,热门Tag ****************/
    public TicketBean[] m_attractionBeans = null;
    public TicketBean[] m_playBeans = null;
    public RestaurantBean[] m_reataurantBeans = null;
    public ShoppingBean[] m_shoppingBeans = null;
    public HotelBean[] m_hotelBeans = null;

    /*************  附近POI等信息 *************/
    public PlaceNearbyBean[] m_placeNearbyBeans = null;

    /************* 合作方Nearby附近的信息 ****************/
    public PlaceNearbyBean[] m_partnerNearbyBeans = null;

    public PlaceNearbyBean[] m_placepartnerNearbyBeans = null;

    /************************************* POI推荐之景点应用 ***************************/
    public String m_snapTitle = "";
    public int[] m_photoIDs = null;
    public String[] m_photoUrls = null;//原图下载地址
    public String[] m_photoThumbUrls = null;//缩略图下载地址

    public NewTripBean m_tripBean = null;
    public boolean m_bLocalInfo = true;
    /**
     * Starts as an empty list, not null.
     */
    public List<PhotoInfo> m_onlineInfoPhoto = new ArrayList<PhotoInfo>();
    /******************  boobuz扩展信息 ******************/
    public long m_lBoobuzUserId = 0;
    public int m_nBoobuzHatType = 0;
    public int m_nBoobuzMilesValue = 0;
    public boolean m_bBoobuzMale = true;
    public int m_nBoobuzProfileType = 0;
    public boolean m_bBoobuzFollowed = false;
	/********** 置顶图片 ******************/
    public String sImageUrl = "";
    
    /**
     * Raw bytes behind getNickname.
     */
    public byte[] byteNickName = null;
    /**
     * Both IsExpediaPOI and IsViatorPOI require this to be non-empty. GetExpediaBookingId reads it
     * without a null check.
     */
    public String m_sBookingId = "";
    public String hotelId = "";
    /**
     * Tells GetExpediaBookingId whether m_sBookingId is already the plain id or still in the
     * stored offline form.
     */
    public boolean isOnLineInfo = false;

    /**
     * Decodes with the platform default charset, and turns a null array into an empty string.
     */
    public String getDescription() {
        return m_byteDescription == null ? "" : new String(m_byteDescription);
    }
    public String getNickname() {
        return byteNickName == null ? "" : new String(byteNickName);
    }
    public String m_sOpeningTime = "";

    /**
     * In the offline form, the id lies between the first character and ";E". For example,
     * "X12345;E" yields "12345". A missing ";E", or one at index 0, yields an empty string.
     */
    public String GetExpediaBookingId() {
        if (isOnLineInfo) {
            return m_sBookingId;
        }
        // offline booking id: text between the first character and ";E"
        int nIndex = m_sBookingId.indexOf(";E");
        return nIndex > 0 ? m_sBookingId.substring(1, nIndex) : "";
    }

    /**
     * True only when Constant.IsRecom_HOTEL accepts the recommended type and a booking id is
     * present.
     */
    public boolean IsExpediaPOI() {
        return Constant.IsRecom_HOTEL(m_poiRecommendedType) && !TextUtils.isEmpty(m_sBookingId);
    }

    /**
     * Either an attraction recommendation type or an original trip type qualifies, but a booking
     * id is needed in both cases.
     */
    public boolean IsViatorPOI() {
        return (Constant.IsRecom_ATTRACTION(m_poiRecommendedType) || Constant.POI_TYPE_TRIP == m_nOrigPoiType)
                && !TextUtils.isEmpty(m_sBookingId);
    }
}
