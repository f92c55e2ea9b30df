/*
 * Shows a paged, filterable list of recommended points of interest in a pull-to-refresh list.
 * initData runs a CTopWnd query on the shared worker handler, and mHandler applies the result on
 * the main thread: it appends the rows to mAllList, sorts them with PoiLogic, filters them into
 * mFilterList with FilterLogic, and hands that list to TicketAdapter. When the adapter reports the
 * last row through its callback, loadMoreData continues the same paging state. The outside callers
 * filter, sort, setNearBy and resetData either re-filter and re-sort the rows already held or
 * restart the query with that state cleared. Each query is tagged with loadToken, so results from
 * a superseded load are dropped.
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

public class VisitFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private AttractionFragmentActivity mActivity;
	private TicketAdapter mAdapter;
	/**
	 * Every page received since the last reset, in arrival order. It is cleared only when initData
	 * runs with isCenterChange, and each re-filter starts from it.
	 */
	private List<RecommendPOIBean> mAllList = new ArrayList<>();
	private List<RecommendPOIBean> mLoadList;
	/**
	 * mAllList after filtering with filterBean. This is the list the adapter is given, so the
	 * local branch of sort reorders it in place.
	 */
	private List<RecommendPOIBean> mFilterList;
	/**
	 * Only the empty starting list for the TicketAdapter constructor. Rows arrive later through
	 * addDatas.
	 */
	private List<RecommendPOIBean> mAdapterList = new ArrayList<>();
	private FilterConditionBean filterBean;
	/**
	 * Centre for nearby queries and distance sorting. When it is null, it is filled from
	 * CTopWnd.GetPosition just before use.
	 */
	private MPoint mPoint;
	/**
	 * Set to 0 when the filter has no selected admin. The sorted queries pass it on.
	 */
	private int adminId;
	
	private View noResultView;
	private TextView firstToolTipTv;
	private TextView secondToolTipTv;
	private ListView refreshableView;
	private PullToRefreshListView refreshListView;
	/**
	 * Window for the sorted queries. After each call begin grows by the rows returned and end
	 * becomes begin + 20. For example, 0..20 returning 20 rows gives 20..40, and returning 7 rows
	 * gives 7..27.
	 */
	private int begin = 0;
	private int end = 20;
	/**
	 * Row count of the last query, or 0 when it returned nothing. Together with range, it decides
	 * whether nearby paging continues.
	 */
	private int count;
	/**
	 * Range reported by CTopWnd.GetLastNearbySearchRange after each nearby query. It is fed into
	 * the next one and reset to 0 on a centre change.
	 */
	private float range;
	private NoDataView noDataView;
    private CurrentMapView currentMapView;
	private View footerView;
	private String footerTag = "footerview";
	private ProgressBar loadingBar;
	/**
	 * Switches the query type code from 15241 to 15250 in every query and in jumpToMap. It only
	 * affects loads that start after setIsTodoFragment is called.
	 */
	private boolean isTodo = false;

	/**
	 * Registered on the adapter in onCreateView. The adapter calls it when the list reaches its
	 * last row.
	 */
	ScrollToLastCallback callback = new ScrollToLastCallback() {
		
		@Override
		public void onScrollToLast(Integer pos) {
			// These two flags keep scroll-to-end from firing overlapping loads. isLoadingMore is
			// cleared only by a LOAD_MORE_DATA message, or by sort, resetData and a centre reset.
			if (!isLoadingMore && !isScrollBottom) {
				isLoadingMore = true;
				addFooterView(mActivity.getString(R.string.loading));
				loadMoreData();
			}
		}
	};
	private boolean isScrollBottom = false;
	private boolean isLoadingMore = false;
	/**
	 * Incremented once per initData and carried in arg1 of every result message. loadMoreData
	 * reuses the current value, so its pages belong to the load that started them. For example,
	 * after two initData calls the token is 2, and a late reply tagged 1 is ignored.
	 */
	private int loadToken = 0;
	private final int INIT_DATA_LIST = 1;
	private final int NO_DATA = 2;
	private final int LOAD_MORE_DATA = 3;
	private final int NO_MORE_DATA = 4;
	/**
	 * A Handler built without a Looper binds to the constructing thread's looper, normally the
	 * main thread, which is why the view updates below happen here.
	 */
	private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 != loadToken)
                return;
            switch (msg.what) {
            case INIT_DATA_LIST:
            	mLoadList = (List<RecommendPOIBean>) msg.obj;
            	loadingBar.setVisibility(View.GONE);
            	if (mPoint == null) {
					mPoint = CTopWnd.GetPosition();
				}
            	// Only the new page is sorted before it is appended. The filter then yields
            	// mFilterList in mAllList order.
            	PoiLogic.getInstance().sortAttraction(sortType,mLoadList,mPoint);
            	mAllList.addAll(mLoadList);
            	mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
            	noResultView.setVisibility(View.GONE);
            	// Removes the empty-state header and footer left by an earlier NO_DATA, so they do
            	// not surround fresh rows.
            	if (null != noDataView) {
            		refreshableView.removeFooterView(noDataView);
            		noDataView = null;
            	}
            	if (null != currentMapView) {
            		refreshableView.removeHeaderView(currentMapView);
            		currentMapView = null;
            	}
            	mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
            	refreshListView.setSelection(0);
            	// Rows may exist in mAllList while none pass the filter. In that case the list is
            	// hidden and the no-result panel is shown instead.
            	if (mFilterList == null || mFilterList.size() < 1) {
            		refreshListView.setVisibility(View.GONE);
            		firstToolTipTv.setText(R.string.sNoInformation);
            		noResultView.setVisibility(View.VISIBLE);
            	}else {
            		refreshListView.setVisibility(View.VISIBLE);
            		noResultView.setVisibility(View.GONE);
            	}
                break;
            case NO_DATA:
            	// Setting this flag stops onScrollToLast from requesting more pages until sort,
            	// resetData or a centre reset clears it.
            	isScrollBottom = true;
                loadingBar.setVisibility(View.GONE);
                refreshListView.setVisibility(View.VISIBLE);
            	if (null != noDataView)
                    refreshableView.removeFooterView(noDataView);
                if (null != currentMapView)
                    refreshableView.removeHeaderView(currentMapView);
                // Any earlier pair was removed above, so at most one NoDataView and one
                // CurrentMapView are attached. The map view is given the footer's tip TextView.
                noDataView = new NoDataView(mActivity);
                TextView tipTextView = noDataView.getTipTextView();
                currentMapView = new CurrentMapView(mActivity, tipTextView);
                refreshableView.addHeaderView(currentMapView);
                refreshableView.addFooterView(noDataView);
                // The adapter is emptied, but mAllList is left as it was.
                mFilterList = new ArrayList<RecommendPOIBean>();
                mAdapter.addDatas(mFilterList, false, filterBean, mPoint);

				noResultView.setVisibility(View.GONE);
                break;
            case LOAD_MORE_DATA:
            	mLoadList = (List<RecommendPOIBean>) msg.obj;
            	// Clearing the flag lets the next scroll to the end request another page.
            	isLoadingMore = false;
            	mAllList.addAll(mLoadList);
            	// Unlike the first page, the whole of mAllList is re-sorted after the append, so
            	// rows from earlier pages can move.
            	PoiLogic.getInstance().sortAttraction(sortType,mAllList,mPoint);
                mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
                mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
                refreshListView.onRefreshComplete();
                break;
            case NO_MORE_DATA:
            	// isLoadingMore stays set here. Both flags now block scroll loads until sort,
            	// resetData or a centre reset clears them.
            	isScrollBottom = true;
            	addFooterView(mActivity.getString(R.string.sNoMoreData));
            	refreshListView.onRefreshComplete();
            	break;
            }
            
        }
        
    };
	/**
	 * Set by the first initData and never cleared. It stops the visibility hooks from loading
	 * twice and gates the reload paths in filter.
	 */
	private boolean isLoad;
    /**
     * Types 0 and 5 use the sorted paging query, and any other value uses the nearby query.
     * initData's reset sets 6 for the nearby button or 0 for the popular button.
     */
    private int sortType = 0;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host activity must be an AttractionFragmentActivity, or this cast fails.
		mActivity = (AttractionFragmentActivity) getActivity();
		View view = inflater.inflate(com.synoria.buz.R.layout.fragment_ticket_view, container, false);
		refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.buz.R.id.refresh_list_view);
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		// The footer is inflated once and reused. addFooterView only re-attaches it and changes
		// its text.
		footerView = LayoutInflater.from(mActivity).inflate(com.synoria.buz.R.layout.list_footer_view, null);
		footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
		refreshableView = refreshListView.getRefreshableView();
		refreshListView.setOnRefreshListener(this);
		noResultView = view.findViewById(R.id.no_result_view);
		firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
		secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
		// The arguments must hold a FilterConditionBean under "filterBean". It supplies the
		// starting centre and admin.
		filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
		mPoint = filterBean.getmPoint();
		adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
		mAdapter = new TicketAdapter(mActivity, mAdapterList,filterBean, 15241,getString(R.string.sVisit));
		mAdapter.setCallback(callback);
		mAdapter.setListView(refreshableView);
		refreshListView.setAdapter(mAdapter);
		loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
		return view;
	}
	
	public void setIsTodoFragment(boolean isTodo){
	    this.isTodo = isTodo;
	}
	 private void addFooterView(String msg){
	        TextView tipTv = null;
	        // The footer is added at most once: the tag lookup misses it while it is scrolled off,
	        // so it is removed before it is added. Later calls only change its text.
	        View tempView = refreshableView.findViewWithTag(footerTag);
	        if (null == tempView){
	        	refreshableView.removeFooterView(footerView);
	        	refreshableView.addFooterView(footerView);
	        }
	        tipTv = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
	        if (null != msg){
	            tipTv.setText(msg);
	        }
	    }
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is false until the fragment is added with a view, so initData, which touches
        // views, cannot run too early. Together with onActivityCreated and isLoad, the first load
        // starts once, whichever hook comes first.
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
	 * isCenterChange clears the rows and the paging state. isResetSort forces sortType to 6 when
	 * isResetNearBy is set and to 0 otherwise, and updates the activity's selection only when the
	 * value changes.
	 */
	private void initData(final boolean isCenterChange,boolean isResetSort, boolean isResetNearBy) {
        // The spinner replaces both the list and the no-result panel until a result message
        // arrives.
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
			}else {
				if (sortType != 0) {
					sortType = 0;
					mActivity.setCurrSortType(com.synoria.buz.R.id.ll_popular);
				}
			}
		}
		// The list is cleared here before the query is posted, so no old rows mix with the new
		// ones.
		if (isCenterChange) {
			isScrollBottom = false;
			isLoadingMore = false;
			mAllList.clear();
		}
	
		// The query runs on the shared worker handler, and the results come back through mHandler
		// on the main thread. begin, end, range and count are reset and written on the worker
		// thread; the rows travel in the message, and its token drops earlier loads' results.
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
            	// 获取当前的地图位置
				if (mPoint == null) {
					mPoint = CTopWnd.GetPosition();
				}
				RecommendPOIBean[] tempArray = null;
				int iType = 15241;
				if (isTodo) {
				    iType = 15250;
                }
				// sort types 0 and 5 page through sorted results, the others search around mPoint
				if (sortType == 0) {
					tempArray = CTopWnd.GetRecommendPOIsByTypeSorted(iType, 1, begin, end, adminId); 
					// A null result adds 0, so begin stays put and the same window is asked for
					// again next time.
					begin = begin + (tempArray == null ? 0 : tempArray.length);
					end = begin + 20;
				} else if (sortType == 5) {
					tempArray = CTopWnd.GetRecommendPOIsByTypeSorted(iType, 2, begin, end, adminId); 
					begin = begin + (tempArray == null ? 0 : tempArray.length);
					end = begin + 20;
				} else {
					// Uses the range left by the previous nearby query, or 0 after a centre reset,
					// and then stores the new range.
					tempArray = CTopWnd.GetRecommendPOIsByType(iType, mPoint.x, mPoint.y, range);
					range = CTopWnd.GetLastNearbySearchRange();
				}
				
				if (tempArray != null && tempArray.length > 0) {
					count = tempArray.length;
					// The array is copied into a resizable ArrayList, which the handler appends
					// and sorts.
					mHandler.obtainMessage(INIT_DATA_LIST, token, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(tempArray))).sendToTarget();
				}else {
					count = 0;
					mHandler.obtainMessage(NO_DATA, token, 0).sendToTarget();
				}
            }
        });
    
	}
	
	private void loadMoreData() {
		// No new token is taken, so a reload started meanwhile makes this page's reply stale.
		final int token = loadToken;
		// && binds tighter than ||, so the sorted types 0 and 5 always query. Nearby types query
		// only if the last call returned rows and range is below 50. For example, count 12 with
		// range 30 queries, while count 12 with range 50 sends NO_MORE_DATA at once.
		if (count != 0 && !(range >= 50) || (sortType == 0 || sortType == 5)) {
			SynoriaApplication.zorroHandler.post(new Runnable() {
				
				@Override
				public void run() {
					
					RecommendPOIBean[] tempArray = null;
					int iType = 15241;
					if (isTodo) {
					    iType = 15250;
	                }
					if (sortType == 0) {
						tempArray = CTopWnd.GetRecommendPOIsByTypeSorted(iType, 1, begin, end, adminId); 
						begin = begin + (tempArray == null ? 0 : tempArray.length);
						end = begin + 20;
					} else if (sortType == 5) {
						tempArray = CTopWnd.GetRecommendPOIsByTypeSorted(iType, 2, begin, end, adminId); 
						begin = begin + (tempArray == null ? 0 : tempArray.length);
						end = begin + 20;
					}
					else {
						tempArray = CTopWnd.GetRecommendPOIsByType(iType, mPoint.x, mPoint.y, range);
						range = CTopWnd.GetLastNearbySearchRange();
					}
					
					
					if (tempArray != null && tempArray.length > 0) {
						count = tempArray.length;
						mHandler.obtainMessage(LOAD_MORE_DATA, token, 0, new ArrayList<RecommendPOIBean>(Arrays.asList(tempArray))).sendToTarget();
					}else {
						count = 0;
						mHandler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
					}
				}
			});
		}else {
			mHandler.obtainMessage(NO_MORE_DATA, token, 0).sendToTarget();
		}
		
		
	}

	/**
	 * A null bean is ignored. A centre change reloads with sort reset to 0, but only after the
	 * first load. Nearby sorts re-filter locally. An admin change under a sorted type reloads,
	 * because adminId is part of that query.
	 */
	public void filter(FilterConditionBean bean) {
		if (bean != null) {
			filterBean = bean;
			adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
			if (filterBean.isCenterChange()) {
				mPoint = filterBean.getmPoint();
				if (isLoad) {
					initData(true,true,false);
				}
			}else if(sortType != 0 && sortType != 5){
				mFilterList = FilterLogic.filterTicket(mAllList, bean);
		        if (mFilterList != null && mFilterList.size() > 0) {
		                    // The sortType passed is the current one, so sort takes its local
		                    // branch and re-sorts and rebinds mFilterList.
		                    sort(sortType);
		                    refreshListView.setVisibility(View.VISIBLE);
		                    noResultView.setVisibility(View.GONE);
		            } else if(isLoad){
		                    firstToolTipTv.setText(R.string.sNoInformation);
		                    secondToolTipTv.setText(R.string.sTryAnotherPOI);
		                    noResultView.setVisibility(View.VISIBLE);
		                    refreshListView.setVisibility(View.GONE);
		                    mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
		            }
			}else if (filterBean.isAdminChange()){
				initData(true,false,false);
			}else {
				mFilterList = FilterLogic.filterTicket(mAllList, bean);
		        if (mFilterList != null && mFilterList.size() > 0) {
		                    sort(sortType);
		                    refreshListView.setVisibility(View.VISIBLE);
		                    noResultView.setVisibility(View.GONE);
		            } else if(isLoad){
		                    firstToolTipTv.setText(R.string.sNoInformation);
		                    secondToolTipTv.setText(R.string.sTryAnotherPOI);
		                    noResultView.setVisibility(View.VISIBLE);
		                    refreshListView.setVisibility(View.GONE);
		                    mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
		            }
			}
		}
	}
	
	/**
	 * Switching between 0 and 5, or between the sorted group and the nearby group, restarts the
	 * query. Any other change only re-sorts mFilterList. For example, 0 to 5 reloads, while moving
	 * between two non-sorted types sorts locally.
	 */
	public void sort(int sortType) {
		// Clearing both flags lets scroll paging resume after the re-sort or reload.
		isScrollBottom = false;
		isLoadingMore = false;
		if ((this.sortType == 0
					&& sortType == 5)) {
			this.sortType = sortType;
			initData(true,false,false);
		} else if ((this.sortType == 5
				&& sortType == 0)) {
			this.sortType = sortType;
			initData(true,false,false);
		} else if ((this.sortType == 0 || this.sortType == 5)
				&& sortType != 0 && sortType != 5) {
			this.sortType = sortType;
			initData(true,false,false);
		} else if ((sortType == 0 || sortType == 5)
				&& this.sortType != 0 && this.sortType != 5) {
			this.sortType = sortType;
			initData(true,false,false);
		}else {
			this.sortType = sortType;
			// With no filtered rows, the new sortType is still recorded, but the display stays as
			// it is.
			if (mFilterList != null && mFilterList.size() > 0) {
				if (mPoint == null) {
					mPoint = CTopWnd.GetPosition();
				}
				PoiLogic.getInstance().sortAttraction(sortType,mFilterList,mPoint);
				mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
				refreshListView.setSelection(0);
			}
		}
		
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Waits 500 ms on mHandler, so loadMoreData runs on the main thread and posts its query
		// from there.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadMoreData();
			}
		}, 500);
		
	}
	/**
	 * Full reload from the start that keeps the current sortType.
	 */
	public void resetData(){
        initData(true,false,false);
    }
	public void jumpToMap() {
		int iType = 15241;
		if (isTodo) {
		    iType = 15250;
        }
		// Passes the unfiltered mAllList together with filterBean, plus whether Constant counts
		// sortType as a nearby kind.
		MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, iType, Constant.isNearbyKindSort(sortType), filterBean);
	}

	/**
	 * Takes on the new bean and centre, then reloads with sort forced to 6 and the nearby button
	 * selected.
	 */
	public void setNearBy(FilterConditionBean bean) {
		filterBean = bean;
        adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
		mPoint = filterBean.getmPoint();
		initData(true, true,true);
	}
}
