package com.synoria.map.adapters;

import android.content.ClipData;
import android.content.Context;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.bean.TripDetailBean;

import java.util.List;

/**
 * The places of a trip being edited, in trip order. A long press drags a row onto another row's
 * place; the delete button removes it. Both change the caller's list itself, resize the list to
 * its rows and report the affected position to the callback.
 */
public class AddTripDragAdapter extends BaseAdapter {

	/**
	 * This is the caller's list itself, so drops and deletes change it in place.
	 */
	private List<TripDetailBean> mList;
	private ListView mListView;
	private ClickCallBack mCallBack;
	private LayoutInflater mInflater;

	public AddTripDragAdapter(Context context, List<TripDetailBean> list, ListView listView, ClickCallBack callBack) {
		this.mList = list;
		this.mListView = listView;
		this.mCallBack = callBack;
		mInflater = LayoutInflater.from(context);
		if (listView != null) {
			// The list shows this adapter only after the caller sets it, so it is measured then.
			listView.post(new Runnable() {
				@Override
				public void run() {
					setListViewHeightBasedOnChildren(mListView);
				}
			});
		}
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_add_trip_drag, null);
		}
		TextView nameTv = (TextView) convertView.findViewById(R.id.textview_title);
		TextView summaryTv = (TextView) convertView.findViewById(R.id.textview_content);
		ImageView deleteImg = (ImageView) convertView.findViewById(R.id.delete_trip);
		TripDetailBean bean = mList.get(position);
		nameTv.setText(bean.getName());
		summaryTv.setText(bean.getM_strSummary());
		deleteImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The captured position stays in step because changed() redraws, and every row
				// rebinds with its new position.
				mList.remove(position);
				changed(position);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The row's position travels as the drag's local state, which only drag listeners
				// in this activity can read.
				return v.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(v), Integer.valueOf(position), 0);
			}
		});
		convertView.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				// Only drops that carry an Integer position move rows. Every other drag event is
				// ignored.
				if (event.getAction() == DragEvent.ACTION_DROP && event.getLocalState() instanceof Integer) {
					int from = (Integer) event.getLocalState();
					// A drop on its own row does nothing. A source position past the list's end is
					// skipped.
					if (from != position && from < mList.size()) {
						// For example, dragging row 0 onto row 2 of A, B, C, D gives B, C, A, D.
						mList.add(position, mList.remove(from));
						changed(position);
					}
				}
				// Answering true, including for ACTION_DRAG_STARTED, keeps this row receiving the
				// drag's later events.
				return true;
			}
		});
		return convertView;
	}

	/**
	 * The callback gets the deleted row's position or the drop target's position.
	 */
	private void changed(int position) {
		notifyDataSetChanged();
		setListViewHeightBasedOnChildren(mListView);
		if (mCallBack != null) {
			mCallBack.onCallBack(position);
		}
	}

	/**
	 * Sets the list's height to the sum of its rows and dividers, so all rows show without the list
	 * scrolling inside its container.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null) {
			return;
		}
		ListAdapter adapter = listView.getAdapter() != null ? listView.getAdapter() : this;
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// A measure spec of 0 is UNSPECIFIED, so each row reports its natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			return;
		}
		// Dividers sit only between rows. For example, 3 rows of 60 px with 1 px dividers give
		// 182, and no rows give 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
