package com.synoria.jobs.trips;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.StartAppTest;
import com.synoria.bean.SearchResultItem;
import com.synoria.db.OperDb;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.jnibean.TravelBookLinkBean;
import com.synoria.map.AddToMyTripActivity;
import com.synoria.map.CreateMyTripActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.MyTripDetailActivity;
import com.synoria.map.TravelBookListActivity;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.bean.TripRecordBean;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.PoiDetailViews.TravelBookView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

/** Job 10: a trip is created, opened and given a POI; a travel book lists its destinations. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTripEngine.class)
public class TripsTest {

    /** The database handle outlives a test, so each test starts with no trips. */
    @Before
    public void noTrips() {
        OperDb.getInstance().clearAllTrip();
    }

    private static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void createOpenAndAddAPointToATrip() {
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        Intent create = new Intent(RuntimeEnvironment.getApplication(), CreateMyTripActivity.class)
                .putExtra("tripFlag", 1);
        CreateMyTripActivity editor =
                Robolectric.buildActivity(CreateMyTripActivity.class, create).setup().get();
        ((EditText) editor.findViewById(com.synoria.buz.R.id.trip_edit_name)).setText("Rome");
        editor.findViewById(com.dorlanor.R.id.send_btn).performClick();

        List<TripRecordBean> trips = OperDb.getInstance().geTripRecordBeans();
        assertEquals(1, trips.size());
        TripRecordBean trip = trips.get(0);
        assertEquals("Rome", trip.gettPlaceName());
        assertEquals(today, new SimpleDateFormat("dd.MM.yyyy").format(new Date(trip.getTripTime())));

        Intent open = shadowOf(editor).getNextStartedActivity();
        assertEquals(MyTripDetailActivity.class.getName(), open.getComponent().getClassName());
        MyTripDetailActivity detail =
                Robolectric.buildActivity(MyTripDetailActivity.class, open).setup().get();
        idle();
        assertEquals("Rome", ((TextView) detail.findViewById(com.synoria.buz.R.id.trip_name_bold)).getText().toString());
        assertEquals(today, ((TextView) detail.findViewById(com.synoria.buz.R.id.trip_time_text)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(com.dorlanor.R.id.no_result_view).getVisibility());

        InfoBarItem poi = new InfoBarItem();
        poi.m_nPoiId = 42;
        poi.m_strResultText = "Colosseum";
        Intent add = new Intent(RuntimeEnvironment.getApplication(), AddToMyTripActivity.class)
                .putExtra("infoBarItem", poi);
        AddToMyTripActivity picker =
                Robolectric.buildActivity(AddToMyTripActivity.class, add).setup().get();
        ListView list = (ListView) picker.findViewById(com.synoria.buz.R.id.trip_list_view);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();

        List<TripDetailBean> points = OperDb.getInstance().getTripDetailBeans(trip.getId());
        assertEquals(1, points.size());
        assertEquals(42, points.get(0).getM_PoiId());

        detail = Robolectric.buildActivity(MyTripDetailActivity.class, open).setup().get();
        idle();
        assertEquals(View.VISIBLE, detail.findViewById(com.synoria.buz.R.id.trip_container).getVisibility());
        assertEquals("Poi 42", ((TextView) detail.findViewById(com.synoria.buz.R.id.trip_point_name)).getText().toString());
        RecyclerView points2 = (RecyclerView) detail.findViewById(com.synoria.buz.R.id.trip_recycler);
        assertEquals(1, points2.getAdapter().getItemCount());
    }

    @Test
    public void aPointDeletedInTheDetailScreenLeavesTheTrip() {
        TripRecordBean trip = new TripRecordBean();
        trip.settPlaceName("Naples");
        trip.setTripTime(System.currentTimeMillis());
        trip.setId((int) OperDb.getInstance().saveTripRecord(trip));
        for (int poi = 7; poi <= 8; poi++) {
            TripDetailBean point = new TripDetailBean();
            point.setParentID(trip.getId());
            point.setM_PoiId(poi);
            point.setM_sStaticName("static " + poi);
            OperDb.getInstance().saveTripDetail(point);
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyTripDetailActivity.class)
                .putExtra("tripRecord", trip);
        MyTripDetailActivity detail =
                Robolectric.buildActivity(MyTripDetailActivity.class, open).setup().get();
        idle();
        TextView names = (TextView) detail.findViewById(com.synoria.buz.R.id.trip_point_name);
        assertEquals("Poi 7, Poi 8", names.getText().toString());

        RecyclerView points = (RecyclerView) detail.findViewById(com.synoria.buz.R.id.trip_recycler);
        points.getChildAt(0).performLongClick();
        idle();
        points.getChildAt(0).findViewById(com.dorlanor.R.id.delete_trip).performClick();
        idle();

        List<TripDetailBean> left = OperDb.getInstance().getTripDetailBeans(trip.getId());
        assertEquals(1, left.size());
        assertEquals(8, left.get(0).getM_PoiId());
        assertEquals("Poi 8", names.getText().toString());
    }

    @Test
    public void myTripsTabListsTheSavedTrips() {
        TripRecordBean trip = new TripRecordBean();
        trip.settPlaceName("Florence");
        trip.setTripTime(System.currentTimeMillis());
        OperDb.getInstance().saveTripRecord(trip);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TripFragmentActivity.class)
                .putExtra("currentItem", 0);
        TripFragmentActivity tabs = Robolectric.buildActivity(TripFragmentActivity.class, open).setup().get();
        idle();
        ListView list = (ListView) tabs.findViewById(com.dorlanor.R.id.trip_list_view);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Florence", ((TextView) row.findViewById(com.dorlanor.R.id.trip_name)).getText().toString());
    }

    /** The trip engine whose map has, under any tap, POI 5 with a travel book. */
    @Implements(CTopWnd.class)
    public static class ShadowTravelBookEngine extends ShadowTripEngine {
        @Implementation
        public static SearchResultItem[] SelectMapPoint(int x, int y) {
            SearchResultItem place = new SearchResultItem();
            place.m_poiId = 5;
            place.m_strResultText = place.m_strSimpleName = "Poi 5";
            return new SearchResultItem[] {place};
        }

        @Implementation
        public static boolean IsTravelBookExist(int id) {
            return id == 5;
        }
    }

    /** From the start: the map, a tapped place's travel book, its tours button; each tab takes a tap. */
    @Test
    @Config(shadows = ShadowTravelBookEngine.class)
    public void theToursScreensTabsTakeATap() {
        Activity home = StartAppTest.start();
        home.findViewById(com.synoria.buz.R.id.map_img).performClick();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitOnScreen();
        View surface = map.getMapContainer().getChildAt(0);
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 120, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 120, 0));
        waitOnScreen();
        RecyclerView sections = map.findViewById(com.synoria.buz.R.id.trip_share_recycler);
        View book = null;
        for (int i = 0; book == null && i < sections.getAdapter().getItemCount(); i++) {
            sections.scrollToPosition(i);
            waitOnScreen();
            book = shown(sections, TravelBookView.class);
        }
        book.findViewById(com.synoria.buz.R.id.tours_btn).performClick();
        Intent open = shadowOf(map).getNextStartedActivity();
        TripFragmentActivity tours = Robolectric.buildActivity(TripFragmentActivity.class, open).setup().get();
        waitOnScreen();
        ViewPager pages = tours.viewPager;
        for (int tab : new int[] {2, 0}) {
            tours.getTabLayout().getChildAt(tab).performClick();
            assertEquals(tab, pages.getCurrentItem());
        }
        assertEquals(tours.getString(com.dorlanor.R.string.sViatorMyTrip), ((TextView) tours.getTabLayout().getChildAt(0)
                .findViewById(com.dorlanor.R.id.tab_name)).getText().toString());
    }

    /** Lets the app's timers and the engine's thread run, as a user waits on the screen. */
    private static void waitOnScreen() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View shown(View view, Class<? extends View> type) {
        if (type.isInstance(view) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aTravelBookListsItsPopularDestinations() throws Exception {
        LocalServer server = new LocalServer();
        server.pointTheAppHere();
        try {
            TravelBookDetailBean book = new TravelBookDetailBean();
            book.m_5PopularDestinations = new TravelBookLinkBean[] {link("Trastevere", 1), link("Pantheon", 2)};
            Intent open = new Intent(RuntimeEnvironment.getApplication(), TravelBookListActivity.class)
                    .putExtra("travelBookbean", book).putExtra("title", "Rome");
            TravelBookListActivity list =
                    Robolectric.buildActivity(TravelBookListActivity.class, open).setup().get();
            idle();
            GridView grid = (GridView) list.findViewById(com.dorlanor.R.id.trip_gridView);
            assertEquals(2, grid.getAdapter().getCount());
            View second = grid.getAdapter().getView(1, null, grid);
            assertEquals("Pantheon", ((TextView) second.findViewById(com.dorlanor.R.id.att_name)).getText().toString());
        } finally {
            server.stop();
        }
    }

    private static TravelBookLinkBean link(String name, int id) {
        TravelBookLinkBean link = new TravelBookLinkBean();
        link.m_strName = name;
        link.m_nItemId = id;
        return link;
    }
}
