package com.synoria.map.bean;

import java.io.Serializable;

public class HotelRoomResponseBean implements Serializable {
    private BedTypes bedTypes;
    private String cancleStr;
    private String decriptionLong;
    private String descriptStr;
    private String discription;
    private String freeServer;
    private int minGuestAge;
    private String rateCode;
    private RateInfo rateInfos;
    private int rateOccupancyPerRoom;
    private RoomImages roomImages;
    private RoomType roomType;
    private String smokingPreferences;
    private String supplierType;

    public BedTypes getBedTypes() {
        return bedTypes;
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
        return rateInfos;
    }

    public int getRateOccupancyPerRoom() {
        return rateOccupancyPerRoom;
    }

    public RoomImages getRoomImages() {
        return roomImages;
    }

    public RoomType getRoomType() {
        return roomType;
    }

    public String getSmokingPreferences() {
        return smokingPreferences;
    }

    public String getSupplierType() {
        return supplierType;
    }
}
