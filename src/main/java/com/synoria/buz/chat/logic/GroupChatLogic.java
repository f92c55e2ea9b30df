/*
 * Moves group chat messages between the XMPP room and the local GroupChatOperDb and SessionOperDb
 * stores. Incoming packets go through dealAcceptMsg. It skips receipts and the user's own echoes,
 * turns the packet's properties and JSON body into a GroupMsgBean row and a SessionBean preview,
 * and hands the preview to dealChatNotification. Every outgoing send except recall inserts its row
 * and session before any network work, and a SendMsgCallback then sets both to success or failed;
 * media variants first upload to S3 through AmazonS3Util and write the returned URLs into a JSON
 * body. All delivery ends in sendMessage on a fresh thread, which waits for a reply with the same
 * packet ID; resend methods set that ID back to the stored message ID so the callbacks update the
 * original row.
 */
package com.synoria.buz.chat.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.synoria.buz.R;
import com.synoria.buz.chat.beans.GroupMsgBean;
import com.synoria.buz.chat.beans.SessionBean;
import com.synoria.buz.chat.db.GroupChatOperDb;
import com.synoria.buz.chat.db.SessionOperDb;
import com.synoria.chat.activitys.MultiChatActivity;
import com.synoria.chat.receivers.ClickChatNotificationReciver;
import com.synoria.chat.utils.BitmapTools;
import com.synoria.chat.utils.LooperExecutor;
import com.synoria.chat.utils.XmppTools;
import com.synoria.map.bean.ImageItem;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.AmazonS3Util;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.json.JSONException;
import org.json.JSONObject;
import com.synoria.buz.utils.Consts;

public class GroupChatLogic {
    /**
     * Queue for the image, voice and video upload steps; the video path only uses it to launch its
     * own upload thread, so that task returns as soon as the thread is started.
     */
    private final LooperExecutor executor;
    /**
     * Created lazily by syncInit; it is public and readable directly, but stays null until
     * getInstance has run once.
     */
    public static GroupChatLogic instance;
    /**
     * Reassigned by every showSession call, so it only ever holds the latest notification built.
     */
    private Notification mNotification;

    /**
     * The executor is started here, once, so every send method can hand it work as soon as the
     * singleton exists.
     */
    private GroupChatLogic() {
        executor = new LooperExecutor();
        executor.requestStart();
    }

