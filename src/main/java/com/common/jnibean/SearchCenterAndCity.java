/*
 * Mutable holder of two public string fields, both null until assigned.
 */
package com.common.jnibean;

public class SearchCenterAndCity {
	public String searchcentername; //搜索中心区域     
	public String cityname; // 搜索中心城市
}
