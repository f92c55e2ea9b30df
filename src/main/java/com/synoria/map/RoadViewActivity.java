/*
 * Shows a horizontally paged list of road-book entries above a shared map surface, and keeps the
 * map engine showing the road view for the selected entry. onCreate reads the intent extras,
 * builds one page per entry in fillViewPage and registers a GPS-status receiver. Page changes post
 * engine calls to SynoriaApplication.zorroHandler, then message mHandler so the compass is
 * re-rotated on the UI thread. Map drags hide the info list, bottom bar and compass, and a finger
 * lift restores them after 100 ms. currPos, clickRoadBook and mapAngle are shared by the pager
 * listener, onResume and the click handlers, and onDestroy unregisters the receiver registered in
 * onCreate.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.RoadbookInfoBean;
import com.synoria.buz.R;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.adapters.ViewPagerAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.receivers.GpsStatusChangeReceiver;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CusGLSurfaceView;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.DetailInfoItemView;

import java.util.ArrayList;
import java.util.List;

public class RoadViewActivity extends BaseMapActivity implements View.OnClickListener {
	/**
	 * Index of the shown page. fillViewPage sets it to the page whose nIndex matches
	 * clickRoadBook, onPageSelected updates it, and it is written to the saved state.
	 */
	private int currPos = 0;
	private ImageView compassImg;
	private View recenterImg;
	private View backImg;
	private ViewPager roadViewPage;
	private ImageView leftBtn;
	private ImageView rightBtn;
	/**
	 * Static, so the item chosen in detailClickback outlives this instance after finish().
	 */
	public static InfoBarItem mapInfoBarItem;
	private InfoBarItem mInfoBarItem;
	private RoadbookInfoBean clickRoadBook;
	private List<RoadbookInfoBean> roadBooklist;
	private int trafficType;
	private List<View> pageViews;
	private FrameLayout mMapContainer;
	private View infoListView;
	private View llCompass;
	private View bottomView;
	private boolean isAnalogNavi;
	/**
	 * Angle the compass button returns the map to. It is captured in getIntentData and onResume,
	 * and again after each page switch through CHANGE_COMPASS_ANGLE.
	 */
	private float mapAngle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_road_view);
		// Must run before initView, because fillViewPage reads roadBooklist and clickRoadBook; a
		// missing "ResultList" extra leaves roadBooklist null, and size() then throws.
		getIntentData();
		initView();
		// The receiver forwards status values to GpsListener; onDestroy unregisters it.
		gpsStatusChangeReceiver = new GpsStatusChangeReceiver(GpsListener);
		IntentFilter gpsStatusFilter = new IntentFilter();
		gpsStatusFilter.addAction("com.synoria.buz.action.gps.status.change");

		RoadViewActivity.this.registerReceiver(gpsStatusChangeReceiver, gpsStatusFilter);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		clickRoadBook = (RoadbookInfoBean) intent.getSerializableExtra("roadBook");
		roadBooklist = (List<RoadbookInfoBean>) intent.getSerializableExtra("ResultList");
		isAnalogNavi = intent.getBooleanExtra("isAnalogNavi", false);
		trafficType = intent.getIntExtra("transport", 0);
		mapAngle = CTopWnd.GetAngle();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		CustomRelativeLayout cusRelative = (CustomRelativeLayout) findViewById(R.id.road_layout);

		cusRelative.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				// Deferred by 100 ms so the map refresh runs after the size change has been
				// handled, not inside onSizeChanged.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						MapLogic.refreshMap();
					}
				}, 100);
			}
		});
		roadViewPage = (ViewPager) findViewById(R.id.roadview_viewpager);
		leftBtn = (ImageView) findViewById(R.id.roadview_slide_left_button);
		rightBtn = (ImageView) findViewById(R.id.roadview_slide_right_button);
		mMapContainer = (FrameLayout) findViewById(R.id.map_container);
		infoListView = findViewById(R.id.info_list_view);
		llCompass = findViewById(R.id.ll_compass);
		bottomView = findViewById(R.id.bottom_view);
		recenterImg = findViewById(R.id.recenter_img);
		compassImg = (ImageView) findViewById(R.id.compass);
		backImg = findViewById(R.id.back_img);

		rightBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		roadViewPage.setOnPageChangeListener(roadViewPageListener);
		compassImg.setOnClickListener(this);
		recenterImg.setOnClickListener(this);
		backImg.setOnClickListener(this);

		CusGLSurfaceView mapView = SynoriaApplication.getInstance().getSurfaceView();
		mapView.setGestureCallBack(mapGesture, this, false);
		// Index 0 puts the shared map view first in the FrameLayout, so it is drawn beneath the
		// container's other children.
		mMapContainer.addView(mapView, 0);
		fillViewPage(roadBooklist, clickRoadBook);
	}

	LinearLayout headImageLin;

	GestureCallBack mapGesture = new GestureCallBack() {

		@Override
		public void callResult(Object obj, boolean bLongPress) {// 单击
		}

		@Override
		public void doubleClick() {

		}

		@Override
		public void upCallBack(int mode) {
			if (mode == 5) {
				float angle = CTopWnd.GetAngle();
				Tools.setIconRotate(Tools.compassDegree(angle), compassImg);
			}
		}

		// Position of the latest down or pointer-down. Moves are measured from here and never
		// update it, so the distance is cumulative from the press.
		float lastX, lastY;

		@Override
		public void callBack(int action, int mode, MotionEvent event) {
			switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					lastX = event.getX();
					lastY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					switch (mode) {
						case 3:
						case 5:
						case 4:
						case 2:// 开始动的时候
							float disx, disy;
							disx = event.getX() - lastX;
							disy = event.getY() - lastY;
							float dis = (float) Math.sqrt(disx * disx + disy * disy);
							// Only in modes 2 to 5, and only beyond 10 px, the overlays are hidden
							// and the recenter button is shown. Example: down at (100,100) and a
							// move to (106,108) gives sqrt(36+64) = 10, which hides nothing; a
							// move to (107,108) gives about 10.63, which hides them.
							if (dis > 10) {
								if (infoListView.getVisibility() == View.VISIBLE) {
									infoListView.setVisibility(View.GONE);
								}
								if (recenterImg.getVisibility() == View.GONE)
									recenterImg.setVisibility(View.VISIBLE);
								if (bottomView.getVisibility() == View.VISIBLE) {
									bottomView.setVisibility(View.GONE);
								}
								if (llCompass.getVisibility() == View.VISIBLE) {
									llCompass.setVisibility(View.GONE);
								}
							}
							break;
						default:
							break;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					// Restores the list, bottom bar and compass 100 ms after any finger lifts.
					// recenterImg is not hidden here, so it stays until it is tapped.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (infoListView.getVisibility() == View.GONE)
								infoListView.setVisibility(View.VISIBLE);
							if (bottomView.getVisibility() == View.GONE) {
								bottomView.setVisibility(View.VISIBLE);
							}
							if (llCompass.getVisibility() == View.GONE) {
								llCompass.setVisibility(View.VISIBLE);
							}
						}
					}, 100);
					break;
				default:
					break;
			}
		}

		public void clickSubway() {

		}

		public void onRotating() {
			float angle = CTopWnd.GetAngle();
			Tools.setIconRotate(Tools.compassDegree(angle), compassImg);
		}

		@Override
		public void onScrollEnd() {
		}
	};

	ViewPager.OnPageChangeListener roadViewPageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(final int position) {
			currPos = position;
			// Pages are built one per list entry in list order, so the page position indexes
			// roadBooklist directly.
			clickRoadBook = roadBooklist.get(position);
			// The runnable reads the clickRoadBook field when it runs on the engine handler, so a
			// newer selection made before then is the one shown.
			SynoriaApplication.zorroHandler.post(new Runnable() {
				public void run() {
					CTopWnd.ShowRoadViewByIndex(clickRoadBook.nIndex);
					MapLogic.refreshMap();
					// Sending CHANGE_COMPASS_ANGLE means that once the engine has switched
					// road views, the UI thread re-reads the map angle and rotates the compass
					// icon. Sending it after the refresh on the same runnable means the angle is
					// read only after ShowRoadViewByIndex has run.
					mHandler.sendEmptyMessage(CHANGE_COMPASS_ANGLE);
				}
			});
			// Arrow buttons update at once on the UI thread, without waiting for the engine
			// switch.
			setRoadViewButtonState(pageViews.size(), currPos);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
	private DetailViewCallBack detailClickback = new DetailViewCallBack() {
		@Override
		public void onClick(int id, Object obj) {
			// Assigned for every id before the switch, including in simulated navigation, where
			// the click only shows a warning.
			mapInfoBarItem = (InfoBarItem) obj;
			switch (id) {
				case R.id.detail_iconbutton:
				case R.id.taxi_icon_btn:
					if (isAnalogNavi) {
						Toast.makeText(RoadViewActivity.this, com.dorlanor.R.string.sGPRS_SimuWarn, Toast.LENGTH_SHORT).show();
						return;
					}
					if (mapInfoBarItem != null) {
						// Static flag set before finishing; nothing in this class sets it back to
						// false.
						isRoadClickNaviBtn = true;
						RoadViewActivity.this.finish();
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void routeItemDel(boolean bSuc) {

		}

		@Override
		public void onPageSelected(int nSourcePage, Object value) {

		}

		@Override
		public void getChildView(DetailInfoItemView view) {

		}

		@Override
		public void getInfoBarItem(InfoBarItem item) {
		}
	};
	public static boolean isRoadClickNaviBtn = false;

	// 填充页面数据
	private void fillViewPage(List<RoadbookInfoBean> roadBooklist, RoadbookInfoBean clickRoadBook) {
		LayoutInflater layoutInflater = getLayoutInflater();
		View detailview = null;
		int ori = getResources().getConfiguration().orientation; // 获取屏幕方向
		pageViews = new ArrayList<View>();
		int size = roadBooklist.size();
		for (int i = 0; i < size; i++) {
			RoadbookInfoBean roadbookInfoBean = roadBooklist.get(i);
			detailview = null;
			// Landscape inflates the land layout and portrait the standard one; every page uses
			// the same orientation read once above.
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				detailview = layoutInflater.inflate(R.layout.item_routeview_land, null);
			} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
				detailview = layoutInflater.inflate(R.layout.item_routeview, null);
			}
			headImageLin = (LinearLayout) detailview.findViewById(R.id.guidance_view);
			headImageLin.setVisibility(View.VISIBLE);
			TextView tView = (TextView) detailview.findViewById(R.id.tvDistanceValue);
			tView.setText("");

			// Plain entries show nDistance and traffic entries show nTrafficFlowLength. A value of
			// -1 leaves the text empty, as cleared just above.
			if (roadbookInfoBean.bIsTrafficBook == false && roadbookInfoBean.nDistance != -1) {
				tView.setText(UnitConvert.ChangeUnit(roadbookInfoBean.nDistance));

			} else if (roadbookInfoBean.bIsTrafficBook == true && roadbookInfoBean.nTrafficFlowLength != -1) {
				tView.setText(UnitConvert.ChangeUnit(roadbookInfoBean.nTrafficFlowLength));
			}
			ImageView guidanceArrow = (ImageView) detailview.findViewById(R.id.exit_img_1);
			guidanceArrow.setVisibility(View.VISIBLE);
			// The arrow drawable is looked up by name at run time. getIdentifier returns 0 when no
			// such drawable exists in this package, and background resource 0 shows no image.
			guidanceArrow.setBackgroundResource(getResources().getIdentifier(Tools.cutPicName(roadbookInfoBean.sTurnPic), "drawable", getPackageName()));

			String streetFromString = roadbookInfoBean.sCurRoadName;
			String streetToString = roadbookInfoBean.sNextRoadName;

			// Street Panel1
			View streetPanell = detailview.findViewById(R.id.streetPanel1);
			View streetPanne12 = detailview.findViewById(R.id.streetPanel2);
			TextView tvStreet = (TextView) detailview.findViewById(R.id.tvStreetName);
			TextView tvFrom = (TextView) detailview.findViewById(R.id.tvFrom);
			TextView tvTo = (TextView) detailview.findViewById(R.id.tvTo);
			TextView tvStreetFrom = (TextView) detailview.findViewById(R.id.tvStreetName1);
			TextView tvStreetTo = (TextView) detailview.findViewById(R.id.tvStreetName2);
			// Equal names, ignoring case, use the single-name panel; otherwise the from/to panel.
			// The unused panel is INVISIBLE rather than GONE, so it still takes its space.
			if (streetFromString.equalsIgnoreCase(streetToString)) {// previous
																	// road
																	// == next
																	// road
				streetPanell.setVisibility(View.VISIBLE);
				streetPanne12.setVisibility(View.INVISIBLE);
				tvStreet.setText(streetFromString);
				// Road type 1 colours the name green and 2 blue; 0 and any other value keep the
				// layout's colour.
				if (roadbookInfoBean.nCurRoadType == 1) {
					tvStreet.setBackgroundColor(getResources().getColor(com.dorlanor.R.color.speed_green_light));
				} else if (roadbookInfoBean.nCurRoadType == 2) {
					tvStreet.setBackgroundColor(getResources().getColor(com.dorlanor.R.color.speed_blue_light));
				} else if (roadbookInfoBean.nCurRoadType == 0) {
					// 不变就用原来的颜色
				}

			} else {
				streetPanell.setVisibility(View.INVISIBLE);
				streetPanne12.setVisibility(View.VISIBLE);
				tvStreetFrom.setText(streetFromString);
				if (roadbookInfoBean.nCurRoadType == 1) {
					tvStreetFrom.setBackgroundColor(getResources().getColor(com.dorlanor.R.color.speed_green_light));
				} else if (roadbookInfoBean.nCurRoadType == 2) {
					tvStreetFrom.setBackgroundColor(getResources().getColor(com.dorlanor.R.color.speed_blue_light));
				} else if (roadbookInfoBean.nCurRoadType == 0) {
					// 不变就用原来的颜色
				}
				tvStreetTo.setText(streetToString);
				if (roadbookInfoBean.nNextRoadType == 1) {
					tvStreetTo.setBackgroundColor(getResources().getColor(com.dorlanor.R.color.speed_green_light));
				} else if (roadbookInfoBean.nNextRoadType == 2) {
					tvStreetTo.setBackgroundColor(getResources().getColor(com.dorlanor.R.color.speed_blue_light));
				} else if (roadbookInfoBean.nNextRoadType == 0) {
					// 不变就用原来的颜色
				}
			}

			pageViews.add(detailview);
			// If several entries match, the last one wins; if none match, currPos keeps its
			// earlier value, which is 0 on a fresh instance.
			if (roadBooklist.get(i).nIndex == clickRoadBook.nIndex) {
				currPos = i;
			}
		}
		ViewPagerAdapter adapter = new ViewPagerAdapter(pageViews);
		roadViewPage.setAdapter(adapter);
		roadViewPage.setOnPageChangeListener(roadViewPageListener);
		// Opens the pager on the entry that was tapped before this activity started.
		roadViewPage.setCurrentItem(currPos);
		setRoadViewButtonState(pageViews.size(), currPos);
	}

	/**
	 * The left arrow is hidden on the first page and the right arrow on the last. Example: with 3
	 * pages and curr 2, left is visible and right is hidden; with 1 page both are hidden.
	 */
	public void setRoadViewButtonState(int pagesize, int curr) {
		leftBtn.setVisibility(curr == 0 ? View.INVISIBLE : View.VISIBLE);
		rightBtn.setVisibility(curr == pagesize - 1 ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean bol = Tools.isGpsEnable();
		if (bol)
			compassImg.setImageResource(com.dorlanor.R.drawable.map_compass_green);// gpsIcon
		else {
			compassImg.setImageResource(com.dorlanor.R.drawable.map_compass_red);
		}
		/*** 下面是RoadView设置 */
		CTopWnd.SetPosStyle(2);
		CTopWnd.SetCenterRatio((float) 0.5, (float) 0.5);
		// 通知底层界面发生改变
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.OnMapViewStyleChanged(2);
			}
		});
		// Re-read on every resume. The icon rotation is delayed 100 ms and uses the value captured
		// here.
		mapAngle = CTopWnd.GetAngle();
		if (clickRoadBook != null) {
			MapLogic.showRoadView(clickRoadBook.nIndex);
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Tools.setIconRotate(Tools.compassDegree(mapAngle), compassImg);
			}
		}, 100);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only currPos is kept across recreation.
		outState.putInt("currPos", currPos);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate has already built the pages and selected a page, so it changes
		// only the field, not the page the pager shows.
		currPos = savedInstanceState.getInt("currPos");
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			case R.id.back_img:// 返回键，回到路书页面
				// finish() does not cancel the posted runnable, so the route-plan path is still
				// drawn on the engine thread afterwards.
				finish();
				SynoriaApplication.zorroHandler.post(new Runnable() {
					public void run() {
						CTopWnd.ShowRouteplanPathOnMap();
					}
				});
				break;
			case R.id.compass:
				float angle = CTopWnd.GetAngle();
				// Exact float comparison: the engine is reset only when its angle differs from
				// mapAngle at all. The icon is rotated at once on the UI thread, while SetAngle
				// runs later on the engine handler.
				if (angle != mapAngle) {
					SynoriaApplication.zorroHandler.post(new Runnable() {
						@Override
						public void run() {
							CTopWnd.SetAngle(mapAngle);
							CTopWnd.Apply();
							SynoriaApplication.m_topWnd.JavaUpdate(0);
						}
					});
					Tools.setIconRotate(Tools.compassDegree(mapAngle), compassImg);
				}
				break;
			case R.id.recenter_img:
				// Hides the button, then on the engine thread centers the map on the car, levels
				// it to angle 0 and redraws. mapAngle is left unchanged.
				recenterImg.setVisibility(View.GONE);
				SynoriaApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						MPoint mPos = CTopWnd.GetCarPosition();
						CTopWnd.SetPosition(mPos.x, mPos.y);
						CTopWnd.SetCenterRatio(0.5f, 0.5f);
						CTopWnd.SetAngle(0.0f);
						CTopWnd.Apply();
						SynoriaApplication.m_topWnd.JavaUpdate(0);
					}
				});
				break;
			case R.id.roadview_slide_left_button:
				int curr = roadViewPage.getCurrentItem();
				// The arrow buttons are hidden at the ends, and ViewPager clamps an out-of-range
				// item to the valid range.
				roadViewPage.setCurrentItem(curr - 1);
				break;
			case R.id.roadview_slide_right_button:
				int currItem = roadViewPage.getCurrentItem();
				roadViewPage.setCurrentItem(currItem + 1);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs for any key, not only Back. It resets the engine to the route-plan view at angle 0,
		// then default handling runs, which finishes the activity on Back.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.SetLevelCenterForRouteplan();
				CTopWnd.SetPosStyle(2);
				CTopWnd.SetMode(0);
				CTopWnd.SetCompassMode(1);
				CTopWnd.SetAngle(0);
				CTopWnd.Apply();
				SynoriaApplication.m_topWnd.JavaUpdate(0);
			}

		});
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 解绑定receive
		if (null != GpsListener) {
			unregisterReceiver(gpsStatusChangeReceiver);
			GpsListener = null;
		}
	}

	@Override
	public boolean isScale() {
		return false;
	}

	private GpsStatusChangeReceiver gpsStatusChangeReceiver;
	/**
	 * Starts at 4, so the first status received posts a message unless it equals 4.
	 */
	private int lastGpsStatue = 4;

	private GpsStatusChangeReceiver.GpsStatueChangeListener GpsListener = new GpsStatusChangeReceiver.GpsStatueChangeListener() {

		@Override
		public void gpsStatueChange(int statue) {
			// lastGpsStatue holds the last status received, so only a change of status posts a
			// message. Only status 1 selects the GPS-on icon.
			if (lastGpsStatue != statue) {
				lastGpsStatue = statue;
				// The Boolean in obj tells the handler which icon to use.
				mHandler.sendMessage(mHandler.obtainMessage(CHANGE_COMPASS_ICON, statue == 1));
			}
		}
	};

	@Override
	public FrameLayout getMapContainer() {
		return mMapContainer;
	}

	@Override
	public GestureCallBack getMapGestureCallback() {
		return mapGesture;
	}

	private final int CHANGE_COMPASS_ICON = 1;
	private final int REFRESH_SELECT_DATE = 2;
	private final int CHANGE_COMPASS_ANGLE = 3;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity.
	 * Messages sent from the engine-handler runnable are handled here, not on the engine thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CHANGE_COMPASS_ICON:
					// The icons come from the theme's typed array, so they follow the current
					// theme rather than the fixed drawables set in onResume.
					TypedArray typedArray=ThemeChangeLogic.getViewTyped(RoadViewActivity.this);
					if ((Boolean) msg.obj)
						compassImg.setImageDrawable(typedArray.getDrawable(84));//gpsIcon
					else {
						compassImg.setImageDrawable(typedArray.getDrawable(85));
					}
					break;
				case CHANGE_COMPASS_ANGLE:
					// Stores the post-switch angle as mapAngle, so the compass button later
					// restores this page's angle, not the one from entry.
					mapAngle = CTopWnd.GetAngle();
					Tools.setIconRotate(Tools.compassDegree(mapAngle), compassImg);
					break;
				default:
					break;
			}
		};
	};

}
