/*
 * Feeds an alphabetical country list in which single-letter header rows are mixed with country
 * rows, both held as CountryBean. The base class asks create for a header bean per letter,
 * getItemString for the text each row is grouped by, and isLetter to tell headers from countries.
 * It then calls getLetterView or getContainerView to draw each row.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.taxi.bean.CountryBean;
import com.synoria.views.SortListView.LetterBaseListAdapter;

import java.util.List;

public class CountrySelectAdapter extends LetterBaseListAdapter<CountryBean>{
	private Context mContext;
	private LayoutInflater mInflater;
	private List<CountryBean> dataList;
	
	public CountrySelectAdapter(Context context, List<CountryBean> datas) {
		super();
		this.mContext = context;
		dataList = datas;
		this.mInflater = LayoutInflater.from(context);
		setTopCount(1);
		setContainerList(datas);
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public String getItemString(CountryBean bean) {
		return bean.getCountryName();
	}

	@Override
	public CountryBean create(char letter) {
		CountryBean bean = new CountryBean();
		// A header bean carries the letter as its name and id 0, the marker isLetter relies on; a
		// country whose id is 0 would also be drawn as a header.
		bean.setCountryName(String.valueOf(letter));
		bean.setId(0);
		return bean;
	}

	@Override
	public boolean isLetter(CountryBean bean) {
		return bean.getId() ==0;
	}

	@Override
	public View getLetterView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder= null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_iddcode_letter, null);
			
			holder.countryNameTv = (TextView) convertView.findViewById(R.id.countryNameTv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Headers only fill the name, and codeTv stays null in holders made for the letter layout.
		holder.countryNameTv.setText(list.get(position).getCountryName());
		
		return convertView;
	}

	@Override
	public View getContainerView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder= null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_iddcode, null);
			
			holder.countryNameTv = (TextView) convertView.findViewById(R.id.countryNameTv);
			holder.codeTv = (TextView) convertView.findViewById(R.id.codeTv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.countryNameTv.setText(list.get(position).getCountryName());
		// The code TextView exists in the country layout but is always hidden, so only the name
		// shows.
		holder.codeTv.setVisibility(View.GONE);
		
		return convertView;
	}
	
	class ViewHolder{
		TextView countryNameTv,codeTv;
	}

}
