/*
 * Binds a list of DownloadInfo records to rows of a downloaded-maps ListView, keeping each row's
 * child views in a ViewHolder stored as the row's tag so recycled rows skip the lookups. getView
 * inflates or reuses a row, calls the holder's fillMapView to set texts and visibilities, and then
 * wires the buy and update buttons to the callbacks given through setOnMapPurchaseClick and
 * setOnMapUpdateClick. fillMapView chooses one of four row shapes: a TTS row, a queued row, a row
 * whose isNewVersion flag is set, or a row offering an update. For a queued row, the progress
 * views are filled by showDownloadState. The listeners read the callback fields at click time, so
 * the callbacks may be set after rows exist.
 */
package com.common.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.beans.CityItemInfo;
import com.common.beans.DownloadInfo;
import com.common.download.DownloadMapUtils;
import com.common.download.DownloadQueueUtils;
import com.common.utils.CommonConstant;
import com.common.utils.R;
import com.synoria.utils.Tools;

import java.util.List;

public class MapDownloadedListViewAdapter extends BaseAdapter {
	/**
	 * Held by reference: getCount and getView index this list directly, so changes to it appear
	 * once the adapter is told the data changed.
	 */
	private List<DownloadInfo> downloadInfoList; // DownloadInfo 地图列表信息
	private Context context; // 上下文
	private ListView mListView; // 控件
	/**
	 * Stays null until setOnMapPurchaseClick is called; buy clicks do nothing while it is null.
	 */
	private OnMapPurchaseClick click; // 购买回调接口
	/**
	 * Stays null until setOnMapUpdateClick is called; update clicks do nothing while it is null.
	 */
	private OnMapUpdateClick updateClick; // 更新回调接口

	/**
	 * 构造函数,初始化已下载地图数据
	 * 
	 * @param context
	 * @param downloadInfoList
	 *            已下载地图列表
	 * @param listView
	 */
	public MapDownloadedListViewAdapter(Context context,
			List<DownloadInfo> downloadInfoList, ListView listView) {
		super();
		this.downloadInfoList = downloadInfoList;
		this.context = context;
		mListView = listView;
	}

