package com.synoria.map.bean;

import java.io.Serializable;

public class TripRecordBean implements Serializable {
    private int id;
    private long tripTime;
    private String tPlaceName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTripTime() {
        return tripTime;
    }

    public String gettPlaceName() {
        return tPlaceName;
    }

    public void settPlaceName(String tPlaceName) {
        this.tPlaceName = tPlaceName;
    }
}
