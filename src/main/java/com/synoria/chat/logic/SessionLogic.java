/*
 * Deletes chat sessions together with their stored messages on a background thread, and passes
 * unread-message queries through to the multi-chat database. Each delete removes the session row
 * and then its messages. It then broadcasts "db.chat.action.session" and
 * "db.chat.action.unread.msg" so that registered receivers can refresh, and last it calls the
 * optional callback. A single lazily created instance is shared.
 */
package com.synoria.chat.logic;

import android.content.Intent;

import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.db.CallcenterChatOperDb;
import com.synoria.db.ChatOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.utils.SynoriaApplication;

import java.util.List;

public class SessionLogic {
	private SessionLogic() {
	}
	public static SessionLogic instance;
	public static SessionLogic getInstance() {
		if (null == instance) {
			syncInit();
		}
		
		return instance;
	}

	private synchronized static void syncInit() {
		if (null == instance) {
			instance = new SessionLogic();
		}
	}
	
	/**
	 * The callback runs on the new worker thread, not the caller's thread, and always receives
	 * null; UI work inside it has to be posted to the main thread.
	 */
	public void delSingleSession(final long userId, final long friendId, 
			final SessionCallBack cb) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ChatOperDb.getInstance().delSession(userId, friendId);
				ChatOperDb.getInstance().delChatMsgs(userId, friendId);
				
				Intent intent = new Intent();
    			intent.setAction("db.chat.action.session");
    			SynoriaApplication.getInstance().sendBroadcast(intent);
    			
    			intent = new Intent();
        		intent.setAction("db.chat.action.unread.msg");
        		SynoriaApplication.getInstance().sendBroadcast(intent);
				
				if(null != cb) {
					cb.onCallBack(null);
				}
			}
		}).start();
	}
	
	public void delMultiSession(final String key, final long myId, final String chatType,final SessionCallBack cb) {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
			    MultiChatOperDb.getInstance().delMultiSession(key, myId);
			    // Message rows are removed only for "callcenterChat" or "groupChat". Any other
			    // type deletes just the session row, and a null chatType throws inside the worker
			    // thread.
			    if(chatType.equals("callcenterChat")){//呼叫中心
			    	CallcenterChatOperDb.getInstance().deleteMultiMsgs(key,myId);
			    }else if(chatType.equals("groupChat")){
			    	MultiChatOperDb.getInstance().deleteMultiMsgs(key, myId);
			    }
			    
			    Intent intent = new Intent();
    			intent.setAction("db.chat.action.session");
    			SynoriaApplication.getInstance().sendBroadcast(intent);
    			
    			intent = new Intent();
        		intent.setAction("db.chat.action.unread.msg");
        		SynoriaApplication.getInstance().sendBroadcast(intent);
				
			    if(null != cb) {
					cb.onCallBack(null);
				}
			}
		}).start();
	}
	
	public long getAllUnreadMsgCount() {
		return MultiChatOperDb.getInstance().getAllUnreadCount();
	}

	public List<ChatSessionBean> getTop6UnreadSessionMsgs() {
		return MultiChatOperDb.getInstance().getTop6UnreadSessionMsgs();
	}

	public interface SessionCallBack {
		void onCallBack(Object obj);
	}
}
