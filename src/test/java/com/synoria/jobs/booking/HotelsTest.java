/*
 * Checks the hotel flows end to end: signing in and opening an order's detail from My bookings,
 * cancelling one room, paging the bookings list and the hotel search list, the filter and rooms
 * screens opened from a travel book (with BookingEngine shadowing the map calls), and HotelLogic's
 * price and booking calls. Each server-backed test registers answers by path on a LocalServer,
 * builds each screen from the intent the previous one started, and checks the text shown, the
 * order DB and the decoded requests. HotelOrderDetailActivity.needToRefresh and the stored order
 * DB are shared between steps, so the tests reset or clear what they later assert on.
 */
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
import com.synoria.map.HotelPeopleSetActivity;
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
import com.synoria.views.NoDataView;
import com.synoria.map.bean.ItineraryBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Job 7: a hotel order's detail from the server and the order DB, and its cancellation. */
@RunWith(RobolectricTestRunner.class)
public class HotelsTest {
    /**
     * Two rooms, C1 with a total of 100 and C2 with a total of 400, so the refund shows which room
     * was cancelled.
     */
    private static final String ITINERARY = "{\"HotelItineraryResponse\":{\"Itinerary\":{\"itineraryId\":77,"
            + "\"price\":120.0,\"itineraryStartDate\":\"01/10/2027\",\"itineraryEndDate\":\"01/12/2027\","
            + "\"Customer\":{\"email\":\"ann@example.org\",\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"homePhone\":\"555\","
            + "\"CustomerAddresses\":{\"address1\":\"1 Road\",\"city\":\"Town\"}},"
            + "\"HotelConfirmation\":[" + room("C1", 100) + "," + room("C2", 400) + "]}}}";

    /**
     * Only the confirmation number and the chargeable total vary. Every other room field is fixed.
     */
    private static String room(String confirmationNumber, int total) {
        return "{\"confirmationNumber\":\"" + confirmationNumber + "\",\"status\":\"CF\",\"numberOfAdults\":2,\"nights\":2,"
            + "\"roomDescription\":\"Double\",\"smokingPreference\":\"NS\",\"Hotel\":{\"@address1\":\"9 Bay St\",\"phone\":\"+1 555\"},"
            + "\"ReservationGuest\":{\"firstName\":\"Ann\",\"lastName\":\"Lee\"},"
            + "\"RateInfos\":{\"RateInfo\":{\"nonRefundable\":false,\"rateType\":\"MerchantStandard\",\"ChargeableRateInfo\":{\"@total\":" + total + "},"
            + "\"cancellationPolicy\":\"Free until 1 Jan\"}}}";
    }

    /**
     * The order that the bookings list serves. Its itinerary id 77 and its email are the key used
     * later to read the stored itinerary from OrderOperDb. The policy holds an HTML entity, which
     * the cancellation screen must show decoded.
     */
    private static ExpediaOrderBean order() {
        ExpediaOrderBean order = new ExpediaOrderBean();
        order.setItineraryId(77);
        order.setEmail("ann@example.org");
        order.setHotelName("Bay Hotel");
        order.setOrderId("O-9");
        order.setNumberOfRoomsBooked(1);
        order.setChargeableCurrency("USD");
        order.setCancellationPolicy("Free &amp; easy");
        order.setArrivalDate("01/10/2027");
        // half of a room's price is kept when it is cancelled
        order.setCancelPolicyInfoList(new com.google.gson.Gson().fromJson(
                "{\"CancelPolicyInfo\":[{\"percent\":0.5,\"cancelTime\":\"00:00:00\",\"startWindowHours\":24}]}",
                com.synoria.map.bean.CancelPolicyInfoList.class));
        return order;
    }

