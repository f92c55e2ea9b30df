/*
 * Serializable record for one saved place: coordinates, names, numeric ids, type codes and several
 * free string slots. Many fields are public and also have getters and setters, so both routes read
 * and write the same state. Only the constructor adds behaviour: it sets the static name to an
 * empty string, while the other reference fields start at null. toString prints a fixed subset of
 * the fields.
 */
package com.synoria.bean;

import java.io.Serializable;

public class CommUseAddrBean implements Serializable{
	
	private int id;
	private long recordTime;
	/**
	 * Public, with getters and setters as well. Writing the field or calling the setter has the
	 * same effect.
	 */
	public double pointx;
	public double pointy;
	private int type;
	private String simpleName;
	public long m_nSmallPicId;
	private long m_lServerPoiId;
	private boolean bOnlinePOI;
	private String m_sStaticName;
	private int m_nStaticLng;
	private int m_nStaticLat;
	/**
	 * These six slots have no accessors and are left out of toString, so they can only be read or
	 * written as fields.
	 */
	public String expand1;
	public String expand2;
	public String expand3;
	public String expand4;
	public String expand5;
	public String expan6;
	/**
	 * The int place id, separate from the long server id held in m_lServerPoiId.
	 */
	public int m_PoiId;
	public int m_poiType;
	public int m_nPackageId;
	public String sPlaceName;
	/**
	 * These three type codes start at 0, and the zip path starts empty rather than null.
	 */
	public int m_OrigPoitype = 0;
	public int m_poiSponsorType = 0;
	public int m_poiRecommendedType = 0;
	public String m_sZipFullPath="";
	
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

	public int getM_PoiId() {
		return m_PoiId;
	}

	public void setM_PoiId(int m_PoiId) {
		this.m_PoiId = m_PoiId;
	}

	/**
	 * Reads m_OrigPoitype, so it returns the same value as getM_OrigPoitype. The public m_poiType
	 * field is never read here.
	 */
	public int getM_poiType() {
		return m_OrigPoitype;
	}

	/**
	 * Writes m_OrigPoitype and leaves the public m_poiType field unchanged. As a result, it
	 * overwrites whatever setM_OrigPoitype stored.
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

	/**
	 * Leaves out the expand slots, m_poiType, the sponsor and recommended types and the zip path,
	 * so two beans that differ only in those print the same.
	 */
	@Override
	public String toString() {
		return "CommUseAddrBean [id=" + id + ", sPlaceName=" + sPlaceName
				+ ", recordTime=" + recordTime + ", pointx=" + pointx
				+ ", pointy=" + pointy + ", type=" + type
				+ ", m_OrigPoitype=" + m_OrigPoitype + ", m_PoiId=" + m_PoiId
				+ ", simpleName=" + simpleName
				+ ", m_nSmallPicId=" + m_nSmallPicId
				+ ", m_lServerPoiId=" + m_lServerPoiId
				+ ", bOnlinePOI=" + bOnlinePOI + ", m_sStaticName="
				+ m_sStaticName + ", m_nStaticLng=" + m_nStaticLng
				+ ", m_nStaticLat=" + m_nStaticLat + ", m_nPackageId=" + m_nPackageId
				+ "]";
	}

	/**
	 * Only the static name is initialised here, so a fresh bean prints an empty static name but
	 * null for the other strings.
	 */
	public CommUseAddrBean() {
		super();
		m_sStaticName = "";
	}

}
