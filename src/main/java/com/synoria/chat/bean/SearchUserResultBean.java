/*
 * A plain holder with no logic; each getter returns what its setter stored.
 */
package com.synoria.chat.bean;

import java.io.Serializable;

/**
 * A user found by a contact search.
 */
public class SearchUserResultBean implements Serializable {
    /**
     * userId defaults to 0 and the three strings to null until set, so code showing a result must
     * allow for a missing nickname, avatar or email.
     */
    private long userId;
    private String nickName;
    private String avatarUrl;
    private String email;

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

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
