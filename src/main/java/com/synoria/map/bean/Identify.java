/*
 * Serializable POI identity made of a name, integer latitude and longitude, an id and a resource
 * type. The StaticPOIInfo constructor copies only the name and the coordinates, so the id and
 * resource type stay 0 until their setters are called.
 */
package com.synoria.map.bean;

import com.synoria.bean.StaticPOIInfo;

import java.io.Serializable;

public class Identify implements Serializable {
    private String poiName;
    private int poiLat;
    private int poiLng;
    private long poiId;
    private int poiResourceType;

    public Identify() {
    }

    /**
     * poiInfo must be non-null; its coordinate ints are copied as they are, with no unit
     * conversion.
     */
    public Identify(StaticPOIInfo poiInfo) {
        poiLat = poiInfo.m_nStaticLat;
        poiLng = poiInfo.m_nStaticLng;
        poiName = poiInfo.m_sStaticName;

    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public int getPoiLat() {
        return poiLat;
    }

    public void setPoiLat(int poiLat) {
        this.poiLat = poiLat;
    }

    public int getPoiLng() {
        return poiLng;
    }

    public void setPoiLng(int poiLng) {
        this.poiLng = poiLng;
    }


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
