/*
 * Holds a single long id paired with a background string, read and written only through plain
 * getters and setters.
 */
package com.synoria.chat.bean;

public class ChatBackgroundBean {
    private int id;
    private long userIdOrRoomId;
    private String background;
    public long getUserIdOrRoomId() {
        return userIdOrRoomId;
    }

    public void setUserIdOrRoomId(long userIdOrRoomId) {
        this.userIdOrRoomId = userIdOrRoomId;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }


}
