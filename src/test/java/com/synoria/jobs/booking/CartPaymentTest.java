/*
 * Drives the map purchase and hotel-order payment screens under Robolectric against a LocalServer
 * that answers by request path, then checks the card-number rules directly. Each flow test
 * registers its answers, calls pointServices and sets the app's URL fields before the first screen
 * runs, because the screens send requests as soon as they open. Screens are then built one after
 * another from the intents the previous screen started. The tests check what the user is shown
 * (finishing screens, result extras, toasts) and which paths the server was or was not asked, so
 * no success is reported for a payment that was declined or never confirmed.
 */
package com.synoria.jobs.booking;

import android.support.v4.view.ViewPager;
import com.common.utils.tools.CommonVersionDef;
import com.pulltorefresh.library.PullToRefreshListView;
import com.synoria.StartAppTest;
import com.synoria.buz.login.activitys.CountrySelectActivity;
import com.synoria.jobs.Screens;
import com.synoria.map.OrderFragmentActivity;
import com.synoria.map.fragments.HotelOrderFragment;
import android.view.View;
import com.synoria.utils.VersionDef;
import com.synoria.views.SortListView.LetterListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.CreditCardPayActivity;
import com.synoria.taxi.bean.CountryBean;
import com.synoria.map.CreditCardListActivity;
import com.synoria.taxi.activitys.SelectPayActivity;
import com.synoria.map.BuyActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.NewSetActivity;
import com.synoria.utils.CreditCardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 11: cart, checkout, card types and card checks; no payment is reported that did not happen. */
@RunWith(RobolectricTestRunner.class)
public class CartPaymentTest {

