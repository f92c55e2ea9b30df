package com.synoria.jobs.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.synoria.buz.R;
import com.synoria.map.QRScanActivity;
import com.synoria.map.ShareActivity;
import com.synoria.map.logics.AddGroupChatActivity;
import com.synoria.map.logics.GroupQrCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A group's QR code, scanned back into the join screen; sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class QrShareTest {

    @Test
    public void aScannedGroupCodeOpensTheJoinScreenForThatGroup() throws Exception {
        Intent show = new Intent(RuntimeEnvironment.getApplication(), GroupQrCodeActivity.class)
                .putExtra("roomJid", "trip@conference.local").putExtra("roomName", "Trip")
                .putExtra("roomId", 42L);
        GroupQrCodeActivity codeScreen = Robolectric.buildActivity(GroupQrCodeActivity.class, show).setup().get();
        ImageView image = (ImageView) codeScreen.findViewById(R.id.imageview_preview);
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        Result scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))));

        QRScanActivity scan = Robolectric.buildActivity(QRScanActivity.class).setup().get();
        scan.handleDecode(scanned, null);
        Intent join = shadowOf(scan).getNextStartedActivity();
        assertEquals(AddGroupChatActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("trip@conference.local", join.getStringExtra("roomJid"));
        assertEquals("42", join.getStringExtra("roomId"));
        assertEquals("Trip", join.getStringExtra("roomName"));
    }

    @Test
    public void aUserCodeThatDoesNotDecryptIsRefused() {
        QRScanActivity scan = Robolectric.buildActivity(QRScanActivity.class).setup().get();
        scan.handleDecode(new Result("http://www.mapvendor.example/mobile/appdownload.html?boobuz=AAAA", null, null, null), null);
        assertEquals(scan.getString(com.dorlanor.R.string.sChatScanQRCodeFail), ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
        assertEquals(null, shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void moreInTheShareSheetHandsTheShareTextToTheSystem() {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(com.dorlanor.R.string.sharetext_buzz), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
