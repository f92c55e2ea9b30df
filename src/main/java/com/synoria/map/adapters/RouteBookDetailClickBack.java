/*
 * Callback for route book detail clicks, passing one integer flag.
 */
package com.synoria.map.adapters;

public interface RouteBookDetailClickBack {
	void onClickCallBack(int flag);
}
