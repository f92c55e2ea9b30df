/*
 * Drives a search results list in which each SearchResultItem becomes one of three row layouts,
 * chosen by its category: a map-download row, a "more results" row or a normal result row. getView
 * asks getItemViewType for the kind and passes the recycled view to the matching create method.
 * That method inflates a row or reuses the holder in its tag, then calls the holder's fillView.
 * Normal rows can load a picture from a zip file on a shared thread pool, and mHandler applies it
 * only if the image view still carries the same position tag. The context must be an Activity,
 * since every holder casts it to read theme attributes.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.beans.DownloadInfo;
import com.common.download.DownloadMapUtils;
import com.synoria.bean.SearchResultItem;
import com.synoria.buz.R;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.MapDownloadActivity;

import java.io.Serializable;
import java.util.List;

public class SearchResultsAdapter extends BaseAdapter
{
	private List<SearchResultItem> mList;
	private LayoutInflater mInflate;
	private Context context;
	/**
	 * Set only in the constructor; in normal rows it chooses between the plain icon name and the
	 * "_w.png" variant.
	 */
	private boolean isDayNight;
	
	// there got 3 item types in list for now
	private final int TYPE_COUNT = 3;  
	/**
	 * These values must stay within 0..TYPE_COUNT-1, because the ListView uses them to keep
	 * separate pools of recycled views per type.
	 */
	private final int TYPE_NEED_DOWNLOAD_MAP = 0;
	private final int TYPE_NORMAL_SEARCH_RESULT = 1;
	private final int TYPE_MORE_SEARCH_RESULT = 2;
	/**
	 * Message code the pool thread uses to hand a decoded picture to mHandler.
	 */
	private final int GET_IMGE = 1;
	
	public SearchResultsAdapter(Context context , List<SearchResultItem> list, boolean isDayNight)
	{
		this.mList = list;
		this.context = context;
		this.mInflate =LayoutInflater.from(context);
		this.isDayNight = isDayNight;
	}
	
	public void setData(List<SearchResultItem> list){
		mList = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends in place instead of replacing the list, so the list given to the constructor or to
	 * setData is itself changed.
	 */
	public void addData(List<SearchResultItem> list){
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		SearchResultItem item = (SearchResultItem) getItem(position);
		int type = -1;
		if (item.m_eItemCategory == 101) {
			type = TYPE_NEED_DOWNLOAD_MAP;
		} else if (item.m_eItemCategory == 501 
				|| item.m_eItemCategory == 502 
				|| item.m_eItemCategory == 504 
				|| item.m_eItemCategory == 505 
				|| item.m_eItemCategory == 506 
				|| item.m_eItemCategory == 507
				|| item.m_eItemCategory == 508 
				|| item.m_eItemCategory == 509 
				|| item.m_eItemCategory == 510
				|| item.m_eItemCategory == 551
				|| item.m_eItemCategory == 552
				|| item.m_eItemCategory == 554
				|| item.m_eItemCategory == 555
				|| item.m_eItemCategory == 556
				|| item.m_eItemCategory == 557
				|| item.m_eItemCategory == 558
				|| item.m_eItemCategory == 559
				|| item.m_eItemCategory == 560
				|| item.m_eItemCategory == 561
				|| item.m_eItemCategory == 511
				|| item.m_eItemCategory == 512
				|| item.m_eItemCategory == 563
				|| item.m_eItemCategory == 562
				|| item.m_eItemCategory == 513
				|| item.m_eItemCategory == 514
				|| item.m_eItemCategory == 515
				|| item.m_eItemCategory == 516
				|| item.m_eItemCategory == 564
				|| item.m_eItemCategory == 565
				|| item.m_eItemCategory == 566)
		{
			type = TYPE_MORE_SEARCH_RESULT;
		} else {
			type = TYPE_NORMAL_SEARCH_RESULT;
		}
		return type;
	}
	
	@Override
	public int getCount()
	{
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Because the type count is declared, the ListView offers each create method only views
		// recycled from the same type, so the holder casts match.
		int type = getItemViewType(position);
		switch(type)
		{
			case TYPE_NEED_DOWNLOAD_MAP:
				convertView = createNoMapItemView(convertView , position);
				break;
			case TYPE_NORMAL_SEARCH_RESULT:
				convertView = createNormalResultItemView(convertView , position);
				break;
			case TYPE_MORE_SEARCH_RESULT:
				convertView = createMoreSearchItemView(convertView, position);
				break;
		}
		
		return convertView;
	}
	private View createNormalResultItemView(View convertView , int position){
		NormalResultViewHolder holder;
		// A recycled view without a tag is handled like no view and inflated fresh.
		if (convertView == null || convertView.getTag() == null )
		{
			holder = new NormalResultViewHolder();
			convertView = mInflate.inflate(R.layout.search_result_item,null);
			holder.resultItem = convertView.findViewById(R.id.result_item);
			holder.result_text = (TextView) convertView.findViewById(R.id.result_text);
			holder.result_text.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			holder.left_image = (ImageView) convertView.findViewById(com.dorlanor.R.id.left_image);
			holder.distanceValue = (TextView) convertView.findViewById(R.id.distance_value);
			convertView.setTag(holder);
		} else
		{
			holder = (NormalResultViewHolder) convertView.getTag();
		}
		// The position is tagged before fillView starts any background load, so mHandler can later
		// tell whether this row has been rebound to another item.
		holder.left_image.setTag(position);
		holder.fillView(mList.get(position),  position);
		return convertView;
	}
	private View createNoMapItemView(View convertView , int position){
		NoMapViewHolder holder;
		if (convertView == null || convertView.getTag() == null )
		{
			holder = new NoMapViewHolder();
			convertView = mInflate.inflate(R.layout.search_result_no_map_item,null);
			holder.resultItemView = convertView.findViewById(R.id.result_item_view);
			holder.simpleNameTv = (TextView) convertView.findViewById(com.dorlanor.R.id.city_name);
			holder.contentTv = (TextView) convertView.findViewById(com.dorlanor.R.id.city_list_info);
			holder.sizeValueTv = (TextView) convertView.findViewById(com.dorlanor.R.id.map_size_text);
			holder.downloadImg = (ImageView) convertView.findViewById(com.dorlanor.R.id.download_map_btn);
			holder.cityIcon = (ImageView) convertView.findViewById(com.dorlanor.R.id.city_icon);
			holder.dividerView = convertView.findViewById(com.dorlanor.R.id.divider_view);
			convertView.setTag(holder);
		} else
		{
			holder = (NoMapViewHolder) convertView.getTag();
		}
		SearchResultItem searchResultItem = mList.get(position);
		holder.fillView(searchResultItem , position);
		return convertView;
	}

	private View createMoreSearchItemView(View convertView, int position) {
		MoreSearchHolder holder;
		if (convertView == null || convertView.getTag() == null) 
		{
			holder = new MoreSearchHolder();
			convertView = mInflate.inflate(R.layout.item_search_result_more,null);
			holder.tipTv = (TextView) convertView.findViewById(R.id.textview_search);
			holder.viewMoreView = (TextView) convertView.findViewById(R.id.textview_view_more);
			holder.iconImg = (ImageView) convertView.findViewById(R.id.imageview_icon);
			convertView.setTag(holder);
		} else 
		{
			holder = (MoreSearchHolder) convertView.getTag();
		}
		SearchResultItem searchResultItem = mList.get(position);
		holder.fillView(searchResultItem);
		return convertView;
	}
	
	public class NoMapViewHolder
	{
		public View resultItemView;
		public TextView simpleNameTv;
		public TextView contentTv;
		public TextView sizeValueTv;
		public ImageView downloadImg;
		public ImageView cityIcon;
		public View dividerView;

		
		/**
		 * Binds a download row: highlighted name, simple name and, when download info exists for
		 * the package id, the country icon and the map size with " MB" appended; clicking the row
		 * opens MapDownloadActivity for that package id.
		 */
		public void fillView(final SearchResultItem item , final int position){
			TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)context);
			downloadImg.setBackgroundDrawable(typedArray.getDrawable(300));
			simpleNameTv.setText(SearchLogic.getInstance().highLight(item.m_strResultText, item.m_arrHighLightPos, typedArray.getColor(181, Color.BLUE)));
			typedArray.recycle();
			contentTv.setText(item.m_strSimpleName);
			DownloadInfo downloadInfo = DownloadMapUtils.getDownloadInfoById(item.m_nPackageId);
			if (downloadInfo != null) {
				DownloadMapUtils.addCountryIcon(context, cityIcon, DownloadMapUtils.getCountryIcon(downloadInfo.getCityId()));
			}
			if (downloadInfo != null && downloadInfo.getCityItemInfo() != null) {
				sizeValueTv.setText(downloadInfo.getCityItemInfo().getMapSize() + " MB");
			}
			// The divider shows only when a next row exists and is not another download row. For
			// categories [101, 101, 1], row 0 hides it (next is 101), row 1 shows it (next is 1),
			// and the last row hides it.
			if (position < mList.size()-1) {
				SearchResultItem tempItem = mList.get(position+1);
				if (tempItem.m_eItemCategory != 101) {
					dividerView.setVisibility(View.VISIBLE);
				} else {
					dividerView.setVisibility(View.GONE);
				}
			} else {
				dividerView.setVisibility(View.GONE);
			}
			
			// A new listener is set on every bind, so a click uses the item shown now and not the
			// one the recycled row held before.
			resultItemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent mapIntent = new Intent(context , MapDownloadActivity.class);
					mapIntent.putExtra("isSearchDownload", true);
					mapIntent.putExtra("mapId", item.m_nPackageId);
					context.startActivity(mapIntent);
				}
			});
		}

	}
	
	
	public class MoreSearchHolder 
	{
		
		public TextView tipTv;
		public TextView viewMoreView;
		public ImageView iconImg;
		/**
		 * Categories in the first list show the fixed "view more" label. Any other category shows
		 * a count instead: hidden when 0, a single-result label when 1, otherwise the formatted
		 * count. It is then lowered by 50 before the name lookup, so 552 and 502 both use the
		 * string named "sMore502".
		 */
		public void fillView(SearchResultItem item) 
		{
			int category = item.m_eItemCategory;
			if(item.m_eItemCategory == 501 
					|| item.m_eItemCategory == 502 
					|| item.m_eItemCategory == 504 
					|| item.m_eItemCategory == 505 
					|| item.m_eItemCategory == 506 
					|| item.m_eItemCategory == 507
					|| item.m_eItemCategory == 508 
					|| item.m_eItemCategory == 509 
					|| item.m_eItemCategory == 510
					|| item.m_eItemCategory == 511
					|| item.m_eItemCategory == 512
					|| item.m_eItemCategory == 513
					|| item.m_eItemCategory == 514
					|| item.m_eItemCategory == 515
					|| item.m_eItemCategory == 516) {
				// view more
				viewMoreView.setVisibility(View.VISIBLE);
				viewMoreView.setText(com.dorlanor.R.string.sViewMore);
			}else{
				if(item.m_nViewMoreCount == 0){
					viewMoreView.setVisibility(View.GONE);
				}else if(item.m_nViewMoreCount == 1){
					viewMoreView.setVisibility(View.VISIBLE);
					viewMoreView.setText(com.dorlanor.R.string.s1Result);
				}else{
					viewMoreView.setVisibility(View.VISIBLE);
					viewMoreView.setText(String.format(context.getString(com.dorlanor.R.string.sMoreResults), item.m_nViewMoreCount));
				}
				category -= 50;
			}
			// The label's resource id is found by name; if no string matches, the id is 0, setText
			// throws, and the catch leaves the previous label text in place.
			try {
				tipTv.setText(context.getResources().getIdentifier("sMore" + category, "string", context.getPackageName()));
			} catch (Exception e) {
			}
		}
	}

	public class NormalResultViewHolder implements Serializable
	{
		public View resultItem;
		public TextView distanceValue;
		public TextView result_text =null;
		public ImageView left_image =null;
		/**
		 * Distance text shows only for categories 1, 103 and 104: category 1 shows the item's
		 * distance, and the other two show fixed labels.
		 */
		public void fillView(final SearchResultItem item , final int position){
			if (1 == item.m_eItemCategory)
			{
				distanceValue.setVisibility(View.VISIBLE);
				distanceValue.setText(item.m_strDistance);
			} 
			else if(103==item.m_eItemCategory)
			{
				distanceValue.setVisibility(View.VISIBLE);
				distanceValue.setText(com.dorlanor.R.string.sTravelBook);
			}
			else if(104==item.m_eItemCategory)
			{
				distanceValue.setVisibility(View.VISIBLE);
				distanceValue.setText(com.dorlanor.R.string.sMenuTours);
			}
			else 
			{
				distanceValue.setVisibility(View.GONE);
			}
			
			TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)context);
			result_text.setText(SearchLogic.getInstance().highLight(item.m_strResultText, item.m_arrHighLightPos, typedArray.getColor(181, Color.BLUE)));
			typedArray.recycle();
			
			// The loading placeholder is set first, so a recycled row does not keep the previous
			// item's picture until the icon or zip picture replaces it.
			if(DateUtils.isDayNight()){
				left_image.setImageResource(com.dorlanor.R.drawable.poiphoto_loading_s);
			}else{
				left_image.setImageResource(com.dorlanor.R.drawable.poiphoto_loading_s_night);
			}
			if(item.m_strBeginImageName != null && item.m_strBeginImageName.length() > 0)
			{
				if (isDayNight) {
					int id = context.getResources().getIdentifier(Tools.convertPicName(item.m_strBeginImageName), "drawable", context.getPackageName());
					left_image.setImageResource(id);
				} else {
					// Sponsored items keep their image name, while others swap ".png" for
					// "_w.png", so "x.png" becomes "x_w.png".
					String imgName = Constant.isSponsorType(item.m_poiSponsorType) 
							? item.m_strBeginImageName : item.m_strBeginImageName.replace(".png", "_w.png");
					int id = context.getResources().getIdentifier(Tools.convertPicName(imgName), "drawable", context.getPackageName());
					left_image.setImageResource(id);
				}
			}
			// A picture id of 0 means there is no zip picture. Otherwise the picture is decoded on
			// the shared pool, using the screen density truncated to an int, and only a non-null
			// bitmap is posted with the position and this holder.
			if(item.m_lSmallPicId != 0){
				
				ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap = Tools.getZipPicByZipPath(item.m_lSmallPicId, item.m_sZipFullPath, 
								(int)context.getResources().getDisplayMetrics().density);
						if (null != bitmap) {
							Message msg = new Message();
							msg.obj = bitmap;
							Bundle bundle = new Bundle();
							msg.what = GET_IMGE;
							bundle.putInt("position", position);
							bundle.putSerializable("holderview",NormalResultViewHolder.this);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Built without an explicit Looper, so it runs on the looper of the thread that creates the
	 * adapter; messages from the pool threads are handled there, where the image view can be
	 * changed.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_IMGE:
				Bitmap bitmap = (Bitmap) msg.obj;
				Bundle bundle = msg.getData();
				// The holder is the one that started the load, and its image view may since show
				// another row. A load started for position 3 is dropped if the row was rebound to
				// position 15, because the tag is now 15.
				NormalResultViewHolder holder = (NormalResultViewHolder) bundle.getSerializable("holderview");
				ImageView mImageView = holder.left_image;
				// only set the image if the view still shows the same position
				if (mImageView.getTag()!=null && mImageView.getTag().equals(bundle.getInt("position"))) {
					mImageView.setImageBitmap(bitmap);
				}
				break;

			default:
				break;
			}
		};
	};
}
