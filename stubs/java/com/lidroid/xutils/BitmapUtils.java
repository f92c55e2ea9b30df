// Stand-in for xUtils' BitmapUtils: loads an image from a file path or URL (cached on disk and in memory) into a view;
// with the static picture helpers that the code calls on it (scale and compress, rotate upright, round).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.synoria.map.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The URI that each view was last asked to show, so that a late result for a reused view is dropped. */
    private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

    private final Context context;
    private final File diskCacheDir;
    private boolean diskCacheEnabled = true;
    private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();

    public BitmapUtils(Context context) {
        this(context, null);
    }

    public BitmapUtils(Context context, String diskCachePath) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.diskCacheDir = diskCachePath != null && diskCachePath.length() > 0
                ? new File(diskCachePath) : new File(this.context.getCacheDir(), "xBitmapCache");
    }

    public BitmapUtils configDefaultLoadingImage(Drawable drawable) {
        defaultConfig.setLoadingDrawable(drawable);
        return this;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        return configDefaultLoadingImage(context.getResources().getDrawable(resId));
    }

    public BitmapUtils configDefaultLoadFailedImage(Drawable drawable) {
        defaultConfig.setLoadFailedDrawable(drawable);
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        return configDefaultLoadFailedImage(context.getResources().getDrawable(resId));
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        this.diskCacheEnabled = enabled;
        return this;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    /**
     * Shows the loading image, then loads uri (a file path, file:// or http(s) URL) off the main thread;
     * the callback, or by default the view itself, gets the bitmap or the load-failed image.
     */
    public <T extends View> void display(final T container, final String uri, BitmapLoadCallBack<T> callBack) {
        if (container == null) {
            return;
        }
        final BitmapLoadCallBack<T> cb = callBack != null ? callBack : new BitmapLoadCallBack<T>() {
            @Override
            public void onLoadCompleted(T c, String u, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                setBitmap(c, bitmap);
            }

            @Override
            public void onLoadFailed(T c, String u, Drawable drawable) {
                setDrawable(c, drawable);
            }
        };
        if (uri == null || uri.length() == 0) {
            cb.onLoadFailed(container, uri, defaultConfig.getLoadFailedDrawable());
            return;
        }
        Bitmap cached = MEMORY.get(uri);
        if (cached != null) {
            synchronized (PENDING) {
                PENDING.remove(container);
            }
            cb.onLoadCompleted(container, uri, cached, defaultConfig, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        synchronized (PENDING) {
            PENDING.put(container, uri);
        }
        // In this stub the callback gets no onPreLoad, onLoadStarted or onLoading calls: only
        // setDrawable with the loading image here, then one completed or failed call. xUtils'
        // BitmapUtils calls those hooks as a load starts and goes on.
        if (defaultConfig.getLoadingDrawable() != null) {
            cb.setDrawable(container, defaultConfig.getLoadingDrawable());
        }
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        EXECUTOR.execute(new Runnable() {
            public void run() {
                BitmapLoadFrom from = BitmapLoadFrom.URI;
                Bitmap bitmap = null;
                try {
                    File file = localFile(uri);
                    if (file == null) {
                        file = getBitmapFileFromDiskCache(uri);
                        if (file != null) {
                            from = BitmapLoadFrom.DISK_CACHE;
                        } else {
                            file = fetch(uri);
                        }
                    }
                    bitmap = decode(file, Math.max(dm.widthPixels, dm.heightPixels));
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                final BitmapLoadFrom loadFrom = from;
                if (result != null) {
                    MEMORY.put(uri, result);
                }
                MAIN.post(new Runnable() {
                    public void run() {
                        synchronized (PENDING) {
                            if (!uri.equals(PENDING.get(container))) {
                                return;
                            }
                            PENDING.remove(container);
                        }
                        if (result != null) {
                            cb.onLoadCompleted(container, uri, result, defaultConfig, loadFrom);
                        } else {
                            cb.onLoadFailed(container, uri, defaultConfig.getLoadFailedDrawable());
                        }
                    }
                });
            }
        });
    }

    /** The cached download of uri, or null when it is not on disk. */
    public File getBitmapFileFromDiskCache(String uri) {
        if (uri == null) {
            return null;
        }
        File file = new File(diskCacheDir, key(uri));
        return file.isFile() ? file : null;
    }

    public void clearCache(String uri) {
        clearMemoryCache(uri);
        clearDiskCache(uri);
    }

    public void clearMemoryCache(String uri) {
        if (uri != null) {
            MEMORY.remove(uri);
        }
    }

    public void clearDiskCache(String uri) {
        File file = getBitmapFileFromDiskCache(uri);
        if (file != null) {
            file.delete();
        }
    }

    /** Disk cache files are written whole when downloaded, so there is nothing left to flush. */
    public void flushCache() {
    }

    private static File localFile(String uri) {
        if (uri.startsWith("file://")) {
            return new File(uri.substring(7));
        }
        if (uri.startsWith("/")) {
            return new File(uri);
        }
        return null;
    }

    /** Downloads uri into the disk cache (or a temporary file when that is off) and returns the file. */
    private File fetch(String uri) throws Exception {
        File dir = diskCacheEnabled ? diskCacheDir : context.getCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File target = diskCacheEnabled ? new File(dir, key(uri)) : File.createTempFile("bmp", null, dir);
        File part = new File(dir, target.getName() + ".tmp");
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (conn.getResponseCode() >= 300) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
        if (!part.renameTo(target)) {
            throw new java.io.IOException("cannot write " + target);
        }
        if (!diskCacheEnabled) {
            target.deleteOnExit();
        }
        return target;
    }

    private static Bitmap decode(File file, int maxSide) {
        if (file == null || !file.isFile()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        int sample = 1;
        while (maxSide > 0 && Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
    }

    private static String key(String uri) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(uri.hashCode());
        }
    }

    // ---------------------------------------------------------------- picture helpers

    /**
     * Writes the picture at srcPath to destPath as a JPEG of the given quality (0..100), turned
     * upright and scaled down so that its longer side is at most maxSide pixels.
     * @return whether the file was written
     */
    public static boolean generateMiddleBmp(String srcPath, String destPath, double maxSide, int quality) {
        return writeMiddleBmp(srcPath, destPath, maxSide, quality) != null;
    }

    /** As generateMiddleBmp, and records the written picture's width, height and length on the item. */
    public static boolean generateMiddleBmp(ImageItem item, String srcPath, String destPath, double maxSide, int quality) {
        int[] size = writeMiddleBmp(srcPath, destPath, maxSide, quality);
        if (size == null) {
            return false;
        }
        item.setWidth(size[0]);
        item.setHeight(size[1]);
        item.setLength(new File(destPath).length());
        return true;
    }

    private static int[] writeMiddleBmp(String srcPath, String destPath, double maxSide, int quality) {
        Bitmap bitmap = decode(new File(srcPath), (int) maxSide);
        if (bitmap == null) {
            return null;
        }
        bitmap = rotateBitmapByDegree(bitmap, getBitmapDegree(srcPath));
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxSide > 0 && longer > maxSide) {
            double scale = maxSide / longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        File dest = new File(destPath);
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
            return new int[]{bitmap.getWidth(), bitmap.getHeight()};
        } catch (Exception e) {
            return null;
        } finally {
            bitmap.recycle();
        }
    }

    /** The clockwise angle (0, 90, 180 or 270) that the picture's EXIF data asks for. */
    public static int getBitmapDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** The bitmap turned clockwise by degree (the same bitmap when degree is 0). */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** The centre of the bitmap cut to a circle (transparent around it). */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix shift = new Matrix();
        shift.setTranslate(-(bitmap.getWidth() - side) / 2f, -(bitmap.getHeight() - side) / 2f);
        shader.setLocalMatrix(shift);
        paint.setShader(shader);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        return out;
    }
}
