/*
 * Wraps a payment request: the paying user id, a currency choice, a pay type and the OrderInfoBean
 * entries. It is Serializable together with those entries.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;
import java.util.List;

public class TradeOrderBean implements Serializable{
	private long userId;
	private int useCurrency;
	private int payType;
	private List<OrderInfoBean> orderInfor;
	
	public TradeOrderBean(){
		
	}
	/**
	 * payType is a boxed Short that is unboxed through shortValue, so passing null throws
	 * NullPointerException. useCurrency is a primitive short and simply widens to int.
	 */
	public TradeOrderBean(long userId, short useCurrency, Short payType,
			List<OrderInfoBean> orderInfor) {
		super();
		this.userId = userId;
		this.useCurrency = useCurrency;
		this.payType = payType.shortValue();
		this.orderInfor = orderInfor;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public int getUseCurrency() {
		return useCurrency;
	}
	public void setUseCurrency(int useCurrency) {
		this.useCurrency = useCurrency;
	}
	public int getPayType() {
		return payType;
	}
	public void setPayType(int payType) {
		this.payType = payType;
	}
	/**
	 * Returns the list passed in, not a copy, so changes to it change this bean.
	 */
	public List<OrderInfoBean> getOrderInfor() {
		return orderInfor;
	}
	public void setOrderInfor(List<OrderInfoBean> orderInfor) {
		this.orderInfor = orderInfor;
	}
	
	
}
