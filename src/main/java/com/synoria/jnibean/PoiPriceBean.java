/*
 * Holds a price and its unit for one place id; the coupon field defaults to 100.
 */
package com.synoria.jnibean;

import java.io.Serializable;

public class PoiPriceBean implements Serializable {

    public int m_nPoiId = 0;
    public int m_nPrice = 0;
    public int m_nUnit = 0;
    public int m_nCoupon = 100;
}
