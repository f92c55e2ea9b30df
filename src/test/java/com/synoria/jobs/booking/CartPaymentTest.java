package com.synoria.jobs.booking;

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

import com.synoria.taxi.bean.CreditCardBean;
import com.synoria.bean.viator.ViatorCartBean;
import com.synoria.buz.R;
import com.synoria.db.CartOperDb;
import com.synoria.map.CheckOutActivity;
import com.synoria.map.CreditCardPayActivity;
import com.synoria.map.bean.ExpediaOrderBean;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.taxi.bean.CountryBean;
import com.synoria.utils.CountryId;
import com.synoria.map.CreditCardListActivity;
import com.synoria.map.ShoppingCartActivity;
import com.synoria.map.bean.CartBean;
import com.synoria.taxi.activitys.SelectPayActivity;
import com.synoria.utils.CartUtils;
import com.synoria.utils.CreditCardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 11: cart, checkout, card types and card checks; no payment is reported that did not happen. */
@RunWith(RobolectricTestRunner.class)
public class CartPaymentTest {

    @Test
    public void cartGoesToCheckoutAndPayingReportsNoPayment() {
        CartBean tour = new CartBean();
        tour.setName("Harbour tour");
        tour.setType(2);
        tour.setCount(1);
        tour.setPrice(40f);
        ViatorCartBean adults = new ViatorCartBean();
        adults.setBandId(1);
        adults.setBandName("Adult");
        adults.setCount(1);
        Map<Long, ViatorCartBean> bands = new HashMap<>();
        bands.put(1L, adults);
        tour.setViatorCartBeanMap(bands);
        List<CartBean> saved = new ArrayList<>();
        saved.add(tour);
        CartOperDb.getInstance().saveAll(saved);
        CartUtils.clearCart();
        CartUtils.cartBeanList = null;
        CartUtils.getCartList();
        assertTrue(LocalServer.idleUntil(() -> CartUtils.cartBeanList != null));
        assertEquals(1, CartUtils.cartBeanList.size());
        assertEquals(1, CartUtils.cartCount);

        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        assertEquals(1, ((ListView) cart.findViewById(R.id.listview)).getAdapter().getCount());
        cart.findViewById(R.id.button_buy).performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(CheckOutActivity.class.getName(), next.getComponent().getClassName());

        CheckOutActivity checkOut = Robolectric.buildActivity(CheckOutActivity.class, next).setup().get();
        ListView rows = checkOut.findViewById(R.id.listview);
        assertEquals(1, rows.getAdapter().getCount());
        // the saved cart comes back with its traveller bands: one age band row
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        android.view.ViewGroup bandRows = row.findViewById(R.id.layout_age_band);
        assertEquals(1, bandRows.getChildCount());
        checkOut.findViewById(R.id.button_buy).performClick();
        assertEquals(checkOut.getString(com.dorlanor.R.string.sBuyNotSupport), ShadowToast.getTextOfLatestToast());
        assertFalse(checkOut.isFinishing());
        assertEquals(1, CartUtils.cartBeanList.size());
    }

