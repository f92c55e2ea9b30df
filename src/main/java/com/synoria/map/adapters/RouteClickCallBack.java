/*
 * Callback for route item clicks, values, button presses and item count.
 */
package com.synoria.map.adapters;

public interface RouteClickCallBack {
	void itemClick(int position);
	void itemValue(Object value);
	void clickBtn(int btn);
	void itemCount();
}
