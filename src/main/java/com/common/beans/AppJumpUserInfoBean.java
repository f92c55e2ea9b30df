package com.common.beans;

import java.io.Serializable;

/**
 * One moment handed over by another app in an AppJumpInfoBean: its id and where it is on the map.
 */
public class AppJumpUserInfoBean implements Serializable {
    /**
     * Serializable, so every field must stay a serializable type. m_fx and m_fy stay 0 until set.
     */
    private long momentId;
    private double m_fx;
    private double m_fy;

    public long getMomentId() {
        return momentId;
    }

    public void setMomentId(long momentId) {
        this.momentId = momentId;
    }

    public double getM_fx() {
        return m_fx;
    }

    public void setM_fx(double m_fx) {
        this.m_fx = m_fx;
    }

    public double getM_fy() {
        return m_fy;
    }

    public void setM_fy(double m_fy) {
        this.m_fy = m_fy;
    }
}
