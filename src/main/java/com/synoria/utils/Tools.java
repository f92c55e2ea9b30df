package com.synoria.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.callback.SetVersionCodeCallBack;
import com.common.download.DownloadMapUtils;
import com.common.file.FileUtil;
import com.common.utils.CommonConstant;
import com.common.utils.tools.ToastUtils;
import com.dorlanor.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.BitmapUtils;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.SearchResultItem;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.MapActivity;
import com.synoria.map.Utils;
import com.synoria.map.WebViewActivity;
import com.synoria.map.bean.HeliVisitBean;
import com.synoria.map.bean.HotelFilterMsgBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.logics.PoiLogic;
import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.services.LocationService;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's common helpers, used from every part of the code: screen and keyboard, notifications,
 * files and folders, pictures in map zips, prices and currencies, languages, POI type icons,
 * login guidance, jumps to other screens, sharing and logs.
 */
public class Tools {

	private static final String TAG = "Tools";

	/** The zip of POI pictures opened last, kept open while its path stays the same. */
	public static ZipFile lastZipFileFile = null;
	/**
	 * This is the path of lastZipFileFile. The two fields change together only inside
	 * decodeZipEntry, which is synchronized, so they stay matched.
	 */
	public static String sLastZipPath = null;

	private static Context app() {
		// The application context, so these helpers never hold on to a screen.
		return SynoriaApplication.getInstance();
	}

	/* ---------------- toasts, strings, logs ---------------- */

	public static void showToast(String text) {
		ToastUtils.showToast(app(), text);
	}

	public static void showToast(int resId) {
		ToastUtils.showToast(app(), resId);
	}

	/** The string resource filled with the arguments, as String.format does. */
	public static String formateString(int resId, Object... args) {
		// String.format uses the default locale, which setLanguage sets to the app's language.
		return String.format(app().getString(resId), args);
	}

	/** The id of the string whose name is given; 0 when there is none. */
	public static int getStringByName(Resources res, String name, String packageName) {
		// The name is looked up at run time, so a misspelt name gives 0 rather than a build error.
		return res.getIdentifier(name, "string", packageName);
	}

	/** The text of the string whose name is given; the name itself when there is none. */
	public static String getStringOrName(Context context, String name) {
		int id = getStringByName(context.getResources(), name, context.getPackageName());
		return id != 0 ? context.getString(id) : name;
	}

	/** Adds a line to the app's debug log file "debuglog.txt" when debug output is on. */
	public static void addDebuglog(String msg) {
		addDebuglog(msg, "debuglog.txt");
	}

	/** Adds a time-stamped line to the named debug log file when debug output is on. */
	public static void addDebuglog(String msg, String fileName) {
		Debuglog.i(TAG, msg);
		// The message always reaches Debuglog; VersionDef.DEBUG_LOG_OUTPUT only switches the file.
		if (VersionDef.DEBUG_LOG_OUTPUT) {
			Utils.writeLog(getTime() + " " + msg, fileName);
		}
	}

	/** Keeps a push payload in "pushlog.txt" beside the other logs. */
	public static void writeLogToLocal(String msg) {
		addDebuglog(msg, "pushlog.txt");
	}

	/** Now as "yyyy-MM-dd HH:mm:ss". */
	public static String getTime() {
		// A new formatter is made on each call because SimpleDateFormat can't be shared between
		// threads. ENGLISH keeps log digits ASCII whatever the app's language.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
	}

	/** Now as "yyyy-MM-dd HH:mm:ss" followed by a space, to start a log line. */
	public static String getSecondTime() {
		return getTime() + " ";
	}

