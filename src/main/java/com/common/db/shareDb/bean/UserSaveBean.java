package com.common.db.shareDb.bean;

/**
 * The name and picture of a user, kept so that they show without asking the server.
 */
public class UserSaveBean {
	/**
	 * id is the row's own key; userId names the user whose nickname and picture are kept.
	 */
	private int id;
	private long userId;
	private String nickName;
	private String imageUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
