package com.synoria.utils;

import com.common.CommonApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers: the app's display formats, conversions between text, seconds and
 * milliseconds, and the day/night switch of the theme.
 */
public class DateUtils {

	public static final String TIME_FORMAT_ONE = "yyyy-MM-dd HH:mm";
	public static final String TIME_FORMAT_TWO = "dd.MM.yyyy";
	public static final String TIME_FORMAT_TREE = "HH:mm";
	public static final String ZH_TIME_FORMAT_ONE = "yyyy年MM月dd日 HH:mm";
	public static final String ZH_TIME_FORMAT_TWO = "yyyy年MM月dd日";

	/** Two chat messages further apart than this get a time line between them. */
	private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000;

	/** The format of the hotel dates that Expedia sends. */
	private static final String EXPEDIA_DATE_FORMAT = "MM/dd/yyyy";

	/** True for the day theme, false for the night theme. */
	public static boolean isDayNight() {
		return SettingUtil.getInstance().isDayNight();
	}

	public static long getCurrTime() {
		return System.currentTimeMillis();
	}

	/** Now in the given format. */
	public static String getCurrTime(String format) {
		return getTimeStr(System.currentTimeMillis(), format);
	}

	/** Minutes since midnight of the current time, read back through the given format ("HH:mm"). */
	public static int getCurrMin(String format) {
		// ENGLISH keeps the digits ASCII so they parse as integers.
		String now = new SimpleDateFormat(format, Locale.ENGLISH).format(new Date());
		String[] parts = now.split(":");
		try {
			return Integer.parseInt(parts[0].trim()) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
		} catch (NumberFormatException e) {
			// A format whose hour and minute parts don't parse falls back to the clock.
			Calendar c = Calendar.getInstance();
			return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		}
	}

	/** Minutes since midnight as "HH:mm"; 1440 is "24:00". */
	public static String getHourStr(int minutes) {
		// Minutes are not bounded: 90 gives "01:30" and 1440 gives "24:00".
		return String.format(Locale.ENGLISH, "%02d:%02d", minutes / 60, minutes % 60);
	}

	/** Whether a trip on this day (milliseconds) is today or later. */
	public static boolean compareCurrTimeSize(long tripTime) {
		Calendar today = Calendar.getInstance();
		// This is the start of today in the default time zone; any time from then on counts as
		// today.
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return tripTime >= today.getTimeInMillis();
	}

	/** Whether a chat message at curTime needs a time line after the one at lastTime (milliseconds). */
	public static boolean isShowTimeView(long lastTime, long curTime) {
		// abs makes the order of the two times irrelevant. Messages exactly 5 minutes apart show
		// no line.
		return Math.abs(curTime - lastTime) > SHOW_TIME_INTERVAL;
	}

	/** A hotel check-in or check-out day (milliseconds), such as "06/21 Sat" in the app's language. */
	public static String getHotelFilterStr(long time) {
		return new SimpleDateFormat("MM/dd EEE", Tools.getAppLocale()).format(new Date(time));
	}

	/**
	 * Whole days from checkIn to checkOut, both in milliseconds, rounded to the nearest day, so a
	 * stay across a daylight saving change (23 or 25 hours a day) still counts its nights.
	 */
	public static int getNights(long checkIn, long checkOut) {
		// 23 hours is 0.96 days and rounds to 1; 25 hours also gives 1. Under 12 hours gives 0.
		return (int) Math.round((checkOut - checkIn) / (1000.0 * 60 * 60 * 24));
	}

	/** Milliseconds in the given format. */
	public static String getTimeStr(long time, String format) {
		return new SimpleDateFormat(format, Tools.getAppLocale()).format(new Date(time));
	}

	public static String longToStr(long time, String format) {
		return getTimeStr(time, format);
	}

	/** Milliseconds in the Chinese format when the app's language is Chinese, else in the other one. */
	public static String longToStr(long time, String zhFormat, String format) {
		// currentLanguage 0 is Chinese, as in the other language switches.
		return getTimeStr(time, CommonApplication.currentLanguage == 0 ? zhFormat : format);
	}

	/** Seconds in the given format. */
	public static String second2Str(long seconds, String format) {
		// Seconds to milliseconds. The product is a long, so there is no int overflow.
		return getTimeStr(seconds * 1000, format);
	}

	public static String showDate(long seconds, String format) {
		return second2Str(seconds, format);
	}

	public static String showTime(long seconds, String format) {
		return second2Str(seconds, format);
	}

	/** The date that the text in the given format gives; now when the text can't be read. */
	public static Date getTime(String text, String format) {
		try {
			// A null text or format throws NullPointerException inside SimpleDateFormat, which is
			// caught below like a parse error.
			return new SimpleDateFormat(format, Locale.ENGLISH).parse(text);
		} catch (ParseException e) {
			// A caller can't tell "now" from text that failed to parse.
			return new Date();
		} catch (NullPointerException e) {
			return new Date();
		}
	}

	/** Milliseconds of the text in the given format; 0 when it can't be read. */
	public static long timeStr2Millisecond(String text, String format) {
		try {
			return new SimpleDateFormat(format, Locale.ENGLISH).parse(text).getTime();
		} catch (ParseException e) {
			// 0 is also the epoch, so text that parses to the epoch looks the same as a failure.
			return 0;
		} catch (NullPointerException e) {
			return 0;
		}
	}

	/** An Expedia date ("MM/dd/yyyy") in the app's format TIME_FORMAT_TWO; other text as it is. */
	public static String strToDa(String expediaDate) {
		try {
			Date date = new SimpleDateFormat(EXPEDIA_DATE_FORMAT, Locale.ENGLISH).parse(expediaDate);
			// Only the layout changes: month/day/year becomes day.month.year.
			return new SimpleDateFormat(TIME_FORMAT_TWO, Locale.ENGLISH).format(date);
		} catch (ParseException e) {
			return expediaDate;
		} catch (NullPointerException e) {
			return expediaDate;
		}
	}
}
