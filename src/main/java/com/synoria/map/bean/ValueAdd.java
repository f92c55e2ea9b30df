/*
 * Holds one serializable description string, readable through its getter only.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class ValueAdd implements Serializable {
    private String description;

    public String getDescription() {
        return description;
    }
}
