/*
 * Drives a settings screen whose rows each read a value from SettingUtil, flip it on tap, redraw a
 * switch image or checkbox and, for many rows, post a CTopWnd.setPrefValue call onto
 * SynoriaApplication.zorroHandler. Home and company addresses are read from OperDb, and a newly
 * chosen address comes back through a CommonUseAddrLogic listener, which completes the bean on
 * zorroHandler, stores it and passes it to the UI-thread handler for display. Cache size, cache
 * clearing and purchase preparation run on plain threads and report back through myHandler or
 * handler. Listeners added in onCreate are removed in onDestroy, and onResume refreshes the
 * language and currency labels.
 */
package com.synoria.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.buz.utils.Consts;
import com.synoria.db.OperDb;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.CommonUseAddrLogic;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.LanguageChangeLogic;
import com.synoria.map.logics.ThemeChangeListener;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.ChangeStorageActivity;
import com.synoria.worldlist.MapDownloadActivity;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener, so every clickable row is routed by view id through the single
 * onClick switch below.
 */
public class NewSetActivity extends SwipeBackActivity implements View.OnClickListener {
    private ImageView backBtn, localInfoImg, boobuzImg, wifiAutoStateImg, homeDel, helicopterImg, snapshortImg, tourIvbImg, taxiPathImg, roadShowStateImg, snapshotTrafficshotShowStateImg, companyDel;
    private TextView title, languageText, locaNameTv, tourIvbTv, taxiPathTv, roadShowTv, snapshotTrafficshotShowTv,
            taxiPosTv, photoInfoAvisTv, wifiAutoShowTv, noNaviGuideTv, pedestrianPosTv, companyTv, homeTv, languageValue, currencyValue;
    private CheckBox photoInfoAvisStateCheckbox, pedestrianPosStateCheckbox, taxiPosStateCheckbox, NaviGuideCheckbox;
    private View titleBarView, rlDownload, rlWifiAutoShow, rlShare, rlBoobuz, rlHelicopter, rlSnapshort, rlTourIvb, rlTaxiPath,
            rlRoadShow, rlSnapshotTrafficshotShow, rlLocalInfo, rlHome, rlCompany, rlPhotoInfoAvis, rlPedestrainPos, rlTaxiPos, rlNoNaviGuide;
    private TextView downloadText, shareText, buyText, restoreText, aboutText;
    private TextView homeValueTv, companyValueTv;
    /**
     * Guards the buy row against repeated taps: the first tap starts beforeBuy and sets this flag,
     * later taps are ignored, and onResume clears it once the user returns to this screen.
     */
    private boolean isPressBuy = false;
    /**
     * Message code for the purchase-preparation result sent to handler; handler matches it with
     * the literal 1000, so the two values must stay equal.
     */
    private final int RETURNBUY = 1000;
    /**
     * ERROR, COMPLETE, CANCLE, CACHESIZE and CLEARCACHE are codes for myHandler only; REFRESH_HOME
     * and REFRESH_COMPANY reuse the values 1 and 2 but go to the separate handler, so the codes do
     * not collide.
     */
    private final int ERROR = 1;
    private final int COMPLETE = 2;
    private final int CANCLE = 3;
    private final int CACHESIZE = 4;
    private final int CLEARCACHE = 5;

