/*
 * Holds a serializable trip record: a trip time as a long, an id and a place name. Each field has
 * both a getter and a setter.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class TripRecordBean implements Serializable {
    private long tripTime;
    private int id;
    private String tPlaceName;

    public long getTripTime() {
        return tripTime;
    }

    public void setTripTime(long tripTime) {
        this.tripTime = tripTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String gettPlaceName() {
        return tPlaceName;
    }

    public void settPlaceName(String tPlaceName) {
        this.tPlaceName = tPlaceName;
    }
}
