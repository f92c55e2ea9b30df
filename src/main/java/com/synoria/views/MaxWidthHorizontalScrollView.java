package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView as wide as its content, up to a maximum width set with setMaxWidth;
 * beyond it the content scrolls.
 */
public class MaxWidthHorizontalScrollView extends HorizontalScrollView {

	private int maxWidth = -1;

	public MaxWidthHorizontalScrollView(Context context) {
		super(context);
	}

	public MaxWidthHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaxWidthHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The maximum width in pixels; -1 for none. */
	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (maxWidth > -1) {
			int size = MeasureSpec.getSize(widthMeasureSpec);
			// The cap applies when the width is unspecified (for example inside another scroll
			// view) or larger than maxWidth. A smaller given width is kept.
			if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || size > maxWidth) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