    private View setView, buyView, restoreView, aboutView, changeStorageView, cleardatabaseView;
    private Context mContext;
    /**
     * Values for currType, recording which address row was tapped last.
     */
    private final int TYPE_HOME = 0;
    private final int TYPE_COMPANY = 1;
    /**
     * Set in onClick just before turnLogic and read later by changeListener, so it decides whether
     * a returned address fills the home slot or the company slot; as an int field it starts at 0,
     * which means TYPE_HOME if a change arrives before any tap.
     */
    private int currType;
    /**
     * Loaded in onCreate after the views are built and read by showLanguageAndCurrency, which is
     * called from onResume; the null checks there cover any call made before onCreate has filled
     * these arrays.
     */
    private String[] languageArrs;
    private String[] currencyArrs;
    /**
     * Current home and company entries, loaded from OperDb in initData and replaced by
     * changeListener when a new address is chosen; turnLogic reads them when the row already shows
     * an address.
     */
    private CommUseAddrBean mHomeBean, mCompanyBean;
    private View languageSetting, currencyView;
    private TextView cacheSizeTv;
    /**
     * Set to 2 for home and 1 for company in onClick, the same numbers used as OperDb keys and
     * bean types here; being static, it can be read from other classes without a reference to this
     * activity.
     */
    public static int commAddressType;
    /**
     * Receives the address picked after turnLogic opened the search screen; all work, including
     * the CTopWnd lookups, is posted to zorroHandler, and the text views are updated only through
     * handler messages.
     */
    private CommonUseAddrLogic.CommonUseChangListener changeListener = new CommonUseAddrLogic.CommonUseChangListener() {
        @Override
        public void onChange(final Object object) {
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The cast assumes CommonUseAddrLogic always delivers a CommUseAddrBean; any
                    // other object type would throw ClassCastException on zorroHandler.
                    CommUseAddrBean commUseAddrBean = (CommUseAddrBean) object;
                    // Online POIs store a server id for later lookup, while offline POIs store
                    // name and coordinates so turnLogic can find the local id again with
                    // GetPoiIDByStaticInfo.
                    if (Constant.IsOnlinePOI(commUseAddrBean.getM_PoiId())) {
                        // A nonzero id is converted with GetOnLinePoiId, while an id of 0 is kept
                        // as 0; for example, a bean whose PoiId is 0 ends up with a server id of 0
                        // and the online flag set.
                        long nServerPoiId = commUseAddrBean.getM_PoiId() != 0 ? CTopWnd.GetOnLinePoiId(commUseAddrBean.getM_PoiId()) : commUseAddrBean.getM_PoiId();
                        commUseAddrBean.setM_lServerPoiId(nServerPoiId);
                        commUseAddrBean.setbOnlinePOI(true);
                    } else {
                        // When no static info is found, the bean keeps its previous name,
                        // coordinates and online flag unchanged.
                        StaticPOIInfo staticInfo = CTopWnd.GetStaticInfoByPoiID(commUseAddrBean.getM_PoiId());
                        if (staticInfo != null) {
                            commUseAddrBean.setM_sStaticName(staticInfo.m_sStaticName);
                            commUseAddrBean.setM_nStaticLng(staticInfo.m_nStaticLng);
                            commUseAddrBean.setM_nStaticLat(staticInfo.m_nStaticLat);
                            commUseAddrBean.setbOnlinePOI(false);
                        }
                    }
                    // The type numbers set here (2 for home, 1 for company) match the keys
                    // initData passes to OperDb.getCommUserAddr, so a saved entry reloads into the
                    // same slot.
                    switch (currType) {
                        case TYPE_HOME:
                            commUseAddrBean.setType(2);
                            mHomeBean = commUseAddrBean;
                            // Posted through handler because this runnable runs on zorroHandler,
                            // while the text views may only be touched on the UI thread that
                            // created handler.
                            handler.sendMessage(handler.obtainMessage(REFRESH_HOME, commUseAddrBean));
                            break;
                        case TYPE_COMPANY:
                            commUseAddrBean.setType(1);
                            mCompanyBean = commUseAddrBean;
                            handler.sendMessage(handler.obtainMessage(REFRESH_COMPANY, commUseAddrBean));
                            break;
                    }
                    // Saved after the UI message is sent, for either slot; the database write runs
                    // on zorroHandler, not the UI thread.
                    OperDb.getInstance().addCommUseAddr(commUseAddrBean);
                }
            });

        }
    };

    /**
     * Language and theme changes call recreate(), which destroys this instance (onDestroy
     * unregisters these listeners) and builds a new one whose resources use the new setting.
     */
    private LanguageChangeLogic.LanguageChangeListener languageListener = new LanguageChangeLogic.LanguageChangeListener() {
        @Override
        public void onChange() {
            recreate();
        }
    };

    private ThemeChangeListener themeListener =  new ThemeChangeListener() {
        @Override
        public void onChange() {
            recreate();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view, and
        // initListener and initData dereference the fields that initView fills.
        setContentView(com.synoria.buz.R.layout.activity_new_setting);
        mContext = this;
        SetTitleText(R.string.sPreference);
        initView();
        initListener();
        initData();
        // These three registrations are paired with removals in onDestroy; without them the static
        // logic classes would keep calling into a destroyed activity.
        ThemeChangeLogic.addThemeChangeListener(themeListener);
        LanguageChangeLogic.addLanguageListener(languageListener);
        CommonUseAddrLogic.getInstance().addListener(changeListener);
        // Starts the background size calculation; its result arrives later on myHandler and fills
        // cacheSizeTv, which initView has already found.
        getCacheSize();
        languageArrs = getResources().getStringArray(R.array.language_type);
        currencyArrs = getResources().getStringArray(R.array.currency_type);
    }

    /**
     * Measures the cache on a new thread and delivers the size string to myHandler as a CACHESIZE
     * message; it is also called again after a cache clear to show the new size.
     */
    private void getCacheSize() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread because measuring the cache on disk can take time; only
                // the resulting string crosses back to the UI thread.
                String fileSize = FileUtils.getCacheSize();
                Message msg = myHandler.obtainMessage();
                msg.what = CACHESIZE;
                msg.obj = fileSize;
                myHandler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Fills the switches from SettingUtil, then shows each stored address or the sNoAddress text;
     * the delete icon is visible only when an address exists.
     */
    private void initData() {
        setButtonEffect();
        // Key 1 is the company entry and key 2 the home entry, matching the types set in
        // changeListener.
        mCompanyBean = OperDb.getInstance().getCommUserAddr(1);
        mHomeBean = OperDb.getInstance().getCommUserAddr(2);
        // turnLogic later compares the row text with sNoAddress, so showing that exact string here
        // is what makes a tap on an empty row open the search screen.
        if (mHomeBean != null) {
            homeValueTv.setText(mHomeBean.getsPlaceName());
            homeDel.setVisibility(View.VISIBLE);
        } else {
            homeValueTv.setText(R.string.sNoAddress);
            homeDel.setVisibility(View.GONE);
        }

        if (mCompanyBean != null) {
            companyValueTv.setText(mCompanyBean.getsPlaceName());
            companyDel.setVisibility(View.VISIBLE);
        } else {
            companyValueTv.setText(R.string.sNoAddress);
            companyDel.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws every switch and checkbox from the values SettingUtil currently returns; restoring
     * defaults calls it again so the screen matches the reset values.
     */
    private void setButtonEffect() {
        if (SettingUtil.getInstance().isWifiAutoState()) {
            wifiAutoStateImg.setImageResource(R.drawable.assist_setting_switcher_on);
        } else {
            wifiAutoStateImg.setImageResource(R.drawable.assist_setting_switcher_off);
        }
        if (SettingUtil.getInstance().getShowBoobuzState()) {
            boobuzImg.setImageResource(R.drawable.assist_setting_switcher_on);
        } else {
            boobuzImg.setImageResource(R.drawable.assist_setting_switcher_off);
        }
        if (SettingUtil.getInstance().getShowSnapshortState()) {
            snapshortImg.setImageResource(R.drawable.assist_setting_switcher_on);
        } else {
            snapshortImg.setImageResource(R.drawable.assist_setting_switcher_off);
        }
        if (SettingUtil.getInstance().getShowHelicopterState()) {
            helicopterImg.setImageResource(R.drawable.assist_setting_switcher_on);
        } else {
            helicopterImg.setImageResource(R.drawable.assist_setting_switcher_off);
        }
        if (SettingUtil.getInstance().getTourTvbState()) {
            tourIvbImg.setImageResource(R.drawable.assist_setting_switcher_on);
        } else {
            tourIvbImg.setImageResource(R.drawable.assist_setting_switcher_off);
        }

        if (SettingUtil.getInstance().getTaxiPathTvbState()) {
            taxiPathImg.setImageResource(R.drawable.assist_setting_switcher_on);
        } else {
            taxiPathImg.setImageResource(R.drawable.assist_setting_switcher_off);
        }
        if (SettingUtil.getInstance().getRoadShowState()) {
            roadShowStateImg.setImageResource(R.drawable.assist_setting_switcher_on);
        } else {
            roadShowStateImg.setImageResource(R.drawable.assist_setting_switcher_off);
        }
        if (SettingUtil.getInstance().getSnapshotTrafficshotShowState()) {
            snapshotTrafficshotShowStateImg.setImageResource(R.drawable.assist_setting_switcher_on);
        } else {
            snapshotTrafficshotShowStateImg.setImageResource(R.drawable.assist_setting_switcher_off);
        }

        // Checkbox rows keep their state in the CheckBox itself, and onClick toggles the box first
        // and then saves isChecked(), so these four lines must agree with the getters used there.
        photoInfoAvisStateCheckbox.setChecked(SettingUtil.getInstance().is4GLiveFuncOpen());
        pedestrianPosStateCheckbox.setChecked(SettingUtil.getInstance().isShowPedPos());
        taxiPosStateCheckbox.setChecked(SettingUtil.getInstance().isShowTaxiPos());
        NaviGuideCheckbox.setChecked(SettingUtil.getInstance().isShowNaviGuide());

        if (SettingUtil.getInstance().getShowLocalNameState()) {
            localInfoImg.setImageResource(R.drawable.assist_setting_switcher_on);
        } else {
            localInfoImg.setImageResource(R.drawable.assist_setting_switcher_off);
        }
    }

    /**
     * Looks up every view once and keeps it in a field; views that initListener or onClick use
     * must be found here first, or those methods throw NullPointerException.
     */
    private void initView() {
        setView = findViewById(com.synoria.buz.R.id.set_view);
        titleBarView = findViewById(R.id.title_view);
        title = (TextView) findViewById(R.id.top_bar_title);
        backBtn = (ImageView) findViewById(R.id.btnBack);

        downloadText = (TextView) findViewById(com.synoria.buz.R.id.download_tv);
        rlDownload = findViewById(com.synoria.buz.R.id.rl_download);
        rlWifiAutoShow = findViewById(com.synoria.buz.R.id.rl_wifi_auto_download);
        wifiAutoShowTv = (TextView) findViewById(com.synoria.buz.R.id.wifi_atuo_download_tv);
        wifiAutoStateImg = (ImageView) findViewById(com.synoria.buz.R.id.wifi_atuo_download_img);
        shareText = (TextView) findViewById(com.synoria.buz.R.id.share_tv);
        rlShare = findViewById(com.synoria.buz.R.id.rl_share);

        rlHome = findViewById(com.synoria.buz.R.id.home_item);
        homeTv = (TextView) findViewById(R.id.home);
        homeValueTv = (TextView) findViewById(com.synoria.buz.R.id.home_value);
        homeDel = (ImageView) findViewById(com.synoria.buz.R.id.home_delete);
        rlCompany = findViewById(com.synoria.buz.R.id.company_item);
        companyTv = (TextView) findViewById(com.synoria.buz.R.id.company);
        companyValueTv = (TextView) findViewById(com.synoria.buz.R.id.company_value);
        companyDel = (ImageView) findViewById(com.synoria.buz.R.id.company_delete);

        languageText = (TextView) findViewById(com.synoria.buz.R.id.language_text);
        languageSetting = findViewById(com.synoria.buz.R.id.languages);


        rlLocalInfo = findViewById(com.synoria.buz.R.id.rl_local_info);
        locaNameTv = (TextView) findViewById(com.synoria.buz.R.id.local_name_tv);
        localInfoImg = (ImageView) findViewById(com.synoria.buz.R.id.local_name_img);
        rlBoobuz = findViewById(com.synoria.buz.R.id.rl_boobuz);
        boobuzImg = (ImageView) findViewById(com.synoria.buz.R.id.boobuz_img);
        rlHelicopter = findViewById(com.synoria.buz.R.id.rl_helicopter);
        helicopterImg = (ImageView) findViewById(com.synoria.buz.R.id.helicopter_img);
        rlSnapshort = findViewById(com.synoria.buz.R.id.rl_snapshort);
        snapshortImg = (ImageView) findViewById(com.synoria.buz.R.id.snapshort_img);

        rlTourIvb = findViewById(com.synoria.buz.R.id.rl_tour_ivb);
        tourIvbTv = (TextView) findViewById(com.synoria.buz.R.id.tour_ivb_tv);
        tourIvbImg = (ImageView) findViewById(com.synoria.buz.R.id.tour_ivb_img);
        rlTaxiPath = findViewById(com.synoria.buz.R.id.rl_taxi_calculatin);
        taxiPathTv = (TextView) findViewById(com.synoria.buz.R.id.taxi_calculation_tv);
        taxiPathImg = (ImageView) findViewById(com.synoria.buz.R.id.taxi_calculation_img);

        rlNoNaviGuide = findViewById(com.synoria.buz.R.id.rl_no_navigation_guide);
        noNaviGuideTv = (TextView) findViewById(com.synoria.buz.R.id.no_navigation_guide_tv);
        NaviGuideCheckbox = (CheckBox) findViewById(com.synoria.buz.R.id.no_navigation_guide_img);

        rlRoadShow = findViewById(com.synoria.buz.R.id.rl_road_show);
        roadShowTv = (TextView) findViewById(com.synoria.buz.R.id.road_show_tv);
        roadShowStateImg = (ImageView) findViewById(com.synoria.buz.R.id.road_show_state_img);

        rlSnapshotTrafficshotShow = findViewById(com.synoria.buz.R.id.rl_snapshot_trafficshot_show);
        snapshotTrafficshotShowTv = (TextView) findViewById(com.synoria.buz.R.id.snapshot_trafficshot_show_tv);
        snapshotTrafficshotShowStateImg = (ImageView) findViewById(com.synoria.buz.R.id.snapshot_trafficshot_show_state_img);

        rlPhotoInfoAvis = findViewById(com.synoria.buz.R.id.rl_photo_info_avis);
        photoInfoAvisTv = (TextView) findViewById(com.synoria.buz.R.id.photo_info_avis_tv);
        photoInfoAvisStateCheckbox = (CheckBox) findViewById(com.synoria.buz.R.id.photo_info_avis_state_img);
        rlPedestrainPos = findViewById(com.synoria.buz.R.id.rl_pedestrian_positions);
        pedestrianPosTv = (TextView) findViewById(com.synoria.buz.R.id.pedestrian_positions_tv);
        pedestrianPosStateCheckbox = (CheckBox) findViewById(com.synoria.buz.R.id.pedestrian_positions_state_img);
        rlTaxiPos = findViewById(com.synoria.buz.R.id.rl_taxi_positions);
        taxiPosTv = (TextView) findViewById(com.synoria.buz.R.id.taxi_positions_tv);
        taxiPosStateCheckbox = (CheckBox) findViewById(com.synoria.buz.R.id.taxi_positions_state_img);
        buyView = findViewById(com.synoria.buz.R.id.buy);
        buyText = (TextView) findViewById(com.synoria.buz.R.id.buy_text);
        restoreView = findViewById(com.synoria.buz.R.id.restore);
        restoreText = (TextView) findViewById(com.synoria.buz.R.id.restore_text);
        aboutText = (TextView) findViewById(com.synoria.buz.R.id.about_text);

        aboutView = findViewById(com.synoria.buz.R.id.about);
        // The storage row is clickable and shown only when more than one storage path exists; with
        // zero or one path, or a null array, it is hidden and gets no listener.
        String[] paths = StorageManager.paths;
        changeStorageView = findViewById(com.synoria.buz.R.id.storage_changed_layout);
        cleardatabaseView = findViewById(com.synoria.buz.R.id.cleardatabase);
        if (paths != null && paths.length > 1) {
            changeStorageView.setOnClickListener(this);
            changeStorageView.setVisibility(View.VISIBLE);
        } else {
            changeStorageView.setVisibility(View.GONE);
        }
        cacheSizeTv = (TextView) findViewById(com.synoria.buz.R.id.textview_cache_size);
        // This row gets its listener here instead of in initListener and is handled by the
        // layout_clear_cache case in onClick.
        findViewById(com.synoria.buz.R.id.layout_clear_cache).setOnClickListener(this);
        languageValue = (TextView) findViewById(com.synoria.buz.R.id.language_value);
        currencyView = findViewById(com.synoria.buz.R.id.currency);
        currencyValue = (TextView)findViewById(com.synoria.buz.R.id.currency_language_value);
    }
    /**
     * Shows the saved language and currency names by using each stored index into its string
     * array; an index at or past the array length leaves the label unchanged.
     */
    private void showLanguageAndCurrency() {
        int currentPosition = SettingUtil.getInstance().getLanguage();
        // An out-of-range language index returns before the currency is read, so the currency
        // label is skipped too; for example, with three language names an index of 3 stops here.
        if (languageArrs == null || currentPosition >= languageArrs.length ) {
            return;
        }
        languageValue.setText(languageArrs[currentPosition]);

        int currentCurrency = SettingUtil.getInstance().getCurrency();
        if (currencyArrs == null || currentCurrency >= currencyArrs.length ) {
            return;
        }
        currencyValue.setText(currencyArrs[currentCurrency]);
    }

    /**
     * Connects every clickable row to onClick; a row that is not registered here or in initView
     * never reaches the switch.
     */
    private void initListener() {
        rlDownload.setOnClickListener(this);
        rlShare.setOnClickListener(this);
        rlWifiAutoShow.setOnClickListener(this);
        rlRoadShow.setOnClickListener(this);
        rlSnapshotTrafficshotShow.setOnClickListener(this);
        languageSetting.setOnClickListener(this);
        rlLocalInfo.setOnClickListener(this);
        rlBoobuz.setOnClickListener(this);
        rlHelicopter.setOnClickListener(this);
        rlSnapshort.setOnClickListener(this);
        rlTourIvb.setOnClickListener(this);
        rlTaxiPath.setOnClickListener(this);
        rlHome.setOnClickListener(this);
        homeDel.setOnClickListener(this);
        rlCompany.setOnClickListener(this);
        companyDel.setOnClickListener(this);
        buyView.setOnClickListener(this);
        restoreView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        cleardatabaseView.setOnClickListener(this);
        rlPhotoInfoAvis.setOnClickListener(NewSetActivity.this);
        rlPedestrainPos.setOnClickListener(NewSetActivity.this);
        rlTaxiPos.setOnClickListener(NewSetActivity.this);
        rlNoNaviGuide.setOnClickListener(NewSetActivity.this);
        currencyView.setOnClickListener(this);
    }

    /**
     * Runs after onCreate and again on each return from a child screen, so labels changed in
     * LanguageActivity appear without recreating this activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the buy row once the user is back on this screen, for example after
        // BuyActivity closes.
        isPressBuy = false;
        showLanguageAndCurrency();
    }

    /**
     * Undoes the registrations from onCreate and resets currState, which turnLogic sets to
     * STATE_ADDFAV before opening the search screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThemeChangeLogic.removeThemeListener(themeListener);
        LanguageChangeLogic.removeLanguageListener(languageListener);
        CommonUseAddrLogic.getInstance().removeListener(changeListener);
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }

    /**
     * Routes every tap by view id; switch rows follow one pattern: read the current value, save
     * the opposite, redraw the image and often post a CTopWnd.setPrefValue call to zorroHandler.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.synoria.buz.R.id.rl_share:
                Intent intent = new Intent(this, ShareActivity.class);
                startActivity(intent);
                break;
            case com.synoria.buz.R.id.rl_download:
                Intent intent_ = new Intent();
                intent_.setClass(this, MapDownloadActivity.class);
                startActivity(intent_);
                break;
            case com.synoria.buz.R.id.storage_changed_layout:
                // Changing storage is refused while either the map download queue or the TTS
                // download queue holds items; a null queue counts as empty.
                if (CommonApplication.downloadingQueue != null && CommonApplication.downloadingQueue.size() > 0) {
                    Tools.showToast(mContext.getString(R.string.sStopDownloadFirst));
                } else if (CommonApplication.ttsDownloadingQueue != null && CommonApplication.ttsDownloadingQueue.size() > 0) {
                    Tools.showToast(mContext.getString(R.string.sStopDownloadFirst));
                } else {
                    Intent changeStorage = new Intent(this, ChangeStorageActivity.class);
                    startActivity(changeStorage);
                }
                break;
            case com.synoria.buz.R.id.rl_wifi_auto_download:
                // Only saves the flag and swaps the image; this row makes no CTopWnd call.
                if (SettingUtil.getInstance().isWifiAutoState()) {
                    SettingUtil.getInstance().saveWifiAutoState(false);
                    wifiAutoStateImg.setImageResource(R.drawable.assist_setting_switcher_off);
                } else {
                    SettingUtil.getInstance().saveWifiAutoState(true);
                    wifiAutoStateImg.setImageResource(R.drawable.assist_setting_switcher_on);
                }
                break;
            case com.synoria.buz.R.id.home_item:
                // currType must be set before turnLogic, because the address that comes back later
                // through changeListener is filed under whatever currType holds at that moment.
                currType = TYPE_HOME;
                turnLogic(mHomeBean, homeValueTv.getText().toString());
                commAddressType = 2;
                break;
            case com.synoria.buz.R.id.home_delete:
                // Clears the row text and hides the delete icon before deleting the entry from
                // OperDb; mHomeBean itself keeps the old bean.
                homeValueTv.setText(R.string.sNoAddress);
                homeDel.setVisibility(View.GONE);
                OperDb.getInstance().delCommUseAddr(mHomeBean);
                break;
            case com.synoria.buz.R.id.company_item:
                currType = TYPE_COMPANY;
                turnLogic(mCompanyBean, companyValueTv.getText().toString());
                commAddressType = 1;
                break;
            case com.synoria.buz.R.id.company_delete:
                companyValueTv.setText(R.string.sNoAddress);
                companyDel.setVisibility(View.GONE);
                OperDb.getInstance().delCommUseAddr(mCompanyBean);
                break;
            case com.synoria.buz.R.id.languages:
                startActivity(new Intent(this, LanguageActivity.class));
                break;
            case com.synoria.buz.R.id.currency:
                // Opens the same LanguageActivity as the language row, with the isCurrency extra
                // set to true.
                Intent intent1 = new Intent(this, LanguageActivity.class);
                intent1.putExtra("isCurrency", true);
                startActivity(intent1);
                break;
            case com.synoria.buz.R.id.rl_local_info:
                // Saves the flag on the UI thread, then posts the matching setPrefValue call to
                // zorroHandler with 0 for off and 1 for on.
                if (SettingUtil.getInstance().getShowLocalNameState()) {
                    SettingUtil.getInstance().saveShowLocalNameState(false);
                    localInfoImg.setImageResource(R.drawable.assist_setting_switcher_off);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(4, 0, false);
                        }
                    });
                } else {
                    SettingUtil.getInstance().saveShowLocalNameState(true);
                    localInfoImg.setImageResource(R.drawable.assist_setting_switcher_on);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(4, 1, false);
                        }
                    });
                }
                break;
            case com.synoria.buz.R.id.rl_boobuz:
                // Here the setting is saved inside the posted runnable, so SettingUtil reports the
                // new value only once zorroHandler has run it; a second tap before then still
                // reads the old value.
                if (SettingUtil.getInstance().getShowBoobuzState()) {
                    boobuzImg.setImageResource(R.drawable.assist_setting_switcher_off);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(7, 0, false);
                            SettingUtil.getInstance().setIsShowBoobuz(false);
                        }
                    });
                } else {
                    boobuzImg.setImageResource(R.drawable.assist_setting_switcher_on);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(7, 1, false);
                            SettingUtil.getInstance().setIsShowBoobuz(true);
                        }
                    });
                }
                break;
            case com.synoria.buz.R.id.rl_helicopter:
                if (SettingUtil.getInstance().getShowHelicopterState()) {
                    helicopterImg.setImageResource(R.drawable.assist_setting_switcher_off);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(9, 0, false);
                            SettingUtil.getInstance().setIsShowHelicopter(false);
                        }
                    });
                } else {
                    helicopterImg.setImageResource(R.drawable.assist_setting_switcher_on);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(9, 1, false);
                            SettingUtil.getInstance().setIsShowHelicopter(true);
                        }
                    });
                }
                break;
            case com.synoria.buz.R.id.rl_snapshort:
                if (SettingUtil.getInstance().getShowSnapshortState()) {
                    snapshortImg.setImageResource(R.drawable.assist_setting_switcher_off);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(6, 0, false);
                            SettingUtil.getInstance().setIsShowSnapshort(false);
                        }
                    });
                } else {
                    snapshortImg.setImageResource(R.drawable.assist_setting_switcher_on);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(6, 1, false);
                            SettingUtil.getInstance().setIsShowSnapshort(true);
                        }
                    });
                }
                break;
            case com.synoria.buz.R.id.rl_tour_ivb:
                // Same order as the local-name row: save on the UI thread first, then post
                // setPrefValue with 0 or 1.
                if (SettingUtil.getInstance().getTourTvbState()) {
                    SettingUtil.getInstance().saveTourTvbState(false);
                    tourIvbImg.setImageResource(R.drawable.assist_setting_switcher_off);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(3, 0, false);
                        }
                    });
                } else {
                    SettingUtil.getInstance().saveTourTvbState(true);
                    tourIvbImg.setImageResource(R.drawable.assist_setting_switcher_on);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(3, 1, false);
                        }
                    });
                }
                break;
            case com.synoria.buz.R.id.rl_taxi_calculatin:
                if (SettingUtil.getInstance().getTaxiPathTvbState()) {
                    SettingUtil.getInstance().saveTaxiPathTvbState(false);
                    taxiPathImg.setImageResource(R.drawable.assist_setting_switcher_off);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(8, 0, false);
                        }
                    });
                } else {
                    SettingUtil.getInstance().saveTaxiPathTvbState(true);
                    taxiPathImg.setImageResource(R.drawable.assist_setting_switcher_on);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(8, 1, false);
                        }
                    });
                }
                break;
            case com.synoria.buz.R.id.rl_no_navigation_guide:
                // The checkbox is toggled first, and its new state is both saved and passed on,
                // with checked sent as 1 and unchecked as 0.
                NaviGuideCheckbox.toggle();
                SettingUtil.getInstance().setIsShowNaviGuide(NaviGuideCheckbox.isChecked());
                SynoriaApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // isChecked() is read when zorroHandler runs this runnable, not when it is
                        // posted, so the value sent is the checkbox state at that later moment.
                        CTopWnd.setPrefValue(5, NaviGuideCheckbox.isChecked() ? 1 : 0, false);
                    }
                });
                break;
            case com.synoria.buz.R.id.rl_road_show:
                if (SettingUtil.getInstance().getRoadShowState()) {
                    SettingUtil.getInstance().saveRoadShowState(false);
                    roadShowStateImg.setImageResource(R.drawable.assist_setting_switcher_off);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(1, 0, false);
                        }
                    });
                } else {
                    SettingUtil.getInstance().saveRoadShowState(true);
                    roadShowStateImg.setImageResource(R.drawable.assist_setting_switcher_on);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(1, 1, false);
                        }
                    });
                }
                break;
            case com.synoria.buz.R.id.rl_snapshot_trafficshot_show:
                // Saves only the flag and swaps the image, with no CTopWnd call.
                if (SettingUtil.getInstance().getSnapshotTrafficshotShowState()) {
                    SettingUtil.getInstance().saveSnapshotTrafficshotShowState(false);
                    snapshotTrafficshotShowStateImg.setImageResource(R.drawable.assist_setting_switcher_off);
                } else {
                    SettingUtil.getInstance().saveSnapshotTrafficshotShowState(true);
                    snapshotTrafficshotShowStateImg.setImageResource(R.drawable.assist_setting_switcher_on);
                }
                break;
            case com.synoria.buz.R.id.rl_photo_info_avis:
                // Toggle first, then save isChecked(), so the stored value is the state the user
                // now sees.
                photoInfoAvisStateCheckbox.toggle();
                SettingUtil.getInstance().setIs4GLiveFuncOpen(photoInfoAvisStateCheckbox.isChecked());
                break;
            case com.synoria.buz.R.id.rl_pedestrian_positions:
                pedestrianPosStateCheckbox.toggle();
                SettingUtil.getInstance().setIsShowPedPos(pedestrianPosStateCheckbox.isChecked());
                // Map icons are hidden only when getTransSpecies() returns 1 for this row, or 9
                // for the taxi row below; with any other value only the setting changes.
                if (SettingUtil.getInstance().getTransSpecies() == 1) {
                    PositionLogic.hideAllIconOnMap();
                }
                break;
            case com.synoria.buz.R.id.rl_taxi_positions:
                taxiPosStateCheckbox.toggle();
                SettingUtil.getInstance().setIsShowTaxiPos(taxiPosStateCheckbox.isChecked());
                if (SettingUtil.getInstance().getTransSpecies() == 9) {
                    PositionLogic.hideAllIconOnMap();
                }
                break;
            case com.synoria.buz.R.id.buy:
                // The flag is set after beforeBuy starts its thread and is cleared only in
                // onResume, so at most one preparation runs per visit to this screen.
                if (!isPressBuy) {
                    beforeBuy();
                    isPressBuy = true;
                }
                break;
            case com.synoria.buz.R.id.restore :
                creatDialogOfRestore();
                break;
            case com.synoria.buz.R.id.layout_clear_cache :
                clearCache();
                break;
            case com.synoria.buz.R.id.about :
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case com.synoria.buz.R.id.cleardatabase :
                // After the toast, execution continues into default, which only breaks, so the
                // outcome is the same as an explicit break.
                OperDb.getInstance().clearExperience();
                Tools.showToast("Clear successfully");
            default:
                break;
        }
    }

    /**
     * Asks for confirmation, then clears the cache while a loading dialog is shown; tapping No
     * does nothing.
     */
    private void clearCache() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.sConfirmClearCache)
                .setPositiveButton(getString(R.string.sYes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The non-cancelable loading dialog stays up until myHandler receives
                        // CLEARCACHE from the worker thread.
                        DialogShowLogic.showDialog(NewSetActivity.this, getString(R.string.sLoading), false);
                        // Glide requires clearMemory on the main thread and clearDiskCache on a
                        // background thread, which is why the two calls are split across threads
                        // here.
                        Glide.get(NewSetActivity.this).clearMemory();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FileUtils.clearCache();
                                Glide.get(NewSetActivity.this).clearDiskCache();
                                // Sent only after both clears finish, so the size measured next by
                                // getCacheSize reflects the emptied cache.
                                myHandler.sendEmptyMessage(CLEARCACHE);
                            }
                        }).start();
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.sNo), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Decides by the row text: if it equals sNoAddress, search opens so an address can be chosen;
     * otherwise the stored bean is shown on the map. The text must therefore stay in sync with
     * whether the bean exists.
     */
    private void turnLogic(final CommUseAddrBean bean, final String value) {
        if (getString(R.string.sNoAddress).equals(value)) {
            // Marks the app as adding a favourite while the search screen is open; onDestroy puts
            // currState back to STATE_DEFAULT.
            SynoriaApplication.currState = Consts.STATE_ADDFAV;
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("isShowMapSelectedBtn", true);
            intent.putExtra("isFromSerchAndSetCommonAddr", true);
            intent.setAction("comm_use_addr");
            startActivity(intent);
        } else {
            // Copies the stored bean's display fields into a single InfoBarItem; its remark is set
            // to the home or company label according to currType.
            final List<InfoBarItem> list = new ArrayList<InfoBarItem>();
            final InfoBarItem infoItem = new InfoBarItem();
            infoItem.m_strResultText = bean.getsPlaceName();
            infoItem.m_fx = bean.getPointx();
            infoItem.m_fy = bean.getPointy();
            infoItem.m_poiRecommendedType = bean.m_poiRecommendedType;
            infoItem.m_poiSponsorType = bean.m_poiSponsorType;
            infoItem.m_OrigPoitype = bean.m_OrigPoitype;
            infoItem.m_strSimpleName = bean.getSimpleName();

            infoItem.m_nPackageId = bean.getM_nPackageId();
            infoItem.m_nSmallPicId = bean.getM_nSmallPicId();
            infoItem.m_sZipFullPath = bean.getM_sZipFullPath();
            infoItem.remark = currType == TYPE_HOME ? getString(R.string.sHome) : getString(R.string.sCompany);
            // The POI id lookup uses CTopWnd, so the item is finished and MapActivity is started
            // from within a runnable posted to zorroHandler.
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Online beans carry their server id, and m_nPoiId is set to 0; offline beans
                    // get a local id rebuilt from the stored name, latitude and longitude.
                    if (bean.isbOnlinePOI()) {
                        infoItem.m_lOnlinePoiId = bean.getM_lServerPoiId();
                        infoItem.m_nPoiId = 0;

                    } else {
                        StaticPOIInfo staticPOIInfo = new StaticPOIInfo();
                        staticPOIInfo.m_sStaticName = bean.getM_sStaticName();
                        staticPOIInfo.m_nStaticLat = bean.getM_nStaticLat();
                        staticPOIInfo.m_nStaticLng = bean.getM_nStaticLng();
                        infoItem.m_nPoiId = CTopWnd.GetPoiIDByStaticInfo(staticPOIInfo);
                    }
                    list.add(infoItem);
                    Intent intent = new Intent(NewSetActivity.this, MapActivity.class);
                    intent.setAction("search_result");
                    intent.putExtra("InfoBarItem", infoItem);
                    // MapActivity receives both the single item and a one-element list containing
                    // it, together with highlight and mode flags set to 1.
                    intent.putExtra("InfoBarList", (Serializable) list);
                    intent.putExtra("poiHighLight", 1);
                    intent.putExtra("mode", 1);
                    startActivity(intent);
                }
            });
        }
    }

    private final int REFRESH_HOME = 1;
    private final int REFRESH_COMPANY = 2;
    /**
     * Created with the no-argument Handler constructor as a field of the activity, so it runs on
     * the UI thread and may update views and dismiss dialogs.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMPLETE:
                    Toast.makeText(getApplicationContext(), "成功", Toast.LENGTH_SHORT).show();
                    break;
                case ERROR:
                    Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
                    break;
                case CANCLE:
                    Toast.makeText(getApplicationContext(), "取消", Toast.LENGTH_SHORT).show();
                    break;
                case CACHESIZE:
                    // msg.obj is the string produced by FileUtils.getCacheSize in getCacheSize.
                    cacheSizeTv.setText(msg.obj.toString());
                    break;
                case CLEARCACHE:
                    // Closes the loading dialog opened in clearCache, then measures the cache
                    // again so the label shows the size after clearing.
                    DialogShowLogic.dimissDialog();
                    getCacheSize();
                    break;
            }
        }
    };

    /**
     * Second UI-thread handler, used for address refreshes from changeListener and for the
     * purchase-preparation result from beforeBuy.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_HOME:
                    CommUseAddrBean commUseBean = (CommUseAddrBean) msg.obj;
                    Toast.makeText(SynoriaApplication.getInstance(), R.string.sHomeSuccess, Toast.LENGTH_SHORT).show();
                    // Writes the new place name and shows the delete icon, matching what initData
                    // shows for a stored address.
                    homeValueTv.setText(commUseBean.getsPlaceName());
                    homeDel.setVisibility(View.VISIBLE);
                    break;
                case REFRESH_COMPANY:
                    CommUseAddrBean companyBean = (CommUseAddrBean) msg.obj;
                    companyValueTv.setText(companyBean.getsPlaceName());
                    companyDel.setVisibility(View.VISIBLE);
                    Toast.makeText(SynoriaApplication.getInstance(), R.string.sCompanySuccess, Toast.LENGTH_SHORT).show();
                    break;
                // Matches RETURNBUY; msg.obj is the string returned by JavaPrepareBuy.
                case 1000:
                    Debuglog.i("buybefore", "return:" + msg.obj.toString());
                    // BuyActivity opens only for a result that is neither empty nor
                    // "unspecifiedproduct", and that result is passed along as the price extra.
                    if (!msg.obj.toString().equals("unspecifiedproduct") && !msg.obj.toString().equals("")) {
                        Intent intent = new Intent(NewSetActivity.this, BuyActivity.class);
                        intent.putExtra("price", msg.obj.toString());
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * Calls JavaPrepareBuy on a new thread and sends its string result to handler under RETURNBUY;
     * the UI thread is not blocked while it runs.
     */
    private void beforeBuy() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Debuglog.i("buybefore", "1");
                String str = SynoriaApplication.getInstance().m_topWnd.JavaPrepareBuy();
                Debuglog.i("buybefore", "2");
                Message msg = new Message();
                msg.obj = str;
                msg.what = RETURNBUY;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Asks for confirmation before restoring default settings; tapping No only closes the dialog.
     */
    private void creatDialogOfRestore() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.sDefaultSet)
                .setPositiveButton(getString(R.string.sYes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // After the stored settings are reset, a "user_info_change" broadcast is
                        // sent, and setButtonEffect redraws this screen's switches from the
                        // restored values.
                        SettingUtil.getInstance().restoreSP();
                        Intent intent  = new Intent("user_info_change");
                        sendBroadcast(intent);
                        setButtonEffect();
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.sNo), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
