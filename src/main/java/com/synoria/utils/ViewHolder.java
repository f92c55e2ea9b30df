package com.synoria.utils;

import android.view.View;

/**
 * Finds a child view by id, typed as the caller's variable.
 */
public class ViewHolder {

	/**
	 * The cast is unchecked: a wrong T fails with ClassCastException at the caller's assignment.
	 * The result is null when no child has the id.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		return (T) view.findViewById(id);
	}
}
