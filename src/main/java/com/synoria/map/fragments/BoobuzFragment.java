/*
 * Shows a pull-to-refresh list of nearby entries for one category, paged from the current map
 * position. getBoobuzData and getMoreBoobuzData fetch raw entries from the server into
 * mAllBoobuzList. Each then cuts the next slice starting at displayCount and hands it to
 * getBoobuzInforList, which fills in counts, rank, summary and photos on a worker handler and
 * appends the slice to allBoobuzList. Every outcome reaches the UI as a message code on mHandler,
 * which swaps the list, empty, failure and footer views and advances displayCount. A cached
 * database list is shown while the first network load runs, and a popup menu either re-sorts the
 * whole buffer (nearby, recent) or reorders only the rows already listed.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.MPoint;
import com.synoria.bean.MrBoobuzIconBean;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.db.BoobuzOperDb;
import com.synoria.map.MapActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.BoobuzAdapter;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.BoobuzParameter;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.HttpServicesImp.HttpRequestCallBack;
import com.synoria.utils.HttpServicesImp.HttpRequestCallBack2;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.NetworkStatusView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;
import com.pulltorefresh.library.ILoadingLayout;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener and click listener; initView registers it for the
 * refresh list, the my-page button, the sort button and the bottom bar.
 */
public class BoobuzFragment extends Fragment implements OnItemClickListener,OnRefreshListener2<ListView>, OnClickListener{

	/**
	 * Built over adapterBoobuzList in initView; the list returned by its getList is what the like,
	 * view, rank and name sorts reorder in place.
	 */
	private BoobuzAdapter boobuzAdapter;
	/**
	 * Result of the most recent filter call.
	 */
	private List<BoobuzInfoBean>boobuzList;
	private String category;
	private String typeName;
	private String condition;
	/**
	 * Entries whose details have been fetched, in the order their slices came back. Its size
	 * becomes displayCount after each successful page, and filter works on it.
	 */
	private List<BoobuzInfoBean> allBoobuzList = new ArrayList<BoobuzInfoBean>();
	private List<BoobuzInfoBean>adapterBoobuzList = new ArrayList<BoobuzInfoBean>();
	private PullToRefreshListView refreshListView;
	private ListView refreshableView;
	private Activity mActivity;
	/**
	 * Set once the server or the buffer reports nothing more; scrollToLoadMore then returns early,
	 * and only getBoobuzData clears it again.
	 */
	private boolean isScrollBottom = false;
	/**
	 * Blocks a second page request while one is running. The success and failure messages clear
	 * it; the two no-data messages set isScrollBottom instead.
	 */
	private boolean isLoadingMore= false;
	private View footerView;
	private String footerTag="footerview";
	/**
	 * True once a first page or an empty result has arrived; filter does nothing until then, and a
	 * pull-down clears it.
	 */
	private boolean isInitData;
	private View loadFailView;
	/**
	 * True while only the cached database list can be on screen; INIT_BOOBUZ_DATA clears it, after
	 * which reaching the end of the list may request more pages.
	 */
	private boolean isLocal = true;
	/**
	 * Records that sortData was called while the fragment was hidden, so setUserVisibleHint can
	 * replay the sort when it becomes visible.
	 */
	private boolean isToRefresh = false;
	private View noResultView;
	private boolean isVisibleToUser;
	private ProgressBar mProgBar;
	/**
	 * Handed to the adapter in initView; whenever the adapter invokes it, the next page is
	 * requested through scrollToLoadMore.
	 */
	ScrollToLastCallback callback = new ScrollToLastCallback() {
		@Override
		public void onScrollToLast(Integer pos) {
			scrollToLoadMore();
		}
	};
	
