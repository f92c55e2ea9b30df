/*
 * Result of a query on a cab order: a success flag, order-state and code strings, car and driver
 * details, the taxi position and an estimated arrival time. The nested QueryEcabStateCallBack
 * interface lets a caller receive a filled bean once a query completes. The bean itself holds data
 * only.
 */
package com.synoria.taxi.bean;

public class ECabQueryOrderBean {

	/**
	 * Defaults to false, so a bean whose flag was never set reads as failed.
	 */
	private boolean isSuccess;
	private String orderState;
	private String code;
	private String carBrand;
    private String carColor;
    private String carID;	
    private String carRegistration;
    private String driverPhone;
    private String driverId;
    /**
     * Defaults to 0.0, which is also a valid coordinate, so read the position only together with
     * the success flag.
     */
    private double taxiLat;
	private double taxiLng;
	private int estimatedTimeOfArrival;
	
	/**
	 * Under JavaBeans naming, isSuccess and setSuccess form a property named "success", not
	 * "isSuccess".
	 */
	public boolean isSuccess() {
		return isSuccess;
	}
	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	
	public String getOrderState() {
		return orderState;
	}
	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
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
	/**
	 * A single-method callback, so an anonymous class can implement it. It receives the whole
	 * bean, not single fields.
	 */
	public interface QueryEcabStateCallBack{
		public void getQueryStateCallBack(ECabQueryOrderBean orderBean);
	}
}
