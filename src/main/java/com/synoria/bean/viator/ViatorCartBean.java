/*
 * Holds one cart line per age band: its id and name, whether it counts as adult, the unit price as
 * a float, and the number of travellers in it.
 */
package com.synoria.bean.viator;

import java.io.Serializable;

public class ViatorCartBean implements Serializable {
    private long bandId;
    private boolean isAdult;
    private float price;

    private String bandName;

    private int count;

    /**
     * isAdult and setAdult follow the JavaBean boolean naming, so bean tools see a property named
     * adult.
     */
    public boolean isAdult() {
        return isAdult;
    }

    public void setAdult(boolean adult) {
        isAdult = adult;
    }

    public long getBandId() {
        return bandId;
    }

    public void setBandId(long bandId) {
        this.bandId = bandId;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getBandName() {
        return bandName;
    }

    public void setBandName(String bandName) {
        this.bandName = bandName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
