package com.synoria.jobs.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.common.utils.tools.CommonVersionDef;
import com.dorlanor.R;
import com.sun.net.httpserver.HttpServer;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.Synoria;
import com.synoria.services.AppStatusService;
import com.synoria.services.DealPushMsgService;
import com.synoria.services.LocationService;
import com.synoria.services.PushService;
import com.synoria.taxi.activitys.ReceiveOrderInfoActivity;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.utils.ActivityUtils;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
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
        SettingUtil.getInstance().setUserInfo("{\"userId\":7}");
        ActivityUtils.acys.clear(); // no screen of the app is open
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

    /** A push broker on this machine (the MQTT port the service uses) hands one message over. */
    @Test
    public void minuteTickStartsThePushSessionWhoseMessageReachesDealPushMsgService() throws Exception {
        final String payload = "{\"msgType\":\"like boobuz\",\"to\":7}";
        final ServerSocket broker = new ServerSocket(1883, 1, InetAddress.getByName("127.0.0.1"));
        broker.setSoTimeout(10000);
        Thread brokerThread = new Thread(() -> {
            try (Socket client = broker.accept()) {
                client.setSoTimeout(10000);
                DataInputStream in = new DataInputStream(client.getInputStream());
                OutputStream out = client.getOutputStream();
                readPacket(in); // CONNECT
                out.write(new byte[] {0x20, 2, 0, 0});
                byte[] subscribe = readPacket(in);
                String topic = new String(subscribe, 4, subscribe.length - 5, StandardCharsets.UTF_8);
                byte[] t = topic.getBytes(StandardCharsets.UTF_8);
                byte[] p = payload.getBytes(StandardCharsets.UTF_8);
                out.write(new byte[] {0x30, (byte) (2 + t.length + p.length), 0, (byte) t.length});
                out.write(t);
                out.write(p);
                out.flush();
                Thread.sleep(2000);
            } catch (Exception e) {
                // the test's assertion reports a broken session
            }
        });
        brokerThread.start();
        try {
            SettingUtil.getInstance().setMqttHost("127.0.0.1");
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            shadowOf(Looper.getMainLooper()).idle();
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(PushService.class.getName(), start.getComponent().getClassName());
            ServiceController<PushService> push = Robolectric.buildService(PushService.class, start).create();
            push.startCommand(0, 1);

            Intent deal = null;
            for (int i = 0; i < 200 && deal == null; i++) {
                Thread.sleep(50);
                deal = shadowOf(app).getNextStartedService();
            }
            push.destroy();
            assertEquals(DealPushMsgService.class.getName(), deal.getComponent().getClassName());
            assertEquals(payload, deal.getStringExtra("jsonResult"));
        } finally {
            broker.close();
            brokerThread.join(5000);
        }
    }

    private static byte[] readPacket(DataInputStream in) throws Exception {
        in.readUnsignedByte();
        int len = in.readUnsignedByte();
        byte[] body = new byte[len];
        in.readFully(body);
        return body;
    }

    @Test
    public void acceptedOrderPushNotifiesAndTapOpensTheOrderScreen() throws Exception {
        answer = "{\"code\":\"00\",\"userOrder\":{\"orderId\":55,\"state\":12}}";
        push("{\"to\":7,\"msgType\":\"0011\",\"orderId\":55}");
        awaitNotifications();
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

    @Test
    public void pushForAnotherUserIsDropped() throws Exception {
        push("{\"from\":9,\"to\":8,\"nickName\":\"Ann\",\"msgType\":\"like boobuz\",\"createTime\":1234}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, NotificationOperDb.getInstance().getUnreadNotiCountByMsgType("notifi_boobuz"));
    }
}
