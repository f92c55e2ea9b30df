/*
 * Binds a list of recommended POI beans to reusable list rows. Each row shows a one-based rank,
 * title, summary, distance from a stored center point, rating, counts and a discount badge. The
 * center starts at CTopWnd.GetPosition(), can be replaced with setCenter, and each bind recomputes
 * distance through SearchLogic. Clicking the image or the info area converts the whole list to
 * InfoBarItems, saves the tapped one in history and hands control to SearchLogic with the row
 * position. A long press offers sharing, and when a ListView and a ScrollToLastCallback are both
 * set, binding rows near the end triggers the callback for paging.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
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
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.Utils;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.GeneralDialog;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.List;

public class CouponAdapter extends BaseAdapter {
	private List<RecommendPOIBean> mList;
	private LayoutInflater mInflater;
	/**
	 * Reference point for row distances; setCenter changes it without notifying, so rows show the
	 * new distance only when they are next bound.
	 */
	private float centerx,centery;
	/**
	 * Both this callback and mListView must be set for getView to request more data; with either
	 * one null, paging never triggers.
	 */
	private ScrollToLastCallback callback;
	private ListView mListView;
	private Context context;
	private String typeName;
	private BitmapUtils bitmapUtils;
	private int type;
	
	public void setListView(ListView mListView) {
		this.mListView = mListView;
	}

	public void setCallback(ScrollToLastCallback callback) {
		this.callback = callback;
	}


	/**
	 * The context must be an Activity, because both row click handlers cast it to Activity when
	 * handing off to SearchLogic.
	 */
	public CouponAdapter(Context context,List<RecommendPOIBean> list,int type,String typeName){
		mList= list;
		this.context = context;
		this.typeName = typeName;
		this.type = type;
		mInflater = LayoutInflater.from(context);
		MPoint point = CTopWnd.GetPosition();
		centerx = point.x;
		centery = point.y;
		// Image loader configured with the photo path from Tools; it is passed to PoiUtils for
		// every row image.
		bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils,true,Tools.getPhotoPath(context));
	}

	/**
	 * The given list is kept by reference, so later addDatas calls modify the caller's list object
	 * as well.
	 */
	public void setData(List<RecommendPOIBean> list){
		mList = list;
		notifyDataSetChanged();
	}
	
	public void setCenter(float x,float y){
		centerx = x;
		centery = y;
	}
	
	/**
	 * With bRefresh true the new items are appended for paging; with false the current items are
	 * cleared first and then replaced. Either way mList must already be non-null, and a null or
	 * empty argument leaves the list unchanged (append) or empty (replace) before the notify.
	 */
	public void addDatas(List<RecommendPOIBean> list , boolean bRefresh){
		
		if(bRefresh){
			if( list!=null&&list.size()>0){
			mList.addAll(list);
			}
		}else{
			mList.clear();
			if( list!=null&&list.size()>0){
				mList.addAll( list);
			}
		}
		
		notifyDataSetChanged();
	}
	/**
	 * Caches one row's views; fillView resets every listener on each bind so a recycled row acts
	 * on its current bean and position.
	 */
	public class ViewHolder implements Serializable{
		ImageView imgView;
		TextView nameView;
		TextView percentageView; 
		TextView priceView;
		TextView numberTextView;
		TextView contentDescView;
		TextView distanceView;
		TextView avisTextView;
		TextView readNumber,likeNumber;
		RatingBar couponRating;
		ImageView netImageView;
		View ll_shopp_info;
		public void fillView(final RecommendPOIBean bean,final int position){
			// Rank label is one-based: position 0 shows #1.
			numberTextView.setText("#" + (position + 1));
			nameView.setText(bean.m_strTitle);
			// Windows line breaks in the summary are flattened to spaces.
			contentDescView.setText(bean.m_strSummary.replace("\r\n", " "));
			
			// Computed once per bind and captured by both click handlers, so the history entry
			// carries the distance shown on screen.
			final String disStr = ((SearchLogic.getInstance()).getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery));
			distanceView.setText(disStr);
			couponRating.setRating(bean.m_fRank);
			avisTextView.setText(bean.m_nReviewNumber + context.getString(com.dorlanor.R.string.sAvis));
			readNumber.setText("" + bean.m_nReadNumber);
			likeNumber.setText("" + bean.m_nLikeNumber);
			// A coupon value of 100 hides the badge; otherwise the badge shows the reduction, e.g.
			// 80 gives -20%.
			if(bean.m_nCoupon == 100){
				percentageView.setVisibility(View.GONE);
			}else{
				percentageView.setVisibility(View.VISIBLE);
				percentageView.setText("-" + (100 - bean.m_nCoupon) + "%");
			}
			// Both image views are reset before PoiUtils picks which one to show, since a recycled
			// row may still carry the previous item's visibility.
			imgView.setVisibility(View.VISIBLE);
			netImageView.setVisibility(View.GONE);
			PoiUtils.setPoiListImage(context, bitmapUtils, position, bean, imgView, netImageView);
			imgView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(bean, null, typeName, false);
					infoBarItem.m_strResultText=bean.m_strTitle+", "+ bean.m_strAddress;
					infoBarItem.poiDistance = disStr;
					(SearchLogic.getInstance()).saveHistoryItem(infoBarItem);
						
				    // The whole list is converted so the detail screen can page through all items,
				    // and each item gets its own distance from the stored center.
				    List<InfoBarItem> mInfoBarItems = PoiLogic.getInstance().recommendPOI2InfoBarList(mList, null, typeName, false);
						// Relies on recommendPOI2InfoBarList returning at least as many items as
						// the list converted, in the same order as mList, because index i is used
						// in both lists.
						for(int i = 0; i < mInfoBarItems.size(); i++){
							mInfoBarItems.get(i).poiDistance = (SearchLogic.getInstance()).getDis(mList.get(i).m_fPtX, mList.get(i).m_fPtY, centerx, centery);
						}
					 (SearchLogic.getInstance()).clickHightItemIntentLogic((Activity)context, mInfoBarItems, infoBarItem, 2, position, 0, type);
				
				}
			});
			netImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Forwarding to imgView makes the network image open the same screen as the
					// local image.
					imgView.performClick();
				}
			});
			// Same preparation as the image click, but this one hands off to
			// clickItemHightShowFullPoiInfo instead.
			ll_shopp_info.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(bean, null, typeName, false);
					infoBarItem.m_strResultText=bean.m_strTitle+", "+ bean.m_strAddress;
					infoBarItem.poiDistance = disStr;
					(SearchLogic.getInstance()).saveHistoryItem(infoBarItem);
						
					
					List<InfoBarItem> mInfoBarItems = PoiLogic.getInstance().recommendPOI2InfoBarList(mList, null, typeName, false);
					for(int i = 0; i < mInfoBarItems.size(); i++){
						mInfoBarItems.get(i).poiDistance = (SearchLogic.getInstance()).getDis(mList.get(i).m_fPtX, mList.get(i).m_fPtY, centerx, centery);
					}
					
					(SearchLogic.getInstance()).clickItemHightShowFullPoiInfo((Activity)context, mInfoBarItems, infoBarItem, 2, position, 0, type);
				}
			});
			
		}
	}
	@Override
	public View getView(final int position , View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_general, null);
			holder.imgView = (ImageView)convertView.findViewById(R.id.img);
			holder.ll_shopp_info = convertView.findViewById(R.id.layout_fooptprint_info );
			holder.nameView = (TextView)convertView.findViewById(com.dorlanor.R.id.textview_title);
			convertView.findViewById(com.dorlanor.R.id.textview_time).setVisibility(View.GONE);
			holder.percentageView = (TextView)convertView.findViewById(com.dorlanor.R.id.percentage);
			holder.percentageView.setVisibility(View.VISIBLE);
			holder.contentDescView = (TextView)convertView.findViewById(com.dorlanor.R.id.textview_content);
			holder.distanceView = (TextView)convertView.findViewById(com.dorlanor.R.id.textview_distance);
			holder.couponRating = (RatingBar)convertView.findViewById(com.dorlanor.R.id.footprint_rating);
			holder.avisTextView = (TextView)convertView.findViewById(com.dorlanor.R.id.textview_avis);
			holder.readNumber = (TextView)convertView.findViewById(com.dorlanor.R.id.textview_read);
			holder.likeNumber = (TextView)convertView.findViewById(com.dorlanor.R.id.textview_like);
			holder.priceView = (TextView)convertView.findViewById(com.dorlanor.R.id.price);
			holder.priceView.setVisibility(View.VISIBLE);
			holder.numberTextView = (TextView)convertView.findViewById(com.dorlanor.R.id.textview_owner);
			holder.numberTextView.setVisibility(View.VISIBLE);
			holder.netImageView = (ImageView)convertView.findViewById(com.dorlanor.R.id.img_net);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.imgView.setTag(position);
		// position must be within mList; the row content, listeners and tags all come from this
		// index.
		holder.fillView(mList.get(position),position);
		
		if(mListView != null){
			if(callback != null){
				// Example: with 50 rows and last visible position 35, 30 <= 35 <= 50 holds, so the
				// callback fires with the position being bound, not nActualPos, and it fires again
				// for each row bound while the test holds.
				int nActualPos = mListView.getLastVisiblePosition();
				// load more once the last visible row is within 20 of the end
				if ((getCount() - 20 <= nActualPos) && (nActualPos <= getCount() )){
					callback.onScrollToLast(position);
				}
			}
		}


		// Attached on every bind; it reads mList.get(position) only when Share is picked, so it
		// uses whatever item is at that index at that moment.
		holder.ll_shopp_info.setOnLongClickListener(new View.OnLongClickListener() {


			@Override
			public boolean onLongClick(View view) {
				final GeneralDialog dialog = new GeneralDialog(context);
				dialog.setCancelStr(com.dorlanor.R.string.sCancel);
				dialog.setItems(new int[]{com.dorlanor.R.string.sShare}, new GeneralDialog.OnDilagItemClickLister() {
					@Override
					public void onClick(int which) {
						// -1 only dismisses; 0 is the single Share entry, which copies location,
						// naming and type fields into a fresh InfoBarItem for Tools.sharePoi.
						switch (which) {
							case -1:
								dialog.dismiss();
								break;
							case 0:
								RecommendPOIBean bean = mList.get(position);
								InfoBarItem mInfoBarItem = new InfoBarItem();
								mInfoBarItem.m_OrigPoitype = bean.m_OrigPoitype;
								mInfoBarItem.m_poiRecommendedType = bean.m_poiRecommendedType;
								mInfoBarItem.m_poiSponsorType = bean.m_poiSponsorType;
								mInfoBarItem.m_nStaticLat = bean.m_nStaticLat;
								mInfoBarItem.m_nStaticLng = bean.m_nStaticLng;
								mInfoBarItem.m_sStaticName = bean.m_sStaticName;
								mInfoBarItem.m_strSimpleName = bean.m_strTitle;
								mInfoBarItem.m_fx = bean.m_fPtX;
								mInfoBarItem.m_fy = bean.m_fPtY;
								mInfoBarItem.poiAddress = bean.m_strAddress;
								Tools.sharePoi(context, mInfoBarItem);
								dialog.dismiss();
								break;
							default:
								break;
						}
					}
				});
				dialog.show();
				// Returning true consumes the long press so the click handler does not also run.
				return true;
			}
		});
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, but getItem and addDatas still need a real list.
		return mList == null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
