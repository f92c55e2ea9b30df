package com.synoria.map.bean;

import java.io.Serializable;

public class Surcharge implements Serializable {
    private float amount;
    private int type;

    public float getAmount() {
        return amount;
    }

    public int getType() {
        return type;
    }
}
