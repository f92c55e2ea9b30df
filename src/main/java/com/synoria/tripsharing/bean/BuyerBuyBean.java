package com.synoria.tripsharing.bean;

import java.io.Serializable;

/**
 * The order a buyer places on a trip sharing: the sharing id and the order type.
 */
public class BuyerBuyBean implements Serializable {
    /**
     * There are no getters, so the fields leave the class only through serialization. Their names
     * are part of that form, so renaming one changes what is sent.
     */
    private String id;
    private String orderType;

    public void setId(String id) {
        this.id = id;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
