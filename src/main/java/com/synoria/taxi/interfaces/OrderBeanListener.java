package com.synoria.taxi.interfaces;

import com.synoria.taxi.bean.OrderBean;

/**
 * Receives one order fetched by its id; null means nothing was found.
 */
public interface OrderBeanListener {
	/**
	 * Implementations receive null when nothing was found and must check for it.
	 */
	OrderBean setOrderBean(OrderBean orderBean);
}
