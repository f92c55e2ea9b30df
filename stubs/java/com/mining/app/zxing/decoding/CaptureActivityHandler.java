// Stand-in for the QR scanner's capture handler: the decoding thread hands it each decoded code,
// and it passes the code on to the scan screen. With the camera stand-in no frame arrives, so
// nothing here decodes by itself.
package com.mining.app.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.synoria.map.QRScanActivity;

import java.util.Vector;

public final class CaptureActivityHandler extends Handler {

	/** A code was decoded: obj is its Result, the data's BARCODE_BITMAP the frame it was found in. */
	public static final int DECODE_SUCCEEDED = 1;
	public static final String BARCODE_BITMAP = "barcode_bitmap";

	private final QRScanActivity activity;

	public CaptureActivityHandler(QRScanActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		// Formats and charset are ignored; the zxing sample starts its decode thread and preview
		// here.
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == DECODE_SUCCEEDED) {
			Bitmap barcode = message.peekData() == null ? null : (Bitmap) message.peekData().getParcelable(BARCODE_BITMAP);
			activity.handleDecode((Result) message.obj, barcode);
		}
	}

	public void quitSynchronously() {
		removeCallbacksAndMessages(null);
	}
}
