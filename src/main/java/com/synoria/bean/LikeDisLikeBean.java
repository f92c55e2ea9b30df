/*
 * Public counters and flags start at zero and false; nothing stops both flags from being true at
 * once.
 */
package com.synoria.bean;

public class  LikeDisLikeBean
{
	public int nLikeNum = 0;
	public int nUnlikeNum = 0;
	public boolean bLikeByMe = false;
	public boolean bUnlikedByMe = false;
}
