package com.synoria.jobs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.common.CommonApplication;
import com.common.utils.tools.CommonVersionDef;
import com.sun.net.httpserver.HttpServer;
import android.view.View;

import com.synoria.map.UpdateApkActivity;
import com.synoria.map.Utils;
import com.synoria.worldlist.download.UpdateApkService;
import com.common.callback.SetVersionCodeCallBack;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.MapDownloadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** Job 19: the version file from the (local) server offers the app update. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private static final String VERSION_FILE = "{\"versioninfo\":{\"appversion\":{\"-value\":\"999999\"},"
            + "\"basepackageversion_buzz\":{\"-value\":\"3\"},\"checknewversion_buzz\":{\"-value\":\"1\"},"
            + "\"updateinfo\":{\"language\":[{\"-type\":\"en\",\"-content\":\"Faster maps\"}]},"
            + "\"maps\":{\"map\":[{\"-id\":\"101\",\"-version\":\"7\",\"-navsize\":\"12\"}]}}}";

    private static final byte[] APK = "PK-new-build".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith(".apk") ? APK
                    : VERSION_FILE.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        CommonVersionDef.VERSION_FILE_URL = base + "Version_13.json";
        CommonVersionDef.DOWNLOADURL = VersionDef.DOWNLOADURL = base;
        VersionDef.NEW_APK_URL = base + "new.apk";
        String root = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getAbsolutePath();
        com.synoria.map.Utils.setConfig("storageDiskBoobuz", root);
        CommonApplication.keyDownloadStorageRoot = root;
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheUpdate() {
        final AtomicReference<Boolean> fetched = new AtomicReference<>();
        Tools.setVersionCode(new SetVersionCodeCallBack() {
            @Override
            public void setVersion(boolean isSuccess) {
                fetched.set(isSuccess);
            }
        });
        MapPackagesTest.idleUntil(() -> fetched.get() != null);
        assertEquals(Boolean.TRUE, fetched.get());
        assertEquals(999999, CommonApplication.apkVersionInfo.getApkVersion());

        MapDownloadActivity maps = Robolectric.buildActivity(MapDownloadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapDownloadActivity.class)).setup().get();
        Tools.checkNewVersion(maps);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(maps).getNextStartedActivity();
        assertEquals(UpdateApkActivity.class.getName(), next.getComponent().getClassName());
        UpdateApkActivity update = Robolectric.buildActivity(UpdateApkActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, update.findViewById(com.synoria.buz.R.id.delete_map_notice).getVisibility());

        update.findViewById(com.synoria.buz.R.id.update_now).performClick();
        Intent service = shadowOf(update).getNextStartedService();
        assertEquals(UpdateApkService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdateApkService.class, service).create().startCommand(0, 1);
        final File apk = new File(Utils.getUnZipTempPath() + "Update1.apk");
        MapPackagesTest.idleUntil(apk::exists);
        assertEquals(APK.length, apk.length());
        assertTrue(update.isFinishing());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
