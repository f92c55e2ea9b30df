/*
 * Hosts four list fragments (restaurant, snack bar, brunch, night bar) in slide tabs that all work
 * from one shared FilterConditionBean. Position, search-centre name, city id and admin levels are
 * read through CTopWnd in runnables posted to SynoriaApplication.zorroHandler and handed back
 * through mHandler, whose INIT_FILTER message builds the filter and the tabs. Later changes reach
 * every tab: the sort popup calls sort with a position code, the filter screen's result calls
 * filter, and the map button plus onResume re-centre the tabs through setNearBy. The title uses
 * the sSearchInsidexxx text with the selected admin name for the ll_popular and ll_rank sorts
 * (codes 0 and 5), and the sSearchAroundxxx text with the centre name for the others.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.db.FilterOperDb;
import com.synoria.jnibean.AdminInfo;
import com.common.db.shareDb.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.fragments.BaseSlideTabFragmentActivity;
import com.synoria.map.fragments.BrunchFragment;
import com.synoria.map.fragments.NightBarsFragment;
import com.synoria.map.fragments.RestaurantFragment;
import com.synoria.map.fragments.SnackbarFragment;
import com.synoria.map.fragments.TripAdvisortEatFragment;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Implements OnClickListener so the title, search icon, sort, filter, map and local-name buttons
 * all route into one onClick.
 */
public class EatFragmentActivity extends BaseSlideTabFragmentActivity implements OnClickListener{

	/**
	 * Tab index to open first, from the showPos extra; -1 when absent, and passed unchanged to
	 * setFragmentTabs.
	 */
	private int showPos = -1;
	/**
	 * Pages in tab order; null until the first INIT_FILTER message, which is why the map click
	 * checks it before indexing it.
	 */
	private List<Fragment>mFragmentList;
	
