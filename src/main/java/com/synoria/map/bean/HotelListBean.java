/*
 * Wraps a list of HotelSummary entries behind a getter and setter. The setter keeps the list
 * passed in, not a copy.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class HotelListBean implements Serializable {
    private List<HotelSummary> HotelSummary;

    public List<HotelSummary> getHotelSummary() {
        return HotelSummary;
    }

    public void setHotelSummary(List<HotelSummary> HotelSummary) {
        this.HotelSummary = HotelSummary;
    }
}
