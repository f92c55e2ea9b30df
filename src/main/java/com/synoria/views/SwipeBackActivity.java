package com.synoria.views;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.synoria.map.fragments.BaseFragmentActivity;

/**
 * A screen that closes when swiped to the right from its left edge: a touch that starts within
 * 24 dp of the left edge and moves right, mostly sideways, over a third of the screen width
 * finishes the activity.
 */
public class SwipeBackActivity extends BaseFragmentActivity {

	private static final int EDGE_SIZE_DP = 24;

	private boolean swipeBackEnable = true;
	private boolean trackingEdge;
	private float downX, downY;

	public void setSwipeBackEnable(boolean enable) {
		swipeBackEnable = enable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (swipeBackEnable) {
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					float density = getResources().getDisplayMetrics().density;
					downX = ev.getX();
					downY = ev.getY();
					// The edge is 24 dp converted to pixels, e.g. 72 px at density 3, measured
					// from the down event's x.
					trackingEdge = downX <= EDGE_SIZE_DP * density;
					break;
				case MotionEvent.ACTION_MOVE:
					if (trackingEdge) {
						float dx = ev.getX() - downX;
						float dy = Math.abs(ev.getY() - downY);
						int slop = ViewConfiguration.get(this).getScaledTouchSlop();
						// A leftward move gives a negative dx, so past the touch slop any vertical
						// drift ends tracking. Once ended, tracking stays off until the next
						// ACTION_DOWN.
						if (dy > slop && dy > dx) {
							trackingEdge = false;
						} else if (dx > getWindow().getDecorView().getWidth() / 3f) {
							trackingEdge = false;
							finish();
							// The move that closes the screen is consumed and never reaches the
							// views.
							return true;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					trackingEdge = false;
					break;
				default:
					break;
			}
		}
		// Every other event, tracked or not, still goes to the views.
		return super.dispatchTouchEvent(ev);
	}
}
