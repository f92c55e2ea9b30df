/*
 * Builds one place's page and fills it in two stages. getDetailInfo, or onOpen while nothing is
 * loaded, reads the detail and travel book on the engine's handler thread and posts FILL_DETAIL to
 * mHandler; fillDetail then puts the detail rows at the head of the adapter's list and sets up the
 * photo pager. lazyData later appends the nearby places and partners once, after those rows. Photo
 * auto play runs a Timer that posts PIC_CHANGE to the same handler. recycleView cancels the timer
 * and pending posts before dropping the adapters.
 */
package com.synoria.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.DetailInfoBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.jnibean.PoiPriceBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.ShowImageGridViewActivity;
import com.synoria.map.adapters.DetailInfoItemAdapter;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.LoadDataCallBack;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.logics.RecListener;
import com.synoria.map.logics.RecommendationLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TrafficTypeChangeListener;
import com.synoria.map.logics.TrafficTypeChangeLogic;
import com.synoria.bean.SendReviewBean;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.UnitConvert;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.synoria.views.RoundedImageView.RoundedImageView;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One place's page in the detail pager: a top bar (title, thumbnail, slide arrows, route icon),
 * the place's photos, and a list of sections (reservation, information, reviews, places and
 * partners nearby) filled from the engine's detail of the place. It slides with the panel that
 * holds it (see DetailInfoView) and reports taps on its bar to a DetailItemClickListener.
 */
@SuppressLint("NewApi")
public class DetailInfoItemView extends LinearLayout implements View.OnClickListener {

	/** Taps on the page's bar (title, thumbnail, arrows, route icon), by view id. */
	public interface DetailItemClickListener {
		void onClick(int id);
	}

	/**
	 * These are the message codes for mHandler.
	 */
	private static final int FILL_DETAIL = 1;
	private static final int PIC_CHANGE = 2;
	/**
	 * These are the viewType values put on the DetailInfoBean rows this page adds to the adapter's
	 * list.
	 */
	private static final int TYPE_REVIEW = 5;
	private static final int TYPE_RESERVATION = 21;
	private static final int TYPE_INFORMATION = 22;
	private static final int TYPE_TRAVEL_BOOK = 19;
	private static final int TYPE_FOOTER = 25;

	private final Context mContext;
	private final InfoBarItem mInfoItem;
	private final DetailViewCallBack detailCallBack;
	private final DetailItemClickListener clickListener;
	private final boolean isShowLeftBtn;
	private final boolean isShowRightBtn;
	/**
	 * This is compared with the Integer tag set on this view; photos auto play only when the two
	 * match.
	 */
	private final int currPos;
	private final boolean isSlide;
	/**
	 * Starts as given and then follows trafficTypeChangeListener, choosing the route icon's image.
	 */
	private int transToolType;

	private View view;
	private TextView detailNameTv, boldPoiTitle, priceTv;
	private InnerScrollView innerScrollView;
	private ImageView leftBtn, rightBtn, poiBackBtn, hideImg, detailIconBtn;
	private RoundedImageView poiImg;
	private View topInfoView, poiImgBg, topFl, topDivider, bottomView;
	private RecyclerView recyclerView;
	private DetailInfoItemAdapter dataAdapter;
	private LRecyclerViewAdapter recyclerViewAdapter;

	private FrameLayout photoLayout;
	private ViewPager viewPager;
	private PoiViewPagerAdapter pagerAdapter;
	private List<PhotoInfo> linePictures;
	/**
	 * Counts the local and online photos together and bounds both the auto play loop and the
	 * pager's end checks.
	 */
	private int numPicture;
	/**
	 * Counts timer ticks from 0 and is taken modulo numPicture to get the page shown.
	 */
	private int picturePos;
	private Timer playTimer;
	private boolean isPlaying;

	private POIDetailInfoBean poiDetailInfoBean;
	/** The place's travel book, when the engine has one for it. */
	private volatile TravelBookDetailBean travelBook;
	private boolean isOpen;
	/**
	 * Set by lazyLoadRunn so the nearby sections are added at most once, however often lazyData is
	 * called.
	 */
	private boolean isLazyData;
	/** How many rows at the head of the list come from the place's detail. */
	private int detailRowCount;
	private int showMaxHeight;
	private PlacePatnerView placePartnerView;

