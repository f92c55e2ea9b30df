/*
 * Holds the extra detail values of a sharing as forty package-access string fields, each exposed
 * through a plain getter and setter pair that stores or returns the value unchanged. It declares
 * the same forty names as MysharingBean.AdditionInfo, but every value, shareCategory included, is
 * a String, and the class does not implement Serializable. No method checks, trims or converts a
 * value, so any field stays null until its setter runs and callers must parse numbers themselves.
 */
package com.synoria.tripsharing.bean;

public class SharingJsonBean {
    /**
     * Fields have package access, so classes in the bean package can read or write them directly
     * and bypass the accessors.
     */
    String address;
    String totalPriceCurrency;
    String totalPrice;
    String star;
    String depAddress;
    String totalGuest;
    String offerPlace;
    String gender;
    String bedtype;
    String roomName;
    String roomSurface;
    String roomSurfaceUnit;
    String freeBreakfast;
    String freeLunch;
    String freeDinner;
    String freeAnimation;
    String speedbox;
    String distanceInKM;
    String suitcase;
    String airCondition;
    String door;
    String co2Emission;
    String co2EmissionUnit;
    String language1;
    String language2;
    String language3;
    String language4;
    String mileage;
    String basicProtection;
    String personalAccident;
    String theftProtection;
    String freeGPS;
    String yourOffer;
    String roomNumber;
    String carCategory;
    /**
     * A String here, while MysharingBean.AdditionInfo holds the same key as an int; copying
     * between them needs an explicit conversion such as Integer.parseInt, which throws on null or
     * non-numeric text.
     */
    String shareCategory;
    String checkInTime;
    String cusine;
    /**
     * Both coordinate halves are strings; a caller needing numbers must parse them, and a null or
     * blank value fails that parse.
     */
    String depLocationX;
    String depLocationY;

    /**
     * Getters return the stored reference as is; a field that was never set returns null.
     */
    public String getDepAddress() {
        return depAddress;
    }

    /**
     * Setters accept any value, null and empty strings included, and overwrite the previous one
     * without comparison.
     */
    public void setDepAddress(String depAddress) {
        this.depAddress = depAddress;
    }

    public String getCusine() {
        return cusine;
    }

    public void setCusine(String cusine) {
        this.cusine = cusine;
    }

    public String getCheckInTime() {
        return checkInTime;
    }

