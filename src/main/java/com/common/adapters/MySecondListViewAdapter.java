/*
 * Lists the CityItemInfo entries of one Country as tappable rows. When the callback is set, a tap
 * runs DownloadMapUtils.preDownloadJudge; if that passes and Wi-Fi is not OK, the user is asked to
 * confirm mobile data first. The download step removes the entry from the list reached through
 * wordCity at statePos and countryPos, reports the entry's city id to the callback, and refreshes.
 * Rows are read from country but removed through wordCity, so the list shrinks on screen only when
 * both paths lead to the same list object.
 */
package com.common.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.beans.CityItemInfo;
import com.common.beans.Country;
import com.common.beans.State;
import com.common.beans.WordCity;
import com.synoria.map.adapters.ClickCallBack;
import com.common.callback.ListViewClickCallback;
import com.common.download.DownloadMapUtils;
import com.common.utils.R;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Tools;

/**
 * 国家下的城市地图列表
 * 
 * 
 */
public class MySecondListViewAdapter extends BaseAdapter {
	private WordCity wordCity;
	private Country country;
	private Context context;
	private LayoutInflater mInflater;
	private ListViewClickCallback callback;
	/**
	 * Indexes into wordCity's state list; countryPos then selects the country whose city list
	 * startDownload edits.
	 */
	private int statePos;
	private int countryPos;

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param wordCity
	 *            首页平铺地图列表
	 * @param country
	 *            州及国家图列表
	 * @param statePos
	 *            标记上次选中的state position
	 * @param countryPos
	 *            标记上次选中的country position
	 * @param callback
	 *            回调监听
	 */
	public MySecondListViewAdapter(Context context, WordCity wordCity,
			Country country, int statePos, int countryPos,
			ListViewClickCallback callback) {
		this.context = context;
		this.wordCity = wordCity;
		this.country = country;
		this.statePos = statePos;
		this.countryPos = countryPos;
		this.callback = callback;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return country.getCityItemInfoList().size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_download_normal_layout, null);
			viewHolder.cityIcon = (ImageView) convertView
					.findViewById(R.id.city_icon);
			viewHolder.cityName = (TextView) convertView
					.findViewById(R.id.city_name);
			viewHolder.cityListInfo = (TextView) convertView
					.findViewById(R.id.city_list_info);
			viewHolder.mapSize = (TextView) convertView
					.findViewById(R.id.map_size_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final CityItemInfo item = country.getCityItemInfoList().get(position);
		viewHolder.fillItem(item);

		// The listener is replaced on every bind so it holds the row's current position. With no
		// callback set, taps do nothing, not even the pre-download check.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					boolean isCanDownload = DownloadMapUtils
							.preDownloadJudge(context);
					if (isCanDownload) {
						if (!Tools.isWifiOk()) {
							DialogShowLogic.showUse4GDialog(
									R.string.sUsing4G, context,
									new ClickCallBack() {
										@Override
										public void onCallBack(int arg0) {
											// The dialog result arg0 is not checked, so any
											// callback from the dialog starts the download.
											startDownload(position);
										}
									});
						} else {
							startDownload(position);
						}

					}
				}
			}
		});

		return convertView;
	}

	/**
	 * The position is as of the last bind. Removing an entry shifts the later entries down by one
	 * (removing index 2 of 5 makes old index 3 the new 2), so the list is refreshed to rebind
	 * listeners with the new positions.
	 */
	private void startDownload(int position) {
		CityItemInfo item = wordCity.getStateList().get(statePos)
				.getCountryList().get(countryPos).getCityItemInfoList()
				.get(position);
		wordCity.getStateList().get(statePos).getCountryList().get(countryPos)
				.getCityItemInfoList().remove(position);
		callback.getClickInfo(item.getCityId());
		/** 通知UI线程 调用adapter的getView方法会被调用 **/
		MySecondListViewAdapter.this.notifyDataSetChanged();
	}

	public class ViewHolder {
		private ImageView cityIcon;
		private TextView cityName;
		private TextView cityListInfo;
		private TextView mapSize;

		/**
		 * 填充item
		 * 
		 */
		public void fillItem(CityItemInfo item) {
			cityName.setText(item.getTitle());
			cityListInfo.setText(item.getCityList());
			// A non-empty online size string is shown as is. Otherwise the numeric map size is
			// multiplied by 1024 and formatted, and a parse failure leaves the text from the row's
			// earlier bind.
			if (!TextUtils.isEmpty(item.getOnlineMapSize())) {
				mapSize.setText(item.getOnlineMapSize());
			} else {
				try {
					long size = Long.parseLong(item.getMapSize());
					String fileSizeStr = DownloadMapUtils
							.getDownloadMapSize(1024 * size, false);
					mapSize.setText(fileSizeStr);
				} catch (Exception e) {
				}
			}

		}

	}

}
