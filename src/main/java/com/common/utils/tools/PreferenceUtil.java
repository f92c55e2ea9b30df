package com.common.utils.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.CommonApplication;

/**
 * Base of the settings classes: typed reads and writes of one SharedPreferences file. A subclass
 * built with a file name gives its context through getAppContext.
 */
public class PreferenceUtil {
	private static final String DEFAULT_SP_NAME = "com.common";

	private final String spName;
	private Context context;

	public PreferenceUtil(Context context) {
		// The application context is kept, so an Activity passed in is not held.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.spName = DEFAULT_SP_NAME;
	}

	public PreferenceUtil(String spName) {
		// No context here. getAppContext falls back to CommonApplication.mContext, which must be
		// set before the first read or write.
		this.spName = spName;
	}

	/** The context whose preferences are used; by default the one given, else the common module's. */
	protected Context getAppContext() {
		return context != null ? context : CommonApplication.mContext;
	}

	protected SharedPreferences getPreferences() {
		return getAppContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
	}

	public SharedPreferences.Editor edit() {
		return getPreferences().edit();
	}

	public void putString(String key, String value) {
		// commit writes to disk before returning, so every put blocks the calling thread.
		edit().putString(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public void putInt(String key, int value) {
		edit().putInt(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public void putLong(String key, long value) {
		edit().putLong(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return getPreferences().getLong(key, defValue);
	}

	public void putBool(String key, boolean value) {
		edit().putBoolean(key, value).commit();
	}

	public boolean getBool(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}
}
