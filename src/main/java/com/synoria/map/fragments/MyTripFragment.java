/*
 * Lists the user's saved trip records from OperDb and works in two modes, chosen by setPassData.
 * In the default mode, a tap opens the trip's details, a long press offers delete or rename, and
 * both create buttons open the trip editor. In the other mode, the fragment adds the POI held in
 * infoBarItem to a trip. saveInfoPoi gathers POI data on SynoriaApplication.zorroHandler, then
 * mHandler fills in the TripDetailBean and saves it. The target trip is either the one tapped or a
 * new record that a create button makes first. Both paths switch the fragment back to the default
 * mode.
 */
package com.synoria.map.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.CreateTripSuccessEvent;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.db.OperDb;
import com.synoria.map.CreateMyTripActivity;
import com.synoria.map.MyTripDetailActivity;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.adapters.MyTripListAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.bean.TripRecordBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.DelDialog;
import com.dorlanor.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyTripFragment extends Fragment implements View.OnClickListener {
    private TripFragmentActivity mActivity;
    private ListView tripListView;
    private View noResultView;
    private View tripContentView;
    private MyTripListAdapter mAdapter;
    private List<TripRecordBean> tripList = new ArrayList<TripRecordBean>();
    /**
     * True means taps browse trips. False means the next tap or create click stores infoBarItem
     * into a trip, after which this is set back to true.
     */
    private boolean isFromTourService = true;
    /**
     * onActivityCreated sets this to 2 so the onResume that follows skips a second load. onResume
     * then sets it back to 1, so every later resume reloads from the database.
     */
    private int flag = 1;
    private TextView tripCount;
    /**
     * Set when a trip was created only to hold a POI, so mHandler reloads the list once that POI's
     * detail row has been saved.
     */
    private boolean bFromPoiPage=false;
    private InfoBarItem infoBarItem;

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
            if (isFromTourService) {
                Intent intent = new Intent(mActivity, MyTripDetailActivity.class);
                intent.putExtra("tripRecord", (Serializable) tripList.get(position));
                startActivity(intent);
            } else {
                // The mode is switched back first, so one setPassData call adds the POI only once.
                // The toast shows right away, before the work posted by saveInfoPoi has run.
                isFromTourService=true;
                saveInfoPoi(tripList.get(position).getId());
                Toast.makeText(mActivity, "已保存", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Must be called before the user taps a trip or a create button for the POI mode to apply. A
     * null infoBarItem makes saveInfoPoi do nothing.
     */
    public void setPassData(boolean isFromTourService, InfoBarItem infoBarItem) {
        this.isFromTourService = isFromTourService;
        this.infoBarItem = infoBarItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmet_mytrip_view, container, false);
        // The guard keeps a rebuilt view from registering the same instance twice; onDestroy
        // undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        mActivity = (TripFragmentActivity) getActivity();
        initView(view);
        return view;
    }

    /**
     * Receives CreateTripSuccessEvent and ignores it. A newly created trip appears through the
     * reload in onResume when the user returns from CreateMyTripActivity.
     */
    @Subscribe
    public void onEventMainThread(CreateTripSuccessEvent event) {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView(View view) {
        view.findViewById(R.id.create_trip).setOnClickListener(this);
        tripListView = (ListView) view.findViewById(R.id.trip_list_view);
        noResultView = view.findViewById(R.id.no_result_view);
        tripListView.setOnItemClickListener(itemListener);
        tripListView.setOnItemLongClickListener(longClickListener);
        view.findViewById(R.id.create_trip_btn).setOnClickListener(this);
        tripCount = (TextView) view.findViewById(R.id.trip_count_text);
        tripContentView = view.findViewById(R.id.trip_content);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (flag == 1) {
            getData();
        }
        flag = 1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts with the empty initial tripList; getData later hands it each list
        // loaded from the database.
        mAdapter = new MyTripListAdapter(mActivity, tripList);
        tripListView.setAdapter(mAdapter);
        getData();
        flag = 2;


    }

    private void getData() {
        // Replaces tripList with a new list on each call, so the listeners that index tripList by
        // position see the rows last loaded.
        tripList = OperDb.getInstance().geTripRecordBeans();
        if (tripList != null && tripList.size() > 0) {
            noResultView.setVisibility(View.GONE);
            tripContentView.setVisibility(View.VISIBLE);
            mAdapter.setData(tripList);
            if (tripCount != null) {
                tripCount.setText(tripList.size() + " " + mActivity.getString(R.string.sTrip));
            }
        } else {
            // On an empty result, only the views are switched; the adapter is not given the new
            // list and keeps its previous data.
            tripContentView.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
        }
    }

    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
            // The record is captured here so the dialog callback acts on this row even if the list
            // is reloaded before a button is pressed.
            final TripRecordBean bean = tripList.get(position);
            final DelDialog delDialog = new DelDialog(mActivity);
            delDialog.showRenameView();
            delDialog.showDelDialog(bean.gettPlaceName(), new DelDialog.DelDialogCallback() {
                @Override
                public void onClickBack(int id) {
                    switch (id) {
                        // Deletes the trip record and every detail row with that trip id, drops
                        // the row from the adapter, then redraws the count and the empty view from
                        // tripList's size.
                        case R.id.del_view:
                            OperDb.getInstance().delTripRecord(bean);
                            OperDb.getInstance().delAllTripDetail(bean.getId());
                            mAdapter.remove(bean);
                            flushTripCount();
                            delDialog.dismiss();
                            if (tripList.size() == 0) {
                                noResultView.setVisibility(View.VISIBLE);
                                tripContentView.setVisibility(View.GONE);
                            } else {
                                tripContentView.setVisibility(View.VISIBLE);
                                noResultView.setVisibility(View.GONE);
                            }
                            break;
                        // Reopens the editor with tripFlag 2 and the trip id as parentID; the list
                        // picks up any change through onResume.
                        case R.id.rename_view:
                            delDialog.dismiss();
                            Intent intent = new Intent(mActivity, CreateMyTripActivity.class);
                            intent.putExtra("tripFlag", 2);
                            intent.putExtra("parentID", bean.getId());
                            startActivity(intent);
                            break;
                        case R.id.cancel_view:
                            delDialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }

            });
            // Returning true consumes the long press, so the item click listener does not also
            // fire.
            return true;
        }
    };

    private final int TRIP_CHANGE = 1;

    /**
     * Handler() binds to the looper of the thread that creates the fragment. TRIP_CHANGE completes
     * the bean built in saveInfoPoi with infoBarItem's name, ids, types, coordinates cast to float
     * and package data, plus rank 0 and the target trip id as parent, then saves it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TRIP_CHANGE:
                    Bundle bundle = msg.getData();
                    int id = bundle.getInt("id");
                    TripDetailBean detailBean = (TripDetailBean) bundle.getSerializable("tripDetailBean");
                    detailBean.setName(infoBarItem.m_strResultText);
                    detailBean.setM_PoiId(infoBarItem.m_nPoiId);
                    detailBean.setM_OrigPoitype(infoBarItem.m_OrigPoitype);
                    detailBean.setM_poiRecommendedType(infoBarItem.m_poiRecommendedType);
                    detailBean.setM_poiSponsorType(infoBarItem.m_poiSponsorType);
                    detailBean.setPointx((float) infoBarItem.m_fx);
                    detailBean.setPointy((float) infoBarItem.m_fy);
                    detailBean.setSimpleName(infoBarItem.m_strSimpleName);
                    detailBean.setM_nPackageId(infoBarItem.m_nPackageId);
                    detailBean.setM_sZipFullPath(infoBarItem.m_sZipFullPath);
                    detailBean.setRank(0);
                    detailBean.setParentID(id);
                    OperDb.getInstance().saveTripDetail(detailBean);
                    // A tap on an existing trip needs no reload, because adding a detail row
                    // leaves the trip list unchanged.
                    if(bFromPoiPage)
                    {
                        getData();
                        bFromPoiPage=false;
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Runs the CTopWnd lookups on zorroHandler and hands the bean to mHandler in a Message, with
     * the target trip id in the bundle. The static name and coordinates are filled, and bOnlinePOI
     * set to false, only when GetStaticInfoByPoiID returns an object.
     */
    private void saveInfoPoi(final int id) {
        if (infoBarItem != null) {
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    TripPoiInfoBean poiInfobean = CTopWnd.GetTourPoiDescById(infoBarItem.m_nPoiId);
                    TripDetailBean detailBean = new TripDetailBean();
                    detailBean.setM_nPicId(poiInfobean.m_lPicId);
                    detailBean.setM_strSummary(poiInfobean.m_strSummary);
                    detailBean.setCityName(poiInfobean.cityname);
                    StaticPOIInfo staticPoiInfo = CTopWnd.GetStaticInfoByPoiID(infoBarItem.m_nPoiId);
                    if (staticPoiInfo != null) {
                        detailBean.setM_sStaticName(staticPoiInfo.m_sStaticName);
                        detailBean.setM_nStaticLng(staticPoiInfo.m_nStaticLng);
                        detailBean.setM_nStaticLat(staticPoiInfo.m_nStaticLat);
                        detailBean.setbOnlinePOI(false);
                    }
                    Message msg = new Message();
                    msg.what = TRIP_CHANGE;
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", id);
                    bundle.putSerializable("tripDetailBean", detailBean);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_trip_btn:
            case R.id.create_trip:
                // Both create buttons share this path; in the default mode the editor opens with
                // tripFlag 1 for a new trip.
                if (isFromTourService) {
                    Intent intent = new Intent(mActivity, CreateMyTripActivity.class);
                    intent.putExtra("tripFlag", 1);
                    startActivity(intent);
                } else {
                    // In POI mode, a trip named by sMyTrip with the current time is saved first.
                    // The id returned by saveTripRecord, narrowed to int, becomes the target for
                    // saveInfoPoi.
                    TripRecordBean tripRecordBean=new TripRecordBean();
                    tripRecordBean.settPlaceName(getString(R.string.sMyTrip));
                    tripRecordBean.setTripTime(DateUtils.getCurrTime());
                    long id =OperDb.getInstance().saveTripRecord(tripRecordBean);
                    saveInfoPoi((int) id);
                    // Reloads at once so the new, still empty trip shows. bFromPoiPage, set just
                    // after, makes mHandler reload again once the detail is saved. Setting it
                    // after the post works because the click and mHandler's message are both
                    // handled on the main looper, so the message waits until onClick returns.
                    getData();

                    bFromPoiPage=true;
                    isFromTourService=true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rewrites the count from tripList's current size; the delete path calls this after removing a
     * row.
     */
    public void flushTripCount() {
        if (tripCount != null) {
            tripCount.setText(tripList.size() + " trip");
        }
    }

}
