/*
 * Drives a screen where the user picks a point by moving the map under a fixed flag marker and
 * then confirms one of the points found there. Map gestures reach the activity through the
 * GestureCallBack field; each drag, double tap or recenter calls getCenterPoiInfo, which runs a
 * CTopWnd query on SynoriaApplication.zorroHandler and stores the converted items in mInfoBarList.
 * That runnable then sends SHOW_DETAIL_VIEW to mHandle, which builds one ViewPager page per item
 * on the thread that created the activity. Confirming the current page hands it to the flow named
 * by SynoriaApplication.currState and finishes. A compass, a local-name toggle and an optional
 * draggable taxi hover button sit on top of the map.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.bean.MPoint;
import com.synoria.bean.SearchResultItem;
import com.synoria.buz.R;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.buz.utils.Consts;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.adapters.ViewPagerAdapter;
import com.synoria.map.bean.CenterMapBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.logics.CommonUseAddrLogic;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TripLogic;
import com.synoria.receivers.GpsStatusChangeReceiver;
import com.synoria.runnable.RotateMapRunnable;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DireSensorUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CusGLSurfaceView;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.RoundedImageView.RoundedImageView;
import com.synoria.views.SeekView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SelectFromMapActivity extends BaseMapActivity implements View.OnClickListener{
	private View titleView,bottomView;
	private ImageView compassImg,localImg,hoverButton;
	private SeekView seekView;
	private InfoBarItem infoBarItem;
	private ViewPager viewPager;
	private View flagView ;
	private FrameLayout mapContainer;
	private View leftBtn;
	private View rightBtn;
	/**
	 * Set when a move gesture passes the 3dp threshold; the delayed ACTION_UP handler reads it to
	 * show the recenter button and query the center once more, then clears it.
	 */
	private boolean isMove=false;
	private View rectnterView;
	private View llCompass,localswitchll;
	private ViewPagerAdapter pagerAdapter;
	private List<InfoBarItem> mInfoBarList;
	private View searchView;
	private boolean beanType;
	private View topView;
	private View rlDetailView;
	private boolean isCanSearch;
	/**
	 * Raw screen coordinates of the previous touch event, so each ACTION_MOVE shifts the hover
	 * button by the delta since the last event.
	 */
	private int hoverLastX;
	private int hoverLastY;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private RelativeLayout.LayoutParams hoverImgBtnParams;
	/**
	 * Raw coordinates of the ACTION_DOWN, kept unchanged during the drag so that ACTION_UP
	 * measures the total travel.
	 */
	private int hoverDownX;
	private int hoverDownY;
	/**
	 * Written on ACTION_UP, which arrives before the view's click dispatch. The hover button's
	 * click listener opens its page only when this is true.
	 */
	private boolean clickormove;
	/**
	 * Largest margins that keep the 60dp hover button inside the layout, recomputed when the size
	 * or orientation changes.
	 */
	private int maxLeftMargin;
	private int maxTopMargin;

	/**
	 * Lets the user drag the hover button inside the screen. Returning false leaves the event to
	 * the view, so a short tap still reaches the click listener.
	 */
	private View.OnTouchListener hoverTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					hoverLastX  = (int) event.getRawX();
					hoverLastY = (int)event.getRawY() ;
					hoverDownX = hoverLastX ;
					hoverDownY = hoverLastY ;
					break ;
				case MotionEvent.ACTION_UP: {
					// a release within 5px of the press counts as a click
					int offsetX = (int) (event.getRawX()-hoverDownX) ;
					int offsetY = (int) (event.getRawY()-hoverDownY) ;
					// Example: pressed at (100, 200) and released at (103, 198) gives offsets 3
					// and -2, so clickormove is true; a release at (110, 200) gives 10 and marks a
					// move.
					if (Math.abs(offsetX)  <= 5 && Math.abs(offsetY) <= 5) {
						clickormove = true;
					}else {
						clickormove = false;
					}
					// Moving with layout() alone is undone at the next layout pass; storing the
					// final left/top as margins in new 60dp params keeps the button where it was
					// dropped.
					hoverImgBtnParams = new RelativeLayout.LayoutParams
							( Tools.dip2px(SelectFromMapActivity.this,60)
									, Tools.dip2px(SelectFromMapActivity.this,60)) ;
					hoverImgBtnParams.leftMargin = v.getLeft();
					hoverImgBtnParams.topMargin = v.getTop();
					Debuglog.i("**","Select Map Page TopMargin-->"+v.getTop()) ;
					hoverImgBtnParams.setMargins(v.getLeft() ,v.getTop(),0,0) ;
					v.setLayoutParams(hoverImgBtnParams);
				}
				break ;
				case MotionEvent.ACTION_MOVE:
					// Adds the finger delta to all four edges, then pins any edge that crosses the
					// screen while keeping the button's size.
					int dx = (int) event.getRawX() - hoverLastX;
					int dy = (int) event.getRawY() - hoverLastY;
					int left = v.getLeft() + dx;
					int top = v.getTop() + dy;
					int right = v.getRight() + dx;
					int bottom = v.getBottom() + dy;
					if (left < 0) {
						left = 0;
						right = left + v.getWidth();
					}
					// Example: screenWidth 1080, width 180, left moved to 950 gives right 1130, so
					// right becomes 1080 and left 900.
					if (right > screenWidth) {
						right = screenWidth;
						left = right - v.getWidth();
					}
					if (top < 0) {
						top = 0;
						bottom = top + v.getHeight();
					}
					if (bottom > screenHeight) {
						bottom = screenHeight;
						top = bottom - v.getHeight();
					}
					v.layout(left, top, right, bottom);
					hoverLastX = (int) event.getRawX();
					hoverLastY = (int) event.getRawY();
					Debuglog.i("**","onMove Bottom"+bottom) ;
					break;
			}
			return false;
		}
	};

	/**
	 * Finger position at the last down event. ACTION_MOVE measures distance from here, and it is
	 * not updated while moving.
	 */
	float lastX,lastY;
	/**
	 * Map gesture handler that the shared GL surface calls for touches, hits, scale or rotate
	 * ends, double taps and rotation.
	 */
	private GestureCallBack gesture=new GestureCallBack() {
		// Polls for seek-bar inactivity. It is cancelled on the next touch down and recreated in
		// upCallBack.
		private Timer seekTimer;
		@Override
		public void callBack(int action,int mode,MotionEvent event) {
		switch(action)
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
            lastX=event.getX();
            lastY=event.getY();
			// A new touch stops the hide timer and stamps the seek view's last-operation time, so
			// the bar does not count idle time across gestures.
			if(seekTimer!=null){
				seekTimer.cancel();
				seekTimer=null;
				seekView.setLastOperTime();
			}
			if(seekView.getVisibility() == View.VISIBLE){
				seekView.setVisibility(View.GONE);
			}

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Waits 100 ms before restoring the views. If the map was dragged, it shows the
			// recenter button and runs one more center query at the front of the queue.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(topView.getVisibility()==View.GONE)
						topView.setVisibility(View.VISIBLE);
					if(bottomView.getVisibility()==View.GONE)
						bottomView.setVisibility(View.VISIBLE);
					if(llCompass.getVisibility()==View.GONE)
						llCompass.setVisibility(View.VISIBLE);
					if (isMove){
						rectnterView.setVisibility(View.VISIBLE);
						isMove = false;
						getCenterPoiInfo(true,null,null);

					}
				}
			},100);
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_MOVE:
			// Only these mode values count as map movement. Others, such as a plain tap, do not
			// start a center query.
			if (mode==3||mode==5||mode==4||mode==2){
				float disx=event.getX()-lastX;
				float disy=event.getY()-lastY;
				float dis=(float) Math.sqrt(disx*disx+disy*disy);
				// Once the finger is more than 3dp from its down point, every further move event
				// re-runs the center query so the detail bar follows the flag.
				if(dis>Tools.dp2Px(SelectFromMapActivity.this, 3))
				{
					isMove = true;
					CTopWnd.SetPosStyle(2);
					getCenterPoiInfo(true,null,null);
				}
			}
			break;
		}
		}

		@Override
		public void callResult(Object result,boolean bLongPress) {
			// bHasResult ends up true exactly when result holds at least one item.
			SearchResultItem[] clickItem = (SearchResultItem[])result;
			if (clickItem != null) {
				int i =0;
				for (i=0; i<clickItem.length; i++)
				{
					if (clickItem[i].m_poiId != 0)
					{
						break;
					}
				}
			}
			boolean bHasResult = clickItem != null && clickItem.length > 0;

			if(!bHasResult)
			{
				// No hit: when a point was already shown, resets flag 8 to that point's
				// coordinates without a refresh and hides the detail bar.
				if(infoBarItem!=null)
				{
					MapLogic.setFlagPositionNoRefresh(false, 8, (float)infoBarItem.m_fx, (float)infoBarItem.m_fy);
					mInfoBarList=null;
					if(rlDetailView.getVisibility()==View.VISIBLE)
						rlDetailView.setVisibility(View.GONE);
				}
			}else {
				// Hit: converts every returned result to an InfoBarItem. Passing the list to
				// getCenterPoiInfo moves the map to the first item and shows all of them as pages.
				SearchResultItem[] items = (SearchResultItem[]) result;
				mInfoBarList = new ArrayList<InfoBarItem>();
				List<SearchResultItem> searchList = Arrays.asList(items);
				for (SearchResultItem searchResultItem : searchList) {
					InfoBarItem barItem = PoiLogic.getInstance().searchResult2Inforbar(searchResultItem, 0, "");
					mInfoBarList.add(barItem);
				}
				infoBarItem=mInfoBarList.get(0);
                getCenterPoiInfo(false,infoBarItem,mInfoBarList);
			}
		}

		@Override
		public void upCallBack(int mode) {
			if (mode==5)
			{
				isCompassMode=false;
				float angle= CTopWnd.GetAngle();
				Tools.setIconRotate(Tools.compassDegree(angle), compassImg);
			}else if(mode==3)
			{
				// seek bar scale is the inverse of the map level
				int scale=26-(int)CTopWnd.GetLevel()+1;
				// Example: map level 16 gives a bar scale of 26 - 16 + 1 = 11; a higher level
				// gives a lower scale.
				seekView.setBarStyle(3,scale,SynoriaApplication.m_topWnd, true, null);
				seekView.setVisibility(View.VISIBLE);
			}
			seekView.setLastOperTime();
			seekTimer = new Timer();
			// Checks every 50 ms from now. When more than 5000 ms pass since the last operation,
			// it asks mHandle to hide the bar, because this task runs on the Timer's thread and
			// not on the view's thread.
			seekTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(DateUtils.getCurrTime()-seekView.getLastOperTime()>5000L)
					{
						mHandle.sendEmptyMessage(HIDE_SEEKVIEW);
						if(seekTimer!=null)
							seekTimer.cancel();
					}
				}
			},0,50);
		}

		@Override
		public void doubleClick() {
			// A double tap changes the map, so the point under the flag is queried again at the
			// front of the queue.
			getCenterPoiInfo(true,null,null);
		}

		@Override
		public void onScrollEnd() {

		}

		@Override
		public void clickSubway() {

		}

		@Override
		public void onRotating() {
			// Keeps the compass icon turned with the map while a rotation gesture is in progress.
			float angle=CTopWnd.GetAngle();
			Tools.setIconRotate(Tools.compassDegree(angle), compassImg);
		}
	};
	 /**
	  * Index of the page to show after the pager is rebuilt. showDetailView sets it; a later
	  * rebuild with no matching item keeps the old value.
	  */
	 int currItem=0;
	private ViewPager.OnPageChangeListener detailPageListener=new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Keeps infoBarItem on the selected page, so the confirm branches that read the field
			// use the page the user sees.
			judgeIsShowSildeBtn(pagerAdapter.getCount(), position);
			infoBarItem=mInfoBarList.get(position);
			SynoriaApplication.zorroHandler.post(new Runnable() {
				
				@Override
				public void run() {
					setPostion((float)infoBarItem.m_fx, (float)infoBarItem.m_fy);
				}
			});
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_from_map);
		SetTitleText(com.dorlanor.R.string.sSelectOnMap);
		// Must run before fillView, which reads isCanSearch to choose between the search box and
		// the plain title.
		getIntentData();
		// Receives GPS status broadcasts and forwards them to GpsListener; unregistered in
		// onDestroy.
		gpsStatusChangeReceiver = new GpsStatusChangeReceiver(GpsListener);
		IntentFilter gpsStatusFilter = new IntentFilter();
		gpsStatusFilter.addAction("com.synoria.buz.action.gps.status.change");
		registerReceiver(gpsStatusChangeReceiver, gpsStatusFilter);
		screenHeight = Tools.getScreenHeight(this);
		screenWidth = Tools.getScreenWidth(this);

		CustomRelativeLayout customRelativeLayout = (CustomRelativeLayout) findViewById(R.id.set_view);
		// Keeps the screen size and hover-button limits equal to the root layout's real size,
		// which the drag clamp and orientation handlers read.
		customRelativeLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				screenWidth = w;
				screenHeight = h;
				maxLeftMargin = w - Tools.dip2px(SelectFromMapActivity.this,60);
				maxTopMargin = h - Tools.dip2px(SelectFromMapActivity.this,60);
			}
		});
		fillView();
		initListener();
        // Turns flag 8 off before the first query; the same call is made on every exit path.
        CTopWnd.SetFlagValid(8, false);
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				// Runs on zorroHandler because it calls CTopWnd. Results return to the UI only
				// through mHandle messages.
				boolean isShowLocalAddress = CTopWnd.IsShowLocalAddressBtn();
				mHandle.sendMessage(mHandle.obtainMessage(IS_SHOW_LOCAL_ADRESS_BTN, isShowLocalAddress));
				mInfoBarList = new ArrayList<>();
				// A point passed in the intent becomes the only entry; otherwise the street point
				// query with arguments (0, 0, true) supplies the list, and its first item becomes
				// current.
				if(infoBarItem != null){
					mInfoBarList.add(infoBarItem);
				}else{
					SearchResultItem[] items = CTopWnd.SelectMapStreetPoint(0, 0, true);
					List<SearchResultItem> searchList = Arrays.asList(items);
					for (SearchResultItem searchResultItem : searchList) {
						InfoBarItem barItem = PoiLogic.getInstance().searchResult2Inforbar(searchResultItem, 0, "");
						mInfoBarList.add(barItem);
					}
					infoBarItem = mInfoBarList.get(0);
				}
                getCenterPoiInfo(false,infoBarItem,mInfoBarList);
			}
		});
	}

	/**
	 * Reads the launch extras: whether to show the search box, an optional InfoBarItem to start
	 * with, and a flag copied into SelectPosBean in the experience flow.
	 */
	public void getIntentData(){
		Intent intent = getIntent();
		isCanSearch = intent.getBooleanExtra("isCanSearch", false);
		infoBarItem = (InfoBarItem) intent.getSerializableExtra("infoBarItem");
		beanType = intent.getBooleanExtra("beanType", false);
	}
	
	private void initListener() {
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		rectnterView.setOnClickListener(this);
		
	}
	@Override
	public void landscape() {
		// After the new orientation, recomputes the limits from the screen size and, 100 ms later,
		// pulls the dragged hover button back inside them.
		super.landscape();
		screenHeight = Tools.getScreenHeight(this);
		screenWidth = Tools.getScreenWidth(this);
		maxLeftMargin = screenWidth - Tools.dip2px(SelectFromMapActivity.this,60);
		maxTopMargin = screenHeight - Tools.dip2px(SelectFromMapActivity.this, 60);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (hoverImgBtnParams!=null) {
					int leftMargin = hoverImgBtnParams.leftMargin;
					int topMargin = hoverImgBtnParams.topMargin;
					Debuglog.i("buttonmargin", "leftMargin="+leftMargin+",topMargin="+topMargin);
					// Example: screenWidth 1920 with 60dp as 120 px gives maxLeftMargin 1800, so a
					// saved leftMargin of 1850 becomes 1800 while 1500 is kept.
					if (maxTopMargin<=topMargin) {
						hoverImgBtnParams.topMargin = maxTopMargin;
					}else{
						hoverImgBtnParams.topMargin = topMargin;
					}
					if(maxLeftMargin <=leftMargin){
						hoverImgBtnParams.leftMargin = maxLeftMargin;
					}else{
						hoverImgBtnParams.leftMargin = leftMargin;
					}
					Debuglog.i("buttonmargin", "maxLeft="+maxLeftMargin+",maxTop="+maxTopMargin+",leftMargin="+hoverImgBtnParams.leftMargin+",topMargin="+hoverImgBtnParams.topMargin);
					hoverImgBtnParams.setMargins(hoverImgBtnParams.leftMargin ,hoverImgBtnParams.topMargin,0,0) ;
					hoverButton.setLayoutParams(hoverImgBtnParams);
				}

			}
		},100);

	}
	@Override
	public void portrait() {
		// Same clamping as landscape(), applied after switching to portrait.
		super.portrait();
		screenHeight = Tools.getScreenHeight(this);
		screenWidth = Tools.getScreenWidth(this);
		maxLeftMargin = screenWidth - Tools.dip2px(SelectFromMapActivity.this,60);
		maxTopMargin = screenHeight - Tools.dip2px(SelectFromMapActivity.this,60);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (hoverImgBtnParams!=null) {
					int leftMargin = hoverImgBtnParams.leftMargin;
					int topMargin = hoverImgBtnParams.topMargin;
					Debuglog.i("buttonmargin", "leftMargin="+leftMargin+",topMargin="+topMargin);
					if (maxTopMargin<=topMargin) {
						hoverImgBtnParams.topMargin = maxTopMargin;
					}else{
						hoverImgBtnParams.topMargin = topMargin;
					}
					if(maxLeftMargin <=leftMargin){
						hoverImgBtnParams.leftMargin = maxLeftMargin;
					}else{
						hoverImgBtnParams.leftMargin = leftMargin;
					}
					Debuglog.i("buttonmargin", "maxLeft="+maxLeftMargin+",maxTop="+maxTopMargin+",leftMargin="+hoverImgBtnParams.leftMargin+",topMargin="+hoverImgBtnParams.topMargin);
					hoverImgBtnParams.setMargins(hoverImgBtnParams.leftMargin ,hoverImgBtnParams.topMargin,0,0) ;
					hoverButton.setLayoutParams(hoverImgBtnParams);
				}

			}
		},100);

	}
	/**
	 * Finds the views, wires their listeners and places the application's shared map surface in
	 * this screen's container.
	 */
	private void fillView()
	{
		topView=findViewById(R.id.top_view);
		final CustomRelativeLayout cusLayout = (CustomRelativeLayout)findViewById(R.id.set_view) ;
		// Any size change of the root layout refreshes the map 100 ms later.
		cusLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				Debuglog.i("flagView", "parent w=" + w + ",h=" + h);
				mHandle.postDelayed(new Runnable() {
					@Override
					public void run() {
						MapLogic.refreshMap();
					}
				},100) ;
			}
		});
		titleView=findViewById(com.dorlanor.R.id.title_view);
		flagView=findViewById(R.id.flag_view);
		searchView = findViewById(com.dorlanor.R.id.search_view);
		if (isCanSearch) {
			searchView.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.GONE);
		}else {
			searchView.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
		}
		searchView.setOnClickListener(this);
		bottomView=findViewById(R.id.ll_map_bottom_view);
		rlDetailView = findViewById(R.id.rl_detail_layout);
		seekView=(SeekView)findViewById(R.id.seekView);
		rectnterView=findViewById(R.id.recenter);
		viewPager=(ViewPager)findViewById(R.id.detail_viewpager);
		viewPager.setOnPageChangeListener(detailPageListener);
		leftBtn=findViewById(R.id.detail_slide_left_button);
		rightBtn=findViewById(R.id.detail_slide_right_button);
		findViewById(R.id.detail_set_tv).setOnClickListener(this);
		mapContainer=(FrameLayout) findViewById(R.id.fl_map_container);
		llCompass=findViewById(R.id.ll_compass_local);
        compassImg=(ImageView)findViewById(R.id.compass);
        compassImg.setOnClickListener(this);
        localswitchll = findViewById(R.id.local_switch_ll);
        localImg=(ImageView)findViewById(com.dorlanor.R.id.local_img);
        localImg.setOnClickListener(this);
		findViewById(R.id.search_back_btn).setOnClickListener(this);
		// The GL surface is owned by SynoriaApplication. This screen registers its own gesture
		// callback and inserts the surface at index 0, so it is drawn beneath the flag and the
		// other overlays.
		CusGLSurfaceView surfaceView=SynoriaApplication.getInstance().getSurfaceView();
		surfaceView.setGestureCallBack(gesture,this,false);
		mapContainer.addView(surfaceView,0);
		hoverButton = (ImageView)findViewById(R.id.hover_button);
		isShowTaxiHover();
	}

	private final int IS_SHOW_TAXI_HOVER = 5;
	/**
	 * Sets up the hover button only when the transport setting is 9; the package id of the map
	 * center decides its icon in the IS_SHOW_TAXI_HOVER message.
	 */
	public void isShowTaxiHover () {
        if (SettingUtil.getInstance().getTransSpecies() == 9) {
			hoverButton.setOnTouchListener(hoverTouchListener);
			hoverButton.setOnClickListener(this);
            // The package id comes from CTopWnd on zorroHandler and is handed to mHandle, because
            // only the UI side may change hoverButton.
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    final int mapCenterPackageId = CTopWnd.GetMapCenterPackageId();
                    mHandle.sendMessage(mHandle.obtainMessage(IS_SHOW_TAXI_HOVER, mapCenterPackageId));
                }
            });
        }
    }


	
	@Override
	public void onResume() {
		super.onResume();
		// A new sensor helper is made on every resume; onPause unregisters it and clears the
		// field.
		sensorUtil=new DireSensorUtil(this);
        sensorUtil.registerSensorListener(direListener);
		localImg.setSelected(SettingUtil.getInstance().getShowLocalNameState());
		MapLogic.enterSelectPointStyle(true);
		SynoriaApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				CTopWnd.OnMapViewStyleChanged(2);
			}
		});
		
		// The angle is read now, and the icon is turned 100 ms later from this saved value.
		mapAngle= CTopWnd.GetAngle();
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Tools.setIconRotate(Tools.compassDegree(mapAngle), compassImg);
			}
		}, 100);
	}
    
	/**
	 * Finds the points to show and queues SHOW_DETAIL_VIEW. With a null item it queries the map
	 * under the flag tip; otherwise it uses the given list and moves the map to item.
	 */
	private void getCenterPoiInfo(final boolean bPostFront,final InfoBarItem item,final List<InfoBarItem> list){
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if(item == null){
					// query the map at the tip of the flag marker
					int left = (int) flagView.getX();
					int top = (int) flagView.getY();
					// Example: flag at (500, 800) with 40dp as 80 px gives a query point of (540,
					// 880), the center of the flag's bottom edge.
					int x = left + Tools.dip2px(SelectFromMapActivity.this, 40)/2;
					int y = top+ Tools.dip2px(SelectFromMapActivity.this, 40);
					SearchResultItem[] items = CTopWnd.SelectMapPoint(x, y);
					mInfoBarList  = new ArrayList<InfoBarItem>();
					List<SearchResultItem> searchList = Arrays.asList(items);
					for (SearchResultItem searchResultItem : searchList) {
						InfoBarItem barItem = PoiLogic.getInstance().searchResult2Inforbar(searchResultItem, 0, "");
						mInfoBarList.add(barItem);
					}
				}else{
					mInfoBarList = list;
				}
				infoBarItem= mInfoBarList.get(0);
				if(item != null){
					CTopWnd.SetPosition((float)item.m_fx, (float)item.m_fy);
					MapLogic.refreshMap();
				}
				// The views are built on mHandle's thread; this runnable only fills mInfoBarList
				// and infoBarItem.
				mHandle.sendEmptyMessage(SHOW_DETAIL_VIEW);
			}
		};
		// bPostFront puts the query ahead of work already waiting on zorroHandler; move, up and
		// double-tap queries use it.
		if(bPostFront){
			SynoriaApplication.zorroHandler.postAtFrontOfQueue(runnable);
		}else{
			SynoriaApplication.zorroHandler.post(runnable);
		}
	}
	
	/**
	 * Rebuilds the pager with one inflated page per item, showing its simple name and icon, and
	 * selects the page whose result text equals item's.
	 */
	private void showDetailView(List<InfoBarItem> mInfoBarList,InfoBarItem item)
	{
		if(rlDetailView.getVisibility()==View.GONE){
            rlDetailView.setVisibility(View.VISIBLE);
		}
		List<View> views=new ArrayList<View>();
		if (mInfoBarList.size() > 0) {
			int size = mInfoBarList.size();
			for (int i = 0; i < size; i++) {
				InfoBarItem tempItem = mInfoBarList.get(i);
				View view = getLayoutInflater().inflate(R.layout.detail_tv, null);
				view.findViewById(R.id.detatil_tv);
				TextView poiName =(TextView)view.findViewById(R.id.poi_name);
				RoundedImageView poiImg =(RoundedImageView)view.findViewById(R.id.poi_img);
				poiName.setText(tempItem.m_strSimpleName);
				PoiLogic.getInstance().setDetailPagePoiIcon(SelectFromMapActivity.this, poiImg, tempItem, isDayNight);
				views.add(view);
				// If several items share the text, the last match wins.
				if(TextUtils.equals(mInfoBarList.get(i).m_strResultText, item.m_strResultText))
				{
					currItem=i;
				}
			}
			pagerAdapter=new ViewPagerAdapter(views);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setCurrentItem(currItem);
			SynoriaApplication.zorroHandler.post(new Runnable() {
				
				@Override
				public void run() {
					setPostion((float)item.m_fx, (float)item.m_fy);
				}
			});
		}
		judgeIsShowSildeBtn(views.size(), currItem);
	}

	public void setPostion(float x,float y)
	{
	}

	/**
	 * Shows the arrows that lead to existing pages. Example with 3 pages: page 0 shows only right,
	 * page 2 only left, page 1 both; one or no page hides both.
	 */
	private void judgeIsShowSildeBtn(int poiSize,int currPosition)
	{
		if(poiSize>1)
		{
			if(currPosition == 0){
				leftBtn.setVisibility(View.GONE);
				rightBtn.setVisibility(View.VISIBLE);
			}else if(currPosition == poiSize-1){
				leftBtn.setVisibility(View.VISIBLE);
				rightBtn.setVisibility(View.GONE);
			}else{
				leftBtn.setVisibility(View.VISIBLE);
				rightBtn.setVisibility(View.VISIBLE);
			}
		}else{
			leftBtn.setVisibility(View.GONE);
			rightBtn.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code ADDR_SET (113) with RESULT_OK is handled: the flags are removed and
		// this screen also returns OK and closes.
		if(requestCode == ADDR_SET && Activity.RESULT_OK == resultCode) {
			MapLogic.removeAllFlags();
			setResult(Activity.RESULT_OK,new Intent());
			finish();
		}
	}

	@Override
	public void onClickBack(View view) {
		switch (view.getId()) {
			case com.dorlanor.R.id.btnBack:
                CTopWnd.SetFlagValid(8, false);
				finish();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; the field is cleared so the next resume makes a
		// new helper.
		sensorUtil.unregisterSensorListener();
		sensorUtil=null;
        CTopWnd.SetFlagValid(8, false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back turns flag 8 off before the default back handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK)
            CTopWnd.SetFlagValid(8, false);
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.compass:
		{
			float angle=CTopWnd.GetAngle();
			// A rotated map is turned back to north and leaves compass mode. On an unrotated map
			// the tap toggles compass mode, and turning it off also calls the reset.
			if(Math.abs(angle)>0)
			{
				int degree =(int) Tools.radia2Degree(CTopWnd.GetAngle());
				MapLogic.setMapRoate2Zero(degree,compassImg);
				isCompassMode=false;
			}
			else
			{
				if (isCompassMode) {
					isCompassMode=false;
					int degree =(int) Tools.radia2Degree(CTopWnd.GetAngle());
					MapLogic.setMapRoate2Zero(degree,compassImg);
				}else {
					isCompassMode=true;
				}
			}
		}
			break;
		case com.dorlanor.R.id.local_img:
			// Flips the saved local-name setting, updates the icon and writes preference 4 (1 on,
			// 0 off) on zorroHandler before refreshing the map.
			if(SettingUtil.getInstance().getShowLocalNameState()){
				SettingUtil.getInstance().saveShowLocalNameState(false);
				localImg.setSelected(SettingUtil.getInstance().getShowLocalNameState());
				SynoriaApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 0, false);
						MapLogic.refreshMap();
					}
				});
			}else {
				SettingUtil.getInstance().saveShowLocalNameState(true);
				localImg.setSelected(SettingUtil.getInstance().getShowLocalNameState());
				SynoriaApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 1, false);
						MapLogic.refreshMap();
					}
				});
			}
			break;
		case R.id.recenter:
			if (isCompassMode) {
				isCompassMode=false;
			}
			// Recenter leaves compass mode, turns the map north, restores the default map style
			// and queries the new center at the back of the queue.
			rectnterView.setVisibility(View.GONE);
			MapLogic.setMapRoate2Zero((int) Tools.radia2Degree(CTopWnd.GetAngle()),compassImg);
			MapLogic.backToDefaultStyle();
			MapLogic.refreshMap();
			getCenterPoiInfo(false,null,null);

			break;
		// The arrows step one page; onPageSelected then updates infoBarItem and the arrows.
		case R.id.detail_slide_left_button:
			int currItem=viewPager.getCurrentItem();
			viewPager.setCurrentItem(currItem-1);
			break;
		case R.id.detail_slide_right_button:
			int currItem2=viewPager.getCurrentItem();
			viewPager.setCurrentItem(currItem2+1);
			break;
		// Confirms the current page and acts by the flow in SynoriaApplication.currState. Nothing
		// happens when no list exists yet.
		case R.id.detail_set_tv:
            CTopWnd.SetFlagValid(8, false);
			if(mInfoBarList != null){
				int position = viewPager.getCurrentItem();
				InfoBarItem infoItem = mInfoBarList.get(position);
				switch (SynoriaApplication.currState) {
					// Adds the point as a route stop and closes this screen together with the
					// screens that ActivityUtils.closeSpecial ends.
					case Consts.STATE_ROUTEPLAN:
						RouteBean routeBean = new RouteBean();
						routeBean.setX((float) infoBarItem.m_fx);
						routeBean.setY((float) infoBarItem.m_fy);
						routeBean.setName(infoBarItem.m_strResultText);
						routeBean.setPoiId(infoBarItem.m_nPoiId);
						RouteLogic.getInstance().add(routeBean);
						finish();
						ActivityUtils.closeSpecial();
						break;
					case Consts.STATE_CREATETRIP:
						// Points that may not join a trip show a message, and the screen stays
						// open.
						if(!Constant.isAllowAddToTrip(infoItem.m_nPoiId,infoItem.m_OrigPoitype)){
							Tools.showToast(com.dorlanor.R.string.sCanNotAddTrip);
							return;
						}
						TripDetailBean tripDetail = PoiLogic.getInstance().info2TripDetail(infoItem);
						TripLogic.getInstance().addTravel(tripDetail);
						closeSpecial();
						break;
					case Consts.STATE_ADDFAV:
						if(!Constant.isAllowSetCommAddr(infoItem.m_nPoiId,infoItem.m_poiSponsorType)){
							Tools.showToast(com.dorlanor.R.string.sCanNotSetCommAddr);
							return;
						}
						// The state is reset to default before saving, then the point is stored as
						// a common address.
						SynoriaApplication.currState = Consts.STATE_DEFAULT;
						CommUseAddrBean addrBean = new CommUseAddrBean();
						addrBean.setPointx(infoItem.m_fx);
						addrBean.setPointy(infoItem.m_fy);
						addrBean.setM_PoiId(infoItem.m_nPoiId);
						addrBean.setM_OrigPoitype(infoItem.m_OrigPoitype);
						addrBean.setM_poiSponsorType(infoItem.m_poiSponsorType);
						addrBean.setM_poiRecommendedType(infoItem.m_poiRecommendedType);
						addrBean.setSimpleName(infoItem.m_strSimpleName);
						addrBean.setM_nPackageId(infoBarItem.m_nPackageId);
						addrBean.setM_nSmallPicId(infoBarItem.m_nSmallPicId);
						addrBean.setM_sZipFullPath(infoItem.m_sZipFullPath);
						addrBean.setRecordTime(DateUtils.getCurrTime());
						addrBean.setsPlaceName(infoItem.m_strResultText);
						addrBean.setM_sZipFullPath(infoItem.m_sZipFullPath);
						CommonUseAddrLogic.getInstance().add(addrBean);
						finish();
						closeSpecial();
						break;
					case Consts.STATE_ADDEXPERIENCE:
						SelectPosBean selectPosBean = new SelectPosBean();
						selectPosBean.setX((float)infoItem.m_fx);
						selectPosBean.setY((float)infoItem.m_fy);
						selectPosBean.setName(infoItem.m_strResultText);
						selectPosBean.setPoiId(infoItem.m_nPoiId);
						selectPosBean.setPoiType(infoBarItem.m_poiSponsorType);
						selectPosBean.setType(beanType);
						// The chosen position goes out through EventBus to whichever subscriber
						// waits for a SelectPosBean.
						EventBus.getDefault().post(selectPosBean);
						finish();
						ActivityUtils.closeSpecial();
						break;
					case Consts.STATE_MAP_CENTER:
						MPoint mPoint=new MPoint();
						mPoint.x = (float)infoItem.m_fx;
						mPoint.y = (float)infoItem.m_fy;
						CenterMapBean centerMapBean = new CenterMapBean();
						centerMapBean.centerMapName =infoItem.m_strResultText;
						centerMapBean.mPoint = mPoint;

						// Reports the new center to MapCenterLogic and the event helper first; the
						// engine position is set after the screens close.
						MapCenterLogic.getInstance().notifyChange(centerMapBean);
						Tools.sendChangeMapCenterEvent(mPoint.x,mPoint.y,true);
						finish();
						ActivityUtils.closeSpecial();
						CTopWnd.SetPosition(mPoint.x, mPoint.y);
						break;
					case Consts.STATE_SEND_LOCATION:
						ChatUtils.getSendLocationJson(this,infoItem);
						finish();
						ActivityUtils.closeSpecial();
						break;
					// Any other state leaves the screen open.
					default:
						break;
				}
			}

			break;
		case com.dorlanor.R.id.search_view:
			// Opens search with map selection shown and common-address setting off.
			Intent searchIntent = new Intent(this,SearchActivity.class);
			searchIntent.putExtra("isShowMapSelectedBtn", true);
			searchIntent.putExtra("isCannotSetCommonAddress", true);
			startActivity(searchIntent);
			break;
		case R.id.search_back_btn:
            CTopWnd.SetFlagValid(8, false);
			finish();
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the GPS receiver only while GpsListener is still set, then clears it, so a
		// second call does not unregister again.
		direListener=null;
        if (GpsListener != null) {
            this.unregisterReceiver(gpsStatusChangeReceiver);
            GpsListener = null;
        }
	}

	@Override
	public FrameLayout getMapContainer() {
		// Hooks used by BaseMapActivity: the container that holds the map surface and the gesture
		// callback.
		return mapContainer;
	}

	@Override
	public GestureCallBack getMapGestureCallback() {
		return gesture;
	}

	@Override
	public boolean isScale() {
		return false;
	}

	private DireSensorUtil sensorUtil;
	private float mapAngle;
	/**
	 * True while the map follows the device heading. Set from the compass button; cleared by
	 * recenter, rotate gestures and the compass reset.
	 */
	private boolean isCompassMode=false;
	/**
	 * Heading used as the base for the 5-degree threshold. Outside compass mode it follows every
	 * reading, so compass mode starts from the current heading.
	 */
	private int lastDegree;
	private DireSensorUtil.DirectionListener direListener = new DireSensorUtil.DirectionListener() {
        @Override
        public void onDirection(int degree) {
            if (isCompassMode)
            {
                // Example: lastDegree 90 and reading 93 gives 3, ignored on a rotated map; reading
                // 97 gives 7, which rotates and moves the base to 97.
                int disdegree=degree-lastDegree;
                CTopWnd.SetCompassMode(1);
                if(CTopWnd.GetAngle()>0)
                {
                    // ignore small direction changes while the map is already rotated
                    if(Math.abs(disdegree)>5){
                        RotateMapRunnable.removeFromHandle();
                        RotateMapRunnable runnable=new RotateMapRunnable(degree, compassImg, 0);
                        SynoriaApplication.zorroHandler.post(runnable);
                        lastDegree = degree;
                    }
                }
                else{
                    RotateMapRunnable.removeFromHandle();
                    RotateMapRunnable runnable=new RotateMapRunnable(degree, compassImg, 0);
                    SynoriaApplication.zorroHandler.post(runnable);
                }
            }else{
                lastDegree = degree;
            }
        }



    };
	/**
	 * Starts at 4, so the first status that differs from 4 is forwarded. After that only changes
	 * are sent, as a boolean that is true for status 1.
	 */
	private int lastGpsStatue = 4;
	private GpsStatusChangeReceiver gpsStatusChangeReceiver;
	private GpsStatusChangeReceiver.GpsStatueChangeListener GpsListener = new GpsStatusChangeReceiver.GpsStatueChangeListener() {
		@Override
		public void gpsStatueChange(int statue) {
			if (lastGpsStatue != statue) {
				lastGpsStatue = statue;
				mHandle.sendMessage(mHandle.obtainMessage(CHANGE_COMPASS_ICON, statue == 1));
			}
		}

	};
	/**
	 * Codes for mHandle's messages; each value is distinct, including IS_SHOW_TAXI_HOVER (5),
	 * declared earlier.
	 */
	private final int ADDR_SET = 113;
	private final int HIDE_SEEKVIEW = 1;
	private final int CHANGE_COMPASS_ICON = 2;
	private final int IS_SHOW_LOCAL_ADRESS_BTN = 3;
	private final int SHOW_DETAIL_VIEW = 4;


	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that builds the activity. Work queued on zorroHandler and the seek timer reach the views
	 * through it.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_SEEKVIEW:
				if(seekView.getVisibility()==View.VISIBLE)
					seekView.setVisibility(View.GONE);
				break;
			case CHANGE_COMPASS_ICON:
				TypedArray typedArray = ThemeChangeLogic.getViewTyped(SelectFromMapActivity.this);
				// Status 1 picks themed drawable index 84, any other status index 85.
				if ((Boolean) msg.obj)
					compassImg.setImageDrawable(typedArray.getDrawable(84));
				else
					compassImg.setImageDrawable(typedArray.getDrawable(85));
				break;
				case IS_SHOW_LOCAL_ADRESS_BTN:
					boolean isshow = (boolean) msg.obj;
					localswitchll.setVisibility(isshow?View.VISIBLE:View.GONE);
					break;
				case SHOW_DETAIL_VIEW:
					try {
						// Always shows the first item of the list that the last getCenterPoiInfo
						// left in mInfoBarList.
						if(mInfoBarList != null && mInfoBarList.size() > 0)
							showDetailView(mInfoBarList, mInfoBarList.get(0));
					}catch (Exception e){

					}
					break;
				case IS_SHOW_TAXI_HOVER:
					final int mapCenterPackageId = (int)msg.obj;
					// A result above 0 means an icon exists for this package id; otherwise the
					// button stays as it was.
					int resId = MapLogic.getTaxiIconByMapId(mapCenterPackageId);
					if (resId > 0) {
						hoverButton.setVisibility(View.VISIBLE);
						hoverButton.setImageResource(resId);
						hoverButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens the page only after a tap. A drag ends with clickormove
								// false, so moving the button does not open it.
								if (clickormove) {
									Intent intent = new Intent(SelectFromMapActivity.this, UserAgreementActivity.class);
									// The title and content strings are looked up by name from the
									// package id, e.g. id 12 gives taxi_12_title and
									// taxi_12_content.
									intent.putExtra("titleResId",getResources().getIdentifier("taxi_"+mapCenterPackageId+"_title", "string", getPackageName()));
									intent.putExtra("contentResId",getResources().getIdentifier("taxi_"+mapCenterPackageId+"_content", "string", getPackageName()));
									startActivity(intent);
								}
							}
						});
					}
					break;
			}
		};
	};
}
