/*
 * Shows a profile screen for the user id held in SettingUtil, split into four tabs (page, moment,
 * place, review) that share one top header view. onCreateView builds the info-bar item and detail
 * bean, then showView either shows a login panel or calls initView, which builds the tab views
 * once and starts two network requests. Replies reach the UI through mHanler, which copies counts,
 * photos, contact and profile fields into poiDetailInfoBean and pushes them into the top and
 * bottom views. The tab callback moves the one top view between the tab lists as their header.
 * logout clears the once-flags so the next showView rebuilds the tabs.
 */
package com.synoria.map.fragments;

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

public class ViewBoobuzFragment extends Fragment  implements View.OnClickListener{
	private POIDetailInfoBean poiDetailInfoBean;
	private List<PhotoInfo> onlinePictures;
	private boolean isPlaying=false;
    private Timer timer = new Timer();
    private ViewPager mViewPager;
    private ImageView nextImg,preImg;
	private MPoint point;
    private float centerx;
    private float centery;
	private PoiViewPagerAdapter poiAdapter;
	private LinearLayout pageContainer, reviewContainer, placeContainer, momentContainer;
	private LinearLayout pageBottomContainer, placeBottomContainer, momentBottomContainer, reviewBottomContainer;
	private ViewPager viewPager;
	private Context mContext;
	/**
	 * Id of the tab last chosen; it starts at 0, so the first tap on any real tab id passes the
	 * change check in clickCallBack.
	 */
	private int selectBtnId;
	private InfoBarItem mInfoItem;
	/**
	 * Guards initView so its views are built and its requests sent once per create or logout
	 * cycle; onCreateView and logout set it back to false.
	 */
	private boolean isLoadData=false;
	private boolean isLike;
	private TextView showLikeNumberText;
	private PoiOnlineInfoBean onlinePoiInfoBean;
	private ProgressBar likeProgress;
	private PoiGenInfoBean poiGenInfoBean;
	private BoobuzBottomView boobuzBottomView;
	private BoobuzInfoBean boobuzInfoBean;
	private ProfileBean profileBean;
	private BoobuzTopView boobuzTopView;
	private BoobuzMomentView boobuzMomentView;
	private BoobuzPlaceView boobuzPlaceView,boobuzReviewView;
	private long m_lBoobuzUserId;
	/**
	 * After getBoobuzInfoSuccess this points at the same object as poiDetailInfoBean, so later
	 * edits to either are seen through both.
	 */
	private POIDetailInfoBean boobuzProfilebean;
 
