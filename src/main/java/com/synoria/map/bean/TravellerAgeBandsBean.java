/*
 * Holds one serializable traveller age band: its id, a count, and a singular and a plural
 * description. All four fields have getters and no setters.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class TravellerAgeBandsBean implements Serializable {
    private int ageBandId;
    private int count;
    private String description;
    private String pluralDescription;

    public int getAgeBandId() {
        return ageBandId;
    }

    public int getCount() {
        return count;
    }

    public String getDescription() {
        return description;
    }

    public String getPluralDescription() {
        return pluralDescription;
    }
}
