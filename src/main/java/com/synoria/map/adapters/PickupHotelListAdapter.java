/*
 * Shows one row per pick-up hotel, reusing a recycled row view and setting only its name text.
 * Item ids are list positions, and a null list counts as empty.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.bean.PickupHotelBean;

import java.util.List;

/**
 * Pick-up hotel rows by name; taps go to the list's item click listener.
 */
public class PickupHotelListAdapter extends BaseAdapter {

	private List<PickupHotelBean> mList;
	private LayoutInflater mInflater;

	public PickupHotelListAdapter(Context context, List<PickupHotelBean> list) {
		this.mList = list;
		mInflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the root's XML layout params are not applied.
			convertView = mInflater.inflate(R.layout.dialog_list_view_item_withoutcheckbox, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		// A row whose hotel name is null shows empty text.
		name.setText(mList.get(position).getName());
		return convertView;
	}
}
