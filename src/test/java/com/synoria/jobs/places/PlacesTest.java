package com.synoria.jobs.places;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.synoria.bean.InformationJumpBean;
import com.synoria.buz.R;
import com.synoria.map.InformationActivity;
import com.synoria.map.SearchChildActivity;
import com.synoria.utils.SynoriaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A place's information page, as the POI detail view opens it, and its "nearby" entry. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    @Test
    public void theInformationPageShowsTheTextAndOpensPlacesNearby() {
        InformationJumpBean place = new InformationJumpBean();
        place.setTitle("Old Harbour");
        place.setPoiId(12);
        place.setReourceType(40);
        place.setM_nOrigPoiType(40);
        place.setM_nRecommendedType(13);
        place.setOffLineInfoContent("Boats since 1820.(null)");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class)
                .putExtra("informationJumpBean", place);
        InformationActivity activity = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();

        assertEquals("Boats since 1820.", ((TextView) activity.findViewById(R.id.information_desc)).getText().toString());
        assertEquals(activity.getString(com.dorlanor.R.string.sEveryPlayNearby),
                ((TextView) activity.findViewById(R.id.every_hotel_text)).getText().toString());

        activity.findViewById(R.id.every_hotel_nearby_layout).performClick();
        shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        Intent nearby = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchChildActivity.class.getName(), nearby.getComponent().getClassName());
        assertEquals(40, nearby.getIntExtra("poitype", 0));
    }
}
