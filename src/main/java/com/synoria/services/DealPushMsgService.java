/*
 * Handles one JSON push payload per start intent, read from the "jsonResult" extra, and drops it
 * unless a user is logged in and the payload's "to" field matches that user. For social pushes,
 * onStartCommand builds a click intent from the payload, and showNotic saves a NotificationBean
 * and posts a custom notification with the sender's avatar. Some of those branches also add a map
 * snapshot through createSnapshot or tell ExperienceLogic. Chat stanzas are turned into XMPP
 * messages by xmlToMessage, and sharing pushes use the one-argument showNotic. Order codes fetch
 * the order and then, by its state, the app's foreground status and the top activity, send a
 * broadcast, start an activity or post through addPushNotify. The context field set in onCreate is
 * shared by every instance path, including the asynchronous callbacks.
 */
package com.synoria.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.synoria.CTopWnd;
import com.synoria.chat.bean.SendExperienceSuccessEvent;
import com.synoria.chat.logic.ExperienceLogic;
import com.synoria.chat.logic.OfflineMsgLogic;
import com.synoria.db.BillOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.db.NotificationOperDb;
import com.synoria.db.PaymentOperDb;
import com.synoria.db.TaxiOperDb;
import com.synoria.jnibean.WazeObj;
import com.synoria.map.BoobuzMatchActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.NotificationBean;
import com.synoria.receivers.ClickPushNotiReceiver;
import com.synoria.receivers.NoticPushReceiver;
import com.synoria.taxi.activitys.OrderDetailActivity;
import com.synoria.taxi.activitys.ReadyPayActivity;
import com.synoria.taxi.activitys.ReceiveOrderInfoActivity;
import com.synoria.taxi.bean.DriverIncomeBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.interfaces.OrderBeanListener;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Only started, never bound. Each start handles one payload, and every path ends in the default
 * start result from Service.
 */
public class DealPushMsgService extends Service {
	/**
	 * Holds the service itself once onCreate has run. The order listener and the showNotic
	 * callbacks use it for intents, broadcasts and RemoteViews, so they depend on onCreate having
	 * run first.
	 */
	private Context context;
	/**
	 * These fully qualified activity names are compared through Tools.isInStackTop. The order
	 * listener uses that check to choose between a broadcast to the screen already on top and
	 * starting realIntent.
	 */
	private static final String orderListActivity = "com.synoria.taxi.activitys.MyOrderActivity";
	/**
	 * Holds the same class name as readyPayAct, and the state-60 check tests both. cancelOrderAct
	 * and driverOrderDetailAct likewise share one name.
	 */
	private static final String payAct = "com.synoria.taxi.activitys.ReadyPayActivity";
	private static final String taxiNaviAct = "com.synoria.taxi.activitys.TaxiNavigationActivity";

	private static final String cancelOrderAct = "com.synoria.taxi.activitys.OrderDetailActivity";
	public static final String downloadAct="com.synoria.worldlist.NewMapDownloadActivity";
	private static final String driverOperMapAct = "com.synoria.taxi.activitys.DriverOperMapActivity";
	private static final String readyPayAct = "com.synoria.taxi.activitys.ReadyPayActivity";
	private static final String driverOrderDetailAct = "com.synoria.taxi.activitys.OrderDetailActivity";

