/*
 * Describes one downloadable city map entry: title, sizes, continent, city list text, download
 * state, ids and a TTS flag. It is a serializable holder with no logic, and Country keeps a list
 * of these objects.
 */
package com.common.beans;

import java.io.Serializable;

public class CityItemInfo implements Serializable {
	private String title;
	/**
	 * Both size fields are text, while the byte-like progress counters below are longs; nothing
	 * here links the two.
	 */
	private String mapSize;
	private String continent;
    private String cityList;
	private int downloadState;
	/**
	 * completeSize and totalSize are set independently and never checked against each other; a
	 * caller dividing them for progress must guard against totalSize being 0.
	 */
	private long completeSize;
	private long totalSize;
	private int cityId;
    private int countryId;
    private String onlineMapSize;
	/**
	 * Package-private with an explicit false default; its accessors are named isTTS and setTTS.
	 */
	boolean isTTS = false;


    public String getOnlineMapSize() {
        return onlineMapSize;
    }

    public void setOnlineMapSize(String onlineMapSize) {
        this.onlineMapSize = onlineMapSize;
    }

    public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public boolean isTTS() {
		return isTTS;
	}

	public void setTTS(boolean TTS) {
		isTTS = TTS;
	}

	public String getCityList() {
		return cityList;
	}

	public void setCityList(String cityList) {
		this.cityList = cityList;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMapSize() {
		return mapSize;
	}

	public void setMapSize(String mapSize) {
		this.mapSize = mapSize;
	}


	public String getContinent() {
		return continent;
	}

	public void setContinent(String continent) {
		this.continent = continent;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public long getCompleteSize() {
		return completeSize;
	}

	public void setCompleteSize(long completeSize) {
		this.completeSize = completeSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public int getCountryId() {
		return countryId;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}
}
