/*
 * Lists recommended trips or travel-book entries. flagType 1 or a set dataType loads trips around
 * mPoint from CTopWnd; otherwise travel-book entries are loaded. Loading runs on
 * SynoriaApplication.zorroHandler and posts INIT_DATA_LIST or NO_DATA to mHandler, which sorts,
 * filters and adds rows, or shows a no-data header and footer. The first load starts once the
 * fragment is both visible and attached, guarded by isLoad. sort, filter and changeLocal only mark
 * a pending reload, which checkResetGetData later runs. setFlagType and setDataType must be called
 * before onCreateView, where the adapter and activity type are chosen.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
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
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.TravelBookFragmentActivity;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.adapters.TripTravelBookListAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.FilterLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.CurrentMapView;
import com.synoria.views.NoDataView;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecommendFragment extends Fragment{
	private ListView listView;
	private TripTravelBookListAdapter mAdapter;
	private CurrentMapView currentMapView;
	private View noResultView;

	/**
	 * -1 means no trip page type was set, which selects travel-book mode unless flagType is 1.
	 */
	private int dataType = -1;

	private TravelBookFragmentActivity    mTravelBookActivity;
	private TripFragmentActivity mActivity;
	private List<RecommendPOIBean> mFilterList;
	private FilterConditionBean filterBean;
	private TextView firstToolTipTv;
	private TextView secondToolTipTv;
	private ProgressBar loadingBar;
	/**
	 * isLoad is set when the first load starts, so the two visibility callbacks start only one
	 * initial load; isResetData marks a reload requested by sort, filter or changeLocal.
	 */
	private boolean isLoad;
	private boolean isResetData;
	private int flagType;
	private MPoint mPoint;
	/**
	 * The trip adapters are built on mAdapterList, while mAllList gathers every trip load since
	 * the last centre change and is what INIT_DATA_LIST filters.
	 */
	private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
	private final int INIT_DATA_LIST = 1;
	private final int NO_DATA = 2;
	private String footerTag = "footerview";
	private View footerView;
	private NoDataView noDataView;
	private List<RecommendPOIBean> mLoadList;
	private ArrayList<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
	private int sortType = 0;
	private boolean isSortChange;
	public void setFlagType(int flag) {
		this.flagType = flag;
	}
	@SuppressLint("ValidFragment")
	public RecommendFragment(){
	}
	public void setDataType(int type){
		dataType = type;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(com.synoria.buz.R.layout.fragment_list_view, container, false);
		listView = (ListView) view.findViewById(com.synoria.buz.R.id.listView);
		noResultView = view.findViewById(R.id.no_result_view);
		firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
		secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
		// Both trip branches read filterBean from the arguments, so a trip fragment needs
		// arguments holding that key; mPoint comes from the bean when present, otherwise from the
		// current position at load time.
		if (flagType == 1) {
			mActivity = (TripFragmentActivity) getActivity();
			filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
			if (filterBean !=  null) {
				mPoint = filterBean.getmPoint();
			}
			mAdapter = new TripTravelBookListAdapter(mActivity, mAdapterList, filterBean,getString(R.string.sTrip));
			mAdapter.setTrip(true);
			listView.setAdapter(mAdapter);
		}else {
			if (dataType != -1) {
				mActivity = (TripFragmentActivity) getActivity();
				filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
				if (filterBean !=  null) {
					mPoint = filterBean.getmPoint();
				}
				mAdapter = new TripTravelBookListAdapter(mActivity, mAdapterList, filterBean,getString(R.string.sTrip));
				mAdapter.setTrip(true);
				listView.setAdapter(mAdapter);
			}else {
				mTravelBookActivity = (TravelBookFragmentActivity) getActivity();
				// Travel-book mode builds its adapter on mAllList with an empty filter bean.
				mAdapter = new TripTravelBookListAdapter(getActivity(), mAllList,new FilterConditionBean(),getString(R.string.sTravelBook));
				listView.setAdapter(mAdapter);
			}
		}
		// The footer is inflated once and reused, and its tag lets addFooterView find it among the
		// list's children.
		footerView = LayoutInflater.from(getActivity()).inflate(com.synoria.buz.R.layout.list_footer_view, null);
		footerView.setTag(footerTag);
		footerView.setOnClickListener(null);
		loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
		return view;
	};


	@SuppressLint("HandlerLeak")
	private Handler mHandler =new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA_LIST:
				if(noDataView !=null){
					listView.removeFooterView(noDataView);
				}
				if(currentMapView !=null){
					listView.removeHeaderView(currentMapView);
				}
				loadingBar.setVisibility(View.GONE);
				noResultView.setVisibility(View.GONE);
				// In trip mode, each load is sorted by sortType against mPoint, appended to
				// mAllList, and the whole accumulated list is filtered before reaching the
				// adapter; for example, two loads of 5 rows leave 10 in mAllList, and all 10 are
				// filtered again.
				if (flagType == 1 || dataType != -1) {
					if (mPoint == null) {
						mPoint = CTopWnd.GetPosition();
					}
					PoiLogic.getInstance().sortTrip(sortType, mLoadList, mPoint);
					mAllList.addAll(mLoadList);
					mFilterList = FilterLogic.filterTrip(mAllList, filterBean);
					mAdapter.addDatas(mFilterList, filterBean, mPoint);
					noResultView.setVisibility(View.GONE);
					if(mFilterList != null && mFilterList.size()>=1){
						listView.setVisibility(View.VISIBLE);
						noResultView.setVisibility(View.GONE);
					}else{
						listView.setVisibility(View.GONE);
						firstToolTipTv.setText(R.string.sNoInformation);
						noResultView.setVisibility(View.VISIBLE);
					}
				}else {
					// Travel-book mode always sorts with type 0 against mPoint and hands the
					// loaded rows to the adapter unfiltered.
					if(mLoadList !=null && mLoadList.size() >0){
						PoiLogic.getInstance().sortTrip(0, mLoadList, mPoint);
						noResultView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}else {
						noResultView.setVisibility(View.VISIBLE);
					}
					mAdapter.addDatas(mLoadList, filterBean, null);
				}
				// The message can arrive after the fragment has left its activity, so the footer
				// text is set only while one is attached.
				if (getActivity() != null) {
					addFooterView(getActivity().getString(R.string.sNoMoreData));
				}
				break;
			case NO_DATA:
				loadingBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				//每次刷新时都要先remove这两个，不然会重复显示
				if(noDataView !=null){
					listView.removeFooterView(noDataView);
				}
				if(currentMapView !=null){
					listView.removeHeaderView(currentMapView);
				}
				// The header and footer are built with whichever activity this fragment was
				// created for, and the header is given the footer's tip TextView.
				if (mActivity !=null) {
					noDataView = new NoDataView(mActivity);
					TextView tipTextView = noDataView.getTipTextView();
					currentMapView = new CurrentMapView(mActivity,tipTextView);
					listView.addHeaderView(currentMapView);
					listView.addFooterView(noDataView);
				}else if (mTravelBookActivity!=null) {
					noDataView = new NoDataView(mTravelBookActivity);
					TextView tipTextView = noDataView.getTipTextView();
					currentMapView = new CurrentMapView(mTravelBookActivity,tipTextView);
					listView.addHeaderView(currentMapView);
					listView.addFooterView(noDataView);
				}
				noResultView.setVisibility(View.GONE);					
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// This callback and onActivityCreated can both start the first load; isLoad turns the
		// later one into a no-op, and isVisible requires the view to be attached.
		if(!isLoad && isVisibleToUser && isVisible()){
			initData(false);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(!isLoad && getUserVisibleHint()){
			initData(false);
		}
	}
	private void addFooterView(String text) {
		try {


			View viewWithTag = listView.findViewWithTag(footerTag);
			// The tag lookup finds the footer only if it is already attached, so the footer count
			// is checked too, which keeps it from being added twice.
			if (viewWithTag == null && listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footerView);
			}
			TextView textView = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
			// A null text keeps the footer's current label.
			if (text != null) {
				textView.setText(text);
			}
		} catch (Exception e) {
		}
	}
	private void initData(boolean isCenterChange) {
		isResetData = false;
		loadingBar.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		isLoad = true;
		// Only a centre change clears mAllList; any other reload appends new rows to what was
		// loaded before.
		if (isCenterChange) {
			mAllList.clear();
			// When the centre changes, a non-default trip sort goes back to sort 0 and the
			// activity's sort control is updated to match, unless a new sort was just chosen.
			if (flagType == 1 && sortType != 0 && !isSortChange) {
				sortType = 0;
				mActivity.setCurrSortType(com.synoria.buz.R.id.ll_popular);
			}
		}
		// Cleared after the centre check, so a sort choice protects only the next reload from
		// being reset.
		isSortChange = false;
		SynoriaApplication.zorroHandler.post(new Runnable() {

			@Override
			public void run() {
				RecommendPOIBean[] recommendPOIBeen =null;
				// flagType 1 always requests trip page type 2 and dataType mode passes dataType,
				// while travel-book mode requests page type 3 and ignores mPoint.
				if (flagType == 1) {
					if (mPoint == null) {
						mPoint = CTopWnd.GetPosition();
					}
					recommendPOIBeen = CTopWnd.GetTripsByPageType(mPoint.x, mPoint.y, 2);
				}else {
					if (dataType !=-1) {
						if (mPoint == null) {
							mPoint = CTopWnd.GetPosition();
						}
						recommendPOIBeen = CTopWnd.GetTripsByPageType(mPoint.x, mPoint.y, dataType);
					}else {
						recommendPOIBeen = CTopWnd.GetTravelbookByPageType(3);
					}
				}
				// A null result leaves mLoadList as it was, so the size check below then sees the
				// rows of the previous load.
				if (recommendPOIBeen !=null) {
					mLoadList = new ArrayList<RecommendPOIBean>(Arrays.asList(recommendPOIBeen));
				}
				if (mLoadList !=null && mLoadList.size() >0) {
					mHandler.sendEmptyMessage(INIT_DATA_LIST);
				}else {
					mHandler.sendEmptyMessage(NO_DATA);
				}
			}
		});
	}

	/**
	 * Only a different sort type marks a reload, and the new order takes effect when
	 * checkResetGetData runs.
	 */
	public void sort(int sortType) {
		if (this.sortType != sortType) {
			this.sortType = sortType;
			isResetData = true;
			isSortChange = true;
		}
	}
	
	/**
	 * The bean is always stored, but only a reported centre change moves mPoint and requests a
	 * reload.
	 */
	public void filter(FilterConditionBean bean){
		if (bean != null) {
			this.filterBean =bean;
			if (filterBean.isCenterChange()) {
				mPoint = filterBean.getmPoint();
				isResetData = true;
			}
		}
	}


	public void resetData() {
		initData(true);
	}

	public void changeLocal() {
		isResetData = true;
	}
	
	/**
	 * Before the first load starts nothing reloads here; that first load already uses the stored
	 * sort and filter, because initData clears isResetData.
	 */
	public void checkResetGetData(){
		if (isResetData && isLoad) {
			resetData();
		}
	}
}
