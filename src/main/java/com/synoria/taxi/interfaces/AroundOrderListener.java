package com.synoria.taxi.interfaces;

import com.synoria.taxi.bean.AroundOrderBean;

import java.util.List;

/**
 * Receives the orders around the driver; null means the request failed.
 */
public interface AroundOrderListener {
	/**
	 * Implementations must check for null before iterating.
	 */
	void getAroundOrderList(List<AroundOrderBean> aroundOrderBeans);
}
