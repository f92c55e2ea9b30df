package com.synoria.utils;

import android.graphics.Bitmap;

/**
 * The app's picture helpers under the name that some callers give them; the work is done by
 * the helpers of com.lidroid.xutils.BitmapUtils, where the other callers reach them.
 */
public class BitmapUtils {

	/** Writes a copy of the picture no larger than maxSide pixels, at the JPEG quality given. */
	public static boolean generateMiddleBmp(String srcPath, String destPath, double maxSide, int quality) {
		// Every method here only forwards, so a change of behaviour belongs in the xutils class,
		// where both sets of callers see it.
		return com.lidroid.xutils.BitmapUtils.generateMiddleBmp(srcPath, destPath, maxSide, quality);
	}

	/** The rotation recorded in the picture's EXIF data, in degrees. */
	public static int getBitmapDegree(String path) {
		return com.lidroid.xutils.BitmapUtils.getBitmapDegree(path);
	}

	/**
	 * The picture turned by degree degrees, the unit that getBitmapDegree returns.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
		return com.lidroid.xutils.BitmapUtils.rotateBitmapByDegree(bitmap, degree);
	}

	/** The picture cut to a circle. */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		return com.lidroid.xutils.BitmapUtils.toRoundBitmap(bitmap);
	}
}
