package com.synoria.chat.bean;

import java.io.Serializable;

/**
 * A recently used expression (emoji or sticker) by its encoding and the time it was last used.
 */
public class ExpressionBean implements Serializable {
    /**
     * Row key only. The expression itself is identified by encoding.
     */
    private int id;
    private String encoding;
    /**
     * The time of the last use, so the recent list can be ordered by it.
     */
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
