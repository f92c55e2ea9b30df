/*
 * Tests the place panel that opens when the map is tapped, with the native engine's calls replaced
 * by shadows of CTopWnd and with a local HttpServer standing in for the social and outer services.
 * ShadowPlaceEngine defines one place, POI 12, with fixed details, one nearby place, a spoken
 * introduction and a travel book. Its subclasses override one or two calls each, for the cases
 * without an introduction, without photos and offline, and a test selects one of them with
 * @Config. Before each test the server starts on a free loopback port, the static service URLs are
 * pointed at it, and HttpServicesImp's cached instance is cleared. The path and body of every
 * request go into asked.
 */
package com.synoria.jobs.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.common.utils.tools.CommonVersionDef;
import com.pulltorefresh.library.PullToRefreshExpandableListView;
import com.sun.net.httpserver.HttpServer;
import com.synoria.CTopWnd;
import com.synoria.ShadowCTopWnd;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.SearchResultItem;
import com.synoria.buz.R;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.jnibean.ReviewBean;
import com.synoria.jnibean.ReviewRankInfo;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.jobs.Screens;
import com.synoria.map.HotelFragmentActivity;
import com.synoria.map.InformationActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.PlaceNearbyActivity;
import com.synoria.map.RecommendationsActivity;
import com.synoria.map.ReservationActivity;
import com.synoria.map.SearchChildActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RecommendationItem;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.DetailInfoView;
import com.synoria.views.PoiDetailViews.InformationView;
import com.synoria.views.PoiDetailViews.ReservationView;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.synoria.views.PoiDetailViews.TravelBookView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A place tapped on the map shows its panel with its information, reviews, nearby places and
 * travel book; the information page and the review list that the panel opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacesTest.ShadowPlaceEngine.class)
public class PlacesTest {

    /** The engine with a map of two places: the Old Harbour (POI 12, online, with a travel book) and the Fish Market near it. */
    @Implements(CTopWnd.class)
    public static class ShadowPlaceEngine extends ShadowCTopWnd {
        @Implementation
        public static SearchResultItem[] SelectMapPoint(int x, int y) {
            SearchResultItem harbour = new SearchResultItem();
            harbour.m_poiId = 12;
            // This original type, 40, is the poitype that the nearby-places intent must carry.
            harbour.m_OrigPoitype = 40;
            harbour.m_strResultText = harbour.m_strSimpleName = "Old Harbour";
            return new SearchResultItem[] {harbour};
        }

        @Implementation
        public static POIDetailInfoBean GetPoiDetailById(int poiId, float x, float y, long origId, int type, long duration, int mode) {
            POIDetailInfoBean detail = new POIDetailInfoBean();
            // Online with server id 12, so the reviews come from the HTTP server rather than from
            // GetReviewRankInfo.
            detail.m_bOnlinePOI = true;
            detail.m_lServerPoiId = 12;
            detail.m_sStaticName = "Old Harbour";
            detail.m_strDescription = "Boats since 1820.(null)"; // plain text, not a travel book's page
            detail.m_bLocalInfo = false;
            detail.m_nOrigPoiType = 40;
            detail.m_nRecommendedType = 13;
            return detail;
        }

        @Implementation
        public static RecommendPOIBean[] GetPOINearbyInfo(int poiId, float x, float y, int range) {
            RecommendPOIBean market = new RecommendPOIBean();
            market.m_strTitle = "Fish Market";
            market.m_strSummary = "Fresh every morning";
            // Only POI 12 has a nearby place; any other id gets an empty array.
            return poiId == 12 ? new RecommendPOIBean[] {market} : new RecommendPOIBean[0];
        }

        /** The spoken introduction of the Old Harbour. */
        @Implementation
        public static byte[] GetPoiTTSIntroById(int poiId) {
            // Non-empty bytes here are what the speak-button check expects to see shown; the
            // silent subclass returns none.
            return poiId == 12 ? "Boats since 1820.".getBytes() : new byte[0];
        }

        @Implementation
        public static boolean IsTravelBookExist(int id) {
            // Only id 12 has a travel book, the one whose hotels button the main test opens.
            return id == 12;
        }

