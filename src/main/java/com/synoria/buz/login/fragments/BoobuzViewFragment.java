/*
 * Shows the signed-in user's own profile page, or a login prompt when no user id is stored.
 * onCreateView prepares the info-bar item and detail bean, then showView calls initView, which
 * builds the top view, the moment, place and review lists and the bottom page view, guarded by
 * isLoadData and isFillBottom. Two network requests fill shared fields; their results reach the
 * main thread as mHanler messages and are pushed into whichever views already exist. A tab
 * callback moves the single top view between lists as their header and toggles which container is
 * visible, and logout clears the guards so the next showView rebuilds everything.
 */
package com.synoria.buz.login.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.buz.R;
import com.synoria.map.ImageTextActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.utils.Constant;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.BoobuzBottomView;
import com.synoria.views.BoobuzTopView;
import com.synoria.views.PoiDetailViews.BoobuzMomentView;
import com.synoria.views.PoiDetailViews.BoobuzPlaceView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks from the login button reach onClick because onCreateView registers this fragment as its
 * listener.
 */
public class BoobuzViewFragment extends Fragment implements View.OnClickListener{
	private boolean isPlaying = false;	
	private Timer timer = new Timer();
	private Context mContext;
	private ViewPager viewPager;
	/**
	 * Set by the first initView call even when no user id is stored, and cleared only by logout;
	 * while true, initView does nothing.
	 */
	private boolean isLoadData = false;
	private View rootView;
	private View boobuz_view;
	private View loginView;
	private BitmapUtils bitmapUtils;

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView already assigned this, since the fragment lifecycle runs it before this
		// callback; this keeps the reference current.
		mContext = getActivity();
	}

	/**
	 * Order matters: the containers are looked up first because the lists are added to them, and
	 * the top view must exist before fillBottomView adds it as a header. With a user id of zero or
	 * less, only the flag and the container fields are set.
	 */
	public void initView(View view) {
		if (!isLoadData) {
			isLoadData = true;
			pageContainer = (LinearLayout) view.findViewById(R.id.page_container);
			reviewContainer = (LinearLayout) view.findViewById(R.id.review_container);
			placeContainer = (LinearLayout) view.findViewById(R.id.place_container);
			momentContainer = (LinearLayout) view.findViewById(R.id.moment_container);
			pageBottomContainer = (LinearLayout) view.findViewById(R.id.page_bottom_container);
			placeBottomContainer = (LinearLayout) view.findViewById(R.id.place_bottom_container);
			momentBottomContainer = (LinearLayout) view.findViewById(R.id.moment_bottom_container);
			reviewBottomContainer = (LinearLayout) view.findViewById(R.id.review_bottom_container);
			// Re-read because the stored id may have changed since onCreateView ran.
			m_lBoobuzUserId = SettingUtil.getInstance().getUserId();
			if( m_lBoobuzUserId > 0){					
				mInfoItem.m_lBoobuzUserId = m_lBoobuzUserId;
				poiDetailInfoBean.m_lBoobuzUserId = m_lBoobuzUserId;
				boobuzTopView =  new BoobuzTopView(mContext,mInfoItem,clickCallBack);
				// onlinePictures is still empty at this point; loadBoobuzInfo calls getPicture
				// again once photos arrive.
				boobuzTopView.getPicture(poiDetailInfoBean,onlinePictures);
				boobuzMomentView = new BoobuzMomentView(mContext,mInfoItem.m_lBoobuzUserId);
				momentBottomContainer.addView(boobuzMomentView);

				// The same list class serves both the place and review lists, built with 0 here
				// and 1 below, and setUserId gets the same number.
				boobuzPlaceView = new BoobuzPlaceView(mContext, 0,mInfoItem.m_lBoobuzUserId);
				boobuzPlaceView.setUserId(m_lBoobuzUserId, 0);
				placeBottomContainer.addView(boobuzPlaceView);

				boobuzReviewView = new BoobuzPlaceView(mContext,1 ,mInfoItem.m_lBoobuzUserId);
				boobuzReviewView.setUserId(m_lBoobuzUserId, 1);
				reviewContainer.addView(boobuzReviewView);
				// The requests are started before fillBottomView, but their results come back
				// later as handler messages. fillBottomView copies any beans that have already
				// arrived, and the handler path checks each view for null, so the results land in
				// either order.
				getOnlinePoiInfor();
				getBoobuzInfo();
				fillBottomView();

				// The review bar opens the same editor as submit, and also passes the trip id and
				// moment type. The result, code 206, goes to the hosting activity, not to this
				// fragment.
				view.findViewById(R.id.layout_bottom_review).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, ImageTextActivity.class);
						intent.putExtra("momentType",mInfoItem.momentType);
						intent.putExtra("isPoi", true);
						intent.putExtra("poiType", mInfoItem.m_OrigPoitype);
						intent.putExtra("tripId", mInfoItem.m_lTripId);
						// The int id is cast so that the extra is stored as a long.
						intent.putExtra("poiId", (long)mInfoItem.m_nPoiId);
						if(poiDetailInfoBean != null){
							intent.putExtra("poiDetailBean",poiDetailInfoBean);
							if(poiDetailInfoBean.m_bOnlinePOI){
								// Online detail beans open the editor with style 19; any other
								// bean opens it with style 6.
								intent.putExtra("style",19);
							}else{
								intent.putExtra("style",6);
							}
						}
						((Activity)mContext).startActivityForResult(intent,206);
					}
				});
			}			
		}
	}

	/**
	 * All four views must be non-null, which holds once initView has run for a signed-in user; the
	 * tab callback calls this only then.
	 */
	public void removeHeaderViews(){
		boobuzBottomView.removeHeaderView();
		boobuzMomentView.removeHeaderView();
		boobuzReviewView.removeHeaderView();
		boobuzPlaceView.removeHeaderView();
	}

	/**
	 * Builds the bottom page view once per login. Each bean is passed only if a network result
	 * already filled it; later results are pushed directly by loadBoobuzInfo and
	 * getBoobuzInfoSuccess.
	 */
	public void fillBottomView(){
		if (!isFillBottom){
			isFillBottom = true;
			boobuzBottomView = new BoobuzBottomView(mContext,mInfoItem,false);
			// The top view starts as the header of the page list, so the page layout is what shows
			// first.
			boobuzBottomView.addHeaderView(boobuzTopView);
			if(profileBean != null){
				boobuzBottomView.setOnlinePhotoData(profileBean);
			}
			if(poiDetailInfoBean != null){
				boobuzBottomView.setPoiDetailInfoBean(poiDetailInfoBean);
			}
			if(poiGenInfoBean != null){
				boobuzBottomView.setOnlineBaseData(poiGenInfoBean);
			}	
			if(boobuzProfilebean != null || boobuzInfoBean != null){
				boobuzBottomView.setProfileDetailBean(boobuzProfilebean,boobuzInfoBean);
			}
			pageBottomContainer.addView(boobuzBottomView);
		}
	}
	
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The pager belongs to the host activity; the login button uses it to jump to page 0.
		viewPager = (ViewPager) getActivity().findViewById(R.id.viewpager);
		// With a null parent, layout parameters from the layout's root element are not applied.
		rootView = inflater.inflate(R.layout.boobuz_view_fragment,null);
		// Must exist before showView, because initView hands this list to the top view.
		onlinePictures = new ArrayList<PhotoInfo>();
		m_lBoobuzUserId = SettingUtil.getInstance().getUserId();
		boobuz_view = rootView.findViewById(R.id.boobuz_view);
		loginView = rootView.findViewById(R.id.login_view);
		login = (Button) rootView.findViewById(R.id.login);
		login.setOnClickListener(this);
		submit = rootView.findViewById(R.id.submit);
		// Both objects must exist before showView, since initView writes the user id into each of
		// them.
		initInfobarItem();
		this.initPoiDetailbean();
		point = CTopWnd.GetPosition();
		centerx = point.x;
		centery = point.y;
		mContext = getActivity();
		bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true,Tools.getPhotoPath(mContext));
		showView();
		return rootView;
	}
	
	/**
	 * Same editor launch as the review bar's listener, without the trip id and moment type.
	 */
	private void submit() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ImageTextActivity.class);
		intent.putExtra("isPoi", true);
		intent.putExtra("poiType", mInfoItem.m_OrigPoitype);
		intent.putExtra("poiId", (long)mInfoItem.m_nPoiId);	
		if(poiDetailInfoBean != null){
			intent.putExtra("poiDetailBean",poiDetailInfoBean);
			if(poiDetailInfoBean.m_bOnlinePOI){
				intent.putExtra("style",19);
			}else{
				intent.putExtra("style",6);
			}
		}
		((Activity)mContext).startActivityForResult(intent,206);
	}
	
	public void flushData(){
		// Cleared first because loadBoobuzInfo appends photos; without this, a refetch would list
		// every photo twice.
		onlinePictures.clear();
		if(mViewPager != null){
			mViewPager.setAdapter(poiAdapter);
		}
		if(preImg != null){
			preImg.setVisibility(View.GONE);
		}
		if(nextImg != null){
			nextImg.setVisibility(View.GONE);
		}
		// Only the two fetches are repeated; the views built by initView stay in place.
		getOnlinePoiInfor();	
		getBoobuzInfo();
	}
	
	public void showView() {
		// Reads the id again on each call, so calling this after a login switches from the prompt
		// to the profile. The null check covers calls made before onCreateView has inflated the
		// layout.
		m_lBoobuzUserId = SettingUtil.getInstance().getUserId();
		if (boobuz_view != null && loginView != null) {
			if(m_lBoobuzUserId > 0){
				initView(rootView);
				boobuz_view.setVisibility(View.VISIBLE);
				loginView.setVisibility(View.GONE);
			}else{
				boobuz_view.setVisibility(View.GONE);
				loginView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initPoiDetailbean(){
		poiDetailInfoBean = new POIDetailInfoBean();
		poiDetailInfoBean.m_lBoobuzUserId = m_lBoobuzUserId;
		// A stored gender of 1 gives category 1003, and any other value gives 1004.
		if (SettingUtil.getInstance().getGender() == 1) {
			poiDetailInfoBean.m_nPoiCategory = 1003;
		} else {
			poiDetailInfoBean.m_nPoiCategory = 1004;
		}

	}

	private void initInfobarItem(){
		mInfoItem = new InfoBarItem();
		mInfoItem.m_OrigPoitype = Constant.POI_TYPE_BOOBUZ;
		mInfoItem.m_lBoobuzUserId = SettingUtil.getInstance().getUserId();
	}

	private void getOnlinePoiInfor(){
		// Nothing is requested without a stored user id, or unless Wi-Fi is up or the 4G live
		// setting is on.
		if(SettingUtil.getInstance().getUserId() != 0){
			if(Utils.isWifiOk() || SettingUtil.getInstance().is4GLiveFuncOpen()){
				List<BoobuzParamInfo> infoList = new ArrayList<BoobuzParamInfo>();
				BoobuzParamInfo info = new BoobuzParamInfo();
				// The user's own id serves as the poi id in the single request entry, with
				// resource type 3.
				info.setPoiId(SettingUtil.getInstance().getUserId());
				info.setPoiResourceType(3);
				infoList.add(info);

				HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(),new Gson().toJson(infoList),new HttpServicesImp.HttpRequestCallBack2() {
					@Override
					public void onSuccess(final String result, boolean isSuccess) {
						if(isSuccess){
							// Parsing runs on a new thread, and only the first element of the
							// "infor" array is used. The field is written here and read on the
							// main thread after the ONLINE_INFO message; a missing or empty array
							// sends no message.
							new Thread(new Runnable() {
								public void run() {
									final String resultStr = CTopWnd.RevertJSONPhotoSequence(result);
									try {
										JSONArray array = new JSONObject(resultStr).optJSONArray("infor");
										if(array != null && array.length() != 0){
											JSONObject object = array.getJSONObject(0);
											onlinePoiInfoBean =  new Gson().fromJson(object.toString(), PoiOnlineInfoBean.class);
											mHanler.sendEmptyMessage(ONLINE_INFO);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
						}
					}
					// Failures are ignored, so the page keeps whatever it already shows.
					@Override
					public void onFailure(HttpException exception, String result) {

					}
				});
			}
		}
	} 

	/**
	 * pos is the view id of a tab. Tapping the tab that is already selected does nothing.
	 * Otherwise every list scrolls to the top, and the one top view is detached and then attached
	 * as header of the chosen list, because a view can have only one parent. Assumes initView has
	 * built the views.
	 */
	ClickCallBack clickCallBack = new ClickCallBack() {
		@Override
		public void onCallBack(int pos) {
			if(selectBtnId != pos){
				selectBtnId = pos;
				if(boobuzTopView != null){
					boobuzTopView.changeSelectBar(pos);
				}
				if(boobuzBottomView != null){
					boobuzBottomView.scroll2Top();
				}
				if(boobuzReviewView !=null){
					boobuzReviewView.scroll2Top();
				}
				if(boobuzPlaceView != null){
					boobuzPlaceView.scroll2Top();
				}
				ViewParent viewpai = boobuzTopView.getParent();
				switch (pos) {
				case R.id.action_page:					
					// Header removal from every list comes first; if the top view still has a
					// parent, it is removed from it directly before being re-added.
					removeHeaderViews();
					if(viewpai != null){
						((ViewGroup)viewpai).removeView(boobuzTopView);
					}
					boobuzBottomView.addHeaderView(boobuzTopView);
					pageContainer.setVisibility(View.VISIBLE);
					momentContainer.setVisibility(View.GONE);
					reviewContainer.setVisibility(View.GONE);
					placeContainer.setVisibility(View.GONE);
					break;
				case R.id.action_place:					
					removeHeaderViews();
					if(viewpai != null){
						((ViewGroup)viewpai).removeView(boobuzTopView);
					}
					boobuzPlaceView.addHeaderView(boobuzTopView);
					placeContainer.setVisibility(View.VISIBLE);
					momentContainer.setVisibility(View.GONE);
					pageContainer.setVisibility(View.GONE);
					reviewContainer.setVisibility(View.GONE);
					break;
				case R.id.action_moment:					
					removeHeaderViews();
					if(viewpai != null){
						((ViewGroup)viewpai).removeView(boobuzTopView);
					}
					boobuzMomentView.addHeaderView(boobuzTopView);
					placeContainer.setVisibility(View.GONE);
					momentContainer.setVisibility(View.VISIBLE);
					pageContainer.setVisibility(View.GONE);
					reviewContainer.setVisibility(View.GONE);
					break;
				case R.id.action_review:					
					removeHeaderViews();
					if(viewpai != null){
						((ViewGroup)viewpai).removeView(boobuzTopView);
					}
					boobuzReviewView.addHeaderView(boobuzTopView);
					placeContainer.setVisibility(View.GONE);
					momentContainer.setVisibility(View.GONE);
					pageContainer.setVisibility(View.GONE);
					reviewContainer.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	};

	private boolean isFillBottom = false;
	private BoobuzTopView boobuzTopView;
	private BoobuzBottomView boobuzBottomView;
	private ProgressBar likeProgress;
	private TextView showLikeNumberText;
	private Button login;
	private View submit;
	/**
	 * Starts at 0, which matches no tab id, so the first tap on any tab runs the switch.
	 */
	private int selectBtnId ;
	private LinearLayout placeContainer;
	private LinearLayout momentContainer;
	private LinearLayout pageContainer;
	private LinearLayout reviewContainer;
	private LinearLayout momentBottomContainer;
	private LinearLayout placeBottomContainer;
	private LinearLayout reviewBottomContainer;
	private LinearLayout pageBottomContainer;
	private BoobuzMomentView boobuzMomentView;
	private BoobuzPlaceView boobuzReviewView;
	private BoobuzPlaceView boobuzPlaceView;


	private boolean isLike ;
	private String title;
	private float centerx;
	private float centery;
	private long m_lBoobuzUserId;
	private POIDetailInfoBean poiDetailInfoBean;
	private InfoBarItem mInfoItem;
	private MPoint point;
	private PoiViewPagerAdapter poiAdapter;
	private ViewPager mViewPager;
	private List<PhotoInfo> onlinePictures;
	private int numPicture;
	private PoiOnlineInfoBean onlinePoiInfoBean;
	private ImageView preImg;
	private ImageView nextImg;
	private PoiGenInfoBean poiGenInfoBean;
	private ProfileBean profileBean;
	private POIDetailInfoBean boobuzProfilebean;
	private BoobuzInfoBean boobuzInfoBean;

	/**
	 * Message codes for mHanler. GET_BOOBUZ_INFO_FAINED reaches the default branch, so a failed
	 * profile fetch changes nothing on screen.
	 */
	private final int ONLINE_INFO = 9;
	private final int PIC_CHANGE =10;
	private final int BOOBUZ_INFO = 12;
	private final int GET_BOOBUZ_INFO_FAINED = 15;

	/**
	 * A Handler built without a Looper binds to the thread that constructs the fragment, normally
	 * the main thread, so results from worker threads touch views here.
	 */
	Handler mHanler = new Handler(){
		public void handleMessage(Message msg) {
			final String obj = (String) msg.obj;
			switch (msg.what) {
			case ONLINE_INFO:
				loadBoobuzInfo(onlinePoiInfoBean);
				break;
			case PIC_CHANGE:
				mViewPager.setCurrentItem(msg.arg1);
				break;
			case BOOBUZ_INFO:
				getBoobuzInfoSuccess();
				break;
			default:
				break;
			}
		};
	} ;	

	/**
	 * Uses the user id stored in poiDetailInfoBean by initPoiDetailbean. Only the first list entry
	 * is kept; an empty array sends nothing, and a JSON error or a network failure sends the
	 * failure code.
	 */
	private void getBoobuzInfo() {
		HttpServicesImp.getInstance().getBoobuzInforList(poiDetailInfoBean.m_lBoobuzUserId+"", new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					JSONArray jsonArrs = jsonObj.optJSONArray("boobuzInfo");
					if(jsonArrs != null && jsonArrs.length() >0){
						Gson gson = new Gson();
						List<BoobuzInfoBean> allBoobuzList = gson.fromJson(jsonArrs.toString(), new TypeToken<List<BoobuzInfoBean>>(){}.getType());
						if(allBoobuzList != null && allBoobuzList.size()>0){
							boobuzInfoBean = allBoobuzList.get(0);	   
							mHanler.sendEmptyMessage(BOOBUZ_INFO);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();	
					mHanler.sendEmptyMessage(GET_BOOBUZ_INFO_FAINED);
				}
			}

			@Override
			public void onFailure(HttpException exception, String result) {
				mHanler.sendEmptyMessage(GET_BOOBUZ_INFO_FAINED);
			}
		});
	}
	
	/**
	 * Resets the build flags and removes the built lists and pictures so the next build starts clean.
	 */
	public void logout(){
		// The review list lives in reviewContainer rather than a bottom container, matching where
		// initView added it. After these resets, a showView with a stored user id runs initView
		// and fillBottomView again.
		isFillBottom = false;
		isLoadData = false;
		if(boobuzBottomView != null && pageBottomContainer != null){
			pageBottomContainer.removeView(boobuzBottomView);
		}
		if(boobuzMomentView != null && momentBottomContainer != null){
			momentBottomContainer.removeView(boobuzMomentView);
		}
		if(boobuzPlaceView != null && placeBottomContainer != null){
			placeBottomContainer.removeView(boobuzPlaceView);
		}
		if(boobuzReviewView != null && reviewContainer != null){
			reviewContainer.removeView(boobuzReviewView);
		}
		if(onlinePictures != null){
			onlinePictures.clear();
		}
	}

	/**
	 * Runs on the main thread through BOOBUZ_INFO. boobuzProfilebean becomes the same object as
	 * poiDetailInfoBean, so later writes by loadBoobuzInfo show through both.
	 */
	public void getBoobuzInfoSuccess(){
		if(poiDetailInfoBean == null){
			poiDetailInfoBean = new POIDetailInfoBean();
		}
		if(boobuzInfoBean != null){
			poiDetailInfoBean.m_nBoobuzMilesValue = boobuzInfoBean.getMiles();
			try {
				// A gender of 1 means male. A non-numeric category throws after the gender is
				// already set, so the gender keeps its new value while the profile type keeps its
				// old one.
				poiDetailInfoBean.m_bBoobuzMale = boobuzInfoBean.getGender()==1?true:false;
				poiDetailInfoBean.m_nBoobuzProfileType = Integer.parseInt(boobuzInfoBean.getCategory());
			} catch (Exception e) {
			}
			// The hat type is derived from the miles value through Constant.GetBoobuzHatByMile.
			poiDetailInfoBean.m_nBoobuzHatType =Constant.GetBoobuzHatByMile(boobuzInfoBean.getMiles());
			boobuzProfilebean = poiDetailInfoBean;
			if(boobuzBottomView != null){
				boobuzBottomView.setProfileDetailBean(boobuzProfilebean,boobuzInfoBean);
			}
			if(boobuzTopView != null){
				boobuzTopView.showTopInfoView(boobuzInfoBean);
			}
		}
	}

	/**
	 * Runs on the main thread through ONLINE_INFO. Counts, photos, contact details and profile
	 * text are copied into poiDetailInfoBean and pushed to the views that exist. Any exception is
	 * swallowed, which can leave the bean partly updated.
	 */
	private void loadBoobuzInfo(PoiOnlineInfoBean infoBean) {
		try {
			if (infoBean != null) {
				if(poiDetailInfoBean == null){
					poiDetailInfoBean = new POIDetailInfoBean();
				}
				if(boobuzTopView != null){
					boobuzTopView.setPoiOnlineInfoBean(infoBean);
				}
				poiDetailInfoBean.m_nLikeNum = infoBean.getLikeNum();
				poiDetailInfoBean.m_nReadNum = infoBean.getReadNum();
				poiDetailInfoBean.m_nTalkNum = infoBean.getTalkNum();
				// 加载图片
				if (infoBean.getPhotos() != null) {
					// Collections.singleton(null) makes removeAll drop every null entry, so no
					// nulls reach the picture list. Photos are appended, so only flushData's clear
					// prevents duplicates.
					infoBean.getPhotos().removeAll(Collections.singleton(null));
					if (infoBean.getPhotos().size() > 0) {
						if(onlinePictures != null){
							onlinePictures.addAll(infoBean.getPhotos());
						}
						if(boobuzTopView != null){
							boobuzTopView.getPicture(poiDetailInfoBean,onlinePictures);
						}
					}
				}				

				// 加载电话电子邮件等信息
				poiGenInfoBean = infoBean.getGenInfo();
				if (poiGenInfoBean != null) {
					if(boobuzBottomView != null){
						boobuzBottomView.setOnlineBaseData(poiGenInfoBean);
					}
				}
				if (poiGenInfoBean != null) {
					if (poiDetailInfoBean == null) 
						return;
					// Each contact field is overwritten only by a non-empty value, so a blank
					// server field keeps the earlier value.
					if (!TextUtils.isEmpty(poiGenInfoBean.getTelephone())) {
						poiDetailInfoBean.m_telephone = poiGenInfoBean.getTelephone();
					}
					if (!TextUtils.isEmpty(poiGenInfoBean.getEmail())) {
						poiDetailInfoBean.m_strEmail = poiGenInfoBean.getEmail();
					}
					if (!TextUtils.isEmpty(poiGenInfoBean.getWebSite())) {
						poiDetailInfoBean.m_strWebsite = poiGenInfoBean.getWebSite();
					}
				}

				// 加载简介信息
				profileBean = infoBean.getProfile();
				if (profileBean != null) {
					if(boobuzBottomView != null){
						boobuzBottomView.setOnlinePhotoData(profileBean);
					}
					if(poiDetailInfoBean != null){
						if (!TextUtils.isEmpty(profileBean.getContent())) {
							// Marking the description as not local records that it came from the
							// online profile.
							poiDetailInfoBean.m_strDescription = profileBean.getContent();
							poiDetailInfoBean.m_bLocalInfo = false;
						}
						if (!TextUtils.isEmpty(profileBean.getSummary())) {
							poiDetailInfoBean.m_strSummary = profileBean.getSummary();
						}
						if(profileBean.getPhotos() != null && profileBean.getPhotos().size()>0){
							poiDetailInfoBean.m_onlineInfoPhoto = profileBean.getPhotos();
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submit:
			submit();
			break;
		case R.id.login:
			// Login is handled on the host pager's first page, so this only switches pages.
			viewPager.setCurrentItem(0);
			break;
		}

	}
	
	/**
	 * Only the top and bottom views are recycled and released here; the moment, place and review
	 * lists are left to the view tree.
	 */
	public void onDestroy() {
		super.onDestroy();
		if(boobuzBottomView != null){
			boobuzBottomView.recyclerView();
			boobuzBottomView = null;
		}
		if(boobuzTopView != null){
			boobuzTopView.recyclerView();
			boobuzTopView = null;
		}
	}
}
