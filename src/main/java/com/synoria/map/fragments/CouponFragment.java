/*
 * Shows a paged list of recommended places fetched from CTopWnd, with a lazy first load, a
 * load-more step when the list reaches its end, and reloads or local re-sorts when the sort or
 * filter changes. Each fetch runs as a Runnable on SynoriaApplication.zorroHandler, which reads
 * and advances the paging fields begin, end, range and count. Each result comes back as a message
 * to mHandler, which updates the views, mAllList and the adapter. A token carried in every message
 * lets a newer initData discard the results of older loads. onCreateView must run before initData,
 * since it sets up the views, adapter and filter.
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

public class CouponFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Every item loaded since the last reset, kept in the current sort order; load-more hands all
     * of it to the adapter, and jumpToMap passes it to the map.
     */
    private List<RecommendPOIBean> mAllList = new ArrayList<>();
    private List<RecommendPOIBean> mAdapterList = new ArrayList<>();
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    private ProgressBar loadingBar;
    private View footerView;
    private View noResultView;
    private TextView firstToolTipTv;
    private TextView secondToolTipTv;
    private CurrentMapView currentMapView;
    private NoDataView noDataView;

    /**
     * Size of the last non-empty batch, or 0 after an empty one; loadMoreData only fetches while
     * this is nonzero.
     */
    private int count;
    /**
     * Search radius reported back after each nearby fetch and passed to the next one; loadMoreData
     * stops once it reaches 50.0.
     */
    private float range;
    /**
     * Index window for the sorted kinds: a batch of n items moves begin up by n and sets end to
     * begin+20, e.g. 0..20 returning 20 gives 20..40, then 7 more gives 27..47.
     */
    private int begin=0;
    private int end=20;

    private String footerTag = "footerview";

    /**
     * Set by the first initData, so the lazy first load in setUserVisibleHint or onActivityCreated
     * runs only once.
     */
    private boolean isLoad;

    private CouponAdapter mAdapter;
    /**
     * Called by the adapter when the last row is reached; starts one load-more at a time and none
     * once the end has been marked.
     */
    ScrollToLastCallback callback=new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer pos) {
            if (!isLoadingMore&&!isScrollBottom){
                isLoadingMore=true;
                addFooterView(mActivity.getString(R.string.loading));
                loadMoreData();
            }
        }
    };
    /**
     * Set by NO_DATA or NO_MORE_DATA and cleared by sort, resetData or a center change; blocks the
     * callback above from fetching again.
     */
    private boolean isScrollBottom=false;
    private boolean isLoadingMore=false;

    private MPoint mPoint;
    private int adminId;

    private CouponFragmentActivity mActivity;

    private List<RecommendPOIBean> mLoadList;
    /**
     * Bumped by each initData; loadMoreData reuses the current value, so a load-more still queued
     * when a reload starts is dropped on arrival.
     */
    private int loadToken = 0;
    private final int INIT_DATA_LIST = 1;
    private final int NO_DATA = 2;
    private final int LOAD_MORE_DATA = 3;
    private final int NO_MORE_DATA = 4;
    /**
     * Created with the no-arg constructor, so it runs on the thread that builds the fragment;
     * every view and list change made from a fetch result happens here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 != loadToken)
                return;
            switch (msg.what) {
                case INIT_DATA_LIST:
                    mLoadList = (List<RecommendPOIBean>) msg.obj;
                    refreshListView.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);

                    // The new first page is sorted before it is appended, so it shows in the
                    // current sort order.
                    PoiLogic.getInstance().sortShopping(sortType,mLoadList,mPoint);
                    mAllList.addAll(mLoadList);

                    noResultView.setVisibility(View.GONE);
                    // Clears any empty-state header and footer and the loading footer left by an
                    // earlier result before the adapter gets the new page.
                    if (noDataView!=null){
                        refreshableView.removeFooterView(noDataView);
                    }
                    if (currentMapView!=null){
                        refreshableView.removeHeaderView(currentMapView);
                    }
                    refreshableView.removeFooterView(footerView);
                    mAdapter.addDatas(mLoadList,false);
                    refreshListView.setSelection(0);//make sure the first result item is visible
                    break;
                // Old empty-state views are removed before new ones are added, so the list holds
                // at most one header and one footer of each kind; the adapter is given an empty
                // list.
                case NO_DATA:
                    isScrollBottom=true;
                    loadingBar.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    if (noDataView!=null){
                        refreshableView.removeFooterView(noDataView);
                    }
                    if (currentMapView!=null){
                        refreshableView.removeHeaderView(currentMapView);
                    }
                    // The header is built with the footer's tip TextView, so the two views are
                    // linked.
                    noDataView=new NoDataView(mActivity);
                    TextView tipTextView=noDataView.getTipTextView();
                    currentMapView=new CurrentMapView(mActivity,tipTextView);
                    refreshableView.addHeaderView(currentMapView);
                    refreshableView.addFooterView(noDataView);
                    noResultView.setVisibility(View.GONE);
                    mAdapter.addDatas(new ArrayList<RecommendPOIBean>(),false);
                    break;
                // The whole accumulated list is re-sorted and handed to the adapter, so new items
                // can land anywhere in it, not only at the bottom.
                case LOAD_MORE_DATA:
                    mLoadList = (List<RecommendPOIBean>) msg.obj;
                    isLoadingMore=false;
                    mAllList.addAll(mLoadList);
                    PoiLogic.getInstance().sortShopping(sortType,mAllList,mPoint);
                    mAdapter.addDatas(mAllList,false);
                    refreshListView.onRefreshComplete();
                    break;
                // isLoadingMore is left set here, but isScrollBottom already blocks further loads
                // until a reset.
                case NO_MORE_DATA:
                    isScrollBottom=true;
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    refreshListView.onRefreshComplete();
                    break;
            }
        }
    };


    private FilterConditionBean filterBean = new FilterConditionBean();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a CouponFragmentActivity, or this cast throws.
        mActivity = (CouponFragmentActivity) getActivity();
        View view = inflater.inflate(com.synoria.buz.R.layout.fragment_coupon_view, container, false);

        // Inflated once and reused; the tag lets addFooterView find it in the list, and the null
        // listener gives it no click action.
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.buz.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);

        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.buz.R.id.refresh_list_view);
        // With pull gestures off, paging is driven by the adapter's scroll-to-last callback.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setOnRefreshListener(this);
        refreshableView = refreshListView.getRefreshableView();

        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
        mAdapter = new CouponAdapter(mActivity,mAdapterList,15246,getString(R.string.sOutletStores));
        mAdapter.setCallback(callback);
        mAdapter.setListView(refreshableView);
        refreshListView.setAdapter(mAdapter);

        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
        // The arguments must hold a FilterConditionBean under "filterBean"; without it the next
        // line throws.
        filterBean = (FilterConditionBean)getArguments().getSerializable("filterBean");
        mPoint = filterBean.getmPoint();
        // An admin id of 0 stands for no selected admin area.
        adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
        return view;
    }

    private void addFooterView(String text) {
        // The footer is tagged and removed before it is added, so it is in the list only once even
        // when scrolled off. Later calls just change its text.
        View viewWithTag=refreshableView.findViewWithTag(footerTag);
        if (viewWithTag==null){
            refreshableView.removeFooterView(footerView);
            refreshableView.addFooterView(footerView);
        }
        // A null text keeps the footer's previous wording.
        TextView textView=(TextView) (footerView.findViewById(com.synoria.buz.R.id.more_text));
        if (text!=null){
            textView.setText(text);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is false until the view is attached, so a hint set earlier is handled by
        // onActivityCreated instead.
        if (!isLoad && isVisibleToUser && isVisible()) {
            initData(false,false,false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isLoad && getUserVisibleHint()){
            initData(false,false,false);
        }
    }

    /**
     * Shows the loading bar and hides the list until the result message arrives; isCenterChange
     * restarts paging from the top.
     */
    private void initData(final boolean isCenterChange,boolean isResetSort,boolean isResetNearBy) {
        loadingBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);

        isLoad = true;

        // A sort reset switches to 6 (nearby) or 0 (popular), and tells the activity which tab to
        // mark only when the kind actually changes.
        if (isResetSort){
            if (isResetNearBy){
                if (sortType != 6) {
                    sortType=6;
                    mActivity.setCurrSortType(com.synoria.buz.R.id.ll_nearby);
                }
            }else {
                if (sortType != 0) {
                    sortType=0;
                    mActivity.setCurrSortType(com.synoria.buz.R.id.ll_popular);
                }
            }
        }

        if (isCenterChange){
            // The accumulated list is cleared here on the main thread; the paging fields are reset
            // later, in the posted task.
            mAllList.clear();
            isScrollBottom=false;
            isLoadingMore=false;
        }

        // The paging fields are reset on zorroHandler's thread, after any page load queued before,
        // and the token drops the results of loads started before this one.
        final int token = ++loadToken;
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isCenterChange) {
                    range=0;
                    count=0;
                    begin=0;
                    end=20;
                }
                if (mPoint==null){
                    mPoint = CTopWnd.GetPosition();
                }
                RecommendPOIBean[] data=null;
                // Kind 0 fetches index mode 1 and kind 5 mode 2, both by begin..end; any other
                // kind does a nearby search around mPoint, which ignores adminId.
                if (sortType == 0){
                    data = CTopWnd.GetRecommendPOIsByTypeSorted(15246, 1,begin,end,adminId);
                    begin = begin+ (data == null ? 0:data.length);
                    end = begin+20;
                }else if(sortType == 5){
                    data = CTopWnd.GetRecommendPOIsByTypeSorted(15246, 2,begin,end,adminId);
                    begin = begin + (data == null ? 0:data.length);
                    end = begin+20;
                }else{
                    // nearby search, widening the range on each call
                    data = CTopWnd.GetRecommendPOIsByType(15246,mPoint.x,mPoint.y, range);
                    range=CTopWnd.GetLastNearbySearchRange();
                }

                if(data != null && data.length > 0){
                    count = data.length;
                    // The array is wrapped in a new ArrayList so the main thread gets a resizable
                    // list of its own to sort and append.
                    mHandler.obtainMessage(INIT_DATA_LIST, token, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(data))).sendToTarget();
                } else {
                    count=0;
                    mHandler.obtainMessage(NO_DATA, token, 0).sendToTarget();
                }
            }
        });
    }

    private void loadMoreData() {
        // The token is read, not bumped, so this fetch counts as part of the current load.
        final int token = loadToken;
        // In the index kinds the fetch never sets range, so count decides; e.g. a last batch of 0
        // items, or a range of 50.0, ends paging at once.
        if (count != 0 && !(range >= 50.0F)){
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    RecommendPOIBean[] data=null;
                    if (sortType == 0){
                        data = CTopWnd.GetRecommendPOIsByTypeSorted(15246, 1,begin,end,adminId);
                        begin = begin + (data == null ? 0:data.length);
                        end = begin+20;
                    }else if(sortType == 5){
                        data = CTopWnd.GetRecommendPOIsByTypeSorted(15246, 2,begin,end,adminId);
                        begin = begin + (data == null ? 0:data.length);
                        end = begin+20;
                    }else{
                        // nearby search, widening the range on each call
                        data = CTopWnd.GetRecommendPOIsByType(15246,mPoint.x,mPoint.y, range);
                        range=CTopWnd.GetLastNearbySearchRange();
                    }

                    if(data != null && data.length > 0){
                        count = data.length;
                        mHandler.obtainMessage(LOAD_MORE_DATA, token, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(data))).sendToTarget();
                    } else {
                        count=0;
                        mHandler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
                    }
                }
            });
        }else {
            // Nothing is fetched; the end-of-list footer is shown straight away.
            mHandler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
        }
    }

    /**
     * 0 and 5 are the index-paged kinds; 6 is the nearby kind chosen by a nearby reset; other
     * values also use the nearby search.
     */
    private int sortType = 0;
    /**
     * A null bean is ignored. A center change reloads only after the first load has run, resetting
     * the sort to popular. Otherwise only the index kinds reload on an admin change; in nearby
     * kinds the new admin id is just stored.
     */
    public void filter(FilterConditionBean bean) {
        if (bean != null) {
            filterBean = bean;
            adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
            if (filterBean.isCenterChange()){
                mPoint = filterBean.getmPoint();
                if (isLoad){
                    initData(true,true,false);
                }
            }else if (sortType == 0||sortType == 5){
                if (filterBean.isAdminChange()){
                    initData(true,false,false);
                }
            }
        }
    }

    /**
     * Moving between 0 and 5, or between an index kind and a nearby kind, changes how pages are
     * fetched, so it refetches; any other change, e.g. 0 to 0, only re-sorts the loaded items.
     */
    public void sort(int sortType) {
        // Clearing these even without a refetch lets load-more run again after the end was marked.
        isScrollBottom=false;
        isLoadingMore=false;
        if (this.sortType==0 && sortType==5 ||
                this.sortType==5 && sortType==0 ||
                (this.sortType==0 || this.sortType==5) && (sortType!=0 && sortType!=5) ||
                (sortType==0 || sortType==5) && (this.sortType!=0 && this.sortType!=5)){
            this.sortType = sortType;
            initData(true,false,false);
        }else {
            this.sortType = sortType;
            if (mAllList != null && mAllList.size() > 0) {

                PoiLogic.getInstance().sortShopping(sortType,mAllList,mPoint);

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
        // The load-more runs 500 ms later on mHandler's thread, which then posts the fetch to the
        // background handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreData();
            }
        }, 500);
    }

    /**
     * Reloads from the top with the current sort kind and filter.
     */
    public void resetData() {
        isScrollBottom=false;
        isLoadingMore=false;
        initData(true,false,false);
    }

    public void jumpToMap() {
        // Passes every loaded item, whether the current kind counts as a nearby sort, and the
        // current filter.
        MapLogic.showRecomPoiOnMapWithFilter(mAllList,mActivity,15246, Constant.isNearbyKindSort(sortType),filterBean);
    }

    /**
     * Replaces the filter and center, then reloads with the sort forced to the nearby kind 6.
     */
    public void setNearBy(FilterConditionBean bean){
        this.filterBean=bean;
        this.adminId=filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
        this.mPoint=filterBean.getmPoint();
        initData(true,true,true);
    }


}
