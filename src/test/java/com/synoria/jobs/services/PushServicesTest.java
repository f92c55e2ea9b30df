package com.synoria.jobs.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.Synoria;
import com.synoria.services.DealPushMsgService;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.VersionDef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Job 20: push payloads, the services that handle them and the receivers they reach. */
@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The user-info server answers "not found" (code 01), as the code's else branch expects.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"code\":\"01\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        VersionDef.SERVICEURL = url;
        ReflectionHelpers.setField(HttpServicesImp.getInstance(), "httpUrl", url);
        SettingUtil.getInstance().setUserInfo("{\"userId\":7}");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private List<Notification> awaitNotifications() throws InterruptedException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(manager).getAllNotifications();
    }

    private void push(String json) {
        Intent intent = new Intent(app, DealPushMsgService.class).putExtra("jsonResult", json);
        Robolectric.buildService(DealPushMsgService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void likePushSavesUnreadRowPostsNotificationAndTapMarksItRead() throws Exception {
        push("{\"from\":9,\"to\":7,\"nickName\":\"Ann\",\"msgType\":\"like boobuz\",\"createTime\":1234}");
        assertEquals(1, NotificationOperDb.getInstance().getUnreadNotiCountByMsgType("notifi_boobuz"));

        List<Notification> posted = awaitNotifications();
        assertEquals(1, posted.size());

        // The tap reaches NoticPushReceiver, which marks the row read and, with the app not
        // running, starts it on the sender's card followed by the notification cards.
        posted.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, NotificationOperDb.getInstance().getUnreadNotiCountByMsgType("notifi_boobuz"));
        shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Synoria.class.getName(), started.getComponent().getClassName());
        Intent real = started.getParcelableExtra("realIntent");
        assertEquals("search_result", real.getAction());
        assertEquals(2, ((List<?>) real.getSerializableExtra("InfoBarList")).size());
    }

    @Test
    public void pushForAnotherUserIsDropped() throws Exception {
        push("{\"from\":9,\"to\":8,\"nickName\":\"Ann\",\"msgType\":\"like boobuz\",\"createTime\":1234}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, NotificationOperDb.getInstance().getUnreadNotiCountByMsgType("notifi_boobuz"));
    }
}
