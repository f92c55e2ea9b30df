// Stand-in for the LRecyclerView library (not served): called when the list is pulled down to refresh.
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {
	void onRefresh();
}
