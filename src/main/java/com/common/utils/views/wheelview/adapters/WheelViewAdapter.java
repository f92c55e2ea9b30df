package com.common.utils.views.wheelview.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View adapter.
 */
public interface WheelViewAdapter {

	/**
	 * Number of items the wheel can show; the adapter's item index is expected to range from 0 up
	 * to this count minus one.
	 */
	int getItemsCount();

	/** item view */
	View getItem(int index, View convertView, ViewGroup parent);

	/** empty item view */
	View getEmptyItem(View convertView, ViewGroup parent);

	/** view change */
	void registerDataSetObserver(DataSetObserver observer);

	/** view change */
	void unregisterDataSetObserver(DataSetObserver observer);

}
