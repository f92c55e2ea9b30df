/*
 * Fetches chat history from the server through XMPP IQ requests in the "com.synoria.history"
 * namespace and stores the returned messages and sessions in the local one-to-one, group and
 * call-center databases. It also deletes messages both locally and on the server. Each network
 * call builds a history element whose action attribute picks the operation, waits for the reply
 * with the same packet id, and returns the raw result string. The parse methods turn that JSON
 * array into message beans and write each new one to its database as they go, so the get*Records
 * methods discard the parsed lists and read the page back from the database. getSessionHistory
 * applies the same pattern to the contact list: it creates any missing session rows, stores their
 * messages and broadcasts a refresh.
 */
package com.synoria.chat.logic;

import android.content.Intent;
import android.text.TextUtils;

import com.synoria.chat.synoriaIQ.HistoryIQ;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.CallcenterChatOperDb;
import com.synoria.db.ChatOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.VersionDef;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.synoria.chat.utils.Const;

public class HistoryRecordLogic {
	
	/**
	 * Lazily created shared instance, and the only state the class holds.
	 */
	public static HistoryRecordLogic instance;
	private HistoryRecordLogic(){
		
	}
	
	public static HistoryRecordLogic getInstance(){
		if(instance == null){
			syncInit();
		}
		return instance;
	}
	
	/**
	 * getInstance tests the field without a lock and only this method takes the class lock; the
	 * second null check stops two threads that both saw null from creating two objects.
	 */
	private static synchronized void syncInit(){
		if(instance == null){
			instance = new HistoryRecordLogic();
		}
	}
	
