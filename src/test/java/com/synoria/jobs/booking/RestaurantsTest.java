/*
 * Opens the restaurants screen from the travel book under the BookingEngine shadow and drives it
 * the way a user would. Robolectric records activities started for a result but does not launch
 * them, so each test builds them from the recorded intent and hands their result back with
 * receiveResult. Lists are read through BookingEngine helpers as joined text, such as "Noodle
 * Bar;Grill;", and polled with LocalServer.idleUntil, which also runs the engine's looper. One
 * test changes the default time zone and restores it before it ends.
 */
package com.synoria.jobs.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.db.FilterOperDb;
import com.synoria.map.CuisineListActivity;
import com.synoria.map.EatFragmentActivity;
import com.synoria.map.RestaurantFilterActivity;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.fragments.NightBarsFragment;
import com.synoria.views.SelectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** Job 9: the travel book's restaurants, narrowed by cuisine in the restaurant filter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookingEngine.class)
public class RestaurantsTest {

    @Test
    public void aNewUserSeesEveryRestaurantAndAChosenCuisineNarrowsTheList() throws Exception {
        EatFragmentActivity eat = BookingEngine.openFromTravelBook(R.id.restaurant_btn, EatFragmentActivity.class);
        // The message is the current row text, so a timeout shows what was listed instead;
        // idleUntil gives up after ten seconds.
        assertTrue(BookingEngine.rows(eat), LocalServer.idleUntil(() -> BookingEngine.rows(eat).equals("Noodle Bar;Grill;")));

        eat.findViewById(com.dorlanor.R.id.layout_filter).performClick();
        // The filter is only recorded as started, so the next line builds it from that intent.
        ShadowActivity.IntentForResult toFilter = shadowOf(eat).getNextStartedActivityForResult();
        RestaurantFilterActivity filter = Robolectric.buildActivity(RestaurantFilterActivity.class, toFilter.intent).setup().get();
        // With no saved filter, the cuisine label shows the total string, meaning every cuisine.
        assertEquals(filter.getString(com.dorlanor.R.string.sTotal),
                ((TextView) filter.findViewById(R.id.txt_cuisines_select)).getText().toString());

        // a search needs its date: without one the filter stays open and saves nothing
        filter.findViewById(R.id.searchBtn).performClick();
        assertFalse(filter.isFinishing());
        // No record saved for this search, checked before any date is chosen.
        assertNull(FilterOperDb.getInstance().getRecord(0, 1));

        // The cuisine list names each type by its number, so "10001" is both the row picked and
        // the label the filter then shows.
        assertEquals("10001", pickCuisine(filter, "10001"));
        filter.findViewById(R.id.calendar_layout).performClick();
        // Confirming the dialog with OK sets the search date the first click lacked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        filter.findViewById(R.id.searchBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        FilterConditionBean back = (FilterConditionBean) result.getSerializableExtra("filterBean");
        // Picking one cuisine clears the all-cuisines flag in the bean sent back.
        assertFalse(back.isSelectedAllCuisines());

        // Handing the filter's result to the restaurants screen reloads it, leaving only the
        // matching row.
        shadowOf(eat).receiveResult(toFilter.intent, Activity.RESULT_OK, result);
        assertTrue(BookingEngine.rows(eat), LocalServer.idleUntil(() -> BookingEngine.rows(eat).equals("Noodle Bar;")));
    }

    /** Late in the evening, a quarter to midnight, the filter's time picker starts at a time still to come. */
    @Test
    public void aTimePickedLateInTheEveningLiesAhead() throws Exception {
        EatFragmentActivity eat = BookingEngine.openFromTravelBook(R.id.restaurant_btn, EatFragmentActivity.class);
        eat.findViewById(com.dorlanor.R.id.layout_filter).performClick();
        RestaurantFilterActivity filter = Robolectric.buildActivity(RestaurantFilterActivity.class,
                shadowOf(eat).getNextStartedActivityForResult().intent).setup().get();
        TimeZone zone = TimeZone.getDefault();
        long now = Calendar.getInstance().getTimeInMillis();
        long day = TimeUnit.DAYS.toMillis(1);
        // the zone, within twelve hours of UTC, where the clock reads 23:45
        TimeZone.setDefault(new SimpleTimeZone((int) ((day * 3 / 2 - TimeUnit.MINUTES.toMillis(15) - now % day) % day - day / 2), "late"));
        try {
            filter.findViewById(R.id.calendar_layout).performClick();
            // now was taken before the zone change; an epoch instant does not depend on the zone,
            // so the comparison still holds.
            assertTrue(((SelectDialog) ShadowDialog.getLatestDialog()).getDateTime() > now);
        } finally {
            // Restored in finally so a failed assertion cannot leave the 23:45 zone for later
            // tests.
            TimeZone.setDefault(zone);
        }
    }

