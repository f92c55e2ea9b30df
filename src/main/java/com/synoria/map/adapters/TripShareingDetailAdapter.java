/*
 * Renders a point-of-interest detail screen as one recycler list whose rows are DetailInfoBean
 * items, each item's viewType picking both the row layout in onCreateViewHolder and the fill
 * method in onBindItemHolder. Plain rows show nearby places, partners, shops, restaurants, hotels,
 * attractions, trips and travel books; title rows head those groups and open a full list screen.
 * Each rich section (information, reviews, reservation, trip, travel book, profile, footer) is
 * built once, guarded by its own load flag, and added into the row's reviews_container. The public
 * setters cache their data in fields and forward it to the section view if that view already
 * exists, so data can arrive before or after the section is first bound. destroyAdapterView stops
 * pending loads in the review, reservation and information views and drops references to them.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.DetailInfoBean;
import com.synoria.bean.MPoint;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.buz.R;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.AttractionFragmentActivity;
import com.synoria.map.CouponFragmentActivity;
import com.synoria.map.EatFragmentActivity;
import com.synoria.map.HotelFragmentActivity;
import com.synoria.map.PlaceNearbyActivity;
import com.synoria.map.TravelBookFragmentActivity;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.tripsharing.bean.TripSharBean;
import com.synoria.utils.Tools;
import com.synoria.views.BoobuzProfileView;
import com.synoria.views.DetailInfoItemView;
import com.synoria.views.PoiDetailViews.InformationView;
import com.synoria.views.PoiDetailViews.ReservationView;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.synoria.views.PoiDetailViews.TravelBookView;
import com.synoria.views.PoiDetailViews.TripView;
import com.synoria.views.RecyclerView.ListBaseAdapter;
import com.synoria.views.RecyclerView.SuperViewHolder;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.LinkedList;
import java.util.List;

/**
 * Data list entries are DetailInfoBean rows; the section views created here are held in fields so
 * later setter calls and destroyAdapterView can reach them.
 */
public class TripShareingDetailAdapter extends ListBaseAdapter<DetailInfoBean> {
	
	
	
	private LayoutInflater mInflater;
	/**
	 * Current position read once in the constructor and never refreshed; it is the origin for
	 * every row distance and is handed to the information, trip and travel-book views.
	 */
	private MPoint mPoint;
	private InfoBarItem mInfoItem;//跳转带的对象
	private Context mContext;
	private InformationView cusInformationView;
	private ReviewsView cusReviewView;
	private ReservationView cusReservationView;
	private POIDetailInfoBean poiDetailInfoBean;
	private TripView tripView;
	private TravelBookDetailBean travelBookDetailBean;
	private TravelBookView travelBookView;
	
	/**
	 * Set the first time a footer row binds, so the footer view is inflated and added only once.
	 */
	private boolean isFooterLoad = false;
	
	/**
	 * Built lazily by fillBoobuzProfile; stays null until the profile row (type 24) is bound, so
	 * setters must null-check it.
	 */
	private BoobuzProfileView boobuzProfileView;
	private POIDetailInfoBean profileDetailBean;
	private BoobuzInfoBean boobuzInfoBean;
	
	private FilterConditionBean filterBean;
	private DetailViewCallBack detailCallBack;
	/**
	 * May be null when setReservationData was not called; fillPlaceNearby then configures one and
	 * keeps it in this field for later rows.
	 */
	private BitmapUtils bitmapUtils;
	private View bottomView;
	private DetailInfoItemView detailView;
	private View detailItemView;
	
	/**
	 * Only read when the reservation section is first built, so a later call does not reach an
	 * existing ReservationView.
	 */
	public void setDetailItemView(View detailItemView){
		this.detailItemView = detailItemView;
	}
	
	/**
	 * Also the bean that the information, reviews, reservation and trip sections read at
	 * construction; those sections do not see a later change, only the profile view is updated
	 * here.
	 */
	public void setPoiDetailInfoBean(POIDetailInfoBean poiDetailInfoBean){
	
		this.poiDetailInfoBean = poiDetailInfoBean;
		if(boobuzProfileView != null)
			boobuzProfileView.setPoiDetailBean(poiDetailInfoBean);
	}
	
