/*
 * A plain holder without logic, filled field by field. id is a public field with no accessors,
 * while userId, ownerId, nickName and avatar each have one getter and one setter.
 */
package com.synoria.db;

/**
 * A user whom the signed-in user (ownerId) has invited to be a friend.
 */
public class InvitedFriendsBean {
	public int id;
	private long userId;
	private long ownerId;
	private String nickName;
	private String avatar;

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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
