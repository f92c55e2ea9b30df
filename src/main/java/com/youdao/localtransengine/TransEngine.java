/*
 * Wraps a native offline translation library behind a lazily created singleton. Packages are
 * subdirectories under a data path on external storage; trans checks offline authorization, picks
 * an "e2c" or "c2e" package from the requested or detected language, reinitializes the native
 * engine with it, and reads the translated text from a fixed byte buffer. Each query reports
 * success or failure through Stats. close calls native destroy and clears the opened flag.
 */
package com.youdao.localtransengine;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.sdk.app.Auth;
import com.youdao.sdk.app.Stats;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransEngine {
    /**
     * Created on first instance() call with no locking; all static helpers and callers share this
     * one object.
     */
    private static TransEngine instance = null;

    /**
     * Appended by plain string concatenation to the external storage root, so it needs its own
     * leading separator.
     */
    private static String mOffLineDataFile = "/Youdao/Translator/transdata/data/";

    private static final String TAG = "TransEngine";

    /**
     * Matches one or more characters in the common CJK ideograph block.
     */
    private Pattern PATTERN_CN = Pattern.compile("([\\u4e00-\\u9fa5]+)");

    private boolean mEngineOpened = false;

    static {
        // Runs when the class loads, so the native methods are bound before any instance exists.
        System.loadLibrary("localTransEngine");
    }

    public static TransEngine instance() {
        if (TransEngine.instance == null) {
            TransEngine.instance = new TransEngine();
        }
        return TransEngine.instance;
    }

    public static void setOffLineDataFile(String offLineDataFile) {
        TransEngine.mOffLineDataFile = offLineDataFile;
    }

    public boolean opened() {
        return mEngineOpened;
    }

    public void close() {
        TransEngine.instance().destroy();
        mEngineOpened = false;
    }

    private native int translatorPara(byte[] context, byte[] buf);

    private native int init(byte[] context, byte[] dataPath, int nameLen);

    private native int destroy();

    private native int checkData(byte[] context, byte[] buf);

    /**
     * Returns -1 when storage is not mounted or native init fails, 1 when no subdirectory named
     * type exists, and 0 once the native engine accepted the package.
     */
    public int init(String type) {
        byte[] path = TransEngine.getTranslateFile().getAbsolutePath().getBytes();
        boolean installed = false;
        List<String> packages = TransEngine.getInstalledOfflinePackages();
        if (packages == null)
            return -1;
        for (String p : packages) {
            if (p.equals(type)) {
                installed = true;
                break;
            }
        }
        if (!installed)
            return 1;
        // Passes the package name and the absolute data path as default-charset bytes, with a
        // fixed 500.
        if (TransEngine.instance().init(type.getBytes(), path, 500) == 0) {
            mEngineOpened = true;
            return 0;
        }
        return -1;
    }

    private static File getTranslateFile() {
        return new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + mOffLineDataFile);
    }

    /**
     * Returns null only when external storage is not mounted; an absent or unreadable directory
     * yields an empty list. Only directory names are collected, ignoring plain files.
     */
    public static List<String> getInstalledOfflinePackages() {
        List<String> packageList = new ArrayList<String>();
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return null;
        File dataDir = getTranslateFile();
        File[] files = dataDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    packageList.add(file.getName());
                }
            }
        }
        return packageList;
    }

    /**
     * Counts ASCII letters only; "ab1" has 2 of 3 letters, 2 > 1, so true, while an empty string
     * gives 0 > 0, false.
     */
    public boolean isEnSent(String text) {
        int count = text.length();
        int enCount = 0;
        for (int i = 0; i < count; i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
                enCount++;
        }
        return enCount > count / 2;
    }

    public boolean isCnSent(String text) {
        Matcher matcher = PATTERN_CN.matcher(text);
        return matcher.find();
    }

    /**
     * init runs on every call, so the native engine is reopened per query with the chosen package.
     */
    public String trans(Context context, String key, LanguageConvert convert) {
        String result = null;
        if (!Auth.isOfflineAuth()) {
            Log.e("ChDictor", "This application may be not init or authorized,please use YouDaoApplication init");
            return null;
        }
        int ret = -1;
        // In AUTO mode English is tested first; text that is neither mostly Latin letters nor
        // containing a CJK character leaves ret at -1 and returns null.
        if (convert == LanguageConvert.AUTO) {
            if (isEnSent(key)) {
                ret = TransEngine.instance().init("e2c");
            } else if (isCnSent(key)) {
                ret = TransEngine.instance().init("c2e");
            }
        } else if (convert == LanguageConvert.EN2CH) {
            ret = TransEngine.instance().init("e2c");
        } else if (convert == LanguageConvert.CH2EN) {
            ret = TransEngine.instance().init("c2e");
        }
        if (ret == 0) {
            // The native call writes at most this buffer and returns the byte count; a count below
            // 1 is treated as failure.
            byte[] buff = new byte[500];
            int state = TransEngine.instance().translatorPara(key.getBytes(), buff);
            if (state < 1) {
                Stats.doOtherStatistics("querysdk_translate", key, "failed");
            } else {
                // Decoded with the platform default charset, matching how key was encoded above.
                String res = new String(buff, 0, state);

                if (TextUtils.isEmpty(res)) {
                    Stats.doOtherStatistics("querysdk_translate", key, "failed");
                } else {
                    Stats.doOtherStatistics("querysdk_translate", key, "successed");
                    result = res;
                }
            }
        }
        return result;
    }

}
