/*
 * Describes a POI by int id, name, summary, PhotoInfo and Identify. It is Serializable, so it can
 * be stored or passed as one object.
 */
package com.synoria.taxi.bean;

import com.synoria.map.bean.Identify;
import com.synoria.map.bean.PhotoInfo;

import java.io.Serializable;

public class MyPoisBean implements Serializable{
	private int poiId;
	private String poiName;
	private String summary;
	/**
	 * Serializing this bean also serializes photo and identify. If either is non-null and its type
	 * is not Serializable, writing fails with NotSerializableException.
	 */
	private PhotoInfo photo;
	private Identify identify;
	
	public Identify getIdentify() {
		return identify;
	}
	public void setIdentify(Identify identify) {
		this.identify = identify;
	}
	public String getPoiName() {
		return poiName;
	}
	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public PhotoInfo getPhoto() {
		return photo;
	}
	public void setPhoto(PhotoInfo photo) {
		this.photo = photo;
	}
	public int getPoiId() {
		return poiId;
	}
	public void setPoiId(int poiId) {
		this.poiId = poiId;
	}
}
