/*
 * Hosts a tabbed pager of people lists with a tab strip, a city header, and a bottom bar that
 * holds a sort popup and a personal page button. The pages are nineteen category lists built from
 * a type code table, plus favorites, followers, matches, notifications and banned tabs. onCreate
 * builds the views, the parallel id arrays, the fragment list and its tab views, then wires the
 * sort bar, a broadcast receiver and the unread badge, in an order where each step needs the views
 * or tabs made before it. Sort choices, filter results, search result clicks and database
 * broadcasts are passed on to the fragments: by list index for sorting and by fragment type for
 * filtering. The map search center is read and set on the application's background handler, and
 * the result is then shown on the UI thread.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.beans.SearchResultClickEvent;
import com.common.jnibean.SearchCenterAndCity;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.buz.utils.Consts;
import com.synoria.chat.activitys.ContactSearchActivity;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ContactOperDb;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.fragments.BannedFragment;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.fragments.BoobuzFavoriteFragment;
import com.synoria.map.fragments.BoobuzFragment;
import com.synoria.map.fragments.FollowersFragment;
import com.synoria.map.fragments.MyMatchFragment;
import com.synoria.map.fragments.NotificationFragment;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BoobuzFragmentActivity extends BaseFragmentActivity implements View.OnClickListener{
    /**
     * Request code that onActivityResult matches, together with RESULT_OK and non-null data,
     * before it reads the "condition" extra.
     */
    private static final int FIlTER_CODE = 201;
    private final int JUMP_TO_LIST_PAGE = 3;
    /**
     * Message code that onDestroy clears from mHandler's queue.
     */
    private final int LOAD_ALL_BOOBUZ_DATA = 4;
    private View backBtn;
    private TextView titleTv;//标题
    private TextView cityValue;//当前城市名字
    private TextView nearbyTitleTv;//搜索说明文字
    private PagerSlidingTabStrip slidingTabTrip;//tab
    private PagerSlidingTabAdapter slidTabAdapter;
    private ViewPager viewPager;
    /**
     * Theme attributes from ThemeChangeLogic, assigned at the end of onCreate; read for the sort
     * text colors and the bottom button backgrounds.
     */
    private TypedArray typedArray;
    /**
     * Number of tabs that share the screen width in landscape; once the tab count reaches it,
     * setFragmentTabs divides the width by it, e.g. 1920 px / 8 = 240 px per tab.
     */
    public int landspaceNumber=8;
    /**
     * Portrait counterpart of landspaceNumber, e.g. 1080 px / 5 = 216 px per tab when there are at
     * least 5 tabs.
     */
    public int portraitNumber=5;
    private Activity mActivity;
    private LinearLayout  tabLayoutContainer;
    BoobuzFragment boobuzFm;
    /**
     * Page order set by fillFragment: 0 is the "all" category, 1 favorites, 2 followers, 3
     * matches, 4 notifications, 5 banned, and 6 to 23 the other categories; setSort,
     * setSortBtnClickable and the badge lookup depend on these indexes.
     */
    private List<Fragment> fragmentList;
    /**
     * Current sort key, 0 to 5, used both as the index of the popup label (nearby, recent, like,
     * view, rank, name) and as the argument to each fragment's sortData; it starts at 0, which is
     * why the popup first highlights the nearby row.
     */
    private int preSortPosition = 0;
    private LayoutInflater mInflater;//布局加载器
    public View sortBtn;//排序按钮
    public View mapBtn;//我的主页按钮
    private PopupWindow sortPopWindow;//下拉的排序Layout
    private View halfTransparentView;//半透明背景
    private View bottomView;//底部的排序。地图的Layout
    /**
     * Set when the popup is first built, as 50 dp in pixels, and reused as the vertical offset
     * each time the popup is shown again.
     */
    private int bottom;//距离底部的距离
    private View llNearbyTitle,llOtherPartView;
    private ChatDbChangeReceiver dbChangeReceiver;
    private TextView nearbyTv, recentTv, likeTv, viewTv, rankTv, nameTv;
    /**
     * strIds has one title per fragmentList page (24 entries); boobuzStrIds has one title per
     * mTypes entry (19) and lives only until fillFragment ends.
     */
    private int[] strIds,boobuzStrIds;
    private int[] imageIds;
    /**
     * Page to open on, read from the "showPos" extra, default 0.
     */
    private int showPos;
    private String condition;
    private List<BoobuzInfoBean>allBoobuzList;
    private NotificationFragment notificationFragment;
    private BannedFragment bannedFragment;
    private FollowersFragment followersFragment;
    private BoobuzFavoriteFragment favoriteFragment;
    private MyMatchFragment matchFragment;
    /**
     * Category code for each BoobuzFragment, in the same order as boobuzStrIds.
     */
    private String[] mTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From here onEventMainThread can be called; it stays registered until onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_new_search);
        initStatusBar();
        mInflater = getLayoutInflater();
        mActivity = this;
        // Must run before initData, because fillFragment passes showPos to setFragmentTabs.
        getIntentData();
        // initView comes first because initData uses viewPager, and setMapCenter's UI update
        // writes cityValue and nearbyTitleTv.
        initView();
        initData();
        // Runs after initData so that the page listener is set on the strip only after
        // setFragmentTabs has called setViewPager, as the strip requires.
        initSortLayout();

        // Reloads the follower, match and notification pages when the three actions below are
        // broadcast.
        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        IntentFilter filterIntent = new IntentFilter();
        filterIntent.addAction("db.notification.action.change");
        filterIntent.addAction("follower.action.change");
        filterIntent.addAction("match.action.change");
        registerReceiver(dbChangeReceiver, filterIntent);
        // Needs the tab views that fillFragment has already added, because the badge is looked up
        // as child 4 of tabLayoutContainer.
        getBoobuzUnreanNotifiCount();
        // Assigned last; its readers run only from later page changes and popup taps.
        typedArray = ThemeChangeLogic.getViewTyped(this);
    }

    private void initView(){
        llOtherPartView = findViewById(R.id.ll_other_part_view);
        titleTv = (TextView) findViewById(com.dorlanor.R.id.search_textview);
        titleTv.setOnClickListener(this);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(getString(com.dorlanor.R.string.sboobuzSearchTip));
        backBtn = findViewById(com.dorlanor.R.id.btn_back);
        backBtn.setOnClickListener(this);
        backBtn.setVisibility(View.VISIBLE);
        findViewById(com.dorlanor.R.id.btnMenuView).setVisibility(View.GONE);
        findViewById(com.dorlanor.R.id.ll_select_city).setOnClickListener(this);
        cityValue = (TextView) findViewById(com.dorlanor.R.id.tv_city_value);
        llNearbyTitle = findViewById(com.dorlanor.R.id.ll_nearby_title);
        nearbyTitleTv = (TextView) findViewById(com.dorlanor.R.id.nearby_title);
        slidingTabTrip = (PagerSlidingTabStrip) this.findViewById(R.id.sliding_tab_strip);
        tabLayoutContainer = (LinearLayout) this.findViewById(com.dorlanor.R.id.tab_layout);
        viewPager = (ViewPager)findViewById(R.id.search_viewpager);
        // initData raises this limit to 22 afterwards.
        viewPager.setOffscreenPageLimit(5);
        //设置第一个view默认选
        nearbyTitleTv.setFocusable(true);
        nearbyTitleTv.setFocusableInTouchMode(true);
        nearbyTitleTv.requestFocus();
        findViewById(com.dorlanor.R.id.left_image).setOnClickListener(this);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEventMainThread(SearchResultClickEvent bean) {
        if (bean != null) {
            // On each search result click, the map center's package id becomes the current one,
            // the search center is reset, and every BoobuzFragment resets its data; the favorite,
            // follower, match, notification and banned pages are left unchanged.
            int mapPackgeId = CTopWnd.GetMapCenterPackageId();// 获得更新过的packageId
            Tools.SetCurrentPackageId(mapPackgeId);// 设置当前pakcage
            setMapCenter();
            for (int key = 0; key < fragmentList.size(); key++) {
                Fragment fragment = fragmentList.get(key);
                if (fragment instanceof BoobuzFragment) {
                    BoobuzFragment boobuzFragment = (BoobuzFragment) fragment;
                    boobuzFragment.resetData();
                }
            }
        }
    }

    /**
     * 初始化排序和创建的layout*/
    private void initSortLayout() {
        halfTransparentView = findViewById(com.dorlanor.R.id.viewId);
        bottomView = findViewById(R.id.layout_bottom);
        sortBtn = findViewById(com.dorlanor.R.id.layout_sort);
        sortBtn.setOnClickListener(this);
        mapBtn = findViewById(R.id.layout_my_page);
        mapBtn.setOnClickListener(this);
        bottomView.setVisibility(View.VISIBLE);
        bottomView.setOnClickListener(this);
        // Only onPageSelected does work: each newly selected page enables or disables the bottom
        // buttons.
        slidingTabTrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                setSortBtnClickable(position);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 设置排序按钮是否能够点击
     *
     * @param position*/
    private void setSortBtnClickable(int position) {
        // Pages 4 and 5 are the notification and banned tabs, which setSort also skips. There both
        // buttons become unclickable with the plain gray background. On other pages they get the
        // themed drawable, which falls back to the same gray.
        if (position != 4 && position != 5) {
            int resourceId = typedArray.getResourceId(337, com.dorlanor.R.drawable.bg_round_corner_gray_btn_normal);
            sortBtn.setClickable(true);
            sortBtn.setBackgroundResource(resourceId);
            mapBtn.setClickable(true);
            mapBtn.setBackgroundResource(resourceId);
        } else {
            sortBtn.setClickable(false);
            sortBtn.setBackgroundResource(com.dorlanor.R.drawable.bg_round_corner_gray_btn_normal);
            mapBtn.setClickable(false);
            mapBtn.setBackgroundResource(com.dorlanor.R.drawable.bg_round_corner_gray_btn_normal);
        }
    }

    public void sortPopWindow() {
        // Built only once: onClick calls this method only while sortPopWindow is null, and later
        // taps reshow the same window.
        sortPopWindow = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(R.layout.sort_snapshot_dialog_layout, null);
        // The bar height in pixels, e.g. 150 px at density 3, used as the window's offset above
        // the bottom edge.
        bottom = Tools.dip2px(this, 50);
        sortPopWindow.setWidth(Tools.dip2px(this, 160));
        // In landscape the height is the screen height less that offset and 60 more pixels, e.g.
        // 1080 - 150 - 60 = 870 px; in portrait the window wraps its rows.
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation)
            sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom - 60);
        else sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        sortPopWindow.setFocusable(true);
        sortPopWindow.setTouchable(true);
        // A background is set so that, with focusable and outside-touchable on, a tap outside
        // closes the window and runs the dismiss listener below.
        sortPopWindow.setBackgroundDrawable(getResources().getDrawable(com.dorlanor.R.drawable.bg_transparent));
        sortPopWindow.setOutsideTouchable(true);
        sortPopWindow.setContentView(view);
        sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM | Gravity.LEFT, 0, bottom);
        // The dim overlay appears with the window and is hidden again in onDismiss; the reshow
        // path in onClick turns it on again itself.
        Tools.setHalfTransparentIsShow(halfTransparentView, true);
        sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Tools.setHalfTransparentIsShow(halfTransparentView, false);
            }
        });
        // All six rows share sortListener, which tells them apart by view id; the name row is made
        // visible explicitly.
        view.findViewById(R.id.ll_nearby).setOnClickListener(sortListener);
        view.findViewById(R.id.ll_recent).setOnClickListener(sortListener);
        view.findViewById(R.id.ll_like).setOnClickListener(sortListener);
        view.findViewById(R.id.ll_view).setOnClickListener(sortListener);
        view.findViewById(R.id.ll_rank).setOnClickListener(sortListener);
        View nameView = view.findViewById(R.id.ll_name);
        nameView.setOnClickListener(sortListener);
        nameView.setVisibility(View.VISIBLE);
        nearbyTv = (TextView) view.findViewById(R.id.nearbyTv);
        // Only nearby is highlighted at build time, matching preSortPosition's start value of 0;
        // the labels are kept in fields so setSort can recolor them later.
        nearbyTv.setTextColor(typedArray.getColor(98, Color.BLACK));
        recentTv = (TextView) view.findViewById(R.id.recentTv);
        likeTv = (TextView) view.findViewById(R.id.likeTv);
        viewTv = (TextView) view.findViewById(R.id.viewTv);
        rankTv = (TextView) view.findViewById(R.id.rankTv);
        nameTv = (TextView) view.findViewById(R.id.nameTv);
    }

    private View.OnClickListener sortListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissing first also hides the overlay through the dismiss listener; then the sort
            // is applied for the tapped row.
            sortPopWindow.dismiss();
            setSort(v.getId());
        }
    };

    private void setSort(int id) {
        // Restores the normal color (theme index 23) on the previous choice. The labels exist at
        // this point because this method is reached only from the popup's rows.
        TextView tv =getTextViewByPosition(preSortPosition);
        tv.setTextColor(typedArray.getColor(23,
                Color.BLACK));
        // Row id to sort key: nearby 0, recent 1, like 2, view 3, rank 4, name 5; an unknown id
        // keeps the previous key.
        switch (id) {
            case R.id.ll_name:
                if (preSortPosition != 5)
                    preSortPosition = 5;
                break;
            case R.id.ll_rank:
                if (preSortPosition != 4)
                    preSortPosition = 4;
                break;
            case R.id.ll_recent:
                if (preSortPosition != 1)
                    preSortPosition = 1;
                break;
            case R.id.ll_nearby:
                if (preSortPosition != 0)
                    preSortPosition = 0;
                break;
            case R.id.ll_like:
                if (preSortPosition != 2)
                    preSortPosition = 2;
                break;
            case R.id.ll_view:
                if (preSortPosition != 3)
                    preSortPosition = 3;
                break;
        }
        // Dispatch goes by list index and must match fillFragment's layout. 1, 2 and 3 are the
        // favorite, follower and match fragments held in fields, 4 and 5 are skipped, and every
        // other index is cast to BoobuzFragment. E.g. tapping the like row sends 2 to 22 of the 24
        // pages.
        for (int key = 0; key < fragmentList.size(); key++) {
            switch (key) {
                case 1:
                    favoriteFragment.sortData(preSortPosition);
                    break;
                case 2:
                    followersFragment.sortData(preSortPosition);
                    break;
                case 3:
                    matchFragment.sortData(preSortPosition);
                    break;
                case 4:
                    continue;
                case 5:
                    continue;
                default:
                    BoobuzFragment fragment = (BoobuzFragment) fragmentList.get(key);
                    fragment.sortData(preSortPosition);
                    break;
            }
        }
        // Highlights the new choice with theme color 98, the same color used for the first
        // highlight in sortPopWindow.
        TextView tv2 = getTextViewByPosition(preSortPosition);
        tv2.setTextColor(typedArray.getColor(98,
                Color.BLACK));
        if (preSortPosition == 0) ;
    }

    /**
     * Maps a sort key to its popup label; a key outside 0 to 5 gives null.
     */
    private TextView getTextViewByPosition(int position) {
        TextView tv = null;
        switch (position) {
            case 0:
                tv = nearbyTv;
                break;
            case 1:
                tv = recentTv;
                break;
            case 2:
                tv = likeTv;
                break;
            case 3:
                tv = viewTv;
                break;
            case 4:
                tv = rankTv;
                break;
            case 5:
                tv = nameTv;
                break;
        }
        return tv;
    }

    private void getIntentData() {
        showPos = getIntent().getIntExtra("showPos", 0);
    }

    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
        @Override
        public void onChange(Context context, Intent intent) {
            // Follower and match broadcasts reload those pages only while loginSuccess() is
            // positive. A notification broadcast always reloads the notification page and recounts
            // the badge.
            String action = intent.getAction();
            if ("follower.action.change".equals(action)) {
                if (SettingUtil.getInstance().loginSuccess()>0) {
                    followersFragment.initData();
                }
            } else if ("match.action.change".equals(action)) {
                if (SettingUtil.getInstance().loginSuccess()>0) {
                    matchFragment.initData();
                }
            } else if ("db.notification.action.change".equals(action)) {
                notificationFragment.initData();
                getBoobuzUnreanNotifiCount();
            }
        }
    };

    /**
     * Counts unread notifications of type notifi_boobuz off the UI thread. It then shows the count
     * on the notification tab's badge, or clears and hides the badge when the count is zero or
     * less.
     */
    public void getBoobuzUnreanNotifiCount() {
        new AsyncTask<String, Void, Map<String, Long>>() {
            @Override
            protected Map<String, Long> doInBackground(String... params) {
                Map<String, Long> mapCount = new HashMap<String, Long>();
                long unreadBoobuzCount = NotificationOperDb.getInstance().getUnreadNotiCountByMsgType("notifi_boobuz");
                mapCount.put("notifi_boobuz", unreadBoobuzCount);
                return mapCount;
            };

            @Override
            protected void onPostExecute(Map<String, Long> result) {
                super.onPostExecute(result);
                // Tab views are added in fragmentList order, so child 4 is the notification tab.
                TextView unreadMsgTv = (TextView) tabLayoutContainer.getChildAt(4).findViewById(com.dorlanor.R.id.unread_msg_number);
                // doInBackground always puts this key, so the unboxing here gets a value.
                long boobuzCount = result.get("notifi_boobuz");
                if (boobuzCount > 0) {
                    unreadMsgTv.setText("" + boobuzCount);
                    unreadMsgTv.setVisibility(View.VISIBLE);
                } else {
                    unreadMsgTv.setText("");
                    unreadMsgTv.setVisibility(View.GONE);
                }
            };
        }.execute("hkjshk");
    }

    /**
     * 填充fragment
     * */
    private void fillFragment() {
        // One BoobuzFragment per mTypes entry, with the category code and the title taken from
        // boobuzStrIds at the same index.
        fragmentList = new ArrayList<>();
        int len = mTypes.length;
        for (int i = 0; i < len; i++) {
            BoobuzFragment boobuzFm = new BoobuzFragment();
            boobuzFm.setCategory(mTypes[i]);
            boobuzFm.setTypeName(getString(boobuzStrIds[i]));
            fragmentList.add(boobuzFm);
        }
        // boobuzStrIds is needed only for the loop above and is released here, so this method runs
        // once per activity, from initData.
        boobuzStrIds = null;
        // Inserting at indexes 1 to 5 in turn shifts the categories after "all" to indexes 6 to
        // 23, giving the 24-page order that imageIds, strIds, setSort and the badge depend on.
        favoriteFragment = new BoobuzFavoriteFragment();
        fragmentList.add(1, favoriteFragment);
        followersFragment = new FollowersFragment();
        fragmentList.add(2, followersFragment);
        matchFragment = new MyMatchFragment();
        fragmentList.add(3, matchFragment);
        notificationFragment = new NotificationFragment();
        notificationFragment.setNotificationType("notifi_boobuz");
        fragmentList.add(4, notificationFragment);
        bannedFragment = new BannedFragment();
        fragmentList.add(5, bannedFragment);
        setFragmentTabs(fragmentList, imageIds, strIds, null, showPos);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // 初始化数据
    private void initData() {
        // Category codes after "all" in page order; boobuzStrIds gives each code's title at the
        // same index.
        mTypes = new String[] { "all", "2",
                "3", "4",
                "18", "5",
                "19", "6",
                "7", "8",
                "9", "10",
                "11", "12",
                "13", "14",
                "15", "16",
                "17"};
        boobuzStrIds = new int[]{com.dorlanor.R.string.sBoobuzProfile0,com.dorlanor.R.string.sBoobuzProfile2,com.dorlanor.R.string.sBoobuzProfile3,
                com.dorlanor.R.string.sBoobuzProfile4,com.dorlanor.R.string.sBoobuzProfile18,
                com.dorlanor.R.string.sBoobuzProfile5, com.dorlanor.R.string.sBoobuzProfile19,
                com.dorlanor.R.string.sBoobuzProfile6, com.dorlanor.R.string.sBoobuzProfile7,
                com.dorlanor.R.string.sBoobuzProfile8, com.dorlanor.R.string.sBoobuzProfile9,
                com.dorlanor.R.string.sBoobuzProfile10,com.dorlanor.R.string.sBoobuzProfile11,
                com.dorlanor.R.string.sBoobuzProfile12,com.dorlanor.R.string.sBoobuzProfile13,
                com.dorlanor.R.string.sBoobuzProfile14,com.dorlanor.R.string.sBoobuzProfile15,
                com.dorlanor.R.string.sBoobuzProfile16,com.dorlanor.R.string.sBoobuzProfile17};
        // Chooses day or night drawables by DateUtils.isDayNight(). Both branches build 24 icons
        // and the same 24 titles, in fragmentList's page order.
        if(DateUtils.isDayNight()){
            imageIds = new int[]{
                    R.drawable.boobuz_selector_all,R.drawable.boobuz_selector_buddy,R.drawable.boobuz_selector_follow,
                    R.drawable.boobuz_selector_match,R.drawable.selector_notification, R.drawable.boobuz_selector_visitor_banned,
                    R.drawable.boobuz_selector_local,R.drawable.boobuz_selector_tourist,
                    R.drawable.boobuz_selector_volunteer,R.drawable.boobuz_selector_driver,
                    R.drawable.boobuz_selector_guide, R.drawable.boobuz_selector_agent,
                    R.drawable.boobuz_selector_parenting, R.drawable.boobuz_selector_beauty,
                    R.drawable.boobuz_selector_home, R.drawable.boobuz_selector_maker,
                    R.drawable.boobuz_selector_car, R.drawable.boobuz_selector_farmer,
                    R.drawable.boobuz_selector_factory, R.drawable.boobuz_selector_freelance,
                    R.drawable.boobuz_selector_sportif, R.drawable.boobuz_selector_artist,
                    R.drawable.boobuz_selector_people, R.drawable.boobuz_selector_politic
            };
            strIds = new int[]{
                    com.dorlanor.R.string.sBoobuzProfile0, com.dorlanor.R.string.sBuddy,com.dorlanor.R.string.sBoobuzProfile1,com.dorlanor.R.string.sMatch,
                    com.dorlanor.R.string.sMenuNotification,com.dorlanor.R.string.sBoobuzBanned,com.dorlanor.R.string.sBoobuzProfile2,
                    com.dorlanor.R.string.sBoobuzProfile3,com.dorlanor.R.string.sBoobuzProfile4,com.dorlanor.R.string.sBoobuzProfile18,
                    com.dorlanor.R.string.sBoobuzProfile5, com.dorlanor.R.string.sBoobuzProfile19,
                    com.dorlanor.R.string.sBoobuzProfile6, com.dorlanor.R.string.sBoobuzProfile7,
                    com.dorlanor.R.string.sBoobuzProfile8, com.dorlanor.R.string.sBoobuzProfile9,
                    com.dorlanor.R.string.sBoobuzProfile10,com.dorlanor.R.string.sBoobuzProfile11,
                    com.dorlanor.R.string.sBoobuzProfile12,com.dorlanor.R.string.sBoobuzProfile13,
                    com.dorlanor.R.string.sBoobuzProfile14,com.dorlanor.R.string.sBoobuzProfile15,
                    com.dorlanor.R.string.sBoobuzProfile16,com.dorlanor.R.string.sBoobuzProfile17
            };
        }else{
            imageIds = new int[]{
                    R.drawable.boobuz_selector_all_night,R.drawable.boobuz_selector_buddy_night,R.drawable.boobuz_selector_follow_night,
                    R.drawable.boobuz_selector_match_night,R.drawable.selector_notification_night, R.drawable.boobuz_selector_visitor_banned_night,
                    R.drawable.boobuz_selector_local_night,R.drawable.boobuz_selector_tourist_night,
                    R.drawable.boobuz_selector_volunteer_night,R.drawable.boobuz_selector_driver_night,
                    R.drawable.boobuz_selector_guide_night, R.drawable.boobuz_selector_agent_night,
                    R.drawable.boobuz_selector_parenting_night, R.drawable.boobuz_selector_beauty_night,
                    R.drawable.boobuz_selector_home_night, R.drawable.boobuz_selector_maker_night,
                    R.drawable.boobuz_selector_car_night, R.drawable.boobuz_selector_farmer_night,
                    R.drawable.boobuz_selector_factory_night, R.drawable.boobuz_selector_freelance_night,
                    R.drawable.boobuz_selector_sportif_night, R.drawable.boobuz_selector_artist_night,
                    R.drawable.boobuz_selector_people_night, R.drawable.boobuz_selector_politic_night
            };
            strIds = new int[]{
                    com.dorlanor.R.string.sBoobuzProfile0, com.dorlanor.R.string.sBuddy,com.dorlanor.R.string.sBoobuzProfile1,
                    com.dorlanor.R.string.sMatch,
                    com.dorlanor.R.string.sMenuNotification,com.dorlanor.R.string.sBoobuzBanned,com.dorlanor.R.string.sBoobuzProfile2,
                    com.dorlanor.R.string.sBoobuzProfile3,com.dorlanor.R.string.sBoobuzProfile4,com.dorlanor.R.string.sBoobuzProfile18,
                    com.dorlanor.R.string.sBoobuzProfile5, com.dorlanor.R.string.sBoobuzProfile19,
                    com.dorlanor.R.string.sBoobuzProfile6, com.dorlanor.R.string.sBoobuzProfile7,
                    com.dorlanor.R.string.sBoobuzProfile8, com.dorlanor.R.string.sBoobuzProfile9,
                    com.dorlanor.R.string.sBoobuzProfile10,com.dorlanor.R.string.sBoobuzProfile11,
                    com.dorlanor.R.string.sBoobuzProfile12,com.dorlanor.R.string.sBoobuzProfile13,
                    com.dorlanor.R.string.sBoobuzProfile14,com.dorlanor.R.string.sBoobuzProfile15,
                    com.dorlanor.R.string.sBoobuzProfile16,com.dorlanor.R.string.sBoobuzProfile17
            };
        }
        // With 24 pages, a ViewPager keeps up to 22 pages on each side of the current one instead
        // of destroying them.
        viewPager.setOffscreenPageLimit(22);
        // setMapCenter only posts work, so the city and title texts appear later; fillFragment
        // then builds the pages and tabs.
        setMapCenter();//设置默认城市
        fillFragment();//填充数据
    }

    /**
     * 设置地图中心
     */
    public void setMapCenter() {
        // The CTopWnd calls run on the application's zorroHandler, and the results go back through
        // runOnUiThread because only the UI thread may change the text views.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                MPoint point = CTopWnd.GetPosition();
                // The search center and the current admin are both set from the current position
                // before GetSearchCenterAndCity reads back the center name and the city name.
                CTopWnd.SetSearchCenter(point.x, point.y);//设置搜索中心
                CTopWnd.SetCurAdmin(point.x, point.y);//设置当前城市
                final SearchCenterAndCity searchCenterAndCity = CTopWnd.GetSearchCenterAndCity();
                final String str = Tools.formateString(com.dorlanor.R.string.sSearchAroundxxx,
                        new String[]{searchCenterAndCity.searchcentername});
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cityValue.setText(searchCenterAndCity.cityname);
                        nearbyTitleTv.setText(str);
                    }
                });
            }
        });
    }

    /**
     * 添加tab
     *
     * @param listFragments fragment
     * @param imgIds        图片
     * @param strIds        名字Id
     * @param brandNames    名字
     * @param showPos       显示的位置
     */
    public void setFragmentTabs(List<Fragment> listFragments, int[] imgIds, int[] strIds, String[] brandNames, int showPos) {
        // One tab view per fragment, using the same index into imgIds and strIds, so both arrays
        // need at least listFragments.size() entries.
        int size = listFragments.size();
        for (int i = 0; i < size; i++) {
            View view = mInflater.inflate(com.dorlanor.R.layout.nearby_tab_title_item, null);
            // A fixed tab width is set only when there are enough tabs to fill the screen; with
            // fewer, the inflated view keeps no layout params from a parent.
            if (size >= portraitNumber && !isLandspace())//竖屏
            {
                view.setLayoutParams(new ViewGroup.LayoutParams((Tools.getScreenWidth(mActivity)) / portraitNumber, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (size >= landspaceNumber && isLandspace())//横屏
            {
                view.setLayoutParams(new ViewGroup.LayoutParams((Tools.getScreenWidth(mActivity)) / landspaceNumber, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            TextView tabName = (TextView) view.findViewById(com.dorlanor.R.id.tab_name);
            ImageView tabImg = (ImageView) view.findViewById(com.dorlanor.R.id.tab_img);
            // brandNames wins when given and long enough; otherwise a nonzero string id sets the
            // label, and 0 leaves it as inflated.
            if (brandNames != null && i < brandNames.length) {
                tabName.setText(brandNames[i]);
            } else if (strIds[i] != 0) {
                tabName.setText(strIds[i]);
            }
            tabImg.setImageResource(imgIds[i]);
            tabLayoutContainer.addView(view);
        }
        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), listFragments);
        viewPager.setAdapter(slidTabAdapter);
        slidingTabTrip.setViewPager(viewPager);// 一定要先setViewpager，listener后设置才有效
        // Opens on showPos. initSortLayout has not yet attached the page listener at this point,
        // so setSortBtnClickable does not run for this selection.
        viewPager.setCurrentItem(showPos, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 底部排序
            case com.dorlanor.R.id.layout_sort:
                // The first tap builds and shows the popup; later taps reshow it and turn the
                // overlay on by hand, because dismissing hid it.
                if (sortPopWindow == null)
                    sortPopWindow();
                else {
                    Tools.setHalfTransparentIsShow(halfTransparentView, true);
                    sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM | Gravity.LEFT, 0, bottom);
                }
                break;
            // 联系人搜索
            case com.dorlanor.R.id.left_image:
            case com.dorlanor.R.id.search_textview:
                // A user id above 0 opens contact search with that user's contacts and groups
                // merged into one list; otherwise the login screen opens with showPos 0.
                if(SettingUtil.getInstance().getUserId() > 0){
                    Intent searchIntent = new Intent(this, ContactSearchActivity.class);
                    List<ContactBean> contactList = ContactOperDb.getInstance().getAllContacts(SettingUtil.getInstance().getUserId());
                    List<ContactBean> groupList = ContactOperDb.getInstance().getAllGroups(SettingUtil.getInstance().getUserId());
                    List<ContactBean> allContactList = new LinkedList<>();
                    allContactList.addAll(contactList);
                    allContactList.addAll(groupList);
                    searchIntent.putExtra("allcontacts", (Serializable)allContactList);
                    searchIntent.putExtra("searchType", 1);
                    searchIntent.putExtra("isBoobuz", true);
                    startActivity(searchIntent);
                }else{
                    Intent loginintent = new Intent(this, LoginActivity.class);
                    loginintent.putExtra("showPos", 0);
                    startActivity(loginintent);
                }
                break;
            // 我的主页
            case R.id.layout_my_page:
                Tools.jumpToPersonalPage(this);
                break;
            // 返回键
            case com.dorlanor.R.id.btn_back:
                this.finish();
                break;
            // 选择城市
            case com.dorlanor.R.id.ll_select_city:
                Intent searchIntent = new Intent(this, SearchActivity.class);
                searchIntent.putExtra("isShowMapSelectedBtn", true);
                // currState is set to STATE_MAP_CENTER before SearchActivity opens with its map
                // select button shown.
                SynoriaApplication.currState =Consts.STATE_MAP_CENTER;
                startActivity(searchIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A condition equal to the last applied one (preCondition, starting at "") is ignored.
        if (requestCode == FIlTER_CODE && resultCode == Activity.RESULT_OK
                && null != intent) {
            condition = intent.getStringExtra("condition");
            if (!condition.equals(preCondition)) {
                if (fragmentList != null && fragmentList.size() > 0) {
                    int size = fragmentList.size();
                    // Filters by fragment type rather than by index, so every category page, the
                    // followers page and the matches page receive the condition; favorites,
                    // notifications and banned do not.
                    for (int i = 0; i < size; i++) {
                        Fragment fragment = fragmentList.get(i);
                        if (fragment instanceof BoobuzFragment) {
                            BoobuzFragment boobuzF = (BoobuzFragment) fragment;
                            if (boobuzF != null)
                                boobuzF.filter(condition);
                        } else if (fragment instanceof FollowersFragment) {
                            FollowersFragment followerF = (FollowersFragment) fragment;
                            if (followerF != null)
                                followerF.filter(condition);
                        } else if (fragment instanceof MyMatchFragment) {
                            MyMatchFragment matchFragment = (MyMatchFragment) fragment;
                            if (matchFragment != null)
                                matchFragment.filter(condition);
                        }
                    }
                }
                preCondition = condition;
                // This local TypedArray shadows the field, so only this fresh copy is recycled;
                // the field used for sort colors and button backgrounds stays readable.
                TypedArray typedArray = ThemeChangeLogic.getViewTyped(BoobuzFragmentActivity.this);
                typedArray.recycle();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered before fragmentList is nulled below, since onEventMainThread iterates that
        // list.
        EventBus.getDefault().unregister(this);
        // Clears any pending LOAD_ALL_BOOBUZ_DATA message.
        mHandler.removeMessages(LOAD_ALL_BOOBUZ_DATA);
        viewPager = null;
        fragmentList = null;
        sortPopWindow = null;
        // Pairs with registerReceiver in onCreate; the listener reference is dropped after this.
        unregisterReceiver(dbChangeReceiver);
        dbChangeListener = null;
    }

    public boolean isLandspace() {
        Configuration mConfiguration = getResources().getConfiguration();
        return mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * handleMessage does nothing; the only other use is onDestroy clearing LOAD_ALL_BOOBUZ_DATA
     * from its queue.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Last filter condition applied by onActivityResult; it starts empty, so any non-empty first
     * condition is applied.
     */
    private String preCondition = "";
}
