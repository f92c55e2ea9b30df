/*
 * Manages the client side of XMPP group chat: creating and joining rooms, running room
 * administration through custom IQ requests, sending and resending every kind of group message,
 * and turning incoming group messages into stored rows and notifications. Outgoing messages follow
 * one path. A row is written to the local message table and the session preview is updated first.
 * The packet is then sent directly, on a new thread, or after a file upload on the shared
 * executor, and sendMultiChatMsg waits for a server reply with the same packet ID and reports it
 * through SendMultiMsgCallback so the stored row's status is updated. Resend methods rebuild the
 * packet from a stored row and reuse its packet ID, and reSendMultiMsgs drives them for rows the
 * database reports as still sending. Incoming messages enter through dealGroupChat, which drops
 * receipts, the user's own echoes and duplicates before storing, counting unread and notifying by
 * type.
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
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.synoria.chat.activitys.MultiChatActivity;
import com.synoria.chat.bean.GroupRoomBean;
import com.synoria.chat.receivers.ClickChatNotificationReciver;
import com.synoria.chat.tablebean.ChatGroupMemberBean;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.tablebean.GroupMemberBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.BitmapTools;
import com.synoria.chat.utils.LooperExecutor;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.ContactOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.bean.ImageItem;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.AmazonS3Util;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlanor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.synoria.chat.utils.Const;

public class MultiChatLogic {
	/**
	 * Lazily created singleton. getInstance checks it without locking and syncInit checks it again
	 * under the class lock, so two threads racing on first use still build at most one instance.
	 */
	public static MultiChatLogic instance = null;
	/**
	 * Holds the last notification built by showNotice; each call replaces it, and nothing else in
	 * this class reads it.
	 */
	private Notification mNotification;
	private MultiChatLogic() {
		// Field initializers run before the constructor body, so executor already exists here.
		// Starting it once at construction lets every later image, video and voice upload queue
		// work on it.
		executor.requestStart();
	}

	public static MultiChatLogic getInstance() {
		if (instance == null) {
			syncInit();
		}
		return instance;
	}

	/**
	 * Second check under the class lock: only the first caller to get the lock constructs the
	 * instance, and later callers find it already set.
	 */
	private static synchronized void syncInit() {
		if (instance == null) {
			instance = new MultiChatLogic();
		}
	}

	 public MultiUserChat createMultiChatRoom(String chatRoomName)
    {
		try {
			if(XmppTools.isConnected())
			 {
				MultiUserChat muc = new MultiUserChat(SynoriaApplication.xmppConnection, chatRoomName+"@conference."+SynoriaApplication.xmppConnection.getServiceName());
		        muc.create(chatRoomName);
		        // The server's configuration form is turned into an answer form, and every
		        // non-hidden field with a variable gets its default answer before the specific
		        // overrides below, so the submitted form is complete.
		        Form form = muc.getConfigurationForm();
		        Form submitForm = form.createAnswerForm();
		        for (Iterator<FormField> fields = form.getFields(); fields.hasNext();) {
		            FormField field = fields.next();
		            if (!FormField.TYPE_HIDDEN.equals(field.getType()) && field.getVariable() != null) {
		                submitForm.setDefaultAnswer(field.getVariable());
		            }
		        }
		        // Overrides: the current user as owner, a persistent room open to non-members that
		        // allows invites and logging, with reserved nicknames that members cannot change
		        // and no registration.
		        List<String> owners = new ArrayList<String>();
		        owners.add(SynoriaApplication.xmppConnection.getUser());
		        submitForm.setAnswer("muc#roomconfig_roomowners", owners);
		        submitForm.setAnswer("muc#roomconfig_persistentroom", true);
		        submitForm.setAnswer("muc#roomconfig_membersonly", false);
		        submitForm.setAnswer("muc#roomconfig_allowinvites", true);
		        submitForm.setAnswer("muc#roomconfig_enablelogging", true);
		        submitForm.setAnswer("x-muc#roomconfig_reservednick", true);
		        submitForm.setAnswer("x-muc#roomconfig_canchangenick", false);
		        submitForm.setAnswer("x-muc#roomconfig_registration", false);
		        // Under the multi-user chat protocol a newly created room stays locked until its
		        // configuration is submitted, so this must follow create().
		        muc.sendConfigurationForm(submitForm);
		        return muc;

			 }
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return null;
    }

	
	/**
	 * Joins with nickname userId@service, the same form dealGroupChat later splits from the
	 * resource of a sender JID to recover the numeric user ID. Returns the same room object when
	 * joined or already joined, and null when disconnected or when join throws.
	 */
	public MultiUserChat joinChatRoom(MultiUserChat muc,long userId)  {
		try {
			if(XmppTools.isConnected() ){
				if(!muc.isJoined())
					muc.join( userId + "@" + VersionDef.XMPP_SERVICE_NAME );
			}
			else{
				muc = null;
			}
		} catch (XMPPException e) {
			e.printStackTrace();
			muc = null;
		}
		
		return muc;
	}
	
	/**
	 * Sends the XMPP invitation, then posts a type "3" group message whose body is JSON with
	 * invitedName and invitedUserId. Receivers compare invitedUserId with their own ID in
	 * dealGroupChat to pick the you-were-added or someone-was-added wording. Nothing is sent when
	 * disconnected, and an XMPPException from the invite skips the group message.
	 */
	public void invitationUser(MultiUserChat muc,long invitedUserId,String beInvitedName,long roomId,String roomName,String inviteMsgStr){
		try {
			if(XmppTools.isConnected()){
				muc.invite( invitedUserId + "@" + VersionDef.XMPP_SERVICE_NAME, inviteMsgStr);
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("invitedName", beInvitedName);
					jsonObj.put("invitedUserId", invitedUserId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendAddGroupMemberMsg(muc, roomId, jsonObj.toString(), roomName);
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Variant for the current user entering a room by JID: the invitation goes to the user's own
	 * ID, and the type "3" body carries the user's own nick and ID plus invitedType "join".
	 */
	public void invitationUser(String roomJid,long roomId,String roomName){
		try {
			if(XmppTools.isConnected()){
				MultiUserChat muc = new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);
				muc.invite( SettingUtil.getInstance().getUserId() + "@" + VersionDef.XMPP_SERVICE_NAME, "");
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("invitedName", SettingUtil.getInstance().getUserNick());
					jsonObj.put("invitedUserId", SettingUtil.getInstance().getUserId());
					jsonObj.put("invitedType", "join");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendAddGroupMemberMsg(muc, roomId, jsonObj.toString(), roomName);
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the first packet extension and parses its namespace string as a millisecond stamp,
	 * falling back to the current time when that string is empty. The message must carry at least
	 * one extension, because next() is called without a hasNext() check.
	 */
	public long getStampOfDelayTime(Message message){
		Collection<PacketExtension> packExs = message.getExtensions();
		Iterator<PacketExtension> it = packExs.iterator();
		PacketExtension packet = it.next();
		String time = packet.getNamespace();
		if(!TextUtils.isEmpty(time)){
			return Long.parseLong(time);
		}
		return DateUtils.getCurrTime();
	}

    /**
     * 获取用户的群组房间列表.
     */
    public List<GroupRoomBean> getGroupRooms(){
    	// Null when disconnected, when no reply arrives in time, when the reply carries an error
    	// (a network-error toast is shown), when jsonStr is empty, or when jsonStr is not valid
    	// JSON. An empty list when the rooms array is missing or empty. Otherwise the array mapped
    	// by Gson to GroupRoomBean objects.
    	List<GroupRoomBean> list = null;
    	try {
			if(XmppTools.isConnected()){
				// Custom IQ whose child is a data element in the room namespace with action
				// getRooms and no payload; the server answers through a jsonStr packet property
				// rather than child XML.
				IQ iq = new IQ() {
	                @Override
	                public String getChildElementXML() {
	                    StringBuffer buf = new StringBuffer();
	                    buf.append("<data");
	                    buf.append(" xmlns=\"com.synoria.multi.room\" action=\"getRooms\">");
	                    buf.append("</data>");
	                    return buf.toString();
	                }
	            };

	            iq.setType(IQ.Type.GET);
	            iq.setFrom(SynoriaApplication.xmppConnection.getUser());
	            // The collector is filtered on this IQ's packet ID and created before sending so a
	            // fast reply is not missed; it is cancelled right after the wait so it stops
	            // holding packets.
	            PacketFilter filter = new PacketIDFilter(iq.getPacketID());
	            PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(filter);
	            SynoriaApplication.xmppConnection.sendPacket(iq);
	            // Blocks the calling thread for up to the packet reply timeout, so every IQ method
	            // here belongs off the main thread.
	            IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
	            	collector.cancel();
	            if (result != null) {
					if(result.getError() != null){
						Tools.showToast(R.string.sAlertNetError);
					}
					else{
						String jsonStr = (String)result.getProperty("jsonStr");
						if(!TextUtils.isEmpty(jsonStr)){
							try {
								JSONObject obj = new JSONObject(jsonStr);
								JSONArray jsonArrs = obj.optJSONArray("rooms");
								if(jsonArrs != null && jsonArrs.length() > 0){
									Gson gson = new Gson();
									// Gson maps each JSON object in the array to a GroupRoomBean
									// by field name, using the TypeToken to keep the list's
									// element type.
									list = gson.fromJson(jsonArrs.toString(), new TypeToken<List<GroupRoomBean>>(){}.getType());
								}
								else{
									list = new ArrayList<GroupRoomBean> ();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					 
				} 
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
    	return list;
    }
    
    /**
     * Same request shape as getGroupRooms with action getRoomMembers and a JSON payload such as
     * {"roomID":42}. Unlike getGroupRooms, it returns null rather than an empty list when the
     * members array is missing or empty.
     */
    public List<GroupMemberBean> getGroupMembers(final long roomId){
    	List<GroupMemberBean> list = null;
    	try {
			if(XmppTools.isConnected()){
				IQ iq = new IQ() {
	                @Override
	                public String getChildElementXML() {
	                    StringBuffer buf = new StringBuffer();
	                    buf.append("<data");
	                    buf.append(" xmlns=\"com.synoria.multi.room\" action=\"getRoomMembers\">");
	                    buf.append("{\"roomID\":"+roomId+"}");
	                    buf.append("</data>");
	                    return buf.toString();
	                }
	            };

	            iq.setType(IQ.Type.GET);
	            iq.setFrom(SynoriaApplication.xmppConnection.getUser());
	            PacketFilter filter = new PacketIDFilter(iq.getPacketID());
	            PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(filter);
	            SynoriaApplication.xmppConnection.sendPacket(iq);
	            IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
	            	collector.cancel();
	            if (result != null) {
					if(result.getError() != null){
						Tools.showToast(R.string.sAlertNetError);
					}
					else{
						String jsonStr = (String)result.getProperty("jsonStr");
						if(!TextUtils.isEmpty(jsonStr)){
							try {
								JSONObject obj = new JSONObject(jsonStr);
								JSONArray jsonArrs = obj.optJSONArray("members");
								if(jsonArrs != null && jsonArrs.length() > 0){
									Gson gson = new Gson();
									list = gson.fromJson(jsonArrs.toString(), new TypeToken<List<GroupMemberBean>>(){}.getType());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					 
				} 
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
    	return list;
    }
    
    /**
     * Same getRoomMembers request, mapped to ChatGroupMemberBean and showing a different toast on
     * an error reply. A missing or empty members array returns null at once; every other failure
     * path ends with an empty list.
     */
    public List<ChatGroupMemberBean> getGroupMembers2(final long roomId){
    	List<ChatGroupMemberBean> list = null;
    	try {
    		if(XmppTools.isConnected()){
    			IQ iq = new IQ() {
    				@Override
    				public String getChildElementXML() {
    					StringBuffer buf = new StringBuffer();
    					buf.append("<data");
    					buf.append(" xmlns=\"com.synoria.multi.room\" action=\"getRoomMembers\">");
    					buf.append("{\"roomID\":"+roomId+"}");
    					buf.append("</data>");
    					return buf.toString();
    				}
    			};
    			
    			iq.setType(IQ.Type.GET);
    			iq.setFrom(SynoriaApplication.xmppConnection.getUser());
    			PacketFilter filter = new PacketIDFilter(iq.getPacketID());
    			PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(filter);
    			SynoriaApplication.xmppConnection.sendPacket(iq);
    			IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
    			collector.cancel();
    			if (result != null) {
    				if(result.getError() != null){
    					Tools.showToast(R.string.sGPRSNetException);
    				}
    				else{
    					String jsonStr = (String)result.getProperty("jsonStr");
    					if(!TextUtils.isEmpty(jsonStr)){
    						try {
    							JSONObject obj = new JSONObject(jsonStr);
    							JSONArray jsonArrs = obj.optJSONArray("members");
    							if(jsonArrs != null && jsonArrs.length() > 0){
    								Gson gson = new Gson();
    								list = gson.fromJson(jsonArrs.toString(), new TypeToken<List<ChatGroupMemberBean>>(){}.getType());
    							}
								else{
									return null;
								}
    						} catch (JSONException e) {
    							e.printStackTrace();
    						}
    					}
    				}
    				
    			} 
    		}
    	} catch (XMPPException e) {
    		e.printStackTrace();
    	}
	   	if(list == null)
			list = new ArrayList<ChatGroupMemberBean> ();
    	return list;
    }
    
    /**
     * Asks the server to remove the current user from the room with a SET IQ. Returns true only
     * when a RESULT reply without error arrives in time and its jsonStr is exactly "succeed"; any
     * other outcome, including being disconnected, gives false.
     */
    public boolean leaveRoom(final long roomID){
    	boolean bResult = false;
    	try {
			if(XmppTools.isConnected()){
				 IQ iq = new IQ() {
		                @Override
		                public String getChildElementXML() {
		                    StringBuffer buf = new StringBuffer();
		                    buf.append("<data");
		                    buf.append(" xmlns=\"com.synoria.multi.room\" action=\"leaveRoom\">");
		                    buf.append("{\"roomID\":"+roomID+"}");
		                    buf.append("</data>");
		                    return buf.toString();
		                }
		            };
		            iq.setFrom(SynoriaApplication.xmppConnection.getUser());
		            iq.setType(IQ.Type.SET);
		            PacketFilter filter = new PacketIDFilter(iq.getPacketID());
		            PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(filter);
		            SynoriaApplication.xmppConnection.sendPacket(iq);
		            IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		            collector.cancel();
		            if (result != null && result.getError() == null && result.getType() == IQ.Type.RESULT) {
		               String jsonStr = (String)result.getProperty("jsonStr");
		               if("succeed".equals(jsonStr))
		            	   bResult = true;
		            }
			} 
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return bResult;
    	
    }
    
    /**
     * Same contract as leaveRoom with action dismissRoom: true only for a timely RESULT reply
     * whose jsonStr equals "succeed".
     */
    public boolean dismissGroupRoom(final long roomID){
    	boolean bResult = false;
    	try {
			if(XmppTools.isConnected()){
				 IQ iq = new IQ() {
		                @Override
		                public String getChildElementXML() {
		                    StringBuffer buf = new StringBuffer();
		                    buf.append("<data");
		                    buf.append(" xmlns=\"com.synoria.multi.room\" action=\"dismissRoom\">");
		                    buf.append("{\"roomID\":"+roomID+"}");
		                    buf.append("</data>");
		                    return buf.toString();
		                }
		            };
		            iq.setFrom(SynoriaApplication.xmppConnection.getUser());
		            iq.setType(IQ.Type.SET);
		            PacketFilter filter = new PacketIDFilter(iq.getPacketID());
		            PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(filter);
		            SynoriaApplication.xmppConnection.sendPacket(iq);
		            IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		            collector.cancel();
		            if (result != null && result.getError() == null && result.getType() == IQ.Type.RESULT) {
		               String jsonStr = (String)result.getProperty("jsonStr");
		               if("succeed".equals(jsonStr))
		            	   bResult = true;
		            }
			} 
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return bResult;
    	
    }
    
    /**
     * Removes members by JID. A null or empty list returns false without contacting the server. A
     * JSONException from building the payload reaches the caller, while an XMPPException is caught
     * and yields false.
     */
    public boolean deleteGroupMembers(List<String> userJids,final long roomId) throws JSONException{
    	boolean bResult = false;
    	try {
			if(XmppTools.isConnected()){
				if(userJids != null && userJids.size() > 0){
					int size = userJids.size();
					// Payload example for JIDs a and b in room 7:
					// {"roomID":7,"members":[{"jid":"a"},{"jid":"b"}]}.
					final JSONArray jsonArray = new JSONArray();
					for(int i = 0; i < size; i++){
						JSONObject obj = new JSONObject();
						obj.put("jid", userJids.get(i));
						jsonArray.put(obj);
					}
					
					final JSONObject jsonObj = new JSONObject();
					jsonObj.put("roomID", roomId);
					jsonObj.put("members", jsonArray);
					
					IQ iq = new IQ() {
		                @Override
		                public String getChildElementXML() {
		                    StringBuffer buf = new StringBuffer();
		                    buf.append("<data");
		                    buf.append(" xmlns=\"com.synoria.multi.room\" action=\"deleteMember\">");
		                    buf.append(jsonObj.toString());
		                    buf.append("</data>");
		                    return buf.toString();
		                }
		            };
		            iq.setFrom(SynoriaApplication.xmppConnection.getUser());
		            iq.setType(IQ.Type.SET);
		            PacketFilter filter = new PacketIDFilter(iq.getPacketID());
		            PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(filter);
		            SynoriaApplication.xmppConnection.sendPacket(iq);
		            IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		            collector.cancel();
		            // A timeout or error reply returns false at once, and a RESULT reply returns
		            // whether jsonStr is "succeed". Any other reply type falls through to the
		            // false default.
		            if (result == null) {
		            	return false;
		            }else if(result.getError() != null){
		            	return false;
		            }else if( result.getType() == IQ.Type.RESULT){
		               String jsonStr = (String)result.getProperty("jsonStr");
		            	   return "succeed".equals(jsonStr);
		            }
				}
			} 
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return bResult;
    	
    }
    
    
    
    /**
     * Renames a room; true only for a timely RESULT reply whose jsonStr is "succeed".
     */
    public boolean editRoomName(final String roomName,final long roomId){
    	boolean bResult = false;
    	try {
			if(XmppTools.isConnected()){
				 IQ iq = new IQ() {
		                @Override
		                public String getChildElementXML() {
		                    StringBuffer buf = new StringBuffer();
		                    buf.append("<data");
		                    buf.append(" xmlns=\"com.synoria.multi.room\" action=\"editRoomName\">");
		                    // JSONObject.quote wraps the name in quotes and escapes JSON specials,
		                    // then escapeForXML escapes characters such as < and & so the JSON can
		                    // sit as element text, e.g. a<b becomes "a&lt;b" inside the element.
		                    buf.append("{\"roomID\":"+roomId+",\"newRoomName\":"+StringUtils.escapeForXML(JSONObject.quote(roomName))+"}");
		                    buf.append("</data>");
		                    return buf.toString();
		                }
		            };
		            iq.setFrom(SynoriaApplication.xmppConnection.getUser());
		            iq.setType(IQ.Type.SET);
		            PacketFilter filter = new PacketIDFilter(iq.getPacketID());
		            PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(filter);
		            SynoriaApplication.xmppConnection.sendPacket(iq);
		            IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		            collector.cancel();
		            if (result != null && result.getError() == null && result.getType() == IQ.Type.RESULT) {
		               String jsonStr = (String)result.getProperty("jsonStr");
		               if("succeed".equals(jsonStr))
		            	   bResult = true;
		            }
			} 
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return bResult;
    	
    }
    
    /**
     * Looks up a room by name. Returns null when disconnected, on timeout or error, or when
     * jsonStr is empty or the literal "failed"; otherwise Gson parses the whole jsonStr as one
     * GroupRoomBean.
     */
    public GroupRoomBean getRoomInfo(final String roomName){
    	GroupRoomBean bean = null;
    	try {
			if(XmppTools.isConnected()){
				 IQ iq = new IQ() {
		                @Override
		                public String getChildElementXML() {
		                    StringBuffer buf = new StringBuffer();
		                    buf.append("<data");
		                    buf.append(" xmlns=\"com.synoria.multi.room\" action=\"getRoomInfo\">");
		                    buf.append("{\"roomName\":"+StringUtils.escapeForXML(JSONObject.quote(roomName))+"}");
		                    buf.append("</data>");
		                    return buf.toString();
		                }
		            };
		            iq.setFrom(SynoriaApplication.xmppConnection.getUser());
		            iq.setType(IQ.Type.GET);
		            PacketFilter filter = new PacketIDFilter(iq.getPacketID());
		            PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(filter);
		            SynoriaApplication.xmppConnection.sendPacket(iq);
		            IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		            collector.cancel();
		            if (result != null && result.getError() == null && result.getType() == IQ.Type.RESULT) {
		               String jsonStr = (String)result.getProperty("jsonStr");
		               if(!TextUtils.isEmpty(jsonStr) && !"failed".equals(jsonStr)){
		            	   Gson gson = new Gson();
		            	   bean = gson.fromJson(jsonStr, GroupRoomBean.class);
		               }
		            }
			} 
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return bean;
    	
    }


	/**
	 * Entry point for an incoming groupchat message. A message with a "received" extension is a
	 * receipt and is ignored. Otherwise an optional delivery receipt is sent, the sender ID is
	 * taken from the JID resource, and messages from the current user or with an already stored
	 * packet ID are dropped. The rest are stored, reflected in the session row and unread count,
	 * and possibly notified, all by msgType.
	 */
	public void dealGroupChat(Message message,boolean isShowNoti,boolean isNeedReceipt,boolean isDiabolo) {
			// Logs every raw message, receipts and duplicates included, before any filtering.
			Tools.addDebuglog(" group chat message="+message.toXML(),"groupAccetMessage.txt");
			String toJid;
			String fromJid;
			if(message.getExtension("received", "urn:xmpp:received") == null){
				// The receipt uses the incoming msgId property as its ID; a message without that
				// property gets no receipt even when one is requested.
				if(isNeedReceipt)
				{
					Object msgIdObj = message.getProperty("msgId");
					if(msgIdObj!= null)
					{
						// msgId must be a Long, and the receipt ID is its decimal string, e.g.
						// 1234 gives "1234".
						long msgId = (Long) msgIdObj;
						Message receiptMessage = new Message();
						receiptMessage.addExtension(new DeliveryReceipt(msgId+""));
						SynoriaApplication.xmppConnection.sendPacket(receiptMessage);
					}
				}
				toJid = message.getTo();
				fromJid = message.getFrom();
				long fromUserId = Long.parseLong(fromJid.split("/")[1].split("@")[0]);
				if(fromUserId != (SettingUtil.getInstance().getUserId()))
				{
					String messageId = message.getPacketID();
					// Deduplication by packet ID; resent outgoing messages reuse their packet ID,
					// so a repeat delivery is stored only once.
					boolean isExist = MultiChatOperDb.getInstance().isExistChatMsgByMessageId(messageId);
					if(!isExist){
						// The recipient user ID is the local part of the to JID, e.g. "678@host"
						// gives 678.
						long toUserId = Long.parseLong(toJid.split("@")[0]);
						String chatContent = message.getBody();
						String msgType = (String) message.getProperty("msgType");
						String roomName = (String) message.getProperty("roomName");
						Long roomId = (Long) message.getProperty("roomId");
							
						String fromImgUrl = (String) message.getProperty("fromImgUrl");
						String fromNickName = (String) message.getProperty("fromNickName");
						Object timeObj = message.getProperty("createTime");
						Object historyServerMsgIdObj = message.getProperty("serverMsgid");
						// Defaults for missing properties: serverMsgid becomes an empty string,
						// createTime becomes the local clock, and clientTime falls back to the
						// server time so the two agree.
						String historyServerMsgId = "";
						if(historyServerMsgIdObj != null)
							historyServerMsgId = (String) historyServerMsgIdObj;
						long serviceTime = 0;
						if(timeObj != null )
							serviceTime = (Long)timeObj;
						else
							serviceTime = System.currentTimeMillis();
						Object clientTimeObj = message.getProperty("clientTime");
						long clientTime = 0;
						if(clientTimeObj != null)
							clientTime = (Long) clientTimeObj;
						else
							clientTime = serviceTime;

						// Session row for the room list. Its unread count starts at 0 here and is
						// raised by one through updateSessionUnreadCount after the insert or
						// update.
						ChatSessionBean sessionBean = new ChatSessionBean();
						sessionBean.setRoomID(roomId);
						sessionBean.setFromJid(fromJid);
						sessionBean.setRoomName(roomName);
						sessionBean.setToUserId(toUserId);
						sessionBean.setIsdispose("0");
						sessionBean.setChatType("groupChat");
						sessionBean.setNotReadCount(0);
							
						MultiChatMsgBean chatMsgBean = new MultiChatMsgBean();
						chatMsgBean.setMessageId(message.getPacketID());
						// For a recall the body holds the ID of the withdrawn message, so the bean
						// carries that ID; the recall branch later only deletes stored messages by
						// it.
						if(msgType.equals("msg_type_recall")){
							chatMsgBean.setMessageId(message.getBody());
						}
						chatMsgBean.setToUserId(toUserId);
						chatMsgBean.setRoomID(roomId);
						chatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
						chatMsgBean.setRoomName(roomName);
						chatMsgBean.setFromUserImgUrl(fromImgUrl);
						chatMsgBean.setFromUserNickName(fromNickName);
						chatMsgBean.setFromJid(fromJid);
						chatMsgBean.setIsComing(Const.MESSAGE_TYPE_ACCEPT);
						chatMsgBean.setContent(chatContent);
						chatMsgBean.setBak8(historyServerMsgId);
						// Keeps the sender's clock unless it differs from the server time by more
						// than 300000 ms (five minutes). Server 1,000,000 with client 800,000
						// differs by 200,000, so the client time is used; a client time of 600,000
						// differs by 400,000, so the server time is used.
						if(Math.abs(serviceTime-clientTime)>1000*60*5){
							chatMsgBean.setDate(serviceTime);
						}else{
							chatMsgBean.setDate(clientTime);
						}
						// The session time always equals the chosen message date.
						sessionBean.setTime(chatMsgBean.getDate());
						chatMsgBean.setType(msgType);
						chatMsgBean.setIsReaded(Const.MESSAGE_UNREAD);
							
							
						// A room seen for the first time is saved as a contact of type 7 owned by
						// the current user, with the room name as nickname, the bean's room JID in
						// the city field and the room ID as user ID. The adapter.notify broadcast
						// tells listeners to refresh.
						if(!ContactOperDb.getInstance().isExistGroup(roomId)){
							ContactBean bean = new ContactBean();
							bean.setType(7);
							bean.setOwnerId(SettingUtil.getInstance().getUserId());
							bean.setNickName(roomName);
							bean.setCity(chatMsgBean.getRoomJid());
							bean.setUserId(roomId);
							ContactOperDb.getInstance().save(bean);
							
							Intent unreadIntent= new Intent();
				            unreadIntent.setAction("adapter.notify");
				           SynoriaApplication.getInstance().sendBroadcast(unreadIntent);
						}
							
						// For text, the stored row keeps the full text, while the session preview
						// shows the sticker label when the text contains "[/g" and the text itself
						// otherwise.
						if(msgType.equals("msg_type_text")){
							MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
							sessionBean.setType("msg_type_text");
							if(chatContent.contains("[/g"))
								sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatSticker));
							else
								sessionBean.setContent(chatContent);
							MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
							MultiChatOperDb.getInstance().updateSessionUnreadCount(1,sessionBean.getRoomJid());
							dealMulChatNotification(isShowNoti, sessionBean,isDiabolo);
						}else if(msgType.equals("msg_type_img")){
							MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
							sessionBean.setType("msg_type_text");
							sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatPicture));
							
							MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
							MultiChatOperDb.getInstance().updateSessionUnreadCount(1,sessionBean.getRoomJid());
							dealMulChatNotification(isShowNoti, sessionBean,isDiabolo);
						}else if(msgType.equals("msg_type_video")){
							MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
							sessionBean.setType("msg_type_text");
							sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatVideo));
							MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
							MultiChatOperDb.getInstance().updateSessionUnreadCount(1,sessionBean.getRoomJid());
							dealMulChatNotification(isShowNoti, sessionBean,isDiabolo);
						}else if(msgType.equals("msg_type_voice")){
							MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
							sessionBean.setType("msg_type_text");
							sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatVoice));
							MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
							MultiChatOperDb.getInstance().updateSessionUnreadCount(1,sessionBean.getRoomJid());
							dealMulChatNotification(isShowNoti, sessionBean,isDiabolo);
						}else if(msgType.equals("2")){
							chatMsgBean.setIsReaded(Const.MESSAGE_READ);
							chatMsgBean.setBak2("2");
							MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
							sessionBean.setType("msg_type_text");
							sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChangeGroupNameTo));
							MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
							MultiChatOperDb.getInstance().updateSessionUnreadCount(1,sessionBean.getRoomJid());
							MultiChatOperDb.getInstance().updateGroupNickname(sessionBean);
							dealMulChatNotification(false, sessionBean,isDiabolo);
						}else if(msgType.equals("3")){
							chatMsgBean.setIsReaded(Const.MESSAGE_READ);
							MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
							String contentStr ;
							long invitedUserId = 0;
							String invitedName = "";
							try {
								JSONObject jsonObj = new JSONObject(chatContent);
								invitedUserId = jsonObj.optLong("invitedUserId");
								invitedName = jsonObj.optString("invitedName"); 
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(invitedUserId == SettingUtil.getInstance().getUserId()){
								contentStr = Tools.formateString(R.string.sAddYouGroupMember, new String[]{fromNickName});
							}else{
								contentStr = Tools.formateString(R.string.sAddGroupMember,fromNickName,invitedName);
							}

							sessionBean.setType("msg_type_text");
							sessionBean.setContent(contentStr);
							MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
							MultiChatOperDb.getInstance().updateSessionUnreadCount(1,sessionBean.getRoomJid());
						}else if(msgType.equals("4")){
							chatMsgBean.setIsReaded(Const.MESSAGE_READ);
							MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
							String content = Tools.formateString(R.string.sDeleteGroupMember, fromNickName,chatContent);
							sessionBean.setType("msg_type_text");
							sessionBean.setContent(content);
							MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
							MultiChatOperDb.getInstance().updateSessionUnreadCount(1,sessionBean.getRoomJid());
						}else if(msgType.equals("msg_type_share_poi")){
							MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
							sessionBean.setType("msg_type_text");
							sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sShare));
							MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
							MultiChatOperDb.getInstance().updateSessionUnreadCount(1,sessionBean.getRoomJid());
							dealMulChatNotification(isShowNoti, sessionBean,isDiabolo);
						}else if(msgType.equals("msg_type_recall")){
							MultiChatOperDb.getInstance().deleteMultiMsgs(message.getBody());
						}else if(msgType.equals("msg_type_file")){
							MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
							sessionBean.setType("msg_type_text");
							sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.Files));
							MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
							MultiChatOperDb.getInstance().updateSessionUnreadCount(1,sessionBean.getRoomJid());
							dealMulChatNotification(isShowNoti, sessionBean,isDiabolo);
						}else if(msgType.equals("msg_type_reserved_field")
								|| msgType.equals("msg_type_nodisplay")){
							// these types are neither stored nor shown
						}else if(msgType.equals("msg_type_location")){
							MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
							if(chatMsgBean.getContent().equals("real_time_location_end")){
								sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatShareLocationEnded));
								if(SynoriaApplication.timer!=null){
									SynoriaApplication.timer.cancel();	
								}
								if(Constant.bInitNavSystem){
									PositionLogic.stopChatShareLocation(chatMsgBean.getSendUseId());
								}
								SynoriaApplication.userIds.remove(chatMsgBean.getSendUseId());
								Intent intent = new Intent("real_time_loc_userid");
								SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
							}else{
								// The confirm message and any other location update do the same
								// work. When no share is active (realTimeLocId 0) or the active
								// one is this room, the sender is added to the shared user list
								// once, the timer is replaced by a new one from getUserPoint, and
								// listeners are told through the broadcast.
								if(chatMsgBean.getContent().equals("real_time_location_confirm")){
									sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatLocationSharing));
									if(SynoriaApplication.realTimeLocId == 0 
											|| SynoriaApplication.realTimeLocId == chatMsgBean.getRoomID()){
										if(!SynoriaApplication.userIds.contains(chatMsgBean.getSendUseId())){
											SynoriaApplication.userIds.add(chatMsgBean.getSendUseId());
										}
										SynoriaApplication.timer = ChatLogic.getInstance().getUserPoint(SynoriaApplication.userIds);
										Intent intent = new Intent("real_time_loc_userid");
										SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
									}
								}else{
									sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatLocationSharing));
									if(SynoriaApplication.realTimeLocId == 0 
											|| SynoriaApplication.realTimeLocId == chatMsgBean.getRoomID()){
										if(!SynoriaApplication.userIds.contains(chatMsgBean.getSendUseId())){
											SynoriaApplication.userIds.add(chatMsgBean.getSendUseId());
										}
										SynoriaApplication.timer = ChatLogic.getInstance().getUserPoint(SynoriaApplication.userIds);
										Intent intent = new Intent("real_time_loc_userid");
										SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
									}
								}
							}
							sessionBean.setType("msg_type_text");
							MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
							MultiChatOperDb.getInstance().updateSessionUnreadCount(1,sessionBean.getRoomJid());
							dealMulChatNotification(isShowNoti, sessionBean,isDiabolo);
						}else if(msgType.equals("msg_type_list")){
							MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
							sessionBean.setType("msg_type_list");
							sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sShare));
							dealMulChatNotification(isShowNoti, sessionBean,isDiabolo);
						}else{
							MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
							sessionBean.setType(chatMsgBean.getType());
							MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
							MultiChatOperDb.getInstance().updateSessionUnreadCount(1,sessionBean.getRoomJid());
							dealMulChatNotification(isShowNoti, sessionBean,isDiabolo);
						}

					}
				}
			}
	}
	
	/**
	 * Acts only when isShowNoti is true. A system notification is shown when the app is not
	 * running or is in the background, and also in the foreground when no chat screen is open.
	 * With a chat screen open it broadcasts action.show.group.chat.notification with the session
	 * bean instead.
	 */
	private void dealMulChatNotification(boolean isShowNoti,ChatSessionBean sessionBean,boolean isDiabolo){
		if(isShowNoti){
			// An app that is not running always gets a system notification, whatever the
			// background flag says.
			if(!Tools.isAppRunning(SynoriaApplication.getInstance())){
				showNotice(sessionBean,isDiabolo);
				return;
			}
			if(SynoriaApplication.isBackgroud == false){
				if(!ActivityUtils.isExitChatActivity()){
					showNotice(sessionBean,isDiabolo);
				}else{
					Intent intent = new Intent();
					intent.putExtra("ChatSessionBean", sessionBean);
					intent.setAction("action.show.group.chat.notification");
					SynoriaApplication.getInstance().sendBroadcast(intent);
					AudioManager mAudioManager = (AudioManager)SynoriaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
					// Vibration follows the system stream volume: a volume of 0 skips the 500 ms
					// vibration.
					int current = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);// 获取当前值
					if(current>0)
						Tools.Vibrate(SynoriaApplication.getInstance(), 500);
				}
			}else{
				showNotice(sessionBean,isDiabolo);
			}
		}
	}
	
	
	/**
	 * Builds a custom-layout notification for the room. isDiabolo adds the default sound and
	 * vibration, and lights are always on: green, 500 ms on and 1000 ms off. The notification ID
	 * is the room ID cast to int, so a newer message from the same room replaces the earlier
	 * notification.
	 */
	public void showNotice(ChatSessionBean sessionBean,boolean isDiabolo){
		NotificationManager mNotificationManager = (NotificationManager)SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);  
		mNotification = new Notification(com.synoria.buz.R.drawable.icon, sessionBean.getContent(),System.currentTimeMillis());
		RemoteViews contentView = new RemoteViews(SynoriaApplication.getInstance().getPackageName(),
				com.synoria.buz.R.layout.notification_chat_msg_view);
		contentView.setImageViewResource(com.synoria.buz.R.id.noti_app_icon, com.synoria.buz.R.drawable.em_groups_icon);
		String roomName = sessionBean.getRoomName();
		// A room name containing this marker string is shown as the localized default group name.
		if(roomName != null && roomName.contains("%-1*!"))
			roomName = SynoriaApplication.getInstance().getString(R.string.sDefaultGroupName);
		contentView.setTextViewText(com.synoria.buz.R.id.noti_title_tv, roomName);
		contentView.setTextViewText(com.synoria.buz.R.id.noti_content_tv, sessionBean.getContent());
	      mNotification.contentView = contentView;
	      // Auto-cancel removes the notification once it is tapped.
	      mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			if(isDiabolo){
				mNotification.defaults |= Notification.DEFAULT_SOUND;
				mNotification.defaults |= Notification.DEFAULT_VIBRATE;
			}  
			mNotification.defaults |= Notification.DEFAULT_LIGHTS; 
			mNotification.ledARGB = Color.GREEN ; 
			mNotification.ledOnMS = 500 ; 
			mNotification.ledOffMS = 1000 ; 
	      mNotification.flags |= Notification.FLAG_SHOW_LIGHTS; 
	      Intent realIntent = new Intent(SynoriaApplication.getInstance(), MultiChatActivity.class);
		  realIntent.putExtra("ChatSessionBean", sessionBean);
		  realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                  | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// A tap first reaches the notification receiver, which gets the MultiChatActivity
			// intent, with the session bean and NEW_TASK|CLEAR_TOP flags, as the realIntent extra.
			Intent clickIntent = new Intent(SynoriaApplication.getInstance(),ClickChatNotificationReciver.class);
			clickIntent.putExtra("realIntent", realIntent);
			clickIntent.setAction("com.synoria.noti.chat");
			// The request code is the current time masked with 0xfffffff, which keeps the low 28
			// bits (at most 268435455), so it is a non-negative int that changes between calls.
			// With FLAG_UPDATE_CURRENT, each notification gets its own pending intent carrying its
			// own extras.
			PendingIntent mPendingIntent = PendingIntent.getBroadcast(SynoriaApplication.getInstance(),
					(int)(System.currentTimeMillis()&0xfffffff), clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.contentIntent = mPendingIntent;
			mNotificationManager.notify((int)sessionBean.getRoomID(), mNotification); 
	}
	
	/**
	 * Template for an outgoing row: the current user as toUserId and nick, the room JID as
	 * fromJid, marked as sent and unread. Callers add the message ID, date and send status.
	 */
	private MultiChatMsgBean getChatInfoTo(String roomJid,long roomID,String messageBody,String msgType,String roomName){
		MultiChatMsgBean chatMsgBean = new MultiChatMsgBean();
		chatMsgBean.setToUserId(SettingUtil.getInstance().getUserId());
		chatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
		chatMsgBean.setRoomName(roomName);
		chatMsgBean.setRoomID(roomID);
		chatMsgBean.setFromJid(roomJid);
		chatMsgBean.setIsComing(Const.MESSAGE_TYPE_SEND);
		chatMsgBean.setContent(messageBody);
		chatMsgBean.setIsReaded(Const.MESSAGE_UNREAD);
		chatMsgBean.setType(msgType);
		return chatMsgBean;
	}

	/**
	 * Posts a rename notice with the wire type fixed at "2" whatever msgType holds. It then stores
	 * a local row whose content is the localized you-renamed string, not the body, with bak2 "2"
	 * like incoming renames. The row is marked sent as soon as sendMessage returns; no server
	 * reply is awaited.
	 */
	public void sendModifyGroupNameMsg(MultiUserChat muc,long roomId,String messageBody,String msgType,String roomName){
		try {
			// The row is written only after sendMessage returns; if it throws, no row is stored.
			Message msg = new Message(muc.getRoom(),Message.Type.groupchat);
			msg.setBody(messageBody);
			msg.setProperty("msgType", "2");
			msg.setProperty("roomName", roomName);
			String fromImgUrl = SettingUtil.getInstance().getUserImgUrl();
			if(TextUtils.isEmpty(fromImgUrl))
				fromImgUrl = "";
			msg.setProperty("fromImgUrl", fromImgUrl);
			msg.setProperty("fromNickName", SettingUtil.getInstance().getUserNick());
			msg.setProperty("roomId", roomId);
			muc.sendMessage(msg);
			MultiChatMsgBean chatMsgBean = getChatInfoTo(muc.getRoom(), roomId, messageBody, "2", roomName);
			chatMsgBean.setMessageId(msg.getPacketID());
			chatMsgBean.setBak2("2");
			chatMsgBean.setContent(Tools.formateString(R.string.sYouChangeGroupNameTo,new String[]{roomName}));
			chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
			MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
			
	} catch (XMPPException e) {
		e.printStackTrace();
	}
}
	/**
	 * Posts a type "3" member-added notice carrying clientTime and stores a local row dated with
	 * that same time, marked sent once sendMessage returns. beInvitedContent is the JSON built by
	 * invitationUser.
	 */
	public void sendAddGroupMemberMsg(MultiUserChat muc,long roomId,String beInvitedContent,String roomName){
		try {
			long clientTime = DateUtils.getCurrTime();
			Message msg = new Message(muc.getRoom(),Message.Type.groupchat);
			msg.setBody(beInvitedContent);
			msg.setProperty("msgType", "3");
			msg.setProperty("roomName", roomName);
			String fromImgUrl = SettingUtil.getInstance().getUserImgUrl();
			if(TextUtils.isEmpty(fromImgUrl))
				fromImgUrl = "";
			msg.setProperty("fromImgUrl", fromImgUrl);
			msg.setProperty("fromNickName", SettingUtil.getInstance().getUserNick());
			msg.setProperty("roomId", roomId);
			msg.setProperty("clientTime", clientTime);
			muc.sendMessage(msg);
			MultiChatMsgBean chatMsgBean = getChatInfoTo(muc.getRoom(), roomId, beInvitedContent, "3", roomName);
			chatMsgBean.setDate(clientTime);
			chatMsgBean.setMessageId(msg.getPacketID());
			chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
			MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
			
				} catch (XMPPException e) {
					e.printStackTrace();
		}
	}
		
	/**
	 * Posts a type "4" member-removed notice to the room JID through a room object built here, and
	 * stores a local row marked sent. The body is the text that receivers insert into their
	 * deleted-member string.
	 */
	public void sendRemoveGroupMemberMsg(String roomJid,long roomId,String beRemovedContent,String roomName){
		try {
			MultiUserChat muc = new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);
			Message msg = new Message(roomJid,Message.Type.groupchat);
			msg.setBody(beRemovedContent);
			msg.setProperty("msgType", "4");
			msg.setProperty("roomName", roomName);
			String fromImgUrl = SettingUtil.getInstance().getUserImgUrl();
			if(TextUtils.isEmpty(fromImgUrl))
				fromImgUrl = "";
			msg.setProperty("fromImgUrl", fromImgUrl);
			msg.setProperty("fromNickName", SettingUtil.getInstance().getUserNick());
			msg.setProperty("roomId", roomId);
			muc.sendMessage(msg);
			MultiChatMsgBean chatMsgBean = getChatInfoTo(muc.getRoom(), roomId, beRemovedContent, "4", roomName);
			chatMsgBean.setMessageId(msg.getPacketID());
			chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
			MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
			
				} catch (XMPPException e) {
								e.printStackTrace();
							}
		}
	
	/**
	 * Outcome of one send reported by sendMultiChatMsg. obj is the packet ID. isError is true when
	 * the server answered MsgSendResult "0", and historyServerMsgId then holds its serverMsgid.
	 * msgBody is the sent body on a "1" result and empty otherwise.
	 */
	public interface SendMultiMsgCallback{
		public void onSuccess(Object obj,boolean isError,String errorMsg,String msgBody,long time,String historyServerMsgId);
		public void onFailed(Object obj);
	}
	
	/**
	 * Sends one message and blocks for up to Const.WAIT_RECEIPT_TIME for a reply packet with the
	 * same packet ID. It runs on the caller's thread, so callers that must not block wrap it in a
	 * thread or the executor. When disconnected it only logs, and neither callback method is
	 * called.
	 */
	private void sendMultiChatMsg(String roomJid,Message msgBean,SendMultiMsgCallback callback){
		PacketCollector collector = null;
		try {
			if(!XmppTools.isConnected()){
				Tools.addDebuglog("group chat sendMessage isConnected() 没有连接上聊天服务,message="+msgBean.toXML(),"AnalysisChatLog1.txt");
				Debuglog.i("AnalysisChatLog", "group chat sendMessage isConnected() 没有连接上聊天服务,message="+msgBean.toXML());
			}else{
				Tools.addDebuglog("group chat sendMessage Before连接正常,message="+msgBean.toXML()+", newtInfo="+Tools.getNetworkInfo(),"AnalysisChatLog1.txt");
				Debuglog.i("AnalysisChatLog", "group chat sendMessage Before连接正常 ,message="+msgBean.toXML()+",newtInfo="+Tools.getNetworkInfo());
				MultiUserChat muc = new MultiUserChat(SynoriaApplication.xmppConnection, roomJid); 
				// The collector is registered before sending, as in the IQ requests, so a fast
				// reply is not missed.
				collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(msgBean.getPacketID()));
				muc.sendMessage(msgBean);
				Packet result = collector.nextResult(Const.WAIT_RECEIPT_TIME);
				collector.cancel();
				if (result!=null&&result instanceof Message) {
					Message receoptMessage = (Message) result;
					Message.Type type = receoptMessage.getType();
					// An error-type reply means the server rejected the message.
					if(type == Message.Type.error){
						Tools.addDebuglog("group chat sendMessage success after 接收到错误信息 ,receoptMessage="+receoptMessage.toXML()+",newtInfo="+Tools.getNetworkInfo(),"AnalysisChatLog1.txt");
						Debuglog.i("AnalysisChatLog", "group chat sendMessage success after  接收到错误信息 ,receoptMessage="+receoptMessage.toXML()+",newtInfo="+Tools.getNetworkInfo());
						callback.onFailed(msgBean.getPacketID());
					}else{
						// The reply body is JSON. receiveTime is passed on as the time;
						// MsgSendResult "1" is success, "0" is success with isError set and
						// serverMsgid passed on, and any other value is failure. A body that is
						// not JSON throws into the catch below, which also reports failure.
						String receiptMsgBody = receoptMessage.getBody();
						JSONObject jsonObj = new JSONObject(receiptMsgBody);
						long createTime = jsonObj.optLong("receiveTime",0);
						String sendResult = jsonObj.optString("MsgSendResult");
						if(sendResult.equals("1"))
						{
							callback.onSuccess(msgBean.getPacketID(),false, "", msgBean.getBody(),createTime, "");
						}else if(sendResult.equals("0")){
							String historyServerMsgId = jsonObj.optString("serverMsgid");
							if(callback != null)
								callback.onSuccess(msgBean.getPacketID(),true, "", "", createTime, historyServerMsgId);
						}else{
							callback.onFailed(msgBean.getPacketID());
						}
						Tools.addDebuglog("group chat sendMessage success after 连接正常 ,message="+msgBean.toXML()+",newtInfo="+Tools.getNetworkInfo(),"AnalysisChatLog1.txt");
						Debuglog.i("AnalysisChatLog", "group chat sendMessage success after  连接正常 ,message="+msgBean.toXML()+",newtInfo="+Tools.getNetworkInfo());
					}
				}else {
					// A timeout, or a reply that is not a Message, lands here: the connection's
					// ping manager is set with setPingIntervall(1, true) and failure is reported.
					PingManager pingManager= PingManager.getInstanceFor(SynoriaApplication.xmppConnection); 
					pingManager.setPingIntervall(1, true);
					callback.onFailed(msgBean.getPacketID());
				}
			}
		} catch (Exception e) {
			Tools.addDebuglog("group chat sendMessage after Exception="+e.getMessage()+",message="+msgBean.toXML()+" ,newtInfo="+Tools.getNetworkInfo() ,"AnalysisChatLog1.txt");
			Debuglog.i("AnalysisChatLog", "group chat sendMessage after Exception="+e.getMessage()+",message="+msgBean.toXML()+" ,newtInfo="+Tools.getNetworkInfo() );
			// The collector is still null if the exception came before it was created.
			if(collector!= null)
			collector.cancel();
			callback.onFailed(msgBean.getPacketID());
		}
	}
	
	/**
	 * Packet builder shared by every outgoing group message. An empty or null body is left unset.
	 * msgType, roomName, the sender image URL (an empty string when there is none), the sender
	 * nick and roomId go in as properties, the ones dealGroupChat reads on the receiving side.
	 */
	private Message getMessageBean(String roomJid,long roomId,String messageBody,String msgType,String roomName){
		Message msg = new Message(roomJid,Message.Type.groupchat);
		if(!TextUtils.isEmpty(messageBody)){
			msg.setBody(messageBody);
		}
		msg.setProperty("msgType", msgType);
		msg.setProperty("roomName", roomName);
		String fromImgUrl = SettingUtil.getInstance().getUserImgUrl();
		if(TextUtils.isEmpty(fromImgUrl))
			fromImgUrl = "";
		msg.setProperty("fromImgUrl", fromImgUrl);
		msg.setProperty("fromNickName", SettingUtil.getInstance().getUserNick());
		msg.setProperty("roomId", roomId);
		return msg;
	}
	
	/**
	 * Writes the room's session row for an outgoing message with the given preview text and type,
	 * the current time and an unread count of 0.
	 */
	void updateSession(String roomJid,long roomID,String messageBody,String msgType,String roomName){
		ChatSessionBean sessionBean = new ChatSessionBean();
		sessionBean.setFromJid(roomJid);
		sessionBean.setRoomName(roomName);
		sessionBean.setRoomID(roomID);
		sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
		sessionBean.setContent(messageBody);
		sessionBean.setType(msgType);
		sessionBean.setIsdispose("0");
		sessionBean.setChatType("groupChat");
		sessionBean.setNotReadCount(0);
		sessionBean.setTime(DateUtils.getCurrTime());
		MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
	}
	
	/**
	 * Runs sendMultiChatMsg on a new thread so the blocking wait stays off the caller's thread.
	 */
	private void sendMsgText(final String roomJid,final Message msgBean,final SendMultiMsgCallback callback ){
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendMultiChatMsg(roomJid, msgBean, callback);
			}
		}).start();
	}
	
	/**
	 * The row is stored with the packet ID as its message ID before any network work, so it shows
	 * at once and can later be resent under the same ID. clientTime goes into both the row date
	 * and the packet. When disconnected nothing is sent, and the row keeps the status it was
	 * inserted with.
	 */
	public void sendMsgText(final String roomJid,long roomID,final String messageBody,final String roomName){
		long clientTime = DateUtils.getCurrTime();
		final MultiChatMsgBean chatMsgBean = getChatInfoTo(roomJid,roomID,messageBody,"msg_type_text",roomName);
		chatMsgBean.setDate(clientTime);
		Message messageBean = getMessageBean(roomJid,roomID, messageBody, "msg_type_text", roomName);
		messageBean.setProperty("clientTime", clientTime);
		chatMsgBean.setMessageId(messageBean.getPacketID());
		// The returned database ID is kept on the bean so the callbacks update this same row.
		int id = MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
		chatMsgBean.setId(id);
		updateSession(roomJid, roomID, messageBody, "msg_type_text", roomName);
		try {
			if(!XmppTools.isConnected()){
				
			}else{
				// Result handling shared by most senders: isError sets bak2 to "1", otherwise bak8
				// takes the returned server message ID, and both count as sent. Failure marks the
				// row failed, and either way the row is then updated in the database.
				sendMsgText(roomJid,messageBean,new SendMultiMsgCallback() {
					@Override
					public void onSuccess(Object obj, boolean isError,String errorMsg ,
							String msgBody,long time,String historyServerMsgId) {
						if(isError){
							chatMsgBean.setBak2("1");
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						}else{
							chatMsgBean.setBak8(historyServerMsgId);
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						}
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
					}
					
					@Override
					public void onFailed(Object obj) {
						chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as sendMsgText for type msg_type_share_app, except that the session preview is the
	 * localized share label instead of the body.
	 */
	public void sendShareAppMsg(Context context,final String roomJid,long roomID,final String messageBody,final String roomName){
		long clientTime = DateUtils.getCurrTime();
		final MultiChatMsgBean chatMsgBean = getChatInfoTo(roomJid,roomID,messageBody,"msg_type_share_app",roomName);
		chatMsgBean.setDate(clientTime);
		Message messageBean = getMessageBean(roomJid,roomID, messageBody, "msg_type_share_app", roomName);
		messageBean.setProperty("clientTime", clientTime);
		chatMsgBean.setMessageId(messageBean.getPacketID());
		int id = MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
		chatMsgBean.setId(id);
		updateSession(roomJid, roomID, context.getResources().getString(R.string.sShare), "msg_type_text", roomName);
		try {
			if(!XmppTools.isConnected()){
				
			}else{
				sendMsgText(roomJid,messageBean,new SendMultiMsgCallback() {
					@Override
					public void onSuccess(Object obj, boolean isError,String errorMsg ,
							String msgBody,long time,String historyServerMsgId) {
						if(isError){
							chatMsgBean.setBak2("1");
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						}else{
							chatMsgBean.setBak8(historyServerMsgId);
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						}
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
					}
					
					@Override
					public void onFailed(Object obj) {
						chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as sendMsgText for type msg_type_list; the session keeps the list body and the
	 * list type.
	 */
	public void sendHotelList(final String roomJid,long roomID,final String messageBody,final String roomName){
		long clientTime = DateUtils.getCurrTime();
		final MultiChatMsgBean chatMsgBean = getChatInfoTo(roomJid,roomID,messageBody,"msg_type_list",roomName);
		chatMsgBean.setDate(clientTime);
		Message messageBean = getMessageBean(roomJid,roomID, messageBody, "msg_type_list", roomName);
		messageBean.setProperty("clientTime", clientTime);
		chatMsgBean.setMessageId(messageBean.getPacketID());
		int id = MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
		chatMsgBean.setId(id);
		updateSession(roomJid, roomID, messageBody, "msg_type_list", roomName);
		try {
			if(!XmppTools.isConnected()){
				
			}else{
				sendMsgText(roomJid,messageBean,new SendMultiMsgCallback() {
					@Override
					public void onSuccess(Object obj, boolean isError,String errorMsg ,
							String msgBody,long time,String historyServerMsgId) {
						if(isError){
							chatMsgBean.setBak2("1");
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						}else{
							chatMsgBean.setBak8(historyServerMsgId);
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						}
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
					}
					
					@Override
					public void onFailed(Object obj) {
						chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resends a stored list row. The in-memory status goes back to sending and the stored state to
	 * 0 before the connection check, so it changes even when nothing is sent. The send goes
	 * through the sendSharePoiMsg thread wrapper.
	 */
	public void reSendHotelList(final MultiChatMsgBean chatMsgBean){
		chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
		 MultiChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
		try {
			if(!XmppTools.isConnected()){
				
			}else{
				Message messageBean = getMessageBean(chatMsgBean.getRoomJid(),chatMsgBean.getRoomID(), 
						chatMsgBean.getContent(), "msg_type_list", chatMsgBean.getRoomName());
				// Reusing the stored message ID as the packet ID ties the server reply to this row
				// and lets receivers drop a repeat; the stored date is sent again as clientTime.
				messageBean.setPacketID(chatMsgBean.getMessageId());
				messageBean.setProperty("clientTime", chatMsgBean.getDate());
				sendSharePoiMsg(chatMsgBean.getRoomJid(),messageBean,new SendMultiMsgCallback() {
					@Override
					public void onSuccess(Object obj, boolean isError,String errorMsg ,
							String msgBody,long time,String historyServerMsgId) {
						if(isError){
							chatMsgBean.setBak2("1");
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						}else{
							chatMsgBean.setBak8(historyServerMsgId);
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						}
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
					}
					
					@Override
					public void onFailed(Object obj) {
						chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Same resend flow as reSendHotelList for share-app rows.
	 */
	public void reSendShareAppMsg(final MultiChatMsgBean chatMsgBean){
		chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
		 MultiChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
		try {
			if(!XmppTools.isConnected()){
				
			}else{
				Message messageBean = getMessageBean(chatMsgBean.getRoomJid(),chatMsgBean.getRoomID(), 
						chatMsgBean.getContent(), "msg_type_share_app", chatMsgBean.getRoomName());
				messageBean.setPacketID(chatMsgBean.getMessageId());
				messageBean.setProperty("clientTime", chatMsgBean.getDate());
				sendSharePoiMsg(chatMsgBean.getRoomJid(),messageBean,new SendMultiMsgCallback() {
					@Override
					public void onSuccess(Object obj, boolean isError,String errorMsg ,
							String msgBody,long time,String historyServerMsgId) {
						if(isError){
							chatMsgBean.setBak2("1");
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						}else{
							chatMsgBean.setBak8(historyServerMsgId);
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						}
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
					}
					
					@Override
					public void onFailed(Object obj) {
						chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public interface RecallCallBack{
		public void recallSuccess();
		public void recallFailed();
	}
	
	/**
	 * Recall: a msg_type_recall packet whose body is the ID of the message to withdraw, which
	 * receivers delete from their stores. No local row is written or changed here, and the outcome
	 * goes only to recallCallBack; when disconnected it gets no call at all.
	 */
	public void sendRecallMsg(final MultiChatMsgBean bean,final RecallCallBack recallCallBack){
		Message messageBean = getMessageBean(bean.getRoomJid(),bean.getRoomID(), 
				bean.getMessageId(), "msg_type_recall", bean.getRoomName());
		try {
			if(!XmppTools.isConnected()){
				
			}else{
				sendMsgText(bean.getRoomJid(), messageBean, new SendMultiMsgCallback(){

					@Override
					public void onSuccess(Object obj, boolean isError,
							String errorMsg, String msgBody, long time, String historyServerMsgId) {
						recallCallBack.recallSuccess();
					}

					@Override
					public void onFailed(Object obj) {
						recallCallBack.recallFailed();
					}
					
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Resends a stored text row under its original message ID and date, on its own thread.
	 */
	public void reSendMsgText(final MultiChatMsgBean chatMsgBean){
		chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
		 MultiChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
		try {
			if(!XmppTools.isConnected()){
				
			}else{
				Message messageBean = getMessageBean(chatMsgBean.getRoomJid(),chatMsgBean.getRoomID(), 
						chatMsgBean.getContent(), "msg_type_text", chatMsgBean.getRoomName());
				messageBean.setProperty("clientTime", chatMsgBean.getDate());
				messageBean.setPacketID(chatMsgBean.getMessageId());
				sendMsgText(chatMsgBean.getRoomJid(),messageBean,new SendMultiMsgCallback() {
					@Override
					public void onSuccess(Object obj, boolean isError,String errorMsg ,
							String msgBody,long time,String historyServerMsgId) {
						if(isError){
							chatMsgBean.setBak2("1");
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						}else{
							chatMsgBean.setBak8(historyServerMsgId);
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						}
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
					}

					@Override
					public void onFailed(Object obj) {
						chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Runs the upload-then-send work for images, videos and voice messages off the caller's
	 * thread; it is started in the constructor.
	 */
	private final LooperExecutor executor = new LooperExecutor();
	
	/**
	 * The lock only covers queuing the task, not the upload itself. Nothing is queued when
	 * disconnected.
	 */
	private synchronized void sendMsgImg(final MultiChatMsgBean bean,final Message messageBean,final SendMultiMsgCallback callback){
		try {
			if (XmppTools.isConnected()) {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						try
						{
							// The extension of the local media path names every upload key:
							// /p/a.jpg gives jpg and the keys fullPath.jpg, origPath.jpg and
							// thumbPath.jpg. A path with no dot gives index -1, so the whole path
							// becomes the extension.
							int index = bean.getMediaNativePath().lastIndexOf(".");
							String fileType = bean.getMediaNativePath().substring(index+1, bean.getMediaNativePath().length());
							Map<String,File> files = new HashMap<String,File>();
							if(!TextUtils.isEmpty(bean.getFullPhotoPath())){
								// The full-size photo is uploaded only when a full photo path was
								// stored.
								files.put( "fullPath"+"."+fileType, new File(bean.getFullPhotoPath()));
							}
							files.put("origPath"+"."+fileType, new File(bean.getMediaNativePath()));
							// With no stored thumbnail, one is generated into the cache directory
							// under a time-stamped thumb_ name before the upload.
							if(bean.getMediaThumbNativePath()== null){
								String thumbPath = Tools.getCachePicPath(SynoriaApplication.getInstance())+File.separator+"thumb_"+System.currentTimeMillis()+".jpeg";
								BitmapTools.generateMiddleBmp(bean.getMediaNativePath(),
										thumbPath,
										50,1024);
								files.put("thumbPath" + "." + fileType, new File(thumbPath));
							}else{
								files.put("thumbPath" + "." + fileType, new File(bean.getMediaThumbNativePath()));
							}
							// Uploads into the "groupchat" folder; the returned map is read with
							// the same keys as the input map.
							Map<String,String> fileUrls = AmazonS3Util.uploadFiles(files, "groupchat");
							// Every file must come back with a URL, otherwise failure is reported
							// and nothing is sent.
							if(fileUrls!=null && fileUrls.size() == files.size()){
								// The existing content JSON, with height and width from the public
								// sendMsgImg, gains type and URLs, plus the full photo URL and
								// size when a full photo was chosen, and becomes the packet body.
								JSONObject msgBody = new JSONObject(bean.getContent());
								msgBody.put("type", "msg_type_img");
								msgBody.put("imgUrl", fileUrls.get("origPath" + "." + fileType));
								msgBody.put("thumbUrl", fileUrls.get("thumbPath" + "." + fileType));
								if(!TextUtils.isEmpty(bean.getFullPhotoPath())){
									msgBody.put("originimgUrl", fileUrls.get("fullPath" + "." + fileType));
									msgBody.put("originimgSize", bean.getFullPhotoSize());
								}
								messageBean.setBody(msgBody.toString());
								sendMultiChatMsg(bean.getRoomJid(), messageBean, callback);
							}else{
								callback.onFailed(messageBean.getPacketID());
							}
						}catch(Exception e){
							e.printStackTrace();
						} 
						
					}
				});
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Uploads a video and its first-frame image on the executor, then sends a body with both URLs,
	 * the duration, the size and the first-frame dimensions. Exactly two URLs must come back,
	 * otherwise failure is reported.
	 */
	private void sendMsgVideo(final String roomJid,final String videoType,final String videoPath,final String firstFrameImgType,
			final String firstFrameImgPath,final Message messageBean,final SendMultiMsgCallback callback){
		try {
			if(XmppTools.isConnected()){
				executor.execute(new Runnable() {
					@Override
					public void run() {
						try
						{
							Map<String,File> files = new HashMap<String,File>();
							File videoFile = new File(videoPath);
							long fileSize = videoFile.length();
							files.put("videoPath" + "." + videoType, videoFile);
							files.put("firstFrameImgPath" + "." + firstFrameImgType, new File(firstFrameImgPath));
							Map<String,String> fileUrls = AmazonS3Util.uploadFiles(files, "groupchat");
							if(fileUrls!=null && fileUrls.size() == 2){
								JSONObject msgBody = new JSONObject();
								msgBody.put("type", "msg_type_video");
								msgBody.put("videoUrl", fileUrls.get("videoPath" + "." + videoType));
								msgBody.put("firstFrameThumbUrl", fileUrls.get("firstFrameImgPath" + "." + firstFrameImgType));
								// Metadata is best effort: an exception in this block is
								// swallowed, the fields already put stay in the body and the
								// message is still sent. The retriever is released either way.
								MediaMetadataRetriever mmr = new MediaMetadataRetriever();
								try {
									if (videoPath!= null){
										mmr.setDataSource(videoPath);
									}
									String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
									int width = 0,height=0;
									File thumbfile = new File(firstFrameImgPath);
									// Thumbnail width and height stay 0 when the first-frame file
									// is missing.
									if(thumbfile != null && thumbfile.exists()){
										BitmapFactory.Options opts = new BitmapFactory.Options();
										Bitmap bitmap = BitmapFactory.decodeFile(firstFrameImgPath,opts);
										width=bitmap.getWidth();
										height=bitmap.getHeight();
									}
									msgBody.put("videoDuration", duration);
									msgBody.put("videoSize", fileSize);
									msgBody.put("thumbWidth", width);
									msgBody.put("thumbHeight", height);
								} catch(Exception ex) {
								} finally {
									mmr.release();
								}
								// The body is set only after the uploads, so the packet sent to
								// the room already holds the URLs.
								messageBean.setBody(msgBody.toString());
								sendMultiChatMsg(roomJid, messageBean, callback);
							}else{
								callback.onFailed(messageBean.getPacketID());
							}
						}catch(Exception e){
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
	 * Sends a video whose files are already uploaded; the body is the row's content JSON plus type
	 * and both URLs. It writes no row and blocks the caller's thread during the wait for the
	 * server reply.
	 */
	public void sendMsgVideo(final MultiChatMsgBean bean,final String videoUrl,final String firstFrameUrl,
			final SendMultiMsgCallback callback){
		try {
			if (XmppTools.isConnected()) {
				    try
					{
						JSONObject msgBody = new JSONObject(bean.getContent());
						msgBody.put("type", "msg_type_video");
						msgBody.put("videoUrl", videoUrl);
						msgBody.put("firstFrameThumbUrl", firstFrameUrl);
					Message msgBean = getMessageBean(bean.getRoomJid(), bean.getRoomID(), "", "msg_type_video", bean.getRoomName());
					msgBean.setProperty("clientTime", bean.getDate());
					msgBean.setBody(msgBody.toString());
					if(SynoriaApplication.xmppConnection != null)
						sendMultiChatMsg(bean.getRoomJid(),msgBean,callback);
					}catch(JSONException e){
							e.printStackTrace();
					} 
			}
			} catch (XMPPException e1) {
				e1.printStackTrace();
			}
	}
	
	/**
	 * Sends a file message from an already uploaded URL, with the name and size in the body. It
	 * writes no row, takes its clientTime from bean, and blocks the caller's thread during the
	 * wait for the server reply.
	 */
	public void sendMsgFile(final MultiChatMsgBean bean,String roomJid,long roomId,
			String roomName,String fileUrl,String fileName,long fileSize,final SendMultiMsgCallback callback){
		try {
			if (XmppTools.isConnected()) {
				try
				{
					JSONObject msgBody = new JSONObject();
					msgBody.put("type", "msg_type_video");
					msgBody.put("fileUrl", fileUrl);
					msgBody.put("fileName", fileName);
					msgBody.put("fileSize", fileSize);
					Message msgBean = getMessageBean(roomJid, roomId, "", "msg_type_file", roomName);
					msgBean.setProperty("clientTime", bean.getDate());
					msgBean.setBody(msgBody.toString());
					if(SynoriaApplication.xmppConnection != null)
						sendMultiChatMsg(roomJid,msgBean,callback);
				}catch(JSONException e){
					e.printStackTrace();
				} 
			}
		} catch (XMPPException e1) {
			e1.printStackTrace();
		}
	}
	
	
	/**
	 * Before anything is sent, the row content is set to duration and size JSON, e.g.
	 * {"videoDuration":12,"videoSize":2048}, and stored. The upload and send then run on the
	 * executor, and on a plain success the content is replaced by the sent body, which holds the
	 * uploaded URLs.
	 */
	public void sendMsgVideo(final String roomJid,long roomID,String roomName,final String videoType,final String videoPath,
			final String firstFrameImgType,final String firstFrameImgPath,long duration){
		final MultiChatMsgBean chatMsgBean = getChatInfoTo(roomJid,roomID,"","msg_type_video",roomName);
		chatMsgBean.setMediaNativePath(videoPath);
		chatMsgBean.setMediaThumbNativePath(firstFrameImgPath);
		JSONObject msgBody = new JSONObject();
		// File size stays 0 when the video file does not exist.
		File videoFile = new File(videoPath);
		long fileSize = 0;
		if(videoFile != null && videoFile.exists()){
			fileSize = videoFile.length();
		}
		try {
			msgBody.put("videoDuration", duration);
			msgBody.put("videoSize", fileSize);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		chatMsgBean.setContent(msgBody.toString());
		Message messageBean = getMessageBean(roomJid,roomID,"", "msg_type_video", roomName);
		chatMsgBean.setMessageId(messageBean.getPacketID());
		int id = MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
		chatMsgBean.setId(id);
		// The session preview is the localized video label, not the JSON.
		updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(R.string.sChatVideo), "msg_type_text", roomName);
		try {
			if (XmppTools.isConnected()) {
				sendMsgVideo(roomJid,videoType,videoPath,firstFrameImgType,
						firstFrameImgPath,messageBean, new SendMultiMsgCallback() {
						@Override
						public void onSuccess(Object obj, boolean isError,String errorMsg ,
								String msgBody,long time,String historyServerMsgId) {
							if(isError){
								chatMsgBean.setBak2("1");
								chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
							}else{
								chatMsgBean.setBak8(historyServerMsgId);
								chatMsgBean.setContent(msgBody);
								chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
							}
							MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
						}

						@Override
						public void onFailed(Object obj) {
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
							MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
						}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void reSendMsgVideo(final MultiChatMsgBean chatMsgBean){
		chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
		 MultiChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
		try {
			if(!XmppTools.isConnected()){
				
			}else{
				Message messageBean = getMessageBean(chatMsgBean.getRoomJid(),chatMsgBean.getRoomID(), 
						"", "msg_type_video", chatMsgBean.getRoomName());
				messageBean.setProperty("clientTime", chatMsgBean.getDate());
				messageBean.setPacketID(chatMsgBean.getMessageId());
				String videoPath = chatMsgBean.getMediaNativePath();
				if(!TextUtils.isEmpty(videoPath)){
					if(videoPath.contains("http://"))
						reSendForwardMsg(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), chatMsgBean.getRoomName(), chatMsgBean);
					else{
						int index = videoPath.lastIndexOf(".");
						String videoType = videoPath.substring(index+1, videoPath.length());
						String firstFrameImgPath = chatMsgBean.getMediaThumbNativePath();
						int firstIndex = firstFrameImgPath.lastIndexOf(".");
						String firstFrameImgType = firstFrameImgPath.substring(firstIndex+1, firstFrameImgPath.length());
						sendMsgVideo(chatMsgBean.getRoomJid(),videoType,videoPath,firstFrameImgType,firstFrameImgPath,messageBean,new SendMultiMsgCallback() {
							@Override
							public void onSuccess(Object obj, boolean isError,String errorMsg ,
									String msgBody,long time,String historyServerMsgId) {
								if(isError){
									chatMsgBean.setBak2("1");
									chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
								}else{
									chatMsgBean.setBak8(historyServerMsgId);
									chatMsgBean.setContent(msgBody);
									chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
								}
								MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
							}
							
							@Override
							public void onFailed(Object obj) {
								chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
								MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
							}
						});
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Uploads one voice file, then sends a body with type, URL and duration. An empty URL reports
	 * failure; an exception is only printed.
	 */
	private void sendMsgVoice(final String roomJid,final String filePath,final long duration,final Message messageBean,final SendMultiMsgCallback callback){
		try {
			if(XmppTools.isConnected()){
				executor.execute(new Runnable() {
					@Override
					public void run() {
						try
						{
							// A single upload into the same groupchat folder; an empty or null URL
							// means it failed.
							String fileUrl = AmazonS3Util.uploadFile(new File(filePath), "groupchat");
							if(!TextUtils.isEmpty(fileUrl)){
								JSONObject msgBody = new JSONObject();
								msgBody.put("type", "msg_type_voice");
								msgBody.put("voiceUrl", fileUrl);
								msgBody.put("duration",duration);
								messageBean.setBody(msgBody.toString());
								sendMultiChatMsg(roomJid, messageBean, callback);
							}else{
								callback.onFailed(messageBean.getPacketID());
							}
						}catch(Exception e){
							e.printStackTrace();
						} 
						
					}
				});
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The stored content starts as duration JSON, e.g. 7 gives {"duration":7}, which
	 * reSendMsgVoice reads back. On a plain success it is replaced by the sent body carrying the
	 * URL.
	 */
	public void sendMsgVoice(final String roomJid,long roomID,String roomName,final String fileType,final String filePath,final long duration){
		long clientTime = DateUtils.getCurrTime();
		final MultiChatMsgBean chatMsgBean = getChatInfoTo(roomJid,roomID,"{\"duration\":"+duration+"}","msg_type_voice",roomName);
		chatMsgBean.setDate(clientTime);
		chatMsgBean.setMediaNativePath(filePath);
		Message messageBean = getMessageBean(roomJid,roomID,"", "msg_type_voice", roomName);
		chatMsgBean.setMessageId(messageBean.getPacketID());
		messageBean.setProperty("clientTime", clientTime);
		int id = MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
		chatMsgBean.setId(id);
		updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(R.string.sChatVoice), "msg_type_text", roomName);
		try {
			if (XmppTools.isConnected()) {
				sendMsgVoice(roomJid,filePath,duration,messageBean,new SendMultiMsgCallback() {
					@Override
					public void onSuccess(Object obj, boolean isError,String errorMsg ,
							String msgBody,long time,String historyServerMsgId) {
						if(isError){
							chatMsgBean.setBak2("1");
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						}else{
							chatMsgBean.setBak8(historyServerMsgId);
							chatMsgBean.setContent(msgBody);
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						}
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
					}
					
					@Override
					public void onFailed(Object obj) {
						chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Remote paths are resent as forwarded rows, and local files are uploaded again using the
	 * duration parsed from the stored content.
	 */
	public void reSendMsgVoice(final MultiChatMsgBean chatMsgBean){
		chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
		 MultiChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
		try {
			if(!XmppTools.isConnected()){
				
			}else{
				Message messageBean = getMessageBean(chatMsgBean.getRoomJid(),chatMsgBean.getRoomID(), 
						"", "msg_type_voice", chatMsgBean.getRoomName());
				messageBean.setPacketID(chatMsgBean.getMessageId());
				messageBean.setProperty("clientTime", chatMsgBean.getDate());
				String filePath = chatMsgBean.getMediaNativePath();
				if(!TextUtils.isEmpty(filePath)){
					if(filePath.contains("http://"))
						reSendForwardMsg(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), chatMsgBean.getRoomName(), chatMsgBean);
					else{
						int index = filePath.lastIndexOf(".");
						String fileType = filePath.substring(index+1, filePath.length());
						JSONObject jsonObj = null;
						try {
							jsonObj = new JSONObject(chatMsgBean.getContent());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						sendMsgVoice(chatMsgBean.getRoomJid(),filePath,jsonObj.optLong("duration"),messageBean,new SendMultiMsgCallback() {
							@Override
							public void onSuccess(Object obj, boolean isError,String errorMsg ,
									String msgBody,long time,String historyServerMsgId) {
								if(isError){
									chatMsgBean.setBak2("1");
									chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
								}else{
									chatMsgBean.setBak8(historyServerMsgId);
									chatMsgBean.setContent(msgBody);
									chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
								}
								MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
							}
							
							@Override
							public void onFailed(Object obj) {
								chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
								MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
							}
						});
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Opening a room marks its messages read, resets the session unread count and broadcasts
	 * db.chat.action.session so session lists refresh, then returns the stored records for the
	 * room and user.
	 */
	public List<MultiChatMsgBean> getChatMsgList(String roomJid,long toUserId) {
		
		MultiChatMsgBean bean = new MultiChatMsgBean();
		bean.setRoomJid(roomJid);
		bean.setToUserId(toUserId);
		bean.setIsReaded(Const.MESSAGE_READ);
		MultiChatOperDb.getInstance().updateUnreadToRead(bean);
		
		ChatSessionBean sessionBean = new ChatSessionBean();
		sessionBean.setRoomJid(roomJid);
		sessionBean.setToUserId(toUserId);
		sessionBean.setNotReadCount(0);
		MultiChatOperDb.getInstance().updateSessionUnreadToRead(sessionBean);
		Intent sessionIntent = new Intent();
		sessionIntent.setAction("db.chat.action.session");
		SynoriaApplication.getInstance().sendBroadcast(sessionIntent);
		return MultiChatOperDb.getInstance().getMultiChatRecordList(roomJid,toUserId);
		
	}
	
	/**
	 * Forwards a private or group message into this room. Type and content are copied from either
	 * bean kind, and a new row is stored with a fresh packet ID and sending status. The packet is
	 * then sent on the caller's thread with no upload, so the content JSON is sent as it stands.
	 */
	public void forwardMsg(String roomJid,long roomID,String roomName,Object msgBean){
		long clientTime = DateUtils.getCurrTime();
		MultiChatMsgBean chatMsgBean = new MultiChatMsgBean();
		chatMsgBean.setToUserId(SettingUtil.getInstance().getUserId());
		chatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
		chatMsgBean.setRoomName(roomName);
		chatMsgBean.setRoomID(roomID);
		chatMsgBean.setFromJid(roomJid);
		chatMsgBean.setIsComing(Const.MESSAGE_TYPE_SEND);
		chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
		chatMsgBean.setDate(clientTime);
		chatMsgBean.setIsReaded(Const.MESSAGE_UNREAD);
		int isComming = 0;
		String  imgPath = "",thumbPath = "";
		if(msgBean instanceof ChatMsgBean){
			ChatMsgBean tempChatMsgBean = (ChatMsgBean) msgBean;
			chatMsgBean.setType(tempChatMsgBean.getType());
			chatMsgBean.setContent(tempChatMsgBean.getContent());
			isComming = tempChatMsgBean.getIsComing();
			imgPath = tempChatMsgBean.getMediaNativePath();
			thumbPath = tempChatMsgBean.getMediaThumbNativePath();
		}else if(msgBean instanceof MultiChatMsgBean){
			MultiChatMsgBean tempMsgBean = (MultiChatMsgBean) msgBean;
			isComming = tempMsgBean.getIsComing();
			imgPath = tempMsgBean.getMediaNativePath();
			thumbPath = tempMsgBean.getMediaThumbNativePath();
			chatMsgBean.setType(tempMsgBean.getType());
			chatMsgBean.setContent(tempMsgBean.getContent());
		}

		// Only text, image, video, voice and shared-place types update the session preview; other
		// types leave it unchanged.
		if(chatMsgBean.getType().equals("msg_type_text")){
			updateSession(roomJid,roomID,chatMsgBean.getContent(),"msg_type_text",roomName);
		}else if(chatMsgBean.getType().equals("msg_type_img")){
			updateSession(roomJid,roomID,SynoriaApplication.getInstance().getString(R.string.sChatPicture),"msg_type_text",roomName);
		}else if(chatMsgBean.getType().equals("msg_type_video")){
			updateSession(roomJid,roomID,SynoriaApplication.getInstance().getString(R.string.sChatVideo),"msg_type_text",roomName);
		}else if(chatMsgBean.getType().equals("msg_type_voice")){
			updateSession(roomJid,roomID,SynoriaApplication.getInstance().getString(R.string.sChatVoice),"msg_type_text",roomName);
		}else if(chatMsgBean.getType().equals("msg_type_share_poi")){
			updateSession(roomJid,roomID,SynoriaApplication.getInstance().getString(R.string.sShare),"msg_type_text",roomName);
		}
		try {
			if(isComming == Const.MESSAGE_TYPE_ACCEPT){
				try {
					JSONObject jsonObj = new JSONObject(chatMsgBean.getContent());
					switch (chatMsgBean.getType()) {
					case "msg_type_img":{
						String thumbUrl = jsonObj.getString("thumbUrl");
						String imgUrl = jsonObj.getString("imgUrl");
						chatMsgBean.setMediaNativePath(imgUrl);
						chatMsgBean.setMediaThumbNativePath(thumbUrl);
					}
						break;
					case "msg_type_video":{
						chatMsgBean.setMediaNativePath(jsonObj.getString("videoUrl"));
						chatMsgBean.setMediaThumbNativePath(jsonObj.getString("firstFrameThumbUrl"));
					}
						break;
					case "msg_type_voice":{
						chatMsgBean.setMediaNativePath(jsonObj.getString("voiceUrl"));
					}
						break;
					case "msg_type_share_poi":

						break;
					case "msg_type_text":

						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(isComming == Const.MESSAGE_TYPE_SEND){
				chatMsgBean.setMediaNativePath(imgPath);
				chatMsgBean.setMediaThumbNativePath(thumbPath);
			}
			
			final Message messageBean = getMessageBean(roomJid,roomID,  
					chatMsgBean.getContent(), chatMsgBean.getType(), roomName);
			chatMsgBean.setMessageId(messageBean.getPacketID());
			messageBean.setProperty("clientTime", clientTime);
			int id = MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
			chatMsgBean.setId(id);
			// The send runs on the caller's thread here, unlike sendMsgText.
			if(XmppTools.isConnected()){
				sendMultiChatMsg(roomJid, messageBean, new SendMultiMsgCallback() {
					@Override
					public void onSuccess(Object obj, boolean isError,String errorMsg ,
							String msgBody,long time,String historyServerMsgId) {
						if(isError){
							chatMsgBean.setBak2("1");
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						}else{
							chatMsgBean.setBak8(historyServerMsgId);
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						}
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
					}
					
					@Override
					public void onFailed(Object obj) {
						chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
					}
				});
			}
		} catch (Exception e) {
			// Any exception while preparing or sending marks the row failed.
			e.printStackTrace();
			chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
			MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
		}
	}
	
	/**
	 * Resends a row exactly as stored, content and type unchanged, under its message ID and date;
	 * it serves forwarded media whose files are already remote. Unlike the other resend methods it
	 * marks the row failed when disconnected, and it blocks the caller's thread during the wait
	 * for the server reply.
	 */
	private void reSendForwardMsg(String roomJid,long roomID,String roomName,
			final MultiChatMsgBean chatMsgBean){
		chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
		MultiChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
		try {
			if(!XmppTools.isConnected()){
					chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
					MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
			}else{
				final Message messageBean = getMessageBean(roomJid,roomID, 
						chatMsgBean.getContent(), chatMsgBean.getType(), roomName);
				messageBean.setPacketID(chatMsgBean.getMessageId());
				messageBean.setProperty("clientTime", chatMsgBean.getDate());
				sendMultiChatMsg(roomJid, messageBean, new SendMultiMsgCallback() {
					@Override
					public void onSuccess(Object obj, boolean isError,String errorMsg ,
							String msgBody,long time,String historyServerMsgId) {
						
						if(isError){
							chatMsgBean.setBak2("1");
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						}else{
							chatMsgBean.setBak8(historyServerMsgId);
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						}
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
					}
					
					@Override
					public void onFailed(Object obj) {
						chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
			MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
		}
	}
	
	/**
	 * Thread wrapper like sendMsgText's, except that the connection is checked inside the new
	 * thread.
	 */
	private void sendSharePoiMsg(final String roomJid,final Message msgBean,final SendMultiMsgCallback callback ){
		new Thread(new Runnable() {
			@Override
			public void run() {
					try {
						if(XmppTools.isConnected()){
							sendMultiChatMsg(roomJid,msgBean, callback);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}).start();
	}
	
	/**
	 * Same flow as sendMsgText for shared places, with the body itself as the session preview
	 * under type msg_type_text.
	 */
	public void sendSharePoiMsg(final String roomJid,long roomID,final String messageBody,final String roomName){
		long clientTime = DateUtils.getCurrTime();
		final MultiChatMsgBean chatMsgBean = getChatInfoTo(roomJid,roomID,messageBody,"msg_type_share_poi",roomName);
		chatMsgBean.setDate(clientTime);
		Message messageBean = getMessageBean(roomJid,roomID, messageBody, "msg_type_share_poi", roomName);
		chatMsgBean.setMessageId(messageBean.getPacketID());
		messageBean.setProperty("clientTime", chatMsgBean.getDate());
		int id = MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
		chatMsgBean.setId(id);
		updateSession(roomJid, roomID, messageBody, "msg_type_text", roomName);
		try {
			if(!XmppTools.isConnected()){
			}else{
				sendSharePoiMsg(roomJid,messageBean,new SendMultiMsgCallback() {
					@Override
					public void onSuccess(Object obj, boolean isError,String errorMsg ,
							String msgBody,long time,String historyServerMsgId) {
						if(isError){
							chatMsgBean.setBak2("1");
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						}else{
							chatMsgBean.setBak8(historyServerMsgId);
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						}
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
					}
					
					@Override
					public void onFailed(Object obj) {
						chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resends a stored shared-place row under its original message ID and date.
	 */
	public void reSendSharePoiMsgText(final MultiChatMsgBean chatMsgBean){
		chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
		MultiChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
		try {
			if(!XmppTools.isConnected()){

			}else{
				Message messageBean = getMessageBean(chatMsgBean.getRoomJid(),chatMsgBean.getRoomID(), 
						chatMsgBean.getContent(), "msg_type_share_poi", chatMsgBean.getRoomName());
				messageBean.setPacketID(chatMsgBean.getMessageId());
				messageBean.setProperty("clientTime", chatMsgBean.getDate());
				sendSharePoiMsg(chatMsgBean.getRoomJid(),messageBean,new SendMultiMsgCallback() {
					@Override
					public void onSuccess(Object obj, boolean isError,String errorMsg ,
							String msgBody,long time,String historyServerMsgId) {
						if(isError){
							chatMsgBean.setBak2("1");
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						}else{
							chatMsgBean.setBak8(historyServerMsgId);
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						}
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
					}

					@Override
					public void onFailed(Object obj) {
						chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * The same thread wrapper, used for location messages.
	 */
	private void sendRealTimeLocation(final String roomJid,final Message msgBean,final SendMultiMsgCallback callback ){
		new Thread(new Runnable() {
			@Override
			public void run() {
					try {
						if(XmppTools.isConnected()){
							sendMultiChatMsg(roomJid,msgBean, callback);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}).start();
	}

	public interface RealTimeLocationCallBack{
		public void sendLocationSuccess();
		public void sendLocationFailure();
	}
	
	/**
	 * Sends a location update and stores it as a row; the session preview is the raw body with
	 * type msg_type_location. Every onSuccess, including one with isError set, marks the row sent
	 * before realTimeLocationCallBack is told.
	 */
	public void sendRealTimeLocation(final String roomJid,long roomID,final String messageBody,final String roomName,
									final RealTimeLocationCallBack realTimeLocationCallBack){
		final MultiChatMsgBean chatMsgBean = getChatInfoTo(roomJid,roomID,messageBody,"msg_type_location",roomName);
		final Message messageBean = getMessageBean(roomJid,roomID, messageBody, "msg_type_location", roomName);
		chatMsgBean.setMessageId(messageBean.getPacketID());
		int id = MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
		updateSession(roomJid, roomID, messageBody, "msg_type_location", roomName);
		chatMsgBean.setId(id);
		try {
			if(!XmppTools.isConnected()){
			}else{
				sendRealTimeLocation(roomJid, messageBean,new SendMultiMsgCallback() {
					@Override
					public void onSuccess(Object obj, boolean isError,String errorMsg ,
							String msgBody,long time,String historyServerMsgId) {
						chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						chatMsgBean.setBak8(historyServerMsgId);
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
						realTimeLocationCallBack.sendLocationSuccess();
					}
					
					@Override
					public void onFailed(Object obj) {
						chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
						realTimeLocationCallBack.sendLocationFailure();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Confirmation variant: it updates the session and sends, but stores no message row, so only
	 * realTimeLocationCallBack learns the outcome.
	 */
	public void confirmRealTimeLocation(final String roomJid,long roomID,final String messageBody,final String roomName,
			final RealTimeLocationCallBack realTimeLocationCallBack){
		final Message messageBean = getMessageBean(roomJid,roomID, messageBody, "msg_type_location", roomName);
		updateSession(roomJid, roomID, messageBody, "msg_type_location", roomName);
		try {
			if(!XmppTools.isConnected()){
			}else{
				sendRealTimeLocation(roomJid, messageBean,new SendMultiMsgCallback() {
					@Override
					public void onSuccess(Object obj, boolean isError,String errorMsg ,
							String msgBody,long time,String historyServerMsgId) {
						realTimeLocationCallBack.sendLocationSuccess();
					}
					
					@Override
					public void onFailed(Object obj) {
						realTimeLocationCallBack.sendLocationFailure();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resends every row the database reports as still sending, dispatching on type, and is
	 * synchronized so two calls cannot interleave their loops. Location, reserved, no-display,
	 * file and unknown types are skipped. Most resends start their own thread or executor task,
	 * but forwarded media rows send on this thread.
	 */
	public synchronized void reSendMultiMsgs() {
		List<MultiChatMsgBean> sendingMsgList = MultiChatOperDb.getInstance().findSendingMultiMsg();
		if (sendingMsgList != null && sendingMsgList.size() > 0) {
			for (MultiChatMsgBean msgBean : sendingMsgList) {
	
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
					reSendSharePoiMsgText(msgBean);
					break;
				case "msg_type_share_app":
					reSendShareAppMsg(msgBean);
					break;
				case "msg_type_list":
					reSendHotelList(msgBean);
					break;
				case "msg_type_location":
					
					break;
				case "msg_type_reserved_field":
				case "msg_type_nodisplay":
					break;
				default:
					break;
				}
	
			}
		}
	}
	
	/**
	 * The row stores the compressed path as its media path, the thumbnail path, and content JSON
	 * with height and width; the full-size source path and length are added only when the item
	 * asks for a full photo. Upload and send run on the executor through the private sendMsgImg.
	 */
	public void sendMsgImg(final String roomJid,long roomID,String roomName,ImageItem item){
		long clientTime = DateUtils.getCurrTime();
		final MultiChatMsgBean chatMsgBean = getChatInfoTo(roomJid,roomID,"","msg_type_img",roomName);
		chatMsgBean.setDate(clientTime);
		chatMsgBean.setMediaNativePath(item.getZipPath());
		chatMsgBean.setMediaThumbNativePath(item.getImageThumbPath());
		final Message messageBean = getMessageBean(roomJid,roomID, "", "msg_type_img", roomName);
		messageBean.setProperty("clientTime", chatMsgBean.getDate());
		chatMsgBean.setMessageId(messageBean.getPacketID());
		if(item.isbSendFullPhoto()){
			chatMsgBean.setFullPhotoPath(item.getSourcePath());
			chatMsgBean.setFullPhotoSize(item.getLength());
		}
		try {
			// Content example: an item 800 wide and 600 high gives {"height":600,"width":800},
			// which sendMsgImg later extends with URLs.
			JSONObject json = new JSONObject();
			json.put("height",item.getHeight());
			json.put("width",item.getWidth());
			chatMsgBean.setContent(json.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		int id = MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
		chatMsgBean.setId(id);
		// The session preview is the localized picture label.
		updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(R.string.sChatPicture), "msg_type_text", roomName);
		try {
			if(!XmppTools.isConnected()){
			}else{
				sendMsgImg(chatMsgBean,messageBean,new SendMultiMsgCallback() {
					@Override
					public void onSuccess(Object obj, boolean isError,String errorMsg ,
							String msgBody,long time,String historyServerMsgId) {
						if(isError){
							chatMsgBean.setBak2("1");
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						}else{
							chatMsgBean.setBak8(historyServerMsgId);
							chatMsgBean.setContent(msgBody);
							chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
						}
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
					}
					
					@Override
					public void onFailed(Object obj) {
						chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
						MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resends an image row. Remote paths go through reSendForwardMsg; local ones are uploaded
	 * again by the private sendMsgImg, which reads paths and content from the row itself. The
	 * packet keeps the row's type, message ID and date.
	 */
	public void reSendMsgImg(final MultiChatMsgBean chatMsgBean){
		chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
		MultiChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
		try {
			if(!XmppTools.isConnected()){
			}else{
				Message messageBean = getMessageBean(chatMsgBean.getRoomJid(),chatMsgBean.getRoomID(), "", chatMsgBean.getType(), chatMsgBean.getRoomName());
				messageBean.setProperty("clientTime", chatMsgBean.getDate());
				messageBean.setPacketID(chatMsgBean.getMessageId());
				String filePath = chatMsgBean.getMediaNativePath();
				if(!TextUtils.isEmpty(filePath)){
					if(filePath.contains("http://"))
						reSendForwardMsg(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), chatMsgBean.getRoomName(), chatMsgBean);
					else{
						int index = filePath.lastIndexOf(".");
						String fileType = filePath.substring(index+1, filePath.length());
						sendMsgImg(chatMsgBean,messageBean,new SendMultiMsgCallback() {
							@Override
							public void onSuccess(Object obj, boolean isError,String errorMsg ,
									String msgBody,long time,String historyServerMsgId) {
								if(isError){
									chatMsgBean.setBak2("1");
									chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
								}else{
									chatMsgBean.setBak8(historyServerMsgId);
									chatMsgBean.setContent(msgBody);
									chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
								}
								MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
							}
							
							@Override
							public void onFailed(Object obj) {
								chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
								MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
							}
						});
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
