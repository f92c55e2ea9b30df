package com.synoria.chat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * File helpers of the chat screens: the chat cache folders, file kinds by extension, video
 * thumbnails and saving a bitmap as a JPEG.
 */
public class FileUtil {
    public static final int FILE_TYPE_OTHER = 0;
    public static final int FILE_TYPE_IMAGE = 1;
    public static final int FILE_TYPE_VIDEO = 2;
    public static final int FILE_TYPE_AUDIO = 3;

    /** The folder name under the app's cache folder (external when there is one), created, ending in '/'. */
    public static String getChatCachePath(Context context, String name) {
        File base = context.getExternalCacheDir();
        // getExternalCacheDir is null when no external storage is mounted; the internal cache is
        // used then.
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Ends in the separator so callers can append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    /** Deletes everything inside folder (the folder itself stays); a plain file is deleted. */
    public static void deleteAllFiles(File folder) {
        if (folder == null || !folder.exists()) {
            return;
        }
        if (folder.isFile()) {
            folder.delete();
            return;
        }
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // A folder must be emptied first, since File.delete fails on a non-empty one.
                    deleteAllFiles(file);
                }
                file.delete();
            }
        }
    }

    /** FILE_TYPE_IMAGE, _VIDEO, _AUDIO or _OTHER by the file name's extension. */
    public static int getFileType(String path) {
        if (path == null || path.lastIndexOf('.') < 0) {
            return FILE_TYPE_OTHER;
        }
        // Locale.US keeps the lowering independent of the device language: "Clip.MP4" gives "mp4"
        // everywhere. A dot in a folder name, as in "/dir.v2/file", gives "v2/file" and
        // FILE_TYPE_OTHER.
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return FILE_TYPE_IMAGE;
            case "mp4":
            case "3gp":
            case "mkv":
            case "avi":
            case "mov":
                return FILE_TYPE_VIDEO;
            case "amr":
            case "mp3":
            case "aac":
            case "m4a":
            case "wav":
                return FILE_TYPE_AUDIO;
            default:
                return FILE_TYPE_OTHER;
        }
    }

    /** A frame of the video at path (kind: a MediaStore thumbnail kind) fitted into width x height; null if none. */
    public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
        if (bitmap == null) {
            return null;
        }
        // OPTIONS_RECYCLE_INPUT recycles the full frame, so only the returned thumbnail is usable.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /** Saves bitmap as name.jpeg in the chat image cache and returns the file's path. */
    public static String saveMyBitmap(String name, Bitmap bitmap, Context context) throws IOException {
        if (bitmap == null) {
            throw new IOException("no bitmap");
        }
        // A second save under the same name replaces the earlier file.
        File file = new File(getChatCachePath(context, "image"), name + ".jpeg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 90 with no size limit, unlike BitmapTools.compressBitmap2File.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
