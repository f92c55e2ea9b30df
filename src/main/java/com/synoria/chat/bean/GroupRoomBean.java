/*
 * A plain holder with no logic; roomID and roomJid are separate fields, and nothing here keeps
 * them in agreement.
 */
package com.synoria.chat.bean;

import java.io.Serializable;

/**
 * A chat room the user belongs to, and whether the user owns it.
 */
public class GroupRoomBean implements Serializable {
    private long roomID;
    private String roomJid;
    private String roomName;
    /**
     * The accessors keep the spelling isRoomOwer and setRoomOwer; the flag defaults to false.
     */
    private boolean roomOwer;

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

    public boolean isRoomOwer() {
        return roomOwer;
    }

    public void setRoomOwer(boolean roomOwer) {
        this.roomOwer = roomOwer;
    }
}
