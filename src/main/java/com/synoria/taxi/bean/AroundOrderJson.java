package com.synoria.taxi.bean;

import java.util.List;

/**
 * Server reply holding the orders around a driver.
 */
public class AroundOrderJson {
	/**
	 * There is no setter. This is filled only when the reply is parsed and is otherwise null.
	 */
	private List<AroundOrderBean> orders;

	public List<AroundOrderBean> getOrders() {
		return orders;
	}
}
