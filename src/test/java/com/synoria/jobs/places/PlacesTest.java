package com.synoria.jobs.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.common.utils.tools.CommonVersionDef;
import com.synoria.CTopWnd;
import com.synoria.ShadowCTopWnd;
import com.synoria.StartAppTest;
import com.synoria.bean.SearchResultItem;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.HotelFragmentActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.PlaceNearbyActivity;
import com.synoria.views.DetailInfoView;
import com.synoria.views.PoiDetailViews.InformationView;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.synoria.views.PoiDetailViews.TravelBookView;
import com.sun.net.httpserver.HttpServer;
import com.pulltorefresh.library.PullToRefreshExpandableListView;
import com.synoria.bean.InformationJumpBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.buz.R;
import com.synoria.map.InformationActivity;
import com.synoria.map.RecommendationsActivity;
import com.synoria.map.SearchChildActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.ReviewJumpBean;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.VersionDef;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A place's panel on the map (opened by the intent's extras or by a tap on the map) with its
 * information, reviews, nearby places and travel book; the information page and the review list.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    /** The engine with a map of two places: the Old Harbour (POI 12, with a travel book) and the Fish Market near it. */
    @Implements(CTopWnd.class)
    public static class ShadowPlaceEngine extends ShadowCTopWnd {
        @Implementation
        public static SearchResultItem[] SelectMapPoint(int x, int y) {
            SearchResultItem market = new SearchResultItem();
            market.m_poiId = 13;
            market.m_strResultText = market.m_strSimpleName = "Fish Market";
            return new SearchResultItem[] {market};
        }

        @Implementation
        public static RecommendPOIBean[] GetPOINearbyInfo(int poiId, float x, float y, int range) {
            RecommendPOIBean market = new RecommendPOIBean();
            market.m_strTitle = "Fish Market";
            market.m_strSummary = "Fresh every morning";
            return poiId == 12 ? new RecommendPOIBean[] {market} : new RecommendPOIBean[0];
        }

        @Implementation
        public static boolean IsTravelBookExist(int id) {
            return id == 12;
        }

        @Implementation
        public static TravelBookDetailBean GetTravelbookDetailInfoById(int id) {
            TravelBookDetailBean book = new TravelBookDetailBean();
            book.m_nPackageId = 7;
            return book;
        }
    }

    private static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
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

    /** Scrolls the panel's sections, as the user does, until the finder sees its view. */
    private static <T extends View> T scrollTo(RecyclerView sections, Function<View, T> finder) {
        for (int i = 0; i < sections.getAdapter().getItemCount(); i++) {
            sections.scrollToPosition(i);
            idle();
            T found = finder.apply(sections);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("not in the panel");
    }

    private static String started(MapActivity map) {
        return shadowOf(map).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    @Config(shadows = ShadowPlaceEngine.class)
    public void aPlaceOpenedOnTheMapShowsItsPanelWithInformationReviewsNearbyAndTheTravelBooksHotels() {
        InfoBarItem harbour = new InfoBarItem();
        harbour.m_nPoiId = 12;
        harbour.m_strSimpleName = "Old Harbour";
        // as the side menu and the search open the map on a place
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).setAction("search_result")
                .putExtra("InfoBarItem", harbour).putExtra("InfoBarList", new LinkedList<>(Arrays.asList(harbour)));
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        idle();
        DetailInfoView panel = find(map.getWindow().getDecorView(), DetailInfoView.class);
        assertTrue(shows(panel, "Old Harbour"));
        RecyclerView sections = panel.findViewById(R.id.trip_share_recycler);

        assertTrue(shows(scrollTo(sections, v -> find(v, InformationView.class)),
                map.getString(com.dorlanor.R.string.sInformation)));
        scrollTo(sections, v -> find(v, ReviewsView.class)).findViewById(R.id.reviews_layout).performClick();
        assertEquals(RecommendationsActivity.class.getName(), started(map));
        assertEquals(harbour, SynoriaApplication.reviewJumpBean.getmInfoBarItem());

        scrollTo(sections, v -> find(v, TravelBookView.class)).findViewById(R.id.hotel_btn).performClick();
        Intent hotels = shadowOf(map).getNextStartedActivity();
        assertEquals(HotelFragmentActivity.class.getName(), hotels.getComponent().getClassName());
        assertEquals(7, hotels.getIntExtra("packageId", 0));

        String placesNearby = map.getString(com.dorlanor.R.string.sPlaceNearby);
        clickable(scrollTo(sections, v -> find(v, TextView.class, placesNearby))).performClick();
        Intent nearby = shadowOf(map).getNextStartedActivity();
        assertEquals(PlaceNearbyActivity.class.getName(), nearby.getComponent().getClassName());
        assertEquals(12, ((InfoBarItem) nearby.getSerializableExtra("infoItem")).m_nPoiId);
        assertTrue(shows(scrollTo(sections, v -> find(v, TextView.class, "Fish Market")), "Fish Market"));
    }

    @Test
    @Config(shadows = ShadowPlaceEngine.class)
    public void aTapOnTheMapShowsThePlaceUnderTheFingerInThePanel() {
        MapActivity map = Robolectric.buildActivity(MapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)).setup().get();
        idle();
        assertNull(find(map.getWindow().getDecorView(), DetailInfoView.class));
        View surface = map.getMapContainer().getChildAt(0);
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 120, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 120, 0));
        idle();
        DetailInfoView panel = find(map.getWindow().getDecorView(), DetailInfoView.class);
        assertTrue(shows(panel, "Fish Market"));
    }

    /** From the start: the map; the panel of a tapped place without an introduction shows no speak button. */
    @Test
    @Config(shadows = ShadowPlaceEngine.class)
    public void aPlaceWithoutAnIntroductionShowsNoSpeakButton() {
        Activity home = StartAppTest.start();
        home.findViewById(R.id.map_img).performClick();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        View surface = map.getMapContainer().getChildAt(0);
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 120, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 120, 0));
        idle();
        RecyclerView sections = find(map.getWindow().getDecorView(), DetailInfoView.class).findViewById(R.id.trip_share_recycler);
        InformationView information = scrollTo(sections, v -> find(v, InformationView.class));
        assertTrue(shows(information, map.getString(com.dorlanor.R.string.sInformation)));
        assertFalse(information.findViewById(R.id.infor_tts_btn).isShown());
    }

    @Test
    public void theInformationPageShowsTheTextAndOpensPlacesNearby() {
        InformationJumpBean place = new InformationJumpBean();
        place.setTitle("Old Harbour");
        place.setPoiId(12);
        place.setReourceType(40);
        place.setM_nOrigPoiType(40);
        place.setM_nRecommendedType(13);
        place.setOffLineInfoContent("Boats since 1820.(null)");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class)
                .putExtra("informationJumpBean", place);
        InformationActivity activity = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();

        assertEquals("Boats since 1820.", ((TextView) activity.findViewById(R.id.information_desc)).getText().toString());
        assertEquals(activity.getString(com.dorlanor.R.string.sEveryPlayNearby),
                ((TextView) activity.findViewById(R.id.every_hotel_text)).getText().toString());

        activity.findViewById(R.id.every_hotel_nearby_layout).performClick();
        shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        Intent nearby = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchChildActivity.class.getName(), nearby.getComponent().getClassName());
        assertEquals(40, nearby.getIntExtra("poitype", 0));
    }

    private static TextView find(View view, Class<TextView> type, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View clickable(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theReviewListShowsTheServersReviewsOfAnOnlinePlace() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath() + "?" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] out = ("{\"code\":1,\"rank5\":1,\"comments\":[{\"id\":7,\"rank\":5,\"title\":\"Great view\","
                    + "\"content\":\"Worth the climb\",\"userId\":9,\"createTime\":1700000000000}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        try {
            VersionDef.UPLOADSERVICEURL = CommonVersionDef.UPLOADSERVICEURL =
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/social/";
            Field instance = HttpServicesImp.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // as ReviewsView.jump2ReviewList hands over an online place
            InfoBarItem item = new InfoBarItem();
            item.m_OrigPoitype = 40;
            POIDetailInfoBean detail = new POIDetailInfoBean();
            detail.m_bOnlinePOI = true;
            detail.m_lServerPoiId = 12;
            detail.m_sStaticName = "Old Harbour";
            ReviewJumpBean jump = new ReviewJumpBean();
            jump.setmInfoBarItem(item);
            jump.setPoiDetailInfoBean(detail);
            jump.setOnLine(true);
            SynoriaApplication.reviewJumpBean = jump;
            RecommendationsActivity activity = Robolectric.buildActivity(RecommendationsActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), RecommendationsActivity.class)).setup().get();
            ExpandableListView list = ((PullToRefreshExpandableListView) activity.findViewById(R.id.reco_listview)).getRefreshableView();
            for (int i = 0; i < 200 && list.getExpandableListAdapter().getGroupCount() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(25);
            }
            assertTrue(asked.toString(), asked.get(0).startsWith("/social/comment/getCommentByPage.action?")
                    && asked.get(0).contains("poiId=12&poiResourceType=2&page=1"));

            // the user scrolls past the score header to the first review
            list.setSelection(1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View root = activity.getWindow().getDecorView();
            assertTrue(shows(root, "Great view"));
            assertTrue(shows(root, "Worth the climb"));
        } finally {
            server.stop(0);
        }
    }
}