	/**
	 * Every visible entry received from the server since the buffers were last cleared. Pages are
	 * cut from it starting at displayCount, and the nearby and recent sorts reorder it in place
	 * before slicing again from zero.
	 */
	private List<BoobuzInfoBean> mAllBoobuzList = new ArrayList<BoobuzInfoBean>();
	private List<BoobuzInfoBean>loadMoreList ;
	/**
	 * Number of buffered entries already turned into shown pages. When it is 0, the next details
	 * result counts as a first page (INIT_BOOBUZ_DATA or LOAD_DATA_FAIL) rather than an appended
	 * one.
	 */
	private int displayCount = 0;
	/**
	 * loadCount and range form the paging cursor the server returns as count and radius;
	 * getBoobuzData zeros both, and getMoreBoobuzData sends the last values back.
	 */
	private int loadCount;
	private int range;
	/**
	 * Page size. A slice takes 10 entries unless fewer than 20 remain, and then it takes all that
	 * remain: with 25 buffered, displayCount 0 takes 10 (0+20 is not over 25), and displayCount 10
	 * then takes the last 15 (10+20 is over 25).
	 */
	private int mRequestCount = 10;
	/**
	 * Message codes for mHandler; each async path ends by sending one of them.
	 */
	private final int INTI_LOCAL = 8;
	private final int INIT_BOOBUZ_DATA = 1;
	private final int NO_BOOBUZ_DATA = 2;
	private final int LOAD_DATA_FAIL = 5;
	private final int LOAD_MORE_BOOBUZ_DATA = 3;
	private final int NO_MORE_BOOBUZ_DATA = 4;
	private final int LOAD_MORE_DATA_FAIL = 6;
	private final int SHOW_TOAST = 7;
	/**
	 * Set by getBoobuzData so the visibility hooks start the first load only once; resetData
	 * reloads only after it is set.
	 */
	private boolean isLoad;
	private NetworkStatusView networkStatusView;
	/**
	 * Built with the looper of the thread that constructs the fragment. The database thread, the
	 * worker handler and the HTTP callbacks all report here, so view changes run on that thread.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
			case INIT_BOOBUZ_DATA:
				// First page arrived. Clearing isLocal enables paging, and displayCount jumps to
				// the number of entries now shown, so later details results count as appended
				// pages.
				isLoadingMore = false;
				isLocal = false;
				refreshListView.onRefreshComplete();
				isInitData = true;
				loadFailView.setVisibility(View.GONE);
				boobuzAdapter.addDatas(allBoobuzList, false);
				// An empty first page shows the no-result view and keeps displayCount at 0, so the
				// next details result is again treated as a first page.
				if (allBoobuzList == null||allBoobuzList.size() <= 0) {
					noResultView.setVisibility(View.VISIBLE);
					mProgBar.setVisibility(View.GONE);
					refreshListView.setVisibility(View.GONE);
					displayCount = 0;
				} else {
					noResultView.setVisibility(View.GONE);
					mProgBar.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
					displayCount = allBoobuzList.size();
					//如果是加载第一页数据是保存数据到数据库
					BoobuzOperDb.getInstance().saveOrUpdateAll(allBoobuzList);
				}
				

				break;
				
			case NO_BOOBUZ_DATA:
				// Nothing to show on a fresh load or a nearby/recent re-sort. The footer reads no
				// more data, and isScrollBottom stops paging until getBoobuzData runs again.
				isScrollBottom = true;
				addFooterView(mActivity.getString(R.string.sNoMoreData));
				refreshListView.onRefreshComplete();
				isInitData = true;
				noResultView.setVisibility(View.VISIBLE);
				mProgBar.setVisibility(View.GONE);
				refreshListView.setVisibility(View.GONE);
				loadFailView.setVisibility(View.GONE);
				break;
				
			case LOAD_DATA_FAIL:
				// First page failed. The cached list read by showLocalBoobuz is shown instead when
				// it exists; the failure view, whose click retries getBoobuzData, appears only if
				// that cache is empty or has not been read yet.
				isLoadingMore = false;
				addFooterView(mActivity.getString(R.string.sLoadFailed));
				refreshListView.onRefreshComplete();
				mProgBar.setVisibility(View.GONE);
				if(null!=localList)
					boobuzAdapter.addDatas(localList, false);
				if(localList==null||localList.size()==0){
					loadFailView.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
				}
				break;

			case LOAD_MORE_BOOBUZ_DATA:
				// An appended page arrived. The adapter gets the whole allBoobuzList again, then
				// its rows are re-sorted for the current option.
				isLoadingMore= false;
				boobuzAdapter.addDatas(allBoobuzList, false);
				displayCount = allBoobuzList.size();
				refreshListView.onRefreshComplete();
				//按当前排序方式重新排序
				List<BoobuzInfoBean> mList = boobuzAdapter.getList();
				// Recent (1) is sorted and the case ends here; like, view, rank and name (2 to 5)
				// are sorted and redrawn below; nearby (0) keeps the order the pages arrived in.
				if(preSortPosition==1)
				{
					BoobuzLogic.getInstance().sortBoobuz(mList, preSortPosition);
					break;
				}
				if(preSortPosition!=0&&preSortPosition!=1)
				{
					BoobuzLogic.getInstance().sortBoobuz(mList, preSortPosition);
					boobuzAdapter.notifyDataSetChanged();
				}
				break;

			case NO_MORE_BOOBUZ_DATA:
				// Paging is exhausted: the footer says so and isScrollBottom makes
				// scrollToLoadMore ignore further calls.
				addFooterView(mActivity.getString(R.string.sNoMoreData));
				isScrollBottom = true;
				refreshListView.onRefreshComplete();
				break;

			case LOAD_MORE_DATA_FAIL:
				// The footer turns into the reload text, whose click handler set in addFooterView
				// requests the page again.
				isLoadingMore = false;
				addFooterView(mActivity.getString(R.string.sReload));
				refreshListView.onRefreshComplete();
				break;
				
			case SHOW_TOAST:
				Toast.makeText(SynoriaApplication.getInstance(), (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
				
			case INTI_LOCAL:
				// The cached list read by showLocalBoobuz. It is sorted and shown only when
				// non-empty; an empty cache leaves the progress bar up until a network result
				// arrives.
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				if (localList != null && localList.size() != 0) 
				{
					BoobuzLogic.getInstance().sortBoobuz(localList);
					boobuzAdapter.addDatas(localList, false);
					refreshListView.setVisibility(View.VISIBLE);
					mProgBar.setVisibility(View.GONE);
				}
				break;
		}
			
		}
	};
	/**
	 * Ids of every entry sent for details since the last getBoobuzData; getMoreBoobuzData passes
	 * them to getDiffBoobuzBean together with each new server batch.
	 */
	private List<Long> lastIdsList = new ArrayList<Long>();


