package com.synoria.buz.chat.beans;

/**
 * A message of a group room: the message fields plus the room (roomId, roomJid, roomName) and the
 * sender's room JID (fromJid).
 */
public class GroupMsgBean extends MsgBean {
    /**
     * These are added to MsgBean's fields. Setters do no checks, so the numbers are 0 and the
     * texts null until set.
     */
    private long roomId;
    private String roomJid;
    private String roomName;
    private String fromJid;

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

    public String getFromJid() {
        return fromJid;
    }

    public void setFromJid(String fromJid) {
        this.fromJid = fromJid;
    }
}
