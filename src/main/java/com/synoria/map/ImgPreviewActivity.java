/*
 * Shows a full-screen, swipeable image pager in one of two modes chosen by the intent. In
 * navigation mode ("bNavi") it starts with one placeholder page and asks the socket service for a
 * POI's online photos, which reach the list through mHandler; an 8-second Timer then closes the
 * screen, and each touch release restarts it. Otherwise it reads local ids, paths, online paths
 * and a start position from the intent and shows them. The "isMyTrip" flag swaps in the trip
 * adapter instead of the POI adapter, and a page indicator is shown only for 2 to 10 pages.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.synoria.bean.TripPhotoBean;
import com.synoria.buz.R;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.adapters.TripViewPagerAdapter;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.taxi.bean.GetPOIPhotosBean;
import com.synoria.utils.SocketServiceImp;
import com.synoria.views.HackyViewPager;
import com.synoria.views.PageSelectView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImgPreviewActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener {
	private static final String STATE_POSITION = "STATE_POSITION";
	private HackyViewPager mPager;
	private int pagerPosition;
	private PageSelectView pageSelectView;
	private long[] localPictures;
	private int packageId;
	/**
	 * In navigation mode this holds the placeholder and then the fetched photos; otherwise it is
	 * replaced by the intent's list, which may be null.
	 */
	private List<PhotoInfo> linePicture = new ArrayList<PhotoInfo>();
	private String[] paths;
	private String[] onlinePaths;
	private String OnlineRelativePath;
	/**
	 * True only when the page count was 2 to 10; onPageSelected moves the indicator only then.
	 */
	private boolean bDisplayPage;
	private boolean isMyTrip = false;
	private List<TripPhotoBean> tripDetailBeans;
	private String zipFullPath = "";
	PoiViewPagerAdapter adapter;
	private TripViewPagerAdapter tripAdapter;
	private boolean bNavi;
	private long poiId;
	/**
	 * Auto-close timer, used only in navigation mode; a new one is created each time the 8-second
	 * countdown restarts.
	 */
	private Timer timer;
	private boolean autoPlay = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_img_preview);
		// Must run before initView, which builds the adapters from the fields this fills.
		getIntentData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 8 * 1000 ms = 8 seconds, after which FinishTask closes the activity.
		if(bNavi){
			timer = new Timer();
			timer.schedule(new FinishTask(), 8 * 1000);
		}


	}

	private void getIntentData() {
		Intent intent = getIntent();
		OnlineRelativePath = intent.getStringExtra("OnlineRelativePath");
		isMyTrip = intent.getBooleanExtra("isMyTrip", false);
		tripDetailBeans = (List<TripPhotoBean>) intent
				.getSerializableExtra("tripBeans");
		bNavi=intent.getBooleanExtra("bNavi",false);
		// In navigation mode pagerPosition, paths and the other fields stay at their defaults, so
		// the pager opens on page 0.
		if(bNavi){
			poiId=intent.getLongExtra("poiId",0);
			if(Utils.isNetworkOK(this)){
				// The callback may run off the main thread, so the photos are sent through mHandler
				// and the list is filled and the UI updated on the main thread.
				SocketServiceImp.getOnlinePOIPhotoByPage(poiId, 2, 1, 30, new SocketServiceImp.SendServiceCallBack() {
					
					@Override
					public void callback(String vals) {
						
						try {
							if(vals!=null){
								GetPOIPhotosBean bean=new Gson().fromJson(vals, GetPOIPhotosBean.class);
								 
								 if(bean!=null&&bean.getPhotos()!=null){
									 // Null entries are dropped so the adapter never gets a null
									 // PhotoInfo; an empty result or a parse error sends nothing,
									 // and the placeholder page stays.
									 bean.getPhotos().removeAll(Collections.singleton(null));
									 if(bean.getPhotos().size()>0&&linePicture!=null){
										 mHandler.obtainMessage(PICTURE_CODE, bean.getPhotos()).sendToTarget();
									 }
								 } 
							}
							
						} catch (Exception e) {
							
						}
						
					}
				});
			}
		}else{
			zipFullPath = intent.getStringExtra("zipFullPath");
			pagerPosition = intent.getIntExtra("clickPos", 0);
			localPictures = intent.getLongArrayExtra("localPictures");
			packageId = intent.getIntExtra("packageId", 0);
			linePicture = (List<PhotoInfo>) intent
					.getSerializableExtra("linePictures");
			paths = intent.getStringArrayExtra("paths");
			onlinePaths = intent.getStringArrayExtra("onlinePaths");
		}
		
		// Read in both modes; initView uses it only to pass pagerPosition to the adapter as the
		// auto-play position.
		autoPlay=intent.getBooleanExtra("autoPlay", false);

	}

	private void initView() {
	
		pageSelectView = (PageSelectView) findViewById(R.id.pageSelectView);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		// The pager listener and the image listener below both restart the countdown, so swipes
		// and touches on the image both keep the screen open.
		if(bNavi)
			mPager.setOnTouchListener(this);
		adapter = new PoiViewPagerAdapter(ImgPreviewActivity.this,
				localPictures, packageId, linePicture);
		adapter.setOnlineRelativePaths(onlinePaths);
		adapter.setOnlineRelativePath(OnlineRelativePath);
		if(autoPlay){
			adapter.setAutoPlayPosition(pagerPosition);
		}
		adapter.setZipFullPath(zipFullPath);
		adapter.setLocalPhotoPaths(paths);
		adapter.setCurrentPosition(pagerPosition);
		tripAdapter = new TripViewPagerAdapter(ImgPreviewActivity.this,
				tripDetailBeans);
		if(bNavi){
			// Adds one empty PhotoInfo so the pager has a page before the online photos arrive;
			// it is cleared on the main thread when real photos come.
			linePicture.add(new PhotoInfo());
			adapter.setOnImageTouchListener(new PhotoViewAttacher.ImageTouchListener() {
				
				@Override
				public void onTouch(int curScroll) {
					// Down stops the countdown while a finger is on the image; up starts a new
					// 8-second one, so the screen closes 8 s after the last release.
					if (curScroll == MotionEvent.ACTION_DOWN) {
						timer.cancel();
						timer.purge();
						
					} else if(curScroll==MotionEvent.ACTION_UP){
						timer = new Timer();
						timer.schedule(new FinishTask(), 8 * 1000);
					}					
				}
			});
		}
		adapter.setCanZoom(true);
		tripAdapter.setCanZoom(true);
		// Both adapters are built and configured, but only one is attached.
		if (isMyTrip) {
			mPager.setAdapter(tripAdapter);
		} else {
			mPager.setAdapter(adapter);
		}
		// For example 1 page or 11 pages leaves bDisplayPage false and the indicator unset; 4
		// pages gives it 4 dots.
		if (mPager.getAdapter().getCount() > 1
				&& mPager.getAdapter().getCount() <= 10) {
			bDisplayPage = true;
			pageSelectView.setPageCount(mPager.getAdapter().getCount());
		}
		mPager.setOnPageChangeListener(pageChangeListener);
		mPager.setCurrentItem(pagerPosition);
		pageSelectView.setSelectIndex(pagerPosition);
	}

	// 点击事件的监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.dorlanor.R.id.btnBack:
			finish();
			break;

		default:
			break;
		}

	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		// 当新的页面被选中时调用
		@Override
		public void onPageSelected(int position) {
			if (bDisplayPage)
				pageSelectView.setSelectIndex(position);
			// The POI adapter's position is updated even when the trip adapter is the one shown.
			if (adapter != null) {
				adapter.setCurrentPosition(position);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// 页面状态改变的时候调用
		@Override
		public void onPageScrollStateChanged(int i) {

		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = getWindow()
				.getAttributes();
		// Resets the window width to the display's width after a rotation.
		p.width = d.getWidth();
		getWindow().setAttributes(p);
		
		RelativeLayout.LayoutParams lpparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Only pages the pager currently holds as children are resized; pages built later are not
		// touched here.
		for (int i = 0; i < mPager.getChildCount(); i++) {
			mPager.getChildAt(i).findViewById(R.id.fragment_show_image).setLayoutParams(lpparams);
		}
		if(adapter!=null){
			adapter.switchScreen();
		}
	}

	private final int PICTURE_CODE=2;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PICTURE_CODE:
				// Clearing first removes the placeholder, so 5 fetched photos give 5 pages rather
				// than 6.
				linePicture.clear();
				linePicture.addAll((List<PhotoInfo>) msg.obj);
				
				if(linePicture!=null&&linePicture.size()>=1&&adapter!=null){
					adapter.notifyDataSetChanged();
					// Same 2-to-10 rule as initView: 5 photos show a 5-page indicator, 12 show
					// none.
					if (adapter.getCount() > 1
							&& adapter.getCount() <= 10) {
						bDisplayPage = true;
						pageSelectView.setPageCount(adapter.getCount());
					}
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			timer.cancel();
			timer.purge();
			
		} else if(event.getAction()==MotionEvent.ACTION_UP){
			timer = new Timer();
			timer.schedule(new FinishTask(), 8 * 1000);
		}
		// Returns false so the pager still handles the swipe itself.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops a pending FinishTask from calling finish() after the activity is
		// destroyed.
		if(timer!=null){
			timer.cancel();
			timer.purge();
		}
		if(adapter!=null)
			adapter.recycleView();
	}
	

/**
 * Runs on the Timer's own background thread and closes the activity.
 */
public class FinishTask extends TimerTask
{
	@Override
	public void run() {
		
		finish();
	}
	
}

}
