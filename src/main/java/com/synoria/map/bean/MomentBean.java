/*
 * Holds one posted moment: text content, address and city, a list of PhotoInfo attachments,
 * comment, like and view counts, creation and update times, ids, a type, integer x and y positions
 * and a float rank. It extends MenuBean, so it also carries whatever that class defines. The
 * counters, rank, content and viewType have setters. The ids, times, location and attachments have
 * only getters.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class MomentBean extends MenuBean implements Serializable {
    private int viewType;
    private String content;
    private String address;
    private List<PhotoInfo> attachments;
    private String city;
    private int commentNum;
    private long createTime;
    private int likeNum;
    private long momentId;
    private int momentType;
    /**
     * Ints here, while MomentObj keeps posX and posY as floats, so casting from MomentObj drops
     * the fraction; for example, 12.7 becomes 12.
     */
    private int posX;
    private int posY;
    private float rank;
    private long updateTime;
    private long userId;
    private int viewNum;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public List<PhotoInfo> getAttachments() {
        return attachments;
    }

    public String getCity() {
        return city;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public long getMomentId() {
        return momentId;
    }

    public int getMomentType() {
        return momentType;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public float getRank() {
        return rank;
    }

    public void setRank(float rank) {
        this.rank = rank;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getUserId() {
        return userId;
    }

    public int getViewNum() {
        return viewNum;
    }

    public void setViewNum(int viewNum) {
        this.viewNum = viewNum;
    }
}
