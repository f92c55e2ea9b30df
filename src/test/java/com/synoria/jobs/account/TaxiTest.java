package com.synoria.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorlanor.R;
import android.app.Activity;

import com.synoria.StartAppTest;
import com.synoria.db.PaymentOperDb;
import com.synoria.jobs.Screens;
import com.synoria.jobs.services.PushBroker;
import com.synoria.utils.VersionDef;
import com.synoria.db.TaxiOperDb;
import com.synoria.taxi.activitys.OrderDetailActivity;
import com.synoria.taxi.activitys.ReadyPayActivity;
import com.synoria.taxi.bean.OrderBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 16: the passenger pays a taxi order at the destination. The order was made earlier (the
 * app's ordering screens have no caller, so its row stands as the test's); the driver's push that
 * the order waits for payment opens the payment screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxiTest {

    /**
     * A new local service for every test, stopped in stopService.
     */
    private LocalService service;
    private PushBroker broker;
    private OrderBean order;

    @Before
    public void orderAtTheDestination() throws Exception {
        service = new LocalService();
        VersionDef.XMPP_HOST = "127.0.0.1"; // no chat server: a closed port of this machine
        VersionDef.XMPP_PORT = 9;
        service.replies.put("login.do", "{\"code\":\"00\",\"id\":42,\"loginId\":\"L42\"}");
        service.replies.put("getMyselfInfor.do", "{\"code\":\"00\",\"nickName\":\"Ann\",\"image\":\"http://127.0.0.1:1/a.jpg\",\"gender\":2}");
        service.replies.put("getBoobuzInfor.do", "{\"code\":\"00\",\"visible\":\"1\",\"city\":\"Oslo\",\"avatar\":\"a.jpg\"}");
        service.replies.put("getPOIInforListV3.action", "{\"code\":1,\"infor\":[{\"photos\":[{}]}]}");
        // The service reports order 900 at state 60, while the local row starts at 20. After the
        // push, the tests expect the row to read 60.
        service.replies.put("getOrderInforPassenger.do", "{\"code\":\"00\",\"userOrder\":{\"orderId\":900,"
                + "\"fromUserId\":42,\"toUserId\":7,\"state\":60,\"price\":30}}");
        order = new OrderBean();
        order.setOrderId(900);
        order.setFromUserId(42);
        order.setToUserId(7);
        order.setState(20);
        order.setPrice(30);
        // Deleted before saving, so a row left by an earlier test cannot stand in its place.
        TaxiOperDb.getInstance().delOrder(900); // the database outlives a test
        // The row belongs to user 42, the user who signs in below, and goes to driver 7.
        TaxiOperDb.getInstance().saveOrder(order);
        broker = new PushBroker();
        Activity home = StartAppTest.start();
        Screens.logIn(Screens.openLogin(home), "13800000000", "secret1");
        broker.runTheSession();
    }

    @After
    public void stopService() throws Exception {
        // The broker is closed before the service is stopped.
        broker.close();
        service.stop();
    }

    /** The driver asks for payment: the push opens the payment screen, where the passenger taps the way to pay. */
    private ReadyPayActivity payWith(int button) throws Exception {
        // "to":42 addresses the signed-in user, and orderId 900 is the row saved above.
        broker.publish("{\"to\":42,\"msgType\":\"0010\",\"orderId\":900}");
        // peek leaves the started intent queued, so Screens.next can still take it.
        Screens.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ReadyPayActivity activity = Screens.next(null, ReadyPayActivity.class).get();
        // Clicks the first button that shows this label. A missing button shows up only in later
        // assertions.
        click(activity.getWindow().getDecorView(), activity.getString(button));
        return activity;
    }

    /**
     * Searches depth first and clicks the first Button whose text equals the given text. Returns
     * false when none matches.
     */
    private static boolean click(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the latest toast reads the message, 5 s at most, and checks that it does. */
    private static void assertToast(int message) throws Exception {
        String text = RuntimeEnvironment.getApplication().getString(message);
        // The wait may run out. The assertion then fails and shows both texts.
        LocalService.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private int storedState() {
        // Looked up by order 900 and user 42.
        return TaxiOperDb.getInstance().getOrderById(900, 42).getState();
    }

    @Test
    public void payingFromTheBalanceMarksTheOrderPaid() throws Exception {
        PaymentOperDb.getInstance().setBalance(42, 100);
        ReadyPayActivity activity = payWith(R.string.sBalance);
        LocalService.waitFor(activity::isFinishing);

        // The payment start is sent with state 61, and the row is then stored at 62.
        assertTrue(service.request("startPayTrip.do").contains("state=61"));
        assertTrue(service.request("succeedPayTripTemp.do").contains("orderId=900"));
        assertEquals(62, storedState());
        // 100 on the balance minus the price of 30 leaves 70.
        assertEquals(70f, PaymentOperDb.getInstance().getBalance(42), 0.001f);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void thePaidTripShowsNoOwnProfileAsTheDriver() throws Exception {
        // The detail page must not fall back to the signed-in user's own name, "Ann".
        service.replies.put("getDriverInfor.do", "{\"code\":\"01\"}"); // the driver lookup fails
        PaymentOperDb.getInstance().setBalance(42, 100);
        ReadyPayActivity activity = payWith(R.string.sBalance);
        LocalService.waitFor(activity::isFinishing);

        OrderDetailActivity detail = Screens.next(activity, OrderDetailActivity.class).get();
        assertNotEquals("Ann", ((TextView) detail.findViewById(com.synoria.buz.R.id.name_tv)).getText().toString());
    }

    @Test
    public void noPaymentIsRecordedThatDidNotHappen() throws Exception {
        // too little on the balance: nothing is sent
        PaymentOperDb.getInstance().setBalance(42, 10);
        ReadyPayActivity activity = payWith(R.string.sBalance);
        assertToast(R.string.sBalanceNotEnough);
        // null means no request to this endpoint was recorded.
        assertNull(service.request("startPayTrip.do"));

        // WeChat can't be had: the order stays unpaid
        click(activity.getWindow().getDecorView(), activity.getString(R.string.sWeChatPay));
        assertToast(R.string.sNoWechat);
        assertNull(service.request("startPayTrip.do"));
        assertEquals(60, storedState());

        // the service refuses the payment: once the refusal is shown, not paid, balance kept
        PaymentOperDb.getInstance().setBalance(42, 100);
        // The payment start still goes out; only its confirmation is refused.
        service.replies.put("succeedPayTripTemp.do", "{\"code\":\"01\"}");
        click(activity.getWindow().getDecorView(), activity.getString(R.string.sBalance));
        assertToast(R.string.sAlertOperateFail);
        assertEquals(60, storedState());
        assertEquals(100f, PaymentOperDb.getInstance().getBalance(42), 0.001f);
        assertTrue(!activity.isFinishing());
    }
}
