package com.synoria.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal row of tabs from a RecyclerView adapter, kept in step with a ViewPager: the tab
 * of the current page is selected, underlined and scrolled into sight. With auto selection on,
 * the tab left in the middle after the row is scrolled by hand becomes the current page.
 */
public class RecyclerTabLayout extends RecyclerView {

	private ViewPager viewPager;
	private int currentItem;
	private boolean autoSelectionMode;
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int indicatorHeight;

	public RecyclerTabLayout(Context context) {
		this(context, null);
	}

	public RecyclerTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		setItemAnimator(null);
		indicatorHeight = (int) (2 * context.getResources().getDisplayMetrics().density);
		indicatorPaint.setColor(0xFF1E88E5);
	}

	public void setUpWithAdapterAndViewPager(Adapter adapter, ViewPager viewPager) {
		this.viewPager = viewPager;
		setAdapter(adapter);
		// Each call adds another listener to the pager; none is removed.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		selectTab(viewPager.getCurrentItem());
	}

	public void setAutoSelectionMode(boolean autoSelect) {
		this.autoSelectionMode = autoSelect;
	}

	/** Shows page position (scrolling there when smoothScroll) and selects its tab. */
	public void setCurrentItem(int position, boolean smoothScroll) {
		if (viewPager != null) {
			viewPager.setCurrentItem(position, smoothScroll);
		}
		selectTab(position);
	}

	private void selectTab(int position) {
		currentItem = position;
		// Out-of-range positions are still stored as current, but nothing is scrolled.
		if (getAdapter() != null && position >= 0 && position < getAdapter().getItemCount()) {
			scrollToPosition(position);
		}
		// Only tabs on screen now; tabs bound later are marked in onDraw.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setSelected(getChildAdapterPosition(child) == position);
		}
		invalidate();
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (state == SCROLL_STATE_IDLE && autoSelectionMode && viewPager != null) {
			// The tab under the middle point; null when the middle falls between tabs.
			View center = findChildViewUnder(getWidth() / 2f, getHeight() / 2f);
			if (center != null) {
				int position = getChildAdapterPosition(center);
				// Skips the current tab, so the idle state that follows our own scroll does not
				// select it again.
				if (position != NO_POSITION && position != currentItem) {
					setCurrentItem(position, true);
				}
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Null while the current tab is off screen; then no underline is drawn.
		ViewHolder holder = findViewHolderForAdapterPosition(currentItem);
		if (holder != null) {
			View tab = holder.itemView;
			// Marks a tab that was bound after selectTab ran.
			tab.setSelected(true);
			canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
		}
	}
}
