package com.synoria.map;

import com.synoria.map.bean.HotelListBean;
import java.io.Serializable;

public class HotelInfoBean implements Serializable {
    private String cacheKey;
    private String cacheLocation;
    private HotelListBean hotelList;
    private boolean moreResultsAvailable;

    public String getCacheKey() {
        return cacheKey;
    }

    public String getCacheLocation() {
        return cacheLocation;
    }

    public HotelListBean getHotelList() {
        return hotelList;
    }

    public void setHotelList(HotelListBean hotelList) {
        this.hotelList = hotelList;
    }

    public boolean isMoreResultsAvailable() {
        return moreResultsAvailable;
    }

    public void setMoreResultsAvailable(boolean moreResultsAvailable) {
        this.moreResultsAvailable = moreResultsAvailable;
    }
}
