/*
 * Tests the settings screen reached from the map: the road toggle, the language list and how a new
 * language is applied, the home address picked through the search screen, About and its terms, and
 * the currency list opened from the home menu. Screens.click and Screens.next move between
 * activities, getNextStartedActivity catches intents that are built by hand, and the results are
 * checked in the SettingUtil singleton, in OperDb and in the visible labels. Before each test, the
 * version file URL and the download URLs are pointed at port 9 on the loopback address.
 */
package com.synoria.jobs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import android.app.Activity;
import com.synoria.StartAppTest;
import com.synoria.jobs.Screens;
import com.synoria.jobs.places.SearchTest;
import com.synoria.map.SearchActivity;
import org.robolectric.annotation.Config;
import com.synoria.db.OperDb;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.InfoBarItem;

import com.common.utils.tools.CommonVersionDef;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.map.AboutActivity;
import com.synoria.map.LanguageActivity;
import com.synoria.map.NewSetActivity;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.VersionDef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

/** Job 21: the settings screen, opened from the map, and the language list it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void noOutsideHosts() {
        // Set before any activity starts, so every version or download request built from these
        // statics goes to the local machine.
        CommonVersionDef.VERSION_FILE_URL = "http://127.0.0.1:9/Version.json";
        // A chained assignment: both classes' DOWNLOADURL get the same value.
        CommonVersionDef.DOWNLOADURL = VersionDef.DOWNLOADURL = "http://127.0.0.1:9/";
    }

    /** From the start: the map, then its settings entry. */
    private static ActivityController<NewSetActivity> openSettings() {
        // The one-argument form starts from a fresh map; the other lets a test reopen settings on
        // a map it already holds.
        return openSettings(Screens.openMap());
    }

    private static ActivityController<NewSetActivity> openSettings(MapActivity map) {
        // Clicks the map's view whose text is the preference string, then takes the NewSetActivity
        // that click started.
        Screens.click(map, map.getString(com.dorlanor.R.string.sPreference));
        return Screens.next(map, NewSetActivity.class);
    }

    @Test
    public void switchingALanguageFromTheSettingsOfTheMapAppliesIt() {
        MapActivity map = Screens.openMap();
        ActivityController<NewSetActivity> controller = openSettings(map);
        NewSetActivity settings = controller.get();
        // The stored state is read first, so the check holds whichever road setting was stored.
        boolean roads = SettingUtil.getInstance().getRoadShowState();
        settings.findViewById(com.synoria.buz.R.id.rl_road_show).performClick();
        assertEquals(!roads, SettingUtil.getInstance().getRoadShowState());

        settings.findViewById(com.synoria.buz.R.id.languages).performClick();
        // The language list is built from this captured intent, since it is not started on its
        // own.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), next.getComponent().getClassName());
        controller.pause().stop().destroy();
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class, next).setup().get();
        ListView list = languages.findViewById(com.synoria.buz.R.id.listView);
        // Row 2 is the one the assertions treat as French: language 2 in SettingUtil and locale
        // "fr".
        int french = 2;
        // Makes sure the later assertions show a change, not a preset value.
        assertNotEquals(french, SettingUtil.getInstance().getLanguage());
        // getView builds the row outside the list's layout, so clickFirstClickable reaches the
        // listener inside it.
        View row = list.getAdapter().getView(french, null, list);
        clickFirstClickable(row);
        // Runs the work the row click posted to the main looper before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(french, SettingUtil.getInstance().getLanguage());
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", languages.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertFalse(SettingUtil.getInstance().getShowLocalNameState());
        NewSetActivity shown = openSettings(map).get(); // the settings opened again
        // The escape gives "Français", the name the reopened settings show.
        assertEquals("Fran\u00e7ais",
                ((TextView) shown.findViewById(com.synoria.buz.R.id.language_value)).getText().toString());
    }

    @Test
    @Config(shadows = SearchTest.PlacesEngine.class)
    public void theHomeChosenInTheSearchOpensOnTheMapAndCanBeDeleted() {
        ActivityController<NewSetActivity> controller = openSettings();
        NewSetActivity settings = controller.get();
        TextView homeValue = settings.findViewById(com.synoria.buz.R.id.home_value);
        assertEquals(settings.getString(com.dorlanor.R.string.sNoAddress), homeValue.getText().toString());
        settings.findViewById(com.synoria.buz.R.id.home_item).performClick();
        SearchActivity search = Screens.next(settings, SearchActivity.class).get();
        Screens.search(search, "bridge");
        ((ListView) search.findViewById(com.synoria.buz.R.id.search_result_listView)).performItemClick(null, 1, 1);
        Screens.idle();
        assertEquals("Harbour Bridge", homeValue.getText().toString());
        // Slot 2 of the user addresses in OperDb holds home, here and in the delete check below.
        assertEquals("Harbour Bridge", OperDb.getInstance().getCommUserAddr(2).getsPlaceName());

        // Once an address is set, the same row opens the map on it instead of the search.
        settings.findViewById(com.synoria.buz.R.id.home_item).performClick();
        Screens.idle();
        Intent map = shadowOf(settings).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        InfoBarItem item = (InfoBarItem) map.getSerializableExtra("InfoBarItem");
        // The coordinate has a 1e-6 tolerance because it is compared as a double.
        assertEquals(11.5, item.m_fx, 1e-6);

        settings.findViewById(com.synoria.buz.R.id.home_delete).performClick();
        // Deleting clears both the stored slot and the label, back to the no-address text.
        assertNull(OperDb.getInstance().getCommUserAddr(2));
        assertEquals(settings.getString(com.dorlanor.R.string.sNoAddress), homeValue.getText().toString());
        controller.pause().stop().destroy();
    }

    /** From the settings of the map: About, whose terms row opens the terms. */
    @Test
    public void theTermsRowOfTheAboutScreenOpensTheTerms() {
        // Screens.tap clicks the given id and returns the started activity of the given class, one
        // step at a time.
        AboutActivity about = Screens.tap(openSettings().get(), com.synoria.buz.R.id.about, AboutActivity.class);
        UserAgreementActivity terms = Screens.tap(about, com.synoria.buz.R.id.rl_law_info, UserAgreementActivity.class);
        assertEquals(terms.getString(com.synoria.buz.R.string.sRegistrationProvisionTitle),
                ((TextView) terms.findViewById(com.synoria.buz.R.id.top_bar_title)).getText().toString());
    }

    @Test
    public void theCurrencyListNamesEachCurrencyAndTheMenuShowsTheChosenOne() {
        Activity home = StartAppTest.start();
        home.findViewById(com.synoria.buz.R.id.btnMenuView).performClick();
        home.findViewById(com.synoria.buz.R.id.buz_currency_view).performClick();
        LanguageActivity currencies = Screens.next(home, LanguageActivity.class).get();
        ListView list = currencies.findViewById(com.synoria.buz.R.id.listView);
        // The expected order of the list; row i must read "code - localized name".
        String[] codes = {"CNY", "USD", "EUR", "GBP"};
        int[] names = {com.dorlanor.R.string.sCurrencyCNY, com.dorlanor.R.string.sCurrencyUSD,
                com.dorlanor.R.string.sCurrencyEUR, com.dorlanor.R.string.sCurrencyGBP};
        // Exactly four rows, so a missing or extra currency fails the test.
        assertEquals(codes.length, list.getAdapter().getCount());
        for (int i = 0; i < codes.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(codes[i] + " - " + currencies.getString(names[i]),
                    ((TextView) row.findViewById(com.synoria.buz.R.id.name)).getText().toString());
            if (i == 3) {
                // Only row 3 (GBP) is clicked, after its label has been checked.
                clickFirstClickable(row);
            }
        }
        // The stored currency is the index of the clicked row.
        assertEquals(3, SettingUtil.getInstance().getCurrency());
        Screens.comeBack(home);
        // After returning home, the menu shows the chosen code, not its name.
        assertEquals("GBP", ((TextView) home.findViewById(com.synoria.buz.R.id.buz_currency_value_tv)).getText().toString());
    }

    /**
     * Depth-first: it clicks the view itself if it has a listener, otherwise the first descendant
     * in child order that has one; returns false when none in the tree does.
     */
    private static boolean clickFirstClickable(View v) {
        if (v.hasOnClickListeners()) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (clickFirstClickable(g.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
