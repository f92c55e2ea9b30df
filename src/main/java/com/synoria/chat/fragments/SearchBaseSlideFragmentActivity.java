/*
 * Hosts a base screen that shows either one fragment in a container or several fragments in a
 * swipeable pager, with a tab strip and a top bar. Subclasses build their tabs through one of the
 * setFragmentTabs overloads and receive a city id through initFilterCondtion once setMapCenter has
 * finished. setMapCenter queries CTopWnd on the handler held by SynoriaApplication, then moves
 * back to the UI thread to fill the city label and title. A draggable floating button is kept
 * inside the layout bounds that onSizeChanged records, and onConfigurationChanged recomputes tab
 * widths and clamps the button again.
 */
package com.synoria.chat.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.jnibean.SearchCenterAndCity;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.buz.utils.Consts;
import com.synoria.map.SearchActivity;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.CustomRelativeLayout.OnSizeChangedListener;
import com.synoria.views.PagerSlidingTabStrip;

import java.util.List;

@SuppressWarnings("deprecation")
public abstract class SearchBaseSlideFragmentActivity extends
		BaseFragmentActivity implements OnClickListener {
	private LinearLayout fragmentContainer;
	private LayoutInflater mInflater;
	private TextView nearbyTitleTv;
	public ViewPager viewPager;
	public PagerSlidingTabAdapter slidTabAdapter;
	private PagerSlidingTabStrip pagerTabStrip;
	public LinearLayout tabLayout;
	public View btnback;
	public View sendrelease;
	public View sortBtn;
	public View sendMomentBtn;
	public View filterBtn;
	public View searchTitleLayout;
	private TextView commonTopTitle;
	public TextView searchTitle;
	public ImageView searchIcon;
	public View llNearbyTitle;
	private ImageView nearLeftImg;
	private TextView cityValue;
	public View halfTransparentView;
	public View filterLayout;
	// 横屏显示个数
	public int landspaceNumber = 8;
	/**
	 * Portrait counterpart of landspaceNumber: with 5 or more tabs, each tab is screen width / 5
	 * wide and the strip becomes wider than the screen.
	 */
	public int portraitNumber = 5;
	/**
	 * Message code handled by mHandler; the message's obj must be a String, because the handler
	 * casts it before setting the nearby title.
	 */
	private final int SET_NEARBY_TITLE = 1;
	private OnPageChangeListener listener;
	public MPoint mPoint;
	/**
	 * Position read from CTopWnd.GetPosition each time the activity pauses; mPoint is refreshed
	 * only by setMapCenter.
	 */
	public MPoint mapCenterPoint;
	public String centerName;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEARBY_TITLE:
				setNearTitleText((String) msg.obj);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_search_slide);
		this.halfTransparentView = findViewById(com.dorlanor.R.id.viewId);
		fragmentContainer = (LinearLayout) findViewById(com.dorlanor.R.id.fragment_container);
		CustomRelativeLayout customRelativeLayout = (CustomRelativeLayout) findViewById(com.dorlanor.R.id.fragment_layout);
		// Records the layout's current size and the largest margins at which the 60-dip floating
		// button still fits entirely inside it. For example, a width of 1080 with dip2px(60)
		// returning 180 gives maxLeftMargin 900.
		customRelativeLayout
				.setOnSizeChangedListener(new OnSizeChangedListener() {
					@Override
					public void onSizeChanged(int w, int h, int oldw, int oldh) {
						screenWidth = w;
						screenHeight = h;
						maxLeftMargin = w - Tools.dip2px(SearchBaseSlideFragmentActivity.this, 60);
						maxTopMargin = h - Tools.dip2px(SearchBaseSlideFragmentActivity.this, 60);
					}
				});
		mInflater = LayoutInflater.from(this);
		tabLayout = (LinearLayout) findViewById(com.dorlanor.R.id.tab_layout);
		pagerTabStrip = (PagerSlidingTabStrip) findViewById(com.dorlanor.R.id.slidingTabStrip);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		findViewById(com.dorlanor.R.id.btnMenuView)
				.setVisibility(View.GONE);
		findViewById(com.dorlanor.R.id.map_img).setVisibility(View.GONE);
		btnback = findViewById(com.dorlanor.R.id.btn_back);
		btnback.setVisibility(View.VISIBLE);
		btnback.setOnClickListener(this);

		nearLeftImg = (ImageView) findViewById(com.dorlanor.R.id.left_image);
		llNearbyTitle = findViewById(com.dorlanor.R.id.ll_nearby_title);
		nearbyTitleTv = (TextView) findViewById(com.dorlanor.R.id.nearby_title);
		cityValue = (TextView) findViewById(com.dorlanor.R.id.tv_city_value);
		findViewById(com.dorlanor.R.id.ll_select_city).setOnClickListener(
				this);
		searchIcon = (ImageView) findViewById(com.dorlanor.R.id.left_image);

		searchTitle = (TextView) findViewById(com.dorlanor.R.id.search_textview);
		searchTitle.setOnClickListener(this);

		filterLayout = findViewById(com.dorlanor.R.id.filterLayout);
		filterBtn = findViewById(com.dorlanor.R.id.layout_filter);
		sendrelease = findViewById(R.id.layout_release);
		sendMomentBtn = findViewById(R.id.ll_send_moment);
		sortBtn = findViewById(com.dorlanor.R.id.layout_sort);

		searchTitleLayout = findViewById(com.dorlanor.R.id.search_title_layout);
		commonTopTitle = (TextView) findViewById(com.dorlanor.R.id.tv_top_title);
		// 设置到中心城市搜索
		setMapCenter(false);
	}

	/**
	 * Switches the top bar to a plain title by showing commonTopTitle and hiding the search row;
	 * showSearchTopTitle does the reverse.
	 */
	public void showCommonTitle(String title) {
		commonTopTitle.setText(title);
		commonTopTitle.setVisibility(View.VISIBLE);
		searchTitleLayout.setVisibility(View.GONE);
		if (searchIcon != null) {
			searchIcon.setVisibility(View.INVISIBLE);
		}
	}

	public void showSearchTopTitle(String title) {
		if (searchIcon != null) {
			searchIcon.setVisibility(View.VISIBLE);
		}
		commonTopTitle.setVisibility(View.GONE);
		searchTitleLayout.setVisibility(View.VISIBLE);
		searchTitle.setText(title);
	}

	/**
	 * Called on the UI thread at the end of setMapCenter, with the id from
	 * CTopWnd.GetPackageIdByPt and the flag that was passed to setMapCenter.
	 */
	public abstract void initFilterCondtion(int cityId, boolean isNearBy);

	public void setMapCenter(final boolean isChangeMapCenter) {
		// CTopWnd is queried inside a runnable posted to SynoriaApplication.zorroHandler, not on
		// the calling thread. Views are touched only inside the nested runOnUiThread block.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				mPoint = CTopWnd.GetPosition();
				// The same point is passed to both SetSearchCenter and SetCurAdmin before
				// GetSearchCenterName and GetSearchCenterAndCity are read, so those reads follow
				// these two calls.
				CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
				CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
				centerName = CTopWnd.GetSearchCenterName();
				final SearchCenterAndCity searchCenterAndCity = CTopWnd
						.GetSearchCenterAndCity();

				// Builds the title from the sSearchAroundxxx string with the search center name
				// substituted into it.
				final String titleText = Tools.formateString(
						com.dorlanor.R.string.sSearchAroundxxx,
						new String[] { searchCenterAndCity.searchcentername });

				final int cityId = CTopWnd.GetPackageIdByPt(mPoint.x, mPoint.y);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (cityValue != null) {
							cityValue.setText(searchCenterAndCity.cityname);
						}
						setNearTitleText(titleText);
						initFilterCondtion(cityId, isChangeMapCenter);
					}
				});

			}
		});

	}

	/**
	 * Makes the single-fragment container visible and adds the fragment on top of whatever it
	 * already holds. The transaction is committed asynchronously by the fragment manager.
	 */
	public void addFragment(Fragment fragment) {
		fragmentContainer.setVisibility(View.VISIBLE);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(com.dorlanor.R.id.fragment_container, fragment);
		transaction.commit();
	}

	public void hideSearchIcon() {
		if (searchIcon != null) {
			searchIcon.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Looks the strip up by id again instead of using pagerTabStrip, and hides it only if the
	 * lookup found a view.
	 */
	public void setTabLayoutGone() {
		View tabLayout = findViewById(com.dorlanor.R.id.slidingTabStrip);
		if (tabLayout != null) {
			tabLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapCenterPoint = CTopWnd.GetPosition();
	}

	/**
	 * Passes the listener to the tab strip rather than to the ViewPager directly, and also stores
	 * it.
	 */
	public void setPagerSlidingPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
		pagerTabStrip.setOnPageChangeListener(listener);
	}

	public void setNearTitleText(int resId) {
		if (nearbyTitleTv != null) {
			nearbyTitleTv.setText(resId);
		}
	}

	public void setNearTitleText(String text) {
		if (nearbyTitleTv != null) {
			nearbyTitleTv.setText(text);
		}
	}

	/**
	 * A limit of exactly 1 hides both the pager and the tab strip; any other value only changes
	 * how many pages the pager keeps alive.
	 */
	public void setOffscreenPageLimit(int limit) {
		viewPager.setOffscreenPageLimit(limit);
		if (limit == 1) {
			viewPager.setVisibility(View.GONE);
			pagerTabStrip.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates one title view per fragment, so strs must have at least as many entries as
	 * listFragments. Width rule, e.g. at 1080 px wide in portrait: 6 tabs give 216 each (1080 /
	 * 5), while 3 tabs give 360 each (1080 / 3).
	 */
	public void setFragmentTabs(List<Fragment> listFragments, String[] strs) {
		int size = listFragments.size();
		for (int i = 0; i < size; i++) {
			View view = mInflater.inflate(R.layout.driver_tab_title_item, null);
			int widthSize;
			if (size >= portraitNumber && !isLandspace()) {
				widthSize = getScreenWidth() / portraitNumber;
				view.setLayoutParams(new LinearLayout.LayoutParams(
						getScreenWidth() / portraitNumber, LayoutParams.MATCH_PARENT));
			} else if (size >= landspaceNumber && isLandspace()) {
				widthSize = getScreenWidth() / landspaceNumber;
				view.setLayoutParams(new LinearLayout.LayoutParams(
						getScreenWidth() / landspaceNumber, LayoutParams.MATCH_PARENT));
			} else {
				// The MATCH_PARENT params set on the next line are replaced when the view is added
				// below with widthSize, so this computed width is the one used.
				widthSize = getScreenWidth() / size;
				view.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			TextView tabName = (TextView) view
					.findViewById(com.dorlanor.R.id.tab_name);
			// An empty or null label leaves the inflated text untouched and keeps its default text
			// size.
			if (!TextUtils.isEmpty(strs[i])) {
				tabName.setText(strs[i]);
				tabName.setTextSize(13);
			}
			tabLayout.addView(view, new LinearLayout.LayoutParams(widthSize,
					LayoutParams.MATCH_PARENT));
		}
		slidTabAdapter = new PagerSlidingTabAdapter(
				getSupportFragmentManager(), listFragments);
		viewPager.setAdapter(slidTabAdapter);
		pagerTabStrip.setViewPager(viewPager);
	}

	/**
	 * Labels come from brandNames while its index is in range and fall back to strIds after that.
	 * A strId of 0 leaves the label blank. Every tab receives imgIds[i], so imgIds must cover all
	 * fragments. A null or empty list changes nothing at all.
	 */
	public void setFragmentTabs(List<Fragment> listFragments, int[] imgIds,
			int[] strIds, final String[] brandNames, int showPos) {
		if (listFragments != null && listFragments.size() > 0) {
			// Hides the single-fragment container so that the pager and strip take over the
			// screen.
			fragmentContainer.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			pagerTabStrip.setVisibility(View.VISIBLE);
			int size = listFragments.size();
			for (int i = 0; i < size; i++) {
				View view = mInflater.inflate(
						com.dorlanor.R.layout.nearby_tab_title_item,
						null);
				int widthSize;
				if (size >= portraitNumber && !isLandspace()) {
					widthSize = getScreenWidth() / portraitNumber;
					view.setLayoutParams(new LinearLayout.LayoutParams(
							getScreenWidth() / portraitNumber, LayoutParams.MATCH_PARENT));
				} else if (size >= landspaceNumber && isLandspace()) {
					widthSize = getScreenWidth() / landspaceNumber;
					view.setLayoutParams(new LinearLayout.LayoutParams(
							getScreenWidth() / landspaceNumber, LayoutParams.MATCH_PARENT));
				} else {
					widthSize = getScreenWidth() / size;
					view.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
				}

				TextView tabName = (TextView) view
						.findViewById(com.dorlanor.R.id.tab_name);
				ImageView tabImg = (ImageView) view
						.findViewById(com.dorlanor.R.id.tab_img);
				if (brandNames != null && i < brandNames.length) {
					tabName.setText(brandNames[i]);
				} else {
					if (strIds[i] != 0) {
						tabName.setText(strIds[i]);
					}
				}

				tabImg.setImageResource(imgIds[i]);
				tabLayout.addView(view, new LinearLayout.LayoutParams(widthSize,
						LayoutParams.MATCH_PARENT));
			}
			slidTabAdapter = new PagerSlidingTabAdapter(
					getSupportFragmentManager(), listFragments);
			viewPager.setAdapter(slidTabAdapter);
			pagerTabStrip.setViewPager(viewPager);
			// Smooth-scrolls to the requested start tab after the strip has been attached to the
			// pager.
			viewPager.setCurrentItem(showPos, true);
		}
	}

	/**
	 * tabPos indexes tabLayout's children, which setFragmentTabs added in fragment order. Any
	 * count of 0 or less clears the badge and hides it, so 0 and negative values look the same.
	 */
	public void setUnreadCount(int tabPos, long unreadNum) {
		TextView unreadNumTv = ((TextView) tabLayout.getChildAt(tabPos)
				.findViewById(com.dorlanor.R.id.unread_msg_number));
		if (unreadNum > 0) {
			unreadNumTv.setText("" + unreadNum);
			unreadNumTv.setVisibility(View.VISIBLE);
		} else {
			unreadNumTv.setText("");
			unreadNumTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike the other overloads, sizes are set only when a fixed-width threshold is met. In all
	 * other cases the view is added with the layout params it was inflated with.
	 */
	public void setFragmentTabs(List<Fragment> listFragments, int[] imgIds,
			String[] strs, int showPos) {
		if (listFragments != null && listFragments.size() > 0) {
			int size = listFragments.size();
			for (int i = 0; i < size; i++) {
				View view = mInflater.inflate(
						com.dorlanor.R.layout.nearby_tab_title_item,
						null);
				if (size >= portraitNumber && !isLandspace()) {
					view.setLayoutParams(new LinearLayout.LayoutParams(
							getScreenWidth() / portraitNumber, LayoutParams.MATCH_PARENT));
				}
				if (size >= landspaceNumber && isLandspace()) {
					view.setLayoutParams(new LinearLayout.LayoutParams(
							getScreenWidth() / landspaceNumber, LayoutParams.MATCH_PARENT));
				}
				TextView tabName = (TextView) view
						.findViewById(com.dorlanor.R.id.tab_name);
				ImageView tabImg = (ImageView) view
						.findViewById(com.dorlanor.R.id.tab_img);
				tabName.setText(strs[i]);
				tabImg.setImageResource(imgIds[i]);
				tabLayout.addView(view);
			}
			slidTabAdapter = new PagerSlidingTabAdapter(
					getSupportFragmentManager(), listFragments);
			viewPager.setAdapter(slidTabAdapter);
			pagerTabStrip.setViewPager(viewPager);
			viewPager.setCurrentItem(showPos, true);
		}
	}
	
	public int getCurrItem() {
		return viewPager.getCurrentItem();
	}
	
	/**
	 * -1 means no position and is ignored, so the current page stays selected.
	 */
	public void setCurrItem(int pos) {
		if(pos != -1) {
			viewPager.setCurrentItem(pos);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back closes the activity. The city selector opens SearchActivity, with the map-selection
		// button flag set, after switching the app state to STATE_MAP_CENTER.
		case com.dorlanor.R.id.btn_back:
			this.finish();
			break;
		case com.dorlanor.R.id.ll_select_city:
			Intent searchIntent = new Intent(this, SearchActivity.class);
			searchIntent.putExtra("isShowMapSelectedBtn", true);
			SynoriaApplication.currState = Consts.STATE_MAP_CENTER;
			startActivity(searchIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Only two tabs change: each one gets the icon at its own index in newImgIds. A caller passes
	 * an array that already reflects the new selection, for example selected and unselected icons
	 * swapped.
	 */
	public void changeTabIcon(int[] newImgIds, int lastPos, int targetPos) {
		LinearLayout lastLL = (LinearLayout) tabLayout.getChildAt(lastPos);
		ImageView lastImgView = (ImageView) lastLL
				.findViewById(com.dorlanor.R.id.tab_img);
		lastImgView.setImageResource(newImgIds[lastPos]);
		LinearLayout targetLL = (LinearLayout) tabLayout.getChildAt(targetPos);
		ImageView targetImgView = (ImageView) targetLL
				.findViewById(com.dorlanor.R.id.tab_img);
		targetImgView.setImageResource(newImgIds[targetPos]);
	}

	public PagerSlidingTabStrip getTabStrip() {
		return pagerTabStrip;
	}

	public LinearLayout getTabLayout() {
		return tabLayout;
	}

	/**
	 * Uses the deprecated Display.getWidth, which is covered by the class-level deprecation
	 * suppression, and returns the width in pixels for the current orientation.
	 */
	public int getScreenWidth(){
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		return display.getWidth();
	}
	
	public boolean isLandspace() {
		Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
		int ori = mConfiguration.orientation; //获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Tab widths are recomputed immediately for the new orientation. The button clamp below
		// runs 100 ms later, so it reads maxLeftMargin and maxTopMargin as onSizeChanged last set
		// them.
		changeWidth();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// alertImgBtnParams exists only after the first ACTION_UP on the floating button,
				// so a button that has never been dragged is not clamped.
				if(alertImgBtnParams!=null){
					int leftMargin = alertImgBtnParams.leftMargin;
					int topMargin = alertImgBtnParams.topMargin;
					Debuglog.i("buttonmargin", "leftMargin="+leftMargin+",topMargin="+topMargin);
					// Pulls the button back inside the new bounds. For example, a topMargin of
					// 1500 with maxTopMargin 900 becomes 900, while a topMargin of 400 is left as
					// it is.
					if(maxTopMargin<=topMargin){
						alertImgBtnParams.topMargin = maxTopMargin;
					}else{
						alertImgBtnParams.topMargin = topMargin;
					}
					
					if(maxLeftMargin<=leftMargin){
						alertImgBtnParams.leftMargin = maxLeftMargin;
					}else{
						alertImgBtnParams.leftMargin = leftMargin;
					}
					
					Debuglog.i("buttonmargin", "maxLeft="+maxLeftMargin+",maxTop="+maxTopMargin+",leftMargin="+alertImgBtnParams.leftMargin+",topMargin="+alertImgBtnParams.topMargin);
					alertImgBtnParams.setMargins(alertImgBtnParams.leftMargin, alertImgBtnParams.topMargin, 0, 0);
					alertWinImg.setLayoutParams(alertImgBtnParams);
				}
			}
		}, 100);
		
	}

	/**
	 * Stretches the window to the display width, then re-applies the tab width rule to the tabs
	 * already added. In this method the fallback is screen width / count instead of MATCH_PARENT.
	 */
	private void changeWidth() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		
		WindowManager.LayoutParams wmlLayoutParams = getWindow().getAttributes();
		wmlLayoutParams.width = display.getWidth();
		getWindow().setAttributes(wmlLayoutParams);
	
		int size = tabLayout.getChildCount();
		for (int i = 0; i < size; i++) {
			if (size >= portraitNumber && !isLandspace()) {
				tabLayout.getChildAt(i).setLayoutParams(
						new LinearLayout.LayoutParams(getScreenWidth()
								/ portraitNumber, LayoutParams.MATCH_PARENT));
			} else if (size >= landspaceNumber && isLandspace()) {
				tabLayout.getChildAt(i).setLayoutParams(
						new LinearLayout.LayoutParams(getScreenWidth()
								/ landspaceNumber, LayoutParams.MATCH_PARENT));
			} else {
				tabLayout.getChildAt(i).setLayoutParams(
						new LinearLayout.LayoutParams(getScreenWidth() / size,
								LayoutParams.MATCH_PARENT));
			}
		}
	}

	/**
	 * Default of 60 until the window first gains focus; after that it holds the top of the visible
	 * display frame.
	 */
	private int titleHeight = 60;
	private RelativeLayout.LayoutParams alertImgBtnParams;
	private int lastX;
	private int lastY;
	public ImageButton alertWinImg;
	/**
	 * True when the last gesture ended within 5 px of where it started on both axes, so the click
	 * handler treats it as a tap and not a drag.
	 */
	private boolean clickormove;
	private int downX;
	private int downY;
	private int screenWidth;
	private int screenHeight;
	private int maxLeftMargin;
	private int maxTopMargin;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The frame is measured only while focused, when the decor view reports the area left
		// below the system bars.
		if(hasFocus){
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			titleHeight = frame.top;
		}
	}
	
	public int getTitleHeight(){
		return titleHeight;
	}
	
	/**
	 * The flag chooses the button background and the type extra, 5 when true and 6 otherwise, that
	 * is sent to UserAgreementActivity when the button is tapped.
	 */
	public void showFloatButton(final boolean bExpedia){
		alertWinImg = (ImageButton) findViewById(R.id.alert_window_imagebtn);
		alertWinImg.setVisibility(View.VISIBLE);
		alertWinImg.setBackgroundResource(bExpedia ? R.drawable.partner_expedia : R.drawable.partner_viator);
		alertWinImg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int ea = event.getAction();
				switch (ea) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
					lastY = (int) event.getRawY();
					downX = lastX;
					downY = lastY;
					break;
				// Moves the view by the distance since the previous event and then clamps it to
				// the recorded screen bounds, keeping its size. For example, left -20 with width
				// 180 becomes left 0 and right 180.
				case MotionEvent.ACTION_MOVE:
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					int left = v.getLeft() + dx;
					int top = v.getTop() + dy;
					int right = v.getRight() + dx;
					int bottom = v.getBottom() + dy;
					if (left < 0) {
						left = 0;
						right = left + v.getWidth();
					}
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
					// layout() moves the view only until the next layout pass, which is why
					// ACTION_UP turns the final position into layout params.
					v.layout(left, top, right, bottom);
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					// 记录最后图片在窗体的位置
					int moveX = Math.abs((int)(event.getRawX() - downX));
					int moveY = Math.abs((int)(event.getRawY() - downY));
					// A tolerance of 5 px keeps small finger jitter counted as a tap.
					if(moveX<=5&&moveY<=5){
						clickormove = true;
					}else{
						clickormove = false;
					}
					
					// The params are rebuilt at a fixed 60-dip size with the final left and top as
					// margins, so the button keeps its place through relayouts and
					// onConfigurationChanged can clamp it.
					alertImgBtnParams = new RelativeLayout.LayoutParams(Tools.dip2px(SearchBaseSlideFragmentActivity.this, 60), Tools.dip2px(SearchBaseSlideFragmentActivity.this, 60));
					alertImgBtnParams.leftMargin = v.getLeft();
					alertImgBtnParams.topMargin = v.getTop();
					Debuglog.i("buttonmargin", "onTounch leftMargin="+v.getLeft()+",topMargin="+v.getTop());
					alertImgBtnParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
					v.setLayoutParams(alertImgBtnParams);
					break;
				}
				// Returning false lets the view's own touch handling run as well, so its click
				// listener still fires after ACTION_UP, by which time clickormove has been set.
				return false;
			}
		});
		
		alertWinImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A drag also ends in a click event, so the screen opens only when clickormove
				// marks the gesture as a tap.
				if(clickormove){
					Intent intent = new Intent(SearchBaseSlideFragmentActivity.this, UserAgreementActivity.class);
					intent.putExtra("type", bExpedia ? 5 : 6);
					startActivity(intent);
				}
			}
		});
	}
	
}
