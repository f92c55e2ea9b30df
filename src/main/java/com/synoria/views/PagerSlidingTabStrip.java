/*
 * Ties a row of tab views to a ViewPager through one internal page listener. setViewPager moves
 * that listener to the new pager, gives each existing child of the first child layout a click that
 * opens its page, and marks the current tab selected, so the tabs must be added before it is
 * called. During a swipe the listener records the page and fraction, scrolls the row and redraws,
 * and onDraw blends the underline between the current and next tab. Every page event is also
 * forwarded to the delegate listener.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * The tab row of a ViewPager: its child layout holds one view per page (added by the screen);
 * a tap on a tab shows its page, the current tab is selected and underlined, and the row
 * scrolls to keep it in sight. Page changes also go to the listener set here.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	/**
	 * Page index and fraction (0 to 1) toward the next page from the last onPageScrolled; onDraw
	 * reads both to place the underline.
	 */
	private int currentPosition;
	private float currentPositionOffset;
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int indicatorHeight;

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			scrollToTab(position, positionOffset);
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectTab(position);
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Once the swipe settles, the row recentres on the final page with no fractional
			// offset.
			if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
				scrollToTab(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}
	};

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		// 2 dp in pixels: at density 3.0 the underline is 6 px tall.
		indicatorHeight = (int) (2 * context.getResources().getDisplayMetrics().density);
		indicatorPaint.setColor(0xFF1E88E5);
	}

	private ViewGroup getTabsContainer() {
		// Tabs exist only if the first child is a ViewGroup; otherwise every tab method finds none
		// and does nothing.
		return getChildCount() > 0 && getChildAt(0) instanceof ViewGroup ? (ViewGroup) getChildAt(0) : null;
	}

	public void setViewPager(ViewPager pager) {
		if (this.pager != null) {
			this.pager.removeOnPageChangeListener(pageListener);
		}
		this.pager = pager;
		pager.addOnPageChangeListener(pageListener);
		ViewGroup tabs = getTabsContainer();
		if (tabs != null) {
			for (int i = 0; i < tabs.getChildCount(); i++) {
				// Copied to a final local so each click handler keeps its own page index.
				final int position = i;
				tabs.getChildAt(i).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (PagerSlidingTabStrip.this.pager != null) {
							PagerSlidingTabStrip.this.pager.setCurrentItem(position);
						}
					}
				});
			}
		}
		currentPosition = pager.getCurrentItem();
		selectTab(currentPosition);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	public void setIndicatorColor(int color) {
		indicatorPaint.setColor(color);
		invalidate();
	}

	private void selectTab(int position) {
		ViewGroup tabs = getTabsContainer();
		if (tabs != null) {
			for (int i = 0; i < tabs.getChildCount(); i++) {
				tabs.getChildAt(i).setSelected(i == position);
			}
		}
		invalidate();
	}

	private void scrollToTab(int position, float offset) {
		ViewGroup tabs = getTabsContainer();
		if (tabs == null || position < 0 || position >= tabs.getChildCount()) {
			return;
		}
		View tab = tabs.getChildAt(position);
		// Centres the tab, shifted by offset times its width: left 300, width 100, offset 0.5 in a
		// 400-wide strip gives 300 + 50 - 150 = 200.
		int target = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
		// Clamped at 0 so the first tabs never ask for a negative scroll.
		scrollTo(Math.max(0, target), 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		ViewGroup tabs = getTabsContainer();
		if (tabs == null || tabs.getChildCount() == 0 || currentPosition >= tabs.getChildCount()) {
			return;
		}
		View current = tabs.getChildAt(currentPosition);
		float left = current.getLeft();
		float right = current.getRight();
		// Blends toward the next tab only during a swipe and never past the last tab: with offset
		// 0.25, left 0 and the next tab's left 120, left becomes 0.25×120 + 0.75×0 = 30.
		if (currentPositionOffset > 0 && currentPosition < tabs.getChildCount() - 1) {
			View next = tabs.getChildAt(currentPosition + 1);
			left = currentPositionOffset * next.getLeft() + (1 - currentPositionOffset) * left;
			right = currentPositionOffset * next.getRight() + (1 - currentPositionOffset) * right;
		}
		int height = getHeight();
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
	}
}
