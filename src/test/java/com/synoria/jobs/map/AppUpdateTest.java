/*
 * Runs the app from its start against an in-process HTTP server and follows the update path end to
 * end. The start reads the served version file, and the map screen's GPS prompt leads to the
 * update offer. Accepting the offer opens the update screen, whose button starts the download
 * service; that service saves the served APK and hands it to the installer. The server and the
 * static download URLs are set before each test and the server is stopped after it, so each test
 * gets its own free port.
 */
package com.synoria.jobs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.common.CommonApplication;
import com.common.utils.tools.CommonVersionDef;
import com.sun.net.httpserver.HttpServer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.StartAppTest;
import com.synoria.map.MapActivity;
import com.synoria.map.UpdateApkActivity;
import com.synoria.map.Utils;
import com.synoria.worldlist.download.UpdateApkService;
import com.synoria.utils.VersionDef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Job 19: the version file from the (local) server offers the app update. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /**
     * The served version file; the test waits until the parsed apkVersionInfo reports its
     * appversion, 999999, before it drives the screens.
     */
    private static final String VERSION_FILE = "{\"versioninfo\":{\"appversion\":{\"-value\":\"999999\"},"
            + "\"basepackageversion_buzz\":{\"-value\":\"3\"},\"checknewversion_buzz\":{\"-value\":\"1\"},"
            + "\"updateinfo\":{\"language\":[{\"-type\":\"en\",\"-content\":\"Faster maps\"}]},"
            + "\"maps\":{\"map\":[{\"-id\":\"101\",\"-version\":\"7\",\"-navsize\":\"12\"}]}}}";

    /**
     * Body served for any path ending in .apk; the downloaded file's length is compared with this
     * array's length, 12 bytes.
     */
    private static final byte[] APK = "PK-new-build".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the ending of the path decides the body: a request for /new.apk gets the APK
            // bytes, and /Version_13.json or any other path gets the version file.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".apk") ? APK
                    : VERSION_FILE.getBytes(StandardCharsets.UTF_8);
            // The length is known before writing, so the response is sent with a fixed length
            // rather than chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The app reads these static URLs, so setting them before the app starts sends every
        // version and download request to this server.
        CommonVersionDef.VERSION_FILE_URL = base + "Version_13.json";
        CommonVersionDef.DOWNLOADURL = VersionDef.DOWNLOADURL = base;
        VersionDef.NEW_APK_URL = base + "new.apk";
    }

    @After
    public void stopServer() {
        // Stops at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheUpdate() {
        Activity home = StartAppTest.start();
        // the start reads the server's version file
        MapPackagesTest.idleUntil(() -> CommonApplication.apkVersionInfo != null
                && CommonApplication.apkVersionInfo.getApkVersion() == 999999);
        // the phone's GPS is off
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // GPS was switched off just above, so opening the map raises a dialog asking to turn it
        // on; Robolectric does not launch the map itself, so it is built from the intent the home
        // screen recorded.
        home.findViewById(com.synoria.buz.R.id.map_img).performClick();
        MapActivity map = Robolectric.buildActivity(MapActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // the map asks to turn GPS on, and the answer brings the update offer
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                map.getString(com.synoria.buz.R.string.sCancel)));
        // The alert shown after the GPS dialog is cancelled is the update offer.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued work so that the click's activity start gets recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(UpdateApkActivity.class.getName(), next.getComponent().getClassName());
        UpdateApkActivity update = Robolectric.buildActivity(UpdateApkActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, update.findViewById(com.synoria.buz.R.id.delete_map_notice).getVisibility());

        // Services begun by the app's start would otherwise come first from getNextStartedService.
        shadowOf(update).clearStartedServices(); // the ones the start began
        update.findViewById(com.synoria.buz.R.id.update_now).performClick();
        Intent service = shadowOf(update).getNextStartedService();
        assertEquals(UpdateApkService.class.getName(), service.getComponent().getClassName());
        // Robolectric records the start but does not run the service, so it is created here and
        // given one start command with start id 1.
        Robolectric.buildService(UpdateApkService.class, service).create().startCommand(0, 1);
        final File apk = new File(Utils.getUnZipTempPath() + "Update1.apk");
        // The download runs off the main thread; idleUntil keeps advancing the looper and sleeping
        // until the file appears or its round limit is reached.
        MapPackagesTest.idleUntil(apk::exists);
        assertEquals(APK.length, apk.length());
        assertTrue(update.isFinishing());
        // The installer is started from the application context, so its intent is read from the
        // application's shadow rather than from the update screen's.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /**
     * Depth-first search from view: the first TextView whose text equals text is clicked and the
     * click's result is returned. A match whose click returns false lets the parent go on to the
     * following siblings. Returns false when nothing matches, including when view is neither a
     * TextView nor a ViewGroup.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
