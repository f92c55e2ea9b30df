/*
 * Holds the shown profile of a user, with one getter per field and no setters. Its values can
 * therefore only come from whatever fills the fields directly, such as deserializing the server's
 * reply, and any String field left unfilled stays null.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

/**
 * The public information of a driver or passenger as the server sends it.
 */
public class ShowUserInfoBean implements Serializable {
	private String nickName;
	private String image;
	private int gender;
	private String countryCode;
	private String mobile;
	private String realName;
	private String plateNum;
	private float rank;
	private int trades;

	public String getNickName() {
		return nickName;
	}

	public String getImage() {
		return image;
	}

	public int getGender() {
		return gender;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getMobile() {
		return mobile;
	}

	public String getRealName() {
		return realName;
	}

	public String getPlateNum() {
		return plateNum;
	}

	public float getRank() {
		return rank;
	}

	public int getTrades() {
		return trades;
	}
}
