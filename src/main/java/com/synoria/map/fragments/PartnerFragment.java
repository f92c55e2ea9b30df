/*
 * Shows a list of recommended points in one of two modes picked by flagType: trip mode (1) or
 * travel book mode (any other value). The first load starts once the fragment is both created and
 * visible to the user. The fetch runs on a background handler and its result comes back to
 * mHandler tagged with a sequence number, so only the newest load updates the views. In trip mode
 * the loaded items pile up in mAllList, are filtered by filterBean and sorted by sortType around
 * mPoint, while filter and sort let the host activity redo those steps without fetching again.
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
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.adapters.TripTravelBookListAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.FilterLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.SynoriaApplication;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * setFlagType must be called before onCreateView, because that method picks the mode, and in trip
 * mode it reads arguments and casts the host to TripFragmentActivity.
 */
public class PartnerFragment extends Fragment {
	private boolean isTrip = false;
	private int flagType;
	private ListView listView;
	private View noResultView;
	private TextView firstToolTipTv;
	private TextView secondToolTipTv;
	private TripTravelBookListAdapter mAdapter;
	private List<RecommendPOIBean> mFilterList;
	private List<RecommendPOIBean> mLoadList;
	/**
	 * Backing list for the trip-mode adapter; travel book mode hands mAllList to its adapter
	 * instead.
	 */
	private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();
	private View footerView;
	private String footerTag = "footerview";
	private ProgressBar loadingBar;
	
	private TripFragmentActivity mActivity;
	
