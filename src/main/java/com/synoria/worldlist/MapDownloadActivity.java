/*
 * Screen for managing map package downloads: it hosts a DownloadView, titles the area around the
 * current map center, and offers a keyword search of packages. Each search runs on
 * SynoriaApplication.zorroHandler, fills packageInfoBeans under its lock, then sends
 * SEARCH_SUCCESS to mHandler, which copies the results into searchBeans for the adapter. Tapping a
 * result either centers the map on a downloaded package or toggles its download. A broadcast
 * receiver updates the title when a location fix arrives and closes the screen when the package
 * under the car finishes unzipping. Purchase and APK-update callbacks are installed on
 * CommonApplication in onCreate.
 */
package com.synoria.worldlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.DownloadInfo;
import com.common.callback.MapPurchaseCallBack;
import com.common.callback.UpdateApkCallBack;
import com.common.download.DownloadMapUtils;
import com.synoria.map.logics.DialogShowLogic;
import com.common.views.DownloadView;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.MapPackageInfoBean;
import com.synoria.db.OperDb;
import com.synoria.map.MapActivity;
import com.synoria.map.MapPurchaseActivity;
import com.synoria.map.UpdateApkActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.MapDownloadSearchAdapter;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.logics.MapPurchaseLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.GPSDataDef;
import com.synoria.utils.MathLib;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class MapDownloadActivity extends BaseFragmentActivity implements View.OnClickListener{

    private Receiver receiver;
    /**
     * Written on the zorroHandler thread by setMapCenter, then read by the GET_MAPCENTER_ID case
     * once that message reaches mHandler.
     */
    public static int currentMapId;
    private TextView nearbyTitle;
    private boolean noMap;
    private Context mContext;
    private DownloadView downloadView;
    private EditText searchEdit;
    private View searchBtn;
    private ImageView mClearButton;
    private ListView mSearchResultListView;
    private View progressBar;
    private View searchResultView;
    private View showCityInfoView;
    private View topDivider;
    /**
     * List the adapter shows; it is changed only from UI callbacks and mHandler, never from the
     * search thread.
     */
    private List<MapPackageInfoBean> searchBeans =new LinkedList<MapPackageInfoBean>();
    /**
     * Filled by the background search and copied by SEARCH_SUCCESS; both sides hold its monitor,
     * so a copy never sees a half-filled list.
     */
    private List<MapPackageInfoBean> packageInfoBeans =new LinkedList<MapPackageInfoBean>();
    private MapDownloadSearchAdapter adapter;
    private View llNearbyTitle;
    /**
     * Both come from the launching intent and are handed to DownloadView by the SEARCH_DOWNLOAD
     * message sent at the end of onCreate.
     */
    private boolean isSearchDownload;
    private int searchDownloadId;

    AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes searchBeans, which is the same list passed to adapter.setData, so
            // rows and beans line up.
            final MapPackageInfoBean searchBean = searchBeans.get(position);
            if (searchBean.isDownloaded){
                // A downloaded package is shown on the map: the CTopWnd position and view calls
                // run on the zorroHandler thread, while clearDownloadAndMap runs right away on
                // this thread.
                SynoriaApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MPoint mpoint=CTopWnd.GetPackageCenterPt(searchBean.m_nPackageId);
                        CTopWnd.SetPosition(mpoint.x,mpoint.y);
                        CTopWnd.SetPosStyle(2);
                        CTopWnd.SetLevel(6);
                        CTopWnd.SetMode(0);
                        CTopWnd.SetAngle(0);
                    }
                });
                ActivityUtils.clearDownloadAndMap();
                return;
            }
            int cityId=searchBean.m_nPackageId;
            // A package that is not downloaded has its download paused or started by id, and the
            // screen goes back to the download view.
            DownloadMapUtils.pauseStartDownload(cityId);

            showCityInfoView.setVisibility(View.VISIBLE);
            searchResultView.setVisibility(View.GONE);
            searchEdit.clearFocus();
            // Clearing the text fires afterTextChanged with empty input, which restores the nearby
            // title and the search button.
            searchEdit.setText("");
            Tools.hideKeyBoard(mContext);
        }
    };


    /**
     * Values of Message.what handled by mHandler.
     */
    private final int SEARCH_SUCCESS=1;
    private final int GET_MAPCENTER_ID=2;
    private final int NOT_LOCATION = 3;
    private final int PURCHASE_MAP =4;
    private final int SEARCH_DOWNLOAD = 5;
    private boolean isClickSearchKey=false;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity; every view change driven by background work goes through it.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case SEARCH_DOWNLOAD:{
                    // The DownloadView update waits 500 ms on a fresh Handler of the same thread
                    // and is skipped when downloadView is null.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadView != null) {
                                downloadView.setCurrentMapCenterId(searchDownloadId, isSearchDownload);
                            }
                        }
                    }, 500);
                }
                    break;
                case SEARCH_SUCCESS:{
                    searchBeans.clear();
                    // Copied under the lock so a search finishing at the same moment cannot change
                    // the list mid-copy.
                    synchronized (packageInfoBeans) {
                        searchBeans.addAll(packageInfoBeans);
                    }
                    progressBar.setVisibility(View.GONE);
                    mClearButton.setVisibility(View.VISIBLE);
                    adapter.setData(searchBeans);
                }
                    break;
                case GET_MAPCENTER_ID:{
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadView != null) {
                                downloadView.setCurrentMapCenterId(currentMapId, false);
                            }
                        }
                    }, 500);
                    // The title is set at once, while the DownloadView update waits 500 ms.
                    mapInit(currentMapId);
                }
                    break;
                case NOT_LOCATION:
                    // This message comes 10 seconds after showNotLocationDialog; the dialog shows
                    // only if there is still no fix.
                    if (!SynoriaApplication.isPositionSuccess && mContext!=null) {
                        Utils.showNotLocationDialog(mContext, mContext.getString(R.string.sUnFixed), mContext.getString(R.string.sNoGPS_Download_Popup));
                    }
                    break;
                case PURCHASE_MAP:
                    // The loading dialog from purchaseMap is dismissed for every result. arg1 0
                    // opens MapPurchaseActivity for the country saved by purchaseMap, 3 to 6 each
                    // give a specific toast or a return to MapActivity in mode 0, and any other
                    // value shows the generic failure toast.
                    DialogShowLogic.dimissDialog();
                    if (msg.arg1 == 0) {
                        Intent intent = new Intent();
                        intent.setClass(MapDownloadActivity.this, MapPurchaseActivity.class);
                        intent.putExtra("countryId",purchaseCountryId);
                        intent.putExtra("countryName",purchaseCountryName);
                        startActivity(intent);
                    }else if (msg.arg1 == 3) {
                        Tools.showToast(R.string.sTryNavigation);
                    }else if (msg.arg1 == 4){
                        Tools.showToast(R.string.sAlertNetError);
                    }else if (msg.arg1 == 5){
                        Tools.showToast("Sorry, In-app purchase not supported on this device!");
                    }else if (msg.arg1 == 6){
                        ActivityUtils.clearDownloadAndMap();
                        Intent intent = new Intent(mContext, MapActivity.class);
                        intent.putExtra("mode", 0);
                        intent.setAction(Intent.ACTION_MAIN);
                        mContext.startActivity(intent);
                    }else {
                        Tools.showToast(R.string.sGetBuyInfoFail);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: intent extras are read before the SEARCH_DOWNLOAD message below, the
        // receiver exists before initListener registers it, and mContext is set before initView
        // builds the adapter with it.
        setContentView(com.synoria.buz.R.layout.activity_map_download);
        getIntentData();
        receiver=new Receiver();
        initListener();
        // Static hooks on CommonApplication point at this activity so purchase and update requests
        // reach the callbacks defined below.
        CommonApplication.mActivity=this;
        CommonApplication.mapPurchaseCallBack=mapPurchaseCallBack;
        CommonApplication.updateApkCallBack=updateApkCallback;
        mContext=this;
        LinearLayout linearLayout= (LinearLayout) findViewById(com.synoria.buz.R.id.map_view_container);
        downloadView=new DownloadView(mContext);
        linearLayout.addView(downloadView);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nearbyTitle= (TextView) findViewById(R.id.nearby_title);
        initView();
        setMapCenter();

        // Always sent; without extras it passes id 0 and false to DownloadView.
        mHandler.sendEmptyMessage(SEARCH_DOWNLOAD);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (downloadView!=null) {
            // Runs on every resume, not only the first, so the DownloadView info is refreshed each
            // time the screen returns.
            downloadView.initOtherApkDownloadInfo();
        }
    }

    public void getIntentData(){
        Intent intent = getIntent();
        if (intent!=null){
            isSearchDownload=intent.getBooleanExtra("isSearchDownload",false);
            // Falls back to 0 when the extra is absent.
            searchDownloadId = intent.getIntExtra("mapId",0);
        }
    }

    public void initView(){
        searchBtn=findViewById(R.id.left_image);
        llNearbyTitle =findViewById(R.id.ll_nearby_title);
        searchEdit= (EditText) findViewById(R.id.search_edit);
        progressBar=findViewById(R.id.progress_img);
        mClearButton= (ImageView) findViewById(R.id.ivclearbutton);
        mClearButton.setOnClickListener(this);
        mSearchResultListView= (ListView) findViewById(com.synoria.buz.R.id.search_result_listview);

        searchResultView=findViewById(R.id.search_result_layout);
        // Same container that holds downloadView, so toggling it shows or hides the whole download
        // list.
        showCityInfoView=findViewById(com.synoria.buz.R.id.map_view_container);

        topDivider=findViewById(com.synoria.buz.R.id.top_divider);
        adapter=new MapDownloadSearchAdapter(mContext,searchBeans);
        mSearchResultListView.setAdapter(adapter);
        searchEdit.addTextChangedListener(searchTextWatcher);
        searchEdit.setOnKeyListener(searchEditListener);
        mSearchResultListView.setOnTouchListener(listTouchListener);
        mSearchResultListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Y of the last ACTION_DOWN on the result list, the base for the drag test below.
     */
    private float downY;

    private View.OnTouchListener listTouchListener=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:{
                    downY=event.getY();
                    break;
                }
                case MotionEvent.ACTION_MOVE:{
                    final float moveY=event.getY();
                    float disY=moveY-downY;
                    // A vertical drag of more than 2 dp from the touch-down point hides the
                    // keyboard.
                    if(Math.abs(disY)>Tools.dp2Px(mContext,2)){
                        Tools.hideKeyBoard(searchEdit,mContext);
                    }
                    break;
                }
                default:
                    break;
            }
            // Returning false leaves the touch to the list, so scrolling and item clicks still
            // work.
            return false;
        }
    };

    private View.OnKeyListener searchEditListener=new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-up of Enter is consumed; key-down returns false, so the search starts
            // once per press.
            if (keyCode== KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_UP){
                // With empty text Enter only hides the keyboard.
                if (!TextUtils.isEmpty(searchEdit.getText())){
                    isClickSearchKey=true;
                    mClearButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    searchCityInfo(searchEdit.getText().toString());
                }
                Tools.hideKeyBoard(searchEdit,mContext);
                return true;
            }else {
                return false;
            }
        }
    };


    private TextWatcher searchTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every non-empty edit clears the shown results and starts a new search; zorroHandler
            // runs posted searches in order, so each sends its own SEARCH_SUCCESS in turn.
            if (!TextUtils.isEmpty(s.toString())){
                searchBtn.setVisibility(View.GONE);
                mClearButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                llNearbyTitle.setVisibility(View.GONE);
                searchResultView.setVisibility(View.VISIBLE);
                showCityInfoView.setVisibility(View.GONE);
                topDivider.setVisibility(View.VISIBLE);
                searchBeans.clear();
                adapter.setData(searchBeans);
                searchCityInfo(searchEdit.getText().toString());
            }else{
                // Empty text restores the default layout: nearby title, download view and search
                // button visible, results hidden.
                mClearButton.setVisibility(View.GONE);
                llNearbyTitle.setVisibility(View.VISIBLE);
                searchResultView.setVisibility(View.GONE);
                showCityInfoView.setVisibility(View.VISIBLE);
                topDivider.setVisibility(View.GONE);
                searchBtn.setVisibility(View.VISIBLE);
            }
        }
    };

    private void searchCityInfo(final String cityName){
        // Runs on the zorroHandler thread; the local array named searchBeans is separate from the
        // field of the same name.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                MapPackageInfoBean[] searchBeans=CTopWnd.SearchPackageByKeyword(cityName);
                // The beans from the search are added by reference, so the flags set below show up
                // in the list the adapter receives.
                List<MapPackageInfoBean> list = Arrays.asList(searchBeans);
                synchronized (packageInfoBeans) {
                packageInfoBeans.clear();
                packageInfoBeans.addAll(list);
                // Marks downloaded packages and adds a size label, e.g. a map size string "120"
                // becomes navSize "120 MB"; an empty or missing size leaves navSize unchanged.
                for (int i = 0; i< packageInfoBeans.size(); i++){
                    boolean isDownloaded = DownloadMapUtils.isMapDownloaded(packageInfoBeans.get(i).m_nPackageId);
                    DownloadInfo downloadInfo = DownloadMapUtils.getDownloadInfoById(packageInfoBeans.get(i).m_nPackageId);
                    if (isDownloaded) {
                        packageInfoBeans.get(i).isDownloaded = true;
                    }
                    if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.getMapSize())) {
                        packageInfoBeans.get(i).navSize = downloadInfo.getMapSize() + " " + "MB";
                    }
                }
                }
                // Sent after the lock is released, so SEARCH_SUCCESS can take it at once.
                mHandler.sendMessage(mHandler.obtainMessage(SEARCH_SUCCESS));
            }
        });
    }

    public void initListener(){
        IntentFilter filter=new IntentFilter();
        // Exactly the two actions that Receiver handles.
        filter.addAction("unzip_done");
        filter.addAction("location_success");
        registerReceiver(receiver,filter);
    }

    public void setMapCenter(){
        // With a fix, the center package id is fetched on the zorroHandler thread and passed back
        // through GET_MAPCENTER_ID.
        if(SynoriaApplication.isPositionSuccess){
            SynoriaApplication.zorroHandler.post(new Runnable(){
                @Override
                public void run() {
                    currentMapId=CTopWnd.GetMapCenterPackageId();
                    mHandler.sendEmptyMessage(GET_MAPCENTER_ID);
                }
            });
        }else{
            OperDb.getInstance().getGPSData();
            // the stored GPS position is not used; the area title waits for a fix instead
            GPSDataDef gpsData = null;
            if (gpsData!=null){
                MPoint mPoint = MathLib.LatLon2Mercat(gpsData.GetLat(), gpsData.GetLong());
                int packageId=CTopWnd.GetPackageIdByPt(mPoint.x, mPoint.y);
                mapInit(packageId);
            }else{
                // Without a fix, the delayed no-location dialog is scheduled only when
                // isShowDownloadMapNote finds no maps at all; the title always shows the waiting
                // text.
                if (!SynoriaApplication.isPositionSuccess){
                    if (isShowDownloadMapNote()){
                        showNotLocationDialog();
                    }
                }
                nearbyTitle.setText(getString(R.string.sGettingCurrentPosition));
            }
        }
    }

    private void mapInit(int currentMapId){
        // Id 0 gives the generic area title; a nonzero id without download or city info leaves the
        // title as it was.
        if (currentMapId==0){
            nearbyTitle.setText(R.string.sCurrentArea);
        }else {
            DownloadInfo downloadInfo = DownloadMapUtils.getDownloadInfoById(currentMapId);
            if (downloadInfo != null && downloadInfo.getCityItemInfo() != null) {
                nearbyTitle.setText(getString(R.string.sCurrentMapis)+": "+downloadInfo.getCityItemInfo().getTitle());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivclearbutton:
                // Emptying the text runs the empty branch of afterTextChanged before the keyboard
                // is shown again.
                searchEdit.setText("");
                Tools.showSoftInput(searchEdit,this);
                searchResultView.setVisibility(View.GONE);
                break;
        }
    }

    public void showNotLocationDialog() {
        // 10*1000 ms; onDestroy removes this runnable so it cannot fire after the screen is gone.
        mHandler.postDelayed(notLocationRunnable, 10*1000);
    }

    Runnable notLocationRunnable=new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(NOT_LOCATION);
        }
    };

    private String purchaseCountryName="";
    private int purchaseCountryId=0;
    MapPurchaseCallBack mapPurchaseCallBack=new MapPurchaseCallBack() {
        @Override
        public void purchaseMap(DownloadInfo downloadInfo) {
            if (downloadInfo!=null){
                DialogShowLogic.showDialog(mContext, mContext.getString(R.string.sLoading), true);
                try {
                    purchaseCountryId=downloadInfo.getCountryId();
                    purchaseCountryName=downloadInfo.getCountryName();
                    MapPurchaseLogic.getInstance().jumpToPurchasePage(downloadInfo.getCountryId(), new MapPurchaseLogic.CallBack() {
                        @Override
                        public void callback(int result) {
                            Message message = mHandler.obtainMessage();
                            message.what = PURCHASE_MAP;
                            message.arg1 = result;
                            mHandler.sendMessage(message);
                        }
                    });
                }catch (Exception e){

                }
            }
        }
    };

    /**
     * True only when nothing is downloaded, the downloading queue is null or empty, and the
     * download database list is empty.
     */
    public boolean isShowDownloadMapNote() {
        return DownloadMapUtils.getDownloadedMaplist().size() <= 0 &&
                (CommonApplication.downloadingQueue == null || CommonApplication.downloadingQueue.size() <= 0) &&
                DownloadMapUtils.getDatabaseDownloadList().size() <= 0;
    }

    UpdateApkCallBack updateApkCallback =new UpdateApkCallBack() {
        @Override
        public void updateApk() {
            Intent intent=new Intent(mContext,UpdateApkActivity.class);
            mContext.startActivity(intent);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending no-location runnable is removed before the receiver registered in
        // initListener is unregistered.
        mHandler.removeCallbacks(notLocationRunnable);
        unregisterReceiver(receiver);
    }

    class Receiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // -3 is used when the broadcast carries no cityId extra.
            int cityId = intent.getIntExtra("cityId", -3);
            if (action.equals("location_success")){
                // A location fix updates the title only for a package that has city info.
                DownloadInfo downloadInfo=DownloadMapUtils.getDownloadInfoById(cityId);
                if (downloadInfo != null && downloadInfo.getCityItemInfo() != null) {
                    mapInit(cityId);
                }
            }else if (action.endsWith("unzip_done")){
                // Closes the screen when the unzipped package is the one under the car position
                // and isTTSId is false for it.
                final MPoint mPoint = CTopWnd.GetCarPosition();
                int carCityId=CTopWnd.GetPackageIdByPt(mPoint.x, mPoint.y);
                if(!DownloadMapUtils.isTTSId(cityId) && carCityId == cityId){
                    finish();
                }
            }
        }
    }
}
