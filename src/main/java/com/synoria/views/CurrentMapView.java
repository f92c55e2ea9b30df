/*
 * Shows one row for the map package at the current map center, but only when that map is not yet
 * downloaded. initView inflates the row and posts a job to SynoriaApplication.zorroHandler that
 * asks CTopWnd for the center package id. The job sends that id back through mHandler, which looks
 * up the DownloadInfo and calls fillData. fillData attaches the row and fills it, or only updates
 * the optional tip label when the map is already present. Tapping the row opens
 * MapDownloadActivity for that city.
 */
package com.synoria.views;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.beans.DownloadInfo;
import com.common.download.DownloadMapUtils;
import com.synoria.CTopWnd;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.MapDownloadActivity;
import com.dorlanor.R;

public class CurrentMapView extends LinearLayout{
	private TextView tipTextView;
	private TextView mapSize;
	private TextView countryname;
	private TextView cityName;
	private TextView cityInfo;
	private ImageView countryIcon;
	private Context mContext;
	private LayoutInflater mInflater;
	private View view;
	/**
	 * Message code for the center-package result; arg1 carries the package id.
	 */
	private final static int CURRENT_MAP_CENTER = 1;
	/**
	 * Created without an explicit looper, so it is bound to the thread that constructs the view;
	 * the lookup and fillData run there.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CURRENT_MAP_CENTER:
				int currentPackageId = msg.arg1;
				// An id of zero or less means no package at the center and is ignored, leaving the
				// view empty.
				if (currentPackageId>0) {
					final DownloadInfo downloadInfo = DownloadMapUtils.getDownloadInfoById(currentPackageId);
					if(downloadInfo !=null && downloadInfo.getCityItemInfo()!=null){				
						fillData(downloadInfo);
					}
				}
				break;

			default:
				break;
			}
		}
		
	};
	/**
	 * tipTextView is an outside label that fillData updates; it stays null with the AttributeSet
	 * constructors.
	 */
	public CurrentMapView(Context context,TextView tipTextView) {
		super(context);
		mContext = context;
		this.tipTextView = tipTextView;
		initView();
	}

	public CurrentMapView(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		initView();
	}

	/**
	 * Does not call initView, so no center lookup starts and the view stays empty.
	 */
	public CurrentMapView(Context context,AttributeSet attrs,int defaultStyle) {
		super(context,attrs,defaultStyle);
		
	}
    private void initView(){
    	mInflater = LayoutInflater.from(mContext);
    	view = mInflater.inflate(R.layout.item_download_downloading_layout, null, false);
    	LinearLayout rootLayout = (LinearLayout)view.findViewById(R.id.root_layout);
    	ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
    	// The root's params may be null; either way the row ends up MATCH_PARENT wide.
    	if(layoutParams == null)
		{
    		layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}else {
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
    	rootLayout.setLayoutParams(layoutParams);
    	countryIcon = (ImageView)view.findViewById(R.id.city_icon);
    	cityName = (TextView)view.findViewById(R.id.city_name);
    	mapSize = (TextView)view.findViewById(R.id.map_size_text);
    	cityInfo = (TextView)view.findViewById(R.id.city_list_info);
	    countryname = (TextView) view.findViewById(R.id.country_name);
	    view.findViewById(R.id.divider_line).setVisibility(View.GONE);
	    // CTopWnd is queried on zorroHandler's thread, and the id returns through mHandler tagged
	    // CURRENT_MAP_CENTER.
	    SynoriaApplication.zorroHandler.post(new Runnable() {

			@Override
				public void run() {
				int packageId = CTopWnd.GetMapCenterPackageId();
				Message message = mHandler.obtainMessage();
				message.what = CURRENT_MAP_CENTER;
				message.arg1 = packageId;
				mHandler.sendMessage(message);
			}
		});
	    
    }
    public void fillData(final DownloadInfo downloadInfo) {
   		// isLastBean is true when the city's map is already downloaded; the row is then never
   		// attached and the tip reads sNoInformation.
   		boolean isLastBean = DownloadMapUtils.isMapDownloaded(downloadInfo.getCityId());
		if(!isLastBean)
		{
			CurrentMapView.this.addView(view);
			if(tipTextView!=null){
				tipTextView.setText(mContext.getString(R.string.sNoMoreData));
			}

			DownloadMapUtils.addCountryIcon(mContext,countryIcon, DownloadMapUtils.getCountryIcon(downloadInfo.getCityId()));
			// The country name shows only when it is non-empty and differs from the city title, so
			// the same name is not shown twice.
			if(!TextUtils.isEmpty(downloadInfo.getCountryName()) &&  !downloadInfo.getCountryName().equals(downloadInfo.getCityItemInfo().getTitle())){
				countryname.setText(downloadInfo.getCountryName());
			}else{
				countryname.setVisibility(View.GONE);
			}
			cityName.setText(downloadInfo.getCityItemInfo().getTitle());
			cityInfo.setText(downloadInfo.getCityItemInfo().getCityList());
			try{
				// The size is treated as kilobytes and scaled to bytes, e.g. "2048" becomes
				// 2097152. A non-numeric size leaves the size text unchanged.
				long size = Long.parseLong(downloadInfo.getMapSize());
				String fileSize = UnitConvert.getFileSizeStr(size*1024, false);
				mapSize.setText(fileSize);
			} catch(Exception e) {
				
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {			
					Intent mapIntent = new Intent(mContext, MapDownloadActivity.class);
					// Tells MapDownloadActivity which city to show and flags the launch as a
					// search download.
					mapIntent.putExtra("mapId", downloadInfo.getCityId());
					mapIntent.putExtra("isSearchDownload", true);
					mContext.startActivity(mapIntent);
				}
			});
		}else{
			if(tipTextView!=null){
				tipTextView.setText(mContext.getString(R.string.sNoInformation));
			}
		}

    }

	
	

	
}
