/*
 * Sends and receives one-to-one chat messages over an XMPP connection, keeps them in the local
 * message and session tables, and raises notifications for incoming ones. On the outgoing side,
 * each public send method builds a PrivateMsgBean and a SessionBean and stores them before
 * anything goes over the network. It then builds a Smack Message whose packet ID doubles as the
 * stored message ID. Media is uploaded first, on the shared executor or a fresh thread, and the
 * returned URLs become the JSON body. sendMsg then hands the packet to sendMessage on its own
 * thread, which waits for a reply with the same packet ID and reports through sendMsgCallback,
 * whose handlers write the final status back. On the incoming side, dealAcceptMsg acknowledges,
 * parses, stores and summarises each packet, then routes it to a notification or an in-app
 * broadcast; resendMsgs replays rows still marked as sending.
 */
package com.synoria.buz.chat.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.synoria.buz.R;
import com.synoria.buz.chat.beans.PrivateMsgBean;
import com.synoria.buz.chat.beans.SessionBean;
import com.synoria.buz.chat.db.PrivateChatOperDb;
import com.synoria.buz.chat.db.SessionOperDb;
import com.synoria.chat.activitys.SingleChatActivity;
import com.synoria.chat.receivers.ClickChatNotificationReciver;
import com.synoria.chat.utils.BitmapTools;
import com.synoria.chat.utils.LooperExecutor;
import com.synoria.chat.utils.XmppTools;
import com.synoria.map.bean.ImageItem;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.AmazonS3Util;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.json.JSONException;
import org.json.JSONObject;
import com.synoria.buz.utils.Consts;

/**
 * Used as a process-wide singleton through getInstance. The one executor it owns serialises the
 * image, voice and video upload jobs, and mNotification holds whichever notification was built
 * last.
 */
public class PrivateChatLogic {

	/**
	 * Created lazily by getInstance and never reset, so every caller shares one executor and one
	 * notification field.
	 */
	public static PrivateChatLogic instance;
	/**
	 * Started in the constructor, so the loop is already running before any send method can queue
	 * an upload job on it.
	 */
	private final LooperExecutor executor = new LooperExecutor();
	/**
	 * Overwritten by every showSession call; it only ever refers to the most recently posted
	 * notification.
	 */
	private Notification mNotification;
	private PrivateChatLogic(){
		executor.requestStart();
	}
	/**
	 * Double-checked creation: the unlocked null test keeps later calls cheap, and syncInit
	 * repeats the test under the class lock so that two threads racing on the first call still
	 * construct only one instance.
	 */
	public static PrivateChatLogic getInstance(){
		if(instance == null){
			syncInit();
		}
		return instance;
	}

	/**
	 * The second null check is what makes the lazy creation single: a thread that waited for the
	 * lock sees the instance the first thread built and skips construction.
	 */
	private static synchronized void syncInit(){
		if(instance == null){
			instance = new PrivateChatLogic();
		}
	}
	
