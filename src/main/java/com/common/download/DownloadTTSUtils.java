/*
 * Downloads and tracks text-to-speech voice packs for Chinese, English and French using static
 * lists kept in CommonApplication. ttsDownloadQueue records every requested pack, ttsWaittingQueue
 * holds the packs that are waiting, and ttsDownloadingQueue holds the active pack, which is read
 * at index 0. startDownloadTTS either starts DownloadTTSService for a pack or parks it as waiting.
 * Pausing, success and failure each clear the active slot and call startWaittingList, which passes
 * the head of the waiting queue back to startDownloadTTS. Most state changes go through
 * changeDownloadQueueState, which updates the in-memory entry, redraws the views in
 * ttsDownloadingContainer and writes the state to the database.
 */
package com.common.download;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.common.CommonApplication;
import com.common.beans.CityItemInfo;
import com.common.beans.Country;
import com.common.beans.DownloadInfo;
import com.common.beans.State;
import com.common.db.DownloadOperDb;
import com.common.utils.CommonConstant;
import com.common.utils.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * TTS语言包下载相关操作
 */
public class DownloadTTSUtils {

	/** 判断是否装了语言包(TTS),没有装则下载 */
	public static void autoDownloadTTS(Context mContext) {
		// Only the pack for the current app language is checked, and only that pack is queued when
		// its voice file is missing.
		boolean isTTSAvailable = isSynoriaTTSAvailable(mContext);
		if (!isTTSAvailable) {
			int ttsId = getCurrentTTSId();
			DownloadInfo downloadInfo = getTTSDownloadInfo(ttsId);
			if (downloadInfo != null) {
				startDownloadTTS(downloadInfo);
			}
		}
	}

	/**
	 * 下载语言包
	 */
	public static void startDownloadTTS(DownloadInfo downloadInfo) {
		// Unless it is already the downloading entry, every request is first recorded in the full
		// TTS queue and saved. Only one TTS downloads at a time, so it either waits (state 3) or
		// becomes the single downloading entry (state 1) and starts the service.
		if (CommonApplication.ttsDownloadingQueue.size() > 0
				&& CommonApplication.ttsDownloadingQueue.get(0).getCityId() == downloadInfo.getCityId()) {
			// Returning here stops a repeated request for the active pack from restarting the
			// service or queueing the pack again.
			return;
		}
		addDownloadQueue(downloadInfo);
		if (CommonApplication.ttsDownloadingQueue.size() > 0) {
			addWaittingQueue(downloadInfo);
			changeDownloadQueueState(downloadInfo.getCityId(), 3);
		} else {
			changeDownloadQueueState(downloadInfo.getCityId(), 1);
			addDownloadingQueue(downloadInfo);
			// The DownloadInfo reaches the service as an Intent extra under the key downloadInfo.
			Intent intent = new Intent(CommonApplication.mContext,
					DownloadTTSService.class);
			intent.putExtra("downloadInfo", downloadInfo);
			CommonApplication.mContext.startService(intent);
		}
	}

	/**
	 * Add download queue
	 */
	public static void addDownloadQueue(DownloadInfo downloadInfo) {
		// Duplicates are found by city id, so a second request keeps the first object in the
		// queue, but the object passed in is still flagged and saved.
		if (getDownloadQueuePos(downloadInfo.getCityId()) == -1) {
			CommonApplication.ttsDownloadQueue.add(downloadInfo);
		}
		downloadInfo.setTTS(true);
		DownloadMapUtils.saveDownloadInfo(downloadInfo);
	}

	/**
	 * Add downloading queue
	 */
	public static void addDownloadingQueue(DownloadInfo downloadInfo) {
		// The active list is emptied before the add whenever any pack has been requested, so this
		// entry ends up alone at index 0.
		if (CommonApplication.ttsDownloadQueue.size() != 0) {
			CommonApplication.ttsDownloadingQueue.clear();
		}
		changeDownloadQueueState(downloadInfo.getCityId(), 1);
		CommonApplication.ttsDownloadingQueue.add(downloadInfo);
	}

	/**
	 * Add waiting list
	 */
	public static void addWaittingQueue(DownloadInfo downloadInfo) {
		// A pack is added to the waiting list only once by city id, but it is marked waiting (3)
		// either way.
		if (getWaittingQueuePos(downloadInfo.getCityId()) == -1) {
			CommonApplication.ttsWaittingQueue.add(downloadInfo);
		}
		changeDownloadQueueState(downloadInfo.getCityId(), 3);
	}

