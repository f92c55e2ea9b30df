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

import com.synoria.chat.CallCenter.CallCenterMUCInitialPresence;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.receivers.ClickChatNotificationReciver;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.CallcenterMemberBean;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.BitmapTools;
import com.synoria.chat.utils.LooperExecutor;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.CallcenterChatOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.bean.ImageItem;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.AmazonS3Util;
import com.lidroid.xutils.BitmapUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlanor.R;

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
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.synoria.chat.utils.Const;

/**
 * Reached only through getInstance, because the constructor is private; every caller therefore
 * shares one executor and one notification field.
 */
public class CallCenterLogic {

    /**
     * Written only by syncInit; getInstance reads it without a lock and takes the class lock only
     * while it is still null.
     */
    public static CallCenterLogic instance;
    /**
     * Media uploads and file sends are queued here so they leave the caller's thread; the instance
     * field is created with the singleton, and the constructor starts it before any method can
     * queue work on it.
     */
    private final LooperExecutor executor = new LooperExecutor();

    private CallCenterLogic() {
        // Starts the executor at construction, so the first image, video, voice or file send
        // already finds it running.
        executor.requestStart();
    }

    /**
     * Returns the shared instance and creates it on first use; the unlocked null check keeps later
     * calls from touching the class lock at all.
     */
    public static CallCenterLogic getInstance() {
        if (instance == null)
            syncInit();
        return instance;
    }

    /**
     * Repeats the null check under the class lock, so two threads that both passed the first check
     * in getInstance still create only one instance and start only one executor.
     */
    private static synchronized void syncInit() {
        if (instance == null)
            instance = new CallCenterLogic();
    }