	/**
	 * Runs on zorroHandler's thread. The travel book is read only when the engine reports that one
	 * exists, and the bean goes back through mHandler, since the list and pager may only be
	 * changed on its thread.
	 */
	private Runnable getDetailRunn = new Runnable() {
		@Override
		public void run() {
			POIDetailInfoBean bean = CTopWnd.GetPoiDetailById(mInfoItem.m_nPoiId, (float) mInfoItem.m_fx,
					(float) mInfoItem.m_fy, mInfoItem.m_nTripId, mInfoItem.m_OrigPoitype, mInfoItem.m_lOnlinePoiId, 0);
			travelBook = CTopWnd.IsTravelBookExist(mInfoItem.m_nPoiId)
					? CTopWnd.GetTravelbookDetailInfoById(mInfoItem.m_nPoiId) : null;
			mHandler.sendMessage(mHandler.obtainMessage(FILL_DETAIL, bean));
		}
	};

	private final Runnable lazyLoadRunn = new Runnable() {
		@Override
		public void run() {
			if (!isLazyData) {
				isLazyData = true;
				fillPartnerNearbyView();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FILL_DETAIL:
					fillDetail((POIDetailInfoBean) msg.obj);
					break;
				case PIC_CHANGE:
					if (viewPager != null) {
						// arg1 carries the photo page index computed by the timer task.
						viewPager.setCurrentItem(msg.arg1);
					}
					break;
				default:
					break;
			}
		}
	};

	private final TrafficTypeChangeListener trafficTypeChangeListener = new TrafficTypeChangeListener() {
		@Override
		public void tranficTypeChanged(int type) {
			transToolType = type;
			showDetailIconImage(type);
		}
	};

	/** A review sent for this place reloads the review section. */
	private final RecListener recListener = new RecListener() {
		@Override
		public void addSendReview(SendReviewBean sendReviewBean) {
		}

		@Override
		public void flushRecList(long poiId, boolean isMySelf) {
			// Reviews for other places are ignored.
			if (poiId == mInfoItem.m_nPoiId && dataAdapter != null) {
				recyclerViewAdapter.notifyDataSetChanged();
			}
		}
	};

	public DetailInfoItemView(Context context, InfoBarItem infoItem, DetailViewCallBack detailCallBack,
			DetailItemClickListener clickListener, boolean isShowLeftBtn, boolean isShowRightBtn, int currPos,
			boolean isSlide, int transToolType) {
		super(context);
		this.mContext = context;
		this.mInfoItem = infoItem;
		this.detailCallBack = detailCallBack;
		this.clickListener = clickListener;
		this.isShowLeftBtn = isShowLeftBtn;
		this.isShowRightBtn = isShowRightBtn;
		this.currPos = currPos;
		this.isSlide = isSlide;
		this.transToolType = transToolType;
		initView();
	}

