package com.synoria.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.activitys.MultiChatActivity;
import com.synoria.chat.activitys.SingleChatActivity;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.utils.CallcenterChatListener;
import com.synoria.chat.utils.ContactRemoveListener;
import com.synoria.chat.utils.MultiUserChatMsgListener;
import com.synoria.chat.utils.SingleChatMsgListener;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.utils.SettingUtil;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;


/** Job 14: chat messages that arrive are stored and shown in their chat; contacts removed. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void signedIn() {
        SettingUtil.getInstance().setUserInfo("{\"userId\":42,\"loginId\":\"L42\",\"nickName\":\"Ann\"}");
    }

    private static Message chat(String body) {
        return chat(77, "msg_type_text", body);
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
    public void receivedMessageIsStoredAndShownInTheChat() {
        new SingleChatMsgListener().processPacket(chat("Hello Ann"));

        List<ChatMsgBean> stored = ChatOperDb.getInstance().getChatRecordList(77, 42);
        assertEquals(1, stored.size());
        assertEquals("Hello Ann", stored.get(0).getContent());
        ChatSessionBean session = null;
        for (ChatSessionBean s : ChatOperDb.getInstance().findAllSessions()) {
            if (s.getFromUserId() == 77 && s.getToUserId() == 42) {
                session = s;
            }
        }
        assertEquals("Hello Ann", session.getContent());
        assertEquals(1, session.getNotReadCount());

        // the notification's intent opens the chat with the sender
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SingleChatActivity.class)
                .putExtra("toUserId", 77L).putExtra("toUserNickname", "Bob");
        Activity activity = Robolectric.buildActivity(SingleChatActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shows(activity.getWindow().getDecorView(), "Hello Ann"));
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
    public void groupMessageIsShownInItsRoom() {
        Message message = new Message("42@chat.example", Message.Type.groupchat);
        message.setFrom("trip@conference.chat.example/77");
        message.setBody("Bus at nine");
        message.setProperty("msgType", "msg_type_text");
        message.setProperty("fromNickName", "Bob");
        message.setProperty("roomName", "Trip");
        message.setProperty("roomId", 5L);
        new MultiUserChatMsgListener().processPacket(message);

        // as the contact list opens the group: its jid and id
        ChatSessionBean room = new ChatSessionBean();
        room.setRoomJid("trip@conference.chat.example");
        room.setRoomID(5);
        room.setRoomName("Trip");
        room.setToUserId(42);
        room.setChatType("groupChat");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MultiChatActivity.class)
                .putExtra("ChatSessionBean", room);
        Activity activity = Robolectric.buildActivity(MultiChatActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shows(activity.getWindow().getDecorView(), "Bus at nine"));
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

    @Test
    public void callCentreMessageIsStoredAndShownInItsRoom() {
        Message message = new Message("42@chat.example", Message.Type.callcenterchat);
        message.setFrom("team@callcenter.chat.example/77@chat.example");
        message.setBody("How can we help?");
        message.setProperty("msgType", "msg_type_text");
        message.setProperty("fromNickName", "Agent");
        message.setProperty("roomName", "sCallCenterGroup1");
        message.setProperty("roomId", 1L);
        message.setProperty("replyUserId", 0L);
        message.setProperty("senderRole", 1);
        new CallcenterChatListener().processPacket(message);

        // as the menu opens customer service: a fresh session for its room
        ChatSessionBean room = new ChatSessionBean();
        room.setRoomJid("team@callcenter.chat.example");
        room.setRoomID(1);
        room.setRoomName("sCallCenterGroup1");
        room.setToUserId(42);
        room.setChatType("callcenterChat");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CallcenterChatActivity.class)
                .putExtra("ChatSessionBean", room);
        Activity activity = Robolectric.buildActivity(CallcenterChatActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shows(activity.getWindow().getDecorView(), "How can we help?"));
    }
}
