/*
 * Fragment that shows a list of recommended POIs of category 15005, fetched from `CTopWnd` and
 * paged in as the user scrolls. `initData` and `loadMoreData` run their engine queries on
 * `SynoriaApplication.zorroHandler` and post the results to `mHandler` on the main thread, tagged
 * with `loadToken`. `mHandler` sorts the results with `PoiLogic`, filters them with `FilterLogic`
 * and hands them to the `RestaurantAdapter`. The paging cursors `begin`, `end`, `range` and
 * `count` are written by those background runnables and read by later loads. The views from
 * `onCreateView` must exist before any load starts.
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

/**
 * Pull-up handling waits 500 ms and then calls `loadMoreData`. More rows also come from the
 * adapter's scroll-to-last callback.
 */
public class SnackbarFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    public static final int REQUEST_HOTEL_CODE = 1002;
    private View footerView;
    private ProgressBar loadingBar;
    private View noResultView;
    private TextView firstToolTipTv, secondToolTipTv;
    /**
     * Holds every bean loaded since the last centre change; `mFilterList` is always rebuilt from
     * it with the current `filterBean`.
     */
    private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
    /**
     * Only the list first given to the adapter; later data reaches the adapter through `addDatas`.
     */
    private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
    private List<RecommendPOIBean> mFilterList;
    private List<RecommendPOIBean> mLoadList;
    private MPoint mPoint;
    private EatFragmentActivity mActivity;
    private ListView refreshableView;
    private PullToRefreshListView refreshListView;
    private RestaurantAdapter mAdapter;
    private NoDataView noDataView;
    private CurrentMapView currentMapView;
    /**
     * `range` is the radius the engine reported after the last nearby search, fed into the next
     * one. `count` is the size of the last batch, and 0 ends range-based paging.
     */
    private float range;
    private int count;
    private FilterConditionBean filterBean;
    /**
     * Window for the paged sorted queries: `begin` advances by the number of rows returned and
     * `end` is `begin + 20`. For example, if the first call (0, 20) returns 20 rows, the window
     * becomes (20, 40); if it returns 7, it becomes (7, 27).
     */
    private int begin = 0;
    private int end = 20;
    private int adminId;
    private String footerTag = "footerview";
    /**
     * `isScrollBottom` is set once no more data exists. `isLoadingMore` stops the scroll callback
     * from starting a second load-more before the first result arrives.
     */
    private boolean isScrollBottom = false;
    private boolean isLoadingMore = false;
    /**
     * Bumped by each `initData`; every message carries it in `arg1` so results from a superseded
     * load are dropped.
     */
    private int loadToken = 0;
    /**
     * Becomes true on the first `initData`, so visibility changes trigger only one initial load.
     */
    private boolean isLoad;
    /**
     * Called by the adapter when its last row is reached; shows the loading footer and fetches the
     * next page unless a load is running or the end was reached.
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
    private final int INIT_DATA_LIST = 1;
    private final int NO_DATA = 2;
    private final int LOAD_MORE_DATA = 3;
    private final int NO_MORE_DATA = 4;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Example: two quick `initData` calls leave `loadToken` at 2, so a late result tagged
            // 1 is ignored. `loadMoreData` reuses the current token, so its result survives unless
            // a new `initData` starts first.
            if (msg.arg1 != loadToken)
                return;
            switch (msg.what) {
                case INIT_DATA_LIST:
                    // Removes any empty-state header and footer left by an earlier `NO_DATA`
                    // before showing real rows.
                    mLoadList = (List<RecommendPOIBean>) msg.obj;
                    loadingBar.setVisibility(View.GONE);
                    if (noDataView != null) {
                        refreshableView.removeFooterView(noDataView);
                    }
                    if (currentMapView != null) {
                        refreshableView.removeHeaderView(currentMapView);
                    }
                    if (mPoint == null) {
                        mPoint = CTopWnd.GetPosition();
                    }
                    // Only the new batch is sorted before appending; `mAllList` is cleared only on
                    // a centre change in `initData`.
                    PoiLogic.getInstance().sortRestaurant(sortType, mLoadList, mPoint);
                    mAllList.addAll(mLoadList);
                    mFilterList = FilterLogic.filterRestaurant(mAllList, filterBean);
                    noResultView.setVisibility(View.GONE);
                    mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
                    refreshListView.setSelection(0);
                    // Rows may have loaded but none pass the filter; the no-information tooltip is
                    // then shown instead of the list.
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
                    // An empty first result blocks further load-more until sort, resetData or a
                    // centre change clears isScrollBottom.
                    isScrollBottom = true;
                    loadingBar.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    if (noDataView != null) {
                        refreshableView.removeFooterView(noDataView);
                    }
                    if (currentMapView != null) {
                        refreshableView.removeHeaderView(currentMapView);
                    }
                    // The old pair is removed above before a new `NoDataView` and `CurrentMapView`
                    // are added, so at most one pair is ever attached.
                    noDataView = new NoDataView(mActivity);
                    TextView tipTextView = noDataView.getTipTextView();
                    currentMapView = new CurrentMapView(mActivity, tipTextView);
                    refreshableView.addHeaderView(currentMapView);
                    refreshableView.addFooterView(noDataView);
                    mFilterList = new ArrayList<RecommendPOIBean>();
                    mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
                    noResultView.setVisibility(View.GONE);
                    break;
                case LOAD_MORE_DATA:
                    // The whole accumulated list is re-sorted because the new batch can interleave
                    // with rows already shown.
                    mLoadList = (List<RecommendPOIBean>) msg.obj;
                    isLoadingMore = false;
                    mAllList.addAll(mLoadList);
                    PoiLogic.getInstance().sortRestaurant(sortType, mAllList, mPoint);
                    mFilterList = FilterLogic.filterRestaurant(mAllList, filterBean);
                    mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
                    refreshListView.onRefreshComplete();
                    break;
                case NO_MORE_DATA:
                    // Blocks further load-more until `sort`, `resetData` or a centre change clears
                    // the flag.
                    isScrollBottom = true;
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    refreshListView.onRefreshComplete();
                    break;
            }
        }
    };
    // Sort types 0 and 5 are fetched page by page from the engine, the others by nearby search range
    private int sortType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and view ids come from the `com.synoria.buz` resources, while tooltip and
        // progress views use `com.dorlanor.R`.
        View view = inflater.inflate(com.synoria.buz.R.layout.fragment_ticket_view, container, false);
        mActivity = (EatFragmentActivity) getActivity();
        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.buz.R.id.refresh_list_view);
        // Pulling is disabled, so load-more is normally driven by the adapter's scroll-to-last
        // callback.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setOnRefreshListener(this);
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.buz.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
        // The `filterBean` argument must be supplied. A null point from it is replaced by
        // `CTopWnd.GetPosition()` when data is loaded.
        filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
        mPoint = filterBean.getmPoint();
        // `adminId` is 0 when no admin area is selected; it is passed only to the paged sorted
        // queries.
        adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
        mAdapter = new RestaurantAdapter(mActivity, mAdapterList, filterBean, 15005, getString(R.string.sSnackBar));
        refreshListView.setAdapter(mAdapter);
        refreshableView = refreshListView.getRefreshableView();
        mAdapter.setListView(refreshableView);
        mAdapter.setCallback(callback);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
        return view;
    }

    private void addFooterView(String str) {
        // The footer is added to the list only once; later calls just change its text. The tag
        // lookup misses it while it is scrolled off, so it is removed before it is added.
        View viewWithTag = refreshableView.findViewWithTag(footerTag);
        if (viewWithTag == null) {
            refreshableView.removeFooterView(footerView);
            refreshableView.addFooterView(footerView);
        }
        TextView moreText = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
        if (str != null) {
            moreText.setText(str);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (!isLoad && isVisibleToUser && isVisible()) {
            initData(false, false, false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isLoad && getUserVisibleHint()) {
            initData(false, false, false);
        }
    }

    /**
     * Flags: `isCenterChange` drops loaded rows and restarts paging. With `isResetSort`,
     * `isResetNearBy` picks sort 6, otherwise sort 0, and the activity's sort selector is updated
     * only if the sort changed. The list is hidden and the progress bar shown until `mHandler`
     * gets the result.
     */
    private void initData(final boolean isCenterChange, final boolean isResetSort, final boolean isResetNearBy) {
        loadingBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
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
        if (isCenterChange) {
            mAllList.clear();
            isScrollBottom = false;
            isLoadingMore = false;
        }
        // Captured now so the background result is matched against this load only.
        final int token = ++loadToken;
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // The paging cursors are reset on the worker thread just before the query that
                // uses them.
                if (isCenterChange) {
                    range = 0;
                    count = 0;
                    begin = 0;
                    end = 20;
                }
                RecommendPOIBean[] recomPoiArray = null;
                if (mPoint == null) {
                    mPoint = CTopWnd.GetPosition();
                }
                // Sorts 0 and 5 page through the engine with selector 1 or 2 and the `begin`/`end`
                // window.
                if (sortType == 0) {
                    recomPoiArray = CTopWnd.GetRecommendPOIsByTypeSorted(15005, 1, begin, end, adminId);
                    begin = begin + (recomPoiArray == null ? 0 : recomPoiArray.length);
                    end = begin + 20;
                } else if (sortType == 5) {
                    recomPoiArray = CTopWnd.GetRecommendPOIsByTypeSorted(15005, 2, begin, end, adminId);
                    begin = begin + (recomPoiArray == null ? 0 : recomPoiArray.length);
                    end = begin + 20;
                } else {
                    // Range search starts at range 0 after a centre change and then continues from
                    // the radius the engine reports back.
                    recomPoiArray = CTopWnd.GetRecommendPOIsByType(15005, mPoint.x, mPoint.y, range);
                    range = CTopWnd.GetLastNearbySearchRange();
                }
                // A null or empty array becomes `NO_DATA`, which shows the empty state with the
                // map header.
                if (recomPoiArray != null && recomPoiArray.length > 0) {
                    count = recomPoiArray.length;
                    mHandler.obtainMessage(INIT_DATA_LIST, token, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(recomPoiArray))).sendToTarget();
                } else {
                    count = 0;
                    mHandler.obtainMessage(NO_DATA, token, 0).sendToTarget();
                }
            }
        });
    }

    /**
     * Does not bump `loadToken`, so a reload started meanwhile makes this result stale.
     */
    private void loadMoreData() {
        final int token = loadToken;
        // Range-based search stops once nothing came back or the range reached 50
        if (count == 0 || !(range < 50)) {
            // Paged sorts fall through this empty block and always query; they stop only when a
            // page comes back empty. For example, sort 6 with `range` at 50 posts `NO_MORE_DATA`
            // at once.
            if (sortType == 0 || sortType == 5) {

            } else {
                mHandler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
                return;
            }
        }

        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                RecommendPOIBean[] recomPoiArray = null;
                if (sortType == 0) {
                    recomPoiArray = CTopWnd.GetRecommendPOIsByTypeSorted(15005, 1, begin, end, adminId);
                    begin = begin + (recomPoiArray == null ? 0 : recomPoiArray.length);
                    end = begin + 20;
                } else if (sortType == 5) {
                    recomPoiArray = CTopWnd.GetRecommendPOIsByTypeSorted(15005, 2, begin, end, adminId);
                    begin = begin + (recomPoiArray == null ? 0 : recomPoiArray.length);
                    end = begin + 20;
                } else {
                    recomPoiArray = CTopWnd.GetRecommendPOIsByType(15005, mPoint.x, mPoint.y, range);
                    range = CTopWnd.GetLastNearbySearchRange();
                }
                if (recomPoiArray != null && recomPoiArray.length > 0) {
                    count = recomPoiArray.length;
                    mHandler.obtainMessage(LOAD_MORE_DATA, token, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(recomPoiArray))).sendToTarget();
                } else {
                    count = 0;
                    mHandler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
                }
            }
        });

    }

    /**
     * Has three paths: a centre change reloads, an admin change reloads the paged sorts, and
     * anything else re-filters the rows already loaded.
     */
    public void filter(FilterConditionBean bean) {
        if (bean != null) {
            this.filterBean = bean;
            adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
            if (filterBean.isCenterChange()) {
                mPoint = filterBean.getmPoint();//center change
                // Before the first load only the new point is stored; the first `initData` then
                // uses it.
                if (isLoad) {
                    initData(true, true, false);
                }
            } else if ((sortType == 0 || sortType == 5) && filterBean.isAdminChange()) {
                initData(true, false, false);
            } else {
                mFilterList = FilterLogic.filterRestaurant(mAllList, bean);
                if (mFilterList != null && mFilterList.size() > 0) {
                    // Calling `sort` with the current type takes its local branch, re-sorting
                    // `mFilterList` and refreshing the adapter.
                    sort(sortType);
                    refreshListView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                } else {
                    //NO result
                    if (isLoad) {
                        firstToolTipTv.setText(R.string.sNoSearchResult);
                        secondToolTipTv.setText(R.string.sTryAnotherPOI);
                        noResultView.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                        mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
                    }
                }
            }
        }
    }

    /**
     * Reloads when the new sort differs from the old and either one is a paged sort (0 or 5).
     * Otherwise it re-sorts the filtered rows in place. For example, 0→6 or 0→5 reloads, while 6→7
     * or 0→0 re-sorts locally.
     */
    public void sort(int id) {
        isScrollBottom = false;
        isLoadingMore = false;
        if ((sortType == 0 && id == 5) ||
                (sortType == 5 && id == 0) ||
                ((sortType == 0 || sortType == 5) && (id != 0 && id != 5)) ||
                ((id == 0 || id == 5) && (sortType != 5 && sortType != 0))) {
            sortType = id;
            initData(true, false, false);
        } else {
            // `sortType` changes even when the list is empty, so the next load uses the new sort.
            sortType = id;
            if (mFilterList != null && mFilterList.size() > 0) {
                if (mPoint == null) {
                    mPoint = CTopWnd.GetPosition();
                }
                PoiLogic.getInstance().sortRestaurant(id, mFilterList, mPoint);
                mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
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
        // Waits 500 ms on the main thread before starting the next page.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreData();
            }
        }, 500);
    }


    /**
     * Clears loaded rows and paging but keeps the current sort and filter.
     */
    public void resetData() {
        isScrollBottom = false;
        isLoadingMore = false;
        initData(true, false, false);
    }

    public void jumpToMap() {
        // Passes the unfiltered accumulated rows, plus whether the current sort is a nearby kind,
        // to the map view.
        MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, 15005, Constant.isNearbyKindSort(sortType), filterBean);
    }

    /**
     * Takes the new filter, its admin and its centre, then forces sort 6 and a full reload.
     */
    public void setNearBy(FilterConditionBean bean) {
        filterBean = bean;
        adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
        mPoint = filterBean.getmPoint();
        initData(true, true, true);
    }
}