	/** Seconds as "mm:ss", or "h:mm:ss" from one hour up. */
	public static String formatMiss(long seconds) {
		// 3725 seconds gives "1:02:05"; 125 gives "02:05".
		long h = seconds / 3600;
		long m = (seconds % 3600) / 60;
		long s = seconds % 60;
		if (h > 0) {
			return String.format(Locale.ENGLISH, "%d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.ENGLISH, "%02d:%02d", m, s);
	}

	/** The pinyin of the Chinese characters of text, other characters kept (for sorting and search). */
	public static String getPinYin(String text) {
		if (text == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyin = null;
			try {
				// A character with several readings takes the first one. Characters the converter
				// doesn't know (letters, digits) give null and are kept as they are.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				pinyin = null;
			}
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** text with every occurrence of key (ignoring case) in the given colour. */
	public static SpannableString highLightStr(String text, String key, int color) {
		if (text == null) {
			text = "";
		}
		SpannableString span = new SpannableString(text);
		if (TextUtils.isEmpty(key)) {
			return span;
		}
		// quote makes key literal, so "." or "(" in a search are not treated as regex. Each match
		// gets a new span, because setting the same span object again only moves it.
		Matcher m = Pattern.compile(Pattern.quote(key), Pattern.CASE_INSENSITIVE).matcher(text);
		while (m.find()) {
			span.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/**
	 * Option text such as "S,M,L;Red,Blue" as rows of values: rows are split on ';' and values on
	 * ','.
	 */
	public static String[][] strToArray(String text) {
		// text must not be null. split drops trailing empty rows: "S,M;" gives one row, while
		// "S,M;;L" keeps an empty middle row. Values are not trimmed.
		String[] rows = text.split(";");
		String[][] result = new String[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			result[i] = rows[i].trim().length() == 0 ? new String[0] : rows[i].split(",");
		}
		return result;
	}

	/** An HTML fragment as a page with a UTF-8, mobile-width header. */
	public static String convertHtmlWithHeader(String body) {
		if (body == null) {
			body = "";
		}
		// Text that is already a full page passes through unchanged; the check ignores case.
		if (body.toLowerCase(Locale.ENGLISH).contains("<html")) {
			return body;
		}
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/>"
				+ "<style>img{max-width:100%;height:auto;} a:link {color:#00aeea;text-decoration:none;}</style>"
				+ "</head><body>" + body + "</body></html>";
	}

	/** A picture name from the engine ("Turn-Left.png") as a drawable name ("turn_left"). */
	public static String convertPicName(String picName) {
		if (picName == null) {
			return "";
		}
		String name = cutPicName(picName).toLowerCase(Locale.ENGLISH);
		// Resource names allow only lowercase letters, digits and "_": "Turn-Left.png" becomes
		// "turn_left".
		return name.replaceAll("[^a-z0-9_]", "_");
	}

	/** A picture name without its folder and extension. */
	public static String cutPicName(String picName) {
		if (picName == null) {
			return "";
		}
		String name = picName.substring(picName.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name whose only dot comes first (".png") whole.
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** A colour given as 0xRRGGBB (or with alpha) as an opaque colour. */
	public static int toRGb(int color) {
		// Alpha is dropped: 0x80FF0000 becomes opaque red.
		return Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
	}

	public static boolean containsEmoji(String text) {
		if (text == null) {
			return false;
		}
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			// The ranges cover the pictograph planes, the miscellaneous symbols and dingbats, the
			// variation selectors and the zero-width joiner. codePointAt joins a valid pair, so
			// SURROGATE only matches a lone half.
			if ((cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0xFE00 && cp <= 0xFE0F)
					|| cp == 0x200D || Character.getType(cp) == Character.SURROGATE) {
				return true;
			}
			// Steps one or two chars so that a pair is read once.
			i += Character.charCount(cp);
		}
		return false;
	}

	public static boolean isEmail(String text) {
		return text != null && text.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
	}

	public static boolean isNumeric(String text) {
		return text != null && text.matches("-?\\d+");
	}

	/**
	 * Whether the number fits the country (its ISO code): eleven digits starting with 1 in China,
	 * nine or ten digits elsewhere in Europe, ten in North America, else 6 to 15 digits.
	 */
	public static boolean isPhoneNumber(String nationalAbb, long number) {
		// The number is a long, so leading zeros are gone: a French number is nine digits without
		// its 0. Only CN, FR, US and CA have their own rule; any other country, or none, takes 6
		// to 15 digits.
		String n = String.valueOf(number);
		String country = nationalAbb == null ? "" : nationalAbb.toUpperCase(Locale.ENGLISH);
		if ("CN".equals(country)) {
			return n.matches("^1\\d{10}$");
		} else if ("FR".equals(country)) {
			return n.matches("^\\d{9}$");
		} else if ("US".equals(country) || "CA".equals(country)) {
			return n.matches("^\\d{10}$");
		}
		return n.length() >= 6 && n.length() <= 15;
	}

	public static boolean isSameDay(Date d1, Date d2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);
		// Both dates are read in the default time zone. DAY_OF_YEAR alone would match the same day
		// in other years.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/** Whether value lies in [min, max]. */
	public static boolean rangeInDefined(float value, float min, float max) {
		return value >= min && value <= max;
	}

	/** Whether value lies in [min, max] (for map rectangles). */
	public static boolean rangeIndefined(float value, float min, float max) {
		return value >= min && value <= max;
	}

	/* ---------------- screen and keyboard ---------------- */

	public static int dip2px(Context context, float dp) {
		// +0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5, which becomes 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dp2Px(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** The screen's density in dpi, for BitmapFactory.Options.inDensity. */
	public static int getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static int getetScreenDPI(Activity activity) {
		return getScreenDensity(activity);
	}

	public static DisplayMetrics getDphw(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** The theme's view attributes (R.styleable.myView) of the activity. */
	public static TypedArray getViewTyped(Activity activity) {
		return activity.obtainStyledAttributes(com.synoria.buz.R.styleable.myView);
	}

	/** Hides the soft keyboard of the activity's focused view. */
	public static void hideKeyBoard(Context context) {
		if (context instanceof Activity) {
			// Only an Activity has a focused view; any other context does nothing.
			View focus = ((Activity) context).getCurrentFocus();
			if (focus != null) {
				hideKeyBoard(focus, context);
			}
		}
	}

	public static void hideKeyBoard(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showSoftInput(EditText editText, Context context) {
		showSoftInput(context, editText, 0);
	}

	public static void showSoftInput(Context context, EditText editText) {
		showSoftInput(context, editText, 0);
	}

	/** Focuses editText and shows the soft keyboard after delay milliseconds. */
	public static void showSoftInput(final Context context, final EditText editText, long delay) {
		// This is posted on the main looper even with delay 0. It therefore runs after the current
		// layout pass and may be called from any thread.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, delay);
	}

	/** Shows or hides the half transparent cover behind a pop-up window. */
	public static void setHalfTransparentIsShow(View view, boolean show) {
		if (view != null) {
			view.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/** Turns the compass icon to the given degrees. */
	public static void setIconRotate(int degree, ImageView imageView) {
		if (imageView != null) {
			imageView.setRotation(degree);
		}
	}

	/** The compass icon's angle for a map angle in radians. */
	public static int compassDegree(float mapAngle) {
		int degree = (int) radia2Degree(mapAngle);
		// The icon turns opposite to the map. degree % 360 can be negative, so the outer % 360
		// keeps the result in 0..359: 90° gives 270, -90° gives 90, and 0 gives 0.
		return (360 - degree % 360) % 360;
	}

	public static float degree2Radia(int degree) {
		return (float) Math.toRadians(degree);
	}

	public static float radia2Degree(float radian) {
		return (float) Math.toDegrees(radian);
	}

	/** Distance in metres between two points given as longitude, latitude. */
	public static int CalMeterDist(float x1, float y1, float x2, float y2) {
		double lat1 = Math.toRadians(y1);
		double lat2 = Math.toRadians(y2);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(x2 - x1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Haversine on a sphere of radius 6371000 m, with x as longitude and y as latitude, in
		// degrees. 0.01° of longitude on the equator gives 1112.
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	/** Lets the price field take at most two decimals. */
	public static void setPricePoint(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				int dot = text.indexOf('.');
				// ".5" becomes "0.5". Editing s here calls this watcher again; the second pass
				// finds nothing to change, so it stops.
				if (dot == 0) {
					s.insert(0, "0");
				} else if (dot > 0 && text.length() - dot - 1 > 2) {
					// Extra decimals are cut, not rounded: "1.2345" becomes "1.23".
					s.delete(dot + 3, text.length());
				}
			}
		});
	}

	/** Lets the number field take only values from min to max. */
	public static void setRegion(final EditText editText, final int max, final int min, final Context context) {
		// max comes before min in the arguments. setFilters replaces any filters already on the
		// field, such as a length limit.
		editText.setFilters(new InputFilter[] {new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// This is the text as it would be after this edit; the edit is judged on that
				// whole text.
				String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
						+ dest.subSequence(dend, dest.length());
				if (result.length() == 0) {
					// Deleting everything is allowed, so the field can be cleared.
					return null;
				}
				try {
					int value = Integer.parseInt(result);
					if (value >= min && value <= max) {
						return null;
					}
				} catch (NumberFormatException e) {
				}
				// Returning "" refuses the edit and leaves the field as it was; this happens for
				// any text that is not an integer in [min, max].
				return "";
			}
		}});
	}

	/* ---------------- notifications, vibration, system state ---------------- */

	public static void cancelNotification(int id, Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancel(id);
		}
	}

	public static void cancelAllNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancelAll();
		}
	}

	public static void Vibrate(Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vib != null) {
			vib.vibrate(milliseconds);
		}
	}

	public static boolean checkPermissionGranted(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean selfPermissionGranted(Context context, String permission) {
		return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** Whether a service of this app with the given class name is running. */
	@SuppressWarnings("deprecation")
	public static boolean checkSericeIsStart(String serviceName) {
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		// Since Android 8.0 this lists only the app's own services, which is all this check needs.
		// serviceName must be the fully qualified class name.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service.getClassName().equals(serviceName)) {
				return true;
			}
		}
		return false;
	}

	/** Whether one of the app's screens is open. */
	public static boolean isAppRunning(Context context) {
		// context is not used; the answer comes from ActivityUtils.acys.
		return !ActivityUtils.acys.isEmpty();
	}

	/** Whether the activity on top of the app's screens has the given class name. */
	public static boolean isInStackTop(Context context, String className) {
		if (ActivityUtils.acys.isEmpty()) {
			return false;
		}
		// The last entry of ActivityUtils.acys is taken as the top screen.
		Activity top = ActivityUtils.acys.get(ActivityUtils.acys.size() - 1);
		return top != null && top.getClass().getName().equals(className);
	}

	/** Whether any of the app's screens is still open. */
	public static boolean isHasActivity() {
		return !ActivityUtils.acys.isEmpty();
	}

	public static boolean isNetworkConnected() {
		return Utils.isNetworkConnected();
	}

	public static boolean isWifiOk() {
		return Utils.isWifiOk();
	}

	public static boolean isMobileOk() {
		return Utils.isMobileOk();
	}

	/** The active network as "type/subtype connected", for the chat logs. */
	public static String getNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null) {
			return "no network";
		}
		return info.getTypeName() + "/" + info.getSubtypeName() + (info.isConnected() ? " connected" : " not connected");
	}

	public static boolean isGpsEnable() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** The device id the server knows this install by. */
	public static String getIemi() {
		return Utils.getDeviceID(app());
	}

	public static int getVersionCode() {
		return Utils.getVersionCode(app());
	}

	/* ---------------- folders and files ---------------- */

	/** A folder under the app's external files folder, created when missing, ending with "/". */
	private static String appFolder(Context context, String name) {
		File base = context.getExternalFilesDir(null);
		// External storage can be unavailable; the internal files folder is used then. The
		// trailing "/" lets callers append a file name directly.
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + "/";
	}

	private static String subFolder(String base, String name) {
		File dir = new File(base, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + "/";
	}

	/** Cache of downloaded user photos and POI pictures. */
	public static String getPhotoPath(Context context) {
		return appFolder(context, "photo");
	}

	/** Pictures and thumbnails made by the app before they are sent. */
	public static String getCachePicPath(Context context) {
		return appFolder(context, "cachepic");
	}

	public static String getChatBackgroundPath(Context context) {
		return appFolder(context, "chatbackground");
	}

	public static String getVideoPath(Context context) {
		return appFolder(context, "video");
	}

	public static String getVoicePath(Context context) {
		return appFolder(context, "voice");
	}

	/** Files received in chats. */
	public static String getFilePath(Context context) {
		return appFolder(context, "file");
	}

	public static String getChatCachePath(String base) {
		return subFolder(base, "chatcache");
	}

	public static String getAvatarPath(String base) {
		return subFolder(base, "avatar");
	}

	/** Where the original of a picture is kept beside its thumbnail. */
	public static String getOrigalPicPath(String base) {
		return subFolder(base, "original");
	}

	/** Where a map package's tour pictures are unzipped. */
	public static String getTourUnzipPath(String base, int packageId) {
		return subFolder(base, "tour/" + packageId);
	}

	/** The avatars shown on the map, in the shared data folder. */
	public static String get10Path() {
		return subFolder(DownloadMapUtils.getDownloadFilePath(), "10");
	}

	public static String getFileFormatName(String path) {
		return com.common.utils.tools.FileUtils.getFileFormatName(path);
	}

	public static boolean isFile(String path) {
		return !TextUtils.isEmpty(path) && new File(path).isFile();
	}

	public static boolean isFile(File file) {
		return file != null && file.isFile();
	}

	public static boolean deleteFile(String path) {
		return !TextUtils.isEmpty(path) && deleteFile(new File(path));
	}

	public static boolean deleteFile(File file) {
		return file != null && file.exists() && file.delete();
	}

	/** The size in bytes of a file, or of everything in a folder. */
	public static long getMapFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles gives null on an I/O error; such a folder counts as 0.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getMapFileSize(child);
			}
		}
		return size;
	}

	/* ---------------- pictures in map zips ---------------- */

	/** The name of a picture inside a package zip. */
	public static String getTourUserPicName(long picId) {
		return picId + ".jpg";
	}

	private static synchronized Bitmap decodeZipEntry(String zipPath, String entryName, int density) {
		if (TextUtils.isEmpty(zipPath)) {
			return null;
		}
		try {
			// The zip is reopened only when the path changes. Every caller shares the one open
			// ZipFile, which the synchronized method guards.
			if (sLastZipPath == null || !zipPath.equals(sLastZipPath) || lastZipFileFile == null) {
				lastZipFileFile = new ZipFile(zipPath);
				sLastZipPath = zipPath;
			}
			ZipEntry entry = lastZipFileFile.getEntry(entryName);
			if (entry == null) {
				return null;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (density > 0) {
				// Equal densities tell BitmapFactory not to scale the picture. A density of 0 or
				// less keeps the default scaling.
				opts.inDensity = density;
				opts.inTargetDensity = density;
			}
			InputStream is = lastZipFileFile.getInputStream(entry);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
			is.close();
			return bitmap;
		} catch (Exception e) {
			Debuglog.e(TAG, "decodeZipEntry " + zipPath + ": " + e);
			return null;
		}
	}

	/** A POI picture from the package zip; null when it isn't there. */
	public static Bitmap getZipPicByZipPath(long picId, String zipPath, int density) {
		return decodeZipEntry(zipPath, getTourUserPicName(picId), density);
	}

	/** A partner's product picture from the package zip ("p" + id); null when it isn't there. */
	public static Bitmap getZipPartnerPicByZipPath(long picId, String zipPath, int density) {
		return decodeZipEntry(zipPath, "p" + getTourUserPicName(picId), density);
	}

	/** Loads a POI picture from the package zip into the view off the main thread. */
	public static void getPoiZipPicByPathInTask(ImageView imageView, long picId, String zipPath, int density, int defaultRes) {
		ImageLoadZipUtils.getInstance().loadListImageByPath(imageView, picId, zipPath, density, defaultRes);
	}

	public static void getPoiZipPicByPathInTask(ImageView imageView, String picName, String zipPath, int density, int defaultRes) {
		ImageLoadZipUtils.getInstance().loadImageByPath(imageView, picName, zipPath, density, defaultRes);
	}

	public static void getListPoiZipPicByPathInTask(ImageView imageView, long picId, String zipPath, int density, int defaultRes) {
		ImageLoadZipUtils.getInstance().loadListImageByPath(imageView, picId, zipPath, density, defaultRes);
	}

	/** Unzips the named pictures of the zip into folder, skipping those already there. */
	public static void UnZipPicturesByPath(List<String> picNames, String folder, String zipPath) {
		if (picNames == null || TextUtils.isEmpty(zipPath) || !new File(zipPath).exists()) {
			return;
		}
		File dir = new File(folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipPath);
			for (String name : picNames) {
				ZipEntry entry = zip.getEntry(name);
				File out = new File(dir, name);
				// Entries missing from the zip, or already unzipped, are skipped, so a repeat call
				// writes only what is new. A name whose canonical path lands outside folder
				// ("../x") is not written.
				if (entry == null || out.exists() || !out.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
					continue;
				}
				InputStream is = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = is.read(buffer)) > 0) {
					os.write(buffer, 0, n);
				}
				os.close();
				is.close();
			}
		} catch (Exception e) {
			Debuglog.e(TAG, "UnZipPicturesByPath " + zipPath + ": " + e);
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** The folder of a city's landmarks for the helicopter visit. */
	private static String getLandMarkFolder(int cityId) {
		return DownloadMapUtils.getDownloadFilePath() + "landmark/" + cityId + "/";
	}

	/** The landmarks of a city, read from its "landmarks.json"; empty when it has none. */
	public static List<HeliVisitBean> initLandMarkPosition(int cityId) {
		List<HeliVisitBean> list = new ArrayList<HeliVisitBean>();
		File file = new File(getLandMarkFolder(cityId), "landmarks.json");
		if (!file.exists()) {
			return list;
		}
		try {
			Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			Type type = new TypeToken<List<HeliVisitBean>>() {
			}.getType();
			// Gson gives null for an empty file; the list then stays empty, as it does after any
			// read error.
			List<HeliVisitBean> read = new Gson().fromJson(reader, type);
			reader.close();
			if (read != null) {
				list.addAll(read);
			}
		} catch (Exception e) {
			Debuglog.e(TAG, "initLandMarkPosition " + cityId + ": " + e);
		}
		return list;
	}

	/** A landmark's picture from the city's landmark folder; null when missing. */
	public static Bitmap getLandMarkBitmap(String picName, int cityId, int density) {
		// A null name points at the folder itself, which isFile rejects.
		File file = new File(getLandMarkFolder(cityId), picName == null ? "" : picName);
		if (!file.isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (density > 0) {
			opts.inDensity = density;
			opts.inTargetDensity = density;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
	}

	/** The address of an online picture: the folder and picture id, "_s" for the small one. */
	public static String getOnlinePicUrl(String folder, String picId, boolean small) {
		String base = folder == null ? "" : folder;
		// A folder that is not already a full address goes under VersionDef.DOWNLOADURL: folder
		// "pics/12", id "345" and small give DOWNLOADURL + "pics/12/345_s.jpg".
		if (!base.startsWith("http")) {
			base = VersionDef.DOWNLOADURL + base;
		}
		if (!base.endsWith("/")) {
			base += "/";
		}
		return base + picId + (small ? "_s" : "") + ".jpg";
	}

	public static String getOnlinePicUrl(String folder, int picId, boolean small) {
		return getOnlinePicUrl(folder, String.valueOf(picId), small);
	}

	/** Shows the picture at url in the view through the shared image loader. */
	public static void setImageViewBitmap(Context context, ImageView imageView, String url) {
		if (imageView == null || TextUtils.isEmpty(url)) {
			return;
		}
		configUserBitmap(context);
		SynoriaApplication.userBitMapUtils.display(imageView, url);
	}

	/** Sets up the shared loader of user photos when it is not there yet. */
	public static BitmapUtils configUserBitmap(Context context) {
		// The loader is made once, with the application context, and kept in SynoriaApplication
		// for every later call; the photo folder is its disk cache.
		if (SynoriaApplication.userBitMapUtils == null) {
			SynoriaApplication.userBitMapUtils = Utils.configBitmapUtil(context.getApplicationContext(), null, true,
					getPhotoPath(context));
		}
		return SynoriaApplication.userBitMapUtils;
	}

	/** Sets up the shared loader for a list screen. */
	public static BitmapUtils configBitMapUtils(Context context, View listView) {
		return configUserBitmap(context);
	}

	/** A square QR code of the text; null when it can't be made. */
	public static Bitmap createQRImage(String text, int width, int height) {
		if (TextUtils.isEmpty(text) || width <= 0 || height <= 0) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// The UTF-8 hint keeps non-Latin text intact. The matrix is requested at exactly width
			// × height, so each cell maps to one pixel.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Pixels are row-major: (x, y) sits at y * width + x.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			Debuglog.e(TAG, "createQRImage: " + e);
			return null;
		}
	}

	/* ---------------- user id in QR codes ---------------- */

	/** 16-byte AES key for the user ids in QR codes; the deployment sets its own. */
	private static final String BOOBUZ_KEY = "YOUR_BOOBUZ_KEY!";

	/** A user id encrypted (AES) as URL-safe Base64; "" when it can't be. */
	public static String encryptBoobuz(long userId) {
		try {
			// The id's eight big-endian bytes pad to one 16-byte AES block, which is 22 Base64
			// characters without padding. Both methods must use the same key, and its UTF-8 bytes
			// must be 16, 24 or 32 long.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(BOOBUZ_KEY.getBytes("UTF-8"), "AES"));
			byte[] data = cipher.doFinal(ByteBuffer.allocate(8).putLong(userId).array());
			// URL_SAFE uses "-" and "_" so the text fits into an address without escaping.
			// decryptBoobuz must use the same flags.
			return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (Exception e) {
			return "";
		}
	}

	/** The user id that encryptBoobuz gave; -1 when the text is not one. */
	public static long decryptBoobuz(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(BOOBUZ_KEY.getBytes("UTF-8"), "AES"));
			byte[] data = cipher.doFinal(Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
			// A wrong key, altered text or bad Base64 throws and gives -1.
			return ByteBuffer.wrap(data).getLong();
		} catch (Exception e) {
			return -1;
		}
	}

	/* ---------------- times shown ---------------- */

	/** Seconds or milliseconds since 1970 as milliseconds. */
	private static long toMillis(long time) {
		// Values below 100000000000 are taken as seconds: 1700000000 becomes 1700000000000. A
		// current time in milliseconds is far above that and is kept.
		return time < 100000000000L ? time * 1000 : time;
	}

	/**
	 * A time (seconds) as a chat shows it: the hour today, "Today"-less date and hour this year,
	 * the full date before.
	 */
	public static String getChatShowTimeStr(Context context, long seconds) {
		// Seconds and milliseconds are both accepted; see toMillis.
		long time = toMillis(seconds);
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		String format;
		// The same day shows only the hour. The same year adds month and day. Anything older shows
		// the date without the hour.
		if (isSameDay(now.getTime(), then.getTime())) {
			format = "HH:mm";
		} else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			format = "MM-dd HH:mm";
		} else {
			format = "yyyy-MM-dd";
		}
		return new SimpleDateFormat(format, getAppLocale()).format(new Date(time));
	}

	/** The day of a time (seconds or milliseconds): "Today" or the date. */
	public static String getShowTimeString(Context context, long time) {
		long ms = toMillis(time);
		if (isSameDay(new Date(), new Date(ms))) {
			return context.getString(R.string.sToday);
		}
		return new SimpleDateFormat("yyyy-MM-dd", getAppLocale()).format(new Date(ms));
	}

	/** Milliseconds as minutes, to a tenth. */
	public static float getMinute(long milliseconds) {
		// 90000 ms gives 1.5; 100000 ms gives 1.7 (1.666... rounded half up).
		return new BigDecimal(milliseconds).divide(new BigDecimal(60000), 1, RoundingMode.HALF_UP).floatValue();
	}

	/* ---------------- prices and currencies ---------------- */

	/**
	 * a op b with op 1 add, 2 subtract, 3 multiply, 4 divide (CommonConstant.FLOATADD ..
	 * FLOATDIV), computed in decimal; a division keeps four decimals. Division by zero gives 0.
	 */
	public static float operFloat(float a, float b, int op) {
		// Float.toString gives the short decimal ("0.1") rather than the float's exact binary
		// value, so 0.1f + 0.2f gives 0.3.
		BigDecimal r = oper(new BigDecimal(Float.toString(a)), new BigDecimal(Float.toString(b)), op);
		return r.floatValue();
	}

	/** As operFloat on numbers, for text; the result has two decimals ("" when a value isn't a number). */
	public static String operFloat(String a, String b, int op) {
		try {
			// "10" ÷ "3" gives 3.3333, then "3.33". Null, blank or non-numeric text throws and
			// gives "".
			return oper(new BigDecimal(a.trim()), new BigDecimal(b.trim()), op).setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (Exception e) {
			return "";
		}
	}

	private static BigDecimal oper(BigDecimal a, BigDecimal b, int op) {
		switch (op) {
		case CommonConstant.FLOATADD:
			return a.add(b);
		case CommonConstant.FLOATSUB:
			return a.subtract(b);
		case CommonConstant.FLOATMUL:
			return a.multiply(b);
		case CommonConstant.FLOATDIV:
			// A zero divisor gives 0 instead of an ArithmeticException. An unknown op returns a
			// unchanged.
			if (b.signum() == 0) {
				return BigDecimal.ZERO;
			}
			// Four decimals, half up: 1 ÷ 3 = 0.3333 and 2 ÷ 3 = 0.6667.
			return a.divide(b, 4, RoundingMode.HALF_UP);
		default:
			return a;
		}
	}

	/** The value to the cent. */
	public static float format2Decimal(float value) {
		return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).floatValue();
	}

	/** A price as text with two decimals. */
	public static String getDisplayPrice(float price) {
		// ENGLISH keeps "." as the decimal separator in every app language.
		return String.format(Locale.ENGLISH, "%.2f", price);
	}

	/** A price given in currency unit, in the user's currency, to the cent. */
	public static float getShowPrice(float price, int unit) {
		return format2Decimal(UnitConvert.getShowPrice(price, unit));
	}

	/** A price given in currency unit, in the currency the user chose. */
	public static float getPriceByUnit(float price, int unit) {
		return UnitConvert.getShowPrice(price, unit);
	}

	public static float changeCurrency(float price, int unit) {
		return UnitConvert.getShowPrice(price, unit);
	}

	/** A price in the user's currency, back in currency unit (the inverse of getPriceByUnit). */
	public static float changeUICurrency(float uiPrice, int unit) {
		// rate is what one unit shows as, and dividing by it undoes the conversion: at a rate of
		// 7.5, 15 gives 2.0. A rate of 0 or less returns the price unchanged.
		float rate = UnitConvert.getShowPrice(1f, unit);
		return rate > 0 ? operFloat(uiPrice, rate, CommonConstant.FLOATDIV) : uiPrice;
	}

	/** The symbol of the user's currency. */
	public static String getShowUnit() {
		return com.common.utils.CommonUnitConvert.getShowUnit();
	}

	public static String getPriceUnitByLanguage() {
		return getShowUnit();
	}

	/** Shows the price, given in currency unit, in the user's currency in the text view. */
	public static void setPrice(Context context, TextView textView, float price, int unit, boolean showDecimal,
			boolean showCurrency, boolean showFree) {
		if (textView == null) {
			return;
		}
		// With showFree, a price of 0 or less shows as 0. Without it, a negative price shows as
		// given.
		if (showFree && price <= 0) {
			textView.setText(UnitConvert.getShowPriceWithUnit(0, unit, showDecimal, showCurrency));
			return;
		}
		textView.setText(UnitConvert.getShowPriceWithUnit(price, unit, showDecimal, showCurrency));
	}

	/** Language tag sent with hotel requests. */
	public static String getHotelLocale() {
		switch (CommonApplication.currentLanguage) {
		case 0:
			return "zh_CN";
		case 2:
			return "fr_FR";
		default:
			return "en_US";
		}
	}

	public static String getHotelCurrencyCode() {
		return UnitConvert.getRequestCurrencyStr();
	}

	public static String getViatorCurrencyCode() {
		return UnitConvert.getRequestCurrencyStr();
	}

	/** The percent of the original price that a tour costs; 100 (no discount) when out of range. */
	public static int getViatorCoupon(float price, int coupon) {
		// coupon is the percent of the original price still paid. It only counts from 1 to 98, and
		// only with a price above 0.
		return (coupon <= 0 || coupon >= 99 || price <= 0) ? 100 : coupon;
	}

	/** The price of a tour as shown, to the cent. */
	public static float getViatorShowPrice(float price) {
		return new BigDecimal(Float.toString(price)).setScale(2, RoundingMode.HALF_UP).floatValue();
	}

	/** The price before the discount. */
	public static float getViatorOriPrice(float price, int coupon) {
		int c = getViatorCoupon(price, coupon);
		// price × 100 ÷ coupon: 80 at coupon 80 gives 100.00. With no discount (100) this is the
		// price itself.
		return getViatorShowPrice(operFloat(operFloat(price, 100f, CommonConstant.FLOATMUL), c, CommonConstant.FLOATDIV));
	}

	/** The boobuz gift on a tour: a tenth of its price. */
	public static float getViatorGiftPrice(float price) {
		// 45 gives 4.50.
		return getViatorShowPrice(operFloat(price, 0.1f, CommonConstant.FLOATMUL));
	}

	/** Whether a POI is a Viator tour. */
	public static boolean IsViatorPOI(int recommendedType, int origType) {
		return recommendedType == 15250 || origType == 15250;
	}

	/* ---------------- taxi fares ---------------- */

	/** Fare per km and per minute, in euros. */
	private static final float TAXI_EURO_PER_KM = 1.2f;
	private static final float TAXI_EURO_PER_MIN = 0.35f;

	public static float getCurLanDistancePrice() {
		// The fixed euro rate is converted into the user's currency, to the cent.
		return getViatorShowPrice(UnitConvert.getShowPrice(TAXI_EURO_PER_KM, 2));
	}

	public static float getCurLanTimePrice() {
		return getViatorShowPrice(UnitConvert.getShowPrice(TAXI_EURO_PER_MIN, 2));
	}

	/** The distance fare of a ride of the given metres. */
	public static float getPriceDistance(int metres) {
		// metres ÷ 1000 × the per-km fare: 2500 m at 1.20 a km gives 3.00.
		return getViatorShowPrice(operFloat(operFloat(metres, 1000f, CommonConstant.FLOATDIV), getCurLanDistancePrice(), CommonConstant.FLOATMUL));
	}

	/** The time fare of a ride of the given milliseconds. */
	public static float getTimePrice(long milliseconds) {
		// milliseconds ÷ 60000 × the per-minute fare: 600000 ms at 0.35 gives 3.50.
		return getViatorShowPrice(operFloat(operFloat(milliseconds, 60000f, CommonConstant.FLOATDIV), getCurLanTimePrice(), CommonConstant.FLOATMUL));
	}

	/** The order state the server uses for a state of the app; both use the same codes. */
	public static int getOrderServerState(int uiState) {
		return uiState;
	}

	/** The order state of the app for the server's state; both use the same codes. */
	public static int getOrderUIState(Integer serverState) {
		// A missing state counts as 0.
		return serverState == null ? 0 : serverState;
	}

	/** Whether the user works as a taxi driver. */
	public static boolean isCarDriver() {
		return SettingUtil.getInstance().isDriverUI();
	}

	/* ---------------- hotels ---------------- */

	/**
	 * Rooms as text for the hotel requests: each room is its adult count followed by its
	 * children's ages (",age"), rooms separated by "|"; "2" for no rooms.
	 */
	public static String getRoomGroupStr(List<HotelPeopleSetBean> rooms) {
		if (rooms == null || rooms.isEmpty()) {
			// No rooms means one room of two adults, the same default that getPeoleListByRooms
			// reads back.
			return "2";
		}
		StringBuilder sb = new StringBuilder();
		for (HotelPeopleSetBean room : rooms) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append(room.getAdultCount());
			// Ages are written only when the room has children, and blank ages are skipped. Two
			// adults with children aged 5 and 8, plus a room with one adult, give "2,5,8|1".
			if (room.getChildCount() > 0 && room.getChildAge() != null) {
				for (String age : room.getChildAge().split(",")) {
					if (age.trim().length() > 0) {
						sb.append(',').append(age.trim());
					}
				}
			}
		}
		return sb.toString();
	}

