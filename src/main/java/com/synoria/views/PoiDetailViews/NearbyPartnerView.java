/*
 * Shows a block of recommended partner places near a point of interest. The three-argument
 * constructor inflates the layout and then calls getData, which queues a native nearby lookup at
 * the front of the shared application handler. When that lookup finishes, it stores the result
 * array and posts GET_DATA_SUCCESS to mHandler, whose handleMessage builds the rows through
 * fillView and fillItemView. Tapping a row hands the whole result list and the tapped entry to
 * SearchLogic, and tapping the header opens PlaceNearbyActivity. removeLoadRunnable drops both the
 * queued lookup and an undelivered result message.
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
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.Arrays;

public class NearbyPartnerView extends LinearLayout implements View.OnClickListener {

    private LayoutInflater mInflater;
    private Context mContext;
    private LinearLayout nearbyPlaceItemContainer;
    private InfoBarItem mInfoItem;
    /**
     * Written by the background runnable and read in handleMessage; the message posted after the
     * write is what carries the result to the handler's thread.
     */
    private RecommendPOIBean[] recommendPOIBeans;
    private MPoint mPoint;
    /**
     * Created lazily by the first row that needs it, then shared by every later row.
     */
    private BitmapUtils bitmapUtils;

    /**
     * Only inflates the layout; it starts no loading and leaves mInfoItem and mPoint unset.
     */
    public NearbyPartnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        initView();

    }

    public NearbyPartnerView(Context context, InfoBarItem mInfoBarItem,
                             MPoint mPoint) {
        super(context);
        this.mInfoItem = mInfoBarItem;
        this.mContext = context;
        this.mPoint = mPoint;
        // mHandler and GET_DATA_SUCCESS are field initializers, so they already exist after
        // super() returns, before this call uses them.
        initView();
        getData();
    }

    private final int GET_DATA_SUCCESS = 1;
    /**
     * It has no explicit Looper, so it binds to the thread that constructs the view, and
     * handleMessage runs there.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    long endTme = System.currentTimeMillis();
                    // An empty or null lookup result leaves the container as inflated, with no
                    // rows added.
                    if (recommendPOIBeans!=null&&recommendPOIBeans.length>0) {
                        fillView();
                    }
                    Debuglog.i("getPicRes","nearby partner end time=="+(System.currentTimeMillis()-endTme));
                    break;
                default:
                    break;
            }
        }};

    public void getData() {
        loadOfflineRunnable= new Runnable() {
            @Override
            public void run() {
                int poiId = mInfoItem.m_nPoiId;
                // For snapshot and travelbook items, the lookup gets 0 in place of the item's own
                // id.
                if (Constant.POI_TYPE_SNAPSHOT == mInfoItem.m_OrigPoitype
                        || Constant.POI_TYPE_TRAVELBOOK == mInfoItem.m_OrigPoitype) {
                    poiId = 0;
                }
                float x, y;
                // The item's coordinates are used only when both are non-zero; for example,
                // m_fx=2.35 with m_fy=0 falls back to mPoint for both x and y.
                if (mInfoItem.m_fx != 0.0 && mInfoItem.m_fy != 0.0) {
                    x = (float) mInfoItem.m_fx;
                    y = (float) mInfoItem.m_fy;
                } else {
                    x = mPoint.x;
                    y = mPoint.y;
                }
                long startTm = System.currentTimeMillis();
                // The result array is stored before the message is sent, so the handler always
                // sees this call's output.
                recommendPOIBeans = CTopWnd.GetPOINearbyInfo(poiId, x, y, 12);
                Message msg = mHandler.obtainMessage();
                long endTime = System.currentTimeMillis();
                long deltaTm = endTime - startTm;
                msg.what = GET_DATA_SUCCESS;
                msg.arg1 = (int) deltaTm;
                mHandler.sendMessage(msg);
            }
        };
        // Because the runnable is posted at the front of the queue, it runs ahead of tasks already
        // waiting on that handler. It is also kept in loadOfflineRunnable so that
        // removeLoadRunnable can withdraw it.
        SynoriaApplication.zorroHandler.postAtFrontOfQueue(loadOfflineRunnable);
    }

    private void initView() {
        mInflater = LayoutInflater.from(this.mContext);
        // The layout is inflated without a parent and then added to this view. The progress
        // indicator is hidden at once, because rows replace the whole container in one step.
        View nearbyPlaceView = mInflater.inflate(
                R.layout.poi_nearby_place_layout, null);
        this.addView(nearbyPlaceView);
        nearbyPlaceItemContainer = (LinearLayout) nearbyPlaceView
                .findViewById(R.id.nearby_place_item_container);
        nearbyPlaceView.findViewById(R.id.progress_place_nearby)
                .setVisibility(View.GONE);
        TextView nearby = (TextView) nearbyPlaceView.findViewById(R.id.nearby_text);
        nearby.setText(com.dorlanor.R.string.sPartnerNearby);
        nearbyPlaceView.findViewById(R.id.nearby_place_layout).setOnClickListener(this);
    }

    private void fillView() {
        if (recommendPOIBeans != null && recommendPOIBeans.length > 0) {
            int len = recommendPOIBeans.length;
            // Caps the rows at five; for example, 12 results give 5 rows and 3 results give 3. The
            // full array is still passed on for click handling.
            if (recommendPOIBeans.length > 5) {
                len = 5;
            }
            // Clearing first means a second delivery replaces the rows instead of appending
            // duplicates.
            nearbyPlaceItemContainer.removeAllViews();
            nearbyPlaceItemContainer.setVisibility(VISIBLE);
            for (int i = 0; i < len; i++) {
                fillItemView(recommendPOIBeans, recommendPOIBeans[i], nearbyPlaceItemContainer);
            }
        }
    }

    private void fillItemView(final RecommendPOIBean[] placeNearbys, final RecommendPOIBean bean, LinearLayout container) {
        View convertView = mInflater.inflate(R.layout.poi_nearby_place_item_layout, null);
        container.addView(convertView);
        View timeTv = convertView.findViewById(com.dorlanor.R.id.textview_time);
        timeTv.setVisibility(View.GONE);
        //点赞
        TextView resLikeNumber = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_like);
        //浏览次数
        TextView readNumber = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_read);


        // A like or read count of 0 or less hides that whole group instead of showing 0.
        if (bean.m_nLikeNumber > 0) {
            resLikeNumber.setText("" + bean.m_nLikeNumber);
        } else {
            convertView.findViewById(com.dorlanor.R.id.layout_like).setVisibility(GONE);
        }
        if (bean.m_nReadNumber > 0) {
            readNumber.setText("" + bean.m_nReadNumber);
        } else {
            convertView.findViewById(com.dorlanor.R.id.layout_read).setVisibility(GONE);
        }
        //标题
        TextView titleNear = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_title);
        titleNear.setText(bean.m_strTitle);
        // 价格
        TextView priceNear = (TextView) convertView.findViewById(com.dorlanor.R.id.price);
        priceNear.setVisibility(VISIBLE);
        Tools.setPrice(mContext, priceNear, bean.m_nPrice, bean.m_nUnit, true, true, true);
        //评分
        RatingBar recScore = (RatingBar) convertView.findViewById(com.dorlanor.R.id.footprint_rating);
        recScore.setRating(bean.m_fRank);
        //折扣
        TextView saleText = (TextView) convertView.findViewById(com.dorlanor.R.id.percentage);
        saleText.setVisibility(VISIBLE);
        // The badge shows 100 minus m_nCoupon; for example, 80 displays "-20%" and 100 hides the
        // badge.
        if (bean.m_nCoupon == 100) {
            saleText.setVisibility(View.GONE);
        } else {
            saleText.setVisibility(VISIBLE);
            saleText.setText("-" + (100 - bean.m_nCoupon) + "%");
        }
        //描述
        TextView descInfoTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_content);
        // Windows line breaks in the summary become spaces so the text stays on one run.
        descInfoTv.setText(bean.m_strSummary.replace("\r\n", " "));
        //距离
        TextView distanceTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_distance);


        // The distance is measured from the partner to mPoint, even when the lookup used the
        // item's own coordinates.
        String disStr = SearchLogic.getInstance().getDis( bean.m_fPtX, bean.m_fPtY, mPoint.x, mPoint.y);
        distanceTv.setText(disStr);
        final ImageView netImageView = (ImageView) convertView.findViewById(com.dorlanor.R.id.img_net);
        if (bitmapUtils == null)
            bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
        //评论条数
        if (bean.m_nReviewNumber > 0) {
            TextView avisTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_avis);
            avisTv.setText(bean.m_nReviewNumber + mContext.getString(com.dorlanor.R.string.sAvis));
        } else {
            convertView.findViewById(com.dorlanor.R.id.textview_avis).setVisibility(View.GONE);
        }
        final ImageView photoImg = (ImageView) convertView.findViewById(R.id.img);
        if (bean.m_lPicId != 0) {
            //将文件路径最后的f换成s（缩略图）
            String pathStr = bean.m_sOnlineRelativePath.substring(0, bean.m_sOnlineRelativePath.length() - 1) + "s/";
            // Two images are requested for this row. If the network thumbnail arrives with a
            // bitmap, it replaces the local photo; a failed or empty load leaves the local zip
            // picture from the next call in place.
            bitmapUtils.display(netImageView, Tools.getOnlinePicUrl(pathStr, "" + bean.m_lPicId, false), new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    if (bitmap != null) {
                        photoImg.setVisibility(View.GONE);
                        netImageView.setVisibility(VISIBLE);
                        netImageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {

                }
            });
            Tools.getPoiZipPicByPathInTask(photoImg, bean.m_lPicId, bean.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density, com.dorlanor.R.drawable.poiphoto_loading_s);
        } else {
            // With no picture id, a temporary InfoBarItem carries only the sponsor, recommended
            // and original types, so that PoiLogic can choose a placeholder image.
            InfoBarItem infoItem = new InfoBarItem();
            infoItem.m_poiSponsorType = bean.m_poiSponsorType;
            infoItem.m_poiRecommendedType = bean.m_poiRecommendedType;
            infoItem.m_OrigPoitype = bean.m_OrigPoitype;
            PoiLogic.getInstance().setPoiListImgPicture(mContext, photoImg, infoItem);
        }
        photoImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole result list is converted, not just the five rows shown, along with the
                // tapped entry. The cast means the view must have been built with an Activity
                // context.
                SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(Arrays.asList(placeNearbys),
                        null, "", false), PoiLogic.getInstance().recommendPOI2InfoBar(bean, null, "", false), 1, -1);
            }
        });
        netImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegating to the photo keeps both images on the same navigation path.
                photoImg.performClick();
            }
        });
        convertView.findViewById(R.id.layout_fooptprint_info).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The info area opens the full POI information screen instead of the item
                    // screen used by the photo.
                    SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(Arrays.asList(placeNearbys),
                            null, "", false), PoiLogic.getInstance().recommendPOI2InfoBar(bean, null, "", false), 1, -1);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nearby_place_layout:
                // 打开附近地点分类的列表...
                Intent nearbyIntent = new Intent(mContext, PlaceNearbyActivity.class);
                // The same InfoBarItem that drove the lookup is passed on, with isPlaceNearby set
                // to false.
                nearbyIntent.putExtra("infoItem", mInfoItem);
                nearbyIntent.putExtra("isPlaceNearby", false);
                mContext.startActivity(nearbyIntent);
                break;
        }
    }
    private Runnable loadOfflineRunnable;
    public void removeLoadRunnable(){
        // Removing the message stops fillView from running for a result that is already queued.
        // Removing the runnable cancels a lookup that has not started yet.
        mHandler.removeMessages(GET_DATA_SUCCESS);
        if (loadOfflineRunnable!=null) {
            SynoriaApplication.zorroHandler.removeCallbacks(loadOfflineRunnable);
        }
    }
}
