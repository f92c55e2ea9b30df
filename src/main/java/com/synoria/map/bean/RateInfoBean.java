/*
 * Serializable rate record made of mostly public fields and nested rate, policy, room and fee
 * beans. Two getters derive values: getRateType substitutes a default type, and getRefundAble maps
 * nonRefundable to a string resource id.
 */
package com.synoria.map.bean;

import android.text.TextUtils;

import com.dorlanor.R;

import java.io.Serializable;

public class RateInfoBean implements Serializable {
    public boolean nonRefundable;

    public CancelPolicyInfoList CancelPolicyInfoList;

    public String getRateType() {
        // TextUtils.isEmpty is true for both null and "", so either falls back to
        // "MerchantStandard". Any other text, even whitespace, is returned as is.
        if (TextUtils.isEmpty(rateType)){
            return "MerchantStandard";
        }else{
            return rateType;
        }
    }

    public ChargeableRateInfo ChargeableRateInfo;

    public ConvertedRateInfo ConvertedRateInfo;
    public String rateType;
    public RoomGroupBean RoomGroup;
    public HotelFees HotelFees;

    /**
     * Plain public int with no accessor, read and written directly.
     */
    public int currentAllotment;

    public boolean isNonRefundable() {
        return nonRefundable;
    }

    public void setNonRefundable(boolean nonRefundable) {
        this.nonRefundable = nonRefundable;
    }

    public int getRefundAble() {
        // Returns an R.string resource id, not text: nonRefundable true gives R.string.sNo, and
        // false gives R.string.sYes.
        return nonRefundable? R.string.sNo:R.string.sYes;

    }

    /**
     * Separate from CancelPolicyInfoList, and nothing here keeps the two in step.
     */
    public String  cancellationPolicy;

    public String getCancellationPolicy() {
        return cancellationPolicy;
    }

    public void setCancellationPolicy(String cancellationPolicy) {
        this.cancellationPolicy = cancellationPolicy;
    }

    public CancelPolicyInfoList getCancelPolicyInfoList() {
        return CancelPolicyInfoList;
    }

    public void setCancelPolicyInfoList(CancelPolicyInfoList cancelPolicyInfoList) {
        CancelPolicyInfoList = cancelPolicyInfoList;
    }

    public ChargeableRateInfo getChargeableRateInfo() {
        return ChargeableRateInfo;
    }

    public void setChargeableRateInfo(ChargeableRateInfo chargeableRateInfo) {
        ChargeableRateInfo = chargeableRateInfo;
    }

    public ConvertedRateInfo getConvertedRateInfo() {
        return ConvertedRateInfo;
    }

    public void setConvertedRateInfo(ConvertedRateInfo convertedRateInfo) {
        ConvertedRateInfo = convertedRateInfo;
    }
}
