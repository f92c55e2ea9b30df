/*
 * Shows a list of recommended points of interest, with one row per RecommendPOIBean, and keeps the
 * row views through a ViewHolder stored as each row's tag. Each bind first fills the row from the
 * item's own fields. It then posts a price lookup to a background handler, whose result is applied
 * on the UI thread only if the row still shows the same item id. The list, the center point used
 * for distance text, and the filter, type and type name are shared by every row and are passed on
 * when a row or image is clicked. When the list view nears its last rows, the scroll callback is
 * fired so more data can be requested.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.jnibean.PoiPriceBean;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.Utils;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.GeneralDialog;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.List;

public class TicketAdapter extends BaseAdapter {
	/**
	 * May be null until data is set; getCount treats null as empty, but addDatas and getItem need
	 * a non-null list.
	 */
	private List<RecommendPOIBean> mList;
	private LayoutInflater mInflater;
	/**
	 * Reference point, together with centery, for each row's distance text; set by setCenter or
	 * addDatas.
	 */
	private float centerx;
	private float centery;
	private Context context;
	private BitmapUtils bitmapUtils;
	private FilterConditionBean filterBean;
	private int type;
	private String typeName;
	/**
	 * Both mListView and callback must be set for the near-the-end check in getView to run.
	 */
	private ListView mListView;
	public void setListView(ListView mListView){
		this.mListView = mListView;
	}
	 private ScrollToLastCallback callback;
	public void setCallback(ScrollToLastCallback callback) {
		this.callback = callback;
	}
	public TicketAdapter(Context context, List<RecommendPOIBean> list, FilterConditionBean filterBean, int type, String typeName) {
		this.mList = list;
		this.context = context;
		this.typeName = typeName;
		this.mInflater = LayoutInflater.from(context);
		this.type = type;
		this.filterBean = filterBean;
		// This configured loader is handed to PoiUtils to fill each row's image.
		bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils, true, Tools.getPhotoPath(context));
	}
	/**
	 * Replaces the list reference itself, so later appends in addDatas go into the caller's list.
	 */
	public void setData(List<RecommendPOIBean> datas, FilterConditionBean filterBean){
		mList = datas;
		notifyDataSetChanged();
		this.filterBean = filterBean;
	}
	public void setCenter(float x, float y){
		centerx = x;
		centery = y;
	}
	/**
	 * With isMoreData the new items are appended, otherwise the list is cleared first; a null or
	 * empty newData therefore leaves the list unchanged when appending and empty when replacing.
	 * cPt must not be null.
	 */
	public void addDatas(List<RecommendPOIBean> newData, boolean isMoreData, FilterConditionBean filterBean, MPoint cPt){
		this.centerx = cPt.x;
		this.centery = cPt.y;
		this.filterBean = filterBean;
		if(isMoreData){
			if(newData!=null&&newData.size()>0)
			mList.addAll(newData);
		}else{
			mList.clear();
			if(newData!=null&&newData.size()>0)
			mList.addAll(newData);
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a row only when no recycled view is given; otherwise it reuses the cached holder,
	 * then rebinds every field for the given position.
	 */
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_general, null);
			holder.imgView = (ImageView) convertView.findViewById(R.id.img);
			holder.ll_ticket_info = convertView.findViewById(R.id.layout_fooptprint_info);
			holder.nameView = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_title);
			holder.priceView =(TextView) convertView.findViewById(com.dorlanor.R.id.price);
			// These visibility settings are made once at inflation, because fillView never changes
			// them.
			holder.priceView.setVisibility(View.VISIBLE);
			holder.contentDescView = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_content);
			holder.distanceView = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_distance);
			holder.coupTextView = (TextView) convertView.findViewById(com.dorlanor.R.id.coupon_text);
			convertView.findViewById(com.dorlanor.R.id.textview_time).setVisibility(View.GONE);
			holder.scoreRating = (RatingBar) convertView.findViewById(com.dorlanor.R.id.footprint_rating);
			holder.avisTextView = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_avis);
			holder.readNumber = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_read);
			holder.likeNumber = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_like);
			holder.numberText = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_owner);
			holder.numberText.setVisibility(View.VISIBLE);
			holder.netImageView=(ImageView) convertView.findViewById(com.dorlanor.R.id.img_net);
			holder.giftTv =  (TextView) convertView.findViewById(com.dorlanor.R.id.textview_boobuz_gift);
			holder.openTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_open);
			holder.closeTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_close);
			holder.orginalPriceText = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_original_price);
			// Draws the original price with a strike-through.
			holder.orginalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.originalCouponView = convertView.findViewById(com.dorlanor.R.id.layout_hotel_coupon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.fillView(mList.get(position), position);
        // Example with 50 items: if the last visible position is 35, then 30 <= 35 <= 50 and the
        // callback gets the bound position. This holds for each bind while the user is in the last
        // 20 rows, so it can fire more than once.
        if(mListView != null && callback != null){
        	int end = mListView.getLastVisiblePosition();
        	if(getCount() - 20 <= end&& end <= getCount()){
        		callback.onScrollToLast(position);
        	}
        }

		// The long-click listener is replaced on each bind so that position refers to the row's
		// current item. Returning true consumes the long press so the click does not also fire.
		holder.ll_ticket_info.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				final GeneralDialog dialog = new GeneralDialog(context);
				dialog.setCancelStr(com.dorlanor.R.string.sCancel);
				dialog.setItems(new int[]{com.dorlanor.R.string.sShare}, new GeneralDialog.OnDilagItemClickLister() {
					@Override
					public void onClick(int which) {
						// A value of -1 only dismisses the dialog, and 0 matches the single share
						// item.
						switch (which){
							case -1:
								dialog.dismiss();
								break;
							case 0:
								// The item is read by position when the share item is tapped, so
								// it reflects the list at that moment.
								RecommendPOIBean item = mList.get(position);
								InfoBarItem mInfoBarItem = new InfoBarItem();
								mInfoBarItem.m_OrigPoitype = item.m_OrigPoitype;
								mInfoBarItem.m_poiRecommendedType = item.m_poiRecommendedType;
								mInfoBarItem.m_poiSponsorType = item.m_poiSponsorType;
								mInfoBarItem.m_nStaticLat = item.m_nStaticLat;
								mInfoBarItem.m_nStaticLng = item.m_nStaticLng;
								mInfoBarItem.m_sStaticName =  item.m_sStaticName;
								mInfoBarItem.m_strSimpleName = item.m_strTitle;
								mInfoBarItem.m_fx = item.m_fPtX;
								mInfoBarItem.m_fy = item.m_fPtY;
								mInfoBarItem.poiAddress = item.m_strAddress;
								Tools.sharePoi(context, mInfoBarItem);
								dialog.dismiss();
								break;
						}
					}
				});
				dialog.show();
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Holds one row's child views, so that fillView can reset and refill them on each bind.
	 */
	public class ViewHolder implements Serializable {
		ImageView imgView;
		TextView avisTextView;
		TextView contentDescView;
		TextView nameView;
		TextView distanceView;
		TextView likeNumber,readNumber;
		RatingBar scoreRating;
		ImageView netImageView;
		View ll_ticket_info;
		TextView coupTextView;
		TextView priceView;
		TextView numberText;
		TextView giftTv;
		TextView openTv;
		TextView closeTv;
		TextView orginalPriceText;
		View originalCouponView;
		public void fillView(final RecommendPOIBean item,final int num){
			// Both open and closed labels stay hidden when no opening time is given; otherwise
			// isOpenToday picks exactly one of them.
			if(TextUtils.isEmpty(item.m_sOpeningTime)){
				openTv.setVisibility(View.GONE);
				closeTv.setVisibility(View.GONE);
			}else{
				if(item.isOpenToday()){
					openTv.setVisibility(View.VISIBLE);
					closeTv.setVisibility(View.GONE);
				}else{
					openTv.setVisibility(View.GONE);
					closeTv.setVisibility(View.VISIBLE);
				}
			}
			// The rank is 1-based: position 0 shows "#1".
			numberText.setText("#"+(num+1));
			nameView.setText(item.m_strTitle);
			avisTextView.setText(item.m_nReviewNumber+context.getString(com.dorlanor.R.string.sAvis));
			readNumber.setText(""+item.m_nReadNumber);	
			likeNumber.setText(""+item.m_nLikeNumber);
			item.bGetAttractionPrice = false;
			// The item id on the coupon view marks which item the row currently shows, and the
			// async price update checks it later.
			coupTextView.setTag(item.m_lItemId);
			// Clears the price, coupon and gift views so that a recycled row does not show the
			// previous item's values while the lookup runs.
			priceView.setText("");
			orginalPriceText.setText("");
			originalCouponView.setVisibility(View.GONE);
			giftTv.setVisibility(View.GONE);
			coupTextView.setVisibility(View.GONE);
			contentDescView.setMaxLines(2);
			// Queued ahead of any other pending messages on that handler, so visible rows get
			// their prices first.
			SynoriaApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					try {
						 // The long id is cast to int for this lookup.
						 final PoiPriceBean priceBean =  CTopWnd.GetAttractionPriceByPoiId((int) item.m_lItemId);
						if (priceBean!= null) {
							item.m_nPrice = priceBean.m_nPrice;
							item.m_nUnit = priceBean.m_nUnit;
							item.m_nCoupon = priceBean.m_nCoupon;
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									long itemId = (long) coupTextView.getTag();
									// If the row was recycled for another item in the meantime,
									// the tag no longer matches and the result is dropped.
									if(itemId == item.m_lItemId){
										priceView.setVisibility(View.VISIBLE);
										originalCouponView.setVisibility(View.VISIBLE);
										// A positive price shows the display price, the struck
										// original price when it is above zero, an optional gift
										// line, and a discount badge.
										if(item.m_nPrice>0){
											float priceToShow = Tools.getViatorShowPrice(item.m_nPrice);
											String priceWithUnit = UnitConvert.getShowPriceWithUnit(priceToShow,item.m_nUnit,false, true);
											priceView.setText(priceWithUnit);
											float priceOri = Tools.getViatorOriPrice(item.m_nPrice, item.m_nCoupon);
											if (priceOri > 0){
												Tools.setPrice(context, orginalPriceText, priceOri, item.m_nUnit,
														true, false, true);
											}
											float gift = Tools.getViatorGiftPrice(item.m_nPrice);
											if (gift!=0){
												String giftStr = UnitConvert.getShowPriceWithUnit(gift, item.m_nUnit,false, true);
												giftTv.setText(String.format(context.getString(com.dorlanor.R.string.sBoobuzGift), giftStr));
												giftTv.setVisibility(View.VISIBLE);
												// The gift line takes space, so the summary shrinks
												// to one line.
												contentDescView.setMaxLines(1);
											} else {
												contentDescView.setMaxLines(2);
												giftTv.setVisibility(View.GONE);
											}
											item.m_nCoupon = Tools.getViatorCoupon(item.m_nPrice, item.m_nCoupon);
											// The badge shows 100 minus the coupon value; for
											// example, a coupon of 80 shows "-20%".
											coupTextView.setText("-"+(100-item.m_nCoupon)+"%");
											// A coupon of 100 or 0 means no badge is shown.
											if(item.m_nCoupon==100||item.m_nCoupon==0){
												coupTextView.setVisibility(View.GONE);
											}else{
												coupTextView.setVisibility(View.VISIBLE);
											}
										}else{
									       // A price of zero or less is still formatted by
									       // Tools.setPrice, and the coupon block and gift line
									       // stay hidden.
									       Tools.setPrice(context, priceView, item.m_nPrice, item.m_nUnit, true, false, true);
									       originalCouponView.setVisibility(View.GONE);
									       contentDescView.setMaxLines(2);
									       giftTv.setVisibility(View.GONE);
										}
									}
								}
							});
						}
					} catch (Exception e) {
					}
					
				}
			});
			// The summary must not be null; Windows line breaks become spaces so that they fit the
			// line limit.
			contentDescView.setText(item.m_strSummary.replace("\r\n", " "));
			// Worked out once per bind from the current center, and reused by both click handlers
			// below.
			final String disStr = SearchLogic.getInstance().getDis(item.m_fPtX, item.m_fPtY, centerx, centery);
			distanceView.setText(disStr);
			// Resets both image views before PoiUtils decides which one to show.
			imgView.setVisibility(View.VISIBLE);
			netImageView.setVisibility(View.GONE);
			PoiUtils.setPoiListImage(context, bitmapUtils, num, item, imgView, netImageView);
			scoreRating.setRating(item.m_fRank);
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Saves the tapped item to history, then converts the whole list with its
					// distances and opens it with this row's index selected.
					InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(item, filterBean, typeName, true);
					infoBarItem.m_strResultText = item.m_strTitle+", "+item.m_strAddress;
					infoBarItem.poiDistance = disStr;
					SearchLogic.getInstance().saveHistoryItem(infoBarItem);
					// Every converted item gets its own distance from the center.
					List<InfoBarItem> infoBarItemList = PoiLogic.getInstance().recommendPOI2InfoBarList(mList, filterBean, typeName, true);
					// Assumes that the converted list lines up index by index with mList.
					for(int i =0;i<infoBarItemList.size();i++){
						infoBarItemList.get(i).poiDistance = SearchLogic.getInstance().getDis(mList.get(i).m_fPtX, mList.get(i).m_fPtY, centerx, centery);
					}
					SearchLogic.getInstance().clickHightItemIntentLogic((Activity)context,infoBarItemList, infoBarItem, 2,
							num, 0,type);
				}
			});
			netImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Tapping the network image behaves the same as tapping the main image.
					imgView.performClick();
				}
			});
			// Same preparation as the image click, but opens the full POI info view instead.
			ll_ticket_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(item, filterBean, typeName, true);
					infoBarItem.m_strResultText = item.m_strTitle+", "+item.m_strAddress;
					infoBarItem.poiDistance = disStr;
					SearchLogic.getInstance().saveHistoryItem(infoBarItem);
					SearchLogic.getInstance().saveHistoryItem(infoBarItem);
					List<InfoBarItem> infoBarItemList = PoiLogic.getInstance().recommendPOI2InfoBarList(mList, filterBean, typeName, true);
					for(int i =0;i<infoBarItemList.size();i++){
						infoBarItemList.get(i).poiDistance = SearchLogic.getInstance().getDis(mList.get(i).m_fPtX, mList.get(i).m_fPtY, centerx, centery);
					}
					SearchLogic.getInstance().clickItemHightShowFullPoiInfo((Activity) context, infoBarItemList, infoBarItem, 2, num, 0,type);
				}
			});
		}
	}
}