    public void setCheckInTime(String checkInTime) {
        this.checkInTime = checkInTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


    /**
     * Currency is stored apart from totalPrice, so the two are set by separate calls and nothing
     * keeps them consistent.
     */
    public String getTotalPriceCurrency() {
        return totalPriceCurrency;
    }

    public void setTotalPriceCurrency(String totalPriceCurrency) {
        this.totalPriceCurrency = totalPriceCurrency;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    /**
     * Kept as text, so a value like "12.50" is stored exactly as given; arithmetic requires
     * parsing first.
     */
    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    /**
     * Room, car and meal keys share one bean; any key that does not apply to a given sharing
     * simply stays null.
     */
    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public String getCarCategory() {
        return carCategory;
    }

    public void setCarCategory(String carCategory) {
        this.carCategory = carCategory;
    }

    public String getShareCategory() {
        return shareCategory;
    }

    public void setShareCategory(String shareCategory) {
        this.shareCategory = shareCategory;
    }

    public String getTotalGuest() {
        return totalGuest;
    }

    public void setTotalGuest(String totalGuest) {
        this.totalGuest = totalGuest;
    }

    public String getOfferPlace() {
        return offerPlace;
    }

    public void setOfferPlace(String offerPlace) {
        this.offerPlace = offerPlace;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBedtype() {
        return bedtype;
    }

    public void setBedtype(String bedtype) {
        this.bedtype = bedtype;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    /**
     * A size and its unit are separate fields, set by two separate calls and read back separately.
     */
    public String getRoomSurface() {
        return roomSurface;
    }

    public void setRoomSurface(String roomSurface) {
        this.roomSurface = roomSurface;
    }

    public String getRoomSurfaceUnit() {
        return roomSurfaceUnit;
    }

    public void setRoomSurfaceUnit(String roomSurfaceUnit) {
        this.roomSurfaceUnit = roomSurfaceUnit;
    }

    /**
     * The free-meal and option flags are strings rather than booleans, so whatever text the caller
     * stores is returned unchanged and no true/false form is enforced.
     */
    public String getFreeBreakfast() {
        return freeBreakfast;
    }

    public void setFreeBreakfast(String freeBreakfast) {
        this.freeBreakfast = freeBreakfast;
    }

    public String getFreeLunch() {
        return freeLunch;
    }

    public void setFreeLunch(String freeLunch) {
        this.freeLunch = freeLunch;
    }

    public String getFreeDinner() {
        return freeDinner;
    }

    public void setFreeDinner(String freeDinner) {
        this.freeDinner = freeDinner;
    }

    public String getFreeAnimation() {
        return freeAnimation;
    }

    public void setFreeAnimation(String freeAnimation) {
        this.freeAnimation = freeAnimation;
    }

    public String getSpeedbox() {
        return speedbox;
    }

    public void setSpeedbox(String speedbox) {
        this.speedbox = speedbox;
    }

    public String getDepLocationX() {
        return depLocationX;
    }

    public void setDepLocationX(String depLocationX) {
        this.depLocationX = depLocationX;
    }

    public String getDepLocationY() {
        return depLocationY;
    }

    public void setDepLocationY(String depLocationY) {
        this.depLocationY = depLocationY;
    }

    public String getDistanceInKM() {
        return distanceInKM;
    }

    public void setDistanceInKM(String distanceInKM) {
        this.distanceInKM = distanceInKM;
    }

    public String getSuitcase() {
        return suitcase;
    }

    public void setSuitcase(String suitcase) {
        this.suitcase = suitcase;
    }

    public String getAirCondition() {
        return airCondition;
    }

    public void setAirCondition(String airCondition) {
        this.airCondition = airCondition;
    }

    public String getDoor() {
        return door;
    }

    public void setDoor(String door) {
        this.door = door;
    }

    /**
     * co2Emission and its unit are independent strings; setting one leaves the other untouched.
     */
    public String getCo2Emission() {
        return co2Emission;
    }

    public void setCo2Emission(String co2Emission) {
        this.co2Emission = co2Emission;
    }

    public String getCo2EmissionUnit() {
        return co2EmissionUnit;
    }

    public void setCo2EmissionUnit(String co2EmissionUnit) {
        this.co2EmissionUnit = co2EmissionUnit;
    }

    /**
     * The four language slots are separate fields, not a list, so a fifth value has no place and
     * unused slots stay null.
     */
    public String getLanguage1() {
        return language1;
    }

    public void setLanguage1(String language1) {
        this.language1 = language1;
    }

    public String getLanguage2() {
        return language2;
    }

    public void setLanguage2(String language2) {
        this.language2 = language2;
    }

    public String getLanguage3() {
        return language3;
    }

    public void setLanguage3(String language3) {
        this.language3 = language3;
    }

    public String getLanguage4() {
        return language4;
    }

    public void setLanguage4(String language4) {
        this.language4 = language4;
    }

    /**
     * Like distanceInKM, mileage is free text with no numeric check.
     */
    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    /**
     * The protection options are stored as plain strings with no default; an unset option reads as
     * null.
     */
    public String getBasicProtection() {
        return basicProtection;
    }

    public void setBasicProtection(String basicProtection) {
        this.basicProtection = basicProtection;
    }

    public String getPersonalAccident() {
        return personalAccident;
    }

    public void setPersonalAccident(String personalAccident) {
        this.personalAccident = personalAccident;
    }

    public String getTheftProtection() {
        return theftProtection;
    }

    public void setTheftProtection(String theftProtection) {
        this.theftProtection = theftProtection;
    }

    public String getFreeGPS() {
        return freeGPS;
    }

    public void setFreeGPS(String freeGPS) {
        this.freeGPS = freeGPS;
    }

    /**
     * yourOffer is also a key in MyOrdersBean's nested AdditionInfo.
     */
    public String getYourOffer() {
        return yourOffer;
    }

    public void setYourOffer(String yourOffer) {
        this.yourOffer = yourOffer;
    }
}
