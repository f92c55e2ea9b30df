/*
 * Shows a slidable bottom panel that pages through a list of place items in a ViewPager, or a
 * route book view in its place, and adjusts the pages as the panel is opened, given a middle
 * height, or closed. showDetail stores the list, the chosen item and the callbacks, then fillView
 * finds the start page and builds a DetailPagerAdapter. The pages are handled by instanceof chains
 * over four item view classes. The upAndDownListener, onPageSelected and the click callbacks share
 * currSelPos, mInfoItem and mPagerAdapter. An ExperienceLogic listener appends pages when
 * load-more replies arrive, with isLoading keeping to one pending request; recycleChildView clears
 * the pages so the view can be reused, while recycleView tears the whole view down.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.chat.bean.ExperienceListener;
import com.synoria.chat.bean.SendExperienceSuccessEvent;
import com.synoria.chat.logic.ExperienceLogic;
import com.synoria.map.MapActivity;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.RouteBookDetailClickBack;
import com.synoria.map.adapters.UpAndDownListener;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.adapters.DetailPagerAdapter;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.PoiDetailViews.TripSharingItemView;
import com.dorlanor.R;

import java.util.List;

/**
 * Registers itself as its own pager's page listener. The keys of the adapter's SparseArray of page
 * views are page positions, which is why every loop below compares a key with currSelPos to find
 * the selected page.
 */
public class DetailInfoView  extends UpAndDownRelativeLayout implements ViewPager.OnPageChangeListener{
	private View topDividerView;
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewPager poiViewPager;
	private RouteBookDetailView routbookView;
	private UpAndDownListener openCloseListener;
	/**
	 * Index of the selected page in mInfoList. fillView sets it before the adapter is built and
	 * onPageSelected updates it; the open, close and click handlers read it.
	 */
	private int currSelPos;
	/**
	 * Updated alongside currSelPos in onOpen and onPageSelected.
	 */
	private int prePosition=0;
	/**
	 * Receives page selection, navigation and route-item deletion events; set by showDetail and
	 * showRouteBook.
	 */
	private DetailViewCallBack detailCallback;
	private List<InfoBarItem> mInfoList;
	private DetailPagerAdapter mPagerAdapter;
	/**
	 * The item whose page is selected; replaced in onPageSelected and handed to the size listener
	 * and to the navigation callbacks.
	 */
	private InfoBarItem mInfoItem;
	/**
	 * Set from showDetail. onOpen uses it once, to schedule a refresh of the current page when a
	 * page view is missing, then clears it.
	 */
	private boolean isShowFull;
	/**
	 * When false, taps on a page header do not change the panel height.
	 */
	private boolean isSlide;
	/**
	 * Passed unchanged into the pager adapter.
	 */
	private int transToolType;
	/**
	 * Told about open, close, middle-height and selected-item changes; cleared by
	 * recycleChildView.
	 */
	private DetailSizeChangeListener detailSizeListener;
	String sourcecontent;
	WebView webView;
	
	private static final int SHOW_TOAST = 5 ;
	private static final int SHOW_POI_MID = 6;
	/**
	 * Added to ExperienceLogic in initView and removed in recycleView; merges load-more replies
	 * into the open pager.
	 */
	ExperienceListener experienceListener = new ExperienceListener() {
		
		@Override
		public void sendExperience(
				SendExperienceSuccessEvent sendExperienceSuccessEvent) {
			if (sendExperienceSuccessEvent != null) {
				
				// A load-more reply ends the pending load, also when the list was cleared meanwhile.
				if (sendExperienceSuccessEvent.isLoadMoreSuccess())
					isLoading = false;
				// Replies that arrive after the list was cleared or emptied are ignored, apart
				// from resetting isLoading above.
				if (mInfoList != null && mInfoList.size() > 0 ) {
					//移除已有
					if (sendExperienceSuccessEvent.isLoadMoreSuccess()) {
						
						List<InfoBarItem> infoBarItemList = sendExperienceSuccessEvent.getmInfoList();
						
						// Drops incoming items already shown, using contains and thus equals.
						// Stepping i back after a removal rechecks the item that shifted into that
						// slot: with incoming [A, B, C] and B already shown, B is removed at i =
						// 1, i returns to 1, and C is checked next. The reply's own list is
						// modified in place.
						for (int i = 0; i < infoBarItemList.size(); i++) {
							if (infoBarItemList.get(i) != null && mInfoList.contains(infoBarItemList.get(i))) {
								infoBarItemList.remove(i);
								--i;
							}
						}
						
						// The remaining items go after the current last page, and the adapter is
						// given the grown list so the new pages can be swiped to.
						mInfoList.addAll(infoBarItemList);
						mPagerAdapter.setItems(mInfoList);
						isLoading = false;
					}
				}
			}
		}
		
	};
	public void setOpenCloseListener(UpAndDownListener openCloseListener) {
		this.openCloseListener = openCloseListener;
	}
	/**
	 * Tears down the pages but keeps the view usable: the experience listener stays registered and
	 * the route book is untouched, so showDetail can fill it again afterwards. It has no effect
	 * when no adapter exists.
	 */
	public void recycleChildView() {
		if(mPagerAdapter!=null){
			// Hides the map mode buttons before the list and listener are dropped below.
			if(detailSizeListener!=null)
				detailSizeListener.isShowTopMapModBtn(false);//隐藏上面菜单按钮View
			// Each page view releases its own resources before the adapter releases its own.
			SparseArray<View> viewList = mPagerAdapter.getViewList();
			if(viewList!=null && viewList.size()>0){
				int size=viewList.size();
				for (int i = 0; i < size; i++) {
					int key = viewList.keyAt(i);
					View view=viewList.get(key);
					if(view!=null){
						if(view instanceof DetailInfoItemView){
							DetailInfoItemView detailInfoView=(DetailInfoItemView)view;
							detailInfoView.recycleView();
						}else if(view instanceof BoobuzItemView ){
							BoobuzItemView boobuzInfoView=(BoobuzItemView)view;
							boobuzInfoView.recycleView();
						}else if(view instanceof ExperienceItemView){
							ExperienceItemView expItem=(ExperienceItemView)view;
							expItem.recycleView();
						}else if(view instanceof TripSharingItemView){
							TripSharingItemView expItem=(TripSharingItemView)view;
							expItem.recycleView();
						}
						

					}

				}
			}
			// The order here matters: the adapter is recycled while the reference still exists,
			// and it is then detached from the pager so no stale pages are rebuilt.
			mPagerAdapter.recycleView();
			mInfoList = null;
			mInfoItem = null;
			mPagerAdapter = null;
			detailCallback = null;
			detailSizeListener = null;
			poiViewPager.removeAllViews();
			poiViewPager.setAdapter(null);
		}
	}
	/**
	 * Final teardown. After this call the pager, the route book, the handler and all listeners are
	 * null, so showDetail and the page callbacks can no longer be used. The experience listener is
	 * removed first so that no load-more reply reaches the half-cleared view.
	 */
	public void recycleView(){
		ExperienceLogic.getInstance().removeRecListener(experienceListener);
		if(mPagerAdapter!=null){
			SparseArray<View> viewList = mPagerAdapter.getViewList();
			if(viewList!=null && viewList.size()>0){
				int size=viewList.size();

				for (int i = 0; i < size; i++) {
					int key = viewList.keyAt(i);
					View view=viewList.get(key);
					if(view!=null){
						if(view instanceof DetailInfoItemView){
							DetailInfoItemView detailInfoView=(DetailInfoItemView)view;
							detailInfoView.recycleView();
						}else if(view instanceof BoobuzItemView ){
							BoobuzItemView boobuzInfoView=(BoobuzItemView)view;
							boobuzInfoView.recycleView();
						}else if(view instanceof ExperienceItemView){
							ExperienceItemView footprintItemView=(ExperienceItemView)view;
							
							footprintItemView.recycleView();
						}else if(view instanceof TripSharingItemView){
							TripSharingItemView footprintItemView=(TripSharingItemView)view;
							footprintItemView.recycleView();
						}
					}

				}
			}
			// Must run before routbookView is nulled below, because isRouteBookShow reads its
			// visibility.
			if(isRouteBookShow()){
				routbookView.recycleRouteBook();
			}
			mPagerAdapter.recycleView();
			mPagerAdapter = null;
		}
		
		if(routbookView != null){
			routbookView.removeAllViews();
			routbookView = null;
		}
		routebookItemDelCallback = null;
		routeClick = null;
		topDividerView = null;
		mHanler = null;
		upAndDownListener = null;
		detailItemClickListener = null;
		routebookItemDelCallback = null;
		experienceListener = null;
		if(poiViewPager!=null){
			poiViewPager.removeAllViews();
			poiViewPager = null;
		}
		mInfoList = null;
		mInfoItem = null;
		routeClick = null;
		removeAllViews();
	}

