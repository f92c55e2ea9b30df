/*
 * Holds the data of one checkout item, filled mostly from a CartBean in one call to setCartBean.
 * That call copies the cart's fields, picks a bed type and rebuilds guestList with one guest entry
 * per booked person; the single-field setters can then adjust values, and a later setCartBean
 * overwrites every field it copies. getViatorBookingTotalPrice and getNights derive values from
 * the copied band map and the check-in and check-out times.
 */
package com.synoria.map.bean;

import com.common.utils.CommonConstant;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.viator.ViatorCartBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serializable, so for an instance to be written out, the runtime value of each field, including
 * the lists, maps and nested beans, must itself be serializable or null.
 */
public class CheckOutBean implements Serializable {
    /**
     * Copied from the cart; the value 1 makes setCartBean add count blank guests to guestList.
     */
    private int type;
    private String address;
    private long checkIn;
    private long checkOut;
    /**
     * setCartBean writes the cart price both here and into adultPrice.
     */
    private float price;
    private float taxFeePrice;
    /**
     * Unit count from the cart; setCartBean also copies it into adultCount and, when type is 1,
     * uses it as the number of blank guests to add.
     */
    private int count;
    private String hotelId;
    private String hotelPhoneNumber;
    private String roomUrl;
    private int adultCount;
    /**
     * setCartBean never writes childCount or childPrice, so they keep whatever was set earlier,
     * zero by default.
     */
    private int childCount;
    /**
     * Starts empty rather than null, so getGuestList returns a list even before setCartBean runs;
     * setCartBean replaces it with a fresh list on each call.
     */
    private List<GuestInfoBean> guestList = new ArrayList<>();
    private float adultPrice;
    private float childPrice;
    private long travelDate;
    private long pictureId;
    private String path;
    private String title;
    private String option;
    private ReservationInfo reservationInfo;
    /**
     * setCartBean and getViatorBookingTotalPrice both walk the key set and call get for each key;
     * a null or empty map adds no guests and gives a zero total.
     */
    private Map<Long, ViatorCartBean> viatorCartBeanMap;
    private String rateCode;
    private String roomTypeCode;
    /**
     * Set from the cart, then replaced by the first entry of bedTypeBeanList when that list has
     * any entries.
     */
    private BedTypeBean bedTypeBean;
    private String supplierType;
    private String smokingPreferences;
    /**
     * setCartBean fills this from the cart's booking id.
     */
    private String productCode;
    /**
     * setCartBean fills this from the cart's option, the same source it uses for option.
     */
    private String tourGradeCode;
    private String roomGroup;
    private boolean bFreeCancel;
    private String cancellationPolicyStr;
    private List<Surcharge> surchargeList;
    private float grossProfitOnline;
    private float payLaterPrice;
    private List<BedTypeBean> bedTypeBeanList;
    private String roomName;
    private String checkInInstructionStr;
    private boolean bPayNow;
    private String rateKey;
    private int unit;
    private boolean hotelPickup;
    private List<ViatorBookingQuestions> questionses;
    private Map<String, String> langService;
    /**
     * setCartBean does not write this field, nor reservationInfo, email, phone, selectHotel or
     * selectLangService, so values set through their setters survive a later call to it.
     */
    private Map<Integer, ViatorBookingQuestions> questionMap;
    private String email;
    private String phone;
    private String selectHotel;
    private String selectLangService;
    private String roomArea;
    private List<HotelFeeBean> hotelFeeBeanList;
    private String currencyCode;
    private POIDetailBookInfoBean poiDetailBookInfoBean;
    /**
     * Both coordinates are doubles declared together; setCartBean copies them and staticName from
     * the cart.
     */
    private double staticLng, staticLat;
    private String staticName;
    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public double getStaticLng() {
        return staticLng;
    }

    public void setStaticLng(double staticLng) {
        this.staticLng = staticLng;
    }

    public double getStaticLat() {
        return staticLat;
    }

    public void setStaticLat(double staticLat) {
        this.staticLat = staticLat;
    }

    public String getStaticName() {
        return staticName;
    }

    public void setStaticName(String staticName) {
        this.staticName = staticName;
    }

    public List<HotelFeeBean> getHotelFeeBeanList() {
        return hotelFeeBeanList;
    }

