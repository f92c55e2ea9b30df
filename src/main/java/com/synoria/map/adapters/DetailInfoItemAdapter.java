/*
 * Adapter for a point-of-interest detail list, where each DetailInfoBean's viewType picks both the
 * row layout in onCreateViewHolder and the fill method in onBindItemHolder. There are three kinds
 * of rows. Card rows for nearby items are rebound from their bean on every bind. Title rows show a
 * section heading, a "more" marker derived from counts over the whole list, and a click that opens
 * a fuller list. Container rows host one custom section view, built on the first bind and guarded
 * by a per-section loaded flag. Data setters store their values in fields and, if the section view
 * already exists, push them to it at once, so they may run before or after the row binds.
 * setReservationData, setDetailItemView, setInformationData and setTripInfos only store values, so
 * they must run before their rows first bind to take effect.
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

import com.common.utils.tools.Jump2TripUtils;
import com.synoria.CTopWnd;
import com.synoria.bean.DetailInfoBean;
import com.synoria.bean.MPoint;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.buz.R;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.PlaceNearbyActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.JumpUtils;
import com.synoria.utils.Tools;
import com.synoria.views.BoobuzProfileView;
import com.synoria.views.DetailInfoItemView;
import com.synoria.views.PoiDetailViews.InformationView;
import com.synoria.views.PoiDetailViews.ReservationView;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.synoria.views.PoiDetailViews.TravelBookView;
import com.synoria.views.PoiDetailViews.TripView;
import com.synoria.views.RecyclerView.ListBaseAdapter;
import com.synoria.views.RecyclerView.SuperViewHolder;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.LinkedList;
import java.util.List;

public class DetailInfoItemAdapter extends ListBaseAdapter<DetailInfoBean> {
    /**
     * Read once in the constructor and reused for every distance label, trip view and list jump
     * made by this adapter.
     */
    private MPoint mPoint;
    private InfoBarItem mInfoItem;
    private Context mContext;
    private LayoutInflater mInflater;
    private POIDetailInfoBean poiDetailInfoBean;
    private FilterConditionBean filterBean;
    private DetailViewCallBack detailCallBack;
    private DetailInfoItemView detailView;
    private BitmapUtils bitmapUtils;
    private InformationView cusInformationView;
	private ReservationView cusReservationView;

    private ReviewsView cusReviewView;
	private ProfileBean onLinPoiInfoBean;
    private PoiOnlineInfoBean poiOnlineInfoBean;
    private PoiGenInfoBean poiGenInfoBean;
    /**
     * Zero means no share-info code has been set; fillInformation forwards this value only when it
     * is non-zero.
     */
    private int updateCode;
    private View detailItemView;
    private View bottomView;
    private BoobuzProfileView boobuzProfileView;
    private BoobuzInfoBean boobuzInfoBean;
    private POIDetailInfoBean profileDetailBean;
    private TripPoiInfoBean[] tripInfos;
    private TripView tripView;
    private TravelBookDetailBean travelBookDetailBean;
    private TravelBookView travelBookView;
    /**
     * Each loaded flag turns true when its section view is first built and attached, and no shown
     * code clears it. Each section view is therefore created at most once per adapter, even if its
     * row binds again.
     */
    private boolean isFooterLoad = false;
    boolean isBoobuzProfileLoad = false;
    boolean isInformationLoaded = false;
    boolean isReservationLoad = false;
    boolean isTripLoaded = false;
    boolean isTravleBookLoad = false;
    boolean isReviewLoad = false;

    /**
     * The position is taken from CTopWnd.GetPosition() here, and only here, so distances keep
     * using this snapshot for the life of the adapter.
     */
    public DetailInfoItemAdapter(Context context, InfoBarItem infoBarItem ) {

        super(context);
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mPoint = CTopWnd.GetPosition();
        mInfoItem = infoBarItem;
    }

    public void setDetailItemView( View detailItemView){
        this.detailItemView = detailItemView;
    }
    /**
     * Only the profile view receives the new bean at once; the information, reservation, review
     * and trip views read poiDetailInfoBean only when they are first built.
     */
    public void setPoiDetailInfoBean(POIDetailInfoBean poiDetailInfoBean) {
        this.poiDetailInfoBean = poiDetailInfoBean;
        if (boobuzProfileView != null) {
            boobuzProfileView.setPoiDetailBean(this.poiDetailInfoBean);
        }
    }

    /**
     * Both beans are kept so that fillBoobuzProfile can replay them if the profile row has not
     * been bound yet.
     */
    public void setProfileDetailBean(POIDetailInfoBean profileDetailBean, BoobuzInfoBean boobuzInfoBean) {
        this.profileDetailBean = profileDetailBean;
        this.boobuzInfoBean = boobuzInfoBean;
        if (boobuzProfileView != null) {
            boobuzProfileView.fillMile(this.profileDetailBean, this.boobuzInfoBean);
        }
    }

    /**
     * Nothing is stored, so a date and people result that arrives before the reservation row has
     * been built is dropped.
     */
    public void setDateAndPeople(int requestCode, Intent data) {
        if (cusReservationView != null) {
            cusReservationView.setDateAndPeople(requestCode, data);
        }
    }

    /**
     * None of these values is forwarded to an existing view. fillReservation passes them to the
     * reservation view once, when it builds it, so this call must come before that row binds. The
     * bitmapUtils given here is also used by the card rows; if it is null, fillPlaceNearby
     * configures its own.
     */
    public void setReservationData(DetailViewCallBack detailCallBack, BitmapUtils bitmapUtils, DetailInfoItemView detailView, FilterConditionBean filterBean) {
        this.detailCallBack = detailCallBack;
        this.filterBean = filterBean;
        this.detailView = detailView;
        this.bitmapUtils = bitmapUtils;
    }

    public void setBottomView(View bottomView) {
        this.bottomView = bottomView;
        if (cusReservationView != null) {
            cusReservationView.setBottomView(bottomView);
        }
    }

    /**
     * Kept so that fillTravelBookView can apply it if the travel-book row binds later.
     */
    public void setTravelBookbean(TravelBookDetailBean travelBookDetailBean) {
        this.travelBookDetailBean = travelBookDetailBean;
        if (travelBookView != null) {
            travelBookView.setTravelBookBean(travelBookDetailBean);
        }
    }

    /**
     * Only stores the values; fillInformation, fillReservation and fillReview read them when their
     * views are first built.
     */
    public void setInformationData(POIDetailInfoBean poiDetailInfoBean, FilterConditionBean filterBean) {
        this.poiDetailInfoBean = poiDetailInfoBean;
        this.filterBean = filterBean;
    }

    public void setOnLinePoiInformation(PoiGenInfoBean poiGenInfoBean) {
        this.poiGenInfoBean = poiGenInfoBean;
        if (cusInformationView != null) {
            cusInformationView.setOnlineBaseData(poiGenInfoBean);
        }
    }

    public void setInformationPoiOnlineInfo(PoiOnlineInfoBean poiOnlineInfo) {
        this.poiOnlineInfoBean = poiOnlineInfo;
        if (cusInformationView != null) {
            cusInformationView.setPoiOnlineInfo(poiOnlineInfo);
        }
    }

    /**
     * Stored as well as forwarded, so that a view built later gets the same code, unless the code
     * is zero.
     */
    public void setIsShowShareInfo(int updateCode) {
        this.updateCode = updateCode;
        if (cusInformationView != null) {
            cusInformationView.setIsShowShareInfo(updateCode);

        }
    }

    public void setOnlinePhotoData(ProfileBean onlinePoiInfoBean) {
        onLinPoiInfoBean = onlinePoiInfoBean;
        if (cusInformationView != null) {
            cusInformationView.setOnlinePhotoData(onlinePoiInfoBean);

        }
    }

    /**
     * Read only by fillTrip when the trip view is first built; an array set after that does not
     * reach the view.
     */
    public void setTripInfos(TripPoiInfoBean[] tripInfos) {
        this.tripInfos = tripInfos;
    }


    @Override
    public int getItemViewType(int position) {
        // The bean's viewType is returned directly. The position must be a valid index into
        // mDataList, and the returned value drives both onCreateViewHolder and onBindItemHolder.
        return mDataList.get(position).viewType;
    }


    @Override
    public int getLayoutId() {
        // Rows are inflated in onCreateViewHolder below, which picks a layout for each view type
        // without reading this value.
        return 0;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        // Types 1, 2, 6, 7, 8, 9, 14 and 15 are item cards, and types 3, 4, 10 to 13 and 16 to 18
        // are section titles. Every other listed type is a container row for one section view. A
        // type not listed here, such as 23, gets no binding at all.
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 1:
            case 2:
            case 6:
            case 7:
            case 8:
            case 9:
            case 14:
            case 15:
                fillPlaceNearby(holder, position);
                break;
            case 3:
            case 4:
            case 10:
            case 11:
            case 12:
            case 13:
            case 16:
            case 17:
            case 18:
                fillTitle(holder, position);
                break;
            case 5:
                fillReview(holder, position);
                break;
            case 19:
                fillTravelBookView(holder, position);
                break;
            case 20:
                fillTrip(holder, position);
                break;
            case 21:
                fillReservation(holder, position);
                break;
            case 22:
                fillInformation(holder, position);
                break;
            case 24:
                fillBoobuzProfile(holder, position);
                break;
            case 25:
                fillFooterView(holder, position);
                break;
        }

    }

    /**
     * The footer layout is added into the container only on the first bind; later binds leave the
     * container as it is.
     */
    public void fillFooterView(SuperViewHolder holder, int position) {
        if (!isFooterLoad) {
            isFooterLoad = true;
            LinearLayout footerView = (LinearLayout) holder.getView(R.id.reviews_container);
            View footer = mInflater.inflate(com.dorlanor.R.layout.footer_view, null, false);
            footerView.addView(footer);
        }

    }

    /**
     * The profile view is built with whatever data has arrived so far. fillMile runs when either
     * bean is present, so one of its two arguments may be null. Data that arrives later reaches
     * this view through setPoiDetailInfoBean and setProfileDetailBean.
     */
    public void fillBoobuzProfile(SuperViewHolder holder, int position) {
        if (!isBoobuzProfileLoad) {
            isBoobuzProfileLoad = true;
            LinearLayout reviewContainer = (LinearLayout) holder.getView(R.id.reviews_container);
            boobuzProfileView = new BoobuzProfileView(mContext, mInfoItem);
            if (poiDetailInfoBean != null) {
                boobuzProfileView.setPoiDetailBean(poiDetailInfoBean);

            }
            if (profileDetailBean != null || boobuzInfoBean != null) {
                boobuzProfileView.fillMile(profileDetailBean, boobuzInfoBean);
            }
            reviewContainer.addView(boobuzProfileView);
        }

    }

    /**
     * Offline data is always set first, even if poiDetailInfoBean is still null. After that, each
     * online piece that the setters stored before this view existed is replayed, and each null
     * piece is skipped. Pieces that arrive later go straight to the view through the setters.
     */
    public void fillInformation(SuperViewHolder holder, int position) {
        if (!isInformationLoaded) {
            isInformationLoaded = true;
            cusInformationView = new InformationView(mContext, mInfoItem);
            cusInformationView.setOffineData(poiDetailInfoBean, filterBean, mPoint);
            if (poiGenInfoBean != null) {
                cusInformationView.setOnlineBaseData(poiGenInfoBean);
            }
            if (poiOnlineInfoBean != null) {
                cusInformationView.setPoiOnlineInfo(poiOnlineInfoBean);
            }
            if (onLinPoiInfoBean != null) {
                cusInformationView.setOnlinePhotoData(onLinPoiInfoBean);
            }
            if (updateCode != 0) {
                cusInformationView.setIsShowShareInfo(updateCode);
            }
            LinearLayout reviewContainer = (LinearLayout) holder.getView(R.id.reviews_container);
            reviewContainer.addView(cusInformationView);
        }
    }

    /**
     * detailItemView and the reservation data are handed over only here. The bottom view is
     * applied now if it was already set, and otherwise later through setBottomView.
     */
    public void fillReservation(SuperViewHolder holder, int position) {
        if (!isReservationLoad) {
            isReservationLoad = true;
            LinearLayout travelContainer = (LinearLayout) holder.getView(R.id.reviews_container);
            cusReservationView = new ReservationView(mContext);
            cusReservationView.setDetailItemView(detailItemView);
            if (bottomView != null) {
                cusReservationView.setBottomView(bottomView);
            }
            cusReservationView.setOfflineData(poiDetailInfoBean, mInfoItem, bitmapUtils, detailCallBack, detailView, filterBean);
            travelContainer.addView(cusReservationView);
        }
    }

    /**
     * tripInfos and poiDetailInfoBean are read only at this point, so later changes to those
     * fields do not reach the trip view.
     */
    public void fillTrip(SuperViewHolder holder, int position) {
        if (!isTripLoaded) {
            isTripLoaded = true;
            LinearLayout travelContainer = (LinearLayout) holder.getView(R.id.reviews_container);
            tripView = new TripView(mContext);
            tripView.setData(tripInfos, poiDetailInfoBean, mInfoItem, mPoint);
            travelContainer.addView(tripView);
        }

    }

    /**
     * Does nothing until the trip row has been bound and tripView exists.
     */
    public void clickTripRoutePlan() {
        if (tripView != null) {
            tripView.clickRoutePlan();
        }
    }


    /**
     * A travel-book bean set before this bind is applied here; one set afterwards is forwarded by
     * setTravelBookbean.
     */
    public void fillTravelBookView(SuperViewHolder holder, int position) {
        if (!isTravleBookLoad) {
            isTravleBookLoad = true;
            travelBookView = new TravelBookView(mContext, mInfoItem, mPoint);
            if (travelBookDetailBean != null) {
                travelBookView.setTravelBookBean(travelBookDetailBean);
            }
            LinearLayout travelContainer = (LinearLayout) holder.getView(R.id.reviews_container);
            travelContainer.addView(travelBookView);
        }
    }

    /**
     * The review view gets poiDetailInfoBean once, at creation. No setter updates this view
     * afterwards.
     */
    public void fillReview(SuperViewHolder holder, int position) {
        if (!isReviewLoad) {
            isReviewLoad = true;
            cusReviewView = new ReviewsView(mContext, mInfoItem);
            cusReviewView.setPoiInfoBeanData(poiDetailInfoBean);
            LinearLayout reviewContainer = (LinearLayout) holder.getView(R.id.reviews_container);
            reviewContainer.addView(cusReviewView);

        }
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card layout is inflated first and kept for card types and for unknown types. Any
        // other type replaces it with its own layout. Inflating with a null root means the root
        // view's own layout_ attributes from the XML are not applied.
        View view = mInflater.inflate(R.layout.poi_nearby_place_item_layout, null);
        SuperViewHolder holder = null;
        switch (viewType) {
            case 1:
            case 2:
            case 6:
            case 7:
            case 8:
            case 9:
            case 14:
            case 15:
                holder = new SuperViewHolder(view);
                break;
            case 3:
            case 4:
            case 10:
            case 11:
            case 12:
            case 13:
            case 16:
            case 17:
            case 18:
                view = mInflater.inflate(R.layout.common_title, null);
                holder = new SuperViewHolder(view);
                break;
            case 5:
                // Every container type (5, 19, 20, 21, 22, 24, 25) uses review_container, which
                // provides the reviews_container LinearLayout that the fill methods add their
                // section views into.
                view = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(view);
                break;
            case 19:
                view = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(view);
                break;
            case 20:
                view = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(view);
                break;
            case 21:
                view = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(view);
                break;
            case 22:
                view = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(view);
                break;
            case 24:
                view = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(view);
                break;
            case 25:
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
     * Each title type counts its matching card type across the whole data list, so one bind scans
     * every row. The "more" marker is only ever made visible here; otherwise it keeps its state
     * from the layout or an earlier bind.
     */
    public void fillTitle(SuperViewHolder holder, int position) {
        final DetailInfoBean bean = mDataList.get(position);
        View titleView = holder.getView(R.id.title_layout);
        TextView textView = (TextView) holder.getView(R.id.title_text);
        View view_more = holder.getView(R.id.view_more);
        switch (bean.viewType) {
            case 3:
                textView.setText(mContext.getString(com.dorlanor.R.string.sPlaceNearby));
                // For example, if the list holds rows of types 3, 1, 1, 1, 1, 1, then five type-1
                // rows meet the threshold of 5 and the marker is shown; with four, it stays as it
                // was.
                int placeNearcountData = 0;
                for (int i = 0; i < getDataList().size(); i++) {
                    if (getDataList().get(i).viewType == 1)
                        placeNearcountData++;
                }
                if (placeNearcountData >= 5)
                    view_more.setVisibility(View.VISIBLE);
                // Nearby places and nearby partners open the same activity; the boolean extra,
                // true here, tells it which one to show.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PlaceNearbyActivity.class);
                        intent.putExtra("infoItem", mInfoItem);
                        intent.putExtra("isPlaceNearby", true);
                        mContext.startActivity(intent);
                    }
                });
                break;
            case 4:
                textView.setText(mContext.getString(com.dorlanor.R.string.sPartnerNearby));
                int partnerNeaCount = 0;
                for (int i = 0; i < getDataList().size(); i++) {
                    if (getDataList().get(i).viewType == 2)
                        partnerNeaCount++;
                }
                if (partnerNeaCount >= 5)
                    view_more.setVisibility(View.VISIBLE);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PlaceNearbyActivity.class);
                        intent.putExtra("infoItem", mInfoItem);
                        intent.putExtra("isPlaceNearby", false);
                        mContext.startActivity(intent);
                    }
                });
                break;
            // Attractions, restaurants, hotels and shopping use a threshold of 3 against card
            // types 7, 8, 9 and 6. Each one passes its own fixed number to jump2TripRecPoiList
            // together with the stored position.
            case 10:
                textView.setText(mContext.getString(com.dorlanor.R.string.sAttraction));
                int attractionCount = 0;
                for (int i = 0; i < getDataList().size(); i++) {
                    if (getDataList().get(i).viewType == 7)
                        attractionCount++;
                }
                if (attractionCount >= 3)
                    view_more.setVisibility(View.VISIBLE);

                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JumpUtils.jump2TripRecPoiList(mContext, mPoint, 7);
                    }
                });
                break;
            case 11:
                textView.setText(mContext.getString(com.dorlanor.R.string.sRestaurant));
                int resCount = 0;
                for (int i = 0; i < getDataList().size(); i++) {
                    if (getDataList().get(i).viewType == 8)
                        resCount++;
                }
                if (resCount >= 3)
                    view_more.setVisibility(View.VISIBLE);

                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JumpUtils.jump2TripRecPoiList(mContext, mPoint, 5);
                    }
                });
                break;
            case 12:
                textView.setText(mContext.getString(com.dorlanor.R.string.sHotel));
                int hotelCount = 0;
                for (int i = 0; i < getDataList().size(); i++) {
                    if (getDataList().get(i).viewType == 9)
                        hotelCount++;
                }
                if (hotelCount >= 3)
                    view_more.setVisibility(View.VISIBLE);

                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JumpUtils.jump2TripRecPoiList(mContext, mPoint, 6);
                    }
                });
                break;
            case 13:
                textView.setText(mContext.getString(com.dorlanor.R.string.sShopping));
                int shoppingTitle = 0;
                for (int i = 0; i < getDataList().size(); i++) {
                    if (getDataList().get(i).viewType == 6)
                        shoppingTitle++;
                }
                if (shoppingTitle >= 3)
                    view_more.setVisibility(View.VISIBLE);

                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JumpUtils.jump2TripRecPoiList(mContext, mPoint, 9);
                    }
                });
                break;
            // Travel-book and trip titles show the marker as soon as one matching card, type 15 or
            // 14, exists, and the loop stops at the first match.
            case 16:
                textView.setText(mContext.getString(com.dorlanor.R.string.sTravelBook));
                boolean haveTraveBook = false;
                for (int i = 0; i < getDataList().size(); i++) {
                    if (getDataList().get(i).viewType == 15)
                    {
                        haveTraveBook = true;
                        break;
                    }
                }
                if (haveTraveBook)
                    view_more.setVisibility(View.VISIBLE);

                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JumpUtils.jump2TripRecPoiList(mContext, mPoint, 2);
                    }
                });
                break;
            case 17:
                textView.setText(mContext.getString(com.dorlanor.R.string.sTrip));
                boolean havetrip = false;
                for (int i = 0; i < getDataList().size(); i++) {
                    if (getDataList().get(i).viewType == 14)
                    {
                        havetrip = true;
                        break;
                    }
                }
                if (havetrip)
                    view_more.setVisibility(View.VISIBLE);

                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JumpUtils.jump2TripRecPoiList(mContext, mPoint, 3);
                    }
                });
                break;
            // The "my trip" title never shows the marker; it only sets its text and click.
            case 18:
                textView.setText(mContext.getString(com.dorlanor.R.string.sMyTrip));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JumpUtils.jump2TripRecPoiList(mContext, mPoint, 4);
                    }
                });
                break;
        }

    }

    /**
     * Every field of the card is set again on each bind, because holders are reused between beans.
     * Visibility is switched both ways so that a recycled card never keeps a state from a
     * different bean.
     */
    public void fillPlaceNearby(SuperViewHolder holder, int position) {
        final DetailInfoBean bean = mDataList.get(position);
        TextView timeTv = (TextView) holder.getView(com.dorlanor.R.id.textview_time);
        TextView textView_content = (TextView) holder.getView(com.dorlanor.R.id.textview_content);

        // Only travel-book cards (type 15) show a time, formatted from the bean's m_lDateTime.
        if (bean.viewType == 15) {

            timeTv.setVisibility(View.VISIBLE);
            String showTime = Tools.getShowTimeString(mContext, bean.m_lDateTime);
            timeTv.setText(showTime);

        } else {
            timeTv.setVisibility(View.GONE);

        }

        TextView textview_like = (TextView) holder.getView(com.dorlanor.R.id.textview_like);
        TextView textview_read = (TextView) holder.getView(com.dorlanor.R.id.textview_read);
        // The like and read counts are shown only when they are positive; zero or a negative value
        // hides the whole block.
        if (bean.m_nLikeNumber > 0) {
            holder.getView(com.dorlanor.R.id.layout_like).setVisibility(View.VISIBLE);
            textview_like.setText("" + bean.m_nLikeNumber);
        } else {
            holder.getView(com.dorlanor.R.id.layout_like).setVisibility(View.GONE);
        }
        if (bean.m_nReadNumber > 0) {
            holder.getView(com.dorlanor.R.id.layout_read).setVisibility(View.VISIBLE);
            textview_read.setText("" + bean.m_nReadNumber);
        } else {
            holder.getView(com.dorlanor.R.id.layout_read).setVisibility(View.GONE);
        }

        TextView title_near = (TextView) holder.getView(com.dorlanor.R.id.textview_title);
        title_near.setText(bean.m_strTitle);

        final TextView price_near = (TextView) holder.getView(com.dorlanor.R.id.price);
        price_near.setVisibility(View.VISIBLE);
        Tools.setPrice(mContext, price_near, bean.m_nPrice, bean.m_nUnit, true, false, true);

        RatingBar score = (RatingBar) holder.getView(com.dorlanor.R.id.footprint_rating);
        score.setRating(bean.m_fRank);

        TextView percentage = (TextView) holder.getView(com.dorlanor.R.id.percentage);
        percentage.setVisibility(View.VISIBLE);
        // A coupon value of 100 hides the label. Otherwise the label shows the difference from 100
        // as a negative percent: for example, m_nCoupon 80 gives "-20%".
        if (bean.m_nCoupon == 100)
            percentage.setVisibility(View.GONE);
        else {
            percentage.setVisibility(View.VISIBLE);
            percentage.setText("-" + (100 - bean.m_nCoupon) + "%");
        }

        textView_content.setText(bean.m_strSummary.replace("\r\n", " "));

        TextView textview_distance = (TextView) holder.getView(com.dorlanor.R.id.textview_distance);
        // The distance runs from the bean's point to the position snapshot taken in the
        // constructor, and SearchLogic formats it.
        String strDistance = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, mPoint.x, mPoint.y);
        textview_distance.setText(strDistance);

        TextView textview_avis = (TextView) holder.getView(com.dorlanor.R.id.textview_avis);
        if (bean.m_nReviewNumber > 0) {
            textview_avis.setVisibility(View.VISIBLE);
            textview_avis.setText(bean.m_nReviewNumber + mContext.getString(com.dorlanor.R.string.sAvis));
        } else {
            holder.getView(com.dorlanor.R.id.textview_avis).setVisibility(View.GONE);
        }


        final ImageView netImageView = (ImageView) holder.getView(com.dorlanor.R.id.img_net);
        // If no BitmapUtils was supplied through setReservationData, one is configured here on the
        // first card bind and kept in the field for later binds.
        if (bitmapUtils == null) {
            bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
        }
        final ImageView photoImg = (ImageView) holder.getView(R.id.img);
        final View layoutImg = holder.getView(com.dorlanor.R.id.layout_img);
        // Reset before loading. The local photo view is shown and the network view is hidden and
        // cleared, and its tag is set to this bean so that the load callback can tell whether the
        // holder still shows the same bean.
        photoImg.setVisibility(View.VISIBLE);
        netImageView.setVisibility(View.GONE);
        netImageView.setImageDrawable(null);
        netImageView.setTag(bean);
        if (bean.m_lPicId != 0) {
            // The local picture is loaded into photoImg first, while the online picture is fetched
            // into the hidden netImageView. The screen density is cast to int, so a density of
            // 2.75 is passed as 2.
            Tools.getPoiZipPicByPathInTask(photoImg, bean.m_lPicId, bean.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density,
                    com.dorlanor.R.drawable.poiphoto_loading_s);

            // Swap the last path character for "s/" to load the small online picture
            String onlineRelativePath = bean.m_sOnlineRelativePath.substring(0, bean.m_sOnlineRelativePath.length() - 1);
            String path = onlineRelativePath + "s/";
            String imagePath = Tools.getOnlinePicUrl(path, "" + bean.m_lPicId, false);
            bitmapUtils.display(netImageView, imagePath, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    // The tag check drops late results. Suppose a holder starts loading for bean A
                    // and is then rebound to bean B: the tag is now B, so A's bitmap is ignored.
                    // On success the local picture is swapped for the online one.
                    if (bitmap != null && netImageView.getTag() == bean) {
                        photoImg.setVisibility(View.GONE);
                        netImageView.setVisibility(View.VISIBLE);
                        netImageView.setImageBitmap(bitmap);
                    }
                }

                // Left empty, so a failed online load keeps the local picture on screen.
                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

                }
            });

        } else {
            // Only the three type fields are copied into a temporary InfoBarItem, which is enough
            // for PoiLogic to choose a placeholder image for the card.
            InfoBarItem infoBarItem = new InfoBarItem();
            infoBarItem.m_OrigPoitype = bean.m_OrigPoitype;
            infoBarItem.m_poiRecommendedType = bean.m_poiRecommendedType;
            infoBarItem.m_poiSponsorType = bean.m_poiSponsorType;
            PoiLogic.getInstance().setPoiListImgPicture(mContext, photoImg, infoBarItem);
        }
        // Travel-book cards take their click on the whole root view. All other cards split their
        // clicks between the image area and the info area.
        if (bean.viewType == 15) {

            holder.getView(com.dorlanor.R.id.root_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bean is converted to an InfoBarItem only to read the POI id and original
                    // type for the travel-book jump.
                    InfoBarItem recomInfoItem = PoiLogic.getInstance().detailInfoBean2InfoBar(bean);
                    Jump2TripUtils.jump2TripAppTripTravelBook(mContext,
                            recomInfoItem.m_nPoiId,
                            recomInfoItem.m_OrigPoitype);
                }
            });

        } else {
            layoutImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trip cards (type 14) open the travel-book screen, as type 15 does.
                    if (bean.viewType == 14) {
                        InfoBarItem recomInfoItem = PoiLogic.getInstance().detailInfoBean2InfoBar(bean);
                        Jump2TripUtils.jump2TripAppTripTravelBook(mContext,
                                recomInfoItem.m_nPoiId,
                                recomInfoItem.m_OrigPoitype);
                    } else {
                        // Only here is the full data list passed, while the info-area click below
                        // filters the list to rows of the same viewType. The image click is then
                        // redirected to the image layout.
                        SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, PoiLogic.getInstance().detailInfoBean2InfobarList(mDataList), PoiLogic.getInstance().detailInfoBean2InfoBar(bean), 1, -1);
                        netImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                layoutImg.performClick();
                            }
                        });
                    }

                }
            });

            holder.getView(R.id.layout_fooptprint_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.viewType == 14) {
                        InfoBarItem recomInfoItem = PoiLogic.getInstance().detailInfoBean2InfoBar(bean);
                        Jump2TripUtils.jump2TripAppTripTravelBook(mContext,
                                recomInfoItem.m_nPoiId,
                                recomInfoItem.m_OrigPoitype);
                    } else {
                        // For example, in a list of types 3, 1, 1, 1, 4, 2, 2, clicking a type-1
                        // card passes only the three type-1 beans, along with the clicked bean.
                        List<DetailInfoBean> mList = new LinkedList<>();
                        for (int i = 0; i < mDataList.size(); i++) {
                            if (mDataList.get(i).viewType == bean.viewType) {
                                mList.add(mDataList.get(i));
                            }
                        }
                        SearchLogic.getInstance().clickItemShowFullPoiInfo((android.app.Activity) mContext, PoiLogic
                                        .getInstance().detailInfoBean2InfobarList(mList),
                                PoiLogic.getInstance().detailInfoBean2InfoBar(bean), 1, -1);

                        netImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                layoutImg.performClick();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Pending loads of the review, reservation and information views are removed, and those
     * references are cleared. The loaded flags stay true, so later binds do not rebuild these
     * views, and the setters stop forwarding to them. The trip, travel-book and profile views are
     * left untouched.
     */
    public void destroyAdapterView() {

        if (cusReviewView != null) {
            cusReviewView.removeLoadRunnable();
            cusReviewView = null;
        }
        if (cusReservationView != null) {
            cusReservationView.removeLoadRunnable();
            cusReservationView = null;
        }
        if (cusInformationView != null) {
            // The information view also removes its listeners, which the other two views are not
            // asked to do.
            cusInformationView.removeLoadRunnable();
            cusInformationView.removeListener();
            cusInformationView = null;
        }
    }
}
