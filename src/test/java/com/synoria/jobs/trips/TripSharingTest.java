package com.synoria.jobs.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.map.bean.ImageItem;
import com.synoria.tripsharing.PublishBarSharingActivity;
import com.synoria.tripsharing.PublishMyOdersActivity;
import com.synoria.tripsharing.PublishShareSuccessActivity;
import com.synoria.tripsharing.TripSharListActivity;
import com.synoria.tripsharing.bean.PhotoReturnBean;
import com.synoria.tripsharing.bean.WechatShareBean;
import com.synoria.utils.Bimp;
import com.synoria.utils.SynoriaApplication;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.GregorianCalendar;

/**
 * Job 17: the trip-sharing list shows the offers near the user, My orders the bought ones, and a
 * filled-in publish form sends the sharing and opens the success screen.
 */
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

    @Test
    public void aBarSharingFilledInIsPublished() throws Exception {
        server.answers.put("/tripsharing/addTripSharing.do", "{\"code\":\"1\",\"webPageURL\":\"http://127.0.0.1/s/1\"}");
        // The photo the user picked, uploaded already: the grid adapter marks it done and posts its addresses.
        ImageItem photo = new ImageItem();
        photo.setS3UploadStatus(3);
        Bimp.tempSelectBitmap.add(photo);
        Intent intent = new Intent().putExtra("isModify", "no"); // as PulishShareJumpActivity builds it
        Activity bar = Robolectric.buildActivity(PublishBarSharingActivity.class, intent).setup().get();
        PhotoReturnBean uploaded = new PhotoReturnBean();
        uploaded.setId("4");
        uploaded.setPhotoUrl("http://127.0.0.1/p.jpg");
        uploaded.setPhotoCompressUrl("http://127.0.0.1/t.jpg");
        EventBus.getDefault().post(uploaded);

        ((EditText) bar.findViewById(R.id.edit_name)).setText("Jazz night");
        SelectPosBean place = new SelectPosBean();
        place.setName("Via Roma 1");
        place.setX(12.5f);
        place.setY(41.9f);
        EventBus.getDefault().post(place); // the map picker's answer
        bar.findViewById(R.id.tv_check_in_date_value).performClick();
        shadowOf(bar).receiveResult(shadowOf(bar).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("date", new GregorianCalendar(2027, 0, 15).getTime()));
        bar.findViewById(R.id.tv_check_in_time_value).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        bar.findViewById(R.id.btn_publish).performClick();

        Intent success = null;
        for (int i = 0; i < 100 && success == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            success = shadowOf(bar).getNextStartedActivity();
            Thread.sleep(100);
        }
        assertEquals(server.asked.toString(), PublishShareSuccessActivity.class.getName(), success.getComponent().getClassName());
        WechatShareBean shared = (WechatShareBean) success.getSerializableExtra("wechatShareBean");
        assertEquals("Jazz night", shared.getSharingName());
        assertEquals("http://127.0.0.1/t.jpg", shared.getUri());
        String sent = URLDecoder.decode(server.bodies.get(server.asked.indexOf("/tripsharing/addTripSharing.do")), "UTF-8");
        assertTrue(sent, sent.contains("sharingType=12") && sent.contains("sharingName=Jazz night")
                && sent.contains("posX=12.5") && sent.contains("checkInDate=2027-01-15") && sent.contains("\"photoId\":4"));
    }
}
