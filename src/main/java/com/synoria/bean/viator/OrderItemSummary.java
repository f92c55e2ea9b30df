/*
 * Holds one booked item as shown in an order: ids, departure place, status, titles, travel date,
 * traveller age bands and voucher link. ViatorOrderDetailBean.getOrderInfo reads only its first
 * summary and uses departsFrom, travelDate, travellerAgeBands and itemId for the address, date,
 * traveller and order number lines.
 */
package com.synoria.bean.viator;

import com.synoria.map.bean.TravellerAgeBandsBean;

import java.io.Serializable;
import java.util.List;

public class OrderItemSummary implements Serializable {

    /**
     * Printed as the order number by ViatorOrderDetailBean.getOrderInfo in place of that bean's
     * own itemId.
     */
    private long itemId;
    private String departsFrom;
    /**
     * Java serialization also writes this field and travellerAgeBands, so their types must be
     * Serializable for serialization to succeed.
     */
    private ViatorBookingStatus bookingStatus;
    private String productTitle;
    private String tourGradeDescription;
    private int sortOrder;
    private String travelDate;
    /**
     * In getOrderInfo, each entry's count decides whether the singular or plural description is
     * used. The list must be non-null there because it is iterated without a check.
     */
    private List<TravellerAgeBandsBean> travellerAgeBands;
    private String voucherURL;

    public String getVoucherURL() {
        return voucherURL;
    }

    public void setVoucherURL(String voucherURL) {
        this.voucherURL = voucherURL;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public String getDepartsFrom() {
        return departsFrom;
    }

    public void setDepartsFrom(String departsFrom) {
        this.departsFrom = departsFrom;
    }

    public ViatorBookingStatus getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(ViatorBookingStatus bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getTourGradeDescription() {
        return tourGradeDescription;
    }

    public void setTourGradeDescription(String tourGradeDescription) {
        this.tourGradeDescription = tourGradeDescription;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public List<TravellerAgeBandsBean> getTravellerAgeBands() {
        return travellerAgeBands;
    }

    public void setTravellerAgeBands(List<TravellerAgeBandsBean> travellerAgeBands) {
        this.travellerAgeBands = travellerAgeBands;
    }

    public String getTravelDate() {
        return travelDate;
    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
    }
}
