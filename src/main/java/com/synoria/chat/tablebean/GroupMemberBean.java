/*
 * Holds one room member as plain properties with getters and setters that store and return values
 * unchanged. Every field is an int, long or String and none is transient, so the whole member
 * travels with the bean when it is serialized.
 */
package com.synoria.chat.tablebean;

import java.io.Serializable;

/**
 * A member of a chat room with the avatar cached for the room's combined avatar (nativeImgUrl).
 */
public class GroupMemberBean implements Serializable {
    private int id;
    /**
     * The room this member belongs to, as a number; userId names the member within it.
     */
    private long roomId;
    private long userId;
    private String nickName;
    private String imgUrl;
    private String nativeImgUrl;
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

    public String getNativeImgUrl() {
        return nativeImgUrl;
    }

    public void setNativeImgUrl(String nativeImgUrl) {
        this.nativeImgUrl = nativeImgUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
