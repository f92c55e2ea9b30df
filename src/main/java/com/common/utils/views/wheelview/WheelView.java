/*
 * Shows a vertical, draggable wheel of adapter item views and always brings one item to rest in
 * the middle. Drags call doScroll directly. Flings and animated scrolls run a Scroller, and
 * computeScroll turns each step of it into a doScroll call. When motion stops, justify snaps the
 * leftover offset to the nearest item. The state these share is currentItem plus scrollingOffset,
 * the pixels the items are shifted from rest, and doScroll moves whole items out of the offset
 * into currentItem. Each measure and draw rebuilds an off-screen LinearLayout of the rows around
 * currentItem from recycled views and draws it shifted by the offset, with centre lines,
 * foreground and shadows on top.
 */
package com.common.utils.views.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.common.utils.views.wheelview.adapters.AbstractWheelTextAdapter;
import com.common.utils.views.wheelview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel of items from a WheelViewAdapter: it is dragged or flung, always comes to rest
 * on one item (the current item, in the middle), and tells its listeners when the current item
 * changes, when scrolling starts and ends, and when an item is tapped.
 */
public class WheelView extends View {

	/**
	 * Number of rows onMeasure sizes the wheel's height for, until setVisibleItems changes it.
	 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/**
	 * Length in ms of the animated scrolls from setCurrentItem and of the snap started by justify.
	 */
	private static final int SCROLL_DURATION = 400;
	/**
	 * justify treats an offset of this many pixels or fewer as already at rest and just zeroes it.
	 */
	private static final int MIN_DELTA_FOR_SCROLLING = 1;

	/**
	 * Index of the middle item; kept within 0..count-1 when the adapter has items, and 0 when it
	 * has none.
	 */
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	/**
	 * Height in px of one row, 0 until a real item is measured; clearing the caches resets it so
	 * new views set it again.
	 */
	private int itemHeight = 0;
	private boolean isCyclic = false;

	private WheelViewAdapter viewAdapter;
	/**
	 * Never attached to a window; onDraw draws it straight onto the wheel's canvas.
	 */
	private final LinearLayout itemsLayout;
	/**
	 * Index of the first row in itemsLayout; it may be negative or past the end, and onDraw uses
	 * it to find the current row.
	 */
	private int firstItem;
	/**
	 * Recycled real item views, handed back to the adapter as convert views.
	 */
	private final List<View> itemCache = new LinkedList<View>();
	/**
	 * Recycled filler views for rows with no valid index.
	 */
	private final List<View> emptyItemCache = new LinkedList<View>();
	/**
	 * Marks by reference which views are fillers, so buildItems returns each view to the right
	 * cache.
	 */
	private final IdentityHashMap<View, Boolean> emptyItems = new IdentityHashMap<View, Boolean>();

	/** The colour of the lines drawn above and below the current item; 0 (the default) for none. */
	public int paintColor;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Drawable centerDrawable;
	private boolean drawShadows = true;
	/**
	 * Gradient colours from each edge inward, read by drawShadows; setShadowColor replaces them.
	 */
	private int[] shadowColors = new int[] { 0xEF111111, 0xCF111111, 0x3F111111 };
	private GradientDrawable topShadow, bottomShadow;

