/*
 * Handles taps on the app's own notifications. A "com.synoria.noti.push" broadcast carries the
 * original notification intent as "realIntent". The receiver marks that notification read by its
 * time, then dispatches on "pushType" to one of three routes: a boobuz page, a moment POI on the
 * map, or a trip-sharing detail screen. The boobuz and moment routes build InfoBarItem lists off
 * the main thread from stored notifications. They then call jumpToMap if the app is running, or
 * startApp to launch it through the Synoria launcher activity with the target passed on as
 * "realIntent". Trip-sharing screens are started directly.
 */
package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.synoria.CTopWnd;
import com.synoria.bean.SearchResultItem;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.BoobuzMatchActivity;
import com.synoria.map.Synoria;
import com.synoria.map.MapActivity;
import com.synoria.map.SplashActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.NotificationBean;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.NotificationLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.tripsharing.PublishOrderDetailActivity;
import com.synoria.tripsharing.PublishSharingDetailActivity;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticPushReceiver extends BroadcastReceiver {
    /**
     * Fully qualified class name that jumpToMap compares with the top of the activity stack.
     */
    private final  String  welcomActivity = "com.synoria.map.WelcomePageActivity";
    public NoticPushReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts with any other action are ignored.
        if ("com.synoria.noti.push".equals(action)) {
            // realIntent is dereferenced without a null check, so a "com.synoria.noti.push"
            // broadcast must always carry a "realIntent" extra.
            Intent realIntent = intent.getParcelableExtra("realIntent");
            // mark the clicked notification as read
            long time = realIntent.getLongExtra("time",0);
            // The "time" extra is the key for the read flag; it falls back to 0 when absent.
            NotificationOperDb.getInstance().unreadToReaded(time);
            // Defaults to -1 when "fromId" is missing; jump2BoobuzPage treats -1 as "no user" and
            // only shows a toast.
            final long userId = realIntent.getLongExtra("fromId", -1);
            String pushType = realIntent.getStringExtra("pushType");
            // Each comparison calls equals on the constant, so a null pushType matches no branch
            // and nothing is opened.
            if("match boobuz".equals(pushType)){
                // A running app can open the match screen directly; otherwise the match intent is
                // nested inside a launcher intent so the app starts first and then forwards it.
                if(Tools.isAppRunning(context)) {
                    Intent matchIntent = new Intent();
                    matchIntent.setClass(context, BoobuzMatchActivity.class);
                    matchIntent.putExtra("userId", userId);
                    matchIntent.putExtra("nickName", realIntent.getStringExtra("nickName"));
                    matchIntent.putExtra("imgUrl", realIntent.getStringExtra("imgUrl"));
                    matchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(matchIntent);
                }else{
                    Intent matchIntent = new Intent();
                    matchIntent.setClass(context, BoobuzMatchActivity.class);
                    matchIntent.putExtra("userId", userId);
                    matchIntent.putExtra("nickName", realIntent.getStringExtra("nickName"));
                    matchIntent.putExtra("imgUrl", realIntent.getStringExtra("imgUrl"));
                    matchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    launchIntent.setClass(context, Synoria.class);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntent.putExtra("realIntent",matchIntent);
                    launchIntent.putExtra("isStartApp", true);
                    context.startActivity(launchIntent);
                }
            }else if("like boobuz".equals(pushType)){
                jump2BoobuzPage(context, userId);
            }else if("like snapshot".equals(pushType)){
                // 2 is the snapshot moment type and 8 the experience type, matching the cases in
                // replyAndLikeComm; the last argument is true only for the "published" types,
                // which also delete the stored publish notification.
                jumpToMomentPoi(context, realIntent, 2,false);
            }else if("01022".equals(pushType)){
                // no action for this push type
            }else if("like experience".equals(pushType)){
                jumpToMomentPoi(context, realIntent, 8,false);
            }else if("comment boobuz".equals(pushType)){
                // Unlike the other boobuz branches, this one opens the current user's own page
                // rather than the sender's.
                jump2BoobuzPage(context, SettingUtil.getInstance().getUserId());
            }else if("comment snapshot".equals(pushType)){
                jumpToMomentPoi(context, realIntent, 2,false);
            }else if("01032".equals(pushType)){
                // no action for this push type
            }else if("comment experience".equals(pushType)){
                jumpToMomentPoi(context, realIntent, 8,false);
            }else if("experience published".equals(pushType)) {
                jumpToMomentPoi(context, realIntent, 8,true);
            }else if("boobuz update".equals(pushType)){
                jump2BoobuzPage(context, userId);
            }else if("snapshot published".equals(pushType)){
                jumpToMomentPoi(context, realIntent, 2,true);
            }else if("famous boobuz".equals(pushType)){
                jumpToMomentPoi(context, realIntent, 2,false);
            }else if("reply comment".equals(pushType)){
                // Reply and like-comment pushes both find their target in the "jsonResult" extra
                // rather than in the intent's own extras.
                replyAndLikeComm(context, realIntent);
            }else if("like comment".equals(pushType)){
                replyAndLikeComm(context, realIntent);
            }else if("famous snapshot".equals(pushType)){
                jump2BoobuzPage(context, userId);
            }else if("read boobuz".equals(pushType)){
                jump2BoobuzPage(context, userId);
            }else if("sharing_sold".equals(pushType)){ //有sharingId
                // The JSON must hold an int "sharingId" and a string "msgType"; if either is
                // missing, getInt/getString throws, the exception is caught, and nothing opens.
                // The msgType inside the JSON, not pushType, picks the destination screen.
                String json = realIntent.getStringExtra("json");
                if(!TextUtils.isEmpty(json)){
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int sharingId = jsonObject.getInt("sharingId");
                        String msgType = jsonObject.getString("msgType");
                        jump2TripSharing(context,msgType,sharingId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else if("sharing_seller_confirmed".equals(pushType)){ //有sharingId
                String json = realIntent.getStringExtra("json");
                if(!TextUtils.isEmpty(json)){
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int sharingId = jsonObject.getInt("sharingId");
                        String msgType = jsonObject.getString("msgType");
                        jump2TripSharing(context,msgType,sharingId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void replyAndLikeComm(Context context, Intent realIntent) {
        String jsonResult = realIntent.getStringExtra("jsonResult");
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            // optInt yields 0 when "objType" is absent, which falls to the default case, so
            // nothing opens.
            int objType = jsonObject.optInt("objType");
            long objId = jsonObject.optLong("objId");
            switch (objType){
                case 2: //snapshot
                    // Builds a new intent carrying the same "x", "y" and "momentId" extras that
                    // jumpToMomentPoi reads from a real notification intent.
                    Intent intent = new Intent();
                    double x = jsonObject.optDouble("x", 0d);
                    double y = jsonObject.optDouble("y", 0d);
                    intent.putExtra("x",x);
                    intent.putExtra("y",y);
                    intent.putExtra("summary",jsonObject.optString("summary"));
                    intent.putExtra("momentId",objId);
                    jumpToMomentPoi(context, intent,2,false);
                    break;
                case 3: //boobuz
                    // For a boobuz object, objId is used as the user id of the page to open.
                    jump2BoobuzPage(context, objId);
                    break;
                case 8: //experience
                    Intent intent2 = new Intent();
                    double x1 = jsonObject.optDouble("x", 0d);
                    double y1 = jsonObject.optDouble("y", 0d);
                    intent2.putExtra("x",x1);
                    intent2.putExtra("y",y1);
                    intent2.putExtra("momentId",objId);
                    jumpToMomentPoi(context, intent2, 8,false);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void jump2BoobuzPage(final Context context, final long userId){
        // -1 is the fallback that onReceive uses when "fromId" is missing.
        if(userId == -1){
            Tools.showToast(R.string.sFriendLogin);
        }else{
            // Until the user's own boobuz page is filled in, only their own page may be opened.
            // For example, with the user id 42, a target of 42 proceeds, while a target of 7 shows
            // a toast and returns.
            if(!SettingUtil.getInstance().getBoobuzFilled()&&SettingUtil.getInstance().getUserId() != userId){
                Tools.showToast(R.string.sCompleteBoobuzPage);
                return;
            }
            // The lookups through CTopWnd and the notification database run in a Runnable on
            // zorroHandler, not in onReceive itself.
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    SearchResultItem iterm = CTopWnd.GetBoobuzInfoByUserId(userId);
                    InfoBarItem inforbar = PoiLogic.getInstance().searchResult2Inforbar(iterm,userId,"");
                    inforbar.isBoobuz = true;
                    List<NotificationBean> noticList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_boobuz");
                    List<NotificationBean> bookBuzs = new ArrayList<>();
                    // Set.add returns false for a repeated msgTypeId, so only the first
                    // notification for each id is kept; for example, ids [5, 5, 9] become [5, 9].
                    Set<Long> msgId = new HashSet<>();
                    for (NotificationBean notificationBean : noticList) {
                        if (msgId.add(notificationBean.getMsgTypeId())) {
                            bookBuzs.add(notificationBean);
                        }
                    }
                    // The clicked boobuz comes first, followed by one entry per distinct
                    // notification, each labelled with sBoobuzNotification.
                    List<InfoBarItem> barItems = new LinkedList<>();
                    barItems.add(inforbar);
                    for (NotificationBean bean : bookBuzs) {
                        SearchResultItem bookBuz = CTopWnd.GetBoobuzInfoByUserId(bean.getMsgTypeId());
                        InfoBarItem bookBuzBar =  PoiLogic.getInstance().searchResult2Inforbar(bookBuz,bean.getMsgTypeId(),"");
                        bookBuzBar.typeNameRemark = context.getString(R.string.sBoobuzNotification);
                        bookBuzBar.isBoobuz = true;
                        barItems.add(bookBuzBar);
                    }
                    // Whether the app is running is checked when the Runnable executes, not when
                    // the broadcast arrived.
                    if(Tools.isAppRunning(context)) {
                        jumpToMap(context, inforbar, barItems);
                    }else{
                        startApp(context,inforbar,barItems);
                    }
                }
            });
        }
    }

    private void jump2TripSharing(Context context,String msgType,int sharingId){
        Debuglog.i("jump2TripSharingjump2TripSharing",msgType);
        // A msgType that matches neither branch opens nothing; sharingId is passed on as a String
        // extra.
        if(msgType.equals("sharing_sold")){ //跳转到发布页面，查看订单
            Intent intent = new Intent(context, PublishSharingDetailActivity.class);
            intent.putExtra("sharingId",""+sharingId);
            intent.putExtra("pushType","push");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else if(msgType.equals("sharing_seller_confirmed")){ //订单详情页面
            Intent intent = new Intent(context, PublishOrderDetailActivity.class);
            intent.putExtra("sharingId",""+sharingId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("pushType","push");
            context.startActivity(intent);
        }
    }
    private void jumpToMomentPoi(final Context context, final Intent realIntent, final int momentType,final boolean isDeleteNotification){
        // Building the list and navigating both happen inside doInBackground.
        AsyncTask<String,Void,List<NotificationBean>> asyncTask = new AsyncTask<String,Void,List<NotificationBean>>(){
            @Override
            protected List<NotificationBean> doInBackground(String... params) {
                List<InfoBarItem> infoBarList = new ArrayList<>();
                InfoBarItem infoBarItem = new InfoBarItem();
                infoBarItem.momentType = momentType;
                infoBarItem.m_fx = realIntent.getDoubleExtra("x", 0d);
                infoBarItem.m_fy = realIntent.getDoubleExtra("y", 0d);
                long momentId = realIntent.getLongExtra("momentId", 0);
                infoBarItem.experienceId = momentId;
                // The id is cast to int for this lookup, so values outside int range wrap, while
                // m_lOnlinePoiId keeps the full long.
                infoBarItem.m_nPoiId = CTopWnd.GetPoiIdByOnLineId((int) momentId);
                infoBarItem.m_lOnlinePoiId = momentId;
                infoBarItem.experienceInfo = null;
                infoBarItem.isClickNotification = true;
                infoBarItem.m_OrigPoitype = Constant.POI_TYPE_SNAPSHOT;
                infoBarItem.m_nSmallPicId = 0L;
                infoBarItem.m_nPackageId = 0;
                infoBarItem.typeNameRemark = context.getString(R.string.sMomentsNotification);
                // The list is read before the delete below, so it still includes the publish
                // notification being removed.
                List<NotificationBean> noticList = NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
                if(isDeleteNotification){
                    NotificationOperDb.getInstance().deletePublishMomentNotification(realIntent.getLongExtra("momentId",0),realIntent.getLongExtra("time",0));
                }
                // If there are no stored moment notifications (null or empty list), nothing is
                // opened, not even the clicked moment.
                if(noticList != null&& noticList.size() > 0){
                    List<NotificationBean> momentLists = new ArrayList<>();
                    Set<Long> msgId = new HashSet<>();
                    for (NotificationBean notificationBean : noticList) {
                        if (msgId.add(notificationBean.getMsgTypeId())) {
                            momentLists.add(notificationBean);
                        }
                    }
                    for (NotificationBean temp : momentLists) {
                        // Each stored message body is converted with the clicked notification's
                        // momentType. The clicked item itself is not added to this list; it is
                        // passed separately.
                        InfoBarItem infoBarItem1 = NotificationLogic.getInstance().moment2InfoBarItem(temp.getMsgBody(),momentType);
                        infoBarList.add(infoBarItem1);
                    }
                    if(Tools.isAppRunning(context)) {
                        jumpToMap(context, infoBarItem, infoBarList);
                    }else{
                        startApp(context, infoBarItem, infoBarList);
                    }
                }
                return noticList;
            }
        };
        asyncTask.execute("hkjshk");
    }

    private void jumpToMap(Context context,InfoBarItem inforbar,List<InfoBarItem> infoBarList){
        // If the welcome page is on top, the search result is routed through SplashActivity as
        // "realIntent"; otherwise MapActivity is started directly.
        if(Tools.isInStackTop(context, welcomActivity)) { //如果在第一页就要返回到地图首页
            Intent intent = new Intent();
            intent.putExtra("isShowFullPoi", true);
            intent.setAction("search_result");
            intent.putExtra("InfoBarItem", inforbar);
            // The cast selects the Serializable overload of putExtra for the list.
            intent.putExtra("InfoBarList", (Serializable) infoBarList);
            intent.putExtra("mode", 1);
            intent.putExtra("poiHighLight",1);
            Intent launchIntent = new Intent();
            launchIntent.setClass(context, SplashActivity.class);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.putExtra("realIntent", intent);
            launchIntent.putExtra("isSetJumpClass",false);
            context.startActivity(launchIntent);
        }else{
            // Existing map activities, the highlight and the map flags are cleared before a new
            // MapActivity receives the "search_result" intent.
            if(ActivityUtils.isExist2Map()){
                ActivityUtils.clearMap2Map();
            }
            MapLogic.cancelHighLight();
            MapLogic.removeAllFlags();
            Intent intent = new Intent(context, MapActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isShowFullPoi", true);
            intent.setAction("search_result");
            intent.putExtra("InfoBarItem", inforbar);
            intent.putExtra("InfoBarList", (Serializable) infoBarList);
            intent.putExtra("mode", 1);
            intent.putExtra("poiHighLight",1);
            context.startActivity(intent);
        }
    }


    /* App is not running: start it through the launcher activity and pass the target on as realIntent */
    private void startApp(Context mContext,InfoBarItem inforbar,List<InfoBarItem> infoBarList){
            // Builds the same "search_result" payload as jumpToMap, but wraps it in a launcher
            // intent with isStartApp set, so the app starts before the payload is delivered.
            Intent intent = new Intent();
            intent.putExtra("isShowFullPoi", true);
            intent.setAction("search_result");
            intent.putExtra("InfoBarItem", inforbar);
            intent.putExtra("InfoBarList", (Serializable) infoBarList);
            intent.putExtra("mode", 1);
            intent.putExtra("poiHighLight",1);
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setClass(mContext, Synoria.class);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.putExtra("realIntent", intent);
            launchIntent.putExtra("isStartApp",true);
            launchIntent.putExtra("isSetJumpClass",false);
            mContext.startActivity(launchIntent);
    }
}
