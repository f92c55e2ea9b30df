/*
 * Feeds a ListView with user search results: each row shows a nickname passed through
 * Tools.highLightStr with the current key and color, and an avatar that BitmapUtils loads from its
 * URL over a placeholder chosen by DateUtils.isDayNight. setMaxCount can cap how many rows show.
 * Once both setListView and setCallback are set, binding rows near the end reports to the
 * callback. Tapping an avatar opens the contact info page with the ids of all loaded results.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.bean.SearchUserResultBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<SearchUserResultBean> datas;
	private BitmapUtils bitmapUtils;
	private Context mContext;
	private String highKey;
	private int highColor;
	private ListView mListView;
	/**
	 * -1 means no cap; getCount then reports the full list size.
	 */
	private int maxCount = -1;
	private ScrollToLastCallback callback;
	public void setListView(ListView mListView){
		this.mListView = mListView;
	}
	public void setCallback(ScrollToLastCallback callback) {
		this.callback = callback;
	}
	public SearchFriendAdapter(Context context,List<SearchUserResultBean> datas,TypedArray typedArray){
		this.highColor = typedArray.getColor(181, Color.BLUE);
		this.datas = datas;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
		if(DateUtils.isDayNight()){
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
		}else{
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
		}
	}
	public void setHighKey(String highKey) {
		this.highKey = highKey;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	@Override
	public int getCount() {
		if(maxCount == -1){
			return datas == null ? 0 : datas.size();
		}else{
			// For example, 12 results with maxCount 3 give 3 rows, and 2 results with maxCount 3
			// give 2.
			return Math.min(datas == null ? 0 : datas.size(), maxCount);
		}
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(com.synoria.buz.R.layout.item_contact_search_result, null);
			holder = new ViewHolder();
			holder.avatarImg = (CircleImageView)convertView.findViewById(com.synoria.buz.R.id.imageview_avart);
			holder.userNameTv = (TextView)convertView.findViewById(R.id.textview_title);
			// The content line is hidden only when a row is inflated; recycled rows keep it
			// hidden.
			convertView.findViewById(R.id.textview_content).setVisibility(View.GONE);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final SearchUserResultBean bean = datas.get(position);
		if(bean.getNickName()!=null){
			holder.userNameTv.setText(Tools.highLightStr(bean.getNickName(),highKey,highColor));
		}else{
			holder.userNameTv.setText("");
		}
		// A recycled row still holds the previous user's avatar, so it is reset first; otherwise a
		// row with an empty URL would show someone else's picture.
		if(DateUtils.isDayNight()){
			holder.avatarImg.setImageResource(R.drawable.login_nophoto);
		}else{
			holder.avatarImg.setImageResource(R.drawable.login_nophoto_night);
		}
		if (!TextUtils.isEmpty(bean.getAvatarUrl())){
			bitmapUtils.display(holder.avatarImg, bean.getAvatarUrl());
		}
		// Notify when the visible rows reach the last few items of the list
		if(mListView != null && callback != null){
			int end = mListView.getLastVisiblePosition();
			// With 20 rows and the last visible position at 16, 15 <= 16 <= 20 holds, so the
			// position being bound is reported; every row bound while this holds reports again.
			if(getCount() - 5 <= end && end <= getCount()) {
				callback.onScrollToLast(position);
			}
		}
		holder.avatarImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Long> userIdList = new ArrayList<>();
				// Collects ids from the whole data list, including items beyond the maxCount cap,
				// so the info page receives every loaded result.
				for(int i = 0;i < datas.size();i++){
					userIdList.add(datas.get(i).getUserId());

				}
				ContactLogic.getInstance().jump2ContactInfopage(mContext, userIdList,bean.getUserId(),null);
			}
		});
		return convertView;
	}
	public class ViewHolder{
		public CircleImageView avatarImg;
		public TextView userNameTv;
	}
}
