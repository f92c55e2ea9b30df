/*
 * Turns a moment notification's JSON body into an InfoBarItem and clears unread state for
 * notifications and chat. The clearing methods write read flags and zero unread counts through the
 * notification and chat database singletons. They then send a "db.chat.action.session" broadcast
 * so session views can reload. One shared instance is created on the first getInstance call.
 */
package com.synoria.map.logics;

import android.content.Context;
import android.content.Intent;

import com.synoria.CTopWnd;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.Const;
import com.synoria.db.CallcenterChatOperDb;
import com.synoria.db.ChatOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationLogic {
	private static NotificationLogic instance;
	
	private NotificationLogic(){
		
	}
	
	public static NotificationLogic getInstance(){
		if (instance==null) instance=new NotificationLogic();
		return instance;
	}
	
	/**
	 * Returns null only when msgBody cannot be parsed as JSON, because the JSONObject constructor
	 * is the one call here that throws JSONException. Missing keys fall back to "" for msgType and
	 * to 0 for x, y and the ids.
	 */
	public InfoBarItem moment2InfoBarItem(String msgBody,int momentType){
		InfoBarItem infoBarItem = null;
		try {
			JSONObject jsonObj = new JSONObject(msgBody);
			String notificationMsgType = jsonObj.optString("msgType");
			
			infoBarItem= new InfoBarItem();
	    	infoBarItem.notificationMsgType = notificationMsgType;
	    	infoBarItem.momentType = momentType;
	 		infoBarItem.m_fx = jsonObj.optDouble("x",0);
			infoBarItem.m_fy = jsonObj.optDouble("y", 0);
			infoBarItem.m_strSimpleName = SynoriaApplication.getInstance().getString(R.string.sMoments);
			infoBarItem.m_OrigPoitype = Constant.POI_TYPE_SNAPSHOT;
			int momentId;
			// Comment notifications carry the moment's id in "objId" and other types in "id". For
			// example, {"msgType":"like comment","objId":42,"id":7} gives experienceId 42. The
			// long is narrowed to int.
			if (notificationMsgType.equals("reply comment")||notificationMsgType.equals("like comment")) {
				momentId = (int) jsonObj.optLong("objId",0);
			}
			else momentId = (int) jsonObj.optLong("id",0);
	 		infoBarItem.experienceId = momentId;
	 		// A momentId of 0 from a missing key is still passed to the POI id lookup.
	 		infoBarItem.m_nPoiId = CTopWnd.GetPoiIdByOnLineId(momentId);
	 		infoBarItem.experienceInfo = null;
			infoBarItem.typeNameRemark = SynoriaApplication.getInstance().getString(R.string.sMomentsNotification);
			infoBarItem.isClickNotification = true;	
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infoBarItem;
	}
	
	public void markAllNotificationToReaded() {
		NotificationOperDb.getInstance().markAllUnreadToReadNotification();
		markAllChatNotificationToReaded();
	}
	
	public void markAllChatNotificationToReaded() {
		ChatOperDb.getInstance().markAllUnreadToRead();
		MultiChatOperDb.getInstance().markAllUnreadToRead();
		CallcenterChatOperDb.getInstance().markAllUnreadToRead();
		// A bean holding only a zero unread count is passed as the value to write to every session
		// row.
		ChatSessionBean sessionBean = new ChatSessionBean();
		sessionBean.setNotReadCount(0);
		MultiChatOperDb.getInstance().updateAllSessionUnreadToRead(sessionBean);
		
		Intent sessionIntent = new Intent();
		sessionIntent.setAction("db.chat.action.session");
		SynoriaApplication.getInstance().sendBroadcast(sessionIntent);
	}

	/**
	 * Only "chat", "groupChat" and "callcenterChat" are handled; any other type cancels nothing,
	 * writes nothing and sends no broadcast. The unread count of sessionBean is set to 0 in place,
	 * so the caller's object reflects the change.
	 */
	public void chatUnreadToRead(Context context, ChatSessionBean sessionBean) {
		if (sessionBean.getChatType().equals("chat")) {
			ChatMsgBean bean = null;
			// One-to-one chats use the sender's user id, cast to int, as the notification id.
			Tools.cancelNotification((int) sessionBean.getFromUserId(), context);
			bean = new ChatMsgBean();
			bean.setFromUserId(sessionBean.getFromUserId());
			bean.setIsReaded(Const.MESSAGE_READ);
			bean.setToUserId(sessionBean.getToUserId());
			// The read update targets messages from fromUserId to toUserId that are flagged as
			// incoming.
			bean.setIsComing(Const.MESSAGE_TYPE_ACCEPT);
			ChatOperDb.getInstance().updateUnreadToRead(bean);
			sessionBean.setNotReadCount(0);
			ChatOperDb.getInstance().updateSessionUnreadToRead(sessionBean);

			Intent sessionIntent = new Intent();
			sessionIntent.setAction("db.chat.action.session");
			SynoriaApplication.getInstance().sendBroadcast(sessionIntent);
		} else if (sessionBean.getChatType().equals("groupChat")) {
			Tools.cancelNotification((int) sessionBean.getRoomID(), context);
			MultiChatMsgBean bean = null;
			bean = new MultiChatMsgBean();
			bean.setRoomJid(sessionBean.getRoomJid());
			bean.setToUserId(sessionBean.getToUserId());
			bean.setIsReaded(Const.MESSAGE_READ);
			MultiChatOperDb.getInstance().updateUnreadToRead(bean);
			sessionBean.setNotReadCount(0);
			MultiChatOperDb.getInstance().updateSessionUnreadToRead(sessionBean);

			Intent sessionIntent = new Intent();
			sessionIntent.setAction("db.chat.action.session");
			SynoriaApplication.getInstance().sendBroadcast(sessionIntent);
		} else if (sessionBean.getChatType().equals("callcenterChat")) {
			// Call-center chats have no numeric id here, so the hashCode of the room JID serves as
			// the notification id.
			Tools.cancelNotification(sessionBean.getRoomJid().hashCode(), context);
			CallCenterChatMsgBean bean = new CallCenterChatMsgBean();
			bean.setRoomJid(sessionBean.getRoomJid());
			bean.setToUserId(sessionBean.getToUserId());
			bean.setIsReaded(Const.MESSAGE_READ);
			CallcenterChatOperDb.getInstance().updateUnreadToRead(bean);
			sessionBean.setNotReadCount(0);
			// The session row is written through MultiChatOperDb, the same store that group chats
			// use.
			MultiChatOperDb.getInstance().updateSessionUnreadToRead(sessionBean);

			Intent sessionIntent = new Intent();
			sessionIntent.setAction("db.chat.action.session");
			SynoriaApplication.getInstance().sendBroadcast(sessionIntent);
		}
	}
	
}