        @Implementation
        public static TravelBookDetailBean GetTravelbookDetailInfoById(int id) {
            TravelBookDetailBean book = new TravelBookDetailBean();
            // Package 7 is the packageId expected on the hotel screen's intent.
            book.m_nPackageId = 7;
            return book;
        }
    }

    /**
     * A new server for each test, stopped in stopServer.
     */
    private HttpServer server;
    /**
     * The handler runs on the server's own thread while the test thread reads the list, so a
     * thread-safe list is used.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();

    /** The social server: one review of the Old Harbour. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context at "/" answers every path.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Recorded as "path?body", with the form body read as UTF-8, so the assertions can
            // match path and parameters in one string.
            asked.add(path + "?" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            // Only the comment endpoint gets the review JSON; every other path gets code 0.
            byte[] out = (path.endsWith("getCommentByPage.action")
                    ? "{\"code\":1,\"rank5\":1,\"comments\":[{\"id\":7,\"rank\":5,\"title\":\"Great view\","
                    + "\"content\":\"Worth the climb\",\"userId\":9,\"createTime\":1700000000000}]}"
                    : "{\"code\":0}").getBytes("UTF-8");
            // The exact length is sent, so the client reads the whole body.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Chained assignments set the VersionDef and CommonVersionDef copies together; "social/"
        // and "outer/" are the paths the handler then sees.
        VersionDef.UPLOADSERVICEURL = CommonVersionDef.UPLOADSERVICEURL = base + "social/";
        VersionDef.SERVICEURL = CommonVersionDef.SERVICEURL = base + "outer/";
        CommonVersionDef.VERSION_FILE_URL = base + "Version.json";
        Field instance = HttpServicesImp.class.getDeclaredField("instance"); // made with the old address
        instance.setAccessible(true);
        // Nulling the static field makes the next use of HttpServicesImp build a new instance with
        // the URLs set above.
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        // Stops at once, with no delay for open exchanges.
        server.stop(0);
    }

    /**
     * Walks up from the view to the nearest ancestor, or itself, that has a click listener.
     */
    private static View clickable(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void aPlaceTappedOnTheMapShowsItsPanelWithInformationReviewsNearbyAndTheTravelBooksHotels() throws Exception {
        MapActivity map = Screens.openMap();
        // Nothing is open before the tap, so the panel found later comes from the tap.
        assertNull(Screens.find(map.getWindow().getDecorView(), DetailInfoView.class));
        DetailInfoView panel = Screens.tapOnTheMap(map, 100, 120);
        assertTrue(Screens.text(panel, "Old Harbour") != null);
        // The panel's sections are items of this RecyclerView; Screens.scrollTo scrolls it until
        // the finder returns a view.
        RecyclerView sections = panel.findViewById(R.id.trip_share_recycler);

        // the information section opens the information page, and that the places nearby
        InformationView information = Screens.scrollTo(sections, v -> Screens.find(v, InformationView.class));
        assertTrue(Screens.text(information, map.getString(com.dorlanor.R.string.sInformation)) != null);
        assertTrue(information.findViewById(R.id.infor_tts_btn).isShown()); // it has an introduction to speak
        // The description itself may not hold the listener, so the click goes to its clickable
        // ancestor.
        clickable(information.findViewById(R.id.information_desc)).performClick();
        InformationActivity page = Screens.next(map, InformationActivity.class).get();
        assertEquals("Boats since 1820.", ((TextView) page.findViewById(R.id.information_desc)).getText().toString());
        assertEquals(page.getString(com.dorlanor.R.string.sEveryPlayNearby),
                ((TextView) page.findViewById(R.id.every_hotel_text)).getText().toString());
        page.findViewById(R.id.every_hotel_nearby_layout).performClick();
        Screens.idle();
        // 40 matches the place's original type set in the shadow.
        assertEquals(40, Screens.started(page, SearchChildActivity.class).getIntExtra("poitype", 0));

        // the reviews section opens the server's reviews of the online place
        Screens.scrollTo(sections, v -> Screens.find(v, ReviewsView.class)).findViewById(R.id.reviews_layout).performClick();
        RecommendationsActivity reviews = Screens.next(map, RecommendationsActivity.class).get();
        ExpandableListView list = ((PullToRefreshExpandableListView) reviews.findViewById(R.id.reco_listview)).getRefreshableView();
        // The list fills only after the comment reply has been received and parsed.
        assertTrue(Screens.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0));
        // asked is the failure message, so a failing match prints every request sent.
        assertTrue(asked.toString(), asked.stream().anyMatch(r -> r.startsWith("/social/comment/getCommentByPage.action?")
                && r.contains("poiId=12&poiResourceType=2&page=1")));
        list.setSelection(1); // the user scrolls past the score header to the first review
        Screens.idle();
        assertTrue(Screens.text(reviews.getWindow().getDecorView(), "Great view") != null);
        assertTrue(Screens.text(reviews.getWindow().getDecorView(), "Worth the climb") != null);

        Screens.scrollTo(sections, v -> Screens.find(v, TravelBookView.class)).findViewById(R.id.hotel_btn).performClick();
        // The hotels button passes the travel book's package id.
        assertEquals(7, Screens.started(map, HotelFragmentActivity.class).getIntExtra("packageId", 0));

        String placesNearby = map.getString(com.dorlanor.R.string.sPlaceNearby);
        // The nearby section is found by its title text, then clicked through its clickable
        // ancestor.
        clickable(Screens.scrollTo(sections, v -> Screens.text(v, placesNearby))).performClick();
        Intent nearby = Screens.started(map, PlaceNearbyActivity.class);
        // The nearby screen gets the tapped place's id, 12.
        assertEquals(12, ((InfoBarItem) nearby.getSerializableExtra("infoItem")).m_nPoiId);
        // The Fish Market row appears only because the tapped place's id is 12.
        assertTrue(Screens.scrollTo(sections, v -> Screens.text(v, "Fish Market")) != null);
    }

