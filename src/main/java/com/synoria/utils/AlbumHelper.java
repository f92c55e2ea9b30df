/*
 * Collects photos, and optionally videos, from the device's external media store into albums held
 * in the shared bucketList map of one lazily created instance. getImagesBucketList is the entry
 * point: it clears the map, runs the image scan, runs the video scan when asked, then copies the
 * map's values into a new list. Both scans read rows sorted by date added and skip rows whose path
 * is null or whose file reports zero length. Each kept row becomes one ImageItem, appended to its
 * bucket while the bucket's count rises.
 */
package com.synoria.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.synoria.map.bean.ImageBucket;
import com.synoria.map.bean.ImageItem;
import com.dorlanor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlbumHelper {
	private static AlbumHelper instance;

	ContentResolver contentResolver;
	/**
	 * Photos are keyed by MediaStore bucket id and videos by the localized all-videos string.
	 * Calling either build method directly adds to whatever is already here, since only
	 * getImagesBucketList clears it.
	 */
	HashMap<String, ImageBucket> bucketList = new HashMap<String, ImageBucket>();

	private AlbumHelper(Context context) {
		contentResolver = context.getContentResolver();
	}
	/**
	 * Built on first call from the application-wide context returned by
	 * SynoriaApplication.getInstance().
	 */
	public static AlbumHelper getInstance() {
		if(instance==null)
			instance = new AlbumHelper(SynoriaApplication.getInstance());
		return instance;
	}
	/**
	 * 得到图片集
	 */
	public void buildImagesBucketList() {
		String columns[] =  new String[] {
				Media._ID, Media.BUCKET_ID, Media.PICASA_ID,  // 相册ID
				Media.DATA ,  // 图片路径
				Media.DISPLAY_NAME, // 图片名称
				Media.TITLE, Media.SIZE,  // 图片标题/大小
				Media.BUCKET_DISPLAY_NAME, Media.DATE_ADDED };  // 相册名称

		// With no selection, every external image row is returned; DATE_ADDED with no direction
		// sorts oldest first.
		Cursor cur = contentResolver.query(Media.EXTERNAL_CONTENT_URI, columns, null, null,  Media.DATE_ADDED);
		if (cur!=null && cur.moveToFirst()){
			int photoIDIndex = cur.getColumnIndexOrThrow(Media._ID);
			int photoPathIndex = cur.getColumnIndexOrThrow(Media.DATA);
			int photoNameIndex = cur.getColumnIndexOrThrow(Media.DISPLAY_NAME);
			int photoTitleIndex = cur.getColumnIndexOrThrow(Media.TITLE);
			int photosize = cur.getColumnIndexOrThrow(Media.SIZE);
			int bucketDisplayNameIndex = cur.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
			int bucketIdIndex = cur.getColumnIndexOrThrow(Media.BUCKET_ID);
			int dateAddedIndex = cur.getColumnIndexOrThrow(Media.DATE_ADDED);


			//添加图片信息
			do {
				String _id = cur.getString(photoIDIndex);
				String name = cur.getString(photoNameIndex);
				String path = cur.getString(photoPathIndex);
				String bucketName = cur.getString(bucketDisplayNameIndex);
				String bucketId = cur.getString(bucketIdIndex);
				// A continue inside do-while jumps to the moveToNext condition, so skipped rows
				// still advance the cursor. File.length() also returns 0 for a missing file, so
				// paths that no longer exist are dropped.
				if(path!=null)
				{
					File file = new File(path);
					if(file.length()==0)
						continue;
				}
				else
				{
					continue;
				}

				ImageBucket bucket = bucketList.get(bucketId);
				// The first kept row of a bucket creates it and fixes its display name; later rows
				// only append.
				if (bucket == null) 
				{
					bucket = new ImageBucket();
					bucketList.put(bucketId, bucket);
					bucket.imageList = new ArrayList <ImageItem>();
					bucket.bucketName = bucketName;
				}
				// count grows in step with imageList, so both equal the number of kept rows.
				bucket.count++;

				ImageItem imageItem = new ImageItem();
				imageItem.setSourcePath(path);
				imageItem.setCreateTime(cur.getLong(dateAddedIndex));
				imageItem.setLength(cur.getLong(photosize));
				bucket.imageList.add(imageItem);
			} while (cur.moveToNext());
		}
		// Closed outside the moveToFirst check so an empty cursor is released too.
		if (cur != null)
			cur.close();
	}
	public List<ImageBucket> getImagesBucketList(boolean bCludeVedio)
	{
		bucketList.clear();
		buildImagesBucketList();
		if(bCludeVedio)
		{
			bulidVideoBucketList();
		}

		List<ImageBucket> tmpList = new ArrayList<ImageBucket>();
		// HashMap iteration order is unspecified, so album order in the returned list is not tied
		// to scan or date order.
		Iterator<Map.Entry<String, ImageBucket>> itr = bucketList.entrySet().iterator();
		while(itr.hasNext()) 
		{
			@SuppressWarnings("rawtypes")
			Map.Entry entry = (Map.Entry)itr.next();
			tmpList.add((ImageBucket)entry.getValue());
		}

		return tmpList;

	}

	/**
	 * 得到视频集
	 */
	public void bulidVideoBucketList() {
		String columns[] = new String[] {
				MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.DATA,  MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.SIZE, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED };
		Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,null, null,
				MediaStore.Video.Media.DATE_ADDED);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					int photoIDIndex = cursor
							.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
					int photoPathIndex = cursor
							.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
					int createdDate = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
					int durationIndex = cursor
							.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
					String _id = cursor.getString(photoIDIndex);
					// Every video lands in one bucket whose key and name are the localized
					// all-videos string, whatever its MediaStore bucket.
					String bucketId = SynoriaApplication.getInstance().getString(R.string.sAllVideo);
					int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
					String path = cursor.getString(photoPathIndex);

					ImageBucket bucket = bucketList.get(bucketId);
					Debuglog.i("info", "size-->" + cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
					if(path!=null)
					{
						File file = new File(path);
						if(file.length()==0)
							continue;
					}
					else
					{
						continue;
					}
					if (bucket == null) {
						bucket = new ImageBucket();
						bucketList.put(bucketId, bucket);
						bucket.imageList = new ArrayList<ImageItem>();
						bucket.bucketName = bucketId;
					}
					bucket.count++;
					ImageItem item = new ImageItem();
					item.setSourcePath(path);
					// Unlike photos, video items carry the duration column and the video flag.
					item.setVideo(true);
					item.setVideoDuration(cursor.getLong(durationIndex));
					item.setCreateTime(cursor.getLong(createdDate));
					item.setLength(cursor.getLong(sizeIndex));
					bucket.imageList.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	}
}
