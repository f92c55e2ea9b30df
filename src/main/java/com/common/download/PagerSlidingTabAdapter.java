package com.common.download;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a tabbed screen: one fragment a tab, in the order given.
 */
public class PagerSlidingTabAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public PagerSlidingTabAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /** Keyed by the fragment, so that a tab whose fragment is swapped (login, register) shows the new one. */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragments.get(position));
    }

    /**
     * An object no longer in the list gets POSITION_NONE, so the pager drops its page. A kept
     * fragment reports its current index, so reordering the list moves its page.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = fragments == null ? -1 : fragments.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }

    @Override
    public int getCount() {
        // A null list counts as no tabs.
        return fragments == null ? 0 : fragments.size();
    }
}
