/*
 * Shows MapPackageInfoBean map packages as rows with a name, city list, size and country icon.
 * Each row also shows either the buy view, for downloaded packages, or a themed download button.
 * getView reuses rows through a ViewHolder kept as the view tag, and setData swaps in a new list
 * and redraws.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.download.DownloadMapUtils;
import com.synoria.bean.MapPackageInfoBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.dorlanor.R;

import java.util.List;

public class MapDownloadSearchAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<MapPackageInfoBean> beans;
	
	public MapDownloadSearchAdapter(Context c,List<MapPackageInfoBean> beans){
		this.mContext=c;
		this.beans=beans;
		mInflater=LayoutInflater.from(c);
	}
	
	public void setData(List<MapPackageInfoBean> beans){
		this.beans=beans;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list shows no rows.
		return beans==null?0:beans.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_download_normal_layout, null);
			viewHolder.cityIcon = (ImageView) convertView
					.findViewById(R.id.city_icon);
			viewHolder.cityName = (TextView)convertView.findViewById(R.id.city_name);
			viewHolder.cityListInfo = (TextView) convertView
					.findViewById(R.id.city_list_info);
			viewHolder.downloadingMapSize = (TextView) convertView
					.findViewById(R.id.map_size_text);
			viewHolder.buyBtn = convertView
					.findViewById(R.id.buy_map_btn);
			viewHolder.downloadBtn = (ImageView) convertView
					.findViewById(R.id.download_map_btn);			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// If position falls outside beans, the row is left with whatever it last showed.
		if(position < beans.size()){
			viewHolder.fillView(beans.get(position));
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView cityName;
		private TextView cityListInfo;
		private View updateBtn;
		private View buyBtn;
		private ImageView downloadBtn;
		private ImageView cityIcon;
		private TextView downloadingMapSize;
		private TextView downloadingText;
		private ImageView downloadingImg;
		private TextView downloadingState;
		
		private void fillView(MapPackageInfoBean bean){
			cityName.setText(bean.m_packageName);
			cityListInfo.setText(bean.m_cityList);
			downloadingMapSize.setText(bean.navSize);
			// The themed array is fetched for every row and recycled at the end of fillView, so it
			// must not be read after that.
			TypedArray array =ThemeChangeLogic.getViewTyped((Activity)mContext);
			DownloadMapUtils.addCountryIcon(mContext, cityIcon, DownloadMapUtils.getCountryIcon(bean.m_nPackageId));
			if (bean.isDownloaded) {
				buyBtn.setVisibility(View.VISIBLE);
				downloadBtn.setVisibility(View.GONE);
			} else {
				downloadBtn.setImageDrawable(array.getDrawable(300));
				downloadBtn.setVisibility(View.VISIBLE);
				buyBtn.setVisibility(View.GONE);
			}
			array.recycle();
		}
	}
}
