/*
 * Serializable payment request handed to PayUtils.pay: the paying user, the order type, the
 * currency, the total and receipt amounts as strings, and the order lines it covers.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A payment request: who pays, the currency and amounts, and the orders it pays.
 */
public class NewOrderInfoBean implements Serializable {
	private long userId;
	private String currency;
	private String orderType;
	private String receiptAmount;
	private String totalAmount;
	/**
	 * In ReadyPayActivity this holds one line whose amounts equal the request's own amounts.
	 */
	private List<NewOrderBean> list;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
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

	public List<NewOrderBean> getList() {
		return list;
	}

	public void setList(List<NewOrderBean> list) {
		// The list is stored as given, not copied, so later changes to it show through getList.
		this.list = list;
	}
}