	/**
	 * Built on the first sort tap and reused afterwards; the row TextViews below stay null until
	 * then.
	 */
	private PopupWindow sortPopWindow;
	/**
	 * Popup offset from the bottom, 50dp in pixels, also subtracted from the landscape popup
	 * height.
	 */
	private int bottom;
	private TextView popTv;
	private TextView discountTv;
	private TextView priceHighTv;
	private TextView priceLowTv;
	private TextView starTv;
	private TextView nearbyTv;
	private TextView rankTv;
	private TextView nameTv;
	/**
	 * Theme attributes from ThemeChangeLogic; index 98 colours the chosen sort row and index 23
	 * the one being left. Recycled in onDestroy.
	 */
	private TypedArray typedArray;
	/**
	 * Current sort code 0..7, matching getTextViewByPosition; codes 0 and 5 use the admin-based
	 * title.
	 */
	private int preSortPosition = 0;
	public final int REQUEST_RESTAURANT_CODE = 1001;
	private final boolean SHOW_TOP_RESTAURANT = false;
	/**
	 * Filter shared by every tab and sent to the search and filter screens; replaced by the filter
	 * screen's result.
	 */
	private FilterConditionBean filterBean;
	/**
	 * Set by the map button; the next onResume reloads the position, and initFragmentList then
	 * updates the existing tabs instead of rebuilding them and clears the flag.
	 */
	private boolean isClickMap;
	/**
	 * Message codes for mHandler: INIT_FILTER carries the city id in arg1, LOCAL reloads the tabs,
	 * LOCAL_IMG refreshes the local-name button.
	 */
	private final int INIT_FILTER = 2001;
	private FilterConditionBean defautFilterBean;
	private final int LOCAL = 202;
	private final int LOCAL_IMG = 203;
	private ImageView localImg;
	/**
	 * Written in a zorroHandler runnable and read when the LOCAL_IMG message is handled.
	 */
	private boolean isShowLocalButton;
	/**
	 * Mirror of the saved show-local-name setting; onResume compares the two to catch a change
	 * made on another screen.
	 */
	private boolean isShowLocalName;
	private RestaurantFragment restaurantFragment;
	private SnackbarFragment snackbarFragment;
	private BrunchFragment brunchFragment;
	private NightBarsFragment nightBarsFragment;
	private TripAdvisortEatFragment tripAdvisortEatFragment;
	/**
	 * Admin id from the packageId extra that preselects an admin level; -1 means take the first
	 * level.
	 */
	private int packageId;
	private AdminInfo[] adminInfos;
	private AdminInfo selectAdmin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read first because the INIT_FILTER path uses showPos and packageId, and views
		// are wired before initData because that path sets the title.
		getIntentData();
		initView();
		initData();
	}
	
	private void initData() {
		// With only four tabs, a limit of 5 covers every page.
		setOffscreenPageLimit(5);
		
		// CTopWnd is queried only inside runnables on zorroHandler; results come back as an
		// INIT_FILTER message so initFragmentList runs on mHandler's thread.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// mPoint and centerName are base-class fields that initFragmentList copies into
				// the filter.
				mPoint = CTopWnd.GetPosition();
				centerName = CTopWnd.GetSearchCenterName();

				int cityId = CTopWnd.GetCityIdByPosition(mPoint.x,mPoint.y);

				adminInfos = CTopWnd.GetAdminLevels();
				Message message = mHandler.obtainMessage();
				message.what = INIT_FILTER;
				message.arg1 =  cityId;
				mHandler.sendMessage(message);
			}
		});
	}
	private void initFragmentList(final int cityId){
		// First load: build a fresh default filter from the city's stored record (FilterOperDb
		// with second argument 1) and the position data just read.
		if(!isClickMap){
			defautFilterBean = new FilterConditionBean();
			DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 1);
			int currency = SettingUtil.getInstance().getCurrency();
			// The currency setting picks the default price ceiling: 0 gives 2000, 1 to 3 give 300,
			// any other value leaves the bean's own value.
			switch (currency) {
			case 0:
				defautFilterBean.setMaxPrice(2000);
				break;
			case 1:
			case 2:
			case 3:
				defautFilterBean.setMaxPrice(300);
				break;

			default:
				break;
			}
			defautFilterBean.setDbFilterBean(dbFilterBean);
			defautFilterBean.setCityId(cityId);
			defautFilterBean.setmPoint(mPoint);
			defautFilterBean.setCenterName(centerName);
			defautFilterBean.setAdminInfos(adminInfos);
			mFragmentList = new ArrayList<Fragment>();
			// With packageId -1 the first level is taken; otherwise the level whose m_nAdminId
			// equals packageId, e.g. ids 10, 20, 30 with packageId 20 pick the second. With no
			// match or no levels, selectAdmin keeps its previous value, null on first load.
			if(adminInfos!=null && adminInfos.length>0){
				if(packageId != -1){
					for (int i = 0; i < adminInfos.length; i++) {
						if(adminInfos[i].m_nAdminId == packageId){
							selectAdmin = adminInfos[i];
							break;
						}
					}
				}else{
					selectAdmin = adminInfos[0];
				}
				
			}
			defautFilterBean.setSelectAdmin(selectAdmin);
			// Both fields now point to the same object, so later setters on filterBean change the
			// default as well.
			filterBean = defautFilterBean;
		}
		
		// Return from the map: only the position fields of the existing filter are refreshed and
		// each tab gets setNearBy, so the tabs keep their state.
		if(isClickMap){
			filterBean.setmPoint(mPoint);
			filterBean.setCenterName(centerName);
			filterBean.setCityId(cityId);
			setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
		}else{
			if(selectAdmin!=null){
				setNearTitleText(Tools.formateString(R.string.sSearchInsidexxx, new String[]{selectAdmin.m_sAdminName}));
			}else{
				setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
			}
		}
		if(isClickMap){
			restaurantFragment.setNearBy(filterBean);
			snackbarFragment.setNearBy(filterBean);
			brunchFragment.setNearBy(filterBean);
			nightBarsFragment.setNearBy(filterBean);
		}
		// Tabs are built only on the first load; clearing the flag stops the next onResume from
		// re-running the map path.
		if(!isClickMap){
			fillTab();
		}
		isClickMap = false;
	}
	/**
	 * showPos is read only when an intent exists; both extras default to -1.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		if(intent != null){
			showPos = intent.getIntExtra("showPos", -1);
		}
		packageId = intent.getIntExtra("packageId", -1);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After the map button, the current map position becomes the new search centre before the
		// name and admin levels are read again.
		if(isClickMap){
			SynoriaApplication.zorroHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mPoint = CTopWnd.GetPosition();
					CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
					centerName = CTopWnd.GetSearchCenterName();

					int cityId = CTopWnd.GetCityIdByPosition(mPoint.x,mPoint.y);

					adminInfos = CTopWnd.GetAdminLevels();
					Message message = mHandler.obtainMessage();
					message.what = INIT_FILTER;
					message.arg1 = cityId;
					mHandler.sendMessage(message);
				}
			});
		}
		// Runs on every resume so the local-name button follows CTopWnd's current visibility.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
				mHandler.sendEmptyMessage(LOCAL_IMG);
			}
		});
		// If the setting changed while away, flip the mirror and make every created tab reload.
		if(isShowLocalName != SettingUtil.getInstance().getShowLocalNameState()){
			isShowLocalName = !isShowLocalName;
			if(restaurantFragment!=null){
				restaurantFragment.resetData();
			}
			if(snackbarFragment!=null){
				snackbarFragment.resetData();
			}
			if(brunchFragment!=null){
				brunchFragment.resetData();
			}
			if(nightBarsFragment!=null){
				nightBarsFragment.resetData();
			}
			if(tripAdvisortEatFragment!=null){
				tripAdvisortEatFragment.resetData();
			}
		}
		
	}

	/**
	 * Wires the base layout's buttons to onClick and shows the filter bar; the TypedArray loaded
	 * here is needed later by setSort and the popup.
	 */
	private void initView(){
		setTitleText(R.string.s3003);
		sortBtn.setOnClickListener(this);
		titleTv.setOnClickListener(this);
		searchIcon.setVisibility(View.VISIBLE);
		View filterLayout = findViewById(R.id.ll_filter);
		filterLayout.setOnClickListener(this);
		findViewById(R.id.filterLayout).setVisibility(View.VISIBLE);
		typedArray = ThemeChangeLogic.getViewTyped(this);
		searchIcon.setOnClickListener(this);
		localImg = (ImageView) findViewById(R.id.local_img);
		localImg.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		findViewById(R.id.layout_map).setOnClickListener(this);
	}

	private void fillTab(){
		// One Bundle carries the filter to all four fragments; arguments are set before the
		// fragments are handed to setFragmentTabs.
		mFragmentList = new ArrayList<Fragment>();
		Bundle bundle = new Bundle();
		bundle.putSerializable("filterBean", filterBean);
		
		restaurantFragment = new RestaurantFragment();
		restaurantFragment.setArguments(bundle);
		mFragmentList.add(restaurantFragment);
		
		snackbarFragment = new SnackbarFragment();
		snackbarFragment.setArguments(bundle);
		mFragmentList.add(snackbarFragment);
		
		brunchFragment = new BrunchFragment();
		brunchFragment.setArguments(bundle);
		mFragmentList.add(brunchFragment);
		
		nightBarsFragment = new NightBarsFragment();
		nightBarsFragment.setArguments(bundle);
		mFragmentList.add(nightBarsFragment);
		// DateUtils.isDayNight chooses the day or the night icon set; labels and order are the
		// same either way, so tab indexes 0..3 match mFragmentList.
		if(DateUtils.isDayNight()){
			setFragmentTabs(mFragmentList, new int[]{com.synoria.buz.R.drawable.selector_recommended_restaurant,com.synoria.buz.R.drawable.selector_recommended_snackbar,
					com.synoria.buz.R.drawable.selector_recommended_brunch,com.synoria.buz.R.drawable.selector_recommended_nightbar}, new int[]{R.string.sRestaurant,R.string.sSnackBar
					,R.string.sBrunch,R.string.sNightBars}, null, showPos);
		}else{
			setFragmentTabs(mFragmentList, new int[]{com.synoria.buz.R.drawable.selector_recommended_restaurant_night,com.synoria.buz.R.drawable.selector_recommended_snackbar_night,
					com.synoria.buz.R.drawable.selector_recommended_brunch_night,com.synoria.buz.R.drawable.selector_recommended_nightbar_night}, new int[]{R.string.sRestaurant,R.string.sSnackBar
					,R.string.sBrunch,R.string.sNightBars}, null, showPos);
		}
	}
	@Override
	public void onClick(View v) {
		// The base class handles its own buttons first.
		super.onClick(v);
		switch (v.getId()) {
		// Needs filterBean, which exists only after INIT_FILTER has been handled; category 4 is
		// passed unchanged to the search screen.
		case R.id.title:
		case R.id.search_icon:
			Intent mIntent = new Intent(this, RecomendSearchActivity.class);
			mIntent.putExtra("category", 4);
			mIntent.putExtra("point", filterBean.getmPoint());
			mIntent.putExtra("filter", filterBean);
			startActivity(mIntent);
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.layout_sort:
			// The popup is built and shown on the first tap; later taps only reshow it with the
			// dim overlay.
			if(sortPopWindow == null){
				sortPopWindow();
			}else{
				Tools.setHalfTransparentIsShow(halfTransparentView, true);
				sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT|Gravity.BOTTOM, 0, bottom);
			}
			break;
		case R.id.layout_map:
			// Ignored until the tabs exist. Setting the flag makes the following onResume
			// re-centre the tabs.
			if(mFragmentList == null){
				break;
			}
			isClickMap = true;
			// The visible page is matched by type and asked to open its map.
			Fragment fragment = mFragmentList.get(viewPager.getCurrentItem());
			if(fragment instanceof TripAdvisortEatFragment){
				tripAdvisortEatFragment.jumpToMap();
			}else if(fragment instanceof RestaurantFragment){
				restaurantFragment.jumpToMap();
			}else if(fragment instanceof BrunchFragment){
				brunchFragment.jumpToMap();
			}else if(fragment instanceof NightBarsFragment){
				nightBarsFragment.jumpToMap();
			}else if(fragment instanceof SnackbarFragment){
				snackbarFragment.jumpToMap();
			}
			break;
		// The result comes back in onActivityResult under REQUEST_RESTAURANT_CODE.
		case R.id.layout_filter:
			Intent intent2 = new Intent();
			intent2.putExtra("filterBean", filterBean);
			intent2.setClass(this, RestaurantFilterActivity.class);
			startActivityForResult(intent2, REQUEST_RESTAURANT_CODE);
			break;
		case R.id.local_img:
			// Toggles the mirror flag and the saved setting together and swaps the icon at once,
			// then pushes the value to CTopWnd through zorroHandler; the LOCAL message after it
			// makes each tab reload.
			isShowLocalName = !isShowLocalName;
			if(SettingUtil.getInstance().getShowLocalNameState()){
				SettingUtil.getInstance().saveShowLocalNameState(false);
				localImg.setImageResource(R.drawable.icon_local_switch_off);
				SynoriaApplication.zorroHandler.post(new Runnable() {
					
					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 0, false);
						mHandler.sendEmptyMessage(LOCAL);
					}
				});
			}else{
				SettingUtil.getInstance().saveShowLocalNameState(true);
				localImg.setImageResource(R.drawable.icon_local_switch_on);
				SynoriaApplication.zorroHandler.post(new Runnable() {
					
					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 1, false);
						mHandler.sendEmptyMessage(LOCAL);
					}
				});
			}
			break;
		default:
			break;
		}

	}
	/**
	 * Created without a Looper argument, so it uses the Looper of the thread that constructs the
	 * activity; all view and fragment work requested from zorroHandler runnables goes through
	 * here.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == INIT_FILTER){
				initFragmentList(msg.arg1);
			}else if(msg.what == LOCAL){
				// Null checks cover tabs not yet created.
				if(restaurantFragment!=null){
					restaurantFragment.resetData();
				}
				if(snackbarFragment!=null){
					snackbarFragment.resetData();
				}
				if(brunchFragment!=null){
					brunchFragment.resetData();
				}
				if(nightBarsFragment!=null){
					nightBarsFragment.resetData();
				}
				if(tripAdvisortEatFragment!=null){
					tripAdvisortEatFragment.resetData();
				}
			}else if(msg.what == LOCAL_IMG){
				// Hidden entirely when CTopWnd reports no button; otherwise the icon reflects the
				// saved setting.
				if(isShowLocalButton){
					localImg.setVisibility(View.VISIBLE);
					if(SettingUtil.getInstance().getShowLocalNameState()){
						localImg.setImageResource(R.drawable.icon_local_switch_on);
					}else{
						localImg.setImageResource(R.drawable.icon_local_switch_off);
					}
				}else{
					localImg.setVisibility(View.GONE);
				}
				
			}
		}
	};

	public void sortPopWindow(){
		sortPopWindow = new PopupWindow(this);
		final View view = LayoutInflater.from(this).inflate(com.synoria.buz.R.layout.sort_dialog_layout, null);
		// bottom is reused by onClick and onConfigurationChanged when reshowing the popup.
		bottom = Tools.dip2px(this, 50);
		sortPopWindow.setWidth(Tools.dip2px(this, 160));
		// Landscape caps the height at screen height minus the offset and the title bar, e.g. 1080
		// - 150 - 120 = 810 px at density 3 with a 120 px title; portrait wraps the content.
		if(Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation){
			sortPopWindow.setHeight(Tools.getScreenHeight(this)-bottom-getTitleHeight());
		}else{
			sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		sortPopWindow.setFocusable(true);
		sortPopWindow.setTouchable(true);
		// A background drawable together with outside-touchable lets taps outside dismiss the
		// popup, which fires the listener below to hide the dim overlay.
		sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
		sortPopWindow.setOutsideTouchable(true);
		sortPopWindow.setContentView(view);
		sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT|Gravity.BOTTOM, 0, bottom);
		Tools.setHalfTransparentIsShow(halfTransparentView, true);
		sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				Tools.setHalfTransparentIsShow(halfTransparentView, false);
			}
		});
		// The star row (code 4) is wired but hidden, so it cannot be chosen from the popup.
		View starViwe = view.findViewById(com.synoria.buz.R.id.ll_star);
		starViwe.setOnClickListener(sortListener);
		starViwe.setVisibility(View.GONE);
		view.findViewById(com.synoria.buz.R.id.ll_popular).setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_coupon).setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_price_high).setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_price_low).setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_nearby).setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_rank).setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_name).setOnClickListener(sortListener);
		
		popTv = (TextView) view.findViewById(com.synoria.buz.R.id.popTv);
		discountTv = (TextView) view.findViewById(com.synoria.buz.R.id.discountTv);
		priceHighTv = (TextView) view.findViewById(com.synoria.buz.R.id.priceHighTv);
		priceLowTv = (TextView) view.findViewById(com.synoria.buz.R.id.priceLowTv);
		starTv = (TextView) view.findViewById(com.synoria.buz.R.id.starTv);
		rankTv = (TextView) view.findViewById(com.synoria.buz.R.id.rankTv);
		nearbyTv = (TextView) view.findViewById(com.synoria.buz.R.id.nearbyTv);
		// Initial highlight: code 0 colours popTv, code 6 colours nearbyTv.
		if(preSortPosition==0){
			popTv.setTextColor(typedArray.getColor(98, 0xff000000));
		}else if(preSortPosition==6){
			nearbyTv.setTextColor(typedArray.getColor(98, 0xff000000));
		}
		
		nameTv = (TextView) view.findViewById(com.synoria.buz.R.id.nameTv);
		
	}

	private OnClickListener sortListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dismiss first, then apply the chosen sort.
			sortPopWindow.dismiss();
			setSort(v.getId());
		}
	};
	/**
	 * Each row sets its code and calls sort on all four tabs only when the code changes; tapping
	 * the current row does nothing. Colours are swapped only once the popup's TextViews exist.
	 */
	private void setSort(int id){
		if(sortPopWindow!=null){
			getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(23, 0xff000000));
		}
		switch (id) {
		case com.synoria.buz.R.id.ll_name:
			if(preSortPosition!=7){
				// Leaving an admin-based sort (0 or 5) for a centre-based one switches the title
				// to the centre name, when one is known.
				if(preSortPosition==0 || preSortPosition==5){
					if(filterBean.getCenterName()!=null){
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
					}
				}
				preSortPosition = 7;
				restaurantFragment.sort(preSortPosition);
				snackbarFragment.sort(preSortPosition);
				brunchFragment.sort(preSortPosition);
				nightBarsFragment.sort(preSortPosition);
			}
			break;
		case com.synoria.buz.R.id.ll_star:
			if(preSortPosition!=4){
				if(preSortPosition==0 || preSortPosition==5){
					if(filterBean.getCenterName()!=null){
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
					}
				}
				preSortPosition = 4;
				restaurantFragment.sort(preSortPosition);
				snackbarFragment.sort(preSortPosition);
				brunchFragment.sort(preSortPosition);
				nightBarsFragment.sort(preSortPosition);
			}
			break;
		case com.synoria.buz.R.id.ll_popular:
			// Moving to code 0 from anything but 5 switches the title to the selected admin name,
			// or to the sMapArea text without one; e.g. 6 to 0 retitles, 5 to 0 keeps the title.
			if(preSortPosition!=0){
				if(preSortPosition != 5){
					AdminInfo adminInfo = filterBean.getSelectAdmin();
					if(adminInfo != null&&adminInfo.m_sAdminName!=null){
						setNearTitleText(String.format(getString(R.string.sSearchInsidexxx), adminInfo.m_sAdminName));
					}else{
						setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
					}
				}
				preSortPosition = 0;
				restaurantFragment.sort(preSortPosition);
				snackbarFragment.sort(preSortPosition);
				brunchFragment.sort(preSortPosition);
				nightBarsFragment.sort(preSortPosition);
			}
			break;
		case com.synoria.buz.R.id.ll_rank:
			// Same rule as ll_popular with codes 0 and 5 swapped.
			if(preSortPosition!=5){
				if(preSortPosition != 0){
					AdminInfo adminInfo = filterBean.getSelectAdmin();
					if(adminInfo != null&&adminInfo.m_sAdminName!=null){
						setNearTitleText(String.format(getString(R.string.sSearchInsidexxx), adminInfo.m_sAdminName));
					}else{
						setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
					}
				}
				preSortPosition = 5;
				restaurantFragment.sort(preSortPosition);
				snackbarFragment.sort(preSortPosition);
				brunchFragment.sort(preSortPosition);
				nightBarsFragment.sort(preSortPosition);
			}
			break;
		case com.synoria.buz.R.id.ll_coupon:
			if(preSortPosition!=1){
				if(preSortPosition==0 || preSortPosition==5){
					if(filterBean.getCenterName()!=null){
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
					}
				}
				preSortPosition = 1;
				restaurantFragment.sort(preSortPosition);
				snackbarFragment.sort(preSortPosition);
				brunchFragment.sort(preSortPosition);
				nightBarsFragment.sort(preSortPosition);
			}
			break;
		case com.synoria.buz.R.id.ll_price_high:
			if(preSortPosition!=2){
				if(preSortPosition==0 || preSortPosition==5){
					if(filterBean.getCenterName()!=null){
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
					}
				}
				preSortPosition = 2;
				restaurantFragment.sort(preSortPosition);
				snackbarFragment.sort(preSortPosition);
				brunchFragment.sort(preSortPosition);
				nightBarsFragment.sort(preSortPosition);
			}
			break;
		case com.synoria.buz.R.id.ll_price_low:
			if(preSortPosition!=3){
				if(preSortPosition==0 || preSortPosition==5){
					if(filterBean.getCenterName()!=null){
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
					}
				}
				preSortPosition = 3;
				restaurantFragment.sort(preSortPosition);
				snackbarFragment.sort(preSortPosition);
				brunchFragment.sort(preSortPosition);
				nightBarsFragment.sort(preSortPosition);
			}
			break;
		case com.synoria.buz.R.id.ll_nearby:
			if(preSortPosition!=6){
				if(preSortPosition==0 || preSortPosition==5){
					if(filterBean.getCenterName()!=null){
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
					}
				}
				preSortPosition = 6;
				restaurantFragment.sort(preSortPosition);
				snackbarFragment.sort(preSortPosition);
				brunchFragment.sort(preSortPosition);
				nightBarsFragment.sort(preSortPosition);
			}
			break;

		default:
			break;
		}
		// The highlight follows the new code, or stays on the old one if the row tapped was
		// already current.
		if(sortPopWindow!=null){
			getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(98, 0xff000000));
		}
	}
	/**
	 * Public entry so other code can apply a sort by row id, whether or not the popup exists.
	 */
	public void setCurrSortType(int id){
		setSort(id);
	}

	/**
	 * Maps a sort code to its popup row; codes outside 0..7 give null.
	 */
	private TextView getTextViewByPosition(int position){
		TextView textView = null;
		switch (position) {
		case 0:
			textView = popTv;
			break;
		case 1:
			textView = discountTv;
			break;
		case 2:
			textView = priceHighTv;
			break;
		case 3:
			textView = priceLowTv;
			break;
		case 4:
			textView = starTv;
			break;
		case 5:
			textView = rankTv;
			break;
		case 6:
			textView = nearbyTv;
			break;
		case 7:
			textView = nameTv;
			break;
		default:
			textView =null;
			break;
		}
		return textView;
	}
	@SuppressLint("NewApi") @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code is accepted as long as data is present; the returned bean replaces
		// filterBean and its point becomes the base class's mapCenterPoint.
		if(requestCode == REQUEST_RESTAURANT_CODE && data != null){
			filterBean = (FilterConditionBean) data.getSerializableExtra("filterBean");
			mapCenterPoint = filterBean.getmPoint();
			AdminInfo newAdminInfo = filterBean.getSelectAdmin();
			// popular and rank sorting search inside the selected admin area, the others around the center
			if(preSortPosition == 0 || preSortPosition == 5){
				// Objects.equals treats two nulls as equal, so only a real change sets
				// adminChange.
				if(!Objects.equals(newAdminInfo,selectAdmin)){
					filterBean.setAdminChange(true);
					selectAdmin = newAdminInfo;
				}
				
				if(selectAdmin != null){
					setNearTitleText(Tools.formateString(R.string.sSearchInsidexxx, new String[]{selectAdmin.m_sAdminName}));
				}else{
					setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
				}
			}else{
				// TextUtils.equals is null-safe; the title changes only when the centre name
				// differs.
				if(!TextUtils.equals(centerName,filterBean.getCenterName())){
					centerName = filterBean.getCenterName();
					setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{centerName}));
				}
			}
			// All four tabs get the same bean.
			restaurantFragment.filter(filterBean);
			snackbarFragment.filter(filterBean);
			brunchFragment.filter(filterBean);
			nightBarsFragment.filter(filterBean);
			// Flags are cleared after the tabs have read them, so the next filter pass starts with
			// no change recorded.
			filterBean.setCenterChange(false);
			filterBean.setAdminChange(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		viewPager = null;
		mFragmentList = null;
		sortPopWindow = null;
		// The TypedArray is recycled once and nulled so it is not used again.
		typedArray.recycle();
		typedArray = null;
		filterBean = null;
		defautFilterBean = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only a built popup needs its height recomputed for the new orientation.
		if(sortPopWindow!=null){
			if(Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation){
				sortPopWindow.setHeight(Tools.getScreenHeight(this)-bottom-getTitleHeight());
			}else{
				sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			// A showing popup is dismissed and shown again so the new height takes effect;
			// dismissing fires onDismiss, which hides the overlay, so it is switched back on
			// below.
			if(sortPopWindow.isShowing()){
				sortPopWindow.dismiss();
				sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT|Gravity.BOTTOM, 0, bottom);
			}
			if(sortPopWindow.isShowing()){
				Tools.setHalfTransparentIsShow(halfTransparentView, true);
			}
		}
		
	}
}
