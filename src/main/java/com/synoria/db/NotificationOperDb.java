/*
 * Reads and changes the current user's notification rows and counts unread items across
 * notifications and both chat tables. Each query is scoped to the user id from SettingUtil. Most
 * writes send the "db.notification.action.change" broadcast after the database call succeeds, so
 * listeners can refresh. A DbException skips the broadcast, because the send sits in the same try.
 * Counts are built as raw SQL on the tables xUtils derives from the bean class names, and these
 * tables are created first if missing.
 */
package com.synoria.db;

import android.content.Intent;
import android.database.Cursor;

import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.map.bean.NotificationBean;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class NotificationOperDb {
	private static NotificationOperDb instance;
	
	public static NotificationOperDb getInstance(){
		if (instance == null) {
			instance = new NotificationOperDb();
		}
		return instance;
	}
	
	public void save(NotificationBean bean){
		try {
			// Inserts or replaces by the bean's key, then broadcasts the change.
			DbUtilDao.getDb().saveOrUpdate(bean);
			Intent intent = new Intent();
			intent.setAction("db.notification.action.change");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteNotification(int id){
		try {
			// Deletes by row id, limited to the current user's rows.
			DbUtilDao.getDb().delete(NotificationBean.class, WhereBuilder.b("id", "==", id).and("userId", "=", SettingUtil.getInstance().getUserId()));
			Intent intent = new Intent();
			intent.setAction("db.notification.action.change");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteNotificationByMsgType(String type){
		try {
			// Removes every notification of one message type for the current user.
			DbUtilDao.getDb().delete(NotificationBean.class, WhereBuilder.b("msgType", "=", type).and("userId", "=", SettingUtil.getInstance().getUserId()));
			Intent intent = new Intent();
			intent.setAction("db.notification.action.change");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteNotification(long time){
		try {
			// Matches rows by their time value, so every row sharing that timestamp is deleted.
			DbUtilDao.getDb().delete(NotificationBean.class, WhereBuilder.b("time", "=", time).and("userId", "==", SettingUtil.getInstance().getUserId()));
			Intent intent = new Intent();
			intent.setAction("db.notification.action.change");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void deletePublishMomentNotification(long time,long typeId){
		
	}
	public void deletePublishExperienceNotification(long typeId,long time){
		try {
			// All three terms must match: time, current user and msgTypeId.
			DbUtilDao.getDb().delete(NotificationBean.class, WhereBuilder.b("time", "=", time).and("userId", "==", SettingUtil.getInstance().getUserId()).and("msgTypeId", "=", typeId));
			Intent intent = new Intent();
			intent.setAction("db.notification.action.change");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public List<NotificationBean> getTop6UnreadNotifications(){
		
		List<NotificationBean> list = null;
		try {
			// Returns at most 100 unread rows for the current user, newest first. The extra userId
			// > 0 term returns nothing when the current user id is 0 or below.
			list = DbUtilDao.getDb().findAll(Selector.from(NotificationBean.class).
					where("userId", "==", SettingUtil.getInstance().getUserId()).
					and("userId", ">", 0).
					and("isReaded", "=", 0).orderBy("time", true).limit(100));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	//将未读消息变为已读
	public void unreadToReaded(int id, String notifiType){
		// A blank bean carries only isReaded = 1. The column list on the update limits the write
		// to that column, so the other columns of the matched rows stay as they are.
		NotificationBean notificationBean = new NotificationBean();
		notificationBean.setIsReaded(1);
		try {
			DbUtilDao.getDb().update(notificationBean, WhereBuilder.b("id", "=", id).and("msgType", "=", notifiType)
					.and("userId", "==", SettingUtil.getInstance().getUserId()),"isReaded");
			Intent intent = new Intent();
			intent.setAction("db.notification.action.change");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	//将指定类型的未读消息变为已读
	public void unreadToReadedByType(String notifiType){
		NotificationBean notificationBean = new NotificationBean();
		notificationBean.setIsReaded(1);
		try {
			// Marks every notification of this type read for the current user.
			DbUtilDao.getDb().update(notificationBean, WhereBuilder.b("msgType", "=", notifiType)
					.and("userId", "==", SettingUtil.getInstance().getUserId()),"isReaded");
			Intent intent = new Intent();
			intent.setAction("db.notification.action.change");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	//将指定msg_id的消息变为已读
	public void unreadToReadedByMsgId(long msg_id){
		NotificationBean notificationBean = new NotificationBean();
		notificationBean.setIsReaded(1);
		try {
			// Matches on msgTypeId, so every notification tied to that message is marked read.
			DbUtilDao.getDb().update(notificationBean, WhereBuilder.b("msgTypeId", "=", msg_id)
					.and("userId", "==", SettingUtil.getInstance().getUserId()),"isReaded");
			Intent intent = new Intent();
			intent.setAction("db.notification.action.change");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void cancelNotificationByMsgId(long msgId){
		List<NotificationBean> dataList;
		try {
			// Only the system notifications shown for the matched rows are cancelled, by their
			// stored notification ids; the rows themselves are neither deleted nor marked read.
			dataList = DbUtilDao.getDb().findAll(Selector.from(NotificationBean.class).where("msgTypeId", "=", msgId).and("userId", "==", SettingUtil.getInstance().getUserId()));
			if(dataList != null && dataList.size()>0){
				for(NotificationBean temp:dataList){
					Tools.cancelNotification(temp.getNotificationId(), SynoriaApplication.getInstance());
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	//将未读消息变为已读
	public void unreadToReaded(long time){
		NotificationBean notificationBean = new NotificationBean();
		notificationBean.setIsReaded(1);
		try {
			// Marks read every row of the current user with this exact time.
			DbUtilDao.getDb().update(notificationBean, WhereBuilder.b("time", "=", time).and("userId", "==", SettingUtil.getInstance().getUserId()),"isReaded");
			Intent intent = new Intent();
			intent.setAction("db.notification.action.change");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public long getUnreadNotiCountByMsgType(String type){
		Cursor cursor = null;
		try{
			// Creates the table first so that the raw count query does not fail on a fresh
			// database.
			DbUtilDao.getDb().createTableIfNotExist(NotificationBean.class);
			// 转义单引号，防止SQL注入
			String temp = "select count(*) from com_synoria_map_bean_NotificationBean where isReaded=0 and msgType='"+String.valueOf(type).replace("'", "''")+"' and userId="+SettingUtil.getInstance().getUserId()+" and userId>0";
			cursor = DbUtilDao.getDb().execQuery(temp);
			if(cursor != null){
				// count(*) always returns exactly one row, so the first column of the first row
				// holds the count.
				cursor.moveToFirst();
				return cursor.getLong(0);
			}
		}catch(DbException e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return 0;
	}
	
	
	public List<NotificationBean> getNotificationByMsgType(String type){
		List<NotificationBean> result = null;
		try {
			// Lists every notification of one type for the current user, newest first, with the
			// same userId > 0 guard as the unread list.
			result = DbUtilDao.getDb().findAll(Selector.from(NotificationBean.class).where("msgType", "=", type).and("userId", "=", SettingUtil.getInstance().getUserId()).and("userId", ">", 0).orderBy("time",true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public void deletePublishMoment(long localId, String commentString){
		
	}
	/**
	 * 根据msgTypeId删除通知
	 * @param typeId
	 */
	public void deletePublishMomentNotification(long typeId){
		try {
			// Unlike the other deletes, this one sends no change broadcast.
			DbUtilDao.getDb().delete(NotificationBean.class, WhereBuilder.b("msgTypeId", "=", typeId).and("userId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public int getAllUnreadMessageCount(){
		int allUnreadMsgCount = 0;
		Cursor cursor = null;
		try{
			// All three tables are created first because the combined query reads from each.
			DbUtilDao.getDb().createTableIfNotExist(MultiChatMsgBean.class);
			DbUtilDao.getDb().createTableIfNotExist(ChatMsgBean.class);
			DbUtilDao.getDb().createTableIfNotExist(NotificationBean.class);
			// Adds three counts: unread group-chat messages with isComing 0 sent to the user, the
			// same for one-to-one chat, and the user's unread notifications. For example, 2 + 3 +
			// 4 gives 9.
			String temp = "select (select count(*) from com_synoria_chat_tablebean_MultiChatMsgBean where isReaded=0 and isComing=0 and toUserId="+SettingUtil.getInstance().getUserId()+")"
					+" +(select count(*) from com_synoria_chat_tablebean_ChatMsgBean where isReaded=0 and isComing=0 and toUserId="+SettingUtil.getInstance().getUserId()+")"
					+"+(select count(*) from com_synoria_map_bean_NotificationBean where isReaded=0 and userId="+SettingUtil.getInstance().getUserId()+" and userId>0)";
			cursor = DbUtilDao.getDb().execQuery(temp);
			if(cursor != null){
				cursor.moveToFirst();
				// The sum comes back as a long and is cast to int.
				allUnreadMsgCount = (int)cursor.getLong(0);
			}
		}catch(DbException e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return allUnreadMsgCount;
	}
	public void deleteAllUnreadNotification(){
		try {
			// Deletes only the unread rows of the current user; rows already read stay.
			DbUtilDao.getDb().delete(NotificationBean.class, WhereBuilder.b("isReaded", "=", 0).and("userId", "=", SettingUtil.getInstance().getUserId()));
			Intent intent = new Intent();
			intent.setAction("db.notification.action.change");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}
	public void markAllUnreadToReadNotification(){
		NotificationBean notificationBean = new NotificationBean();
		notificationBean.setIsReaded(1);
		try {
			// Sets isReaded to 1 on every row of the current user, including rows that were
			// already read.
			DbUtilDao.getDb().update(notificationBean, WhereBuilder.b("userId", "==", SettingUtil.getInstance().getUserId()),"isReaded");
			Intent intent = new Intent();
			intent.setAction("db.notification.action.change");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
