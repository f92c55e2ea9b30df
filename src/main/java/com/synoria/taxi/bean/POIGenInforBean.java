package com.synoria.taxi.bean;

/**
 * The general information of a place (telephone, web site, e-mail) as PoiGenInfoBean holds it.
 */
public class POIGenInforBean extends com.synoria.map.bean.PoiGenInfoBean {

	/**
	 * Same value as the inherited getWebSite, offered under a lower-case s spelling.
	 */
	public String getWebsite() {
		return getWebSite();
	}
}
