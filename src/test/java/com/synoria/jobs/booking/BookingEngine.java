package com.synoria.jobs.booking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.synoria.CTopWnd;
import com.synoria.ShadowCTopWnd;
import com.synoria.StartAppTest;
import com.synoria.bean.SearchResultItem;
import com.synoria.buz.R;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.MapActivity;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.PoiDetailViews.TravelBookView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The engine with a map package (7) holding the Old Harbour, whose travel book lists the
 * package's hotels, restaurants and tours: the Bay Hotel (4 stars, bookable as hotel 101, with a
 * picture in the package's picture zip), the Noodle Bar (cuisine 10001), the Grill (cuisine 10002)
 * and the Harbour tour (discounted by 20%).
 */
@Implements(CTopWnd.class)
public class BookingEngine extends ShadowCTopWnd {
    /**
     * Used as the folder name on storage and as the package of every place.
     */
    static final int PACKAGE = 7;
    /** The package's picture zip, written by {@link #installPackage()}. */
    static String pictureZip;

    /**
     * Every tap on the map selects the Old Harbour, whatever the point.
     */
    @Implementation
    public static SearchResultItem[] SelectMapPoint(int x, int y) {
        SearchResultItem harbour = new SearchResultItem();
        // Id 12 is the one IsTravelBookExist accepts.
        harbour.m_poiId = 12;
        harbour.m_strResultText = harbour.m_strSimpleName = "Old Harbour";
        return new SearchResultItem[] {harbour};
    }

    @Implementation
    public static boolean IsTravelBookExist(int id) {
        return id == 12;
    }

    @Implementation
    public static TravelBookDetailBean GetTravelbookDetailInfoById(int id) {
        TravelBookDetailBean book = new TravelBookDetailBean();
        // Whatever the id, the book belongs to package 7.
        book.m_nPackageId = PACKAGE;
        return book;
    }

    @Implementation
    public static int GetMapCenterPackageId() {
        return PACKAGE;
    }

    private static RecommendPOIBean poi(long id, String title, int starCuisine) {
        RecommendPOIBean bean = new RecommendPOIBean();
        bean.m_lItemId = id;
        bean.m_strTitle = title;
        bean.m_strSummary = title + " by the water";
        bean.m_nStarCuisine = starCuisine;
        // For example, the Bay Hotel has 4 and so has a star rating; the Moon Bar and the tour
        // have 0 and so have none.
        bean.m_bHasStarCuisine = starCuisine != 0;
        bean.m_nPackageId = PACKAGE;
        return bean;
    }

    /** The map's hotel that the server books as 101. */
    private static RecommendPOIBean bay() {
        RecommendPOIBean bay = poi(1, "Bay Hotel", 4);
        // Original id 101 is mapped back to this hotel by GetRecommendPOIsByOriginalId.
        bay.m_sBookingId = "x101;E";
        // Picture 55 matches the entry 55.jpg in the picture zip.
        bay.m_lPicId = 55;
        // Read on every call. Before installPackage has run, it is null.
        bay.m_sZipFullPath = pictureZip;
        return bay;
    }

    @Implementation
    public static RecommendPOIBean[] GetRecommendPOIsByOriginalId(long[] oriIds) {
        // Any array that contains 101 returns the hotel; all others return nothing.
        for (long id : oriIds) {
            if (id == 101) {
                return new RecommendPOIBean[] {bay()};
            }
        }
        return new RecommendPOIBean[0];
    }

    /** The package's restaurants (type 15243), its night bar (15007) and its hotel (15252, every kind of stay). */
    private static RecommendPOIBean[] places(int poiType) {
        if (poiType == 15252) {
            return new RecommendPOIBean[] {bay()};
        }
        if (poiType == 15007) {
            return new RecommendPOIBean[] {poi(5, "Moon Bar", 0)};
        }
        if (poiType != 15243) {
            return new RecommendPOIBean[0];
        }
        return new RecommendPOIBean[] {poi(2, "Noodle Bar", 10001), poi(3, "Grill", 10002)};
    }

    /** The package's restaurants and hotel, one page. */
    @Implementation
    public static RecommendPOIBean[] GetRecommendPOIsByTypeSorted(int poiType, int sortType, int begin, int end, int adminId) {
        // Only begin 0 returns places, so paging stops after the first page.
        return begin > 0 ? new RecommendPOIBean[0] : places(poiType);
    }

