/*
 * Typed accessors over the PreferenceUtil store for user id, header, IP info, translation id and a
 * history-record flag, each under its own fixed key, plus a clear that removes every stored key.
 */
package com.common.utils.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonSettingUtil extends PreferenceUtil {
	private static CommonSettingUtil instance = null;

	/**
	 * The first caller's context builds the shared instance and later contexts are ignored; the
	 * public constructor can still create separate instances.
	 */
	public static CommonSettingUtil getInstance(Context context) {
		if (instance == null)
			instance = new CommonSettingUtil(context);
		return instance;
	}

	public CommonSettingUtil(Context context) {
		super(context);
	}
	
	public void clear(){
		SharedPreferences.Editor localEditor = edit();
		localEditor.clear().commit();
	}

	public void setUserId(long value) {
		putLong("userId", value);
	}

	public long getUserId() {
		// -1 marks a user id that was never set.
		return getLong("userId", -1);
	}

	public void setUserHeader(String value) {
		putString("userHeader", value);
	}

	public String getUserHeader() {
		return getString("userHeader", "");
	}

	public void saveIpInfo(String responseIpData) {
		putString("ipInfo", responseIpData);
	}

	public String getIpInfo() {
		return getString("ipInfo", "");
	}

	public void setTranslationId(String value) {
		putString("translationId", value);
	}

	public String getTranslationId() {
		return getString("translationId", "");
	}

	public void setIsGetCustomerHistoryRecord(boolean isHave) {
		putBool("isGetCustomerHistoryRecord", isHave);
	}

	public boolean isGetCustomerHistoryRecord() {
		return getBool("isGetCustomerHistoryRecord", false);
	}

}
