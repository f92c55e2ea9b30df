/*
 * Holds a serializable surcharge amount as a float together with its type string; both fields can
 * only be read.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class Surcharge implements Serializable {
    private float amount;
    private String type;

    public float getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }
}
