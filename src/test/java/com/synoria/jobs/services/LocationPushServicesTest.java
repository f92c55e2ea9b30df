package com.synoria.jobs.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.GridView;

import com.common.utils.tools.CommonVersionDef;
import com.dorlanor.R;
import com.sun.net.httpserver.HttpServer;
import com.synoria.chat.activitys.BuzMainActivity;
import com.synoria.chat.activitys.SingleChatActivity;
import com.synoria.chat.utils.SingleChatMsgListener;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.adapters.BuzMainAdapter;
import com.synoria.map.Synoria;
import com.synoria.services.AppStatusService;
import com.synoria.services.DealPushMsgService;
import com.synoria.services.LocationService;
import com.synoria.services.PushService;
import com.synoria.services.SynoriaForeService;
import com.synoria.taxi.activitys.ReceiveOrderInfoActivity;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Job 20: location, push and status services, the receivers that their broadcasts and
 * notifications reach, and the minute-tick receiver that SynoriaApplication registers.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPushServicesTest {
    private HttpServer server;
    /** What the local server answers to every request. */
    private volatile String answer = "{\"code\":\"01\"}";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Every server address the code reads is pointed at the local server.
        for (Class<?> settings : new Class<?>[] {VersionDef.class, CommonVersionDef.class}) {
            for (Field field : settings.getFields()) {
                if (!Modifier.isFinal(field.getModifiers()) && field.getType() == String.class
                        && String.valueOf(field.get(null)).startsWith("http")) {
                    field.set(null, url);
                }
            }
        }
        ReflectionHelpers.setField(HttpServicesImp.getInstance(), "httpUrl", url);
        SettingUtil.getInstance().setUserInfoWrite("{\"userId\":7,\"nickName\":\"Ann\"}"); // signed in, as the login stores it
        ActivityUtils.acys.clear(); // no screen of the app is open
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private List<Notification> awaitNotifications(int count) throws InterruptedException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(manager).getAllNotifications().size() < count; i++) {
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

        List<Notification> posted = awaitNotifications(1);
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
    public void statusServiceTurnsTheLocationServicesGpsOffWhenNoMapIsInFront() throws Exception {
        SettingUtil.getInstance().setUserInfo("");
        AppStatusService.bNavigation = false;
        LocationService.actionStart();
        ServiceController<LocationService> location =
                Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create();
        location.startCommand(0, 1);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        // Once a second the status service checks the screen in front: with no map and no
        // navigation it asks the location service to stop GPS.
        AppStatusService.actionStart();
        ServiceController<AppStatusService> status =
                Robolectric.buildService(AppStatusService.class, shadowOf(app).getNextStartedService()).create();
        status.startCommand(0, 1);
        Intent gps = null;
        for (int i = 0; i < 60 && gps == null; i++) {
            Thread.sleep(50);
            gps = shadowOf(app).getNextStartedService();
        }
        status.withIntent(new Intent("action stop")).startCommand(0, 2);
        assertEquals("action stop gps", gps.getAction());
        location.withIntent(gps).startCommand(0, 2);
        assertEquals(0, shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void firstGpsFixIsBroadcastAndReportsTheLocatedCity() throws Exception {
        SettingUtil.getInstance().setUserInfo("");
        LocationService.bLocated = false;
        SynoriaApplication.isPositionSuccess = false;
        LocationService.actionStart();
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(1000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();

        assertTrue(LocationService.bLocated);
        assertTrue(SynoriaApplication.isPositionSuccess);
        Intent position = null;
        boolean located = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.synoria.action.service.position".equals(sent.getAction())) {
                position = sent;
            }
            located |= "location_success".equals(sent.getAction());
        }
        assertEquals(48.85, position.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(1, position.getIntExtra("gpsstatude", -1));
        assertTrue(located);
    }

    /** Starts Debian's mosquitto on this machine's MQTT port unless a broker listens there already. */
    private static Process startBroker() throws Exception {
        if (brokerListens()) {
            return null;
        }
        File conf = File.createTempFile("mosquitto", ".conf");
        Files.write(conf.toPath(), "listener 1883 127.0.0.1\nallow_anonymous true\n".getBytes(StandardCharsets.UTF_8));
        String mosquitto = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
        Process broker = new ProcessBuilder(mosquitto, "-c", conf.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100 && !brokerListens(); i++) {
            Thread.sleep(100);
        }
        return broker;
    }

    private static boolean brokerListens() {
        try (Socket socket = new Socket("127.0.0.1", 1883)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The next service of that type that the app started, passing over the others. */
    private Intent nextStarted(Class<?> type) {
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** The minute tick starts the push session; pushes published on mosquitto reach the user. */
    @Test
    public void pushesPublishedOnTheBrokerNotifyAndShowOnTheHomeScreenOnlyForTheSignedInUser() throws Exception {
        Process broker = startBroker();
        ServiceController<PushService> push = null;
        try {
            BuzMainActivity home = Robolectric.buildActivity(BuzMainActivity.class).setup().get();
            SettingUtil.getInstance().setMqttHost("127.0.0.1");
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            shadowOf(Looper.getMainLooper()).idle();
            push = Robolectric.buildService(PushService.class, nextStarted(PushService.class)).create();
            push.startCommand(0, 1);
            for (int i = 0; i < 100 && !PushService.isConnected(); i++) {
                Thread.sleep(50);
            }
            Thread.sleep(300); // the broker takes the subscription in

            MqttClient publisher = new MqttClient("tcp://127.0.0.1:1883", "push-test", new MemoryPersistence());
            publisher.connect();
            String topic = "nav/" + Tools.getIemi();
            for (String json : new String[] {
                    "{\"from\":9,\"to\":7,\"nickName\":\"Ann\",\"msgType\":\"like boobuz\",\"createTime\":1234}",
                    "{\"from\":9,\"to\":7,\"nickName\":\"Ann\",\"msgType\":\"comment boobuz\",\"createTime\":1235}",
                    "{\"from\":9,\"to\":8,\"nickName\":\"Ann\",\"msgType\":\"like boobuz\",\"createTime\":1236}"}) {
                publisher.publish(topic, json.getBytes(StandardCharsets.UTF_8), 1, false);
            }
            publisher.disconnect();
            publisher.close();

            // each message reaches DealPushMsgService, as the system starts it
            for (int handed = 0, i = 0; handed < 3 && i < 200; i++) {
                Intent deal = nextStarted(DealPushMsgService.class);
                if (deal == null) {
                    Thread.sleep(50);
                } else {
                    Robolectric.buildService(DealPushMsgService.class, deal).create().startCommand(0, ++handed);
                }
            }
            assertEquals(2, NotificationOperDb.getInstance().getUnreadNotiCountByMsgType("notifi_boobuz"));
            assertEquals(2, awaitNotifications(2).size());

            RecyclerView.Adapter<?> rows = ((RecyclerView) home.findViewById(com.synoria.buz.R.id.recyclerView)).getAdapter();
            int notices = 0;
            for (int i = 0; i < 100 && notices < 2; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                notices = 0;
                for (int row = 0; row < rows.getItemCount(); row++) {
                    notices += rows.getItemViewType(row) == BuzMainAdapter.BUZ_MAIN_TYPE_NOTICE ? 1 : 0;
                }
            }
            assertEquals(2, notices);
        } finally {
            if (push != null) {
                push.destroy();
            }
            if (broker != null) {
                broker.destroy();
                broker.waitFor();
            }
        }
    }

    @Test
    public void foregroundServiceRunsWhileTheAppIsBehindSharingItsLocationAndStopsOnReturn() {
        Message hello = new Message("7@chat.example", Message.Type.chat); // Bob writes first
        hello.setFrom("77@chat.example/phone");
        hello.setBody("Where are you?");
        hello.setProperty("msgType", "msg_type_text");
        hello.setProperty("fromNickName", "Bob");
        new SingleChatMsgListener().processPacket(hello);
        Intent open = new Intent(app, SingleChatActivity.class).putExtra("toUserId", 77L).putExtra("toUserNickname", "Bob");
        ActivityController<SingleChatActivity> chat = Robolectric.buildActivity(SingleChatActivity.class, open).setup();
        GridView more = (GridView) ((ViewGroup) chat.get().findViewById(com.synoria.buz.R.id.chatsendmoreview)).getChildAt(0);
        for (int i = 0; i < more.getCount(); i++) {
            if (((int[]) more.getAdapter().getItem(i))[0] == R.string.sShareLocation) {
                more.performItemClick(null, i, i);
            }
        }
        assertEquals(77, SynoriaApplication.realTimeLocId);

        chat.pause().stop();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN); // the app is no longer seen
        Intent fore = nextStarted(SynoriaForeService.class);
        assertNotNull(fore);
        ServiceController<SynoriaForeService> service = Robolectric.buildService(SynoriaForeService.class, fore).create();
        service.startCommand(0, 1);
        assertTrue(shadowOf(service.get()).getLastForegroundNotification() != null);

        chat.restart().start().resume();
        assertEquals(SynoriaForeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        SynoriaApplication.realTimeLocId = 0; // later tests start with no sharing
    }

    @Test
    public void acceptedOrderPushNotifiesAndTapOpensTheOrderScreen() throws Exception {
        answer = "{\"code\":\"00\",\"userOrder\":{\"orderId\":55,\"state\":12}}";
        push("{\"to\":7,\"msgType\":\"0011\",\"orderId\":55}");
        awaitNotifications(1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(55);

        // The tap reaches ClickPushNotiReceiver, which reads the order again and, with the app
        // not running, starts it on the screen for the order's state.
        notification.contentIntent.send();
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Synoria.class.getName(), started.getComponent().getClassName());
        Intent real = started.getParcelableExtra("realIntent");
        assertEquals(ReceiveOrderInfoActivity.class.getName(), real.getComponent().getClassName());
        assertEquals(55, ((OrderBean) real.getSerializableExtra("orderBean")).getOrderId());
    }

    @Test
    public void certificationPushApprovesThroughCertifyReceiverOrNotifiesRejection() {
        push("{\"to\":7,\"msgType\":\"0000\",\"certify\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SettingUtil.getInstance().getUserCertify());
        assertTrue(SettingUtil.getInstance().isDriverUI());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.sApplyPass), shadowOf(dialog).getMessage().toString());

        push("{\"to\":7,\"msgType\":\"0000\",\"certify\":0}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, SettingUtil.getInstance().getUserCertify());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getNotification(99) != null);
    }
}