	/**
	 * Blocking send, always run on a worker thread started by sendMsg. It addresses the chat to
	 * "<toUserId>@" plus the configured service name and waits up to Consts.WAIT_RECEIPT_TIME for
	 * a packet carrying the same packet ID. It reports onFailed with the packet ID when offline,
	 * on timeout, on a non-Message or error-typed reply, on an unparseable reply body, or on any
	 * exception during the send. Only a normal reply leads to onSuccess. The callback must be
	 * non-null, because several of these paths call it without a check.
	 */
	private void sendMessage(XMPPConnection mXMPPConnection,Message message,long toUserId, sendMsgCallback callback){		
		Debuglog.i("sendMsgBody", "body="+message.getBody());
		  try {
	    	  // When the connection is down, it fails right away without creating a chat, so the
	    	  // caller's row moves to the failed state at once.
	    	  if (!XmppTools.isConnected()) {
	    		  Tools.addDebuglog("single chat sendMessage isConnected() 没有连接上聊天服务,newtInfo="+Tools.getNetworkInfo()+",message="+message.toXML(), "AnalysisChatLog1.txt");
	    		  Debuglog.i("AnalysisChatLog","single chat sendMessage isConnected() 没有连接上聊天服务,newtInfo="+Tools.getNetworkInfo()+",message="+message.toXML());
	    		  callback.onFailed(message.getPacketID());
	  		}else{
	  			Tools.addDebuglog("single chat sendMessage Before连接正常,message="+message.toXML()+",newtInfo="+Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
	  			Debuglog.i("AnalysisChatLog","single chat sendMessage Before连接正常 ,message="+message.toXML()+",newtInfo="+Tools.getNetworkInfo());
	  			ChatManager chatmanager = mXMPPConnection.getChatManager();  
	  			// A chat object is created for every send with no message listener; it only serves
	  			// as the channel for this one packet. If createChat returns null, neither callback
	  			// runs.
	  			Chat chat = chatmanager.createChat(toUserId+"@"+VersionDef.XMPP_SERVICE_NAME, null);  
	  			if (chat != null) {
	  				PacketCollector collector = null;
	  				try {
	  					// The collector is registered before the packet goes out, so a reply with
	  					// the same ID that arrives quickly is not missed. It listens on the
	  					// application-wide connection object, which is the same one sendMsg passes
	  					// in.
	  					collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(message.getPacketID()));
						chat.sendMessage(message);
						// Blocks this worker thread for at most the receipt wait time and returns
						// null on timeout. This wait is why each send gets its own thread.
						Packet result = collector.nextResult(Consts.WAIT_RECEIPT_TIME);
				    	 // 停止请求results（是否成功的结果） 
				    	 collector.cancel();
				    	 // A timeout (null) counts as a failed send. So does any packet that
				    	 // matched the ID but is not a Message.
				    	 if (result == null || !(result instanceof Message)) {  
				    		 Debuglog.i("receiptMessage","failed");
				    		 callback.onFailed(message.getPacketID());
				    	 }else{
				    		   //消息发送成功
				    		 Message receoptMessage = (Message) result;
			    			 Message.Type type = receoptMessage.getType();
			    			 // The server can answer with an error-typed message under the same
			    			 // packet ID. That reply is treated as a rejection, not a receipt.
			    			 if(type==Message.Type.error){
			    				 Tools.addDebuglog("single chat sendMessage success after 接收到错误信息 ,receoptMessage="+receoptMessage.toXML()+",newtInfo="+Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
			    				 Debuglog.i("AnalysisChatLog","single chat sendMessage success after  接收到错误信息 ,receoptMessage="+receoptMessage.toXML()+",newtInfo="+Tools.getNetworkInfo());
			    				 if (callback!=null) {
			    					 callback.onFailed(message.getPacketID());
			    				 }
			    			 }else{
			    				 Debuglog.i("receiptMessage","success"+ receoptMessage.toXML());
			    				 //回执消息是用来表示服务端收到了消息，
			    				 String receiptMsgBody = receoptMessage.getBody();
			    				 try {
			    					 // The reply body must be JSON. receiveTime defaults to 0 and
			    					 // serverMsgid defaults to an empty string. For example,
			    					 // {"receiveTime":1700,"serverMsgid":"s9"} leads to
			    					 // onSuccess("s9", sentBody, 1700, "s9"), with the server ID
			    					 // passed as both the first and the last argument.
			    					 JSONObject jsonObj = new JSONObject(receiptMsgBody);
			    					 long createTime = jsonObj.optLong("receiveTime",0);
			    					 String  historyServerMsgId = jsonObj.optString("serverMsgid");
			    					 if (callback!=null) {
			    						 // The second argument is the body this client sent, not
			    						 // the reply. For media messages that is the JSON holding
			    						 // the uploaded URLs, which the callers then save as the
			    						 // message content.
			    						 callback.onSuccess(historyServerMsgId,message.getBody(),createTime,historyServerMsgId);
			    					 }
			    					 Tools.addDebuglog("single chat sendMessage success after 连接正常 ,message="+message.toXML()+",newtInfo="+Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
				    				 Debuglog.i("AnalysisChatLog","single chat sendMessage success after  连接正常 ,message="+message.toXML()+",newtInfo="+Tools.getNetworkInfo());
								} catch (JSONException e) {
									e.printStackTrace();
									// A reply that is not JSON is reported as a failure, even
									// though the server did answer.
									callback.onFailed(message.getPacketID());
								}
			    				 
			    			 } 	
				    	 }
					} catch (Exception e) {
						// Any exception while sending or waiting ends here. The collector is
						// cancelled if it was created, so it stops buffering packets, and the send
						// is reported as failed.
						e.printStackTrace();
						Tools.addDebuglog("single chat sendMessage after Exception="+e.getMessage()+",message="+message.toXML()+",newtInfo="+Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
						Debuglog.i("AnalysisChatLog","single chat sendMessage after Exception="+e.getMessage()+",message="+message.toXML()+" ,newtInfo="+Tools.getNetworkInfo());
						if(collector!=null){
							collector.cancel();
						}
						callback.onFailed(message.getPacketID());
					}
	  			}
	  		}
		} catch (Exception e) {
			// Exceptions that reach this outer handler are only logged. No callback runs, so the
			// caller's row keeps its sending status until resendMsgs picks it up.
			Tools.addDebuglog("single chat sendMessage after Exception="+e.getMessage()+" ,newtInfo="+Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
			Debuglog.i("AnalysisChatLog","single chat sendMessage after Exception="+e.getMessage()+" ,newtInfo="+Tools.getNetworkInfo());
		}	
	}
	   
   /**
    * Handles one incoming packet. It is synchronized, so concurrent arrivals are stored and
    * notified one at a time. Packets that carry a delivery-receipt extension are ignored entirely.
    * Every other packet is optionally acknowledged, turned into a PrivateMsgBean that is stored,
    * summarised into a SessionBean, and passed to dealChatNotification. isShowNoti gates any
    * notice, isNeedReceipt gates the acknowledgement, and isDiabolo turns on notification sound
    * and vibration.
    */
   public synchronized void dealAcceptMsg(Message message,boolean isShowNoti,boolean isNeedReceipt,boolean isDiabolo){
   		Debuglog.i("message", message.toXML());
	   	Tools.addDebuglog("message="+message.toXML(), "chatAccetMessage.txt");
	   	String type = message.getBody();
	   	String key = "received";
		String namespace = "urn:xmpp:received";
		// Looks up the "received" element in the urn:xmpp:received namespace. Its presence marks
		// the packet as a receipt, and the whole method body is then skipped.
		Object deliveryReceipt = message.getExtension(key, namespace);
		if(deliveryReceipt==null){
		   	// The acknowledgement is sent only when the sender attached a msgId property. That
		   	// property is cast to Long, so a value of any other type throws ClassCastException
		   	// before anything is stored.
		   	if(isNeedReceipt){
		   		//需要回执
		   		Object msgIdObj = message.getProperty("msgId");
		   		if (msgIdObj!=null) {
		   			long msgId = (Long) msgIdObj;
				    Message receoptMessage = new Message();
				    // The receipt carries the sender's msgId, turned into a string, as its receipt
				    // ID.
				    receoptMessage.addExtension(new DeliveryReceipt(msgId+""));
				    Debuglog.i("message", "message="+receoptMessage.toXML());
		   			SynoriaApplication.xmppConnection.sendPacket(receoptMessage);
		   		}}
		   	long serviceTime;
			// createTime is the server's timestamp. When it is absent, the local current time
			// stands in, and the skew check below then compares two local readings.
			Object timeObj = message.getProperty("createTime");
			if(timeObj!=null){
				serviceTime = (Long)timeObj;
			}else{
				serviceTime = System.currentTimeMillis();
			}

			long clientTime ;
			// clientTime is the sender's own clock at send time, set by every send method here
			// except sendVideoMsg and sendRecallMsg. When it is missing, the local current time is
			// used.
			Object clientTimeObj = message.getProperty("clientTime");
			if(clientTimeObj!=null){
				clientTime = (Long)clientTimeObj;
			}else{
				clientTime = System.currentTimeMillis();
			}

			// serverMsgid is optional. The stored history ID stays an empty string when the
			// property is absent.
			Object historyServerMsgIdObj = message.getProperty("serverMsgid");
			String historyServerMsgId = "";
			if (historyServerMsgIdObj!=null) {
				historyServerMsgId = (String) historyServerMsgIdObj;
			}
			// msgType is required. Without it, msgType is null and the recall comparison below
			// throws NullPointerException. fromNickName and fromImgUrl may be null.
			String msgType = (String) message.getProperty("msgType");
			String fromNickName = (String) message.getProperty("fromNickName");
			String fromImgUrl = (String) message.getProperty("fromImgUrl");
			String toJid = message.getTo();
			String fromJid = message.getFrom();
			String sendContent = message.getBody();
			PrivateMsgBean msg = new PrivateMsgBean();
			msg.setMessageId(message.getPacketID());
			msg.setHistoryMsgId(historyServerMsgId);
			String body = "clientTime="+clientTime+",serviceTime="+serviceTime;
			// A recall packet carries the target message's ID as its body, which is how
			// sendRecallMsg builds it. That ID replaces the packet ID so the switch below can
			// delete by it.
			if(msgType.equals("msg_type_recall")){
				msg.setMessageId(message.getBody());
			}
			// Long.parseLong takes the part of the JID before "@", so "1024@host" gives 1024 and a
			// non-numeric local part throws. Each setter here is called twice, and the later call
			// wins, so the bean ends up with the sender's ID, nickname and avatar.
			msg.setUserId(Long.parseLong(toJid.split("@")[0]));
			msg.setUserNickName(SettingUtil.getInstance().getUserNick());						
			msg.setUserId(Long.parseLong(fromJid.split("@")[0]));
			msg.setUserNickName(fromNickName);	
			msg.setUserImgUrl(fromImgUrl);
			// Marks the row as received. The send methods use MESSAGE_TYPE_SEND for their own
			// rows.
			msg.setIsComing(Consts.MESSAGE_TYPE_ACCEPT);
			msg.setContent(sendContent);
			//客户端时间与服务器时间相差超过5分钟时使用服务器时间
			if(Math.abs(serviceTime-clientTime)>5*60*1000){
				msg.setTime(serviceTime);
			}else{
				msg.setTime(clientTime);
			} 
			Debuglog.i("sendVideoTime", "deal msg clienttime="+clientTime+",msgType="+msgType);
			try {
				// Media bodies are JSON, so the optional file fields are copied over one by one. A
				// plain-text body makes the constructor throw JSONException, which is only
				// printed, so text messages are stored with these fields left unset.
				JSONObject json = new JSONObject(msg.getContent());
				if(json.has("fileName")){
					msg.setFileName(json.getString("fileName"));
				}
				if(json.has("fileUrl")){
					msg.setFileUrl(json.getString("fileUrl"));
				}
				if(json.has("fileSize")){
					msg.setFileSize(json.getLong("fileSize"));
				}
				if(json.has("fileDuration")){
					msg.setFileDuration(json.getLong("fileDuration"));
				}
				if(json.has("originalFileUrl")){
					msg.setOriginalFileUrl(json.getString("originalFileUrl"));
				}
				if(json.has("originalFileSize")){
					msg.setOriginalFileSize(json.getLong("originalFileSize"));
				}
				if(json.has("originalFileDuration")){
					msg.setOriginalFileDuration(json.getLong("originalFileDuration"));
				}
				if(json.has("fileThumbUrl")){
					msg.setFileThumbUrl(json.getString("fileThumbUrl"));
				}
				if(json.has("width")){
					msg.setWidth(json.getInt("width"));
				}
				if(json.has("height")){
					msg.setHeight(json.getInt("height"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//保存聊天记录到数据库
			PrivateChatOperDb.getInstance().insertMsgSendB(msg);
		
			
			// Same overwrite pattern as the message bean: the session ends up keyed to the
			// sender's ID and nickname. The unread count is set to 0 and chatType is "chat",
			// unlike createSession's "private_chat". This method never writes the session to the
			// database; it only passes it to the notification step.
			SessionBean sessionBean = new SessionBean();
			sessionBean.setUserId(Long.parseLong(toJid.split("@")[0]));
			sessionBean.setUserNickName(SettingUtil.getInstance().getUserNick());						
			sessionBean.setUserImgUrl(fromImgUrl);
			sessionBean.setUserId(Long.parseLong(fromJid.split("@")[0]));
			sessionBean.setUserNickName(fromNickName);	
			sessionBean.setChatType("chat");
			sessionBean.setType(msgType);
			sessionBean.setNotReadCount(0);
			sessionBean.setContent(message.getBody());
			sessionBean.setIsComing(Consts.MESSAGE_TYPE_ACCEPT);
			// The same five-minute rule as the message time, so the session and its latest message
			// show the same timestamp.
			if(Math.abs(serviceTime-clientTime)>5*60*1000){
				sessionBean.setTime(serviceTime);
			}else{
				sessionBean.setTime(clientTime);
			} 
				
		
			// Replaces the session content with a short, localised summary per type, so the
			// notification never shows raw JSON. Text containing "[/g" is shown as a sticker
			// label. Types without a case, including msg_type_share_app, get the
			// unsupported-feature label.
			switch (msgType) {
			
			//原文消息类型
			case "msg_type_text" :
				if(sendContent.contains("[/g")){
					sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatSticker));
				}else{
					sessionBean.setContent(sendContent);
				}
				break;
			case "msg_type_img" :
				sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatPicture));
				break;
			case "msg_type_video" :	
				sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatVideo));
				break;
			case "msg_type_voice":
				sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatVoice));
				// Voice files are fetched as soon as they arrive. downloadfile does nothing if the
				// JSON above gave no fileUrl.
				downloadfile(msg);
				break;
			case "msg_type_share_poi":	
				sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sShare));
				break;
			case "msg_type_recall":
				// Deletes the rows stored under the recalled ID, including the bean just inserted
				// above with that same ID. Notifications are then turned off, so a recall never
				// alerts the user.
				PrivateChatOperDb.getInstance().deleteMsgById(msg.getMessageId());
				isShowNoti = false;
				break;
			case "msg_type_file":
				sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.Files));
				break;
			default :		
				//暂不支持的消息类型
				sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sNoFunctionTip));
				break;
			}

		   	//处理聊天通知
		   	dealChatNotification(sessionBean, isShowNoti, isDiabolo);
		}
	}
    
   
    /**
     * Builds the bean for an outgoing message. The from* fields receive the chat partner, because
     * every caller later addresses the XMPP chat to that same ID. userId and userNickName hold the
     * local account. The caller sets the time, the message ID and any file paths.
     */
    public  PrivateMsgBean createMsg(long fromUserId,String fromUserNickName,String fromUserImgUrl, String message,String msgtype){
 	   PrivateMsgBean msg = new PrivateMsgBean();
 	   msg.setFromUserId(fromUserId);
 	   msg.setFromUserNickName(fromUserNickName);
 	   msg.setFromUserImgUrl(fromUserImgUrl);
 	   msg.setUserId(SettingUtil.getInstance().getUserId());
	   msg.setUserNickName(SettingUtil.getInstance().getUserNick());						
 		msg.setType(msgtype);
		msg.setIsComing(Consts.MESSAGE_TYPE_SEND);
 		msg.setContent(message);
 		return msg;
    }
    
    /**
     * Builds the outgoing session row, timestamped now with chatType "private_chat", and writes it
     * through updatePrivateSessionSendB before returning. Callers may then update the same bean
     * again with a send status.
     */
    public  SessionBean createSession(long fromUserId,String fromUserNickName,String fromUserImgUrl, String type,String content){
    	SessionBean sessionBean = new SessionBean();		
    	sessionBean.setFromUserId(fromUserId);
    	sessionBean.setFromUserNickName(fromUserNickName);
    	sessionBean.setFromUserImgUrl(fromUserImgUrl);		
    	sessionBean.setUserId(SettingUtil.getInstance().getUserId());
    	sessionBean.setUserNickName(SettingUtil.getInstance().getUserNick());						
    	sessionBean.setUserImgUrl(SettingUtil.getInstance().getUserImgUrl());
    	sessionBean.setNotReadCount(0);
    	sessionBean.setContent(content);
    	sessionBean.setTime(DateUtils.getCurrTime());
    	sessionBean.setType(type);
    	sessionBean.setChatType("private_chat");
    	sessionBean.setIsComing(Consts.MESSAGE_TYPE_SEND);
    	SessionOperDb.getInstance().updatePrivateSessionSendB(sessionBean);
    	return sessionBean;
     }
    
    /**
     * The body is set only when it is non-empty. Media messages therefore leave here without a
     * body, and the upload step fills it in later. fromImgUrl is sent as an empty string instead
     * of being left out when the local avatar URL is empty. Callers read getPacketID from the
     * result and store it as the message ID, which ties the row to the receipt that sendMessage
     * waits for.
     */
    private Message createMessage(String msgBody,String msgType){
    	Message mesg = new Message();
    	if (!TextUtils.isEmpty(msgBody)) {
    		mesg.setBody(msgBody);
		}
		mesg.setProperty("msgType", msgType);
	   	mesg.setProperty("fromNickName",SettingUtil.getInstance().getUserNick());
	   	String fromImgUrl = SettingUtil.getInstance().getUserImgUrl();
	   	if (TextUtils.isEmpty(fromImgUrl)) {
	   		fromImgUrl = "";
	   	}
	   	mesg.setProperty("fromImgUrl",fromImgUrl);
		return mesg;
    }
 
    
    //消息通知处理
	private synchronized void dealChatNotification(SessionBean sessionBean, boolean isShowNoti,boolean isDiabolo){
		
   		// Routing rule: if the app is not running or is in the background, a system notification
   		// is posted. In the foreground, a notification is also posted unless
   		// ActivityUtils.isExitChatActivity() returns true. In that case, the session is broadcast
   		// under "action.show.single.chat.notification" for the open screen to show.
   		if(isShowNoti){
   			if(!Tools.isAppRunning(SynoriaApplication.getInstance())||SynoriaApplication.isBackgroud){
   		   		showSession(sessionBean,isDiabolo);
   			}else{
   				if (!ActivityUtils.isExitChatActivity()) {
   					showSession(sessionBean,isDiabolo);
				}else{
   					// 当消息到来的时候，如果在ChattingActivity中，能看到此通知
   					Intent intent = new Intent(); 					
   					intent.putExtra("SessionBean", sessionBean);
   					intent.setAction("action.show.single.chat.notification");
   					SynoriaApplication.getInstance().sendBroadcast(intent);
   					AudioManager mAudioManager= ((AudioManager)SynoriaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE));
   	    			// Vibrates for 500 ms only in normal ringer mode, so silent and vibrate-only
   	    			// settings get no extra buzz. The if statement guards only the single Vibrate
   	    			// call on the next line.
   	    			if(mAudioManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL)
   					Tools.Vibrate(SynoriaApplication.getInstance(), 500);
   		   		}
   			}
   		
   			
   		}
	}
	
	   //消息通知处理
	public synchronized    void showSession(SessionBean sessionBean,boolean isDiabolo){
		// Builds a custom-layout notification showing the peer's nickname and the summary text,
		// then posts it under the peer's ID. The avatar is loaded asynchronously by xUtils into a
		// throwaway ImageView. The load callback rounds the bitmap and places it on the same
		// RemoteViews that the notification uses.
		NotificationManager mNotificationManager = (NotificationManager)SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		BitmapUtils bitmapUtils = new BitmapUtils(SynoriaApplication.getInstance(),Tools.getPhotoPath(SynoriaApplication.getInstance()));
		// The no-photo drawable is shown both while loading and when the avatar URL fails or is
		// empty.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
		bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto); 
		// The summary text doubles as the ticker text, and the timestamp is taken at build time.
		mNotification = new Notification(R.drawable.icon,sessionBean.getContent(),java.lang.System.currentTimeMillis());  
		final RemoteViews contentView = new RemoteViews(SynoriaApplication.getInstance().getPackageName(), R.layout.notification_chat_msg_view);
        
        
		bitmapUtils.display(new ImageView(SynoriaApplication.getInstance()), sessionBean.getUserImgUrl(), new BitmapLoadCallBack<View>() {

			@Override
			public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
				
			}

			// Only a successful load changes the view. On failure the layout keeps whatever image
			// it declares.
			@Override
			public void onLoadCompleted(View arg0, String arg1, Bitmap bitmap, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
				bitmap = com.synoria.utils.BitmapUtils.toRoundBitmap(bitmap);
				 contentView.setImageViewBitmap(R.id.noti_app_icon,bitmap);
			}
			
		});
		contentView.setTextViewText(R.id.noti_title_tv, sessionBean.getUserNickName()); 
		contentView.setTextViewText(R.id.noti_content_tv, sessionBean.getContent());					
		mNotification.contentView = contentView; 
		// FLAG_AUTO_CANCEL removes the notification once it is tapped.
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Sound and vibration are added only when isDiabolo is true. Lights are added on every
		// path.
		if(isDiabolo){
			mNotification.defaults |= Notification.DEFAULT_SOUND;//使用默认声音
			mNotification.defaults |= Notification.DEFAULT_VIBRATE;//使用默认振动
		}
		mNotification.defaults |= Notification.DEFAULT_LIGHTS;
		// Green LED, on for 500 ms and off for 1000 ms, shown only because FLAG_SHOW_LIGHTS is
		// also set below.
		mNotification.ledARGB = Color.GREEN;
		mNotification.ledOnMS = 500;// 闪光时间，毫秒
		mNotification.ledOffMS = 1000;// 闪光时间间隔
		mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		
		
		 
				// A tap is routed through ClickChatNotificationReciver, which receives the real
				// activity intent as an extra. The activity is opened for the session's userId,
				// which for incoming messages is the sender.
				Intent realIntent = new Intent(SynoriaApplication.getInstance(),SingleChatActivity.class);			
				realIntent.putExtra("toUserId",sessionBean.getUserId());
				realIntent.putExtra("toUserNickname",sessionBean.getUserNickName());
				realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				Intent clickIntent = new Intent(SynoriaApplication.getInstance(),ClickChatNotificationReciver.class);
				clickIntent.putExtra("realIntent", realIntent);
				clickIntent.setAction("com.synoria.noti.chat");
		        // The request code is the low 28 bits of the current time in milliseconds. The
		        // 0xFFFFFFF mask keeps it a non-negative int, and each notification gets its own
		        // PendingIntent, so FLAG_UPDATE_CURRENT does not replace the extras of an earlier
		        // one.
		        PendingIntent pendingIntent = PendingIntent.getBroadcast(SynoriaApplication.getInstance(), (int)(System.currentTimeMillis()&0xFFFFFFF), clickIntent,PendingIntent.FLAG_UPDATE_CURRENT);   
				mNotification.contentIntent = pendingIntent; 
				// The notification ID is the peer's user ID cast to int, so each peer has one slot
				// and a newer message replaces the older notification. IDs beyond the int range
				// wrap when cast.
				mNotificationManager.notify((int)sessionBean.getUserId(), mNotification);				 			
		                    
	}
    
	/**
	 * Re-sends an existing bean to another peer. It is stamped with the new peer, the sending
	 * status and the current time. A fresh packet ID becomes its message ID, so the insert creates
	 * a new row instead of overwriting the source. The content goes out unchanged: media messages
	 * reuse the already-uploaded URLs in their JSON body and skip any upload.
	 */
	public  void forwardMsg(long fromUserId,String fromUserNickName,String fromUserImgUrl,PrivateMsgBean msg){
        long clientTime = DateUtils.getCurrTime();
        msg.setFromUserId(fromUserId);
    	msg.setFromUserNickName(fromUserNickName);
		msg.setIsComing(Consts.MESSAGE_TYPE_SEND);
		msg.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
		msg.setTime(clientTime);
		final SessionBean sessionBean = createSession(fromUserId, fromUserNickName, fromUserImgUrl, msg.getType(), msg.getContent());
		final Message messageBean = createMessage(msg.getContent(),msg.getType()); 
		messageBean.setProperty("clientTime",clientTime);
    	
		// The ID must be assigned before the insert, because both callbacks update the row by this
		// same bean.
		msg.setMessageId(messageBean.getPacketID());
		PrivateChatOperDb.getInstance().insertMsgSendB(msg);
		sendMsg(fromUserId,messageBean,new sendMsgCallback() {
			
			@Override
			public void onSuccess(Object obj,String msgBody,long time,String historyServerMsgId) {
				msg.setHistoryMsgId(historyServerMsgId);
				msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
				PrivateChatOperDb.getInstance().updateMsgSendB(msg);
				sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
				SessionOperDb.getInstance().updatePrivateSession(sessionBean);
			}
			
			@Override
			public void onFailed(Object obj) {
				msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
				PrivateChatOperDb.getInstance().updateMsgSendB(msg);
				sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
				SessionOperDb.getInstance().updatePrivateSession(sessionBean);
			}
		});
	}
		
		
	   /**
	    * Replays every row still marked as sending, for example after a reconnect, using the
	    * type-specific resend method. File messages and unknown types are skipped. Each resend
	    * runs asynchronously, so the lock only covers the dispatch loop, not the sends themselves.
	    */
	   public synchronized void resendMsgs(){
			List<PrivateMsgBean> sendingMsgs = PrivateChatOperDb.getInstance().getSendingMsgs();
			if (sendingMsgs!=null&&sendingMsgs.size()>0) {
				for (PrivateMsgBean msg : sendingMsgs) {
					switch (msg.getType()) {
					case "msg_type_text":
						reSendTextMsg(msg);
						break;
					case "msg_type_img":
						reSendImageMsg(msg);
						break;	
					case "msg_type_video":
						reSendVideoMsg(msg);
						break;	
					case "msg_type_voice":
						reSendVoiceMsg(msg);
						break;	
					case "msg_type_share_poi":
						reSendSharePoiMsg(msg);
						break;		
					case "msg_type_share_app":
						reSendShareAppMsg(msg);
						break;		
					default:
						break;
					}
				}
			}
	   }
	   
	   
	   /**
	    * Text send flow: the row is stored first so it can be shown before the network answers,
	    * with the packet ID as its message ID. The session is written twice, once inside
	    * createSession and once here. The callbacks then record the server history ID and the
	    * final status.
	    */
	   public  void sendTextMsg(long fromUserId,String fromUserNickName,String fromUserImgUrl, String msgBody){
		   long clientTime = DateUtils.getCurrTime();
		   final PrivateMsgBean msg = createMsg(fromUserId, fromUserNickName, fromUserImgUrl, msgBody, "msg_type_text");
		   msg.setTime(clientTime);
		   final Message msgBean = createMessage(msgBody,"msg_type_text");
			msgBean.setProperty("clientTime",clientTime);
		   msg.setMessageId(msgBean.getPacketID());
		   PrivateChatOperDb.getInstance().insertMsgSendB(msg);
			
			SessionBean sessionBean = createSession(fromUserId, fromUserNickName, fromUserImgUrl, "msg_type_text", msgBody);
			SessionOperDb.getInstance().updatePrivateSession(sessionBean);
			
		   // The callbacks run on the worker thread started by sendMsg, not on the caller's
		   // thread.
		   sendMsg(fromUserId,msgBean,new sendMsgCallback() {
				@Override
				public void onSuccess(Object obj,String msgBody1,long time,String historyServerMsgId) {
					msg.setHistoryMsgId(historyServerMsgId);
					msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
					PrivateChatOperDb.getInstance().updateMsgSendB(msg);
					sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
					SessionOperDb.getInstance().updatePrivateSessionSendB(sessionBean);
				}
				
				@Override
				public void onFailed(Object obj) {
					msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
					PrivateChatOperDb.getInstance().updateMsgSendB(msg);
					sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
					SessionOperDb.getInstance().updatePrivateSessionSendB(sessionBean);
				}
			});
	   }
	   
	   
	   
	   /**
	    * Retries a stored text message. It reuses its stored ID and original time, so the receipt
	    * still matches the same row and the receiver sees the original clientTime. The session
	    * must already exist for this peer, since getSession's result is used without a null check.
	    */
	   public  void reSendTextMsg(final PrivateMsgBean bean ){
		   bean.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
		   PrivateChatOperDb.getInstance().updateMsgSendB(bean);
		    final SessionBean sessionBean = SessionOperDb.getInstance().getSession(bean.getFromUserId());
		    sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
			SessionOperDb.getInstance().updatePrivateSession(sessionBean);
			
			final Message msgBean = createMessage(bean.getContent(),"msg_type_text");
			msgBean.setProperty("clientTime",bean.getTime());
			// Restoring the original packet ID is what lets the later updateMsgSendB calls hit the
			// existing row instead of a new one.
			msgBean.setPacketID(bean.getMessageId()); 
			
			sendMsg(bean.getFromUserId(),msgBean,new sendMsgCallback() {
				@Override
				public void onSuccess(Object obj,String msgBody,long time,String historyServerMsgId) {
					bean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
					bean.setHistoryMsgId(historyServerMsgId);
					PrivateChatOperDb.getInstance().updateMsgSendB(bean);
					sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
					SessionOperDb.getInstance().updatePrivateSession(sessionBean);
				}
				
				@Override
				public void onFailed(Object obj) {
					bean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
					PrivateChatOperDb.getInstance().updateMsgSendB(bean);
					sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
					SessionOperDb.getInstance().updatePrivateSession(sessionBean);
				}
			});
	   }
	   
	   /**
	    * Every send gets its own thread, because sendMessage blocks while waiting for the receipt.
	    * Concurrent sends therefore run in parallel, and nothing here keeps them in order.
	    */
	   private void sendMsg(final long toUserId,final Message msgBean,final sendMsgCallback callback) {
			Thread thread = new Thread(new Runnable() {				
				@Override
				public void run() {
					sendMessage(SynoriaApplication.xmppConnection, msgBean, toUserId,callback);
				}
			});
			thread.start();
	   }
	   
	   /**
	    * Image send: the compressed file (zip path) is stored as the main file and the source as
	    * the original, along with the dimensions. The body starts empty and is filled once the
	    * upload completes. The session summary uses the localised picture label instead of
	    * content.
	    */
	   public void sendImageMsg(long fromUserId,String fromUserNickName,String fromUserImgUrl, final ImageItem item){
		    long clientTime = DateUtils.getCurrTime();
		    final PrivateMsgBean msg = createMsg(fromUserId, fromUserNickName, fromUserImgUrl, "", "msg_type_img");
		    msg.setTime(clientTime);
		    final Message msgBean = createMessage("","msg_type_img");
		    msgBean.setProperty("clientTime",clientTime);
			msg.setMessageId(msgBean.getPacketID());
		    msg.setFileNativePath(item.getZipPath());
		    msg.setOriginalFileNativePath(item.getSourcePath());
		    msg.setWidth(item.getWidth());
		    msg.setHeight(item.getHeight());
			PrivateChatOperDb.getInstance().insertMsgSendB(msg);
			final SessionBean sessionBean = createSession(fromUserId, fromUserNickName, fromUserImgUrl, "msg_type_img", SynoriaApplication.getInstance().getString(R.string.sChatPicture));
			sendImageMsg(msg,msgBean,new sendMsgCallback() {
				@Override
				public void onSuccess(Object obj,String msgBody,long time,String historyServerMsgId) {
					// On success the content becomes the JSON body that was actually sent, so the
					// row keeps the remote URLs.
					msg.setContent(msgBody);
					msg.setHistoryMsgId(historyServerMsgId);
					msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
					PrivateChatOperDb.getInstance().updateMsgSendB(msg);					
					sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
					SessionOperDb.getInstance().updatePrivateSession(sessionBean);
				}
				
				@Override
				public void onFailed(Object obj) {
					msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
					PrivateChatOperDb.getInstance().updateMsgSendB(msg);					
					sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
					SessionOperDb.getInstance().updatePrivateSession(sessionBean);
				}
			});
	   }
	   
	   
	   /**
	    * Retries an image by repeating the whole upload from the stored local paths, then sending
	    * under the stored packet ID and time.
	    */
	   public  void reSendImageMsg(final PrivateMsgBean msg ){
		   msg.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
		   PrivateChatOperDb.getInstance().updateMsgSendB(msg);
		    final SessionBean sessionBean = SessionOperDb.getInstance().getSession(msg.getFromUserId());
			sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
			SessionOperDb.getInstance().updatePrivateSession(sessionBean);
			final Message msgBean = createMessage("","msg_type_img");
			msgBean.setPacketID(msg.getMessageId());
			msgBean.setProperty("clientTime",msg.getTime());
			sendImageMsg(msg,msgBean,new sendMsgCallback() {
				@Override
				public void onSuccess(Object obj,String msgBody,long time,String historyServerMsgId) {
					msg.setContent(msgBody);
					msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
					msg.setHistoryMsgId(historyServerMsgId);
					PrivateChatOperDb.getInstance().updateMsgSendB(msg);
					sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
					SessionOperDb.getInstance().updatePrivateSession(sessionBean);
				}
				
				@Override
				public void onFailed(Object obj) {
					msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
					PrivateChatOperDb.getInstance().updateMsgSendB(msg);
					sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
					SessionOperDb.getInstance().updatePrivateSession(sessionBean);
				}
			});
	   }
	   
	   /**
	    * Queued on the shared executor, so image uploads run one at a time. Up to three files are
	    * collected by file name: the compressed image, the original (when a path is set) and a
	    * thumbnail generated into the cache as "thumb_<ms>.jpeg". Success requires one URL per
	    * collected file. Because files are keyed by name, two files with the same name collapse
	    * into a single entry.
	    */
	   @SuppressWarnings("unchecked")
	private synchronized void sendImageMsg(final PrivateMsgBean bean, final Message message,final sendMsgCallback callback) {
		   executor.execute(new Runnable() {
				
				@Override
				public void run() {
					try {
						@SuppressWarnings({ "rawtypes" })
						Map<String, File> files = new HashMap();
						File nativeFile = new File(bean.getFileNativePath());
						files.put(nativeFile.getName(), nativeFile);
						if (!TextUtils.isEmpty(bean.getOriginalFileNativePath())) {
							File originalFile = new File(bean.getOriginalFileNativePath());
							files.put(originalFile.getName(), originalFile);
						}
												
						String thumbPath = Tools.getCachePicPath(SynoriaApplication.getInstance())+File.separator+"thumb_"+System.currentTimeMillis()+".jpeg";
                        // The thumbnail is generated from the compressed image, not the original.
                        // The numeric arguments are passed to BitmapTools unchanged.
                        BitmapTools.generateMiddleBmp(bean.getFileNativePath(), thumbPath, 50, 1024);
                        File thumbFile = new File(thumbPath);
                        files.put(thumbFile.getName(),thumbFile);
						
						Map<String,String> fileUrls = AmazonS3Util.newUploadFiles(files,"chat");
						
						// A null result or a partial one, such as 2 URLs for 3 files, fails the
						// whole message, and nothing is sent.
						if (fileUrls!=null&&fileUrls.size() == files.size()) {
							Debuglog.i("sendImg", "uploadFile success");
							JSONObject msgBody = new JSONObject();
							msgBody.put("width", bean.getWidth());
							msgBody.put("height", bean.getHeight());
							msgBody.put("type","msg_type_img");
							msgBody.put("fileUrl", fileUrls.get(nativeFile.getName()));
							msgBody.put("fileSize", nativeFile.length());
							msgBody.put("fileThumbUrl", fileUrls.get(thumbFile.getName()));
							if (!TextUtils.isEmpty(bean.getOriginalFileNativePath())) {
								File originalFile = new File(bean.getOriginalFileNativePath());
								msgBody.put("originalFileUrl", fileUrls.get(originalFile.getName()));
								msgBody.put("originalFileSize", originalFile.length());
							}
							message.setBody(msgBody.toString());
							// The packet is sent from a new thread via sendMsg, so this executor
							// slot is freed before the receipt wait starts.
							sendMsg(bean.getFromUserId(), message, callback);
						} else {
							Debuglog.i("sendImg", "uploadFile failed");
							callback.onFailed(message.getPacketID());
						}
					} catch (Exception e) {
						e.printStackTrace();
						callback.onFailed(message.getPacketID());
					}
				}
			});
			
		}
	   
	  
	   /**
	    * Voice send: the local path and duration are stored with an empty body. The private
	    * overload uploads the file and fills the body before sending.
	    */
	   public void sendVoiceMsg(long fromUserId,String fromUserNickName,String fromUserImgUrl, final String filePath,final long duration){
		   long clientTime = DateUtils.getCurrTime();
		   final PrivateMsgBean msg = createMsg(fromUserId, fromUserNickName, fromUserImgUrl, "", "msg_type_voice");
		   msg.setTime(clientTime);
		   msg.setFileNativePath(filePath);
		   msg.setFileDuration(duration);
		   final Message msgBean = createMessage("","msg_type_voice");
		   msgBean.setProperty("clientTime",clientTime);
		   msg.setMessageId(msgBean.getPacketID());
		   PrivateChatOperDb.getInstance().insertMsgSendB(msg);
		   final SessionBean sessionBean = createSession(fromUserId, fromUserNickName, fromUserImgUrl, "msg_type_voice", SynoriaApplication.getInstance().getString(R.string.sChatVoice));
		   SessionOperDb.getInstance().updatePrivateSession(sessionBean);
		   
		   sendVoiceMsg(fromUserId, filePath, duration, msgBean,new sendMsgCallback() {
				@Override
				public void onSuccess(Object obj, String msgBody, long time,
						String historyServerMsgId) {
					msg.setContent(msgBody);
					msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
					msg.setHistoryMsgId(historyServerMsgId);
					PrivateChatOperDb.getInstance().updateMsgSendB(msg);
					sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
					SessionOperDb.getInstance().updatePrivateSession(sessionBean);
				}
				
				@Override
				public void onFailed(Object obj) {
					msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
					PrivateChatOperDb.getInstance().updateMsgSendB(msg);					
					sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
					SessionOperDb.getInstance().updatePrivateSession(sessionBean);
				}
			});
	   }
	   
	   /**
	    * Retries a voice message from its stored local path and duration, reusing its stored
	    * packet ID and time.
	    */
	   public  void reSendVoiceMsg(final PrivateMsgBean msg ){
		   msg.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
		   PrivateChatOperDb.getInstance().updateMsgSendB(msg);
		    final SessionBean sessionBean = SessionOperDb.getInstance().getSession(msg.getFromUserId());
			sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
			SessionOperDb.getInstance().updatePrivateSession(sessionBean);
			final Message msgBean = createMessage("","msg_type_voice");
			msgBean.setPacketID(msg.getMessageId());
			msgBean.setProperty("clientTime",msg.getTime());
			sendVoiceMsg(msg.getFromUserId(),msg.getFileNativePath(),msg.getFileDuration(), msgBean,new sendMsgCallback() {
				@Override
				public void onSuccess(Object obj,String msgBody,long time,String historyServerMsgId) {
					msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
					msg.setContent(msgBody);
					msg.setHistoryMsgId(historyServerMsgId);
					PrivateChatOperDb.getInstance().updateMsgSendB(msg);	
					sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
					SessionOperDb.getInstance().updatePrivateSession(sessionBean);
				}
				
				@Override
				public void onFailed(Object obj) {
					msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
					PrivateChatOperDb.getInstance().updateMsgSendB(msg);
					sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
					SessionOperDb.getInstance().updatePrivateSession(sessionBean);
				}
			});
	   }
	   
	   /**
	    * Runs on the shared executor. A single upload of the voice file is followed by a JSON body
	    * of type, fileUrl and fileDuration. An empty URL or any exception reports the packet ID as
	    * failed. An exception from execute itself is caught and ignored, and then no callback
	    * runs.
	    */
	   private void sendVoiceMsg(final long fromUserId, final String filePath,
				final long duration, final Message msgBean, final sendMsgCallback callback) {
			try {
				executor.execute(new Runnable() {
					
					@Override
					public void run() {
					    try {
					    		String fileUrl = AmazonS3Util.newUploadFile(new File(filePath),"chat");
								if (!TextUtils.isEmpty(fileUrl)) {
								    JSONObject msgBody = new JSONObject(); 
								    msgBody.put("type", "msg_type_voice");
								    msgBody.put("fileUrl", fileUrl);
								    msgBody.put("fileDuration", duration);
								    msgBean.setBody(msgBody.toString());
								    sendMsg(fromUserId, msgBean, callback);
								}else{
									callback.onFailed(msgBean.getPacketID());
								}
						    
						} catch (Exception e) {
							e.printStackTrace();
							callback.onFailed(msgBean.getPacketID());
						}
					    
					}
				});
			} catch (Exception e) {

			}
			
		}
	   
	   /**
	    * Video send: stores the compressed file, the thumbnail, the source path, the duration, the
	    * size and the dimensions. Unlike the other send methods, this message gets no clientTime
	    * property, so a receiver running dealAcceptMsg falls back to its own clock for it.
	    */
	   public void sendVideoMsg(long fromUserId,String fromUserNickName,String fromUserImgUrl, final ImageItem item){
		   final PrivateMsgBean msg = createMsg(fromUserId, fromUserNickName, fromUserImgUrl, "", "msg_type_video");
		   long clientTime = DateUtils.getCurrTime();
		   Debuglog.i("videomsg", ""+item.getVideoDuration());
		   msg.setTime(clientTime);
		   msg.setFileNativePath(item.getZipPath());
		   msg.setFileThumbNativePath(item.getVideoThumbPath());
		   msg.setOriginalFileNativePath(item.getSourcePath());
		   msg.setFileDuration(item.getVideoDuration());
		   msg.setFileSize(item.getLength());
		   msg.setWidth(item.getWidth());
		   msg.setHeight(item.getHeight());
		   final Message mesgBean = createMessage("","msg_type_video");
		   msg.setMessageId(mesgBean.getPacketID());
		   PrivateChatOperDb.getInstance().insertMsgSendB(msg);
		   final SessionBean sessionBean = createSession(fromUserId, fromUserNickName, fromUserImgUrl, "msg_type_video", SynoriaApplication.getInstance().getString(R.string.sChatVideo));
		   SessionOperDb.getInstance().updatePrivateSession(sessionBean);
		   sendVideoMsg(msg, mesgBean, new sendMsgCallback() {
			
			@Override
			public void onSuccess(Object obj, String msgBody, long time,String historyServerMsgId) {
				msg.setContent(msgBody);
				msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
				msg.setHistoryMsgId(historyServerMsgId);
				PrivateChatOperDb.getInstance().updateMsgSendB(msg);
				sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
				SessionOperDb.getInstance().updatePrivateSession(sessionBean);
			}
			
			@Override
			public void onFailed(Object obj) {
				msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
				PrivateChatOperDb.getInstance().updateMsgSendB(msg);				
				sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
				SessionOperDb.getInstance().updatePrivateSession(sessionBean);
			}
		});
	   }
	   
	   /**
	    * Retries a video by repeating both uploads from the stored paths. The stored time is
	    * attached here as clientTime.
	    */
	   public  void reSendVideoMsg(final PrivateMsgBean msg ){
		   msg.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
		   PrivateChatOperDb.getInstance().updateMsgSendB(msg);
		    final SessionBean sessionBean = SessionOperDb.getInstance().getSession(msg.getFromUserId());
			sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
			SessionOperDb.getInstance().updatePrivateSession(sessionBean);
			
			final Message msgBean = createMessage("","msg_type_video");			
			msgBean.setPacketID(msg.getMessageId());
			msgBean.setProperty("clientTime",msg.getTime());
			sendVideoMsg(msg,msgBean,new sendMsgCallback() {
   				@Override
				public void onSuccess(Object obj,String msgBody,long time,String historyServerMsgId) {
					msg.setContent(msgBody);
					msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
					msg.setHistoryMsgId(historyServerMsgId);
					PrivateChatOperDb.getInstance().updateMsgSendB(msg);
					sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
					SessionOperDb.getInstance().updatePrivateSession(sessionBean);
				}
				@Override
				public void onFailed(Object obj) {
					msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
					PrivateChatOperDb.getInstance().updateMsgSendB(msg);
					sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
					SessionOperDb.getInstance().updatePrivateSession(sessionBean);
				}
			});
	   }
	   
	   /**
	    * The executor task only starts another thread, so video uploads do not occupy the shared
	    * executor while they run. On that thread the thumbnail is uploaded first and blocks. The
	    * video then goes through the transfer utility, whose listener completes the send. Failures
	    * from this path call onFailed with null instead of the packet ID.
	    */
	   private void sendVideoMsg(final PrivateMsgBean bean, final Message msgBean, final sendMsgCallback callback){
		   try {
				executor.execute(new Runnable() {
					@Override
					public void run() {
				        try {			    	
				    	    final File videoFile = new File(bean.getFileNativePath());
				    	    final File videoThumbFile = new File(bean.getFileThumbNativePath());
				    	    new Thread(new Runnable() {
								@Override
								public void run() {
									// The thumbnail URL is captured before the video transfer
									// starts. A failed thumbnail upload is only detected when the
									// video completes, and it then fails the message.
									final String thumbUrl = AmazonS3Util.newUploadFile(videoThumbFile, "chat");
									TransferObserver transferObserver = AmazonS3Util.newTransferUtiluploadFile(videoFile, "chat",
									new AmazonS3Util.MyTransferListener(){
										@Override
										public void onError(int id, Exception ex) {
											
										}

										@Override
										public void onStateChanged(int id, TransferState newState,boolean isChinaIp,String fileKey) {
											// On COMPLETED, the video URL is built from the
											// listener's bucket and the transferred key. Both URLs
											// must be non-empty before the body is built and sent.
											if (newState.equals(TransferState.COMPLETED)) {
												String videoUrl = AmazonS3Util.fileUrl(bucket, fileKey);
												if (!TextUtils.isEmpty(videoUrl)&&!TextUtils.isEmpty(thumbUrl)) {
													try {
														JSONObject msgBody = new JSONObject();
														msgBody.put("type", "msg_type_video");
														msgBody.put("fileDuration",bean.getFileDuration());
														msgBody.put("fileSize", bean.getFileSize());
														msgBody.put("width", bean.getWidth());
														msgBody.put("height", bean.getHeight());
														msgBody.put("fileUrl", videoUrl);
														msgBody.put("fileThumbUrl", thumbUrl);
														msgBean.setBody(msgBody.toString());
														sendMsg(bean.getFromUserId(), msgBean,callback);
													} catch (JSONException e) {
														// A JSON error here is only printed, and no callback
														// runs, so the row keeps its sending status.
														e.printStackTrace();
													}					
												}else{
													callback.onFailed(null);
												}				
											}else if (newState.equals(TransferState.FAILED)) {
												callback.onFailed(null);
											}
											else if (newState.equals(TransferState.CANCELED)) {
												callback.onFailed(null);
											}
											else if (newState.equals(TransferState.WAITING_FOR_NETWORK)) {

											}
										}
										@Override
										public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
											// Each progress event writes the byte counts to the
											// row, so the database is updated once per event for
											// the whole transfer.
											bean.setLoadprogress(bytesCurrent);
											bean.setLoadmax(bytesTotal);
											PrivateChatOperDb.getInstance().updateMsgSendB(bean);
										}

										@Override
										public void onStateChanged(int id,TransferState newState, boolean isChinaIp,Map<String, String> fileUrls, String oldUrl) {
											
										}
									});
									// The transfer's ID is saved on the row, so the upload can be
									// looked up later by that ID.
									bean.setLoadIntId(transferObserver.getId());
									PrivateChatOperDb.getInstance().updateMsgSendB(bean);
								}
							}).start();
					    	
						} catch (Exception e) {
						  e.printStackTrace();
						}		    
					  
					}
				});
			} catch (Exception e) {
			  e.printStackTrace();
			}
	   }  
	   
	   /**
	    * File send: the size is read from disk up front (File.length returns 0 if the path does
	    * not exist). The row and the session are stored, then the upload starts. Status handling
	    * happens inside the three-argument sendFileMsg and its nested callbacks.
	    */
	   public void sendFileMsg(long fromUserId,String fromUserNickname,String fromUserImgUrl,String filePath){
		  
		   final PrivateMsgBean bean = createMsg(fromUserId, fromUserNickname, fromUserImgUrl, "", "msg_type_file");
		   long clientTime = DateUtils.getCurrTime();
		   bean.setTime(clientTime);
		   bean.setFileNativePath(filePath);
		   File file = new File(filePath);
		   bean.setFileSize(file.length());
		   final Message msgBean = createMessage("", "msg_type_file");
		   msgBean.setProperty("clientTime",clientTime);
		   bean.setMessageId(msgBean.getPacketID());
		   PrivateChatOperDb.getInstance().insertMsgSendB(bean);
		   final SessionBean sessionBean = createSession(fromUserId, fromUserNickname, fromUserImgUrl, "msg_type_file", SynoriaApplication.getInstance().getString(R.string.Files));
		   
		   sendFileMsg(bean, sessionBean, msgBean);
	   }
	   
	   /**
	    * Retries a file message with its stored packet ID and time. resendMsgs has no case for
	    * file messages, so this is the only retry path shown for them.
	    */
	   public void reSendFileMsg(PrivateMsgBean msg){
		    msg.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
			final SessionBean sessionBean = SessionOperDb.getInstance().getSession(msg.getFromUserId());
			sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
			final Message msgBean = createMessage("","msg_type_file");
			msgBean.setProperty("clientTime",msg.getTime());
			msgBean.setPacketID(msg.getMessageId());
			
			PrivateChatOperDb.getInstance().updateMsgSendB(msg);		
			SessionOperDb.getInstance().updatePrivateSession(sessionBean);
			sendFileMsg(msg, sessionBean, msgBean);
	   }
	   
	   /**
	    * Uploads the file on a new thread through the transfer utility, using the file's name. On
	    * COMPLETED, the four-argument overload sends the message. FAILED marks both the row and
	    * the session as failed, and CANCELED has no branch here. Progress bytes and the transfer
	    * ID are written to the row as in the video path.
	    */
	   public void sendFileMsg(final PrivateMsgBean msg, final SessionBean sessionBean, final Message message){
		   final File file = new File(msg.getFileNativePath());
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					TransferObserver transferObserver = AmazonS3Util.transferUtiluploadFile(file.getName(), file,"chat",new AmazonS3Util.MyTransferListener(){

						@Override
						public void onError(int id, Exception ex) {
							
						}

						@Override
						public void onStateChanged(int id,TransferState newState,boolean isChinaIp, String fileKey) {
							// The COMPLETED and FAILED checks are separate if statements, but a
							// state matches at most one of them.
							if (newState.equals(TransferState.COMPLETED)) {
								String fileUrl = AmazonS3Util.fileUrl(bucket, fileKey);
								sendFileMsg(msg, message, fileUrl,new sendMsgCallback() {
									@Override
									public void onSuccess(Object obj,String msgBody,long time,String historyServerMsgId) {
										msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
										sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
										PrivateChatOperDb.getInstance().updateMsgSendB(msg);
										SessionOperDb.getInstance().updatePrivateSession(sessionBean);
									}
									
									@Override
									public void onFailed(Object obj) {
										msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
										sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
										PrivateChatOperDb.getInstance().updateMsgSendB(msg);
										SessionOperDb.getInstance().updatePrivateSession(sessionBean);
									}
								});
							}if (newState.equals(TransferState.FAILED)) {
								msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
								sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
								PrivateChatOperDb.getInstance().updateMsgSendB(msg);
								SessionOperDb.getInstance().updatePrivateSession(sessionBean);
							}
						}

						@Override
						public void onProgressChanged(int id, long bytesCurrent,long bytesTotal) {
							msg.setLoadprogress(bytesCurrent);
							msg.setLoadmax(bytesTotal);
							PrivateChatOperDb.getInstance().updateMsgSendB(msg);
						}

						@Override
						public void onStateChanged(int id, TransferState newState,boolean isChinaIp, Map<String, String> fileUrls,String oldUrl) {
							
						}
					});
					msg.setLoadIntId(transferObserver.getId());
					PrivateChatOperDb.getInstance().updateMsgSendB(msg);
				}
			});
			thread.start();
	   }
	   
	   /**
	    * Sends the file message once the URL is known, after checking the connection again, since
	    * the upload can take long enough for it to drop. The body holds the size, the formatted
	    * name from the local path, the type and the URL. Exceptions are only printed, with no
	    * callback.
	    */
	   public  void sendFileMsg(final PrivateMsgBean msg, final Message message, final String fileUrl, final sendMsgCallback callback) {
			try {
				if (XmppTools.isConnected()) {
					JSONObject msgBody = new JSONObject();
					msgBody.put("fileSize", msg.getFileSize());
					msgBody.put("fileName", FileUtils.getFileFormatName(msg.getFileNativePath()));
					msgBody.put("type", "msg_type_file");
					msgBody.put("fileUrl", fileUrl);					
					message.setBody(msgBody.toString());
					sendMsg(msg.getFromUserId(), message, callback);
				} else {
					callback.onFailed(message.getPacketID());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	   
	   /**
	    * Share-app send: the packet body is the fixed string "1", while the stored row keeps empty
	    * content. The session shows the localised share label.
	    */
	   public  void sendShareAppMsg(long fromUserId,String fromUserNickName,String fromUserImgUrl){
		    long clientTime = DateUtils.getCurrTime();
		    final PrivateMsgBean msg = createMsg(fromUserId, fromUserNickName, fromUserImgUrl, "", "msg_type_share_app");
		    msg.setTime(clientTime);
		   
		    final Message msgBean = createMessage("1","msg_type_share_app");	
		    msgBean.setProperty("clientTime",clientTime);
			msg.setMessageId(msgBean.getPacketID());
			PrivateChatOperDb.getInstance().insertMsgSendB(msg);
			final SessionBean sessionBean = createSession(fromUserId, fromUserNickName, fromUserImgUrl, "msg_type_share_app", SynoriaApplication.getInstance().getResources().getString(R.string.sShare));
			sendMsg(fromUserId, msgBean,new sendMsgCallback() {
				@Override
				public void onSuccess(Object obj,String msgBody,long time,String historyServerMsgId) {
					msg.setHistoryMsgId(historyServerMsgId);
					msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
					PrivateChatOperDb.getInstance().updateMsgSendB(msg);
					sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
					SessionOperDb.getInstance().updatePrivateSession(sessionBean);
				}
				
				@Override
				public void onFailed(Object obj) {
					msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
					PrivateChatOperDb.getInstance().updateMsgSendB(msg);
					sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
					SessionOperDb.getInstance().updatePrivateSession(sessionBean);
				}
			});
	   }
	   
	   /**
	    * Retries a share-app message from its stored content, which is empty for rows created by
	    * sendShareAppMsg. createMessage then leaves the body unset.
	    */
	   public void reSendShareAppMsg(final PrivateMsgBean bean ){
		   bean.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
		   PrivateChatOperDb.getInstance().updateMsgSendB(bean);
		    final SessionBean sessionBean = SessionOperDb.getInstance().getSession(bean.getFromUserId());
		    sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
			SessionOperDb.getInstance().updatePrivateSession(sessionBean);
			
			final Message msgBean = createMessage(bean.getContent(),"msg_type_share_app");
			msgBean.setProperty("clientTime",bean.getTime());
			msgBean.setPacketID(bean.getMessageId());
			
			sendMsg(bean.getFromUserId(),msgBean,new sendMsgCallback() {
				@Override
				public void onSuccess(Object obj,String msgBody,long time,String historyServerMsgId) {
					bean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
					bean.setHistoryMsgId(historyServerMsgId);
					PrivateChatOperDb.getInstance().updateMsgSendB(bean);
					sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
					SessionOperDb.getInstance().updatePrivateSession(sessionBean);
				}
				
				@Override
				public void onFailed(Object obj) {
					bean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
					PrivateChatOperDb.getInstance().updateMsgSendB(bean);
					sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
					SessionOperDb.getInstance().updatePrivateSession(sessionBean);
				}
			});
	   }
	   
	   
	   /**
	    * Point-of-interest share: the caller's body is used unchanged for the message, the packet
	    * and the session summary, so the session row stores the raw body.
	    */
	   public  void sendSharePoiMsg(long fromUserId,String fromUserNickName,String fromUserImgUrl, String msgBody){
		    long clientTime = DateUtils.getCurrTime();
		    final PrivateMsgBean msg = createMsg(fromUserId, fromUserNickName, fromUserImgUrl, msgBody,"msg_type_share_poi");
		    msg.setTime(clientTime);
			final Message msgBean = createMessage(msgBody,"msg_type_share_poi");
			msg.setMessageId(msgBean.getPacketID());
			msgBean.setProperty("clientTime",clientTime);
			PrivateChatOperDb.getInstance().insertMsgSendB(msg);
			final SessionBean sessionBean = createSession(fromUserId, fromUserNickName, fromUserImgUrl, "msg_type_share_poi", msgBody);
		   
			sendMsg(fromUserId, msgBean,new sendMsgCallback() {
				@Override
				public void onSuccess(Object obj,String msgBody,long time,String historyServerMsgId) {
					msg.setHistoryMsgId(historyServerMsgId);
					msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
					PrivateChatOperDb.getInstance().updateMsgSendB(msg);
					sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
					SessionOperDb.getInstance().updatePrivateSession(sessionBean);
				}
				
				@Override
				public void onFailed(Object obj) {
					msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
					PrivateChatOperDb.getInstance().updateMsgSendB(msg);
					sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
					SessionOperDb.getInstance().updatePrivateSession(sessionBean);
				}
			});
	   }
	   
	   /**
	    * Retries a point-of-interest share from its stored content under the original packet ID
	    * and time.
	    */
	   public  void reSendSharePoiMsg(final PrivateMsgBean bean ){
		   bean.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
		   PrivateChatOperDb.getInstance().updateMsgSendB(bean);
		    final SessionBean sessionBean = SessionOperDb.getInstance().getSession(bean.getFromUserId());
		    sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
			SessionOperDb.getInstance().updatePrivateSession(sessionBean);
			
			final Message msgBean = createMessage(bean.getContent(),"msg_type_share_poi");
			msgBean.setProperty("clientTime",bean.getTime());
			msgBean.setPacketID(bean.getMessageId());
			
			sendMsg(bean.getFromUserId(),msgBean,new sendMsgCallback() {
				@Override
				public void onSuccess(Object obj,String msgBody,long time,String historyServerMsgId) {
					bean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
					bean.setHistoryMsgId(historyServerMsgId);
					PrivateChatOperDb.getInstance().updateMsgSendB(bean);
					sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
					SessionOperDb.getInstance().updatePrivateSession(sessionBean);
				}
				
				@Override
				public void onFailed(Object obj) {
					bean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
					PrivateChatOperDb.getInstance().updateMsgSendB(bean);
					sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
					SessionOperDb.getInstance().updatePrivateSession(sessionBean);
				}
			});
	   }
	   /**
	    * Recalls a sent message by sending its stored ID as the body, which is what dealAcceptMsg
	    * expects for msg_type_recall. No row is stored for the recall packet. The local copy is
	    * deleted only after the server replies, and both outcomes are reported on the worker
	    * thread.
	    */
	   public  void sendRecallMsg(final PrivateMsgBean bean,final RecallCallBack recallCallBack){
		   final Message msgBean = createMessage(bean.getMessageId(),"msg_type_recall");
		   sendMsg(bean.getFromUserId(), msgBean,new sendMsgCallback() {
				@Override
				public void onSuccess(Object obj,String msgBody,long time,String historyServerMsgId) {
					PrivateChatOperDb.getInstance().deleteMsg(bean);
					recallCallBack.recallSuccess();
				}
				@Override
				public void onFailed(Object obj) {
					recallCallBack.recallFailed();
				}
			});
	   }
	   
	  
	   
	   /**
	    * Variant of dealChatNotification that first writes the session with
	    * updateAcceptPrivateSession. When the chat screen condition holds, it only vibrates and
	    * sends no broadcast. Nothing at all happens when isShowNoti is false.
	    */
	   private void dealSession(SessionBean bean,boolean isShowNoti,boolean isDiabolo){
		   
	   		if(isShowNoti){
	   			SessionOperDb.getInstance().updateAcceptPrivateSession(bean);

	   			if(!Tools.isAppRunning(SynoriaApplication.getInstance())||SynoriaApplication.isBackgroud){
		   		   		showSession(bean,isDiabolo);
		   			}else{
		   				if (!ActivityUtils.isExitChatActivity()) {
		   					showSession(bean,isDiabolo);
						}else{
		   					AudioManager mAudioManager= ((AudioManager)SynoriaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE));
		   	    			if(mAudioManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL)
							Tools.Vibrate(SynoriaApplication.getInstance(), 500);
						}
		   		   		
		   			}
               
	   		}
		}
	   
	   
	   /**
	    * Fetches an incoming voice file into the voice directory under the last path segment of
	    * its URL, for example "a/b/c.amr" becomes "c.amr". The row is marked "loading" before the
	    * request, then "success" with the local path or "failure". The two true flags ask xUtils
	    * to resume a partial download and to rename it.
	    */
	   public void downloadfile(final PrivateMsgBean bean) {
		   final String fileUrl = bean.getFileUrl();
		   if (!TextUtils.isEmpty(fileUrl)) {
			   final String filePath =	FileUtils.getVoicePath(SynoriaApplication.getInstance())+fileUrl.substring(fileUrl.lastIndexOf("/")+1);
				HttpUtils http = new HttpUtils();
				bean.setDownloadstate("loading");
				PrivateChatOperDb.getInstance().updateMsgSendB(bean);
				http.download(fileUrl, filePath, true, true, new RequestCallBack<File>() {

					@Override
					public void onFailure(HttpException he, String e) {
						bean.setDownloadstate("failure");
						PrivateChatOperDb.getInstance().updateMsgSendB(bean);
					}

					@Override
					public void onSuccess(ResponseInfo<File> info) {
						bean.setDownloadstate("success");
						bean.setFileNativePath(filePath);
						PrivateChatOperDb.getInstance().updateMsgSendB(bean);
					}

				});
			}
	   }

	/**
	 * Result channel for sendMessage. onSuccess receives the server message ID, the body that was
	 * sent, the server receive time and the server ID again. onFailed receives the packet ID, or
	 * null from the video transfer path. Both may be called on background threads.
	 */
	public interface sendMsgCallback{
		public void onSuccess(Object msg,String msgBody,long time,String historyServerMsgId);
		public void onFailed(Object msg);
	}
	   

	
	/**
	 * Downloads a received file into the general file directory, writing the byte counts and the
	 * "loading" state to the row on each progress event. On success the path is taken from the
	 * downloaded result, not the requested target.
	 */
	public void downloadFileHaveLoading(final PrivateMsgBean bean) {
		   final String fileUrl = bean.getFileUrl();
		   if (!TextUtils.isEmpty(fileUrl)) {
				HttpUtils http = new HttpUtils();
				File file = new File(FileUtils.getFilePath(SynoriaApplication.getInstance()),fileUrl.substring(fileUrl.lastIndexOf("/")+1));
				http.download(fileUrl, file.getAbsolutePath(), true, true, new RequestCallBack<File>() {

					@Override
					public void onStart(){
						
					}
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						bean.setLoadmax(total);
						bean.setLoadprogress(current);
						bean.setDownloadstate("loading");
						PrivateChatOperDb.getInstance().updateMsgSendB(bean);
					}
					
					@Override
					public void onFailure(HttpException he, String e) {
						bean.setDownloadstate("failure");
						PrivateChatOperDb.getInstance().updateMsgSendB(bean);
					}

					@Override
					public void onSuccess(ResponseInfo<File> info) {
						bean.setFileNativePath(info.result.getPath());
						bean.setDownloadstate("success");
						PrivateChatOperDb.getInstance().updateMsgSendB(bean);
					}

				});
			}
	   }

	/**
	 * Outcome of sendRecallMsg. recallSuccess is called only after the local row has been deleted,
	 * and both methods run on the sending worker thread.
	 */
	public interface RecallCallBack{
		public void recallSuccess();
		public void recallFailed();
	}
}
