/*
 * Binds a list of RecommendPOIBean entries to a ListView with two row kinds, general POI rows and
 * section header rows, chosen per entry by its viewType. The constructor records the map position
 * once, and every distance shown or passed on is measured from that point. getView sends each
 * position to a builder that reuses recycled rows through tag-held holders, and each holder's
 * fillView writes the bean's data and attaches listeners. Clicks turn the whole searchList into
 * InfoBarItems and hand them to SearchLogic; long clicks open a delete dialog that edits both
 * searchList and the history database.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.db.shareSDDB.OperSDDb;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.RecomendSearchActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.DelDialog;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class CommonSearchAdapter extends BaseAdapter{
    /**
     * Row kinds returned by getItemViewType; ListView needs them to lie in 0 to
     * getViewTypeCount()-1, which is 0 to 1 here.
     */
    private final int TYPE_GENERA_ITEM = 0;
    private final int TYPE_TITLE = 1;
    private int TYPE_COUNT = 2;
    private LayoutInflater mInflater;
    /**
     * Holds the caller's list by reference, so the removals and clears done by the delete dialog
     * also change the caller's list; only getCount treats null as empty.
     */
    private List<RecommendPOIBean> searchList;
    private BitmapUtils bitmapUtils;
    /**
     * Set by notifiData just before a refresh.
     */
    private String keyWord;
    private Context mContext;
    /**
     * Map point captured once in the constructor; row distances are measured from it and it is not
     * updated afterwards.
     */
    private float centerx;
    private float centery;

    public CommonSearchAdapter(Context mContext, List<RecommendPOIBean> searchList) {
        this.mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.searchList = searchList;
        MPoint mPoint = CTopWnd.GetPosition();
        centerx = mPoint.x;
        centery = mPoint.y;
        // The field is still null when passed in, and the returned instance is kept and shared by
        // every row's image loading.
        bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
    }

    /**
     * Stores the keyword and asks the list to rebind every visible row.
     */
    public void notifiData(String keyWord) {
        this.keyWord = keyWord;
        notifyDataSetChanged();
    }

    public void fillView() {
    }

    @Override
    public int getItemViewType(int position) {
        // Bean viewType 1 gives a header row, and 0 or any other value, for example 7, gives a
        // general row.
        RecommendPOIBean recommendPOIBean = searchList.get(position);
        int viewType = recommendPOIBean.viewType;
        if(viewType == 0) {
            return TYPE_GENERA_ITEM;
        }else if(viewType == 1) {
            return TYPE_TITLE;
        }
        return TYPE_GENERA_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list asks for no views.
        return searchList == null ? 0 : searchList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a row is removed every later row's id shifts down by one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case TYPE_GENERA_ITEM:
                convertView = createGeneraSearchItemView(convertView, position);
                break;
            case TYPE_TITLE:
                convertView = createMoreSearchItemView(convertView, position);
                break;
        }
        return convertView;
    }


    /**
     * Builds or reuses a header row; a recycled view without a tag is inflated again rather than
     * cast.
     */
    private View createMoreSearchItemView(View convertView, int position) {
        CommonSearchAdapter.MoreSearchHolder moreSearchHolder;
        if(convertView == null || convertView.getTag() == null) {
            moreSearchHolder = new CommonSearchAdapter.MoreSearchHolder();
            // Inflating with a null parent means the layout params on the XML root are not
            // applied.
            convertView = mInflater.inflate(R.layout.item_search_result_more, null);
            moreSearchHolder.tipTv = convertView.findViewById(R.id.textview_search);
            moreSearchHolder.viewMoreView = convertView.findViewById(R.id.textview_view_more);
            moreSearchHolder.iconImg = convertView.findViewById(R.id.imageview_icon);
            moreSearchHolder.rootView = convertView.findViewById(R.id.view_more_root_view);
            moreSearchHolder.nextView = convertView.findViewById(R.id.imageview_next);
            convertView.setTag(moreSearchHolder);
        }else {
            moreSearchHolder = (CommonSearchAdapter.MoreSearchHolder) convertView.getTag();
        }
        RecommendPOIBean searchResultItem = searchList.get(position);
        moreSearchHolder.fillView(searchResultItem, position);
        return convertView;
    }

    /**
     * Builds or reuses a general POI row. Visibility set here at inflation only happens once per
     * view, and fillView then resets most of it on every bind.
     */
    private View createGeneraSearchItemView(View convertView, int position) {
        CommonSearchAdapter.GeneraViewHolder holder;
        if(convertView == null) {
            holder = new CommonSearchAdapter.GeneraViewHolder();
            convertView = mInflater.inflate(R.layout.item_list_general, null);
            holder.imgView= convertView.findViewById(R.id.img);
            holder.llHotelInfoView = convertView.findViewById(R.id.layout_fooptprint_info);
            holder.nameView= convertView.findViewById(com.dorlanor.R.id.textview_title);
            holder.priceView= convertView.findViewById(com.dorlanor.R.id.price);
            holder.llStarLayout= convertView.findViewById(R.id.llRating);
            holder.contentDescView= convertView.findViewById(com.dorlanor.R.id.textview_content);
            holder.distanceView= convertView.findViewById(com.dorlanor.R.id.textview_distance);
            holder.hotelRating=convertView.findViewById(com.dorlanor.R.id.footprint_rating);
            holder.couText=convertView.findViewById(com.dorlanor.R.id.percentage);
            holder.couText.setVisibility(View.VISIBLE);
            holder.avisTextView= convertView.findViewById(com.dorlanor.R.id.textview_avis);
            holder.readNumber= convertView.findViewById(com.dorlanor.R.id.textview_read);
            holder.likeNumber= convertView.findViewById(com.dorlanor.R.id.textview_like);
            holder.starLayout= convertView.findViewById(com.dorlanor.R.id.layout_star);
            holder.ownerTextView= convertView.findViewById(com.dorlanor.R.id.textview_owner);
            holder.starView= convertView.findViewById(com.dorlanor.R.id.imageview_star);
            holder.starLayout.setVisibility(View.GONE);
            holder.ownerTextView.setVisibility(View.VISIBLE);
            holder.giftTv= convertView.findViewById(com.dorlanor.R.id.textview_boobuz_gift);
            convertView.findViewById(com.dorlanor.R.id.textview_time).setVisibility(View.GONE);
            holder.netImageView= convertView.findViewById(com.dorlanor.R.id.img_net);
            holder.roomRemainTv= convertView.findViewById(com.dorlanor.R.id.textview_room_remain);
            holder.hotelCouponLayout= convertView.findViewById(com.dorlanor.R.id.layout_hotel_coupon);
            holder.hotelCouponTv= convertView.findViewById(com.dorlanor.R.id.coupon_text);
            holder.hotelBasePriceTv= convertView.findViewById(com.dorlanor.R.id.textview_original_price);
            holder.openTv= convertView.findViewById(com.dorlanor.R.id.textview_open);
            holder.closeTv= convertView.findViewById(com.dorlanor.R.id.textview_close);
            holder.divideView= convertView.findViewById(R.id.divide);
            holder.rootView = convertView.findViewById(com.dorlanor.R.id.root_view);
            convertView.setTag(holder);
        }else {
            holder = (CommonSearchAdapter.GeneraViewHolder) convertView.getTag();
        }
        // The row position is stored as the image view's tag here and again inside fillView.
        holder.imgView.setTag(position);
        holder.fillView(searchList.get(position), position);
        return convertView;
    }

    /**
     * Caches the views of a general row so recycled rows skip findViewById; its fillView reads the
     * adapter's context, list, center point and bitmap loader.
     */
    public class GeneraViewHolder {
        ImageView imgView;
        RelativeLayout llStarLayout;
        TextView contentDescView;
        TextView nameView;
        TextView priceView;
        TextView couText;
        TextView openTv;
        TextView closeTv;
        TextView avisTextView;
        TextView readNumber;
        TextView likeNumber;
        View llHotelInfoView;
        View starLayout;
        TextView ownerTextView;
        ImageView starView;
        TextView distanceView;
        RatingBar hotelRating;
        TextView giftTv;
        ImageView netImageView;
        TextView roomRemainTv;
        View hotelCouponLayout;
        TextView hotelCouponTv;
        TextView hotelBasePriceTv;
        View divideView;
        View rootView;

        /**
         * Every optional view is shown or hidden on each call, because a recycled row still
         * carries the visibility and text of the bean it showed before.
         */
        public void fillView(final RecommendPOIBean bean, final int position) {
            divideView.setVisibility(View.VISIBLE);
            // No opening-time text hides both badges; otherwise isOpenToday picks exactly one of
            // open or closed.
            if(TextUtils.isEmpty(bean.m_sOpeningTime)){
                openTv.setVisibility(View.GONE);
                closeTv.setVisibility(View.GONE);
            } else {
                if(bean.isOpenToday()) {
                    openTv.setVisibility(View.VISIBLE);
                    closeTv.setVisibility(View.GONE);
                } else {
                    openTv.setVisibility(View.GONE);
                    closeTv.setVisibility(View.VISIBLE);
                }
            }
            // Coupon and room-remaining views start hidden, and only the hotel price branch below
            // can show them again.
            hotelCouponLayout.setVisibility(View.GONE);
            roomRemainTv.setVisibility(View.GONE);
            nameView.setText(bean.m_strTitle);
            avisTextView.setText(bean.m_nReviewNumber+mContext.getString(com.dorlanor.R.string.sAvis));
            imgView.setVisibility(View.VISIBLE);
            netImageView.setVisibility(View.GONE);
            likeNumber.setText(bean.m_nLikeNumber+"");
            contentDescView.setMaxLines(2);
            ownerTextView.setVisibility(View.GONE);
                // A star level outside 1 to 5 becomes 5, so level 0 loads "icon_star5_night" and
                // level 3 loads "icon_star3_night"; getIdentifier returns 0 when no drawable has
                // that name.
                if (bean.m_bHasStarCuisine) {
                    starLayout.setVisibility(View.VISIBLE);
                    // out-of-range star levels fall back to 5
                    int starLevel = bean.m_nStarCuisine;
                    if (starLevel < 1 || starLevel > 5) {
                        starLevel = 5;
                    }
                    int resId = mContext.getResources().getIdentifier("icon_star" + starLevel + "_night", "drawable", mContext.getPackageName());
                    starView.setImageResource(resId);
                    contentDescView.setMaxLines(2);
                } else {
                    starLayout.setVisibility(View.GONE);
                }

            imgView.setTag(position);
            netImageView.setTag(position);
            readNumber.setText(bean.m_nReadNumber+"");
            contentDescView.setMaxLines(2);

            giftTv.setVisibility(View.GONE);
            priceView.setVisibility(View.GONE);
            // m_nCoupon is read as the percent of the price still paid: 100 hides the badge and 80
            // shows "-20%".
            if(bean.m_nCoupon == 100) {
                couText.setVisibility(View.GONE);
            }else {
                couText.setVisibility(View.VISIBLE);
                couText.setText("-"+(100-bean.m_nCoupon)+"%");
            }
            priceView.setText("");
            // With a hotel summary the price view is shown even when the low rate is null, and it
            // then keeps the empty text set just above.
            if (bean.hotelSummary!=null){
                priceView.setVisibility(View.VISIBLE);
                if (bean.hotelSummary.getLowRate() != null){
                    // An exception thrown by any summary getter or price formatter is swallowed,
                    // and the row keeps whatever views were already set before it.
                    try {
                        float giftPrice = bean.hotelSummary.getGrossProfitOnline();

                        float price = bean.hotelSummary.getDisplayPrice();
                        Tools.setPrice(mContext, priceView, price, UnitConvert.getCurrencyByStr(bean.hotelSummary.getCurrencyCode()), true, false, true);


                        // Any count below 5 other than 0 shows the line: 3 uses the formatted
                        // plural string, 1 uses the singular string, and 0 or 5 leave it hidden.
                        int currentAlloment = bean.hotelSummary.getCurrentAlloment();
                        if(currentAlloment != 0 && currentAlloment < 5){
                            roomRemainTv.setVisibility(View.VISIBLE);
                            if(currentAlloment != 1)
                                roomRemainTv.setText(String.format(mContext.getString(com.dorlanor.R.string.sRoomRemain),currentAlloment));
                            else
                                roomRemainTv.setText(com.dorlanor.R.string.s1RoomRemain);
                        }
                        float basePirce = bean.hotelSummary.getBasePrice();
                        int coupon = bean.hotelSummary.getCoupon();
                        // Same percent rule as the POI coupon: 100 hides the layout, and 85 shows
                        // "-15%" next to the base price drawn with strike-through.
                        if(coupon==100) {
                            hotelCouponLayout.setVisibility(View.GONE);
                        }else {
                            hotelBasePriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            hotelCouponLayout.setVisibility(View.VISIBLE);
                            hotelCouponTv.setText("-"+(100-coupon)+"%");
                            Tools.setPrice(mContext, hotelBasePriceTv, basePirce, UnitConvert.getCurrencyByStr(bean.hotelSummary.getCurrencyCode()), false, false, true);
                        }
                        // A non-zero gift amount shows the gift line and cuts the description to
                        // one line to make room; a zero gift also hides the room-remaining line
                        // set above.
                        if(giftPrice!=0){
                            String showPrice = UnitConvert.getShowPriceWithUnit(giftPrice, UnitConvert.getCurrencyByStr(bean.hotelSummary.getCurrencyCode()), false, true);
                            giftTv.setText(String.format(mContext.getString(com.dorlanor.R.string.sBoobuzGift),showPrice));
                            giftTv.setVisibility(View.VISIBLE);
                            contentDescView.setMaxLines(1);
                        }else {
                            giftTv.setVisibility(View.GONE);
                            roomRemainTv.setVisibility(View.GONE);
                        }
                        // Writes the displayed price onto the bean itself, so it stays in
                        // searchList after this row is rebound or scrolled away.
                        bean.m_fExpediaPrice = price;
                        bean.m_bHasExpediaPrice = true;

                    }catch (Exception e){
                    }
                }
            }else if(bean.bNoVacancy){
                // With no hotel summary, a no-vacancy bean shows a fixed notice in the price slot
                // instead of a price.
                priceView.setVisibility(View.VISIBLE);
                priceView.setText(com.dorlanor.R.string.sNoVacancy);
            }else{
                priceView.setVisibility(View.GONE);
            }
            hotelRating.setRating(bean.m_fRank);
            // Carriage-return plus line-feed pairs become spaces so the summary flows within the
            // two-line or one-line limit.
            String showString = bean.m_strSummary.replace("\r\n", " ");
            contentDescView.setText(showString);
            // Computed once per bind and captured by the click listeners, so a click passes on the
            // distance that is shown in the row.
            final String disStr = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);
            distanceView.setText(disStr);
            PoiUtils.setPoiListImage(mContext, bitmapUtils, position, bean, imgView,netImageView);
            // A tap on the image builds an item for this bean, converts the whole list, gives each
            // converted item its distance, saves this item to history, and opens it with the list
            // and this row's position.
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(bean, new FilterConditionBean(), "", true);
                    infoBarItem.poiDistance = disStr;
                    infoBarItem.m_strResultText = bean.m_strTitle + ", " + bean.m_strAddress;
                    // Every item in the converted list gets its own distance from the map center.
                    List<InfoBarItem> infoBarItems = PoiLogic.getInstance().recommendPOI2InfoBarList(searchList, new FilterConditionBean(), "", true);
                    // The loop pairs converted items with searchList entries by index, so the
                    // conversion must keep the list's order and return no more items than
                    // searchList holds.
                    for (int i = 0; i < infoBarItems.size(); i++) {
                        InfoBarItem infoBarItem1 = infoBarItems.get(i);
                        RecommendPOIBean poiBean = searchList.get(i);
                        infoBarItem1.poiDistance = SearchLogic.getInstance().getDis(poiBean.m_fPtX, poiBean.m_fPtY, centerx, centery);
                    }
                    SearchLogic.getInstance().saveHistoryItem(infoBarItem);
                    // The cast requires the adapter to have been created with an Activity as its
                    // context.
                    SearchLogic.getInstance().clickHightItemIntentLogic((Activity) mContext, infoBarItems, infoBarItem, 2, position, 0, infoBarItem.m_poiRecommendedType);
                }
            });
            // The network image covers the same slot as the local image, so its tap reuses the
            // image's handler.
            netImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imgView.performClick();
                }
            });
            // Prepares the same data as the image tap but opens the full POI info view through a
            // different SearchLogic entry point.
            llHotelInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(bean, new FilterConditionBean(), "", true);
                    infoBarItem.poiDistance = disStr;
                    infoBarItem.m_strResultText = bean.m_strTitle + ", " + bean.m_strAddress;
                    List<InfoBarItem> infoBarItems = PoiLogic.getInstance().recommendPOI2InfoBarList(searchList, new FilterConditionBean(), "", true);
                    for (int i = 0; i < infoBarItems.size(); i++) {
                        InfoBarItem infoBarItem1 = infoBarItems.get(i);
                        infoBarItem1.poiDistance = SearchLogic.getInstance().getDis(searchList.get(i).m_fPtX, searchList.get(i).m_fPtY, centerx, centery);
                    }
                    SearchLogic.getInstance().saveHistoryItem(infoBarItem);
                    SearchLogic.getInstance().clickItemHightShowFullPoiInfo((Activity) mContext, infoBarItems, infoBarItem, 2, position, 0, infoBarItem.m_poiRecommendedType);
                }
            });

            // Forwards to the info area so both views open the same delete dialog.
            netImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    llHotelInfoView.performLongClick();
                    return true;
                }
            });
            // Opens a delete dialog for this bean, with the delete-all choice made visible.
            llHotelInfoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DelDialog delDialog = new DelDialog(mContext);
                    delDialog.setViewVisible(R.id.del_all_view);
                    delDialog.showDelDialog(bean.m_strTitle, new DelDialog.DelDialogCallback() {
                        @Override
                        public void onClickBack(int id) {
                            switch (id) {
                                case R.id.del_view:
                                    // The history record is matched by static name and coordinates
                                    // on the UI thread, and then the position captured at bind
                                    // time is removed; the refresh rebinds rows so their captured
                                    // positions match again.
                                    OperSDDb.getInstance().deleteHistoryRecord(bean.m_sStaticName, bean.m_nStaticLat, bean.m_nStaticLng);
                                    searchList.remove(position);
                                    notifyDataSetChanged();
                                    delDialog.dismiss();
                                    break;
                                case com.dorlanor.R.id.cancel_view:
                                    delDialog.dismiss();
                                    break;

                                case R.id.del_all_view:
                                    // Delete-all asks for confirmation in a second dialog, while
                                    // the first dialog is dismissed as soon as that one is shown.
                                    AlertDialog dialog = new AlertDialog.Builder(mContext)
                                            .setMessage(com.dorlanor.R.string.sConfirmToDelete)
                                            .setPositiveButton(com.dorlanor.R.string.sYes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // The list is cleared and refreshed at once, so the
                                                    // UI does not wait for the database delete running
                                                    // on its own thread.
                                                    searchList.clear();
                                                    notifyDataSetChanged();
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            OperSDDb.getInstance().delAllHistoryRecord();
                                                        }
                                                    }).start();
                                                    dialog.dismiss();
                                                }
                                            }).setNegativeButton(com.dorlanor.R.string.sNo, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            }).create();
                                    dialog.show();
                                    delDialog.dismiss();
                                    break;
                            }
                        }
                    });
                    return true;
                }
            });


        }
    }



    /**
     * Holds the views of a section header row that shows a category label and a view-more or
     * result-count line.
     */
    public class MoreSearchHolder {
        public TextView tipTv;
        public TextView viewMoreView;
        public ImageView iconImg;
        public View rootView;
        public View nextView;
        public void fillView(final RecommendPOIBean bean, final int position) {
            // Types 8, 3 and 5 select the trip, hotel and visit labels; any other type leaves the
            // label a recycled row showed before.
            switch (bean.m_OrigPoitype){
                case 8:
                    tipTv.setText(mContext.getString(com.dorlanor.R.string.sTrip));
                    break;
                case 3:
                    tipTv.setText(mContext.getString(com.dorlanor.R.string.sHotel));
                    break;
                case 5:
                    tipTv.setText(mContext.getString(com.dorlanor.R.string.sVisit));
                    break;
            }
            // A count of 0 shows "view more" with the arrow; a count such as 12 fills the
            // formatted count string and makes the arrow invisible while keeping its space.
            if(bean.searchResult == 0) {
                viewMoreView.setText(mContext.getString(com.dorlanor.R.string.sViewMore));
                nextView.setVisibility(View.VISIBLE);
            }else {
                String format = String.format(mContext.getString(com.dorlanor.R.string.sMoreResults), bean.searchResult);
                viewMoreView.setText(format);
                nextView.setVisibility(View.INVISIBLE);
            }
            // Tapping the header requires the context to be a RecomendSearchActivity and asks it
            // to show data for this row's original POI type.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RecomendSearchActivity)mContext).showFragmentData(bean.m_OrigPoitype);
                }
            });
        }
    }

}
