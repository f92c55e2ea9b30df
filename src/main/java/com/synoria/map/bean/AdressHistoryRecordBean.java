/*
 * Holds one address-history entry: place and image names, a record time, an x/y point, server and
 * local POI ids, category, brand, package and static-name data, plus six free expansion strings.
 * It is a plain mutable bean with no validation; values go in and out through accessors or public
 * fields, and toString gives a one-line dump. It extends the empty BaseSearchItem and is
 * Serializable, so its field set is part of any stored form.
 */
package com.synoria.map.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field makes previously serialized records fail to deserialize.
 */
public class AdressHistoryRecordBean extends BaseSearchItem implements Serializable {
	private int id;
	private String sPlaceName;
	private String sImageName;
	private long m_lServerPoiId;
	private boolean bOnlinePOI;
	private long recordTime;
	private double pointx;
	private double pointy;
	/**
	 * Free text slots with no accessors and no part in toString; callers use them directly, and
	 * each starts as null.
	 */
	public String expan6;
	public String expand1;
	public String expand2;
	public String expand3;
	public String expand4;
	public String expand5;
	private int m_poiId;
	private String simpleName;
	private int m_eItemCategory;
	private long m_nSmallPicId;
	/**
	 * These flags, ids and names start at false, 0 or the empty string rather than null, so a
	 * fresh record prints without null values for them.
	 */
	private boolean m_bContainHouseNumber = false;
	private boolean m_bPureDigitHouseBlock = false;
	private int m_brandtype = 0;
	private int m_nPackageId = 0;
	private String m_sStaticName = "";
	public String m_sZipFullPath = "";
	public int m_OrigPoitype = 0;
	/**
	 * Static coordinates are ints, kept apart from the double pointx/pointy pair; nothing here
	 * converts between the two, so callers must fill both if both are used.
	 */
	private int m_nStaticLng;
	private int m_nStaticLat;
    /**
     * Sponsor and recommended types have accessors too, but, like m_sZipFullPath, they are left
     * out of toString.
     */
    public int m_poiSponsorType = 0;
    public int m_poiRecommendedType = 0;
	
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
	public int getM_OrigPoitype() {
		return m_OrigPoitype;
	}
	public void setM_OrigPoitype(int m_OrigPoitype) {
		this.m_OrigPoitype = m_OrigPoitype;
	}
	public String getM_sZipFullPath() {
		return m_sZipFullPath;
	}

	public void setM_sZipFullPath(String m_sZipFullPath) {
		this.m_sZipFullPath = m_sZipFullPath;
	}

	public int getM_poiId() {
		return m_poiId;
	}
	public void setM_poiId(int m_poiId) {
		this.m_poiId = m_poiId;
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
	public int getM_eItemCategory() {
		return m_eItemCategory;
	}

	public void setM_eItemCategory(int m_eItemCategory) {
		this.m_eItemCategory = m_eItemCategory;
	}

	public boolean isM_bContainHouseNumber() {
		return m_bContainHouseNumber;
	}
	
	public long getM_lServerPoiId() {
		return m_lServerPoiId;
	}
	public void setM_lServerPoiId(long mLServerPoiId) {
		m_lServerPoiId = mLServerPoiId;
	}
	
	public boolean isbOnlinePOI() {
		return bOnlinePOI;
	}
	public void setbOnlinePOI(boolean bOnlinePOI) {
		this.bOnlinePOI = bOnlinePOI;
	}
	public void setM_bContainHouseNumber(boolean m_bContainHouseNumber) {
		this.m_bContainHouseNumber = m_bContainHouseNumber;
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
	
	public boolean isM_bPureDigitHouseBlock() {
		return m_bPureDigitHouseBlock;
	}

	public void setM_bPureDigitHouseBlock(boolean m_bPureDigitHouseBlock) {
		this.m_bPureDigitHouseBlock = m_bPureDigitHouseBlock;
	}

	public int getM_brandtype() {
		return m_brandtype;
	}

	public void setM_brandtype(int m_brandtype) {
		this.m_brandtype = m_brandtype;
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

	private int m_poiType;
	
	
	/**
	 * This pair reads and writes m_OrigPoitype, so setM_poiType(5) makes getM_OrigPoitype() return
	 * 5, and setM_OrigPoitype changes what getM_poiType returns.
	 */
	public int getM_poiType() {
		return m_OrigPoitype;
	}
	public void setM_poiType(int m_poiType) {
		this.m_OrigPoitype = m_poiType;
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
	public String getsImageName() {
		return sImageName;
	}
	public void setsImageName(String sImageName) {
		this.sImageName = sImageName;
	}
	public long getRecordTime() {
		return recordTime;
	}
	public void setRecordTime(long recordTime) {
		this.recordTime = recordTime;
	}
	/**
	 * Lists most fields in a fixed order for logging; the expand strings, m_sZipFullPath and the
	 * sponsor and recommended types are omitted, so two records can print the same while differing
	 * in those.
	 */
	@Override
	public String toString() {
		return "AdressHistoryRecordBean [id=" + id + ", sPlaceName="
				+ sPlaceName + ", sImageName=" + sImageName + ", recordTime="
				+ recordTime + ", pointx=" + pointx  +", m_lServerPoiId="
				+ m_lServerPoiId + ", bOnlinePOI=" + bOnlinePOI  + ", m_poiId="
				+ m_poiId +", pointy="
				+ pointy + ", m_OrigPoitype=" + m_OrigPoitype + ", simpleName=" + simpleName+
				", m_eItemCategory="
						+ m_eItemCategory + ", m_nSmallPicId=" + m_nSmallPicId
						+ ", m_bContainHouseNumber=" + m_bContainHouseNumber
						+ ", m_bPureDigitHouseBlock="+m_bPureDigitHouseBlock +
						", m_brandtype="+m_brandtype +", m_nPackageId="+m_nPackageId
						+", m_sStaticName="+m_sStaticName+", m_nStaticLng="+m_nStaticLng
						+", m_nStaticLat="+m_nStaticLat+"]";
	}
	
}
