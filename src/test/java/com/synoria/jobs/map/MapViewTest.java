package com.synoria.jobs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.common.utils.tools.CommonVersionDef;
import com.synoria.db.NavigationRecordOper;
import com.synoria.map.MapActivity;
import com.synoria.map.PathCalcOptionActivity;
import com.synoria.map.logics.RecalculateRouteLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.VersionDef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 2: the map screen with the engine stand-in, and the route options page. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    @Before
    public void noOutsideHosts() {
        CommonVersionDef.VERSION_FILE_URL = "http://127.0.0.1:9/Version.json";
        CommonVersionDef.DOWNLOADURL = VersionDef.DOWNLOADURL = "http://127.0.0.1:9/";
        String root = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getAbsolutePath();
        com.common.CommonApplication.keyDownloadStorageRoot = root;
    }

    static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
        }
    }

    @Test
    public void mapScreenOpens() {
        MapActivity map = Robolectric.buildActivity(MapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)).setup().get();
        idle();
        assertTrue(map.getMapContainer().getChildCount() > 0);
    }

    @Test
    public void choosingTheShortestTimeIsSavedAndAsksForARecalculation() {
        final boolean[] recalculated = {false};
        RecalculateRouteLogic.getInstance().addListener(new RecalculateRouteLogic.RecalculateRouteListener() {
            @Override
            public void onchange() {
                recalculated[0] = true;
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PathCalcOptionActivity.class)
                .putExtra("transport", 0);
        PathCalcOptionActivity page = Robolectric.buildActivity(PathCalcOptionActivity.class, intent).setup().get();
        ListView rows = page.findViewById(com.synoria.buz.R.id.gridview_1);
        shadowOf(rows).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = findList(dialog.getWindow().getDecorView());
        shadowOf(choices).performItemClick(0);
        idle();
        assertEquals(0, SettingUtil.getInstance().getRoutePlanOption("PATHOPT_EXPRESS", 1));
        page.findViewById(com.dorlanor.R.id.btnBack).performClick();
        assertTrue(recalculated[0]);
    }

    @Test
    public void navigatedKilometresAreRecordedAndEndTheFreeUseOfACountry() {
        NavigationRecordOper records = NavigationRecordOper.getInstance();
        assertEquals(9990, records.addKilometers(33, 9990));
        assertEquals(10040, records.addKilometers(33, 50));
        assertEquals(10040, records.addKilometers(33, 50));
        assertEquals(10040, records.getKilometersByCountryId(33));
        records.addKilometers(34, 120);
        long now = System.currentTimeMillis() / 1000;
        assertTrue(SynoriaApplication.m_topWnd.JavaIsExpired(33, now, 0));
        assertFalse(SynoriaApplication.m_topWnd.JavaIsExpired(34, now, 0));
    }

    private static ListView findList(android.view.View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
