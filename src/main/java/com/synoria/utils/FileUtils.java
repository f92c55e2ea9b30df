package com.synoria.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.synoria.map.bean.ImageItem;
import com.example.videouti.video.AsyncResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Locale;

/**
 * Files of the app: its folders (photos, voices, files, headers, route pictures), copies,
 * deletions, sizes, saving pictures and videos to the gallery and opening a received file.
 */
public class FileUtils {

	/** The gallery folder the app saves pictures and videos to. */
	public static String getDCIMPath() {
		// Public DCIM/Synoria, created when missing. The path is returned whether or not mkdirs
		// succeeded.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Synoria");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	private static String folder(Context context, String name) {
		// getExternalFilesDir gives null when external storage isn't available, and the internal
		// files folder is used then. The trailing "/" lets callers append a file name directly.
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + "/";
	}

	public static String getConfigurePath(Context context) {
		return com.common.utils.tools.FileUtils.getConfigurePath(context);
	}

	public static String getFileFormatName(String path) {
		return com.common.utils.tools.FileUtils.getFileFormatName(path);
	}

	/** Where profile photos are taken and cut. */
	public static String getHeaderPath(Context context) {
		return folder(context, "header");
	}

	/** Voice messages of the chats. */
	public static String getVoicePath(Context context) {
		return folder(context, "voice");
	}

	/** Files received in the chats. */
	public static String getFilePath(Context context) {
		return folder(context, "file");
	}

	/** The junction pictures of the route guidance. */
	public static String getSvgPath(Context context) {
		return folder(context, "svg");
	}

	/** The local copy of a user's photo. */
	public static String getPath(long userId, Context context) {
		// The file name is the MD5 of the user id as decimal text, so each user always maps to the
		// same 32-character hex name.
		return Tools.getPhotoPath(context) + SHA1Util.Md5("" + userId) + ".png";
	}

	/** The local copy of a user's photo, with the extension of its address (".jpg"). */
	public static String getPath(long userId, Context context, String fileType) {
		return Tools.getPhotoPath(context) + SHA1Util.Md5("" + userId) + fileType;
	}

	public static boolean isFile(String path) {
		return !TextUtils.isEmpty(path) && new File(path).isFile();
	}

	public static boolean isFile(File file) {
		return file != null && file.isFile();
	}

