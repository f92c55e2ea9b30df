package com.synoria.map.adapters;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of T: subclasses only build the row views; the rows come from
 * setDatas.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	/**
	 * Never null: it starts empty, and setDatas turns null into an empty list.
	 */
	private List<T> mDatas = new ArrayList<T>();

	/**
	 * Keeps the caller's list itself (an empty one for null) and redraws.
	 */
	public void setDatas(List<T> datas) {
		mDatas = datas == null ? new ArrayList<T>() : datas;
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list. Changes made through it show after notifyDataSetChanged.
	 */
	public List<T> getDatas() {
		return mDatas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
