/*
 * Shows four shopping lists as slide tabs (the Famous, Tradition, Dutyfree and Coupon fragments)
 * that share one FilterConditionBean, and keeps their sort order, filter and title in step.
 * Position, city, center name and admin levels are read through CTopWnd on
 * SynoriaApplication.zorroHandler, then handed back to mHandler as an INIT_FILTER message whose
 * arg1 is the city id. That message builds the filter and the tabs the first time, or updates the
 * existing filter after a trip to the map. The sort popup, the filter screen's result and the
 * local-name switch each push their change to all four fragments.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.jnibean.AdminInfo;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.fragments.BaseSlideTabFragmentActivity;
import com.synoria.map.fragments.CouponFragment;
import com.synoria.map.fragments.DutyfreeFragment;
import com.synoria.map.fragments.FamousFragment;
import com.synoria.map.fragments.TraditionFragment;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CouponFragmentActivity extends BaseSlideTabFragmentActivity {

	/**
	 * Found only in fillTab, so code that touches it, such as the LOCAL_IMG branch, needs the tabs
	 * to have been built first.
	 */
	private ImageView localImg;

	/**
	 * All four fragments are created together in fillTab and stay null until the first INIT_FILTER
	 * message is handled.
	 */
	private DutyfreeFragment dutyfreeFragment;
	private CouponFragment couponFragment;
	private TraditionFragment traditionFragment;
	private FamousFragment famousFragment;
	/**
	 * Order matches the tab order: famous 0, tradition 1, dutyfree 2, coupon 3, which is what
	 * showPos and viewPager.getCurrentItem() index into.
	 */
	private List<Fragment> mFragmentList;

	private PopupWindow sortPopWindow;

	/**
	 * These views come from the sort popup's layout and stay null until sortPopWindow() first
	 * runs; getTextViewByPosition hands them out by sort code.
	 */
	private TextView popTv;
	private TextView discountTv;
	private TextView priceHighTv;
	private TextView priceLowTv;
	private TextView starTv;
	private TextView rankTv;
	private TextView nearbyTv;
	private TextView nameTv;

	/**
	 * Obtained in initView and recycled in onDestroy; index 98 colors the selected sort entry and
	 * index 23 the others.
	 */
	private TypedArray typedArray;
	/**
	 * Request code matched in onActivityResult to recognise the result of CouponFilterActivity.
	 */
	private final int REQUEST_COUPON_CODE = 1006;

	/**
	 * The same codes are passed to each fragment's sort() and to getTextViewByPosition. Codes 0
	 * and 5 title the page by the selected admin level, and every other code titles it by the
	 * search center name.
	 */
	private int preSortPosition = 0;//0popular,4star,1discount,2pricehigh,3pricelow,5Rank,6nearby,7name
	/**
	 * The filter currently applied; on the first INIT_FILTER path it is the same object as
	 * defautFilterBean, and a filter result replaces it with the bean returned by the filter
	 * screen.
	 */
	private FilterConditionBean filterBean;
	private FilterConditionBean defautFilterBean;
	/**
	 * Tab to open first, from the "showPos" extra, default 0.
	 */
	private int showPos;
	/**
	 * Admin id to preselect, from the "packageId" extra; -1 means take the first entry of
	 * adminInfos.
	 */
	private int packageId;
	/**
	 * Popup y offset of 50dp in pixels, set when the sort popup is first built and reused for its
	 * height in landscape.
	 */
	private int bottom;
	/**
	 * Written on the zorroHandler thread and read on the main thread once the INIT_FILTER message
	 * arrives.
	 */
	private AdminInfo[] adminInfos;
	private AdminInfo selectAdmin;
	/**
	 * Set when the map button is tapped; onResume then refreshes the position, and
	 * initFragmentList clears it again at its end.
	 */
	private boolean isClickMap = false;

	private final int INIT_FILTER = 2001;
    private final int LOCAL  = 202;
    private final int LOCAL_IMG = 203;
	/**
	 * Created with no Looper argument while the activity is built, so every message is handled on
	 * the main thread, where views may be touched.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the city id for the position just read.
			if (msg.what== INIT_FILTER){
				initFragmentList(msg.arg1);

			}else if (msg.what == LOCAL){
                // Sent after the local-name preference changes so that every tab reloads its data.
                famousFragment.resetData();
                traditionFragment.resetData();
                dutyfreeFragment.resetData();
                couponFragment.resetData();
            }else if (msg.what == LOCAL_IMG){
                 // isShowLocalButton was written by the background runnable just before this
                 // message was sent.
                 if (isShowLocalButton){
                     localImg.setVisibility(View.VISIBLE);
                     if (SettingUtil.getInstance().getShowLocalNameState()){
                         localImg.setImageResource(R.drawable.icon_local_switch_on);
                     }else {
                         localImg.setImageResource(R.drawable.icon_local_switch_off);
                     }
                 }else {
                     localImg.setVisibility(View.GONE);
                 }
            }
		}

	
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Intent data is read before initData so that packageId and showPos are set before the
		// INIT_FILTER message builds the tabs.
		super.onCreate(savedInstanceState);
		setTitleText(R.string.s3005);
		getIntentData();
		initView();
		initData();
	}

	/**
	 * First path: builds a new default filter, picks the admin level, sets the title and creates
	 * the tabs. Map path: updates the existing filter with the new position, center name, city and
	 * admin levels, then passes it to the live fragments. Example: with packageId 12 and admin ids
	 * [3, 12, 40], the second entry is selected on both paths.
	 */
	private void initFragmentList(int cityId){
		if (!isClickMap){
			defautFilterBean = new FilterConditionBean();
			defautFilterBean.setCityId(cityId);
			defautFilterBean.setAdminInfos(adminInfos);
			defautFilterBean.setmPoint(mPoint);
			defautFilterBean.setCenterName(centerName);
			filterBean = defautFilterBean;
			mFragmentList = new ArrayList<Fragment>();
			// If no admin id matches packageId here, selectAdmin keeps its earlier value, which is
			// null on the first call.
			if (adminInfos != null && adminInfos.length > 0) {
				if (packageId != -1) {
					for (int i = 0; i < adminInfos.length; i++) {
						if (adminInfos[i].m_nAdminId == packageId) {
							selectAdmin = adminInfos[i];
							break;
						}
					}
				} else {
					selectAdmin = adminInfos[0];
				}
			}
			defautFilterBean.setSelectAdmin(selectAdmin);
			if (selectAdmin != null)
			{
				// With an admin level the title says "inside" that level; without one it falls
				// back to "around" the map area.
				setNearTitleText(Tools.formateString(R.string.sSearchInsidexxx, selectAdmin.m_sAdminName));
			} else
			{
				setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, getString(R.string.sMapArea)));
			}
			fillTab();
		}else{
			filterBean.setmPoint(mPoint);
			filterBean.setCenterName(centerName);
			filterBean.setCityId(cityId);
			filterBean.setAdminInfos(adminInfos);
			// After returning from the map, the title always names the new search center, whatever
			// the current sort.
			setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
		}
		// The selected admin level is chosen again on both paths, so a filter updated after the
		// map gets the admin for the newly read adminInfos. With packageId -1 the first (outermost
		// returned) level is used; if no level matches packageId, selectAdmin is cleared.
		if (adminInfos != null && adminInfos.length > 0) {
			if (packageId != -1) {
				selectAdmin = null;
				for (int i = 0; i < adminInfos.length; i++) {
					if (adminInfos[i].m_nAdminId == packageId) {
						selectAdmin = adminInfos[i];
						break;
					}
				}
			} else {
				selectAdmin = adminInfos[0];
			}
		}
		filterBean.setSelectAdmin(selectAdmin);

		// Only the map path needs this push, because on the first path each fragment gets the bean
		// through its arguments in fillTab.
		if (isClickMap){
			famousFragment.setNearBy(filterBean);
			traditionFragment.setNearBy(filterBean);
			dutyfreeFragment.setNearBy(filterBean);
			couponFragment.setNearBy(filterBean);
		}
		// Cleared so that a later onResume does not read the position again unless the map was
		// opened again.
		isClickMap = false;
	}

	/**
	 * The CTopWnd reads run on zorroHandler and are handed back through a message, so the UI work
	 * in initFragmentList stays on the main thread.
	 */
	private void initData(){
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				mPoint = CTopWnd.GetPosition();
				centerName = CTopWnd.GetSearchCenterName();
				int cid = CTopWnd.GetCityIdByPosition(mPoint.x,mPoint.y);
				adminInfos = CTopWnd.GetAdminLevels();
				Message msg = mHandler.obtainMessage();
				msg.what = INIT_FILTER;
				msg.arg1 = cid;
				mHandler.sendMessage(msg);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (isClickMap){
			SynoriaApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					mPoint = CTopWnd.GetPosition();
					CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
					centerName = CTopWnd.GetSearchCenterName();//Get center name
					int cid = CTopWnd.GetCityIdByPosition(mPoint.x,mPoint.y);
					adminInfos = CTopWnd.GetAdminLevels();
					Message msg = mHandler.obtainMessage();
					msg.what = INIT_FILTER;
					msg.arg1 = cid;
					mHandler.sendMessage(msg);
				}
			});
		}
         // The local button's visibility is read again on each resume and applied on the main
         // thread through LOCAL_IMG.
         SynoriaApplication.zorroHandler.post(new Runnable() {
             @Override
             public void run() {
                 isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
                 mHandler.sendEmptyMessage(LOCAL_IMG);
             }
         });
        // isShowLocalName starts false, so it is synced to the stored setting here. The null
        // checks cover the first resume, which can run before the INIT_FILTER message has created
        // the fragments.
        if(isShowLocalName != SettingUtil.getInstance().getShowLocalNameState()){
            isShowLocalName = !isShowLocalName;
            if(famousFragment != null ){
                famousFragment.resetData();
            }
            if(traditionFragment != null){
                traditionFragment.resetData();
            }
            if(dutyfreeFragment != null){
                dutyfreeFragment.resetData();
            }
            if(couponFragment != null){
                couponFragment.resetData();
            }
        }

	}

	private boolean isShowLocalButton, isShowLocalName;

	private void initView() {
		// With four tabs, a limit of 4 keeps every tab's fragment retained while the user swipes
		// between them.
		setOffscreenPageLimit(4);
		sortBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		titleTv.setOnClickListener(this);
		filterLayout.setVisibility(View.VISIBLE);
		searchIcon.setVisibility(View.VISIBLE);
		typedArray = ThemeChangeLogic.getViewTyped(this);
		searchIcon.setOnClickListener(this);
		findViewById(R.id.layout_map).setOnClickListener(this);

	}

	private void getIntentData() {
		Intent intent = getIntent();
		showPos = intent.getIntExtra("showPos", 0);
		packageId = intent.getIntExtra("packageId", -1);
	}

	/**
	 * The four fragments share one Bundle, so each receives the same filterBean under
	 * "filterBean". DateUtils.isDayNight() chooses between the day and night icon sets, the tab
	 * titles are the same for both, and showPos selects the first visible tab.
	 */
	private void fillTab() {
		mFragmentList = new ArrayList<Fragment>();
		Bundle args = new Bundle();
		args.putSerializable("filterBean",filterBean);
		famousFragment = new FamousFragment();
		famousFragment.setArguments(args);
		mFragmentList.add(famousFragment);

		traditionFragment = new TraditionFragment();
		traditionFragment.setArguments(args);
		mFragmentList.add(traditionFragment);

		dutyfreeFragment = new DutyfreeFragment();
		dutyfreeFragment.setArguments(args);
		mFragmentList.add(dutyfreeFragment);

		couponFragment = new CouponFragment();
		couponFragment.setArguments(args);
		mFragmentList.add(couponFragment);

		if (DateUtils.isDayNight()) {
				setFragmentTabs(mFragmentList,
						new int[] { com.synoria.buz.R.drawable.selector_shopping_mall,
								com.synoria.buz.R.drawable.selector_shopping_cosmetics,
								com.synoria.buz.R.drawable.selector_shopping_clotheswear,
								com.synoria.buz.R.drawable.selector_shopping_outlet
						},
						new int[] { R.string.sShoppingMall, R.string.sCosmetics,
								R.string.sClothesAndWear, R.string.sOutletStores, }, null, showPos);
		} else {
				setFragmentTabs(mFragmentList,
						new int[] { com.synoria.buz.R.drawable.selector_shopping_mall_night,
								com.synoria.buz.R.drawable.selector_shopping_cosmetics_night,
								com.synoria.buz.R.drawable.selector_shopping_clotheswear_night,
								com.synoria.buz.R.drawable.selector_shopping_outlet_night
						},
						new int[] { R.string.sShoppingMall, R.string.sCosmetics,
								R.string.sClothesAndWear, R.string.sOutletStores, }, null, showPos);
		}
        // Looked up only after the tabs are set, so the LOCAL_IMG branch can rely on it once this
        // has run.
        localImg = (ImageView) findViewById(R.id.local_img);
        localImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class handles its shared views first; the cases below cover this screen's own
		// buttons.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title:
		case R.id.search_icon:
			// Opens the search screen with category 6 and the current filter and point.
			Intent mIntent = new Intent(this, RecomendSearchActivity.class);
			mIntent.putExtra("category", 6);
			mIntent.putExtra("point",filterBean.getmPoint());
			mIntent.putExtra("filter",filterBean);
			startActivity(mIntent);
			break;
		case R.id.btnBack:
			this.finish();
			break;

		case R.id.layout_sort://sort
			// The popup is built and shown on the first tap; later taps only show it again and
			// turn the dim overlay back on.
			if (sortPopWindow == null) {
				sortPopWindow();
			} else {
				Tools.setHalfTransparentIsShow(halfTransparentView, true);
				sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
			}
			break;

		case R.id.layout_map://goto map
			// Ignored until the tabs exist. isClickMap is set before jumpToMap so that the
			// following onResume refreshes the position.
			if (mFragmentList == null) {
				break;
			}
			isClickMap = true;
			// The current ViewPager page decides which fragment opens the map.
			Fragment fragment = mFragmentList.get(viewPager.getCurrentItem());
			if (fragment instanceof FamousFragment){
				famousFragment.jumpToMap();
			}else if(fragment instanceof TraditionFragment){
				traditionFragment.jumpToMap();
			}else if(fragment instanceof DutyfreeFragment){
				dutyfreeFragment.jumpToMap();
			}else if(fragment instanceof CouponFragment){
				couponFragment.jumpToMap();
			}
			break;

		case R.id.layout_filter://filter
			Intent intent = new Intent();
			intent.setClass(this, CouponFilterActivity.class);
			intent.putExtra("filterBean", filterBean);
			// The edited filter comes back through onActivityResult with REQUEST_COUPON_CODE.
			startActivityForResult(intent, REQUEST_COUPON_CODE);
			
			break;
        case R.id.local_img:
            // The field and the stored setting are flipped together, so the comparison in onResume
            // finds no difference on return.
            isShowLocalName = !isShowLocalName;
            if (SettingUtil.getInstance().getShowLocalNameState()){
                SettingUtil.getInstance().saveShowLocalNameState(false);
                localImg.setImageResource(R.drawable.icon_local_switch_off);
                // The preference is written on zorroHandler, and the LOCAL message then resets all
                // four tabs on the main thread.
                SynoriaApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.setPrefValue(4, 0, false);
                        mHandler.sendEmptyMessage(LOCAL);
                    }
                });
            }else {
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
	 * Width is 160dp. In landscape the height is the screen height minus the 50dp offset and the
	 * title height; in portrait it wraps its content. It is anchored at the bottom-left above
	 * sortBtn.
	 */
	public void sortPopWindow() {
		sortPopWindow = new PopupWindow(this);
		View view = LayoutInflater.from(this).inflate(com.synoria.buz.R.layout.sort_dialog_layout, null);
		 bottom = Tools.dip2px(this, 50);
		sortPopWindow.setWidth(Tools.dip2px(CouponFragmentActivity.this,160));
		if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
			sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom - getTitleHeight());
		}else {
			sortPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
		}
		sortPopWindow.setFocusable(true);
		sortPopWindow.setTouchable(true);
		// 设置PopupWindow弹出窗体的背景
		sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
		sortPopWindow.setOutsideTouchable(true);
		sortPopWindow.setContentView(view);
		sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
		Tools.setHalfTransparentIsShow(halfTransparentView, true);
		// The dim overlay turned on when the popup shows is turned off again whenever the popup
		// closes, however it closes.
		sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					Tools.setHalfTransparentIsShow(halfTransparentView, false);
				}
			});

		View starViwe = view.findViewById(com.synoria.buz.R.id.ll_star);
		starViwe.setOnClickListener(sortListener);
		// The star row is hidden, so code 4 cannot be chosen from this popup.
		starViwe.setVisibility(View.GONE);
		view.findViewById(com.synoria.buz.R.id.ll_popular).setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_coupon).setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_price_high).setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_price_low).setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_nearby).setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_rank).setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_name).setOnClickListener(sortListener);
		//TextView
		popTv = (TextView) view.findViewById(com.synoria.buz.R.id.popTv);
		discountTv = (TextView) view.findViewById(com.synoria.buz.R.id.discountTv);
		priceHighTv = (TextView) view.findViewById(com.synoria.buz.R.id.priceHighTv);
		priceLowTv = (TextView) view.findViewById(com.synoria.buz.R.id.priceLowTv);
		starTv = (TextView) view.findViewById(com.synoria.buz.R.id.starTv);
		rankTv = (TextView) view.findViewById(com.synoria.buz.R.id.rankTv);
		nearbyTv = (TextView) view.findViewById(com.synoria.buz.R.id.nearbyTv);
		// Only codes 0 and 6 are highlighted when the popup is built; after that, setSort moves
		// the highlight.
		if (preSortPosition == 0) {
			popTv.setTextColor(typedArray.getColor(98, Color.BLACK));
		}else if (preSortPosition == 6) {
			nearbyTv.setTextColor(typedArray.getColor(98, Color.BLACK));
		}
		nameTv = (TextView) view.findViewById(com.synoria.buz.R.id.nameTv);

	}
	
	private android.view.View.OnClickListener sortListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
        	// Dismissing first also clears the dim overlay through the dismiss listener.
        	sortPopWindow.dismiss();
        	setSort(v.getId());
		}
	};
	/**
	 * Takes a row id, not a sort code. It clears the old highlight, changes the sort only when the
	 * code differs, and highlights the new code. The highlight steps are skipped before the popup
	 * exists, because the TextViews are still null then.
	 */
	private void setSort(int sortId) {
		if (sortPopWindow != null) {
			getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(23, Color.BLACK));
		}
        switch (sortId) {
		case com.synoria.buz.R.id.ll_name:
			// Moving from an admin-titled sort (0 or 5) to this one switches the title to the
			// search center. Example: from 0, tapping ll_price_high sets "around center", changes
			// the code to 2 and calls sort(2) on all four fragments.
			if (preSortPosition != 7) {
				if (preSortPosition == 0 || preSortPosition == 5) {
					if (filterBean.getCenterName() != null) {
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
					}
				}
				preSortPosition = 7;
				famousFragment.sort(preSortPosition);
				traditionFragment.sort(preSortPosition);
				dutyfreeFragment.sort(preSortPosition);
				couponFragment.sort(preSortPosition);
			}
			break;

		case com.synoria.buz.R.id.ll_star:
			if (preSortPosition != 4) {	
				if (preSortPosition == 0 || preSortPosition == 5) {
					if (filterBean.getCenterName() != null) {
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
					}
				}
				preSortPosition = 4;
				famousFragment.sort(preSortPosition);
				traditionFragment.sort(preSortPosition);
				dutyfreeFragment.sort(preSortPosition);
				couponFragment.sort(preSortPosition);
			}
			break;
		
		case com.synoria.buz.R.id.ll_popular:
			if (preSortPosition != 0) {
				// Moving between 0 and 5 keeps the admin title; coming from any other sort
				// switches the title back to the selected admin level, or to the map area if none
				// is selected.
				if (preSortPosition != 5) {
					AdminInfo adminInfo = filterBean.getSelectAdmin();
					if (adminInfo != null && adminInfo.m_sAdminName != null) {
						setNearTitleText(String.format(getString(R.string.sSearchInsidexxx), adminInfo.m_sAdminName));
					}else {
						setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, getString(R.string.sMapArea)));
					}
				}
				
				preSortPosition = 0;
				famousFragment.sort(preSortPosition);
				traditionFragment.sort(preSortPosition);
				dutyfreeFragment.sort(preSortPosition);
				couponFragment.sort(preSortPosition);
				
			}
			break;

		case com.synoria.buz.R.id.ll_rank:
			if (preSortPosition != 5) {
				if (preSortPosition != 0) {
					AdminInfo adminInfo = filterBean.getSelectAdmin();
					if (adminInfo != null && adminInfo.m_sAdminName != null) {
						setNearTitleText(String.format(getString(R.string.sSearchInsidexxx), adminInfo.m_sAdminName));
					}else {
						setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, getString(R.string.sMapArea)));
					}
				}
			
				preSortPosition = 5;
				famousFragment.sort(preSortPosition);
				traditionFragment.sort(preSortPosition);
				dutyfreeFragment.sort(preSortPosition);
				couponFragment.sort(preSortPosition);
			}
			break;

		case com.synoria.buz.R.id.ll_coupon:
			if (preSortPosition != 1) {
				if (preSortPosition == 0 || preSortPosition == 5) {
					if (filterBean.getCenterName() != null) {
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
					}
				}
				preSortPosition = 1;
				famousFragment.sort(preSortPosition);
				traditionFragment.sort(preSortPosition);
				dutyfreeFragment.sort(preSortPosition);
				couponFragment.sort(preSortPosition);
			}
			break;

		case com.synoria.buz.R.id.ll_price_high:
			if (preSortPosition != 2) {
				if (preSortPosition == 0 || preSortPosition == 5) {
					if (filterBean.getCenterName() != null) {
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
					}
				}
				preSortPosition = 2;
				famousFragment.sort(preSortPosition);
				traditionFragment.sort(preSortPosition);
				dutyfreeFragment.sort(preSortPosition);
				couponFragment.sort(preSortPosition);
			}
			break;

		case com.synoria.buz.R.id.ll_price_low:
			if (preSortPosition != 3) {
				if (preSortPosition == 0 || preSortPosition == 5) {
					if (filterBean.getCenterName() != null) {
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
					}
				}
				preSortPosition = 3;
				famousFragment.sort(preSortPosition);
				traditionFragment.sort(preSortPosition);
				dutyfreeFragment.sort(preSortPosition);
				couponFragment.sort(preSortPosition);
			}
			break;

		case com.synoria.buz.R.id.ll_nearby:
			if (preSortPosition != 6) {
				if (preSortPosition == 0 || preSortPosition == 5) {
					if (filterBean.getCenterName() != null) {
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
					}
				}
				preSortPosition = 6;
				famousFragment.sort(preSortPosition);
				traditionFragment.sort(preSortPosition);
				dutyfreeFragment.sort(preSortPosition);
				couponFragment.sort(preSortPosition);
			}
			break;


        }
        if (sortPopWindow != null) {
        	getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(98, Color.BLACK));
		}
        
	}
	/**
	 * Expects a sort row's view id (R.id.ll_*), as setSort does, not a code from 0 to 7.
	 */
	public void setCurrSortType(int sortType) {
        setSort(sortType);
    }
	/**
	 * Returns null for any code outside 0 to 7, and for any code before the popup has been built.
	 */
	private TextView getTextViewByPosition(int position) {
		TextView textView = null;
		switch (position) {
		case 0://popular
			textView = popTv;
			break;
		case 1://discount
			textView = discountTv;
			break;

		case 2://priceHigh
			textView = priceHighTv;
			break;
		
		case 3://priceLow
			textView = priceLowTv;
			break;

		case 4://star
			textView = starTv;
			break;

		case 5://Rank
			textView = rankTv;
			break;
		case 6://nearby
			textView = nearbyTv;
			break;
		case 7://name
			textView = nameTv;
			break;
		}
		return textView;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only requests that come back with data are handled; resultCode is not checked.
		if (requestCode == REQUEST_COUPON_CODE && data != null) {
			filterBean = (FilterConditionBean) data.getSerializableExtra("filterBean");
			// The returned bean replaces filterBean, and its point becomes mapCenterPoint.
			mapCenterPoint = filterBean.getmPoint();
			AdminInfo newAdminInfo = filterBean.getSelectAdmin();
			// For sorts 0 and 5, a change of admin level, compared with null-tolerant
			// Objects.equals, is flagged on the bean before the fragments see it. For other sorts,
			// the title changes only when the center name has changed.
			if (preSortPosition == 0 || preSortPosition == 5) {//有推荐和排行无法加centername
				if (!Objects.equals(newAdminInfo, selectAdmin)) {
					filterBean.setAdminChange(true);
					selectAdmin = newAdminInfo;
				}
			
				if (selectAdmin != null) {
					setNearTitleText(Tools.formateString(R.string.sSearchInsidexxx, selectAdmin.m_sAdminName));
				}else {
					setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, getString(R.string.sMapArea)));
				}
			}else {
				if (!TextUtils.equals(centerName, filterBean.getCenterName())) {
					centerName = filterBean.getCenterName();
					setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx,centerName));
				}
			}
			
			// Every fragment receives the same new bean, and the change flags are reset
			// afterwards, so they are true only during these calls.
			famousFragment.filter(filterBean);
			traditionFragment.filter(filterBean);
			dutyfreeFragment.filter(filterBean);
			couponFragment.filter(filterBean);
			//重置filterbean的标识符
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
		// typedArray from initView is recycled here, once, at the end of the activity's life.
		typedArray.recycle();
		typedArray = null;
		filterBean = null;
		defautFilterBean=null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (sortPopWindow != null){
			if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation){
				sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom - getTitleHeight());
			}else {
				sortPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
			}
			if (sortPopWindow.isShowing()){
				sortPopWindow.dismiss();
				sortPopWindow.showAtLocation(sortBtn,Gravity.LEFT |Gravity.BOTTOM,0,bottom);
			}
			// The dismiss above clears the overlay through the dismiss listener, so it is turned
			// back on when the popup is showing again.
			if (sortPopWindow.isShowing()) {
				Tools.setHalfTransparentIsShow(halfTransparentView, true);
			}
		}
	}
}
