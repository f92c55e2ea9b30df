package com.synoria.jobs.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.synoria.StartAppTest;
import com.synoria.jobs.Screens;
import com.synoria.buz.R;
import com.synoria.buz.login.fragments.LoginFragment;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.db.ChatOperDb;
import com.synoria.map.bean.ImageItem;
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

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import s3.S3Server;

/** Job 14: chat between users through the chat server (prosody), from the start by clicks. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static final Map<Long, String> NAMES = Map.of(42L, "Ann", 77L, "Bob", 78L, "Cy");
    private static final String CENTRE = "team@callcenter.chat.example";
    private LocalService service;
    private S3Server s3;

    @Before
    public void servers() throws Exception {
        service = new LocalService(); // the app's own services: user and moments lookups
        service.replies.put("getPOIInforListV3.action", "{\"code\":1,\"infor\":[{\"photos\":[{}],\"profile\":{\"inforId\":5}}]}");
        service.replies.put("getBoobuzInfor.do", "{\"code\":\"00\",\"visible\":\"1\",\"city\":\"Oslo\",\"avatar\":\"a.jpg\"}");
        Prosody.start();
        s3 = new S3Server(0);
        VersionDef.S3URL = s3.url();
    }

    @After
    public void stopServers() {
        VersionDef.S3URL = "";
        s3.stop();
        service.stop();
    }

    /** The host's part: runs the services the app asks for, then both loopers. */
    private void host() {
        Screens.runServices();
    }

    /** Runs the host until done, ten seconds at most. */
    private boolean waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400; i++) {
            host();
            if (done.call()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    private Activity tap(Activity screen, View view) {
        return Screens.tap(screen, view);
    }

    /** From the home screen's menu, the login page: signs the user in. */
    private void signIn(Activity home, long id) throws Exception {
        service.replies.put("login.do", "{\"code\":\"00\",\"id\":" + id + ",\"loginId\":\"L" + id + "\"}");
        service.replies.put("getMyselfInfor.do", "{\"code\":\"00\",\"nickName\":\"" + NAMES.get(id) + "\",\"image\":\"http://127.0.0.1:1/a.jpg\",\"gender\":2}");
        StringBuilder contacts = new StringBuilder();
        for (long other : id == 42 ? new long[] {77, 78} : new long[] {42}) { // the server's rosters
            contacts.append(contacts.length() == 0 ? "" : ",").append("{\"id\":").append(other)
                    .append(",\"nickname\":\"").append(NAMES.get(other)).append("\"}");
        }
        service.replies.put("getBoobuzInforList.do", "{\"code\":\"00\",\"boobuzInfo\":[" + contacts + "]}");
        home.findViewById(R.id.btnMenuView).performClick();
        FragmentActivity login = (FragmentActivity) tap(home, home.findViewById(R.id.top_view));
        View logoutTab = withText(login.getWindow().getDecorView(), login.getString(R.string.sLogout));
        if (logoutTab != null) { // signed in: the first tab signs the user out
            logoutTab.performClick();
            page(login).findViewById(R.id.loginOut).performClick();
            assertTrue(waitFor(() -> page(login).findViewById(R.id.view_login).getVisibility() == View.VISIBLE));
        }
        View view = page(login);
        ((EditText) view.findViewById(R.id.et_username)).setText("1380000" + id);
        ((EditText) view.findViewById(R.id.et_password)).setText("secret" + id);
        view.findViewById(R.id.login).performClick();
        assertTrue(waitFor(() -> SynoriaApplication.xmppConnection != null && SynoriaApplication.xmppConnection.isAuthenticated()
                && SynoriaApplication.xmppConnection.getUser().startsWith(id + "@")));
    }

    /** The login page of the login screen. */
    private static View page(FragmentActivity login) {
        View page = null;
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginFragment) {
                page = f.getView();
            }
        }
        return page;
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shows(Activity screen, String text) {
        View found = withText(screen.getWindow().getDecorView(), text);
        return found != null && found.isShown();
    }

    /** Whether the list holds the message, acknowledged by the server or received. */
    private static boolean sent(List<?> messages, String text) {
        for (Object m : messages) {
            boolean group = m instanceof MultiChatMsgBean;
            String content = group ? ((MultiChatMsgBean) m).getContent() : ((CallCenterChatMsgBean) m).getContent();
            int status = group ? ((MultiChatMsgBean) m).getSendStatus() : ((CallCenterChatMsgBean) m).getSendStatus();
            if (text.equals(content) && status == 1) {
                return true;
            }
        }
        return false;
    }

    private static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_msg)).setText(text);
        chat.findViewById(R.id.btnSend).performClick();
    }

    /** The file that the system's picker hands back to the chat's "File" item. */
    private File sendFile(Activity chat, String name, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        chat.findViewById(R.id.img_more).performClick();
        Screens.tapRow((AdapterView<?>) ((ViewGroup) chat.findViewById(R.id.chatsendmoreview)).getChildAt(0), chat.getString(com.dorlanor.R.string.sFile));
        Intent picker = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    /** The phone's media store: the rows put in it, by table, each column asked for. */
    public static class MediaStoreProvider extends ContentProvider {
        private final Map<Uri, List<ContentValues>> tables = new HashMap<>();

        @Override public boolean onCreate() {
            return true;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> rows = tables.computeIfAbsent(uri, u -> new ArrayList<>());
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            List<ContentValues> rows = tables.getOrDefault(uri, Collections.emptyList());
            for (int id = 1; id <= rows.size(); id++) {
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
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
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + name);
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), bytes.getBytes("UTF-8"));
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, video.getAbsolutePath());
        row.put(MediaStore.Video.Media.SIZE, video.length());
        row.put(MediaStore.Video.Media.DURATION, 4000L);
        row.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        return video;
    }

    /** Picks the video on the gallery screen of the chat's "From gallery" item, and taps Done. */
    private void sendVideo(Activity chat, File video) throws Exception {
        chat.findViewById(R.id.img_more).performClick();
        Screens.tapRow((AdapterView<?>) ((ViewGroup) chat.findViewById(R.id.chatsendmoreview)).getChildAt(0), chat.getString(com.dorlanor.R.string.sFromGallery));
        Intent start = shadowOf(chat).getNextStartedActivity();
        Activity gallery = Robolectric.buildActivity(Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start).setup().get();
        AdapterView<?> grid = gallery.findViewById(R.id.myGrid);
        for (int row = 0; row < grid.getAdapter().getCount(); row++) {
            Object item = grid.getAdapter().getItem(row);
            if (item instanceof ImageItem && video.getAbsolutePath().equals(((ImageItem) item).getSourcePath())) {
                grid.getAdapter().getView(row, null, (ViewGroup) grid).findViewById(R.id.choose_bt).performClick();
            }
        }
        gallery.findViewById(R.id.ok_button).performClick();
        assertTrue(waitFor(gallery::isFinishing));
        shadowOf(chat).receiveResult(start, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    /** Whether the video message's address is on the S3 replacement: its upload is done. */
    private boolean uploaded(String content) {
        try {
            return new JSONObject(content).getString("videoUrl").startsWith(s3.url());
        } catch (org.json.JSONException notYet) {
            return false;
        }
    }

    /** A received file or video message's address is on the S3 replacement, which serves the file's bytes. */
    private void servedAsSent(String type, String content, File file) throws Exception {
        if (type.equals(file.getName().endsWith(".mp4") ? "msg_type_video" : "msg_type_file")) {
            String url = new JSONObject(content).getString(type.equals("msg_type_video") ? "videoUrl" : "fileUrl");
            assertTrue(url, url.startsWith(s3.url()));
            try (InputStream in = new URL(url).openStream()) {
                assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
            }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp") // a phone of today's size
    public void aGroupMadeByPickingContactsAndTheCallCentreCarryMessages() throws Exception {
        Activity home = StartAppTest.start();
        signIn(home, 42);
        Activity chats = tap(home, home.findViewById(R.id.chat_btn));
        Activity group = Screens.pick(chats, "Bob", "Cy");
        String room = ((ChatSessionBean) group.getIntent().getSerializableExtra("ChatSessionBean")).getRoomJid();
        type(group, "Bus at nine");
        File plan = sendFile(group, "plan.txt", "Day one: the old town");
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File walk = filmed("walk.mp4", "a walk on the walls");
        sendVideo(group, walk);
        assertTrue(waitFor(() -> sent(MultiChatLogic.getInstance().getChatMsgList(room, 42), "Bus at nine")
                && MultiChatLogic.getInstance().getChatMsgList(room, 42).stream()
                        .anyMatch(m -> "msg_type_file".equals(m.getType()) && m.getSendStatus() == 1)
                && MultiChatLogic.getInstance().getChatMsgList(room, 42).stream()
                        .anyMatch(m -> "msg_type_video".equals(m.getType()) && uploaded(m.getContent()))));
        assertEquals(room, MultiChatLogic.getInstance().getGroupRooms().get(0).getRoomJid()); // the server lists it

        Activity single = Screens.pick(chats, "Bob");
        type(single, "Hello Bob");
        File harbour = filmed("harbour.mp4", "boats in the harbour");
        sendVideo(single, harbour);
        File ticket = sendFile(single, "ticket.txt", "Seat 12A");
        assertTrue(waitFor(() -> ChatOperDb.getInstance().getChatRecordList(77, 42).stream()
                .anyMatch(m -> "msg_type_file".equals(m.getType()) && m.getSendStatus() == 1)
                && ChatOperDb.getInstance().getChatRecordList(77, 42).stream()
                        .anyMatch(m -> "msg_type_video".equals(m.getType()) && uploaded(m.getContent()))));

        // the call centre from the menu, with the emoji panel open: the screen settles
        home.findViewById(R.id.btnMenuView).performClick();
        Activity centre = tap(home, home.findViewById(R.id.buz_question_view));
        centre.findViewById(R.id.img_exp).performClick();
        int[] layouts = new int[1];
        centre.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(() -> layouts[0]++);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int settled = layouts[0];
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(settled, layouts[0]);
        assertTrue(centre.findViewById(R.id.expressionview).isShown());
        type(centre, "Need a taxi");
        assertTrue(waitFor(() -> sent(CallCenterLogic.getInstance().getCallcenterChatMsgList(CENTRE, 42), "Need a taxi")));

        signIn(home, 77);
        assertTrue(waitFor(() -> MultiChatLogic.getInstance().getChatMsgList(room, 77).stream()
                .anyMatch(m -> "Bus at nine".equals(m.getContent()))));
        // each file's and video's address names the S3 replacement, which serves the same bytes
        assertTrue(waitFor(() -> ChatOperDb.getInstance().getChatRecordList(42, 77).stream().anyMatch(m -> "msg_type_file".equals(m.getType()))
                && ChatOperDb.getInstance().getChatRecordList(42, 77).stream().anyMatch(m -> "msg_type_video".equals(m.getType()))));
        for (ChatMsgBean m : ChatOperDb.getInstance().getChatRecordList(42, 77)) {
            servedAsSent(m.getType(), m.getContent(), ticket);
            servedAsSent(m.getType(), m.getContent(), harbour);
        }
        assertTrue(waitFor(() -> MultiChatLogic.getInstance().getChatMsgList(room, 77).stream().anyMatch(m -> "msg_type_file".equals(m.getType()))
                && MultiChatLogic.getInstance().getChatMsgList(room, 77).stream().anyMatch(m -> "msg_type_video".equals(m.getType()))));
        for (MultiChatMsgBean m : MultiChatLogic.getInstance().getChatMsgList(room, 77)) {
            servedAsSent(m.getType(), m.getContent(), plan);
            servedAsSent(m.getType(), m.getContent(), walk);
        }
    }
}
