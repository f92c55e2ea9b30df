/*
 * Extra details stored with a hotel order: guest phone, image URL, and a fixed name and
 * latitude/longitude for the place. Each field has a plain getter and setter with no checks, so an
 * unset coordinate reads as 0.0 rather than null.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class ExpediaOrderAdditionalBean implements Serializable {
    private String guestPhone;
    private String hotelImgURL;
    /**
     * This object is held as the additional info of the order bean in this package.
     */
    private double staticLat;
    private double staticLng;
    private String staticName;

    public String getGuestPhone() {
        return guestPhone;
    }

    public void setGuestPhone(String guestPhone) {
        this.guestPhone = guestPhone;
    }

    public String getHotelImgURL() {
        return hotelImgURL;
    }

    public void setHotelImgURL(String hotelImgURL) {
        this.hotelImgURL = hotelImgURL;
    }

    public double getStaticLat() {
        return staticLat;
    }

    public void setStaticLat(double staticLat) {
        this.staticLat = staticLat;
    }

    public double getStaticLng() {
        return staticLng;
    }

    public void setStaticLng(double staticLng) {
        this.staticLng = staticLng;
    }

    public String getStaticName() {
        return staticName;
    }

    public void setStaticName(String staticName) {
        this.staticName = staticName;
    }
}
