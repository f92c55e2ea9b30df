/*
 * Callback that reports a first and a second position, the CustomListView involved and a
 * clearExpand flag.
 */
package com.common.callback;

import com.synoria.views.CustomListView;

public interface ExpandleListViewCallback {
	public void expandleListViewClickPos(int firstPos,int secondPos,CustomListView listView,boolean clearExpand);
}
