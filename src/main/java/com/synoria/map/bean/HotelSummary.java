/*
 * Summary of one hotel in a search result: id, name, rating, coordinates as doubles, a distance
 * with its unit, several prices, a currency code, a short description and a thumbnail URL. Every
 * field except days has only a getter, and days has only a setter.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class HotelSummary implements Serializable {
    private float basePrice;
    private int coupon;
    private String currencyCode;
    private int currentAlloment;
    private float displayPrice;
    private float grossProfitOnline;
    private long hotelId;
    private int hotelRating;
    private double latitude;
    private double longitude;
    /**
     * A String, while basePrice and displayPrice are floats, so it must be parsed before any
     * arithmetic with them.
     */
    private String lowRate;
    private String name;
    /**
     * The number alone carries no unit; read it together with proximityUnit.
     */
    private double proximityDistance;
    private String proximityUnit;
    private String shortDescription;
    private String thumbNailUrl;
    private int days;

    public float getBasePrice() {
        return basePrice;
    }

    public int getCoupon() {
        return coupon;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getCurrentAlloment() {
        return currentAlloment;
    }

    public float getDisplayPrice() {
        return displayPrice;
    }

    public float getGrossProfitOnline() {
        return grossProfitOnline;
    }

    public long getHotelId() {
        return hotelId;
    }

    public int getHotelRating() {
        return hotelRating;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getLowRate() {
        return lowRate;
    }

    public String getName() {
        return name;
    }

    public double getProximityDistance() {
        return proximityDistance;
    }

    public String getProximityUnit() {
        return proximityUnit;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getThumbNailUrl() {
        return thumbNailUrl;
    }

    public void setDays(int days) {
        this.days = days;
    }
}
