/*
 * Finds and opens the offline dictionary databases, and starts word lookups. A constructor sets
 * the static backup folder, which every instance shares. init() then looks for a file named after
 * each OfflineDict constant, remembers that folder, opens each existing file read-only and flags
 * it available. lookup() hands off to DictLookupLauncher, and the parser only queries dictionaries
 * flagged available, so init() must run before lookups can find anything.
 */
package com.youdao.sdk.chdict;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.sdk.chdict.other.DictLookupLauncher;
import com.youdao.sdk.chdict.other.OfflineDict;

import java.io.File;

public class ChDictor {
    private String defaultPath = Environment.getExternalStorageDirectory().getPath() + "/yuwen/backup/";

    /**
     * Static, so each new ChDictor replaces the folder for all instances.
     */
    private static File backUpFolder = null;

    /**
     * Static and kept between init() calls; it stays null until some dictionary file is found.
     */
    private static String OfflineDictStorePosition = null;

    public ChDictor() {
        // 默认备份资源路径
        backUpFolder = new File(defaultPath);
    }

    /**
     * 
     * @param dictFilePath
     *        离线词典路径
     */
    public ChDictor(String dictFilePath) {

        if (!TextUtils.isEmpty(dictFilePath)) {

            File salveRoot = new File(Environment.getExternalStorageDirectory().getPath());
            // The path is resolved under the external storage root, so "yuwen/backup" becomes
            // "<external storage>/yuwen/backup".
            backUpFolder = new File(salveRoot.getAbsolutePath(), dictFilePath);
        } else {
            // 默认备份资源路径
            backUpFolder = new File(defaultPath);
            Log.e("ChDictor", "The dictFilePath is null" + " and Default path used:" + Environment.getExternalStorageDirectory().getPath()
                    + "/yuwen/backup/");
        }

    }

    public void lookup(final String word, final DictListener listener) {
        DictLookupLauncher.startLookup(word, listener);
    }

    public void init() {
        // currentThreadTimeMillis counts this thread's CPU time, not wall-clock time.
        long start = SystemClock.currentThreadTimeMillis();
        // find the folder that holds a dictionary file
        for (OfflineDict dict : OfflineDict.values()) {
            File dbFile = new File(backUpFolder, dict.toString());
            if (dbFile.exists()) {
                OfflineDictStorePosition = backUpFolder.toString();
                break;
            }
        }

        // initialize the word DB
        for (OfflineDict dict : OfflineDict.values()) {
            // If no file was found, the position is null, and File(null, name) resolves just the
            // bare dictionary name.
            dict.dbFile = new File(OfflineDictStorePosition, dict.toString());

            if (dict.dbFile.exists()) {
                try {
                    dict.db = SQLiteDatabase.openDatabase(dict.dbFile.getAbsolutePath(), null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    dict.isAvailable = true;
                } catch (Exception ex) {
                    // On failure isAvailable stays false, and the parser skips this dictionary.
                    ex.printStackTrace();
                }
            }
        }
        Log.d("k12test", "Datar init time: " + (SystemClock.currentThreadTimeMillis() - start));
    }

}
