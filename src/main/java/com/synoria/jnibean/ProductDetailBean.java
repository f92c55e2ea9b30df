/*
 * Adds detail text, local photo ids and two arrays of related products from the same and other
 * vendors to a list item. All of these stay null or empty until filled.
 */
package com.synoria.jnibean;

import java.io.Serializable;

public class ProductDetailBean implements Serializable {
	public ProductListItemBean m_simpleInfo = null;
	public String m_Detailinfo = "";
	public int[] m_localPhotoIds = null;
	public ProductListItemBean[] m_sameVendorProducts = null;
	public ProductListItemBean[] m_otherVendorProducts = null;
}
