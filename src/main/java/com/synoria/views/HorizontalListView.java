/*
 * Lays out every item of a ListAdapter in one horizontal LinearLayout inside the scroll view and
 * rebuilds that row whenever the adapter reports a change. setAdapter moves the observer from the
 * old adapter to the new one. setAdapter and both observer callbacks all lead to fillItems, which
 * discards all views and asks the adapter for each one again.
 */
package com.synoria.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * The items of a ListAdapter side by side in one row that scrolls sideways.
 */
public class HorizontalListView extends HorizontalScrollView {

	private final LinearLayout itemsLayout;
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(itemsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillItems();
	}

	private void fillItems() {
		itemsLayout.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passes null as the view to reuse, so on each refresh the adapter has nothing to
			// recycle and is asked for getCount views again.
			itemsLayout.addView(adapter.getView(i, null, itemsLayout));
		}
	}
}
