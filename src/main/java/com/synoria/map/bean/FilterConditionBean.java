/*
 * Holds every search condition for a list screen in one serializable object: location (point,
 * admin areas, city, center name), stay dates and guests, price and discount ranges, distance,
 * stars, cuisine and locomotion choices, slider positions, and flags marking which parts changed.
 * All state is plain fields behind getters and setters with no cross-checks, so nothing here keeps
 * min below max or the "selected all" flags consistent with their lists. Lists and arrays are
 * stored and returned by reference, so a caller editing a returned list changes these conditions
 * directly.
 */
package com.synoria.map.bean;

import com.common.db.shareDb.bean.DBFilterBean;
import com.synoria.bean.LocomotionFilterBean;
import com.synoria.bean.MPoint;
import com.synoria.jnibean.AdminInfo;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list's search conditions. A new user's are the filter screens' own "all" choices: every
 * cuisine and kind of tour, any discount, any distance (30 km+), one room for two adults.
 */
public class FilterConditionBean implements Serializable {
    private DBFilterBean dbFilterBean;
    /**
     * Starts as an empty list rather than null, so it can be iterated without a null check unless
     * a caller stores null through the setter.
     */
    private List<LocomotionFilterBean> locomotionFilterBeanList = new ArrayList<>();
    private MPoint mPoint;
    private AdminInfo[] adminInfos;
    /**
     * childCount and peopleCount start at 0, and nothing recomputes peopleCount from adultCount
     * and childCount.
     */
    private int adultCount = 2;
    private String centerName;
    /**
     * checkIn and checkOut are longs starting at 0, with no check that checkOut comes after
     * checkIn.
     */
    private long checkIn;
    private long checkOut;
    private int childCount;
    private int cityId;
    /**
     * Unlike the locomotion list and selectStar, this list starts null, so readers check for null
     * before iterating.
     */
    private List<CuisineFilterBean> cuisinesFilterList;
    /**
     * minDiscount starts at 0 and maxDiscount at 100; nothing stops a setter call from putting min
     * above max.
     */
    private int maxDiscount = 100;
    private int maxPrice;
    private int minDiscount;
    private int minPrice;
    private int peopleCount;
    /**
     * Kept as text rather than a number, so comparisons must use equals, not ==.
     */
    private String roomGroup = "2";
    private int searchDistance = 30;
    private AdminInfo selectAdmin;
    /**
     * Starts empty, not null, and holds boxed Integer values, so list.remove(int) removes by
     * index, not by star value.
     */
    private List<Integer> selectStar = new ArrayList<>();
    /**
     * Slider thumb indices start at 0 and are stored apart from the price and discount values; no
     * method here converts between indices and values.
     */
    private int thumbLeftIndex;
    private int thumbRightIndex;
    /**
     * These change flags start false and move only through their setters; nothing here raises them
     * when the matching values change, so a caller updating a value sets its flag itself.
     */
    private boolean adminChange;
    private boolean centerChange;
    private boolean hotelDateChanged;
    private boolean hotelPeopleChanged;
    /**
     * Both "select all" flags start true while the cuisine list is null and the locomotion list
     * empty, so at first the flags, not the lists, carry the "all" choice.
     */
    private boolean selectedAllCuisines = true;
    private boolean selectedAllLocomotion = true;
    private boolean showNoVancy;
    private boolean isBuxian;

    public void setDbFilterBean(DBFilterBean dbFilterBean) {
        this.dbFilterBean = dbFilterBean;
    }

    public List<LocomotionFilterBean> getLocomotionFilterBeanList() {
        return locomotionFilterBeanList;
    }

    public void setLocomotionFilterBeanList(List<LocomotionFilterBean> locomotionFilterBeanList) {
        this.locomotionFilterBeanList = locomotionFilterBeanList;
    }

    public MPoint getmPoint() {
        return mPoint;
    }

    public void setmPoint(MPoint mPoint) {
        this.mPoint = mPoint;
    }

    public AdminInfo[] getAdminInfos() {
        return adminInfos;
    }

