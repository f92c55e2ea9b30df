/*
 * Serializable hotel order record that turns its own fields into localized display text.
 * getOrderInfo builds a multi-line block with weekday dates, and getSimpleOrderInfo builds one
 * comma-separated line that adds a night count from getNights. Check-in, check-out and booking
 * dates are epoch-millisecond longs, formatted with SimpleDateFormat in Tools.getAppLocale(). The
 * price is converted to the current currency before it is shown. Fill the fields through the
 * setters before calling either formatter, since a null string field is printed as the text
 * "null".
 */
package com.synoria.map.bean;

import android.content.Context;

import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.dorlanor.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HotelOrderBean implements Serializable{
	private String hotelName;
	private String roomName;
	private int adultNum;
	private int childNum;
	private long bookingDate;
	private String orderNum;
	private String address;
	private String reference;
	private String phoneNumber = "+86 10000000000";
	private int state;
	private float price;
	private long checkIn;
	private long checkOut;
	private int count;
	
	/**
	 * Lines come in a fixed order: address, phone, check-in, check-out, room type, travelers,
	 * total, booking date, order number and reference, each joined by "\n" with no newline after
	 * the last; labels come from the given Context.
	 */
	public String getOrderInfo(Context mContext) {
		StringBuffer sb = new StringBuffer();
		sb.append(mContext.getString(R.string.sAddress) + " " + address);
		sb.append("\n");
		sb.append(mContext.getString(R.string.sHotelPhoneWithColon) + " " + phoneNumber);
		sb.append("\n");
		// Pattern gives day/month/year followed by the short weekday name; the same formatter
		// serves all three dates here.
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy E", Tools.getAppLocale());
		sb.append(mContext.getString(R.string.sHotelCheckIn) +": " +sdfDate.format(new Date(checkIn)));
		sb.append("\n");
		sb.append(mContext.getString(R.string.sHotelCheckOut)+": " + sdfDate.format(new Date(checkOut)));
		sb.append("\n");
		sb.append(mContext.getString(R.string.sRoomTypeWithColon) + " " + roomName);
		sb.append("\n");
		sb.append(mContext.getString(R.string.sTravelerNumberWithColon) + " ");
		// Only exactly 1 takes the singular string; any other count, 0 included, goes through the
		// plural format string, e.g. 3 is formatted into sSeveralAdults.
		if(adultNum == 1)
		{
			sb.append(mContext.getString(R.string.s1Adult));
		}else
		{
			sb.append(String.format(mContext.getString(R.string.sSeveralAdults), adultNum));
		}
		// With no children the part is left out entirely, so the traveler line ends after the
		// adult count.
		if(childNum != 0)
		{
			sb.append(", ");
			if(childNum == 1)
			{
				sb.append(mContext.getString(R.string.s1Child));
			}else
			{
				sb.append(String.format(mContext.getString(R.string.sSeveralChildren), childNum));
			}
		}
		sb.append("\n");
		// The stored price is converted with getPriceByUnit to the currency UnitConvert reports as
		// current, formatted, and followed by the display unit from Tools.getShowUnit().
		sb.append(mContext.getString(R.string.sTotalWithColon) + " " + Tools.getDisplayPrice(Tools.getPriceByUnit(price,UnitConvert.getCurrentCurrency())) + " " + Tools.getShowUnit());
		sb.append("\n");
		sb.append(mContext.getString(R.string.sBookingDateWithColon) + " " + sdfDate.format(new Date(bookingDate)));
		sb.append("\n");
		sb.append(mContext.getString(R.string.sOrderNumberWithColon) + " " +orderNum);
		sb.append("\n");
		sb.append(mContext.getString(R.string.sProductBookingReferenceWithColon) + " " + reference);
		return sb.toString();
	}
	
	/**
	 * Output reads room name, phone, check-in, check-out, night count, children if any, then room
	 * count; adults are not listed, and dates drop the weekday.
	 */
	public String getSimpleOrderInfo(Context mContext) {
		StringBuffer sb = new StringBuffer();
		sb.append(roomName + ", ");
		sb.append(mContext.getString(R.string.sHotelPhoneWithColon) + " " + phoneNumber);
		sb.append(", ");
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy", Tools.getAppLocale());
		sb.append(mContext.getString(R.string.sHotelCheckIn) +": " +sdfDate.format(new Date(checkIn)));
		sb.append(", ");
		sb.append(mContext.getString(R.string.sHotelCheckOut)+": " + sdfDate.format(new Date(checkOut)));
		sb.append(", ");
		// getNights turns a computed 0 into 1, so a same-day stay still reads "1 Night".
		int days = getNights();
		if(days == 1)
		{
			sb.append(days + " " + mContext.getString(R.string.sNight));
		}
		else{
			sb.append(days + " " + mContext.getString(R.string.sNights));
		}
		// Children are appended with their label only when nonzero; a comma separates each part
		// from the room count.
		sb.append(", ");
		if(childNum != 0)
		{
			sb.append((childNum == 1 ? mContext.getString(R.string.s1Child) : String.format(mContext.getString(R.string.sSeveralChildren), childNum)) + ", ");
		}
		if(count == 1){
			// The room label is read through SynoriaApplication.getInstance() rather than through
			// mContext.
			sb.append(count + " " + SynoriaApplication.getInstance().getString(R.string.sRoom));
		}else{
			sb.append(count + " " + SynoriaApplication.getInstance().getString(R.string.sRoom));
		}
		return sb.toString();
	}

	public String getHotelName() {
		return hotelName;
	}

	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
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
	
	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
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
	
	/**
	 * Whole days between checkOut and checkIn, rounded; e.g. 23 hours (a daylight saving change)
	 * gives 1, 47 hours gives 2.
	 */
	public int getNights() {
		// Zero becomes 1 so a stay always reports at least one night when DateUtils returns 0;
		// every other value, including a negative one from swapped dates, is returned unchanged.
		int days = DateUtils.getNights(checkIn, checkOut);
		if(days == 0){
			days = 1;
		}
		return days;
	}
	
}
