/*
 * Looks up English words in an offline dictionary held by a native library and turns the raw entry
 * into a WordDetail. A single static open status is shared by every caller. Both init and lookUp
 * open the dictionary lazily under a class lock, using double-checked tests, and retry on each
 * call until the open succeeds. lookUp then runs the native lookup, keeps the candidate whose
 * headword matches exactly, and has parseFromRaw and parseSubTask split its slash-delimited text
 * into phonetics, forms and exchanges. The data path is read only when the dictionary is opened,
 * so setDataFile must be called before the first successful open.
 */
package com.youdao.sdk.ydtranslate;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.sdk.app.Auth;
import com.youdao.sdk.app.Stats;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.ydofflinetranslate.other.DictUtils;
import com.youdao.sdk.ydofflinetranslate.other.WordDetail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class DictParser {
    private static final int OPEN_FAILED = -1;
    private static final int OPEN_SUCCEEDED = 0;
    private static final int FILE_CORRUPTED = -2;
    /**
     * Starts as OPEN_FAILED so the first init or lookUp opens the files. Once it holds
     * OPEN_SUCCEEDED it is never reset here, so a later path change never reopens the dictionary.
     */
    private static int mDictFileOpenStatus = OPEN_FAILED;
    private static String offLineDataFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Youdao/localdict/";
    static {
        // Native methods need the library loaded before any call, so it is loaded in class
        // initialisation; if loading throws, the class cannot be used at all.
        System.loadLibrary("dict-parser");
    }

    /**
     * 用于设置数据路径
     *
     * @param fileName  相对于外部存储根目录的路径
     */
    static void setDataFile(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            // The path is resolved against the external storage root, and a null or empty name
            // keeps the current path.
            offLineDataFilePath = new File(Environment.getExternalStorageDirectory().getPath(), fileName).getAbsolutePath();
        }
    }

    static boolean isInited() {
        // Returns true when the dictionary is already open, or merely when the index file is on
        // disk, so true does not promise that init will succeed.
        return mDictFileOpenStatus == OPEN_SUCCEEDED || new File(offLineDataFilePath,"yddict.idx").exists();
    }

    /**
     * 使用当前数据路径（默认 "/Youdao/localdict"）
     *
     * @return  是否初始化成功
     */
    static boolean init() {
        // 读取本地词典
        if (mDictFileOpenStatus != OPEN_SUCCEEDED) {
            synchronized (DictParser.class) {
                // The status is re-checked inside the lock so that two threads do not both run the
                // native open.
                if (mDictFileOpenStatus != OPEN_SUCCEEDED) {
                    mDictFileOpenStatus = open(offLineDataFilePath);
                    // A failed attempt leaves the status non-success, so the next call tries
                    // again.
                    return mDictFileOpenStatus == OPEN_SUCCEEDED;
                }
                // Another thread finished the open while this one waited for the lock.
                return true;
            }
        }
        return true;
    }

    private static int open(String dictPath) {
        String dataFile = new File(dictPath,"localdict.datx").getAbsolutePath();
        try {
            // The packed data file is unpacked into the directory before the native open. An
            // IOException is only printed, and the open still goes ahead with whatever files are
            // present.
            DictUtils.extractDataFile(dataFile, dictPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The native result is compared with OPEN_SUCCEEDED (0); any other value counts as
        // failure.
        return open(new File(dictPath,"yddict.idx").getAbsolutePath(), dictPath);
    }

    public static WordDetail lookUp(String word) {
        return lookUp(YouDaoApplication.getApplicationContext(), offLineDataFilePath, word);
    }

    public static WordDetail lookUp(Context context, String dataPath, String word) {
        // 授权
        if (context == null || word == null) {
            Log.e("EngWordTranslator", "This application may be not init or word null," +
                    "please use YouDaoApplication init");
            return null;
        }
        // Lookup is refused without offline authorisation, even when the dictionary is already
        // open.
        if (!Auth.isOfflineAuth()) {
            Log.e("EngWordTranslator", "This app is not authorized");
            return null;
        }
        //  写入本地
        if (mDictFileOpenStatus != OPEN_SUCCEEDED  ) {
            synchronized (DictParser.class) {
                if (mDictFileOpenStatus != OPEN_SUCCEEDED ) {
                    // Uses the caller's dataPath only if nothing is open yet; otherwise the
                    // dictionary already open is reused whatever dataPath says.
                    mDictFileOpenStatus = open(dataPath);
                    if (mDictFileOpenStatus != OPEN_SUCCEEDED) return null;
                }
            }
        }

        // The native call can return several candidates. The first whose headword is exactly equal
        // to word (case-sensitive) is parsed.
        ArrayList<SYDDictResult> result = lookUp(context, word , 2);
        if (result == null || result.size() <= 0) {
            Stats.doOtherStatistics("querysdk_lookup", word, "failed");
            return null;
        }
        for (SYDDictResult rawResult : result) {
            if (rawResult.getStrWord().equals(word)) {
                Stats.doOtherStatistics("querysdk_lookup", word, "successed");
                // The success statistic is recorded before parsing, so a malformed entry still
                // counts as successed while null is returned.
                return parseFromRaw(rawResult);
            }
        }
        Stats.doOtherStatistics("querysdk_lookup", word, "failed");
        return null;
    }

    private static native int open(String dictPath, String externPath);

    /**
     * 通过so库导出的本地方法进行检查
     */
    public static native boolean check(Context context);

    /**
     * 单次设定一个lookup
     */
    private static native ArrayList<SYDDictResult> lookUp(Context context, String word,
                                                          int mode);

    /**
     * Splits the interpretation on '/'. Special entries need at least 3 fields and take field 1 as
     * the phonetic. Normal entries need at least 4 fields and a 3-character field 0, whose middle
     * character becomes the example, with fields 1 and 2 as UK and US phonetics. In both cases the
     * remaining fields are rejoined with '/' and parsed, so a definition containing slashes
     * survives. For example, "abc/uk/us/x/y" gives example "b" and parse text "x/y". Returns null
     * if a check fails or no forms result.
     */
    private static WordDetail parseFromRaw(SYDDictResult raw) {
        if (raw == null) return null;
        final WordDetail detail = new WordDetail();
        detail.headword = raw.getStrWord();
        String interpret = raw.getStrInterp();
        if (interpret == null) return null;
        final String[] raw_info = interpret.split("/");
        if (DictUtils.isSpecialEntry(detail.headword)) {
            if (raw_info.length >= 3) {
                String ukPhone = raw_info[1];
                String parseStr = "";
                for (int i = 2; i < raw_info.length; i++) {
                    if (i == raw_info.length - 1) {
                        parseStr += raw_info[i];
                    } else {
                        parseStr += raw_info[i] + "/";
                    }
                }
                parseSubTask(detail, parseStr);
                if (detail.forms.size() == 0) {
                    return null;
                }
                detail.usPhonetic = ukPhone;
            } else {
                return null;
            }
        } else {
            if (raw_info.length >= 4 && !TextUtils.isEmpty(raw_info[0]) && raw_info[0].length() == 3) {
                String example = raw_info[0].substring(1, 2);
                String ukPhone = raw_info[1];
                String usPhone = raw_info[2];
                String parseStr = "";
                for (int i = 3; i < raw_info.length; i++) {
                    if (i == raw_info.length - 1) {
                        parseStr += raw_info[i];
                    } else {
                        parseStr += raw_info[i] + "/";
                    }
                }
                parseSubTask(detail, parseStr);
                if (detail.forms.size() == 0) {
                    return null;
                }
                detail.example = example;
                detail.usPhonetic = usPhone;
                detail.ukPhonetic = ukPhone;
                detail.sentence = usPhone;
            } else {
                return null;
            }
        }
        return detail;
    }

    /**
     * String.split drops trailing empty fields, so the text passed here from parseFromRaw is
     * non-empty and charAt is in range. A trailing "[n]" is parsed as sourceIndex and stripped.
     * The rest is split on "$#@": the second part holds exchanges and the first holds forms. Both
     * are separated by a literal backslash followed by n.
     */
    private static void parseSubTask(WordDetail detail, String parseStr) {
        if (parseStr.charAt(parseStr.length() - 1) == ']') {
            int startIndex = parseStr.lastIndexOf('[');
            String sourceInfo = parseStr.substring(startIndex + 1, parseStr.length() - 1);
            parseStr = parseStr.substring(0, startIndex);
            if (sourceInfo.length() > 0) {
                int source = Integer.parseInt(sourceInfo);
                detail.sourceIndex = source;
            }
        }
        String[] infos = parseStr.split("\\$#@");
        String exchange = null;
        if (infos.length > 1) {
            exchange = infos[1];
        }
        if (!TextUtils.isEmpty(exchange)) {
            String[] split = exchange.split("\\\\n");
            for (String frgs : split) {
                String[] data = frgs.split(":");
                // A piece is kept only when it has exactly one colon, as in "3:went".
                if (data.length == 2) {
                    WordDetail.Exchange exc = new WordDetail.Exchange(Integer.parseInt(data[0]),
                            data[1]);
                    detail.exchanges.add(exc);
                }
            }
        }
        if (infos.length > 0) {
            String[] forms = infos[0].split("\\\\n");
            ArrayList<String> allForms = new ArrayList<>();
            // The first piece is dropped. Pieces "A", "B", "C" give forms ["B", "C"], and a single
            // piece gives an empty list, which parseFromRaw rejects.
            allForms.addAll(Arrays.asList(forms).subList(1, forms.length));
            detail.forms = allForms;
        }
    }
}
