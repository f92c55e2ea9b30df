/*
 * Hosts a swipeable strip of trip tabs: a personal trip page, a recommended page and twenty
 * category pages, all showing trip listings for the city at the current map position. onCreate
 * reads the intent, wires the views and then posts a job to SynoriaApplication.zorroHandler. That
 * job reads the position, search center and city from CTopWnd and sends INIT_FILTER back to
 * mHandler, which builds the shared filter and every fragment. Sorting, filtering and the
 * local-name switch then fan out to the stored RecommendFragment fields, and only the visible tab
 * is asked to reload at once.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.db.FilterOperDb;
import com.common.db.shareDb.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.fragments.BaseSlideTabFragmentActivity;
import com.synoria.map.fragments.FriendsFragment;
import com.synoria.map.fragments.MyTripFragment;
import com.synoria.map.fragments.PartnerFragment;
import com.synoria.map.fragments.RecommendFragment;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Most views this class touches (sortBtn, filterBtn, titleTv, searchIcon, alertWinImg,
 * halfTransparentView, viewPager) and the tab helpers come from BaseSlideTabFragmentActivity, so
 * the base onCreate must have set them up before initView runs.
 */
public class TripFragmentActivity extends BaseSlideTabFragmentActivity{
	/**
	 * Vertical offset for the sort popup. It is set on the first build in sortPopWindow() and
	 * reused whenever the popup is shown again or resized after a rotation.
	 */
	private int bottom;

	private ImageView localImg;

	private View filterLayout;

	// sort
	private PopupWindow sortPopWindow;
	private TextView priceLowTv;
	private TextView priceHighTv;
	private TextView discountTv;
	private TextView popTv;
	private TextView starTv;
	private TextView nearbyTv;
	private TextView nameTv;
	private TextView rankTv;

	private boolean isFromTourService;
	private InfoBarItem infoBarItem;
	/**
	 * Stays -1 only until getIntentData overwrites it. It is passed to setFragmentTabs as the tab
	 * to open, and initData checks it to decide whether the bottom bar starts visible.
	 */
	private int currentItem = -1;

