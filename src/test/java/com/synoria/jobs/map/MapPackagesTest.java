/*
 * Drives the offline-map screens from the app's start against a local HTTP server that serves a
 * version file, zipped packages, an expiry list and a price list, and records each file name it is
 * asked for. openDownloadScreen resets the static download state, starts the app and opens the
 * download screen. chooseMap taps through the world list; downloadUntil feeds each started
 * MapDownloadService intent into one service instance until a condition holds; downloadedMaps
 * reads the installed list. idleUntil is public and static and is also used by AppUpdateTest.
 */
package com.synoria.jobs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.download.DownloadMapUtils;
import com.common.download.MapDownloadService;
import com.common.utils.tools.CommonVersionDef;
import com.sun.net.httpserver.HttpServer;
import com.synoria.CTopWnd;
import com.synoria.ShadowCTopWnd;
import com.synoria.StartAppTest;
import com.synoria.bean.MapPackageInfoBean;
import com.synoria.jobs.Screens;
import org.robolectric.shadows.StorageVolumeBuilder;
import com.synoria.db.MapExpireTimeOperDb;
import com.synoria.map.MapPurchaseActivity;
import com.synoria.map.bean.MapPriceBean;
import com.synoria.utils.SynoriaApplication;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Job 3: offline map packages: download from the (local) map server, update, move to the SD card. */
@RunWith(RobolectricTestRunner.class)
public class MapPackagesTest {

    /**
     * Lists maps 101, 102 and 301 at version 7 and the base package at version 3; files holds zips
     * only for the base package, 101 and 102, so a download of 301 gets a 404.
     */
    public static final String VERSION_FILE = "{\"versioninfo\":{\"appversion\":{\"-value\":\"0\"},"
            + "\"basepackageversion_buzz\":{\"-value\":\"3\"},\"checknewversion_buzz\":{\"-value\":\"0\"},"
            + "\"updateinfo\":{},\"maps\":{\"map\":[{\"-id\":\"101\",\"-version\":\"7\",\"-navsize\":\"1\"},"
            + "{\"-id\":\"102\",\"-version\":\"7\",\"-navsize\":\"1\"},{\"-id\":\"301\",\"-version\":\"7\",\"-navsize\":\"1\"}]}}}";

