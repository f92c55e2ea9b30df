/*
 * Routes a message fetched from offline storage or push to the single chat, group chat, call
 * center or media handler according to its type. The time of the last routed message is kept in
 * settings. A message more than 5000 ms after the previous one passes true as the handler's final
 * flag, otherwise false. Every call then resets that time, media and other types included, so in a
 * quick burst only the first message gets true.
 */
package com.synoria.chat.logic;

import com.synoria.utils.Debuglog;
import com.synoria.utils.SettingUtil;

import org.jivesoftware.smack.packet.Message;

public class OfflineMsgLogic {
	public static OfflineMsgLogic instance;
	private OfflineMsgLogic(){
		
	}
	public static OfflineMsgLogic getInstance(){
		if (instance==null){
			syncInit();
		}
		return instance;
	}
	
	private synchronized static void syncInit(){
		if (instance==null){
			instance = new OfflineMsgLogic();
		}
	}
	
	/**
	 * 处理离线消息
	 * @param message
	 * @param isPush 为true时不处理音视频消息
	 */
	public synchronized void dealOfflineMsg(Message message, boolean isPush){
		Message.Type type = message.getType();
		Debuglog.i("messagecontent", "message="+message.toXML());
		long time = System.currentTimeMillis() - SettingUtil.getInstance().getLastShowChatNotiTime();
		Debuglog.i("notificationTime", "time="+time);
		if (type==Message.Type.chat){
			if (time>5000){
				ChatLogic.getInstance().dealSingleChatMsg(message, true, false, true);
			}else{
				ChatLogic.getInstance().dealSingleChatMsg(message, true, false, false);
			}
		}else if (type==Message.Type.groupchat){

			if (time>5000){
				MultiChatLogic.getInstance().dealGroupChat(message, true, false, true);
			}else{
				MultiChatLogic.getInstance().dealGroupChat(message, true, false, false);
			}
		}else if (type==Message.Type.callcenterchat){
			if (time>5000){
				CallCenterLogic.getInstance().dealCallCenterChat(message, true, false, true);
			} else {
				CallCenterLogic.getInstance().dealCallCenterChat(message, true, false, false);
			}

		}else if (type==Message.Type.media){
			// Push delivery skips call commands entirely; offline ones are handled without a
			// delivery receipt being sent back.
			if (!isPush)
				MediaLogic.getInstance().dealMediaMsg(message, false);
		}
		SettingUtil.getInstance().setLastShowChatNotiTime(System.currentTimeMillis());
	}
	

	
}
