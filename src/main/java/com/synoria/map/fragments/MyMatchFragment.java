/*
 * Shows the signed-in user's matches in a pull-to-refresh list, first from rows cached in a local
 * database and then from a network load that is saved back to that database. The network load
 * takes two requests: the first returns the match list, and the second fills in each match's
 * counts, rank, summary and photos. The background thread and the network callbacks report their
 * outcome only by sending one of four message codes to mHandler, which switches between the list,
 * progress, empty and failure views. Two lists are kept: defaultList, a name-sorted copy used by
 * search and filters, and mFollowerList, the working list that sort choices reorder in place and
 * hand to the adapter. A sort requested while the page is hidden is remembered and applied when
 * setUserVisibleHint reports the page visible.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.FollowerBean;
import com.synoria.bean.MPoint;
import com.synoria.bean.MrBoobuzIconBean;
import com.synoria.buz.R;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.db.MatchOperDb;
import com.synoria.map.MapActivity;
import com.synoria.map.adapters.FollowersAdpter;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.BoobuzParameter;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.pulltorefresh.library.ILoadingLayout;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives pull-to-refresh events from the list through OnRefreshListener2, and taps on the sort
 * and map buttons through onClick.
 */
public class MyMatchFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
	/**
	 * Looked up in the host activity's layout, not the fragment's own. It is shown while the sort
	 * popup is open and hidden again by the popup's dismiss listener.
	 */
	public View halfTransparentView;
	private PopupWindow sortPopWindow;
	private FollowersAdpter mAdapter;
	private ProgressBar mProgBar;
	private View noResultView;
	private View bottomView;
	private TextView firstTooltipTv;
	private TextView secondTooltipTv;
	/**
	 * Starts at 1 and is changed only by setSortType; setFilterCondition passes it on to
	 * BoobuzLogic.filterFollowers.
	 */
	private int sortType = 1;
	private String filterCondition = "";
	/**
	 * Holds the full result of the last network load in name order. filter() and
	 * setFilterCondition() read from it, so it must keep the unfiltered set.
	 */
	private List<FollowerBean> defaultList = new ArrayList<FollowerBean>();
	/**
	 * Mirrors the last value passed to setUserVisibleHint; while it is false, sortData only
	 * records the request.
	 */
	private boolean isVisibleToUser;
	private Activity mActivity;
	private View loadFailView;
	/**
	 * Message codes for mHandler: INIT_DATA after a completed network load, LOAD_FAIL after any
	 * request or JSON failure, NO_DATA when the server returns no results, and INIT_LOCAL after
	 * the database read.
	 */
	private static final int INIT_DATA = 1;
	private static final int LOAD_FAIL = 2;
	private static final int NO_DATA = 3;
	private static final int INIT_LOCAL = 4;

	/**
	 * A Handler built with no arguments uses the looper of the thread that constructs the
	 * fragment, so every view change below runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case INIT_DATA:
				// The bottom bar stays hidden from onCreateView until a load succeeds or comes
				// back empty.
				bottomView.setVisibility(View.VISIBLE);
				loadFailView.setVisibility(View.GONE);
				mProgBar.setVisibility(View.GONE);
				noResultView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// Saves the loaded list so that getLocalList can show it on the next start, before
				// the network answers.
				MatchOperDb.getInstance().saveOrUpdateAll(mFollowerList);
				mListView.onRefreshComplete();
				defaultList.clear();
				// A new ArrayList makes defaultList and mFollowerList separate lists that share
				// the same beans, so sorting one does not reorder the other.
				defaultList = new ArrayList<FollowerBean>();
				defaultList.addAll(mFollowerList);
				// A list with fewer than two rows needs no sort. Rows are ordered by the
				// lowercased pinyin of the nickname, so a name whose pinyin is "li" comes before
				// one whose pinyin is "wang".
				if (defaultList != null && defaultList.size() > 1) {
					Collections.sort(defaultList, new Comparator<FollowerBean>() {

						@Override
						public int compare(FollowerBean lhs, FollowerBean rhs) {
							return Tools.getPinYin(lhs.getNickName())
									.toLowerCase()
									.compareTo(
											Tools.getPinYin(rhs.getNickName())
													.toLowerCase());
						}
					});
				}
				// The adapter receives defaultList. mFollowerList keeps the server order until
				// sortData or setSort reorders it and hands it to the adapter.
				mAdapter.setDatas(defaultList);

				break;
			// A failed load shows the failure view only when no rows are shown, from the database
			// or an earlier load; otherwise those rows stay on screen.
			case LOAD_FAIL:
				mListView.onRefreshComplete();

				if ((localList == null || !(localList.size() > 0)) && mAdapter.getCount() == 0) {
					noResultView.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					mProgBar.setVisibility(View.GONE);
					loadFailView.setVisibility(View.VISIBLE);
				}
				break;
			case NO_DATA:
				bottomView.setVisibility(View.VISIBLE);
				// An empty result is also passed to the database, as null through saveOrUpdateAll,
				// and the no-result view replaces the list.
				MatchOperDb.getInstance().saveOrUpdateAll(null);
				mListView.onRefreshComplete();
				noResultView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mProgBar.setVisibility(View.GONE);
				loadFailView.setVisibility(View.GONE);
				break;
			case INIT_LOCAL:
				mListView.onRefreshComplete();
				// Cached rows are sorted by name and shown only when the database returned some. A
				// null or empty read leaves the views unchanged for the network result to set.
				if (localList != null && localList.size() > 0) {
					Collections.sort(localList, new Comparator<FollowerBean>() {

						@Override
						public int compare(FollowerBean lhs, FollowerBean rhs) {
							return Tools.getPinYin(lhs.getNickName())
									.toLowerCase()
									.compareTo(
											Tools.getPinYin(rhs.getNickName())
													.toLowerCase());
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
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		this.isVisibleToUser = isVisibleToUser;
		if (isToRefresh && isVisibleToUser) {
			isToRefresh = false;
			sortData(preSortPosition);
		}

		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Sorts mFollowerList through BoobuzLogic and scrolls back to the top. The adapter is
	 * refreshed only when it exists and the list has rows.
	 */
	public void setSortType(int sortType) {
		this.sortType = sortType;
		BoobuzLogic.getInstance().sortFollowers(mFollowerList, sortType);
		if (mAdapter != null && mFollowerList != null
				&& mFollowerList.size() > 0) {
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(0);
		}
	}

	/**
	 * Each call rebuilds mFollowerList from the full defaultList, so one filter replaces the
	 * previous one instead of narrowing it. When no rows are loaded, the condition is only stored.
	 */
	public void setFilterCondition(String filterCondition) {
		this.filterCondition = filterCondition;
		if (defaultList != null && defaultList.size() > 0) {
			mFollowerList = BoobuzLogic.getInstance().filterFollowers(
					defaultList, filterCondition, sortType);
			if (mAdapter != null) {
				mAdapter.setDatas(mFollowerList);
			}
		}
	}

	private PullToRefreshListView mListView;
	/**
	 * The working list. Each network load replaces it, the sort methods reorder it in place, a
	 * pull-down clears it, and an item tap points it at the adapter's current list.
	 */
	private List<FollowerBean> mFollowerList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		View view = inflater.inflate(R.layout.fragment_followers, container,
				false);

		mListView = (PullToRefreshListView) view.findViewById(R.id.listView);
		mListView.setOnRefreshListener(this);
		// Only the pull-down gesture is enabled, and onPullUpToRefresh is left empty.
		mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		ILoadingLayout start = mListView.getLoadingLayoutProxy(true, false);
		start.setPullLabel(mActivity.getString(com.dorlanor.R.string.pull_to_refresh_pull));
		start.setReleaseLabel(mActivity
				.getString(com.dorlanor.R.string.pull_to_refresh_release));
		start.setRefreshingLabel(mActivity
				.getString(com.dorlanor.R.string.pull_to_refresh_refreshing));
		mProgBar = (ProgressBar) view.findViewById(com.dorlanor.R.id.progress_img);
		firstTooltipTv = (TextView) view.findViewById(com.dorlanor.R.id.first_tooltip_tv);
		secondTooltipTv = (TextView) view.findViewById(com.dorlanor.R.id.second_tooltip_tv);
		mAdapter = new FollowersAdpter(mActivity,
				getString(com.dorlanor.R.string.sMatch));
		mListView.setAdapter(mAdapter);
		noResultView = view.findViewById(com.dorlanor.R.id.no_result_view);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				// Rows are read from the adapter's current list, which may be filtered or sorted,
				// so the tapped position lines up with what is on screen.
				mFollowerList = mAdapter.getDatas();
				// Position 1 is treated as the first data row. With 3 rows, positions 1 to 3 map
				// to indices 0 to 2, and position 4, the footer added below, returns early.
				if (position > mFollowerList.size()) {
					return;
				}
				FollowerBean bean = mFollowerList.get(position - 1);
				// The ids of all rows, in display order, are passed to the contact page together
				// with the tapped id.
				List<Long> userIdList = new ArrayList<Long>();
				for (int i = 0; i < mFollowerList.size(); i++) {
					userIdList.add(mFollowerList.get(i).getId());
				}
				ContactLogic.getInstance().jump2ContactInfopage(getActivity(),userIdList, bean.getId(),null);
			}

		});

		loadFailView = view.findViewById(R.id.layout_fail);
		// Tapping the failure view retries the network load and shows the progress bar while the
		// load runs.
		loadFailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initData();
				loadFailView.setVisibility(View.GONE);
				mProgBar.setVisibility(View.VISIBLE);
			}
		});

		bottomView = view.findViewById(R.id.layout_bottom);

		view.findViewById(R.id.layout_my_page).setOnClickListener(this);
		view.findViewById(com.dorlanor.R.id.layout_sort).setOnClickListener(this);
		// The bottom bar appears only after mHandler handles INIT_DATA or NO_DATA.
		bottomView.setVisibility(View.GONE);
		View footerView = LayoutInflater.from(mActivity).inflate(
				R.layout.list_footer_view, null);
		TextView footerTextView = (TextView) footerView
				.findViewById(R.id.more_text);
		// The footer has empty text and no divider, so it only adds a blank strip below the last
		// row.
		footerTextView.setText("");
		footerView.findViewById(com.dorlanor.R.id.bottom_divider).setVisibility(View.GONE);
		mListView.getRefreshableView().addFooterView(footerView);
		halfTransparentView = mActivity.findViewById(com.dorlanor.R.id.viewId);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (0 < SettingUtil.getInstance().loginSuccess()) {
			firstTooltipTv.setText(com.dorlanor.R.string.sNoMatch);
			secondTooltipTv.setText(com.dorlanor.R.string.sAddMatch);
			getLocalList();
			initData();
		} else {
			mProgBar.setVisibility(View.GONE);
			noResultView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);

			firstTooltipTv.setText(com.dorlanor.R.string.sFriendLogin);
			secondTooltipTv.setText(com.dorlanor.R.string.sFriendLoginTip);
		}
		typedArray = ThemeChangeLogic.getViewTyped(getActivity());
	}


	/**
	 * The first response must contain a "results" array, which Gson turns into FollowerBean
	 * objects. A missing or empty array sends NO_DATA. An unsuccessful flag, malformed JSON or a
	 * request failure sends LOAD_FAIL.
	 */
	public void initData() {
		long userId = SettingUtil.getInstance().loginSuccess();
		if (0 < userId) {
			HttpServicesImp.getInstance().getMyMatchs(userId,
					new HttpServicesImp.HttpRequestCallBack() {
						@Override
						public void onSuccess(String result, boolean isSuccess) {
							if (isSuccess) {
								try {
									JSONObject jsonObj = new JSONObject(result);
									JSONArray jsonArrays = jsonObj
											.optJSONArray("results");
									if (jsonArrays != null
											&& jsonArrays.length() > 0) {
										Gson gson = new Gson();
										mFollowerList = gson
												.fromJson(
														jsonArrays.toString(),
														new TypeToken<List<FollowerBean>>() {
														}.getType());
										if (mFollowerList != null
												&& mFollowerList.size() > 0) {
											// The rest of the work is posted to
											// SynoriaApplication.zorroHandler. It first builds one
											// MrBoobuzIconBean per match from its Mercator point,
											// which MathLib.LatLon2Mercat computes from the
											// match's latitude and longitude.
											SynoriaApplication.zorroHandler
													.post(new Runnable() {

														@Override
														public void run() {
															MrBoobuzIconBean[] mrBoobuzIconArray = new MrBoobuzIconBean[mFollowerList
																	.size()];
															for (int i = 0; i < mFollowerList
																	.size(); i++) {
																FollowerBean followerBean = mFollowerList
																		.get(i);
																MrBoobuzIconBean bean = new MrBoobuzIconBean();
																MPoint pt = MathLib.LatLon2Mercat(
																		followerBean
																				.getLat(),
																		followerBean
																				.getLng());
																bean.x = pt.x;
																bean.y = pt.y;
																// bIsMe is true only for a match whose id equals the
																// signed-in user's id. bMale is false only when
																// gender is 2.
																bean.bIsMe = followerBean
																		.getId() == SettingUtil
																		.getInstance()
																		.getUserId();
																bean.bMale = (followerBean
																		.getGender() == 2) ? false
																		: true;
																bean.bIsMyFollower = true;
																// Integer.parseInt throws on null or non-numeric
																// text, and the catch turns any such avatar into
																// type 0; category is handled the same way.
																try {
																	bean.nAvatarType = Integer
																			.parseInt(followerBean
																					.getAvatar());
																} catch (Exception e) {
																	bean.nAvatarType = 0;
																}
																bean.nHatType = followerBean
																		.getMiles();
																try {
																	bean.nProfileType = Integer
																			.parseInt(followerBean
																					.getCategory());
																} catch (Exception e) {
																	bean.nProfileType = 0;
																}
																bean.lBoobuzId = followerBean
																		.getId();
																bean.sImageUrl = followerBean
																		.getImage();
																bean.sNickName = followerBean
																		.getNickName();
																mrBoobuzIconArray[i] = bean;
															}
															final BoobuzParameter param = new BoobuzParameter();
															param.setUserId(SettingUtil
																	.getInstance()
																	.getUserId());

															// The second request names each match by its id as
															// poiId, with resource type 3. The local beans' own
															// poiId is reset to 0.
															List<BoobuzParamInfo> ids = new ArrayList<BoobuzParamInfo>();
															BoobuzParamInfo paramInfo;
															for (int i = 0; i < mFollowerList
																	.size(); i++) {
																FollowerBean tempFollowerBean = mFollowerList
																		.get(i);
																tempFollowerBean
																		.setPoiId(0);
																paramInfo = new BoobuzParamInfo();
																paramInfo
																		.setPoiId(tempFollowerBean
																				.getId());
																paramInfo
																		.setPoiResourceType(3);
																ids.add(paramInfo);
															}

															param.setIdArray(ids);
															param.setIdArray(ids);
															// The second request runs on a new thread. The id
															// list is serialized to JSON with Gson and sent with
															// the signed-in user's id.
															new Thread(
																	new Runnable() {
																		@Override
																		public void run() {
																			Tools.addDebuglog("DirectSocketFunction input parameters="
																					+ null);
																			HttpServicesImp
																					.getInstance()
																					.getOnlinePoiInfoList3(
																							SettingUtil
																									.getInstance()
																									.getUserId(),
																							new Gson()
																									.toJson(
																											param.getIdArray())
																									.toString(),
																							new HttpServicesImp.HttpRequestCallBack2() {
																								@Override
																								public void onSuccess(
																										String result,
																										boolean isSuccess) {
																									if (result != null) {
																										try {
																											// The raw response goes through
																											// CTopWnd.RevertJSONPhotoSequence before it is
																											// parsed as JSON.
																											String s = CTopWnd
																													.RevertJSONPhotoSequence(result);
																											JSONObject infoJsonObj = new JSONObject(
																													s);
																											JSONArray infoJsonArr = infoJsonObj
																													.optJSONArray("infor");
																											if (infoJsonArr != null
																													&& infoJsonArr
																															.length() > 0) {
																												FollowerBean bean;
																												int infoLen = infoJsonArr
																														.length();
																												int size = mFollowerList
																														.size();
																												// Each "infor" entry is matched to a bean by a
																												// linear scan on id, and break stops at the first
																												// hit. Entries with an unknown poiId change nothing.
																												// With 20 entries and 20 matches the scan makes at
																												// most 400 comparisons.
																												for (int i = 0; i < infoLen; i++) {
																													JSONObject infoObj = infoJsonArr
																															.optJSONObject(i);
																													long boobuzid = infoObj
																															.optLong("poiId");
																													for (int m = 0; m < size; m++) {
																														bean = mFollowerList
																																.get(m);
																														if (boobuzid == bean
																																.getId()) {
																															// optInt returns 0 for a missing key and optDouble
																															// returns NaN, so a missing "rank" becomes a NaN
																															// float.
																															bean.setLikeNum(infoObj
																																	.optInt("likeNum"));
																															bean.setTalkNum(infoObj
																																	.optInt("talkNum"));
																															bean.setReadNum(infoObj
																																	.optInt("readNum"));
																															bean.setRank((float) infoObj
																																	.optDouble("rank"));
																															JSONObject profileObj = infoObj
																																	.optJSONObject("profile");
																															if (profileObj != null) {
																																bean.setSummary(profileObj
																																		.optString("content"));
																															}
																															JSONArray array = infoObj
																																	.optJSONArray("poiPhotos");
																															if (array != null) {
																																List<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
																																for (int j = 0; j < array
																																		.length(); j++) {
																																	// getJSONObject throws JSONException when a photo
																																	// entry is not an object. The catch below then fails
																																	// the whole load, even though the first request
																																	// succeeded.
																																	JSONObject obj = array
																																			.getJSONObject(j);
																																	PhotoInfo photoInfo = new PhotoInfo();
																																	photoInfo
																																			.setPhotoId(obj
																																					.optLong("photoId"));
																																	photoInfo
																																			.setThumUrl(obj
																																					.optString("thumUrl"));
																																	photoInfo
																																			.setUrl(obj
																																					.optString("url"));
																																	photoInfo
																																			.setVideoUrl(obj
																																					.optString("videoUrl"));
																																	photoList
																																			.add(photoInfo);
																																}
																																bean.setPhoto(photoList);
																															}
																															break;
																														}
																													}
																												}
																												// INIT_DATA is sent whether or not extra details
																												// came back, so an empty "infor" array still shows
																												// the list with its basic fields.
																												mHandler.sendEmptyMessage(INIT_DATA);
																											} else {
																												mHandler.sendEmptyMessage(INIT_DATA);
																											}
																										} catch (JSONException e) {
																											e.printStackTrace();
																											mHandler.sendEmptyMessage(LOAD_FAIL);
																										}
																									} else {
																										// A null body is treated like a failed request.
																										mHandler.sendEmptyMessage(LOAD_FAIL);
																									}
																								}

																								@Override
																								public void onFailure(
																										HttpException exception,
																										String result) {
																									mHandler.sendEmptyMessage(LOAD_FAIL);
																								}
																							});
																		}
																	})
																	.start();
														}
													});
										}
									} else {
										mHandler.sendEmptyMessage(NO_DATA);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									mHandler.sendEmptyMessage(LOAD_FAIL);
								}
							} else {
								mHandler.sendEmptyMessage(LOAD_FAIL);
							}
						}

						@Override
						public void onFailure(HttpException exception,
								String result) {
							mHandler.sendEmptyMessage(LOAD_FAIL);
						}
					});
		} else {
			// This branch runs on the caller's thread, not through mHandler, and it leaves the
			// failure view as it is.
			noResultView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mProgBar.setVisibility(View.GONE);
		}
	}

	private String searchKey;

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	/**
	 * Matches when the nickname contains the key, ignoring case, so "an" matches both "Ann" and
	 * "Joanna". An empty key shows the full defaultList again. When nothing is loaded, the
	 * no-result view is shown whatever the key is.
	 */
	public void filter(String searchKey) {
		this.searchKey = searchKey;
		if (defaultList == null || defaultList.size() < 1) {
			noResultView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mProgBar.setVisibility(View.GONE);
			return;
		}

		if (TextUtils.isEmpty(searchKey)) {
			noResultView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mProgBar.setVisibility(View.GONE);
			mAdapter.setDatas(defaultList);
			return;
		}

		// Results go into a new list, so defaultList keeps every row for the next search.
		List<FollowerBean> filterList = new ArrayList<FollowerBean>();
		int allSize = defaultList.size();
		for (int i = 0; i < allSize; i++) {
			FollowerBean followerBean = defaultList.get(i);
			String nickName = followerBean.getNickName();
			// A row with an empty or null nickname never matches.
			if (!TextUtils.isEmpty(nickName)
					&& nickName.toLowerCase().contains(
							searchKey.toLowerCase())) {
				filterList.add(followerBean);
			}
			mAdapter.setDatas(filterList);
			if (filterList.size() == 0) {
				noResultView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mProgBar.setVisibility(View.GONE);
			} else {
				noResultView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mProgBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Written by the thread in getLocalList and read by mHandler for INIT_LOCAL and LOAD_FAIL.
	 */
	private List<FollowerBean> localList;

	/**
	 * Reads the cached matches off the calling thread. Sorting and display are left to mHandler
	 * when INIT_LOCAL arrives.
	 */
	private void getLocalList() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				localList = MatchOperDb.getInstance().getMatchList();
				mHandler.sendEmptyMessage(INIT_LOCAL);
			}
		}).start();
	}

	/**
	 * Index of the current sort: 0 by distance, 1 newest update first, 2 most likes, 3 most reads,
	 * 4 highest rank, 5 by name. It starts at 5, matching the name order that mHandler applies to
	 * each load, and it also selects the highlighted row in the popup.
	 */
	private int preSortPosition = 5;
	private TypedArray typedArray;
	private TextView nearbyTv;
	private TextView recentTv;
	private TextView likeTv;
	private TextView viewTv;
	private TextView rankTv;
	private TextView nameTv;
	/**
	 * Set when sortData is called while the page is hidden, and consumed by setUserVisibleHint.
	 */
	private boolean isToRefresh = false;

	/**
	 * The position is recorded even when the page is hidden. An empty list returns before the
	 * adapter is touched. A position outside 0 to 5 skips sorting, but the list is still handed to
	 * the adapter.
	 */
	public void sortData(int sortPosition) {

		this.preSortPosition = sortPosition;
		if (!isVisibleToUser) {
			isToRefresh = true;
			return;
		}

		switch (sortPosition) {
		case 0:
			if (mFollowerList == null || mFollowerList.size() == 0) {
				return;
			}
			Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
				@Override
				public int compare(FollowerBean lhs, FollowerBean rhs) {
					MPoint mPoint1 = MathLib.LatLon2Mercat(lhs.getLat(),
							lhs.getLng());
					MPoint mPoint2 = MathLib.LatLon2Mercat(rhs.getLat(),
							rhs.getLng());
					// Each match is ordered by its distance from the search center, as
					// SearchLogic.toCenterDis computes it from the Mercator point. The smaller
					// distance comes first, so a distance of 30 sorts ahead of 120.
					int a1 = SearchLogic.getInstance().toCenterDis(mPoint1.x,
							mPoint1.y);
					int a2 = SearchLogic.getInstance().toCenterDis(mPoint2.x,
							mPoint2.y);
					return a1 - a2;
				}
			});
			break;
		case 1:
			if (mFollowerList == null || mFollowerList.size() == 0) {
				return;
			}
			Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
				@Override
				public int compare(FollowerBean lhs, FollowerBean rhs) {
					// The long update times are compared directly rather than subtracted, because
					// a long difference cast to int could flip sign. The newest row comes first.
					return rhs.getUpdateTime() > lhs.getUpdateTime() ? 1
							: rhs.getUpdateTime() == lhs.getUpdateTime() ? 0
									: -1;
				}
			});
			break;
		case 2:
			if (mFollowerList == null || mFollowerList.size() == 0) {
				return;
			}
			Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
				@Override
				public int compare(FollowerBean lhs, FollowerBean rhs) {
					// Subtracting the like counts puts the larger count first, so 12 likes sorts
					// ahead of 5.
					return rhs.getLikeNum() - lhs.getLikeNum();
				}
			});
			break;
		case 3:
			if (mFollowerList == null || mFollowerList.size() == 0) {
				return;
			}
			Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
				@Override
				public int compare(FollowerBean lhs, FollowerBean rhs) {
					return rhs.getReadNum() - lhs.getReadNum();
				}
			});
			mAdapter.setDatas(mFollowerList);
			break;
		case 4:
			if (mFollowerList == null || mFollowerList.size() == 0) {
				return;
			}
			Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
				@Override
				public int compare(FollowerBean lhs, FollowerBean rhs) {
					// Float.compare gives NaN ranks a fixed place in the order, and with the
					// arguments reversed the highest rank comes first.
					return Float.compare(rhs.getRank(), lhs.getRank());
				}
			});
			break;
		case 5:
			if (mFollowerList == null || mFollowerList.size() == 0) {
				return;
			}
			Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
				@Override
				public int compare(FollowerBean lhs, FollowerBean rhs) {
					return Tools.getPinYin(lhs.getNickName()).toLowerCase()
							.compareTo(
									Tools.getPinYin(rhs.getNickName())
											.toLowerCase());
				}
			});
			break;
		}
		mAdapter.setDatas(mFollowerList);
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// The reload starts 500 ms after the pull. Both lists are cleared first, so filter()
		// treats the data as empty until INIT_DATA arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mFollowerList != null) {
					mFollowerList.clear();
				}
				defaultList.clear();
				initData();
			}
		}, 500);
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The popup is built and shown on first use. Later taps show the same popup again at the
		// offset stored in bottom.
		case com.dorlanor.R.id.layout_sort:
			if (sortPopWindow == null) {
				sortPopWindow();
			} else {
				Tools.setHalfTransparentIsShow(halfTransparentView, true);
				sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM
						| Gravity.LEFT, 0, bottom);
			}
			break;
		case R.id.layout_my_page:
			// Opens MapActivity from this fragment's activity.
			this.startActivity(new Intent(mActivity, MapActivity.class));
			break;

		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// typedArray was loaded in onActivityCreated and must not be read after it is recycled
		// here.
		typedArray.recycle();
	}

	/**
	 * Distance in pixels from the bottom edge at which the popup opens: 50 dp, converted in
	 * sortPopWindow before the popup is first shown.
	 */
	private int bottom;

	/**
	 * The popup is 160 dp wide. In landscape its height is the screen height minus bottom minus 60
	 * pixels, so with a 1080-pixel screen and bottom at 150 it is 870 pixels tall. In portrait it
	 * wraps its content.
	 */
	public void sortPopWindow() {
		sortPopWindow = new PopupWindow(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.sort_snapshot_dialog_layout, null);
		bottom = Tools.dip2px(getActivity(), 50);
		sortPopWindow.setWidth(Tools.dip2px(getActivity(), 160));

		if (Configuration.ORIENTATION_LANDSCAPE == getResources()
				.getConfiguration().orientation) {
			sortPopWindow.setHeight(Tools.getScreenHeight(getActivity())
					- bottom - 60);
		} else {
			sortPopWindow
					.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A background drawable is set together with outside touch, so a tap outside closes the
		// popup and fires the dismiss listener that hides the dim view.
		sortPopWindow.setFocusable(true);
		sortPopWindow.setTouchable(true);
		sortPopWindow.setBackgroundDrawable(getResources().getDrawable(
				com.dorlanor.R.drawable.bg_transparent));
		sortPopWindow.setOutsideTouchable(true);
		sortPopWindow.setContentView(view);
		sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM | Gravity.LEFT,
				0, bottom);
		Tools.setHalfTransparentIsShow(halfTransparentView, true);
		sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Tools.setHalfTransparentIsShow(halfTransparentView, false);
			}
		});
		view.findViewById(R.id.ll_nearby).setOnClickListener(sortListener);
		view.findViewById(R.id.ll_recent).setOnClickListener(sortListener);
		view.findViewById(R.id.ll_like).setOnClickListener(sortListener);
		view.findViewById(R.id.ll_view).setOnClickListener(sortListener);
		view.findViewById(R.id.ll_rank).setOnClickListener(sortListener);
		View nameView = view.findViewById(R.id.ll_name);
		nameView.setOnClickListener(sortListener);
		// The name row is made visible here, so this list offers all six sort choices.
		nameView.setVisibility(View.VISIBLE);

		nearbyTv = (TextView) view.findViewById(R.id.nearbyTv);
		recentTv = (TextView) view.findViewById(R.id.recentTv);
		likeTv = (TextView) view.findViewById(R.id.likeTv);
		viewTv = (TextView) view.findViewById(R.id.viewTv);
		rankTv = (TextView) view.findViewById(R.id.rankTv);
		nameTv = (TextView) view.findViewById(R.id.nameTv);
		// theme attribute 98: selected sort item text colour
		getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(98, Color.BLACK));
	}

	/**
	 * Closes the popup before applying the choice, and the popup's dismiss listener hides the dim
	 * view.
	 */
	private View.OnClickListener sortListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sortPopWindow.dismiss();
			setSort(v.getId());
		}
	};

	/**
	 * Resets the colour of the current choice, applies the new sort and highlights the new choice.
	 * Picking the current choice again leaves the list as it is. With no rows, the method returns
	 * after storing the new position and before the highlight step.
	 */
	private void setSort(int sortId) {
		// theme attribute 23: unselected sort item text colour
		getTextViewByPosition(preSortPosition)
				.setTextColor(typedArray.getColor(23, Color.BLACK));
		// Each case sorts the same way as the matching position in sortData, but runs even when
		// the page is hidden.
		switch (sortId) {
		case R.id.ll_rank:
			if (preSortPosition == 4) {
				break;
			}
			preSortPosition = 4;
			if (mFollowerList == null || mFollowerList.size() == 0) {
				return;
			}
			Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
				@Override
				public int compare(FollowerBean lhs, FollowerBean rhs) {
					return Float.compare(rhs.getRank(), lhs.getRank());
				}
			});
			mAdapter.setDatas(mFollowerList);
			break;
		case R.id.ll_name:
			if (preSortPosition == 5) {
				break;
			}
			preSortPosition = 5;
			if (mFollowerList == null || mFollowerList.size() == 0) {
				return;
			}
			Collections.sort(mFollowerList, new Comparator<FollowerBean>() {

				@Override
				public int compare(FollowerBean lhs, FollowerBean rhs) {
					return Tools.getPinYin(lhs.getNickName()).toLowerCase()
							.compareTo(
									Tools.getPinYin(rhs.getNickName())
											.toLowerCase());
				}
			});
			mAdapter.setDatas(mFollowerList);
			break;
		case R.id.ll_nearby:
			if (preSortPosition == 0) {
				break;
			}
			preSortPosition = 0;
			if (mFollowerList == null || mFollowerList.size() == 0) {
				return;
			}
			Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
				@Override
				public int compare(FollowerBean lhs, FollowerBean rhs) {
					MPoint mPoint1 = MathLib.LatLon2Mercat(lhs.getLat(),
							lhs.getLng());
					MPoint mPoint2 = MathLib.LatLon2Mercat(rhs.getLat(),
							rhs.getLng());
					int a1 = SearchLogic.getInstance().toCenterDis(mPoint1.x,
							mPoint1.y);
					int a2 = SearchLogic.getInstance().toCenterDis(mPoint2.x,
							mPoint2.y);
					return a1 - a2;
				}
			});
			mAdapter.setDatas(mFollowerList);
			break;
		case R.id.ll_recent:
			if (preSortPosition == 1) {
				break;
			}
			preSortPosition = 1;
			if (mFollowerList == null || mFollowerList.size() == 0) {
				return;
			}
			Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
				@Override
				public int compare(FollowerBean lhs, FollowerBean rhs) {
					return rhs.getUpdateTime() > lhs.getUpdateTime() ? 1
							: rhs.getUpdateTime() == lhs.getUpdateTime() ? 0
									: -1;
				}
			});
			mAdapter.setDatas(mFollowerList);
			break;
		case R.id.ll_like:
			if (preSortPosition == 2) {
				break;
			}
			preSortPosition = 2;
			if (mFollowerList == null || mFollowerList.size() == 0) {
				return;
			}
			Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
				@Override
				public int compare(FollowerBean lhs, FollowerBean rhs) {
					return rhs.getLikeNum() - lhs.getLikeNum();
				}
			});
			mAdapter.setDatas(mFollowerList);
			break;
		case R.id.ll_view:
			if (preSortPosition == 3) {
				break;
			}
			preSortPosition = 3;
			if (mFollowerList == null || mFollowerList.size() == 0) {
				return;
			}
			Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
				@Override
				public int compare(FollowerBean lhs, FollowerBean rhs) {
					return rhs.getReadNum() - lhs.getReadNum();
				}
			});
			mAdapter.setDatas(mFollowerList);
			break;

		default:
			break;
		}

		getTextViewByPosition(preSortPosition).setTextColor(
				typedArray.getColor(98, Color.BLACK));
		if (preSortPosition == 0) {
		}
	}

	/**
	 * Maps a sort position from 0 to 5 to its row label in the popup. Any other value gives null,
	 * and all six labels stay null until sortPopWindow has run once.
	 */
	private TextView getTextViewByPosition(int position) {
		TextView textView = null;
		switch (position) {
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
		default:
			break;
		}
		return textView;
	}
}
