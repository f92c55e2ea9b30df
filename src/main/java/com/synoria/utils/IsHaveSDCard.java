/*
 * Reports whether primary external storage is mounted with read and write access.
 */
package com.synoria.utils;

import android.os.Environment;

public class IsHaveSDCard {
	
	public static boolean hasSdcard(){
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// 是否有SD卡
		
	}

}
