/*
 * Binds a list of booking-product beans to list rows, reusing each row's ViewHolder stored in the
 * view tag. For every row, getView loads the picture, sets up the cart counter, and then picks one
 * of three fill routines: hotel rooms when the bean's m_bIsExpedia flag is set, partner products
 * when Tools.IsViatorPOI accepts the intent bean's POI types, and plain online products otherwise.
 * Counter changes become a CartBean that is handed to the OnCountChangedListener, and row and
 * button taps go to the OnItemViewClickListerner. Rows with a trip id instead open the full POI
 * info through SearchLogic. setProductIntentBean must be called before rows are drawn, and bPayNow
 * picks the pay-now or pay-later prices and flags for hotel rows.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.utils.CommonConstant;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.buz.R;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.Utils;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.AddCountView;
import com.synoria.views.AddCountView.OnCountSelectedListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.LinkedList;
import java.util.List;

public class ProductAdapter extends BaseAdapter {

	/**
	 * May be null: getCount then reports 0, so getItem and getView are never reached with a null
	 * list.
	 */
	private List<POIDetailBookInfoBean> bookInfos;
	private Context mContext;
	private BitmapUtils bitmapUtils;
	/**
	 * Dereferenced in getView for every non-hotel row, so it must be set before the list is shown.
	 */
	private ProductIntentBean productIntentBean;
	/**
	 * Replaced by a fresh bean on each counter selection; no other method in this adapter reads
	 * it.
	 */
	private CartBean cartBean;
	/**
	 * Selects which price set, cancellation rules and allotment the hotel rows use; rows already
	 * on screen only change when they are redrawn.
	 */
	private boolean bPayNow;
	private String hotelId;
	private int poiType;
	
	public void setProductIntentBean(ProductIntentBean productIntentBean) {
		this.productIntentBean = productIntentBean;
	}
	
	/**
	 * Swaps in the whole list reference rather than appending, then redraws.
	 */
	public void addDatas(List<POIDetailBookInfoBean> datas){
		bookInfos = datas;
		notifyDataSetChanged();
	}
	
	public List<POIDetailBookInfoBean> getBookInfos() {
		return bookInfos;
	}

	public boolean isbPayNow() {
		return bPayNow;
	}

	public void setbPayNow(boolean bPayNow) {
		this.bPayNow = bPayNow;
	}
	
	public String getHotelId() {
		return hotelId;
	}

	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public ProductAdapter(Context context, List<POIDetailBookInfoBean> data){
		bookInfos = data;
		mContext = context;
		// The bitmapUtils field is still null when passed here; the instance returned by
		// configBitmapUtil is the one kept.
		bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
	}
	
	@Override
	public int getCount() {
		
		return bookInfos == null ? 0 : bookInfos.size();
	}

	
	public int getPoiType() {
		return poiType;
	}

	public void setPoiType(int poiType) {
		this.poiType = poiType;
	}

	@Override
	public Object getItem(int position) {
		
		return bookInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids follow list order and change whenever the list is
		// replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// First use of this row: inflate the layout and cache every child view in a holder, so
		// recycled rows skip findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.reservaiton_detail_item_layout, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.res_content_title);
			holder.priceTv = (TextView) convertView.findViewById(R.id.res_detail_price);
			holder.resDesc = (TextView)convertView.findViewById(R.id.res_content_desc);;
			holder.hotelImg = (ImageView)convertView.findViewById(R.id.res_content_pic);
			holder.couponText = (TextView)convertView.findViewById(com.dorlanor.R.id.coupon_text);
			holder.reservationBtn = (TextView)convertView.findViewById(R.id.reservation_btn);
			holder.cartView = (AddCountView)convertView.findViewById(R.id.cartview);
			holder.optionTv = (TextView)convertView.findViewById(R.id.textview_options);
			holder.score = (RatingBar)convertView.findViewById(R.id.reservation_rating);
			holder.avisText = (TextView)convertView.findViewById(R.id.avisNum);
			holder.playImg = (ImageView)convertView.findViewById(R.id.imageview_play_video);
			holder.netImg = (ImageView)convertView.findViewById(R.id.res_content_pic_net);
			holder.peopleImgeView = (ImageView)convertView.findViewById(R.id.imageview_people);
			holder.peopleLayout = convertView.findViewById(R.id.layout_people);
			holder.roomRemainTv = (TextView)convertView.findViewById(com.dorlanor.R.id.textview_room_remain);
			holder.origalPriceTv = (TextView)convertView.findViewById(com.dorlanor.R.id.textview_original_price);
			holder.couponLayout = convertView.findViewById(R.id.layout_coupon);
			holder.giftTv = (TextView)convertView.findViewById(com.dorlanor.R.id.textview_boobuz_gift);
			holder.giftLL = convertView.findViewById(com.dorlanor.R.id.ll_boobuz_gift);
			holder.freeCancelTv = (TextView)convertView.findViewById(R.id.textview_free_cancellation);
			holder.payLaterTv = (TextView)convertView.findViewById(R.id.textview_pay_later);
			holder.ratingLayout = convertView.findViewById(R.id.rating);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// A recycled row may still hold the previous item's description until a fill routine sets
		// it.
		holder.resDesc.setText("");
		final POIDetailBookInfoBean bean = bookInfos.get(position);
		// Runs before the counter and fill steps and tags the image views with this position, so
		// late image callbacks can tell whether the row was reused.
		holder.fillProductPic(bean, position);
		convertView.setClickable(true);
		
		// The counter is hidden before setCountListener runs, which may then make it visible;
		// only fillOnLineProduct and fillExpediaProduct set its count.
		holder.cartView.setVisibility(View.GONE);
		holder.setCountListener(bean, position);
		// The hotel flag is checked first, so a hotel bean never reaches the partner check that
		// reads productIntentBean's types.
		if(bean.m_bIsExpedia){//相应model赋值
			holder.fillExpediaProduct(bean, position);
			
		}else if(Tools.IsViatorPOI(productIntentBean.poiRecommendedType, productIntentBean.origPoitype)){
			holder.fillViatorProduct(bean, position);
			
		}else{
			holder.fillOnLineProduct(bean, position);
			
		}
		
		// Listeners are set again on every bind, so a recycled row never keeps the previous item's
		// handler. With a nonzero trip id, a tap converts the bean into a one-element
		// RecommendPOIBean list and opens the full POI info; this casts mContext to Activity.
		if(bean.m_lTripId != 0){
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					List<RecommendPOIBean> mList = new LinkedList<RecommendPOIBean>();
					RecommendPOIBean recommendPOIBean = PoiLogic.getInstance().bookInfo2Recommend(bean);
					mList.add(recommendPOIBean);
					SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, 
							PoiLogic.getInstance().recommendPOI2InfoBarList(mList, null, "Recommendation", false),
							PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBean, null, "Recommendation", false),
							1, 0);
				}
			});
		}else{
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A row tap reports isReservation false, while the reservation button below
					// reports true for the same position.
					if(buttonClickListerner != null){
						buttonClickListerner.viewClick(position, false);
					}
				}
			});
		}
		
		
		holder.reservationBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(buttonClickListerner != null){
					buttonClickListerner.viewClick(position, true);
				}
			}
		});
		
		holder.giftLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.jump2BoobuzSharingGiftInstruction(mContext, true);
			}
		});
		
		return convertView;
	}
	
	
	private OnCountChangedListener onChangedListener;
	
	public void setOnCountChangedListener(OnCountChangedListener onChangedListener){
		this.onChangedListener = onChangedListener;
	}
	
	/**
	 * Receives the counter view, the bean (already updated with the new m_nSelectCount), the
	 * freshly built CartBean, the new count and whether it was an increment.
	 */
	public interface OnCountChangedListener{
		public void countChange(AddCountView addCountView, POIDetailBookInfoBean bean, CartBean cartBean, int count, boolean bAdd);
	}
	
	private OnItemViewClickListerner buttonClickListerner;
	
	public void setOnItemViewClickListerner(OnItemViewClickListerner buttonListerner){
		this.buttonClickListerner = buttonListerner;
	}
	/**
	 * position is the adapter position captured at bind time, and isReservation tells a
	 * booking-button tap apart from a row tap.
	 */
	public interface OnItemViewClickListerner{
		void viewClick(int position, boolean isReservation);
	}
	
	
	/**
	 * Non-static inner class, so its fill methods read the adapter's mContext, bitmapUtils,
	 * bPayNow and listeners directly.
	 */
	public class ViewHolder{
		TextView nameTv; 
		TextView priceTv;
		TextView resDesc;
		ImageView hotelImg;
		TextView couponText;
		TextView reservationBtn;
		AddCountView cartView;
		TextView optionTv;
		RatingBar score;
		TextView avisText;
		ImageView playImg;
		ImageView netImg;
		ImageView peopleImgeView;
		View peopleLayout;
		TextView roomRemainTv;
		TextView origalPriceTv;
		View couponLayout;
		TextView giftTv;
		View giftLL;
		TextView freeCancelTv;
		TextView payLaterTv;
		View ratingLayout;

		
		public void setCountListener(final POIDetailBookInfoBean bean, final int position){
			// With options but no multi-option array, a non-local bean shows the options text
			// instead of the counter. A local bean in that case changes nothing, so the counter
			// stays hidden from getView. Any other bean shows the counter and hides the options
			// text.
			if(bean.m_bHasOptions && bean.m_MultiOptionsArray == null){
				if(!bean.m_bIsLocal){
					optionTv.setVisibility(View.VISIBLE);
					cartView.setVisibility(View.GONE);
				}
			}else{
				optionTv.setVisibility(View.GONE);
				cartView.setVisibility(View.VISIBLE);
			}
			//value change listener
			final AddCountView addCountView  = cartView;
			cartView.setOnCountSelectedListener(new OnCountSelectedListener() {
				// Stores the chosen count back into the bean, then builds a new cart entry: type 1
				// with all hotel rate, room, tax and pay-mode fields, or type 0 with product id,
				// unit, name and price.
				public void countSelect(int nCurrentValue, boolean bAdd){
					bean.m_nSelectCount = nCurrentValue;
						cartBean = new CartBean();
					if(bean.m_bIsExpedia){
						cartBean.setType(1);
						cartBean.setRateCode(bean.rateCode);
						cartBean.setRoomTypeCode(bean.roomTypeCode);
						cartBean.setHotelId(bean.hotelId);
						cartBean.setCheckIn(bean.checkIn);
						cartBean.setAddress(bean.hotelAddress);
						cartBean.setCheckOut(bean.checkOut);
						cartBean.setRoomName(bean.m_PartnerName);
						cartBean.setRoomUrl(bean.roomUrl);
						cartBean.setTaxPrice(bean.getSurchargeTotal(bPayNow));
						cartBean.setUnit(bean.getHotelUnit(bPayNow));
						cartBean.setBedTypeBean(bean.bedTypeBean);
						cartBean.setBedTypeBeanList(bean.bedTypeList);
						cartBean.setSupplierType(bean.supplierType);
						cartBean.setSmokingPreferences(bean.smokingPreferences);
						cartBean.setRoomGroup(bean.roomGroup);
						cartBean.setbPayNow(bPayNow);
						cartBean.setBasePrice(bean.getHotelBasePrice(bPayNow));
						cartBean.setCoupon(bean.getHotelCoupon(bPayNow));
						// Free cancellation is simply the inverse of the non-refundable flag for
						// the current pay mode.
						cartBean.setbFreeCancel(bean.isNonRefundable(bPayNow) ? false : true);
						cartBean.setCancellationPolicyStr(bean.getCancellationPolicyStr(bPayNow));
						cartBean.setSurchargeList(bean.getSurchargeList(bPayNow));
						cartBean.setGrossProfitOnline(bean.getGrossProfitOnline(bPayNow));
						cartBean.setCheckInInstruction(bean.checkInInstruction);
						cartBean.setRoomArea(bean.roomArea);
						cartBean.setRateKey(bean.getRateKey(bPayNow));
						// Pay now puts the display price in price; pay later records price 0 and
						// moves the display price to payLaterPrice.
						if(bPayNow){
							cartBean.setPrice(bean.getHotelDisplayPrice(bPayNow));
						}else{
							cartBean.setPrice(0);
							cartBean.setPayLaterPrice(bean.getHotelDisplayPrice(bPayNow));
						}
							
					}else{
						cartBean.setProductId(bean.m_lProductId);
						cartBean.setType(0);
						cartBean.setUnit(bean.m_nUnit);
						cartBean.setName(bean.m_PartnerName);
						cartBean.setPrice(bean.m_fPrice);
					}
					cartBean.setCount(nCurrentValue);
					if(onChangedListener != null){
						onChangedListener.countChange(addCountView, bean, cartBean, nCurrentValue, bAdd);
					}
				}
			});
		
		}
		
		
		public void fillProductPic(final POIDetailBookInfoBean bean, final int position){
			netImg.setTag(position);
			hotelImg.setTag(position);
			// Local beans show the zipped thumbnail at once, scaled by the integer screen density,
			// and also request the online picture into netImg. When that picture arrives for the
			// same position, the zipped image is hidden and the network one is shown.
			if(bean.m_bIsLocal){
				Bitmap src = Tools.getZipPicByZipPath(bean.m_lSmallPicId, bean.m_sZipFullPath, (int)mContext.getResources().getDisplayMetrics().density);
				playImg.setVisibility(View.GONE);
				if(src != null){
					hotelImg.setImageBitmap(src);
				}
				final ImageView localImg = hotelImg;
				bitmapUtils.display(netImg, Tools.getOnlinePicUrl(bean.m_sOnlineRelativePath, bean.m_lSmallPicId + "", false), new BitmapLoadCallBack<ImageView>() {
					@Override
					public void onLoadCompleted(ImageView imageView, String arg1, Bitmap readBitmap, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
						if(readBitmap != null){
							int showPosition = (Integer)imageView.getTag();
							// the view may have been recycled for another item meanwhile
							if(showPosition == position)
							{
								localImg.setVisibility(View.GONE);
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageBitmap(readBitmap);
							}
						}
					}
					// Load failures are ignored, so the zipped thumbnail, if one was found, stays
					// visible.
					@Override
					public void onLoadFailed(ImageView arg0, String arg1, Drawable arg2) {
						
					}
				});
				
			}else{
				// Online beans use only the first photo; the play icon appears when that photo has
				// a video URL.
				hotelImg.setVisibility(View.VISIBLE);
				netImg.setVisibility(View.GONE);
				// A null photo list, an empty list or a null first photo all end in the catch,
				// which shows the default room drawable.
				try{
					PhotoInfo photoInfo = bean.m_strOnlineUrl.get(0);
					if(!TextUtils.isEmpty(photoInfo.getVideoUrl())){
						playImg.setVisibility(View.VISIBLE);
					}else{
						playImg.setVisibility(View.GONE);
					}
					bitmapUtils.display(hotelImg, photoInfo.getThumUrl());
				}catch(Exception e){
					hotelImg.setImageDrawable(mContext.getResources().getDrawable(com.dorlanor.R.drawable.defaultroom));
				}
			}
			
		}
		
		
		
		/**
		 * Hides the hotel and partner extras: remaining rooms, gift, free-cancel, pay-later,
		 * people, coupon and rating. The rating and review text are still filled but stay hidden.
		 */
		public void fillOnLineProduct(POIDetailBookInfoBean bean, int position){
			roomRemainTv.setVisibility(View.GONE);
			giftTv.setVisibility(View.GONE);
			origalPriceTv.setText("");
			freeCancelTv.setVisibility(View.GONE);
			payLaterTv.setVisibility(View.GONE);
			peopleLayout.setVisibility(View.GONE);
			resDesc.setMaxLines(2);
			nameTv.setText(bean.m_PartnerName);//页面赋值
			couponLayout.setVisibility(View.GONE);
			resDesc.setText(bean.m_Detailinfo);
			score.setVisibility(View.GONE);
			avisText.setVisibility(View.GONE);
			origalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			score.setRating(bean.m_fRank);
			avisText.setText(bean.m_nReviewNumber + mContext.getString(com.dorlanor.R.string.sAvis));
			// Builds a lookup key (product id, type 0, unit, name) to read how many of this
			// product are already in the cart, and shows that count.
			CartBean cartBean  = new CartBean();
			cartBean.setProductId(bean.m_lProductId);
			cartBean.setType(0);
			cartBean.setUnit(bean.m_nUnit);	
			cartBean.setName(bean.m_PartnerName);
			cartView.setCount(CartUtils.getProductCount(cartBean));
			reservationBtn.setVisibility(View.GONE);
		}
		
		/**
		 * Partner rows show a booking button instead of the counter, so taps go through viewClick
		 * with isReservation true.
		 */
		public void fillViatorProduct(POIDetailBookInfoBean viatorBean, final int position){
			reservationBtn.setVisibility(View.VISIBLE);
			cartView.setVisibility(View.GONE);
			reservationBtn.setText(com.dorlanor.R.string.sBook);
			peopleLayout.setVisibility(View.GONE);
			roomRemainTv.setVisibility(View.GONE);
			nameTv.setText(viatorBean.m_PartnerName);
			origalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			score.setRating(viatorBean.m_fRank);
			avisText.setText(viatorBean.m_nReviewNumber + mContext.getString(com.dorlanor.R.string.sAvis));
			resDesc.setMaxLines(2);
			resDesc.setMaxLines(2);
			resDesc.setText(viatorBean.m_strDescption);
			
			// All three prices come from Tools helpers on m_fPrice. The gift line is shown only
			// when the gift amount is nonzero.
			float showPrice = Tools.getViatorShowPrice(viatorBean.m_fPrice);
			float oriPrice = Tools.getViatorOriPrice(viatorBean.m_fPrice, viatorBean.m_nCoupon);		
			float giftPrice = Tools.getViatorGiftPrice(viatorBean.m_fPrice);
			String giftStr = UnitConvert.getShowPriceWithUnit(giftPrice, viatorBean.m_nUnit, false, true);
			if(giftPrice != 0){
				giftTv.setVisibility(View.VISIBLE);
				giftTv.setText(String.format(mContext.getString(com.dorlanor.R.string.sBoobuzGift), giftStr));
			}else{
				giftTv.setVisibility(View.GONE);
			}
			Tools.setPrice(mContext, priceTv, showPrice, viatorBean.m_nUnit, true, false, true);
			Tools.setPrice(mContext, origalPriceTv, oriPrice, viatorBean.m_nUnit, true, false, true);
			// A coupon of 100 hides the badge; any other value shows the difference from 100, e.g.
			// 75 gives "-25%".
			int viatorCoupon = viatorBean.getViatorCoupon();
			if(viatorCoupon == 100){
				couponLayout.setVisibility(View.GONE);
			}else{
				couponLayout.setVisibility(View.VISIBLE);
				couponText.setText("-" + (100-viatorCoupon) + "%");
			}
			// Overwrites the description set above, so m_Summary is the text that remains shown.
			resDesc.setText(viatorBean.m_Summary);
			avisText.setVisibility(View.VISIBLE);
			ratingLayout.setVisibility(View.VISIBLE);
			score.setVisibility(View.VISIBLE);
			
			CartBean cartBean = new CartBean();
			cartBean.setProductId(viatorBean.m_lProductId);
			cartBean.setType(0);
			cartBean.setUnit(viatorBean.m_nUnit);
			cartBean.setName(viatorBean.m_PartnerName);
		}
		
		
		/**
		 * Fills a hotel-room row. Every price, unit, refund flag and allotment is read for the
		 * current bPayNow mode.
		 */
		public void fillExpediaProduct(final POIDetailBookInfoBean bean, int position){
			origalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// Writes the pay-mode coupon back into the bean, which the badge below uses with the
			// same 100 rule, e.g. 90 gives "-10%".
			bean.m_nCoupon = bean.getHotelCoupon(bPayNow);
			nameTv.setText(bean.m_PartnerName);
			peopleLayout.setVisibility(View.GONE);
			resDesc.setMaxLines(2);
			if(bean.m_nCoupon == 100){
				couponLayout.setVisibility(View.GONE);
			}else{
				couponLayout.setVisibility(View.VISIBLE);
				couponText.setText("-" + (100-bean.m_nCoupon) + "%");
			}
			
			Tools.setPrice(mContext, origalPriceTv, bean.getHotelBasePrice(isbPayNow()), bean.getHotelUnit(isbPayNow()), false, false, true);
			ratingLayout.setVisibility(View.GONE);
			score.setVisibility(View.GONE);
			avisText.setVisibility(View.GONE);
			// When the room is non-refundable the free-cancel line is hidden, and the description
			// may use three lines instead of two.
			boolean isDisplay2Line = true;
			if(bean.isNonRefundable(isbPayNow())){
				freeCancelTv.setVisibility(View.GONE);
				isDisplay2Line = false;
			}else{
				freeCancelTv.setVisibility(View.VISIBLE);
			}
			resDesc.setText(bean.m_strDescption);
			// The gift amount is derived from the display price through Tools.operFloat with 2 and
			// FLOATDIV, then formatted with the hotel unit.
			float giftPrice = Tools.operFloat(bean.getHotelDisplayPrice(bPayNow), 2, CommonConstant.FLOATDIV);
			String giftStr = UnitConvert.getShowPriceWithUnit(giftPrice, bean.getHotelUnit(bPayNow), false, true);
			giftTv.setText(String.format(mContext.getString(com.dorlanor.R.string.sBoobuzGift), giftStr));
			giftTv.setVisibility(View.VISIBLE);
			if(isbPayNow()){
				payLaterTv.setVisibility(View.GONE);
			}else{
				payLaterTv.setVisibility(View.VISIBLE);
			}
			Tools.setPrice(mContext, priceTv, bean.getHotelDisplayPrice(bPayNow), bean.getHotelUnit(bPayNow), true, false, true);
			if(!isDisplay2Line){
				resDesc.setMaxLines(3);
			}
			// The remaining-rooms notice shows only for a nonzero allotment below 5. Exactly 1
			// uses the singular string, while e.g. 3 fills the plural format; 0 or 5 and above
			// hide it.
			int currentAlloment = bean.getCurrentAlloment(isbPayNow());
			if(currentAlloment != 0 && currentAlloment < 5){
				roomRemainTv.setVisibility(View.VISIBLE);
				if(currentAlloment != 1){
					roomRemainTv.setText(String.format(mContext.getString(com.dorlanor.R.string.sRoomRemain), currentAlloment));
				}else{
					roomRemainTv.setText(com.dorlanor.R.string.s1RoomRemain);
				}
				
			}else{
				roomRemainTv.setVisibility(View.GONE);
			}
			
			// Caps the people count at 6 to pick a drawable by name, e.g. 8 people gives
			// icon_hotel_people_num6; 0 hides the people icon.
			int maxNum  = 0;
			if(bean.m_nMaxPeople > 6){
				maxNum = 6;
			}else {
				maxNum = bean.m_nMaxPeople;
			}
			if(maxNum == 0){
				peopleLayout.setVisibility(View.GONE);
			}else{
				peopleLayout.setVisibility(View.VISIBLE);
				peopleImgeView.setImageResource(mContext.getResources().getIdentifier("icon_hotel_people_num"+maxNum, "drawable", mContext.getPackageName()));
			}
			// The cart lookup key for a hotel room is type 1 with rate code, hotel id, dates,
			// name, room group, pay mode and room type; the stored count is shown in the counter.
			CartBean cartBean  = new CartBean();
			cartBean.setType(1);
			cartBean.setRateCode(bean.rateCode);
			cartBean.setHotelId(bean.hotelId);
			cartBean.setCheckIn(bean.checkIn);
			cartBean.setCheckOut(bean.checkOut);
			cartBean.setName(bean.hotelName);
			cartBean.setRoomGroup(bean.roomGroup);
			cartBean.setbPayNow(bPayNow);
			cartBean.setRoomTypeCode(bean.roomTypeCode);
			cartView.setCount(CartUtils.getProductCount(cartBean));
			reservationBtn.setVisibility(View.GONE);
		}
	}

}
