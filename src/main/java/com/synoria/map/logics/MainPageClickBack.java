/*
 * Callback taking an event code and a layout id.
 */
package com.synoria.map.logics;

public interface MainPageClickBack {
	public void clickBack(int ev,int layId);
}
