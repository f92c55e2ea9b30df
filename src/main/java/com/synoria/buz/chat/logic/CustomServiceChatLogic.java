/*
 * Runs the customer-service chat over XMPP for the logged-in user: it fetches the list of service
 * rooms, builds and sends outgoing messages, keeps a local copy of each with its send state, and
 * turns incoming messages into stored rows, chat-list sessions and alerts. Each new-message path
 * (text, image, voice, video, file, share, forward) first stores a CustomServiceMsgBean and writes
 * a SessionBean marked as sending. It then sends an XMPP Message on a background thread, and a
 * SendMsgCallback marks both records as sent or failed. Media paths upload to S3 first and send a
 * JSON body of the resulting URLs. Resends reuse the stored message id as the packet id, so the
 * server's reply still matches the local row.
 */
package com.synoria.buz.chat.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.synoria.buz.R;
import com.synoria.buz.chat.beans.CustomServiceMsgBean;
import com.synoria.buz.chat.beans.SessionBean;
import com.synoria.buz.chat.db.CustomServiceChatOperDb;
import com.synoria.buz.chat.db.SessionOperDb;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.receivers.ClickChatNotificationReciver;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.utils.BitmapTools;
import com.synoria.chat.utils.LooperExecutor;
import com.synoria.chat.utils.XmppTools;
import com.synoria.map.bean.ImageItem;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.AmazonS3Util;
import com.lidroid.xutils.BitmapUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.synoria.buz.utils.Consts;

/**
 * Reached only through getInstance, so every caller shares one executor and one notification
 * field.
 */
public class CustomServiceChatLogic {

    /**
     * Set lazily by syncInit under the class lock; getInstance reads it without a lock.
     */
    public static CustomServiceChatLogic instance;
    /**
     * Started once in the constructor. Image and voice uploads and the start of each video upload
     * are queued on it with execute.
     */
    private final LooperExecutor executor = new LooperExecutor();
    /**
     * Holds the most recently built notification; showSession replaces it on each call, and only
     * that method's notify call reads it.
     */
    private Notification mNotification;

    /**
     * Private so instances come only from syncInit. The executor is started here, before any send
     * method can queue work on it.
     */
    private CustomServiceChatLogic() {
        executor.requestStart();
    }

    /**
     * Double-checked lazy creation: once the instance exists, the unlocked null test skips the
     * lock. Before that, syncInit repeats the test under the lock, so two racing first callers do
     * not each build an instance with its own executor.
     */
    public static CustomServiceChatLogic getInstance() {
        if (instance == null) syncInit();
        return instance;
    }

    private static synchronized void syncInit() {
        // The second check covers a caller that passed the outer test while another thread was
        // already building the instance.
        if (instance == null) {
            instance = new CustomServiceChatLogic();
        }
    }

