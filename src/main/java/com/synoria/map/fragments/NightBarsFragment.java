/*
 * Shows a pageable, sortable and filterable list of night bars. The fragment loads the first batch
 * when it first becomes visible. Each query runs on a background handler and posts its batch back
 * to mHandler, which merges it into mAllList, filters it into mFilterList and hands that to the
 * adapter. Scrolling to the last row asks for the next page. Changes to filter, sort or centre
 * either re-filter the data already held or clear it and start a new numbered load. Messages from
 * any older load number are ignored.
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

public class NightBarsFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private EatFragmentActivity mActivity;
    private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
    private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
    private PullToRefreshListView refreshListView;
    public final int REQUEST_HOTEL_CODE = 1002;
    private int adminId;
    private int begin=0;
    private int end=20;
    private RestaurantAdapter mAdapter;
    private View footerView;
    private String footerTag="footerview";
    private boolean isScrollBottom=false;
    private boolean isLoadingMore=false;
    /**
     * Fires when the adapter reports that the last row is showing. isLoadingMore stops a second
     * page request while one is in flight, and it is cleared by LOAD_MORE_DATA. isScrollBottom
     * stops requests once a load has reported that nothing is left.
     */
    ScrollToLastCallback callback= new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer pos) {
            if (!isLoadingMore&&!isScrollBottom) {
                isLoadingMore=true;
                addFooterView(mActivity.getString(R.string.loading));
                loadMoreData();
            }
        }
    };
    private TextView firstToolTipTv;
    private TextView secondToolTipTv;
    private ListView refreshableView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(com.synoria.buz.R.layout.fragment_ticket_view, container, false);
        mActivity = (EatFragmentActivity) getActivity();
        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.buz.R.id.refresh_list_view);
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.buz.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        // Pull gestures are off, so pages are fetched only through the scroll callback or
        // onPullUpToRefresh.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setOnRefreshListener(this);
        noResultView=view.findViewById(R.id.no_result_view);
        firstToolTipTv=(TextView)view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv=(TextView)view.findViewById(R.id.second_tooltip_tv);

        // The fragment needs a "filterBean" argument. With no such argument, or no bean in it, the
        // next line fails.
        filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
        mPoint=filterBean.getmPoint();
        // An admin id of 0 is passed to the paged queries when no admin area is selected.
        adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
        // 15007 is the night bars POI type
        mAdapter = new RestaurantAdapter(mActivity, mAdapterList, filterBean, 15007, getString(R.string.sNightBars));
        refreshableView = refreshListView.getRefreshableView();
        mAdapter.setListView(refreshableView);
        mAdapter.setCallback(callback);
        refreshListView.setAdapter(mAdapter);
        loadingBar=(ProgressBar) view.findViewById(R.id.progress_img);
        return view;
    }
    private void addFooterView(String text){
        // The tag check misses a footer scrolled off the list, so it is removed before it is added
        // again; loading again never adds it twice.
        View viewWithTag = refreshableView.findViewWithTag(footerTag);
        if (viewWithTag==null) {
            refreshableView.removeFooterView(footerView);
            refreshableView.addFooterView(footerView);
        }
        TextView textView=(TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
        if (text!=null) {
            textView.setText(text);
        }
    }
    private NoDataView noDataView;
    private CurrentMapView currentMapView;
    private ProgressBar loadingBar;
    private float range;
    private int count;
    private MPoint mPoint;
    private List<RecommendPOIBean> mLoadList;
    private boolean isLoad;
    private int loadGeneration;
    private View noResultView;
    private FilterConditionBean filterBean ;
    private List<RecommendPOIBean> mFilterList;

    /**
     * Covers the case where the page becomes visible after the views already exist. isLoad makes
     * this first load happen at most once from here or from onActivityCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (!isLoad&&isVisibleToUser&&isVisible()) {
            initData(false,false,false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a fragment that is visible from the start. setUserVisibleHint may have been
        // called before the views existed.
        if (!isLoad&&getUserVisibleHint()) {
            initData(false,false,false);
        }
    }

    /**
     * Each call bumps loadGeneration, so replies from earlier loads are dropped. With
     * isCenterChange, the held list and the paging flags are cleared first. isResetSort moves the
     * sort to nearby (6) or popular (0) and tells the activity, but only when the sort actually
     * changes.
     */
    private void initData(final boolean isCenterChange,boolean isResetSort,boolean isResetNearBy) {
        loadingBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        isLoad=true;
        final int generation=++loadGeneration;
        if(isCenterChange){
            mAllList.clear();
            isScrollBottom=false;
            isLoadingMore=false;
            refreshableView.removeFooterView(footerView);
        }
        if(isResetSort){
            if(isResetNearBy){//reset nearby
                if (sortType!=6) {
                    sortType=6;
                    mActivity.setCurrSortType(com.synoria.buz.R.id.ll_nearby);
                }
            }else{//reset popular
                if (sortType!=0) {
                    sortType=0;
                    mActivity.setCurrSortType(com.synoria.buz.R.id.ll_popular);
                }
            }
        }
        // The query runs on zorroHandler. Results go back through mHandler, so views are only
        // touched on the thread that created mHandler. The message carries the batch and its load
        // number, and results of an older load are dropped.
        SynoriaApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                // Paging state is reset on the worker thread, just before the query that uses it.
                if (isCenterChange) {
                    range=0;
                    count=0;
                    begin=0;
                    end=20;
                }
                if (mPoint==null) {
                    mPoint=CTopWnd.GetPosition();
                }
                RecommendPOIBean[] localRecommendBars;
                // Sorts 0 and 5 page through a sorted query by index window. For example, begin=0
                // and end=20 returning 20 rows gives begin=20 and end=40. A short page of 7 from
                // begin=20 gives begin=27 and end=47.
                if (sortType==0) {
                    localRecommendBars = CTopWnd.GetRecommendPOIsByTypeSorted(15007, 1, begin,end,adminId);
                    begin+=(localRecommendBars == null ? 0 : localRecommendBars.length);
                    end=begin+20;
                }
                else if (sortType==5) {
                    localRecommendBars = CTopWnd.GetRecommendPOIsByTypeSorted(15007, 2, begin,end,adminId);
                    begin+=(localRecommendBars == null ? 0 : localRecommendBars.length);
                    end=begin+20;
                }
                else {
                    // The nearby search takes the last range and updates it from the native layer
                    // after each call. loadMoreData reads that range to decide whether to
                    // continue.
                    localRecommendBars=CTopWnd.GetRecommendPOIsByType(15007, mPoint.x, mPoint.y,range);
                    range=CTopWnd.GetLastNearbySearchRange();
                }
                if (localRecommendBars != null&&localRecommendBars.length>0) {
                    // count holds the size of the last batch. loadMoreData treats 0 as exhausted
                    // for the nearby sort.
                    count = localRecommendBars.length;
                    mHandler.obtainMessage(INIT_DATA_LIST, generation, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(localRecommendBars))).sendToTarget();
                }
                else {
                    count = 0;
                    mHandler.obtainMessage(NO_DATA, generation, 0).sendToTarget();
                }
            }
        });
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The next page is fetched after a 500 ms delay on the UI handler.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadMoreData();
            }
        }, 500);
    }
    private final int INIT_DATA_LIST = 1;
    private final int NO_DATA = 2;
    private final int LOAD_MORE_DATA = 3;
    private final int NO_MORE_DATA = 4;
    /**
     * Created with the thread that constructs the fragment, so all view updates below run there.
     * arg1 carries the load number. obj carries the batch for the two data messages and is null
     * otherwise.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1!=loadGeneration) {
                return;
            }
            mLoadList=(List<RecommendPOIBean>) msg.obj;
            switch (msg.what) {
            // The first batch is sorted on its own and then appended. Any header and footer left
            // from an earlier empty result are removed first.
            case INIT_DATA_LIST:
                loadingBar.setVisibility(View.GONE);
                if(noDataView!=null){
                    refreshableView.removeFooterView(noDataView);
                }
                if(currentMapView!=null){
                    refreshableView.removeHeaderView(currentMapView);
                }
                if (mPoint==null) {
                    mPoint=CTopWnd.GetPosition();
                }
                PoiLogic.getInstance().sortRestaurant(sortType, mLoadList, mPoint);
                mAllList.addAll(mLoadList);
                mFilterList=FilterLogic.filterRestaurant(mAllList, filterBean);
                noResultView.setVisibility(View.GONE);
                mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
                refreshListView.setSelection(0);
                // The no-result panel is shown when filtering leaves nothing, even if the query
                // returned rows.
                if (mFilterList==null||mFilterList.size()<1) {
                    refreshListView.setVisibility(View.GONE);
                    firstToolTipTv.setText(R.string.sNoInformation);
                    noResultView.setVisibility(View.VISIBLE);
                }else {
                    refreshListView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                }
                break;
            // The query found nothing. The list stays visible with whatever survives filtering
            // mAllList. Marking the bottom stops the scroll callback from paging further.
            case NO_DATA:
                isScrollBottom=true;
                loadingBar.setVisibility(View.GONE);
                mFilterList=FilterLogic.filterRestaurant(mAllList, filterBean);
                mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
                refreshListView.setVisibility(View.VISIBLE);

                // The old header and footer are removed before new ones are added, so repeated
                // empty loads do not stack them.
                if(noDataView!=null){
                    refreshableView.removeFooterView(noDataView);
                }

                if(currentMapView!=null){
                    refreshableView.removeHeaderView(currentMapView);
                }
                noDataView = new NoDataView(mActivity);
                TextView tipTextView=noDataView.getTipTextView();
                currentMapView= new CurrentMapView(mActivity,tipTextView);
                refreshableView.addHeaderView(currentMapView);
                refreshableView.addFooterView(noDataView);

                noResultView.setVisibility(View.GONE);
                break;
            // The batch is appended and then the whole list is re-sorted, so the new rows take
            // their sorted place. The first batch was sorted on its own.
            case LOAD_MORE_DATA:
                isLoadingMore=false;
                mAllList.addAll(mLoadList);
                PoiLogic.getInstance().sortRestaurant(sortType, mAllList, mPoint);
                mFilterList=FilterLogic.filterRestaurant(mAllList, filterBean);
                mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
                refreshListView.onRefreshComplete();
                break;
            case NO_MORE_DATA:
                isScrollBottom=true;
                // The footer is reused with the end-of-data text.
                addFooterView(mActivity.getString(R.string.sNoMoreData));
                refreshListView.onRefreshComplete();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Uses the current load number without bumping it. A page that arrives after a newer initData
     * is therefore dropped.
     */
    private void loadMoreData() {
        final int generation=loadGeneration;
        // Paged sorts (0 and 5) always query again. Other sorts query only while the last batch
        // was non-empty and the range is below 50. For example, count=12 with range=30 queries,
        // but range=50 posts NO_MORE_DATA straight away.
        if ((count!=0&&!(range>=50))||sortType == 0 || sortType == 5) {
            SynoriaApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    RecommendPOIBean[] localRecommendBars;
                    if (sortType==0) {
                        localRecommendBars = CTopWnd.GetRecommendPOIsByTypeSorted(15007, 1, begin,end,adminId);
                        begin+=(localRecommendBars == null ? 0 : localRecommendBars.length);
                        end=begin+20;
                    }
                    else if (sortType==5) {
                        localRecommendBars = CTopWnd.GetRecommendPOIsByTypeSorted(15007, 2, begin,end,adminId);
                        begin+=(localRecommendBars == null ? 0 : localRecommendBars.length);
                        end=begin+20;
                    }
                    else {
                        localRecommendBars=CTopWnd.GetRecommendPOIsByType(15007, mPoint.x, mPoint.y,range);
                        range=CTopWnd.GetLastNearbySearchRange();
                    }
                    if (localRecommendBars != null&&localRecommendBars.length>0) {
                        count = localRecommendBars.length;
                        mHandler.obtainMessage(LOAD_MORE_DATA, generation, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(localRecommendBars))).sendToTarget();
                    } else {
                        count = 0;
                        mHandler.obtainMessage(NO_MORE_DATA, generation, 0).sendToTarget();
                    }
                }
            });
        }else {
            mHandler.obtainMessage(NO_MORE_DATA, generation, 0).sendToTarget();
        }
    }

    /**
     * A null bean is ignored. A centre change resets the sort to popular and reloads, but only
     * after a first load. An admin change reloads only for the paged sorts, since only their
     * queries take adminId. Any other change re-filters the held mAllList locally.
     */
    public void filter(FilterConditionBean filterBean) {
        if (filterBean==null) {
            return;
        }
        this.filterBean=filterBean;
        adminId = this.filterBean.getSelectAdmin() == null ? 0 : this.filterBean.getSelectAdmin().m_nAdminId;
        if (filterBean.isCenterChange()) {
        	mPoint=filterBean.getmPoint();
            if (isLoad) {
                initData(true, true, false);
			}
        }else {
        	if ((sortType == 0||sortType == 5)&&this.filterBean.isAdminChange()) {
        		initData(true, false, false);
        	}else{
        		mFilterList=FilterLogic.filterRestaurant(mAllList, filterBean);
        		// With nothing left after filtering, the search texts and empty panel are shown
        		// and the adapter is given the empty result. This happens only once data has been
        		// loaded.
        		if (mFilterList==null||mFilterList.size()<=0) {
        			if (isLoad) {
        				firstToolTipTv.setText(R.string.sNoSearchResult);
        				secondToolTipTv.setText(R.string.sTryAnotherPOI);
        				noResultView.setVisibility(View.VISIBLE);
        				refreshListView.setVisibility(View.GONE);
        				mAdapter.addDatas(mFilterList,false,this.filterBean,mPoint);
        			}
        		}else{
        			// sort is called with the current sort. This re-sorts the new filtered list in
        			// place and refreshes the adapter.
        			sort(sortType);
        			refreshListView.setVisibility(View.VISIBLE);
        			noResultView.setVisibility(View.GONE);
        		}
        	}

        }
    }

    // 0 and 5 are paged sorted queries, other values use the nearby search
    private int sortType = 0;

    /**
     * A switch between 0 and 5, or between those two and any other value, needs a fresh query,
     * because paged and nearby data differ. For example, 0 to 6 reloads, while 6 to 7 only
     * re-sorts mFilterList. Clearing both paging flags lets the scroll callback fetch pages again.
     */
    public void sort(int sortType) {
        isScrollBottom=false;
        isLoadingMore=false;
        if ((this.sortType==0&&sortType==5)
                ||(this.sortType==5&&sortType==0)||
                ((this.sortType==0||this.sortType==5)&&(sortType!=0&&sortType!=5))||
                ((sortType==0||sortType==5)&&(this.sortType!=0&&this.sortType!=5))) {
            this.sortType=sortType;
            initData(true, false,false);
        }else {
            this.sortType=sortType;
            if ((sortType!=0&&sortType!=5)||this.sortType==0||this.sortType==5) {
                // There is nothing to re-sort when the filtered list is null or empty.
                if(mFilterList==null||mFilterList.size()<=0){
                    return;
                }
                if (mPoint==null) {
                    mPoint=CTopWnd.GetPosition();
                }
                PoiLogic.getInstance().sortRestaurant(sortType, mFilterList, mPoint);
                mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
                refreshListView.setSelection(0);
            }else {
                this.sortType=sortType;
                initData(true, false,false);
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears the paging flags and starts a new load from the first page with the current sort and
     * filter.
     */
    public void resetData() {
        isScrollBottom=false;
        isLoadingMore=false;
        initData(true, false,false);
    }
    public void jumpToMap() {
        // Passes the whole loaded list, before filtering, together with the filter and whether the
        // current sort is a nearby kind.
        MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, 15007, Constant.isNearbyKindSort(sortType),filterBean);
    }

    /**
     * Takes the new bean and its centre, then reloads from scratch with the sort forced to nearby
     * (6).
     */
    public void setNearBy(FilterConditionBean filterBean) {
        this.filterBean=filterBean;
        adminId = this.filterBean.getSelectAdmin() == null ? 0 : this.filterBean.getSelectAdmin().m_nAdminId;
        mPoint=filterBean.getmPoint();
        initData(true, true, true);

    }
}
