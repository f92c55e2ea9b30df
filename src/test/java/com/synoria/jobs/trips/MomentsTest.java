package com.synoria.jobs.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.synoria.chat.activitys.AddExperienceActivity;
import com.synoria.chat.bean.ExperienceSaveBean;
import com.synoria.db.MomentOperDb;
import com.synoria.map.PhotoFragmentActivity;
import com.synoria.jobs.Screens;
import com.synoria.jobs.account.Prosody;
import com.synoria.db.OperDb;
import com.synoria.map.NewsEditActivity;
import com.synoria.map.bean.SendMomentBean;
import com.synoria.utils.Bimp;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.VersionDef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.List;

import s3.S3Server;

/**
 * Job 15: a moment stored as AddExperienceActivity stores it is sent by ExperienceUtils, and the
 * stored row takes the server's answer; written and sent on the screen itself, it is stored and sent alike.
 * A moment written in NewsEditActivity by a signed-in user is sent, its photos uploaded to S3.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTripEngine.class)
public class MomentsTest {
    private LocalServer server;

    @Before
    public void pointTheAppAtALocalServer() throws Exception {
        // A fresh server for each test, so asked and bodies hold only this test's requests, and
        // the indexOf lookups below find nothing left from another test.
        server = new LocalServer();
        server.pointTheAppHere();
        Bimp.tempSelectBitmap.clear(); // the picked photos of an earlier test's screen, which the test never closed
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signed in with a profile photo, on Wi-Fi: from the start, Moments on the home screen, then the list's write button. */
    private ActivityController<NewsEditActivity> openTheEditor() throws Exception {
        // Wi-Fi is made the active, connected network before the first tap, so every screen on the
        // way opens with it in place.
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The home screen's Moments button, then the list's write button. It fails if a tap starts
        // a screen other than the one expected.
        ActivityController<NewsEditActivity> editor = TripSharingTest.tapFromTheStart(server, NewsEditActivity.class,
                com.synoria.buz.R.id.moment_btn, com.synoria.buz.R.id.ll_send_moment);
        shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle(); // the engine finds the user's place
        // The main looper runs after the engine's, so whatever the engine's work queued on the
        // main thread is handled before the editor is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** The body of the first request to path, decoded, once the app took the answer and its outbox is empty; "" after ten seconds. */
    private String sent(String path) throws Exception {
        List<SendMomentBean> outbox = null;
        // The loop stops once the path was asked for and a read of the outbox came back empty.
        // outbox starts null, so at least one read is taken first. It runs at most 100 rounds of
        // 100 ms real sleep, the ten seconds of the doc.
        for (int i = 0; i < 100 && !(server.asked.contains(path) && outbox != null && outbox.isEmpty()); i++) {
            // The outbox is read before the loopers run, so the exit check sees it as it stood at
            // the start of the round, one round late at worst.
            outbox = MomentOperDb.getInstance().getAllMomentList();
            shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // This gives the server's threads real time to answer, since idling the loopers only
            // moves their clocks.
            Thread.sleep(100);
        }
        // bodies is read at the index of the first matching request in asked.
        int at = server.asked.indexOf(path);
        // An empty string rather than an exception, so the asserts fail showing what was asked.
        return at < 0 ? "" : URLDecoder.decode(server.bodies.get(at), "UTF-8");
    }

    @Test
    public void aTextMomentWithoutAPlaceIsSent() throws Exception {
        server.answers.put("/Moment/submitMoment.action", "{\"code\":1}");
        NewsEditActivity editor = openTheEditor().get();
        ((EditText) editor.findViewById(com.synoria.buz.R.id.text_edit)).setText("Gelato by the Pantheon");
        // Dropping the user's kept place lets a moment go with text only. The body then carries
        // posX=0.0 and no photos.
        editor.findViewById(com.synoria.buz.R.id.imageview_delete).performClick();
        editor.findViewById(com.synoria.buz.R.id.send_btn).performClick();

        String body = sent("/Moment/submitMoment.action");
        // 42 is the id that the login answer in signedIn gives.
        assertTrue(server.asked.toString(), body.contains("content=Gelato by the Pantheon") && body.contains("userId=42"));
        assertTrue(body, body.contains("posX=0.0") && !body.contains("photos="));
    }

    @Test
    public void theMomentsListShowsTheMomentsTheServerHas() throws Exception {
        // This is the one moment the server has, and the list must show its content as text.
        server.answers.put("/Moment/getNewMomentsByUserlist.action", "{\"code\":1,\"momentObjs\":[{\"momentId\":5,\"userId\":42,"
                + "\"content\":\"Colosseum at dawn\",\"createTime\":1700000000000,\"updateTime\":1700000000000,\"momentType\":2}]}");
        Activity moments = TripSharingTest.tapFromTheStart(server, PhotoFragmentActivity.class, com.synoria.buz.R.id.moment_btn).get();
        assertTrue(server.asked.toString(), TripSharingTest.waitFor(moments, "Colosseum at dawn"));
    }

    @Test
    public void anEmptyMomentIsRefused() throws Exception {
        NewsEditActivity editor = openTheEditor().get();
        // with the user's place kept, a moment shown on the map needs a photo
        editor.findViewById(com.synoria.buz.R.id.send_btn).performClick();
        // On the first tap the place is still kept and no photo is picked, so a photo is asked
        // for.
        assertEquals(editor.getString(com.synoria.buz.R.string.sAddPicture), ShadowToast.getTextOfLatestToast());
        // With the place dropped, the empty text is what gets refused next.
        editor.findViewById(com.synoria.buz.R.id.imageview_delete).performClick();
        editor.findViewById(com.synoria.buz.R.id.send_btn).performClick();

        assertEquals(editor.getString(com.synoria.buz.R.string.sAddContent), ShadowToast.getTextOfLatestToast());
        // Neither refusal opens a screen or closes the editor.
        assertEquals(null, shadowOf(editor).getNextStartedActivity());
        assertTrue(!editor.isFinishing());
    }

    @Test
    public void backWithUnsentTextAsksBeforeLeaving() throws Exception {
        ActivityController<NewsEditActivity> screen = openTheEditor();
        NewsEditActivity editor = screen.get();
        ((EditText) editor.findViewById(com.synoria.buz.R.id.text_edit)).setText("Gelato by the Pantheon");
        // Both halves of the key press are sent, down then up, as a hardware back press delivers
        // them.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A second of main-looper time lets the dialog be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!editor.isFinishing());
        screen.pause().stop().destroy(); // leaves no editor listening for a later test's map pick
    }

    @Test
    public void aMomentWithAPhotoUploadsItToS3() throws Exception {
        server.answers.put("/Moment/submitMoment.action", "{\"code\":1}");
        // Uploads go to this S3 replacement through S3URL. The finally block puts S3URL back and
        // stops the server even when an assert fails.
        S3Server s3 = new S3Server(0);
        VersionDef.S3URL = s3.url();
        try {
            ActivityController<NewsEditActivity> screen = openTheEditor();
            NewsEditActivity editor = screen.get();
            TripSharingTest.pickAPhoto(screen, com.synoria.buz.R.id.img_grid_view);
            File photo = new File(Bimp.tempSelectBitmap.get(0).getZipPath()); // a moment sends the picker's compressed copy
            ((EditText) editor.findViewById(com.synoria.buz.R.id.text_edit)).setText("Trevi at night");
            editor.findViewById(com.synoria.buz.R.id.send_btn).performClick();
            // A public moment is placed on the map first: the map picker answers with the place.
            Screens.pickOnTheMap(editor);

            String body = sent("/Moment/submitMoment.action");
            // 12.48 is the place the map pick answered with.
            assertTrue(server.asked.toString(), body.contains("content=Trevi at night") && body.contains("posX=12.48"));
            // The JSON in the body escapes slashes as \/. Once they are unescaped, the photo's url
            // starts with s3.url() as the check needs.
            TripSharingTest.assertServesThePhoto(body.replace("\\/", "/"), s3, photo);
        } finally {
            VersionDef.S3URL = "";
            s3.stop();
        }
    }

    @Test
    public void aMomentWrittenOnTheScreenIsStoredAndSent() throws Exception {
        // Id 12 becomes the stored row's expId, which is checked below.
        server.answers.put("/experience/shareExperience.action",
                "{\"code\":\"1\",\"createTime\":1700000000000,\"Id\":12}");
        server.answers.put("/search/getBoobuzInforList.do", "{\"code\":\"00\",\"boobuzInfo\":[{\"id\":77},{\"id\":78}]}");
        Prosody.start();
        // signed in, the chat list from the home screen once the contacts load, and its moment icon
        Activity home = TripSharingTest.signedIn(server);
        Screens.chatSignedIn();
        Activity chats = Screens.tap(home, home.findViewById(com.synoria.buz.R.id.chat_btn));
        Activity add = Screens.tap(chats, chats.findViewById(com.dorlanor.R.id.img_exprience));
        assertEquals(AddExperienceActivity.class, add.getClass());

        ((EditText) add.findViewById(com.synoria.buz.R.id.content_edit)).setText("  Fresh pasta in Trastevere ");
        // the back key asks before the written moment is dropped: the screen stays
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(add.isFinishing());
        add.findViewById(com.dorlanor.R.id.send_btn).performClick();

        // The sent moments of the user: rows the server took (state 0); null before the table exists.
        List<ExperienceSaveBean> sent = null;
        // This waits up to ten seconds for the first sent row. The list stays null until the table
        // exists.
        for (int i = 0; i < 100 && (sent == null || sent.isEmpty()); i++) {
            shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            sent = OperDb.getInstance().getAllExperienceBean();
        }
        assertEquals(server.asked.toString(), 1, sent.size());
        ExperienceSaveBean stored = sent.get(0);
        // The content is stored trimmed: the spaces around the typed text are gone.
        assertEquals(server.asked.toString(), "Fresh pasta in Trastevere", stored.getContent());
        // State 0 means the server took the moment.
        assertEquals(0, stored.getSendState());
        assertEquals(12, stored.getExpId());
        // A sent moment closes its screen.
        assertTrue(add.isFinishing());

        // the server refuses the next one: it is kept, marked failed
        server.answers.put("/experience/shareExperience.action", "{\"code\":\"0\"}");
        // The chat list opens a new moment screen for the second moment.
        Activity again = Screens.tap(chats, chats.findViewById(com.dorlanor.R.id.img_exprience));
        ((EditText) again.findViewById(com.synoria.buz.R.id.content_edit)).setText("Rainy day");
        again.findViewById(com.dorlanor.R.id.send_btn).performClick();
        // A one-element array is used because the lambda below cannot assign a local. It keeps the
        // last row with this text in state 2.
        ExperienceSaveBean[] refused = {null};
        Screens.idleUntil(() -> {
            for (ExperienceSaveBean row : OperDb.getInstance().getAllUnSendExp()) {
                refused[0] = "Rainy day".equals(row.getContent()) && row.getSendState() == 2 ? row : refused[0];
            }
            return refused[0] != null;
        });
        assertTrue(refused[0] != null);
    }
}
