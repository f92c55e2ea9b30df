/*
 * Describes each offline dictionary: its download metadata, its decryption handler and its runtime
 * database state. ChDictor.init() fills in dbFile, db and isAvailable. The parser reads only
 * available dictionaries through db and decrypteHandler. Each constant's name is both the database
 * file name and the key of its entry in the merged JSON.
 */
package com.youdao.sdk.chdict.other;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public enum OfflineDict {

    /**
     * 中文字典 现代汉语大词典
     */
    hh("现代汉语大词典", 3, "http://codown.example/k12dict/offlineDict/hh/3", "收录 113845 个词条", 17388803L, 57208832L, DecryptHandler.shiftHandler, "have_xdhydcd");

    /**
     * 写入词典文件的名称版本
     */
    public int ver;
    /**
     * 词典描述
     */
    public String name;
    /**
     * 词典下载URL
     */
    public String url;
    /**
     * 词典描述
     */
    public String recMsg;

    /**
     * 词典在日志中的描述
     */
    public String logMsg;

    /**
     * 压缩状态的大小（下载流量）
     */
    public long compressedSize;
    /**
     * 解压后的大小（设备存储）
     */
    public long unCompressedSize;

    /**
     * 词典已经过期
     */
    public boolean isOutDate;
    /**
     * Flag indicates if database opened successful
     */
    public boolean isAvailable;

    public SQLiteDatabase db;
    public File dbFile;

    public DecryptHandler decrypteHandler;

    /**
     * The parameters come in the order name, ver, and so on, with logMsg last, not in the order
     * the fields are declared.
     */
    OfflineDict(String name, int ver, String url, String recMsg, long compressSize, long uncompressSize, DecryptHandler decrypteHandler, String logMsg) {
        this.name = name;
        this.ver = ver;
        this.url = url;
        this.recMsg = recMsg;
        this.compressedSize = compressSize;
        this.unCompressedSize = uncompressSize;
        this.decrypteHandler = decrypteHandler;
        this.logMsg = logMsg;
    }

    /**
     * Returns null for an unknown or null name, where valueOf would throw.
     */
    public static OfflineDict get(String v) {
        OfflineDict ret = null;
        try {
           ret = OfflineDict.valueOf(v);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Turns the stored column value into JSON text; the two shared instances are one that passes
     * the text through and one that shifts characters.
     */
    public interface DecryptHandler {
        public final static DecryptHandler plainHandler = new PlainDecryptHandler();

        public final static DecryptHandler shiftHandler = new ShiftDecryptHandler();

        public String decrypt(String input);
    }
}
