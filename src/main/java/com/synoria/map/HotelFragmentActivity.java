/*
 * Shows lodging search results as five swipeable tabs: four SleepFragment instances and one
 * CampingFragment, all driven by one shared FilterConditionBean. On create, getIntentData reads
 * the starting tab and an optional admin id. initData then queries CTopWnd on
 * SynoriaApplication.zorroHandler for the position, search center, city id and admin levels, and
 * hands the city id back through mHandler so that initFragmentList builds the filter and the tabs.
 * The sort popup, the filter activity result, EventBus events and returns from the map view each
 * update filterBean or preSortPosition and push the change to every fragment through filter, sort,
 * setNearBy or resetData.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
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
import com.synoria.jnibean.AdminInfo;
import com.common.db.shareDb.bean.DBFilterBean;
import com.synoria.map.bean.FilterChangeBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.fragments.BaseSlideTabFragmentActivity;
import com.synoria.map.fragments.CampingFragment;
import com.synoria.map.fragments.SleepFragment;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Most fragment calls assume initFragmentList has already run at least once, because the fragment
 * fields and filterBean stay null until the first INIT_FILTER message is handled.
 */
public class HotelFragmentActivity extends BaseSlideTabFragmentActivity{

	/**
	 * Pages are held in the order all, hotel, apartment, aribnb, camping, matching the icon and
	 * title arrays in fillTab, so viewPager.getCurrentItem() indexes straight into this list.
	 */
	private List<Fragment> mFragmentList;
	private SleepFragment hotelFragment;
	private PopupWindow sortPopWindow;
	private TextView popTv,nearbyTv,discountTv,priceHighTv,priceLowTv,starTv,rankTv,nameTv;
	/**
	 * Used both as the startActivityForResult request code and as the "requestCode" extra given to
	 * HotelFilterActivity; onActivityResult only handles results carrying this code.
	 */
	public final int REQUEST_HOTEL_CODE = 1002;
	private SleepFragment allFragment, vacationFragment, flyFragment ,apartFragment,aribnbFragment;
	private CampingFragment campingFragment;
	/**
	 * Theme attributes loaded in initView and recycled in onDestroy; the color at index 98 marks
	 * the selected sort label and the color at index 23 marks the unselected ones.
	 */
	private TypedArray typedArray;
	/**
	 * Index of the active sort, as used by setSort and getTextViewByPosition: 0 popular, 1 coupon,
	 * 2 price high, 3 price low, 4 star, 5 rank, 6 nearby, 7 name. Modes 0 and 5 title the list
	 * with the selected admin area; all other modes title it with the search center. It starts at
	 * 1, so the coupon row is highlighted when the popup is first built.
	 */
	private int preSortPosition = 1;
	/**
	 * Set when the user jumps to the map. On the next onResume it makes the position be re-read,
	 * and initFragmentList then updates the existing fragments instead of rebuilding them;
	 * initFragmentList clears it when it finishes.
	 */
	private boolean isClickMap = false;
	private FilterConditionBean filterBean;
	/**
	 * Built only on the first initFragmentList pass; filterBean starts out as this same object and
	 * is replaced later by beans coming from the filter screen or from events.
	 */
	private FilterConditionBean defautFilterBean;
	private AdminInfo selectAdmin;
	/**
	 * Pixel offset of the sort popup above the bottom edge, set to 50dp the first time the popup
	 * is built and reused for every later show.
	 */
	private int bottom;
	private AdminInfo[] adminInfos;
	private final int INIT_FILTER=2001;
	/**
	 * Admin id from the intent; -1 means no extra was given, and initFragmentList then picks the
	 * first admin level.
	 */
	private int packageId;
	private View priceHighLayout,priceLowLayout;
	/**
	 * Tab index from the intent, passed to setFragmentTabs as the page shown first; defaults to 0.
	 */
	private int showPos;
	private final int LOCAL = 202;
	private ImageView localImg;
	private final int LOCAL_IMG = 203;
	/**
	 * Written on the zorroHandler thread just before LOCAL_IMG is sent, and read in the LOCAL_IMG
	 * branch when that message is handled.
	 */
	private boolean isShowLocalButton;
	/**
	 * Last known local-name setting, used by onResume to notice a change made while this screen
	 * was paused.
	 */
	private boolean isShowLocalName;
	/**
	 * Created while the activity is constructed, so it runs on the UI thread; runnables posted to
	 * zorroHandler send these messages so that the view and fragment work happens here.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// arg1 carries the city id that the worker runnable looked up for the current
				// position.
				case INIT_FILTER:
					initFragmentList(msg.arg1);
					break;
				// Sent after the native preference has been switched; each fragment that has been
				// created reloads its data so that names follow the new setting.
				case LOCAL:
					if(hotelFragment!=null)
						hotelFragment.resetData();
					if(vacationFragment!=null)
						vacationFragment.resetData();
					if(flyFragment!=null)
						flyFragment.resetData();
					if(apartFragment!=null)
						apartFragment.resetData();
					if( aribnbFragment!=null ){
						aribnbFragment.resetData();
					}
					if( campingFragment!=null ){
						campingFragment.resetData();
					}
					if( allFragment!=null ){
						allFragment.resetData();
					}
					break;
				// Shows the toggle only when CTopWnd reports it is available, and picks the icon
				// from the saved setting instead of from isShowLocalName.
				case LOCAL_IMG:
					if(isShowLocalButton)
					{
						localImg.setVisibility(View.VISIBLE);
						if(SettingUtil.getInstance().getShowLocalNameState())
							localImg.setImageResource(R.drawable.icon_local_switch_on);
							else
								localImg.setImageResource(R.drawable.icon_local_switch_off);
					}
					else
						localImg.setVisibility(View.GONE);
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets onEventMainThread receive filter events; it is undone in onDestroy.
		EventBus.getDefault().register(HotelFragmentActivity.this);
		// Intent data is read first because initFragmentList later needs showPos and packageId,
		// and initView runs before initData so the tab views exist when the INIT_FILTER message
		// builds the pages.
		getIntentData();
		initView();
		initData();
	}

	private void initView(){

		setTitleText(R.string.s3002);
		// A limit of 7 is larger than the five pages created later.
		setOffscreenPageLimit(7);
		sortBtn.setOnClickListener(this);
		titleTv.setOnClickListener(this);
		searchIcon.setVisibility(View.VISIBLE);
		filterLayout.setVisibility(View.VISIBLE);

		typedArray = ThemeChangeLogic.getViewTyped(HotelFragmentActivity.this);
		// This local variable shadows the inherited filterLayout used above; the click listener
		// goes on the R.id.ll_filter view.
		View filterLayout = findViewById(R.id.ll_filter);
		filterLayout.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
		localImg = (ImageView) findViewById(R.id.local_img);
		localImg.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		findViewById(R.id.layout_map).setOnClickListener(this);
		showFloatButton(true);
		setPagerSlidingPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (sortPopWindow == null) {
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			
			}
		});
	}
	
	private void getIntentData() {
		Intent intent = getIntent();
		showPos = intent.getIntExtra("showPos", 0);
		packageId = intent.getIntExtra("packageId", -1);
	}

	/**
	 * The setting is snapshotted here so onResume can compare against it. The CTopWnd queries run
	 * on zorroHandler and write the inherited mPoint and centerName fields there; the INIT_FILTER
	 * message then carries cityId back to mHandler.
	 */
	private void initData() {
		isShowLocalName=SettingUtil.getInstance().getShowLocalNameState();
		SynoriaApplication.zorroHandler.post(new Runnable() {

			@Override
			public void run() {
				mPoint = CTopWnd.GetPosition();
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

	@Override
	protected void onResume() {
		// mapCenterPoint is refreshed before super.onResume(), so the base class resumes with the
		// position the map left behind.
		if( isClickMap ){
			mapCenterPoint = CTopWnd.GetPosition();
		}
		super.onResume();
		if (isClickMap) {
			// After a map visit, the native search center is moved to the current position and its
			// name re-read. isClickMap is still true when the resulting INIT_FILTER is handled, so
			// initFragmentList takes its setNearBy path.
			SynoriaApplication.zorroHandler.post(new Runnable() {

				@Override
				public void run() {
					HotelFragmentActivity.this.mPoint = CTopWnd.GetPosition();
					CTopWnd.SetSearchCenter(HotelFragmentActivity.this.mPoint.x, HotelFragmentActivity.this.mPoint.y);
					HotelFragmentActivity.this.centerName = CTopWnd.GetSearchCenterName();
					Debuglog.i("@@@", "1->"+HotelFragmentActivity.this.mPoint.x+","+HotelFragmentActivity.this.mPoint.y+","+HotelFragmentActivity.this.centerName);
					int cityId = CTopWnd.GetCityIdByPosition(HotelFragmentActivity.this.mPoint.x, HotelFragmentActivity.this.mPoint.y);
					adminInfos = CTopWnd.GetAdminLevels();
					Message message = mHandler.obtainMessage();
					message.what = INIT_FILTER;
					message.arg1 = cityId;
					mHandler.sendMessage(message);
				}
			});
		}

		// Runs on every resume so the local-name button reflects the current native state.
		SynoriaApplication.zorroHandler.post(new Runnable() {

			@Override
			public void run() {
				isShowLocalButton=CTopWnd.IsShowLocalAddressBtn();
				mHandler.sendEmptyMessage(LOCAL_IMG);
			}
		});
		// Covers the setting being changed on another screen: the snapshot is flipped to match,
		// and the fragments reload exactly as in the LOCAL message branch.
		if( isShowLocalName!=SettingUtil.getInstance().getShowLocalNameState() )
		{
			isShowLocalName=!isShowLocalName;
			if(hotelFragment!=null)
				hotelFragment.resetData();
			if(vacationFragment!=null)
				vacationFragment.resetData();
			if(flyFragment!=null)
				flyFragment.resetData();
			if(apartFragment!=null)
				apartFragment.resetData();
			if( aribnbFragment!=null ){
				aribnbFragment.resetData();
			}
			if( campingFragment!=null ){
				campingFragment.resetData();
			}
			if( allFragment!=null ){
				allFragment.resetData();
			}

		}
	}
	
	/**
	 * Runs on the UI thread from INIT_FILTER. The first call creates the default filter and all
	 * pages; a call after a map visit only refreshes the point, name and admin of the existing
	 * filterBean and tells the fragments to search nearby.
	 */
	private void initFragmentList(int cityId) {
		if ( !isClickMap ) {
			defautFilterBean = new FilterConditionBean();
			DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(cityId , 2);
			int currency = SettingUtil.getInstance().getCurrency();
			// Currency 0 gets a price ceiling of 2000 and currencies 1 to 3 get 300; any other
			// value leaves whatever maximum the new bean starts with.
			switch (currency) {
			case 0:
				defautFilterBean.setMaxPrice(2000);
				break;
			case 1:
			case 2:
			case 3:
				defautFilterBean.setMaxPrice(300);
				break;
			}
			defautFilterBean.setDbFilterBean(dbFilterBean);
			defautFilterBean.setCityId(cityId);
			defautFilterBean.setAdminInfos(adminInfos);
			// From here filterBean and defautFilterBean refer to the same object until a new bean
			// replaces filterBean.
			filterBean = defautFilterBean;
		}
		filterBean.setmPoint(mPoint);
		filterBean.setCenterName(centerName);
		// Example: admin ids [10, 20, 30] with packageId 20 select the second entry, and packageId
		// -1 selects the first. With packageId 99 nothing matches and selectAdmin keeps its
		// previous value, which is null on the first pass. With no admin levels, selectAdmin is
		// also left unchanged.
		if (adminInfos != null && adminInfos.length > 0){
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
		filterBean.setSelectAdmin(selectAdmin);

		if( isClickMap)
		{
			// Coming back from the map switches the sort bookkeeping to nearby without re-sorting
			// the fragments, and titles the list around the new center.
			setCurrSortType(com.synoria.buz.R.id.ll_nearby);
			setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
		}
		else{
			if( selectAdmin!=null )
				setNearTitleText(Tools.formateString(R.string.sSearchInsidexxx, new String[]{selectAdmin.m_sAdminName}));
			else
				setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
		}

		// The same filterBean object is put into every bundle. hotelType 6, 1, 4 and 5 select the
		// content of each SleepFragment, and the camping page gets no hotelType. The add order
		// must match the arrays in fillTab.
		if ( !isClickMap ) {
			mFragmentList = new ArrayList<Fragment>();
			allFragment = new SleepFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("filterBean", filterBean);
			bundle.putInt("hotelType", 6);
			allFragment.setArguments(bundle);
			mFragmentList.add(allFragment);

			hotelFragment = new SleepFragment();
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("filterBean", filterBean);
			bundle2.putInt("hotelType", 1);
			hotelFragment.setArguments(bundle2);
			mFragmentList.add(hotelFragment);

			apartFragment = new SleepFragment();
			Bundle bundle5 = new Bundle();
			bundle5.putSerializable("filterBean", filterBean);
			bundle5.putInt("hotelType", 4);
			apartFragment.setArguments(bundle5);
			mFragmentList.add(apartFragment);

			aribnbFragment = new SleepFragment();
			Bundle bundle6 = new Bundle();
			bundle6.putSerializable("filterBean", filterBean);
			bundle6.putInt("hotelType", 5);
			aribnbFragment.setArguments(bundle6);
			mFragmentList.add(aribnbFragment);

			Bundle bundleCamping = new Bundle();
			bundleCamping.putSerializable("filterBean", filterBean);
			campingFragment = new CampingFragment();
			campingFragment.setArguments(bundleCamping);
			mFragmentList.add(campingFragment);
			fillTab();
		}
		if( isClickMap ){
			hotelFragment.setNearBy(filterBean);
			apartFragment.setNearBy(filterBean);
			aribnbFragment.setNearBy(filterBean);
			campingFragment.setNearBy(filterBean);
			allFragment.setNearBy(filterBean);
		}
		isClickMap = false;
	}

	/**
	 * Icons and titles are parallel five-element arrays in mFragmentList order;
	 * DateUtils.isDayNight() picks the day or night selector set, and showPos chooses the first
	 * page shown.
	 */
	private void fillTab() {
		if( DateUtils.isDayNight() )
		{
			setFragmentTabs(mFragmentList,new int[] {com.synoria.buz.R.drawable.selector_hotel,com.synoria.buz.R.drawable.selector_hotel,com.synoria.buz.R.drawable.selector_hotel_apartment,com.synoria.buz.R.drawable.selector_hotel_bandb,com.synoria.buz.R.drawable.selector_hotel_camping},
					new int[] {R.string.sViatorAll,R.string.sHotel,R.string.sApartment,R.string.sBandB,R.string.sCamping},null,showPos);
		}
		else
		{
			setFragmentTabs(mFragmentList,new int[] {com.synoria.buz.R.drawable.selector_hotel_night,com.synoria.buz.R.drawable.selector_hotel_night,com.synoria.buz.R.drawable.selector_hotel_apartment_night,com.synoria.buz.R.drawable.selector_hotel_bandb_night,com.synoria.buz.R.drawable.selector_hotel_camping_night},
						new int[] {R.string.sViatorAll,R.string.sHotel,R.string.sApartment,R.string.sBandB,R.string.sCamping},null,showPos);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.search_icon:
		case R.id.title:
			// The search screen receives the current point and the whole filter, so it searches
			// under the same conditions as the tabs.
			Intent intent = new Intent(HotelFragmentActivity.this,RecomendSearchActivity.class);
			intent.putExtra("category", 3);
			intent.putExtra("point", filterBean.getmPoint());
			intent.putExtra("filter", filterBean);
			startActivity(intent);
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.layout_sort:
			// The popup is built lazily on first use; later clicks only show it again along with
			// the dimming view.
			if (sortPopWindow == null){
				sortPopWindow();
			}else{
				Tools.setHalfTransparentIsShow(halfTransparentView,true);
				sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT|Gravity.BOTTOM, 0, bottom);
			}
			break;
		case R.id.layout_map:
			// The current page is resolved through mFragmentList. isClickMap is set before the
			// jump so that onResume re-reads the position when the user comes back.
			if (mFragmentList != null){
				Fragment fragment = mFragmentList.get(viewPager.getCurrentItem());
				if (fragment != null) {
					isClickMap = true;
					if( fragment instanceof SleepFragment )
						((SleepFragment)fragment).jumpToMap();
					else if( fragment instanceof CampingFragment )
						campingFragment.jumpToMap();
				}
			}
			break;
		case R.id.layout_filter:
			// The chosen conditions come back in onActivityResult under REQUEST_HOTEL_CODE.
			Intent mIntent = new Intent();
			mIntent.setClass(this, HotelFilterActivity.class);
			mIntent.putExtra("filterBean", filterBean);
			mIntent.putExtra("requestCode",REQUEST_HOTEL_CODE);
			startActivityForResult(mIntent, REQUEST_HOTEL_CODE);
			break;
		case R.id.local_img://local
			// Flips the snapshot and the saved setting together so onResume sees no difference.
			// The icon changes at once, while the native preference is set on zorroHandler and the
			// fragments reset only after the LOCAL message arrives.
			isShowLocalName=!isShowLocalName;
			if(SettingUtil.getInstance().getShowLocalNameState())
			{
				SettingUtil.getInstance().saveShowLocalNameState(false);
				localImg.setImageResource(R.drawable.icon_local_switch_off);
				SynoriaApplication.zorroHandler.post(new Runnable() {

					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 0, false);
						mHandler.sendEmptyMessage(LOCAL);
					}
				});
			}
			else
			{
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
	 * Builds the sort popup once. It is 160dp wide and sits 50dp above the bottom edge. In
	 * landscape its height fills the rest of the screen; for example, a 1080 px screen with bottom
	 * 150 px and a 168 px title gives 762 px. The dismiss listener removes the dimming view, and
	 * the label views are cached for highlighting.
	 */
	public void sortPopWindow() {
		sortPopWindow = new PopupWindow(this);

		View view = LayoutInflater.from(this).inflate(com.synoria.buz.R.layout.sort_dialog_layout, null);
		
		bottom = Tools.dip2px(this, 50);
		sortPopWindow.setWidth(Tools.dip2px(this, 160));
		if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
			sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom - getTitleHeight());
		}else{
			sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		sortPopWindow.setFocusable(true);
		sortPopWindow.setTouchable(true);
		sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
		sortPopWindow.setOutsideTouchable(true);
		sortPopWindow.setContentView(view);
		sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT|Gravity.BOTTOM, 0, bottom);
		Tools.setHalfTransparentIsShow(halfTransparentView,true);
		// Any dismissal, whether by an outside touch, a sort choice or a re-show in
		// onConfigurationChanged, hides the half-transparent overlay.
		sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				Tools.setHalfTransparentIsShow(halfTransparentView,false);
			}
		});
		view.findViewById(com.synoria.buz.R.id.ll_star).setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_popular).setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_coupon).setOnClickListener(sortListener);
		priceHighLayout = view.findViewById(com.synoria.buz.R.id.ll_price_high);
		priceHighLayout.setOnClickListener(sortListener);
		priceLowLayout = view.findViewById(com.synoria.buz.R.id.ll_price_low);
		priceLowLayout.setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_nearby).setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_rank).setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_name).setOnClickListener(sortListener);
		popTv = (TextView) view.findViewById(com.synoria.buz.R.id.popTv);
		nearbyTv = (TextView) view.findViewById(com.synoria.buz.R.id.nearbyTv);
		discountTv = (TextView) view.findViewById(com.synoria.buz.R.id.discountTv);
		priceHighTv = (TextView) view.findViewById(com.synoria.buz.R.id.priceHighTv);
		priceLowTv = (TextView) view.findViewById(com.synoria.buz.R.id.priceLowTv);
		starTv = (TextView) view.findViewById(com.synoria.buz.R.id.starTv);
		rankTv = (TextView) view.findViewById(com.synoria.buz.R.id.rankTv);
		nameTv = (TextView) view.findViewById(com.synoria.buz.R.id.nameTv);
		// Only the initial coupon sort is highlighted here; later highlights come from setSort and
		// setCurrSortType.
		if (preSortPosition==1) {
			discountTv.setTextColor(typedArray.getColor(98, Color.BLACK));
		}
	}

	private View.OnClickListener sortListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is dismissed before sorting, so the overlay is already gone when the
			// fragments start reloading.
			sortPopWindow.dismiss();
			setSort(v.getId());
		}
	};

	/**
	 * Clears the old highlight, applies the chosen sort to all five fragments if it differs from
	 * the current one, then highlights the new label. For example, with preSortPosition 5,
	 * choosing ll_price_low retitles the list around the center name, sets 3 and calls sort(3)
	 * everywhere. Choosing the current sort again only re-applies the highlight.
	 */
	private void setSort(int id) {
		// The label views exist only after sortPopWindow() has run, hence the null check around
		// both highlight updates.
		if(sortPopWindow!=null)
			getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(23, Color.BLACK));
		switch (id) {
		case com.synoria.buz.R.id.ll_name:
			if (preSortPosition != 7) {
				if( ( preSortPosition==0 || preSortPosition==5) && filterBean.getCenterName()!=null )
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
				preSortPosition = 7;
				hotelFragment.sort(7);
				apartFragment.sort(7);
				aribnbFragment.sort(7);
				campingFragment.sort(7);
				allFragment.sort(7);
			}
			break;
		case com.synoria.buz.R.id.ll_star:
			if (preSortPosition != 4) {
				if( ( preSortPosition==0 || preSortPosition==5) && filterBean.getCenterName()!=null )
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
				preSortPosition = 4;
				hotelFragment.sort(4);
				apartFragment.sort(4);
				aribnbFragment.sort(4);
				campingFragment.sort(4);
				allFragment.sort(4);
			}
			break;
		case com.synoria.buz.R.id.ll_popular:
			// Entering mode 0 from any mode except 5 switches the title to the selected admin
			// area, or to the map area when there is no admin name. Moving between 0 and 5 keeps
			// the existing title.
			if (preSortPosition != 0) {

				if( preSortPosition!=5 )
				{
					AdminInfo adminInfo=filterBean.getSelectAdmin();
					if(adminInfo!=null&&adminInfo.m_sAdminName!=null)
						setNearTitleText(String.format(getString(R.string.sSearchInsidexxx), adminInfo.m_sAdminName));
					else
						setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
				}

				preSortPosition = 0;
				hotelFragment.sort(0);
				apartFragment.sort(0);
				aribnbFragment.sort(0);
				campingFragment.sort(0);
				allFragment.sort(0);
			}
			break;
		case com.synoria.buz.R.id.ll_rank:
			if (preSortPosition != 5) {
				if( preSortPosition!=0 )
				{
				AdminInfo adminInfo=filterBean.getSelectAdmin();
				if(adminInfo!=null&&adminInfo.m_sAdminName!=null)
					setNearTitleText(String.format(getString(R.string.sSearchInsidexxx), adminInfo.m_sAdminName));
					else
				setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
				}

				preSortPosition = 5;
				hotelFragment.sort(5);
				apartFragment.sort(5);
				aribnbFragment.sort(5);
				campingFragment.sort(5);
				allFragment.sort(5);
			}
			break;
		case com.synoria.buz.R.id.ll_coupon:
			if ( preSortPosition != 1) {
				if( ( preSortPosition==0 || preSortPosition==5) && filterBean.getCenterName()!=null )
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
				preSortPosition = 1;
				hotelFragment.sort(1);
				apartFragment.sort(1);
				aribnbFragment.sort(1);
				campingFragment.sort(1);
				allFragment.sort(1);
			}
			break;
		case com.synoria.buz.R.id.ll_price_high:
			if (preSortPosition != 2) {
				if( ( preSortPosition==0 || preSortPosition==5) && filterBean.getCenterName()!=null )
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
				preSortPosition = 2;
				hotelFragment.sort(2);
				apartFragment.sort(2);
				aribnbFragment.sort(2);
				campingFragment.sort(2);
				allFragment.sort(2);
			}
			break;
		case com.synoria.buz.R.id.ll_price_low:
			if (preSortPosition != 3) {
				if( ( preSortPosition==0 || preSortPosition==5) && filterBean.getCenterName()!=null )
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
				preSortPosition = 3;
				hotelFragment.sort(3);
				apartFragment.sort(3);
				aribnbFragment.sort(3);
				campingFragment.sort(3);
				allFragment.sort(3);
			}
			break;
		case com.synoria.buz.R.id.ll_nearby:
			if (preSortPosition != 6) {
				if( ( preSortPosition==0 || preSortPosition==5) && filterBean.getCenterName()!=null )
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
				preSortPosition = 6;
				hotelFragment.sort(6);
				apartFragment.sort(6);
				aribnbFragment.sort(6);
				campingFragment.sort(6);
				allFragment.sort(6);
			}
			break;
		}
		if(sortPopWindow!=null)
			getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(98, Color.BLACK));
	}

	/**
	 * Does the same title and highlight bookkeeping as setSort but calls no fragment sort;
	 * initFragmentList uses it after a map visit, where setNearBy does the reload.
	 */
	public void setCurrSortType(int id)
	{
		if(sortPopWindow!=null)
		getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(23, Color.BLACK));
		switch (id) {
		case com.synoria.buz.R.id.ll_name:
			if (preSortPosition != 7) {
				if( ( preSortPosition==0 || preSortPosition==5) && filterBean.getCenterName()!=null )
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
				preSortPosition = 7;
			}
			break;
		case com.synoria.buz.R.id.ll_star:
			if (preSortPosition != 4) {
				if( ( preSortPosition==0 || preSortPosition==5) && filterBean.getCenterName()!=null )
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
				preSortPosition = 4;
			}
			break;
		case com.synoria.buz.R.id.ll_popular:
			if (preSortPosition != 0) {

				if( preSortPosition!=5 )
				{
					AdminInfo adminInfo=filterBean.getSelectAdmin();
					if(adminInfo!=null&&adminInfo.m_sAdminName!=null)
						setNearTitleText(String.format(getString(R.string.sSearchInsidexxx), adminInfo.m_sAdminName));
					else
						setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
				}

				preSortPosition = 0;
			}
			break;
		case com.synoria.buz.R.id.ll_rank:
			if (preSortPosition != 5) {
				if( preSortPosition!=0 )
				{
				AdminInfo adminInfo=filterBean.getSelectAdmin();
				if(adminInfo!=null&&adminInfo.m_sAdminName!=null)
					setNearTitleText(String.format(getString(R.string.sSearchInsidexxx), adminInfo.m_sAdminName));
					else
				setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
				}

				preSortPosition = 5;
			}
			break;
		case com.synoria.buz.R.id.ll_coupon:
			if ( preSortPosition != 1) {
				if( ( preSortPosition==0 || preSortPosition==5) && filterBean.getCenterName()!=null )
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
				preSortPosition = 1;
			}
			break;
		case com.synoria.buz.R.id.ll_price_high:
			if (preSortPosition != 2) {
				if( ( preSortPosition==0 || preSortPosition==5) && filterBean.getCenterName()!=null )
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
				preSortPosition = 2;
			}
			break;
		case com.synoria.buz.R.id.ll_price_low:
			if (preSortPosition != 3) {
				if( ( preSortPosition==0 || preSortPosition==5) && filterBean.getCenterName()!=null )
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
				preSortPosition = 3;
			}
			break;
		case com.synoria.buz.R.id.ll_nearby:
			if (preSortPosition != 6) {
				if( ( preSortPosition==0 || preSortPosition==5) && filterBean.getCenterName()!=null )
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
				preSortPosition = 6;
			}
			break;
		}
		if(sortPopWindow!=null)
			getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(98, Color.BLACK));
	}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each change flag is set by comparing the returned bean with the current one: point and
		// room group with Objects.equals, check-in and check-out with !=. The fragments can then
		// tell what changed.
		if (requestCode == REQUEST_HOTEL_CODE&&data!=null) {
			FilterConditionBean conditionBean = (FilterConditionBean) data.getSerializableExtra("filterBean");
			// The base class's mapCenterPoint follows the point chosen on the filter screen.
			mapCenterPoint = conditionBean.getmPoint() ;
			conditionBean.setShowNoVancy(false);
			if (!Objects.equals(conditionBean.getmPoint(), filterBean.getmPoint())) {
				conditionBean.setCenterChange(true);
			}else {
				conditionBean.setCenterChange(false);
			}
			if (!Objects.equals(conditionBean.getRoomGroup(), filterBean.getRoomGroup())) {
				conditionBean.setHotelPeopleChanged(true);
			}else {
				conditionBean.setHotelPeopleChanged(false);
			}
			if (conditionBean.getCheckIn() != filterBean.getCheckIn() || conditionBean.getCheckOut() != filterBean.getCheckOut()) {
				conditionBean.setHotelDateChanged(true);
			}else {
				conditionBean.setHotelDateChanged(false);
			}
			AdminInfo newAdminInfo = conditionBean.getSelectAdmin();
			// In the admin-titled modes 0 and 5, a different admin marks the bean as admin-changed
			// and becomes selectAdmin. In the other modes only a new center name retitles the
			// list.
			if ( preSortPosition==0 || preSortPosition==5 ) 
			{
				if (!Objects.equals(newAdminInfo, selectAdmin)) {
					conditionBean.setAdminChange(true);
					selectAdmin = newAdminInfo;
				}
				if(selectAdmin!=null)
					setNearTitleText(Tools.formateString(R.string.sSearchInsidexxx, new String[]{selectAdmin.m_sAdminName}));
				else
					setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
			}
			else
			{
				if( !TextUtils.equals(centerName, conditionBean.getCenterName() ) )
				{
					centerName = conditionBean.getCenterName();
					setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{centerName}));
				}
			}
				
			// The returned bean replaces filterBean and goes to every fragment. The center and
			// admin flags are then cleared on it, so the next comparison starts from false.
			filterBean = conditionBean;
			hotelFragment.filter(filterBean);
			apartFragment.filter(filterBean);
			aribnbFragment.filter(filterBean);
			campingFragment.filter(filterBean);
			allFragment.filter(filterBean);
			filterBean.setCenterChange(false);
			filterBean.setAdminChange(false);
		}
	}

	/**
	 * Maps a preSortPosition value to its label view. It returns null for values outside 0 to 7,
	 * and every label is null until the popup has been built.
	 */
	private TextView getTextViewByPosition(int pos) {
		TextView currTv = null;
		switch (pos) {
		case 0:
			currTv = popTv;
			break;
		case 1:
			currTv = discountTv;
			break;
		case 2:
			currTv = priceHighTv;
			break;
		case 3:
			currTv = priceLowTv;
			break;
		case 4:
			currTv = starTv;
			break;
		case 5:
			currTv = rankTv;
			break;
		case 6:
			currTv = nearbyTv;
			break;
		case 7:
			currTv = nameTv;
			break;
		}
		return  currTv;
	}
	
	/**
	 * Called by EventBus on the main thread for any posted object; only FilterChangeBean and
	 * FilterConditionBean are acted on.
	 */
	@Subscribe
	@SuppressLint("NewApi")
	public void onEventMainThread(Object obj) {
		if (obj instanceof FilterChangeBean){
			FilterChangeBean filterChangeBean = (FilterChangeBean) obj;
			// Change notices for other cities are ignored. For this city the saved record is
			// re-read, and its room group, guest counts and dates are copied into the existing
			// filterBean in place; if no record exists, nothing happens.
			if(filterChangeBean.cityId==filterBean.getCityId())
			{
				DBFilterBean dbFilterBean=FilterOperDb.getInstance().getRecord(filterChangeBean.cityId, 2);
				if(dbFilterBean!=null)
				{
					if(!Objects.equals(dbFilterBean.getRoomGroup(), filterBean.getRoomGroup()))
					{
						filterBean.setRoomGroup(dbFilterBean.getRoomGroup());
						filterBean.setHotelPeopleChanged(true);
						filterBean.setAdultCount(dbFilterBean.getAdultCount());
						filterBean.setChildCount(dbFilterBean.getChildCount());
					}
					else
					{
						filterBean.setHotelPeopleChanged(false);
					}

					// The dates are copied and flagged only when either one differs; otherwise the
					// date flag is cleared so the fragments do not reload for dates.
					if( (filterBean.getCheckIn()!=dbFilterBean.getCheckIn()) || (filterBean.getCheckOut()!=dbFilterBean.getCheckOut()))
					{
						filterBean.setCheckIn(dbFilterBean.getCheckIn());
						filterBean.setCheckOut(dbFilterBean.getCheckOut());
						filterBean.setHotelDateChanged(true);
					}
					else
					{
						filterBean.setHotelDateChanged(false);
					}
					hotelFragment.filter(filterBean);
					apartFragment.filter(filterBean);
					aribnbFragment.filter(filterBean);
					campingFragment.filter(filterBean);
					allFragment.filter(filterBean);
				}
			}
		}
		else if (obj instanceof FilterConditionBean){
			// Handled the same way as a filter-screen result, except that mapCenterPoint is left
			// unchanged.
			FilterConditionBean conditionBean = (FilterConditionBean) obj;
			conditionBean.setShowNoVancy(false);
			if (!Objects.equals(conditionBean.getmPoint(), filterBean.getmPoint())) {
				conditionBean.setCenterChange(true);
			}else {
				conditionBean.setCenterChange(false);
			}
			if (!Objects.equals(conditionBean.getRoomGroup(), filterBean.getRoomGroup())) {
				conditionBean.setHotelPeopleChanged(true);
			}else {
				conditionBean.setHotelPeopleChanged(false);
			}
			if (conditionBean.getCheckIn() != filterBean.getCheckIn() || conditionBean.getCheckOut() != filterBean.getCheckOut()) {
				conditionBean.setHotelDateChanged(true);
			}else {
				conditionBean.setHotelDateChanged(false);
			}
			AdminInfo newAdminInfo = conditionBean.getSelectAdmin();
			if ( preSortPosition==0 || preSortPosition==5 ) 
			{
				if (!Objects.equals(newAdminInfo, selectAdmin)) {
					conditionBean.setAdminChange(true);
					selectAdmin = newAdminInfo;
				}
				if(selectAdmin!=null)
					setNearTitleText(Tools.formateString(R.string.sSearchInsidexxx, new String[]{selectAdmin.m_sAdminName}));
				else
					setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
			}
			else
			{
				if( !TextUtils.equals(centerName, conditionBean.getCenterName() ) )
				{
					centerName = conditionBean.getCenterName();
					setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{centerName}));
				}
			}
			filterBean = conditionBean;
			hotelFragment.filter(filterBean);
			apartFragment.filter(filterBean);
			aribnbFragment.filter(filterBean);
			campingFragment.filter(filterBean);
			allFragment.filter(filterBean);
			filterBean.setCenterChange(false);
			filterBean.setAdminChange(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops events from reaching this activity after destruction; the typed
		// array is recycled once, and the references are dropped.
		EventBus.getDefault().unregister(HotelFragmentActivity.this);

		viewPager=null;
		mFragmentList=null;
		sortPopWindow=null;
		typedArray.recycle();
		typedArray = null;
		filterBean=null;
		defautFilterBean=null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes the popup height for the new orientation. A popup that is showing is
		// dismissed and shown again so the height takes effect.
		if (sortPopWindow!=null) {
			if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
				sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom - getTitleHeight());
			}else{
				sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			if (sortPopWindow.isShowing()) {
				sortPopWindow.dismiss();
				sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT|Gravity.BOTTOM, 0, bottom);
			}
			// The dismissal above ran the OnDismissListener, which hid the overlay, so the overlay
			// is shown again when the popup is back on screen.
			if( sortPopWindow.isShowing() )
				Tools.setHalfTransparentIsShow(halfTransparentView,true);
		}
	}
}
