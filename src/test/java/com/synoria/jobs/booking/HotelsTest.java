package com.synoria.jobs.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.db.OrderOperDb;
import com.common.db.shareDb.bean.DBFilterBean;
import com.synoria.db.FilterOperDb;
import com.synoria.map.HotelCancellationActivity;
import com.synoria.map.HotelFilterActivity;
import com.synoria.map.HotelFragmentActivity;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.HotelOrderDetailActivity;
import com.synoria.map.OrderFragmentActivity;
import com.pulltorefresh.library.PullToRefreshListView;
import com.synoria.map.fragments.HotelOrderFragment;
import com.synoria.map.fragments.SleepFragment;
import com.synoria.map.bean.AddressInfoBean;
import com.synoria.map.bean.BedTypeBean;
import com.synoria.map.bean.CheckOutBean;
import com.synoria.map.bean.ExpediaOrderBean;
import com.synoria.map.bean.GuestInfoBean;
import com.synoria.map.bean.ReservationInfo;
import com.synoria.map.logics.HotelLogic;
import com.synoria.map.bean.ItineraryBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Job 7: a hotel order's detail from the server and the order DB, and its cancellation. */
@RunWith(RobolectricTestRunner.class)
public class HotelsTest {
    private static final String ITINERARY = "{\"HotelItineraryResponse\":{\"Itinerary\":{\"itineraryId\":77,"
            + "\"price\":120.0,\"itineraryStartDate\":\"01/10/2027\",\"itineraryEndDate\":\"01/12/2027\","
            + "\"Customer\":{\"email\":\"ann@example.org\",\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"homePhone\":\"555\","
            + "\"CustomerAddresses\":{\"address1\":\"1 Road\",\"city\":\"Town\"}},"
            + "\"HotelConfirmation\":[" + room("C1") + "," + room("C2") + "]}}}";

    private static String room(String confirmationNumber) {
        return "{\"confirmationNumber\":\"" + confirmationNumber + "\",\"status\":\"CF\",\"numberOfAdults\":2,\"nights\":2,"
            + "\"roomDescription\":\"Double\",\"smokingPreference\":\"NS\",\"Hotel\":{\"@address1\":\"9 Bay St\",\"phone\":\"+1 555\"},"
            + "\"ReservationGuest\":{\"firstName\":\"Ann\",\"lastName\":\"Lee\"},"
            + "\"RateInfos\":{\"RateInfo\":{\"nonRefundable\":false,\"rateType\":\"MerchantStandard\","
            + "\"cancellationPolicy\":\"Free until 1 Jan\"}}}";
    }

    private static ExpediaOrderBean order() {
        ExpediaOrderBean order = new ExpediaOrderBean();
        order.setItineraryId(77);
        order.setEmail("ann@example.org");
        order.setHotelName("Bay Hotel");
        order.setOrderId("O-9");
        order.setNumberOfRoomsBooked(1);
        order.setChargeableCurrency("USD");
        order.setCancellationPolicy("Free &amp; easy");
        return order;
    }

