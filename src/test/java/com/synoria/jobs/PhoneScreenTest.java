/*
 * Starts the app on a 360 × 740 dp xxhdpi phone with native drawing, then taps through the home
 * screen, its drawer and every screen or dialog those taps open, checking each control shown
 * there. touch scrolls a view into sight, sends a real tap through its root view, and then draws
 * and advances frames. fits walks a view tree and asserts that each control has a size, lies fully
 * on screen unless a scrolling container holds it, and is what reached finds under its centre.
 * open tells a newly shown dialog from a newly opened activity by comparing ShadowDialog's latest
 * dialog before and after the tap.
 */
package com.synoria.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.synoria.StartAppTest;
import com.synoria.buz.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The app on a phone of 360 by 740 dp, laid out and drawn as the phone does it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneScreenTest {

    /** A finger's tap at the centre of the view, through its window, once the user has scrolled to it. */
    private static void touch(View view) {
        // With immediate set, scrolling containers jump rather than animate, so the window
        // location read next is already current.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true); // scrolled to first
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates of the view's centre: a 200 × 60 view at (40, 100) is tapped at (140,
        // 130).
        touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** A finger's tap on the window at (x, y), and the frames that the phone draws after it. */
    private static void touch(View window, float x, float y) {
        Screens.tap(window, x, y);
        Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Thirty steps of 16 ms advance 480 ms of main looper time, drawing into an offscreen
        // bitmap before each step.
        for (int frame = 0; frame < 30; frame++) { // the frames that the phone draws, which move a drawer that slides
            window.draw(screen);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The shown view under view that a touch at (x, y) of the window reaches: the topmost clickable one there. */
    private static View reached(View view, int x, int y) {
        Rect shown = new Rect();
        // Global visible rect is in window coordinates, the same space as the touch point.
        if (!view.isShown() || !view.getGlobalVisibleRect(shown) || !shown.contains(x, y)) {
            return null;
        }
        // Children are tried last to first because later children draw on top, so the topmost hit
        // wins; a non-group starts at -1 and skips the loop.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View child = reached(((ViewGroup) view).getChildAt(i), x, y);
            if (child != null) {
                return child;
            }
        }
        // No child claimed the point: the view itself if clickable, otherwise null so its parent
        // is tried next.
        return view.isClickable() ? view : null;
    }

    private static boolean scrolls(View view) {
        // Any scrolling ancestor excuses a partly hidden control, since the user can bring it into
        // sight.
        for (Object up = view.getParent(); up instanceof View; up = ((View) up).getParent()) {
            if (up instanceof ScrollView || up instanceof HorizontalScrollView || up instanceof AbsListView
                    || up instanceof android.support.v7.widget.RecyclerView || up instanceof android.support.v4.view.ViewPager) {
                return true;
            }
        }
        return false;
    }

    /** A group that shows none of its views, and so nothing: a bar that code fills when it has news. */
    private static boolean empty(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                return false;
            }
        }
        // A group with no children at all counts as not empty, so it is still checked.
        return group.getChildCount() > 0;
    }

    /** Each control that the window shows has a size, lies on the screen (or scrolls onto it) and takes a touch at its centre. */
    private static void fits(String screen, View view) {
        if (!view.isShown()) {
            return;
        }
        // A control is anything with a click listener, or a clickable text field or checkable
        // button; groups whose children are all hidden are skipped.
        if ((view.hasOnClickListeners() || (view instanceof EditText || view instanceof CompoundButton) && view.isClickable())
                && !(view instanceof ViewGroup && empty((ViewGroup) view))) {
            String name = screen + " " + (view.getId() == View.NO_ID ? view.toString()
                    : view.getResources().getResourceEntryName(view.getId()));
            assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
            Rect shown = new Rect();
            boolean onScreen = view.getGlobalVisibleRect(shown);
            // On screen means the visible rect has the view's full width and height; one clipped
            // pixel fails unless a scrolling ancestor is present.
            assertTrue(name + " is off the screen", scrolls(view)
                    || onScreen && shown.width() == view.getWidth() && shown.height() == view.getHeight());
            // Rect.contains is false for its own centre only when the rect has no area, so
            // degenerate rects skip the touch check.
            if (onScreen && shown.contains(shown.centerX(), shown.centerY())) {
                View got = reached(view.getRootView(), shown.centerX(), shown.centerY());
                View up = got;
                // Climbs from the reached view; the check passes when that view is the control or
                // lies inside it.
                while (up != null && up != view) {
                    up = up.getParent() instanceof View ? (View) up.getParent() : null;
                }
                assertTrue(name + " is not reached by a touch, " + got + " is", up != null);
            }
        }
        // Children are checked even under a control that passed, because nested controls need
        // their own touch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            fits(screen, ((ViewGroup) view).getChildAt(i));
        }
    }

    private static void fits(Activity screen) {
        fits(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
    }

    /** Taps the control on the home screen, and checks the screen or dialog that it opens. */
    private static void open(Activity home, int id) {
        // Remembered so an already shown dialog is not mistaken for one this tap opened.
        Dialog before = ShadowDialog.getLatestDialog();
        touch(home.findViewById(id));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != before && dialog.isShowing()) {
            fits("the dialog of " + home.getResources().getResourceEntryName(id), dialog.getWindow().getDecorView());
            dialog.dismiss();
        } else {
            // No new dialog, so the tap must have started an activity; opened runs the services
            // until one appears and fails otherwise.
            Activity screen = Screens.opened(home);
            fits(screen);
            // Finishing, then replaying home's lifecycle through comeBack, returns home to the
            // front for the next control.
            screen.finish(); // and Back to the home screen
            Screens.comeBack(home);
        }
    }

    @Test
    public void everyControlWithinATouchOrTwoOfTheStartShowsOnThePhoneAndTakesATouch() {
        Activity home = StartAppTest.start();
        fits(home);
        // Opens the drawer; the frames drawn inside touch move it into place before it is checked.
        touch(home.findViewById(R.id.btnMenuView));
        View menu = home.findViewById(R.id.menuView);
        fits("the drawer", menu);
        for (int id : new int[] {R.id.top_view, R.id.buz_map_download_view, R.id.buz_order_view, R.id.buz_language_view,
                R.id.buz_currency_view, R.id.buz_question_view, R.id.buz_download_more_app_view,
                R.id.buz_share_and_update_view}) {
            open(home, id);
        }
        // A tap midway between the drawer's right edge and the window's right edge, at half the
        // drawer's height, so it falls outside the drawer; with the drawer's right at 300 px and a
        // 1080 px window, x is 690.
        touch(home.getWindow().getDecorView(), (menu.getRight() + menu.getRootView().getWidth()) / 2, menu.getHeight() / 2);
        for (int id : new int[] {R.id.ll_select_city, R.id.search_textview, R.id.scan_qr_img, R.id.map_img,
                R.id.moment_btn, R.id.boobuz_btn, R.id.trip_sharing_btn}) {
            open(home, id);
        }
    }
}