    /** A long press on a restaurant, then its release, offers to share it and opens no other screen. */
    @Test
    public void aLongPressedRestaurantOffersToShareItAndOpensNothing() throws Exception {
        EatFragmentActivity eat = BookingEngine.openFromTravelBook(R.id.restaurant_btn, EatFragmentActivity.class);
        assertTrue(BookingEngine.rows(eat), LocalServer.idleUntil(() -> BookingEngine.rows(eat).equals("Noodle Bar;Grill;")));
        View info = BookingEngine.shownList(eat.getWindow().getDecorView()).findViewById(R.id.layout_fooptprint_info);
        long now = SystemClock.uptimeMillis();
        // A press at (5, 5) inside the row.
        info.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Idling past the long-press timeout, with 100 ms to spare, lets the view's long-press
        // callback run before the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        info.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Neither the long press nor the release may start another screen.
        assertNull(shadowOf(eat).getNextStartedActivity());
    }

    /** Sorting the night bars by nearby, where none is near, leaves no bar of the old list shown. */
    @Test
    public void nightBarsSortedNearbyWithNoneNearShowNoBarOfTheOldList() throws Exception {
        EatFragmentActivity eat = BookingEngine.openFromTravelBook(R.id.restaurant_btn, EatFragmentActivity.class);
        // Tab index 3 is the one whose fragment is a NightBarsFragment, found on the next line.
        eat.tabLayout.getChildAt(3).performClick();
        View bars = eat.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NightBarsFragment).findFirst().get().getView();
        // Row texts are joined with '|', so "|Moon Bar|" matches that whole name only.
        assertTrue(LocalServer.idleUntil(() -> BookingEngine.texts(bars).contains("|Moon Bar|")));

        eat.sortBtn.performClick();
        // The sort button shows a popup; its nearby entry is clicked through the latest popup
        // window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_nearby).performClick();
        BookingEngine.idle();
        // No shown list at all means no old bar remains; the message gives the texts still on
        // screen.
        assertNull(BookingEngine.texts(bars), BookingEngine.shownList(bars));
    }

    /** Picks the cuisine of that name (the cuisine list shows the type's number) and sends it back; returns what the filter shows. */
    private static String pickCuisine(RestaurantFilterActivity filter, String name) {
        filter.findViewById(R.id.cuisines_layout).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(filter).getNextStartedActivityForResult();
        // Checks the cuisine list is what the click started, before building it from the same
        // intent.
        assertEquals(CuisineListActivity.class.getName(), asked.intent.getComponent().getClassName());
        CuisineListActivity cuisines = Robolectric.buildActivity(CuisineListActivity.class, asked.intent).setup().get();
        ListView list = cuisines.findViewById(R.id.cuisine_listview);
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            // Each row is built fresh, with no view to reuse. Every row whose title matches is
            // clicked; if none matches, nothing is picked.
            View item = list.getAdapter().getView(row, null, list);
            TextView title = item.findViewById(R.id.name_tv);
            if (title != null && name.equals(title.getText().toString())) {
                item.findViewById(R.id.item_layout).performClick();
            }
        }
        cuisines.findViewById(com.dorlanor.R.id.send_btn).performClick();
        // The cuisine list answers with code 201, not RESULT_OK, and the filter is handed that
        // same code.
        assertEquals(201, shadowOf(cuisines).getResultCode());
        shadowOf(filter).receiveResult(asked.intent, 201, shadowOf(cuisines).getResultIntent());
        // Lets the filter update its label before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) filter.findViewById(R.id.txt_cuisines_select)).getText().toString();
    }
}
