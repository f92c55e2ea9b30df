/*
 * Callback interface that passes the position of a clicked item.
 */
package com.synoria.map.adapters;

public interface ClickCallBack {
	void onCallBack(int position);
}
