/*
 * Serializable record of one commonly used address: place name, record time, double x/y point, a
 * type code and point-of-interest details. Several fields are public as well as having accessors,
 * so callers may set pointx, pointy, sPlaceName, m_PoiId and others either way with the same
 * effect. getM_poiType/setM_poiType and getM_OrigPoitype/setM_OrigPoitype share the m_OrigPoitype
 * field. Values pass through unchecked.
 */
package com.common.db.shareDb.bean;

import java.io.Serializable;

public class CommUseAddrBean implements Serializable{
	private int id;
	public String sPlaceName;
	private long recordTime;
	public double pointx;
	public double pointy;
	public int m_OrigPoitype=0;
	/**
	 * Separate from the type code in m_OrigPoitype; only getType and setType touch it, and
	 * toString prints it.
	 */
	private int type;
	private String simpleName;
	public long m_nSmallPicId;
    public int m_nPackageId;
    private long m_lServerPoiId;
    private boolean bOnlinePOI;
	public int m_PoiId;
    /**
     * The expand fields start as null and have no accessors.
     */
    public String expand1;
	public String expand2;
	public String expand3;
	public String expand4;
	public String expand5;
	public String expan6;
	public String m_sZipFullPath = "";
	public int m_poiSponsorType = 0;
	public int m_poiRecommendedType = 0;
	/**
	 * Public; getM_poiType and setM_poiType do not use it but go to m_OrigPoitype.
	 */
	public int m_poiType;
	
	public int getM_OrigPoitype() {
		return m_OrigPoitype;
	}

	public void setM_OrigPoitype(int m_OrigPoitype) {
		this.m_OrigPoitype = m_OrigPoitype;
	}

	public int getM_poiSponsorType() {
		return m_poiSponsorType;
	}

	public void setM_poiSponsorType(int m_poiSponsorType) {
		this.m_poiSponsorType = m_poiSponsorType;
	}

	public int getM_poiRecommendedType() {
		return m_poiRecommendedType;
	}

	public void setM_poiRecommendedType(int m_poiRecommendedType) {
		this.m_poiRecommendedType = m_poiRecommendedType;
	}
	public String getM_sZipFullPath() {
		return m_sZipFullPath;
	}

	public void setM_sZipFullPath(String m_sZipFullPath) {
		this.m_sZipFullPath = m_sZipFullPath;
	}

	public long getM_lServerPoiId() {
		return m_lServerPoiId;
	}

	public void setM_lServerPoiId(long m_lServerPoiId) {
		this.m_lServerPoiId = m_lServerPoiId;
	}
  
	public boolean isbOnlinePOI() {
		return bOnlinePOI;
	}

	public void setbOnlinePOI(boolean bOnlinePOI) {
		this.bOnlinePOI = bOnlinePOI;
	}
/**
 * Declared among the methods but part of the same instance state; the name starts empty and the
 * static coordinates start at 0.
 */
private String m_sStaticName = "";
private int m_nStaticLng, m_nStaticLat;

	public String getM_sStaticName() {
	return m_sStaticName;
}

public void setM_sStaticName(String m_sStaticName) {
	this.m_sStaticName = m_sStaticName;
}

public int getM_nStaticLng() {
	return m_nStaticLng;
}

public void setM_nStaticLng(int m_nStaticLng) {
	this.m_nStaticLng = m_nStaticLng;
}

public int getM_nStaticLat() {
	return m_nStaticLat;
}

public void setM_nStaticLat(int m_nStaticLat) {
	this.m_nStaticLat = m_nStaticLat;
}
	public double getPointx() {
		return pointx;
	}

	public void setPointx(double pointx) {
		this.pointx = pointx;
	}

	public double getPointy() {
		return pointy;
	}

	public void setPointy(double pointy) {
		this.pointy = pointy;
	}

	public long getM_nSmallPicId() {
		return m_nSmallPicId;
	}

	public void setM_nSmallPicId(long m_nSmallPicId) {
		this.m_nSmallPicId = m_nSmallPicId;
	}

	public int getM_nPackageId() {
		return m_nPackageId;
	}

	public void setM_nPackageId(int m_nPackageId) {
		this.m_nPackageId = m_nPackageId;
	}
	public String getSimpleName() {
		return simpleName;
	}

	public void setSimpleName(String simpleName) {
		this.simpleName = simpleName;
	}

	
	/**
	 * Returns the public m_PoiId, so a direct write to that field is seen here at once.
	 */
	public int getM_PoiId() {
		return m_PoiId;
	}

	public void setM_PoiId(int m_PoiId) {
		this.m_PoiId = m_PoiId;
	}
	
	/**
	 * Reads m_OrigPoitype: after setM_OrigPoitype(7) this returns 7.
	 */
	public int getM_poiType() {
		return m_OrigPoitype;
	}

	/**
	 * Writes m_OrigPoitype, so it overrides any value set through setM_OrigPoitype.
	 */
	public void setM_poiType(int m_poiType) {
		this.m_OrigPoitype = m_poiType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getsPlaceName() {
		return sPlaceName;
	}

	public void setsPlaceName(String sPlaceName) {
		this.sPlaceName = sPlaceName;
	}

	public long getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(long recordTime) {
		this.recordTime = recordTime;
	}

	@Override
	public String toString() {
		// Prints type and m_OrigPoitype side by side; the expand fields, m_sZipFullPath, the
		// sponsor and recommended types and m_poiType are not included.
		return "CommUseAddrBean [id=" + id + ", sPlaceName=" + sPlaceName
				+ ", recordTime=" + recordTime + ", pointx=" + pointx
				+ ", pointy=" + pointy + ", type=" + type + ", m_OrigPoitype="
				+ m_OrigPoitype + ", m_PoiId=" + m_PoiId + ", simpleName=" + simpleName 
				+ ", m_nSmallPicId=" + m_nSmallPicId
				+ ", m_lServerPoiId=" + m_lServerPoiId + ", bOnlinePOI="
				+ bOnlinePOI + ", m_sStaticName=" + m_sStaticName
				+ ", m_nStaticLng=" + m_nStaticLng + ", m_nStaticLat="
				+ m_nStaticLat + ", m_nPackageId=" + m_nPackageId + "]";
	}
}
