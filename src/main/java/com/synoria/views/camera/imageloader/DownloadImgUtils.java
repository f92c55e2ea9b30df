/*
 * Fetches an image over HTTP and either streams the raw bytes into a file or decodes them into a
 * Bitmap scaled down to fit an ImageView. The file variant copies in 512-byte chunks and reports
 * success as a boolean. The Bitmap variant decodes twice from one buffered stream: first only the
 * bounds, then the pixels, with a sample size that ImageSizeUtil picks from the view's size. Both
 * variants catch any exception, print it and signal failure, and both close their streams in
 * finally, ignoring close errors.
 */
package com.synoria.views.camera.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImgUtils {

	public DownloadImgUtils() {
	}

	/**
	 * Returns true only when every byte was written; a failure partway returns false and leaves
	 * whatever was already written in the file.
	 */
	public static boolean downloadImgByUrl(String urlStr, File file) {
		FileOutputStream fos = null;
		InputStream is = null;
		boolean flag = true;

		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			is = conn.getInputStream();
			fos = new FileOutputStream(file);

			byte[] buf = new byte[512];
			int len = 0;
			// read returns -1 at end of stream and may fill fewer than 512 bytes, so only the
			// first len bytes of buf are written each time.
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.flush();

		} catch (Exception e) {
			e.printStackTrace();
			flag = false;

		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {

			}
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {

			}
		}
		return flag;
	}

	/**
	 * Returns null when connecting, reading or decoding throws; decodeStream can also return null
	 * on its own for data it cannot decode.
	 */
	public static Bitmap downloadImgByUrl(String urlStr, ImageView imageview) {
		FileOutputStream fos = null;
		InputStream is = null;
		boolean flag = true;
		Bitmap bitmap = null;

		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			is = new BufferedInputStream(conn.getInputStream());
			// The bounds-only pass consumes stream bytes, so the mark lets reset rewind for the
			// real decode. The mark limit lets the buffer hold everything the bounds pass reads.
			is.mark(Integer.MAX_VALUE);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, opts);

			ImageSizeUtil.ImageSize imageSize = ImageSizeUtil.getImageViewSize(imageview);
			int inSampleSize = ImageSizeUtil.caculateInSampleSize(opts, imageSize.width,
					imageSize.height);

			// inJustDecodeBounds has to be cleared here, or the second decode would again fill in
			// only the dimensions and return no Bitmap.
			opts.inSampleSize = inSampleSize;
			opts.inJustDecodeBounds = false;
			is.reset();
			bitmap = BitmapFactory.decodeStream(is, null, opts);

			conn.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
			flag = false;

		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {

			}
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {

			}
		}
		if (flag) {
			return bitmap;
		} else {
			return null;

		}

	}
}
