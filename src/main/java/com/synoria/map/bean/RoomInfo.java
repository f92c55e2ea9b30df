/*
 * Holds per-room booking details: bed type id, child ages, first and last name, adult and child
 * counts, a rate key and a smoking preference. Every field except rateKey is set-only. rateKey can
 * only be read, so its value arrives only through deserialization or reflection.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class RoomInfo implements Serializable {
    private String bedTypeId;
    private String childAges;
    private String firstName;
    private String lastName;
    private int numberOfAdults;
    private int numberOfChildren;
    private String rateKey;
    private String smokingPreference;

    public void setBedTypeId(String bedTypeId) {
        this.bedTypeId = bedTypeId;
    }

    public void setChildAges(String childAges) {
        this.childAges = childAges;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setNumberOfAdults(int numberOfAdults) {
        this.numberOfAdults = numberOfAdults;
    }

    public void setNumberOfChildren(int numberOfChildren) {
        this.numberOfChildren = numberOfChildren;
    }

    public String getRateKey() {
        return rateKey;
    }

    /**
     * Stores any String unchanged. HotelConfirmationBean recognises only "NS" and "S" for this
     * setting.
     */
    public void setSmokingPreference(String smokingPreference) {
        this.smokingPreference = smokingPreference;
    }
}
