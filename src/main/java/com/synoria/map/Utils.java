/*
 * Gathers static helpers used across the app, all resolving the application context through
 * SynoriaApplication.getInstance() when none is passed. getBasePath derives the app folder from a
 * stored volume root or the external files folder, and subFolder creates the zip, temp and
 * personal folders on demand under it. post is the one HTTP path: requestUrl, UploadBytes and the
 * purchase server calls build their bodies and go through it. The price helpers share the tick
 * table chosen by the current currency, linking range bar thumb indices to prices and a
 * FilterConditionBean.
 */
package com.synoria.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.dorlanor.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.taxi.logic.PositionLogic.DownloadAvatarSuccess;
import com.synoria.utils.FileUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.VersionDef;
import com.synoria.views.RangeBar.RangeBar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * App-wide helpers: stored config values, app folders, network checks, logging, the price range
 * bar of the filter screens and the calls to the map purchase server.
 */
public class Utils {
    private static final String TAG = "Utils";
    private static final String CONFIG_PREFS = "config";

    /** Price ticks of the filter range bar; the last tick means "no upper limit". */
    private static final int[] PRICE_TICKS_CNY = {0, 100, 200, 300, 500, 800, 1000, 1500, 2000};
    private static final int[] PRICE_TICKS_OTHER = {0, 25, 50, 75, 100, 150, 200, 250, 300};

    private static Context appContext() {
        return SynoriaApplication.getInstance();
    }

    // ---- config values ----

    public static String getConfig(String key) {
        SharedPreferences sp = appContext().getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static void setConfig(String key, String value) {
        SharedPreferences sp = appContext().getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE);
        // commit writes synchronously and blocks the calling thread until the value is on disk.
        sp.edit().putString(key, value).commit();
    }

