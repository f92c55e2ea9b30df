/*
 * Two Robolectric tests walk the app's real screens from the map, with TravelBookEngine answering
 * the CTopWnd engine calls so that places, search results and travel books are fixed. A tap on the
 * map yields the Colosseum (id 12), the one id IsTravelBookExist accepts, so the place panel shows
 * a TravelBookView. One test follows its tours button through the trip tabs, the trip editor and
 * the trip detail screen; the other follows its view-all button to the destination grid. Each
 * screen is taken from the one before it through Screens.next, so the steps must run in the order
 * written.
 */
package com.synoria.jobs.trips;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.utils.tools.CommonVersionDef;
import com.synoria.CTopWnd;
import com.synoria.bean.SearchResultItem;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.jnibean.TravelBookLinkBean;
import com.synoria.jobs.Screens;
import com.synoria.map.CreateMyTripActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.MyTripDetailActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.TravelBookListActivity;
import com.synoria.map.TripFragmentActivity;
import com.synoria.utils.VersionDef;
import com.synoria.views.PoiDetailViews.TravelBookView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Job 10: from a place's travel book a trip is created, given places found in the search, and one taken out again; the travel book lists its destinations. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TripsTest.TravelBookEngine.class)
public class TripsTest {

    /** The trip engine with Rome on the map: a tap finds the Colosseum, whose travel book names two destinations; the search finds POIs 7 and 8. */
    @Implements(CTopWnd.class)
    public static class TravelBookEngine extends ShadowTripEngine {
        /**
         * Java statics are not overridden: the inherited SelectMapStreetPoint still calls
         * ShadowTripEngine's own SelectMapPoint and so still finds the Fontana di Trevi (id 30);
         * only direct engine calls to SelectMapPoint reach this version, and the x and y given are
         * ignored.
         */
        @Implementation
        public static SearchResultItem[] SelectMapPoint(int x, int y) {
            return new SearchResultItem[] {place(12, "Colosseum")};
        }

        @Implementation
        public static SearchResultItem[] Search(String key, boolean online, boolean onlyCurrentFile, int engineType) {
            // An empty key gives no results; any other key, whatever the other flags, gives the
            // same two places, Forum (7) then Pantheon (8).
            return key.isEmpty() ? new SearchResultItem[0] : new SearchResultItem[] {place(7, "Forum"), place(8, "Pantheon")};
        }

        @Implementation
        public static boolean HasResultInLastSearch() {
            // Fixed at true, whatever the last search was.
            return true;
        }

        @Implementation
        public static boolean IsTravelBookExist(int id) {
            // Only id 12, the Colosseum that SelectMapPoint returns, has a travel book, so
            // travelBook below depends on the tap finding that id.
            return id == 12;
        }

        @Implementation
        public static TravelBookDetailBean GetTravelbookDetailInfoById(int id) {
            // The same book comes back for any id; its two destinations are what the second test
            // counts in the grid, with Pantheon at index 1.
            TravelBookDetailBean book = new TravelBookDetailBean();
            book.m_nPackageId = 7;
            book.m_5PopularDestinations = new TravelBookLinkBean[] {link("Trastevere", 1), link("Pantheon", 2)};
            return book;
        }

        private static SearchResultItem place(int id, String name) {
            SearchResultItem item = new SearchResultItem();
            item.m_poiId = id;
            item.m_strResultText = item.m_strSimpleName = name;
            item.m_eItemCategory = 1;
            return item;
        }

        /**
         * The argument order is name first, then item id, the reverse of place.
         */
        private static TravelBookLinkBean link(String name, int id) {
            TravelBookLinkBean link = new TravelBookLinkBean();
            link.m_strName = name;
            link.m_nItemId = id;
            return link;
        }
    }

    /** No server: the app's addresses point at a closed port of this machine. */
    @Before
    public void noServer() {
        // These fields are static, so the addresses stay changed after the test, as nothing in
        // this class restores them; both the VersionDef and CommonVersionDef copies are set.
        VersionDef.SERVICEURL = CommonVersionDef.SERVICEURL = "http://127.0.0.1:9/outer/";
        VersionDef.UPLOADSERVICEURL = CommonVersionDef.UPLOADSERVICEURL = "http://127.0.0.1:9/social/";
        CommonVersionDef.VERSION_FILE_URL = "http://127.0.0.1:9/Version.json";
    }

    /** From the start: the map, a tap on the Colosseum, and its travel book in the place panel. */
    private static TravelBookView travelBook(MapActivity map) {
        // The tap coordinates are passed on, but the shadow's SelectMapPoint ignores them; the
        // view that comes back is searched for the place panel's section list.
        RecyclerView sections = Screens.tapOnTheMap(map, 100, 120).findViewById(com.synoria.buz.R.id.trip_share_recycler);
        // A RecyclerView only holds views for items it has laid out, so the section list is handed
        // to Screens.scrollTo with a finder for the TravelBookView.
        return Screens.scrollTo(sections, v -> Screens.find(v, TravelBookView.class));
    }

