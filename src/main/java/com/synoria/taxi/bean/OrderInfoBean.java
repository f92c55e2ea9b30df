/*
 * One order entry within a trade: the recipient user id, product type, POI id and resource type,
 * total and receipt amounts, a currency code and a list of ProductPriceBean items. The full
 * constructor takes shorts for the type and currency fields and widens them to int. The no-arg
 * constructor leaves every field at its default. Serializing it also writes the list, so the list
 * and its items must be serializable too.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;
import java.util.List;

public class OrderInfoBean implements Serializable{
	private long toUserId;
	private int productType;
	private long poiId;
	private int poiResourceType;
	/**
	 * Amounts are floats, so a value such as 0.1 is stored only approximately, and adding up many
	 * entries can drift by small fractions.
	 */
	private float totalAmount;
	private float receiptAmount;
	private int currency;
	
	private List<ProductPriceBean> productInfor;
	
	/**
	 * The short arguments widen to int without loss, so productType 3 is stored as 3. Values above
	 * 32767 cannot be passed here but can be set through the int setters.
	 */
	public OrderInfoBean(long toUserId, short productType, long poiId,
			short poiResourceType, float totalAmount, float receiptAmount,
			short currency,  List<ProductPriceBean> productInfor) {
		super();
		this.toUserId = toUserId;
		this.productType = productType;
		this.poiId = poiId;
		this.poiResourceType = poiResourceType;
		this.totalAmount = totalAmount;
		this.receiptAmount = receiptAmount;
		this.currency = currency;
		// The list is kept by reference, so later changes to the caller's list show through
		// getProductInfor.
		this.productInfor = productInfor;
	}
	/**
	 * Leaves productInfor null and all numbers at 0 until the setters are called.
	 */
	public OrderInfoBean(){
		
	}
	public long getToUserId() {
		return toUserId;
	}
	public void setToUserId(long toUserId) {
		this.toUserId = toUserId;
	}
	public int getProductType() {
		return productType;
	}
	public void setProductType(int productType) {
		this.productType = productType;
	}
	public long getPoiId() {
		return poiId;
	}
	public void setPoiId(long poiId) {
		this.poiId = poiId;
	}
	public int getPoiResourceType() {
		return poiResourceType;
	}
	public void setPoiResourceType(int poiResourceType) {
		this.poiResourceType = poiResourceType;
	}
	public float getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(float totalAmount) {
		this.totalAmount = totalAmount;
	}
	public float getReceiptAmount() {
		return receiptAmount;
	}
	public void setReceiptAmount(float receiptAmount) {
		this.receiptAmount = receiptAmount;
	}
	public int getCurrency() {
		return currency;
	}
	public void setCurrency(int currency) {
		this.currency = currency;
	}
	public List<ProductPriceBean> getProductInfor() {
		return productInfor;
	}
	public void setProductInfor(List<ProductPriceBean> productInfor) {
		this.productInfor = productInfor;
	}
	
	
}