    /** From the start: the map; the first place tapped opens its panel as the 60dp bar, as later ones do. */
    @Test
    public void theFirstPlaceTappedOpensItsPanelAsABar() {
        MapActivity map = Screens.openMap();
        // The panel's height in pixels must equal 60dp converted by Tools.dip2px.
        assertEquals(Tools.dip2px(map, 60), Screens.tapOnTheMap(map, 100, 120).getHeight());
    }

    /** The Old Harbour without a spoken introduction. */
    @Implements(CTopWnd.class)
    public static class ShadowSilentPlaceEngine extends ShadowPlaceEngine {
        @Implementation
        public static byte[] GetPoiTTSIntroById(int poiId) {
            // No bytes for any id, so the speak button is hidden.
            return new byte[0];
        }
    }

    /** From the start: the map; the panel of a tapped place without an introduction shows no speak button. */
    @Test
    @Config(shadows = ShadowSilentPlaceEngine.class)
    public void aPlaceWithoutAnIntroductionShowsNoSpeakButton() {
        MapActivity map = Screens.openMap();
        RecyclerView sections = Screens.tapOnTheMap(map, 100, 120).findViewById(R.id.trip_share_recycler);
        InformationView information = Screens.scrollTo(sections, v -> Screens.find(v, InformationView.class));
        assertTrue(Screens.text(information, map.getString(com.dorlanor.R.string.sInformation)) != null);
        // isShown is false if the button or any of its parents is not visible.
        assertFalse(information.findViewById(R.id.infor_tts_btn).isShown());
    }

    /** The Old Harbour, without photos, sells a boat trip. */
    @Implements(CTopWnd.class)
    public static class ShadowBookablePlaceEngine extends ShadowPlaceEngine {
        @Implementation
        public static POIDetailInfoBean GetPoiDetailById(int poiId, float x, float y, long origId, int type, long duration, int mode) {
            // Starts from the base detail so that only the photos differ.
            POIDetailInfoBean detail = ShadowPlaceEngine.GetPoiDetailById(poiId, x, y, origId, type, duration, mode);
            // An empty array rather than null: the place has photo ids, but none of them.
            detail.m_lLocalPhotoIds = new long[0];
            return detail;
        }

