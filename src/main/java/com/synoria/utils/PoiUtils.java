/*
 * Turns recommended-POI records and product records into the beans that list and detail screens
 * render, and picks the icon shown for a POI in lists and detail views. Icon choice follows a
 * fixed order of sponsor type, zip-packed picture, recommended type and original type, with a "_w"
 * resource suffix when DateUtils.isDayNight() is false. List images load off the main thread: pool
 * tasks read zip pictures and post a Message whose Bundle carries the views and type fields to the
 * shared main-looper mHandler, which checks the view tag against the row position before drawing.
 * Spoken information playback is coordinated through the static
 * SynoriaApplication.informationTTSPlayId, which both the start and stop methods read and write.
 */
package com.synoria.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.synoria.bean.DetailInfoBean;
import com.synoria.bean.DetailInfoEventBean;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.PoiHolderBean;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.InformationTTSLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.taxi.bean.ProductInfoBean;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.dorlanor.R;

import java.util.LinkedList;
import java.util.List;

public class PoiUtils {
	/**
	 * Returns one header item followed by one item per record, so the list holds
	 * nearByPoiInfo.length + 1 items, or just the header when the array is null or empty. Example:
	 * nType 1 gives a header with viewType 3 and rows with viewType 1; an nType missing from the
	 * switch leaves the header's viewType as DetailInfoBean sets it.
	 */
	public static List<DetailInfoBean> placeNearby2DetailInfoBean(RecommendPOIBean[] nearByPoiInfo, int nType, long tripId) {
		List<DetailInfoBean> detailInfoBeans = new LinkedList<DetailInfoBean>();
		DetailInfoBean detailInfoBean = new DetailInfoBean();
		// header item view type for the given list type
		switch (nType) {
		case 1: 
			detailInfoBean.viewType = 3;
			break;
		case 2: 
			detailInfoBean.viewType = 4;
			break;
		case 6: 
			detailInfoBean.viewType = 13;
			break;
		case 7: 
			detailInfoBean.viewType = 10;
			break;
		case 8: 
			detailInfoBean.viewType = 11;
			break;
		case 9: 
			detailInfoBean.viewType = 12;
			break;
		case 14:
			detailInfoBean.viewType = 17;
			break;
		case 15:
			detailInfoBean.viewType = 16;
			break;
		default:
			break;
		}
		detailInfoBeans.add(detailInfoBean);
		if (nearByPoiInfo != null && nearByPoiInfo.length > 0) {
			for (int i = 0; i < nearByPoiInfo.length; i++) {
				detailInfoBean = new DetailInfoBean();
				RecommendPOIBean recommendPOIBean = nearByPoiInfo[i];
                // Rows use nType itself as their view type, not the mapped header value from the
                // switch.
                detailInfoBean.viewType = nType;
				detailInfoBean.m_nLikeNumber = recommendPOIBean.m_nLikeNumber;
				detailInfoBean.m_nReadNumber = recommendPOIBean.m_nReadNumber;
				detailInfoBean.m_strTitle = recommendPOIBean.m_strTitle;
				detailInfoBean.m_nPrice = recommendPOIBean.m_nPrice;
				detailInfoBean.m_nUnit = recommendPOIBean.m_nUnit;
				detailInfoBean.m_fRank = recommendPOIBean.m_fRank;
				detailInfoBean.m_nCoupon = recommendPOIBean.m_nCoupon;
				detailInfoBean.m_strSummary = recommendPOIBean.m_strSummary;
				detailInfoBean.m_fPtX = recommendPOIBean.m_fPtX;
				detailInfoBean.m_fPtY = recommendPOIBean.m_fPtY;
				detailInfoBean.m_nReviewNumber = recommendPOIBean.m_nReviewNumber;
				detailInfoBean.m_lPicId = recommendPOIBean.m_lPicId;
				detailInfoBean.m_sZipFullPath = recommendPOIBean.m_sZipFullPath;
				detailInfoBean.m_sOnlineRelativePath=recommendPOIBean.m_sOnlineRelativePath;
				// Both m_poiType and m_OrigPoitype take the record's m_OrigPoitype.
				detailInfoBean.m_poiType = recommendPOIBean.m_OrigPoitype;
				detailInfoBean.m_lDateTime=recommendPOIBean.m_lDateTime;
				detailInfoBean.m_lItemId=recommendPOIBean.m_lItemId;
				// Every row gets the same tripId from the caller.
				detailInfoBean.tripId = tripId;
				detailInfoBean.m_OrigPoitype = recommendPOIBean.m_OrigPoitype;
				detailInfoBean.m_poiSponsorType=recommendPOIBean.m_poiSponsorType;
				detailInfoBean.m_poiRecommendedType=recommendPOIBean.m_poiRecommendedType;
				detailInfoBeans.add(detailInfoBean);
			}
		}
		return detailInfoBeans;
	}

	
	/**
	 * Returns null, not an empty array, for a null or empty list; otherwise it returns one online,
	 * non-local product entry per element, in list order.
	 */
	public static POIDetailBookInfoBean[] getProductOptions(List<ProductInfoBean> productOptions) {
		POIDetailBookInfoBean[] detailList = null;
		if (productOptions != null && productOptions.size() > 0) {
			detailList = new POIDetailBookInfoBean[productOptions.size()];
			for (int i = 0; i < productOptions.size(); i++) {
				POIDetailBookInfoBean detailInfo = new POIDetailBookInfoBean();
				detailInfo.isOnLine = true;
				detailInfo.m_bIsLocal = false;
				detailInfo.m_bIsProduct = true;
				ProductInfoBean productInfo = productOptions.get(i);
				// m_Summary is set only for non-empty keywords, so an empty keyword string leaves
				// it as POIDetailBookInfoBean initialises it.
				if(!TextUtils.isEmpty(productInfo.getKeyWords()))
				detailInfo.m_Summary = productInfo.getKeyWords();
				detailInfo.m_Detailinfo = productInfo.getDescription();
				detailInfo.m_bHasOptions = false;
				detailInfo.m_lProductId = productInfo.getId();
				detailInfo.m_nUnit = productInfo.getCurrency();
				detailInfo.m_strOnlineUrl = productInfo.getPhotos();
				detailInfo.m_PartnerName = productInfo.getProductName();
				detailList[i]=detailInfo;
			}
		}
		return detailList;
	}
	

