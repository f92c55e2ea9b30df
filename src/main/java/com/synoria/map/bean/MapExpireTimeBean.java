/*
 * Mutable record tying a device id and a package id to a begin time and an expire time, plus
 * integer type and optionType codes. Every field except id has a plain getter and setter. Nothing
 * checks that expireTime comes after beginTime, and id has no accessor.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class MapExpireTimeBean implements Serializable {
    private long beginTime;
    private String deviceId;
    /**
     * type and optionType are separate int codes, and the class gives no named constants for
     * either.
     */
    private int type;
    private long expireTime;
    private int optionType;
    private String packageId;

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public int getOptionType() {
        return optionType;
    }

    public void setOptionType(int optionType) {
        this.optionType = optionType;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    private int id;
}
