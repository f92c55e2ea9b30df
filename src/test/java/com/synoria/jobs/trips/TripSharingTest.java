package com.synoria.jobs.trips;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.tripsharing.PublishMyOdersActivity;
import com.synoria.tripsharing.TripSharListActivity;
import com.synoria.utils.SynoriaApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Job 17: the trip-sharing list shows the offers near the user, and My orders the bought ones. */
@RunWith(RobolectricTestRunner.class)
public class TripSharingTest {
    private LocalServer server;

    @Before
    public void pointTheAppAtALocalServer() throws Exception {
        server = new LocalServer();
        server.pointTheAppHere();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs both loopers until the screen shows the text, for at most ten seconds. */
    static boolean waitFor(Activity activity, String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (shows(activity.getWindow().getDecorView(), text)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theListShowsTheOffersNearby() throws Exception {
        String offer = "{\"oid\":1,\"sharingId\":7,\"userId\":5,\"sharingType\":1,\"sharingName\":\"Sunny flat\","
                + "\"sharingPrice\":40,\"currency\":\"EUR\",\"posX\":12.5,\"posY\":41.9,\"x\":12.5,\"y\":41.9}";
        server.answers.put("/tripsharing/queryTripSharingByRect.do", "{\"sharingObjs\":[" + offer + "]}");
        server.answers.put("/tripsharing/queryTripSharingByIds.do", "{\"sharingObjs\":[" + offer + "]}");
        server.answers.put("/search/getBoobuzInforList.do",
                "{\"code\":\"00\",\"boobuzInfo\":[{\"id\":5,\"nickname\":\"Anna\",\"image\":\"\",\"gender\":2}]}");

        Activity list = Robolectric.buildActivity(TripSharListActivity.class).setup().get();

        // The offers of type 1 are on the second tab, "Hotel Sharing"; the user swipes to it.
        ((ViewPager) list.findViewById(com.dorlanor.R.id.viewpager)).setCurrentItem(1, false);
        assertTrue(server.asked.toString(), waitFor(list, "Sunny flat"));
        assertTrue(waitFor(list, "Anna"));
    }

    @Test
    public void myOrdersListTheBoughtOffers() throws Exception {
        server.answers.put("/order/queryTripSharingOrders.do", "{\"code\":\"00\",\"orderInfor\":[{\"id\":\"3\","
                + "\"createTime\":1700000000000,\"payStatus\":\"PAID\",\"type\":\"TRIPSHARING\",\"TRIPSHARING\":"
                + "{\"sharingName\":\"Ride to Ostia\",\"updateTime\":1700000000000,\"sharingType\":\"7\",\"sharingPrice\":\"15\",\"currency\":\"EUR\","
                + "\"checkInDate\":\"01.06.2027\",\"additionInfo\":{},\"photos\":[]}}]}");

        Activity orders = Robolectric.buildActivity(PublishMyOdersActivity.class).setup().get();

        assertTrue(server.asked.toString(), waitFor(orders, "Ride to Ostia"));
    }
}
