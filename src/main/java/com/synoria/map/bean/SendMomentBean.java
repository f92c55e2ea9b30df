/*
 * Carries one moment to be sent: text, position, photo and video thumbnail strings, a photo list,
 * author, time text, status, a map flag, type, friends list and address. Position is held both as
 * floats and as strings; the float setters write both forms, and the string forms have no setters
 * of their own, so once set they match the last setPosX or setPosY call.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable with no declared serialVersionUID, so the identity of its serialized form follows
 * the class shape.
 */
public class SendMomentBean implements Serializable{

	private int id;
	private String content;
	private float posX;
	private float posY;
	/**
	 * Stays null until the matching float setter runs, even though the float field already reads 0
	 * before that.
	 */
	private String posXString;
	private String posYString;
	private String photoThumString;
	private String videoThumString;
	private String sPhotosString;
	private List<PhotoInfo> photo;
	private long userId;
	private String strTime;
	private int status;
	private boolean onMap;
	private int momentType;
    private String friendsList;
    private String address;
	public String getStrTime() {
		return strTime;
	}

	public void setStrTime(String strTime) {
		this.strTime = strTime;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public float getPosX() {
		return posX;
	}

	public void setPosX(float posX) {
		this.posX = posX;
		// Concatenating with "" uses Float.toString, so setPosX(12.5f) stores "12.5" and
		// setPosX(3f) stores "3.0".
		this.posXString = posX+"";
	}

	public float getPosY() {
		return posY;
	}

	public void setPosY(float posY) {
		// The string is written before the float here, unlike setPosX; the order has no effect
		// because the two assignments are independent.
		this.posYString = posY+"";
		this.posY = posY;
	}

	public String getPosXString() {
		return posXString;
	}

	public String getPosYString() {
		return posYString;
	}

	public List<PhotoInfo> getPhoto() {
		return photo;
	}

	public void setPhoto(List<PhotoInfo> photo) {
		this.photo = photo;
	}

	public String getsPhotosString() {
		return sPhotosString;
	}

	public void setsPhotosString(String sPhotosString) {
		this.sPhotosString = sPhotosString;
	}

	public String getVideoThumString() {
		return videoThumString;
	}

	public void setVideoThumString(String videoThumString) {
		this.videoThumString = videoThumString;
	}

	public String getPhotoThumString() {
		return photoThumString;
	}

	public void setPhotoThumString(String photoThumString) {
		this.photoThumString = photoThumString;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isOnMap() {
		return onMap;
	}

	public void setOnMap(boolean onMap) {
		this.onMap = onMap;
	}

	public int getMomentType() {
		return momentType;
	}

	public void setMomentType(int momentType) {
		this.momentType = momentType;
	}

	public String getFriendsList() {
		return friendsList;
	}

	public void setFriendsList(String friendsList) {
		this.friendsList = friendsList;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
