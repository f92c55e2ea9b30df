/*
 * Static helpers for media picking: two shared selection lists, bitmap decoding from a path,
 * deletion of temporary files behind selected items, and counting videos in a selection. Both
 * decode methods return null when the file does not exist.
 */
package com.synoria.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.synoria.map.bean.ImageItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Bimp {
	public static int max = 0;
	public static int CAN_ADD_MAX_COUNT = 4;
	public static boolean isNewImageTextView = false;

	public static int MAX_VIDEO_COUNT = 3;
	public static int MAX_PHOTO_COUNT = 10;

	public static ArrayList<ImageItem> albumSelectBitmap = new ArrayList<ImageItem>();//公用图片集合
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();//用于记录每个相册的图片选择
	
	public static Bitmap revitionImageSize(String path) throws IOException {
		Bitmap bitmap=null;
		File file=new File(path);
		if(file!=null && file.exists()){
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The bounds-only pass fills outWidth and outHeight without allocating pixels; it
			// consumes the stream, so a second one is opened for the real decode.
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int i = 0;
			// Finds the smallest power-of-two shift that brings both sides to 2000 or less, e.g.
			// 4500x3000: shift 1 gives 2250x1500, still too wide, shift 2 gives 1125x750, so
			// inSampleSize becomes 4.
			while (true) {
				if ((options.outWidth >> i <= 2000) && (options.outHeight >> i <= 2000)) {
					break;
				}
				i += 1;
			}
			in = new BufferedInputStream(new FileInputStream(new File(path)));
			options.inSampleSize = (int) Math.pow(2.0D, i);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			// The sampled bitmap is passed through BitmapUtils with the degree it derives from the
			// same path.
			bitmap=BitmapUtils.rotateBitmapByDegree(bitmap, BitmapUtils.getBitmapDegree(path));
		}
		return bitmap;
	}
	public static Bitmap revitionImageSize(String path,int nScreenDensity) throws IOException {
	    Bitmap bitmap=null;
	    File file=new File(path);
        if(file!=null && file.exists()){
	        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        
	        // Equal source and target densities stop BitmapFactory from scaling, so the image
	        // decodes at full size in 4-byte ARGB_8888 pixels.
	        options.inDensity = nScreenDensity;
	        options.inTargetDensity = options.inDensity;
	        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	        options.inPurgeable = true;
	        options.inInputShareable = true;
	        bitmap = BitmapFactory.decodeStream(in, null, options);
	        in.close();
        }
        return bitmap;
    }
	
	public static void delSelectFile(List<ImageItem> datas){
		for(int i=0;i<datas.size();i++){
			ImageItem item=datas.get(i);
				
				// Videos free their thumbnail file and a matching zip path; images free any
				// non-empty zip path.
				if(item.isVideo()){
					if (!TextUtils.isEmpty(item.getVideoThumbPath())) {
						FileUtils.delFile(item.getVideoThumbPath());
					}
					String videoPath = item.getZipPath();
					// 如果为相机产生的不要删除
					if (videoPath != null && videoPath.contains("com.synoria")) {
						FileUtils.delFile(item.getZipPath());
					}
				}else{
					if(!TextUtils.isEmpty(item.getZipPath())){
						FileUtils.delFile(item.getZipPath());
					}
				}
		}
	}
	/**
	 * Null or empty lists give 0.
	 */
	public static int includeVideoCount(List<ImageItem> datas){
		int videoCount=0;
		if(datas==null || datas.size()==0){
			return 0;
		}
		for(int i=0;i<datas.size();i++){
			ImageItem item=datas.get(i);
			
			if(item.isVideo()){
				videoCount++;
			}
		}
		return videoCount;
	}
}
