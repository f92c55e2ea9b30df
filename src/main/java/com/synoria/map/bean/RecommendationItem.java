/*
 * Holds one recommendation record for the map layer: identity and parent link, rank, text, author,
 * creation time, photos, like and reply counts with a reply list, position, point-of-interest data
 * and several status flags. Some state is private behind getters and setters, some is public and
 * read or written directly, and a few properties (lat, lng, poiName, isLiked and others) are both
 * public and wrapped by accessors, so either route changes the same value. No method derives one
 * field from another, so callers must keep related fields consistent themselves.
 */
package com.synoria.map.bean;

import com.synoria.bean.OnLineRecBean;
import com.synoria.taxi.bean.UserInfoBean;

import java.util.List;

/**
 * The class defines no equals or hashCode, so two items with the same id are still different
 * objects to collections and comparisons.
 */
public class RecommendationItem {
    private long id;
    private long parentId;
    private float rank;
    private String title;
    private String content;
    private long userId;
    private long m_nUserPhotoPicId;
    private long createTime;
    private List<PhotoInfo> photos;
    /**
     * Starts false; the online, first-online, first-offline, online-review, reply and liked flags
     * are each independent, and nothing here stops several of them from being true at once.
     */
    private boolean isOnLine = false;
    private int likeNum;
    private int replyNum;
    /**
     * Replies and photos are stored by reference: each getter hands back the same list its setter
     * received, so edits through any holder are seen by all, and both stay null until set.
     */
    private List<OnLineRecBean.ReplyBean> replies;
    /**
     * Defaults to an empty string rather than null, as does m_sUserPhotoZipFullPath, so a caller
     * reading either before assignment gets "" instead of a null reference.
     */
    public String zipFullPath = "";
    /**
     * These two arrays, poiId, nType and m_sOnlineRelativePath have no accessors and are reached
     * only as public fields; the arrays start null.
     */
    public long[] m_localPhotoIds = null;
    public int[] m_localPhotoThumbIds = null;
    /**
     * lat and lng are plain ints with no scaling applied here; the separate m_nStaticLat and
     * m_nStaticLng pair is stored independently and never copied from these.
     */
    public int lat;
    public int lng;
    public int packageId;
    public long poiId;
    public String poiName;
    private String strUser;
    public boolean isLiked = false;
    public String videoString;
    public String photoString;
    public UserInfoBean userInfoBean;
    private boolean isFirstOnLine = false;
    private boolean isFirstOffline = false;
    private int sendStatus;
    public boolean isOnLineReview = false;
    public String m_sUserPhotoZipFullPath = "";
    public boolean isReply = false;
    public int m_nStaticLat;
    public int m_nStaticLng;
    public String m_sStaticName;
    public int nType;
    public int poiResourceType;
    public String m_sOnlineRelativePath;

    public int getM_nStaticLng() {
        return m_nStaticLng;
    }

    public void setM_nStaticLng(int m_nStaticLng) {
        this.m_nStaticLng = m_nStaticLng;
    }

    public int getM_nStaticLat() {
        return m_nStaticLat;
    }

    public void setM_nStaticLat(int m_nStaticLat) {
        this.m_nStaticLat = m_nStaticLat;
    }

    public String getM_sStaticName() {
        return m_sStaticName;
    }

    public void setM_sStaticName(String m_sStaticName) {
        this.m_sStaticName = m_sStaticName;
    }

    public int getPoiResourceType() {
        return poiResourceType;
    }

    public void setPoiResourceType(int poiResourceType) {
        this.poiResourceType = poiResourceType;
    }

    public String getM_sUserPhotoZipFullPath() {
        return m_sUserPhotoZipFullPath;
    }

    public void setM_sUserPhotoZipFullPath(String m_sUserPhotoZipFullPath) {
        this.m_sUserPhotoZipFullPath = m_sUserPhotoZipFullPath;
    }

    public boolean isReply() {
        return isReply;
    }

    public void setReply(boolean reply) {
        isReply = reply;
    }

    public boolean isOnLineReview() {
        return isOnLineReview;
    }

    public void setOnLineReview(boolean onLineReview) {
        isOnLineReview = onLineReview;
    }

    public int getLat() {
        return lat;
    }

    public void setLat(int lat) {
        this.lat = lat;
    }

    public int getLng() {
        return lng;
    }

    public void setLng(int lng) {
        this.lng = lng;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getVideoString() {
        return videoString;
    }

    public void setVideoString(String videoString) {
        this.videoString = videoString;
    }

    public String getPhotoString() {
        return photoString;
    }

    public void setPhotoString(String photoString) {
        this.photoString = photoString;
    }

    /**
     * sendStatus is a plain int copied in and out with no check on its range.
     */
    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public String getZipFullPath() {
        return zipFullPath;
    }

    public void setZipFullPath(String zipFullPath) {
        this.zipFullPath = zipFullPath;
    }

    public boolean isFirstOffline() {
        return isFirstOffline;
    }

    public void setFirstOffline(boolean firstOffline) {
        isFirstOffline = firstOffline;
    }

    public boolean isFirstOnLine() {
        return isFirstOnLine;
    }

    public void setFirstOnLine(boolean firstOnLine) {
        isFirstOnLine = firstOnLine;
    }

    public UserInfoBean getUserInfoBean() {
        return userInfoBean;
    }

    public void setUserInfoBean(UserInfoBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }

    public int getPackageId() {
        return packageId;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public boolean isOnLine() {
        return isOnLine;
    }

    public void setOnLine(boolean onLine) {
        isOnLine = onLine;
    }

    public String getStrUser() {
        return strUser;
    }

    public void setStrUser(String strUser) {
        this.strUser = strUser;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    /**
     * The rank is stored exactly as given, with no clamping or rounding.
     */
    public float getRank() {
        return rank;
    }

    public void setRank(float rank) {
        this.rank = rank;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Reads m_nUserPhotoPicId; this accessor pair uses a different name from the field it wraps,
     * so searching for the field name alone misses its callers.
     */
    public long getUserPicId() {
        return m_nUserPhotoPicId;
    }

    public void setUserPicId(long picId) {
        this.m_nUserPhotoPicId = picId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotoInfo> photos) {
        this.photos = photos;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public List<OnLineRecBean.ReplyBean> getReplies() {
        return replies;
    }

    public void setReplies(List<OnLineRecBean.ReplyBean> replies) {
        this.replies = replies;
    }
}
