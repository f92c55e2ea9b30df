/*
 * Routes the app to a screen described by a jump request that arrives as JSON in the launching
 * Intent. dealJumpLogic parses the request into the app-wide SynoriaApplication.jumpInfoBean. Once
 * the app has started, jump2OtherPage switches on the request's action and opens a map of moments,
 * a share screen, a call-center chat, the login screen, map downloads or a nearby view. The bean
 * stays set after the jump; dealBackLogic later uses it to return to the package named in the
 * request and then clears it.
 */
package com.synoria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.common.beans.AppJumpInfoBean;
import com.common.beans.AppJumpUserInfoBean;
import com.common.utils.tools.Jump2TripUtils;
import com.common.utils.tools.SwitchAppUtils;
import com.synoria.bean.MPoint;
import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.activitys.CreateGroupActivity;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.utils.Const;
import com.synoria.map.BoobuzFragmentActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.worldlist.MapDownloadActivity;
import com.google.gson.Gson;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class JumpUtils {
    /**
     * Only a non-empty jumpInfo extra replaces the stored bean, so a launch without one keeps any
     * earlier request. When the app has not yet started, nothing is opened here and the request is
     * only stored.
     */
    public static void dealJumpLogic(Activity mActivity){
        Intent intent = mActivity.getIntent();
        if (null != intent) {
            // The extra holds the request as JSON in the shape of AppJumpInfoBean.
            String jumpInfo = intent.getStringExtra("jumpInfo");
            if (!TextUtils.isEmpty(jumpInfo)) {
                SynoriaApplication.jumpInfoBean = new Gson().fromJson(jumpInfo, AppJumpInfoBean.class);
            }
        }
        if (SynoriaApplication.isAlreadyStart){
            jump2OtherPage(mActivity);
        }
    }

    /**
     * Acts on the stored request and does nothing when there is none; the bean is not cleared
     * here, so calling again repeats the same jump.
     */
    public static void jump2OtherPage(Context mContext){
        if (SynoriaApplication.jumpInfoBean != null) {
            Intent jumpIntent = new Intent(mContext, MapActivity.class);
            // An action that matches no case opens nothing, and a null action throws, because a
            // switch on a null String does.
            switch (SynoriaApplication.jumpInfoBean.getAction()) {
                case "click_boobuz_jump":
                    // For this action, Tools.jump2BoobuzPage picks the page from the whole bean.
                    Tools.jump2BoobuzPage(mContext, SynoriaApplication.jumpInfoBean);
                    break;
                case "click_moment_jump":
                    // Finds the entry whose moment id equals currentId. The loop does not stop
                    // early, so with duplicate ids the last match wins; with no match pos stays
                    // -1. A null user list throws here.
                    long currentId = SynoriaApplication.jumpInfoBean.getCurrentId();
                    int pos = -1;
                    for (int i = 0; i < SynoriaApplication.jumpInfoBean.getUserInfoBeanList().size(); i++) {
                        AppJumpUserInfoBean appJumpUserInfoBean = SynoriaApplication.jumpInfoBean.getUserInfoBeanList().get(i);
                        if (appJumpUserInfoBean.getMomentId() == currentId) {
                            pos = i;
                        }
                    }
                    // Without a match the focused item keeps InfoBarItem's defaults, while the
                    // full list is still sent.
                    InfoBarItem currentInfoBar = new InfoBarItem();
                    if (pos != -1) {
                        AppJumpUserInfoBean appJumpUserInfoBean = SynoriaApplication.jumpInfoBean.getUserInfoBeanList().get(pos);
                        currentInfoBar.m_OrigPoitype = Constant.POI_TYPE_MOMENT;
                        currentInfoBar.momentType = 2;
                        currentInfoBar.typeNameRemark = mContext.getString(R.string.sMoments);
                        currentInfoBar.experienceId = appJumpUserInfoBean.getMomentId();
                        currentInfoBar.m_fx = appJumpUserInfoBean.getM_fx();
                        currentInfoBar.m_fy = appJumpUserInfoBean.getM_fy();
                    }
                    // Every entry, including the focused one, becomes a moment POI at its own
                    // coordinates in the list shown on the map.
                    List<InfoBarItem> infoBarItems = new LinkedList<>();
                    for (int i = 0; i < SynoriaApplication.jumpInfoBean.getUserInfoBeanList().size(); i++) {
                        AppJumpUserInfoBean appJumpUserInfoBean = SynoriaApplication.jumpInfoBean.getUserInfoBeanList().get(i);
                        InfoBarItem item = new InfoBarItem();
                        item.experienceId = appJumpUserInfoBean.getMomentId();
                        item.m_OrigPoitype = Constant.POI_TYPE_MOMENT;
                        item.momentType = 2;
                        item.typeNameRemark = mContext.getString(R.string.sMoments);
                        item.m_fx = appJumpUserInfoBean.getM_fx();
                        item.m_fy = appJumpUserInfoBean.getM_fy();
                        infoBarItems.add(item);
                    }
                    Intent intent = new Intent(mContext, MapActivity.class);
                    // NEW_TASK lets this start from a Context that is not an Activity, such as the
                    // application context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("isShowFullPoi", false);
                    intent.setAction("search_result");
                    intent.putExtra("InfoBarItem", currentInfoBar);
                    // LinkedList is Serializable, so the list can go into the Intent as it is.
                    intent.putExtra("InfoBarList", (Serializable) infoBarItems);
                    intent.putExtra("mode", 1);
                    intent.putExtra("poiHighLight", 1);
                    mContext.startActivity(intent);
                    break;
                case "click_share_jump":
                    String shareJson = SynoriaApplication.jumpInfoBean.getShareJson();
                    // An empty share payload opens nothing.
                    if (!TextUtils.isEmpty(shareJson)){
                        Intent shareIntent = new Intent(mContext, CreateGroupActivity.class);
                        shareIntent.putExtra("bPoi", true);
                        shareIntent.putExtra("content", shareJson);
                        mContext.startActivity(shareIntent);
                    }
                    break;
                case "click_call_center_jump":
                    // Opens a fixed call-center room with no login check. The room bean targets a
                    // fixed user id, while the session is addressed to the current user id,
                    // whatever it is.
                    CallCenterRoomBean bean = new CallCenterRoomBean();
                    bean.setCallcenterID(1);
                    bean.setCallcenterJID("supportteam@callcenter.chat.example");
                    bean.setCallcenterName("sCallCenterGroup1");
                    bean.setCallcenterRole(Const.CALLCENTER_ROLE_VISTOR);
                    bean.setCallcenterType(Const.CALLCENTER_TYPE_WORLD);
                    bean.setToUserId(3378404l);
                    Intent callCenterIntent = new Intent(mContext, CallcenterChatActivity.class);
                    ChatSessionBean sessionBean = new ChatSessionBean();
                    sessionBean.setRoomJid(bean.getCallcenterJID());
                    sessionBean.setRoomName(bean.getCallcenterName());
                    sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
                    sessionBean.setRoomID(bean.getCallcenterID());
                    sessionBean.setContent("");
                    sessionBean.setType("msg_type_text");
                    sessionBean.setIsdispose("0");
                    sessionBean.setChatType("callcenterChat");
                    sessionBean.setNotReadCount(0);
                    sessionBean.setTime(DateUtils.getCurrTime());
                    callCenterIntent.putExtra("ChatSessionBean", sessionBean);
                    callCenterIntent.putExtra("CallCenterRoomBean", bean);
                    callCenterIntent.putExtra("softinput", true);
                    mContext. startActivity(callCenterIntent);
                    break;
                case "click_call_center_viator_jump":
                    // This room needs a logged-in user: an id above zero opens the chat with the
                    // room bean aimed at that user, and zero or below opens the login screen
                    // instead.
                    if (SettingUtil.getInstance().getUserId()>0){
                        CallCenterRoomBean viatorbean = new CallCenterRoomBean();
                        viatorbean.setCallcenterID(1);
                        viatorbean.setCallcenterJID("viator@callcenter.cluster.example");
                        viatorbean.setCallcenterName("sCallCenterGroup3");
                        viatorbean.setCallcenterRole(Const.CALLCENTER_ROLE_VISTOR);
                        viatorbean.setCallcenterType(Const.CALLCENTER_TYPE_WORLD);
                        viatorbean.setToUserId(SettingUtil.getInstance().getUserId());
                        Intent chatIntent = new Intent(mContext, CallcenterChatActivity.class);
                        ChatSessionBean viatorSession = new ChatSessionBean();
                        viatorSession.setRoomJid(viatorbean.getCallcenterJID());
                        viatorSession.setRoomName(viatorbean.getCallcenterName());
                        viatorSession.setToUserId(SettingUtil.getInstance().getUserId());
                        viatorSession.setRoomID(viatorbean.getCallcenterID());
                        viatorSession.setContent("");
                        viatorSession.setType("msg_type_text");
                        viatorSession.setIsdispose("0");
                        viatorSession.setChatType("callcenterChat");
                        viatorSession.setNotReadCount(0);
                        viatorSession.setTime(DateUtils.getCurrTime());
                        chatIntent.putExtra("ChatSessionBean", viatorSession);
                        chatIntent.putExtra("CallCenterRoomBean", viatorbean);
                        chatIntent.putExtra("softinput", true);
                        mContext.startActivity(chatIntent);
                    } else {
                        Intent loginIntent = new Intent(mContext, LoginActivity.class);
                        loginIntent.putExtra("showPos", 0);
                        loginIntent.putExtra("finish", true);
                        mContext.startActivity(loginIntent);
                    }
                    break;
                case "click_call_center_expedia_jump":
                    // Same flow as the previous case, with another room address and name.
                    if (SettingUtil.getInstance().getUserId()>0){
                        CallCenterRoomBean expediabean = new CallCenterRoomBean();
                        expediabean.setCallcenterID(1);
                        expediabean.setCallcenterJID("expedia@callcenter.cluster.example");
                        expediabean.setCallcenterName("sCallCenterGroup2_debug");
                        expediabean.setCallcenterRole(Const.CALLCENTER_ROLE_VISTOR);
                        expediabean.setCallcenterType(Const.CALLCENTER_TYPE_WORLD);
                        expediabean.setToUserId(SettingUtil.getInstance().getUserId());

                        Intent chatIntent = new Intent(mContext, CallcenterChatActivity.class);
                        ChatSessionBean expediasession = new ChatSessionBean();
                        expediasession.setRoomJid(expediabean.getCallcenterJID());
                        expediasession.setRoomName(expediabean.getCallcenterName());
                        expediasession.setToUserId(SettingUtil.getInstance().getUserId());
                        expediasession.setRoomID(expediabean.getCallcenterID());
                        expediasession.setContent("");
                        expediasession.setType("msg_type_text");
                        expediasession.setIsdispose("0");
                        expediasession.setChatType("callcenterChat");
                        expediasession.setNotReadCount(0);
                        expediasession.setTime(DateUtils.getCurrTime());
                        chatIntent.putExtra("ChatSessionBean", expediasession);
                        chatIntent.putExtra("CallCenterRoomBean", expediabean);
                        chatIntent.putExtra("softinput", true);
                        mContext.startActivity(chatIntent);
                    } else {
                        Intent loginIntent = new Intent(mContext, LoginActivity.class);
                        loginIntent.putExtra("showPos", 0);
                        loginIntent.putExtra("finish", true);
                        mContext.startActivity(loginIntent);
                    }



                    break;
                case "click_map_download_jump":
                    // Skips the start when the download screen is already on top, so repeated
                    // requests do not stack copies of it.
                    if (!(ActivityUtils.getTopActivity() instanceof MapDownloadActivity)){
                        final Intent mapDownloadIntent = new Intent(mContext, MapDownloadActivity.class);
                        mContext.startActivity(mapDownloadIntent);
                    }
                    break;
                case "click_boobuz_nearby_jump":
                    // Opens the nearby screen without checking what is on top, unlike the download
                    // case.
                    mContext.startActivity(new Intent(mContext, BoobuzFragmentActivity.class));
                    break;
            }
        }
    }
    /**
     * Passes the point's x and y to the trip recommendation list together with the load-more type.
     */
    public static void jump2TripRecPoiList(Context mContext, MPoint mPoint, int loadMoreType){
        Jump2TripUtils.jump2TripRecList(mContext, loadMoreType, mPoint.x, mPoint.y);
    }
    /**
     * Switches to the package the request came from and finishes this screen. mContext must be an
     * Activity or the cast throws; with no stored request nothing happens.
     */
    public static void dealBackLogic(Context mContext) {
        if (SynoriaApplication.jumpInfoBean!=null){
            SwitchAppUtils.jump2OtherBoobuApp(mContext, SynoriaApplication.jumpInfoBean.getFromPackageName());
            ((Activity) mContext).finish();
            // Cleared after finishing, so later calls do nothing until a new request is stored.
            SynoriaApplication.jumpInfoBean =null;
        }
    }
}
