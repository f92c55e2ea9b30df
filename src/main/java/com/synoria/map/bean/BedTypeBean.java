/*
 * A bed type's text id and description, readable through getters only.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class BedTypeBean implements Serializable {
    private String description;
    private String id;

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }
}
