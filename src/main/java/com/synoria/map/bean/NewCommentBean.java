/*
 * Read-only comment record: id, text content, like count, a float rank and a list of PhotoInfo
 * photos. With getters only, values arrive through deserialization or reflection, and photos stays
 * null when never filled.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class NewCommentBean implements Serializable {
    private String content;
    private long id;
    private int likeNum;
    private List<PhotoInfo> photos;
    private float rank;

    public String getContent() {
        return content;
    }

    public long getId() {
        return id;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public float getRank() {
        return rank;
    }
}