    /**
     * From the start: the map's settings, Buy; the purchase server lists a price, the user taps it
     * and chooses WeChat. WeChat never reports back: the payment screen answers unpaid, and the
     * purchase page asks the server for no new expiry.
     */
    @Test
    public void weChatPayThatWeChatNeverConfirmsIsReportedAsUnpaid() throws Exception {
        // Try-with-resources closes the server when the test ends, also when an assertion throws.
        try (LocalServer server = new LocalServer()) {
            // A successful pre-pay answer lets the app go as far as starting the payment; no
            // payment callback follows, which is the case under test.
            server.answers.put("preWechatPay.do",
                    "{\"code\":\"00\",\"sign\":\"s\",\"prepayid\":\"p\",\"tradeId\":5}");
            // The one priceData entry is the single row that the price list below waits for.
            server.answers.put("updateLocalExpires.do", "{\"data\":[{\"optionType\":0,\"expiretime\":1700000000000}],"
                    + "\"priceData\":[{\"price\":\"9.99\",\"extendParam\":\"map-30 days\"}]}");
            server.pointServices();
            // Set after pointServices, so the purchase page also sends its requests to the local
            // server.
            VersionDef.MAPPURCHASEURL = server.url();
            MapActivity map = Screens.openMap();
            Screens.click(map, map.getString(com.dorlanor.R.string.sPreference));
            NewSetActivity settings = Screens.next(map, NewSetActivity.class).get();
            settings.findViewById(R.id.buy).performClick();
            // peekNextStartedActivity leaves the intent in place, so Screens.next can still take
            // it on the next line.
            assertTrue(Screens.idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null));
            BuyActivity buy = Screens.next(settings, BuyActivity.class).get();
            ListView prices = buy.findViewById(R.id.list_view);
            assertTrue(Screens.idleUntil(() -> prices.getAdapter().getCount() == 1));
            // A null view with position 0 and id 0 taps the only price row without needing a
            // laid-out row view.
            prices.performItemClick(null, 0, 0);
            ActivityController<SelectPayActivity> screen = Screens.next(buy, SelectPayActivity.class);
            screen.get().findViewById(R.id.wechatpay).performClick();
            // Waits until the pre-pay request has reached the server.
            assertTrue(LocalServer.idleUntil(() -> server.asked.containsKey("preWechatPay.do")));
            // The sleep gives work that the reply started off the main thread time to post its
            // results, which the idle then runs.
            Thread.sleep(300);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Pausing and resuming stands for the user coming back with no payment result. The
            // screen must finish, and because getBooleanExtra defaults to true here, the test
            // passes only if the screen explicitly puts result=false.
            screen.pause().resume();
            assertTrue(screen.get().isFinishing());
            assertFalse(shadowOf(screen.get()).getResultIntent().getBooleanExtra("result", true));
            // Hands the unpaid result back to the purchase page, which must then not ask the
            // server to update the expiry.
            Screens.returnResult(buy, screen.get());
            assertFalse(server.asked.containsKey("updateServerExpires.do"));
        }
    }

    /** In a list of the app's (a letter list's inner list too), taps the first row that chosen accepts. */
    private static <T> void tapRow(ListView list, java.util.function.Predicate<T> chosen) {
        // The cast to T is unchecked, so an item of another type fails with a ClassCastException
        // only inside chosen.test. Null items are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            @SuppressWarnings("unchecked")
            T row = (T) list.getAdapter().getItem(i);
            if (row != null && chosen.test(row)) {
                // Position and id are both i, and no row view is passed.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails at the tap itself when no item matches, instead of at a later assertion.
        throw new AssertionError("no such row");
    }

    /**
     * From the start, signed in: the menu's orders, the hotel tab, the unpaid hotel order; the card
     * type and the country picked on their lists; a bad card number is refused, the hotel's
     * server declines the good one.
     */
    @Test
    public void payingAnUnpaidHotelOrderChecksTheCardAndReportsADecline() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // Sign-in and profile answers, needed before the menu's orders can be reached.
            server.answers.put("login.do", "{\"code\":\"00\",\"id\":42,\"loginId\":\"L42\"}");
            server.answers.put("getMyselfInfor.do", "{\"code\":\"00\",\"nickName\":\"Ann\",\"image\":\"http://127.0.0.1:1/a.jpg\",\"gender\":2}");
            server.answers.put("getBoobuzInfor.do", "{\"code\":\"00\",\"visible\":\"1\",\"city\":\"Oslo\",\"avatar\":\"a.jpg\"}");
            server.answers.put("getPOIInforListV3.action", "{\"code\":1,\"infor\":[{\"photos\":[{}]}]}");
            // One unpaid hotel order with id 31. The list must count more than one item before the
            // tap at position 1 below.
            server.answers.put("getOrderByTypeByPage.do", "{\"code\":\"00\",\"orderInfor\":[{\"id\":31,\"type\":\"Expedia\","
                    + "\"payStatus\":\"UNPAID\",\"createTime\":1700000000000,\"Expedia\":{\"itineraryId\":0,"
                    + "\"email\":\"ann@example.org\",\"chargeableRate\":99,\"chargeableCurrency\":\"EUR\"}}]}");
            // The response is a JSON string nested inside the JSON, so its quotes are escaped
            // twice. It holds two card types, which is the count the type list waits for.
            server.answers.put("getExpediaPaymode.do", "{\"code\":200,\"response\":\"{\\\"HotelPaymentResponse\\\":"
                    + "{\\\"PaymentType\\\":[{\\\"code\\\":\\\"VI\\\",\\\"name\\\":\\\"Visa\\\"},"
                    + "{\\\"code\\\":\\\"AX\\\",\\\"name\\\":\\\"American Express\\\"}]}}\"}");
            // Built with JSONObject so that the inner reply is escaped correctly. Code 201 carries
            // the "card declined" message that the toast must show.
            server.answers.put("reservCreditPayedHotel.do", new org.json.JSONObject().put("code", "201").put("response",
                    "{\"HotelRoomReservationResponse\":{\"EanWsError\":{\"presentationMessage\":\"card declined\"}}}").toString());
            server.pointServices();
            // Both URL fields point at the local server.
            VersionDef.UPLOADSERVICEURL = CommonVersionDef.UPLOADSERVICEURL = server.url();
            VersionDef.XMPP_HOST = "127.0.0.1"; // no chat server: a closed port of this machine
            VersionDef.XMPP_PORT = 9;

            Activity home = StartAppTest.start();
            Screens.logIn(Screens.openLogin(home), "13800000000", "secret1");
            home.findViewById(R.id.btnMenuView).performClick();
            OrderFragmentActivity orders = Screens.tap(home, R.id.buz_order_view, OrderFragmentActivity.class);
            ((ViewPager) orders.findViewById(R.id.viewpager)).setCurrentItem(2, false); // the user swipes to the hotels
            Screens.idle();
            View hotels = null;
            // Keeps the view of the last HotelOrderFragment found. For other fragments the earlier
            // value stays.
            for (android.support.v4.app.Fragment tab : orders.getSupportFragmentManager().getFragments()) {
                hotels = tab instanceof HotelOrderFragment ? tab.getView() : hotels;
            }
            // getRefreshableView is the ListView inside the pull-to-refresh wrapper.
            ListView list = ((PullToRefreshListView) hotels.findViewById(R.id.refresh_list_view)).getRefreshableView();
            assertTrue(Screens.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
            list.performItemClick(null, 1, 1);
            CreditCardPayActivity pay = Screens.next(orders, CreditCardPayActivity.class).get();

            pay.findViewById(R.id.select_card).performClick();
            CreditCardListActivity cards = Screens.next(pay, CreditCardListActivity.class).get();
            RecyclerView types = cards.findViewById(R.id.creditcard_recycler);
            assertTrue(Screens.idleUntil(() -> types.getAdapter().getItemCount() == 2));
            // The card-type request must name the order's hotel.
            assertTrue(server.asked.get("getExpediaPaymode.do").contains("hotelId="));
            // Measuring and laying out the RecyclerView makes it create view holders. Without
            // this, findViewHolderForAdapterPosition returns null.
            types.measure(0, 0);
            types.layout(0, 0, 480, 800);
            types.findViewHolderForAdapterPosition(0).itemView.performClick();
            // Delivers the chosen card type back to the payment screen.
            Screens.returnResult(pay, cards);

            ((EditText) pay.findViewById(R.id.edit_first_name)).setText("Ann");
            ((EditText) pay.findViewById(R.id.edit_last_name)).setText("Lee");
            ((EditText) pay.findViewById(R.id.edit_credit_card)).setText("4111 1111 1111 1112");
            ((EditText) pay.findViewById(R.id.edit_credit_ccv)).setText("123");
            ((TextView) pay.findViewById(R.id.edit_expire_date)).setText("2030-05");
            pay.findViewById(R.id.country).performClick();
            CountrySelectActivity countries = Screens.next(pay, CountrySelectActivity.class).get();
            CountrySelectActivity[] screen = {countries};
            // The letter list's inner ListView. The first country with a nonzero id is chosen.
            tapRow(((LetterListView) countries.findViewById(R.id.lv)).getListView(),
                    (CountryBean country) -> country.getId() != 0);
            Screens.returnResult(pay, screen[0]);

            // The first submit uses the number ending in 2, which must be refused locally with the
            // formatted "please input a correct credit card" toast.
            pay.findViewById(R.id.register_submit).performClick();
            String badCard = String.format(pay.getString(com.dorlanor.R.string.sPleaseInputCorrectSSS),
                    pay.getString(com.dorlanor.R.string.sCreditCard));
            assertEquals(badCard, ShadowToast.getTextOfLatestToast());

            ((EditText) pay.findViewById(R.id.edit_credit_card)).setText("4111 1111 1111 1111");
            pay.findViewById(R.id.register_submit).performClick();
            // With the valid number the request reaches the server, and the declined answer's
            // message is what the toast shows.
            assertTrue(LocalServer.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("card declined")));
            assertTrue(server.asked.get("reservCreditPayedHotel.do").contains("orderId=31"));
            // The card is still sent for keeping after the decline.
            assertTrue(LocalServer.idleUntil(() -> server.asked.containsKey("addCreditCard.do")));
            assertFalse(server.asked.get("addCreditCard.do").contains("securityCode=123")); // the card is kept without its CVV
            // Neither the success toast nor any screen whose class name ends in
            // BookingSuccessActivity may appear. The loop drains every intent the payment screen
            // started.
            assertFalse(ShadowToast.showedToast(pay.getString(com.dorlanor.R.string.sSuccessPayment)));
            Intent next;
            while ((next = shadowOf(pay).getNextStartedActivity()) != null) {
                assertFalse(next.getComponent().getClassName(), next.getComponent().getClassName().endsWith("BookingSuccessActivity"));
            }
        }
    }

    @Test
    public void cardNumbersMustMatchTheirTypeAndPassTheCheckDigit() {
        // The two numbers differ only in their last digit. In the Luhn sum the first totals 30, a
        // multiple of 10, and the second totals 31.
        assertTrue(CreditCardUtils.isCardNoValid("4111 1111 1111 1111", "VI"));
        assertFalse(CreditCardUtils.isCardNoValid("4111 1111 1111 1112", "VI"));
        // A valid number is refused under the AX type code, so the number must also fit its type.
        assertFalse(CreditCardUtils.isCardNoValid("4111111111111111", "AX"));
        assertTrue(CreditCardUtils.isCardNoValid("378282246310005", "Amex"));
        // The CCV must be digits only: "12a" is refused.
        assertTrue(CreditCardUtils.isCCVValid("123"));
        assertFalse(CreditCardUtils.isCCVValid("12a"));
    }
}