	/**
	 * Sends a getMessage request and returns the server's result string. It returns null when not
	 * connected, when the reply has an error or none is collected, or when sending throws
	 * XMPPException. The arguments become the limit, from, type and size fields of the JSON
	 * payload. Callers in this class pass their currentSize as limit and their own type argument
	 * as size, with type 1 for one-to-one rooms and 2 for group and call-center rooms.
	 */
	public String getHistoryRecords(int timestap, String rid, final int type, int pageSize){
		String jsonStr = null;
		
		try {
			if(XmppTools.isConnected()){
				
				// If a put throws, the exception is only printed and the request still goes out
				// with the fields added so far.
				final JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("limit", timestap);
					jsonObject.put("from", rid);
					jsonObject.put("type", type);
					jsonObject.put("size", pageSize);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The JSON text travels as the character content of the history element; the
				// action attribute tells the server which operation to run.
				IQ iq = new IQ() {
					@Override
					public String getChildElementXML() {
						StringBuffer buf = new StringBuffer();
						buf.append("<" + "history");
						buf.append(" xmlns=\"com.synoria.history\" action=\"getMessage\">");
						buf.append(jsonObject.toString());
						buf.append("</" + "history" + ">");
						return buf.toString();
					}
				};

				iq.setType(IQ.Type.GET);
				iq.setFrom(SynoriaApplication.xmppConnection.getUser());
				// The collector is registered before sendPacket so that a fast reply carrying this
				// packet id is not missed; cancel afterwards unregisters it from the connection.
				PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(
						iq.getPacketID()));
				SynoriaApplication.xmppConnection.sendPacket(iq);

				// The cast expects the connection to parse replies in this namespace into
				// HistoryIQ.
				HistoryIQ response = (HistoryIQ) collector.nextResult(0);
				collector.cancel();

				if (response != null && response.getError() == null) {
					jsonStr = response.getResult();
				}  
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return jsonStr;
	}
	
	/**
	 * Parses a JSON array of one-to-one records, storing each one through parseSingleRecord. It
	 * returns null for an empty array or for text that is not a JSON array. Records that
	 * parseSingleRecord returns null for are left out of the list.
	 */
	public List<ChatMsgBean> parseSingleHistorys(String jsonStr){
		List<ChatMsgBean> list = null;
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			if(jsonArray != null && jsonArray.length() > 0){
				list = new ArrayList<>();
				int len = jsonArray.length();
				for(int i = 0; i < len; i++){
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					ChatMsgBean chatMsgBean = parseSingleRecord(jsonObject);
					if(chatMsgBean != null){
						list.add(chatMsgBean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Builds a ChatMsgBean from one server record and inserts it only when no row with its
	 * clientmsgid exists, so fetching the same page twice stores each message once. Returns null
	 * when properties is missing or not a JSON object: optString gives "" and the JSONObject
	 * constructor then throws.
	 */
	public ChatMsgBean parseSingleRecord(JSONObject jsonOjbect){
		String clientMsgId = jsonOjbect.optString("clientmsgid");
		String content = jsonOjbect.optString("content");
		long createTime = jsonOjbect.optLong("createtime");
		String id = jsonOjbect.optString("id");
		String to = jsonOjbect.optString("to");
		String from = jsonOjbect.optString("from");
		
		String properties = jsonOjbect.optString("properties");

		String msgType = "";
		String fromNickName = "";
		String fromImgUrl = "";
		try {
			JSONObject propertiesJsonObj = new JSONObject(properties);
			long clientTime = propertiesJsonObj.optLong("clientTime", 0);
			msgType = propertiesJsonObj.optString("msgType");
			fromNickName = propertiesJsonObj.optString("fromNickName");
			fromImgUrl = propertiesJsonObj.optString("fromImgUrl");
			ChatMsgBean chatMsgBean = new ChatMsgBean();
			chatMsgBean.setContent(content);
			chatMsgBean.setType(msgType);
			chatMsgBean.setBak8(id);
			chatMsgBean.setMessageId(clientMsgId);
			// The local user is always recorded as the to-side; direction lives in isComing and
			// the other party goes into fromUserId whichever side sent the message.
			chatMsgBean.setToUserId(SettingUtil.getInstance().getUserId());
			chatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
			chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
			// a recall message carries the recalled message id as its content
			if (msgType.equals("msg_type_recall"))
				chatMsgBean.setMessageId(content);
			// The user id is the JID part before "@", so a from of "1001@host" gives 1001. When it
			// equals the local user id, the user sent the record and the peer id comes from to
			// instead. A part that is not numeric makes parseLong throw NumberFormatException,
			// which this method does not catch.
			if(Long.parseLong(from.split("@")[0]) == SettingUtil.getInstance().getUserId()){
				chatMsgBean.setIsComing(Const.MESSAGE_TYPE_SEND);
				chatMsgBean.setFromUserId(Long.parseLong(to.split("@")[0]));
				chatMsgBean.setFromUserNickName("");
				// Messages the user sent keep the client time with no comparison.
				chatMsgBean.setTime(clientTime);
			}else{
				chatMsgBean.setIsComing(Const.MESSAGE_TYPE_ACCEPT);
				chatMsgBean.setFromUserId(Long.parseLong(from.split("@")[0]));
				chatMsgBean.setFromUserNickName(fromNickName);
				chatMsgBean.setIsReaded(Const.MESSAGE_READ);
				chatMsgBean.setFromUserImgUrl(fromImgUrl);
				// prefer the server time when the client clock is off by more than five minutes
				if(Math.abs(createTime - clientTime) > 1000 * 60 * 5){
					chatMsgBean.setTime(createTime);
				}else{
					chatMsgBean.setTime(clientTime);
				}
			}
			// The existence check uses clientmsgid even for recall records, whose bean messageId
			// was replaced with content, so for those the lookup key and the stored messageId
			// differ.
			if(!ChatOperDb.getInstance().isExistChatMsgByMessageId(clientMsgId)){
				ChatOperDb.getInstance().insertChatMsgNorefresh(chatMsgBean);
			}
			return chatMsgBean;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Same flow as parseSingleHistorys, but for group rooms through parseMultiRecord, with the
	 * same null results.
	 */
	public List<MultiChatMsgBean> parseMultiHistorys(String jsonStr){
		List<MultiChatMsgBean> list = null;
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			if(jsonArray != null && jsonArray.length() > 0){
				list = new ArrayList<>();
				int len = jsonArray.length();
				for(int i = 0; i < len; i++){
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					MultiChatMsgBean chatMsgBean = parseMultiRecord(jsonObject);
					if(chatMsgBean != null){
						list.add(chatMsgBean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Like parseSingleRecord, but it also reads roomName and roomId from properties, keeps the
	 * full from JID and marks the record read in both directions. It returns null when properties
	 * cannot be parsed.
	 */
	public MultiChatMsgBean parseMultiRecord(JSONObject jsonObject){
		String clientMsgId = jsonObject.optString("clientmsgid");
		String content = jsonObject.optString("content");
		long  createTime = jsonObject.optLong("createtime");
		String id = jsonObject.optString("id");
		String to = jsonObject.optString("to");
		String from = jsonObject.optString("from");
		
		String properties = jsonObject.optString("properties");

		String msgType = "";
		String fromNickName = "";
		String fromImgUrl = "";
		String roomName = "";
		Long roomId = 0L;
		try {
			JSONObject propertiesJsonObj = new JSONObject(properties);
			long clientTime = propertiesJsonObj.optLong("clientTime",0);
			msgType = propertiesJsonObj.optString("msgType");
			fromNickName = propertiesJsonObj.optString("fromNickName");
			fromImgUrl = propertiesJsonObj.optString("fromImgUrl");
			roomName = propertiesJsonObj.optString("roomName");
			roomId = propertiesJsonObj.optLong("roomId");
			
			MultiChatMsgBean multiChatMsgBean = new MultiChatMsgBean();
			multiChatMsgBean.setBak8(id);
			multiChatMsgBean.setMessageId(clientMsgId);
			if (msgType.equals("msg_type_recall"))
				multiChatMsgBean.setMessageId(content);
			multiChatMsgBean.setToUserId(SettingUtil.getInstance().getUserId());
			multiChatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
			multiChatMsgBean.setRoomID(roomId);
			multiChatMsgBean.setRoomName(roomName);
			multiChatMsgBean.setFromJid(from);
			multiChatMsgBean.setContent(content);
			multiChatMsgBean.setIsReaded(Const.MESSAGE_READ);
			multiChatMsgBean.setType(msgType);
			multiChatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
			// Group senders follow the "/" in from: "room@conf/1001@host" splits to "1001@host"
			// and then to 1001. A from without "/" makes index 1 throw
			// ArrayIndexOutOfBoundsException, which is not caught here.
			if(Long.parseLong(from.split("/")[1].split("@")[0]) == SettingUtil.getInstance().getUserId()){
				multiChatMsgBean.setIsComing(Const.MESSAGE_TYPE_SEND);
				multiChatMsgBean.setDate(clientTime);
			}else{
				multiChatMsgBean.setIsComing(Const.MESSAGE_TYPE_ACCEPT);
				multiChatMsgBean.setFromUserImgUrl(fromImgUrl);
				multiChatMsgBean.setFromUserNickName(fromNickName);
				// Same five-minute rule as one-to-one records: a difference above 300000 ms
				// switches received messages to the server time.
				if(Math.abs(createTime - clientTime) > 1000 * 60 * 5) {
					multiChatMsgBean.setDate(createTime);
				}else{
					multiChatMsgBean.setDate(clientTime);
				}
			}
			if(!MultiChatOperDb.getInstance().isExistChatMsgByMessageId(clientMsgId)){
				MultiChatOperDb.getInstance().insertMultiChatMsgNorefresh(multiChatMsgBean);
			}
			return multiChatMsgBean;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * Call-center counterpart of parseMultiHistorys, using parseCallcenterRecord.
	 */
	public List<CallCenterChatMsgBean> parseCallcenterHistorys(String jsonStr){
		List<CallCenterChatMsgBean> list = null;
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			if(jsonArray != null && jsonArray.length() > 0){
				list = new ArrayList<>();
				int len = jsonArray.length();
				for(int i = 0; i < len; i++){
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					CallCenterChatMsgBean chatMsgBean = parseCallcenterRecord(jsonObject);
					if(chatMsgBean != null){
						list.add(chatMsgBean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds a call-center record: the group fields plus reply metadata and senderRole. The bean
	 * is assigned only after properties parse, so a missing or invalid properties field still
	 * returns null.
	 */
	public CallCenterChatMsgBean parseCallcenterRecord(JSONObject jsonObject){
		CallCenterChatMsgBean multiChatMsgBean = null;
		String clientMsgId = jsonObject.optString("clientmsgid");
		String content = jsonObject.optString("content");
		long  createTime = jsonObject.optLong("createtime");
		String id = jsonObject.optString("id");
		String to = jsonObject.optString("to");
		String from = jsonObject.optString("from");

		String properties = jsonObject.optString("properties");

		String msgType = "";
		String fromNickName = "";
		String fromImgUrl = "";
		String roomName = "";
		Long roomId = 0L;
		boolean bIsReplyMsg;
		try {
			JSONObject propertiesJsonObj = new JSONObject(properties);
			long clientTime = propertiesJsonObj.optLong("clientTime",0);
			msgType = propertiesJsonObj.optString("msgType");
			fromNickName = propertiesJsonObj.optString("fromNickName");
			fromImgUrl = propertiesJsonObj.optString("fromImgUrl");
			roomName = propertiesJsonObj.optString("roomName");
			roomId = propertiesJsonObj.optLong("roomId");
			try {
				// optInt returns 0 when isReplyMsg is absent or not numeric, so only a nonzero
				// number marks a reply: 1 gives true and "yes" gives false.
				bIsReplyMsg = propertiesJsonObj.optInt("isReplyMsg", 0) == 0 ? false : true;
			}catch (Exception e){
				bIsReplyMsg = false;
			}
			// optLong and optInt default to 0 and optString to "" for missing fields, so a record
			// with no reply data stores user id 0 and an empty nickname.
			long replyUserId = propertiesJsonObj.optLong("replyUserId");
			String replyNickName = propertiesJsonObj.optString("replyNickName");
			int senderRole = propertiesJsonObj.optInt("senderRole");
			multiChatMsgBean = new CallCenterChatMsgBean();
			multiChatMsgBean.setBak8(id);
			multiChatMsgBean.setMessageId(clientMsgId);
			if (msgType.equals("msg_type_recall"))
				multiChatMsgBean.setMessageId(content);
			multiChatMsgBean.setToUserId(SettingUtil.getInstance().getUserId());
			multiChatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
			multiChatMsgBean.setRoomID(roomId);
			multiChatMsgBean.setRoomName(roomName);
			multiChatMsgBean.setFromJid(from);
			multiChatMsgBean.setContent(content);
			multiChatMsgBean.setIsReaded(Const.MESSAGE_READ);
			multiChatMsgBean.setType(msgType);
			multiChatMsgBean.setReplyMsg(bIsReplyMsg);
			multiChatMsgBean.setReplyUserId(replyUserId);
			multiChatMsgBean.setReplyNickName(replyNickName);
			multiChatMsgBean.setSenderRole(senderRole);
			multiChatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
			if(Long.parseLong(from.split("/")[1].split("@")[0]) == SettingUtil.getInstance().getUserId()){
				multiChatMsgBean.setIsComing(Const.MESSAGE_TYPE_SEND);
				multiChatMsgBean.setDate(clientTime);
			}else{
				multiChatMsgBean.setIsComing(Const.MESSAGE_TYPE_ACCEPT);
				multiChatMsgBean.setFromUserImgUrl(fromImgUrl);
				multiChatMsgBean.setFromUserNickName(fromNickName);
				if(Math.abs(createTime - clientTime) > 1000 * 60 * 5) {
					multiChatMsgBean.setDate(createTime);
				}else{
					multiChatMsgBean.setDate(clientTime);
				}
			}
			if(!CallcenterChatOperDb.getInstance().isExistChatMsgByMessageId(clientMsgId)){
				CallcenterChatOperDb.getInstance().insertCallcenterMsgNorefresh(multiChatMsgBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return multiChatMsgBean;
	}



	
	/**
	 * Fetches one page of one-to-one history, stores it, then returns the page read from
	 * ChatOperDb. The list returned by the server step is ignored, so a result comes back even
	 * when offline or when the request returns nothing. For example, roomId 1001 gives the rid
	 * "1001@" followed by VersionDef.XMPP_SERVICE_NAME.
	 */
	public List<ChatMsgBean> getSingleRecords(int currentSize, long roomId, int type){
		String jsonStr = getHistoryRecords(currentSize, roomId + "@" + VersionDef.XMPP_SERVICE_NAME, 1, type);
		if (!TextUtils.isEmpty(jsonStr)){
			parseSingleHistorys(jsonStr);
		}
		return ChatOperDb.getInstance().getChatRecordListByTime(roomId, SettingUtil.getInstance().getUserId(), currentSize,type);
	}
	
	/**
	 * Group version: roomId is sent as the rid unchanged, with request type 2.
	 */
	public List<MultiChatMsgBean> getGroupRecords(int currentSize,String roomId, int type){
		String jsonStr = getHistoryRecords(currentSize, roomId, 2, type);
		if (!TextUtils.isEmpty(jsonStr)){
			parseMultiHistorys(jsonStr);
		}
		return MultiChatOperDb.getInstance().getMultiChatRecordListByPage(roomId, SettingUtil.getInstance().getUserId(), currentSize, type);
	}

	/**
	 * Sends the same request type 2 as group rooms; only the parser and the database read
	 * afterwards differ.
	 */
	public List<CallCenterChatMsgBean> getCallcenterRecords(int currentSize,String roomId, int type){
		String jsonStr = getHistoryRecords(currentSize, roomId, 2, type);
		if (!TextUtils.isEmpty(jsonStr)){
			parseCallcenterHistorys(jsonStr);
		}
		return CallcenterChatOperDb.getInstance().getCallcenterListByPage(roomId, SettingUtil.getInstance().getUserId(), currentSize, type);
	}
	
	/**
	 * Asks the server to delete the message whose server id is id. Returns true only when the
	 * reply result is exactly "true", and false when offline, on an error reply, with no reply or
	 * on XMPPException.
	 */
	public boolean delHistoryRecord(final String id){
		boolean result = false;
		try {
			if(XmppTools.isConnected()){
				IQ iq = new IQ() {
					@Override
					public String getChildElementXML() {
						StringBuffer buf = new StringBuffer();
						buf.append("<" + "history");
						buf.append(" xmlns=\"com.synoria.history\" action=\"delMessage\">");
						// JSONObject.quote adds quotes and escapes the id, so the payload stays
						// one JSON object such as {"servermsgid":"abc"}.
						buf.append("{\"servermsgid\":" + JSONObject.quote(id) + "}");
						buf.append("</" + "history" + ">");
						return buf.toString();
					}
				};

				iq.setType(IQ.Type.GET);
				iq.setFrom(SynoriaApplication.xmppConnection.getUser());
				PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(
						iq.getPacketID()));
				SynoriaApplication.xmppConnection.sendPacket(iq);

				HistoryIQ response = (HistoryIQ) collector.nextResult(0);
				collector.cancel();

				if (response != null && response.getError() == null) {
					String jsonStr = response.getResult();
					result = "true".equals(jsonStr);
				}  
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Deletes the local row first, using the table that matches type ("chat", "groupChat" or
	 * "callcenterChat"; other values skip this step), then deletes the server copy when id is
	 * non-empty. The result comes only from the server call. An empty id returns true after the
	 * local delete alone, and a false server result still leaves the local row deleted.
	 */
	public boolean delHistoryRecord(final String type, final int unreadedId, final String id){
		boolean isDeleted = true;
		switch (type) {
		case "chat":
			ChatOperDb.getInstance().delChatMsgByIdNoRefresh(unreadedId);
			break;
		case "groupChat":
			MultiChatOperDb.getInstance().deleteMultiMsgByIdNoRefresh(unreadedId);
			break;
			case "callcenterChat":
				CallcenterChatOperDb.getInstance().deleteCallcenterMsgByIdNoRefresh(unreadedId);
				break;
		default:
			break;
		}
		
		if(!TextUtils.isEmpty(id)){
			isDeleted = delHistoryRecord(id);
		}
		return isDeleted;
	}
	
	/**
	 * Sends a getContacts request with an empty history element and returns the raw result, or
	 * null under the same conditions as getHistoryRecords.
	 */
	public String getSessionHistoryRecords(){
		String jsonStr = null;
		try {
			
			if(XmppTools.isConnected()){
				IQ iq = new IQ() {
					@Override
					public String getChildElementXML() {
						StringBuffer buf = new StringBuffer();
						buf.append("<" + "history");
						buf.append(" xmlns=\"com.synoria.history\" action=\"getContacts\">");
						buf.append("</" + "history" + ">");
						return buf.toString();
					}
				};

				iq.setType(IQ.Type.GET);
				iq.setFrom(SynoriaApplication.xmppConnection.getUser());
				PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(
						iq.getPacketID()));
				SynoriaApplication.xmppConnection.sendPacket(iq);

				HistoryIQ response = (HistoryIQ) collector.nextResult(0);
				collector.cancel();

				if (response != null && response.getError() == null) {
					jsonStr = response.getResult();
				}  
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return jsonStr;
	}
	
	/**
	 * Restores the session list. For each contact entry it ensures a session row exists, stores
	 * the embedded historyMsg array through the matching parser, and broadcasts
	 * db.chat.action.session so that listeners reload. Entries whose type is not one of the three
	 * lowercase keys below are skipped with no broadcast.
	 */
	public void getSessionHistory(){
		String jsonStr = getSessionHistoryRecords();
		if (!TextUtils.isEmpty(jsonStr)){
			try {
				JSONArray jsonArray = new JSONArray(jsonStr);
				if(jsonArray != null && jsonArray.length() > 0){
					int len = jsonArray.length();
					String type;
					String historyMsgArr;
					String rid;
					long roomId;
					String roomName;
					for(int i = 0; i < len; i++){
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						type = jsonObject.optString("type");
						historyMsgArr = jsonObject.optJSONArray("historyMsg").toString();
						// A new intent per entry gives one broadcast per recognised entry, sent
						// only after that entry's messages are stored.
						final Intent sessionIntent = new Intent();
						sessionIntent.setAction("db.chat.action.session");
						switch (type) {
						case "chat":
							rid = jsonObject.optString("rid");
							// The existence check keys on the peer id before "@" plus the local
							// user. A new session holds only the ids, chat type and placeholder
							// type msg_type_text; the messages are added by the parse call below.
							if(!ChatOperDb.getInstance().isExistSession(Long.parseLong(rid.split("@")[0]), SettingUtil.getInstance().getUserId())){
								ChatSessionBean chatSessionBean = new ChatSessionBean();
								chatSessionBean.setChatType("chat");
								chatSessionBean.setToUserId(SettingUtil.getInstance().getUserId());
								chatSessionBean.setFromUserId(Long.parseLong(rid.split("@")[0]));
								chatSessionBean.setType("msg_type_text");
								ChatOperDb.getInstance().insertOrUpdateSession(chatSessionBean);
							}
							parseSingleHistorys(historyMsgArr);
							SynoriaApplication.getInstance().sendBroadcast(sessionIntent);
							break;
						// The incoming key is lowercase "groupchat", but the stored chatType is
						// "groupChat", which is the key delHistoryRecord expects.
						case "groupchat":
							rid = jsonObject.optString("rid");
							roomId = jsonObject.optLong("roomId");
							roomName = jsonObject.optString("roomName");
							if(!MultiChatOperDb.getInstance().isExitSession(rid, SettingUtil.getInstance().getUserId())){
								ChatSessionBean multiChatSessionBean = new ChatSessionBean();
								multiChatSessionBean.setRoomID(roomId);
								multiChatSessionBean.setFromJid(rid);
								multiChatSessionBean.setRoomName(roomName);
								multiChatSessionBean.setToUserId(SettingUtil.getInstance().getUserId());
								multiChatSessionBean.setType("msg_type_text");
								multiChatSessionBean.setIsdispose("0");
								multiChatSessionBean.setChatType("groupChat");
								MultiChatOperDb.getInstance().insertOrUpdateMultiSession(multiChatSessionBean);
							}
							parseMultiHistorys(historyMsgArr);
							SynoriaApplication.getInstance().sendBroadcast(sessionIntent);
							break;
							// Call-center sessions are checked and stored through MultiChatOperDb
							// with chatType callcenterChat, while their messages go to
							// CallcenterChatOperDb through parseCallcenterHistorys.
							case "callcenterchat":
								rid = jsonObject.optString("rid");
								roomId = jsonObject.optLong("roomId");
								roomName = jsonObject.optString("roomName");
								if(!MultiChatOperDb.getInstance().isExitSession(rid, SettingUtil.getInstance().getUserId())){
									ChatSessionBean multiChatSessionBean = new ChatSessionBean();
									multiChatSessionBean.setRoomID(roomId);
									multiChatSessionBean.setFromJid(rid);
									multiChatSessionBean.setRoomName(roomName);
									multiChatSessionBean.setToUserId(SettingUtil.getInstance().getUserId());
									multiChatSessionBean.setType("msg_type_text");
									multiChatSessionBean.setIsdispose("0");
									multiChatSessionBean.setChatType("callcenterChat");
									MultiChatOperDb.getInstance().insertOrUpdateMultiSession(multiChatSessionBean);
								}
								parseCallcenterHistorys(historyMsgArr);
								SynoriaApplication.getInstance().sendBroadcast(sessionIntent);
								break;
						default:
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
