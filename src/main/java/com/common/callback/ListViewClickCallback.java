/*
 * Single-method callback that hands a list position to its implementer.
 */
package com.common.callback;

public interface ListViewClickCallback {
	public void getClickInfo(int pos);
}
