/*
 * Robolectric tests that drive the chat features through the app's screens by taps and typing,
 * against servers started on this machine. A LocalService answers the app's HTTP actions from a
 * replies map, Prosody carries the XMPP chat, and an S3Server takes uploads, with VersionDef.S3URL
 * pointed at it for each test and reset afterwards. signIn switches the signed-in user through the
 * login page, and messages are then sent by helpers that type, pick files or pick videos. Results
 * are checked by polling with serveUntil, on the app's message stores and on what the screens
 * show. The tests cover groups, one-to-one chats, call centres, chat permissions, contact search
 * and registration.
 */
package com.synoria.jobs.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.synoria.jobs.Screens.loginPage;
import static com.synoria.jobs.Screens.runServices;
import static com.synoria.jobs.Screens.serveUntil;
import static com.synoria.jobs.Screens.tap;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.synoria.StartAppTest;
import com.synoria.jobs.Screens;
import com.synoria.buz.R;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.CallcenterMemberBean;
import com.synoria.chat.tablebean.ChatGroupMemberBean;
import com.synoria.chat.synoriaIQ.PermissionResults;
import com.synoria.views.SortListView.LetterListView;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.map.SearchActivity;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.VersionDef;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

import s3.S3Server;

/** Job 14: chat between users through the chat server (prosody), from the start by clicks. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * These user ids and nicknames are shared by all the tests: they fill the per-user info
     * replies and the rosters that signIn builds. Map.of makes the map unmodifiable.
     */
    private static final Map<Long, String> NAMES = Map.of(42L, "Ann", 77L, "Bob", 78L, "Cy");
    /**
     * The call-centre room whose message list the first test polls after writing from the menu's
     * call-centre screen.
     */
    private static final String CENTRE = "team@callcenter.chat.example";
    /**
     * The keys put into its replies map are action names; per-user lookups use the action name,
     * "#", and the user id, as in the loop below.
     */
    private LocalService service;
    private S3Server s3;

    @Before
    public void servers() throws Exception {
        // The replies are filled before any screen starts, so the first requests the app makes
        // already get answers.
        service = new LocalService(); // the app's own services: user and moments lookups
        service.replies.put("getPOIInforListV3.action", "{\"code\":1,\"infor\":[{\"photos\":[{}],\"profile\":{\"inforId\":5}}]}");
        service.replies.put("getBoobuzInfor.do", "{\"code\":\"00\",\"visible\":\"1\",\"city\":\"Oslo\",\"avatar\":\"a.jpg\"}");
        // Example: id 77 adds the key "getUserInfo.do#77", whose reply has the nickname "Bob".
        NAMES.forEach((id, name) -> service.replies.put("getUserInfo.do#" + id, "{\"code\":\"00\",\"nickName\":\"" + name + "\"}"));
        Prosody.start();
        s3 = new S3Server(0);
        // The URL is read from the server after it has started, so uploads go to whichever port it
        // bound when asked for port 0.
        VersionDef.S3URL = s3.url();
    }

    @After
    public void stopServers() {
        // S3URL is a static field, so it is cleared here so that the next test does not start with
        // this test's server address.
        VersionDef.S3URL = "";
        s3.stop();
        service.stop();
    }

    /** From the home screen's menu, the login page: signs the user in. */
    private void signIn(Activity home, long id) throws Exception {
        // Replies are replaced on every call, so the next login answers as this user. Example: id
        // 42 gives loginId "L42".
        service.replies.put("login.do", "{\"code\":\"00\",\"id\":" + id + ",\"loginId\":\"L" + id + "\"}");
        service.replies.put("getMyselfInfor.do", "{\"code\":\"00\",\"nickName\":\"" + NAMES.get(id) + "\",\"image\":\"http://127.0.0.1:1/a.jpg\",\"gender\":2}");
        StringBuilder contacts = new StringBuilder();
        // User 42's roster holds 77 and 78, and every other user's roster holds only 42.
        for (long other : id == 42 ? new long[] {77, 78} : new long[] {42}) { // the server's rosters
            // A comma goes only before the second and later entries, so id 42 builds two objects,
            // for Bob and Cy, separated by a single comma.
            contacts.append(contacts.length() == 0 ? "" : ",").append("{\"id\":").append(other)
                    .append(",\"nickname\":\"").append(NAMES.get(other)).append("\"}");
        }
        service.replies.put("getBoobuzInforList.do", "{\"code\":\"00\",\"boobuzInfo\":[" + contacts + "]}");
        home.findViewById(R.id.btnMenuView).performClick();
        // tap returns the activity that the tap opens; here it is the login screen, which is cast
        // to FragmentActivity so that loginPage can reach its pages.
        FragmentActivity login = (FragmentActivity) tap(home, home.findViewById(R.id.top_view));
        View logoutTab = withText(login.findViewById(R.id.slidingTabStrip), login.getString(R.string.sLogout));
        // When a tab reads the logout text, a user is already signed in. That user is signed out
        // first, and the helper waits for the login form before filling it.
        if (logoutTab != null) { // signed in: the first tab signs the user out
            logoutTab.performClick();
            loginPage(login).findViewById(R.id.loginOut).performClick();
            assertTrue(serveUntil(() -> loginPage(login).findViewById(R.id.view_login).getVisibility() == View.VISIBLE));
        }
        View view = loginPage(login);
        ((EditText) view.findViewById(R.id.et_username)).setText("1380000" + id);
        ((EditText) view.findViewById(R.id.et_password)).setText("secret" + id);
        view.findViewById(R.id.login).performClick();
        // The check passes only when the XMPP connection is authenticated as this user, and the
        // JID must start with "42@" for id 42. A leftover connection from the previous user does
        // not satisfy it.
        assertTrue(serveUntil(() -> SynoriaApplication.xmppConnection != null && SynoriaApplication.xmppConnection.isAuthenticated()
                && SynoriaApplication.xmppConnection.getUser().startsWith(id + "@")));
    }

    private static View withText(View view, String text) {
        // Matching is on the exact whole text. A null result means no such TextView was found,
        // which signIn uses to tell whether a user is signed in.
        return Screens.find(view, TextView.class, v -> text.equals(v.getText().toString()));
    }

    private static boolean shows(Activity screen, String text) {
        View found = withText(screen.getWindow().getDecorView(), text);
        // A view that matches but is not shown, such as one on a hidden page, does not count.
        return found != null && found.isShown();
    }

    /** Whether the list holds the message, acknowledged by the server or received (null: the room has no table yet). */
    private static boolean sent(List<?> messages, String text) {
        // A null list is treated as empty, so the result is false until the room's table exists.
        for (Object m : messages == null ? List.of() : messages) {
            boolean group = m instanceof MultiChatMsgBean;
            // Any element that is not a MultiChatMsgBean is cast to CallCenterChatMsgBean, so the
            // list must hold only those two types.
            String content = group ? ((MultiChatMsgBean) m).getContent() : ((CallCenterChatMsgBean) m).getContent();
            int status = group ? ((MultiChatMsgBean) m).getSendStatus() : ((CallCenterChatMsgBean) m).getSendStatus();
            // Only status 1 counts, so a message that is still pending or has failed does not
            // match.
            if (text.equals(content) && status == 1) {
                return true;
            }
        }
        return false;
    }

    private static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_msg)).setText(text);
        // The text is set first, so the send button sends exactly this text.
        chat.findViewById(R.id.btnSend).performClick();
    }

    /** The file that the system's picker hands back to the chat's "File" item. */
    private File sendFile(Activity chat, String name, String text) throws Exception {
        // The file is written to the app's own files directory before the picker returns its URI,
        // so the chat can read it straight away.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        chat.findViewById(R.id.img_more).performClick();
        // The "File" item is found by its label in the first child of the more panel.
        Screens.tapRow((AdapterView<?>) ((ViewGroup) chat.findViewById(R.id.chatsendmoreview)).getChildAt(0), chat.getString(com.dorlanor.R.string.sFile));
        // The started intent has to be taken before receiveResult, because the result is matched
        // to that intent.
        Intent picker = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    /** The phone's media store: the rows put in it, by table, each column asked for. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Rows are kept per table URI in insert order, and a row's id is its 1-based position in
         * that order.
         */
        private final Map<Uri, List<ContentValues>> tables = new HashMap<>();

        @Override public boolean onCreate() {
            return true;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> rows = tables.computeIfAbsent(uri, u -> new ArrayList<>());
            rows.add(values);
            // Example: the second insert into a table returns its URI with "/2" appended.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        /**
         * The where, args and order arguments are ignored, so every row of the table comes back in
         * insert order.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            List<ContentValues> rows = tables.getOrDefault(uri, Collections.emptyList());
            for (int id = 1; id <= rows.size(); id++) {
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    // An _ID column gets the row's position; any other column takes the stored
                    // value, which is null if the row never had that key.
                    row[c] = MediaStore.MediaColumns._ID.equals(columns[c]) ? id : rows.get(id - 1).get(columns[c]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) {
            return null;
        }

        @Override public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    /** A video that the phone's camera took, in the phone's media store. */
    private static File filmed(String name, String bytes) throws Exception {
        // The video is placed under DCIM/Camera, so its path looks like one taken by the phone's
        // camera.
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + name);
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), bytes.getBytes("UTF-8"));
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, video.getAbsolutePath());
        row.put(MediaStore.Video.Media.SIZE, video.length());
        // The duration is 4000 ms and DATE_ADDED is in seconds, as the media store columns use.
        row.put(MediaStore.Video.Media.DURATION, 4000L);
        row.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        // The insert reaches MediaStoreProvider only after it has been registered for the media
        // authority, which the first test does before it calls this.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        return video;
    }

    /** Picks the video on the gallery screen of the chat's "From gallery" item and taps Done; what it returns hands the gallery's answer to the chat. */
    private Runnable pickVideo(Activity chat, File video) throws Exception {
        chat.findViewById(R.id.img_more).performClick();
        Screens.tapRow((AdapterView<?>) ((ViewGroup) chat.findViewById(R.id.chatsendmoreview)).getChildAt(0), chat.getString(com.dorlanor.R.string.sFromGallery));
        Intent start = shadowOf(chat).getNextStartedActivity();
        // The gallery is built from the started intent's own class and extras, so it receives what
        // the chat asked for.
        Activity gallery = Robolectric.buildActivity(Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start).setup().get();
        AdapterView<?> grid = gallery.findViewById(R.id.myGrid);
        for (int row = 0; row < grid.getAdapter().getCount(); row++) {
            Object item = grid.getAdapter().getItem(row);
            // Only the grid item whose source path equals the video's path is chosen, and tapping
            // it again would toggle it.
            if (item instanceof ImageItem && video.getAbsolutePath().equals(((ImageItem) item).getSourcePath())) {
                // getView with no recycled view builds a fresh row for this position, and its
                // choose button then selects the item.
                grid.getAdapter().getView(row, null, (ViewGroup) grid).findViewById(R.id.choose_bt).performClick();
            }
        }
        gallery.findViewById(R.id.ok_button).performClick();
        // Done should finish the gallery, and its result code and intent are read only after that.
        assertTrue(serveUntil(gallery::isFinishing));
        // The result is handed back to the chat only when the caller runs this, so the second test
        // can deliver it after the file picker has answered.
        return () -> shadowOf(chat).receiveResult(start, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    /** Whether the video or file message's address is on the S3 replacement: its upload is done. */
    private boolean uploaded(String content) {
        try {
            JSONObject body = new JSONObject(content);
            // optString gives "" for a missing key, so whichever of the two addresses is present
            // decides. Example: a message with only fileUrl at the S3 server's address returns
            // true.
            return (body.optString("videoUrl") + body.optString("fileUrl")).startsWith(s3.url());
        } catch (org.json.JSONException notYet) {
            return false;
        }
    }

    /** How many file and video rows of the chat show sent (downLoadMode 1); a row shows it only with its address. */
    private int shownSent(Activity chat) {
        AdapterView<?> rows = chat.findViewById(R.id.lv_chatlist);
        int sent = 0;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            int mode = row instanceof ChatMsgBean ? ((ChatMsgBean) row).downLoadMode
                    : row instanceof MultiChatMsgBean ? ((MultiChatMsgBean) row).downLoadMode : 0;
            if (mode == 1) {
                String content = row instanceof ChatMsgBean ? ((ChatMsgBean) row).getContent() : ((MultiChatMsgBean) row).getContent();
                // Every row that shows as sent must already carry an address on the S3 server, and
                // the assertion message is the row's content.
                assertTrue(content, uploaded(content));
                sent++;
            }
        }
        return sent;
    }

    /** The user gets the file's (or video's) message once among the received ones (type, content), with its address on the S3 replacement, which holds one copy and serves the file's bytes. */
    private void servedOnce(Supplier<Stream<String[]>> received, File file) throws Exception {
        // The message type is chosen by file name alone: a name ending in ".mp4" expects a video
        // message, and any other name expects a file message.
        String type = file.getName().endsWith(".mp4") ? "msg_type_video" : "msg_type_file";
        assertTrue(serveUntil(() -> received.get().anyMatch(m -> type.equals(m[0]))));
        // received is called again here for a fresh stream. A stream can be consumed only once,
        // which is why a Supplier is passed in.
        String[][] got = received.get().filter(m -> type.equals(m[0])).toArray(String[][]::new);
        // Exactly one message of the type is required, so a duplicate send fails here.
        assertEquals(file.getName(), 1, got.length);
        String url = new JSONObject(got[0][1]).getString(type.equals("msg_type_video") ? "videoUrl" : "fileUrl");
        assertTrue(url, url.startsWith(s3.url()));
        byte[] bytes = Files.readAllBytes(file.toPath());
        // The download goes over HTTP from the S3 server and is compared byte for byte with the
        // file on disk.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        // The server must hold exactly one copy of these bytes, so uploading the same file twice
        // fails.
        assertEquals(file.getName(), 1, s3.copies(bytes));
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp") // a phone of today's size
    public void aGroupMadeByPickingContactsAndTheCallCentreCarryMessages() throws Exception {
        Activity home = StartAppTest.start();
        signIn(home, 42);
        Activity chats = tap(home, home.findViewById(R.id.chat_btn));
        Activity group = Screens.pick(chats, "Bob", "Cy");
        // The room JID comes from the session the group chat was opened with. The later checks
        // look up messages by it.
        String room = ((ChatSessionBean) group.getIntent().getSerializableExtra("ChatSessionBean")).getRoomJid();
        type(group, "Bus at nine");
        // The provider is registered before filmed inserts the video, so the gallery can find the
        // row.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File walk = filmed("walk.mp4", "a walk on the walls");
        pickVideo(group, walk).run();
        // The file is sent before the video's upload ends, so both uploads are in progress
        // together.
        File plan = sendFile(group, "plan.txt", "Day one: the old town"); // right after the video, while it is still to upload
        // a hotel list sorted by name, as its sort label says
        group.findViewById(R.id.img_more).performClick();
        Screens.tapRow((AdapterView<?>) ((ViewGroup) group.findViewById(R.id.chatsendmoreview)).getChildAt(0), group.getString(com.dorlanor.R.string.sList));
        Activity hotels = Screens.opened(group);
        hotels.findViewById(R.id.star4).performClick();
        hotels.findViewById(R.id.layout_popularity).performClick();
        // The sort dialog is the latest one shown, and its name row picks the order that the next
        // line checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_name).performClick();
        assertEquals(hotels.getString(com.dorlanor.R.string.sNameAToZ), ((TextView) hotels.findViewById(R.id.text_popularity)).getText().toString());
        hotels.findViewById(R.id.search_btn).performClick();
        Screens.returnResult(group, hotels);
        // The wait needs both the text acknowledged and two sent file or video rows, one for the
        // video and one for the file.
        assertTrue(serveUntil(() -> sent(MultiChatLogic.getInstance().getChatMsgList(room, 42), "Bus at nine") && shownSent(group) == 2));
        assertEquals(room, MultiChatLogic.getInstance().getGroupRooms().get(0).getRoomJid()); // the server lists it

        Activity single = Screens.pick(chats, "Bob");
        type(single, "Hello Bob");
        File harbour = filmed("harbour.mp4", "boats in the harbour");
        // The video is picked now, but its result is held back so that the file picker can answer
        // first.
        Runnable harbourPicked = pickVideo(single, harbour);
        File ticket = sendFile(single, "ticket.pdf", "Seat 12A");
        harbourPicked.run(); // the gallery answers right after the file picker: the video goes out while the file is still to upload
        // Both rows have to end up sent, whichever of them was delivered first.
        assertTrue(serveUntil(() -> shownSent(single) == 2));

        // the call centre from the menu, with the emoji panel open: the screen settles
        home.findViewById(R.id.btnMenuView).performClick();
        Activity centre = tap(home, home.findViewById(R.id.buz_question_view));
        centre.findViewById(R.id.img_exp).performClick();
        int[] layouts = new int[1];
        // The listener counts global layout passes of the call-centre window.
        centre.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(() -> layouts[0]++);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int settled = layouts[0];
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The count is unchanged across a second idle second, so no layout pass ran after the
        // first second.
        assertEquals(settled, layouts[0]);
        assertTrue(centre.findViewById(R.id.expressionview).isShown());
        type(centre, "Need a taxi");
        assertTrue(serveUntil(() -> sent(CallCenterLogic.getInstance().getCallcenterChatMsgList(CENTRE, 42), "Need a taxi")));

        // Cy is checked before Bob, so Bob is the last user signed in before his one-to-one checks
        // below.
        for (long member : new long[] {78, 77}) { // each other member of the group gets its text, file and video once
            signIn(home, member);
            assertTrue(serveUntil(() -> MultiChatLogic.getInstance().getChatMsgList(room, member).stream()
                    .anyMatch(m -> "Bus at nine".equals(m.getContent()))));
            assertTrue(serveUntil(() -> MultiChatLogic.getInstance().getChatMsgList(room, member).stream()
                    .anyMatch(m -> "msg_type_list".equals(m.getType()) && m.getContent().contains("\"sortType\":7"))));
            for (File sent : new File[] {plan, walk}) {
                // Each member must receive the plan file and the walk video exactly once, each
                // served from the S3 server.
                servedOnce(() -> MultiChatLogic.getInstance().getChatMsgList(room, member).stream().map(m -> new String[] {m.getType(), m.getContent()}), sent);
            }
        }
        // These checks run while Bob, the last member signed in, is still the current user.
        for (File sent : new File[] {ticket, harbour}) { // and Bob the one-to-one chat's
            servedOnce(() -> ChatOperDb.getInstance().getChatRecordList(42, 77).stream().map(m -> new String[] {m.getType(), m.getContent()}), sent);
        }
    }

    /** The chat of the session that the chat list, opened from the home screen, shows under the name (and its unread count). */
    private Activity session(Activity home, String name) throws Exception {
        Activity chats = tap(home, home.findViewById(R.id.chat_btn));
        AdapterView<?> sessions = chats.findViewById(R.id.session_listview);
        // The array lets the polled lambda keep the found row between polls, and -1 means not
        // found yet.
        int[] row = {-1};
        assertTrue(name, serveUntil(() -> {
            // The loop stops at the first match, so a later row with the same name is never
            // chosen.
            for (int i = 0; i < sessions.getAdapter().getCount() && row[0] < 0; i++) {
                TextView title = sessions.getAdapter().getView(i, null, (ViewGroup) sessions).findViewById(R.id.textview_username);
                // The name is quoted, so it matches literally, and an optional unread suffix is
                // allowed. Example: "Lunch club (2)" matches "Lunch club".
                row[0] = title != null && title.getText().toString().matches(java.util.regex.Pattern.quote(name) + "( \\(\\d+\\))?") ? i : -1;
            }
            return row[0] >= 0;
        }));
        // The click goes to the found position with no row view passed, and the chat it opens is
        // returned.
        sessions.performItemClick(null, row[0], row[0]);
        return Screens.opened(chats);
    }

    /** The user ids of the members that the group's manage screen shows. */
    private static Set<Long> members(Activity manage) {
        AdapterView<?> grid = manage.findViewById(R.id.gridview_contact);
        Set<Long> ids = new HashSet<>();
        // A null adapter yields an empty set, so a caller waiting for members keeps polling.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            // Tiles whose name view is not visible are left out of the set.
            if (grid.getAdapter().getView(i, null, (ViewGroup) grid).findViewById(R.id.textview_name).getVisibility() == View.VISIBLE) {
                Object member = grid.getAdapter().getItem(i);
                // Any item that is not a ChatGroupMemberBean is cast to CallcenterMemberBean.
                ids.add(member instanceof ChatGroupMemberBean ? ((ChatGroupMemberBean) member).getUserId() : ((CallcenterMemberBean) member).getUserId());
            }
        }
        return ids;
    }

    /** The manage screen from the group chat's icon, once it lists the members that the server names. */
    private Activity manage(Activity group, View icon, Long... members) throws Exception {
        Activity manage = tap(group, icon);
        // The set must be equal, not merely contain the ids, so an extra member makes the wait
        // fail.
        assertTrue(serveUntil(() -> members(manage).equals(Set.of(members))));
        return manage;
    }

    /** Renames the group on the name editor that the manage screen's name opens. */
    private void rename(Activity manage, String name) throws Exception {
        Activity editor = tap(manage, manage.findViewById(R.id.layout_group_name));
        ((EditText) editor.findViewById(R.id.singleinfo_et)).setText(name);
        editor.findViewById(R.id.send_btn).performClick();
        // The editor's result is handed back to the manage screen, which then shows the new name.
        Screens.returnResult(manage, editor);
        assertTrue(serveUntil(() -> name.equals(((TextView) manage.findViewById(R.id.textview_group_name_value)).getText().toString())));
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void aGroupsMembersAreListedRenamedRemovedLeftAndDismissed() throws Exception {
        Activity home = StartAppTest.start();
        signIn(home, 42);
        Activity chats = tap(home, home.findViewById(R.id.chat_btn));
        Activity group = Screens.pick(chats, "Bob", "Cy");
        type(group, "Walk at ten");
        Activity manage = manage(group, group.findViewById(com.dorlanor.R.id.img_manage_group), 42L, 77L, 78L);
        rename(manage, "Old town walk");
        ((AdapterView<?>) manage.findViewById(R.id.gridview_contact)).performItemClick(null, 4, 4); // the tile after add
        Activity remove = Screens.opened(manage);
        Screens.tapRow(remove.findViewById(R.id.mListView), "Cy");
        remove.findViewById(R.id.send_btn).performClick();
        // Finishing the remove screen marks that the removal has been sent.
        assertTrue(serveUntil(remove::isFinishing));

        // A second pick of the same two contacts gives a separate room, which is dismissed later
        // while the first is kept.
        Activity other = Screens.pick(chats, "Bob", "Cy"); // a second group, which the owner dismisses
        String gone = ((ChatSessionBean) other.getIntent().getSerializableExtra("ChatSessionBean")).getRoomJid();
        Activity dismiss = manage(other, other.findViewById(com.dorlanor.R.id.img_manage_group), 42L, 77L, 78L);
        rename(dismiss, "Lunch club");
        dismiss.findViewById(R.id.textview_delete).performClick();
        assertTrue(serveUntil(dismiss::isFinishing));

        signIn(home, 77); // Bob sees the new name and Cy gone, writes into the dismissed group, and leaves
        Activity walk = session(home, "Old town walk");
        // Bob's manage screen must list only Ann and Bob, which shows that Cy's removal reached
        // him.
        manage = manage(walk, walk.findViewById(R.id.img_group), 42L, 77L);
        Activity lunch = session(home, "Lunch club");
        type(lunch, "Anyone?");
        assertTrue(serveUntil(() -> MultiChatLogic.getInstance().getChatMsgList(gone, 77).stream()
                .anyMatch(m -> "Anyone?".equals(m.getContent()) && "1".equals(m.getBak2())))); // shown as "removed from the group"
        // For Bob, a member rather than the owner, this delete button leaves the group.
        manage.findViewById(R.id.textview_delete).performClick();
        // manage is reassigned earlier in the test, so a final copy is needed for the method
        // reference.
        Activity left = manage;
        assertTrue(serveUntil(left::isFinishing));

        signIn(home, 42); // Ann sees that Bob left
        walk = session(home, "Old town walk");
        // Only Ann is left in the walk group after Bob leaves.
        manage(walk, walk.findViewById(R.id.img_group), 42L);
    }

    /** Long-presses the row of the list that shows the text, and taps the item of the menu that opens. */
    private static void longPressRow(AdapterView<?> list, String text, String item) {
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            View view = list.getAdapter().getView(row, null, (ViewGroup) list);
            if (Screens.holds(view, text)) {
                // The list's long-click listener is called directly with the row's view and id.
                list.getOnItemLongClickListener().onItemLongClick(list, view, row, list.getItemIdAtPosition(row));
                Dialog menu = ShadowDialog.getLatestDialog();
                View tapped = Screens.text(menu.getWindow().getDecorView(), item);
                // The label itself may have no click listener, so the walk goes up its parents to
                // the first view that has one.
                while (!tapped.hasOnClickListeners()) {
                    tapped = (View) tapped.getParent();
                }
                tapped.performClick();
                return;
            }
        }
        // The assertion fails when no row of the list shows the text.
        throw new AssertionError("no row shows " + text);
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void aContactWhoForbidsChatIsNotWrittenTo() throws Exception {
        Activity home = StartAppTest.start();
        signIn(home, 78); // Cy takes no more messages from Ann: her contact's chat settings
        Activity chats = tap(home, home.findViewById(R.id.chat_btn));
        AdapterView<?> contacts = ((LetterListView) chats.findViewById(R.id.listview_contact)).getListView();
        // Cy's contacts must have loaded before the row can be long-pressed.
        assertTrue(serveUntil(() -> Screens.shows(contacts, "Ann")));
        longPressRow(contacts, "Ann", chats.getString(com.dorlanor.R.string.sChatSettings));
        Activity settings = Screens.opened(chats);
        // This switch on the contact's chat settings is what the next check expects to store
        // isCanChat as false for Ann.
        settings.findViewById(R.id.layout_chat).performClick();
        // The stored permission for roster 42 is checked as text and must hold isCanChat false.
        assertTrue(serveUntil(() -> String.valueOf(ContactOperDb.getInstance().getPermissionToRoster(42)).contains("\"isCanChat\":false")));

        signIn(home, 42); // Ann's chat with Cy asks the server what Cy allows her
        boolean[] answered = new boolean[1];
        // The listener flags the first PermissionResults packet, which is the server's answer
        // about what Cy allows.
        SynoriaApplication.xmppConnection.addPacketListener(p -> answered[0] = true, p -> p instanceof PermissionResults);
        Activity single = Screens.pick(tap(home, home.findViewById(R.id.chat_btn)), "Cy");
        assertTrue(serveUntil(() -> answered[0]));
        Thread.sleep(300);
        type(single, "Lunch?");
        // runServices lets the send attempt run, so that the toast is already shown when it is
        // read.
        runServices();
        assertEquals(single.getString(com.dorlanor.R.string.sNotAllowedChat), ShadowToast.getTextOfLatestToast());
        // Cy's records with Ann must stay empty, so nothing was stored as sent.
        assertTrue(ChatOperDb.getInstance().getChatRecordList(78, 42).isEmpty());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void aContactFoundOnTheSearchScreenOpensTheirPage() throws Exception {
        Activity home = StartAppTest.start();
        signIn(home, 42);
        Activity chats = tap(home, home.findViewById(R.id.chat_btn)); // the contacts are in
        // The search needs Bob among the loaded contacts.
        assertTrue(serveUntil(() -> Screens.shows(((LetterListView) chats.findViewById(R.id.listview_contact)).getListView(), "Bob")));
        home.findViewById(R.id.ll_select_city).performClick();
        SearchActivity search = Screens.next(home, SearchActivity.class).get();
        Screens.search(search, "Bob");
        assertTrue(serveUntil(() -> search.findViewById(R.id.layout_boobuz).isShown()));
        search.findViewById(R.id.layout_boobuz_content).performClick();
        Intent[] page = new Intent[1];
        // The page intent is polled, and the first started activity found is kept.
        assertTrue(serveUntil(() -> (page[0] = shadowOf(search).getNextStartedActivity()) != null));
        // The opened page must be for Bob's user id.
        assertEquals(77, ((InfoBarItem) page[0].getSerializableExtra("InfoBarItem")).m_lBoobuzUserId);
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void callCentresOfTheCarsCountryAreListedShownAndRemovedFromContacts() throws Exception {
        Activity home = StartAppTest.start();
        signIn(home, 42);
        Activity chats = tap(home, home.findViewById(R.id.chat_btn));
        AdapterView<?> contacts = ((LetterListView) chats.findViewById(R.id.listview_contact)).getListView();
        // Row 0 of the contact list is the call-centre header.
        View header = contacts.getAdapter().getView(0, null, (ViewGroup) contacts); // the call centres above the contacts
        AdapterView<?> country = header.findViewById(R.id.listView_country);
        assertTrue(serveUntil(() -> Screens.shows(country, "Call Center Group2")));
        // Only the signed-in user's country's centre is listed, and Group3 must be absent.
        assertTrue(!Screens.shows(country, "Call Center Group3")); // another country's
        assertTrue(Screens.shows(header.findViewById(R.id.listView_world), "Customer Service"));
        // Clicking the header row opens nothing, so the chat opened next comes from the row tap
        // below.
        contacts.performItemClick(header, 0, 0); // a tap on the heading itself opens nothing
        Screens.tapRow(country, "Call Center Group2");
        Activity desk = Screens.opened(chats);
        type(desk, "Is the museum open?");
        assertTrue(serveUntil(() -> sent(CallCenterLogic.getInstance().getCallcenterChatMsgList("desk@callcenter.chat.example", 42), "Is the museum open?")));
        Activity info = tap(desk, desk.findViewById(com.dorlanor.R.id.img_manage_group)); // its manager's screen
        // The info screen must list only the user's id.
        assertTrue(serveUntil(() -> members(info).equals(Set.of(42L))));

        // Deleting the centre through its long-press menu removes it from the contacts list.
        longPressRow(country, "Call Center Group2", chats.getString(com.dorlanor.R.string.sDelete));
        assertTrue(serveUntil(() -> !Screens.shows(country, "Call Center Group2")));

        // The finally block makes sure the server is un-stalled even if the assertion fails, so
        // later tests are not affected.
        Prosody.stall(true); // a message that the server never acknowledges shows failed
        try {
            type(desk, "Still open?");
            boolean failed = false;
            // The app waits 30 s for an acknowledgement, so serveUntil may return false before
            // that. The loop retries up to four times until the message shows status 2.
            for (int i = 0; i < 4 && !failed; i++) { // the app waits 30 s for the acknowledgement
                failed = serveUntil(() -> CallCenterLogic.getInstance().getCallcenterChatMsgList("desk@callcenter.chat.example", 42).stream()
                        .anyMatch(m -> "Still open?".equals(m.getContent()) && m.getSendStatus() == 2));
            }
            assertTrue(failed);
        } finally {
            Prosody.stall(false);
        }
    }

    @Test
    @Config(qualifiers = "en-rUS-w360dp-h760dp")
    public void registrationOpensTheSupportRoomThatTheNewUserWritesTo() throws Exception {
        // The replies for the new user 43 are set before the app starts, because this test
        // registers instead of calling signIn.
        service.replies.put("login.do", "{\"code\":\"00\",\"id\":43,\"loginId\":\"L43\"}");
        service.replies.put("getMyselfInfor.do", "{\"code\":\"00\",\"nickName\":\"Bea\",\"gender\":2}");
        Activity home = StartAppTest.start();
        home.findViewById(R.id.btnMenuView).performClick();
        FragmentActivity login = (FragmentActivity) tap(home, home.findViewById(R.id.top_view));
        Screens.register(login, "secret43");
        // The support room is the activity that registration opens from the login screen.
        Activity support = Screens.opened(login);
        // chatSignedIn waits for the chat sign-in after registration, before anything is typed.
        Screens.chatSignedIn();
        type(support, "Hello, I am new here");
        // The message must be acknowledged in the support room for user 43.
        assertTrue(serveUntil(() -> sent(CallCenterLogic.getInstance().getCallcenterChatMsgList("supportteam@callcenter.example", 43), "Hello, I am new here")));
    }
}
