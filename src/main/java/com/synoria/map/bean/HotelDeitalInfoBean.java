/*
 * Read-only holder for a hotel's first address line, phone number and special check-in
 * instructions; with no setters, values arrive only through deserialization or reflection.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class HotelDeitalInfoBean implements Serializable {
    private String address1;
    private String phone;
    private String specialCheckInInstructions;

    public String getAddress1() {
        return address1;
    }

    public String getPhone() {
        return phone;
    }

    public String getSpecialCheckInInstructions() {
        return specialCheckInInstructions;
    }
}
