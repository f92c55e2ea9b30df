/*
 * Mutable event that carries the outcome of sending or loading posts. It holds two separate int
 * ids, two long times, a send state and flags for sending, deletion, load-more, contact deletion,
 * friend addition and receipt, along with lists of PhotoInfo and InfoBarItem. It has no
 * constructor logic, so both lists and userString start as null and every number starts at 0 until
 * a setter runs. Nothing ties the flags to one another, so each reader decides which fields matter
 * for a given event.
 */
package com.synoria.chat.bean;

import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;

import java.util.List;

public class SendExperienceSuccessEvent {
    /**
     * expId and dataBaseId are independent ints, and setting one never changes the other.
     */
    private int expId;
    public int getDataBaseId() {
        return dataBaseId;
    }

    public void setDataBaseId(int dataBaseId) {
        this.dataBaseId = dataBaseId;
    }

    private int dataBaseId;
    private long createTime;
    private long flagTime;
    /**
     * Plain int with no constants defined here; an event whose state is never set reports 0.
     */
    private int sendState;
    /**
     * Stored apart from sendState, so the two can disagree unless the sender sets both.
     */
    private boolean sending;
    private boolean isDelete;
    private List<PhotoInfo>photoInfos;
    private long loadMoreTime;
    /**
     * These explicit false initializers match the boolean default, so removing them would change
     * nothing at runtime.
     */
    private boolean isLoadMore=false;
    /**
     * Kept by reference from setmInfoList, so changes the caller makes to the list afterward show
     * through getmInfoList.
     */
    private List<InfoBarItem>mInfoList;
    private boolean isDeleteContact;
    /**
     * Defaults to 0 when unset, so a reader cannot tell a missing id from an id of 0 without also
     * checking isDeleteContact.
     */
    private long deleteUserId;
    private boolean isHaveFriendAdd=false;
    private String userString;
    private boolean isReceiveSuccess;
    private boolean loadMoreSuccess=false;

    public boolean isLoadMoreSuccess() {
        return loadMoreSuccess;
    }

    public void setLoadMoreSuccess(boolean loadMoreSuccess) {
        this.loadMoreSuccess = loadMoreSuccess;
    }

    public boolean isReceiveSuccess() {
        return isReceiveSuccess;
    }

    /**
     * The setter writes the isReceiveSuccess field, and bean-style tools see the property as
     * receiveSuccess.
     */
    public void setReceiveSuccess(boolean receiveSuccess) {
        isReceiveSuccess = receiveSuccess;
    }

    public String getUserString() {
        return userString;
    }

    public void setUserString(String userString) {
        this.userString = userString;
    }

    public boolean isHaveFriendAdd() {
        return isHaveFriendAdd;
    }

    public void setHaveFriendAdd(boolean haveFriendAdd) {
        isHaveFriendAdd = haveFriendAdd;
    }

    public boolean isDeleteContact() {
        return isDeleteContact;
    }

    public void setDeleteContact(boolean deleteContact) {
        isDeleteContact = deleteContact;
    }

    public long getDeleteUserId() {
        return deleteUserId;
    }

    public void setDeleteUserId(long deleteUserId) {
        this.deleteUserId = deleteUserId;
    }

    public List<InfoBarItem> getmInfoList() {
        return mInfoList;
    }

    public void setmInfoList(List<InfoBarItem> mInfoList) {
        this.mInfoList = mInfoList;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public void setLoadMore(boolean loadMore) {
        isLoadMore = loadMore;
    }

    public long getLoadMoreTime() {
        return loadMoreTime;
    }

    public void setLoadMoreTime(long loadMoreTime) {
        this.loadMoreTime = loadMoreTime;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public int getExpId() {
        return expId;
    }

    public void setExpId(int expId) {
        this.expId = expId;
    }

    public List<PhotoInfo> getPhotoInfos() {
        return photoInfos;
    }

    public void setPhotoInfos(List<PhotoInfo> photoInfos) {
        this.photoInfos = photoInfos;
    }


    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getFlagTime() {
        return flagTime;
    }

    public void setFlagTime(long flagTime) {
        this.flagTime = flagTime;
    }


    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }


    public boolean isSending() {
        return sending;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }



}