    /** Signs in from the home screen's menu, as a user with no account on the phone does, and opens My bookings. */
    private static OrderFragmentActivity myBookings(LocalServer server) throws Exception {
        // Registers the sign-in answers and a bookings page holding order() serialized by Gson,
        // then points the services at the server.
        server.answers.put("login.do", "{\"code\":\"00\",\"id\":42,\"loginId\":\"L42\"}");
        server.answers.put("getMyselfInfor.do", "{\"code\":\"00\",\"nickName\":\"Ann\",\"image\":\"a.jpg\",\"gender\":2}");
        server.answers.put("getBoobuzInfor.do", "{\"code\":\"00\",\"visible\":\"1\",\"city\":\"Oslo\",\"avatar\":\"a.jpg\"}");
        server.answers.put("getPOIInforListV3.action", "{\"code\":1,\"infor\":[{\"photos\":[{}]}]}");
        server.answers.put("getOrderByTypeByPage.do", "{\"code\":\"00\",\"orderInfor\":[{\"id\":31,\"type\":\"Expedia\","
                + "\"Expedia\":" + new com.google.gson.Gson().toJson(order()) + "}]}");
        server.pointServices();
        com.synoria.utils.VersionDef.UPLOADSERVICEURL = com.common.utils.tools.CommonVersionDef.UPLOADSERVICEURL = server.url();
        android.app.Activity home = com.synoria.StartAppTest.start();
        // While signed out, this tap starts the login screen. After login finishes, the same tap
        // starts My bookings.
        home.findViewById(R.id.buz_order_view).performClick();
        Intent toLogin = shadowOf(home).getNextStartedActivity();
        com.synoria.buz.login.activitys.LoginActivity login = Robolectric.buildActivity(
                com.synoria.buz.login.activitys.LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        // The login screen finishing is what marks the sign-in as done.
        assertTrue(LocalServer.idleUntil(login::isFinishing));
        home.findViewById(R.id.buz_order_view).performClick();
        Intent toOrders = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderFragmentActivity.class.getName(), toOrders.getComponent().getClassName());
        OrderFragmentActivity orders = Robolectric.buildActivity(OrderFragmentActivity.class, toOrders).setup().get();
        orders.getTabLayout().getChildAt(2).performClick(); // the hotel bookings tab
        return orders;
    }

    /** Opens the hotel order from its row in My bookings. */
    private static ActivityController<HotelOrderDetailActivity> openOrder(OrderFragmentActivity orders) {
        // A one-element array lets the lambda store the list it finds, since a lambda can only
        // capture effectively final locals.
        ListView[] list = new ListView[1];
        assertTrue(LocalServer.idleUntil(() -> {
            for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
                if (f instanceof HotelOrderFragment && f.getView() != null) {
                    list[0] = ((PullToRefreshListView) f.getView().findViewById(R.id.refresh_list_view)).getRefreshableView();
                }
            }
            // More than one item is needed before the tap at position 1.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 1;
        }));
        // Passes a real row view from getView, so a click handler that reads the view gets one.
        list[0].performItemClick(list[0].getAdapter().getView(1, null, list[0]), 1, 1);
        Intent toDetail = shadowOf(orders).getNextStartedActivity();
        assertEquals(HotelOrderDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        // setup runs create, start and resume. The controller is returned so a test can pause and
        // resume the screen.
        return Robolectric.buildActivity(HotelOrderDetailActivity.class, toDetail).setup();
    }

