/*
 * Models one hotel booking: dates, hotel identity and address, rooms, rate, cancellation terms,
 * status code and extra contact details, and turns parts of it into localized text.
 * getSimpleOrderInfo builds a three-line summary from the app's string resources, and
 * getBookingStatus maps the stored status code to a string resource id through statusResource, so
 * dates and status are set first or the output shows "null" and the unconfirmed label.
 */
package com.synoria.map.bean;

import android.content.Context;
import com.dorlanor.R;
import java.io.Serializable;

public class ExpediaOrderBean implements Serializable {
    /**
     * Stored as float, so fractional amounts carry float rounding, e.g. 0.1f is held as about
     * 0.100000001.
     */
    private float grossProfitOnline;
    /**
     * Starts null; callers check it before reading the guest phone or coordinates.
     */
    private ExpediaOrderAdditionalBean additionalInfo;
    /**
     * Both dates are raw strings, printed as-is by getSimpleOrderInfo with no parsing or
     * formatting.
     */
    private String arrivalDate;
    private CancelPolicyInfoList cancelPolicyInfoList;
    private String cancellationPolicy;
    private String chargeableCurrency;
    /**
     * Has a getter but no setter here, unlike grossProfitOnline, so it stays 0 unless filled
     * through reflection or deserialization.
     */
    private float chargeableRate;
    private String departureDate;
    private String email;
    private String hotelAddress;
    private String hotelId;
    private String hotelName;
    private int itineraryId;
    /**
     * Printed verbatim in the summary; the default 0 shows as "0".
     */
    private int numberOfRoomsBooked;
    private String orderId;
    private String rateType;
    /**
     * Read by getBookingStatus; matching is exact and case-sensitive, so "cf" is not treated as
     * confirmed.
     */
    private String reservationStatusCode;
    private String supplierType;
    /**
     * Independent of cancellationPolicy and cancelPolicyInfoList; setting one does not change the
     * others.
     */
    private boolean nonRefundable;
    private String checkInInstructions;
    private int confirmationNumbers;
    private boolean existingItinerary;
    private String hotelCity;
    private String hotelCountryCode;
    private String hotelPostalCode;
    private String hotelStateProvinceCode;
    private boolean processedWithConfirmation;
    private int rateOccupancyPerRoom;
    private String roomDescription;

    public float getGrossProfitOnline() {
        return grossProfitOnline;
    }

    public void setGrossProfitOnline(float grossProfitOnline) {
        this.grossProfitOnline = grossProfitOnline;
    }