    /**
     * Sends the initial presence that joins the call center room
     *
     * @param jidName     room name, used as both the room node and the resource
     * @param groupid     call center type
     * @param countrycode country code of the call center
     */
    public void createSpecialMultiChatRoom(String jidName, int groupid, String countrycode) {
        Presence presence;
        try {
            // While disconnected nothing is sent and the caller gets no sign of it, since the
            // method returns void and only XMPPException is caught.
            if (XmppTools.isConnected()) {
                presence = new Presence(Presence.Type.available);
                presence.setTo(jidName + "@callcenter." + SynoriaApplication.xmppConnection.getServiceName() + "/" + jidName);
                // The extension carries the call-center type and the country code inside the
                // presence; both setters run before addExtension so the serialized presence
                // contains them.
                CallCenterMUCInitialPresence mucInitializationPresence = new CallCenterMUCInitialPresence();
                mucInitializationPresence.setCallcenterType(groupid);
                mucInitializationPresence.setCountryCode(countrycode);
                presence.addExtension(mucInitializationPresence);
                SynoriaApplication.xmppConnection.sendPacket(presence);
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one message to the room carrying one invite element per user id, all with the same
     * reason text. There is no connection check before sendPacket, unlike the query methods below.
     */
    public void callcenterInviteUser(String roomJid, long roomId, List<Long> invitationUserIds, String reason, String roomName) {
        Message msg=new Message();
        msg.setTo(roomJid);
        // The element name and namespace are passed explicitly; callcenterDelMembers uses the same
        // pair, so invites and removals travel in the same kind of element.
        CallCenterMUCInitialPresence callCenterMUCExtension = new CallCenterMUCInitialPresence("x", "org.jingcailvtu.callcenter/#user");//群聊
        // A null or empty id list still sends the message, carrying an extension with no invite
        // entries.
        if (invitationUserIds != null && invitationUserIds.size() > 0) {
            for (Long userId : invitationUserIds) {
                CallCenterMUCInitialPresence.SpecialInvite invite = new CallCenterMUCInitialPresence.SpecialInvite();
                // Each invitee is addressed by bare user JID built from the id and the service
                // name, e.g. id 42 on service "s" gives 42@s.
                invite.setTo(userId + "@" + SynoriaApplication.xmppConnection.getServiceName());
                invite.setReason(reason);//邀请的内容
                callCenterMUCExtension.addInvite(invite);//加入邀请
            }
        }
        msg.addExtension(callCenterMUCExtension);//添加群聊邀请
        Debuglog.i("callcenter","invite="+msg.toXML());
        SynoriaApplication.xmppConnection.sendPacket(msg);
    }

    /**
     * Removal counterpart of callcenterInviteUser with the same addressing. It returns true as
     * soon as sendPacket returns, which is not a server confirmation, and false only when building
     * or sending threw an exception.
     */
    public boolean callcenterDelMembers(String roomJid, long roomId, List<Long> delUserIds, String reason, String roomName) {
        try {
            Message msg=new Message();
            msg.setTo(roomJid);
            CallCenterMUCInitialPresence callCenterMUCExtension = new CallCenterMUCInitialPresence("x", "org.jingcailvtu.callcenter/#user");//群聊
            if (delUserIds != null && delUserIds.size() > 0) {
                for (Long userId : delUserIds) {
                    CallCenterMUCInitialPresence.SpecialDelete specialDel = new CallCenterMUCInitialPresence.SpecialDelete();
                    specialDel.setTo(userId + "@" + SynoriaApplication.xmppConnection.getServiceName());
                    specialDel.setReason(reason);//删除的原因
                    callCenterMUCExtension.addDeleteMember(specialDel);//加入删除成员
                }
            }
            msg.addExtension(callCenterMUCExtension);//添加删除成员扩展
            SynoriaApplication.xmppConnection.sendPacket(msg);
            return true;

        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Blocking fetch of the world call-center list; it waits up to the reply timeout, so callers
     * must not run it on the main thread. Returns the parsed list, an empty list when the reply
     * holds no callcenters array, and null when disconnected, on timeout, on an error reply, on an
     * empty payload or on malformed JSON.
     */
    public List<CallCenterRoomBean> worldCallCenterInfo() {

        try {
            if (XmppTools.isConnected()) {

                // The child element is written by hand: a data element in the call-center
                // namespace whose action attribute selects the server operation; every query
                // method here differs only in the action and the JSON text placed inside.
                IQ iqGet = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer buf = new StringBuffer();
                        buf.append("<data");
                        buf.append(" xmlns=\"org.jingcailvtu.callcenter.iq\" action=\"worldCallCenterInfo\">");
                        buf.append("</data>");
                        return buf.toString();
                    }
                };

                // Sent as type set, as are the other requests in this class except
                // callcenterMember.
                iqGet.setType(IQ.Type.SET);


                iqGet.setFrom(SynoriaApplication.xmppConnection.getUser());

                // The collector is created before sending, so a reply that arrives at once is
                // still captured; its filter passes only packets carrying this request's id.
                PacketCollector packetCollector = SynoriaApplication.xmppConnection.createPacketCollector(new
                        PacketIDFilter(iqGet.getPacketID()));
                SynoriaApplication.xmppConnection.sendPacket(iqGet);
                // Wait up to the reply timeout for a reply.
                IQ resultIQ = (IQ) packetCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                packetCollector.cancel(); // Stop queuing results
                // A null result means the reply timeout passed with nothing received.
                if (resultIQ != null) {
                    if (resultIQ.getError() != null) {
                        // An error reply shows a toast and then falls through to return null.
                        Tools.showToast(R.string.sAlertNetError);
                    } else {
                        // The server puts the payload into a string property named jsonStr instead
                        // of the IQ child element.
                        String jsonStr = (String) resultIQ.getProperty("jsonStr");
                        Debuglog.i("callcenter", "worldCallCenterInfo=" + jsonStr);
                        if (!TextUtils.isEmpty(jsonStr)) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                // optJSONArray gives null when the key is missing or is not an
                                // array; that case is handled like an empty array and returns an
                                // empty list.
                                JSONArray jsonArrs = jsonObject.optJSONArray("callcenters");
                                if (jsonArrs != null && jsonArrs.length() > 0) {
                                    Gson gson = new Gson();
                                    // Gson maps each array element onto CallCenterRoomBean by
                                    // field name; the TypeToken keeps the generic list type that
                                    // erasure would otherwise drop.
                                    List<CallCenterRoomBean> list = gson.fromJson(jsonArrs.toString(), new TypeToken<List<CallCenterRoomBean>>() {
                                    }.getType());
                                    return list;
                                }else{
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
     * Same request and reply handling as worldCallCenterInfo, but sent as type get with the id in
     * the body, and the reply payload is a bare JSON array instead of an object. An empty array
     * yields null here, not an empty list.
     */
    public List<CallcenterMemberBean> callcenterMember(final long callcenterID) {

        try {
            if (XmppTools.isConnected()) {
                IQ iqGet = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer buf = new StringBuffer();
                        buf.append("<data");
                        buf.append(" xmlns=\"org.jingcailvtu.callcenter.iq\" action=\"callcenterMember\">");
                        // The body is JSON built by string concatenation with an unquoted number,
                        // e.g. id 7 gives {"callcenterID":7}.
                        buf.append("{"+"\"callcenterID\""+":" + callcenterID + "}");
                        buf.append("</data>");
                        return buf.toString();
                    }
                };

                iqGet.setType(IQ.Type.GET);


                iqGet.setFrom(SynoriaApplication.xmppConnection.getUser());

                PacketCollector packetCollector = SynoriaApplication.xmppConnection.createPacketCollector(new
                        PacketIDFilter(iqGet.getPacketID()));
                SynoriaApplication.xmppConnection.sendPacket(iqGet);
                // Wait up to the reply timeout for a reply.
                IQ resultIQ = (IQ) packetCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                packetCollector.cancel(); // Stop queuing results
                if (resultIQ != null) {
                    if (resultIQ.getError() != null) {
                        Tools.showToast(R.string.sAlertNetError);
                    } else {
                        String jsonStr = (String) resultIQ.getProperty("jsonStr");
                        Debuglog.i("callcenter", "callcenterMember=" + jsonStr);
                        if (!TextUtils.isEmpty(jsonStr)) {
                            try {
                                // The payload is parsed directly as an array; a payload that is an
                                // object throws JSONException and the method returns null.
                                JSONArray jsonArrs = new JSONArray(jsonStr);
                                if (jsonArrs != null && jsonArrs.length() > 0) {
                                    Gson gson = new Gson();
                                    List<CallcenterMemberBean> list = gson.fromJson(jsonArrs.toString(), new TypeToken<List<CallcenterMemberBean>>() {
                                    }.getType());
                                    return list;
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
     * Looks up the call centers of one country, with the same return rules as worldCallCenterInfo:
     * a list, an empty list, or null on any failure.
     */
    public List<CallCenterRoomBean> queryCallCenterByCountry(final String countryCode) {

        try {
            if (XmppTools.isConnected()) {

                IQ iqGet = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer buf = new StringBuffer();
                        buf.append("<data");
                        buf.append(" xmlns=\"org.jingcailvtu.callcenter.iq\" action=\"queryCallCenterByCountry\">");
                        // The code is placed between quotes as given, e.g. "US" gives
                        // {"countryCode":"US"}.
                        buf.append("{"+"\"countryCode\""+":\"" + countryCode + "\"}");
                        buf.append("</data>");
                        return buf.toString();
                    }
                };

                iqGet.setType(IQ.Type.SET);


                iqGet.setFrom(SynoriaApplication.xmppConnection.getUser());

                PacketCollector packetCollector = SynoriaApplication.xmppConnection.createPacketCollector(new
                        PacketIDFilter(iqGet.getPacketID()));
                // The full request XML is logged before sending so it can be compared with the
                // server's reply in the log.
                Debuglog.i("callcenter", "request =" + iqGet.toXML());
                SynoriaApplication.xmppConnection.sendPacket(iqGet);
                // Wait up to the reply timeout for a reply.
                IQ resultIQ = (IQ) packetCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                packetCollector.cancel(); // Stop queuing results
                if (resultIQ != null) {
                    if (resultIQ.getError() != null) {
                        Tools.showToast(R.string.sAlertNetError);
                    } else {
                        String jsonStr = (String) resultIQ.getProperty("jsonStr");
                        Debuglog.i("callcenter", "worldCallCenterInfo=" + jsonStr);
                        if (!TextUtils.isEmpty(jsonStr)) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                JSONArray jsonArrs = jsonObject.optJSONArray("callcenters");
                                if (jsonArrs != null && jsonArrs.length() > 0) {
                                    Gson gson = new Gson();
                                    List<CallCenterRoomBean> list = gson.fromJson(jsonArrs.toString(), new TypeToken<List<CallCenterRoomBean>>() {
                                    }.getType());
                                    return list;
                                }else {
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
     * Paged lookup with the same reply handling and return rules as worldCallCenterInfo.
     */
    public List<CallCenterRoomBean> queryCallCenterByKeyword(final String keyword, final int startIndex, final int numResults) {

        try {
            if (XmppTools.isConnected()) {

                IQ iqGet = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer buf = new StringBuffer();
                        buf.append("<data");
                        buf.append(" xmlns=\"org.jingcailvtu.callcenter.iq\" action=\"queryCallCenterByKeyword\">");
                        // The body carries the paging window, e.g. startIndex 0 and numResults 20
                        // give {"startIndex":0,"numResults":20}.
                        buf.append("{"+"\"startIndex\""+":" + startIndex + ","+"\"numResults\""+":" + numResults + "}");
                        buf.append("</data>");
                        return buf.toString();
                    }
                };

                iqGet.setType(IQ.Type.SET);


                iqGet.setFrom(SynoriaApplication.xmppConnection.getUser());

                PacketCollector packetCollector = SynoriaApplication.xmppConnection.createPacketCollector(new
                        PacketIDFilter(iqGet.getPacketID()));
                SynoriaApplication.xmppConnection.sendPacket(iqGet);
                // Wait up to the reply timeout for a reply.
                IQ resultIQ = (IQ) packetCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                packetCollector.cancel(); // Stop queuing results
                if (resultIQ != null) {
                    if (resultIQ.getError() != null) {
                        Tools.showToast(R.string.sAlertNetError);
                    } else {
                        String jsonStr = (String) resultIQ.getProperty("jsonStr");
                        Debuglog.i("callcenter", "worldCallCenterInfo=" + jsonStr);
                        if (!TextUtils.isEmpty(jsonStr)) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                JSONArray jsonArrs = jsonObject.optJSONArray("callcenters");
                                if (jsonArrs != null && jsonArrs.length() > 0) {
                                    Gson gson = new Gson();
                                    List<CallCenterRoomBean> list = gson.fromJson(jsonArrs.toString(), new TypeToken<List<CallCenterRoomBean>>() {
                                    }.getType());
                                    return list;
                                }else {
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
     * Asks the server to dismiss a call center. The result is true only when the reply has type
     * result and its jsonStr property is exactly SUCCEEDED; a timeout, a missing connection, an
     * error reply or an exception all give false.
     */
    public boolean dismissCallCenter(final long callcenterId) {

        try {
            if (XmppTools.isConnected()) {

                IQ iqGet = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer buf = new StringBuffer();
                        buf.append("<data");
                        buf.append(" xmlns=\"org.jingcailvtu.callcenter.iq\" action=\"dismissCallCenter\">");
                        // The JSON key is callcenterID, with a lower-case second c, e.g.
                        // {"callcenterID":7}.
                        buf.append("{"+"\"callcenterID\""+":" + callcenterId + "}");
                        buf.append("</data>");
                        return buf.toString();
                    }
                };

                iqGet.setType(IQ.Type.SET);


                iqGet.setFrom(SynoriaApplication.xmppConnection.getUser());

                PacketCollector packetCollector = SynoriaApplication.xmppConnection.createPacketCollector(new
                        PacketIDFilter(iqGet.getPacketID()));
                Debuglog.i("callcenter", "request =" + iqGet.toXML());
                SynoriaApplication.xmppConnection.sendPacket(iqGet);
                // Wait up to the reply timeout for a reply.
                IQ resultIQ = (IQ) packetCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                packetCollector.cancel(); // Stop queuing results
                if (resultIQ != null) {
                    // The reply type is checked before reading jsonStr, so an error reply gives
                    // false without a toast, unlike the list queries.
                    if (resultIQ.getType() == IQ.Type.RESULT) {
                        String jsonStr=(String) resultIQ.getProperty("jsonStr");
                        if("SUCCEEDED".equals(jsonStr))
                            return true;
                    } else if (resultIQ.getError() != null) {

                    }
                }
            }

        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes a call center from the user's contacts; the result follows the same rule as
     * dismissCallCenter, true only for a result reply whose jsonStr is SUCCEEDED.
     */
    public boolean deleteCallCenterToContact(final long callcenterId) {

        try {
            if (XmppTools.isConnected()) {

                IQ iqGet = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer buf = new StringBuffer();
                        buf.append("<data");
                        buf.append(" xmlns=\"org.jingcailvtu.callcenter.iq\" action=\"deleteCallCenterToContact\">");
                        // The key here is callCenterID with a capital C, a different spelling from
                        // the one dismissCallCenter sends; it must match what the server reads.
                        buf.append("{"+"\"callCenterID\""+":" + callcenterId + "}");
                        buf.append("</data>");
                        return buf.toString();
                    }
                };

                iqGet.setType(IQ.Type.SET);


                iqGet.setFrom(SynoriaApplication.xmppConnection.getUser());

                PacketCollector packetCollector = SynoriaApplication.xmppConnection.createPacketCollector(new
                        PacketIDFilter(iqGet.getPacketID()));
                Debuglog.i("callcenter", "request =" + iqGet.toXML());
                SynoriaApplication.xmppConnection.sendPacket(iqGet);
                // Wait up to the reply timeout for a reply.
                IQ resultIQ = (IQ) packetCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                packetCollector.cancel(); // Stop queuing results
                if (resultIQ != null) {
                    if (resultIQ.getType() == IQ.Type.RESULT) {
                        String jsonStr=(String) resultIQ.getProperty("jsonStr");
                        if("SUCCEEDED".equals(jsonStr))
                            return true;
                    } else if (resultIQ.getError() != null) {

                    }
                }
            }

        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds a call center to the user's contacts; same body shape as deleteCallCenterToContact and
     * the same success rule of a result reply whose jsonStr is SUCCEEDED.
     */
    public boolean addCallCenterToContact(final long callcenterId) {

        try {
            if (XmppTools.isConnected()) {

                IQ iqGet = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer buf = new StringBuffer();
                        buf.append("<data");
                        buf.append(" xmlns=\"org.jingcailvtu.callcenter.iq\" action=\"addCallCenterToContact\">");
                        buf.append("{"+"\"callCenterID\""+":" + callcenterId + "}");
                        buf.append("</data>");
                        return buf.toString();
                    }
                };

                iqGet.setType(IQ.Type.SET);


                iqGet.setFrom(SynoriaApplication.xmppConnection.getUser());

                PacketCollector packetCollector = SynoriaApplication.xmppConnection.createPacketCollector(new
                        PacketIDFilter(iqGet.getPacketID()));
                Debuglog.i("callcenter", "request =" + iqGet.toXML());
                SynoriaApplication.xmppConnection.sendPacket(iqGet);
                // Wait up to the reply timeout for a reply.
                IQ resultIQ = (IQ) packetCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                packetCollector.cancel(); // Stop queuing results
                if (resultIQ != null) {
                    if (resultIQ.getType() == IQ.Type.RESULT) {
                        String jsonStr=(String) resultIQ.getProperty("jsonStr");
                        if("SUCCEEDED".equals(jsonStr))
                            return true;
                    } else if (resultIQ.getError() != null) {

                    }
                }
            }

        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fetches the call centers saved to the user's contacts. The request has no body, and the
     * return rules match worldCallCenterInfo: a list, an empty list, or null on failure.
     */
    public List<CallCenterRoomBean> queryContactCallCenterInfo() {

        try {
            if (XmppTools.isConnected()) {

                IQ iqGet = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer buf = new StringBuffer();
                        buf.append("<data");
                        buf.append(" xmlns=\"org.jingcailvtu.callcenter.iq\" action=\"queryContactCallCenterInfo\">");
                        buf.append("</data>");
                        return buf.toString();
                    }
                };

                iqGet.setType(IQ.Type.SET);


                iqGet.setFrom(SynoriaApplication.xmppConnection.getUser());

                PacketCollector packetCollector = SynoriaApplication.xmppConnection.createPacketCollector(new
                        PacketIDFilter(iqGet.getPacketID()));
                Debuglog.i("callcenter", "request =" + iqGet.toXML());
                SynoriaApplication.xmppConnection.sendPacket(iqGet);
                // Wait up to the reply timeout for a reply.
                IQ resultIQ = (IQ) packetCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                packetCollector.cancel(); // Stop queuing results
                if (resultIQ != null) {
                    if (resultIQ.getError() != null) {
                        Tools.showToast(R.string.sAlertNetError);
                    } else {
                        String jsonStr = (String) resultIQ.getProperty("jsonStr");
                        Debuglog.i("callcenter", "worldCallCenterInfo=" + jsonStr);
                        if (!TextUtils.isEmpty(jsonStr)) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                JSONArray jsonArrs = jsonObject.optJSONArray("callcenters");
                                if (jsonArrs != null && jsonArrs.length() > 0) {
                                    Gson gson = new Gson();
                                    List<CallCenterRoomBean> list = gson.fromJson(jsonArrs.toString(), new TypeToken<List<CallCenterRoomBean>>() {
                                    }.getType());
                                    return list;
                                }else {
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
     * Fetches room details by id; getSelfInCallcenterInfo passes a single id as text. Return rules
     * match worldCallCenterInfo.
     */
    public List<CallCenterRoomBean> callcenterInfoByIds(final String roomIds) {

        try {
            if (XmppTools.isConnected()) {

                IQ iqGet = new IQ() {
                    @Override
                    public String getChildElementXML() {
                        StringBuffer buf = new StringBuffer();
                        buf.append("<data");
                        buf.append(" xmlns=\"org.jingcailvtu.callcenter.iq\" action=\"callcenterInfoByIds\">");
                        // The ids are sent as one quoted string under IDs, e.g. "7" gives
                        // {"IDs":"7"}.
                        buf.append("{"+"\"IDs\""+":\"" + roomIds + "\"}");
                        buf.append("</data>");
                        return buf.toString();
                    }
                };

                iqGet.setType(IQ.Type.SET);


                iqGet.setFrom(SynoriaApplication.xmppConnection.getUser());

                PacketCollector packetCollector = SynoriaApplication.xmppConnection.createPacketCollector(new
                        PacketIDFilter(iqGet.getPacketID()));
                Debuglog.i("callcenter", "request =" + iqGet.toXML());
                SynoriaApplication.xmppConnection.sendPacket(iqGet);
                // Wait up to the reply timeout for a reply.
                IQ resultIQ = (IQ) packetCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                packetCollector.cancel(); // Stop queuing results
                if (resultIQ != null) {
                    if (resultIQ.getError() != null) {
                        Tools.showToast(R.string.sAlertNetError);
                    } else {
                        String jsonStr = (String) resultIQ.getProperty("jsonStr");
                        Debuglog.i("callcenter", "worldCallCenterInfo=" + jsonStr);
                        if (!TextUtils.isEmpty(jsonStr)) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                JSONArray jsonArrs = jsonObject.optJSONArray("callcenters");
                                if (jsonArrs != null && jsonArrs.length() > 0) {
                                    Gson gson = new Gson();
                                    List<CallCenterRoomBean> list = gson.fromJson(jsonArrs.toString(), new TypeToken<List<CallCenterRoomBean>>() {
                                    }.getType());
                                    return list;
                                }else {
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
     * Sends a member-added notice as a groupchat stanza with msgType 3 and stores it locally as
     * already sent; it does not wait for a receipt the way sendSpecialMultiChatMsg does.
     */
    public void sendAddGroupMemberMsg(String roomJid, long roomId, String beInvitedContent, String roomName) {
        try {
            Message msg = new Message(roomJid, Message.Type.groupchat);
            msg.setBody(beInvitedContent);
            // Type 3 is the value that dealCallCenterChat turns into an "added to group" session
            // preview on receiving devices.
            msg.setProperty("msgType", "3");
            msg.setProperty("roomName", roomName);
            String fromImgUrl = SettingUtil.getInstance().getUserImgUrl();
            // A missing avatar URL is sent as an empty string so the property is always present.
            if (TextUtils.isEmpty(fromImgUrl))
                fromImgUrl = "";
            msg.setProperty("fromImgUrl", fromImgUrl);
            msg.setProperty("fromNickName", SettingUtil.getInstance().getUserNick());
            msg.setProperty("roomId", roomId);
            SynoriaApplication.xmppConnection.sendPacket(msg);
            // The local record is built with sender role 0 and no reply, and it takes the stanza's
            // packet id so the row and the sent message share one key.
            CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomId, beInvitedContent, "3", roomName,0,false,0,"");
            chatMsgBean.setMessageId(msg.getPacketID());
            chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the callcenterchat stanza used by every send path here. The packet id generated for
     * it becomes the key that ties the local row, the server receipt and any later resend
     * together, so callers copy it into the record right after this call.
     */
    private Message getMessageBean(String roomJid, long roomId, String messageBody, String msgType, String roomName, int senderRole, boolean isReplyMsg, long replyUserId, String replyNickName) {
        String toJid = roomJid;
        if (isReplyMsg) {
            toJid = roomJid + "/" + replyUserId + "@" + SynoriaApplication.xmppConnection.getServiceName();
        }
        Message messageBean = new Message(toJid, Message.Type.callcenterchat);
        // An empty body is left unset; the media paths pass "" here and set the body only after
        // their uploads finish.
        if (!TextUtils.isEmpty(messageBody))
            messageBean.setBody(messageBody);
        // The flag travels as 1 or 0 because dealCallCenterChat reads it back as an int and treats
        // anything other than 0 as a reply.
        messageBean.setProperty("isReplyMsg", isReplyMsg ? 1 : 0);
        messageBean.setProperty("replyUserId", replyUserId);
        messageBean.setProperty("replyNickName", replyNickName);
        messageBean.setProperty("senderRole", senderRole);

        messageBean.setProperty("msgType", msgType);
        messageBean.setProperty("roomName", roomName);
        // Sender avatar and nickname come from the stored settings of the current user, with an
        // empty string for a missing avatar, so receivers can show the sender without a lookup.
        String fromImgUrl = SettingUtil.getInstance().getUserImgUrl();
        if (TextUtils.isEmpty(fromImgUrl))
            fromImgUrl = "";
        messageBean.setProperty("fromImgUrl", fromImgUrl);
        messageBean.setProperty("fromNickName", SettingUtil.getInstance().getUserNick());
        messageBean.setProperty("roomId", roomId);

        return messageBean;
    }


    /**
     * Builds the local row for a message the user is sending: marked outgoing and unread, the
     * current user as toUserId, and the room JID stored as fromJid. Callers set the date, message
     * id and row id afterwards.
     */
    private CallCenterChatMsgBean getChatInfoTo(String roomJid, long roomID, String messageBody, String msgType, String roomName, int senderRole, boolean isReplyMsg, long replyUserId, String replyNickName) {
        CallCenterChatMsgBean chatMsgBean = new CallCenterChatMsgBean();
        chatMsgBean.setReplyMsg(isReplyMsg);
        chatMsgBean.setReplyUserId(replyUserId);
        chatMsgBean.setSenderRole(senderRole);
        chatMsgBean.setReplyNickName(replyNickName);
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
     * Upserts this room's row in the session list with the given preview text and type, zero
     * unread and the current time, since the user is the sender. Media paths pass a localized
     * label such as the picture text here instead of their JSON.
     */
    void updateSession(String roomJid, long roomID, String messageBody, String msgType, String roomName) {
        ChatSessionBean sessionBean = new ChatSessionBean();
        sessionBean.setFromJid(roomJid);
        sessionBean.setRoomName(roomName);
        sessionBean.setRoomID(roomID);
        sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
        sessionBean.setContent(messageBody);
        sessionBean.setType(msgType);
        // Session flags match the ones dealCallCenterChat writes for incoming messages, so both
        // directions update the same session row shape.
        sessionBean.setIsdispose("0");
        sessionBean.setChatType("callcenterChat");
        sessionBean.setNotReadCount(0);
        sessionBean.setTime(DateUtils.getCurrTime());
        MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
    }


    /**
     * 发送群信息
     *
     * @param msgBean
     */
    private void sendSpecialMultiChatMsg(Message msgBean, MultiChatLogic.SendMultiMsgCallback callback) {
        // Blocks the calling thread until a message with the same packet id arrives or
        // Const.WAIT_RECEIPT_TIME passes, so every caller runs it on a worker thread or on the
        // executor.
        PacketCollector packetCollector = null;
        try {
            // Without a connection it logs and returns without calling either callback, so the
            // stored row keeps whatever status it had.
            if (!XmppTools.isConnected())//如果没连接上聊天服务
            {
                Tools.addDebuglog("callcenter chat sendMessage isConnected() 没有连接上聊天服务,message=" + msgBean.toXML(), "AnalysisChatLog1.txt");
                Debuglog.i("AnalysisChatLog", "callcenter chat sendMessage isConnected() 没有连接上聊天服务,message=" + msgBean.toXML());
                return;
            }

            Tools.addDebuglog("callcenter chat sendMessage Before连接正常," + "message=" + msgBean.toXML() + ",  newtInfo=" + Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
            Debuglog.i("AnalysisChatLog", "callcenter chat sendMessage Before连接正常 ," + "message=" + msgBean.toXML() + ", newtInfo=" + Tools.getNetworkInfo());

            // The sender address is set to the connection's full user JID before sending.
            msgBean.setFrom(SynoriaApplication.xmppConnection.getUser());
            //建一个监听器。监听服务器响应回来的消息
            packetCollector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(msgBean.getPacketID()));
            SynoriaApplication.xmppConnection.sendPacket(msgBean);

            // The server's receipt is expected as a message with the same packet id; no reply in
            // time, or a reply that is not a Message, is reported as failure.
            Packet result = packetCollector.nextResult(Const.WAIT_RECEIPT_TIME);
            packetCollector.cancel();

            if (result == null || !(result instanceof Message)) {
                PingManager.getInstanceFor(SynoriaApplication.xmppConnection).setPingIntervall(1, true);
                callback.onFailed(msgBean.getPacketID());
                return;
            }

            Message receoptMessage = (Message) result;
            Message.Type type = receoptMessage.getType();

            // An error-type receipt is logged and reported as failure.
            if (type == Message.Type.error) {
                Tools.addDebuglog("callcenter chat sendMessage success after " + "接收到错误信息" + ",receoptMessage=" + receoptMessage.toXML() + ",  newtInfo=" + Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
                Debuglog.i("AnalysisChatLog", "callcenter chat sendMessage success after  接收到错误信息 ," + "receoptMessage=" + receoptMessage.toXML() + ", newtInfo=" + Tools.getNetworkInfo());
                callback.onFailed(msgBean.getPacketID());
                return;
            }

            // The receipt body is JSON: receiveTime, 0 when absent, is passed on as the time, and
            // MsgSendResult picks the branch.
            String receiptMsgBody = receoptMessage.getBody();
            try {
                JSONObject jsonObj = new JSONObject(receiptMsgBody);
                long createTime = jsonObj.optLong("receiveTime", 0);
                String sendResult = jsonObj.optString("MsgSendResult");
                // "1" reports success with isError false, the sent body as msgBody, and an empty
                // server message id.
                if (sendResult.equals("1"))//群信息被接收成功
                {
                    callback.onSuccess(msgBean.getPacketID(), false, "", msgBean.getBody(), createTime, "");
                }
                //群信息没有被对方接收
                else if (sendResult.equals("0")) {
                    if (callback != null) {
                        String historyServerMsgId = jsonObj.optString("serverMsgid");
                        callback.onSuccess(msgBean.getPacketID(), true, "", "", createTime, historyServerMsgId);
                    }
                }

                Tools.addDebuglog("callcenter chat sendMessage success after " + "连接正常" + ",message=" + msgBean.toXML() + ",  newtInfo=" + Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
                Debuglog.i("AnalysisChatLog", "callcenter chat sendMessage success after  连接正常 ," + "message=" + msgBean.toXML() + ", newtInfo=" + Tools.getNetworkInfo());
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onFailed(msgBean.getPacketID());
            }
        } catch (Exception e) {
            Tools.addDebuglog("group chat sendMessage after Exception=" + e.getMessage() + ",message=" + msgBean.toXML() + " ,newtInfo=" + Tools.getNetworkInfo(), "AnalysisChatLog1.txt");
            Debuglog.i("AnalysisChatLog", "group chat sendMessage after Exception=" + e.getMessage() + ",message=" + msgBean.toXML() + " ,newtInfo=" + Tools.getNetworkInfo());
            // The collector is cancelled here as well, so an exception thrown between its creation
            // and the normal cancel does not leave it collecting packets.
            if (packetCollector != null)
                packetCollector.cancel();
            callback.onFailed(msgBean.getPacketID());
        }

    }


    /**
     * 群聊发送普通消息
     *
     * @param roomJid
     * @param roomID
     * @param messageBody
     */
    public void sendMsgText(final String roomJid, final long roomID, final String messageBody, final String roomName, final int senderRole, final int byReplyId, final boolean isReplyMsg, final long replyUserId, final String replyNickName) {
        // Runs on a new thread because the database writes and the blocking send would otherwise
        // hold up the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //saveMessage data
                final CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, messageBody, "msg_type_text", roomName ,senderRole,isReplyMsg, replyUserId, replyNickName);
                // The same clientTime goes into the local row and into the clientTime property, so
                // receivers can show the sender's time unless it is more than five minutes from
                // the server time (see dealCallCenterChat).
                long clientTime = DateUtils.getCurrTime();
                chatMsgBean.setDate(clientTime);
                //send chat message
                final Message messageBean = getMessageBean(roomJid, roomID, messageBody, "msg_type_text", roomName,senderRole,isReplyMsg, replyUserId, replyNickName);
                messageBean.setProperty("clientTime", clientTime);

                // The row and the stanza share one packet id; resends set it back onto the rebuilt
                // stanza with setPacketID.
                chatMsgBean.setMessageId(messageBean.getPacketID());
                // The row is inserted before sending so it exists at once, and the returned row id
                // lets the callbacks below update this same row.
                final int id = CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
                chatMsgBean.setId(id);
                // The session preview shows the plain text of the message.
                updateSession(roomJid, roomID, messageBody, "msg_type_text", roomName);

                try {
                    // While offline nothing is sent and the row keeps the status it was inserted
                    // with.
                    if (XmppTools.isConnected()) {
                        sendSpecialMultiChatMsg(messageBean, new MultiChatLogic.SendMultiMsgCallback() {
                            @Override
                            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                                // isError is true only for a receipt whose result is "0"; the row
                                // then gets bak2 "1" but still counts as sent, and the replied-to
                                // row is left untouched.
                                if (isError) {
                                    chatMsgBean.setBak2("1");
                                    chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                } else {
                                    chatMsgBean.setBak8(historyServerMsgId);
                                    chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                    // Only a normal success calls updateToByReply with byReplyId,
                                    // the id of the message being replied to.
                                    CallcenterChatOperDb.getInstance().updateToByReply(byReplyId);
                                }
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }

                            @Override
                            public void onFailed(Object obj) {
                                // Failure is written back to the same row so the chat screen can
                                // offer a resend.
                                chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }).start();
    }

    /**
     * 发送分享app
     *
     * @param messageBody
     */
    public void sendShareAppMsg(final Context context, final String roomJid, final long roomID, final String messageBody, final String roomName, final int senderRole, final int byReplyId, final boolean isReplyMsg, final long replyUserId, final String replyNickName) {
        // Same flow as sendMsgText with type msg_type_share_app. The session preview is the
        // localized share label under type msg_type_text, so the session list never shows the raw
        // shared body.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //saveMessage data
                final CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, messageBody, "msg_type_share_app", roomName,senderRole, isReplyMsg, replyUserId, replyNickName);
                long clientTime = DateUtils.getCurrTime();
                chatMsgBean.setDate(clientTime);
                //send chat message
                final Message messageBean = getMessageBean(roomJid, roomID, messageBody, "msg_type_share_app", roomName,senderRole, isReplyMsg, replyUserId, replyNickName);
                messageBean.setProperty("clientTime", clientTime);
                chatMsgBean.setMessageId(messageBean.getPacketID());

                int id = CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
                chatMsgBean.setId(id);

                // The context is used only to read the share label for the preview.
                updateSession(roomJid, roomID, context.getResources().getString(R.string.sShare), "msg_type_text", roomName);

                try {
                    if (XmppTools.isConnected()) {
                        sendSpecialMultiChatMsg(messageBean, new MultiChatLogic.SendMultiMsgCallback() {
                            @Override
                            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                                if (isError) {
                                    chatMsgBean.setBak2("1");
                                    chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                } else {
                                    chatMsgBean.setBak8(historyServerMsgId);
                                    chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                    CallcenterChatOperDb.getInstance().updateToByReply(byReplyId);
                                }
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }

                            @Override
                            public void onFailed(Object obj) {
                                // On failure this path writes the row through updateMUltiChatMsg2
                                // and also passes it to MultiChatOperDb.updateMUltiChatMsg, where
                                // sendMsgText uses a single updateMUltiChatMsg.
                                chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(chatMsgBean);
                                MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 群聊重试发送分享APP
     *
     * @param chatMsgBean
     */
    public void reSendShareAppMsg(final CallCenterChatMsgBean chatMsgBean) {
        // Resends a stored share-app row on a new thread. The stanza is rebuilt from the row with
        // its original packet id and client time, so the receipt is matched by that id and
        // receivers' packet-id duplicate check in dealCallCenterChat applies.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The row is set back to sending in memory and through updateMsgState with 0
                // before any network work starts.
                chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
                CallcenterChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
                try {
                    if (XmppTools.isConnected()) {
                        // Sender role and reply fields come from the stored row, so a resent reply
                        // still targets the same occupant.
                        Message messageBean = getMessageBean(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), chatMsgBean.getContent(), "msg_type_share_app", chatMsgBean.getRoomName(),chatMsgBean.getSenderRole(), chatMsgBean.isReplyMsg(), chatMsgBean.getReplyUserId(), chatMsgBean.getReplyNickName());
                        messageBean.setProperty("clientTime", chatMsgBean.getDate());
                        messageBean.setPacketID(chatMsgBean.getMessageId());

                        sendSpecialMultiChatMsg(messageBean, new MultiChatLogic.SendMultiMsgCallback() {
                            @Override
                            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                                // Resends handle the outcome like the first send but do not call
                                // updateToByReply.
                                if (isError) {
                                    chatMsgBean.setBak2("1");
                                    chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                } else {
                                    chatMsgBean.setBak8(historyServerMsgId);
                                    chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                }
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }

                            @Override
                            public void onFailed(Object obj) {
                                chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 发送酒店类表消息
     *
     * @param messageBody 该参数是酒店列表json
     */
    public void sendHotelList(final String roomJid, final long roomID, final String messageBody, final String roomName,final int senderRole, final int byReplyId, final boolean isReplyMsg, final long replyUserId, final String replyNickName) {
        // Same flow as sendMsgText with type msg_type_list; the body is the hotel-list JSON passed
        // in and sent unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //saveMessage data
                final CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, messageBody, "msg_type_list", roomName,senderRole, isReplyMsg, replyUserId, replyNickName);
                // The client time is stamped on both the row and the stanza before insertion, as
                // in the other send paths.
                long clientTime = DateUtils.getCurrTime();
                chatMsgBean.setDate(clientTime);
                //send chat message
                final Message messageBean = getMessageBean(roomJid, roomID, messageBody, "msg_type_list", roomName,senderRole, isReplyMsg, replyUserId, replyNickName);
                messageBean.setProperty("clientTime", clientTime);
                // The row takes the stanza's packet id before insertion so the callbacks and any
                // resend refer to the same message.
                chatMsgBean.setMessageId(messageBean.getPacketID());

                int id = CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
                chatMsgBean.setId(id);

                // Unlike the share-app path, the raw list JSON is passed as the session preview,
                // under type msg_type_list.
                updateSession(roomJid, roomID, messageBody, "msg_type_list", roomName);

                try {
                    if (XmppTools.isConnected()) {
                        sendSpecialMultiChatMsg(messageBean, new MultiChatLogic.SendMultiMsgCallback() {
                            @Override
                            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                                if (isError) {
                                    chatMsgBean.setBak2("1");
                                    chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                } else {
                                    chatMsgBean.setBak8(historyServerMsgId);
                                    chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                    // A normal success also updates the replied-to row via
                                    // byReplyId.
                                    CallcenterChatOperDb.getInstance().updateToByReply(byReplyId);
                                }
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }

                            @Override
                            public void onFailed(Object obj) {
                                // Failure is written through updateMUltiChatMsg2 and
                                // MultiChatOperDb, the same pair the share-app path uses.
                                chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg2(chatMsgBean);
                                MultiChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }).start();
    }

    /**
     * 重新发送酒店类表消息
     *
     * @param chatMsgBean   要重新发送的酒店列表消息
     */
    public void reSendHotelList(final CallCenterChatMsgBean chatMsgBean) {
        // Resends a stored hotel-list row on a new thread, rebuilding the stanza from the row's
        // content with its original packet id and client time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
                // Status is reset to sending both in memory and in the database before sending, so
                // a crash mid-send leaves the row marked sending.
                CallcenterChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
                try {
                    if (XmppTools.isConnected()) {
                        Message messageBean = getMessageBean(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), chatMsgBean.getContent(), "msg_type_list", chatMsgBean.getRoomName(),chatMsgBean.getSenderRole(), chatMsgBean.isReplyMsg(), chatMsgBean.getReplyUserId(), chatMsgBean.getReplyNickName());
                        messageBean.setProperty("clientTime", chatMsgBean.getDate());
                        // Reusing the stored packet id lets the receipt filter and receivers'
                        // duplicate check treat this as the same message.
                        messageBean.setPacketID(chatMsgBean.getMessageId());

                        sendSpecialMultiChatMsg(messageBean, new MultiChatLogic.SendMultiMsgCallback() {
                            @Override
                            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                                if (isError) {
                                    chatMsgBean.setBak2("1");
                                    chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                } else {
                                    chatMsgBean.setBak8(historyServerMsgId);
                                    chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                }
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }

                            @Override
                            public void onFailed(Object obj) {
                                chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 重新发送普通消息
     *
     * @param chatMsgBean
     */
    public void reSendMsgText(final CallCenterChatMsgBean chatMsgBean) {
        // Resends a stored text row on a new thread with its original packet id and client time;
        // reSendCallcenterMsgs calls it for msg_type_text rows.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // In-memory and stored status both become sending before the connection check, so
                // an offline resend leaves the row marked sending.
                chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
                CallcenterChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
                try {
                    if (XmppTools.isConnected()) {
                        // The stored content is the original text, so the rebuilt body matches the
                        // first attempt.
                        Message messageBean = getMessageBean(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), chatMsgBean.getContent(), "msg_type_text", chatMsgBean.getRoomName(),chatMsgBean.getSenderRole(), chatMsgBean.isReplyMsg(), chatMsgBean.getReplyUserId(), chatMsgBean.getReplyNickName());
                        messageBean.setProperty("clientTime", chatMsgBean.getDate());
                        messageBean.setPacketID(chatMsgBean.getMessageId());

                        sendSpecialMultiChatMsg(messageBean, new MultiChatLogic.SendMultiMsgCallback() {
                            @Override
                            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                                if (isError) {
                                    chatMsgBean.setBak2("1");
                                    chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                } else {
                                    chatMsgBean.setBak8(historyServerMsgId);
                                    chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                }
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }

                            @Override
                            public void onFailed(Object obj) {
                                chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The lock covers only the hand-off to the executor; the upload and the blocking send run
     * later inside the queued task.
     */
    private synchronized void sendMsgImg(final CallCenterChatMsgBean bean, final Message messageBean, final MultiChatLogic.SendMultiMsgCallback callback) {
        try {
            if (XmppTools.isConnected()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Files are uploaded first and the message is sent only once every file
                        // has a URL.
                        Map<String, String> fileUrls = null;
                        try {
                            // The extension is the text after the last dot of the compressed path,
                            // e.g. /a/b.jpg gives jpg, and it is appended to every upload key,
                            // including the thumbnail's.
                            int index = bean.getMediaNativePath().lastIndexOf(".");
                            String fileType = bean.getMediaNativePath().substring(index + 1, bean.getMediaNativePath().length());
                            Map<String, File> files = new HashMap<>();
                            // Each key names a role plus the extension; the code reads the upload
                            // URLs back under the same keys.
                            files.put("origPath." + fileType, new File(bean.getMediaNativePath()));
                            // The full-size photo is uploaded only when the user chose to send it,
                            // in which case the public sendMsgImg stored its path.
                            if (!TextUtils.isEmpty(bean.getFullPhotoPath())) {
                                files.put("fullPath." + fileType, new File(bean.getFullPhotoPath()));
                            }
                            //generate thumb img file
                            if (bean.getMediaThumbNativePath() == null) {
                                String thumbPath = Tools.getCachePicPath(SynoriaApplication.getInstance()) + File.separator + "thumb_" + System.currentTimeMillis() + ".jpeg";
                                // generateMiddleBmp writes the thumbnail from the compressed image
                                // to thumbPath, given 50 and 1024 as its sizing arguments.
                                BitmapTools.generateMiddleBmp(bean.getMediaNativePath(), thumbPath, 50, 1024);
                                files.put("thumbPath." + fileType, new File(thumbPath));
                            } else {
                                files.put("thumbPath." + fileType, new File(bean.getMediaThumbNativePath()));
                            }
                            //upload file
                            fileUrls = AmazonS3Util.uploadFiles(files, "callcenterchat");
                            // Every file must come back with a URL: original plus thumbnail needs
                            // 2, and with the full photo 3; otherwise the send fails before any
                            // stanza is sent.
                            if (fileUrls == null || fileUrls.size() != files.size()) {
                                callback.onFailed(messageBean.getPacketID());
                            } else {
                                // The stored content, which holds width and height from the public
                                // sendMsgImg, is extended with the type and URLs, so the body
                                // receivers get carries size and links together.
                                JSONObject msgBody = new JSONObject(bean.getContent());
                                msgBody.put("type", "msg_type_img");
                                msgBody.put("imgUrl", fileUrls.get("origPath." + fileType));
                                msgBody.put("thumbUrl", fileUrls.get("thumbPath." + fileType));
                                // The full-size URL and byte size are added only when a full photo
                                // was uploaded.
                                if (!TextUtils.isEmpty(bean.getFullPhotoPath())) {
                                    msgBody.put("originimgUrl", fileUrls.get("fullPath." + fileType));
                                    msgBody.put("originimgSize", bean.getFullPhotoSize());
                                }
                                messageBean.setBody(msgBody.toString());
                                // The completed body is sent and the callback passed in receives
                                // the receipt outcome.
                                sendSpecialMultiChatMsg(messageBean, callback);
                            }
                        } catch (Exception e) {
                            // An exception here is only printed and no callback runs, so the row
                            // keeps its current status.
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {

        }
    }


    /**
     * 发送对方图片消息
     *
     * @param roomJid
     * @param roomID
     * @param item
     */
    public void sendMsgImg(final String roomJid, final long roomID, final String roomName, ImageItem item, final int senderRole, final int byReplyId, final boolean isReplyMsg, final long replyUserId, final String replyNickName) {

        //saveMessage data
        final CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, "", "msg_type_img", roomName,senderRole, isReplyMsg, replyUserId, replyNickName);
        // One client time stamps both the row and the stanza, as in the text path.
        long clientTime = DateUtils.getCurrTime();
        chatMsgBean.setDate(clientTime);
        // The compressed file is what gets uploaded as the original; the source file is used only
        // when a full photo is requested below.
        chatMsgBean.setMediaNativePath(item.getZipPath());
        chatMsgBean.setMediaThumbNativePath(item.getImageThumbPath());

        //send chat message
        final Message messageBean = getMessageBean(roomJid, roomID, "", "msg_type_img", roomName, senderRole,isReplyMsg, replyUserId, replyNickName);
        messageBean.setProperty("clientTime", clientTime);

        // The row takes the stanza's packet id before it is stored, so the callbacks and resends
        // update the same row.
        chatMsgBean.setMessageId(messageBean.getPacketID());

        try {
            // The row's content starts as just width and height; the executor task adds the type
            // and URLs to this same JSON before sending.
            JSONObject json = new JSONObject();
            json.put("height", item.getHeight());
            json.put("width", item.getWidth());
            chatMsgBean.setContent(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Full-photo path and length are stored only when the item asks for the full photo, which
        // makes the executor task upload a third file.
        if (item.isbSendFullPhoto()) {
            chatMsgBean.setFullPhotoPath(item.getSourcePath());
            chatMsgBean.setFullPhotoSize(item.getLength());
        }
        int id = CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
        chatMsgBean.setId(id);

        // The session preview uses the localized picture label rather than the image JSON.
        updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(R.string.sChatPicture), "msg_type_text", roomName);
        try {
            if (XmppTools.isConnected()) {
                // Returns right after queuing the upload; the callbacks run later on the executor
                // thread.
                sendMsgImg(chatMsgBean, messageBean, new MultiChatLogic.SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                        if (isError) {
                            chatMsgBean.setBak2("1");
                            chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                        } else {
                            chatMsgBean.setBak8(historyServerMsgId);
                            // On a normal success the row's content becomes the sent body, which
                            // now includes the uploaded URLs.
                            chatMsgBean.setContent(msgBody);
                            chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                            CallcenterChatOperDb.getInstance().updateToByReply(byReplyId);
                        }
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }

                    @Override
                    public void onFailed(Object obj) {
                        // Upload failures and missing receipts both end up here and mark the row
                        // failed.
                        chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新发送对方图片消息
     *
     * @param chatMsgBean
     */
    public void reSendMsgImg(final CallCenterChatMsgBean chatMsgBean) {
        // Resets the row to sending, then rebuilds the stanza with the stored type, client time
        // and packet id; the upload and send run on the executor.
        chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
        CallcenterChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
        try {
            if (XmppTools.isConnected()) {
                // The body starts empty; sendMsgImg rebuilds it from the stored width and height
                // content and the fresh upload URLs.
                final Message messageBean = getMessageBean(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), "", chatMsgBean.getType(), chatMsgBean.getRoomName(),chatMsgBean.getSenderRole(), chatMsgBean.isReplyMsg(), chatMsgBean.getReplyUserId(), chatMsgBean.getReplyNickName());
                messageBean.setProperty("clientTime", chatMsgBean.getDate());
                messageBean.setPacketID(chatMsgBean.getMessageId());
                final String filePath = chatMsgBean.getMediaNativePath();
                if (!TextUtils.isEmpty(filePath) && !filePath.contains("http://")) {
                    int index = filePath.lastIndexOf(".");
                    String fileType = filePath.substring(index + 1, filePath.length());
                    sendMsgImg(chatMsgBean, messageBean, new MultiChatLogic.SendMultiMsgCallback() {
                        @Override
                        public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                            if (isError) {
                                chatMsgBean.setBak2("1");
                                chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                            } else {
                                chatMsgBean.setBak8(historyServerMsgId);
                                // A successful resend stores the full sent body as the row
                                // content, replacing the width and height JSON.
                                chatMsgBean.setContent(msgBody);
                                chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                            }
                            CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                        }

                        @Override
                        public void onFailed(Object obj) {
                            chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                            CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Uploads a video and its first frame, then sends a body with both URLs, the duration, the
     * byte size and the thumbnail's width and height.
     */
    private void sendMsgVideo(final String videoType, final String videoPath, final String firstFrameImgType, final String firstFrameImgPath, final Message messageBean, final MultiChatLogic.SendMultiMsgCallback callback) {
        try {
            if (XmppTools.isConnected()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> fileUrls = null;
                        try {
                            Map<String, File> files = new HashMap<>();
                            File videoFile = new File(videoPath);
                            // The byte size is read before upload; a missing file gives 0.
                            long fileSize = videoFile.length();
                            // Keys carry each file's extension so the two URLs can be read back by
                            // role.
                            files.put("videoPath." + videoType, videoFile);
                            files.put("firstFrameImgPath." + firstFrameImgType, new File(firstFrameImgPath));
                            //upload file
                            fileUrls = AmazonS3Util.uploadFiles(files, "callcenterchat");
                            // Exactly two URLs are required, one per file; otherwise failure is
                            // reported and nothing is sent.
                            if (fileUrls == null || fileUrls.size() != 2) {
                                callback.onFailed(messageBean.getPacketID());
                                return;
                            }
                            JSONObject msgBody = new JSONObject();
                            msgBody.put("type", "msg_type_video");
                            msgBody.put("videoUrl", fileUrls.get("videoPath." + videoType));
                            msgBody.put("firstFrameThumbUrl", fileUrls.get("firstFrameImgPath." + firstFrameImgType));
                            // Metadata is read after the upload, and any exception in this block
                            // is swallowed, so the message is still sent without the fields that
                            // had not been put yet.
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            try {
                                if (videoPath != null) {
                                    mmr.setDataSource(videoPath);
                                }
                                // Duration comes from the container metadata as a string in
                                // milliseconds.
                                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                int width = 0;
                                int height = 0;
                                File thumbfile = new File(firstFrameImgPath);
                                // Thumbnail dimensions are measured by decoding the first-frame
                                // image; they stay 0 when the file is missing.
                                if (thumbfile != null && thumbfile.exists()) {
                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                    Bitmap bitmap = BitmapFactory.decodeFile(firstFrameImgPath, opts);
                                    width = bitmap.getWidth();
                                    height = bitmap.getHeight();
                                }
                                msgBody.put("videoDuration", duration);
                                msgBody.put("videoSize", fileSize);
                                msgBody.put("thumbWidth", width);
                                msgBody.put("thumbHeight", height);
                            } catch (Exception ex) {
                            } finally {
                                // The retriever is released in finally whether or not reading the
                                // metadata succeeded.
                                mmr.release();
                            }
                            messageBean.setBody(msgBody.toString());
                            // The body is sent even if only the type and URLs were set.
                            sendSpecialMultiChatMsg(messageBean, callback);
                        } catch (Exception e) {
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
     * Sends a video whose files are already uploaded: the stored content is extended with the
     * given URLs and sent through the executor. The stanza gets a fresh packet id, not the bean's
     * message id, and the caller's callback handles the outcome.
     */
    public void sendMsgVideo(final CallCenterChatMsgBean bean, final String videoUrl, final String firstFrameUrl, final MultiChatLogic.SendMultiMsgCallback callback) {
        try {
            if (XmppTools.isConnected()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The bean's content must already be JSON, such as the duration and
                            // size object the upload path stores; otherwise JSONException is
                            // printed and nothing is sent.
                            JSONObject msgBody = new JSONObject(bean.getContent());
                            msgBody.put("type", "msg_type_video");
                            msgBody.put("videoUrl", videoUrl);
                            msgBody.put("firstFrameThumbUrl", firstFrameUrl);
                            //send chat message
                            final Message messageBean = getMessageBean(bean.getRoomJid(), bean.getRoomID(), "", "msg_type_video", bean.getRoomName(),bean.getSenderRole(), bean.isReplyMsg(), bean.getReplyUserId(), bean.getReplyNickName());
                            messageBean.setProperty("clientTime", bean.getDate());
                            messageBean.setBody(msgBody.toString());
                            sendSpecialMultiChatMsg(messageBean, callback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a file that is already uploaded. The body carries type, URL, name and size, clientTime
     * comes from the passed bean, and this method writes nothing to the database; the caller's
     * callback must record the outcome.
     */
    public void sendMsgFile(final CallCenterChatMsgBean chatMsgBean, final String roomJid, final long roomID, final String roomName,final int senderRole, final boolean isReplyMsg, final long replyUserId, final String replyNickName, final String fileUrl, final String fileName, final long fileSize, final MultiChatLogic.SendMultiMsgCallback callback) {
        try {
            if (XmppTools.isConnected()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Example body for a 2048-byte report.pdf:
                        // {"type":"msg_type_file","fileUrl":...,"fileName":"report.pdf","fileSize":2048}.
                        JSONObject msgBody = new JSONObject();
                        try {
                            msgBody.put("type", "msg_type_file");
                            msgBody.put("fileUrl", fileUrl);
                            msgBody.put("fileName", fileName);
                            msgBody.put("fileSize", fileSize);
                            //send chat message
                            final Message messageBean = getMessageBean(roomJid, roomID, "", "msg_type_file", roomName,senderRole, isReplyMsg, replyUserId, replyNickName);
                            // The stanza gets a new packet id of its own; the bean's message id is
                            // not copied onto it.
                            messageBean.setProperty("clientTime", chatMsgBean.getDate());
                            messageBean.setBody(msgBody.toString());

                            sendSpecialMultiChatMsg(messageBean, callback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }

    }


    /**
     * 发送对方视频
     *
     * @param videoPath
     * @param firstFrameImgPath
     * @param duration
     */
    public void sendMsgVideo(final String roomJid, final long roomID, final String roomName, final String videoType, final String videoPath, final String firstFrameImgType, final String firstFrameImgPath, long duration, final int senderRole, final int byReplyId, final boolean isReplyMsg, final long replyUserId, final String replyNickName) {
        //saveMessage data
        final CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, "", "msg_type_video", roomName,senderRole,isReplyMsg, replyUserId, replyNickName);
        // Local paths are kept on the row so reSendMsgVideo can upload the same files again.
        chatMsgBean.setMediaNativePath(videoPath);
        chatMsgBean.setMediaThumbNativePath(firstFrameImgPath);
        JSONObject msgBody = new JSONObject();
        // The size is 0 when the video file does not exist.
        File videoFile = new File(videoPath);
        long fileSize = 0;
        if (videoFile != null && videoFile.exists()) {
            fileSize = videoFile.length();
        }
        try {
            // The stored content holds only duration and size; the executor task later builds a
            // fuller body, which replaces this content on a normal success.
            msgBody.put("videoDuration", duration);
            msgBody.put("videoSize", fileSize);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        chatMsgBean.setContent(msgBody.toString());
        //send chat message
        final Message messageBean = getMessageBean(roomJid, roomID, "", "msg_type_video", roomName,senderRole,isReplyMsg, replyUserId, replyNickName);
        // The row takes the stanza's packet id before insertion, as in the other send paths.
        chatMsgBean.setMessageId(messageBean.getPacketID());
        int id = CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
        chatMsgBean.setId(id);
        // The session preview uses the localized video label rather than the video JSON.
        updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(R.string.sChatVideo), "msg_type_text", roomName);

        try {
            if (XmppTools.isConnected()) {
                // Returns once the upload is queued; the callbacks run on the executor thread
                // after the receipt arrives or the wait ends.
                sendMsgVideo(videoType, videoPath, firstFrameImgType, firstFrameImgPath, messageBean, new MultiChatLogic.SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                        if (isError) {
                            chatMsgBean.setBak2("1");
                            chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                        } else {
                            chatMsgBean.setBak8(historyServerMsgId);
                            chatMsgBean.setContent(msgBody);
                            chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                            CallcenterChatOperDb.getInstance().updateToByReply(byReplyId);
                        }
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }

                    @Override
                    public void onFailed(Object obj) {
                        chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }
                });
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * 重新发对方送视频
     *
     * @param chatMsgBean
     */
    public void reSendMsgVideo(final CallCenterChatMsgBean chatMsgBean) {
        // Resets the row to sending and rebuilds the stanza with its packet id and client time;
        // the upload and send run on the executor.
        chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
        CallcenterChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
        try {
            if (XmppTools.isConnected()) {
                final Message messageBean = getMessageBean(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), "", "msg_type_video", chatMsgBean.getRoomName(),chatMsgBean.getSenderRole(), chatMsgBean.isReplyMsg(), chatMsgBean.getReplyUserId(), chatMsgBean.getReplyNickName());
                messageBean.setProperty("clientTime", chatMsgBean.getDate());
                messageBean.setPacketID(chatMsgBean.getMessageId());
                final String videoPath = chatMsgBean.getMediaNativePath();
                if (!TextUtils.isEmpty(videoPath) && !videoPath.contains("http://")) {
                    int index = videoPath.lastIndexOf(".");
                    String videoType = videoPath.substring(index + 1, videoPath.length());
                    String firstFrameImgPath = chatMsgBean.getMediaThumbNativePath();
                    // The first frame's extension is taken after the last dot of its stored path,
                    // like the video's, e.g. frame.jpg gives jpg.
                    int firstIndex = firstFrameImgPath.lastIndexOf(".");
                    String firstFrameImgType = firstFrameImgPath.substring(firstIndex + 1, firstFrameImgPath.length());
                    sendMsgVideo(videoType, videoPath, firstFrameImgType, firstFrameImgPath, messageBean, new MultiChatLogic.SendMultiMsgCallback() {
                        @Override
                        public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                            if (isError) {
                                chatMsgBean.setBak2("1");
                                chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                            } else {
                                chatMsgBean.setBak8(historyServerMsgId);
                                chatMsgBean.setContent(msgBody);
                                chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                            }
                            CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                        }

                        @Override
                        public void onFailed(Object obj) {
                            chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                            CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uploads one voice file; an empty URL counts as failure, otherwise the body carries the URL
     * and the duration passed in, and the callback gets the receipt outcome.
     */
    private void sendMsgVoice(final String filePath, final long duration, final Message messageBean, final MultiChatLogic.SendMultiMsgCallback callback) {
        try {
            if (XmppTools.isConnected()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //upload file
                            String fileUrl = AmazonS3Util.uploadFile(new File(filePath), "callcenterchat");
                            if (!TextUtils.isEmpty(fileUrl)) {
                                JSONObject msgBody = new JSONObject();
                                msgBody.put("type", "msg_type_voice");
                                msgBody.put("voiceUrl", fileUrl);
                                msgBody.put("duration", duration);
                                // The upload URL and the duration are the only payload; the file
                                // type is not sent.
                                messageBean.setBody(msgBody.toString());
                                sendSpecialMultiChatMsg(messageBean, callback);
                            } else {
                                callback.onFailed(messageBean.getPacketID());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    public void sendMsgVoice(final String roomJid, final long roomID, final String roomName, String fileType, final String filePath, final long duration, final int senderRole, final int byReplyId, final boolean isReplyMsg, final long replyUserId, final String replyNickName) {
        //saveMessage data
        final CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, "{\"duration\":" + duration + "}", "msg_type_voice", roomName,senderRole,isReplyMsg, replyUserId, replyNickName);
        // The row's content, built just above, is hand-written JSON, e.g. duration 3000 gives
        // {"duration":3000}; reSendMsgVoice reads the duration back from it.
        long clientTime = DateUtils.getCurrTime();
        chatMsgBean.setMediaNativePath(filePath);
        chatMsgBean.setDate(clientTime);
        //send chat message
        final Message messageBean = getMessageBean(roomJid, roomID, "", "msg_type_voice", roomName,senderRole, isReplyMsg, replyUserId, replyNickName);
        messageBean.setProperty("clientTime", clientTime);

        // The row takes the stanza's packet id before insertion so the callbacks update the same
        // row.
        chatMsgBean.setMessageId(messageBean.getPacketID());
        int id = CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
        chatMsgBean.setId(id);

        // The session preview uses the localized voice label.
        updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(R.string.sChatVoice), "msg_type_text", roomName);
        try {
            if (XmppTools.isConnected()) {
                sendMsgVoice(filePath, duration, messageBean, new MultiChatLogic.SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                        if (isError) {
                            chatMsgBean.setBak2("1");
                            chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                        } else {
                            chatMsgBean.setBak8(historyServerMsgId);
                            // On a normal success the row's content becomes the full sent body,
                            // which still has a duration key for later resends.
                            chatMsgBean.setContent(msgBody);
                            chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                            CallcenterChatOperDb.getInstance().updateToByReply(byReplyId);
                        }
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }

                    @Override
                    public void onFailed(Object obj) {
                        chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 重新发送语音消息
     *
     * @param chatMsgBean
     */
    public void reSendMsgVoice(final CallCenterChatMsgBean chatMsgBean) {
        // Resets the row to sending, rebuilds the stanza with its packet id and client time, and
        // uploads the stored voice file again through the executor.
        chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
        CallcenterChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
        try {
            if (XmppTools.isConnected()) {
                final Message messageBean = getMessageBean(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), "", "msg_type_voice", chatMsgBean.getRoomName(),chatMsgBean.getSenderRole(), chatMsgBean.isReplyMsg(), chatMsgBean.getReplyUserId(), chatMsgBean.getReplyNickName());
                messageBean.setProperty("clientTime", chatMsgBean.getDate());
                messageBean.setPacketID(chatMsgBean.getMessageId());
                final String filePath = chatMsgBean.getMediaNativePath();
                if (!TextUtils.isEmpty(filePath) && !filePath.contains("http://")) {
                    int index = filePath.lastIndexOf(".");
                    String fileType = filePath.substring(index + 1, filePath.length());

                    JSONObject jsonObj = null;
                    try {
                        // Duration is read from the stored content, either the {"duration":N}
                        // written by sendMsgVoice or a full sent body, which has the same key.
                        jsonObj = new JSONObject(chatMsgBean.getContent());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    sendMsgVoice(filePath, jsonObj.optLong("duration"), messageBean, new MultiChatLogic.SendMultiMsgCallback() {
                        @Override
                        public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                            if (isError) {
                                chatMsgBean.setBak2("1");
                                chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                            } else {
                                chatMsgBean.setBak8(historyServerMsgId);
                                chatMsgBean.setContent(msgBody);
                                chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                            }
                            CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                        }

                        @Override
                        public void onFailed(Object obj) {
                            chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                            CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Runs sendSpecialMultiChatMsg on a new thread; while offline nothing is sent and neither
     * callback runs.
     */
    private void sendRealTimeLocation(final Message msgBean, final MultiChatLogic.SendMultiMsgCallback callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (XmppTools.isConnected()) {
                        sendSpecialMultiChatMsg(msgBean, callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 发送坐标  实时位置共享
     *
     * @param roomJid
     * @param roomID
     * @param messageBody content
     * @param roomName
     */
    public void sendRealTimeLocation(final String roomJid, final long roomID, final String messageBody, final String roomName, final RealTimeLocationCallBack realTimeLocationCallBack) {
        //saveMessage data
        final CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, messageBody, "msg_type_location", roomName,0, false, 0, "");
        //send chat message
        final Message messageBean = getMessageBean(roomJid, roomID, messageBody, "msg_type_location", roomName, 0,false, 0, "");
        // Location messages are stored with the stanza's packet id but do not update the session
        // preview. No clientTime property is set, so receivers use the server time.
        chatMsgBean.setMessageId(messageBean.getPacketID());
        final int id = CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
        chatMsgBean.setId(id);
        try {
            if (XmppTools.isConnected()) {
                sendRealTimeLocation(messageBean, new MultiChatLogic.SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                        // Success is recorded whatever isError says, unlike the other send paths.
                        chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                        chatMsgBean.setBak8(historyServerMsgId);
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                        // The caller's callback, when given, runs on the sending thread after the
                        // row is updated.
                        if (realTimeLocationCallBack != null)
                            realTimeLocationCallBack.sendLocationSuccess();
                    }

                    @Override
                    public void onFailed(Object obj) {
                        chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                        if (realTimeLocationCallBack != null)
                            realTimeLocationCallBack.sendLocationFailure();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始实时地址共享，确认
     *
     * @param roomJid
     * @param roomID
     * @param messageBody content
     * @param roomName
     */
    public void confirmRealTimeLocation(final String roomJid, final long roomID, final String messageBody, final String roomName, final RealTimeLocationCallBack realTimeLocationCallBack) {
        //send chat message
        final Message messageBean = getMessageBean(roomJid, roomID, messageBody, "msg_type_nodisplay", roomName, 0,false, 0, "");
        // The confirmation goes out as msg_type_nodisplay and is not stored locally; receivers
        // treat a body of real_time_location_confirm as a signal to add the sender to location
        // tracking (see dealCallCenterChat).
        try {
            if (XmppTools.isConnected()) {
                sendRealTimeLocation(messageBean, new MultiChatLogic.SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                        if (realTimeLocationCallBack != null)
                            realTimeLocationCallBack.sendLocationSuccess();
                    }

                    @Override
                    public void onFailed(Object obj) {
                        if (realTimeLocationCallBack != null)
                            realTimeLocationCallBack.sendLocationFailure();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Outcome of a location or confirmation send; both methods run on the background thread
     * started by sendRealTimeLocation, not on the main thread.
     */
    public interface RealTimeLocationCallBack {
        void sendLocationFailure();

        void sendLocationSuccess();
    }

    /**
     * Opening a room's history: its stored messages and its session are marked read first, the
     * db.chat.action.session broadcast tells registered receivers the session changed, and then
     * the stored records are returned.
     */
    public List<CallCenterChatMsgBean> getCallcenterChatMsgList(String roomJid, long toUserId) {
        CallCenterChatMsgBean bean = new CallCenterChatMsgBean();
        bean.setRoomJid(roomJid);
        bean.setToUserId(toUserId);
        bean.setIsReaded(Const.MESSAGE_READ);
        // Marks every unread row of this room and user as read before the list is read, so the
        // returned records already show as read.
        CallcenterChatOperDb.getInstance().updateUnreadToRead(bean);
        ChatSessionBean sessionBean = new ChatSessionBean();
        sessionBean.setRoomJid(roomJid);
        sessionBean.setToUserId(toUserId);
        sessionBean.setNotReadCount(0);
        MultiChatOperDb.getInstance().updateSessionUnreadToRead(sessionBean);
        Intent sessionIntent = new Intent();
        sessionIntent.setAction("db.chat.action.session");
        // Sent through the application context, so any receiver registered for
        // db.chat.action.session gets it.
        SynoriaApplication.getInstance().sendBroadcast(sessionIntent);
        return CallcenterChatOperDb.getInstance().getMultiChatRecordList(roomJid, toUserId);

    }


    /**
     * 发送poi分享消息
     * 分享的数据：poi的json
     *
     * @param messageBody
     */
    public void sendSharePoiMsg(final String roomJid, final long roomID, final String messageBody, final String roomName,final int senderRole, final int byReplyId, final boolean isReplyMsg, final long replyUserId, final String replyNickName) {
        // Same flow as sendMsgText with type msg_type_share_poi; runs on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The client time is taken first and used for both the row and the stanza.
                long clientTime = DateUtils.getCurrTime();
                //saveMessage data
                final CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, messageBody, "msg_type_share_poi", roomName,senderRole, isReplyMsg, replyUserId, replyNickName);
                chatMsgBean.setDate(clientTime);
                //send chat message
                final Message messageBean = getMessageBean(roomJid, roomID, messageBody, "msg_type_share_poi", roomName,senderRole, isReplyMsg, replyUserId, replyNickName);
                messageBean.setProperty("clientTime", clientTime);
                chatMsgBean.setMessageId(messageBean.getPacketID());
                int id = CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
                chatMsgBean.setId(id);

                // Unlike the image and voice paths, the raw poi JSON is passed as the session
                // preview text.
                updateSession(roomJid, roomID, messageBody, "msg_type_text", roomName);
                try {
                    if (XmppTools.isConnected()) {
                        sendSpecialMultiChatMsg(messageBean, new MultiChatLogic.SendMultiMsgCallback() {
                            @Override
                            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                                if (isError) {
                                    chatMsgBean.setBak2("1");
                                    chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                } else {
                                    chatMsgBean.setBak8(historyServerMsgId);
                                    chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                    // A normal success also updates the replied-to row through
                                    // byReplyId.
                                    CallcenterChatOperDb.getInstance().updateToByReply(byReplyId);
                                }
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }

                            @Override
                            public void onFailed(Object obj) {
                                chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 重新发对方分享poi
     *
     * @param chatMsgBean
     */
    public void reSendSharePoiMsg(final CallCenterChatMsgBean chatMsgBean) {
        // Resends a stored poi row on a new thread with its original packet id and client time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
                // The row returns to sending before the connection check, so an offline resend
                // leaves it as sending.
                CallcenterChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
                try {
                    if (XmppTools.isConnected()) {
                        Message messageBean = getMessageBean(chatMsgBean.getRoomJid(), chatMsgBean.getRoomID(), chatMsgBean.getContent(), "msg_type_share_poi", chatMsgBean.getRoomName(),chatMsgBean.getSenderRole(), chatMsgBean.isReplyMsg(), chatMsgBean.getReplyUserId(), chatMsgBean.getReplyNickName());
                        messageBean.setProperty("clientTime", chatMsgBean.getDate());
                        messageBean.setPacketID(chatMsgBean.getMessageId());
                        sendSpecialMultiChatMsg(messageBean, new MultiChatLogic.SendMultiMsgCallback() {
                            @Override
                            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                                if (isError) {
                                    chatMsgBean.setBak2("1");
                                    chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                } else {
                                    chatMsgBean.setBak8(historyServerMsgId);
                                    chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                                }
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }

                            @Override
                            public void onFailed(Object obj) {
                                chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Entry point for an incoming call-center message. In order it drops delivery receipts,
     * optionally acknowledges, drops the user's own echoes and duplicates, reads the properties
     * written by getMessageBean, picks a display time, and then stores, previews and notifies
     * according to msgType.
     */
    public void dealCallCenterChat(Message message, boolean isShowNoti, boolean isNeedReceipt,boolean isDiabolo) {
        Debuglog.i("callcenter chat message="+message.toXML(),"groupAccetMessage.txt");
        // Receipt stanzas carry a received extension and are ignored here.
        if (message.getExtension("received", "urn:xmpp:received") != null) {
            return;
        }
        // When asked, the msgId property set by the server is acknowledged with a DeliveryReceipt
        // carrying that id as text.
        if(isNeedReceipt){
            Object msgIdObj=message.getProperty("msgId");
            if(msgIdObj!=null){
                // msgId is cast to long; a property stored with another type would throw
                // ClassCastException here.
                long msgId=(long)msgIdObj;
                Message receiptMessage=new Message();
                receiptMessage.addExtension(new DeliveryReceipt(msgId+""));
                Debuglog.i("callcenter","receipt="+ message.toXML());
                SynoriaApplication.xmppConnection.sendPacket(receiptMessage);
            }
        }
        String toJid = message.getTo();
        String fromJid = message.getFrom();
        if (Long.parseLong(fromJid.split("/")[1].split("@")[0]) == SettingUtil.getInstance().getUserId())
            return;
        // A packet id already stored means this message was handled before, for example when a
        // resend reaches the receiver twice.
        if (CallcenterChatOperDb.getInstance().isExistChatMsgByMessageId(message.getPacketID()))
            return;
        // The recipient id is the node of the to address, e.g. 456@s/res gives 456.
        long toUserId = Long.parseLong(toJid.split("@")[0]);
        String chatContent = message.getBody();
        String msgType=(String)message.getProperty("msgType");
        String roomName=(String)message.getProperty("roomName");
        // Properties are read as the types getMessageBean wrote them; roomId stays null when the
        // property is absent.
        Long roomId=(Long)message.getProperty("roomId");
        String fromImgUrl=(String)message.getProperty("fromImgUrl");
        String fromNickName=(String)message.getProperty("fromNickName");
        boolean isReplyMsg=false;
        // isReplyMsg arrives as an int; a missing or non-int property leaves it false.
        try {
            if((int)message.getProperty("isReplyMsg")==0)
                isReplyMsg=false;
            else
                isReplyMsg=true;
        }catch (Exception e){

        }

        Object replyUserIdObj=message.getProperty("replyUserId");
        // A missing replyUserId or senderRole defaults to 0.
        long replyUserId=replyUserIdObj!=null?(long)replyUserIdObj:0;
        String replyNickName=(String)message.getProperty("replyNickName");
        Object senderRoleObj=message.getProperty("senderRole");
        int senderRole=senderRoleObj!=null?(int)senderRoleObj:0;

        // createTime is the server's timestamp; when it is absent the local clock is used.
        Object timeObj=message.getProperty("createTime");
        long serviceTime;
        if(timeObj!=null)
            serviceTime=(long)timeObj;
        else
            serviceTime=System.currentTimeMillis();
        Object clientTimeObj=message.getProperty("clientTime");
        long clientTime;
        // Without a sender clientTime the server time is used for both, so the check below picks
        // server time.
        if(clientTimeObj!=null)
            clientTime=(long)clientTimeObj;
        else
            clientTime=serviceTime;


        Object historyServerMsgIdObj=message.getProperty("serverMsgid");
        String historyServerMsgId="";
        if(historyServerMsgIdObj!=null)
            historyServerMsgId=(String) historyServerMsgIdObj;

        ChatSessionBean sessionBean = new ChatSessionBean();
        sessionBean.setRoomID(roomId);
        sessionBean.setFromJid(fromJid);
        sessionBean.setRoomName(roomName);
        sessionBean.setToUserId(toUserId);
        sessionBean.setIsdispose("0");
        sessionBean.setChatType("callcenterChat");
        sessionBean.setNotReadCount(0);
        CallCenterChatMsgBean chatMsgBean = new CallCenterChatMsgBean();
        chatMsgBean.setMessageId(message.getPacketID());
        // For a recall the record's id is the body, which is the packet id of the message being
        // recalled.
        if (msgType.equals("msg_type_recall"))
            chatMsgBean.setMessageId(message.getBody());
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
        // The sender's clock is kept unless it differs from server time by more than five minutes
        // (300000 ms): with server 1,000,000 and client 1,200,000 the gap is 200,000, so client
        // time is kept; a gap of 400,000 would switch to server time.
        if (Math.abs(serviceTime-clientTime)>5*60*1000)
            chatMsgBean.setDate(serviceTime);
        else
            chatMsgBean.setDate(clientTime);
        // The session time follows the message's chosen time so the session list and the chat
        // agree.
        sessionBean.setTime(chatMsgBean.getDate());
        chatMsgBean.setType(msgType);
        chatMsgBean.setIsReaded(Const.MESSAGE_UNREAD);
        chatMsgBean.setReplyMsg(isReplyMsg);
        chatMsgBean.setReplyUserId(replyUserId);
        chatMsgBean.setReplyNickName(replyNickName);
        chatMsgBean.setSenderRole(senderRole);
        // Text: stored, previewed and counted, and a notice is raised when isShowNoti allows.
        if (msgType.equals("msg_type_text")) {

            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            sessionBean.setType("msg_type_text");
            // Bodies containing [/g show the sticker label in the session list instead of their
            // raw text.
            if (chatContent.contains("[/g")) {
                sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatSticker));
            } else {
                sessionBean.setContent(chatContent);
            }
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
            // Every stored, previewed message calls updateSessionUnreadCount with 1 for this room,
            // after the upsert reset its unread field.
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1, sessionBean.getRoomJid());
            dealMulChatNotification(isShowNoti, sessionBean,isDiabolo);
        } else if (msgType.equals("msg_type_img")) {
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            sessionBean.setType("msg_type_text");
            sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatPicture));
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1, sessionBean.getRoomJid());
            dealMulChatNotification(isShowNoti, sessionBean,isDiabolo);
        } else if (msgType.equals("msg_type_video")) {
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            sessionBean.setType("msg_type_text");
            sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatVideo));
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1, sessionBean.getRoomJid());
            dealMulChatNotification(isShowNoti, sessionBean,isDiabolo);
        } else if (msgType.equals("msg_type_voice")) {
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            sessionBean.setType("msg_type_text");
            sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatVoice));
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1, sessionBean.getRoomJid());
            dealMulChatNotification(isShowNoti, sessionBean,isDiabolo);
        } else if (msgType.equals("2")) {//群名字被管理员改了
            chatMsgBean.setIsReaded(Const.MESSAGE_READ);
            chatMsgBean.setBak2("2");
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            sessionBean.setType("msg_type_text");
            sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChangeGroupNameTo));
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1, sessionBean.getRoomJid());
            MultiChatOperDb.getInstance().updateGroupNickname(sessionBean);
            dealMulChatNotification(false, sessionBean,isDiabolo);
        } else if (msgType.equals("3")) {//增加群成员
            chatMsgBean.setIsReaded(Const.MESSAGE_READ);
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            long invitedUserId = 0;
            String invitedName = "";
            try {
                JSONObject jsonObj = new JSONObject(chatContent);
                invitedUserId = jsonObj.optLong("invitedUserId");
                invitedName = jsonObj.optString("invitedName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String contentStr = "";
            // When the body fails to parse the id stays 0, so the preview names an invited person
            // using the empty invitedName.
            if (invitedUserId == SettingUtil.getInstance().getUserId()) {
                contentStr = Tools.formateString(R.string.sAddYouGroupMember, new String[]{fromNickName});
            } else {
                contentStr = Tools.formateString(R.string.sAddGroupMember, fromNickName, invitedName);
            }
            sessionBean.setType("msg_type_text");
            sessionBean.setContent(contentStr);
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1, sessionBean.getRoomJid());
        } else if (msgType.equals("4")) {
            chatMsgBean.setIsReaded(Const.MESSAGE_READ);
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            sessionBean.setType("msg_type_text");
            sessionBean.setContent(Tools.formateString(R.string.sDeleteGroupMember, fromNickName, chatContent));
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1, sessionBean.getRoomJid());
        } else if (msgType.equals("msg_type_share_poi")) {
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            sessionBean.setType("msg_type_text");
            sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sShare));
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1, sessionBean.getRoomJid());
            dealMulChatNotification(isShowNoti, sessionBean,isDiabolo);
        } else if (msgType.equals("msg_type_recall")) {
            // A recall deletes the stored message whose id is the body, which sendRecallMsg sets
            // to the recalled message's packet id; the recall itself is not stored.
            CallcenterChatOperDb.getInstance().deleteMultiMsgs(message.getBody());
        }else if (msgType.equals("msg_type_file")) {
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            sessionBean.setType("msg_type_text");
            sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.Files));
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1, sessionBean.getRoomJid());
            dealMulChatNotification(isShowNoti, sessionBean,isDiabolo);
        } else if(msgType.equals("msg_type_reserved_field")){

        } else if(msgType.equals("msg_type_nodisplay")){
            // Nothing is stored, and dealMulChatNotification is called with false, so no notice
            // appears.
            boolean showNoti=false;
            if (chatContent.equals("real_time_location_confirm")) {
                // The confirmation adds the sender to the shared userIds list once, replaces
                // SynoriaApplication.timer with the one ChatLogic.getUserPoint returns, and
                // broadcasts real_time_loc_userid.
                if (!SynoriaApplication.userIds.contains(chatMsgBean.getSendUseId())) {
                    SynoriaApplication.userIds.add(Long.valueOf(chatMsgBean.getSendUseId()));
                }
                SynoriaApplication.timer = ChatLogic.getInstance().getUserPoint(SynoriaApplication.userIds);
                Intent intent = new Intent("real_time_loc_userid");
                SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
            }
            dealMulChatNotification(showNoti, sessionBean,isDiabolo);
        } else if (msgType.equals("msg_type_location")) {
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            // real_time_location_end cancels the shared timer, stops shared location in
            // PositionLogic only when Constant.bInitNavSystem is set, removes the sender from
            // userIds, and broadcasts the change.
            if (chatMsgBean.getContent().equals("real_time_location_end")) {
                if (SynoriaApplication.timer != null) {
                    SynoriaApplication.timer.cancel();
                }
                if (Constant.bInitNavSystem)
                    PositionLogic.stopChatShareLocation(chatMsgBean.getSendUseId());
                SynoriaApplication.userIds.remove(Long.valueOf(chatMsgBean.getSendUseId()));
                Intent intent = new Intent("real_time_loc_userid");
                SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
            }
            sessionBean.setType("msg_type_text");
            sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatLocationSharing));
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1, sessionBean.getRoomJid());
            dealMulChatNotification(isShowNoti, sessionBean,isDiabolo);
        } else if (msgType.equals("msg_type_list")) {
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            sessionBean.setType("msg_type_list");
            sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sShare));
            dealMulChatNotification(isShowNoti, sessionBean,isDiabolo);
        } else {
            // Any other type is stored and counted with its own type as the session type and no
            // preview content.
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            sessionBean.setType(chatMsgBean.getType());
            MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
            MultiChatOperDb.getInstance().updateSessionUnreadCount(1, sessionBean.getRoomJid());
            dealMulChatNotification(isShowNoti, sessionBean,isDiabolo);
        }

    }

    /**
     * When isShowNoti is true there are three outcomes: a status-bar notice if the app is not
     * running or is in the background, a notice if no chat activity is open, and otherwise a
     * broadcast to the open screen plus a 500 ms vibration when the system stream volume is above
     * 0.
     */
    private void dealMulChatNotification(boolean isShowNoti, ChatSessionBean sessionBean,boolean isDiabolo) {
        if (isShowNoti) {
            if ((!Tools.isAppRunning(SynoriaApplication.getInstance()) || SynoriaApplication.isBackgroud)) {
                showNotice(sessionBean,isDiabolo);
            } else if (!ActivityUtils.isExitChatActivity()) {
                showNotice(sessionBean,isDiabolo);
            } else {
                Intent intent = new Intent();
                // The open chat screen receives the session in the
                // action.show.callcenter.chat.notification broadcast instead of a status-bar
                // notice.
                intent.putExtra("ChatSessionBean", sessionBean);
                intent.setAction("action.show.callcenter.chat.notification");
                SynoriaApplication.getInstance().sendBroadcast(intent);
                AudioManager mAudioManager = (AudioManager) SynoriaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                int current = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                if (current > 0)
                    Tools.Vibrate(SynoriaApplication.getInstance(), 500);
            }
        }
    }

    /**
     * Holds the notification built by the latest showNotice call; each call replaces it.
     */
    private Notification mNotification;

    /**
     * Builds a custom-layout notice for the session. The room name doubles as a resource name:
     * lower-cased to find a drawable for the icon, and as given to find a string for the title.
     */
    public void showNotice(ChatSessionBean sessionBean,boolean isDiabolo) {
        NotificationManager mNotificationManager = (NotificationManager) SynoriaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = new Notification(com.synoria.buz.R.drawable.icon, sessionBean.getContent(), System.currentTimeMillis());
        RemoteViews contentView = new RemoteViews(SynoriaApplication.getInstance().getPackageName(), com.synoria.buz.R.layout.notification_chat_msg_view);
        Debuglog.i("callcenter","roomName="+sessionBean.getRoomName().toLowerCase());
        // The drawable is looked up by the lower-cased room name in this package's drawable
        // resources and then rounded by BitmapUtils.toRoundBitmap.
        Bitmap bitmap= BitmapFactory.decodeResource(SynoriaApplication.getInstance().getResources(),SynoriaApplication.getInstance().getResources().getIdentifier(sessionBean.getRoomName().toLowerCase(), "drawable", SynoriaApplication.getInstance().getPackageName()));
        bitmap= BitmapUtils.toRoundBitmap(bitmap);
        contentView.setImageViewBitmap(com.synoria.buz.R.id.noti_app_icon,bitmap);
        String roomName="";
        try {
            // A room name that names no string resource makes getString throw, which is swallowed,
            // leaving the title empty.
            roomName=SynoriaApplication.getInstance().getString(SynoriaApplication.getInstance().getResources().getIdentifier(sessionBean.getRoomName(),"string", SynoriaApplication.getInstance().getPackageName()));
        }catch (Exception e){

        }
        contentView.setTextViewText(com.synoria.buz.R.id.noti_title_tv,roomName);
        contentView.setTextViewText(com.synoria.buz.R.id.noti_content_tv, sessionBean.getContent());
        mNotification.contentView = contentView;
        // Remove the notification from the status bar when it is clicked
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        //add vibration and ringing when receive new message
        if(isDiabolo){
            //添加声音提示
            mNotification.defaults |= Notification.DEFAULT_SOUND;
            mNotification.defaults |= Notification.DEFAULT_VIBRATE; // requires VIBRATE permission
        }
        mNotification.defaults |= Notification.DEFAULT_LIGHTS;
        // The LED is green, on for 500 ms and off for 1000 ms, shown because FLAG_SHOW_LIGHTS is
        // set below.
        mNotification.ledARGB = Color.GREEN;
        mNotification.ledOnMS = 500; //闪光时间，毫秒
        mNotification.ledOffMS = 1000;
        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;

        // The chat screen intent carries the session, and NEW_TASK with CLEAR_TOP lets it start
        // from a non-activity context and reuse an existing chat screen.
        Intent realIntent = new Intent(SynoriaApplication.getInstance(), CallcenterChatActivity.class);
        realIntent.putExtra("ChatSessionBean",sessionBean);
        realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A click goes to ClickChatNotificationReciver with the chat intent nested as realIntent,
        // rather than opening the chat screen directly.
        Intent clickIntent = new Intent(SynoriaApplication.getInstance(), ClickChatNotificationReciver.class);
        clickIntent.putExtra("realIntent",realIntent);
        clickIntent.setAction("com.synoria.noti.chat");

        // The request code is the low 28 bits of the current time, so it is never negative and
        // changes between notices; the same code with FLAG_UPDATE_CURRENT would replace the extras
        // of an earlier intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(SynoriaApplication.getInstance(), (int) (System.currentTimeMillis() & 0xfffffff), clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = pendingIntent;
        // The notice id is the hash of the room JID, so a newer message from the same room
        // replaces that room's earlier notice.
        mNotificationManager.notify(sessionBean.getRoomJid().hashCode(), mNotification);
    }

    /**
     * 重新发送消息
     */
    public synchronized void reSendCallcenterMsgs() {
        // Retries each stored outgoing row that the database reports as still sending, dispatched
        // by type. Location, reserved-field and no-display rows are skipped, as is any type not
        // listed, such as msg_type_file.
        List<CallCenterChatMsgBean> sendingMsgList = CallcenterChatOperDb.getInstance().findSendingMultiMsg();
        // A null or empty list means nothing is pending.
        if (sendingMsgList != null && sendingMsgList.size() > 0) {
            for (CallCenterChatMsgBean msgBean : sendingMsgList) {
                // Text, share and list resends each start their own thread, while the media ones
                // hand the upload to the executor, so this loop returns before the sends finish.
                switch (msgBean.getType()) {
                    case "msg_type_text":
                        reSendMsgText(msgBean);
                        break;
                    case "msg_type_img":
                        reSendMsgImg(msgBean);
                        break;
                    case "msg_type_voice":
                        reSendMsgVoice(msgBean);
                        break;
                    case "msg_type_video":
                        reSendMsgVideo(msgBean);
                        break;
                    case "msg_type_share_poi":
                        reSendSharePoiMsg(msgBean);
                        break;
                    case "msg_type_share_app":
                        reSendShareAppMsg(msgBean);
                        break;
                    case "msg_type_location":
                        break;
                    case "msg_type_reserved_field":
                        break;
                    case "msg_type_nodisplay":
                        break;
                    case "msg_type_list":
                        reSendHotelList(msgBean);
                        break;
                }
            }
        }
    }

    /**
     * Reads the room from the database first and asks the server only when it is absent. A server
     * answer is used only when it holds exactly one room, and it is not saved locally.
     */
    public CallCenterRoomBean getSelfInCallcenterInfo(final long callcenterID) {

        CallCenterRoomBean roomBean=CallcenterChatOperDb.getInstance().getCallcenterRoomByJid(callcenterID);
        if(roomBean==null) {
           // The id is turned into text, e.g. 7 becomes "7", which callcenterInfoByIds sends as
           // the IDs value.
           List<CallCenterRoomBean> roomList = callcenterInfoByIds("" + callcenterID);
            if(roomList!=null&&roomList.size()==1) {
                roomBean = roomList.get(0);
            }else {
                roomBean=null;
            }
        }
        return roomBean;
    }

    /**
     * Forwards an existing message from a one-to-one, group or call-center chat into this room:
     * type and content are copied, the session preview is updated for known types, media paths are
     * chosen by the source's direction, and the row is stored and sent with a new packet id. It
     * runs on the caller's thread and blocks in sendSpecialMultiChatMsg.
     */
    public void forwardMsg(String roomJid, final long roomID, final String roomName, Object msgBean) {
        long clientTime = DateUtils.getCurrTime();
        final CallCenterChatMsgBean chatMsgBean = new CallCenterChatMsgBean();
        chatMsgBean.setToUserId(SettingUtil.getInstance().getUserId());
        chatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
        chatMsgBean.setRoomName(roomName);
        chatMsgBean.setRoomID(roomID);
        chatMsgBean.setFromJid(roomJid);
        chatMsgBean.setIsComing(Const.MESSAGE_TYPE_SEND);
        // The row is inserted as sending, and the callbacks below update it to sent or failed.
        chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
        chatMsgBean.setDate(clientTime);
        chatMsgBean.setIsReaded(Const.MESSAGE_UNREAD);


        int isComming = 0;
        String imgPath = "";
        String thumbPath = "";
        // The three source record types expose the same fields, so each branch copies type,
        // content, direction and local media paths.
        if (msgBean instanceof ChatMsgBean) {
            ChatMsgBean tempChatMsgBean = (ChatMsgBean) msgBean;
            chatMsgBean.setType(tempChatMsgBean.getType());
            chatMsgBean.setContent(tempChatMsgBean.getContent());
            isComming = tempChatMsgBean.getIsComing();
            imgPath = tempChatMsgBean.getMediaNativePath();
            thumbPath = tempChatMsgBean.getMediaThumbNativePath();
        } else if (msgBean instanceof MultiChatMsgBean) {
            MultiChatMsgBean tempMsgBean = (MultiChatMsgBean) msgBean;
            isComming = tempMsgBean.getIsComing();
            imgPath = tempMsgBean.getMediaNativePath();
            thumbPath = tempMsgBean.getMediaThumbNativePath();
            chatMsgBean.setType(tempMsgBean.getType());
            chatMsgBean.setContent(tempMsgBean.getContent());

        } else if (msgBean instanceof CallCenterChatMsgBean) {
            CallCenterChatMsgBean tempMsgBean = (CallCenterChatMsgBean) msgBean;
            isComming = tempMsgBean.getIsComing();
            imgPath = tempMsgBean.getMediaNativePath();
            thumbPath = tempMsgBean.getMediaThumbNativePath();
            chatMsgBean.setType(tempMsgBean.getType());
            chatMsgBean.setContent(tempMsgBean.getContent());
        }

        // Only these five types update the session preview; share-app, list and other types leave
        // it unchanged.
        switch (chatMsgBean.getType()) {
            case "msg_type_text":
                updateSession(roomJid, roomID, chatMsgBean.getContent(), "msg_type_text", roomName);
                break;
            case "msg_type_img":
                updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(R.string.sChatPicture), "msg_type_text", roomName);
                break;
            case "msg_type_video":
                updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(R.string.sChatVideo), "msg_type_text", roomName);
                break;
            case "msg_type_voice":
                updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(R.string.sChatVoice), "msg_type_text", roomName);
                break;
            case "msg_type_share_poi":
                updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(R.string.sShare), "msg_type_text", roomName);
                break;
        }
        try {
            // For a received message the media fields take the remote URLs from the content JSON;
            // for a sent one they take the source's local paths.
            if (isComming == Const.MESSAGE_TYPE_ACCEPT) {
                try {
                    // A missing key makes getString throw JSONException, which is printed; the
                    // paths stay unset but the forward continues.
                    JSONObject jsonObj = new JSONObject(chatMsgBean.getContent());
                    switch (chatMsgBean.getType()) {
                        case "msg_type_img":
                            String thumbUrl = jsonObj.getString("thumbUrl");
                            String imgUrl = jsonObj.getString("imgUrl");
                            chatMsgBean.setMediaNativePath(imgUrl);
                            chatMsgBean.setMediaThumbNativePath(thumbUrl);
                            break;
                        case "msg_type_voice":
                            chatMsgBean.setMediaNativePath(jsonObj.getString("voiceUrl"));
                            break;
                        case "msg_type_video":
                            chatMsgBean.setMediaNativePath(jsonObj.getString("videoUrl"));
                            chatMsgBean.setMediaThumbNativePath(jsonObj.getString("firstFrameThumbUrl"));
                            break;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else if (isComming == Const.MESSAGE_TYPE_SEND) {
                // A forwarded own message keeps pointing at the files already on the device.
                chatMsgBean.setMediaNativePath(imgPath);
                chatMsgBean.setMediaThumbNativePath(thumbPath);
            }
            // The content is forwarded as the body unchanged, with no reply target and sender role
            // 0.
            final Message messageBean = getMessageBean(roomJid, roomID, chatMsgBean.getContent(), chatMsgBean.getType(), roomName, 0,false, 0, "");
            messageBean.setProperty("clientTime", clientTime);
            chatMsgBean.setMessageId(messageBean.getPacketID());
            // The row is inserted before sending so the callbacks can update it by its id.
            int id = CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            chatMsgBean.setId(id);
            if (XmppTools.isConnected()) {
                sendSpecialMultiChatMsg(messageBean, new MultiChatLogic.SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                        if (isError) {
                            chatMsgBean.setBak2("1");
                            chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                        } else {
                            chatMsgBean.setBak8(historyServerMsgId);
                            chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                        }
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }

                    @Override
                    public void onFailed(Object obj) {
                        chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }
                });
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
            CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
        }
    }

    /**
     * Resends a forwarded row with its stored packet id and client time. Offline, it marks the row
     * failed at once, whereas the other resend methods leave it as sending.
     */
    private void reSendForwardMsg(String roomJid, long roomID, final String roomName, CallCenterChatMsgBean chatMsgBean) {
        chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SENDING);
        CallcenterChatOperDb.getInstance().updateMsgState(chatMsgBean.getId(), 0);
        try {
            if (!XmppTools.isConnected()) {
                chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
            } else {
                // The stored content and type are sent unchanged, with no reply target and sender
                // role 0.
                final Message messageBean = getMessageBean(roomJid, roomID, chatMsgBean.getContent(), chatMsgBean.getType(), roomName, 0,false, 0, "");
                messageBean.setProperty("clientTime", chatMsgBean.getDate());
                messageBean.setPacketID(chatMsgBean.getMessageId());
                sendSpecialMultiChatMsg(messageBean, new MultiChatLogic.SendMultiMsgCallback() {
                    @Override
                    public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                        if (isError) {
                            chatMsgBean.setBak2("1");
                            chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                        } else {
                            chatMsgBean.setBak8(historyServerMsgId);
                            chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_SUCCESS);
                        }
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }

                    @Override
                    public void onFailed(Object obj) {
                        chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
                        CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            chatMsgBean.setSendStatus(Const.MSG_SEND_STATUS_FAILED);
            CallcenterChatOperDb.getInstance().updateMUltiChatMsg(chatMsgBean);
        }
    }
    /**
     * Synchronized so that concurrent callers do not fetch and save at the same time. The first
     * call in a process, while isGetWorldCallcenter is false, always asks the server; later calls
     * read stored type-1 rows and fetch only when there are none.
     */
    public synchronized List<CallCenterRoomBean> getWorldCallcenter() {
        List<CallCenterRoomBean> list=null;
        if(SynoriaApplication.isGetWorldCallcenter){
            list = CallcenterChatOperDb.getInstance().getCallcenterByType(1);
            // A cached empty result triggers a server fetch, and non-empty results are saved for
            // the next call.
            if (list == null || list.size() == 0) {
                list = worldCallCenterInfo();
                 if (list != null&& list.size() > 0) {
                     CallcenterChatOperDb.getInstance().saveCallcenterRooms(list);
                 }
            }
        }else {
            list = worldCallCenterInfo();
            if (list != null && list.size() > 0) {
                // Stored type-1 rows are deleted first, and the new list is saved only if the
                // delete reports success.
                if (CallcenterChatOperDb.getInstance().delCallcenterByType(1)) {
                    CallcenterChatOperDb.getInstance().saveCallcenterRooms(list);
                }
            }else{
                // If the server gives nothing, the stored rows are returned instead.
                list=CallcenterChatOperDb.getInstance().getCallcenterByType(1);
            }
            // Set even when the fetch failed, so later calls go to the database first.
            SynoriaApplication.isGetWorldCallcenter=true;
        }
        return list;

    }

    /**
     * Cache-first for type-2 rows of this country; server results are saved, and an empty or null
     * reply is returned as it is.
     */
    public List<CallCenterRoomBean> getCountryCallcenter(final String countryCode) {
        List<CallCenterRoomBean> list = CallcenterChatOperDb.getInstance().getCallcenterByTypeAndCode(2, countryCode);
        if (list == null || list.size() == 0) {
            list = queryCallCenterByCountry(countryCode);
            if (list != null && list.size() > 0) {
                CallcenterChatOperDb.getInstance().saveCallcenterRooms(list);
            }
        }
        return list;

    }

    /**
     * Database only: returns stored type-2 rows for this country code with no network call.
     */
    public List<CallCenterRoomBean> getDataBaseCallcenter(String countrdCode) {
        return CallcenterChatOperDb.getInstance().getCallcenterByTypeAndCode(2, countrdCode);
    }


    /**
     * Sends a recall whose body is the packet id of the message being recalled; receivers delete
     * their copy in dealCallCenterChat. Nothing changes locally here, and recallSuccess runs for
     * any onSuccess call, including one with isError true.
     */
    public void sendRecallMsg(final CallCenterChatMsgBean bean, final RecallCallBack recallCallBack) {
        // The recall carries the original room fields, with sender role 0 and no reply target.
        final Message messageBean = getMessageBean(bean.getRoomJid(), bean.getRoomID(), bean.getMessageId(), "msg_type_recall", bean.getRoomName(), 0,false,0,"");
        try {

            // While offline no thread starts and neither callback method runs.
            if (XmppTools.isConnected()) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendSpecialMultiChatMsg(messageBean, new MultiChatLogic.SendMultiMsgCallback() {
                            @Override
                            public void onSuccess(Object obj, boolean isError, String errorMsg, String msgBody, long time, String historyServerMsgId) {
                                recallCallBack.recallSuccess();
                            }

                            @Override
                            public void onFailed(Object obj) {
                                recallCallBack.recallFailed();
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
     * Reports the outcome of sendRecallMsg; both methods run on the background thread that
     * sendRecallMsg starts, not on the main thread.
     */
    public interface RecallCallBack {
        void recallSuccess();

        void recallFailed();
    }
}
