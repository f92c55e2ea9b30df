/*
 * Holds one taxi order as a flat set of mutable properties: pickup and drop-off coordinates and
 * street details, passenger and driver contacts, the assigned car, timing values, the fare and
 * partner references. Each property has its own getter and setter, with no validation or
 * conversion in either. A new instance therefore has null strings, zero numbers and a false
 * advance-ride flag until callers fill it in. Only the order-state accessors are synchronized;
 * every other field is read and written without locking. The class implements Serializable, so an
 * instance can be written to an object stream as it is.
 */
package com.synoria.taxi.ecabbean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives the stream version from the class
 * structure; adding, removing or retyping a field makes instances serialized under the old shape
 * fail to deserialize into the new class.
 */
@SuppressWarnings("serial")
public class ECabOrderBean implements Serializable {

	private String orderID;
	private String currency;
	private String depCity;
	private String desCity;
	/**
	 * Coordinates are plain doubles with no range check; a position that was never set reads as
	 * 0.0, 0.0 rather than null.
	 */
	private double depLat;
	private double depLng;
	private String depStreetName;
	private String depStreetNum;
	private double desLat;
	private double desLng;
	private String desStreetName;
	private String desStreetNum;
	private String leaveMsg;
	private String driverId;
	private String driverPhone;
	private String passengerName;
	private String passengerPhone;
	private double taxiLat;
	private double taxiLng;
	private int orderedCarOptionID;
	private int orderedCarTypeID;  //车型id

	private String carBrand;
	private String carColor;
	private String carRegistration;
	private String carId;
	/**
	 * Arrival estimate and waiting time are stored as ints exactly as supplied; no unit conversion
	 * happens in this bean.
	 */
	private int estimatedTimeOfArrival;
	private int taxiTimeWaiting;
	/**
	 * Read and written only through the synchronized accessors further down, which lock on this
	 * instance so a state written on one thread is visible to a reader on another.
	 */
	private String eCabOrderState;
	/**
	 * Kept as a string, like createDate, while createTime and appointmentDate are longs; the bean
	 * never converts between the string and numeric time forms.
	 */
	private String updateDateTime;

	private String customerInformation; // 乘车人信息
	/**
	 * Separate from orderedCarTypeID above; neither setter touches the other field, so code that
	 * fills one and reads the other gets 0.
	 */
	private int orderCarTypeID;

	/**
	 * Leaves every field at its default; callers populate the order through the setters.
	 */
	public ECabOrderBean() {

	}

	public String getCustomerInformation() {
		return customerInformation;
	}

	public void setCustomerInformation(String customerInformation) {
		this.customerInformation = customerInformation;
	}

	public int getOrderCarTypeID() {
		return orderCarTypeID;
	}

	public void setOrderCarTypeID(int orderCarTypeID) {
		this.orderCarTypeID = orderCarTypeID;
	}

	private long createTime;
	private String serviceLevel;
	private boolean advanceRide;
	private long appointmentDate;
	private String rideReference;
	/**
	 * The fare is a string, so parsing it as a number or pairing it with the currency field is
	 * left to callers.
	 */
	private String fareAmount;
	private String rideReferencePartner;

	private String createDate;

