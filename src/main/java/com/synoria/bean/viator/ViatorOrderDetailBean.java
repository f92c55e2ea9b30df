/*
 * Holds one order for display: product, travel and booking dates, currency, price, itinerary id,
 * status, voucher data and per-item summaries. getOrderInfo turns it into multi-line text for a
 * given Android Context. That text mixes labels from string resources with values from the first
 * OrderItemSummary and with this bean's bookingDate and itineraryId.
 */
package com.synoria.bean.viator;

import android.content.Context;

import com.synoria.map.bean.TravellerAgeBandsBean;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.List;

public class ViatorOrderDetailBean implements Serializable {
    /**
     * Not read by getOrderInfo, which prints the first summary's itemId as the order number.
     */
    private long itemId;
    private String productCode;
    private String productTitle;
    private String travelDate;
    private String currencyCode;
    private float price;
    private long itineraryId;
    /**
     * getOrderInfo needs at least one entry and reads only index 0.
     */
    private List<OrderItemSummary> itemSummaries;
    private ViatorBookingStatus bookingStatus;
    private int sortType;
    private String voucherKey;
    private String voucherURL;
    private String bookingDate;

    public String getBookingDate() {
        return bookingDate;
    }

    public String getVoucherURL() {
        return voucherURL;
    }

    public void setVoucherURL(String voucherURL) {
        this.voucherURL = voucherURL;
    }

    public void setBookingDate(String bookingDate) {
        this.bookingDate = bookingDate;
    }

    public String getVoucherKey() {
        return voucherKey;
    }

    public void setVoucherKey(String voucherKey) {
        this.voucherKey = voucherKey;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public ViatorBookingStatus getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(ViatorBookingStatus bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public List<OrderItemSummary> getItemSummaries() {
        return itemSummaries;
    }

    public void setItemSummaries(List<OrderItemSummary> itemSummaries) {
        this.itemSummaries = itemSummaries;
    }

    public long getItineraryId() {
        return itineraryId;
    }

    public void setItineraryId(long itineraryId) {
        this.itineraryId = itineraryId;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getTravelDate() {
        return travelDate;
    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }


    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Builds six lines joined by newlines: address, travel date, traveller counts, booking date,
     * order number and booking reference. No newline follows the last line. It throws unless
     * mContext, itemSummaries and the first summary's travellerAgeBands are non-null and
     * itemSummaries is non-empty.
     */
    public String getOrderInfo(Context mContext){
        StringBuffer sb = new StringBuffer();
        sb.append(mContext.getString(R.string.sAddress)+" "+ itemSummaries.get(0).getDepartsFrom());

        sb.append("\n");
        sb.append(mContext.getString(R.string.sTravelDateWithColon)+" "+ itemSummaries.get(0).getTravelDate());
        sb.append("\n");

        // Each band is written as its count plus a description, so counts 2 and 1 give "2
        // <plural>, 1 <singular>". The plural is used unless the count is exactly 1, so a count of
        // 0 also takes the plural.
        sb.append(mContext.getString(R.string.sTravelerNumberWithColon)+" ");
        List<TravellerAgeBandsBean> bandList = itemSummaries.get(0).getTravellerAgeBands();
        for(int i=0; i<bandList.size(); i++ ){
            TravellerAgeBandsBean travellerAgeBandsBean = bandList.get(i);
            sb.append(travellerAgeBandsBean.getCount()+" ");

            if(travellerAgeBandsBean.getCount()==1){
                sb.append(travellerAgeBandsBean.getDescription());
            }else {
                sb.append(travellerAgeBandsBean.getPluralDescription());
            }

            // Puts the separator only between entries, so nothing trails the last band. An empty
            // list leaves just the label and a space.
            if(i!=bandList.size()-1){
                sb.append(", ");
            }
        }

        sb.append("\n");
        // Takes bookingDate from this bean, not from the summary; a null value is printed as the
        // text null.
        sb.append(mContext.getString(R.string.sBookingDateWithColon)+" "+ bookingDate);

        sb.append("\n");
        sb.append(mContext.getString(R.string.sOrderNumberWithColon)+" "+itemSummaries.get(0).getItemId());

        sb.append("\n");
        // itineraryId is a primitive long, so 0 is printed if it was never set.
        sb.append(mContext.getString(R.string.sProductBookingReferenceWithColon)+" "+itineraryId);

        return sb.toString();
    }
}
