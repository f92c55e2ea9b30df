/*
 * Declares seven callbacks a gesture-handling component can invoke on its listener.
 */
package com.synoria.map.adapters;

import android.view.MotionEvent;

public interface GestureCallBack{
	public void doubleClick();
	public void upCallBack(int distance);
	public void clickSubway();
	public void callBack(int w, int x, MotionEvent event);
	public void callResult(Object object,boolean isFinal);
	public void onRotating();
	public void onScrollEnd();
}