	public void setCategory(String category) {
		this.category = category;
	}
	
	
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}



	public String getCategory(){
		return category;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(com.synoria.buz.R.layout.fragment_boobuz_view, container, false);
		mActivity = getActivity();
		initView(view);
		return view;
	}

	/**
	 * Builds the footer used for paging messages and wires the failure retry, the pull-down
	 * labels, a network status header above the rows, the adapter and the bottom buttons. It has
	 * to run before any message reaches mHandler, since every case touches these views.
	 */
	private void initView(View view) {
		
		// Inflated without a parent and tagged, so addFooterView can tell from the tag whether it
		// is currently attached to the list.
		footerView = LayoutInflater.from(mActivity).inflate(com.synoria.buz.R.layout.list_footer_view, null);
		footerView.setTag(footerTag);
		View bottomDivider = footerView.findViewById(R.id.bottom_divider);
		if (bottomDivider!=null) {
			bottomDivider.setVisibility(View.VISIBLE);
		}
		footerView.setOnClickListener(null);
		loadFailView = view.findViewById(com.synoria.buz.R.id.layout_fail);
		loadFailView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getBoobuzData(category);
				loadFailView.setVisibility(View.GONE);
				mProgBar.setVisibility(View.VISIBLE);
			}
		});
		refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.buz.R.id.boobuz_refresh_list);
		noResultView = view.findViewById(R.id.no_result_view);
		mProgBar = (ProgressBar) view.findViewById(R.id.progress_img);
		refreshListView.setOnRefreshListener(this);
		// Only pull-down refresh is enabled here; INTI_LOCAL later switches the mode to
		// PULL_FROM_START.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		ILoadingLayout start = refreshListView.getLoadingLayoutProxy(true, false);  
		start.setPullLabel(mActivity.getString(R.string.pull_to_refresh_pull));  
		start.setReleaseLabel(mActivity.getString(R.string.pull_to_refresh_release));  
		start.setRefreshingLabel(mActivity.getString(R.string.pull_to_refresh_refreshing));  

		refreshableView = refreshListView.getRefreshableView();
		networkStatusView = new NetworkStatusView(mActivity);
		// The header is added before the adapter is set, as older ListView versions require, and
		// it shifts every row position by one, which onItemClick undoes.
		refreshableView.addHeaderView(networkStatusView);
		
		
		boobuzAdapter = new BoobuzAdapter(mActivity, adapterBoobuzList,typeName);
		boobuzAdapter.setListView(refreshableView);
		boobuzAdapter.setCallback(callback);
		refreshListView.setAdapter(boobuzAdapter);
		bottomView = view.findViewById(com.synoria.buz.R.id.layout_bottom);
		view.findViewById(com.synoria.buz.R.id.layout_my_page).setOnClickListener(this);
		view.findViewById(R.id.layout_sort).setOnClickListener(this);
		// Looked up in the activity's layout, not this fragment's; it is dimmed while the sort
		// popup is open.
		halfTransparentView = mActivity.findViewById(R.id.viewId);

		bottomView.setVisibility(View.GONE);
		bottomView.setOnClickListener(this);

		// Theme colours for the sort menu text; it is recycled in onDestroy, so no colour may be
		// read after that.
		typedArray = ThemeChangeLogic.getViewTyped(getActivity());
	}

	/**
	 * Applies a sort option chosen elsewhere, without touching the popup's text colours. While the
	 * fragment is hidden it only records the choice and sets isToRefresh. Nearby (0) and recent
	 * (1) reorder the whole buffer and restart paging from zero, fetching details again for the
	 * first slice; 2 to 5 only reorder the rows in the adapter.
	 */
	public void sortData(int preSortPosition) {
		this.preSortPosition = preSortPosition;
		if(!isVisibleToUser)
		{
			isToRefresh = true;
		}else{
			switch(preSortPosition)
			{
			case 0://nearby
				if(mAllBoobuzList!=null)
				{
					// With displayCount at 0 the details callback sends INIT_BOOBUZ_DATA, and
					// clearing allBoobuzList makes that message carry only the new first slice.
					displayCount = 0;
					allBoobuzList.clear();
					BoobuzLogic.getInstance().sortBoobuz(mAllBoobuzList, 0);
					int listSize = mAllBoobuzList.size();
					// Same slice rule as elsewhere with displayCount 0: with 12 buffered entries
					// 0+20 is over 12, so all 12 are taken at once.
					int requestCount = (displayCount+mRequestCount*2>listSize)?(listSize-displayCount):mRequestCount;
					List<BoobuzInfoBean> newList = new ArrayList<BoobuzInfoBean>();
					for(int i = displayCount;i<displayCount+requestCount;i++){
						try
						{
							newList.add(mAllBoobuzList.get(i));
						}catch(Exception ex)
						{
							
						}

					}
					// An empty buffer goes straight to the no-data state without a request.
					if (newList != null && newList.size() != 0) {
						getBoobuzInforList(newList);
					} else {
						mHandler.sendEmptyMessage(NO_BOOBUZ_DATA);
					}
				}
				break;
			case 1://recent
				if(mAllBoobuzList!=null)
				{
					displayCount = 0;
					allBoobuzList.clear();
					BoobuzLogic.getInstance().sortBoobuz(mAllBoobuzList, 1);
					int listSize = mAllBoobuzList.size();
					int requestCount = (displayCount+mRequestCount*2>listSize)?(listSize-displayCount):mRequestCount;
					List<BoobuzInfoBean> newList = new ArrayList<BoobuzInfoBean>();
					for(int i = displayCount;i<displayCount+requestCount;i++){
						try
						{
							newList.add(mAllBoobuzList.get(i));
						}catch(Exception ex)
						{
							
						}

					}
					if (newList != null && newList.size() != 0) {
						getBoobuzInforList(newList);
					} else {
						mHandler.sendEmptyMessage(NO_BOOBUZ_DATA);
					}
				}
				break;
			// Like, view, rank and name fall through to one branch that sorts the adapter's
			// current rows by preSortPosition.
			case 2://like
			case 3://view
			case 4://rank
			case 5://name
				if(boobuzAdapter!=null)
				{
					List<BoobuzInfoBean> mList = boobuzAdapter.getList();
					BoobuzLogic.getInstance().sortBoobuz(mList, preSortPosition);
					boobuzAdapter.notifyDataSetChanged();
				}
				break;
			}
			
		}
		
	}

	/**
	 * Reads cached entries around the current map position for this category on a new thread, then
	 * posts INTI_LOCAL. localList is written on that thread and read by the handler cases.
	 */
	private void showLocalBoobuz() 
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				localList=BoobuzOperDb.getInstance().findAroudBoobuz(CTopWnd.GetPosition(), category);
				mHandler.sendEmptyMessage(INTI_LOCAL);
			}
		}).start();
	}


	/**
	 * Requests the next page only once network data is shown. Offline, only the footer text
	 * changes and nothing is marked as loading, so a later call can retry. Otherwise the footer
	 * shows loading and isLoadingMore blocks repeats until a result message clears it.
	 */
	public void scrollToLoadMore() {
		if(!isLocal)
		{
			if (Utils.isNetworkConnected()) {
				if (isLoadingMore || isScrollBottom) {
					return;
				}

				isLoadingMore= true;
				addFooterView(mActivity.getString(R.string.loading));
				getMoreBoobuzData(category);
			} else {
				addFooterView(mActivity.getString(R.string.sAlertNetError));
			}
		}
		
	}

	private void addFooterView(String text) {
		// The footer is added at most once; one scrolled off the list is not found by its tag, so
		// it is removed before it is added. Later calls only change its text.
		if (refreshableView.findViewWithTag(footerTag) == null) {
			refreshableView.removeFooterView(footerView);
			refreshableView.addFooterView(footerView);
		}
		final TextView textView = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
		if (text != null) {
			textView.setText(text);
		}
		// Only the reload text installs a click handler. It acts only while the footer still reads
		// reload, so taps during a load or after the no-more text do nothing.
		if (text.equals(mActivity.getString(R.string.sReload))) {
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (textView.getText().toString().equals(mActivity.getString(R.string.sReload))) {
						textView.setText(mActivity.getString(R.string.sLoading));
						scrollToLoadMore();
					}
				}
			});
		}
	}


	/**
	 * Called as the fragment is shown or hidden. A sort chosen while hidden runs now. The first
	 * load starts here only if the fragment is already visible; otherwise onActivityCreated starts
	 * it.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		this.isVisibleToUser = isVisibleToUser;
		if(isToRefresh&&isVisibleToUser){
			isToRefresh = false;
			sortData(preSortPosition);
		}
		if(!isLoad&&isVisibleToUser&&isVisible()){
			showLocalBoobuz();
			getBoobuzData(category);
		}
			
		super.setUserVisibleHint(isVisibleToUser);

	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Covers the case where the visibility hint was set before the view existed; the isLoad
		// check keeps the two hooks from loading twice.
		if(!isLoad&&getUserVisibleHint()){
			showLocalBoobuz();
			getBoobuzData(category);
		}
			
	}
	
	/**
	 * Drops every buffer and reloads both the cache and the network list, but only after a first
	 * load has started; before that the visibility hooks load anyway.
	 */
	public void resetData(){
		if(isLoad){
			allBoobuzList.clear();
			adapterBoobuzList.clear();
			mAllBoobuzList.clear();
			showLocalBoobuz();
			getBoobuzData(category);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the ids of all adapter rows in row order plus the clicked one; the position is
		// reduced by one for the network status header added in initView.
		List<Long> userIdList = new ArrayList<Long>();
		for(int i=0;i<boobuzAdapter.getDatas().size();i++){
			userIdList.add(boobuzAdapter.getDatas().get(i).getId());
		}
		ContactLogic.getInstance().jump2ContactInfopage(getActivity(),userIdList,boobuzAdapter.getDatas().get(position-1).getId(),null);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		typedArray.recycle();
		networkStatusView.recycle();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the network status header each time the fragment resumes.
		networkStatusView.setStatus();
	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Runs 500 ms later on mHandler. All three lists are cleared first because getBoobuzData
		// resets counters and the cursor but not the buffers.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isInitData = false;
			    allBoobuzList.clear();
			    adapterBoobuzList.clear();
			    mAllBoobuzList.clear();
				getBoobuzData(category);
			}}, 500);
	}


	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	/**
	 * Narrows allBoobuzList to the entries matching condition and puts the result in the adapter,
	 * showing the empty view if nothing matches. It is ignored until a first page has arrived or
	 * when nothing is loaded, though the condition is still stored.
	 */
	public void filter(String condition) {
		this.condition = condition;
		if (isInitData && allBoobuzList != null && allBoobuzList.size() >= 1) {
			boobuzList = BoobuzLogic.getInstance().filterBoobuz(allBoobuzList, condition);
			boobuzAdapter.addDatas(boobuzList, false);
			if (boobuzList == null||boobuzList.size() == 0) {
				noResultView.setVisibility(View.VISIBLE);
				mProgBar.setVisibility(View.GONE);
				refreshListView.setVisibility(View.GONE);
			} else {
				noResultView.setVisibility(View.GONE);
				mProgBar.setVisibility(View.GONE);
				refreshListView.setVisibility(View.VISIBLE);
			}
		}
	}


	
	
	
	/**
	 * Fetches details for one slice and appends it. It runs on SynoriaApplication.zorroHandler:
	 * first each entry's id, nickname and image go to Tools.updateUserInfo, then all ids are sent
	 * in one request. The beans are the same objects held in mAllBoobuzList, so details written
	 * here also change the buffer. Results reach the UI as mHandler messages chosen by
	 * displayCount: 0 gives the first-page messages, any other value gives the append ones.
	 */
	private void getBoobuzInforList(final List<BoobuzInfoBean> boobuzList)
	{
		SynoriaApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				//首先更新boobuzUserid=》user name，abulm name的映射关系
				MrBoobuzIconBean[] boobuzIcons = new MrBoobuzIconBean[boobuzList.size()];
				for (int i = 0; i < boobuzList.size(); i++) {
					BoobuzInfoBean boobuzPos = boobuzList.get(i);
					// Recorded so getMoreBoobuzData can hand the ids already requested to
					// getDiffBoobuzBean.
					lastIdsList.add(boobuzPos.getId());
					MrBoobuzIconBean bean = new MrBoobuzIconBean();
					MPoint pt = MathLib.LatLon2Mercat(boobuzPos.getLat(),boobuzPos.getLng());
					bean.x = pt.x;
					bean.y = pt.y;
					bean.bIsMe = boobuzPos.getId()==SettingUtil.getInstance().getUserId();
					// Any gender value other than 2 is treated as male.
					bean.bMale = (boobuzPos.getGender()!=2);
					try
					{
						// The follower flag is read only for a logged-in user; if reading it
						// throws, it becomes false.
						bean.bIsMyFollower = SettingUtil.getInstance().loginSuccess()>0?boobuzPos.getIsMyFollower():false;
					}catch(Exception ex)
					{
						bean.bIsMyFollower = false;
					}
					int index = 0;
					try
					{
						// The avatar is parsed as a number; a null or non-numeric value gives 0.
						index = Integer.parseInt(boobuzPos.getAvatar());
					}catch(Exception ex)
					{
						index = 0;
					}
					if(boobuzPos.getAvatar()==null)
						index = 0;
					bean.nAvatarType = index;
					bean.nHatType = boobuzPos.getMiles();
					try
					{
						bean.nProfileType = Integer.parseInt(boobuzPos.getCategory());
					}catch(Exception ex)
					{
						bean.nProfileType = 0;
					}
					bean.lBoobuzId = boobuzPos.getId();
					bean.sImageUrl = boobuzPos.getImage();
					bean.sNickName = boobuzPos.getNickname();
					// Updates the stored name and image for this id before the details request is
					// made.
					Tools.updateUserInfo(bean.lBoobuzId, bean.sNickName, bean.sImageUrl);
					boobuzIcons[i] = bean;

				}
				BoobuzParameter param = new BoobuzParameter();
				param.setUserId(SettingUtil.getInstance().getUserId());
				List<BoobuzParamInfo> ids = new ArrayList<BoobuzParamInfo>();
				for (int i = 0; i < boobuzList.size(); i++) {
					BoobuzInfoBean boobuzPos = boobuzList.get(i);
					// Each entry is requested by its own id as poiId, and the response is matched
					// back by that same poiId below.
					boobuzPos.setPoiId(0);
					BoobuzParamInfo paramInfo = new BoobuzParamInfo();
					paramInfo.setPoiId(boobuzPos.getId());
					paramInfo.setPoiResourceType(3);
					
					ids.add(paramInfo);
				}
				param.setIdArray(ids);
				// Only the id array is serialised with Gson; the user id goes as a separate
				// argument.
				HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(),new Gson().toJson(param.getIdArray()).toString(), new HttpRequestCallBack2() 
				{

					@Override
					public void onSuccess(String result,boolean isSuccess) {
						if (result != null) {
							try {
								String s = CTopWnd.RevertJSONPhotoSequence(result);
								JSONObject infoJsonObj = new JSONObject(s);
								JSONArray infoJsonArr = infoJsonObj.optJSONArray("infor");
								int infoLen ;
								if (infoJsonArr != null && (infoLen = infoJsonArr.length()) > 0) {
									JSONObject infoObj = null;
									for (int i = 0; i < infoLen; i++) {
										infoObj = infoJsonArr.optJSONObject(i);
										// Each info object is matched to a slice entry by poiId.
										// Ids with no match are ignored, and the inner loop stops
										// at the first match.
										long boobuzid = infoObj.optLong("poiId");
										for(int m=0,size=boobuzList.size();m<size;m++){
											BoobuzInfoBean bean = boobuzList.get(m);
											if(boobuzid == bean.getId()){
												if(bean.getId()==535)
												{
													Debuglog.i("dd", infoObj.optDouble("rank")+"");
												}
												bean.setLikeNum(infoObj.optInt("likeNum"));
												bean.setTalkNum(infoObj.optInt("talkNum"));
												bean.setReadNum(infoObj.optInt("readNum"));
												bean.setRank((float) infoObj.optDouble("rank"));
												JSONObject profileObj = infoObj.optJSONObject("profile");
												if(profileObj!=null){
													bean.setSummary(profileObj.optString("content"));
													bean.setLat(profileObj.optDouble("x"));
													bean.setLng(profileObj.optDouble("y"));
												}
												// The photo list is replaced only when poiPhotos is
												// present; a malformed element throws JSONException,
												// which is handled below as a failure.
												JSONArray array = infoObj.optJSONArray("poiPhotos");
												if(array!=null){
													List<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
												    for(int j=0;j<array.length();j++){
												    	JSONObject obj = array.getJSONObject(j);
												    	PhotoInfo photoInfo = new PhotoInfo();
												    	photoInfo.setPhotoId(obj.optLong("photoId"));
												    	photoInfo.setThumUrl(obj.optString("thumUrl"));
												    	photoInfo.setUrl(obj.optString("url"));
												    	photoInfo.setVideoUrl(obj.optString("videoUrl"));
												    	photoList.add(photoInfo);
												    }
												    bean.setPhoto(photoList);
												}
												break;
											}
										}
									}
									
									// The slice is appended even if some entries got no details.
									allBoobuzList.addAll(boobuzList);
									if(displayCount==0){
										mHandler.sendEmptyMessage(INIT_BOOBUZ_DATA);
									}else{
										mHandler.sendEmptyMessage(LOAD_MORE_BOOBUZ_DATA);
									}
									
								}else{
									// An empty or missing info array still appends the slice
									// without details when the call reports success; otherwise it
									// is a failure.
									if(isSuccess){
										allBoobuzList.addAll(boobuzList);
										if(displayCount==0){
											mHandler.sendEmptyMessage(INIT_BOOBUZ_DATA);
										}else{
											mHandler.sendEmptyMessage(LOAD_MORE_BOOBUZ_DATA);
										}
									}else{
										if(displayCount==0){
											mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
										}else{
											mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if(displayCount==0){
									mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
								}else{
									mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
								}
							}
						}else{
							if(displayCount==0){
								mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
							}else{
								mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
							}
						}
					}


					@Override
					public void onFailure(HttpException exception, String result) {
						if(displayCount==0){
							mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
						}else{
							mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
						}
					}
				});
				
			}
		});
		
	}

	/**
	 * Produces the next page: from the buffer while undisplayed entries remain, otherwise from the
	 * server with the saved radius and count. Once the radius has reached 20000 and every detailed
	 * entry is shown, it reports no more data without making a request.
	 */
	private void getMoreBoobuzData(String category) {
		if(range>=20000&&allBoobuzList.size()==displayCount){
			mHandler.sendEmptyMessage(NO_MORE_BOOBUZ_DATA);
			return;
		}
		
		if(displayCount<mAllBoobuzList.size())
		{
			int listSize = mAllBoobuzList.size();
			// For example, with 30 buffered and displayCount 10, 10+20 is not over 30, so entries
			// 10 to 19 are taken.
			int requestCount = (displayCount+mRequestCount*2>listSize)?(listSize-displayCount):mRequestCount;
			List<BoobuzInfoBean> newList = new ArrayList<BoobuzInfoBean>();
			for(int i = displayCount;i<displayCount+requestCount;i++){
				try
				{
					newList.add(mAllBoobuzList.get(i));
				}catch(Exception ex)
				{
					
				}
			}
			if (newList != null && newList.size() != 0) {
				getBoobuzInforList(newList);
			} else {
				mHandler.sendEmptyMessage(NO_MORE_BOOBUZ_DATA);
			}
			return;
		}
		
		final MPoint mPoint = CTopWnd.GetPosition();
		LatLngPoint latLngPoint = MathLib.Mercat2LatLon(mPoint);
		// Sends the radius and count from the previous response, so the server continues from
		// where the last batch ended.
		HttpServicesImp.getInstance().getBoobuzInforAround(latLngPoint.dlng,latLngPoint.dlat,range,category,loadCount, new HttpRequestCallBack() {

			@Override
			public void onSuccess(String result,boolean isSuccess) {
				if(isSuccess){
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(result);
						// The cursor is updated before the list is checked, so an empty batch
						// still advances it.
						loadCount = jsonObj.optInt("count");
						range = jsonObj.optInt("radius");
						JSONArray jsonArrs = jsonObj.optJSONArray("boobuzList");
						if (jsonArrs != null && jsonArrs.length() > 0) {

							Gson gson = new Gson();
							List<BoobuzInfoBean> tempList = gson.fromJson(jsonArrs.toString(), new TypeToken<List<BoobuzInfoBean>>() {
							}.getType());
							
							List<BoobuzInfoBean> visibleboobuzList = new ArrayList<BoobuzInfoBean>();
							if(tempList!=null&&tempList.size()>0)
							{
								for(int i=0;i<tempList.size();i++)
								{
									if(tempList.get(i).isVisible())
										visibleboobuzList.add(tempList.get(i));
								}
							}
							// Only what getDiffBoobuzBean returns for the new visible batch and
							// the ids already requested is buffered; an empty result ends paging.
							loadMoreList = BoobuzLogic.getInstance().getDiffBoobuzBean(lastIdsList, visibleboobuzList);
							if (loadMoreList != null && loadMoreList.size() > 0) 
							{
								// New entries are appended after the existing buffer without
								// sorting, unlike the first batch in getBoobuzData.
								mAllBoobuzList.addAll(loadMoreList);
								int listSize = mAllBoobuzList.size();
								int requestCount = (displayCount+mRequestCount*2>listSize)?(listSize-displayCount):mRequestCount;
								List<BoobuzInfoBean> newList = new ArrayList<BoobuzInfoBean>();
								for(int i = displayCount;i<displayCount+requestCount;i++){
									try
									{
										newList.add(mAllBoobuzList.get(i));
									}catch(Exception ex)
									{
										
									}
								}
								if (newList != null && newList.size() != 0) {
									getBoobuzInforList(newList);
								} else {
									mHandler.sendEmptyMessage(NO_MORE_BOOBUZ_DATA);
								}
							}else{
								mHandler.sendEmptyMessage(NO_MORE_BOOBUZ_DATA);
							}
							return;
						}else{
							mHandler.sendEmptyMessage(NO_MORE_BOOBUZ_DATA);
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
					}
				}else{
					mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
				}
				
			}
			@Override
			public void onFailure(HttpException exception, String result) {
				mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
			}
		});
		
	}
	
	
	private List<BoobuzInfoBean> localList;
	/**
	 * Starts a fresh load: it resets counters, the paging cursor, the bottom flag and the sent-id
	 * list, and marks isLoad. mAllBoobuzList is not cleared here, so callers that want a clean
	 * buffer clear it first, as resetData and the pull-down do. The request always starts with
	 * radius 0 and count 0.
	 */
	public void getBoobuzData(String category){
		displayCount = 0;
		range = 0;
		loadCount = 0;
		isScrollBottom = false;
		lastIdsList.clear();
		isLoad = true;
		final MPoint mPoint = CTopWnd.GetPosition();
		LatLngPoint latLngPoint = MathLib.Mercat2LatLon(mPoint);
		HttpServicesImp.getInstance().getBoobuzInforAround(latLngPoint.dlng,latLngPoint.dlat,range,category,loadCount, new HttpRequestCallBack() {

			@Override
			public void onSuccess(String result,boolean isSuccess) {
				long start = System.currentTimeMillis();
				try {
					if(isSuccess){
						JSONObject jsonObj = new JSONObject(result);
						loadCount = jsonObj.optInt("count");
						range = jsonObj.optInt("radius");
						JSONArray jsonArrs = jsonObj.optJSONArray("boobuzList");
						if (jsonArrs != null && jsonArrs.length() > 0) {
							Gson gson = new Gson();
							List<BoobuzInfoBean> boobuzList = gson.fromJson(jsonArrs.toString(), new TypeToken<List<BoobuzInfoBean>>() {
							}.getType());
							List<BoobuzInfoBean> visibleboobuzList = new ArrayList<BoobuzInfoBean>();
							if(boobuzList!=null&&boobuzList.size()>0)
							{
								for(int i=0;i<boobuzList.size();i++)
								{
									if(boobuzList.get(i).isVisible())
									{
										visibleboobuzList.add(boobuzList.get(i));
									}
										
								}
							}
							if(visibleboobuzList!=null&&visibleboobuzList.size()>0){
								// The first batch is sorted by the single-argument sortBoobuz
								// before it joins the buffer.
								BoobuzLogic.getInstance().sortBoobuz(visibleboobuzList);
								mAllBoobuzList.addAll( visibleboobuzList);
							}
							
							// displayCount is 0 here, so the slice starts at the front of
							// mAllBoobuzList.
							int listSize = mAllBoobuzList.size();
							int requestCount = (displayCount+mRequestCount*2>listSize)?(listSize-displayCount):mRequestCount;
							List<BoobuzInfoBean> newList = new ArrayList<BoobuzInfoBean>();
							for(int i = displayCount;i<displayCount+requestCount;i++){
								try
								{
									newList.add(mAllBoobuzList.get(i));
								}catch(Exception ex)
								{
									
								}
							}
							// A batch whose entries are all hidden leaves nothing to slice and
							// ends in NO_BOOBUZ_DATA.
							if (newList != null && newList.size() != 0) {
								getBoobuzInforList(newList);
							} else {
								mHandler.sendEmptyMessage(NO_BOOBUZ_DATA);
							}
							
						}else{
							mHandler.sendEmptyMessage(NO_BOOBUZ_DATA);
						}
					}else{
						mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
					}
					}catch(JSONException e){
					mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException exception, String result) {
				mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
			}
		});
	}
	
	/**
	 * bottomView is hidden in initView but still serves as the anchor for the sort popup.
	 */
	private View bottomView;
	public View halfTransparentView ;
	private PopupWindow sortPopWindow;
	/**
	 * Offset in pixels (50 dp) that lifts the popup off the bottom edge; set when the popup is
	 * first built.
	 */
	private int bottom;
	/**
	 * The sort popup is built on the first tap and shown again on later taps, dimming the activity
	 * each time.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.synoria.buz.R.id.layout_my_page:
			startActivity(new Intent(mActivity, MapActivity.class));
			break;
		case R.id.layout_sort:
			if(sortPopWindow==null){
				sortPopWindow();
			}else{
				Tools.setHalfTransparentIsShow(halfTransparentView, true);
				sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM|Gravity.LEFT, 0, bottom);
			}
			break;

		default:
			break;
		}
	}




	private TypedArray typedArray;
	private TextView nearbyTv ;
	/**
	 * Dismisses the popup first, which also clears the dim, then applies the option whose row id
	 * was clicked.
	 */
	private OnClickListener sortListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			sortPopWindow.dismiss();
			setSort(v.getId());
		}
	};
	private TextView recentTv;
	private TextView likeTv;
	private TextView viewTv;
	private TextView rankTv;
	private TextView nameTv;
	/**
	 * Builds the sort menu, shows it at the bottom-left above the offset and keeps references to
	 * its six text views for setSort. It is called once; later taps reuse the window.
	 */
	public void sortPopWindow() {
		sortPopWindow = new PopupWindow(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(com.synoria.buz.R.layout.sort_snapshot_dialog_layout, null);
		bottom = Tools.dip2px(getActivity(), 50);
		sortPopWindow.setWidth(Tools.dip2px(getActivity(), 160));
		// Orientation 2 is Configuration.ORIENTATION_LANDSCAPE: there the height is the screen
		// height minus the 50 dp offset and 60 more pixels, while portrait wraps the content.
		if (2 == getResources().getConfiguration().orientation) {
			sortPopWindow.setHeight(Tools.getScreenHeight(getActivity()) - bottom - 60);
		} else {
			sortPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
		}
		sortPopWindow.setFocusable(true);
		sortPopWindow.setTouchable(true);
		sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
		// A focusable window with a background and outside touch enabled is dismissed by a tap
		// outside, which fires the listener that removes the dim.
		sortPopWindow.setOutsideTouchable(true);
		sortPopWindow.setContentView(view);
		sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM|Gravity.LEFT, 0, bottom);
		Tools.setHalfTransparentIsShow(halfTransparentView, true);
		sortPopWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				Tools.setHalfTransparentIsShow(halfTransparentView, false);
			}
		});
		view.findViewById(com.synoria.buz.R.id.ll_nearby).setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_recent).setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_like).setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_view).setOnClickListener(sortListener);
		view.findViewById(com.synoria.buz.R.id.ll_rank).setOnClickListener(sortListener);
		View nameView = view.findViewById(com.synoria.buz.R.id.ll_name);
		nameView.setOnClickListener(sortListener);
		nameView.setVisibility(View.VISIBLE);
		nearbyTv = (TextView) view.findViewById(com.synoria.buz.R.id.nearbyTv);
		// Nearby starts in the selected colour, the same one setSort gives the chosen option.
		nearbyTv.setTextColor(typedArray.getColor(98, Color.BLACK));
		recentTv = (TextView) view.findViewById(com.synoria.buz.R.id.recentTv);
		likeTv = (TextView) view.findViewById(com.synoria.buz.R.id.likeTv);
		viewTv = (TextView) view.findViewById(com.synoria.buz.R.id.viewTv);
		rankTv = (TextView) view.findViewById(com.synoria.buz.R.id.rankTv);
		nameTv = (TextView) view.findViewById(com.synoria.buz.R.id.nameTv);
		
		
	}

	private int preSortPosition = 0;//上次点击的选项
	/**
	 * Handles a tap in the sort menu. The previous option's text goes back to the normal colour
	 * first and the new one gets the selected colour at the end, so only the current option stays
	 * highlighted. Picking the active option changes nothing else. Nearby and recent re-sort the
	 * whole buffer and rebuild from the first page; name, like, view and rank only reorder the
	 * rows already in the adapter.
	 */
	private void setSort(int id) {
		getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(23, Color.BLACK));
		switch (id) {
		case com.synoria.buz.R.id.ll_nearby:
			if(preSortPosition==0)
			{
				break;
			}else
			{
				preSortPosition = 0;
				if(mAllBoobuzList!=null)
				{
					// Resetting displayCount and allBoobuzList makes the refetched first slice
					// replace what was shown through INIT_BOOBUZ_DATA.
					displayCount = 0;
					allBoobuzList.clear();
					BoobuzLogic.getInstance().sortBoobuz(mAllBoobuzList, 0);
					int listSize = mAllBoobuzList.size();
					int requestCount = (displayCount+mRequestCount*2>listSize)?(listSize-displayCount):mRequestCount;
					List<BoobuzInfoBean> newList = new ArrayList<BoobuzInfoBean>();
					for(int i = displayCount;i<displayCount+requestCount;i++){
						try
						{
							newList.add(mAllBoobuzList.get(i));
						}catch(Exception ex)
						{
							
						}
					}
					if (newList != null && newList.size() != 0) {
						getBoobuzInforList(newList);
					} else {
						mHandler.sendEmptyMessage(NO_BOOBUZ_DATA);
					}
				}else
				{
					return;
				}
			}
			break;
		case com.synoria.buz.R.id.ll_name:
			if(preSortPosition==5)
			{
				break;
			}else
			{
				preSortPosition = 5;
				if(boobuzAdapter!=null)
				{
					List<BoobuzInfoBean> mList = boobuzAdapter.getList();
					BoobuzLogic.getInstance().sortBoobuz(mList, preSortPosition);
					boobuzAdapter.notifyDataSetChanged();
				}
			}
			break;
			
		case com.synoria.buz.R.id.ll_recent:
			if(preSortPosition==1)
			{
				break;
			}else
			{
				preSortPosition = 1;
				if(mAllBoobuzList!=null)
				{
					displayCount = 0;
					allBoobuzList.clear();
					BoobuzLogic.getInstance().sortBoobuz(mAllBoobuzList, 1);
					int listSize = mAllBoobuzList.size();
					int requestCount = (displayCount+mRequestCount*2>listSize)?(listSize-displayCount):mRequestCount;
					List<BoobuzInfoBean> newList = new ArrayList<BoobuzInfoBean>();
					for(int i = displayCount;i<displayCount+requestCount;i++){
						try
						{
							newList.add(mAllBoobuzList.get(i));
						}catch(Exception ex)
						{
							
						}
					}
					if (newList != null && newList.size() != 0) {
						getBoobuzInforList(newList);
					} else {
						mHandler.sendEmptyMessage(NO_BOOBUZ_DATA);
					}
				}else
				{
					return;
				}
			}
			break;
			
		case com.synoria.buz.R.id.ll_like:
			if(preSortPosition==2)
			{
				break;
			}else
			{
				preSortPosition = 2;
				if(boobuzAdapter!=null)
				{
					List<BoobuzInfoBean> mList = boobuzAdapter.getList();
					BoobuzLogic.getInstance().sortBoobuz(mList, preSortPosition);
					boobuzAdapter.notifyDataSetChanged();
				}
			}
			break;
			
		case com.synoria.buz.R.id.ll_view:
			if(preSortPosition==3)
			{
				break;
			}else
			{
				preSortPosition = 3;
				if(boobuzAdapter!=null)
				{
					List<BoobuzInfoBean> mList = boobuzAdapter.getList();
					BoobuzLogic.getInstance().sortBoobuz(mList, preSortPosition);
					boobuzAdapter.notifyDataSetChanged();
				}
			}
			break;
			
		case com.synoria.buz.R.id.ll_rank:
			if(preSortPosition==4)
			{
				break;
			}else
			{
				preSortPosition = 4;
				if(boobuzAdapter!=null)
				{
					List<BoobuzInfoBean> mList = boobuzAdapter.getList();
					BoobuzLogic.getInstance().sortBoobuz(mList, preSortPosition);
					boobuzAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
			
		getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(98, Color.BLACK));
		if(preSortPosition==0){
		}
	}
	
	/**
	 * Maps sort positions 0 to 5 to their menu text; any other value, or a call before
	 * sortPopWindow has run, gives null.
	 */
	private TextView getTextViewByPosition(int position) {
		TextView v = null;
		switch (position) {
		case 0:
			v = nearbyTv;
			break;
		case 1:
			v = recentTv;
			break;
		case 2:
			v = likeTv;
			break;
		case 3:
			v = viewTv;
			break;
		case 4:
			v = rankTv;
			break;
		case 5:
			v = nameTv;
			break;
		default:
			break;
		}
		return v;
	}
	
	/**
	 * Restores nearby as the highlighted option; the try block absorbs the null text view returned
	 * before the popup is built.
	 */
	private void  reset() {
		try {
			getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(23, Color.BLACK));
			preSortPosition = 0;
			getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(98, Color.BLACK));
		} catch (Exception e) {
		}
	
	}
}
