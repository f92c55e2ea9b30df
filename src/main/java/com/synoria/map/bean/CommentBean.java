/*
 * Holds one comment on an object identified by objId and objType, with its place, rank, title,
 * text, photos, like count and an attached TripPoiInfoBean, through plain getters and setters that
 * check nothing.
 */
package com.synoria.map.bean;

import com.synoria.bean.TripPoiInfoBean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so for an instance to be written out, tripPoiInfoBean and the photos list with its
 * PhotoInfo items must be serializable too, or be null.
 */
public class CommentBean implements Serializable{
    private long id;
    private long objId;
    private int objType;
    private String poiName;
    /**
     * Both coordinates are stored as ints and both setters take int, so no fractional value can
     * reach these fields.
     */
    private int poiLat;
    private int poiLng;
    private String address;
    private float rank;
    private String title;
    private String content;
    private long createTime;
    private List<PhotoInfo> photos;
    private int likeNum;
    private TripPoiInfoBean tripPoiInfoBean;
    public TripPoiInfoBean getTripPoiInfoBean() {
        return tripPoiInfoBean;
    }

    public void setTripPoiInfoBean(TripPoiInfoBean tripPoiInfoBean) {
        this.tripPoiInfoBean = tripPoiInfoBean;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public long getId() {
        return id;
    }

    public long getObjId() {
        return objId;
    }

    public int getObjType() {
        return objType;
    }

    public String getPoiName() {
        return poiName;
    }

    public int getPoiLat() {
        return poiLat;
    }

    /**
     * Widens the stored int to double, while getPoiLat returns its int as is; the value is the
     * same either way.
     */
    public double getPoiLng() {
        return poiLng;
    }

    public float getRank() {
        return rank;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setObjId(long objId) {
        this.objId = objId;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public void setPoiLat(int poiLat) {
        this.poiLat = poiLat;
    }

    public void setPoiLng(int poiLng) {
        this.poiLng = poiLng;
    }

    public void setRank(float rank) {
        this.rank = rank;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setPhotos(List<PhotoInfo> photos) {
        this.photos = photos;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }
}
