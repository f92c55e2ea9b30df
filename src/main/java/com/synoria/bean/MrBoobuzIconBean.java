/*
 * Serializable public fields for one user marker: position, heading, appearance, identity, image
 * URL, nickname and sharing flags.
 */
package com.synoria.bean;

import java.io.Serializable;

public class MrBoobuzIconBean implements Serializable
{
	public float x = 0;
	public float y = 0;
	public float z = 0;
	public float fHeading = 0;
	public boolean bMale = true;
	public boolean bIsMe = false;
	/**
	 * Avatar, hat and profile types default to 1, not 0, and bMale defaults to true.
	 */
	public int nAvatarType = 1;
	public int nHatType = 1;
	public int nProfileType = 1;				//1标识普通用户2表示Boobuz Friend
	public long lBoobuzId = 0;
	public boolean bIsMyFollower = false;
	public String sImageUrl = "";
	public String sNickName="";
	public boolean bShowPhoto = false;
	public boolean bChatShareLocation = false;
	public long updateTime = 0;
}
