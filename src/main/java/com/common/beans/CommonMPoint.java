package com.common.beans;

import java.io.Serializable;

/**
 * A map position (x the longitude, y the latitude) as the common module keeps it.
 */
public class CommonMPoint implements Serializable {
    public float x;
    public float y;

    public CommonMPoint() {
    }

    /**
     * x is the longitude and y the latitude, in that order.
     */
    public CommonMPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