    private static ActivityController<HotelOrderDetailActivity> openDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelOrderDetailActivity.class)
                .putExtra("expediaOrderBean", order());
        return Robolectric.buildActivity(HotelOrderDetailActivity.class, intent).setup();
    }

    @Test
    public void orderDetailIsSavedAndItsRoomCanBeCancelled() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.answers.put("queryExpediaItineray.do", new JSONObject().put("code", "00").put("response", ITINERARY).toString());
            server.answers.put("cancelExpediaReservation.do", new JSONObject().put("code", "200")
                    .put("response", "{\"HotelRoomCancellationResponse\":{\"cancellationNumber\":\"X1\"}}").toString());
            server.pointServices();
            ActivityController<HotelOrderDetailActivity> detail = openDetail();
            HotelOrderDetailActivity activity = detail.get();
            ViewGroup rooms = activity.findViewById(R.id.ll_room_container);
            assertTrue(LocalServer.idleUntil(() -> rooms.getChildCount() == 2));
            assertEquals(activity.getString(com.dorlanor.R.string.sAddress) + " 9 Bay St",
                    ((TextView) activity.findViewById(R.id.tv_order_address)).getText().toString());
            assertEquals(activity.getString(com.dorlanor.R.string.sPayStatusPaid),
                    ((TextView) activity.findViewById(R.id.tv_payment_status)).getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_cancellation).getVisibility());
            ItineraryBean saved = OrderOperDb.getInstance().getExpediaItinerary(77, "ann@example.org");
            assertNotNull(saved);
            assertEquals("C1", saved.getHotelConfirmation().get(0).getConfirmationNumber());

            rooms.getChildAt(1).findViewById(R.id.ll_request_cancellation).performClick();
            Intent cancelIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(HotelCancellationActivity.class.getName(), cancelIntent.getComponent().getClassName());
            assertEquals(2, cancelIntent.getIntExtra("roomNumber", 0));
            HotelCancellationActivity cancel = Robolectric.buildActivity(HotelCancellationActivity.class, cancelIntent).setup().get();
            assertEquals("Free & easy", ((TextView) cancel.findViewById(R.id.amendment_policy)).getText().toString());
            ((EditText) cancel.findViewById(R.id.edittext)).setText("plans changed");
            cancel.findViewById(R.id.submit).performClick();
            String done = cancel.getString(com.dorlanor.R.string.sAlertCancelSuccess);
            assertTrue(LocalServer.idleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast())));
            String asked = java.net.URLDecoder.decode(server.asked.get("cancelExpediaReservation.do"), "UTF-8");
            assertTrue(asked, asked.contains("\"confirmationNumber\":\"C2\"") && !asked.contains("C1") && asked.contains("reason=plans changed"));
            assertTrue(HotelOrderDetailActivity.needToRefresh);

            server.asked.clear();
            detail.pause().resume();
            assertTrue(LocalServer.idleUntil(() -> server.asked.containsKey("queryExpediaItineray.do")));
            assertTrue(!HotelOrderDetailActivity.needToRefresh);
        }
    }

    @Test
    public void myBookingsTabOpensTheHotelOrder() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.answers.put("getOrderByTypeByPage.do", "{\"code\":\"00\",\"orderInfor\":[{\"id\":31,\"type\":\"Expedia\","
                    + "\"Expedia\":{\"itineraryId\":77,\"email\":\"ann@example.org\",\"hotelName\":\"Bay Hotel\","
                    + "\"reservationStatusCode\":\"CF\",\"chargeableCurrency\":\"USD\",\"arrivalDate\":\"01/10/2027\",\"departureDate\":\"01/12/2027\"}}]}");
            server.pointServices();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderFragmentActivity.class).putExtra("selectPage", 2);
            OrderFragmentActivity orders = Robolectric.buildActivity(OrderFragmentActivity.class, intent).setup().get();
            ListView[] list = new ListView[1];
            assertTrue(LocalServer.idleUntil(() -> {
                for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
                    if (f instanceof HotelOrderFragment && f.getView() != null) {
                        list[0] = ((PullToRefreshListView) f.getView().findViewById(R.id.refresh_list_view)).getRefreshableView();
                    }
                }
                return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 1;
            }));
            list[0].performItemClick(list[0].getAdapter().getView(1, null, list[0]), 1, 1);
            Intent detail = shadowOf(orders).getNextStartedActivity();
            assertEquals(HotelOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(77, ((ExpediaOrderBean) detail.getSerializableExtra("expediaOrderBean")).getItineraryId());
        }
    }

    @Test
    public void aRefusedCancellationSaysSo() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.answers.put("queryExpediaItineray.do", new JSONObject().put("code", "00").put("response", ITINERARY).toString());
            server.answers.put("cancelExpediaReservation.do", new JSONObject().put("code", "200")
                    .put("response", "{\"HotelRoomCancellationResponse\":{\"EanWsError\":{\"presentationMessage\":\"no\"}}}").toString());
            server.pointServices();
            HotelOrderDetailActivity activity = openDetail().get();
            ViewGroup rooms = activity.findViewById(R.id.ll_room_container);
            assertTrue(LocalServer.idleUntil(() -> rooms.getChildCount() == 2));
            HotelOrderDetailActivity.needToRefresh = false;
            activity.findViewById(R.id.layout_cancellation).performClick();
            Intent cancelIntent = shadowOf(activity).getNextStartedActivity();
            HotelCancellationActivity cancel = Robolectric.buildActivity(HotelCancellationActivity.class, cancelIntent).setup().get();
            cancel.findViewById(R.id.submit).performClick();
            String failed = cancel.getString(com.dorlanor.R.string.sAlertCancelFail);
            assertTrue(LocalServer.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
            assertTrue(!HotelOrderDetailActivity.needToRefresh);
        }
    }

    @Test
    public void withoutTheServerTheSavedDetailIsShown() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.answers.put("queryExpediaItineray.do", new JSONObject().put("code", "00").put("response", ITINERARY).toString());
            server.pointServices();
            HotelOrderDetailActivity first = openDetail().get();
            ViewGroup rooms = first.findViewById(R.id.ll_room_container);
            assertTrue(LocalServer.idleUntil(() -> rooms.getChildCount() == 2));
        }
        com.synoria.utils.VersionDef.SERVICEURL = "http://127.0.0.1:9/";
        HotelOrderDetailActivity again = openDetail().get();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(!again.isFinishing());
        assertEquals(again.getString(com.dorlanor.R.string.sGrandTotalWithColon) + " "
                        + OrderOperDb.getInstance().getExpediaItinerary(77, "ann@example.org").getGrandTotal(),
                ((TextView) again.findViewById(R.id.tv_grand_total)).getText().toString());
    }

    @Test
    public void aNewUsersFilterNeedsAStarAndItsChoiceReachesTheList() {
        // the travel book's hotel button opens the hotel list with the book's package
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HotelFragmentActivity.class).putExtra("packageId", 5);
        HotelFragmentActivity hotels = Robolectric.buildActivity(HotelFragmentActivity.class, start).setup().get();
        assertTrue(LocalServer.idleUntil(() -> !hotels.getSupportFragmentManager().getFragments().isEmpty()));
        hotels.findViewById(com.dorlanor.R.id.layout_filter).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(hotels).getNextStartedActivityForResult();
        HotelFilterActivity activity = Robolectric.buildActivity(HotelFilterActivity.class, parceled(asked.intent)).setup().get();

        activity.findViewById(R.id.search_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.illegeStarTip).getVisibility());
        assertTrue(!activity.isFinishing());

        activity.findViewById(R.id.star4).performClick();
        activity.findViewById(R.id.star5).performClick();
        ((SeekBar) activity.findViewById(R.id.distance_seek)).setProgress(12);
        activity.findViewById(R.id.search_btn).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        DBFilterBean saved = FilterOperDb.getInstance().getRecord(0, 2);
        assertEquals("4,5", saved.getStarListStr());
        assertEquals(12, saved.getMaxCoupon());
        shadowOf(hotels).receiveResult(asked.intent, android.app.Activity.RESULT_OK, result);
        SleepFragment list = (SleepFragment) hotels.getSupportFragmentManager().getFragments().get(0);
        FilterConditionBean listFilter = ReflectionHelpers.getField(list, "filterConditionBean");
        assertEquals("[4, 5]", listFilter.getSelectStar().toString());
        assertEquals(12, listFilter.getSearchDistance());
    }

    /** The intent as another activity gets it: through a parcel, so its beans are copies. */
    private static Intent parceled(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void hotelPricesComeForTheSavedStayAndNoResultsIsAnEmptyList() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.answers.put("searchExpediaHotelByIdList.do", new JSONObject().put("response",
                    "{\"HotelListResponse\":{\"customerSessionId\":\"S1\",\"HotelList\":{\"@size\":\"1\","
                            + "\"HotelSummary\":{\"hotelId\":12,\"name\":\"Bay\",\"currencyCode\":\"USD\"}}}}").toString());
            server.pointServices();
            List<String> got = new java.util.concurrent.CopyOnWriteArrayList<>();
            HotelLogic.getInstance().getHotelPriceByCityByList(6, "12", (ok, list) ->
                    got.add(ok + " " + (list == null ? null : list.size() + ":" + list.get(0).getHotelId())));
            assertTrue(LocalServer.idleUntil(() -> got.size() == 1));
            assertEquals("true 1:12", got.get(0));
            String asked = java.net.URLDecoder.decode(server.asked.get("searchExpediaHotelByIdList.do"), "UTF-8");
            assertTrue(asked, asked.contains("hotelIdList=12") && asked.contains("RoomGroup=2"));

            got.clear();
            server.answers.put("searchExpediaHotelByIdList.do", new JSONObject().put("response",
                    "{\"HotelListResponse\":{\"EanWsError\":{\"presentationMessage\":\"No Results Available\"}}}").toString());
            HotelLogic.getInstance().getHotelPriceByCityByList(6, "12", (ok, list) -> got.add(ok + " " + list.size()));
            assertTrue(LocalServer.idleUntil(() -> got.size() == 1));
            assertEquals("true 0", got.get(0));
        }
    }

    private static List<String> book(LocalServer server) throws Exception {
        CheckOutBean room = new CheckOutBean();
        room.setHotelId("H1");
        room.setCount(1);
        room.setRoomGroup("2");
        room.setbPayNow(true);
        room.setBedTypeBean(new BedTypeBean());
        List<GuestInfoBean> guests = new ArrayList<>();
        guests.add(new GuestInfoBean());
        room.setGuestList(guests);
        server.pointServices();
        List<String> results = new java.util.concurrent.CopyOnWriteArrayList<>();
        HotelLogic.getInstance().bookHotel(room, new ReservationInfo(), new AddressInfoBean(),
                (ok, result) -> results.add(ok + " " + result));
        LocalServer.idleUntil(() -> results.size() > 0);
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return results;
    }

    @Test
    public void bookingARoomReservesTheRecordedOrderAndAnswersOnce() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.answers.put("submitExpediaHotelRecord.do", "{\"code\":\"200\",\"orderInfo\":{\"id\":31}}");
            server.answers.put("reservCreditPayedHotel.do", new JSONObject().put("code", "200").put("response",
                    "{\"HotelRoomReservationResponse\":{\"itineraryId\":77}}").toString());
            List<String> results = book(server);
            assertEquals(1, results.size());
            assertTrue(results.get(0), results.get(0).startsWith("true") && results.get(0).contains("77"));
            assertTrue(server.asked.get("reservCreditPayedHotel.do").contains("31"));
        }
        try (LocalServer server = new LocalServer()) {
            server.answers.put("submitExpediaHotelRecord.do", new JSONObject().put("code", "201").put("response",
                    "{\"HotelRoomAvailabilityResponse\":{\"EanWsError\":{\"presentationMessage\":\"sold out\"}}}").toString());
            List<String> results = book(server);
            assertEquals(results.toString(), 1, results.size());
            assertTrue(results.get(0), results.get(0).startsWith("false") && results.get(0).contains("sold out"));
            assertTrue(!server.asked.containsKey("reservCreditPayedHotel.do"));
        }
    }
}