    /** In the trip's screen: add a point, search, and take the result in that row. */
    private static void addPoint(MyTripDetailActivity detail, int row) {
        detail.findViewById(com.synoria.buz.R.id.add_trip_point).performClick();
        // The add button leads to the search screen; any non-empty key such as "rome" makes the
        // shadow's Search return its two places.
        SearchActivity search = Screens.next(detail, SearchActivity.class).get();
        Screens.search(search, "rome");
        ((ListView) search.findViewById(com.synoria.buz.R.id.search_result_listView)).performItemClick(null, row, row);
        Screens.idle();
    }

    @Test
    public void aTripCreatedFromTheTravelBookTakesPlacesFromTheSearchAndLetsOneGo() {
        // Taken before the trip exists, as a two-digit day and month and a four-digit year joined
        // by dots, to compare with the date the detail screen shows.
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        MapActivity map = Screens.openMap();
        travelBook(map).findViewById(com.synoria.buz.R.id.tours_btn).performClick();
        TripFragmentActivity tabs = Screens.next(map, TripFragmentActivity.class).get();
        // each tab takes a tap; the first is My Trip
        for (int tab : new int[] {2, 0}) {
            // Tab 2 is tapped before tab 0, so each tap changes the page and the check proves that
            // the click moves the pager; ending on 0 leaves My Trip selected, the tab whose trip
            // list is checked at the end.
            tabs.getTabLayout().getChildAt(tab).performClick();
            assertEquals(tab, tabs.viewPager.getCurrentItem());
        }
        assertEquals(tabs.getString(com.dorlanor.R.string.sViatorMyTrip), ((TextView) tabs.getTabLayout().getChildAt(0)
                .findViewById(com.dorlanor.R.id.tab_name)).getText().toString());
        Screens.idle();
        tabs.findViewById(com.synoria.buz.R.id.create_trip).performClick();
        CreateMyTripActivity editor = Screens.next(tabs, CreateMyTripActivity.class).get();
        ((EditText) editor.findViewById(com.synoria.buz.R.id.trip_edit_name)).setText("Rome");
        editor.findViewById(com.dorlanor.R.id.send_btn).performClick();

        MyTripDetailActivity detail = Screens.next(editor, MyTripDetailActivity.class).get();
        assertEquals("Rome", ((TextView) detail.findViewById(com.synoria.buz.R.id.trip_name_bold)).getText().toString());
        assertEquals(today, ((TextView) detail.findViewById(com.synoria.buz.R.id.trip_time_text)).getText().toString());
        // No points have been added yet, so the empty-state view shows.
        assertEquals(View.VISIBLE, detail.findViewById(com.dorlanor.R.id.no_result_view).getVisibility());

        addPoint(detail, 1);
        addPoint(detail, 2);
        TextView names = detail.findViewById(com.synoria.buz.R.id.trip_point_name);
        assertEquals(View.VISIBLE, detail.findViewById(com.synoria.buz.R.id.trip_container).getVisibility());
        // The names take the form "Poi n" that the inherited GetRecommendInfoByPoiIds gives, not
        // the search's Forum and Pantheon, and are joined by a comma and a space in the order they
        // were added.
        assertEquals("Poi 7, Poi 8", names.getText().toString());

        RecyclerView points = detail.findViewById(com.synoria.buz.R.id.trip_recycler);
        assertEquals(2, points.getAdapter().getItemCount());
        // Row 0 is long-pressed and then its delete control clicked; since row 0 is POI 7, only
        // Poi 8 remains in the names.
        points.getChildAt(0).performLongClick();
        Screens.idle();
        points.getChildAt(0).findViewById(com.dorlanor.R.id.delete_trip).performClick();
        Screens.idle();
        assertEquals("Poi 8", names.getText().toString());

        // back in My Trip, the trip is listed
        Screens.comeBack(tabs);
        ListView trips = tabs.findViewById(com.dorlanor.R.id.trip_list_view);
        // The row is built straight from the adapter with getView, so the check does not depend on
        // the ListView having laid out its children after coming back.
        View row = trips.getAdapter().getView(0, null, trips);
        assertEquals("Rome", ((TextView) row.findViewById(com.dorlanor.R.id.trip_name)).getText().toString());
    }

    @Test
    public void aTravelBookListsItsPopularDestinations() {
        MapActivity map = Screens.openMap();
        // The view-all button opens the destination list; its grid holds the book's two links,
        // with Pantheon at index 1.
        travelBook(map).findViewById(com.synoria.buz.R.id.view_all_attraction).performClick();
        TravelBookListActivity list = Screens.next(map, TravelBookListActivity.class).get();
        GridView grid = list.findViewById(com.dorlanor.R.id.trip_gridView);
        assertEquals(2, grid.getAdapter().getCount());
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("Pantheon", ((TextView) second.findViewById(com.dorlanor.R.id.att_name)).getText().toString());
    }
}
