/*
 * Shows a pageable, filterable list of recommended points of one fixed type, fetched from CTopWnd
 * on SynoriaApplication.zorroHandler and handed back to mHandler's thread as messages. initData
 * starts a fresh query and loadMoreData fetches the next page. Sort types 0 and 5 page by
 * begin/end offsets, and every other sort pages by a growing search range around mPoint. Each page
 * is appended to mAllList, filtered by FilterLogic into mFilterList and pushed to TicketAdapter.
 * loadGen tags every posted load and message, so results from a superseded query are dropped.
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

public class NightFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private PullToRefreshListView refreshListView;
	private ListView refreshableView;
	private NoDataView noDataView;
	private TicketAdapter mAdapter;
	/**
	 * Every row loaded since the last reset, unfiltered; mFilterList is the filtered subset that
	 * is actually shown.
	 */
	private List<RecommendPOIBean> mAllList = new ArrayList<>();
	/**
	 * Only seeds the adapter's constructor; this class never adds to it afterwards, since later
	 * data goes in through addDatas.
	 */
	private List<RecommendPOIBean> mAdapterList = new ArrayList<>();
	private List<RecommendPOIBean> mLoadList;
	/**
	 * Generation counter, raised only by initData; worker runnables and messages carry the value
	 * they started under and are ignored once it moves on. It is volatile because the worker
	 * thread reads it too.
	 */
	private volatile int loadGen;
	private List<RecommendPOIBean> mFilterList;
	private AttractionFragmentActivity mActivity;
	/**
	 * Offset window for sort types 0 and 5. After a page of n rows, begin grows by n and end
	 * becomes begin+20, e.g. 0..20 returning 20 rows moves to 20..40.
	 */
	private int begin=0,end=20;
	private int adminId;
	/**
	 * Radius passed to the nearby query and replaced by GetLastNearbySearchRange after each call;
	 * loadMoreData queries nearby sorts again only while it is below 50 and the last page had
	 * rows.
	 */
	private float range;//if range>=50  isScrollBottom=true
	/**
	 * Size of the last page fetched, 0 after an empty one.
	 */
	private int count;
	private View footerView;
	private String footerTag = "footerview";
	/**
	 * Called by the adapter when its last row is reached; the flags stop a second load while one
	 * is running or after the end was hit.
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
	/**
	 * isScrollBottom is set by an empty result; isLoadingMore runs from the request until
	 * LOAD_MORE_DATA arrives. sort, resetData and center-change loads clear both.
	 */
	private boolean isScrollBottom = false, isLoadingMore = false;
	private View noResultView;
	private ProgressBar loadingBar;
	private CurrentMapView currentMapView;
	private TextView firstToolTipTv, secondToolTipTv;
	private FilterConditionBean filterBean;
	private boolean isLoad;//true poi has been load
	private MPoint mPoint;
	/**
	 * mHandler message codes; arg1 always carries the load generation.
	 */
	private final int INIT_DATA_LIST = 1;
	private final int NO_DATA = 2;
	private final int LOAD_MORE_DATA = 3;
	private final int NO_MORE_DATA = 4;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host must be an AttractionFragmentActivity, or this cast throws.
		mActivity = (AttractionFragmentActivity) getActivity();
		View view = inflater.inflate(com.synoria.buz.R.layout.fragment_ticket_view, container, false);
		refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.buz.R.id.refresh_list_view);
		footerView = LayoutInflater.from(mActivity).inflate(com.synoria.buz.R.layout.list_footer_view, null);
		// The tag lets addFooterView find out whether the footer is currently attached.
		footerView.setTag(footerTag);
		footerView.setOnClickListener(null);
		refreshableView = refreshListView.getRefreshableView();
		// Pull gestures are off, so paging normally starts from the adapter callback.
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		refreshListView.setOnRefreshListener(this);
		noResultView = view.findViewById(R.id.no_result_view);
		firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
		secondToolTipTv = (TextView)view.findViewById(R.id.second_tooltip_tv);
		// Arguments must hold a serializable "filterBean"; mPoint and adminId come from it.
		filterBean = (FilterConditionBean)getArguments().getSerializable("filterBean");
		mPoint = filterBean.getmPoint();
		// No selected admin gives adminId 0.
		adminId =(filterBean.getSelectAdmin()==null) ? 0 : filterBean.getSelectAdmin().m_nAdminId;
		mAdapter = new TicketAdapter(mActivity, mAdapterList, filterBean, 15242, this.getString(R.string.sNightEvent));
		mAdapter.setCallback(callback);
		mAdapter.setListView(refreshableView);
		refreshListView.setAdapter(mAdapter);
		loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
		return view;
	}

	/**
	 * Attaches the shared footer only when it is not already in the list, then updates its text;
	 * null text keeps the current text.
	 */
	private void addFooterView(String text) {
		View viewWithTag = refreshableView.findViewWithTag(footerTag);
		if (viewWithTag == null) {
			refreshableView.removeFooterView(footerView);
			refreshableView.addFooterView(footerView);
		}
       TextView tv =  (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
		if(text!= null)
			tv.setText(text);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Lazy first load when shown in a pager; isVisible() ensures the views from onCreateView
		// exist, and isLoad makes it happen once.
		if(!isLoad && isVisibleToUser && isVisible()){
			initData(false, false ,false);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Covers a fragment that was already marked visible before its views were created.
		if(!isLoad && getUserVisibleHint()){
			initData(false, false, false);
		}
	}

	/**
	 * isCenterChange drops loaded data and paging state; isResetSort forces sort 6 when
	 * isResetNearBy is set, otherwise sort 0, and tells the activity only when the sort actually
	 * changes.
	 */
	private void initData(final boolean isCenterChange, boolean isResetSort, boolean isResetNearBy){
		loadingBar.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
		refreshListView.setVisibility(View.GONE);
		isLoad = true;
		if(isResetSort){
			if(isResetNearBy){
				if(sortType != 6) {
					sortType = 6;
					mActivity.setCurrSortType(com.synoria.buz.R.id.ll_nearby);
				}
			}else {
				if(sortType != 0){
					sortType = 0;
					mActivity.setCurrSortType(com.synoria.buz.R.id.ll_popular);
				}
			}
		}
		// A new center or admin discards all paging state, so the next query starts again at
		// offset 0 and range 0. The offsets are reset on the worker, after any load already
		// running there.
		if(isCenterChange) {
			mAllList.clear();
			isScrollBottom = false;
			isLoadingMore = false;
			refreshableView.removeFooterView(footerView);
		}
		// Raising the generation here invalidates every runnable and message still pending from
		// earlier loads.
		final int gen = ++loadGen;
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				// A newer initData was posted meanwhile, so this query is abandoned.
				if (gen != loadGen)
					return;
				if(isCenterChange) {
					range = 0;
					count = 0;
					begin =0;
					end = 20;
				}
				// Without a filter point, the current position from CTopWnd is used.
				if(mPoint==null)
					mPoint = CTopWnd.GetPosition();
				RecommendPOIBean[] array;
				if(sortType == 0) {
					array = CTopWnd.GetRecommendPOIsByTypeSorted(15242, 1,begin, end,adminId);
					begin += array == null ? 0 : array.length;
					end =begin+20;
				} else if(sortType == 5) {
					array = CTopWnd.GetRecommendPOIsByTypeSorted(15242, 2,begin, end,adminId);
					begin += array == null ? 0 : array.length;
					end =begin+20;
				} else {
					// Nearby queries send the current radius and read back the one actually used
					// for the next page.
					array = CTopWnd.GetRecommendPOIsByType(15242, mPoint.x,mPoint.y,range);
					range = CTopWnd.GetLastNearbySearchRange();
				}
				if (array != null && array.length > 0) {
					count = array.length;
					mHandler.obtainMessage(INIT_DATA_LIST, gen, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(array))).sendToTarget();
				} else {
					count = 0;
					mHandler.obtainMessage(NO_DATA, gen, 0).sendToTarget();
				}

			}
		});
	}
	/**
	 * Reads as (count != 0 && range < 50) || offset sort, so offset sorts always query again,
	 * while nearby sorts stop after an empty page or once the range reaches 50. The current
	 * generation is reused rather than raised, so this page joins the running query.
	 */
	private void loadMoreData(){
		if(count!=0&&range<50||sortType == 0||sortType == 5)
		{
			final int gen = loadGen;
			SynoriaApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					if (gen != loadGen)
						return;
					RecommendPOIBean[] array ;
					if(sortType == 0){
						array = CTopWnd.GetRecommendPOIsByTypeSorted(15242, 1,begin, end,adminId);
						begin += array == null ? 0 : array.length;
						end =begin+20;
					}
					else if(sortType == 5){
						array = CTopWnd.GetRecommendPOIsByTypeSorted(15242, 2,begin, end,adminId);
						begin += array == null ? 0 : array.length;
						end =begin+20;
					}else {
						array = CTopWnd.GetRecommendPOIsByType(15242, mPoint.x,mPoint.y,range);
						range = CTopWnd.GetLastNearbySearchRange();
					}
					if(array!=null&&array.length>0) {
						count = array.length;
						mHandler.obtainMessage(LOAD_MORE_DATA, gen, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(array))).sendToTarget();
					}
					else {
						count =0;
						mHandler.obtainMessage(NO_MORE_DATA, gen, 0).sendToTarget();
					}
				}
			});
		}else
		{
			// Stamped with the current generation so mHandler accepts it and shows the end-of-data
			// footer.
			mHandler.obtainMessage(NO_MORE_DATA, loadGen, 0).sendToTarget();
		}
	}

	/**
	 * Null is ignored. A center change always re-queries with the sort reset to popular, but
	 * before the first load it only stores the point. An admin change re-queries only for offset
	 * sorts, because the nearby query takes no adminId. Otherwise loaded rows are refiltered in
	 * memory.
	 */
	public void filter(FilterConditionBean bean){
		if(bean!=null) {
			filterBean = bean;
			adminId =(filterBean.getSelectAdmin()==null) ? 0 : filterBean.getSelectAdmin().m_nAdminId;
			if(filterBean.isCenterChange()) {
			    mPoint = filterBean.getmPoint();
				if (isLoad)
					initData(true, true, false);
				return;
			}else if(sortType==0||sortType==5){
				if(filterBean.isAdminChange()) {
					initData(true, false, false);
					return;
				}
			}
			mFilterList = FilterLogic.filterTicket(mAllList, bean);
			if (mFilterList !=null && mFilterList.size() > 0 ) {
				// Calling sort with the current type takes its in-memory branch, which re-sorts
				// and shows mFilterList.
				sort(sortType);
				refreshListView.setVisibility(View.VISIBLE);
				noResultView.setVisibility(View.GONE);
			}else {
				// The empty-result tooltip appears only after a load; the adapter still gets the
				// empty list so old rows go away.
				if(isLoad) {
					firstToolTipTv.setText(R.string.sNoSearchResult);
					secondToolTipTv.setText(R.string.sTryAnotherPOI);
					noResultView.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
					mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
				}
			}
		}
	}

	/**
	 * 0 and 5 use the offset-paged sorted query (modes 1 and 2); any other value, e.g. 6, uses the
	 * range query.
	 */
	private int sortType = 0;

	public void sort(int sortType) {
		isScrollBottom = false;
		isLoadingMore = false;
		// A new query is needed when moving between 0 and 5, or between that pair and any other
		// type, e.g. 0 to 5 or 5 to 6; moving among the other types, e.g. 6 to 7, only reorders
		// what is loaded.
		if((this.sortType == 0&&sortType==5)
				||(this.sortType == 5&&sortType==0)
				||((this.sortType == 0||this.sortType == 5)&&sortType!= 0&&sortType!=5)
				||((sortType == 0||sortType == 5)&&this.sortType!= 0&&this.sortType!=5)){
			this.sortType = sortType;
			initData(true, false, false);
		}else {
			this.sortType = sortType;
			// Nothing is loaded to reorder yet.
			if(mFilterList==null || mFilterList.size() == 0)
				return;
			if(mPoint==null)
				mPoint = CTopWnd.GetPosition();
			PoiLogic.getInstance().sortAttraction(sortType,mFilterList,mPoint);
			mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
			refreshListView.setSelection(0);
		}
	}
	/**
	 * Bound to the looper of the thread that builds the fragment; every view update runs here.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Drops results and end markers from a superseded query.
			if (msg.arg1 != loadGen)
				return;
			switch (msg.what) {
				// First page: it is sorted, appended to mAllList, refiltered and shown from the
				// top; if filtering leaves nothing, the no-information tooltip is shown instead.
				case INIT_DATA_LIST:
					mLoadList = (List<RecommendPOIBean>) msg.obj;
					isScrollBottom = false;
					// Removes placeholders left by an earlier NO_DATA result.
					if(noDataView!=null)
						refreshableView.removeFooterView(noDataView);
					if(currentMapView != null)
						refreshableView.removeHeaderView(currentMapView);
					loadingBar.setVisibility(View.GONE);
					if(mPoint==null)
						mPoint = CTopWnd.GetPosition();
					PoiLogic.getInstance().sortAttraction(sortType,mLoadList,mPoint);
					mAllList.addAll(mLoadList);
					mFilterList = FilterLogic.filterTicket(mAllList,filterBean);
					noResultView.setVisibility(View.GONE);
					mAdapter.addDatas(mFilterList, false, filterBean,mPoint);
					refreshListView.setSelection(0);
					if(mFilterList!=null&&mFilterList.size()>=1) {
						refreshListView.setVisibility(View.VISIBLE);
						noResultView.setVisibility(View.GONE);
					}else {
						refreshListView.setVisibility(View.GONE);
						firstToolTipTv.setText(R.string.sNoInformation);
						noResultView.setVisibility(View.VISIBLE);
					}
					break;
				case NO_DATA:
					// An empty first query blocks paging and swaps in a new map header and no-data
					// footer around an empty list.
					isScrollBottom = true;
					loadingBar.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
					if(noDataView!=null)
						refreshableView.removeFooterView(noDataView);
					if(currentMapView != null)
						refreshableView.removeHeaderView(currentMapView);
					noDataView = new NoDataView(mActivity);
					TextView tipTextView = noDataView.getTipTextView();
					currentMapView = new CurrentMapView(mActivity, tipTextView);
					refreshableView.addHeaderView(currentMapView);
					refreshableView.addFooterView(noDataView);
					noResultView.setVisibility(View.GONE);
					mFilterList = new ArrayList<>();
					mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
					break;
					case NO_MORE_DATA:
						// isLoadingMore stays set here, but isScrollBottom already blocks further
						// paging.
						isScrollBottom = true;
						addFooterView(mActivity.getString(R.string.sNoMoreData));
						refreshListView.onRefreshComplete();
					break;
					case LOAD_MORE_DATA:
						// The whole of mAllList is re-sorted so the new page merges into order;
						// clearing isLoadingMore lets the next callback load again.
						isLoadingMore = false;
						mLoadList = (List<RecommendPOIBean>) msg.obj;
						mAllList.addAll(mLoadList);
						PoiLogic.getInstance().sortAttraction(sortType,mAllList,mPoint);
						mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
						mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
						refreshListView.onRefreshComplete();
						break;
					}
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Waits 500 ms on mHandler's thread before fetching the next page.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMoreData();
			}
		}, 500);
	}

	public void resetData(){
		isScrollBottom = false;
		isLoadingMore = false;
		// Clears the paging flags and re-queries from scratch with the current sort and filter.
		initData(true, false, false);
	}

	public void jumpToMap(){
		// Hands over every loaded row, unfiltered, with the filter and a nearby flag from the
		// current sort.
		MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, 15242, Constant.isNearbyKindSort(sortType), filterBean);
	}

	/**
	 * filterBean must not be null; takes its point and admin, then re-queries with the sort forced
	 * to 6.
	 */
	public void setNearBy(FilterConditionBean filterBean){
		this.filterBean = filterBean;
		adminId =(filterBean.getSelectAdmin()==null) ? 0 : filterBean.getSelectAdmin().m_nAdminId;
		this.mPoint= filterBean.getmPoint();
		initData(true, true, true);
	}

}
