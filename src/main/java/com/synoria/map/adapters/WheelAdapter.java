package com.synoria.map.adapters;

/**
 * 滚轮适配器
 *
 */
public interface WheelAdapter {
	
	/** 
	* 获得项目的总数
	*/
	public int getItemsCount();
	
	/** 
	* 获得指定的项目
	* @参数索引项Index的
	* @返回指定的物品
	*/
	public String getItem( int index);
	
	/**
	* 获取最大长度项目
	*/
	public int getMaximumLength();
}
