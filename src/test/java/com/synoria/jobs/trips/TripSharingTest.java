/*
 * Drives the trip-sharing screens against a LocalServer that answers the app's HTTP requests by
 * path, and an S3Server for photo uploads. Each test registers answers in server.answers, opens
 * screens through tapFromTheStart or fromTheMoreMenu, and then polls the loopers until a text
 * shows or a path appears in server.asked. Request bodies are read from server.bodies at the index
 * of the path in server.asked. State shared across calls is the static Bimp.tempSelectBitmap and
 * Gallery.photos, the lazily built TransferService, and VersionDef.S3URL, which the upload tests
 * set and reset in finally blocks.
 */
package com.synoria.jobs.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.synoria.StartAppTest;
import com.synoria.jobs.Screens;
import com.synoria.jobs.services.PushBroker;
import com.synoria.buz.R;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.TripCalendarActivity;
import com.squareup.timessquare.CalendarCellView;
import com.synoria.tripsharing.PublishBarSharingActivity;
import com.synoria.tripsharing.PublishMyOdersActivity;
import com.synoria.tripsharing.PublishMysharingsActivity;
import com.synoria.tripsharing.PublishOrderDetailActivity;
import com.synoria.tripsharing.PublishShareSuccessActivity;
import com.synoria.tripsharing.PublishSharingDetailActivity;
import com.synoria.tripsharing.TripSharListActivity;
import com.synoria.tripsharing.bean.WechatShareBean;
import com.synoria.utils.Bimp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.VersionDef;
import com.synoria.views.PoiDetailViews.TripSharingPhotoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import s3.S3Server;

