/*
 * Shows recommended points of interest as list rows with title, summary, counts, rating, price,
 * discount badge, distance and a picture. The distance center starts at the map position when the
 * adapter is built and can later be moved by setCenter or addDatas. addDatas replaces the list
 * contents in place, and isTrip controls whether a gift line appears under priced items. getView
 * reuses a ViewHolder whose fillTripView binds one RecommendPOIBean. fillTripView also wires click
 * handlers that pass the whole list to SearchLogic.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.utils.CommonConstant;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.Utils;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.List;

public class TripTravelBookListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Center used for each row's distance text. It is set from CTopWnd.GetPosition() in the
     * constructor and later replaced by setCenter or by a non-null point in addDatas.
     */
    private float centerx;
    private float centery;
    private List<RecommendPOIBean> tripBeans;

    /**
     * When true and an item has a positive price, the row shows the gift line and limits the
     * summary to one line.
     */
    private boolean isTrip;
    private String typeName;
    /**
     * Image loader used by PoiUtils.setPoiListImage, configured once in the constructor with the
     * photo path from Tools.
     */
    private BitmapUtils bitmapUtils;
    private FilterConditionBean filterConditionBean;

    public void setCenter(float centerx, float centery) {
        this.centerx = centerx;
        this.centery = centery;
    }

    public boolean isTrip() {
        return isTrip;
    }

    public void setTrip(boolean isTrip) {
        this.isTrip = isTrip;
    }

    @Override
    public int getCount() {
        // Unlike addDatas, this tolerates a null list and reports zero rows.
        return tripBeans == null ? 0 : tripBeans.size();
    }

    /**
     * Keeps the caller's list object; addDatas later clears and refills that same object, so it
     * must be a mutable list.
     */
    public TripTravelBookListAdapter(Context context, List<RecommendPOIBean> tripBeans, FilterConditionBean filterConditionBean, String typeName) {
        this.context = context;
        this.typeName = typeName;
        this.tripBeans = tripBeans;
        mInflater = LayoutInflater.from(context);
        MPoint center = CTopWnd.GetPosition();
        centerx = center.x;
        centery = center.y;

        this.filterConditionBean = filterConditionBean;
        bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils, true, Tools.getPhotoPath(context));

    }

    /**
     * Replaces the list contents in place rather than swapping the reference. A null point keeps
     * the current center, and a null or empty incoming list leaves the adapter empty.
     */
    public void addDatas(List<RecommendPOIBean> tripBeans, FilterConditionBean filterConditionBean, MPoint point) {
        this.filterConditionBean = filterConditionBean;
        if (point != null) {
            centerx = point.x;
            centery = point.y;
        }
        // Clears before copying, so passing the adapter's own list object here would leave it
        // empty. tripBeans must also be non-null at this point.
        this.tripBeans.clear();
        if (tripBeans != null && tripBeans.size() > 0) {
            this.tripBeans.addAll(tripBeans);
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent; the rest of this block also sets visibilities that stay
            // fixed for the life of the row.
            convertView = mInflater.inflate(R.layout.item_list_general, null);
            viewHolder.imgView = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.infoView = convertView.findViewById(R.id.layout_fooptprint_info);
            // Looked up by the same id as infoView, so both fields refer to the same view.
            viewHolder.ll_ticket_info = convertView.findViewById(R.id.layout_fooptprint_info);
            viewHolder.titleView = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_title);
            viewHolder.priceView = (TextView) convertView.findViewById(com.dorlanor.R.id.price);
            viewHolder.priceView.setVisibility(View.VISIBLE);
            viewHolder.contentDescView = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_content);
            viewHolder.distanceView = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_distance);
            viewHolder.scoreRating = (RatingBar) convertView.findViewById(com.dorlanor.R.id.footprint_rating);
            viewHolder.timeView = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_time);
            // The time row is hidden once at inflation, so the date text written in fillTripView
            // is never shown.
            viewHolder.timeView.setVisibility(View.GONE);
            viewHolder.avisTextView = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_avis);
            viewHolder.readNumber = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_read);
            viewHolder.likeNumber = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_like);
            viewHolder.coupTextView = (TextView) convertView.findViewById(com.dorlanor.R.id.percentage);
            viewHolder.distanceView.setVisibility(View.VISIBLE);
            viewHolder.giftTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_boobuz_gift);
            viewHolder.netImageView = (ImageView) convertView.findViewById(com.dorlanor.R.id.img_net);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Tags the image view with the row it now shows, because a recycled row keeps the tag from
        // its previous position until this call.
        viewHolder.imgView.setTag(position);
        RecommendPOIBean tripBean = tripBeans.get(position);
        viewHolder.fillTripView(tripBean, position);
        return convertView;

    }

    public class ViewHolder implements Serializable {
        ImageView imgView;
        View infoView;
        View ll_ticket_info;
        TextView titleView;
        TextView priceView;
        TextView contentDescView;
        TextView distanceView;
        RatingBar scoreRating;
        TextView timeView;
        TextView avisTextView;
        TextView readNumber;
        TextView likeNumber;
        TextView coupTextView;
        TextView giftTv;
        ImageView netImageView;

        private void fillTripView(final RecommendPOIBean tripBean, final int position) {
            titleView.setText(tripBean.m_strTitle);
            // These counters are written as is, with no -1 check, unlike the trip list adapter.
            avisTextView.setText(tripBean.m_nReviewNumber + context.getString(com.dorlanor.R.string.sAvis));
            readNumber.setText("" + tripBean.m_nReadNumber);
            likeNumber.setText("" + tripBean.m_nLikeNumber);
            scoreRating.setRating(tripBean.m_fRank);
            String createDate = Tools.getShowTimeString(context, tripBean.m_lDateTime);
            timeView.setText(createDate);
            contentDescView.setText(tripBean.m_strSummary);
            String disString = SearchLogic.getInstance().getDis(tripBean.m_fPtX, tripBean.m_fPtY, centerx, centery);
            distanceView.setText(disString);
            coupTextView.setVisibility(View.VISIBLE);
            // m_nCoupon is a percentage of the full price: 100 hides the badge, and 80 shows
            // "-20%".
            if (tripBean.m_nCoupon == 100) {
                coupTextView.setVisibility(View.GONE);
            } else {
                coupTextView.setVisibility(View.VISIBLE);
                int discount = 100 - tripBean.m_nCoupon;
                coupTextView.setText("-" + discount + "%");
            }
            imgView.setVisibility(View.VISIBLE);
            netImageView.setVisibility(View.GONE);
            // Price text and unit come from Tools.setPrice on the priceView that was made visible
            // at inflation.
            Tools.setPrice(context, priceView, tripBean.m_nPrice, tripBean.m_nUnit, true, false, true);
            // The gift amount comes from Tools.operFloat with the price, 0.13f and
            // CommonConstant.FLOATMUL. It is formatted with the item's unit and placed into the
            // gift string resource. One summary line is then given up to make room for it.
            if (tripBean.m_nPrice > 0 && isTrip) {
                float operFloat = Tools.operFloat(tripBean.m_nPrice, 0.13f, CommonConstant.FLOATMUL);
                String boobuzGift = UnitConvert.getShowPriceWithUnit(operFloat, tripBean.m_nUnit, false, true);
                giftTv.setText(String.format(context.getString(com.dorlanor.R.string.sBoobuzGift), boobuzGift));
                giftTv.setVisibility(View.VISIBLE);
                contentDescView.setMaxLines(1);
            } else {
                contentDescView.setMaxLines(2);
                giftTv.setVisibility(View.GONE);
            }

            // Chooses between the local image view and the network image view; both are reset to
            // their defaults just above so recycled rows start from a known state.
            PoiUtils.setPoiListImage(context, bitmapUtils, position, tripBean, imgView, netImageView);

            // Forwards taps on the network image to imgView, so both images share one click
            // handler.
            netImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgView.performClick();
                }
            });
            // Casts context to Activity, so the adapter must be built with an Activity context.
            // The isTrip branches make the same call with the row position. The list is converted
            // with PoiLogic.recommendPOI2InfoBarList on every click.
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Skips the call when the list has been emptied or is null, for example after
                    // addDatas with no results.
                    if (tripBeans != null && tripBeans.size() > 0) {
                        if (isTrip) {
                            SearchLogic.getInstance().clickItemIntentLogic((Activity) context, PoiLogic.getInstance().recommendPOI2InfoBarList(tripBeans, null, typeName, true),
                                    PoiLogic.getInstance().recommendPOI2InfoBar(tripBean, null, typeName, true), 1, position);
                        } else {
                            SearchLogic.getInstance().clickItemIntentLogic((Activity) context, PoiLogic.getInstance().recommendPOI2InfoBarList(tripBeans, null, typeName, true),
                                    PoiLogic.getInstance().recommendPOI2InfoBar(tripBean, null, typeName, true), 1, position);
                        }

                    }
                }
            });
            // Same guard and conversion as the image click, but opens the full POI info view
            // through clickItemShowFullPoiInfo.
            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (tripBeans != null && tripBeans.size() > 0) {
                        if (isTrip) {
                            SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) context, PoiLogic.getInstance().recommendPOI2InfoBarList(tripBeans, null, typeName, true),
                                    PoiLogic.getInstance().recommendPOI2InfoBar(tripBean, null, typeName, true), 1, position);
                        } else {
                            SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) context, PoiLogic.getInstance().recommendPOI2InfoBarList(tripBeans, null, typeName, true),
                                    PoiLogic.getInstance().recommendPOI2InfoBar(tripBean, null, typeName, true), 1, position);
                        }
                    }
                }
            });

        }
    }
}
