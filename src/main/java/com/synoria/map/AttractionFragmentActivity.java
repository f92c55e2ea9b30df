/*
 * Shows attractions around the current map position in six tabs: sights, a to-do list, night
 * events, parks, entertainment and sports. Map and admin-area data are read from CTopWnd inside
 * runnables posted to SynoriaApplication.zorroHandler, and the results come back to the UI through
 * mHandler as INIT_FILTER, LOCAL or LOCAL_IMG messages. initFragmentList builds the shared
 * filterBean and, on first load, the tab fragments. Later sort choices, filter results and
 * local-name toggles are pushed to those fragments by calling the same method on each one.
 * filterBean, selectAdmin, preSortPosition and isClickMap carry state between these steps, and the
 * fragments must exist before any sort or filter call reaches them.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.db.FilterOperDb;
import com.synoria.jnibean.AdminInfo;
import com.common.db.shareDb.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.fragments.BaseSlideTabFragmentActivity;
import com.synoria.map.fragments.NightFragment;
import com.synoria.map.fragments.ParkFragment;
import com.synoria.map.fragments.PlayFragment;
import com.synoria.map.fragments.SportFragment;
import com.synoria.map.fragments.ViatorAttractionFragment;
import com.synoria.map.fragments.VisitFragment;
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
 * Extends the slide-tab base activity, which supplies viewPager, sortBtn, filterBtn, titleTv,
 * searchIcon, halfTransparentView, mPoint, centerName, mapCenterPoint and the title setters used
 * here.
 */
public class AttractionFragmentActivity extends BaseSlideTabFragmentActivity implements View.OnClickListener{
    /**
     * Current filter conditions, serialized into each fragment's arguments and sent to the search
     * and filter screens; replaced by the object that TicketFilterActivity returns.
     */
    private  FilterConditionBean filterBean;
    /**
     * Built only on a load that does not follow a map jump; filterBean starts out as this same
     * object.
     */
    private  FilterConditionBean defautFilterBean;
    private VisitFragment visitFragment;
    private ViatorAttractionFragment viatorAttractionFragment;
    private NightFragment nightFragment;
    private ParkFragment parkFragment;
    private PlayFragment playFragment;
    private SportFragment sportFragment;
    /**
     * A second VisitFragment, switched into to-do mode through setIsTodoFragment(true).
     */
    private VisitFragment todoFragment;

    /**
     * Fragments in tab order, so viewPager.getCurrentItem() indexes it directly; it stays null
     * until the first INIT_FILTER message has been handled.
     */
    private List<Fragment> mFragmentList;

    /**
     * Theme colours; index 98 is used for the highlighted sort row and 23 for a normal row;
     * recycled in onDestroy.
     */
    private TypedArray typedArray;
    private PopupWindow sortPopWindow;

    /**
     * Tab to select at start, taken from the "showPos" extra, -1 when absent, and handed to
     * setFragmentTabs.
     */
    private int showPos = -1;

    private TextView popTv;
    private TextView discountTv;
    private TextView priceHighTv;
    private TextView priceLowTv;
    private TextView starTv;
    private TextView rankTv;
    private TextView nearbyTv;
    private TextView nameTv;
    private static final int REQUEST_TICKET_CODE = 1007;

    private boolean isShowLocalName;        //是否显示本地名
    private boolean isShowLocalButton;      //是否显示本地切换按钮

    /**
     * Bound in fillNewTab, so it is null until the first INIT_FILTER has been handled.
     */
    private ImageView localImg;

    private static final boolean SHOW_TOP_ATTRACTION = false;

