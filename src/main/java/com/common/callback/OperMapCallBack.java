/*
 * Callback with two position-based handlers, one of which also takes an add-or-remove flag.
 */
package com.common.callback;

public interface OperMapCallBack {
	public void ViewMapCallBack(int pos);
	public void AddRemovePackage(int pos,boolean add);
}
