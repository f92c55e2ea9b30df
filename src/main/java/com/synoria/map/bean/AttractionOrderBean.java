/*
 * Carries one attraction booking and renders it as localized text. getOrderInfo builds a
 * multi-line detail block and getOrderSimpleInfo a one-line summary; both take labels from Android
 * string resources through the given Context and format dates in the locale from Tools. Neither
 * method changes the bean, so setters must run before rendering.
 */
package com.synoria.map.bean;

import android.content.Context;
import android.text.TextUtils;

import com.synoria.utils.Tools;
import com.dorlanor.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AttractionOrderBean implements Serializable{
	private String attractionName;
	/**
	 * Travel and booking dates are epoch milliseconds, passed straight to new Date(...) when
	 * rendered.
	 */
	private long travelDate;
	private int adultNum;
	private int childNum;
	private long bookingDate;
	private String orderNum;
	private String reference;
	private String address;
	private int state;
	private String option;
	private float price;
	
	
	
	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	/**
	 * Produces six newline-separated lines (address, travel date with weekday, travellers, booking
	 * date, order number, reference) with no trailing newline; name, state, option and price are
	 * not shown.
	 */
	public String getOrderInfo(Context mContext)
	{
		StringBuffer sb = new StringBuffer();
    	sb.append(mContext.getString(R.string.sAddress)+" "+address);
    	sb.append("\n");
    	// A new formatter per call, since SimpleDateFormat is not thread-safe; with no time zone
    	// set it uses the device default zone.
    	SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy E",Tools.getAppLocale());
    	sb.append(mContext.getString(R.string.sTravelDateWithColon)+" "+sdfDate.format(new Date(travelDate)));
    	sb.append("\n");
    	sb.append(mContext.getString(R.string.sTravelerNumberWithColon)+" ");
    	// Exactly 1 adult uses the singular string; every other count, including 0, goes through
    	// the plural format, e.g. 3 fills sSeveralAdults with 3. Children follow a comma only when
    	// childNum is not 0.
    	if (adultNum==1) {
    		sb.append(mContext.getString(R.string.s1Adult));
		}
    	else {
    		sb.append(String.format(mContext.getString(R.string.sSeveralAdults),adultNum));
		}
    	if (childNum != 0) {
    		sb.append(", ");
    		if (childNum==1) {
        		sb.append(mContext.getString(R.string.s1Child));
    		}else {
    			sb.append(String.format(mContext.getString(R.string.sSeveralChildren),childNum));
    		}
    	}
    	sb.append("\n");
    	sb.append(mContext.getString(R.string.sBookingDateWithColon)+" "+sdfDate.format(new Date(bookingDate)));
    	sb.append("\n");
    	sb.append(mContext.getString(R.string.sOrderNumberWithColon)+" "+orderNum);
    	sb.append("\n");
    	sb.append(mContext.getString(R.string.sProductBookingReferenceWithColon)+" "+reference);
    	return sb.toString();
	}
	
	public String getAttractionName() {
		return attractionName;
	}
	public void setAttractionName(String attractionName) {
		this.attractionName = attractionName;
	}
	public long getTravelDate() {
		return travelDate;
	}
	public void setTravelDate(long travelDate) {
		this.travelDate = travelDate;
	}
	public int getAdultNum() {
		return adultNum;
	}
	public void setAdultNum(int adultNum) {
		this.adultNum = adultNum;
	}
	public int getChildNum() {
		return childNum;
	}
	public void setChildNum(int childNum) {
		this.childNum = childNum;
	}
	public long getBookingDate() {
		return bookingDate;
	}
	public void setBookingDate(long bookingDate) {
		this.bookingDate = bookingDate;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	public String getReference() {
		return reference;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	/**
	 * One line: travel date without weekday, the option only when non-null and non-empty, then the
	 * same traveller wording as getOrderInfo, joined by ", " with nothing after the last part.
	 */
	public String getOrderSimpleInfo(Context mContext) {
		StringBuffer sb = new StringBuffer();
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy",Tools.getAppLocale());
    	sb.append(mContext.getString(R.string.sTravelDateWithColon)+" "+sdfDate.format(new Date(travelDate)));
    	sb.append(", ");
    	if (!TextUtils.isEmpty(option))
    	{
    		sb.append(mContext.getString(R.string.sOptionWithColon)+" "+option);
    		sb.append(", ");
    	}
    	sb.append(mContext.getString(R.string.sTravelerNumberWithColon)+" ");
    	if (adultNum==1) {
    		sb.append(mContext.getString(R.string.s1Adult));
		}
    	else {
    		sb.append(String.format(mContext.getString(R.string.sSeveralAdults),adultNum));
		}
    	if (childNum != 0) {
    		sb.append(", ");
    		if (childNum==1) {
        		sb.append(mContext.getString(R.string.s1Child));
    		}else {
    			sb.append(String.format(mContext.getString(R.string.sSeveralChildren),childNum));
    		}
    	}
    	return sb.toString();
	}
}