	/**
	 * Message codes for mHandler: a loaded list in obj, or an empty fetch.
	 */
	private final int INIT_DATA_LIST = 1;
	private final int NO_DATA = 2;
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the sequence number taken by initData. If initData runs twice, the
			// loads get 1 and 2, so a late reply tagged 1 meets mLoadSeq 2 and is dropped.
			if (msg.arg1 != mLoadSeq) {
				return;
			}
			switch (msg.what) {
			case INIT_DATA_LIST:
				mLoadList = (List<RecommendPOIBean>) msg.obj;
				loadingBar.setVisibility(View.GONE);
				noResultView.setVisibility(View.GONE);
				if(flagType == 1){//trip
					if(mPoint == null)
						mPoint = CTopWnd.GetPosition();
					PoiLogic.getInstance().sortTrip(sortType, mLoadList, mPoint);
					// Items are appended here, so mAllList keeps growing until initData(true)
					// clears it.
					mAllList.addAll(mLoadList);
					mFilterList = FilterLogic.filterTrip(mAllList, filterBean);
					mAdapter.addDatas(mFilterList,filterBean, mPoint);
					noResultView.setVisibility(View.GONE);
					if (mFilterList == null || mFilterList.size() < 1) {
						listView.setVisibility(View.GONE);
						firstToolTipTv.setText(R.string.sNoInformation);
						noResultView.setVisibility(View.VISIBLE);
					}else{
						listView.setVisibility(View.VISIBLE);
						noResultView.setVisibility(View.GONE);
					}
				}else{//TravelBook
					if(mLoadList != null && mLoadList.size() > 0){
						noResultView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}else {
						noResultView.setVisibility(View.VISIBLE);
					}
					mAdapter.addDatas( mLoadList,filterBean, null);
				}
				// The fragment may already be detached when the message arrives, so the footer is
				// only added while an activity is attached.
				if (getActivity() != null) {
					addFooterView(getActivity().getString(R.string.sNoMoreData));
				}
				break;
			case NO_DATA:
				loadingBar.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				firstToolTipTv.setText(R.string.sNoInformation);
				noResultView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Set by the first initData, so at most one load is started automatically; later loads come
	 * from filter or resetData.
	 */
	private boolean isLoad;
	private int mLoadSeq;
	private MPoint mPoint;
	private FilterConditionBean filterBean;
	/**
	 * Holds every item loaded since the last center change. filter works on this list without
	 * fetching again.
	 */
	private ArrayList<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
	private int sortType = 0;
	public void setFlagType(int flagType) {
		this.flagType = flagType;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		View view = inflater.inflate(com.synoria.buz.R.layout.fragment_list_view, container, false);
		listView = (ListView) view.findViewById(com.synoria.buz.R.id.listView);
		noResultView = view.findViewById(R.id.no_result_view);
		firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
		secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
		if(flagType == 1){//trip
			mActivity = (TripFragmentActivity) getActivity();
			Bundle extras = getArguments();
			// Trip mode requires arguments, since a missing Bundle fails here. A null filterBean
			// leaves mPoint to be read from CTopWnd later.
			filterBean = (FilterConditionBean) extras.getSerializable("filterBean");
			if(filterBean != null){
				mPoint = filterBean.getmPoint();
			}
			isTrip = true;
			mAdapter = new TripTravelBookListAdapter(mActivity, mAdapterList, filterBean, getString(R.string.sPartners));
	  		mAdapter.setTrip(true);
	  		listView.setAdapter(mAdapter);
		}else{
			isTrip = false;
			mAdapter = new TripTravelBookListAdapter(getActivity(), mAllList, filterBean, getString(R.string.sPartners));
			listView.setAdapter(mAdapter);
		}
		footerView = LayoutInflater.from(getActivity()).inflate(com.synoria.buz.R.layout.list_footer_view, null);
		footerView.setTag(footerTag);
		footerView.setOnClickListener(null);
		loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
		return view;
	}
	
	private void addFooterView(String text){
		 // Repeated loads never add the same footer view twice: the tag lookup misses it while it
		 // is scrolled off, so it is removed before it is added. Only its text is refreshed.
		 View viewWithTag = listView.findViewWithTag(footerTag);
	   	 if(viewWithTag == null){
	   		 listView.removeFooterView(footerView);
	   		 listView.addFooterView(footerView);
	   	 }
	   	 TextView tv = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
			if(text != null)tv.setText(text);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is false until the view exists. A visibility hint that arrives earlier is
        // therefore left to onActivityCreated.
        if (!isLoad && isVisibleToUser && isVisible()) {
        	initData(false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isLoad && this.getUserVisibleHint()) {
        	initData(false);
        }
    }
	
	private void initData(final boolean isCenterChange) {
		loadingBar.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		isLoad = true;
		// A center change drops the old results and, in trip mode, resets the sort to 0 and tells
		// the activity to mark the popular option.
		if(isCenterChange){
			mAllList.clear();
			if(flagType == 1){//trip
				if(sortType != 0){
					sortType = 0;
					mActivity.setCurrSortType(com.synoria.buz.R.id.ll_popular);
				}
			}
		}
		// The fetch runs on zorroHandler's thread. Its result goes back only through mHandler,
		// because the views may only be touched on the main thread. The loaded list travels in the
		// message and is stored in mLoadList by handleMessage.
		final int seq = ++mLoadSeq;
		SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
				RecommendPOIBean[] recommendPOIBeen = null;
				if(flagType == 1){//trip
					if(mPoint == null)
						mPoint = CTopWnd.GetPosition();
					recommendPOIBeen = CTopWnd.GetTripsByPageType(mPoint.x, mPoint.y, 3);
				}else{
					recommendPOIBeen = CTopWnd.GetTravelbookByPageType(4);
				}
				if(recommendPOIBeen != null ){
					List<RecommendPOIBean> loadList = new ArrayList<RecommendPOIBean>();
					// Copies the array into a resizable list of its own that is sent with the
					// message.
					loadList.addAll(new ArrayList<RecommendPOIBean>(Arrays.asList(recommendPOIBeen)));
	   				mHandler.sendMessage(mHandler.obtainMessage(INIT_DATA_LIST, seq, 0, loadList));
				}else{
					mHandler.sendMessage(mHandler.obtainMessage(NO_DATA, seq, 0));
				}
        }
		});
	}
	
	/**
	 * Sorts mFilterList in place and gives it to the adapter again, then scrolls to the top.
	 * Nothing happens while the filtered list is null or empty, for example before the first trip
	 * load.
	 */
	public void sort(int sortType){
		this.sortType = sortType;
		if(mFilterList != null && mFilterList.size()>0){
			if(mPoint == null)
				mPoint = CTopWnd.GetPosition();
			PoiLogic.getInstance().sortTrip(sortType, mFilterList, mPoint);
			mAdapter.addDatas(mFilterList, filterBean, mPoint);
			listView.setSelection(0);
		}
	}
	
	public void filter(FilterConditionBean bean) {
		if(bean != null){
			this.filterBean = bean;
			// A new center moves mPoint and reloads, but only once a load has started. Before
			// that, the first load already uses the new point.
			if(filterBean.isCenterChange()){
				mPoint = filterBean.getmPoint();
				if(isLoad){
					initData(true);
				}
			}else{
				// Without a center change the filter is applied to the loaded items only. A
				// non-empty result goes through sort, which also updates the adapter.
				mFilterList = FilterLogic.filterTrip(mAllList, bean);
				if(mFilterList != null && mFilterList.size() > 0){
					sort(sortType);
					listView.setVisibility(View.VISIBLE);
					noResultView.setVisibility(View.GONE);
				}else{
					// Before the first load the empty result is not shown, so the loading flow
					// keeps its own views.
					if(isLoad){
						firstToolTipTv.setText(R.string.sNoSearchResult);
						secondToolTipTv.setText(R.string.sTryAnotherPOI);
						noResultView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						mAdapter.addDatas( mFilterList,filterBean, mPoint);
					}
				}
			}
		}
	}
	
	/**
	 * Clears loaded items and fetches again, just as a center change does.
	 */
	public void resetData(){
		initData(true);
	}
	
}
