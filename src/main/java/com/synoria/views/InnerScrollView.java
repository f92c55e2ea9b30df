package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A ScrollView inside a sliding panel (parentView): while it can scroll it keeps the touches,
 * and when it is at its top and dragged down it hands them to the panel. It tells its listener
 * where it scrolled to and when it reached its bottom.
 */
public class InnerScrollView extends ScrollView {

	public interface ScrollViewListener {
		void scrollBottom();

		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	/** The sliding panel this view scrolls in; null when it is in none. */
	public View parentView;
	private ScrollViewListener scrollViewListener;
	private float lastY;

	public InnerScrollView(Context context) {
		super(context);
	}

	public InnerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		this.scrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(l, t, oldl, oldt);
			View child = getChildAt(0);
			// The bottom is reached when the child's height is at most scrollY plus the visible
			// height. For example, a child of 2000, a view of 800 and t of 1200 call scrollBottom.
			// This is checked only on vertical moves and only with a listener set.
			if (child != null && t != oldt && child.getMeasuredHeight() <= t + getHeight()) {
				scrollViewListener.scrollBottom();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// onTouchEvent's ACTION_MOVE measures the drag from this point.
			lastY = ev.getY();
			// content that fits leaves every drag to the panel
			setParentScrollAble(!canScrollVertically(1) && !canScrollVertically(-1));
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - lastY;
				lastY = ev.getY();
				// at the top and pulled down: the panel moves instead
				setParentScrollAble(dy > 0 && getScrollY() == 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// When the finger is lifted or the gesture cancelled, the panel may take touches
				// again.
				setParentScrollAble(true);
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * parentView is used when it is set; otherwise the direct parent is asked.
	 */
	private void setParentScrollAble(boolean parentScrolls) {
		if (parentView instanceof ViewGroup) {
			((ViewGroup) parentView).requestDisallowInterceptTouchEvent(!parentScrolls);
		} else if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(!parentScrolls);
		}
	}
}
