/*
 * Binds a list of search result items to list rows, each showing highlighted text, an optional
 * distance and a left icon. Rows are reused through a ViewHolder kept in the row's tag. The icon
 * is taken first from a picture stored in a zip. If there is none, a drawable is looked up by
 * name, using a "_w" variant in night mode for non-sponsor items. Once both a ListView and a
 * callback are set, binding rows near the end of the list notifies the callback.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.bean.SearchResultItem;
import com.synoria.buz.R;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.Tools;

import java.util.List;

public class SearchChildResultAdapter extends BaseAdapter {
	/**
	 * While null, getCount reports zero rows. addData appends into this list, so it must be
	 * non-null and mutable.
	 */
	private List<SearchResultItem> mList=null;
	private LayoutInflater mInflate=null;
	private Context context ;
	private ListView mListView;
	public void setListView(ListView mListView) {
		this.mListView = mListView;
	}

	private ScrollToLastCallback callback;
	public void setCallback(ScrollToLastCallback callback) {
		this.callback = callback;
	}
	/**
	 * True uses the icon name as given; false switches to the night naming rule in getView.
	 */
	public boolean isDayNight;
	public SearchChildResultAdapter(Context context, List<SearchResultItem> list,boolean isDayMode)
	{
		mList=list;
		this.context = context;
		mInflate = LayoutInflater.from(context);
		isDayNight = isDayMode;
	}
	public void setData(List<SearchResultItem> list)
	{
		mList=list;
        notifyDataSetChanged();
	}
	
	/**
	 * Adds to the list object passed in earlier, so the caller holding that list sees the new
	 * items too.
	 */
	public void addData(List<SearchResultItem> list)
	{
		mList.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList == null?0:mList.size();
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
		ViewHolder holder = null;
		if(convertView==null)
		{
			holder = new ViewHolder();
			convertView=mInflate.inflate(R.layout.search_result_item, null);
			holder.resultItem=convertView.findViewById(R.id.result_item);
			holder.result_text=((TextView)convertView.findViewById(R.id.result_text));
			// valueOf("END") resolves to TruncateAt.END, so long result text is cut with a
			// trailing ellipsis.
			holder.result_text.setEllipsize(TextUtils.TruncateAt.valueOf("END"));	
			holder.left_image=((ImageView)convertView.findViewById(com.dorlanor.R.id.left_image));
			holder.distanceValue = (TextView) convertView.findViewById(R.id.distance_value);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SearchResultItem resultItem = mList.get(position);
		// Only category 1 items show a distance. The visibility is set on every bind so a recycled
		// row does not keep another item's state.
		if (1 == resultItem.m_eItemCategory)
		{
			holder.distanceValue.setVisibility(View.VISIBLE);
			holder.distanceValue.setText(resultItem.m_strDistance);
		}else {
			holder.distanceValue.setVisibility(View.GONE);
		}
		
		// The context is cast to Activity to read theme attributes. The array is recycled right
		// after the color is read, and blue is used if the attribute is absent.
		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)context);
		holder.result_text.setText(SearchLogic.getInstance().highLight(resultItem.m_strResultText, resultItem.m_arrHighLightPos,typedArray.getColor(181, Color.BLUE)));
		typedArray.recycle();
		
		// Cleared first so a recycled row never shows the previous item's icon when no new image
		// is found.
		holder.left_image.setImageDrawable(null);
		if(resultItem.m_lSmallPicId != 0)
		{
			// Density is truncated to an int, so 1.5 becomes 1 and 2.75 becomes 2.
			Bitmap image = Tools.getZipPicByZipPath(resultItem.m_lSmallPicId,resultItem.m_sZipFullPath, (int)context.getResources().getDisplayMetrics().density);
			if(image != null)
			{
				holder.left_image.setImageBitmap(image);
			}
			else if(resultItem.m_strBeginImageName != null && resultItem.m_strBeginImageName.length() > 0)
			{
				if(isDayNight)
				{
					int resId = context.getResources().getIdentifier(Tools.convertPicName(resultItem.m_strBeginImageName), "drawable",context.getPackageName());
					holder.left_image.setImageResource(resId);
				}
				else
				{
					String tmpStr = resultItem.m_strBeginImageName;
					// In night mode a non-sponsor name like "poi.png" becomes "poi_w.png". Sponsor
					// icons keep their name.
					if (!Constant.isSponsorType(resultItem.m_poiSponsorType))
					{
						tmpStr=tmpStr.replace(".png", "_w.png");
					}
					int resId = context.getResources().getIdentifier(Tools.convertPicName(tmpStr), "drawable",context.getPackageName());
					holder.left_image.setImageResource(resId);
				}
			}
		}
		else if(resultItem.m_strBeginImageName != null && resultItem.m_strBeginImageName.length() > 0)
		{
			if(isDayNight)
			{
				int resId = context.getResources().getIdentifier(Tools.convertPicName(resultItem.m_strBeginImageName), "drawable",context.getPackageName());
				holder.left_image.setImageResource(resId);
			}
			else
			{
				String tmpStr = resultItem.m_strBeginImageName;
				if (!Constant.isSponsorType(resultItem.m_poiSponsorType))
					tmpStr=tmpStr.replace(".png", "_w.png");
				int resId = context.getResources().getIdentifier(Tools.convertPicName(tmpStr), "drawable",context.getPackageName());
				holder.left_image.setImageResource(resId);
			}
		}
		if (mListView != null && callback != null) {
			int lastItem = mListView.getLastVisiblePosition();
			// With 20 items this fires when the last visible position is 19 or 20. It passes the
			// position being bound, not the last visible one.
			if (getCount() - 1 <= lastItem && lastItem <= getCount()) {
				callback.onScrollToLast(position);
			}
		}
		return convertView;
	}
	/**
	 * Caches the row's child views so findViewById runs only when a row is inflated.
	 */
	public class ViewHolder
	{
		public View resultItem=null;
		public TextView result_text=null,distanceValue;
		public ImageView left_image=null;
	}
}
