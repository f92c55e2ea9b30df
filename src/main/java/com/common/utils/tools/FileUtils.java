/*
 * Path helpers: a configure folder under the app's external files directory, created on demand,
 * and the name part of a path.
 */
package com.common.utils.tools;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class FileUtils {
    public static String getConfigurePath(Context context) {
        File f = new File(context.getExternalFilesDir(null).getAbsolutePath()+"/configure/");
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }

    public static String getFileFormatName(String path){
        // Returns text after the last slash: "a/b/c.png" gives "c.png", a path without a slash
        // comes back whole, and null or empty gives an empty string.
        return !TextUtils.isEmpty(path) ? path.substring(path.lastIndexOf("/") + 1) : "";
    }
}
