/*
 * Shows a sortable, filterable, paged list of points of interest inside
 * AttractionFragmentActivity. Queries run on SynoriaApplication.zorroHandler's thread through
 * CTopWnd. Their results come back to mHandler as messages stamped with loadToken, and
 * handleMessage merges each batch into mAllList, sorts it, filters it through FilterLogic into
 * mFilterList and hands that to TicketAdapter. Sort types 0 and 5 page by a begin/end window;
 * every other type pages by a growing nearby search range. The activity drives changes through
 * filter, sort, setNearBy and resetData, which either reload from scratch via initData or
 * re-filter and re-sort the items already held.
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

public class ParkFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>
{

    /**
     * Holds every item fetched since the last reload; only initData with isCenterChange clears it,
     * and mFilterList is always rebuilt from it.
     */
    private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
    private List<RecommendPOIBean> mLoadList;
    /**
     * Incremented by each initData and sent as arg1 of every result message; handleMessage drops
     * any message whose token no longer matches, so results of a superseded load never reach the
     * list.
     */
    private int loadToken = 0;
    private List<RecommendPOIBean> mFilterList;
    /**
     * Empty backing list the adapter starts with; content is later replaced through addDatas.
     */
    private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    private TicketAdapter mAdapter;
    private ProgressBar loadingBar;
    private MPoint mPoint;
    private int adminId;
    /**
     * Query window for the paged sort types: after each batch begin advances by the number
     * returned and end becomes begin+20, e.g. 0..20 returning 20 gives 20..40, and returning 7
     * then gives 27..47. Written only on zorroHandler's thread.
     */
    private int begin = 0;
    private int end = 20;
    /**
     * Size of the last batch, 0 after an empty one; loadMoreData uses it to decide whether a
     * nearby-sorted list can fetch more.
     */
    private int count;
    private String footerTag = "footerview";
    /**
     * Called by the adapter when the last row is reached; the two flags keep a second load from
     * starting while one is in flight or after the source ran out.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback()
    {
        @Override
        public void onScrollToLast(Integer pos)
        {
            if (!isLoadingMore && !isScrollBottom)
            {
                isLoadingMore = true;
                addFooterView(mActivity.getString(R.string.loading));
                loadMoreData();
            }
        }
    };
    /**
     * Set once the source has nothing more; cleared by sort, resetData and any reload with
     * isCenterChange.
     */
    private boolean isScrollBottom = false;
    private boolean isLoadingMore = false;
    /**
     * Set by the first initData so the visibility callbacks load only once; filter also checks it
     * before touching views.
     */
    private boolean isLoad;
    private TextView firstToolTipTv, secondToolTipTv;
    private AttractionFragmentActivity mActivity;
    private View footerView, noResultView;
    /**
     * Values of Message.what sent from the loader runnables to mHandler.
     */
    private final int INIT_DATA_LIST = 1;
    private final int NO_DATA = 2;
    private final int LOAD_MORE_DATA = 3;
    private final int NO_MORE_DATA = 4;
    /**
     * Nearby search range passed to the next nearby query and replaced by GetLastNearbySearchRange
     * afterwards; at 50 or more loadMoreData stops paging.
     */
    private float range;
    /**
     * Header and footer added to the list only when the first query returns nothing; removed again
     * on the next INIT_DATA_LIST.
     */
    private NoDataView noDataView;
    private CurrentMapView currentMapView;
    private Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            // Stale result from a load that a newer initData replaced.
            if (msg.arg1 != loadToken)
                return;
            switch (msg.what)
            {
                case INIT_DATA_LIST:
                    // First batch after a reload: it is sorted, appended to mAllList (empty when
                    // the reload reset it), filtered and shown from the top.
                    mLoadList = (List<RecommendPOIBean>) msg.obj;
                    loadingBar.setVisibility(View.GONE);
                    if (noDataView != null)
                    {
                        refreshableView.removeFooterView(noDataView);
                        noDataView = null;
                    }
                    if (currentMapView != null)
                    {
                        refreshableView.removeHeaderView(currentMapView);
                        currentMapView = null;
                    }
                    if (mPoint == null)
                    {
                        mPoint = CTopWnd.GetPosition();
                    }
                    PoiLogic.getInstance().sortAttraction(sortType, mLoadList, mPoint);
                    mAllList.addAll(mLoadList);
                    mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
                    noResultView.setVisibility(View.GONE);
                    mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
                    refreshListView.setSelection(0);
                    // Items may exist but none pass the current filter; the no-result view then
                    // replaces the list.
                    if (mFilterList == null || mFilterList.size() < 1)
                    {
                        refreshListView.setVisibility(View.GONE);
                        firstToolTipTv.setText(R.string.sNoInformation);
                        noResultView.setVisibility(View.VISIBLE);
                    } else
                    {
                        refreshListView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                    }

                    break;
                case NO_DATA:
                    // Blocks further scroll-triggered loads until a sort change or a reload clears
                    // the flag.
                    isScrollBottom = true;

                    loadingBar.setVisibility(View.GONE);
                    // Clears the adapter but keeps the list visible so the header and footer added
                    // below can show.
                    mAdapter.addDatas(new ArrayList<RecommendPOIBean>(), false, filterBean, mPoint);
                    refreshListView.setVisibility(View.VISIBLE);
                    // Old header and footer are removed before new ones are built so at most one
                    // pair is ever attached.
                    if (noDataView != null)
                    {
                        refreshableView.removeFooterView(noDataView);
                    }
                    if (currentMapView != null)
                    {
                        refreshableView.removeHeaderView(currentMapView);
                    }
                    noDataView = new NoDataView(mActivity);
                    TextView tipTextView = noDataView.getTipTextView();
                    currentMapView = new CurrentMapView(mActivity, tipTextView);
                    refreshableView.addHeaderView(currentMapView);
                    refreshableView.addFooterView(noDataView);
                    noResultView.setVisibility(View.GONE);

                    break;
                case LOAD_MORE_DATA:
                    // Appends the page, then re-sorts all of mAllList and re-filters it, so new
                    // items merge into the sorted order rather than landing at the end.
                    mLoadList = (List<RecommendPOIBean>) msg.obj;
                    isLoadingMore = false;

                    mAllList.addAll(mLoadList);
                    PoiLogic.getInstance().sortAttraction(sortType, mAllList, mPoint);
                    mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
                    mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
                    refreshListView.onRefreshComplete();
                    break;
                case NO_MORE_DATA:
                    // Sets isScrollBottom so the scroll callback stops requesting pages; the
                    // footer text tells the user the list is complete.
                    isScrollBottom = true;

                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    refreshListView.onRefreshComplete();
                    break;
            }

        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Requires the host activity to be an AttractionFragmentActivity; setCurrSortType and the
        // map jump use it.
        mActivity = (AttractionFragmentActivity) getActivity();
        View view = inflater.inflate(com.synoria.buz.R.layout.fragment_ticket_view, container, false);
        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.buz.R.id.refresh_list_view);
        // With pulling disabled, more pages come from the adapter's scroll callback rather than a
        // pull gesture.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.buz.R.layout.list_footer_view, null);
        // The tag lets addFooterView find out whether the footer is currently attached.
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshableView = refreshListView.getRefreshableView();
        refreshListView.setOnRefreshListener(this);
        noResultView = view.findViewById(R.id.no_result_view);

        firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);

        // The arguments must carry a FilterConditionBean under "filterBean"; the start point and
        // admin id come from it, with admin id 0 when none is selected.
        filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");

        mPoint = filterBean.getmPoint();
        adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
        mAdapter = new TicketAdapter(mActivity, mAdapterList, filterBean, 15248, getString(R.string.sPark));
        mAdapter.setCallback(callback);
        mAdapter.setListView(refreshableView);
        refreshListView.setAdapter(mAdapter);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);

        return view;
    }

    private void addFooterView(String hint)
    {
        // Looks the footer up by tag and removes it before adding (it may be scrolled off), so it
        // is in the list only once; later calls only change its text.
        View viewWithTag = refreshableView.findViewWithTag(footerTag);
        if (viewWithTag == null)
        {
            refreshableView.removeFooterView(footerView);
            refreshableView.addFooterView(footerView);
        }
        TextView moreText = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
        if (hint != null)
        {
            moreText.setText(hint);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {

        // The first load needs the fragment visible and its views created; this path and
        // onActivityCreated both check isLoad, so whichever sees both conditions first loads and
        // the other does nothing.
        if (!isLoad && (isVisibleToUser && isVisible()))
        {
            initData(false, false,false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (!isLoad && getUserVisibleHint())
        {
            initData(false, false,false);
        }

    }

    /**
     * isCenterChange clears the list, flags and paging state; isResetSort forces sortType to 6
     * when isResetNearBy is set, otherwise to 0, and tells the activity which sort control to
     * mark.
     */
    private void initData(final boolean isCenterChange, boolean isResetSort,final boolean isResetNearBy)
    {
        loadingBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        // Set before the query is posted so a visibility change during the query does not start
        // another initial load.
        isLoad = true;
        if (isResetSort)
        {
            if (isResetNearBy)
            {
                if (sortType != 6)
                {
                    sortType = 6;
                    mActivity.setCurrSortType(com.synoria.buz.R.id.ll_nearby);
                }
            } else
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
            isScrollBottom = false;
            isLoadingMore = false;
            refreshableView.removeFooterView(footerView);
            mAllList.clear();
        }
        // Runs the query off the main thread; results reach the UI only through mHandler messages,
        // so every view change happens in handleMessage.
        // The paging fields are reset on zorroHandler's thread, after any page load queued before,
        // and the token drops the results of loads started before this one.
        final int token = ++loadToken;
        SynoriaApplication.zorroHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Reset here rather than on the main thread so a page load already queued on
                // zorroHandler runs with the old window first.
                if (isCenterChange)
                {
                    range = 0;
                    count = 0;
                    begin = 0;
                    end = 20;
                }
                if (mPoint == null)
                {
                    mPoint = CTopWnd.GetPosition();
                }
                RecommendPOIBean[] poiBeans;
                // Types 0 and 5 use the windowed query with mode 1 or 2 and adminId; every other
                // type queries around mPoint starting from the current range.
                if (sortType == 0)
                {
                    poiBeans = CTopWnd.GetRecommendPOIsByTypeSorted(15248, 1, begin, end, adminId);
                    begin += poiBeans == null ? 0 : poiBeans.length;
                    end=begin+20;
                } else if (sortType == 5)
                {
                    poiBeans = CTopWnd.GetRecommendPOIsByTypeSorted(15248, 2, begin, end, adminId);
                    begin += poiBeans == null ? 0 : poiBeans.length;
                    end=begin+20;
                } else
                {
                    poiBeans = CTopWnd.GetRecommendPOIsByType(15248, mPoint.x, mPoint.y, range);
                    range = CTopWnd.GetLastNearbySearchRange();
                }
                // A null or empty result sends NO_DATA, which shows the empty-state header and
                // footer instead of the no-result view.
                if (poiBeans == null || poiBeans.length <= 0)
                {
                    count = 0;
                    mHandler.obtainMessage(NO_DATA, token, 0).sendToTarget();
                } else
                {
                    count = poiBeans.length;
                    // Copied into an ArrayList because the handler sorts the batch in place and
                    // appends it to mAllList.
                    mHandler.obtainMessage(INIT_DATA_LIST, token, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(poiBeans))).sendToTarget();
                }
            }
        });
    }

    private void loadMoreData()
    {
        // Reuses the current token, so a reload started while this page is loading makes its
        // results be dropped.
        final int token = loadToken;
        // For nearby-style sorts no query is made once the last batch was empty or the range
        // reached 50, e.g. range 50.0 sends NO_MORE_DATA at once; paged sorts always query until
        // an empty batch arrives.
        if ((count == 0 || range >= 50.0F) && sortType != 0 && sortType != 5)
        {
            mHandler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
        } else
        {
            SynoriaApplication.zorroHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    RecommendPOIBean[] poiBeans;
                    if (sortType == 0)
                    {
                        poiBeans = CTopWnd.GetRecommendPOIsByTypeSorted(15248, 1, begin, end, adminId);
                        begin += poiBeans == null ? 0 : poiBeans.length;
                        end=begin+20;
                    } else if (sortType == 5)
                    {
                        poiBeans = CTopWnd.GetRecommendPOIsByTypeSorted(15248, 2, begin, end, adminId);
                        begin += poiBeans == null ? 0 : poiBeans.length;
                        end=begin+20;
                    } else
                    {
                        poiBeans = CTopWnd.GetRecommendPOIsByType(15248, mPoint.x, mPoint.y, range);
                        range = CTopWnd.GetLastNearbySearchRange();
                    }

                    if (poiBeans == null || poiBeans.length <= 0)
                    {
                        count = 0;
                        mHandler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
                    } else
                    {
                        count = poiBeans.length;
                        mHandler.obtainMessage(LOAD_MORE_DATA, token, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(poiBeans))).sendToTarget();
                    }
                }
            });
        }
    }

    private int sortType = 0;

    /**
     * Ignores null. A centre change reloads with the sort reset to 0, but only after the first
     * load; an admin change reloads only for paged sorts, whose query uses adminId; otherwise the
     * held items are re-filtered in memory.
     */
    public void filter(FilterConditionBean bean)
    {

        if (bean == null)
        {
            return;
        }

        this.filterBean = bean;
        adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
        if (filterBean.isCenterChange())
        {
            mPoint = filterBean.getmPoint();
            if (isLoad)
                initData(true, true,false);
            return;
        }
        if ((sortType == 0 || sortType == 5) && filterBean.isAdminChange())
        {
            initData(true, false,false);
            return;
        }
        // Filters only what is already loaded; no query runs on this path.
        mFilterList = FilterLogic.filterTicket(mAllList, bean);
        if (mFilterList == null || mFilterList.size() <= 0)
        {
            // Before the first load the views are left alone and only mFilterList is updated.
            if (isLoad)
            {
                firstToolTipTv.setText(R.string.sNoSearchResult);
                secondToolTipTv.setText(R.string.sTryAnotherPOI);
                noResultView.setVisibility(View.VISIBLE);
                refreshListView.setVisibility(View.GONE);
                mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
            }
            return;
        }
        // Calling sort with the current type matches no reload branch, so it only re-sorts
        // mFilterList and refreshes the adapter.
        sort(sortType);
        refreshListView.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
    }

    /**
     * Any switch between the two paged types, or between a paged and a non-paged type, reloads
     * because the data sets differ; a change between non-paged types re-sorts the held items
     * locally.
     */
    public void sort(int type)

    {
        isScrollBottom = false;
        isLoadingMore = false;
        // Sort types 0 and 5 are paged queries; any switch involving them reloads from scratch
        if (sortType == 0 && type == 5)
        {
            sortType = type;
            initData(true, false,false);
            return;
        }
        if (sortType == 5 && type == 0)
        {
            sortType = type;
            initData(true, false,false);
            return;
        }
        if ((sortType == 0 || sortType == 5) && type != 0 && type != 5)
        {
            sortType = type;
            initData(true, false,false);
            return;
        }
        if ((type == 0 || type == 5) && (sortType != 0 && sortType != 5))
        {
            sortType = type;
            initData(true, false,false);
            return;
        }
        sortType = type;
        // Only the filtered list is re-sorted; mAllList keeps its order until the next page
        // re-sorts it.
        if (mFilterList != null && mFilterList.size() > 0)
        {
            if (mPoint == null)
            {
                mPoint = CTopWnd.GetPosition();
            }
            PoiLogic.getInstance().sortAttraction(type, mFilterList, mPoint);
            mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
            refreshListView.setSelection(0);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        // Waits 500 ms on the main thread before loading the next page.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                loadMoreData();
            }
        }, 500);
    }

    private FilterConditionBean filterBean;

    /**
     * Full reload keeping the current sort type, filter and point.
     */
    public void resetData()
    {
        isScrollBottom = false;
        isLoadingMore = false;
        initData(true, false,false);
    }

    public void jumpToMap()
    {
        // Passes every loaded item, not just the filtered ones, together with filterBean and
        // whether the current sort is a nearby kind.
        MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, 15248, Constant.isNearbyKindSort(sortType), filterBean);
    }

    /**
     * Takes the new filter and point, then reloads with the sort forced to 6 and the activity's
     * nearby control marked.
     */
    public void setNearBy(FilterConditionBean filterConditionBean)
    {
        filterBean=filterConditionBean;
        adminId=filterBean.getSelectAdmin() == null ? 0:filterBean.getSelectAdmin().m_nAdminId;
        mPoint=filterBean.getmPoint();
        initData(true, true,true);
    }
}
