/*
 * Plain holder pairing a POI id with a resource type code through accessors; neither value is
 * checked.
 */
package com.synoria.map.bean;

public class BoobuzParamInfo {
	
	
	private long poiId;
	private int poiResourceType;
	public long getPoiId() {
		return poiId;
	}
	public void setPoiId(long poiId) {
		this.poiId = poiId;
	}
	public int getPoiResourceType() {
		return poiResourceType;
	}
	public void setPoiResourceType(int poiResourceType) {
		this.poiResourceType = poiResourceType;
	}

}