	private static final String receiveOrderInfoAct = "com.synoria.taxi.activitys.ReceiveOrderInfoActivity";
	private static final String driverListActivity = "com.synoria.taxi.activitys.DriverMainListActivity";
	@Override
	public void onCreate() {
		super.onCreate();
		context=this;
	}



	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A null intent skips all handling and goes straight to the default return.
		if(intent != null) {
			String jsonResult = intent.getStringExtra("jsonResult");

			// Logged before parsing, so a malformed payload still reaches the debug log even
			// though the JSON step below throws.
			Tools.addDebuglog(jsonResult,"notificationLog");
			
			try {
				JSONObject jsonObj = new JSONObject(jsonResult);

				// optLong gives 0 for a missing key. A payload with no "to" therefore passes the
				// guard below only when the stored user id is also 0.
				long fromId = jsonObj.optLong("from");
				long userId = jsonObj.optLong("to");
				// Stops when loginSuccess is below 1 or the push is for someone else. For example,
				// to=42 while user 7 is logged in returns at once, and nothing is saved or shown.
				if(SettingUtil.getInstance().loginSuccess() < 1 || userId != SettingUtil.getInstance().getUserId() ) {
					return super.onStartCommand(intent, flags, startId);
				}
				
				
				
				
				String nickName = jsonObj.optString("nickName");

				String msgType = jsonObj.optString("msgType");
				// Defaults to 0. It becomes the NotificationBean time, the "time" extra on the
				// click intent, and the create and update time of any snapshot.
				long createTime = jsonObj.optLong("createTime",0);
				
				// Each msgType is matched by exact string. A type no branch matches falls to the
				// final else, which treats it as an order or certification code.
				if("match boobuz".equals(msgType)){

					if(SettingUtil.getInstance().getUserId() == userId) {
						// The match-change broadcast goes out first, whether the match is then
						// shown in the app or as a notification.
						Intent matchChangeIntent  = new Intent();
						matchChangeIntent.setAction("match.action.change");
						SynoriaApplication.getInstance().sendBroadcast(matchChangeIntent);

						String imgUrl =  jsonObj.optString("image");

						Intent matchIntent = new Intent();
						
						// In-app path, taken only when the app is running and not in the
						// background. It saves a bean already marked read and opens
						// BoobuzMatchActivity directly. Otherwise the match goes through
						// showNotic, whose bean does not set the read flag.
						if(!SynoriaApplication.isBackgroud&&Tools.isAppRunning(SynoriaApplication.getInstance())){
							NotificationBean notiBean = new NotificationBean();
							notiBean.setMsgBody(jsonResult);
							notiBean.setMsgTypeId(fromId);
							notiBean.setTime(createTime);

							notiBean.setIsReaded(1);
							notiBean.setMsgType("notifi_boobuz");
							// A random id is enough here, because this path posts no system
							// notification that the id would have to match.
							notiBean.setNotificationId(UUID.randomUUID().hashCode());
							notiBean.setUserId(SettingUtil.getInstance().getUserId());
							NotificationOperDb.getInstance().save(notiBean);

							
							matchIntent.setClass(context,BoobuzMatchActivity.class);
							matchIntent.putExtra("userId", fromId);

							matchIntent.putExtra("nickName", nickName);

							matchIntent.putExtra("imgUrl", imgUrl);
							// Starting an activity from a Service context needs
							// FLAG_ACTIVITY_NEW_TASK.
							matchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(matchIntent);
						}else{
							matchIntent.putExtra("pushType","match boobuz");
							matchIntent.putExtra("fromId", fromId);
							matchIntent.putExtra("nickName", nickName);
							matchIntent.putExtra("imgUrl", imgUrl);
							// fromId is passed as both msgTypeId and fromId. The stored record is
							// keyed on the sender, and the avatar fetched is the sender's.
							showNotic(getString(R.string.sMenuNotification),Tools.formateString(R.string.sNewMatchContent,new String[]{nickName}),"notifi_boobuz", matchIntent,jsonResult,fromId,fromId,userId,createTime);
						}

					}
					
				}else if("like boobuz".equals(msgType)){
					Intent likeIntent = new Intent();
					likeIntent.putExtra("fromId", fromId);

					likeIntent.putExtra("nickName", nickName);
					likeIntent.putExtra("pushType","like boobuz");
					showNotic(getString(R.string.sMenuNotification),Tools.formateString(R.string.sNF_likeboobuz,new String[]{nickName}), "notifi_boobuz",likeIntent,jsonResult,fromId,fromId,userId,createTime);
				}else if("like snapshot".equals(msgType)){
					Intent likeIntent = new Intent();
					likeIntent.putExtra("fromId", fromId);
					// Missing x, y or id become 0. When both coordinates are 0, createSnapshot
					// below skips the map update.
					likeIntent.putExtra("x", jsonObj.optDouble("x", 0));
					likeIntent.putExtra("y", jsonObj.optDouble("y", 0));
					likeIntent.putExtra("summary", jsonObj.optString("summary"));
					likeIntent.putExtra("momentId", jsonObj.optLong("id"));

					likeIntent.putExtra("nickName", nickName);
					likeIntent.putExtra("pushType","like snapshot");
					// A zero id means the notification is stored with msgTypeId 0, so the full
					// payload is written to the local log for this case.
					if(jsonObj.optLong("id")==0)
						Tools.writeLogToLocal("notificationContent="+jsonResult);
					showNotic(getString(R.string.sMenuNotification),Tools.formateString(R.string.sNF_likeMoments,new String[]{nickName}),"notifi_moment", likeIntent,jsonResult,jsonObj.optLong("id"),fromId,userId,createTime);
					// Runs after showNotic, so the NotificationBean is already saved whether or
					// not the snapshot is posted.
					createSnapshot(jsonObj, createTime, false);
				}else if("01022".equals(msgType)){
					Intent likeIntent = new Intent();
					likeIntent.putExtra("pushType","01022");
					// Carries no sender extras and stores msgTypeId 0; the "01032" branch does the
					// same. Only the push type and time reach the click target.
					showNotic(getString(R.string.sMenuNotification),Tools.formateString(R.string.sNF_likeMoments,new String[]{nickName}), "notifi_footprint",likeIntent,jsonResult,0,fromId,userId,createTime);
				}else if("like experience".equals(msgType)){
					Intent likeIntent = new Intent();
					likeIntent.putExtra("fromId", fromId);
					likeIntent.putExtra("x", jsonObj.optDouble("x", 0));
					likeIntent.putExtra("y", jsonObj.optDouble("y", 0));
					likeIntent.putExtra("momentId", jsonObj.optLong("id"));

					likeIntent.putExtra("nickName", nickName);
					likeIntent.putExtra("pushType","like experience");
					SendExperienceSuccessEvent sendExpSuccess = new SendExperienceSuccessEvent();
					sendExpSuccess.setReceiveSuccess(true);
					// ExperienceLogic gets the event and the default EventBus also receives it.
					// The comment and published experience branches below only call
					// notificationChange.
					ExperienceLogic.getInstance().notificationChange(sendExpSuccess);
					EventBus.getDefault().post(sendExpSuccess);
					showNotic(getString(R.string.sMenuNotification),Tools.formateString(R.string.sNF_likeMoments,new String[]{nickName}),"notifi_moment", likeIntent,jsonResult,jsonObj.optLong("id"),fromId,userId,createTime);
				}else if("comment boobuz".equals(msgType)){

					Intent commentIntent = new Intent();

					commentIntent.putExtra("fromId", fromId);
					commentIntent.putExtra("nickName", nickName);
					commentIntent.putExtra("pushType","comment boobuz");
					// msgTypeId here is the logged-in user's id, not the sender's as in the other
					// boobuz branches.
					showNotic(getString(R.string.sMenuNotification),Tools.formateString(R.string.sNF_commentboobuz,new String[]{nickName}), "notifi_boobuz",commentIntent,jsonResult,SettingUtil.getInstance().getUserId(),fromId,userId,createTime);

				}else if("comment snapshot".equals(msgType)){
					Intent commentIntent = new Intent();
					commentIntent.putExtra("fromId", fromId);
					commentIntent.putExtra("x", jsonObj.optDouble("x", 0));
					commentIntent.putExtra("y", jsonObj.optDouble("y", 0));
					commentIntent.putExtra("summary", jsonObj.optString("summary"));
					commentIntent.putExtra("momentId", jsonObj.optLong("id"));

					commentIntent.putExtra("nickName", nickName);
					commentIntent.putExtra("pushType","comment snapshot");
					SendExperienceSuccessEvent sendExpSuccess = new SendExperienceSuccessEvent();
					sendExpSuccess.setReceiveSuccess(true);
					ExperienceLogic.getInstance().notificationChange(sendExpSuccess);
					if(jsonObj.optLong("id")==0)
						Tools.writeLogToLocal("notificationContent="+jsonResult);
					showNotic(getString(R.string.sMenuNotification),Tools.formateString(R.string.sNF_commentMoments,new String[]{nickName}), "notifi_moment",commentIntent,jsonResult,jsonObj.optLong("id"),fromId,userId,createTime);
					// The snapshot id comes from "id", because bReviewNotification is false.
					createSnapshot(jsonObj, createTime, false);
				}else if("01032".equals(msgType)){
					Intent commentIntent = new Intent();
					commentIntent.putExtra("pushType","01032");
					showNotic(getString(R.string.sMenuNotification),Tools.formateString(R.string.sNF_commentMoments,new String[]{nickName}),"notifi_footprint", commentIntent,jsonResult,0,fromId,userId,createTime);
				}else if("comment experience".equals(msgType)){
					Intent commentIntent = new Intent();
					commentIntent.putExtra("fromId", fromId);
					commentIntent.putExtra("nickName", nickName);
					commentIntent.putExtra("x", jsonObj.optDouble("x", 0));
					commentIntent.putExtra("y", jsonObj.optDouble("y", 0));
					commentIntent.putExtra("momentId", jsonObj.optLong("id"));
					commentIntent.putExtra("pushType","comment experience");
					SendExperienceSuccessEvent sendExpSuccess = new SendExperienceSuccessEvent();
					sendExpSuccess.setReceiveSuccess(true);
					ExperienceLogic.getInstance().notificationChange(sendExpSuccess);
					showNotic(getString(R.string.sMenuNotification),Tools.formateString(R.string.sNF_commentMoments,new String[]{nickName}),"notifi_moment", commentIntent,jsonResult,jsonObj.optLong("id"),fromId,userId,createTime);
				}else if("experience published".equals(msgType)){
					Intent releaseExperiendIntent = new Intent();
					releaseExperiendIntent.putExtra("fromId", fromId);
					releaseExperiendIntent.putExtra("x", jsonObj.optDouble("x", 0));
					releaseExperiendIntent.putExtra("y", jsonObj.optDouble("y", 0));
					releaseExperiendIntent.putExtra("momentId", jsonObj.optLong("id"));
					releaseExperiendIntent.putExtra("nickName", nickName);
					releaseExperiendIntent.putExtra("pushType","experience published");
					SendExperienceSuccessEvent sendExpSuccess = new SendExperienceSuccessEvent();
					sendExpSuccess.setReceiveSuccess(true);
					ExperienceLogic.getInstance().notificationChange(sendExpSuccess);
					showNotic(getString(R.string.sMenuNotification),Tools.formateString(R.string.sNF_sendMoments,new String[]{nickName}),"notifi_moment", releaseExperiendIntent,jsonResult,jsonObj.optLong("id"),fromId,userId,createTime);
				}else if("boobuz update".equals(msgType)){
					Intent updateBoobuzIntent = new Intent();
					updateBoobuzIntent.putExtra("fromId", fromId);

					updateBoobuzIntent.putExtra("nickName", nickName);
					updateBoobuzIntent.putExtra("pushType","boobuz update");
					showNotic(getString(R.string.sMenuNotification),Tools.formateString(R.string.sNF_updateboobuz,new String[]{nickName}), "notifi_boobuz",updateBoobuzIntent,jsonResult,fromId,fromId,userId,createTime);
				}else if("snapshot published".equals(msgType)){
					Intent releaseSnapshotIntent = new Intent();
					releaseSnapshotIntent.putExtra("fromId", fromId);
					releaseSnapshotIntent.putExtra("x", jsonObj.optDouble("x", 0));
					releaseSnapshotIntent.putExtra("y", jsonObj.optDouble("y", 0));
					releaseSnapshotIntent.putExtra("summary", jsonObj.optString("summary"));
					releaseSnapshotIntent.putExtra("momentId", jsonObj.optLong("id"));
					if(jsonObj.optLong("id")==0)
						Tools.writeLogToLocal("notificationContent="+jsonResult);
					releaseSnapshotIntent.putExtra("nickName", nickName);
					releaseSnapshotIntent.putExtra("pushType","snapshot published");
					showNotic(getString(R.string.sMenuNotification),Tools.formateString(R.string.sNF_sendMoments,new String[]{nickName}), "notifi_moment",releaseSnapshotIntent,jsonResult,jsonObj.optLong("id"),fromId,userId,createTime);
					createSnapshot(jsonObj, createTime, false);
				}else if("famous boobuz".equals(msgType)){
					Intent readSnapshotMorethanIntent = new Intent();
					readSnapshotMorethanIntent.putExtra("fromId", fromId);
					readSnapshotMorethanIntent.putExtra("x", jsonObj.optDouble("x", 0));
					readSnapshotMorethanIntent.putExtra("y", jsonObj.optDouble("y", 0));
					readSnapshotMorethanIntent.putExtra("summary", jsonObj.optString("summary"));
					readSnapshotMorethanIntent.putExtra("momentId", jsonObj.optLong("id"));
					if(jsonObj.optLong("id")==0)
						Tools.writeLogToLocal("notificationContent="+jsonResult);
					readSnapshotMorethanIntent.putExtra("nickName", nickName);
					readSnapshotMorethanIntent.putExtra("pushType","famous boobuz");
					showNotic(getString(R.string.sMenuNotification),Tools.formateString(R.string.sNF_famousMoments,new String[]{nickName}), "notifi_moment",readSnapshotMorethanIntent,jsonResult,jsonObj.optLong("id"),fromId,userId,createTime);
					createSnapshot(jsonObj, createTime, false);
				}else if("famous snapshot".equals(msgType)){
					Intent readBoobuzMorethanIntent = new Intent();
					readBoobuzMorethanIntent.putExtra("fromId", fromId);
					readBoobuzMorethanIntent.putExtra("nickName", nickName);
					// Among these social branches, "famous snapshot", "reply comment", "like
					// comment" and "read boobuz" set this action on realIntent itself. showNotic
					// sets it again on the wrapper intent.
					readBoobuzMorethanIntent.setAction("com.synoria.noti.push");
					readBoobuzMorethanIntent.putExtra("pushType","famous snapshot");
					showNotic(getString(R.string.sMenuNotification),Tools.formateString(R.string.sNF_famousboobuz,new String[]{nickName}),"notifi_boobuz",readBoobuzMorethanIntent,jsonResult,jsonObj.optLong("id"),fromId,userId,createTime);					
				}else if ("reply comment".equals(msgType)) {
					// objType picks the stored category. 2 gives notifi_moment plus a snapshot
					// keyed by objId, 3 gives notifi_boobuz and 8 gives notifi_moment. Any other
					// value leaves the category as an empty string.
					int objType = jsonObj.optInt("objType");
					String notificationType = "";
					switch (objType) {
					case 2:
						//小足迹-评论回复
						notificationType = "notifi_moment";
						createSnapshot(jsonObj, createTime, true);
						break;
					case 3://博布-评论回复
						notificationType = "notifi_boobuz";
						break;
					case 8://体验-评论回复
						notificationType = "notifi_moment";
						break;
					default:
						break;
					}
					Intent replyCommentIntent = new Intent();
					// The whole payload travels in the click intent, unlike the branches above
					// that copy single fields.
					replyCommentIntent.putExtra("jsonResult", jsonResult);
					replyCommentIntent.setAction("com.synoria.noti.push");
					replyCommentIntent.putExtra("pushType","reply comment");
					// msgTypeId is objId here, which is also the id createSnapshot uses for
					// objType 2.
					showNotic(getString(R.string.sMenuNotification),Tools.formateString(R.string.sNF_reply,new String[]{nickName}),notificationType,replyCommentIntent,jsonResult,jsonObj.optLong("objId"),fromId,userId,createTime);
				}else if ("like comment".equals(msgType)) {
					int objType = jsonObj.optInt("objType");
					// Likes on objType 8 comments are dropped at this point, with nothing saved or
					// shown.
					if(objType==8){
						return super.onStartCommand(intent, flags, startId);
					}
					String notificationType = "";
					switch (objType) {
					case 2:
						//小足迹-评论点赞
						notificationType = "notifi_moment";
						createSnapshot(jsonObj, createTime, true);
						break;
					case 3://博布-评论点赞
						notificationType = "notifi_boobuz";
						break;
					case 8://体验-评论点赞
						notificationType = "notifi_moment";
						break;
					default:
						break;
					}
					Intent likeCommentIntent = new Intent();
					likeCommentIntent.putExtra("jsonResult", jsonResult);
					likeCommentIntent.setAction("com.synoria.noti.push");
					likeCommentIntent.putExtra("pushType","like comment");
					showNotic(getString(R.string.sMenuNotification),Tools.formateString(R.string.sNF_likereview,new String[]{nickName}),notificationType,likeCommentIntent,jsonResult,jsonObj.optLong("objId"),fromId,userId,createTime);
				}else if ("read boobuz".equals(msgType)) {
					//判断联系人是否存在
					if(ContactOperDb.getInstance().isExistContact(fromId)){
						//存在联系人，不显示
						return super.onStartCommand(intent, flags, startId);
					}
					// Only reached for senders not already in contacts, so repeat visits from
					// contacts leave no record.
					Intent readBoobuzIntent = new Intent();
					readBoobuzIntent.putExtra("jsonResult", jsonResult);
					readBoobuzIntent.setAction("com.synoria.noti.push");
					readBoobuzIntent.putExtra("fromId", fromId);
					readBoobuzIntent.putExtra("pushType","read boobuz");
					showNotic(getString(R.string.sMenuNotification),Tools.formateString(R.string.sNF_visitboobuz,new String[]{nickName}), "notifi_boobuz",readBoobuzIntent,jsonResult,fromId,fromId,userId,createTime);
				}else if("chat msg".equals(msgType)){
					String stanza = jsonObj.optString("stanza");
					
					// xmlToMessage returns null when no message element parses. That null is cast
					// and handed on unchanged.
					Packet packet = xmlToMessage(stanza);
					Message message = (Message)packet;
					// The message goes to the offline message logic with the flag true, and no
					// notification is built here.
					OfflineMsgLogic.getInstance().dealOfflineMsg(message, true);				
				}else if ("sharing_sold".equals(msgType)){// share sold
					Intent soldIntent = new Intent();
					soldIntent.putExtra("json",jsonResult);
					soldIntent.putExtra("pushType","sharing_sold");
					// Uses the one-argument showNotic, which reads the payload again from the
					// "json" extra and saves no NotificationBean.
					showNotic(soldIntent);
				}else if ("sharing_seller_confirmed".equals(msgType)){//share confirmed
					Intent soldIntent = new Intent();
					soldIntent.putExtra("json",jsonResult);
					soldIntent.putExtra("pushType","sharing_seller_confirmed");
					showNotic(soldIntent);
				}else{
					if(userId != SettingUtil.getInstance().getUserId() ) {
						return super.onStartCommand(intent, flags, startId);
					}
					// "0000" maps to 0 and leads to certification handling. "0011" through "0015"
					// map to 1 through 6, and any other string maps to -1. Since -1 is also
					// non-zero, unknown codes take the order-lookup path with orderId from the
					// payload, which is 0 when missing.
					int type = msgType2Int(msgType);
					if(type!=0){
						// The order is fetched asynchronously by id. The listener's return value
						// is always null, and a null orderBean means nothing happens, not even the
						// local update.
						OrderLogic.getOrderBeanByOrderId(this, SettingUtil.getInstance().getUserId(),jsonObj.optLong("orderId"),new OrderBeanListener() {
							
							@Override
							public OrderBean setOrderBean(OrderBean orderBean) {
								if(orderBean != null){
									//update info
									TaxiOperDb.getInstance().updateOrder(orderBean);
									//跳转到详情或者taxinavi
									Intent realIntent = new Intent();
									realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									realIntent.putExtra("orderBean",orderBean);
									// realIntent is what a screen or notification click opens.
									// actionIntent is the broadcast, carrying the same order and,
									// in most states, realIntent under "realIntent" so the
									// receiving screen can open it.
									Intent actionIntent = new Intent();
									actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									actionIntent.putExtra("orderBean",orderBean);
									boolean isOrderList = Tools.isInStackTop(context,orderListActivity);
									boolean isDriverWait = Tools.isInStackTop(context,driverListActivity);//等单列表界面
									// When the order list or the driver list is on top, it gets
									// order_state_change for every state. That includes states the
									// switch below ignores, and it comes on top of the
									// state-specific handling.
									if(isOrderList){
										actionIntent.setAction("push.action.order_state_change");
										context.sendBroadcast(actionIntent);
									}else if (isDriverWait){
										actionIntent.setAction("push.action.order_state_change");
										context.sendBroadcast(actionIntent);
									}
									// Each state follows one pattern. In the foreground, a listed
									// screen on top gets a broadcast; otherwise realIntent starts.
									// In the background or with the app not running, addPushNotify
									// posts under (int) order id, so a later push for the same
									// order replaces it.
									int state = orderBean.getState();
									switch (state) {
									case 12://待接单被接单,乘客
										realIntent.setClass(context, ReceiveOrderInfoActivity.class);
										// Tools.isAppRunning is checked before the background
										// flag. The flag is read only while the app is running,
										// and both the background and not-running cases post the
										// same notification.
										if(Tools.isAppRunning(SynoriaApplication.getInstance())){
											if(SynoriaApplication.isBackgroud){
												addPushNotify(context, realIntent,context.getString(R.string.sOrderReceived), (int) orderBean.getOrderId());
											}else {
												
												boolean isWait = Tools.isInStackTop(context,receiveOrderInfoAct);
												
												if(isWait){
													actionIntent.setAction("push.action.driver.grap.order");
													actionIntent.putExtra("realIntent", realIntent);
													context.sendBroadcast(actionIntent);
												}else{
													context.startActivity(realIntent);
												}
												
												
											}
										}else{
											addPushNotify(context, realIntent,context.getString(R.string.sOrderReceived), (int) orderBean.getOrderId());
										}
										
										break;
									case 20://接到乘客
										if(Tools.isAppRunning(SynoriaApplication.getInstance())){
											// Empty on purpose: state 20 in the background, or
											// with the app not running, does nothing beyond the
											// list broadcast above.
											if(SynoriaApplication.isBackgroud){
											}else{
												boolean isWait = Tools.isInStackTop(context,receiveOrderInfoAct);
												boolean isTaxiNavi = Tools.isInStackTop(context,taxiNaviAct);
												if(isWait||isTaxiNavi){
													actionIntent.setAction("push.action.picked_up_passenger");
													context.sendBroadcast(actionIntent);
												}

											}
										}
										break;
									case 60://司机：待支付
										realIntent.setClass(context, ReadyPayActivity.class);
										if(Tools.isAppRunning(SynoriaApplication.getInstance())){
											if(SynoriaApplication.isBackgroud){
												addPushNotify(context, realIntent, context.getString(R.string.sPleasePay), (int) orderBean.getOrderId());
											}else{
												boolean isPayAct = Tools.isInStackTop(context,payAct);
												boolean isWait = Tools.isInStackTop(context,receiveOrderInfoAct);
												boolean isTaxiNavi = Tools.isInStackTop(context,taxiNaviAct);
												boolean isReadyPay = Tools.isInStackTop(context,readyPayAct);
												if(isPayAct||isWait||isTaxiNavi||isReadyPay){
													actionIntent.setAction("push.action.driver.input.trip.price");
													actionIntent.putExtra("realIntent", realIntent);
													context.sendBroadcast(actionIntent);
												}else{
													context.startActivity(realIntent);
												}
											}
										}else{
											addPushNotify(context, realIntent, context.getString(R.string.sPleasePay), (int) orderBean.getOrderId());
										}
										
										break;
									case 100://订单取消
									case 110:
										realIntent.setClass(context, OrderDetailActivity.class);
										// The pageCode extra tells OrderDetailActivity which page
										// to show. Cancelled orders use 3, and states 62 and 71
										// use 5, replaced by 2 on one path.
										realIntent.putExtra("pageCode", 3);
										if(Tools.isAppRunning(SynoriaApplication.getInstance())){
											if(SynoriaApplication.isBackgroud){
												addPushNotify(context,realIntent , context.getString(R.string.sOrderCanceled),(int) orderBean.getOrderId());
											}else{
												boolean isCancelAct = Tools.isInStackTop(context,cancelOrderAct);
												boolean isRecOrderAct = Tools.isInStackTop(context,receiveOrderInfoAct);
												boolean isPay = Tools.isInStackTop(context,payAct);
												boolean isTaxiNavi = Tools.isInStackTop(context,taxiNaviAct);
												boolean isDriverOperMap = Tools.isInStackTop(context,driverOperMapAct);
												if(isDriverOperMap||isRecOrderAct||isPay||isTaxiNavi||isCancelAct){
													actionIntent.setAction("push.action.order.canceled");
													actionIntent.putExtra("realIntent", realIntent);
													context.sendBroadcast(actionIntent);
												}else{
													context.startActivity(realIntent);
												}
											}
										}else{
											addPushNotify(context, realIntent, context.getString(R.string.sOrderCanceled),(int) orderBean.getOrderId());
										}
									
									
										 break;
									case 62:
									case 71://已支付,给钱
										 // The income entry is built up front from the order price
										 // and the current clock, not the push createTime. It is
										 // only written later when type is not 6.
										 List<DriverIncomeBean> driverIncomeBeans = new LinkedList<DriverIncomeBean>();
										DriverIncomeBean driverIncomeBean = new DriverIncomeBean();
										driverIncomeBean.setType(DriverIncomeBean.STYLE_INCOME);
										driverIncomeBean.setUserId(SettingUtil.getInstance().getUserId());
										driverIncomeBean.setCreateTime(System.currentTimeMillis());
										driverIncomeBean.setValue(orderBean.getPrice());
										driverIncomeBeans.add(driverIncomeBean);
										realIntent.setClass(context, OrderDetailActivity.class);
										realIntent.putExtra("pageCode", 5);
										if(Tools.isAppRunning(SynoriaApplication.getInstance())){
											if(SynoriaApplication.isBackgroud){
												realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												addPushNotify(context, realIntent, context.getString(R.string.sPaySuccessfully),(int) orderBean.getOrderId());
											}else{
												boolean isOrderDetail = Tools.isInStackTop(context,driverOrderDetailAct);
												boolean isTaxiNavi = Tools.isInStackTop(context,taxiNaviAct);
												// type 6 comes only from msgType "0015". For
												// example, "0015" in state 71, in the foreground
												// with none of the four screens on top, changes
												// pageCode to 2 and opens the detail page.
												if(type==6){//不是给钱，是收到一笔小费
													boolean isWait = Tools.isInStackTop(context,receiveOrderInfoAct);
													boolean isReadPay = Tools.isInStackTop(context,readyPayAct);
													if(isOrderDetail||isWait||isTaxiNavi||isReadPay){
														actionIntent.setAction("push.action.driver.has.cash.receipts");
														actionIntent.putExtra("realIntent", realIntent);
														context.sendBroadcast(actionIntent);
													}else{
														// Overwrites the pageCode 5 set above, so only this
														// launch opens page 2.
														realIntent.putExtra("pageCode", 2);//详情页面-待支付
														context.startActivity(realIntent);
													}
												}else{
													boolean isDriverOperMap = Tools.isInStackTop(context,driverOperMapAct);
													boolean isReadyPay = Tools.isInStackTop(context,readyPayAct);
													if(isOrderDetail||isDriverOperMap||isTaxiNavi||isReadyPay){
														actionIntent.setAction("push.action.passenger.success.pay.trip");
														actionIntent.putExtra("realIntent", realIntent);
														context.sendBroadcast(actionIntent);
													}else{
														context.startActivity(realIntent);
													}
												}
											}
											
										}else{
											addPushNotify(context, realIntent, context.getString(R.string.sPaySuccessfully),(int) orderBean.getOrderId());
										}
										// The bill row is inserted and the balance is increased by the
										// order price for a non-tip payment, in the foreground, background
										// and not-running paths alike.
										if(type!=6){
											BillOperDb.getInstance().insertBillInfoByUserId(driverIncomeBeans);
											PaymentOperDb.getInstance().upDateBalance(SettingUtil.getInstance().getUserId(), orderBean.getPrice(),1);//增加余额
										}
										
										
										break;
									default:
										break;
									}
								}
								// The caller gets null back whatever the state.
								return null;
							}
						});
					}else if (type==0) {
						//审核状态改变
						int certify = jsonObj.optInt("certify");

						if(certify == 1){//通过
							// While the driver UI flag is set, certify 1 changes nothing: no
							// certify or user type is saved and no broadcast is sent.
							if(!SettingUtil.getInstance().isDriverUI()){//当前不是司机界面操作的，才进行我的界面通知更改
							SettingUtil.getInstance().saveUserCertify(1);
							SettingUtil.getInstance().saveUserType(2);
							Intent certifyIntent = new Intent();
							certifyIntent.setAction("com.synoria.certify.action");
							certifyIntent.putExtra("certify", certify);
							context.sendBroadcast(certifyIntent);
							}
							
						}else if(certify == 0){//未通过
							Intent noIintent = new Intent();
							noIintent.setAction("push.action.driver.check.no.passed");
							SettingUtil.getInstance().saveUserCertify(0);
							context.sendBroadcast(noIintent);
							// Uses the fixed id 99, so each later rejection replaces the previous
							// notification instead of adding one.
							addNoPassNotification(context,context.getString(R.string.sApplyNotPass),99);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Builds a single WazeObj from the payload and queues it on zorroHandler for
	 * CTopWnd.AddWorldSnapshot. For review notifications the id comes from objId, and otherwise
	 * from id. The same x and y fill both the position and segment fields.
	 */
	private void createSnapshot(JSONObject jsonObj,long createTime,boolean bReviewNotification)
	{
		// The array is final so the anonymous Runnable can capture it, and a one-element array is
		// what AddWorldSnapshot takes.
		final WazeObj[] wazeObjs = new WazeObj[1];
		wazeObjs[0] = new WazeObj();
		wazeObjs[0].id = (bReviewNotification ? jsonObj.optLong("objId") : jsonObj.optLong("id"));
		wazeObjs[0].posX = (float) jsonObj.optDouble("x", 0);
		wazeObjs[0].posY = (float) jsonObj.optDouble("y", 0);
		wazeObjs[0].segX = (float) jsonObj.optDouble("x", 0);
		wazeObjs[0].segY = (float) jsonObj.optDouble("y", 0);
		wazeObjs[0].type = 0xca;
		wazeObjs[0].createTime = createTime;
		wazeObjs[0].updateTime = createTime;
		// 不在主线程中跑
		if((Float.compare(wazeObjs[0].posX, 0.0f)!=0||Float.compare(wazeObjs[0].posY, 0.0f)!=0 )&&SynoriaApplication.zorroHandler!=null)
		{
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.AddWorldSnapshot(wazeObjs);
			}
		});}
	}
	

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service only works through started
		// intents.
		return null;
	}
	
	/**
	 * Static, so the order listener can call it with any context. It builds the base notification,
	 * swaps in the prompt layout with the app icon and message, and on click routes realIntent
	 * through ClickPushNotiReceiver.
	 */
	public static void addPushNotify(Context context,Intent realIntent,String contentMsg,int notiId){
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder  mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setSmallIcon(com.synoria.buz.R.drawable.icon);
		mBuilder.setTicker(contentMsg);
		mBuilder.setOngoing(true);//设置为正在运行处理
		Notification notification = mBuilder.build();

		RemoteViews contentView = new RemoteViews(context.getPackageName(),com.synoria.buz.R.layout.notification_prompt_view);
		contentView.setImageViewResource(com.synoria.buz.R.id.noti_app_icon, com.synoria.buz.R.drawable.icon);
		contentView.setTextViewText(com.synoria.buz.R.id.noti_content_tv, contentMsg);
		notification.contentView = contentView;

		//点击跳转
		Intent clickIntent = new Intent(context, ClickPushNotiReceiver.class);
		clickIntent.putExtra("realIntent", realIntent);
		clickIntent.setAction("com.synoria.push.clicked");
		// The mask keeps the low 28 bits of the clock, so the request code is non-negative and
		// changes over time. For example, 0x123456789 masks to 0x3456789. Distinct request codes
		// stop one order's PendingIntent from overwriting another's extras.
		PendingIntent penIntent = PendingIntent.getBroadcast(context, (int)(System.currentTimeMillis()&0xfffffff), clickIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = penIntent;
		// Assigning flags replaces the ongoing flag set through setOngoing, so the posted
		// notification is auto-cancelled on tap.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Cancelling first removes any notification already under this order id before the new one
		// is posted.
		notificationManager.cancel(notiId);
		notificationManager.notify(notiId, notification);
	}

	/**
	 * Posts a notification that reopens MapActivity as the launcher task. The id passed in decides
	 * which earlier notification it replaces. The layout shows the app icon and the given message.
	 */
	public static void addNoPassNotification(Context context,String msg,int id){
		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The PendingIntent to launch our activity if the user selects this notification
		NotificationCompat.Builder  mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setSmallIcon(com.synoria.buz.R.drawable.icon);
		mBuilder.setTicker(msg);
		mBuilder.setOngoing(true);//设置为正在运行处理



		Notification notification = mBuilder.build();

		RemoteViews contentView = new RemoteViews(context.getPackageName(),com.synoria.buz.R.layout.notification_prompt_view);
		contentView.setImageViewResource(com.synoria.buz.R.id.noti_app_icon, com.synoria.buz.R.drawable.icon);
		contentView.setTextViewText(com.synoria.buz.R.id.noti_content_tv, msg);
		notification.contentView = contentView;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(context, MapActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every call share one PendingIntent for
		// MapActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendingIntent;
		// As in addPushNotify, this assignment drops the ongoing flag and leaves only auto-cancel.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(id,notification);
	}
	
	/**
	 * Saves a NotificationBean at once, then asks the server for the sender's photo and name and
	 * posts the notification from the callback. Four outcomes post a notification: avatar loaded,
	 * avatar failed, unsuccessful response and HTTP failure. A JSON error in the response posts
	 * none. msgTypeId and msgType go only to the stored bean.
	 */
	public void showNotic(String titleStr ,String contentMsg,final String msgType,final Intent realIntent,final String jsonResult,final long msgTypeId,final long fromId,final long userId,final  long time){
		// The time extra is added before realIntent is wrapped, so the click target receives it
		// too.
		realIntent.putExtra("time", time);
		final NotificationManager mNotificationManager = (NotificationManager) SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification mNotification= new Notification(com.synoria.buz.R.drawable.icon, titleStr, System.currentTimeMillis());
		final RemoteViews contentView = new RemoteViews(context.getPackageName(),com.synoria.buz.R.layout.notification_chat_msg_view);
		// Avatars are cached under the app's photo path, and login_nophoto stands in while loading
		// and on failure.
		final BitmapUtils bitmapUtils =new BitmapUtils(SynoriaApplication.getInstance(),Tools.getPhotoPath(SynoriaApplication.getInstance()));
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
		bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
		// Drawn once and saved in the bean. Only the onLoadCompleted path posts under this id; the
		// other paths draw a fresh random id.
		final int notificationId = UUID.randomUUID().hashCode();
		
		NotificationBean notiBean = new NotificationBean();
		notiBean.setMsgBody(jsonResult);
		notiBean.setMsgTypeId(msgTypeId);
		notiBean.setTime(time);

		notiBean.setMsgType(msgType);
		notiBean.setNotificationId(notificationId);
		notiBean.setUserId(userId);
		// Saved before the network request, so the record exists even if no notification is ever
		// posted.
		NotificationOperDb.getInstance().save(notiBean);
		
		HttpServicesImp.getInstance().getUserPhotoAndNameById(fromId, new HttpServicesImp.HttpRequestCallBack() {

			@Override
			public void onSuccess(String result, boolean isSuccess) {
				if(isSuccess){
					try {
						JSONObject jsonObj = new JSONObject(result);
						String imageUrl = jsonObj.optString("image");
						String nickName = jsonObj.optString("nickName");
						// The sender's stored nickname and image are refreshed from the response
						// before the avatar loads.
						Tools.updateUserInfo(fromId, nickName, imageUrl);
						// This ImageView is never shown; it only gives bitmapUtils a target so the
						// callback delivers the bitmap.
						final ImageView photoImage = new ImageView(context);
						bitmapUtils.display(photoImage, imageUrl, new BitmapLoadCallBack<View>() {
							
							@Override
							public void onLoadCompleted(View view, String uri, Bitmap bitmap,
									BitmapDisplayConfig config, BitmapLoadFrom from) {

								// The round avatar replaces the layout's icon, and only this path
								// sets the title, text and avatar together.
								Bitmap round = com.synoria.utils.BitmapUtils.toRoundBitmap(bitmap);
								contentView.setImageViewBitmap(com.synoria.buz.R.id.noti_app_icon, round);
								contentView.setTextViewText(com.synoria.buz.R.id.noti_title_tv, titleStr);
								contentView.setTextViewText(com.synoria.buz.R.id.noti_content_tv, contentMsg);
								mNotification.contentView = contentView;
								mNotification.defaults |= Notification.DEFAULT_SOUND;
								Intent clickIntent = new Intent(context, NoticPushReceiver.class);
								clickIntent.putExtra("realIntent", realIntent);
								clickIntent.setAction("com.synoria.noti.push");
								PendingIntent pendingIntent = PendingIntent.getBroadcast(context,(int)(System.currentTimeMillis()&0xfffffff) , clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
								mNotification.contentIntent = pendingIntent;
								mNotification.flags = Notification.FLAG_AUTO_CANCEL;
								
								mNotificationManager.notify(notificationId, mNotification);
							}

							// On a failed load no bitmap is set, so the layout's own icon stays.
							@Override
							public void onLoadFailed(View view, String uri, Drawable drawable) {

								contentView.setTextViewText(com.synoria.buz.R.id.noti_title_tv, titleStr);
								contentView.setTextViewText(com.synoria.buz.R.id.noti_content_tv, contentMsg);
								mNotification.contentView = contentView;
								mNotification.defaults |= Notification.DEFAULT_SOUND;
								Intent clickIntent = new Intent(context, NoticPushReceiver.class);
								clickIntent.putExtra("realIntent", realIntent);
								clickIntent.setAction("com.synoria.noti.push");
								PendingIntent pendingIntent = PendingIntent.getBroadcast(context,(int)(System.currentTimeMillis()&0xfffffff) , clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
								mNotification.contentIntent = pendingIntent;
								mNotification.flags = Notification.FLAG_AUTO_CANCEL;
								int notificationId = UUID.randomUUID().hashCode();
								mNotificationManager.notify(notificationId, mNotification);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					// An unsuccessful response skips the profile lookup and posts text only, the
					// same as a failed image load.
					contentView.setTextViewText(com.synoria.buz.R.id.noti_title_tv, titleStr);
					contentView.setTextViewText(com.synoria.buz.R.id.noti_content_tv, contentMsg);
					mNotification.contentView = contentView;
					mNotification.defaults |= Notification.DEFAULT_SOUND;
					Intent clickIntent = new Intent(context, NoticPushReceiver.class);
					clickIntent.putExtra("realIntent", realIntent);
					clickIntent.setAction("com.synoria.noti.push");
					PendingIntent pendingIntent = PendingIntent.getBroadcast(context,(int)(System.currentTimeMillis()&0xfffffff) , clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					mNotification.contentIntent = pendingIntent;
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					int notificationId = UUID.randomUUID().hashCode();
					mNotificationManager.notify(notificationId, mNotification);
				}
			}

			@Override
			public void onFailure(HttpException exception, String result) {
				// On HTTP failure the app icon, rounded the same way, stands in for the avatar.
				Bitmap bigLargeBitmap = BitmapFactory.decodeResource(SynoriaApplication.getInstance().getResources(), com.synoria.buz.R.drawable.icon);
				Bitmap round = com.synoria.utils.BitmapUtils.toRoundBitmap(bigLargeBitmap);
				contentView.setImageViewBitmap(com.synoria.buz.R.id.noti_app_icon, round);
				contentView.setTextViewText(com.synoria.buz.R.id.noti_title_tv, titleStr);
				contentView.setTextViewText(com.synoria.buz.R.id.noti_content_tv, contentMsg);
				mNotification.contentView = contentView;
				mNotification.defaults |= Notification.DEFAULT_SOUND;
				Intent clickIntent = new Intent(context, NoticPushReceiver.class);
				clickIntent.putExtra("realIntent", realIntent);
				clickIntent.setAction("com.synoria.noti.push");
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context,(int)(System.currentTimeMillis()&0xfffffff) , clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				mNotification.contentIntent = pendingIntent;
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				int notificationId = UUID.randomUUID().hashCode();
				mNotificationManager.notify(notificationId, mNotification);
			}
		});
	}

	/**
	 * Builds a sharing notification from the "json" extra alone, titled with sBoobuz, and saves no
	 * NotificationBean. getString throws if sharingName or msgType is missing; the catch then
	 * prints it and nothing is posted. The incoming intent itself becomes the click target.
	 */
	public void showNotic(Intent intent){
		String titleStr = SynoriaApplication.getInstance().getString(R.string.sBoobuz);
		String json = intent.getStringExtra("json");
		try {
			JSONObject jsonObject = new JSONObject(json);
			String sharingName = jsonObject.getString("sharingName");
			String content;
			// Only "sharing_sold" picks the purchased text. Any other msgType, including
			// "sharing_seller_confirmed", picks the confirmed text.
			if (jsonObject.getString("msgType").equals("sharing_sold")) {
				content = Tools.formateString(R.string.sNF_SharingPurchased, new String[]{sharingName});
			}else{
				content = Tools.formateString(R.string.sNF_SharingConfirmed, new String[]{sharingName});
			}
			
			NotificationManager mNotificationManager =
				        (NotificationManager)SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
			final Notification mNotification= new Notification(com.synoria.buz.R.drawable.icon, titleStr, System.currentTimeMillis());
			
			int notificationId = UUID.randomUUID().hashCode();
			
			RemoteViews contentView = new RemoteViews(context.getPackageName(),com.synoria.buz.R.layout.notification_prompt_view);
			contentView.setTextViewText(com.synoria.buz.R.id.noti_title_tv, titleStr);
			contentView.setTextViewText(com.synoria.buz.R.id.noti_content_tv, content);
			mNotification.contentView = contentView;
			mNotification.defaults |= Notification.DEFAULT_SOUND;
			
			
			Intent clickIntent = new Intent(context, NoticPushReceiver.class);
			clickIntent.setAction(
					"com.synoria.noti.push");
			clickIntent.putExtra("realIntent", intent);
			
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int)(System.currentTimeMillis()&0xfffffff), clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.contentIntent = pendingIntent;
			
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
			
			// Uses a random id, so each sharing push adds its own notification instead of
			// replacing one.
			mNotificationManager.notify(notificationId, mNotification);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps an order-push code to a small int by exact match. For example, "0012" gives 3, "0015"
	 * gives 6 and "abc" gives -1.
	 */
	public int msgType2Int(String msgType){
		return msgType.equals("0000")?0:
			   msgType.equals("0011")?1://乘客：接到我后
			   msgType.equals("0010")?2://司机：待支付后
			   msgType.equals("0012")?3://取消订单后
			   msgType.equals("0013")?4:
			   msgType.equals("0014")?5: 
			   msgType.equals("0015")?6:-1;
	}
	
	/**
	 * Walks every parser event and returns the Smack packet from a message element. It returns
	 * null when none parses.
	 */
	public Packet xmlToMessage(String xmlStr) {
		Packet packet = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(xmlStr));
			int eventType = parser.getEventType();
			while ( eventType != XmlPullParser.END_DOCUMENT ) {
				// If there are several message elements, the last one that parses wins. A parse
				// exception is swallowed and leaves the previous value.
				if ( eventType == XmlPullParser.START_TAG && parser.getName().equals("message") ) {
					try {
						packet = PacketParserUtils.parseMessage(parser);
					}catch (Exception e) {
					}
				}
				try {
					// An IOException here is printed and the loop keeps reading.
					eventType = parser.next();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} 
		return packet;
	}
	
	
}
