/*
 * Groups an array of positioned photo ids with a range value and a count.
 */
package com.synoria.bean;

public class PhotoIdWithRangeBean {
	public int	nRange = 0;
	public int	nCount = 0;
	public PhotoIdPosBean[] photoIds = null;
	
	public PhotoIdWithRangeBean(){}
}
