package com.synoria.chat.bean;

import java.io.Serializable;

/**
 * The last experience of a loaded page: where the next page starts.
 */
public class LoadMoreExpBean implements Serializable {
    private long id;
    /**
     * The next page is requested from this experience's id together with its update time.
     */
    private long updateTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