	/** The rooms that getRoomGroupStr wrote. */
	public static List<HotelPeopleSetBean> getPeoleListByRooms(String roomGroup) {
		List<HotelPeopleSetBean> rooms = new ArrayList<HotelPeopleSetBean>();
		if (TextUtils.isEmpty(roomGroup)) {
			roomGroup = "2";
		}
		for (String room : roomGroup.split("\\|")) {
			String[] parts = room.split(",");
			HotelPeopleSetBean bean = new HotelPeopleSetBean();
			try {
				// An unreadable adult count falls back to 2.
				bean.setAdultCount(Integer.parseInt(parts[0].trim()));
			} catch (NumberFormatException e) {
				bean.setAdultCount(2);
			}
			String[] ages = {"", "", ""};
			int children = 0;
			// At most three ages are kept. The child count is the number of ages given, not a
			// stored count.
			for (int i = 1; i < parts.length && children < ages.length; i++) {
				ages[children++] = parts[i].trim();
			}
			bean.setChildCount(children);
			// There are always three slots: "2,5,8" reads back with ages "5,8," and "1" with ",,".
			bean.setChildAge(ages[0] + "," + ages[1] + "," + ages[2]);
			rooms.add(bean);
		}
		return rooms;
	}

	/** {adults, children} over all rooms. */
	public static int[] getChildAndAdultCount(List<HotelPeopleSetBean> rooms) {
		int[] count = new int[2];
		if (rooms != null) {
			for (HotelPeopleSetBean room : rooms) {
				count[0] += room.getAdultCount();
				count[1] += room.getChildCount();
			}
		}
		return count;
	}

