/*
 * Holds one serializable route point: a name, a POI id and x, y coordinates. The name and POI id
 * can only be set, while x and y can be both set and read.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class RouteBean implements Serializable {
    private String name;
    private int poiId;
    private double x;
    private double y;

    public void setName(String name) {
        this.name = name;
    }

    public void setPoiId(int poiId) {
        this.poiId = poiId;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
