// Plain stand-in for the QR scanner's camera (a device): opening and closing it keep only its state;
// no preview frames come from it, so nothing is decoded.
package com.mining.app.zxing.camera;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

	private static CameraManager cameraManager;

	private final Context context;
	private SurfaceHolder holder;

	private CameraManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (holder == null) {
			throw new IOException("no preview surface");
		}
		// Only keeps the holder; the zxing sample opens the camera here.
		this.holder = holder;
	}

	public void closeDriver() {
		holder = null;
	}
}
