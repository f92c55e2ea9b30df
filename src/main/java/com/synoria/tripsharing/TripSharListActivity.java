/*
 * Hosts a swipeable set of fifteen pages: a hotel list page first, then fourteen trip-sharing
 * lists that differ only in their sharType argument. A filter condition is built per map package
 * (read from FilterOperDb, or created with defaults and stored), and the pages are created once,
 * from the first call to initFilterCondition. EventBus events for search clicks, people counts,
 * dates and filter changes update that shared filterBean and forward it to the hotel page, and
 * search clicks refresh every sharing list. The selected page index (currentPos) decides which
 * sort popup section, title, filter or publish button and map action apply. Work posted to
 * SynoriaApplication.zorroHandler reports back through mHandler before any view is touched.
 */
package com.synoria.tripsharing;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.SearchResultClickEvent;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.buz.utils.Consts;
import com.synoria.chat.fragments.SearchBaseSlideFragmentActivity;
import com.synoria.db.FilterOperDb;
import com.synoria.jnibean.AdminInfo;
import com.synoria.map.HotelFilterActivity;
import com.synoria.map.OrderFragmentActivity;
import com.synoria.map.RecomendSearchActivity;
import com.common.db.shareDb.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.fragments.HotelFragment;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.tripsharing.fragment.TripSharFragment;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class TripSharListActivity extends SearchBaseSlideFragmentActivity {
    /**
     * Tab index to open first; getIntentData replaces the -1 with the "currentItem" extra (default
     * 0) before it is passed to setFragmentTabs.
     */
    private int currentItem = -1;
    /**
     * Request code for the HotelFilterActivity launched from the filter button.
     */
    public final int REQUEST_TRIP_CODE = 1002;
    /**
     * Fourteen pages beyond the current one, which matches the count of pages after the hotel
     * page, so all fifteen pages can stay loaded.
     */
    private int offscreenPageLimit = 14;
    private List<Fragment> mFragmentList;
    /**
     * Guards fillNewTab so the pages are built only once, even though initFilterCondition can run
     * again for a new package.
     */
    private boolean isFillTab = false;

    /**
     * Shared filter state; the hotel page and every sharing page receive it in their arguments,
     * and the event handlers below read and update it, so it must be built by initFilterCondition
     * before those events arrive.
     */
    private FilterConditionBean filterBean;

    /**
     * Page 0; most filter, date, people and map-center updates go only to this fragment.
     */
    private HotelFragment sleepFragment;

    private boolean isSendHotelListJump = false;

    private InfoBarItem infoBarItem;
    /**
     * True while a sharing page is selected, which turns the filter button into a shortcut to the
     * publish screen.
     */
    private boolean isJmup;


    /**
     * Field suffix n holds the list with sharType n + 1 (tripSharFragment has sharType 1,
     * tripSharFragment13 has 14); the page order set by fillNewTab differs from this order.
     */
    private TripSharFragment tripSharFragment;
    private TripSharFragment tripSharFragment1;
    private TripSharFragment tripSharFragment2;
    private TripSharFragment tripSharFragment3;
    private TripSharFragment tripSharFragment4;
    private TripSharFragment tripSharFragment5;
    private TripSharFragment tripSharFragment6;
    private TripSharFragment tripSharFragment7;
    private TripSharFragment tripSharFragment8;
    private TripSharFragment tripSharFragment9;
    private TripSharFragment tripSharFragment10;
    private TripSharFragment tripSharFragment11;
    private TripSharFragment tripSharFragment12;
    private TripSharFragment tripSharFragment13;

    private int sendHotelCurrencyCode;

    private LinearLayout layoutRelease;
    /**
     * Theme attribute array from ThemeChangeLogic; colors and drawables are read by index from it,
     * and it is recycled in onDestroy.
     */
    private TypedArray typedArray;

    private TextView priceHighTv;
    private TextView priceLowTv;
    private TextView rankTv;
    private TextView hotelNearbyTv;

    private TextView couponTv;
    private TextView startTv;
    private TextView nameTv;

    private boolean isFromTourService;//是否是从tour service进入的

    private final int INIT_FILTER = 2001;

    private FilterConditionBean defautFilterBean;
    private AdminInfo[] adminInfos;
    /**
     * Result of CTopWnd.IsShowLocalAddressBtn, written in the Runnable posted from onResume and
     * read when LOCAL_IMG is handled.
     */
    private boolean isShowLocalButton;
    private ImageView localImg;
    private ImageView moreBtn;
    private View bottomView;
    private View btnMap;
    private View filterLayout;
    /**
     * Message codes for mHandler: LOCAL re-centers the hotel page after the local-name preference
     * changes, LOCAL_IMG applies the local button visibility and icon.
     */
    private final int LOCAL = 202;
    private final int LOCAL_IMG = 203;
    /**
     * Created without an explicit Looper, so messages are handled on the thread that built the
     * activity; the Runnables posted to zorroHandler send codes here instead of touching views
     * themselves.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_FILTER:
                    break;
                case LOCAL:
                    if (sleepFragment != null) {
                        sleepFragment.changeMapCenter(filterBean);
                    }
                    break;
                case LOCAL_IMG:
                    // When the button is shown, the icon reflects the saved local-name setting:
                    // the on icon when it is enabled, the off icon otherwise.
                    if (isShowLocalButton) {
                        localImg.setVisibility(View.VISIBLE);
                        if (SettingUtil.getInstance().getShowLocalNameState()) {
                            localImg.setImageResource(R.drawable.icon_local_switch_on);
                        } else {
                            localImg.setImageResource(R.drawable.icon_local_switch_off);
                        }
                    } else {
                        localImg.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // EventBus registration comes before anything else so subscribers are live for the
        // activity's lifetime; onDestroy unregisters it.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        typedArray = ThemeChangeLogic.getViewTyped(this);
        // Intent data is read before initView, since hotelSortPosition and currentItem from the
        // intent are needed later by the sort popup and the tab setup.
        getIntentData();
        initView();
        bottomView.setVisibility(View.VISIBLE);
        setOffscreenPageLimit(offscreenPageLimit);
        setMapCenter(false);
    }


    @Override
    public void initFilterCondtion(int pkgId, boolean center) {
        initFilterCondition(pkgId);
        if (center) {
            changeMapCenterFlush();
        }
    }

    @Subscribe
    public void onEventMainThread(SearchResultClickEvent bean) {
        if (bean != null) {
            int pkgId = CTopWnd.GetMapCenterPackageId();
            Tools.SetCurrentPackageId(pkgId);
            setMapCenter(true);
            tripSharFragment.flushData();
            tripSharFragment1.flushData();
            tripSharFragment2.flushData();
            tripSharFragment3.flushData();
            tripSharFragment4.flushData();
            tripSharFragment5.flushData();
            tripSharFragment6.flushData();
            tripSharFragment7.flushData();
            tripSharFragment8.flushData();
            tripSharFragment9.flushData();
            tripSharFragment10.flushData();
            tripSharFragment11.flushData();
            tripSharFragment12.flushData();
            tripSharFragment13.flushData();
        }
    }

    @Override
    protected void onResume() {
        // Each resume resets the app state and re-queries whether the local address button should
        // show, since that can change while the activity is away.
        super.onResume();
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
        SynoriaApplication.zorroHandler.post(new Runnable() {
            public void run() {
                // The value is read inside the posted Runnable, and the view change is handed to
                // mHandler through LOCAL_IMG.
                isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
                mHandler.sendEmptyMessage(LOCAL_IMG);
            }
        });
    }


    /**
     * Builds a fresh FilterConditionBean for pkgId from the stored type-2 record, falling back to
     * defaults, and then fills the tabs the first time it runs.
     */
    public void initFilterCondition(int pkgId) {
        FilterConditionBean tempFilterBean = new FilterConditionBean();
        DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(pkgId, 2);
        // No stored record for this package, so defaults are created and inserted. Both dates come
        // from the same calendar: adding one day gives check-in and adding another gives
        // check-out, so a search started on day D covers D+1 to D+2 at the current time of day.
        if (dbFilterBean == null) {
            dbFilterBean = new DBFilterBean();
            Date date = new Date();
            Calendar cal = new GregorianCalendar();
            cal.setTime(date);
            cal.add(Calendar.DATE, 1);
            long checkIn = cal.getTime().getTime();
            dbFilterBean.setCheckIn(checkIn);
            cal.add(Calendar.DATE, 1);
            long checkOut = cal.getTime().getTime();
            dbFilterBean.setCheckOut(checkOut);
            dbFilterBean.setAdultCount(2);
            dbFilterBean.setMaxCoupon(30);
            dbFilterBean.setCityId(pkgId);
            dbFilterBean.setType(2);
            FilterOperDb.getInstance().insert(dbFilterBean);
        }
        int currentCurrency = SettingUtil.getInstance().getCurrency();
        // Currency codes 1, 2 and 3 cap the price at 300 and code 0 caps it at 2000; any other
        // code leaves the bean's default maximum price in place.
        switch (currentCurrency) {
            case 1:
            case 2:
            case 3:
                tempFilterBean.setMaxPrice(300);
                break;
            case 0:
                tempFilterBean.setMaxPrice(2000);
                break;
        }
        tempFilterBean.setDbFilterBean(dbFilterBean);
        tempFilterBean.setCityId(pkgId);
        adminInfos = CTopWnd.GetAdminLevels();
        // When admin levels exist, the whole array is attached and the first level is preselected;
        // a null or empty result leaves both unset.
        if (adminInfos != null && adminInfos.length > 0) {
            tempFilterBean.setAdminInfos(adminInfos);
            tempFilterBean.setSelectAdmin(adminInfos[0]);
        }
        filterBean = tempFilterBean;
        filterBean.setSearchDistance(tempFilterBean.getSearchDistance());
        // The current map position is stored on the filter, and changeMapCenterFlush later
        // refreshes it.
        MPoint mPoint = CTopWnd.GetPosition();
        filterBean.setmPoint(mPoint);

        if (!isFillTab) {
            isFillTab = true;
            fillNewTab();
        }
    }

    private void initView() {
        // Starts in the hotel page's state: hotel search title, filter layout visible, float
        // button shown. onPageSelected switches these when another page is chosen.
        showSearchTopTitle(getString(R.string.sHotelSearchTip));
        setPagerSlidingPageChangeListener(listener);
        filterLayout = findViewById(R.id.filterLayout);
        filterLayout.setVisibility(View.VISIBLE);
        // bottomView and filterLayout refer to the same view, so making bottomView visible in
        // onCreate affects the filter layout.
        bottomView = findViewById(R.id.filterLayout);
        sortBtn.setOnClickListener(this);

        filterBtn.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        localImg = (ImageView) findViewById(R.id.local_img);
        localImg.setOnClickListener(this);
        moreBtn = (ImageView) findViewById(R.id.publish_more_btn);
        moreBtn.setOnClickListener(this);
        btnMap = findViewById(R.id.layout_map);
        btnMap.setVisibility(View.VISIBLE);
        btnMap.setOnClickListener(this);
        // The alert window button starts hidden here; onPageSelected makes it visible again when
        // the hotel page is selected.
        alertWinImg = (ImageButton) findViewById(com.synoria.buz.R.id.alert_window_imagebtn);
        alertWinImg.setVisibility(View.GONE);
        layoutRelease = (LinearLayout) findViewById(com.synoria.buz.R.id.layout_release);
        layoutRelease.setOnClickListener(this);
        showFloatButton(true);
    }

    private PopupWindow publishPopWindow;
    /**
     * Handles the four entries of the publish menu. The popup is dismissed first, and each entry
     * needs a logged-in user.
     */
    private View.OnClickListener publishListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            publishPopWindow.dismiss();
            switch (v.getId()) {
                case com.synoria.buz.R.id.ll_publish:
                    // A user id below zero means no login, so LoginActivity is opened instead and
                    // the requested screen is not started.
                    if (SettingUtil.getInstance().getUserId() < 0) {
                        Intent intent = new Intent(TripSharListActivity.this, LoginActivity.class);
                        intent.putExtra("showPos", 0);
                        intent.putExtra("finish", true);
                        startActivity(intent);
                        return;
                    }
                    startActivity(new Intent(TripSharListActivity.this, PulishShareJumpActivity.class));
                    break;
                case com.synoria.buz.R.id.ll_my_sharing:
                    if (SettingUtil.getInstance().getUserId() < 0) {
                        Intent intent = new Intent(TripSharListActivity.this, LoginActivity.class);
                        intent.putExtra("showPos", 0);
                        intent.putExtra("finish", true);
                        startActivity(intent);
                        return;
                    }
                    startActivity(new Intent(TripSharListActivity.this, PublishMysharingsActivity.class));
                    break;
                case com.synoria.buz.R.id.ll_my_order:
                    if (SettingUtil.getInstance().getUserId() < 0) {
                        Intent intent = new Intent(TripSharListActivity.this, LoginActivity.class);
                        intent.putExtra("showPos", 0);
                        intent.putExtra("finish", true);
                        startActivity(intent);
                        return;
                    }
                    startActivity(new Intent(TripSharListActivity.this, PublishMyOdersActivity.class));
                    break;
                case com.synoria.buz.R.id.ll_my_booking:

                    if (SettingUtil.getInstance().getUserId() < 0) {
                        Intent intent = new Intent(TripSharListActivity.this, LoginActivity.class);
                        intent.putExtra("showPos", 0);
                        intent.putExtra("finish", true);
                        startActivity(intent);
                        return;
                    }
                    startActivity(new Intent(TripSharListActivity.this, OrderFragmentActivity.class));
                    break;
            }
        }
    };

    private int top;

    /**
     * Builds a new popup on every call, 160dp wide, and shows it anchored to the top right, 5px
     * from the edge and 95dp down, with the half-transparent overlay behind it; dismissing the
     * popup hides the overlay again.
     */
    private void publishPopWindow() {

        publishPopWindow = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(com.synoria.buz.R.layout.popupwindow_publish, null);
        publishPopWindow.setContentView(view);
        publishPopWindow.setWidth(Tools.dip2px(this, 160));
        publishPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        publishPopWindow.setFocusable(true);
        publishPopWindow.setTouchable(true);
        publishPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
        publishPopWindow.setOutsideTouchable(true);
        top = Tools.dip2px(this, 95);

        publishPopWindow.showAtLocation(moreBtn, Gravity.RIGHT | Gravity.TOP, 5, top);
        Tools.setHalfTransparentIsShow(halfTransparentView, true);
        // Outside touches dismiss the popup because it is focusable and has a background, and this
        // listener keeps the overlay in step with it.
        publishPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Tools.setHalfTransparentIsShow(halfTransparentView, false);
            }
        });
        // All four rows share publishListener, which tells them apart by view id.
        view.findViewById(com.synoria.buz.R.id.ll_publish).setOnClickListener(publishListener);
        view.findViewById(com.synoria.buz.R.id.ll_my_sharing).setOnClickListener(publishListener);
        view.findViewById(com.synoria.buz.R.id.ll_my_order).setOnClickListener(publishListener);
        view.findViewById(com.synoria.buz.R.id.ll_my_booking).setOnClickListener(publishListener);

    }

    /**
     * Creates the fifteen pages in display order: the hotel page with hotelType 6, then sharing
     * lists with sharType 1, 2, 3, 6, 9, 8, 7, 4, 5, 10, 11, 12, 13, 14. The icon and title arrays
     * below must follow this same order, one entry per page.
     */
    private void fillNewTab() {
        mFragmentList = new ArrayList<Fragment>();
        //住宿
        sleepFragment = new HotelFragment();
        // Every page receives the same filterBean under the "filterBean" key; the sharing pages
        // differ only in their sharType.
        Bundle allBundle = new Bundle();
        allBundle.putInt("hotelType", 6);
        allBundle.putSerializable("filterBean", filterBean);
        sleepFragment.setArguments(allBundle);
        mFragmentList.add(sleepFragment);
        //住宿-酒店拼住
        Bundle bundle = new Bundle();
        bundle.putSerializable("filterBean", filterBean);
        bundle.putInt("sharType", 1);
        tripSharFragment = new TripSharFragment();
        tripSharFragment.setArguments(bundle);
        mFragmentList.add(tripSharFragment);
        //住宿-度假拼住
        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("filterBean", filterBean);
        bundle1.putInt("sharType", 2);
        tripSharFragment1 = new TripSharFragment();
        tripSharFragment1.setArguments(bundle1);
        mFragmentList.add(tripSharFragment1);
        Bundle bundle2 = new Bundle();
        bundle2.putSerializable("filterBean", filterBean);
        bundle2.putInt("sharType", 3);
        tripSharFragment2 = new TripSharFragment();
        tripSharFragment2.setArguments(bundle2);
        mFragmentList.add(tripSharFragment2);


        // Page 4 holds sharType 6, so after page 3 the page order stops following the field
        // numbering.
        Bundle bundle5 = new Bundle();
        bundle5.putSerializable("filterBean", filterBean);
        bundle5.putInt("sharType", 6);
        tripSharFragment5 = new TripSharFragment();
        tripSharFragment5.setArguments(bundle5);
        mFragmentList.add(tripSharFragment5);


        Bundle bundle8 = new Bundle();
        bundle8.putSerializable("filterBean", filterBean);
        bundle8.putInt("sharType", 9);
        tripSharFragment8 = new TripSharFragment();
        tripSharFragment8.setArguments(bundle8);
        mFragmentList.add(tripSharFragment8);

        Bundle bundle7 = new Bundle();
        bundle7.putSerializable("filterBean", filterBean);
        bundle7.putInt("sharType", 8);
        tripSharFragment7 = new TripSharFragment();
        tripSharFragment7.setArguments(bundle7);
        mFragmentList.add(tripSharFragment7);


        Bundle bundle6 = new Bundle();
        bundle6.putSerializable("filterBean", filterBean);
        bundle6.putInt("sharType", 7);
        tripSharFragment6 = new TripSharFragment();
        tripSharFragment6.setArguments(bundle6);
        mFragmentList.add(tripSharFragment6);


        Bundle bundle3 = new Bundle();
        bundle3.putSerializable("filterBean", filterBean);
        bundle3.putInt("sharType", 4);
        tripSharFragment3 = new TripSharFragment();
        tripSharFragment3.setArguments(bundle3);
        mFragmentList.add(tripSharFragment3);

        Bundle bundle4 = new Bundle();
        bundle4.putSerializable("filterBean", filterBean);
        bundle4.putInt("sharType", 5);
        tripSharFragment4 = new TripSharFragment();
        tripSharFragment4.setArguments(bundle4);
        mFragmentList.add(tripSharFragment4);


        Bundle bundle9 = new Bundle();
        bundle9.putSerializable("filterBean", filterBean);
        bundle9.putInt("sharType", 10);
        tripSharFragment9 = new TripSharFragment();
        tripSharFragment9.setArguments(bundle9);
        mFragmentList.add(tripSharFragment9);
        Bundle bundle10 = new Bundle();
        bundle10.putSerializable("filterBean", filterBean);
        bundle10.putInt("sharType", 11);
        tripSharFragment10 = new TripSharFragment();
        tripSharFragment10.setArguments(bundle10);
        mFragmentList.add(tripSharFragment10);
        //酒吧
        Bundle bundle11 = new Bundle();
        bundle11.putSerializable("filterBean", filterBean);
        bundle11.putInt("sharType", 12);
        tripSharFragment11 = new TripSharFragment();
        tripSharFragment11.setArguments(bundle11);
        mFragmentList.add(tripSharFragment11);
        //夜店
        Bundle bundle12 = new Bundle();
        bundle12.putSerializable("filterBean", filterBean);
        bundle12.putInt("sharType", 13);
        tripSharFragment12 = new TripSharFragment();
        tripSharFragment12.setArguments(bundle12);
        mFragmentList.add(tripSharFragment12);
        //体育
        Bundle bundle13 = new Bundle();
        bundle13.putSerializable("filterBean", filterBean);
        bundle13.putInt("sharType", 14);
        tripSharFragment13 = new TripSharFragment();
        tripSharFragment13.setArguments(bundle13);
        mFragmentList.add(tripSharFragment13);

        // Fifteen icons aligned with mFragmentList by index; adding or moving a page needs the
        // same change here and in the title array.
        int[] imgIds = new int[]{
                com.synoria.buz.R.drawable.trip_sharing_selector_expedia_hotel,

                com.synoria.buz.R.drawable.trip_sharing_selector_hotel,
                com.synoria.buz.R.drawable.trip_sharing_selector_resort,
                com.synoria.buz.R.drawable.trip_sharing_selector_aprtment,
                com.synoria.buz.R.drawable.trip_sharing_selector_camping,
                com.synoria.buz.R.drawable.trip_sharing_selector_taxi_car_driver,
                com.synoria.buz.R.drawable.trip_sharing_selector_car_pooling,
                com.synoria.buz.R.drawable.trip_sharing_selector_car_rental,
                com.synoria.buz.R.drawable.trip_sharing_selector_visit_tour,
                com.synoria.buz.R.drawable.trip_sharing_selector_tour_guide,
                com.synoria.buz.R.drawable.trip_sharing_selector_shop_tour,
                com.synoria.buz.R.drawable.trip_sharing_selector_restaurant,
                com.synoria.buz.R.drawable.trip_sharing_selector_bar,
                com.synoria.buz.R.drawable.trip_sharing_selector_club,
                com.synoria.buz.R.drawable.trip_sharing_selector_sport,
        };

        // Fifteen title resources, also aligned with mFragmentList by index.
        int[] Strings = new int[]{
                R.string.sHotel,

                R.string.sHotelSharing,
                R.string.sResortSharing,
                R.string.sApartmentSharing,
                R.string.sCampingSharing,
                R.string.sTaxiCarDriverSharing,
                R.string.sCarPoolingSharing,
                R.string.sCarRentalSharing,

                R.string.sVisitTourSharing,
                R.string.sTourGuideSharing,
                R.string.sShopTourSharing,

                R.string.sRestaurantSharing,
                R.string.sBarSharing,
                R.string.sClubSharing,
                R.string.sSportSharing,
        };


        // currentItem selects the opening page; it comes from the intent and is 0 when the extra
        // is missing.
        setFragmentTabs(mFragmentList, imgIds, Strings, null, currentItem);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // The extra defaults to true, so the info bar item is read only when the caller passes
        // false explicitly.
        isFromTourService = intent.getBooleanExtra("key", true);
        if (!isFromTourService) {
            infoBarItem = (InfoBarItem) intent.getSerializableExtra("infoitem");
        }
        // Missing extras fall back to sort position 3, currency -1, no hotel-list jump and page 0.
        hotelSortPosition = intent.getIntExtra("sortType", 3);
        sendHotelCurrencyCode = intent.getIntExtra("currencyCode", -1);
        isSendHotelListJump = intent.getBooleanExtra("isSendHotelList", false);
        currentItem = intent.getIntExtra("currentItem", 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.layout_sort:
                sortPopWindow();
                break;
            case R.id.layout_map:
                // Only the hotel page and page 1 (sharType 1) have a map action;
                // setMapBtnClickable disables the button on every page after the first.
                if (currentPos == 0) {
                    if (sleepFragment != null) {
                        sleepFragment.jump2Map();
                    }
                } else if (currentPos == 1) {
                    tripSharFragment.jumpToMap();
                }
                break;
            case R.id.layout_filter:


                // On sharing pages the same button opens the publish screen instead of the hotel
                // filter.
                if (isJmup) {

                    startActivity(new Intent(this, PulishShareJumpActivity.class));
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(this, HotelFilterActivity.class);
                intent.putExtra("filterBean", filterBean);
                startActivityForResult(intent, REQUEST_TRIP_CODE);
                break;
            case com.synoria.buz.R.id.layout_release:
                startActivity(new Intent(this, PulishShareJumpActivity.class));
                break;
            case R.id.local_img:
                // Flips the saved local-name setting and changes the icon at once; the engine
                // preference 4 is then set to 0 or 1 through zorroHandler, and LOCAL re-centers
                // the hotel page afterwards.
                if (SettingUtil.getInstance().getShowLocalNameState()) {
                    SettingUtil.getInstance().saveShowLocalNameState(false);
                    localImg.setImageResource(R.drawable.icon_local_switch_off);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        public void run() {
                            CTopWnd.setPrefValue(4, 0, false);
                            mHandler.sendEmptyMessage(LOCAL);
                        }
                    });
                } else {
                    SettingUtil.getInstance().saveShowLocalNameState(true);
                    localImg.setImageResource(R.drawable.icon_local_switch_on);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        public void run() {
                            CTopWnd.setPrefValue(4, 1, false);
                            mHandler.sendEmptyMessage(LOCAL);
                        }
                    });
                }
                break;
            case R.id.search_textview:
                // Opens the recommended search in mode 2, limited to category 3; the point and the
                // filter are added only when a filter has been built.
                Intent filterIntent = new Intent(CommonApplication.mContext, RecomendSearchActivity.class);
                filterIntent.putExtra("searchMode", 2);
                List<Integer> pointCategoryIds = new LinkedList<>();
                pointCategoryIds.add(3);
                filterIntent.putExtra("categoryList", (Serializable) pointCategoryIds);
                filterIntent.putExtra("category", 3);
                if (filterBean != null) {
                    filterIntent.putExtra("point", filterBean.getmPoint());
                    filterIntent.putExtra("filter", filterBean);
                }
                startActivity(filterIntent);
                break;
            case R.id.publish_more_btn:
                publishPopWindow();
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void changePeopleEvent(List<HotelPeopleSetBean> selectPeopleBean) {
        // A null or empty list is ignored. Tools.getChildAndAdultCount returns adults at index 0
        // and children at index 1.
        if (selectPeopleBean != null && selectPeopleBean.size() != 0) {
            String roomGroup = Tools.getRoomGroupStr(selectPeopleBean);
            int[] coutNumArray = Tools.getChildAndAdultCount(selectPeopleBean);
            int adultCount = coutNumArray[0];
            int childCount = coutNumArray[1];
            // Only a changed count is stored, saved to the database and used to filter the hotel
            // list; in both cases the hotel page then receives the date and people update.
            if (filterBean.getChildCount() != childCount || filterBean.getAdultCount() != adultCount) {
                filterBean.setHotelPeopleChanged(true);
                filterBean.setAdultCount(adultCount);
                filterBean.setChildCount(childCount);
                filterBean.setRoomGroup(roomGroup);
                if (sleepFragment != null) {
                    sleepFragment.flushPeopleCount(adultCount, childCount);
                }

                FilterOperDb.getInstance().insertFilterBean(filterBean);  //将filter保存到数据库
                filterData(filterBean);
            } else {
                filterBean.setHotelPeopleChanged(false);
            }
            if (sleepFragment != null) {
                sleepFragment.changeDateAndPeople(filterBean);
            }
            // Center and admin change flags are cleared after each people event so they do not
            // carry over to the next hotel query.
            filterBean.setCenterChange(false);
            filterBean.setAdminChange(false);
        }
    }

    @Subscribe
    @RequiresApi(api = 19)
    public void filterChanged(FilterConditionBean filterConditionBean) {
        // Objects.equals handles a null star selection on either side, which is why this method
        // needs API 19.
        boolean isStarChanged = !Objects.equals(filterBean.getSelectStar(), filterConditionBean.getSelectStar());
        boolean isPriceChange = filterBean.getMinPrice() != filterConditionBean.getMinPrice() || filterBean.getMaxPrice() != filterConditionBean.getMaxPrice();
        boolean isRadiusChange = filterBean.getSearchDistance() != filterConditionBean.getSearchDistance();
        // The incoming bean replaces filterBean and refilters the hotel page only if star, price
        // range or search distance differ; changes to other fields alone are ignored here.
        if (isStarChanged || isPriceChange || isRadiusChange) {
            filterBean = filterConditionBean;
            filterData(filterBean);
        }
    }

    public void flushData() {
        // Asks the hotel page to refresh for a change of local setting; the sharing pages are not
        // touched.
        if (sleepFragment != null)
            sleepFragment.changeLocalFlush();

    }
    public void filterData(FilterConditionBean filterBean) {
        if (sleepFragment != null) {
            sleepFragment.filterData(filterBean);
        }
    }

    public void changeMapCenterFlush() {
        // Reads the map position again so the filter follows the map before the hotel page is
        // re-centered.
        MPoint mPoint = CTopWnd.GetPosition();
        filterBean.setmPoint(mPoint);
        CTopWnd.GetPackageIdByPt(mPoint.x, mPoint.y);
        if (sleepFragment != null) {
            sleepFragment.changeMapCenter(filterBean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void changeDateEvent(List<Date> selectCalendar) {
        // The first date is check-in and the last is check-out; for a list D1, D2, D3 that is D1
        // to D3, and a single date gives the same day for both.
        if (selectCalendar != null && selectCalendar.size() != 0) {
            long checkIn = selectCalendar.get(0).getTime();
            long checkOut = selectCalendar.get(selectCalendar.size() - 1).getTime();
            // Only changed dates are applied and saved, and unlike the people event the hotel list
            // is not refiltered here.
            if (filterBean.getCheckIn() != checkIn || filterBean.getCheckOut() != checkOut) {
                filterBean.setHotelDateChanged(true);
                filterBean.setCheckIn(checkIn);
                filterBean.setCheckOut(checkOut);
                if (sleepFragment != null) {
                    sleepFragment.flushCheckDate(checkIn, checkOut);
                    sleepFragment.changeDateAndPeople(filterBean);
                }
                FilterOperDb.getInstance().insertFilterBean(filterBean);  //将filter保存到数据库
            }
        }
    }

    private PopupWindow sortPopWindow;
    private int bottom;
    private TextView nearbyTv;
    private TextView checkInTv;
    private TextView likeTv;
    private TextView viewTv;
    private TextView popularTv;

    /**
     * Builds a new sort popup each time, 160dp wide. In landscape its height is the screen height
     * minus 50dp minus 60px, and otherwise it wraps its content. It is shown 50dp above the bottom
     * left of the filter layout, and which half of the layout is filled depends on currentPos.
     */
    public void sortPopWindow() {
        sortPopWindow = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(com.synoria.buz.R.layout.sort_trip_sharing_dialog_layout, null);
        bottom = Tools.dip2px(this, 50);
        sortPopWindow.setWidth(Tools.dip2px(this, 160));
        if (Configuration.ORIENTATION_LANDSCAPE == this.getResources().getConfiguration().orientation) {
            sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom - 60);
        } else {
            sortPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        }
        sortPopWindow.setFocusable(true);
        sortPopWindow.setTouchable(true);
        sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
        sortPopWindow.setOutsideTouchable(true);
        sortPopWindow.setContentView(view);
        sortPopWindow.showAtLocation(filterLayout, Gravity.BOTTOM | Gravity.LEFT, 0, bottom);
        Tools.setHalfTransparentIsShow(halfTransparentView, true);
        // Clearing the field on dismiss lets onConfigurationChanged tell whether a sort popup is
        // open.
        sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                sortPopWindow = null;
                Tools.setHalfTransparentIsShow(halfTransparentView, false);
            }
        });
        if (currentPos == 0) {
            initSleepSort(view);
        } else {
            initTripShareSort(view);
        }
    }

    /**
     * Shows the hotel half of the popup. Each row's tag is the value later passed to
     * HotelFragment.sort, and the row for the current hotelSortPosition is colored with theme
     * index 98.
     */
    private void initSleepSort(View view) {
        view.findViewById(com.synoria.buz.R.id.hotel_sort_layout).setVisibility(View.VISIBLE);
        view.findViewById(com.synoria.buz.R.id.trip_share_sort_layout).setVisibility(View.GONE);

        View popularLayout = view.findViewById(com.synoria.buz.R.id.ll_popular);
        popularLayout.setTag(0);
        popularLayout.setOnClickListener(sortListener);
        popularTv = (TextView) view.findViewById(com.synoria.buz.R.id.popTv);

        View rankLayout = view.findViewById(com.synoria.buz.R.id.ll_rank);
        rankLayout.setTag(1);
        rankLayout.setOnClickListener(sortListener);
        rankTv = (TextView) view.findViewById(com.synoria.buz.R.id.rankTv);

        View hotelNearby = view.findViewById(com.synoria.buz.R.id.ll_hotel_nearby);
        hotelNearby.setTag(2);
        hotelNearby.setVisibility(View.VISIBLE);
        hotelNearby.setOnClickListener(sortListener);
        hotelNearbyTv = (TextView) view.findViewById(com.synoria.buz.R.id.hotelNearbyTv);


        View couponLayout = view.findViewById(com.synoria.buz.R.id.ll_coupon);
        couponLayout.setTag(3);
        couponLayout.setOnClickListener(sortListener);
        couponTv = (TextView) view.findViewById(com.synoria.buz.R.id.discountTv);

        View priceLowLayout = view.findViewById(com.synoria.buz.R.id.ll_price_low);
        priceLowLayout.setTag(5);
        priceLowLayout.setOnClickListener(sortListener);
        priceLowTv = (TextView) view.findViewById(com.synoria.buz.R.id.priceLowTv);

        View priceHighLayout = view.findViewById(com.synoria.buz.R.id.ll_price_high);
        priceHighLayout.setTag(4);
        priceHighLayout.setOnClickListener(sortListener);
        priceHighTv = (TextView) view.findViewById(com.synoria.buz.R.id.priceHighTv);

        View starLayout = view.findViewById(com.synoria.buz.R.id.ll_star);
        starLayout.setTag(6);
        starLayout.setOnClickListener(sortListener);
        startTv = (TextView) view.findViewById(com.synoria.buz.R.id.starTv);

        // The name row is hidden and gets no tag.
        View nameLayout = view.findViewById(com.synoria.buz.R.id.ll_name);
        nameLayout.setVisibility(View.GONE);
        nameLayout.setOnClickListener(sortListener);
        nameTv = (TextView) view.findViewById(com.synoria.buz.R.id.nameTv);
        getTextViewByPosition(hotelSortPosition).setTextColor(typedArray.getColor(98, Color.BLACK));
    }

    /**
     * Shows the sharing half of the popup; these rows carry no tags, and setTripShareSort picks
     * the position from the view id instead.
     */
    public void initTripShareSort(View view) {
        view.findViewById(com.synoria.buz.R.id.hotel_sort_layout).setVisibility(View.GONE);
        view.findViewById(com.synoria.buz.R.id.trip_share_sort_layout).setVisibility(View.VISIBLE);
        View type1 = view.findViewById(com.synoria.buz.R.id.ll_nearby);
        type1.setOnClickListener(sortListener);
        nearbyTv = (TextView) view.findViewById(com.synoria.buz.R.id.nearbyTv);

        View type2 = view.findViewById(com.synoria.buz.R.id.ll_check_in);
        type2.setOnClickListener(sortListener);
        checkInTv = (TextView) view.findViewById(com.synoria.buz.R.id.checkInTv);

        View type3 = view.findViewById(com.synoria.buz.R.id.ll_like);
        type3.setOnClickListener(sortListener);
        likeTv = (TextView) view.findViewById(com.synoria.buz.R.id.likeTv);

        View type4 = view.findViewById(com.synoria.buz.R.id.ll_view);
        type4.setOnClickListener(sortListener);
        viewTv = (TextView) view.findViewById(com.synoria.buz.R.id.viewTv);

        getTextViewByPosition(tripShareSortPosition).setTextColor(typedArray.getColor(98, Color.BLACK));
    }

    /**
     * Dismisses the popup first, which nulls sortPopWindow through its dismiss listener, then
     * routes by page: page 0 uses the hotel sort, every other page the sharing sort.
     */
    private View.OnClickListener sortListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sortPopWindow.dismiss();
            if (currentPos == 0) {
                setHotelSort(v.getId(), v);
            } else {
                setTripShareSort(v.getId());
            }
        }
    };
    /**
     * Sort positions kept across popups; the hotel one starts at 3 and getIntentData may replace
     * it with the "sortType" extra.
     */
    private int tripShareSortPosition = 0;
    private int hotelSortPosition = 3;

    private void setTripShareSort(int id) {
        // The previous choice is reset to theme color 23 before the position changes and the new
        // choice is highlighted with 98.
        getTextViewByPosition(tripShareSortPosition).setTextColor(typedArray.getColor(23, Color.BLACK));
        switch (id) {
            case com.synoria.buz.R.id.ll_nearby:
                if (tripShareSortPosition != 0)
                    tripShareSortPosition = 0;
                break;
            case com.synoria.buz.R.id.ll_check_in:
                if (tripShareSortPosition != 1)
                    tripShareSortPosition = 1;
                break;
            case com.synoria.buz.R.id.ll_like:
                if (tripShareSortPosition != 2)
                    tripShareSortPosition = 2;
                break;
            case com.synoria.buz.R.id.ll_view:
                if (tripShareSortPosition != 3)
                    tripShareSortPosition = 3;
                break;
        }
        // The same position is applied to all fourteen sharing lists, even when the chosen row was
        // already selected.
        tripSharFragment.sortData(tripShareSortPosition, false);
        tripSharFragment1.sortData(tripShareSortPosition, false);
        tripSharFragment2.sortData(tripShareSortPosition, false);
        tripSharFragment3.sortData(tripShareSortPosition, false);
        tripSharFragment4.sortData(tripShareSortPosition, false);
        tripSharFragment5.sortData(tripShareSortPosition, false);
        tripSharFragment6.sortData(tripShareSortPosition, false);
        tripSharFragment7.sortData(tripShareSortPosition, false);
        tripSharFragment8.sortData(tripShareSortPosition, false);
        tripSharFragment9.sortData(tripShareSortPosition, false);
        tripSharFragment10.sortData(tripShareSortPosition, false);
        tripSharFragment11.sortData(tripShareSortPosition, false);
        tripSharFragment12.sortData(tripShareSortPosition, false);
        tripSharFragment13.sortData(tripShareSortPosition, false);
        getTextViewByPosition(tripShareSortPosition).setTextColor(typedArray.getColor(98, Color.BLACK));
    }

    private void setHotelSort(int id, View v) {
        getTextViewByPosition(hotelSortPosition).setTextColor(typedArray.getColor(23, Color.BLACK));
        // The row's tag, not hotelSortPosition, is what HotelFragment.sort receives;
        // hotelSortPosition only decides which label is highlighted.
        int type = (int) v.getTag();
        switch (id) {
            case com.synoria.buz.R.id.ll_name:
                if (hotelSortPosition != 7)
                    hotelSortPosition = 7;
                break;
            case com.synoria.buz.R.id.ll_star:
                if (hotelSortPosition != 6)
                    hotelSortPosition = 6;
                break;
            case com.synoria.buz.R.id.ll_popular:
                if (hotelSortPosition != 0)
                    hotelSortPosition = 0;
                break;
            case com.synoria.buz.R.id.ll_rank:
                if (hotelSortPosition != 1)
                    hotelSortPosition = 1;
                break;
            case com.synoria.buz.R.id.ll_hotel_nearby:
                if (hotelSortPosition != 2)
                    hotelSortPosition = 2;
                break;
            case com.synoria.buz.R.id.ll_coupon:
                if (hotelSortPosition != 3)
                    hotelSortPosition = 3;
                break;
            case com.synoria.buz.R.id.ll_price_high:
                if (hotelSortPosition != 5)
                    hotelSortPosition = 5;
                break;
            case com.synoria.buz.R.id.ll_price_low:
                if (hotelSortPosition != 4)
                    hotelSortPosition = 4;
                break;
            // ll_recent maps to the same position as the rank row.
            case com.synoria.buz.R.id.ll_recent:
                if (hotelSortPosition != 1)
                    hotelSortPosition = 1;
                break;
        }

        if (sleepFragment != null) {
            sleepFragment.sort(type);
        }

        getTextViewByPosition(hotelSortPosition).setTextColor(typedArray.getColor(98, Color.BLACK));
    }

    /**
     * Maps a sort position to a label of the most recently inflated sort popup, choosing the hotel
     * set on page 0 and the sharing set otherwise. Hotel positions outside 0 to 7 return null, and
     * sharing positions outside 0 to 3 fall back to the nearby label.
     */
    private TextView getTextViewByPosition(int position) {
        TextView tv = null;
        if (currentPos == 0) {
            switch (position) {
                case 0:
                    tv = popularTv;
                    break;
                case 1:
                    tv = rankTv;
                    break;
                case 2:
                    tv = hotelNearbyTv;
                    break;
                case 3:
                    tv = couponTv;
                    break;
                case 4:
                    tv = priceHighTv;
                    break;
                case 5:
                    tv = priceLowTv;
                    break;
                case 6:
                    tv = startTv;
                    break;
                case 7:
                    tv = nameTv;
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    tv = nearbyTv;
                    break;
                case 1:
                    tv = checkInTv;
                    break;
                case 2:
                    tv = likeTv;
                    break;
                case 3:
                    tv = viewTv;
                    break;
                default:
                    tv = nearbyTv;
                    break;
            }
        }
        return tv;
    }

    //初始化 ViewPager 当前页的事件
    private int currentPos = 0;
    /**
     * Records the selected page in currentPos and switches the screen between its hotel state
     * (page 0) and its sharing state (every other page).
     */
    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentPos = position;
            // The hotel page ends with the search title and the alert button visible; sharing
            // pages show the common title and hide it.
            if (position == 0) {
                alertWinImg.setVisibility(View.GONE);
                setFilterBtnClickable(position);
                showSearchTopTitle(getString(R.string.sHotelSearchTip));
                alertWinImg.setVisibility(View.VISIBLE);
            } else {
                showCommonTitle(getString(R.string.sTripSharingTitle));
                alertWinImg.setVisibility(View.GONE);
                setFilterBtnClickable(position);
                alertWinImg.setVisibility(View.GONE);
            }
            setMapBtnClickable(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Page 0 shows the themed filter button and hides the release button; other pages do the
     * reverse and set isJmup so the filter click opens publishing.
     */
    private void setFilterBtnClickable(int position) {
        if (position == 0) {
            filterBtn.setClickable(true);
            // Theme index 337 holds the button background, with the gray rounded drawable as
            // fallback.
            int drawableId = typedArray.getResourceId(337, R.drawable.bg_round_corner_gray_btn_normal);
            filterBtn.setBackgroundResource(drawableId);
            filterBtn.setVisibility(View.VISIBLE);
            sendrelease.setVisibility(View.GONE);
            isJmup = false;
        } else {
            filterBtn.setClickable(true);
            filterBtn.setVisibility(View.GONE);
            sendrelease.setVisibility(View.VISIBLE);
            isJmup = true;
        }
    }

    private void setMapBtnClickable(int position) {
        // Any page after the hotel page gets a non-clickable map button with the plain gray
        // background.
        if (position > 0) {
            btnMap.setClickable(false);
            btnMap.setBackgroundResource(R.drawable.bg_round_corner_gray_btn_normal);
        } else {
            int drawableId = typedArray.getResourceId(337, R.drawable.bg_round_corner_gray_btn_normal);
            btnMap.setClickable(true);
            btnMap.setBackgroundResource(drawableId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The theme array is recycled only here, so it must not be read after the activity is
        // destroyed.
        typedArray.recycle();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an open or pending sort popup is resized. The landscape height subtracts the title
        // height here instead of the fixed 60 used when the popup was first built.
        if (sortPopWindow != null) {
            if (Configuration.ORIENTATION_LANDSCAPE == this.getResources().getConfiguration().orientation) {
                sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom - getTitleHeight());
            } else {
                sortPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            }
            if (sortPopWindow.isShowing()) {
                // Dismissing clears sortPopWindow through its dismiss listener, so the window is
                // kept in a local and assigned back before it is shown again.
                PopupWindow shownPopWindow = sortPopWindow;
                shownPopWindow.dismiss();
                sortPopWindow = shownPopWindow;
                // On redisplay the popup is anchored to sortBtn rather than to filterLayout, which
                // was used when it was first shown.
                sortPopWindow.showAtLocation(sortBtn, Gravity.BOTTOM | Gravity.LEFT, 0, bottom);
                // The dismiss listener hid the overlay, so it is shown again with the window.
                Tools.setHalfTransparentIsShow(halfTransparentView, true);
            }
        }
    }
}
