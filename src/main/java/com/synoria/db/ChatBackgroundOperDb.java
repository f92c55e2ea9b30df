/*
 * Stores chat background settings keyed by a user or room id in the shared DbUtilDao database,
 * behind a lazily created singleton. Saving, updating or deleting one record sends the broadcast
 * action db.chat.back.action.session so that listeners can reload. The broadcast comes after the
 * database call inside the same try, so it is sent only when that call does not throw.
 * deleteAllBackground clears the table without any broadcast.
 */
package com.synoria.db;

import android.content.Intent;

import com.synoria.chat.bean.ChatBackgroundBean;
import com.synoria.utils.SynoriaApplication;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class ChatBackgroundOperDb {
	
	public static ChatBackgroundOperDb instance;
	
	private ChatBackgroundOperDb(){}
	
	public static ChatBackgroundOperDb getInstance(){
		// The check outside the lock avoids synchronizing once the instance exists; syncInit
		// checks again under the class lock so two first callers build only one instance.
		if(instance == null) syncInit();
		return instance;
	}
	
	private static synchronized void syncInit(){
		if(instance == null){
			instance = new ChatBackgroundOperDb();
		}
	}
	
	public void saveBackground(ChatBackgroundBean csdb){
		try {
			DbUtilDao.getDb().save(csdb);
			Intent intent = new Intent();
			intent.setAction("db.chat.back.action.session");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void updateBackground(ChatBackgroundBean csdb, long userIdOrRoomId){
		try {
			// Every row whose userIdOrRoomId equals the argument is updated, not only a row
			// matching an id held inside csdb.
			DbUtilDao.getDb().update(csdb, WhereBuilder.b("userIdOrRoomId", "=", userIdOrRoomId));
			Intent intent = new Intent();
			intent.setAction("db.chat.back.action.session");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public ChatBackgroundBean getBackground(long userIdOrRoomId){
		ChatBackgroundBean tempBean = null;
		try {
			// Returns the first matching row, or null when none matches or the query throws.
			tempBean = (ChatBackgroundBean)DbUtilDao.getDb().findFirst(Selector.from(ChatBackgroundBean.class).where("userIdOrRoomId","=", userIdOrRoomId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return tempBean;
	}
	
	/**
	 * The action sent here is the same background action used by save and update.
	 */
	public void delBackground(long userIdOrRoomId){
		try {
			DbUtilDao.getDb().delete(ChatBackgroundBean.class,WhereBuilder.b("userIdOrRoomId", "=", userIdOrRoomId));
			Intent intent = new Intent();
			intent.setAction("db.chat.back.action.session");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public List<ChatBackgroundBean> findAllBackground(){
		List<ChatBackgroundBean> mList = null;
		try {
			// When the query throws, mList stays null and null is returned.
			mList = DbUtilDao.getDb().findAll(Selector.from(ChatBackgroundBean.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mList;
	}
	
	public void deleteAllBackground(){
		try {
			// Removes every background for every id.
			DbUtilDao.getDb().deleteAll(ChatBackgroundBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
