/*
 * Converts the app's many place beans (recommendations, nearby details, trip POIs, followers,
 * favorites, moments, shared trips, search results, address history, hotel summaries) into
 * InfoBarItem objects for the map info bar, and a few back into storage beans. Each list converter
 * calls or inlines its single-item converter and keeps input order. Positions given as
 * latitude/longitude are projected with MathLib.LatLon2Mercat, while the rest copy existing x/y
 * values. Several sort methods reorder a RecommendPOIBean list in place by an integer sort code,
 * and the icon helper picks an image by a fixed precedence of item fields. The only state is the
 * lazily created shared instance.
 */
package com.synoria.map.logics;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.common.beans.MainPageCommonBean;
import com.common.utils.CommonUtils;
import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.bean.DetailInfoBean;
import com.synoria.bean.FollowerBean;
import com.synoria.bean.MPoint;
import com.synoria.bean.NewTripBean;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.SearchResultItem;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.jnibean.TravelBookLinkBean;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.synoria.map.bean.BoobuzInfoBean;
import com.common.db.shareDb.bean.FavoriteBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.HotelSummary;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.tripsharing.bean.TripSharBean;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class PoiLogic {
	/**
	 * Shared instance, created on the first getInstance call. The class keeps no other fields, so
	 * every method works only on its arguments and on static helpers.
	 */
	private static PoiLogic instance;

	/**
	 * Creates the instance on first use and returns the same object on each later call.
	 */
	public static PoiLogic getInstance() {
		if (instance == null) {
			instance = new PoiLogic();
		}
		return instance;
	}

	/**
	 * Private so that instances come only from getInstance.
	 */
	private PoiLogic() {

	}

	/**
	 * Builds one InfoBarItem per recommendation, in list order, through recommendPOI2InfoBar. The
	 * same filter, type label and price flag go to every item. An empty list gives an empty
	 * ArrayList, and a null list throws from the for-each.
	 */
	public List<InfoBarItem> recommendPOI2InfoBarList(
			List<RecommendPOIBean> list, FilterConditionBean filterBean,
			String typeName, boolean isShowPrice) {
		List<InfoBarItem> infoList = new ArrayList<>();
		InfoBarItem infoBarItem;
		for (RecommendPOIBean recommendBean : list) {
			infoBarItem = recommendPOI2InfoBar(recommendBean, filterBean,
					typeName, isShowPrice);
			infoList.add(infoBarItem);
		}

		return infoList;
	}

	/**
	 * Copies position, title, ids, POI types and static-POI data from the recommendation into a
	 * new item. Online hotels then get position and types overridden from their hotel summary. The
	 * long item id is finally stored as either a trip id or an online POI id, depending on the
	 * source type.
	 */
	public InfoBarItem recommendPOI2InfoBar(RecommendPOIBean recommendBean,
			FilterConditionBean filterBean, String typeName,
			boolean isShowPrice) {
		InfoBarItem item = new InfoBarItem();
		item.m_fx = recommendBean.m_fPtX;
		item.m_fy = recommendBean.m_fPtY;
		item.m_strResultText = recommendBean.m_strTitle;
		// The (int) cast keeps only the low 32 bits of the long id for m_nPoiId. The full long
		// value is also written further down, into m_lTripId or m_lOnlinePoiId.
		item.m_nPoiId = (int) recommendBean.m_lItemId;
		item.m_OrigPoitype = recommendBean.m_OrigPoitype;
		item.m_poiRecommendedType = recommendBean.m_poiRecommendedType;
		item.m_poiSponsorType = recommendBean.m_poiSponsorType;
		item.m_sBookingId = recommendBean.m_sBookingId;
		item.m_strSimpleName = recommendBean.m_strTitle;
		item.m_nSmallPicId = recommendBean.m_lPicId;
		item.m_nPackageId = recommendBean.m_nPackageId;

		item.typeNameRemark = typeName;
		item.filterBean = filterBean;
		item.m_sZipFullPath = recommendBean.m_sZipFullPath;
		item.showUnit = recommendBean.m_nUnit;
		item.m_OrigPoitype = recommendBean.m_OrigPoitype;
		// The flag is only ever raised here, never cleared. When isShowPrice is false, the item
		// keeps whatever value a new InfoBarItem has.
		if (isShowPrice) {
			item.isShowPrice = true;
		}

		item.m_nStaticLat = recommendBean.m_nStaticLat;
		item.m_nStaticLng = recommendBean.m_nStaticLng;
		item.m_sStaticName = recommendBean.m_sStaticName;
		item.m_strSimpleName = recommendBean.m_strTitle;
		item.poiAddress = recommendBean.m_strAddress;
		item.showPrice = recommendBean.m_nPrice;
		item.isLoadOnLineInfo = recommendBean.isOnlineInfo;

		// online hotel: take id and position from the hotel summary
		if ((recommendBean.isOnlineInfo && (recommendBean.hotelSummary != null))) {
			item.hotelId = recommendBean.hotelSummary.getHotelId();
			item.m_poiRecommendedType = 15252;
			item.m_OrigPoitype = 50;
			MPoint mPoint = MathLib.LatLon2Mercat(
					recommendBean.hotelSummary.getLatitude(),
					recommendBean.hotelSummary.getLongitude());
			item.m_fx = mPoint.x;
			item.m_fy = mPoint.y;
		}

		// Tests the source bean's m_OrigPoitype, not item.m_OrigPoitype, which the hotel branch
		// may have overwritten. Exactly one of m_lTripId and m_lOnlinePoiId receives m_lItemId,
		// and the other is left as it was.
		if (recommendBean.m_OrigPoitype == Constant.POI_TYPE_TRIP) {
			item.m_lTripId = recommendBean.m_lItemId;
		} else {
			item.m_lOnlinePoiId = recommendBean.m_lItemId;
		}
		return item;
	}

	/**
	 * Builds a travel-book item with its type fixed to POI_TYPE_TRAVELBOOK and zero sponsor and
	 * recommended types. In setDetailPagePoiIcon this means the icon comes from the small picture
	 * id if there is one, and otherwise from the travel-book type.
	 */
	public InfoBarItem travelBook2InfoBarItem(
			TravelBookLinkBean travelBookLinkBean) {
		InfoBarItem item = new InfoBarItem();

		item.m_fx = travelBookLinkBean.m_fPtX;
		item.m_fy = travelBookLinkBean.m_fPtY;
		item.m_strResultText = travelBookLinkBean.m_strName;
		item.m_OrigPoitype = Constant.POI_TYPE_TRAVELBOOK;
		item.m_poiSponsorType = 0;
		item.m_poiRecommendedType = 0;
		item.m_sBookingId = "";
		item.m_strSimpleName = travelBookLinkBean.m_strName;
		item.m_nSmallPicId = travelBookLinkBean.m_photoId;
		item.m_nPackageId = travelBookLinkBean.m_nPackageId;
		item.m_strSimpleName = travelBookLinkBean.m_strName;
		item.m_nPoiId = travelBookLinkBean.m_nItemId;
		item.m_sZipFullPath = travelBookLinkBean.m_sZipFullPath;
		return item;
	}

	/**
	 * Copies a recommendation into a MainPageCommonBean. Unlike the InfoBarItem conversion, it
	 * also carries summary, read, like, review and rank counts, coupon and star-cuisine data, so
	 * the bean can be turned back with commRecPoi2RecommendPOI.
	 */
	public MainPageCommonBean recommendPOI2CommonRecPOi(
			RecommendPOIBean recommendBean) {
		MainPageCommonBean commonRecommendPOIBean = new MainPageCommonBean();
		commonRecommendPOIBean.m_fPtX = recommendBean.m_fPtX;
		commonRecommendPOIBean.m_fPtY = recommendBean.m_fPtY;
		commonRecommendPOIBean.m_strTitle = recommendBean.m_strTitle;
		commonRecommendPOIBean.m_lItemId = (int) recommendBean.m_lItemId;
		commonRecommendPOIBean.m_OrigPoitype = recommendBean.m_OrigPoitype;
		commonRecommendPOIBean.m_poiRecommendedType = recommendBean.m_poiRecommendedType;
		commonRecommendPOIBean.m_poiSponsorType = recommendBean.m_poiSponsorType;
		commonRecommendPOIBean.m_sBookingId = recommendBean.m_sBookingId;
		commonRecommendPOIBean.m_strTitle = recommendBean.m_strTitle;
		commonRecommendPOIBean.m_lPicId = recommendBean.m_lPicId;
		commonRecommendPOIBean.m_nPackageId = recommendBean.m_nPackageId;

		commonRecommendPOIBean.m_sZipFullPath = recommendBean.m_sZipFullPath;
		commonRecommendPOIBean.m_nUnit = recommendBean.m_nUnit;
		commonRecommendPOIBean.m_OrigPoitype = recommendBean.m_OrigPoitype;

		commonRecommendPOIBean.m_strSummary = recommendBean.m_strSummary;

		commonRecommendPOIBean.m_nStaticLat = recommendBean.m_nStaticLat;
		commonRecommendPOIBean.m_nStaticLng = recommendBean.m_nStaticLng;
		commonRecommendPOIBean.m_sStaticName = recommendBean.m_sStaticName;
		commonRecommendPOIBean.m_strTitle = recommendBean.m_strTitle;
		commonRecommendPOIBean.m_strAddress = recommendBean.m_strAddress;
		commonRecommendPOIBean.m_nPrice = recommendBean.m_nPrice;

		commonRecommendPOIBean.m_lItemId = recommendBean.m_lItemId;
		commonRecommendPOIBean.m_nReadNumber = recommendBean.m_nReadNumber;
		commonRecommendPOIBean.m_nLikeNumber = recommendBean.m_nLikeNumber;
		commonRecommendPOIBean.m_fRank = recommendBean.m_fRank;
		commonRecommendPOIBean.m_nReviewNumber = recommendBean.m_nReviewNumber;
		commonRecommendPOIBean.m_sOnlineRelativePath = recommendBean.m_sOnlineRelativePath;
		commonRecommendPOIBean.m_nCoupon = recommendBean.m_nCoupon;
		commonRecommendPOIBean.m_bHasStarCuisine = recommendBean.m_bHasStarCuisine;
		commonRecommendPOIBean.m_nStarCuisine = recommendBean.m_nStarCuisine;
		return commonRecommendPOIBean;
	}

	/**
	 * Converts each MainPageCommonBean back with commRecPoi2RecommendPOI and appends it to a
	 * LinkedList in input order. An empty input gives an empty list.
	 */
	public List<RecommendPOIBean> commRecPoi2RecommendPOIList(
			List<MainPageCommonBean> mainPageList) {
		int i;
		MainPageCommonBean recommendBean;
		List<RecommendPOIBean> rets = new LinkedList<>();

		for (i = 0; i < mainPageList.size(); i++) {
			recommendBean = mainPageList.get(i);
			RecommendPOIBean recommendPOIBean = commRecPoi2RecommendPOI(recommendBean);
			rets.add(recommendPOIBean);
		}

		return rets;
	}

	/**
	 * Mirrors recommendPOI2CommonRecPOi field for field in the other direction. RecommendPOIBean
	 * fields outside that set, such as isOnlineInfo, hotelSummary, m_nPhotoNum and m_lDateTime,
	 * are not set here. A bean rebuilt this way therefore never takes the online-hotel branch of
	 * recommendPOI2InfoBar.
	 */
	public RecommendPOIBean commRecPoi2RecommendPOI(
			MainPageCommonBean recommendBean) {
		RecommendPOIBean commonRecommendPOIBean = new RecommendPOIBean();
		commonRecommendPOIBean.m_fPtX = recommendBean.m_fPtX;
		commonRecommendPOIBean.m_fPtY = recommendBean.m_fPtY;
		commonRecommendPOIBean.m_strTitle = recommendBean.m_strTitle;
		commonRecommendPOIBean.m_lItemId = (int) recommendBean.m_lItemId;
		commonRecommendPOIBean.m_OrigPoitype = recommendBean.m_OrigPoitype;
		commonRecommendPOIBean.m_poiRecommendedType = recommendBean.m_poiRecommendedType;
		commonRecommendPOIBean.m_poiSponsorType = recommendBean.m_poiSponsorType;
		commonRecommendPOIBean.m_sBookingId = recommendBean.m_sBookingId;
		commonRecommendPOIBean.m_strTitle = recommendBean.m_strTitle;
		commonRecommendPOIBean.m_lPicId = recommendBean.m_lPicId;
		commonRecommendPOIBean.m_nPackageId = recommendBean.m_nPackageId;

		commonRecommendPOIBean.m_sZipFullPath = recommendBean.m_sZipFullPath;
		commonRecommendPOIBean.m_nUnit = recommendBean.m_nUnit;
		commonRecommendPOIBean.m_OrigPoitype = recommendBean.m_OrigPoitype;

		commonRecommendPOIBean.m_strSummary = recommendBean.m_strSummary;

		commonRecommendPOIBean.m_nStaticLat = recommendBean.m_nStaticLat;
		commonRecommendPOIBean.m_nStaticLng = recommendBean.m_nStaticLng;
		commonRecommendPOIBean.m_sStaticName = recommendBean.m_sStaticName;
		commonRecommendPOIBean.m_strTitle = recommendBean.m_strTitle;
		commonRecommendPOIBean.m_strAddress = recommendBean.m_strAddress;
		commonRecommendPOIBean.m_nPrice = recommendBean.m_nPrice;

		commonRecommendPOIBean.m_lItemId = recommendBean.m_lItemId;
		commonRecommendPOIBean.m_nReadNumber = recommendBean.m_nReadNumber;
		commonRecommendPOIBean.m_nLikeNumber = recommendBean.m_nLikeNumber;
		commonRecommendPOIBean.m_fRank = recommendBean.m_fRank;
		commonRecommendPOIBean.m_nReviewNumber = recommendBean.m_nReviewNumber;
		commonRecommendPOIBean.m_sOnlineRelativePath = recommendBean.m_sOnlineRelativePath;
		commonRecommendPOIBean.m_nCoupon = recommendBean.m_nCoupon;
		commonRecommendPOIBean.m_bHasStarCuisine = recommendBean.m_bHasStarCuisine;
		commonRecommendPOIBean.m_nStarCuisine = recommendBean.m_nStarCuisine;
		return commonRecommendPOIBean;
	}

	/**
	 * Maps each DetailInfoBean through detailInfoBean2InfoBar, keeping order. An empty list gives
	 * an empty ArrayList.
	 */
	public List<InfoBarItem> detailInfoBean2InfobarList(
			List<DetailInfoBean> list) {
		InfoBarItem item;
		List<InfoBarItem> infoList = new ArrayList<>();
		for (DetailInfoBean placeNearby : list) {
			item = detailInfoBean2InfoBar(placeNearby);
			infoList.add(item);
		}
		return infoList;
	}

	/**
	 * Converts a nearby-place detail into an item with an empty booking id. Only trip items get a
	 * trip id, and every type other than travel book and trip is flagged as a clicked map POI.
	 */
	public InfoBarItem detailInfoBean2InfoBar(DetailInfoBean placeNearby) {
		InfoBarItem item = new InfoBarItem();
		item.m_fx = placeNearby.m_fPtX;
		item.m_fy = placeNearby.m_fPtY;
		item.m_strResultText = placeNearby.m_strTitle;
		// Narrows the long item id to int for m_nPoiId. The full id is kept only for trips, as
		// m_lTripId further down.
		item.m_nPoiId = (int) placeNearby.m_lItemId;
		item.m_OrigPoitype = placeNearby.m_OrigPoitype;
		item.m_poiRecommendedType = placeNearby.m_poiRecommendedType;
		item.m_poiSponsorType = placeNearby.m_poiSponsorType;
		item.m_sBookingId = "";
		item.m_strSimpleName = placeNearby.m_strTitle;
		item.m_nSmallPicId = placeNearby.m_lPicId;

		item.m_sZipFullPath = placeNearby.m_sZipFullPath;
		// Travel books and trips keep isClickMapPOI at its initial value. All other original
		// types, including unknown ones, are marked as clicked map POIs.
		if (item.m_OrigPoitype != Constant.POI_TYPE_TRAVELBOOK && item.m_OrigPoitype != Constant.POI_TYPE_TRIP) {
			item.isClickMapPOI = true;
		}

		if (item.m_OrigPoitype == Constant.POI_TYPE_TRIP) {
			item.m_lTripId = placeNearby.tripId;
		}

		return item;
	}

	/**
	 * Maps each TripPoiInfoBean with tripPoiInfo2InfoBar and gives every item the same typeName
	 * label.
	 */
	public List<InfoBarItem> tripPoiInfo2InfoBarList(
			List<TripPoiInfoBean> list, String typeName) {
		List<InfoBarItem> infoList = new ArrayList<>();
		InfoBarItem barItem;

		for (TripPoiInfoBean tripInfoBean : list) {

			barItem = tripPoiInfo2InfoBar(tripInfoBean, typeName);
			infoList.add(barItem);
		}

		return infoList;
	}

	/**
	 * Copies a trip POI's position, ids, icon name, picture and static-POI fields into a new item,
	 * with an empty booking id.
	 */
	public InfoBarItem tripPoiInfo2InfoBar(TripPoiInfoBean tripInfoBean,
			String typeName) {
		InfoBarItem infoItem = new InfoBarItem();
		infoItem.m_strResultText = tripInfoBean.simpleName;
		infoItem.m_fx = tripInfoBean.pointx;
		infoItem.m_fy = tripInfoBean.pointy;
		infoItem.m_nPoiId = tripInfoBean.m_PoiId;
		infoItem.m_strSimpleName = tripInfoBean.simpleName;
		infoItem.m_iconName = tripInfoBean.m_iconName;
		infoItem.m_nSmallPicId = tripInfoBean.m_lPicId;
		infoItem.m_sZipFullPath = tripInfoBean.m_sZipFullPath;
		infoItem.typeNameRemark = typeName;
		infoItem.m_OrigPoitype = tripInfoBean.m_OrigPoitype;
		infoItem.m_poiSponsorType = tripInfoBean.m_poiSponsorType;
		infoItem.m_poiRecommendedType = tripInfoBean.m_poiRecommendedType;
		infoItem.m_sBookingId = "";
		// Replaces the simpleName written above. The result text ends up showing the full name,
		// while m_strSimpleName keeps simpleName.
		infoItem.m_strResultText = tripInfoBean.name;

		infoItem.m_sStaticName = tripInfoBean.m_sStaticName;
		infoItem.m_nStaticLat = tripInfoBean.m_nStaticLat;
		infoItem.m_nStaticLng = tripInfoBean.m_nStaticLng;

		return infoItem;
	}

	/**
	 * Converts each BoobuzInfoBean in index order and labels all the items with the same
	 * boobuzTypeName.
	 */
	public List<InfoBarItem> boobuz2InfoBarList(
			List<BoobuzInfoBean> boobuzInfoBeanList, String boobuzTypeName) {
		List<InfoBarItem> infoList = new ArrayList<>();
		BoobuzInfoBean boobuzInfoBean;
		InfoBarItem infoBarItem;
		for (int i = 0; i < boobuzInfoBeanList.size(); i++) {
			boobuzInfoBean = boobuzInfoBeanList.get(i);
			infoBarItem = boobuz2InfoBarItem(boobuzInfoBean, boobuzTypeName);
			infoList.add(infoBarItem);
		}

		return infoList;
	}

	/**
	 * Builds a user-position item of type POI_TYPE_BOOBUZ. The bean's position arrives as latitude
	 * and longitude, so it is projected with MathLib.LatLon2Mercat before being stored in
	 * m_fx/m_fy.
	 */
	public InfoBarItem boobuz2InfoBarItem(BoobuzInfoBean boobuzInfoBean,
			String boobuzTypeName) {
		InfoBarItem infoBarItem = new InfoBarItem();
		infoBarItem.m_nPoiId = boobuzInfoBean.getPoiId();
		infoBarItem.m_strSimpleName = boobuzInfoBean.getNickname();
		MPoint mPoint = MathLib.LatLon2Mercat(boobuzInfoBean.getLat(),
				boobuzInfoBean.getLng());
		infoBarItem.m_fx = mPoint.x;
		infoBarItem.m_fy = mPoint.y;
		infoBarItem.m_OrigPoitype = Constant.POI_TYPE_BOOBUZ;
		infoBarItem.m_poiSponsorType = 0;
		infoBarItem.m_poiRecommendedType = 0;
		infoBarItem.m_sBookingId = "";
		// m_nPoiId comes from getPoiId, while the bean's own id goes to m_lBoobuzUserId, and
		// isBoobuz marks the item as a user position.
		infoBarItem.m_lBoobuzUserId = boobuzInfoBean.getId();
		infoBarItem.isBoobuz = true;
		infoBarItem.typeNameRemark = boobuzTypeName;
		return infoBarItem;
	}

	/**
	 * Builds a trip item of type POI_TYPE_TRIP, carrying the trip id and picture data, with zero
	 * sponsor and recommended types.
	 */
	public InfoBarItem newTrip2InfoBar(NewTripBean newTripBean) {
		InfoBarItem infoItem = new InfoBarItem();
		infoItem.m_strResultText = newTripBean.m_strTitle;
		infoItem.m_fx = newTripBean.m_fPtX;
		infoItem.m_fy = newTripBean.m_fPtY;
		infoItem.m_strSimpleName = newTripBean.m_strTitle;
		infoItem.m_nSmallPicId = newTripBean.m_lPicId;
		infoItem.m_nPackageId = newTripBean.m_nPackageId;

		infoItem.m_lTripId = newTripBean.m_lTripId;

		infoItem.m_OrigPoitype = Constant.POI_TYPE_TRIP;
		infoItem.m_poiSponsorType = 0;
		infoItem.m_poiRecommendedType = 0;
		infoItem.m_sBookingId = "";
		infoItem.m_sZipFullPath = newTripBean.m_sZipFullPath;
		// Only the first POI id of the trip is used. For example, m_nPoiIds {12, 40} gives
		// m_nPoiId 12. An empty array leaves m_nPoiId unset, and a null array throws here.
		if (newTripBean.m_nPoiIds.length > 0) {
			infoItem.m_nPoiId = newTripBean.m_nPoiIds[0];
		}
		return infoItem;
	}

	/**
	 * Converts each NewTripBean in index order through newTrip2InfoBar.
	 */
	public List<InfoBarItem> newTrip2InfoBarList(List<NewTripBean> newTripBeans) {
		List<InfoBarItem> infoList = new ArrayList<>();
		NewTripBean newTripBean;
		InfoBarItem barItem;
		for (int i = 0; i < newTripBeans.size(); i++) {
			newTripBean = newTripBeans.get(i);
			barItem = newTrip2InfoBar(newTripBean);
			infoList.add(barItem);
		}
		return infoList;
	}

	/**
	 * Builds follower items inline, with the same fields that followBean2InforBar sets, labelling
	 * each with typeName. Positions are projected from latitude and longitude, and the type is
	 * POI_TYPE_BOOBUZ.
	 */
	public List<InfoBarItem> followBean2InforBarList(
			List<FollowerBean> followerBeans, String typeName) {
		List<InfoBarItem> infoList = new ArrayList<>();
		FollowerBean followerBean;
		InfoBarItem infoItem;
		for (int i = 0; i < followerBeans.size(); i++) {
			followerBean = followerBeans.get(i);
			infoItem = new InfoBarItem();
			infoItem.m_nPoiId = followerBean.getPoiId();
			// TextUtils.isEmpty is true for both null and "", so a follower without a nickname
			// gets the localized sFollow text, read from the application instance.
			infoItem.m_strSimpleName = TextUtils.isEmpty(followerBean
					.getNickName()) ? SynoriaApplication.getInstance()
					.getString(R.string.sFollow) : followerBean.getNickName();
			MPoint mPoint = MathLib.LatLon2Mercat(followerBean.getLat(),
					followerBean.getLng());
			infoItem.m_fx = mPoint.x;
			infoItem.m_fy = mPoint.y;
			infoItem.m_OrigPoitype = Constant.POI_TYPE_BOOBUZ;
			infoItem.m_poiSponsorType = 0;
			infoItem.m_poiRecommendedType = 0;
			infoItem.m_sBookingId = "";
			infoItem.m_lBoobuzUserId = followerBean.getId();
			infoItem.isBoobuz = true;
			infoItem.typeNameRemark = typeName;
			infoList.add(infoItem);
		}
		return infoList;
	}

	/**
	 * Single-follower form of followBean2InforBarList: same nickname fallback, projection, boobuz
	 * flags and zero sponsor and recommended types.
	 */
	public InfoBarItem followBean2InforBar(FollowerBean followerBean,
			String typeName) {
		InfoBarItem infoItem;
		infoItem = new InfoBarItem();
		infoItem.m_nPoiId = followerBean.getPoiId();
		infoItem.m_strSimpleName = TextUtils.isEmpty(followerBean
				.getNickName()) ? SynoriaApplication.getInstance().getString(
				R.string.sFollow) : followerBean.getNickName();
		MPoint mPoint = MathLib.LatLon2Mercat(followerBean.getLat(),
				followerBean.getLng());
		infoItem.m_fx = mPoint.x;
		infoItem.m_fy = mPoint.y;
		infoItem.m_lBoobuzUserId = followerBean.getId();
		infoItem.isBoobuz = true;
		infoItem.m_OrigPoitype = Constant.POI_TYPE_BOOBUZ;
		infoItem.m_poiSponsorType = 0;
		infoItem.m_sBookingId = "";
		infoItem.m_poiRecommendedType = 0;
		infoItem.typeNameRemark = typeName;
		return infoItem;
	}

	/**
	 * A null or empty favList returns an empty list rather than null, so callers can iterate the
	 * result without checking.
	 */
	public List<InfoBarItem> favList2InfoBarList(List<FavoriteBean> favList,
			String typeName) {
		List<InfoBarItem> infoList = new ArrayList<>();
		if (favList != null && favList.size() > 0) {
			InfoBarItem item;
			for (FavoriteBean favBean : favList) {
				item = fav2InfoBar(favBean, typeName);
				infoList.add(item);
			}

		}

		return infoList;
	}

	/**
	 * Rebuilds an item from a stored favorite. Online favorites get m_nPoiId zero and the server
	 * id in m_lOnlinePoiId, while offline ones use the local POI id. Every result is flagged as a
	 * clicked map POI.
	 */
	public InfoBarItem fav2InfoBar(FavoriteBean favBean, String typeName) {
		InfoBarItem item = new InfoBarItem();
		// The stored coordinates are narrowed to float with a cast.
		item.m_fx = (float) favBean.getPointx();
		item.m_fy = (float) favBean.getPointy();
		item.m_nPackageId = favBean.getM_nPackageId();
		item.m_nSmallPicId = favBean.getM_nSmallPicId();
		item.m_strResultText = favBean.getsPlaceName();
		// m_poiRecommendedType is taken from getM_poiType. infobar2Fav stores the item's
		// m_OrigPoitype there, so after a save-and-load round trip the recommended type holds the
		// original type.
		item.m_poiRecommendedType = favBean.getM_poiType();

		if (favBean.isbOnlinePOI()) {
			item.m_nPoiId = 0;
			item.m_lOnlinePoiId = favBean.getM_lServerPoiId();
		} else {
			item.m_nPoiId = favBean.getM_poiId();
		}
		item.m_sZipFullPath = favBean.m_sZipFullPath;
		item.m_OrigPoitype = favBean.getM_OrigPoitype();
		item.m_poiRecommendedType = favBean.getM_poiType();
		item.m_poiSponsorType = favBean.getM_poiSponsorType();
		item.m_sBookingId = "";
		item.m_strSimpleName = favBean.getSimpleName();
		item.typeNameRemark = typeName;
		item.isClickMapPOI = true;
		return item;
	}

	/**
	 * Builds a FavoriteBean from an item, stamped with DateUtils.getCurrTime(). Static name and
	 * coordinates are copied only when favStaticPoiInfo is non-null.
	 */
	public FavoriteBean infobar2Fav(InfoBarItem barItem, String placeName,
			StaticPOIInfo favStaticPoiInfo, String m_sZipFullPath) {
		FavoriteBean bean = new FavoriteBean();
		bean.setPointx(barItem.m_fx);
		bean.setPointy(barItem.m_fy);
		bean.setM_poiId(barItem.m_nPoiId);
		bean.setM_nPackageId(barItem.m_nPackageId);
		bean.setM_nSmallPicId(barItem.m_nSmallPicId);
		bean.setRecordTime(DateUtils.getCurrTime());
		bean.setsPlaceName(placeName);

		if (favStaticPoiInfo != null) {
			bean.setM_sStaticName(favStaticPoiInfo.m_sStaticName);
			bean.setM_nStaticLng(favStaticPoiInfo.m_nStaticLng);
			bean.setM_nStaticLat(favStaticPoiInfo.m_nStaticLat);
		}
		// Favorites made here are offline. When fav2InfoBar reads one back, it restores m_nPoiId
		// from the stored POI id instead of using a server id.
		bean.setbOnlinePOI(false);
		bean.setM_poiType(barItem.m_OrigPoitype);
		bean.setSimpleName(barItem.m_strSimpleName);
		if (!TextUtils.isEmpty(m_sZipFullPath)) {
			bean.m_sZipFullPath = m_sZipFullPath;
		} else
			bean.m_sZipFullPath = m_sZipFullPath;
		return bean;
	}

	/**
	 * Sorts the list in place by the hotel sort code. Apart from the two early returns, codes 1,
	 * 4, 6 and 7 reorder the list, and any other code leaves it as it is. Code 1 orders by rank
	 * descending, then reviews descending. Code 4 orders by price descending, then coupon
	 * ascending. Code 6 orders by star rating descending, then price ascending. Code 7 orders
	 * titles with a language-dependent Collator.
	 */
	public void sortHotel(int type, List<RecommendPOIBean> list, MPoint point) {
		// Code 6 returns without sorting when no point is given.
		if (point == null && type == 6)
			return;
		// these sort types leave the list unchanged
		if (type == 0 || type == 5 || type == 2 || type == 3)
			return;
		switch (type) {
		case 0:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (rhs.m_nReviewNumber == lhs.m_nReviewNumber)
						return rhs.m_nPhotoNum - lhs.m_nPhotoNum;
					return rhs.m_nReviewNumber - lhs.m_nReviewNumber;
				}

			});
			break;
		case 1:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (rhs.m_fRank == lhs.m_fRank)
						return rhs.m_nReviewNumber - lhs.m_nReviewNumber;
					// The float rank difference is scaled by 1,000,000 before truncation, so small
					// gaps still give a sign. Example: lhs 4.5 and rhs 4.2 give (4.2 - 4.5) *
					// 1000000 = -300000, so 4.5 sorts first. Differences below 0.000001 truncate
					// to 0 and count as equal.
					return (int) ((rhs.m_fRank - lhs.m_fRank) * 1000000);
				}

			});
			break;
		case 2:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					return Tools.CalMeterDist(point.x, point.y, lhs.m_fPtX,
							lhs.m_fPtY)
							- Tools.CalMeterDist(point.x, point.y,
									rhs.m_fPtX, rhs.m_fPtY);
				}
			});
			break;
		case 3:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (lhs.m_nCoupon == rhs.m_nCoupon)
						return lhs.m_nPrice - rhs.m_nPrice;
					return lhs.m_nCoupon - rhs.m_nCoupon;
				}

			});
			break;
		// Highest price first. Example: lhs 300 and rhs 120 give 120 - 300 = -180, so 300 comes
		// first. Equal prices fall back to the smaller coupon value first.
		case 4:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (lhs.m_nPrice == rhs.m_nPrice) {
						return lhs.m_nCoupon - rhs.m_nCoupon;
					}
					return rhs.m_nPrice - lhs.m_nPrice;
				}

			});
			break;
		case 5:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (lhs.m_nPrice == rhs.m_nPrice) {
						return lhs.m_nCoupon - rhs.m_nCoupon;
					}
					return lhs.m_nPrice - rhs.m_nPrice;
				}

			});
			break;
		// Higher m_nStarCuisine first. Equal star values are ordered by the cheaper price first.
		case 6:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (rhs.m_nStarCuisine == lhs.m_nStarCuisine) {
						return lhs.m_nPrice - rhs.m_nPrice;
					}
					return rhs.m_nStarCuisine - lhs.m_nStarCuisine;
				}

			});
			break;
		case 7:
			// The saved language setting is a position into Constant.LANGUAGE_LIST. The code found
			// there picks the Collator locale: 4 gives Locale.CHINA and 10 gives Locale.FRANCE,
			// while 8 and any other code give Locale.ENGLISH.
			int nLanOptionPos = SettingUtil.getInstance().getLanguage();
			int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];
			final java.text.Collator cmp;
			switch (nLan) {
			case 4:
				cmp = Collator.getInstance(Locale.CHINA);
				break;
			case 8:
				cmp = Collator.getInstance(Locale.ENGLISH);
				break;
			case 10:
				cmp = Collator.getInstance(Locale.FRANCE);
				break;
			default:
				cmp = Collator.getInstance(Locale.ENGLISH);
				break;
			}
			// The Collator is final, so the anonymous comparator can use it. It compares titles by
			// the rules of the chosen locale, not by raw character codes.
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					return cmp.compare(lhs.m_strTitle, rhs.m_strTitle);
				}

			});

			break;
		default:
			break;
		}
	}

	/**
	 * Same comparators as sortHotel, but with no code skipped: codes 0 to 7 all reorder the list
	 * in place. The point is required only by code 2, which sorts by distance, and by code 6, and
	 * both return early when point is null.
	 */
	public void sortSearchListHotel(int type, List<RecommendPOIBean> list,
			MPoint point) {
		// Without this guard, code 2 would throw from inside the comparator, because it reads
		// point.x during the sort.
		if (point == null && (type == 6 || type == 2))
			return;
		switch (type) {
		// Most reviews first, and on equal reviews the most photos first.
		case 0:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (rhs.m_nReviewNumber == lhs.m_nReviewNumber)
						return rhs.m_nPhotoNum - lhs.m_nPhotoNum;
					return rhs.m_nReviewNumber - lhs.m_nReviewNumber;
				}

			});
			break;
		case 1:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (rhs.m_fRank == lhs.m_fRank)
						return rhs.m_nReviewNumber - lhs.m_nReviewNumber;
					return (int) ((rhs.m_fRank - lhs.m_fRank) * 1000000);
				}

			});
			break;
		// Nearest to point first, using Tools.CalMeterDist for each side. Example: distances 250
		// and 900 give 250 - 900 = -650, so the 250 m entry comes first.
		case 2:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					return Tools.CalMeterDist(point.x, point.y, lhs.m_fPtX,
							lhs.m_fPtY)
							- Tools.CalMeterDist(point.x, point.y,
									rhs.m_fPtX, rhs.m_fPtY);
				}
			});
			break;
		// Lowest coupon value first, and on equal coupons the cheaper price first.
		case 3:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (lhs.m_nCoupon == rhs.m_nCoupon)
						return lhs.m_nPrice - rhs.m_nPrice;
					return lhs.m_nCoupon - rhs.m_nCoupon;
				}

			});
			break;
		case 4:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (lhs.m_nPrice == rhs.m_nPrice) {
						return lhs.m_nCoupon - rhs.m_nCoupon;
					}
					return rhs.m_nPrice - lhs.m_nPrice;
				}

			});
			break;
		// Cheapest first, and on equal prices the lower coupon value first.
		case 5:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (lhs.m_nPrice == rhs.m_nPrice) {
						return lhs.m_nCoupon - rhs.m_nCoupon;
					}
					return lhs.m_nPrice - rhs.m_nPrice;
				}

			});
			break;
		// Higher star rating first, then cheaper price, as in sortHotel code 6.
		case 6:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (rhs.m_nStarCuisine == lhs.m_nStarCuisine) {
						return lhs.m_nPrice - rhs.m_nPrice;
					}
					return rhs.m_nStarCuisine - lhs.m_nStarCuisine;
				}

			});
			break;
		case 7:
			int nLanOptionPos = SettingUtil.getInstance().getLanguage();
			int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];
			final java.text.Collator cmp;
			switch (nLan) {
			case 4:
				cmp = Collator.getInstance(Locale.CHINA);
				break;
			case 8:
				cmp = Collator.getInstance(Locale.ENGLISH);
				break;
			case 10:
				cmp = Collator.getInstance(Locale.FRANCE);
				break;
			default:
				cmp = Collator.getInstance(Locale.ENGLISH);
				break;
			}
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					return cmp.compare(lhs.m_strTitle, rhs.m_strTitle);
				}

			});

			break;
		default:
			break;
		}

	}

	/**
	 * Sorts nearby photo recommendations in place by code. 0 is distance from the current map
	 * position, 1 newest m_lDateTime first, 2 most likes, 3 most reads, and 4 highest rank. Null
	 * lists and lists of one item or fewer return at once, and unknown codes leave the list
	 * unchanged.
	 */
	public void sortPhotoNearby(List<RecommendPOIBean> list, int type) {
		if (list == null || list.size() <= 1)
			return;
		switch (type) {
		case 0:
			// The position is read once from CTopWnd.GetPosition() before sorting, so every
			// comparison measures from the same point.
			final MPoint mPoint = CTopWnd.GetPosition();
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					return Tools.CalMeterDist(mPoint.x, mPoint.y, lhs.m_fPtX,
							lhs.m_fPtY)
							- Tools.CalMeterDist(mPoint.x, mPoint.y,
									rhs.m_fPtX, rhs.m_fPtY);
				}
			});
			break;
		case 1:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					// A larger m_lDateTime puts the entry earlier, so the newest come first.
					long diff = rhs.m_lDateTime - lhs.m_lDateTime;
					return (int) diff;
				}

			});
			break;
		case 2:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					return rhs.m_nLikeNumber - lhs.m_nLikeNumber;
				}

			});
			break;
		case 3:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					return rhs.m_nReadNumber - lhs.m_nReadNumber;
				}

			});
			break;
		case 4:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					float diff = rhs.m_fRank - lhs.m_fRank;
					// Only the sign of the rank difference is used, so higher ranks come first.
					// For example, 4.9 before 4.1.
					return (int) Math.signum(diff);
				}

			});
			break;
		default:
			break;

		}

	}

	/**
	 * Sorts a shopping list in place. Codes 0 and 5 and a null point with code 6 return early.
	 * Otherwise code 1 orders by coupon ascending then price, code 2 by price ascending then
	 * coupon, code 3 by price descending then coupon ascending, code 6 by distance from point, and
	 * code 7 by locale-aware title. This code mapping differs from sortHotel, where 6 means star
	 * rating.
	 */
	public void sortShopping(int sortType, List<RecommendPOIBean> mList,
			MPoint point) {
		if (point == null && sortType == 6)
			return;
		// these sort types leave the list unchanged
		if (sortType == 0 || sortType == 5)
			return;
		switch (sortType) {
		case 0:
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (rhs.m_nReviewNumber == lhs.m_nReviewNumber)
						return rhs.m_nPhotoNum - lhs.m_nPhotoNum;
					return rhs.m_nReviewNumber - lhs.m_nReviewNumber;
				}
			});
			break;
		case 1:
			// Smallest coupon value first. Ties are broken by the cheaper price.
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (lhs.m_nCoupon == rhs.m_nCoupon)
						return lhs.m_nPrice - rhs.m_nPrice;
					return lhs.m_nCoupon - rhs.m_nCoupon;
				}
			});
			break;
		case 2:
			// Cheapest first. Ties are broken by the lower coupon value.
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (lhs.m_nPrice == rhs.m_nPrice) {
						return lhs.m_nCoupon - rhs.m_nCoupon;
					}
					return lhs.m_nPrice - rhs.m_nPrice;
				}
			});
			break;
		case 3:
			// Most expensive first. Ties are broken by the lower coupon value.
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (lhs.m_nPrice == rhs.m_nPrice) {
						return lhs.m_nCoupon - rhs.m_nCoupon;
					}
					return rhs.m_nPrice - lhs.m_nPrice;
				}
			});
			break;
		case 5:
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (rhs.m_fRank == lhs.m_fRank)
						return rhs.m_nReviewNumber - lhs.m_nReviewNumber;
					return (int) ((rhs.m_fRank - lhs.m_fRank) * 1000000);
				}
			});
			break;
		case 6:
			// Nearest first, measured from point with Tools.CalMeterDist. The early return above
			// ensures point is non-null by the time this comparator runs.
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					return Tools.CalMeterDist(point.x, point.y, lhs.m_fPtX,
							lhs.m_fPtY)
							- Tools.CalMeterDist(point.x, point.y,
									rhs.m_fPtX, rhs.m_fPtY);
				}
			});
			break;
		case 7:
			// Picks the Collator locale exactly as in sortHotel: language code 4 gives CHINA, 10
			// gives FRANCE, and anything else gives ENGLISH.
			int nLanOptionPos = SettingUtil.getInstance().getLanguage();
			int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];
			final java.text.Collator cmp;
			switch (nLan) {
			case 4:
				cmp = Collator.getInstance(Locale.CHINA);
				break;
			case 8:
				cmp = Collator.getInstance(Locale.ENGLISH);
				break;
			case 10:
				cmp = Collator.getInstance(Locale.FRANCE);
				break;
			default:
				cmp = Collator.getInstance(Locale.ENGLISH);
				break;
			}
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					return cmp.compare(lhs.m_strTitle, rhs.m_strTitle);
				}
			});
			break;

		default:
			break;
		}

	}

	/**
	 * Sorts attractions in place with the same code-to-order mapping and early returns as
	 * sortShopping. These are coupon then price for 1, price ascending for 2, price descending for
	 * 3, distance from point for 6 and locale-aware title for 7. Codes 0 and 5 return early.
	 */
	public void sortAttraction(int sortType, List<RecommendPOIBean> mList,
			MPoint point) {
		if (point == null && sortType == 6)
			return;
		// these sort types leave the list unchanged
		if (sortType == 0 || sortType == 5)
			return;
		switch (sortType) {
		case 0:
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (rhs.m_nReviewNumber == lhs.m_nReviewNumber)
						return rhs.m_nPhotoNum - lhs.m_nPhotoNum;
					return rhs.m_nReviewNumber - lhs.m_nReviewNumber;
				}
			});
			break;
		case 1:
			// Lower coupon value first, then lower price.
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (lhs.m_nCoupon == rhs.m_nCoupon)
						return lhs.m_nPrice - rhs.m_nPrice;
					return lhs.m_nCoupon - rhs.m_nCoupon;
				}
			});
			break;
		case 2:
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (lhs.m_nPrice == rhs.m_nPrice) {
						return lhs.m_nCoupon - rhs.m_nCoupon;
					}
					return lhs.m_nPrice - rhs.m_nPrice;
				}
			});
			break;
		case 3:
			// Higher price first. Equal prices are ordered by the lower coupon value.
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (lhs.m_nPrice == rhs.m_nPrice) {
						return lhs.m_nCoupon - rhs.m_nCoupon;
					}
					return rhs.m_nPrice - lhs.m_nPrice;
				}
			});
			break;
		case 5:
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (rhs.m_fRank == lhs.m_fRank)
						return rhs.m_nReviewNumber - lhs.m_nReviewNumber;
					return (int) ((rhs.m_fRank - lhs.m_fRank) * 1000000);
				}
			});
			break;
		case 6:
			// Ascending metre distance from point. Example: 120 m sorts before 480 m, since 120 -
			// 480 is negative.
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					return Tools.CalMeterDist(point.x, point.y, lhs.m_fPtX,
							lhs.m_fPtY)
							- Tools.CalMeterDist(point.x, point.y,
									rhs.m_fPtX, rhs.m_fPtY);
				}
			});
			break;
		case 7:
			// The language setting chooses the Collator locale as in the other sorters: 4 gives
			// CHINA, 10 gives FRANCE, and everything else gives ENGLISH.
			int nLanOptionPos = SettingUtil.getInstance().getLanguage();
			int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];
			final java.text.Collator cmp;
			switch (nLan) {
			case 4:
				cmp = Collator.getInstance(Locale.CHINA);
				break;
			case 8:
				cmp = Collator.getInstance(Locale.ENGLISH);
				break;
			case 10:
				cmp = Collator.getInstance(Locale.FRANCE);
				break;
			default:
				cmp = Collator.getInstance(Locale.ENGLISH);
				break;
			}
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					return cmp.compare(lhs.m_strTitle, rhs.m_strTitle);
				}
			});
			break;

		default:
			break;
		}

	}

	/**
	 * Sorts restaurants in place with the same mapping as sortShopping and sortAttraction. Codes 0
	 * and 5 return early, and code 6 returns early without a point.
	 */
	public void sortRestaurant(int sortType, List<RecommendPOIBean> mList,
			MPoint point) {
		if (point == null && sortType == 6)
			return;
		// these sort types leave the list unchanged
		if (sortType == 0 || sortType == 5)
			return;
		switch (sortType) {
		case 0:
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (rhs.m_nReviewNumber == lhs.m_nReviewNumber)
						return rhs.m_nPhotoNum - lhs.m_nPhotoNum;
					return rhs.m_nReviewNumber - lhs.m_nReviewNumber;
				}
			});
			break;
		case 1:
			// Coupon ascending, with price ascending as the tie-breaker.
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (lhs.m_nCoupon == rhs.m_nCoupon)
						return lhs.m_nPrice - rhs.m_nPrice;
					return lhs.m_nCoupon - rhs.m_nCoupon;
				}
			});
			break;
		case 2:
			// Price ascending, with coupon ascending as the tie-breaker.
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (lhs.m_nPrice == rhs.m_nPrice) {
						return lhs.m_nCoupon - rhs.m_nCoupon;
					}
					return lhs.m_nPrice - rhs.m_nPrice;
				}
			});
			break;
		case 3:
			// Price descending, with coupon ascending as the tie-breaker.
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (lhs.m_nPrice == rhs.m_nPrice) {
						return lhs.m_nCoupon - rhs.m_nCoupon;
					}
					return rhs.m_nPrice - lhs.m_nPrice;
				}
			});
			break;
		case 5:
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (rhs.m_fRank == lhs.m_fRank)
						return rhs.m_nReviewNumber - lhs.m_nReviewNumber;
					return (int) ((rhs.m_fRank - lhs.m_fRank) * 1000000);
				}
			});
			break;
		case 6:
			// Nearest to point first, using metre distances from Tools.CalMeterDist.
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					return Tools.CalMeterDist(point.x, point.y, lhs.m_fPtX,
							lhs.m_fPtY)
							- Tools.CalMeterDist(point.x, point.y,
									rhs.m_fPtX, rhs.m_fPtY);
				}
			});
			break;
		case 7:
			// Chooses the collation locale from the saved language code, as in the other sort
			// methods.
			int nLanOptionPos = SettingUtil.getInstance().getLanguage();
			int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];
			final java.text.Collator cmp;
			switch (nLan) {
			case 4:
				cmp = Collator.getInstance(Locale.CHINA);
				break;
			case 8:
				cmp = Collator.getInstance(Locale.ENGLISH);
				break;
			case 10:
				cmp = Collator.getInstance(Locale.FRANCE);
				break;
			default:
				cmp = Collator.getInstance(Locale.ENGLISH);
				break;
			}
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					return cmp.compare(lhs.m_strTitle, rhs.m_strTitle);
				}
			});
			break;

		default:
			break;
		}

	}

	/**
	 * Sorts trips in place. Unlike the sorters above, codes 0 and 5 do sort here, and code 4 is
	 * not handled, so it leaves the order unchanged. Null lists and lists of one item or fewer
	 * return at once, as does code 6 without a point.
	 */
	public void sortTrip(int sortType, List<RecommendPOIBean> mList,
			MPoint point) {
		if (point == null && sortType == 6)
			return;
		if (mList == null || mList.size() <= 1)
			return;
		switch (sortType) {
		case 0:
			// Most reviews first, then most photos.
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if (rhs.m_nReviewNumber == lhs.m_nReviewNumber)
						return rhs.m_nPhotoNum - lhs.m_nPhotoNum;
					return rhs.m_nReviewNumber - lhs.m_nReviewNumber;
				}
			});
			break;
		case 1:
			// Coupon ascending only. Entries with equal coupons keep their relative order, because
			// Collections.sort is stable.
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					return lhs.m_nCoupon - rhs.m_nCoupon;
				}
			});
			break;
		case 2:
			// Cheapest trip first, with no tie-breaker.
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {

					return lhs.m_nPrice - rhs.m_nPrice;
				}
			});
			break;
		case 3:
			// Most expensive trip first, with no tie-breaker.
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					return rhs.m_nPrice - lhs.m_nPrice;
				}
			});
			break;
		case 5:
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					// Rank descending, using the same scaling as elsewhere. Example: lhs 3.8 and
					// rhs 4.6 give 0.8 * 1000000 = 800000, so 4.6 sorts first. There is no
					// review-count tie-breaker here.
					return (int) ((rhs.m_fRank - lhs.m_fRank) * 1000000);
				}
			});
			break;
		case 6:
			// Nearest trip to point first, by metre distance.
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					return Tools.CalMeterDist(point.x, point.y, lhs.m_fPtX,
							lhs.m_fPtY)
							- Tools.CalMeterDist(point.x, point.y,
									rhs.m_fPtX, rhs.m_fPtY);
				}
			});
			break;
		case 7:
			// Title order with the Collator locale chosen from the language setting, as in the
			// other sorters.
			int nLanOptionPos = SettingUtil.getInstance().getLanguage();
			int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];
			final java.text.Collator cmp;
			switch (nLan) {
			case 4:
				cmp = Collator.getInstance(Locale.CHINA);
				break;
			case 8:
				cmp = Collator.getInstance(Locale.ENGLISH);
				break;
			case 10:
				cmp = Collator.getInstance(Locale.FRANCE);
				break;
			default:
				cmp = Collator.getInstance(Locale.ENGLISH);
				break;
			}
			Collections.sort(mList, new Comparator<RecommendPOIBean>() {
				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					return cmp.compare(lhs.m_strTitle, rhs.m_strTitle);
				}
			});
			break;

		default:
			break;
		}

	}

	/**
	 * Converts each moment in index order through moment2Infobar into a LinkedList. The context is
	 * passed on only for the fallback title.
	 */
	public List<InfoBarItem> moment2InfobarList(List<MomentBean> momentBeen,
			Context mContext, String typeName, String userString) {
		List<InfoBarItem> mList = new LinkedList<>();
		int i;
		MomentBean momentBean;
		InfoBarItem infoBarItem;
		for (i = 0; i < momentBeen.size(); i++) {
			momentBean = momentBeen.get(i);
			infoBarItem = moment2Infobar(momentBean, mContext, typeName,
					userString);
			mList.add(infoBarItem);
		}
		return mList;
	}

	/**
	 * Builds a POI_TYPE_SNAPSHOT item from a moment, carrying its attachments, projected position,
	 * address, moment type, author id and moment id.
	 */
	public InfoBarItem moment2Infobar(MomentBean momentBean, Context mContext,
			String typeName, String userString) {
		List<PhotoInfo> attachmentBeans;
		InfoBarItem infoBarItem = new InfoBarItem();
		attachmentBeans = momentBean.getAttachments();
		infoBarItem.momentAttachments = attachmentBeans;
		infoBarItem.m_fx = (float) momentBean.getPosX();
		infoBarItem.m_fy = (float) momentBean.getPosY();
		infoBarItem.address = momentBean.getAddress();
		// Moments with null or empty content are titled with the localized sMoments text from the
		// given context.
		if (!TextUtils.isEmpty(momentBean.getContent())) {
			infoBarItem.m_strSimpleName = momentBean.getContent();
		} else {
			infoBarItem.m_strSimpleName = mContext
					.getString(R.string.sMoments);
		}
		infoBarItem.m_OrigPoitype = Constant.POI_TYPE_SNAPSHOT;
		infoBarItem.momentType = momentBean.getMomentType();
		infoBarItem.m_lBoobuzUserId = momentBean.getUserId();
		infoBarItem.experienceId = momentBean.getMomentId();
		// Integer division by 1000 drops the remainder. Example: getCreateTime() 123456789 gives
		// m_lDateTime 123456.
		infoBarItem.m_lDateTime = momentBean.getCreateTime() / 1000;
		infoBarItem.typeNameRemark = typeName;
		infoBarItem.userString = userString;
		return infoBarItem;

	}

	// from share trip
	public InfoBarItem tripShareBean2Infobar(TripSharBean tripSharBean,
			Context mContext) {
		// Only the type (POI_TYPE_EXPERIENCE), experience id, sharing name and position are set.
		// All other item fields are left as a new InfoBarItem has them.
		InfoBarItem infoBarItem = new InfoBarItem();
		infoBarItem.m_OrigPoitype = Constant.POI_TYPE_EXPERIENCE;
		infoBarItem.experienceId = tripSharBean.getOid();
		infoBarItem.m_strSimpleName = tripSharBean.getSharingName();
		infoBarItem.m_fx = (float) tripSharBean.getX();
		infoBarItem.m_fy = (float) tripSharBean.getY();
		return infoBarItem;
	}

	/**
	 * Converts each shared trip in index order with tripShareBean2Infobar into a LinkedList.
	 */
	public List<InfoBarItem> tripShareList2Infobar(
			List<TripSharBean> tripSharBeanList, Context mContext) {
		List<InfoBarItem> mList = new LinkedList<>();
		int i;
		TripSharBean tripSharBean;
		InfoBarItem infoBarItem;
		for (i = 0; i < tripSharBeanList.size(); i++) {
			tripSharBean = tripSharBeanList.get(i);
			infoBarItem = tripShareBean2Infobar(tripSharBean, mContext);
			mList.add(infoBarItem);
		}
		return mList;
	}

	/**
	 * A null or empty array gives an empty LinkedList. Otherwise each element is converted with
	 * recBean2TripPoiBean in array order.
	 */
	public List<TripPoiInfoBean> recBeans2TripPoiInfos(
			RecommendPOIBean[] recommendPOIBeans) {
		List<TripPoiInfoBean> ret = new LinkedList<>();
		if (recommendPOIBeans != null && recommendPOIBeans.length != 0) {
			TripPoiInfoBean bean;
			for (int i = 0; i < recommendPOIBeans.length; i++) {
				bean = recBean2TripPoiBean(recommendPOIBeans[i]);
				ret.add(bean);
			}
		}
		return ret;
	}

	/**
	 * Copies a recommendation's statistics, position, picture, title, package, summary, paths and
	 * POI types into a new TripPoiInfoBean.
	 */
	public TripPoiInfoBean recBean2TripPoiBean(RecommendPOIBean recommendPOIBean) {
		TripPoiInfoBean tripPoiInfoBean = new TripPoiInfoBean();
		tripPoiInfoBean.m_nReadNumber = recommendPOIBean.m_nReadNumber;
		tripPoiInfoBean.m_nLikeNumber = recommendPOIBean.m_nLikeNumber;
		tripPoiInfoBean.m_nReviewNumber = recommendPOIBean.m_nReviewNumber;
		tripPoiInfoBean.m_fRank = recommendPOIBean.m_fRank;
		tripPoiInfoBean.pointx = recommendPOIBean.m_fPtX;
		tripPoiInfoBean.pointy = recommendPOIBean.m_fPtY;
		tripPoiInfoBean.m_lPicId = recommendPOIBean.m_nPicId;
		tripPoiInfoBean.m_lPicId = recommendPOIBean.m_lPicId;
		tripPoiInfoBean.simpleName = recommendPOIBean.m_strTitle;

		tripPoiInfoBean.m_nPackageId = recommendPOIBean.m_nPackageId;
		// Narrows the long item id to an int POI id, keeping only its low 32 bits.
		tripPoiInfoBean.m_PoiId = (int) recommendPOIBean.m_lItemId;
		tripPoiInfoBean.m_strSummary = recommendPOIBean.m_strSummary;
		tripPoiInfoBean.m_sZipFullPath = recommendPOIBean.m_sZipFullPath;
		tripPoiInfoBean.m_sOnlineRelativePath = recommendPOIBean.m_sOnlineRelativePath;
		tripPoiInfoBean.m_OrigPoitype = recommendPOIBean.m_OrigPoitype;
		tripPoiInfoBean.m_poiSponsorType = recommendPOIBean.m_poiSponsorType;
		tripPoiInfoBean.m_poiRecommendedType = recommendPOIBean.m_poiRecommendedType;
		return tripPoiInfoBean;
	}

	/**
	 * Turns booking info into a trip-type recommendation, with the partner name as title and the
	 * trip id as item id.
	 */
	public RecommendPOIBean bookInfo2Recommend(
			POIDetailBookInfoBean detailBookInfoBean) {
		RecommendPOIBean recommenBean = new RecommendPOIBean();
		recommenBean.m_strTitle = detailBookInfoBean.m_PartnerName;
		recommenBean.m_lItemId = detailBookInfoBean.m_lTripId;
		recommenBean.m_lPicId = detailBookInfoBean.m_lSmallPicId;
		recommenBean.m_sZipFullPath = detailBookInfoBean.m_sZipFullPath;
		recommenBean.m_fPtX = detailBookInfoBean.m_fx;
		recommenBean.m_fPtY = detailBookInfoBean.m_fy;
		recommenBean.m_OrigPoitype = Constant.POI_TYPE_TRIP;
		// The float price is truncated toward zero. Example: 129.9 becomes 129.
		recommenBean.m_nPrice = (int) detailBookInfoBean.m_fPrice;
		recommenBean.m_nUnit = detailBookInfoBean.m_nUnit;
		return recommenBean;
	}

	/**
	 * Uses DateUtils.isDayNight() to choose between the normal icon and the "_w" variant, then
	 * delegates to setDetailPagePoiIcon on the shared instance.
	 */
	public void setPoiListImgPicture(Context mContext, ImageView imgView,
			InfoBarItem infoBarItem) {
		PoiLogic.getInstance().setDetailPagePoiIcon(mContext, imgView,
				infoBarItem, DateUtils.isDayNight());
	}

	/**
	 * Picks the first source that applies. Online info loads a remote hotel picture from
	 * onLineHotelUrl. A non-zero sponsor type uses the sponsor icon. A non-zero small picture id
	 * loads a bitmap from the zip package. A non-zero recommended type uses that type's icon.
	 * Otherwise the original type's icon is used. When isDayNight is false, the type icons are
	 * looked up with the "_w" suffix, except in the sponsor branch, which always uses "".
	 */
	public void setDetailPagePoiIcon(Context mContext, ImageView imgView,
			InfoBarItem infoItem, boolean isDayNight) {
		if (infoItem.isLoadOnLineInfo) {
			String hotelUrl = CommonUtils.getExpediaPicUrl(
					infoItem.onLineHotelUrl, true);
			Tools.setImageViewBitmap(mContext, imgView, hotelUrl);
		} else if (infoItem.m_poiSponsorType != 0) {
			imgView.setImageResource(Tools.getPoiTypeWithSubImgId(mContext
					.getResources(), infoItem.m_poiSponsorType,
					infoItem.m_iconName, mContext.getPackageName(), ""));
		} else if (infoItem.m_nSmallPicId != 0) {
			// Display density is truncated to an int before the zip lookup. Example: 2.625 becomes
			// 2 and 0.75 becomes 0.
			int density = (int) mContext.getResources().getDisplayMetrics()
					.density;
			Bitmap bitmap = Tools.getZipPicByZipPath(infoItem.m_nSmallPicId,
					infoItem.m_sZipFullPath, density);
			// When the zip has no bitmap for this id, the item falls back to the icon of its
			// original type, picked by the same day/night suffix rule.
			if (bitmap != null) {
				imgView.setImageBitmap(bitmap);
			} else {
				if (isDayNight) {
					imgView.setImageResource(Tools.getPoiTypeWithSubImgId(
							mContext.getResources(), infoItem.m_OrigPoitype,
							infoItem.m_iconName, mContext.getPackageName(), ""));
				} else {
					int resId = Tools.getPoiTypeWithSubImgId(mContext
							.getResources(), infoItem.m_OrigPoitype,
							infoItem.m_iconName, mContext.getPackageName(),
							"_w");
					imgView.setImageResource(resId);
				}

			}
		} else if (infoItem.m_poiRecommendedType != 0) {
			if (isDayNight) {
				imgView.setImageResource(Tools.getPoiTypeWithSubImgId(mContext
						.getResources(), infoItem.m_poiRecommendedType,
						infoItem.m_iconName, mContext.getPackageName(), ""));
			} else {
				int resId = Tools.getPoiTypeWithSubImgId(mContext
						.getResources(), infoItem.m_poiRecommendedType,
						infoItem.m_iconName, mContext.getPackageName(), "_w");
				imgView.setImageResource(resId);
			}

		} else if (isDayNight) {
			imgView.setImageResource(Tools
					.getPoiTypeWithSubImgId(mContext.getResources(),
							infoItem.m_OrigPoitype, infoItem.m_iconName,
							mContext.getPackageName(), ""));
		} else {
			int resId = Tools.getPoiTypeWithSubImgId(mContext.getResources(),
					infoItem.m_OrigPoitype, infoItem.m_iconName,
					mContext.getPackageName(), "_w");
			imgView.setImageResource(resId);
		}
	}

	/**
	 * Converts each search result in index order with searchResult2Inforbar, passing the same user
	 * id and label to each.
	 */
	public List<InfoBarItem> searchResult2InforbarList(
			List<SearchResultItem> searchResultItems, long userId,
			String typeName) {
		List<InfoBarItem> rets = new LinkedList<>();
		InfoBarItem infoBarItem;
		for (int i = 0; i < searchResultItems.size(); i++) {
			infoBarItem = searchResult2Inforbar(searchResultItems.get(i),
					userId, typeName);
			rets.add(infoBarItem);
		}
		return rets;
	}

	/**
	 * Copies a search result's position, ids, types, icon, picture, like counts, house-number
	 * flags, brand and distance text into a new item. A non-zero userId then marks the item as a
	 * user position. m_lOnlinePoiId is looked up from the local POI id through CTopWnd, and moment
	 * and boobuz results get extra ids from it.
	 */
	public InfoBarItem searchResult2Inforbar(SearchResultItem item,
			long userId, String typeName) {
		InfoBarItem barItem = new InfoBarItem();
		barItem.m_fx = item.m_fx;
		barItem.m_fy = item.m_fy;
		barItem.m_strResultText = item.m_strResultText;
		barItem.m_nPoiId = item.m_poiId;
		barItem.m_OrigPoitype = item.m_OrigPoitype;
		barItem.m_poiRecommendedType = item.m_poiRecommendedType;
		barItem.m_poiSponsorType = item.m_poiSponsorType;
		barItem.m_iconName = item.m_iconName;
		barItem.m_strSimpleName = item.m_strSimpleName;
		barItem.m_nSmallPicId = item.m_lSmallPicId;
		barItem.m_nPackageId = item.m_nPackageId;
		barItem.m_sZipFullPath = item.m_sZipFullPath;
		barItem.m_nDisLikeNum = item.m_nDisLikeNum;
		barItem.m_nLikeNum = item.m_nLikeNum;

		barItem.m_eItemCategory = item.m_eItemCategory;
		barItem.m_bContainHouseNumber = item.m_bContainHouseNumber;
		barItem.m_bPureDigitHouseBlock = item.m_bPureDigitHouseBlock;
		barItem.m_brandtype = item.m_brandtype;
		barItem.typeNameRemark = typeName;
		barItem.isClickMapPOI = false;
		barItem.poiDistance = item.m_strDistance;
		if (userId != 0) {
			barItem.m_lBoobuzUserId = userId;
			// A user-position result replaces the given typeName with the localized sBoobuz text.
			barItem.typeNameRemark = SynoriaApplication.getInstance()
					.getApplicationContext().getString(R.string.sBoobuz);
			// loginSuccess() returns the signed-in user id. The id > 0 check means a zero or
			// negative value never marks the item as the user's own.
			long id = SettingUtil.getInstance().loginSuccess();
			barItem.isBoobuz = true;
			if (id > 0 && id == userId) {
				barItem.isMineBoobuz = true;
			}
		}
		barItem.isClickMapPOI = true;
		// This lookup runs after the userId block, so for POI_TYPE_BOOBUZ results with a non-zero
		// online id, the m_lBoobuzUserId set from userId is overwritten.
		barItem.m_lOnlinePoiId = CTopWnd.GetOnLinePoiId(barItem.m_nPoiId);
		if (item.m_OrigPoitype == Constant.POI_TYPE_MOMENT) {
			barItem.experienceId = barItem.m_lOnlinePoiId;
			// Search moments are tagged with moment type 2, and their experience id is the online
			// POI id looked up just above.
			barItem.momentType = 2;
		} else if (item.m_OrigPoitype == Constant.POI_TYPE_BOOBUZ
				&& barItem.m_lOnlinePoiId != 0) {

			barItem.m_lBoobuzUserId = barItem.m_lOnlinePoiId;
		}
		return barItem;
	}

	/**
	 * Copies an item's name, position, POI id, types, simple name, package and zip path into a new
	 * TripDetailBean.
	 */
	public TripDetailBean info2TripDetail(InfoBarItem infoBarItem) {
		TripDetailBean tripDetail = new TripDetailBean();
		tripDetail.setName(infoBarItem.m_strResultText);
		tripDetail.setPointx(infoBarItem.m_fx);
		tripDetail.setPointy(infoBarItem.m_fy);
		tripDetail.setM_PoiId(infoBarItem.m_nPoiId);
		tripDetail.m_OrigPoitype = infoBarItem.m_OrigPoitype;
		tripDetail.m_poiRecommendedType = infoBarItem.m_poiRecommendedType;
		tripDetail.m_poiSponsorType = infoBarItem.m_poiSponsorType;
		tripDetail.setSimpleName(infoBarItem.m_strSimpleName);
		tripDetail.setM_nPackageId(infoBarItem.m_nPackageId);
		tripDetail.setM_sZipFullPath(infoBarItem.m_sZipFullPath);
		return tripDetail;
	}

	/**
	 * Rebuilds an item from a saved common address. Type 2 is labelled with the sHome text and any
	 * other type with sCompany. Offline addresses recover their local POI id from the stored
	 * static name and coordinates through CTopWnd.GetPoiIDByStaticInfo, while online ones get
	 * m_nPoiId zero.
	 */
	public InfoBarItem commUserAdd2Info(CommUseAddrBean bean) {
		InfoBarItem infoItem = new InfoBarItem();
		infoItem.m_strResultText = bean.getsPlaceName();
		infoItem.m_fx = (float) bean.getPointx();
		infoItem.m_fy = (float) bean.getPointy();
		infoItem.m_OrigPoitype = bean.getM_OrigPoitype();
		infoItem.m_poiSponsorType = bean.getM_poiSponsorType();
		infoItem.m_poiRecommendedType = bean.getM_poiRecommendedType();
		infoItem.m_sBookingId = "";
		infoItem.m_strSimpleName = bean.getSimpleName();
		infoItem.m_nPackageId = bean.getM_nPackageId();
		infoItem.m_nSmallPicId = bean.getM_nSmallPicId();
		infoItem.m_sZipFullPath = bean.getM_sZipFullPath();
		infoItem.remark = bean.getType() == 2 ? SynoriaApplication
				.getInstance().getApplicationContext()
				.getString(R.string.sHome)
				: SynoriaApplication.getInstance().getApplicationContext()
						.getString(R.string.sCompany);
		if (bean.isbOnlinePOI()) {
			infoItem.m_lOnlinePoiId = bean.getM_lServerPoiId();
			infoItem.m_nPoiId = 0;
		} else {
			// A new StaticPOIInfo is filled only with name, latitude and longitude, the same three
			// values that infobar2Fav and info2AddHis store.
			StaticPOIInfo poiInfo = new StaticPOIInfo();
			poiInfo.m_sStaticName = bean.getM_sStaticName();
			poiInfo.m_nStaticLat = bean.getM_nStaticLat();
			poiInfo.m_nStaticLng = bean.getM_nStaticLng();
			infoItem.m_nPoiId = CTopWnd.GetPoiIDByStaticInfo(poiInfo);
		}
		// Runs after both branches, so m_lOnlinePoiId holds the stored server id whether or not
		// the address is online.
		infoItem.m_lOnlinePoiId = bean.getM_lServerPoiId();
		return infoItem;
	}

	/**
	 * Builds an address-history record from an item, time-stamped with DateUtils.getCurrTime().
	 * Online POIs store a server id, and offline ones store the static name and coordinates that
	 * CTopWnd returns for the local POI id.
	 */
	public AdressHistoryRecordBean info2AddHis(InfoBarItem item) {
		AdressHistoryRecordBean bean = new AdressHistoryRecordBean();
		bean.setPointx(item.m_fx);
		bean.setPointy(item.m_fy);
		bean.setRecordTime(DateUtils.getCurrTime());
		bean.setsPlaceName(item.m_strResultText);
		bean.setSimpleName(item.m_strSimpleName);
		bean.setM_nPackageId(item.m_nPackageId);
		bean.setM_nSmallPicId(item.m_nSmallPicId);
		bean.setM_eItemCategory(item.m_eItemCategory);
		bean.setM_bContainHouseNumber(item.m_bContainHouseNumber);
		bean.setM_bPureDigitHouseBlock(item.m_bPureDigitHouseBlock);
		bean.setM_brandtype(item.m_brandtype);
		bean.setM_sZipFullPath(item.m_sZipFullPath);
		bean.setM_poiSponsorType(item.m_poiSponsorType);
		bean.setM_poiRecommendedType(item.m_poiRecommendedType);
		bean.setM_OrigPoitype(item.m_OrigPoitype);
		// Inside the online branch, a non-zero m_nPoiId is converted with CTopWnd.GetOnLinePoiId,
		// and a zero m_nPoiId falls back to the item's own m_lOnlinePoiId.
		if (Constant.IsOnlinePOI(item.m_nPoiId)) {
			bean.setM_lServerPoiId(item.m_nPoiId != 0 ? CTopWnd
					.GetOnLinePoiId(item.m_nPoiId) : item.m_lOnlinePoiId);
			bean.setbOnlinePOI(true);
		} else {
			StaticPOIInfo poiInfo = CTopWnd.GetStaticInfoByPoiID(item.m_nPoiId);
			// When CTopWnd finds no static info, neither the static fields nor bOnlinePOI are set
			// on the record.
			if (poiInfo != null) {
				bean.setM_sStaticName(poiInfo.m_sStaticName);
				bean.setM_nStaticLng(poiInfo.m_nStaticLng);
				bean.setM_nStaticLat(poiInfo.m_nStaticLat);
				bean.setbOnlinePOI(false);
			}
		}
		return bean;
	}

	/**
	 * Converts a history record back into an item. The record's server id and static info are not
	 * read here, so m_nPoiId and m_lOnlinePoiId are not set on the result.
	 */
	public InfoBarItem addrHis2Info(AdressHistoryRecordBean bean) {
		InfoBarItem infoItem = new InfoBarItem();
		infoItem.m_strResultText = bean.getsPlaceName();
		infoItem.m_fx = (float) bean.getPointx();
		infoItem.m_fy = (float) bean.getPointy();
		infoItem.m_OrigPoitype = bean.m_OrigPoitype;
		infoItem.m_poiSponsorType = bean.m_poiSponsorType;
		infoItem.m_poiRecommendedType = bean.m_poiRecommendedType;
		infoItem.m_sBookingId = "";
		infoItem.m_strSimpleName = bean.getSimpleName();
		infoItem.m_nPackageId = bean.getM_nPackageId();
		infoItem.m_nSmallPicId = bean.getM_nSmallPicId();
		infoItem.m_eItemCategory = bean.getM_eItemCategory();
		infoItem.m_bContainHouseNumber = bean.isM_bContainHouseNumber();
		infoItem.m_bPureDigitHouseBlock = bean.isM_bPureDigitHouseBlock();
		infoItem.m_brandtype = bean.getM_brandtype();
		infoItem.m_sZipFullPath = bean.m_sZipFullPath;
		infoItem.m_OrigPoitype = bean.getM_OrigPoitype();
		return infoItem;
	}

	/**
	 * Wraps an online hotel summary in a recommendation. isOnlineInfo and hotelSummary are set
	 * together, which is exactly the pair recommendPOI2InfoBar checks before taking the hotel id
	 * and position from the summary.
	 */
	public RecommendPOIBean hotelSummaryRecPOIBean(HotelSummary hotelSummary) {
		RecommendPOIBean recommendPOIBean = new RecommendPOIBean();
		recommendPOIBean.isOnlineInfo = true;
		recommendPOIBean.hotelSummary = hotelSummary;
		recommendPOIBean.m_strTitle = hotelSummary.getName();
		recommendPOIBean.m_strSummary = hotelSummary.getShortDescription();
		// The (int) cast applies only to getProximityDistance(), so the fraction is dropped before
		// the unit is added. Example: 1.8 becomes 1.
		recommendPOIBean.onLinePoiDistance = (int) hotelSummary
				.getProximityDistance() + hotelSummary.getProximityUnit();
		// A non-zero rating is stored as the star value and flags m_bHasStarCuisine. sortHotel
		// code 6 sorts on that star value. A zero rating leaves both fields unset.
		if (hotelSummary.getHotelRating() != 0) {
			recommendPOIBean.m_bHasStarCuisine = true;
			recommendPOIBean.m_nStarCuisine = hotelSummary
					.getHotelRating();
		}
		return recommendPOIBean;

	}

}
