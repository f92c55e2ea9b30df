package com.synoria.chat.bean;

import java.io.Serializable;

/**
 * The last experience of a loaded page: where the next page starts.
 */
public class LoadMoreExpBean implements Serializable {
    private int id;
    private long updateTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
