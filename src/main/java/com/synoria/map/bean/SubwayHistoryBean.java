/*
 * Extends SubwayBean with serializable history data: when it was recorded, a map package id, a
 * station id and a subway name.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class SubwayHistoryBean extends SubwayBean implements Serializable {
    /**
     * Only setRecordTime writes it; no getter in this class returns it.
     */
    private long recordTime;
    private int mapPackageId;
    private int stationId;
    private String subwayName;

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public int getMapPackageId() {
        return mapPackageId;
    }

    public void setMapPackageId(int mapPackageId) {
        this.mapPackageId = mapPackageId;
    }

    public int getStationId() {
        return stationId;
    }

    public void setStationId(int stationId) {
        this.stationId = stationId;
    }

    public String getSubwayName() {
        return subwayName;
    }

    public void setSubwayName(String subwayName) {
        this.subwayName = subwayName;
    }

    private int id;
}
