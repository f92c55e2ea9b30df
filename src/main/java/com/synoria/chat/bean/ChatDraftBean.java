package com.synoria.chat.bean;

import java.io.Serializable;

/**
 * The text left in the input box of a chat with a user or a room (userIdOrRoomId), kept by ChatDraftOperDb.
 */
public class ChatDraftBean implements Serializable {
    /**
     * The row's own key, separate from the chat id in userIdOrRoomId.
     */
    private int id;
    private long userIdOrRoomId;
    private String draft;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUserIdOrRoomId() {
        return userIdOrRoomId;
    }

    public void setUserIdOrRoomId(long userIdOrRoomId) {
        this.userIdOrRoomId = userIdOrRoomId;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }
}
