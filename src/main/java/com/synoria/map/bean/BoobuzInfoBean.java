/*
 * Serializable record holding profile text, a position, counters and a photo list. Most fields
 * have both a getter and a setter. avatar, city, country, isMyFollower and visible have getters
 * only, so nothing here sets them. The @Id annotation from xUtils marks primaryId as the database
 * key, which is separate from the long id field.
 */
package com.synoria.map.bean;

import com.lidroid.xutils.db.annotation.Id;
import java.io.Serializable;
import java.util.List;

public class BoobuzInfoBean implements Serializable {
    private String category;
    private int gender;
    /**
     * A long id, distinct from both primaryId and poiId.
     */
    private long id;
    private String image;
    private int miles;
    private String nickname;
    /**
     * Photos are held twice, as this JSON text and as the photo list, and nothing here keeps the
     * two in step.
     */
    private String photoJson;
    @Id
    private int primaryId;
    private long updateTime;
    private String avatar;
    private String city;
    private String country;
    /**
     * A boxed Boolean, so its getter returns null when no value was given, while the primitive
     * fields default to false or 0.
     */
    private Boolean isMyFollower;
    /**
     * lat and lng are separate doubles, with no range check.
     */
    private double lat;
    private int likeNum;
    private double lng;
    private List<PhotoInfo> photo;
    private int poiId;
    /**
     * Stored as a float, unlike the int counters around it.
     */
    private float rank;
    private int readNum;
    private String summary;
    private int talkNum;
    /**
     * Defaults to false, and no method here changes it.
     */
    private boolean visible;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getMiles() {
        return miles;
    }

    public void setMiles(int miles) {
        this.miles = miles;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhotoJson() {
        return photoJson;
    }

    public void setPhotoJson(String photoJson) {
        this.photoJson = photoJson;
    }

    public int getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(int primaryId) {
        this.primaryId = primaryId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public Boolean getIsMyFollower() {
        return isMyFollower;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public List<PhotoInfo> getPhoto() {
        return photo;
    }

    public void setPhoto(List<PhotoInfo> photo) {
        this.photo = photo;
    }

    public int getPoiId() {
        return poiId;
    }

    public void setPoiId(int poiId) {
        this.poiId = poiId;
    }

    public float getRank() {
        return rank;
    }

    public void setRank(float rank) {
        this.rank = rank;
    }

    public int getReadNum() {
        return readNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getTalkNum() {
        return talkNum;
    }

    public void setTalkNum(int talkNum) {
        this.talkNum = talkNum;
    }

    public boolean isVisible() {
        return visible;
    }
}
