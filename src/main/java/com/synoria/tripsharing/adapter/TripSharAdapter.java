/*
 * Binds a list of trip-sharing entries to list rows, showing for each entry the sharer's avatar,
 * gender and country icons, title, price, reads and likes, distance from a stored center point,
 * stay dates, offer text, original price with a discount badge, and a horizontal photo strip. The
 * owner supplies data through setData, refreshData, loadMoreData or addDatas, and may register a
 * ListView and ScrollToLastCallback so binding can report when the user nears the end of the list.
 * getView reuses row views through ViewHolder, whose fillItemView fills every widget from one
 * TripSharBean and wires the clicks. The center point comes from CTopWnd.GetPosition at
 * construction and can be replaced later by setCenter or addDatas.
 */
package com.synoria.tripsharing.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.tripsharing.bean.TripSharBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CustomLayoutManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Row adapter for trip-sharing entries; mList is the backing list and is modified in place by most
 * data methods, so a list handed in by the caller is shared with the adapter.
 */
public class TripSharAdapter extends BaseAdapter {
    private Context mContext;
    private List<TripSharBean> mList;
    private ListView mListView;
    private BitmapUtils bitmapUtils;
    private LayoutInflater mInflater;
    private ScrollToLastCallback callback;
    /**
     * Center coordinates that every row's distance text is measured from; the row click handler
     * uses a fresh CTopWnd position instead.
     */
    private float centerx;
    private float centery;
    /**
     * Starts at -1 and is only stored by setSharType.
     */
    private int sharType = -1;

    public TripSharAdapter(Context context, List<TripSharBean> list) {

        mList = list;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
        // The initial center is the current CTopWnd position, so distances are valid even before
        // setCenter or addDatas is called.
        MPoint mPoint = CTopWnd.GetPosition();
        centerx = mPoint.x;
        centery = mPoint.y;
    }

    public void setSharType(int sharType) {
        this.sharType = sharType;
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    public void setCallback(ScrollToLastCallback callback) {
        this.callback = callback;
    }

    public void setData(List<TripSharBean> list) {
        // Empties the previous list object before swapping in the new one, so any other holder of
        // that old list also sees it emptied.
        mList.clear();
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Copies into the existing list in place and, unlike loadMoreData, sends no change
     * notification.
     */
    public void refreshData(List<TripSharBean> refreshData) {
        mList.clear();
        mList.addAll(refreshData);
    }

    public void loadMoreData(List<TripSharBean> loadMore) {
        mList.addAll(loadMore);
        notifyDataSetChanged();
    }

    public void clearList() {
        mList.clear();
    }

    public List<TripSharBean> getTripBeans() {
        return mList;
    }

    public void setCenter(float centerx, float centery) {
        this.centerx = centerx;
        this.centery = centery;
    }

    public List<TripSharBean> getmList() {
        return mList;
    }

    public void setmList(List<TripSharBean> mList) {
        this.mList = mList;
    }

    /**
     * Page 1 replaces the contents and any other page appends; for example pageNum 1 with a null
     * or empty list leaves the adapter empty, while pageNum 3 with an empty list changes nothing
     * but the center.
     */
    public void addDatas(List<TripSharBean> datas, int pageNum, MPoint point) {
        // The center is updated before the notification so rows redrawn for the new data measure
        // distance from this point.
        centerx = point.x;
        centery = point.y;
        if(pageNum != 1){
            if(datas != null && datas.size() > 0){
                mList.addAll(datas);
            }
        }else{
            mList.clear();
            if(datas != null && datas.size() > 0){
                mList.addAll(datas);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder = null;
        // A new row inflates the layout once and caches its child views in a ViewHolder stored as
        // the tag; recycled rows just read the tag back.
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_tripshar, null);
            vHolder.rootView = (RelativeLayout) convertView.findViewById(com.dorlanor.R.id.root_view);
            vHolder.ivTripsharUserimg = (SimpleDraweeView) convertView.findViewById(R.id.iv_tripshar_userimg);
            vHolder.tvTripsharUsername = (TextView) convertView.findViewById(R.id.tv_tripshar_username);
            vHolder.ivTripsharUsersex = (SimpleDraweeView) convertView.findViewById(R.id.iv_tripshar_usersex);
            vHolder.ivTripsharUsercountry = (SimpleDraweeView) convertView.findViewById(R.id.iv_tripshar_usercountry);
            vHolder.tvTripsharPrice = (TextView) convertView.findViewById(R.id.tv_tripshar_price);
            vHolder.tvTripsharTitle = (TextView) convertView.findViewById(R.id.tv_tripshar_title);
            vHolder.layoutHotelCoupon = (LinearLayout) convertView.findViewById(com.dorlanor.R.id.layout_hotel_coupon);
            vHolder.textviewOriginalPrice = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_original_price);
            // Sets the paint flags to strike-through, so the original price is drawn crossed out
            // in every row using this view.
            vHolder.textviewOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            vHolder.couponText = (TextView) convertView.findViewById(com.dorlanor.R.id.coupon_text);
            vHolder.tvTripsharChecktype = (TextView) convertView.findViewById(R.id.tv_tripshar_checktype);
            vHolder.tvTripsharCountent = (TextView) convertView.findViewById(R.id.tv_tripshar_countent);
            vHolder.distanceView = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_distance);
            vHolder.readNumber = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_read);
            vHolder.likeNumber = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_like);
            vHolder.divide = convertView.findViewById(R.id.divide);
            vHolder.recyclerView = (RecyclerView) convertView.findViewById(R.id.trip_share_recycler);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        // Fires the near-end callback when the last visible position lies within 20 of the item
        // count; with 50 items and last visible 35, 30 <= 35 <= 50 holds, so every row bound in
        // that state triggers the callback again.
        if(mListView != null && callback != null){
            int end = mListView.getLastVisiblePosition();
            if((getCount() - 20) <= end && end <= getCount()){
                callback.onScrollToLast(position);
            }
        }

