/*
 * Robolectric tests that drive the scan screen without a camera: the preview surface's callbacks
 * are fired by hand, and a decoded result is posted straight to the screen's handler. The tests
 * then check what starts: the join screen for a code read from a group's QR page, the map after a
 * lookup on a local HTTP server for a code read from a user's QR page, a refusal toast for a user
 * code that does not decrypt, and the browser for a plain web address. The app's own QR images are
 * decoded with ZXing, so the scan gets exactly the text the app shows. The last test follows the
 * settings' share entry to the system chooser.
 */
package com.synoria.jobs.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.common.utils.tools.CommonVersionDef;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.sun.net.httpserver.HttpServer;
import com.synoria.buz.R;
import com.synoria.StartAppTest;
import com.synoria.jobs.Screens;
import com.synoria.jobs.account.Prosody;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.map.NewSetActivity;
import com.synoria.map.BrowserActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.QRScanActivity;
import com.synoria.map.QrPreviewActivity;
import com.synoria.map.ShareActivity;
import com.synoria.map.logics.AddGroupChatActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.VersionDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Codes handed to the scan screen as the decoder hands them: a group's, a user's, a web address; sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class QrShareTest {

    /** Taps the home screen's scan button; the device makes the camera's preview surface. */
    private static QRScanActivity openScan() {
        // Starts the app from scratch and opens the scan screen from its home screen.
        return openScan(StartAppTest.start());
    }

    private static QRScanActivity openScan(Activity home) {
        QRScanActivity scan = Screens.tap(home, R.id.scan_qr_img, QRScanActivity.class);
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
        // Robolectric never makes a real surface, so each registered callback is told by hand that
        // the surface exists, as the device would do once the preview view is up.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return scan;
    }

    /** Hands the code to the scan screen's handler, as the decoder does. */
    private static void decoded(QRScanActivity scan, String text) {
        // The Result carries only the text and the QR format, with no raw bytes or result points;
        // sendToTarget queues it on the handler's looper.
        scan.getHandler().obtainMessage(CaptureActivityHandler.DECODE_SUCCEEDED,
                new Result(text, null, null, BarcodeFormat.QR_CODE)).sendToTarget();
        // Idles the main looper so the queued message is handled before the caller looks at what
        // was started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the QR code that the screen's image view shows. */
    private static String codeShownBy(Activity screen, int imageId) throws Exception {
        ImageView image = (ImageView) screen.findViewById(imageId);
        // Polls up to 100 times, 50 ms apart (about five seconds), idling the main looper each
        // time, until the image view holds a bitmap drawable.
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no bitmap appeared in time, the cast fails and the test errors.
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The array is width times height ints: getPixels fills it row by row in ARGB, with the
        // stride equal to the width.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // the image is the code itself, not a photo of it
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** The app's services on 127.0.0.1, recording what is asked: user 42 signs in, and users 77 and 78 are Bob and Cy. */
    private static HttpServer services(List<String> asked) throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Records the path and raw query; a request without a query is stored with "?null",
            // since string concatenation prints the null.
            asked.add(path + "?" + exchange.getRequestURI().getRawQuery());
            // Only the last path segment chooses the body, so the same name under outer/ or
            // social/ gets the same answer; any other name gets code 00 and nothing more.
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] out = (name.equals("login.do") ? "{\"code\":\"00\",\"id\":42,\"loginId\":\"L42\"}"
                    : name.equals("getPOIInforListV3.action") ? "{\"code\":1,\"infor\":[{\"photos\":[{}]}]}"
                    : name.equals("getBoobuzInforList.do") ? "{\"code\":\"00\",\"boobuzInfo\":[{\"id\":77,\"nickname\":\"Bob\"},{\"id\":78,\"nickname\":\"Cy\"}]}"
                    : name.equals("getMyselfInfor.do") ? "{\"code\":\"00\",\"nickName\":\"Ann\",\"image\":\"a.jpg\"}"
                    : name.equals("getBoobuzInfor.do") ? "{\"code\":\"00\",\"visible\":\"1\",\"city\":\"Oslo\",\"avatar\":\"a.jpg\"}"
                    : "{\"code\":\"00\"}").getBytes("UTF-8");
            // The length is the UTF-8 byte count, because sendResponseHeaders needs the exact body
            // length.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        // The real port is read back after start, since port 0 was asked for.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        VersionDef.SERVICEURL = CommonVersionDef.SERVICEURL = base + "outer/";
        VersionDef.UPLOADSERVICEURL = CommonVersionDef.UPLOADSERVICEURL = base + "social/";
        // Clears the service singleton so that the next use builds it from the new addresses and
        // does not reuse one made earlier.
        ReflectionHelpers.setStaticField(HttpServicesImp.class, "instance", null);
        return server;
    }

    @Test
    public void aScannedGroupCodeOpensTheJoinScreenForThatGroup() throws Exception {
        HttpServer server = services(new CopyOnWriteArrayList<>());
        try {
            Prosody.start();
            // signed in, the chat list, a new group of Bob and Cy, its management screen, and its QR code there
            Activity home = StartAppTest.start();
            Screens.logIn(Screens.openLogin(home), "13800000042", "secret42");
            Screens.chatSignedIn();
            Activity group = Screens.pick(Screens.tap(home, home.findViewById(R.id.chat_btn)), "Bob", "Cy");
            // The group's session bean comes from the group screen's intent; its jid, id and name
            // are what the join intent must carry.
            ChatSessionBean room = (ChatSessionBean) group.getIntent().getSerializableExtra("ChatSessionBean");
            Activity manage = Screens.tap(group, group.findViewById(com.dorlanor.R.id.img_manage_group));
            // Taps the QR entry on the management screen and reads back the text encoded in its
            // preview image.
            String code = codeShownBy(Screens.tap(manage, manage.findViewById(R.id.qr_code)), R.id.imageview_preview);

            // Reuses the signed-in home screen instead of starting the app again.
            QRScanActivity scan = openScan(home);
            decoded(scan, code);
            Intent join = shadowOf(scan).getNextStartedActivity();
            assertEquals(AddGroupChatActivity.class.getName(), join.getComponent().getClassName());
            assertEquals(room.getRoomJid(), join.getStringExtra("roomJid"));
            // The join intent carries the room id as a string, so the numeric id is compared
            // through String.valueOf.
            assertEquals(String.valueOf(room.getRoomID()), join.getStringExtra("roomId"));
            assertEquals(room.getRoomName(), join.getStringExtra("roomName"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aScannedUserCodeAsksTheServerForTheUserAndOpensTheMap() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer server = services(asked);
        try {
            VersionDef.XMPP_HOST = "127.0.0.1"; // no chat server: a closed port of this machine
            VersionDef.XMPP_PORT = 9;
            // the scanning user signs in first: a page with a photo may look at other users' pages
            Activity home = StartAppTest.start();
            Screens.logIn(Screens.openLogin(home), "13800000000", "secret1");
            // someone else's code, as their page shows it
            String code = codeShownBy(Robolectric.buildActivity(QrPreviewActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), QrPreviewActivity.class).putExtra("userId", 77L)).setup().get(),
                    R.id.imageview_preview);

            QRScanActivity scan = openScan(home);
            decoded(scan, code);
            Intent map = null;
            // The lookup needs the app's message loop thread and the server's thread. The test
            // polls up to 200 times, 25 ms apart (about five seconds), idling both loopers, until
            // the map's intent appears.
            for (int i = 0; i < 200 && map == null; i++) {
                Thread.sleep(25);
                shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
                shadowOf(Looper.getMainLooper()).idle();
                map = shadowOf(scan).getNextStartedActivity();
            }
            // The list of requests is the failure message, so a missing lookup shows everything
            // that was asked; the query must name user 77.
            assertTrue(asked.toString(), asked.stream().anyMatch(a -> a.startsWith("/outer/search/getBoobuzInforList.do?") && a.contains("boobuzIds=77")));
            assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
            // The user id is read from the InfoBarItem the map receives and must be 77.
            assertEquals(77, ((InfoBarItem) map.getSerializableExtra("InfoBarItem")).m_lBoobuzUserId);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aUserCodeThatDoesNotDecryptIsRefused() {
        QRScanActivity scan = openScan();
        // A download page address whose boobuz value is AAAA, which the screen cannot decrypt.
        decoded(scan, "http://www.mapvendor.example/mobile/appdownload.html?boobuz=AAAA");
        // The refusal is a toast, and the screen finishes without starting anything.
        assertEquals(scan.getString(com.dorlanor.R.string.sChatScanQRCodeFail), ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
        assertEquals(null, shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void aScannedWebAddressOpensTheBrowserScreen() {
        QRScanActivity scan = openScan();
        // Any other address goes to the in-app browser, with the url extra unchanged.
        decoded(scan, "http://www.example.org/timetable");
        Intent browser = shadowOf(scan).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://www.example.org/timetable", browser.getStringExtra("url"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void moreInTheShareSheetHandsTheShareTextToTheSystem() {
        // from the start: the map, its settings, and Share there
        MapActivity map = Screens.openMap();
        // The map's settings entry is found by its text; Screens.next gives the activity that the
        // map started.
        Screens.click(map, map.getString(com.dorlanor.R.string.sPreference));
        NewSetActivity settings = Screens.next(map, NewSetActivity.class).get();
        ShareActivity activity = Screens.tap(settings, R.id.rl_share, ShareActivity.class);
        // Share shows a dialog sheet; its more entry hands the text over to the system.
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT, and that intent's text must be
        // the app's share string.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(com.dorlanor.R.string.sharetext_buzz), send.getStringExtra(Intent.EXTRA_TEXT));
        // The sheet must be closed once the chooser has been started.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
