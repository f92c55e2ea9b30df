/*
 * A pull-to-refresh list of one kind of lodging around a point, filled either from the map
 * engine's recommended POIs (CTopWnd) or from served price lists through HotelLogic. resetData
 * starts each load: it checks on SynoriaApplication.zorroHandler whether the map package at the
 * map centre is downloaded, and NO_MAP then shows a no-map view or calls loadData. Worker results
 * reach the views only as messages to mHandler, and scrolling to the last row pulls further pages
 * through callback and getMoreData. filter, sort and setNearBy change the search and reload once
 * initData has run, and initSearchCondition must run before initData because it fills the dates,
 * nights and price bounds both use.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.utils.CommonUtils;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.MPoint;
import com.synoria.chat.bean.ScrollToLastCallback;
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
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CurrentMapView;
import com.synoria.views.NoDataView;
import com.dorlanor.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Hotel list page for one hotel type. Results are fetched on SynoriaApplication.zorroHandler and
 * applied on the main thread through mHandler. requestFlag works as a generation counter: each
 * worker result carries the flag it started with and is dropped once the flag has moved on.
 */
public class SleepFragment extends Fragment implements OnClickListener, OnRefreshListener2<ListView> {
	private View view;
	private Activity mActivity;
	/**
	 * Set once a source reports no more rows, and it stops the scroll callback from asking again.
	 * resetData clears it.
	 */
	private boolean isScrollBottom = false;
	/**
	 * The scroll callback fetches only while this is false. It starts true, so nothing pages
	 * before a first page arrives, and it stays true while a page is in flight.
	 */
	private boolean isLoadingMore = true;
	private String footerTag = "footerview";
	/**
	 * Index into getExpediaSortType and the engine sort mapping, 0 to 7; sort and setNearBy set
	 * it.
	 */
	private int sortType = 1;
	private HotelAdapter mAdapter;
	private NoDataView noDataView;
	private View footerView;
	private MPoint mPoint;
	/**
	 * Set by initData from hotelType and passed to every engine query, the adapter and the map
	 * view.
	 */
	private int type;
	/**
	 * Search range for sort 6 nearby queries. Each query stores the engine's last range here for
	 * the next one, and resetData sets it back to 0.
	 */
	private float range;
	/**
	 * Paging handle from the last served reply, with cacheLocation; getOnlineListByCache needs
	 * both to ask for the next page.
	 */
	private String cacheKey;
	private String cacheLocation;
	/** The list shown came from the server, so its next page does too; getLocalList clears it. */
	private boolean servedList;
	/**
	 * Window of the sorted engine query. Each returned array moves both on, e.g. 0..20 returning
	 * 20 rows gives 20..40.
	 */
	private int begin = 0;
	private int end = 20;
	/**
	 * Besides the class comment: resetData, pull-down refresh and an INIT_DATA with bHideLoading
	 * each add one.
	 */
	private int requestFlag = 0;
	/**
	 * Set by initData. filter, sort, setNearBy and resetData do nothing while it is false, since
	 * the adapter does not exist yet.
	 */
	private boolean isLoad;
	private boolean isVisibleToUser;
	private LatLngPoint latLngPoint;
	private FilterConditionBean filterConditionBean;
	private String roomGroup;
	private long checkInDate;
	private long checkOutDate;
	private boolean bFilterNoVancy;
	private int days;
	private int minPrice, maxPrice;
	private int hotelType;
	/**
	 * Rows of a sort 6 result past the first 20 kept back for a later page; resetData empties it.
	 */
	private List<RecommendPOIBean> cacheList = new ArrayList<>();

	/**
	 * Both request codes are used with mActivity.startActivityForResult, so the result arrives in
	 * the activity's onActivityResult, not this fragment's.
	 */
	private final int REQUEST_HOTEL_CODE = 1111;
	private final int SET_DATE = 2222;
	/**
	 * The server's last answer on whether more pages exist. getOnlineListByCache stops paging once
	 * it is false, and it is also sent with each new location search.
	 */
	private boolean moreResultsAvailable;
	private View noResultView;
	private PullToRefreshListView refreshListView;
	private ListView refreshableView;
	private ProgressBar loadingBar;
	private View loadFailView;
	private CurrentMapView currentMapView;

	private TextView firstToolTipTv;
	private TextView secondToolTipTv;

	private TextView checkInTv;
	private TextView checkOutTv;
	private TextView adultTv;
	private TextView childTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept in a field because initSearchCondition later passes it to
		// initDatePeopleView.
		view = inflater.inflate(com.synoria.buz.R.layout.fragment_hotel_view, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// Inflated without a parent so it can be added as a list footer; the tag lets
		// addFooterView find it among the list's children.
		footerView = LayoutInflater.from(mActivity).inflate(com.synoria.buz.R.layout.list_footer_view,
				null);
		footerView.setTag(footerTag);
		// setOnClickListener marks the view clickable even with a null listener, so taps on the
		// footer are consumed and do nothing.
		footerView.setOnClickListener(null);
		refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.buz.R.id.refresh_list_view);
		// Only pull-down refresh is enabled here. NO_MAP disables pulling when the map is missing
		// and restores the mode when it is present.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(this);
		refreshableView = refreshListView.getRefreshableView();

		noResultView = view.findViewById(R.id.no_result_view);

		firstToolTipTv = (TextView)view.findViewById(R.id.first_tooltip_tv);
		secondToolTipTv = (TextView)view.findViewById(R.id.second_tooltip_tv);