	/**
	 * Field initializers such as upAndDownListener and experienceListener run right after super
	 * returns, so they already exist when initView registers them.
	 */
	public DetailInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
		
	}

	public DetailInfoView(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	/**
	 * Inflates the panel layout and wires it up. The pager's page listener, the slide listener
	 * from the superclass and the ExperienceLogic registration are all set here once per instance.
	 */
	private void initView() {
		mInflater = LayoutInflater.from(getContext());
		// Inflated without a parent and then added as the single child of this layout.
		View view = mInflater.inflate(com.synoria.buz.R.layout.detail_layout, null);
		topDividerView = view.findViewById(com.synoria.buz.R.id.top_divider);
		
		poiViewPager = (ViewPager) view.findViewById(com.synoria.buz.R.id.poiinfo_viewpager);
		routbookView = (RouteBookDetailView) view.findViewById(com.synoria.buz.R.id.routebook_detailview);
		poiViewPager.setOnPageChangeListener(this);
		setListener(upAndDownListener);
		addView(view);
		ExperienceLogic.getInstance().addExperienceListener(experienceListener);

	}
	
	/**
	 * Passes the new width w and getShowMaxH to every built page on a 10 ms delay through mHanler.
	 * Only the page at currSelPos is asked to load its data with no delay: always in portrait, but
	 * in landscape only while isShow() is true.
	 */
	public void setPicH(final int w){
		if(mPagerAdapter!=null){

			SparseArray<View> viewList = mPagerAdapter.getViewList();
			if(viewList!=null && viewList.size()>0){
				int size=viewList.size();
				for (int i = 0; i < size; i++) {
					final int key = viewList.keyAt(i);
					final View view=viewList.get(key);
					if(view!=null){
						// Each view and key is captured as final so the delayed task acts on the
						// page that existed when it was posted.
						mHanler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if(view instanceof DetailInfoItemView){
									DetailInfoItemView detailInfoView=(DetailInfoItemView)view;
									detailInfoView.initViewP(w, getShowMaxH());
									if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){//竖
										if(currSelPos==key){
											detailInfoView.lazyData(0);
										}
									}else{
										if(isShow()){
											if(currSelPos==key)
												detailInfoView.lazyData(0);
										}
									}

								}else if(view instanceof BoobuzItemView){
									BoobuzItemView boobuzItemView=(BoobuzItemView)view;
									boobuzItemView.initViewP(w, getShowMaxH());
									if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){//竖
										if(currSelPos==key){
											boobuzItemView.lazyData(0);
										}
									}else{
										if(isShow()){
											if(currSelPos==key){
												boobuzItemView.lazyData(0);
											}
										}
									}

								}else if(view instanceof ExperienceItemView){
									ExperienceItemView experienceItemView=(ExperienceItemView)view;
									experienceItemView.initViewP(w, getShowMaxH());
									if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){//竖
										if(currSelPos==key){
											experienceItemView.lazyData(0);
										}
									}else{
										if(isShow()){
											if(currSelPos==key){
												experienceItemView.lazyData(0);
											}
										}
									}

								}else if(view instanceof TripSharingItemView) {
									TripSharingItemView experienceItemView=(TripSharingItemView)view;
									experienceItemView.initViewP(w, getShowMaxH());
									if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){//竖
										if(currSelPos==key){
											experienceItemView.lazyData(0);
										}
									}else{
										if(isShow()){
											if(currSelPos==key){
												experienceItemView.lazyData(0);
											}
										}
									}

								}
								
							}
						}, 10);
						
					}

				}
			}
		}
	}
	/**
	 * Reacts to the superclass's open, assign-height and close transitions by updating every built
	 * page, not just the visible one, so neighbouring pages match once swiped to.
	 */
	private UpAndDownListener upAndDownListener = new UpAndDownListener() {

		@Override
		public void onOpen() {
			MapLogic.isRunn = false;
			topDividerView.setVisibility(View.GONE);
			if (openCloseListener != null) {
				openCloseListener.onOpen();
			}
			if(detailSizeListener!=null){
				detailSizeListener.onOpen();
			}
			// While the route book is showing, the pages are left alone and only the listeners
			// above are told.
			if (!isRouteBookShow()) {
				if (mPagerAdapter != null) {
				
					SparseArray<View> viewList =mPagerAdapter.getViewList();
					int size=viewList.size();
					for (int i = 0; i < size; i++) {
						int key = viewList.keyAt(i);
						View view=mPagerAdapter.getView(key);
						if(view!=null ){
							if(view instanceof DetailInfoItemView){
								DetailInfoItemView detailInfoView=(DetailInfoItemView)view;
								detailInfoView.setDetailIconIsShow(true);
								detailInfoView.setHideImg(R.drawable.poi_hide_night);
								detailInfoView.setViewPagerMargTop(0, getShowMaxH());
								// Only the selected page starts auto-play, loads data, and in the
								// DetailInfoItemView case reports the open and the item to the
								// size listener.
								int temCurrSelPos = currSelPos;
								if(temCurrSelPos==key){
									detailInfoView.startAutoPlayThread();
									detailInfoView.lazyData(0);
									detailInfoView.onOpen();
									if(detailSizeListener!=null)
										detailSizeListener.onDetailOpen(detailInfoView.getInfoBaritem());
								}
								// A page scrolled less than 20 dp keeps its top info fully
								// transparent; one scrolled further shows its back control
								// instead.
								if(detailInfoView.getInnerScrollY()<Tools.dp2Px(mContext, 20)){
									detailInfoView.setTopInfoAlpha(0);
								}else{
									detailInfoView.setBackShow(true);
								}
								detailInfoView.setInnerScrollParent(DetailInfoView.this);
								detailInfoView.showBottomView(true);
								
							}else if(view instanceof BoobuzItemView ){
								BoobuzItemView boobuzView=(BoobuzItemView)view;
								boobuzView.setDetailIconIsShow(true);
								boobuzView.setHideImg(R.drawable.poi_hide_night);
								boobuzView.setViewPagerMargTop(0, getShowMaxH());
								// Unlike the other page types, a BoobuzItemView reports mInfoItem
								// on every built page, not only on the selected one.
								if(detailSizeListener!=null)
									detailSizeListener.onDetailOpen(mInfoItem);
								int temCurrSelPos = currSelPos;
								if(temCurrSelPos==key){
									boobuzView.startAutoPlayThread();
									boobuzView.lazyData(0);
								}
								if(boobuzView.getInnerScrollY()<Tools.dp2Px(mContext, 20)){
									boobuzView.setTopInfoAlpha(0);
								}else{
									boobuzView.setBackShow(true);
									boobuzView.showCountryImg(false);
								}
								boobuzView.setInnerScrollParent(DetailInfoView.this);
								boobuzView.showBottom(true);
							} else if (view instanceof ExperienceItemView) {
								ExperienceItemView experienceItemView = (ExperienceItemView) view;
								experienceItemView.setDetailIconIsShow(true);
								experienceItemView.setHideImg(R.drawable.poi_hide_night);
								experienceItemView.setViewPagerMargTop(0, getShowMaxH());
								int temCurrSelPos = currSelPos;
								if(temCurrSelPos==key){
									experienceItemView.startAutoPlayThread();
									experienceItemView.lazyData(0);
									if(detailSizeListener!=null)
										detailSizeListener.onDetailOpen(mInfoItem);
								}
								if(experienceItemView.getInnerScrollY()<Tools.dp2Px(mContext, 20)){
									experienceItemView.setTopInfoAlpha(0);
								}else{
									experienceItemView.setBackShow(true);
								}
								experienceItemView.setInnerScrollParent(DetailInfoView.this);
								experienceItemView.showBottomView(true);
							}else if (view instanceof TripSharingItemView) {
								TripSharingItemView experienceItemView = (TripSharingItemView) view;
								experienceItemView.setHideImg(R.drawable.poi_hide_night);
								experienceItemView.setViewPagerMargTop(0, getShowMaxH());
								int temCurrSelPos = currSelPos;
								if(temCurrSelPos==key){
									experienceItemView.startAutoPlayThread();
									experienceItemView.lazyData(0);
									if(detailSizeListener!=null)
										detailSizeListener.onDetailOpen(mInfoItem);
								}
								if(experienceItemView.getInnerScrollY()<Tools.dp2Px(mContext, 20)){
									experienceItemView.setTopInfoAlpha(0);
								}else{
									experienceItemView.setBackShow(true);
								}
								experienceItemView.setInnerScrollParent(DetailInfoView.this);
								experienceItemView.showBottomView(true);
							}
							
							prePosition = currSelPos;
						} else if (isShowFull) {
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									View view= mPagerAdapter.getView(currSelPos);
									if (view != null) {
										
										if (view instanceof DetailInfoItemView){
											DetailInfoItemView tempdetailInfoView = (DetailInfoItemView) view;
											tempdetailInfoView.setHideImg(R.drawable.poi_hide_night);
											tempdetailInfoView.scrollToTop(getShowMaxH());
											tempdetailInfoView.setViewPagerMargTop(0, getShowMaxH());
											if(tempdetailInfoView.getInnerScrollY()<Tools.dp2Px(mContext, 20)){
												tempdetailInfoView.setTopInfoAlpha(0);
											}
										}
										else if(view instanceof BoobuzItemView) {
											BoobuzItemView boobuzItemView = (BoobuzItemView) view;
											boobuzItemView.setHideImg(R.drawable.poi_hide_night);
											boobuzItemView.scrollToTop(getShowMaxH());
											boobuzItemView.setViewPagerMargTop(0, getShowMaxH());
											if(boobuzItemView.getInnerScrollY()<Tools.dp2Px(mContext, 20)){
												boobuzItemView.setTopInfoAlpha(0);
											}
										}else if(view instanceof ExperienceItemView) {
											ExperienceItemView experienceItemView = (ExperienceItemView) view;
											experienceItemView.setHideImg(R.drawable.poi_hide_night);
											experienceItemView.scrollToTop(getShowMaxH());
											experienceItemView.setViewPagerMargTop(0, getShowMaxH());
											if(experienceItemView.getInnerScrollY()<Tools.dp2Px(mContext, 20)){
												experienceItemView.setTopInfoAlpha(0);
											}
										}
									
									}
								}
							}, 50);
							
							isShowFull = false;
						}
						

					}
			
				}
				// Still inside the branch where the route book is hidden: swaps the up/down arrow
				// image from the theme array and asks the route book to locate its highlighted
				// item.
				ImageView upDownImg=(ImageView)findViewById(com.synoria.buz.R.id.up_down_img);
	         	if(upDownImg!=null){

	         		upDownImg.setImageDrawable(ThemeChangeLogic.getViewTyped((Activity)mContext).getDrawable(96));
	         		routbookView.Locate2LightItem();
	         	}
			}
		}

		@Override
		public void onAssignHeight(int height) {
			if(detailSizeListener!=null){
				detailSizeListener.isShowHoverBtn(false, mInfoItem);
				detailSizeListener.onAssignHeight();
			}
			topDividerView.setVisibility(View.VISIBLE);
			// The themed TypedArray is recycled on the last line, so it must not be read after
			// that point.
			TypedArray ta=ThemeChangeLogic.getViewTyped((Activity)mContext);
			if (mPagerAdapter != null) {

				SparseArray<View> viewList =mPagerAdapter.getViewList();
				int size=viewList.size();
				for (int i = 0; i < size; i++) {
					int key = viewList.keyAt(i);
					View view=mPagerAdapter.getView(key);
					if(view!=null ){
						if(view instanceof DetailInfoItemView){
							DetailInfoItemView detailInfoView=(DetailInfoItemView)view;
							detailInfoView.scrollToTop(getShowMaxH());
							detailInfoView.setDetailIconIsShow(false);
							detailInfoView.startAutoPlayThread();
							detailInfoView.setHideImg(ta.getDrawable(97));
							detailInfoView.setViewPagerMargTop(Tools.dp2Px(mContext, 60), getShowMaxH());
							detailInfoView.setTopInfoAlpha(255);
							detailInfoView.removeInnerScrollParent();
							detailInfoView.showBottomView(false);
							
						}else if(view instanceof BoobuzItemView ){
							BoobuzItemView boobuzView=(BoobuzItemView)view;
							boobuzView.scrollToTop(getShowMaxH());
							boobuzView.setDetailIconIsShow(false);
							boobuzView.setViewPagerMargTop(Tools.dp2Px(mContext, 60), getShowMaxH());
							boobuzView.startAutoPlayThread();
							boobuzView.setHideImg(ta.getDrawable(97));
							boobuzView.setTopInfoAlpha(255);
							boobuzView.removeInnerScrollParent();
							if(boobuzView.getInnerScrollY()>=Tools.dp2Px(mContext, 20)){
								boobuzView.showCountryImg(true);
							}
							boobuzView.showBottom(false);

							// For the selected Boobuz page, either its position string is checked
							// through changeBoobuzPosition or a no-permission toast is shown.
							int temCurrSelPos = currSelPos;
							if(temCurrSelPos==key ){
								if(boobuzView.isShowPosition()){
									String m_boobuzPosition = boobuzView.getPositionInformation();
									changeBoobuzPosition(m_boobuzPosition);
								}else{
									Tools.showToast(R.string.sNoAuthorityToCheckLocation);
								}
							}
						}else if(view instanceof ExperienceItemView){
							ExperienceItemView expItemView=(ExperienceItemView)view;
							expItemView.scrollToTop(getShowMaxH());
							expItemView.setDetailIconIsShow(false);
							expItemView.setViewPagerMargTop(Tools.dp2Px(mContext, 60), getShowMaxH());
							expItemView.setTopInfoAlpha(255);
							expItemView.startAutoPlayThread();
							expItemView.setHideImg(ta.getDrawable(97));
							expItemView.setTopInfoAlpha(255);
							expItemView.showBottomView(false);
							expItemView.removeInnerScrollParent();
							
							// An experience or trip-sharing page that is selected and has no
							// position shows a no-address toast.
							if(!expItemView.isHavePosition() && currSelPos==key)
								Tools.showToast(R.string.sMomentsNoAddress);
						} else if (view instanceof TripSharingItemView) {
							TripSharingItemView tripSharingItemView=(TripSharingItemView)view;
							tripSharingItemView.scrollToTop(getShowMaxH());
							tripSharingItemView.setViewPagerMargTop(Tools.dp2Px(mContext, 60), getShowMaxH());
							tripSharingItemView.setTopInfoAlpha(255);
							tripSharingItemView.startAutoPlayThread();
							tripSharingItemView.setHideImg(ta.getDrawable(97));
							tripSharingItemView.setTopInfoAlpha(255);
							tripSharingItemView.showBottomView(false);
							tripSharingItemView.removeInnerScrollParent();

							if(!tripSharingItemView.isHavePosition() && currSelPos==key)
								Tools.showToast(R.string.sMomentsNoAddress);
						}
	
					}
					
				}
		
			}
			ImageView upDownImg=(ImageView)findViewById(com.synoria.buz.R.id.up_down_img);
         	if(upDownImg!=null)
         		upDownImg.setImageDrawable(ta.getDrawable(97));
         	ta.recycle();
		}

		@Override
		public void onClose() {
			if(topDividerView != null){
				topDividerView.setVisibility(View.VISIBLE);
			}
			if(detailSizeListener!=null){
				detailSizeListener.onDetailClose(mInfoItem);
				detailSizeListener.onClose();
			}
			
			if (openCloseListener != null) {
				openCloseListener.onClose();
			}
			TypedArray ta=ThemeChangeLogic.getViewTyped((Activity)mContext);
			if (mPagerAdapter != null) {

				SparseArray<View> viewList =mPagerAdapter.getViewList();
				int size=viewList.size();
				for (int i = 0; i < size; i++) {
					int key = viewList.keyAt(i);
					View view=mPagerAdapter.getView(key);
					if(view!=null ){
						if(view instanceof DetailInfoItemView){
							DetailInfoItemView detailInfoView=(DetailInfoItemView)view;
							detailInfoView.scrollToTop(getShowMaxH());
							detailInfoView.setDetailIconIsShow(false);
							detailInfoView.stopAutoPlayThread();
							detailInfoView.setHideImg(ta.getDrawable(97));
							detailInfoView.setViewPagerMargTop(Tools.dp2Px(mContext, 60), getShowMaxH());
							detailInfoView.setTopInfoAlpha(255);
							detailInfoView.removeInnerScrollParent();
							detailInfoView.showBottomView(false);
							
						}else if(view instanceof BoobuzItemView ){
							BoobuzItemView boobuzView=(BoobuzItemView)view;
							boobuzView.scrollToTop(getShowMaxH());
							boobuzView.setDetailIconIsShow(false);
							boobuzView.setViewPagerMargTop(Tools.dp2Px(mContext, 60), getShowMaxH());
							boobuzView.stopAutoPlayThread();
							boobuzView.setHideImg(ta.getDrawable(97));
							boobuzView.setTopInfoAlpha(255);
							boobuzView.removeInnerScrollParent();
							if(boobuzView.getInnerScrollY()>=Tools.dp2Px(mContext, 20)){
								boobuzView.showCountryImg(true);
							}
							boobuzView.showBottom(false);
							int temCurrSelPos = currSelPos;
							if(temCurrSelPos==key ){
								if(boobuzView.isShowPosition()){
									String m_boobuzPosition = boobuzView.getPositionInformation();
									changeBoobuzPosition(m_boobuzPosition);
								}else{
									Tools.showToast(R.string.sNoAuthorityToCheckLocation);
								}
							}
						}else if(view instanceof ExperienceItemView){
							ExperienceItemView expItemView=(ExperienceItemView)view;
							expItemView.scrollToTop(getShowMaxH());
							expItemView.setDetailIconIsShow(false);
							expItemView.setViewPagerMargTop(Tools.dp2Px(mContext, 60), getShowMaxH());
							expItemView.setTopInfoAlpha(255);
							expItemView.stopAutoPlayThread();
							expItemView.setHideImg(ta.getDrawable(97));
							expItemView.setTopInfoAlpha(255);
							expItemView.showBottomView(false);
							expItemView.removeInnerScrollParent();
							if(!expItemView.isHavePosition() && currSelPos==key)
								Tools.showToast(R.string.sMomentsNoAddress);
						}else if (view instanceof TripSharingItemView) {
							TripSharingItemView tripSharingItemView=(TripSharingItemView)view;
							tripSharingItemView.scrollToTop(getShowMaxH());
							tripSharingItemView.setViewPagerMargTop(Tools.dp2Px(mContext, 60), getShowMaxH());
							tripSharingItemView.setTopInfoAlpha(255);
							tripSharingItemView.stopAutoPlayThread();
							tripSharingItemView.setHideImg(ta.getDrawable(97));
							tripSharingItemView.setTopInfoAlpha(255);
							tripSharingItemView.showBottomView(false);
							tripSharingItemView.removeInnerScrollParent();
						}
					}
					
				}
			}
			ImageView upDownImg=(ImageView)findViewById(com.synoria.buz.R.id.up_down_img);
         	if(upDownImg!=null)
         		upDownImg.setImageDrawable(ta.getDrawable(97));
         	ta.recycle();
		}

	};
	/**
	 * Expects six fields separated by ';': a numeric flag, a name id, x, y, a "true"/"false" show
	 * flag and an id. Any other count does nothing. Parse errors in the coordinates are swallowed
	 * by the catch, but pos[0] is parsed before the try.
	 */
	public void changeBoobuzPosition(String m_boobuzPosition){
		String pos[] = m_boobuzPosition.split(";");
		if(pos != null && pos.length==6){
			String boobuzId =  pos[5];
			int flag = Integer.parseInt(pos[0]);
			String boobuzNameID =  pos[1];
			try
			{
				String strFirt = pos[2];
				String strSecond = pos[3];
				String isShow = pos[4];
				float m_fx = Float.parseFloat(strFirt);
				float m_fy = Float.parseFloat(strSecond);
				
				// Worked case: "2;42;0;116.3;true;7" has name id "42", flag 2, x equal to 0 and
				// show "true", so the invisible-user toast appears. With flag 1 the get-position
				// toast appears instead, and with flag 3 the position-failed toast. A name id of
				// "0" never produces a toast.
				if(!boobuzNameID.equals("0")){
					if(flag==2 && (m_fx==0 || m_fy==0) && isShow.equals("true")){							
						Toast.makeText(SynoriaApplication.getInstance(), R.string.sBoobuzInvisible, Toast.LENGTH_SHORT).show();
					}else if(flag==1 && (m_fx==0 || m_fy==0)){
						if(isShow.equals("true"))
							Toast.makeText(SynoriaApplication.getInstance(), R.string.sGetboobuzPosition, Toast.LENGTH_SHORT).show();
					}else if(flag==3 && (m_fx==0 || m_fy==0) && isShow.equals("true")){
						Toast.makeText(SynoriaApplication.getInstance(), R.string.sGetboobuzPositionFail, Toast.LENGTH_SHORT).show();
					}
				}
			} 
			catch (Exception e)
			{
			}


		}
	}
	
	/**
	 * Entry point for showing pages. It stores the list, the selected item, the callback and the
	 * display flags, passes isSlide and isShowFull to the superclass, then rebuilds the pager
	 * through fillView. infoItem must not be null because fillView reads its fields directly.
	 */
	public void showDetail(List<InfoBarItem> list,
			InfoBarItem infoItem, DetailViewCallBack callback, boolean isShowFull, boolean isSlide, int transToolType) {
		detailCallback = callback;
		mInfoList = list;
		mInfoItem = infoItem;
		this.isShowFull = isShowFull;
		this.isSlide = isSlide;
		this.transToolType = transToolType;
		isSlide(isSlide);
		isOnce(false, isShowFull);
		if(!isShowFull && mContext.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
		}
		fillView();
		// In landscape the map mode buttons are shown only when the panel is not opened full.
		if(detailSizeListener!=null){
			if(mContext.getResources().getConfiguration().orientation!=Configuration.ORIENTATION_PORTRAIT)
				detailSizeListener.isShowTopMapModBtn(isShowFull?false:true);//管理方向工具栏按钮
		}
	}
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	public void setDetailSizeChangeListener(DetailSizeChangeListener detailSizeListener) {
		this.detailSizeListener=detailSizeListener;
	}
	/**
	 * Chooses the start page and rebuilds the adapter. Online items are matched by hotelId,
	 * experiences by experienceId, and anything else by indexOf. If no id matches, currSelPos
	 * keeps its previous value.
	 */
	private void fillView() {
		if (mInfoItem.isLoadOnLineInfo){
			if (mInfoList != null && mInfoList.size() > 0)
			{
				for (int i = 0; i < mInfoList.size(); i++)
				{
					long experienceId = mInfoList.get(i).hotelId;
					if (experienceId == mInfoItem.hotelId){
						currSelPos = i;
						break;
					}
				}
			}
		}else if(mInfoItem.m_OrigPoitype == Constant.POI_TYPE_EXPERIENCE){
			if (mInfoList != null && mInfoList.size() > 0)
			{
				for (int i = 0; i < mInfoList.size(); i++)
				{
					long experienceId = mInfoList.get(i).experienceId;
					if (experienceId == mInfoItem.experienceId){
						currSelPos = i;
						break;
					}
				}
			}
		}else {
			// indexOf uses equals and yields -1 when the item is absent, and that -1 then becomes
			// the page index given to the adapter and the pager.
			if (mInfoList != null && mInfoList.size() > 0)
				currSelPos = mInfoList.indexOf(mInfoItem);
		}

		// A new adapter is built on every call, and it receives the start position, the page click
		// listener and this view.
		mPagerAdapter = new DetailPagerAdapter(mContext, mInfoList,
				detailCallback, detailItemClickListener,this,currSelPos,isSlide,transToolType,poiViewPager);
		poiViewPager.setAdapter(mPagerAdapter);
		poiViewPager.setCurrentItem(currSelPos);
		// For snapshot lists, opening directly on the last page asks ExperienceLogic for more. For
		// example, with 5 items and currSelPos 4, a load-more event is sent unless a load is
		// pending or that item came from a notification click.
		if(mInfoList!=null && mInfoList.size()>0){
			if(mInfoList.get(0).m_OrigPoitype == Constant.POI_TYPE_SNAPSHOT){
				if(currSelPos==mInfoList.size()-1  && !isLoading && !mInfoList.get(currSelPos).isClickNotification){
					SendExperienceSuccessEvent sendExperienceSuccessEvent = new SendExperienceSuccessEvent();
					sendExperienceSuccessEvent.setLoadMore(true);
					ExperienceLogic.getInstance().notificationChange(sendExperienceSuccessEvent);
				}
			}
		}
		
	}

	public void setRoutbookViewJump(boolean isJumpSubwayNavi){
		if(routbookView!=null)
			routbookView.setIsJumpSubwayNav(isJumpSubwayNavi);
	}
	/**
	 * Applies the theme's background color, defaulting to opaque white, and passes the same array
	 * to the route book.
	 */
	public void routeBookDayNight() {
		TypedArray ta=ThemeChangeLogic.getViewTyped((Activity)mContext);
		routbookView.setBackgroundColor(ta.getColor(3, 0xffffffff));
		routbookView.roadbookDayNight(ta);
	}


	public InfoBarItem getCurrInfoItem() {
		return mInfoItem;
	}
	/**
	 * Copies the new x and y into the matching list element, found through equals, and into the
	 * selected item. Other fields are left as they were.
	 */
	public void changeInfoItem(InfoBarItem mInfoBarItem) {
		if(mInfoList!=null && mInfoList.size()>0){
			int i=mInfoList.indexOf(mInfoBarItem);
			if(i!=-1&&i<mInfoList.size()){
				mInfoList.get(i).m_fx=mInfoBarItem.m_fx;
				mInfoList.get(i).m_fy=mInfoBarItem.m_fy;
			}
		}
		if(mInfoItem!=null){
			mInfoItem.m_fx=mInfoBarItem.m_fx;
			mInfoItem.m_fy=mInfoBarItem.m_fy;
		}
	}
	public void setRouteTextLanguage() {
		routbookView.setTextLanguage();
	}

	/**
	 * Switches the panel to the route book. A shown detail panel is hidden and assigning a middle
	 * height is turned off. The route book is hidden while it is filled with the click and delete
	 * callbacks, then made visible and given this view as scroll parent.
	 */
	public void showRouteBook(DetailViewCallBack callback, int m_transportType) {
		detailCallback = callback;
		if (isShow()) {
			hideView();
		}
		setIsSupportAssignHeight(false);
		if(detailSizeListener!=null)
			detailSizeListener.isShowTopMapModBtn(false);//管理方向工具栏按钮
		routbookView.setVisibility(GONE);
		routbookView.showRouteDetail(routeClick, routebookItemDelCallback, m_transportType);
		routbookView.setVisibility(VISIBLE);
		routbookView.setRouteBookScrollParent(this);
	}

	/**
	 * In portrait the default height is reset to the middle constant before hiding, so the next
	 * detail panel opens at that height.
	 */
	public void hideRouteBook() {
		routbookView.setVisibility(GONE);
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			setDefaultShowHeight(Constant.POI_DEFAULT_SHOW_HEIGHT_MID);
		}
		hideView();
	}

	/**
	 * The route book counts as showing only when it is VISIBLE; GONE and INVISIBLE both count as
	 * hidden.
	 */
	public boolean isRouteBookShow() {
		return routbookView.getVisibility() == VISIBLE;
	}
	
    public void changeRouteBookLightItem(){
    	if(routbookView!=null && routbookView.isShown()){
    		routbookView.changeHightLightItem();
    	}
    }

	/**
	 * Deletes a route book entry on the zorroHandler thread. On success the panel hides and the
	 * callback is told; on failure a message is sent to mHanler so the toast is shown on the
	 * thread that created this view.
	 */
	private ClickCallBack routebookItemDelCallback = new ClickCallBack() {

		@Override
		public void onCallBack(final int pos) {
			SynoriaApplication.zorroHandler.post(new Runnable() {
				
				@Override
				public void run() {
					boolean isSuccess = CTopWnd.DeleteRoadBookItem(pos);
					if (isSuccess) {
						hideView();
						detailCallback.routeItemDel(isSuccess);
					} else {
						mHanler.sendEmptyMessage(SHOW_TOAST);
					}
					
				}
			});
			
		}
	};
	
	
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Marks the new primary page at once, then posts the rest so the adapter's views are settled
	 * first. The posted task does nothing if the adapter was cleared in the meantime.
	 */
	@Override
	public void onPageSelected(final int position) {
		SparseArray<View> viewList = mPagerAdapter.getViewList();
		mPagerAdapter.setPrimaryItem(viewList.get(position), position, "");

		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				if(mPagerAdapter!=null){
					// The callback receives the new position and its item before the page itself
					// is updated.
					detailCallback.onPageSelected(position, mInfoList.get(position));
					View view = mPagerAdapter.getView(position);
					if(view!=null ){
						if((view instanceof DetailInfoItemView)){
							DetailInfoItemView detailView=(DetailInfoItemView)view;
							// Stops auto-play on every other built page, so only the selected one
							// can keep playing.
							removeRunnable(detailView);
							// While the panel is shown, the page scrolls to the top and loads data
							// after a short delay. While it is hidden, only portrait loads data,
							// and the page keeps the 60 dp collapsed margin.
							if (isShow()) {
								detailView.scrollToTop(getShowMaxH());
								detailView.startAutoPlayThread();
								detailView.lazyData(500);
							} else {
								if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){//竖
									detailView.lazyData(500);
								}
								detailView.setViewPagerMargTop(Tools.dp2Px(mContext, 60), getShowMaxH());
							}
						}else if(view instanceof BoobuzItemView){
							BoobuzItemView boobuzView=(BoobuzItemView)view;
							boobuzView.cancelNoticAndToReaded();
							removeRunnable(boobuzView);
							if (isShow()) {
								boobuzView.scrollToTop(getShowMaxH());
								boobuzView.startAutoPlayThread();
								boobuzView.lazyData(300);
							} else {
								if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){//竖
									boobuzView.lazyData(500);
								}
								boobuzView.setViewPagerMargTop(Tools.dp2Px(mContext, 60), getShowMaxH());
								if(boobuzView.isShowPosition()){
									String m_boobuzPosition = boobuzView.getPositionInformation();
									changeBoobuzPosition(m_boobuzPosition);
								}else{
									Tools.showToast(R.string.sNotSet);
								}
							}
						}else if(view instanceof ExperienceItemView){
							ExperienceItemView expItem = (ExperienceItemView) view;
							expItem.cancelNoticAndToReaded();
							expItem.scrollToTop(getShowMaxH());
							removeRunnable(expItem);
							if(isShow()){
								expItem.startAutoPlayThread();
								expItem.lazyData(300);
							}

							boolean havePosition = expItem.isHavePosition();
							if(!havePosition && !isShow())
								Tools.showToast(R.string.sMomentsNoAddress);

							// Reaching the last experience page requests more: with 10 items,
							// selecting position 9 sets isLoading and sends a load-more event
							// carrying the first item's userString. The experience listener
							// appends the reply and clears isLoading.
							if (position == mInfoList.size() - 1 && mInfoList.size() > 0  && !isLoading && !mInfoList.get(0).isClickNotification){
								isLoading = true;
								SendExperienceSuccessEvent sendExperienceSuccessEvent = new SendExperienceSuccessEvent();
								sendExperienceSuccessEvent.setLoadMore(true);
								sendExperienceSuccessEvent.setUserString(mInfoList.get(0).userString);
								ExperienceLogic.getInstance().notificationChange(sendExperienceSuccessEvent);
							}
						}else if (view instanceof TripSharingItemView) {
							TripSharingItemView expItem = (TripSharingItemView) view;
							expItem.scrollToTop(getShowMaxH());
							removeRunnable(expItem);
							if(isShow()){
								expItem.startAutoPlayThread();
								expItem.lazyData(300);
							}
						}

					}

					// The shared selection state is updated only after the page work above, so the
					// code in this task still sees the old currSelPos.
					currSelPos = position;
					prePosition = position;
					mInfoItem = mInfoList.get(currSelPos);
				}

			}
		});
		
		
	}

	/**
	 * True between sending a load-more request from onPageSelected and receiving its reply; blocks
	 * duplicate requests.
	 */
	private boolean isLoading = false;
	/**
	 * Walks the built pages from the last key down and stops auto-play on all of them except view.
	 * It is synchronized on this view.
	 */
	private synchronized void removeRunnable(View view){
		SparseArray<View> viewList = mPagerAdapter.getViewList();
		int size=viewList.size();
		if(size>0){
			for (int i = size-1; i >=0; i--) {
				int key = viewList.keyAt(i);
				if(view!=viewList.get(key)){

					View tempView = viewList.get(key);
					if(tempView instanceof DetailInfoItemView) {
						DetailInfoItemView itemView=(DetailInfoItemView)tempView;
						itemView.stopAutoPlayThread();
					}
					else if(tempView instanceof BoobuzItemView) {
						BoobuzItemView snapView=(BoobuzItemView)tempView;
						snapView.stopAutoPlayThread();
					}else if(tempView instanceof ExperienceItemView) {
						ExperienceItemView snapView=(ExperienceItemView)tempView;
						snapView.stopAutoPlayThread();
					}else if (tempView instanceof TripSharingItemView) {
						TripSharingItemView snapView=(TripSharingItemView)tempView;
						snapView.stopAutoPlayThread();
					}

				}
			}
		}
	}
	/**
	 * Handles taps inside a page. Header and image areas pause map auto-rotation and heli mode
	 * (errors are ignored) and may resize the panel. The left and right buttons move one page
	 * within the list bounds.
	 */
	private DetailInfoItemView.DetailItemClickListener detailItemClickListener = new DetailInfoItemView.DetailItemClickListener()
	{
		
		@Override
		public void onClick(int id)
		{
			switch (id)
			{
			case com.synoria.buz.R.id.poi_img_bg:
			case com.synoria.buz.R.id.boobuz_user_img:
			case com.synoria.buz.R.id.poi_img:
			case com.synoria.buz.R.id.hide_img:
			case com.synoria.buz.R.id.layout_bottom_position:
			case com.synoria.buz.R.id.top_fl:
			case com.synoria.buz.R.id.detail_TextView:
			case com.synoria.buz.R.id.poi_title:
				if(mContext instanceof MapActivity){
					try {
						MapActivity activity=((MapActivity)mContext);
						activity.stopAutoRotation();
						activity.pauseHeliMode();
					} catch (Exception e) {
					}
				}

				// With the middle height converted to pixels, a panel taller or shorter than it
				// scrolls to that height, and one exactly at it calls scrollToContentFromUpMenu.
				// Without assign-height support the panel just toggles.
				if(isSlide){
					if(isSupportAssignHeight()){
						if(!isRouteBookShow()){
							int height=Tools.dp2Px(mContext, Constant.POI_DEFAULT_SHOW_HEIGHT_MID);
							if(getHeight()>height){
								scrollToMid(Tools.dp2Px(mContext, Constant.POI_DEFAULT_SHOW_HEIGHT_MID));
							}else if(getHeight()==height){
								scrollToContentFromUpMenu();
							}else if(getHeight()<height){
								scrollToMid(Tools.dp2Px(mContext, Constant.POI_DEFAULT_SHOW_HEIGHT_MID));
							}
						}
						
					}else{
						toggle();
					}
				}
				break;
			case com.synoria.buz.R.id.detail_slide_left_button:
				// Ignored on the first page; the page change itself reaches onPageSelected through
				// the pager.
				if(currSelPos!=0){
					poiViewPager.setCurrentItem(currSelPos-1);
				}
				break;
			case com.synoria.buz.R.id.detail_slide_right_button:
				// Ignored on the last page of mInfoList.
				if(currSelPos!=mInfoList.size()-1)
					poiViewPager.setCurrentItem(currSelPos+1);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that built this view. Only SHOW_TOAST, sent after a failed route item deletion, has an
	 * effect.
	 */
	Handler mHanler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SHOW_TOAST:
				Toast.makeText(mContext,
						R.string.sCheckPathOptionNotCar, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;

			}
		}
	};
	/**
	 * Handles taps in the route book. The title toggles the panel, and the navigation buttons
	 * forward to detailCallback, which must be set or the tap is ignored.
	 */
	private RouteBookDetailClickBack routeClick = new RouteBookDetailClickBack() {

		@Override
		public void onClickCallBack(int id) {
			switch (id) {
			case com.synoria.buz.R.id.ll_title:
			case com.synoria.buz.R.id.subway_route_title_view:
				toggle();
				break;
			case com.synoria.buz.R.id.ll_navi:
				View curView = null;
				if (detailCallback != null) {
					// Navigation uses the item of the selected page view when pages exist, and
					// falls back to mInfoItem when there is no adapter.
					if(mPagerAdapter!=null){
						curView = mPagerAdapter.getView(currSelPos);
						if(curView instanceof BoobuzItemView){
							BoobuzItemView boobuzItemView=(BoobuzItemView)curView;
							detailCallback.onClick(com.synoria.buz.R.id.ll_navi, boobuzItemView.getInfoBaritem());
						}else if(curView instanceof DetailInfoItemView){
							DetailInfoItemView detailItemView=(DetailInfoItemView)curView;
							detailCallback.onClick(com.synoria.buz.R.id.ll_navi,  detailItemView.getInfoBaritem());
						}else if(curView instanceof ExperienceItemView){
							ExperienceItemView detailItemView=(ExperienceItemView)curView;
							detailCallback.onClick(com.synoria.buz.R.id.ll_navi,  detailItemView.getInfoBaritem());
						}else if (curView instanceof TripSharingItemView) {
							TripSharingItemView tripSharingItemView = (TripSharingItemView)curView;
						}
						

					}else{
						detailCallback.onClick(com.synoria.buz.R.id.ll_navi, mInfoItem);
					}
					
				}
				break;
			case com.synoria.buz.R.id.ll_del_route:
				if (detailCallback != null)
					detailCallback.onClick(com.synoria.buz.R.id.ll_del_route, 0);
				break;
			case com.synoria.buz.R.id.ll_analog_navi:
				if (detailCallback != null){
					detailCallback.onClick(com.synoria.buz.R.id.ll_analog_navi, mInfoItem);
				}
				break;

			default:
				break;
			}

		}
	};
	
	/**
	 * Implemented by the host to follow the panel. onOpen calls onOpen and then onDetailOpen for
	 * the selected page. onAssignHeight calls isShowHoverBtn(false) and then onAssignHeight.
	 * onClose calls onDetailClose and then onClose.
	 */
	public  interface DetailSizeChangeListener{
		public void onOpen();
		public void onClose();
		//显示地图模式View，设置方向和模式View
		public void isShowTopMapModBtn(boolean isShow);//管理方向工具栏按钮
		//删除，导航按钮Hover View,
		public void isShowHoverBtn(boolean isShow,InfoBarItem infoItem);
		//显示当前选中地点Icon
		public void onDetailClose(InfoBarItem infoItem);
		//隐藏当前选中地点Icon
		public void onDetailOpen(InfoBarItem infoItem);
		
		public void onAssignHeight();
	}
}
