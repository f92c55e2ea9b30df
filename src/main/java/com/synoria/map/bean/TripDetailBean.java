/*
 * Carries one serializable entry with a POI id: a package id, a picture id, a static name with
 * integer static coordinates, a name and short name, a double x and y point, a summary, a city, a
 * type, a parent id, a rank, an online flag and a zip path. A bean is built either empty and
 * filled through setters, or through the eleven-argument constructor. Some fields have setters
 * without getters, and four fields are public, so they can be read and written directly.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class TripDetailBean implements Serializable {
    private int m_PoiId;
    private int m_nPackageId;
    private long m_nPicId;
    /**
     * The static coordinates are ints, held apart from the double pointx and pointy; no method
     * here turns one pair into the other.
     */
    private int m_nStaticLat;
    private int m_nStaticLng;
    private String m_sStaticName;
    private String m_strSummary;
    private String name;
    private double pointx;
    private double pointy;
    private String simpleName;
    private String cityName;
    private int m_poiType;
    private int parentID;
    private int rank;
    private boolean bOnlinePOI;
    /**
     * These four fields are public, so code can change them without their setters.
     * m_poiRecommendedType and m_poiSponsorType have setters but no getters, so they can only be
     * read as fields.
     */
    public int m_OrigPoitype;
    public int m_poiRecommendedType;
    public int m_poiSponsorType;
    public String m_sZipFullPath;

    public int getM_OrigPoitype() {
        return m_OrigPoitype;
    }

    public void setM_OrigPoitype(int m_OrigPoitype) {
        this.m_OrigPoitype = m_OrigPoitype;
    }

    public int getM_PoiId() {
        return m_PoiId;
    }

    public void setM_PoiId(int m_PoiId) {
        this.m_PoiId = m_PoiId;
    }

    public int getM_nPackageId() {
        return m_nPackageId;
    }

    public void setM_nPackageId(int m_nPackageId) {
        this.m_nPackageId = m_nPackageId;
    }

    public long getM_nPicId() {
        return m_nPicId;
    }

    public void setM_nPicId(long m_nPicId) {
        this.m_nPicId = m_nPicId;
    }

    public int getM_nStaticLat() {
        return m_nStaticLat;
    }

    public void setM_nStaticLat(int m_nStaticLat) {
        this.m_nStaticLat = m_nStaticLat;
    }

    public int getM_nStaticLng() {
        return m_nStaticLng;
    }

    public void setM_nStaticLng(int m_nStaticLng) {
        this.m_nStaticLng = m_nStaticLng;
    }

    public String getM_sStaticName() {
        return m_sStaticName;
    }

    public void setM_sStaticName(String m_sStaticName) {
        this.m_sStaticName = m_sStaticName;
    }

    public String getM_sZipFullPath() {
        return m_sZipFullPath;
    }

    public void setM_sZipFullPath(String m_sZipFullPath) {
        this.m_sZipFullPath = m_sZipFullPath;
    }

    public String getM_strSummary() {
        return m_strSummary;
    }

    public void setM_strSummary(String m_strSummary) {
        this.m_strSummary = m_strSummary;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getSimpleName() {
        return simpleName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setM_poiRecommendedType(int m_poiRecommendedType) {
        this.m_poiRecommendedType = m_poiRecommendedType;
    }

    public void setM_poiSponsorType(int m_poiSponsorType) {
        this.m_poiSponsorType = m_poiSponsorType;
    }

    public void setM_poiType(int m_poiType) {
        this.m_poiType = m_poiType;
    }

    public void setParentID(int parentID) {
        this.parentID = parentID;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setbOnlinePOI(boolean bOnlinePOI) {
        this.bOnlinePOI = bOnlinePOI;
    }

    private int id;

    /**
     * Leaves every field at its default (0, null or false) for callers that fill the bean through
     * setters.
     */
    public TripDetailBean() {
    }

    /**
     * Sets eleven fields. m_nPackageId, m_nPicId, m_strSummary, rank, bOnlinePOI, id and the four
     * public fields stay at their defaults. m_poiType comes before m_PoiId, and m_nStaticLat
     * before m_nStaticLng; each pair is int, int, so a call with the two swapped still compiles.
     */
    public TripDetailBean(String name, String simpleName, float pointx, float pointy, int m_poiType, int m_PoiId,
                          int m_nStaticLat, int m_nStaticLng, String m_sStaticName, int parentID, String cityName) {
        this.name = name;
        this.simpleName = simpleName;
        // The float argument widens to double with only float precision, so 0.1f is stored as
        // 0.10000000149011612 rather than 0.1.
        this.pointx = pointx;
        this.pointy = pointy;
        this.m_poiType = m_poiType;
        this.m_PoiId = m_PoiId;
        this.m_nStaticLat = m_nStaticLat;
        this.m_nStaticLng = m_nStaticLng;
        this.m_sStaticName = m_sStaticName;
        this.parentID = parentID;
        this.cityName = cityName;
    }
}
