/*
 * Serializable record of one address-history entry: a place name, image name, record time, double
 * x/y point and a set of point-of-interest attributes, each kept in its own field. Most state goes
 * through getter/setter pairs, but m_OrigPoitype, the expand fields, the zip path and the sponsor
 * and recommended types are also public and can be set directly. The type-code accessors are
 * linked: getM_poiType/setM_poiType and getM_OrigPoitype/setM_OrigPoitype all use the same
 * m_OrigPoitype field. No method checks or changes a value on the way in or out.
 */
package com.common.db.shareDb.bean;

import java.io.Serializable;

public class AdressHistoryRecordBean implements Serializable{
	private int id;
	private String sPlaceName;
	private String sImageName;
	/**
	 * Plain long with no conversion; stored and returned exactly as passed to setRecordTime.
	 */
	private long recordTime;
	/**
	 * pointx and pointy are doubles kept as given, with no range check.
	 */
	private double pointx;
	private double pointy;
	private int m_poiType;
	private String simpleName;
	
	private int m_eItemCategory;
	private long m_nSmallPicId;
	/**
	 * Both house-number flags start false, so a record built without their setters reports false.
	 */
	private boolean m_bContainHouseNumber = false;
    private boolean m_bPureDigitHouseBlock = false;
    private int m_brandtype = 0;
    /**
     * Public and shared by two accessor pairs, so a direct assignment here is also seen by
     * getM_poiType.
     */
    public int m_OrigPoitype=0;
    private int m_nPackageId = 0;
    /**
     * Starts as an empty string rather than null; m_nStaticLng and m_nStaticLat start at 0.
     */
    private String m_sStaticName = "";
    private int m_nStaticLng, m_nStaticLat;
    private long m_lServerPoiId;
    private boolean bOnlinePOI;
    private int m_poiId;
	/**
	 * The six expand fields have no accessors and start as null; callers read and write them
	 * directly.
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

	public void setM_lServerPoiId(long m_lServerPoiId) {
		this.m_lServerPoiId = m_lServerPoiId;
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


	/**
	 * Reads m_OrigPoitype, not the m_poiType field, so after setM_OrigPoitype(5) this returns 5.
	 */
	public int getM_poiType() {
		return m_OrigPoitype;
	}

	/**
	 * Writes m_OrigPoitype, so setM_poiType(3) followed by getM_OrigPoitype() gives 3.
	 */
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
	

	@Override
	public String toString() {
		// Lists the main fields for logging, with m_OrigPoitype standing for the type code;
		// expand1 to expan6, m_sZipFullPath, the sponsor and recommended types and m_poiType are
		// left out.
		return "AdressHistoryRecordBean [id=" + id + ", sPlaceName="
				+ sPlaceName + ", sImageName=" + sImageName + ", recordTime="
				+ recordTime + ", pointx=" + pointx 
				 + ", m_lServerPoiId=" + m_lServerPoiId + ", bOnlinePOI=" + bOnlinePOI
				+ ", m_poiId=" + m_poiId + ", pointy=" + pointy + ", m_OrigPoitype="
				+ m_OrigPoitype + ", simpleName=" + simpleName + ", m_eItemCategory="
				+ m_eItemCategory + ", m_nSmallPicId=" + m_nSmallPicId
				+ ", m_bContainHouseNumber=" + m_bContainHouseNumber
				+ ", m_bPureDigitHouseBlock=" + m_bPureDigitHouseBlock
				+ ", m_brandtype=" + m_brandtype + ", m_nPackageId="
				+ m_nPackageId + ", m_sStaticName=" + m_sStaticName
				+ ", m_nStaticLng=" + m_nStaticLng + ", m_nStaticLat="
				+ m_nStaticLat + "]";
	}
    
	
}
