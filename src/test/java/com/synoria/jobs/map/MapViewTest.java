/*
 * Robolectric tests of the map screen that Screens opens from the home screen. They check three
 * things: the map container gets a child, picking the first route option is saved before any
 * recalculation and a recalculation follows leaving the options page, and two level fingers
 * spreading apart start a zoom, not a rotation. Each CTopWnd shadow records its calls in static
 * fields that the tests read after driving the views, so a test's Config decides which recording
 * is active. Helpers find buttons by their visible text, build two-pointer touch events and search
 * a dialog's view tree for its list.
 */
package com.synoria.jobs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.utils.tools.CommonVersionDef;
import com.synoria.CTopWnd;
import com.synoria.ShadowCTopWnd;
import com.synoria.jobs.Screens;
import com.synoria.map.MapActivity;
import com.synoria.map.PathCalcOptionActivity;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.VersionDef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;


/** Job 2: the map screen, opened from the home screen, with the engine stand-in, and the route options that it opens. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    /**
     * Runs before each test. Version checks and downloads are pointed at port 9 of the loopback
     * host, where nothing listens, so no test reaches an outside host.
     */
    @Before
    public void noOutsideHosts() {
        CommonVersionDef.VERSION_FILE_URL = "http://127.0.0.1:9/Version.json";
        // The chained assignment gives both settings classes the same download address.
        CommonVersionDef.DOWNLOADURL = VersionDef.DOWNLOADURL = "http://127.0.0.1:9/";
    }

    @Test
    public void mapScreenOpens() {
        MapActivity map = Screens.openMap();
        // A child in the container shows that the map's surface was added; the gesture test later
        // sends its touches to child 0.
        assertTrue(map.getMapContainer().getChildCount() > 0);
    }

    /** The engine stand-in that counts its route calculations. */
    @Implements(CTopWnd.class)
    public static class ShadowRouteEngine extends ShadowCTopWnd {
        /**
         * Static and not reset in this class, so the test compares against a value it reads just
         * before the step, not against zero.
         */
        static int recalculations;

        @Implementation
        public static boolean ReCalculatePath() {
            // Returning true reports the recalculation as successful to the caller.
            recalculations++;
            return true;
        }
    }

    /**
     * Walks only the window's touchable views, so a label that cannot be clicked is never
     * returned. The first view whose text equals the resource string wins; if none matches, the
     * test fails with that string as the message.
     */
    private static View button(MapActivity map, int text) {
        for (View button : map.getWindow().getDecorView().getTouchables()) {
            if (button instanceof TextView && map.getString(text).equals(((TextView) button).getText().toString())) {
                return button;
            }
        }
        throw new AssertionError(map.getString(text));
    }

    @Test
    @Config(shadows = ShadowRouteEngine.class)
    public void choosingTheShortestTimeInTheRouteOptionsIsSavedAndRecalculatesTheRoute() {
        MapActivity map = Screens.openMap();
        // Opens the transport panel and lets its queued work run before looking for the option
        // button among the touchables.
        button(map, com.dorlanor.R.string.sTransport).performClick();
        Screens.idle();
        button(map, com.dorlanor.R.string.sOption).performClick();
        // Robolectric records the start instead of launching the page, so the recorded intent is
        // checked here and then used to build the page by hand.
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(PathCalcOptionActivity.class.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing transport extra fail the check against 0.
        assertEquals(0, intent.getIntExtra("transport", -1));
        // Snapshot taken before the option is chosen, so the two later checks measure only this
        // test's calls.
        int before = ShadowRouteEngine.recalculations;
        PathCalcOptionActivity page = Robolectric.buildActivity(PathCalcOptionActivity.class, intent).setup().get();
        ListView rows = page.findViewById(com.synoria.buz.R.id.gridview_1);
        // Clicking row 0 opens a choice dialog; ShadowDialog keeps the latest one, and its list is
        // found by walking its decor view.
        shadowOf(rows).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = findList(dialog.getWindow().getDecorView());
        shadowOf(choices).performItemClick(0);
        Screens.idle();
        // The default of 1 differs from the expected 0, so this passes only if choice 0 was
        // written to the settings.
        assertEquals(0, SettingUtil.getInstance().getRoutePlanOption("PATHOPT_EXPRESS", 1));
        // Choosing alone has not recalculated anything yet.
        assertEquals(before, ShadowRouteEngine.recalculations);
        // Leaving the page through its back button is the step after which a recalculation must
        // have happened.
        page.findViewById(com.dorlanor.R.id.btnBack).performClick();
        Screens.idle();
        assertTrue(ShadowRouteEngine.recalculations > before);
    }

    /** The engine stand-in that keeps the two-finger gesture the map started. */
    @Implements(CTopWnd.class)
    public static class ShadowGestureEngine extends ShadowCTopWnd {
        /**
         * Last gesture start that the map reported: null until one arrives, and static so the test
         * can read it after the map's work has run.
         */
        static String started;

        @Implementation
        public static void OnMapStartZooming(float aspect) {
            started = "zoom";
        }

        @Implementation
        public static void OnMapStartRotating(float angle) {
            started = "rotate";
        }
    }

    /** Two fingers about level, the first on the left, move apart (its line tips across level): the map zooms. */
    @Test
    @Config(shadows = ShadowGestureEngine.class)
    public void levelFingersMovedApartZoomTheMap() {
        MapActivity map = Screens.openMap();
        View surface = map.getMapContainer().getChildAt(0);
        // Finger 0 goes down alone at step 0; the next event marks pointer index 1 going down by
        // putting 1 in the action's pointer-index bits.
        surface.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 1, 0));
        surface.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 0));
        // Worked case: at step 1 the fingers are at (290, 300) and (510, 301), 220 px apart
        // against 200 at the start. By step 8 they are at (220, 300) and (580, 301), 360 px apart,
        // while the angle between them hardly changes.
        for (int step = 1; step <= 8; step++) {
            surface.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 2, step));
        }
        Screens.idle();
        assertEquals("zoom", ShadowGestureEngine.started);
    }

    /** The first finger at (300, 300), the second at (500, 299), each moved 10 px outwards a step, the second 2 px down. */
    private static MotionEvent fingers(int action, int count, int step) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            // Finger 0 moves left and finger 1 moves right, 10 px per step each, so the gap grows
            // by 20 px per step from 200.
            at[i].x = i == 0 ? 300 - 10 * step : 500 + 10 * step;
            // Only finger 1's y changes: it is 299 at step 0 and 301 at every later step, 1 px on
            // either side of finger 0's 300.
            at[i].y = i == 0 ? 300 : step == 0 ? 299 : 301;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment; meta state, buttons, device, edge flags,
        // source and flags are 0, and both precisions are 1.
        return MotionEvent.obtain(now, now, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * ListView found, or null when the tree holds none.
     */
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
