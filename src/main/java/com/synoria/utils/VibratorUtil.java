/*
 * Vibrates the device for the given number of milliseconds through the system vibrator service,
 * and does nothing when that service is absent.
 */
package com.synoria.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * Vibrates the phone.
 */
public class VibratorUtil {

	public static void Vibrate(Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vib != null) {
			vib.vibrate(milliseconds);
		}
	}
}
