/*
 * Serializable bundle of public fields describing one map point for the info bar, such as a POI,
 * experience, moment, trip, snapshot or Boobuz user. equals picks the identity key from the
 * argument's m_OrigPoitype, so two items match on that one key and every other field is ignored.
 * GetExpediaBookingId cuts a booking id out of m_sBookingId, and IsExpediaPOI combines that id
 * with the recommended type.
 */
package com.synoria.map.bean;

import android.text.TextUtils;

import com.synoria.chat.bean.ExperienceInfo;
import com.synoria.utils.Constant;

import java.io.Serializable;
import java.util.List;

public class InfoBarItem implements Serializable {
	public String m_sContent;
	public int m_eItemCategory;
	public double m_fx = 0;
	public double m_fy = 0;
	public String address;
	public FilterConditionBean filterBean;
	
	public long m_lDateTime;
	public String m_strResultText = null;
	public String remark = "";
	public int m_OrigPoitype = 0;
	public int m_poiSponsorType = 0;
	public int m_poiRecommendedType = 0;
	public String m_sBookingId = "";
	public int m_nPoiId = 0;
	public ExperienceInfo experienceInfo;
	public List<ExperienceInfo> experienceInfos;
	public String typeNameRemark = "";
	public String m_strSimpleName = "";
	public long m_nSmallPicId = 0;
	public int m_nPackageId = 0;
	public String m_iconName="";
	public String m_sStaticName;
	public int m_nLikeNum = 0;
	public int m_nDisLikeNum = 0;
	public int m_nReadNum = 0;
	public int m_nTripId = 0;
	public long m_lTripId = 0;
	public int m_brandtype = 0;
	public boolean m_bContainHouseNumber = false;
	public boolean m_bPureDigitHouseBlock = false; 

	public long m_lOnlinePoiId = 0;
	public long productId;
	public boolean isBoobuz = false;
	public boolean isMineBoobuz = false;
	public long m_lBoobuzUserId = 0;
	
	public String nickName;//Boobuz Nickname
	public String userAvatar;//Boobuz Avatar
	public String poiDistance;
	public String poiAddress;
	public boolean bProduct = false;
	public boolean showPosition = true;
	public int next_poiId = 0;
	public int next_poiType = 0;	
	public String m_sZipFullPath = "";
	public List<PhotoInfo> momentAttachments;
	public boolean m_bOpen = false;
	public boolean m_bHasOnlineInfo = false;
	public String photoString;
	public String userString;
	public int momentType;
	public float showPrice;
	public int showUnit;
	public boolean isShowPrice;
	public boolean experienceDeleted =false;
	public int m_nFootprintPos;
	public boolean isClickNotification = false; 
	public boolean isClickJump2Boobuz = true;
	public boolean m_bHasGeneInfo = false;
	public boolean m_bAutoLike = false;
	public long m_nStaticLat;
	public long m_nStaticLng;
	
	public long hotelId;

	public boolean isCacheSnapShot = false;
	public boolean isSharePoi = false;
	public long snapShotId;
	
	public boolean m_bBoobuzMale = true;
	public int m_nBoobuzProfileType = 0;
	public boolean bAlwaysShowPosition = false;
	public boolean isShowRecommendedPoi = false;
	
	public boolean isClickMapPOI = false;
	public boolean isLandmarkRotation = false;
	public boolean isLandMark = false; 
	public boolean isViatorPoi = false;
	
	public long experienceId;
	public long roomId;
	
	public String roomName;
	public String roomJid;
	public boolean isShowHoverBtn = false; //show hover button
	public int hoverType = 0;
    public String notificationMsgType;
    public boolean isLoadOnLineInfo = false;
    public String onLineHotelUrl = "";

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (!(o instanceof InfoBarItem))
			return false;
		InfoBarItem  infoBarItem = (InfoBarItem)o;
		// an experience item with the same id matches; otherwise it is compared like a normal POI below
		if(infoBarItem.m_OrigPoitype == Constant.POI_TYPE_EXPERIENCE && infoBarItem.experienceId == this.experienceId){
			return true;
		}
		// Each branch below checks only its own key and returns false on a mismatch; when it
		// matches, control falls through to the final true.
		if(infoBarItem.m_OrigPoitype == Constant.POI_TYPE_PHOTO_TEXT)
		{
			if(infoBarItem.m_nFootprintPos != this.m_nFootprintPos)
			{
				return false;
			}
		}
		else if(infoBarItem.m_OrigPoitype == Constant.POI_TYPE_BOOBUZ)
		{
			if(infoBarItem.m_lBoobuzUserId != this.m_lBoobuzUserId)
			{
				return false;
			}
		}
		else if(infoBarItem.m_OrigPoitype == Constant.POI_TYPE_MOMENT)
		{
			// Moment items need both the local and the online POI id to be equal; one differing id
			// is enough to return false.
			if(infoBarItem.m_nPoiId != this.m_nPoiId||infoBarItem.m_lOnlinePoiId != this.m_lOnlinePoiId)
			{
				return false;
			}
		}
		else if(infoBarItem.m_OrigPoitype == Constant.POI_TYPE_SNAPSHOT){
			if(infoBarItem.experienceId != this.experienceId){
				return false;
			}
		}
		else
		{
			// Trip items match on m_lTripId alone; any other type needs equal m_nPoiId and equal
			// type, so two items with POI id 7 but different types are unequal.
			if(infoBarItem.m_OrigPoitype == Constant.POI_TYPE_TRIP)
			{
				if(infoBarItem.m_lTripId != this.m_lTripId){
					return false;
				}
			}
			else if ((infoBarItem.m_nPoiId != m_nPoiId||infoBarItem.m_OrigPoitype != this.m_OrigPoitype))
			{
				return false;
			}
		}
		// Reached only when the chosen branch found its key equal.
		return true;
	}

	public boolean IsExpediaPOI()
	{
		// True only when Constant.IsRecom_HOTEL accepts the recommended type and a non-empty id
		// can be parsed from m_sBookingId.
		return Constant.IsRecom_HOTEL(this.m_poiRecommendedType) && (!TextUtils.isEmpty(this.GetExpediaBookingId()));
	}
    
    public boolean IsViatorPOI()
    {
    	return this.isViatorPoi;
    }
    


    public String GetExpediaBookingId(){
		// The id runs from index 1 up to ";E", skipping the first character: "X12345;E" gives
		// "12345". With the default "" or with ";E" at index 0, the result is "".
		int nIndex = this.m_sBookingId.indexOf(";E");
		if(nIndex > 0){
			return this.m_sBookingId.substring(1, nIndex);
		}
		else{
			return "";
		}
	}
}
