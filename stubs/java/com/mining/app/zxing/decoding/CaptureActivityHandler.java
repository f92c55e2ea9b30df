// Plain stand-in for the QR scanner's decoding thread: with the camera stand-in no frame arrives, so
// it never reports a decode.
package com.mining.app.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

public final class CaptureActivityHandler extends Handler {

	private final Activity activity;

	public CaptureActivityHandler(Activity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	public void quitSynchronously() {
		removeCallbacksAndMessages(null);
	}
}
