/*
 * Shows NewTripBean trips in rows with title, author, city, date, summary, review count, price and
 * a picture read from a zip file. Each row also shows the distance from a map position taken once,
 * at construction. getView recycles rows through ViewHolder, whose fillView writes one bean into
 * the row and wires two clicks. Tapping the picture hands the whole list and the tapped trip to
 * SearchLogic.clickItemIntentLogic, and tapping the text area sends them to
 * clickItemShowFullPoiInfo.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.NewTripBean;
import com.synoria.buz.R;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;

import java.util.List;

public class FriendsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<NewTripBean> mList;
	private float centerx;
	private float centery;
	/**
	 * The center is read from CTopWnd.GetPosition() only here. Every distance is measured from
	 * that point until a new adapter is built.
	 */
	public FriendsAdapter(Context context, List<NewTripBean> list) {
		mList = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		MPoint pt = CTopWnd.GetPosition();
		centerx = pt.x;
		centery = pt.y;		
	}

	/**
	 * Replaces the list reference without copying it and redraws the rows. A null list shows as
	 * empty.
	 */
	public void setData(List<NewTripBean> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView index mList directly, so they only work
		// for positions below this count.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The row views are found once and kept in the tag. Recycled rows reuse them through
			// the else branch.
			convertView = mInflater.inflate(R.layout.friends_list_item, null);
			holder.imgView = (ImageView) convertView.findViewById(R.id.img);
			holder.titleNameView = (TextView) convertView.findViewById(R.id.title_name);
			holder.userNameView = (TextView) convertView.findViewById(R.id.user_name);
			holder.cityNameView = (TextView) convertView.findViewById(com.dorlanor.R.id.city_name);
			holder.timeView = (TextView) convertView.findViewById(com.dorlanor.R.id.time);
			holder.contentDescView = (TextView) convertView.findViewById(R.id.content);
			holder.distanceView = (TextView) convertView.findViewById(com.dorlanor.R.id.distance);
			holder.priceView = (TextView) convertView.findViewById(R.id.friend_pirce);
			holder.avisTextView = (TextView) convertView.findViewById(R.id.avisNum);
			holder.contentView = convertView.findViewById(R.id.content_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.fillView(mList.get(position), position);
		return convertView;
	}
	
	public class ViewHolder{
		
		ImageView imgView;
		TextView titleNameView;
		TextView userNameView;
		TextView cityNameView;
		TextView timeView;
		TextView contentDescView;
		TextView distanceView;
		TextView priceView;
		TextView avisTextView;
		View contentView;
		
		public void fillView(final NewTripBean bean, final int position){
			avisTextView.setVisibility(View.VISIBLE);
			avisTextView.setText(bean.m_nReviewNumber + context.getString(com.dorlanor.R.string.sAvis));
			titleNameView.setText(bean.m_strTitle);
			userNameView.setText(bean.m_strUser);
			// With no author name, the summary takes one more line (3 instead of 2).
			if(TextUtils.isEmpty(bean.m_strUser)){
				contentDescView.setMaxLines(3);
			}else{
				contentDescView.setMaxLines(2);
			}
			cityNameView.setText(bean.m_strCity);
			timeView.setText(DateUtils.second2Str(bean.m_lDateTime, "dd.MM.yyyy"));
			contentDescView.setText(bean.m_strSummary);
			distanceView.setVisibility(View.VISIBLE);
			distanceView.setText(SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery));

			priceView.setVisibility(View.VISIBLE);
			Tools.setPrice(context, priceView, bean.m_nPrice, bean.m_nUnit, true, true, true);
			
			// Display density is cut to an int before fetching the picture, so 1.5 gives 1 and
			// 2.75 gives 2.
			float density = context.getResources().getDisplayMetrics().density;
			Bitmap bitmap = Tools.getZipPicByZipPath(bean.m_lPicId, bean.m_sZipFullPath, (int) density);
			// If the picture is not found, the image is cleared so a recycled row does not show
			// another item's image.
			if(bitmap != null){
				imgView.setImageBitmap(bitmap);
			}else{
				imgView.setImageDrawable(null);
			}
			// Both clicks convert the whole current list and this bean to info-bar items and pass
			// the row position. The context must be an Activity, or the cast fails when a row is
			// clicked.
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					SearchLogic.getInstance().clickItemIntentLogic((Activity)context,
							PoiLogic.getInstance().newTrip2InfoBarList(mList),
							PoiLogic.getInstance().newTrip2InfoBar(bean),
							1,position);
					
				}
			});
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)context,
							PoiLogic.getInstance().newTrip2InfoBarList(mList),
							PoiLogic.getInstance().newTrip2InfoBar(bean),
							1,position);
				}
			});
		}
	}
}
