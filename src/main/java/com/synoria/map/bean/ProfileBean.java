/*
 * Serializable holder for a summary, content text, a PhotoInfo list and a long id, each with a
 * plain getter and setter.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class ProfileBean implements Serializable {
    private String summary;
    private long inforId;

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPhotos(List<PhotoInfo> photos) {
        this.photos = photos;
    }

    /**
     * Declared after the setters that assign it; where a field sits in the class body does not
     * change access from any method.
     */
    private String content;
    /**
     * Stored and returned by reference, so edits to the returned list change this bean.
     */
    private List<PhotoInfo> photos;

    public String getSummary() {
        return summary;
    }

    public String getContent() {
        return content;
    }

    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public long getInforId() {
        return inforId;
    }

    public void setInforId(long inforId) {
        this.inforId = inforId;
    }
}
