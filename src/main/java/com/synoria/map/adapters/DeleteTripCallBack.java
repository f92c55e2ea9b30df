/*
 * Callback notified with a position when a trip item is deleted.
 */
package com.synoria.map.adapters;

public interface DeleteTripCallBack {
	void deletePoint(int position);//返回删除项的index
}
