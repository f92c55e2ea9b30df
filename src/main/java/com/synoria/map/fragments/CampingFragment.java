/*
 * Shows a scrollable list of camping points of interest (type 15004) and renders them through
 * HotelAdapter after sorting and filtering. Batches are fetched by native lookups posted to
 * zorroHandler and sent back to mHandler in messages tagged with loadToken. initData bumps that
 * token, so any batch from an earlier load is dropped. Sort types 0 and 5 page through a sorted
 * query in windows of 20. Other sort types run a nearby search that resumes from the last range,
 * sending up to 100 results per message and parking the rest in cacheList. Reaching the last row
 * calls loadMoreData, while filter, sort, setNearBy and resetData either reload from scratch or
 * refilter and resort the loaded rows in place.
 */
package com.synoria.map.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.download.ParseJson;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.HotelFragmentActivity;
import com.synoria.map.HotelInfoBean;
import com.synoria.map.adapters.HotelAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.HotelListBean;
import com.synoria.map.bean.HotelSummary;
import com.synoria.map.logics.FilterLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.views.CurrentMapView;
import com.synoria.views.NoDataView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Only pull-up is handled as a refresh event; pull-down does nothing, and onCreateView turns
 * pulling off entirely.
 */
public class CampingFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{

    public static final int REQUEST_HOTEL_CODE = 1002;
    /**
     * Every accepted batch since the last center change, unfiltered; filtering, the map view and
     * price lookups all read from here.
     */
    private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
    /**
     * Last result of FilterLogic.filterHotel over mAllList, which is what the adapter shows; null
     * until the first batch arrives.
     */
    private List<RecommendPOIBean> mFilterList;
    /**
     * Empty list the adapter is built with; later content reaches it through addDatas.
     */
    private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
    private HotelFragmentActivity mActivity;
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    private HotelAdapter mAdapter;

    private FilterConditionBean filterBean;
    /**
     * Set at the start of initData and never cleared here, so it gates the automatic first load
     * and the no-result hint in filter.
     */
    private boolean isLoad;

    /**
     * Window passed to the sorted query for sort types 0 and 5. It starts at 0 to 20, and after a
     * batch of 20 becomes 20 to 40; a following batch of 7 gives 27 to 47.
     */
    private int begin = 0;
    private int end = 20;
    /**
     * Size of the last batch; 0 makes loadMoreData report that no more data exists.
     */
    private int count;
    /**
     * Range used by the last nearby search; loadMoreData stops once it reaches 50.
     */
    private float range;

    private List<RecommendPOIBean> mLoadList;
    /**
     * Incremented by each initData; messages carrying an older value are ignored by mHandler.
     */
    private int loadToken = 0;

    private TextView firstToolTipTv;
    private TextView secondToolTipTv;
    private View noResultView;

    private View footerView;
    private String footerTag = "footerview";
    private ProgressBar loadingBar;

    private NoDataView noDataView;
    private CurrentMapView currentMapView;

    /**
     * Nearby results past the first 100 of a batch, handed out 100 at a time by loadMoreData
     * before any new lookup.
     */
    private List<RecommendPOIBean> cacheList = new ArrayList<RecommendPOIBean>();

    private int  adminId;

    private MPoint mPoint;

