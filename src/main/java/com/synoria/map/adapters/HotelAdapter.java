/*
 * Binds recommended hotel and POI records to list rows, and draws each row in one of two styles.
 * Online entries carry a hotel summary with price, discount, rooms left and a gift amount; local
 * entries show rank, likes and reads. Distances on rows and in click handling are measured from a
 * stored center point. setData, setCenter and both addDatas methods set that center, so one of
 * them should run before rows are bound; until then the center is 0,0. A tap turns the whole list
 * into InfoBarItem objects and hands them, with the tapped position, to SearchLogic; a long press
 * offers to share the row.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.utils.CommonConstant;
import com.common.utils.CommonUtils;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.Utils;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.GeneralDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.List;

public class HotelAdapter extends BaseAdapter {
	private List<RecommendPOIBean> mList;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Center of the current search, in the same coordinate space as the items' points; fillView
	 * and clickEvent measure every distance string from it.
	 */
	private float centerx, centery;
	private BitmapUtils bitmapUtils;
	/**
	 * Passed into every InfoBarItem conversion in clickEvent; replaced by setData and by the
	 * four-argument addDatas.
	 */
	private FilterConditionBean filterBean;
	/**
	 * Forwarded unchanged to SearchLogic on click, while typeName goes into the InfoBarItem
	 * conversion.
	 */
	private int type;
	private String typeName;
	/**
	 * Together with callback, must be set for the scroll-to-last check in getView to run; if
	 * either is null that check is skipped.
	 */
	private ListView mListView;
	private ScrollToLastCallback callback;

	/**
	 * The list is kept by reference, and setData and addDatas clear and append into that same
	 * object, so the caller's list changes with the adapter.
	 */
	public HotelAdapter(Context context, List<RecommendPOIBean> list, FilterConditionBean mFilterBean, int type, String typeName) {
		this.mList = list;
		this.type = type;
		this.context = context;
		this.typeName = typeName;
		mInflater = LayoutInflater.from(context);
		this.filterBean = mFilterBean;
		bitmapUtils = Utils.configBitmapUtil(context, null, true, Tools.getPhotoPath(context));
	}

	/**
	 * Replaces the contents with list and takes the center from the filter's point, so mFilterBean
	 * and its point must be non-null.
	 */
	public void setData(List<RecommendPOIBean> list, FilterConditionBean mFilterBean) {
		centerx = mFilterBean.getmPoint().x;
		centery = mFilterBean.getmPoint().y;
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
		this.filterBean = mFilterBean;
	}

	/**
	 * Only stores the new center and requests no refresh, so visible rows keep their old distances
	 * until they are bound again.
	 */
	public void setCenter(float centerx, float centery) {
		this.centerx = centerx;
		this.centery = centery;
	}

	public List<RecommendPOIBean> getmList() {
		return mList;
	}

	/**
	 * Swaps the backing list without notifying the list view; call notifyDataSetChanged afterwards
	 * for the rows to follow.
	 */
	public void setmList(List<RecommendPOIBean> mList) {
		this.mList = mList;
	}

	/**
	 * Appends a page of items and moves the center to point; the stored filter is left as it was.
	 */
	public void addDatas(List<RecommendPOIBean> datas, MPoint point) {
		centery = point.y;
		centerx = point.x;
		CTopWnd.GetPackageIdByPt(centerx, centery);
		mList.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * With bMore true, datas is appended; with bMore false, it replaces the list. A null or empty
	 * datas adds nothing, so with bMore false the list ends up empty.
	 */
	public void addDatas(List<RecommendPOIBean> datas, boolean bMore, FilterConditionBean filterBean, MPoint point) {
		this.filterBean = filterBean;
		centerx = point.x;
		centery = point.y;
		if(bMore) {
			if (datas != null && datas.size() > 0) {
				mList.addAll(datas);
			}
		} else {
			mList.clear();
			if(datas!=null&&datas.size()>0){
				mList.addAll(datas);
			}
		}
		notifyDataSetChanged();
	}

	public void setListView(ListView mListView) {
		this.mListView = mListView;
	}

	public void setCallback(ScrollToLastCallback callback) {
		this.callback = callback;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: views are looked up once per inflated row and kept in its tag, and
		// fillView must reset every view whose state can differ between rows.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_general, null);
			holder.imgView = (ImageView) convertView.findViewById(R.id.img);
			holder.llHotelInfoView = convertView.findViewById(R.id.layout_fooptprint_info);
			holder.nameView = (TextView) convertView.findViewById(R.id.textview_title);
			holder.priceView = (TextView) convertView.findViewById(R.id.price);
			holder.llStarLayout = (RelativeLayout) convertView.findViewById(R.id.llRating);
			holder.contentDescView = (TextView) convertView.findViewById(R.id.textview_content);
			holder.distanceView = (TextView) convertView.findViewById(R.id.textview_distance);
			holder.hotelRating = (RatingBar) convertView.findViewById(R.id.footprint_rating);
			holder.couText = (TextView) convertView.findViewById(R.id.percentage);
			// These visibilities are only the starting state; fillView sets couText, starLayout
			// and ownerTextView again on every bind.
			holder.couText.setVisibility(View.VISIBLE);
			holder.avisTextView=(TextView)convertView.findViewById(R.id.textview_avis);
			holder.readNumber=(TextView)convertView.findViewById(R.id.textview_read);
			holder.likeNumber=(TextView)convertView.findViewById(R.id.textview_like);
			holder.starLayout = convertView.findViewById(R.id.layout_star);
			holder.ownerTextView=(TextView)convertView.findViewById(R.id.textview_owner);
			holder.starView=(ImageView)convertView.findViewById(R.id.imageview_star);
			holder.starLayout.setVisibility(View.GONE);
			holder.ownerTextView.setVisibility(View.VISIBLE);
			holder.giftTv = (TextView) convertView.findViewById(R.id.textview_boobuz_gift);
			holder.giftLL = convertView.findViewById(R.id.ll_boobuz_gift);
			convertView.findViewById(R.id.textview_time).setVisibility(View.GONE);
			holder.netImageView = (ImageView) convertView.findViewById(R.id.img_net);
			holder.roomRemainTv = (TextView) convertView.findViewById(R.id.textview_room_remain);
			holder.hotelCouponLayout = convertView.findViewById(R.id.layout_hotel_coupon);
			holder.hotelCouponTv = (TextView) convertView.findViewById(R.id.coupon_text);
			holder.hotelBasePriceTv = (TextView) convertView.findViewById(R.id.textview_original_price);
			holder.openTv = (TextView) convertView.findViewById(R.id.textview_open);
			holder.closeTv = (TextView) convertView.findViewById(R.id.textview_close);
			holder.divideView = convertView.findViewById(R.id.divide);
			holder.likeLayout = convertView.findViewById(R.id.layout_like);
			holder.readNumLayout = convertView.findViewById(R.id.layout_read);
			holder.onlineHotelImg = (SimpleDraweeView) convertView.findViewById(R.id.online_hotel_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.imgView.setTag(position);
		holder.fillView(mList.get(position), position);

		// Fires when the last visible position is count-1 or count. With 10 items and last visible
		// position 9, every row bound while row 9 is on screen calls back with its own position,
		// not only row 9.
		if( mListView != null && callback != null){
			int lastPosition = mListView.getLastVisiblePosition();
			if ( (getCount()-1 <= lastPosition) && ( lastPosition <= getCount() ) ) {
				callback.onScrollToLast(position);
			}
		}

		// Set again on each bind so the captured position matches the item now shown in this
		// recycled row.
		holder.llHotelInfoView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				final GeneralDialog dialog = new GeneralDialog(context);
				dialog.setCancelStr(R.string.sCancel);
				int[] items = new int[]{R.string.sShare};
				dialog.setItems(items, new GeneralDialog.OnDilagItemClickLister() {
					@Override
					public void onClick(int which) {
						switch (which) {
							case -1://cancel
								dialog.dismiss();
								break;
							case 0:
								// Share converts without the filter or type name and with false as
								// the last argument, unlike the conversion in clickEvent.
								RecommendPOIBean item = mList.get(position);
								InfoBarItem mInfoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(item, null, "", false);
								Tools.sharePoi(context,mInfoBarItem);
								dialog.dismiss();
								break;
							default:
								break;
						}
					}
				});
				dialog.show();
				// Returning true consumes the long press, so the click listener does not fire.
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Builds the tapped item as an InfoBarItem with its distance and "title, address" text, and
	 * converts the whole list the same way. It records the tap in history, then opens the full
	 * view when isFull is true (info-area tap) or the other flow when false (image tap). The
	 * constructor's context must be an Activity because of the casts below.
	 */
	public void clickEvent(final RecommendPOIBean item, final boolean isFull, final int position) {
		InfoBarItem mInfoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(item, filterBean, typeName, true);

		String strDis = SearchLogic.getInstance().getDis((float)mInfoBarItem.m_fx, (float)mInfoBarItem.m_fy, centerx, centery);
		mInfoBarItem.poiDistance = strDis;

		mInfoBarItem.m_strResultText = item.m_strTitle + ", " + item.m_strAddress;
		List<InfoBarItem> infoBarItems = PoiLogic.getInstance().recommendPOI2InfoBarList(mList, filterBean, typeName, true);
		for (int i = 0; i < infoBarItems.size(); i++) {
			String dis = SearchLogic.getInstance().getDis((float)infoBarItems.get(i).m_fx,
					(float)infoBarItems.get(i).m_fy, centerx, centery);
			infoBarItems.get(i).poiDistance = dis;
		}
		// Shared static list, rebuilt on every tap from the online items that have a summary, in
		// list order. Other items are skipped, so its indices need not match row positions.
		SynoriaApplication.hotelSummaryList.clear();
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).isOnlineInfo && mList.get(i).hotelSummary != null) {
				SynoriaApplication.hotelSummaryList.add(mList.get(i).hotelSummary);
			}
		}
		SearchLogic.getInstance().saveHistoryItem(mInfoBarItem);
		if (isFull) {
			SearchLogic.getInstance().clickItemHightShowFullPoiInfo((Activity)context, infoBarItems, mInfoBarItem, 2, position, 0, this.type);
		} else {
			SearchLogic.getInstance().clickHightItemIntentLogic((Activity)context, infoBarItems, mInfoBarItem, 2, position, 0, this.type);
		}
	}



	@Override
	public int getCount() {
		// Handles a null list, unlike getItem, which throws for a null list or an out-of-range
		// position.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder implements Serializable {
		ImageView imgView, netImageView, starView;
		View llHotelInfoView, hotelCouponLayout;
		RatingBar hotelRating;
		TextView nameView = null; 
		TextView priceView = null;
		RelativeLayout llStarLayout = null;
		TextView contentDescView = null;
		TextView distanceView = null;
		TextView avisTextView,readNumber,likeNumber,ownerTextView, giftTv, roomRemainTv;
		View starLayout;
		View giftLL;
		TextView couText, hotelCouponTv, hotelBasePriceTv, openTv, closeTv;
		View divideView, likeLayout, readNumLayout;

		SimpleDraweeView onlineHotelImg;

		/**
		 * A recycled row still shows the previous item's visibility and text, so each branch sets
		 * every view it touches, and the shared part below resets the rest.
		 */
		public void fillView(final RecommendPOIBean item, final int position) {
			divideView.setVisibility(View.VISIBLE);
			if(item.isOnlineInfo) {
				likeLayout.setVisibility(View.GONE);
				readNumLayout.setVisibility(View.GONE);
				// Online entries always show five stars, and the review-count text is hidden.
				hotelRating.setRating(5);
				avisTextView.setVisibility(View.GONE);
				if(item.hotelSummary != null) {
					// The summary text is flattened: line breaks become spaces, the HTML is
					// parsed, then leftover tags are stripped by CommonUtils.removeHtmlFlag.
					String summary = item.m_strSummary.replace("\r\n", " ");
					Spanned span = Html.fromHtml(summary);
					String desc = CommonUtils.removeHtmlFlag(span.toString());
					contentDescView.setText(desc);

					onlineHotelImg.setVisibility(View.VISIBLE);
					// Online positions come as latitude and longitude and are converted to
					// Mercator before being measured against the center.
					MPoint point = MathLib.LatLon2Mercat(item.hotelSummary.getLatitude(), item.hotelSummary.getLongitude());
					String disStr = SearchLogic.getInstance().getDis(point.x, point.y, centerx, centery);
					distanceView.setText(disStr);
					ImageLoader.loadImage(onlineHotelImg, CommonUtils.getExpediaPicUrl(item.hotelSummary.getThumbNailUrl(), true));
				} else {
					contentDescView.setText("");
					distanceView.setText("");
					onlineHotelImg.setVisibility(View.GONE);
				}
			} else {
				onlineHotelImg.setVisibility(View.GONE);
				likeLayout.setVisibility(View.VISIBLE);
				readNumLayout.setVisibility(View.VISIBLE);
				avisTextView.setVisibility(View.VISIBLE);
				PoiUtils.setPoiListImage(context, bitmapUtils, position, item, imgView, netImageView);
				String summary = item.m_strSummary.replace("\r\n", " ");
				contentDescView.setText(summary);
				hotelRating.setRating(item.m_fRank);
				// Local entries already hold map coordinates in m_fPtX and m_fPtY, so no
				// conversion is done.
				String disStr = SearchLogic.getInstance().getDis(item.m_fPtX, item.m_fPtY, centerx, centery);
				distanceView.setText(disStr);
			}
			avisTextView.setText(item.m_nReviewNumber + context.getString(R.string.sAvis));
			// With no opening time both badges are hidden; otherwise exactly one of open or closed
			// shows.
			if(TextUtils.isEmpty(item.m_sOpeningTime)) {
				openTv.setVisibility(View.GONE);
				closeTv.setVisibility(View.GONE);
			} else {
				if(item.isOpenToday()) {
					openTv.setVisibility(View.VISIBLE);
					closeTv.setVisibility(View.GONE);
				} else {
					openTv.setVisibility(View.GONE);
					closeTv.setVisibility(View.VISIBLE);
				}
			}
			hotelCouponLayout.setVisibility(View.GONE);
			roomRemainTv.setVisibility(View.GONE);
			nameView.setText(item.m_strTitle);
			imgView.setVisibility(View.VISIBLE);
			netImageView.setVisibility(View.GONE);
			likeNumber.setText(""+item.m_nLikeNumber);
			contentDescView.setMaxLines(2);
			ownerTextView.setVisibility(View.GONE);
			if (item.m_bHasStarCuisine) {
				starLayout.setVisibility(View.VISIBLE);
				int nStar=item.m_nStarCuisine;
				// Out-of-range values fall back to 5, so 0 or 7 loads icon_star5_night; the
				// drawable is looked up by name at run time.
				if (nStar<1||nStar>5) {
					nStar=5;
				}
				starView.setImageResource(context.getResources().getIdentifier("icon_star" + nStar + "_night", "drawable", context.getPackageName()));
				contentDescView.setMaxLines(2);
			} else {
				starLayout.setVisibility(View.GONE);
			}

			imgView.setTag(position);
			netImageView.setTag(position);
			readNumber.setText(""+item.m_nReadNumber);
			contentDescView.setMaxLines(2);
			giftLL.setVisibility(View.GONE);
			priceView.setVisibility(View.GONE);

			// m_nCoupon is the percent of the full price that is paid: 100 hides the badge, and 80
			// shows "-20%".
			if(item.m_nCoupon == 100) {
				couText.setVisibility(View.GONE);
			}
			else {
				couText.setVisibility(View.VISIBLE);
				couText.setText("-"+(100-item.m_nCoupon)+"%");
			}
			// The price starts empty on each bind; with a summary but no low rate, the price view
			// is visible yet blank.
			priceView.setText("");
			if (item.hotelSummary != null){
				priceView.setVisibility(View.VISIBLE);
				if(item.hotelSummary.getLowRate() != null) {
					// An exception at any step ends this block there; the views keep what was
					// already set and the item is not given the price.
					try {
						float displayPrice = item.hotelSummary.getDisplayPrice();
						// Gift amount derived from the display price and 2 through Tools.operFloat
						// with FLOATDIV; the gift row shows only when it is nonzero.
						float giftPrice = Tools.operFloat(displayPrice, 2, CommonConstant.FLOATDIV);
						Tools.setPrice(context, priceView, displayPrice, UnitConvert.getCurrencyByStr(item.hotelSummary.getCurrencyCode()), true, false, true);

						int remain = item.hotelSummary.getCurrentAlloment();
						// The rooms-left line shows for any nonzero count below 5: 3 gives the
						// plural string filled with 3, and 1 gives the single-room string.
						if (remain != 0&&remain<5) {
							roomRemainTv.setVisibility(View.VISIBLE);
							if(remain != 1) {
								roomRemainTv.setText(String.format(context.getString(R.string.sRoomRemain),remain));
							} else {
								roomRemainTv.setText(R.string.s1RoomRemain);
							}
						}

						float basePrice = item.hotelSummary.getBasePrice();
						int coupon = item.hotelSummary.getCoupon();
						// Coupon is read as a percent paid, as with m_nCoupon; any value other
						// than 100 shows the discount badge beside the struck-through base price.
						if(coupon == 100) {
							hotelCouponLayout.setVisibility(View.GONE);
						} else {
							hotelBasePriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							hotelCouponLayout.setVisibility(View.VISIBLE);
							hotelCouponTv.setText("-"+(100-coupon)+"%");
							Tools.setPrice(context, hotelBasePriceTv, basePrice, UnitConvert.getCurrencyByStr(item.hotelSummary.getCurrencyCode()), false, false, true);
						}
						if(giftPrice != 0) {
							String giftText = UnitConvert.getShowPriceWithUnit(giftPrice, UnitConvert.getCurrencyByStr(item.hotelSummary.getCurrencyCode()), false, true);
							giftTv.setText(String.format(context.getString(R.string.sBoobuzGift), giftText));
							giftLL.setVisibility(View.VISIBLE);
							contentDescView.setMaxLines(1);
						} else {
							// Without a gift, the rooms-left line is hidden again even if it was
							// made visible above.
							giftLL.setVisibility(View.GONE);
							roomRemainTv.setVisibility(View.GONE);
						}
						// Writes the shown price back onto the item, so binding changes the data
						// as well as the view.
						item.m_fExpediaPrice = displayPrice;
						item.m_bHasExpediaPrice = true;
					} catch (Exception ex) {
					}
				}
			}
			else {
				// Without a summary, the price view shows only the no-vacancy text, or is hidden.
				if(item.bNoVacancy) {
					priceView.setVisibility(View.VISIBLE);
					priceView.setText(R.string.sNoVacancy);
				}
				else
					priceView.setVisibility(View.GONE);
			}

			// An image tap opens the short flow through clickEvent with isFull false; the network
			// image forwards its taps here, and the info area opens the full view.
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					clickEvent(item, false, position);
				}
			});
			netImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imgView.performClick();
				}
			});

			llHotelInfoView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					clickEvent(item, true, position);
				}
			});

			giftLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Tools.jump2BoobuzSharingGiftInstruction(context, true);
				}
			});
		}
	}
}
