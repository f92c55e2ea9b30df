/*
 * Shows a list of bookable products, where each row has a photo, a name, detail text, rating
 * fields and a quantity counter that feeds a shared cart total. getView reuses rows through a
 * ViewHolder kept in the row view's tag. It fills the picture, then wires the counter, then fills
 * the text and counter state, in that order. Counter changes update the static CartUtils.cartPrice
 * and are passed on to an OnCountChangedListener. Row taps go to an OnItemViewClickListerner.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.buz.R;
import com.synoria.map.Utils;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Tools;
import com.synoria.views.AddCountView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class BoobuzProductAdapter extends BaseAdapter {
    /**
     * May be null, in which case getCount reports an empty list.
     */
    private List<POIDetailBookInfoBean> bookInfos;
    private Context mContext;
    private BitmapUtils bitmapUtils;

    private String hotelId;
    private boolean bPayNow;
    private ProductIntentBean productIntentBean;

    public void setProductIntentBean(ProductIntentBean productIntentBean) {
        this.productIntentBean = productIntentBean;
    }

    /**
     * Replaces the whole list reference rather than appending to it, and notifyDataSetChanged
     * makes the list rebind its visible rows.
     */
    public void addDatas(List<POIDetailBookInfoBean> bookInfos) {
        this.bookInfos = bookInfos;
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

    public BoobuzProductAdapter(Context context, List<POIDetailBookInfoBean> bookInfos) {
        this.bookInfos = bookInfos;
        this.mContext = context;
        // The field is still null when passed in; the instance returned here is the loader
        // fillProductPic later uses for thumbnails.
        bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils, true, Tools.getPhotoPath(mContext));
    }

    @Override
    public int getCount() {
        return bookInfos == null ? 0 : bookInfos.size();
    }

    private int poiType;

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
        // The position doubles as the item id, so ids follow list order rather than the product.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

            // Child views are looked up only for a newly inflated row; a recycled row gets its
            // holder back from the tag stored below.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_boobuz_product_list, null);
                holder.nameTv = (TextView) convertView.findViewById(R.id.res_content_title);
                holder.priceTv = (TextView) convertView.findViewById(R.id.res_detail_price);
                holder.resDesc = (TextView) convertView.findViewById(R.id.res_content_desc);
                holder.hotelImg = (ImageView) convertView.findViewById(R.id.res_content_pic);
                holder.couponText = (TextView) convertView.findViewById(com.dorlanor.R.id.coupon_text);
                holder.cartView = (AddCountView) convertView.findViewById(R.id.cartview);
                holder.optionTv = (TextView) convertView.findViewById(R.id.textview_options);
                holder.score = (RatingBar) convertView.findViewById(R.id.reservation_rating);
                holder.avisText = (TextView) convertView.findViewById(R.id.avisNum);
                holder.playImg = (ImageView) convertView.findViewById(R.id.imageview_play_video);

                holder.netImg = (ImageView) convertView.findViewById(R.id.res_content_pic_net);
                holder.peopleImgeView = (ImageView) convertView.findViewById(R.id.imageview_people);
                holder.peopleLayout = convertView.findViewById(R.id.layout_people);
                holder.roomRemainTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_room_remain);
                holder.origalPriceTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_original_price);
                holder.couponLayout = convertView.findViewById(R.id.layout_coupon);
                holder.giftTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_boobuz_gift);
                holder.freeCancelTv = (TextView) convertView.findViewById(R.id.textview_free_cancellation);
                holder.payLaterTv = (TextView) convertView.findViewById(R.id.textview_pay_later);
                holder.ratingLayout = convertView.findViewById(R.id.rating);
                holder.productImg = (SimpleDraweeView) convertView.findViewById(R.id.iv_product_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled row could still hold the previous product's description, so it is cleared
            // before the new bean is bound.
            holder.resDesc.setText("");
        final POIDetailBookInfoBean bean = bookInfos.get(position);
        // Order matters here. setCountListener sets the visibility of the options text and the
        // counter, and fillOnLineProduct then shows the counter again except where the options
        // text took over.
        holder.fillProductPic(bean, position);
        convertView.setClickable(true);
        holder.setCountListener(bean, position);
        holder.fillOnLineProduct(bean, position);
        // A new listener is attached on every bind, so the click reports the position this row
        // shows now, not the one it was first inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListerner != null) {
                    buttonClickListerner.viewClick(position, false);
                }
            }
        });
        return convertView;
    }

    /**
     * Both fields belong to the adapter and are shared by all rows; cartBean holds whatever
     * CartBean the latest counter change in any row built.
     */
    private OnCountChangedListener onChangedListener;
    private CartBean cartBean;

    public void setOnCountChangedListener(OnCountChangedListener onChangedListener) {
        this.onChangedListener = onChangedListener;
    }

    /**
     * An inner class rather than a static one, so it reads the adapter's mContext, bitmapUtils,
     * listeners and cartBean directly.
     */
    public class ViewHolder {

        TextView nameTv;
        TextView priceTv;
        TextView resDesc;
        ImageView hotelImg;
        TextView couponText;
        AddCountView cartView;
        TextView optionTv;
        RatingBar score;
        TextView avisText;
        ImageView playImg;
        ImageView netImg;
        View peopleLayout;
        ImageView peopleImgeView;
        TextView roomRemainTv;
        TextView origalPriceTv;
        View couponLayout;
        TextView giftTv;
        TextView freeCancelTv;
        TextView payLaterTv;
        View ratingLayout;
        SimpleDraweeView productImg;

        

        public void fillOnLineProduct(POIDetailBookInfoBean bean, int position) {
            // The remaining-room text, coupon layout, rating bar and review count are hidden on
            // every bind; the rating and review text are still filled below.
            roomRemainTv.setVisibility(View.GONE);
            resDesc.setMaxLines(2);
            nameTv.setText(bean.m_PartnerName);
            couponLayout.setVisibility(View.GONE);
            resDesc.setText(bean.m_Detailinfo);
            score.setVisibility(View.GONE);
            avisText.setVisibility(View.GONE);
            // setFlags replaces the paint flags with strike-through alone, so the original price
            // is drawn crossed out.
            origalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            score.setRating(bean.m_fRank);
            avisText.setText(bean.m_nReviewNumber + mContext.getString(com.dorlanor.R.string.sAvis));
            // This local shadows the adapter's cartBean and only serves as the lookup key for
            // CartUtils.getProductCount. A selected count of 3 is copied into it, while 0 leaves
            // the CartBean's default count.
            CartBean cartBean = new CartBean();
            cartBean.setProductId(bean.m_lProductId);
            cartBean.setType(0);
            cartBean.setUnit(bean.m_nUnit);
            cartBean.setName(bean.m_PartnerName);
            if (bean.m_nSelectCount > 0) {
                cartBean.setCount(bean.m_nSelectCount);
            }
            cartView.setCount(CartUtils.getProductCount(cartBean));
            // This runs after setCountListener in getView, so the counter is kept hidden where
            // setCountListener hid it in favour of the options text.
            if (!(bean.m_bHasOptions && bean.m_MultiOptionsArray == null && !bean.m_bIsLocal)) {
                cartView.setVisibility(View.VISIBLE);
            }

        }


        public void fillProductPic(POIDetailBookInfoBean bean, int position) {
            this.netImg.setTag(position);
            hotelImg.setTag(position);
            // A null or empty photo list, or any other failure while reading the first photo,
            // drops to the catch and shows the default room drawable.
            try {
                PhotoInfo photoInfo = bean.m_strOnlineUrl.get(0);
                // The play icon appears only when the first photo carries a non-empty video url.
                if (!TextUtils.isEmpty(photoInfo.getVideoUrl())) {
                    playImg.setVisibility(View.VISIBLE);
                } else {
                    playImg.setVisibility(View.GONE);
                }

                bitmapUtils.display(hotelImg, photoInfo.getThumUrl());
            } catch (Exception e) {
                hotelImg.setImageDrawable(mContext.getResources().getDrawable(com.dorlanor.R.drawable.defaultroom));
            }
        }

        public void setCountListener(final POIDetailBookInfoBean bean, final int position) {
            // There are three cases. With options and no multi-options array on a non-local
            // product, the options text replaces the counter. With the same options state on a
            // local product, nothing changes here. Otherwise the counter shows and the options
            // text hides.
            if (bean.m_bHasOptions && bean.m_MultiOptionsArray == null) {
                if (!bean.m_bIsLocal) {
                    optionTv.setVisibility(View.VISIBLE);
                    cartView.setVisibility(View.GONE);
                }
            } else {
                optionTv.setVisibility(View.GONE);
                cartView.setVisibility(View.VISIBLE);
            }
            // A final copy lets the anonymous listener hand this row's counter view to
            // onChangedListener.
            final AddCountView addCountView = cartView;
            cartView.setOnCountSelectedListener(new AddCountView.OnCountSelectedListener() {
                @Override
                public void countSelect(int count, boolean bAdd) {
                    // Storing the count on the bean means the next bind of this row passes it to
                    // fillOnLineProduct's cart lookup.
                    bean.m_nSelectCount = count;
                    // A fresh CartBean is built on every change and kept in the adapter field,
                    // replacing the one from any earlier change.
                    cartBean = new CartBean();
                    cartBean.setProductId(bean.m_lProductId);
                    cartBean.setType(0);
                    cartBean.setUnit(bean.m_nUnit);
                    cartBean.setName(bean.m_PartnerName);
                    cartBean.setPrice(bean.m_fPrice);
                    // The first online photo is read only when the photo list has one, so an
                    // empty or null list leaves the room url unset.
                    if (bean.m_strOnlineUrl != null && !bean.m_strOnlineUrl.isEmpty()) {
                        cartBean.setRoomUrl(bean.m_strOnlineUrl.get(0).getThumUrl());
                    }
                    cartBean.setBookInfoStr(bean.m_Detailinfo);
                    cartBean.setCoupon(bean.m_nCoupon);
                    cartBean.setPoiDetailBookInfoBean(bean);
                    cartBean.setCount(count);
                    // Update the cart total with the coupon-discounted price, never below zero
                    if (bAdd) {
                        // When adding, a negative total is reset before the addition. When
                        // removing, the total is clamped after the subtraction.
                        if (CartUtils.cartPrice < 0) {
                            CartUtils.cartPrice = 0;
                        }
                        // m_nCoupon is used as a percent off. For a price of 200 and coupon 15,
                        // the total grows by 200 * 85 / 100.0f = 170.
                        CartUtils.cartPrice += bean.m_fPrice * (100 - bean.m_nCoupon) / 100.0f;
                    } else {
                        // Each callback moves the total by one discounted unit, whatever the new
                        // count is; only bAdd picks the direction.
                        CartUtils.cartPrice -= bean.m_fPrice * (100 - bean.m_nCoupon) / 100.0f;
                        if (CartUtils.cartPrice < 0) {
                            CartUtils.cartPrice = 0;
                        }
                    }
                    // The listener gets the counter view, the bean, the newly built CartBean, the
                    // new count and the direction.
                    if (onChangedListener != null) {
                        onChangedListener.countChange(addCountView, bean, cartBean,  count, bAdd);
                    }
                }
            });
        }

    }

    /**
     * When this is null, getView's click handler ignores row taps.
     */
    private OnItemViewClickListerner buttonClickListerner;

    public interface OnItemViewClickListerner {
        /**
         * getView always passes false for bIsRoom.
         */
        public void viewClick(int position, boolean bIsRoom);
    }

    public void setOnItemViewClickListerner(OnItemViewClickListerner buttonClickListerner) {
        this.buttonClickListerner = buttonClickListerner;
    }

    public interface OnCountChangedListener {
        /**
         * Called after the bean's count and CartUtils.cartPrice have already been updated.
         */
        public void countChange(AddCountView addCountView, POIDetailBookInfoBean bean, CartBean cartBean, int count, boolean bAdd);
    }
}