	/**
	 * userId and oid are longs while orderID and driverId are strings; nothing in the bean links
	 * the numeric identifiers to the string ones.
	 */
	private long userId;
	private long oid;

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}


	public String getLeaveMsg() {
		return leaveMsg;
	}

	public void setLeaveMsg(String leaveMsg) {
		this.leaveMsg = leaveMsg;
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

	public int getTaxiTimeWaiting() {
		return taxiTimeWaiting;
	}

	public void setTaxiTimeWaiting(int taxiTimeWaiting) {
		this.taxiTimeWaiting = taxiTimeWaiting;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getServiceLevel() {
		return serviceLevel;
	}

	public void setServiceLevel(String serviceLevel) {
		this.serviceLevel = serviceLevel;
	}

	public boolean isAdvanceRide() {
		return advanceRide;
	}

	public void setAdvanceRide(boolean advanceRide) {
		this.advanceRide = advanceRide;
	}

	public long getAppointmentDate() {
		return appointmentDate;
	}

	public void setAppointmentDate(long appointmentDate) {
		this.appointmentDate = appointmentDate;
	}

	public double getDepLng() {
		return depLng;
	}

	public void setDepLng(double depLng) {
		this.depLng = depLng;
	}

	public double getDepLat() {
		return depLat;
	}

	public void setDepLat(double depLat) {
		this.depLat = depLat;
	}

	public String getDepStreetName() {
		return depStreetName;
	}

	public void setDepStreetName(String depStreetName) {
		this.depStreetName = depStreetName;
	}

	public String getDepStreetNum() {
		return depStreetNum;
	}

	public void setDepStreetNum(String depStreetNum) {
		this.depStreetNum = depStreetNum;
	}

	public String getDepCity() {
		return depCity;
	}

	public void setDepCity(String depCity) {
		this.depCity = depCity;
	}

	public double getDesLng() {
		return desLng;
	}

	public void setDesLng(double desLng) {
		this.desLng = desLng;
	}

	public double getDesLat() {
		return desLat;
	}

	public void setDesLat(double desLat) {
		this.desLat = desLat;
	}

	public String getDesStreetName() {
		return desStreetName;
	}

	public void setDesStreetName(String desStreetName) {
		this.desStreetName = desStreetName;
	}

	public String getDesStreetNum() {
		return desStreetNum;
	}

	public void setDesStreetNum(String desStreetNum) {
		this.desStreetNum = desStreetNum;
	}

	public String getDesCity() {
		return desCity;
	}

	public void setDesCity(String desCity) {
		this.desCity = desCity;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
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

	public String getCarRegistration() {
		return carRegistration;
	}

	public void setCarRegistration(String carRegistration) {
		this.carRegistration = carRegistration;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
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

	/**
	 * Locks together with the setter below, so reads and writes of the state share the instance
	 * lock; no other accessor takes that lock, so reading the state together with other fields as
	 * one consistent snapshot needs locking outside this class.
	 */
	public synchronized String geteCabOrderState() {
		return eCabOrderState;
	}

	public synchronized void seteCabOrderState(String eCabOrderState) {
		this.eCabOrderState = eCabOrderState;
	}

	public String getFareAmount() {
		return fareAmount;
	}

	public void setFareAmount(String fareAmount) {
		this.fareAmount = fareAmount;
	}

	public long getOid() {
		return oid;
	}

	public void setOid(long oid) {
		this.oid = oid;
	}

	public int getOrderedCarOptionID() {
		return orderedCarOptionID;
	}

	public void setOrderedCarOptionID(int orderedCarOptionID) {
		this.orderedCarOptionID = orderedCarOptionID;
	}

	public int getOrderedCarTypeID() {
		return orderedCarTypeID;
	}

	public void setOrderedCarTypeID(int orderedCarTypeID) {
		this.orderedCarTypeID = orderedCarTypeID;
	}

	public String getPassengerName() {
		return passengerName;
	}

	public void setPassengerName(String passengerName) {
		this.passengerName = passengerName;
	}

	public String getPassengerPhone() {
		return passengerPhone;
	}

	public void setPassengerPhone(String passengerPhone) {
		this.passengerPhone = passengerPhone;
	}

	public String getRideReference() {
		return rideReference;
	}

	public void setRideReference(String rideReference) {
		this.rideReference = rideReference;
	}

	public String getRideReferencePartner() {
		return rideReferencePartner;
	}

	public void setRideReferencePartner(String rideReferencePartner) {
		this.rideReferencePartner = rideReferencePartner;
	}

	public String getUpdateDateTime() {
		return updateDateTime;
	}

	public void setUpdateDateTime(String updateDateTime) {
		this.updateDateTime = updateDateTime;
	}

}
