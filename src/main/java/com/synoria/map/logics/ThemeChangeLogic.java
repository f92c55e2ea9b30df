/*
 * Switches activities between day and night styles, recolours web content to match, and schedules
 * four daily broadcasts to ThemeReceiver around the configured day and night times. All state is
 * static: a listener list that notifyThemeChange walks, and one AlarmManager and PendingIntent per
 * broadcast so cancelThemeAlarm can withdraw them. The style choice rests on DateUtils.isDayNight
 * and Tools.getIsInTunnel, and setTheme also writes the result into SettingUtil and CTopWnd so
 * other code sees the same mode.
 */
package com.synoria.map.logics;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;

import com.synoria.CTopWnd;
import com.synoria.receivers.ThemeReceiver;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ThemeChangeLogic
{
	/**
	 * Static list shared by the whole process; a listener that adds or removes itself inside
	 * onChange would make the for-each loop in notifyThemeChange throw
	 * ConcurrentModificationException.
	 */
	private static List<ThemeChangeListener> listeners = new ArrayList<ThemeChangeListener>();
	
	public static void addThemeChangeListener(ThemeChangeListener lis)
	{
		listeners.add(lis);
	}
	
	public static void removeThemeListener(ThemeChangeListener lis)
	{
		listeners.remove(lis);
	}
	
	public static void notifyThemeChange()
	{
		for(ThemeChangeListener listener : listeners)
		{
			listener.onChange();
		}
	}

	/**
	 * Must run before the activity inflates its layout, since setTheme only affects views created
	 * afterwards. When DateUtils.isDayNight is false neither branch applies and the activity keeps
	 * its current theme and settings.
	 */
	public static void setTheme(Activity activity)// 主题的切换
	{
		boolean isInTunnle = Tools.getIsInTunnel();// 判断是否在隧道
		// Inside a tunnel the night style is forced even in day mode, and the dusk-or-dawn flag is
		// set alongside it.
		if (isInTunnle && DateUtils.isDayNight()) { // 还要判断是不是处于dayOrNight模式
			activity.setTheme(R.style.night_model);
			SettingUtil.getInstance().setDayNight(false);
			SettingUtil.getInstance().setIsDuskOrDawn(true);
			CTopWnd.SetDayNight(false, true);

			Debuglog.i("night", "change theme");
		} 
		else
		{
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);

			int nowTime = hour * 60 + minute;

			if (DateUtils.isDayNight()) {
				activity.setTheme(R.style.day_model);
				SettingUtil.getInstance().setDayNight(true);
				SettingUtil.getInstance().setIsDuskOrDawn(false);
				CTopWnd.SetDayNight(true, false);
			} 
		}

	}
	

	public static TypedArray getNaviTyped(Activity activity) {
		return activity.obtainStyledAttributes(com.synoria.buz.R.styleable.Navi);
	}

	public static TypedArray getViewTyped(Activity activity) {
		return activity.obtainStyledAttributes(com.synoria.buz.R.styleable.myView);
	}

	/**
	 * Only an exact copy of the oldColor rule is replaced; HTML that lacks that string, even one
	 * differing only in spacing, comes back unchanged. The body colour rides inside the same
	 * replacement, so it only appears where the link rule was found.
	 */
	public static String setWebviewTextColor(String subString) {
		String colorStr;
		String oldColor = "a:link {color:#00aeea;text-decoration:none;}";
		if (DateUtils.isDayNight()) {
			colorStr = "a:link {color:#0069d2;text-decoration:none;} "
					+ "body {color:#787878}";
		} else {
			colorStr = "a:link {color:#00c3ff;text-decoration:none;} "
					+ "body {color:#ffffff;}";
		}
		if (colorStr != null) {
			subString = subString.replace(oldColor, colorStr);
		}

		return subString;

	}


	/**
	 * Calendar rolls month and year over, so adding 1 to 31 January gives 1 February; a negative
	 * num moves backwards.
	 */
	public static Date addDay(Date date, int num) {
		Calendar startDT = Calendar.getInstance();
		startDT.setTime(date);
		startDT.add(Calendar.DAY_OF_MONTH, num);
		return startDT.getTime();
	}


	private static PendingIntent dayPendingIntent;
	private static AlarmManager dayAm;

	/**
	 * dayTime is minutes after midnight: 390 gives hour 6, minute 30. If that moment has passed
	 * today the first alarm moves to tomorrow, then repeats every 86,400,000 ms. All four alarms
	 * use request code 0 but distinct actions, so their PendingIntents stay separate, and calling
	 * one method again cancels its previous PendingIntent and so replaces that alarm.
	 */
	public static void sendDayAlarm(Context context, int dayTime) {
		dayAm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		long systemTime = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTimeInMillis(System.currentTimeMillis());
		int hourSet = dayTime / 60;
		int minuteSet = dayTime % 60;
		calendar.set(Calendar.HOUR_OF_DAY, hourSet);
		calendar.set(Calendar.MINUTE, minuteSet);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long selectTime = calendar.getTimeInMillis();
		if (systemTime > selectTime) {
			calendar.add(Calendar.DAY_OF_MONTH, 1); // 增加一天
			selectTime = calendar.getTimeInMillis();
		}
		Intent intent = new Intent(context, ThemeReceiver.class);
		intent.setAction("action.day");
		dayPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		dayAm.setRepeating(AlarmManager.RTC_WAKEUP, selectTime, 1000 * 60 * 60 * 24, dayPendingIntent);
	}

	private static AlarmManager dawnAm;
	private static PendingIntent dawnPendingIntent;

	public static void sendDawnAlarm(Context context, int dayTime) {
		dawnAm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long systemTime = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Dawn fires 30 minutes before the day time: 390 becomes 360, hour 6, minute 0. Below 30
		// the minute goes negative, e.g. 10 gives hour 0, minute -20; the lenient Calendar turns
		// that into 23:40 of the previous day, which is past, so a day is added and the alarm
		// lands at 23:40 today.
		int tempDayTime = dayTime - 30;
		int hourSet = tempDayTime / 60;
		int minuteSet = tempDayTime % 60;
		calendar.set(Calendar.HOUR_OF_DAY, hourSet);
		calendar.set(Calendar.MINUTE, minuteSet);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long selectTime = calendar.getTimeInMillis();
		if (systemTime > selectTime) {
			calendar.add(Calendar.DAY_OF_MONTH, 1); // 增加一天
			selectTime = calendar.getTimeInMillis();
		}
		Intent intent = new Intent(context, ThemeReceiver.class);
		intent.setAction("action.dawn");
		dawnPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		dawnAm.setRepeating(AlarmManager.RTC_WAKEUP, selectTime, 1000 * 60 * 60 * 24, dawnPendingIntent);
	}

	private static AlarmManager nightAm;
	private static PendingIntent nightPendingIntent;

	public static void sendNightAlarm(Context context, int nightTime) {
		nightAm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long systemTime = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Night fires 30 minutes after the night time: 1140 becomes 1170, hour 19, minute 30; 1420
		// becomes 1450, hour 24, minute 10, which the lenient Calendar carries to 00:10 of the
		// next day.
		int tempNight = nightTime + 30;
		int hourSet = tempNight / 60;
		int minuteSet = tempNight % 60;
		calendar.set(Calendar.HOUR_OF_DAY, hourSet);
		calendar.set(Calendar.MINUTE, minuteSet);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long selectTime = calendar.getTimeInMillis();
		if (systemTime > selectTime) {
			calendar.add(Calendar.DAY_OF_MONTH, 1); // 增加一天
			selectTime = calendar.getTimeInMillis();
		}
		Intent intent = new Intent(context, ThemeReceiver.class);
		intent.setAction("action.night");
		nightPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		nightAm.setRepeating(AlarmManager.RTC_WAKEUP, selectTime, 1000 * 60 * 60 * 24, nightPendingIntent);
	}

	private static AlarmManager duskAm;
	private static PendingIntent duskPendingIntent;

	/**
	 * Dusk fires exactly at nightTime, with the same minute arithmetic as sendDayAlarm and no
	 * offset.
	 */
	public static void sendDuskAlarm(Context context, int nightTime) {
		duskAm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long systemTime = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTimeInMillis(System.currentTimeMillis());
		int hourSet = nightTime / 60;
		int minuteSet = nightTime % 60;
		calendar.set(Calendar.HOUR_OF_DAY, hourSet);
		calendar.set(Calendar.MINUTE, minuteSet);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long selectTime = calendar.getTimeInMillis();
		if (systemTime > selectTime) {
			calendar.add(Calendar.DAY_OF_MONTH, 1); // 增加一天
			selectTime = calendar.getTimeInMillis();
		}
		Intent intent = new Intent(context, ThemeReceiver.class);
		intent.setAction("action.dusk");
		duskPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		duskAm.setRepeating(AlarmManager.RTC_WAKEUP, selectTime, 1000 * 60 * 60 * 24, duskPendingIntent);
	}

	/**
	 * Only alarms scheduled by this process are cancelled; a field still null, as in a fresh
	 * process, is skipped.
	 */
	public static void cancelThemeAlarm() {
		if (nightAm != null) {
			nightAm.cancel(nightPendingIntent);
		}

		if (duskAm != null) {
			duskAm.cancel(duskPendingIntent);
		}

		if (dayAm != null) {
			dayAm.cancel(dayPendingIntent);
		}

		if (dawnAm != null) {
			dawnAm.cancel(dawnPendingIntent);
		}
	}
}