    /**
     * Synchronously asks the server for the call-center rooms and parses the jsonStr property of
     * the reply. It returns the parsed list, or an empty list when the callcenters array is
     * missing or empty. It returns null when not connected, on timeout, on an IQ error (after a
     * network-error toast), on an empty jsonStr or on a JSON parse failure. It blocks the calling
     * thread for up to the Smack packet reply timeout.
     */
    public List<CallCenterRoomBean> worldCallCenterInfo() {
        try {
            if (XmppTools.isConnected()) {
                // The request has no payload beyond an empty data element whose namespace and
                // action attribute name the operation.
                IQ requestIq = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("<data");
                        buffer.append(" xmlns=\"org.jingcailvtu.callcenter.iq\" action=\"worldCallCenterInfo\">");
                        buffer.append("</data>");
                        return buffer.toString();
                    }
                };
                // Sent as a SET IQ with the connection's full user JID as the sender.
                requestIq.setType(IQ.Type.SET);
                requestIq.setFrom(SynoriaApplication.xmppConnection.getUser());
                // The collector is registered before sendPacket, so a fast reply carrying the same
                // packet id cannot arrive before anything listens for it.
                PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(requestIq.getPacketID()));
                SynoriaApplication.xmppConnection.sendPacket(requestIq);
                // Waits up to the global Smack reply timeout; a null result means no reply in
                // time, and the method falls through to return null.
                IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();// 停止请求results（是否成功的结果）
                if (result != null) {
                    if (result.getError() != null) {
                        Tools.showToast(R.string.sAlertNetError);
                    } else {
                        // The room list comes as a JSON string property rather than as IQ child
                        // XML, shaped like {"callcenters":[ ... ]}.
                        String jsonStr = (String) result.getProperty("jsonStr");
                        Debuglog.i("callcenter", "worldCallCenterInfo=" + jsonStr);
                        if (!TextUtils.isEmpty(jsonStr)) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                JSONArray jsonArrs = jsonObject.optJSONArray("callcenters");
                                if (jsonArrs != null && jsonArrs.length() > 0) {
                                    Gson gson = new Gson();
                                    // The TypeToken keeps the generic List<CallCenterRoomBean>
                                    // type, so Gson builds beans instead of maps.
                                    return gson.fromJson(jsonArrs.toString(), new TypeToken<List<CallCenterRoomBean>>() {
                                    }.getType());
                                } else {
                                    // An empty list means the server answered with no rooms, while
                                    // null from this method means the request or parsing failed.
                                    return new ArrayList<>();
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
        return null;
    }

    /**
     * Builds the local copy of an outgoing message: sender name, id and image come from the user's
     * settings, direction is send, status is sending and it starts unread. It has no message id or
     * time yet; every caller sets both from the matching XMPP Message and the clock before
     * inserting it.
     */
    private CustomServiceMsgBean createMsg(String messageBody, String msgType, String roomJid, long roomId, String roomName, int senderRole, boolean isReplyMsg, long replyUserId, String replyNickName) {
        CustomServiceMsgBean msg = new CustomServiceMsgBean();
        msg.setReplyMsg(isReplyMsg);
        msg.setReplyUserId(replyUserId);
        msg.setSenderRole(senderRole);
        msg.setReplyNickName(replyNickName);
        msg.setUserId(SettingUtil.getInstance().getUserId());
        msg.setUserNickName(SettingUtil.getInstance().getUserNick());
        msg.setUserImgUrl(SettingUtil.getInstance().getUserImgUrl());
        msg.setRoomName(roomName);
        msg.setRoomId(roomId);
        msg.setRoomJid(roomJid);
        msg.setIsComing(Consts.MESSAGE_TYPE_SEND);
        msg.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        msg.setContent(messageBody);
        msg.setIsReaded(Consts.MESSAGE_UNREAD);
        msg.setType(msgType);
        return msg;
    }

    /**
     * Builds the chat-list row for a room the user just posted in and writes it at once, with zero
     * unread and sending status. The caller's callback keeps the returned bean and later rewrites
     * its status through updateGroupSession. messageBody here is the preview text; voice, video,
     * file and app-share senders pass a localized label instead of the real body.
     */
    public SessionBean createSession(String roomJid, long roomID, String msgType, String messageBody, String roomName) {
        SessionBean sessionBean = new SessionBean();
        sessionBean.setRoomJid(roomJid);
        sessionBean.setRoomName(roomName);
        sessionBean.setRoomId(roomID);
        sessionBean.setUserId(SettingUtil.getInstance().getUserId());
        sessionBean.setContent(messageBody);
        sessionBean.setType(msgType);
        sessionBean.setIsdispose("0");
        // Tags the row as a call-center chat; dealAcceptMsg sets the same value for incoming
        // sessions.
        sessionBean.setChatType("callcenterChat");
        sessionBean.setNotReadCount(0);
        sessionBean.setTime(DateUtils.getCurrTime());
        sessionBean.setIsComing(Consts.MESSAGE_TYPE_SEND);
        sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        SessionOperDb.getInstance().updateAcceptGroupSession(sessionBean);
        return sessionBean;
    }

    private Message createMessage(String messageBody, String msgType, String roomJid, long roomId, String roomName, int senderRole, boolean isReplyMsg, long replyUserId, String replyNickName) {
        String toJid = roomJid;
        if (isReplyMsg) {
            toJid = roomJid + "/" + replyUserId + "@" + SynoriaApplication.xmppConnection.getServiceName();
        }
        Message msg = new Message(toJid, Message.Type.callcenterchat);
        // An empty body stays unset; the media senders fill it later with the JSON of uploaded
        // URLs.
        if (!TextUtils.isEmpty(messageBody)) msg.setBody(messageBody);
        // Sent as the int 1 or 0 rather than a boolean, because dealAcceptMsg casts the received
        // property to int.
        msg.setProperty("isReplyMsg", isReplyMsg ? 1 : 0);
        msg.setProperty("replyUserId", replyUserId);
        msg.setProperty("replyNickName", replyNickName);
        msg.setProperty("senderRole", senderRole);
        msg.setProperty("msgType", msgType);
        msg.setProperty("roomName", roomName);
        String fromImgUrl = SettingUtil.getInstance().getUserImgUrl();
        // A null image URL becomes an empty string, so the property always carries a String.
        if (TextUtils.isEmpty(fromImgUrl)) fromImgUrl = "";
        msg.setProperty("fromImgUrl", fromImgUrl);
        msg.setProperty("fromNickName", SettingUtil.getInstance().getUserNick());
        // roomId goes out as a long, and dealAcceptMsg casts it back to Long.
        msg.setProperty("roomId", roomId);
        return msg;
    }

    /**
     * Runs the blocking send-and-wait of sendMessage on a new thread so the caller, including
     * executor jobs, returns at once. The callback therefore runs on that new thread, not on the
     * caller's.
     */
    private void sendMsg(final Message msgBean, final SendMsgCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendMessage(msgBean, callback);
            }
        }).start();
    }

    /**
     * Sends one message and waits up to WAIT_RECEIPT_TIME for a reply with the same packet id.
     * onFailed(null) follows for: not connected, no reply, a non-Message reply, an error-type
     * reply, an unparsable body, an unknown MsgSendResult, or an exception. MsgSendResult 1 calls
     * onSuccess with the packet id and the sent body. Result 0 calls onSuccess with isError true
     * and the server's serverMsgid. Callers in this file mark the message sent in both success
     * cases.
     */
    private void sendMessage(Message msgBean, SendMsgCallback callback) {
        PacketCollector collector = null;
        try {
            if (!XmppTools.isConnected()) {
                Tools.addDebuglog("callcenter chat sendMessage isConnected() 没有连接上聊天服务,message=" + msgBean.toXML(), "AnalysisChatLog1.txt");
                Debuglog.i("AnalysisChatLog", "callcenter chat sendMessage isConnected() 没有连接上聊天服务,message=" + msgBean.toXML());
                callback.onFailed(null);
            } else {
                Tools.addDebuglog("callcenter chat sendMessage Before连接正常,message=" + msgBean.toXML() + ",  newtInfo=" + Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
                Debuglog.i("AnalysisChatLog", "callcenter chat sendMessage Before连接正常 ,message=" + msgBean.toXML() + ", newtInfo=" + Tools.getNetworkInfo());
                // Set just before sending, so the from address is the connection's current full
                // JID.
                msgBean.setFrom(SynoriaApplication.xmppConnection.getUser());
                // As in worldCallCenterInfo, listening starts before sendPacket, so the reply,
                // which carries this packet id, is not missed.
                collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(msgBean.getPacketID()));
                SynoriaApplication.xmppConnection.sendPacket(msgBean);
                Packet result = collector.nextResult(Consts.WAIT_RECEIPT_TIME);
                collector.cancel();// 停止请求results（是否成功的结果）
                // Only a Message reply carries the JSON receipt body parsed below, so any other
                // packet type counts as failure.
                if (result == null || !(result instanceof Message)) {
                    callback.onFailed(null);
                } else {
                    Message receoptMessage = (Message) result;
                    Message.Type type = receoptMessage.getType();
                    if (type == Message.Type.error) {
                        Tools.addDebuglog("callcenter chat sendMessage success after 接收到错误信息,receoptMessage=" + receoptMessage.toXML() + ",  newtInfo=" + Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
                        Debuglog.i("AnalysisChatLog", "callcenter chat sendMessage success after  接收到错误信息 ,receoptMessage=" + receoptMessage.toXML() + ", newtInfo=" + Tools.getNetworkInfo());
                        callback.onFailed(null);
                    } else {
                        String receiptMsgBody = receoptMessage.getBody();
                        String historyServerMsgId;
                        try {
                            // The receipt body is JSON such as
                            // {"MsgSendResult":"1","receiveTime":123456}; a missing receiveTime
                            // reads as 0 and is passed on as the time argument.
                            JSONObject jsonObj = new JSONObject(receiptMsgBody);
                            long createTime = jsonObj.optLong("receiveTime", 0);
                            String sendResult = jsonObj.optString("MsgSendResult");
                            // optString gives an empty string when the key is absent, and an empty
                            // result ends in the failure branch.
                            if (sendResult.equals("1")) {
                                // Success: the packet id, which callers also stored as the local
                                // message id, comes back as obj. The history id passed is empty.
                                callback.onSuccess(msgBean.getPacketID(), false, "", msgBean.getBody(), createTime, "");
                            } else if (sendResult.equals("0") && callback != null) {
                                // Result 0 still reports success but sets isError and passes the
                                // server's serverMsgid. Most callers store it as the history
                                // message id, and none in this file look at the flag.
                                historyServerMsgId = jsonObj.optString("serverMsgid");
                                callback.onSuccess(msgBean.getPacketID(), true, "", "", createTime, historyServerMsgId);
                            } else {
                                callback.onFailed(null);
                            }
                            Tools.addDebuglog("callcenter chat sendMessage success after 连接正常,message=" + msgBean.toXML() + ",  newtInfo=" + Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
                            Debuglog.i("AnalysisChatLog", "callcenter chat sendMessage success after  连接正常 ,message=" + msgBean.toXML() + ", newtInfo=" + Tools.getNetworkInfo());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailed(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from sending, waiting or the callbacks lands here and is logged with
            // the message XML and the network state.
            Tools.addDebuglog("group chat sendMessage after Exception=" + e.getMessage() + ",message=" + msgBean.toXML() + " ,newtInfo=" + Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
            Debuglog.i("AnalysisChatLog", "group chat sendMessage after Exception=" + e.getMessage() + ",message=" + msgBean.toXML() + " ,newtInfo=" + Tools.getNetworkInfo());
            // The collector is cancelled on this path too, so its listener does not stay
            // registered on the connection.
            if (collector != null) collector.cancel();
            callback.onFailed(null);
        }
    }

    /**
     * Processes one incoming call-center message. It drops delivery receipts, optionally
     * acknowledges the message, and ignores messages from the current user. It then saves a
     * CustomServiceMsgBean, builds a SessionBean preview and passes it to dealChatNotification.
     * isNeedReceipt controls the acknowledgement; isShowNoti controls whether the session row is
     * written and an alert fires; isDiabolo adds sound and vibration to a posted notification.
     */
    public void dealAcceptMsg(Message message, boolean isShowNoti, boolean isNeedReceipt, boolean isDiabolo) {
        Debuglog.i("callcenter chat message=" + message.toXML(), "groupAccetMessage.txt");
        // A message with a urn:xmpp:received extension is itself a receipt, not chat content, so
        // nothing is stored for it.
        PacketExtension packetExtension = message.getExtension("received", "urn:xmpp:received");
        if (packetExtension != null) {
            return;
        } else {
            // The acknowledgement echoes the numeric msgId property of the message inside a
            // DeliveryReceipt; messages without msgId are not acknowledged.
            if (isNeedReceipt) {
                Object msgIdObj = message.getProperty("msgId");
                if (msgIdObj != null) {
                    // msgId must arrive as a Long; any other type throws ClassCastException out of
                    // this method before anything is stored.
                    long msgId = (Long) msgIdObj;
                    Message receipt = new Message();
                    receipt.addExtension(new DeliveryReceipt(msgId + ""));
                    Debuglog.i("callcenter", "receipt=" + message.toXML());
                    SynoriaApplication.xmppConnection.sendPacket(receipt);
                }
            }
            String toJid = message.getTo();
            String fromJid = message.getFrom();
            long serverUserID = Long.parseLong(fromJid.split("/")[1].split("@")[0]);
            // A message whose sender id equals the current user's id is dropped, since its
            // outgoing copy was stored when it was sent.
            if (serverUserID == SettingUtil.getInstance().getUserId()) return;
            // The recipient id is the local part of the to JID, e.g. 7@host gives 7, and becomes
            // the stored row's userId.
            long toUserId = Long.parseLong(toJid.split("@")[0]);
            String chatContent = message.getBody();
            // These properties are read back by the names createMessage sets, and each cast
            // assumes the sender used the same types.
            String msgType = (String) message.getProperty("msgType");
            String roomName = (String) message.getProperty("roomName");
            Long roomId = (Long) message.getProperty("roomId");
            String fromImgUrl = (String) message.getProperty("fromImgUrl");
            String fromNickName = (String) message.getProperty("fromNickName");
            boolean isReplyMsg = false;
            // Read inside a try because the property may be absent (null unboxing) or of another
            // type; either case leaves isReplyMsg false.
            try {
                int isreplyInt = (int) message.getProperty("isReplyMsg");
                if (isreplyInt == 0) isReplyMsg = false;
                else isReplyMsg = true;
            } catch (Exception e) {
            }
            Object replyUserIdObj = message.getProperty("replyUserId");
            // Absent reply id and sender role default to 0 instead of failing.
            long replyUserId = replyUserIdObj != null ? (Long) replyUserIdObj : 0;
            String replyNickName = (String) message.getProperty("replyNickName");
            Object senderRoleObj = message.getProperty("senderRole");
            int senderRole = senderRoleObj != null ? (int) senderRoleObj : 0;
            // createTime carries the server's timestamp; when it is absent, the local current time
            // is used instead.
            Object timeObj = message.getProperty("createTime");
            long serviceTime;
            if (timeObj != null)
                serviceTime = (Long) timeObj;
            else
                serviceTime = System.currentTimeMillis();

            // clientTime carries the sender's clock at send time. When it is absent it equals
            // serviceTime, so both branches of the skew check give the same value.
            Object clientTimeObj = message.getProperty("clientTime");
            long clientTime;
            if (clientTimeObj != null)
                clientTime = (Long) clientTimeObj;
            else
                clientTime = serviceTime;

            // Only some messages carry serverMsgid; without it the history id stays empty.
            Object historyServerMsgIdObj = message.getProperty("serverMsgid");
            String historyServerMsgId = "";
            if (historyServerMsgIdObj != null) historyServerMsgId = (String) historyServerMsgIdObj;
            CustomServiceMsgBean msg = new CustomServiceMsgBean();
            msg.setMessageId(message.getPacketID());
            // For a recall, the body holds the id of the message being withdrawn, so that id
            // replaces the packet id for the delete below. msgType must be present, since a null
            // value throws here.
            if (msgType.equals("msg_type_recall")) {
                msg.setMessageId(message.getBody());
            }
            msg.setUserId(toUserId);
            msg.setRoomId(roomId);
            // This value is replaced by the sender's fromNickName three lines below, so the stored
            // row ends up with the sender's name.
            msg.setUserNickName(SettingUtil.getInstance().getUserNick());
            msg.setRoomName(roomName);
            msg.setUserImgUrl(fromImgUrl);
            msg.setUserNickName(fromNickName);
            msg.setFromJid(fromJid);
            msg.setIsComing(Consts.MESSAGE_TYPE_ACCEPT);
            msg.setContent(chatContent);
            msg.setHistoryMsgId(historyServerMsgId);
            // Use the server time when the client clock is off by more than five minutes
            if (Math.abs(serviceTime - clientTime) > 300000L) {
                msg.setTime(serviceTime);
            } else {
                msg.setTime(clientTime);
            }
            msg.setType(msgType);
            msg.setIsReaded(Consts.MESSAGE_UNREAD);
            msg.setReplyMsg(isReplyMsg);
            msg.setReplyUserId(replyUserId);
            msg.setReplyNickName(replyNickName);
            msg.setSenderRole(senderRole);
            // Media messages carry a JSON body whose known keys are copied into the bean's file
            // fields. A plain text body is not JSON, so the JSONException is expected then and
            // leaves those fields unset.
            try {
                JSONObject json = new JSONObject(msg.getContent());
                if (json.has("fileName")) {
                    msg.setFileName(json.getString("fileName"));
                }
                if (json.has("fileUrl")) {
                    msg.setFileUrl(json.getString("fileUrl"));
                }
                if (json.has("fileSize")) {
                    msg.setFileSize(json.getLong("fileSize"));
                }
                if (json.has("fileDuration"))
                    msg.setFileDuration(json.getLong("fileDuration"));
                if (json.has("originalFileUrl"))
                    msg.setOriginalFileUrl(json.getString("originalFileUrl"));
                if (json.has("originalFileSize"))
                    msg.setOriginalFileSize(json.getLong("originalFileSize"));
                if (json.has("originalFileDuration"))
                    msg.setOriginalFileDuration(json.getLong("originalFileDuration"));
                if (json.has("fileThumbUrl"))
                    msg.setFileThumbUrl(json.getString("fileThumbUrl"));
                if (json.has("width")) msg.setWidth(json.getInt("width"));
                if (json.has("height")) msg.setHeight(json.getInt("height"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // For a recall, the inserted row carries the recalled message's id, and
            // deleteMsgByMsgId below is called with that same id.
            CustomServiceChatOperDb.getInstance().insertMsgSendB(msg);
            SessionBean session = new SessionBean();
            session.setRoomId(roomId);
            session.setFromJid(fromJid);
            session.setRoomJid(fromJid.split("/")[0]);
            session.setRoomName(roomName);
            session.setUserId(toUserId);
            session.setIsdispose("0");
            session.setChatType("callcenterChat");
            session.setNotReadCount(0);
            session.setType(msgType);
            session.setTime(msg.getTime());
            // Picks the chat-list preview. Text shows as-is unless it contains the sticker marker
            // [/g; the other known types show a localized label, and unknown types show a generic
            // tip. A recall sets no content, deletes the stored message and suppresses the alert.
            // Switching on a String needs msgType to be non-null.
            switch (msgType) {
                case "msg_type_text":
                    if (chatContent.contains("[/g")) {
                        session.setContent(SynoriaApplication.getInstance().getString(R.string.sChatSticker));
                    } else {
                        session.setContent(chatContent);
                    }
                    break;
                case "msg_type_video":
                    session.setContent(SynoriaApplication.getInstance().getString(R.string.sChatVideo));
                    break;
                case "msg_type_voice":
                    session.setContent(SynoriaApplication.getInstance().getString(R.string.sChatVoice));
                    // Voice clips start downloading on arrival from the fileUrl parsed out of the
                    // JSON body above; without a fileUrl, downloadfile does nothing.
                    downloadfile(msg);
                    break;
                case "msg_type_img":
                    session.setContent(SynoriaApplication.getInstance().getString(R.string.sChatPicture));
                    break;
                case "msg_type_share_poi":
                    session.setContent(SynoriaApplication.getInstance().getString(R.string.sShare));
                    break;
                case "msg_type_file":
                    session.setContent(SynoriaApplication.getInstance().getString(R.string.Files));
                    break;
                case "msg_type_recall":
                    CustomServiceChatOperDb.getInstance().deleteMsgByMsgId(msg.getMessageId());
                    // With the flag cleared, dealChatNotification writes no session row and shows
                    // nothing for a recall.
                    isShowNoti = false;
                    break;
                default:
                    session.setContent(SynoriaApplication.getInstance().getString(R.string.sNoFunctionTip));
                    break;
            }

            dealChatNotification(session, isShowNoti, isDiabolo);
        }
    }

    /**
     * Does anything only when isShowNoti is set: it writes the session row, then chooses the
     * alert. When the app is running and not in the background and
     * ActivityUtils.isExitChatActivity() returns true, it only vibrates for 500 ms. Otherwise, in
     * the foreground or the background, it posts a notification through showSession.
     */
    private void dealChatNotification(SessionBean bean, boolean isShowNoti, boolean isDiabolo) {
        if (isShowNoti) {
            SessionOperDb.getInstance().updateAcceptGroupSession(bean);
            if (Tools.isAppRunning(SynoriaApplication.getInstance()) && !SynoriaApplication.isBackgroud) {
                if (!ActivityUtils.isExitChatActivity()) {
                    showSession(bean, isDiabolo);
                } else {
                    AudioManager mAudioManager = (AudioManager) SynoriaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                    int ringerMode = mAudioManager.getRingerMode();
                    // Silent and vibrate ringer modes get no vibration at all on this path.
                    boolean normalMode = (ringerMode == AudioManager.RINGER_MODE_NORMAL);
                    if (normalMode) Tools.Vibrate(SynoriaApplication.getInstance(), 500);
                }
            } else {
                showSession(bean, isDiabolo);
            }
        }
    }

    /**
     * Builds and posts a custom-layout notification for one session. The avatar is the drawable
     * named by the lower-cased room name, made round; the title is the string resource named
     * exactly by the room name, or empty when none matches. The notification id is the room JID's
     * hash, so a new message in the same room replaces the earlier notification instead of
     * stacking.
     */
    public void showSession(SessionBean session, boolean isDiabolo) {
        NotificationManager mNotificationManager =
                (NotificationManager) SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = new Notification(R.drawable.icon, session.getContent(), System.currentTimeMillis());
        RemoteViews contentView = new RemoteViews(SynoriaApplication.getInstance().getPackageName(), R.layout.notification_chat_msg_view);
        Debuglog.i("callcenter", "roomName=" + session.getRoomName().toLowerCase());
        // getIdentifier returns 0 when no drawable matches, and decodeResource then returns null,
        // which is what toRoundBitmap receives.
        Bitmap initialBitmap = BitmapFactory.decodeResource(SynoriaApplication.getInstance().getResources(), SynoriaApplication.getInstance().getResources().getIdentifier(session.getRoomName().toLowerCase(), "drawable", SynoriaApplication.getInstance().getPackageName()));
        Bitmap roundBitmap = BitmapUtils.toRoundBitmap(initialBitmap);
        contentView.setImageViewBitmap(R.id.noti_app_icon, roundBitmap);
        String roomName = "";
        try {
            // getString(0) throws Resources.NotFoundException when no string matches the name, and
            // the empty catch leaves the title blank.
            int resID = SynoriaApplication.getInstance().getResources().getIdentifier(session.getRoomName(), "string", SynoriaApplication.getInstance().getPackageName());
            roomName = SynoriaApplication.getInstance().getString(resID);
        } catch (Exception e) {
        }
        contentView.setTextViewText(R.id.noti_title_tv, roomName);
        contentView.setTextViewText(R.id.noti_content_tv, session.getContent());
        mNotification.contentView = contentView;
        // Auto-cancel removes the notification from the shade once the user taps it.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Sound and vibration depend on isDiabolo. Every notification gets the green LED blink,
        // 500 ms on and 1000 ms off.
        if (isDiabolo) {
            mNotification.defaults |= Notification.DEFAULT_SOUND;
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        mNotification.defaults |= Notification.DEFAULT_LIGHTS;
        mNotification.ledARGB = Color.GREEN;
        mNotification.ledOnMS = 500;
        mNotification.ledOffMS = 1000;
        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // The chat-screen intent, with the session attached, is handed to the receiver as the
        // realIntent extra rather than launched directly.
        Intent realIntent = new Intent(SynoriaApplication.getInstance(), CallcenterChatActivity.class);
        realIntent.putExtra("SessionBean", session);
        realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent clickIntent = new Intent(SynoriaApplication.getInstance(), ClickChatNotificationReciver.class);
        clickIntent.putExtra("realIntent", realIntent);
        clickIntent.setAction("com.synoria.noti.chat");
        // The request code is the current millis masked to 28 bits, e.g. 0x1234ABCDE & 0xfffffff =
        // 0x34ABCDE. It stays non-negative and usually differs per call, keeping each
        // PendingIntent and its session extra separate. FLAG_UPDATE_CURRENT refreshes the extras
        // if two codes collide.
        PendingIntent contentIntent = PendingIntent.getBroadcast(SynoriaApplication.getInstance(), (int) (System.currentTimeMillis() & 0xfffffff), clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = contentIntent;
        mNotificationManager.notify(session.getRoomJid().hashCode(), mNotification);
    }


    /**
     * Posts an existing message's content into a room. The caller's bean is rewritten in place as
     * an outgoing, sending message from the current user, with a fresh time and the new packet id,
     * then inserted and sent. Sender role is 0 and it is never a reply. A media bean whose content
     * already holds the uploaded-URL JSON is sent as-is, with no new upload.
     */
    public void forwardMsg(String roomJid, long roomID, String roomName, final CustomServiceMsgBean msg) {
        long clientTime = DateUtils.getCurrTime();

        msg.setUserId(SettingUtil.getInstance().getUserId());
        msg.setUserNickName(SettingUtil.getInstance().getUserNick());
        msg.setRoomName(roomName);
        msg.setRoomId(roomID);
        msg.setFromJid(roomJid);
        msg.setRoomJid(roomJid);
        msg.setIsComing(Consts.MESSAGE_TYPE_SEND);
        msg.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        msg.setTime(clientTime);
        msg.setIsReaded(Consts.MESSAGE_UNREAD);
        final SessionBean session = createSession(roomJid, roomID, msg.getType(), msg.getContent(), roomName);
        final Message messageBean = createMessage(msg.getContent(), msg.getType(), roomJid, roomID, roomName, 0, false, 0, "");
        // clientTime lets receivers choose between the sender's and the server's clock in
        // dealAcceptMsg.
        messageBean.setProperty("clientTime", clientTime);
        // The local row's id must equal the packet id: sendMessage matches the server reply by it,
        // and resends reuse it through setPacketID.
        msg.setMessageId(messageBean.getPacketID());
        CustomServiceChatOperDb.getInstance().insertMsgSendB(msg);
        sendMsg(messageBean, new SendMsgCallback() {
            @Override
            public void onFailed(Object obj) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
                session.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(session);
            }

            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
                session.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                SessionOperDb.getInstance().updateGroupSession(session);
            }
        });
    }

    /**
     * Sends a text message. The local row is inserted and the session written before sendMsg
     * starts, because the callbacks below only update existing records. On success the server's
     * history id is stored with the sent status; on failure both records are marked failed.
     */
    public void sendTextMsg(String msgBody, String roomJid, long roomID, String roomName, int senderRole, int byReplyId, boolean isReplyMsg, long replyUserId, String replyNickName) {
        long clientTime = DateUtils.getCurrTime();
        final CustomServiceMsgBean msg = createMsg(msgBody, "msg_type_text", roomJid, roomID, roomName, senderRole, isReplyMsg, replyUserId, replyNickName);
        msg.setTime(clientTime);
        // The same arguments build the wire message, so the stored row and what the room receives
        // agree on type, reply target and sender role.
        final Message msgBean = createMessage(msgBody, "msg_type_text", roomJid, roomID, roomName, senderRole, isReplyMsg, replyUserId, replyNickName);
        msgBean.setProperty("clientTime", clientTime);
        msg.setMessageId(msgBean.getPacketID());
        CustomServiceChatOperDb.getInstance().insertMsgSendB(msg);
        final SessionBean session = createSession(roomJid, roomID, "msg_type_text", msgBody, roomName);
        sendMsg(msgBean, new SendMsgCallback() {
            @Override
            public void onFailed(Object obj) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
                session.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(session);
            }

            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                msg.setHistoryMsgId(historyServerMsgId);
                msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
                session.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                SessionOperDb.getInstance().updateGroupSession(session);
            }
        });
    }

    /**
     * Retries a stored message. It marks the row and its room's session as sending, rebuilds the
     * wire message from the stored fields, and keeps the stored message id and original
     * clientTime. A session row must already exist for the bean's room JID, since the lookup
     * result is used directly.
     */
    public void reSendTextMsg(final CustomServiceMsgBean bean) {
        bean.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        CustomServiceChatOperDb.getInstance().updateMsgSendB(bean);
        final SessionBean session = SessionOperDb.getInstance().getSession(bean.getRoomJid());
        session.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        SessionOperDb.getInstance().updateGroupSession(session);
        final Message msgBean = createMessage(bean.getContent(), bean.getType(), bean.getRoomJid(), bean.getRoomId(), bean.getRoomName(), bean.getSenderRole(), bean.isReplyMsg(), bean.getReplyUserId(), bean.getReplyNickName());
        msgBean.setProperty("clientTime", bean.getTime());
        // Reusing the old packet id ties the server's reply back to this same row instead of a new
        // one.
        msgBean.setPacketID(bean.getMessageId());
        sendMsg(msgBean, new SendMsgCallback() {
            @Override
            public void onFailed(Object obj) {
                bean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(bean);
                session.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(session);
            }

            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                bean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                bean.setHistoryMsgId(historyServerMsgId);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(bean);
                session.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                SessionOperDb.getInstance().updateGroupSession(session);
            }
        });
    }

    /**
     * Queues an image message. The row is stored with the compressed path, the source path and the
     * dimensions, then the private overload uploads and sends. On success the stored content
     * becomes the msgBody passed back, which for result 1 is the sent JSON with the uploaded URLs.
     */
    public void sendImageMsg(ImageItem item, String roomJid, long roomID, String roomName, int senderRole, int byReplyId, boolean isReplyMsg, long replyUserId, String replyNickName) {
        long clientTime = DateUtils.getCurrTime();
        final CustomServiceMsgBean msg = createMsg("", "msg_type_img", roomJid, roomID, roomName, senderRole, isReplyMsg, replyUserId, replyNickName);
        msg.setTime(clientTime);
        final Message msgBean = createMessage("", "msg_type_img", roomJid, roomID, roomName, senderRole, isReplyMsg, replyUserId, replyNickName);
        msgBean.setProperty("clientTime", clientTime);
        msg.setMessageId(msgBean.getPacketID());
        // getZipPath is the file whose URL becomes fileUrl; getSourcePath, when set, is uploaded
        // as the original.
        msg.setFileNativePath(item.getZipPath());
        msg.setOriginalFileNativePath(item.getSourcePath());
        msg.setWidth(item.getWidth());
        msg.setHeight(item.getHeight());
        CustomServiceChatOperDb.getInstance().insertMsgSendB(msg);
        final SessionBean session = createSession(roomJid, roomID, "msg_type_img", "", roomName);
        sendImageMsg(msg, msgBean, new SendMsgCallback() {
            @Override
            public void onFailed(Object obj) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
                session.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(session);
            }

            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                msg.setContent(msgBody);
                msg.setHistoryMsgId(historyServerMsgId);
                msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
                session.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                SessionOperDb.getInstance().updateGroupSession(session);
            }
        });
    }

    /**
     * Retries an image: the same local files are uploaded again, and the message goes out with the
     * stored id and clientTime.
     */
    public void reSendImageMsg(final CustomServiceMsgBean msg) {
        msg.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
        final SessionBean session = SessionOperDb.getInstance().getSession(msg.getRoomJid());
        session.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        SessionOperDb.getInstance().updateGroupSession(session);
        final Message msgBean = createMessage("", "msg_type_img", msg.getRoomJid(), msg.getRoomId(), msg.getRoomName(), msg.getSenderRole(), msg.isReplyMsg(), msg.getReplyUserId(), msg.getReplyNickName());
        msgBean.setPacketID(msg.getMessageId());
        msgBean.setProperty("clientTime", msg.getTime());
        sendImageMsg(msg, msgBean, new SendMsgCallback() {
            @Override
            public void onFailed(Object obj) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
                session.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(session);
            }

            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                msg.setContent(msgBody);
                msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                msg.setHistoryMsgId(historyServerMsgId);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
                session.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                SessionOperDb.getInstance().updateGroupSession(session);
            }
        });
    }

    /**
     * Runs on the executor. It uploads the compressed image, the original when a path is stored,
     * and a newly generated thumbnail in one batch to the callcenterchat folder. It then builds
     * the JSON body from the returned URLs and sends it. A null map, a URL count that differs from
     * the file count, or any exception reports onFailed.
     */
    private synchronized void sendImageMsg(final CustomServiceMsgBean bean, final Message messageBean, final SendMsgCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, File> files = new HashMap<>();
                    File file = new File(bean.getFileNativePath());
                    // Files are keyed by name, so the compressed and original images need
                    // different names to be uploaded as two entries.
                    files.put(file.getName(), file);
                    if (!TextUtils.isEmpty(bean.getOriginalFileNativePath())) {
                        file = new File(bean.getOriginalFileNativePath());
                        files.put(file.getName(), file);
                    }
                    // The thumbnail name includes the current millis, e.g. thumb_123456.jpeg in
                    // the picture cache directory, so repeated sends do not share a file name.
                    String destPath = Tools.getCachePicPath(SynoriaApplication.getInstance()) + File.separator + "thumb_" + System.currentTimeMillis() + ".jpeg";
                    BitmapTools.generateMiddleBmp(bean.getFileNativePath(), destPath, 50.0, 1024);
                    File thumbFile = new File(destPath);
                    files.put(thumbFile.getName(), thumbFile);
                    Map<String, String> fileUrls = AmazonS3Util.newUploadFiles(files, "callcenterchat");

                    // Every file needs a URL: for example, three files in and two URLs back fails
                    // the whole send.
                    if (fileUrls == null || fileUrls.size() != files.size()) {
                        callback.onFailed(null);
                    } else {
                        JSONObject msgBody = new JSONObject();
                        msgBody.put("width", bean.getWidth());
                        msgBody.put("height", bean.getHeight());
                        msgBody.put("type", "msg_type_img");
                        // fileSize and originalFileSize are the local files' lengths in bytes,
                        // read after the upload.
                        file = new File(bean.getFileNativePath());
                        msgBody.put("fileUrl", fileUrls.get(file.getName()));
                        msgBody.put("fileSize", file.length());
                        msgBody.put("fileThumbUrl", fileUrls.get(thumbFile.getName()));
                        if (!TextUtils.isEmpty(bean.getOriginalFileNativePath())) {
                            file = new File(bean.getOriginalFileNativePath());
                            msgBody.put("originalFileUrl", fileUrls.get(file.getName()));
                            msgBody.put("originalFileSize", file.length());
                        }
                        messageBean.setBody(msgBody.toString());
                        sendMsg(messageBean, callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed(null);
                }
            }
        });
    }

    /**
     * Stores a voice row with the local recording path and duration, using the localized voice
     * label as the session preview. The private overload then uploads and sends.
     */
    public void sendVoiceMsg(String filePath, long duration, String roomJid, long roomID, String roomName, int senderRole, int byReplyId, boolean isReplyMsg, long replyUserId, String replyNickName) {
        long clientTime = DateUtils.getCurrTime();
        final CustomServiceMsgBean msg = createMsg("", "msg_type_voice", roomJid, roomID, roomName, senderRole, isReplyMsg, replyUserId, replyNickName);
        msg.setTime(clientTime);
        msg.setFileNativePath(filePath);
        final Message msgBean = createMessage("", "msg_type_voice", roomJid, roomID, roomName, senderRole, isReplyMsg, replyUserId, replyNickName);
        msgBean.setProperty("clientTime", clientTime);
        msg.setMessageId(msgBean.getPacketID());
        msg.setFileDuration(duration);
        CustomServiceChatOperDb.getInstance().insertMsgSendB(msg);
        final SessionBean session = createSession(roomJid, roomID, "msg_type_voice", SynoriaApplication.getInstance().getString(R.string.sChatVoice), roomName);
        sendVoiceMsg(filePath, duration, msgBean, new SendMsgCallback() {
            @Override
            public void onFailed(Object obj) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
                session.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(session);
            }

            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                msg.setContent(msgBody);
                msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                msg.setHistoryMsgId(historyServerMsgId);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
                session.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                SessionOperDb.getInstance().updateGroupSession(session);
            }
        });
    }

    /**
     * Retries a voice message by uploading the stored local recording again and sending with the
     * stored id, duration and clientTime.
     */
    public void reSendVoiceMsg(final CustomServiceMsgBean msg) {
        msg.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
        final SessionBean session = SessionOperDb.getInstance().getSession(msg.getRoomJid());
        session.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        SessionOperDb.getInstance().updateGroupSession(session);
        String filePath = msg.getFileNativePath();
        final Message msgBean = createMessage("", "msg_type_voice", msg.getRoomJid(), msg.getRoomId(), msg.getRoomName(), msg.getSenderRole(), msg.isReplyMsg(), msg.getReplyUserId(), msg.getReplyNickName());
        msgBean.setPacketID(msg.getMessageId());
        msgBean.setProperty("clientTime", msg.getTime());
        sendVoiceMsg(filePath, msg.getFileDuration(), msgBean, new SendMsgCallback() {
            @Override
            public void onFailed(Object obj) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
                session.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(session);
            }

            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                msg.setContent(msgBody);
                msg.setHistoryMsgId(historyServerMsgId);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
                session.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                SessionOperDb.getInstance().updateGroupSession(session);
            }
        });
    }

    /**
     * Uploads the single recording with the blocking newUploadFile on the executor, and an empty
     * URL counts as failure. The body carries only type, fileUrl and fileDuration, keys that
     * dealAcceptMsg copies back into the bean.
     */
    private void sendVoiceMsg(final String filePath, final long duration, final Message messageBean, final SendMsgCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String fileUrl = AmazonS3Util.newUploadFile(new File(filePath), "callcenterchat");
                    if (TextUtils.isEmpty(fileUrl)) {
                        callback.onFailed(null);
                    } else {
                        JSONObject msgBody = new JSONObject();
                        msgBody.put("type", "msg_type_voice");
                        msgBody.put("fileUrl", fileUrl);
                        msgBody.put("fileDuration", duration);
                        messageBean.setBody(msgBody.toString());
                        sendMsg(messageBean, callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed(null);
                }
            }
        });
    }

    /**
     * Stores a video row with the compressed, thumbnail and source paths, the size, duration and
     * dimensions, then hands off to the private upload. It sets no clientTime property, so
     * receivers take the server time.
     */
    public void sendVideoMsg(ImageItem item, String roomJid, long roomID, String roomName, int senderRole, int byReplyId, boolean isReplyMsg, long replyUserId, String replyNickName) {
        final CustomServiceMsgBean msg = createMsg("", "msg_type_video", roomJid, roomID, roomName, senderRole, isReplyMsg, replyUserId, replyNickName);
        long clientTime = DateUtils.getCurrTime();
        msg.setTime(clientTime);
        msg.setFileNativePath(item.getZipPath());
        msg.setFileThumbNativePath(item.getVideoThumbPath());
        msg.setOriginalFileNativePath(item.getSourcePath());
        msg.setWidth(item.getWidth());
        msg.setHeight(item.getHeight());
        msg.setFileDuration(item.getVideoDuration());
        msg.setFileSize(item.getLength());
        final Message mesgBean = createMessage("", "msg_type_video", roomJid, roomID, roomName, senderRole, isReplyMsg, replyUserId, replyNickName);
        msg.setMessageId(mesgBean.getPacketID());
        CustomServiceChatOperDb.getInstance().insertMsgSendB(msg);
        final SessionBean session = createSession(roomJid, roomID, "msg_type_video", SynoriaApplication.getInstance().getString((R.string.sChatVideo)), roomName);
        sendVideoMsg(msg, mesgBean, new SendMsgCallback() {
            @Override
            public void onFailed(Object obj) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
                session.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(session);
            }

            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                msg.setContent(msgBody);
                msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                msg.setHistoryMsgId(historyServerMsgId);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
                session.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                SessionOperDb.getInstance().updateGroupSession(session);
            }
        });
    }

    /**
     * Retries a video. The stored content becomes the initial body, but the upload path replaces
     * it with fresh URLs before sending.
     */
    public void reSendVideoMsg(final CustomServiceMsgBean msg) {
        msg.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        final SessionBean session = SessionOperDb.getInstance().getSession(msg.getRoomJid());
        session.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
        SessionOperDb.getInstance().updateGroupSession(session);
        final Message msgBean = createMessage(msg.getContent(), "msg_type_video", msg.getRoomJid(), msg.getRoomId(), msg.getRoomName(), msg.getSenderRole(), msg.isReplyMsg(), msg.getReplyUserId(), msg.getReplyNickName());
        msgBean.setPacketID(msg.getMessageId());
        msgBean.setProperty("clientTime", msg.getTime());
        sendVideoMsg(msg, msgBean, new SendMsgCallback() {
            @Override
            public void onFailed(Object obj) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
                session.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(session);
            }

            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                msg.setContent(msgBody);
                msg.setHistoryMsgId(historyServerMsgId);
                session.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
                SessionOperDb.getInstance().updateGroupSession(session);
            }
        });
    }

    /**
     * The executor job only starts a new thread. That thread uploads the thumbnail with the
     * blocking newUploadFile, then starts a tracked transfer for the video. Sending happens from
     * the transfer listener once the video reaches COMPLETED and both URLs are non-empty. FAILED
     * and CANCELED report onFailed, and WAITING_FOR_NETWORK changes nothing.
     */
    private void sendVideoMsg(final CustomServiceMsgBean bean, final Message msgBean, final SendMsgCallback callback) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        File videoFile = new File(bean.getFileNativePath());
                        final File videoThumbFile = new File(bean.getFileThumbNativePath());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The thumbnail upload finishes before the video transfer starts,
                                // so thumbUrl is already known when COMPLETED fires.
                                String thumbUrl = AmazonS3Util.newUploadFile(videoThumbFile, "chat");
                                TransferObserver observer = AmazonS3Util.newTransferUtiluploadFile(videoFile, "chat", new AmazonS3Util.MyTransferListener() {
                                    @Override
                                    public void onStateChanged(int id, TransferState newState, boolean isChinaIp, String fileKey) {
                                        if (newState.equals(TransferState.COMPLETED)) {
                                            // The video URL is built from bucket and the fileKey
                                            // reported for the finished transfer.
                                            String videoUrl = AmazonS3Util.fileUrl(bucket, fileKey);

                                            if (TextUtils.isEmpty(videoUrl) || TextUtils.isEmpty(thumbUrl)) {
                                                callback.onFailed(null);
                                                return;
                                            }
                                            try {
                                                JSONObject msgBody = new JSONObject();
                                                msgBody.put("type", "msg_type_video");
                                                msgBody.put("fileDuration", bean.getFileDuration());
                                                msgBody.put("fileSize", bean.getFileSize());
                                                msgBody.put("width", bean.getWidth());
                                                msgBody.put("height", bean.getHeight());
                                                msgBody.put("fileUrl", videoUrl);
                                                msgBody.put("fileThumbUrl", thumbUrl);
                                                msgBean.setBody(msgBody.toString());
                                                // The JSON is also stored as the bean's content
                                                // right away, and a resend uses it as the initial
                                                // body.
                                                bean.setContent(msgBody.toString());
                                                sendMsg(msgBean, callback);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (newState.equals(TransferState.FAILED)) {
                                            callback.onFailed(null);
                                        } else if (newState.equals(TransferState.CANCELED)) {
                                            callback.onFailed(null);
                                        } else if (newState.equals(TransferState.WAITING_FOR_NETWORK)) {
                                        }
                                    }

                                    @Override
                                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                                        // Each progress tick writes bytes done and the total to
                                        // the row.
                                        bean.setLoadprogress(bytesCurrent);
                                        bean.setLoadmax(bytesTotal);
                                        CustomServiceChatOperDb.getInstance().updateMsgSendB(bean);
                                    }

                                    @Override
                                    public void onError(int id, Exception ex) {
                                    }

                                    @Override
                                    public void onStateChanged(int id, TransferState newState, boolean isChinaIp, Map<String, String> fileUrls, String oldUrl) {

                                    }
                                });
                                // Stores the TransferObserver id on the row once the transfer has
                                // been started.
                                bean.setLoadIntId(observer.getId());
                                CustomServiceChatOperDb.getInstance().updateMsgSendB(bean);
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
     * Stores a file row with its local path, byte size and display name, then starts the upload.
     * It sets no clientTime property and passes no SendMsgCallback, because the three-argument
     * overload updates the row and session itself.
     */
    public void sendFileMsg(String filePath, String roomJid, long roomID, String roomName, int senderRole, int byReplyId, boolean isReplyMsg, long replyUserId, String replyNickName) {
        final CustomServiceMsgBean msg = createMsg("", "msg_type_file", roomJid, roomID, roomName, senderRole, isReplyMsg, replyUserId, replyNickName);
        long clientTime = DateUtils.getCurrTime();
        msg.setTime(clientTime);
        msg.setFileNativePath(filePath);
        File file = new File(filePath);
        msg.setFileSize(file.length());
        msg.setFileName(Tools.getFileFormatName(filePath));
        final Message mesgBean = createMessage("", "msg_type_file", roomJid, roomID, roomName, senderRole, isReplyMsg, replyUserId, replyNickName);
        msg.setMessageId(mesgBean.getPacketID());
        CustomServiceChatOperDb.getInstance().insertMsgSendB(msg);
        final SessionBean session = createSession(roomJid, roomID, "msg_type_file", SynoriaApplication.getInstance().getString((R.string.Files)), roomName);
        sendFileMsg(msg, session, mesgBean);
    }

    /**
     * Retries a file: both records are marked sending and written, then the upload and send run
     * again with the stored id and clientTime.
     */
    public void reSendFileMsg(final CustomServiceMsgBean msg) {
        msg.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        final SessionBean session = SessionOperDb.getInstance().getSession(msg.getRoomJid());
        session.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        final Message msgBean = createMessage(msg.getContent(), "msg_type_file", msg.getRoomJid(), msg.getRoomId(), msg.getRoomName(), msg.getSenderRole(), msg.isReplyMsg(), msg.getReplyUserId(), msg.getReplyNickName());
        msgBean.setProperty("clientTime", msg.getTime());
        msgBean.setPacketID(msg.getMessageId());
        CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
        SessionOperDb.getInstance().updateGroupSession(session);
        sendFileMsg(msg, session, msgBean);
    }

    /**
     * On a new thread, starts a tracked S3 transfer of the local file into the chat folder. When
     * it completes, the four-argument overload sends the JSON body, and its callback marks the row
     * and the session. A FAILED transfer marks both failed directly. Progress goes into
     * loadprogress and loadmax, and the transfer id into loadIntId.
     */
    public void sendFileMsg(final CustomServiceMsgBean msg, final SessionBean session, final Message message) {
        final File file = new File(msg.getFileNativePath());
        new Thread(new Runnable() {
            @Override
            public void run() {
                TransferObserver transferObserver = AmazonS3Util.newTransferUtiluploadFile(file, "chat", new AmazonS3Util.MyTransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState newState, boolean isChinaIp, String fileKey) {
                        // COMPLETED and FAILED are checked separately; CANCELED and other states
                        // change nothing here.
                        if (newState.equals(TransferState.COMPLETED)) {
                            String fileUrl = AmazonS3Util.fileUrl(bucket, fileKey);
                            sendFileMsg(msg, message, fileUrl, new SendMsgCallback() {
                                @Override
                                public void onFailed(Object obj) {
                                    msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                                    session.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                                    CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
                                    SessionOperDb.getInstance().updateGroupSession(session);
                                }

                                @Override
                                public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                                    msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                                    session.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                                    CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
                                    SessionOperDb.getInstance().updateGroupSession(session);
                                }
                            });
                        }

                        if (newState.equals(TransferState.FAILED)) {
                            msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                            session.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                            CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
                            SessionOperDb.getInstance().updateGroupSession(session);
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        msg.setLoadprogress(bytesCurrent);
                        msg.setLoadmax((int) bytesTotal);
                        CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                    }

                    @Override
                    public void onStateChanged(int id, TransferState newState, boolean isChinaIp, Map<String, String> fileUrls, String oldUrl) {

                    }
                });
                // The id is taken from the observer returned when the transfer starts and stored
                // on the row.
                int id = transferObserver.getId();
                msg.setLoadIntId(id);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
            }
        }).start();
    }

    /**
     * Builds the file JSON body (type, fileUrl, byte size and display name taken from the local
     * path) and sends it with the given callback.
     */
    public void sendFileMsg(CustomServiceMsgBean msg, Message message, String fileUrl, SendMsgCallback callback) {
        try {
            JSONObject msgBody = new JSONObject();
            msgBody.put("type", "msg_type_file");
            msgBody.put("fileUrl", fileUrl);
            msgBody.put("fileSize", msg.getFileSize());
            msgBody.put("fileName", FileUtils.getFileFormatName(msg.getFileNativePath()));
            message.setBody(msgBody.toString());
            sendMsg(message, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an app-share message with an empty body, so createMessage leaves the body unset and
     * only the msgType property identifies it. The session preview is the localized share label.
     */
    public void sendShareAppMsg(String roomJid, long roomID, String roomName, int senderRole, int byReplyId, boolean isReplyMsg, long replyUserId, String replyNickName) {
        long clientTime = DateUtils.getCurrTime();
        final CustomServiceMsgBean msg = createMsg("", "msg_type_share_app", roomJid, roomID, roomName, senderRole, isReplyMsg, replyUserId, replyNickName);
        msg.setTime(clientTime);
        final Message messageBean = createMessage("", "msg_type_share_app", roomJid, roomID, roomName, senderRole, isReplyMsg, replyUserId, replyNickName);
        messageBean.setProperty("clientTime", clientTime);
        msg.setMessageId(messageBean.getPacketID());
        CustomServiceChatOperDb.getInstance().insertMsgSendB(msg);
        final SessionBean session = createSession(roomJid, roomID, "msg_type_share_app", SynoriaApplication.getInstance().getResources().getString(R.string.sShare), roomName);
        sendMsg(messageBean, new SendMsgCallback() {
            @Override
            public void onFailed(Object obj) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
                session.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(session);
            }

            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                msg.setHistoryMsgId(historyServerMsgId);
                msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
                session.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                SessionOperDb.getInstance().updateGroupSession(session);
            }
        });

    }

    /**
     * Retries an app share with the stored id and clientTime; the body stays empty, as on the
     * first send.
     */
    public void reSendShareAppMsg(final CustomServiceMsgBean bean) {
        bean.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        CustomServiceChatOperDb.getInstance().updateMsgSendB(bean);
        final SessionBean session = SessionOperDb.getInstance().getSession(bean.getRoomJid());
        session.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        SessionOperDb.getInstance().updateGroupSession(session);
        final Message msgBean = createMessage("", "msg_type_share_app", bean.getRoomJid(), bean.getRoomId(), bean.getRoomName(), bean.getSenderRole(), bean.isReplyMsg(), bean.getReplyUserId(), bean.getReplyNickName());
        msgBean.setProperty("clientTime", bean.getTime());
        msgBean.setPacketID(bean.getMessageId());
        sendMsg(msgBean, new SendMsgCallback() {
            @Override
            public void onFailed(Object obj) {
                bean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(bean);
                session.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(session);
            }

            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                bean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                bean.setHistoryMsgId(historyServerMsgId);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(bean);
                session.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                SessionOperDb.getInstance().updateGroupSession(session);
            }
        });
    }

    /**
     * Sends a place-share message. The caller's body is the stored content, the wire body and the
     * session preview text.
     */
    public void sendSharePoiMsg(String messageBody, String roomJid, long roomID, String roomName, int senderRole, int byReplyId, boolean isReplyMsg, long replyUserId, String replyNickName) {
        long clientTime = DateUtils.getCurrTime();
        final CustomServiceMsgBean msg = createMsg(messageBody, "msg_type_share_poi", roomJid, roomID, roomName, senderRole, isReplyMsg, replyUserId, replyNickName);
        msg.setTime(clientTime);
        final Message msgBean = createMessage(messageBody, "msg_type_share_poi", roomJid, roomID, roomName, senderRole, isReplyMsg, replyUserId, replyNickName);
        msg.setMessageId(msgBean.getPacketID());
        msgBean.setProperty("clientTime", clientTime);
        CustomServiceChatOperDb.getInstance().insertMsgSendB(msg);
        final SessionBean session = createSession(roomJid, roomID, "msg_type_share_poi", messageBody, roomName);
        sendMsg(msgBean, new SendMsgCallback() {
            @Override
            public void onFailed(Object obj) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
                session.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(session);
            }

            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                msg.setHistoryMsgId(historyServerMsgId);
                msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(msg);
                session.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                SessionOperDb.getInstance().updateGroupSession(session);
            }
        });
    }

    /**
     * Retries a place share with the stored body, id and clientTime.
     */
    public void reSendSharePoiMsg(final CustomServiceMsgBean bean) {
        bean.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        CustomServiceChatOperDb.getInstance().updateMsgSendB(bean);
        final SessionBean session = SessionOperDb.getInstance().getSession(bean.getRoomJid());
        session.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        SessionOperDb.getInstance().updateGroupSession(session);
        final Message msgBean = createMessage(bean.getContent(), "msg_type_share_poi", bean.getRoomJid(), bean.getRoomId(), bean.getRoomName(), bean.getSenderRole(), bean.isReplyMsg(), bean.getReplyUserId(), bean.getReplyNickName());
        msgBean.setProperty("clientTime", bean.getTime());
        msgBean.setPacketID(bean.getMessageId());
        sendMsg(msgBean, new SendMsgCallback() {
            @Override
            public void onFailed(Object obj) {
                bean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(bean);
                session.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(session);
            }

            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                // obj is the packet id, which equals the stored id this retry was sent with.
                bean.setMessageId((String) obj);
                bean.setHistoryMsgId(historyServerMsgId);
                bean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                CustomServiceChatOperDb.getInstance().updateMsgSendB(bean);
                session.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                SessionOperDb.getInstance().updateGroupSession(session);
            }
        });
    }

    /**
     * Asks the room to withdraw a sent message. The body is the target message's id and the type
     * is msg_type_recall, which dealAcceptMsg on the receiving side uses to delete its copy. The
     * local row is deleted only after a successful reply. When not connected, nothing is sent and
     * neither callback runs. The extra thread here only starts sendMsg, which starts its own.
     */
    public void sendRecallMsg(final CustomServiceMsgBean bean, final RecallCallBack recallCallBack) {
        final Message messageBean = createMessage(bean.getMessageId(), "msg_type_recall", bean.getRoomJid(), bean.getRoomId(), bean.getRoomName(), 0, false, 0, "");
        try {
            if (XmppTools.isConnected()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendMsg(messageBean, new SendMsgCallback() {
                            @Override
                            public void onFailed(Object obj) {
                                recallCallBack.recallFailed();
                            }

                            @Override
                            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                                // The local copy is removed only after the server confirms, so a
                                // failed recall leaves the message in place.
                                CustomServiceChatOperDb.getInstance().deleteMsg(bean);
                                recallCallBack.recallSuccess();
                            }
                        });
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result of one send attempt. Every onFailed call in this file passes null. On success, obj is
     * the packet id, and time is the server's receiveTime or 0. For MsgSendResult 1, msgBody is
     * the sent body and the history id is empty. For 0, isError is true, msgBody is empty and the
     * history id is the server's. Callbacks run on the sending thread.
     */
    public interface SendMsgCallback {
        void onFailed(Object obj);

        void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId);
    }

    /**
     * Downloads a received voice clip into the voice directory under the last path segment of its
     * URL; a URL ending in /a/b/clip.amr saves as clip.amr. It records loading on the row, then
     * success with the local path, or failure. It does nothing when fileUrl is empty.
     */
    public void downloadfile(final CustomServiceMsgBean bean) {
        String fileUrl = bean.getFileUrl();
        if (!TextUtils.isEmpty(fileUrl)) {
            String filePath = FileUtils.getVoicePath(SynoriaApplication.getInstance()) + fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
            HttpUtils http = new HttpUtils();
            bean.setDownloadstate("loading");
            CustomServiceChatOperDb.getInstance().updateMsgSendB(bean);
            // The two true flags are xUtils' autoResume and autoRename options.
            http.download(fileUrl, filePath, true, true, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    bean.setDownloadstate("success");
                    bean.setFileNativePath(filePath);
                    CustomServiceChatOperDb.getInstance().updateMsgSendB(bean);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    bean.setDownloadstate("failure");
                    CustomServiceChatOperDb.getInstance().updateMsgSendB(bean);
                }
            });
        }
    }

    /**
     * Downloads a received file into the files directory and writes loadmax, loadprogress and the
     * loading state on each progress tick. On success the stored path is the file xUtils actually
     * wrote (responseInfo.result), which can differ from the requested name when renaming applies.
     */
    public void downloadFileHaveLoading(final CustomServiceMsgBean bean) {
        String fileUrl = bean.getFileUrl();
        if (!TextUtils.isEmpty(fileUrl)) {
            HttpUtils http = new HttpUtils();
            File file = new File(FileUtils.getFilePath(SynoriaApplication.getInstance()), fileUrl.substring(fileUrl.lastIndexOf("/") + 1));
            http.download(fileUrl, file.getAbsolutePath(), true, true, new RequestCallBack<File>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    bean.setLoadmax(total);
                    bean.setLoadprogress(current);
                    bean.setDownloadstate("loading");
                    CustomServiceChatOperDb.getInstance().updateMsgSendB(bean);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    bean.setDownloadstate("failure");
                    CustomServiceChatOperDb.getInstance().updateMsgSendB(bean);
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    bean.setFileNativePath(responseInfo.result.getPath());
                    bean.setDownloadstate("success");
                    CustomServiceChatOperDb.getInstance().updateMsgSendB(bean);
                }
            });
        }
    }

    /**
     * Outcome of sendRecallMsg. Both methods run on the sending thread, and recallSuccess runs
     * after the local row is deleted.
     */
    public interface RecallCallBack {
        void recallFailed();

        void recallSuccess();
    }
}
