package com.synoria.views.camera;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers of the camera screens.
 */
public class FileOperateUtil {

	/** A file name from the current time, e.g. "20240131142530123.jpg" for the extension ".jpg". */
	public static String createFileNmae(String extension) {
		// Locale.US keeps Western digits on every device. Two names made in the same millisecond
		// are equal.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
		return format.format(new Date()) + extension;
	}
}
