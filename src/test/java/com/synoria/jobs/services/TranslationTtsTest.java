/*
 * Exercises, under Robolectric, the app's speech and translation paths: the engine's speaker
 * backed by the shadowed device text-to-speech, the information screen's voice button, voice
 * packages fetched after a language change, and translation started with the stored key. Before
 * each test the app's service addresses are set to a closed local port. Only the voice package
 * test gets real answers, from its own HTTP server on a free port. Tests click views and then idle
 * the engine's message-loop looper and the main looper in turn, because work posted to one often
 * posts back to the other. Download queues and city lists in CommonApplication are static and
 * outlive a test, so restart clears them before starting the app again.
 */
package com.synoria.jobs.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.DownloadInfo;
import com.common.download.DownloadTTSService;
import com.common.download.DownloadTTSUtils;
import com.common.utils.tools.CommonSettingUtil;
import com.common.utils.tools.CommonVersionDef;
import com.common.utils.youdao.YouDaoTranslate;
import com.common.utils.youdao.YouDaoTranslateListener;
import com.synoria.CTopWnd;
import com.synoria.StartAppTest;
import com.synoria.jobs.Screens;
import com.synoria.jobs.map.MapPackagesTest;
import com.synoria.jobs.places.PlacesTest;
import org.robolectric.annotation.Config;
import com.synoria.map.InformationActivity;
import com.synoria.map.LanguageActivity;
import com.synoria.map.SearchChildActivity;
import com.synoria.utils.SynoriaApplication;
import com.synoria.worldlist.MapDownloadActivity;
import com.sun.net.httpserver.HttpServer;
import com.youdao.sdk.app.YouDaoApplication;

import org.junit.Before;
import org.junit.Test;
import com.synoria.utils.VersionDef;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Job 18: offline translation and text-to-speech. */
@RunWith(RobolectricTestRunner.class)
public class TranslationTtsTest {

    /** Loads a speaker as the engine asks, with the device's own TTS answering for the locale. */
    private ShadowTextToSpeech loadSpeaker(CTopWnd topWnd, boolean localeSupported) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Locale locale = app.getResources().getConfiguration().locale;
        if (localeSupported) {
            // Registering the locale makes the shadowed engine report it as available. When
            // localeSupported is false it stays unregistered, and
            // deviceTtsWithoutTheLanguageSaysNothing depends on that.
            ShadowTextToSpeech.addLanguageAvailability(locale);
        }
        topWnd.JavaLoadSpeaker("Kate", "EN", app.getFilesDir() + "/", "licence", "");
        // Reads the private loading flag by reflection and waits while it is true, checking every
        // 50 ms for at most 100 rounds, about five seconds. The Boolean cast unboxes the value, so
        // a null field would throw.
        for (int i = 0; i < 100 && (Boolean) ReflectionHelpers.getField(topWnd, "mIsTTSLoading"); i++) {
            Thread.sleep(50);
        }
        // The last TextToSpeech constructed is taken to be the speaker's. The test calls its init
        // listener with SUCCESS by hand, which plays the device engine reporting ready.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /** No server: the app's addresses point at a closed port of this machine. */
    @Before
    public void noServer() {
        // Each chained assignment keeps VersionDef and CommonVersionDef pointing at the same
        // address, so requests from either settings class fail to connect.
        VersionDef.SERVICEURL = CommonVersionDef.SERVICEURL = "http://127.0.0.1:9/outer/";
        VersionDef.UPLOADSERVICEURL = CommonVersionDef.UPLOADSERVICEURL = "http://127.0.0.1:9/social/";
        CommonVersionDef.VERSION_FILE_URL = "http://127.0.0.1:9/Version.json";
    }

    /** After the start, a place's information page, opened from its panel on the map, speaks its text and the engine keeps answering. */
    @Test
    @Config(shadows = PlacesTest.ShadowPlaceEngine.class)
    public void theInformationScreenSpeaksThroughTheDeviceTtsLoadedAtTheStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The locale is registered before the screen opens, because opening it creates the
        // TextToSpeech instance read two lines later.
        ShadowTextToSpeech.addLanguageAvailability(app.getResources().getConfiguration().locale);
        InformationActivity info = Screens.openInformation();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the device's engine is ready
        // The engine's messages run on msgloopthread's looper. Idling it and then the main looper
        // delivers the work queued by the init callback.
        Looper engine = SynoriaApplication.msgloopthread.getLooper();
        shadowOf(engine).idle();
        shadowOf(Looper.getMainLooper()).idle();

