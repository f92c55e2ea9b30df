/*
 * Serializable static POI record whose double latitude, longitude and name are private and reached
 * only through plain getters and setters; unlike the integer-coordinate StaticPOIInfo, the name
 * starts as null.
 */
package com.synoria.bean;

import java.io.Serializable;

public class StaticPOIInfoJson implements Serializable{

    private double staticLat;
    private double staticLng;
    private String staticName;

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
