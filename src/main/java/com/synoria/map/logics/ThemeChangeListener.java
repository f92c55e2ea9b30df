/*
 * Callback that ThemeChangeLogic.notifyThemeChange invokes on each registered listener.
 */
package com.synoria.map.logics;

public interface ThemeChangeListener {
	public void onChange();

}
