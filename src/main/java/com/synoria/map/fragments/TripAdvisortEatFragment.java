/*
 * Shows a pull-up-to-load list of recommended restaurant points, fetched in batches from the
 * native engine and then filtered and sorted for display. Each query runs on the shared background
 * handler and posts its result, tagged with the current load generation, to a main-thread handler
 * that merges it into the full list, re-applies the filter and refreshes the adapter. Sort types 0
 * and 5 page through an engine-sorted list in windows of 20. Other sort types widen a nearby
 * search radius around the current point. A center change, admin change or a switch between these
 * two groups clears the list and bumps the generation.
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
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.EatFragmentActivity;
import com.synoria.map.adapters.RestaurantAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.FilterLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.dorlanor.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TripAdvisortEatFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView refreshListView;
	private RestaurantAdapter mAdapter;
	/**
	 * Latest batch from the worker, read by the main-thread handler when its message arrives.
	 */
	private List<RecommendPOIBean> mLoadList;
	/**
	 * Every restaurant fetched since the last reset, unfiltered; this is what filtering and the
	 * map view start from.
	 */
	private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
	private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
	/**
	 * The filtered view of mAllList that the adapter currently shows.
	 */
	private List<RecommendPOIBean> mFilterList;
	private int adminId;
	/**
	 * Nearby search radius, fed back from the engine after each nearby query; loading more stops
	 * once it reaches 50.
	 */
	private float range;
	/**
	 * Size of the last batch; 0 means the last query returned nothing.
	 */
	private int count;
	/**
	 * Paging window for sort types 0 and 5. For example, 0..20 returning 20 items moves it to
	 * 20..40, and returning 7 more moves it to 27..47.
	 */
	private int begin = 0;
	private int end = 20;
	private final int INIT_DATA_LIST = 1;
	private final int NO_DATA = 2;
	private final int LOAD_MORE_DATA = 3;
	private final int NO_MORE_DATA = 4;
	private boolean isLoad;
	/**
	 * Bumped on every reset; results whose message carries an older value are dropped.
	 */
	private int loadGeneration;
	private EatFragmentActivity mActivity;
	private View noResultView;
	private TextView firstToolTipTv;
	private TextView secondToolTipTv;
	public static final int REQUEST_HOTEL_CODE=1002;
	private MPoint mPoint;
	private ProgressBar loadingBar;
	/**
	 * Runs on the main thread, so all view and adapter updates happen here rather than in the
	 * worker runnables.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA_LIST:
				if (msg.arg1 != loadGeneration) {
					break;
				}
				loadingBar.setVisibility(View.GONE);
				if(mPoint==null){
					mPoint=CTopWnd.GetPosition();
				}
				// Only the new batch is sorted before it is appended, which keeps the order intact
				// when mAllList was cleared for this load.
				PoiLogic.getInstance().sortRestaurant(sortType, mLoadList, mPoint);
				mAllList.addAll(mLoadList);
				mFilterList = FilterLogic.filterRestaurant(mAllList, filterBean);
				noResultView.setVisibility(View.GONE);
				mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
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
				if (msg.arg1 != loadGeneration) {
					break;
				}
				loadingBar.setVisibility(View.GONE);
				refreshListView.setVisibility(View.GONE);
				firstToolTipTv.setText(R.string.sNoInformation);
				noResultView.setVisibility(View.VISIBLE);
				break;
			case LOAD_MORE_DATA:
				if (msg.arg1 != loadGeneration) {
					// A stale result is ignored, but the refresh footer still has to be released
					// or it keeps spinning.
					refreshListView.onRefreshComplete();
					break;
				}
				mAllList.addAll(mLoadList);
				// After loading more, the whole list is re-sorted so the new items are merged into
				// the existing order.
				PoiLogic.getInstance().sortRestaurant(sortType, mAllList, mPoint);
				mFilterList = FilterLogic.filterRestaurant(mAllList, filterBean);
				mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
				refreshListView.onRefreshComplete();
				break;
			case NO_MORE_DATA:
				// Not tied to a generation, since it only ends the pull-up gesture and shows a
				// notice.
				refreshListView.onRefreshComplete();
				Toast.makeText(SynoriaApplication.getInstance(), R.string.sNoMoreData, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	private FilterConditionBean filterBean;
	private int sortType = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(com.synoria.buz.R.layout.fragment_ticket_view, container, false);
		mActivity = (EatFragmentActivity) getActivity();
		refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.buz.R.id.refresh_list_view);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		refreshListView.setOnRefreshListener(this);
		noResultView = view.findViewById(R.id.no_result_view);
		firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
		secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
		filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
		mPoint = filterBean.getmPoint();
		// A missing admin selection is sent to the engine as 0.
		adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
		mAdapter = new RestaurantAdapter(mActivity, mAdapterList,filterBean,15249,getString(R.string.sTopRestaurant));
		refreshListView.setAdapter(mAdapter);
		loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible() is false before the view exists. In that case onActivityCreated does the
		// first load instead, and isLoad keeps it from happening twice.
		if (!isLoad && isVisibleToUser && isVisible()) {
			initData(false,false,false);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!isLoad && getUserVisibleHint()) {
			initData(false,false,false);
		}
	}

	/**
	 * isCenterChange starts over from an empty list. isResetSort switches to sort type 6 if
	 * isResetNearBy is set, otherwise to 0, and updates the activity's sort control only when the
	 * type actually changes.
	 */
	private void initData(boolean isCenterChange,boolean isResetSort,boolean isResetNearBy) {
		loadingBar.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
		refreshListView.setVisibility(View.GONE);
		isLoad = true;
		if(isResetSort){
			if(isResetNearBy){
				if(sortType!=6){
					sortType=6;
					mActivity.setCurrSortType(com.synoria.buz.R.id.ll_nearby);
				}
			}else{
				if(sortType!=0){
					sortType=0;
					mActivity.setCurrSortType(com.synoria.buz.R.id.ll_popular);
				}
			
			}
		}
		if (isCenterChange) {
			mAllList.clear();
			loadGeneration++;
			refreshListView.setSelection(0);
		}
		// Captured now because the reset and the generation check happen later, on the worker
		// thread.
		final boolean resetPaging = isCenterChange;
		final int generation = loadGeneration;
		SynoriaApplication.zorroHandler.post(new Runnable() {

			@Override
			public void run() {
				// Paging state is reset on the worker before querying, so this query starts from
				// window 0..20 and radius 0.
				if (resetPaging) {
					range = 0;
					count = 0;
					begin = 0;
					end = 20;
				}
				RecommendPOIBean[] resultArray = null;
				if(mPoint==null){
					mPoint=CTopWnd.GetPosition();
				}
				if (sortType == 0) {
					resultArray = CTopWnd.GetRecommendPOIsByTypeSorted(15249, 1, begin, end, adminId);
					begin += resultArray == null ? 0 : resultArray.length;
					end = begin + 20;
				} else if (sortType == 5) {
					resultArray = CTopWnd.GetRecommendPOIsByTypeSorted(15249, 2, begin, end, adminId);
					begin += resultArray == null ? 0 : resultArray.length;
					end = begin + 20;
				} else {
					// Nearby query: passing the previous range lets the engine continue outward,
					// and the range it actually used is read back for the next call.
					resultArray = CTopWnd.GetRecommendPOIsByType(15249, mPoint.x, mPoint.y, range);
					range = CTopWnd.GetLastNearbySearchRange();
				}
				if (resultArray != null && resultArray.length > 0) {
					count = resultArray.length;
					
					mLoadList = new ArrayList<RecommendPOIBean>(Arrays.asList(resultArray));
					mHandler.obtainMessage(INIT_DATA_LIST, generation, 0).sendToTarget();
				} else {
					count = 0;
					mHandler.obtainMessage(NO_DATA, generation, 0).sendToTarget();
				}
			}
		});

	}

	private void loadMoreData() {
		// Paged sorts can always try another page. A nearby search continues only while the last
		// batch was non-empty and the radius is below 50.
		if (count != 0 && !(range >= 50) || sortType == 0 || sortType == 5) {
			final int generation = loadGeneration;
			SynoriaApplication.zorroHandler.post(new Runnable() {

				@Override
				public void run() {
					RecommendPOIBean[] resultArray = null;
					if (sortType == 0) {
						resultArray = CTopWnd.GetRecommendPOIsByTypeSorted(15249, 1, begin, end, adminId);
						begin += resultArray == null ? 0 : resultArray.length;
						end = begin + 20;
					} else if (sortType == 5) {
						resultArray = CTopWnd.GetRecommendPOIsByTypeSorted(15249, 2, begin, end, adminId);
						begin += resultArray == null ? 0 : resultArray.length;
						end = begin + 20;
					} else {
						resultArray = CTopWnd.GetRecommendPOIsByType(15249, mPoint.x, mPoint.y, range);
						range = CTopWnd.GetLastNearbySearchRange();
					}
					if (resultArray != null && resultArray.length > 0) {
						count = resultArray.length;
						
						mLoadList = new ArrayList<RecommendPOIBean>(Arrays.asList(resultArray));
						mHandler.obtainMessage(LOAD_MORE_DATA, generation, 0).sendToTarget();
					} else {
						count = 0;
						// An empty batch ends loading for this gesture and leaves the list
						// unchanged.
						mHandler.sendEmptyMessage(NO_MORE_DATA);
					}
				}
			});
		} else {
			mHandler.sendEmptyMessage(NO_MORE_DATA);
		}

	}

	public void filter(FilterConditionBean bean) {
		if (bean != null) {
			filterBean = bean;
			adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
			// A new center needs a fresh query. It runs only if the first load has already
			// happened; otherwise the pending first load will use the new mPoint.
			if (filterBean.isCenterChange()) {
				mPoint=filterBean.getmPoint();
				if (isLoad) {
					initData(true,true,false);
				}
			} else {
				// adminId is only passed to the paged queries, so an admin change refetches for
				// sort types 0 and 5 and is just filtered locally for the others.
				if ((sortType==0 ||sortType ==5 )&& filterBean.isAdminChange()) {
					initData(true,false,false);
				} else {
					mFilterList = FilterLogic.filterRestaurant(mAllList, bean);
					if (mFilterList != null && mFilterList.size() > 0) {
						// sort with the unchanged type takes its local branch and re-sorts
						// mFilterList into the adapter.
						sort(sortType);
						refreshListView.setVisibility(View.VISIBLE);
						noResultView.setVisibility(View.GONE);
					} else {
						if (isLoad) {
							firstToolTipTv.setText(R.string.sNoSearchResult);
							secondToolTipTv.setText(R.string.sTryAnotherPOI);
							noResultView.setVisibility(View.VISIBLE);
							refreshListView.setVisibility(View.GONE);
							mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
						}
					}
				}
			}
		}
	}

	public void sort(int sortType) {
		// Sort types 0 and 5 are paged and sorted by the engine, so switching to, from or between them reloads
		if (((this.sortType == 0 && sortType == 5) || (this.sortType == 5 && sortType == 0))
				|| (((this.sortType == 0 || this.sortType == 5) && (sortType != 0 && sortType != 5)))
				|| ((sortType == 0 || sortType == 5) && (this.sortType != 0 && this.sortType != 5))) {
			this.sortType = sortType;
			initData(true,false,false);
		} else {
			this.sortType = sortType;
			// Within one group only the already filtered list is re-sorted locally; mAllList keeps
			// its previous order until the next load merges and re-sorts it.
			if (mFilterList != null && mFilterList.size() > 0) {
				if(mPoint==null){
					mPoint=CTopWnd.GetPosition();
				}
				PoiLogic.getInstance().sortRestaurant(sortType, mFilterList, mPoint);
				mAdapter.addDatas(mFilterList,false,filterBean,mPoint);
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
		// Posted to the main-thread handler with a short delay, and loadMoreData itself hands the
		// query to the worker.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadMoreData();
			}
		}, 500);

	}

	/**
	 * Reloads from scratch while keeping the current sort type.
	 */
	public void resetData() {
		initData(true,false,false);
	}

	public void jumpToMap() {
		// Hands the full unfiltered list and the current filter to the map, with a flag saying
		// whether the current sort type is a nearby kind.
		MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, 15249, Constant.isNearbyKindSort(sortType), filterBean);
	}

	/**
	 * Takes the new center and admin from the bean and reloads with sort type 6, even when another
	 * sort was selected.
	 */
	public void setNearBy(
			FilterConditionBean bean) {
		filterBean = bean;
		adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
		mPoint = filterBean.getmPoint();
		initData(true, true,true);
		
	}

}
