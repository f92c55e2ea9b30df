/*
 * Shows a paged list of recommended POIs of one fixed type in a pull-to-refresh list. Pages are
 * fetched through CTopWnd on SynoriaApplication.zorroHandler and applied on the main thread
 * through mHandler. initData starts a fresh load, bumps loadToken and posts INIT_DATA_LIST or
 * NO_DATA. loadMoreData, started by the adapter's scroll-to-last callback or a pull-up, posts
 * LOAD_MORE_DATA or NO_MORE_DATA. The paging fields begin, end, range and count are written by the
 * background tasks and read by the next one. filter, sort, resetData and setNearBy change the
 * query and reload when needed, and all of them rely on the views and filterBean set in
 * onCreateView.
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

public class FamousFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>
{
    /**
     * Accumulates every page loaded since the last center-change reload; LOAD_MORE_DATA re-sorts
     * the whole list and hands it to the adapter, and jumpToMap passes it on.
     */
    private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
    /**
     * Given to CouponAdapter at construction; later data reaches the adapter through addDatas, not
     * through this field.
     */
    private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
    private CouponFragmentActivity mActivity;
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    private View footerView;
    /**
     * begin is the offset of the next sorted page and end is begin + 20; after a first page of 20,
     * begin becomes 20 and end 40.
     */
    private int begin = 0;
    private int end = 20;
    private TextView firstToolTipTv, secondToolTipTv;
    private CouponAdapter mAdapter;
    private boolean isLoad;
    private ProgressBar loadingBar;
    private View noResultView;
    private List<RecommendPOIBean> mLoadList;
    /**
     * Incremented by each initData; every message carries its token in arg1 so results of
     * superseded loads can be dropped.
     */
    private int loadToken = 0;
    private NoDataView noDataView;
    private CurrentMapView currentMapView;
    private int adminId;
    private MPoint mPoint;

    private String footerTag = "footerview";
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer pos)
        {
            // isLoadingMore blocks duplicate requests while a page is in flight, and
            // isScrollBottom blocks them once the end is reached.
            if (!isLoadingMore && !isScrollBottom)
            {
                isLoadingMore = true;
                addFooterView(mActivity.getString(R.string.loading));
                loadMoreData();
            }
        }
    };
    private boolean isScrollBottom = false;
    private boolean isLoadingMore = false;
    /**
     * range is the nearby-search radius passed to GetRecommendPOIsByType and replaced by
     * GetLastNearbySearchRange after each nearby call; count is the size of the last page, 0 after
     * an empty one.
     */
    private float range;
    private int count;
    private final int INIT_DATA_LIST = 1;
    private final int NO_DATA = 2;
    private final int LOAD_MORE_DATA = 3;
    private final int NO_MORE_DATA = 4;
    private android.os.Handler mHandler = new android.os.Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A message whose token differs from the current loadToken belongs to an older load
            // and is ignored.
            if (msg.arg1 != loadToken)
                return;
            switch (msg.what)
            {
                case INIT_DATA_LIST:
                    mLoadList = (List<RecommendPOIBean>) msg.obj;
                    loadingBar.setVisibility(View.GONE);
                    // The first page is ordered by sortType relative to mPoint before it is shown.
                    PoiLogic.getInstance().sortShopping(sortType, mLoadList, mPoint);
                    mAllList.addAll(mLoadList);
                    // Header and footer left by an earlier NO_DATA are removed so they don't stay
                    // above or below real rows.
                    if (noDataView!=null)
                    {
                        refreshableView.removeFooterView(noDataView);
                    }
                    if (currentMapView!=null)
                    {
                        refreshableView.removeHeaderView(currentMapView);
                    }
                    noResultView.setVisibility(View.GONE);
                    // The adapter gets only this page, while mAllList also keeps what it held
                    // before.
                    mAdapter.addDatas(mLoadList, false);
                    refreshListView.setSelection(0);
                    refreshListView.setVisibility(View.VISIBLE);
                    break;
                case NO_DATA:
                    // Marking the bottom reached stops scroll-triggered paging until sort or a
                    // reload clears the flag.
                    isScrollBottom = true;
                    loadingBar.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    mAdapter.addDatas(new ArrayList<RecommendPOIBean>(), false);
                    if (noDataView!=null)
                    {
                        refreshableView.removeFooterView(noDataView);
                    }
                    if (currentMapView!=null)
                    {
                        refreshableView.removeHeaderView(currentMapView);
                    }
                    // A fresh NoDataView footer and CurrentMapView header are built each time; the
                    // old pair was removed first so they don't stack. The footer's tip text view
                    // is shared with the header.
                    noDataView = new NoDataView(mActivity);
                    TextView tipTextView = noDataView.getTipTextView();
                    currentMapView = new CurrentMapView(mActivity, tipTextView);
                    refreshableView.addHeaderView(currentMapView);
                    refreshableView.addFooterView(noDataView);
                    noResultView.setVisibility(View.GONE);
                    break;
                case LOAD_MORE_DATA:
                    mLoadList = (List<RecommendPOIBean>) msg.obj;
                    isLoadingMore = false;
                    // New pages are merged and the whole list re-sorted, so rows follow the
                    // current order instead of page order.
                    mAllList.addAll(mLoadList);
                    PoiLogic.getInstance().sortShopping(sortType, mAllList, mPoint);
                    mAdapter.addDatas(mAllList, false);
                    refreshListView.onRefreshComplete();
                    break;
                case NO_MORE_DATA:
                    isScrollBottom = true;
                    // The footer text changes to the no-more-data message and onRefreshComplete
                    // ends any pull-up indicator.
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    refreshListView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        };
    };
    private FilterConditionBean filterBean = new FilterConditionBean();
    // 0 and 5 are paged sorted queries, other values use range-based nearby queries
    private int sortType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mActivity = (CouponFragmentActivity) getActivity();
        View view = inflater.inflate(com.synoria.buz.R.layout.fragment_coupon_view, container, false);
        // Inflated once and tagged so addFooterView can find out whether it is already attached to
        // the list.
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.buz.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.buz.R.id.refresh_list_view);
        // With pulling disabled, paging comes from the adapter's scroll-to-last callback.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setOnRefreshListener(this);
        refreshableView = refreshListView.getRefreshableView();
        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);

        // 15008 is the same type value passed to every CTopWnd query in this class.
        mAdapter = new CouponAdapter(mActivity, mAdapterList, 15008, getString(R.string.sShoppingMall));
        mAdapter.setCallback(callback);
        mAdapter.setListView(refreshableView);
        refreshListView.setAdapter(mAdapter);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
        // The fragment must be created with arguments holding a FilterConditionBean under
        // "filterBean"; otherwise this line or the next throws.
        filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
        mPoint = filterBean.getmPoint();
        // adminId is 0 when no admin is selected.
        adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
        return view;
    }
    /**
     * add footerview
     * @param tip
     */
    private void addFooterView(String tip)
    {
        // The remove before add keeps a single copy of the footer in the list.
        View view = refreshableView.findViewWithTag(footerTag);
        if (view==null)
        {
            refreshableView.removeFooterView(footerView);
            refreshableView.addFooterView(footerView);
        }
        TextView textView = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
        // A null tip leaves the footer's previous text.
        if (tip!=null)
        {
            textView.setText(tip);
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        // The first load runs from whichever of this and onActivityCreated sees the fragment
        // visible first; isLoad stops the second, and isVisible ensures the views exist.
        if (!isLoad && isVisibleToUser && isVisible())
        {
            initData(false, false, false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (!isLoad && getUserVisibleHint())
        {
            initData(false, false, false);
        }
    }
    /**
     * isCenterChange drops accumulated data and paging state; isResetSort restores the default
     * order, nearby (6) when isResetNearBy is set and popular (0) otherwise, and updates the
     * activity's sort control only if the value changes.
     */
    private void initData(final boolean isCenterChange, boolean isResetSort, final boolean isResetNearBy)
    {
        // The list stays hidden behind the progress bar until a result message arrives.
        loadingBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        isLoad = true;
        if (isResetSort)
        {
            if (isResetNearBy)
            {
                if (sortType!=6)
                {
                    sortType = 6;
                    mActivity.setCurrSortType(com.synoria.buz.R.id.ll_nearby);
                }
            }else
            {
                if (sortType!=0)
                {
                    sortType = 0;
                    mActivity.setCurrSortType(com.synoria.buz.R.id.ll_popular);
                }
            }
        }
        if (isCenterChange)
        {
            mAllList.clear();
            isScrollBottom = false;
            isLoadingMore = false;
            refreshableView.removeFooterView(footerView);
        }
        // The paging fields are reset on zorroHandler's thread, after any page load queued before,
        // and the token drops the results of loads started before this one.
        final int token = ++loadToken;
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run()
            {
                if (isCenterChange)
                {
                    range = 0;
                    count = 0;
                    begin = 0;
                    end = 20;
                }
                // Falls back to the current position when the filter carried no point.
                if (mPoint==null)
                {
                    mPoint = CTopWnd.GetPosition();
                }

                RecommendPOIBean[] stations;
                // Sorted queries pass 1 for sortType 0 and 2 for sortType 5, paging by begin and
                // end; other sort types query by point and growing range.
                if (sortType==0)
                {
                    stations = CTopWnd.GetRecommendPOIsByTypeSorted(15008, 1, begin, end, adminId);
                    // begin advances by the count actually returned, not by 20; a short page of 7
                    // from begin 20 gives begin 27 and end 47.
                    begin+=stations!=null?stations.length:0;
                    end = begin+20;
                }else if(sortType == 5)
                {
                    stations = CTopWnd.GetRecommendPOIsByTypeSorted(15008, 2, begin, end, adminId);
                    begin+=stations!=null?stations.length:0;
                    end = begin+20;
                }else
                {
                    stations = CTopWnd.GetRecommendPOIsByType(15008, mPoint.x, mPoint.y, range);
                    range = CTopWnd.GetLastNearbySearchRange();
                }
                if (stations!=null&&stations.length>0)
                {
                    // count is what loadMoreData checks before asking for another page.
                    count = stations.length;
                    // Wrapped in an ArrayList so the main thread gets a resizable list it can add
                    // to and sort.
                    mHandler.obtainMessage(INIT_DATA_LIST, token, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(stations))).sendToTarget();
                }else
                {
                    count = 0;
                    mHandler.obtainMessage(NO_DATA, token, 0).sendToTarget();
                }
            }
        });
    }
    /**
     * load more data
     */
    private void loadMoreData()
    {
        // Reuses the current token without incrementing it, so this page is dropped if a reload
        // starts meanwhile.
        final int token = loadToken;
        // Paging stops when the last page was empty or the nearby range has reached 50; with count
        // 0 or range 50.0, NO_MORE_DATA is sent at once. Only nearby queries write range.
        if (count!=0 && !(range>=50.0F))
        {
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    RecommendPOIBean[] stations;
                    if (sortType==0)
                    {
                        stations = CTopWnd.GetRecommendPOIsByTypeSorted(15008, 1, begin, end, adminId);
                        begin+=stations!=null?stations.length:0;
                        end = begin+20;
                    }else if(sortType == 5)
                    {
                        stations = CTopWnd.GetRecommendPOIsByTypeSorted(15008, 2, begin, end, adminId);
                        begin+=stations!=null?stations.length:0;
                        end = begin+20;
                    }else
                    {
                        stations = CTopWnd.GetRecommendPOIsByType(15008, mPoint.x, mPoint.y, range);
                        range = CTopWnd.GetLastNearbySearchRange();
                    }
                    if (stations!=null&&stations.length>0)
                    {
                        count = stations.length;
                        mHandler.obtainMessage(LOAD_MORE_DATA, token, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(stations))).sendToTarget();
                    }else
                    {
                        count = 0;
                        mHandler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
                    }
                }
            });
        }else
        {
            mHandler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
        }
    }
    /**
     * filter
     * @param bean
     */
    public void filter(FilterConditionBean bean)
    {
        // A null bean is ignored.
        if (bean!=null)
        {
            filterBean = bean;
            adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
            // A center change reloads only after a first load has run; before that the new point
            // is simply used by the first load. The reload also resets the sort to popular.
            if (filterBean.isCenterChange())
            {
                mPoint = filterBean.getmPoint();
                if (isLoad)
                {
                    initData(true, true, false);
                }
            }else
            {
                // A change of admin only matters for sorted queries. Nearby queries depend only on
                // the point.
                if (sortType==0 || sortType==5)
                {
                    if (filterBean.isAdminChange())
                    {
                        initData(true, false, false);
                    }
                }
            }
        }
    }
    /**
     * Switching between 0 and 5, or between those and any other sort type, needs a fresh query
     * because the two groups page differently. Any other change, such as 6 to a value other than 0
     * or 5, only re-sorts the loaded rows in place.
     */
    public void sort(int sortType)
    {
        // Clearing both flags lets paging resume after the sort change.
        isScrollBottom = false;
        isLoadingMore = false;
        if ((this.sortType==0 && sortType==5) || (this.sortType==5 && sortType==0)
                || ((this.sortType==0||this.sortType==5)&&(sortType!=0 && sortType!=5))
                || ((sortType==0||sortType==5)&&(this.sortType!=0 && this.sortType!=5)))
        {
            this.sortType = sortType;
            initData(true, false, false);
        }else
        {
            this.sortType = sortType;
            if (mAllList!=null&&mAllList.size()>0)
            {
                PoiLogic.getInstance().sortShopping(sortType, mAllList, mPoint);
                mAdapter.addDatas(mAllList, false);
                refreshListView.setSelection(0);
            }
        }

    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        // Runs loadMoreData on the main thread after 500 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                loadMoreData();
            }
        }, 500);
    }
    /**
     * Reloads from scratch with the current sort and filter.
     */
    public void resetData()
    {
        isScrollBottom = false;
        isLoadingMore = false;
        initData(true, false, false);
    }
    public void jumpToMap()
    {
        // The map receives every loaded row and whether the current sort is a nearby kind.
        MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, 3002, Constant.isNearbyKindSort(sortType), filterBean);
    }
    /**
     * Applies the filter's admin and point, then reloads from scratch with the sort forced to
     * nearby (6).
     */
    public void setNearBy(FilterConditionBean bean)
    {
        filterBean = bean;
        adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
        mPoint = filterBean.getmPoint();
        initData(true, true, true);
    }
}