	/**
	 * Request code for TicketFilterActivity. onActivityResult only takes a new filter when the
	 * reply carries this code.
	 */
	public final int REQUEST_TRIP_CODE = 1002;
	private final int INIT_FILTER = 2001;
	private final int LOCAL = 202;
	private final int LOCAL_IMG = 203;
	private final int GET_ADMIN_ID = 1;
	/**
	 * Runs on the main thread. Work posted to SynoriaApplication.zorroHandler reports back here,
	 * so views and fragments are only touched on the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The fragment list does not exist until this message arrives, because the city id
			// needed for the stored filter is read off the UI thread first.
			if (msg.what ==  INIT_FILTER) {
				initFragmentList(msg.arg1);
			} else if (msg.what == LOCAL) {
				// The local-name setting changed, so every tab that has been created is told to
				// update its names. Each field stays null until fillNewTab runs, which is why each
				// call is guarded.
				if(recommend != null){
					recommend.changeLocal();
				}
				if(partner != null){
					partner.resetData();
				}

				if(all != null){
					all.changeLocal();
				}
				if(ari != null){
					ari.changeLocal();
				}
				if(cruises != null){
					cruises.changeLocal();
				}
				if(classes != null){
					classes.changeLocal();
				}
				if(walkBike != null){
					walkBike.changeLocal();
				}
				if(vip != null){
					vip.changeLocal();
				}
				if(transfert != null){
					transfert.changeLocal();
				}
				if(tours != null){
					tours.changeLocal();
				}
				if(parks != null){
					parks.changeLocal();
				}
				if(tickets != null){
					tickets.changeLocal();
				}
				if(show != null){
					show.changeLocal();
				}
				if(shopping != null){
					shopping.changeLocal();
				}
				if(privateFragment != null){
					privateFragment.changeLocal();
				}
				if(multiday != null){
					multiday.changeLocal();
				}
				if(luxury != null){
					luxury.changeLocal();
				}
				if(holiday != null){
					holiday.changeLocal();
				}
				if(food != null){
					food.changeLocal();
				}
				if(friendly != null){
					friendly.changeLocal();
				}
				if(daytrip != null){
					daytrip.changeLocal();
				}
				if(cultural != null){
					cultural.changeLocal();
				}
				// changeLocal alone does not reload the tab on screen, so the visible tab is reset
				// here to show the new names right away. Off-screen tabs do not reload at this
				// point.
				Fragment fragment = mFragmentList.get(viewPager.getCurrentItem());
				if(fragment instanceof RecommendFragment) {
					((RecommendFragment)fragment).resetData();
				}
			} else if (msg.what == LOCAL_IMG) {
				// isShowLocalButton is filled in by the onResume job just before this message is
				// sent. The switch only appears on recommend-type or partner tabs, and its icon
				// follows the saved setting.
				if(isShowLocalButton){
					Fragment fragment = mFragmentList.get(getCurrItem());
					if(fragment instanceof RecommendFragment || fragment instanceof PartnerFragment){
						localImg.setVisibility(View.VISIBLE);
						if(SettingUtil.getInstance().getShowLocalNameState()){
							localImg.setImageResource(R.drawable.icon_local_switch_on);
						}else{
							localImg.setImageResource(R.drawable.icon_local_switch_off);
						}
						
					}else{
						localImg.setVisibility(View.GONE);
					}
					
				}else{
					localImg.setVisibility(View.GONE);
				}
		}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getIntentData must run before initData and fillNewTab, because currentItem,
		// isFromTourService and infoBarItem feed the tab set-up.
		super.onCreate(savedInstanceState);
		getIntentData();
		initView();
		initData();
	}
	private View bottomView;

	@Override
	protected void onResume() {
		super.onResume();
		// CTopWnd is queried on zorroHandler rather than here. The answer returns through mHandler
		// so that localImg is changed only on the main thread.
		SynoriaApplication.zorroHandler.post(new Runnable() {

			@Override
			public void run() {
				isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
				mHandler.sendEmptyMessage(LOCAL_IMG);
			}
		});
	}
	private void initData() {
		// Keeps every one of the 22 pages that fillNewTab creates alive, so the stored fragment
		// references stay attached when the user swipes away. The number must change if tabs are
		// added or removed.
		setOffscreenPageLimit(22);//set the offscreen page limit to the number of fragments
		
		// This styled array is recycled in onDestroy and supplies the text colours used by the
		// sort popup.
		typedArray = ThemeChangeLogic.getViewTyped(this);
		SynoriaApplication.zorroHandler.post(new Runnable() {

			@Override
			public void run() {
				// mPoint and centerName are written on the zorroHandler thread before the message
				// is sent. initFragmentList then reads them on the main thread when it handles
				// INIT_FILTER.
				mPoint = CTopWnd.GetPosition();
				centerName = CTopWnd.GetSearchCenterName();
				int cityId = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);
				Message message = mHandler.obtainMessage();
				message.what = INIT_FILTER;
				message.arg1 = cityId;
				mHandler.sendMessage(message);
			}
		});
		// the first two tabs have no filter bar, so the bottom view stays hidden there
		if (currentItem == 0 || currentItem == 1) {
		} else {
			// Opening on any tab from index 2 on shows the filter bar right away, without waiting
			// for a scroll event.
			bottomView.setVisibility(View.VISIBLE);
		}
	}

	private TypedArray typedArray;
	// ticket list

	private RecommendFragment recommend;
	private RecommendFragment all;
	private RecommendFragment ari;
	private RecommendFragment classes;
	private RecommendFragment cruises;
	private RecommendFragment cultural;
	private RecommendFragment daytrip;
	private RecommendFragment food;
	private RecommendFragment friendly;
	private RecommendFragment holiday;
	private RecommendFragment luxury;
	private RecommendFragment multiday;
	private RecommendFragment privateFragment;
	private RecommendFragment shopping;
	private RecommendFragment show;
	private RecommendFragment tickets;
	private RecommendFragment parks;
	private RecommendFragment tours;
	private RecommendFragment transfert;
	private RecommendFragment vip;
	private RecommendFragment walkBike;

	/**
	 * After initFragmentList runs, this and filterBean refer to the same object, so setmPoint and
	 * setCenterName below change both.
	 */
	private FilterConditionBean defautFilterBean;
	private FilterConditionBean filterBean;
	private PartnerFragment partner;
	private FriendsFragment friends;
	private boolean isShowLocalButton;
	private List<Fragment> mFragmentList;
	