	/**
	 * Pixels the rows are shifted from rest, positive meaning down (toward earlier items);
	 * doScroll keeps it under one row, or under half a row at the ends of a non-cyclic list.
	 */
	private int scrollingOffset;
	/**
	 * Set between startScrolling and finishScrolling, so listeners hear one start and one end per
	 * scroll.
	 */
	private boolean isScrollingPerformed;
	private final Scroller scroller;
	/**
	 * Last Scroller Y read by computeScroll; it is reset to 0 whenever a Scroller run starts from
	 * 0, since deltas are taken against it.
	 */
	private int lastScrollY;
	private final GestureDetector gestureDetector;

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Item views are kept; only the layout and offset are refreshed.
			invalidateWheel(false);
		}

		@Override
		public void onInvalidated() {
			// All item views are dropped, as they may no longer fit the items.
			invalidateWheel(true);
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context, new DecelerateInterpolator());
		// onDown returns true so the detector goes on to report scroll, fling and tap for the same
		// gesture.
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the previous y minus the current y, so the minus sign makes a
				// finger moving down a positive delta.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// Limits wide enough not to bind; the ends of a non-cyclic list are enforced in
				// doScroll instead.
				int maxY = Integer.MAX_VALUE / 2;
				// Velocity is negated for the same reason as in onScroll: computeScroll uses
				// lastScrollY - currY, so a downward fling gives positive deltas.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -maxY, maxY);
				startScrolling();
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (itemHeight > 0) {
					int distance = (int) e.getY() - getHeight() / 2;
					// Rounds the distance from the centre to whole rows. With 40 px rows, a tap 50
					// px below gives (50+20)/40 = 1, 10 px below gives 30/40 = 0, and 50 px above
					// gives (-50-20)/40 = -1.
					int items = (distance + (distance > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
					int index = currentItem + items;
					// On a cyclic wheel any index passes and is wrapped: with 10 items, current 0
					// and a row above gives -1, reported as 9.
					if (isValidItemIndex(index)) {
						notifyClickListenersAboutClick(normalize(index));
					}
				}
				return true;
			}
		});
	}

	// ---- adapter and state ----

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			// The observer moves with the adapter, so the old adapter no longer redraws this
			// wheel.
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// a shorter list keeps the current item on its last item
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		// The caches are cleared because views made by the old adapter are not handed to the new
		// one.
		invalidateWheel(true);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public void setVisibleItems(int count) {
		// At least 1, since getItemHeight divides the view height by it.
		visibleItems = Math.max(1, count);
		requestLayout();
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		// The views can stay: only which rows get real or filler views changes.
		invalidateWheel(false);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Makes index the current item; out of range it wraps on a cyclic wheel and is ignored
	 * otherwise. Animated, the wheel scrolls there.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = normalize(index);
		}
		if (index == currentItem) {
			return;
		}
		if (animated) {
			int itemsToScroll = index - currentItem;
			if (isCyclic) {
				// Takes the shorter way round: with 10 items, going from 1 to 9 is 8 forward or -2
				// back, so it scrolls -2.
				int other = itemsToScroll > 0 ? itemsToScroll - count : itemsToScroll + count;
				if (Math.abs(other) < Math.abs(itemsToScroll)) {
					itemsToScroll = other;
				}
			}
			// currentItem changes, with listener calls, only as doScroll moves items past the
			// middle.
			scroll(itemsToScroll, SCROLL_DURATION);
		} else {
			// A jump puts the new item exactly in the middle.
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	/** Drops the item views (all of them, with clearCaches) and draws again. */
	public void invalidateWheel(boolean clearCaches) {
		int count = getItemsCount();
		if (currentItem >= count) {
			// An empty adapter leaves currentItem at 0.
			currentItem = Math.max(0, count - 1);
		}
		if (clearCaches) {
			itemsLayout.removeAllViews();
			itemCache.clear();
			emptyItemCache.clear();
			emptyItems.clear();
			// Forces the next layout to take the row height from the new views.
			itemHeight = 0;
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	// ---- look ----

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	/** The drawable drawn over the current item. */
	public void setWheelForeground(int resource) {
		centerDrawable = getResources().getDrawable(resource);
		invalidate();
	}

	public void setShadowColor(int start, int middle, int end) {
		shadowColors = new int[] { start, middle, end };
		// Nulling them makes drawShadows rebuild the gradients with the new colours.
		topShadow = null;
		bottomShadow = null;
		invalidate();
	}

	public void setDrawShadows(boolean drawShadows) {
		this.drawShadows = drawShadows;
		invalidate();
	}

	// ---- listeners ----

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void removeClickingListener(OnWheelClickedListener listener) {
		clickingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		// Iterates a copy, so a listener may add or remove listeners from its callback.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	protected void notifyScrollingListenersAboutStart() {
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingStarted(this);
		}
	}

	protected void notifyScrollingListenersAboutEnd() {
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingFinished(this);
		}
	}

	protected void notifyClickListenersAboutClick(int item) {
		for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
			listener.onItemClicked(this, item);
		}
	}

	// ---- scrolling ----

	/** Scrolls by itemsToScroll items (down the list when positive) in time ms. */
	public void scroll(int itemsToScroll, int time) {
		// Any running fling or snap is dropped first.
		scroller.forceFinished(true);
		lastScrollY = 0;
		// The Scroller runs from 0 to itemsToScroll rows in px. Because computeScroll takes
		// lastScrollY - currY, a positive count gives negative deltas and moves to later items.
		scroller.startScroll(0, 0, 0, itemsToScroll * getItemHeight(), time);
		startScrolling();
		invalidate();
	}

	public void stopScrolling() {
		scroller.forceFinished(true);
		// justify snaps to the nearest item and ends the scroll if already at rest.
		justify();
	}

	private void startScrolling() {
		// onScroll calls this on every move; the flag lets only the first call notify.
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			notifyScrollingListenersAboutStart();
		}
	}

	private void finishScrolling() {
		// An end is notified only after a start was.
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			notifyScrollingListenersAboutEnd();
		}
		invalidate();
	}

	private int normalize(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return 0;
		}
		// Java's % keeps the dividend's sign, hence the correction: with 10 items, -1 gives 9 and
		// 23 gives 3.
		index %= count;
		return index < 0 ? index + count : index;
	}

	private boolean isValidItemIndex(int index) {
		int count = getItemsCount();
		// Non-empty and either cyclic (any index) or in range.
		return count > 0 && (isCyclic || (index >= 0 && index < count));
	}

	/** Moves the items by delta pixels (down when positive), changing the current item as they pass. */
	private void doScroll(int delta) {
		int height = getItemHeight();
		int count = getItemsCount();
		if (height == 0 || count == 0) {
			return;
		}
		scrollingOffset += delta;
		// Truncation toward zero keeps the remainder's sign with the offset. With 40 px rows,
		// current 5 and offset 90, items is 2, pos 3, and the offset left is 90-80 = 10.
		int items = scrollingOffset / height;
		int pos = currentItem - items;
		if (isCyclic) {
			pos = normalize(pos);
		} else if (pos < 0) {
			// At an end the move is cut to the rows that exist, so the rest stays in the offset:
			// current 1 and offset 90 move 1 row, leaving 50, which is then cut to half a row.
			items = currentItem;
			pos = 0;
		} else if (pos >= count) {
			items = currentItem - count + 1;
			pos = count - 1;
		}
		// setCurrentItem zeroes scrollingOffset, so the offset is saved first and the rows moved
		// are taken from it afterward.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos, false);
		}
		scrollingOffset = offset - items * height;
		if (!isCyclic) {
			// at the ends the wheel gives at most half an item
			if (currentItem == 0 && scrollingOffset > height / 2) {
				scrollingOffset = height / 2;
				// Ends a fling pushing against the end; computeScroll then sees it finished and
				// justify pulls the half row back.
				scroller.forceFinished(true);
			} else if (currentItem == count - 1 && scrollingOffset < -height / 2) {
				scrollingOffset = -height / 2;
				scroller.forceFinished(true);
			}
		}
		invalidate();
	}

	/** Brings the nearest item to the middle. */
	private void justify() {
		int height = getItemHeight();
		int offset = scrollingOffset;
		// A zero height means rows can't be measured, so the wheel just stops.
		if (Math.abs(offset) <= MIN_DELTA_FOR_SCROLLING || height == 0) {
			scrollingOffset = 0;
			finishScrolling();
			return;
		}
		int target = 0;
		// Goes to the neighbouring item once past half a row toward one that exists; otherwise it
		// returns to 0.
		if (offset > height / 2 && (isCyclic || currentItem > 0)) {
			target = height;
		} else if (offset < -height / 2 && (isCyclic || currentItem < getItemsCount() - 1)) {
			target = -height;
		}
		lastScrollY = 0;
		// Deltas are the negated Scroller Y, so the offset runs from offset to target. With 40 px
		// rows and offset 25 this scrolls 0 to -15, the offset reaches 40, and doScroll turns that
		// into the previous item at offset 0. When that run ends, computeScroll calls justify
		// again, which now finishes the scroll.
		scroller.startScroll(0, 0, 0, offset - target, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Called by the framework while drawing; it returns false once no Scroller run is active.
		if (scroller.computeScrollOffset()) {
			int currY = scroller.getCurrY();
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (scroller.isFinished()) {
				// A finished run snaps: justify either starts the snap run or, already at rest,
				// ends the scroll.
				justify();
			} else {
				// Asks for the next frame so the run keeps stepping.
				postInvalidateOnAnimation();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			// A disabled or empty wheel takes the touches without moving.
			return true;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Touching the wheel stops a fling or snap. The parent is kept from intercepting, so a
			// scrolling parent doesn't take the vertical drag.
			scroller.forceFinished(true);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// Runs after the detector, which starts any fling on ACTION_UP. If the scroller is still
		// idle there was no fling, so the snap happens now; a fling is snapped by computeScroll
		// when it ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return handled || true;
	}

	// ---- items, measuring and drawing ----

	private int getItemHeight() {
		if (itemHeight != 0) {
			return itemHeight;
		}
		// Only the first row's height is cached here.
		if (itemsLayout.getChildCount() > 0 && itemsLayout.getChildAt(0).getMeasuredHeight() > 0) {
			itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
			return itemHeight;
		}
		// Before any row is measured it falls back to an even share of the view, not cached: 200
		// px over 5 rows gives 40.
		return getHeight() / visibleItems;
	}

	/** Fills the items layout with the items around the current one, reusing the item views. */
	private void buildItems() {
		// Each current row goes back to its cache before the layout is emptied.
		for (int i = itemsLayout.getChildCount() - 1; i >= 0; i--) {
			View child = itemsLayout.getChildAt(i);
			(emptyItems.containsKey(child) ? emptyItemCache : itemCache).add(child);
		}
		itemsLayout.removeAllViews();
		if (viewAdapter instanceof AbstractWheelTextAdapter) {
			((AbstractWheelTextAdapter) viewAdapter).setCurrentItem(currentItem);
		}
		// One row more each side than half the visible rows: 5 visible gives half 3 and rows
		// current-3 to current+3. The extra rows fill the edges while the offset is nonzero.
		int half = visibleItems / 2 + 1;
		firstItem = currentItem - half;
		for (int i = firstItem; i <= currentItem + half; i++) {
			itemsLayout.addView(getItemView(i));
		}
	}

	private View getItemView(int index) {
		int count = getItemsCount();
		View view = null;
		if (count > 0 && isValidItemIndex(index)) {
			// A recycled view is offered to the adapter, which may fill it or return another view.
			view = viewAdapter.getItem(normalize(index), itemCache.isEmpty() ? null : itemCache.remove(0), itemsLayout);
		}
		if (view == null) {
			// Invalid indexes, or a null from the adapter, get a filler: the adapter's empty item,
			// or else a bare View.
			view = viewAdapter == null ? null
					: viewAdapter.getEmptyItem(emptyItemCache.isEmpty() ? null : emptyItemCache.remove(0), itemsLayout);
			if (view == null) {
				view = new View(getContext());
			}
			emptyItems.put(view, Boolean.TRUE);
		} else {
			// A recycled view that now holds a real item is unmarked, so it goes back to the real
			// cache.
			emptyItems.remove(view);
			if (view.getLayoutParams() == null) {
				// items span the wheel, so that centred text is in the middle
				view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
		// ViewGroup.addView throws for a view that still has a parent.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	private void layoutItems(int width) {
		// Exact width and unbounded height give each row its natural height.
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
		// items have one height: the first real one sets it
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			View child = itemsLayout.getChildAt(i);
			// Fillers are skipped, since their natural height may not match the items.
			if (!emptyItems.containsKey(child) && child.getMeasuredHeight() > 0) {
				itemHeight = child.getMeasuredHeight();
				break;
			}
		}
		// empty items take the same height, so that the current item stays in the middle
		if (itemHeight > 0) {
			for (int i = 0; i < itemsLayout.getChildCount(); i++) {
				View child = itemsLayout.getChildAt(i);
				if (emptyItems.containsKey(child)) {
					child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
				}
			}
			// Measured and laid out again, because the fillers' heights changed.
			itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = widthSize;
		if (getItemsCount() > 0) {
			// Rows are built here too, so the content width can be measured before drawing.
			buildItems();
			if (widthMode != MeasureSpec.EXACTLY) {
				// An unbounded width reports the widest row; padding is added and the result is
				// capped by an AT_MOST limit.
				itemsLayout.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				width = itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
				if (widthMode == MeasureSpec.AT_MOST && widthSize > 0) {
					width = Math.min(width, widthSize);
				}
			}
			layoutItems(Math.max(0, width - getPaddingLeft() - getPaddingRight()));
		}
		// With 40 px rows and 5 visible, the wheel asks for 200 px plus padding.
		int desired = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		int height = resolveSize(Math.max(desired, getSuggestedMinimumHeight()), heightMeasureSpec);
		setMeasuredDimension(Math.max(width, getSuggestedMinimumWidth()), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (getItemsCount() > 0 && width > 0) {
			// Rebuilt every frame, because currentItem may have changed since the last frame.
			buildItems();
			layoutItems(width);
			int height = getItemHeight();
			canvas.save();
			// y in the layout that goes at the view's top so the current row is centred. With half
			// 3 the current row is the 4th, so with 40 px rows and a 200 px view top = 3*40 +
			// (40-200)/2 = 40. The row at layout 120..160 lands at 80..120.
			int top = (currentItem - firstItem) * height + (height - getHeight()) / 2;
			canvas.translate(getPaddingLeft(), -top + scrollingOffset);
			itemsLayout.draw(canvas);
			canvas.restore();
			drawCenter(canvas, height);
		}
		if (drawShadows) {
			drawShadows(canvas);
		}
	}

	private void drawCenter(Canvas canvas, int height) {
		if (paintColor != 0) {
			int center = getHeight() / 2;
			linePaint.setColor(paintColor);
			// One dp wide, but never under 1 px.
			linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
			// The lines run one row apart, above and below the centre.
			canvas.drawLine(0, center - height / 2f, getWidth(), center - height / 2f, linePaint);
			canvas.drawLine(0, center + height / 2f, getWidth(), center + height / 2f, linePaint);
		}
		if (centerDrawable != null) {
			int center = getHeight() / 2;
			int offset = height / 2;
			centerDrawable.setBounds(0, center - offset, getWidth(), center + offset);
			centerDrawable.draw(canvas);
		}
	}

	private void drawShadows(Canvas canvas) {
		// The gradients are built once and reused, until setShadowColor nulls them.
		if (topShadow == null) {
			topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
			bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
		}
		// Each shadow covers a row and a half from its edge: 60 px for 40 px rows.
		int height = (int) (1.5 * getItemHeight());
		topShadow.setBounds(0, 0, getWidth(), height);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, getHeight() - height, getWidth(), getHeight());
		bottomShadow.draw(canvas);
	}
}