	/**
	 * @return the position in the waiting list, or -1
	 */
	public static int getWaittingQueuePos(int nCityID) {
		// This is a linear search by city id in which the first match wins. It returns -1 when the
		// id is absent or the list is empty.
		for (int i = 0; i < CommonApplication.ttsWaittingQueue.size(); i++) {
			if (CommonApplication.ttsWaittingQueue.get(i).getCityId() == nCityID) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 获取对应的地图在下载队列中的位置
	 */
	public static int getDownloadQueuePos(int nCityID) {
		for (int i = 0; i < CommonApplication.ttsDownloadQueue.size(); i++) {
			if (nCityID == CommonApplication.ttsDownloadQueue.get(i).getCityId()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the list of downloaded TTS
	 */
	public static List<DownloadInfo> getDownloadedTTSInfo() {
		// The result is built from fresh DownloadInfo objects made from the installed ids instead
		// of reusing queue entries.
		List<DownloadInfo> downloadedTTSInfo = new LinkedList<DownloadInfo>();
		List<Integer> downloadedTTSId = getDownloadedTTS();
		DownloadInfo downloadInfo = null;
		for (int i = 0; i < downloadedTTSId.size(); ++i) {
			downloadInfo = getTTSDownloadInfo(downloadedTTSId.get(i));
			downloadedTTSInfo.add(downloadInfo);
		}
		return downloadedTTSInfo;
	}

	/**
	 * @return the ids of downloaded TTS
	 */
	public static List<Integer> getDownloadedTTS() {
		// The ids come in the order Chinese, English, French, and each is added only when its
		// voice file exists. For example, with only Kate.vcf present the list is just
		// ENGLISH_TTS_ID.
		List<Integer> downloadedTTS = new LinkedList<Integer>();
		boolean isChineseTTSAvailable = isTTSAvailable("Chinese");
		if (isChineseTTSAvailable) {
			downloadedTTS.add(CommonConstant.CHINAESE_TTS_ID);
		}
		boolean isEnglishTTSAvailable = isTTSAvailable("English");
		boolean isFrenchTTSAvailable = isTTSAvailable("French");
		if (isEnglishTTSAvailable) {
			downloadedTTS.add(CommonConstant.ENGLISH_TTS_ID);
		}
		if (isFrenchTTSAvailable) {
			downloadedTTS.add(CommonConstant.FRENCH_TTS_ID);
		}
		return downloadedTTS;
	}

	/**
	 * @return whether the TTS file of the given language exists
	 */
	public static boolean isTTSAvailable(String language) {
		String ttsFileName = "";
		if (language.equals("Chinese")) {
			ttsFileName = "Yanping.vcf";
		} else if (language.equals("English")) {
			ttsFileName = "Kate.vcf";
		} else if (language.equals("French")) {
			ttsFileName = "Juliette.vcf";
		}
		String ttsFolderPath = getTTSFolderPath();
		// The file path is plain concatenation, which works because getTTSFolderPath ends with a
		// slash.
		File basePath = new File(ttsFolderPath + ttsFileName);
		return basePath.exists();
	}

	/**
	 * @return the download info of TTS with the given TTS id
	 */
	public static DownloadInfo getTTSDownloadInfo(int ttsId) {
		DownloadInfo downloadInfo = new DownloadInfo();
		// Using state position 4 matches index 4, where removeTTSItem and addTTSItemInfo keep the
		// TTS group in showWordCity.
		downloadInfo.setCityPos(0);
		downloadInfo.setStatePos(4);
		downloadInfo.setCountryPos(0);
		downloadInfo.setCityId(ttsId);
		downloadInfo.setTTS(true);
		CityItemInfo cityItemInfo = new CityItemInfo();
		if (ttsId == CommonConstant.CHINAESE_TTS_ID) {
			cityItemInfo.setTitle(DownloadMapUtils
					.getDownloadString(R.string.sChineseNavigationTTS));
			// Sizes are strings here, and addTTSItemInfo sets its own numeric sizes, so changing a
			// pack's size means editing both places.
			cityItemInfo.setMapSize("20");
			// Only the archive name is stored here. getTTSDownloadUrl returns the same names, so
			// the two must stay in step.
			downloadInfo.setTtsUrl("tts_chinese.zip");
		} else if (ttsId == CommonConstant.ENGLISH_TTS_ID) {
			cityItemInfo.setTitle(DownloadMapUtils
					.getDownloadString(R.string.sEnglishNavigationTTS));
			cityItemInfo.setMapSize("40");
			downloadInfo.setTtsUrl("tts_english.zip");
		} else if (ttsId == CommonConstant.FRENCH_TTS_ID) {
			cityItemInfo.setTitle(DownloadMapUtils
					.getDownloadString(R.string.sFrenchNavigationTTS));
			cityItemInfo.setMapSize("30");
			downloadInfo.setTtsUrl("tts_french.zip");
		}
		cityItemInfo.setCityId(ttsId);
		cityItemInfo.setTTS(true);
		downloadInfo.setCityItemInfo(cityItemInfo);
		return downloadInfo;
	}

	/**
	 * @return the download file name of the given TTS id, or an empty string
	 */
	public static String getTTSDownloadUrl(int ttsId){
		// The names match those set in getTTSDownloadInfo.
		String ttsDownloadUrl = "";
		if (ttsId == CommonConstant.CHINAESE_TTS_ID) {
			ttsDownloadUrl = "tts_chinese.zip";
		} else if (ttsId == CommonConstant.ENGLISH_TTS_ID) {
			ttsDownloadUrl = "tts_english.zip";
		} else if (ttsId == CommonConstant.FRENCH_TTS_ID) {
			ttsDownloadUrl = "tts_french.zip";
		}
		return ttsDownloadUrl;
	}
	
	/**
	 * @return the path of TTS folder
	 */
	public static String getTTSFolderPath() {
		// The folder is a fixed app-specific path under the storage root from CommonApplication.
		// The trailing slash lets callers append a file name directly.
		return CommonApplication.keyDownloadStorageRoot
				+ "/Android/data/com.synoria.worldlist/Personal/tts/data/";
	}

	/**
	 * Delete TTS by the TTS id
	 */
	public static void deleteTTSById(Context context, int ttsId) {
		// Only the voice file is removed, and that is the file isTTSAvailable and
		// isSynoriaTTSAvailable check, so afterwards the pack reads as not installed.
		String language = "";
		switch (ttsId) {
		case CommonConstant.CHINAESE_TTS_ID:
			language = "Yanping.vcf";
			break;
		case CommonConstant.ENGLISH_TTS_ID:
			language = "Kate.vcf";
			break;
		case CommonConstant.FRENCH_TTS_ID:
			language = "Juliette.vcf";
			break;
		default:
			break;
		}
		String ttsFolderPath = getTTSFolderPath();
		File basePath = new File(ttsFolderPath + language);
		basePath.delete();
	} 
	

	/**
	 * Remove TTS
	 */
	public static boolean removeTTSItem(int ttsId) {
		boolean isFlush = false;
		// The TTS group is expected to be the fifth of exactly five States. With any other count,
		// or with no showWordCity, the method returns false without touching the list.
		if (CommonApplication.showWordCity == null
				|| CommonApplication.showWordCity.getStateList().size() != 5) {
			return isFlush;
		}
		List<Country> mCountryList = CommonApplication.showWordCity
				.getStateList().get(4).getCountryList();
		for (int i = 0; i < mCountryList.size(); i++) {
			// TTS entries are matched by countryId, which addTTSItemInfo sets to the TTS id. Only
			// the first match is removed, and true reports that the list changed.
			if (mCountryList.get(i).getCountryId() == ttsId) { 
				CommonApplication.showWordCity.getStateList()
						.get(4).getCountryList()
						.remove(i);
				isFlush = true;
				break;
			}
		}
		return isFlush;
	}
	
	/**
	 * Add TTS to CountryList
	 */
	public static void addTTSItemInfo(Context context, int ttsId) {
		List<CityItemInfo> cityItemInfoList = new LinkedList<CityItemInfo>();
		Country country = null;
		// This needs at least four States to exist already, so that the appended TTS State lands
		// at index 4, which the adds below use.
		if (CommonApplication.showWordCity.getStateList().size() < 5) {
			State state = new State();
			state.setStateName(context.getString(R.string.sNavigationTTS));
			List<Country> mCountryList = new LinkedList<Country>();
			state.setCountryList(mCountryList);
			CommonApplication.showWordCity.getStateList().add(state);
		}
		// Nothing checks for an existing entry with this id, so calling twice adds the pack twice,
		// and removeTTSItem removes one entry per call.
		if (ttsId == CommonConstant.CHINAESE_TTS_ID) {
			country = new Country();
			country.setCountryName(context
					.getString(R.string.sChineseNavigationTTS));
			country.setCountryId(ttsId);
			country.setCountryIcon("preference_navigation_guidance");
			country.setCityItemInfoList(cityItemInfoList);
			country.setTTS(true);
			country.setMapSize(30);
			CommonApplication.showWordCity.getStateList()
					.get(4).getCountryList()
					.add(country);
		} else if (ttsId == CommonConstant.ENGLISH_TTS_ID) {
			country = new Country();
			country.setCountryName(context
					.getString(R.string.sEnglishNavigationTTS));
			country.setCountryId(ttsId);
			country.setCountryIcon("preference_navigation_guidance");
			country.setCityItemInfoList(cityItemInfoList);
			country.setTTS(true);
			country.setMapSize(40);
			CommonApplication.showWordCity.getStateList()
					.get(4).getCountryList()
					.add(country);
		} else if (ttsId == CommonConstant.FRENCH_TTS_ID) {
			country = new Country();
			country.setCountryName(context
					.getString(R.string.sFrenchNavigationTTS));
			country.setCountryId(ttsId);
			country.setCountryIcon("preference_navigation_guidance");
			country.setCityItemInfoList(cityItemInfoList);
			country.setTTS(true);
			country.setMapSize(36);
			CommonApplication.showWordCity.getStateList()
					.get(4).getCountryList()
					.add(country);
		}
	}

	/**
	 * TTS View取消事件
	 */
	public static void deleteDownloadingView(DownloadInfo downloadInfo) {
		// A downloading pack is paused, which also starts the next waiting pack, and a waiting
		// pack leaves the waiting queue. Then the view, every queue entry and the database row are
		// removed.
		switch (downloadInfo.getDownloadState()) {
		case CommonConstant.DOWNLOAD_STATE_DOWNLOADING:
			pauseDownload(downloadInfo.getCityId());
			break;
		case CommonConstant.DOWNLOAD_STATE_WAITING:
			deleteWaittingQueue(downloadInfo.getCityId());
			break;
		default:
			break;
		}
		removeDownloadingView(downloadInfo);
		deleteDownloadQueue(downloadInfo.getCityId());
	}

	/**
	 * 暂停TTS语音下载
	 */
	public static void pauseDownload(int nCityID) {
		// Only the pack in the active slot has a running handler to cancel. The handler is set to
		// null after cancel so that later calls skip it.
		if (CommonApplication.ttsDownloadingQueue.size() != 0) {
			DownloadInfo downloadInfo = CommonApplication.ttsDownloadingQueue
					.get(0);
			if (downloadInfo.getCityId() == nCityID) {
				if (CommonApplication.ttsDownloadHandler != null) {
					CommonApplication.ttsDownloadHandler.cancel();
					CommonApplication.ttsDownloadHandler = null;
				}
				CommonApplication.ttsDownloadingQueue.clear();
				// The slot is freed before startWaittingList so that startDownloadTTS finds the
				// active list empty and starts the next pack.
				startWaittingList();
			}
		}
		// This runs for any id, so a waiting pack is also dropped from the waiting queue and
		// marked 2.
		deleteWaittingQueue(nCityID);
		changeDownloadQueueState(nCityID, 2);
	}

	/**
	 * 从界面删除相应的地图item
	 */
	public static void removeDownloadingView(DownloadInfo downloadInfo) {
		if(null==CommonApplication.ttsDownloadingContainer||
				null==downloadInfo){
			return;
		}
		// Views are looked up by using the city id as the view id, the same lookup
		// flushDownloadQueueState uses.
		View cancelView = CommonApplication.ttsDownloadingContainer
				.findViewById(downloadInfo.getCityId());
		if (cancelView != null) {
			CommonApplication.ttsDownloadingContainer.removeView(cancelView);
		}
	}

	/**
	 * 删除下载队列中相应cityid的地图
	 */
	public static void deleteDownloadQueue(int nCityID) {
		// Cancelling removes the pack from all three lists and deletes its database row, while a
		// pause keeps both.
		int nDownloadPos = getDownloadQueuePos(nCityID);
		if (nDownloadPos != -1) {
			CommonApplication.ttsDownloadQueue.remove(nDownloadPos);
		}
		DownloadOperDb.getInstance().deleteDownloadData(nCityID);
		deleteWaittingQueue(nCityID);
		deleteDownloadingQueue(nCityID);
	}

	/**
	 * 删除等待队列中相应cityid的地图
	 */
	public static void deleteWaittingQueue(int nCityID) {
		int nQueuePos = getWaittingQueuePos(nCityID);
		if (nQueuePos != -1) {
			CommonApplication.ttsWaittingQueue.remove(nQueuePos);
		}
	}

	/**
	 * 删除正在下载队列中相应cityid的地图
	 */
	public static void deleteDownloadingQueue(int city) {
		// The slot is cleared only when this pack occupies it. Clearing does not cancel the
		// handler or start the next pack.
		if (CommonApplication.ttsDownloadingQueue.size() != 0) {
			if (CommonApplication.ttsDownloadingQueue.get(0).getCityId() == city) {
				CommonApplication.ttsDownloadingQueue.clear();
			}

		}
	}

	/**
	 * 改变下载队列中相应cityid的地图的状态
	 */
	public static void changeDownloadQueueState(int cityId, int downloadState) {
		// The database is updated even when the pack is not in the in-memory queue, but the UI is
		// refreshed only when it is.
		int nDownloadPos = getDownloadQueuePos(cityId);
		if (nDownloadPos != -1) {
			CommonApplication.ttsDownloadQueue.get(nDownloadPos).setDownloadState(
					downloadState);
			flushDownloadQueueState();
		}
		DownloadOperDb.getInstance().changeDownloadState(cityId, downloadState);
	}

	/**
	 * 从等待队列弹出一个继续下载（触发停止下载后，即启动）
	 */
	public static void startWaittingList() {
		// The oldest waiting pack runs next. It is removed first, so that startDownloadTTS starts
		// it when the slot is empty, or puts it back at the tail as waiting when the slot is busy.
		if (CommonApplication.ttsWaittingQueue.size() != 0) {
			DownloadInfo downloadInfo = CommonApplication.ttsWaittingQueue.get(0);
			CommonApplication.ttsWaittingQueue.remove(0);
			changeDownloadQueueState(downloadInfo.getCityId(), 1);
			startDownloadTTS(downloadInfo);
		}
	}

	/** 刷新界面显示，更新UI */
	public static void flushDownloadQueueState() {
		if(CommonApplication.ttsDownloadingContainer==null){
			return;
		}
		// Every queued pack that has a view is redrawn, and packs without a view are skipped.
		for (int i = 0; i < CommonApplication.ttsDownloadQueue.size(); i++) {
			DownloadInfo downloadInfo = CommonApplication.ttsDownloadQueue.get(i);
			View view = CommonApplication.ttsDownloadingContainer
					.findViewById(downloadInfo.getCityId());

			if (view != null) {
				DownloadMapUtils.showState(downloadInfo, view);
			}
		}
	}

	/**
	 * 通过地图ID获取从队列中获取相应的地图
	 */
	public static DownloadInfo getDownloadQueueById(int cityId) {
		int pos = getDownloadQueuePos(cityId);
		return pos == -1 ? null : CommonApplication.ttsDownloadQueue.get(pos);
	}
	
	/**
	 * click download layout
	 */
	public static DownloadInfo clickDownloadingView(DownloadInfo downloadInfo) {
		// A click on an idle or paused pack queues it, downloading and error packs are paused, and
		// waiting packs are paused in place. The same object is returned to the caller.
		switch (downloadInfo.getDownloadState()) {
		case CommonConstant.DOWNLOAD_STATE_DEFAULT:
		case CommonConstant.DOWNLOAD_STATE_PAUSE:
			addDownloadQueue(downloadInfo);
			// When the slot is busy the pack goes straight to waiting (3). Otherwise
			// startDownloadTTS sets it to 1 and starts the service.
			if (CommonApplication.ttsDownloadingQueue.size() != 0) {
				addWaittingQueue(downloadInfo);
			} else {
				startDownloadTTS(downloadInfo);
			}
			flushDownloadQueueState();
			break;
		case CommonConstant.DOWNLOAD_STATE_DOWNLOADING:
			pauseDownload(downloadInfo.getCityId());
			break;
		case CommonConstant.DOWNLOAD_STATE_WAITING:
			pauseWaittingDownload(downloadInfo);
			break;
		case CommonConstant.DOWNLOAD_STATE_ERROR:
			pauseDownload(downloadInfo.getCityId());
			break;
		default:
			break;
		}
		return downloadInfo;
	}

	/**
	 * 暂停等待中的下载
	 */
	public static void pauseWaittingDownload(DownloadInfo downloadInfo) {
		if (CommonApplication.ttsWaittingQueue.size() != 0) {
			// Each waiting entry with this id is marked 2 but stays in ttsDownloadQueue, so a
			// later click can resume it.
			for (int i = 0; i < CommonApplication.ttsWaittingQueue.size(); i++) {
				DownloadInfo info = CommonApplication.ttsWaittingQueue.get(i);
				if (info.getCityId() == downloadInfo.getCityId()) {
					CommonApplication.ttsWaittingQueue.remove(i);
					changeDownloadQueueState(downloadInfo.getCityId(), 2);
				}
			}
		}
	}

	/**
	 * 下载TTS完毕
	 */
	public static void downloadSuccess(int nCityID) {
		int pos = getDownloadQueuePos(nCityID);
		if (pos != -1) {
			// UNZIPING is set directly instead of through changeDownloadQueueState, so the
			// database row keeps its previous state.
			CommonApplication.ttsDownloadQueue.get(pos).setDownloadState(CommonConstant.UNZIPING);
			if (CommonApplication.ttsDownloadingQueue.size() != 0) {
				// The slot is freed and the next waiting pack is started before unzipping, so the
				// next download can proceed while this pack unzips on its own thread.
				if (CommonApplication.ttsDownloadingQueue.get(0).getCityId() == nCityID) {
					CommonApplication.ttsDownloadingQueue.clear();
					startWaittingList();
				}
			}
			flushDownloadQueueState();
			DownloadInfo downloadInfo = CommonApplication.ttsDownloadQueue.get(pos);
			// Unzipping runs on a separate thread that gets the application context and the pack
			// id.
			UnZipTTSThread unZipMapPackageThread = new UnZipTTSThread(
					CommonApplication.mContext, downloadInfo.getCityId());
			unZipMapPackageThread.start();
		}
	}

	/**
	 * The entry is paused, then marked failed (5) in the database and queue, as a failed map is.
	 * startWaittingList may run a second time after pauseDownload already started the next item.
	 */
	public static void downloadFailed(int cityId) {
		pauseDownload(cityId);
		changeDownloadQueueState(cityId, 5);
		startWaittingList();
		flushDownloadQueueState();
	}
	
	/**
	 * 检测语音包是否存在
	 */
	public static boolean isSynoriaTTSAvailable(Context mContext){
		boolean isTTSAvailable = false;
		// This one package name always counts as having its voice pack, and the file check is
		// skipped.
		if (mContext.getPackageName().equals("com.synoria.wd.sd")){
			isTTSAvailable = true;
		} else {
			String ttsFileName = "";
			// Values 0, 1 and 2 of currentLanguage map to the same files that isTTSAvailable uses
			// for Chinese, English and French.
			switch (CommonApplication.currentLanguage) {
			case 0:
				ttsFileName = "Yanping.vcf";
				break;
			case 1:
				ttsFileName = "Kate.vcf";
				break;
			case 2:
				ttsFileName = "Juliette.vcf";
				break;
			default:
				break;
			}
			String ttsFolderPath = getTTSFolderPath();
			File basePath = new File(ttsFolderPath + ttsFileName);
			boolean exist = basePath.exists();
			isTTSAvailable = exist;
		}
		return isTTSAvailable;
	}

	/**
	 * @return Get the TTS id according to the application language.
	 */
	public static int getCurrentTTSId(){
		// Languages 0, 1 and 2 map to the Chinese, English and French ids, and any other value
		// returns 0.
		int ttsId = 0;
		switch (CommonApplication.currentLanguage) {
		case 0:
			ttsId = CommonConstant.CHINAESE_TTS_ID;
			break;
		case 1:
			ttsId = CommonConstant.ENGLISH_TTS_ID;
			break;
		case 2:
			ttsId = CommonConstant.FRENCH_TTS_ID;
			break;
		default:
			break;
		}
		return ttsId;
	}
}