        ImageView voice = info.findViewById(com.dorlanor.R.id.infor_tts_btn);
        voice.performClick();
        shadowOf(engine).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // A running animation on the button's drawable shows the speech request was taken before
        // any text is spoken. The cast throws if the drawable is not an AnimationDrawable.
        assertTrue(((AnimationDrawable) voice.getDrawable()).isRunning());
        shadowOf(engine).idle();
        // The main looper is advanced a full second so delayed posts run. The next test shows that
        // speech begins within this second, so the spoken text is checked only afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Boats since 1820.", tts.getLastSpokenText());
        assertTrue(SynoriaApplication.msgloopthread.isAlive());
    }

    /** A screen opened within the second before the information's speech starts stops it: nothing is said. */
    @Test
    @Config(shadows = PlacesTest.ShadowPlaceEngine.class)
    public void aScreenOpenedBeforeTheSpeechStartsStopsIt() throws Exception {
        // The locale is registered before the screen is created, as in the previous test.
        ShadowTextToSpeech.addLanguageAvailability(RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
        InformationActivity info = Screens.openInformation();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Looper engine = SynoriaApplication.msgloopthread.getLooper();
        shadowOf(engine).idle();
        shadowOf(Looper.getMainLooper()).idle();

        // Only work that is already due is run here, not a full second, so the delayed speech is
        // still pending when the next screen opens.
        info.findViewById(com.dorlanor.R.id.infor_tts_btn).performClick();
        shadowOf(engine).idle();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(engine).idle();
        info.findViewById(com.synoria.buz.R.id.every_hotel_nearby_layout).performClick();
        shadowOf(engine).idle();
        Screens.next(info, SearchChildActivity.class);
        Screens.idle();
        // A null last text means no speak call reached the shadowed engine.
        assertNull(tts.getLastSpokenText());
    }

    /**
     * From the start, on Wi-Fi: the menu's language list; each language change fetches that
     * language's voice package from the (local) file server. French is unpacked into the voice
     * folder and listed with the downloaded maps; English, served broken, ends in the unpacking
     * error; Chinese, whose zip the server lacks, ends in the download failure. An unpacked voice
     * leaves the world list's voice group, also after a restart; each failed one, deleted by long
     * press, is drawn again at once in the open group; the continents before the group stay as they are.
     */
    @Test
    public void aLanguageChangeFetchesItsVoicePackage() throws Exception {
        // The French package is built in memory as a real zip holding one Juliette.vcf entry.
        // Unpacking it yields the file the test later waits for in the voice folder.
        ByteArrayOutputStream french = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(french)) {
            zip.putNextEntry(new ZipEntry("Juliette.vcf"));
            zip.write("voice".getBytes(StandardCharsets.UTF_8));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler answers every path: French gets the zip, English gets plain text that is not
        // a zip, and any .json path gets an empty map list. Anything else, including the Chinese
        // package, gets a 404 with no body.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith("tts_french.zip") ? french.toByteArray()
                    : path.endsWith("tts_english.zip") ? "not a zip".getBytes(StandardCharsets.UTF_8)
                    : path.endsWith(".json") ? "{\"versioninfo\":{\"maps\":{\"map\":[]}}}".getBytes(StandardCharsets.UTF_8) : null;
            // The attachment filename is the last path segment, for example /tts_french.zip gives
            // tts_french.zip. The header is sent on 404 answers too.
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + path.substring(path.lastIndexOf('/') + 1) + "\"");
            // A length of -1 tells HttpServer that no body follows. The empty array written
            // afterwards adds nothing.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body == null ? new byte[0] : body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // Version_13.json ends in .json, so the version check gets the empty map list rather
            // than a 404.
            CommonVersionDef.VERSION_FILE_URL = base + "Version_13.json";
            CommonVersionDef.DOWNLOADURL = base;
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Application.CONNECTIVITY_SERVICE);
            // The shadowed ConnectivityManager reports an active, connected Wi-Fi network for the
            // downloads that follow.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            Activity home = restart();

            // The checks after each choice pair list position 2 with French, 1 with English and 0
            // with Chinese.
            chooseLanguage(home, 2);
            File voice = new File(DownloadTTSUtils.getTTSFolderPath(), "Juliette.vcf");
            // The French download counts as done once its unpacked voice file exists in the voice
            // folder.
            runVoiceDownloads(voice::exists);
            MapDownloadActivity maps = openMenu(home, com.synoria.buz.R.id.buz_map_download_view, MapDownloadActivity.class);
            String frenchVoice = maps.getString(com.common.utils.R.string.sFrenchNavigationTTS);
            String chineseVoice = maps.getString(com.common.utils.R.string.sChineseNavigationTTS);
            String englishVoice = maps.getString(com.common.utils.R.string.sEnglishNavigationTTS);
            String voices = maps.getString(com.common.utils.R.string.sNavigationTTS);
            assertEquals(frenchVoice, lastDownloaded(maps));
            List<String> world = worldList(maps);
            // The last group is the voice group. French, now downloaded, is missing from it,
            // leaving Chinese then English. Removing the group from world lets the redrawn group
            // be appended to it later.
            assertEquals(voices + ": " + chineseVoice + ", " + englishVoice, world.remove(world.size() - 1));

            chooseLanguage(home, 1);
            // The assertions below pair id 9997 with the unpacking error text and id 9998 with the
            // download failure text.
            runVoiceDownloads(() -> state(9997) == 12);
            chooseLanguage(home, 0);
            runVoiceDownloads(() -> state(9998) == 5);
            maps = openMenu(home, com.synoria.buz.R.id.buz_map_download_view, MapDownloadActivity.class);
            assertEquals(maps.getString(com.common.utils.R.string.decompress_error), stateText(9997));
            assertEquals(maps.getString(com.common.utils.R.string.download_failed_try_again), stateText(9998));
            assertEquals(false, new File(DownloadTTSUtils.getTTSFolderPath(), "Kate.vcf").exists());

            // the queued voices are out of the group; with the group open, each failed row, long pressed
            // and deleted, is drawn in it at once
            ExpandableListView worldView = worldView(maps);
            // Clicking group 4's header at its flat position expands it. Group 4 is the voice
            // group, as the later get(4) after the restart shows.
            worldView.performItemClick(worldView.getExpandableListAdapter().getGroupView(4, false, null, worldView),
                    worldView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(4)), 4);
            List<String> drawn = new ArrayList<>();
            // Chinese (9998) is deleted first, then English (9997). The expected drawn rows
            // therefore grow from [Chinese] to [Chinese, English].
            for (int ttsId : new int[] {9998, 9997}) {
                CommonApplication.ttsDownloadingContainer.findViewById(ttsId).performLongClick();
                // The long press opens a dialog. Its delete view removes the row from the
                // downloading container, which the next assertion checks.
                ShadowDialog.getLatestDialog().findViewById(com.common.utils.R.id.delete_view).performClick();
                assertNull(CommonApplication.ttsDownloadingContainer.findViewById(ttsId));
                drawn.add(ttsId == 9998 ? chineseVoice : englishVoice);
                assertEquals(drawn, drawnRows(worldView, 4));
            }
            // Appending the voice group with its rows in deletion order makes world the full
            // expected list: the unchanged earlier groups followed by the voice group.
            world.add(voices + ": " + String.join(", ", drawn));
            assertEquals(world, worldList(maps));

            home = restart();
            // The world list is read only after the restart has filled showWordCity again.
            assertTrue(Screens.idleUntil(() -> CommonApplication.showWordCity != null));
            maps = openMenu(home, com.synoria.buz.R.id.buz_map_download_view, MapDownloadActivity.class);
            assertEquals(frenchVoice, lastDownloaded(maps));
            String voiceGroup = worldList(maps).get(4);
            assertTrue(voiceGroup.startsWith(voices + ":"));
            // Passing voiceGroup as the message prints the whole group if French shows up in it
            // again.
            assertFalse(voiceGroup, voiceGroup.contains(frenchVoice));
        } finally {
            // Stopping in finally frees the port even when an assertion fails. A delay of 0 stops
            // the server at once.
            server.stop(0);
        }
    }

    /** A new process from the start: no voice package queued, the world list not read yet. */
    private static Activity restart() {
        CommonApplication.ttsDownloadQueue.clear();
        CommonApplication.ttsDownloadingQueue.clear();
        CommonApplication.ttsWaittingQueue.clear();
        // Nulling both city lists makes the next start read the world list again.
        CommonApplication.allWordCity = CommonApplication.showWordCity = null;
        return StartAppTest.start();
    }

    /** The name on the last row of the offline maps' Downloaded page. */
    private static String lastDownloaded(MapDownloadActivity maps) {
        ListView downloaded = MapPackagesTest.downloadedList(maps);
        // The index skips footers. With a count of 6 and one footer, row 4 is the one drawn.
        View row = downloaded.getAdapter().getView(downloaded.getAdapter().getCount() - downloaded.getFooterViewsCount() - 1,
                null, downloaded);
        return MapPackagesTest.text(row, com.common.utils.R.id.country_name);
    }

    /** The offline maps' world list as its adapter draws it: each group's title, then its rows' titles. */
    private static List<String> worldList(MapDownloadActivity maps) {
        ExpandableListView world = worldView(maps);
        ExpandableListAdapter groups = world.getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        // Each group becomes one string "title: child1, child2". A group with no children gives
        // "title: " followed by nothing.
        for (int g = 0; g < groups.getGroupCount(); g++) {
            List<String> rows = new ArrayList<>();
            for (int c = 0; c < groups.getChildrenCount(g); c++) {
                rows.add(MapPackagesTest.text(groups.getChildView(g, c, false, null, world), com.common.utils.R.id.country_title));
            }
            shown.add(MapPackagesTest.text(groups.getGroupView(g, false, null, world), com.common.utils.R.id.state_title)
                    + ": " + String.join(", ", rows));
        }
        return shown;
    }

    private static ExpandableListView worldView(MapDownloadActivity maps) {
        // The list is looked up in the first fragment of the activity's fragment manager, so the
        // order of fragments decides which view is searched.
        return maps.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(com.common.utils.R.id.downloading_expand_listView);
    }

    /** The titles of the rows the open last group draws on the screen, the list swiped to its end. */
    private static List<String> drawnRows(ExpandableListView world, int group) {
        // A second of main-looper time lets the list lay out the redrawn rows before scrolling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Scrolls down by half the list's height until it can scroll no further, so the last
        // group's rows are on screen.
        while (world.canScrollList(1)) {
            world.scrollListBy(world.getHeight() / 2);
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < world.getChildCount(); i++) {
            // Visible child i sits at flat position firstVisible + i, which is turned into a
            // packed position. Only child rows of the given group are kept, so headers and rows of
            // other groups are skipped.
            long at = world.getExpandableListPosition(world.getFirstVisiblePosition() + i);
            if (ExpandableListView.getPackedPositionType(at) == ExpandableListView.PACKED_POSITION_TYPE_CHILD
                    && ExpandableListView.getPackedPositionGroup(at) == group) {
                rows.add(MapPackagesTest.text(world.getChildAt(i), com.common.utils.R.id.country_title));
            }
        }
        return rows;
    }

    private static int state(int ttsId) {
        DownloadInfo queued = DownloadTTSUtils.getDownloadQueueById(ttsId);
        // Returns -1 when the id is not in the download queue, so a wait for a given state never
        // matches a missing entry.
        return queued == null ? -1 : queued.getDownloadState();
    }

    private static String stateText(int ttsId) {
        // Throws a NullPointerException if the container holds no row with that id.
        View row = CommonApplication.ttsDownloadingContainer.findViewById(ttsId);
        return ((TextView) row.findViewById(com.common.utils.R.id.downloading_state_text)).getText().toString();
    }

    /** Opens the home screen's menu and taps the entry; returns the screen it opens. */
    private static <T extends Activity> T openMenu(Activity home, int entry, Class<T> opens) {
        home.findViewById(com.synoria.buz.R.id.btnMenuView).performClick();
        home.findViewById(entry).performClick();
        // getNextStartedActivity takes the recorded intent off the queue. If the tap opened
        // another screen, the assertion fails and shows both class names.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(opens.getName(), next.getComponent().getClassName());
        // Robolectric records started activities but does not run them. The screen is built from
        // the captured intent, and setup takes it to the resumed state.
        T screen = Robolectric.buildActivity(opens, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    /** The menu's language list; taps the language at the position. */
    private static void chooseLanguage(Activity home, int position) {
        LanguageActivity languages = openMenu(home, com.synoria.buz.R.id.buz_language_view, LanguageActivity.class);
        ListView list = languages.findViewById(com.synoria.buz.R.id.listView);
        // A new row view is asked from the adapter at the position and its item layout is clicked,
        // so the row does not have to be on screen.
        list.getAdapter().getView(position, null, list).findViewById(com.synoria.buz.R.id.item_layout).performClick();
    }

    /** Runs the voice download service that the app starts (the host's part) until done holds. */
    private static void runVoiceDownloads(BooleanSupplier done) throws InterruptedException {
        ServiceController<DownloadTTSService> service = null;
        // Runs up to 200 rounds, each advancing the main looper 100 ms and sleeping 30 ms of real
        // time. That gives about six real seconds before the final assertion.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Intent start;
            // Robolectric records startService calls instead of running them. Each recorded intent
            // for DownloadTTSService goes to one service instance created on first use. Intents
            // for other services are taken off the queue and ignored.
            while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (DownloadTTSService.class.getName().equals(start.getComponent().getClassName())) {
                    service = service != null ? service : Robolectric.buildService(DownloadTTSService.class, start).create();
                    // Every delivery uses flags 0 and start id 1.
                    service.withIntent(start).startCommand(0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void withoutTheVoicePackTheEngineSpeaksThroughTheDeviceTts() throws Exception {
        CTopWnd topWnd = SynoriaApplication.m_topWnd;
        ShadowTextToSpeech tts = loadSpeaker(topWnd, true);
        topWnd.JavaSpeak("Turn left", 0);
        // With the locale available, the text reaches the shadowed engine unchanged.
        assertEquals("Turn left", tts.getLastSpokenText());
        topWnd.JavaStopTTS();
        // Stopping the speaker stops the shadowed engine.
        assertTrue(tts.isStopped());
    }

    @Test
    public void deviceTtsWithoutTheLanguageSaysNothing() throws Exception {
        CTopWnd topWnd = SynoriaApplication.m_topWnd;
        ShadowTextToSpeech tts = loadSpeaker(topWnd, false);
        topWnd.JavaSpeak("Turn left", 0);
        // With no availability registered, nothing reaches the engine.
        assertNull(tts.getLastSpokenText());
    }

    /**
     * At its start the app stores its translation id and asks the key file's host for the key;
     * the host cannot be reached, so the SDK runs on the stored id, and translation stays behind the licence.
     */
    @Test
    public void withoutTheKeyFileTheStartUsesTheStoredKeyAndTranslationStaysBehindTheLicence() throws Exception {
        StartAppTest.start();
        // Waiting for a non-null application context waits until the start has set up the SDK.
        assertTrue(Screens.idleUntil(() -> YouDaoApplication.getApplicationContext() != null));
        String stored = CommonSettingUtil.getInstance(RuntimeEnvironment.getApplication()).getTranslationId();
        assertTrue(stored.length() > 0);
        // The stored translation id has become the SDK's app key.
        assertEquals(stored, YouDaoApplication.mAppKey);

        // The one-element array lets the anonymous listener hand its result back to the test
        // thread.
        final String[] outcome = new String[1];
        YouDaoTranslate.translate("good morning", "自动", "中文", new YouDaoTranslateListener() {
            @Override
            public void translateSuccess(String text) {
                outcome[0] = "success " + text;
            }

            @Override
            public void translateFailure() {
                outcome[0] = "failure";
            }
        });
        // Polls 100 times at 20 ms, about two seconds, idling the main looper each time so a
        // callback posted there can run.
        for (int i = 0; i < 100 && outcome[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Every service address points at the closed port, so translation ends in the failure
        // callback.
        assertEquals("failure", outcome[0]);
    }
}
