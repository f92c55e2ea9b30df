package com.youdao.sdk.ydofflinetranslate.other;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File helpers of the offline English dictionary.
 */
public class DictUtils {

    /**
     * Unpacks the dictionary's data archive (a zip) into dictPath, unless the archive is missing
     * or its index file is already there.
     */
    public static void extractDataFile(String dataFile, String dictPath) throws IOException {
        File archive = new File(dataFile);
        // The index file marks a finished extraction, so later calls leave the folder as it is. A
        // missing archive returns quietly rather than failing.
        if (!archive.isFile() || new File(dictPath, "yddict.idx").exists()) {
            return;
        }
        File dir = new File(dictPath);
        // The trailing separator keeps a sibling such as "/data/dict2" from passing the prefix
        // test for "/data/dict".
        String root = dir.getCanonicalPath() + File.separator;
        ZipFile zip = new ZipFile(archive);
        try {
            java.util.Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                // Names with ".." or absolute paths resolve outside dictPath. Such an entry stops
                // the whole extraction, and files already written stay in place.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the dictionary folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Archives may omit directory entries, so each file's parent is created first.
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    // Both streams close on every exit from the copy, including a failed write.
                    os.close();
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Whether the entry is a phrase (it holds a space); such entries carry one phonetic only.
     */
    public static boolean isSpecialEntry(String headword) {
        // Trimming first means leading and trailing spaces don't count, so > 0 means an inner
        // space. Examples: " ice cream " gives true, "ice " gives false, null gives false.
        return headword != null && headword.trim().indexOf(' ') > 0;
    }
}
