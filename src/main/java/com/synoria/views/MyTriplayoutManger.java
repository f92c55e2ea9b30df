package com.synoria.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager whose vertical scrolling can be turned off, for a list inside a
 * scrolling parent.
 */
public class MyTriplayoutManger extends LinearLayoutManager {

	private boolean isScrollEnabled = true;

	public MyTriplayoutManger(Context context) {
		super(context);
	}

	public void setScrollEnabled(boolean flag) {
		this.isScrollEnabled = flag;
	}

	@Override
	public boolean canScrollVertically() {
		// With scrolling off, the list never scrolls vertically, even in a vertical layout. It is
		// on by default.
		return isScrollEnabled && super.canScrollVertically();
	}
}
