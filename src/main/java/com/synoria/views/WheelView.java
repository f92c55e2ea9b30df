/*
 * Bridges the app's wheel types to the library wheel it extends. setAdapter keeps the app adapter
 * for getAdapter and hands the base view a text adapter that reads item count and item text from
 * it. Each add...Listener wraps an app listener in a library listener that forwards every call.
 * The wrappers hold no state of their own, so the field and the base view's adapter change
 * together only through setAdapter.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;

import com.common.utils.views.wheelview.adapters.AbstractWheelTextAdapter;
import com.synoria.map.OnWheelChangedListener;
import com.synoria.map.OnWheelScrollListener;
import com.synoria.map.adapters.WheelAdapter;

/**
 * The wheel of text items from a WheelAdapter (com.synoria.map.adapters), with the listeners of
 * com.synoria.map; it scrolls and draws as the wheel of com.common.utils.views.wheelview.
 */
public class WheelView extends com.common.utils.views.wheelview.WheelView {

	private WheelAdapter adapter;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(final WheelAdapter adapter) {
		this.adapter = adapter;
		// A null adapter clears the base view's adapter too. The anonymous text adapter reads the
		// captured parameter on every call, so count and text always come from the adapter passed
		// here.
		setViewAdapter(adapter == null ? null : new AbstractWheelTextAdapter(getContext()) {
			@Override
			public int getItemsCount() {
				return adapter.getItemsCount();
			}

			@Override
			protected CharSequence getItemText(int index) {
				return adapter.getItem(index);
			}
		});
	}

	public void addChangingListener(final OnWheelChangedListener listener) {
		addChangingListener(new com.common.utils.views.wheelview.OnWheelChangedListener() {
			@Override
			public void onChanged(com.common.utils.views.wheelview.WheelView wheel, int oldValue, int newValue) {
				// Passes WheelView.this so the app listener gets this subclass rather than the
				// base-typed wheel argument.
				listener.onChanged(WheelView.this, oldValue, newValue);
			}
		});
	}

	public void addScrollingListener(final OnWheelScrollListener listener) {
		addScrollingListener(new com.common.utils.views.wheelview.OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(com.common.utils.views.wheelview.WheelView wheel) {
				listener.onScrollingStarted(WheelView.this);
			}

			@Override
			public void onScrollingFinished(com.common.utils.views.wheelview.WheelView wheel) {
				listener.onScrollingFinished(WheelView.this);
			}
		});
	}
}
