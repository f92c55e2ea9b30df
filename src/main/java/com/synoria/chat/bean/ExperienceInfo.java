/*
 * Carries one experience between the server data, the ExperienceSaveBean table row and the
 * screens; apart from getAttachJsonString, every member is a plain getter or setter. That method
 * reads only attachmentBeans, so photoList and picMap, being separate fields, change nothing in
 * the JSON. Keeping them in step with attachmentBeans is left to whoever sets them.
 */
package com.synoria.chat.bean;

import com.synoria.map.bean.PhotoInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * An experience as the screens show it: its text, position, counters and author, its attachments
 * (photoList holds all their photos in order, picMap the photos of each attachment by index), and for
 * one not yet sent, its send state and the local paths of its pictures and videos.
 */
public class ExperienceInfo implements Serializable {
    /**
     * id is the experience's id. flagTime is the local key of an experience not yet sent.
     */
    private long id;
    private String title;
    private String content;
    private String city;
    /**
     * These are doubles here, while ExperienceSaveBean keeps x and y as floats. A float holds
     * about 7 significant digits, so 116.397128 comes back as about 116.39713.
     */
    private double x;
    private double y;
    /**
     * rank is a float here; ExperienceSaveBean keeps the star rating as text in exp3.
     */
    private float rank;
    private int commentNum;
    private int likeNumber;
    private int readNumber;
    private boolean isliked;
    private long createTime;
    private long updateTime;
    private long flagTime;
    private long userId;
    private String nickName;
    private String userPhoto;
    /**
     * delete matches exp1 being 1, and pictureSendFailed matches exp2, in ExperienceSaveBean.
     */
    private boolean delete;
    private boolean mineExp;
    private boolean personalExp;
    private int sendState;
    private boolean pictureSendFailed;
    /**
     * The six path strings and videoPicNumber carry the same names as fields of
     * ExperienceSaveBean; their text format is set by the code that fills them.
     */
    private String photoString;
    private String videoString;
    private String photoSaveString;
    private String videoSaveString;
    private String successPictureString;
    private String failedPictureString;
    private int videoPicNumber;
    private List<ExperienceAttachmentBean> attachmentBeans;
    /**
     * Derived views of attachmentBeans. With two attachments of 2 and 3 photos, photoList holds
     * the 5 photos in order, and picMap maps 0 to the first 2 and 1 to the last 3.
     */
    private List<PhotoInfo> photoList;
    private Map<Integer,List<PhotoInfo>> picMap;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public float getRank() {
        return rank;
    }

    public void setRank(float rank) {
        this.rank = rank;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getLikeNumber() {
        return likeNumber;
    }

    public void setLikeNumber(int likeNumber) {
        this.likeNumber = likeNumber;
    }

    public int getReadNumber() {
        return readNumber;
    }

    public void setReadNumber(int readNumber) {
        this.readNumber = readNumber;
    }

    public boolean isliked() {
        return isliked;
    }

    public void setIsliked(boolean isliked) {
        this.isliked = isliked;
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

    public long getFlagTime() {
        return flagTime;
    }

    public void setFlagTime(long flagTime) {
        this.flagTime = flagTime;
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

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean isMineExp() {
        return mineExp;
    }

    public void setMineExp(boolean mineExp) {
        this.mineExp = mineExp;
    }

    public boolean isPersonalExp() {
        return personalExp;
    }

    public void setPersonalExp(boolean personalExp) {
        this.personalExp = personalExp;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public boolean isPictureSendFailed() {
        return pictureSendFailed;
    }

    public void setPictureSendFailed(boolean pictureSendFailed) {
        this.pictureSendFailed = pictureSendFailed;
    }

    public String getPhotoString() {
        return photoString;
    }

    public void setPhotoString(String photoString) {
        this.photoString = photoString;
    }

    public String getVideoString() {
        return videoString;
    }

    public void setVideoString(String videoString) {
        this.videoString = videoString;
    }

    public String getPhotoSaveString() {
        return photoSaveString;
    }

    public void setPhotoSaveString(String photoSaveString) {
        this.photoSaveString = photoSaveString;
    }

    public String getVideoSaveString() {
        return videoSaveString;
    }

    public void setVideoSaveString(String videoSaveString) {
        this.videoSaveString = videoSaveString;
    }

    public String getSuccessPictureString() {
        return successPictureString;
    }

    public void setSuccessPictureString(String successPictureString) {
        this.successPictureString = successPictureString;
    }

    public String getFailedPictureString() {
        return failedPictureString;
    }

    public void setFailedPictureString(String failedPictureString) {
        this.failedPictureString = failedPictureString;
    }

    public int getVideoPicNumber() {
        return videoPicNumber;
    }

    public void setVideoPicNumber(int videoPicNumber) {
        this.videoPicNumber = videoPicNumber;
    }

    public List<ExperienceAttachmentBean> getAttachmentBeans() {
        return attachmentBeans;
    }

    public void setAttachmentBeans(List<ExperienceAttachmentBean> attachmentBeans) {
        this.attachmentBeans = attachmentBeans;
    }

    public List<PhotoInfo> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<PhotoInfo> photoList) {
        this.photoList = photoList;
    }

    public Map<Integer,List<PhotoInfo>> getPicMap() {
        return picMap;
    }

    public void setPicMap(Map<Integer,List<PhotoInfo>> picMap) {
        this.picMap = picMap;
    }

    /**
     * The attachments as the JSON text that ExperienceUtils.string2AttList reads back: an array of
     * {x, y, photos: [{photoId, thumUrl, url, videoUrl}]}. "[]" when there are none.
     */
    public String getAttachJsonString() {
        JSONArray array = new JSONArray();
        try {
            // A null list writes no entries, so the result is '[]' rather than null.
            if (attachmentBeans != null) {
                for (ExperienceAttachmentBean attachment : attachmentBeans) {
                    JSONObject object = new JSONObject();
                    // The explicit cast selects JSONObject.put(String, double). Widening a float
                    // exposes its binary value, so 0.1f is written as 0.10000000149011612.
                    object.put("x", (double) attachment.getX());
                    object.put("y", (double) attachment.getY());
                    JSONArray photos = new JSONArray();
                    // A null photo list still writes an empty photos array, so each written entry
                    // has x, y and photos.
                    if (attachment.getPhotos() != null) {
                        for (PhotoInfo photo : attachment.getPhotos()) {
                            JSONObject photoObject = new JSONObject();
                            // org.json removes a key whose value is null, so a photo with no
                            // thumUrl, url or videoUrl simply lacks that key in its object.
                            photoObject.put("photoId", photo.getPhotoId());
                            photoObject.put("thumUrl", photo.getThumUrl());
                            photoObject.put("url", photo.getUrl());
                            photoObject.put("videoUrl", photo.getVideoUrl());
                            photos.put(photoObject);
                        }
                    }
                    object.put("photos", photos);
                    array.put(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The text has no spaces or line breaks; for example, x 1.0f, y 2.0f and no photos give
        // [{"x":1,"y":2,"photos":[]}].
        return array.toString();
    }
}
