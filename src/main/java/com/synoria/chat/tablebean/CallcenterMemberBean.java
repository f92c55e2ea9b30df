/*
 * A plain holder with no logic.
 */
package com.synoria.chat.tablebean;

import java.io.Serializable;

/**
 * A member of a call centre.
 */
public class CallcenterMemberBean implements Serializable {
    /**
     * id is the row's own number, separate from userId, the member's user id. createTime is a long
     * whose unit nothing here fixes.
     */
    private int id;
    private long userId;
    private long createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
