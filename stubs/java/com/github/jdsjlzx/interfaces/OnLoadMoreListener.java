// Stand-in for the LRecyclerView library (not served): called when the list is scrolled to its end.
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {
	void onLoadMore();
}
