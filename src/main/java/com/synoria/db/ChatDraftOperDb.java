/*
 * Persists chat drafts keyed by a user or room id in the shared DbUtilDao database, behind a
 * lazily created singleton. Saving, updating or deleting one draft sends the broadcast action
 * db.chat.draft.action.session. The broadcast runs only after the database call returns without
 * throwing, so receivers that reload see the changed row.
 */
package com.synoria.db;

import android.content.Intent;

import com.synoria.chat.bean.ChatDraftBean;
import com.synoria.utils.SynoriaApplication;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class ChatDraftOperDb {
	public static ChatDraftOperDb instance;
	private ChatDraftOperDb(){
	}
	
	public static ChatDraftOperDb getInstance(){
		// The check outside the lock skips synchronizing after the first call; syncInit repeats it
		// under the lock so only one instance is built.
		if(instance == null) syncInit();
		return instance;
	}
	
	private static synchronized void syncInit(){
		if(instance == null){
			instance = new ChatDraftOperDb();
		}
	}
	
	public void saveDraft(ChatDraftBean csdb){
		try {
			DbUtilDao.getDb().save(csdb);
			Intent intent = new Intent();
			intent.setAction("db.chat.draft.action.session");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void updateDraft(ChatDraftBean csdb, long userIdOrRoomId){
		try {
			// Rows are picked by the passed id, so the caller must give the same id the draft was
			// saved under.
			DbUtilDao.getDb().update(csdb, WhereBuilder.b("userIdOrRoomId", "=", userIdOrRoomId));
			Intent intent = new Intent();
			intent.setAction("db.chat.draft.action.session");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public ChatDraftBean getDraft(long userIdOrRoomId){
		ChatDraftBean tempBean = null;
		try {
			// Null means no draft exists for the id or the query threw.
			tempBean = (ChatDraftBean)DbUtilDao.getDb().findFirst(Selector.from(ChatDraftBean.class).where("userIdOrRoomId","=", userIdOrRoomId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return tempBean;
	}
	
	public void delDraft(long userIdOrRoomId){
		try {
			DbUtilDao.getDb().delete(ChatDraftBean.class,WhereBuilder.b("userIdOrRoomId", "=", userIdOrRoomId));
			Intent intent = new Intent();
			intent.setAction("db.chat.draft.action.session");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public List<ChatDraftBean> findAllDraft(){
		List<ChatDraftBean> mList = null;
		try {
			// Returns drafts for all ids, or null when the query throws.
			mList = DbUtilDao.getDb().findAll(Selector.from(ChatDraftBean.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mList;
	}
}
