package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView as tall as its rows, up to a maximum height set with setListViewHeight; beyond it
 * the list scrolls.
 */
public class MaxHeightListView extends ListView {

	private int listViewHeight = -1;

	public MaxHeightListView(Context context) {
		super(context);
	}

	public MaxHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaxHeightListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getListViewHeight() {
		return listViewHeight;
	}

	/** The maximum height in pixels; -1 for none. */
	public void setListViewHeight(int listViewHeight) {
		this.listViewHeight = listViewHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (listViewHeight > -1) {
			// AT_MOST lets the list take its rows' height up to the cap. With a cap of 600, rows
			// of 400 give 400; rows of 900 give 600 and the list scrolls. A cap of 0 is allowed.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(listViewHeight, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
