/*
 * Shows a pageable, filterable and sortable list of attraction POIs fetched from CTopWnd and
 * displayed through a TicketAdapter. initData and loadMoreData run their CTopWnd query as a
 * Runnable posted to SynoriaApplication.zorroHandler, store the batch in mLoadList and send a
 * message code to mHandler. handleMessage then appends the batch to mAllList, sorts through
 * PoiLogic, filters through FilterLogic into mFilterList and hands that list to the adapter. Sort
 * types 0 and 5 page through results with the begin/end window and adminId, while every other sort
 * type runs a nearby search around mPoint with a range carried over from the previous search. The
 * first load waits until the fragment is both created and visible; filter, sort, resetData and
 * setNearBy then choose between a full reload and a local re-sort or re-filter of data already
 * held.
 */
package com.synoria.map.fragments;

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

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.AttractionFragmentActivity;
import com.synoria.map.adapters.TicketAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.FilterLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.CurrentMapView;
import com.synoria.views.NoDataView;
import com.dorlanor.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *	景点
 */
public class ViatorAttractionFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView refreshListView;
    /**
     * The inner ListView of refreshListView; header and footer views are added to and removed from
     * this one.
     */
    private ListView refreshableView;
    private AttractionFragmentActivity mActivity;
    private View footerView;
    private TicketAdapter mAdapter;
    private FilterConditionBean filterBean;
    private MPoint mPoint;
    /******保存最新获取的景点数据*******/
    private List<RecommendPOIBean> mLoadList;
    /******返回搜索结果所有数据，用于排序*******/
    private List<RecommendPOIBean> mAllList = new ArrayList<>();
    /******保存筛选后的集合数据*******/
    private List<RecommendPOIBean> mFilterList;
    /******保存加载后的集合数据(adapter List)*******/
    private List<RecommendPOIBean> mAdapterList = new ArrayList<>();
    /**
     * Admin id passed to the paged queries for sort types 0 and 5; it is 0 when the filter has no
     * selected admin.
     */
    private int adminId;
    /**
     * Paging window for sort types 0 and 5: begin advances by the number of rows actually returned
     * and end is always begin + 20.
     */
    private int begin = 0, end = 20;
    /**
     * Nearby search range, read back from CTopWnd.GetLastNearbySearchRange after each nearby query
     * and passed into the next one; loadMoreData stops nearby paging once it reaches 50.
     */
    private float range;
    /**
     * Size of the last fetched batch, or 0 when the last query returned nothing.
     */
    private int count;
    private View noResultView;
    private TextView firstToolTipTv;
    private TextView secondToolTipTv;
    private NoDataView noDataView;
    private CurrentMapView currentMapView;
    private ProgressBar loadingBar;
    /**
     * Tag set on footerView so addFooterView can tell whether the footer is already in the list.
     */
    private String footerTag = "footerview";
    /**
     * Set by the first initData call so the lazy first load in setUserVisibleHint or
     * onActivityCreated runs only once.
     */
    private boolean isLoad;
    /**
     * Current sort type: 0 and 5 use the paged sorted queries, any other value uses the nearby
     * search, and 6 is the value forced by setNearBy.
     */
    private int sortType = 0;

    /**
     * The adapter calls this when the list is scrolled to its last row, which is how more data is
     * requested while pull-to-refresh is disabled.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer pos) {
            // isLoadingMore blocks a second request until LOAD_MORE_DATA clears it, and
            // isScrollBottom blocks all requests after NO_DATA or NO_MORE_DATA until a reload or
            // sort resets it.
            if (!isLoadingMore && !isScrollBottom ) {
                isLoadingMore = true;
                addFooterView(mActivity.getString(R.string.loading));
                loadMoreData();
            }
        }
    };

    /**
     * True once a query reports no further rows.
     */
    private boolean isScrollBottom = false;
    /**
     * True while a load-more query is in flight.
     */
    private boolean isLoadingMore = false;
    /**
     * Builds the views and the adapter only; no data is requested here, the first load is left to
     * onActivityCreated or setUserVisibleHint.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mActivity = (AttractionFragmentActivity)getActivity();
        View view = inflater.inflate(com.synoria.buz.R.layout.fragment_ticket_view, container, false);
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.buz.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshListView = (PullToRefreshListView)view.findViewById(com.synoria.buz.R.id.refresh_list_view);
        // Pulling is switched off, so further pages come through the adapter's scroll callback
        // instead.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setOnRefreshListener(this);
        refreshableView = refreshListView.getRefreshableView();
        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
        // The arguments must carry a FilterConditionBean under "filterBean"; the next lines
        // dereference it without a null check.
        filterBean = (FilterConditionBean)getArguments().getSerializable("filterBean");
        mPoint = filterBean.getmPoint();
        adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
        mAdapter = new TicketAdapter(mActivity, mAdapterList, filterBean, 15250, getString(R.string.sTopAttraction));
        mAdapter.setCallback(callback);
        mAdapter.setListView(refreshableView);
        refreshListView.setAdapter(mAdapter);
        loadingBar = (ProgressBar)view.findViewById(R.id.progress_img);
        return view;
    }

    /**
     * Message codes sent from the query Runnables to mHandler, one for each outcome of initData
     * and loadMoreData.
     */
    private final int INIT_DATA_LIST = 1;
    private final int NO_DATA = 2;
    private final int LOAD_MORE_DATA = 3;
    private final int NO_MORE_DATA = 4;
    /**
     * new Handler() binds to the looper of the thread that constructs the fragment, so every view
     * update in handleMessage runs there rather than inside the query Runnable.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case INIT_DATA_LIST:{
                    loadingBar.setVisibility(View.GONE);
                    if (noDataView != null)
                        refreshableView.removeFooterView(noDataView);
                    if (currentMapView != null)
                        refreshableView.removeHeaderView(currentMapView);
                    // A filter may carry no centre point; the current position from CTopWnd is
                    // then used for distance sorting.
                    if (mPoint == null){
                        mPoint = CTopWnd.GetPosition();
                    }
                    // Only the new batch is sorted here, then appended to mAllList; LOAD_MORE_DATA
                    // instead re-sorts the whole of mAllList.
                    PoiLogic.getInstance().sortAttraction(sortType, mLoadList, mPoint);
                    mAllList.addAll(mLoadList);
                    mFilterList = FilterLogic.filterTicket(mAllList,filterBean);
                    noResultView.setVisibility(View.GONE);
                    // The adapter always receives the filtered list, never mAllList, so rows
                    // dropped by the filter stay in mAllList for later re-filters and for
                    // jumpToMap.
                    mAdapter.addDatas(mFilterList,false, filterBean, mPoint);
                    refreshListView.setSelection(0);
                    // A non-empty fetch can still filter down to nothing, in which case the list
                    // is hidden and the no-information message shown.
                    if (mFilterList == null || mFilterList.size() < 1){
                        refreshListView.setVisibility(View.GONE);
                        firstToolTipTv.setText(R.string.sNoInformation);
                        noResultView.setVisibility(View.VISIBLE);
                    }
                    else {
                        refreshListView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                    }
                }
                    break;
                case NO_DATA:{
                    // Stops the scroll callback from asking for more after an empty first load.
                    isScrollBottom = true;
                    loadingBar.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    // The previous no-data header and footer are removed before fresh ones are
                    // created, so repeated empty loads don't stack them.
                    if (noDataView != null)
                        refreshableView.removeFooterView(noDataView);
                    if (currentMapView != null)
                        refreshableView.removeHeaderView(currentMapView);
                    noDataView = new NoDataView(mActivity);
                    TextView tipTextView = noDataView.getTipTextView();
                    currentMapView = new CurrentMapView(mActivity, tipTextView);
                    refreshableView.addHeaderView(currentMapView);
                    refreshableView.addFooterView(noDataView);
                    noResultView.setVisibility(View.GONE);
                    // The adapter is handed an empty list so rows from an earlier load are
                    // cleared.
                    mFilterList = new ArrayList<>();
                    mAdapter.addDatas(mFilterList,false, filterBean, mPoint);
                }
                    break;
                case LOAD_MORE_DATA:{
                    // Clearing this lets the scroll callback request the next page.
                    isLoadingMore = false;
                    mAllList.addAll(mLoadList);
                    // The whole list is re-sorted because a nearby batch may hold rows that belong
                    // between rows already shown.
                    PoiLogic.getInstance().sortAttraction(sortType, mAllList, mPoint);
                    mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
                    mAdapter.addDatas(mFilterList,false, filterBean, mPoint);
                    refreshListView.onRefreshComplete();
                }
                    break;
                // There is no more data, so loading stops until sort(), resetData() or a centre
                // change clears isScrollBottom.
                case NO_MORE_DATA:{
                    isScrollBottom = true;
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    refreshListView.onRefreshComplete();
                }
                    break;
            }
        }
    };

    /**
     * The footer is looked up by its tag and, when not shown, removed before it is added, so it is
     * in the list at most once. Later calls only change its text.
     */
    private void addFooterView(String text) {
        View viewWithTag = refreshableView.findViewWithTag(footerTag);
        if (viewWithTag == null){
            refreshableView.removeFooterView(footerView);
            refreshableView.addFooterView(footerView);
        }
        TextView textView = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
        if (text != null)
            textView.setText(text);
    }

    /**
     * Lazy first load: it runs when the fragment becomes visible to the user after its view
     * exists, unless initData has already run.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (!isLoad && isVisibleToUser && isVisible()){
            initData(false, false, false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Covers the case where the fragment is already marked visible when its activity is created,
     * for example the first page of a pager.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isLoad && getUserVisibleHint())
            initData(false, false, false);
    }

    /**
     * 获取景点集合数据
     * @param isCenterChange 中心点是否改变，若改变则需要清除所有数据
     * @param isResetSort 是否需要重置排序
     */
    private void initData(final boolean isCenterChange, boolean isResetSort, boolean isResetNearBy){
        // Only the spinner stays visible until handleMessage shows either the list or the
        // no-result view.
        loadingBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        // Set before the query is posted so the lazy-load triggers cannot start a second first
        // load.
        isLoad = true;
        // With isResetNearBy the sort switches to 6, otherwise back to 0; the activity's sort
        // control is updated only when the type actually changes.
        if (isResetSort){
            if (isResetNearBy){
                if (sortType != 6){
                    sortType = 6;
                    mActivity.setCurrSortType(com.synoria.buz.R.id.ll_nearby);
                }
            }
            else if (sortType != 0 ){
                sortType = 0;
                mActivity.setCurrSortType(com.synoria.buz.R.id.ll_popular);
            }
        }
        // A centre change drops all loaded rows and restarts paging at begin 0, end 20 with range
        // 0; without it, the fetched batch is appended to whatever mAllList already holds.
        if (isCenterChange){
            mAllList.clear();
            range = 0;
            count = 0;
            begin = 0;
            end = 20;
            isScrollBottom = false;
            isLoadingMore = false;
        }
        // The query and the updates to begin, end, range, count and mLoadList happen in this
        // Runnable; only the message code goes back to mHandler.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                RecommendPOIBean[] recommendPOIBean;
                if (mPoint == null){
                    mPoint = CTopWnd.GetPosition();
                }
                // Paging example: with begin 0 and end 20, a batch of 20 moves the window to
                // 20..40, while a batch of 7 moves it to 27..47.
                if (sortType == 0){
                    recommendPOIBean = CTopWnd.GetRecommendPOIsByTypeSorted(15250,1, begin, end, adminId);
                    begin += recommendPOIBean == null ? 0 : recommendPOIBean.length;
                    end = begin + 20;
                }
                else if (sortType == 5){
                    recommendPOIBean = CTopWnd.GetRecommendPOIsByTypeSorted(15250,2, begin, end, adminId);
                    begin += recommendPOIBean == null ? 0 : recommendPOIBean.length;
                    end = begin + 20;
                }
                else {
                    // Nearby search around mPoint; it takes neither adminId nor the begin/end
                    // window.
                    recommendPOIBean = CTopWnd.GetRecommendPOIsByType(15250, mPoint.x, mPoint.y, range);
                    range = CTopWnd.GetLastNearbySearchRange();
                }
                // Null and empty results both count as no data.
                if (recommendPOIBean != null && recommendPOIBean.length > 0)
                {
                    count = recommendPOIBean.length;
                    mLoadList = new ArrayList<>(Arrays.asList(recommendPOIBean));
                    mHandler.sendEmptyMessage(INIT_DATA_LIST);
                }
                else {
                    count = 0;
                    mHandler.sendEmptyMessage(NO_DATA);
                }
            }
        });
    }

    /**
     * 加载更多数据
     */
    private void loadMoreData(){
        // For nearby sort types, an empty last batch or a range of 50 or more ends paging without
        // another query; for types 0 and 5 the query always runs and an empty page is reported as
        // NO_MORE_DATA instead.
        if (count == 0 || range >= 50f )
        {
            if (sortType != 0 && sortType != 5){
                mHandler.sendEmptyMessage(NO_MORE_DATA);
                return;
            }
        }
        // Same queries as initData, but success is sent as LOAD_MORE_DATA so the batch is appended
        // to the rows already held.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                RecommendPOIBean[] recommendPOIBean;
                if (sortType == 0){
                    recommendPOIBean = CTopWnd.GetRecommendPOIsByTypeSorted(15250,1, begin, end, adminId);
                    begin += recommendPOIBean == null ? 0 : recommendPOIBean.length;
                    end = begin + 20;
                }
                else if (sortType == 5){
                    recommendPOIBean = CTopWnd.GetRecommendPOIsByTypeSorted(15250,2, begin, end, adminId);
                    begin += recommendPOIBean == null ? 0 : recommendPOIBean.length;
                    end = begin + 20;
                }
                else {
                    recommendPOIBean = CTopWnd.GetRecommendPOIsByType(15250, mPoint.x, mPoint.y, range);
                    range = CTopWnd.GetLastNearbySearchRange();
                }
                if (recommendPOIBean != null && recommendPOIBean.length > 0)
                {
                    count = recommendPOIBean.length;
                    mLoadList = new ArrayList<>(Arrays.asList(recommendPOIBean));
                    mHandler.sendEmptyMessage(LOAD_MORE_DATA);
                }
                else {
                    count = 0;
                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                }
            }
        });
    }
    /**
     * 筛选
     * @param bean 筛选bean
     */
    public void filter(FilterConditionBean bean){
        // A null bean is ignored. Otherwise the bean replaces filterBean and adminId is refreshed
        // from it before the three cases below are checked.
        if (bean != null){
            filterBean = bean;
            adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
            if (filterBean.isCenterChange()){
                // After a centre change the rows are reloaded and the sort is reset, but only if a
                // first load already ran; otherwise the lazy first load will use the new point.
                mPoint = filterBean.getmPoint();
                //如果更换中心点则需重新加载数据
                if (isLoad)
                    initData(true, true, false);
            }
            else if((sortType == 0 || sortType == 5) && filterBean.isAdminChange()){
                // Only the paged sort types pass adminId to CTopWnd, so an admin change reloads
                // for them, while nearby types just re-filter below.
                initData(true, false, false);
            }
            else
            {
                // Re-filters the rows already held, with no new query.
                mFilterList = FilterLogic.filterTicket(mAllList,bean);
                if (mFilterList != null && mFilterList.size() > 0){
                    // sort is called with the unchanged type, so it takes its local branch and
                    // re-sorts mFilterList into the adapter; it also clears isScrollBottom and
                    // isLoadingMore.
                    sort(sortType);
                    refreshListView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                }
                else if (isLoad){
                    // The empty-result message is shown only after a first load, so a filter
                    // applied before any data arrived leaves the spinner state alone.
                    firstToolTipTv.setText(R.string.sNoSearchResult);
                    secondToolTipTv.setText(R.string.sTryAnotherPOI);
                    noResultView.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                    mAdapter.addDatas(mFilterList,false, filterBean, mPoint);
                }
            }

        }
    }



    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * Waits 500 ms on mHandler before requesting the next page.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreData();
            }
        }, 500L);
    }

    /**
     * Reloads from CTopWnd when the query changes, otherwise re-sorts the filtered rows already
     * shown; either way the no-more-data and loading flags are cleared.
     */
    public void sort(int sortType){
        isScrollBottom = false;
        isLoadingMore = false;
        // A reload is needed when moving between 0 and 5 or between the paged group {0, 5} and any
        // other type: 0 to 5 or 5 to 6 reloads, while 6 to 3 or 0 to 0 only re-sorts locally.
        if (this.sortType == 0 && sortType == 5 ||
                this.sortType == 5 && sortType ==0 ||
                (this.sortType == 0 || this.sortType == 5) && (sortType != 0 && sortType != 5) ||
                (sortType == 0 || sortType == 5) && (this.sortType !=0 && this.sortType != 5)){
            this.sortType = sortType;
            initData(true, false, false);
        }
        else {
            // The new type is stored before the local sort so later loads and jumpToMap use it.
            this.sortType = sortType;
            if (mFilterList != null && mFilterList.size() > 0){
                if (mPoint == null){
                    mPoint = CTopWnd.GetPosition();
                }
                PoiLogic.getInstance().sortAttraction(sortType, mFilterList, mPoint);
                mAdapter.addDatas(mFilterList,false, filterBean, mPoint);
                refreshListView.setSelection(0);
            }
        }
    }

    /**
     * Full reload with the current sort type: mAllList and the paging state are cleared first.
     */
    public void resetData(){
        initData(true,false, false);
    }
    /**
     * 在地图上显示景点(数据源为所有已加载的数据)
     */
    public void jumpToMap(){


        // The map receives every loaded row in mAllList, not the filtered list, along with
        // filterBean and whether the current sort type counts as a nearby sort.
        MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, 15250, Constant.isNearbyKindSort(sortType),filterBean);
    }

    /**
     * Adopts the bean's centre point and admin, then reloads with the sort forced to type 6,
     * whatever the current type is.
     */
    public void setNearBy(FilterConditionBean bean) {
        filterBean = bean;
        adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
        mPoint = filterBean.getmPoint();
        initData(true, true, true);

    }
}
