/*
 * Shows a paged, filterable and sortable list of recommended points of interest of one fixed type
 * in a pull-to-refresh list. initData starts a fresh query and loadMoreData fetches the next page,
 * both on SynoriaApplication.zorroHandler's thread. Results go to mHandler tagged with loadToken,
 * so batches from superseded loads are dropped. Received beans build up in mAllList, and every
 * message re-filters it through FilterLogic into mFilterList, which is handed to the adapter.
 * Orders 0 and 5 page by index windows of 20; other orders page by a search range that CTopWnd
 * reports back.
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
import com.synoria.map.EatFragmentActivity;
import com.synoria.map.adapters.RestaurantAdapter;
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

public class BrunchFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private List<RecommendPOIBean> mLoadList;
    /**
     * Incremented by every initData and sent as arg1 of each result message, so handleMessage can
     * tell current results from stale ones.
     */
    private int loadToken = 0;
    /**
     * Every bean received since the last reset with isCenterChange; filtering and jumpToMap both
     * start from this list.
     */
    private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
    private List<RecommendPOIBean> mFilterList;
    /**
     * Only passed to the adapter's constructor; later data reaches the adapter through addDatas.
     */
    private List<RecommendPOIBean> mAdapterList = new ArrayList<>();
    private PullToRefreshListView refreshListView;
    private RestaurantAdapter mAdapter;
    public final int REQUEST_HOTEL_CODE = 1002;
    private EatFragmentActivity mActivity;
    private ListView refreshableView;
    /**
     * Index window for orders 0 and 5. After each fetch, begin advances by the number of beans
     * returned and end becomes begin + 20: a first fetch of 0..20 that returns 7 beans leaves
     * begin 7 and end 27.
     */
    private int begin = 0;
    private int end = 20;
    private String footerTag = "footerview";
    private View footerView;
    /**
     * Search range for the other orders: reset to 0 on a reload, then set to what
     * GetLastNearbySearchRange reports after each query; loadMoreData stops paging once it reaches
     * 50.
     */
    private float range;
    private NoDataView noDataView;
    private CurrentMapView currentMapView;
    /**
     * Starts at most one load-more at a time, and none after the end has been reached; both flags
     * are cleared by sort and a reload.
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
    private FilterConditionBean filterBean;
    /**
     * Size of the most recent batch, 0 when a query returns nothing; for range-paged orders a zero
     * count ends paging.
     */
    private int count;
    /**
     * Set by NO_DATA and NO_MORE_DATA so that scrolling to the last row no longer starts a load.
     */
    private boolean isScrollBottom = false;
    private boolean isLoadingMore = false;
    /**
     * Set by the first initData so that setUserVisibleHint and onActivityCreated start only one
     * initial load; filter also checks it before reloading or showing an empty result.
     */
    private boolean isLoad;
    private final  int INIT_DATA_LIST=1;
    private final  int NO_DATA=2;
    private  final  int LOAD_MORE_DATA=3;
    private final int NO_MORE_DATA=4;
    private View noResultView;
    private TextView firstToolTipTv;
    private TextView secondToolTipTv;
    /**
     * 0 when the filter has no selected admin; only the index-paged queries for orders 0 and 5 use
     * it.
     */
    private int adminId;
    /**
     * Position for range queries and sorting, taken from the filter bean and replaced by
     * CTopWnd.GetPosition() wherever it is null.
     */
    private MPoint mPoint;
    private ProgressBar loadingBar;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Results carrying an older token belong to a load that a later initData replaced.
            if (msg.arg1 != loadToken)
                return;
            switch (msg.what) {
                case INIT_DATA_LIST:
                    // The fresh batch is sorted on its own and then appended; on the first load,
                    // or after a reset cleared mAllList, it forms the whole list.
                    mLoadList = (List<RecommendPOIBean>) msg.obj;
                    loadingBar.setVisibility(View.GONE);
                    // Removes the empty-state header and footer that an earlier NO_DATA result may
                    // have added.
                    if (noDataView != null) {
                        refreshableView.removeFooterView(noDataView);
                    }
                    if (currentMapView != null) {
                        refreshableView.removeHeaderView(currentMapView);
                    }
                    if (mPoint == null) {
                        mPoint = CTopWnd.GetPosition();
                    }
                    PoiLogic.getInstance().sortRestaurant(sortType, mLoadList, mPoint);
                    mAllList.addAll(mLoadList);
                    mFilterList = FilterLogic.filterRestaurant(mAllList, filterBean);
                    noResultView.setVisibility(View.GONE);
                    mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
                    refreshListView.setSelection(0);
                    // If filtering leaves nothing, the list is hidden and noResultView is shown
                    // with the no-information text.
                    if (mFilterList == null || mFilterList.size() < 1) {
                        refreshListView.setVisibility(View.GONE);
                        firstToolTipTv.setText(R.string.sNoInformation);
                        noResultView.setVisibility(View.VISIBLE);
                    } else {
                        refreshListView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                    }

                    break;
                case NO_DATA:
                    // With no results, the list stays visible with a CurrentMapView header and a
                    // NoDataView footer instead of noResultView. The footer's tip text view is
                    // handed to the header. The adapter gets an empty list.
                    isScrollBottom = true;
                    loadingBar.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    if (noDataView != null) {
                        refreshableView.removeFooterView(noDataView);
                    }
                    if (currentMapView != null) {
                        refreshableView.removeHeaderView(currentMapView);
                    }
                    // New instances are created on every NO_DATA; the old ones were removed just
                    // above, so at most one of each is attached.
                    noDataView = new NoDataView(mActivity);
                    TextView tipTextView = noDataView.getTipTextView();
                    currentMapView = new CurrentMapView(mActivity,tipTextView);
                    refreshableView.addHeaderView(currentMapView);
                    refreshableView.addFooterView(noDataView);
                    mFilterList = new ArrayList<>();
                    mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
                    noResultView.setVisibility(View.GONE);

                    break;
                case LOAD_MORE_DATA:
                    mLoadList = (List<RecommendPOIBean>) msg.obj;
                    // Clearing isLoadingMore lets the next scroll to the end fetch again. The
                    // whole mAllList is re-sorted because the new page has to be merged into the
                    // existing order.
                    isLoadingMore = false;
                    mAllList.addAll(mLoadList);
                    PoiLogic.getInstance().sortRestaurant(sortType, mAllList, mPoint);
                    mFilterList = FilterLogic.filterRestaurant(mAllList, filterBean);
                    mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
                    refreshListView.onRefreshComplete();
                    break;
                case NO_MORE_DATA:
                    // isLoadingMore stays set here, so together with isScrollBottom the scroll
                    // callback stays inactive until sort or a reload clears both.
                    isScrollBottom = true;
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    refreshListView.onRefreshComplete();
                    break;
            }
        }
    };
    // 0: popular, 5: second sorted order, 6: nearby
    private int sortType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(com.synoria.buz.R.layout.fragment_ticket_view, container, false);
        mActivity = (EatFragmentActivity) getActivity();
        // Inflated once and tagged so that addFooterView can tell whether it is already attached.
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.buz.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshListView = (PullToRefreshListView) contentView.findViewById(com.synoria.buz.R.id.refresh_list_view);
        // Pull gestures are off; the next page is requested through the adapter's scroll-to-last
        // callback instead.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setOnRefreshListener(this);
        noResultView = contentView.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) contentView.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) contentView.findViewById(R.id.second_tooltip_tv);
        // The arguments must hold a FilterConditionBean under "filterBean", since getmPoint is
        // called on it without a null check.
        filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
        mPoint = filterBean.getmPoint();
        adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
        mAdapter = new RestaurantAdapter(mActivity, mAdapterList, filterBean, 15006, getString(R.string.sBrunch));
        refreshableView = refreshListView.getRefreshableView();
        mAdapter.setCallback(callback);
        mAdapter.setListView(refreshableView);
        refreshListView.setAdapter(mAdapter);
        loadingBar = (ProgressBar) contentView.findViewById(R.id.progress_img);
        return contentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loads once, when the fragment is both visible to the user and shown. onActivityCreated
        // covers a hint that was already true before the view existed.
        if (!isLoad && isVisibleToUser && isVisible()) {

            initData(false, false, false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The footer is added only if no view tagged footerTag is present, and removed first in case
     * it is only scrolled off, so it is reused and only its text changes.
     */
    private void addFooterView(String footerText) {
        View view = refreshableView.findViewWithTag(footerTag);
        if (view == null) {
            refreshableView.removeFooterView(footerView);
            refreshableView.addFooterView(footerView);
        }
        TextView textView = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
        if (footerText != null) {
            textView.setText(footerText);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isLoad && getUserVisibleHint()) {
            initData(false, false, false);
        }
    }

    /**
     * isCenterChange discards the loaded data and paging state. isResetSort switches to order 6
     * when isResetNearBy is set, otherwise to order 0, and tells the activity which sort control
     * to mark.
     */
    private void initData(final boolean isCenterChange, final boolean isResetSort, final boolean isResetNearBy) {
        loadingBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        // Set before the results arrive, so a visibility callback during the query does not start
        // a second load.
        isLoad = true;
        if (isResetSort) {
            if (isResetNearBy) {
                if (sortType != 6) {
                    sortType = 6;
                    mActivity.setCurrSortType(com.synoria.buz.R.id.ll_nearby);
                }

            } else {
                if (sortType != 0) {
                    sortType = 0;
                    mActivity.setCurrSortType(com.synoria.buz.R.id.ll_popular);
                }

            }
        }
        // The list, flags and footer are UI state, so they are cleared here on the calling thread.
        if (isCenterChange) {
            mAllList.clear();
            isScrollBottom = false;
            isLoadingMore = false;
            refreshableView.removeFooterView(footerView);
        }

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
                RecommendPOIBean[] ticketBeans =null;
                if (mPoint == null) {
                    mPoint = CTopWnd.GetPosition();
                }
                // Orders 0 and 5 pass 1 and 2 to the sorted query with the current window. Any
                // other order queries around mPoint with the current range and then stores the
                // range CTopWnd reports for the next page.
                if (sortType == 0) {
                    ticketBeans = CTopWnd.GetRecommendPOIsByTypeSorted(15006, 1, begin, end, adminId);
                    begin = begin + (ticketBeans == null ? 0 : ticketBeans.length);
                    end = begin + 20;
                } else if (sortType == 5) {
                    ticketBeans = CTopWnd.GetRecommendPOIsByTypeSorted(15006, 2, begin, end, adminId);
                    begin = begin + (ticketBeans == null ? 0 : ticketBeans.length);
                    end = begin + 20;
                } else {
                    ticketBeans = CTopWnd.GetRecommendPOIsByType(15006, mPoint.x, mPoint.y, range);
                    range = CTopWnd.GetLastNearbySearchRange();
                }
                if (ticketBeans != null && ticketBeans.length > 0) {
                    count = ticketBeans.length;
                    // The array is wrapped in a resizable ArrayList, because handleMessage sorts
                    // and appends these lists.
                    mHandler.obtainMessage(INIT_DATA_LIST, token, 0, new ArrayList<>(Arrays.asList(ticketBeans))).sendToTarget();
                } else {
                    count = 0;
                    mHandler.obtainMessage(NO_DATA, token, 0).sendToTarget();
                }
            }
        });
    }

    /**
     * Reads the current token without incrementing it, so an initData started while this page is
     * loading makes its result stale. For range-paged orders, paging ends without a query once the
     * last batch was empty or range is at least 50; orders 0 and 5 stop only when a query returns
     * nothing.
     */
    private void loadMoreData() {
        final int token = loadToken;
        if ((count == 0 || range >= 50) && sortType != 0 && sortType != 5) {
            mHandler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
        } else {
            // Same query branches as initData but with no reset, so begin, end and range continue
            // from the previous page.
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    RecommendPOIBean[] hotelBeans =null;
                    if (sortType == 0) {
                        hotelBeans = CTopWnd.GetRecommendPOIsByTypeSorted(15006, 1, begin, end, adminId);
                        begin = begin + (hotelBeans == null ? 0 : hotelBeans.length);
                        end = begin + 20;
                    } else if (sortType == 5) {
                        hotelBeans = CTopWnd.GetRecommendPOIsByTypeSorted(15006, 2, begin, end, adminId);
                        begin = begin + (hotelBeans == null ? 0 : hotelBeans.length);
                        end = begin + 20;
                    } else {
                        hotelBeans = CTopWnd.GetRecommendPOIsByType(15006, mPoint.x, mPoint.y, range);
                        range = CTopWnd.GetLastNearbySearchRange();
                    }
                    if (hotelBeans != null && hotelBeans.length > 0) {
                        count = hotelBeans.length;
                        mHandler.obtainMessage(LOAD_MORE_DATA, token, 0, new ArrayList<>(Arrays.asList(hotelBeans))).sendToTarget();
                    } else {
                        count = 0;
                        mHandler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * A null bean is ignored. A centre change takes the new point and reloads with the sort reset
     * to 0, but only after the first load; before that, the first load uses the new point. An
     * admin change reloads only for orders 0 and 5, since only their queries use adminId. Anything
     * else re-filters locally.
     */
    public void filter(FilterConditionBean bean) {
        if (bean != null) {
            filterBean = bean;
            adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
            if (filterBean.isCenterChange()) {
                mPoint = filterBean.getmPoint();
                if (isLoad) {
                    initData(true, true, false);
                }
            } else if ((sortType == 0 || sortType == 5) && filterBean.isAdminChange()) {

                initData(true, false, false);
            } else {
                mFilterList = FilterLogic.filterRestaurant(mAllList, bean);
                if (mFilterList != null && mFilterList.size() > 0) {
                    // sort with the unchanged order takes its local branch: it re-sorts
                    // mFilterList and hands it to the adapter.
                    sort(sortType);
                    refreshListView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                } else {
                    // The empty result is shown only after the first load has started, so a filter
                    // applied earlier does not hide the loading state.
                    if (isLoad){
                        firstToolTipTv.setText(R.string.sNoSearchResult);
                        secondToolTipTv.setText(R.string.sTryAnotherPOI);
                        noResultView.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                        mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
                    }

                }
            }
        }
    }

    /**
     * A new query is needed when moving between 0 and 5, or between either of them and any other
     * order, because they page differently. Switching among the other orders, or keeping the same
     * one, only re-sorts locally: 0 to 5 reloads, 6 to 6 re-sorts.
     */
    public void sort(final int sortType) {
        isScrollBottom = false;
        isLoadingMore = false;
        if ((this.sortType == 0 && sortType == 5)
                ||(this.sortType == 5 && sortType == 0)
                ||((this.sortType == 0||this.sortType == 5)
                && sortType !=0 && sortType != 5)
                ||((sortType == 0||sortType == 5)
                && this.sortType !=0 && this.sortType != 5) ){
            this.sortType = sortType;
            initData(true, false, false);
        }else {
            this.sortType = sortType;
            if (mFilterList != null && mFilterList.size() > 0) {
                if (mPoint == null) {
                    mPoint = CTopWnd.GetPosition();
                }
                PoiLogic.getInstance().sortRestaurant(sortType, mFilterList, mPoint);
                mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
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
        // Delays loadMoreData by 500 ms on the main thread; unlike the scroll callback, this path
        // neither sets isLoadingMore nor shows the loading footer.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreData();
            }
        }, 500);

    }

    /**
     * Reloads from scratch and keeps the current sort order.
     */
    public void resetData() {
        isScrollBottom = false;
        isLoadingMore = false;
        initData(true, false, false);
    }

    public void jumpToMap() {
        // Passes the unfiltered mAllList together with filterBean; the nearby flag comes from
        // Constant.isNearbyKindSort(sortType).
        MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, 15006, Constant.isNearbyKindSort(sortType), filterBean);

    }

    /**
     * Replaces the filter and point, then reloads with sort order 6.
     */
    public void setNearBy(FilterConditionBean bean) {
        filterBean = bean;
        adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
        mPoint = filterBean.getmPoint();
        initData(true, true, true);
    }
}