    @Test
    public void hotelCardTypesComeFromTheServerAndTheChoiceGoesBack() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.answers.put("getExpediaPaymode.do", "{\"code\":200,\"response\":\"{\\\"HotelPaymentResponse\\\":"
                    + "{\\\"PaymentType\\\":[{\\\"code\\\":\\\"VI\\\",\\\"name\\\":\\\"Visa\\\"},"
                    + "{\\\"code\\\":\\\"AX\\\",\\\"name\\\":\\\"American Express\\\"}]}}\"}");
            server.pointServices();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreditCardListActivity.class)
                    .putExtra("hotelId", "123").putExtra("supplierType", "E").putExtra("isExpedia", true);
            CreditCardListActivity activity = Robolectric.buildActivity(CreditCardListActivity.class, intent).setup().get();
            RecyclerView list = activity.findViewById(R.id.creditcard_recycler);
            assertTrue(LocalServer.idleUntil(() -> list.getAdapter().getItemCount() == 2));
            assertTrue(server.asked.get("getExpediaPaymode.do").contains("hotelId=123"));

            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            CreditCardBean chosen = (CreditCardBean) shadowOf(activity).getResultIntent().getSerializableExtra("creditCardBean");
            assertEquals("AX", chosen.getCode());
            assertEquals(com.dorlanor.R.drawable.creditcard_ax, chosen.getResourceId());
        }
    }

    @Test
    public void weChatPayThatWeChatNeverConfirmsIsReportedAsUnpaid() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.answers.put("preWechatPay.do",
                    "{\"code\":\"00\",\"sign\":\"s\",\"prepayid\":\"p\",\"tradeId\":5}");
            server.pointServices();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPayActivity.class)
                    .putExtra("name", "Taxi").putExtra("price", 12f);
            ActivityController<SelectPayActivity> screen = Robolectric.buildActivity(SelectPayActivity.class, intent).setup();
            screen.get().findViewById(R.id.wechatpay).performClick();
            assertTrue(LocalServer.idleUntil(() -> server.asked.containsKey("preWechatPay.do")));
            Thread.sleep(300);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            screen.pause().resume();
            assertTrue(screen.get().isFinishing());
            assertFalse(shadowOf(screen.get()).getResultIntent().getBooleanExtra("result", true));
        }
    }

    @Test
    public void payingAnUnpaidHotelOrderChecksTheCardAndReportsADecline() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.answers.put("getExpediaPaymode.do", "{\"code\":200,\"response\":\"{\\\"HotelPaymentResponse\\\":"
                    + "{\\\"PaymentType\\\":[{\\\"code\\\":\\\"VI\\\",\\\"name\\\":\\\"Visa\\\"}]}}\"}");
            server.answers.put("reservCreditPayedHotel.do", new org.json.JSONObject().put("code", "201").put("response",
                    "{\"HotelRoomReservationResponse\":{\"EanWsError\":{\"presentationMessage\":\"card declined\"}}}").toString());
            server.pointServices();
            ExpediaOrderBean unpaid = new ExpediaOrderBean();
            unpaid.setItineraryId(0);
            unpaid.setEmail("ann@example.org");
            MyOrderBean order = new MyOrderBean();
            order.setId(31);
            order.setType("Expedia");
            order.setExpedia(unpaid);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreditCardPayActivity.class)
                    .putExtra("orderInfor", order).putExtra("Expedia", true).putExtra("FromOrderList", true)
                    .putExtra("price", 99f);
            CreditCardPayActivity pay = Robolectric.buildActivity(CreditCardPayActivity.class, intent).setup().get();

            pay.findViewById(R.id.select_card).performClick();
            ShadowActivity.IntentForResult cardList = shadowOf(pay).getNextStartedActivityForResult();
            assertEquals(CreditCardListActivity.class.getName(), cardList.intent.getComponent().getClassName());
            CreditCardBean visa = new CreditCardBean();
            visa.setCode("VI");
            visa.setName("Visa");
            shadowOf(pay).receiveResult(cardList.intent, Activity.RESULT_OK, new Intent().putExtra("creditCardBean", visa));
            ((EditText) pay.findViewById(R.id.edit_first_name)).setText("Ann");
            ((EditText) pay.findViewById(R.id.edit_last_name)).setText("Lee");
            ((EditText) pay.findViewById(R.id.edit_credit_card)).setText("4111 1111 1111 1112");
            ((EditText) pay.findViewById(R.id.edit_credit_ccv)).setText("123");
            ((TextView) pay.findViewById(R.id.edit_expire_date)).setText("2030-05");
            pay.findViewById(R.id.country).performClick();
            ShadowActivity.IntentForResult countryPick = shadowOf(pay).getNextStartedActivityForResult();
            CountryBean country = new CountryBean();
            country.setId(CountryId.COUNTRY_ID_CODE.keySet().iterator().next());
            country.setCountryName("Testland");
            shadowOf(pay).receiveResult(countryPick.intent, Activity.RESULT_OK, new Intent().putExtra("country", country));

            pay.findViewById(R.id.register_submit).performClick();
            String badCard = String.format(pay.getString(com.dorlanor.R.string.sPleaseInputCorrectSSS),
                    pay.getString(com.dorlanor.R.string.sCreditCard));
            assertEquals(badCard, ShadowToast.getTextOfLatestToast());

            ((EditText) pay.findViewById(R.id.edit_credit_card)).setText("4111 1111 1111 1111");
            pay.findViewById(R.id.register_submit).performClick();
            assertTrue(LocalServer.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("card declined")));
            assertTrue(server.asked.get("reservCreditPayedHotel.do").contains("orderId=31"));
            assertFalse(ShadowToast.showedToast(pay.getString(com.dorlanor.R.string.sSuccessPayment)));
            Intent next;
            while ((next = shadowOf(pay).getNextStartedActivity()) != null) {
                assertFalse(next.getComponent().getClassName(), next.getComponent().getClassName().endsWith("BookingSuccessActivity"));
            }
        }
    }

    @Test
    public void cardNumbersMustMatchTheirTypeAndPassTheCheckDigit() {
        assertTrue(CreditCardUtils.isCardNoValid("4111 1111 1111 1111", "VI"));
        assertFalse(CreditCardUtils.isCardNoValid("4111 1111 1111 1112", "VI"));
        assertFalse(CreditCardUtils.isCardNoValid("4111111111111111", "AX"));
        assertTrue(CreditCardUtils.isCardNoValid("378282246310005", "Amex"));
        assertTrue(CreditCardUtils.isCCVValid("123"));
        assertFalse(CreditCardUtils.isCCVValid("12a"));
    }
}
