/*
 * Works out, once per construction, the app's variant, version and the folders holding its data
 * and configuration from the package name and the device's storage volumes. The constructor reads
 * the package name (or uses the one passed in), derives the type, map code and SD folder name, and
 * lets StorageManager list the volumes. It then starts a background thread that deletes a previous
 * storage location, and searches the volumes for a folder holding data. When no folder is found it
 * may create folders or fall back to primary external storage, and in that case it rewrites the
 * static StorageManager.count and paths that getDiskList later reads. The remaining methods are
 * getters and setters over these results.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.ChangeStorageActivity;
import com.synoria.worldlist.cityinfo.FileUtils;

import java.io.File;
import java.lang.reflect.Method;

public class AppVersionInfo {
    private static final String TAG = "AppVersionInfo";

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TEST = 1;
    public static final int TYPE_CNSDCARD = 2;
    public static final int TYPE_CNTRAVELLER = 3;
    public static final int TYPE_GOOGLEPLAY = 4;
    public static final int TYPE_PREMIUM = 5;
    public static final int TYPE_FOREIGNSDCARD = 6;

    public static final int BILLING_PROVIDER_NONEED = 0;
    public static final int BILLING_PROVIDER_GOOGLEPLAY = 1;
    public static final int BILLING_PROVIDER_CHINESE = 2;
    public static final int BILLING_PROVIDER_PAYPAL = 3;

    /**
     * Either the caller-supplied package name or the one from Utils.getPackageName; it is used for
     * the variant split and for every app-folder path.
     */
    private String mPackageName = null;

    private String mAppName = null;
    private String mAppVersionName = null;
    private int mAppVersionCode = 0;
    private int mAppType = TYPE_UNKNOWN;

    private String mSDDataFolderName = null;
    private int mMapCode = -1;

    private String mDataPath = null;
    private String mConfigPath = null;

    /**
     * True once a data folder is confirmed by checkDataState, or when a non-world-list build
     * creates its folder; it can also be changed through setDataState.
     */
    private boolean mHasData = false;

    /**
     * True only when the constructor received an explicit package name.
     */
    private boolean mIsWorldListVer = false;

    public AppVersionInfo(final Activity activity, String packageName, String appName) {
        try {
            // A non-null packageName marks a world-list build: both names come from the caller,
            // and the storage search below uses a single app folder instead of scanning the
            // volumes.
            if(packageName != null) {
                mPackageName = packageName;
                mAppName = appName;
                mIsWorldListVer = true;
            } else {
                mPackageName = Utils.getPackageName(activity);
                mAppName = "erlinyou旅图";
                mIsWorldListVer = false;
            }
            // Version info is always read for the activity's own package, even when a different
            // packageName was passed. If the lookup fails, the version name stays null and the
            // version code stays 0.
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            mAppVersionName = pi.versionName;
            mAppVersionCode = Utils.getVersionCode(activity);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Only a four-part package name is read as a variant; part 3 gives the type and part 2
        // gives the map code and the SD folder suffix. Any other shape becomes TYPE_TEST with
        // folder "synoria".
        String pn[] = mPackageName.split("\\.");
        if(pn.length != 4) {
            mAppType = TYPE_TEST;
            mSDDataFolderName = "synoria";
            mMapCode = -1;
        } else {
            if(pn[3].equals("sd")) {
                mAppType = TYPE_CNSDCARD;
                mSDDataFolderName = "synoria_" + pn[2].toUpperCase() + "_SD";
            } else if(pn[3].equals("viewer")){
                mAppType = TYPE_GOOGLEPLAY;
                mSDDataFolderName = "";
            } else if(pn[3].equals("chinese")){
                mAppType = TYPE_CNTRAVELLER;
                mSDDataFolderName = "";
            } else if(pn[3].equals("premium")){
                mAppType = TYPE_PREMIUM;
                mSDDataFolderName = "";
            } else {
                mAppType = TYPE_UNKNOWN;
                mSDDataFolderName = "";
            }

            // The second dotted segment is mapped to a map code for every four-part name, whatever
            // the variant.
            mMapCode = MapCode.getAPKMapCode(pn[2]);
        }

        //设备多外存适配
        StorageManager.determineStorageOptions(activity);
        //之前设定的存储位置和本次要设定的存储位置不一样，可以删除之前的存储位置
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A non-empty record means the storage location was changed earlier.
                // inside2Outside deletes the app folder under paths[1], and outside2Inside deletes
                // the one under paths[0]. The record is cleared only after a deletion is
                // attempted, so an unmatched record stays stored.
                String changeInfo = SettingUtil.getInstance().getChangeStroageInfo();
                if (!TextUtils.isEmpty(changeInfo)) {
                    String deletePath = "";
                    if (changeInfo.equals(ChangeStorageActivity.inside2Outside)) {
                        if (StorageManager.paths != null && StorageManager.paths.length > 1) {
                            deletePath = StorageManager.paths[1];
                        }
                    } else if (changeInfo.equals(ChangeStorageActivity.outside2Inside)) {
                        if (StorageManager.paths != null && StorageManager.paths.length != 0) {
                            deletePath = StorageManager.paths[0];
                        }
                    }

                    if (!TextUtils.isEmpty(deletePath)) {
                        if (!TextUtils.isEmpty(activity.getPackageName())) {
                            deletePath = deletePath + "/Android/data/" + Utils.getPackageName(activity) + "/";
                            FileUtils.deleteDirectory(deletePath);
                            SettingUtil.getInstance().putChangeStorageInfo("");
                        }
                    }
                }
            }
        }).start();
        // SD-card variants look for data in a named folder directly under each volume root, while
        // the others use the per-app folder.
        if(mAppType == TYPE_CNSDCARD || mAppType == TYPE_FOREIGNSDCARD) {
            //SD卡统一路径
            for(int i=0; i<StorageManager.count; i++) {
                String strPath = StorageManager.paths[i] + File.separator + mSDDataFolderName;
                // The first volume whose folder passes checkDataState wins, and the search stops
                // there.
                if(checkDataState(strPath)) {
                    mDataPath = strPath;
                    mConfigPath = Utils.getAppFolder(StorageManager.paths[i], mPackageName);
                    mHasData = true;
                    break;
                }
            }

            if(mHasData == false) {
                //再检查下通用SD卡路径
                String commPaths[] = Utils.getCommonSDCardPaths();
                // This loop has no break, so when several common paths hold data, the last one
                // wins.
                for(int i=0; i<commPaths.length; i++) {
                    String strPath = commPaths[i] + File.separator + mSDDataFolderName;
                    if(checkDataState(strPath)) {
                        mDataPath = strPath;
                        mConfigPath = Utils.getAppFolder(commPaths[i], mPackageName);
                        mHasData = true;
                    }
                }
            }

            if(mHasData) {
                File folderInfo = new File(mConfigPath);
                if(!folderInfo.exists()) {//如果没有私有层目录,创建
                    // getExternalFilesDir is called so the platform creates the app's private
                    // external directory before mkdirs is tried.
                    activity.getExternalFilesDir(null);
                    boolean result = false;
                    if(!folderInfo.exists()) {
                        result = folderInfo.mkdirs();
                        if(!result) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                try {
                                    // Any exception from the reflective lookup or call is printed,
                                    // and the flow continues to the existence check below.
                                    Method me = this.getClass().getMethod("getExternalCacheDirs");
                                    File files[] = (File[])me.invoke(activity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    if(!folderInfo.exists()) {
                        //再创建下私有层目录
                        File extDir = activity.getExternalFilesDir(null);
                        String pathNew = (extDir != null) ? extDir.getAbsolutePath() : "";
                        if(pathNew.endsWith("files")) {
                            // Removes "/files" (six characters). For example,
                            // ".../Android/data/pkg/files" becomes ".../Android/data/pkg", and
                            // that folder is used only if it exists; otherwise the config path is
                            // null.
                            pathNew = pathNew.substring(0, pathNew.length() - 6);
                        }
                        File fileRoot = new File(pathNew);
                        if (fileRoot.exists()) {
                            mConfigPath = pathNew;
                        } else {
                            mConfigPath = null;
                        }
                    }
                }
            } else {
                // With no data found, the first volume is assumed for both paths, and mHasData
                // stays false.
                if(StorageManager.paths.length > 0) {
                    mDataPath = StorageManager.paths[0] + File.separator + mSDDataFolderName;
                    mConfigPath = Utils.getAppFolder(StorageManager.paths[0], mPackageName);
                }
            }

            // For SD variants, the config path is finally replaced by the app-specific external
            // directory minus "/files" whenever that folder exists, overriding any value chosen
            // above.
            File extDir = activity.getExternalFilesDir(null);
            String pathNew = (extDir != null) ? extDir.getAbsolutePath() : "";
            if(pathNew.endsWith("files")) {
                pathNew = pathNew.substring(0, pathNew.length() - 6);
            }
            File fileRoot = new File(pathNew);
            if (fileRoot.exists()) {
                mConfigPath = pathNew;
            }
        } else {
            if(packageName == null) {
                // Each volume's app folder is checked in order. The first one with data is saved
                // as the selected index and as the storageDiskBoobuz setting.
                for (int i = 0; i < StorageManager.count; i++) {
                    String strPath = Utils.getAppFolder(StorageManager.paths[i], mPackageName);
                    if (checkDataState(strPath)) {
                        SettingUtil.getInstance().putSelectPos(i);
                        Utils.setConfig("storageDiskBoobuz",StorageManager.paths[i]);
                        mDataPath = strPath;
                        mConfigPath = strPath;
                        mHasData = true;
                        break;
                    }
                }
                if(mHasData == false) {
                    //再检查下通用SD卡路径
                    String commPaths[] = Utils.getCommonSDCardPaths();
                    for(int i=0; i<commPaths.length; i++) {
                        String strPath = Utils.getAppFolder(commPaths[i], mPackageName);
                        if(checkDataState(strPath)) {
                            mDataPath = strPath;
                            mConfigPath = strPath;
                            mHasData = true;
                        }
                    }
                }
            } else {
                String strPath = Utils.getAppFolder(mPackageName);
                if (checkDataState(strPath)) {
                    Utils.setConfig("storageDiskBoobuz",strPath);
                    mDataPath = strPath;
                    mConfigPath = strPath;
                    mHasData = true;
                }
            }

            // Nothing was found but at least one volume exists. The code tries to create the app
            // folder on every volume and counts a failed mkdirs as a problem.
            if(!mHasData && StorageManager.count > 0) {
                activity.getExternalFilesDir(null);
                boolean bReturn = false;
                for(int i=0; i<StorageManager.count; i++) {
                    File fileSel = new File(Utils.getAppFolder(StorageManager.paths[i], mPackageName));
                    if(!fileSel.exists()) {
                        if (!fileSel.mkdirs()) {
                            bReturn = true;
                        }
                    }
                }

                if(bReturn) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        try {
                            Method me = this.getClass().getMethod("getExternalCacheDirs");
                            File files[] = (File[])me.invoke(activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                bReturn = false;
                // If any volume's app folder is still missing, the shared list is cut to one entry
                // pointing at primary external storage, which changes what getDiskList returns
                // from then on.
                for(int i=0; i<StorageManager.count; i++) {
                    File fileSel = new File(Utils.getAppFolder(StorageManager.paths[i], mPackageName));
                    if(!fileSel.exists()) {
                        bReturn = true;
                    }
                }
                if(bReturn) {
                    //有些设备上用getExternalFilesDir没法创建目录，这里就改用getExternalStorageDirectory
                    StorageManager.count = 1;
                    StorageManager.paths[0] = Environment.getExternalStorageDirectory().getAbsolutePath();
                }

                // The data and config paths both become the app folder on the first volume. Only a
                // non-world-list build creates its folder here and is treated as having data.
                mDataPath = Utils.getAppFolder(StorageManager.paths[0], mPackageName);
                mConfigPath = mDataPath;
                Utils.setConfig("storageDiskBoobuz", StorageManager.paths[0]);
                if(packageName == null) {
                    Utils.createOFolder(mDataPath);
                    mHasData = true;
                }
            }
        }
    }

    private boolean checkDataState(String strDir) {
        // A folder counts as holding data only when it has a subdirectory named "0". For
        // "/sdcard/x", the code checks that "/sdcard/x/0" exists and is a directory.
        File fileCheck = new File(strDir + "/0");
        return fileCheck.exists() && fileCheck.isDirectory();
    }
    public String getPackageName() {
        return mPackageName;
    }
    public int getAppVersionCode() {
        return mAppVersionCode;
    }

    public String getAppVersionName() {
        return mAppVersionName;
    }

    public String getDataPath() {
        return mDataPath;
    }

    public void setDataPathRoot(String path) {
        // The config path is always the app folder under the new root. For the Chinese SD-card
        // type, data lives in the SD folder directly under the root; for every other type, data
        // and config share the app folder.
        mConfigPath = Utils.getAppFolder(path, mPackageName);
        mDataPath = (mAppType == TYPE_CNSDCARD) ? (path + File.separator + mSDDataFolderName) : mConfigPath;
    }

    public String getConfigPath() {
        return mConfigPath;
    }

    public int getMapCode() {
        return mMapCode;
    }

    public boolean getDataState() {
        return mHasData;
    }

    public void setDataState(boolean hasData) {
        mHasData = hasData;
    }

    public boolean isTrialVer() {
        // True for every type except TYPE_PREMIUM.
        return (mAppType == TYPE_TEST || mAppType != TYPE_PREMIUM);
    }

    public boolean isCnSdCardVer() {
        return (mAppType == TYPE_CNSDCARD);
    }
    public boolean isCnTravellerVer() {
        return (mAppType == TYPE_CNTRAVELLER);
    }

    public boolean isGooglePlayVer() {
        return (mAppType == TYPE_GOOGLEPLAY);
    }

    public  boolean isForeignSdCardVer() {
        return (mAppType == TYPE_FOREIGNSDCARD);
    }

    public String[] getDiskList() {
        String strReturn[];
        // When every slot is in use, the shared StorageManager.paths array itself is returned, so
        // changes to it are visible to StorageManager. Otherwise a new array holds only the first
        // count entries.
        if(StorageManager.count == StorageManager.paths.length) {
            strReturn = StorageManager.paths;
        } else {
            strReturn = new String[StorageManager.count];
            for (int i=0; i<strReturn.length; i++) {
                strReturn[i] = StorageManager.paths[i];
            }
        }
        return strReturn;
    }

    public boolean isWorldListVer() {
        return mIsWorldListVer;
    }

    public String getAppName() {
        return mAppName;
    }
}