    /**
     * Active sort code, 0 to 7, with the same numbering as getTextViewByPosition and the
     * fragments' sort(int); 0 (popular) and 5 (rank) title the list by admin area, and every other
     * code titles it by search centre.
     */
    private int preSortPosition = 0;
    /**
     * Popup offset from the bottom of the screen, set to 50dp the first time the sort popup is
     * built.
     */
    private int bottom;
    /**
     * Admin level the list is limited to; chosen in initFragmentList and replaced when a filter
     * result brings back a different one.
     */
    private AdminInfo selectAdmin;
    private AdminInfo[] adminInfos;
    /**
     * Set just before a tab jumps to the map; on the next onResume the map position is read again,
     * and initFragmentList then updates the existing fragments instead of creating new ones.
     */
    private boolean isClickMap = false;
    /**
     * Admin id from the "packageId" extra, -1 when absent; used to preselect a matching admin
     * level.
     */
    private int packageId;
    /**
     * The order matters: intent extras (showPos) must be read before initData posts the background
     * read that ends in fillNewTab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        initView();
        initData();
    }

    /**
     * Has no explicit Looper, so it is bound to the thread that creates the activity; background
     * runnables on zorroHandler send their results here so that views and fragments are only
     * touched on that thread.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what ==INIT_FILTER){                              //初始化Fragment
                initFragmentList(msg.arg1);
            }else if(msg.what == LOCAL){
                // Each fragment is null-checked because the fragments exist only after the first
                // INIT_FILTER message.
                if(viatorAttractionFragment!=null)
                    viatorAttractionFragment.resetData();
                if(visitFragment!=null)
                    visitFragment.resetData();
                if(nightFragment!=null)
                    nightFragment.resetData();
                if(parkFragment!=null)
                    parkFragment.resetData();
                if(playFragment!=null)
                    playFragment.resetData();
                if(sportFragment!=null)
                    sportFragment.resetData();
                if(todoFragment!=null)
                    todoFragment.resetData();
            }else if(msg.what == LOCAL_IMG){                                //是否显示本地地址按钮
                // isShowLocalButton was written by the zorroHandler runnable just before it sent
                // this message; the icon shows the saved SettingUtil state rather than
                // isShowLocalName.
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

    /**
     * Message code whose arg1 carries the city id found for the map position.
     */
    private final int INIT_FILTER = 2001;

    /**
     * Runs on the UI thread with mPoint, centerName and adminInfos already filled in by a
     * background runnable. On first load it builds a default filter and the tabs. After a map jump
     * it keeps the current filterBean, possibly one returned by the filter screen, and only
     * re-centres the existing fragments.
     */
    private void initFragmentList(int cityId) {
        if(!isClickMap){
            // Loads the stored filter record for this city, passes 4 as the second argument, and
            // adds the admin levels.
            defautFilterBean = new FilterConditionBean();
            DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 4);
            defautFilterBean.setDbFilterBean(dbFilterBean);
            defautFilterBean.setCityId(cityId);
            defautFilterBean.setCityId(cityId);
            defautFilterBean.setAdminInfos(adminInfos);
            filterBean = defautFilterBean;
            // Currency 0 caps the default maximum price at 2000, and currencies 1, 2 and 3 cap it
            // at 300; any other currency value leaves the bean's own default.
            int currency = SettingUtil.getInstance().getCurrency();
            switch (currency){
                case 0:
                    defautFilterBean.setMaxPrice(2000);
                    break;
                case 2:
                case 1:
                case 3:
                    defautFilterBean.setMaxPrice(300);
                    break;
            }
        }

