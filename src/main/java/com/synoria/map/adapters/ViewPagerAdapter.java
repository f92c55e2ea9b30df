package com.synoria.map.adapters;

import com.synoria.chat.adapters.ExpressionViewPagerAdapter;

import android.view.View;

import java.util.List;

/**
 * Pager whose pages are the given views, in order; the paging is ExpressionViewPagerAdapter's.
 */
public class ViewPagerAdapter extends ExpressionViewPagerAdapter {

	/**
	 * The views go to ExpressionViewPagerAdapter as given, in page order.
	 */
	public ViewPagerAdapter(List<View> views) {
		super(views);
	}
}
