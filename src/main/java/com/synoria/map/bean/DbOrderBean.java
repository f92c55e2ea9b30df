/*
 * Flattens an order into a row for the xUtils database and back again. Nested order beans are
 * stored as Gson JSON strings, and primaryId, marked with @Id, is the row key. setMyOrderBean
 * writes a row from an order and getMyOrderBean rebuilds an order from a row; neither conversion
 * touches primaryId.
 */
package com.synoria.map.bean;

import android.text.TextUtils;

import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.utils.SettingUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.db.annotation.Id;

public class DbOrderBean {
    private String eCabOrderStr;
    private String expediaOrderStr;
    private String viatorOrderStr;
    private long id;
    private String payStatus;
    @Id
    private int primaryId;
    private long userId;
    private String type;
    public long getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Each nested order is written only when present, so a missing one leaves any string already
     * stored in that field. userId comes from the current setting, not from the order.
     */
    public void setMyOrderBean(MyOrderBean myOrderBean){
        Gson gson = new Gson();
        ECabOrderBean eCabOrderBean = myOrderBean.getECab();
        if (eCabOrderBean != null){
            eCabOrderStr = gson.toJson(eCabOrderBean);
        }
        ExpediaOrderBean orderBean = myOrderBean.getExpedia();
        if (orderBean != null){
            expediaOrderStr = gson.toJson(orderBean);
        }
        id = myOrderBean.getId();
        payStatus = myOrderBean.getPayStatus();
        userId = SettingUtil.getInstance().getUserId();
        type = myOrderBean.getType();
    }

    /**
     * Builds a new order from the stored id, type and pay status, and parses each JSON string only
     * when it is non-empty, so a null or empty string leaves that nested order unset. Malformed
     * JSON makes Gson throw here.
     */
    public MyOrderBean getMyOrderBean(){
        MyOrderBean myOrderBean = new MyOrderBean();
        Gson gson = new Gson();
        myOrderBean.setId(id);
        myOrderBean.setType(type);
        myOrderBean.setPayStatus(payStatus);
        if (!TextUtils.isEmpty(eCabOrderStr)){
            ECabOrderBean eCabOrderBean = gson.fromJson(eCabOrderStr, ECabOrderBean.class);
            myOrderBean.setECab(eCabOrderBean);
        }
        if (!TextUtils.isEmpty(expediaOrderStr)){
            ExpediaOrderBean orderBean = gson.fromJson(expediaOrderStr, ExpediaOrderBean.class);
            myOrderBean.setExpedia(orderBean);
        }
        return myOrderBean;
    }

    public int getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(int primaryId) {
        this.primaryId = primaryId;
    }

    public String geteCabOrderStr() {
        return eCabOrderStr;
    }

    public void seteCabOrderStr(String eCabOrderStr) {
        this.eCabOrderStr = eCabOrderStr;
    }

    public String getExpediaOrderStr() {
        return expediaOrderStr;
    }

    public void setExpediaOrderStr(String expediaOrderStr) {
        this.expediaOrderStr = expediaOrderStr;
    }

    public String getViatorOrderStr() {
        return viatorOrderStr;
    }

    public void setViatorOrderStr(String viatorOrderStr) {
        this.viatorOrderStr = viatorOrderStr;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }
}
