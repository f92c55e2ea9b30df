/*
 * Feeds a letter-sectioned list of countries with their dialling codes. Countries go to the base
 * adapter through setContainerList; create builds a header row from a letter, and isLetter spots
 * headers by a null phone code. As a result, a real entry needs a non-null phone code to be drawn
 * as a country row.
 */
package com.synoria.buz.login.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.taxi.bean.IDDCodeBean;
import com.synoria.views.SortListView.LetterBaseListAdapter;

import java.util.List;

public class IDDCodeAdapter extends LetterBaseListAdapter<IDDCodeBean> {

	private List<IDDCodeBean> data;
	private Context context;
	private LayoutInflater inflat;

	public IDDCodeAdapter(List<IDDCodeBean> data, Context context) {
		super();
		this.data = data;
		this.context = context;
		inflat = LayoutInflater.from(context);
		setTopCount(1);
		setContainerList(data);
	}

	@Override
	public Object getItem(int position) {
		// Indexes the inherited list, so positions match the views below, header rows included.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public String getItemString(IDDCodeBean t) {
		return t.getCountryName();
	}

	@Override
	public IDDCodeBean create(char letter) {
		// Only the name is set and the phone code is left untouched, which is what isLetter relies
		// on; giving headers a code would draw them as country rows.
		IDDCodeBean iddCodeBean = new IDDCodeBean();
		iddCodeBean.setCountryName(String.valueOf(letter));
		return iddCodeBean;
	}

	@Override
	public boolean isLetter(IDDCodeBean t) {
		// letter headers carry no phone code
		return t.getPhoneCode()==null;
	}

	@Override
	public View getLetterView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflat.inflate(R.layout.item_iddcode_letter, null);
			holder.countryNameTv = (TextView) convertView.findViewById(R.id.countryNameTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Header rows show the letter that create stored as the country name.
		holder.countryNameTv.setText(list.get(position).getCountryName());
		return convertView;
	}

	@Override
	public View getContainerView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflat.inflate(R.layout.item_iddcode, null);
			holder.countryNameTv = (TextView) convertView.findViewById(R.id.countryNameTv);
			holder.codeTv = (TextView) convertView.findViewById(R.id.codeTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.countryNameTv.setText(list.get(position).getCountryName());
		// The code shown here is the same field isLetter uses to tell this row from a header.
		holder.codeTv.setText(list.get(position).getPhoneCode());
		return convertView;
	}
	
	class ViewHolder {
		TextView countryNameTv, codeTv;
	}
	
}
