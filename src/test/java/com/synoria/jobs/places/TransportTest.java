package com.synoria.jobs.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.synoria.bean.SubwayCityItemBean;
import com.synoria.buz.R;
import com.synoria.db.OperDb;
import com.synoria.map.PublicTransportActivity;
import com.synoria.map.SubwayListActivity;
import com.synoria.map.TransportSelectActivity;
import com.synoria.map.bean.SubwayHistoryBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.SynoriaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Public transport routes for the path, and the subway station list with its history table. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    private static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    @Test
    public void theStationListShowsTheCityHistoryAndASearchWithoutMatch() {
        SubwayHistoryBean visited = new SubwayHistoryBean();
        visited.setMapPackageId(7);
        visited.setStationId(3);
        visited.setSubwayName("Nation");
        visited.setRecordTime(1L);
        OperDb.getInstance().updateOrSaveSubway(visited);
        visited.setRecordTime(2L);
        OperDb.getInstance().updateOrSaveSubway(visited);

        SubwayCityItemBean city = new SubwayCityItemBean();
        city.nCityId = 7;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubwayListActivity.class)
                .putExtra("currSubwayCityBean", city);
        SubwayListActivity activity = Robolectric.buildActivity(SubwayListActivity.class, intent).setup().get();
        idle();
        ListView history = (ListView) activity.findViewById(R.id.subway_history_listview);
        assertEquals(1, history.getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.search_et)).setText("zz");
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_result).getVisibility());
        assertEquals(View.GONE, history.getVisibility());
    }

    @Test
    public void aPathWithoutRoutesShowsTheNoDataPromptAndTheTypeChoiceOpens() {
        PublicTransportActivity activity = Robolectric.buildActivity(PublicTransportActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_prompt_tv).getVisibility());
        assertFalse(DialogShowLogic.isDialogShowing());

        activity.findViewById(R.id.transport_type_view).performClick();
        assertEquals(TransportSelectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