/**
 * Job 17: the trip-sharing list shows the offers near the user, My orders the bought ones, and a
 * filled-in publish form, its photo uploaded to S3, sends the sharing and opens the success screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTripEngine.class)
public class TripSharingTest {
    private LocalServer server;

    @Before
    public void pointTheAppAtALocalServer() throws Exception {
        // Built and pointed at before any test code runs, so the app's first requests already
        // reach it.
        server = new LocalServer();
        server.pointTheAppHere();
        Bimp.tempSelectBitmap.clear(); // the picked photos of an earlier test's screen, which the test never closed
    }

    @After
    public void stopServer() {
        server.stop();
        // Only tests that ran uploads built the service; the others leave it null.
        if (transfers != null) {
            transfers.onDestroy();
        }
    }

    /** The phone's media store: lists the photos in DCIM, newest last, and no video. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance itself; pickAPhoto fills it
         * with a single photo.
         */
        static final List<File> photos = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor takes the caller's columns, and addRow puts the nine values in by
            // position; MatrixCursor throws if the caller asked for a different number of columns.
            MatrixCursor cursor = new MatrixCursor(columns);
            // Only queries whose path contains "images" get rows, so the video query comes back
            // empty; ids count from 1.
            for (int i = 0; uri.getPath().contains("images") && i < photos.size(); i++) {
                File photo = photos.get(i);
                // The last value is the file's modification time in seconds, which is lastModified
                // divided by 1000.
                cursor.addRow(new Object[] {i + 1, "dcim", null, photo.getPath(), photo.getName(), photo.getName(),
                        photo.length(), "Camera", photo.lastModified() / 1000});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // True reports a successful start to the framework.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The request carries a "url" on the S3 replacement, and that address serves the photo's bytes. */
    static void assertServesThePhoto(String request, S3Server s3, File photo) throws Exception {
        // Matches a JSON "url" field whose value begins with the quoted S3 base address and runs
        // to the closing quote; group 1 is the whole address.
        Matcher url = Pattern.compile("\"url\":\"(" + Pattern.quote(s3.url()) + "[^\"]+)\"").matcher(request);
        // The request is the failure message, so a missing field shows what was sent.
        assertTrue(request, url.find());
        try (InputStream served = new URL(url.group(1)).openStream()) {
            // The bytes served must equal the file on disk byte for byte.
            assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), served.readAllBytes()));
        }
    }

    /**
     * The user took a photo, taps the add cell of the screen's photo grid, selects the photo in the
     * gallery and taps Done; the screen comes back to the front. Returns the photo taken.
     */
    static File pickAPhoto(ActivityController<? extends Activity> screen, int gridId) throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // The directory may not exist in the test's external storage, so it is created first.
        dcim.mkdirs();
        // nanoTime makes each photo's name differ between calls.
        File taken = new File(dcim, "IMG_" + System.nanoTime() + ".jpg");
        BufferedImage image = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 4, 0xff8800);
        // A small JPEG with one pixel set, so the file is a real image that can be decoded.
        ImageIO.write(image, "jpg", taken);
        // The gallery lists only this photo, so the picker's last cell is the one just taken.
        Gallery.photos.clear();
        Gallery.photos.add(taken);
        // Registers Gallery under the "media" authority, which is the one MediaStore queries go
        // to.
        Robolectric.setupContentProvider(Gallery.class, "media");

        GridView grid = (GridView) screen.get().findViewById(gridId);
        // The last cell of the photo grid is the add cell; it is tapped with id 0.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        // Paused before the picker opens and resumed after it finishes, as the system would do
        // when another screen covers this one.
        screen.pause();
        LocalImageListActivity picker = Robolectric.buildActivity(LocalImageListActivity.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        GridView album = (GridView) picker.findViewById(R.id.myGrid);
        // After the camera and video cells comes the photo.
        album.getAdapter().getView(album.getAdapter().getCount() - 1, null, album).findViewById(R.id.choose_bt).performClick();
        // Done confirms the selection; the picker then finishes after work that may run off the
        // main thread.
        picker.findViewById(R.id.ok_button).performClick();
        // At most 100 rounds, ten seconds of looper time; the real sleep gives other threads time
        // to run.
        for (int i = 0; i < 100 && !picker.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        screen.resume();
        // Runs what the resume posted, so the grid shows the picked photo on return.
        shadowOf(Looper.getMainLooper()).idle();
        return taken;
    }

    /**
     * The user starts the app, is signed in, and taps the home screen's button, then each opened
     * screen's own button in turn; returns the screen that the last tap opens.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> tapFromTheStart(LocalServer server, Class<T> opens, int... buttons) throws Exception {
        // The chain starts on the home screen after login; with no buttons the assertion checks
        // the home screen's class.
        Activity screen = signedIn(server);
        ActivityController<? extends Activity> opened = null;
        for (int button : buttons) {
            // Each tap must start a screen, since the next line reads that intent.
            screen.findViewById(button).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // The class is taken from the intent's component, and setup runs create, start and
            // resume.
            opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            screen = opened.get();
        }
        // This check is what makes the unchecked cast on return hold.
        assertEquals(opens, screen.getClass());
        return (ActivityController<T>) opened;
    }

    /** The user starts the app and signs in on the login page; returns the home screen. */
    static Activity signedIn(LocalServer server) {
        // The answers are put in before the app starts, so the login flow finds them; code "00" is
        // the success value these paths carry.
        server.answers.put("/user/login.do", "{\"code\":\"00\",\"id\":42,\"loginId\":\"L42\"}");
        server.answers.put("/user/getMyselfInfor.do", "{\"code\":\"00\",\"nickName\":\"Ann\",\"image\":\"http://127.0.0.1/me.jpg\",\"gender\":2}");
        server.answers.put("/user/getBoobuzInfor.do", "{\"code\":\"00\",\"visible\":\"1\",\"city\":\"Rome\",\"avatar\":\"me.jpg\"}");
        server.answers.put("/poiinfor/getPOIInforListV3.action", "{\"code\":1,\"infor\":[{\"photos\":[{}]}]}");
        Activity screen = StartAppTest.start();
        Screens.logIn(Screens.openLogin(screen), "13800000000", "secret42");
        // User id 42 from the login answer is the id that the push message and the likedUserIds in
        // later tests refer to.
        assertEquals(42, SettingUtil.getInstance().getUserId());
        return screen;
    }

    /** From the start: Trip sharing on the home screen, publish on the list, the bar tile in the chooser. */
    private ActivityController<PublishBarSharingActivity> openTheBarSharingForm() throws Exception {
        // Three taps: the list from the home screen, the publish chooser from the list, and the
        // bar form from the chooser.
        return tapFromTheStart(server, PublishBarSharingActivity.class, R.id.trip_sharing_btn, R.id.layout_release, R.id.img_bar_sharing);
    }

    private TransferService transfers;
    /** The photo taken and picked for the offer. */
    private File photo;

    /** The system's part: hands each start of the SDK's TransferService that the app asked for to the service. */
    private void runStartedTransfers() {
        Intent start;
        // Drains the queue of started services; intents for other services are dropped.
        while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (TransferService.class.getName().equals(start.getComponent().getClassName())) {
                if (transfers == null) {
                    // One instance serves every start, as the system keeps one running service.
                    transfers = Robolectric.buildService(TransferService.class).create().get();
                }
                // Each start goes through onStartCommand with no flags and start id 1.
                transfers.onStartCommand(start, 0, 1);
            }
        }
    }

    /** Runs both loopers until the screen shows the text, for at most ten seconds. */
    static boolean waitFor(Activity activity, String text) throws InterruptedException {
        // Up to 100 rounds: each runs the app's message-loop thread's looper, then a hundred
        // milliseconds of the main looper, and checks the screen.
        for (int i = 0; i < 100; i++) {
            // Work the app posts on msgloopthread runs only when its shadow looper is idled, so
            // the loop drives it too.
            shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (shows(activity.getWindow().getDecorView(), text)) {
                return true;
            }
            // The real sleep gives threads outside the loopers time to finish.
            Thread.sleep(100);
        }
        return false;
    }

    static boolean shows(View view, String text) {
        // A matching text counts only if it is shown, which needs every ancestor to be visible.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        // Depth-first over the children; the first visible match ends the search.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theListShowsTheOffersNearby() throws Exception {
        String offer = "{\"oid\":1,\"sharingId\":7,\"userId\":5,\"sharingType\":1,\"sharingName\":\"Sunny flat\","
                + "\"sharingPrice\":40,\"currency\":\"EUR\",\"posX\":12.5,\"posY\":41.9,\"x\":12.5,\"y\":41.9}";
        // Both the area query and the query by ids return the same single offer.
        server.answers.put("/tripsharing/queryTripSharingByRect.do", "{\"sharingObjs\":[" + offer + "]}");
        server.answers.put("/tripsharing/queryTripSharingByIds.do", "{\"sharingObjs\":[" + offer + "]}");
        server.answers.put("/search/getBoobuzInforList.do",
                "{\"code\":\"00\",\"boobuzInfo\":[{\"id\":5,\"nickname\":\"Anna\",\"image\":\"\",\"gender\":2}]}");

        // One tap from the home screen opens the list.
        Activity list = tapFromTheStart(server, TripSharListActivity.class, R.id.trip_sharing_btn).get();

        // The offers of type 1 are on the second tab, "Hotel Sharing"; each tab takes a tap. The pages
        // off screen count as shown too: the row is read from the tapped tab's page.
        TripSharListActivity tabs = (TripSharListActivity) list;
        for (int tab : new int[] {2, 1}) {
            tabs.getTabLayout().getChildAt(tab).performClick();
            assertEquals(tab, tabs.viewPager.getCurrentItem());
        }
        // Reads the current tab's fragment view, so a match on another page does not pass.
        View page = ((FragmentPagerAdapter) tabs.viewPager.getAdapter()).getItem(tabs.viewPager.getCurrentItem()).getView();
        // The failure message lists the paths the app asked, showing which request had no answer.
        assertTrue(server.asked.toString(), Screens.idleUntil(() -> Screens.text(page, "Sunny flat") != null));
        // The owner's nickname comes from the user-info request for userId 5.
        assertTrue(Screens.idleUntil(() -> Screens.text(page, "Anna") != null));
    }

    /**
     * From the start: the trip sharings near the user, on the "Hotel Sharing" tab that lists the
     * offers of type 1, of which the server has one without extras; returns the list screen.
     */
    private TripSharListActivity theHotelSharings() throws Exception {
        // The offer carries check-in and check-out dates but no additionInfo.
        String offer = "{\"oid\":1,\"sharingId\":7,\"userId\":5,\"sharingType\":1,\"sharingName\":\"Sunny flat\","
                + "\"sharingPrice\":40,\"currency\":\"EUR\",\"checkInDate\":\"2027-06-01\",\"checkOutDate\":\"2027-06-03\",\"x\":12.5,\"y\":41.9}";
        server.answers.put("/tripsharing/queryTripSharingByRect.do", "{\"sharingObjs\":[" + offer + "]}");
        server.answers.put("/tripsharing/queryTripSharingByIds.do", "{\"sharingObjs\":[" + offer + "]}");
        server.answers.put("/search/getBoobuzInforList.do", "{\"code\":\"00\",\"boobuzInfo\":[{\"id\":5,\"nickname\":\"Anna\",\"image\":\"\"}]}");
        TripSharListActivity tabs = tapFromTheStart(server, TripSharListActivity.class, R.id.trip_sharing_btn).get();
        // Tab 2 then 1, as in the test above, so the hotel tab gets a real tap.
        for (int tab : new int[] {2, 1}) {
            tabs.getTabLayout().getChildAt(tab).performClick();
        }
        // Waits until the offer's row appears on the hotel tab's page before returning.
        assertTrue(server.asked.toString(), Screens.idleUntil(() -> Screens.text(page(tabs), "Sunny flat") != null));
        return tabs;
    }

    private static View page(TripSharListActivity tabs) {
        return ((FragmentPagerAdapter) tabs.viewPager.getAdapter()).getItem(tabs.viewPager.getCurrentItem()).getView();
    }

    @Test
    public void anOfferWithoutExtrasOpensWithItsDates() throws Exception {
        TripSharListActivity tabs = theHotelSharings();
        ((View) Screens.text(page(tabs), "Sunny flat").getParent()).findViewById(R.id.root_view).performClick();
        MapActivity map = Screens.next(tabs, MapActivity.class).get();

        // The offer's detail is the TripSharingPhotoView in the map's window.
        View detail = Screens.find(map.getWindow().getDecorView(), TripSharingPhotoView.class);
        // Each date follows its label string after ": ", and the two pairs are joined by ", ".
        assertTrue(Screens.holds(detail, map.getString(com.dorlanor.R.string.sCampingCheckInDate) + ": 2027-06-01, "
                + map.getString(com.dorlanor.R.string.sCampingCheckOutDate) + ": 2027-06-03"));

        // The phone has WeChat; the offer is shared to a friend there.
        shadowOf(map.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        detail.findViewById(R.id.layoutShare).performClick();
        // The dialog's friend option starts the share intent read below.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wx_friend).performClick();
        String shared = shadowOf(map).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The shared text uses its own wording, with no space after the colon, unlike the
        // on-screen labels.
        assertTrue(shared, shared.contains("Check in:2027-06-01,Check out:2027-06-03"));
    }

    @Test
    public void aListSortedByCheckInShowsTheOffersOnceARetrySucceeds() throws Exception {
        TripSharListActivity tabs = theHotelSharings();
        // Opens the sort popup, whose check-in item asks for a list sorted by check-in.
        tabs.findViewById(R.id.layout_sort).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_check_in).performClick();
        String byPage = "/tripsharing/queryTripSharingAroundByPage.do"; // no answer yet: the server says 404
        // With no answer the page shows its failure layout.
        assertTrue(server.asked.toString(), Screens.idleUntil(() -> page(tabs).findViewById(R.id.layout_fail).isShown()));

        // The by-page query now returns the same offer list as the query by ids.
        server.answers.put(byPage, server.answers.get("/tripsharing/queryTripSharingByIds.do"));
        // A tap on the failure layout asks again.
        page(tabs).findViewById(R.id.layout_fail).performClick();

        assertTrue(server.asked.toString(), Screens.idleUntil(() -> Screens.text(page(tabs), "Sunny flat") != null));
    }

    @Test
    public void myOrdersListTheBoughtOffers() throws Exception {
        // The order is paid, and its offer has sharing type 7 and no photos.
        server.answers.put("/order/queryTripSharingOrders.do", "{\"code\":\"00\",\"orderInfor\":[{\"id\":\"3\","
                + "\"createTime\":1700000000000,\"payStatus\":\"PAID\",\"type\":\"TRIPSHARING\",\"TRIPSHARING\":"
                + "{\"sharingName\":\"Ride to Ostia\",\"updateTime\":1700000000000,\"sharingType\":\"7\",\"sharingPrice\":\"15\",\"currency\":\"EUR\","
                + "\"checkInDate\":\"01.06.2027\",\"additionInfo\":{},\"photos\":[]}}]}");

        // Opened through the list's more menu.
        Activity orders = fromTheMoreMenu(R.id.ll_my_order, PublishMyOdersActivity.class);

        // The orders load over the server, so the test polls until the offer's name shows.
        assertTrue(server.asked.toString(), waitFor(orders, "Ride to Ostia"));
    }

    @Test
    @Config(qualifiers = "h2000dp") // a tall phone, which shows both sharings
    public void aLikeTappedOnMySharingsIsTakenBackOnThatRow() throws Exception {
        // likedUserIds is a JSON string holding a list with user 42, the signed-in user, so the
        // app sees this sharing as already liked.
        String liked = "{\"oid\":\"7\",\"status\":\"1\",\"sharingName\":\"Sunny flat\",\"sharingPrice\":\"40\",\"currency\":\"EUR\","
                + "\"updateTime\":1700000000000,\"readNum\":\"3\",\"likeNum\":\"1\",\"likedUserIds\":\"[{\\\"u\\\":42}]\"}";
        // The second sharing gets oid 8, its own name and an empty like list.
        String other = liked.replace("\"7\"", "\"8\"").replace("Sunny flat", "Ride to Ostia").replace("[{\\\"u\\\":42}]", "[]");
        server.answers.put("/tripsharing/queryMyTripSharing.do", "{\"code\":1,\"sharingObjs\":[" + liked + "," + other + "]}");

        Activity mine = fromTheMoreMenu(R.id.ll_my_sharing, PublishMysharingsActivity.class);
        // Waiting for the second row means both rows are bound.
        assertTrue(server.asked.toString(), waitFor(mine, "Ride to Ostia"));

        // The user already likes "Sunny flat": a tap on its heart takes the like back.
        View row = (View) Screens.text(mine.getWindow().getDecorView(), "Sunny flat").getParent();
        // Climbs from the name's text view to the nearest ancestor that holds the heart icon,
        // which is the row.
        while (row.findViewById(R.id.im_fabulous) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.im_fabulous).performClick();
        // Taking the like back sends cancelFabulous.
        assertTrue(server.asked.toString(), Screens.idleUntil(() -> server.asked.contains("/tripsharing/cancelFabulous.do")));
        // And no addFabulous is sent, so the tap did not add a like.
        assertTrue(server.asked.toString(), !server.asked.contains("/tripsharing/addFabulous.do"));
    }

    @Test
    public void mySharingsShowTheListOnceAReloadSucceeds() throws Exception {
        String mine = "/tripsharing/queryMyTripSharing.do"; // no answer yet: the server says 404
        Activity sharings = fromTheMoreMenu(R.id.ll_my_sharing, PublishMysharingsActivity.class);
        // Polls until the unanswered path has been asked twice before the test goes on.
        assertTrue(Screens.idleUntil(() -> server.asked.stream().filter(mine::equals).count() == 2));
        Screens.idle();

        // The answer arrives only now, after both failed requests.
        server.answers.put(mine, "{\"code\":\"1\",\"sharingObjs\":[{\"oid\":\"9\",\"status\":\"1\","
                + "\"sharingName\":\"Sunny flat\",\"sharingPrice\":\"40\",\"currency\":\"EUR\",\"updateTime\":1700000000000}]}");
        // The screen comes back to the front and asks again, now with an answer.
        Screens.comeBack(sharings);

        assertTrue(server.asked.toString(), waitFor(sharings, "Sunny flat"));
    }

    /** Opens My sharings from the start, where the server has the one sharing given, and taps its row. */
    private Activity mySharing(String sharing) throws Exception {
        // The one sharing given is the only item in the server's list.
        server.answers.put("/tripsharing/queryMyTripSharing.do", "{\"code\":1,\"sharingObjs\":[" + sharing + "]}");
        Activity mine = fromTheMoreMenu(R.id.ll_my_sharing, PublishMysharingsActivity.class);
        // The row must show before Screens.click can tap it by its text.
        assertTrue(server.asked.toString(), waitFor(mine, "Sunny flat"));
        Screens.click(mine, "Sunny flat");
        return Screens.next(mine, PublishSharingDetailActivity.class).get();
    }

    @Test
    public void mySharingWithoutExtrasIsSharedWithItsDates() throws Exception {
        // The sharing has check-in and check-out dates and no additionInfo.
        Activity detail = mySharing("{\"oid\":\"7\",\"status\":\"1\",\"sharingName\":\"Sunny flat\",\"sharingPrice\":\"40\",\"currency\":\"EUR\","
                + "\"updateTime\":1700000000000,\"createTime\":1700000000000,\"readNum\":\"3\",\"likeNum\":\"1\",\"checkInDate\":\"2027-06-01\",\"checkOutDate\":\"2027-06-03\"}");

        // The package's share activity is registered, as in anOfferWithoutExtrasOpensWithItsDates.
        shadowOf(detail.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        detail.findViewById(R.id.ll_share_publish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wx_friend).performClick();
        // The share intent may start after a delay, so the test peeks until one is queued.
        assertTrue(Screens.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null));
        String shared = shadowOf(detail).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("2027-06-01") && shared.contains("2027-06-03"));
    }

    @Test
    public void aLikeTakenBackOnMySharingsDetailLowersItsCount() throws Exception {
        Activity detail = mySharing("{\"oid\":\"7\",\"status\":\"1\",\"sharingName\":\"Sunny flat\",\"sharingPrice\":\"40\",\"currency\":\"EUR\","
                + "\"updateTime\":1700000000000,\"createTime\":1700000000000,\"readNum\":\"3\",\"likeNum\":\"1\",\"likedUserIds\":\"[{\\\"u\\\":42}]\"}");

        // The user is in likedUserIds, so this tap takes the like back.
        detail.findViewById(R.id.im_fabulous).performClick();
        // The count goes from the answer's "1" to "0".
        assertEquals("0", ((TextView) detail.findViewById(R.id.tv_like_value)).getText().toString());
    }

    @Test
    public void payingAnOrderBuysItsOffer() throws Exception {
        // payStatus "2", unlike the "PAID" in myOrdersListTheBoughtOffers; the offer has one photo
        // with an empty thumbnail address.
        server.answers.put("/order/queryTripSharingOrders.do", "{\"code\":\"00\",\"orderInfor\":[{\"id\":\"3\","
                + "\"createTime\":1700000000000,\"payStatus\":\"2\",\"type\":\"TRIPSHARING\",\"TRIPSHARING\":"
                + "{\"sharingName\":\"Ride to Ostia\",\"updateTime\":1700000000000,\"sharingType\":\"7\",\"sharingPrice\":\"15\","
                + "\"currency\":\"EUR\",\"checkInDate\":\"01.06.2027\",\"additionInfo\":{},\"photos\":[{\"thumUrl\":\"\"}]}}]}");
        server.answers.put("/order/buyTripSharing.do", "{\"code\":\"1\"}");
        Activity orders = fromTheMoreMenu(R.id.ll_my_order, PublishMyOdersActivity.class);
        assertTrue(server.asked.toString(), waitFor(orders, "Ride to Ostia"));
        View row = Screens.text(orders.getWindow().getDecorView(), "Ride to Ostia");
        // Climbs to the ancestor that holds lin_item, the tappable part of the order row.
        while (row.findViewById(R.id.lin_item) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.lin_item).performClick();
        Activity order = Screens.next(orders, PublishOrderDetailActivity.class).get();

        // Pay in the order's detail sends the buy request.
        order.findViewById(R.id.ll_pay).performClick();

        String buy = "/order/buyTripSharing.do";
        assertTrue(server.asked.toString(), Screens.idleUntil(() -> server.asked.contains(buy)));
        // The body is read at the index of the first buy request in asked, then URL-decoded.
        String sent = URLDecoder.decode(server.bodies.get(server.asked.indexOf(buy)), "UTF-8");
        // The order's id 3 is sent as sharingId, together with the login id from the login answer.
        assertTrue(sent, sent.contains("sharingId=3") && sent.contains("loginId=L42"));
    }

    @Test
    public void aSoldOfferOpenedFromItsPushDeletesThatOffer() throws Exception {
        server.answers.put("/tripsharing/queryTripSharingByIds.do", "{\"code\":\"1\",\"sharingObjs\":[{\"oid\":\"7\",\"status\":\"5\","
                + "\"sharingName\":\"Sunny flat\",\"sharingPrice\":\"40\",\"currency\":\"EUR\",\"createTime\":1700000000000,\"additionInfo\":\"{}\"}]}");
        server.answers.put("/order/sellerDeleteTripSharing.do", "{\"code\":\"1\"}");
        // try-with-resources closes the broker even when an assertion fails.
        try (PushBroker broker = new PushBroker()) {
            signedIn(server);
            // The session runs after sign-in, for the signed-in user.
            broker.runTheSession();
            // The message is addressed to 42, the signed-in user's id.
            broker.publish("{\"to\":42,\"msgType\":\"sharing_sold\",\"sharingId\":7,\"sharingName\":\"Sunny flat\"}");
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // The message must lead to a notification before the test taps it.
            assertTrue(Screens.idleUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty()));

            // The user taps the notification, and then Delete on the sold offer it opens.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            // Sends the notification's PendingIntent, as a tap on it would.
            shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
            Screens.idle();
            Activity detail = Robolectric.buildActivity(PublishSharingDetailActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            // The detail loads the sharing by id, answered with status "5".
            assertTrue(server.asked.toString(), waitFor(detail, "Sunny flat"));
            // The delete button of the sold offer.
            detail.findViewById(R.id.ll_delect_finish).performClick();

            String delete = "/order/sellerDeleteTripSharing.do";
            assertTrue(server.asked.toString(), Screens.idleUntil(() -> server.asked.contains(delete)));
            String sent = URLDecoder.decode(server.bodies.get(server.asked.indexOf(delete)), "UTF-8");
            // The id comes from the push message, not from a list row.
            assertTrue(sent, sent.contains("sharingId=7"));
            // The detail screen finishes after the delete.
            assertTrue(Screens.idleUntil(detail::isFinishing));
        }
    }

    /** Opens the trip sharings from the start, taps the more button and the menu's item, and returns the screen it opens. */
    private Activity fromTheMoreMenu(int item, Class<? extends Activity> opens) throws Exception {
        Activity list = tapFromTheStart(server, TripSharListActivity.class, R.id.trip_sharing_btn).get();
        // The more button opens a popup; the item is found in the latest popup window's view.
        list.findViewById(R.id.publish_more_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        // Returns the screen the item started, as the given class.
        return Screens.next(list, opens).get();
    }

    /**
     * Opens the publish form, picks a photo, waits until its upload ends in the state the
     * grid is to show (3 done, 2 failed), fills the form in and taps Publish.
     */
    private Activity publishAfterTheUpload(int uploadState) throws Exception {
        ActivityController<PublishBarSharingActivity> screen = openTheBarSharingForm();
        Activity bar = screen.get();
        // The photo is kept in the field so the test can later compare the uploaded bytes.
        photo = pickAPhoto(screen, R.id.img_gridview);
        // Up to 100 rounds until the first picked photo reaches the wanted upload state; each
        // round hands started transfer intents to the service, runs a hundred milliseconds of the
        // main looper and sleeps for the SDK's threads.
        for (int i = 0; i < 100 && Bimp.tempSelectBitmap.get(0).getS3UploadStatus() != uploadState; i++) {
            runStartedTransfers();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // Runs what the last state change posted, so the grid is up to date before the form is
        // filled in.
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) bar.findViewById(R.id.edit_name)).setText("Jazz night");
        bar.findViewById(R.id.tv_loation_value).performClick();
        Screens.pickOnTheMap(bar); // the place, picked on the map
        // The check-in date is chosen in a separate calendar screen.
        bar.findViewById(R.id.tv_check_in_date_value).performClick();
        TripCalendarActivity calendar = Screens.next(bar, TripCalendarActivity.class).get();
        CalendarCellView tomorrow = null; // the first day after today that the calendar offers
        // Takes the first cell in touchable order that is in the current month, selectable and not
        // today; the assertion in aBarSharingFilledInIsPublished expects the day after today.
        for (View cell : calendar.findViewById(R.id.calendar_view).getTouchables()) {
            CalendarCellView day = cell instanceof CalendarCellView ? (CalendarCellView) cell : null;
            tomorrow = tomorrow == null && day != null && day.isCurrentMonth() && day.isSelectable() && !day.isToday() ? day : tomorrow;
        }
        tomorrow.performClick();
        // Hands the calendar's result back to the form.
        Screens.returnResult(bar, calendar);
        bar.findViewById(R.id.tv_check_in_time_value).performClick();
        // OK accepts the time the dialog first offers.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The form is sent with the name, place, date, time and photo set.
        bar.findViewById(R.id.btn_publish).performClick();
        return bar;
    }

    @Test
    public void aBarSharingFilledInIsPublished() throws Exception {
        // The publish answer with code "1" and a web page address.
        server.answers.put("/tripsharing/addTripSharing.do", "{\"code\":\"1\",\"webPageURL\":\"http://127.0.0.1/s/1\"}");
        // Port 0 lets the system pick a free port.
        S3Server s3 = new S3Server(0);
        // The app uploads to this server from here on; finally resets the address to "".
        VersionDef.S3URL = s3.url();
        try {
            Activity bar = publishAfterTheUpload(3);

            Intent success = null;
            // Up to 100 rounds until the form starts a screen.
            for (int i = 0; i < 100 && success == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                success = shadowOf(bar).getNextStartedActivity();
                Thread.sleep(100);
            }
            // On failure the message shows the latest toast and the paths asked.
            assertEquals(ShadowToast.getTextOfLatestToast() + server.asked, PublishShareSuccessActivity.class.getName(),
                    success.getComponent().getClassName());
            WechatShareBean shared = (WechatShareBean) success.getSerializableExtra("wechatShareBean");
            assertEquals("Jazz night", shared.getSharingName());
            // The shared link is the photo's address on the S3 server.
            assertTrue(shared.getUri(), shared.getUri().startsWith(s3.url()));
            String sent = URLDecoder.decode(server.bodies.get(server.asked.indexOf("/tripsharing/addTripSharing.do")), "UTF-8");
            // sharingType=12 is what the bar form sends, posX=12.48 comes from the map pick, and
            // the date is written as ISO year-month-day for tomorrow.
            assertTrue(sent, sent.contains("sharingType=12") && sent.contains("sharingName=Jazz night")
                    && sent.contains("posX=12.48") && sent.contains("checkInDate=" + LocalDate.now().plusDays(1)));
            // The uploaded photo is named in the publish request and served unchanged.
            assertServesThePhoto(sent, s3, photo);
        } finally {
            VersionDef.S3URL = "";
            s3.stop();
        }
    }

    @Test
    public void lateInTheEveningTodayOffersNoHourThatHasPassed() throws Exception {
        Activity bar = openTheBarSharingForm().get();
        TimeZone zone = TimeZone.getDefault();
        // Minutes to add to UTC so the local clock reads 23:35; adding 1440 before the last %
        // keeps the result in 0..1439, since Java's % takes the sign of the dividend. Example: at
        // 10:00 UTC the minute of day is 600, so (1415 - 600 + 1440) % 1440 = 815, GMT+13:35.
        int offset = (int) ((23 * 60 + 35 - System.currentTimeMillis() / 60000 % 1440 + 1440) % 1440);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60))); // the phone's clock reads 23:35
        try {
            bar.findViewById(R.id.tv_check_in_date_value).performClick();
            TripCalendarActivity calendar = Screens.next(bar, TripCalendarActivity.class).get();
            for (View cell : calendar.findViewById(R.id.calendar_view).getTouchables()) {
                // Picks today's cell in the current month.
                if (cell instanceof CalendarCellView && ((CalendarCellView) cell).isCurrentMonth() && ((CalendarCellView) cell).isToday()) {
                    cell.performClick();
                }
            }
            Screens.returnResult(bar, calendar);
            bar.findViewById(R.id.tv_check_in_time_value).performClick();
            // OK takes the first hour the dialog offers.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

            // At 23:35 the first offered time is 23:50, not an hour that has passed.
            assertEquals("23:50", ((TextView) bar.findViewById(R.id.tv_check_in_time_value)).getText().toString());
        } finally {
            // Restored in finally, since the default zone is shared by later tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aBarSharingWithoutANameIsRefused() throws Exception {
        Activity bar = openTheBarSharingForm().get();
        // Publish with no name filled in.
        bar.findViewById(R.id.btn_publish).performClick();

        // The toast joins the two strings with a space.
        assertEquals(bar.getString(com.dorlanor.R.string.sPleaseInput) + " " + bar.getString(com.dorlanor.R.string.sHotelName),
                ShadowToast.getTextOfLatestToast());
        // Nothing is started, so the form stays open.
        assertEquals(null, shadowOf(bar).getNextStartedActivity());
    }

    @Test
    public void aBarSharingWhosePhotoCannotBeUploadedIsRefused() throws Exception {
        S3Server s3 = new S3Server(0);
        VersionDef.S3URL = s3.url();
        // Stopped at once, so its address has nothing listening and the upload fails.
        s3.stop();
        try {
            // Waits for state 2, failed, before publishing.
            Activity bar = publishAfterTheUpload(2);

            assertEquals(2, Bimp.tempSelectBitmap.get(0).getS3UploadStatus());
            // This toast joins its two strings without a space.
            assertEquals(bar.getString(com.dorlanor.R.string.sPleaseSet) + bar.getString(com.dorlanor.R.string.sOnlyPhoto),
                    ShadowToast.getTextOfLatestToast());
            // No publish request reaches the server.
            assertTrue(server.asked.toString(), !server.asked.contains("/tripsharing/addTripSharing.do"));
        } finally {
            // The server is already stopped, so only the address is reset.
            VersionDef.S3URL = "";
        }
    }
}
