package com.synoria.map.bean;

import com.synoria.bean.POIDetailBookInfoBean;

import java.io.Serializable;

/**
 * Serializable bundle of public fields with no methods, so every field is read and written
 * directly. Four int fields start at explicit values: poiResourceType at 1 and three type fields
 * at 0. The two POIDetailBookInfoBean arrays, currBookInfoBean and filterBean start null.
 */
public class ProductIntentBean implements Serializable {

    public String staticName;
    public String iconName;
    public double staticLat;
    public double staticLng;
    public String hotelPhoneNumber;
    public String expediaBookingId;
    public int packageId;
    //1 book now 0 Pay at the property
    public boolean bPayNow;
    //own recommend upload
    public int poiId;
    public long smallPicId;
    public int poiSponsorType=0;
    public int poiRecommendedType=0;
    public int origPoitype=0;
    public int poiResourceType = 1;
    public POIDetailBookInfoBean [] bookInfoBeans;
    public POIDetailBookInfoBean currBookInfoBean;
    public int cityId;
    public String title;
    public long checkIn;
    public long checkOut;
    public FilterConditionBean filterBean;
    public long m_lTripId;

    //other Supplier
    public String hotelImgURL;
    public POIDetailBookInfoBean [] otherBookInfoBeans;
}
