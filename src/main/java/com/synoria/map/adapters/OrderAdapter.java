/*
 * Backs a ListView of orders in which each MyOrderBean is drawn by one of three holder classes,
 * picked from the bean's type string. getItemViewType maps that string to a view type. getView
 * inflates a new row or reuses one with its tagged holder, then calls the holder's fillView.
 * getView also fires the ScrollToLastCallback while the last visible row is within 20 of the end,
 * but only once a ListView has been given to setListView. The third holder can fetch a thumbnail
 * and address on the application's worker handler and apply them on the UI thread, dropping
 * results that belong to an earlier bind.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.utils.CommonConstant;
import com.synoria.CTopWnd;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.ViatorOrderBean;
import com.synoria.buz.R;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.bean.ExpediaOrderBean;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.tripsharing.PublishHotelSharingActivity;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
    private Context mContext;
    private List<MyOrderBean> mList;

   /**
    * These are view types, so they must stay in the range 0 to 2 because getViewTypeCount returns
    * 3. ListView uses them to hand back only convertViews of the matching type.
    */
   private  final int ECAB_TYPE = 0;
   private  final int VIATOR_TYPE = 1;
   private  final int EXPEDIA_TYPE = 2;
    private ListView mListView;

    public OrderAdapter(Context context, List<MyOrderBean> list){
        mContext = context;
        mList = list;
    }

    /**
     * Copies into the list object received by the constructor, so that list must be mutable and
     * stays shared with the caller. The argument must be a different list object, because clear
     * runs before addAll.
     */
    public void setData(List<MyOrderBean> list){
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields an empty ListView instead of an exception.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        MyOrderBean myOrderBean = mList.get(position);
        String type = myOrderBean.getType();
        // Matching is exact and case-sensitive, for example "Viator" gives 1. Any other string, or
        // null, falls back to BaseAdapter's default of 0, so those rows are drawn by the first
        // holder.
        return TextUtils.equals(type, "Ecab") ? ECAB_TYPE :
                TextUtils.equals(type, "Viator") ? VIATOR_TYPE :
                        TextUtils.equals(type, "Expedia") ? EXPEDIA_TYPE : super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder for this row's type ends up non-null. The bind switch below relies on
        // that.
        EcabHolder ecabHolder = null;
        ViatorHolder viatorHolder = null;
        ExpediaHolder expediaHolder = null;
        int type = getItemViewType(position);
        if (convertView == null){
            switch (type){
                case ECAB_TYPE:
                    // Inflating with a null parent means the layout's root layout parameters are
                    // not applied.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.passenger_order_item, null);
                    ecabHolder = new EcabHolder(convertView);
                    convertView.setTag(ecabHolder);
                    break;
                case VIATOR_TYPE:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_attraction_order, null);
                    viatorHolder = new ViatorHolder(convertView);
                    convertView.setTag(viatorHolder);
                    break;
                case EXPEDIA_TYPE:
                    // The second and third types share one layout. The third holder's constructor
                    // makes layout_address visible, and because ListView never recycles a row
                    // across types, rows of the second type keep it in the layout's default state.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_attraction_order, null);
                    expediaHolder = new ExpediaHolder(convertView);
                    convertView.setTag(expediaHolder);
                default:
                    break;
            }
        }else {
            switch (type){
                case ECAB_TYPE:
                    // The cast holds only because ListView returns a convertView created for the
                    // same view type.
                    ecabHolder = (EcabHolder) convertView.getTag();
                    break;
                case VIATOR_TYPE:
                    viatorHolder = (ViatorHolder) convertView.getTag();
                    break;
                case EXPEDIA_TYPE:
                    expediaHolder = (ExpediaHolder) convertView.getTag();
                    break;
            }
        }

        MyOrderBean mOrderBean = mList.get(position);
        switch (type){
            case ECAB_TYPE:
                ecabHolder.fillView(mOrderBean);
                break;
            case VIATOR_TYPE:
                viatorHolder.fillView(mOrderBean);
                break;
            case EXPEDIA_TYPE:
                expediaHolder.fillView(mOrderBean);
                break;
        }
        // notify the listener when the visible area gets close to the end of the list
        if (mListView != null) {
            if (callback != null) {
                // Example: with 50 items and position 35 as the last visible row, 30 <= 35 <= 50,
                // so the callback runs. It runs again for every row bound while the condition
                // holds, so the listener must tolerate repeated calls.
                int lastVisibleItemPosition = mListView.getLastVisiblePosition();
                if (getCount() - 20 <= lastVisibleItemPosition && lastVisibleItemPosition <= getCount()) {
                    callback.onScrollToLast(position);
                }
            }
        }
        return convertView;
    }

    /**
     * Stays null until setCallback is called, and no scroll notification is sent while it is null.
     */
    private ScrollToLastCallback callback;

    public void setCallback(ScrollToLastCallback callback) {
        this.callback = callback;
    }

    /**
     * Without a ListView the adapter cannot read the last visible position, so the callback never
     * fires.
     */
    public void setListView(ListView mListView) {
        this.mListView = mListView;
    }

    public class EcabHolder{
        public TextView showDate;
        public TextView showStartPos;
        public TextView showDesPos;
        public TextView showOrderState;

        public EcabHolder(View contentView){
            showDate = (TextView) contentView.findViewById(R.id.show_order_date);
            showStartPos = (TextView) contentView.findViewById(R.id.show_start_pos);
            showDesPos = (TextView) contentView.findViewById(R.id.show_des_pos);
            // The order state text is written into the view with id show_order_money.
            showOrderState = (TextView) contentView.findViewById(R.id.show_order_money);
        }

        public void fillView(MyOrderBean orderBean){
            ECabOrderBean eCabOrderBean = orderBean.getECab();
            // A non-zero createTime is divided by 1000 before formatting, for example 5000 becomes
            // 5. A zero createTime falls back to the createDate string. If both are missing,
            // showDate keeps whatever text it already had.
            if (eCabOrderBean.getCreateTime() != 0){
                String showTime = Tools.getChatShowTimeStr(mContext, eCabOrderBean.getCreateTime() / 1000);
                showDate.setText(showTime);
            }else {
                if (eCabOrderBean.getCreateDate() != null){
                    showDate.setText(eCabOrderBean.getCreateDate());
                }
            }
            // String concatenation turns a null part into the text "null". Example: number "5",
            // street "A", city "B" gives "5 A-B".
            String startPos = eCabOrderBean.getDepStreetNum() + " " + eCabOrderBean.getDepStreetName() + "-" + eCabOrderBean.getDepCity();
            // The destination line ends with the destination city.
            String endPos = eCabOrderBean.getDesStreetNum() + " " + eCabOrderBean.getDesStreetName() + "-" + eCabOrderBean.getDesCity();
            showStartPos.setText(startPos);
            showDesPos.setText(endPos);
            // The pay status comes from the outer MyOrderBean, while the order state comes from
            // the inner cab bean.
            showOrderState(mContext, showOrderState, orderBean.getPayStatus(), eCabOrderBean.geteCabOrderState());
        }

        /**
         * Nothing is written when textState is null or orderState is empty. Several backend states
         * collapse into one label, and unknown states are shown as the raw string.
         */
        public void  showOrderState(Context mContext,TextView textState, String payState,String orderState){
            if (textState != null && !TextUtils.isEmpty(orderState)) {

                switch (orderState) {
                    case "NOT_PAY":{
                        textState.setText(mContext.getString(com.dorlanor.R.string.sPending));
                    }
                    break;
                    case "NOT_CREATE":{
                        // payState must be non-null when orderState is NOT_CREATE, because equals
                        // is called on it.
                        if (payState.equals("NOT_PAY")){
                            textState.setText(mContext.getString(com.dorlanor.R.string.sPending));
                        }else {
                            textState.setText(mContext.getString(com.dorlanor.R.string.sNotSubmitted));
                        }

                    }
                    break;
                    case "REGISTERED":
                    case "VALIDATED":
                    case "PENDING":
                    case "SEARCHING":
                        textState.setText(mContext.getString(com.dorlanor.R.string.sWaitingForResponse));
                        break;
                    case "ASSIGNED":
                    case "APPROACHING":
                    case "IMMINENT":
                    case "ARRIVED":
                        textState.setText(mContext.getString(com.dorlanor.R.string.sWaitingForPickup));
                        break;
                    case "ONBOARD":{
                        textState.setText(mContext.getString(com.dorlanor.R.string.sOnGoing));
                    }
                    break;
                    // FINISHED and PAYED both map to the sNoComment label. COMMENTED is the only
                    // state that maps to sCompleted.
                    case "FINISHED":{
                        textState.setText(mContext.getString(com.dorlanor.R.string.sNoComment));
                    }
                    break;
                    case "COMMENTED":{
                        textState.setText(mContext.getString(com.dorlanor.R.string.sCompleted));
                    }
                    break;
                    case "PAYED":
                        textState.setText(mContext.getString(com.dorlanor.R.string.sNoComment));
                        break;
                    case "NOSHOW":
                    case "ABORTED":
                    case "CUSTOMERCANCELLED":
                    case "NOTSERVED":
                    {
                        textState.setText(mContext.getString(com.dorlanor.R.string.sCanceled));
                    }
                    break;
                    // An unmapped state code is displayed verbatim.
                    default:
                        textState.setText(orderState);
                        break;
                }

            }
        }

    }

    public class ViatorHolder{
        public TextView contentTv;
        public TextView titleTv;
        public TextView statusTv;
        public TextView priceTv;
        public TextView timeTv;
        public ImageView imageView;
        public TextView giftTv;

        public ViatorHolder(View convertView){
            contentTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_content);
            titleTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_title);
            statusTv = (TextView) convertView.findViewById(R.id.textview_stutas);
            priceTv = (TextView) convertView.findViewById(R.id.textview_price);
            timeTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_time);
            imageView = (ImageView) convertView.findViewById(R.id.imageview);
            giftTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_boobuz_gift);
        }

        public void fillView(MyOrderBean orderBean){
            // A null bean leaves every view of this row unchanged.
            ViatorOrderBean bean = orderBean.getViator();
            if (bean != null){
                contentTv.setText(bean.getOrderSimpleInfo(mContext));
                // Requires a non-empty item summary list. The title is taken from the first item
                // only.
                titleTv.setText(bean.getItemSummaries().get(0).getProductTitle());
                Tools.setPrice(mContext, priceTv, bean.getTotalPrice(), UnitConvert.getCurrencyByStr(bean.getCurrencyCode()), false, true, true);
                timeTv.setText(Tools.getShowTimeString(mContext, orderBean.getCreateTime()));
                try{
                    // Removing "amp;" turns an HTML-escaped "&amp;" into "&". Any exception in
                    // this chain, such as an empty list or a null status, is swallowed, and
                    // statusTv is then not updated.
                    String state = bean.getItemSummaries().get(0).getBookingStatus().getText().replace("amp;", "");
                    statusTv.setText(state);
                }catch (Exception e){

                }
                // The gift amount is computed by Tools.operFloat from the total price and the
                // factor 0.100000024f, then formatted in the order's currency.
                String giftValueStr = UnitConvert.getShowPriceWithUnit(Tools.operFloat(bean.getTotalPrice(), 0.100000024f, CommonConstant.FLOATMUL), UnitConvert.getCurrencyByStr(bean.getCurrencyCode()), true, true);
                giftTv.setText(String.format(mContext.getString(com.dorlanor.R.string.sBoobuzGift), giftValueStr));
                // For this type the gift line is always shown whenever the bean is non-null.
                giftTv.setVisibility(View.VISIBLE);


            }

        }
    }

    public class ExpediaHolder{
        public TextView contentTv;
        public TextView titleTv;
        public TextView statusTv;
        public TextView priceTv;
        public TextView timeTv;
        public ImageView imageView;
        public TextView addressTv;
        public SimpleDraweeView thumbImg;
        public TextView giftTv;
        public View createSharingView;
        public ExpediaHolder(View convertView){
            contentTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_content);
            titleTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_title);
            statusTv = (TextView) convertView.findViewById(R.id.textview_stutas);
            priceTv = (TextView) convertView.findViewById(R.id.textview_price);
            timeTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_time);
            imageView = (ImageView) convertView.findViewById(R.id.imageview);
            thumbImg = (SimpleDraweeView) convertView.findViewById(R.id.thumb_img);
            convertView.findViewById(R.id.layout_address).setVisibility(View.VISIBLE);
            addressTv = (TextView) convertView.findViewById(R.id.textview_address);
            giftTv = (TextView) convertView.findViewById(com.dorlanor.R.id.textview_boobuz_gift);
            createSharingView = convertView.findViewById(R.id.ll_create_sharing);
        }

        /**
         * Assigned only by mHandler when a lookup result is accepted.
         */
        RecommendPOIBean[] recommendPOIBeen;

        public void fillView(MyOrderBean orderBean){
            // Each bind gets a new sequence number before any lookup is queued. getNativeData
            // captures it, and mHandler compares it against the current value.
            bindSeq++;
            final ExpediaOrderBean bean = orderBean.getExpedia();
            if (bean != null){
                if (bean.getAdditionalInfo() != null) {
                    // A stored image URL is loaded directly with a loading placeholder. Without
                    // one, the hotel's static name and coordinates are sent through the native
                    // lookup instead. No image call is made when additional info is null.
                    if (bean.getAdditionalInfo().getHotelImgURL() != null && !bean.getAdditionalInfo().getHotelImgURL().isEmpty()) {
                        hotelThumUrl = bean.getAdditionalInfo().getHotelImgURL();
                        ImageLoader.loadImage(thumbImg, hotelThumUrl, com.dorlanor.R.drawable.poiphoto_loading_s);
                    }else {
                        StaticPOIInfo staticPOIInfo = new StaticPOIInfo();
                        staticPOIInfo.m_sStaticName = orderBean.getExpedia().getAdditionalInfo().getStaticName();
                        // The casts to int truncate any fractional part of the coordinates toward
                        // zero.
                        staticPOIInfo.m_nStaticLat = (int) orderBean.getExpedia().getAdditionalInfo().getStaticLat();
                        staticPOIInfo.m_nStaticLng = (int) orderBean.getExpedia().getAdditionalInfo().getStaticLng();
                        getNativeData(staticPOIInfo);
                    }
                }

                // These fields are set on every bind, so a recycled row never shows a previous
                // order's text here.
                contentTv.setText(bean.getSimpleOrderInfo(mContext));
                titleTv.setText(bean.getHotelName());
                Tools.setPrice(mContext, priceTv, bean.getChargeableRate(), UnitConvert.getCurrencyByStr(bean.getChargeableCurrency()), false, true, true);
                statusTv.setText(bean.getBookingStatus());

                // Only reservation code "CF" shows the share entry. A new listener is set on each
                // bind, so a click always uses the bean bound last.
                if (bean.getReservationStatusCode() != null && bean.getReservationStatusCode().equals("CF")) {
                    createSharingView.setVisibility(View.VISIBLE);
                    createSharingView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, PublishHotelSharingActivity.class);
                            // The whole bean travels as an Intent extra, together with an isModify
                            // flag set to "expediaBean".
                            intent.putExtra("expediaOrderBean", bean);
                            Bundle bundle = new Bundle();
                            bundle.putString("isModify", "expediaBean");
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    });
                }else {
                    createSharingView.setVisibility(View.GONE);
                }
                // This address can later be overwritten by the detail address when an accepted
                // lookup result arrives.
                addressTv.setText(bean.getHotelAddress());
                // The gift line appears only when the online gross profit is non-zero. Its amount
                // is derived from the chargeable rate with the factor 0.5f.
                if (bean.getGrossProfitOnline() != 0) {
                    giftTv.setVisibility(View.VISIBLE);
                    String giftValueStr = UnitConvert.getShowPriceWithUnit(Tools.operFloat(bean.getChargeableRate(), 0.5f, CommonConstant.FLOATMUL), UnitConvert.getCurrencyByStr(bean.getChargeableCurrency()), true, true);
                    giftTv.setText(String.format(mContext.getString(com.dorlanor.R.string.sBoobuzGift), giftValueStr));
                }else {
                    giftTv.setVisibility(View.GONE);
                }

                timeTv.setText(Tools.getShowTimeString(mContext, orderBean.getCreateTime()));
            }

        }



        /**
         * poiDetailInfoBean is written by mHandler. LOAD_THUMB_IMG tags the lookup message, and
         * bindSeq counts binds of this holder.
         */
        POIDetailInfoBean poiDetailInfoBean;
        private final int LOAD_THUMB_IMG = 0;
        private int bindSeq;
        /**
         * Runs on the application's worker handler and posts the result back with LOAD_THUMB_IMG.
         * The lookup assumes the returned array has at least one element. The URL and the detail
         * bean travel in the message and are stored in holder fields on the UI thread. A result
         * from an earlier bind of a recycled row is ignored.
         */
        public void getNativeData(final StaticPOIInfo staticPOIInfo) {
            // The current value is captured before posting so the result can be matched to this
            // bind.
            final int seq = bindSeq;
            // The native calls run on zorroHandler's thread. The holder's views are not touched
            // there.
            SynoriaApplication.zorroHandler.post(new Runnable() {
                public void run() {
                    int poiId = CTopWnd.GetPoiIDByStaticInfo(staticPOIInfo);
                    int[] poiIds = {poiId};
                    RecommendPOIBean[] beans = CTopWnd.GetRecommendInfoByPoiIds(poiIds);
                    String url = Tools.getOnlinePicUrl(beans[0].m_sOnlineRelativePath, beans[0].m_lPicId + "", false);
                    POIDetailInfoBean detail = CTopWnd.GetPoiDetailById((int) beans[0].m_lItemId, beans[0].m_fPtX, beans[0].m_fPtY, 0, beans[0].m_OrigPoitype, 0, 0);
                    Message message = mHandler.obtainMessage();
                    message.what = LOAD_THUMB_IMG;
                    // arg1 carries the bind number, and obj packs the beans, URL and detail in
                    // that order, which handleMessage unpacks by index.
                    message.arg1 = seq;
                    message.obj = new Object[]{beans, url, detail};
                    mHandler.sendMessage(message);
                }
            });
        }
        String hotelThumUrl = "";
        /**
         * Created in the holder constructor during getView on the UI thread, so it uses that
         * thread's Looper and handleMessage can update views.
         */
        public Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what) {
                    case LOAD_THUMB_IMG:
                        // A message whose bind number differs from the current one came from an
                        // earlier bind of this recycled row and is dropped.
                        if (msg.arg1 != bindSeq)
                            break;
                        Object[] result = (Object[]) msg.obj;
                        recommendPOIBeen = (RecommendPOIBean[]) result[0];
                        hotelThumUrl = (String) result[1];
                        poiDetailInfoBean = (POIDetailInfoBean) result[2];
                        // An empty URL shows the fallback POI drawable instead of loading.
                        if (!TextUtils.isEmpty(hotelThumUrl))
                            ImageLoader.loadImage(thumbImg, hotelThumUrl);
                        else
                            ImageLoader.loadDrawable(thumbImg, com.dorlanor.R.drawable.poiphoto_50);
                        // poiDetailInfoBean must be non-null here, and its address replaces the
                        // one set in fillView.
                        addressTv.setText(poiDetailInfoBean.m_strAddress);
                        break;
                }
            }
        };
    }


}
