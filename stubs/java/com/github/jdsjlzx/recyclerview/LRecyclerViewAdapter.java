// Stand-in for the LRecyclerView library (not served): wraps an adapter, adding header views before
// its items and a footer after them.
package com.github.jdsjlzx.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int TYPE_HEADER_BASE = -10000;
	private static final int TYPE_FOOTER = -20000;

	private final RecyclerView.Adapter mInnerAdapter;
	private final List<View> mHeaderViews = new ArrayList<>();
	private View mFooterView;

	private static class PlainHolder extends RecyclerView.ViewHolder {
		PlainHolder(View itemView) {
			super(itemView);
		}
	}

	public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
		mInnerAdapter = innerAdapter;
		mInnerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {
				notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
			}

			@Override
			public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
				notifyDataSetChanged();
			}
		});
	}

	public RecyclerView.Adapter getInnerAdapter() {
		return mInnerAdapter;
	}

	public void addHeaderView(View view) {
		mHeaderViews.add(view);
		notifyDataSetChanged();
	}

	/** Takes away the last header view added. */
	public void removeHeaderView() {
		if (!mHeaderViews.isEmpty()) {
			mHeaderViews.remove(mHeaderViews.size() - 1);
			notifyDataSetChanged();
		}
	}

	void addHeaderViewAt(int index, View view) {
		mHeaderViews.add(index, view);
		notifyDataSetChanged();
	}

	public int getHeaderViewsCount() {
		return mHeaderViews.size();
	}

	public void setFooterView(View view) {
		mFooterView = view;
		notifyDataSetChanged();
	}

	public int getFooterViewsCount() {
		return mFooterView == null ? 0 : 1;
	}

	public boolean isHeader(int position) {
		return position < mHeaderViews.size();
	}

	public boolean isFooter(int position) {
		return mFooterView != null && position == getItemCount() - 1;
	}

	@Override
	public int getItemCount() {
		return mHeaderViews.size() + mInnerAdapter.getItemCount() + getFooterViewsCount();
	}

	@Override
	public int getItemViewType(int position) {
		if (isHeader(position)) {
			return TYPE_HEADER_BASE + position;
		}
		if (isFooter(position)) {
			return TYPE_FOOTER;
		}
		return mInnerAdapter.getItemViewType(position - mHeaderViews.size());
	}

	@Override
	public long getItemId(int position) {
		if (isHeader(position) || isFooter(position)) {
			return RecyclerView.NO_ID;
		}
		return mInnerAdapter.getItemId(position - mHeaderViews.size());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_FOOTER) {
			return new PlainHolder(mFooterView);
		}
		int headerIndex = viewType - TYPE_HEADER_BASE;
		if (headerIndex >= 0 && headerIndex < mHeaderViews.size()) {
			return new PlainHolder(mHeaderViews.get(headerIndex));
		}
		return mInnerAdapter.onCreateViewHolder(parent, viewType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (isHeader(position) || isFooter(position)) {
			return;
		}
		mInnerAdapter.onBindViewHolder(holder, position - mHeaderViews.size());
	}
}
