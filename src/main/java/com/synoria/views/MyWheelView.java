package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;

import com.common.utils.views.wheelview.WheelView;
import com.common.utils.views.wheelview.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of counts shown with their unit, "1 adult", "2 adults": the singular unit up to 1, the
 * plural above.
 */
public class MyWheelView extends WheelView {

	private List<Integer> items = new ArrayList<Integer>();
	private String singleUnit = "";
	private String pluralUnit = "";

	public MyWheelView(Context context) {
		super(context);
	}

	public MyWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setItems(List<Integer> items, String singleUnit, String pluralUnit) {
		// A copy, so later changes to the caller's list cannot change what the adapter counts and
		// shows.
		this.items = new ArrayList<Integer>(items);
		this.singleUnit = singleUnit;
		this.pluralUnit = pluralUnit;
		setViewAdapter(new AbstractWheelTextAdapter(getContext()) {
			@Override
			public int getItemsCount() {
				// Reads the field rather than a captured list, so the count always matches what
				// textOf indexes.
				return MyWheelView.this.items.size();
			}

			@Override
			protected CharSequence getItemText(int index) {
				return textOf(index);
			}
		});
	}

	private String textOf(int index) {
		int count = items.get(index);
		// Only counts above 1 take the plural: 0 shows as "0 adult" and 2 as "2 adults".
		return count + " " + (count > 1 ? pluralUnit : singleUnit);
	}

	/** The text of the current item, e.g. "2 adults"; empty with no items. */
	public String getSelectedItemText() {
		return items.isEmpty() ? "" : textOf(getCurrentItem());
	}

	/** The count of the current item; 0 with no items. */
	public int getSeletedItem() {
		return items.isEmpty() ? 0 : items.get(getCurrentItem());
	}
}
