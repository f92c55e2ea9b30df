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

import com.synoria.bean.CommUseAddrBean;
import com.synoria.chat.activitys.BuzMainActivity;
import com.synoria.db.OperDb;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.utils.SynoriaApplication;

import com.common.utils.tools.CommonVersionDef;
import com.synoria.map.LanguageActivity;
import com.synoria.map.NewSetActivity;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.VersionDef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

/** Job 21: the settings screen, opened from the map, and the language list it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void noOutsideHosts() {
        CommonVersionDef.VERSION_FILE_URL = "http://127.0.0.1:9/Version.json";
        CommonVersionDef.DOWNLOADURL = VersionDef.DOWNLOADURL = "http://127.0.0.1:9/";
        String root = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getAbsolutePath();
        com.common.CommonApplication.keyDownloadStorageRoot = root;
    }

    @Test
    public void switchingALanguageFromTheSettingsOfTheMapAppliesIt() {
        MapActivity map = Robolectric.buildActivity(MapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)).setup().get();
        String preferences = map.getString(com.dorlanor.R.string.sPreference);
        for (View button : map.getWindow().getDecorView().getTouchables()) {
            if (button instanceof TextView && preferences.equals(((TextView) button).getText().toString())) {
                button.performClick();
            }
        }
        Intent open = shadowOf(map).getNextStartedActivity();
        assertEquals(NewSetActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<NewSetActivity> controller = Robolectric.buildActivity(NewSetActivity.class, open).setup();
        NewSetActivity settings = controller.get();
        boolean roads = SettingUtil.getInstance().getRoadShowState();
        settings.findViewById(com.synoria.buz.R.id.rl_road_show).performClick();
        assertEquals(!roads, SettingUtil.getInstance().getRoadShowState());

        settings.findViewById(com.synoria.buz.R.id.languages).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), next.getComponent().getClassName());
        controller.pause().stop().destroy();
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class, next).setup().get();
        ListView list = languages.findViewById(com.synoria.buz.R.id.listView);
        int french = 2;
        assertNotEquals(french, SettingUtil.getInstance().getLanguage());
        View row = list.getAdapter().getView(french, null, list);
        clickFirstClickable(row);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(french, SettingUtil.getInstance().getLanguage());
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", languages.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertFalse(SettingUtil.getInstance().getShowLocalNameState());
        NewSetActivity shown = Robolectric.buildActivity(NewSetActivity.class).setup().get();
        assertEquals("Fran\u00e7ais",
                ((TextView) shown.findViewById(com.synoria.buz.R.id.language_value)).getText().toString());
    }

    @Test
    public void theSavedHomeOpensOnTheMapAndCanBeDeleted() {
        CommUseAddrBean home = new CommUseAddrBean();
        home.setType(2);
        home.setsPlaceName("Rue de Rivoli 1");
        home.setPointx(2.35);
        home.setPointy(48.86);
        home.setbOnlinePOI(true);
        home.setM_lServerPoiId(77);
        OperDb.getInstance().addCommUseAddr(home);

        ActivityController<NewSetActivity> controller = Robolectric.buildActivity(NewSetActivity.class).setup();
        NewSetActivity settings = controller.get();
        TextView homeValue = settings.findViewById(com.synoria.buz.R.id.home_value);
        assertEquals("Rue de Rivoli 1", homeValue.getText().toString());
        settings.findViewById(com.synoria.buz.R.id.home_item).performClick();
        shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
        Intent map = shadowOf(settings).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        InfoBarItem item = (InfoBarItem) map.getSerializableExtra("InfoBarItem");
        assertEquals(77, item.m_lOnlinePoiId);
        assertEquals(2.35, item.m_fx, 1e-6);
        Robolectric.buildActivity(MapActivity.class, map).setup();
        shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();

        settings.findViewById(com.synoria.buz.R.id.home_delete).performClick();
        assertNull(OperDb.getInstance().getCommUserAddr(2));
        assertEquals(settings.getString(com.dorlanor.R.string.sNoAddress), homeValue.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void theCurrencyListNamesEachCurrencyAndTheMenuShowsTheChosenOne() {
        ActivityController<BuzMainActivity> home = Robolectric.buildActivity(BuzMainActivity.class).setup();
        home.get().findViewById(com.synoria.buz.R.id.buz_currency_view).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), next.getComponent().getClassName());
        home.pause().stop();
        LanguageActivity currencies = Robolectric.buildActivity(LanguageActivity.class, next).setup().get();
        ListView list = currencies.findViewById(com.synoria.buz.R.id.listView);
        String[] codes = {"CNY", "USD", "EUR", "GBP"};
        int[] names = {com.dorlanor.R.string.sCurrencyCNY, com.dorlanor.R.string.sCurrencyUSD,
                com.dorlanor.R.string.sCurrencyEUR, com.dorlanor.R.string.sCurrencyGBP};
        assertEquals(codes.length, list.getAdapter().getCount());
        for (int i = 0; i < codes.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(codes[i] + " - " + currencies.getString(names[i]),
                    ((TextView) row.findViewById(com.synoria.buz.R.id.name)).getText().toString());
            if (i == 3) {
                clickFirstClickable(row);
            }
        }
        assertEquals(3, SettingUtil.getInstance().getCurrency());
        home.restart().start().resume();
        assertEquals("GBP", ((TextView) home.get().findViewById(com.synoria.buz.R.id.buz_currency_value_tv)).getText().toString());
    }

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
