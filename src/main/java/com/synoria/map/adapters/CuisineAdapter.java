package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.bean.CuisineFilterBean;

import java.util.List;

/**
 * Cuisine rows checked from each bean's selected flag. Taps go to the list's item click listener,
 * which flips the flag and redraws.
 */
public class CuisineAdapter extends BaseAdapter {

	/**
	 * This is the caller's list itself, so flags flipped on its beans show on the next redraw.
	 */
	private List<CuisineFilterBean> mList;
	private LayoutInflater mInflater;

	public CuisineAdapter(Context context, List<CuisineFilterBean> list) {
		this.mList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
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
		HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			// The holder is built once per inflated row and kept as the row's tag for reuse.
			convertView = mInflater.inflate(R.layout.cuisine_list_view_item, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
			// The check box only shows the flag; the row click reaches the list.
			holder.checkBox.setFocusable(false);
			holder.checkBox.setClickable(false);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		CuisineFilterBean bean = mList.get(position);
		holder.nameTv.setText(bean.getName());
		// Set on every bind, because a recycled row keeps the previous row's check.
		holder.checkBox.setChecked(bean.isSelected());
		return convertView;
	}

	class HolderView {
		TextView nameTv;
		CheckBox checkBox;
	}
}
