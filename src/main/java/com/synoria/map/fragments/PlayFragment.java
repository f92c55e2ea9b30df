/*
 * Shows a paged, filterable and sortable list of recommended POIs of one category, with the
 * fetches run off the UI thread. initData and loadMoreData post each fetch to
 * SynoriaApplication.zorroHandler, and every result comes back to mHandler as a Message that
 * carries a load token in arg1; any message whose token no longer equals loadToken is dropped, so
 * a restarted load discards replies from older ones. Each batch is added to mAllList, sorted by
 * PoiLogic, filtered by FilterLogic into mFilterList and handed to mAdapter. Sort types 0 and 5
 * page through begin/end indexes, while the other sort types page by a search range around mPoint.
 * The adapter's scroll-to-last callback drives loadMoreData, and filter, sort, resetData and
 * setNearBy restart loading when the query changes.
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

public class PlayFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>
{

    private PullToRefreshListView refreshListView;
    private View footerView;
    private ProgressBar loadingBar;
    private ListView refreshableView;

    /**
     * mLoadList holds only the latest batch, mAllList holds every batch since the last
     * centre-changing reload, and mFilterList is the filtered view of mAllList that is given to
     * the adapter.
     */
    private List<RecommendPOIBean> mLoadList;
    private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
    private List<RecommendPOIBean> mFilterList;
    private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();

    private String footerTag = "footerview";

    private AttractionFragmentActivity mActivity;
    private boolean isLoad;

    private View noResultView;
    private TextView firstToolTipTv;
    private TextView secondToolTipTv;
    private MPoint mPoint;
    /**
     * Last search range reported after a nearby query, passed into the next nearby query so paging
     * continues outward; reset to 0 when the centre changes.
     */
    private float range;
    private TicketAdapter mAdapter;
    private FilterConditionBean filterBean;
    private int adminId;
    private NoDataView noDataView;
    private CurrentMapView currentMapView;
    /**
     * Index window for sort types 0 and 5: after each batch, begin grows by the batch length and
     * end becomes begin + 20, so a full first batch of 20 moves the window from 0..20 to 20..40.
     */
    private int begin = 0;
    private int end = 20;
    /**
     * Length of the last batch, or 0 after an empty or null one; loadMoreData checks it together
     * with range for the nearby sorts.
     */
    private int count;
    /**
     * Incremented by each initData; loadMoreData reuses the current value, so its reply is
     * accepted only if no newer initData has started since.
     */
    private int loadToken = 0;
    ScrollToLastCallback callback = new ScrollToLastCallback()
    {

        @Override
        public void onScrollToLast(Integer pos)
        {
            // isLoadingMore blocks a second request while one is pending and is cleared when
            // LOAD_MORE_DATA arrives; isScrollBottom stays set after NO_DATA or NO_MORE_DATA until
            // sort, resetData or a centre change clears it.
            if (!isLoadingMore)
            {
                if (!isScrollBottom)
                {
                    isLoadingMore = true;
                    addFooterView(mActivity.getString(R.string.loading));
                    loadMoreData();
                }
            }
        }
    };
    private boolean isScrollBottom = false;
    private boolean isLoadingMore = false;
    /**
     * Message codes for mHandler; arg1 always carries the load token.
     */
    private final int INIT_DATA_LIST = 1;
    private final int NO_DATA = 2;
    private final int LOAD_MORE_DATA = 3;
    private final int NO_MORE_DATA = 4;
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Stale reply from a superseded load: ignore it.
            if (msg.arg1 != loadToken)
                return;
            switch (msg.what)
            {
                case INIT_DATA_LIST:
                    // mAllList is cleared only by initData on a centre change, so this batch is
                    // appended to whatever is already held.
                    mLoadList = (List<RecommendPOIBean>) msg.obj;

                    loadingBar.setVisibility(View.GONE);
                    if (mPoint == null)
                        mPoint = CTopWnd.GetPosition();
                    PoiLogic.getInstance().sortAttraction(sortType, mLoadList, mPoint);
                    mAllList.addAll(mLoadList);
                    mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
                    noResultView.setVisibility(View.GONE);
                    mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
                    // A fresh result set scrolls the list back to its first row.
                    refreshListView.setSelection(0);
                    // Filtering can empty a non-empty batch, in which case the list is hidden and
                    // the no-information tip is shown.
                    if (mFilterList == null || mFilterList.size() < 1)
                    {
                        refreshListView.setVisibility(View.GONE);
                        firstToolTipTv.setText(R.string.sNoInformation);
                        noResultView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        refreshListView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                        if (noDataView != null)
                            refreshableView.removeFooterView(noDataView);
                        if (currentMapView != null)
                            refreshableView.removeHeaderView(currentMapView);
                    }
                    break;
                case NO_DATA:
                    // Marking the bottom stops the scroll callback from asking for more.
                    isScrollBottom = true;
                    mFilterList = new ArrayList<RecommendPOIBean>();
                    mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
                    loadingBar.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    // The previous NoDataView and CurrentMapView are removed before new ones are
                    // added, so repeated empty loads do not stack headers and footers.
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
                    break;
                case LOAD_MORE_DATA:
                    // Clearing this lets the scroll callback request the next page.
                    isLoadingMore = false;
                    mLoadList = (List<RecommendPOIBean>) msg.obj;
                    mAllList.addAll(mLoadList);
                    // Unlike the first batch, the whole of mAllList is re-sorted so the new batch
                    // merges into the existing order.
                    PoiLogic.getInstance().sortAttraction(sortType, mAllList, mPoint);
                    mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
                    mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
                    refreshListView.onRefreshComplete();
                    break;
                case NO_MORE_DATA:
                    isScrollBottom = true;
                    // The shared footer switches to the no-more-data text; onRefreshComplete ends
                    // any pull-up indicator.
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    refreshListView.onRefreshComplete();
                    break;

            }
        }
    };

    /**
     * Sort types 0 and 5 fetch by index with GetRecommendPOIsByTypeSorted using a second argument
     * of 1 or 2; every other value uses the nearby query. setNearBy sets 6.
     */
    private int sortType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mActivity = (AttractionFragmentActivity) getActivity();
        View mFatherView = inflater.inflate(com.synoria.buz.R.layout.fragment_ticket_view, container, false);
        refreshListView = (PullToRefreshListView) mFatherView.findViewById(com.synoria.buz.R.id.refresh_list_view);
        // Pull gestures are disabled; loading more is driven by the adapter's scroll callback
        // instead.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.buz.R.layout.list_footer_view, null);
        // The tag lets addFooterView tell whether the footer is currently attached.
        footerView.setTag(footerTag);
        refreshableView = refreshListView.getRefreshableView();
        refreshListView.setOnRefreshListener(this);

        noResultView = mFatherView.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) mFatherView.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) mFatherView.findViewById(R.id.second_tooltip_tv);
        // The arguments must hold a serializable "filterBean"; mPoint comes from it, and adminId
        // falls back to 0 when no admin is selected.
        filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
        mPoint = filterBean.getmPoint();
        adminId = (filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId);
        // The adapter receives the same category code that every fetch below uses.
        mAdapter = new TicketAdapter(mActivity, mAdapterList, filterBean, 15245, getString(R.string.sPlay));
        mAdapter.setCallback(callback);
        mAdapter.setListView(refreshableView);
        refreshListView.setAdapter(mAdapter);
        loadingBar = (ProgressBar) mFatherView.findViewById(R.id.progress_img);

        return mFatherView;
    }

    private void addFooterView(String text)
    {

        // The footer is added only once, and later calls just change its text; a null text keeps
        // the text already shown. The tag lookup misses the footer while it is scrolled off, so
        // it is removed before it is added.
        View findTagView = refreshableView.findViewWithTag(footerTag);
        if (findTagView == null)
        {
            refreshableView.removeFooterView(footerView);
            refreshableView.addFooterView(footerView);
        }
        TextView more_text = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
        if(text != null)
            more_text.setText(text);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {

        // The hint can arrive before the view exists, hence the isVisible check; onActivityCreated
        // covers a hint set earlier, and isLoad keeps the first load from running twice.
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

    // 实际加载数据
    private void initData(final boolean isCenterChange, boolean isResetSort, boolean isResetNearBy)
    {
        // Spinner shown and list hidden until a handler message arrives.
        loadingBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        isLoad = true;
        // With isResetSort, the sort becomes 6 if isResetNearBy is set and 0 otherwise; the
        // activity's sort selector is updated only when the value actually changes.
        if (isResetSort)
        {
            if (isResetNearBy)
            {
                if (sortType != 6)
                {
                    sortType = 6;
                    mActivity.setCurrSortType(com.synoria.buz.R.id.ll_nearby);
                }
            }
            else
            {
                if (sortType != 0)
                {
                    sortType = 0;
                    mActivity.setCurrSortType(com.synoria.buz.R.id.ll_popular);
                }
            }
        }
        if (isCenterChange)
        {
            // Cleared on the UI thread before the fetch is posted; the paging counters are reset
            // inside the posted task.
            mAllList.clear();
            isScrollBottom = false;
            isLoadingMore = false;
        }
        // Captured here so the reply can be matched against loadToken later.
        final int token = ++loadToken;
        SynoriaApplication.zorroHandler.post(new Runnable()
        {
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
                if (mPoint == null)
                    mPoint = CTopWnd.GetPosition();
                RecommendPOIBean[] namelocList = null;
                if (sortType == 0)
                {
                    namelocList = CTopWnd.GetRecommendPOIsByTypeSorted(15245, 1, begin, end, adminId);
                    // A null batch counts as zero, so begin does not move.
                    begin += namelocList == null ? 0 : namelocList.length;
                    end = begin + 20;
                }
                else if (sortType == 5)
                {
                    namelocList = CTopWnd.GetRecommendPOIsByTypeSorted(15245, 2, begin, end, adminId);
                    begin += namelocList == null ? 0 : namelocList.length;
                    end = begin + 20;
                }
                else
                {
                    namelocList = CTopWnd.GetRecommendPOIsByType(15245, mPoint.x, mPoint.y,
                            range);
                    // The range the query reports replaces the one passed in, so the next nearby
                    // call continues from it.
                    range = CTopWnd.GetLastNearbySearchRange();
                }
                if (namelocList != null && namelocList.length > 0)
                {
                    count = namelocList.length;
                    // The array is wrapped in a new ArrayList so the handler can add and sort it.
                    mHandler.obtainMessage(INIT_DATA_LIST, token, 0,
                            new ArrayList<RecommendPOIBean>(Arrays.asList(namelocList))).sendToTarget();
                }
                else
                {
                    count = 0;
                    mHandler.obtainMessage(NO_DATA, token, 0).sendToTarget();
                }
            }
        });
    }

    private void loadMoreData()
    {
        final int token = loadToken;
        // && binds tighter than ||, so sort types 0 and 5 always fetch, while the other types
        // fetch only when the last batch was non-empty and range is below 50; for example, sort 6
        // with range 50 posts NO_MORE_DATA at once.
        if (count != 0 && !(range >= 50) || sortType == 0 || sortType == 5)
        {
            SynoriaApplication.zorroHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    RecommendPOIBean[] namelocList = null;
                    if (sortType == 0)
                    {
                        namelocList = CTopWnd.GetRecommendPOIsByTypeSorted(15245, 1, begin, end,
                                adminId);
                        begin += namelocList == null ? 0 : namelocList.length;
                        end = begin + 20;
                    }
                    else if (sortType == 5)
                    {
                        namelocList = CTopWnd.GetRecommendPOIsByTypeSorted(15245, 2, begin, end,
                                adminId);
                        begin += namelocList == null ? 0 : namelocList.length;
                        end = begin + 20;
                    }
                    else
                    {
                        namelocList = CTopWnd.GetRecommendPOIsByType(15245, mPoint.x,
                                mPoint.y, range);
                        range = CTopWnd.GetLastNearbySearchRange();
                    }
                    if (namelocList != null && namelocList.length > 0)
                    {
                        count = namelocList.length;
                        mHandler.obtainMessage(LOAD_MORE_DATA, token, 0,
                                new ArrayList<RecommendPOIBean>(Arrays.asList(namelocList))).sendToTarget();
                    }
                    else
                    {
                        count = 0;
                        mHandler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
                    }
                }
            });
        }
        else
        {
            // Sent from the calling thread and still tagged with the current token, so the handler
            // accepts it.
            mHandler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
        }
    }

    // 点击filter回调
    public void filter(final FilterConditionBean bean)
    {
        // A null bean is ignored. A centre change reloads around the new point and resets the sort
        // to 0, but only once a first load has happened. An admin change under sort type 0 or 5
        // reloads and keeps the sort. Anything else is filtered locally.
        if (bean != null)
        {
            this.filterBean = bean;
            adminId = (filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId);
            if (filterBean.isCenterChange())
            {
                mPoint = filterBean.getmPoint();
                if (isLoad)
                    initData(true, true, false);
            }
            else if ((sortType == 0 || sortType == 5) && filterBean.isAdminChange())
            {
                initData(true, false, false);
            }
            else
            {
                // Local path: mAllList is refiltered, and sort is called with the unchanged type,
                // which takes its re-sort branch and pushes mFilterList to the adapter.
                mFilterList = FilterLogic.filterTicket(mAllList, bean);
                if (mFilterList != null && mFilterList.size() > 0)
                {
                    this.sort(sortType);
                    refreshListView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                }
                else
                {
                    // The no-search-result tips are shown only after data has been loaded at least
                    // once.
                    if (isLoad)
                    {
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

    public void sort(int sortType)
    {
        // Any sort change re-enables loading more.
        isScrollBottom = false;
        isLoadingMore = false;
        // A reload is needed when switching between 0 and 5, or between the index-paged pair and
        // the nearby types. Changing to another nearby type, or keeping the same type, only
        // re-sorts mFilterList locally; for example, 0→5 reloads, while 6→6 re-sorts.
        if (((this.sortType == 0 && sortType == 5) || (this.sortType == 5 && sortType == 0))
                || ((this.sortType == 0 || this.sortType == 5) && sortType != 0 && sortType != 5)
                || ((sortType == 0 || sortType == 5) && this.sortType != 0 && this.sortType != 5))
        {
            this.sortType = sortType;
            initData(true, false, false);
        }
        else
        {
            this.sortType = sortType;
            if (mFilterList != null && mFilterList.size() > 0)
            {
                if (mPoint == null)
                    mPoint = CTopWnd.GetPosition();
                PoiLogic.getInstance().sortAttraction(sortType, mFilterList, mPoint);
                mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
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
        // The pull-up request is delayed by 500 ms on the UI handler before fetching.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                loadMoreData();
            }
        }, 500);
    }

    public void resetData()
    {
        isScrollBottom = false;
        isLoadingMore = false;
        // Reloads from the first page with centre-change resets while keeping the current sort.
        initData(true, false, false);
    }

    public void jumpToMap()
    {
        // Hands the unfiltered mAllList to the map along with the filter bean, and tells it
        // whether the current sort is a nearby kind.
        MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, 15245, Constant.isNearbyKindSort(sortType), filterBean);
    }

    public void setNearBy(FilterConditionBean bean)
    {
        this.filterBean = bean;
        adminId = (filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId);
        mPoint = bean.getmPoint();
        // Forces sort 6 and reloads around the bean's point from the first page.
        initData(true, true, true);
    }
}
