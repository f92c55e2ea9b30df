/*
 * Callback that delivers a position together with an int type value to its listener.
 */
package com.common.callback;

public interface MainPageClickBack {
	public void clickBack(int pos,int type);
}
