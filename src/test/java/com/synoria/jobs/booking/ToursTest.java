package com.synoria.jobs.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.bean.ViatorOrderBean;
import com.synoria.bean.viator.OrderItemSummary;
import com.synoria.bean.viator.ViatorBookingStatus;
import com.synoria.buz.R;
import com.synoria.db.OrderOperDb;
import com.synoria.map.AttractionCancellationActivity;
import com.synoria.map.AttractionOrderDetailActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.bean.MyOrderBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/** Job 8: the travel book's tour list and a tour's detail; a tour order's detail and its cancellation request. */
@RunWith(RobolectricTestRunner.class)
public class ToursTest {

    @Test
    @Config(shadows = BookingEngine.class)
    public void theTravelBooksTourListShowsTheToursAndOpensOne() throws Exception {
        TripFragmentActivity tours = BookingEngine.openFromTravelBook(R.id.tours_btn, TripFragmentActivity.class);
        // the discounted tour too: a new user's list keeps any discount
        assertTrue(BookingEngine.rows(tours), LocalServer.idleUntil(() -> BookingEngine.rows(tours).equals("Harbour tour;")));
        ListView list = BookingEngine.shownList(tours.getWindow().getDecorView());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("-20%", ((TextView) row.findViewById(com.dorlanor.R.id.percentage)).getText().toString());

        row.findViewById(R.id.img).performClick();
        Intent detail = shadowOf(tours).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), detail.getComponent().getClassName());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, detail).setup().get();
        BookingEngine.idle();
        assertTrue(BookingEngine.texts(map.getWindow().getDecorView()), BookingEngine.texts(map.getWindow().getDecorView()).contains("|Harbour tour|"));
    }
    private static final String DETAIL = "{\"data\":{\"voucherKey\":\"VK1\",\"itineraryId\":900,\"bookingDate\":\"2027-01-02\","
            + "\"itemSummaries\":[{\"itemId\":41,\"departsFrom\":\"Pier 1\",\"travelDate\":\"2027-02-03\",\"productTitle\":\"Harbour tour\","
            + "\"travellerAgeBands\":[{\"ageBandId\":1,\"count\":2,\"description\":\"Adult\",\"pluralDescription\":\"Adults\"}]}]}}";

    private static MyOrderBean order() {
        ViatorBookingStatus status = new ViatorBookingStatus();
        status.setText("Confirmed &amp; paid");
        OrderItemSummary item = new OrderItemSummary();
        item.setItemId(41);
        item.setProductTitle("Harbour tour");
        item.setBookingStatus(status);
        List<OrderItemSummary> items = new ArrayList<>();
        items.add(item);
        ViatorOrderBean viator = new ViatorOrderBean();
        viator.setVoucherKey("VK1");
        viator.setItineraryId(900);
        viator.setTotalPrice(80f);
        viator.setCurrencyCode("USD");
        viator.setItemSummaries(items);
        MyOrderBean order = new MyOrderBean();
        order.setType("Viator");
        order.setViator(viator);
        return order;
    }

    @Test
    public void orderDetailIsSavedAndACancellationIsRequested() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.answers.put("bookPast.do", new JSONObject().put("code", "200").put("response", DETAIL).toString());
            server.answers.put("bookMybookingsMsg.do", new JSONObject().put("code", "200")
                    .put("response", "{\"data\":\"Request sent\"}").toString());
            server.pointServices();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttractionOrderDetailActivity.class)
                    .putExtra("MyOrderBean", order());
            AttractionOrderDetailActivity detail = Robolectric.buildActivity(AttractionOrderDetailActivity.class, intent).setup().get();
            TextView content = detail.findViewById(com.dorlanor.R.id.textview_content);
            assertTrue(LocalServer.idleUntil(() -> content.getText().toString().contains("Pier 1")));
            assertTrue(content.getText().toString(), content.getText().toString().contains("2 Adults"));
            assertEquals("Confirmed & paid", ((TextView) detail.findViewById(R.id.textview_stutas)).getText().toString());
            assertNotNull(OrderOperDb.getInstance().getViatorDetail("VK1"));

            detail.findViewById(R.id.layout_cancellation).performClick();
            Intent cancelIntent = shadowOf(detail).getNextStartedActivity();
            assertEquals(AttractionCancellationActivity.class.getName(), cancelIntent.getComponent().getClassName());
            AttractionCancellationActivity cancel = Robolectric.buildActivity(AttractionCancellationActivity.class, cancelIntent).setup().get();
            cancel.findViewById(R.id.submit).performClick();
            assertEquals(cancel.getString(com.dorlanor.R.string.sAlertContentNotNull), ShadowToast.getTextOfLatestToast());
            assertFalse(server.asked.containsKey("bookMybookingsMsg.do"));

            ((EditText) cancel.findViewById(R.id.edittext)).setText("ill");
            cancel.findViewById(R.id.submit).performClick();
            assertTrue(LocalServer.idleUntil(cancel::isFinishing));
            assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
            String asked = URLDecoder.decode(server.asked.get("bookMybookingsMsg.do"), "UTF-8");
            assertTrue(asked, asked.contains("itineraryId=900") && asked.contains("itemId=41")
                    && asked.contains("type=CANCEL") && asked.contains("message=ill"));
        }
    }

    @Test
    public void withoutTheServerOrCacheTheDetailCloses() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.answers.put("bookPast.do", "{\"code\":\"500\"}");
            server.pointServices();
            MyOrderBean order = order();
            order.getViator().setVoucherKey("VK-none");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttractionOrderDetailActivity.class)
                    .putExtra("MyOrderBean", order);
            AttractionOrderDetailActivity detail = Robolectric.buildActivity(AttractionOrderDetailActivity.class, intent).setup().get();
            assertTrue(LocalServer.idleUntil(detail::isFinishing));
        }
    }
}
