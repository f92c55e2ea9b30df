/*
 * Callback passing a dialog the id of the clicked control.
 */
package com.synoria.map;

public interface DialogCallBackInterface {
		public void dialogClickId(int clickedId) ;
}
