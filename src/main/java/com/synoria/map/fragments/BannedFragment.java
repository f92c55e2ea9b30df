/*
 * Shows the signed-in user's banned-user list in a pull-up-to-load list, fetched page by page from
 * HttpServicesImp and parsed from the "userInfo" JSON array with Gson. initData fills the first
 * page and toggles the loading, empty and login-required views. loadMoreData appends later pages
 * when the user pulls up. Both share pageCount, which advances only when a page returns entries. A
 * "com.action.blacklist_change" broadcast resets paging and reloads. Tapping a row either prompts
 * the user or opens MapActivity with info-bar items built for every listed user.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.SearchResultItem;
import com.synoria.buz.R;
import com.synoria.map.MapActivity;
import com.synoria.map.adapters.BannedAdapter;
import com.synoria.map.bean.BannedBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.receivers.BaseReceiver;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannedFragment extends Fragment implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView refreshListView;

	private BannedAdapter mAdapter;
	/**
	 * The adapter receives this list in onCreateView, and onItemClick reads entries from it by row
	 * position.
	 */
	private List<BannedBean> bannedList = new ArrayList<BannedBean>();
	private View noResultView ;
	private TextView firstTooltipTv ;
	private ProgressBar loadingBar ;
	/**
	 * Each request asks for 50 users; pageCount is the next page to request and starts at 1.
	 */
	private int pageSize = 50;
	private int pageCount = 1;
	private Activity mActivity;
	private BaseReceiver baseReceiver;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The Activity is kept because the receiver registered on it in onActivityCreated must be
		// unregistered from the same object in onDestroy.
		mActivity = getActivity();
		View view = inflater.inflate(R.layout.fragment_banned_view, container, false);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.refresh_list_view);
		// Only pulling from the end triggers a load, which is why onPullDownToRefresh has no body.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(this);
	    noResultView = view.findViewById(com.dorlanor.R.id.no_result_view);
		firstTooltipTv = (TextView) view.findViewById(com.dorlanor.R.id.first_tooltip_tv);
		mAdapter = new BannedAdapter(mActivity, bannedList);
		refreshListView.setAdapter(mAdapter);
		refreshListView.setOnItemClickListener(this);
		noResultView = view.findViewById(com.dorlanor.R.id.no_result_view);
		loadingBar = (ProgressBar) view.findViewById(com.dorlanor.R.id.progress_img);
	    return view;
	}
	
	 /**
	  * increment and value are synchronized on the fragment, so the counter is read and advanced
	  * under one lock.
	  */
	 private synchronized void increment() 
	    { 
		 pageCount++; 
	    } 
	 
	 public synchronized int value() 
	    { 
	        return pageCount; 
	    }
	 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The receiver is registered here and unregistered in onDestroy, so each fragment instance
		// holds one registration for its lifetime.
		baseReceiver = new BaseReceiver(baseReceiverListener);
		IntentFilter filterIntent = new IntentFilter();
		filterIntent.addAction("com.action.blacklist_change");
		mActivity.registerReceiver(baseReceiver, filterIntent);
		// A loginSuccess value of zero or less skips the request and shows the sFriendLogin prompt
		// in place of the list.
		if (SettingUtil.getInstance().loginSuccess() > 0) {
			noResultView.setVisibility(View.GONE);
			initData(value());
		} else {
			loadingBar.setVisibility(View.GONE);
			noResultView.setVisibility(View.VISIBLE);
			refreshListView.setVisibility(View.GONE);
			firstTooltipTv.setText(com.dorlanor.R.string.sFriendLogin);
		}
	}
	
    /**
     * Shows the progress bar and requests the given page; the adapter gets the parsed users with
     * false as its second argument, unlike loadMoreData, which passes true.
     */
    public void initData(int page) {
    	loadingBar.setVisibility(View.VISIBLE);
		HttpServicesImp.getInstance().getBanUserByPage(SettingUtil.getInstance().getUserId(), page, pageSize, new HttpServicesImp.HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				if (isSuccess) {
					List<BannedBean> list = null;
					try {
						JSONArray jsonArray = new JSONObject(result).optJSONArray("userInfo");
						if (jsonArray != null && jsonArray.length() > 0) {
							// The counter is advanced only for a non-empty array, so an empty or
							// missing "userInfo" keeps pageCount unchanged. For example, after
							// page 1 returns users, pageCount is 2 and the next pull-up asks for
							// page 2.
							increment();
							Gson gson = new Gson(); 
							list = gson.fromJson(jsonArray.toString(), new TypeToken<List<BannedBean>>(){}.getType());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A failed parse, a missing array and an empty array all end here, showing the
					// sNoResult message with the list hidden.
					if(list != null && list.size() >0){
						if (refreshListView != null) {
							refreshListView.setVisibility(View.VISIBLE);
						}
						noResultView.setVisibility(View.GONE);
						mAdapter.addDatas(list,false);
					}else {
						if (refreshListView != null) {
							refreshListView.setVisibility(View.GONE);
						}
						noResultView.setVisibility(View.VISIBLE);
						firstTooltipTv.setText(com.dorlanor.R.string.sNoResult);
					}
				}
				// This runs for both success values, so the spinner stops even when isSuccess is
				// false.
				loadingBar.setVisibility(View.GONE);
				
				
			}
			
			@Override
			public void onFailure(HttpException exception, String result) {
				loadingBar.setVisibility(View.GONE);
			}
		});
	}
    
    /**
     * Requests the given page and appends its users through addDatas with true; on failure or an
     * empty page, nothing is added and pageCount stays put.
     */
    public void loadMoreData(int page){
    	HttpServicesImp.getInstance().getBanUserByPage(SettingUtil.getInstance().getUserId(), page, pageSize, new HttpServicesImp.HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				if (isSuccess) {
					JSONObject jsonObj = null;
					try {
						jsonObj = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// If the result is not valid JSON, jsonObj stays null and no page is added
					// before the refresh ends.
					JSONArray jsonArray = jsonObj == null ? null : jsonObj.optJSONArray("userInfo");
					if (jsonArray != null && jsonArray.length() > 0) {
						increment();
						Gson gson = new Gson(); 
						List<BannedBean> list=gson.fromJson(jsonArray.toString(),new TypeToken<List<BannedBean>>(){}.getType());
						if(list != null && list.size() >0){
							mAdapter.addDatas(list,true);
						}
					}
					loadingBar.setVisibility(View.GONE);
				}
				// The pull-to-refresh indicator is ended on every success path, including
				// isSuccess false; otherwise the list would stay in its loading state.
				refreshListView.onRefreshComplete();
				
			}
			
			@Override
			public void onFailure(HttpException exception, String result) {
				loadingBar.setVisibility(View.GONE);
				refreshListView.onRefreshComplete();
				
			}
		});
    }
	
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes bannedList directly, so it relies on row positions matching that
		// list.
		BannedBean bean = bannedList.get(position);
		jump2BoobuzPage(mActivity, bean.getUserId(),bannedList);
	}
	
	/**
	 * A user id of -1 means no login and only shows a toast. A user whose own profile is unfilled
	 * gets a dialog when tapping someone else. Otherwise the map jump is posted to zorroHandler.
	 */
	private void jump2BoobuzPage(final Context mContext,final long userId,final List<BannedBean> list) {
		if (SettingUtil.getInstance().getUserId() == -1) {
			Tools.showToast(com.dorlanor.R.string.sFriendLogin);
		} else if (!SettingUtil.getInstance().getBoobuzFilled()
				&& SettingUtil.getInstance().getUserId() != userId) {
			// These two button ids are the clicks DialogUtil reports back to onClickBack.
			int[] ids = { R.id.cancel_boobuz, R.id.fill_boobuz };
			dialogUtil = new DialogUtil(getActivity(), R.layout.dialog_isfilled_boobuz,
					ids, Gravity.CENTER, 50, 0, 50, 0);
			dialogUtil.showDialog(new DialogUtil.DialogCallback() {
				@Override
				public void onClickBack(int id) {
					switch (id) {
					case R.id.cancel_boobuz:
						// cancel
						dialogUtil.dismiss();
						break;
					case R.id.fill_boobuz:
						Tools.jumpToPersonalPage(getActivity());
						dialogUtil.dismiss();
					default:
						break;
					}
				}
			});
		} else {
			// CTopWnd lookups run on zorroHandler. The clicked user becomes the main item, and
			// each entry in the list, the clicked one included, becomes one item of the list
			// passed to the map.
			SynoriaApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					SearchResultItem item = CTopWnd.GetBoobuzInfoByUserId(userId);
					InfoBarItem infoBarItem = PoiLogic.getInstance()
							.searchResult2Inforbar(item, userId, "");
					List<InfoBarItem> infoBarItems = new LinkedList<InfoBarItem>();
					for (BannedBean bannedBean : list) {
						SearchResultItem notiResultItem = CTopWnd.GetBoobuzInfoByUserId(bannedBean.getUserId());
						InfoBarItem notiBarItem = PoiLogic.getInstance()
								.searchResult2Inforbar(notiResultItem, bannedBean.getUserId(), "");
						infoBarItems.add(notiBarItem);
					}
					
					jumpToMap(mContext, infoBarItem,infoBarItems);
				}
			});

		}
	}
	
	/**
	 * Clears any existing map activities, then clears highlight and flag markers so the new
	 * MapActivity starts from the search-result items alone.
	 */
	private void jumpToMap(Context mContext,InfoBarItem barItem,List<InfoBarItem> infoBarItems){
		if (ActivityUtils.isExist2Map()) {
			ActivityUtils.clearMap2Map();
		}
		MapLogic.cancelHighLight();
		MapLogic.removeAllFlags();
		Intent intent = new Intent(mContext, MapActivity.class);
		// NEW_TASK lets startActivity succeed whether or not mContext is an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("isShowFullPoi", true);
		intent.setAction("search_result");
		intent.putExtra("InfoBarItem", barItem);
		// LinkedList is Serializable, so this cast matches the list built in jump2BoobuzPage.
		intent.putExtra("InfoBarList", (Serializable)infoBarItems);
		intent.putExtra("mode", 1);
		intent.putExtra("poiHighLight", 1);
		mContext.startActivity(intent);
	}

	/**
	 * The dialog is kept in a field so onConfigurationChanged can lay it out again after rotation.
	 */
	private DialogUtil dialogUtil;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        if (dialogUtil != null) {
        	// The same gravity and margins as at creation are reapplied, so the dialog keeps its
        	// placement after the configuration change.
        	dialogUtil.initdialog(getActivity(), Gravity.CENTER, 50, 0, 50, 0);
		}
	}
	private BaseReceiver.BaseReceiverListener baseReceiverListener = new BaseReceiver.BaseReceiverListener() {
		
		@Override
		public void onChange(Context context, Intent intent) {
			// A blacklist change restarts paging from page 1 before reloading.
			pageCount = 1;
			initData(pageCount);
		}
	};
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page requested is the current pageCount, which the previous non-empty response has
		// already advanced.
		loadMoreData(pageCount);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onActivityCreated; mActivity is the same Activity
		// the receiver was registered on.
		mActivity.unregisterReceiver(baseReceiver);
		baseReceiverListener = null;
	}

}