    public void setAdminInfos(AdminInfo[] adminInfos) {
        this.adminInfos = adminInfos;
    }

    public int getAdultCount() {
        return adultCount;
    }

    public void setAdultCount(int adultCount) {
        this.adultCount = adultCount;
    }

    public String getCenterName() {
        return centerName;
    }

    public void setCenterName(String centerName) {
        this.centerName = centerName;
    }

    public long getCheckIn() {
        return checkIn;
    }

    public void setCheckIn(long checkIn) {
        this.checkIn = checkIn;
    }

    public long getCheckOut() {
        return checkOut;
    }

    public void setCheckOut(long checkOut) {
        this.checkOut = checkOut;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public List<CuisineFilterBean> getCuisinesFilterList() {
        return cuisinesFilterList;
    }

    public void setCuisinesFilterList(List<CuisineFilterBean> cuisinesFilterList) {
        this.cuisinesFilterList = cuisinesFilterList;
    }

    public int getMaxDiscount() {
        return maxDiscount;
    }

    public void setMaxDiscount(int maxDiscount) {
        this.maxDiscount = maxDiscount;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public int getMinDiscount() {
        return minDiscount;
    }

    public void setMinDiscount(int minDiscount) {
        this.minDiscount = minDiscount;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public String getRoomGroup() {
        return roomGroup;
    }

    public void setRoomGroup(String roomGroup) {
        this.roomGroup = roomGroup;
    }

    public int getSearchDistance() {
        return searchDistance;
    }

    public void setSearchDistance(int searchDistance) {
        this.searchDistance = searchDistance;
    }

    public AdminInfo getSelectAdmin() {
        return selectAdmin;
    }

    public void setSelectAdmin(AdminInfo selectAdmin) {
        this.selectAdmin = selectAdmin;
    }

    public List<Integer> getSelectStar() {
        return selectStar;
    }

    public void setSelectStar(List<Integer> selectStar) {
        this.selectStar = selectStar;
    }

    public int getThumbLeftIndex() {
        return thumbLeftIndex;
    }

    public void setThumbLeftIndex(int thumbLeftIndex) {
        this.thumbLeftIndex = thumbLeftIndex;
    }

    public int getThumbRightIndex() {
        return thumbRightIndex;
    }

    public void setThumbRightIndex(int thumbRightIndex) {
        this.thumbRightIndex = thumbRightIndex;
    }

    public boolean isAdminChange() {
        return adminChange;
    }

    public void setAdminChange(boolean adminChange) {
        this.adminChange = adminChange;
    }

    public boolean isBuxian() {
        return isBuxian;
    }

    public boolean isCenterChange() {
        return centerChange;
    }

    public void setCenterChange(boolean centerChange) {
        this.centerChange = centerChange;
    }

    public boolean isHotelDateChanged() {
        return hotelDateChanged;
    }

    public void setHotelDateChanged(boolean hotelDateChanged) {
        this.hotelDateChanged = hotelDateChanged;
    }

    public boolean isHotelPeopleChanged() {
        return hotelPeopleChanged;
    }

    public void setHotelPeopleChanged(boolean hotelPeopleChanged) {
        this.hotelPeopleChanged = hotelPeopleChanged;
    }

    public boolean isSelectedAllCuisines() {
        return selectedAllCuisines;
    }

    public void setSelectedAllCuisines(boolean selectedAllCuisines) {
        this.selectedAllCuisines = selectedAllCuisines;
    }

    public boolean isSelectedAllLocomotion() {
        return selectedAllLocomotion;
    }

    public void setSelectedAllLocomotion(boolean selectedAllLocomotion) {
        this.selectedAllLocomotion = selectedAllLocomotion;
    }

    public boolean isShowNoVancy() {
        return showNoVancy;
    }

    public void setShowNoVancy(boolean showNoVancy) {
        this.showNoVancy = showNoVancy;
    }

    public void setIsBuxian(boolean isBuxian) {
        this.isBuxian = isBuxian;
    }
}
