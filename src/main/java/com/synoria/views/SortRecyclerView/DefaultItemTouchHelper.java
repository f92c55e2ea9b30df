package com.synoria.views.SortRecyclerView;

import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * An ItemTouchHelper over a DefaultItemTouchHelpCallback: drag to reorder and swipe to remove,
 * each switched on or off here.
 */
public class DefaultItemTouchHelper extends ItemTouchHelper {

	private final DefaultItemTouchHelpCallback itemTouchHelpCallback;

	public DefaultItemTouchHelper(DefaultItemTouchHelpCallback.OnItemTouchCallbackListener onItemTouchCallbackListener) {
		this(new DefaultItemTouchHelpCallback(onItemTouchCallbackListener));
	}

	/**
	 * Private so that the callback kept here is always the one handed to super, and the setters
	 * reach this helper's callback.
	 */
	private DefaultItemTouchHelper(DefaultItemTouchHelpCallback callback) {
		super(callback);
		itemTouchHelpCallback = callback;
	}

	public void setDragEnable(boolean canDrag) {
		itemTouchHelpCallback.setDragEnable(canDrag);
	}

	public void setSwipeEnable(boolean canSwipe) {
		itemTouchHelpCallback.setSwipeEnable(canSwipe);
	}
}
