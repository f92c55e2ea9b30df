/*
 * Robolectric tests of the map's transport panel and subway flow. The CTopWnd shadow keeps each
 * route end as its coordinates in a two-slot array, so the panel's labels show coordinates, and
 * public routes appear only between two set ends that differ. One test taps the map to get a
 * place, opens the panel from its route icon, then sets the departure and the destination to the
 * car's position through the search screen, checking the route list each time. The other picks a
 * subway city, visits one station twice and checks the station list's history and its no-result
 * view. Helpers find views by their text and drain both the app's message loop and the main
 * looper.
 */
package com.synoria.jobs.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.ShadowCTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.bean.SubwayCityItemBean;
import com.synoria.bean.SubwayStationItemBean;
import com.synoria.bean.SearchResultItem;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.jobs.Screens;
import com.synoria.buz.R;
import com.synoria.map.MapActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.SubwayListActivity;
import com.synoria.map.SubwaySwitchCityListActivity;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.SynoriaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;

/**
 * The map's transport panel with its departure and destination, public transport routes for the
 * path, and the subway: its city, its station list and the history table.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    /** The engine's route plan: each end is named by its coordinates; the car stands in Paris, which has a subway. */
    @Implements(CTopWnd.class)
    public static class ShadowRouteEngine extends ShadowCTopWnd {
        /**
         * The engine's key indexes this array: 0 holds the departure and 1 the destination. The
         * public route rule reads an empty string as an end that is not set.
         */
        static final String[] ends = {"", ""};

        @Implementation
        public static boolean ProcessClickForRoutePlan(int key, float x, float y, int type) {
            // Concatenating the floats gives "2.25 48.5" for the harbour and "2.5 48.75" for the
            // car, the texts the labels are compared with.
            ends[key] = x + " " + y;
            return true;
        }

        @Implementation
        public static String[] GetRoutePlanList() {
            // Returns a copy of the array, so changes by the caller leave the recorded ends as
            // they are.
            return ends.clone();
        }

        @Implementation
        public static CommUseAddrBean GetCarPositionInfo() {
            CommUseAddrBean car = new CommUseAddrBean();
            // Car at x 2.5, y 48.75; picking it for an end makes that end's label read "2.5
            // 48.75".
            car.setPointx(2.5);
            car.setPointy(48.75);
            car.setsPlaceName("Car");
            return car;
        }

        /** Public transport between two different ends: one line. */
        @Implementation
        public static PublicRouteBean[] GetPublicRoutes() {
            // Worked case: departure "2.5 48.75" and destination "2.25 48.5" give one route; once
            // the destination is also "2.5 48.75" the ends are equal and no route is given.
            if (ends[0].isEmpty() || ends[1].isEmpty() || ends[0].equals(ends[1])) {
                return new PublicRouteBean[0];
            }
            PublicRouteBean line = new PublicRouteBean();
            line.vLineNames = new String[] {"RER B"};
            line.sFirstLine = "RER B";
            line.sFirstStation = "Denfert";
            line.sLastStation = "Gare du Nord";
            line.nTime = 1800;
            return new PublicRouteBean[] {line};
        }

        /** A tap on the map finds the Old Harbour. */
        @Implementation
        public static SearchResultItem[] SelectMapPoint(int x, int y) {
            SearchResultItem harbour = new SearchResultItem();
            // Result text and simple name are the same string.
            harbour.m_strResultText = harbour.m_strSimpleName = "Old Harbour";
            harbour.m_fx = 2.25f;
            harbour.m_fy = 48.5f;
            return new SearchResultItem[] {harbour};
        }

        /** Paris's subway: two stations. */
        @Implementation
        public static SubwayStationItemBean[] GetSubwayStations() {
            String[] names = {"Nation", "Bastille"};
            SubwayStationItemBean[] stations = new SubwayStationItemBean[names.length];
            for (int i = 0; i < names.length; i++) {
                stations[i] = new SubwayStationItemBean();
                // Ids start at 3, so the two stations get 3 and 4.
                stations[i].m_nId = 3 + i;
                stations[i].strName = names[i];
            }
            return stations;
        }

        @Implementation
        public static SubwayCityItemBean[] GetSubwayCities() {
            SubwayCityItemBean paris = new SubwayCityItemBean();
            // City id 7 is what the station list's intent is checked for.
            paris.nCityId = 7;
            paris.strCityName = "Paris";
            return new SubwayCityItemBean[] {paris};
        }
    }

    private static View button(MapActivity map, int text) {
        // Unlike the map test's helper, this walks every view, not only the touchable ones, and
        // returns the first match in depth-first order, or null when none matches.
        return find(map.getWindow().getDecorView(), map.getString(text));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks the car's position in the search that the panel opened for a route end. */
    private static void pickTheCarPosition(MapActivity map, int routeEnd) {
        // The departure or destination row starts the search screen. Robolectric only records that
        // start, so the intent is checked and then built into a page by hand.
        map.findViewById(routeEnd).performClick();
        Intent search = shadowOf(map).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        SearchActivity page = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        // Choosing the current-position row must close the search page; the idling before and
        // after lets the result reach the map.
        page.findViewById(R.id.rl_map_current).performClick();
        idle();
        assertTrue(page.isFinishing());
        idle();
    }

    @Test
    @Config(shadows = ShadowRouteEngine.class)
    public void thePlacesRouteIconOpensTheTransportPanelWhichTakesDepartureAndDestinationFromTheSearch() {
        MapActivity map = Screens.openMap();
        // The harbour that SelectMapPoint returns becomes the place whose coordinates the
        // destination label shows.
        Screens.tapOnTheMap(map, 100, 120);
        map.findViewById(R.id.detail_iconbutton).performClick();
        idle();
        // isShown is true only if the panel and all its ancestors are visible.
        assertTrue(map.findViewById(R.id.public_transport_layout).isShown());
        assertEquals("2.25 48.5", ((TextView) map.findViewById(R.id.route_des_tv)).getText().toString());

        pickTheCarPosition(map, R.id.ll_dep_view);
        assertEquals("2.5 48.75", ((TextView) map.findViewById(R.id.route_dep_tv)).getText().toString());
        assertEquals("2.25 48.5", ((TextView) map.findViewById(R.id.route_des_tv)).getText().toString());
        // from the car to the harbour the panel lists the public transport route
        ListView routes = (ListView) map.findViewById(R.id.list_view);
        assertEquals(View.VISIBLE, routes.getVisibility());
        // One adapter row, matching the single line that GetPublicRoutes returns for two different
        // ends.
        assertEquals(1, routes.getAdapter().getCount());
        assertEquals(View.GONE, map.findViewById(R.id.no_data_prompt_tv).getVisibility());
        pickTheCarPosition(map, R.id.ll_des_view); // to the car itself: no route
        assertEquals("2.5 48.75", ((TextView) map.findViewById(R.id.route_des_tv)).getText().toString());
        // With both ends equal, the no-data prompt is shown instead of routes.
        assertEquals(View.VISIBLE, map.findViewById(R.id.no_data_prompt_tv).getVisibility());
    }

    @Test
    @Config(shadows = ShadowRouteEngine.class)
    public void theSubwayButtonTurnsOnACitysSubwayListsItsStationsAndKeepsTheVisitedOnceInItsHistory() {
        MapActivity map = Screens.openMap();
        // With no city chosen yet, the metro button opens the city list.
        button(map, com.dorlanor.R.string.sTransportMetro).performClick();
        Intent cities = shadowOf(map).getNextStartedActivity();
        assertEquals(SubwaySwitchCityListActivity.class.getName(), cities.getComponent().getClassName());
        SubwaySwitchCityListActivity cityList = Robolectric.buildActivity(SubwaySwitchCityListActivity.class, cities)
                .setup().get();
        idle();
        // Row 0 is the only city offered, the one with id 7.
        shadowOf((ListView) cityList.findViewById(R.id.switch_city_list_view)).performItemClick(0);
        idle();

        button(map, com.dorlanor.R.string.sTransportMetro).performClick();
        // The same station is visited twice, so the history must hold it once.
        for (String visit : new String[] {"Nation", "Nation"}) {
            button(map, com.dorlanor.R.string.sTransportMetro).performClick();
            SubwayListActivity stations = Screens.next(map, SubwayListActivity.class).get();
            assertEquals(7, ((SubwayCityItemBean) stations.getIntent().getSerializableExtra("currSubwayCityBean")).nCityId);
            ListView list = stations.findViewById(R.id.station_listview);
            list.performItemClick(null, 1, 1); // the first station, after the history header
            Screens.idle();
            // Choosing a station must close the station list.
            assertTrue(stations.isFinishing());
        }
        button(map, com.dorlanor.R.string.sTransportMetro).performClick();
        SubwayListActivity stations = Screens.next(map, SubwayListActivity.class).get();
        ListView history = stations.findViewById(R.id.subway_history_listview);
        // Two visits to one station leave one history entry.
        assertEquals(1, history.getAdapter().getCount());
        ((EditText) stations.findViewById(R.id.search_et)).setText("zz");
        Screens.idle();
        assertEquals(View.VISIBLE, stations.findViewById(R.id.no_result).getVisibility());
        assertEquals(View.GONE, history.getVisibility());
        // Takes the map out of subway mode at the end of the test.
        MapLogic.subway2normal(false);
    }

    /**
     * Three rounds, each draining the app's message loop thread and then moving the main looper's
     * clock 300 ms. This lets work that passes between the two threads, or that is delayed, run in
     * turn.
     */
    private static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }
}