    @Test
    public void aBookedHotelFromMyBookingsIsSavedAndRoom2IsCancelledWithItsRefund() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The itinerary answer carries ITINERARY as a string under "response".
            server.answers.put("queryExpediaItineray.do", new JSONObject().put("code", "00").put("response", ITINERARY).toString());
            server.answers.put("cancelExpediaReservation.do", new JSONObject().put("code", "200")
                    .put("response", "{\"HotelRoomCancellationResponse\":{\"cancellationNumber\":\"X1\"}}").toString());
            ActivityController<HotelOrderDetailActivity> detail = openOrder(myBookings(server));
            HotelOrderDetailActivity activity = detail.get();
            ViewGroup rooms = activity.findViewById(R.id.ll_room_container);
            // One room view is expected per HotelConfirmation entry.
            assertTrue(LocalServer.idleUntil(() -> rooms.getChildCount() == 2));
            assertEquals(activity.getString(com.dorlanor.R.string.sAddress) + " 9 Bay St",
                    ((TextView) activity.findViewById(R.id.tv_order_address)).getText().toString());
            assertEquals(activity.getString(com.dorlanor.R.string.sPayStatusPaid),
                    ((TextView) activity.findViewById(R.id.tv_payment_status)).getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_cancellation).getVisibility());
            // The fetched detail is stored under itinerary 77 and its email, with C1 as the first
            // confirmation.
            ItineraryBean saved = OrderOperDb.getInstance().getExpediaItinerary(77, "ann@example.org");
            assertNotNull(saved);
            assertEquals("C1", saved.getHotelConfirmation().get(0).getConfirmationNumber());

            // The second room's cancel link must start the cancellation screen with roomNumber 2,
            // so room numbers count from 1.
            rooms.getChildAt(1).findViewById(R.id.ll_request_cancellation).performClick();
            Intent cancelIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(HotelCancellationActivity.class.getName(), cancelIntent.getComponent().getClassName());
            assertEquals(2, cancelIntent.getIntExtra("roomNumber", 0));
            HotelCancellationActivity cancel = Robolectric.buildActivity(HotelCancellationActivity.class, cancelIntent).setup().get();
            // The stored "&amp;" is shown as "&".
            assertEquals("Free & easy", ((TextView) cancel.findViewById(R.id.amendment_policy)).getText().toString());
            // room 2's refund: half of its 400
            String refund = ((TextView) cancel.findViewById(R.id.textview_refunds)).getText().toString();
            // Worked example: room 2's total of 400 at a percent of 0.5 gives 200. "50" must be
            // absent, because it would appear if room 1's 100 had been used instead.
            assertTrue(refund, refund.contains("200") && !refund.contains("50"));
            ((EditText) cancel.findViewById(R.id.edittext)).setText("plans changed");
            cancel.findViewById(R.id.submit).performClick();
            String done = cancel.getString(com.dorlanor.R.string.sAlertCancelSuccess);
            assertTrue(LocalServer.idleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast())));
            // The request must name only C2 and carry the typed reason.
            String asked = java.net.URLDecoder.decode(server.asked.get("cancelExpediaReservation.do"), "UTF-8");
            assertTrue(asked, asked.contains("\"confirmationNumber\":\"C2\"") && !asked.contains("C1") && asked.contains("reason=plans changed"));
            // A successful cancellation sets the flag. Resuming the detail screen must query the
            // itinerary again and clear the flag.
            assertTrue(HotelOrderDetailActivity.needToRefresh);

            // Clearing the recorded requests makes containsKey below prove that a new request was
            // sent.
            server.asked.clear();
            detail.pause().resume();
            assertTrue(LocalServer.idleUntil(() -> server.asked.containsKey("queryExpediaItineray.do")));
            assertTrue(!HotelOrderDetailActivity.needToRefresh);
        }
    }

    @Test
    public void myHotelBookingsPageOnAgainAfterAPullAtTheirEnd() throws Exception {
        try (LocalServer server = new LocalServer()) {
            OrderFragmentActivity orders = myBookings(server);
            PullToRefreshListView[] pull = new PullToRefreshListView[1];
            assertTrue(LocalServer.idleUntil(() -> {
                for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
                    if (f instanceof HotelOrderFragment && f.getView() != null) {
                        pull[0] = f.getView().findViewById(R.id.refresh_list_view);
                    }
                }
                return pull[0] != null && pull[0].getRefreshableView().getCount() > 1;
            }));
            ListView list = pull[0].getRefreshableView();
            // the server has no more bookings: the end of the list says so
            String served = server.answers.put("getOrderByTypeByPage.do", "{\"code\":\"00\",\"orderInfor\":[]}");
            // Keeps scrolling to the end until the footer shows the no-more text.
            assertTrue(LocalServer.idleUntil(() -> {
                scrollToEnd(list);
                return saysNoMore(list);
            }));
            // a pull from the top lists them again, and the end of the list asks for the next page
            server.answers.put("getOrderByTypeByPage.do", served);
            server.asked.clear();
            // autoRefresh stands for a pull from the top. The wait ends once the request was made
            // and refreshing has stopped.
            pull[0].autoRefresh();
            assertTrue(LocalServer.idleUntil(() -> server.asked.containsKey("getOrderByTypeByPage.do") && !pull[0].isRefreshing()));
            // After the refresh, reaching the end must ask for a page other than 0, which shows
            // that paging resumed instead of staying at the end.
            assertTrue(server.asked.toString(), LocalServer.idleUntil(() -> {
                scrollToEnd(list);
                return !server.asked.get("getOrderByTypeByPage.do").contains("pageNum=0");
            }));
        }
    }

    @Test
    public void aRefusedCancellationSaysSo() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.answers.put("queryExpediaItineray.do", new JSONObject().put("code", "00").put("response", ITINERARY).toString());
            // Code 200 whose response holds an error must still count as a failed cancellation.
            server.answers.put("cancelExpediaReservation.do", new JSONObject().put("code", "200")
                    .put("response", "{\"HotelRoomCancellationResponse\":{\"EanWsError\":{\"presentationMessage\":\"no\"}}}").toString());
            HotelOrderDetailActivity activity = openOrder(myBookings(server)).get();
            ViewGroup rooms = activity.findViewById(R.id.ll_room_container);
            assertTrue(LocalServer.idleUntil(() -> rooms.getChildCount() == 2));
            // Reset here so that the final assertion shows this refused cancellation did not set
            // the flag.
            HotelOrderDetailActivity.needToRefresh = false;
            // Cancels from the order-wide layout instead of from a room row.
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
        // Not a try-with-resources, because the server is closed partway through the test.
        LocalServer server = new LocalServer();
        server.answers.put("queryExpediaItineray.do", new JSONObject().put("code", "00").put("response", ITINERARY).toString());
        OrderFragmentActivity orders = myBookings(server);
        HotelOrderDetailActivity first = openOrder(orders).get();
        ViewGroup rooms = first.findViewById(R.id.ll_room_container);
        assertTrue(LocalServer.idleUntil(() -> rooms.getChildCount() == 2));
        // Once the server is closed, the second opening can only use what the first opening
        // stored.
        first.finish();
        server.close();
        HotelOrderDetailActivity again = openOrder(orders).get();
        // Ten rounds of sleeping and idling give the failing request time to come back and post
        // its result.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // The screen must stay open and show the grand total of the stored itinerary.
        assertTrue(!again.isFinishing());
        assertEquals(again.getString(com.dorlanor.R.string.sGrandTotalWithColon) + " "
                        + OrderOperDb.getInstance().getExpediaItinerary(77, "ann@example.org").getGrandTotal(),
                ((TextView) again.findViewById(R.id.tv_grand_total)).getText().toString());
    }

    /** The server's answer to a hotel search: the hotels ("id name price"), with a next page under key when one is given. */
    private static String served(String key, String... hotels) throws Exception {
        // Example: served("K1", "101 Bay 80", "102 Pier 60") gives two summaries with lowRate "80"
        // and displayPrice 80.0 and so on, plus moreResultsAvailable true, cacheKey K1 and
        // cacheLocation L-K1. A null key gives false and no cache fields.
        JSONArray summaries = new JSONArray();
        for (String hotel : hotels) {
            // Split on spaces, so a hotel name must be one word.
            String[] f = hotel.split(" ");
            summaries.put(new JSONObject().put("hotelId", Long.parseLong(f[0])).put("name", f[1]).put("lowRate", f[2])
                    .put("displayPrice", Float.parseFloat(f[2])).put("currencyCode", "USD").put("coupon", 100)
                    .put("shortDescription", f[1] + " rooms"));
        }
        JSONObject list = new JSONObject().put("moreResultsAvailable", key != null).put("HotelList",
                new JSONObject().put("HotelSummary", summaries));
        if (key != null) {
            list.put("cacheKey", key).put("cacheLocation", "L-" + key);
        }
        // The list is wrapped as a string under "response", which is how the search answers come.
        return new JSONObject().put("response", new JSONObject().put("HotelListResponse", list).toString()).toString();
    }

    /** Each row of the hotel list: its name and the price it shows. */
    private static String shown(HotelFragmentActivity hotels) {
        // Rows are taken from whichever list the screen shows. With no list shown, the result is
        // empty.
        StringBuilder out = new StringBuilder();
        ListView list = BookingEngine.shownList(hotels.getWindow().getDecorView());
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows without a title view, such as a footer, are skipped.
            if (row.findViewById(R.id.textview_title) == null) {
                continue;
            }
            out.append(((TextView) row.findViewById(R.id.textview_title)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.price)).getText()).append(';');
        }
        return out.toString();
    }

    private static String asked(LocalServer server, String path) throws Exception {
        // Decodes the request recorded for the path. If the path was never asked, get gives null
        // and URLDecoder.decode throws.
        return java.net.URLDecoder.decode(server.asked.get(path), "UTF-8");
    }

    /**
     * Whether some request to the path since the log was cleared has all the parts. The hotel screens
     * of earlier tests, never destroyed, stay on the event bus and may ask with their own filter later.
     */
    private static boolean askedAny(LocalServer server, String path, String... parts) {
        // The path is matched on the raw request, the parts on its decoded form.
        for (String request : server.log) {
            String decoded = java.net.URLDecoder.decode(request, java.nio.charset.StandardCharsets.UTF_8);
            if (request.contains(path) && java.util.Arrays.stream(parts).allMatch(decoded::contains)) {
                return true;
            }
        }
        return false;
    }

    private static void sortBy(HotelFragmentActivity hotels, int row) {
        // Opens the sort popup, then clicks the given row in the latest popup window.
        hotels.sortBtn.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
    }

    /** Scrolls the list to its last row; that row's binding there is what pages the list on. */
    private static void scrollToEnd(ListView list) {
        // Example: 3 items and 1 footer give a count of 4, so the last item row is index 2.
        int last = list.getCount() - list.getFooterViewsCount() - 1;
        list.setSelection(last);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Calls getView for that position directly, so its binding runs whether or not the list
        // laid the row out.
        list.getAdapter().getView(last, null, list);
    }

    /** Whether the list's footer, scrolled to, says that there is no more. */
    private static boolean saysNoMore(ListView list) {
        // Here count - 1 includes the footer. Matching between bars means a longer text that
        // merely contains the message does not count.
        list.setSelection(list.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return BookingEngine.texts(list).contains("|" + list.getContext().getString(com.dorlanor.R.string.sNoMoreData) + "|");
    }

    @Test
    @Config(shadows = BookingEngine.class)
    public void theTravelBooksHotelListShowsTheServedHotelsAndPagesOn() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The first page has the key K1 and two hotels. The next page has no key, so paging
            // ends after it.
            server.answers.put("searchExpediaHotelByLocation.do", served("K1", "101 Bay 80", "102 Pier 60"));
            server.answers.put("queryMoreHotelByLocation.do", served(null, "103 Dune 70"));
            server.pointServices();
            // Needs the BookingEngine shadow in @Config, which supplies the map and the installed
            // package.
            HotelFragmentActivity hotels = BookingEngine.openFromTravelBook(R.id.hotel_btn, HotelFragmentActivity.class);
            // the map's own Bay Hotel (with its picture from the package) and the served Pier, at the served prices
            assertTrue(shown(hotels), LocalServer.idleUntil(() -> shown(hotels).equals("Bay Hotel 80.00;Pier 60.00;")));
            String asked = asked(server, "searchExpediaHotelByLocation.do");
            // The first search must use the default sort, a room group of 2 and a radius of 80.
            assertTrue(asked, asked.contains("sort=TRIP_ADVISOR") && asked.contains("RoomGroup=2") && asked.contains("searchRadius=80"));
            ListView list = BookingEngine.shownList(hotels.getWindow().getDecorView());
            // The first row's image must become the 4-pixel bitmap from the package's picture zip.
            android.widget.ImageView picture = list.getChildAt(0).findViewById(R.id.img);
            assertTrue(LocalServer.idleUntil(() -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                    && ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 4));

            // the list's end adds the server's next page once, then says there is no more
            scrollToEnd(list);
            assertTrue(shown(hotels), LocalServer.idleUntil(() -> shown(hotels).equals("Bay Hotel 80.00;Pier 60.00;Dune 70.00;")));
            // The next page is asked with the first answer's cache key.
            assertTrue(asked(server, "queryMoreHotelByLocation.do").contains("cacheKey=K1"));
            server.asked.clear();
            scrollToEnd(list);
            assertTrue(LocalServer.idleUntil(() -> saysNoMore(list)));
            assertEquals("Bay Hotel 80.00;Pier 60.00;Dune 70.00;", shown(hotels));
            // Once the list says there is no more, a further scroll to the end must send no
            // request.
            assertTrue(server.asked.toString(), server.asked.isEmpty());

            // the package has no one-star hotel: no earlier row stays
            filterByStars(hotels, R.id.star1);
            // The package's only hotel has four stars, so the list must show the no-data view and
            // no rows.
            assertTrue(shown(hotels), LocalServer.idleUntil(() -> shows(hotels, NoDataView.class) && shown(hotels).isEmpty()));
            // the four- and five-star hotels within 12 km come from the server, each once
            server.answers.put("searchExpediaHotelByLocation.do", served(null, "101 Bay 90"));
            // Clearing the log limits askedAny to the requests that this filter causes.
            server.log.clear();
            filterByStars(hotels, R.id.star1, R.id.star4, R.id.star5); // one star off, four and five on
            assertTrue(shown(hotels), LocalServer.idleUntil(() -> shown(hotels).equals("Bay Hotel 90.00;")));
            // The filter's stars and its 12 km distance must appear in some search request.
            assertTrue(server.log.toString(), askedAny(server, "searchExpediaHotelByLocation.do", "minStarRating=4", "maxStarRating=5", "searchRadius=12"));
            scrollToEnd(list);
            assertTrue(LocalServer.idleUntil(() -> saysNoMore(list)));
            assertEquals("Bay Hotel 90.00;", shown(hotels));

            // by rank the list comes from the server again
            sortBy(hotels, R.id.ll_rank);
            // The rank choice must send a search with the sort PRICE_REVERSE.
            assertTrue(LocalServer.idleUntil(() -> askedAny(server, "searchExpediaHotelByLocation.do", "PRICE_REVERSE")));
            assertTrue(LocalServer.idleUntil(() -> shown(hotels).equals("Bay Hotel 90.00;")));

            // nothing served: no earlier row stays, and the list says so
            server.answers.put("searchExpediaHotelByLocation.do", new JSONObject().put("response",
                    "{\"HotelListResponse\":{\"EanWsError\":{\"presentationMessage\":\"No Results Available\"}}}").toString());
            // An error answer to a new sort must clear the earlier rows and show the no-data view.
            sortBy(hotels, R.id.ll_price_low);
            assertTrue(LocalServer.idleUntil(() -> shows(hotels, NoDataView.class) && shown(hotels).isEmpty()));
        }
    }

    private static boolean shows(HotelFragmentActivity hotels, Class<?> type) {
        // Breadth-first walk from the decor view. It returns true at the first shown view of the
        // type.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(hotels.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            if (type.isInstance(view) && view.isShown()) {
                return true;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return false;
    }

    @Test
    @Config(shadows = BookingEngine.class)
    public void aNewUsersFilterNeedsAStarAndItsChoiceReachesTheList() throws Exception {
        HotelFragmentActivity hotels = BookingEngine.openFromTravelBook(R.id.hotel_btn, HotelFragmentActivity.class);
        // With no star clicked, the warning tip is shown and the filter screen stays open.
        HotelFilterActivity activity = filterByStars(hotels);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.illegeStarTip).getVisibility());
        assertTrue(!activity.isFinishing());

        filterByStars(hotels, R.id.star4, R.id.star5);
        // The saved record holds the stars as "4,5" and the distance setting 12 in its max coupon
        // field.
        DBFilterBean saved = FilterOperDb.getInstance().getRecord(0, 2);
        assertEquals("4,5", saved.getStarListStr());
        assertEquals(12, saved.getMaxCoupon());
        SleepFragment list = (SleepFragment) hotels.getSupportFragmentManager().getFragments().get(0);
        // Read by reflection from the list fragment's field named filterConditionBean.
        FilterConditionBean listFilter = ReflectionHelpers.getField(list, "filterConditionBean");
        assertEquals("[4, 5]", listFilter.getSelectStar().toString());
        assertEquals(12, listFilter.getSearchDistance());
    }

    @Test
    @Config(shadows = BookingEngine.class)
    public void theRoomsScreenAddsARoom() throws Exception {
        HotelFragmentActivity hotels = BookingEngine.openFromTravelBook(R.id.hotel_btn, HotelFragmentActivity.class);
        hotels.findViewById(com.dorlanor.R.id.layout_filter_people).performClick();
        HotelPeopleSetActivity people = Robolectric.buildActivity(HotelPeopleSetActivity.class,
                parceled(shadowOf(hotels).getNextStartedActivityForResult().intent)).setup().get();
        ListView rooms = people.findViewById(R.id.listview);
        int shown = rooms.getAdapter().getCount();
        rooms.getAdapter().getView(shown - 1, null, rooms).performClick(); // the add-room row under the rooms
        // A tap on the add row must add exactly one row.
        assertEquals(shown + 1, rooms.getAdapter().getCount());
    }

    /** Filter, the given stars within 12 km, Search: the filter screen, its choice handed back to the hotel list. */
    private static HotelFilterActivity filterByStars(HotelFragmentActivity hotels, int... stars) {
        // Each star id is clicked once, and the distance is set to 12 before Search.
        hotels.findViewById(com.dorlanor.R.id.layout_filter).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(hotels).getNextStartedActivityForResult();
        HotelFilterActivity filter = Robolectric.buildActivity(HotelFilterActivity.class, parceled(asked.intent)).setup().get();
        for (int star : stars) {
            filter.findViewById(star).performClick();
        }
        ((SeekBar) filter.findViewById(R.id.distance_seek)).setProgress(12);
        filter.findViewById(R.id.search_btn).performClick();
        // Hands the filter's result intent back to the hotel list, as a finished result screen
        // would.
        shadowOf(hotels).receiveResult(asked.intent, android.app.Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        return filter;
    }

    /** The intent as another activity gets it: through a parcel, so its beans are copies. */
    private static Intent parceled(Intent intent) {
        // The read position must be rewound to 0 after writing, or createFromParcel would start
        // reading at the end of the data.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void hotelPricesComeForTheSavedStayAndNoResultsIsAnEmptyList() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // One hotel in HotelSummary, given as an object instead of an array.
            server.answers.put("searchExpediaHotelByIdList.do", new JSONObject().put("response",
                    "{\"HotelListResponse\":{\"customerSessionId\":\"S1\",\"HotelList\":{\"@size\":\"1\","
                            + "\"HotelSummary\":{\"hotelId\":12,\"name\":\"Bay\",\"currencyCode\":\"USD\"}}}}").toString());
            server.pointServices();
            List<String> got = new java.util.concurrent.CopyOnWriteArrayList<>();
            // Records ok plus size:first id, and guards against a null list.
            HotelLogic.getInstance().getHotelPriceByCityByList(6, "12", (ok, list) ->
                    got.add(ok + " " + (list == null ? null : list.size() + ":" + list.get(0).getHotelId())));
            assertTrue(LocalServer.idleUntil(() -> got.size() == 1));
            assertEquals("true 1:12", got.get(0));
            String asked = java.net.URLDecoder.decode(server.asked.get("searchExpediaHotelByIdList.do"), "UTF-8");
            // The request must carry the hotel id list and a room group of 2.
            assertTrue(asked, asked.contains("hotelIdList=12") && asked.contains("RoomGroup=2"));

            got.clear();
            server.answers.put("searchExpediaHotelByIdList.do", new JSONObject().put("response",
                    "{\"HotelListResponse\":{\"EanWsError\":{\"presentationMessage\":\"No Results Available\"}}}").toString());
            // "No Results Available" must give ok true and an empty list, not a failure.
            HotelLogic.getInstance().getHotelPriceByCityByList(6, "12", (ok, list) -> got.add(ok + " " + list.size()));
            assertTrue(LocalServer.idleUntil(() -> got.size() == 1));
            assertEquals("true 0", got.get(0));
        }
    }

    private static List<String> book(LocalServer server) throws Exception {
        // A minimal pay-now checkout: one room, one guest, a default bed type.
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
        // Waits for the first result, then sleeps and idles, so that a second callback would also
        // be caught and the single-answer check means something.
        LocalServer.idleUntil(() -> results.size() > 0);
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return results;
    }

    @Test
    public void bookingARoomReservesTheRecordedOrderAndAnswersOnce() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The record call returns order 31, and the reserve request must carry that id.
            server.answers.put("submitExpediaHotelRecord.do", "{\"code\":\"200\",\"orderInfo\":{\"id\":31}}");
            server.answers.put("reservCreditPayedHotel.do", new JSONObject().put("code", "200").put("response",
                    "{\"HotelRoomReservationResponse\":{\"itineraryId\":77}}").toString());
            List<String> results = book(server);
            assertEquals(1, results.size());
            assertTrue(results.get(0), results.get(0).startsWith("true") && results.get(0).contains("77"));
            assertTrue(server.asked.get("reservCreditPayedHotel.do").contains("31"));
        }
        try (LocalServer server = new LocalServer()) {
            // A failed record (201, "sold out") must answer false with the message and never ask
            // to reserve.
            server.answers.put("submitExpediaHotelRecord.do", new JSONObject().put("code", "201").put("response",
                    "{\"HotelRoomAvailabilityResponse\":{\"EanWsError\":{\"presentationMessage\":\"sold out\"}}}").toString());
            List<String> results = book(server);
            assertEquals(results.toString(), 1, results.size());
            assertTrue(results.get(0), results.get(0).startsWith("false") && results.get(0).contains("sold out"));
            assertTrue(!server.asked.containsKey("reservCreditPayedHotel.do"));
        }
        try (LocalServer server = new LocalServer()) {
            server.answers.put("submitExpediaHotelRecord.do", "{\"code\":\"200\",\"orderInfo\":{\"id\":31}}");
            server.answers.put("reservCreditPayedHotel.do", "{\"code\":\"200\"}"); // a reply without its reservation
            List<String> results = book(server);
            assertEquals(results.toString(), 1, results.size());
            assertTrue(results.get(0), results.get(0).startsWith("false"));
        }
    }
}