	/**
	 * Maps products exactly as getProductOptions does, including the null return for a null or
	 * empty list.
	 */
	@SuppressLint("UseSparseArrays")
	public static POIDetailBookInfoBean[] getProductOptions2(List<ProductInfoBean> productOptions) {
		POIDetailBookInfoBean[] detailList = null;
		if (productOptions != null && productOptions.size() > 0) {
			detailList = new POIDetailBookInfoBean[productOptions.size()];
			for (int i = 0; i < productOptions.size(); i++) {
				POIDetailBookInfoBean detailInfo = new POIDetailBookInfoBean();
				detailInfo.isOnLine = true;
				detailInfo.m_bIsLocal = false;
				detailInfo.m_bIsProduct = true;
				ProductInfoBean productInfo = productOptions.get(i);
				if(!TextUtils.isEmpty(productInfo.getKeyWords()))
					detailInfo.m_Summary = productInfo.getKeyWords();
				detailInfo.m_Detailinfo = productInfo.getDescription();
				detailInfo.m_bHasOptions = false;
				detailInfo.m_lProductId = productInfo.getId();
				detailInfo.m_nUnit = productInfo.getCurrency();
				detailInfo.m_strOnlineUrl = productInfo.getPhotos();
				detailInfo.m_PartnerName = productInfo.getProductName();
				detailList[i]=detailInfo;
			}
		}
		return detailList;
	}

