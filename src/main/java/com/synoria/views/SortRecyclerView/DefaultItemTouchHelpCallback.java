/*
 * ItemTouchHelper asks this callback which directions each item may be dragged and swiped in, and
 * reports finished drags and swipes to it. The callback turns the view holders into adapter
 * positions and forwards them to the listener. Dragging and swiping are both off until
 * setDragEnable or setSwipeEnable turns them on. The allowed directions depend on the layout
 * manager: a grid drags in four directions and never swipes; a horizontal linear list drags left
 * and right and swipes up and down; any other layout drags up and down and swipes left and right.
 */
package com.synoria.views.SortRecyclerView;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * The ItemTouchHelper callback that lets a list's items be dragged to a new place (long press)
 * and swiped away, each when enabled, and reports both to an OnItemTouchCallbackListener.
 */
public class DefaultItemTouchHelpCallback extends ItemTouchHelper.Callback {

	public interface OnItemTouchCallbackListener {
		/** The item at adapterPosition was swiped away. */
		void onSwiped(int adapterPosition);

		/** The item at srcPosition is dragged over targetPosition; true when it moved. */
		boolean onMove(int srcPosition, int targetPosition);
	}

	/**
	 * May be null; then moves are refused and swipes are not reported.
	 */
	private OnItemTouchCallbackListener onItemTouchCallbackListener;
	private boolean isCanDrag = false;
	private boolean isCanSwipe = false;

	public DefaultItemTouchHelpCallback(OnItemTouchCallbackListener onItemTouchCallbackListener) {
		this.onItemTouchCallbackListener = onItemTouchCallbackListener;
	}

	public void setOnItemTouchCallbackListener(OnItemTouchCallbackListener onItemTouchCallbackListener) {
		this.onItemTouchCallbackListener = onItemTouchCallbackListener;
	}

	public void setDragEnable(boolean canDrag) {
		isCanDrag = canDrag;
	}

	public void setSwipeEnable(boolean canSwipe) {
		isCanSwipe = canSwipe;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		// A long press starts a drag only while dragging is enabled.
		return isCanDrag;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return isCanSwipe;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		int dragFlags;
		int swipeFlags;
		// The grid test comes first because GridLayoutManager extends LinearLayoutManager; checked
		// second, grids would take the linear branch.
		if (layoutManager instanceof GridLayoutManager) {
			dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
			// Grids cannot be swiped even when swiping is enabled.
			swipeFlags = 0;
		} else if (layoutManager instanceof LinearLayoutManager
				&& ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
			dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
			swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		} else {
			// Covers vertical linear lists and any other layout manager.
			dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
			swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
		}
		return makeMovementFlags(dragFlags, swipeFlags);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcViewHolder,
			RecyclerView.ViewHolder targetViewHolder) {
		if (onItemTouchCallbackListener != null) {
			// The helper treats true as the item having moved to the target's place.
			return onItemTouchCallbackListener.onMove(srcViewHolder.getAdapterPosition(),
					targetViewHolder.getAdapterPosition());
		}
		// Without a listener, no drag moves an item.
		return false;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		if (onItemTouchCallbackListener != null) {
			onItemTouchCallbackListener.onSwiped(viewHolder.getAdapterPosition());
		}
	}
}
