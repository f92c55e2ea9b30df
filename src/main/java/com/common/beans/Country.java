/*
 * Groups city map entries under one country, with name, icon, an int size, a TTS flag and a
 * list-expanded flag. It only stores and returns these values.
 */
package com.common.beans;

import java.util.List;

public class Country {
	private int countryId;
	private String countryName;
	private String countryIcon;
	private boolean isShowListView;
	/**
	 * An int here, while the city and download classes keep their map sizes as strings.
	 */
	private int mapSize;
	private boolean isTTS;
	private List<CityItemInfo> cityItemInfoList;

	public int getCountryId() {
		return countryId;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	/**
	 * Both setShowListView and setIsShowListView write this same field, so either can be used and
	 * the later call wins.
	 */
	public void setShowListView(boolean showListView) {
		isShowListView = showListView;
	}

	public int getMapSize() {
		return mapSize;
	}

	public void setMapSize(int mapSize) {
		this.mapSize = mapSize;
	}

	public boolean isTTS() {
		return isTTS;
	}

	public void setTTS(boolean TTS) {
		isTTS = TTS;
	}

	public boolean isShowListView() {
		return isShowListView;
	}

	public void setIsShowListView(boolean isShowListView) {
		this.isShowListView = isShowListView;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getCountryIcon() {
		return countryIcon;
	}

	public void setCountryIcon(String countryIcon) {
		this.countryIcon = countryIcon;
	}

	/**
	 * Null until set, and returned by reference, so callers edit the country's own list.
	 */
	public List<CityItemInfo> getCityItemInfoList() {
		return cityItemInfoList;
	}

	public void setCityItemInfoList(List<CityItemInfo> cityItemInfoList) {
		this.cityItemInfoList = cityItemInfoList;
	}
}
