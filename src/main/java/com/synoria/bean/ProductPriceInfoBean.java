/*
 * One product option's price: option price, discount, option text and a two-level option array.
 */
package com.synoria.bean;

import java.io.Serializable;

public class ProductPriceInfoBean implements  Serializable {
	public float m_fOptionPrice = 0;
	public int m_nOptionDiscount = 0;
	public String m_sOptions = "";
	public String[][] m_sOptionArray = null;
	
	public ProductPriceInfoBean(){}
}
