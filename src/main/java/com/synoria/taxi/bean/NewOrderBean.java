/*
 * Serializable line of a payment request. Its amounts are strings; ReadyPayActivity fills them
 * from the order price with type "TAXI" and currency "CNY".
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

/**
 * An order line to be paid: the order id and type, its currency and amounts.
 */
public class NewOrderBean implements Serializable {
	/**
	 * The order being paid, copied from OrderBean.getOrderId.
	 */
	private long id;
	private String currency;
	private String orderType;
	/**
	 * The receipt and total amounts are text, set to the same value by ReadyPayActivity.
	 */
	private String receiptAmount;
	private String totalAmount;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getReceiptAmount() {
		return receiptAmount;
	}

	public void setReceiptAmount(String receiptAmount) {
		this.receiptAmount = receiptAmount;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
}
