/*
 * Holds one review or reply as public fields, each also reachable through a getter and setter that
 * read or assign the field with no checks, so writes through either path land in the same place.
 * Identity and placement come from ids, the user, integer lat and lng, and the POI. Content comes
 * from text, a photo string, a video thumbnail string and a PhotoInfo list. Timing and state come
 * from send and show times, status, rank and the online, reply, picture and auto-send flags.
 * toString reports most of these but leaves out commentId, isAutoSend, photoInfos and the expand
 * fields.
 */
package com.synoria.bean;

import com.synoria.map.bean.PhotoInfo;

import java.util.List;

public class SendReviewBean {

    /**
     * Not printed by toString, so log output alone cannot tell apart two reviews that differ only
     * in this field or isAutoSend.
     */
    public long commentId;
    public boolean isAutoSend;


    public boolean isHavePicture;
    public int id;
    public long poiId;
    public int nType;
    public long userId;
    public String nickName;
    /**
     * Latitude and longitude are stored as ints here, while the static POI JSON type in this
     * package uses doubles; this bean does no conversion.
     */
    public int lat;
    public int lng;
    public String poiName;
    public boolean isOnline;
    public boolean isReply;
    public long parentId;
    public int rank;
    public String content;
    /**
     * Kept alongside photoInfos; the class does not derive either one from the other, so code that
     * sets one must set the other itself.
     */
    public String photosString;
    public String videoThumString;
    public long sendTime;
    public long showTime;
    public int status;
    /**
     * Null until set; getPhotoInfos returns the stored list reference itself, so changes made
     * through it show up in this bean.
     */
    public List<PhotoInfo> photoInfos;

    public List<PhotoInfo> getPhotoInfos() {
        return photoInfos;
    }

    public void setPhotoInfos(List<PhotoInfo> photoInfos) {
        this.photoInfos = photoInfos;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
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

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public boolean isAutoSend() {
        return isAutoSend;
    }

    /**
     * Boolean accessors follow the JavaBeans pattern: the property is autoSend, read by
     * isAutoSend() and written here, while the backing field keeps the is prefix.
     */
    public void setAutoSend(boolean autoSend) {
        isAutoSend = autoSend;
    }

    /**
     * These eight fields of mixed types each have a plain getter and setter and are left out of
     * toString; they default to null, zero or false.
     */
    public String expand3;
    public float expand8;
    public int expand7;
    public String expand2;
    public String expand1;
    public boolean expand10;
    public long expand6;
    public boolean expand9;

    public String getExpand3() {
        return expand3;
    }

    public void setExpand3(String expand3) {
        this.expand3 = expand3;
    }

    public float getExpand8() {
        return expand8;
    }

    public void setExpand8(float expand8) {
        this.expand8 = expand8;
    }

    public int getExpand7() {
        return expand7;
    }

    public void setExpand7(int expand7) {
        this.expand7 = expand7;
    }

    public String getExpand2() {
        return expand2;
    }

    public void setExpand2(String expand2) {
        this.expand2 = expand2;
    }

    public String getExpand1() {
        return expand1;
    }

    public void setExpand1(String expand1) {
        this.expand1 = expand1;
    }

    public boolean isExpand10() {
        return expand10;
    }

    public void setExpand10(boolean expand10) {
        this.expand10 = expand10;
    }

    public long getExpand6() {
        return expand6;
    }

    public void setExpand6(long expand6) {
        this.expand6 = expand6;
    }

    public boolean isExpand9() {
        return expand9;
    }

    public void setExpand9(boolean expand9) {
        this.expand9 = expand9;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isHavePicture() {
        return isHavePicture;
    }

    public void setHavePicture(boolean havePicture) {
        isHavePicture = havePicture;
    }

    public boolean isReply() {
        return isReply;
    }

    public void setReply(boolean reply) {
        isReply = reply;
    }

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

    public long getPoiId() {
        return poiId;

    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public String getPhotosString() {
        return photosString;
    }

    public void setPhotosString(String photosString) {
        this.photosString = photosString;
    }

    public String getVideoThumString() {
        return videoThumString;
    }

    public void setVideoThumString(String videoThumString) {
        this.videoThumString = videoThumString;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The accessor names keep the field's lowercase n after get and set, so callers must use
     * getnType and setnType.
     */
    public int getnType() {
        return nType;
    }

    public void setnType(int nType) {
        this.nType = nType;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and a null string prints as 'null' inside
        // them; numbers and flags print bare.
        return "SendReviewBean{" +
                "isHavePicture=" + isHavePicture +
                ", id=" + id +
                ", poiId=" + poiId +
                ", nType=" + nType +
                ", userId=" + userId +
                ", nickName='" + nickName + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", poiName='" + poiName + '\'' +
                ", isOnline=" + isOnline +
                ", isReply=" + isReply +
                ", parentId=" + parentId +
                ", rank=" + rank +
                ", content='" + content + '\'' +
                ", photosString='" + photosString + '\'' +
                ", videoThumString='" + videoThumString + '\'' +
                ", sendTime=" + sendTime +
                ", showTime=" + showTime +
                ", status=" + status +
                '}';
    }
}