        @Implementation
        public static POIDetailBookInfoBean[] GetProducts(int poiId, int type, int count) {
            POIDetailBookInfoBean trip = new POIDetailBookInfoBean();
            trip.m_bIsProduct = true;
            trip.m_PartnerName = "Boat trip";
            return new POIDetailBookInfoBean[] {trip};
        }
    }

    /** From the start: the map; the booking section of a tapped place without photos opens the booking screen. */
    @Test
    @Config(shadows = ShadowBookablePlaceEngine.class)
    public void aPlaceWithoutPhotosOpensItsBooking() {
        MapActivity map = Screens.openMap();
        RecyclerView sections = Screens.tapOnTheMap(map, 100, 120).findViewById(R.id.trip_share_recycler);
        Screens.scrollTo(sections, v -> Screens.find(v, ReservationView.class)).findViewById(R.id.reservation_top_layout).performClick();
        // Screens.started fails unless a ReservationActivity intent was started from the map.
        Screens.started(map, ReservationActivity.class);
    }

    /** The Old Harbour offline, with two reviews in the map: an old one-star one and a new five-star one. */
    @Implements(CTopWnd.class)
    public static class ShadowOfflinePlaceEngine extends ShadowPlaceEngine {
        @Implementation
        public static POIDetailInfoBean GetPoiDetailById(int poiId, float x, float y, long origId, int type, long duration, int mode) {
            POIDetailInfoBean detail = ShadowPlaceEngine.GetPoiDetailById(poiId, x, y, origId, type, duration, mode);
            // With the place offline, its reviews come from GetReviewRankInfo below rather than
            // from the server.
            detail.m_bOnlinePOI = false;
            return detail;
        }

        @Implementation
        public static ReviewRankInfo GetReviewRankInfo(int poiId, int type) {
            ReviewRankInfo info = new ReviewRankInfo();
            // One review at rank 1 and one at rank 5, two reviews in all.
            info.m_nRank1Total = info.m_nRank5Total = 1;
            info.m_nReviewNum = 2;
            info.m_reviews = new ReviewBean[] {new ReviewBean(), new ReviewBean()};
            info.m_reviews[0].m_byteTitle = "Old".getBytes();
            info.m_reviews[0].m_fRank = 1;
            // The older review has the smaller timestamp, so sorting by recency puts "New" first.
            info.m_reviews[0].m_lDateTime = 1600000000;
            info.m_reviews[1].m_byteTitle = "New".getBytes();
            info.m_reviews[1].m_fRank = 5;
            info.m_reviews[1].m_lDateTime = 1700000000;
            return info;
        }
    }

    /** From the start: the map; the reviews of an offline place, sorted by rank and then back to recent, list the newest first. */
    @Test
    @Config(shadows = ShadowOfflinePlaceEngine.class)
    public void reviewsSortedBackToRecentListTheNewestFirst() {
        MapActivity map = Screens.openMap();
        RecyclerView sections = Screens.tapOnTheMap(map, 100, 120).findViewById(R.id.trip_share_recycler);
        Screens.scrollTo(sections, v -> Screens.find(v, ReviewsView.class)).findViewById(R.id.reviews_layout).performClick();
        RecommendationsActivity reviews = Screens.next(map, RecommendationsActivity.class).get();
        ExpandableListView list = ((PullToRefreshExpandableListView) reviews.findViewById(R.id.reco_listview)).getRefreshableView();
        // More than two groups are required before sorting.
        assertTrue(Screens.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() > 2));
        // Sorts by rank first and then back to recent; each pass opens the sort popup and clicks
        // the row in the latest popup window.
        for (int row : new int[] {R.id.ll_rank_down, R.id.ll_recent}) {
            reviews.findViewById(R.id.sort_tv).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
            Screens.idle();
        }
        // After the return to recent, the first group is the newer review.
        assertEquals("New", ((RecommendationItem) list.getExpandableListAdapter().getGroup(0)).getTitle());
    }
}