    /** The package's restaurants and hotel around the point (the night bar is farther); the first search reaches the package's edge, 50 km. */
    @Implementation
    public static RecommendPOIBean[] GetRecommendPOIsByType(int poiType, float x, float y, float range) {
        // For example, a range of 50 finds nothing and a range of 10 finds the places. The night
        // bar is never found nearby.
        return range >= 50 || poiType == 15007 ? new RecommendPOIBean[0] : places(poiType);
    }

    @Implementation
    public static float GetLastNearbySearchRange() {
        // Matches the 50 km edge, so the search never widens past it.
        return 50;
    }

    /** The package's tours, whatever the kind of tour asked for. */
    @Implementation
    public static RecommendPOIBean[] GetTripsByPageType(float x, float y, int pageType) {
        RecommendPOIBean tour = poi(4, "Harbour tour", 0);
        // The tour's discount, named in the class comment.
        tour.m_nCoupon = 80;
        return new RecommendPOIBean[] {tour};
    }

    /** Lays the package on the phone's storage, as a finished download leaves it, with its picture zip. */
    static void installPackage() throws Exception {
        // Lays out the path as <root>/0/7/pic.zip.
        File root = new File(Environment.getExternalStorageDirectory(), "Android/data/com.synoria.worldlist");
        File folder = new File(root, "0/" + PACKAGE);
        folder.mkdirs();
        File zip = new File(folder, "pic.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("55.jpg"));
            // A 4 x 4 picture written as the entry's content.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set only after the zip has been closed and fully written.
        pictureZip = zip.getPath();
    }

    /**
     * Three rounds alternate the main looper, advanced 400 ms, with the app's message thread. Work
     * posted from one to the other then gets to run. A final idle runs what is left on the main
     * looper.
     */
    static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Only views that are shown count, so hidden views of the same type are skipped.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown in the view, each between bars. */
    static String texts(View view) {
        // Each child's string drops its leading bar, so bars are never doubled. For example, two
        // texts A and B give "|A|B|".
        StringBuilder out = new StringBuilder("|");
        if (view instanceof android.widget.TextView && view.isShown()) {
            out.append(((android.widget.TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)).substring(1));
        }
        return out.toString();
    }

    /** The titles that the rows of a list show, each followed by a semicolon. */
    private static String titles(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows without a title view, or with an empty title, are left out.
            android.widget.TextView title = row == null ? null : row.findViewById(R.id.textview_title);
            if (title != null && title.getText().length() > 0) {
                out.append(title.getText()).append(';');
            }
        }
        return out.toString();
    }

    /** The list of places that the screen shows, or null while none shows. */
    static ListView shownList(View view) {
        if (!view.isShown()) {
            return null;
        }
        // A list counts only once at least one of its rows shows a title.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null && titles((ListView) view).length() > 0) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = shownList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The titles of the places that the screen's list shows, each followed by a semicolon. */
    static String rows(Activity screen) {
        ListView list = shownList(screen.getWindow().getDecorView());
        return list == null ? "" : titles(list);
    }

    /**
     * From the start by clicks: the home screen's map icon, a tap on the Old Harbour, its panel's
     * travel book and there the given button; returns the screen that the button opens.
     */
    static <T extends Activity> T openFromTravelBook(int button, Class<T> screen) throws Exception {
        // Runs first, so the picture zip path is set before any hotel is built.
        installPackage();
        Activity home = StartAppTest.start();
        home.findViewById(R.id.map_img).performClick();
        Intent toMap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Built by hand from the intent that the home screen's click queued.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, toMap).setup().get();
        idle();
        View surface = map.getMapContainer().getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A tap at (100, 120): down, then up 50 ms later. SelectMapPoint ignores the point.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 120, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 120, 0));
        idle();
        RecyclerView sections = find(map.getWindow().getDecorView(), RecyclerView.class);
        TravelBookView book = null;
        // Each section is scrolled to and the looper run, since the list may create a section's
        // views only when it is scrolled into view. If no section holds a travel book, book stays
        // null and the click below throws.
        for (int i = 0; book == null && i < sections.getAdapter().getItemCount(); i++) {
            sections.scrollToPosition(i);
            idle();
            book = find(sections, TravelBookView.class);
        }
        book.findViewById(button).performClick();
        Intent opened = shadowOf(map).getNextStartedActivity();
        // Checks that the button opened the expected screen before that screen is built.
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, opened).setup().get();
        idle();
        return activity;
    }
}