	/** Whether some star classes are chosen (an empty choice means all). */
	public static boolean isSelectStarAvailable(List<Integer> selectStar) {
		return selectStar != null && !selectStar.isEmpty();
	}

	/** Expedia's sort for the app's sort position (0 popular .. 6 stars). */
	public static String getExpediaSortType(int sortType) {
		switch (sortType) {
		case CommonConstant.sortField_Rank:
			return "QUALITY";
		case CommonConstant.sortField_Nearby:
			return "PROXIMITY";
		case CommonConstant.sortField_Discount:
			return "PROMO";
		case CommonConstant.sortField_PriceUp:
			return "PRICE";
		case CommonConstant.sortField_PriceDown:
			return "PRICE_REVERSE";
		case CommonConstant.sortField_Star:
			return "QUALITY_REVERSE";
		default:
			return "OVERALL_VALUE";
		}
	}

	/**
	 * Sorts online hotels for the sort position: 1 rank, 3 discount, 4 price up, 5 price down,
	 * 6 stars; others keep the server's order.
	 */
	public static void sortOnLineHotel(List<RecommendPOIBean> hotels, final int sortType) {
		if (hotels == null) {
			return;
		}
		Comparator<RecommendPOIBean> cmp = null;
		switch (sortType) {
		case CommonConstant.sortField_Rank:
			cmp = new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean a, RecommendPOIBean b) {
					// Highest rank first.
					return Float.compare(b.m_fRank, a.m_fRank);
				}
			};
			break;
		case CommonConstant.sortField_Discount:
			cmp = new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean a, RecommendPOIBean b) {
					// Lowest coupon first, which is the largest discount, since coupon is the
					// percent still paid.
					return a.m_nCoupon - b.m_nCoupon;
				}
			};
			break;
		case CommonConstant.sortField_PriceUp:
		case CommonConstant.sortField_PriceDown:
			cmp = new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean a, RecommendPOIBean b) {
					int c = Float.compare(a.getExpediaPrice(), b.getExpediaPrice());
					// The same comparison, reversed for price down.
					return sortType == CommonConstant.sortField_PriceUp ? c : -c;
				}
			};
			break;
		case CommonConstant.sortField_Star:
			cmp = new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean a, RecommendPOIBean b) {
					// Most stars first.
					return b.m_nStarCuisine - a.m_nStarCuisine;
				}
			};
			break;
		default:
			break;
		}
		if (cmp != null) {
			// Collections.sort is stable, so hotels that compare equal keep the server's order.
			Collections.sort(hotels, cmp);
		}
	}

	/** Keeps a hotel search sent in a chat as the hotel filter of its city. */
	public static void changeSendHotelListFilterBean(HotelFilterMsgBean hotel) {
		com.synoria.map.bean.FilterConditionBean filter = new com.synoria.map.bean.FilterConditionBean();
		filter.setCityId(CTopWnd.GetPackageIdByPt(hotel.getPointX(), hotel.getPointY()));
		filter.setCheckIn(hotel.getCheckIn());
		filter.setCheckOut(hotel.getCheckOut());
		// The sent search carries these fields in its JSON only.
		com.google.gson.JsonObject json = new Gson().toJsonTree(hotel).getAsJsonObject();
		String roomGroup = json.has("roomGroup") ? json.get("roomGroup").getAsString() : null;
		filter.setRoomGroup(roomGroup);
		// Adults and children are counted from the room text, so they always agree with roomGroup.
		int[] count = getChildAndAdultCount(getPeoleListByRooms(roomGroup));
		filter.setAdultCount(count[0]);
		filter.setChildCount(count[1]);
		filter.setMaxPrice(json.has("maxPrice") ? json.get("maxPrice").getAsInt() : 0);
		filter.setMinPrice(json.has("minPrice") ? json.get("minPrice").getAsInt() : 0);
		List<Integer> stars = new ArrayList<Integer>();
		String selectStar = json.has("selectStar") ? json.get("selectStar").getAsString() : null;
		if (!TextUtils.isEmpty(selectStar)) {
			for (String s : selectStar.split(",")) {
				// Non-numeric parts of the star list are skipped.
				if (isNumeric(s.trim())) {
					stars.add(Integer.parseInt(s.trim()));
				}
			}
		}
		filter.setSelectStar(stars);
		// One saved hotel filter per city: the old record is removed before the new one is
		// written.
		com.common.db.shareDb.bean.DBFilterBean old = com.synoria.db.FilterOperDb.getInstance().getRecord(filter.getCityId(), 2);
		if (old != null) {
			com.synoria.db.FilterOperDb.getInstance().delete(old.getId());
		}
		com.synoria.db.FilterOperDb.getInstance().insertFilterBean(filter);
	}

	/* ---------------- language and settings ---------------- */

	/** The locale of the app's language setting (0 Chinese, 1 English, 2 French); the system's when unset. */
	public static Locale getAppLocale() {
		switch (SettingUtil.getInstance().getLanguage()) {
		case 0:
			// 0, 1 and 2 are the indexes that setLanguage saves; getHotelLocale reads the same
			// codes from CommonApplication.currentLanguage.
			return Locale.SIMPLIFIED_CHINESE;
		case 1:
			return Locale.ENGLISH;
		case 2:
			return Locale.FRENCH;
		default:
			return Locale.getDefault();
		}
	}

	/** The app's resources in the given locale. */
	public static Resources getResource(Locale locale) {
		Configuration config = new Configuration(app().getResources().getConfiguration());
		config.setLocale(locale);
		// This is a separate context with its own configuration; the app's own resources keep
		// their language.
		return app().createConfigurationContext(config).getResources();
	}

	/** Puts the app's resources in the given locale. */
	@SuppressWarnings("deprecation")
	public static void resetLocale(Locale locale) {
		Resources res = app().getResources();
		Configuration config = res.getConfiguration();
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/**
	 * Applies the language setting: with no setting yet, the system language picks it (Chinese,
	 * French, else English). The language is then put into the resources, the engine and the
	 * file that the other apps read.
	 */
	@SuppressWarnings("deprecation")
	public static void setLanguage(Context context, boolean isConfigChange, boolean isUserChange) {
		int language = SettingUtil.getInstance().getLanguage();
		// An unset or out-of-range setting is replaced by the system language and saved, so it is
		// only worked out once.
		if (language < 0 || language >= Constant.LANGUAGE_LIST.length) {
			String sys = Locale.getDefault().getLanguage();
			// "zh" gives 0, "fr" gives 2, and anything else gives 1 (English).
			language = "zh".equals(sys) ? 0 : "fr".equals(sys) ? 2 : 1;
			SettingUtil.getInstance().saveLanguage(language);
		}
		CommonApplication.currentLanguage = language;
		// The default currency follows the language, so the language must be settled first.
		if (SettingUtil.getInstance().getCurrency() < 0) {
			// first start: the currency of the language (CNY, USD, EUR: indexes of currency_type)
			SettingUtil.getInstance().saveCurrency(language == 0 ? 0 : language == 2 ? 2 : 1);
		}
		Locale locale = getAppLocale();
		// Changing the default locale makes String.format and formatters without a locale follow
		// the app's language.
		Locale.setDefault(locale);
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
		// An Activity's resources and the application's are separate objects, and both need the
		// new locale.
		if (context != app()) {
			resetLocale(locale);
		}
		if (isUserChange) {
			final int lan = Constant.LANGUAGE_LIST[language];
			// Engine calls go through zorroHandler, and only once the engine is initialised.
			if (Constant.bInitNavSystem && SynoriaApplication.zorroHandler != null) {
				SynoriaApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						CTopWnd.setPrefValue(2, lan, false);
					}
				});
			}
		}
		try {
			// Written last, as the file the other apps of the family read with readLanguageFile.
			FileUtil.writeString(language + "", "language");
		} catch (Exception e) {
			Debuglog.e(TAG, "setLanguage: " + e);
		}
	}

	/** The language another app of the family wrote last; the setting when there is none. */
	public static int readLanguageFile() {
		try {
			String text = FileUtil.readString("language").toString().trim();
			if (text.length() > 0) {
				return Integer.parseInt(text);
			}
		} catch (Exception e) {
			Debuglog.e(TAG, "readLanguageFile: " + e);
		}
		// An empty or unreadable file falls back to this app's own setting.
		return SettingUtil.getInstance().getLanguage();
	}

	/** Takes the currency another app of the family wrote last. */
	public static void setCurrency() {
		try {
			String text = FileUtil.readString("currency").toString().trim();
			if (text.length() > 0) {
				int currency = Integer.parseInt(text);
				// The setting is saved only when it changes.
				if (currency != SettingUtil.getInstance().getCurrency()) {
					SettingUtil.getInstance().saveCurrency(currency);
				}
			}
		} catch (Exception e) {
			Debuglog.e(TAG, "setCurrency: " + e);
		}
	}

	/** Hands the saved settings (language, public transport types) to the engine. */
	public static void initSettingValue() {
		int language = SettingUtil.getInstance().getLanguage();
		if (language >= 0 && language < Constant.LANGUAGE_LIST.length) {
			CTopWnd.setPrefValue(2, Constant.LANGUAGE_LIST[language], false);
		}
		for (int i = 0; i < Constant.PATHOPT_PUB_SAVE_NAME.length; i++) {
			// Saved positions must index PATHOPT_PUB_ARRNAME[i]; PATHOPT_PUB_DEFAULT[i] is used
			// when nothing is saved.
			int pos = SettingUtil.getInstance().getRoutePlanOption(Constant.PATHOPT_PUB_SAVE_NAME[i], Constant.PATHOPT_PUB_DEFAULT[i]);
			CTopWnd.SetPathOption(5, Constant.PATHOPT_PUB_NAME[i], Constant.PATHOPT_PUB_ARRNAME[i][pos]);
		}
		CTopWnd.SetDayNight(SettingUtil.getInstance().isDayNight(), false);
	}

	/** Tells the engine whether the phone is charging. */
	public static void setPowerConnection() {
		// With a null receiver nothing is registered. The call only returns the last battery
		// broadcast, which may be null.
		Intent battery = app().registerReceiver(null, new android.content.IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// EXTRA_PLUGGED is 0 on battery and non-zero for any charger.
		final boolean plugged = battery != null && battery.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, 0) != 0;
		if (SynoriaApplication.zorroHandler != null) {
			SynoriaApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					CTopWnd.SetPowerConnect(plugged);
				}
			});
		}
	}

	/** Whether the car is in a tunnel: GPS is on but has lost its fix. */
	public static boolean getIsInTunnel() {
		// A position was found before, but GPS is on and there is no current fix.
		return isGpsEnable() && LocationService.bLocated && !SynoriaApplication.isPositionSuccess;
	}

	public static boolean isSynoriaTTSAvailable(Context context) {
		return com.common.download.DownloadTTSUtils.isSynoriaTTSAvailable(context);
	}

	/** Stops the location track test when it runs. */
	public static void closeTrackServise() {
		com.synoria.services.LocationTrackTestServise track = com.synoria.services.LocationTrackTestServise.getInstance();
		if (track != null) {
			track.closeTrackTest();
		}
	}

	/** Copies the POI type files shipped in the assets ("poitype/") to the data folder. */
	public static void copyPoiType() {
		try {
			// Every file is copied on each call, overwriting the one in the data folder.
			String[] names = app().getAssets().list("poitype");
			if (names == null) {
				return;
			}
			File dir = new File(DownloadMapUtils.getBasePackagePath(), "poitype");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			for (String name : names) {
				InputStream is = app().getAssets().open("poitype/" + name);
				OutputStream os = new FileOutputStream(new File(dir, name));
				byte[] buffer = new byte[8192];
				int n;
				while ((n = is.read(buffer)) > 0) {
					os.write(buffer, 0, n);
				}
				os.close();
				is.close();
			}
		} catch (Exception e) {
			Debuglog.e(TAG, "copyPoiType: " + e);
		}
	}

	/* ---------------- versions and map packages ---------------- */

	/**
	 * Fetches the server's version file (apk and map versions) into the app's zip folder, which
	 * is known before the start has found the maps' storage root (the splash fetches first).
	 */
	public static void setVersionCode(SetVersionCodeCallBack callBack) {
		DownloadMapUtils.setVersionCode(Utils.getZipPath(), callBack);
	}

	/** Whether the server offers a newer apk and asks to tell the user. */
	public static boolean isCheckNewVersion(Context context) {
		// Both the server's flag (1) and an apk version above this install's are needed.
		return CommonApplication.apkVersionInfo != null && CommonApplication.apkVersionInfo.getCheckNewVersion() == 1
				&& CommonApplication.apkVersionInfo.getApkVersion() > getVersionCode();
	}

	/** Marks that the new-version dialog is due when the server offers a newer apk. */
	public static void checkAppUpdate() {
		if (isCheckNewVersion(app())) {
			SynoriaApplication.isCheckVersion = true;
		}
	}

	/** Offers the update when the server has a newer apk. */
	public static void checkNewVersion(Activity activity) {
		if (VersionDef.SHOW_NEW_VERSION_DIALOG && isCheckNewVersion(activity) && !activity.isFinishing()) {
			DownloadMapUtils.showUpdateApkDialog(activity);
		}
	}

	/** Tells the user when a downloaded map has a newer version on the server. */
	public static void checkMapUpdate(Context context) {
		if (CommonApplication.apkVersionInfo == null || CommonApplication.apkVersionInfo.getMapVersionInfos() == null) {
			return;
		}
		List<Integer> downloaded = DownloadMapUtils.getDownloadedMaplist();
		for (com.common.beans.ApkVersionInfo.MapVersionInfo info : CommonApplication.apkVersionInfo.getMapVersionInfos()) {
			int serverVersion;
			try {
				// Map versions that don't parse as integers are skipped.
				serverVersion = Integer.parseInt(info.getPackageVersion().trim());
			} catch (Exception e) {
				continue;
			}
			if (downloaded.contains(info.getMapId())
					&& serverVersion > DownloadMapUtils.getNativeMapVersion(info.getMapId())) {
				ToastUtils.showToast(context, R.string.sMapUpdateAvailable);
				// At most one toast, for the first outdated map.
				return;
			}
		}
	}

	/**
	 * After the app was upgraded from lastVersionCode: downloaded maps older than the oldest map
	 * version this app reads are listed for removal.
	 */
	public static void checkDownloadedMapVersion(int lastVersionCode) {
		int min = SettingUtil.getInstance().getMinMapVersion();
		for (Integer mapId : DownloadMapUtils.getDownloadedMaplist()) {
			// A map already listed is not added twice.
			if (DownloadMapUtils.getNativeMapVersion(mapId) < min && !SynoriaApplication.deleteMapList.contains(mapId)) {
				SynoriaApplication.deleteMapList.add(mapId);
			}
		}
	}

	/** Opens the system installer for the downloaded apk. */
	public static void installApk(String apkPath, Context context) {
		File apk = new File(apkPath);
		if (!apk.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static List<Integer> GetDownloadedMaplist() {
		return DownloadMapUtils.getDownloadedMaplist();
	}

	public static boolean IsMapDownloaded(int packageId) {
		return DownloadMapUtils.getDownloadedMaplist().contains(packageId);
	}

	/** The map package under the car's position. */
	public static int GetCurrentGPSPackageId() {
		MPoint pt = CTopWnd.GetCarPosition();
		// 0 when the engine has no car position.
		return pt == null ? 0 : CTopWnd.GetPackageIdByPt(pt.x, pt.y);
	}

	/** Makes the package the current map: the engine enables it and the map centre moves there. */
	public static void SetCurrentPackageId(final int packageId) {
		// Ids of 0 or less are ignored, as is any call before the engine's handler exists.
		if (packageId <= 0 || SynoriaApplication.zorroHandler == null) {
			return;
		}
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.EnableOtherMap(packageId);
			}
		});
	}

	/** Moves the map centre to the point (longitude, latitude); true once the move is on its way. */
	public static boolean sendChangeMapCenterEvent(final double x, final double y, final boolean apply) {
		if (SynoriaApplication.zorroHandler == null) {
			return false;
		}
		// false when the handler is missing or refuses the post; true does not mean the move has
		// run yet. Coordinates are narrowed to float for the engine.
		return SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.OnMapMoveTo((float) x, (float) y);
				if (apply) {
					CTopWnd.Apply();
				}
			}
		});
	}

	/** Sends the first position of this start to the server once the user is logged in. */
	public static void sendUserFirstLocation(Context context) {
		long userId = SettingUtil.getInstance().getUserId();
		// A logged-in user and a known position are both needed; otherwise nothing is sent.
		if (userId <= 0 || !LocationService.bLocated) {
			return;
		}
		MPoint pt = LocationService.ptLocated;
		com.synoria.taxi.logic.PositionLogic.SendMyShiftPosition(pt.x, pt.y, 0, 0, false,
				CTopWnd.GetCountryLongIDByCarPosition(), CTopWnd.GetCityIdByPosition(pt.x, pt.y), false);
	}

	/* ---------------- POI types, countries and boobuz pictures ---------------- */

	/** The icon "z_" + type + suffix ("_w" for the night one); the plain POI icon when missing. */
	public static int getPoiTypeImgId(Resources res, int type, String packageName, String suffix) {
		// The lookup tries the icon with its suffix, then the type's plain icon, then z_poi_image,
		// so a missing night icon falls back to the day one. Type 12 with "_w" tries z_12_w, then
		// z_12, then z_poi_image.
		int id = res.getIdentifier("z_" + type + (suffix == null ? "" : suffix), "drawable", packageName);
		if (id == 0) {
			id = res.getIdentifier("z_" + type, "drawable", packageName);
		}
		return id != 0 ? id : R.drawable.z_poi_image;
	}

	/** As above with 0 for the day icon and 1 for the night icon. */
	public static int getPoiTypeImgId(Resources res, int type, String packageName, int night) {
		return getPoiTypeImgId(res, type, packageName, night == 1 ? "_w" : "");
	}

	/** The icon of a type with its sub-icon ("z_" + type + "_" + iconName + suffix), else the type's. */
	public static int getPoiTypeWithSubImgId(Resources res, int type, String iconName, String packageName, String suffix) {
		if (!TextUtils.isEmpty(iconName)) {
			// The icon name loses its folder and extension and is lowercased, as resource names
			// are.
			int id = res.getIdentifier("z_" + type + "_" + cutPicName(iconName).toLowerCase(Locale.ENGLISH) + (suffix == null ? "" : suffix),
					"drawable", packageName);
			if (id != 0) {
				return id;
			}
		}
		return getPoiTypeImgId(res, type, packageName, suffix);
	}

	/** The name of a POI type: the string "s" + type; 0 when there is none. */
	public static int getPoiTypeTextId(Resources res, int type, String packageName) {
		return res.getIdentifier("s" + type, "string", packageName);
	}

	public static int getPoiTypeTextId(Resources res, String type, String packageName) {
		return res.getIdentifier("s" + type, "string", packageName);
	}

	/** The name of a country: the string "sCountry_" + id; "Country" when there is none. */
	public static int getCountryNameTextId(Resources res, int countryId, String packageName) {
		int id = res.getIdentifier("sCountry_" + countryId, "string", packageName);
		// An unknown id falls back to the generic string rather than 0.
		return id != 0 ? id : R.string.sCountry;
	}

	/** The name of a boobuz profile type: the string "sBoobuzProfile" + type. */
	public static int getBoobuzProfileTextId(Resources res, int profileType, String packageName) {
		int id = res.getIdentifier("sBoobuzProfile" + profileType, "string", packageName);
		return id != 0 ? id : R.string.sBoobuzProfile0;
	}

	/** The drawable name of a user's hat at a level (see Constant.GetBoobuzHatByMile). */
	public static String getBoobuzHatPic(boolean male, int level) {
		return (male ? "boobuz_hat_man_" : "boobuz_hat_woman_") + level;
	}

	public static int getBoobuzHatPicRes(Resources res, boolean male, int level) {
		int id = res.getIdentifier(getBoobuzHatPic(male, level), "drawable", app().getPackageName());
		return id != 0 ? id : (male ? R.drawable.icon_male : R.drawable.icon_female);
	}

	/* ---------------- users ---------------- */

	/** Names and photos of users seen lately, by user id. */
	private static final Map<Long, String[]> userInfoCache = new java.util.HashMap<Long, String[]>();

	/** Keeps a user's name and photo address for fillUserInfo. */
	public static void updateUserInfo(long userId, String nickName, String imageUrl) {
		// Access is guarded because the server callback may update the cache while a screen reads
		// it.
		synchronized (userInfoCache) {
			userInfoCache.put(userId, new String[] {nickName, imageUrl});
		}
	}

	/**
	 * Shows a user's name and photo in the views (either may be null) and hands them to the
	 * callback; they are asked from the server when not known yet.
	 */
	public static void fillUserInfo(final Context context, final long userId, final TextView nameView,
			final ImageView photoView, final SetUserInfoCallBack callBack) {
		String[] info;
		synchronized (userInfoCache) {
			info = userInfoCache.get(userId);
		}
		// A known user is shown at once, without a request.
		if (info != null) {
			showUserInfo(context, userId, info[0], info[1], nameView, photoView, callBack);
			return;
		}
		HttpServicesImp.getInstance().getUserPhotoAndNameById(userId, new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				// On failure, or when the request reports no success, the views stay as they were
				// and the callback is not called.
				if (!isSuccess) {
					return;
				}
				try {
					org.json.JSONObject json = new org.json.JSONObject(result);
					String nickName = json.optString("nickName");
					String image = json.optString("image");
					// Empty names or photos from the server are cached too, so that user is not
					// requested again.
					updateUserInfo(userId, nickName, image);
					showUserInfo(context, userId, nickName, image, nameView, photoView, callBack);
				} catch (org.json.JSONException e) {
					Debuglog.e(TAG, "fillUserInfo: " + e);
				}
			}

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
				Debuglog.e(TAG, "fillUserInfo " + userId + ": " + msg);
			}
		});
	}

	private static void showUserInfo(Context context, long userId, String nickName, String image, TextView nameView,
			ImageView photoView, SetUserInfoCallBack callBack) {
		if (nameView != null) {
			nameView.setText(nickName);
		}
		// An empty photo address leaves the view's current picture.
		if (photoView != null && !TextUtils.isEmpty(image)) {
			configUserBitmap(context).display(photoView, image);
		}
		if (callBack != null) {
			callBack.setUserInfo(nickName, image, userId);
		}
	}

	/** Whether the user has a profile photo. */
	public static boolean isHaveHeader() {
		return !TextUtils.isEmpty(SettingUtil.getInstance().getUserImgUrl());
	}

	/** Whether the user's boobuz page is filled in, so its settings can be shown. */
	public static boolean isVisible() {
		return SettingUtil.getInstance().getBoobuzFilled();
	}

	/**
	 * The page of the login screen a logged-in user still has to fill in: 2 the photo, 3 the
	 * boobuz page; 0 when all is done.
	 */
	public static int getGuidePosition2() {
		// The photo comes before the boobuz page, so page 2 is asked for first.
		if (!isHaveHeader()) {
			return 2;
		}
		if (!SettingUtil.getInstance().getBoobuzFilled()) {
			return 3;
		}
		return 0;
	}

	/**
	 * Whether the user may go on: logged in with a filled-in page. Otherwise the login screen
	 * opens at the page still to do, and false comes back.
	 */
	public static boolean guide(Context context) {
		// A user who is not logged in gets the login screen at page 0.
		int pos = SettingUtil.getInstance().loginSuccess() > 0 ? getGuidePosition2() : 0;
		if (SettingUtil.getInstance().loginSuccess() > 0 && pos == 0) {
			return true;
		}
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("showPos", pos);
		// Starting an activity from a context that is not an Activity needs NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return false;
	}

	/** Opens the user's own boobuz page in the login screen. */
	public static void jumpToPersonalPage(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("showPos", SettingUtil.getInstance().loginSuccess() > 0 ? 3 : 0);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Checks what sending a photo or text needs: a login, a profile photo, the user's agreement
	 * to the rules. The callback hears true when all is there; otherwise the user is led to it.
	 */
	public static void sendRule(final Activity activity, boolean bLogin, boolean bUserPhoto, boolean bAgree,
			final SendPhotoUtils.RuleCallBack callBack) {
		// Each failed check leads the user to what is missing and answers false at once; only the
		// agreement step waits for the dialog.
		if (bLogin && SettingUtil.getInstance().loginSuccess() <= 0) {
			guide(activity);
			callBack.callback(false);
			return;
		}
		if (bUserPhoto && !isHaveHeader()) {
			guide(activity);
			callBack.callback(false);
			return;
		}
		if (bAgree) {
			// The answer comes only from one of the two buttons.
			new android.app.AlertDialog.Builder(activity)
					.setMessage(R.string.sAlertAgreeTerms)
					.setPositiveButton(R.string.sOK, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(android.content.DialogInterface dialog, int which) {
							callBack.callback(true);
						}
					})
					.setNegativeButton(R.string.sCancel, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(android.content.DialogInterface dialog, int which) {
							callBack.callback(false);
						}
					}).show();
			return;
		}
		callBack.callback(true);
	}

	/** A review may be written within this distance of the place, in metres. */
	private static final float REVIEW_MAX_DISTANCE = 1000f;

	/** Whether the user is near enough to the place to review it. */
	public static boolean isSendReview(Context context, InfoBarItem item) {
		if (item == null || !LocationService.bLocated) {
			return false;
		}
		MPoint pt = LocationService.ptLocated;
		// The limit is inclusive: exactly 1000 m still allows a review.
		return CalMeterDist(pt.x, pt.y, (float) item.m_fx, (float) item.m_fy) <= REVIEW_MAX_DISTANCE;
	}

	/** A breakdown of the five star ranks as bars (the view with id score_layout inside). */
	public static View getScoreView(Context context, int rank1, int rank2, int rank3, int rank4, int rank5, boolean clickable) {
		// Rows run from five stars down to one.
		int[] ranks = {rank5, rank4, rank3, rank2, rank1};
		int total = rank1 + rank2 + rank3 + rank4 + rank5;
		android.widget.LinearLayout root = new android.widget.LinearLayout(context);
		android.widget.LinearLayout layout = new android.widget.LinearLayout(context);
		layout.setId(com.synoria.buz.R.id.score_layout);
		layout.setOrientation(android.widget.LinearLayout.VERTICAL);
		for (int i = 0; i < ranks.length; i++) {
			android.widget.LinearLayout row = new android.widget.LinearLayout(context);
			row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
			TextView star = new TextView(context);
			star.setText((5 - i) + "\u2605");
			row.addView(star);
			ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			// max is kept at least 1, so with no ratings the bars stay empty.
			bar.setMax(total > 0 ? total : 1);
			bar.setProgress(ranks[i]);
			row.addView(bar, new android.widget.LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			TextView count = new TextView(context);
			count.setText(" " + ranks[i]);
			row.addView(count);
			layout.addView(row);
		}
		root.addView(layout, new android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		root.setClickable(clickable);
		return root;
	}

	/* ---------------- jumps to other screens ---------------- */

	private static void startMap(Context context, InfoBarItem item, List<InfoBarItem> items) {
		Intent intent = new Intent(context, MapActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.setAction("search_result");
		intent.putExtra("isShowFullPoi", true);
		intent.putExtra("InfoBarItem", item);
		intent.putExtra("InfoBarList", (Serializable) items);
		intent.putExtra("mode", 1);
		intent.putExtra("poiHighLight", 1);
		context.startActivity(intent);
	}

	/** The boobuz card of a user, from the engine. */
	private static InfoBarItem boobuzItem(long userId) {
		SearchResultItem result = CTopWnd.GetBoobuzInfoByUserId(userId);
		InfoBarItem item = PoiLogic.getInstance().searchResult2Inforbar(result, userId, "");
		// This reads from CTopWnd, so it runs on the engine's thread.
		item.isBoobuz = true;
		item.m_OrigPoitype = Constant.POI_TYPE_BOOBUZ;
		item.m_lBoobuzUserId = userId;
		item.isMineBoobuz = userId == SettingUtil.getInstance().getUserId();
		return item;
	}

	/**
	 * Shows the users' boobuz cards on the map, starting at curUserId. Another user's page needs
	 * a login (needLogin) and the user's own filled-in page (needFilled).
	 */
	public static void jump2BoobuzPage(final Context context, final List<Long> userIds, final long curUserId,
			boolean needLogin, boolean needFilled) {
		long myId = SettingUtil.getInstance().getUserId();
		if (needLogin && SettingUtil.getInstance().loginSuccess() <= 0) {
			showToast(R.string.sFriendLogin);
			return;
		}
		if (needFilled && curUserId != myId && !SettingUtil.getInstance().getBoobuzFilled()) {
			showToast(R.string.sCompleteBoobuzPage);
			return;
		}
		// The cards are built on the engine's thread, and the map is started from there once they
		// are ready. zorroHandler must exist.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				InfoBarItem current = boobuzItem(curUserId);
				List<InfoBarItem> items = new LinkedList<InfoBarItem>();
				if (userIds != null) {
					for (Long id : userIds) {
						// The current user's card is reused, so the list holds the same card that
						// startMap opens at.
						items.add(id == curUserId ? current : boobuzItem(id));
					}
				}
				// A curUserId that is not in userIds is put first.
				if (!items.contains(current)) {
					items.add(0, current);
				}
				startMap(context, current, items);
			}
		});
	}

	public static void jump2BoobuzPage(Context context, long userId, boolean needFilled) {
		List<Long> ids = new ArrayList<Long>();
		ids.add(userId);
		// This form always requires a login.
		jump2BoobuzPage(context, ids, userId, true, needFilled);
	}

	public static void jump2BoobuzPage(Context context, long userId) {
		jump2BoobuzPage(context, userId, true);
	}

	/** The jump that another app of the family asked for: the boobuz card of its current user. */
	public static void jump2BoobuzPage(Context context, com.common.beans.AppJumpInfoBean jumpInfo) {
		List<Long> ids = new ArrayList<Long>();
		ids.add(jumpInfo.getCurrentId());
		// A jump from another app needs neither a login nor a filled-in page.
		jump2BoobuzPage(context, ids, jumpInfo.getCurrentId(), false, false);
	}

	/** Shows a world snapshot (a place with its photos) on the map. */
	public static void jump2SnapshotPage(Context context, long objId, int objType, double x, double y, String name,
			boolean hasPhotos) {
		InfoBarItem item = new InfoBarItem();
		item.m_OrigPoitype = Constant.POI_TYPE_SNAPSHOT;
		item.snapShotId = objId;
		item.m_fx = x;
		item.m_fy = y;
		item.m_strResultText = name;
		item.m_strSimpleName = name;
		item.isCacheSnapShot = hasPhotos;
		List<InfoBarItem> items = new LinkedList<InfoBarItem>();
		items.add(item);
		startMap(context, item, items);
	}

	/** Flies over the city's landmarks from the one at position. */
	public static void jump2VirtualCity(Context context, List<HeliVisitBean> landmarks, int position) {
		Intent intent = new Intent(context, MapActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.setAction("virtual_city");
		intent.putExtra("heliVisitBeanList", (Serializable) landmarks);
		intent.putExtra("position", position);
		// The engine is told the first landmark before the map opens. An invalid position sends no
		// landmark, but the map still opens.
		if (landmarks != null && position >= 0 && position < landmarks.size()) {
			final String name = landmarks.get(position).getLandMarkName();
			SynoriaApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					CTopWnd.SetPriorityLandmark(name);
				}
			});
		}
		context.startActivity(intent);
	}

	/** As jump2VirtualCity from the list of more landmarks, where position is the landmark's own. */
	public static void jump2VirtualCityFromMore(Context context, List<HeliVisitBean> landmarks, int originalPosition,
			boolean fromMore) {
		int pos = 0;
		if (landmarks != null) {
			for (int i = 0; i < landmarks.size(); i++) {
				// Falls back to the first landmark when none has this originalPosition.
				if (landmarks.get(i).getOriginalPosition() == originalPosition) {
					pos = i;
					break;
				}
			}
		}
		jump2VirtualCity(context, landmarks, pos);
	}

	/** The page that explains the boobuz gift on tours. */
	public static void jump2BoobuzGiftInstruction(Context context, boolean fromProduct) {
		openWebPage(context, VersionDef.SERVICEURL + "gift/boobuzGift.html?lang=" + Constant.LANGUAGE_LIST_STR[safeLanguage()]);
	}

	/** The page that explains the boobuz gift on hotels and sharing. */
	public static void jump2BoobuzSharingGiftInstruction(Context context, boolean fromProduct) {
		openWebPage(context, VersionDef.SERVICEURL + "gift/boobuzSharingGift.html?lang=" + Constant.LANGUAGE_LIST_STR[safeLanguage()]);
	}

	private static int safeLanguage() {
		int lan = SettingUtil.getInstance().getLanguage();
		// English (1) when the setting is out of range.
		return lan >= 0 && lan < Constant.LANGUAGE_LIST_STR.length ? lan : 1;
	}

	private static void openWebPage(Context context, String url) {
		Intent intent = new Intent(context, WebViewActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	/* ---------------- sharing ---------------- */

	/** Shares text (and a picture file when given) through the system's share sheet. */
	public static void shareMsg(Context context, String title, String subject, String text, String imagePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The picture is attached only when its file exists; otherwise the share is plain text.
		if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
			intent.setType("text/plain");
		} else {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(intent, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	/** Shares the text through the system's share sheet. */
	public static void SimpleShare(Activity activity, String text) {
		shareMsg(activity, activity.getString(R.string.sShare), "", text, null);
	}

	/** Shares a place: its name, its address and where it lies. */
	public static void sharePoi(Context context, InfoBarItem item) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(item.m_strResultText)) {
			sb.append(item.m_strResultText);
		}
		if (!TextUtils.isEmpty(item.address)) {
			sb.append('\n').append(item.address);
		}
		// Latitude (m_fy) comes before longitude (m_fx) in the query. Six decimals is about 0.1 m.
		sb.append('\n').append(String.format(Locale.ENGLISH, "https://maps.google.com/?q=%.6f,%.6f", item.m_fy, item.m_fx));
		shareMsg(context, context.getString(R.string.sShare), item.m_strResultText, sb.toString(), null);
	}

	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	/**
	 * Shares text to WeChat: scene 0 a chat, 1 the friends' timeline. A toast tells when
	 * WeChat is not installed.
	 */
	public static void wechatShare(Context context, String text, int scene) {
		// Constant.bShareWechatFriends is set even when the app is missing and nothing is shared.
		Constant.bShareWechatFriends = scene == 1;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setComponent(new ComponentName(WECHAT_PACKAGE, scene == 1 ? "com.tencent.mm.ui.tools.ShareToTimeLineUI"
				: "com.tencent.mm.ui.tools.ShareImgUI"));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// resolveActivity gives null when the named component is not installed.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			showToast(R.string.sNoWechat);
			return;
		}
		context.startActivity(intent);
	}

	/** Shares the app to WeChat. */
	public static void wechatShare(Activity activity, int scene) {
		wechatShare(activity, activity.getString(R.string.sharetext_buzz), scene);
	}

	/** Shares a web page to WeChat: its title, description and address. */
	public static void wechatShareWeb(Context context, int scene, String url, String title, String description, int thumbRes) {
		wechatShareWeb(context, scene, url, title, description, (Bitmap) null);
	}

	public static void wechatShareWeb(Context context, int scene, String url, String title, String description, Bitmap thumb) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(title)) {
			sb.append(title).append('\n');
		}
		if (!TextUtils.isEmpty(description)) {
			sb.append(description).append('\n');
		}
		// The title and description lines come first and the address last.
		sb.append(url);
		wechatShare(context, sb.toString(), scene);
	}
}
