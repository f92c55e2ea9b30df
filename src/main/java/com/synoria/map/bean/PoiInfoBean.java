/*
 * Read-only text content and PhotoInfo list for a point of interest; id has no accessor.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class PoiInfoBean implements Serializable {
    private String content;
    private List<PhotoInfo> photo;

    public String getContent() {
        return content;
    }

    public List<PhotoInfo> getPhoto() {
        return photo;
    }

    private int id;
}
