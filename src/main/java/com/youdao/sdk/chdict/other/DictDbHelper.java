/*
 * One shared instance runs an equality lookup on a database that the caller opens and owns. Each
 * matching row becomes a DictEntry, in cursor order.
 */
package com.youdao.sdk.chdict.other;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the entries of a word from an offline dictionary database (table "dict", columns "key" and
 * "val").
 */
public class DictDbHelper {
    private static final DictDbHelper INSTANCE = new DictDbHelper();

    public static DictDbHelper getInstance() {
        return INSTANCE;
    }

    public List<DictEntry> queryWord(SQLiteDatabase db, String word) {
        List<DictEntry> result = new ArrayList<DictEntry>();
        // A null or closed database, or a null word, gives an empty list, never null.
        if (db == null || !db.isOpen() || word == null) {
            return result;
        }
        Cursor cursor = db.rawQuery("SELECT key, val FROM dict WHERE key = ?", new String[]{word});
        try {
            while (cursor.moveToNext()) {
                result.add(new DictEntry(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            // The cursor is closed even if reading a row throws; the database itself stays open
            // for the caller.
            cursor.close();
        }
        return result;
    }
}
