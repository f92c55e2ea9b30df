/*
 * Holds a booked order behind getters and setters: voucher URL and key, item summaries and items,
 * date stamp, booking status, itinerary id, total price and currency. getOrderSimpleInfo turns the
 * first item summary into one localized line of travel date, option and traveler counts, using
 * string resources from the given Context.
 */
package com.synoria.bean;

import android.content.Context;
import android.text.TextUtils;

import com.synoria.bean.viator.OrderItemSummary;
import com.synoria.bean.viator.ViatorItemBean;
import com.synoria.map.bean.TravellerAgeBandsBean;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.List;

public class ViatorOrderBean implements Serializable {

    private String voucherURL;
    private String voucherKey;
    private List<OrderItemSummary> itemSummaries;
    private List<ViatorItemBean> items;
    private String dateStamp;
    private String bookingStatus;
    private long itineraryId;
    private float totalPrice;
    private String currencyCode;

    public String getVoucherUrl() {
        return voucherURL;
    }

    public void setVoucherUrl(String voucherUrl) {
        this.voucherURL = voucherUrl;
    }

    public String getVoucherKey() {
        return voucherKey;
    }

    public void setVoucherKey(String voucherKey) {
        this.voucherKey = voucherKey;
    }

    public List<OrderItemSummary> getItemSummaries() {
        return itemSummaries;
    }

    public void setItemSummaries(List<OrderItemSummary> itemSummaries) {
        this.itemSummaries = itemSummaries;
    }

    public List<ViatorItemBean> getItems() {
        return items;
    }

    public void setItems(List<ViatorItemBean> items) {
        this.items = items;
    }

    public String getDateStamp() {
        return dateStamp;
    }

    public void setDateStamp(String dateStamp) {
        this.dateStamp = dateStamp;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public long getItineraryId() {
        return itineraryId;
    }

    public void setItineraryId(long itineraryId) {
        this.itineraryId = itineraryId;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Reads only the first item summary, so itemSummaries must be non-null and non-empty or get(0)
     * throws; the Context supplies the labels.
     */
    public String getOrderSimpleInfo(Context mContext){
        StringBuffer sb = new StringBuffer();
        // The date label is always added; a null travel date is concatenated as the text null.
        sb.append(mContext.getString(R.string.sTravelDateWithColon) + " " + itemSummaries.get(0).getTravelDate());
        sb.append(", ");
        // TextUtils.isEmpty treats null and empty alike, so the option appears only with a travel
        // date, falling back to the default string when the grade description is empty.
        if(!TextUtils.isEmpty(itemSummaries.get(0).getTravelDate())){
            if(TextUtils.isEmpty(itemSummaries.get(0).getTourGradeDescription()))
                sb.append(mContext.getString(R.string.sOptionWithColon) + " " + mContext.getString(R.string.sDefault));
            else
                sb.append(mContext.getString(R.string.sOptionWithColon) + " " + itemSummaries.get(0).getTourGradeDescription());
            sb.append(", ");
        }
        List<TravellerAgeBandsBean> bandList = itemSummaries.get(0).getTravellerAgeBands();
        // With no age bands the text ends after the preceding comma and space, leaving a trailing
        // separator.
        if (bandList == null || bandList.size() == 0)
            return sb.toString();
        sb.append(mContext.getString(R.string.sTravelerNumberWithColon) + " ");
        for (int i = 0; i < bandList.size(); i++) {
            TravellerAgeBandsBean travellerAgeBandsBean = bandList.get(i);
            sb.append(travellerAgeBandsBean.getCount() + " ");
            // A count of exactly 1 takes the singular description; 0 and anything above 1 take the
            // plural.
            if (travellerAgeBandsBean.getCount() == 1)
                sb.append(travellerAgeBandsBean.getDescription());
            else
                sb.append(travellerAgeBandsBean.getPluralDescription());
            // Separators go only between bands: counts 2 and 1 give 2, the plural, a comma, then 1
            // and the singular, with nothing after.
            if (i != bandList.size() - 1)
                sb.append(", ");
        }
        return sb.toString();
    }


}
