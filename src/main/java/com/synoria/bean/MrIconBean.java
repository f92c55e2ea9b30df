package com.synoria.bean;

/**
 * Position and angle default to 0. Icon type 0 is outside the listed 1 to 5.
 */
public class MrIconBean
{
	public float x = 0;
	public float y = 0;
	public float angle = 0;
	public int nIconType = 0; //1:当前位置 2:终点 3路线点 4 查询 收藏 行程中的点 5 攻略中的点 
}
