package com.synoria.chat.bean;

import com.synoria.map.bean.PhotoInfo;
import java.io.Serializable;
import java.util.List;

/**
 * An attachment of an experience: the photos taken at one map position (x, y).
 */
public class ExperienceAttachmentBean implements Serializable {
    /**
     * Float here, while ExperienceInfo keeps its position as double. getAttachJsonString widens
     * these to double.
     */
    private float x;
    private float y;
    private List<PhotoInfo> photos;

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

    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotoInfo> photos) {
        this.photos = photos;
    }
}