	/**
	 * Tab-bar callback handed to BoobuzTopView; pos is the clicked tab's view id, and a repeat tap
	 * on the current tab does nothing.
	 */
	private ClickCallBack clickCallBack=new ClickCallBack() {
		@Override
		public void onCallBack(int pos) {
			if(selectBtnId!=pos){
				selectBtnId=pos;
				if(boobuzTopView!=null)
					boobuzTopView.changeSelectBar(pos);
				if(boobuzBottomView!=null)
					boobuzBottomView.scroll2Top();
				if(boobuzReviewView!=null)
					boobuzReviewView.scroll2Top();
				if(boobuzPlaceView!=null)
					boobuzPlaceView.scroll2Top();
				// Read before the switch because a View can have only one parent; the top view
				// must be removed from its current list before addHeaderView, or Android's addView
				// throws IllegalStateException.
				ViewParent topViewParent = boobuzTopView.getParent();
				switch (pos) {
				case R.id.action_page:
					// Clears the header slot of all four lists first, so only the list of the
					// chosen tab ends up with the top view.
					removeHeaderViews();	
					if(topViewParent!=null)
						((ViewGroup) topViewParent).removeView(boobuzTopView);
					boobuzBottomView.addHeaderView(boobuzTopView);
					pageContainer.setVisibility(View.VISIBLE);
					momentContainer.setVisibility(View.GONE);
					reviewContainer.setVisibility(View.GONE);
					placeContainer.setVisibility(View.GONE);
					break;
				case R.id.action_moment:
					removeHeaderViews();
					if(topViewParent!=null)
						((ViewGroup) topViewParent).removeView(boobuzTopView);
					boobuzMomentView.addHeaderView(boobuzTopView);
					placeContainer.setVisibility(View.GONE);
					momentContainer.setVisibility(View.VISIBLE);
					pageContainer.setVisibility(View.GONE);
					reviewContainer.setVisibility(View.GONE);
					break;
					  case R.id.action_place:
				    removeHeaderViews();
				    if(topViewParent!=null)
						((ViewGroup) topViewParent).removeView(boobuzTopView);
				    boobuzPlaceView.addHeaderView(boobuzTopView);
				    placeContainer.setVisibility(View.VISIBLE);
				    momentContainer.setVisibility(View.GONE);
				    pageContainer.setVisibility(View.GONE);
				    reviewContainer.setVisibility(View.GONE);
				
				  break;
				  case R.id.action_review:
				    removeHeaderViews();
				    if(topViewParent!=null)
						((ViewGroup) topViewParent).removeView(boobuzTopView);
				    boobuzReviewView.addHeaderView(boobuzTopView);
				    placeContainer.setVisibility(View.GONE);
				    momentContainer.setVisibility(View.GONE);
				    pageContainer.setVisibility(View.GONE);
				    reviewContainer.setVisibility(View.VISIBLE);
				  break;
				default:
					break;
				}
		}
	}
    };
    private View rootView; 
    private boolean isFillBottom=false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mContext is also set in onCreateView, which runs before this, so the views built there
		// already have a context.
		mContext=getActivity();
	}
    
    /**
     * Builds the tab views into the container layouts; the top view is created before
     * fillBottomView because that method adds it as the first header of the page list.
     */
    public void initView(View view){
    	if(!isLoadData){
	    	isLoadData=true;
	    	pageContainer = (LinearLayout) view.findViewById(R.id.page_container);
			reviewContainer = (LinearLayout) view.findViewById(R.id.review_container);
			placeContainer = (LinearLayout) view.findViewById(R.id.place_container);
			momentContainer = (LinearLayout) view.findViewById(R.id.moment_container);
			pageBottomContainer= (LinearLayout) view.findViewById(R.id.page_bottom_container);
			placeBottomContainer= (LinearLayout) view.findViewById(R.id.place_bottom_container);
			momentBottomContainer= (LinearLayout) view.findViewById(R.id.moment_bottom_container);
			reviewBottomContainer= (LinearLayout) view.findViewById(R.id.review_bottom_container);
			// Re-read here, so a user id of 0 or less leaves the tabs unbuilt while isLoadData
			// stays true.
			m_lBoobuzUserId=SettingUtil.getInstance().getUserId();
			
			if(m_lBoobuzUserId>0){
	    	boobuzTopView=new BoobuzTopView(mContext, mInfoItem, clickCallBack);
	    	boobuzTopView.getPicture(poiDetailInfoBean, onlinePictures);
	    	boobuzMomentView = new BoobuzMomentView(mContext, mInfoItem.m_lBoobuzUserId);
	    	momentBottomContainer.addView(boobuzMomentView);
			
	    	// Place and review share one class; the integer 0 or 1 passed to the constructor and
	    	// to setUserId is what tells the two lists apart.
	    	boobuzPlaceView=new BoobuzPlaceView(mContext, 0, mInfoItem.m_lBoobuzUserId);
	    	boobuzPlaceView.setUserId(m_lBoobuzUserId, 0);
	    	placeBottomContainer.addView(boobuzPlaceView);
	    	
	    	boobuzReviewView=new BoobuzPlaceView(mContext, 1, mInfoItem.m_lBoobuzUserId);
	    	boobuzReviewView.setUserId(m_lBoobuzUserId, 1);
	    	// The review list goes straight into reviewContainer, which is also the container
	    	// whose visibility the review tab toggles.
	    	reviewContainer.addView(boobuzReviewView);
	    	
	    	// Both requests answer asynchronously; whichever bean is already stored when
	    	// fillBottomView runs is copied in there, and later replies reach the bottom view
	    	// through the handler, so either order fills it.
	    	getOnlinePoiInfor();
	    	getBoobuzInfo();
	    	fillBottomView();
			// The review button opens ImageTextActivity for request code 206 through the hosting
			// activity, so the result arrives there; style 19 is sent for an online POI, 6
			// otherwise.
			view.findViewById(R.id.layout_bottom_review).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
		            intent.setClass(mContext, ImageTextActivity.class);
		            intent.putExtra("momentType", mInfoItem.momentType);
		            intent.putExtra("isPoi", true);
		            intent.putExtra("poiType", mInfoItem.m_OrigPoitype);
					intent.putExtra("tripId", mInfoItem.m_lTripId);
					intent.putExtra("poiId", (long)mInfoItem.m_nPoiId);
					if(poiDetailInfoBean!=null){
						intent.putExtra("poiDetailBean", poiDetailInfoBean);
						if(poiDetailInfoBean.m_bOnlinePOI)
							intent.putExtra("style", 19);
						else
							intent.putExtra("style", 6);
					}
					((Activity)mContext).startActivityForResult(intent, 206);
				}
			});
			}
    	}
    }
    /**
     * Assumes all four tab views exist, which holds only after initView has run with a positive
     * user id.
     */
    public void removeHeaderViews(){
    	boobuzBottomView.removeHeaderView();
    	boobuzMomentView.removeHeaderView();
    	boobuzReviewView.removeHeaderView();
    	boobuzPlaceView.removeHeaderView();
    }
    /**
     * Builds the page-tab list once per cycle, fed with any beans the requests have already
     * stored, and places the top view as its header.
     */
    public void fillBottomView(){
    	if(!isFillBottom){
    		isFillBottom=true;
    		boobuzBottomView=new BoobuzBottomView(mContext, mInfoItem, false);  
			boobuzBottomView.addHeaderView(boobuzTopView);
	    	if(profileBean!=null)
				boobuzBottomView.setOnlinePhotoData(profileBean);
			if(poiDetailInfoBean!=null)
				boobuzBottomView.setPoiDetailInfoBean(poiDetailInfoBean);
			if(poiGenInfoBean!=null)
				boobuzBottomView.setOnlineBaseData(poiGenInfoBean);
			if(boobuzProfilebean!=null||boobuzInfoBean!=null)
				boobuzBottomView.setProfileDetailBean(boobuzProfilebean, boobuzInfoBean);
			pageBottomContainer.addView(boobuzBottomView);
			
    	}
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The pager is looked up in the activity, not in this fragment's layout; the login button
		// uses it to jump to page 0.
		viewPager=(ViewPager) getActivity().findViewById(R.id.viewpager);
		rootView=inflater.inflate(R.layout.boobuz_view_fragment, null);
		onlinePictures=new ArrayList<PhotoInfo>();
		// Both once-flags are reset so a recreated view hierarchy gets new tab views instead of
		// keeping views attached to the old layout.
		isLoadData=false;
		isFillBottom=false;
		m_lBoobuzUserId=SettingUtil.getInstance().getUserId();
		boobuz_view=rootView.findViewById(R.id.boobuz_view);
		loginView=rootView.findViewById(R.id.login_view);
		login=(Button) rootView.findViewById(R.id.login);
		login.setOnClickListener(this);
		submit=rootView.findViewById(R.id.submit);
		submit.setOnClickListener(this);
		// These two must run before showView, since initView reads mInfoItem and
		// poiDetailInfoBean; initPoiDetailbean also needs the user id read just above.
		initInfobarItem();
		initPoiDetailbean();
		point = CTopWnd.GetPosition();
		centerx=point.x;
		centery=point.y;
		// Set before showView because every tab view constructor takes mContext.
		mContext=getActivity();
		bitmapUtils=Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
		showView();
		return rootView;
	}
	/**
	 * Starts the same editor as the review button, but without momentType and tripId extras.
	 */
	private void submit() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ImageTextActivity.class);			
		intent.putExtra("isPoi", true);
		intent.putExtra("poiType", mInfoItem.m_OrigPoitype);
		intent.putExtra("poiId", (long)mInfoItem.m_nPoiId);
		if(poiDetailInfoBean!=null){
			intent.putExtra("poiDetailBean", poiDetailInfoBean);
			if(poiDetailInfoBean.m_bOnlinePOI)
				intent.putExtra("style", 19);
			else
				intent.putExtra("style", 6);
		}
		((Activity)mContext).startActivityForResult(intent, 206);
	}


	/**
	 * Clears the picture list before refetching, because loadBoobuzInfo appends to it; without the
	 * clear, each reload would add the photos again.
	 */
	public void flushData(){
		onlinePictures.clear();
		if(mViewPager!=null){
			mViewPager.setAdapter(poiAdapter);
		}
		if(preImg!=null)
			preImg.setVisibility(View.GONE);
		if(nextImg!=null)
			nextImg.setVisibility(View.GONE);
		getOnlinePoiInfor();
	}
	private BitmapUtils bitmapUtils;
	private View boobuz_view;
	private View loginView;
	private Button login;
	private View submit;
	public ViewBoobuzFragment() {
	}
	/**
	 * Re-reads the user id on every call, so a login made after creation shows the profile; the
	 * null check covers calls made before onCreateView has found the two panels.
	 */
	public void showView(){
		m_lBoobuzUserId=SettingUtil.getInstance().getUserId();
    	if(boobuz_view!=null&&loginView!=null){
    		if(m_lBoobuzUserId>0){
    			initView(rootView);
    			boobuz_view.setVisibility(View.VISIBLE);
    			loginView.setVisibility(View.GONE);
    		}
    		else{
    			boobuz_view.setVisibility(View.GONE);
    			loginView.setVisibility(View.VISIBLE);
    		}
    	}
	}
	/**
	 * Gender 1 gives category 1003; any other value gives 1004.
	 */
	private void initPoiDetailbean() {
		poiDetailInfoBean=new POIDetailInfoBean();
		poiDetailInfoBean.m_lBoobuzUserId=m_lBoobuzUserId;
		int gender=SettingUtil.getInstance().getGender();
		if(gender==1)
			poiDetailInfoBean.m_nPoiCategory=1003;
		else
			poiDetailInfoBean.m_nPoiCategory=1004;
	}
	private void initInfobarItem() {
		mInfoItem=new InfoBarItem();
		mInfoItem.m_OrigPoitype=Constant.POI_TYPE_BOOBUZ;
		mInfoItem.m_lBoobuzUserId=SettingUtil.getInstance().getUserId();
	}
    /**
     * Message codes for mHanler; GET_BOOBUZ_INFO_FAINED has no case there, so it falls to default
     * and changes nothing.
     */
    private final int ONLINE_INFO=9,PIC_CHANGE=10;
    private final int BOOBUZ_INFO=12;
    private final int GET_BOOBUZ_INFO_FAINED=15;
	/**
	 * Sends no request when the user id is 0, or when wifi is down and the 4G live option is off.
	 * Otherwise it sends a one-item JSON list whose poi id is the user id, with resource type 3.
	 */
	private void getOnlinePoiInfor() {
		if(SettingUtil.getInstance().getUserId()==0||(!Utils.isWifiOk()&&!SettingUtil.getInstance().is4GLiveFuncOpen()))
			return;
		List<BoobuzParamInfo> boobuzParamInfoList=new ArrayList<BoobuzParamInfo>();
		BoobuzParamInfo boobuzParamInfo=new BoobuzParamInfo();
		boobuzParamInfo.setPoiId(SettingUtil.getInstance().getUserId());
		boobuzParamInfo.setPoiResourceType(3);
		boobuzParamInfoList.add(boobuzParamInfo);
		HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), new Gson().toJson(boobuzParamInfoList), new HttpServicesImp.HttpRequestCallBack2() {
			@Override
			public void onSuccess(final String response, boolean isSuccess) {
				// The reply is parsed on a new thread; only the first element of the "infor" array
				// is used, and ONLINE_INFO hands it to the handler so the views are updated there.
				// Empty arrays, parse errors and network failures leave all state unchanged.
				if(isSuccess)
				new Thread(new Runnable() {
				public void run() {
					final String result = CTopWnd.RevertJSONPhotoSequence(response);
					JSONArray array;
					try {
						array = new JSONObject(result).optJSONArray("infor");
						if(array!=null&&array.length()!=0){
							JSONObject object = array.getJSONObject(0);
							onlinePoiInfoBean = new Gson().fromJson(object.toString(), PoiOnlineInfoBean.class);
							mHanler.sendEmptyMessage(ONLINE_INFO);
						}
						} catch (Exception e) {
							e.printStackTrace();
						}					
				}
				}).start();
			}
				
			@Override
			public void onFailure(HttpException exception, String result) {
				
			}
		});
	}
	/**
	 * Asks for profile data for the id in poiDetailInfoBean; the first entry of the "boobuzInfo"
	 * array is kept. An empty or missing array sends no message, while JSON errors and failures
	 * send GET_BOOBUZ_INFO_FAINED.
	 */
	private void getBoobuzInfo() {
		HttpServicesImp.getInstance().getBoobuzInforList(poiDetailInfoBean.m_lBoobuzUserId+"", new HttpServicesImp.HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String responseInfo, boolean isSuccess) {
				JSONArray jsonArrs;
				try {
					jsonArrs = new JSONObject(responseInfo).optJSONArray("boobuzInfo");
					if(jsonArrs!=null&&jsonArrs.length()>0){
						Gson gson=new Gson();
			            List<BoobuzInfoBean> allBoobuzList = gson.fromJson(jsonArrs.toString(),
			               new TypeToken<List<BoobuzInfoBean>>(){}.getType());
						if(allBoobuzList!=null&&allBoobuzList.size()>0){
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
			public void onFailure(HttpException exception, String err) {
				mHanler.sendEmptyMessage(GET_BOOBUZ_INFO_FAINED);
			}
		});
	}
	/**
	 * Built with no Looper argument, so it handles messages on the thread that created the
	 * fragment; the request callbacks only store beans and post codes, leaving view work to it.
	 */
	Handler mHanler=new Handler(){				
		public void handleMessage(Message msg) {			
			String result=(String) msg.obj;
			switch (msg.what) {	
			case ONLINE_INFO:				
				loadBoobuzInfo(onlinePoiInfoBean);
				break;
			case BOOBUZ_INFO:
				getBoobuzInfoSuccess();
				break;
			case PIC_CHANGE:
				// Moves mViewPager to the page index carried in arg1.
				mViewPager.setCurrentItem(msg.arg1);
			default:
				break;
			}
		}
	};
	/**
	 * This resets the once-flags and detaches the existing tab views so that showView can rebuild
	 * them.
	 */
	public void logout(){
		// The old tab views stay referenced until initView and fillBottomView overwrite them on
		// the next showView.
		isFillBottom=false;
		isLoadData=false;
		detachView(boobuzBottomView);
		detachView(boobuzMomentView);
		detachView(boobuzPlaceView);
		detachView(boobuzReviewView);
	}
	/**
	 * Removes the view from its parent if it has one; a null view or one that is not attached is
	 * ignored.
	 */
	private void detachView(View v){
		if(v!=null&&v.getParent()!=null)
			((ViewGroup)v.getParent()).removeView(v);
	}
	/**
	 * Copies miles, gender and category into the detail bean, then derives the hat type from
	 * miles. Gender 1 gives male; category "2" parses to 2, while a non-numeric category throws,
	 * is caught, and leaves the old profile type in place.
	 */
	public void getBoobuzInfoSuccess(){
		if(poiDetailInfoBean==null)
			poiDetailInfoBean=new POIDetailInfoBean();
		if(boobuzInfoBean!=null){
			poiDetailInfoBean.m_nBoobuzMilesValue=boobuzInfoBean.getMiles();
			try {
				poiDetailInfoBean.m_bBoobuzMale=(boobuzInfoBean.getGender()==1)?true:false;
				poiDetailInfoBean.m_nBoobuzProfileType=Integer.parseInt(boobuzInfoBean.getCategory());
			} catch (Exception e) {
			}
			poiDetailInfoBean.m_nBoobuzHatType=Constant.GetBoobuzHatByMile(boobuzInfoBean.getMiles());
			boobuzProfilebean=poiDetailInfoBean;
			if(boobuzBottomView!=null)
				boobuzBottomView.setProfileDetailBean(boobuzProfilebean, boobuzInfoBean);
			if(boobuzTopView!=null)
				boobuzTopView.showTopInfoView(boobuzInfoBean);
		}
	}
	/**
	 * Merges one online reply into poiDetailInfoBean and the views: counts are always copied, and
	 * contact and profile text only when non-empty. Exceptions are swallowed, so a failure partway
	 * keeps the fields set before it.
	 */
	private void loadBoobuzInfo(PoiOnlineInfoBean poiOnlineInforBean) {
		if(poiOnlineInforBean==null)
			return;
		try {
			if(poiDetailInfoBean==null)
				poiDetailInfoBean=new POIDetailInfoBean();	
			if(boobuzTopView!=null)
				boobuzTopView.setPoiOnlineInfoBean(poiOnlineInforBean);
			poiDetailInfoBean.m_nLikeNum=poiOnlineInforBean.getLikeNum();
			poiDetailInfoBean.m_nReadNum=poiOnlineInforBean.getReadNum();
			poiDetailInfoBean.m_nTalkNum=poiOnlineInforBean.getTalkNum();
			if(poiOnlineInforBean.getPhotos()!=null){						
				// Null entries are removed in place before the photos are appended, so the top
				// view never gets a null PhotoInfo from this list.
				poiOnlineInforBean.getPhotos().removeAll(Collections.singleton(null));
				if(poiOnlineInforBean.getPhotos().size()>0){
					if(onlinePictures!=null)	
						onlinePictures.addAll(poiOnlineInforBean.getPhotos());
					if(boobuzTopView!=null)
					boobuzTopView.getPicture(poiDetailInfoBean, onlinePictures);
				}
			}
			poiGenInfoBean=poiOnlineInforBean.getGenInfo();
			if(poiGenInfoBean!=null){
				if(boobuzBottomView!=null)
				boobuzBottomView.setOnlineBaseData(poiGenInfoBean);
				if(poiGenInfoBean!=null)
					if(poiDetailInfoBean==null)
						return;
				if(!TextUtils.isEmpty(poiGenInfoBean.getTelephone()))
					poiDetailInfoBean.m_telephone=poiGenInfoBean.getTelephone();
				if(!TextUtils.isEmpty(poiGenInfoBean.getEmail()))
					poiDetailInfoBean.m_strEmail=poiGenInfoBean.getEmail();
				if(!TextUtils.isEmpty(poiGenInfoBean.getWebSite()))
					poiDetailInfoBean.m_strWebsite=poiGenInfoBean.getWebSite();
			}
			profileBean=poiOnlineInforBean.getProfile();
			if(profileBean!=null){
				if(boobuzBottomView!=null)
				boobuzBottomView.setOnlinePhotoData(profileBean);
				if(poiDetailInfoBean!=null){
					if(!TextUtils.isEmpty(profileBean.getContent())){
						poiDetailInfoBean.m_strDescription=profileBean.getContent();
						// A non-empty online description marks the bean as not local.
						poiDetailInfoBean.m_bLocalInfo=false;
					}
					if(!TextUtils.isEmpty(profileBean.getSummary()))
						poiDetailInfoBean.m_strSummary=profileBean.getSummary();
					if(profileBean.getPhotos()!=null&&profileBean.getPhotos().size()>0){
						poiDetailInfoBean.m_onlineInfoPhoto=profileBean.getPhotos();
					}
				}
			}
		} catch (Exception e) {
		}		
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			submit();
			break;
		case R.id.login:
			// Sends the user to page 0 of the activity's pager, where login is expected to happen.
			viewPager.setCurrentItem(0);
			break;

		default:
			break;
		}
	}
	/**
	 * Only the bottom and top views are recycled and released; the moment, place and review views
	 * are left as they are.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(boobuzBottomView!=null){
			boobuzBottomView.recyclerView();
			boobuzBottomView=null;
		}
		if(boobuzTopView!=null){
			boobuzTopView.recyclerView();
			boobuzTopView=null;
		}
	}
}
