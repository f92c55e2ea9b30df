/*
 * Shows up to five places near a point of interest as a tappable list inside a vertical
 * LinearLayout. The main constructor calls getData. getData posts a runnable to the application's
 * shared background handler. That runnable queries nearby places through CTopWnd, stores the array
 * and sends GET_DATA_SUCCESS to mHandler. mHandler then inflates the layout with initView and
 * builds one row per place with fillView and fillItemView. Rows open the tapped place, and the
 * header opens PlaceNearbyActivity. removeLoadRunnable withdraws a pending query or result.
 */
package com.synoria.views.PoiDetailViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.PlaceNearbyActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.Arrays;

public class NearbyPlaceView extends LinearLayout implements View.OnClickListener{
	/**
	 * Written by the background runnable and read on mHandler's thread after GET_DATA_SUCCESS
	 * arrives; null or empty means no rows are built.
	 */
	private RecommendPOIBean[] recommendPOIBeans;
	private Context mContext;
	private LinearLayout nearbyPlaceItemContainer;
	private View progressPlaceView;
	private LayoutInflater mInflater;
	private final int GET_DATA_SUCCESS = 1;
	private MPoint mPoint;
    private InfoBarItem mInfoItem;
    /**
     * Created by the first row that shows an online picture and reused by later rows.
     */
    private BitmapUtils bitmapUtils;
    /**
     * The default Handler constructor binds to the looper of the thread that creates this view, so
     * inflation and row building run there, not on the query thread. The layout is inflated when
     * the message arrives even if the query returned nothing; the header then shows without rows.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case GET_DATA_SUCCESS:
                    initView();
                    if (recommendPOIBeans != null && recommendPOIBeans.length > 0) {
                        fillView();
                    }
                    break;
            }
        }
    };
    /**
     * Both infoBarItem and point are read by the background query, which is queued right away.
     */
    public NearbyPlaceView(Context context, InfoBarItem infoBarItem, MPoint point) {
        super(context);
        mContext = context;
        mInfoItem = infoBarItem;
        mPoint = point;
        getData();
    }

