/*
 * Enumerates network operators, each carrying a short code string that getValue returns, with an
 * unknown fallback.
 */
package com.common.utils.enums;

public enum EOperatorType {
    OPERATOR_UNKNOWN("UNKNOWN"), OPERATOR_CMCC("CMCC"), OPERATOR_CTC("CTC"), OPERATOR_CUC("CUC");

    private String mValue;

    private EOperatorType(String value) {
        this.mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
