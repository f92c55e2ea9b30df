/*
 * Describes an assigned taxi: its position, estimated arrival and waiting times, the time of the
 * last update, car details, the driver's phone and id, and a fare. It is Serializable, so it can
 * be passed as one object where Java serialization is used, such as Intent extras. All values are
 * stored and returned without conversion or checks.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

public class ECabDriverInfoBean implements Serializable{
	/**
	 * Both coordinates default to 0.0 when unset, and 0.0 is also a valid coordinate.
	 */
	private double taxiLat;
	private double taxiLng;
	/**
	 * Kept as ints exactly as set; this class fixes no unit for these times.
	 */
	private int estimatedTimeOfArrival;
	private int taxiTimeWaiting;
	/**
	 * Kept as a string and never parsed here, so its format is whatever the setter received.
	 */
	private String updateDateTime;
	private String carBrand;
	private String carColor;
	private String carID;
	private String carRegistration;
	private String driverPhone;
	private String driverId;
	private String currency;
	/**
	 * The fare is a String, not a number, so callers must parse it before doing arithmetic. It is
	 * read together with currency.
	 */
	private String fareAmount;
	
	public double getTaxiLat() {
		return taxiLat;
	}
	public void setTaxiLat(double taxiLat) {
		this.taxiLat = taxiLat;
	}
	public double getTaxiLng() {
		return taxiLng;
	}
	public void setTaxiLng(double taxiLng) {
		this.taxiLng = taxiLng;
	}
	public int getEstimatedTimeOfArrival() {
		return estimatedTimeOfArrival;
	}
	public void setEstimatedTimeOfArrival(int estimatedTimeOfArrival) {
		this.estimatedTimeOfArrival = estimatedTimeOfArrival;
	}
	public int getTaxiTimeWaiting() {
		return taxiTimeWaiting;
	}
	public void setTaxiTimeWaiting(int taxiTimeWaiting) {
		this.taxiTimeWaiting = taxiTimeWaiting;
	}
	public String getUpdateDateTime() {
		return updateDateTime;
	}
	public void setUpdateDateTime(String updateDateTime) {
		this.updateDateTime = updateDateTime;
	}
	public String getCarBrand() {
		return carBrand;
	}
	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}
	public String getCarColor() {
		return carColor;
	}
	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}
	public String getCarID() {
		return carID;
	}
	public void setCarID(String carID) {
		this.carID = carID;
	}
	public String getCarRegistration() {
		return carRegistration;
	}
	public void setCarRegistration(String carRegistration) {
		this.carRegistration = carRegistration;
	}
	public String getDriverPhone() {
		return driverPhone;
	}
	public void setDriverPhone(String driverPhone) {
		this.driverPhone = driverPhone;
	}
	public String getDriverId() {
		return driverId;
	}
	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getFareAmount() {
		return fareAmount;
	}
	public void setFareAmount(String fareAmount) {
		this.fareAmount = fareAmount;
	}
	
	
	}