    // ---- package and device ----

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 stands for "unknown" when the package can't be looked up.
            return 0;
        }
    }

    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes from sign-extending, giving two lowercase
                // hex digits per byte and 32 characters in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // ---- folders ----

    /** The app's folder on one storage volume: root/Android/data/packageName. */
    public static String getAppFolder(String root, String packageName) {
        return root + "/Android/data/" + packageName;
    }

    /** The app's folder on the primary external storage. */
    public static String getAppFolder(String packageName) {
        return getAppFolder(Environment.getExternalStorageDirectory().getAbsolutePath(), packageName);
    }

    /** Mount points that phones commonly use for a removable card. */
    public static String[] getCommonSDCardPaths() {
        String[] candidates = {"/mnt/sdcard2", "/mnt/extSdCard", "/mnt/external_sd", "/storage/sdcard1",
                "/storage/extSdCard", "/storage/external_SD"};
        List<String> found = new ArrayList<String>();
        for (String path : candidates) {
            File file = new File(path);
            // Only directories that exist and are writable count, so the result can be empty.
            if (file.exists() && file.isDirectory() && file.canWrite()) {
                found.add(path);
            }
        }
        return found.toArray(new String[found.size()]);
    }

    /** Creates the data folder with its "0" sub folder, the marker that data is present. */
    public static void createOFolder(String dataPath) {
        // mkdirs also creates dataPath itself when it is missing.
        new File(dataPath + File.separator + "0").mkdirs();
    }

    public static void createAFolder(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /** Removes the French map files left in the data folder by older versions. */
    public static void deleteFrenchMap(String dataPath) {
        File[] files = new File(dataPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (name.startsWith("france") || name.startsWith("french")) {
                // Files and folders alike are matched by their lower-cased name prefix.
                // deleteDirectory empties a folder, then delete removes the entry.
                FileUtils.deleteDirectory(file.getAbsolutePath());
                file.delete();
            }
        }
    }

    /** Bytes free on the volume holding path, 0 when it can't be read. */
    public static long getAvailableSpaceBytes(String path) {
        try {
            StatFs statFs = new StatFs(path);
            // Block count times block size, in long arithmetic, so volumes over 2 GB don't
            // overflow.
            return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }

    private static String getBasePath() {
        Context context = appContext();
        // A root stored under this key takes precedence over the derived one.
        String root = getConfig("storageDiskBoobuz");
        if (TextUtils.isEmpty(root)) {
            // The volume that holds the app's external files folder.
            File dir = context.getExternalFilesDir(null);
            String path = (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
            int i = path.indexOf("/Android/data/");
            // Cuts the path before "/Android/data/", e.g.
            // "/storage/emulated/0/Android/data/pkg/files" gives "/storage/emulated/0". A path
            // without that part is kept whole.
            root = i > 0 ? path.substring(0, i) : path;
        }
        // The result always ends with a separator, which subFolder relies on when appending a
        // name.
        return getAppFolder(root, getPackageName(context)) + File.separator;
    }

    private static String subFolder(String name) {
        // The folder is created on every call, so callers get a path they can write to at once.
        String path = getBasePath() + name + File.separator;
        createAFolder(path);
        return path;
    }

    /** Folder for logs and zipped data. */
    public static String getZipPath() {
        return subFolder("zip");
    }

    /** Folder where downloads are unpacked before they are moved in place. */
    public static String getUnZipTempPath() {
        return subFolder("temp");
    }

    /** Folder of the user's own files (settings flags and parameter files). */
    public static String getPersonalPath() {
        return subFolder("personal");
    }

    // ---- network ----

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when there's no connectivity service or no active network; the callers below treat
        // both as offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkOK(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected() {
        return isNetworkOK(appContext());
    }

    public static boolean isWifiOk() {
        NetworkInfo info = activeNetwork(appContext());
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileOk() {
        NetworkInfo info = activeNetwork(appContext());
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Posts json to url and returns the answer, "" on any failure. */
    public static String requestUrl(String url, String json) {
        return post(url, json.getBytes(), "application/json");
    }

    public static void UploadBytes(String url, byte[] data) {
        post(url, data, "application/octet-stream");
    }

    private static String post(String url, byte[] body, String contentType) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", contentType);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();
            // Any status other than 200 returns "" without reading the body, the same value as a
            // network error.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            is.close();
            // The answer is decoded as UTF-8 whatever charset the server declares.
            return bos.toString("UTF-8");
        } catch (Exception e) {
            Log.d(TAG, "post " + url + ": " + e);
            return "";
        } finally {
            // The connection is disconnected on every path, including the early return and any
            // exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // ---- map purchase server ----

    /**
     * Sends the local expiry entries ("optionType:expireTime:days") to the purchase server and
     * returns its JSON answer, "" when the server can't be reached.
     */
    public static String updateLocalExpires(Context context, CTopWnd topWnd, String deviceId, String packageName,
                                            int versionCode, ArrayList<String> localExpires, int mapCode) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("deviceId", deviceId);
            obj.put("packageName", packageName);
            obj.put("versionCode", versionCode);
            obj.put("mapCode", mapCode);
            JSONArray expires = new JSONArray();
            for (String entry : localExpires) {
                // Each entry must have three colon-separated numbers. A malformed one throws, and
                // the whole call returns "" without sending anything.
                String[] parts = entry.split(":");
                JSONObject item = new JSONObject();
                item.put("optionType", Integer.parseInt(parts[0]));
                item.put("expiretime", Long.parseLong(parts[1]));
                item.put("days", Integer.parseInt(parts[2]));
                expires.put(item);
            }
            obj.put("data", expires);
            return requestUrl(VersionDef.MAPPURCHASEURL + "updateLocalExpires.do", obj.toString());
        } catch (Exception e) {
            return "";
        }
    }

    /** Asks the purchase server to extend optionType by days after a payment; "" on failure. */
    public static String updateServerExpires(Context context, CTopWnd topWnd, String deviceId, String packageName,
                                             int optionType, int days) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("deviceId", deviceId);
            obj.put("packageName", packageName);
            obj.put("optionType", optionType);
            obj.put("days", days);
            return requestUrl(VersionDef.MAPPURCHASEURL + "updateServerExpires.do", obj.toString());
        } catch (Exception e) {
            return "";
        }
    }

    // ---- logging ----

    public static void writeLog(String content, String fileName) {
        writeLog(content, fileName, getZipPath());
    }

    /** Appends one line to dir/fileName. */
    public static void writeLog(String content, String fileName, String dir) {
        try {
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            FileWriter writer = new FileWriter(new File(folder, fileName), true);
            writer.write(content + "\r\n");
            writer.close();
        } catch (Exception e) {
            Log.d(TAG, "writeLog: " + e);
        }
    }

    public static void logCatTime(String tag, String msg, long startTime, long endTime) {
        Log.d(tag, msg + " " + (endTime - startTime) + "ms");
    }

    // ---- images ----

    /** Gives the shared image loader its disk cache folder and placeholder images. */
    public static BitmapUtils configBitmapUtil(Context context, BitmapUtils bitmapUtils, boolean showLoading,
                                               String cachePath) {
        // A null loader is created with cachePath as its disk cache; a given one is reused and
        // only reconfigured.
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(context, cachePath);
        }
        if (showLoading) {
            bitmapUtils.configDefaultLoadingImage(R.drawable.poiphoto_loading);
        }
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.poiphoto_loading);
        return bitmapUtils;
    }

    /**
     * Saves each contact's avatar to its local photo path; listener hears of each user whose
     * avatar is on disk.
     */
    public static void saveBitmap(Context context, List<ContactBean> contacts, final DownloadAvatarSuccess listener) {
        if (contacts == null) {
            return;
        }
        for (ContactBean contact : contacts) {
            final long userId = contact.getUserId();
            String targetPath = FileUtils.getPath(userId, context);
            // With no URL nothing is downloaded. The listener still hears of users whose avatar
            // file is already on disk.
            if (TextUtils.isEmpty(contact.getAvatarUrl())) {
                if (listener != null && new File(targetPath).exists()) {
                    listener.downloadAvatarSuccess(userId);
                }
                continue;
            }
            // Downloads run asynchronously, so the listener may be called after this method
            // returns and in any order. userId is final so each callback reports its own contact.
            HttpServicesImp.getInstance().downloadAvatar(contact.getAvatarUrl(), targetPath,
                    new HttpServicesImp.HttpDownloadCallBack() {
                        @Override
                        public void onSuccess(Object object, boolean isOk) {
                            if (isOk && listener != null) {
                                listener.downloadAvatarSuccess(userId);
                            }
                        }

                        @Override
                        public void onFailure(HttpException exception, String msg) {
                        }
                    });
        }
    }

    // ---- location ----

    public static String getCurrentCity(Context context) {
        // "" when the engine has no position or finds no city name for it.
        MPoint point = CTopWnd.GetPosition();
        if (point == null) {
            return "";
        }
        String city = CTopWnd.GetCityNameByPosition(point.x, point.y);
        return city == null ? "" : city;
    }

    // ---- dialogs ----

    /**
     * Dialog asked for by the map engine. Closing it wakes the engine thread waiting on
     * CTopWnd.mDialogSyncLock and tells handler (1 for OK, 0 for cancel).
     */
    public static void showDialog(Activity activity, String title, String msg, boolean hasCancel, int option,
                                  final Handler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the dialog can only close through a button, and every way out goes
        // through closeDialog.
        builder.setTitle(title).setMessage(msg).setCancelable(false);
        builder.setPositiveButton(R.string.sConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeDialog(handler, 1);
            }
        });
        if (hasCancel) {
            builder.setNegativeButton(R.string.sCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closeDialog(handler, 0);
                }
            });
        }
        builder.show();
    }

    private static void closeDialog(Handler handler, int result) {
        // notifyAll must run while holding the lock's monitor, otherwise it throws
        // IllegalMonitorStateException. The handler message is sent after the waiting thread is
        // woken.
        synchronized (CTopWnd.mDialogSyncLock) {
            CTopWnd.mDialogSyncLock.notifyAll();
        }
        handler.sendEmptyMessage(result);
    }

    public static void showNotLocationDialog(Context context, String title, String msg) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(R.string.sConfirm, null).show();
    }

    // ---- price range bar of the filter screens ----

    private static int[] priceTicks() {
        // Currency 0 selects the first table, any other value the second.
        return SettingUtil.getInstance().getCurrency() == 0 ? PRICE_TICKS_CNY : PRICE_TICKS_OTHER;
    }

    public static RangeBar initRangeBar(RangeBar rangeBar) {
        rangeBar.setTickCount(priceTicks().length);
        return rangeBar;
    }

    /** Puts the thumbs at the two ends. */
    public static void initRangeBarRange(RangeBar rangeBar) {
        rangeBar.setThumbIndices(0, priceTicks().length - 1);
    }

    private static String priceText(int index) {
        int[] ticks = priceTicks();
        // The last tick and anything past it read with "+", e.g. index 8 gives "2000+" in the
        // first table, while index 3 gives "300".
        return index >= ticks.length - 1 ? ticks[ticks.length - 1] + "+" : String.valueOf(ticks[index]);
    }

    /** Shows the prices of the two thumbs and returns them as {min, max}. */
    public static List<Integer> showRangebar(TextView maxPriceTv, TextView minPriceTv, int leftThumbIndex,
                                             int rightThumbIndex) {
        int[] ticks = priceTicks();
        // Crossed or out-of-range thumbs return null and leave both texts unchanged, so callers
        // must check for null.
        if (leftThumbIndex < 0 || rightThumbIndex >= ticks.length || leftThumbIndex > rightThumbIndex) {
            return null;
        }
        minPriceTv.setText(priceText(leftThumbIndex));
        maxPriceTv.setText(priceText(rightThumbIndex));
        List<Integer> list = new ArrayList<Integer>();
        list.add(ticks[leftThumbIndex]);
        list.add(ticks[rightThumbIndex]);
        return list;
    }

    /**
     * Fits the bean's prices and thumbs to the current currency's ticks: a bean with no price set,
     * or prices from another currency, is reset to the whole range. Shows the max price.
     */
    public static FilterConditionBean getFilterBean(FilterConditionBean filterBean, TextView maxPriceTv) {
        int[] ticks = priceTicks();
        int left = indexOf(ticks, filterBean.getMinPrice());
        int right = indexOf(ticks, filterBean.getMaxPrice());
        // Prices from the other table give -1, e.g. 150 is not a tick in the first table. So a max
        // of 0 or crossed thumbs resets to the full range, here 0 and 2000.
        if (filterBean.getMaxPrice() == 0 || left < 0 || right < 0 || left > right) {
            left = 0;
            right = ticks.length - 1;
            filterBean.setMinPrice(ticks[left]);
            filterBean.setMaxPrice(ticks[right]);
        }
        filterBean.setThumbLeftIndex(left);
        filterBean.setThumbRightIndex(right);
        maxPriceTv.setText(priceText(right));
        return filterBean;
    }

    /**
     * Exact match only; a value between ticks returns -1, which getFilterBean treats as a reset.
     */
    private static int indexOf(int[] ticks, int value) {
        for (int i = 0; i < ticks.length; i++) {
            if (ticks[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
