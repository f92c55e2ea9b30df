/*
 * Holds a name and two coordinates stored as ints, with plain accessors. No scaling, rounding or
 * range check is applied to the coordinates on set or get.
 */
package com.synoria.map.bean;

/**
 * 离线poi的包含信息
 */
public class OfflinePoiParamInfo {
    /**
     * poi名称
     */
    private  String poiName;
    /**
     * poi纬度
     */
    private int poiLat;
    /**
     * poi经度
     */
    private int poiLng;

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public int getPoiLat() {
        return poiLat;
    }

    public void setPoiLat(int poiLat) {
        this.poiLat = poiLat;
    }

    public int getPoiLng() {
        return poiLng;
    }

    public void setPoiLng(int poiLng) {
        this.poiLng = poiLng;
    }
}
