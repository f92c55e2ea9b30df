/*
 * Shows a paged, filtered list of one POI category in a TicketAdapter. initData clears what has
 * loaded, raises loadToken and posts a query to SynoriaApplication.zorroHandler. The result comes
 * back to mHandler carrying that token, so replies from older loads are dropped. Reaching the last
 * row, or a pull-up, runs loadMoreData, which continues from the saved begin/end window (sort
 * types 0 and 5) or from the last search range (any other type). filter, sort, resetData and
 * setNearBy either start a fresh load or re-filter and re-sort the rows already held in memory.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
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
 * Tab fragment listing sport POIs. Data is fetched on SynoriaApplication.zorroHandler and then
 * delivered to mHandler on the main thread as INIT_DATA_LIST, NO_DATA, LOAD_MORE_DATA or
 * NO_MORE_DATA.
 */
public class SportFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
    /**
     * Every row loaded since the last initData, before filtering; each page is appended here and
     * the filter is always re-run over the whole list.
     */
    private List<RecommendPOIBean> mAllList = new ArrayList<>();
    private TextView firstToolTipTv;
    private View noResultView;
    private TextView secondToolTipTv;
    /**
     * Point used for sorting and for the range search; it falls back to CTopWnd.GetPosition()
     * wherever it is still null.
     */
    private MPoint mPoint;
    /**
     * 0 when the filter has no selected admin; it is passed only to the index-paged queries.
     */
    private int adminId;
    private PullToRefreshListView refreshListView;
    /**
     * Paging window for sort types 0 and 5, always kept 20 wide: after a page of 20, begin=20 and
     * end=40; after a page of 7, begin=27 and end=47.
     */
    private int begin=0;
    private int end =20;
    /**
     * 0 starts a fresh range search; after each range query it holds the range that CTopWnd
     * reports, which feeds the next query.
     */
    private float range;
    /**
     * Size of the last page fetched; 0 after an empty page, which ends range paging in
     * loadMoreData.
     */
    private int count;
    private View footerView;
    private ListView refreshableView;
    private String footerTag="footerview";
    private List<RecommendPOIBean> mLoadList;
    private FilterConditionBean filterBean;
    private List<RecommendPOIBean> mFilterList;
    /**
     * Set by the first initData and never cleared; it keeps the lazy first load from running twice
     * and tells filter whether the no-result views may be shown.
     */
    private boolean isLoad;
    private ProgressBar loadingBar;
    private AttractionFragmentActivity mActivity;
    private TicketAdapter mAdapter;
    /**
     * Starts empty; rows reach the adapter later through addDatas.
     */
    private List<RecommendPOIBean> mAdapterList = new ArrayList<>();
    private CurrentMapView currentMapView;
    private NoDataView noDataView;
    /**
     * Runs when the adapter reports the last row; the two flags stop a second load while one is
     * pending or after the end has been reached.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer pos) {
            if(!isLoadingMore&&!isScrollBottom){
                isLoadingMore= true;
                addFooterView(mActivity.getString(R.string.loading));
                loadMoreData();
            }
        }
    };

    private boolean isScrollBottom =false;
    private boolean isLoadingMore =false;
    /**
     * Raised by each initData; every posted result carries the value current when its load began.
     */
    private int loadToken=0;
    private final int INIT_DATA_LIST = 1;
    private final int NO_DATA = 2;
    private final int LOAD_MORE_DATA = 3;
    private final int NO_MORE_DATA = 4;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Example: a filter change raises the token from 2 to 3 while a token-2 query is still
            // running; that reply is ignored here.
            if(msg.arg1!=loadToken)
                return;
            switch (msg.what) {
                case INIT_DATA_LIST:
                    mLoadList = (List<RecommendPOIBean>) msg.obj;
                    loadingBar.setVisibility(View.GONE);
                    if(noDataView!=null)
                        refreshableView.removeFooterView(noDataView);
                    if(currentMapView!=null)
                        refreshableView.removeHeaderView(currentMapView);
                    if(mPoint==null)
                        mPoint=CTopWnd.GetPosition();
                    // Only the new page is sorted here; mAllList was cleared in initData, so this
                    // is the first page.
                    PoiLogic.getInstance().sortAttraction(sortType, mLoadList,mPoint);
                    mAllList.addAll(mLoadList);
                    mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
                    noResultView.setVisibility(View.GONE);
                    mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
                    refreshListView.setSelection(0);
                    // The query returned rows, but the filter can still leave none, which shows
                    // the no-information tooltip instead of the list.
                    if (mFilterList==null||mFilterList.size()<1){
                        refreshListView.setVisibility(View.GONE);
                        firstToolTipTv.setText(R.string.sNoInformation);
                        noResultView.setVisibility(View.VISIBLE);
                    }else {
                        refreshListView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                    }
                    break;
                case NO_DATA:
                    // Setting this flag stops the scroll-to-last callback from starting another
                    // load until sort, resetData or a centre change clears it.
                    isScrollBottom =true;
                    loadingBar.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    // The old header and footer are removed first, so repeated NO_DATA replies do
                    // not stack views; the new CurrentMapView receives the NoDataView's tip text
                    // view.
                    if(noDataView!=null)
                        refreshableView.removeFooterView(noDataView);
                    if(currentMapView!=null)
                        refreshableView.removeHeaderView(currentMapView);
                    noDataView = new NoDataView(mActivity);
                    TextView tipTextView = noDataView.getTipTextView();
                    currentMapView = new CurrentMapView(mActivity,tipTextView);
                    refreshableView.addHeaderView(currentMapView);
                    refreshableView.addFooterView(noDataView);
                    mFilterList = new ArrayList<>();
                    mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
                    noResultView.setVisibility(View.GONE);
                    break;
                case LOAD_MORE_DATA:
                    // Cleared before anything else so the next scroll-to-last can request another
                    // page.
                    isLoadingMore = false;
                    mLoadList = (List<RecommendPOIBean>) msg.obj;
                    mAllList.addAll(mLoadList);
                    // The whole list is re-sorted, not only the new page, so rows from different
                    // pages stay in one order.
                    PoiLogic.getInstance().sortAttraction(sortType, mAllList, mPoint);
                    mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
                    mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
                    refreshListView.onRefreshComplete();

                    break;

                case NO_MORE_DATA:
                    isScrollBottom = true;
                    // The loading footer keeps its place; only its text changes, and
                    // isScrollBottom blocks further scroll-triggered loads.
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    refreshListView.onRefreshComplete();

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = (AttractionFragmentActivity) getActivity();
        final View view =  inflater.inflate(com.synoria.buz.R.layout.fragment_ticket_view, container, false);
        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.buz.R.id.refresh_list_view);
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.buz.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshableView = refreshListView.getRefreshableView();

        // Pull gestures are turned off, although the refresh listener below is still registered.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setOnRefreshListener(this);
        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
        // The arguments must hold a "filterBean"; it supplies the starting point and admin.
        filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
        mPoint = filterBean.getmPoint();
        adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
        // 15247 is the POI category of sport places
        mAdapter = new TicketAdapter(mActivity,mAdapterList,filterBean,15247, getString(R.string.sSport));
        mAdapter.setCallback(callback);
        mAdapter.setListView(refreshableView);
        refreshListView.setAdapter(mAdapter);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);

        return view;
    }

    private void addFooterView(String text) {
        // The footer is added only once. Later calls just change its text. The tag lookup misses
        // it while it is scrolled off, so it is removed before it is added.
        final View viewWithTag = refreshableView.findViewWithTag(footerTag);
        if(viewWithTag==null){
            refreshableView.removeFooterView(footerView);
            refreshableView.addFooterView(footerView);
        }
        final TextView text_view = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
        if(text!=null)
            text_view.setText(text);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Lazy first load: this hint may arrive before the view exists, when isVisible() is false,
        // so onActivityCreated covers a fragment that is already visible when created.
        if(!isLoad&&isVisibleToUser&&isVisible())
            initData(false,false,false);
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(!isLoad&&getUserVisibleHint())
            initData(false,false,false);
    }

    private void initData(final boolean isCenterChange,boolean isResetSort,boolean isResetNearBy) {
        loadingBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        isLoad = true;
        // With a reset, sortType is forced to 6 (nearby) or to 0 (popular), and the activity is
        // told only when the value actually changes.
        if(isResetSort){
            if(isResetNearBy){
                if(sortType !=6){
                    sortType=6;
                    mActivity.setCurrSortType(com.synoria.buz.R.id.ll_nearby);
                }
            }else{
                if(sortType !=0){
                    sortType=0;
                    mActivity.setCurrSortType(com.synoria.buz.R.id.ll_popular);
                }
            }
        }

        // A new centre reopens paging; begin and end themselves are reset later on the worker
        // thread.
        if(isCenterChange){
            isScrollBottom=false;
            isLoadingMore=false;
        }
        mAllList.clear();
        refreshListView.setSelection(0);
        // The paging fields are reset on zorroHandler's thread, after any page load queued before,
        // and the token drops the results of loads started before this one.
        final int token = ++loadToken;
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                if(isCenterChange){
                    begin=0;
                    end =20;
                }
                range=0;
                count=0;
                if(mPoint==null)
                    mPoint=CTopWnd.GetPosition();
                RecommendPOIBean[] GetRecommendPOIsByTypeSorted;
                // Type 0 pages by index with mode 1 and type 5 with mode 2; any other type runs a
                // point-and-range query starting from range 0.
                if(sortType ==0){
                    GetRecommendPOIsByTypeSorted = CTopWnd.GetRecommendPOIsByTypeSorted(15247, 1, begin, end,adminId);
                    begin+=GetRecommendPOIsByTypeSorted==null?0:GetRecommendPOIsByTypeSorted.length;
                    end = begin+20;
                }else if(sortType ==5){
                    GetRecommendPOIsByTypeSorted = CTopWnd.GetRecommendPOIsByTypeSorted(15247, 2, begin, end,adminId);
                    begin+=GetRecommendPOIsByTypeSorted==null?0:GetRecommendPOIsByTypeSorted.length;
                    end = begin+20;
                }else{
                    GetRecommendPOIsByTypeSorted = CTopWnd.GetRecommendPOIsByType(15247,mPoint.x,mPoint.y,range);
                    range = CTopWnd.GetLastNearbySearchRange();
                }
                // count records the page size, which the check in loadMoreData reads.
                if(GetRecommendPOIsByTypeSorted!=null&&GetRecommendPOIsByTypeSorted.length>0){
                    count = GetRecommendPOIsByTypeSorted.length;
                    mHandler.obtainMessage(INIT_DATA_LIST,token,0,
                            new ArrayList<RecommendPOIBean>(Arrays.asList(GetRecommendPOIsByTypeSorted))).sendToTarget();
                }else{
                    count=0;
                    mHandler.obtainMessage(NO_DATA,token,0).sendToTarget();

                }
            }
        });
    }

    private void loadMoreData() {
        // The current token is reused, not raised, so this page joins the current load, and it is
        // dropped if initData runs in the meantime.
        final int token = loadToken;
        // Read as (count!=0 && !(range>=50)) || sortType==0 || sortType==5. Index-paged types
        // always query; for example, with count 12 and range 30 the range type queries, but with
        // range 50 it goes straight to NO_MORE_DATA.
        if(count!=0&&!(range>=50)||sortType ==0||sortType ==5){
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    RecommendPOIBean[] GetRecommendPOIsByTypeSorted;
                    if(sortType ==0){
                        GetRecommendPOIsByTypeSorted = CTopWnd.GetRecommendPOIsByTypeSorted(15247, 1, begin, end,adminId);
                        begin+=GetRecommendPOIsByTypeSorted==null?0:GetRecommendPOIsByTypeSorted.length;
                        end = begin+20;
                    }else if(sortType ==5){
                        GetRecommendPOIsByTypeSorted = CTopWnd.GetRecommendPOIsByTypeSorted(15247, 2, begin, end,adminId);
                        begin+=GetRecommendPOIsByTypeSorted==null?0:GetRecommendPOIsByTypeSorted.length;
                        end = begin+20;
                    }else{
                        GetRecommendPOIsByTypeSorted = CTopWnd.GetRecommendPOIsByType(15247,mPoint.x,mPoint.y,range);
                        range = CTopWnd.GetLastNearbySearchRange();
                    }
                    if(GetRecommendPOIsByTypeSorted!=null&&GetRecommendPOIsByTypeSorted.length>0){
                        count = GetRecommendPOIsByTypeSorted.length;
                        mHandler.obtainMessage(LOAD_MORE_DATA,token,0,
                                new ArrayList<RecommendPOIBean>(Arrays.asList(GetRecommendPOIsByTypeSorted))).sendToTarget();
                    }else{
                        count=0;
                        mHandler.obtainMessage(NO_MORE_DATA,token,0).sendToTarget();

                    }
                }
            });
        }else{
            // Carries the same token so the handler accepts it.
            mHandler.obtainMessage(NO_MORE_DATA,token,0).sendToTarget();
        }


    }


    /**
     * 0 and 5 page by index; every other value uses the range query, and 6 is the value forced by
     * a nearby reset.
     */
    private int sortType =0;
    public void filter(FilterConditionBean bean) {
        if(bean==null)
            return;
        filterBean = bean;
        adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
        // A centre change triggers a reload only after the first load; before that, the lazy first
        // load picks up the new mPoint.
        if(filterBean.isCenterChange()){
            mPoint = filterBean.getmPoint();
            if(isLoad)
                initData(true,true,false);
        }else if((sortType ==0||sortType ==5)&&filterBean.isAdminChange()){
                initData(true,false,false);
        }else{
            mFilterList = FilterLogic.filterTicket(mAllList, bean);

            if (mFilterList != null && mFilterList.size() > 0) {
                // sortType is unchanged here, so sort takes its in-place branch, re-sorts
                // mFilterList and clears the paging flags.
                sort(sortType);
                refreshListView.setVisibility(View.VISIBLE);
                noResultView.setVisibility(View.GONE);
            } else {
                if(isLoad){
                    firstToolTipTv.setText(R.string.sNoSearchResult);
                    secondToolTipTv.setText(R.string.sTryAnotherPOI);
                    noResultView.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                    mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
                }

            }
        }
    }

    public void sort(int sortType) {
        isScrollBottom=false;
        isLoadingMore=false;
        // A reload happens when switching between 0 and 5, or between {0,5} and any other type.
        // For example, 0→6 reloads, while 0→0 or 6→7 re-sorts in memory.
        if ((this.sortType ==0&&sortType ==5)||(this.sortType ==5&&sortType ==0)||(this.sortType ==0||this.sortType ==5)&&sortType !=0&&sortType !=5||(sortType ==0||sortType ==5)&&this.sortType !=0&&this.sortType !=5) {
            this.sortType = sortType;
            initData(true,false,false);
        } else {
            // Stored before the early return, so the next load uses the new type even when nothing
            // is listed.
            this.sortType = sortType;
            if (mFilterList == null || mFilterList.size() <= 0){
                return;
            }
            if(mPoint==null)
                mPoint=CTopWnd.GetPosition();
            PoiLogic.getInstance().sortAttraction(sortType, mFilterList,mPoint);
            mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
            refreshListView.setSelection(0);
        }
    }



    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The load runs on the main thread 500 ms later; the worker query itself is still posted
        // from loadMoreData.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreData();
            }
        },500);
    }

    public void resetData() {
        isScrollBottom=false;
        isLoadingMore=false;
        // Keeps the current sortType and restarts paging from the first page.
        initData(true,false,false);
    }

    public void jumpToMap() {
        // Passes every loaded row, not only the filtered ones, together with the filter and
        // whether sortType counts as a nearby sort.
        MapLogic.showRecomPoiOnMapWithFilter(mAllList,mActivity, 15247, Constant.isNearbyKindSort(sortType),filterBean);
    }

    public void setNearBy(FilterConditionBean bean) {
        // Unlike filter, this does not check for null, so bean must be set; it forces sortType 6
        // and reloads from the first page.
        filterBean = bean;
        adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
        mPoint = filterBean.getmPoint();
        initData(true, true, true);
    }
}
