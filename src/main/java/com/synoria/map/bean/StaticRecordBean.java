/*
 * Holds a serializable record of content, an option code, a user id, a latitude and longitude pair
 * as doubles, and a time in a long.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class StaticRecordBean implements Serializable {
    private String content;
    /**
     * Only a getter reads this field, so a bean filled through the setters keeps 0 here.
     */
    private int id;
    private int optionCode;
    private long userId;
    private double dLat;
    private double dLng;
    /**
     * Can be set through setTime, but no method of this class reads it back.
     */
    private long time;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public int getOptionCode() {
        return optionCode;
    }

    public void setOptionCode(int optionCode) {
        this.optionCode = optionCode;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public double getdLat() {
        return dLat;
    }

    public void setdLat(double dLat) {
        this.dLat = dLat;
    }

    public double getdLng() {
        return dLng;
    }

    public void setdLng(double dLng) {
        this.dLng = dLng;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
