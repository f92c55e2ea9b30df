/*
 * Runs the signalling side of voice and video calls over XMPP. Call commands (start, accept, hang
 * up) travel as media-type Messages built by sendMediaMsg and are handled by dealMediaMsg. WebRTC
 * signalling (offer, answer, ICE candidates, busy) travels as IQ packets built by
 * sendMediaSignalingIQ and is handled by dealMediaJsonStr, which drives the shared
 * SynoriaApplication.mPeerConnectionClient. The singleton keeps one CallInfo and one Timer. The
 * timer hangs the call up if the peer never answers or ICE never connects; each new call cancels
 * the previous timer, and close clears both.
 */
package com.synoria.chat.logic;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.common.utils.tools.CommonTools;
import com.synoria.chat.activitys.CallActivity;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.utils.PeerConnectionClient;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.ChatOperDb;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.dorlanor.R;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.DelayInfo;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import com.synoria.chat.utils.Const;

/**
 * Lazily created singleton whose fields describe one call at a time, so placing, accepting or
 * receiving a call replaces the pending timer and may replace callInfo.
 */
public class MediaLogic {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static MediaLogic instance;
    /**
     * State of the current call: its room number, whether the callee has answered, whether ICE has
     * connected, and the signalling payloads queued until the answer arrives. It is null when no
     * call is tracked, and each timer task checks for that.
     */
    private CallInfo callInfo;
    private long startCallTime;
    /**
     * The single pending timeout. Every replacement cancels the old one first, so an earlier
     * call's timer cannot hang up a later call.
     */
    private Timer callTimer;

    private MediaLogic() {

    }

    /**
     * Checks first without locking. syncInit repeats the check under the class lock, so two
     * threads racing here still create only one instance.
     */
    public static MediaLogic getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private synchronized static void syncInit() {
        if (instance == null) {
            instance = new MediaLogic();
        }
    }

    /**
     * 发送音视频信令消息，通过IQ
     */
    public void sendMediaSignalingIQ(final String jsonString, final long toUserId) {
        // Sends one WebRTC signalling JSON string to a user as an IQ of type set. If XMPP is not
        // connected, nothing is sent and the caller is not told.
        Debuglog.i("apprtc", "send jsonString=" + jsonString);
        Tools.addDebuglog("发送到对方send jsonString=" + jsonString, "webrtc.txt");
        try {
            if (XmppTools.isConnected()) {
                // Anonymous IQ whose child is a media element in the com.synoria.media namespace
                // with action sendMediaInfo; the JSON string is the element's text.
                IQ resultIQ = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer buf = new StringBuffer();
                        buf.append("<media");
                        buf.append(" xmlns=\"com.synoria.media\" action=\"sendMediaInfo\">");
                        // The JSON is escaped so that quotes, ampersands or angle brackets inside
                        // SDP text cannot break the XML; the receiving XML parser turns the
                        // entities back into characters.
                        buf.append(StringUtils.escapeForXML(jsonString));
                        buf.append("</media>");
                        return buf.toString();
                    }
                };
                resultIQ.setType(IQ.Type.SET);
                resultIQ.setFrom(SynoriaApplication.xmppConnection.getUser());
                // The bare JID is the numeric user id at the configured service domain. For
                // example, user 42 becomes 42@ followed by VersionDef.XMPP_SERVICE_NAME.
                resultIQ.setTo(toUserId + "@" + VersionDef.XMPP_SERVICE_NAME);
                Debuglog.i("mediaMsg", resultIQ.toXML());
                Debuglog.i("apprtc", resultIQ.toXML());
                SynoriaApplication.xmppConnection.sendPacket(resultIQ);
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }


