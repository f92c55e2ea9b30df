package com.synoria.map.adapters;

/**
 * Wheel adapter over an array: the wheel shows each item's text, in array order.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	/**
	 * This is the caller's array itself, not a copy, so later changes to it show on the wheel.
	 */
	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/**
	 * Null for an index outside the array or a null item.
	 */
	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount() && items[index] != null) {
			return items[index].toString();
		}
		return null;
	}

	/**
	 * The length of the longest item's text.
	 */
	@Override
	public int getMaximumLength() {
		// Returns 0 for an empty array or one holding only null items.
		int max = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			String item = getItem(i);
			if (item != null && item.length() > max) {
				max = item.length();
			}
		}
		return max;
	}
}
