package com.synoria.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A sideways RecyclerView inside a swipeable page: it keeps sideways drags while it can scroll
 * that way, and gives them back to the page (so that it slides back) at its ends.
 */
public class SlideBackRecyclerView extends RecyclerView {

	private float lastX;

	public SlideBackRecyclerView(Context context) {
		super(context);
	}

	public SlideBackRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideBackRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = ev.getX();
				// Claims every gesture at its start, before its direction is known.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - lastX;
				lastX = ev.getX();
				// dragging right shows earlier items: possible unless at the start
				boolean canScroll = dx > 0 ? canScrollHorizontally(-1) : canScrollHorizontally(1);
				// Gives the drag back to the parent when the list cannot scroll that way: dragging
				// right at the start lets the page slide back. A zero move keeps the drag.
				getParent().requestDisallowInterceptTouchEvent(canScroll || dx == 0);
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
