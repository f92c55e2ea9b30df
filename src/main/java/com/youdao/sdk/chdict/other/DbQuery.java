/*
 * Runs one raw SQL query and returns each result row as an array of its column values read as
 * strings.
 */
package com.youdao.sdk.chdict.other;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DbQuery {
    
    private SQLiteDatabase database;
    
    public DbQuery(SQLiteDatabase database) {
        this.database = database;
    }
    
    public List<String[]> query(String sql, String[] param) {
        List<String[]> result = new ArrayList<String[]>();
        if (database.isOpen()) {
            Cursor cursor = database.rawQuery(sql, param);
            int colNum = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                String[] valStr = new String[colNum];
                
                for (int i = 0; i < valStr.length; i++) {
                    valStr[i] = cursor.getString(i);
                }
                result.add(valStr);
            }
            cursor.close();
            // The database is closed after a single query, so later calls on the same instance see
            // isOpen() false and return an empty list.
            database.close();
        }
        return result;
    }
}