	/**
	 * Either bean may be null; both are cached so fillBoobuzProfile can replay them if the profile
	 * view does not exist yet.
	 */
	public void setProfileDetailBean(POIDetailInfoBean profileDetailBean, BoobuzInfoBean boobuzInfoBean){
		this.profileDetailBean = profileDetailBean;
		this.boobuzInfoBean = boobuzInfoBean;
		if(boobuzProfileView != null)
			boobuzProfileView.fillMile(profileDetailBean, boobuzInfoBean);
	}
	
	/**
	 * Forwards an activity result (request code plus returned Intent) to the reservation section;
	 * if that row has not been bound yet, the result is dropped.
	 */
	public void setDateAndPeople(int requestCode, Intent data){
		if(cusReservationView != null){
			cusReservationView.setDateAndPeople(requestCode, data);
		}
	}
	
	/**
	 * Stores collaborators without forwarding: callback, detail view and filter are used when the
	 * reservation section is built, and bitmapUtils is also used by list rows to load network
	 * images.
	 */
	public void setReservationData(DetailViewCallBack callback, BitmapUtils bitmapUtils, DetailInfoItemView view, FilterConditionBean filterBean){
		this.detailCallBack = callback;
		this.filterBean = filterBean;
		this.detailView = view;
		this.bitmapUtils = bitmapUtils;
	}
	
	/**
	 * Cached for a reservation view built later and pushed at once to one that already exists.
	 */
	public void setBottomView(View bottomView){
		this.bottomView = bottomView;
		if(cusReservationView != null){
			cusReservationView.setBottomView(bottomView);
		}
	}
	
	/**
	 * Cached for fillTravelBookView and forwarded to an existing travel-book view.
	 */
	public void setTravelBookbean(TravelBookDetailBean travelBookBean){
		this.travelBookDetailBean = travelBookBean;
		if(travelBookView != null)
		travelBookView.setTravelBookBean(travelBookBean);
	}
	
	/**
	 * Overwrites the shared detail bean and filter used by several sections at construction time;
	 * unlike setPoiDetailInfoBean it does not update the profile view.
	 */
	public void setInformationData(POIDetailInfoBean detailInfoBean, FilterConditionBean filterConditionBean){
		this.poiDetailInfoBean = detailInfoBean;
		this.filterBean = filterConditionBean;
	}
	
	/**
	 * Not cached: if the information section has not been built yet, this bean is lost.
	 */
	public void setTripSharingBean(TripSharBean bean){
		if(cusInformationView != null)
			cusInformationView.setTripShareBean(bean);
	}
	
	private PoiGenInfoBean poiGenInfoBean;
	
	/**
	 * Cached so fillInformation can replay it, and forwarded to an existing information view.
	 */
	public void setOnLinePoiInformation(PoiGenInfoBean poiGenInfo){		
		this.poiGenInfoBean = poiGenInfo;
		if(cusInformationView != null)
		cusInformationView.setOnlineBaseData(poiGenInfo);
	}
	
	private PoiOnlineInfoBean poiOnlineInfoBean;
	/**
	 * Same cache-and-forward pattern as setOnLinePoiInformation.
	 */
	public void setInformationPoiOnlineInfo(PoiOnlineInfoBean bean){
		this.poiOnlineInfoBean = bean;
		if(cusInformationView != null)
		cusInformationView.setPoiOnlineInfo(bean);
	}
	
	/**
	 * Zero means unset; fillInformation replays only a non-zero code.
	 */
	private int updateCode;
	public void setIsShowShareInfo(int updateCode){
		this.updateCode = updateCode;
		if(cusInformationView != null)
		cusInformationView.setIsShowShareInfo(updateCode);
	}
	
	private ProfileBean onLinPoiInfoBean;
	/**
	 * Cached for replay in fillInformation and forwarded when the information view exists.
	 */
	public void setOnlinePhotoData(ProfileBean poiInfoBean){
		this.onLinPoiInfoBean = poiInfoBean;
		if(cusInformationView != null)
		cusInformationView.setOnlinePhotoData(poiInfoBean);
	}
	
