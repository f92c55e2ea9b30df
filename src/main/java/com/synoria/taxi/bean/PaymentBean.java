/*
 * Carries the fare of one order as a serializable bean with a getter and a setter for each field
 * and no other logic. Nothing checks or derives a value, so price is kept exactly as set and is
 * not computed from timePrice and distancePrice.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

/**
 * The fare of a taxi order: time and distance driven, their prices and the total.
 */
public class PaymentBean implements Serializable {
	private long orderId;
	private long userId;
	private float price;
	/**
	 * state and currency are int codes; the class gives them no meaning and accepts any value.
	 */
	private int state;
	private int currency;
	/**
	 * driverTime is a long and driverDistance an int; no unit is fixed here, and both default to 0
	 * until set.
	 */
	private long driverTime;
	private int driverDistance;
	private float timePrice;
	private float distancePrice;

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getCurrency() {
		return currency;
	}

	public void setCurrency(int currency) {
		this.currency = currency;
	}

	public long getDriverTime() {
		return driverTime;
	}

	public void setDriverTime(long driverTime) {
		this.driverTime = driverTime;
	}

	public int getDriverDistance() {
		return driverDistance;
	}

	public void setDriverDistance(int driverDistance) {
		this.driverDistance = driverDistance;
	}

	public float getTimePrice() {
		return timePrice;
	}

	public void setTimePrice(float timePrice) {
		this.timePrice = timePrice;
	}

	public float getDistancePrice() {
		return distancePrice;
	}

	public void setDistancePrice(float distancePrice) {
		this.distancePrice = distancePrice;
	}
}
