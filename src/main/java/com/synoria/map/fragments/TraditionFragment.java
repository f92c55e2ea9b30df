/*
 * Shows a scrolling list of recommended POIs inside a CouponFragmentActivity. The first batch
 * loads once the fragment is both created and visible, and more batches load when the adapter
 * reports a scroll to the last row. Each load runs its CTopWnd query on a background handler, then
 * posts a message carrying the current loadToken back to the UI handler, which drops messages from
 * superseded loads. The activity calls filter, sort, resetData and setNearBy, which either start a
 * fresh load or re-sort the items already loaded. mAllList holds every loaded item and is what
 * jumpToMap sends to the map.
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

/**
 * Lists recommended POIs of type 15009, fetched on SynoriaApplication.zorroHandler and shown
 * through mHandler. Sort types 0 and 5 page by index, and the others widen a search range.
 */
public class TraditionFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView refreshListView;
    private CouponAdapter mAdapter;
    /**
     * Every batch loaded since the last reload. Re-sorting, paging merges and jumpToMap all read
     * it, and only initData with a centre change clears it.
     */
    private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
    /**
     * Passed to the adapter's constructor and not touched again by this class.
     */
    private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
    private ProgressBar loadingBar;
    private CouponFragmentActivity mActivity;
    /**
     * begin and end form the request window for sort types 0 and 5, and end is kept at begin + 20.
     * For example, a first call returning 20 items moves the window from 0–20 to 20–40.
     */
    private int begin = 0;
    private int end = 20;
    private String footerTag = "footerview";
    private View footerView;
    private boolean isLoad;
    /**
     * For the other sort types, the range that GetLastNearbySearchRange reports after each query
     * is fed into the next query; loadMoreData stops once it reaches 50.
     */
    private float range;
    /**
     * Size of the last batch. Zero makes loadMoreData report the end without querying.
     */
    private int count;
    private MPoint mPoint;
    private TextView firstToolTipTv, secondToolTipTv;
    private View noResultView;
    private int adminId;
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer pos) {
            // Both flags block repeat loads. isLoadingMore is cleared only by LOAD_MORE_DATA,
            // sort(), resetData() or a centre change, and isScrollBottom stays set after NO_DATA
            // or NO_MORE_DATA until one of the last three.
            if (!isLoadingMore && !isScrollBottom) {
                isLoadingMore = true;
                addFooterView(mActivity.getString(R.string.loading));
                loadMoreData();
            }
        }
    };
    private ListView refreshableView;
    private boolean isScrollBottom = false;
    private boolean isLoadingMore = false;
    /**
     * Raised by each initData and sent as arg1 with every message, so results from a load that has
     * since been replaced are ignored.
     */
    private int loadToken = 0;
    private final int INIT_DATA_LIST = 1, NO_DATA = 2, LOAD_MORE_DATA = 3, NO_MORE_DATA = 4;
    private NoDataView noDataView;
    private CurrentMapView currentMapView;
    private List<RecommendPOIBean> mLoadList;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // For example, a load started with token 3 is overtaken by a sort that starts token 4,
            // so its late INIT_DATA_LIST with arg1 3 is discarded here.
            if (msg.arg1 != loadToken)
                return;
            switch (msg.what) {
                case INIT_DATA_LIST:
                    // The first batch is sorted by the current sortType, appended to mAllList and
                    // given to the adapter on its own. The empty-state header and footer from an
                    // earlier NO_DATA are removed first.
                    mLoadList = (List<RecommendPOIBean>) msg.obj;
                    refreshListView.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                    if (noDataView != null)
                        refreshableView.removeFooterView(noDataView);
                    if (currentMapView != null)
                        refreshableView.removeHeaderView(currentMapView);
                    PoiLogic.getInstance().sortShopping(sortType, mLoadList, mPoint);
                    mAllList.addAll(mLoadList);
                    noResultView.setVisibility(View.GONE);
                    mAdapter.addDatas(mLoadList, false);
                    refreshListView.setSelection(0);
                    break;
                // Replaces any previous empty-state views with new ones, where the CurrentMapView
                // is handed the NoDataView's tip text. It gives the adapter an empty list, and
                // isScrollBottom stops scroll-triggered loads.
                case NO_DATA:
                    isScrollBottom = true;
                    loadingBar.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    if (noDataView != null)
                        refreshableView.removeFooterView(noDataView);
                    if (currentMapView != null)
                        refreshableView.removeHeaderView(currentMapView);

                    noDataView = new NoDataView(mActivity);
                    TextView tipTextView = noDataView.getTipTextView();
                    currentMapView = new CurrentMapView(mActivity, tipTextView);
                    refreshableView.addHeaderView(currentMapView);
                    refreshableView.addFooterView(noDataView);
                    mAdapter.addDatas(new ArrayList<RecommendPOIBean>(), false);
                    noResultView.setVisibility(View.GONE);
                    break;
                case LOAD_MORE_DATA:
                    // The batch is merged into mAllList and the whole list is re-sorted, so items
                    // from earlier batches can change position; the adapter then gets the full
                    // list.
                    mLoadList = (List<RecommendPOIBean>) msg.obj;
                    isLoadingMore = false;
                    mAllList.addAll(mLoadList);
                    PoiLogic.getInstance().sortShopping(sortType, mAllList, mPoint);
                    mAdapter.addDatas(mAllList, false);
                    refreshListView.onRefreshComplete();
                    break;
                case NO_MORE_DATA:
                    isScrollBottom = true;
                    // Reuses the single footer to show the end-of-data text.
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    refreshListView.onRefreshComplete();
                    break;
            }
        }
    };
    private FilterConditionBean filterBean = new FilterConditionBean();
    private int sortType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host activity must be a CouponFragmentActivity, or this cast throws.
        mActivity = (CouponFragmentActivity) getActivity();
        View view = inflater.inflate(com.synoria.buz.R.layout.fragment_coupon_view, container, false);
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.buz.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.buz.R.id.refresh_list_view);
        // Pull gestures are off; further pages come from the adapter's scroll-to-last callback.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshableView = refreshListView.getRefreshableView();
        refreshListView.setOnRefreshListener(this);
        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
        mAdapter = new CouponAdapter(mActivity, mAdapterList, 15009, getString(R.string.sCosmetics));
        refreshListView.setAdapter(mAdapter);
        mAdapter.setCallback(callback);
        mAdapter.setListView(refreshableView);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);

        // The arguments must hold a "filterBean"; if it is absent, filterBean is null and the next
        // line throws.
        filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
        // No selected admin area maps to adminId 0.
        adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
        mPoint = filterBean.getmPoint();
        return view;
    }

    private void addFooterView(String text) {
        // The footer is added at most once: the tag lookup misses it while it is scrolled off, so
        // it is removed before it is added. Later calls only change its text, and a null text
        // leaves it unchanged.
        View view = refreshableView.findViewWithTag(footerTag);
        if (view == null) {
            refreshableView.removeFooterView(footerView);
            refreshableView.addFooterView(footerView);
        }
        TextView moreText = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
        if (text != null) {
            moreText.setText(text);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before the view exists isVisible() is false, so that early case is left to
        // onActivityCreated. isLoad makes sure the first load happens only once.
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
     * @param isCenterChange 地图中点是否改变
     */
    private void initData(final boolean isCenterChange, boolean isResetType, final boolean isResetNearBy) {
        loadingBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        isLoad = true;
        // A type reset forces sort type 6 for the nearby case and 0 otherwise, and tells the
        // activity which sort control to mark. Nothing changes if the type is already that value.
        if (isResetType) {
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
        // These are cleared on the UI thread before posting. The paging counters are reset inside
        // the posted task instead, on the thread that reads and advances them.
        if (isCenterChange) {
            mAllList.clear();
            isScrollBottom = false;
            isLoadingMore = false;
        }
        final int token = ++loadToken;
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isCenterChange) {
                    range = 0;
                    count = 0;
                    begin = 0;
                    end = 20;
                }
                RecommendPOIBean[] result = null;
                // Without a point from the filter, the current position from CTopWnd is used and
                // kept for later queries.
                if (mPoint == null)
                    mPoint = CTopWnd.GetPosition();
                if (sortType == 0) {
                    result = CTopWnd.GetRecommendPOIsByTypeSorted(15009, 1, begin, end, adminId);
                    // A null result leaves begin unchanged, so the next request repeats the same
                    // window.
                    begin = begin + (result == null ? 0 : result.length);
                    end = begin + 20;
                } else if (sortType == 5) {
                    result = CTopWnd.GetRecommendPOIsByTypeSorted(15009, 2, begin, end, adminId);
                    begin = begin + (result == null ? 0 : result.length);
                    end = begin + 20;
                } else {
                    // After a centre change the first query passes range 0, and each later one
                    // passes the range reported by the previous query.
                    result = CTopWnd.GetRecommendPOIsByType(15009, mPoint.x, mPoint.y, range);
                    range = CTopWnd.GetLastNearbySearchRange();
                }

                // A null or empty result goes to NO_DATA, and anything else goes to
                // INIT_DATA_LIST.
                if (result != null && result.length > 0) {
                    count = result.length;

                    mHandler.obtainMessage(INIT_DATA_LIST, token, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(result))).sendToTarget();
                } else {
                    count = 0;
                    mHandler.obtainMessage(NO_DATA, token, 0).sendToTarget();
                }
            }
        });
    }

    private void loadMoreData() {
        // The token is read, not raised, so this page belongs to the current load and is dropped
        // if a new initData starts meanwhile.
        final int token = loadToken;
        // For sort types 0 and 5, range stays 0 after a reload, so only an empty last batch ends
        // paging. For the others, a reported range of 50 or more also ends it.
        if (count == 0 || range >= 50) {
            mHandler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
            return;
        }
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {

                RecommendPOIBean[] result = null;
                if (sortType == 0) {
                    result = CTopWnd.GetRecommendPOIsByTypeSorted(15009, 1, begin, end, adminId);
                    begin = begin + (result == null ? 0 : result.length);
                    end = begin + 20;
                } else if (sortType == 5) {
                    result = CTopWnd.GetRecommendPOIsByTypeSorted(15009, 2, begin, end, adminId);
                    begin = begin + (result == null ? 0 : result.length);
                    end = begin + 20;
                } else {
                    result = CTopWnd.GetRecommendPOIsByType(15009, mPoint.x, mPoint.y, range);
                    range = CTopWnd.GetLastNearbySearchRange();
                }

                if (result != null && result.length > 0) {
                    count = result.length;

                    mHandler.obtainMessage(LOAD_MORE_DATA, token, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(result))).sendToTarget();
                } else {
                    count = 0;
                    mHandler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
                }
            }
        });
    }

    /**
     * A centre change reloads with sort type 0, but only after the first load has happened; before
     * that, the stored point is simply used by the first load. Otherwise only an admin change
     * under sort types 0 or 5 reloads, and any other change just stores the bean.
     */
    public void filter(FilterConditionBean bean) {
        if (bean != null) {
            filterBean = bean;
            if (filterBean.isCenterChange()) {
                mPoint = filterBean.getmPoint();
                if (isLoad) {
                    initData(true, true, false);
                }
            } else if (sortType == 0 || sortType == 5) {
                if (filterBean.isAdminChange()) {
                    adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
                    initData(true, false, false);
                }
            }
        }
    }

    public void sort(int sortType) {
        isScrollBottom = false;
        isLoadingMore = false;
        // sort types 0 and 5 page through sorted results, the others search by range; switching between them needs a reload
        if ((this.sortType == 0 && sortType == 5) ||
                (this.sortType == 5 && sortType == 0) ||
                ((this.sortType == 0 || this.sortType == 5) && (sortType != 0 && sortType != 5)) ||
                ((sortType == 0 || sortType == 5) && (this.sortType != 0 && this.sortType != 5))) {
            this.sortType = sortType;
            initData(true, false, false);
        } else {
            this.sortType = sortType;
            if (mAllList != null && mAllList.size() > 0) {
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
        // After 500 ms on the UI handler, loadMoreData itself posts the query to the background
        // handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreData();
            }
        }, 500);
    }

    /**
     * Reloads from scratch while keeping the current sort type and filter.
     */
    public void resetData() {
        isScrollBottom = false;
        isLoadingMore = false;
        initData(true, false, false);
    }

    public void jumpToMap() {
        // Passes every loaded item together with whether Constant.isNearbyKindSort accepts the
        // current sort type.
        MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, 15009,
                Constant.isNearbyKindSort(sortType), filterBean);
    }

    /**
     * Takes the admin area and point from the bean, then reloads from scratch with sort type 6,
     * updating the activity's sort control.
     */
    public void setNearBy(FilterConditionBean bean) {
        filterBean = bean;
        adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
        mPoint = filterBean.getmPoint();
        initData(true, true, true);
    }
}
