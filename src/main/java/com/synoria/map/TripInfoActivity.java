/*
 * Shows the stops of one saved trip, passed in the "tripRecord" extra, and opens the map either
 * for one stop or for the whole route. Each onResume posts a load to
 * SynoriaApplication.zorroHandler. The load reads the trip's detail rows from OperDb and resolves
 * one POI id per row into ids. It also moves the search center to the current position and hands
 * the list and a nearby title back to the UI-thread mHandler. Row taps and the adapter's view
 * callback both build an InfoBarItem from the tapped row and start MapActivity with the
 * "search_result" action. The route button opens AddNewTripActivity when there are no stops;
 * otherwise it checks path-calc support for every stop on the background handler before showing
 * the trip from ids.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.db.OperDb;
import com.synoria.map.adapters.TripInfoListAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.bean.TripRecordBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TripInfoActivity extends BaseActivity implements View.OnClickListener {

    private View backBtn;
    private TextView titleTv;
    private TextView nearbyTitle;
    private TextView timeView;
    /**
     * Rows shown by the adapter and read by every click handler. It stays null until
     * SET_NEARBY_TITLE delivers the first load, so the route_plan check treats null like an empty
     * list.
     */
    private List<TripDetailBean> mList;
    /**
     * Latest list read on the background handler, handed to mList on the UI thread by SET_NEARBY_TITLE.
     */
    private List<TripDetailBean> mLoadedList;
    /**
     * Trip record from the launching intent. Its id keys the detail query and the parentID extra,
     * so the extra must be present before initView runs.
     */
    private TripRecordBean tripRecordBean;
    private ListView listView;
    private TripInfoListAdapter mAdapter;
    /**
     * POI ids for the loaded rows, one per row in list order, passed whole to
     * CTopWnd.ShowTripOnMap. Only a load that returns at least one row replaces the array.
     */
    private int ids[];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.buz.R.layout.activity_tripinfo_view);
        // getIntentData must come first because initView reads tripRecordBean for the title and
        // the trip time.
        getIntentData();
        initView();
    }

    private void getIntentData() {
        tripRecordBean = (TripRecordBean) getIntent().getSerializableExtra("tripRecord");
    }

    private void initView() {

        backBtn = findViewById(R.id.btnBack);
        titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText(tripRecordBean.gettPlaceName());
        nearbyTitle = (TextView) findViewById(R.id.nearby_title);
        timeView = (TextView) findViewById(R.id.time);

        listView =  (ListView) findViewById(com.synoria.buz.R.id.listView);
        // mList is still null at this point; the adapter receives the real rows later through
        // setData in mHandler.
        mAdapter = new TripInfoListAdapter(this, mList);
        // Callback for views inside a row; id is the id of the clicked view and decides whether
        // the full POI is requested.
        mAdapter.setOnClickViewListener(new TripInfoListAdapter.ClickViewListener() {
            @Override
            public void onClick(final int position, final int id) {
            	if(ActivityUtils.isExist2Map())
            		ActivityUtils.clearMap2Map();
                // The row is read here at click time, so a reload queued later cannot change it.
                final TripDetailBean tripDatail = mList.get(position);
                // The CTopWnd POI lookup and startActivity run on the shared background handler,
                // not on the UI thread.
                SynoriaApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<InfoBarItem> list = new ArrayList<InfoBarItem>();
                        InfoBarItem infoItem = new InfoBarItem();
                        StaticPOIInfo poiInfo = new StaticPOIInfo();
                        poiInfo.m_sStaticName = tripDatail.getM_sStaticName();
                        poiInfo.m_nStaticLat = tripDatail.getM_nStaticLat();
                        poiInfo.m_nStaticLng = tripDatail.getM_nStaticLng();

                        // The id is resolved from the row's static name and coordinates; the
                        // whole-row listener below ends up sending the row's own id instead.
                        infoItem.m_nPoiId = CTopWnd.GetPoiIDByStaticInfo(poiInfo);
                        infoItem.m_strResultText = tripDatail.getName();
                        infoItem.m_fx = tripDatail.getPointx();
                        infoItem.m_fy = tripDatail.getPointy();
                        infoItem.m_OrigPoitype = tripDatail.getM_OrigPoitype();
                        infoItem.m_poiRecommendedType = tripDatail.m_poiRecommendedType;
                        infoItem.m_poiSponsorType = tripDatail.m_poiSponsorType;
                        infoItem.m_strSimpleName = tripDatail.getSimpleName();
                        infoItem.m_nSmallPicId = tripDatail.getM_nPicId();
                        infoItem.m_nPackageId = tripDatail.getM_nPackageId();
                        infoItem.m_sZipFullPath = tripDatail.m_sZipFullPath;
                        // The result list holds just this item, so MapActivity gets a single-entry
                        // list alongside the same item passed alone.
                        list.add(infoItem);
                        Intent intent = new Intent(TripInfoActivity.this, MapActivity.class);
                        intent.setAction("search_result");
                        intent.putExtra("InfoBarItem", infoItem);
                        intent.putExtra("InfoBarList", (Serializable)list);
                        intent.putExtra("mode", 1);
                        // Only a click on contentLayout sets isShowFullPoi; other views in the row
                        // send no such extra, while whole-row taps always send true.
                        if(id == com.synoria.buz.R.id.contentLayout)
                        intent.putExtra("isShowFullPoi", true);
                        intent.putExtra("poiHighLight", 1);
                        startActivity(intent);
                    }
                });
            }
        });
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(onItemclick);
        findViewById(com.synoria.buz.R.id.trip_view).setOnClickListener(this);
        findViewById(com.synoria.buz.R.id.route_plan).setOnClickListener(this);
        backBtn.setOnClickListener(this);
        timeView.setText(DateUtils.longToStr(tripRecordBean.getTripTime(),
                DateUtils.ZH_TIME_FORMAT_TWO, DateUtils.TIME_FORMAT_TWO));
    }

    /**
     * The load runs on every resume, so stops added in AddNewTripActivity appear after returning
     * to this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {

        // Database and CTopWnd work happens on zorroHandler; views and the adapter are touched
        // only later, from mHandler.
        SynoriaApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                List<TripDetailBean> loadedList = OperDb.getInstance().getTripDetailBeans(tripRecordBean.getId());
                // A null or empty result leaves ids unchanged but is still delivered to the
                // adapter, clearing the list shown.
                if (null != loadedList && loadedList.size() > 0) {
                    ids = new int[loadedList.size()];
                    StringBuffer detailNames = new StringBuffer();
                    detailNames.append(loadedList.get(0).getName());
                    for (int i = 0; i < loadedList.size(); i++) {
                        TripDetailBean bean = loadedList.get(i);
                        StaticPOIInfo poiInfo = new StaticPOIInfo();
                        poiInfo.m_sStaticName = bean.getM_sStaticName();
                        poiInfo.m_nStaticLat = bean.getM_nStaticLat();
                        poiInfo.m_nStaticLng = bean.getM_nStaticLng();
                        detailNames.append("-" + loadedList.get(i).getName());

                        // ids[i] pairs with loadedList.get(i). For stops A, B and C, ShowTripOnMap
                        // gets their ids in that stored order.
                        ids[i] = CTopWnd.GetPoiIDByStaticInfo(poiInfo);
                    }
                }

                // The search center and current admin area are set to the device position, so
                // GetSearchCenterName names the area used in the nearby title.
                MPoint point = CTopWnd.GetPosition();
                CTopWnd.SetSearchCenter(point.x, point.y);
                CTopWnd.SetCurAdmin(point.x, point.y);
                String title = Tools.formateString(R.string.sSearchAroundxxx,
                        new String[] { CTopWnd.GetSearchCenterName() });
                // The title goes to the UI thread in the message and the new list through
                // mLoadedList, because views and the adapter may only be touched there.
                mLoadedList = loadedList;
                mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE, title));
            }
        });

    }

    private final int SET_NEARBY_TITLE = 2;
    private final int NO_SUPPORT_PATH_CALC = 3;
    /**
     * Built on the UI thread with the no-argument constructor, so it uses the main looper and its
     * messages run on the UI thread.
     */
    private Handler mHandler = new Handler() {

        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SET_NEARBY_TITLE:
                nearbyTitle.setText((String) msg.obj);
                // mList is replaced only here, on the UI thread and together with setData, so the
                // adapter and the click handlers read the same list.
                mList = mLoadedList;
                mAdapter.setData(mList);
                break;
            case NO_SUPPORT_PATH_CALC:
                // The dialog handled by DialogShowLogic is dismissed before the toast says that
                // route calculation is not supported.
                DialogShowLogic.dimissDialog();
                Toast.makeText(TripInfoActivity.this, R.string.sPathCalNotSupprt, Toast.LENGTH_SHORT).show();
                break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.btnBack:
            finish();
            break;

        case com.synoria.buz.R.id.trip_view:
            // Opens the trip editor for this record with parentID and tripFlag 2, the same extras
            // that the empty-route case sends.
            Intent intent = new Intent(this, AddNewTripActivity.class);
            intent.putExtra("parentID", tripRecordBean.getId());
            intent.putExtra("tripFlag", 2);
            startActivity(intent);

            break;

        case com.synoria.buz.R.id.route_plan:
            // With no loaded stops there is no route to show, so the route button falls back to
            // the editor.
            if(mList == null || mList.size() == 0){
                Intent mIntent = new Intent(this, AddNewTripActivity.class);
                mIntent.putExtra("parentID", tripRecordBean.getId());
                mIntent.putExtra("tripFlag", 2);
                startActivity(mIntent);
            } else {
                SynoriaApplication.zorroHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        boolean isSupport = true;
                        // The loop stops at the first stop whose coordinates fail
                        // IsPathCalcSupported. With three stops where the second fails, it ends at
                        // i = 1 and the whole route is refused.
                        for (int i = 0, size = mList.size(); i < size; i++) {
                            TripDetailBean bean = mList.get(i);
                            boolean isSupportedPathCalc = CTopWnd.IsPathCalcSupported((float) bean.getPointx(),
                                    (float) bean.getPointy());
                            if (!isSupportedPathCalc) {
                                isSupport = false;
                                break;
                            }
                        }
                        if (isSupport) {
                            // Map style 3 is set and all position icons are hidden before
                            // ShowTripOnMap draws the trip. MapActivity is started with showRoute
                            // only after those steps.
                            CTopWnd.OnMapViewStyleChanged(3);
                            PositionLogic.hideAllIconOnMap();
                            CTopWnd.ShowTripOnMap(ids);
                            Intent mapintent = new Intent(TripInfoActivity.this, MapActivity.class);
                            mapintent.setAction("my_trip");
                            mapintent.putExtra("showRoute", true);
                            startActivity(mapintent);
                        } else {
                            // The refusal goes through mHandler because the dialog and toast must
                            // be handled on the UI thread.
                            mHandler.sendEmptyMessage(NO_SUPPORT_PATH_CALC);
                        }
                    }
                });
                break;
            }
        default:
            break;
        }

    }

    /**
     * Whole-row taps. Unlike the adapter callback, this runs the CTopWnd POI lookup directly on
     * the UI thread.
     */
    private AdapterView.OnItemClickListener onItemclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View contentView,
                int position, long id) {
        	if(ActivityUtils.isExist2Map())
        		ActivityUtils.clearMap2Map();
            //show search_result on map
            TripDetailBean tripDatail = mList.get(position);
            List<InfoBarItem> list = new ArrayList<>();
            InfoBarItem infoItem = new InfoBarItem();
            StaticPOIInfo poiInfo = new StaticPOIInfo();
            poiInfo.m_sStaticName = tripDatail.getM_sStaticName();
            poiInfo.m_nStaticLat = tripDatail.getM_nStaticLat();
            poiInfo.m_nStaticLng = tripDatail.getM_nStaticLng();

            // m_nPoiId is first resolved from the static info and then set again from
            // tripDatail.getM_PoiId(), so the row's stored id is what MapActivity receives.
            infoItem.m_nPoiId = CTopWnd.GetPoiIDByStaticInfo(poiInfo);
            infoItem.m_strResultText = tripDatail.getName();
            infoItem.m_fx = tripDatail.getPointx();
            infoItem.m_fy = tripDatail.getPointy();
            infoItem.m_nPoiId = tripDatail.getM_PoiId();
            infoItem.m_OrigPoitype = tripDatail.getM_OrigPoitype();
            infoItem.m_poiRecommendedType = tripDatail.m_poiRecommendedType;
            infoItem.m_poiSponsorType = tripDatail.m_poiSponsorType;
            infoItem.m_strSimpleName = tripDatail.getSimpleName();
            infoItem.m_nSmallPicId = tripDatail.getM_nPicId();
            infoItem.m_nPackageId = tripDatail.getM_nPackageId();
            infoItem.m_sZipFullPath = tripDatail.m_sZipFullPath;
            list.add(infoItem);
            Intent intent = new Intent(TripInfoActivity.this, MapActivity.class);
            intent.setAction("search_result");
            intent.putExtra("InfoBarItem", infoItem);
            intent.putExtra("InfoBarList", (Serializable)list);
            intent.putExtra("mode", 1);
            intent.putExtra("isShowFullPoi", true);
            intent.putExtra("poiHighLight", 1);
            startActivity(intent);

        }
    };

}
