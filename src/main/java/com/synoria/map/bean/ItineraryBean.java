/*
 * Serializable itinerary holding the customer, date strings and one HotelConfirmationBean per
 * room. Most helpers read the first confirmation, while the adult and child counts add up over
 * every confirmation. Any exception inside a guarded helper is swallowed and replaced with "", 0
 * or null. getOrderInfo assembles these values into a localized multi-line summary, and
 * getGrandTotal formats the price in the itinerary's own currency.
 */
package com.synoria.map.bean;

import android.content.Context;

import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.List;

public class ItineraryBean  implements Serializable{
	private CustomerBean Customer;
	private long itineraryId;
	private float price;
	private long affiliateId;
	private String currency;
	private String creationDate;
	private String itineraryStartDate;
	private String itineraryEndDate;
	private String affiliateCustomerId;
	private RateInfo RateInfos;
	private List<HotelConfirmationBean> HotelConfirmation; 
	
	public CustomerBean getCustomer() {
		return Customer;
	}

	public void setCustomer(CustomerBean customer) {
		Customer = customer;
	}

	public float getPrice() {
		// Each call replaces the stored price with the first rate's chargeable total from the
		// first confirmation, so a value given to setPrice is overwritten; nothing here catches a
		// failure along that chain.
		price = getHotelConfirmation().get(0).getRateInfos().getRateInfo().get(0).getChargeableRateInfo().getTotal();
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	public String getHotelAddress(){
		String str = "";
		// Any exception along the chain, such as an empty confirmation or hotel list, leaves the
		// result as "".
		try {
			str = getHotelConfirmation().get(0).getHotel().get(0).getAddress1();
		} catch (Exception e) {
		}
		return str;
	}
	
	public String getPhoneNumber(){
		String str = "";
		try {
			str = getHotelConfirmation().get(0).getHotel().get(0).getPhone();
		} catch (Exception e) {
		}
		return str;
	}
	/**
	 * Adds the adults of every confirmation: rooms holding 2 and 1 adults give 3. An exception
	 * partway through resets the total to 0 rather than keeping a partial sum.
	 */
	private int getAdultNum(){
		int num=0;
		try {
			for(int i=0; i<getRoomNumber(); i++){
				num += getHotelConfirmation().get(i).getNumberOfAdults();
			}
		} catch (Exception e) {
			num = 0;
		}
		return num;
	}

	/**
	 * Same summing as getAdultNum, but for children; a failure gives 0, which leaves the children
	 * out of the summary.
	 */
	private int getChildrenNum(){
		int num = 0;
		try {
			for(int i=0; i<getRoomNumber(); i++){
				num += getHotelConfirmation().get(i).getNumberOfChildren();
			}
		} catch (Exception e) {
			num = 0;
		}
		return num;
	}

	private String getRoomName(){
		String roomDescription = "";
		try {
			roomDescription = getHotelConfirmation().get(0).getRoomDescription();
		} catch (Exception e) {
		}
		return roomDescription;
	}
	
	private String getConfirmationNumber(){
		String confirmationNumber = "";
		try {
			confirmationNumber = getHotelConfirmation().get(0).getConfirmationNumber();
		} catch (Exception e) {
		}
		return confirmationNumber;
	}
	
	/**
	 * Unlike the string helpers, this gives null when the guest cannot be read, so callers must
	 * check the result.
	 */
	public ReservationInfo getReservationGuestInfo(){
		ReservationInfo reservationGuest = null;
		try {
			reservationGuest = getHotelConfirmation().get(0).getReservationGuest().get(0);
		} catch (Exception e) {
		}
		return reservationGuest;
	}
	
	private int getTotalNights(){
		int nights = 0;
		try {
			nights = getHotelConfirmation().get(0).getNights();
		} catch (Exception e) {
		}
		return nights;
	}
	
	public String getGrandTotal(){
		String str = "";
		try {
			// Converts with the currency parsed from this.currency rather than the app's current
			// currency; any failure, including one thrown from getPrice, yields "".
			str = Tools.getDisplayPrice(Tools.getPriceByUnit(this.getPrice(),UnitConvert.getCurrencyByStr(this.currency))) + " " + Tools.getShowUnit();
		} catch (Exception e) {
		}
		return str;
	}
	
	/**
	 * Has no guard of its own; a null list throws here, and the calling helpers' try blocks catch
	 * it.
	 */
	private int getRoomNumber(){
		return getHotelConfirmation().size();
	}
	
	/**
	 * roomNum comes from the caller, not from getRoomNumber. The guest lines appear only when
	 * Customer is non-null, dates are printed as stored strings, and there is no trailing newline.
	 */
	public String getOrderInfo(Context mContext, int roomNum) {
		StringBuffer sb = new StringBuffer();
		if(Customer != null){
			sb.append(mContext.getString(R.string.sGuestNameWithColon)+" " + Customer.getFirstName() + " " + Customer.getLastName());
			sb.append("\n");
			sb.append(mContext.getString(R.string.sGuestEmailWithColon) + " " + Customer.getEmail());
			sb.append("\n");
		}
		sb.append(mContext.getString(R.string.sOrderNumberWithColon) + " " +itineraryId);
		sb.append("\n");
		sb.append(mContext.getString(R.string.sHotelCheckIn) +": " +itineraryStartDate);
		sb.append("\n");
		sb.append(mContext.getString(R.string.sHotelCheckOut)+": " + itineraryEndDate);
		sb.append("\n");
		sb.append(mContext.getString(R.string.sTotalRoomsWithColon) + " "+roomNum);
		sb.append("\n");
		sb.append(mContext.getString(R.string.sTotalNightsWithColon) + " " +getTotalNights());
		sb.append("\n");
		sb.append(mContext.getString(R.string.sGuestsWithColon) + " ");
		// An adult total of 0, as after a failed read, goes through the plural format rather than
		// the singular string.
		int n = getAdultNum();
		if(n == 1)
		{
			sb.append(mContext.getString(R.string.s1Adult));
		}
		else
		{
			sb.append(String.format(mContext.getString(R.string.sSeveralAdults), n));
		}
		n = getChildrenNum();
		if(n != 0)
		{
			sb.append(", ");
			if(n == 1)
			{
				sb.append(mContext.getString(R.string.s1Child));
			}
			else
			{
				sb.append(String.format(mContext.getString(R.string.sSeveralChildren), n));
			}
		}
		sb.append("\n");
		sb.append(mContext.getString(R.string.sBookingDateWithColon) + " " + creationDate);
		return sb.toString();
	}
	
	public long getItineraryId() {
		return itineraryId;
	}
	public void setItineraryId(long itineraryId) {
		this.itineraryId = itineraryId;
	}

	public long getAffiliateId() {
		return affiliateId;
	}
	public void setAffiliateId(long affiliateId) {
		this.affiliateId = affiliateId;
	}
	public String getCreationDate() {
		return creationDate;
	}
	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}
	public String getItineraryStartDate() {
		return itineraryStartDate;
	}
	public void setItineraryStartDate(String itineraryStartDate) {
		this.itineraryStartDate = itineraryStartDate;
	}
	public String getItineraryEndDate() {
		return itineraryEndDate;
	}
	public void setItineraryEndDate(String itineraryEndDate) {
		this.itineraryEndDate = itineraryEndDate;
	}
	public String getAffiliateCustomerId() {
		return affiliateCustomerId;
	}
	public void setAffiliateCustomerId(String affiliateCustomerId) {
		this.affiliateCustomerId = affiliateCustomerId;
	}

	public List<HotelConfirmationBean> getHotelConfirmation() {
		return HotelConfirmation;
	}

	public void setHotelConfirmation(List<HotelConfirmationBean> hotelConfirmation) {
		HotelConfirmation = hotelConfirmation;
	}
}
