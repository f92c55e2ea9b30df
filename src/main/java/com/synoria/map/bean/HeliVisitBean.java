/*
 * Describes a landmark view: its name, a picture name, an original position and two integer ids.
 * Only landMarkName has a setter. The other four fields have getters alone and keep their default
 * 0 or null unless filled by deserialization or reflection.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class HeliVisitBean implements Serializable {
    private String landMarkName;
    private int originalPosition;
    private String picName;
    private int typeID;
    private int viewID;

    public String getLandMarkName() {
        return landMarkName;
    }

    public void setLandMarkName(String landMarkName) {
        this.landMarkName = landMarkName;
    }

    public int getOriginalPosition() {
        return originalPosition;
    }

    public String getPicName() {
        return picName;
    }

    public int getTypeID() {
        return typeID;
    }

    public int getViewID() {
        return viewID;
    }
}
