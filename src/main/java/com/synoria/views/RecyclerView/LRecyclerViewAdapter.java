package com.synoria.views.RecyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * The header-and-footer wrapper of com.github.jdsjlzx, made with the context of the screen that
 * shows it.
 */
public class LRecyclerViewAdapter extends com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter {

	/**
	 * Only getContext returns it; the wrapped library adapter is not given it.
	 */
	private final Context mContext;

	public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter, Context context) {
		super(innerAdapter);
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
