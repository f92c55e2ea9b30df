package com.synoria.utils;

import android.util.Log;

/**
 * The app's debug log: writes to logcat only when VersionDef.DEBUG_LOG_OUTPUT is on.
 */
public class Debuglog {

	public static void d(String tag, String msg) {
		if (VersionDef.DEBUG_LOG_OUTPUT) {
			// The concatenation turns a null msg into "null" before it reaches Log.
			Log.d(tag, "" + msg);
		}
	}

	public static void i(String tag, String msg) {
		if (VersionDef.DEBUG_LOG_OUTPUT) {
			Log.i(tag, "" + msg);
		}
	}

	public static void e(String tag, String msg) {
		if (VersionDef.DEBUG_LOG_OUTPUT) {
			Log.e(tag, "" + msg);
		}
	}
}
