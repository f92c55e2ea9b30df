/*
 * Shows a list of DiscoveryBean entries handed in through the Intent, and appends further pages
 * from the server each time the adapter reports that the last row was reached. The isBoobuz extra
 * picks one of two paths. One path uses ReviewBoobuzAdapter and a two-step fetch that merges
 * online POI details into objType 2 entries. The other uses DiscoveryAdapter and a fetch that
 * attaches trip POI info on SynoriaApplication.zorroHandler. Network callbacks only store the
 * batch in moreList and post LOAD_MORE_DATA, FAIL or NO_DATA to mHandler, which appends to mList,
 * updates the footer and clears isLoadingMore.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.adapters.DiscoveryAdapter;
import com.synoria.map.adapters.ReviewBoobuzAdapter;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.BoobuzParameter;
import com.synoria.map.bean.DiscoveryBean;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.views.SwipeBackActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;
import com.pulltorefresh.library.ILoadingLayout;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoveryActivity extends SwipeBackActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

	private Context mContext;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Read from the "isBoobuz" extra; it selects the title, the adapter and the fetch path in
	 * loadMoreData.
	 */
	private boolean isBoobuz;
	private TextView titleTv;
	private List<DiscoveryBean> mList = new ArrayList<DiscoveryBean>();
	private ListAdapter mAdapter;
	private View footerView;
	private View loadFailView;
	private View noResultView;
	/**
	 * Latest fetched batch: written on the network callbacks, enriched in place, then appended to
	 * mList by mHandler on LOAD_MORE_DATA.
	 */
	private List<DiscoveryBean> moreList;
	/**
	 * Next page to request; it starts at 2 and advances only on paths that deliver a batch.
	 */
	private int page = 2;
	/**
	 * Page size for the places path only; the isBoobuz path passes a literal 20.
	 */
	private int count = 20;
	private ListView refreshableView;
	private String footerTag = "footerview";
	private List<DiscoveryBean> intentList;
	/**
	 * Defaults to -1 when the extra is absent.
	 */
	private long userId;

	/**
	 * Order matters: getIntentData must run first because initView reads isBoobuz, and initData
	 * needs both the intent data and the refreshableView set in initView.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.buz.R.layout.activity_discovery);
	    mContext = this;
	    getIntentData();
	    initView();
	    initData();
	}

	private void initView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(com.synoria.buz.R.id.listview);
		// Proxy for the pull-from-start header, whose labels are set further down.
		ILoadingLayout start = pullToRefreshListView.getLoadingLayoutProxy(true, false);
		// With pulling disabled, paging is driven only by the adapter's ScrollToLastCallback.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullToRefreshListView.setOnRefreshListener(this);
		refreshableView = pullToRefreshListView.getRefreshableView();
		footerView = LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.list_footer_view, null);
		footerView.setTag(footerTag);
		// Passing null still makes the view clickable, so a tap on the footer area itself triggers
		// nothing.
		footerView.setOnClickListener(null);
		start.setPullLabel(getString(R.string.pull_to_refresh_pull));// 滑动时提示
		start.setReleaseLabel(getString(R.string.pull_to_refresh_release));// 达到指定位置释放时提示
		start.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing));// 刷新时提示
		
		TextView titleTv = (TextView)findViewById(R.id.top_bar_title);
		if(isBoobuz){
			titleTv.setText(R.string.sReviews);
		}else {
			titleTv.setText(R.string.sPlaces);
		}
	}
	/**
	 * The adapter keeps a reference to mList, so batches later appended by mHandler show after
	 * notifyDataSetChanged; both adapters get the same userId, callback and list view.
	 */
	private void initData() {
		if(intentList!=null){
			mList.addAll(intentList);
		}
		if(isBoobuz){
			mAdapter = new ReviewBoobuzAdapter(this, mList);
			((ReviewBoobuzAdapter)mAdapter).setUserId(userId);
			((ReviewBoobuzAdapter)mAdapter).setCallback(callback);
			((ReviewBoobuzAdapter)mAdapter).setListView(refreshableView);
		}else {
			mAdapter = new DiscoveryAdapter(this, mList);
			((DiscoveryAdapter)mAdapter).setUserId(userId);
			((DiscoveryAdapter)mAdapter).setListView(refreshableView);
			((DiscoveryAdapter)mAdapter).setCallback(callback);
		}
		pullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
	}
	
	private void addFooterView(String text){
		// A footer scrolled off the list is not found by its tag, so it is removed before it is added.
		View viewWithTag = refreshableView.findViewWithTag(footerTag);
		if(viewWithTag==null){
			refreshableView.removeFooterView(footerView);
			refreshableView.addFooterView(footerView);
		}
		// The reload listener below is attached only when the footer is set to sReload, and it
		// stays attached afterwards.
		final TextView textView = (TextView) footerView.findViewById(com.synoria.buz.R.id.more_text);
		if(text!=null){
			textView.setText(text);
		}
		if(text.equals(mContext.getString(R.string.sReload))){
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The text check makes a second tap during loading a no-op, because the text
					// has already switched to sLoading.
					if(textView.getText().toString().equals(mContext.getString(R.string.sReload))){
						textView.setText(mContext.getString(R.string.sLoading));
						loadMoreData();
					}
				}
			});
		}
	}
	
	private void getIntentData(){
		Intent intent = getIntent();
		isBoobuz = intent.getBooleanExtra("isBoobuz",false);
		// Unchecked cast of the serialized "list" extra; when it is null, initData starts with an
		// empty mList.
		intentList = (List<DiscoveryBean>) intent.getSerializableExtra("list");
		userId = intent.getLongExtra("userId", -1);
	}
	
	/**
	 * Called by the adapters when the last row is shown; the two flags block a new request while
	 * one is in flight or after NO_DATA.
	 */
	ScrollToLastCallback callback = new ScrollToLastCallback() {
		
		@Override
		public void onScrollToLast(Integer pos) {
			if(!isLoadingMore&&!isScrollBottom){
				isLoadingMore = true;
				addFooterView(getString(R.string.loading));
				loadMoreData();
			}
		}
	};

	/**
	 * Set once NO_DATA arrives and never reset, so scrolling stops requesting pages.
	 */
	private boolean isScrollBottom = false;
	private boolean isLoadingMore = false;
	private final int NO_DATA = 3;
	private final int LOAD_MORE_DATA = 1;
	private final int FAIL = 2;

	/**
	 * Only posts an empty runnable, so a refresh from here changes no data.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		mHandler.postDelayed(new Runnable() {
			public void run() {
			}
		}, 500);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		mHandler.postDelayed(new Runnable() {
			public void run() {
			}
		}, 500);
	}

	/**
	 * Created on the main thread during activity construction, so handleMessage runs on the UI
	 * thread, the only place mList grows after initData.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_MORE_DATA:
				isLoadingMore = false;
				mList.addAll(moreList);
				if(mAdapter instanceof ReviewBoobuzAdapter){
					((ReviewBoobuzAdapter)mAdapter).notifyDataSetChanged();
				}else {
					((DiscoveryAdapter)mAdapter).notifyDataSetChanged();
				}
				pullToRefreshListView.onRefreshComplete();
				break;
			case FAIL:
				isLoadingMore = false;
				addFooterView(mContext.getString(R.string.sReload));
				pullToRefreshListView.onRefreshComplete();
				break;
			case NO_DATA:
				isLoadingMore = false;
				// The footer turns into the no-more-data label, and the callback guard now rejects
				// any further load.
				isScrollBottom = true;
                addFooterView(mContext.getString(R.string.sNoMoreData));
                pullToRefreshListView.onRefreshComplete();
                break;
			default:
				break;
			}
		}
	};

	private void loadMoreData() {
		// First request fetches discovery entries; objType 2 entries then need a second request
		// for their POI details before the batch is shown.
		if (isBoobuz) {//获取更多的Boobuz
			HttpServicesImp.getInstance().discoverNewFriends(userId, "2,3", "1", page, 20, new HttpServicesImp.HttpRequestCallBack2() {
				
				@Override
				public void onSuccess(String result, boolean isSuccess) {
					// Both fetch paths pass the raw response through RevertJSONPhotoSequence
					// before parsing it as JSON.
					String result2 = CTopWnd.RevertJSONPhotoSequence(result);
					try {
						JSONArray infoArray = new JSONObject(result2).optJSONArray("info");
						// An empty or missing "info" array ends paging without advancing page.
						if(infoArray==null||infoArray.length()==0){
							mHandler.sendEmptyMessage(NO_DATA);
						}else {
							Gson gson = new Gson();
							moreList = gson.fromJson(infoArray.toString(), new TypeToken<List<DiscoveryBean>>() {}.getType());
							final BoobuzParameter param = new BoobuzParameter();
							param.setUserId(SettingUtil.getInstance().getUserId());
							// Collects one BoobuzParamInfo per objType 2 entry, using objId as the
							// POI id with resource type 2.
							List< BoobuzParamInfo> ids = new ArrayList<>();
							for (int i = 0; i < moreList.size(); i++) {
								DiscoveryBean discoveryBean = moreList.get(i);
								if(discoveryBean.getObjType()==2){
									BoobuzParamInfo paramInfo = new BoobuzParamInfo();
									paramInfo.setPoiId(discoveryBean.getObjId());
									paramInfo.setPoiResourceType(2);
									ids.add(paramInfo);
								}
							}
							// For example, a batch of 20 entries with no objType 2 skips the
							// second request: page goes from 2 to 3 and the batch is shown as
							// parsed.
							if(ids.size()==0){//不用请求POI信息了
								page++;
								mHandler.sendEmptyMessage(LOAD_MORE_DATA);
								return;
							}
							param.setIdArray(ids);
							final Gson g = new Gson();
							HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), g.toJson(param.getIdArray()).toString(), new HttpServicesImp.HttpRequestCallBack2() {
								@Override
								public void onSuccess(String result, boolean isSuccess) {
									if(isSuccess){
										if (!TextUtils.isEmpty(result)) {// 在线找到了local对应的poi
											try {
												String result2 = CTopWnd.RevertJSONPhotoSequence(result);
												// This response keeps its array under the key
												// "infor".
												JSONArray infoArray = new JSONObject(result2).optJSONArray("infor");
												if (infoArray != null && infoArray.length() > 0) {
													List<PoiOnlineInfoBean> poiOnlineInfoList = new ArrayList<>();
													poiOnlineInfoList = g.fromJson(infoArray.toString(), new TypeToken<List<PoiOnlineInfoBean>>() {
													}.getType());
													// Matches each online POI to every objType 2 entry
													// with the same id and copies x/y, the profile
													// content as snapshot name, and the photos; entries
													// with no match keep their parsed values.
													for (int i = 0; i < poiOnlineInfoList.size(); i++) {
														PoiOnlineInfoBean poiOnlineInfoBean = poiOnlineInfoList.get(i);
														for(int j = 0; j < moreList.size();j++){
															DiscoveryBean discoveryBean = moreList.get(j);
															if(discoveryBean.getObjType()!=2){
																continue;
															}
															if(discoveryBean.getObjId()==poiOnlineInfoBean.getPoiId()){
																PoiGenInfoBean genInfo = poiOnlineInfoBean.getGenInfo();
																if(genInfo!=null){
																	discoveryBean.setX(genInfo.getX());
																	discoveryBean.setY(genInfo.getY());
																}
																ProfileBean profile = poiOnlineInfoBean.getProfile();
																if(profile!=null){
																	discoveryBean.setSnapshotName(profile.getContent());
																}
																discoveryBean.setPoiPhotos(poiOnlineInfoBean.getPhotos());
															}
														}
													}
													//更新完毕，通知点上去刷新
													page++;
													mHandler.sendEmptyMessage(LOAD_MORE_DATA);
												} else {// 在线找不到local
													if(isSuccess){
														page++;
														mHandler.sendEmptyMessage(LOAD_MORE_DATA);
													}else {
														mHandler.sendEmptyMessage(FAIL);
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
												mHandler.sendEmptyMessage(FAIL);
											}
										}else {//服务器没响应
											page++;
											mHandler.sendEmptyMessage(LOAD_MORE_DATA);
										}
									}else {
										mHandler.sendEmptyMessage(FAIL);
									}
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									mHandler.sendEmptyMessage(FAIL);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(FAIL);
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					mHandler.sendEmptyMessage(FAIL);
				}
			});
		} else {//获取更多的Places
			// Places request uses objType "1" with a fixed set of discover types and the count
			// page size.
			String objType = 1+"";
			String discoverTypes = "101,102,103,105";
			HttpServicesImp.getInstance().discoverNewFriends(userId, objType, discoverTypes, page, count, new HttpServicesImp.HttpRequestCallBack2() {

				@Override
				public void onSuccess(String result, boolean isSuccess) {
					if(isSuccess){
						// page advances before parsing; for example, page 3 becomes 4, and if
						// parsing throws it returns to 3 so a reload asks for the same page.
						page++;
						try {
							String result2 = CTopWnd.RevertJSONPhotoSequence(result);
							JSONArray infoArray = new JSONObject(result2).optJSONArray("info");
							if(infoArray==null||infoArray.length()==0){
								mHandler.sendEmptyMessage(NO_DATA);
							}else {
								Gson gson = new Gson();
								moreList = gson.fromJson(infoArray.toString(), new TypeToken<List<DiscoveryBean>>() {}.getType());
								if(moreList==null||moreList.size()==0){
									mHandler.sendEmptyMessage(NO_DATA);
									return;
								}
								// Trip lookups run on zorroHandler, and LOAD_MORE_DATA is posted
								// only after the loop, so mHandler receives a fully enriched
								// batch.
								SynoriaApplication.zorroHandler.post(new Runnable() {

									@Override
									public void run() {
										for (int i = 0; i < moreList.size(); i++) {
											DiscoveryBean bean = moreList.get(i);
											StaticPOIInfo info = new StaticPOIInfo();
											info.m_nStaticLat = bean.getPoiLat();
											info.m_nStaticLng = bean.getPoiLng();
											info.m_sStaticName = bean.getPoiName();
											int poiId = CTopWnd.GetPoiIDByStaticInfo(info);
											// A poiId of 0 means no POI matched the name and
											// coordinates, so tripInfo stays unset for that entry.
											if(poiId!=0){
												TripPoiInfoBean tripPoi = CTopWnd.GetTourPoiDescById(poiId);
												bean.setTripInfo(tripPoi);
											}
										}
										mHandler.sendEmptyMessage(LOAD_MORE_DATA);
									}
								});
							}
						}catch(Exception e){
							e.printStackTrace();
							page--;
							mHandler.sendEmptyMessage(FAIL);
						}
					}else {
						mHandler.sendEmptyMessage(FAIL);
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					mHandler.sendEmptyMessage(FAIL);
				}
			});
		}
	}

}
