package com.synoria.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.chat.activitys.BuzMainActivity;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.activitys.MultiChatActivity;
import com.synoria.chat.activitys.NewChatActivity;
import com.synoria.chat.activitys.SingleChatActivity;
import com.synoria.chat.activitys.TabChatActivity;
import com.synoria.chat.bean.GroupRoomBean;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.services.MsfService;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.ContactRemoveListener;
import com.synoria.chat.utils.SingleChatMsgListener;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;


/** Job 14: chat between two users through the chat server (prosody); recalls; contacts removed. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private LocalService service;

    @Before
    public void signedIn() throws Exception {
        service = new LocalService(); // the app's own services: user and moments lookups
        SettingUtil.getInstance().setUserInfo("{\"userId\":42,\"loginId\":\"L42\",\"nickName\":\"Ann\"}");
    }

    @After
    public void stopService() {
        service.stop();
    }

    private static Message chat(long from, String type, String body) {
        Message message = new Message("42@chat.example", Message.Type.chat);
        message.setFrom(from + "@chat.example/phone");
        message.setBody(body);
        message.setProperty("msgType", type);
        message.setProperty("fromNickName", "Bob");
        return message;
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aMessageIsStoredOnceAndOnlyItsSenderRecallsIt() {
        SingleChatMsgListener listener = new SingleChatMsgListener();
        Message sent = chat(78, "msg_type_text", "See you");
        listener.processPacket(sent);
        listener.processPacket(sent); // delivered again (offline store, reconnect)
        assertEquals(1, ChatOperDb.getInstance().getChatRecordList(78, 42).size());

        listener.processPacket(chat(79, "msg_type_recall", sent.getPacketID()));
        assertEquals(1, ChatOperDb.getInstance().getChatRecordList(78, 42).size());

        listener.processPacket(chat(78, "msg_type_recall", sent.getPacketID()));
        assertEquals(0, ChatOperDb.getInstance().getChatRecordList(78, 42).size());
    }

    @Test
    public void aContactRemovedOnTheServerLeavesTheListAndItsChat() throws Exception {
        ContactBean bob = new ContactBean();
        bob.setUserId(80);
        bob.setOwnerId(42);
        bob.setNickName("Bob");
        ContactOperDb.getInstance().save(bob);
        new SingleChatMsgListener().processPacket(chat(80, "msg_type_text", "Hi"));

        RosterPacket push = new RosterPacket();
        RosterPacket.Item item = new RosterPacket.Item("80@chat.example", "Bob");
        item.setItemType(RosterPacket.ItemType.remove);
        push.addRosterItem(item);
        new ContactRemoveListener().processPacket(push);

        assertNull(ContactOperDb.getInstance().getContact(80, 42));
        LocalService.waitFor(() -> ChatOperDb.getInstance().getChatRecordList(80, 42).isEmpty());
        for (ChatSessionBean s : ChatOperDb.getInstance().findAllSessions()) {
            assertTrue(s.getFromUserId() != 80);
        }
    }


    private static final String CALL_CENTRE = "team@callcenter.chat.example";

    /** Signs the current user out of the chat service and user id in, as the app does after login. */
    private static void signIn(long id) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(MsfService.class, new Intent(app, MsfService.class).setAction(MsfService.ACTION_STOP))
                .create().startCommand(0, 1);
        UserInfoBean user = new UserInfoBean(); // as the login stores it
        user.setUserId(id);
        user.setLoginId("L" + id);
        user.setNickName("U" + id);
        user.setImei(Tools.getIemi());
        user.setPassword("pw" + id);
        SettingUtil.getInstance().setUserInfoBean(user);
        XmppTools.startChatConnected();
        Robolectric.buildService(MsfService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        LocalService.waitFor(() -> SynoriaApplication.xmppConnection != null
                && SynoriaApplication.xmppConnection.isAuthenticated());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_msg)).setText(text);
        chat.findViewById(R.id.btnSend).performClick();
    }

    private static Intent room(String jid, long id, String name, long me, String chatType) {
        ChatSessionBean session = new ChatSessionBean();
        session.setRoomJid(jid);
        session.setRoomID(id);
        session.setRoomName(name);
        session.setToUserId(me);
        session.setChatType(chatType);
        CallCenterRoomBean centre = new CallCenterRoomBean();
        centre.setCallcenterID(id);
        centre.setCallcenterJID(jid);
        centre.setCallcenterName(name);
        centre.setCallcenterRole(me == 42 ? 0 : 50);
        return new Intent().putExtra("ChatSessionBean", session).putExtra("CallCenterRoomBean", centre);
    }

    private static boolean has(List<?> messages, String text) {
        for (Object m : messages) {
            String content = m instanceof ChatMsgBean ? ((ChatMsgBean) m).getContent()
                    : m instanceof MultiChatMsgBean ? ((MultiChatMsgBean) m).getContent()
                    : ((CallCenterChatMsgBean) m).getContent();
            if (text.equals(content)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a row of the list, as its adapter draws it, shows the text. */
    private static boolean lists(RecyclerView list, String text) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            if (shows(row.itemView, text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void twoUsersChatBothWaysThroughTheServer() throws Exception {
        Prosody.start();
        signIn(42);
        Activity single = open(SingleChatActivity.class, new Intent().putExtra("toUserId", 77L).putExtra("toUserNickname", "U77"));
        type(single, "   ");
        assertEquals(single.getString(com.dorlanor.R.string.sChatNoBlankMassage), ShadowToast.getTextOfLatestToast());
        type(single, "Hello Bob");
        LocalService.waitFor(() -> !ChatOperDb.getInstance().getChatRecordList(77, 42).isEmpty()
                && ChatOperDb.getInstance().getChatRecordList(77, 42).get(0).getSendStatus() == 1);
        assertEquals(1, ChatOperDb.getInstance().getChatRecordList(77, 42).size());
        assertEquals(1, ChatOperDb.getInstance().getChatRecordList(77, 42).get(0).getSendStatus()); // acknowledged

        // a group room, as the new-group screen makes it, with Bob invited
        MultiUserChat muc = MultiChatLogic.getInstance().createMultiChatRoom("trip");
        GroupRoomBean trip = MultiChatLogic.getInstance().getRoomInfo("trip");
        MultiChatLogic.getInstance().invitationUser(muc, 77, "U77", trip.getRoomID(), "trip", "");
        Activity group = open(MultiChatActivity.class, room(trip.getRoomJid(), trip.getRoomID(), "trip", 42, "groupChat"));
        type(group, "Bus at nine");
        // the call centre, as the menu opens it, with Bob added as its agent
        CallCenterLogic.getInstance().callcenterInviteUser(CALL_CENTRE, 1, Collections.singletonList(77L), "", "");
        Activity centre = open(CallcenterChatActivity.class, room(CALL_CENTRE, 1, "sCallCenterGroup1", 42, "callcenterChat"));
        type(centre, "Need a taxi");
        LocalService.waitFor(() -> CallCenterLogic.getInstance().getCallcenterChatMsgList(CALL_CENTRE, 42).size() == 1
                && CallCenterLogic.getInstance().getCallcenterChatMsgList(CALL_CENTRE, 42).get(0).getSendStatus() == 1);

        signIn(77);
        LocalService.waitFor(() -> has(CallCenterLogic.getInstance().getCallcenterChatMsgList(CALL_CENTRE, 77), "Need a taxi"));
        assertTrue(has(ChatOperDb.getInstance().getChatRecordList(42, 77), "Hello Bob"));
        assertTrue(has(MultiChatLogic.getInstance().getChatMsgList(trip.getRoomJid(), 77), "Bus at nine"));
        assertTrue(has(CallCenterLogic.getInstance().getCallcenterChatMsgList(CALL_CENTRE, 77), "Need a taxi"));
        List<GroupRoomBean> rooms = MultiChatLogic.getInstance().getGroupRooms();
        assertEquals(trip.getRoomJid(), rooms.get(0).getRoomJid());

        // the unread chat is on the home screen's list and opens from the chat list
        RecyclerView home = open(BuzMainActivity.class, new Intent()).findViewById(R.id.recyclerView);
        LocalService.waitFor(() -> lists(home, "Hello Bob"));
        assertTrue(lists(home, "Hello Bob"));
        Activity list = open(NewChatActivity.class, new Intent());
        ListView rows = (ListView) list.findViewById(R.id.session_listview);
        int row = 1;
        while (!(rows.getAdapter().getItem(row) instanceof ChatSessionBean)
                || ((ChatSessionBean) rows.getAdapter().getItem(row)).getFromUserId() != 42) {
            row++;
        }
        rows.performItemClick(rows.getChildAt(row), row, row);
        Activity tab = open(TabChatActivity.class, shadowOf(list).getNextStartedActivity());
        assertTrue(shows(tab.getWindow().getDecorView(), "Hello Bob"));

        type(open(SingleChatActivity.class, new Intent().putExtra("toUserId", 42L).putExtra("toUserNickname", "U42")), "Hi Ann");
        type(open(MultiChatActivity.class, room(trip.getRoomJid(), trip.getRoomID(), "trip", 77, "groupChat")), "See you there");
        type(open(CallcenterChatActivity.class, room(CALL_CENTRE, 1, "sCallCenterGroup1", 77, "callcenterChat")), "Taxi booked");
        LocalService.waitFor(() -> CallCenterLogic.getInstance().getCallcenterChatMsgList(CALL_CENTRE, 77).size() == 2
                && CallCenterLogic.getInstance().getCallcenterChatMsgList(CALL_CENTRE, 77).get(1).getSendStatus() == 1);

        signIn(42);
        LocalService.waitFor(() -> has(CallCenterLogic.getInstance().getCallcenterChatMsgList(CALL_CENTRE, 42), "Taxi booked"));
        assertTrue(has(ChatOperDb.getInstance().getChatRecordList(77, 42), "Hi Ann"));
        assertTrue(has(MultiChatLogic.getInstance().getChatMsgList(trip.getRoomJid(), 42), "See you there"));
        assertTrue(has(CallCenterLogic.getInstance().getCallcenterChatMsgList(CALL_CENTRE, 42), "Taxi booked"));
    }
}
