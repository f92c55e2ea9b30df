package com.synoria.chat.bean;

import java.io.Serializable;

/**
 * A place picked by the user: its name, map position (x, y) and POI, and type, which tells whether it is
 * a chosen point rather than the current position.
 */
public class SelectPosBean implements Serializable {
    private String name;
    /**
     * Float, like ExperienceAttachmentBean, not double like ExperienceInfo.
     */
    private float x;
    private float y;
    /**
     * Both POI fields stay 0 when no POI was set.
     */
    private int poiId;
    private int poiType;
    /**
     * True for a point the user chose, false for the current position.
     */
    private boolean type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getPoiId() {
        return poiId;
    }

    public void setPoiId(int poiId) {
        this.poiId = poiId;
    }

    public int getPoiType() {
        return poiType;
    }

    public void setPoiType(int poiType) {
        this.poiType = poiType;
    }

    public boolean isType() {
        return type;
    }

    public void setType(boolean type) {
        this.type = type;
    }
}
