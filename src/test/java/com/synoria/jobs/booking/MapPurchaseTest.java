/*
 * Points the app's version, download and purchase addresses at a LocalServer, lays out files for
 * an installed map, then clicks the download screen's buy button and checks what it opens. The
 * queryExpireTime.do answer is swapped between clicks, so one test walks the paid, expired and
 * failed cases in turn on one screen. The queryPrice.do answer feeds the purchase page's offer
 * list. The last test calls the engine directly to end a trial by distance.
 */
package com.synoria.jobs.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.common.utils.tools.CommonVersionDef;
import com.synoria.CTopWnd;
import com.synoria.jobs.Screens;
import com.synoria.jobs.map.MapPackagesTest;
import com.synoria.map.MapActivity;
import com.synoria.map.MapPurchaseActivity;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.MapDownloadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 12: an installed map's buy button asks the purchase server, which decides what opens; the purchase page and the trial behind it. */
@RunWith(RobolectricTestRunner.class)
public class MapPurchaseTest {
    /**
     * A long, so sums with System.currentTimeMillis stay in long arithmetic; 24 × 60 × 60 × 1000
     * gives 86,400,000 ms.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private LocalServer server;

    /** The purchase and version server; an earlier version of the app installed the base package and the Ile-de-France map (France, 7000000). */
    @Before
    public void installedMapAndServer() throws Exception {
        // A fresh server for each test, on a free port; the static addresses below are set again
        // every time to match it.
        server = new LocalServer();
        server.answers.put("Version_13.json", MapPackagesTest.VERSION_FILE);
        StringBuilder infor = new StringBuilder();
        // Twenty entries, ids 1 to 20, each priced at its id plus 0.5, so id 3 costs 3.5; the
        // expired case later expects eight rows on the purchase page.
        for (int id = 1; id <= 20; id++) {
            infor.append(id > 1 ? "," : "").append("{\"id\":").append(id).append(",\"price\":").append(id + 0.5).append('}');
        }
        server.answers.put("queryPrice.do", "{\"code\":\"00\",\"infor\":[" + infor + "]}");
        // LocalServer answers by path suffix, so this URL gets the version file, and other
        // requests get the answers map's match or {}.
        CommonVersionDef.VERSION_FILE_URL = server.url() + "Version_13.json";
        CommonVersionDef.DOWNLOADURL = VersionDef.DOWNLOADURL = VersionDef.MAPPURCHASEURL = server.url();
        // Writes, under external storage, the folders and package.version file that the download
        // screen reads back as already installed.
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data/com.synoria.worldlist");
        new File(data, "1").mkdirs();
        File installed = new File(data, "0/101");
        installed.mkdirs();
        Files.write(new File(installed, "package.version").toPath(), "7".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** France's navigation, as the purchase server records it, runs to expiry. */
    private void paidUntil(long expiry) {
        // Replaces any earlier answer under this key, so each call decides the next buy click;
        // expiry is in milliseconds, like the sums passed in.
        server.answers.put("queryExpireTime.do", "{\"code\":\"00\",\"eType\":1,\"data\":[{\"packageId\":\"country_7000000\","
                + "\"optionType\":0,\"beginTime\":1,\"expireTime\":" + expiry + "}]}");
    }

    /**
     * Clicks the buy button of the first row after the list's headers. Clearing toasts first keeps
     * one left by an earlier click from ending the wait at once.
     */
    private static void buy(MapDownloadActivity screen) {
        ListView list = MapPackagesTest.downloadedList(screen);
        ShadowToast.reset();
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(com.common.utils.R.id.buy_map_btn).performClick();
        Screens.idleUntil(() -> org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity() != null
                || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void theServersExpiryDecidesWhatTheBuyButtonOpens() {
        MapDownloadActivity screen = MapPackagesTest.openDownloadScreen();
        paidUntil(System.currentTimeMillis() + 10 * DAY); // paid: back to the map
        buy(screen);
        Intent map = Screens.started(screen, MapActivity.class);
        // A paid map returns to the map screen with mode 0; -1 appears only if the extra is
        // missing.
        assertEquals(0, map.getIntExtra("mode", -1));

        paidUntil(System.currentTimeMillis() - DAY); // expired: the purchase page lists the offers
        buy(screen);
        MapPurchaseActivity page = Screens.next(screen, MapPurchaseActivity.class).get();
        ListView offers = page.findViewById(com.synoria.buz.R.id.mlistview);
        // Offers load asynchronously, so the count is read only once the adapter exists and holds
        // rows.
        assertTrue(Screens.idleUntil(() -> offers.getAdapter() != null && offers.getAdapter().getCount() > 0));
        assertEquals(8, offers.getAdapter().getCount());

        server.answers.put("queryExpireTime.do", "{\"code\":\"99\"}"); // the server fails
        buy(screen);
        // A code other than 00 ends in the network error toast instead of a new screen.
        assertEquals(screen.getString(com.dorlanor.R.string.sAlertNetError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void priceServerFailureClosesThePage() {
        MapDownloadActivity screen = MapPackagesTest.openDownloadScreen();
        paidUntil(System.currentTimeMillis() - DAY);
        server.answers.put("queryPrice.do", "{\"code\":\"99\"}");
        buy(screen);
        MapPurchaseActivity page = Screens.next(screen, MapPurchaseActivity.class).get();
        // A failed price query closes the purchase page rather than leaving it empty.
        assertTrue(Screens.idleUntil(page::isFinishing));
    }

    @Test
    public void drivingPastTheFreeDistanceEndsTheTrial() {
        CTopWnd engine = SynoriaApplication.m_topWnd;
        // The engine takes time in seconds, hence the division.
        long now = System.currentTimeMillis() / 1000;
        int germany = 6000000;
        // the engine reports the metres driven as it navigates: 10000 km and 600 m are still free
        engine.JavaAddUserDis(10000600, germany, now);
        assertFalse(engine.JavaIsExpired(germany, now, CTopWnd.PRODUCT_CATEGORY_NAVIGATION));
        // 400 more metres make 10,001,000 in all, so the same check now reports the trial expired.
        engine.JavaAddUserDis(400, germany, now);
        assertTrue(engine.JavaIsExpired(germany, now, CTopWnd.PRODUCT_CATEGORY_NAVIGATION));
    }
}
