/*
 * Wraps one public list whose name matches the class; the getter and setter reach that same field.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class RateInfo implements Serializable {
    public List<RateInfoBean> RateInfo;

    public List<RateInfoBean> getRateInfo() {
        return RateInfo;
    }

    public void setRateInfo(List<RateInfoBean> rateInfo) {
        RateInfo = rateInfo;
    }
}