    /**
     * 处理音视频信令消息
     *
     * @param jsonStr
     */
    public synchronized void dealMediaJsonStr(String jsonStr) {
        // Handles one incoming signalling payload by dispatching on signalingType. Because the
        // method is synchronized on the singleton, payloads are applied one at a time.
        Debuglog.i("apprtc", "dealMediaJsonStr=" + jsonStr);
        Tools.addDebuglog("接收的数据 dealMediaJsonStr=" + jsonStr, "webrtc.txt");
        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
            String msgType = json.optString("msgType");	//	信令消息类型
            String fromNickName = json.optString("fromNickName");	//	发送方昵称
            long fromUserId = json.optLong("fromUserId");		//	发送方UserId
            String signalingType = json.optString("signalingType");	//		信令类型
            String roomNumber = json.optString("roomNumber");
            // send_call, hang_up and info are accepted but do nothing here, and unknown types
            // reach default and are ignored.
            switch (signalingType) {
                case "send_call":
                    break;
                // An offer starts the callee's peer connection. The shared client is fetched and
                // tagged with the room, so that later candidates can be matched to it. The
                // callback then receives the raw SDP text.
                case "offer": {
                    Debuglog.i("apprtc", "accpect offer message roomNumber=" + roomNumber);
                    Tools.addDebuglog("接收的数据  accpect offer message roomNumber=" + roomNumber, "webrtc.txt");
                    SynoriaApplication.mPeerConnectionClient = PeerConnectionClient.getInstance();
                    String sdpDescription = json.optString("sdpDescription");//	SDP数据
                    SynoriaApplication.mPeerConnectionClient.setCurrRoomNumber(roomNumber);
                    SynoriaApplication.mPeerConnectionClient.peerConnCallback.onStartCall(sdpDescription);
                    break;
                }
                case "answer":
                    Debuglog.i("apprtc", "accpect answer message roomNumber=" + roomNumber);
                    Tools.addDebuglog("accpect answer message roomNumber=" + roomNumber, "webrtc.txt");
                    // An answer goes to the existing client. The remote-SDP flag is cleared first,
                    // then the text is wrapped as an ANSWER SessionDescription and applied.
                    SynoriaApplication.mPeerConnectionClient.setRemoteSdpSetSuccefull(false);
                    String sdp = json.optString("sdpDescription");
                    SessionDescription answerSdp = new SessionDescription(
                            SessionDescription.Type.ANSWER, sdp);
                    SynoriaApplication.mPeerConnectionClient.setRemoteDescription(answerSdp);
                    break;
                case "candidate":
                    // A candidate is applied only when a client exists and its current room equals
                    // the payload's room, so candidates from another call are dropped silently.
                    // The label field is the m-line index and id is the media id.
                    if (SynoriaApplication.mPeerConnectionClient != null
                            && SynoriaApplication.mPeerConnectionClient.getCurrRoomNumber().equals(json.optString("roomNumber"))) {
                        Debuglog.i("apprtc", "accpect candidate message roomNumber=" + roomNumber);
                        Tools.addDebuglog("accpect candidate message roomNumber=" + roomNumber + ",candidate=" + jsonStr, "webrtc.txt");
                        IceCandidate candidate = new IceCandidate(json.optString("id"),
                                json.optInt("label"), json.optString("candidate"));
                        SynoriaApplication.mPeerConnectionClient.addRemoteIceCandidate(candidate);
                    }
                    break;
                case "hang_up":
                    break;
                case "remove_candidates":
                    Debuglog.i("apprtc", "accpect remove-candidates message roomNumber=" + roomNumber);
                    // Unlike the optX reads elsewhere, getJSONArray and toJavaCandidate use strict
                    // getters. A missing field therefore throws JSONException, and the catch below
                    // drops the whole payload, so no candidate is removed.
                    JSONArray candidateArray = json.getJSONArray("candidates");
                    IceCandidate[] candidates = new IceCandidate[candidateArray.length()];
                    for (int i = 0; i < candidateArray.length(); ++i) {
                        candidates[i] = toJavaCandidate(candidateArray.getJSONObject(i));
                    }
                    SynoriaApplication.mPeerConnectionClient.removeRemoteIceCandidates(candidates);
                    break;
                case "info":
                    break;
                case "other_busy":
                    Debuglog.i("apprtc", "other_busy");
                    // The peer is busy. onPreExecute shows the toast on the thread that calls
                    // execute, then doInBackground closes and releases the shared client off that
                    // thread.
                    new AsyncTask<String, Void, String>() {

                        @Override
                        protected String doInBackground(String... params) {
                            if (SynoriaApplication.mPeerConnectionClient != null) {
                                SynoriaApplication.mPeerConnectionClient.close();
                                SynoriaApplication.mPeerConnectionClient = null;
                            }
                            return null;
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            Tools.showToast(R.string.sChatLineBusy);
                        }

                    }.execute("hkjshk");
                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialises a candidate under the keys label, id and candidate, which are the same keys that
     * toJavaCandidate and the candidate case read back.
     */
    public JSONObject toJsonCandidate(final IceCandidate candidate) throws JSONException {
        final JSONObject jsonobj = new JSONObject();
        jsonobj.put("label", candidate.sdpMLineIndex);
        jsonobj.put("id", candidate.sdpMid);
        jsonobj.put("candidate", candidate.sdp);
        return jsonobj;
    }

    /**
     * Inverse of toJsonCandidate. Strict getters make a missing key throw instead of defaulting to
     * empty or zero.
     */
    public IceCandidate toJavaCandidate(final JSONObject json) throws JSONException {
        final IceCandidate iceCandidate = new IceCandidate(json.getString("id"),
                json.getInt("label"), json.getString("candidate"));
        return iceCandidate;
    }

    /**
     * 获取信令消息ChatMsgBean
     *
     * @return
     */
    public ChatMsgBean getChatInfoTo(long toUserId, String toUserNickName,
                                     String message, String msgtype, int isComing, long time) {
        // Builds a call-record chat row. The peer is always stored as sender and the logged-in
        // user as receiver whatever isComing says. The row is marked sent and read, so it never
        // counts as unread. sendHangUpMsg passes isComing 1 and dealMediaMsg passes 0.
        ChatMsgBean chatMsgBean = new ChatMsgBean();
        chatMsgBean.setFromUserId(toUserId);
        chatMsgBean.setFromUserNickName(toUserNickName);
        chatMsgBean.setToUserId(SettingUtil.getInstance().getUserId());
        chatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
        chatMsgBean.setType(msgtype);
        chatMsgBean.setIsComing(isComing);
        chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
        chatMsgBean.setContent(message);
        chatMsgBean.setIsReaded(Const.MESSAGE_READ);
        chatMsgBean.setTime(time);
        return chatMsgBean;
    }

    /**
     * 开始音视频通信
     *
     * @param toUserId
     * @param callType
     */
    public void startCall(Context context, long toUserId, String toUserName, String callType) throws Exception {
        // Checks permissions for the call type before opening the call screen. Voice needs
        // RECORD_AUDIO then WAKE_LOCK, and video needs CAMERA, RECORD_AUDIO then WAKE_LOCK. Only
        // the first missing permission gets a dialog, and the method then returns without starting
        // anything. Any other callType skips the checks.
        if (callType.equals("msg_type_voice_call")) {
            if (!CommonTools.checkPermissionGranted(context, Manifest.permission.RECORD_AUDIO)) {
                CommonTools.showPermissionDialog(context, R.string.sPermissionVoice);
                return;
            }
            if (!CommonTools.checkPermissionGranted(context, Manifest.permission.WAKE_LOCK)) {
                CommonTools.showPermissionDialog(context, R.string.sPermissionLockScreen);
                return;
            }
        } else if (callType.equals("msg_type_video_call")) {
            if (!CommonTools.checkPermissionGranted(context, Manifest.permission.CAMERA)) {
                CommonTools.showPermissionDialog(context, R.string.sPermissionCamera);
                return;
            }

            if (!CommonTools.checkPermissionGranted(context, Manifest.permission.RECORD_AUDIO)) {
                CommonTools.showPermissionDialog(context, R.string.sPermissionVoice);
                return;
            }

            if (!CommonTools.checkPermissionGranted(context, Manifest.permission.WAKE_LOCK)) {
                CommonTools.showPermissionDialog(context, R.string.sPermissionLockScreen);
                return;
            }
        }


        // The activity is started from the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK. This path passes isInitiator true; the incoming path in
        // dealMediaMsg passes false.
        if (XmppTools.isConnected()) {
            Intent callintent = new Intent(SynoriaApplication.getInstance(), CallActivity.class);
            callintent.putExtra("toUserId", toUserId);
            callintent.putExtra("isInitiator", true);
            callintent.putExtra("callType", callType);
            callintent.putExtra("toUserName", toUserName);
            callintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SynoriaApplication.getInstance().startActivity(callintent);
        } else {
            Tools.showToast(R.string.sAlertNetError);
        }

    }

    public CallInfo getCallInfo() {
        return callInfo;
    }

    /**
     * Caller side. Replaces callInfo with a fresh one for roomNumber, arms the no-answer timeout,
     * then sends the start command.
     */
    public void sendCallMsg(long toUserId, String callType, final String roomNumber) {
        Debuglog.i("apprtc", "send call----roomNumber=" + roomNumber);
        Tools.addDebuglog("发起呼叫send  call----roomNumber=" + roomNumber, "webrtc.txt");
        callInfo = null;
        callInfo = new CallInfo();
        callInfo.setRoomNumber(roomNumber);
        if (callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
        callTimer = new Timer();
        // Runs on the Timer's own thread. If no accept has reached dealMediaMsg when
        // CALL_WAIT_RESPONSE_MAX_TIME elapses, the call is hung up through the client callback and
        // the timer is discarded.
        callTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (callInfo != null && !callInfo.isReceivedCallerResponse()) {
                    SynoriaApplication.mPeerConnectionClient.peerConnCallback.onHangUp();
                    if (callTimer != null) {
                        callTimer.cancel();
                        callTimer = null;
                    }
                }
            }
        }, Const.CALL_WAIT_RESPONSE_MAX_TIME);
        // These fields mirror what dealMediaMsg reads on the receiving side: callCommand,
        // callType, roomNumber, fromUserName and fromUserId.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("callCommand", Const.START_CHAT_COMMAND);
            jsonObject.put("callType", callType);
            jsonObject.put("roomNumber", roomNumber);
            jsonObject.put("fromUserName", SettingUtil.getInstance().getUserNick());
            jsonObject.put("fromUserId", SettingUtil.getInstance().getUserId());
            jsonObject.put("isInitiator", true);
            sendMediaMsg(toUserId, jsonObject.toString(), System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callee side. Uses the existing callInfo, which dealMediaMsg creates when a start command
     * arrives, and swaps in a 90000 ms (90 second) timeout that hangs up unless ICE has connected.
     * It then sends the accept command, which makes the caller flush its queued signalling.
     */
    public void sendAcceptCallMsg(long toUserId, String callType, final String roomNumber) {
        Debuglog.i("apprtc", "send Accept call----roomNumber=" + roomNumber);
        Tools.addDebuglog("接受呼叫send Accept call----roomNumber=" + roomNumber, "webrtc.txt");
        if (callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
        callTimer = new Timer();
        callTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (callInfo != null && !callInfo.isIceConnectioned()) {
                    SynoriaApplication.mPeerConnectionClient.peerConnCallback.onHangUp();
                    if (callTimer != null) {
                        callTimer.cancel();
                        callTimer = null;
                    }
                }
            }
        }, 90000L);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("callCommand", Const.ACCEPT_CHAT_COMMAND);
            jsonObject.put("callType", callType);
            jsonObject.put("roomNumber", roomNumber);
            jsonObject.put("fromUserName", SettingUtil.getInstance().getUserNick());
            jsonObject.put("fromUserId", SettingUtil.getInstance().getUserId());
            jsonObject.put("fromUserId", SettingUtil.getInstance().getUserId());
            jsonObject.put("isInitiator", false);
            sendMediaMsg(toUserId, jsonObject.toString(), System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the caller-built hang-up JSON and stores a local call record with isComing 1. The
     * record's timestamp is the same client time that goes out in the message. The conversation
     * session is then updated with callType as its latest entry.
     */
    public void sendHangUpMsg(String jsonStr, long toUserId, String toUserName, String callType) {
        Debuglog.i("apprtc", "send hang up----roomNumber=" + jsonStr);
        Tools.addDebuglog("挂断hang up-----roomNumber=" + jsonStr, "webrtc.txt");
        long clientTime = System.currentTimeMillis();
        sendMediaMsg(toUserId, jsonStr, clientTime);
        ChatOperDb.getInstance().insertChatMsg(MediaLogic.getInstance()
                .getChatInfoTo(toUserId, toUserName, jsonStr, callType, 1, clientTime));
        ChatLogic.getInstance().updateSession(toUserId, toUserName, callType, "");
    }

    /**
     * Wraps call-command JSON as the body of a media-type message. clientTime travels as a
     * property so the receiver can choose between it and the server's createTime.
     */
    private void sendMediaMsg(final long toUserId, final String jsonStr, long clientTime) {
        Message message = new Message();
        message.setType(Message.Type.media);
        message.setProperty("fromImgUrl", "no img");
        message.setProperty("clientTime", clientTime);
        message.setBody(jsonStr);
        message.setTo(toUserId + "@" + VersionDef.XMPP_SERVICE_NAME);
        message.setFrom(SynoriaApplication.xmppConnection.getUser());
        SynoriaApplication.xmppConnection.sendPacket(message);
    }

    /**
     * Handles an incoming call-command message. A message that carries a delivery-receipt
     * extension is ignored entirely. Otherwise a receipt is sent back when isNeedReceipt is true
     * and a msgId property exists, and then the body is parsed and dispatched on callCommand.
     */
    public void dealMediaMsg(Message message, boolean isNeedReceipt) {
        Debuglog.i("apprtc", "accept message----messageBody=" + message.toXML());
        Debuglog.i("apprtc", "accept message----messageBody=" + message.getBody());
        Tools.addDebuglog("接收的消息accept message----messageBody=" + message.getBody(), "webrtc.txt");
        if (message.getExtension("received", "urn:xmpp:received") == null) {
            if (isNeedReceipt) {
                Object msgIdObj = message.getProperty("msgId");
                if (msgIdObj != null) {
                    // msgId, createTime and clientTime are cast to Long, so these properties must
                    // arrive as long values.
                    long msgId = (Long) msgIdObj;
                    Message receipt = new Message();
                    receipt.addExtension(new DeliveryReceipt(msgId + ""));
                    Debuglog.i("callcenter", "receipt=" + receipt.toXML());
                    SynoriaApplication.xmppConnection.sendPacket(receipt);
                }
            }

            String msgBody = message.getBody();
            if (!TextUtils.isEmpty(msgBody)) {
                try {
                    JSONObject jsonObject = new JSONObject(msgBody);
                    String roomNumber = jsonObject.optString("roomNumber");
                    // A missing or non-numeric callCommand yields 0.
                    int callCommand = jsonObject.optInt("callCommand");//2 建立
                    long fromUserId = jsonObject.optLong("fromUserId");
                    String fromNickName = jsonObject.optString("fromUserName");
                    String callType = jsonObject.optString("callType");
                    long serviceTime = 0;
                    Object createTimeObj = message.getProperty("createTime");
                    if (createTimeObj != null) {
                        serviceTime = (Long) createTimeObj;
                    }

                    long clientTime = 0;
                    Object clientTimeObj = message.getProperty("clientTime");
                    if (clientTimeObj != null) {
                        clientTime = (Long) clientTimeObj;
                    }

                    // The sender's clock is used unless it is more than 300000 ms (five minutes)
                    // from the server's createTime. For example, clientTime 1000000 and
                    // serviceTime 1400000 differ by 400000, so serviceTime is used.
                    long time = clientTime;
                    if (Math.abs(clientTime - serviceTime) > 300000L) {
                        time = serviceTime;
                    }

                    switch (callCommand) {
                        case Const.START_CHAT_COMMAND:
                            // A start command that was stored and delivered late is dropped when
                            // its delay stamp is more than 90 seconds from createTime, so an old
                            // ring never opens the call screen.
                            PacketExtension extension = message.getExtension("delay", "urn:xmpp:delay");
                            if (extension != null) {
                                DelayInfo delayInfo = (DelayInfo) extension;
                                if (Math.abs(delayInfo.getStamp().getTime() - serviceTime) > 90000L) {
                                    return;
                                }
                            }

                            // No active client means this device is free. It creates callInfo and
                            // the client for the room, opens CallActivity as non-initiator, and
                            // arms a 90 second timeout that hangs up unless ICE connects.
                            if (SynoriaApplication.mPeerConnectionClient == null) {
                                callInfo = new CallInfo();
                                callInfo.setRoomNumber(roomNumber);
                                SynoriaApplication.mPeerConnectionClient = PeerConnectionClient.getInstance();
                                SynoriaApplication.mPeerConnectionClient.setCurrRoomNumber(roomNumber);
                                Intent callintent = new Intent(SynoriaApplication.getInstance(), CallActivity.class);
                                callintent.putExtra("toUserId", fromUserId);
                                callintent.putExtra("toUserName", fromNickName);
                                callintent.putExtra("roomNumber", roomNumber);
                                callintent.putExtra("callType", callType);
                                callintent.putExtra("isInitiator", false);
                                callintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                SynoriaApplication.getInstance().startActivity(callintent);
                                Debuglog.i("apprtc", "send Accept call----roomNumber=" + roomNumber);
                                if (callTimer != null) {
                                    callTimer.cancel();
                                    callTimer = null;
                                }
                                callTimer = new Timer();
                                callTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (callInfo != null && !callInfo.isIceConnectioned()) {
                                            SynoriaApplication.mPeerConnectionClient.peerConnCallback.onHangUp();
                                            if (callTimer != null) {
                                                callTimer.cancel();
                                                callTimer = null;
                                            }
                                        }
                                    }
                                }, 90000L);
                            } else {
                                // This device is already in a call. It replies with an other_busy
                                // signalling IQ, which the caller's dealMediaJsonStr turns into a
                                // toast and a closed client. The current call is left untouched.
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("signalingType", "other_busy");
                                jsonObj.put("callType", callType);
                                jsonObj.put("isInitiator", false);
                                jsonObj.put("fromUserName", SettingUtil.getInstance().getUserNick());
                                jsonObj.put("fromUserId", SettingUtil.getInstance().getUserId());
                                MediaLogic.getInstance().sendMediaSignalingIQ(jsonObj.toString(), fromUserId);
                            }
                            break;
                        case Const.ACCEPT_CHAT_COMMAND:
                            // The callee has accepted. Marking the response makes the no-answer
                            // timer do nothing. Each queued payload whose key equals this call's
                            // room number is then sent in list order, and the queue is cleared;
                            // payloads under other keys are not sent.
                            if (callInfo != null) {
                                callInfo.setReceivedCallerResponse(true);
                                List<Map<String, String>> mList = callInfo.getWebrtcInfoList();
                                if (mList != null && mList.size() > 0) {
                                    int size = mList.size();
                                    for (int i = 0; i < size; i++) {
                                        Map<String, String> tempItem = mList.get(i);
                                        for (Map.Entry<String, String> entry : tempItem.entrySet()) {
                                            if (entry.getKey().equals(callInfo.getRoomNumber())) {
                                                sendMediaSignalingIQ(entry.getValue(), fromUserId);
                                            }
                                        }
                                    }
                                }
                                callInfo.clearWebrtcInfoMap();
                            }
                            break;
                        case Const.HANGUP_CHAT_COMMAND:
                            // The hang-up is stored as an incoming call record (isComing 0) with
                            // the chosen time, even when it names another room. The client is
                            // closed and released only when the room matches the current call.
                            ChatOperDb.getInstance().insertChatMsg(MediaLogic.getInstance()
                                    .getChatInfoTo(fromUserId, fromNickName, msgBody, callType, 0, time));
                            if (SynoriaApplication.mPeerConnectionClient != null && callInfo.getRoomNumber().equals(roomNumber)) {
                                Debuglog.i("apprtc", "hang_up roomNumber=" + roomNumber + "currNumber=" + SynoriaApplication.mPeerConnectionClient.getCurrRoomNumber());
                                SynoriaApplication.mPeerConnectionClient.close();
                                SynoriaApplication.mPeerConnectionClient = null;
                            }
                            break;
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Forgets the current call and cancels any pending timeout so it cannot fire later. It does
     * not close the peer connection client.
     */
    public void close() {
        callInfo = null;
        if (callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
    }

}