    public ExpediaOrderAdditionalBean getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(ExpediaOrderAdditionalBean additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public String getArrivalDate() {
        return arrivalDate;
    }

    public void setArrivalDate(String arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public CancelPolicyInfoList getCancelPolicyInfoList() {
        return cancelPolicyInfoList;
    }

    public void setCancelPolicyInfoList(CancelPolicyInfoList cancelPolicyInfoList) {
        this.cancelPolicyInfoList = cancelPolicyInfoList;
    }

    public String getCancellationPolicy() {
        return cancellationPolicy;
    }

    public void setCancellationPolicy(String cancellationPolicy) {
        this.cancellationPolicy = cancellationPolicy;
    }

    public String getChargeableCurrency() {
        return chargeableCurrency;
    }

    public void setChargeableCurrency(String chargeableCurrency) {
        this.chargeableCurrency = chargeableCurrency;
    }

    public float getChargeableRate() {
        return chargeableRate;
    }

    public String getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(String departureDate) {
        this.departureDate = departureDate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHotelAddress() {
        return hotelAddress;
    }

    public void setHotelAddress(String hotelAddress) {
        this.hotelAddress = hotelAddress;
    }

    public String getHotelId() {
        return hotelId;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public int getItineraryId() {
        return itineraryId;
    }

    public void setItineraryId(int itineraryId) {
        this.itineraryId = itineraryId;
    }

    public int getNumberOfRoomsBooked() {
        return numberOfRoomsBooked;
    }

    public void setNumberOfRoomsBooked(int numberOfRoomsBooked) {
        this.numberOfRoomsBooked = numberOfRoomsBooked;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getRateType() {
        return rateType;
    }

    public void setRateType(String rateType) {
        this.rateType = rateType;
    }

    public String getReservationStatusCode() {
        return reservationStatusCode;
    }

    public void setReservationStatusCode(String reservationStatusCode) {
        this.reservationStatusCode = reservationStatusCode;
    }

    public String getSupplierType() {
        return supplierType;
    }

    public void setSupplierType(String supplierType) {
        this.supplierType = supplierType;
    }

    public boolean isNonRefundable() {
        return nonRefundable;
    }

    public void setNonRefundable(boolean nonRefundable) {
        this.nonRefundable = nonRefundable;
    }

    public void setCheckInInstructions(String checkInInstructions) {
        this.checkInInstructions = checkInInstructions;
    }

    public void setConfirmationNumbers(int confirmationNumbers) {
        this.confirmationNumbers = confirmationNumbers;
    }

    public void setExistingItinerary(boolean existingItinerary) {
        this.existingItinerary = existingItinerary;
    }

    public void setHotelCity(String hotelCity) {
        this.hotelCity = hotelCity;
    }

    public void setHotelCountryCode(String hotelCountryCode) {
        this.hotelCountryCode = hotelCountryCode;
    }

    public void setHotelPostalCode(String hotelPostalCode) {
        this.hotelPostalCode = hotelPostalCode;
    }

    public void setHotelStateProvinceCode(String hotelStateProvinceCode) {
        this.hotelStateProvinceCode = hotelStateProvinceCode;
    }

    public void setProcessedWithConfirmation(boolean processedWithConfirmation) {
        this.processedWithConfirmation = processedWithConfirmation;
    }

    public void setRateOccupancyPerRoom(int rateOccupancyPerRoom) {
        this.rateOccupancyPerRoom = rateOccupancyPerRoom;
    }

    public void setRoomDescription(String roomDescription) {
        this.roomDescription = roomDescription;
    }

    /** One-line summary for the order list: check-in, check-out and rooms. */
    public String getSimpleOrderInfo(Context mContext) {
        // Builds three lines joined by "\n": check-in label, ": " and arrivalDate; check-out
        // label, ": " and departureDate; rooms label, one space and numberOfRoomsBooked. With 2
        // rooms the last line ends in " 2"; a null date prints as "null" because plain string
        // concatenation is used, and a null Context throws NullPointerException.
        return mContext.getString(R.string.sHotelCheckIn) + ": " + arrivalDate + "\n"
                + mContext.getString(R.string.sHotelCheckOut) + ": " + departureDate + "\n"
                + mContext.getString(R.string.sTotalRoomsWithColon) + " " + numberOfRoomsBooked;
    }

    public int getBookingStatus() {
        // Returns an int string resource id, not text, so callers resolve it with getString; all
        // the mapping lives in statusResource.
        return statusResource(reservationStatusCode);
    }

    /**
     * String resource for an Expedia status code: CF confirmed, CX cancelled, PS pending,
     * ER error, DT deleted; anything else is unconfirmed.
     */
    static int statusResource(String code) {
        // Each test calls equals on the literal, so a null code passes every branch without
        // throwing and reaches the default.
        if ("CF".equals(code)) {
            return R.string.sBookingStatusConfirmed;
        } else if ("CX".equals(code)) {
            return R.string.sCanceled;
        } else if ("PS".equals(code)) {
            return R.string.sPending;
        } else if ("ER".equals(code)) {
            return R.string.sError;
        } else if ("DT".equals(code)) {
            return R.string.sBookingStatusDeleted;
        }
        return R.string.sBookingStatusUnconfirmed;
    }
}
