package com.synoria.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorlanor.R;
import com.synoria.db.PaymentOperDb;
import com.synoria.db.TaxiOperDb;
import com.synoria.taxi.activitys.OrderDetailActivity;
import com.synoria.taxi.activitys.ReadyPayActivity;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.utils.SettingUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 16: the passenger pays a taxi order at the destination. */
@RunWith(RobolectricTestRunner.class)
public class TaxiTest {

    private LocalService service;
    private OrderBean order;

    @Before
    public void orderAtTheDestination() throws Exception {
        service = new LocalService();
        SettingUtil.getInstance().setUserInfo("{\"userId\":42,\"loginId\":\"L42\"}");
        order = new OrderBean();
        order.setOrderId(900);
        order.setFromUserId(42);
        order.setToUserId(7);
        order.setState(60);
        order.setPrice(30);
        TaxiOperDb.getInstance().delOrder(900); // the database outlives a test
        TaxiOperDb.getInstance().saveOrder(order);
    }

    @After
    public void stopService() {
        service.stop();
    }

    private ReadyPayActivity payWith(int button) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadyPayActivity.class)
                .putExtra("orderBean", order).putExtra("isPassengerPay", true);
        ReadyPayActivity activity = Robolectric.buildActivity(ReadyPayActivity.class, intent).setup().get();
        click(activity.getWindow().getDecorView(), activity.getString(button));
        return activity;
    }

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

    private int storedState() {
        return TaxiOperDb.getInstance().getOrderById(900, 42).getState();
    }

    @Test
    public void payingFromTheBalanceMarksTheOrderPaid() throws Exception {
        PaymentOperDb.getInstance().setBalance(42, 100);
        ReadyPayActivity activity = payWith(R.string.sBalance);
        LocalService.waitFor(activity::isFinishing);

        assertTrue(service.request("startPayTrip.do").contains("state=61"));
        assertTrue(service.request("succeedPayTripTemp.do").contains("orderId=900"));
        assertEquals(62, storedState());
        assertEquals(70f, PaymentOperDb.getInstance().getBalance(42), 0.001f);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void noPaymentIsRecordedThatDidNotHappen() throws Exception {
        // too little on the balance: nothing is sent
        PaymentOperDb.getInstance().setBalance(42, 10);
        payWith(R.string.sBalance);
        LocalService.waitFor(() -> false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sBalanceNotEnough),
                ShadowToast.getTextOfLatestToast());
        assertNull(service.request("startPayTrip.do"));

        // WeChat can't be had: the order stays unpaid
        payWith(R.string.sWeChatPay);
        LocalService.waitFor(() -> false);
        assertNull(service.request("startPayTrip.do"));
        assertEquals(60, storedState());

        // the service refuses the payment: not paid, balance kept
        PaymentOperDb.getInstance().setBalance(42, 100);
        service.replies.put("succeedPayTripTemp.do", "{\"code\":\"01\"}");
        ReadyPayActivity activity = payWith(R.string.sBalance);
        LocalService.waitFor(() -> service.request("succeedPayTripTemp.do") != null);
        LocalService.waitFor(() -> false);
        assertEquals(60, storedState());
        assertEquals(100f, PaymentOperDb.getInstance().getBalance(42), 0.001f);
        assertTrue(!activity.isFinishing());
    }
}
