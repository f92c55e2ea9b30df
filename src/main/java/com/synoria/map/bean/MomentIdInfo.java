/*
 * Plain holder for a moment id, its type and two long timestamps. Each field has one getter and
 * setter with no checks, so every value is 0 until set.
 */
package com.synoria.map.bean;

/**
 * 动态id实体类
 */
public class MomentIdInfo {


    /**
     * 创建时间
     */
    private long createTime;
    /**
     * 动态id
     */
    private long momentId;
     /**
     * 动态类型
     */
    private int momentType;
    /**
     * 更新时间
     */
    private long updateTime;

    /**
     * Returned exactly as set; no unit scaling is applied, unlike MyOrderBean.getCreateTime.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getMomentType() {
        return momentType;
    }

    public void setMomentType(int momentType) {
        this.momentType = momentType;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getMomentId() {
        return momentId;
    }

    public void setMomentId(long momentId) {
        this.momentId = momentId;
    }
}
