/*
 * Holds a passenger order's start and destination positions, its state and date as strings, and a
 * money amount.
 */
package com.synoria.taxi.bean;

public class PassengerOrderBean {
	private String startPos;
	private String desPos;
	private String orderState;
	/**
	 * A float that defaults to 0, so an unset amount reads as 0.0.
	 */
	private float money;
	private String date;
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getStartPos() {
		return startPos;
	}
	public void setStartPos(String startPos) {
		this.startPos = startPos;
	}
	public String getDesPos() {
		return desPos;
	}
	public void setDesPos(String desPos) {
		this.desPos = desPos;
	}
	
	public String getOrderState() {
		return orderState;
	}
	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}
	public float getMoney() {
		return money;
	}
	public void setMoney(float money) {
		this.money = money;
	}
	
	

	
	
	
	
}
