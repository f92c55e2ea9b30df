/*
 * A plain holder with no logic. One instance is one membership row, so a user in three rooms gives
 * three beans with the same userId.
 */
package com.synoria.chat.tablebean;

import java.io.Serializable;

/**
 * A member (userId) of a group room (roomId) in the signed-in user's (ownerId) contact data.
 */
public class ChatGroupMemberBean implements Serializable {
    private int id;
    private long roomId;
    private long userId;
    /**
     * Because ownerId is part of the row, the same member of the same room can be stored once for
     * each signed-in account that has that room.
     */
    private long ownerId;
    private String nickName;
    /**
     * nickName and imgUrl are the member's display data as stored; both are null until set.
     */
    private String imgUrl;
    private long createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
