/*
 * A serializable holder for one order detail: an integer id and a detail string, both with getters
 * and setters, plus a voucher key that this class only lets callers set.
 */
package com.synoria.map;

import java.io.Serializable;

public class DbViatorOrderDetailBean implements Serializable {
    private int id;
    private String detailStr;
    private String voucherKey;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDetailStr() {
        return detailStr;
    }

    public void setDetailStr(String detailStr) {
        this.detailStr = detailStr;
    }

    public void setVoucherKey(String voucherKey) {
        this.voucherKey = voucherKey;
    }
}
