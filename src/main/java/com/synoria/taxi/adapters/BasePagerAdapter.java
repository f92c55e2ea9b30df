/*
 * Adapts a list of items to a ViewPager. Each page is a View made by the subclass from its item,
 * added to the container when instantiated and removed when destroyed. The View itself serves as
 * the page key.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter over a list of items: subclasses make the page of an item in newView and may
 * release it in onDestroyItem.
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {
	private List<T> items = new ArrayList<T>();

	public void setItems(List<T> items) {
		// null becomes an empty list, so getCount returns 0. The given list is kept as is, not
		// copied, and notifyDataSetChanged makes the pager refresh.
		this.items = items != null ? items : new ArrayList<T>();
		notifyDataSetChanged();
	}

	public T getItem(int position) {
		return items.get(position);
	}

	public abstract View newView(Context context, int position, T item);

	public void onDestroyItem(int position, T item, View view) {
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = newView(container.getContext(), position, items.get(position));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		// If setItems has shrunk the list, the position may be past its end, so null is passed as
		// the item instead of throwing.
		onDestroyItem(position, position < items.size() ? items.get(position) : null, view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page View, so identity is enough.
		return view == object;
	}
}
