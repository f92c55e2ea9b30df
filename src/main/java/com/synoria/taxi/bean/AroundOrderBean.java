/*
 * Plain data holder for one order: departure and destination coordinates and addresses, a message,
 * user and order ids, a time, a passenger count, a state and an order type. It has only getters
 * and setters and no checks, so any value set is returned as is.
 */
package com.synoria.taxi.bean;

public class AroundOrderBean {
	/**
	 * Both coordinate pairs default to 0.0 when unset, and 0.0 is itself a valid value, so an
	 * unset position cannot be told apart by its value.
	 */
	private double depX;
	private double depY;
	private double desX;
	private double desY;
	private String depAdd;
	private String desAdd;
	private String msg;
	private long userId;
	/**
	 * Boxed, so an unset state stays null. Unboxing getState() into an int throws
	 * NullPointerException in that case.
	 */
	private Integer state;
	private long orderId;
	private long time;
	private int passengeNum;
	/**
	 * Boxed like state, so it can be null when unset.
	 */
	private Integer orderType;
	
	public  Integer getState() {
		return state;
	}
	public  void setState(Integer state) {
		this.state = state;
	}
	public String getDepAdd() {
		return depAdd;
	}
	public void setDepAdd(String depAdd) {
		this.depAdd = depAdd;
	}
	public String getDesAdd() {
		return desAdd;
	}
	public void setDesAdd(String desAdd) {
		this.desAdd = desAdd;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public double getDepX() {
		return depX;
	}
	public void setDepX(double depX) {
		this.depX = depX;
	}
	public double getDepY() {
		return depY;
	}
	public void setDepY(double depY) {
		this.depY = depY;
	}
	public double getDesX() {
		return desX;
	}
	public void setDesX(double desX) {
		this.desX = desX;
	}
	public double getDesY() {
		return desY;
	}
	public void setDesY(double desY) {
		this.desY = desY;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public long getOrderId() {
		return orderId;
	}
	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public int getPassengeNum() {
		return passengeNum;
	}
	public void setPassengeNum(int passengeNum) {
		this.passengeNum = passengeNum;
	}
	public Integer getOrderType() {
		return orderType;
	}
	public void setOrderType(Integer orderType) {
		this.orderType = orderType;
	}
}
