/*
 * Sends and receives one-to-one chat messages over the application-wide XMPP connection and keeps
 * the local chat tables and session list in step with them. Most outgoing kinds first build a
 * ChatMsgBean row and a Smack Message that share one packet ID, store the row, refresh the session
 * preview, and then hand the Message to a background thread or, for image, video and voice, to the
 * shared executor, which uploads the media before sending. Every send ends in sendMessage, which
 * waits for a reply carrying the same packet ID and reports through SendMsgCallback, and the
 * callbacks write the final send status back to the row. Incoming packets go through
 * dealSingleChatMsg, which drops receipts and repeats by packet ID, stores each kind, raises
 * unread counts and decides how to notify. Resend methods reuse the stored packet ID and client
 * time, and location sharing drives a timer that polls peers' positions.
 */
package com.synoria.chat.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.synoria.bean.MPoint;
import com.synoria.chat.activitys.SingleChatActivity;
import com.synoria.chat.receivers.ClickChatNotificationReciver;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.BitmapTools;
import com.synoria.chat.utils.LooperExecutor;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.ChatOperDb;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.ImageItem;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.AmazonS3Util;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.CircleImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.synoria.chat.utils.Const;

/**
 * Process-wide singleton; the send paths use the instance's executor, while the incoming path,
 * notifications and location polling rely on static application state held in SynoriaApplication.
 */
public class ChatLogic {

	/**
	 * Created lazily by getInstance and assigned only inside syncInit.
	 */
	public static ChatLogic instance = null;
	/**
	 * Shared by the image, video and voice send paths so that their upload-then-send work runs off
	 * the caller's thread; text-like kinds use their own short-lived threads instead.
	 */
	private final LooperExecutor executor;

	private ChatLogic(){
		// Started once in the constructor, before any send method can queue work on it, so the
		// first media send never finds an unstarted executor.
		executor = new LooperExecutor();
		executor.requestStart();
	}

