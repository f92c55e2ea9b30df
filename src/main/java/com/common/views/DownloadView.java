/*
 * A three-tab map download screen: a ViewPager of downloading, downloaded and to-update fragments,
 * with a sliding tab strip and hand-built tab titles. Construction casts the context to
 * FragmentActivity, inflates the layout, restores saved downloads into the queues in the paused
 * state, and only then builds the fragments and tabs. setCurrentMapCenterId relies on that order,
 * since it needs downloadingFragment to exist. initOtherApkDownloadInfo rebuilds the shared queue
 * of maps fetched on behalf of other packages.
 */
package com.common.views;

import com.common.utils.CommonConstant;
import com.synoria.views.PagerSlidingTabStrip;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.DownloadInfo;
import com.common.download.ApkDownloadMapInfo;
import com.common.download.DownloadMapUtils;
import com.common.download.DownloadQueueUtils;
import com.common.download.DownloadTTSUtils;
import com.common.download.MapDownloadFileInfo;
import com.common.download.PagerSlidingTabAdapter;
import com.common.download.SaveFileDownloadUtils;
import com.common.fragments.MapDownloadedFragment;
import com.common.fragments.MapDownloadingFragment;
import com.common.utils.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams") public class DownloadView extends LinearLayout {
	private LayoutInflater mInflater;
	private PagerSlidingTabStrip pagerTabStrip;
	private ViewPager viewPager;
	private MapDownloadedFragment updateFragment;
	private MapDownloadingFragment downloadingFragment;
	private MapDownloadedFragment downloadedFragment;
	/**
	 * 0 means no current map; it is set only when the id is not already being downloaded for
	 * another package.
	 */
	private int mapCenterId;
	private Context mContext;
	private FragmentActivity activity;
	private LinearLayout tabLayout;
	private int searchDownloadId;
	private boolean isSearchDownload;
	private TextView titleTv;
 
	/**
	 * The context must be a FragmentActivity; any other context fails the cast at construction.
	 */
	public DownloadView(Context context) {
		super(context);
		mContext = context;
		activity = (FragmentActivity) context;
		initView();
	}

	public DownloadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		activity = (FragmentActivity) context;
		initView();
	}

	public DownloadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		activity = (FragmentActivity) context;
		initView();
	}

	@SuppressLint("ResourceAsColor") public void initView() {
		mInflater = LayoutInflater.from(mContext);
		View layout = mInflater.inflate(R.layout.download_view, null);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		pagerTabStrip = (PagerSlidingTabStrip)layout.findViewById(R.id.slidingTabStrip);
		viewPager = (ViewPager)layout.findViewById(R.id.download_viewpager);
		// A limit of 3 with three pages keeps every fragment alive while the user swipes between
		// tabs.
		viewPager.setOffscreenPageLimit(3);
		tabLayout = (LinearLayout)layout.findViewById(R.id.tab_layout);
		addView(layout);
		initDownloadQueue();
		fillView();
	}
	
	//设置当前地图的ID
	public void setCurrentMapCenterId(int currentMapCenterId , boolean isAutoDownload){
		// Maps already downloading for another package are left alone, and mapCenterId keeps its
		// previous value.
		if (DownloadMapUtils.isInOtherApkDownload(currentMapCenterId)) {
			return;
		}
		mapCenterId = currentMapCenterId;
		if(mapCenterId != 0 && downloadingFragment!= null){
			View view = downloadingFragment.addMapCenterMap(currentMapCenterId);
			// With isAutoDownload set, a tap is simulated on the row returned for this map; a null
			// view means nothing is clicked.
			if(isAutoDownload && view!= null)
				view.performClick();
		}
	}
	
	/**
	 * Every saved record is reset to the paused state before it is queued. Ids that isTTSId
	 * accepts go to the TTS queue and all others go to the map queue; a null or empty list adds
	 * nothing.
	 */
	public void initDownloadQueue(){
		List<DownloadInfo> infos = DownloadMapUtils.getDatabaseDownloadList();
		if (infos != null && infos.size()>0) {
			for (int i = 0; i < infos.size(); i++) {
				DownloadInfo mInfo = infos.get(i);
				mInfo.setDownloadState(CommonConstant.DOWNLOAD_STATE_PAUSE);
				if (!DownloadMapUtils.isTTSId(mInfo.getCityId())) {
					DownloadQueueUtils.addDownloadQueue(mInfo);
				}else {
					DownloadTTSUtils.addDownloadQueue(mInfo);
				}
			}
		}
	}
	
	/**
	 * Clears the shared otherApkDownloadQueue first, so repeated calls do not duplicate entries.
	 * For each package entry, every map id that getDownloadInfoById resolves is tagged with that
	 * package name and added. Unresolved ids and packages with no map list are skipped.
	 */
	public void initOtherApkDownloadInfo() {
		CommonApplication.otherApkDownloadQueue.clear();
		List<ApkDownloadMapInfo> apkDownloadInfos = SaveFileDownloadUtils.getOtherApkDownloadMap();
		for (int i = 0; i < apkDownloadInfos.size(); i++) {
			ApkDownloadMapInfo apkDownloadMapInfo = apkDownloadInfos.get(i);
			if (apkDownloadMapInfo.getMapInfos()!= null && apkDownloadMapInfo.getMapInfos().size()>0) {
				for (int j = 0; j < apkDownloadMapInfo.getMapInfos().size(); j++) {
					MapDownloadFileInfo mapDownloadFileInfo = apkDownloadMapInfo.getMapInfos().get(j);
					DownloadInfo apkInfo = DownloadMapUtils.getDownloadInfoById(mapDownloadFileInfo.getCityId());
					if (apkInfo != null) {
						apkInfo.setFromPackageName(apkDownloadMapInfo.getPackageName());
						CommonApplication.otherApkDownloadQueue.add(apkInfo);
					}
				}
			}
		}
	}

	public void fillView(){
		List<Fragment> mFragmentList = new ArrayList<Fragment>();
		downloadingFragment = new MapDownloadingFragment();
		mFragmentList.add(downloadingFragment);
		downloadedFragment = new MapDownloadedFragment();
		mFragmentList.add(downloadedFragment);
		updateFragment = new MapDownloadedFragment();
		updateFragment.isUpdatePage(true);
		mFragmentList.add(updateFragment);
		// When isDayNight is true the plain selectors are used, otherwise the night variants;
		// titles and tab order are the same either way.
		if(CommonApplication.isDayNight){
			setFragmentTabs(mFragmentList,new int[] { R.drawable.selector_map_download_unfinished,
				R.drawable.selector_map_download_finished,
				R.drawable.selector_map_download_toupdate },
				new int[] { R.string.sUnDownloaded, R.string.sDownloaded,
				R.string.sToUpdate }, 0);
		}else{
			setFragmentTabs(mFragmentList,new int[] { R.drawable.selector_map_download_unfinished_night,
				R.drawable.selector_map_download_finished_night,
				R.drawable.selector_map_download_toupdate_night },
				new int[] { R.string.sUnDownloaded, R.string.sDownloaded,
				R.string.sToUpdate }, 0);
		}
  	}
	
	/**
	 * imgIds and strIds must have at least as many entries as listFragments, matched by position.
	 * Titles are added to tabLayout in that order and the adapter gets the same list, so index i
	 * of each lines up.
	 */
	public void setFragmentTabs(List<Fragment> listFragments, int[] imgIds,
			int[] strIds, int showPos) {
		int size = listFragments.size();
		for (int i = 0; i < size; i++) {
			View nearbyTabTitleView = mInflater.inflate(R.layout.nearby_tab_title_item, null);
			TextView tabName = (TextView) nearbyTabTitleView.findViewById(R.id.tab_name);
			// The cast requires tab_name's parent in the item layout to be a LinearLayout; its
			// width is forced to wrap its text.
			LinearLayout.LayoutParams param = (LayoutParams) tabName.getLayoutParams();
			param.width = LayoutParams.WRAP_CONTENT;
			tabName.setLayoutParams(param);
			ImageView tabImg = (ImageView) nearbyTabTitleView.findViewById(R.id.tab_img);
			tabName.setText(strIds[i]);
			tabImg.setImageResource(imgIds[i]);
			tabLayout.addView(nearbyTabTitleView);
		}

		PagerSlidingTabAdapter slidTabAdapter = new PagerSlidingTabAdapter(activity.getSupportFragmentManager(), listFragments);
		viewPager.setAdapter(slidTabAdapter);
		pagerTabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(showPos,true);
	}
}
