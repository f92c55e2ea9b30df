/*
 * Holds one user of a follow list: Gson fills it from server JSON, and the database keeps it per
 * signed-in user. The photos live in two fields that must agree: the photo list and photoJson, the
 * text form the table stores. setPhoto writes both, and getPhotoJson builds the text from the list
 * when only the list is set, so the column is filled either way. The text is never parsed back, so
 * after only setPhotoJson, getPhoto stays null.
 */
package com.synoria.bean;

import java.util.List;
import com.lidroid.xutils.db.annotation.Id;
import com.synoria.map.bean.PhotoInfo;
import com.google.gson.Gson;

/**
 * A followed user (or follower) as the server sends it, also kept in the database per signed-in
 * user (ownerId; type 0 is the user's own follow list).
 */
public class FollowerBean {
	@Id
	private int primaryId;
	private long id;
	private long ownerId;
	private int type;
	private String nickName;
	private String avatar;
	private String image;
	private int gender;
	private int miles;
	private String category;
	private double lat;
	private double lng;
	private long updateTime;
	private int likeNum;
	private int readNum;
	private int talkNum;
	private float rank;
	private String summary;
	private int poiId;
	private String photoJson;
	private List<PhotoInfo> photo;

	public int getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(int primaryId) {
		this.primaryId = primaryId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getMiles() {
		return miles;
	}

	public void setMiles(int miles) {
		this.miles = miles;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public int getReadNum() {
		return readNum;
	}

	public void setReadNum(int readNum) {
		this.readNum = readNum;
	}

	public int getTalkNum() {
		return talkNum;
	}

	public void setTalkNum(int talkNum) {
		this.talkNum = talkNum;
	}

	public float getRank() {
		return rank;
	}

	public void setRank(float rank) {
		this.rank = rank;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getPoiId() {
		return poiId;
	}

	public void setPoiId(int poiId) {
		this.poiId = poiId;
	}

	/** The photos as JSON text, the form in which the database keeps them. */
	public String getPhotoJson() {
		// The text is built once and then cached. Changing the list in place later does not
		// refresh it, so call setPhoto to replace the list and its text together.
		if (photoJson == null && photo != null) {
			photoJson = new Gson().toJson(photo);
		}
		return photoJson;
	}

	public void setPhotoJson(String photoJson) {
		this.photoJson = photoJson;
	}

	public List<PhotoInfo> getPhoto() {
		return photo;
	}

	public void setPhoto(List<PhotoInfo> photo) {
		this.photo = photo;
		// The text is rebuilt here on every call, so a photoJson left from an earlier list or from
		// setPhotoJson is dropped. A null list clears both fields.
		this.photoJson = photo == null ? null : new Gson().toJson(photo);
	}
}
