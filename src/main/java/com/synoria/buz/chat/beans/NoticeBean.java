/*
 * A plain mutable record with one private field and one getter and setter per field and no other
 * logic, so every value is exactly what the last setter stored. It is Serializable but declares no
 * serialVersionUID, so the JVM derives one from the class shape. Adding, removing or retyping a
 * field therefore makes instances written with the old shape fail to deserialize. Every field is a
 * primitive or a String, so default serialization needs no custom handling.
 */
package com.synoria.buz.chat.beans;

import java.io.Serializable;

/**
 * One row of the session list: the last message of a private chat (fromUserId) or of a room (roomId,
 * roomJid) with its unread count. chatType tells the kind of chat, type the kind of the last message,
 * draft the text left unsent in its input box. Serializable: sessions travel in broadcast Intents.
 */
public class NoticeBean implements Serializable {
    /**
     * An int key that reads 0 until setId is called.
     */
    private int id;
    private String chatType;
    private String type;
    private String content;
    private String draft;
    /**
     * Stored as a raw long with no conversion; a fresh instance holds 0.
     */
    private long time;
    /**
     * Kept as an int, not a boolean; the bean neither checks nor limits its value.
     */
    private int isComing;
    private int sendStatus;
    /**
     * A plain counter with no bounds check: 0 on a new instance, and setNotReadCount stores any
     * value given, negatives included.
     */
    private int notReadCount;
    /**
     * Held as a String rather than a number or boolean, so callers compare its text.
     */
    private String isdispose;
    /**
     * userId, userNickName and userImgUrl form a second person block beside the fromUser fields;
     * the bean keeps the two blocks independent and never copies one into the other.
     */
    private long userId;
    private String userNickName;
    private String userImgUrl;
    private long fromUserId;
    private String fromUserNickName;
    private String fromUserImgUrl;
    private String fromJid;
    /**
     * A primitive long, so an unset room reads as 0 rather than null; roomJid, a String, stays
     * null until set and is the field that can tell an unset room apart.
     */
    private long roomId;
    private String roomJid;
    private String roomName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getIsComing() {
        return isComing;
    }

    public void setIsComing(int isComing) {
        this.isComing = isComing;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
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

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserImgUrl() {
        return userImgUrl;
    }

    public void setUserImgUrl(String userImgUrl) {
        this.userImgUrl = userImgUrl;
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

    public String getFromUserImgUrl() {
        return fromUserImgUrl;
    }

    public void setFromUserImgUrl(String fromUserImgUrl) {
        this.fromUserImgUrl = fromUserImgUrl;
    }

    public String getFromJid() {
        return fromJid;
    }

    public void setFromJid(String fromJid) {
        this.fromJid = fromJid;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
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
}
