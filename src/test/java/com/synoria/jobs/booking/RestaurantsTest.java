package com.synoria.jobs.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.common.db.shareDb.bean.DBFilterBean;
import com.synoria.buz.R;
import com.synoria.db.FilterOperDb;
import com.synoria.map.CuisineListActivity;
import com.synoria.map.EatFragmentActivity;
import com.synoria.map.RestaurantFilterActivity;
import com.synoria.map.bean.FilterConditionBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: restaurant filter with its cuisine list; the search is saved and handed back. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantsTest {

    @Test
    public void aNewUserPicksTwoCuisinesAndSearches() {
        // the travel book's restaurant button opens the restaurant list with the book's package
        Intent start = new Intent(app(), EatFragmentActivity.class).putExtra("packageId", 5);
        EatFragmentActivity eat = Robolectric.buildActivity(EatFragmentActivity.class, start).setup().get();
        assertTrue(LocalServer.idleUntil(() -> !eat.getSupportFragmentManager().getFragments().isEmpty()));
        eat.findViewById(com.dorlanor.R.id.layout_filter).performClick();
        Intent toFilter = shadowOf(eat).getNextStartedActivityForResult().intent;
        RestaurantFilterActivity activity = Robolectric.buildActivity(RestaurantFilterActivity.class, toFilter).setup().get();

        // the header row comes first: the first visit picks one cuisine, the second adds another
        String firstName = pickCuisine(activity, 1);
        String secondName = pickCuisine(activity, 2);
        String shown = ((TextView) activity.findViewById(R.id.txt_cuisines_select)).getText().toString();
        assertEquals(firstName + "," + secondName, shown);

        activity.findViewById(R.id.calendar_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        activity.findViewById(R.id.searchBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        FilterConditionBean back = (FilterConditionBean) shadowOf(activity).getResultIntent()
                .getSerializableExtra("filterBean");
        assertEquals(2, back.getCuisinesFilterList().size());
        DBFilterBean saved = FilterOperDb.getInstance().getRecord(back.getCityId(), 1);
        assertNotNull(saved);
        assertEquals(back.getCheckIn(), saved.getCheckIn());
        assertEquals(back.getCuisinesFilterList().get(0).getId() + "," + back.getCuisinesFilterList().get(1).getId(),
                saved.getCuisineIds());
    }

    private static String pickCuisine(RestaurantFilterActivity filter, int row) {
        filter.findViewById(R.id.cuisines_layout).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(filter).getNextStartedActivityForResult();
        assertEquals(CuisineListActivity.class.getName(), asked.intent.getComponent().getClassName());
        CuisineListActivity cuisines = Robolectric.buildActivity(CuisineListActivity.class, asked.intent).setup().get();
        ListView list = cuisines.findViewById(R.id.cuisine_listview);
        android.view.View item = list.getAdapter().getView(row, null, list);
        item.findViewById(R.id.item_layout).performClick();
        cuisines.findViewById(com.dorlanor.R.id.send_btn).performClick();
        assertEquals(201, shadowOf(cuisines).getResultCode());
        shadowOf(filter).receiveResult(asked.intent, 201, shadowOf(cuisines).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) item.findViewById(R.id.name_tv)).getText().toString();
    }

    @Test
    public void searchWithoutDateStaysOpen() {
        FilterConditionBean filter = new FilterConditionBean();
        filter.setCityId(78);
        filter.setCenterName("Centre");
        filter.setSelectedAllCuisines(true);
        Intent start = new Intent(app(), RestaurantFilterActivity.class).putExtra("filterBean", filter);
        RestaurantFilterActivity activity =
                Robolectric.buildActivity(RestaurantFilterActivity.class, start).setup().get();
        activity.findViewById(R.id.searchBtn).performClick();
        assertFalse(activity.isFinishing());
        assertNull(FilterOperDb.getInstance().getRecord(78, 1));
    }

    private static android.content.Context app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
