/*
 * Resolves POI data for chat messages, then opens a screen, sets an icon or publishes a share
 * event. A caller passes a Context and an InfoBarItem or ImageView to a public method. The engine
 * queries run in a Runnable on SynoriaApplication.zorroHandler, and the results travel back in a
 * Message whose what code picks a case in the static mHandler. The InfoBarItem passed in is
 * changed in place on the worker thread before it is handed over, so a caller that keeps a
 * reference sees those changes. setTypeIcon and interceptHyperLink work directly on the calling
 * thread, with no handler hop.
 */
package com.synoria.chat.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.chat.bean.SharePoiEvent;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.ToJsonUtils;
import com.dorlanor.R;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

/**
 * Static helpers for chat screens. Each public method runs its engine lookups on
 * SynoriaApplication.zorroHandler, then hands the result to mHandler, which does the UI work and
 * navigation.
 */
public class ChatUtils {

    /**
     * These are Message what codes, and each value selects one case in mHandler.handleMessage. The
     * six values must stay distinct, or two kinds of result would run the same branch.
     */
    public static final int GET_POIID = 1;
    public static final int GET_POI_INFO = 2;
    public static final int SET_ICON_BY_TYPE = 3;
    public static final int GET_TRAVEL_BOOK = 4;
    public static final int GET_TRIP = 5;
    public static final int GET_SHARE_MESSAGE = 6;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of whichever
     * thread first loads ChatUtils. Every case below runs on that thread, and the worker Runnables
     * reach it only through sendMessage.
     */
    static Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
                case GET_POIID:
                    List<InfoBarItem> mList = new LinkedList<>();
                    Bundle data = msg.getData();
                    InfoBarItem mInfobar = (InfoBarItem) data.getSerializable("infoBar");
                    // Moments get isSharePoi set here, and by the test below they always take the
                    // full-info path.
                    if (mInfobar.m_OrigPoitype == Constant.POI_TYPE_MOMENT) {
                        mInfobar.isSharePoi = true;
                    }
                    mList.add(mInfobar);
                    // msg.obj carries the Context given to jump2Poi. It is cast to Activity for
                    // navigation, so that caller must pass an Activity.
                    Context mContext = (Context)msg.obj;
                    // Recommended POI types and moments open the full POI info page, and every
                    // other item goes through clickItemIntentLogic. Both calls get a one-item
                    // list, the count 1 and a last argument of -1, unlike the 0 passed in the
                    // travel book and trip cases.
                    if (Constant.IsRecommendedPoiType(mInfobar.m_poiRecommendedType) || mInfobar.m_OrigPoitype == Constant.POI_TYPE_MOMENT){
                        SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, mList, mInfobar, 1, -1);
                    } else
                        SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, mList, mInfobar, 1, -1);
                    break;
                case GET_POI_INFO:
                    Bundle poiData = msg.getData();
                    TripPoiInfoBean tripPoiInfoBean = (TripPoiInfoBean) poiData.getSerializable("tripPoiInfoBean");
                    // A missing bean leaves the ImageView untouched. setPoiIcon sends this code
                    // only with a non-null bean.
                    if (null != tripPoiInfoBean){
                        ImgBeanHolder imgHolder = (ImgBeanHolder) msg.obj;
                        if (imgHolder != null) {
                            // The bean is turned into an InfoBarItem with an empty second argument
                            // so that setDetailPagePoiIcon can choose the icon.
                            // DateUtils.isDayNight() is passed along with it.
                            InfoBarItem infoBarItem = PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean, "");
                            PoiLogic.getInstance().setDetailPagePoiIcon(imgHolder.mContext,imgHolder.imageView, infoBarItem, DateUtils.isDayNight());
                        }
                    }
                    break;
                case SET_ICON_BY_TYPE:
                    ImgBeanHolder holder = (ImgBeanHolder) msg.obj;
                    // arg1 holds the origin POI type from setPoiIcon. It is the fallback when no
                    // flag id or no flag info was found.
                    int type = msg.arg1;
                    setTypeIcon(holder.mContext, type,holder.imageView);
                    break;
                case GET_TRAVEL_BOOK:
                    List<InfoBarItem> tbList = new LinkedList<>();
                    Bundle tbData = msg.getData();
                    InfoBarItem tbInfobar = (InfoBarItem) tbData.getSerializable("infoBar");
                    boolean isTravelBookExist = tbData.getBoolean("isTravelBookExist");
                    Context tbContext = (Context)msg.obj;
                    boolean isHaveData = false;
                    // Without a travel book, the item is rewritten to type 802 with POI id 0 and
                    // routed through clickItemIntentLogic. With one, it is marked shared and the
                    // full POI info page opens.
                    if (!isTravelBookExist) {
                        tbInfobar.m_OrigPoitype = 802;
                        tbInfobar.m_nPoiId = 0;
                    }else {
                        isHaveData = true;
                        tbInfobar.isSharePoi = true;
                    }
                    tbList.add(tbInfobar);
                    if (isHaveData) {
                        SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) tbContext, tbList, tbInfobar, 1, 0);
                    }else{
                        SearchLogic.getInstance().clickItemIntentLogic((Activity) tbContext, tbList, tbInfobar, 1, 0);
                    }
                    break;
                case GET_TRIP:
                    List<InfoBarItem> trList = new LinkedList<>();
                    Bundle trData = msg.getData();
                    InfoBarItem trInfobar = (InfoBarItem) trData.getSerializable("infoBar");
                    boolean isTripExist = trData.getBoolean("isTripExist");
                    Context trContext = (Context) msg.obj;
                    boolean isHaveTrData = false;
                    // Follows the travel book case, except that a missing trip also clears
                    // m_lTripId, so no stale trip id reaches the navigation call.
                    if (isTripExist) {
                        isHaveTrData = true;
                        trInfobar.isSharePoi = true;
                    }else{
                        trInfobar.m_OrigPoitype = 802;
                        trInfobar.m_nPoiId = 0;
                        trInfobar.m_lTripId = 0;
                    }
                    trList.add(trInfobar);
                    if (isHaveTrData) {
                        SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) trContext, trList, trInfobar, 1, 0);
                    }else{
                        SearchLogic.getInstance().clickItemIntentLogic((Activity) trContext, trList, trInfobar, 1, 0);
                    }
                    break;
                case GET_SHARE_MESSAGE:
                    // The JSON is built here, after the worker has filled in the item's fields. It
                    // is posted to the current SynoriaApplication.chatType, read when this
                    // message is handled.
                    InfoBarItem mInfoItem = (InfoBarItem) msg.obj;
                    String sendMessage = ToJsonUtils.getShareMsgJson(mInfoItem);
                    EventBus.getDefault().post(new SharePoiEvent(SynoriaApplication.chatType, sendMessage));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取发送地址json串
     * @param mContext
     * @param infoBarItemPass
     * @return
     */
    public static String getSendLocationJson(final Context mContext, final InfoBarItem infoBarItemPass) {
        // The JSON is not ready when this method returns. The lookup runs later on zorroHandler
        // and the result arrives only as a SharePoiEvent, so the value returned below is a
        // constant and callers must listen for the event.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                InfoBarItem infoBarItem = infoBarItemPass;
                // The id is wrapped in a one-element array because GetRecommendInfoByPoiIds takes
                // an array of ids. Only the first result is used.
                int[] nPoiId = new int[1];
                nPoiId[0] = infoBarItem.m_nPoiId;
                // A POI id of 0 skips all engine lookups and leaves the item's own fields in
                // place. The type checks below still run.
                if (nPoiId[0] != 0) {
                    RecommendPOIBean[] recoms = CTopWnd.GetRecommendInfoByPoiIds(nPoiId);
                    if (recoms != null && recoms.length > 0) {
                        RecommendPOIBean recom = recoms[0];
                        // Coordinates are replaced only if either one is zero, so an item that
                        // already has both keeps its position. For example, m_fx 12.5 with m_fy 0
                        // takes both values from the recommendation.
                        if (infoBarItem.m_fx == 0 || infoBarItem.m_fy == 0) {
                            infoBarItem.m_fx = recom.m_fPtX;
                            infoBarItem.m_fy = recom.m_fPtY;
                        }
                        // Type, title and address always come from the recommendation when one is
                        // found, overwriting what the caller set.
                        infoBarItem.m_OrigPoitype = recom.m_OrigPoitype;
                        infoBarItem.m_poiRecommendedType = recom.m_poiRecommendedType;
                        infoBarItem.m_poiSponsorType = recom.m_poiSponsorType;
                        infoBarItem.m_strSimpleName = recom.m_strTitle;
                        infoBarItem.poiAddress = recom.m_strAddress;

                        // These static latitude, longitude and name fields are the ones jump2Poi
                        // reads to look the POI up again.
                        StaticPOIInfo poiInfo = CTopWnd.GetStaticInfoByPoiID(infoBarItem.m_nPoiId);
                        if (poiInfo != null) {
                            infoBarItem.m_nStaticLat = poiInfo.m_nStaticLat;
                            infoBarItem.m_nStaticLng = poiInfo.m_nStaticLng;
                            infoBarItem.m_sStaticName = poiInfo.m_sStaticName;
                        }
                    }

                }
                // This test reads the possibly updated m_OrigPoitype, so a type learned from the
                // recommendation decides the branch. For this type, the online POI id also becomes
                // the user id, and the nickname comes from a string resource.
                if (infoBarItem.m_OrigPoitype == Constant.POI_TYPE_BOOBUZ) {//boobuz user
                    infoBarItem.m_lOnlinePoiId = CTopWnd.GetOnLinePoiId(infoBarItem.m_nPoiId);
                    infoBarItem.nickName = mContext.getString(R.string.sBoobuz);
                    infoBarItem.m_lBoobuzUserId = infoBarItem.m_lOnlinePoiId;

                } else if (infoBarItem.m_OrigPoitype == Constant.POI_TYPE_MOMENT) {//Moment
                    // For a moment, the online id is stored as snapShotId, which jump2Poi later
                    // copies into experienceId. The title is replaced by a resource string.
                    infoBarItem.snapShotId = CTopWnd.GetOnLinePoiId(infoBarItem.m_nPoiId);
                    infoBarItem.m_strSimpleName = mContext.getString(R.string.sMoments);
                    infoBarItem.m_lOnlinePoiId = infoBarItem.snapShotId;
                }

                // The changed item is handed over as msg.obj rather than in a Bundle.
                // GET_SHARE_MESSAGE builds the JSON from it on mHandler's thread.
                Message msg = mHandler.obtainMessage();
                msg.what = GET_SHARE_MESSAGE;
                msg.obj = infoBarItem;
                mHandler.sendMessage(msg);
            }
        });

        return "";
    }

    /**
     * 根据类型id异步获取图标
     * @param mContext
     * @param imageView
     * @param originType
     * @param lat
     * @param lng
     * @param name
     */
    public static void setPoiIcon(final Context mContext, final ImageView imageView, final int originType,final long lat,final long lng,final String name){
        // Each path ends on mHandler. If no POI id or no flag info is found, SET_ICON_BY_TYPE is
        // sent with originType in arg1; otherwise GET_POI_INFO carries the bean in a Bundle. The
        // ImageView and Context travel in an ImgBeanHolder because a Message has a single obj
        // slot.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                //根据坐标获取poi id
                StaticPOIInfo pStaticPOIInfo = new StaticPOIInfo();
                // lat and lng are narrowed from long to int by a cast. Callers must pass values
                // within int range for the lookup to see them unchanged.
                pStaticPOIInfo.m_nStaticLat = (int) lat;
                pStaticPOIInfo.m_nStaticLng = (int) lng;
                pStaticPOIInfo.m_sStaticName = name;
                int poiId = CTopWnd.GetPoiIDByStaticInfo(pStaticPOIInfo);
                if (poiId == 0) { //获取不到旗子id,直接显示默认图标
                    Message msg = mHandler.obtainMessage();
                    msg.what = SET_ICON_BY_TYPE;
                    ImgBeanHolder holder = new ImgBeanHolder();
                    holder.imageView = imageView;
                    holder.mContext = mContext;
                    msg.obj = holder;
                    msg.arg1 = originType;
                    mHandler.sendMessage(msg);

                } else { //获取到旗子id,查看其对应的旗子信息
                    TripPoiInfoBean tripPoiInfoBean = CTopWnd.GetTourPoiDescById(poiId);
                    Message msg = mHandler.obtainMessage();
                    ImgBeanHolder holder = new ImgBeanHolder();
                    holder.imageView = imageView;
                    holder.mContext = mContext;
                    if (tripPoiInfoBean == null) { //查询不到旗子信息，直接显示默认图标
                        msg.what = SET_ICON_BY_TYPE;
                        msg.obj = holder;
                        msg.arg1 = originType;
                        mHandler.sendMessage(msg);

                    } else {// 旗子存在，显示其对应的图标
                        Bundle bd = new Bundle();
                        bd.putSerializable("tripPoiInfoBean", tripPoiInfoBean);
                        msg.setData(bd);
                        msg.what = GET_POI_INFO;
                        msg.obj = holder;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        });
    }
    /**
     * 根据是否有TravelBook异步跳转到相应页面
     * @param mContext
     * @param infoBarItemPass
     */
    public static void jump2TravelBook(final Context mContext, final InfoBarItem infoBarItemPass) {
        SynoriaApplication.zorroHandler.post(new Runnable() {
            public void run() {

                // Only the existence check runs on the worker, and the item is not changed here.
                // All rewriting happens in the GET_TRAVEL_BOOK case on mHandler's thread.
                boolean isTravelBookExist = CTopWnd.IsTravelBookExist(infoBarItemPass.m_nPoiId);

                Bundle bd = new Bundle();
                bd.putSerializable("infoBar", infoBarItemPass);
                bd.putBoolean("isTravelBookExist", isTravelBookExist);
                Message msg = mHandler.obtainMessage();
                msg.setData(bd);
                msg.what = GET_TRAVEL_BOOK;
                msg.obj = mContext;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 根据是否有Trip异步跳转到相应页面
     * @param mContext
     * @param infoBarItemPass
     */
    public static void jump2Trip(final Context mContext, final InfoBarItem infoBarItemPass) {
        SynoriaApplication.zorroHandler.post(new Runnable() {
            public void run() {

                // Existence is keyed by m_lTripId, not by the POI id that the travel book check
                // uses.
                boolean isTripExist = CTopWnd.IsTripExist(infoBarItemPass.m_lTripId);

                Bundle bd = new Bundle();
                bd.putSerializable("infoBar", infoBarItemPass);
                bd.putBoolean("isTripExist", isTripExist);
                Message msg = mHandler.obtainMessage();
                msg.setData(bd);
                msg.what = GET_TRIP;
                msg.obj = mContext;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 根据坐标异步搜索Poi并跳转
     * @param mContext
     * @param infoBarItemPass
     */
    public static void jump2Poi(final Context mContext, final InfoBarItem infoBarItemPass) {
        // Moments skip the engine lookup and are sent straight to mHandler from the calling
        // thread. experienceId takes snapShotId narrowed by a cast to int, and momentType is set
        // to 2 before the GET_POIID case opens the full info page.
        if (infoBarItemPass.m_OrigPoitype == Constant.POI_TYPE_MOMENT) {
            infoBarItemPass.experienceId = (int) infoBarItemPass.snapShotId;
            infoBarItemPass.momentType = 2;
            Bundle bd = new Bundle();
            bd.putSerializable("infoBar", infoBarItemPass);
            Message msg = mHandler.obtainMessage();
            msg.setData(bd);
            msg.what = GET_POIID;
            msg.obj = mContext;
            mHandler.sendMessage(msg);

        } else {
            // Other items are resolved by their static latitude, longitude and name. The Bundle is
            // sent whether or not a POI was found, so navigation always follows.
            SynoriaApplication.zorroHandler.post(new Runnable() {
                public void run() {
                    //设置Poi基本数据
                    StaticPOIInfo pStaticPOIInfo = new StaticPOIInfo();
                    pStaticPOIInfo.m_nStaticLat = (int) infoBarItemPass.m_nStaticLat;
                    pStaticPOIInfo.m_nStaticLng = (int) infoBarItemPass.m_nStaticLng;
                    pStaticPOIInfo.m_sStaticName = infoBarItemPass.m_sStaticName;

                    int poiId = CTopWnd.GetPoiIDByStaticInfo(pStaticPOIInfo);

                    // No match changes the type to 802 and leaves m_nPoiId as it was. A match
                    // stores the id and, when tour info exists, also its picture id, zip path and
                    // icon name.
                    if (poiId == 0) {
                        infoBarItemPass.m_OrigPoitype = 802;

                    } else {
                        infoBarItemPass.m_nPoiId = poiId;
                        TripPoiInfoBean tripPoiInfoBean = CTopWnd.GetTourPoiDescById(poiId);
                        if (tripPoiInfoBean != null) {
                            infoBarItemPass.m_nSmallPicId = tripPoiInfoBean.m_lPicId;
                            infoBarItemPass.m_sZipFullPath = tripPoiInfoBean.m_sZipFullPath;
                            infoBarItemPass.m_iconName = tripPoiInfoBean.m_iconName;
                        }
                    }

                    Bundle bd = new Bundle();
                    bd.putSerializable("infoBar", infoBarItemPass);
                    Message msg = mHandler.obtainMessage();
                    msg.setData(bd);
                    msg.what = GET_POIID;
                    msg.obj = mContext;
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     *  设置图标 根据类型
     * @param mContext
     * @param orginType
     * @param imageView
     */
   public static void setTypeIcon(Context mContext,int orginType,ImageView imageView) {
        int iconId;
        // Icons are looked up by resource name at runtime: sponsor types use z_<type> and all
        // others use z_<type>_w. For example, type 12 gives z_12_w when it is not a sponsor type.
        // getIdentifier returns 0 for a missing drawable, and then the ImageView keeps its current
        // image.
        String packName = mContext.getPackageName();
        if (Constant.isSponsorType(orginType)) {
            iconId = mContext.getResources().getIdentifier("z_" + orginType, "drawable", packName);
            if (iconId!=0) {
                imageView.setImageResource(iconId);
            }
        } else {
                iconId = mContext.getResources().getIdentifier("z_" + orginType+"_w", "drawable", packName);
                if (iconId!=0) {
                    imageView.setImageResource(iconId);
                }
        }

    }

    /**
     * 截获TextView中的连接
     * @param context
     * @param chatTextView
     */
    public static void interceptHyperLink(Context context, TextView chatTextView ){
        //解析超链接文字和后期点击事件
        chatTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Nothing changes unless the text is already a Spannable with at least one URLSpan. Plain
        // String text is left with only the movement method set.
        CharSequence text = chatTextView.getText();
        if(text instanceof Spannable){
            int end = text.length();
            Spannable mSpannable = (Spannable) chatTextView.getText();
            URLSpan[] urlSpans = mSpannable.getSpans(0, end, URLSpan.class);
            if(urlSpans.length != 0){
                // The builder copies the original text and spans. Each custom span is added over
                // the same range and replaces the original URLSpan.
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                //循环把链接的属性赋给我们的可点击文本
                for(URLSpan uSpan : urlSpans){
                    String spanUrl = uSpan.getURL();
                    if(spanUrl.indexOf("http://")==0){
                        CustomUrlSpan customUrlSpan = new CustomUrlSpan(context, spanUrl);
                        style.removeSpan(uSpan);
                        style.setSpan(customUrlSpan, mSpannable.getSpanStart(uSpan), mSpannable.getSpanEnd(uSpan), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                // Setting the rebuilt text puts the CustomUrlSpan objects in place. The movement
                // method set above is what lets them receive taps.
                chatTextView.setText(style);
            }
        }
    }

    /**
     * Carries the target ImageView and its Context through Message.obj, from the worker Runnable
     * in setPoiIcon to mHandler.
     */
    static class ImgBeanHolder{
        ImageView imageView;
        Context mContext;
    }
}
