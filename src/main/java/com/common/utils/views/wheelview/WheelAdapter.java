package com.common.utils.views.wheelview;

/**
 * View adapter.
 */

public interface WheelAdapter {
	/** Item count */
	int getItemsCount();

	/** item text */
	String getItem(int index);

	/** Item maximum length */
	int getMaximumLength();
}
