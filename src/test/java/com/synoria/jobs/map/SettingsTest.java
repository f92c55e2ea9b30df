package com.synoria.jobs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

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

import java.util.Locale;

/** Job 21: the settings screen and the language list it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void noOutsideHosts() {
        CommonVersionDef.VERSION_FILE_URL = "http://127.0.0.1:9/Version.json";
        CommonVersionDef.DOWNLOADURL = VersionDef.DOWNLOADURL = "http://127.0.0.1:9/";
    }

    @Test
    public void switchingALanguageFromTheSettingsAppliesIt() {
        NewSetActivity settings = Robolectric.buildActivity(NewSetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewSetActivity.class)).setup().get();
        boolean roads = SettingUtil.getInstance().getRoadShowState();
        settings.findViewById(com.synoria.buz.R.id.rl_road_show).performClick();
        assertEquals(!roads, SettingUtil.getInstance().getRoadShowState());

        settings.findViewById(com.synoria.buz.R.id.languages).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), next.getComponent().getClassName());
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