	/**
	 * The unsynchronized null check skips locking once the instance exists, and syncInit repeats
	 * the check under the class lock so two racing first calls still build only one instance.
	 */
	public static ChatLogic getInstance(){
		if (instance == null)
			syncInit();
		return instance;
	}
	private static synchronized void syncInit(){
		if (instance == null)
			instance = new ChatLogic();
	}
	/**
	 * Builds an outgoing row in which fromUserId holds the peer and toUserId holds the current
	 * user, so outgoing rows are keyed by the peer; this is why every resend passes
	 * bean.getFromUserId() as the recipient. isComing is set to MESSAGE_TYPE_SEND to mark the
	 * direction, and time, packet ID and status are left for the caller to fill in.
	 */
	public ChatMsgBean getChatInfoTo(long toUserId,String toUserNickName,String message,String msgtype){
		ChatMsgBean chatMsgBean = new ChatMsgBean();
		chatMsgBean.setFromUserId(toUserId);
		chatMsgBean.setFromUserNickName(toUserNickName);
		chatMsgBean.setToUserId(SettingUtil.getInstance().getUserId());
		chatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
		chatMsgBean.setType(msgtype);
		chatMsgBean.setIsComing(Const.MESSAGE_TYPE_SEND);
		chatMsgBean.setContent(message);
		return chatMsgBean;
	}
	/**
	 * Blocking send that must run off the main thread, since it can wait up to
	 * Const.WAIT_RECEIPT_TIME for the reply. onSuccess is called only when a reply Message that is
	 * not of error type arrives and its body parses as JSON; this method itself never calls
	 * onFailed, so a timeout, an error reply or an exception leaves the callback uncalled. When
	 * the connection is down it only writes the state to both debug logs.
	 */
	private void sendMessage(XMPPConnection mXMPPConnection,Message message,long toUserId,SendMsgCallback callback){
		Debuglog.i("sendMsgBody", "body="+message.getBody());
		try{
			if (!XmppTools.isConnected()) {
				Tools.addDebuglog("single chat sendMessage isConnected() 没有连接上聊天服务,newtInfo="+Tools.getNetworkInfo()+",message="+message.toXML(), "AnalysisChatLog1.txt");
				Debuglog.i("AnalysisChatLog", "single chat sendMessage isConnected() 没有连接上聊天服务,newtInfo="+Tools.getNetworkInfo()+",message="+message.toXML());
			}
			else {
				Tools.addDebuglog("single chat sendMessage Before连接正常,message="+message.toXML()+",newtInfo="+Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
				Debuglog.i("AnalysisChatLog", "single chat sendMessage Before连接正常 ,message="+message.toXML()+",newtInfo="+Tools.getNetworkInfo());
				ChatManager chatmanager = mXMPPConnection.getChatManager();
				// A chat is created on each call and addressed to the peer's id followed by "@"
				// and the service name; no listener is passed because the reply is read through
				// the packet collector below.
				Chat chat = chatmanager.createChat(toUserId + "@" + VersionDef.XMPP_SERVICE_NAME, null); 
				if (chat != null){
					PacketCollector collector = null;
					try{
						// The collector is registered on the application-wide connection before
						// sending, so a reply that arrives at once is still caught; its filter
						// matches the outgoing packet ID, which means the server's reply must
						// reuse that ID.
						collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(message.getPacketID()));
						chat.sendMessage(message);
						// Waits at most Const.WAIT_RECEIPT_TIME and returns null on timeout; the
						// collector is cancelled right after so it stops queuing packets.
						Packet receoptMessage = collector.nextResult(Const.WAIT_RECEIPT_TIME);
						collector.cancel();
						//返回消息
						if (receoptMessage != null && receoptMessage instanceof Message) {
							Message receiptMessage = (Message)receoptMessage;
							Message.Type type =  receiptMessage.getType();
							// An error-type reply is only logged; the row keeps its sending state
							// until a later resend.
							if(type == Message.Type.error){
								Tools.addDebuglog("single chat sendMessage success after 接收到错误信息 ,receoptMessage="+receiptMessage.toXML()+",newtInfo="+Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
								Debuglog.i("AnalysisChatLog", "single chat sendMessage success after  接收到错误信息 ,receoptMessage="+receiptMessage.toXML()+",newtInfo="+Tools.getNetworkInfo());

							}else{
								Debuglog.i("receiptMessage", "success"+receiptMessage.toXML());
								String receiptMsgBody = receiptMessage.getBody();
								JSONObject jsonObj;
								try {
									// The reply body is read as JSON, with receiveTime defaulting
									// to 0 and serverMsgid to an empty string. For a body
									// {"receiveTime":123,"serverMsgid":"m1"} the callback gets
									// (outgoing packet ID, outgoing body, 123, "m1"). A body that
									// is not JSON throws JSONException, which is caught here, so
									// no callback is made.
									jsonObj = new JSONObject(receiptMsgBody);
									long createTime = jsonObj.optLong("receiveTime",0);
									String historyServerMsgId = jsonObj.optString("serverMsgid");
									if (callback != null) {
										callback.onSuccess(message.getPacketID(), message.getBody(),createTime,historyServerMsgId);
									}	
									Tools.addDebuglog("single chat sendMessage success after 连接正常 ,message="+message.toXML()+",newtInfo="+Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
									Debuglog.i("AnalysisChatLog", "single chat sendMessage success after  连接正常 ,message="+message.toXML()+",newtInfo="+Tools.getNetworkInfo());

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}else{
							Debuglog.i("asmack", "send ping----");
							// With no reply before the timeout, the ping interval of the
							// connection's PingManager is set to 1 so the connection gets probed
							// again; no callback is called on this path.
							PingManager.getInstanceFor(SynoriaApplication.xmppConnection).setPingIntervall(1, true);
							Debuglog.i("receiptMessage", "failed");
						}

					} catch (Exception e) {
						// Any failure while sending or waiting is logged, and the collector is
						// cancelled here as well so it does not stay registered on the connection.
						e.printStackTrace();
						Tools.addDebuglog("single chat sendMessage after Exception="+e.getMessage()+",message="+message.toXML()+",newtInfo="+Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
						Debuglog.i("AnalysisChatLog", "single chat sendMessage after Exception="+e.getMessage()+",message="+message.toXML()+" ,newtInfo="+Tools.getNetworkInfo());

						if(collector!=null){
							collector.cancel();
						}
					}
				}
			}

		}catch(Exception e){
			// Catches failures raised before a collector exists, such as the connection check or
			// chat creation, and only logs them.
			Tools.addDebuglog("single chat sendMessage after Exception="+e.getMessage()+" ,newtInfo="+Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
			Debuglog.i("AnalysisChatLog", "single chat sendMessage after Exception="+e.getMessage()+" ,newtInfo="+Tools.getNetworkInfo());

		}
	}
	/**
	 * Upserts the session row for a conversation this user has just written to. The unread count
	 * is 0 because the user wrote the message, and the time is the moment of this call. content is
	 * the preview shown in the session list, which for media kinds is a label string instead of
	 * the message body.
	 */
	public void updateSession(long toUserId,String toUserNickName,String type,String content){
		ChatSessionBean session = new ChatSessionBean();
		session.setFromUserId(toUserId);
		session.setFromUserNickName(toUserNickName);
		session.setToUserId(SettingUtil.getInstance().getUserId());
		session.setToUserNickName(SettingUtil.getInstance().getUserNick());
		session.setNotReadCount(0);
		session.setContent(content);
		session.setTime(DateUtils.getCurrTime());
		session.setType(type);
		session.setChatType("chat");
		ChatOperDb.getInstance().insertOrUpdateSession(session);
	}
	/**
	 * Result of one send. On the sendMessage path, obj is the outgoing packet ID, msgBody is the
	 * body actually sent (for media, the JSON holding uploaded URLs), time is the server's
	 * receiveTime, and the last argument is the server message id. onFailed is called by the
	 * upload paths with the Message when an upload does not return every URL.
	 */
	public interface SendMsgCallback{
		void onSuccess(Object obj,String msgBody,long time, String serverMsgId);
		void onFailed(Object obj);
	}
	/**
	 * Starts a new thread for each send because sendMessage blocks; the connection check is left
	 * to sendMessage.
	 */
	private void sendMsgText(final long toUserId,final Message msgBean, final SendMsgCallback callback){

		new Thread(new Runnable() {
			@Override
			public void run() {
				sendMessage(SynoriaApplication.xmppConnection,msgBean,toUserId, callback);
			}
		}).start();

	}

	/**
	 * Order matters here: the Message is built first so its generated packet ID can be copied into
	 * the row before insert, which lets a resend reuse the same ID and lets the receiver's
	 * packet-ID check drop a repeat. The row is inserted before sending so the callback's
	 * updateChatMsg has a row to change, and the session is updated first so the list shows the
	 * message at once.
	 */
	public void sendMsgText(final long toUserId, String toUserNickName, final String msgBody){
		final long clientTime = DateUtils.getCurrTime();
		final ChatMsgBean chatMsgBean = getChatInfoTo(toUserId, toUserNickName, msgBody, "msg_type_text");
		chatMsgBean.setTime(clientTime);
		Debuglog.i("sendVideoTime", "sendMsgText time="+clientTime);

		Message msgBean = getMessageBean(msgBody, "msg_type_text");
		// Travels as a packet property; the receiver uses it as the display time unless it differs
		// from the server time by more than five minutes.
		msgBean.setProperty("clientTime", clientTime);
		chatMsgBean.setMessageId(msgBean.getPacketID());
		int id = ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
		// The database id is kept on the bean so the later updateChatMsg from the callback targets
		// this row.
		chatMsgBean.setId(id);
		updateSession(toUserId, toUserNickName, "msg_type_text",msgBody);
		sendMsgText(toUserId,msgBean,new SendMsgCallback() {

			@Override
			public void onSuccess(Object obj, String msgBody,long time, String historyServerMsgId) {
				// bak8 stores the server message id taken from the reply.
				chatMsgBean.setBak8(historyServerMsgId);
				chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
				ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
			}

			@Override
			public void onFailed(Object obj) {
				chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
				ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
			}
		});
	}

	/**
	 * Same flow as sendMsgText but with type msg_type_list; the session preview stays the raw body
	 * and the session type stays msg_type_text through updateSession's argument, which is
	 * "msg_type_list" here.
	 */
	public void sendHotelList(final long toUserId, String toUserNickName, final String msgBody){
		final long clientTime = DateUtils.getCurrTime();
		final ChatMsgBean chatMsgBean = getChatInfoTo(toUserId, toUserNickName, msgBody, "msg_type_list");
		chatMsgBean.setTime(clientTime);
		Debuglog.i("sendVideoTime", "sendMsgText time="+clientTime);

		Message msgBean = getMessageBean(msgBody, "msg_type_list");
		msgBean.setProperty("clientTime", clientTime);
		chatMsgBean.setMessageId(msgBean.getPacketID());
		int id = ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
		chatMsgBean.setId(id);
		updateSession(toUserId, toUserNickName, "msg_type_list",msgBody);
		sendMsgText(toUserId,msgBean,new SendMsgCallback() {

			@Override
			public void onSuccess(Object obj, String msgBody,long time, String historyServerMsgId) {
				chatMsgBean.setBak8(historyServerMsgId);
				chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
				ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
			}

			@Override
			public void onFailed(Object obj) {
				chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
				ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
			}
		});
	}

	/**
	 * Retries a stored list message. The stored packet ID and client time are reused, and the send
	 * goes through the private sendSharePoiMsg, which checks the connection on its own thread
	 * before calling sendMessage. The recipient is bean.getFromUserId() because outgoing rows keep
	 * the peer there.
	 */
	public void reSendHotelList(final ChatMsgBean bean){
		bean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
		// The status is reset both on the bean and in the stored row by id before the new attempt
		// starts; the callback later overwrites it with success.
		ChatOperDb.getInstance().updateMessageState(bean.getId(), 0);
		final Message msgBean = getMessageBean(bean.getContent(), "msg_type_list");
		msgBean.setPacketID(bean.getMessageId());//为了接收方避免显示之前的数据重复消息重复
		msgBean.setProperty("clientTime", bean.getTime());
		sendSharePoiMsg(bean.getFromUserId(), msgBean, new SendMsgCallback() {

			@Override
			public void onSuccess(Object obj, String msgBody,long time, String historyServerMsgId) {
				bean.setBak8(historyServerMsgId);
				bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
				ChatOperDb.getInstance().updateChatMsg(bean);

			}

			@Override
			public void onFailed(Object obj) {
				bean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
				ChatOperDb.getInstance().updateChatMsg(bean);

			}
		});

	}

	/**
	 * 分享App消息
	 * @param context
	 * @param body
	 * @param toUserId
	 * @param toUserNickName
	 */
	public void sendShareAppMsg(Context context,String body,long toUserId, String toUserNickName){
		// Sends a shared-app body as msg_type_share_app while the session preview is the sShare
		// label stored with type msg_type_text, so the session list never shows the raw body.
		final long clientTime = DateUtils.getCurrTime();
		final ChatMsgBean chatMsgBean = getChatInfoTo(toUserId, toUserNickName, body, "msg_type_share_app");
		chatMsgBean.setTime(clientTime);
		Debuglog.i("sendVideoTime", "sendMsgText time="+clientTime);

		Message msgBean = getMessageBean(body, "msg_type_share_app");
		msgBean.setProperty("clientTime", clientTime);
		chatMsgBean.setMessageId(msgBean.getPacketID());
		int id = ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
		chatMsgBean.setId(id);
		updateSession(toUserId, toUserNickName, "msg_type_text",context.getResources().getString(R.string.sShare));
		sendMsgText(toUserId,msgBean,new SendMsgCallback() {

			@Override
			public void onSuccess(Object obj, String msgBody,long time,String historyServerMsgId) {
				chatMsgBean.setBak8(historyServerMsgId);
				chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
				ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
			}

			@Override
			public void onFailed(Object obj) {
				chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
				ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
			}
		});

	}
	/*
	 * 撤回消息
	 */
	public void sendRecallMsg(final ChatMsgBean bean,final RecallCallBack recallCallBack){
		// The body is the packet ID of the message to retract; the receiver's dealSingleChatMsg
		// deletes its stored incoming row with that ID. Nothing is stored locally, no clientTime
		// is attached, and the result is reported only through recallCallBack.
		Message msgBean = getMessageBean(bean.getMessageId(), "msg_type_recall");
		sendMsgText(bean.getFromUserId(), msgBean, new SendMsgCallback() {

			@Override
			public void onSuccess(Object obj, String msgBody, long time,String serverMsgId) {
				recallCallBack.recallSuccess();

			}

			@Override
			public void onFailed(Object obj) {
				recallCallBack.recallFailed();

			}
		});
	}
	/**
	 * 当前用户信息及消息类型
	 * @param msgBody
	 * @param msgType
	 */
	private Message getMessageBean(String msgBody,String msgType){
		// Builds the Message with the three properties that dealSingleChatMsg reads on the other
		// side: msgType, fromNickName and fromImgUrl. An empty or null body is left unset, so
		// media messages start without a body and receive their JSON only after upload. A missing
		// avatar URL is sent as an empty string. The packet ID is the one the Message generates,
		// and callers either copy it into the row or overwrite it with a stored one.
		Message mesg = new Message();
		if (!TextUtils.isEmpty(msgBody)) {
			mesg.setBody(msgBody);
		}
		mesg.setProperty("msgType", msgType);
		mesg.setProperty("fromNickName", SettingUtil.getInstance().getUserNick());
		String fromImgUrl = SettingUtil.getInstance().getUserImgUrl();
		if(TextUtils.isEmpty(fromImgUrl)){
			fromImgUrl = "";
		}
		mesg.setProperty("fromImgUrl", fromImgUrl);
		return mesg;
	}
	/**
	 * Retries a stored text row with its original packet ID and client time, so the receiver can
	 * drop the retry if the first attempt did arrive.
	 */
	public void reSendMsgText(final ChatMsgBean bean){
		bean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
		ChatOperDb.getInstance().updateMessageState(bean.getId(), 0);
		Message msgBean = getMessageBean(bean.getContent(), "msg_type_text");
		msgBean.setProperty("clientTime", bean.getTime());
		msgBean.setPacketID(bean.getMessageId());
		sendMsgText(bean.getFromUserId(),msgBean,new SendMsgCallback() {

			@Override
			public void onSuccess(Object obj, String msgBody,long time, String historyServerMsgId) {
				bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
				bean.setBak8(historyServerMsgId);
				ChatOperDb.getInstance().updateChatMsg(bean);
			}

			@Override
			public void onFailed(Object obj) {
				bean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
				ChatOperDb.getInstance().updateChatMsg(bean);
			}
		});
	}


	/**
	 * When not connected, no task is queued and no callback is made. The queued task uploads the
	 * compressed image, an optional full-size original and a thumbnail in one batch, then merges
	 * the returned URLs into the row's JSON content and sends that as the body. Upload and send
	 * both run on the executor thread.
	 */
	private synchronized void sendMsgImg(final ChatMsgBean bean,final Message message,final SendMsgCallback callback){
		try {
			if (XmppTools.isConnected()) {
				executor.execute(new Runnable() {
					@Override
					public void run() {

						try {
							// The extension is the text after the last dot of the compressed image
							// path, so "/cache/a.jpg" gives "jpg"; a path without a dot makes
							// lastIndexOf return -1 and the whole path is used.
							int index = bean.getMediaNativePath().lastIndexOf(".");
							String fileType = bean.getMediaNativePath().substring(index + 1, bean.getMediaNativePath().length());

							Map<String, File> files = new HashMap<String, File>();
							// Map keys combine a role and the extension, such as "origPath.jpg",
							// so the URL map that uploadFiles returns can be read back with the
							// same keys.
							files.put("origPath."+fileType, new File(bean.getMediaNativePath()));
							if(!TextUtils.isEmpty(bean.getFullPhotoPath())){
								files.put("fullPath."+fileType, new File(bean.getFullPhotoPath()));
							}
							// With no stored thumbnail, one is generated into the cache directory;
							// the current millisecond count in its name keeps successive
							// thumbnails from overwriting each other.
							if(bean.getMediaThumbNativePath() == null){
								String thumbPath = Tools.getCachePicPath(SynoriaApplication.getInstance()) + File.separator + "thumb_"+System.currentTimeMillis()+".jpeg";
								BitmapTools.generateMiddleBmp(bean.getMediaNativePath(), thumbPath, 50.0, 1024);
								files.put("thumbPath."+fileType, new File(thumbPath));
							}else{
								files.put("thumbPath."+fileType, new File(bean.getMediaThumbNativePath()));
							}
							Map<String,String> fileUrls = AmazonS3Util.uploadFiles(files,"chat");
							// Sending goes ahead only if every file got a URL, for example three
							// URLs when a full photo was chosen and two otherwise.
							if (fileUrls != null && fileUrls.size() == files.size()) {
								Debuglog.i("sendImg", "uploadFile success");
								// The row content starts as the dimensions JSON set by the public
								// sendMsgImg, for example {"height":600,"width":800}; the type and
								// URL keys are added to it, so the receiver gets the size and the
								// links in one object.
								JSONObject msgBody = new JSONObject(bean.getContent());
								msgBody.put("type", "msg_type_img");
								msgBody.put("imgUrl", fileUrls.get("origPath."+fileType));
								msgBody.put("thumbUrl", fileUrls.get("thumbPath."+fileType));
								if(!TextUtils.isEmpty(bean.getFullPhotoPath())){
									msgBody.put("originimgUrl", fileUrls.get("fullPath."+fileType));
									msgBody.put("originimgSize", bean.getFullPhotoSize());
								}
								message.setBody(msgBody.toString());
								sendMessage(SynoriaApplication.xmppConnection, message, bean.getFromUserId(), callback);

							}else {
								Debuglog.i("sendImg", "uploadFile failed");
								// An upload that returns fewer URLs than files reports failure
								// with the Message, and the caller's callback marks the row
								// failed.
								callback.onFailed(message);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}catch (Exception e){
		}
	}
	/**
	 *
	 * 发送图片
	 * @param toUserId
	 * @param toUserNickName
	 * @param imageItem
	 */
	public void sendMsgImg(final long toUserId,String toUserNickName,final ImageItem imageItem){
		// The row first holds only the image's dimensions as JSON and the compressed image as its
		// media path; the full-size path and length are recorded only when the user chose to send
		// the original. On success the content is replaced with the sent body, so the stored row
		// then carries the uploaded URLs.
		final long clientTime = DateUtils.getCurrTime();
		final ChatMsgBean chatMsgBean = getChatInfoTo(toUserId, toUserNickName, "", "msg_type_img");
		chatMsgBean.setTime(clientTime);
		final Message msgBean = getMessageBean("", "msg_type_img");
		msgBean.setProperty("clientTime", clientTime);
		chatMsgBean.setMessageId(msgBean.getPacketID());
		chatMsgBean.setMediaNativePath(imageItem.getZipPath());//原压缩图存本地
		if (imageItem.isbSendFullPhoto()) {
			chatMsgBean.setFullPhotoPath(imageItem.getSourcePath());
			chatMsgBean.setFullPhotoSize(imageItem.getLength());
		}
		chatMsgBean.setMediaThumbNativePath(imageItem.getImageThumbPath());
		try {
			JSONObject json = new JSONObject();
			json.put("height", imageItem.getHeight());
			json.put("width", imageItem.getWidth());
			chatMsgBean.setContent(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int id = ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
		chatMsgBean.setId(id);
		// The session preview is the picture label, not the JSON body.
		updateSession(toUserId, toUserNickName, "msg_type_text",SynoriaApplication.getInstance().getString(R.string.sChatPicture));
		sendMsgImg(chatMsgBean, msgBean,new SendMsgCallback() {

			@Override
			public void onSuccess(Object obj, String msgBody,long time,String historyServerMsgId) {
				chatMsgBean.setContent(msgBody);
				chatMsgBean.setBak8(historyServerMsgId);
				chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
				ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
			}

			@Override
			public void onFailed(Object obj) {
				chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
				ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
			}
		});
	}

	public void reSendMsgImg(final ChatMsgBean chatMsgBean){
		chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
		ChatOperDb.getInstance().updateMessageState(chatMsgBean.getId(), 0);
		String filePath = chatMsgBean.getMediaNativePath();
		final Message msgBean = getMessageBean("", "msg_type_img");
		// The retry reuses the stored packet ID and client time, like the other resends.
		msgBean.setPacketID(chatMsgBean.getMessageId());
		msgBean.setProperty("clientTime", chatMsgBean.getTime());
		if(!TextUtils.isEmpty(filePath)){
			if(filePath.contains("http://")){
				reSendForwardMsg(chatMsgBean);
			}else {
				int index = filePath.lastIndexOf(".");
				String fileType = filePath.substring(index + 1, filePath.length());

				sendMsgImg(chatMsgBean, msgBean,new SendMsgCallback() {

					@Override
					public void onSuccess(Object obj,String msgBody,long time, String historyServerMsgId) {
						chatMsgBean.setContent(msgBody);
						chatMsgBean.setBak8(historyServerMsgId);
						chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
					}

					@Override
					public void onFailed(Object obj) {
						chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
						ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
					}
				});
			}
		}
	}

	/**
	 * When not connected, nothing is queued. The task uploads the video and its first-frame image
	 * together and needs exactly two URLs back; it then builds a fresh JSON body with the URLs,
	 * the duration read from the file's metadata, the file size and the first frame's pixel size,
	 * and sends it from the executor thread.
	 */
	private void sendMsgVideo(final long toUserId,final String videoType,
							  final String videoPath, final String firstFrameImgType,
							  final String firstFrameImgPath, final Message msgBean, final SendMsgCallback callback){
		try {
			if (XmppTools.isConnected()) {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							Map<String,File> files = new HashMap<String,File>();
							File videoFile = new File(videoPath);
							// File.length() returns 0 for a missing file, so the size reported is
							// then 0.
							long fileSize = videoFile.length();
							files.put("videoPath."+videoType, videoFile);
							files.put("firstFrameImgPath."+firstFrameImgType, new File(firstFrameImgPath));
							Map<String,String> fileUrls = AmazonS3Util.uploadFiles(files,"chat");
							if (fileUrls != null && fileUrls.size() == 2) {
								JSONObject msgBody = new JSONObject();
								msgBody.put("type", "msg_type_video");
								msgBody.put("videoUrl", fileUrls.get("videoPath."+videoType));
								msgBody.put("firstFrameThumbUrl", fileUrls.get("firstFrameImgPath."+firstFrameImgType));
								//开始获取视频的时长
								MediaMetadataRetriever mmr = new MediaMetadataRetriever();
								try {
									if (videoPath != null) {
										mmr.setDataSource(videoPath);
									}
									// METADATA_KEY_DURATION is in milliseconds; if the key is
									// absent, extractMetadata returns null and the string
									// concatenation below stores the text "null".
									String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
									int width = 0;
									int height = 0;
									File thumbfile = new File(firstFrameImgPath);
									if (thumbfile != null && thumbfile.exists()) {
										BitmapFactory.Options opts = new BitmapFactory.Options();
										// The first frame is fully decoded only to read its width
										// and height; when the file is missing both stay 0.
										Bitmap bitmap = BitmapFactory.decodeFile(firstFrameImgPath, opts);
										width = bitmap.getWidth();
										height = bitmap.getHeight();
									}
									// All four values are stored as strings, unlike the numeric
									// videoDuration and videoSize in the row's initial content,
									// and on success this body replaces that content.
									msgBody.put("videoDuration", ""+duration+"");
									msgBody.put("videoSize", ""+fileSize+"");
									msgBody.put("thumbWidth", ""+width+"");
									msgBody.put("thumbHeight", ""+height+"");
								}catch (Exception ex) {

								} finally {
									// Released in finally so the retriever is freed even when
									// reading metadata fails; such a failure is swallowed, and the
									// body then holds only the type and the two URLs.
									mmr.release();
								}
								msgBean.setBody(msgBody.toString());
								sendMessage(SynoriaApplication.xmppConnection,msgBean,toUserId, callback);
							}else {
								callback.onFailed(msgBean);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends a video whose files are already uploaded, so the caller passes the URLs. It runs
	 * synchronously on the caller's thread and blocks during the reply wait. The row's JSON
	 * content is extended with the type and URLs, the Message gets a new packet ID instead of the
	 * row's, and nothing is sent while disconnected.
	 */
	public void sendMsgVideo(ChatMsgBean bean,String firstFrameUrl,String videoUrl,final SendMsgCallback callback){
		Debuglog.i("sendVideoTime", "sendMsgVideo="+bean.getTime());
		try {
			if (XmppTools.isConnected()) {
				JSONObject msgBody = new JSONObject(bean.getContent());
				msgBody.put("type", "msg_type_video");
				msgBody.put("videoUrl", videoUrl);
				msgBody.put("firstFrameThumbUrl", firstFrameUrl);

				Message msgBean = getMessageBean("", "msg_type_video");
				msgBean.setProperty("clientTime", bean.getTime());
				msgBean.setBody(msgBody.toString());
				sendMessage(SynoriaApplication.xmppConnection,msgBean,bean.getFromUserId(), callback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends an already uploaded file synchronously on the caller's thread; the body is built fresh
	 * with the URL, name and size, and only the row's client time is reused.
	 */
	public void sendMsgFile(ChatMsgBean chatMsgBean, long toUserId,String fileUrl,String fileName,long fileSize,final SendMsgCallback callback){
		try {
			if (XmppTools.isConnected()) {
				JSONObject msgBody = new JSONObject();
				msgBody.put("type", "msg_type_file");
				msgBody.put("fileUrl", fileUrl);
				msgBody.put("fileName", fileName);
				msgBody.put("fileSize", fileSize);

				Message msgBean = getMessageBean("", "msg_type_file");
				msgBean.setProperty("clientTime", chatMsgBean.getTime());
				msgBean.setBody(msgBody.toString());
				sendMessage(SynoriaApplication.xmppConnection,msgBean,toUserId, callback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Local video send. The row's initial content is {"videoDuration":d,"videoSize":s} with
	 * numbers, where s is 0 if the file is missing; on success it is replaced with the
	 * string-valued body built after upload. The session preview is the video label.
	 */
	public void sendMsgVideo(final long toUserId, String toUserNickName, final String videoType, final String videoPath, final String firstFrameImgType, final String firstFrameImgPath,final long duration) {

		final long clientTime = DateUtils.getCurrTime();
		final ChatMsgBean chatMsgBean = getChatInfoTo(toUserId, toUserNickName, "", "msg_type_video");
		chatMsgBean.setTime(clientTime);
		chatMsgBean.setMediaNativePath(videoPath);
		chatMsgBean.setMediaThumbNativePath(firstFrameImgPath);
		JSONObject msgBody = new JSONObject();
		File videoFile = new File(videoPath);
		long fileSize = 0;
		if (videoFile != null && videoFile.exists()) {
			fileSize = videoFile.length();
		}
		try {
			msgBody.put("videoDuration", duration);
			msgBody.put("videoSize", fileSize);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		chatMsgBean.setContent(msgBody.toString());
		final Message mesgBean = getMessageBean("", "msg_type_video");
		mesgBean.setProperty("clientTime", clientTime);
		chatMsgBean.setMessageId(mesgBean.getPacketID());
		int id = ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
		chatMsgBean.setId(id);
		updateSession(toUserId, toUserNickName, "msg_type_text",SynoriaApplication.getInstance().getString(R.string.sChatVideo));
		sendMsgVideo(toUserId,videoType,videoPath,firstFrameImgType,firstFrameImgPath,mesgBean,new SendMsgCallback() {
			@Override
			public void onSuccess(Object obj,String msgBody,long time, String historyServerMsgId) {
				chatMsgBean.setBak8(historyServerMsgId);

				chatMsgBean.setContent(msgBody);
				chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
				ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
			}
			@Override
			public void onFailed(Object obj) {
				chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
				ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
			}
		});

	}

	public void reSendMsgVideo(final ChatMsgBean chatMsgBean){
		chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
		ChatOperDb.getInstance().updateMessageState(chatMsgBean.getId(), 0);
		Message msgBean = getMessageBean("", "msg_type_video");
		msgBean.setPacketID(chatMsgBean.getMessageId());
		msgBean.setProperty("clientTime", chatMsgBean.getTime());
		final String filePath = chatMsgBean.getMediaNativePath();
		if(!TextUtils.isEmpty(filePath)) {
			if (filePath.contains("http://")) {
				reSendForwardMsg(chatMsgBean);
				return;
			}
			int index = filePath.lastIndexOf(".");
			final String fileType = filePath.substring(index + 1, filePath.length());

			String firstFrameImgPath = chatMsgBean.getMediaThumbNativePath();
			int firstIndex = firstFrameImgPath.lastIndexOf(".");
			final String firstFrameImgType = firstFrameImgPath.substring(firstIndex + 1, firstFrameImgPath.length());
			sendMsgVideo(chatMsgBean.getFromUserId(), fileType, filePath, firstFrameImgType, firstFrameImgPath, msgBean, new SendMsgCallback() {
				@Override
				public void onSuccess(Object obj,String msgBody,long time, String historyServerMsgId) {
					chatMsgBean.setBak8(historyServerMsgId);
					chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
					chatMsgBean.setContent(msgBody);
					ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
				}

				@Override
				public void onFailed(Object obj) {
					chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
					ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
				}
			});
		}
	}

	/**
	 * Uploads the single voice file, and a non-empty URL leads to a body with type, voiceUrl and
	 * the duration as a number; an empty URL reports failure with the Message. When not connected,
	 * nothing is queued.
	 */
	private void sendMsgVoice(final long toUserId, final String filePath, final long duration,
			final Message msgBean,final SendMsgCallback callback){

		try {
			if (XmppTools.isConnected()) {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							String fileUrl = AmazonS3Util.uploadFile(new File(filePath), "chat");
							if (!TextUtils.isEmpty(fileUrl)) {
								JSONObject msgBody = new JSONObject();
								msgBody.put("type", "msg_type_voice");
								msgBody.put("voiceUrl", fileUrl);
								msgBody.put("duration", duration);

								msgBean.setBody(msgBody.toString());
								sendMessage(SynoriaApplication.xmppConnection, msgBean, toUserId, callback);
							}
							else {
								callback.onFailed(msgBean);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
		}
	}
	/**
	 * 发送语音
	 * @param toUserId
	 * @param toUserNickName
	 * @param fileType
	 * @param filePath
	 */
	public void sendMsgVoice(final long toUserId, String toUserNickName, final String fileType, final String filePath, final long duration) {
		// The row's content starts as a JSON object holding only the duration, so a duration of 7
		// gives {"duration":7}; reSendMsgVoice reads that key back when retrying. On success the
		// content becomes the sent body with the uploaded URL.
		final long clientTime = DateUtils.getCurrTime();
		final ChatMsgBean chatMsgBean = getChatInfoTo(toUserId, toUserNickName, "{\"duration\":"+duration+"}", "msg_type_voice");
		chatMsgBean.setTime(clientTime);
		chatMsgBean.setMediaNativePath(filePath);
		final Message msgBean = getMessageBean("", "msg_type_voice");
		msgBean.setProperty("clientTime", clientTime);
		chatMsgBean.setMessageId(msgBean.getPacketID());
		int id = ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
		chatMsgBean.setId(id);
		updateSession(toUserId, toUserNickName, "msg_type_text",SynoriaApplication.getInstance().getString(R.string.sChatVoice));
		sendMsgVoice(toUserId,filePath,duration,msgBean,new SendMsgCallback() {

			@Override
			public void onSuccess(Object obj, String msgBody,long time, String historyServerMsgId) {
				chatMsgBean.setContent(msgBody);
				chatMsgBean.setBak8(historyServerMsgId);
				chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
				ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
			}

			@Override
			public void onFailed(Object obj) {
				chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
				ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
			}
		});
	}
	/**
	 * Retry for a stored voice row: a forwarded row goes out as is, otherwise the duration is read
	 * back from the stored content with optLong and the file is uploaded again under the original
	 * packet ID and client time.
	 */
	public void reSendMsgVoice(final ChatMsgBean chatMsgBean){
		chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
		ChatOperDb.getInstance().updateMessageState(chatMsgBean.getId(), 0);
		String filePath = chatMsgBean.getMediaNativePath();
		if(!TextUtils.isEmpty(filePath)){
			if(filePath.contains("http://")){
				reSendForwardMsg(chatMsgBean);
			}else {
				int index = filePath.lastIndexOf(".");
				String fileType = filePath.substring(index + 1, filePath.length());
				String content = chatMsgBean.getContent();
				JSONObject jsonObj = null;
				try {
					// A content string that is not JSON is only logged here and leaves jsonObj
					// null.
					jsonObj = new JSONObject(content);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Message msgBean = getMessageBean("", "msg_type_voice");
				msgBean.setPacketID(chatMsgBean.getMessageId());
				msgBean.setProperty("clientTime", chatMsgBean.getTime());
				sendMsgVoice(chatMsgBean.getFromUserId(), filePath, jsonObj.optLong("duration"), msgBean, new SendMsgCallback() {

					@Override
					public void onSuccess(Object obj, String msgBody, long time, String historyServerMsgId) {
						chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						chatMsgBean.setBak8(historyServerMsgId);
						chatMsgBean.setContent(msgBody);
						ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
					}

					@Override
					public void onFailed(Object obj) {
						chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
						ChatOperDb.getInstance().updateChatMsg(chatMsgBean);

					}
				});
			}
		}
	}

	/**
	 * Runs on a new thread and checks the connection before the blocking send; exceptions are
	 * swallowed, so the callback is never called on that path. Map-point, shared-app and list
	 * resends all go through here.
	 */
	private void sendSharePoiMsg(final long toUserId, final Message msgBean, final SendMsgCallback callback){

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (XmppTools.isConnected()) {
						sendMessage(SynoriaApplication.xmppConnection, msgBean, toUserId, callback);
					}
				}catch (Exception e){
				}
			}
		}).start();

	}

	/**
	 * 发送地图点消息
	 * @param toUserId
	 * @param toUserNickName
	 * @param msgBody
	 */
	public void sendSharePoiMsg(final long toUserId, String toUserNickName, final String msgBody){

		// Map-point send with the same store-then-send order as sendMsgText; the raw body is used
		// as the session preview while the session type is msg_type_text.
		final long clientTime = DateUtils.getCurrTime();
		final ChatMsgBean chatMsgBean = getChatInfoTo(toUserId, toUserNickName, msgBody, "msg_type_share_poi");
		chatMsgBean.setTime(clientTime);

		Message msgBean = getMessageBean(msgBody, "msg_type_share_poi");
		chatMsgBean.setMessageId(msgBean.getPacketID());
		msgBean.setProperty("clientTime", clientTime);
		int id = ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
		chatMsgBean.setId(id);
		updateSession(toUserId, toUserNickName, "msg_type_text",msgBody);
		sendSharePoiMsg(toUserId,msgBean,new SendMsgCallback() {

			@Override
			public void onSuccess(Object obj, String msgBody,long time, String historyServerMsgId) {
				chatMsgBean.setBak8(historyServerMsgId);
				chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
				ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
			}

			@Override
			public void onFailed(Object obj) {
				chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
				ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
			}
		});
	}

	/**
	 * 重发分享消息
	 * @param bean
	 */
	public void reSendShareAppMsg(final ChatMsgBean bean){
		// Retries a shared-app row under its stored packet ID and client time through the private
		// sendSharePoiMsg thread.
		bean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
		ChatOperDb.getInstance().updateMessageState(bean.getId(), 0);
		Message msgBean = getMessageBean(bean.getContent(), "msg_type_share_app");
		msgBean.setPacketID(bean.getMessageId());//为了接收方避免显示之前的数据重复消息重复
		msgBean.setProperty("clientTime", bean.getTime());

		sendSharePoiMsg(bean.getFromUserId(), msgBean, new SendMsgCallback() {

			@Override
			public void onSuccess(Object obj, String msgBody,long time, String historyServerMsgId) {
				bean.setBak8(historyServerMsgId);
				bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
				ChatOperDb.getInstance().updateChatMsg(bean);

			}

			@Override
			public void onFailed(Object obj) {
				bean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
				ChatOperDb.getInstance().updateChatMsg(bean);

			}
		});
	}

	/**
	 * Retries a map-point row the same way as reSendShareAppMsg but with type msg_type_share_poi.
	 */
	public void reSendSharePoiMsg(final ChatMsgBean bean){
		bean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
		ChatOperDb.getInstance().updateMessageState(bean.getId(), 0);
		Message msgBean = getMessageBean(bean.getContent(), "msg_type_share_poi");
		msgBean.setPacketID(bean.getMessageId());//为了接收方避免显示之前的数据重复消息重复
		msgBean.setProperty("clientTime", bean.getTime());
		sendSharePoiMsg(bean.getFromUserId(), msgBean, new SendMsgCallback() {

			@Override
			public void onSuccess(Object obj, String msgBody,long time, String historyServerMsgId) {
				bean.setBak8(historyServerMsgId);
				bean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
				ChatOperDb.getInstance().updateChatMsg(bean);

			}

			@Override
			public void onFailed(Object obj) {
				bean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
				ChatOperDb.getInstance().updateChatMsg(bean);

			}
		});
	}

	/**
	 * Same thread-and-check wrapper as the private sendSharePoiMsg, used by both location-sharing
	 * senders.
	 */
	private void sendRealTimeLocation(final long toUserId,final Message msgBean, final SendMsgCallback callback){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (XmppTools.isConnected()) {
						sendMessage(SynoriaApplication.xmppConnection, msgBean, toUserId, callback);
					}
				}catch (Exception e){
				}
			}
		}).start();
	}


	/**
	 * 实时位置分享
	 * @param state
	 * @param toUserId
	 * @param toUserNickName
	 */
	public void sendRealTimeLocation(String state, final long toUserId, String toUserNickName,final RealTimeLocationCallBack realTimeLocationCallBack) {

        // Unlike the other kinds, the row is inserted only after the outcome is known, from inside
        // the callback, so no row exists while the send is running. The row gets no packet ID and
        // the Message carries no clientTime. The state string is both body and content, and the
        // receiver branches on "real_time_location_end" and "real_time_location_confirm".
        final Message msgBean = getMessageBean(state, "msg_type_location");
        final long clientTime = DateUtils.getCurrTime();
        final ChatMsgBean chatMsgBean = getChatInfoTo(toUserId, toUserNickName, state, "msg_type_location");
        chatMsgBean.setTime(clientTime);
        updateSession(toUserId, toUserNickName, "msg_type_location", state);
        sendRealTimeLocation(toUserId, msgBean, new SendMsgCallback() {

            @Override
            public void onSuccess(Object obj, String msgBody, long time, String historyServerMsgId) {
                chatMsgBean.setBak8(historyServerMsgId);
                chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
				realTimeLocationCallBack.sendLocationSuccess();
            }

            @Override
            public void onFailed(Object obj) {
                chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
				realTimeLocationCallBack.sendLocationFailure();
			}
        });
	}
	/**
	 * Sends a location state and updates the session preview, but stores no message row, so only
	 * the callback records the outcome.
	 */
	public void confirmRealTimeLocation(String state, final long toUserId, String toUserNickName,final RealTimeLocationCallBack realTimeLocationCallBack) {
		final Message msgBean = getMessageBean(state, "msg_type_location");
		updateSession(toUserId, toUserNickName, "msg_type_location", state);
		sendRealTimeLocation(toUserId, msgBean, new SendMsgCallback() {

			@Override
			public void onSuccess(Object obj, String msgBody, long time, String historyServerMsgId) {
				realTimeLocationCallBack.sendLocationSuccess();
			}

			@Override
			public void onFailed(Object obj) {
				realTimeLocationCallBack.sendLocationFailure();
			}
		});
	}
	/**
	 * 获取boobuz用户的信息
	 */
	public static void getBoobuzInfo(List<Long> mList,final BoobuzInfoCallBack boobuzInfoCallBack) {
		// Ids are joined with ";" and the last separator is cut off, so [5, 9] gives "5;9;" and
		// then "5;9". The list must not be empty, since an empty string would make ids.length() -
		// 1 equal -1 and substring would throw; getBoobuzUserPoint checks this before calling.
		String ids = "";
		for (int i = 0; i < mList.size(); i++) {
			ids+=String.valueOf(mList.get(i)) + ";";
		}
		HttpServicesImp.getInstance().getBoobuzInforList(ids.substring(0, ids.length() - 1), new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean bSuccess) {
				// The callback fires only for a successful response whose "boobuzInfo" array is
				// present and non-empty; any other result, including HTTP failure, gives no call
				// at all.
				if (bSuccess) {
					try{
						JSONObject jsonObj = new JSONObject(result);
						JSONArray jsonArrs = jsonObj.optJSONArray("boobuzInfo");
						if(jsonArrs != null && jsonArrs.length() > 0){
							Gson gson = new Gson();
							List<BoobuzInfoBean> allBoobuzList = gson.fromJson(jsonArrs.toString(),
									new TypeToken<List<BoobuzInfoBean>>() {
									}.getType());
							boobuzInfoCallBack.boobuzInfo(allBoobuzList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(HttpException ex, String strMsg) {

			}
		});
	}

	/**
	 * Starts the timer that fetches the shared locations of the users in the list. Every caller keeps
	 * it in SynoriaApplication.timer, so the one kept there before is cancelled first.
	 */
	public Timer getUserPoint(final List<Long> list) {
		if (SynoriaApplication.timer != null) {
			SynoriaApplication.timer.cancel();
		}
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				getBoobuzUserPoint(list);
			}
		};
		Timer timer = new Timer();
		// The first poll runs after 2000 ms and then every 1000 ms on the Timer's own thread, each
		// issuing a new HTTP request. The task holds the list by reference, so ids that are added
		// later to the same list are polled without a restart.
		timer.schedule(task, 2000, 1000);
		return timer;
	}

	/**
	 * 实时更新boobuz的位置
	 */
	private void getBoobuzUserPoint(List<Long> list) {
		// Each returned user's latitude and longitude are converted to Mercator coordinates and
		// shown on the map only when Constant.bInitNavSystem is set; otherwise the result is
		// dropped.
		if (list == null || list.size() == 0) {
			return;
		}
		ChatLogic.getInstance();
		ChatLogic.getBoobuzInfo(list,new BoobuzInfoCallBack() {
			@Override
			public void boobuzInfo(List<BoobuzInfoBean> list) {
				for (int i = 0; i < list.size(); i++) {
					BoobuzInfoBean boobuzInfoBean = list.get(i);
					MPoint mPoint = MathLib.LatLon2Mercat(boobuzInfoBean.getLat(), boobuzInfoBean.getLng());
					if (Constant.bInitNavSystem) {
						PositionLogic.showChatShareLocation(SynoriaApplication.getInstance().getApplicationContext(),list.get(i).getId(),mPoint.x,mPoint.y);
					}
				}
			}
		});
	}

	/**
	 * Entry point for each incoming single-chat packet, synchronized so that packets are handled
	 * one at a time and the duplicate check cannot race with the insert. Packets carrying the
	 * urn:xmpp:received extension are receipts and are skipped entirely. Otherwise a receipt may
	 * be sent back, repeats are dropped by packet ID, and each message type decides what is
	 * stored, how the session preview reads and whether to notify.
	 */
	public synchronized void dealSingleChatMsg(final Message message,final boolean isShowNoti,boolean isNeedReceipt,boolean isDiabolo){
		Debuglog.i("message", message.toXML());
		Tools.addDebuglog("message="+message.toXML(), "chatAccetMessage.txt");
		message.getBody();
		if(message.getExtension("received", "urn:xmpp:received") == null){
			if (isNeedReceipt) {
				// A receipt is sent only when the caller asks for one and the packet carries a
				// msgId property; that property must hold a Long for the cast below.
				Object msgIdObj = message.getProperty("msgId");
				if(msgIdObj != null){
					long msgId = (Long) msgIdObj;
					Message receiptMessage = new Message();
					receiptMessage.addExtension(new DeliveryReceipt(msgId + ""));
					Debuglog.i("message", "message="+receiptMessage.toXML());
					SynoriaApplication.xmppConnection.sendPacket(receiptMessage);
				}
			}
			
			// Duplicate check: a packet whose ID is already stored, for example a resend that did
			// arrive the first time, is dropped with no row, session change or notification.
			boolean isExist = ChatOperDb.getInstance().isExistChatMsgByMessageId(message.getPacketID());
			if(!isExist){
				long serviceTime;
				long clientTime;
				String historyServerMsgId = "";
				Object timeObj = message.getProperty("createTime");
				// A missing createTime or clientTime falls back to the current device time.
				if(timeObj != null){
					serviceTime = (Long) timeObj;
				}else{
					serviceTime = System.currentTimeMillis();
				}
				Object clientTimeObj = message.getProperty("clientTime");
				if(clientTimeObj != null){
					clientTime = (Long) clientTimeObj;
				}else{
					clientTime = System.currentTimeMillis();
				}
				Object historyServerMsgIdObj = message.getProperty("serverMsgid");
				if(historyServerMsgIdObj != null){
					historyServerMsgId = (String) historyServerMsgIdObj;
				}
				String msgType =(String) message.getProperty("msgType");
				String fromNickName =(String) message.getProperty("fromNickName");
				String fromImgUrl = (String) message.getProperty("fromImgUrl");


				final String toJid = message.getTo();
				String fromJid = message.getFrom();
				String sendContent = message.getBody();
				ChatSessionBean chatSession = new ChatSessionBean();
				// User ids come from the JIDs' local parts, so "123@host" gives 123; a local part
				// that is not a number throws NumberFormatException.
				chatSession.setToUserId(Long.parseLong(toJid.split("@")[0]));
				chatSession.setToUserNickName(SettingUtil.getInstance().getUserNick());
				chatSession.setFromUserAvatarUrl(fromImgUrl);
				chatSession.setFromUserId(Long.parseLong(fromJid.split("@")[0]));
				chatSession.setFromUserNickName(fromNickName);
				chatSession.setChatType("chat");
				chatSession.setType(msgType);
				chatSession.setNotReadCount(0);

				ChatMsgBean chatMsgBean = new ChatMsgBean();
				chatMsgBean.setMessageId(message.getPacketID());
				chatMsgBean.setBak8(historyServerMsgId);
				String str = "clientTime="+clientTime+",serviceTime="+serviceTime;
				// For a recall the row's messageId becomes the retracted message's ID, which is
				// carried in the body.
				if(msgType.equals("msg_type_recall")){
					chatMsgBean.setMessageId(message.getBody());
				}
				chatMsgBean.setToUserId(Long.parseLong(toJid.split("@")[0]));
				chatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
				chatMsgBean.setFromUserId(Long.parseLong(fromJid.split("@")[0]));
				chatMsgBean.setFromUserNickName(fromNickName);
				chatMsgBean.setFromUserImgUrl(fromImgUrl);
				chatMsgBean.setIsComing(Const.MESSAGE_TYPE_ACCEPT);
				chatMsgBean.setContent(sendContent);
				// The sender's clock is trusted only within five minutes (300000 ms) of the server
				// time. For clientTime 1000000 and serviceTime 1400000 the gap of 400000 is
				// larger, so the server time is shown; for a gap of 200000 the client time is
				// kept.
				if(Math.abs(serviceTime - clientTime) > 5*60*1000){
					chatMsgBean.setTime(serviceTime);
				}else{
					chatMsgBean.setTime(clientTime);
				}
				chatSession.setTime(chatMsgBean.getTime());
				Debuglog.i("sendVideoTime", "deal msg clienttime="+clientTime+",msgType="+msgType);
				chatMsgBean.setIsReaded(Const.MESSAGE_UNREAD);
				chatMsgBean.setType(msgType);
				if(msgType.equals("msg_type_text")){
					ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
					chatSession.setType("msg_type_text");
					// A body containing "[/g" is shown in the session list as the sticker label
					// instead of its raw text.
					if (sendContent.contains("[/g")) {
						chatSession.setContent(SynoriaApplication.getInstance().getString(R.string.sChatSticker));
					}else {
						chatSession.setContent(sendContent);
					}

					// The session is upserted first and updateSessionUnreadCount is then called
					// with 1 for this sender, the same order used in every branch that counts
					// toward unread.
					ChatOperDb.getInstance().insertOrUpdateSession(chatSession);
					ChatOperDb.getInstance().updateSessionUnreadCount(1, chatSession.getFromUserId());
					dealChatNotification(isShowNoti,chatSession,isDiabolo);
				}
				else if(msgType.equals("msg_type_img")){
					ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
					chatSession.setType("msg_type_text");
					chatSession.setContent(SynoriaApplication.getInstance().getString(R.string.sChatPicture));
					ChatOperDb.getInstance().insertOrUpdateSession(chatSession);
					ChatOperDb.getInstance().updateSessionUnreadCount(1, chatSession.getFromUserId());
					dealChatNotification(isShowNoti,chatSession,isDiabolo);
				}
				else if(msgType.equals("msg_type_video")){
					ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
					chatSession.setType("msg_type_text");
					chatSession.setContent(SynoriaApplication.getInstance().getString(R.string.sChatVideo));
					ChatOperDb.getInstance().insertOrUpdateSession(chatSession);
					ChatOperDb.getInstance().updateSessionUnreadCount(1, chatSession.getFromUserId());
					dealChatNotification(isShowNoti,chatSession,isDiabolo);
				}
				else if(msgType.equals("msg_type_voice")){
					ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
					chatSession.setType("msg_type_text");
					chatSession.setContent(SynoriaApplication.getInstance().getString(R.string.sChatVoice));
					ChatOperDb.getInstance().insertOrUpdateSession(chatSession);
					ChatOperDb.getInstance().updateSessionUnreadCount(1, chatSession.getFromUserId());
					dealChatNotification(isShowNoti,chatSession,isDiabolo);
				}else if(msgType.equals("msg_type_share_poi")){
					ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
					chatSession.setType("msg_type_text");
					chatSession.setContent(SynoriaApplication.getInstance().getString(R.string.sShare));
					ChatOperDb.getInstance().insertOrUpdateSession(chatSession);
					ChatOperDb.getInstance().updateSessionUnreadCount(1, chatSession.getFromUserId());
					dealChatNotification(isShowNoti,chatSession,isDiabolo);
				}
				else if(msgType.equals("msg_type_recall")){
					// The target is deleted only if a received row with that ID exists in the
					// conversation between these two users; a recall itself stores no row, changes
					// no session and raises no notification.
					if (isReceivedMsgFromUser(message.getBody(), chatMsgBean.getFromUserId(), chatMsgBean.getToUserId())) {
						ChatOperDb.getInstance().deleteChatMsgs(message.getBody());
					}
				}
				else if (msgType.equals("msg_type_file")) {
					// File messages are stored and counted as unread but produce no notification.
					ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
					chatSession.setType("msg_type_text");
					chatSession.setContent(SynoriaApplication.getInstance().getString(R.string.Files));
					ChatOperDb.getInstance().insertOrUpdateSession(chatSession);
					ChatOperDb.getInstance().updateSessionUnreadCount(1, chatSession.getFromUserId());
				}
				else if(msgType.equals("msg_type_reserved_field")){

				}
				else if(msgType.equals("msg_type_nodisplay")){

				}else if(msgType.equals("msg_type_location")){

					// Location states are stored as ordinary rows, and the content then decides
					// the side effects: an end stops polling for the sender, a confirm or any
					// other state adds the sender to the polled set.
					ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
					if(chatMsgBean.getContent().equals("real_time_location_end")){
						chatSession.setContent(SynoriaApplication.getInstance().getString(R.string.sChatShareLocationEnded));
						//清除本地用户实时位置信息
						if(SynoriaApplication.timer != null){
							// Ending cancels the current polling timer for all users, then removes
							// the sender's id value from userIds; the long is boxed, so
							// List.remove(Object) is chosen rather than the index overload.
							SynoriaApplication.timer.cancel();
						}
						if (Constant.bInitNavSystem) {
							PositionLogic.stopChatShareLocation(chatMsgBean.getFromUserId());
						}
						SynoriaApplication.userIds.remove(chatMsgBean.getFromUserId());
						// The broadcast tells listening screens that the set of sharing users
						// changed.
						Intent intent = new Intent("real_time_loc_userid");
						SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
					}else if(chatMsgBean.getContent().equals("real_time_location_confirm")){
						chatSession.setContent(SynoriaApplication.getInstance().getString(R.string.sChatLocationSharing));
						// The sender joins only when realTimeLocId is 0 or equals the sender's id;
						// the contains check keeps each id in the list once.
						if (SynoriaApplication.realTimeLocId == 0 || SynoriaApplication.realTimeLocId == chatMsgBean.getFromUserId()) {

							if (!SynoriaApplication.userIds.contains(chatMsgBean.getFromUserId())) {
								SynoriaApplication.userIds.add(chatMsgBean.getFromUserId());
							}
							// getUserPoint cancels the timer kept in SynoriaApplication.timer and
							// starts a new one over the whole list, which is stored back here so
							// the next call can cancel it.
							SynoriaApplication.timer = ChatLogic.getInstance().getUserPoint(SynoriaApplication.userIds);
							Intent intent = new Intent("real_time_loc_userid");
							SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
						}
					}else{
						chatSession.setContent(SynoriaApplication.getInstance().getString(R.string.sChatLocationSharing));

						if (SynoriaApplication.realTimeLocId == 0 || SynoriaApplication.realTimeLocId == chatMsgBean.getFromUserId()) {
							if (!SynoriaApplication.userIds.contains(chatMsgBean.getFromUserId())) {
								SynoriaApplication.userIds.add(chatMsgBean.getFromUserId());
							}
							SynoriaApplication.timer = ChatLogic.getInstance().getUserPoint(SynoriaApplication.userIds);
							//告诉activity更新db状态
							Intent intent = new Intent("real_time_loc_userid");
							SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
						}
					}
					// Every location state is shown in the session list as plain text with the
					// label chosen above.
					chatSession.setType("msg_type_text");
					ChatOperDb.getInstance().insertOrUpdateSession(chatSession);
					ChatOperDb.getInstance().updateSessionUnreadCount(1, chatSession.getFromUserId());
					dealChatNotification(isShowNoti,chatSession,isDiabolo);
				}else if (msgType.equals("msg_type_list")){
					ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
					chatSession.setType("msg_type_list");
					chatSession.setContent(SynoriaApplication.getInstance().getString(R.string.sShare));
					ChatOperDb.getInstance().insertOrUpdateSession(chatSession);
					ChatOperDb.getInstance().updateSessionUnreadCount(1, chatSession.getFromUserId());
					dealChatNotification(isShowNoti,chatSession,isDiabolo);
				}else{
					// Unknown types are stored under their own type and counted as unread, but the
					// session content is left unset and no notification is raised.
					ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
					chatSession.setType(chatMsgBean.getType());
					ChatOperDb.getInstance().insertOrUpdateSession(chatSession);
					ChatOperDb.getInstance().updateSessionUnreadCount(1, chatSession.getFromUserId());
				}
			}

		} 
	}
	/**
	 * Scans the stored conversation for an incoming row (isComing equal to MESSAGE_TYPE_ACCEPT)
	 * with the given packet ID, so a recall can only delete a message that this user received and
	 * never one this user sent. An empty ID returns false at once.
	 */
	private boolean isReceivedMsgFromUser(String messageId, long fromUserId, long toUserId) {
		if (TextUtils.isEmpty(messageId)) {
			return false;
		}
		List<ChatMsgBean> list = ChatOperDb.getInstance().getChatRecordList(fromUserId, toUserId);
		if (list != null) {
			for (ChatMsgBean bean : list) {
				if (bean != null && bean.getIsComing() == Const.MESSAGE_TYPE_ACCEPT && messageId.equals(bean.getMessageId())) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 处理推送消息
	 */
	private synchronized void dealChatNotification(boolean isShowNoti, ChatSessionBean chatSession, boolean isDiabolo) {
		// Does nothing when isShowNoti is false. When the app is running in the foreground with no
		// chat screen open, or is not in the foreground at all, a system notification is posted;
		// when a chat screen is open, the session is broadcast with
		// action.show.single.chat.notification instead and the device vibrates for 500 ms unless
		// the ringer is silent or set to vibrate.
		if (isShowNoti) {
			if (Tools.isAppRunning(SynoriaApplication.getInstance())  && !SynoriaApplication.isBackgroud) {//判断应用是否在运动
				if(!ActivityUtils.isExitChatActivity()){
					showNotice( chatSession,isDiabolo);
				}else{
					Intent intent = new Intent();
					intent.putExtra("ChatSessionBean", chatSession);
					intent.setAction("action.show.single.chat.notification");
					SynoriaApplication.getInstance().sendBroadcast(intent);

					AudioManager mAudioManager =  (AudioManager) SynoriaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
					// Any ringer mode other than RINGER_MODE_NORMAL, including vibrate-only,
					// counts as muted here.
					boolean isMute = mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL ? false : true;
					if (!isMute) {
						Tools.Vibrate(SynoriaApplication.getInstance(), 500);
					}
				}
			}else {
				showNotice( chatSession,isDiabolo);
			}
		}
	}

	/**
	 * Builds a notification with a custom RemoteViews layout and posts it only after the sender's
	 * avatar has loaded or failed to load, so the notification appears asynchronously. Its id is
	 * the sender's user id cast to int, so a newer message from the same sender replaces the older
	 * notification. Sound and vibration are added only when isDiabolo is true; the green light is
	 * always requested.
	 */
	public synchronized void showNotice(final ChatSessionBean chatSession, boolean isDiabolo){

		final NotificationManager mNotificationManager = (NotificationManager) SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		// The loader caches images under the photo path and falls back to the no-photo drawable
		// while loading and on failure.
		BitmapUtils bitmapUtils = new BitmapUtils(SynoriaApplication.getInstance(), Tools.getPhotoPath(SynoriaApplication.getInstance()));
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
		bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
		final Notification mNotification = new Notification(com.synoria.buz.R.drawable.icon, chatSession.getContent(), System.currentTimeMillis());
		final RemoteViews contentView = new RemoteViews(SynoriaApplication.getInstance().getPackageName(), com.synoria.buz.R.layout.notification_chat_msg_view);
		contentView.setTextViewText(com.synoria.buz.R.id.noti_title_tv, chatSession.getFromUserNickName());
		contentView.setTextViewText(com.synoria.buz.R.id.noti_content_tv, chatSession.getContent());
		mNotification.contentView = contentView;
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (isDiabolo) {
            mNotification.defaults |= Notification.DEFAULT_SOUND;
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        }
		mNotification.defaults |= Notification.DEFAULT_LIGHTS;
		mNotification.ledARGB = Color.GREEN;
		mNotification.ledOnMS = 500;
		mNotification.ledOffMS = 1000;
		mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		final Intent realIntent = new Intent(SynoriaApplication.getInstance(), SingleChatActivity.class);
		realIntent.putExtra("toUserId", chatSession.getFromUserId());
		realIntent.putExtra("toUserNickname", chatSession.getFromUserNickName());
		realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A tap first goes to ClickChatNotificationReciver as a broadcast, carrying the intent
		// that would open SingleChatActivity for this sender.
		Intent clickIntent = new Intent(SynoriaApplication.getInstance(),ClickChatNotificationReciver.class);
		clickIntent.putExtra("realIntent",realIntent);
		clickIntent.setAction("com.synoria.noti.chat");
		// The request code keeps the low 28 bits of the current time in milliseconds, which gives
		// a non-negative int that differs from call to call, so FLAG_UPDATE_CURRENT does not
		// overwrite the extras of an earlier sender's pending intent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(SynoriaApplication.getInstance(), (int)(System.currentTimeMillis()&0xfffffff), clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = pendingIntent;
		// A throwaway ImageView serves only as the target for the loader's callbacks, which round
		// the bitmap, put it into the layout and then post the notification.
		bitmapUtils.display(new ImageView(SynoriaApplication.getInstance()), chatSession.getFromUserAvatarUrl(), new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View arg0, String arg1, Bitmap bitmap, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
				Bitmap roundBitmap = com.synoria.utils.BitmapUtils.toRoundBitmap(bitmap);
				contentView.setImageViewBitmap(com.synoria.buz.R.id.noti_app_icon, roundBitmap);
				mNotificationManager.notify((int)chatSession.getFromUserId(), mNotification);
			}

			@Override
			public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
				Bitmap bitmap = BitmapFactory.decodeResource(SynoriaApplication.getInstance().getResources(), R.drawable.login_nophoto);
				Bitmap roundbitmap = com.synoria.utils.BitmapUtils.toRoundBitmap(bitmap);
				contentView.setImageViewBitmap(com.synoria.buz.R.id.noti_app_icon, roundbitmap);
				mNotificationManager.notify((int)chatSession.getFromUserId(), mNotification);
			}
		});

	}

	/**
	 * Downloads the sender's avatar into the chat cache under a name made from SHA1Util.Md5 of the
	 * user id plus ".png", records that path on the bean before the download starts, and sets the
	 * bitmap on the view on success. A null bean or an empty avatar URL does nothing, and failures
	 * are ignored.
	 */
	public static void downloadFromUserHeader(final Context context, final ChatMsgBean bean, final CircleImageView photoImg){
		if (bean != null) {
			if (!TextUtils.isEmpty(bean.getFromUserImgUrl())) {
				String imgName = SHA1Util.Md5(""+bean.getFromUserId()) + ".png";
				bean.setFromNativeImagePath(Tools.getChatCachePath(context.getExternalFilesDir(null).getAbsolutePath())+imgName);
				HttpServicesImp.getInstance().downloadAvatar(bean.getFromUserImgUrl(), bean.getFromNativeImagePath(),new HttpServicesImp.HttpDownloadCallBack() {
					@Override
					public void onSuccess(Object object, boolean bSuccess) {
						if (bSuccess) {
							Bitmap bitmap = (Bitmap) object;
							photoImg.setImageBitmap(bitmap);
						}
					}

					@Override
					public void onFailure(HttpException ex, String strMsg) {

					}
				});
			}
		}
	}

	/**
	 * 获取单聊数据，打开聊天列表时把消息变成已读
	 * @param fromUserId
	 * @param toUserId
	 */
	public List<ChatMsgBean> getChatMsgList(long fromUserId,long toUserId){
		// Marks the incoming unread rows of this conversation as read and resets the session's
		// unread count before reading, so the returned list already shows them as read. The
		// "db.chat.action.session" broadcast lets the session list refresh its counts.
		ChatMsgBean bean = new ChatMsgBean();
		bean.setFromUserId(fromUserId);
		bean.setIsReaded(Const.MESSAGE_READ);
		bean.setToUserId(toUserId);
		bean.setIsComing(Const.MESSAGE_TYPE_ACCEPT);
		ChatOperDb.getInstance().updateUnreadToRead(bean);
		ChatSessionBean sessionBean = new ChatSessionBean();
		sessionBean.setFromUserId(fromUserId);
		sessionBean.setNotReadCount(0);
		sessionBean.setToUserId(toUserId);
		ChatOperDb.getInstance().updateSessionUnreadToRead(sessionBean);
		Intent sessionIntent = new Intent();
		sessionIntent.setAction("db.chat.action.session");
		SynoriaApplication.getInstance().sendBroadcast(sessionIntent);
		return ChatOperDb.getInstance().getChatRecordList(fromUserId, toUserId);
	}

	/**
	 * 消息转发
	 * @param toUserId
	 * @param toUserNickName
	 * @param msgBean
	 */
	public void forwardMsg(long toUserId,String toUserNickName,Object msgBean){
		// Copies a stored message into a new outgoing row for another user and sends it at once on
		// the caller's thread, blocking during the reply wait. msgBean must be a ChatMsgBean or a
		// MultiChatMsgBean, since any other value leaves the type null for the getType() calls
		// below. The session preview is set only for text, image, video, voice, map-point and file
		// types.
		long clientTime = DateUtils.getCurrTime();
		ChatMsgBean chatMsgBean = new ChatMsgBean();
		chatMsgBean.setFromUserId(toUserId);
		chatMsgBean.setFromUserNickName(toUserNickName);
		chatMsgBean.setToUserId(SettingUtil.getInstance().getUserId());
		chatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
		chatMsgBean.setIsComing(Const.MESSAGE_TYPE_SEND);
		chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
		chatMsgBean.setTime(clientTime);
		int isComming = 0;
		String imgPath = "";
		String thumbPath = "";
		if(msgBean instanceof ChatMsgBean){
			ChatMsgBean tempChatMsgBean = (ChatMsgBean)msgBean;
			chatMsgBean.setType(tempChatMsgBean.getType());
			chatMsgBean.setContent(tempChatMsgBean.getContent());
			isComming = tempChatMsgBean.getIsComing();
			imgPath = tempChatMsgBean.getMediaNativePath();
			thumbPath = tempChatMsgBean.getMediaThumbNativePath();
		}else if(msgBean instanceof MultiChatMsgBean){
			MultiChatMsgBean tempMsgBean = (MultiChatMsgBean)msgBean;
			isComming = tempMsgBean.getIsComing();
			imgPath = tempMsgBean.getMediaNativePath();
			thumbPath = tempMsgBean.getMediaThumbNativePath();
			chatMsgBean.setType(tempMsgBean.getType());
			chatMsgBean.setContent(tempMsgBean.getContent());
		}
		if(chatMsgBean.getType().equals("msg_type_text")){
			updateSession(toUserId, toUserNickName, "msg_type_text",chatMsgBean.getContent());
		}else if(chatMsgBean.getType().equals("msg_type_img")){
			updateSession(toUserId, toUserNickName, "msg_type_text",SynoriaApplication.getInstance().getString(R.string.sChatPicture));
		}else if(chatMsgBean.getType().equals("msg_type_video")){
			updateSession(toUserId, toUserNickName, "msg_type_text",SynoriaApplication.getInstance().getString(R.string.sChatVideo));
		}else if(chatMsgBean.getType().equals("msg_type_voice")){
			updateSession(toUserId, toUserNickName, "msg_type_text",SynoriaApplication.getInstance().getString(R.string.sChatVoice));
		}else if(chatMsgBean.getType().equals("msg_type_share_poi")){
			updateSession(toUserId, toUserNickName, "msg_type_text",SynoriaApplication.getInstance().getString(R.string.sShare));
		}else if(chatMsgBean.getType().equals("msg_type_file")){
			updateSession(toUserId, toUserNickName, "msg_type_text",SynoriaApplication.getInstance().getString(R.string.sFile));
		}
		try{
			if(isComming == Const.MESSAGE_TYPE_ACCEPT){
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(chatMsgBean.getContent());
					switch (chatMsgBean.getType()) {
					case "msg_type_img":
						String thumbUrl = jsonObj.getString("thumbUrl");
						String imgUrl = jsonObj.getString("imgUrl");
						chatMsgBean.setMediaNativePath(imgUrl);
						chatMsgBean.setMediaThumbNativePath(thumbUrl);
						break;
					case "msg_type_video":
						chatMsgBean.setMediaNativePath(jsonObj.getString("videoUrl"));
						chatMsgBean.downLoadMode = 1;
						chatMsgBean.setMediaThumbNativePath(jsonObj.getString("firstFrameThumbUrl"));
						break;
					case "msg_type_voice":
						chatMsgBean.setMediaNativePath(jsonObj.getString("voiceUrl"));
						break;
					case "msg_type_file":
						chatMsgBean.setMediaNativePath(jsonObj.getString("fileUrl"));
						chatMsgBean.downLoadMode = 1;
						break;
					default:
						break;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}else if(isComming == Const.MESSAGE_TYPE_SEND){
				// An original this user sent keeps its local paths; video and file copies are
				// marked as sent before the send itself, and the callbacks then overwrite that
				// status.
				chatMsgBean.setMediaNativePath(imgPath);
				chatMsgBean.setMediaThumbNativePath(thumbPath);
				switch (chatMsgBean.getType()) {
				case "msg_type_video":
					chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
					break;
				case "msg_type_file":
					chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
					break;
				default:
					break;
				}
			}


			// The stored content, which already holds the uploaded URLs, is sent as is, so nothing
			// is uploaded again.
			final Message messageBean = getMessageBean(chatMsgBean.getContent(), chatMsgBean.getType());
			messageBean.setProperty("clientTime", clientTime);
			chatMsgBean.setMessageId(messageBean.getPacketID());
			int id = ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
			chatMsgBean.setId(id);
			// When disconnected, the new row is marked failed at once instead of staying in the
			// sending state.
			if (!XmppTools.isConnected()) {
				chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
				ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
			}else {
				sendMessage(SynoriaApplication.xmppConnection, messageBean, toUserId, new SendMsgCallback() {

					@Override
					public void onSuccess(Object obj, String msgBody,long time, String historyServerMsgId) {
						chatMsgBean.setBak8(historyServerMsgId);
						chatMsgBean.downLoadMode = 1;
						chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						ChatOperDb.getInstance().updateChatMsg(chatMsgBean);

					}

					@Override
					public void onFailed(Object obj) {
						chatMsgBean.downLoadMode = 2;
						chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
						ChatOperDb.getInstance().updateChatMsg(chatMsgBean);

					}
				});
			}
		}catch(Exception e){
			e.printStackTrace();
			chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
			ChatOperDb.getInstance().updateChatMsg(chatMsgBean);

		}

	}
	/**
	 * Resends a forwarded media row with its stored content and packet ID but without a clientTime
	 * property. It runs synchronously on the caller's thread and marks the row failed when
	 * disconnected or when building or sending throws.
	 */
	private void  reSendForwardMsg(final  ChatMsgBean  chatMsgBean) {
		chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
		ChatOperDb.getInstance().updateMessageState(chatMsgBean.getId(), 0);
		try {
			if (!XmppTools.isConnected()) {
				chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
				ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
			}else {
				try {
					final Message msgBean = getMessageBean(chatMsgBean.getContent(), chatMsgBean.getType());
					msgBean.setPacketID(chatMsgBean.getMessageId());
					sendMessage(SynoriaApplication.xmppConnection, msgBean, chatMsgBean.getFromUserId(), new SendMsgCallback() {

						@Override
						public void onSuccess(Object obj, String msgBody,long time, String historyServerMsgId) {
							chatMsgBean.setBak8(historyServerMsgId);
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
							ChatOperDb.getInstance().updateChatMsg(chatMsgBean);

						}

						@Override
						public void onFailed(Object obj) {
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
							ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
						}
					});
				}catch (Exception e){
					chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
					ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
					e.printStackTrace();
				}
			}
		}catch(Exception e){
			chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
			ChatOperDb.getInstance().updateChatMsg(chatMsgBean);
		}
	}
	/**
	 * Retries every row that findSendingMsg returns, dispatching by type: image, video and voice
	 * retries queue on the executor, text goes to its own thread, map-point, shared-app and list
	 * go through the private sendSharePoiMsg thread, and forwarded media rows block this thread
	 * for each send. File, location and recall rows and unknown types are not retried.
	 */
	public synchronized void reSendMsgs(){
		List<ChatMsgBean> sendingMsgList = ChatOperDb.getInstance().findSendingMsg();
		if(sendingMsgList != null && sendingMsgList.size() > 0){
			for(ChatMsgBean msgBean: sendingMsgList){
				switch (msgBean.getType()) {
				case "msg_type_text":
					reSendMsgText(msgBean);
					break;
				case "msg_type_img":
					reSendMsgImg(msgBean);
					break;
				case "msg_type_video":
					reSendMsgVideo(msgBean);
					break;
				case "msg_type_voice":
					reSendMsgVoice(msgBean);
					break;
				case "msg_type_share_poi":
					reSendSharePoiMsg(msgBean);
					break;
				case "msg_type_share_app":
					reSendShareAppMsg(msgBean);
					break;
				case "msg_type_list":
					reSendHotelList(msgBean);
					break;
				default:
					break;
				}
			}
		}
	}


	/**
	 * Receives the parsed user list from getBoobuzInfo, which calls it only when the list is
	 * non-empty.
	 */
	public interface BoobuzInfoCallBack{
		void boobuzInfo(List<BoobuzInfoBean> list);
	}
	/**
	 * Reports the outcome of either location-sharing send.
	 */
	public interface RealTimeLocationCallBack{
		void sendLocationSuccess();
		void sendLocationFailure();
	}
	/**
	 * Reports the outcome of sendRecallMsg.
	 */
	public interface RecallCallBack{
		void recallSuccess();
		void recallFailed();
	}
}
