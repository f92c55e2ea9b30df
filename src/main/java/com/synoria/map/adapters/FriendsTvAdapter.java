/*
 * Lists NewTravelBookBean travel books in rows with title, author, city, date, summary and a
 * picture read from a zip file. Each row keeps a ViewHolder in its tag. The distance view is
 * always hidden, and no click handlers are attached. setData swaps in a new list and redraws the
 * rows.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.bean.NewTravelBookBean;
import com.synoria.buz.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;

import java.util.List;

public class FriendsTvAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<NewTravelBookBean> mList;
	public FriendsTvAdapter(Context context, List<NewTravelBookBean> list) {
		mList = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the given list by reference and refreshes the rows. A null list makes getCount return
	 * 0.
	 */
	public void setData(List<NewTravelBookBean> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.friends_list_item, null);
			holder.imgView = (ImageView) convertView.findViewById(R.id.img);
			holder.titleNameView = (TextView) convertView.findViewById(R.id.title_name);
			holder.userNameView = (TextView) convertView.findViewById(R.id.user_name);
			holder.cityNameView = (TextView) convertView.findViewById(com.dorlanor.R.id.city_name);
			holder.timeView = (TextView) convertView.findViewById(com.dorlanor.R.id.time);
			holder.contentDescView = (TextView) convertView.findViewById(R.id.content);
			holder.distanceView = (TextView) convertView.findViewById(com.dorlanor.R.id.distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Indexes mList directly. It relies on the caller only asking for positions below
		// getCount.
		holder.fillView(mList.get(position));
		return convertView;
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

	
	public class ViewHolder{
		
		ImageView imgView;
		TextView titleNameView;
		TextView userNameView;
		TextView cityNameView;
		TextView timeView;
		TextView contentDescView;
		TextView distanceView;
		
		public void fillView(NewTravelBookBean bean){
			titleNameView.setText(bean.m_strTitle);
			userNameView.setText(bean.m_strUser);
			cityNameView.setText(bean.m_strCity);
			timeView.setText(DateUtils.second2Str(bean.m_lDateTime, "dd.MM.yyyy"));
			contentDescView.setText(bean.m_strSummary);
			// Distance is always hidden for travel books, including on views recycled from other
			// rows.
			distanceView.setVisibility(View.GONE);
			
			// The picture id and zip path select the image, and the density is truncated to an int
			// first, so 2.75 becomes 2.
			Bitmap bitmap = Tools.getZipPicByZipPath(bean.m_nPicId, bean.m_sZipFullPath, (int)context.getResources().getDisplayMetrics().density);
			// On a null bitmap the image is cleared so a recycled view shows no previous picture.
			if(bitmap != null){
				imgView.setImageBitmap(bitmap);
			} else {
				imgView.setImageDrawable(null);
			}
		}
	}
}
