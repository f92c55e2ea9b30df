package com.synoria.taxi.bean;

import java.io.Serializable;

/**
 * A row of the dialling code list: ISO country code, country name and "+code" (a one-letter name is a letter heading).
 */
public class IDDCodeBean implements Serializable {
	/**
	 * Serializable so a row can be put in an Intent or Bundle whole.
	 */
	private String countryAbbreviation;
	private String countryName;
	/**
	 * phoneCode already carries its plus sign, as "+44", so do not prefix another when joining it
	 * to a number.
	 */
	private String phoneCode;

	public String getCountryAbbreviation() {
		return countryAbbreviation;
	}

	public void setCountryAbbreviation(String countryAbbreviation) {
		this.countryAbbreviation = countryAbbreviation;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getPhoneCode() {
		return phoneCode;
	}

	public void setPhoneCode(String phoneCode) {
		this.phoneCode = phoneCode;
	}
}
