/*
 * Shows the user's ticket orders in a pull-to-refresh list, filled first from the local order
 * database and then from the server page by page. initData fetches page 0 and loadMore fetches
 * later pages when the adapter reports a scroll to the last row; both parse the "orderInfor" JSON
 * array with Gson. Every network and database result is posted to mHandler as a message code, and
 * only handleMessage changes mList, the adapter and view visibility. requestFlag tags each fetch
 * so that replies from older requests are dropped.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.db.OrderOperDb;
import com.synoria.map.AttractionOrderDetailActivity;
import com.synoria.map.HotelOrderDetailActivity;
import com.synoria.map.adapters.OrderAdapter;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttractionOrderFragment extends Fragment implements View.OnClickListener
		,PullToRefreshBase.OnRefreshListener2<ListView> {

	private Activity mActivity;
	private PullToRefreshListView refreshListView;
	private ListView refreshableView;
	private OrderAdapter mAdapter;
	private View footerView;
	/**
	 * Marks the footer view so addFooterView can tell, through findViewWithTag, whether it is
	 * already attached to the list.
	 */
	private String footerTag = "footerview";
	/**
	 * Zero-based page index sent to the server; each request asks for count orders, so page 2
	 * covers orders 20 to 29.
	 */
	private int page = 0;
	private int count = 10;
	private List<MyOrderBean> mList = new ArrayList<MyOrderBean>();
	private View noResultView,loadFailView;
	private ProgressBar loadingBar;
	private boolean isNotMoreData;
	/**
	 * Set once a server answer (orders or none) has been handled; after that, late cached results
	 * from getLocalList are ignored so they cannot overwrite or duplicate server rows.
	 */
	private boolean isServerDataShown;
	/**
	 * Increased by each initData call; a callback acts only if the value it captured still equals
	 * this field, so only the newest refresh wins.
	 */
	private int requestFlag = 0;
	private String type = "Viator";
	private TextView firstToolTipTv,secondToolTipTv;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		mActivity = getActivity();
		// com.synoria.buz.R and com.dorlanor.R are separate resource classes; ids must come from
		// the one that defines them.
		View view = inflater.inflate(com.synoria.buz.R.layout.fragment_ticket_view, null);
		initView(view);
		return view;
	}

	private void initView(View view){
		footerView = LayoutInflater.from(mActivity).inflate(com.synoria.buz.R.layout.list_footer_view, null);
		footerView.setTag(footerTag);
		footerView.setOnClickListener(null);
		refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.buz.R.id.refresh_list_view);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(this);
		refreshableView = refreshListView.getRefreshableView();
		noResultView = view.findViewById(R.id.no_result_view);
		firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
		secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
		firstToolTipTv.setText(R.string.sNoOrder);

		loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
		loadFailView = view.findViewById(com.synoria.buz.R.id.layout_fail);
		loadFailView.setOnClickListener(this);
		// Clicks on "Ecab" orders do nothing, "Expedia" orders open the hotel detail page, and
		// "Viator" orders open the ticket detail page only when they have a voucher key.
		refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the pull-to-refresh header
				MyOrderBean myOrderBean = mList.get(position - 1);
				String type = myOrderBean.getType();
				myOrderBean.getPayStatus();
				Intent intent = new Intent();
				if(TextUtils.equals(type, "Ecab")){//cab orders have no detail page

				}else if(TextUtils.equals(type, "Expedia")){//hotel
					intent.setClass(mActivity, HotelOrderDetailActivity.class);
					intent.putExtra("MyOrderBean", myOrderBean);
					startActivity(intent);
				}else if(TextUtils.equals(type, "Viator")){//ticket
					if(!TextUtils.isEmpty(myOrderBean.getViator().getVoucherKey())) {
						intent.setClass(mActivity, AttractionOrderDetailActivity.class);
						intent.putExtra("MyOrderBean", myOrderBean);
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		// The adapter shares mList, so every change to mList in the handler must be followed by
		// notifyDataSetChanged.
		mAdapter = new OrderAdapter(getActivity(), mList);
		refreshListView.setAdapter(mAdapter);
		mAdapter.setCallback(callback);
		mAdapter.setListView(refreshableView);
		// The server fetch starts before the cache read; whichever answers first is shown, and
		// isServerDataShown stops the cache from replacing server data.
		initData();
		getLocalList();
	}

	/**
	 * Used by the retry view: it clears the paging flags and shows only the progress bar until the
	 * handler reports the new result.
	 */
	private void resetData() {
		isLoadingMore = false;
		isScrollBottom = false;
		isNotMoreData = false;
		page = 0;
		loadingBar.setVisibility(View.VISIBLE);
		loadFailView.setVisibility(View.GONE);
		refreshListView.setVisibility(View.GONE);
		noResultView.setVisibility(View.GONE);
		initData();
	}

	private void addFooterView(String tip){
		View view = refreshableView.findViewWithTag(footerTag);
		// Removing before adding keeps the list from holding the footer twice; a null tip leaves
		// the previous footer text unchanged.
		if(null == view){
			refreshableView.removeFooterView(footerView);
			refreshableView.addFooterView(footerView);
		}
		TextView textView = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
		if(tip != null){
			textView.setText(tip);
		}
	}

	private final int LOAD_FAIL = 1;
	private final int INIT_DATA = 2;
	private final int LOAD_MORE_FAIL = 4;
	private final int LOAD_MORE_DATA = 5;
	private final int NO_MORE_DATA = 6;
	private final int NO_DATA = 3;
	private final int LOCAL_DATA = 7;
	/**
	 * The no-argument Handler runs handleMessage on the looper of the thread that builds the
	 * fragment, and the view updates here depend on that being the main thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg ) {
			super.handleMessage(msg);
			switch (msg.what) {
				case LOAD_FAIL://init fail
					refreshListView.onRefreshComplete();
					loadingBar.setVisibility(View.GONE);
					// The failure view replaces the list only when nothing is shown; if cached
					// rows are showing, they stay visible after a failed refresh.
					if(mList.size() == 0) {
						loadFailView.setVisibility(View.VISIBLE);
						refreshListView.setVisibility(View.GONE);
					}
					noResultView.setVisibility(View.GONE);
					break;
				case INIT_DATA://init succeed
					isLoadingMore = false;
					isServerDataShown = true;
					refreshableView.removeFooterView(footerView);
					loadingBar.setVisibility(View.GONE);
					refreshListView.onRefreshComplete();
					// Clearing first drops any cached rows that LOCAL_DATA already added, so the
					// server list is not appended on top of them.
					mList.clear();
					List<MyOrderBean> orderList = (List<MyOrderBean>)msg.obj;
					if(orderList != null) {
						mList.addAll(orderList);
						OrderOperDb.getInstance().saveOrUpdateAll(orderList);
						mAdapter.notifyDataSetChanged();
					}
					loadFailView.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
					noResultView.setVisibility(View.GONE);
					break;
				case NO_DATA:
					isServerDataShown = true;
					loadingBar.setVisibility(View.GONE);
					loadFailView.setVisibility(View.GONE);
					refreshListView.setVisibility(View.GONE);
					noResultView.setVisibility(View.VISIBLE);
					
					// With no orders there is nothing to page through, so this blocks
					// onScrollToLast from starting a load-more.
					isScrollBottom = true;
					break;
				case LOAD_MORE_FAIL://load more fail
					refreshListView.onRefreshComplete();
					isLoadingMore = false;
					addFooterView(mActivity.getString(R.string.sLoadFailed));
					break;
				case LOAD_MORE_DATA://load more succeed
					refreshListView.onRefreshComplete();
					isLoadingMore = false;
					List<MyOrderBean> moreList = (List<MyOrderBean>)msg.obj;
					if(moreList != null) {
						mList.addAll(moreList);
						mAdapter.notifyDataSetChanged();
						OrderOperDb.getInstance().saveOrUpdateAll(moreList);
					}
					break;
				case NO_MORE_DATA://no more data
					isNotMoreData = true;
					isScrollBottom = true;
					refreshListView.onRefreshComplete();
					addFooterView(mActivity.getString(R.string.sNoMoreData));
					break;
				case LOCAL_DATA:
					List<MyOrderBean> orderBeans = (List<MyOrderBean>)msg.obj;
					// An empty cache, or a server answer that has already arrived, leaves the
					// screen as it is.
					if(orderBeans == null || orderBeans.size() == 0 || isServerDataShown){
						break;
					}
					loadFailView.setVisibility(View.GONE);
					loadingBar.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
					mList.addAll(orderBeans);
					mAdapter.notifyDataSetChanged();
					break;
			}
		};
	};

	/**
	 * Always requests page 0 and marks isLoadingMore, so a scroll to the last row cannot start a
	 * load-more while the first page is pending.
	 */
	private void initData() {
		isNotMoreData = false;
		isScrollBottom = false;
		requestFlag++;
		final int request = requestFlag;
		isLoadingMore = true;
		page = 0;
		HttpServicesImp.getInstance().getOrderByTypeByPage(page, count, type, new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				try {
					JSONObject resultObj = new JSONObject(result);
					JSONArray orderarray = resultObj.getJSONArray("orderInfor");
					Gson gson = new Gson();
					List<MyOrderBean> orderList = gson.fromJson(orderarray.toString(), new TypeToken<List<MyOrderBean>>() {
					}.getType());
					if (request == requestFlag) {
						Message message = mHandler.obtainMessage();
						if (orderList != null && orderList.size() != 0) {
							message.what = INIT_DATA;
							message.obj = orderList;
						} else {
							message.what = NO_DATA;
						}
						mHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (request == requestFlag) {
						if (isSuccess) {
							mHandler.sendEmptyMessage(NO_DATA);
						} else {
							mHandler.sendEmptyMessage(LOAD_FAIL);
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException exception, String error) {
				if (request == requestFlag)
					mHandler.sendEmptyMessage(LOAD_FAIL);
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case com.synoria.buz.R.id.layout_fail:
			resetData();
		break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The refresh request starts one second after the pull; the spinner stops when the handler
		// calls onRefreshComplete for the result.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				initData();
			}
		}, 1000);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	private boolean isLoadingMore;
	/**
	 * Called by the adapter when the last row is reached; any of the three flags means a page is
	 * already pending, or no further page exists.
	 */
	ScrollToLastCallback callback = new ScrollToLastCallback(){

		@Override
		public void onScrollToLast(Integer pos) {
			if(isLoadingMore ||isScrollBottom ||isNotMoreData){
				return;
			}
			isLoadingMore = true;
			addFooterView(mActivity.getString(R.string.loading));
			loadMore();

		}};
	
		private boolean isScrollBottom;

	/**
	 * page is advanced before the request; a failed attempt steps it back so that the next scroll
	 * asks for the same page again.
	 */
	private void loadMore() {
		page = page+1;
		// The flag is captured without being increased, so a pull-to-refresh started while this
		// page is loading makes its reply stale.
		final int request = requestFlag;
		HttpServicesImp.getInstance().getOrderByTypeByPage(page, count,type, new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				Debuglog.i("@@@",result);
				
				
				try {
					JSONObject resultObj = new JSONObject(result);
					JSONArray orderarray = resultObj.getJSONArray("orderInfor");
					Gson gson = new Gson();
					List<MyOrderBean> orderList = gson.fromJson(orderarray.toString(), new TypeToken<List<MyOrderBean>>(){}.getType());
					if(request == requestFlag){
						Message message = mHandler.obtainMessage();
						if(orderList != null && orderList.size() != 0){
							message.what = LOAD_MORE_DATA;
						}else{
							message.what = NO_MORE_DATA;
						}
						// The list goes with both codes; NO_MORE_DATA ignores it and only sets the
						// end flags and the footer text.
						message.obj = orderList;
						mHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(request == requestFlag){
						if(isSuccess){
							mHandler.sendEmptyMessage(NO_MORE_DATA);
						}else{
							// Example: a failed request for page 3 resets page to 2, so the next
							// try asks for page 3 again.
							page = page-1;
							mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException exception, String error) {
				if(request == requestFlag)
					page = page-1;
				mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
				Debuglog.i("@@@",error);
			}
		});
	}

	/**
	 * Reads the cached orders of this type on a separate thread to keep the database off the UI
	 * thread; the result reaches the list only through a LOCAL_DATA message.
	 */
	private void getLocalList(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<MyOrderBean> mList = OrderOperDb.getInstance().findAllOrderByType(type);
				// Nothing is posted for an empty cache, so the progress bar remains until the
				// server answers.
				if(mList == null || mList.size()==0)
					return;
				Message message = mHandler.obtainMessage();
				message.what = LOCAL_DATA;
				message.obj = mList;
				mHandler.sendMessage(message);
			}
		}).start();
	}
}