	/**
	 * Builds the starting filter for cityId and then creates every tab. It runs only from the
	 * INIT_FILTER message.
	 */
	private void initFragmentList(int cityId){
		defautFilterBean = new FilterConditionBean();
		//set filter bean to remember user's previous filtering
		DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 3);
		// Any filter saved earlier for this city is loaded here, so the user's previous choices
		// carry over into the new filter bean.
		defautFilterBean.setDbFilterBean(dbFilterBean);	
		
		defautFilterBean.setCityId(cityId);
		int nCurrency = SettingUtil.getInstance().getCurrency();
		// Currency code 0 gets a maximum price of 2000, and codes 1 to 3 get 300. Any other code
		// keeps whatever maximum FilterConditionBean already holds.
		switch (nCurrency) {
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
		// filterBean is what gets put in the tab Bundle and sent to the filter screen. It starts
		// with the map position and center name read in initData.
		filterBean = defautFilterBean;
		filterBean.setmPoint(mPoint);
		filterBean.setCenterName(centerName);
		mFragmentList = new ArrayList<Fragment>();
		fillNewTab();
	}

	private void initView() {
		// The right title button is hidden and a sheet of listeners is attached here. The tabs
		// themselves are built later, in initFragmentList.
		setRightBtnGone();
		setTitleText(R.string.sMenuTours);
		setRightBtnGone();
		setPagerSlidingPageChangeListener(listener);
		filterLayout = findViewById(R.id.ll_filter);
		filterLayout.setOnClickListener(this);
		titleTv.setOnClickListener(this);
		searchIcon.setVisibility(View.VISIBLE);
		bottomView = findViewById(R.id.filterLayout);

		sortBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		filterLayout.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
		localImg = (ImageView) findViewById(R.id.local_img);
		localImg.setOnClickListener(this);
		showFloatButton(false);
		// The alert image starts hidden. onPageSelected shows it only for tabs from index 2 on.
		alertWinImg.setVisibility(View.GONE);
		findViewById(R.id.layout_map).setVisibility(View.GONE);
	}
	private View.OnClickListener sortListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is closed before sorting, and its dismiss listener hides the
			// half-transparent overlay.
			sortPopWindow.dismiss();
			setSort(v.getId());
		}
	};

	/**
	 * Builds the full 22-tab set in a fixed order. The fragment list, the drawable array and the
	 * string array are matched index by index, so all three must change together.
	 */
	private void fillNewTab(){
		Bundle bundle = new Bundle();
		// A single Bundle holds filterBean, and every RecommendFragment below receives that same
		// instance as its arguments.
		bundle.putSerializable("filterBean", filterBean);
		mFragmentList = new ArrayList<Fragment>();
		
		//mine trip
		MyTripFragment myTripFragment = new MyTripFragment();
		myTripFragment.setPassData(isFromTourService, infoBarItem);
		mFragmentList.add(myTripFragment);
		
		//recommend
		recommend = new RecommendFragment();
		// Only this tab is set up with setFlagType(1). Each tab after it gets a setDataType number
		// that picks its category instead.
		recommend.setArguments(bundle);
		recommend.setFlagType(1);
		mFragmentList.add(recommend);
		
		//"All"
		all = new RecommendFragment();
		all.setArguments(bundle);
		all.setDataType(30);
		mFragmentList.add(all);
		
		//Air Trip
		ari = new RecommendFragment();
		ari.setArguments(bundle);
		ari.setDataType(5);
		mFragmentList.add(ari);

		//class
		classes = new RecommendFragment();
		classes.setArguments(bundle);
		classes.setDataType(6);
		mFragmentList.add(classes);
		
		//cruises
		cruises = new RecommendFragment();
		cruises.setArguments(bundle);
		cruises.setDataType(7);
		mFragmentList.add(cruises);
		
		//cultural
		cultural = new RecommendFragment();
		cultural.setArguments(bundle);
		cultural.setDataType(8);
		mFragmentList.add(cultural);
		
		//day trip
		daytrip = new RecommendFragment();
		daytrip.setArguments(bundle);
		daytrip.setDataType(9);
		mFragmentList.add(daytrip);
		
		//friendly
		friendly = new RecommendFragment();
		friendly.setArguments(bundle);
		friendly.setDataType(10);
		mFragmentList.add(friendly);
		
		//food
		food = new RecommendFragment();
		food.setArguments(bundle);
		food.setDataType(11);
		mFragmentList.add(food);		
		
		//holiday
		holiday = new RecommendFragment();
		holiday.setArguments(bundle);
		holiday.setDataType(12);
		mFragmentList.add(holiday);
		
		//luxury
		luxury = new RecommendFragment();
		luxury.setArguments(bundle);
		luxury.setDataType(13);
		mFragmentList.add(luxury);
		
		//multi day
		multiday = new RecommendFragment();
		multiday.setArguments(bundle);
		multiday.setDataType(14);
		mFragmentList.add(multiday);
		
		//private
		privateFragment = new RecommendFragment();
		privateFragment.setArguments(bundle);
		privateFragment.setDataType(15);
		mFragmentList.add(privateFragment);
		
		//shopping
		shopping = new RecommendFragment();
		shopping.setArguments(bundle);
		shopping.setDataType(16);
		mFragmentList.add(shopping);
		
		//show
		show = new RecommendFragment();
		show.setArguments(bundle);
		show.setDataType(17);
		mFragmentList.add(show);	
		
		//tickets
		tickets = new RecommendFragment();
		tickets.setArguments(bundle);
		tickets.setDataType(18);
		mFragmentList.add(tickets);	
		
		//parks
		parks = new RecommendFragment();
		parks.setArguments(bundle);
		parks.setDataType(19);
		mFragmentList.add(parks);		
		
		//tours
		tours = new RecommendFragment();
		tours.setArguments(bundle);
		tours.setDataType(20);
		mFragmentList.add(tours);
		
		//transfers
		transfert = new RecommendFragment();
		transfert.setArguments(bundle);
		transfert.setDataType(21);
		mFragmentList.add(transfert);
		
		//vip
		vip = new RecommendFragment();
		vip.setArguments(bundle);
		vip.setDataType(22);
		mFragmentList.add(vip);
		
		//walk and bike
		walkBike = new RecommendFragment();
		walkBike.setArguments(bundle);
		walkBike.setDataType(23);
		mFragmentList.add(walkBike);				
		
		// The day and night branches pass the same labels in the same order. Only the drawables
		// differ, with the night set ending in _night.
		if(DateUtils.isDayNight()){
			setFragmentTabs(mFragmentList,
					new int[]{
					R.drawable.selector_mytrip, 
					com.synoria.buz.R.drawable.viator_selector_diy,
					com.synoria.buz.R.drawable.viator_selector_all,
					com.synoria.buz.R.drawable.viator_selector_air,
					com.synoria.buz.R.drawable.viator_selector_classes,
					com.synoria.buz.R.drawable.viator_selector_cruises,
					com.synoria.buz.R.drawable.viator_selector_cultural,
					com.synoria.buz.R.drawable.viator_selector_daytrip,
					com.synoria.buz.R.drawable.viator_selector_friendly,
					com.synoria.buz.R.drawable.viator_selector_food,
					com.synoria.buz.R.drawable.viator_selector_holiday,
					com.synoria.buz.R.drawable.viator_selector_luxury,
					com.synoria.buz.R.drawable.viator_selector_multiday,
					com.synoria.buz.R.drawable.viator_selector_private,
					com.synoria.buz.R.drawable.viator_selector_shopping,
					com.synoria.buz.R.drawable.viator_selector_show,
					com.synoria.buz.R.drawable.viator_selector_tickets,
					com.synoria.buz.R.drawable.viator_selector_parks,
					com.synoria.buz.R.drawable.viator_selector_tours,
					com.synoria.buz.R.drawable.viator_selector_transfers,
					com.synoria.buz.R.drawable.viator_selector_vip,
					com.synoria.buz.R.drawable.viator_selector_walkbike,
					},
					new int[]{
					R.string.sViatorMyTrip, 
					R.string.sViatorDIY,
					R.string.sViatorAll,
					R.string.sViatorAir,
					R.string.sViatorClasses,
					R.string.sViatorCurises,
					R.string.sViatorCultural,
					R.string.sViatorDaytrip,
					R.string.sViatorFriendly,
					R.string.sViatorFood,
					R.string.sViatorHoliday,
					R.string.sViatorLuxury,
					R.string.sViatorMultiDay,
					R.string.sViatorPrivate,
					R.string.sViatorShopping,
					R.string.sViatorShow,
					R.string.sViatorTickets,
					R.string.sViatorParks,
					R.string.sViatorTours,
					R.string.sViatorTransfer,
					R.string.sViatorVIP,
					R.string.sViatorWalkBike
					},	
					null,
					currentItem);
		}else{

			setFragmentTabs(mFragmentList,
					new int[]{
					R.drawable.selector_mytrip_night, 
					com.synoria.buz.R.drawable.viator_selector_diy_night,
					com.synoria.buz.R.drawable.viator_selector_all_night,
					com.synoria.buz.R.drawable.viator_selector_air_night,
					com.synoria.buz.R.drawable.viator_selector_classes_night,
					com.synoria.buz.R.drawable.viator_selector_cruises_night,
					com.synoria.buz.R.drawable.viator_selector_cultural_night,
					com.synoria.buz.R.drawable.viator_selector_daytrip_night,
					com.synoria.buz.R.drawable.viator_selector_friendly_night,
					com.synoria.buz.R.drawable.viator_selector_food_night,
					com.synoria.buz.R.drawable.viator_selector_holiday_night,
					com.synoria.buz.R.drawable.viator_selector_luxury_night,
					com.synoria.buz.R.drawable.viator_selector_multiday_night,
					com.synoria.buz.R.drawable.viator_selector_private_night,
					com.synoria.buz.R.drawable.viator_selector_shopping_night,
					com.synoria.buz.R.drawable.viator_selector_show_night,
					com.synoria.buz.R.drawable.viator_selector_tickets_night,
					com.synoria.buz.R.drawable.viator_selector_parks_night,
					com.synoria.buz.R.drawable.viator_selector_tours_night,
					com.synoria.buz.R.drawable.viator_selector_transfers_night,
					com.synoria.buz.R.drawable.viator_selector_vip_night,
					com.synoria.buz.R.drawable.viator_selector_walkbike_night
					},
					new int[]{
					R.string.sViatorMyTrip, 
					R.string.sViatorDIY,
					R.string.sViatorAll,
					R.string.sViatorAir,
					R.string.sViatorClasses,
					R.string.sViatorCurises,
					R.string.sViatorCultural,
					R.string.sViatorDaytrip,
					R.string.sViatorFriendly,
					R.string.sViatorFood,
					R.string.sViatorHoliday,
					R.string.sViatorLuxury,
					R.string.sViatorMultiDay,
					R.string.sViatorPrivate,
					R.string.sViatorShopping,
					R.string.sViatorShow,
					R.string.sViatorTickets,
					R.string.sViatorParks,
					R.string.sViatorTours,
					R.string.sViatorTransfer,
					R.string.sViatorVIP,
					R.string.sViatorWalkBike
					},	
					null,
					currentItem);
		}
	
	}
	/**
	 * Builds a two-tab set with only the personal trip and recommended pages. It uses the sMyTrip
	 * and sRecommended labels instead of the category labels.
	 */
	private void fillTab() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("filterBean", filterBean);
		mFragmentList = new ArrayList<Fragment>();
		MyTripFragment myTripFragment = new MyTripFragment();
		myTripFragment.setPassData(isFromTourService, infoBarItem);
		mFragmentList.add(myTripFragment);
		recommend = new RecommendFragment();
		recommend.setArguments(bundle);
		recommend.setFlagType(1);
		mFragmentList.add(recommend);
		
		if(DateUtils.isDayNight()){
			setFragmentTabs(mFragmentList,
					new int[]{R.drawable.selector_mytrip, R.drawable.selector_recommended_trip},
					new int[]{R.string.sMyTrip, R.string.sRecommended},	
					null,
					currentItem);			
		}else{

			setFragmentTabs(mFragmentList,
					new int[]{R.drawable.selector_mytrip_night,R.drawable.selector_recommended_trip_night},
					new int[]{R.string.sMyTrip, R.string.sRecommended},	 
					null,
					currentItem);
		}
	}

	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// position indexes mFragmentList, so the list must already be built by INIT_FILTER.
			Fragment fragment = mFragmentList.get(position);
			if(fragment instanceof RecommendFragment) {
				((RecommendFragment)fragment).checkResetGetData();
			}
			if(isShowLocalButton){
				if(fragment instanceof RecommendFragment || fragment instanceof PartnerFragment){
					localImg.setVisibility(View.VISIBLE);
					if(SettingUtil.getInstance().getShowLocalNameState()){
						localImg.setImageResource(R.drawable.icon_local_switch_on);
					}else{
						localImg.setImageResource(R.drawable.icon_local_switch_off);
					}
					
				}else{
					localImg.setVisibility(View.GONE);
				}
				
			}else{
				localImg.setVisibility(View.GONE);
			}
			// Positions 0 and 1 are the personal trip and recommended tabs, so the alert image is
			// hidden only on those two.
			alertWinImg.setVisibility(position<2?View.GONE:View.VISIBLE);
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
			// my trip and recommended tabs hide the filter/sort bar
			if (position == 0 || position == 1) {
				if(filterLayout.getVisibility() == View.VISIBLE)
					filterLayout.setVisibility(View.GONE);
				if(bottomView.getVisibility() == View.VISIBLE){
					bottomView.setVisibility(View.GONE);
				}
			} else {
				if(filterLayout.getVisibility() == View.GONE)
					filterLayout.setVisibility(View.VISIBLE);
				if(bottomView.getVisibility() == View.GONE)
					bottomView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	private void getIntentData() {
		Intent dataIntent = getIntent();
		// If the "key" extra is missing, the value defaults to true, and infoBarItem stays null.
		isFromTourService = dataIntent.getBooleanExtra("key",
				true);
		if (!isFromTourService) {
			infoBarItem = (InfoBarItem) dataIntent.getSerializableExtra("infoitem");
		}
		// With no "currentItem" extra, the screen opens on index 1, the recommended tab.
		currentItem = dataIntent.getIntExtra("currentItem", 1);
	}
	
	/**
	 * Index of the sort option now in use, from 0 to 7, matching the cases in
	 * getTextViewByPosition. It starts at 0, which sortPopWindow shows highlighted on popTv.
	 */
	private int preSortPosition;
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;

		case R.id.layout_sort:
			// The first tap builds the popup, and sortPopWindow() shows it and the overlay itself.
			// Later taps reuse the same window.
			if(sortPopWindow == null){
				sortPopWindow();
			} else {
				Tools.setHalfTransparentIsShow(halfTransparentView, true);
				sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM,0,bottom);
			}
			break;
		case R.id.layout_filter:
			Intent intent4 = new Intent();
			intent4.setClass(this, TicketFilterActivity.class);
			// The filter screen gets the current filterBean, and its reply comes back through
			// onActivityResult with REQUEST_TRIP_CODE.
			intent4.putExtra("filterBean", filterBean);
			intent4.putExtra("isTrip", true);
			startActivityForResult(intent4, REQUEST_TRIP_CODE);
			break;

		case R.id.local_img:
			// The saved setting and the icon change at once on the main thread. The CTopWnd
			// preference is then written on zorroHandler, and only after that does LOCAL tell the
			// tabs to refresh.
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the filter screen closes without a result. The recommend tab and the
		// visible tab get the new filter. The other tabs keep the Bundle they were created with.
		if (requestCode == REQUEST_TRIP_CODE && data != null) {
			// The filter bean from the reply replaces filterBean, so later sorting and filtering
			// build on it.
			filterBean = (FilterConditionBean) data.getSerializableExtra("filterBean");
			recommend.filter(filterBean);
			Fragment currentFragment = mFragmentList.get(viewPager.getCurrentItem());
			if (currentFragment instanceof RecommendFragment && currentFragment != recommend) {
				((RecommendFragment) currentFragment).filter(filterBean);
			}
			// The flag is cleared only after the fragments have received the bean.
			filterBean.setCenterChange(false);
			// TextUtils.equals treats two nulls as equal, so the title changes only when the
			// center name really differs.
			if (!TextUtils.equals(centerName, filterBean.getCenterName())) {
				centerName = filterBean.getCenterName();
				setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{centerName}));
			}
		}
	}

	/**
	 * Builds the sort popup and shows it straight away. The option views and their TextViews are
	 * looked up once here and reused by setSort.
	 */
	public void sortPopWindow() {
		sortPopWindow = new PopupWindow(this);
		View view = LayoutInflater.from(this).inflate(
				com.synoria.buz.R.layout.sort_dialog_layout, null);
		bottom = Tools.dip2px(this, 50);
		sortPopWindow.setWidth(Tools.dip2px(this, 160));
		// In landscape the list gets a fixed height. For example, if getScreenHeight returns 1080,
		// bottom is 100 and the title is 96, the height is 1080 - 100 - 96 = 884.
		if(Configuration.ORIENTATION_LANDSCAPE==getResources().getConfiguration().orientation){
			sortPopWindow.setHeight(Tools.getScreenHeight(this)-bottom-getTitleHeight());
		}else{
			sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		sortPopWindow.setFocusable(true);
		sortPopWindow.setTouchable(true);
		sortPopWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_transparent));
		sortPopWindow.setOutsideTouchable(true);
		sortPopWindow.setContentView(view);
		sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM,0, bottom);
		Tools.setHalfTransparentIsShow(halfTransparentView, true);
		// Any way of closing the popup, whether a tap outside or an option click, hides the
		// half-transparent overlay.
		sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				Tools.setHalfTransparentIsShow(halfTransparentView, false);
			}
		});
		View starViwe = view.findViewById(com.synoria.buz.R.id.ll_star);
		starViwe.setOnClickListener(sortListener);
		// The star option is hidden, but it keeps its listener and its TextView.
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
		// popTv is highlighted because preSortPosition starts at 0, which is popTv's position.
		popTv.setTextColor(typedArray.getColor(98, Color.BLACK));
		nameTv = (TextView) view.findViewById(com.synoria.buz.R.id.nameTv);
	}

	/**
	 * Public entry to select a sort option by its view id. It does the same work as a tap in the
	 * popup.
	 */
	public void setCurrSortType(int id) {
		setSort(id);
	}

	// maps the clicked sort view id to a sort position and highlights its label
	private void setSort(int id) {
		// The old option's label is set back to colour index 23, and the new one gets index 98
		// below. For example, going from 0 to ll_price_low turns popTv back, sorts with 3 and
		// highlights priceLowTv.
		getTextViewByPosition(preSortPosition).setTextColor(
				typedArray.getColor(23, Color.BLACK));
		switch (id) {
		case com.synoria.buz.R.id.ll_name:
			if (preSortPosition != 7)
				preSortPosition = 7;
			break;

		case com.synoria.buz.R.id.ll_star:
			if (preSortPosition != 4)
				preSortPosition = 4;
			break;

		case com.synoria.buz.R.id.ll_popular:
			if (preSortPosition != 0)
				preSortPosition = 0;
			break;

		case com.synoria.buz.R.id.ll_rank:
			if (preSortPosition != 5)
				preSortPosition = 5;
			break;

		case com.synoria.buz.R.id.ll_coupon:
			if (preSortPosition != 1)
				preSortPosition = 1;
			break;

		case com.synoria.buz.R.id.ll_price_high:
			if (preSortPosition != 2)
				preSortPosition = 2;
			break;

		case com.synoria.buz.R.id.ll_price_low:
			if (preSortPosition != 3)
				preSortPosition = 3;
			break;

		case com.synoria.buz.R.id.ll_nearby:
			if (preSortPosition != 6)
				preSortPosition = 6;
			break;

		// An unknown id keeps preSortPosition unchanged, so the current sort is simply applied
		// again.
		default:
			break;
		}
		sortData(preSortPosition);

		getTextViewByPosition(preSortPosition).setTextColor(
				typedArray.getColor(98, Color.BLACK));
	}

	/**
	 * Every category tab receives the same sort type, so switching tabs shows them already sorted.
	 * All these fields are set only after INIT_FILTER has built the tabs.
	 */
	private void sortData(int type) {
		recommend.sort(type);
		all.sort(type);
		ari.sort(type);
		classes.sort(type);
		cruises.sort(type);
		cultural.sort(type);
		daytrip.sort(type);
		friendly.sort(type);
		food.sort(type);
		holiday.sort(type);
		luxury.sort(type);
		multiday.sort(type);
		privateFragment.sort(type);
		shopping.sort(type);
		show.sort(type);
		tickets.sort(type);
		parks.sort(type);
		tours.sort(type);
		transfert.sort(type);
		vip.sort(type);
		walkBike.sort(type);
		// Only the visible tab reloads right away. The others use the new type when they next
		// fetch data.
		Fragment fragment = mFragmentList.get(viewPager.getCurrentItem());
		if(fragment instanceof RecommendFragment) {
			((RecommendFragment)fragment).resetData();
		}
	}

	/**
	 * Maps a position from 0 to 7 to its label in the popup. Any other value returns null, and all
	 * of them stay null until sortPopWindow() has run.
	 */
	private TextView getTextViewByPosition(int position) {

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
		}
		return textView;
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// typedArray was obtained in initData and is released here, so nothing may read colours
		// from it after this point.
		typedArray.recycle();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The popup's height is recalculated for the new orientation, using the same rule as
		// sortPopWindow().
		if(sortPopWindow!= null){
			if(Configuration.ORIENTATION_LANDSCAPE==getResources().getConfiguration().orientation){
				sortPopWindow.setHeight(Tools.getScreenHeight(this)-bottom-getTitleHeight());
			}else{
				sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			if(sortPopWindow.isShowing()){
				// A popup that is showing is closed and reopened so the new height takes effect.
				sortPopWindow.dismiss();
				sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM,0, bottom);
			}
			// The dismiss just before this hid the overlay through the dismiss listener, so it is
			// shown again while the popup is visible.
			if (sortPopWindow.isShowing()) {
				Tools.setHalfTransparentIsShow(halfTransparentView, true);
			}
		}
	}

}
