package com.synoria.taxi.interfaces;

/**
 * Click on an order of the driver's order list: its order id and its position in the list.
 */
public interface DriverOrderListClickListener {
	/**
	 * id is the order id and pos its list position; they are not related.
	 */
	void driverOrderListClick(long id, int pos);
}
