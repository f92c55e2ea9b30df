/*
 * Builds three parallel static arrays for mounted storage: paths, display labels and formatted
 * free space, with count as the usable length. determineStorageOptions first tries reflection on
 * the platform storage service and lists non-removable volumes before removable ones. If that
 * returns false, or the API level is below ICS, it parses /proc/mounts and vold.fstab instead and
 * keeps only mount points present in both that exist and are writable. All state is static, so
 * each call replaces the earlier result.
 */
package com.synoria.map;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.synoria.utils.Debuglog;
import com.dorlanor.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Scanner;

public class StorageManager {
	private static String EXTERNAL_SD_CARD;
	private static String INTERNAL_STORAGE;
	/**
	 * count is the shorter of labels and paths; any index below it refers to the same volume in
	 * paths, labels and sizes.
	 */
	public static int count;
	// 设备路径
	public static String[] paths;
	// 设备标签
	public static String[] labels;
	public static String[] sizes;

	/**
	 * Set to the primary external storage path at the start of determineStorageOptions; the
	 * fallback readers seed both lists with it.
	 */
	private static String MNT_SDCARD = "";
	private static final String DEV_MOUNT = "dev_mount";
	private static final String DEV_BLOCK_VOLD = "/dev/block/vold/";
	private static final String PROC_MOUNTS = "/proc/mounts";
	private static final String SYSTEM_ETC_VOLD_FSTAB = "/system/etc/vold.fstab";
	private static ArrayList<String> mMounts = new ArrayList<String>();
	private static ArrayList<String> mVold = new ArrayList<String>();

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static boolean getStoragePath(final Context mContext) {
		boolean ret = false;
		// 通过反射读取存储卷列表
		Object mStorageManager = mContext.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
		Class<?> storageVolumeClazz = null;
		INTERNAL_STORAGE = mContext.getResources().getString(R.string.sInternalMemory);
		EXTERNAL_SD_CARD = mContext.getResources().getString(R.string.sExtendMemory);

		if (mStorageManager != null) {
			ArrayList<String> lstInner = new ArrayList<String>();// 内部存储
			ArrayList<String> lstSd = new ArrayList<String>();// sd卡
			ArrayList<String> lstName = new ArrayList<String>(); // 设备名
			ArrayList<String> lstSizes = new ArrayList<String>(); // 设备可用大小
			try {
				storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
				Method getVolumeListMethod = mStorageManager.getClass().getMethod("getVolumeList");
				Method getVolumeStateMethod = mStorageManager.getClass().getMethod("getVolumeState", String.class);
				Method isRemovable = storageVolumeClazz.getMethod("isRemovable");

				Object[] results = (Object[]) getVolumeListMethod.invoke(mStorageManager);

				Method getPath = storageVolumeClazz.getMethod("getPath");
				for (int i = 0; i < results.length; i++) {
					String rpath = (String) getPath.invoke(results[i]);// 获取路径
					boolean removable = (Boolean) isRemovable.invoke(results[i]);// 是否可移除
					String volumeState = (String) getVolumeStateMethod.invoke(mStorageManager, rpath);// 获取装载状态
					Debuglog.d("devtag", "list=[" + i + "]=" + rpath + "  " + removable + " " + volumeState);
					// Null paths and volumes not in the mounted state are skipped, so unmounted or
					// read-only media never appear.
					if (rpath == null || !volumeState.equals(Environment.MEDIA_MOUNTED))
						continue;
					if (removable)
						lstSd.add(rpath);
					else
						lstInner.add(rpath);
				}
				// Labels and sizes are built internal first, then removable, and the removable
				// paths are appended to lstInner in the same order, so index i matches across all
				// three arrays.
				for (int i = 0; i < lstInner.size(); i++) {
					lstName.add(INTERNAL_STORAGE);
					lstSizes.add(StorageManager.getAvailaleSize(lstInner.get(i)));
				}
				for (int i = 0; i < lstSd.size(); i++) {
					lstName.add(EXTERNAL_SD_CARD);
					lstSizes.add(StorageManager.getAvailaleSize(lstSd.get(i)));
				}
				for (int i = 0; i < lstSd.size(); i++) {
					lstInner.add(lstSd.get(i));
				}
				labels = new String[lstName.size()];
				lstName.toArray(labels);

				paths = new String[lstInner.size()];
				lstInner.toArray(paths);

				sizes = new String[lstSizes.size()];
				lstSizes.toArray(sizes);

				count = Math.min(labels.length, paths.length);
				ret = true;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	private static void readMountsFile() {
		/*
		 * 扫描 /proc/mounts 中以 /dev/block/vold/ 开头的挂载点
		 */
		mMounts.add(MNT_SDCARD);

		File mountFile = new File(PROC_MOUNTS);
		if (mountFile.exists()) {
			Scanner scanner;
			try {
				scanner = new Scanner(mountFile, "UTF-8");
				while (scanner.hasNext()) {
					String line = scanner.nextLine();
					// Example line "/dev/block/vold/179:1 /mnt/ext vfat rw 0 0": the second field
					// /mnt/ext is added; any colon suffix in that field is cut off, and the
					// primary path is not added twice.
					if (line.startsWith(DEV_BLOCK_VOLD)) {
						line = line.replace('\t', ' ');
						String[] lineElements = line.split(" ");
						String element = lineElements[1];
						if (element.contains(":")) {
							element = element.substring(0, element.indexOf(":"));
							if (!element.equals(MNT_SDCARD))
								mMounts.add(element);
						} else {
							if (!element.equals(MNT_SDCARD))
								mMounts.add(element);
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void readVoldFile() {
		/*
		 * 读取 /system/etc/vold.fstab 中以 dev_mount 开头的挂载路径
		 */

		mVold.add(MNT_SDCARD);

		File voldFile = new File(SYSTEM_ETC_VOLD_FSTAB);
		if (voldFile.exists()) {
			Scanner scanner;
			try {
				scanner = new Scanner(voldFile, "UTF-8");
				while (scanner.hasNext()) {
					String line = scanner.nextLine();
					if (line.startsWith(DEV_MOUNT)) {
						line = line.replace('\t', ' ');
						String[] lineElements = line.split(" ");
						// vold.fstab lines give the mount point in the third field, for example
						// "dev_mount sdcard /mnt/sdcard auto ..." gives /mnt/sdcard; a suffix
						// after a colon is dropped.
						String element = lineElements[2];
						if (element.contains(":")) {
							element = element.substring(0, element.indexOf(":"));
							if (!element.equals(MNT_SDCARD))
								mVold.add(element);
						} else {
							if (!element.equals(MNT_SDCARD))
								mVold.add(element);
						}

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void compareMountsWithVold() {
		/*
		 * 比较列表提取虚假的条目
		 */
		for (int i = 0; i < mMounts.size(); i++) {
			String mount = mMounts.get(i);
			if (!mVold.contains(mount))
				mMounts.remove(i--);
		}
		mVold.clear();
	}

	private static void testAndCleanMountsList() {
		/*
		 * 检查每个条目是否真的存在，是否为可写目录，并删除不符合的 mMounts 清单
		 */
		for (int i = 0; i < mMounts.size(); i++) {
			File mountPoint = new File(mMounts.get(i));
			if (!mountPoint.exists() || !mountPoint.isDirectory() || !mountPoint.canWrite())
				mMounts.remove(i--);
		}
	}

	private static void setProperties() {

		ArrayList<String> lstName = new ArrayList<String>(); // 设备名
		ArrayList<String> lstSizes = new ArrayList<String>(); // 设备可用大小
		if (mMounts.size() > 0) {
			// Below FROYO the method returns before touching the arrays or clearing mMounts, so
			// the earlier result and the list stay as they were.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				return;
			} else {
				// The first remaining mount is labelled internal and each later one external, so
				// the primary path's label depends on it passing the earlier filters.
				lstName.add(INTERNAL_STORAGE);
				lstSizes.add(StorageManager.getAvailaleSize(mMounts.get(0)));
			}
			if (mMounts.size() > 1) {
				for (int i = 1; i < mMounts.size(); i++) {
					lstName.add(EXTERNAL_SD_CARD);
					lstSizes.add(StorageManager.getAvailaleSize(mMounts.get(i)));
				}
			}

		}
		labels = new String[lstName.size()];
		lstName.toArray(labels);

		paths = new String[mMounts.size()];
		mMounts.toArray(paths);

		sizes = new String[mMounts.size()];
		lstSizes.toArray(sizes);

		count = Math.min(labels.length, paths.length);

		mMounts.clear();
	}

	/*
	 * 主功能：确定设备的存储选项，反射方式失败时读取 /proc/mounts 和 vold.fstab
	 */
	public static void determineStorageOptions(Context mContext) {

		// Must be set before the fallback readers run, since they seed and filter their lists with
		// this value.
		MNT_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();

		boolean isGetStoragePathSucces = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			isGetStoragePathSucces = getStoragePath(mContext);

		// Order matters: both lists must be read before comparing, filtering follows, and
		// setProperties publishes and then clears the result.
		if (!isGetStoragePathSucces) {
			readMountsFile();
			readVoldFile();
			compareMountsWithVold();
			testAndCleanMountsList();
			setProperties();
		}
	}

	public static String getAvailaleSize(String path) {
		String sizeStr = "";
		try {
			StatFs stat = new StatFs(path);
			// Block size and available blocks are widened to long before multiplying, so large
			// volumes do not overflow int.
			long avilable_size = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();// 获取空闲空间
			DecimalFormat devf = new DecimalFormat();
			// Units step by 1024: 1536 bytes gives 1.5, formatted as "2K", and exactly 5 GiB gives
			// "5.0G".
			if (avilable_size < 1024) {
				sizeStr = avilable_size + "B";
			} else if (avilable_size < 1024 * 1024) {
				devf.applyPattern("0");
				sizeStr = devf.format(avilable_size / 1024.) + "K";
			} else if (avilable_size < 1024 * 1024 * 1024) {
				devf.applyPattern("0.0");
				sizeStr = devf.format(avilable_size / 1024. / 1024.) + "M";
			} else {
				devf.applyPattern("0.0");
				sizeStr = devf.format(avilable_size / 1024. / 1024. / 1024.) + "G";
			}
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
			sizeStr = "未知大小";
		}
		return sizeStr;
	}
}
