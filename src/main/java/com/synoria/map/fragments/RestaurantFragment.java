/*
 * Lists restaurant points of interest for the eating screen, fetched from CTopWnd in batches and
 * then filtered and sorted on the device. initData and loadMoreData post a query to
 * SynoriaApplication.zorroHandler, and the query posts its result back to mHandler. mHandler
 * appends the result to mAllList, filters it into mFilterList and gives that to RestaurantAdapter.
 * Sort types 0 and 5 page through sorted results with a begin/end window, while other sort types
 * widen a nearby search by range. Each initData bumps loadToken so results of a superseded load
 * are dropped, and the first load waits until the fragment is both created and visible.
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

public class RestaurantFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>
{
	private EatFragmentActivity mActivity;
	private PullToRefreshListView refreshListView;
	private ListView refreshableView;
	private RestaurantAdapter mAdapter;
	/**
	 * Every batch received since the last reset of the search, before filtering; filter() and
	 * jumpToMap work from it.
	 */
	private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
	private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
	private CurrentMapView currentMapView;
	private TextView firstToolTipTv,secondToolTipTv;
	private FilterConditionBean filterBean;
	private View noResultView;
	/**
	 * Filtered copy of mAllList last given to the adapter; sort() reorders it in place.
	 */
	private List<RecommendPOIBean> mFilterList;
	private List<RecommendPOIBean> mLoadList;
	public final int REQUEST_HOTEL_CODE = 1002;
	private View footerView;
	/**
	 * Size of the latest batch, or 0 after an empty one; together with range it tells loadMoreData
	 * whether a nearby search can go further.
	 */
	private int count;
	/**
	 * Radius reported by the last nearby query, passed back so the next query continues from it;
	 * reset to 0 when the center changes.
	 */
	private float range;
	/**
	 * Paging window for sort types 0 and 5: begin advances by the number of items received and end
	 * stays 20 past it, so after a full first batch of 20 the next request covers 20 to 40.
	 */
	private int begin =0;
	private int end =20;
	private String footerTag = "footerview";
	private MPoint mPoint;
	/**
	 * Set once a query returns nothing, which stops onScrollToLast from asking again until sort,
	 * resetData or a center change clears it.
	 */
	private boolean isScrollBottom = false;
	private boolean isLoadingMore = false;
	/**
	 * Generation number of the current load; mHandler ignores messages that carry an older value.
	 */
	private int loadToken = 0;
	private int adminId;
	private ProgressBar loadingBar;
	/**
	 * Reads filterBean from the arguments, so the fragment must be created with a "filterBean"
	 * Serializable argument; the adapter is bound to mAdapterList and pulling starts disabled.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		View view = inflater.inflate(com.synoria.buz.R.layout.fragment_ticket_view, container, false);
		mActivity = (EatFragmentActivity) getActivity();
		footerView = LayoutInflater.from(mActivity).inflate(com.synoria.buz.R.layout.list_footer_view, null);
		footerView.setTag(footerTag);
		isFooterAdded = false;
		footerView.setOnClickListener(null);
		refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.buz.R.id.refresh_list_view);
		refreshListView.setMode(PullToRefreshListView.Mode.DISABLED);
		refreshListView.setOnRefreshListener(this);
		refreshableView = refreshListView.getRefreshableView();
		noResultView = view.findViewById(R.id.no_result_view);
		firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
		secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
		filterBean = (FilterConditionBean)getArguments().getSerializable("filterBean");
		mPoint = filterBean.getmPoint();
		adminId = filterBean.getSelectAdmin() == null?0:filterBean.getSelectAdmin().m_nAdminId;
		mAdapter = new RestaurantAdapter(mActivity,mAdapterList,filterBean,15243,getString(R.string.sRestaurant));
		refreshListView.setAdapter(mAdapter);
		mAdapter.setListView(refreshableView);
		mAdapter.setCallback(callback);
		loadingBar = (ProgressBar)view.findViewById(R.id.progress_img);
		return view;
	}
	private void addFooterView(String text){
		// isFooterAdded keeps the footer from being added more than once, even when it is
		// scrolled off and its tag lookup finds nothing.
		View view = refreshableView.findViewWithTag(footerTag);
		if(view == null && !isFooterAdded){
			refreshableView.addFooterView(footerView);
			isFooterAdded = true;
		}
		// The text is set even when the footer already exists, so it can switch from the loading
		// text to the no-more-data text; null keeps the current text.
		TextView more = (TextView)footerView.findViewById(com.synoria.buz.R.id.more_text);
		if(text != null){
			more.setText(text);
		}
	}
	private boolean isFooterAdded = false;
	/**
	 * Set by initData; keeps the visibility and creation callbacks from starting a second first
	 * load.
	 */
	private boolean isLoad = false;
	/**
	 * Starts the first load when the fragment becomes visible after its view exists; before that
	 * isVisible() is false and onActivityCreated starts the load instead.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(!isLoad && isVisibleToUser && isVisible()) {
			initData(false,false,false);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(!isLoad && getUserVisibleHint()){
			initData(false,false,false);
		}
	}
	/**
	 * Shows the spinner, hides the list and the empty view, and queries again. With isCenterChange
	 * the results replace what is shown instead of extending it. With isResetSort the sort is
	 * forced to 6 if isResetNearBy is set, otherwise to 0, and the activity is told which sort
	 * control to mark.
	 */
	private void initData(final boolean isCenterChange,boolean isResetSort,//搜索中心是否改变
						  final boolean isResetNearBy//筛选时，如果原始的sort不是NearBy，则设为默认的NearBy重新搜索
	){
		loadingBar.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
		refreshListView.setVisibility(View.GONE);
		isLoad = true;
		if(isResetSort){
			if(isResetNearBy){
				if(sortType != 6){
					sortType = 6;
					mActivity.setCurrSortType(com.synoria.buz.R.id.ll_nearby);
				}
			}else{
				if(sortType != 0){
					sortType = 0;
					mActivity.setCurrSortType(com.synoria.buz.R.id.ll_popular);
				}
			}

		}
		if(isCenterChange){
			// mAllList is cleared here, while range and the paging window are reset inside the
			// posted task, before its query runs.
			mAllList.clear();
			isScrollBottom = false;
			isLoadingMore = false;
		}
		// Messages from this load carry token, and any later initData makes them stale.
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
				// Falls back to the current position when the filter gave no point.
				if(mPoint==null){
					mPoint= CTopWnd.GetPosition();
				}
				RecommendPOIBean[] beansDatas;
				if(sortType==0){
					beansDatas= CTopWnd.GetRecommendPOIsByTypeSorted(15243,1,begin,end,adminId);

					begin = begin + (beansDatas==null?0:beansDatas.length);
					end = begin + 20;
				}else if(sortType==5){
					beansDatas= CTopWnd.GetRecommendPOIsByTypeSorted(15243,2,begin,end,adminId);
					begin = begin + (beansDatas==null?0:beansDatas.length);
					end = begin + 20;
				}else{
					// Nearby query: starts from the last reported range, and the range it reports
					// now is kept for the next call.
					beansDatas= CTopWnd.GetRecommendPOIsByType(15243, mPoint.x, mPoint.y,range);
					range = CTopWnd.GetLastNearbySearchRange();
				}
				if(beansDatas != null && beansDatas.length > 0){
					count = beansDatas.length;
					mHandler.obtainMessage(INIT_DATA_LIST, token, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(beansDatas))).sendToTarget();
				}else{
					count = 0;
					mHandler.obtainMessage(NO_DATA, token, 0).sendToTarget();
				}
			}
		});

	}
	/**
	 * Fetches the next batch under the current token without bumping it, so a result that arrives
	 * after a new initData is dropped. For nearby sorts no query is made once the last batch was
	 * empty or range has reached 50; the paged sorts always query and stop only on an empty
	 * result.
	 */
	private void loadMoreData(){
		final int token = loadToken;
		if((count == 0 || range >= 50)&&sortType!=0&&sortType!=5){
			mHandler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
		}else {
			SynoriaApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					RecommendPOIBean[] beansDatas;
					if (sortType == 0) {
						beansDatas = CTopWnd.GetRecommendPOIsByTypeSorted(15243, 1, begin, end, adminId);

						begin = begin + (beansDatas == null ? 0 : beansDatas.length);
						end = begin + 20;
					} else if (sortType == 5) {
						beansDatas = CTopWnd.GetRecommendPOIsByTypeSorted(15243, 2, begin, end, adminId);
						begin = begin + (beansDatas == null ? 0 : beansDatas.length);
						end = begin + 20;
					} else {
						beansDatas = CTopWnd.GetRecommendPOIsByType(15243, mPoint.x, mPoint.y, range);
						range = CTopWnd.GetLastNearbySearchRange();
					}
					if (beansDatas != null && beansDatas.length > 0) {
						count = beansDatas.length;

						mHandler.obtainMessage(LOAD_MORE_DATA, token, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(beansDatas))).sendToTarget();
					} else {
						count = 0;
						mHandler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
					}
				}
			});
		}
	}
	private final int INIT_DATA_LIST = 1;
	private final int NO_DATA = 2;
	private final int LOAD_MORE_DATA = 3;
	private final int NO_MORE_DATA = 4;
	/**
	 * Created without a Looper, so it runs on the looper of the thread that built the fragment;
	 * all list updates from loads happen here.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Drops a stale result: a load with token 3 still running when sort() starts token 4
			// arrives with arg1 3 and is ignored.
			if (msg.arg1 != loadToken)
				return;
			switch (msg.what) {
				case INIT_DATA_LIST:
					mLoadList = (List<RecommendPOIBean>) msg.obj;
					loadingBar.setVisibility(View.GONE);
					// Removes the placeholder header and footer that an earlier NO_DATA added.
					if(noDataView != null){
						refreshableView.removeFooterView(noDataView);
					}
					if(currentMapView != null){
						refreshableView.removeHeaderView(currentMapView);
					}
					if(mPoint==null){
						mPoint= CTopWnd.GetPosition();
					}
					// Only the new batch is sorted before it is appended; after a center change
					// mAllList was emptied, so this batch is the whole list.
					PoiLogic.getInstance().sortRestaurant(sortType,mLoadList,mPoint);
					mAllList.addAll(mLoadList);
					mFilterList = FilterLogic.filterRestaurant(mAllList,filterBean);
					noResultView.setVisibility(View.GONE);
					mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
					refreshListView.setSelection(0);
					if (mFilterList == null || mFilterList.size() < 1) {
						refreshListView.setVisibility(View.GONE);
						firstToolTipTv.setText(R.string.sNoInformation);
						noResultView.setVisibility(View.VISIBLE);
					}else{
						refreshListView.setVisibility(View.VISIBLE);
						noResultView.setVisibility(View.GONE);
					}

					break;
				// Shows the list with an empty adapter, a CurrentMapView header and a NoDataView
				// footer, with the footer's tip text passed to the header; old ones are removed
				// first so they do not stack.
				case NO_DATA:
					isScrollBottom = true;
					loadingBar.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
					if(noDataView != null){
						refreshableView.removeFooterView(noDataView);
					}
				if(currentMapView != null){
					refreshableView.removeHeaderView(currentMapView);
				}
				mFilterList = new ArrayList<RecommendPOIBean>();
				mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
				noDataView = new NoDataView(mActivity);
				TextView noDataTextView = noDataView.getTipTextView();
				currentMapView = new CurrentMapView(mActivity,noDataTextView);
				refreshableView.addHeaderView(currentMapView);
				refreshableView.addFooterView(noDataView);
				noResultView.setVisibility(View.GONE);
				break;
				case LOAD_MORE_DATA:
					mLoadList = (List<RecommendPOIBean>) msg.obj;
					isLoadingMore = false;
					mAllList.addAll(mLoadList);
					// After appending, the whole accumulated list is sorted again so the new batch
					// falls into order.
					PoiLogic.getInstance().sortRestaurant(sortType,mAllList,mPoint);
					mFilterList = FilterLogic.filterRestaurant(mAllList, filterBean);
					mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
					refreshListView.onRefreshComplete();
					break;
				case NO_MORE_DATA:
					isScrollBottom = true;
					addFooterView(mActivity.getString(R.string.sNoMoreData));
					refreshListView.onRefreshComplete();
					break;
			}
		};
	} ;
	/**
	 * A changed center reloads from scratch with the sort reset to 0, but only after the first
	 * load has happened. A changed admin reloads when a paged sort is active, as the admin id is
	 * part of that query. Otherwise mAllList is filtered locally and re-sorted through
	 * sort(sortType), or the no-information view is shown when nothing matches.
	 */
	public void filter(final FilterConditionBean bean){
		if(bean != null){
			filterBean = bean;
			adminId = filterBean.getSelectAdmin() == null?0:filterBean.getSelectAdmin().m_nAdminId;
			if(filterBean.isCenterChange()){
				mPoint = filterBean.getmPoint();
				if(isLoad) {
					initData(true, true,false);
				}
			}
			else if((sortType==0||sortType==5)&&filterBean.isAdminChange()){
				initData(true,false,false);
			}else{
				mFilterList = FilterLogic.filterRestaurant(mAllList, bean);
				if (mFilterList != null && mFilterList.size() > 0) {
					// With the same sortType, sort() takes its local branch, which sorts
					// mFilterList and refreshes the adapter.
					sort(sortType);
					refreshListView.setVisibility(View.VISIBLE);
					noResultView.setVisibility(View.GONE);
				} else {
					if(isLoad){
						firstToolTipTv.setText(R.string.sNoInformation);
						secondToolTipTv.setText(R.string.sTryAnotherPOI);
						noResultView.setVisibility(View.VISIBLE);
						refreshListView.setVisibility(View.GONE);
						mAdapter.addDatas(mFilterList, false, filterBean,mPoint);
					}
				}
			}
		}
	}
	/**
	 * The adapter calls this when the last row is reached; the two flags let only one load run and
	 * none start after the end was reached.
	 */
	ScrollToLastCallback callback = new ScrollToLastCallback() {
		@Override
		public void onScrollToLast(Integer position) {
			if(!isLoadingMore && !isScrollBottom){
				isLoadingMore = true;
				addFooterView(mActivity.getString(R.string.loading));
				loadMoreData();
			}
		}
	};
	private int sortType = 0;
	/**
	 * Moving between the two paged sorts, or between a paged sort and a nearby one, needs a new
	 * query and reloads from scratch. Any other change, including to the same sort, only reorders
	 * mFilterList locally: 0 to 5 reloads, while 6 to 6 reorders.
	 */
	public void sort(int sortType) {
		isScrollBottom = false;
		isLoadingMore = false;
		if((this.sortType==0&&sortType==5)||(this.sortType==5&&sortType==0)){
			this.sortType = sortType;
			initData(true,false,false);
		}else if((this.sortType==0||this.sortType == 5) && sortType!=0&&sortType!=5){
			this.sortType = sortType;
			initData(true,false,false);
		}else if((sortType==0||sortType == 5) && this.sortType!=0&&this.sortType!=5){
			this.sortType = sortType;
			initData(true,false,false);
		}else{
			this.sortType = sortType;
			if(mFilterList != null && mFilterList.size() > 0){
				if(mPoint == null) {
					mPoint = CTopWnd.GetPosition();
				}
				PoiLogic.getInstance().sortRestaurant(sortType,mFilterList,mPoint);
				mAdapter.addDatas(mFilterList, false, filterBean,mPoint);
				refreshListView.setSelection(0);
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Waits 500 ms on mHandler before loading more.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMoreData();
			}
		},500);
	}
	public void resetData() {
		isScrollBottom = false;
		isLoadingMore = false;
		initData(true,false,false);
	}
	/**
	 * Passes the unfiltered mAllList with filterBean, and whether Constant counts sortType as a
	 * nearby kind.
	 */
	public void jumpToMap(){
		MapLogic.showRecomPoiOnMapWithFilter(mAllList,mActivity,15243,Constant.isNearbyKindSort(sortType),filterBean);
	}
	/**
	 * Takes the point and admin of the new filter and reloads with sortType forced to 6.
	 */
	public void setNearBy(FilterConditionBean bean) {
		filterBean = bean;
		adminId = filterBean.getSelectAdmin() == null?0:filterBean.getSelectAdmin().m_nAdminId;
		mPoint = filterBean.getmPoint();
		initData(true,true,true);
	}
	private NoDataView noDataView;
}