	private TripPoiInfoBean[] tripInfos;
	/**
	 * Only stored; fillTrip reads it once when building the trip view, so later calls do not
	 * update that view.
	 */
	public void setTripInfos(TripPoiInfoBean[] tripInfos){
		this.tripInfos = tripInfos;
	}
	
	/**
	 * Captures the current map position and the item that opened this screen; both are passed to
	 * the section views and used by row clicks.
	 */
	public TripShareingDetailAdapter(Context context, InfoBarItem item) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mPoint = CTopWnd.GetPosition();
		mInfoItem = item;
	}
	
	/**
	 * The type comes from the data item itself, so every DetailInfoBean's viewType must be one of
	 * the values handled below.
	 */
	public int getItemViewType(int position) {
		return mDataList.get(position).viewType;
	}
	
	/**
	 * Returns no layout; layouts are chosen per view type in onCreateViewHolder instead.
	 */
	public int getLayoutId() {
		return 0;
	}

	@Override
	public void onBindItemHolder(SuperViewHolder holder, int position) {
		int type = getItemViewType(position);
		switch (type) {
		// list items
		case 1:
		case 2:
		case 6:
		case 7:
		case 8:
		case 9:
		case 14:
		case 15:
			fillPlaceNearby(holder, position);
			break;
		// section titles
		case 3:
		case 4:
		case 10:
		case 11:
		case 12:
		case 13:
		case 16:
		case 17:
		case 18:
			fillTitle(holder, position);
			break;
		case 5:
			fillReview(holder, position);
			break;
		case 19:
			fillTravelBookView(holder, position);
			break;
		case 20:
			fillTrip(holder, position);
			break;
		case 21:
			fillReservation(holder, position);
			break;
		case 22:
			fillInformation(holder, position);
			break;
		case 24:
			fillBoobuzProfile(holder, position);
			break;
		case 25:
			fillFooterView(holder, position);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only the first bound footer row receives the footer view; later binds do nothing.
	 */
	public void fillFooterView(SuperViewHolder holder, int position) {
		if(!isFooterLoad){
			isFooterLoad = true;
			LinearLayout layoutBookCallcontainer = holder.getView(R.id.reviews_container);
			// Inflated without a parent so that addView on the container attaches it.
			View footer = mInflater.inflate(com.dorlanor.R.layout.footer_view, null, false);
			layoutBookCallcontainer.addView(footer);
		}
	}
	
	boolean isBoobuzProfileLoad = false;
	/**
	 * Builds the profile view once and replays whatever setPoiDetailInfoBean and
	 * setProfileDetailBean cached before the row was bound.
	 */
	public void fillBoobuzProfile(SuperViewHolder holder, int position) {
		if(!isBoobuzProfileLoad){
			isBoobuzProfileLoad = true;
			LinearLayout layoutBookCallcontainer = holder.getView(R.id.reviews_container);
			boobuzProfileView = new BoobuzProfileView(mContext,mInfoItem);
			if(poiDetailInfoBean != null)
				boobuzProfileView.setPoiDetailBean(poiDetailInfoBean);
			// fillMile runs when at least one bean is present, so it can receive a null for the
			// other.
			if(profileDetailBean != null || boobuzInfoBean != null)
				boobuzProfileView.fillMile(profileDetailBean, boobuzInfoBean);
			layoutBookCallcontainer.addView(boobuzProfileView);
		}
	}
	
	boolean isInformationLoaded = false;
	/**
	 * Builds the information view once: offline data is always applied first, then each online
	 * piece that arrived earlier through its setter is replayed.
	 */
	public void fillInformation(SuperViewHolder holder, int position) {
		if(!isInformationLoaded){
			isInformationLoaded = true;
			cusInformationView = new InformationView(mContext,mInfoItem);
			cusInformationView.setOffineData(poiDetailInfoBean,filterBean ,mPoint);
			if(poiGenInfoBean != null){
				cusInformationView.setOnlineBaseData(poiGenInfoBean);
			}
			if(poiOnlineInfoBean != null){
				cusInformationView.setPoiOnlineInfo(poiOnlineInfoBean);
			}
			if(onLinPoiInfoBean != null){
				cusInformationView.setOnlinePhotoData(onLinPoiInfoBean);
			}
			// An update code of zero is treated as never set and is not replayed.
			if(updateCode != 0){
				cusInformationView.setIsShowShareInfo(updateCode);
			}
			LinearLayout layoutBookCallcontainer = holder.getView(R.id.reviews_container);
			layoutBookCallcontainer.addView(cusInformationView);
		}
	}
	
	boolean isReservationLoad = false;
	/**
	 * Builds the reservation view once from the data cached by setDetailItemView, setBottomView
	 * and setReservationData; values not set by then are passed as null.
	 */
	public void fillReservation(SuperViewHolder holder, int position) {
		if(!isReservationLoad){
			isReservationLoad = true;
			LinearLayout reservationContainer = holder.getView(R.id.reviews_container);
			cusReservationView = new ReservationView(mContext);
			cusReservationView.setDetailItemView(detailItemView);
			if(bottomView != null){
				cusReservationView.setBottomView(bottomView);
			}
			// Both setDetailItemView and the bottom view are applied before the offline data is
			// set.
			cusReservationView.setOfflineData(poiDetailInfoBean, mInfoItem,bitmapUtils,detailCallBack,detailView,filterBean);
			reservationContainer.addView(cusReservationView);
			}
	}
	
	boolean isTripLoaded = false;
	/**
	 * Builds the trip view once from tripInfos and the shared detail bean; tripInfos may still be
	 * null if setTripInfos was not called before this row bound.
	 */
	public void fillTrip(SuperViewHolder holder, int position) {
		if(!isTripLoaded){
			isTripLoaded = true;
			LinearLayout tripContainer = holder.getView(R.id.reviews_container);
			tripView = new TripView(mContext);
			tripView.setData(tripInfos, poiDetailInfoBean,mInfoItem,mPoint);
			tripContainer.addView(tripView);
		}
	}
	
	/**
	 * Does nothing until the trip row has been bound and its view created.
	 */
	public void clickTripRoutePlan(){
		if(tripView != null)
			tripView.clickRoutePlan();
	}
	
	boolean isTravleBookLoad = false;
	/**
	 * Builds the travel-book view once and applies any bean cached by setTravelBookbean.
	 */
	public void fillTravelBookView(SuperViewHolder holder, int position) {
		if(!isTravleBookLoad){
			isTravleBookLoad = true;
			travelBookView = new TravelBookView(mContext,mInfoItem, mPoint);
			if(travelBookDetailBean != null)
				travelBookView.setTravelBookBean(travelBookDetailBean);
			LinearLayout travelBookContainer = holder.getView(R.id.reviews_container);
			travelBookContainer.addView(travelBookView);
		}
	}
	
	boolean isReviewLoad = false;
	/**
	 * Builds the reviews view once from the shared detail bean as it stands at first bind.
	 */
	public void fillReview(SuperViewHolder holder, int position) {
		if(!isReviewLoad){
			isReviewLoad = true;
			cusReviewView = new ReviewsView(mContext,mInfoItem);
			cusReviewView.setPoiInfoBeanData(poiDetailInfoBean);
			LinearLayout reviewContainer = holder.getView(R.id.reviews_container);
			reviewContainer.addView(cusReviewView);
		}
	}

	/**
	 * The place item layout is inflated on every call but used only by list types and unknown
	 * types. Types 5 and 19 to 25 all use review_container, whose reviews_container LinearLayout
	 * is filled by the matching fill method. Inflating with a null parent means the layout's root
	 * parameters are not applied.
	 */
	public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		SuperViewHolder holder = null;
		View item = mInflater.inflate(R.layout.poi_nearby_place_item_layout, null);
		switch (viewType) {
		// list items
		case 1:
		case 2:
		case 6:
		case 7:
		case 8:
		case 9:
		case 14:
		case 15:
			holder = new SuperViewHolder(item);
			break;
		// section titles
		case 3:
		case 4:
		case 10:
		case 11:
		case 12:
		case 13:
		case 16:
		case 17:
		case 18:
			View title = mInflater.inflate(R.layout.common_title, null);
			holder = new SuperViewHolder(title);
			break;
		case 5:
			View reviewContainer = mInflater.inflate(R.layout.review_container, null);
			holder = new SuperViewHolder(reviewContainer);
			break;
		case 19:
			View travelBookContainer = mInflater.inflate(R.layout.review_container, null);
			holder = new SuperViewHolder(travelBookContainer);
			break;
		case 20:
			View tripContainer = mInflater.inflate(R.layout.review_container, null);
			holder = new SuperViewHolder(tripContainer);
			break;
		case 21:
			View reservationContainer = mInflater.inflate(R.layout.review_container, null);
			holder = new SuperViewHolder(reservationContainer);
			break;
		case 22:
			View informationContainer = mInflater.inflate(R.layout.review_container, null);
			holder = new SuperViewHolder(informationContainer);
			break;
		case 24:
			View boobuzProfile = mInflater.inflate(R.layout.review_container, null);
			holder = new SuperViewHolder(boobuzProfile);
			break;
		case 25:
			View loadMoreView = mInflater.inflate(R.layout.review_container, null);
			holder = new SuperViewHolder(loadMoreView);
			break;
		default:
			holder = new SuperViewHolder(item);
			break;
		}
		return holder;
	}

	/**
	 * Sets the title text and wires the whole title_layout to open the matching full list,
	 * regardless of how many rows there are. The view_more marker is only made visible when enough
	 * matching rows exist: five for nearby places (3 counts type 1) and partners (4 counts type
	 * 2), three for shops (13 counts 6), restaurants (11 counts 8), hotels (12 counts 9) and
	 * attractions (10 counts 7), and one for travel books (16 counts 15) and trips (17 counts 14).
	 * E.g. four type-1 rows leave view_more as inflated under title 3.
	 */
	public void fillTitle(SuperViewHolder holder, int position) {
		final DetailInfoBean detailInfoBean = mDataList.get(position);
		View view = holder.getView(R.id.title_layout);
		TextView tv = (TextView) holder.getView(R.id.title_text);
		View viewMore = holder.getView(R.id.view_more);
		switch (detailInfoBean.viewType) {
		case 3:
			tv.setText(mContext.getString(com.dorlanor.R.string.sPlaceNearby));
			int cusPlaceCount = 0;
			for (int i = 0; i < getDataList().size(); i++) {
				if(getDataList().get(i).viewType == 1){
					cusPlaceCount++;
				}
			}
			if(cusPlaceCount >= 5){
				viewMore.setVisibility(View.VISIBLE);
			}
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PlaceNearbyActivity.class);
					intent.putExtra("infoItem", mInfoItem);
					// The same PlaceNearbyActivity serves both groups; this flag is true for
					// places and false for partners.
					intent.putExtra("isPlaceNearby", true);
					mContext.startActivity(intent);
				}
			});
			break;
		case 4:
			tv.setText(mContext.getString(com.dorlanor.R.string.sPartnerNearby));
			int partnerCount = 0;
			for (int i = 0; i < getDataList().size(); i++) {
				if(getDataList().get(i).viewType == 2){
					partnerCount++;
				}
			}
			if(partnerCount >= 5){
				viewMore.setVisibility(View.VISIBLE);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PlaceNearbyActivity.class);
					intent.putExtra("infoItem", mInfoItem);
					intent.putExtra("isPlaceNearby", false);
					mContext.startActivity(intent);
				}
			});
			break;
		case 13:
			tv.setText(mContext.getString(com.dorlanor.R.string.sShopping));
			int shoppingTitle = 0;
			for (int i = 0; i < getDataList().size(); i++) {
				if(getDataList().get(i).viewType == 6){
					shoppingTitle++;
				}
			}
			if(shoppingTitle >= 3){
				viewMore.setVisibility(View.VISIBLE);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, CouponFragmentActivity.class));
				}
			});
			break;
		case 11:
			tv.setText(mContext.getString(com.dorlanor.R.string.sRestaurant));
			int resCount = 0;
			for (int i = 0; i < getDataList().size(); i++) {
				if(getDataList().get(i).viewType == 8){
					resCount++;
				}
			}
			if(resCount >= 3){
				viewMore.setVisibility(View.VISIBLE);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, EatFragmentActivity.class));
				}
			});
			break;
		case 12:
			tv.setText(mContext.getString(com.dorlanor.R.string.sHotel));
			int hotelCount = 0;
			for (int i = 0; i < getDataList().size(); i++) {
				if(getDataList().get(i).viewType == 9){
					hotelCount++;
				}
			}
			if(hotelCount >= 3){
				viewMore.setVisibility(View.VISIBLE);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, HotelFragmentActivity.class));
				}
			});
			break;
		case 10:
			tv.setText(mContext.getString(com.dorlanor.R.string.sAttraction));
			int attractionCount = 0;
			for (int i = 0; i < getDataList().size(); i++) {
				if(getDataList().get(i).viewType == 7){
					attractionCount++;
				}
			}
			if(attractionCount >= 3){
				viewMore.setVisibility(View.VISIBLE);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, AttractionFragmentActivity.class));
				}
			});
			break;
		case 16:
			tv.setText(mContext.getString(com.dorlanor.R.string.sTravelBook));
			boolean haveTravelBook = false;
			for (int i = 0; i < getDataList().size(); i++) {
				if(getDataList().get(i).viewType == 15){
					haveTravelBook = true;
					break;
				}
			}
			if(haveTravelBook)
				viewMore.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, TravelBookFragmentActivity.class));
				}
			});
			break;
		case 17:
			tv.setText(mContext.getString(com.dorlanor.R.string.sTrip));
			boolean haveTrip = false;
			for (int i = 0; i < getDataList().size(); i++) {
				if(getDataList().get(i).viewType == 14){
					haveTrip = true;
					break;
				}
			}
			if(haveTrip)
				viewMore.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, TripFragmentActivity.class);
					// Selects the second page of TripFragmentActivity, while the my-trip title
					// below passes 0 for the first page.
					intent.putExtra("currentItem", 1);
					mContext.startActivity(intent);
				}
			});
			break;
		case 18:
			tv.setText(mContext.getString(com.dorlanor.R.string.sMyTrip));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, TripFragmentActivity.class);
					intent.putExtra("currentItem", 0);
					mContext.startActivity(intent);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Binds one list row: time only for type 15, like, read and review counts only when positive,
	 * price, rating, coupon badge, summary, distance from mPoint, picture, and click targets that
	 * depend on the row type.
	 */
	public void fillPlaceNearby(SuperViewHolder holder, int position) {
		final DetailInfoBean detailInfoBean = mDataList.get(position);
		TextView timeTv = (TextView) holder.getView(com.dorlanor.R.id.textview_time);
		TextView summaryTv = (TextView) holder.getView(com.dorlanor.R.id.textview_content);
		if(detailInfoBean.viewType == 15){
			timeTv.setVisibility(View.VISIBLE);
			String timeString = Tools.getShowTimeString(mContext, detailInfoBean.m_lDateTime);
			timeTv.setText(timeString);
		}else{
			timeTv.setVisibility(View.GONE);
		}
		TextView resLikeNumber = (TextView) holder.getView(com.dorlanor.R.id.textview_like);
		TextView readNumber = (TextView) holder.getView(com.dorlanor.R.id.textview_read);
		// A count of zero or less hides the whole like block rather than showing zero; read and
		// review counts below follow the same rule.
		if(detailInfoBean.m_nLikeNumber>0){
			resLikeNumber.setText(""+detailInfoBean.m_nLikeNumber);
		}else{
			holder.getView(com.dorlanor.R.id.layout_like).setVisibility(View.GONE);
		}
		if(detailInfoBean.m_nReadNumber>0){
			readNumber.setText(""+detailInfoBean.m_nReadNumber);
		}else{
			holder.getView(com.dorlanor.R.id.layout_read).setVisibility(View.GONE);
		}
		TextView titleNear = (TextView) holder.getView(com.dorlanor.R.id.textview_title);
		titleNear.setText(detailInfoBean.m_strTitle);
		
		TextView tPrice = (TextView) holder.getView(com.dorlanor.R.id.price);
		tPrice.setVisibility(View.VISIBLE);
		Tools.setPrice(mContext, tPrice, detailInfoBean.m_nPrice, detailInfoBean.m_nUnit,true,false,true);
		RatingBar recScore = (RatingBar) holder.getView(com.dorlanor.R.id.footprint_rating);
		recScore.setRating(detailInfoBean.m_fRank);
		
		TextView preferentialText =  (TextView) holder.getView(com.dorlanor.R.id.percentage);
		preferentialText.setVisibility(View.VISIBLE);
		// The coupon is a percentage of the full price: 100 hides the badge, and 80 shows -20%.
		if (detailInfoBean.m_nCoupon==100) {
			preferentialText.setVisibility(View.GONE);
		}else {
			preferentialText.setVisibility(View.VISIBLE);
			preferentialText.setText("-"+(100-detailInfoBean.m_nCoupon)+"%");
		}
		
		String summary = detailInfoBean.m_strSummary;
		// Only CR-LF pairs become spaces; a lone newline stays in the summary.
		summary = summary.replace("\r\n", " ");
		summaryTv.setText(summary);
		
		TextView distanceTv = (TextView) holder.getView(com.dorlanor.R.id.textview_distance);
		// Distance from the row's point to the position captured when the adapter was created.
		String disString = SearchLogic.getInstance().getDis(detailInfoBean.m_fPtX, detailInfoBean.m_fPtY, mPoint.x, mPoint.y);
		distanceTv.setText(disString);
		
		TextView avisTv = (TextView) holder.getView(com.dorlanor.R.id.textview_avis);
		if(detailInfoBean.m_nReviewNumber > 0){
			avisTv.setText(detailInfoBean.m_nReviewNumber+mContext.getString(com.dorlanor.R.string.sAvis));
		}else{
			holder.getView(com.dorlanor.R.id.textview_avis).setVisibility(View.GONE);
		}
		
		/**************** start image **********************/
		final ImageView netImageView = (ImageView) holder.getView(com.dorlanor.R.id.img_net);
		// Configured once and stored in the field, so later rows reuse the same loader.
		if (bitmapUtils == null) {
			bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
		}
		final ImageView photoImg = (ImageView) holder.getView(R.id.img);
		photoImg.setVisibility(View.VISIBLE);
		// Reset before each bind so a recycled holder does not briefly show the previous row's
		// network image.
		netImageView.setVisibility(View.GONE);
		netImageView.setImageDrawable(null);
		// The tag marks which bean this holder currently shows; the load callback compares it to
		// ignore results for a bean the holder no longer displays.
		netImageView.setTag(detailInfoBean);
		// A non-zero picture id shows the local zipped picture at once and then requests the
		// network copy; zero falls back to a default picture chosen by POI type.
		if (detailInfoBean.m_lPicId != 0) {
			Tools.getPoiZipPicByPathInTask(photoImg, 
					detailInfoBean.m_lPicId,
					detailInfoBean.m_sZipFullPath,
					(int) mContext.getResources().getDisplayMetrics().density,
					com.dorlanor.R.drawable.poiphoto_loading_s);
			// Drops the last character of the relative path and appends s/, e.g. a/b/ becomes
			// a/bs/; the path must be non-empty or substring throws.
			String path = detailInfoBean.m_sOnlineRelativePath.substring(0, detailInfoBean.m_sOnlineRelativePath.length()-1) + "s/";
			bitmapUtils.display(netImageView, "http://pics.example:8011/" + path + detailInfoBean.m_lPicId + ".jpg", new BitmapLoadCallBack<ImageView>() {

				@Override
				public void onLoadFailed(ImageView imageView, String uri,
						Drawable drawable) {
				}

				@Override
				public void onLoadCompleted(ImageView imageView, String uri,
						Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					// The network image replaces the local one only if a bitmap arrived and the
					// holder is still bound to this bean, compared by identity.
					if (bitmap != null && netImageView.getTag() == detailInfoBean) {
						photoImg.setVisibility(View.GONE);
						netImageView.setVisibility(View.VISIBLE);
						netImageView.setImageBitmap(bitmap);
					}
				}
			});
		} else {
			// A fresh InfoBarItem carrying only the three type fields is enough for the
			// default-picture lookup.
			InfoBarItem infoBarItem = new InfoBarItem();
			infoBarItem.m_OrigPoitype = detailInfoBean.m_OrigPoitype;
			infoBarItem.m_poiRecommendedType = detailInfoBean.m_poiRecommendedType;
			infoBarItem.m_poiSponsorType = detailInfoBean.m_poiSponsorType;
			PoiLogic.getInstance().setPoiListImgPicture(mContext, photoImg, infoBarItem);
		}
		/************ end image ************/
		
		if(detailInfoBean.viewType == 15){
			holder.getView(com.dorlanor.R.id.root_view).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					List<DetailInfoBean> mList = new LinkedList<DetailInfoBean>();
					mList.add(detailInfoBean);
					SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().detailInfoBean2InfobarList(mList), PoiLogic.getInstance().detailInfoBean2InfoBar(detailInfoBean),1,0);
				}
			});
		}else{
			holder.getView(com.dorlanor.R.id.layout_img).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 14 rows send only the tapped item; other types send the whole data
					// list, including title and section rows.
					if(detailInfoBean.viewType == 14){
						List<DetailInfoBean> mList = new LinkedList<DetailInfoBean>();
						mList.add(detailInfoBean);
						SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, PoiLogic.getInstance().detailInfoBean2InfobarList(mList), PoiLogic.getInstance().detailInfoBean2InfoBar(detailInfoBean),1,-1);
						
					}else{
						SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, PoiLogic.getInstance().detailInfoBean2InfobarList(mDataList), PoiLogic.getInstance().detailInfoBean2InfoBar(detailInfoBean),1,-1);
						// From the first tap on the image area, taps on the network image are
						// forwarded to photoImg.
						netImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								photoImg.performClick();
							}
						});
					}
				}
			});
			
			// Tapping the text area opens full info; for types other than 14 the list passed is
			// filtered to rows of the same type, e.g. tapping a type-8 row sends only the type-8
			// rows.
			holder.getView(R.id.layout_fooptprint_info).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(detailInfoBean.viewType == 14){
						List<DetailInfoBean> mList = new LinkedList<DetailInfoBean>();
						mList.add(detailInfoBean);
						SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().detailInfoBean2InfobarList(mList), PoiLogic.getInstance().detailInfoBean2InfoBar(detailInfoBean),1,-1);
						
					}else{
						List<DetailInfoBean> mList = new LinkedList<DetailInfoBean>();
						for (int i = 0; i < mDataList.size(); i++) {
							if(mDataList.get(i).viewType == detailInfoBean.viewType){
								mList.add(mDataList.get(i));
							}
						}
						SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().detailInfoBean2InfobarList(mList), PoiLogic.getInstance().detailInfoBean2InfoBar(detailInfoBean),1,-1);
						netImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								photoImg.performClick();
							}
						});
					}
				}
			});
		}
	}
	
	/**
	 * Stops pending loads in the review, reservation and information views and clears those
	 * fields, so later setter calls skip them. The load flags stay true, so these sections are not
	 * rebuilt on later binds; the trip, travel-book and profile views are left as they are.
	 */
	public void destroyAdapterView(){
		if(cusReviewView != null){
			cusReviewView.removeLoadRunnable();
			cusReviewView = null;
		}
		if(cusReservationView != null){
			cusReservationView.removeLoadRunnable();
			cusReservationView = null;
		}
		if(cusInformationView != null){
			cusInformationView.removeLoadRunnable();
			cusInformationView.removeListener();
			cusInformationView = null;
		}
	}
}//end clas
