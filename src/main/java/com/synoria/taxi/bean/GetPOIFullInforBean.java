/*
 * Wraps a PoiInfoBean result and an int code, both held in public fields.
 */
package com.synoria.taxi.bean;

public class GetPOIFullInforBean {

	public PoiInfoBean information;
	public int code;

	public PoiInfoBean getInformation() {
		return information;
	}

	public void setInformation(PoiInfoBean information) {
		this.information = information;
	}

}
