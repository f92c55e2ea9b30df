/*
 * Shows a pageable list of recommended places of type 15010, querying the native CTopWnd layer on
 * SynoriaApplication.zorroHandler and updating the views from mHandler's messages. The first load
 * runs once, when the fragment has been created and is visible. Later reloads come from the public
 * filter, sort, setNearBy and resetData methods, and further pages come from the adapter's
 * scroll-to-last callback. Sort types 0 and 5 page through results with a begin/end index window;
 * every other sort re-queries around mPoint with the search range the native layer last reported.
 * The worker runnables and the handler share the paging fields, sortType and mAllList, and a token
 * makes the handler drop results from queries that a newer reload has superseded.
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
import com.synoria.map.CouponFragmentActivity;
import com.synoria.map.adapters.CouponAdapter;
import com.synoria.map.bean.FilterConditionBean;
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

public class DutyfreeFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>
{
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    /**
     * Every batch received since the last full reload. It is re-sorted on each load-more and local
     * sort, and jumpToMap sends it to the map.
     */
    private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
    /**
     * Handed to the adapter when the adapter is built; no code here writes to it directly.
     */
    private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
    private CouponAdapter mAdapter;
    private CurrentMapView currentMapView;
    private NoDataView noDataView;
    private ProgressBar loadingBar;//loading bar
    /**
     * Used only by nearby-style sorts: each query passes in the range the native search last
     * reached and then stores the range it reports back. loadMoreData stops once this reaches 50.
     * It is reset to 0 only when a reload starts over.
     */
    private float range;
    /**
     * Size of the last batch, set to 0 after a null or empty result; loadMoreData treats 0 as the
     * end of the data.
     */
    private int count;
    /**
     * Set by initData so that the lazy first load starts only once; filter reloads on a centre
     * change only after this is set.
     */
    private boolean isLoad;
    private TextView firstToolTipTv;
    private TextView secondToolTipTv;
    private View footerView;
    private View noResultView;
    private CouponFragmentActivity mActivity;
    private MPoint mPoint;
    private int adminId;
    /**
     * Index window for sort types 0 and 5. After a batch of n items, begin moves up by n and end
     * sits 20 past it: 0–20, then 20–40 after 20 results, then 27–47 if the first batch had only
     * 7.
     */
    private int begin = 0;
    private int end = 20;
    private String footerTag = "footerview";
    /**
     * The adapter calls this when the last row is reached. The two flags stop it from starting a
     * second load while one is running, or after NO_DATA or NO_MORE_DATA has arrived.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer pos) {
            if (!isLoadingMore && !isScrollBottom) {
                isLoadingMore = true;
                addFooterView(mActivity.getString(R.string.loading));
                loadMoreData();
            }
        }
    };
    public DutyfreeFragment() {
    }
    /**
     * Both flags are cleared by sort, resetData and every reload that starts over.
     */
    private boolean isScrollBottom = false;
    private boolean isLoadingMore = false;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        // The cast throws ClassCastException unless the host is a CouponFragmentActivity.
        mActivity= (CouponFragmentActivity) getActivity();
        View view=inflater.inflate(com.synoria.buz.R.layout.fragment_coupon_view, container, false);
        // Inflated without a parent and tagged, so that addFooterView can tell whether it is
        // currently attached.
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.buz.R.layout.list_footer_view,null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshListView= (PullToRefreshListView) view.findViewById(com.synoria.buz.R.id.refresh_list_view);
        // Pull gestures are disabled, so paging is driven by the adapter callback.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshableView = refreshListView.getRefreshableView();
        refreshListView.setOnRefreshListener(this);
        noResultView =  view.findViewById(R.id.no_result_view);
        firstToolTipTv= (TextView) view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
        // 15010 is the same type passed to every native query in this class.
        mAdapter = new CouponAdapter(mActivity, mAdapterList, 15010, getString(R.string.sClothesAndWear));
        mAdapter.setCallback(callback);
        mAdapter.setListView(refreshableView);
        refreshListView.setAdapter(mAdapter);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
        // The fragment needs an arguments bundle with a "filterBean" entry. A missing selected
        // admin gives adminId 0, and a null point is filled in by the worker later.
        filterBean= (FilterConditionBean) getArguments().getSerializable("filterBean");
        mPoint = filterBean.getmPoint();
        adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is still false before the view is attached, so onActivityCreated covers the
        // case where the hint was set earlier.
        if (!isLoad&&isVisibleToUser&&isVisible()) {
            initData(false, false, false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void addFooterView(String text) {
        // The footer is found by its tag while shown and removed before it is added, so it is in
        // the list once; repeated calls only change its text.
        View viewWithTag = refreshableView.findViewWithTag(footerTag);
        if (viewWithTag == null) {
            refreshableView.removeFooterView(footerView);
            refreshableView.addFooterView(footerView);
        }
        TextView textView = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
        if(text!=null){
            textView.setText(text);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isLoad&&getUserVisibleHint()) {
            initData(false, false, false);
        }
    }


    /**
     * Shows the spinner and hides the list until a result arrives. isCenterChange true starts
     * over; isResetSort forces sortType to 6 (if isResetNearBy) or 0, and tells the activity which
     * sort button to mark only when the value actually changes.
     */
    private void initData(final boolean isCenterChange,boolean isResetSort,boolean isResetNearBy){
        loadingBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        isLoad = true;
        if(isResetSort){
            if(isResetNearBy){
                if(sortType!=6){
                    sortType = 6;
                    mActivity.setCurrSortType(com.synoria.buz.R.id.ll_nearby);
                }
            }else{
                if(sortType!=0){
                    sortType = 0;
                    mActivity.setCurrSortType(com.synoria.buz.R.id.ll_popular);
                }
            }
        }

        // This runs on the main thread before the post, so the next INIT_DATA_LIST appends to an
        // empty list. The first load passes false and keeps the initial paging values.
        if(isCenterChange){
            isScrollBottom = false;
            isLoadingMore = false;
            refreshableView.removeFooterView(footerView);
            mAllList.clear();
        }

        // The native query runs on the worker handler. Results come back through mHandler, so the
        // views are only touched on the main thread.
        // The paging fields are reset on zorroHandler's thread, after any page load queued before,
        // and the token drops the results of loads started before this one.
        final int token = ++loadToken;
        SynoriaApplication.zorroHandler.post(new Runnable() {
            public void run() {
                if (isCenterChange) {
                    range = 0;
                    count = 0;
                    begin = 0;
                    end = 20;
                }
                // The point stays null when the filter carried none; the current position is then
                // used and kept for later queries and sorting.
                if(mPoint==null){
                    mPoint = CTopWnd.GetPosition();
                }
                RecommendPOIBean[] list = null;
                // sort types 0 and 5 are paged by index, the others search outward by range
                if(sortType==0){
                    list = CTopWnd.GetRecommendPOIsByTypeSorted(15010, 1,begin,end,adminId);
                    // A null or empty first page sets count to 0 and shows the no-data
                    // placeholders instead of the list.
                    if(list==null||list.length==0){
                        count = 0;
                        mHandler.obtainMessage(NO_DATA, token, 0).sendToTarget();
                    }else{
                        begin = begin + (list==null?0:list.length);
                        end = begin + 20;
                        count = list.length;
                        mHandler.obtainMessage(INIT_DATA_LIST, token, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(list))).sendToTarget();
                    }
                }else if(sortType==5){
                    list = CTopWnd.GetRecommendPOIsByTypeSorted(15010, 2,begin,end,adminId);
                    if(list==null||list.length==0){
                        count = 0;
                        mHandler.obtainMessage(NO_DATA, token, 0).sendToTarget();
                    }else{
                        begin = begin + (list==null?0:list.length);
                        end = begin + 20;
                        count = list.length;
                        mHandler.obtainMessage(INIT_DATA_LIST, token, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(list))).sendToTarget();
                    }
                }else{
                    // The nearby branch has no index window; each call returns places around
                    // mPoint within the growing range.
                    list = CTopWnd.GetRecommendPOIsByType(15010, mPoint.x, mPoint.y, range);
                    // The range is stored even when nothing is found, so the next load continues
                    // from where this search stopped.
                    range = CTopWnd.GetLastNearbySearchRange();
                    if(list==null||list.length==0){
                        count =0;
                        mHandler.obtainMessage(NO_DATA, token, 0).sendToTarget();
                    }else{
                        count = list.length;
                        mHandler.obtainMessage(INIT_DATA_LIST, token, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(list))).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * The message codes mHandler handles; arg1 of each message carries the token of the load that
     * produced it.
     */
    private final int INIT_DATA_LIST =1;
    private final int NO_DATA =2;
    private final int LOAD_MORE_DATA =3;
    private final int NO_MORE_DATA =4;
    /**
     * Built with the default constructor, so the handler runs on the looper of the thread that
     * creates the fragment.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            // A reload increments loadToken, so batches that are still in flight from older
            // queries are discarded here.
            if (msg.arg1 != loadToken)
                return;
            switch (msg.what) {
                case INIT_DATA_LIST:
                    // The new batch is sorted on its own and then appended; any no-data header and
                    // footer left from an earlier empty result are removed first.
                    mLoadList = (List<RecommendPOIBean>) msg.obj;
                    refreshListView.setVisibility(View.VISIBLE);
                    if (noDataView!=null) {
                        refreshableView.removeFooterView(noDataView);
                    }
                    if (currentMapView!=null) {
                        refreshableView.removeHeaderView(currentMapView);
                    }
                    loadingBar.setVisibility(View.GONE);
                    PoiLogic.getInstance().sortShopping(sortType, mLoadList, mPoint);
                    mAllList.addAll(mLoadList);
                    noResultView.setVisibility(View.GONE);
                    mAdapter.addDatas(mLoadList,false);
                    refreshListView.setSelection(0);
                    break;
                // The old placeholder views are removed before new ones are added, so the list
                // holds at most one of each. The map header is given the footer's tip text view,
                // and the adapter is given an empty list.
                case NO_DATA:
                    isScrollBottom = true;
                    loadingBar.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    if (noDataView!=null) {
                        refreshableView.removeFooterView(noDataView);
                    }
                    if (currentMapView!=null) {
                        refreshableView.removeHeaderView(currentMapView);
                    }
                    noDataView = new NoDataView(mActivity);
                    TextView tipTextView = noDataView.getTipTextView();
                    currentMapView = new CurrentMapView(mActivity,tipTextView);
                    refreshableView.addHeaderView(currentMapView);
                    refreshableView.addFooterView(noDataView);
                    noResultView.setVisibility(View.GONE);
                    mAdapter.addDatas(new ArrayList<RecommendPOIBean>(),false);
                    break;
                // The whole accumulated list is re-sorted and passed to the adapter, so items from
                // the new page can move among the earlier ones instead of staying at the end.
                case LOAD_MORE_DATA:
                    mLoadList = (List<RecommendPOIBean>) msg.obj;
                    isLoadingMore = false;
                    mAllList.addAll(mLoadList);
                    PoiLogic.getInstance().sortShopping(sortType, mAllList, mPoint);
                    mAdapter.addDatas(mAllList,false);
                    refreshListView.onRefreshComplete();
                    break;
                // Changes the footer text from loading to no more data. isLoadingMore stays set,
                // but isScrollBottom already blocks the callback.
                case NO_MORE_DATA:
                    isScrollBottom = true;
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    refreshListView.onRefreshComplete();
                    break;
            }
        };
    };

    /**
     * The batch that mHandler's last message carried; the worker hands each batch over in its
     * message.
     */
    private List<RecommendPOIBean> mLoadList;
    /**
     * Only initData increments this, on the main thread; page loads reuse the current value.
     */
    private int loadToken = 0;
    /**
     * Starts no query when the last batch was empty or the range has reached 50. Index sorts leave
     * range at 0, so for them only count decides. The token is captured before the post, so a
     * reload that starts meanwhile makes these results stale.
     */
    private void loadMoreData(){
        final int token = loadToken;
        if(count == 0||range>=50){//means there is no more data
            mHandler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
        }else{
            SynoriaApplication.zorroHandler.post(new Runnable() {
                public void run() {
                    RecommendPOIBean[] list = null;
                    if(sortType==0){
                        list = CTopWnd.GetRecommendPOIsByTypeSorted(15010, 1,begin,end,adminId);
                        // Equivalent to the null-or-empty test in initData.
                        if(list !=null &&list.length==0 || list == null){
                            count = 0;
                            mHandler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
                        }else{
                            begin = begin + list.length;
                            end = begin + 20;
                            count = list.length;
                            mHandler.obtainMessage(LOAD_MORE_DATA, token, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(list))).sendToTarget();
                        }
                    }else if(sortType==5){
                        list = CTopWnd.GetRecommendPOIsByTypeSorted(15010, 2,begin,end,adminId);
                        if(list !=null &&list.length==0 || list == null ){
                            count = 0;
                            mHandler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
                        }else{
                            begin = begin + list.length;
                            end = begin + 20;
                            count = list.length;
                            mHandler.obtainMessage(LOAD_MORE_DATA, token, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(list))).sendToTarget();
                        }
                    }else{
                        list = CTopWnd.GetRecommendPOIsByType(15010, mPoint.x, mPoint.y, range);
                        range = CTopWnd.GetLastNearbySearchRange();
                        if(list==null||list.length==0){
                            count =0;
                            mHandler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
                        }else{
                            count = list.length;
                            mHandler.obtainMessage(LOAD_MORE_DATA, token, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(list))).sendToTarget();
                        }
                    }
                }
            });
        }
    }

    private FilterConditionBean filterBean = new FilterConditionBean();
    /**
     * 0 and 5 are the index-paged sorts and 6 is the nearby sort that setNearBy selects; any other
     * value goes through the range-based branch.
     */
    private int sortType =0;
    /**
     * A null bean is ignored. A centre change moves mPoint and, once a load has started, starts
     * over with the sort reset to 0. Otherwise only the index-paged sorts reload, and only when
     * the admin changed, because the nearby query does not use adminId.
     */
    public void filter(FilterConditionBean bean){
        if (bean!=null) {
            filterBean = bean;
            adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
            if (filterBean.isCenterChange()) {
                mPoint = filterBean.getmPoint();
                if(isLoad){
                    initData(true, true, false);
                }
            }else {
                if(sortType==0||sortType==5){
                    if(filterBean.isAdminChange()){
                        initData(true, false, false);
                    }
                }
            }
        }
    }

    public void sort(int sortType){
        isScrollBottom = false;
        isLoadingMore = false;
        // Reloads when switching between 0 and 5, or between one of them and any other sort,
        // because the query itself changes. Example: going from 0 to 6 reloads, but going from 6
        // to a different nearby-style sort does not.
        if((this.sortType==0&&sortType==5)
                ||(this.sortType==5&&sortType==0)
                ||((this.sortType==0||this.sortType==5)&&(sortType!=0&&sortType!=5))
                ||((sortType ==0||sortType ==5)&&(this.sortType !=0&&this.sortType != 5))){
            this.sortType = sortType;
            initData(true, false, false);
        }else{
            // In the same family, or when the current sort is picked again, the loaded items are
            // only re-sorted locally and the list jumps back to the top. An empty list is left
            // alone.
            this.sortType = sortType;
            if(mAllList!=null&&mAllList.size()>0){
                PoiLogic.getInstance().sortShopping(sortType, mAllList, mPoint);
                mAdapter.addDatas(mAllList, false);
                refreshListView.setSelection(0);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Waits 500 ms on the main handler before loading, and then uses the same paging path as
        // the scroll callback.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreData();
            }
        },500);
    }

    /**
     * Starts over with the current sort and filter, clearing the end-of-data and loading flags
     * first.
     */
    public void  resetData(){
        isScrollBottom = false;
        isLoadingMore = false;
        initData(true,false,false);
    }

    public void jumpToMap(){
        // Sends every loaded item, not just the visible page, together with whether the current
        // sort is a nearby kind.
        MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, 15010, Constant.isNearbyKindSort(sortType),filterBean);
    }

    /**
     * Applies the bean without a null check, forces the nearby sort 6 and starts over from page
     * one.
     */
    public void setNearBy(FilterConditionBean bean){
        filterBean= bean;
        adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
        mPoint = filterBean.getmPoint();
        initData(true, true, true);
    }
}