    /**
     * Called by the adapter when the last row is reached. isLoadingMore blocks repeat requests
     * until LOAD_MORE_DATA arrives, and isScrollBottom blocks them for good once the end is
     * reported.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer pos) {
            if(isLoadingMore || isScrollBottom) {
                return;
            }
            isLoadingMore = true;
            addFooterView(mActivity.getString(R.string.loading));
            loadMoreData();
        }
    };

    private boolean isScrollBottom = false;

    private boolean isLoadingMore = false;

    /**
     * Message codes for mHandler; arg1 of every message carries the load token.
     */
    private final int INIT_DATA_LIST = 1;
    private final int NO_DATA = 2;
    private final int LOAD_MORE_DATA = 3;
    private final int NO_MORE_DATA = 4;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HotelFragmentActivity, or this cast throws.
        mActivity = (HotelFragmentActivity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        View view = inflater.inflate(com.synoria.buz.R.layout.fragment_ticket_view,container,false);
        mActivity=(HotelFragmentActivity)getActivity();
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.buz.R.layout.list_footer_view,null);
        // The tag lets addFooterView tell whether the footer is currently in the list.
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshListView = (PullToRefreshListView)view.findViewById(com.synoria.buz.R.id.refresh_list_view);
        // With pulling disabled, more rows are requested through the adapter's scroll callback set
        // below.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshableView = refreshListView.getRefreshableView();
        refreshListView.setOnRefreshListener(this);
        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView)view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView)view.findViewById(R.id.second_tooltip_tv);
        filterBean = (FilterConditionBean)getArguments().getSerializable("filterBean");
        mPoint = filterBean.getmPoint();
        // adminId is 0 when no admin area is selected, and it scopes the sorted queries.
        adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
        mAdapter = new HotelAdapter(mActivity,mAdapterList,filterBean,15004,getString(R.string.sCamping));
        mAdapter.setListView(refreshableView);
        mAdapter.setCallback(callback);
        refreshListView.setAdapter(mAdapter);
        loadingBar = (ProgressBar)view.findViewById(R.id.progress_img);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is false before the view exists, so onActivityCreated covers a hint that
        // arrives early.
        if(!isLoad && isVisibleToUser && isVisible()){
            initData(false,false,false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void addFooterView(String text){
        // The footer is added only when no view with footerTag is shown, after removing it in case
        // it is only scrolled off, so repeated calls just update its text.
        View view = refreshableView.findViewWithTag(footerTag);
        if(view == null){
            refreshableView.removeFooterView(footerView);
            refreshableView.addFooterView(footerView);
        }
        TextView textView = (TextView)footerView.findViewById(com.synoria.buz.R.id.more_text);
        // A null text keeps whatever the footer already shows.
        if(text != null){
            textView.setText(text);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers the case where the page is already marked visible when its views are first built.
        if(!isLoad && getUserVisibleHint()){
            initData(false,false,false);
        }
    }

    // 0 and 5 load paged sorted results; any other value uses the nearby search
    private int sortType = 0;


    /**
     * @param isCenterChange 是否地图中心发生变化导致的刷新
     * @param isResetSort  是否重置过排序方式
     */
    private void initData(final boolean isCenterChange,boolean isResetSort,boolean isResetNearBy){
        // Shows only the spinner until the first message for this load arrives.
        loadingBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        isLoad = true;
        if(isResetSort){//重置了排序方式
            // With isResetSort, isResetNearBy selects sort 6 and the nearby control, otherwise
            // sort 0 and the popular control; the activity is told only when the value changes.
            if(isResetNearBy){
                if(sortType != 6){
                    sortType = 6;
                    mActivity.setCurrSortType(com.synoria.buz.R.id.ll_nearby);
                }
            }else {
                if(sortType != 0){
                    sortType = 0;
                    mActivity.setCurrSortType(com.synoria.buz.R.id.ll_popular);
                }
            }

        }
        // A new center or a reset discards the accumulated list and cacheList, and restarts paging
        // at window 0 to 20 and range 0.
        if(isCenterChange){//中心发生变化，此时要清空原list中的数据
            mAllList.clear();
            isScrollBottom = false;
            isLoadingMore = false;
            // Drops a loading or no-more-data footer left from the old list.
            refreshableView.removeFooterView(footerView);
        }
        // The lookup runs on zorroHandler and hands each batch back in its message to mHandler.
        // The paging fields and cacheList are reset on zorroHandler's thread, after any page load
        // queued before, and the token drops the results of loads started before this one.
        final int token = ++loadToken;
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isCenterChange) {
                    cacheList.clear();
                    range = 0;
                    count = 0;
                    begin = 0;
                    end = 20;
                }
                // Falls back to the current position when the filter carried no point.
                if(mPoint == null){
                    mPoint = CTopWnd.GetPosition();
                }
                RecommendPOIBean[] poiBeans;
                // Types 0 and 5 call the same sorted query with order 1 or 2, then move the window
                // past what was returned; a null result leaves begin unchanged.
                if(sortType==0){
                    poiBeans = CTopWnd.GetRecommendPOIsByTypeSorted(15004,1,begin,end,adminId);
                    begin += (poiBeans == null ? 0 : poiBeans.length);
                    end = begin + 20;
                }else if(sortType==5){
                    poiBeans = CTopWnd.GetRecommendPOIsByTypeSorted(15004,2,begin,end,adminId);
                    begin += (poiBeans == null ? 0 : poiBeans.length);
                    end = begin + 20;
                }else{
                    // Passes the range reached so far and stores the range the search reports, so
                    // the next call continues from there; it starts at 0 after a reset.
                    poiBeans = CTopWnd.GetRecommendPOIsByType(15004, mPoint.x, mPoint.y, range);
                    range = CTopWnd.GetLastNearbySearchRange();
                }
                // count records the batch size, and an empty or null result sends NO_DATA with
                // count set to 0.
                if(poiBeans != null && poiBeans.length > 0){
                    if(sortType==0 ||sortType==5){
                        count = poiBeans.length;
                        mHandler.obtainMessage(INIT_DATA_LIST, token, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(poiBeans))).sendToTarget();
                    }else{
                        count = poiBeans.length;
                        List<RecommendPOIBean> loadList = new ArrayList<RecommendPOIBean>();
                        // A nearby batch of 250 sends 100 now and caches 150, which loadMoreData
                        // later releases as 100 and then 50.
                        for(int i = 0;i<poiBeans.length;i++){
                            if(i < 100){
                                loadList.add(poiBeans[i]);
                            }else{
                                cacheList.add(poiBeans[i]);
                            }
                        }
                        mHandler.obtainMessage(INIT_DATA_LIST, token, 0, loadList).sendToTarget();
                    }

                }else{
                    count = 0;
                    mHandler.obtainMessage(NO_DATA, token, 0).sendToTarget();
                }
            }
        });
    }

    private void loadMoreData(){
        // Keeps the current token, so a reload started before these results arrive makes mHandler
        // discard them.
        final int token = loadToken;
        // count is only 0 after an empty batch, so a short last page still triggers one more
        // query, and that query reports the end.
        if(count == 0 || range >= 50.0f){
            mHandler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
        }else{
            // For nearby sorts, cached results are served first on the calling thread without any
            // lookup, at most 100 per call.
            if(cacheList.size() != 0 && (sortType!=0 && sortType!=5)){
                mLoadList = new ArrayList<RecommendPOIBean>();
                for(Iterator<RecommendPOIBean> iterator = cacheList.iterator(); iterator.hasNext();){
                    RecommendPOIBean bean = iterator.next();
                    mLoadList.add(bean);
                    iterator.remove();
                    if(mLoadList.size() == 100) break;
                }
                mHandler.obtainMessage(LOAD_MORE_DATA, token, 0, mLoadList).sendToTarget();
            }else{
                // Otherwise fetches the next page or range exactly as initData does, but reports
                // results as LOAD_MORE_DATA and an empty result as NO_MORE_DATA.
                SynoriaApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        RecommendPOIBean[] poiBeans ;
                        if(sortType==0){
                            poiBeans = CTopWnd.GetRecommendPOIsByTypeSorted(15004,1,begin,end,adminId);
                            begin += (poiBeans == null ? 0 : poiBeans.length);
                            end = begin + 20;
                        }else if(sortType==5){
                            poiBeans = CTopWnd.GetRecommendPOIsByTypeSorted(15004,2,begin,end,adminId);
                            begin += (poiBeans == null ? 0 : poiBeans.length);
                            end = begin + 20;
                        }else{
                            poiBeans = CTopWnd.GetRecommendPOIsByType(15004, mPoint.x, mPoint.y, range);
                            range = CTopWnd.GetLastNearbySearchRange();
                        }
                        if(poiBeans != null && poiBeans.length > 0){
                            if(sortType==0 ||sortType==5){
                                count = poiBeans.length;
                                mHandler.obtainMessage(LOAD_MORE_DATA, token, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(poiBeans))).sendToTarget();
                            }else{
                                count = poiBeans.length;
                                List<RecommendPOIBean> loadList = new ArrayList<RecommendPOIBean>();
                                for(int i = 0;i<poiBeans.length;i++){
                                    if(i < 100){
                                        loadList.add(poiBeans[i]);
                                    }else{
                                        cacheList.add(poiBeans[i]);
                                    }
                                }
                                mHandler.obtainMessage(LOAD_MORE_DATA, token, 0, loadList).sendToTarget();
                            }

                        }else{
                            count = 0;
                            mHandler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
                        }
                    }
                });

            }

        }
    }

    /**
     * Built without a Looper argument, so it runs messages on the thread that constructs the
     * fragment, where the views are updated.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 != loadToken)
                return;
            switch (msg.what){
                case INIT_DATA_LIST:
                    // Removes the empty-state header and footer from an earlier NO_DATA, sorts the
                    // new batch, appends it, filters everything and scrolls to the top.
                    mLoadList = (List<RecommendPOIBean>) msg.obj;
                    loadingBar.setVisibility(View.GONE);
                    if(noDataView != null){
                        refreshableView.removeFooterView(noDataView);
                    }
                    if(currentMapView != null){
                        refreshableView.removeHeaderView(currentMapView);
                    }
                    if(mPoint == null){
                        mPoint = CTopWnd.GetPosition();
                    }
                    PoiLogic.getInstance().sortHotel(sortType,mLoadList,mPoint);
                    mAllList.addAll(mLoadList);
                    mFilterList = FilterLogic.filterHotel(mAllList,filterBean);
                    mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
                    refreshListView.setSelection(0);
                    // When the filter removes every row, the list is hidden and the no-information
                    // hint is shown instead.
                    if(mFilterList == null || mFilterList.size() < 1){
                        refreshListView.setVisibility(View.GONE);
                        firstToolTipTv.setText(R.string.sNoInformation);
                        noResultView.setVisibility(View.VISIBLE);
                    }else {
                        refreshListView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                    }
                    break;
                case LOAD_MORE_DATA:
                    // Appends the batch and resorts all of mAllList, so new rows mix with earlier
                    // ones by the current sort type.
                    mLoadList = (List<RecommendPOIBean>) msg.obj;
                    isLoadingMore = false;
                    mAllList.addAll(mLoadList);
                    PoiLogic.getInstance().sortHotel(sortType,mAllList,mPoint);
                    mFilterList = FilterLogic.filterHotel(mAllList,filterBean);
                    mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
                    // Ends any pull-up refresh still showing.
                    refreshListView.onRefreshComplete();
                    break;
                case NO_MORE_DATA:
                    // Marks the end of the list so that onScrollToLast stops requesting more; sort
                    // and a reload clear this flag.
                    isScrollBottom = true;
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    refreshListView.onRefreshComplete();
                    break;
                case NO_DATA:
                    // Ends paging and replaces any earlier empty-state views with a new NoDataView
                    // footer and a CurrentMapView header built on that footer's tip text.
                    isScrollBottom = true;
                    loadingBar.setVisibility(View.GONE);
                    mFilterList = new ArrayList<RecommendPOIBean>();
                    mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
                    refreshListView.setVisibility(View.VISIBLE);
                    if(noDataView != null){
                        refreshableView.removeFooterView(noDataView);
                    }
                    if(currentMapView != null){
                        refreshableView.removeHeaderView(currentMapView);
                    }
                    noDataView = new NoDataView(mActivity);
                    TextView tipTextView = noDataView.getTipTextView();
                    currentMapView = new CurrentMapView(mActivity,tipTextView);
                    refreshableView.addHeaderView(currentMapView);
                    refreshableView.addFooterView(noDataView);
                    noResultView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * A null bean is ignored. A changed date or guest count reloads with the current sort, and a
     * changed center reloads with sort reset to 0 once a load has begun. A changed admin area
     * reloads only for sort 0 or 5, whose queries use adminId. Any other change refilters the
     * loaded rows locally.
     */
    public void filter(FilterConditionBean bean){
        if(bean != null){
            this.filterBean = bean;
            adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
            mPoint = filterBean.getmPoint();
            if(!filterBean.isHotelDateChanged() && !filterBean.isHotelPeopleChanged()){
                if(!filterBean.isCenterChange()){
                    if((sortType==0 || sortType==5) && filterBean.isAdminChange()){
                        initData(true,false,false);
                    }else{
                        mFilterList = FilterLogic.filterHotel(mAllList,bean);
                        if(mFilterList != null && mFilterList.size() > 0){
                            // Because the type is unchanged, sort only resorts mFilterList and
                            // refreshes the adapter.
                            sort(sortType);
                            refreshListView.setVisibility(View.VISIBLE);
                            noResultView.setVisibility(View.GONE);
                        }else{
                            if(isLoad){
                                firstToolTipTv.setText(R.string.sNoSearchResult);
                                secondToolTipTv.setText(R.string.sTryAnotherPOI);
                                noResultView.setVisibility(View.VISIBLE);
                                refreshListView.setVisibility(View.GONE);
                                // Passes the empty result so the adapter drops the old rows.
                                mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
                            }
                        }
                    }
                }else{
                    if(isLoad){
                        initData(true,true,false);
                    }
                }
            }else{
                initData(true,false,false);
            }
        }
    }

    /**
     * A reload is needed when the type moves between 0 and 5, or between that paged pair and any
     * nearby type, because the data source differs. For example, 0 to 5 reloads, while 6 to 6 or 0
     * to 0 only resorts mFilterList. Both paging flags are cleared in either case.
     */
    public void sort(int type){
        isScrollBottom = false;
        isLoadingMore = false;
        if((sortType==0 && type == 5)
                || (sortType==5 && type == 0)
                || ((sortType==0 || sortType==5)
                  && (type!=0 && type!=5))
                || ((type==0 || type==5)
                && (sortType!=0 && sortType!=5))
                ){
            sortType = type;
            initData(true,false,false);
        }else{
            sortType = type;
            if(mFilterList != null && mFilterList.size()>0){
                if(mPoint == null){
                    mPoint = CTopWnd.GetPosition();
                }
                PoiLogic.getInstance().sortHotel(type,mFilterList,mPoint);
                mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
                refreshListView.setSelection(0);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Waits 500 ms on mHandler before requesting the next batch.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreData();
            }
        },500);
    }

    /**
     * Reloads from scratch with the current sort and filter.
     */
    public void resetData(){
        isScrollBottom = false;
        isLoadingMore =false;
        initData(true,false,false);
    }

    /**
     * 从mAllList中获取所有的查询数据，发送给Expedia查询
     */
    private void getPriceInfoByList(){
        if(mAllList == null || mAllList.size() == 0) return;
        //遍历数组，有GetExpediaBookingId()且还没有价格信息的，就把BookingId拼接到字符串中
        String bookingId = "";
        List<String> bookingIdList = new ArrayList<>();
        for (int i = 0; i < mAllList.size(); i++) {
            if(!TextUtils.isEmpty(mAllList.get(i).GetExpediaBookingId())){
                if(mAllList.get(i).hotelSummary == null) {
                    String  id = mAllList.get(i).GetExpediaBookingId();
                    bookingId+=id;
                    bookingIdList.add(id);
                    //最后一个数据的时候就不要加","了
                    if(i != mAllList.size()-1){
                        bookingId += ",";
                    }
                }
            }
        }

        long checkIn=filterBean.getCheckIn();
        long checkOut=filterBean.getCheckOut();
        // When no check-in is set, uses one and two days from now as check-in and check-out; the
        // request passes both times in seconds.
        if(checkIn==0){
            Date currentDate = new Date();
            Calendar firstDate = new GregorianCalendar();
            firstDate.setTime(currentDate);
            firstDate.add(Calendar.DATE, 1);
            checkIn=firstDate.getTime().getTime();
            firstDate.add(Calendar.DATE, 1);
            checkOut=firstDate.getTime().getTime();
        }

        String roomGroup = filterBean.getRoomGroup();
        //发送请求，接受数据，然后给mAllList中需要更新的数据一个值，给Adapter
        HttpServicesImp.getInstance().searchExpediaHotelByIdList(Tools.getHotelLocale(),Tools.getHotelCurrencyCode(),bookingId, DateUtils.showDate(checkIn/1000,"MM/dd/yyyy"),DateUtils.showDate(checkOut/1000,"MM/dd/yyyy"),100,roomGroup, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String response, boolean hasMorePage) {
                try {
                    // Each named key is turned into an array before parsing, and every "@" is
                    // removed, so Gson can map the reply onto HotelInfoBean.
                    String tmpJson = ParseJson.jsonToArray(response, "\\\"HotelSummary\\\"");
                    tmpJson = ParseJson.jsonToArray(tmpJson, "\\\"RateInfo\\\"");
                    tmpJson = ParseJson.jsonToArray(tmpJson, "\\\"Surcharge\\\"");
                    tmpJson = ParseJson.jsonToArray(tmpJson, "\\\"RoomRateDetails\\\"");
                    String handleJson = tmpJson.replaceAll("@","");
                    JSONObject object = new JSONObject(handleJson);
                    String resp = object.getString("response");
                    if(resp == null) return;
                    JSONObject obj = new JSONObject(resp);
                    String json = obj.getString("HotelListResponse");
                    if(json == null) return;
                    Gson gson = new Gson();
                    HotelInfoBean hotelList = gson.fromJson(json.toString(), HotelInfoBean.class);
                    if(hotelList == null) return;
                    HotelListBean arr = hotelList.getHotelList();
                    if(arr == null ) return;
                    //然后赋值给mAllList里对应的数据
                    List<HotelSummary> list = arr.getHotelSummary();
                    if(list == null || list.size() == 0) return;
                    for(int i = 0; i <list.size(); i++){
                        // Hotel ids from the reply are compared as strings with each row's booking
                        // id; the first matching row gets the summary and the price flag.
                        long id = list.get(i).getHotelId();
                        for(int j = 0; j < mAllList.size(); j++){
                            RecommendPOIBean bean = mAllList.get(j);
                            String bookID = bean.GetExpediaBookingId();
                            if(bookID.equals(id+"")){
                                bean.hotelSummary = list.get(i);
                                bean.m_bHasExpediaPrice = true;
                                Debuglog.i("hotelId",id + "-->" +bean.m_strTitle);
                                break;
                            }
                        }
                    }
                    //请求过但没有返回价格的，做满房处理
                    for (int i = 0; i < mAllList.size(); i++) {
                        RecommendPOIBean bean = mAllList.get(i);
                        String bookID = bean.GetExpediaBookingId();
                        if(bean.hotelSummary != null) {
                            continue;
                        }
                        if(bookingIdList.contains(bookID)){
                            bean.bNoVacancy = true;
                        }
                    }
                    for (int i = 0; i < mAllList.size(); i++) {
                        RecommendPOIBean bean = mAllList.get(i);
                        String bookID = bean.GetExpediaBookingId();
                        if(bean.hotelSummary != null) {
                            continue;
                        }
                        if(bookingIdList.contains(bookID)){
                            bean.bNoVacancy = true;
                        }
                    }
                    //做了满房处理之后重新筛选
                    mFilterList = FilterLogic.filterHotel(mAllList, filterBean);
                    //被筛选掉的数据已经不显示了，其他的计算出来之后就可以显示了
                    mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
                }catch (Exception e){
                    // Any parse error is printed and ends the update, keeping the matches already
                    // attached and leaving the adapter unchanged.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Debuglog.i("dfa",msg);
            }
        });


    }

    public void jumpToMap() {
        // Shows every loaded row, not only the filtered ones, and tells the map whether the
        // current sort is a nearby kind.
        MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, 15004, Constant.isNearbyKindSort(sortType),filterBean);
    }

    /**
     * Adopts the new filter and reloads with sort forced to nearby type 6.
     */
    public void setNearBy(FilterConditionBean bean) {
        this.filterBean = bean;
        adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
        mPoint = filterBean.getmPoint();
        initData(true,true,true);
    }
}
