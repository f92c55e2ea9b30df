/*
 * Shows nearby search results in a ListView, with one row per SearchResultItem holding an icon and
 * a highlighted name. The list is held by reference and swapped through setData, which also
 * redraws the list. getView reuses recycled rows through a HolderView stored in each row's tag,
 * and the holder's fillView binds the item. The context must be an Activity, because fillView
 * casts it to read theme attributes.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.bean.SearchResultItem;
import com.synoria.buz.R;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Tools;

import java.util.List;

public class SearchNearbyAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context mContext = null;
	private List<SearchResultItem> mList = null;
	
	public SearchNearbyAdapter(Context context,List<SearchResultItem> list){
		this.mContext = context;
		this.mList = list;
		mInflater = LayoutInflater.from(this.mContext);
	}
	/**
	 * Replaces the list reference and asks the ListView to rebuild its rows; a null list gives
	 * zero rows.
	 */
	public void setData(List<SearchResultItem> list){
		mList = list;
		notifyDataSetChanged();
	}
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}
	public Object getItem(int position) {
		return mList.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	/**
	 * A row is inflated and tagged only when no recycled view is offered; otherwise the holder in
	 * its tag is reused, and both paths end in fillView.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView hView;
		if(convertView == null){
			hView = new HolderView();
			convertView = mInflater.inflate(R.layout.search_nearby_list_item, null);
			hView.imgView = (ImageView) convertView.findViewById(R.id.image_icon);
			hView.nameView = (TextView) convertView.findViewById(R.id.nearby_name);
			convertView.setTag(hView);
		}else{
			hView = (HolderView)convertView.getTag();
		}
		hView.fillView(mList.get(position));
		return convertView;
	}
	
	class HolderView{
		public ImageView imgView;
		public TextView nameView;
		public void fillView(SearchResultItem item){
			// With no image name the ImageView drops the drawable of whatever item the recycled
			// row showed before.
			if(item.m_strBeginImageName != null && item.m_strBeginImageName.length() > 0){
				int id = mContext.getResources().getIdentifier(Tools.convertPicName(item.m_strBeginImageName), "drawable", mContext.getPackageName());
				imgView.setImageResource(id);
			}else{
				imgView.setImageDrawable(null);
			}
			
			// A fresh typed array is fetched on every bind, and the highlight color must be read
			// before it is recycled.
			TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
			nameView.setText(SearchLogic.getInstance().highLight(item.m_strResultText, item.m_arrHighLightPos, typedArray.getColor(181, Color.BLUE)));
			typedArray.recycle();
		}
	}

}
