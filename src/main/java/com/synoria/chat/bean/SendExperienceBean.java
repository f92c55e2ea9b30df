/*
 * Serializable holder for one outgoing post: sender id, two float coordinates, city, title,
 * content, an attachment bean, picture lists and string arrays, status flags, several photo and
 * video strings and a few long values. The constructor is the only method with logic: it seeds
 * positionList and failedPhotoInfo with empty LinkedLists, so those two getters return non-null
 * until a setter replaces them, while every other reference field starts as null. Two fields,
 * expId and photos, are public, so code can write them without going through their setters. Java
 * serialization of an instance succeeds only if every object it references at that moment is
 * itself Serializable.
 */
package com.synoria.chat.bean;

import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.PhotoInfo;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class SendExperienceBean implements Serializable {
    private long userId;
    private float x;
    private float y;
    private String city;
    private String title;
    private String content;
    private ExperienceAttachmentBean attachmentBeans;
    private List<ImageItem> picBeans;
    private boolean isAutoSend;
    /**
     * Public as well as exposed through getExpId and setExpId, so a direct write and a setter call
     * change the same value.
     */
    public int expId;

    private String successPicString;
    private String failedPicString;
    /**
     * The explicit false matches Java's default for boolean fields, so a new instance reports no
     * picture failure either way.
     */
    private boolean isPictureSendFailed=false;
    private List<Integer> positionList;
    private List<PhotoInfo> failedPhotoInfo;
    /**
     * Both arrays are stored and returned by reference, so writing to an element of a returned
     * array changes this bean's contents.
     */
    private String[] photoArray;
    private String[] videoArray;

    private String videoSaveString;
    private String photoSaveString;

    private int videoPicNumber;
    public int getVideoPicNumber() {
        return videoPicNumber;
    }

    public void setVideoPicNumber(int videoPicNumber) {
        this.videoPicNumber = videoPicNumber;
    }

    public String getVideoSaveString() {
        return videoSaveString;
    }

    public void setVideoSaveString(String videoSaveString) {
        this.videoSaveString = videoSaveString;
    }

    public String getPhotoSaveString() {
        return photoSaveString;
    }

    public void setPhotoSaveString(String photoSaveString) {
        this.photoSaveString = photoSaveString;
    }

    /**
     * Seeding these two lists here lets callers add to them straight after construction without a
     * null check; for example getPositionList().add(3) works on a fresh instance.
     */
    public SendExperienceBean() {
        positionList=new LinkedList<Integer>();
        failedPhotoInfo=new LinkedList<PhotoInfo>();
    }

    public List<PhotoInfo> getFailedPhotoInfo() {
        return failedPhotoInfo;
    }

    /**
     * Passing null here replaces the list from the constructor, and later getFailedPhotoInfo calls
     * then return null.
     */
    public void setFailedPhotoInfo(List<PhotoInfo> failedPhotoInfo) {
        this.failedPhotoInfo = failedPhotoInfo;
    }

    public String getSuccessPicString() {
        return successPicString;
    }

    public void setSuccessPicString(String successPicString) {
        this.successPicString = successPicString;
    }

    public String getFailedPicString() {
        return failedPicString;
    }

    public void setFailedPicString(String failedPicString) {
        this.failedPicString = failedPicString;
    }

    public List<Integer> getPositionList() {
        return positionList;
    }

    public void setPositionList(List<Integer> positionList) {
        this.positionList = positionList;
    }

    public boolean isPictureSendFailed() {
        return isPictureSendFailed;
    }

    /**
     * The getter and setter drop the "is" prefix, so bean-style tools see the property as
     * pictureSendFailed.
     */
    public void setPictureSendFailed(boolean pictureSendFailed) {
        isPictureSendFailed = pictureSendFailed;
    }

    public String[] getVideoArray() {
        return videoArray;
    }

    public void setVideoArray(String[] videoArray) {
        this.videoArray = videoArray;
    }

    public String[] getPhotoArray() {
        return photoArray;
    }

    public void setPhotoArray(String[] photoArray) {
        this.photoArray = photoArray;
    }

    private String videoString;
    public String getVideoString() {
        return videoString;
    }

    public void setVideoString(String videoString) {
        this.videoString = videoString;
    }

    public boolean isAutoSend() {
        return isAutoSend;
    }

    public void setAutoSend(boolean autoSend) {
        isAutoSend = autoSend;
    }

    private long createTime;
    public int getExpId() {
        return expId;
    }

    public void setExpId(int expId) {
        this.expId = expId;
    }

    public long getCreateTime() {
        return createTime;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    /**
     * flagTime is declared further down; Java lets methods use a field declared later in the class
     * body.
     */
    public long getFlagTime() {
        return flagTime;
    }

    public void setFlagTime(long flagTime) {
        this.flagTime = flagTime;
    }

    private long flagTime;

    private long poiId;
    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }
    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotoInfo> photos) {
        this.photos = photos;
    }

    /**
     * Public and with no initializer, so it stays null until setPhotos or a direct assignment
     * gives it a list.
     */
    public List<PhotoInfo> photos;

    public String getPhotoString() {
        return photoString;
    }

    public void setPhotoString(String photoString) {
        this.photoString = photoString;
    }
    private String photoString;
    public List<ImageItem> getPicBeans() {
        return picBeans;
    }

    public void setPicBeans(List<ImageItem> picBeans) {
        this.picBeans = picBeans;
    }

    public ExperienceAttachmentBean getAttachmentBeans() {
        return attachmentBeans;
    }

    public void setAttachmentBeans(ExperienceAttachmentBean attachmentBeans) {
        this.attachmentBeans = attachmentBeans;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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


}
