/*
 * Shows nearby points of type 15009 in a pull-up-to-load list inside CouponFragmentActivity.
 * Native queries run as Runnables posted to SynoriaApplication.zorroHandler, store their batch in
 * fields, then send a bare message code to mHandler, which updates the adapter and views. Each
 * batch is appended to mAllList. filter narrows mAllList into mFilterList and keeps the condition
 * for later loads, while sort reorders mFilterList. The search range grows from what the native
 * side reports, and loading stops once a batch comes back empty or the range reaches 50.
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
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.CouponFragmentActivity;
import com.synoria.map.adapters.CouponAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.FilterLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.SynoriaApplication;
import com.dorlanor.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShoppingPartnerFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private TextView firstToolTipTv;
	private TextView secondToolTipTv;
	private PullToRefreshListView refreshListView;
	private CouponAdapter mAdapter;
	private CouponFragmentActivity mActivity;
	private List<RecommendPOIBean> mLoadList;
	private List<RecommendPOIBean> mFilterList;
	/**
	 * Every loaded batch accumulates here; both filter and load-more rebuild mFilterList from this
	 * list.
	 */
	private List<RecommendPOIBean> mAllList=new ArrayList<RecommendPOIBean>();
	private List<RecommendPOIBean> mAdapterList=new ArrayList<RecommendPOIBean>();
	private final int INIT_DATA_LIST=1;
	private final int NO_DATA=2;
	private final int LOAD_MORE_DATA=3;
	private final int NO_MORE_DATA=4;
	/**
	 * Size of the last batch. Zero means the last query returned nothing, so loadMoreData stops
	 * without querying again.
	 */
	private int count;//refresh=获取本地最新列表，根据count确定判断
	/**
	 * Starts at 0.0f. It is sent with each query, then replaced by the range the native side
	 * reports, so every query searches further out.
	 */
	private float range;
	private View noResultView;
	/**
	 * Messages carry no payload; the batch travels through mLoadList, which the background
	 * Runnable sets before sending the code.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA_LIST:
				PoiLogic.getInstance().sortShopping(sortType, mLoadList, null);
				// mFilterList aliases mLoadList here, so a later sort reorders that same list
				// object.
				mFilterList=mLoadList;
				mAllList.addAll(mLoadList);
				noResultView.setVisibility(View.GONE);
				mAdapter.addDatas(mLoadList, false);
				break;
			case NO_DATA:
				refreshListView.setVisibility(View.GONE);
				firstToolTipTv.setText(R.string.sNoInformation);
				noResultView.setVisibility(View.VISIBLE);
				break;
			case LOAD_MORE_DATA:
				mAllList.addAll(mLoadList);
				// A load-more always switches to sort type 6 and marks ll_nearby as current in the
				// activity, replacing any earlier sort choice, before sorting the whole
				// accumulated list.
				if (sortType!=6) {
					sortType=6;
					mActivity.setCurrSortType(com.synoria.buz.R.id.ll_nearby);
					PoiLogic.getInstance().sortShopping(sortType,mAllList, null);
				}else{
					PoiLogic.getInstance().sortShopping(sortType,mAllList, null);
				}
				// The stored filterBean is reapplied, so the new batch obeys the filter the user
				// last chose.
				mFilterList=FilterLogic.filterCoupon(mAllList, filterBean);
				mAdapter.addDatas(mFilterList, false);
				refreshListView.onRefreshComplete();
				break;
			case NO_MORE_DATA:
				refreshListView.onRefreshComplete();
				Toast.makeText(SynoriaApplication.getInstance(), R.string.sNoMoreData, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mActivity=(CouponFragmentActivity) getActivity();
		View view=inflater.inflate(com.synoria.buz.R.layout.fragment_coupon_view, container,false);
		refreshListView=(PullToRefreshListView)view.findViewById(com.synoria.buz.R.id.refresh_list_view);
		// Only pulling up is enabled, which is why onPullDownToRefresh is empty.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		refreshListView.setOnRefreshListener(this);
		noResultView=view.findViewById(R.id.no_result_view);
		firstToolTipTv=(TextView) view.findViewById(R.id.first_tooltip_tv);
		secondToolTipTv=(TextView) view.findViewById(R.id.second_tooltip_tv);
		// The adapter is built over mAdapterList; every later update goes through addDatas.
		mAdapter=new CouponAdapter(mActivity, mAdapterList,15009,getString(R.string.sShopping));
		refreshListView.setAdapter(mAdapter);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, because the handler messages touch noResultView, mAdapter and
		// refreshListView.
		initData();
	}
	private void initData(){
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				MPoint mPoint=CTopWnd.GetPosition();
				RecommendPOIBean[]pois=CTopWnd.GetRecommendPOIsByType(15009, mPoint.x, mPoint.y,range);
				range=CTopWnd.GetLastNearbySearchRange();
				if (pois!=null&&pois.length>0) {
					count=pois.length;
					mLoadList=new ArrayList<RecommendPOIBean>(Arrays.asList(pois));
					mHandler.sendEmptyMessage(INIT_DATA_LIST);
				}else{
					count=0;
					mHandler.sendEmptyMessage(NO_DATA);
				}
			}
		});
	}
	private void loadMoreData(){
		// For example, if the last query reported range 50.0, a pull only shows the no-more-data
		// toast and runs no query.
		if (count==0||range>=50.0f) {//达到最大限制50千米
            mHandler.sendEmptyMessage(NO_MORE_DATA);
		} else{
			SynoriaApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					MPoint mPoint=CTopWnd.GetPosition();
					RecommendPOIBean[]pois=CTopWnd.GetRecommendPOIsByType(15009, mPoint.x, mPoint.y,range);
					range=CTopWnd.GetLastNearbySearchRange();
					if (pois!=null&&pois.length>0) {
						count=pois.length;
						mLoadList=new ArrayList<RecommendPOIBean>(Arrays.asList(pois));
						mHandler.sendEmptyMessage(LOAD_MORE_DATA);
					}else{
						count=0;
						mHandler.sendEmptyMessage(NO_MORE_DATA);
					}
				}
			});
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The load starts 500 ms after the pull and runs on mHandler's thread before it posts the
		// query.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMoreData();
			}
		}, 500);
	}
	private int sortType=6;
	private FilterConditionBean filterBean=new FilterConditionBean();
	/**
	 * A null bean is ignored, so the previous filter and list stay in place.
	 */
	public void filter(FilterConditionBean bean){
		if (bean!=null) {
			this.filterBean=bean;//用于loadmore
			mFilterList=FilterLogic.filterCoupon(mAllList, bean);
			if (mFilterList==null||mFilterList.size()<=0) {
				firstToolTipTv.setText(R.string.sNoSearchResult);
				secondToolTipTv.setText(R.string.sTryAnotherPOI);
				noResultView.setVisibility(View.VISIBLE);
				refreshListView.setVisibility(View.GONE);
				// The empty result is still passed to the adapter.
				mAdapter.addDatas(mFilterList, false);
			}else{
				// A non-empty result is re-sorted with the current sortType before the list is
				// shown again.
				sort(sortType);
				refreshListView.setVisibility(View.VISIBLE);
				noResultView.setVisibility(View.GONE);
			}
		}
	}
	public void sort(int type){
		this.sortType=type;
		// With nothing filtered, only the sort type is recorded; it takes effect on the next
		// filter or load.
		if (mFilterList!=null&&mFilterList.size()>0) {
			PoiLogic.getInstance().sortShopping(type, mFilterList, null);
			mAdapter.addDatas(mFilterList, false);
			refreshListView.setSelection(0);
		}
	}
}
