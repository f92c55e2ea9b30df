/*
 * Callback that reports, through a single boolean, whether setting the version succeeded.
 */
package com.common.callback;

public interface SetVersionCodeCallBack {

	public void setVersion(boolean success);
}
