/*
 * Carries a single float profit figure, readable only through its getter.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class ConvertedRateInfo implements Serializable {
    private float grossProfitOnline;

    public float getGrossProfitOnline() {
        return grossProfitOnline;
    }
}