	@Override
	public int getCount() {
		return downloadInfoList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for every position, and getItemId returns 0 for every position; getView
		// takes the record from downloadInfoList instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means no row is available to reuse, so the views are built and looked
		// up once here; otherwise the holder comes back from the tag.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_download_downloaded_layout, null);
			viewHolder.cityIcon = (ImageView) convertView
					.findViewById(R.id.city_icon);
			viewHolder.cityName = (TextView) convertView
					.findViewById(R.id.city_name);
			viewHolder.countryName = (TextView) convertView
					.findViewById(R.id.country_name);

			viewHolder.downloadUpdateText = (TextView) convertView
					.findViewById(R.id.update_download_text);
			viewHolder.dateText = (TextView) convertView
					.findViewById(R.id.date);
			viewHolder.cityListInfo = (TextView) convertView
					.findViewById(R.id.city_list_info_1);
			viewHolder.downloadingMapSize = (TextView) convertView
					.findViewById(R.id.downloading_size_text);
			viewHolder.downloadingState = (TextView) convertView
					.findViewById(R.id.downloading_state_text);
			viewHolder.downloadProgressBar = (ProgressBar) convertView
					.findViewById(R.id.downloading_progressbar);

			viewHolder.buyBtn = convertView.findViewById(R.id.buy_map_btn);
			viewHolder.downloadBtn = (ImageView) convertView
					.findViewById(R.id.download_map_btn);
			viewHolder.updateBtn = (ImageView) convertView
					.findViewById(R.id.update_map_btn);

			viewHolder.mapSizeText = (TextView) convertView
					.findViewById(R.id.map_size_text);
			viewHolder.cityListInfo2 = (TextView) convertView
					.findViewById(R.id.city_list_info_2);
			viewHolder.downloadingLayout = convertView
					.findViewById(R.id.downloading_layout);

			viewHolder.updatingText = (TextView)convertView.findViewById(R.id.updating);

			viewHolder.ttsIcon = (ImageView)convertView.findViewById(R.id.tts_icon);

			viewHolder.remainTime = (TextView)convertView.findViewById(R.id.downloading_remain_time_text);

			// The tag carries the holder so that later binds of this recycled row find its child
			// views without searching again.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The record is final so the listeners below capture this position's record. Both
		// listeners are replaced on every bind, so a recycled row never reports the record it
		// showed before.
		final DownloadInfo downloadInfo = downloadInfoList.get(position);
		viewHolder.fillMapView(downloadInfo);
		viewHolder.buyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (click != null) {
					click.click(downloadInfo);
				}
			}
		});
		viewHolder.updateBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (updateClick != null) {
					updateClick.click(downloadInfo);
				}
			}
		});
		// The row's view id becomes the record's city id and changes each time the row is rebound.
		convertView.setId(downloadInfo.getCityId());
		return convertView;
	}

	public class ViewHolder {
		private ImageView cityIcon;
		private TextView cityName;
		private TextView countryName;
		private TextView downloadUpdateText;
		private TextView dateText;
		private TextView cityListInfo;
		private TextView cityListInfo2;
		private TextView downloadingMapSize;
		private TextView mapSizeText;
		private TextView updatingText;
		private TextView remainTime;
		private TextView downloadingState;
		private TextView downloadingText;
		private ImageView downloadingImg;
		private ProgressBar downloadProgressBar;
		private View downloadingLayout;

		private View buyBtn;
		private ImageView downloadBtn;
		private ImageView updateBtn;
		private ImageView ttsIcon;

		/**
		 * The context is cast to Activity to get the themed TypedArray, so the adapter must be
		 * built with an Activity or this throws ClassCastException. The array is recycled only
		 * after the whole branch below has run.
		 */
		public void fillMapView(DownloadInfo downloadInfo) {
			TypedArray typeArrayed = Tools
					.getViewTyped((Activity) MapDownloadedListViewAdapter.this.context);
			int cityId = downloadInfo.getCityId();
			// Whether the city is in the download queue decides between the progress layout and
			// the finished-map layout below.
			boolean isInQueue = DownloadQueueUtils
					.isDownloadQueueExist(downloadInfo.getCityId());
			boolean isTTS = DownloadMapUtils.isTTSId(cityId);
			// A TTS row shows only ttsIcon and the title in countryName. It hides the size, flag,
			// city lists, date, update text, all three buttons, the city name and the progress
			// layout.
			if(isTTS){
			    mapSizeText.setVisibility(View.GONE);
                countryName.setText(downloadInfo.getCityItemInfo().getTitle());
                cityIcon.setVisibility(View.GONE);
                cityListInfo.setVisibility(View.GONE);
                cityListInfo2.setVisibility(View.GONE);
                ttsIcon.setVisibility(View.VISIBLE);


                downloadUpdateText.setVisibility(View.GONE);
                downloadingMapSize.setVisibility(View.GONE);
                dateText.setVisibility(View.GONE);

                buyBtn.setVisibility(View.GONE);
                downloadBtn.setVisibility(View.GONE);
                updateBtn.setVisibility(View.GONE);
                cityName.setVisibility(View.GONE);

                updatingText.setVisibility(View.GONE);
                downloadingLayout.setVisibility(View.GONE);
			}else{
                // A reused row may have been a TTS row, so the size text and the TTS icon are
                // reset here.
                mapSizeText.setVisibility(View.VISIBLE);
                ttsIcon.setVisibility(View.GONE);
                if (downloadInfo.isShowIcon()) {
                    cityIcon.setVisibility(View.VISIBLE);
                    DownloadMapUtils.addCountryIcon(
                            MapDownloadedListViewAdapter.this.context, cityIcon,
                            DownloadMapUtils.getCountryIcon(downloadInfo));
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so text stays aligned
                    // with rows that do show a flag.
                    cityIcon.setVisibility(View.INVISIBLE);
                }
                // When the country name equals the title (for example both "X"), only countryName
                // is shown and the duplicate cityName row is hidden.
                if (downloadInfo.getCountryName().equals(
                        downloadInfo.getCityItemInfo().getTitle())) {
                    countryName.setText(downloadInfo.getCountryName());
                    cityName.setVisibility(View.GONE);
                } else {
                    countryName.setText(downloadInfo.getCountryName());
                    cityName.setText(downloadInfo.getCityItemInfo().getTitle());
                    cityName.setVisibility(View.VISIBLE);
                }


                try {
                    // The size string is parsed and multiplied by 1024 before formatting, e.g.
                    // "2048" becomes 2097152. A null or non-numeric value throws, is swallowed,
                    // and leaves mapSizeText with the text from an earlier bind.
                    long size = Long.parseLong(downloadInfo.getCityItemInfo()
                            .getMapSize());
                    String fileSizeStr = DownloadMapUtils.getDownloadMapSize(
                            1024 * size, false);
                    mapSizeText.setText(fileSizeStr);
                } catch (Exception e) {
                }
                // Both city-list views get the same text. cityListInfo is shown only in update
                // rows, cityListInfo2 only in new-version rows, and queued rows hide both.
                cityListInfo.setText(downloadInfo.getCityItemInfo().getCityList());

                cityListInfo2.setText(downloadInfo.getCityItemInfo().getCityList());
                // Queued rows hide dateText below and other rows make it visible again, so this
                // hide lasts only until those branches run.
                if (!TextUtils.isEmpty(downloadInfo.getNaviveDate())) {
                    String date = DownloadMapUtils.getDate(downloadInfo.getNaviveDate());
                    dateText.setText(date);
                } else {
                    dateText.setVisibility(View.GONE);
                }

                // A queued row shows the progress layout and the updating label and hides the
                // static details. The download button doubles as a pause/resume control, and its
                // icon is chosen from the download state.
                if (isInQueue) {
                    remainTime.setVisibility(View.GONE);
                    downloadingLayout.setVisibility(View.VISIBLE);
                    updatingText.setVisibility(View.VISIBLE);
                    cityListInfo.setVisibility(View.GONE);
                    cityListInfo2.setVisibility(View.GONE);
                    dateText.setVisibility(View.GONE);

                    downloadUpdateText.setVisibility(View.GONE);
                    updatingText.setVisibility(View.VISIBLE);
                    downloadBtn.setVisibility(View.VISIBLE);
                    updateBtn.setVisibility(View.GONE);
                    buyBtn.setVisibility(View.GONE);
                    mapSizeText.setVisibility(View.GONE);
                    // The pause icon is the default; only the paused state switches it to the
                    // download icon.
                    downloadBtn.setImageDrawable(typeArrayed
                            .getDrawable(R.styleable.myView_icon_map_pause));
                    // 暂停状态显示下载图标
                    if (downloadInfo.getDownloadState() == CommonConstant.DOWNLOAD_STATE_PAUSE) {
                        downloadBtn.setImageDrawable(typeArrayed
                                .getDrawable(R.styleable.myView_icon_map_download));
                    }
                    // The progress bar, size text and state text of this row are passed in, so
                    // showDownloadState only touches this row's views.
                    MapDownloadedListViewAdapter.this.showDownloadState(downloadInfo.getDownloadState(),
                            downloadInfo.getCityItemInfo(), downloadProgressBar, downloadingMapSize, downloadingState,remainTime);
                } else {
                    downloadingLayout.setVisibility(View.GONE);
                    updatingText.setVisibility(View.GONE);
                    dateText.setVisibility(View.VISIBLE);
                    mapSizeText.setVisibility(View.VISIBLE);
                    // A row with isNewVersion set offers the buy button and cityListInfo2.
                    // Otherwise, the row offers the update button with an update notice.
                    if (downloadInfo.isNewVersion()) {
                        downloadUpdateText.setVisibility(View.GONE);
                        cityListInfo.setVisibility(View.GONE);
                        cityListInfo2.setVisibility(View.VISIBLE);

                        downloadBtn.setVisibility(View.GONE);
                        buyBtn.setVisibility(View.VISIBLE);
                        updateBtn.setVisibility(View.GONE);

                        remainTime.setVisibility(View.GONE);
                    } else {
                        remainTime.setVisibility(View.GONE);
                        cityListInfo.setVisibility(View.VISIBLE);
                        cityListInfo2.setVisibility(View.GONE);

                        downloadUpdateText.setVisibility(View.VISIBLE);
                        dateText.setVisibility(View.VISIBLE);
                        downloadBtn.setVisibility(View.GONE);
                        buyBtn.setVisibility(View.GONE);
                        updateBtn.setVisibility(View.VISIBLE);
                        downloadUpdateText.setVisibility(View.VISIBLE);
                        // With an online date the notice reads the sMapUpdateWithColon string, a
                        // space, then the formatted date. With no online date it falls back to the
                        // sMapUpdateAvailable string.
                        if (!TextUtils.isEmpty(downloadInfo.getOnlineDate())) {
                            String date = DownloadMapUtils.getDate(downloadInfo.getOnlineDate());
                            downloadUpdateText
                                    .setText(MapDownloadedListViewAdapter.this.context
                                            .getString(R.string.sMapUpdateWithColon) + " " + date);
                        } else {
                            downloadUpdateText
                                    .setText(MapDownloadedListViewAdapter.this.context
                                            .getString(R.string.sMapUpdateAvailable));
                        }
                    }
                }
            }
			typeArrayed.recycle();
		}
	}

	/**
	 * 显示下载状态
	 * 
	 * @param state
	 */
	public void showDownloadState(int state, CityItemInfo item,
			ProgressBar pb, TextView downloadSize,TextView downloadPercent, TextView remainTime) {
		// Builds " done / total". Each byte count is divided by 1024 and cast to int before
		// formatting; for example, 5242880 and 10485760 become getDownloadMapSize(5120, true) and
		// getDownloadMapSize(10240, true). A total of 0 falls back to the online size string.
		String DefaultSize = " "
				+ DownloadMapUtils.getDownloadMapSize(
						(int) (item.getCompleteSize() / 1024), true)
				+ " / "
				+ (item.getTotalSize() != 0 ? DownloadMapUtils
						.getDownloadMapSize(
								(int) (item.getTotalSize() / 1024), true)
						: item.getOnlineMapSize());
		// Each case changes only the views it names; any view a case leaves alone keeps the
		// visibility set by the caller or by an earlier bind of the reused row.
		switch (state) {
		case CommonConstant.DOWNLOAD_STATE_DOWNLOADING: // 下载中
			pb.setVisibility(View.VISIBLE);
			downloadSize.setVisibility(View.VISIBLE);
			downloadSize.setText(DefaultSize);
			downloadPercent.setText(context.getString(R.string.downloading));

			break;
		case CommonConstant.DOWNLOAD_STATE_PAUSE: // 暂停
			downloadPercent.setText(context.getString(R.string.paused));
			downloadSize.setText(DefaultSize);
			downloadSize.setVisibility(View.VISIBLE);
			pb.setVisibility(View.VISIBLE);
			// Only the paused case sets the bar's max and progress. The long sizes are cast to
			// int, so values above 2147483647 wrap.
			pb.setMax((int) item.getTotalSize());
			pb.setProgress((int) item.getCompleteSize());
			break;
		case CommonConstant.DOWNLOAD_STATE_WAITING: // 等待
			pb.setVisibility(View.VISIBLE);
			downloadPercent.setText(context.getString(R.string.waiting));
			break;
		case CommonConstant.DOWNLOAD_STATE_COMPLETE: // 完成
			downloadPercent.setVisibility(View.VISIBLE);
			downloadPercent.setText(context.getString(R.string.sCompleted));
			downloadSize.setVisibility(View.GONE);
			break;
		case CommonConstant.DOWNLOAD_STATE_ERROR: // 下载失败
			remainTime.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
			downloadSize.setVisibility(View.GONE);
			downloadPercent.setText(context
					.getString(R.string.download_failed_try_again));
			break;
		case CommonConstant.DOWNLOAD_STATE_INTERNET_ERROR: // 网络错误
			remainTime.setVisibility(View.GONE);
			downloadPercent.setText(context
					.getString(R.string.network_error_paused));
			downloadSize.setVisibility(View.GONE);
			break;
		// Both waiting and loading pauses caused by the network show the same text as a plain
		// network error.
		case CommonConstant.DOWNLOAD_STATE_NET_ERROR_WAITTING_PAUSE:
			remainTime.setVisibility(View.GONE);
			downloadPercent.setText(context
					.getString(R.string.network_error_paused));
			downloadSize.setVisibility(View.GONE);
			break;
		case CommonConstant.DOWNLOAD_STATE_NET_ERROR_LOADING_PAUSE:
			remainTime.setVisibility(View.GONE);
			downloadPercent.setText(context
					.getString(R.string.network_error_paused));
			downloadSize.setVisibility(View.GONE);
			break;
		case CommonConstant.UNZIP: // 下载成功,待解压
			remainTime.setVisibility(View.GONE);
			downloadSize.setVisibility(View.GONE);
			downloadPercent.setText(context
					.getString(R.string.sClickToUnzip));
			break;
		case CommonConstant.UNZIPING: // 解压中
			remainTime.setVisibility(View.GONE);
			downloadPercent.setText(context.getString(R.string.decompressing_wait));
			downloadSize.setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
			break;
		case CommonConstant.UNZIDONE: // 解压完成
			remainTime.setVisibility(View.GONE);
			downloadSize.setVisibility(View.GONE);
			downloadPercent.setText(context.getString(R.string.decompress_completed));
			break;
		case CommonConstant.UNZIPERROR: // 解压失败
			remainTime.setVisibility(View.GONE);
			downloadPercent.setText(context.getString(R.string.decompress_error));
			downloadSize.setVisibility(View.GONE);
			break;

		// Unknown states leave every view as it was.
		default:
			break;
		}
	}

	/**
	 * Replaces the update callback. Existing rows pick it up on their next click because their
	 * listeners read the field then.
	 */
	public void setOnMapUpdateClick(OnMapUpdateClick updateClick) {
		this.updateClick = updateClick;
	}

	/**
	 * 设置购买按钮回调
	 * 
	 * @param click
	 */
	public void setOnMapPurchaseClick(OnMapPurchaseClick click) {
		this.click = click;
	}

	/**
	 * 地图购买回调接口
	 * 
	 */
	public interface OnMapPurchaseClick {
		/**
		 * Called with the record bound to the row whose buy button was tapped.
		 */
		public void click(DownloadInfo downloadInfo);
	}

	/**
	 * 地图更新回调接口
	 */
	public interface OnMapUpdateClick {
		/**
		 * Called with the record bound to the row whose update button was tapped.
		 */
		public void click(DownloadInfo downloadInfo);
	}
}
