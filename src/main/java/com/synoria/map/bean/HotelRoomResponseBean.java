/*
 * Read-only description of one room offer: bed types, room type and images, rate info and rate
 * code, several text fields for cancellation and descriptions, minimum guest age, occupancy per
 * room, smoking preferences and supplier type. All fourteen fields have getters only, so values
 * arrive only through deserialization or reflection, and unset fields stay null or 0.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class HotelRoomResponseBean implements Serializable {
    private BedTypes BedTypes;
    private String cancleStr;
    private String decriptionLong;
    private String descriptStr;
    private String discription;
    private String freeServer;
    private int minGuestAge;
    private String rateCode;
    private RateInfo RateInfos;
    private int rateOccupancyPerRoom;
    private RoomImages RoomImages;
    private RoomType RoomType;
    /**
     * Returned as the raw string; unlike HotelConfirmationBean, this class maps it to no string
     * resource.
     */
    private String smokingPreferences;
    private String supplierType;

    public BedTypes getBedTypes() {
        return BedTypes;
    }

    public String getCancleStr() {
        return cancleStr;
    }

    public String getDecriptionLong() {
        return decriptionLong;
    }

    public String getDescriptStr() {
        return descriptStr;
    }

    public String getDiscription() {
        return discription;
    }

    public String getFreeServer() {
        return freeServer;
    }

    public int getMinGuestAge() {
        return minGuestAge;
    }

    public String getRateCode() {
        return rateCode;
    }

    public RateInfo getRateInfos() {
        return RateInfos;
    }

    public int getRateOccupancyPerRoom() {
        return rateOccupancyPerRoom;
    }

    public RoomImages getRoomImages() {
        return RoomImages;
    }

    public RoomType getRoomType() {
        return RoomType;
    }

    public String getSmokingPreferences() {
        return smokingPreferences;
    }

    public String getSupplierType() {
        return supplierType;
    }
}
