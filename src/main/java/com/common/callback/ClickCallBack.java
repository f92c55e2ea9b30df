/*
 * Single-method callback that passes an int position back to its implementer.
 */
package com.common.callback;

public interface ClickCallBack {
	public void onCallBack(int pos);
}
