package com.synoria.jobs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.download.DownloadMapUtils;
import com.common.download.MapDownloadService;
import com.common.download.ParseJson;
import com.common.fragments.MapDownloadingFragment;
import com.common.utils.tools.CommonVersionDef;
import com.sun.net.httpserver.HttpServer;
import com.synoria.map.StorageManager;
import com.synoria.map.Utils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.ChangeStorageActivity;
import com.synoria.worldlist.MapDownloadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Job 3: offline map packages: download from the (local) map server, update, move to the SD card. */
@RunWith(RobolectricTestRunner.class)
public class MapPackagesTest {

    static final String VERSION_FILE = "{\"versioninfo\":{\"appversion\":{\"-value\":\"0\"},"
            + "\"basepackageversion_buzz\":{\"-value\":\"3\"},\"checknewversion_buzz\":{\"-value\":\"0\"},"
            + "\"updateinfo\":{},\"maps\":{\"map\":[{\"-id\":\"101\",\"-version\":\"7\",\"-navsize\":\"1\"}]}}}";

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        final byte[] zip = zipOf("101/package.version", "7");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith("/101-7.zip") ? zip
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
        String root = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getAbsolutePath();
        CommonApplication.keyDownloadStorageRoot = root;
        // the engine's data folder as installed with the base package: maps in 0, base data in 1
        new File(DownloadMapUtils.get0FolderPath()).mkdirs();
        new File(DownloadMapUtils.getBasePackagePath() + "1").mkdirs();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    static byte[] zipOf(String name, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    static void idleUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private ActivityController<MapDownloadActivity> controller;

    /** The start's part (city list, version file), then the download screen. */
    private MapDownloadActivity openDownloadScreen() {
        ParseJson.getTotalCity(CommonApplication.keyDownloadStorageRoot, SettingUtil.getInstance().getLanguage());
        final boolean[] fetched = {false};
        Tools.setVersionCode(ok -> fetched[0] = ok);
        idleUntil(() -> fetched[0]);
        assertEquals("7", DownloadMapUtils.getDownloadMapPackageVersion(101));
        controller = Robolectric.buildActivity(MapDownloadActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller.get();
    }

    private static void runTheDownloadService() {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MapDownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MapDownloadService.class, service).create().startCommand(0, 1);
        idleUntil(() -> DownloadMapUtils.getNativeMapVersion(101) == 7);
        assertEquals(7, DownloadMapUtils.getNativeMapVersion(101));
    }

    private static ListView listOf(Fragment page) {
        return page.getView().findViewById(com.common.utils.R.id.downloaded_list_view);
    }

    private static View firstRow(ListView list) {
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    @Test
    public void aPackageChosenInTheListIsDownloadedAndInstalled() {
        MapDownloadActivity screen = openDownloadScreen();
        List<Fragment> pages = screen.getSupportFragmentManager().getFragments();
        ((MapDownloadingFragment) pages.get(0)).getClickInfo(101);
        runTheDownloadService();

        controller.pause().resume();
        View row = firstRow(listOf(pages.get(1)));
        assertEquals("Ile-de-France", ((TextView) row.findViewById(com.common.utils.R.id.city_name)).getText().toString());
        assertEquals("France", ((TextView) row.findViewById(com.common.utils.R.id.country_name)).getText().toString());
    }

    @Test
    public void anOutdatedPackageIsOfferedForUpdateAndReplaced() throws Exception {
        File installed = new File(DownloadMapUtils.get0FolderPath() + "101");
        installed.mkdirs();
        Files.write(new File(installed, "package.version").toPath(), "6".getBytes(StandardCharsets.UTF_8));
        MapDownloadActivity screen = openDownloadScreen();
        List<Fragment> pages = screen.getSupportFragmentManager().getFragments();
        View row = firstRow(listOf(pages.get(2)));
        row.findViewById(com.common.utils.R.id.update_map_btn).performClick();
        runTheDownloadService();
    }


    @Test
    public void theMapsMoveToTheSdCard() throws Exception {
        File inner = new File(RuntimeEnvironment.getApplication().getCacheDir(), "inner");
        File sd = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sd");
        String data = "/Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/";
        File map = new File(inner, data + "0/101/package.version");
        map.getParentFile().mkdirs();
        Files.write(map.toPath(), "7".getBytes(StandardCharsets.UTF_8));
        sd.mkdirs();
        StorageManager.paths = new String[] {inner.getPath(), sd.getPath()};
        StorageManager.count = 2;
        ShadowStatFs.registerStats(inner, 1000, 900, 900);
        ShadowStatFs.registerStats(sd, 1000, 900, 900);
        Utils.setConfig("storageDiskBoobuz", inner.getPath());
        SettingUtil.getInstance().putSelectPos(0);

        ChangeStorageActivity storage = Robolectric.buildActivity(ChangeStorageActivity.class).setup().get();
        storage.findViewById(com.synoria.buz.R.id.sd_storage_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.synoria.buz.R.id.confirm).performClick();
        File moved = new File(sd, data + "0/101/package.version");
        idleUntil(() -> !SynoriaApplication.isChangeStoragePosition);
        assertTrue(moved.exists());
        assertFalse(map.exists());
    }
}
