package com.synoria.chat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers for chat uploads: JPEG files under a size limit, and thumbnails.
 */
public class BitmapTools {

    /**
     * Writes bitmap to path as a JPEG of at most maxKB kilobytes where the quality allows it (the
     * quality goes down from 100 in steps of 10, to 10 at least).
     */
    public static void compressBitmap2File(Bitmap bitmap, String path, int maxKB) {
        if (bitmap == null || path == null) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        // bytes.size() / 1024 rounds down, so up to 1023 bytes over the limit pass: with maxKB
        // 100, a 103,423-byte JPEG is kept.
        while (bytes.size() / 1024 > maxKB && quality > 10) {
            // At most nine more encodes (90 down to 10); at quality 10 the bytes are written even
            // if they are still too large.
            quality -= 10;
            // Reset so that only the latest encoding is written.
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bytes.writeTo(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // Failures are only printed; nothing is thrown or returned.
            e.printStackTrace();
        }
    }

    /**
     * Writes a smaller copy of the picture at srcPath to destPath: its longer side at most maxSide
     * pixels, a JPEG of at most maxKB kilobytes where the quality allows it.
     */
    public static void generateMiddleBmp(String srcPath, String destPath, double maxKB, int maxSide) {
        if (srcPath == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the size, no pixels, to pick inSampleSize.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        // Doubles the sample while the reduced longer side still reaches maxSide: 4000 px with
        // maxSide 1000 gives sample 4 (1000 px). maxSide must be above zero.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > maxSide) {
            float scale = maxSide / (float) longer;
            // Math.max(1, ...) keeps a very thin picture at least one pixel wide and high.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            // createScaledBitmap can hand back the same bitmap; recycling it then would destroy
            // the one still in use.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        // maxKB rounds up: 50.2 becomes 51.
        compressBitmap2File(bitmap, destPath, (int) Math.ceil(maxKB));
        bitmap.recycle();
    }

    /** The first frame of the video at path (kind: a MediaStore thumbnail kind), or null. */
    public static Bitmap getVideoThumbnail(String path, int kind) {
        return ThumbnailUtils.createVideoThumbnail(path, kind);
    }
}
