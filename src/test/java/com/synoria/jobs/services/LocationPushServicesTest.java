/*
 * Robolectric tests of the app's location, push and status services. Before each test a local HTTP
 * server starts, answering by the last path segment, and every http address field of the two
 * settings classes is pointed at it. The push tests also make a PushBroker, sign in, run the
 * session the login starts, publish JSON pushes, then check notifications, home-screen rows,
 * started activities, saved settings, dialogs and bills. The location tests build LocationService
 * and AppStatusService from the intents the start recorded and drive them through service
 * controllers. After each test the broker, if one was made, and the server are closed.
 */
package com.synoria.jobs.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;

import com.common.utils.tools.CommonVersionDef;
import com.dorlanor.R;
import com.sun.net.httpserver.HttpServer;
import com.synoria.StartAppTest;
import com.synoria.db.BillOperDb;
import com.synoria.db.NotificationOperDb;
import com.synoria.jobs.Screens;
import com.synoria.map.adapters.BuzMainAdapter;
import com.synoria.services.AppStatusService;
import com.synoria.services.LocationService;
import com.synoria.taxi.activitys.ReceiveOrderInfoActivity;
import com.synoria.taxi.bean.OrderBean;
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

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Job 20: location, push and status services as the start and the login run them; pushes go
 * through Debian's mosquitto, started on a free port of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPushServicesTest {
    private HttpServer server;
    /** What the local server answers, by the last part of the path; "01" to anything else. */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Body for any path segment not in answers. It is volatile because the server thread reads it
     * while a test changes it.
     */
    private volatile String answer = "{\"code\":\"01\"}";
    private Application app;
    /**
     * Stays null unless a test signs in with push, which is why tearDown checks it.
     */
    private PushBroker broker;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // A path ending in login.do looks up "login.do"; any other segment gets answer, which
            // is code 01 unless a test replaced it.
            byte[] body = answers.getOrDefault(path.substring(path.lastIndexOf('/') + 1), answer)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            // Closing the body stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Every server address the code reads is pointed at the local server.
        for (Class<?> settings : new Class<?>[] {VersionDef.class, CommonVersionDef.class}) {
            for (Field field : settings.getFields()) {
                // Only non-final String fields whose current value starts with http are changed,
                // so hosts, ports and constants stay as they are. A null field reads as "null" and
                // is skipped.
                if (!Modifier.isFinal(field.getModifiers()) && field.getType() == String.class
                        && String.valueOf(field.get(null)).startsWith("http")) {
                    field.set(null, url);
                }
            }
        }
        VersionDef.XMPP_HOST = "127.0.0.1"; // no chat server: a closed port of this machine
        VersionDef.XMPP_PORT = 9;
        Field instance = HttpServicesImp.class.getDeclaredField("instance"); // made with the old address
        instance.setAccessible(true);
        // With the field cleared, the next use builds a new client from the local address.
        instance.set(null, null);
        // The login answer signs in user 7, the id the tests check and address their pushes to.
        answers.put("login.do", "{\"code\":\"00\",\"id\":7,\"loginId\":\"L7\"}");
        answers.put("getMyselfInfor.do", "{\"code\":\"00\",\"nickName\":\"Ann\",\"image\":\"http://127.0.0.1:1/a.jpg\",\"gender\":2}");
        answers.put("getBoobuzInfor.do", "{\"code\":\"00\",\"visible\":\"1\",\"city\":\"Oslo\",\"avatar\":\"a.jpg\"}");
        answers.put("getPOIInforListV3.action", "{\"code\":1,\"infor\":[{\"photos\":[{}]}]}");
    }

    @After
    public void tearDown() throws Exception {
        if (broker != null) {
            broker.close();
        }
        server.stop(0);
    }

    private List<Notification> awaitNotifications(int count) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Idles until at least count notifications are posted; the list returned may hold more.
        Screens.idleUntil(() -> shadowOf(manager).getAllNotifications().size() >= count);
        return shadowOf(manager).getAllNotifications();
    }

    /** The next service of that type that the app started, passing over the others. */
    private Intent nextStarted(Class<?> type) {
        // Each getNextStartedService call removes an intent, so intents of other types are dropped
        // for good; returns null when none of the type is left.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** From the start, the user signs in; the login starts the push session, which the host runs. */
    private Activity signedInWithPush() throws Exception {
        // Made before the app starts; its session is run only after the login has finished.
        broker = new PushBroker();
        Activity home = StartAppTest.start();
        Screens.logIn(Screens.openLogin(home), "13800000000", "secret1");
        // Id 7 comes from the login.do answer, which shows that the sign-in reached the local
        // server.
        assertEquals(7, SettingUtil.getInstance().getUserId());
        broker.runTheSession();
        return home;
    }

    private void publish(String... messages) throws Exception {
        broker.publish(messages);
    }

    /** Pushes for the signed-in user notify and show on the home screen; a tap marks one read. */
    @Test
    public void pushesPublishedOnTheBrokerNotifyAndShowOnTheHomeScreenOnlyForTheSignedInUser() throws Exception {
        Activity home = signedInWithPush();
        // The third push is addressed to user 8, not to the signed-in user 7, so only two of the
        // three may count.
        publish("{\"from\":9,\"to\":7,\"nickName\":\"Ann\",\"msgType\":\"like boobuz\",\"createTime\":1234}",
                "{\"from\":9,\"to\":7,\"nickName\":\"Ann\",\"msgType\":\"comment boobuz\",\"createTime\":1235}",
                "{\"from\":9,\"to\":8,\"nickName\":\"Ann\",\"msgType\":\"like boobuz\",\"createTime\":1236}");
        // Read straight after publishing, before any idling, so the unread rows are saved by then.
        assertEquals(2, NotificationOperDb.getInstance().getUnreadNotiCountByMsgType("notifi_boobuz"));
        List<Notification> posted = awaitNotifications(2);
        assertEquals(2, posted.size());

        RecyclerView.Adapter<?> rows = ((RecyclerView) home.findViewById(com.synoria.buz.R.id.recyclerView)).getAdapter();
        // A one-slot array lets the lambda write the count that the assertion below reads.
        int[] notices = {0};
        // Notice rows may arrive later, so on each poll the count restarts from zero until exactly
        // two notice-type rows are found.
        Screens.idleUntil(() -> {
            notices[0] = 0;
            for (int row = 0; row < rows.getItemCount(); row++) {
                notices[0] += rows.getItemViewType(row) == BuzMainAdapter.BUZ_MAIN_TYPE_NOTICE ? 1 : 0;
            }
            return notices[0] == 2;
        });
        assertEquals(2, notices[0]);

        // the tap reaches NoticPushReceiver, which marks the row read and opens the sender's card
        shadowOf(app).clearNextStartedActivities();
        // Sending the first notification's content intent stands for the tap; the unread count
        // must drop from 2 to 1.
        posted.get(0).contentIntent.send();
        Screens.idle();
        assertEquals(1, NotificationOperDb.getInstance().getUnreadNotiCountByMsgType("notifi_boobuz"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        // The started intent may wrap the actual one under realIntent; either way, its action must
        // be search_result.
        Intent real = started.hasExtra("realIntent") ? started.getParcelableExtra("realIntent") : started;
        assertEquals("search_result", real.getAction());
    }

    @Test
    public void anAcceptedOrderOpensItsScreenAndCertificationIsApprovedOrRefused() throws Exception {
        signedInWithPush();
        shadowOf(app).clearNextStartedActivities();
        // From here on, any path not in answers returns order 55 in state 12.
        answer = "{\"code\":\"00\",\"userOrder\":{\"orderId\":55,\"state\":12}}"; // the order, read again
        publish("{\"to\":7,\"msgType\":\"0011\",\"orderId\":55}");
        // with the app in front, the accepted order's screen opens at once
        Screens.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ReceiveOrderInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(55, ((OrderBean) started.getSerializableExtra("orderBean")).getOrderId());

        // msgType 0000 with certify 1 must set the certify setting to 1, turn on the driver
        // interface and show the pass dialog.
        publish("{\"to\":7,\"msgType\":\"0000\",\"certify\":1}");
        assertEquals(1, SettingUtil.getInstance().getUserCertify());
        assertTrue(SettingUtil.getInstance().isDriverUI());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.sApplyPass), shadowOf(dialog).getMessage().toString());

        // certify 0 must set the setting back to 0 and post notification id 99.
        publish("{\"to\":7,\"msgType\":\"0000\",\"certify\":0}");
        assertEquals(0, SettingUtil.getInstance().getUserCertify());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(99));
    }

    /** A fare paid while the app is in the background is still booked as the driver's income. */
    @Test
    public void aFarePaidWhileTheAppIsInTheBackgroundIsBookedAsIncome() throws Exception {
        signedInWithPush();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN); // the user leaves the app
        // Order 56 is paid at 12.5. That value is exact in a float, so the bill is compared with a
        // delta of 0.
        answer = "{\"code\":\"00\",\"userOrder\":{\"orderId\":56,\"state\":71,\"price\":12.5}}";
        publish("{\"to\":7,\"msgType\":\"0014\",\"orderId\":56}");
        // Waits until the bill for user 7 has been written by the push handling.
        Screens.idleUntil(() -> BillOperDb.getInstance().getBillInfoByUserId(7).size() > 0);
        assertEquals(1, BillOperDb.getInstance().getBillInfoByUserId(7).size());
        assertEquals(12.5f, BillOperDb.getInstance().getBillInfoByUserId(7).get(0).getValue(), 0);
    }

    @Test
    public void statusServiceTurnsTheLocationServicesGpsOffWhenNoMapIsInFront() throws Exception {
        StartAppTest.start(); // the start runs the location and status services
        // The start only records the service intents; the controller builds the service from the
        // recorded intent and runs its lifecycle.
        ServiceController<LocationService> location =
                Robolectric.buildService(LocationService.class, nextStarted(LocationService.class)).create();
        location.startCommand(0, 1);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The first start command must register exactly one GPS listener.
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        // Once a second the status service checks the screen in front: with the home screen and
        // no navigation it asks the location service to stop GPS.
        ServiceController<AppStatusService> status =
                Robolectric.buildService(AppStatusService.class, nextStarted(AppStatusService.class)).create();
        status.startCommand(0, 1);
        Intent gps = null;
        // Polls up to 60 times, 50 ms apart (about three seconds), for the status service to send
        // the location service a new intent.
        for (int i = 0; i < 60 && gps == null; i++) {
            Thread.sleep(50);
            gps = nextStarted(LocationService.class);
        }
        status.withIntent(new Intent("action stop")).startCommand(0, 2);
        assertEquals("action stop gps", gps.getAction());
        // Delivering the recorded stop-GPS intent to the location service must remove its GPS
        // listener.
        location.withIntent(gps).startCommand(0, 2);
        assertEquals(0, shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void firstGpsFixIsBroadcastAndReportsTheLocatedCity() throws Exception {
        StartAppTest.start();
        Robolectric.buildService(LocationService.class, nextStarted(LocationService.class)).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(1000);
        // The fix at latitude 48.85, longitude 2.35, time 1000 is delivered through the shadow
        // location manager as a GPS update.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Screens.idle();

        assertTrue(LocationService.bLocated);
        assertTrue(SynoriaApplication.isPositionSuccess);
        Intent position = null;
        boolean located = false;
        // Keeps the last position broadcast; location_success counts if it was sent at any point.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.synoria.action.service.position".equals(sent.getAction())) {
                position = sent;
            }
            located |= "location_success".equals(sent.getAction());
        }
        // Latitude is compared within 1e-9, and gpsstatude uses a default of -1, so a missing
        // extra fails the check against 1.
        assertEquals(48.85, position.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(1, position.getIntExtra("gpsstatude", -1));
        assertTrue(located);
    }
}
