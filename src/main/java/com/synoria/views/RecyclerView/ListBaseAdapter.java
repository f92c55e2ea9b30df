package com.synoria.views.RecyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items: subclasses give the item layout (or create the
 * holders themselves) and bind each item.
 */
public abstract class ListBaseAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> {

	protected Context mContext;
	private LayoutInflater mInflater;
	protected List<T> mDataList = new ArrayList<T>();

	public ListBaseAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/** The layout of an item, for subclasses that leave onCreateViewHolder as it is. */
	public int getLayoutId() {
		// 0 is no layout and inflating it fails, so a subclass overrides either this or
		// onCreateViewHolder.
		return 0;
	}

	public abstract void onBindItemHolder(SuperViewHolder holder, int position);

	@Override
	public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = mInflater.inflate(getLayoutId(), parent, false);
		return new SuperViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(SuperViewHolder holder, int position) {
		onBindItemHolder(holder, position);
	}

	@Override
	public int getItemCount() {
		return mDataList.size();
	}

	public List<T> getDataList() {
		// The live list: changes made through it show only after the caller notifies.
		return mDataList;
	}

	/** Shows list (the list itself is kept, not a copy). */
	public void setDataList(List<T> list) {
		// Null becomes an empty list.
		mDataList = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	public void addAll(Collection<T> list) {
		int lastIndex = mDataList.size();
		// Notifies only when something was added; the range starts at the old size.
		if (mDataList.addAll(list)) {
			notifyItemRangeInserted(lastIndex, list.size());
		}
	}

	public void remove(int position) {
		// An out-of-range position throws here, before any notify.
		mDataList.remove(position);
		notifyItemRemoved(position);
		if (position != mDataList.size()) {
			// Rebinds the items that moved up: removing index 2 of 5 rebinds indices 2 and 3.
			notifyItemRangeChanged(position, mDataList.size() - position);
		}
	}

	public void clear() {
		mDataList.clear();
		notifyDataSetChanged();
	}
}
