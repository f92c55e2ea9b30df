package com.synoria.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space around the items of a list (in dp), with a thin line in the space after each item when
 * drawLine is set. orientation is 1 for a vertical list, 0 for a horizontal one.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private final int orientation;
	private final int left;
	private final int top;
	private final int right;
	private final int bottom;
	private final boolean drawLine;
	private final Paint paint = new Paint();

	/** Items divided by a space of size dp. */
	public DividerItemDecoration(Context context, int orientation, int size, boolean drawLine) {
		// The size goes below each item in a vertical list (bottom) and to the right of each item
		// in a horizontal one (right). The other three sides get 0.
		this(context, orientation, 0, 0, orientation == 1 ? 0 : size, orientation == 1 ? size : 0, drawLine);
	}

	public DividerItemDecoration(Context context, int orientation, int left, int top, int right, int bottom, boolean drawLine) {
		this.orientation = orientation;
		// Sizes come in as dp and are kept as px. dip2px rounds to the nearest pixel, so 1 dp at
		// density 1.5 gives 2 px.
		this.left = Tools.dip2px(context, left);
		this.top = Tools.dip2px(context, top);
		this.right = Tools.dip2px(context, right);
		this.bottom = Tools.dip2px(context, bottom);
		this.drawLine = drawLine;
		paint.setColor(Color.LTGRAY);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Every item gets the same offsets, the last one included, so the list ends with one more
		// space after its last item.
		outRect.set(left, top, right, bottom);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (!drawLine) {
			return;
		}
		int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = parent.getChildAt(i);
			if (orientation == 1) {
				// The line starts at the child's bottom edge, inside the bottom space, and spans
				// the list between its paddings. It is at least 1 px thick even when the space is
				// 0.
				int lineTop = child.getBottom();
				c.drawRect(parent.getPaddingLeft(), lineTop, parent.getWidth() - parent.getPaddingRight(),
						lineTop + Math.max(bottom, 1), paint);
			} else {
				// In a horizontal list the line lies in the right space, from the child's right
				// edge, between the top and bottom paddings.
				int lineLeft = child.getRight();
				c.drawRect(lineLeft, parent.getPaddingTop(), lineLeft + Math.max(right, 1),
						parent.getHeight() - parent.getPaddingBottom(), paint);
			}
		}
	}
}