	/** Deletes the file; false when there was none. */
	public static boolean delFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		// Only a regular file is deleted. A folder path gives false and the folder stays.
		return file.isFile() && file.delete();
	}

	/** Deletes the folder with all it holds. */
	public static boolean deleteDir(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		return deleteAll(new File(path));
	}

	/** Deletes the folder with all it holds. */
	public static boolean deleteDirectory(String path) {
		return deleteDir(path);
	}

	private static boolean deleteAll(File file) {
		// A missing file gives false. Children go first because File.delete only removes an empty
		// folder. A child that fails to go is not reported, and the folder's own delete then
		// fails.
		if (!file.exists()) {
			return false;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		return file.delete();
	}

	public static boolean copyFile(String source, String target) {
		return copyFile(new File(source), new File(target));
	}

	/** Copies source to target, making target's folder; false when it fails. */
	public static boolean copyFile(File source, File target) {
		if (source == null || !source.isFile()) {
			return false;
		}
		// The target's folder is made first, since FileOutputStream does not create folders. A
		// missing source gives false before target is touched.
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			// FileOutputStream truncates an existing target, so copying over a file replaces it.
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int n;
			// The loop ends at -1, the end of the file. A file stream does not return 0 for a
			// non-empty buffer.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			Debuglog.e("FileUtils", "copyFile " + source + ": " + e);
			return false;
		} finally {
			// Both streams are closed whether the copy succeeded or not. An error while closing is
			// dropped.
			close(in);
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/** Copies a picture or video to the gallery file target and lets the gallery know of it. */
	public static boolean saveImageOrVideo(File source, File target) {
		boolean ok = copyFile(source, target);
		if (ok) {
			// The gallery is scanned only after a successful copy.
			MediaScannerConnection.scanFile(SynoriaApplication.getInstance(), new String[] {target.getAbsolutePath()}, null, null);
		}
		return ok;
	}

	/** Saves the bitmap as a JPEG file in the folder and lets the gallery know of it. */
	public static boolean saveBitmapToFile(Context context, String folder, Bitmap bitmap, String fileName) {
		if (bitmap == null) {
			return false;
		}
		File dir = new File(folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality is 90 of 100. When compress gives false, the gallery isn't told.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			if (ok) {
				MediaScannerConnection.scanFile(context, new String[] {file.getAbsolutePath()}, null, null);
			}
			return ok;
		} catch (IOException e) {
			return false;
		} finally {
			close(out);
		}
	}

	/** A thumbnail of the video, scaled to width x height; kind is the MediaStore thumbnail kind. */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		if (bitmap == null) {
			return null;
		}
		// OPTIONS_RECYCLE_INPUT recycles the full-size frame once a scaled copy is made, so the
		// first bitmap must not be used after this line.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** Saves a thumbnail of the item's video as a JPEG of the given quality; its path, or "" when none. */
	public static String saveVedioThumbnail(ImageItem item, String videoPath, int quality) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, android.provider.MediaStore.Video.Thumbnails.MINI_KIND);
		if (bitmap == null) {
			return "";
		}
		// The name comes from the current time in milliseconds, so two calls in the same
		// millisecond write the same file.
		File file = new File(Tools.getCachePicPath(SynoriaApplication.getInstance()), "thumb_" + System.currentTimeMillis() + ".jpeg");
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			return "";
		} finally {
			close(out);
		}
	}

	/**
	 * Makes the video to send at target, off the main thread, and tells response on the main
	 * thread whether it is there. The video is sent as it was recorded (no re-encoding here).
	 */
	public static void compassVideoFile(final String source, final String target, final AsyncResponse response) {
		// The handler is bound to the main looper here, so the answer reaches the main thread
		// whichever thread called.
		final Handler handler = new Handler(Looper.getMainLooper());
		// Each call starts its own thread, since copying a video can take long.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = copyFile(source, target);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// With a null response the copy still happens and its result is dropped.
						if (response != null) {
							response.onDataReceivedSuccess(ok);
						}
					}
				});
			}
		}).start();
	}

	/** Opens a received file with an app that shows its kind. */
	public static void openFile(Context context, File file) {
		if (file == null || !file.exists()) {
			return;
		}
		String name = file.getName();
		String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH) : "";
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a non-activity context start the viewer. The chooser gets the flag too,
		// since it is the intent actually started.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		context.startActivity(Intent.createChooser(intent, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** A size in bytes as B, KB, MB or GB with two decimals. */
	public static String getFormatSize(long size) {
		// Units are steps of 1024, and halves round up. 1023 gives "1023B", and 1536 gives
		// "1.50KB".
		double kb = size / 1024.0;
		if (kb < 1) {
			return size + "B";
		}
		double mb = kb / 1024;
		if (mb < 1) {
			return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gb = mb / 1024;
		if (gb < 1) {
			return new BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		return new BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}

	/**
	 * A file gives its length and a folder the sum of what it holds. A null or missing file counts
	 * 0, so an absent external cache adds nothing.
	 */
	private static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	/** The app's cache (its cache folders and the pictures it made) as a size text. */
	public static String getCacheSize() {
		Context context = SynoriaApplication.getInstance();
		long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir())
				+ sizeOf(new File(Tools.getCachePicPath(context)));
		return getFormatSize(size);
	}

	/** Empties the app's cache folders and the pictures it made. */
	public static void clearCache() {
		Context context = SynoriaApplication.getInstance();
		// getExternalCacheDir may give null, and the loop skips that entry. The folders themselves
		// stay; only their contents are deleted.
		File[] dirs = {context.getCacheDir(), context.getExternalCacheDir(), new File(Tools.getCachePicPath(context))};
		for (File dir : dirs) {
			if (dir == null) {
				continue;
			}
			File[] children = dir.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteAll(child);
				}
			}
		}
	}
}
