/*
 * Drives the app's search screen under Robolectric, from the home screen's search field to the
 * result list, the "more" list of one category, the address history and the nearby-brand tab.
 * PlacesEngine and NoBrandsEngine replace static methods of CTopWnd for the tests that name them
 * in @Config, so the app's search calls reach them. PlacesEngine.asked is static and so lasts
 * across tests in one run; it is cleared only by anEmptySearchStartsNothing. Most tests start at
 * StartAppTest.start() and tap ll_select_city, and then type through the search helper.
 */
package com.synoria.jobs.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.ShadowCTopWnd;
import com.synoria.StartAppTest;
import com.synoria.bean.SearchResultItem;
import com.synoria.jnibean.BrandInfoBean;
import com.synoria.jnibean.BrandPoiTypes;
import com.synoria.jobs.Screens;
import com.synoria.buz.R;
import com.synoria.map.BrandActivity;
import com.synoria.map.MoreSearchActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.adapters.BrandAdapter;
import com.synoria.map.bean.AdressHistoryRecordBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search screen as the home screen opens it; the "more" list of a result category; the address history that a tapped result writes; the POI type history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** The engine stand-in with a map that holds two places, found by any part of their names. */
    @Implements(CTopWnd.class)
    public static class PlacesEngine extends ShadowCTopWnd {
        /**
         * Every key that Search receives, in call order; one list shared by all tests in the
         * runner's process.
         */
        static final List<String> asked = new ArrayList<>();

        @Implementation
        public static SearchResultItem[] Search(String szKey, boolean bOnline, boolean bOnlyCurrentFile, int nEnginType) {
            // Recorded before matching, so a search that finds nothing still counts as asked.
            asked.add(szKey);
            List<SearchResultItem> found = new ArrayList<>();
            String[] names = {"Old Harbour", "Harbour Bridge"};
            for (int i = 0; i < names.length; i++) {
                // Case-insensitive substring match: "bridge" finds only "Harbour Bridge",
                // "harbour" finds both in array order, and an empty key finds both because every
                // string contains "".
                if (names[i].toLowerCase().contains(szKey.toLowerCase())) {
                    SearchResultItem item = new SearchResultItem();
                    item.m_strResultText = item.m_strSimpleName = names[i];
                    item.m_eItemCategory = 1;
                    // Gives each place its own x, 10.5 for the first name and 11.5 for the second.
                    item.m_fx = 10.5f + i;
                    item.m_fy = 59.9f;
                    found.add(item);
                }
            }
            // With no match the result is an empty array and no more row; with one or two matches
            // the more row always comes last.
            if (!found.isEmpty()) { // the row that offers the rest of the museums
                SearchResultItem more = new SearchResultItem();
                more.m_strResultText = "More museums";
                more.m_eItemCategory = 554;
                // The count of further items that the row offers.
                more.m_nViewMoreCount = 4;
                found.add(more);
            }
            return found.toArray(new SearchResultItem[0]);
        }

        /** The rest of the maps' category: the row's category 554 asks as 504, the maps. */
        @Implementation
        public static SearchResultItem[] SearchMoreMaps(String key) {
            SearchResultItem museum = new SearchResultItem();
            museum.m_strResultText = museum.m_strSimpleName = "Harbour Museum";
            museum.m_eItemCategory = 1;
            return new SearchResultItem[] {museum};
        }

        @Implementation
        public static boolean HasResultInLastSearch() {
            // Reports that the last search had results whatever it was.
            return true;
        }
    }

    /** The engine with a supermarket category whose brands the map does not hold. */
    @Implements(CTopWnd.class)
    public static class NoBrandsEngine extends ShadowCTopWnd {
        @Implementation
        public static BrandPoiTypes[] GetBrandPoiTypes() {
            BrandPoiTypes shops = new BrandPoiTypes();
            // A single POI type, so the brand tab lists one category row.
            shops.m_PoiTypes = new int[] {15246};
            return new BrandPoiTypes[] {shops};
        }

        @Implementation
        public static BrandInfoBean[] GetBrandTypeByPoiType(int poiType) {
            // Null for every type, which is the case the no-result test drives.
            return null;
        }
    }

    private static void idle() {
        // Delegates to the shared Screens helper so all tests in the job wait in the same way.
        Screens.idle();
    }

    /** Taps the home screen's search field and types the text into the search screen, Enter last. */
    private static SearchActivity search(Activity home, String text) {
        // The tap on the home screen's search field starts the search screen, which Screens.next
        // then returns.
        home.findViewById(R.id.ll_select_city).performClick();
        SearchActivity search = Screens.next(home, SearchActivity.class).get();
        Screens.search(search, text);
        return search;
    }

    @Test
    @Config(shadows = PlacesEngine.class)
    public void pickedPlacesAreListedOnceUnderRecentNewestFirst() {
        Activity home = StartAppTest.start();
        // The order matters: the last pick is "bridge" again, so the history must move that place
        // to the top and not list it twice.
        for (String key : new String[] {"bridge", "harbour", "bridge"}) {
            SearchActivity search = search(home, key);
            ((ListView) search.findViewById(R.id.search_result_listView)).performItemClick(null, 1, 1);
            // After this idle the tapped result has finished the search screen; the assertion
            // checks that the pick closed it.
            idle();
            assertTrue(search.isFinishing());
            // Moves the main looper's clock on by one second, running what was posted in that
            // span, before the next search opens a new screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        // An empty search starts no engine call (see anEmptySearchStartsNothing), so the screen
        // shows its history list.
        SearchActivity again = search(home, "");
        ListView recent = (ListView) again.findViewById(R.id.history_list_view);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < recent.getAdapter().getCount(); i++) {
            // Only history records count; other rows of the adapter are skipped.
            if (recent.getAdapter().getItem(i) instanceof AdressHistoryRecordBean) {
                listed.add(((AdressHistoryRecordBean) recent.getAdapter().getItem(i)).getsPlaceName());
            }
        }
        // newest first, each place once: what other tests of this run saved comes after
        assertEquals(Arrays.asList("Harbour Bridge", "Old Harbour"), listed.subList(0, 2));
        // Harbour Bridge was picked twice; once in the list shows the duplicate was merged and not
        // appended.
        assertEquals(1, java.util.Collections.frequency(listed, "Harbour Bridge"));
    }

    /** From the start: the home screen's search field; a tap on a tab of the search screen shows its page. */
    @Test
    public void theSearchScreensTabsTakeATap() {
        Activity home = StartAppTest.start();
        home.findViewById(R.id.ll_select_city).performClick();
        // Builds the started screen straight from the intent the home screen sent, then idles
        // before the tabs are read.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        ViewGroup tabs = search.findViewById(com.dorlanor.R.id.tab_layout);
        ViewPager pages = search.findViewById(R.id.search_viewpager);
        // Tab 2 then tab 0: the first tap proves the page changes, the second that a tap leads
        // back to the first page.
        for (int tab : new int[] {2, 0}) {
            tabs.getChildAt(tab).performClick();
            assertEquals(tab, pages.getCurrentItem());
        }
    }

    /** From the start: the search's nearby-brand tab; a category without brands opens on the no-result view. */
    @Test
    @Config(shadows = NoBrandsEngine.class)
    public void aBrandCategoryWithoutBrandsShowsNoResult() {
        Activity home = StartAppTest.start();
        home.findViewById(R.id.ll_select_city).performClick();
        SearchActivity search = Screens.next(home, SearchActivity.class).get();
        ((ViewGroup) search.findViewById(com.dorlanor.R.id.tab_layout)).getChildAt(3).performClick();
        idle();
        // Searches the whole window for the list whose adapter is a BrandAdapter, which holds the
        // brand categories.
        ListView types = Screens.find(search.getWindow().getDecorView(), ListView.class, v -> v.getAdapter() instanceof BrandAdapter);
        // Builds row 0 with a null convert view and taps its type layout; row 0 is the category of
        // POI type 15246 from NoBrandsEngine.
        types.getAdapter().getView(0, null, types).findViewById(R.id.place_type_layout).performClick();
        BrandActivity brands = Screens.next(search, BrandActivity.class).get();
        // The progress image is gone and the no-result view is shown, since GetBrandTypeByPoiType
        // gave null.
        assertEquals(View.GONE, brands.findViewById(com.dorlanor.R.id.progress_img).getVisibility());
        assertEquals(View.VISIBLE, brands.findViewById(com.dorlanor.R.id.no_result_view).getVisibility());
    }

    @Test
    @Config(shadows = PlacesEngine.class)
    public void anEmptySearchStartsNothing() {
        Activity home = StartAppTest.start();
        // Cleared after the app has started, so only calls made by this search are counted.
        PlacesEngine.asked.clear();
        SearchActivity search = search(home, "");

        assertEquals(0, PlacesEngine.asked.size());
        assertEquals(View.GONE, search.findViewById(R.id.search_result_listView).getVisibility());
        // Null means the empty search started no other screen.
        assertEquals(null, shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void aTypedQueryWithoutMatchesShowsTheNoResultTip() {
        // No engine class is given in @Config here, so the screen shows whatever the app's own
        // engine returns for "museum".
        SearchActivity activity = search(StartAppTest.start(), "museum");
        EditText edit = (EditText) activity.findViewById(com.dorlanor.R.id.search_edit);
        assertEquals("Set Location Tip", edit.getHint().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_result_listView).getVisibility());
        assertEquals("Search Tip2", ((TextView) activity.findViewById(R.id.no_search_result_tip_tv)).getText().toString());
    }

    @Test
    @Config(shadows = PlacesEngine.class)
    public void theMoreRowOfACategoryOpensItsWholeList() {
        SearchActivity search = search(StartAppTest.start(), "harbour");
        ListView results = search.findViewById(R.id.search_result_listView);
        // Stays -1 if no row has category 554; otherwise ends as the index of the last such row.
        int more = -1;
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            Object item = results.getAdapter().getItem(i);
            more = item instanceof SearchResultItem && ((SearchResultItem) item).m_eItemCategory == 554 ? i : more;
        }
        results.performItemClick(null, more, more);
        MoreSearchActivity activity = Screens.next(search, MoreSearchActivity.class).get();
        // The title shows 504, not the row's 554, as the comment on SearchMoreMaps states.
        assertEquals("More results (504)", ((TextView) activity.findViewById(com.dorlanor.R.id.top_bar_title)).getText().toString());
        ListView list = activity.findViewById(R.id.listview);
        // The list's adapter may be unset or empty at first, so the test idles until a row
        // arrives.
        Screens.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // SearchMoreMaps returns exactly one item, so the list has one row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Harbour Museum", ((SearchResultItem) list.getAdapter().getItem(0)).m_strResultText);
    }
}
