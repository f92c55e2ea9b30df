/*
 * Draws a bar with tickCount evenly spaced ticks and two thumbs whose positions are tick indices,
 * and moves them by touch. xOf maps an index to an x coordinate and nearestIndex maps a touch x
 * back to the closest index, so drawing and touch share one geometry. leftIndex and rightIndex are
 * changed by the setters and by dragging; each change calls notifyListener and then invalidate.
 * pressedThumb is set on ACTION_DOWN and picks which thumb later ACTION_MOVE events move, until
 * ACTION_UP or ACTION_CANCEL clears it.
 */
package com.synoria.views.RangeBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of tickCount ticks with two thumbs that are dragged from tick to tick, giving a range
 * (left index to right index, left never past right); the listener hears each change.
 */
public class RangeBar extends View {

	/**
	 * Called with both indices after setTickCount, after any setThumbIndices call that passes its
	 * check (even one that changes nothing), and after each drag step that moves a thumb.
	 */
	public interface OnRangeBarChangeListener {
		void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
	}

	private static final int DEFAULT_TICK_COUNT = 3;

	private int tickCount = DEFAULT_TICK_COUNT;
	private float tickHeight;
	private int leftIndex = 0;
	/**
	 * Matches DEFAULT_TICK_COUNT so the thumbs start at both ends, indices 0 and 2.
	 */
	private int rightIndex = DEFAULT_TICK_COUNT - 1;
	private OnRangeBarChangeListener listener;

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Pixels per dp, used to convert every size given in dp.
	 */
	private final float density;
	private final float thumbRadius;
	/** 0 for none, 1 for the left thumb, 2 for the right one. */
	private int pressedThumb;

	public RangeBar(Context context) {
		this(context, null);
	}

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		thumbRadius = 12 * density;
		tickHeight = 6 * density;
		barPaint.setColor(0xFFCCCCCC);
		barPaint.setStrokeWidth(2 * density);
		rangePaint.setColor(0xFF1E88E5);
		rangePaint.setStrokeWidth(3 * density);
		thumbPaint.setColor(0xFF1E88E5);
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
		this.listener = listener;
	}

	/** At least 2; the thumbs go to the two ends. */
	public void setTickCount(int tickCount) {
		// The floor of 2 keeps tickSpace's divisor tickCount - 1 above zero; passing 0 or 1 gives
		// 2 ticks.
		this.tickCount = Math.max(2, tickCount);
		leftIndex = 0;
		rightIndex = this.tickCount - 1;
		notifyListener();
		invalidate();
	}

	public int getTickCount() {
		return tickCount;
	}

	/** The height of the tick marks, in dp. */
	public void setTickHeight(float tickHeight) {
		// Converts dp to pixels, for example 6 at density 3 gives 18 px; a value of 0 or less
		// makes onDraw skip the ticks.
		this.tickHeight = tickHeight * density;
		invalidate();
	}

	/** Puts the thumbs at the given ticks; ignored unless 0 <= left <= right < tickCount. */
	public void setThumbIndices(int leftThumbIndex, int rightThumbIndex) {
		// A rejected pair leaves both indices unchanged and does not notify the listener.
		if (leftThumbIndex < 0 || rightThumbIndex >= tickCount || leftThumbIndex > rightThumbIndex) {
			return;
		}
		leftIndex = leftThumbIndex;
		rightIndex = rightThumbIndex;
		notifyListener();
		invalidate();
	}

	public int getLeftIndex() {
		return leftIndex;
	}

	public int getRightIndex() {
		return rightIndex;
	}

	private void notifyListener() {
		if (listener != null) {
			listener.onIndexChangeListener(this, leftIndex, rightIndex);
		}
	}

	private float barLeft() {
		// Insets the bar by one thumb radius so a thumb at index 0 is drawn fully inside the
		// padding.
		return getPaddingLeft() + thumbRadius;
	}

	private float tickSpace() {
		// Example: width 300 px, no padding, thumbRadius 24 px (12 dp at density 2), tickCount 5
		// gives (300 - 24 - 24) / 4 = 63, so ticks sit at x 24, 87, 150, 213, 276.
		return (getWidth() - getPaddingRight() - thumbRadius - barLeft()) / (tickCount - 1);
	}

	private float xOf(int index) {
		return barLeft() + index * tickSpace();
	}

	private int nearestIndex(float x) {
		// With the example spacing, x = 120 gives (120 - 24) / 63 = 1.52, which rounds to index 2;
		// the clamp maps touches past either end to 0 or tickCount - 1.
		int index = Math.round((x - barLeft()) / tickSpace());
		return Math.max(0, Math.min(tickCount - 1, index));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Two thumb radii plus 8 dp is 32 dp, which is room for a pressed thumb drawn at 1.2 times
		// size (28.8 dp across); resolveSize still yields to the parent's limits.
		int height = (int) (2 * thumbRadius + 8 * density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		canvas.drawLine(barLeft(), y, xOf(tickCount - 1), y, barPaint);
		if (tickHeight > 0) {
			for (int i = 0; i < tickCount; i++) {
				canvas.drawLine(xOf(i), y - tickHeight / 2, xOf(i), y + tickHeight / 2, barPaint);
			}
		}
		canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, rangePaint);
		// The pressed thumb is drawn 1.2 times larger as touch feedback.
		canvas.drawCircle(xOf(leftIndex), y, pressedThumb == 1 ? thumbRadius * 1.2f : thumbRadius, thumbPaint);
		canvas.drawCircle(xOf(rightIndex), y, pressedThumb == 2 ? thumbRadius * 1.2f : thumbRadius, thumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				float toLeft = Math.abs(x - xOf(leftIndex));
				float toRight = Math.abs(x - xOf(rightIndex));
				// A down farther than two radii from both thumbs is declined, so this view
				// receives none of the rest of that gesture.
				if (Math.min(toLeft, toRight) > 2 * thumbRadius) {
					return false;
				}
				// when the thumbs are on one tick, the side of the touch decides
				pressedThumb = toLeft < toRight || (toLeft == toRight && x < xOf(leftIndex)) ? 1 : 2;
				// Keeps a scrolling parent from taking the gesture over while a thumb is being
				// dragged.
				getParent().requestDisallowInterceptTouchEvent(true);
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (pressedThumb != 0) {
					int index = nearestIndex(x);
					// The left thumb may move up to, but not past, the right index, and the right
					// thumb mirrors this below, so both can share a tick but never cross.
					if (pressedThumb == 1 && index != leftIndex && index <= rightIndex) {
						leftIndex = index;
						notifyListener();
					} else if (pressedThumb == 2 && index != rightIndex && index >= leftIndex) {
						rightIndex = index;
						notifyListener();
					}
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Clearing pressedThumb restores normal thumb size and makes later moves ignored;
				// the parent may intercept touches again.
				pressedThumb = 0;
				getParent().requestDisallowInterceptTouchEvent(false);
				invalidate();
				return true;
			default:
				return true;
		}
	}
}
