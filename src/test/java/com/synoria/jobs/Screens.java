/*
 * Helpers that drive the app as a user under Robolectric and also play the host: they run the main
 * looper and the app's msgloopthread looper, turn activity intents the app starts into activities
 * built with Robolectric, and create and start the app's chat and upload services by hand. Most
 * steps end in idle, idleUntil or serveUntil, so posted work and background threads finish before
 * the next step reads state. Service instances live in static fields tied to the current
 * Application and are dropped, together with static chat state, when a new test's Application
 * appears. The find family searches view trees depth-first; the tap overloads either open an
 * activity or dispatch raw touch events.
 */
package com.synoria.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;

import com.synoria.StartAppTest;
import com.synoria.buz.R;
import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.buz.login.fragments.LoginFragment;
import com.synoria.buz.login.fragments.RegisterFragment;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.utils.Tools;
import com.synoria.chat.services.MsfService;
import com.synoria.views.SortListView.LetterListView;
import com.synoria.utils.SettingUtil;
import com.synoria.map.InformationActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.SelectFromMapActivity;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.DetailInfoView;
import com.synoria.views.PoiDetailViews.InformationView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;

/** The user's way through the app from the start, and the host's part of it: the screens a tap opens come to the front. */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper and the engine's thread until both are idle. */
    public static void idle() {
        // Three rounds, because work run on one looper can post more to the other; each round
        // moves the main clock 300 ms.
        for (int i = 0; i < 3; i++) {
            shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    /** Runs the loopers, with other threads at work, until done holds, for at most fifteen seconds. */
    public static boolean idleUntil(BooleanSupplier done) {
        // Up to 300 rounds, each moving the main clock 100 ms and sleeping 50 ms of real time, so
        // other threads get 15 s in all to make progress.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Returns the final check rather than failing, leaving the caller to decide.
        return done.getAsBoolean();
    }

    /** The intent of the screen of that type that the last tap on from (null: the app itself) started. */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        // getNextStartedActivity removes the intent it returns, so each started intent is seen
        // once.
        Intent intent = from == null ? null : shadowOf(from).getNextStartedActivity();
        // The application's queue is checked next when from recorded nothing.
        if (intent == null) { // started by the app itself (a service or a receiver), or from is null
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(type.getName() + " was not started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Brings the screen that the last tap on from started to the front. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // setup runs the new activity through create, start, post-create, resume and becoming
        // visible, and then both loopers run.
        ActivityController<T> screen = Robolectric.buildActivity(type, started(from, type)).setup();
        idle();
        return screen;
    }

    /** Taps the view with the id on from, and brings the screen that it opens to the front. */
    public static <T extends Activity> T tap(Activity from, int id, Class<T> opens) {
        // performClick calls the listener directly without touch events.
        from.findViewById(id).performClick();
        idle();
        return next(from, opens).get();
    }

    /** The screen went behind another and now comes back to the front, as after Back on the other. */
    public static void comeBack(Activity screen) {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // The lifecycle calls go through the instrumentation in the order the platform uses when a
        // screen goes behind another and returns.
        host.callActivityOnPause(screen);
        host.callActivityOnStop(screen);
        host.callActivityOnRestart(screen);
        host.callActivityOnStart(screen);
        host.callActivityOnResume(screen);
        idle();
    }

    /** The host hands the result that called set on its way out to the screen that started it for that. */
    public static void returnResult(Activity caller, Activity called) {
        // Takes caller's next start-for-result request; receiveResult matches that intent to its
        // request code and delivers the called screen's code and data.
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        ShadowActivity result = shadowOf(called);
        shadowOf(caller).receiveResult(asked.intent, result.getResultCode(), result.getResultIntent());
        idle();
    }

    /** From the home screen: the chat search sends a signed-out user to the login page. */
    public static LoginActivity openLogin(Activity home) {
        return tap(home, R.id.search_textview, LoginActivity.class);
    }

    /**
     * Types the phone number and password into the login page and taps login; the test's server
     * answers login.do, getMyselfInfor.do, getBoobuzInfor.do and getPOIInforListV3.action.
     */
    public static void logIn(LoginActivity login, String mobile, String password) {
        View page = loginPage(login);
        ((EditText) page.findViewById(R.id.et_username)).setText(mobile);
        ((EditText) page.findViewById(R.id.et_password)).setText(password);
        page.findViewById(R.id.login).performClick();
        // Waits until a user id is stored or any toast appears, so a failed login ends the wait
        // too.
        idleUntil(() -> SettingUtil.getInstance().getUserId() > 0 || ShadowToast.getLatestToast() != null);
        idle();
    }

    /** The login page of the login screen. */
    public static View loginPage(FragmentActivity login) {
        // The first LoginFragment among the activity's attached fragments.
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no login page");
    }

    /**
     * On the login screen: Register on the login page, then the registration page filled in for Bea,
     * a woman with a US phone number (no dialling code picked: the phone's country's is used), and sent.
     */
    public static void register(FragmentActivity login, String password) {
        loginPage(login).findViewById(R.id.register).performClick();
        idle();
        View page = null;
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            // Keeps the last RegisterFragment seen among the attached fragments.
            page = f instanceof RegisterFragment ? f.getView() : page;
        }
        ((EditText) page.findViewById(R.id.regis_et_phone)).setText("2125550100");
        ((EditText) page.findViewById(R.id.regis_et_email)).setText("bea@example.com");
        ((EditText) page.findViewById(R.id.regis_et_nick)).setText("Bea");
        ((EditText) page.findViewById(R.id.regis_et_pass)).setText(password);
        ((EditText) page.findViewById(R.id.regis_et_pass_confirm)).setText(password);
        page.findViewById(R.id.female_btn).performClick();
        page.findViewById(R.id.check).performClick();
        // No looper run after submitting; the caller chooses how to wait for the answer.
        page.findViewById(R.id.register_submit).performClick();
    }

    /** The services that the host runs for the app of this test: the chat's and the uploads'. */
    private static final Map<String, Service> services = new HashMap<>();
    private static Application served;

    /** The host's part: hands each service start the app asks for to its service, then runs both loopers. */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates a fresh Application for each test, so identity tells when a new test
        // begins.
        if (app != served) { // a new test: the chat connection, contacts and user names of the earlier test's app go with it
            served = app;
            services.clear();
            ContactLogic.bGetContact = ContactLogic.bGetGroup = false;
            ContactLogic.status = 0;
            try {
                // The private static cache is reached by reflection and emptied where it is, so
                // later lookups load names again.
                Field names = Tools.class.getDeclaredField("userInfoCache");
                names.setAccessible(true);
                ((Map<?, ?>) names.get(null)).clear();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (SynoriaApplication.xmppConnection != null) {
                SynoriaApplication.xmppConnection.disconnect();
                SynoriaApplication.xmppConnection = null;
            }
        }
        // Drains every queued service start; each call removes the intent it returns.
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            // An intent with no component gets an empty name, which matches neither service, so it
            // is dropped.
            String name = start.getComponent() == null ? "" : start.getComponent().getClassName();
            Class<? extends Service> type = name.equals(MsfService.class.getName()) ? MsfService.class
                    : name.equals(TransferService.class.getName()) ? TransferService.class : null;
            if (type != null && !services.containsKey(name)) {
                // Created once; later starts of the same service reach this same instance, as they
                // would on a device.
                services.put(name, Robolectric.buildService(type, start).create().get());
            }
            if (type == MsfService.class) { // the app asks whether its chat service runs
                // Lists MsfService as running in the shadow ActivityManager, so the app's check
                // for its chat service finds it.
                ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
                running.service = new ComponentName(app, MsfService.class);
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                        .setServices(Collections.singletonList(running));
            }
            if (type != null) {
                // Every start is delivered with flags 0 and start id 1.
                services.get(name).onStartCommand(start, 0, 1);
            }
        }
        shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the services and the loopers until done, ten seconds at most. */
    public static boolean serveUntil(BooleanSupplier done) {
        // Up to 400 rounds with 25 ms of real sleep each, 10 s in all, running the services and
        // loopers every round.
        for (int i = 0; i < 400; i++) {
            runServices();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /** Brings the screen that screen (or the app) opens, once it opens one with the services running, to the front. */
    public static Activity opened(Activity screen) {
        // A one-element array lets the lambda hand the found intent back out.
        Intent[] next = new Intent[1];
        assertTrue("nothing opened from " + screen, serveUntil(() -> {
            next[0] = shadowOf(screen).getNextStartedActivity();
            if (next[0] == null) {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return next[0] != null;
        }));
        try {
            // The activity class named in the intent is built and set up to resumed.
            return Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class),
                    next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the view and brings the screen that the tap opens to the front. */
    public static Activity tap(Activity screen, View view) {
        view.performClick();
        return opened(screen);
    }

    /** Taps the row of the list that shows the text, as the list's adapter draws it. */
    public static void tapRow(AdapterView<?> list, String text) {
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            // Each row is made fresh by the adapter with no recycled view and the list as parent,
            // so rows not on screen count too.
            View view = list.getAdapter().getView(row, null, (ViewGroup) list);
            if (holds(view, text)) {
                // The click carries the row's own id from the list.
                list.performItemClick(view, row, list.getItemIdAtPosition(row));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Whether a row of the list, as the list's adapter draws it, shows the text. */
    public static boolean shows(AdapterView<?> list, String text) {
        // A list with no adapter shows nothing and gives false.
        for (int row = 0; list.getAdapter() != null && row < list.getAdapter().getCount(); row++) {
            if (holds(list.getAdapter().getView(row, null, (ViewGroup) list), text)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a text view under view, shown or not, reads text. */
    public static boolean holds(View view, String text) {
        return find(view, TextView.class, v -> text.equals(v.getText().toString())) != null;
    }

    /** Picks the contacts on the new-group screen from the chat list's menu, and taps Done; returns the chat that opens. */
    public static Activity pick(Activity chats, String... names) {
        chats.findViewById(com.dorlanor.R.id.img_add).performClick();
        // The add button opens a popup; its content is taken from the application shadow's latest
        // popup window.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Activity create = tap(chats, menu.findViewById(R.id.layout_create_group));
        AdapterView<?> contacts = ((LetterListView) create.findViewById(R.id.listview_contact)).getListView();
        // Waiting for the first name to appear lets the contacts finish loading through the
        // services before rows are tapped.
        assertTrue(serveUntil(() -> shows(contacts, names[0])));
        for (String name : names) {
            tapRow(contacts, name);
        }
        return tap(create, create.findViewById(R.id.send_btn));
    }

    /** Runs the chat service that the sign-in started until it is signed in to the chat server as the user. */
    public static void chatSignedIn() {
        // Signed in as the user when the connection's user begins with the stored user id followed
        // by "@".
        assertTrue(serveUntil(() -> SynoriaApplication.xmppConnection != null && SynoriaApplication.xmppConnection.isAuthenticated()
                && SynoriaApplication.xmppConnection.getUser().startsWith(SettingUtil.getInstance().getUserId() + "@")));
    }

    /** Types the text into the search screen's field and presses Enter. */
    public static void search(SearchActivity search, String text) {
        EditText edit = search.findViewById(com.dorlanor.R.id.search_edit);
        edit.setText(text);
        // Only the key-up event of Enter is sent.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    /** From the start: the home screen's map icon opens the map. */
    public static MapActivity openMap() {
        Activity home = StartAppTest.start();
        return tap(home, R.id.map_img, MapActivity.class);
    }

    /** A tap on the map's surface at (x, y); returns the place panel that it opens. */
    public static DetailInfoView tapOnTheMap(MapActivity map, float x, float y) {
        // The first child of the map container receives the raw touch.
        tap(map.getMapContainer().getChildAt(0), x, y);
        return find(map.getWindow().getDecorView(), DetailInfoView.class);
    }

    /** A finger's tap on the surface at (x, y), then both loopers run. */
    static void tap(View surface, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, with no modifier keys.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** In the map picker that from opened: a tap on the place on its map, and Set in its panel. */
    public static void pickOnTheMap(Activity from) {
        SelectFromMapActivity picker = next(from, SelectFromMapActivity.class).get();
        // The same point (100, 120) that openInformation taps on the main map.
        tap(picker.getMapContainer().getChildAt(0), 100, 120);
        picker.findViewById(R.id.detail_set_tv).performClick();
        idle();
    }

    /** Scrolls the place panel's sections, as the user does, until the finder sees its view. */
    public static <T extends View> T scrollTo(RecyclerView sections, Function<View, T> finder) {
        for (int i = 0; i < sections.getAdapter().getItemCount(); i++) {
            // Positions are scrolled to one by one, and the finder is applied to the whole list
            // after each, since rows are only made when shown.
            sections.scrollToPosition(i);
            idle();
            T found = finder.apply(sections);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("not in the panel");
    }

    /** From the start: the map, a tap on the place there, and the description in the panel's information section. */
    public static InformationActivity openInformation() {
        MapActivity map = openMap();
        RecyclerView sections = tapOnTheMap(map, 100, 120).findViewById(R.id.trip_share_recycler);
        View description = scrollTo(sections, v -> find(v, InformationView.class)).findViewById(R.id.information_desc);
        // Climbs to the nearest ancestor that has a click listener, the part the user taps.
        while (!description.hasOnClickListeners()) {
            description = (View) description.getParent();
        }
        description.performClick();
        return next(map, InformationActivity.class).get();
    }

    /** The first view of that type under view (view itself included) that the test holds for, or null. */
    public static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        // Pre-order: a view is tested before its children, and children in order, so the first
        // match in drawing order is returned.
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first shown view of that type under view. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Only shown views match, so hidden copies in the tree are passed over.
        return find(view, type, View::isShown);
    }

    /** The shown text view under view that reads text, or null. */
    public static TextView text(View view, String text) {
        return find(view, TextView.class, v -> text.equals(v.getText().toString()) && v.isShown());
    }

    /** Taps the text shown on the activity's window (its nearest clickable view). */
    public static void click(Activity activity, String text) {
        View view = text(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " is not shown", view);
        // Text views often lack their own listener; the nearest ancestor with one takes the click.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }
}
