/*
 * Serializable holder with paired getters and setters for the card key and display fields. The
 * processor country, creation and expiry times, names, security code and update time can only be
 * set here, since the class has no getters for them.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

/**
 * A credit card: a bound card of the user (database rows, keyed by userId, style and cardNum) or a card
 * type offered for payment (code, name, image).
 */
public class CreditCardBean implements Serializable {
	/**
	 * Has a getter but no setter here, so its value is assigned outside this class's code.
	 */
	private int id;
	private long userId;
	private String cardNum;
	private int style;
	private String code;
	private String name;
	private String mandatoryDisplayText;
	/**
	 * An int resource id, stored as given alongside the code and name of an offered card type.
	 */
	private int resourceId;
	private String processorCountryCode;
	private long creatTime;
	private long expireTime;
	private String firstName;
	private String lastName;
	private int securityCode;
	/**
	 * Set only through setUpdateTime, like the other fields that have no getter.
	 */
	private long updateTime;

	public int getId() {
		return id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMandatoryDisplayText() {
		return mandatoryDisplayText;
	}

	public void setMandatoryDisplayText(String mandatoryDisplayText) {
		this.mandatoryDisplayText = mandatoryDisplayText;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public void setProcessorCountryCode(String processorCountryCode) {
		this.processorCountryCode = processorCountryCode;
	}

	public void setCreatTime(long creatTime) {
		this.creatTime = creatTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setSecurityCode(int securityCode) {
		this.securityCode = securityCode;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
