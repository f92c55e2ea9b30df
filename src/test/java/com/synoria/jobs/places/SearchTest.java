package com.synoria.jobs.places;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.SearchActivity;
import com.synoria.utils.SynoriaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }

    @Test
    public void typingAKeywordShowsTheEngineAnswer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("isShowMapSelectedBtn", true);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        idle();
        ((EditText) activity.findViewById(com.dorlanor.R.id.search_edit)).setText("cafe");
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_result_view).getVisibility());
        System.out.println(((TextView) activity.findViewById(R.id.no_search_result_tip_tv)).getText());
    }
}
