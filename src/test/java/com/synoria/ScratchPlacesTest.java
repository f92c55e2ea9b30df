package com.synoria;

import android.os.Environment;
import com.synoria.map.StorageManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchPlacesTest {
    private void one(String n) {
        System.out.println("SCRATCH " + n + " before count=" + StorageManager.count + " paths=" + java.util.Arrays.toString(StorageManager.paths) + " state=" + Environment.getExternalStorageState());
        try { StartAppTest.start(); System.out.println("SCRATCH " + n + " OK"); }
        catch (Throwable t) { System.out.println("SCRATCH " + n + " FAIL " + t); }
    }
    @Test public void a() { Robolectric.buildActivity(com.synoria.map.QRScanActivity.class).setup(); }
    @Test public void b() { one("b"); }
}
