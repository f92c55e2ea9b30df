/*
 * Callbacks reporting a wheel dialog's chosen value with name, index and type, or its chosen
 * indexes.
 */
package com.synoria.map;

import java.util.List;

public interface CustomWheelDialogCallbackInterface {
		public void getSelectedItem(Object selectedValue, String name, int index, int type) ;
		public void getSelectedIndex(List<Integer> selectedIndex);
}
