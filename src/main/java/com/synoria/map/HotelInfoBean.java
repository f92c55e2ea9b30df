/*
 * Holds one hotel search answer as a serializable bean: a hotel list and a more-results flag, both
 * with getters and setters, plus a cache key and cache location that have getters only, so nothing
 * in this class sets them.
 */
package com.synoria.map;

import com.synoria.map.bean.HotelListBean;
import java.io.Serializable;

public class HotelInfoBean implements Serializable {
    private String cacheKey;
    private String cacheLocation;
    private HotelListBean HotelList;
    private boolean moreResultsAvailable;

    public String getCacheKey() {
        return cacheKey;
    }

    public String getCacheLocation() {
        return cacheLocation;
    }

    public HotelListBean getHotelList() {
        return HotelList;
    }

    public void setHotelList(HotelListBean HotelList) {
        this.HotelList = HotelList;
    }

    public boolean isMoreResultsAvailable() {
        return moreResultsAvailable;
    }

    public void setMoreResultsAvailable(boolean moreResultsAvailable) {
        this.moreResultsAvailable = moreResultsAvailable;
    }
}
