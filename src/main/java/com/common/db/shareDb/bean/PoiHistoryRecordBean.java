package com.common.db.shareDb.bean;

/**
 * A POI type that the user searched for, with the time of the search.
 */
public class PoiHistoryRecordBean {
	private int id;
	private int nPoitype;
	/**
	 * The time is kept as text, so any ordering by it depends on the format its writer uses.
	 */
	private String recordTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getnPoitype() {
		return nPoitype;
	}

	public void setnPoitype(int nPoitype) {
		this.nPoitype = nPoitype;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}
}