        final TripSharBean tripSharBean = mList.get(position);
        vHolder.fillItemView(tripSharBean, position);
        return convertView;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they are not stable across data changes.
        return position;
    }

    /**
     * Caches one row's child views; fillItemView and fillPicture rebind them from scratch each
     * time the row is reused.
     */
    public class ViewHolder {
        private RelativeLayout rootView;
        private SimpleDraweeView ivTripsharUserimg;
        private TextView tvTripsharUsername;
        private SimpleDraweeView ivTripsharUsersex;
        private SimpleDraweeView ivTripsharUsercountry;
        private TextView tvTripsharPrice;
        private TextView tvTripsharTitle;
        private LinearLayout layoutHotelCoupon;
        private TextView couponText;
        private TextView textviewOriginalPrice;
        private TextView tvTripsharChecktype;
        private TextView tvTripsharCountent;
        private TextView tvTripsharSource;
        private TextView distanceView, readNumber, likeNumber;
        public RecyclerView recyclerView;
        private View divide;

        /** 填充数据 **/
        private void fillItemView(final TripSharBean tripSharBean, final int position) {
            // All user fields, including the avatar click, are only set when the bean carries user
            // info.
            BoobuzInfoBean boobuzInfoBean = tripSharBean.getBoobuzInfoBean();
            if (boobuzInfoBean != null) {
                Debuglog.i("TripSharAdapter中显示name", "" + boobuzInfoBean.getNickname() + "=======" + boobuzInfoBean.getId());
                if (boobuzInfoBean.getNickname().equals("")) {
                    tvTripsharUsername.setText("用户名是空");
                } else {
                    tvTripsharUsername.setText(boobuzInfoBean.getNickname());
                }
                if (boobuzInfoBean != null && !"".equals(boobuzInfoBean.getImage())) {
                    ImageLoader.loadImage(ivTripsharUserimg,boobuzInfoBean.getImage());
                    Debuglog.i("TripSharAdapter中显示头像", "url="+boobuzInfoBean.getImage()+"=======" + boobuzInfoBean.getId());
                } else {
                    ImageLoader.loadDrawable(ivTripsharUserimg,com.dorlanor.R.drawable.login_nophoto);
                    Debuglog.i("TripSharAdapter中显示头像", "空" + "==========url="+boobuzInfoBean.getImage()+"=======" + boobuzInfoBean.getId());
                }
                ivTripsharUserimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tools.jump2BoobuzPage(mContext, tripSharBean.getUserId());
                    }
                });
                // Gender 1 and 2 pick the male and female icons; any other value removes the icon
                // from the layout.
                switch (boobuzInfoBean.getGender()) {
                    case 1:
                        ivTripsharUsersex.setVisibility(View.VISIBLE);
                        ImageLoader.loadDrawable(ivTripsharUsersex,com.dorlanor.R.drawable.icon_male);
                        break;
                    case 2:
                        ivTripsharUsersex.setVisibility(View.VISIBLE);
                        ImageLoader.loadDrawable(ivTripsharUsersex,com.dorlanor.R.drawable.icon_female);
                        break;
                    default:
                        ivTripsharUsersex.setVisibility(View.GONE);
                        break;
                }
                if (!TextUtils.isEmpty(boobuzInfoBean.getCountry())) {
                    // The country string must hold an integer; for a value such as 12 the drawable
                    // named country_12 is looked up by name, and getIdentifier returns 0 when no
                    // such drawable exists.
                    int nCountry = Integer.parseInt(boobuzInfoBean.getCountry());
                    int usercouryId = mContext.getResources().getIdentifier("country_" + nCountry, "drawable", mContext.getPackageName());
                    ImageLoader.loadDrawable(ivTripsharUsercountry,usercouryId);
                }
            }
            tvTripsharTitle.setText(tripSharBean.getSharingName());
            float sharePrice = tripSharBean.getSharingPrice();
            int sharePriceUnit = UnitConvert.getCurrencyByStr(tripSharBean.getCurrency());
            Tools.setPrice(mContext, tvTripsharPrice, sharePrice, sharePriceUnit, false, false, true);
            likeNumber.setText("" + tripSharBean.getLikeNum());
            readNumber.setText("" + tripSharBean.getReadNum());
            // 距离中心城市
            String disStr = SearchLogic.getInstance().getDis((float) tripSharBean.getX(), (float) tripSharBean.getY(), centerx, centery);
            Debuglog.i("显示的位置", "=======" + disStr);
            tripSharBean.setDistance(disStr);
            distanceView.setText(disStr);
            // 显示入住时间
            if (tripSharBean.getCheckOutDate() != null) {
                tvTripsharChecktype.setText(
                        mContext.getString(com.dorlanor.R.string.sCampingCheckInDate) + ": " + tripSharBean.getCheckInDate() +
                                ", " + mContext.getString(com.dorlanor.R.string.sCampingCheckOutDate) + ": " + tripSharBean.getCheckOutDate());
            } else {
                tvTripsharChecktype.setText(
                        mContext.getString(com.dorlanor.R.string.sCampingCheckInDate) + ": " + tripSharBean.getCheckInDate());
            }
            // 显示原价和折扣价
            TripSharBean.AdditionInfoBean additionInfoBean = tripSharBean.getAdditionInfo();
            if (additionInfoBean != null) {
                // 显示Offer
                if (!TextUtils.isEmpty(additionInfoBean.getYourOffer())) {
                    tvTripsharCountent.setText(additionInfoBean.getYourOffer());
                    tvTripsharCountent.setVisibility(View.VISIBLE);
                } else {
                    tvTripsharCountent.setVisibility(View.GONE);
                }

                // 原价
                float originalPrice = additionInfoBean.getTotalPrice();
                String originalPriceUnitStr = additionInfoBean.getTotalPriceCurrency();
                // A zero original price hides the text with INVISIBLE, which keeps the row layout
                // from shifting.
                if (originalPrice != 0) {
                    int unit = UnitConvert.getCurrencyByStr(originalPriceUnitStr);
                    Tools.setPrice(mContext, textviewOriginalPrice, originalPrice, unit, false, false, true);
                    textviewOriginalPrice.setVisibility(View.VISIBLE);
                } else {
                    textviewOriginalPrice.setVisibility(View.INVISIBLE);
                }
                // 当前分享价格为 sharePrice，折扣比例
                int coupon = 100 - (int) ((sharePrice * 100) / originalPrice);
                // Coupons of 1 or less are hidden, so a share price of 99.5 against 100 (coupon 1)
                // shows no badge.
                if (coupon > 1) {// 当有折扣的时候才会显示折扣标识
                    couponText.setVisibility(View.VISIBLE);
                    // Reached when the share price is under 1% of the original, e.g. 0.5 against
                    // 100 gives 0 and coupon 100, which is displayed as -99%.
                    if (coupon == 100) {
                        couponText.setText("-99%");
                    } else {
                        couponText.setText("-" + coupon + "%");
                    }
                } else {
                    couponText.setVisibility(View.GONE);
                }
            } else {
                // Without addition info the coupon badge is hidden.
                couponText.setVisibility(View.GONE);
                tvTripsharCountent.setVisibility(View.INVISIBLE);
                textviewOriginalPrice.setVisibility(View.INVISIBLE);
            }

            fillPicture(tripSharBean, position);

            // A second end check, true only when the last item is visible; together with the check
            // in getView the callback can run twice for one bind.
            if(mListView != null && callback != null){
                int end = mListView.getLastVisiblePosition();
                if(end == getCount()-1){
                    callback.onScrollToLast(position);
                }
            }


            // Each bind installs a fresh listener capturing this bean and position, replacing the
            // one from the row's previous use.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole current list is copied into the application-wide list, reusing the
                    // existing LinkedList when there is one.
                    if (SynoriaApplication.tripSharBeanList == null) {
                        SynoriaApplication.tripSharBeanList = new LinkedList<>();
                        SynoriaApplication.tripSharBeanList.addAll(mList);
                    } else {
                        SynoriaApplication.tripSharBeanList.clear();
                        SynoriaApplication.tripSharBeanList.addAll(mList);
                    }
                    // Distances in the shared copy are recomputed from the current CTopWnd
                    // position, not from centerx and centery, and are written back into the shared
                    // bean objects.
                    for (int i = 0; i < SynoriaApplication.tripSharBeanList.size(); i++) {
                        MPoint mPoint = CTopWnd.GetPosition();
                        TripSharBean bean = SynoriaApplication.tripSharBeanList.get(i);
                        String dis = SearchLogic.getInstance().getDis((float) bean.getX(), (float) bean.getY(), mPoint.x, mPoint.y);
                        SynoriaApplication.tripSharBeanList.get(i).setDistance(dis);
                    }
                    // mContext is cast to Activity here, so the adapter must be built with an
                    // Activity context for row clicks to work; the full list and the clicked bean
                    // are converted to info-bar form along with the position.
                    SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().tripShareList2Infobar(mList, mContext), PoiLogic.getInstance().tripShareBean2Infobar(mList.get(position), mContext), 1, position);
                }
            });

        }

        /**
         * Each bind creates a new horizontal layout manager and photo adapter, so the strip never
         * keeps state from a recycled row.
         */
        public void fillPicture(TripSharBean bean, int pos) {
            final List<PhotoInfo> photos = bean.getPhotos();
            if (photos != null && photos.size() != 0) {
                recyclerView.setVisibility(View.VISIBLE);
                CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(photos, mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                // Tapping a photo opens ImgPreviewActivity with the tapped index, the whole photo
                // list and the detail title as extras.
                adapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent it = new Intent(mContext, ImgPreviewActivity.class);
                        it.putExtra("clickPos", position);
                        // The cast requires the runtime list returned by getPhotos to be
                        // Serializable for the Intent extra.
                        it.putExtra("linePictures", (Serializable) photos);
                        it.putExtra("title", mContext.getString(com.dorlanor.R.string.sExperienceDetail));
                        mContext.startActivity(it);
                    }
                });
            } else {
                // Without photos the strip stays INVISIBLE, keeping its space, and gets an adapter
                // built with a null list so nothing left from a previous row is shown.
                recyclerView.setVisibility(View.INVISIBLE);
                CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(null, mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                recyclerView.setVisibility(View.INVISIBLE);

            }
        }
    }


}