	/**
	 * Inflates the layout immediately without querying any places.
	 */
	public NearbyPlaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext = context;
		initView();
	}

    /**
     * Kept so removeLoadRunnable can take it back out of the background queue.
     */
    private Runnable loadOfflineRunnable;
	public void getData() {
        loadOfflineRunnable = new Runnable() {
            @Override
            public void run() {
                int poiId = mInfoItem.m_nPoiId;
                // Snapshot and travel-book items pass POI id 0 to the lookup instead of their own
                // id.
                if(Constant.POI_TYPE_SNAPSHOT == mInfoItem.m_OrigPoitype || Constant.POI_TYPE_TRAVELBOOK == mInfoItem.m_OrigPoitype) {
                    poiId = 0;
                }
                float x = 0;
                float y = 0;
                // The item's own coordinates are used only when both are nonzero; if either is 0,
                // mPoint supplies both, e.g. (0, 48.8) falls back entirely.
                if (mInfoItem.m_fx != 0 && mInfoItem.m_fy != 0) {
                    x = (float) mInfoItem.m_fx;
                    y = (float) mInfoItem.m_fy;
                }else {
                    x = mPoint.x;
                    y = mPoint.y;
                }
                long startTm = System.currentTimeMillis();
                // This call blocks the background thread; the array is handed to the view thread
                // through the message sent below.
                recommendPOIBeans = CTopWnd.GetPOINearbyInfo(poiId, x, y, 5);
                Message message = mHandler.obtainMessage();
                long endTime = System.currentTimeMillis();
                long deltaTm = endTime - startTm;
                message.what = GET_DATA_SUCCESS;
                mHandler.sendMessage(message);
            }
        };
        // postAtFrontOfQueue runs the query ahead of work already waiting on the shared handler.
        SynoriaApplication.zorroHandler.postAtFrontOfQueue(loadOfflineRunnable);
	}
	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(R.layout.poi_nearby_place_layout, null);
		addView(view);
        progressPlaceView = view.findViewById(R.id.progress_place_nearby);
        nearbyPlaceItemContainer = (LinearLayout) view.findViewById(R.id.nearby_place_item_container);
        TextView nearbyStr = (TextView) view.findViewById(R.id.nearby_text);
        nearbyStr.setText(com.dorlanor.R.string.sPlaceNearby);
        view.findViewById(R.id.nearby_place_layout).setOnClickListener(this);
	}
	
	/**
	 * Does nothing until initView has inflated the layout.
	 */
	public void setLoadingIsShow(boolean isShow)
	{
		if(progressPlaceView != null)
			progressPlaceView.setVisibility(isShow?View.VISIBLE:View.GONE);
	}
	/**
	 * Builds at most five rows, e.g. seven results give five rows; existing rows are removed first
	 * so a refill does not duplicate them. Each row receives the whole array, not only the five
	 * shown, for its click handlers.
	 */
	private void fillView() {
		if (recommendPOIBeans != null && recommendPOIBeans.length > 0) {
			int len = recommendPOIBeans.length;
			if (len > 5) {
				len = 5;
			}
			nearbyPlaceItemContainer.setVisibility(View.VISIBLE);
			nearbyPlaceItemContainer.removeAllViews();
			for (int i = 0; i < len; i++) {
				fillItemView(recommendPOIBeans, recommendPOIBeans[i],nearbyPlaceItemContainer);
			}
		}
	}
    private void fillItemView(final RecommendPOIBean[] placeNearbys, final RecommendPOIBean bean, LinearLayout container){
        View itemView = mInflater.inflate(R.layout.poi_nearby_place_item_layout, null);
        itemView.findViewById(com.dorlanor.R.id.textview_time).setVisibility(View.GONE);
        TextView resLikeNumber = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_like);
        TextView readNumber = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_read);
        // The like and read counters hide their whole group when zero or negative instead of
        // showing 0.
        if (bean.m_nLikeNumber > 0) {
            resLikeNumber.setText(bean.m_nLikeNumber + "");
        }else {
            itemView.findViewById(com.dorlanor.R.id.layout_like).setVisibility(View.GONE);
        }

        if (bean.m_nReadNumber > 0) {
            readNumber.setText(bean.m_nReadNumber + "");
        }else {
            itemView.findViewById(com.dorlanor.R.id.layout_read).setVisibility(View.GONE);
        }
        TextView titleNear = (TextView ) itemView.findViewById(com.dorlanor.R.id.textview_title);
        titleNear.setText(bean.m_strTitle);
        TextView priceNear = (TextView) itemView.findViewById(com.dorlanor.R.id.price);
        priceNear.setVisibility(View.VISIBLE);
        Tools.setPrice(mContext, priceNear, bean.m_nPrice, bean.m_nUnit, true, true, true);
        RatingBar recScore = (RatingBar) itemView.findViewById(com.dorlanor.R.id.footprint_rating);
        recScore.setRating(bean.m_fRank);
        final TextView saleText = (TextView) itemView.findViewById(com.dorlanor.R.id.percentage);
        saleText.setVisibility(VISIBLE);
        // A coupon of 100 hides the badge; any other value shows the difference from 100 as a
        // discount, e.g. 80 gives "-20%".
        if(bean.m_nCoupon == 100) {
            saleText.setVisibility(GONE);
        }else{
            saleText.setVisibility(VISIBLE);
            saleText.setText("-" + (100 - bean.m_nCoupon) + "%");
        }
        TextView descInfoTv = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_content);
        // CRLF pairs in the summary become spaces; m_strSummary must be non-null.
        descInfoTv.setText(bean.m_strSummary.replace("\r\n", " "));

        TextView distanceTv = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_distance);
        // Distance runs from the place to mPoint, not to the info item's coordinates that may have
        // been used for the query.
        String disStr = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, mPoint.x, mPoint.y);
        distanceTv.setText(disStr);

        TextView avisTv = (TextView) itemView.findViewById(com.dorlanor.R.id.textview_avis);
        if (bean.m_nReviewNumber > 0) {
            avisTv.setText(bean.m_nReviewNumber + mContext.getString(com.dorlanor.R.string.sAvis));
        }else {
            itemView.findViewById(com.dorlanor.R.id.textview_avis).setVisibility(View.GONE);
        }
        final ImageView netImageView = (ImageView) itemView.findViewById(com.dorlanor.R.id.img_net);
        if (bitmapUtils == null) {
            bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
        }

        final ImageView photoImg = (ImageView) itemView.findViewById(R.id.img);
        // With a picture id, the local zip picture is shown first and a small online version loads
        // into a second image view. Only a non-null bitmap swaps the two, so a failed download
        // leaves the local picture in place.
        if (bean.m_lPicId != 0) {
            Tools.getPoiZipPicByPathInTask(photoImg, bean.m_lPicId, bean.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density, com.dorlanor.R.drawable.poiphoto_loading_s);
            // Drops the path's last character and appends "s/", e.g. "p/x/" becomes "p/xs/"; an
            // empty path would make substring throw.
            String pathStr = bean.m_sOnlineRelativePath.substring(0, bean.m_sOnlineRelativePath.length() - 1) + "s/";
            bitmapUtils.display(netImageView, Tools.getOnlinePicUrl(pathStr, bean.m_lPicId + "", false), new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    if (bitmap != null) {
                        photoImg.setVisibility(View.GONE);
                        netImageView.setVisibility(View.VISIBLE);
                        netImageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {

                }
            });
        } else {
            // Without a picture, a placeholder is chosen from the sponsor, recommended and
            // original types, copied into a temporary InfoBarItem.
            InfoBarItem infoBarItem = new InfoBarItem();
            infoBarItem.m_poiSponsorType  = bean.m_poiSponsorType;
            infoBarItem. m_poiRecommendedType = bean.m_poiRecommendedType;
            infoBarItem.m_OrigPoitype = bean.m_OrigPoitype;
            PoiLogic.getInstance().setPoiListImgPicture(mContext, photoImg, infoBarItem);
        }

        // The picture opens the item through clickItemIntentLogic, while the text block below uses
        // clickItemShowFullPoiInfo. Both convert the full result list and this item to
        // InfoBarItems at tap time.
        photoImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(Arrays.asList(placeNearbys), null, "", false), PoiLogic.getInstance().recommendPOI2InfoBar(bean, null, "", false), 1, -1);
            }
        });

        itemView.findViewById(R.id.layout_fooptprint_info).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(Arrays.asList(placeNearbys), null, "", false), PoiLogic.getInstance().recommendPOI2InfoBar(bean, null, "", false), 1, -1);
            }
        });

        // Once loaded, the online image covers the local one, so it forwards taps to keep the same
        // behaviour.
        netImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                photoImg.performClick();
            }
        });

        container.addView(itemView);
    }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.nearby_place_layout:
            Intent placeNearbyIntent = new Intent(mContext, PlaceNearbyActivity.class);
            placeNearbyIntent.putExtra("infoItem", mInfoItem);
            placeNearbyIntent.putExtra("isPlaceNearby", true);
            mContext.startActivity(placeNearbyIntent);
			break;
		}
	}
    /**
     * Drops a result not yet delivered and a query not yet started; a query that is already
     * running still finishes and sends its message.
     */
    public void removeLoadRunnable(){
        mHandler.removeMessages(GET_DATA_SUCCESS);
        if (loadOfflineRunnable != null) {
            SynoriaApplication.zorroHandler.removeCallbacks(loadOfflineRunnable);
        }
    }

}