		loadingBar = (ProgressBar)view.findViewById(R.id.progress_img);
		loadFailView = view.findViewById(com.synoria.buz.R.id.layout_fail);
		loadFailView.setOnClickListener(this);

	}

	/**
	 * calendar and people init
	 */
	public void initDatePeopleView(View view){
		// Needs filterConditionBean to be set already. It runs on every initSearchCondition, so
		// the labels and both click listeners are set again each time.
		View datePeopleFilterView = view.findViewById(R.id.date_people_filter);
		datePeopleFilterView.setVisibility(View.VISIBLE);

		checkInTv = (TextView) datePeopleFilterView.findViewById(R.id.show_pre_date);
		checkOutTv = (TextView) datePeopleFilterView.findViewById(R.id.show_lat_date);
		checkInTv.setText(DateUtils.getHotelFilterStr(filterConditionBean.getCheckIn()));
		checkOutTv.setText(DateUtils.getHotelFilterStr(filterConditionBean.getCheckOut()));

		adultTv = (TextView)datePeopleFilterView.findViewById(R.id.txt_show_adultes_count);
		childTv = (TextView) datePeopleFilterView.findViewById(R.id.txt_show_child_count);
		int child = filterConditionBean.getChildCount();
		int adulte = filterConditionBean.getAdultCount();
		if (child>1){
			childTv.setText(child+"");
		}else {
			childTv.setText(child+"");
		}
		if(adulte>1){
			adultTv.setText(adulte+"");
		}else{
			adultTv.setText(adulte+"");
		}

		datePeopleFilterView.findViewById(R.id.layout_filter_people).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent peopleIntent=new Intent(mActivity, HotelPeopleSetActivity.class);
				peopleIntent.putExtra("list", (Serializable)Tools.getPeoleListByRooms(filterConditionBean.getRoomGroup()));
				// The people list is built from the bean's room group string. Because the activity
				// starts it, the activity gets the REQUEST_HOTEL_CODE result.
				mActivity.startActivityForResult(peopleIntent, REQUEST_HOTEL_CODE);
			}
		});

		datePeopleFilterView.findViewById(R.id.layout_filter_date).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent calender=new Intent(mActivity, CalendarActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("firstdate", new Date(filterConditionBean.getCheckIn()));
				bundle.putSerializable("lastdate", new Date(filterConditionBean.getCheckOut()));
				calender.putExtras(bundle);
				mActivity.startActivityForResult(calender, SET_DATE);
			}
		});

	}

	/**
	 * Only the bean and the two labels change here; nothing reloads until filter or resetData
	 * runs.
	 */
	public void flushPeopleCount(int adultCount,int childCount){
		filterConditionBean.setAdultCount(adultCount);
		filterConditionBean.setChildCount(childCount);
		if (childCount>1){
			childTv.setText(childCount+"");
		}else {
			childTv.setText(childCount+"");
		}
		if(adultCount>1){
			adultTv.setText(adultCount+"");
		}else{
			adultTv.setText(adultCount+"");
		}
	}

	/**
	 * Like flushPeopleCount, this writes the dates to the bean and labels only. The worker queries
	 * keep using the checkInDate field until initSearchCondition runs again.
	 */
	public void flushCheckDate(long checkInDate,long checkOutDate){
		filterConditionBean.setCheckIn(checkInDate);
		filterConditionBean.setCheckOut(checkOutDate);
		checkInTv.setText(DateUtils.getHotelFilterStr(filterConditionBean.getCheckIn()));
		checkOutTv.setText(DateUtils.getHotelFilterStr(filterConditionBean.getCheckOut()));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getArgumentData();
		if (!isLoad && getUserVisibleHint()) {
			initSearchCondition();
			initData();
		}
	}

	/**
	 * Moves the search centre, then rebuilds the adapter and reloads from scratch through
	 * initData.
	 */
	public void flushList(MPoint point) {
		if (filterConditionBean != null) {
			filterConditionBean.setmPoint(point);
		}
		initSearchCondition();
		initData();
	}

	private void initSearchCondition() {
		// The filter point is in Mercator units; the served search needs latitude and longitude.
		latLngPoint = MathLib.Mercat2LatLon(filterConditionBean.getmPoint());
		checkInDate = filterConditionBean.getCheckIn();
		checkOutDate = filterConditionBean.getCheckOut();
		// Inverted on purpose: true means rows with no vacancy are dropped in getPriceByList.
		bFilterNoVancy = !filterConditionBean.isShowNoVancy();
		// A check-in of 0 means no dates were picked. The defaults are tomorrow and the day after,
		// written back to the bean so the labels and later filters see them.
		if (checkInDate == 0) {
			Date date = new Date();
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			calendar.add(Calendar.DATE, 1);
			date = calendar.getTime();
			checkInDate = date.getTime();
			calendar.add(Calendar.DATE, 1);
			date = calendar.getTime();
			checkOutDate = date.getTime();
			filterConditionBean.setCheckIn(checkInDate);
			filterConditionBean.setCheckOut(checkOutDate);
		}
		roomGroup = filterConditionBean.getRoomGroup();
		// Whole nights between the two dates, rounded to the nearest day. Tomorrow to the day
		// after is 86,400,000 ms, which gives 1.
		days = DateUtils.getNights(checkInDate, checkOutDate);
		minPrice = filterConditionBean.getMinPrice();
		maxPrice = filterConditionBean.getMaxPrice();
		// A maximum equal to 300 for currencies 1 to 3, or 2000 for currency 0, is sent as 0; any
		// other currency keeps the value.
		int currency = SettingUtil.getInstance().getCurrency();
		switch (currency) {
		case 1:
		case 2:
		case 3:
			if (maxPrice == 300) {
				maxPrice = 0;
			}
			break;

		case 0:
			if (maxPrice == 2000) {
				maxPrice = 0;
			}
			break;
		}

		initDatePeopleView(view);
	}

	private void initData() {
		mPoint = filterConditionBean.getmPoint();
		if (mPoint == null) {
			// Falls back to the car position when the filter has no centre.
			mPoint = CTopWnd.GetCarPosition();
		}
		String typeName = "";
		// A hotelType outside 1 to 6 leaves type as it was and the type name empty.
		switch (hotelType) {
		case 1:
			typeName = getString(R.string.sHotel);
			type = 15244;
			break;
		case 2:
			typeName = getString(R.string.sHostel);
			type = 15001;
			break;
		case 3:
			typeName = getString(R.string.sVacation);
			type = 15251;
			break;
		case 4:
			typeName = getString(R.string.sApartment);
			type = 15002;
			break;
		case 5:
			typeName = getString(R.string.sBandB);
			type = 15003;
			break;
			case 6:
				typeName = getString(R.string.sViatorAll);
				type = 15252;
				break;
		}
		// A new empty adapter each call, so any rows shown before are dropped.
		mAdapter = new HotelAdapter(mActivity, new ArrayList<RecommendPOIBean>(),
				filterConditionBean, type, typeName);
		mAdapter.setCallback(callback);
		mAdapter.setListView(refreshableView);
		refreshListView.setAdapter(mAdapter);

		// Reset only before the first request of the fragment's life; later reloads keep the
		// server's last answer.
		if (requestFlag == 0) {
			moreResultsAvailable = true;
		}
		isLoad = true;

		resetData();
	}

	/**
	 * Returns false only when the price range is the full default (minimum 0, maximum at the
	 * currency's cap) and the sort is not 0, 3, 4 or 5. Example: currency 0, prices 0 to 2000,
	 * sort 2 gives false; the same prices with sort 4 give true.
	 */
	private boolean isRequestOnlineData() {
		boolean bOnlineData = true;
		int minPrice = filterConditionBean.getMinPrice();
		int maxPrice = filterConditionBean.getMaxPrice();
		int currency = SettingUtil.getInstance().getCurrency();
		switch (currency) {
		case 1:
		case 2:
		case 3:
			if (maxPrice == 300 && minPrice == 0) {
				bOnlineData = false;
			}
			break;

		case 0:
			if (maxPrice == 2000 && minPrice == 0) {
				bOnlineData = false;
			}
			break;
		}
		bOnlineData = bOnlineData || sortType == 0 || sortType == 3 || sortType == 5 || sortType == 4;

		return bOnlineData;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case com.synoria.buz.R.id.layout_fail:
			// Tapping the failure view starts the whole load again.
			resetData();
			break;

		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for inflation, intents and strings. onAttach comes before onCreateView, so initView
		// can already use it.
		mActivity = activity;
	}

	/**
	 * The footer is never attached twice: the tag lookup misses it while it is scrolled off, so it
	 * is removed before it is added. A null text keeps the previous label.
	 */
	private void addFooterView(String text) {
		View v = refreshableView.findViewWithTag(footerTag);
		if (v == null) {
			refreshableView.removeFooterView(footerView);
			refreshableView.addFooterView(footerView);
		}
		TextView moreTxt = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
		if (text != null) {
			moreTxt.setText(text);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		this.isVisibleToUser = isVisibleToUser;
		// isVisible() is false before the view is attached, so a hint that arrives early is left
		// to onActivityCreated.
		if (!isLoad && isVisibleToUser && isVisible()) {
			initSearchCondition();
			initData();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void getArgumentData() {
		Bundle bundle = getArguments();
		if (null != bundle) {
			// Without arguments both fields keep their defaults, and the first initSearchCondition
			// would then fail on a null bean.
			filterConditionBean = (FilterConditionBean) bundle
					.getSerializable("filterBean");
			hotelType = bundle.getInt("hotelType");
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A new generation drops results still running for the old one before resetLoadData picks
		// the source.
		requestFlag++;
		resetLoadData(requestFlag);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestFlag++;
		resetLoadData(requestFlag);
	}

	/**
	 * A served list pages on from the server's cache until it has no more; a list from the package
	 * pages on locally, with prices when bGetPrice is set.
	 */
	private void getMoreData(final boolean bGetPrice) {
		if (servedList) {
			getOnlineListByCache(requestFlag, true);
		} else {
			getMoreLocalList(requestFlag, bGetPrice);
		}
	}

	/**
	 * On zorroHandler: sort 0 and 6 query with engine sort 1, sort 4 with 3, sort 5 with 2, sort 7
	 * with 4, and any other sort with 0. Sort 6 asks for rows near mPoint within range; the rest
	 * read the begin..end window of the sorted list. The first page is posted as INIT_DATA with
	 * bReplace set.
	 */
	private void getLocalList(final int request, final boolean canLoadMore,
			final boolean bHideLoading, final boolean bGetPrice) {
		requestFlag = request;
		servedList = false;
		SynoriaApplication.zorroHandler.post(new Runnable() {
			public void run() {
				int nSortType = 0;
				switch (sortType) {
				case 0:
					nSortType = 1;
					break;
				case 4:
					nSortType = 3;
					break;
				case 5:
					nSortType = 2;
					break;
				case 6:
					nSortType = 1;
					break;
				case 7:
					nSortType = 4;
					break;
				}
				RecommendPOIBean[] array;
				if (sortType != 6) {
					array = CTopWnd.GetRecommendPOIsByTypeSorted(
							type, nSortType, begin, end, 1);
					Debuglog.i("222", begin + "," + end + ","	+ (array == null ? 0 : array.length) + "");
				} else {
					array = CTopWnd.GetRecommendPOIsByType(type,
							mPoint.x, mPoint.y, range);
					range = CTopWnd.GetLastNearbySearchRange();
				}

				// An empty engine result clears the list through MSG_NO_DATA, but only for the
				// current generation.
				if (array == null || array.length == 0) {
					if (request == requestFlag) {
						mHandler.sendEmptyMessage(MSG_NO_DATA);
					}
					return;
				}
				if (request != requestFlag) {
					return;
				}
				if (sortType != 6) {
					begin += (array == null ? 0 : array.length);
					end = begin + 20;
				}

				// With a star selection, only rows whose m_nStarCuisine is in it are kept. For
				// sort 6 the first 20 matches form the page and the rest go to cacheList.
				List<RecommendPOIBean> mList = new ArrayList<RecommendPOIBean>();
				List<Integer> selectList = filterConditionBean.getSelectStar();
				boolean bCriteriaFilter = false;
				if (selectList != null && selectList.size() != 0) {
					bCriteriaFilter = true;
				}
				if (bCriteriaFilter) {
					for (int i = 0; i < array.length; i++) {
						RecommendPOIBean recommendPOIBean = array[i];
						if (selectList.contains(recommendPOIBean.m_nStarCuisine)) {
							if (sortType == 6) {
								if (mList.size() == 20) {
									cacheList.add(recommendPOIBean);
								} else {
									mList.add(recommendPOIBean);
								}
							} else {
								mList.add(recommendPOIBean);
							}
						}
					}

					// No row matched, so the same request runs again from the main thread. The
					// sorted window has already moved on, so the retry reads the next rows; this
					// repeats until some row matches or the engine returns nothing.
					if (mList.size() == 0) {
						if (request == requestFlag) {
							mActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									getLocalList(request, canLoadMore, bHideLoading, bGetPrice);

								}
							});
						}
						return;
					}
				} else {
					if (sortType == 6) {
						for (int i = 0; i < array.length; i++) {
							RecommendPOIBean recommendPOIBean = array[i];
							if (mList.size() == 20) {
								cacheList.add(recommendPOIBean);
							} else {
								mList.add(recommendPOIBean);
							}
						}

					} else {
						// Without a star filter a sorted query takes the whole array; sort 6
						// splits it at 20 into the page and cacheList.
						mList = new ArrayList<RecommendPOIBean>(Arrays.asList(array));
					}
				}

				if (request == requestFlag) {
					Message message = mHandler.obtainMessage();
					HandlerBean handlerBean = new HandlerBean();
					handlerBean.request = request;
					handlerBean.mList = mList;
					handlerBean.bStickTop = false;
					handlerBean.bReplace = true;
					handlerBean.bGetPrice = bGetPrice;
					handlerBean.bHideLoading = bHideLoading;
					handlerBean.bCanLoadMore = canLoadMore;
					message.obj = handlerBean;
					message.what = INIT_DATA;
					mHandler.sendMessage(message);
				}
			};
		});
	}

	private void getMoreLocalList(final int request, final boolean bGetPrice) {
		// With cached rows and sort 2, up to 20 are taken off the front of cacheList, and
		// GET_MORE_LOCAT_DATA then brings the main thread back into this method.
		if (sortType == 2 && cacheList.size() != 0) {
			List<RecommendPOIBean> mList = new ArrayList<>();
			Iterator<RecommendPOIBean> iterator = cacheList.iterator();
			while (iterator.hasNext()) {
				RecommendPOIBean item = iterator.next();
				mList.add(item);
				iterator.remove();
				if (mList.size() == 20) {
					break;
				}
			}
			if (request == requestFlag) {
				Message message = mHandler.obtainMessage();
				message.what = GET_MORE_LOCAT_DATA;
				message.arg2 = bGetPrice ? 1 : 2;
				message.arg1 = request;
				mHandler.sendMessage(message);
			}
			return;
		}

		SynoriaApplication.zorroHandler.post(new Runnable() {
			public void run() {
				int nSortType = 1;
				switch (sortType) {
					case 0:
						nSortType = 1;
						break;
					case 4:
						nSortType = 3;
						break;
					case 5:
						nSortType = 2;
						break;
					case 6:
						nSortType = 1;
						break;
					case 7:
						nSortType = 4;
						break;
				}
				RecommendPOIBean[] array;
				if (sortType != 6) {
					// The more-page query uses the package id at the search centre, whereas the
					// first page always passes 1.
					int packageId = CTopWnd.GetPackageIdByPt(mPoint.x, mPoint.y);
					array = CTopWnd.GetRecommendPOIsByTypeSorted(
							type, nSortType, begin, end, packageId);
					Debuglog.i("222", begin + "," + end + ","	+ (array == null ? 0 : array.length) + " more");
				} else {
					array = CTopWnd.GetRecommendPOIsByType(type,
							mPoint.x, mPoint.y, range);
					range = CTopWnd.GetLastNearbySearchRange();
				}
				// The end of the data shows the no-more footer and sets isScrollBottom through
				// MSG_NO_MORE_DATA.
				if (array == null || array.length == 0) {
					if (request == requestFlag) {
						mHandler.sendEmptyMessage(MSG_NO_MORE_DATA);
					}
					return;
				}
				if (request != requestFlag) {
					return;
				}
				if (sortType != 6) {
					begin += (array == null ? 0 : array.length);
					end = begin + 20;
				}

				List<RecommendPOIBean> mList = new ArrayList<RecommendPOIBean>();
				List<Integer> selectList = filterConditionBean.getSelectStar();
				boolean bCriteriaFilter = false;
				if (selectList != null && selectList.size() != 0) {
					bCriteriaFilter = true;
				}
				if (bCriteriaFilter) {
					for (int i = 0; i < array.length; i++) {
						RecommendPOIBean recommendPOIBean = array[i];
						if (selectList.contains(recommendPOIBean.m_nStarCuisine)) {
							if (sortType == 6) {
								if (mList.size() == 20) {
									cacheList.add(recommendPOIBean);
								} else {
									mList.add(recommendPOIBean);
								}
							} else {
								mList.add(recommendPOIBean);
							}
						}
					}

					// No row in this window matched the stars, so GET_MORE_LOCAT_DATA asks again
					// from the main thread with the window already advanced.
					if (mList.size() == 0) {
						if (request == requestFlag) {
							Message message = mHandler.obtainMessage();
							message.what = GET_MORE_LOCAT_DATA;
							message.arg2 = bGetPrice ? 1 : 2;
							message.arg1 = request;
							mHandler.sendMessage(message);
						}
						return;
					}
				} else {
					if (sortType == 6 && array.length <= 20) {
						for (int i = 0; i < array.length; i++) {
							RecommendPOIBean recommendPOIBean = array[i];
							if (mList.size() == 20) {
								cacheList.add(recommendPOIBean);
							} else {
								mList.add(recommendPOIBean);
							}
						}
					} else {
						mList = new ArrayList<RecommendPOIBean>(Arrays.asList(array));
					}
				}

				// arg2 carries bGetPrice as 1 or 2 and arg1 the generation, for the handler to
				// pass to getPriceByList.
				if (request == requestFlag) {
					Message message = mHandler.obtainMessage();
					message.what = INIT_MORE_LOCAL_DATA;
					message.obj = mList;
					message.arg1 = request;
					message.arg2 = bGetPrice ? 1 : 2;
					mHandler.sendMessage(message);
				}
			};
		});
	}

	/**
	 * Joins the rows' non-empty booking ids with commas. Rows with ids 11, empty and 12 give
	 * "11,12". It then asks HotelLogic for prices of that list over the stay.
	 */
	private void getPriceByList(final List<RecommendPOIBean> mList,final int request, final boolean isMore) {
		String expediaHotelIds = "";
		final List<String> ids = new ArrayList<>();
		for (int i = 0; i < mList.size(); i++) {
			String id = mList.get(i).GetExpediaBookingId();
			if (TextUtils.isEmpty(id)) {
				continue;
			}
			expediaHotelIds += id;
			ids.add(id);
			if (i != mList.size() - 1) {
				expediaHotelIds += ",";
			}

		}
		// The dates are in milliseconds, so they are divided to seconds before being formatted as
		// MM/dd/yyyy.
		String startDate = DateUtils.showDate(checkInDate / 1000, "MM/dd/yyyy");
		String endDate = DateUtils.showDate(checkOutDate / 1000, "MM/dd/yyyy");
		HotelLogic.getInstance().getHotelPriceByList(expediaHotelIds,
				startDate, endDate, 20,
				roomGroup, days, new HotelLogic.HotelPriceCallBack() {
					@Override
					public void callBack(boolean isSuc,
							final List<HotelSummary> hotelSummaryList) {
						// A stale generation or a failed call leaves the rows without prices.
						if (request != requestFlag || !isSuc) {
							return;
						}

						// Each summary is matched to the row whose booking id equals its hotel id
						// as a string; the first match gets the summary and the price flag.
						for (int i = 0; i < hotelSummaryList.size(); i++) {
							long id = hotelSummaryList.get(i).getHotelId();
							hotelSummaryList.get(i).setDays(days);
							for (int j = 0; j < mList.size(); j++) {
								RecommendPOIBean recommendPOIBean = mList.get(j);
								if (recommendPOIBean.GetExpediaBookingId().equals(id + "")) {
									HotelSummary hotelSummary = hotelSummaryList.get(i);
									recommendPOIBean.hotelSummary = hotelSummary;
									recommendPOIBean.m_bHasExpediaPrice = true;
									break;
								}
							}
						}

						// When no-vacancy rows are hidden, rows with no booking id and rows asked
						// about with no summary returned are removed from both the page and the
						// adapter's list. Each removal steps i back so the next row is not
						// skipped; rows kept are only marked bNoVacancy.
						List<RecommendPOIBean> mAdapterList = mAdapter.getmList();
						for (int i = 0; i < mList.size(); i++) {
							RecommendPOIBean recommendPOIBean = mList.get(i);
							String id = recommendPOIBean.GetExpediaBookingId();
							if (bFilterNoVancy && TextUtils.isEmpty(id)) {
								if (mList != null) {
									boolean isRemvoe = mList.remove(recommendPOIBean);
									mAdapterList.remove(recommendPOIBean);
									if (isRemvoe) {
										i--;
									}
								}
							} else {
								if (recommendPOIBean.hotelSummary == null
										&& ids.contains(id)) {
									recommendPOIBean.bNoVacancy = true;
									if (bFilterNoVancy) {
										boolean isRemvoe = mList.remove(recommendPOIBean);
										if (isRemvoe) {
											i--;
										}
										mAdapterList.remove(recommendPOIBean);
									}
								}
							}
						}
						// INIT_LIST only asks the adapter to redraw; the rows were changed in
						// place above.
						if (request == requestFlag) {
							Message message = mHandler.obtainMessage();
							message.what = INIT_LIST;
							message.obj = mAdapterList.size();
							mHandler.sendMessage(message);
						}

					}
				});
	}

	/**
	 * Message codes for mHandler. Workers and callbacks never touch views; they post one of these.
	 */
	private static final int MSG_NO_DATA = 1;
	private static final int GET_MORE_LOCAT_DATA = 3;
	private static final int INIT_MORE_LOCAL_DATA = 5;
	private static final int INIT_FAIL = 6;
	private static final int INIT_MORE_FAIL = 7;
	private static final int INIT_DATA = 8;
	private static final int MSG_NO_MORE_DATA = 9;
	private static final int INIT_MORE_DATA = 10;
	private static final int INIT_LIST = 11;
	private static final int NO_MAP = 12;
	
	/**
	 * Carries a first page to INIT_DATA. bHideLoading finishes the refresh and starts a new
	 * generation, and bCanLoadMore enables scroll paging. bReplace makes false the second argument
	 * to addDatas, otherwise it is true. bGetPrice asks for prices once the rows are shown.
	 */
	public class HandlerBean implements Serializable{
		public List<RecommendPOIBean> mList;
		public int request;
		public boolean bCanLoadMore;
		public boolean bGetPrice;
		public boolean bReplace;
		public boolean bStickTop;
		public boolean bHideLoading;
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, and
	 * every view change in this page runs here.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_DATA:
				// A fresh page first removes the no-data footer and the no-map header left by an
				// earlier result.
				if (noDataView != null ) {
					refreshableView.removeFooterView(noDataView);
				}

				if (currentMapView!=null){
					refreshableView.removeHeaderView(currentMapView);
				}
				HandlerBean bean = (HandlerBean) msg.obj;
				if (bean != null) {
					List<RecommendPOIBean> mList = bean.mList;
					// The generation moves on before getPriceByList, so the price request carries
					// the new value. Results still running for the old one are dropped.
					if (bean.bHideLoading) {
						refreshListView.onRefreshComplete();
						requestFlag++;
					}
					isLoadingMore = !bean.bCanLoadMore;
					if (!isLoadingMore && footerView != null) {
						refreshableView.removeFooterView(footerView);
					}
					if (bean.bGetPrice) {
						getPriceByList(mList, requestFlag, true);
					}
					if (bean.bReplace) {
						mAdapter.addDatas(mList, false, null, mPoint);
					} else {
						mAdapter.addDatas(mList, true, null, mPoint);
					}
					if (bean.bStickTop) {
						if (isVisibleToUser) {
							Tools.showToast(R.string.sDiscountUpdateTip);
						}
						refreshListView.setSelection(0);
					}
					loadFailView.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
					noResultView.setVisibility(View.GONE);

					loadingBar.setVisibility(View.GONE);
					// Without bHideLoading the page came from the package as a first pass;
					// autoRefresh then runs onPullDownToRefresh, which loads the list again
					// through resetLoadData.
					if (!bean.bHideLoading) {
						refreshListView.autoRefresh();
					}
				}

				break;
			case MSG_NO_MORE_DATA:
				refreshListView.onRefreshComplete();
				isScrollBottom = true;
				if (noDataView != null) {
					refreshableView.removeFooterView(noDataView);
				}
				// From here the scroll callback stops paging until resetData.
				addFooterView(mActivity.getString(R.string.sNoMoreData));

				break;
			case MSG_NO_DATA:
				isScrollBottom = true;
				if (footerView != null) {
					refreshableView.removeFooterView(footerView);
				}
				if (noDataView != null) {
					refreshableView.removeFooterView(noDataView);
				}
				loadingBar.setVisibility(View.GONE);
				if (noDataView != null) {
					refreshableView.removeFooterView(noDataView);
				}
				if (currentMapView!=null){
					refreshableView.removeHeaderView(currentMapView);
				}
				
				refreshListView.onRefreshComplete();
				refreshListView.setVisibility(View.VISIBLE);
				// The list is cleared and a new NoDataView is added as footer; the last
				// removeFooterView call drops any earlier one.
				mAdapter.addDatas(null, false, null, mPoint);

				noDataView = new NoDataView(mActivity);
				refreshableView.addFooterView(noDataView);
				break;
			case INIT_MORE_DATA:
				isLoadingMore = false;
				refreshListView.onRefreshComplete();

				List<RecommendPOIBean> recommendPOIBeans = (List<RecommendPOIBean>) msg.obj;
				// With sort 1 the shown rows are placed before the new page and all are sorted
				// again with mode 3. The list is replaced and scrolled to the top; other sorts
				// just append the page.
				if (sortType == 1) {
					if (isVisibleToUser) {
						Tools.showToast(R.string.sDiscountUpdateTip);
					}
					// the discount sort orders the shown rows and the new page together, as HotelFragment does
					recommendPOIBeans.addAll(0, mAdapter.getmList());
					Tools.sortOnLineHotel(recommendPOIBeans, 3);
					mAdapter.addDatas(recommendPOIBeans,
							false, null, mPoint);
					refreshListView.setSelection(0);
				} else {
					mAdapter.addDatas(recommendPOIBeans,
							true, null, mPoint);
				}
				break;
			case INIT_LIST:
				int size = (int) msg.obj;
				mAdapter.notifyDataSetChanged();
				break;
			case GET_MORE_LOCAT_DATA:
				int request = msg.arg1;
				// arg2 is 1 when prices are wanted and 2 when not.
				boolean bGetPrice = msg.arg2 == 1 ? true : false;
				getMoreLocalList(request, bGetPrice);
				break;
			case INIT_FAIL:
				refreshListView.onRefreshComplete();
				break;
			case INIT_MORE_LOCAL_DATA:
				isLoadingMore = false;
				refreshListView.onRefreshComplete();
				List<RecommendPOIBean> recommendBeans = (List<RecommendPOIBean>) msg.obj;
				int request2 = msg.arg1;
				mAdapter.addDatas(recommendBeans,
						true, null, mPoint);
				// Prices are fetched only for the page just appended, under the generation the
				// worker started with.
				if (msg.arg2 == 1) {
					getPriceByList(recommendBeans, request2, true);
				}
				break;
			case INIT_MORE_FAIL:
				isLoadingMore = false;
				refreshListView.onRefreshComplete();
				break;
			case NO_MAP:
				// Paging stays off while the map state decides what comes next.
				isLoadingMore = true;
				loadingBar.setVisibility(View.GONE);
				loadFailView.setVisibility(View.GONE);
				boolean isHasMapLoaded = (boolean) msg.obj;
				// No map package at the centre: the list is cleared, a CurrentMapView header and a
				// NoDataView footer are shown, and pulling is disabled so no refresh starts.
				if (!isHasMapLoaded) {
					refreshListView.onRefreshComplete();
					mAdapter.addDatas(null, false, null, mPoint);

					if (noDataView != null) {
						refreshableView.removeFooterView(noDataView);
						noDataView.removeAllViews();
					}

					noDataView = new NoDataView(mActivity);
					TextView tipTextView = noDataView.getTipTextView();

					if (currentMapView!=null){
						refreshableView.removeHeaderView(currentMapView);
					}
					currentMapView = new CurrentMapView(mActivity, tipTextView);
					refreshableView.addHeaderView(currentMapView);


					if (footerView != null) {
						refreshableView.removeFooterView(footerView);
					}

					refreshableView.addFooterView(noDataView);
					refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				} else {
					// The map is present, so the pull mode is restored and the load proceeds.
					refreshListView.setCurrentMode();
					loadData();
				}
				break;
			default:
				break;

			}
		}
	};

	/**
	 * The adapter calls this when the last row scrolls into view. It loads one page at a time,
	 * shows the loading footer, and asks for prices only when isRequestOnlineData is false.
	 */
	ScrollToLastCallback callback = new ScrollToLastCallback() {
		@Override
		public void onScrollToLast(Integer pos) {
			if (!isLoadingMore && !isScrollBottom) {
				isLoadingMore = true;
				addFooterView(mActivity.getString(R.string.loading));
				getMoreData(isRequestOnlineData() ? false : true);
			}
		}
	};
	
	private void getOnlineListByCache(final int request, final boolean isMore){
		// Once the server said there are no more, this reports no data or no more data without any
		// request.
		if (!moreResultsAvailable) {
			if (!isMore) {
				mHandler.sendEmptyMessage(MSG_NO_DATA);
			} else {
				mHandler.sendEmptyMessage(MSG_NO_MORE_DATA);
			}
			return;
		}
		HotelLogic.getInstance().getMoreHotelPriceListByCache(request, cacheKey, cacheLocation, days, onlineHotelsCallBack(request, true));
	}

	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public void filter(FilterConditionBean condition) {
		if (condition != null) {
			boolean bStarFilterChange;
			// Objects.equals treats two null star lists as equal; it needs API 19, hence the
			// annotation.
			if (!Objects.equals(condition.getSelectStar(), filterConditionBean.getSelectStar())) {
				bStarFilterChange = true;
			} else {
				bStarFilterChange = false;
			}
			boolean bPriceFilterChange;
			if (condition.getMinPrice() != filterConditionBean.getMinPrice()
					|| condition.getMaxPrice() != filterConditionBean.getMaxPrice()) {
				bPriceFilterChange = true;
			} else {
				bPriceFilterChange = false;
			}

			// initSearchCondition runs even when nothing relevant changed, so labels, dates and
			// price bounds always follow the new bean.
			filterConditionBean = condition;
			mPoint = filterConditionBean.getmPoint();
			initSearchCondition();
			// Reloads only after the first load, and only for a change in people, dates, centre,
			// prices or stars.
			if (isLoad && (filterConditionBean.isHotelPeopleChanged() || filterConditionBean.isHotelDateChanged()
					|| filterConditionBean.isCenterChange() || bPriceFilterChange || bStarFilterChange)) {
				resetData();
			}
		}
	}

	public void sort(int sort) {
		sortType = sort;
		if (isLoad) {
			resetData();
		}
	}

	public void setNearBy(FilterConditionBean condition) {
		filterConditionBean = condition;
		// Sort 2 is the distance sort in getExpediaSortType.
		sortType = 2;
		if (isLoad) {
			resetData();
		}
	}

	public void jumpToMap() {
		// Passes the rows now in the adapter, so the map shows only what has been loaded.
		MapLogic.showRecomPoiOnMapWithFilter(mAdapter.getmList(), mActivity, type, Constant.isNearbyKindSort(sortType), filterConditionBean);
	}

	/**
	 * Clears all paging state and starts a new generation before asking the engine, on
	 * zorroHandler, whether the package at the map centre is downloaded. The answer comes back as
	 * NO_MAP with a Boolean in obj.
	 */
	public void resetData() {
		if (isLoad) {
			range = 0;
			cacheList.clear();
			cacheKey = null;
			cacheLocation = null;
			isScrollBottom = false;
			begin = 0;
			end = 20;
			isLoadingMore = true;
			requestFlag++;
			SynoriaApplication.zorroHandler.post(new Runnable() {

				@Override
				public void run() {
					int nPkgID = CTopWnd.GetMapCenterPackageId();
					Tools.SetCurrentPackageId(nPkgID);
					boolean isHasMapLoaded = Tools.IsMapDownloaded(nPkgID);
					mHandler.sendMessage(mHandler.obtainMessage(NO_MAP, isHasMapLoaded));
				}
			});
		}
	}

	private void loadData() {
		refreshListView.onRefreshComplete();
		// Sort 0 shows a package page without prices first; its INIT_DATA then starts autoRefresh
		// for the full list.
		if (sortType == 0) {
			getLocalList(requestFlag, true, false, false);
		} else {
			List<RecommendPOIBean>mList = mAdapter.getmList();
			// With rows already shown, the pull-down path reloads and keeps them visible
			// meanwhile.
			if (mList != null && mList.size() != 0){
				refreshListView.autoRefresh();
			}else {
				loadingBar.setVisibility(View.VISIBLE);
				noResultView.setVisibility(View.GONE);
				refreshListView.setVisibility(View.GONE);
				if (isRequestOnlineData()) {
					// Here sortType is not 0, so canLoadMore is false and paging stays off for
					// this page. Its INIT_DATA without bHideLoading then starts autoRefresh.
					getLocalList(requestFlag, sortType == 0, false, true);
				} else {
					getOnlineDataGeneral(requestFlag);
				}
			}
		}
	}
	
	private void resetLoadData(int requestFlag){
		// The parameter hides the field, so the value passed in is the generation used. Sort 3
		// goes to getOnlineListOfCoupon, and other sorts choose between the served search and a
		// package page with prices.
		if (sortType == 3) {
			getOnlineListOfCoupon(requestFlag);
		} else {
			if (isRequestOnlineData()) {
				getOnlineDataGeneral(requestFlag);
			} else {
				getLocalList(requestFlag, true, true, true);
			}
		}
	}

	private void getOnlineListOfCoupon(final int request) {
		List<String> couponHotelIds = new ArrayList<>();
		// the served hotels sorted by their promotions (getExpediaSortType gives PROMO for sort 3)
		getOnlineDataGeneral(request);
	}

	/**
	 * The served hotels around the filter's centre for the stay, people, prices, stars and sort, as
	 * HotelFragment.getOnLineHotel asks for them; the reply's cache key and location page on.
	 */
	private void getOnlineDataGeneral(final int request){
		requestFlag = request;
		// The selected stars become a two-item minimum and maximum; indexes 0 and 1 are read
		// below.
		List<Integer> stars = CommonUtils.getMinMaxStar(filterConditionBean.getSelectStar());
		// Hotel type 6 sends an empty type string, others send their number; the distance unit is
		// kilometres.
		HotelLogic.getInstance().getHotelPriceListByLocation(request, latLngPoint, filterConditionBean.getSearchDistance(), "KM",
				DateUtils.showDate(checkInDate / 1000, "MM/dd/yyyy"), DateUtils.showDate(checkOutDate / 1000, "MM/dd/yyyy"),
				20, roomGroup, moreResultsAvailable, getExpediaSortType(), minPrice, maxPrice, stars.get(0), stars.get(1),
				(hotelType == 6 ? "" : hotelType) + "", days, onlineHotelsCallBack(request, false));
	}

	/**
	 * The served page's rows, cache key and location kept for the next page; a failed or empty first
	 * page and a further one tell mHandler each their own way.
	 */
	private HotelPriceCallBack2 onlineHotelsCallBack(final int request, final boolean isMore) {
		return new HotelPriceCallBack2() {
			@Override
			public void callBack(boolean isSuccess, List<HotelSummary> list, boolean moreResults,
					String newCacheKey, String newCacheLocation, int pageSize, int tag) {
				// Compared with the field, so a reply from any earlier generation is dropped.
				if (tag != requestFlag) {
					return;
				}
				if (!isSuccess) {
					mHandler.sendEmptyMessage(isMore ? INIT_MORE_FAIL : INIT_FAIL);
					return;
				}
				// A successful reply marks the list as served, so getMoreData pages on through
				// getOnlineListByCache with this key and location.
				cacheKey = newCacheKey;
				cacheLocation = newCacheLocation;
				moreResultsAvailable = moreResults;
				servedList = true;
				if (list.size() == 0) {
					mHandler.sendEmptyMessage(isMore ? MSG_NO_MORE_DATA : MSG_NO_DATA);
				} else {
					postOnlineHotels(list, request, isMore);
				}
			}
		};
	}

	/**
	 * Hands the served hotels to mHandler as rows, in the server's order: the map's own POI of a
	 * hotel where the engine has it, else a row made from the summary (as HotelFragment.getDataById).
	 * A first page replaces the list (INIT_DATA), a further one is added (INIT_MORE_DATA).
	 */
	private void postOnlineHotels(final List<HotelSummary> list, final int request, final boolean isMore) {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				long[] ids = new long[list.size()];
				for (int i = 0; i < ids.length; i++) {
					list.get(i).setDays(days);
					ids[i] = list.get(i).getHotelId();
				}
				// One engine lookup for all ids of the page; each summary then searches the result
				// for the row whose booking id matches its hotel id.
				RecommendPOIBean[] localBeans = CTopWnd.GetRecommendPOIsByOriginalId(ids);
				List<RecommendPOIBean> mList = new ArrayList<RecommendPOIBean>();
				for (HotelSummary hotelSummary : list) {
					RecommendPOIBean row = null;
					for (int j = 0; localBeans != null && j < localBeans.length && row == null; j++) {
						if (TextUtils.equals(localBeans[j].GetExpediaBookingId(), hotelSummary.getHotelId() + "")) {
							row = localBeans[j];
						}
					}
					if (row == null) {
						row = PoiLogic.getInstance().hotelSummaryRecPOIBean(hotelSummary);
					}
					row.hotelSummary = hotelSummary;
					row.m_bHasExpediaPrice = true;
					mList.add(row);
				}
				// Checked after the lookup, so a reload started during it drops this page.
				if (request != requestFlag) {
					return;
				}
				Message message = mHandler.obtainMessage();
				if (isMore) {
					message.what = INIT_MORE_DATA;
					message.obj = mList;
				} else {
					HandlerBean handlerBean = new HandlerBean();
					handlerBean.request = request;
					handlerBean.mList = mList;
					handlerBean.bReplace = true;
					handlerBean.bHideLoading = true;
					handlerBean.bCanLoadMore = true;
					message.what = INIT_DATA;
					message.obj = handlerBean;
				}
				mHandler.sendMessage(message);
			}
		});
	}
	
	/**
	 * Maps sortType 0 to 7 to the sort key sent with the served search. Any other value gives an
	 * empty string.
	 */
	private String getExpediaSortType() {
		String str = "";
		switch (sortType) {
		case 0:
			str = "CITY_VALUE";
			break;
		case 1:
			str = "TRIP_ADVISOR";
			break;
		case 2:
			str = "PROXIMITY";
			break;
		case 3:
			str = "PROMO";
			break;
		case 4:
			str = "PRICE";
			break;
		case 5:
			str = "PRICE_REVERSE";
			break;
		case 6:
			str = "QUALITY";
			break;
		case 7:
			str = "ALPHA";
			break;
		}
		return str;

	}

	public void flushData() {
		// Centres on the current position from CTopWnd, then rebuilds the adapter and reloads like
		// flushList.
		MPoint mPoint = CTopWnd.GetPosition();
		if (filterConditionBean != null) {
			filterConditionBean.setmPoint(mPoint);
		}
		this.mPoint = mPoint;
		initSearchCondition();
		initData();
	}

}
