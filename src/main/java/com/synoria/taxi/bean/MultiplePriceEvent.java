/*
 * Carries a list of ProductDetail items, stored by reference as passed and returned by
 * getMutiplePrice.
 */
package com.synoria.taxi.bean;

import java.util.List;

public class MultiplePriceEvent {

	private List<ProductDetail> details;
	
	public MultiplePriceEvent(List<ProductDetail> list) {
		details = list;
	}
	
	public List<ProductDetail> getMutiplePrice() {
		return details;
	}
	
}
