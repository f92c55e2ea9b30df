package com.synoria.jobs.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.MapActivity;
import com.synoria.map.TripFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 8: the travel book's tour list and a tour's detail. (A tour order's detail has no way in from
 * the start: nothing creates the order lists that open it.)
 */
@RunWith(RobolectricTestRunner.class)
public class ToursTest {

    @Test
    @Config(shadows = BookingEngine.class)
    public void theTravelBooksTourListShowsTheToursAndOpensOne() throws Exception {
        // Uses the BookingEngine shadow from this method's @Config only; the class has none.
        TripFragmentActivity tours = BookingEngine.openFromTravelBook(R.id.tours_btn, TripFragmentActivity.class);
        // the discounted tour too: a new user's list keeps any discount
        assertTrue(BookingEngine.rows(tours), LocalServer.idleUntil(() -> BookingEngine.rows(tours).equals("Harbour tour;")));
        ListView list = BookingEngine.shownList(tours.getWindow().getDecorView());
        View row = list.getAdapter().getView(0, null, list);
        // The discount is shown as a negative percentage.
        assertEquals("-20%", ((TextView) row.findViewById(com.dorlanor.R.id.percentage)).getText().toString());

        // a tap on the tour shows it on the map, in its panel
        row.findViewById(R.id.img).performClick();
        // The image's click opens the map, not a separate detail screen.
        Intent detail = shadowOf(tours).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), detail.getComponent().getClassName());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, detail).setup().get();
        BookingEngine.idle();
        String shown = BookingEngine.texts(map.getWindow().getDecorView());
        // The texts are joined with "|" on both sides, so this matches the whole title, not part
        // of a longer one.
        assertTrue(shown, shown.contains("|Harbour tour|"));
    }
}
