/*
 * Binds a list of DetailInfoBean rows to one of several layouts chosen by each bean's viewType.
 * onCreateViewHolder picks the layout for a type, and onBindItemHolder hands the row to
 * fillPlaceNearby (types 1 and 2), fillTitle (types 3 and 4) or fillReview (type 5). The rows
 * share the device position taken once at construction, a BitmapUtils built on first use, and a
 * single ReviewsView that destroyExperienceView must release. Title clicks open
 * PlaceNearbyActivity, and item clicks pass the whole list, converted to InfoBarItems, to
 * SearchLogic.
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
import com.synoria.buz.R;
import com.synoria.map.PlaceNearbyActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Tools;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.synoria.views.RecyclerView.ListBaseAdapter;
import com.synoria.views.RecyclerView.SuperViewHolder;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class ExperienceDetailAdapter extends ListBaseAdapter<DetailInfoBean> {
    private LayoutInflater mInflater;
    private Context mContext;
    private BitmapUtils bitmapUtils;
    private InfoBarItem   mInfoItem;
    private MPoint mPoint;
    private MomentBean momentBean;
    private ReviewsView cusReviewView;
    /**
     * Set on the first type-5 bind so the review view is built and added only once.
     * destroyExperienceView does not reset it, so after a destroy no later bind builds a new
     * review view.
     */
    boolean isReviewLoad = false;
    public ExperienceDetailAdapter(Context context,InfoBarItem mInfoItem) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // The position is read only here, so every distance label is measured from where the
        // device was when the adapter was created.
        mPoint = CTopWnd.GetPosition();
        this.mInfoItem = mInfoItem;
    }

    public void setMomentBean(MomentBean momentBean){
        this.momentBean = momentBean;
    }

    @Override
    public int getItemViewType(int position) {
        // The same viewType decides both the layout inflated and the fill method called, so the
        // two switches below must handle the same set of values.
        return mDataList.get(position).viewType;
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SuperViewHolder holder;
        View view = null;
        // The nearby-item layout is inflated up front and is kept for types 1, 2 and any unlisted
        // type. With a null parent, the layout_* attributes on the root of the XML are not
        // applied.
        view =mInflater.inflate(R.layout.poi_nearby_place_item_layout,null);
        switch (viewType) {
            // nearby place / nearby partner items
            case 1:
            case 2:
                holder = new SuperViewHolder(view);
                break;
            // title rows
            case 3:
            case 4:
            // Type 13 gets the title layout, but onBindItemHolder has no case for it, so it keeps
            // whatever the layout defines.
            case 13:
                view = mInflater.inflate(R.layout.common_title, null);
                holder = new SuperViewHolder(view);
                break;
            // review section
            case 5:
                view = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(view);
                break;
            default:
                holder = new SuperViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * onCreateViewHolder above inflates its own layouts and does not call this.
     */
    public int getLayoutId() {
        return R.layout.null_view;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        final int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 1:
            case 2:
                fillPlaceNearby(holder,position);
                break;
            case 3:
            case 4:
                fillTitle(holder,position);
                break;
            case 5:
                fillReview(holder,position);
                break;
            default:
                break;
        }
    }


    public void fillReview(SuperViewHolder holder, int position) {

        // Any later type-5 bind, including a recycled holder or a second review row, leaves its
        // container untouched because the view already exists.
        if(!isReviewLoad){
            isReviewLoad = true;
            cusReviewView = new ReviewsView(mContext,mInfoItem);
            cusReviewView.setPoiInfoBeanData(null);
            LinearLayout reviewContainer = (LinearLayout) holder.getView(R.id.reviews_container);
            reviewContainer.addView(cusReviewView);
        }
    }



    public void fillTitle(SuperViewHolder holder, int position) {
        final DetailInfoBean bean = mDataList.get(position);
        View titleLayout = holder.getView(R.id.title_layout);
        TextView titleText = (TextView) holder.getView(R.id.title_text);
        View viewMore= holder.getView(R.id.view_more);
        if(bean.viewType == 3) {
            titleText.setText(mContext.getString(com.dorlanor.R.string.sPlaceNearby));
            // Counts the type-1 rows in the whole list rather than the rows in this section. For
            // example, 5 or more rows show the view-more marker, while 4 leave it as the layout
            // defines it.
            int nearbyNumber = 0;
            for (int i = 0; i < getDataList().size(); i++) {
                if (getDataList().get(i).viewType == 1) {
                    nearbyNumber++;
                }
            }
            // Visibility is only ever set to VISIBLE here, so the hidden state comes solely from
            // the inflated layout.
            if (nearbyNumber >= 5) {
                viewMore.setVisibility(View.VISIBLE);
            }
            // The whole title row is clickable whatever the count. The isPlaceNearby extra tells
            // PlaceNearbyActivity to list places (true) rather than partners (false).
            titleLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,PlaceNearbyActivity.class);
                    intent.putExtra("infoItem",mInfoItem);
                    intent.putExtra("isPlaceNearby", true);
                    mContext.startActivity(intent);
                }
            });

        } else if(bean.viewType == 4) {
            titleText.setText(mContext.getString(com.dorlanor.R.string.sPartnerNearby));
            int nearbyNumber = 0;
            for (int i = 0; i < getDataList().size(); i++) {
                if (getDataList().get(i).viewType == 2) {
                    nearbyNumber++;
                }
            }
            if (nearbyNumber >= 5) {
                viewMore.setVisibility(View.VISIBLE);
            }
            titleLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,PlaceNearbyActivity.class);
                    intent.putExtra("infoItem",mInfoItem);
                    intent.putExtra("isPlaceNearby",false);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    public void fillPlaceNearby(SuperViewHolder holder, int position) {
        final DetailInfoBean bean = mDataList.get(position);
        holder.getView(com.dorlanor.R.id.textview_time).setVisibility(View.GONE);
        final TextView real_like = (TextView) holder.getView(com.dorlanor.R.id.textview_like);
        final TextView real_read = (TextView) holder.getView(com.dorlanor.R.id.textview_read);
        holder.getView(com.dorlanor.R.id.textview_time);
        // A zero or negative count hides the whole like group. Nothing in this method makes it
        // visible again when a holder is rebound.
        if (bean.m_nLikeNumber > 0) {
            real_like.setText("" + bean.m_nLikeNumber);
        } else {
            holder.getView(com.dorlanor.R.id.layout_like).setVisibility(View.GONE);
        }
        if (bean.m_nReadNumber > 0) {
            real_read.setText("" + bean.m_nReadNumber);
        } else {
            holder.getView(com.dorlanor.R.id.layout_read).setVisibility(View.GONE);
        }
        TextView titleNear = (TextView) holder.getView(com.dorlanor.R.id.textview_title);
        titleNear.setText(bean.m_strTitle);
        TextView priceNear = (TextView) holder.getView(com.dorlanor.R.id.price);
        priceNear.setVisibility(View.VISIBLE);
        Tools.setPrice(mContext, priceNear, bean.m_nPrice, bean.m_nUnit, true, true, true);
        RatingBar recScore = (RatingBar) holder.getView(com.dorlanor.R.id.footprint_rating);
        recScore.setRating(bean.m_fRank);
        final TextView saleTxt = (TextView) holder.getView(com.dorlanor.R.id.percentage);
        saleTxt.setVisibility(View.VISIBLE);
        // m_nCoupon works as the percentage of the price still charged, so 100 hides the badge.
        // For example, 80 shows "-20%".
        if (bean.m_nCoupon == 100) {
            saleTxt.setVisibility(View.GONE);
        } else {
            saleTxt.setVisibility(View.VISIBLE);
            saleTxt.setText("-" + (100 - bean.m_nCoupon) + "%");
        }
        TextView descInfoTv = (TextView) holder.getView(com.dorlanor.R.id.textview_content);
        // CRLF pairs become spaces so the summary reads as one line. A null summary would throw
        // here.
        descInfoTv.setText(bean.m_strSummary.replace("\r\n", " "));
        TextView distanceTv = (TextView)holder.getView(com.dorlanor.R.id.textview_distance);
        // Distance from the bean's point to the position captured in the constructor, formatted by
        // SearchLogic.
        String disStr = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, mPoint.x, mPoint.y);
        distanceTv.setText(disStr);
        TextView avisTv = (TextView) holder.getView(com.dorlanor.R.id.textview_avis);
        if (bean.m_nReviewNumber > 0) {
            avisTv.setText(bean.m_nReviewNumber + mContext.getString(com.dorlanor.R.string.sAvis));//书评
        } else {
            holder.getView(com.dorlanor.R.id.textview_avis).setVisibility(View.GONE);
        }
        final ImageView netImageView = (ImageView) holder.getView(com.dorlanor.R.id.img_net);
        // Built on the first bound item and reused for all later rows, with its cache under the
        // photo path.
        if (bitmapUtils == null) {
            bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
        }

        // Each bind starts with the local photo shown and the network image hidden. The bean is
        // stored as the tag so the async callback can detect that the view has since been bound to
        // another row.
        final ImageView photoImg = (ImageView) holder.getView(R.id.img);
        photoImg.setVisibility(View.VISIBLE);
        netImageView.setVisibility(View.GONE);
        netImageView.setTag(bean);
        if (bean.m_lPicId != 0L) {
            // The local zip picture acts as the placeholder until the network load finishes. The
            // density is truncated to an int, so 2.75 becomes 2.
            Tools.getPoiZipPicByPathInTask(photoImg, bean.m_lPicId, bean.m_sZipFullPath, (int)mContext.getResources().getDisplayMetrics().density,com.dorlanor.R.drawable.poiphoto_loading_s);
            // Drops the last character of the relative path and appends "s/". For example,
            // "pics/a/" becomes "pics/as/". An empty path would make substring throw.
            final String pathStr = bean.m_sOnlineRelativePath.substring(0, bean.m_sOnlineRelativePath.length() - 1) + "s/";
            bitmapUtils.display(netImageView, Tools.getOnlinePicUrl(pathStr, bean.m_lPicId + "", false), new BitmapLoadCallBack<ImageView>() {

                @Override
                public void onLoadCompleted(ImageView imageView, String url, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom loadFrom) {
                    // The result is applied only if a bitmap arrived and the view's tag is still
                    // this bean. Otherwise a late result for a recycled view is ignored.
                    if (bitmap != null && netImageView.getTag() == bean) {
                        photoImg.setVisibility(View.GONE);
                        netImageView.setVisibility(View.VISIBLE);
                        netImageView.setImageBitmap(bitmap);
                    }
                }

                // On failure the local photo stays visible.
                @Override
                public void onLoadFailed(ImageView imageView, String url, Drawable drawable) {

                }
            });
        } else {
            // With no picture id, a temporary InfoBarItem carries only the three type fields, so
            // that PoiLogic can choose a stock image from them.
            InfoBarItem item = new InfoBarItem();
            item.m_poiRecommendedType = bean.m_poiRecommendedType;
            item.m_OrigPoitype = bean.m_OrigPoitype;
            item.m_poiSponsorType = bean.m_poiSponsorType;
            PoiLogic.getInstance().setPoiListImgPicture(mContext, photoImg, item);
        }
        photoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole data list and this bean are converted to InfoBarItems for navigation.
                // The cast requires the adapter to be built with an Activity context.
                SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, PoiLogic.getInstance().detailInfoBean2InfobarList(mDataList), PoiLogic.getInstance().detailInfoBean2InfoBar(bean), 1, -1);
            }
        });
        holder.getView(R.id.layout_fooptprint_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info area uses the full-info route instead of the photo route, with the same
                // list, selected item and trailing arguments.
                SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, PoiLogic.getInstance().detailInfoBean2InfobarList(mDataList), PoiLogic.getInstance().detailInfoBean2InfoBar(bean), 1, -1);
            }
        });
        netImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses the photo's listener so that both images open the same screen.
                // performClick runs the listener even while photoImg is GONE.
                photoImg.performClick();
            }
        });
    }

    /**
     * Stops the review view's pending load runnable and drops the reference. Call it when the
     * hosting screen is torn down so that queued loading work stops.
     */
    public void destroyExperienceView(){
        if(cusReviewView != null){
            cusReviewView.removeLoadRunnable();
            cusReviewView = null;
        }
    }

}