    /**
     * Checks without locking first and only enters the synchronized syncInit when the field is
     * null, so ordinary calls skip the lock.
     */
    public static GroupChatLogic getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    /**
     * Re-checks under the class lock so two threads that both saw null in getInstance still end up
     * sharing a single instance.
     */
    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new GroupChatLogic();
        }
    }


    /**
     * Entry point for a received group packet, running on the caller's thread including the
     * database writes. isShowNoti lets the caller suppress both the session update and any alert,
     * isNeedReceipt decides whether a delivery receipt is sent back, and isDiabolo is passed
     * through to showSession to add sound and vibration.
     */
    public void dealAcceptMsg(Message message, boolean isShowNoti,boolean isNeedReceipt,boolean isDiabolo) {
        // Every packet, receipts included, is written to the debug log file before any filtering.
        Tools.addDebuglog(" group chat message=" + message.toXML(), "groupAccetMessage.txt");

        // Packets that carry the urn:xmpp:received extension are delivery receipts themselves;
        // skipping them keeps them from being stored as chat rows or acknowledged again.
        if (message.getExtension("received", "urn:xmpp:received") == null) {
            if (isNeedReceipt){
                // ack the message
                Object msgIdObj = message.getProperty("msgId");
                // The sender's msgId property is echoed back in a DeliveryReceipt as a decimal
                // string. Without that property no receipt is sent, and a value that is not a Long
                // fails the cast and throws out of this method.
                if (msgIdObj != null) {
                    long msgId = (long)msgIdObj;
                    Message receoptMessage = new Message();
                    receoptMessage.addExtension(new DeliveryReceipt(msgId + ""));
                    SynoriaApplication.xmppConnection.sendPacket(receoptMessage);
                }
            }

            String toJid = message.getTo();
            String fromJid = message.getFrom();
            // The sender id is parsed from the resource of the room JID: the text after the first
            // "/" and before the next "@" must be a number, e.g. "room@conf/42@host" gives 42. A
            // non-numeric resource throws NumberFormatException out of the method. When the parsed
            // id equals the current user id the packet is the user's own message coming back from
            // the room and is dropped.
            long myId = Long.parseLong(fromJid.split("/")[1].split("@")[0]);
            if (myId != SettingUtil.getInstance().getUserId()) {
                // The recipient's numeric id is the local part of the "to" JID, e.g. "77@host"
                // gives 77; it becomes the owner of both the row and the session.
                long toUserId = Long.parseLong(toJid.split("@")[0]);


                String chatContent = message.getBody();
                String msgType = (String) message.getProperty("msgType");
                String roomName = (String) message.getProperty("roomName");
                Long roomId = (Long) message.getProperty("roomId");
                String fromImgUrl = (String) message.getProperty("fromImgUrl");
                String fromNickName = (String) message.getProperty("fromNickName");
                Object timeObj = message.getProperty("createTime");
                Object historyServerMsgIdObj = message.getProperty("serverMsgid");

                // A missing server history id is stored as "" rather than null.
                String historyServerMsgId = "";
                if (historyServerMsgIdObj != null){
                    historyServerMsgId = (String) historyServerMsgIdObj;
                }
                // Server timestamp from createTime; when it is missing, local time is used so the
                // skew check below still has a value to compare.
                long serviceTime;
                if (timeObj != null) {
                    serviceTime = (long) timeObj;
                } else {
                    serviceTime = System.currentTimeMillis();
                }

                // Without a clientTime property the client time equals the server time, so the
                // skew check below yields that same value.
                Object clientTimeObj = message.getProperty("clientTime");
                long clientTime;
                if (clientTimeObj != null) {
                    clientTime = (long) clientTimeObj;
                } else {
                    clientTime = serviceTime;
                }

                GroupMsgBean msg = new GroupMsgBean();
                // The row ID is the XMPP packet ID; on the sending side the send methods in this
                // class store that same packet ID as their row's message ID.
                msg.setMessageId(message.getPacketID());
                // For a recall, the body carries the ID of the message being withdrawn
                // (sendRecallMsg puts it there), so the row ID becomes that target ID, which
                // deleteMsgByMsgId uses in the switch below.
                if (msgType.equals("msg_type_recall")){
                    msg.setMessageId(message.getBody());
                }

                msg.setUserId(toUserId);
                msg.setRoomId(roomId);
                // The nickname is set twice; the later call with fromNickName wins, so the stored
                // nickname is the sender's.
                msg.setUserNickName(SettingUtil.getInstance().getUserNick());
                msg.setRoomName(roomName);
                msg.setUserImgUrl(fromImgUrl);
                msg.setUserNickName(fromNickName);
                msg.setFromJid(fromJid);
                msg.setIsComing(Consts.MESSAGE_TYPE_ACCEPT);
                msg.setContent(chatContent);
                msg.setHistoryMsgId(historyServerMsgId);
                msg.setType(msgType);

                // Client time is kept unless it differs from the server time by more than five
                // minutes (300000 ms). Example: server 10,000,000 and client 10,200,000 differ by
                // 200,000, so the client time is used; a client time of 10,400,000 differs by
                // 400,000, so the server time is used.
                if (Math.abs(serviceTime - clientTime) > 5 * 60 * 1000) {
                    msg.setTime(serviceTime);
                } else {
                    msg.setTime(clientTime);
                }


                // Media bodies are JSON written by the send methods in this class, and each key
                // found is copied onto the row. A plain text body is not JSON, so JSONException is
                // caught and printed and the row keeps only the text content. The keys are read
                // before the switch below so that downloadfile already sees fileUrl.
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

                    if (json.has("fileDuration")) {
                        msg.setFileDuration(json.getLong("fileDuration"));
                    }

                    if (json.has("originalFileUrl")) {
                        msg.setOriginalFileUrl(json.getString("originalFileUrl"));
                    }

                    if (json.has("originalFileSize")) {
                        msg.setOriginalFileSize(json.getLong("originalFileSize"));
                    }

                    if (json.has("originalFileDuration")) {
                        msg.setOriginalFileDuration(json.getLong("originalFileDuration"));
                    }

                    if (json.has("fileThumbUrl")) {
                        msg.setFileThumbUrl(json.getString("fileThumbUrl"));
                    }

                    if (json.has("width")) {
                        msg.setWidth(json.getInt("width"));
                    }

                    if (json.has("height")) {
                        msg.setHeight(json.getInt("height"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Inserted for every type, recall packets included, before the session preview is
                // built.
                GroupChatOperDb.getInstance().insertMsgSendB(msg);

                // Session preview for the room; its content is filled in per type by the switch
                // below.
                SessionBean bean = new SessionBean();
                bean.setRoomId(roomId);
                bean.setFromJid(fromJid);
                bean.setRoomName(roomName);
                bean.setUserId(toUserId);

                bean.setIsdispose("0");
                bean.setChatType("groupChat");
                bean.setNotReadCount(0);
                bean.setUserNickName(fromNickName);
                bean.setTime(msg.getTime());
                bean.setType(msgType);


                // Picks the preview text shown in the session list. Types without a case, such as
                // msg_type_share_app, fall through to the default label.
                switch (msgType) {
                    case "msg_type_text":

                        // Bodies containing the "[/g" marker are previewed with the sticker label
                        // instead of their raw text.
                        if (chatContent.contains("[/g")) {
                            bean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatSticker));
                        } else {
                            bean.setContent(chatContent);
                        }

                        break;
                    case "msg_type_voice":
                        // Voice previews use a fixed label, and the file is fetched at once
                        // through downloadfile, which uses the fileUrl parsed above and records
                        // its download state on the same row.
                        bean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatVoice));
                        //语音自动下载
                        downloadfile(msg);
                        break;
                    case "msg_type_video":
                        bean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatVideo));
                        break;
                    case "msg_type_img":
                        bean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatPicture));
                        break;
                    case "msg_type_share_poi":
                        bean.setContent(SynoriaApplication.getInstance().getString(R.string.sShare));
                        break;
                    case "msg_type_recall":
                        // Removes the withdrawn message by the target ID taken from the body.
                        // Turning isShowNoti off makes dealChatNotification skip both the session
                        // update and any alert.
                        GroupChatOperDb.getInstance().deleteMsgByMsgId(msg.getMessageId());
                        isShowNoti = false;

                        break;
                    case "msg_type_file":
                        bean.setContent(SynoriaApplication.getInstance().getString(R.string.Files));
                        break;
                    default:
                        bean.setContent(SynoriaApplication.getInstance().getString(R.string.sNoFunctionTip));
                        break;
                }

                // With isShowNoti false nothing further happens here; otherwise the session is
                // written and an alert may follow.
                dealChatNotification(bean, isShowNoti, isDiabolo);
            }
        }
    }

    /**
     * Builds and posts a custom-layout notification for a room. The title is the room name,
     * replaced by the default group name resource when it contains the "%-1*!" marker, and the
     * text is the session preview. Lights are always requested in green, 500 ms on and 1000 ms
     * off; sound and vibration are added only when isDiabolo is true.
     */
    public void showSession(SessionBean sessionBean, boolean isDiabolo) {
        String tickerText = sessionBean.getContent();
        NotificationManager mNotificationManager = (NotificationManager) SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = new Notification(R.drawable.icon, tickerText, System.currentTimeMillis());
        RemoteViews contentView = new RemoteViews(SynoriaApplication.getInstance().getPackageName(), R.layout.notification_chat_msg_view);
        contentView.setImageViewResource(R.id.noti_app_icon, R.drawable.em_groups_icon);
        String roomNameChange = sessionBean.getRoomName();
        if (roomNameChange != null && roomNameChange.contains("%-1*!")) {
            roomNameChange = SynoriaApplication.getInstance().getString(R.string.sDefaultGroupName);
        }
        contentView.setTextViewText(R.id.noti_title_tv, roomNameChange);
        contentView.setTextViewText(R.id.noti_content_tv, sessionBean.getContent());
        mNotification.contentView = contentView;
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (isDiabolo) {
            mNotification.defaults |= Notification.DEFAULT_SOUND;
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        mNotification.defaults |= Notification.DEFAULT_LIGHTS;
        //LED
        mNotification.ledARGB = Color.GREEN;
        mNotification.ledOnMS = 500; //闪光时间，毫秒
        mNotification.ledOffMS = 1000;
        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // The activity intent is not fired directly. It travels as the "realIntent" extra of a
        // broadcast to ClickChatNotificationReciver with action com.synoria.noti.chat, and the
        // SessionBean rides inside it.
        Intent realIntent = new Intent(SynoriaApplication.getInstance(), MultiChatActivity.class);
        realIntent.putExtra("SessionBean", sessionBean);
        realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent clickChatNotificationReciverinten = new Intent(SynoriaApplication.getInstance(), ClickChatNotificationReciver.class);
        clickChatNotificationReciverinten.putExtra("realIntent", realIntent);
        clickChatNotificationReciverinten.setAction("com.synoria.noti.chat");
        // The request code is the current time masked to 28 bits, so it is non-negative and
        // usually differs per call. Under FLAG_UPDATE_CURRENT a repeated request code for the same
        // broadcast would replace the extras of an earlier pending broadcast instead of creating a
        // separate one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(SynoriaApplication.getInstance(), (int) (System.currentTimeMillis() & 0xfffffff), clickChatNotificationReciverinten, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = pendingIntent;
        // The notification ID is the room ID narrowed to int, so a new message in the same room
        // replaces that room's previous notification while different rooms stack.
        mNotificationManager.notify((int) sessionBean.getRoomId(), mNotification);
    }


    /**
     * Local row for an outgoing message, owned by the current user, marked as sent from this side
     * and unread. Time and message ID are left to the caller, which takes the ID from the packet
     * built by createMessage.
     */
    private GroupMsgBean createMsg(String roomJid, long roomID, String messageBody, String msgType, String roomName) {
        GroupMsgBean msg = new GroupMsgBean();
        msg.setUserId(SettingUtil.getInstance().getUserId());
        msg.setUserNickName(SettingUtil.getInstance().getUserNick());
        msg.setRoomName(roomName);
        msg.setRoomId(roomID);
        msg.setRoomJid(roomJid);
        msg.setIsComing(Consts.MESSAGE_TYPE_SEND);
        msg.setContent(messageBody);
        msg.setIsReaded(Consts.MESSAGE_UNREAD);
        msg.setType(msgType);
        return msg;
    }

    /**
     * Builds the groupchat packet addressed to the room JID. The properties set here (msgType,
     * roomName, fromImgUrl, fromNickName, roomId) are the ones dealAcceptMsg reads on the
     * receiving side. An empty body is left unset, which is how media sends begin before their
     * upload fills the body in.
     */
    private Message createMessage(String roomJid, long roomId, String messageBody, String msgType, String roomName) {
        Message msg = new Message(roomJid, Message.Type.groupchat);
        if (!TextUtils.isEmpty(messageBody)) {
            msg.setBody(messageBody);
        }
        msg.setProperty("msgType", msgType);
        msg.setProperty("roomName", roomName);
        String fromImgUrl = SettingUtil.getInstance().getUserImgUrl();
        // A missing avatar URL is sent as "" so the fromImgUrl property is present on every packet
        // built here.
        if (TextUtils.isEmpty(fromImgUrl)) {
            fromImgUrl = "";
        }
        msg.setProperty("fromImgUrl", fromImgUrl);
        msg.setProperty("fromNickName", SettingUtil.getInstance().getUserNick());
        msg.setProperty("roomId", roomId);
        return msg;
    }

    /**
     * Blocking send that reports through callback; it is only called from sendMsg, which runs it
     * on its own thread. No connection, no reply in time, an error-type reply, an unknown
     * MsgSendResult or any exception all end in onFailed with the packet ID. MsgSendResult "1" and
     * "0" both end in onSuccess.
     */
    private void sendMessage(String roomJid, Message msgBean, SendMsgCallback callback) {
        PacketCollector receoptCollector = null;
        try {
            if (!XmppTools.isConnected()) {
                Tools.addDebuglog("group chat sendMessage isConnected() 没有连接上聊天服务,message=" + msgBean.toXML(), "AnalysisChatLog1.txt");
                Debuglog.i("AnalysisChatLog", "group chat sendMessage isConnected() 没有连接上聊天服务,message=" + msgBean.toXML());
                if (callback != null) {
                    callback.onFailed(msgBean.getPacketID());
                }
            } else {
                Tools.addDebuglog("group chat sendMessage Before连接正常,message=" + msgBean.toXML() + ", newtInfo=" + Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
                Debuglog.i("AnalysisChatLog", "group chat sendMessage Before连接正常 ,message=" + msgBean.toXML() + ",newtInfo=" + Tools.getNetworkInfo());
                MultiUserChat muc = new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);
                // The collector is registered before the send so that a reply with the same packet
                // ID is captured even if it arrives at once.
                receoptCollector = SynoriaApplication.xmppConnection
                        // 设置过滤条件
                        .createPacketCollector(new PacketIDFilter(
                                // 设置通知消息的过滤
                                msgBean.getPacketID()));
                muc.sendMessage(msgBean);
                // Waits at most Consts.WAIT_RECEIPT_TIME; null means no reply came in time, which
                // leads to onFailed below.
                Packet msgResult = receoptCollector.nextResult(Consts.WAIT_RECEIPT_TIME);
                // 取消接收
                receoptCollector.cancel();
                if (msgResult != null && msgResult instanceof Message) {
                    Message receoptMessage = (Message) msgResult;
                    Message.Type type = receoptMessage.getType();
                    if (type == Message.Type.error) {
                        Tools.addDebuglog("group chat sendMessage success after 接收到错误信息 ,receoptMessage=" + receoptMessage.toXML() + ",newtInfo=" + Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
                        Debuglog.i("AnalysisChatLog", "group chat sendMessage success after  接收到错误信息 ,receoptMessage=" + receoptMessage.toXML() + ",newtInfo=" + Tools.getNetworkInfo());
                        if (callback != null) {
                            callback.onFailed(msgBean.getPacketID());
                        }
                    } else {
                        // A non-error reply carries a JSON body with receiveTime (0 when missing)
                        // and MsgSendResult. A body that is not JSON throws, and the outer catch
                        // turns that into onFailed.
                        String receiptMsgBody = receoptMessage.getBody();
                        JSONObject jsonObj = new JSONObject(receiptMsgBody);
                        long createTime = jsonObj.optLong("receiveTime", 0);
                        String sendResult = jsonObj.optString("MsgSendResult");

                        // Result "1" passes the body that was sent as msgBody, and the media
                        // callbacks store it as the row's content, so the row gains the uploaded
                        // URLs. Result "0" passes isError true, an empty msgBody and the server's
                        // serverMsgid. The callbacks in this class ignore isError and set success
                        // either way.
                        if (sendResult.equals("1")) {
                            callback.onSuccess(msgBean.getPacketID(), false, "", msgBean.getBody(), createTime, "");
                        } else if (sendResult.equals("0")) {
                            String historyServerMsgId = jsonObj.optString("serverMsgid");
                            if (callback != null) {
                                callback.onSuccess(msgBean.getPacketID(), true, "", "", createTime, historyServerMsgId);
                            }
                        } else if (callback != null) {
                            callback.onFailed(msgBean.getPacketID());
                        }

                        Tools.addDebuglog("group chat sendMessage success after 连接正常 ,message=" + msgBean.toXML() + ",newtInfo=" + Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
                        Debuglog.i("AnalysisChatLog", "group chat sendMessage success after  连接正常 ,message=" + msgBean.toXML() + ",newtInfo=" + Tools.getNetworkInfo());
                    }

                } else if (callback != null) {
                    callback.onFailed(msgBean.getPacketID());
                }
            }
        } catch (final Exception pE) {
            // Any failure while sending or parsing the reply lands here; the collector is
            // cancelled if it was created, and the caller gets onFailed.
            Tools.addDebuglog("group chat sendMessage after Exception=" + pE.getMessage() + ",message=" + msgBean.toXML() + " ,newtInfo=" + Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
            Debuglog.i("AnalysisChatLog", "group chat sendMessage after Exception=" + pE.getMessage() + ",message=" + msgBean.toXML() + " ,newtInfo=" + Tools.getNetworkInfo());
            if (receoptCollector != null) {
                receoptCollector.cancel();
            }
            if (callback != null) {
                callback.onFailed(msgBean.getPacketID());
            }
        }
    }

    /**
     * Builds the sending-side session preview stamped with the current time and writes it through
     * updateGroupSession at once, so the session list shows the outgoing message before the
     * network result. The returned bean is written again by the callbacks with the final send
     * status.
     */
    public SessionBean createSession(String messageBody, String roomJid, long roomID, String msgType, String roomName) {
        SessionBean bean = new SessionBean();
        bean.setRoomJid(roomJid);
        bean.setRoomName(roomName);
        bean.setRoomId(roomID);
        bean.setUserId(SettingUtil.getInstance().getUserId());
        bean.setContent(messageBody);
        bean.setType(msgType);
        bean.setIsdispose("0");
        bean.setChatType("groupChat");
        bean.setNotReadCount(0);
        bean.setTime(DateUtils.getCurrTime());
        bean.setIsComing(Consts.MESSAGE_TYPE_SEND);
        SessionOperDb.getInstance().updateGroupSession(bean);
        return bean;
    }

    /**
     * Runs each send on a new thread because sendMessage blocks until a reply or the receipt
     * timeout. Callbacks therefore run on that thread, not the main thread; the ones in this class
     * only write to the databases.
     */
    private void sendMsg(final String roomJid, final Message msgBean, final SendMsgCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendMessage(roomJid, msgBean, callback);
            }
        }).start();
    }

    /**
     * Sends an existing message into another room. The bean's owner, room, direction, time and
     * status are overwritten for the current user, and its stored content and type go out as they
     * are, so media is not uploaded again. A new packet is built, so the bean gets a fresh message
     * ID before it is inserted as a new row.
     */
    public void forwardMsg(String roomJid, long roomID, String roomName, final GroupMsgBean msg) {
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
        final SessionBean sessionBean = createSession(msg.getContent(), roomJid, roomID, msg.getType(), roomName);
        final Message messageBean = createMessage(roomJid, roomID, msg.getContent(), msg.getType(), roomName);
        // clientTime travels with the packet so the receiver can apply its five-minute skew rule
        // in dealAcceptMsg.
        messageBean.setProperty("clientTime", clientTime);
        msg.setMessageId(messageBean.getPacketID());

        // The row must exist before sendMsg starts, since both callbacks only update it.
        GroupChatOperDb.getInstance().insertMsgSendB(msg);

        sendMsg(roomJid, messageBean, new SendMsgCallback() {

            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                GroupChatOperDb.getInstance().updateMsgSendB(msg);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }

            @Override
            public void onFailed(Object obj) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                GroupChatOperDb.getInstance().updateMsgSendB(msg);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }
        });
    }

    /**
     * Order matters here. The packet is built first so its ID can become the row's message ID,
     * then the row is inserted and the session preview written, and only then does the send start.
     */
    public void sendTextMsg(String roomJid, long roomID, String msgBody, String roomName) {
        long clientTime = DateUtils.getCurrTime();
        final GroupMsgBean msg = createMsg(roomJid, roomID, msgBody, "msg_type_text", roomName);
        msg.setTime(clientTime);

        final Message msgBean = createMessage(roomJid, roomID, msgBody, "msg_type_text", roomName);
        msgBean.setProperty("clientTime", clientTime);
        msg.setMessageId(msgBean.getPacketID());
        GroupChatOperDb.getInstance().insertMsgSendB(msg);

        final SessionBean sessionBean = createSession(msgBody, roomJid, roomID, "msg_type_text", roomName);
        sendMsg(roomJid, msgBean, new SendMsgCallback() {

            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                // obj is the packet ID passed back by sendMessage, so this keeps the ID already
                // stored; historyServerMsgId is filled only for a "0" result and is "" for "1".
                msg.setMessageId((String) obj);
                msg.setHistoryMsgId(historyServerMsgId);
                msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                GroupChatOperDb.getInstance().updateMsgSendB(msg);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }

            @Override
            public void onFailed(Object obj) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                GroupChatOperDb.getInstance().updateMsgSendB(msg);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }
        });
    }

    /**
     * Retries a plain send. Row and session are set to sending first, looking the session up by
     * room JID, and then a new packet carries the stored content, type and time.
     */
    public void resendMsg(final GroupMsgBean bean) {
        bean.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        GroupChatOperDb.getInstance().updateMsgSendB(bean);
        final SessionBean sessionBean = SessionOperDb.getInstance().getSession(bean.getRoomJid());
        sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        SessionOperDb.getInstance().updateGroupSession(sessionBean);
        Message msgBean = createMessage(bean.getRoomJid(), bean.getRoomId(), bean.getContent(), bean.getType(), bean.getRoomName());
        // The original send time is reused as clientTime. A retry made more than five minutes
        // after that time makes dealAcceptMsg on the receiving side use the server time; a retry
        // ten minutes later, for example, is shown at server time.
        msgBean.setProperty("clientTime", bean.getTime());
        // The packet reuses the stored message ID, so the receipt filter in sendMessage and the
        // callbacks refer to the original row rather than a new one.
        msgBean.setPacketID(bean.getMessageId());
        sendMsg(bean.getRoomJid(), msgBean, new SendMsgCallback() {
            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                bean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                bean.setHistoryMsgId(historyServerMsgId);
                GroupChatOperDb.getInstance().updateMsgSendB(bean);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }

            @Override
            public void onFailed(Object obj) {
                bean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                GroupChatOperDb.getInstance().updateMsgSendB(bean);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }
        });
    }

    /**
     * Image send. The row records the compressed path, the original path and the dimensions and
     * starts with empty content; the body is written only after the upload in the private
     * sendImageMsg. The session preview content is "".
     */
    public void sendImageMsg(String roomJid, long roomID, String roomName, ImageItem item) {
        long clientTime = DateUtils.getCurrTime();
        final GroupMsgBean msg = createMsg(roomJid, roomID, "", "msg_type_img", roomName);
        msg.setTime(clientTime);
        Message msgBean = createMessage(roomJid, roomID, "", "msg_type_img", roomName);
        msgBean.setProperty("clientTime", clientTime);
        msg.setMessageId(msgBean.getPacketID());
        msg.setFileNativePath(item.getZipPath());
        msg.setOriginalFileNativePath(item.getSourcePath());
        msg.setWidth(item.getWidth());
        msg.setHeight(item.getHeight());
        GroupChatOperDb.getInstance().insertMsgSendB(msg);
        final SessionBean sessionBean = createSession("", roomJid, roomID, "msg_type_img", roomName);
        sendImageMsg(msg, msgBean, new SendMsgCallback() {

            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                // For a "1" result msgBody is the JSON body that was sent, so the row's content
                // now holds the uploaded URLs.
                msg.setContent(msgBody);
                msg.setHistoryMsgId(historyServerMsgId);
                msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                GroupChatOperDb.getInstance().updateMsgSendB(msg);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }

            @Override
            public void onFailed(Object obj) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                GroupChatOperDb.getInstance().updateMsgSendB(msg);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }
        });
    }

    /**
     * The retry uploads every image file again instead of reusing earlier URLs: the packet is
     * rebuilt with an empty body and the upload step fills it anew.
     */
    public void reSendImageMsg(final GroupMsgBean msg) {
        msg.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        GroupChatOperDb.getInstance().updateMsgSendB(msg);
        final SessionBean sessionBean = SessionOperDb.getInstance().getSession(msg.getRoomJid());
        sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        SessionOperDb.getInstance().updateGroupSession(sessionBean);
        final Message msgBean = createMessage(msg.getRoomJid(), msg.getRoomId(), "", "msg_type_img", msg.getRoomName());
        msgBean.setPacketID(msg.getMessageId());
        msgBean.setProperty("clientTime", msg.getTime());
        sendImageMsg(msg, msgBean, new SendMsgCallback() {
            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                msg.setContent(msgBody);
                msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                msg.setHistoryMsgId(historyServerMsgId);
                GroupChatOperDb.getInstance().updateMsgSendB(msg);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }

            @Override
            public void onFailed(Object obj) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                GroupChatOperDb.getInstance().updateMsgSendB(msg);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }
        });
    }

    /**
     * Queues the upload on executor and returns; synchronized only serializes the queuing step.
     * The task uploads the original (if any), the compressed image and a freshly generated
     * thumbnail in one call, and sends only when a URL comes back for every file; otherwise it
     * calls onFailed(null).
     */
    private synchronized void sendImageMsg(final GroupMsgBean bean, final Message messageBean, final SendMsgCallback callback) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Files are keyed by file name, which is also how the URLs are looked up
                        // afterwards; two paths with the same file name collapse into one entry.
                        Map<String, File> files = new HashMap<>();

                        if (!TextUtils.isEmpty(bean.getOriginalFileNativePath())) {
                            File fullFile = new File(bean.getOriginalFileNativePath());
                            files.put(fullFile.getName(), fullFile);
                        }

                        File nativeFile = new File(bean.getFileNativePath());
                        files.put(nativeFile.getName(), nativeFile);
                        //生成缩略图
                        String thumbPath = Tools.getCachePicPath(SynoriaApplication.getInstance()) + File.separator + "thumb_" + System.currentTimeMillis() + ".jpeg";
                        BitmapTools.generateMiddleBmp(bean.getFileNativePath(), thumbPath, 50, 1024);
                        File thumbFile = new File(thumbPath);
                        files.put(thumbFile.getName(), thumbFile);
                        Map<String, String> fileUrls = AmazonS3Util.newUploadFiles(files, "groupchat");

                        // Success needs one URL per uploaded file: three URLs when an original
                        // path exists, two without it.
                        if (fileUrls != null && fileUrls.size() == files.size()) {
                            // The body keys match the ones dealAcceptMsg copies from JSON on the
                            // receiving side: fileUrl and fileSize for the compressed image,
                            // fileThumbUrl, and the originalFile keys only when an original path
                            // exists.
                            JSONObject msgBody = new JSONObject();
                            msgBody.put("width", bean.getWidth());
                            msgBody.put("height", bean.getHeight());
                            msgBody.put("type", "msg_type_img");
                            msgBody.put("fileUrl", fileUrls.get(nativeFile.getName()));
                            msgBody.put("fileSize", nativeFile.length());
                            msgBody.put("fileThumbUrl", fileUrls.get(thumbFile.getName()));
                            if (!TextUtils.isEmpty(bean.getOriginalFileNativePath())) {
                                File fullFile = new File(bean.getOriginalFileNativePath());
                                msgBody.put("originalFileUrl", fileUrls.get(fullFile.getName()));
                                msgBody.put("originalFileSize", fullFile.length());
                            }
                            messageBean.setBody(msgBody.toString());
                            sendMsg(bean.getRoomJid(), messageBean, callback);
                        } else {
                            callback.onFailed(null);
                        }

                    } catch (final Exception pE) {
                        pE.printStackTrace();
                        callback.onFailed(null);
                    }

                }
            });
        } catch (final Exception pE) {
        }
    }

    /**
     * Voice send. The row keeps the local recording path and duration, the session preview uses
     * the voice label, and the packet body stays empty until the private sendVoiceMsg has uploaded
     * the file.
     */
    public void sendVoiceMsg(final String roomJid, long roomID, final String roomName, final String filePath, final long duration) {
        long clientTime = DateUtils.getCurrTime();
        final GroupMsgBean msg = createMsg(roomJid, roomID, "", "msg_type_voice", roomName);
        msg.setTime(clientTime);
        msg.setFileNativePath(filePath);
        Message msgBean = createMessage(roomJid, roomID, "", "msg_type_voice", roomName);
        msgBean.setProperty("clientTime", clientTime);
        msg.setMessageId(msgBean.getPacketID());
        msg.setFileDuration(duration);
        GroupChatOperDb.getInstance().insertMsgSendB(msg);
        final SessionBean sessionBean = createSession(SynoriaApplication.getInstance().getString(R.string.sChatVoice), roomJid, roomID, "msg_type_voice", roomName);
        sendVoiceMsg(msg, msgBean, new SendMsgCallback() {

            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                msg.setContent(msgBody);
                msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                msg.setHistoryMsgId(historyServerMsgId);
                GroupChatOperDb.getInstance().updateMsgSendB(msg);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }

            @Override
            public void onFailed(Object obj) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                GroupChatOperDb.getInstance().updateMsgSendB(msg);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }
        });
    }

    /**
     * The retry uploads the recording again from the stored local path and reuses the stored
     * message ID and time.
     */
    public void reSendVoiceMsg(final GroupMsgBean msg) {
        msg.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        GroupChatOperDb.getInstance().updateMsgSendB(msg);
        final SessionBean sessionBean = SessionOperDb.getInstance().getSession(msg.getRoomJid());
        sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        SessionOperDb.getInstance().updateGroupSession(sessionBean);
        final Message msgBean = createMessage(msg.getRoomJid(), msg.getRoomId(), "", "msg_type_voice", msg.getRoomName());
        msgBean.setPacketID(msg.getMessageId());
        msgBean.setProperty("clientTime", msg.getTime());
        sendVoiceMsg(msg, msgBean, new SendMsgCallback() {

            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                msg.setContent(msgBody);
                msg.setHistoryMsgId(historyServerMsgId);
                GroupChatOperDb.getInstance().updateMsgSendB(msg);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }

            @Override
            public void onFailed(Object obj) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                GroupChatOperDb.getInstance().updateMsgSendB(msg);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }
        });
    }

    /**
     * Uploads the single recording on executor; an empty URL or any exception ends in
     * onFailed(null). The body repeats the URL and duration under two key pairs, voiceUrl/duration
     * and fileUrl/fileDuration, and dealAcceptMsg reads the latter pair.
     */
    private void sendVoiceMsg(final GroupMsgBean msg, final Message msgBean, final SendMsgCallback callback) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String fileUrl = AmazonS3Util.newUploadFile(new File(msg.getFileNativePath()), "groupchat");
                        if (!TextUtils.isEmpty(fileUrl)) {
                            JSONObject msgBody = new JSONObject();
                            msgBody.put("type", "msg_type_voice");
                            msgBody.put("voiceUrl", fileUrl);
                            msgBody.put("duration", msg.getFileDuration());
                            msgBody.put("fileUrl", fileUrl);
                            msgBody.put("fileDuration", msg.getFileDuration());
                            msgBean.setBody(msgBody.toString());
                            sendMsg(msg.getRoomJid(), msgBean, callback);
                        } else {
                            callback.onFailed(null);
                        }
                    } catch (final Exception pE) {
                        pE.printStackTrace();
                        callback.onFailed(null);
                    }

                }
            });
        } catch (final Exception pE) {
        }
    }

    /**
     * Video send. The row records the compressed, thumbnail and original paths plus size, duration
     * and dimensions. No clientTime property is set on this path, so the receiver uses the server
     * createTime.
     */
    public void sendVideoMsg(String roomJid, long roomID, String roomName, final ImageItem item) {
        final GroupMsgBean msg = createMsg(roomJid, roomID, "", "msg_type_video", roomName);
        long clientTime = DateUtils.getCurrTime();
        msg.setTime(clientTime);
        msg.setFileNativePath(item.getZipPath());
        msg.setFileThumbNativePath(item.getVideoThumbPath());
        msg.setOriginalFileNativePath(item.getSourcePath());
        msg.setWidth(item.getWidth());
        msg.setHeight(item.getHeight());
        msg.setFileDuration(item.getVideoDuration());
        msg.setFileSize(item.getLength());
        final Message mesgBean = createMessage(roomJid, roomID, "", "msg_type_video", roomName);
        msg.setMessageId(mesgBean.getPacketID());

        GroupChatOperDb.getInstance().insertMsgSendB(msg);
        final SessionBean sessionBean = createSession(SynoriaApplication.getInstance().getString(R.string.sChatVideo), roomJid, roomID, "msg_type_video", roomName);
        sendVideoMsg(msg, mesgBean, new SendMsgCallback() {

            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                msg.setContent(msgBody);
                msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                msg.setHistoryMsgId(historyServerMsgId);
                GroupChatOperDb.getInstance().updateMsgSendB(msg);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }

            @Override
            public void onFailed(Object obj) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                GroupChatOperDb.getInstance().updateMsgSendB(msg);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }
        });
    }

    /**
     * The retry sets the sending status, reuses the stored ID and time and starts the upload
     * again; the packet starts with the stored content as its body, which is replaced when the
     * upload completes.
     */
    public void reSendVideoMsg(final GroupMsgBean msg) {
        msg.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        final SessionBean sessionBean = SessionOperDb.getInstance().getSession(msg.getRoomJid());
        sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        GroupChatOperDb.getInstance().updateMsgSendB(msg);
        SessionOperDb.getInstance().updateGroupSession(sessionBean);
        final Message msgBean = createMessage(msg.getRoomJid(), msg.getRoomId(), msg.getContent(), "msg_type_video", msg.getRoomName());
        msgBean.setPacketID(msg.getMessageId());
        msgBean.setProperty("clientTime", msg.getTime());
        sendVideoMsg(msg, msgBean, new SendMsgCallback() {
            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                msg.setContent(msgBody);
                msg.setHistoryMsgId(historyServerMsgId);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                GroupChatOperDb.getInstance().updateMsgSendB(msg);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }

            @Override
            public void onFailed(Object obj) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                GroupChatOperDb.getInstance().updateMsgSendB(msg);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }
        });
    }

    /**
     * The executor task only starts a separate thread. That thread uploads the thumbnail
     * synchronously first, then starts the video through the transfer utility, whose listener
     * finishes the send.
     */
    private void sendVideoMsg(final GroupMsgBean bean, final Message msgBean, final SendMsgCallback callback) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final File videoFile = new File(bean.getFileNativePath());
                        final File videoThumbFile = new File(bean.getFileThumbNativePath());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // The thumbnail URL is fixed before the video transfer starts, so
                                // an empty thumbnail URL is only noticed when the video completes,
                                // which then reports onFailed.
                                final String thumbUrl = AmazonS3Util.newUploadFile(videoThumbFile, "chat");
                                TransferObserver transferObserver = AmazonS3Util.newTransferUtiluploadFile(videoFile, "chat", new AmazonS3Util.MyTransferListener() {
                                    @Override
                                    public void onStateChanged(int id, TransferState newState, boolean isChinaIp, String fileKey) {
                                        // COMPLETED builds the video URL from the transfer's file
                                        // key and sends. FAILED and CANCELED report onFailed.
                                        // WAITING_FOR_NETWORK and other states do nothing, which
                                        // leaves the row in its sending state.
                                        if (newState.equals(TransferState.COMPLETED)) {
                                            String videoUrl = AmazonS3Util.fileUrl(bucket, fileKey);

                                            if (TextUtils.isEmpty(videoUrl) || TextUtils.isEmpty(thumbUrl)) {
                                                callback.onFailed(null);
                                            } else {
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
                                                    sendMsg(bean.getRoomJid(), msgBean, callback);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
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
                                        // Each progress event writes the byte counts to the row,
                                        // e.g. 3145728 of 12582912 bytes stores loadprogress
                                        // 3145728 and loadmax 12582912, a quarter done.
                                        bean.setLoadprogress(bytesCurrent);
                                        bean.setLoadmax(bytesTotal);
                                        GroupChatOperDb.getInstance().updateMsgSendB(bean);
                                    }

                                    @Override
                                    public void onError(int id, Exception ex) {

                                    }

                                    @Override
                                    public void onStateChanged(int id, TransferState newState, boolean isChinaIp, Map<String, String> fileUrls, String oldUrl) {

                                    }
                                });
                                // The transfer's ID is stored on the row as loadIntId, tying the
                                // row to this upload.
                                bean.setLoadIntId(transferObserver.getId());
                                GroupChatOperDb.getInstance().updateMsgSendB(bean);
                            }
                        }).start();
                    } catch (Exception pE) {
                        pE.printStackTrace();
                    }

                }
            });
        } catch (final Exception pE) {
            pE.printStackTrace();
        }
    }

    /**
     * File send. The size is read from disk and the name from the path before the insert. Status
     * handling lives in sendFileMsg(msg, sessionBean, message) rather than in a callback here, and
     * no clientTime property is set, so receivers use the server time.
     */
    public void sendFileMsg(String roomJid, long roomID, String roomName, final String filePath) {
        final GroupMsgBean msg = createMsg(roomJid, roomID, "", "msg_type_file", roomName);
        long clientTime = DateUtils.getCurrTime();
        msg.setTime(clientTime);
        msg.setFileNativePath(filePath);
        File file = new File(filePath);
        msg.setFileSize(file.length());
        msg.setFileName(Tools.getFileFormatName(filePath));
        final Message mesgBean = createMessage(roomJid, roomID, "", "msg_type_file", roomName);
        msg.setMessageId(mesgBean.getPacketID());

        GroupChatOperDb.getInstance().insertMsgSendB(msg);
        final SessionBean sessionBean = createSession(SynoriaApplication.getInstance().getString(R.string.Files), roomJid, roomID, "msg_type_file", roomName);
        sendFileMsg(msg, sessionBean, mesgBean);
    }

    /**
     * The retry reuses the stored ID and time and uploads the file again from the stored local
     * path.
     */
    public void reSendFileMsg(final GroupMsgBean msg) {
        msg.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        final SessionBean sessionBean = SessionOperDb.getInstance().getSession(msg.getRoomJid());
        sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        final Message msgBean = createMessage(msg.getRoomJid(), msg.getRoomId(), "", "msg_type_file", msg.getRoomName());
        msgBean.setProperty("clientTime", msg.getTime());
        msgBean.setPacketID(msg.getMessageId());
        GroupChatOperDb.getInstance().updateMsgSendB(msg);
        SessionOperDb.getInstance().updateGroupSession(sessionBean);
        sendFileMsg(msg, sessionBean, msgBean);
    }

    /**
     * Starts a thread that begins a transfer-utility upload of the file under its own name. The
     * listener sends the packet once the upload is COMPLETED and marks row and session failed on
     * FAILED; other states leave the status as it is.
     */
    public void sendFileMsg(final GroupMsgBean msg, final SessionBean sessionBean, final Message message) {
        final File file = new File(msg.getFileNativePath());
        new Thread(new Runnable() {
            @Override
            public void run() {
                TransferObserver observer = AmazonS3Util.transferUtiluploadFile(file.getName(), file, "chat", new AmazonS3Util.MyTransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState newState, boolean isChinaIp, String fileKey) {
                        // Upload done: the file URL is built from the transfer's key and passed to
                        // the body-building overload, whose callback sets the final status.
                        if (newState.equals(TransferState.COMPLETED)) {
                            String fileUrl = AmazonS3Util.fileUrl(bucket, fileKey);
                            sendFileMsg(msg, message, fileUrl, new SendMsgCallback() {
                                @Override
                                public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                                    msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                                    sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                                    GroupChatOperDb.getInstance().updateMsgSendB(msg);
                                    SessionOperDb.getInstance().updateGroupSession(sessionBean);
                                }

                                @Override
                                public void onFailed(Object obj) {
                                    msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                                    sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                                    GroupChatOperDb.getInstance().updateMsgSendB(msg);
                                    SessionOperDb.getInstance().updateGroupSession(sessionBean);
                                }
                            });
                        }

                        if (newState.equals(TransferState.FAILED)) {
                            msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                            sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                            GroupChatOperDb.getInstance().updateMsgSendB(msg);
                            SessionOperDb.getInstance().updateGroupSession(sessionBean);
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        msg.setLoadprogress(bytesCurrent);
                        msg.setLoadmax(bytesTotal);
                        GroupChatOperDb.getInstance().updateMsgSendB(msg);
                    }

                    @Override
                    public void onError(int id, Exception ex) {

                    }

                    @Override
                    public void onStateChanged(int id, TransferState newState, boolean isChinaIp, Map<String, String> fileUrls, String oldUrl) {

                    }
                });
                // Stores the transfer ID on the row as loadIntId.
                msg.setLoadIntId(observer.getId());
                GroupChatOperDb.getInstance().updateMsgSendB(msg);
            }
        }).start();
    }

    /**
     * Writes type, fileUrl, fileSize and fileName into the body. When the row already has content,
     * that content is parsed and its other keys are kept, with these four overwritten.
     */
    public void sendFileMsg(final GroupMsgBean msg, final Message message, final String fileUrl, final SendMsgCallback callback) {
        try {
            JSONObject msgBody = TextUtils.isEmpty(msg.getContent()) ? new JSONObject() : new JSONObject(msg.getContent());
            msgBody.put("type", "msg_type_file");
            msgBody.put("fileUrl", fileUrl);
            msgBody.put("fileSize", msg.getFileSize());
            msgBody.put("fileName", FileUtils.getFileFormatName(msg.getFileNativePath()));
            message.setBody(msgBody.toString());
            sendMsg(msg.getRoomJid(), message, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Share-app send. The packet body is the literal "1" while the row content stays "", and the
     * session preview is the share label. On receipt, the switch in dealAcceptMsg has no case for
     * this type, so the default label is shown.
     */
    public void sendShareAppMsg(String roomJid, long roomID, String roomName) {
        long clientTime = DateUtils.getCurrTime();
        final GroupMsgBean msg = createMsg(roomJid, roomID, "", "msg_type_share_app", roomName);
        msg.setTime(clientTime);
        Message messageBean = createMessage(roomJid, roomID, "1", "msg_type_share_app", roomName);
        messageBean.setProperty("clientTime", clientTime);
        msg.setMessageId(messageBean.getPacketID());
        GroupChatOperDb.getInstance().insertMsgSendB(msg);
        final SessionBean sessionBean = createSession(SynoriaApplication.getInstance().getResources().getString(R.string.sShare), roomJid, roomID, "msg_type_share_app", roomName);
        sendMsg(roomJid, messageBean, new SendMsgCallback() {

            @Override
            public void onFailed(Object obj) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                GroupChatOperDb.getInstance().updateMsgSendB(msg);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }

            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                msg.setHistoryMsgId(historyServerMsgId);
                msg.setMessageId((String) obj);
                msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                GroupChatOperDb.getInstance().updateMsgSendB(msg);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }
        });
    }

    /**
     * The retry rebuilds the same "1" body and reuses the stored ID and time.
     */
    public void reSendShareAppMsg(final GroupMsgBean bean) {
        bean.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        GroupChatOperDb.getInstance().updateMsgSendB(bean);
        final SessionBean sessionBean = SessionOperDb.getInstance().getSession(bean.getRoomJid());
        sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        SessionOperDb.getInstance().updateGroupSession(sessionBean);
        Message msgBean = createMessage(bean.getRoomJid(), bean.getRoomId(), "1", "msg_type_share_app", bean.getRoomName());
        msgBean.setProperty("clientTime", bean.getTime());
        msgBean.setPacketID(bean.getMessageId());
        sendMsg(bean.getRoomJid(), msgBean, new SendMsgCallback() {
            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                bean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                bean.setHistoryMsgId(historyServerMsgId);
                GroupChatOperDb.getInstance().updateMsgSendB(bean);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }

            @Override
            public void onFailed(Object obj) {
                bean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                GroupChatOperDb.getInstance().updateMsgSendB(bean);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }
        });
    }

    /**
     * Place share. The caller's messageBody is the row content, the packet body and the session
     * preview text; on the receiving side dealAcceptMsg previews it with the share label instead.
     */
    public void sendSharePoiMsg(String messageBody, String roomJid, long roomID, String roomName) {
        long clientTime = DateUtils.getCurrTime();
        final GroupMsgBean msg = createMsg(roomJid, roomID, messageBody, "msg_type_share_poi", roomName);
        msg.setTime(clientTime);
        Message msgBean = createMessage(roomJid, roomID, messageBody, "msg_type_share_poi", roomName);
        msg.setMessageId(msgBean.getPacketID());
        msgBean.setProperty("clientTime", clientTime);
        GroupChatOperDb.getInstance().insertMsgSendB(msg);
        final SessionBean sessionBean = createSession(messageBody, roomJid, roomID, "msg_type_share_poi", roomName);
        sendMsg(roomJid, msgBean, new SendMsgCallback() {

            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                msg.setMessageId((String) obj);
                msg.setHistoryMsgId(historyServerMsgId);
                msg.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                GroupChatOperDb.getInstance().updateMsgSendB(msg);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }

            @Override
            public void onFailed(Object obj) {
                msg.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                GroupChatOperDb.getInstance().updateMsgSendB(msg);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }
        });
    }

    /**
     * The retry sends the stored content again under the stored message ID.
     */
    public void reSendSharePoiMsg(final GroupMsgBean bean) {
        bean.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        GroupChatOperDb.getInstance().updateMsgSendB(bean);
        final SessionBean sessionBean = SessionOperDb.getInstance().getSession(bean.getRoomJid());
        sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SENDING);
        SessionOperDb.getInstance().updateGroupSession(sessionBean);
        Message msgBean = createMessage(bean.getRoomJid(), bean.getRoomId(), bean.getContent(), "msg_type_share_poi", bean.getRoomName());
        msgBean.setProperty("clientTime", bean.getTime());
        msgBean.setPacketID(bean.getMessageId());
        sendMsg(bean.getRoomJid(), msgBean, new SendMsgCallback() {
            @Override
            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                bean.setMessageId((String) obj);
                bean.setHistoryMsgId(historyServerMsgId);
                bean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                GroupChatOperDb.getInstance().updateMsgSendB(bean);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_SUCCESS);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }

            @Override
            public void onFailed(Object obj) {
                bean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                GroupChatOperDb.getInstance().updateMsgSendB(bean);
                sessionBean.setSendStatus(Consts.MSG_SEND_STATUS_FAILED);
                SessionOperDb.getInstance().updateGroupSession(sessionBean);
            }
        });
    }

    /**
     * Sends a recall packet whose body is the ID of the message being withdrawn, and receivers
     * delete by that ID in dealAcceptMsg. Nothing is inserted or written to the session here. Only
     * after a successful reply is the local row deleted and recallSuccess called; any failure
     * calls recallFailed.
     */
    public void sendRecallMsg(final GroupMsgBean bean, final RecallCallBack recallCallBack) {
        Message messageBean = createMessage(bean.getRoomJid(), bean.getRoomId(), bean.getMessageId(), "msg_type_recall", bean.getRoomName());

        // sendMsg only starts a thread, so this catch sees failures to start it; send failures
        // reach onFailed instead.
        try {
            sendMsg(bean.getRoomJid(), messageBean, new SendMsgCallback() {
                @Override
                public void onFailed(Object obj) {
                    recallCallBack.recallFailed();
                }

                @Override
                public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                    // The bean's type is set to msg_type_recall before deleteMsg, and the bean is
                    // handed to recallSuccess with that type.
                    bean.setType("msg_type_recall");
                    GroupChatOperDb.getInstance().deleteMsg(bean);
                    recallCallBack.recallSuccess(bean);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless isShowNoti is true; otherwise it writes the received session and then
     * alerts. With the app running in the foreground, a notification is posted only if the chat
     * activity is not open; when it is open the phone vibrates for 500 ms if the ringer is normal,
     * and isDiabolo is not consulted. In the background, or when the app is not running, a
     * notification is posted.
     */
    private void dealChatNotification(SessionBean bean, boolean isShowNoti, boolean isDiabolo) {
        if (isShowNoti) {
            SessionOperDb.getInstance().updateAcceptGroupSession(bean);
            if (Tools.isAppRunning(SynoriaApplication.getInstance()) && !SynoriaApplication.isBackgroud) {
                if (!ActivityUtils.isExitChatActivity()) {
                    showSession(bean, isDiabolo);
                } else {
                    //app 正常运行 chat 界面也在正常运行 只需要判断声音和震动。。
                    AudioManager mAudioManager = (AudioManager) SynoriaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                    // Silent and vibrate ringer modes both count as silent here, so vibration
                    // happens only in normal mode.
                    boolean isSilent = (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);


                    if (!isSilent) {
                        //手机振动的方法
                        Tools.Vibrate(SynoriaApplication.getInstance(), 500);
                    }

                }
            } else {
                showSession(bean, isDiabolo);
            }
        }
    }

    /**
     * Result channel of sendMessage and of the upload steps. obj is the packet ID, or null when an
     * upload step fails before sending. isError is true for a MsgSendResult of "0", msgBody is the
     * sent body only for "1", and historyServerMsgId is "" for "1".
     */
    public interface SendMsgCallback {
        void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId);

        void onFailed(Object obj);

    }

    /**
     * Outcome of sendRecallMsg; recallSuccess receives the bean after its local row has been
     * deleted.
     */
    public interface RecallCallBack {
        void recallSuccess(GroupMsgBean bean);
        void recallFailed();
    }

    /**
     * Downloads a received voice file into the voice directory, named by the URL's last path
     * segment, e.g. ".../chat/v88.amr" becomes v88.amr. The row is marked loading and written
     * before the download starts, then set to success with the local path or to failure. Nothing
     * happens when fileUrl is empty.
     */
    public void downloadfile(final GroupMsgBean bean) {
        String fileUrl = bean.getFileUrl();
        if (!TextUtils.isEmpty(fileUrl)) {
            final String filePath = FileUtils.getVoicePath(SynoriaApplication.getInstance()) + fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
            HttpUtils http = new HttpUtils();
            bean.setDownloadstate("loading");
            GroupChatOperDb.getInstance().updateMsgSendB(bean);
            http.download(fileUrl, filePath, true, true, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {

                    bean.setDownloadstate("success");
                    bean.setFileNativePath(filePath);
                    GroupChatOperDb.getInstance().updateMsgSendB(bean);

                }

                @Override
                public void onFailure(HttpException e, String s) {
                    bean.setDownloadstate("failure");
                    GroupChatOperDb.getInstance().updateMsgSendB(bean);

                }
            });
        }

    }

    /**
     * Downloads a received file into the files directory under the URL's last path segment and
     * writes progress to the row on each onLoading call, which also sets the state to loading. On
     * success the local path is taken from the download result rather than from the requested
     * path. Nothing happens when fileUrl is empty.
     */
    public void downloadFileHaveLoading(final GroupMsgBean bean) {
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
                    GroupChatOperDb.getInstance().updateMsgSendB(bean);
                }

                @Override
                public void onFailure(HttpException error, String s) {
                    bean.setDownloadstate("failure");
                    GroupChatOperDb.getInstance().updateMsgSendB(bean);
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    bean.setFileNativePath(responseInfo.result.getPath());
                    bean.setDownloadstate("success");
                    GroupChatOperDb.getInstance().updateMsgSendB(bean);
                }
            });
        }
    }
}
