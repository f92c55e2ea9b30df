/*
 * Turns incoming XMPP presence packets about friendship into local chat records. A subscribe
 * presence becomes an add-friend session row, but only when no session with that sender exists
 * yet. A subscribed presence sets the friend-added flag and posts an event on the default
 * EventBus. It then requests the new friend's profile list over HTTP, saving contacts and
 * broadcasting a contact-change intent. When a "jsonStr" property is present, it also stores a
 * welcome text message and a session, then vibrates. Other presence types only log. Sender and
 * receiver user ids come from the text before "@" in each JID.
 */
package com.synoria.chat.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.synoria.chat.bean.SendExperienceSuccessEvent;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		// Packets whose sender equals their receiver are skipped, so a self-addressed presence
		// never creates records.
		if(!packet.getFrom().equals(packet.getTo()) && packet instanceof Presence){
			String jsonStr=null;
			JSONObject jsonObj=null;
			Presence presence = (Presence)packet;
            String fromJid = presence.getFrom();
            // The user id is the JID's local part parsed as a long; e.g. "1024@host/res" gives
            // 1024. A local part that is not a number throws NumberFormatException, and nothing
            // further is done with the packet.
            long fromUserId = Long.parseLong(fromJid.split("@")[0]);
            final String toJid = presence.getTo();
            Debuglog.i("reconnectionSuccessful", " statue="+presence.getType()+","+"fromJid="+fromJid);
            
            if(presence.getType().equals(Presence.Type.subscribe)){
                jsonStr=(String)presence.getProperty("jsonStr");
                // The optional "jsonStr" property carries the sender's name, avatar and request
                // text; without it the session is filled from local settings and fixed text.
                if(!TextUtils.isEmpty(jsonStr))
                {
                	try {
                		// If parsing fails, jsonObj is an empty object and the optString calls below
                		// return empty strings.
                		jsonObj = new JSONObject(jsonStr);
                	} catch (JSONException e) {
                		e.printStackTrace();
                		jsonObj = new JSONObject();
                	}
                	ChatSessionBean chatSession=new ChatSessionBean();
                	chatSession.setToUserId(SettingUtil.getInstance().getUserId());
                	chatSession.setToUserNickName(jsonObj.optString("toUserName"));
                	chatSession.setFromUserId(Long.parseLong(fromJid.split("@")[0]));
                	chatSession.setFromUserAvatarUrl(jsonObj.optString("fromImgUrl"));
                	chatSession.setFromUserNickName(jsonObj.optString("fromUserName"));
                	chatSession.setChatType("chat");
                	chatSession.setNotReadCount(1);
                	chatSession.setTime(DateUtils.getCurrTime());
                	chatSession.setType("msg_type_add_friend");
                	chatSession.setContent(jsonObj.optString("msgBody"));
                	chatSession.setIsdispose("0");

                	// A session is written only when none exists for this sender and the current
                	// user, so a repeated subscribe leaves an existing conversation and its state
                	// untouched.
                	if(!ChatOperDb.getInstance().isExistSession(fromUserId, SettingUtil.getInstance().getUserId()))
                	{
                		ChatOperDb.getInstance().insertOrUpdateSession(chatSession,"msg_type_add_friend");
                	}
                }
                else
                {
                	// With no "jsonStr", the session uses the current user's own nickname, an
                	// empty sender nickname and a fixed greeting as content.
                	ChatSessionBean chatSession=new ChatSessionBean();
                	chatSession.setToUserId(SettingUtil.getInstance().getUserId());
                	chatSession.setToUserNickName(SettingUtil.getInstance().getUserNick());
                	chatSession.setFromUserId(Long.parseLong(fromJid.split("@")[0]));
                	chatSession.setFromUserNickName("");
                	chatSession.setChatType("chat");
                	chatSession.setNotReadCount(1);
                	chatSession.setTime(DateUtils.getCurrTime());
                	chatSession.setType("msg_type_add_friend");
                	chatSession.setContent("你好，我们成为朋友吧");
                	chatSession.setIsdispose("0");

                	if(!ChatOperDb.getInstance().isExistSession(fromUserId, SettingUtil.getInstance().getUserId()))
                		ChatOperDb.getInstance().insertOrUpdateSession(chatSession, "msg_type_add_friend");
                }
            }else if(presence.getType().equals(Presence.Type.subscribed)){
            	final long userId=Long.parseLong(fromJid.split("@")[0]);
                // The static flag and the posted event let other parts of the app learn that a
                // friend was added; the event's delete user id carries the new friend's id.
                SynoriaApplication.isHaveFriendsAdded=true;
                SendExperienceSuccessEvent sendExperienceSuccessEvent = new SendExperienceSuccessEvent();
                sendExperienceSuccessEvent.setHaveFriendAdd(true);
                sendExperienceSuccessEvent.setDeleteUserId(userId);
                EventBus.getDefault().post(sendExperienceSuccessEvent);
                // One Intent is shared by every broadcast in the callback below; it is final so
                // the anonymous callback can capture it.
                final Intent intent = new Intent();
                // Nothing after this call reads the request's result, so the welcome message below
                // is stored whether or not the profile lookup succeeds.
                HttpServicesImp.getInstance().getBoobuzInforList(userId+"", new HttpServicesImp.HttpRequestCallBack() {
					@Override
					public void onSuccess(String result, boolean noModified) {
						try {
							JSONObject json = new JSONObject(result);
							JSONArray jsonArrs=json.optJSONArray("boobuzInfo");
							// A missing or empty "boobuzInfo" array saves no contacts and sends no
							// broadcast.
							if(jsonArrs!=null && jsonArrs.length()>0)
							{
								Gson gson=new Gson();
								List<BoobuzInfoBean> allBoobuzList=gson.fromJson(jsonArrs.toString(), new TypeToken<List<BoobuzInfoBean>>(){}.getType());
								if(allBoobuzList!=null && allBoobuzList.size()>0)
								{
									for(int i=0;i<allBoobuzList.size();i++)
									{
										BoobuzInfoBean boobuzInfoBean=allBoobuzList.get(i);
										ContactBean bean=new ContactBean();
										bean.setUserId(boobuzInfoBean.getId());
										bean.setNickName(boobuzInfoBean.getNickname());
										bean.setOwnerId(SettingUtil.getInstance().getUserId());
										bean.setAvatarUrl(boobuzInfoBean.getImage());
										bean.setMiles(boobuzInfoBean.getMiles());
										bean.setCategory(boobuzInfoBean.getCategory());
										// This replaces the owner id set above, so each saved
										// contact's owner is the local part of the packet's
										// receiver JID.
										bean.setOwnerId(Long.parseLong(toJid.split("@")[0]));
										ContactOperDb.getInstance().save(bean);
										intent.setAction("db.chat.action.contact");
										// A broadcast goes out once per saved contact rather than
										// once per response; e.g. three entries send three
										// "db.chat.action.contact" broadcasts.
										SynoriaApplication.getInstance().sendBroadcast(intent);	
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// A failed request is ignored, so no contacts are saved for this friend.
					@Override
					public void onFailure(HttpException error, String result) {
						
					}
				});
                jsonStr=(String)presence.getProperty("jsonStr");
                // The welcome message, session and vibration happen only when "jsonStr" is present
                // and non-empty.
                if(!TextUtils.isEmpty(jsonStr))
                {
                	try {
                		jsonObj = new JSONObject(jsonStr);
                	} catch (JSONException e) {
                		e.printStackTrace();
                		jsonObj = new JSONObject();
                	}
                	// One timestamp is shared so that the message and its session carry the same
                	// time.
                	long time=DateUtils.getCurrTime();
            		ChatMsgBean chatMsgBean=new ChatMsgBean();
            		chatMsgBean.setToUserId(SettingUtil.getInstance().getUserId());
                	chatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
                	chatMsgBean.setFromUserId(userId);
            		chatMsgBean.setFromUserNickName(jsonObj.optString("fromUserName"));
            		chatMsgBean.setFromUserImgUrl(jsonObj.optString("fromImgUrl"));
            		// The stored message is marked as incoming and unread, with localized
            		// start-chat text as its body.
            		chatMsgBean.setIsComing(Const.MESSAGE_TYPE_ACCEPT);
            		chatMsgBean.setContent(SynoriaApplication.getInstance().getString(R.string.sStartChatWithNewFriend));
            		chatMsgBean.setTime(time);
            		chatMsgBean.setIsReaded(Const.MESSAGE_UNREAD);
            		chatMsgBean.setType("msg_type_text");
            		ChatOperDb.getInstance().insertChatMsg(chatMsgBean);
            		
            		ChatSessionBean chatSession=new ChatSessionBean();
            		chatSession.setToUserId(SettingUtil.getInstance().getUserId());
                	chatSession.setToUserNickName(SettingUtil.getInstance().getUserNick());
                	chatSession.setTime(time);
            		chatSession.setContent(jsonObj.optString("fromUserName")+SynoriaApplication.getInstance().getString(R.string.sWelcomeAgree)+"成为好友");
                	chatSession.setFromUserId(Long.parseLong(fromJid.split("@")[0]));
                	chatSession.setFromUserAvatarUrl(jsonObj.optString("fromImgUrl"));
                	chatSession.setFromUserNickName(jsonObj.optString("fromUserName"));
                	chatSession.setType("msg_type_text");
                	chatSession.setChatType("chat");
                	// The stored session content is the request's "msgBody", which replaces the
                	// welcome text set just above.
                	chatSession.setContent(jsonObj.optString("msgBody"));

                	ChatOperDb.getInstance().insertOrUpdateSession(chatSession);
                	// The unread-count update runs after the insert, so the sender's session row
                	// already exists when it is changed.
                	ChatOperDb.getInstance().updateSessionUnreadCount(1,
                			chatSession.getFromUserId());
    				Tools.Vibrate(SynoriaApplication.getInstance(), 500);
                }
                
            }else if(!presence.getType().equals(Presence.Type.unsubscribe) && !presence.getType().equals(Presence.Type.unsubscribed)){
            	if(presence.getType().equals(Presence.Type.unavailable) && Long.parseLong(fromJid.split("@")[0])==SettingUtil.getInstance().getUserId()){
                    Debuglog.i("reconnectionSuccessful", "statue=unavailable");
                }else if(presence.getType().equals(Presence.Type.available)){
                    	
                }
            }
		}
	}
	/**
	 * Builds an auto-cancelling notification with default sound, vibration and lights, and a green
	 * LED set to 500 ms on and 1000 ms off.
	 */
	public void showNotice(String msgcontent,String titleStr){
        NotificationManager systemService = (NotificationManager) SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification mNotification=new Notification(com.synoria.buz.R.drawable.icon, titleStr, System.currentTimeMillis());
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        // 设置提醒方式
        mNotification.defaults |= Notification.DEFAULT_SOUND;
        mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        mNotification.defaults |= Notification.DEFAULT_LIGHTS;
        // 在状态栏显示灯光
        mNotification.ledARGB = Color.GREEN;
        mNotification.ledOnMS =500;
        // LED灯闪烁间隔
        mNotification.ledOffMS = 1000;
        // 将灯光显示FLAG_SHOW_LIGHTS
        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
	}
}
