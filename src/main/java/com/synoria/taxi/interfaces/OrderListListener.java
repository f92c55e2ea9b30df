package com.synoria.taxi.interfaces;

import com.synoria.taxi.bean.OrderBean;

import java.util.List;

/**
 * Receives a page of orders; null means the request failed.
 */
public interface OrderListListener {
	/**
	 * Check beanList for null before use; what is returned is up to the implementation.
	 */
	List<OrderBean> getOrderList(List<OrderBean> beanList);
}
