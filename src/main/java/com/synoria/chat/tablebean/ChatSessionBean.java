package com.synoria.chat.tablebean;

import com.synoria.map.bean.MenuBean;
import java.io.Serializable;

/**
 * One row of the chat session table: the last message of a conversation with a user (fromUserId)
 * or a room (roomID, roomJid), for the signed-in user (toUserId). type and chatType tell the kind of
 * session; notReadCount counts its unread messages. A row of the home screen list (MenuBean); it keeps its
 * own time so that the time travels with the bean when it is serialized.
 */
public class ChatSessionBean extends MenuBean implements Serializable {
    private int id;
    private String type;
    private String chatType;
    private String content;
    private long time;
    private long fromUserId;
    private String fromUserNickName;
    private String fromUserAvatarUrl;
    private String fromUserNativeAcatarUrl; // the cached avatar file
    private long toUserId;
    private String toUserNickName;
    /**
     * The bean stores whatever unread count it is given; the counting is done by its callers.
     */
    private int notReadCount;
    private String isdispose;
    /**
     * roomID and roomJid are stored apart; neither one is derived from the other.
     */
    private long roomID;
    /**
     * Either set directly or derived from fromJid; see setFromJid.
     */
    private String roomJid;
    private String roomName;
    /**
     * Kept as received; setFromJid may also fill roomJid from it.
     */
    private String fromJid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserNickName() {
        return fromUserNickName;
    }

    public void setFromUserNickName(String fromUserNickName) {
        this.fromUserNickName = fromUserNickName;
    }

    public String getFromUserAvatarUrl() {
        return fromUserAvatarUrl;
    }

    public void setFromUserAvatarUrl(String fromUserAvatarUrl) {
        this.fromUserAvatarUrl = fromUserAvatarUrl;
    }

    public String getFromUserNativeAcatarUrl() {
        return fromUserNativeAcatarUrl;
    }

    public void setFromUserNativeAcatarUrl(String fromUserNativeAcatarUrl) {
        this.fromUserNativeAcatarUrl = fromUserNativeAcatarUrl;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserNickName() {
        return toUserNickName;
    }

    public void setToUserNickName(String toUserNickName) {
        this.toUserNickName = toUserNickName;
    }

    public int getNotReadCount() {
        return notReadCount;
    }

    public void setNotReadCount(int notReadCount) {
        this.notReadCount = notReadCount;
    }

    public String getIsdispose() {
        return isdispose;
    }

    public void setIsdispose(String isdispose) {
        this.isdispose = isdispose;
    }

    public long getRoomID() {
        return roomID;
    }

    public void setRoomID(long roomID) {
        this.roomID = roomID;
    }

    public String getRoomJid() {
        return roomJid;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getFromJid() {
        return fromJid;
    }

    /** A group message comes from room@service/member; the room is read from it when not set. */
    public void setFromJid(String fromJid) {
        this.fromJid = fromJid;
        // Only an unset roomJid is filled in, so a room set earlier by setRoomJid is kept. A later
        // setRoomJid still overwrites the derived one.
        if (roomJid == null && fromJid != null) {
            roomJid = fromJid.split("/")[0];
        }
    }
}
