package com.synoria.taxi.bean;

import java.util.List;

/**
 * Server reply holding a list of taxi orders.
 */
public class OrderJson {
	/**
	 * Null unless the reply fills it; check before iterating.
	 */
	private List<OrderBean> orders;

	public List<OrderBean> getOrders() {
		return orders;
	}
}
