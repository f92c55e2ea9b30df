/*
 * Holds one user as a Serializable bean: account and login ids, profile and contact data, boobuz
 * settings, rating and trade count, and the licence and car fields a driver fills. Every field has
 * a getter and a setter, except userType, certify and boobuzFilled, which have setters only. No
 * setter checks its input. The only derived value is getMobileWithCountryCode, which joins
 * countryCode and mobile into one string to dial.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

/**
 * The logged-in user (kept as JSON by SettingUtil and the "login" file) or another user fetched
 * from the server: account, profile, boobuz settings and, for car drivers, licence and car data.
 */
public class UserInfoBean implements Serializable {
	/**
	 * userId defaults to 0 and every String field to null until a setter or deserialization fills
	 * it.
	 */
	private long userId;
	private String loginId;
	private int userType;
	private String nickName;
	private int certify;
	private String password;
	private String image;
	private int gender;
	private String countryCode;
	private String mobile;
	private String imei;
	private String nationalAbb;
	private String email;
	private String avatar;
	private String city;
	/**
	 * visible is a String, not a boolean, and the class does not limit its values.
	 */
	private String visible;
	private boolean boobuzFilled;
	private int miles;
	private String nativeImageUrl;
	private float rank;
	private int trades;
	/**
	 * plateNum, realName and the licence and car fields below are plain values; nothing here ties
	 * them to userType or requires them for any kind of user.
	 */
	private String plateNum;
	private String realName;
	private String firstName;
	private String lastName;
	/**
	 * birthDate is a long; the class does not fix its unit.
	 */
	private long birthDate;
	private String driverLicenseNum;
	private String driverLicensePostcode;
	private String taxiLicenseNum;
	private String taxiLicensePostcode;
	/**
	 * constructor is an ordinary String field with a getter and a setter, not a Java constructor;
	 * the class has only the implicit no-argument constructor.
	 */
	private String constructor;
	private String model;
	private String company;
	private String color;
	private int seatNum;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	/**
	 * Any int is stored; nothing inside the class reads userType back.
	 */
	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setCertify(int certify) {
		this.certify = certify;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getNationalAbb() {
		return nationalAbb;
	}

	public void setNationalAbb(String nationalAbb) {
		this.nationalAbb = nationalAbb;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	public void setBoobuzFilled(boolean boobuzFilled) {
		this.boobuzFilled = boobuzFilled;
	}

	public int getMiles() {
		return miles;
	}

	public void setMiles(int miles) {
		this.miles = miles;
	}

	public String getNativeImageUrl() {
		return nativeImageUrl;
	}

	public void setNativeImageUrl(String nativeImageUrl) {
		this.nativeImageUrl = nativeImageUrl;
	}

	public float getRank() {
		return rank;
	}

	public void setRank(float rank) {
		this.rank = rank;
	}

	public int getTrades() {
		return trades;
	}

	public void setTrades(int trades) {
		this.trades = trades;
	}

	public String getPlateNum() {
		return plateNum;
	}

	public void setPlateNum(String plateNum) {
		this.plateNum = plateNum;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public long getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(long birthDate) {
		this.birthDate = birthDate;
	}

	public String getDriverLicenseNum() {
		return driverLicenseNum;
	}

	public void setDriverLicenseNum(String driverLicenseNum) {
		this.driverLicenseNum = driverLicenseNum;
	}

	public String getDriverLicensePostcode() {
		return driverLicensePostcode;
	}

	public void setDriverLicensePostcode(String driverLicensePostcode) {
		this.driverLicensePostcode = driverLicensePostcode;
	}

	public String getTaxiLicenseNum() {
		return taxiLicenseNum;
	}

	public void setTaxiLicenseNum(String taxiLicenseNum) {
		this.taxiLicenseNum = taxiLicenseNum;
	}

	public String getTaxiLicensePostcode() {
		return taxiLicensePostcode;
	}

	public void setTaxiLicensePostcode(String taxiLicensePostcode) {
		this.taxiLicensePostcode = taxiLicensePostcode;
	}

	public String getConstructor() {
		return constructor;
	}

	public void setConstructor(String constructor) {
		this.constructor = constructor;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getSeatNum() {
		return seatNum;
	}

	public void setSeatNum(int seatNum) {
		this.seatNum = seatNum;
	}

	/**
	 * The number to dial: the country code followed by the mobile number.
	 */
	public String getMobileWithCountryCode() {
		// Each null part counts as an empty string, so the result is never null. countryCode "+33"
		// and mobile "600000000" give "+33600000000", a null countryCode gives just the mobile,
		// and both null give "". Nothing is trimmed or separated, so a code stored without "+"
		// comes out without it.
		return (countryCode == null ? "" : countryCode) + (mobile == null ? "" : mobile);
	}
}
