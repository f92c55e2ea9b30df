/*
 * Holds one nightly rate as a String, so it must be parsed before any arithmetic.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class NightlyRateBean implements Serializable {
    private String rate;

    public String getRate() {
        return rate;
    }
}