	/**
	 * Sets the POI icon: sponsor type first, then the zip picture, then the recommended
	 * or original type; night icons use the "_w" suffix.
	 */
	public static void setPoiIcon(Context mContext, ImageView imgView, InfoBarItem infoItem) {
		// Read once before the branches: true selects the plain icon and false the "_w" variant,
		// but the sponsor branch ignores it.
		boolean dayNight = DateUtils.isDayNight();
		if(infoItem.m_poiSponsorType!=0){
			imgView.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), infoItem.m_poiSponsorType, infoItem.m_iconName,mContext.getPackageName(),""));
		}else if(infoItem.m_nSmallPicId!=0){//setting zip icon
			// The display density is cast to int, so 1.5 becomes 1 and 2.75 becomes 2 before it
			// reaches the zip reader.
			Bitmap zipBitmap = Tools.getZipPicByZipPath(infoItem.m_nSmallPicId,infoItem.m_sZipFullPath,(int)mContext.getResources().getDisplayMetrics().density);
			// When the zip holds no picture, the fallback is the original-type icon, even if a
			// recommended type is set.
			if(zipBitmap!=null){
				imgView.setImageBitmap(zipBitmap);
			}else if(dayNight){
				imgView.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), infoItem.m_OrigPoitype, infoItem.m_iconName,mContext.getPackageName(),""));
			}else{
				int id=Tools.getPoiTypeWithSubImgId(mContext.getResources(), infoItem.m_OrigPoitype, infoItem.m_iconName,mContext.getPackageName(),"_w");
				imgView.setImageResource(id);
			}
		}else if(infoItem.m_poiRecommendedType!=0){
			if(dayNight){
				imgView.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), infoItem.m_poiRecommendedType, infoItem.m_iconName,mContext.getPackageName(),""));
			}else{
				int id=Tools.getPoiTypeWithSubImgId(mContext.getResources(), infoItem.m_poiRecommendedType, infoItem.m_iconName,mContext.getPackageName(),"_w");
				imgView.setImageResource(id);
			}
		}else if(dayNight){
			imgView.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), infoItem.m_OrigPoitype, infoItem.m_iconName,mContext.getPackageName(),""));
		}else{
			int id=Tools.getPoiTypeWithSubImgId(mContext.getResources(), infoItem.m_OrigPoitype, infoItem.m_iconName,mContext.getPackageName(),"_w");
			imgView.setImageResource(id);
		}
	}
	/**
	 * Message.what codes for mHandler: GET_IMAGE for list rows that have both a local and a
	 * network view, GET_OFFLINE_IMAGE for a single image view.
	 */
	public static final int GET_IMAGE=1;
	public static final int GET_OFFLINE_IMAGE=2;
	/**
	 * Bound to the main looper so pool threads can hand decoded bitmaps to views; one static
	 * instance serves every caller of both list loaders.
	 */
	static  Handler mHandler= new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			// May be null when the zip held no picture for the id.
			Bitmap zipBitmap = (Bitmap)msg.obj;
			Bundle bundle = msg.getData();
			PoiHolderBean viewHolder=(PoiHolderBean)bundle.getSerializable("holderview");
			// Bundle.getInt returns 0 for a missing key, and the icon choosers treat 0 as an unset
			// type.
			int m_origPoitype = bundle.getInt("m_OrigPoitype");
			int m_poiSponsorType=bundle.getInt("m_poiSponsorType");
			int m_poiRecommendedType=bundle.getInt("m_poiRecommendedType");
			ImageView imgView=null;
			ImageView netImgView=null;
			Context mContext=null;
			switch (msg.what) {
			case GET_IMAGE:
				 imgView=viewHolder.getImgView();
				 netImgView=viewHolder.getNetImageView();
				 mContext=viewHolder.getmContext();
				int position = bundle.getInt("position");
				// Rows are recycled, so a result is applied only if the network view still carries
				// this row's position as its tag; a result for a rebound row is dropped. The
				// Integer tag equals the boxed position when the values match, e.g. tag 5 and
				// position 5.
				if(netImgView.getTag()!=null&&netImgView.getTag().equals(position)){
					if(zipBitmap!=null){
						try {
							imgView.setImageBitmap(zipBitmap);
						} catch (Exception e) {
						}
					}else if(!(imgView.getVisibility()==View.GONE&&netImgView.getVisibility()==View.VISIBLE)){
						// Only the three type fields are filled from the Bundle; the zip and
						// icon-name fields are left unset on this new item.
						InfoBarItem infoBarItem= new InfoBarItem();
						infoBarItem.m_OrigPoitype=m_origPoitype;
						infoBarItem.m_poiRecommendedType=m_poiRecommendedType;
						infoBarItem.m_poiSponsorType=m_poiSponsorType;
						imgView.setVisibility(View.VISIBLE);
						netImgView.setVisibility(View.GONE);
						setPoiIcon(mContext,imgView,infoBarItem);
					}
				}
				break;
			// This path compares no tag, and a null bitmap leaves the view as it is.
			case GET_OFFLINE_IMAGE:
				ImageView img = viewHolder.getImgView();
				if(zipBitmap!=null){
					img.setImageBitmap(zipBitmap);
				}
			default:
				break;
			}
		}
	};
	/**
	 * Unlike setPoiIcon, the zip picture takes precedence over the sponsor type here. A non-zero
	 * m_nSmallPicId loads the zip on the pool and delivers it through GET_OFFLINE_IMAGE; otherwise
	 * a sponsor or recommended icon is set directly. When m_nSmallPicId, m_poiSponsorType and
	 * m_poiRecommendedType are all 0, the view is left unchanged.
	 */
	public static void setPoiListmage(final Context mContext, final InfoBarItem infoBarItem, final ImageView imageView) {
		if(infoBarItem.m_nSmallPicId!=0){
			ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
				
				@Override
				public void run() {
					final Bitmap zipBitmap = Tools.getZipPicByZipPath(infoBarItem.m_nSmallPicId,infoBarItem.m_sZipFullPath,(int)mContext.getResources().getDisplayMetrics().density);
					Message msg = new Message();
					msg.obj=zipBitmap;
					Bundle bundle = new Bundle();
					msg.what=GET_OFFLINE_IMAGE;
					bundle.putInt("m_OrigPoitype", infoBarItem.m_OrigPoitype);
					bundle.putInt("m_poiSponsorType", infoBarItem.m_poiSponsorType);
					bundle.putInt("m_poiRecommendedType", infoBarItem.m_poiRecommendedType);
					 // The holder carries only the image view, which is all that GET_OFFLINE_IMAGE
					 // reads.
					 PoiHolderBean  poiHolderBean= new PoiHolderBean();
					 poiHolderBean.setImgView(imageView);
					 poiHolderBean.setmContext(mContext);
					bundle.putSerializable("holderview",poiHolderBean);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			});
		
		}else if(infoBarItem.m_poiSponsorType!=0){
			// Sponsor icons always use the plain suffix, whatever the day or night state.
			imageView.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), infoBarItem.m_poiSponsorType, infoBarItem.m_iconName,mContext.getPackageName(),""));
		}else if(infoBarItem.m_poiRecommendedType!=0){
			boolean dayNight = DateUtils.isDayNight();
			if(dayNight){
				imageView.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), infoBarItem.m_poiRecommendedType, infoBarItem.m_iconName,mContext.getPackageName(),""));
			}else{
				int id=Tools.getPoiTypeWithSubImgId(mContext.getResources(), infoBarItem.m_poiRecommendedType, infoBarItem.m_iconName,mContext.getPackageName(),"_w");
				imageView.setImageResource(id);
			}
		}
	}

	 /**
	  * Tags both views with the row position and shows a loading placeholder. For rows with a
	  * picture id, it starts a network load when an online path exists and also starts a zip load.
	  * Rows without a picture id get their type icon from PoiLogic. Both the callbacks and
	  * mHandler compare tags against position, so results for recycled rows are ignored.
	  */
	 public static void setPoiListImage(final Context mContext, final com.lidroid.xutils.BitmapUtils mBitmapUtils,final int position, final RecommendPOIBean poiBean, final ImageView imgView, final ImageView netImageView){
		 netImageView.setTag(position);
		imgView.setTag(position);
		if (DateUtils.isDayNight()) {
			imgView.setImageResource( R.drawable.poiphoto_loading_s);
		}else{
			imgView.setImageResource( R.drawable.poiphoto_loading_s_night);
		}
		if( poiBean.m_lPicId!=0){
			if(!TextUtils.isEmpty(poiBean.m_sOnlineRelativePath)){
				// Replaces the path's last character with "s/", so "a/b/" becomes "a/bs/". The
				// non-empty check above keeps length()-1 at 0 or more.
				String url = poiBean.m_sOnlineRelativePath.substring(0, poiBean.m_sOnlineRelativePath.length()-1)+"s/";
				// The picture id is passed as its decimal string.
				String onlinePicUrl = Tools.getOnlinePicUrl(url, poiBean.m_lPicId+"", false);
				mBitmapUtils.display(netImageView, onlinePicUrl, new BitmapLoadCallBack<ImageView>(){
					 @Override
		                 public void onLoadCompleted(ImageView imageView, String s,
		                         Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
						 if(bitmap!=null){
						 // The tag on the callback's view was set to position above, so a non-null
						 // bitmap is shown only if the row still holds this position. In that case
						 // the placeholder view is hidden and the network view shown.
						 int nposition=(Integer)imageView.getTag();
						 if(nposition==position){
							 imgView.setVisibility(View.GONE);
							 netImageView.setVisibility(View.VISIBLE);
							 netImageView.setImageBitmap(bitmap);
						 }
						 }
					 }
		         @Override
		         public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
		        	 int nposition=(Integer)imageView.getTag();
					 if(nposition==position){
						 imageView.setVisibility(View.VISIBLE);
						 netImageView.setVisibility(View.GONE);
					 }
		         }
		     });
			}
			// Runs even when a network URL was requested, so the zip result and the network result
			// race. A null zip result makes the handler fall back to the type icon and hide the
			// network view, unless the network picture is already shown.
			ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
				
				@Override
				public void run() {
					final Bitmap zipBitmap = Tools.getZipPicByZipPath(poiBean.m_lPicId,poiBean.m_sZipFullPath,(int)mContext.getResources().getDisplayMetrics().density);
					Message msg = new Message();
					msg.obj=zipBitmap;
					Bundle bundle = new Bundle();
					msg.what=GET_IMAGE;
					// The position travels with the message so mHandler can drop results for rows
					// rebound in the meantime.
					bundle.putInt("position", position);
					bundle.putInt("m_OrigPoitype", poiBean.m_OrigPoitype);
					bundle.putInt("m_poiSponsorType", poiBean.m_poiSponsorType);
					bundle.putInt("m_poiRecommendedType", poiBean.m_poiRecommendedType);
					 PoiHolderBean  poiHolderBean= new PoiHolderBean();
					 poiHolderBean.setImgView(imgView);
					 poiHolderBean.setNetImageView(netImageView);
					 poiHolderBean.setmContext(mContext);
					bundle.putSerializable("holderview",poiHolderBean);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			});
		
		}else{
			InfoBarItem infoBarItem = new InfoBarItem();
			infoBarItem.m_poiSponsorType=poiBean.m_poiSponsorType;
			infoBarItem.m_poiRecommendedType=poiBean.m_poiRecommendedType;
			infoBarItem.m_OrigPoitype=poiBean.m_OrigPoitype;
			// Rows without a picture id skip both loaders and leave the icon choice to PoiLogic,
			// using only the three type fields.
			PoiLogic.getInstance().setPoiListImgPicture(mContext,imgView,infoBarItem);
		}
	 }


	/**
	 * Does nothing when no item is playing (id 0). Otherwise it tells listeners that the item
	 * stopped, clears the id, then posts the engine stop to zorroHandler.
	 */
	public static void stopInformationTTS() {
		if(SynoriaApplication.informationTTSPlayId!=0){
			DetailInfoEventBean detailInfoEventBean = new DetailInfoEventBean();
			detailInfoEventBean.setPoiId(SynoriaApplication.informationTTSPlayId);
			detailInfoEventBean.setPlaying(false);
			InformationTTSLogic.getInstance().notifyTTSStatusChange(detailInfoEventBean);
			// Cleared before the stop is posted, so a start still waiting out its 1000 ms delay
			// finds a different id and does not speak.
			SynoriaApplication.informationTTSPlayId = 0;
			 SynoriaApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						SynoriaApplication.m_topWnd.JavaStopTTS();
					}
				});
		}
	}


	/**
	 * Ignores a zero id or empty text. It records poiId as playing at once, then on zorroHandler
	 * stops current speech and, 1000 ms later on the main looper, speaks only if poiId is still
	 * the current id. A new thread then polls JavaIsSpeaking and reports completion once speech
	 * ends.
	 */
	public static void startInformationTTS(final long poiId, final String ttsString) {
		if(poiId!=0&&!TextUtils.isEmpty(ttsString)){
			SynoriaApplication.informationTTSPlayId = poiId;
			 SynoriaApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						SynoriaApplication.m_topWnd.JavaStopTTS();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// A later start or a stop replaced the id during the delay, so
								// this request ends here without speaking or notifying.
								if(SynoriaApplication.informationTTSPlayId!=poiId){
									return;
								}
								SynoriaApplication.m_topWnd.JavaSpeak(ttsString, 0);
								DetailInfoEventBean startPlay = new DetailInfoEventBean();
								startPlay.setPoiId(poiId);
								startPlay.setPlaying(true);
								InformationTTSLogic.getInstance().notifyTTSStatusChange(startPlay);
								new Thread(new Runnable() {
									@Override
									public void run() {
										// Polls every 500 ms, so the completion event can arrive
										// up to about half a second after speech ends.
										while(SynoriaApplication.m_topWnd.JavaIsSpeaking()){
											try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
										}
										DetailInfoEventBean completeBean = new DetailInfoEventBean();
										completeBean.setPoiId(poiId);
										completeBean.setComplete(true);
										InformationTTSLogic.getInstance().notifyTTSStatusChange(completeBean);
									}
								}).start();
								}
						}, 1000);
					}
				});
		}
	}
	/**
	 * Uses the same precedence as setPoiIcon, but the caller supplies dayNight instead of it being
	 * read from DateUtils. It is an instance method, so a PoiUtils object is needed to call it.
	 */
	public void setDetailPagePoiIcon(Context mContext, ImageView imgView, InfoBarItem infoItem, boolean dayNight) {
		if(infoItem.m_poiSponsorType!=0){
			imgView.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), infoItem.m_poiSponsorType, infoItem.m_iconName,mContext.getPackageName(),""));
		}else if(infoItem.m_nSmallPicId!=0){//setting zip icon
			Bitmap zipBitmap = Tools.getZipPicByZipPath(infoItem.m_nSmallPicId,infoItem.m_sZipFullPath,(int)mContext.getResources().getDisplayMetrics().density);
			if(zipBitmap!=null){
				imgView.setImageBitmap(zipBitmap);
			}else if(dayNight){
				imgView.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), infoItem.m_OrigPoitype, infoItem.m_iconName,mContext.getPackageName(),""));
			}else{
				int id=Tools.getPoiTypeWithSubImgId(mContext.getResources(), infoItem.m_OrigPoitype, infoItem.m_iconName,mContext.getPackageName(),"_w");
				imgView.setImageResource(id);
			}
		}else if(infoItem.m_poiRecommendedType!=0){
			if(dayNight){
				imgView.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), infoItem.m_poiRecommendedType, infoItem.m_iconName,mContext.getPackageName(),""));
			}else{
				int id=Tools.getPoiTypeWithSubImgId(mContext.getResources(), infoItem.m_poiRecommendedType, infoItem.m_iconName,mContext.getPackageName(),"_w");
				imgView.setImageResource(id);
			}
		}else if(dayNight){
			imgView.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), infoItem.m_OrigPoitype, infoItem.m_iconName,mContext.getPackageName(),""));
		}else{
			int id=Tools.getPoiTypeWithSubImgId(mContext.getResources(), infoItem.m_OrigPoitype, infoItem.m_iconName,mContext.getPackageName(),"_w");
			imgView.setImageResource(id);
		}
		
	}
}
