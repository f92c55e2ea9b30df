/*
 * Holds a postal address as five text fields that callers can only set. Being Serializable, it can
 * be written out as a whole, but no method here reads any field back.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class AddressInfoBean implements Serializable {
    private String address1;
    private String city;
    private String countryCode;
    private String postalCode;
    private String stateProvinceCode;

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setStateProvinceCode(String stateProvinceCode) {
        this.stateProvinceCode = stateProvinceCode;
    }
}
