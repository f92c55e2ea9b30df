/*
 * Wraps a public list of HotelFeeBean entries that is read and assigned directly; it is null until
 * something sets it.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class HotelFees implements Serializable {
    public List<HotelFeeBean> HotelFee;


}
