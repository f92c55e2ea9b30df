package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.jnibean.AdminInfo;

/**
 * Rows of admin areas by name, with the selected one checked. Taps go to the list's item click
 * listener, whose position indexes the same array.
 */
public class AdminAdapter extends BaseAdapter {

	private AdminInfo[] adminInfos;
	private AdminInfo selectAdmin;
	private LayoutInflater mInflater;

	public AdminAdapter(Context context, AdminInfo[] adminInfos, AdminInfo selectAdmin) {
		this.adminInfos = adminInfos;
		this.selectAdmin = selectAdmin;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null array shows no rows.
		return adminInfos == null ? 0 : adminInfos.length;
	}

	@Override
	public Object getItem(int position) {
		return adminInfos[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is. Its name and check state are set again below for
			// each position.
			convertView = mInflater.inflate(R.layout.dialog_list_view_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
		// The check box only shows the state; the row click reaches the list.
		checkBox.setFocusable(false);
		checkBox.setClickable(false);
		AdminInfo adminInfo = adminInfos[position];
		name.setText(adminInfo.m_sAdminName);
		// This is set on every bind, because a recycled row keeps its old state. With a null
		// selectAdmin, no row is checked.
		checkBox.setChecked(adminInfo.equals(selectAdmin));
		return convertView;
	}
}
