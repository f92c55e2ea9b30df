/*
 * Shows a list of hotels from two sources: a local recommended-POI database queried through
 * CTopWnd on the zorroHandler thread, and an online price search run through HotelLogic.
 * Background work posts message codes to mHandler, which fills the adapters on the handler's
 * looper. The list shows one of two adapters at a time, and the one most recently set by an INIT
 * message wins. When the list is scrolled to its end, loadMoreCallBack pages the local results if
 * onLineHotelList is empty and the online results otherwise. refreshFlag and loadMoreFlag number
 * the online requests, so only the callback for the latest request is acted on.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.download.DownloadMapUtils;
import com.common.utils.CommonUtils;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.MPoint;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.jnibean.RecomPOILoadResult;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.CalendarActivity;
import com.synoria.map.HotelPeopleSetActivity;
import com.synoria.map.adapters.HotelAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.HotelSummary;
import com.synoria.map.logics.HotelLogic;
import com.synoria.map.logics.HotelLogic.HotelPriceCallBack2;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.dorlanor.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshBase.Mode;
import com.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HotelFragment extends Fragment implements OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{
	private PullToRefreshListView refreshListView;
	private ListView refreshableView;
	private HotelAdapter mAdapter;
	private View view;
	private Context mContext;
    private View footerView;
    private String footerTag = "footerview";
    private FilterConditionBean filterConditionBean;
    private LatLngPoint latLngPoint;
    private int hotelType;
    private long checkInDate;
    private long checkOutDate;
    private int days;
    private int minPrice;
    private int maxPrice;
    private String roomGroup;
    /**
     * Set from each accepted online callback and passed unchanged to the next load-more request.
     * They stay empty until one search has succeeded.
     */
    private String cacheKeyRequest = "";
    private String cacheLocationRequest = "";
    private boolean moreResultsAvailable = false;
    /**
     * isNativeLoading blocks a second local page request while one is running.
     * isNativeScrollBottom stops paging once the local query reports no more results.
     */
    private boolean isNativeLoading = false;
    private boolean isNativeScrollBottom = false;
    /**
     * The local page most recently requested. loadMoreCallBack increments it and flushNativeData
     * resets it to 1.
     */
    private int localPageNum = 1;
    /**
     * The online counterparts of the two local paging guards above.
     */
    private boolean onlineHotelLoading = false;
    private boolean onlineHotelScrollBottom = false;
    private View noResultView;
    private View loadFailView;
    private ProgressBar loadingBar;
    private TextView firstToolTipTv;
    private boolean isMapDownload = false;
    /**
     * Written on the zorroHandler thread by getLocalHotelList and read by mHandler once the INIT
     * or LOAD_MORE native message arrives.
     */
    private RecomPOILoadResult nativeHotelResult = null;
    private View datePeopleFilterView;
    
    //日期、人数筛选控件
    private TextView checkInTv;
    private TextView checkOutTv;
    private TextView adultTv;
    private TextView childTv;

	/**
	 * Shares the ListView and scroll callback with mAdapter, but it is only attached to the list
	 * when INIT_ONLINE_HOTEL arrives.
	 */
	private HotelAdapter onlineHotelAdapter;
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	// Only inflates the layout. Views are looked up in onActivityCreated, because they need
    	// mContext and the arguments first.
    	view = inflater.inflate(com.synoria.buz.R.layout.fragment_online_hotellist_view, container,false);
		return view;
	}
	public void initView(View view){
		footerView = LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
		refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.buz.R.id.refresh_list_view);
		// Only pull-down is enabled, and it drives the online search through onPullDownToRefresh.
		// Paging further down is done by the adapters' scroll callback instead.
		refreshListView.setMode(Mode.PULL_FROM_START);
		refreshableView = refreshListView.getRefreshableView();
		
		noResultView = view.findViewById(R.id.no_result_view);
		firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
        loadFailView = view.findViewById(com.synoria.buz.R.id.layout_fail);
        loadFailView.setOnClickListener(this);
		
        //本地
        mAdapter = new HotelAdapter(mContext,new ArrayList<RecommendPOIBean>(),filterConditionBean,hotelType,getString(R.string.sViatorAll));
        mAdapter.setCallback(loadMoreCallBack);
        mAdapter.setListView(refreshableView);
        refreshListView.setAdapter(mAdapter);
        
        //在线
        refreshListView.setOnRefreshListener(this);
        onlineHotelAdapter = new HotelAdapter(mContext,new LinkedList<RecommendPOIBean>(),filterConditionBean,hotelType,getString(R.string.sViatorAll));
	    onlineHotelAdapter.setCallback(loadMoreCallBack);
	    onlineHotelAdapter.setListView(refreshableView);
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		// The order matters: initView needs mContext, and the adapters capture
		// filterConditionBean, which getArgumentData sets. The default dates from
		// initSearchConditionData must exist before initDatePeopleView formats them.
		mContext = getActivity();
		getArgumentData();
		initView(view);
		initSearchConditionData();
		initDatePeopleView();
		initNativeData();
		// The online search starts only with a network connection, 200 ms after setup, through the
		// same auto-refresh path that flushOnLineData uses.
		if (Tools.isNetworkConnected())
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					flushOnLineData();
				}
			}, 200);
	}
    
    /**
     * The sort type is shared by the local query, the online request and the handler. Type 3 makes
     * online load-more re-sort the whole list instead of appending.
     */
    int nSortType = 3;
    
    /**
     * Runs on zorroHandler. It records the package under the map centre as current, and it loads
     * local page 1 only if that package is downloaded.
     */
    public void initNativeData(){
    	SynoriaApplication.zorroHandler.post(new Runnable(){

            @Override
            public void run()
            {
                int mapPackgeId = CTopWnd.GetMapCenterPackageId();
                Tools.SetCurrentPackageId(mapPackgeId);
                isMapDownload = DownloadMapUtils.isMapDownloaded(mapPackgeId);
        		if (!isMapDownload) {
					mHandler.sendMessage(mHandler.obtainMessage(NO_MAP,
							isMapDownload));
                }else{
                	isMapDownload = true;
                	getLocalHotelList(1);
                }
            }});
    }
    
    /**
     * Runs the local query on zorroHandler with 100 results per page. Page 1 replaces the list
     * through INIT_NATIVIE_HOTEL; any later page appends through LOAD_MORE_NATIVIE_HOTEL.
     */
    public void getLocalHotelList(final int pageNum){
    	SynoriaApplication.zorroHandler.post(new Runnable() {

			@Override
			public void run()
			{
				// Element 0 of the returned list is used as the minimum star and element 1 as the
				// maximum, here and in getOnLineHotel.
				List<Integer> list = CommonUtils.getMinMaxStar(filterConditionBean.getSelectStar());
				int distance = 0;
				// The filter's max discount value is passed as the distance only when it is below
				// 30. Otherwise 0 is sent.
				if(filterConditionBean.getMaxDiscount() < 30){
					distance = filterConditionBean.getMaxDiscount();
				}
				nativeHotelResult = CTopWnd.GetRecommendPOIsByTypeWithSortFilter(15252, nSortType, pageNum, 100,distance,list.get(0), list.get(1));
		    	
				if(pageNum == 1)
			    	mHandler.sendEmptyMessage(INIT_NATIVIE_HOTEL);
		    	else
		    		mHandler.sendEmptyMessage(LOAD_MORE_NATIVIE_HOTEL);
			}
		});
    }
    
    /**
     * Each call increments refreshFlag and tags the request with it, so callbacks from earlier
     * searches fail the id check in hotelPriceCallBack2. Dates are stored in milliseconds and
     * divided by 1000 before formatting as MM/dd/yyyy. A hotelType of 6 is sent as an empty
     * string, and any other value as its digits, for example 2 becomes "2".
     */
    public void getOnLineHotel(){
    	refreshFlag++;
    	List<Integer> list = CommonUtils.getMinMaxStar(filterConditionBean.getSelectStar());
    	// Stay length in whole nights, rounded to the day, so a daylight saving change keeps a night.
    	days = DateUtils.getNights(filterConditionBean.getCheckIn(), filterConditionBean.getCheckOut());
    	HotelLogic.getInstance().getHotelPriceListByLocation(refreshFlag, latLngPoint, filterConditionBean.getMaxDiscount(),"KM", 
    			DateUtils.showDate(filterConditionBean.getCheckIn()/1000, "MM/dd/yyyy"), DateUtils.showDate(filterConditionBean.getCheckOut()/1000, "MM/dd/yyyy"),
    			onLineHotelPageCount, filterConditionBean.getRoomGroup(), true,Tools.getExpediaSortType(nSortType), filterConditionBean.getMinPrice(),filterConditionBean.getMaxPrice(), list.get(0), list.get(1), (hotelType == 6 ? "":hotelType)+"", days, hotelPriceCallBack2);
    }
    /**
     * Depends on the cache key and location from the last accepted callback. loadMoreFlag lets
     * only the newest load-more response through.
     */
    public void loadMoreOnlineHotel(){
    	loadMoreFlag++;
		HotelLogic.getInstance().getMoreHotelPriceListByCache(loadMoreFlag, cacheKeyRequest, cacheLocationRequest, days, loadMoreCallback);
    }
    
    public void changeLocalFlush(){
    	
    }
    
    /**
     * Replaces the filter, reloads local page 1, and starts a new online search through the
     * auto-refresh.
     */
    public void changeDateAndPeople(FilterConditionBean filterConditionBean){
    	this.filterConditionBean = filterConditionBean;
    	flushNativeData();
    	refreshListView.autoRefresh();
    }
    
    /**
     * Clearing onLineHotelList makes scroll-to-end page local results until new online results
     * arrive. Both adapter lists are emptied and the list is hidden behind the loading bar while
     * both sources reload. initDatePeopleView then rebinds the labels to the new filter.
     */
    public void changeMapCenter(FilterConditionBean filterConditionBean){
    	this.filterConditionBean = filterConditionBean;
    	latLngPoint = MathLib.Mercat2LatLon(filterConditionBean.getmPoint());
    	onLineHotelList.clear();
    	loadingBar.setVisibility(View.VISIBLE);
    	refreshListView.setVisibility(View.GONE);
    	mAdapter.getmList().clear();
    	onlineHotelAdapter.getmList().clear();
    	flushOnLineData();
    	initNativeData();
    	initDatePeopleView();
    }
    
    /**
     * Passes the local adapter's list only. Online results shown in onlineHotelAdapter are not
     * part of it.
     */
    public void jump2Map(){
    	MapLogic.showRecomPoiOnMapWithFilter(mAdapter.getmList(), (Activity)mContext, 15252, Constant.isNearbyKindSort(nSortType), filterConditionBean);
	}
    
    /**
     * Reloads online first, then local page 1, both under the new filter.
     */
    public void filterData(FilterConditionBean filterConditionBean){
    	this.filterConditionBean = filterConditionBean;
    	flushOnLineData();
    	flushNativeData();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry from the failure view: it hides the list, shows the loading bar and reloads both
		// sources.
		case com.synoria.buz.R.id.layout_fail:
			 loadFailView.setVisibility(View.GONE);
			 refreshListView.setVisibility(View.GONE);
			 loadingBar.setVisibility(View.VISIBLE);
			 flushNativeData();
			 flushOnLineData();
			break;

		default:
			break;
		}
	}
	

	/**
	 * Message codes sent to mHandler from the background thread and from the HotelLogic callbacks.
	 */
	private final int NO_MAP = 12;
	private final int INIT_ONLINE_HOTEL = 13;
	private final int NO_ONLINE_HOTEL = 14;
	private final int GET_ONLINE_HOTEL_FAILED = 15;
	private final int INIT_NATIVIE_HOTEL = 17;
	private final int LOAD_MORE_NATIVIE_HOTEL = 18;
	private final int LOAD_MORE_ONLINE_HOTEL = 19;
	private final int LOAD_MORE_ONLINE_HOTEL_FAILED = 20;
	private final int NO_MORE_ONLIND_HOTEL = 21;
    /**
     * 这个集合只是用来显示的
     */
    List<RecommendPOIBean>onLineHotelBeans = new LinkedList<RecommendPOIBean>();
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
			
			case INIT_ONLINE_HOTEL:
				// The batch is sorted by the current sort type before it is shown. Attaching
				// onlineHotelAdapter replaces any local list on screen.
				Tools.sortOnLineHotel(onLineHotelBeans,nSortType);
				onlineHotelAdapter.setData(onLineHotelBeans,filterConditionBean);
            	
            	noResultView.setVisibility(View.GONE);
            	onlineHotelScrollBottom = false;
            	refreshListView.onRefreshComplete();
            	loadingBar.setVisibility(View.GONE);
                refreshListView.setVisibility(View.VISIBLE);
				refreshListView.setAdapter(onlineHotelAdapter);
				
				break;
			case NO_ONLINE_HOTEL:
				refreshListView.onRefreshComplete();
				noResultView.setVisibility(View.VISIBLE);	
				firstToolTipTv.setText(mContext.getString(R.string.sEmptyResultByFilter));
				break;
			case GET_ONLINE_HOTEL_FAILED:
				refreshListView.onRefreshComplete();
				// When local results are on screen a toast is enough. Otherwise the loading bar
				// gives way to the failure view, which retries when tapped.
				if (mAdapter.getmList().size()>0) {
					Tools.showToast(SynoriaApplication.getInstance().getString(R.string.sLoadFailed));
				}else {
					loadingBar.setVisibility(View.GONE);
					loadFailView.setVisibility(View.VISIBLE);
				}
				break;
			case INIT_NATIVIE_HOTEL:
				noResultView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
				loadFailView.setVisibility(View.GONE);
                refreshListView.setVisibility(View.VISIBLE);
				// A null result or a null POI array both lead to the empty-result text rather than
				// a list.
				if(nativeHotelResult != null && nativeHotelResult.recommendPOIs != null){
					RecommendPOIBean[] recommendPOIBeans = nativeHotelResult.recommendPOIs;
					List<RecommendPOIBean> newList = new LinkedList<RecommendPOIBean>();
					for(int i=0;i<recommendPOIBeans.length;i++){
						newList.add(recommendPOIBeans[i]);
					}
					mAdapter.setData(newList,filterConditionBean);
					// The adapter is set on the inner ListView here, whereas initView set it
					// through the pull-to-refresh wrapper.
					refreshableView.setAdapter(mAdapter);
				}else{
					noResultView.setVisibility(View.VISIBLE);
					firstToolTipTv.setText(getString(R.string.sNoMoreData));
				}
				
				break;
			case LOAD_MORE_NATIVIE_HOTEL:
				
				isNativeLoading = false;
				if(nativeHotelResult != null){
					// The no-more footer is shown, but any POIs that came with this last page are
					// still appended below.
					if(nativeHotelResult.bHasMoreResult == false){
						isNativeScrollBottom = true;
			    		addFooterView(mContext.getString(R.string.sNoMoreData));
					}
					if(nativeHotelResult.recommendPOIs != null){
						RecommendPOIBean[] recommendPOIBeans = nativeHotelResult.recommendPOIs;
						// Arrays.asList gives a fixed-size view backed by the array. It is handed
						// to addDatas together with the filter's map point.
						List<RecommendPOIBean> offlineData = Arrays.asList(recommendPOIBeans);
						mAdapter.addDatas(offlineData,true,filterConditionBean,filterConditionBean.getmPoint());
					}
				}
				break;
			case LOAD_MORE_ONLINE_HOTEL:
				onlineHotelLoading = false;
				// Under sort type 3, the shown list and the new batch are merged, re-sorted and
				// shown from the top. For example, 20 shown plus 20 new become 40 sorted rows with
				// row 0 selected. Other sort types simply append.
				if(nSortType == 3){
					List<RecommendPOIBean>  backUpAlls = onlineHotelAdapter.getmList();
					List<RecommendPOIBean> sourceList = new LinkedList<RecommendPOIBean>();
					sourceList.addAll(backUpAlls);
					sourceList.addAll(onLineHotelBeans);
					Tools.sortOnLineHotel(sourceList,3);

					onlineHotelAdapter.setData(sourceList,filterConditionBean);
					refreshListView.setSelection(0);
					Tools.showToast(SynoriaApplication.getInstance().getString(R.string.sDiscountUpdateTip));
				}else{
					onlineHotelAdapter.addDatas(onLineHotelBeans,filterConditionBean.getmPoint());
				}
				break;
			case LOAD_MORE_ONLINE_HOTEL_FAILED:
				onlineHotelLoading = false;
				// The reload text makes the footer a retry button (see addFooterView).
				addFooterView(mContext.getString(R.string.sReload));
				break;
			case NO_MORE_ONLIND_HOTEL:
				onlineHotelScrollBottom = true;
				onlineHotelLoading = false;
				addFooterView(mContext.getString(R.string.sNoMoreData));
				break;
			default:
				break;
			}
        };
    };
    /**
     * Reuses the single footerView, changing only its text and its click behaviour.
     */
    private void addFooterView(String tipText){
        View footerTagView = refreshableView.findViewWithTag(footerTag);
        // The footer is added only once. Lookup is by its tag, and a footer scrolled off is not
        // found, so it is removed first; addFooterView would otherwise stack duplicates.
        if(footerTagView == null){
            refreshableView.removeFooterView(footerView);
            refreshableView.addFooterView(footerView);
        }
        final TextView textView = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
        if(tipText != null){
            textView.setText(tipText);
        }
        // Only the reload text gets a click listener that retries loading. Any other text clears
        // the listener.
        if(tipText.equals(SynoriaApplication.getInstance().getApplicationContext().getString(R.string.sReload))){
        	footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    textView.setText(getString(R.string.sLoading));
                    loadMoreOnlineHotel();
                }
            });
        }else {
        	footerView.setOnClickListener(null);
        }
    }
    /**
     * Called by either adapter when the list is scrolled to its end. An empty onLineHotelList
     * means no online results, so local pages are loaded. The loading and bottom flags turn away
     * repeated calls while a page is in flight or after the last page.
     */
    ScrollToLastCallback loadMoreCallBack = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer dir) {
        	if(onLineHotelList.size() == 0){
    			if(isNativeLoading == true || isNativeScrollBottom == true){
    				return;
    			}
    			isNativeLoading = true;
    			// The page number is incremented before the request, so after the initial page 1
    			// the first scroll asks for page 2.
    			localPageNum++;
    			SynoriaApplication.zorroHandler.post(new Runnable() {
    				public void run() {
    			    	getLocalHotelList(localPageNum);
    				}
    			});
    		}else{
    			if (onlineHotelLoading==true||onlineHotelScrollBottom==true) {
    				return;
    			}
    			onlineHotelLoading = true;
    			loadMoreOnlineHotel();
    			// The loading footer is shown after the request is sent, because the callback
    			// arrives asynchronously.
    			addFooterView(mContext.getString(R.string.loading));
    		}
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> prefreshListView) {
    	// Clears the bottom flag so that the results of the new search can be paged again.
    	onlineHotelScrollBottom = false;
    	getOnLineHotel();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}

    /**
     * Stores the sort type and reloads online data. Local data is reloaded only if the map package
     * was found downloaded.
     */
    public void sort(int sortType) {
        nSortType = sortType;
        noResultView.setVisibility(View.GONE);
        flushOnLineData();
        if(isMapDownload == true){
        	flushNativeData();
        }
    }
    
    public void flushOnLineData(){
    	// An in-progress refresh is ended first so that autoRefresh can start a new one. Any
    	// footer from the previous result set is removed.
    	if (refreshListView.isRefreshing()) {
	    	refreshListView.onRefreshComplete();
		}
    	noResultView.setVisibility(View.GONE);
    	removeFooterView();
    	refreshListView.autoRefresh();
    }
    
    /**
     * Resets all local paging state before requesting page 1 again.
     */
    public void flushNativeData(){
    	localPageNum = 1;
    	isNativeLoading = false;
    	isNativeScrollBottom = false;
    	removeFooterView();
    	getLocalHotelList(localPageNum);
    }
    
    private void removeFooterView() {
        refreshableView.removeFooterView(footerView);
    }
    
    /**
     * Incremented by getOnLineHotel. The callback acts only on the response whose request id
     * equals the current value.
     */
    private int refreshFlag = 1;
    /**
     * 按位置请求在线酒店后的回调，只处理最新一次请求
     */
    HotelPriceCallBack2 hotelPriceCallBack2 = new HotelPriceCallBack2()
    {
        public void callBack(boolean result, List<HotelSummary> list, boolean moreResultsAvailable, String cacheKey, String cacheLocation, int nTotalHotelCount, int nRequestId)
        {
        	if(nRequestId == refreshFlag){
        		if (result) {
                    cacheKeyRequest = cacheKey;
                    cacheLocationRequest = cacheLocation;
                    HotelFragment.this.moreResultsAvailable = moreResultsAvailable;
                    if (list != null && list.size() > 0) {
                        // A new first page replaces onLineHotelList entirely. getDataById then
                        // turns the summaries into list beans and sends INIT_ONLINE_HOTEL.
                        onLineHotelList.clear();
                        onLineHotelList.addAll(list);
                        getDataById(list,INIT_ONLINE_HOTEL);
                    } else {
                        mHandler.sendEmptyMessage(NO_ONLINE_HOTEL);
                    }
                } else {
                    mHandler.sendEmptyMessage(GET_ONLINE_HOTEL_FAILED);
                }
        	}
        }
    };


    /**
     * Incremented by loadMoreOnlineHotel so that only the newest load-more response is handled.
     */
    private int loadMoreFlag = 1;
    HotelPriceCallBack2 loadMoreCallback = new HotelPriceCallBack2(){
        public void callBack(boolean bSuccess, List<HotelSummary> list, boolean moreResultsAvailable,
                String newCacheKey, String newCacheLocation, int nTotalHotelCount, int nRequestId)
        {
        	if(loadMoreFlag == nRequestId){
        		if (bSuccess) {
                    cacheLocationRequest = newCacheLocation;
                    cacheKeyRequest = newCacheKey;
                    HotelFragment.this.moreResultsAvailable = moreResultsAvailable;
                    // A null list counts as a failure. An empty list, or no more results, ends
                    // online paging. Only a non-empty list with more available is appended.
                    if (list==null) {
						mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_HOTEL_FAILED);
					}else if (moreResultsAvailable==false||list.size()==0) {
						mHandler.sendEmptyMessage(NO_MORE_ONLIND_HOTEL);
					}else {
						onLineHotelList.addAll(list);
						getDataById(list,LOAD_MORE_ONLINE_HOTEL);
					}
                } else {
                	mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_HOTEL_FAILED);
                }
        	}
        }

    };
	/**
	 * Page size for the first online request.
	 */
	private int onLineHotelPageCount = 20;

	/**
	 * Every online summary of the current search. Its emptiness decides which source
	 * loadMoreCallBack pages.
	 */
	List<HotelSummary> onLineHotelList = new LinkedList<HotelSummary>();
	
	/**
	 * Turns online summaries into list beans. First it stamps each summary with the night count
	 * and keys it by hotel id in insertion order, so duplicate ids keep one entry. On zorroHandler
	 * it fetches matching local POIs, attaches each one's summary and coordinates, and builds a
	 * bean from the summary for each hotel with no local match. Finally it publishes the result to
	 * onLineHotelBeans and sends the given message code.
	 */
	public void getDataById(final List<HotelSummary> list,final int message) {
		List<Long> IDList = new ArrayList<Long>();
		final Map<Long, HotelSummary> oldMap = new LinkedHashMap<Long, HotelSummary>();
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				HotelSummary hotelSummary = list.get(i);
				hotelSummary.setDays(days);
				oldMap.put(hotelSummary.getHotelId(), hotelSummary);
			}
		}
		for (Map.Entry<Long, HotelSummary> entry : oldMap.entrySet()) {
			IDList.add(entry.getKey());
		}
		
		final long[] nOrigIds = new long[IDList.size()];
		for (int i = 0; i < IDList.size(); i++) {
			nOrigIds[i] = IDList.get(i);
		}
		SynoriaApplication.zorroHandler.post(new Runnable() {
				public void run() {
					RecommendPOIBean[] RecomPOIBeans = CTopWnd.GetRecommendPOIsByOriginalId(nOrigIds);
					
					List<RecommendPOIBean> result = new ArrayList<RecommendPOIBean>();
					
					if (RecomPOIBeans != null && RecomPOIBeans.length >0) {
						for (int i = 0; i < RecomPOIBeans.length; i++) {
							RecommendPOIBean recommendPOIBean = RecomPOIBeans[i];
							try {
								// A local bean whose booking id does not parse, or has no matching
								// summary, throws here and is skipped. It is then built from its
								// summary in the fill step below.
								HotelSummary hotelSummary = oldMap.get(Long.parseLong(recommendPOIBean.GetExpediaBookingId()));
								recommendPOIBean.hotelSummary = hotelSummary;
								// The position shown comes from the online summary's latitude and
								// longitude, converted to map coordinates, rather than from the
								// local record.
								MPoint mPoint = MathLib.LatLon2Mercat(hotelSummary.getLatitude(), hotelSummary.getLongitude());
								recommendPOIBean.m_fPtX = mPoint.x;
								recommendPOIBean.m_fPtY = mPoint.y;
								result.add(recommendPOIBean);
							} catch (Exception e) {
							}
						}
					}
					
					// Unmatched summaries are inserted at their own index. For ids [A,B,C] with
					// only B found locally, result goes [B], then [A,B], then [A,B,C].
					if (result.size()<list.size()) {
						for (int i = 0; i < list.size(); i++) {
							HotelSummary hotelSummary = list.get(i);
							boolean exist = false;
							for (int j = 0; j < result.size(); j++) {
								RecommendPOIBean bean = result.get(j);
								if (TextUtils.equals(bean.GetExpediaBookingId(), hotelSummary.getHotelId()+"")) {
									exist = true;
									break;
								}
							}
							if (!exist) {
								RecommendPOIBean recBeen = PoiLogic.getInstance().hotelSummaryRecPOIBean(hotelSummary);
								result.add(i, recBeen);
							}
						}
					}
					
					// The batch is published before the message is sent, so the handler reads the
					// finished list.
					onLineHotelBeans.clear();
					onLineHotelBeans.addAll(result);
					mHandler.sendEmptyMessage(message);
				}
			});
	}
	
	/**
	 * Reads the "filterBean" and "hotelType" arguments. Without arguments the filter stays null.
	 */
	private void getArgumentData(){
		Bundle arguments = getArguments();
		if(arguments != null){
			filterConditionBean = (FilterConditionBean) arguments.getSerializable("filterBean");
			hotelType = arguments.getInt("hotelType");
		}
	}
	
	public void initSearchConditionData(){
        latLngPoint = MathLib.Mercat2LatLon(filterConditionBean.getmPoint());
		checkInDate = filterConditionBean.getCheckIn();
		checkOutDate = filterConditionBean.getCheckOut();
		// A check-in of 0 means no dates were chosen. It becomes the current time plus one day,
		// with check-out plus two days, which is one night, and both are written back into the
		// filter.
		if (checkInDate == 0) {
			Date date = new Date();
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			calendar.add(calendar.DATE, 1);
			checkInDate = calendar.getTime().getTime();
			calendar.add(calendar.DATE, 1);
			checkOutDate = calendar.getTime().getTime();
			filterConditionBean.setCheckIn(checkInDate);
			filterConditionBean.setCheckOut(checkOutDate);
		}
		roomGroup = filterConditionBean.getRoomGroup();
		days = DateUtils.getNights(checkInDate, checkOutDate);
		minPrice = filterConditionBean.getMinPrice();
		maxPrice = filterConditionBean.getMaxPrice();
		// A max price equal to 2000 under currency 0, or to 300 under currencies 1 to 3, is
		// replaced with 0. Any other currency leaves it unchanged.
		int currency = SettingUtil.getInstance().getCurrency();
		switch (currency) {
		case 0:
			if (maxPrice == 2000) {
				maxPrice = 0;
			}
			break;
		case 1:
		case 2:
		case 3:
			if (maxPrice == 300) {
				maxPrice = 0;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Looks up the filter views again on each call and rebinds their texts and click listeners,
	 * which is why changeMapCenter can call it again.
	 */
	public void initDatePeopleView(){
		datePeopleFilterView = view.findViewById(R.id.date_people_filter);
		checkInTv = (TextView) datePeopleFilterView.findViewById(R.id.show_pre_date);
		checkOutTv = (TextView) datePeopleFilterView.findViewById(R.id.show_lat_date);
		checkInTv.setText(DateUtils.getHotelFilterStr(filterConditionBean.getCheckIn()));
		checkOutTv.setText(DateUtils.getHotelFilterStr(filterConditionBean.getCheckOut()));
		
		adultTv = (TextView) datePeopleFilterView.findViewById(R.id.txt_show_adultes_count);
		childTv = (TextView) datePeopleFilterView.findViewById(R.id.txt_show_child_count);
		int adultCount = filterConditionBean.getChildCount();
		int childCount = filterConditionBean.getAdultCount();
		
		if(adultCount > 1){
			childTv.setText(adultCount+"");
		}else{
			childTv.setText(adultCount+"");
		}
		
		if(childCount > 1){
			adultTv.setText(childCount+"");
		}else{
			adultTv.setText(childCount+"");
		}
		
		//修改入住人数
		datePeopleFilterView.findViewById(R.id.layout_filter_people).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,HotelPeopleSetActivity.class);
	            // The people screen receives the guest list derived from the room group string,
	            // with isEventBus set to true.
	            intent.putExtra("list", (Serializable)Tools.getPeoleListByRooms(filterConditionBean.getRoomGroup()));
	            intent.putExtra("isEventBus", true);
	            startActivity(intent);
			}
		});
		
		//修改入住和离开时间
		datePeopleFilterView.findViewById(R.id.layout_filter_date).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,CalendarActivity.class);
			    Bundle bundle= new Bundle();
		        // The calendar screen receives the current dates as Date objects under "firstdate"
		        // and "lastdate".
		        bundle.putSerializable("firstdate", new Date(filterConditionBean.getCheckIn()));
		        bundle.putSerializable("lastdate", new Date(filterConditionBean.getCheckOut()));
		        intent.putExtras(bundle);
		        intent.putExtra("isEventBus", true);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Updates the filter and the labels only. It does not reload either source.
	 */
	public void flushPeopleCount(int adultCount,int childCount){
		filterConditionBean.setAdultCount(adultCount);
		filterConditionBean.setChildCount(childCount);
		if(childCount > 1){
			childTv.setText(childCount+"");
		}else{
			childTv.setText(childCount+"");
		}
		
		if(adultCount > 1){
			adultTv.setText(adultCount+"");
		}else{
			adultTv.setText(adultCount+"");
		}
	}
	
	/**
	 * Updates the stored dates and labels only. The night count is recomputed when getOnLineHotel
	 * next runs.
	 */
	public void flushCheckDate(long checkIn,long checkOut){
		filterConditionBean.setCheckIn(checkIn);
		filterConditionBean.setCheckOut(checkOut);
		checkInTv.setText(DateUtils.getHotelFilterStr(filterConditionBean.getCheckIn()));
		checkOutTv.setText(DateUtils.getHotelFilterStr(filterConditionBean.getCheckOut()));
	}
}
