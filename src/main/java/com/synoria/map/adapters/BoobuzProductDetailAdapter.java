package com.synoria.map.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages of the product detail screen: one fragment a product, in the given order, as
 * com.common.download.PagerSlidingTabAdapter pages them.
 */
public class BoobuzProductDetailAdapter extends com.common.download.PagerSlidingTabAdapter {

	/**
	 * The fragments go to the superclass as given, and their order is the page order.
	 */
	public BoobuzProductDetailAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
}
