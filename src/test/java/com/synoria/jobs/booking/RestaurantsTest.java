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
import com.synoria.map.RestaurantFilterActivity;
import com.synoria.map.bean.CuisineFilterBean;
import com.synoria.map.bean.FilterConditionBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Job 9: restaurant filter with its cuisine list; the search is saved and handed back. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantsTest {

    @Test
    public void pickTwoCuisinesAndSearch() {
        long checkIn = System.currentTimeMillis() + 86400000L;
        FilterConditionBean filter = new FilterConditionBean();
        filter.setCheckIn(checkIn);
        filter.setCityId(77);
        filter.setPeopleCount(2);
        filter.setCenterName("Centre");
        List<CuisineFilterBean> preset = new ArrayList<>();
        CuisineFilterBean first = new CuisineFilterBean();
        first.setId(10001);
        preset.add(first);
        filter.setCuisinesFilterList(preset);
        Intent start = new Intent(app(), RestaurantFilterActivity.class).putExtra("filterBean", filter);
        RestaurantFilterActivity activity = Robolectric.buildActivity(RestaurantFilterActivity.class, start).setup().get();

        activity.findViewById(R.id.cuisines_layout).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CuisineListActivity.class.getName(), asked.intent.getComponent().getClassName());

        CuisineListActivity cuisines = Robolectric.buildActivity(CuisineListActivity.class, asked.intent).setup().get();
        ListView list = cuisines.findViewById(R.id.cuisine_listview);
        // the header row comes first; the preset cuisine is ticked, a second one is added
        android.view.View row = list.getAdapter().getView(2, null, list);
        String secondName = ((TextView) row.findViewById(R.id.name_tv)).getText().toString();
        row.findViewById(R.id.item_layout).performClick();
        cuisines.findViewById(com.dorlanor.R.id.send_btn).performClick();
        assertTrue(cuisines.isFinishing());
        assertEquals(201, shadowOf(cuisines).getResultCode());
        Intent chosen = shadowOf(cuisines).getResultIntent();
        shadowOf(activity).receiveResult(asked.intent, 201, chosen);
        shadowOf(Looper.getMainLooper()).idle();
        String shown = ((TextView) activity.findViewById(R.id.txt_cuisines_select)).getText().toString();
        assertTrue(shown, shown.contains(secondName) && shown.contains(","));

        activity.findViewById(R.id.searchBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        FilterConditionBean back = (FilterConditionBean) shadowOf(activity).getResultIntent()
                .getSerializableExtra("filterBean");
        assertEquals(2, back.getCuisinesFilterList().size());
        DBFilterBean saved = FilterOperDb.getInstance().getRecord(77, 1);
        assertNotNull(saved);
        assertEquals(checkIn, saved.getCheckIn());
        assertTrue(saved.getCuisineIds(), saved.getCuisineIds().startsWith("10001,"));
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
