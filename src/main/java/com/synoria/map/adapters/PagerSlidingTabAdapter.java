package com.synoria.map.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The tab pager adapter under the name the tabbed screens import: one fragment a tab, as
 * com.common.download.PagerSlidingTabAdapter pages them.
 */
public class PagerSlidingTabAdapter extends com.common.download.PagerSlidingTabAdapter {

	/**
	 * The fragments go to the superclass as given, and their order is the tab order.
	 */
	public PagerSlidingTabAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
}