    private HttpServer server;
    /** What the local file and purchase server holds, by the end of the path; anything else is 404. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * The last path segment of every request, for example updatePurchaseRecord.do for
     * /x/updatePurchaseRecord.do; the purchase test checks that this name is never asked for.
     */
    private final Map<String, Boolean> asked = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        // Keys are matched against the end of the request path. The zip keys start with a slash,
        // so only a file named exactly -1-3.zip or 101-7.zip matches them; the .do and json keys
        // match at any depth.
        files.put("Version_13.json", VERSION_FILE.getBytes(StandardCharsets.UTF_8));
        // Each zip holds one version file whose content equals the version the version file lists:
        // 3 for the base package and 7 for maps 101 and 102. The tests wait for
        // getNativeMapVersion to reach that 7.
        files.put("/-1-3.zip", zipOf("1/base.version", "3"));
        files.put("/101-7.zip", zipOf("101/package.version", "7"));
        files.put("/102-7.zip", zipOf("102/package.version", "7"));
        // An expiry reply with code 00 and an empty data array.
        files.put("queryExpireTime.do", "{\"code\":\"00\",\"eType\":1,\"data\":[]}".getBytes(StandardCharsets.UTF_8));
        // Builds twenty price entries, ids 1 to 20, each priced at its id plus 0.5 and joined by
        // commas: id 1 gives {"id":1,"price":1.5} and id 2 appends ,{"id":2,"price":2.5}.
        StringBuilder prices = new StringBuilder();
        for (int id = 1; id <= 20; id++) {
            prices.append(id > 1 ? "," : "").append("{\"id\":").append(id).append(",\"price\":").append(id + 0.5).append('}');
        }
        files.put("queryPrice.do", ("{\"code\":\"00\",\"infor\":[" + prices + "]}").getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Recorded before the lookup, so requests that end in a 404 are recorded too.
            asked.put(path.substring(path.lastIndexOf('/') + 1), true);
            byte[] body = null;
            // Every entry is checked and a later match replaces an earlier one; a path that no key
            // ends with leaves body null.
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                body = path.endsWith(file.getKey()) ? file.getValue() : body;
            }
            // the server names the file it sends
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + path.substring(path.lastIndexOf('/') + 1) + "\"");
            // A length of -1 tells HttpServer there is no body, so a 404 is sent without one and
            // the write below sends nothing.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body == null ? new byte[0] : body);
            }
        });
        server.start();
        // The base URL uses the port the system picked, and the static URLs point version, package
        // and purchase requests here before the app starts.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        CommonVersionDef.VERSION_FILE_URL = base + "Version_13.json";
        CommonVersionDef.DOWNLOADURL = VersionDef.DOWNLOADURL = base;
        VersionDef.MAPPURCHASEURL = base;
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Builds, in memory, a zip with a single entry named name that holds content as UTF-8; closing
     * the stream before toByteArray writes the zip's end records.
     */
    static byte[] zipOf(String name, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * Each round first checks done, then advances the main looper by 100 ms of simulated time and
     * sleeps 50 ms of real time so background threads can progress. It stops after 300 rounds,
     * about 30 s simulated and 15 s real, without failing, so callers that need the condition must
     * assert it afterwards.
     */
    public static void idleUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked, so idleUntil and its callers need no throws
                // clause.
                throw new IllegalStateException(e);
            }
        }
    }

    /** From the start: home, menu, offline maps, once the start has read the server's version file. */
    public static MapDownloadActivity openDownloadScreen() {
        // a new process: no version file or world list read yet, no download queued or waiting
        CommonApplication.apkVersionInfo = null;
        CommonApplication.allWordCity = CommonApplication.showWordCity = null;
        // Pending retry tasks are cancelled before the list is cleared, so none of them fires
        // later into another test.
        for (TimerTask retry : CommonApplication.downloadFailedList) {
            retry.cancel();
        }
        CommonApplication.downloadFailedList.clear();
        CommonApplication.downloadQueue.clear();
        CommonApplication.downloadingQueue.clear();
        CommonApplication.waittingQueue.clear();
        Activity home = StartAppTest.start();
        // The download screen is opened only once apkVersionInfo has been set from the served
        // version file.
        idleUntil(() -> CommonApplication.apkVersionInfo != null);
        home.findViewById(com.synoria.buz.R.id.btnMenuView).performClick();
        home.findViewById(com.synoria.buz.R.id.buz_map_download_view).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MapDownloadActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric does not launch the started activity, so it is built from the recorded
        // intent and taken through setup.
        MapDownloadActivity screen = Robolectric.buildActivity(MapDownloadActivity.class, next).setup().get();
        // One simulated second lets work the screen posted while starting run before the screen is
        // returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    /** Taps the continent, the country and the map in the download page's world list. */
    private static void chooseMap(MapDownloadActivity screen, String continent, String country, String map) {
        // Page 0 of the screen's fragments holds the world list; downloadedList reads page 1, and
        // the update test reads page 2.
        Fragment page = screen.getSupportFragmentManager().getFragments().get(0);
        ExpandableListView world = page.getView().findViewById(com.common.utils.R.id.downloading_expand_listView);
        ExpandableListAdapter places = world.getExpandableListAdapter();
        for (int g = 0; g < places.getGroupCount(); g++) {
            // Group views are made fresh from the adapter only to read their titles.
            View group = places.getGroupView(g, world.isGroupExpanded(g), null, world);
            if (!continent.equals(text(group, com.common.utils.R.id.state_title))) {
                continue;
            }
            // A group click toggles the group, so it is clicked only when collapsed; clicking an
            // open group would close it.
            if (!world.isGroupExpanded(g)) {
                world.performItemClick(group, world.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
            }
            for (int c = 0; c < places.getChildrenCount(g); c++) {
                View countryRow = places.getChildView(g, c, false, null, world);
                if (!country.equals(text(countryRow, com.common.utils.R.id.country_title))) {
                    continue;
                }
                ListView maps = countryRow.findViewById(com.common.utils.R.id.country_listview);
                // Likewise, the country row is clicked only while its map list is hidden.
                if (maps.getVisibility() != View.VISIBLE) {
                    countryRow.performClick();
                }
                for (int m = 0; m < maps.getAdapter().getCount(); m++) {
                    View row = maps.getAdapter().getView(m, null, maps);
                    if (map.equals(text(row, com.common.utils.R.id.city_name))) {
                        // The latest dialog before and after the tap are compared: only a new
                        // AlertDialog is accepted with its positive button, and the looper is then
                        // idled so its action runs. A tap that shows no dialog leaves the two
                        // equal, and nothing more is clicked.
                        Dialog before = ShadowDialog.getLatestDialog();
                        row.performClick();
                        Dialog mobileData = ShadowDialog.getLatestDialog();
                        if (mobileData != before && mobileData instanceof AlertDialog) {
                            ((AlertDialog) mobileData).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                            shadowOf(Looper.getMainLooper()).idle();
                        }
                        return;
                    }
                }
            }
        }
        // Reached when the continent, the country or the map title is not found.
        throw new AssertionError(map + " is not in the list");
    }

    /**
     * Fails with an exception if id is absent from row or is not a TextView.
     */
    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs the download service that the app starts (the host's part) until done holds. */
    private static void downloadUntil(java.util.function.BooleanSupplier done) {
        // A one-element array lets the lambda keep the controller between rounds. The first
        // MapDownloadService intent creates the service, and every later one, in this round or a
        // later one, goes to that same instance.
        ServiceController<MapDownloadService>[] service = new ServiceController[1];
        idleUntil(() -> {
            Intent start;
            // Drains every started service each round; intents for other services are discarded.
            while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (!MapDownloadService.class.getName().equals(start.getComponent().getClassName())) {
                    continue;
                }
                if (service[0] == null) {
                    service[0] = Robolectric.buildService(MapDownloadService.class, start).create();
                }
                service[0].withIntent(start).startCommand(0, 1);
            }
            return done.getAsBoolean();
        });
        // Fails the test when idleUntil ran out of rounds before done held.
        assertTrue(done.getAsBoolean());
    }

    public static ListView downloadedList(MapDownloadActivity screen) {
        Fragment page = screen.getSupportFragmentManager().getFragments().get(1);
        return page.getView().findViewById(com.common.utils.R.id.downloaded_list_view);
    }

    private static List<String> downloadedMaps(MapDownloadActivity screen) {
        ListView list = downloadedList(screen);
        List<String> maps = new ArrayList<>();
        // Header and footer rows are skipped so only map rows are read, each as country/map, for
        // example France/Provence.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            maps.add(text(row, com.common.utils.R.id.country_name) + "/" + text(row, com.common.utils.R.id.city_name));
        }
        return maps;
    }

    @Test
    public void mapsChosenInTheWorldListAreInstalledAndTheirBuyButtonListsOffersThatEndUnpaid() {
        MapDownloadActivity screen = openDownloadScreen();
        // The first map also brings the base package, which is checked after its download.
        chooseMap(screen, "Europe", "France", "Ile-de-France");
        downloadUntil(() -> DownloadMapUtils.getNativeMapVersion(101) == 7);
        assertTrue(DownloadMapUtils.isBasePackageDownloaded());
        chooseMap(screen, "Europe", "France", "Provence");
        downloadUntil(() -> DownloadMapUtils.getNativeMapVersion(102) == 7);
        // Waits for the downloaded page to show both installs before their order is compared.
        idleUntil(() -> downloadedMaps(screen).size() == 2);
        assertEquals("[France/Ile-de-France, France/Provence]", downloadedMaps(screen).toString());

        // the server lacks Bavaria altogether, and lists Kanto without its file
        chooseMap(screen, "Europe", "Germany", "Bavaria");
        // The failure is detected when the latest toast's text matches sDownloadFail.
        downloadUntil(() -> screen.getString(com.common.utils.R.string.sDownloadFail).equals(ShadowToast.getTextOfLatestToast()));
        chooseMap(screen, "Asia", "Japan", "Kanto");
        // The downloading row is found by map id 301, and its state text is watched until it shows
        // the try-again string.
        TextView kanto = CommonApplication.mapDownloadingContainer.findViewById(301)
                .findViewById(com.common.utils.R.id.downloading_state_text);
        downloadUntil(() -> screen.getString(com.common.utils.R.string.download_failed_try_again).equals(kanto.getText().toString()));
        assertFalse(DownloadMapUtils.isMapDownloaded(201) || DownloadMapUtils.isMapDownloaded(301));

        ListView list = downloadedList(screen);
        // Taps buy on the first map row of the downloaded list, France/Ile-de-France, the first of
        // the two installed.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(com.common.utils.R.id.buy_map_btn).performClick();
        // Waits until an activity start has been recorded, then builds that activity from its
        // intent.
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        MapPurchaseActivity purchase = Robolectric.buildActivity(MapPurchaseActivity.class, next).setup().get();
        ListView offers = purchase.findViewById(com.synoria.buz.R.id.mlistview);
        // Waits until the offer list has an adapter with at least one row.
        idleUntil(() -> offers.getAdapter() != null && offers.getAdapter().getCount() > 0);

        // France: three offers for the country, three for its country group, two for the group's traffic
        assertEquals(8, offers.getAdapter().getCount());
        MapPriceBean single = (MapPriceBean) offers.getAdapter().getItem(0);
        assertEquals("country_7000000", single.getPackageId());
        assertTrue(single.isbCanBuy());
        // The expiry held before the tap is kept as text so it can be compared afterwards.
        String before = Arrays.toString(MapExpireTimeOperDb.getInstance().getExpireTimeByCountryId(7000000, true));
        offers.performItemClick(offers.getAdapter().getView(0, null, offers), 0, 0);
        int[] waited = {0};
        // Waits until the purchase record request arrives or 20 rounds, about 2 s simulated, have
        // passed, whichever comes first; the next assertion then shows that it never arrived.
        idleUntil(() -> ++waited[0] > 20 || asked.containsKey("updatePurchaseRecord.do"));
        assertFalse(asked.containsKey("updatePurchaseRecord.do"));
        // unpaid: France's expiry stays as it was (the database outlives a test)
        assertEquals(before, Arrays.toString(MapExpireTimeOperDb.getInstance().getExpireTimeByCountryId(7000000, true)));
    }

    /** The engine stand-in with a map that any word finds: Provence. */
    @Implements(CTopWnd.class)
    public static class PackageSearchEngine extends ShadowCTopWnd {
        /**
         * Replaces CTopWnd's static keyword search: any key, including the Pro and Prov typed
         * below, returns one package, id 102 named Provence, so the result list always holds one
         * row.
         */
        @Implementation
        public static MapPackageInfoBean[] SearchPackageByKeyword(String szKey) {
            MapPackageInfoBean provence = new MapPackageInfoBean();
            provence.m_nPackageId = 102;
            provence.m_packageName = "Provence";
            return new MapPackageInfoBean[] {provence};
        }
    }

    @Test
    @Config(shadows = PackageSearchEngine.class)
    public void aRowTappedWhileTheNextLetterIsSearchedWaitsForItsResults() {
        MapDownloadActivity screen = openDownloadScreen();
        EditText search = screen.findViewById(com.dorlanor.R.id.search_edit);
        ListView results = screen.findViewById(com.synoria.buz.R.id.search_result_listview);
        search.setText("Pro");
        idleUntil(() -> results.getChildCount() == 1);
        View row = results.getChildAt(0);
        // The row's centre is taken before the text changes, in the result list's coordinates.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // the row is tapped while the engine still searches for the longer word
        Looper engine = SynoriaApplication.msgloopthread.getLooper();
        // Pausing the engine's looper keeps the search for Prov queued, so the tap lands while the
        // list still shows the results for Pro.
        shadowOf(engine).pause();
        search.append("v");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A down at time 0 and an up at 10 ms on the same point make a tap on the row.
        results.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        results.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Unpausing lets the queued search run; the test then waits for the list to hold one row
        // again and checks that it is Provence.
        shadowOf(engine).unPause();
        idleUntil(() -> results.getChildCount() == 1);
        assertEquals("Provence", text(results.getChildAt(0), com.common.utils.R.id.city_name));
    }

    @Test
    public void anOutdatedPackageIsOfferedForUpdateAndReplaced() throws Exception {
        // installed by an earlier version of the app: the base package and version 6 of a map
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data/com.synoria.worldlist");
        // Folder 1 is created empty beside folder 0, which gets map 101 with a package.version of
        // 6, one below the 7 in the version file.
        new File(data, "1").mkdirs();
        File installed = new File(data, "0/101");
        installed.mkdirs();
        Files.write(new File(installed, "package.version").toPath(), "6".getBytes(StandardCharsets.UTF_8));
        MapDownloadActivity screen = openDownloadScreen();
        // Page 2 is the updates list; its first row after the headers carries the update button
        // for map 101.
        ListView updates = screen.getSupportFragmentManager().getFragments().get(2).getView()
                .findViewById(com.common.utils.R.id.downloaded_list_view);
        View row = updates.getAdapter().getView(updates.getHeaderViewsCount(), null, updates);
        row.findViewById(com.common.utils.R.id.update_map_btn).performClick();
        // The update is done when the installed version reads 7, which comes from /101-7.zip.
        downloadUntil(() -> DownloadMapUtils.getNativeMapVersion(101) == 7);
    }

    @Test
    public void theMapsMoveToTheSdCard() throws Exception {
        // the phone has an SD card beside its storage, where an earlier version installed a map
        File inner = Environment.getExternalStorageDirectory();
        // A folder in the app's cache directory is registered below as a removable, mounted
        // volume.
        File sd = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sd");
        sd.mkdirs();
        android.os.storage.StorageManager volumes = (android.os.storage.StorageManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.STORAGE_SERVICE);
        shadowOf(volumes).addStorageVolume(new StorageVolumeBuilder("sd", sd, "SD card", android.os.Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        // The inner storage and the card get the same StatFs figures: 1000 blocks, with 900 free
        // and 900 available.
        ShadowStatFs.registerStats(inner, 1000, 900, 900);
        ShadowStatFs.registerStats(sd, 1000, 900, 900);
        // The data path relative to each storage root, under the app's package name; the map is
        // written below inner storage and is expected under the card at the same relative path.
        String data = "/Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/";
        File map = new File(inner, data + "0/101/package.version");
        map.getParentFile().mkdirs();
        Files.write(map.toPath(), "7".getBytes(StandardCharsets.UTF_8));

        // from the start: the map, its settings, the storage entry
        com.synoria.map.MapActivity mapScreen = Screens.openMap();
        Screens.click(mapScreen, mapScreen.getString(com.dorlanor.R.string.sPreference));
        com.synoria.map.NewSetActivity settings = Screens.next(mapScreen, com.synoria.map.NewSetActivity.class).get();
        ChangeStorageActivity storage = Screens.tap(settings, com.synoria.buz.R.id.storage_changed_layout, ChangeStorageActivity.class);
        storage.findViewById(com.synoria.buz.R.id.sd_storage_layout).performClick();
        // Accepts the confirmation dialog that the tap on the SD card entry raises.
        ShadowDialog.getLatestDialog().findViewById(com.synoria.buz.R.id.confirm).performClick();
        File moved = new File(sd, data + "0/101/package.version");
        // Waits until the move flag is cleared, then checks that the file exists on the card and
        // is gone from inner storage.
        idleUntil(() -> !SynoriaApplication.isChangeStoragePosition);
        assertTrue(moved.exists());
        assertFalse(map.exists());
    }
}
