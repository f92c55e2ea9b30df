// Stand-in for the pull-to-refresh library (not served): an ExpandableListView that refreshes and
// loads more.
package com.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context) {
		super(context);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshExpandableListView(Context context, Mode mode) {
		super(context, mode);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		// Unlike the library, attrs is not passed on, so XML list attributes go unused.
		ExpandableListView listView = new ExpandableListView(context);
		listView.setId(android.R.id.list);
		return listView;
	}
}
