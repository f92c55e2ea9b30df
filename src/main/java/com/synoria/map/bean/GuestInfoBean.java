/*
 * Holds one guest's first and last name, a BedTypeBean reference, and a band id, band name and
 * description name. The names and bed type have getters and setters. The three band and
 * description fields have setters only, so outside code can write them but cannot read them back
 * except through Java serialization.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class GuestInfoBean implements Serializable {
    private BedTypeBean bedTypeBean;
    private String firstName;
    private String lastName;
    private int bandId;
    private String bandName;
    private String descriptionName;

    public BedTypeBean getBedTypeBean() {
        return bedTypeBean;
    }

    /**
     * Stores the reference passed in, not a copy, so later changes to that BedTypeBean show
     * through this bean.
     */
    public void setBedTypeBean(BedTypeBean bedTypeBean) {
        this.bedTypeBean = bedTypeBean;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setBandId(int bandId) {
        this.bandId = bandId;
    }

    public void setBandName(String bandName) {
        this.bandName = bandName;
    }

    public void setDescriptionName(String descriptionName) {
        this.descriptionName = descriptionName;
    }
}
