/*
 * Serializable record combining a poi's ids and resource type with nested content and several
 * counters. The nested content is a photo list, a ProfileBean and a PoiGenInfoBean. The counters
 * are reads, check-ins, talks and likes, and there is also a rank and two timestamps. Every
 * accessor passes values straight through with no defaults beyond Java's, so the list and nested
 * beans start null and the counters start 0.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

/**
 * poi的网络posi信息
 */
public class PoiOnlineInfoBean implements Serializable {
    /**
     * 用户id
     */
    private long userId;
    private long poiId;
    private int poiResourceType;
    /**
     * Reached through getPhotos and setPhotos, not poi-named accessors. The list is stored and
     * returned by reference, so changes made through the returned list show up in this bean.
     */
    private List<PhotoInfo> poiPhotos;
    /**
     * ProfileBean keeps its own photo list, separate from poiPhotos.
     */
    private ProfileBean profile;
    private PoiGenInfoBean genInfo;
    private int readNum;
    /**
     * 签到数量
     */
    private int checkInNum;
    /**
     * 谈论数量
     */
    private int talkNum;
    /**
     * 点赞数量
     */
    private int likeNum;
    /**
     * Plain int with no range check; any value set comes back unchanged.
     */
    private int rank;
    /**
     * Stored and returned as set; unlike MyOrderBean.getCreateTime, no scaling happens on read.
     */
    private long createTime;
    private long updateTime;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public int getPoiResourceType() {
        return poiResourceType;
    }

    public void setPoiResourceType(int poiResourceType) {
        this.poiResourceType = poiResourceType;
    }

    public List<PhotoInfo> getPhotos() {
        return poiPhotos;
    }

    public void setPhotos(List<PhotoInfo> photos) {
        this.poiPhotos = photos;
    }

    public ProfileBean getProfile() {
        return profile;
    }

    public void setProfile(ProfileBean profile) {
        this.profile = profile;
    }

    public PoiGenInfoBean getGenInfo() {
        return genInfo;
    }

    public void setGenInfo(PoiGenInfoBean genInfo) {
        this.genInfo = genInfo;
    }

    public int getReadNum() {
        return readNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public int getCheckInNum() {
        return checkInNum;
    }

    public void setCheckInNum(int checkInNum) {
        this.checkInNum = checkInNum;
    }

    public int getTalkNum() {
        return talkNum;
    }

    public void setTalkNum(int talkNum) {
        this.talkNum = talkNum;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
