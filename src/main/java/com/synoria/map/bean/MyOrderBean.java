/*
 * Serializable order record holding an id, a type string, a pay status, a creation time and three
 * nested order beans. Two getters do more than return a field: getCreateTime scales the stored
 * value down, and getExpedia writes this order's id into the nested bean.
 */
package com.synoria.map.bean;

import com.synoria.bean.ViatorOrderBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;

import java.io.Serializable;

public class MyOrderBean implements Serializable
{
    private long createTime;
    private ViatorOrderBean Viator;
    private long id;
    private String type;
    private ECabOrderBean ECab;
    private ExpediaOrderBean Expedia;
    private String payStatus;

    /**
     * Integer division by 1000 truncates, so a stored 1234567 comes back as 1234. setCreateTime
     * stores its argument unscaled, so a get after a set does not return the same number.
     */
    public long getCreateTime() {
        return createTime/1000;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public ViatorOrderBean getViator() {
        return Viator;
    }

    public void setViator(ViatorOrderBean viator) {
        Viator = viator;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ECabOrderBean getECab() {
        return ECab;
    }

    public void setECab(ECabOrderBean ECab) {
        this.ECab = ECab;
    }

    /**
     * Each call overwrites the nested bean's order id with id as a decimal string, so id 42
     * becomes "42". A null Expedia is returned untouched.
     */
    public ExpediaOrderBean getExpedia() {
        if (Expedia!=null)
        {
            Expedia.setOrderId(id+"");
        }
        return Expedia;
    }

    public void setExpedia(ExpediaOrderBean expedia) {
        Expedia = expedia;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }
}
