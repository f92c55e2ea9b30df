package com.common.utils.views.wheelview.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Wheel adapter whose items show text: each item is a TextView, or a layout holding one. The item
 * at the current index is drawn in the selected colour and the larger size, the others in the
 * default colour and the smaller size.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** Item resource meaning "make a plain TextView". */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;

	/** No resource: the item layout itself is the TextView. */
	protected static final int NO_RESOURCE = 0;

	public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
	public static final int LABEL_COLOR = 0xFF700070;
	public static final int DEFAULT_TEXT_SIZE = 18;

	protected Context context;
	protected LayoutInflater inflater;

	protected int itemResourceId;
	protected int itemTextResourceId;
	protected int emptyItemResourceId;

	private int currentItem;
	private int maxsize = DEFAULT_TEXT_SIZE;
	private int minsize = DEFAULT_TEXT_SIZE;
	private int selectedColor = DEFAULT_TEXT_COLOR;
	private int textColor = DEFAULT_TEXT_COLOR;

	/** The text views the items were drawn with, for callers that restyle them. */
	private final ArrayList<View> textViews = new ArrayList<View>();

	private List<DataSetObserver> datasetObservers;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource) {
		this(context, itemResource, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * @param currentItem the index drawn as selected
	 * @param maxsize text size of the selected item, in sp
	 * @param minsize text size of the other items, in sp
	 */
	protected AbstractWheelTextAdapter(Context context, int currentItem, int maxsize, int minsize,
			int selectedColor, int defaultColor) {
		this(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE, currentItem, maxsize, minsize, selectedColor, defaultColor);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentItem,
			int maxsize, int minsize, int selectedColor, int defaultColor) {
		this(context, itemResource, itemTextResource);
		this.currentItem = currentItem;
		this.maxsize = maxsize;
		this.minsize = minsize;
		this.selectedColor = selectedColor;
		this.textColor = defaultColor;
	}

	/** The text of the item at index. */
	protected abstract CharSequence getItemText(int index);

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextSize() {
		return minsize;
	}

	public void setTextSize(int textSize) {
		this.minsize = textSize;
	}

	public int getItemResource() {
		return itemResourceId;
	}

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public int getItemTextResource() {
		return itemTextResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public int getEmptyItemResource() {
		return emptyItemResourceId;
	}

	public void setEmptyItemResource(int emptyItemResourceId) {
		this.emptyItemResourceId = emptyItemResourceId;
	}

	/** The index drawn as selected; the wheel keeps it in step with its own current item. */
	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}

	public ArrayList<View> getTestViews() {
		return textViews;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Returning null makes the wheel put an empty item in this place.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = getView(itemResourceId, parent);
		}
		TextView textView = getTextView(convertView, itemTextResourceId);
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text == null ? "" : text);
			// Only the plain TextViews made here get the built-in style; views from a layout
			// resource keep their own.
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				configureTextView(textView);
			}
			// Colour and size are set on every call, because a reused view may have been drawn as
			// the selected item before.
			boolean selected = index == currentItem;
			textView.setTextColor(selected ? selectedColor : textColor);
			// Sizes are in sp.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? maxsize : minsize);
			// Each text view is listed once; a reused view is not added again.
			if (!textViews.contains(textView)) {
				textViews.add(textView);
			}
		}
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getView(emptyItemResourceId, parent);
		}
		if (emptyItemResourceId == TEXT_VIEW_ITEM_RESOURCE && convertView instanceof TextView) {
			configureTextView((TextView) convertView);
		}
		return convertView;
	}

	/** Styles the plain TextView items. */
	protected void configureTextView(TextView view) {
		view.setGravity(Gravity.CENTER);
		view.setLines(1);
		view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		// 8 dp in pixels: at density 2, this is 16 px above and below.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
	}

	private TextView getTextView(View view, int textResource) {
		// With NO_RESOURCE, only an item view that is itself a TextView gets text; anything else
		// returns null and shows no text.
		if (textResource == NO_RESOURCE && view instanceof TextView) {
			return (TextView) view;
		}
		if (textResource != NO_RESOURCE) {
			// This is null when the layout has no view with this id; the cast throws if that view
			// is not a TextView.
			return (TextView) view.findViewById(textResource);
		}
		return null;
	}

	private View getView(int resource, ViewGroup parent) {
		switch (resource) {
			case NO_RESOURCE:
				// A blank View, which is what empty items are by default, since
				// emptyItemResourceId starts at NO_RESOURCE.
				return new View(context);
			case TEXT_VIEW_ITEM_RESOURCE:
				return new TextView(context);
			default:
				return inflater.inflate(resource, parent, false);
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (datasetObservers == null) {
			datasetObservers = new LinkedList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}

	/** Tells the wheels that show this adapter that its items changed. */
	protected void notifyDataChangedEvent() {
		if (datasetObservers != null) {
			for (DataSetObserver observer : datasetObservers) {
				observer.onChanged();
			}
		}
	}

	/** Tells the wheels that show this adapter to drop their item views. */
	protected void notifyDataInvalidatedEvent() {
		if (datasetObservers != null) {
			for (DataSetObserver observer : datasetObservers) {
				observer.onInvalidated();
			}
		}
	}
}
