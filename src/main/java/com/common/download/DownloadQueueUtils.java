/*
 * Keeps three in-memory lists held on CommonApplication in step with the database: downloadQueue
 * for every known city, waittingQueue for cities waiting their turn, and downloadingQueue, where
 * only the first entry counts as active. Cities are matched by city id through linear scans that
 * return the first match or -1. Adding goes through addDownloadQueue and then addDownloadingQueue,
 * which sends a city to the waiting list when the active slot is taken. Deletion clears the city
 * from every list and its stored records.
 */
package com.common.download;

import com.common.CommonApplication;
import com.common.beans.DownloadInfo;
import com.common.db.DownloadOperDb;
import com.common.utils.CommonConstant;

/**
 * <p>
 * Description:下载队列相关方法
 * 
 */
public class DownloadQueueUtils {

	public static DownloadInfo getDownloadQueueById(int cityId) {
		int pos = getDownloadQueuePos(cityId);
		if (pos == -1) {
			return null;
		} else {
			return CommonApplication.downloadQueue.get(pos);
		}

	}

	/**
	 * Returns the index of the first entry with this city id, or -1 when the list is empty or has
	 * no match.
	 */
	public static int getDownloadQueuePos(int cityId) {
		int pos = -1;
		for (int i = 0; i < CommonApplication.downloadQueue.size(); i++) {
			DownloadInfo downloadInfo = CommonApplication.downloadQueue.get(i);
			if (downloadInfo.getCityId() == cityId) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	public static int getWaittingQueuePos(int cityId) {
		int pos = -1;
		for (int i = 0; i < CommonApplication.waittingQueue.size(); i++) {
			DownloadInfo downloadInfo = CommonApplication.waittingQueue.get(i);
			if (downloadInfo.getCityId() == cityId) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	/**
	 * The in-memory state changes, and the flush happens, only when the city is listed, but the
	 * database row is updated either way.
	 */
	public static void changeDownloadQueueState(int cityId, int downloadState) {
		int downloadQueuePos = getDownloadQueuePos(cityId);
		if (downloadQueuePos != -1) {
			CommonApplication.downloadQueue.get(downloadQueuePos)
					.setDownloadState(downloadState);
			DownloadMapUtils.flushDownloadQueueState();
		}

		DownloadOperDb.getInstance().changeDownloadState(cityId, downloadState);
	}

	public static boolean isDownloadQueueExist(int cityId) {
		int pos = getDownloadQueuePos(cityId);
		if (pos == -1) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isWaittingQueueExist(int cityId) {
		int pos = getWaittingQueuePos(cityId);
		if (pos == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Only the head of downloadingQueue is compared, so a city stored further down the list
	 * reports false.
	 */
	public static boolean isDownloading(int cityId) {
		if (CommonApplication.downloadingQueue.size() > 0) {
			DownloadInfo downloadInfo = CommonApplication.downloadingQueue.get(0);
			if(downloadInfo.getCityId() == cityId){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	/**
	 * Sets the waiting state on the given object itself, and separately on the matching
	 * downloadQueue entry and database row. A city already waiting is not added again, so its
	 * existing index is returned; for a new one the rescan returns its appended position.
	 */
	public static int addWaittingQueue(DownloadInfo downloadInfo) {
		downloadInfo.setDownloadState(CommonConstant.DOWNLOAD_STATE_WAITING);
		changeDownloadQueueState(downloadInfo.getCityId(), 3);
		int pos = getWaittingQueuePos(downloadInfo.getCityId());
		if (pos == -1) {
			CommonApplication.waittingQueue.add(downloadInfo);
			pos = getWaittingQueuePos(downloadInfo.getCityId());
		}
		return pos;
	}

	/**
	 * Returns 0 when the city takes the empty active slot, or -1 when the slot is occupied and the
	 * city is sent to the waiting list instead. Nothing is removed from the waiting list here.
	 */
	public static int addDownloadingQueue(DownloadInfo downloadInfo) {
		if (CommonApplication.downloadingQueue.size() != 0) {
			addWaittingQueue(downloadInfo);
			return -1;
		} else {
			downloadInfo.setDownloadState(CommonConstant.DOWNLOAD_STATE_DOWNLOADING);
			CommonApplication.downloadingQueue.add(downloadInfo);
			return 0;
		}
	}

	/**
	 * Only a city not yet listed is appended and saved, and only a city other than the base
	 * package also gets a file download record. A duplicate returns its existing index without
	 * saving anything.
	 */
	public static int addDownloadQueue(DownloadInfo downloadInfo) {
		int pos = getDownloadQueuePos(downloadInfo.getCityId());
		if (pos == -1) {
			CommonApplication.downloadQueue.add(downloadInfo);
			DownloadMapUtils.saveDownloadInfo(downloadInfo);
			if (downloadInfo.getCityId() != CommonConstant.BASEPACKAGE_ID) {
                MapDownloadFileInfo mapDownloadFileInfo = new MapDownloadFileInfo();
                mapDownloadFileInfo.setCityId(downloadInfo.getCityId());
                mapDownloadFileInfo.setPackageVersion(downloadInfo.getPackageVersion());
                mapDownloadFileInfo.setTitle(downloadInfo.getCityItemInfo().getTitle());
                SaveFileDownloadUtils.addFileDownloadInfo(mapDownloadFileInfo);
            }
			pos = getDownloadQueuePos(downloadInfo.getCityId());
		}
		return pos;
	}

	/**
	 * The database row, waiting entry, active entry and file download record are removed even when
	 * the city is absent from downloadQueue.
	 */
	public static void deleteDownloadQueue(int cityId) {
		int pos = getDownloadQueuePos(cityId);
		if (pos != -1) {
			CommonApplication.downloadQueue.remove(pos);
		}
		DownloadOperDb.getInstance().deleteDownloadData(cityId);

		deleteWaittingQueue(cityId);
		deleteDownloadingQueue(cityId);
		SaveFileDownloadUtils.deleteFileDownloadInfo(cityId);
	}

	public static void deleteWaittingQueue(int cityId) {
		int pos = getWaittingQueuePos(cityId);
		if (pos != -1) {
			CommonApplication.waittingQueue.remove(pos);
		}
	}

	/**
	 * Clears the whole list, but only when its head is this city.
	 */
	public static void deleteDownloadingQueue(int cityId) {
		if (CommonApplication.downloadingQueue.size() != 0) {
			DownloadInfo downloadInfo = CommonApplication.downloadingQueue.get(0);
			if (downloadInfo.getCityId() == cityId) {
				CommonApplication.downloadingQueue.clear();
			}
		}
	}
}
