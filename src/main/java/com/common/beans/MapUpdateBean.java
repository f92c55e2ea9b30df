package com.common.beans;

/**
 * The update offered for one map package: its id, size, version and date.
 */
public class MapUpdateBean {
	private int mapId;
	/**
	 * Size, version and date are kept as text as received; nothing here parses or compares them.
	 */
	private String mapSize;
	private String mapVersion;
	private String date;

	public int getMapId() {
		return mapId;
	}

	public void setMapId(int mapId) {
		this.mapId = mapId;
	}

	public String getMapSize() {
		return mapSize;
	}

	public void setMapSize(String mapSize) {
		this.mapSize = mapSize;
	}

	public String getMapVersion() {
		return mapVersion;
	}

	public void setMapVersion(String mapVersion) {
		this.mapVersion = mapVersion;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
