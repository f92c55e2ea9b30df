/*
 * Shows the signed-in user's followers in a pull-to-refresh list, with name search and a popup for
 * choosing the sort order. Data arrives two ways: a background thread reads the stored list and
 * posts INIT_LOCAL, and initData asks BoobuzLogic for the remote list, saves it through
 * FollowerOperDb and posts INIT_DATA, NO_DATA or LOAD_FAIL. mHandler handles those messages on the
 * thread that created the fragment, switching views and rebuilding defaultList, the name-sorted
 * copy that filter and setFilterCondition start from. Sorting works in place on mFollowerList:
 * sortData waits until the fragment is visible, while setSort applies a popup choice and moves the
 * label highlight. onActivityCreated relies on the views that onCreateView finds.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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

import com.synoria.bean.FollowerBean;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.db.FollowerOperDb;
import com.synoria.map.MapActivity;
import com.synoria.map.adapters.FollowersAdpter;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.BoobuzLogic.FollowCallBack;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.pulltorefresh.library.ILoadingLayout;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshBase.Mode;
import com.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FollowersFragment extends Fragment implements OnRefreshListener2<ListView>, OnClickListener {
	private Activity mActivity;
	private PullToRefreshListView mListView;
	private FollowersAdpter mAdapter;
	private View loadFailView;
	private List<FollowerBean> mFollowerList;
	private List<FollowerBean> localList;
	/**
	 * Ordering code handed to BoobuzLogic by setSortType and setFilterCondition; it is kept apart
	 * from preSortPosition, which the popup and sortData use.
	 */
	private int sortType = 1;
	private String filterCondition="";
	/**
	 * Full result of the last successful remote load, sorted by the pinyin of each nickname; a
	 * pull-down clears it before reloading.
	 */
	private List<FollowerBean> defaultList = new ArrayList<FollowerBean>();
	/**
	 * Last search text; INIT_DATA runs filter with it again, so a reload keeps the current search.
	 */
	private String searchKey;
	private View bottomView;
	private ProgressBar mProgBar;
	
	/**
	 * Message codes posted to mHandler from worker threads and callbacks.
	 */
	private final int INIT_DATA = 1;
	private final int LOAD_FAIL = 2;
	private final int NO_DATA = 3;
	private final int INIT_LOCAL = 4;
	/**
	 * Looked up in the host activity's layout, not the fragment's, and dimmed while the sort popup
	 * is open.
	 */
	public View halfTransparentView;
	private TextView secondTooltipTv;
	private TextView firstTooltipTv;
	private boolean isVisibleToUser;
	private View noResultView;
	/**
	 * Theme attributes read in onActivityCreated and recycled in onDestroy; sortPopWindow and
	 * setSort read label colors from it, so they need it to be set first.
	 */
	private TypedArray typedArray;
	/**
	 * Sorts mFollowerList in place through BoobuzLogic and scrolls back to the top, but only
	 * refreshes the list when the adapter exists and there is at least one follower.
	 */
	public void setSortType(int sortType)
	{
		this.sortType = sortType;
		BoobuzLogic.getInstance().sortFollowers(mFollowerList, sortType);
		if(mAdapter!=null&&mFollowerList!=null&&mFollowerList.size()>0)
		{
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(0);
		}
	}
	/**
	 * Starts from defaultList instead of the shown list, so successive conditions replace each
	 * other rather than narrowing further. Until defaultList holds data the condition is only
	 * stored.
	 */
	public void setFilterCondition(String filterCondition)
	{
		this.filterCondition = filterCondition;
		if(defaultList!=null&&defaultList.size()>0)
		{
			mFollowerList = BoobuzLogic.getInstance().filterFollowers(defaultList, filterCondition, sortType);
			if(mAdapter!=null)
				mAdapter.setDatas(mFollowerList);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		View view = inflater.inflate(R.layout.fragment_followers, container, false);
		mListView = (PullToRefreshListView)view.findViewById(R.id.listView);
		mListView.setOnRefreshListener(this);
		// Only pulling down is enabled, which is why onPullUpToRefresh does nothing.
		mListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
		ILoadingLayout start = mListView.getLoadingLayoutProxy(true, false); 
		start.setPullLabel(mActivity.getString(com.dorlanor.R.string.pull_to_refresh_pull));
		start.setReleaseLabel(mActivity.getString(com.dorlanor.R.string.pull_to_refresh_release));
		start.setRefreshingLabel(mActivity.getString(com.dorlanor.R.string.pull_to_refresh_refreshing));
		mProgBar = (ProgressBar) view.findViewById(com.dorlanor.R.id.progress_img);
		firstTooltipTv = (TextView) view.findViewById(com.dorlanor.R.id.first_tooltip_tv);
		secondTooltipTv = (TextView) view.findViewById(com.dorlanor.R.id.second_tooltip_tv);
		
		// The adapter starts empty; the handler and the sort methods fill it later through
		// setDatas.
		mAdapter = new FollowersAdpter(mActivity,getString(com.dorlanor.R.string.sBoobuzProfile1));
		mListView.setAdapter(mAdapter);
		noResultView = view.findViewById(com.dorlanor.R.id.no_result_view);
		mListView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Reads the adapter's current rows so the ids passed on match what is on screen
				// after a search or a sort.
				mFollowerList  = mAdapter.getDatas();
				List<Long> userIdList = new ArrayList<Long>();
				for(int i=0; i<mFollowerList.size(); i++)
				{
					userIdList.add(mFollowerList.get(i).getId());
				}
				// Row positions are shifted by one: with 3 followers, positions 1 to 3 map to
				// indexes 0 to 2, while position 0 and position 4 (the footer added below) return
				// without opening anything.
				if(position<1||position>mFollowerList.size())
					return;
				// Passes every shown id together with the tapped one, so the contact page receives
				// the whole list and where the tap was.
				ContactLogic.getInstance().jump2ContactInfopage(mActivity, userIdList, mFollowerList.get(position-1).getId(), null);
			}
		});
		
		loadFailView = view.findViewById(R.id.layout_fail);
		// Retry: starts a new remote load and swaps the failure view for the progress bar until
		// the handler answers.
		loadFailView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0)
					{
						initData();
						loadFailView.setVisibility(View.GONE);
						mProgBar.setVisibility(View.VISIBLE);
					}
				});
		bottomView = view.findViewById(R.id.layout_bottom);
		view.findViewById(R.id.layout_my_page).setOnClickListener(this);
		view.findViewById(com.dorlanor.R.id.layout_sort).setOnClickListener(this);
		bottomView.setVisibility(View.GONE);
		// A footer with blank text and no divider is appended under the last row.
		View footerView = LayoutInflater.from(mActivity).inflate(R.layout.list_footer_view, null);
		((TextView)footerView.findViewById(R.id.more_text)).setText("");
		footerView.findViewById(com.dorlanor.R.id.bottom_divider).setVisibility(View.GONE);
		mListView.getRefreshableView().addFooterView(footerView);
		
		halfTransparentView = mActivity.findViewById(com.dorlanor.R.id.viewId);
		return view;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		this.isVisibleToUser = isVisibleToUser;
		if(isToRefresh&&isVisibleToUser)
		{
			isToRefresh = false;
			sortData(preSortPosition);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When loginSuccess() returns a positive value, the stored list is shown first and a
		// remote load starts; otherwise the sign-in prompt replaces the list.
		if(SettingUtil.getInstance().loginSuccess()>0)
		{
			getLocalList();
			initData();
		}
		else
		{
			mProgBar.setVisibility(View.GONE);
			noResultView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			firstTooltipTv.setText(com.dorlanor.R.string.sFriendLogin);
			secondTooltipTv.setText(com.dorlanor.R.string.sFriendLoginTip);
		}
		typedArray = ThemeChangeLogic.getViewTyped(getActivity());
	}
	private void getLocalList()
	{
		// Reads the stored followers off the UI thread; localList is written here and read later
		// by the INIT_LOCAL and LOAD_FAIL cases.
		new Thread(new Runnable() {
			public void run() {
				localList = FollowerOperDb.getInstance().getMyFollowerList();
				mHandler.sendEmptyMessage(INIT_LOCAL);
			}
		}).start();
	}
	
	public void initData()
	{
		if(SettingUtil.getInstance().loginSuccess()>0)
		{
			BoobuzLogic.getInstance().getMyFollowers(new FollowCallBack() {

				@Override
				public void onCallback(final Object data) {
					// A null result marks a failed load, while an empty list means the user has no
					// followers.
					if(data == null)
					{
						mHandler.sendEmptyMessage(LOAD_FAIL);
					}
					else
					{
						// mFollowerList is set and saved to the database before the message is
						// posted, so the handler finds the new list when it runs.
						mFollowerList  = (List<FollowerBean>) data;
						FollowerOperDb.getInstance().saveOrUpdateAll(mFollowerList);
						if(mFollowerList.size()==0)
						{
							mHandler.sendEmptyMessage(NO_DATA);
						}
						else
						{
							mHandler.sendEmptyMessage(INIT_DATA);
						}
					}
				}
				
			});
		}
		else
		{
			// Not signed in: the no-result view is shown and nothing is requested.
			noResultView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mProgBar.setVisibility(View.GONE);
		}
			
	}
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA:
				mListView.onRefreshComplete();
				// A fresh copy of mFollowerList becomes defaultList, so later in-place sorts of
				// mFollowerList leave the name order of defaultList intact.
				defaultList.clear();
				defaultList= new ArrayList<FollowerBean>();
				defaultList.addAll(mFollowerList);
				if(defaultList != null && defaultList.size() > 1)
					Collections.sort(defaultList,new Comparator<FollowerBean>(){
					@Override
						public int compare(FollowerBean s1, FollowerBean s2) {
							return Tools.getPinYin(s1.getNickName()).toLowerCase()
							.compareTo(Tools.getPinYin(s2.getNickName()).toLowerCase());
						}

					});
				filter(searchKey);
				loadFailView.setVisibility(View.GONE);
				break;
			case LOAD_FAIL:
				mListView.onRefreshComplete();
				// The failure view appears only when there is no stored list; otherwise the stored
				// rows stay on screen.
				if(localList==null||localList.size()<=0)
				{
					noResultView.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					mProgBar.setVisibility(View.GONE);
					loadFailView.setVisibility(View.VISIBLE);
				}
				
				break;
			case NO_DATA:
				mListView.onRefreshComplete();
				// Shows the no-result view and hides the list, progress bar and failure view.
				if(mAdapter!=null)
					mAdapter.notifyDataSetChanged();
				noResultView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mProgBar.setVisibility(View.GONE);
				loadFailView.setVisibility(View.GONE);
				break;
			case INIT_LOCAL:
				mListView.onRefreshComplete();
				// An empty stored list leaves every view as it is, so the remote answer decides
				// what is shown.
				if(localList!=null&&localList.size()>0)
				{
					Collections.sort(localList,new Comparator<FollowerBean>(){

						@Override
							public int compare(FollowerBean s1, FollowerBean s2) {
								return Tools.getPinYin(s1.getNickName()).toLowerCase()
								.compareTo(Tools.getPinYin(s2.getNickName()).toLowerCase());
							}

						});
					mAdapter.setDatas(localList);
					mAdapter.notifyDataSetChanged();
					loadFailView.setVisibility(View.GONE);
					mProgBar.setVisibility(View.GONE);
					noResultView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
				break;
			}
		};
	};
	
	/**
	 * Only stores the key; it is applied on the next filter call or INIT_DATA message.
	 */
	public void setSearchKey(String str)
	{
		this.searchKey = str;
	}
	
	/**
	 * Case-insensitive substring match on nicknames over defaultList: the key "an" keeps "Anna"
	 * and "Dan" but skips followers whose name is null or empty. An empty defaultList shows the
	 * no-result view whatever the key, and an empty key shows the whole of defaultList.
	 */
	public void filter(String str)
	{
		searchKey = str;
		if(defaultList==null||defaultList.size()<1)
		{
			noResultView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mProgBar.setVisibility(View.GONE);
			return;
		}
		if(TextUtils.isEmpty(str))
		{
			noResultView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mProgBar.setVisibility(View.GONE);
			mAdapter.setDatas(defaultList);
		}
		else
		{
			List<FollowerBean> resultList = new ArrayList<FollowerBean>();
			int allSize = defaultList.size();
			for(int i=0;i<allSize;i++)
			{
				FollowerBean followerBean =  defaultList.get(i);
				String name = followerBean.getNickName();
				if(!TextUtils.isEmpty(name)&&name.toLowerCase().contains(str.toLowerCase()))
				{
					resultList.add(followerBean);
				}
			}
			mAdapter.setDatas(resultList);
			if(resultList.size()==0)
			{
				noResultView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mProgBar.setVisibility(View.GONE);
			}
			else
			{
				noResultView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mProgBar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Set when sortData is called while the fragment is hidden; setUserVisibleHint then replays
	 * the stored index.
	 */
	private boolean isToRefresh = false;
	/**
	 * Index 0 sorts by distance from SearchLogic's center after Mercator projection, nearest
	 * first; 1 by update time, newest first; 2 by likes and 3 by reads, both highest first; 4 by
	 * rank, highest first; 5 by the pinyin of the nickname. The index is stored before the
	 * visibility check so a deferred call reuses it.
	 */
	public void sortData(int index)
	{
		preSortPosition = index;
		if(!isVisibleToUser)
		{
			isToRefresh = true;
			return;
		}
		switch (index) {
		case 0:
			if(mFollowerList==null||mFollowerList.size()==0)
				return;
			Collections.sort(mFollowerList,new Comparator<FollowerBean>(){

				@Override
					public int compare(FollowerBean s1, FollowerBean s2) {
						MPoint mPoint1= MathLib.LatLon2Mercat(s1.getLat(), s1.getLng());
						MPoint mPoint2= MathLib.LatLon2Mercat(s2.getLat(), s2.getLng());
						int a1 =SearchLogic.getInstance().toCenterDis(mPoint1.x,mPoint1.y);
						int a2 =SearchLogic.getInstance().toCenterDis(mPoint2.x,mPoint2.y);
						return  a1-a2;
					}

				});
			break;
		case 1:
			if(mFollowerList==null||mFollowerList.size()==0)
				return;
			Collections.sort(mFollowerList,new Comparator<FollowerBean>(){
				
				@Override
					public int compare(FollowerBean s1, FollowerBean s2) {
						// Three-way comparison of update times: with s1 at 100 and s2 at 200 it
						// returns 1, placing s2 and so the later time first.
						return  s2.getUpdateTime()>s1.getUpdateTime()?1:(s2.getUpdateTime()==s1.getUpdateTime()?0:-1);
					}

				});
			break;
		case 2:
			if(mFollowerList==null||mFollowerList.size()==0)
				return;
			Collections.sort(mFollowerList,new Comparator<FollowerBean>(){
				
				@Override
					public int compare(FollowerBean s1, FollowerBean s2) {
						return  s2.getLikeNum()-s1.getLikeNum();
					}
				
			});
			break;
		case 3:
			if(mFollowerList==null||mFollowerList.size()==0)
				return;
			Collections.sort(mFollowerList,new Comparator<FollowerBean>(){
				
				@Override
					public int compare(FollowerBean s1, FollowerBean s2) {
						return  s2.getReadNum()-s1.getReadNum();
					}
				
			});
			break;
		case 4:
			if(mFollowerList==null||mFollowerList.size()==0)
				return;
			Collections.sort(mFollowerList,new Comparator<FollowerBean>(){
				
				@Override
					public int compare(FollowerBean s1, FollowerBean s2) {
						// Ranks are compared as numbers, so fractional differences also decide
						// the order, highest rank first.
						return  Double.compare(s2.getRank(), s1.getRank());
					}
				
			});
			break;
		case 5:
			if(mFollowerList==null||mFollowerList.size()==0)
				return;
			Collections.sort(mFollowerList,new Comparator<FollowerBean>(){

				@Override
					public int compare(FollowerBean s1, FollowerBean s2) {
						return Tools.getPinYin(s1.getNickName()).toLowerCase()
						.compareTo(Tools.getPinYin(s2.getNickName()).toLowerCase());
					}

				});
			break;
		}
		// Reached for any index outside 0 to 5 as well, in which case the list is handed to the
		// adapter in its current order.
		mAdapter.setDatas(mFollowerList);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// After a 500 ms delay both lists are cleared and reloaded, so the handler rebuilds them
		// from the new result.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(mFollowerList!=null)
					mFollowerList.clear();
				defaultList.clear();
				initData();
			}
		}, 500);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.dorlanor.R.id.layout_sort:
			// The popup is built and shown by sortPopWindow on the first tap; later taps reuse it
			// at the same offset.
			if(sortPopWindow == null)
			{
				sortPopWindow();
			}
			else
			{
				Tools.setHalfTransparentIsShow(halfTransparentView,true);
				sortPopWindow.showAtLocation(bottomView,Gravity.BOTTOM | Gravity.LEFT, 0, bottom);
			}
			
			break;
		case R.id.layout_my_page:
			startActivity(new Intent(mActivity, MapActivity.class));
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the theme attributes taken in onActivityCreated.
		typedArray.recycle();
	}

	private PopupWindow sortPopWindow;
	private int bottom;
	/**
	 * Builds the sort popup 160 dp wide and shows it at the bottom-left of the screen, bottom
	 * pixels up. In landscape its height is the screen height minus that offset and 60 more
	 * pixels; in portrait it wraps its content.
	 */
	public void sortPopWindow()
	{
		sortPopWindow = new PopupWindow(getActivity());
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.sort_snapshot_dialog_layout, null);	
		
		bottom = Tools.dip2px(getActivity(), 50);
		
		sortPopWindow.setWidth(Tools.dip2px(getActivity(), 160));
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			sortPopWindow.setHeight(Tools.getScreenHeight(getActivity()) - bottom - 60);
		} else {
			sortPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
		}
		
		// Focusable, outside-touchable and given a background, the popup closes on a tap outside
		// it.
		sortPopWindow.setFocusable(true);
		sortPopWindow.setTouchable(true);
		sortPopWindow.setBackgroundDrawable(getResources().getDrawable(com.dorlanor.R.drawable.bg_transparent));  
		sortPopWindow.setOutsideTouchable(true);
		sortPopWindow.setContentView(view);
		sortPopWindow.showAtLocation(bottomView,Gravity.BOTTOM | Gravity.LEFT, 0, bottom);
		
		Tools.setHalfTransparentIsShow(halfTransparentView,true);
        // Clears the dimming however the popup is closed.
        sortPopWindow.setOnDismissListener(new OnDismissListener() {
            // 在dismiss中恢复透明度
            public void onDismiss() {
                Tools.setHalfTransparentIsShow(halfTransparentView,false);
            }
        });
		view.findViewById(R.id.ll_nearby).setOnClickListener(sortListener);
		view.findViewById(R.id.ll_recent).setOnClickListener(sortListener);
		view.findViewById(R.id.ll_like).setOnClickListener(sortListener);
		view.findViewById(R.id.ll_view).setOnClickListener(sortListener);
		view.findViewById(R.id.ll_rank).setOnClickListener(sortListener);
		View llName = view.findViewById(R.id.ll_name);
		llName.setOnClickListener(sortListener);
		llName.setVisibility(View.VISIBLE);
		// These labels exist only after the popup has been built once; getTextViewByPosition
		// returns them for highlighting.
		nearbyTv = ((TextView)view.findViewById(R.id.nearbyTv));
		recentTv = ((TextView)view.findViewById(R.id.recentTv));
		likeTv = ((TextView)view.findViewById(R.id.likeTv));
		viewTv = ((TextView)view.findViewById(R.id.viewTv));
		rankTv = ((TextView)view.findViewById(R.id.rankTv));
		nameTv = ((TextView)view.findViewById(R.id.nameTv));
		// The name label starts with the highlight color that setSort also gives the chosen label.
		nameTv.setTextColor(typedArray.getColor(98, Color.BLACK));
	}
    private TextView nearbyTv;
    private TextView recentTv;
    private TextView likeTv; //点赞
    private TextView viewTv; //观看
    private TextView rankTv;
    private TextView nameTv;
    
    /**
     * Index of the current ordering, 0 to 5 with the same meaning as in sortData, shared by
     * sortData, setSort and getTextViewByPosition.
     */
    private int preSortPosition=0;
	private OnClickListener sortListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The popup is closed before the sort runs, which also triggers the listener that
			// removes the dimming.
			sortPopWindow.dismiss();
			setSort(v.getId());
		}
	};
    
	/**
	 * Turns the current label back to the normal color, sorts mFollowerList for the chosen option
	 * and highlights the new label. Choosing the option already in use skips the sort and only
	 * highlights the same label again.
	 */
	private void setSort(int resId)
	{
		getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(23, Color.BLACK));
		switch(resId)
		{
		case R.id.ll_name:
			if(preSortPosition==5)
				break;
			preSortPosition=5;
			if(mFollowerList==null||mFollowerList.size()==0)
				return;
			Collections.sort(mFollowerList,new Comparator<FollowerBean>(){

				@Override
					public int compare(FollowerBean s1, FollowerBean s2) {
						return Tools.getPinYin(s1.getNickName()).toLowerCase()
						.compareTo(Tools.getPinYin(s2.getNickName()).toLowerCase());
					}

				});
			mAdapter.setDatas(mFollowerList);
			break;
		case R.id.ll_rank:
			if(preSortPosition==4)
				break;
			preSortPosition=4;
			if(mFollowerList==null||mFollowerList.size()==0)
				return;
			Collections.sort(mFollowerList,new Comparator<FollowerBean>(){
				
				@Override
					public int compare(FollowerBean s1, FollowerBean s2) {
						return  Double.compare(s2.getRank(), s1.getRank());
					}
				
				});
			mAdapter.setDatas(mFollowerList);
			break;
		case R.id.ll_recent:
			if(preSortPosition==1)
				break;
			preSortPosition=1;
			if(mFollowerList==null||mFollowerList.size()==0)
				return;
			Collections.sort(mFollowerList,new Comparator<FollowerBean>(){
				
				@Override
					public int compare(FollowerBean s1, FollowerBean s2) {
						return  s2.getUpdateTime()>s1.getUpdateTime()?1:(s2.getUpdateTime()==s1.getUpdateTime()?0:-1);
					}

				});
			mAdapter.setDatas(mFollowerList);
			break;
		case R.id.ll_nearby:
			if(preSortPosition==0)
				break;
			preSortPosition=0;
			if(mFollowerList==null||mFollowerList.size()==0)
				return;
			Collections.sort(mFollowerList,new Comparator<FollowerBean>(){

				@Override
					public int compare(FollowerBean s1, FollowerBean s2) {
						MPoint mPoint1= MathLib.LatLon2Mercat(s1.getLat(), s1.getLng());
						MPoint mPoint2= MathLib.LatLon2Mercat(s2.getLat(), s2.getLng());
						int a1 =SearchLogic.getInstance().toCenterDis(mPoint1.x,mPoint1.y);
						int a2 =SearchLogic.getInstance().toCenterDis(mPoint2.x,mPoint2.y);
						return  a1-a2;
					}

				});
			mAdapter.setDatas(mFollowerList);
			break;
		case R.id.ll_like:
			if(preSortPosition==2)
				break;
			preSortPosition=2;
			if(mFollowerList==null||mFollowerList.size()==0)
				return;
			Collections.sort(mFollowerList,new Comparator<FollowerBean>(){
				
				@Override
					public int compare(FollowerBean s1, FollowerBean s2) {
						return  s2.getLikeNum()-s1.getLikeNum();
					}
				
			});
			mAdapter.setDatas(mFollowerList);
			break;
		case R.id.ll_view:
			if(preSortPosition==3)
				break;
			preSortPosition=3;
			if(mFollowerList==null||mFollowerList.size()==0)
				return;
			Collections.sort(mFollowerList,new Comparator<FollowerBean>(){
				
				@Override
					public int compare(FollowerBean s1, FollowerBean s2) {
						return  s2.getReadNum()-s1.getReadNum();
					}
				
			});
			mAdapter.setDatas(mFollowerList);
			break;
		}
		getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(98, Color.BLACK));
		if(preSortPosition==0)
		{
		}
	}
  
	/**
	 * Maps an ordering index from 0 to 5 to its popup label and returns null for any other value.
	 */
	private TextView getTextViewByPosition(int position){
		TextView textView = null;
		switch(position){
		case 0:
			textView = nearbyTv;
			break;
		case 1:
			textView = recentTv;
			break;
		case 2:
			textView = likeTv;
			break;
		case 3:
			textView = viewTv;
			break;
		case 4:
			textView = rankTv;
			break;
		case 5:
			textView = nameTv;
			break;
		}
		return textView;
	}

}
