package com.synoria.jobs.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;

import com.common.utils.tools.CommonSettingUtil;
import com.common.utils.youdao.TranslateTools;
import com.common.utils.youdao.YouDaoTranslate;
import com.common.utils.youdao.YouDaoTranslateListener;
import com.synoria.CTopWnd;
import com.synoria.jobs.Screens;
import com.synoria.jobs.places.PlacesTest;
import org.robolectric.annotation.Config;
import com.synoria.bean.InformationJumpBean;
import com.synoria.map.InformationActivity;
import com.synoria.utils.SynoriaApplication;
import com.youdao.sdk.app.YouDaoApplication;

import org.junit.Before;
import org.junit.Test;
import com.common.utils.tools.CommonVersionDef;
import com.synoria.utils.VersionDef;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;

/** Job 18: offline translation and text-to-speech. */
@RunWith(RobolectricTestRunner.class)
public class TranslationTtsTest {

    /** Loads a speaker as the engine asks, with the device's own TTS answering for the locale. */
    private ShadowTextToSpeech loadSpeaker(CTopWnd topWnd, boolean localeSupported) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Locale locale = app.getResources().getConfiguration().locale;
        if (localeSupported) {
            ShadowTextToSpeech.addLanguageAvailability(locale);
        }
        topWnd.JavaLoadSpeaker("Kate", "EN", app.getFilesDir() + "/", "licence", "");
        for (int i = 0; i < 100 && (Boolean) ReflectionHelpers.getField(topWnd, "mIsTTSLoading"); i++) {
            Thread.sleep(50);
        }
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /** No server: the app's addresses point at a closed port of this machine. */
    @Before
    public void noServer() {
        VersionDef.SERVICEURL = CommonVersionDef.SERVICEURL = "http://127.0.0.1:9/outer/";
        VersionDef.UPLOADSERVICEURL = CommonVersionDef.UPLOADSERVICEURL = "http://127.0.0.1:9/social/";
        CommonVersionDef.VERSION_FILE_URL = "http://127.0.0.1:9/Version.json";
    }

    /** After the start, a place's information page, opened from its panel on the map, speaks its text and the engine keeps answering. */
    @Test
    @Config(shadows = PlacesTest.ShadowPlaceEngine.class)
    public void theInformationScreenSpeaksThroughTheDeviceTtsLoadedAtTheStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowTextToSpeech.addLanguageAvailability(app.getResources().getConfiguration().locale);
        InformationActivity info = Screens.openInformation();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the device's engine is ready
        Looper engine = SynoriaApplication.msgloopthread.getLooper();
        shadowOf(engine).idle();
        shadowOf(Looper.getMainLooper()).idle();

        ImageView voice = info.findViewById(com.dorlanor.R.id.infor_tts_btn);
        voice.performClick();
        shadowOf(engine).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((AnimationDrawable) voice.getDrawable()).isRunning());
        shadowOf(engine).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Boats since 1820.", tts.getLastSpokenText());
        assertTrue(SynoriaApplication.msgloopthread.isAlive());
    }

    @Test
    public void withoutTheVoicePackTheEngineSpeaksThroughTheDeviceTts() throws Exception {
        CTopWnd topWnd = SynoriaApplication.m_topWnd;
        ShadowTextToSpeech tts = loadSpeaker(topWnd, true);
        topWnd.JavaSpeak("Turn left", 0);
        assertEquals("Turn left", tts.getLastSpokenText());
        topWnd.JavaStopTTS();
        assertTrue(tts.isStopped());
    }

    @Test
    public void deviceTtsWithoutTheLanguageSaysNothing() throws Exception {
        CTopWnd topWnd = SynoriaApplication.m_topWnd;
        ShadowTextToSpeech tts = loadSpeaker(topWnd, false);
        topWnd.JavaSpeak("Turn left", 0);
        assertNull(tts.getLastSpokenText());
    }

    @Test
    public void offlineStartUsesTheStoredKeyAndTranslationStaysBehindTheLicence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        CommonSettingUtil.getInstance(app).setTranslationId("stored-key");
        TranslateTools.getTranslationkey(app);
        assertEquals("stored-key", YouDaoApplication.mAppKey);

        final String[] outcome = new String[1];
        YouDaoTranslate.translate("good morning", "自动", "中文", new YouDaoTranslateListener() {
            @Override
            public void translateSuccess(String text) {
                outcome[0] = "success " + text;
            }

            @Override
            public void translateFailure() {
                outcome[0] = "failure";
            }
        });
        for (int i = 0; i < 100 && outcome[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("failure", outcome[0]);
    }
}
