package com.synoria.jnibean;

//input parameters:category and its relative poitypes
//what type selected should be set
public class BrandPoiTypes {
	/**
	 * A category paired with its poi types; the array stays null until set.
	 */
	public int m_nPoiCategory = 0;
	public int[] m_PoiTypes = null;
}