        // These values come from the latest CTopWnd read, so after a map jump they replace the
        // previous centre even in a filter chosen earlier.
        filterBean.setmPoint(mPoint);
        filterBean.setCenterName(centerName);
        filterBean.setCityId(cityId);
        filterBean.setAdminInfos(adminInfos);
        // If adminInfos is null or empty, selectAdmin keeps its previous value. Example: packageId
        // 12 with level ids [5, 12, 30] selects the second level, and packageId -1 selects the
        // first.
        if(adminInfos!=null&&adminInfos.length>0){
            // With a packageId and no admin level whose id matches, selectAdmin is cleared;
            // it only falls back to the first level when no packageId was passed (-1).
            if(packageId!= -1){
                selectAdmin = null;
                for(int i=0;i<adminInfos.length;i++){
                    if(adminInfos[i].m_nAdminId == packageId){
                        selectAdmin = adminInfos[i];
                        break;
                    }
                }
            }else{
                selectAdmin = adminInfos[0];
            }
        }
        // Runs in both modes, so the bean always carries the selection just made, including null.
        filterBean.setSelectAdmin(selectAdmin);
        // First load titles the list by admin area when a level is selected and by map area
        // otherwise; after a map jump the title names the new search centre.
        if(!isClickMap){
            if(selectAdmin!=null){
                setNearTitleText(Tools.formateString(R.string.sSearchInsidexxx, new String[]{selectAdmin.m_sAdminName}));
            }else{
                setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
            }

            mFragmentList = new ArrayList<Fragment>();
            fillNewTab();
        }else{
            setNearTitleText(String.format(getString(R.string.sSearchAroundxxx),filterBean.getCenterName()));
        }
        // Reached only after a map-button click, and that click returns early while mFragmentList
        // is null, so the six fragments already exist here.
        if(isClickMap){
            visitFragment.setNearBy(filterBean);
            todoFragment.setNearBy(filterBean);
            nightFragment.setNearBy(filterBean);
            parkFragment.setNearBy(filterBean);
            playFragment.setNearBy(filterBean);
            sportFragment.setNearBy(filterBean);
        }
        // Cleared so that a later INIT_FILTER builds a fresh default filter again, unless another
        // map jump sets the flag first.
        isClickMap=false;
    }

    /**
     * Reads the start tab and the preselected admin id from the launching intent.
     */
    private void getIntentData() {
        Intent i = getIntent();
        if (i != null) {
            showPos = i.getIntExtra("showPos", -1);
        }
        // A limit of 6 equals the number of tabs built by fillNewTab.
        setOffscreenPageLimit(6);
        packageId = i.getIntExtra("packageId", -1);
    }

    /**
     * Wires the shared title-bar controls to this activity's onClick and shows the search icon and
     * the filter bar; the page listener reacts to nothing.
     */
    private void initView() {
        setTitleText(R.string.s3001);
        sortBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        titleTv.setOnClickListener(this);
        searchIcon.setVisibility(View.VISIBLE);
        View filterLayout = findViewById(R.id.ll_filter);
        filterLayout.setOnClickListener(this);
        findViewById(R.id.filterLayout).setVisibility(View.VISIBLE);
        searchIcon.setOnClickListener(this);
        findViewById(R.id.layout_map).setOnClickListener(this);
        showFloatButton(false);
        setPagerSlidingPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Runs after onCreate and again on each return to this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // True only when returning from a map jump. The new map position is made the search centre
        // in CTopWnd before its name and city id are read, so the title and filter follow the map.
        if(isClickMap){
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPoint = CTopWnd.GetPosition(); //获取地图经纬度
                    CTopWnd.SetSearchCenter(mPoint.x,mPoint.y);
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
        // Checked on every resume, because whether the local-address switch applies can change
        // while another screen is open.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();//当前有无本地模式菜单
                mHandler.sendEmptyMessage(LOCAL_IMG);
            }
        });
        // Picks up a local-name setting changed on another screen. Example: on first resume
        // isShowLocalName is false; if the saved setting is true, the field flips to true, and the
        // resets do nothing because no fragment exists yet.
        if(isShowLocalName!=SettingUtil.getInstance().getShowLocalNameState()){
            isShowLocalName = !isShowLocalName;
            if(viatorAttractionFragment!=null)
                viatorAttractionFragment.resetData();
            if(visitFragment!=null)
                visitFragment.resetData();
            if(nightFragment!=null)
                nightFragment.resetData();
            if(parkFragment!=null)
                parkFragment.resetData();
            if(playFragment!=null)
                playFragment.resetData();
            if(sportFragment!=null)
                sportFragment.resetData();
            if(todoFragment!=null)
                todoFragment.resetData();
        }
    }


    /**
     * Posts the first map read off the UI thread; its INIT_FILTER message builds the tabs. Unlike
     * the map-return path in onResume, it does not move the search centre.
     */
    private void initData() {
        typedArray = ThemeChangeLogic.getViewTyped(this);
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                mPoint = CTopWnd.GetPosition(); //获取地图经纬度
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

    /**
     * Creates the six tabs. The fragment list, the icon array and the title array must keep the
     * same length and order: sights, to-do, night events, parks, entertainment, sports.
     */
    private void fillNewTab() {
        mFragmentList = new ArrayList<Fragment>();
        // One Bundle serves as the arguments of every fragment, so all six start from the same
        // filterBean.
        Bundle bundle = new Bundle();
        bundle.putSerializable("filterBean", filterBean);

        visitFragment = new VisitFragment();
        visitFragment.setArguments(bundle);
        mFragmentList.add(visitFragment);

        todoFragment = new VisitFragment();
        todoFragment.setArguments(bundle);
        todoFragment.setIsTodoFragment(true);
        mFragmentList.add(todoFragment);

        nightFragment = new NightFragment();
        nightFragment.setArguments(bundle);
        mFragmentList.add(nightFragment);

        parkFragment = new ParkFragment();
        parkFragment.setArguments(bundle);
        mFragmentList.add(parkFragment);

        playFragment = new PlayFragment();
        playFragment.setArguments(bundle);
        mFragmentList.add(playFragment);

        sportFragment = new SportFragment();
        sportFragment.setArguments(bundle);
        mFragmentList.add(sportFragment);

        // A true result selects the day drawables; otherwise the "_night" variants are used with
        // the same titles.
        if (DateUtils.isDayNight()) {
            setFragmentTabs(mFragmentList, new int[] {
                            com.synoria.buz.R.drawable.selector_ticket_visit,
                            com.synoria.buz.R.drawable.viator_selector_todo,
                            com.synoria.buz.R.drawable.selector_recommended_night_event,
                            com.synoria.buz.R.drawable.selector_recommended_park,
                            com.synoria.buz.R.drawable.selector_ticket_play,
                            com.synoria.buz.R.drawable.selector_ticket_sports },
                    new int[] {
                            R.string.sAttraction,
                            R.string.sViatorTodo,
                            R.string.sNightEvent,
                            R.string.sPark,
                            R.string.sEntertainment,
                            R.string.sSport },
                    null, showPos);
        } else {
            setFragmentTabs(mFragmentList, new int[] {
                            com.synoria.buz.R.drawable.selector_ticket_visit_night,
                            com.synoria.buz.R.drawable.viator_selector_todo_night,
                            com.synoria.buz.R.drawable.selector_recommended_night_event_night,
                            com.synoria.buz.R.drawable.selector_recommended_park_night,
                            com.synoria.buz.R.drawable.selector_ticket_play_night,
                            com.synoria.buz.R.drawable.selector_ticket_sports_night },
                    new int[] {
                            R.string.sAttraction,
                            R.string.sViatorTodo,
                            R.string.sNightEvent,
                            R.string.sPark,
                            R.string.sEntertainment,
                            R.string.sSport },
                    null, showPos);
        }

        // Looked up only after the tabs are set; the LOCAL_IMG branch of mHandler depends on this
        // having happened.
        localImg = (ImageView)findViewById(R.id.local_img);
        localImg.setOnClickListener(this);
    }

    private void fillTab() {
        mFragmentList = new ArrayList<Fragment>();
        Bundle bundle = new Bundle();
        bundle.putSerializable("filterBean", filterBean);
        visitFragment = new VisitFragment();
        visitFragment.setArguments(bundle);
        mFragmentList.add(visitFragment);
        nightFragment = new NightFragment();
        nightFragment.setArguments(bundle);
        mFragmentList.add(nightFragment);

        parkFragment = new ParkFragment();
        parkFragment.setArguments(bundle);
        mFragmentList.add(parkFragment);

        playFragment = new PlayFragment();
        playFragment.setArguments(bundle);
        mFragmentList.add(playFragment);

        sportFragment = new SportFragment();
        sportFragment.setArguments(bundle);
        mFragmentList.add(sportFragment);

        if (DateUtils.isDayNight()) {
            setFragmentTabs(mFragmentList, new int[] {
                            com.synoria.buz.R.drawable.selector_ticket_visit,
                            com.synoria.buz.R.drawable.selector_recommended_night_event,
                            com.synoria.buz.R.drawable.selector_recommended_park,
                            com.synoria.buz.R.drawable.selector_ticket_play,
                            com.synoria.buz.R.drawable.selector_ticket_sports},
                    new int[] {
                            R.string.sAttraction,
                            R.string.sNightEvent,
                            R.string.sPark,
                            R.string.sEntertainment,
                            R.string.sSport },
                    null, showPos);
        } else {
            setFragmentTabs(mFragmentList, new int[] {
                            com.synoria.buz.R.drawable.selector_ticket_visit_night,
                            com.synoria.buz.R.drawable.selector_recommended_night_event_night,
                            com.synoria.buz.R.drawable.selector_recommended_park_night,
                            com.synoria.buz.R.drawable.selector_ticket_play_night,
                            com.synoria.buz.R.drawable.selector_ticket_sports_night},
                    new int[] {
                            R.string.sAttraction,
                            R.string.sNightEvent,
                            R.string.sPark,
                            R.string.sEntertainment,
                            R.string.sSport },
                    null, showPos);
        }

        localImg = (ImageView)findViewById(R.id.local_img);
        localImg.setOnClickListener(this);
    }

    /**
     * The base class handles the shared controls first; the cases below add this screen's actions.
     */
    public void onClick(View view){
        super.onClick(view);
        switch (view.getId()) {
            case R.id.title:
            case R.id.search_icon:
                Intent mIntent = new Intent(this, RecomendSearchActivity.class);
                mIntent.putExtra("category", 5);
                mIntent.putExtra("point", filterBean.getmPoint());
                mIntent.putExtra("filter", filterBean);
                startActivity(mIntent);

                break;

            case R.id.btnBack:
                finish();
                break;

            case R.id.layout_sort:
                // The first tap builds the popup, and sortPopWindow() shows it itself; later taps
                // only show the dim overlay and the popup again at the same spot.
                if(sortPopWindow == null){
                    sortPopWindow();
                } else {
                    Tools.setHalfTransparentIsShow(halfTransparentView, true);
                    sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
                }
                break;

            // Does nothing until the tabs exist.
            case R.id.layout_map:
                if (mFragmentList == null) {
                    break;
                }
                // Set before the jump so that onResume, on return, reads the map position again
                // and re-centres the lists.
                isClickMap=true;
                // The to-do tab is also a VisitFragment, so the VisitFragment branch, which casts
                // the current fragment, covers both of those tabs.
                Fragment fragment = mFragmentList.get(viewPager.getCurrentItem());
                if (fragment instanceof ViatorAttractionFragment) {
                    viatorAttractionFragment.jumpToMap();
                } else if (fragment instanceof VisitFragment) {
                    ((VisitFragment)fragment).jumpToMap();
                } else if (fragment instanceof NightFragment) {
                    nightFragment.jumpToMap();
                } else if (fragment instanceof ParkFragment) {
                    parkFragment.jumpToMap();
                } else if (fragment instanceof PlayFragment) {
                    playFragment.jumpToMap();
                } else if (fragment instanceof SportFragment) {
                    sportFragment.jumpToMap();
                }

                break;
            // The result arrives in onActivityResult under REQUEST_TICKET_CODE.
            case R.id.layout_filter:
                Intent filterIntent = new Intent();
                filterIntent.setClass(AttractionFragmentActivity.this, TicketFilterActivity.class);
                filterIntent.putExtra("filterBean", filterBean);
                filterIntent.putExtra("requestCode", REQUEST_TICKET_CODE);
                startActivityForResult(filterIntent, REQUEST_TICKET_CODE);
                break;
            // The field, the saved setting and the icon change together, so the next onResume
            // finds them equal and does not reset the fragments a second time.
            case R.id.local_img://本地名切换按钮
                isShowLocalName = !isShowLocalName;
                // The CTopWnd preference is written on zorroHandler, and only afterwards does
                // LOCAL reset the fragments on the UI thread, so their reload sees the new mode.
                if(SettingUtil.getInstance().getShowLocalNameState()){
                    SettingUtil.getInstance().saveShowLocalNameState(false);
                    localImg.setImageResource(R.drawable.icon_local_switch_off);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(4, 0, false);//关闭本地模式
                            mHandler.sendEmptyMessage(LOCAL);
                        }
                    });

                }else{
                    SettingUtil.getInstance().saveShowLocalNameState(true);
                    localImg.setImageResource(R.drawable.icon_local_switch_on);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(4, 1, false);//开启本地模式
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
     * Message codes for mHandler: LOCAL resets every fragment, and LOCAL_IMG shows or hides the
     * local-name switch.
     */
    private final int LOCAL = 202;
    private final int LOCAL_IMG = 203;

    /**
     * Builds and shows the sort popup once and keeps it for reuse. It also binds the row text
     * views that setSort highlights, so setSort colours nothing until this has run.
     */
    public void sortPopWindow() {
        sortPopWindow = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(com.synoria.buz.R.layout.sort_dialog_layout, null);
        // Example: at density 3, 50dp gives 150px, which is both the gap above the bottom edge and
        // part of the landscape height.
        bottom = Tools.dip2px(this, 50);

        sortPopWindow.setWidth(Tools.dip2px(this, 160));
        // In landscape the popup fills the space between the title and the bottom gap; for
        // example, a 1080px screen with a 150px gap and a 168px title gives a height of 762px.
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom - getTitleHeight());
        } else {
            sortPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
        }

        sortPopWindow.setFocusable(true);
        sortPopWindow.setTouchable(true);
        sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
        // Together with the background drawable and focus, this lets a touch outside the popup
        // dismiss it, and that runs the dismiss listener below.
        sortPopWindow.setOutsideTouchable(true);
        sortPopWindow.setContentView(view);

        // The popup appears 160dp wide at the left edge, its bottom raised by the gap; the dim
        // overlay is shown with it and hidden again on dismiss.
        sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
        Tools.setHalfTransparentIsShow(halfTransparentView, true);

        sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Tools.setHalfTransparentIsShow(halfTransparentView, false);

            }
        });

        // The star row keeps its listener but is hidden, so code 4 can only be reached through
        // setCurrSortType.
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
        // Only codes 0 and 6 get their starting highlight here; later highlights come from
        // setSort.
        if (preSortPosition == 0) {
            popTv.setTextColor(typedArray.getColor(98, Color.BLACK));
        } else if (preSortPosition == 6) {
            nearbyTv.setTextColor(typedArray.getColor(98, Color.BLACK));
        }
        nameTv = (TextView) view.findViewById(com.synoria.buz.R.id.nameTv);
    }

    /**
     * Closes the popup first, then applies the row that was tapped.
     */
    private View.OnClickListener sortListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            sortPopWindow.dismiss();
            setSort(v.getId());
        }
    };

    /**
     * Un-highlights the previous row, applies the new sort to all six fragments, then highlights
     * the new row. Choosing the active code again changes nothing, and every fragment must already
     * exist.
     */
    private void setSort(int id) {
        // 取消上一个排序项的高亮
        if (sortPopWindow != null) {
            getTextViewByPosition(preSortPosition)
                    .setTextColor(typedArray.getColor(23, Color.BLACK));
        }

        // Titles follow preSortPosition. Leaving 0 or 5 for any other code switches the title to
        // the search centre, if it has a name. Example: going from 0 to 2 retitles and calls
        // sort(2), while going from 2 to 6 only calls sort(6).
        switch (id) {
            case com.synoria.buz.R.id.ll_star:
                if (preSortPosition != 4) {
                    if (preSortPosition == 0 || preSortPosition == 5) {
                        if (filterBean.getCenterName() != null) {
                            setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
                        }
                    }
                    preSortPosition = 4;
                    visitFragment.sort(4);
                    todoFragment.sort(4);
                    nightFragment.sort(4);
                    parkFragment.sort(4);
                    playFragment.sort(4);
                    sportFragment.sort(4);
                }
                break;

            case com.synoria.buz.R.id.ll_popular:
                if (preSortPosition != 0) {
                    if (preSortPosition != 5) {
                        AdminInfo adminInfo = filterBean.getSelectAdmin();
                        if(adminInfo!=null&&adminInfo.m_sAdminName!=null){
                            setNearTitleText(String.format(getString(R.string.sSearchInsidexxx), adminInfo.m_sAdminName));
                        }else{
                            setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
                        }
                    }
                    preSortPosition = 0;
                    visitFragment.sort(0);
                    todoFragment.sort(0);
                    nightFragment.sort(0);
                    parkFragment.sort(0);
                    playFragment.sort(0);
                    sportFragment.sort(0);
                }
                break;
            // Changing to rank always rewrites the title, because the inner test runs after the
            // code is already 5. Without a named admin level, the title is the bare map-area
            // string.
            case com.synoria.buz.R.id.ll_rank:
                if (preSortPosition != 5) {
                    preSortPosition = 5;
                    if (preSortPosition != 0) {
                        AdminInfo adminInfo = filterBean.getSelectAdmin();
                        if(adminInfo!=null&&adminInfo.m_sAdminName!=null){
                            setNearTitleText(String.format(getString(R.string.sSearchInsidexxx), adminInfo.m_sAdminName));
                        }else{
                            setNearTitleText(R.string.sMapArea);
                        }
                    }
                    visitFragment.sort(5);
                    todoFragment.sort(5);
                    nightFragment.sort(5);
                    parkFragment.sort(5);
                    playFragment.sort(5);
                    sportFragment.sort(5);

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
                    visitFragment.sort(1);
                    todoFragment.sort(1);
                    nightFragment.sort(1);
                    parkFragment.sort(1);
                    playFragment.sort(1);
                    sportFragment.sort(1);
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
                    visitFragment.sort(2);
                    todoFragment.sort(2);
                    nightFragment.sort(2);
                    parkFragment.sort(2);
                    playFragment.sort(2);
                    sportFragment.sort(2);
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
                    visitFragment.sort(3);
                    todoFragment.sort(3);
                    nightFragment.sort(3);
                    parkFragment.sort(3);
                    playFragment.sort(3);
                    sportFragment.sort(3);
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
                    visitFragment.sort(6);
                    todoFragment.sort(6);
                    nightFragment.sort(6);
                    parkFragment.sort(6);
                    playFragment.sort(6);
                    sportFragment.sort(6);
                }
                break;
            case com.synoria.buz.R.id.ll_name:
                if (preSortPosition != 7) {
                    if (preSortPosition == 0 || preSortPosition == 5) {
                        if (filterBean.getCenterName() != null) {
                            setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
                        }
                    }

                    preSortPosition = 7;
                    visitFragment.sort(7);
                    todoFragment.sort(7);
                    nightFragment.sort(7);
                    parkFragment.sort(7);
                    playFragment.sort(7);
                    sportFragment.sort(7);
                }
                break;

        }
        // 高亮当前排序项
        if (sortPopWindow != null) {
            getTextViewByPosition(preSortPosition).setTextColor(
                    typedArray.getColor(98, Color.BLACK));
        }
    }

    /**
     * Public entry to the same logic as a tapped row, but with no popup to dismiss.
     */
    public void setCurrSortType(int id) {
        setSort(id);
    }

    /**
     * Maps a sort code to its row text; returns null for codes outside 0 to 7 and before the popup
     * has been built.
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

    /**
     * Applies the conditions chosen on the filter screen. Only the request code and a non-null
     * intent are checked, not the result code.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TICKET_CODE && data != null) {
            filterBean = (FilterConditionBean) data.getSerializableExtra("filterBean");

            mapCenterPoint = filterBean.getmPoint();
            AdminInfo newAdminInfo = filterBean.getSelectAdmin();
            // Under the admin-area sorts, the admin level decides the title; Objects.equals treats
            // two nulls as equal, so clearing an already empty selection sets no change flag.
            if(preSortPosition ==0||preSortPosition==5){
                if(!Objects.equals(newAdminInfo, selectAdmin)){
                    filterBean.setAdminChange(true);
                    selectAdmin = newAdminInfo;
                }
                if(selectAdmin!=null){
                    setNearTitleText(Tools.formateString(R.string.sSearchInsidexxx, new String[]{selectAdmin.m_sAdminName}));
                }else{
                    setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
                }

            }else{
                // Under the other sorts, only the centre name matters; TextUtils.equals compares
                // nulls safely, and the title changes only when the name differs.
                if(!TextUtils.equals(centerName, filterBean.getCenterName())){
                    centerName = filterBean.getCenterName();
                    setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{centerName}));
                }
            }

            // All six fragments receive the same bean, including its change flags.
            visitFragment.filter(filterBean);
            todoFragment.filter(filterBean);
            nightFragment.filter(filterBean);
            parkFragment.filter(filterBean);
            playFragment.filter(filterBean);
            sportFragment.filter(filterBean);

            // The flags are cleared only after every fragment's filter call, so each call sees
            // them, and the next result starts with them cleared.
            filterBean.setCenterChange(false);
            filterBean.setAdminChange(false);
        }
    }

    /**
     * Releases the theme array and drops references to views, fragments and filters.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewPager = null;
        mFragmentList = null;
        sortPopWindow = null;
        typedArray.recycle();
        typedArray = null;

        filterBean = null;
        defautFilterBean = null;
    }

    /**
     * Reapplies the orientation-dependent height to a popup that was already built.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (sortPopWindow != null) {
            if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
                sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom - getTitleHeight());
            } else {
                sortPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
            }
            // Dismissing and showing again makes the new height take effect; the dismiss also
            // hides the dim overlay through the dismiss listener, which is why the next check
            // shows the overlay again.
            if (sortPopWindow.isShowing()) {
                sortPopWindow.dismiss();
                sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
            }
            if (sortPopWindow.isShowing()) {
                Tools.setHalfTransparentIsShow(halfTransparentView, true);
            }
        }
    }

}
