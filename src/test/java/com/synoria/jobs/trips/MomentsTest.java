package com.synoria.jobs.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.synoria.chat.activitys.AddExperienceActivity;
import com.synoria.chat.bean.ExperienceSaveBean;
import com.synoria.chat.bean.SendExperienceBean;
import com.synoria.chat.logic.ExperienceUtils;
import com.synoria.db.OperDb;
import com.synoria.utils.SynoriaApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/**
 * Job 15: a moment stored as AddExperienceActivity stores it is sent by ExperienceUtils, and the
 * stored row takes the server's answer; written and sent on the screen itself, it is stored and sent alike.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentsTest {
    private LocalServer server;

    @Before
    public void pointTheAppAtALocalServer() throws Exception {
        server = new LocalServer();
        server.pointTheAppHere();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores the moment as AddExperienceActivity.send does (state 1) and sends it. */
    private static void writeAndSend(String content, long flagTime) {
        ExperienceSaveBean saveBean = new ExperienceSaveBean();
        saveBean.setContent(content);
        saveBean.setFlagTime(flagTime);
        saveBean.setSendState(1);
        OperDb.getInstance().saveExperienceBean(saveBean);
        SendExperienceBean sendBean = new SendExperienceBean();
        sendBean.setTitle("");
        sendBean.setContent(content);
        sendBean.setFlagTime(flagTime);
        ExperienceUtils.sendExperience(sendBean);
    }

    /** Runs the loopers until the stored moment leaves state 1, for at most ten seconds. */
    private static ExperienceSaveBean waitForAnswer(long flagTime) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ExperienceSaveBean saved = OperDb.getInstance().findExperienceSaveBean(flagTime);
            if (saved.getSendState() != 1) {
                return saved;
            }
            Thread.sleep(100);
        }
        return OperDb.getInstance().findExperienceSaveBean(flagTime);
    }

    @Test
    public void aMomentTheServerTakesIsMarkedSent() throws Exception {
        server.answers.put("/experience/shareExperience.action",
                "{\"code\":\"1\",\"createTime\":1700000000000,\"Id\":9}");
        long flagTime = System.currentTimeMillis();
        writeAndSend("Sunset at the pier", flagTime);

        ExperienceSaveBean sent = waitForAnswer(flagTime);
        assertEquals(server.asked.toString(), 0, sent.getSendState());
        assertEquals(9, sent.getExpId());
        assertEquals(1700000000000L, sent.getCreateTime());
    }

    @Test
    public void aMomentTheServerRefusesIsMarkedFailed() throws Exception {
        server.answers.put("/experience/shareExperience.action", "{\"code\":\"0\"}");
        long flagTime = System.currentTimeMillis() + 1;
        writeAndSend("Rainy day", flagTime);

        assertEquals(2, waitForAnswer(flagTime).getSendState());
    }

    @Test
    public void aMomentWrittenOnTheScreenIsStoredAndSent() throws Exception {
        server.answers.put("/experience/shareExperience.action",
                "{\"code\":\"1\",\"createTime\":1700000000000,\"Id\":12}");
        Activity add = Robolectric.buildActivity(AddExperienceActivity.class).setup().get();

        ((EditText) add.findViewById(com.synoria.buz.R.id.content_edit)).setText("  Fresh pasta in Trastevere ");
        add.findViewById(com.dorlanor.R.id.send_btn).performClick();

        // The sent moments of the user: rows the server took (state 0); null before the table exists.
        List<ExperienceSaveBean> sent = null;
        for (int i = 0; i < 100 && (sent == null || sent.isEmpty()); i++) {
            shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            sent = OperDb.getInstance().getAllExperienceBean();
        }
        assertEquals(server.asked.toString(), 1, sent.size());
        ExperienceSaveBean stored = sent.get(0);
        assertEquals(server.asked.toString(), "Fresh pasta in Trastevere", stored.getContent());
        assertEquals(0, stored.getSendState());
        assertEquals(12, stored.getExpId());
        assertTrue(add.isFinishing());
    }
}
