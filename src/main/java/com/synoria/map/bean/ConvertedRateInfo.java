package com.synoria.map.bean;

import java.io.Serializable;

public class ConvertedRateInfo implements Serializable {
    private String grossProfitOnline;

    public String getGrossProfitOnline() {
        return grossProfitOnline;
    }
}