	private void initView() {
		// The layout is inflated without a parent and added here as a full-size child.
		view = LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.poi_trip_shareing_item, null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		detailNameTv = (TextView) view.findViewById(com.synoria.buz.R.id.detail_TextView);
		boldPoiTitle = (TextView) view.findViewById(com.synoria.buz.R.id.poi_title);
		priceTv = (TextView) view.findViewById(com.synoria.buz.R.id.price);
		innerScrollView = (InnerScrollView) view.findViewById(com.synoria.buz.R.id.poi_scroll);
		leftBtn = (ImageView) view.findViewById(com.synoria.buz.R.id.detail_slide_left_button);
		rightBtn = (ImageView) view.findViewById(com.synoria.buz.R.id.detail_slide_right_button);
		// The arrows start out as the constructor's flags set them; setTopInfoAlpha and
		// setBackShow change them later.
		leftBtn.setVisibility(isShowLeftBtn ? VISIBLE : GONE);
		rightBtn.setVisibility(isShowRightBtn ? VISIBLE : GONE);
		poiBackBtn = (ImageView) view.findViewById(com.synoria.buz.R.id.poi_back_btn);
		hideImg = (ImageView) view.findViewById(com.synoria.buz.R.id.hide_img);
		hideImg.setVisibility(isSlide ? VISIBLE : GONE);
		detailIconBtn = (ImageView) view.findViewById(com.synoria.buz.R.id.detail_iconbutton);
		detailIconBtn.setVisibility(VISIBLE);
		poiImg = (RoundedImageView) view.findViewById(com.synoria.buz.R.id.poi_img);
		topInfoView = view.findViewById(com.synoria.buz.R.id.poi_top_view);
		poiImgBg = view.findViewById(com.synoria.buz.R.id.poi_img_bg);
		topFl = view.findViewById(com.synoria.buz.R.id.top_fl);
		topDivider = view.findViewById(com.synoria.buz.R.id.top_divider);
		// the sharing's chat and buy bar has no use on a place's page
		bottomView = view.findViewById(com.synoria.buz.R.id.trip_share_bottom_view);
		bottomView.setVisibility(GONE);
		// Every view in the bar routes through onClick, which sorts the taps by id.
		for (View clickable : new View[] { poiBackBtn, detailIconBtn, topFl, leftBtn, rightBtn, detailNameTv,
				boldPoiTitle, poiImg, poiImgBg, hideImg }) {
			clickable.setOnClickListener(this);
		}
		// The simple name is used when present; otherwise the result text serves as the title.
		String title = !TextUtils.isEmpty(mInfoItem.m_strSimpleName) ? mInfoItem.m_strSimpleName : mInfoItem.m_strResultText;
		detailNameTv.setText(title);
		boldPoiTitle.setText(title);
		showDetailIconImage(transToolType);

		recyclerView = (RecyclerView) view.findViewById(com.synoria.buz.R.id.trip_share_recycler);
		LinearLayoutManager manager = new LinearLayoutManager(mContext);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(manager);
		dataAdapter = new DetailInfoItemAdapter(mContext, mInfoItem);
		dataAdapter.setDetailItemView(this);
		// The wrapping adapter is what holds the photo frame as a header above the data rows.
		recyclerViewAdapter = new LRecyclerViewAdapter(dataAdapter, mContext);
		recyclerView.setAdapter(recyclerViewAdapter);

		photoLayout = new FrameLayout(mContext);
		viewPager = new ViewPager(mContext);
		viewPager.setId(com.synoria.buz.R.id.poi_pager);
		// 0.5625 is 9/16, so the photos fill a 16:9 frame; a screen 1080 pixels wide gives 607.
		photoLayout.addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				(int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.5625)));
		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the pager still handle the swipe; any touch simply ends
				// auto play.
				stopAutoPlayThread();
				return false;
			}
		});
		recyclerViewAdapter.addHeaderView(photoLayout);
	}

	public InfoBarItem getInfoBaritem() {
		return mInfoItem;
	}

	/** Reads the place's detail from the engine (on its thread), then fills the page. */
	public void getDetailInfo() {
		// Only posts; the result arrives later as FILL_DETAIL.
		SynoriaApplication.zorroHandler.post(getDetailRunn);
	}

	public void removeGetDetailRunn() {
		SynoriaApplication.zorroHandler.removeCallbacks(getDetailRunn);
		// Drops a read that has not started yet and a result not yet handled.
		mHandler.removeMessages(FILL_DETAIL);
	}

	private void fillDetail(POIDetailInfoBean bean) {
		// A failed read (null), or one that arrives after recycleView has cleared dataAdapter,
		// changes nothing.
		if (bean == null || dataAdapter == null) {
			return;
		}
		poiDetailInfoBean = bean;
		dataAdapter.setPoiDetailInfoBean(bean);
		dataAdapter.setInformationData(bean, null);
		dataAdapter.setReservationData(detailCallBack, null, this, null);
		dataAdapter.setBottomView(bottomView);
		List<DetailInfoBean> rows = dataAdapter.getDataList();
		// Removes the rows the last fill inserted, so a refill does not duplicate them. The first
		// fill removes none (count 0); a fill with a travel book inserts 4 rows, and the next fill
		// removes those 4. min guards against a list that is shorter than the count.
		rows.subList(0, Math.min(detailRowCount, rows.size())).clear();
		int at = 0;
		rows.add(at++, row(TYPE_RESERVATION));
		rows.add(at++, row(TYPE_INFORMATION));
		rows.add(at++, row(TYPE_REVIEW));
		if (travelBook != null) {
			dataAdapter.setTravelBookbean(travelBook);
			rows.add(at++, row(TYPE_TRAVEL_BOOK));
		}
		// Rows appended later, such as the nearby places and the footer, stay after these because
		// detail rows are only ever inserted at the head.
		detailRowCount = at;
		recyclerViewAdapter.notifyDataSetChanged();
		fillPhotos(bean);
	}

	private static DetailInfoBean row(int viewType) {
		DetailInfoBean bean = new DetailInfoBean();
		bean.viewType = viewType;
		return bean;
	}

	private void fillPhotos(POIDetailInfoBean bean) {
		linePictures = bean.m_onlineInfoPhoto;
		// A null array or list counts as 0. For example, 2 local photos and 3 online ones make 5
		// pages.
		int localCount = bean.m_lLocalPhotoIds == null ? 0 : bean.m_lLocalPhotoIds.length;
		numPicture = localCount + (linePictures == null ? 0 : linePictures.size());
		pagerAdapter = new PoiViewPagerAdapter(mContext, bean.m_lLocalPhotoIds, bean.m_nPackageId, linePictures);
		// With no photos the pager shows one placeholder image, and the bar's thumbnail is hidden.
		if (numPicture == 0) {
			pagerAdapter.setNoPic(true, R.drawable.poiphoto_1005);
			poiImg.setVisibility(GONE);
			poiImgBg.setVisibility(GONE);
		} else {
			pagerAdapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {
				@Override
				public void imageClick(boolean bDoubleClick, int position, List<PhotoInfo> onlinePictures) {
					stopAutoPlayThread();
					// Only the online list can open a viewer: a double tap opens the grid, a
					// single tap opens the preview at the tapped position.
					if (onlinePictures == null || onlinePictures.isEmpty()) {
						return;
					}
					Intent intent = new Intent(mContext, bDoubleClick ? ShowImageGridViewActivity.class : ImgPreviewActivity.class);
					intent.putExtra("clickPos", position);
					intent.putExtra("title", mInfoItem.m_strSimpleName);
					intent.putExtra("linePictures", (Serializable) onlinePictures);
					mContext.startActivity(intent);
				}
			});
		}
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (pagerAdapter != null) {
					pagerAdapter.setCurrentPosition(position);
				}
			}
		});
		// Auto play needs at least two photos and must be the page at currPos, known from this
		// view's Integer tag.
		if (numPicture > 1 && getTag() instanceof Integer && currPos == (Integer) getTag()) {
			startAutoPlayThread();
		}
	}

	// ---- listeners ----

	public void addListener() {
		// The traffic logic is a shared singleton and holds the listener until removeListener, so
		// the two calls must be paired.
		TrafficTypeChangeLogic.getInstance().addListener(trafficTypeChangeListener);
	}

	public void removeListener() {
		TrafficTypeChangeLogic.getInstance().removeListener(trafficTypeChangeListener);
	}

	public void addFlushDataListener() {
		// The same pairing rule applies with removeFlushDataListener.
		RecommendationLogic.getInstance().addRecListener(recListener);
	}

	public void removeFlushDataListener() {
		RecommendationLogic.getInstance().removeRecListener(recListener);
	}

	// ---- lazy sections ----

	/** After delay ms, adds the places and partners nearby (once). */
	public void lazyData(long delay) {
		// Posting again before the first run does no harm, since isLazyData lets only one run add
		// rows.
		mHandler.postDelayed(lazyLoadRunn, delay);
	}

	public void removeLazyRunn() {
		mHandler.removeCallbacks(lazyLoadRunn);
	}

	private void fillPartnerNearbyView() {
		placePartnerView = new PlacePatnerView(mContext, mInfoItem, new LoadDataCallBack() {
			@Override
			public void loadDataSuccess(List<RecommendPOIBean[]> patnerList) {
				// Only a result of exactly two arrays is used: the first is converted with 1 and
				// the second with 2 as the middle argument.
				if (patnerList != null && patnerList.size() == 2 && dataAdapter != null) {
					List<DetailInfoBean> placeList = PoiUtils.placeNearby2DetailInfoBean(patnerList.get(0), 1, 0);
					placeList.addAll(PoiUtils.placeNearby2DetailInfoBean(patnerList.get(1), 2, 0));
					// The nearby rows and the footer go at the tail of the list, after any detail
					// rows.
					dataAdapter.getDataList().addAll(placeList);
					dataAdapter.getDataList().add(row(TYPE_FOOTER));
					recyclerViewAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/** The panel holding the pages was opened. */
	public void onOpen() {
		// A page that already has its detail is not read again when the panel reopens.
		if (poiDetailInfoBean == null) {
			getDetailInfo();
		}
	}

	// ---- prices ----

	public void setHotelPrice(float price, float grossProfit, int unit) {
		showPrice(price, unit);
	}

	public void setViatorPrice(PoiPriceBean priceBean) {
		if (priceBean != null) {
			showPrice(priceBean.m_nPrice, priceBean.m_nUnit);
		}
	}

	private void showPrice(float price, int unit) {
		if (priceTv == null) {
			return;
		}
		// A price of 0 or less hides the label.
		if (price > 0) {
			priceTv.setText(UnitConvert.getShowPriceWithUnit(price, unit, false, true));
			priceTv.setVisibility(VISIBLE);
		} else {
			priceTv.setVisibility(GONE);
		}
	}

	// ---- look and panel ----

	private void showDetailIconImage(int type) {
		// Maps the transport type to an index in the theme's typed array; any type not listed uses
		// 75.
		int index;
		switch (type) {
			case 1:
				index = 77;
				break;
			case 2:
				index = 76;
				break;
			case 4:
				index = 79;
				break;
			case 6:
				index = 78;
				break;
			case 9:
				index = 74;
				break;
			default:
				index = 75;
				break;
		}
		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
		detailIconBtn.setImageDrawable(typedArray.getDrawable(index));
		// The TypedArray is recycled after its single read, as the framework requires.
		typedArray.recycle();
	}

	public void setDetailIconIsShow(boolean isShow) {
		detailIconBtn.setVisibility(isShow ? VISIBLE : GONE);
	}

	public void setHideImg(int resId) {
		hideImg.setImageResource(resId);
	}

	public void setHideImg(Drawable drawable) {
		hideImg.setImageDrawable(drawable);
	}

	public void setBackShow(boolean isShow) {
		poiBackBtn.setVisibility(isShow ? VISIBLE : GONE);
		// When the back button shows, the slide arrows are hidden; hiding the back button does not
		// bring the arrows back.
		if (isShow) {
			leftBtn.setVisibility(GONE);
			rightBtn.setVisibility(GONE);
		}
	}

	public void showBottomView(boolean isOpen) {
		this.isOpen = isOpen;
	}

	/** 0: transparent bar over the photos (page open); 255: solid bar (page closed). */
	public void setTopInfoAlpha(int value) {
		Drawable background = topInfoView.getBackground();
		if (background != null) {
			background.setAlpha(value);
		}
		// Only 0 and 255 switch the bar's look; any other value changes just the background's
		// alpha.
		if (value == 0) {
			topFl.setBackgroundResource(R.drawable.poi_top_transparent_bg);
			leftBtn.setVisibility(GONE);
			rightBtn.setVisibility(GONE);
			poiBackBtn.setImageResource(R.drawable.z_back_night);
			poiBackBtn.setVisibility(VISIBLE);
			hideImg.setImageResource(R.drawable.poi_hide_night);
			detailNameTv.setVisibility(GONE);
			boldPoiTitle.setVisibility(VISIBLE);
			topDivider.setVisibility(GONE);
		} else if (value == 255) {
			TypedArray ta = ThemeChangeLogic.getViewTyped((Activity) mContext);
			leftBtn.setImageDrawable(ta.getDrawable(94));
			rightBtn.setImageDrawable(ta.getDrawable(95));
			hideImg.setImageDrawable(ta.getDrawable(97));
			topFl.setBackgroundDrawable(ta.getDrawable(3));
			ta.recycle();
			// The arrows come back exactly as the constructor's flags say.
			leftBtn.setVisibility(isShowLeftBtn ? VISIBLE : GONE);
			rightBtn.setVisibility(isShowRightBtn ? VISIBLE : GONE);
			poiBackBtn.setVisibility(GONE);
			boldPoiTitle.setVisibility(GONE);
			detailNameTv.setVisibility(VISIBLE);
			topDivider.setVisibility(VISIBLE);
		}
	}

	public void setViewPagerMargTop(int marginTop, int showMaxHeight) {
		this.showMaxHeight = showMaxHeight;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
		// Moves the photo pager down inside its frame; its height is left unchanged.
		lp.topMargin = marginTop;
		viewPager.setLayoutParams(lp);
	}

	/** The photos take a 16:9 frame of the screen width. */
	public void initViewP(int screenW, int showMaxHeight) {
		this.showMaxHeight = showMaxHeight;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
		// Same 16:9 rule as initView, using the width passed in: 720 gives 405.
		lp.height = (int) (screenW * 0.5625);
		viewPager.setLayoutParams(lp);
	}

	public void scrollToTop(int showMaxHeight) {
		this.showMaxHeight = showMaxHeight;
		innerScrollView.smoothScrollTo(0, 0);
	}

	public int getInnerScrollY() {
		return innerScrollView.getScrollY();
	}

	/** The sliding panel that the page's scrolling hands over to at its top. */
	public void setInnerScrollParent(View parent) {
		// InnerScrollView reads this parentView as the panel to hand scrolling to; null, as
		// removeInnerScrollParent sets, detaches it.
		innerScrollView.parentView = parent;
	}

	public void removeInnerScrollParent() {
		innerScrollView.parentView = null;
	}

	/** The pager of pages, which gets sideways swipes back when the photos are at an end. */
	public void setHorizontalScrollParent(final ViewPager parentPager) {
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With 3 photos, pages 0 and 2 let the outer pager take sideways swipes, while
				// page 1 keeps them. With a single photo, page 0 counts as both ends.
				boolean atEnd = position == 0 || position == numPicture - 1;
				parentPager.requestDisallowInterceptTouchEvent(!atEnd);
			}
		});
	}

	// ---- photo auto play ----

	public void startAutoPlayThread() {
		// isPlaying stops a second timer from starting; each start begins again from the first
		// photo.
		if (numPicture > 1 && !isPlaying) {
			isPlaying = true;
			picturePos = 0;
			playTimer = new Timer();
			playTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's thread, so the page change is posted to mHandler. With 3
					// photos the ticks give 0, 1, 2, 0, and so on, one every 1500 ms, the first at
					// once.
					mHandler.sendMessage(mHandler.obtainMessage(PIC_CHANGE, picturePos % numPicture, 0));
					picturePos++;
				}
			}, 0, 1500);
		}
	}

	public void stopAutoPlayThread() {
		isPlaying = false;
		if (playTimer != null) {
			playTimer.cancel();
			// After cancel, purge drops the cancelled task from the timer's queue; the field is
			// nulled so a later start builds a new timer.
			playTimer.purge();
			playTimer = null;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back and route icons go to detailCallBack with this place's item; every other tap
		// goes to clickListener by id.
		if (id == com.synoria.buz.R.id.poi_back_btn || id == com.synoria.buz.R.id.detail_iconbutton) {
			if (detailCallBack != null) {
				detailCallBack.onClick(id, mInfoItem);
			}
		} else if (clickListener != null) {
			clickListener.onClick(id);
		}
	}

	/** Lets go of the timers, loads and adapters; the page is not used again. */
	public void recycleView() {
		// Timers and pending posts are stopped before the adapters are nulled, so no queued
		// message or tick can reach a cleared field.
		stopAutoPlayThread();
		removeLazyRunn();
		removeGetDetailRunn();
		// This clears anything left on mHandler, including PIC_CHANGE messages from the timer.
		mHandler.removeCallbacksAndMessages(null);
		if (pagerAdapter != null) {
			pagerAdapter.recycleView();
			pagerAdapter = null;
		}
		if (placePartnerView != null) {
			placePartnerView.removeLoadRunnable();
			placePartnerView = null;
		}
		dataAdapter = null;
		poiDetailInfoBean = null;
		removeAllViews();
	}
}
