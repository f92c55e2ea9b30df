/*
 * Shows trip sharings near the device's position in a pull-to-refresh list, loading them over HTTP
 * and passing the outcomes back through mHandler, which updates the list, footer, empty and
 * failure views. In the default nearby sort, getNearbyData asks for sharings in a rectangle around
 * mPoint, requestResult keeps them in nearbyTripShareBeanList, getTripShareingById asks for their
 * details in distance order, and getListUserInfo attaches user info before posting INIT_DATA.
 * Other sorts go through getData, which asks for one page of pageNum and count items and posts
 * INIT_DATA, REFRESH_DATA or LOAD_MORE_DATA. The isLoading flag keeps a single request chain
 * running and is cleared by the handler messages. The isLoadingMore and isScrollBottom flags gate
 * the load-more path that the adapter's scroll-to-last callback starts.
 */
package com.synoria.tripsharing.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.jnibean.MapPOI;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.MRect;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.tripsharing.adapter.TripSharAdapter;
import com.synoria.tripsharing.bean.TripSharBean;
import com.synoria.tripsharing.callback.DefaultStringCallBack;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.MathLib;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.dorlanor.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripSharFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView refreshListView;
    /**
     * Tag set on footerView so that addFooterView can use findViewWithTag to learn whether the
     * footer is already in the list.
     */
    private String footerTag = "footerview";
    private View footerView;
    private ListView refreshableView;
    private FilterConditionBean filterConditionBean;
    private Activity mActivity;
    /**
     * True while a request is in flight. getNearbyData, getData and loadMoreNearbyData do nothing
     * while it is set, and every outcome message in mHandler clears it.
     */
    private boolean isLoading;
    private View noResultView;
    /**
     * Page that getData asks for, starting at 1. onScrollToLast adds one before loading more, and
     * LOAD_FAILED takes it back if that load failed.
     */
    private int pageNum = 1;
    /**
     * Page size sent to the server as count.
     */
    private int count = 20;
    private TripSharAdapter mAdapter;
    /**
     * Set by sortData so that the next INIT_DATA message scrolls the list back to the top once.
     */
    private boolean isSort;
    private ProgressBar loadingBar;
    private View loadFailView;
    /**
     * Message codes for mHandler. getListUserInfo uses the handlerFlag it is given (INIT_DATA,
     * REFRESH_DATA or LOAD_MORE_DATA) as the message code.
     */
    private final int NO_DATA = 1;
    private final int INIT_DATA = 2;
    private final int REFRESH_DATA = 3;
    private final int LOAD_MORE_DATA = 4;
    private final int NO_MORE_DATA = 9;
    private final int LOAD_FAILED = 13;
    private TextView firstToolTipTv;
    private TextView secondToolTipTv;
    private View noDataView;
    /**
     * Sort codes sent as sortBy by getData. SORTNEARBY is never sent, because that mode uses the
     * rectangle query instead.
     */
    private int SORTTIME = 1;
    private int SORTLIKENUM = 2;
    private int SORTVIEWNUM = 3;
    private int SORTNEARBY = 4;
    private int sortType = SORTNEARBY;//排序状态 默认
    /**
     * Set on NO_MORE_DATA so the scroll callback stops asking for pages. refreshData and
     * sortRequest clear it.
     */
    private boolean isScrollBottom = false;
    /**
     * True from onScrollToLast until a load-more outcome arrives. It keeps a single load-more
     * running and tells LOAD_FAILED to give back the page number.
     */
    private boolean isLoadingMore = false;
    /**
     * Sharing type from the fragment arguments. It is sent with the rectangle and page queries and
     * also sets the adapter type and the map POI type.
     */
    public int sharType;
    private int hotelType;
    /**
     * Position that the queries and distance sorts are centred on. initAdapter, getData and
     * flushData refresh it.
     */
    private MPoint mPoint;
    /**
     * Backing list handed to the adapter in initAdapter.
     */
    private List<TripSharBean> tripShareList = new LinkedList<>();
    /**
     * Last rectangle result, in the order the server sent it. requestResult replaces it on each
     * nearby load.
     */
    private List<TripSharBean> nearbyTripShareBeanList = new LinkedList<>();
    /**
     * Only ever set to false in this class, so loadMoreNearbyData shows the no-more-data footer
     * instead of requesting anything.
     */
    private boolean isHaveMoreNearbyData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.synoria.buz.R.layout.fragment_ticket_view, container, false);
        initView(view);
        return view;
    }


    /**
     * Builds the footer once so addFooterView can reuse it, then finds the list, empty, failure
     * and progress views. The list starts hidden until a data message shows it. noResultView and
     * noDataView are looked up by the same id, so both fields refer to one view.
     */
    private void initView(View view) {
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.buz.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.buz.R.id.refresh_list_view);
        // Only pull-down refresh is enabled. Paging comes from the adapter's scroll callback
        // instead of a pull-up.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);

        refreshableView = refreshListView.getRefreshableView();
        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        firstToolTipTv.setText(getString(R.string.sNoMoreData));
        secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
        refreshListView.setVisibility(View.GONE);
        loadFailView = view.findViewById(com.synoria.buz.R.id.layout_fail);
        loadFailView.setOnClickListener(this);
        noDataView = view.findViewById(R.id.no_result_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must be read before initAdapter, which passes sharType to the adapter, and
        // before the first query, which sends it.
        getArgumentData();
        if (!isLoading) {
            initAdapter();
            getNearbyData();
        }
    }

    /**
     * Reads the current position into mPoint first, because getNearbyData builds its rectangle
     * from it. The adapter shares tripShareList and is given callback as its load-more trigger.
     */
    private void initAdapter() {
        mPoint = CTopWnd.GetPosition();
        mAdapter = new TripSharAdapter(mActivity, tripShareList);
        mAdapter.setCallback(callback);
        mAdapter.setListView(refreshableView);
        mAdapter.setSharType(sharType);
        refreshListView.setAdapter(mAdapter);
    }

    /**
     * Resets paging and end-of-list state, clears the adapter and shows only the progress bar,
     * then reloads from the first page for the current sortType. If a request is already in
     * flight, the get call returns at once, so the reply to that earlier request fills the cleared
     * list.
     */
    public void sortRequest() {
        pageNum = 1;
        isScrollBottom = false;
        loadingBar.setVisibility(View.VISIBLE);
        refreshListView.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);
        if (mAdapter != null) {
            mAdapter.clearList();
            mAdapter.notifyDataSetChanged();
        }
        if (sortType == SORTNEARBY) {
            isHaveMoreNearbyData = false;
            getNearbyData();
        } else {
            getData(sortType, INIT_DATA);
        }
    }

    /**
     * Queries the sharings inside a rectangle around mPoint, sized by the first
     * RADIUS_WORLDSNAPSHOT radius. isLoading stays set across this request and the follow-up
     * detail request until the handler receives their outcome.
     */
    private void getNearbyData() {
        if (!isLoading) {
            isLoading =true;
            MRect mRect = MathLib.GetRectByPtRadius(mPoint, Constant.RADIUS_WORLDSNAPSHOT[0]);
            float fxmin = mRect.m_xMin;
            float fymin = mRect.m_yMin;
            float fxmax = mRect.m_xMax;
            float fymax = mRect.m_yMax;
            //初始化数据的时候用
            Map<String, String> params = new HashMap<>();
            params.put("sharingType", "" + sharType);
            params.put("xMin", "" + fxmin);
            params.put("yMin", "" + fymin);
            params.put("xMax", "" + fxmax);
            params.put("yMax", "" + fymax);
            HttpUtiils.queryTripSharingByRect( params, new DefaultStringCallBack() {
                @Override
                public void onComplete(String result, boolean isError) {
                    if (isError) {
                        mHandler.sendEmptyMessage(LOAD_FAILED);
                    } else {
                        Debuglog.i("地点x和y", "mPoint.x=====" + mPoint.x + "mPoint.y======" + mPoint.y);
                        // Request flag 0 sends the parsed result on to the detail-by-id step
                        // instead of straight to user info.
                        requestResult(result, INIT_DATA, 0);
                    }
                }
            });
        }

    }

    /**
     * Parses the sharingObjs array into beans with Gson and collects each bean's user id in the
     * same order. With requestFlag 0 (a rectangle result) it stores the beans and asks for their
     * details; with any other flag it fetches user info and lets getListUserInfo post handlerFlag.
     * An empty array posts NO_MORE_DATA, and any parse error, including a missing sharingObjs key,
     * posts LOAD_FAILED.
     */
    public void requestResult(String result, int handlerFlag, int requestFlag) {
        List<TripSharBean> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray response = jsonObject.getJSONArray("sharingObjs");
            Debuglog.i("地点x和y", "response.length()" + response.length());
            if (response != null && response.length() > 0) {
                Gson gson = new Gson();
                List<Long> ids = new ArrayList<>();
                for (int j = 0; j < response.length(); j++) {
                    JSONObject tripitem = (JSONObject) response.get(j);
                    Debuglog.d("tripitem", tripitem.toString());
                    TripSharBean bean = gson.fromJson(tripitem.toString(), TripSharBean.class);
                    long userId = bean.getUserId();
                    ids.add(userId);
                    list.add(bean);
                }
                if (requestFlag == 0) {
                    // Refilled before getTripShareingById sorts list in place, so this separate
                    // copy keeps the server's order.
                    nearbyTripShareBeanList.clear();
                    nearbyTripShareBeanList.addAll(list);
                    getTripShareingById(list);
                } else {
                    getListUserInfo(list, ids, handlerFlag);
                }
            } else {//没有数据
                if (list.size() != 0) {
                    mAdapter.setmList(list);
                }
                mHandler.sendEmptyMessage(NO_MORE_DATA);
            }
        } catch (Exception e) {
            mHandler.sendEmptyMessage(LOAD_FAILED);
            e.printStackTrace();
        }
    }

    /**
     * Sorts the rectangle result in place by distance from mPoint, nearest first, then asks for
     * the detailed records of those sharing ids in that order. Its reply goes back into
     * requestResult with flag 1, so user info is attached and INIT_DATA is posted.
     */
    public void getTripShareingById(List<TripSharBean> tripSharBeen) {
        for (int i = 0; i < tripSharBeen.size(); i++) {
            Debuglog.i("附近排序", "之前数据" + tripSharBeen.get(i).getSharingId());
        }
        Collections.sort(tripSharBeen, new Comparator<TripSharBean>() {
            @Override
            public int compare(TripSharBean lhs, TripSharBean rhs) {
                // Example: beans at 120 m and 45 m give 120 - 45 = 75, a positive result, so the
                // 45 m bean sorts first.
                int lhsDist = Tools.CalMeterDist(lhs.getPosX(), lhs.getPosY(), mPoint.x, mPoint.y);
                int rhsDist = Tools.CalMeterDist(rhs.getPosX(), rhs.getPosY(), mPoint.x, mPoint.y);
                return lhsDist - rhsDist;
            }
        });
        List<Long> requestTripShareIds = new LinkedList<>();
        for (int i = 0; i < tripSharBeen.size(); i++) {
            Debuglog.i("附近排序", "" + tripSharBeen.get(i).getSharingId());
            requestTripShareIds.add(tripSharBeen.get(i).getSharingId());
        }
        Map<String, String> params = new HashMap<>();
        // For ids 12, 7 and 30 this produces the string [12,7,30], which is sent as a single
        // parameter.
        String tripShareIds = new Gson().toJson(requestTripShareIds).toString();
        Debuglog.i("tripShareIdstripShareIdstripShareIds", tripShareIds);
        params.put("sharingIds", tripShareIds);
        params.put("needDetailedInfo", "true");
        HttpUtiils.queryTripSharingById(params, new DefaultStringCallBack() {
            @Override
            public void onComplete(String result, boolean isError) {
                if (isError) {
                    Debuglog.i("@@##", "net Error result-->" + result);
                    mHandler.sendEmptyMessage(LOAD_FAILED);
                } else {
                    requestResult(result, INIT_DATA, 1);
                    Debuglog.i("@@##", "result-->" + result);
                }
            }
        });
    }

    /**
     * Runs the UI updates for every request outcome. It is created with the fragment, so its
     * messages run on the thread that built the fragment, and network callbacks reach the views
     * only by sending it messages.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_DATA:
                    // On the first page the list is shown even when no data arrived, so the view
                    // is not left on the progress bar.
                    if (pageNum == 1) {
                        loadingBar.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.VISIBLE);
                    }
                    List<TripSharBean> requestData = (List<TripSharBean>) msg.getData().getSerializable("requestData");
                    if (requestData != null) {
                        noDataView.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.VISIBLE);
                        // Nearby loads, including refreshes in nearby mode, arrive here as
                        // INIT_DATA rather than REFRESH_DATA.
                        mAdapter.setData(requestData);
                        if (isSort) {
                            isSort = false;
                            refreshableView.setSelection(0);
                        }
                    }
                    isLoading = false;
                    refreshListView.onRefreshComplete();
                    break;
                case REFRESH_DATA:
                    Bundle refreshBundle = msg.getData();
                    // A refresh always restarts paging at page 1, even when the request was sent
                    // with a later pageNum.
                    pageNum = 1;
                    List<TripSharBean> refreshData = (List<TripSharBean>) refreshBundle.getSerializable("requestData");
                    if (refreshData != null) {
                        loadingBar.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.VISIBLE);
                        mAdapter.refreshData(refreshData);
                    }
                    isLoading = false;
                    refreshListView.onRefreshComplete();
                    break;
                case LOAD_MORE_DATA:
                    Bundle loadMoreBundle = msg.getData();
                    List<TripSharBean> loadMoreBean = (List<TripSharBean>) loadMoreBundle.getSerializable("requestData");
                    refreshListView.onRefreshComplete();
                    isLoading = false;
                    isLoadingMore = false;
                    // An empty page becomes NO_MORE_DATA, which shows the end footer and stops
                    // further paging.
                    if (loadMoreBean != null && loadMoreBean.size() > 0) {
                        mAdapter.loadMoreData(loadMoreBean);
                    } else {
                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                    }
                    break;
                case NO_MORE_DATA:
                    refreshListView.onRefreshComplete();
                    isLoading = false;
                    // isScrollBottom stops any further load-more from onScrollToLast until a
                    // refresh or a new sort clears it.
                    isScrollBottom = true;
                    isLoadingMore = false;
                    if (mAdapter != null) {
                        // With nothing in the adapter, the empty view replaces the list. Otherwise
                        // the existing rows stay and the footer says there is no more.
                        if (mAdapter.getmList().size() == 0) {
                            noDataView.setVisibility(View.VISIBLE);
                            loadingBar.setVisibility(View.GONE);
                            refreshListView.setVisibility(View.GONE);
                        } else {
                            addFooterView(mActivity.getString(R.string.sNoMoreData));
                        }
                    }
                    break;
                case LOAD_FAILED:
                    // A failed next page is asked for again on the next scroll to the end.
                    if (isLoadingMore)
                        pageNum--;
                    isLoading = false;
                    isLoadingMore = false;
                    refreshListView.onRefreshComplete();
                    if (mAdapter != null) {
                        // An empty adapter shows the failure view, and tapping it reloads through
                        // onClick. A filled adapter keeps its rows and shows a failure footer
                        // instead.
                        if (mAdapter.getmList().size() == 0) {
                            loadFailView.setVisibility(View.VISIBLE);
                            loadingBar.setVisibility(View.GONE);
                            refreshListView.setVisibility(View.GONE);
                        } else {
                            addFooterView(mActivity.getString(R.string.sLoadFailed));
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Load-more trigger given to the adapter. It advances pageNum before the request so that
     * getData asks for the next page, and it shows the loading footer at once.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer pos) {
            // Both flags must be clear: only one load-more can run at a time, and none runs after
            // the end has been reached.
            if (!isLoadingMore && !isScrollBottom) {
                pageNum++;
                isLoadingMore = true;
                addFooterView(mActivity.getString(R.string.loading));
                loadMoreData();
            }
        }
    };

    /**
     * Asks for one page of sharings around a freshly read position, within the first
     * RADIUS_WORLDSNAPSHOT radius, sorted by the sortType code; the parameter hides the field of
     * the same name. The reply goes through requestResult with flag 1, so handlerFlag becomes the
     * message code. Example: after two successful scrolls to the end with SORTTIME, it sends
     * pageNum 3, count 20 and sortBy 1.
     */
    private void getData(final int sortType, final int handlerFlag) {
        if (!isLoading) {
            isLoading = true;
            mPoint = CTopWnd.GetPosition();
            Map<String, String> params = new HashMap<>();
            params.put("x", "" + mPoint.x);
            params.put("y", "" + mPoint.y);
            params.put("radius", "" + Constant.RADIUS_WORLDSNAPSHOT[0]);
            params.put("pageNum", "" + pageNum);
            params.put("count", "" + count);
            params.put("sortBy", "" + sortType);
            params.put("sharingType", "" + sharType);
            HttpUtiils.queryTripSharingAroundByPage(params, new DefaultStringCallBack() {
                        @Override
                        public void onComplete(String result, boolean isError) {
                            if (isError) {
                                mHandler.sendEmptyMessage(LOAD_FAILED);
                            } else {
                                requestResult(result, handlerFlag, 1);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Fetches user info for userIds and attaches each result to the bean at the same index, so the
     * callback's list must follow the userIds order and be no longer than the bean list. In nearby
     * sort it re-sorts the beans nearest first, this time by getX and getY, then posts the list to
     * mHandler under handlerFlag.
     */
    private void getListUserInfo(final List<TripSharBean> tripSharBeanList, List<Long> userIds, final int handlerFlag) {
        ChatLogic.getBoobuzInfo(userIds, new ChatLogic.BoobuzInfoCallBack() {
            @Override
            public void boobuzInfo(List<BoobuzInfoBean> list) {
                for (int i = 0; i < list.size(); i++) {
                    BoobuzInfoBean boobuzInfoBean = list.get(i);
                    TripSharBean tripSharBean = tripSharBeanList.get(i);
                    tripSharBean.setBoobuzInfoBean(boobuzInfoBean);
                }
                for (int i = 0; i < tripSharBeanList.size(); i++) {
                    Debuglog.i("附近排序上传", "之前数据" + tripSharBeanList.get(i).getSharingId()+"==="+tripSharBeanList.get(i).getOid());
                }
                if (TripSharFragment.this.sortType == TripSharFragment.this.SORTNEARBY) {
                    Collections.sort(tripSharBeanList, new Comparator<TripSharBean>() {
                        @Override
                        public int compare(TripSharBean lhs, TripSharBean rhs) {
                            int lhsDist = Tools.CalMeterDist((float) lhs.getX(), (float) lhs.getY(), mPoint.x, mPoint.y);
                            int rhsDist = Tools.CalMeterDist((float) rhs.getX(), (float) rhs.getY(), mPoint.x, mPoint.y);
                            Debuglog.i("附近排序上传的X和Y", "lhs.getPosX()" + lhs.getPosX() + " lhs.getPosY()" + lhs.getPosY() + "rhs.getPosX()" + rhs.getPosX() + "rhs.getPosY()" + +rhs.getPosY() + "mPoint.x" + mPoint.x + "mPoint.y" + mPoint.y);
                            return lhsDist - rhsDist;
                        }
                    });
                }

                for (int i = 0; i < tripSharBeanList.size(); i++) {
                    Debuglog.i("附近排序上传", "之后数据" + tripSharBeanList.get(i).getSharingId()+"==="+tripSharBeanList.get(i).getOid());
                }

                Bundle bundle = new Bundle();
                // The list is the ArrayList built in requestResult, so it can be stored as
                // Serializable.
                bundle.putSerializable("requestData", (Serializable) tripSharBeanList);
                Message message = mHandler.obtainMessage();
                message.setData(bundle);
                message.what = handlerFlag;
                mHandler.sendMessage(message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the failure view reloads in the current sort mode and leaves pageNum as it
            // is.
            case com.synoria.buz.R.id.layout_fail:
                loadFailView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                refreshData();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Without arguments the fields keep their defaults, so sharType stays 0.
     */
    private void getArgumentData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            filterConditionBean = (FilterConditionBean) bundle.getSerializable("filterBean");
            sharType = bundle.getInt("sharType");
            hotelType = bundle.getInt("hotelType");
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets to page 1 before refreshData, because getData sends the current pageNum.
        pageNum = 1;
        refreshData();
    }

    /**
     * Left empty, because the list mode only allows pulling from the start.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    private void addFooterView(String textContent) {
        // The tag is used to see whether the footer is shown; if not, it is removed before it is
        // added, so it is never added twice. The text is updated either way.
        View isAddFooter = refreshableView.findViewWithTag(footerTag);
        if (isAddFooter == null) {
            refreshableView.removeFooterView(footerView);
            refreshableView.addFooterView(footerView);
        }
        TextView textView = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
        if (textContent != null) {
            textView.setText(textContent);
        }
    }


    /**
     * Reloads in the current sort mode and clears isScrollBottom so paging can resume. Nearby mode
     * re-queries the rectangle around the stored mPoint, and its result arrives as INIT_DATA.
     * Other modes request the current pageNum with REFRESH_DATA, so callers that need the first
     * page reset pageNum first.
     */
    public void refreshData() {
        isScrollBottom = false;
        if (sortType == SORTNEARBY) {
            getNearbyData();
        } else {
            isLoadingMore = false;
            getData(sortType, REFRESH_DATA);
        }
    }

    /**
     * Chooses the load-more path for the current sort. onScrollToLast has already advanced
     * pageNum.
     */
    public void loadMoreData() {
        if (sortType == SORTNEARBY) {
            loadMoreNearbyData();
        } else {
            getData(sortType, LOAD_MORE_DATA);
        }
    }

    /**
     * In nearby mode no page request is made. With isHaveMoreNearbyData false, it releases
     * isLoading and shows the no-more-data footer.
     */
    public void loadMoreNearbyData() {
        if (!isLoading) {
            isLoading = true;
            if (isHaveMoreNearbyData == false) {
                isLoading = false;
                addFooterView(getString(R.string.sNoMoreData));
            } else {
                if (nearbyTripShareBeanList.size() > 0) {
                    int size = mAdapter.getmList().size();
                    int listSize = nearbyTripShareBeanList.size() - size;
                }
            }
        }
    }

    public void getNearbyDataByPage(int pageNum){
        if (nearbyTripShareBeanList != null) {
            int pageCount = nearbyTripShareBeanList.size()/count+(nearbyTripShareBeanList.size()%count==0?0:1);
        }
    }


    /**
     * Maps the position of the chosen sort option to a sort code: 0 to SORTNEARBY, 1 to SORTTIME,
     * 2 to SORTLIKENUM and 3 to SORTVIEWNUM, storing the caller's isLoadingMore for each. Any
     * other position keeps the current sortType but still sets isSort and reloads from page 1.
     */
    public void sortData(int sortPos, boolean isLoadingMore) {
        switch (sortPos) {
            case 0:
                sortType = SORTNEARBY;
                this.isLoadingMore = isLoadingMore;
                break;
            case 1:
                sortType = SORTTIME;
                this.isLoadingMore = isLoadingMore;
                break;
            case 2:
                sortType = SORTLIKENUM;
                this.isLoadingMore = isLoadingMore;
                break;
            case 3:
                sortType = SORTVIEWNUM;
                this.isLoadingMore = isLoadingMore;
                break;
        }
        isSort = true;
        sortRequest();
    }

    /**
     * Reads the current position, stores it in the filter bean when there is one and in mPoint,
     * then reloads. getNearbyData does not read the position itself, so calling this is what moves
     * the nearby rectangle.
     */
    public void flushData() {
        MPoint mPoint = CTopWnd.GetPosition();
        if (filterConditionBean != null) {
            filterConditionBean.setmPoint(mPoint);
        }
        this.mPoint = mPoint;
        Debuglog.i("地点x和y", "改变" + mPoint.x+"========================"+mPoint.y);
        refreshData();
    }

    /**
     * Opens MapActivity and hands it the sharings now in the adapter as POIs. Each POI sits at the
     * bean's posX and posY and carries the sharing id and type sharType + 2000, for example 2003
     * when sharType is 3. Adding the POIs and setting the show type is posted to zorroHandler, so
     * it runs later on that handler's thread, not inside this call.
     */
    public void jumpToMap() {

        Intent intent = new Intent(mActivity, MapActivity.class);
        startActivity(intent);

        List<TripSharBean> sharingList = mAdapter.getmList();

        // The array is filled before posting and is final so that the Runnable can use it; it
        // holds the positions as they were read here.
        final MapPOI[] mapPOIs = new MapPOI[sharingList.size()];
        for (int i = 0; i < sharingList.size(); i++) {
            TripSharBean bean = sharingList.get(i);
            mapPOIs[i] = new MapPOI();
            mapPOIs[i].m_fPtX = bean.getPosX();
            mapPOIs[i].m_fPtY = bean.getPosY();
            mapPOIs[i].m_poiType = sharType+2000;
            mapPOIs[i].m_lServerId = bean.getSharingId();
        }
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.AddOnlinePOIs(mapPOIs);
                CTopWnd.SetPoiShowType(sharType+2000);
            }
        });

    }
}