    public void setHotelFeeBeanList(List<HotelFeeBean> hotelFeeBeanList) {
        this.hotelFeeBeanList = hotelFeeBeanList;
    }

    public String getSelectLangService() {
        return selectLangService;
    }

    public void setSelectLangService(String selectLangService) {
        this.selectLangService = selectLangService;
    }

    public String getSelectHotel() {
        return selectHotel;
    }

    public void setSelectHotel(String selectHotel) {
        this.selectHotel = selectHotel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Map<Integer, ViatorBookingQuestions> getQuestionMap() {
        return questionMap;
    }

    public void setQuestionMap(Map<Integer, ViatorBookingQuestions> questionMap) {
        this.questionMap = questionMap;
    }

    public POIDetailBookInfoBean getPoiDetailBookInfoBean() {
        return poiDetailBookInfoBean;
    }

    public void setPoiDetailBookInfoBean(POIDetailBookInfoBean poiDetailBookInfoBean) {
        this.poiDetailBookInfoBean = poiDetailBookInfoBean;
    }

    /**
     * Copies the cart's fields in one pass and derives the rest: adultCount and adultPrice repeat
     * count and price, productCode comes from the booking id and tourGradeCode from the option.
     * Step order matters only where a field is overwritten later in the method, as bedTypeBean is.
     * A null cartBean fails at the first getter.
     */
    public void setCartBean( CartBean cartBean){
        type = cartBean.getType();
        checkIn = cartBean.getCheckIn();
        checkOut = cartBean.getCheckOut();
        price = cartBean.getPrice();
        taxFeePrice = cartBean.getTaxPrice();
        count =  cartBean.getCount();
        hotelId = cartBean.getHotelId();
        roomUrl = cartBean.getRoomUrl();
        address = cartBean.getAddress();
        // adultCount takes the total count, not a separate adult figure, so with a count of 3 both
        // count and adultCount are 3.
        adultCount = cartBean.getCount();
        hotelPhoneNumber = cartBean.getHotelPhoneNumber();
        adultPrice = cartBean.getPrice();
        travelDate = cartBean.getTravelDate();
        pictureId = cartBean.getPictureId();
        path = cartBean.getPath();
        title = cartBean.getName();
        viatorCartBeanMap = cartBean.getViatorCartBeanMap();
        option = cartBean.getOption();
        rateCode = cartBean.getRateCode();
        roomTypeCode = cartBean.getRoomTypeCode();
        bedTypeBean = cartBean.getBedTypeBean();
        supplierType = cartBean.getSupplierType();
        roomGroup = cartBean.getRoomGroup();
        smokingPreferences = cartBean.getSmokingPreferences();
        bFreeCancel = cartBean.isbFreeCancel();
        cancellationPolicyStr = cartBean.getCancellationPolicyStr();
        surchargeList = cartBean.getSurchargeList();
        grossProfitOnline = cartBean.getGrossProfitOnline();
        payLaterPrice = cartBean.getPayLaterPrice();
        bedTypeBeanList = cartBean.getBedTypeBeanList();
        roomName = cartBean.getRoomName();
        checkInInstructionStr = cartBean.getCheckInInstruction();
        bPayNow = cartBean.isbPayNow();
        // bedTypeBeanList must already be assigned above for this check to work. With a non-empty
        // list, its first entry replaces the cart's own bed type; a null or empty list keeps the
        // value set earlier in this method.
        if (bedTypeBeanList != null && bedTypeBeanList.size() != 0)
        bedTypeBean = bedTypeBeanList.get(0);
        productCode = cartBean.getBookingId();
        tourGradeCode = cartBean.getOption();
        roomArea = cartBean.getRoomArea();
        rateKey = cartBean.getRateKey();
        unit = cartBean.getUnit();
        // A fresh list drops any guests from an earlier call or from setGuestList, so guests are
        // rebuilt, not appended.
        guestList = new ArrayList<>();
        // Adds one guest per booked person in each band, in the map's key iteration order. A band
        // named Adult with count 2 yields guests described as "Adult 1" and "Adult 2"; a count of
        // zero or less adds none.
        if (viatorCartBeanMap != null){
            Set<Long> longSet = viatorCartBeanMap.keySet();
            for (Long bandId : longSet){
                ViatorCartBean viatorCartBean = viatorCartBeanMap.get(bandId);
                int personCount = viatorCartBean.getCount();
                for (int i = 0; i < personCount; i++){
                    GuestInfoBean guestInfoBean = new GuestInfoBean();
                    guestInfoBean.setBandId((int)viatorCartBean.getBandId());
                    guestInfoBean.setBandName(viatorCartBean.getBandName());
                    guestInfoBean.setDescriptionName(viatorCartBean.getBandName() + " " + (i + 1));
                    guestList.add(guestInfoBean);
                }
            }
        }
        // Type 1 adds count guests with no band data after any band guests, so both sources can
        // add to the same list; a count of 0 or less adds none.
        if (type == 1){
            for (int i = 0; i < count; i++){
                GuestInfoBean guestInfoBean = new GuestInfoBean();
                guestList.add(guestInfoBean);
            }
        }
        hotelPickup = cartBean.isHotelPickup();
        questionses = cartBean.getBookingQuestionses();
        langService = cartBean.getLangService();
        hotelFeeBeanList = cartBean.getHotelFeeBeanList();
        currencyCode = cartBean.getCurrencyCode();
        poiDetailBookInfoBean = cartBean.getPoiDetailBookInfoBean();
        staticLng = cartBean.getStaticLng();
        staticLat = cartBean.getStaticLat();
        staticName = cartBean.getStaticName();
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public String getRateKey() {
        return rateKey;
    }

    public void setRateKey(String rateKey) {
        this.rateKey = rateKey;
    }

    public String getRoomArea() {
        return roomArea;
    }

    public void setRoomArea(String roomArea) {
        this.roomArea = roomArea;
    }

    public boolean isbPayNow() {
        return bPayNow;
    }

    public void setbPayNow(boolean bPayNow) {
        this.bPayNow = bPayNow;
    }

    public String getCheckInInstructionStr() {
        return checkInInstructionStr;
    }

    public void setCheckInInstructionStr(String checkInInstructionStr) {
        this.checkInInstructionStr = checkInInstructionStr;
    }

    public boolean isbFreeCancel() {
        return bFreeCancel;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setbFreeCancel(boolean bFreeCancel) {
        this.bFreeCancel = bFreeCancel;
    }

    public String getCancellationPolicyStr() {
        return cancellationPolicyStr;
    }

    public void setCancellationPolicyStr(String cancellationPolicyStr) {
        this.cancellationPolicyStr = cancellationPolicyStr;
    }

    public List<Surcharge> getSurchargeList() {
        return surchargeList;
    }

    public void setSurchargeList(List<Surcharge> surchargeList) {
        this.surchargeList = surchargeList;
    }

    public float getGrossProfitOnline() {
        return grossProfitOnline;
    }

    public void setGrossProfitOnline(float grossProfitOnline) {
        this.grossProfitOnline = grossProfitOnline;
    }

    public float getPayLaterPrice() {
        return payLaterPrice;
    }

    public void setPayLaterPrice(float payLaterPrice) {
        this.payLaterPrice = payLaterPrice;
    }

    public List<BedTypeBean> getBedTypeBeanList() {
        return bedTypeBeanList;
    }

    public void setBedTypeBeanList(List<BedTypeBean> bedTypeBeanList) {
        this.bedTypeBeanList = bedTypeBeanList;
    }

    public String getSmokingPreferences() {
        return smokingPreferences;
    }

    public void setSmokingPreferences(String smokingPreferences) {
        this.smokingPreferences = smokingPreferences;
    }

    public String getRateCode() {
        return rateCode;
    }

    public void setRateCode(String rateCode) {
        this.rateCode = rateCode;
    }

    public String getRoomTypeCode() {
        return roomTypeCode;
    }

    public void setRoomTypeCode(String roomTypeCode) {
        this.roomTypeCode = roomTypeCode;
    }

    public String getSupplierType() {
        return supplierType;
    }

    public void setSupplierType(String supplierType) {
        this.supplierType = supplierType;
    }

    public BedTypeBean getBedTypeBean() {
        return bedTypeBean;
    }

    public void setBedTypeBean(BedTypeBean bedTypeBean) {
        this.bedTypeBean = bedTypeBean;
    }

    public List<GuestInfoBean> getGuestList() {
        return guestList;
    }

    /**
     * Replaces the list reference outright; a later setCartBean discards it again.
     */
    public void setGuestList(List<GuestInfoBean> guestList) {
        this.guestList = guestList;
    }

    public ReservationInfo getReservationInfo() {
        return reservationInfo;
    }

    public void setReservationInfo(ReservationInfo reservationInfo) {
        this.reservationInfo = reservationInfo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getTaxFeePrice() {
        return taxFeePrice;
    }

    public void setTaxFeePrice(float taxFeePrice) {
        this.taxFeePrice = taxFeePrice;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getHotelId() {
        return hotelId;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public String getHotelPhoneNumber() {
        return hotelPhoneNumber;
    }

    public void setHotelPhoneNumber(String hotelPhoneNumber) {
        this.hotelPhoneNumber = hotelPhoneNumber;
    }

    public String getRoomUrl() {
        return roomUrl;
    }

    public void setRoomUrl(String roomUrl) {
        this.roomUrl = roomUrl;
    }

    public int getAdultCount() {
        return adultCount;
    }

    public void setAdultCount(int adultCount) {
        this.adultCount = adultCount;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public float getChildPrice() {
        return childPrice;
    }

    public void setChildPrice(float childPrice) {
        this.childPrice = childPrice;
    }

    public float getAdultPrice() {
        return adultPrice;
    }

    public void setAdultPrice(float adultPrice) {
        this.adultPrice = adultPrice;
    }

    public long getTravelDate() {
        return travelDate;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public Map<Long, ViatorCartBean> getViatorCartBeanMap() {
        return viatorCartBeanMap;
    }

    public void setViatorCartBeanMap(Map<Long, ViatorCartBean> viatorCartBeanMap) {
        this.viatorCartBeanMap = viatorCartBeanMap;
    }

    public void setTravelDate(long travelDate) {
        this.travelDate = travelDate;
    }

    public long getPictureId() {
        return pictureId;
    }

    public void setPictureId(long pictureId) {
        this.pictureId = pictureId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Whole days between checkIn and checkOut in milliseconds, rounded to the nearest day. A gap
     * of 23 hours (a daylight saving change) gives 1, and checkOut before checkIn gives a negative
     * or zero result.
     */
    public int getNights() {
        return DateUtils.getNights(checkIn, checkOut);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns 0 at once for a null or empty map. Otherwise, starting from 0, it combines each
     * band's price and count with the FLOATMUL operation of Tools.operFloat and folds the result
     * into the running total with FLOATADD.
     */
    public float getViatorBookingTotalPrice(){
        float totalPrice = 0;
        if (viatorCartBeanMap == null || viatorCartBeanMap.size() == 0)
            return 0;
        Set<Long> longSet = viatorCartBeanMap.keySet();
        // Each Long key is unboxed into a primitive here and boxed again for the get call.
        for (long bandId : longSet){
            ViatorCartBean cartBean = viatorCartBeanMap.get(bandId);
            float addPrice = Tools.operFloat(cartBean.getPrice(), cartBean.getCount(), CommonConstant.FLOATMUL);
            totalPrice = Tools.operFloat(addPrice, totalPrice, CommonConstant.FLOATADD);
        }
        return totalPrice;
    }

    public String getRoomGroup() {
        return roomGroup;
    }

    public void setRoomGroup(String roomGroup) {
        this.roomGroup = roomGroup;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getTourGradeCode() {
        return tourGradeCode;
    }

    public void setTourGradeCode(String tourGradeCode) {
        this.tourGradeCode = tourGradeCode;
    }

    public boolean isHotelPickup() {
        return hotelPickup;
    }

    public void setHotelPickup(boolean hotelPickup) {
        this.hotelPickup = hotelPickup;
    }

    public List<ViatorBookingQuestions> getQuestionses() {
        return questionses;
    }

    public void setQuestionses(List<ViatorBookingQuestions> questionses) {
        this.questionses = questionses;
    }

    public Map<String, String> getLangService() {
        return langService;
    }

    public void setLangService(Map<String, String> langService) {
        this.langService = langService;
    }

}
