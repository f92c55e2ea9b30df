package com.synoria.jobs.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.common.utils.tools.CommonVersionDef;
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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A place's information page, as the POI detail view opens it, and its "nearby" entry. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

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
