package com.synoria.jobs.map;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.common.utils.tools.CommonVersionDef;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.ChangeStorageActivity;
import com.synoria.worldlist.MapDownloadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 3: offline map packages. */
@RunWith(RobolectricTestRunner.class)
public class MapPackagesTest {

    @Before
    public void noOutsideHosts() {
        CommonVersionDef.VERSION_FILE_URL = "http://127.0.0.1:9/Version.json";
        CommonVersionDef.DOWNLOADURL = VersionDef.DOWNLOADURL = "http://127.0.0.1:9/";
    }

    @Test
    public void packageListOpens() {
        MapDownloadActivity list = Robolectric.buildActivity(MapDownloadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapDownloadActivity.class)).setup().get();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            shadowOf(SynoriaApplication.msgloopthread.getLooper()).idle();
        }
        assertNotNull(list);
        ChangeStorageActivity storage = Robolectric.buildActivity(ChangeStorageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangeStorageActivity.class)).setup().get();
        assertNotNull(storage);
    }
}
