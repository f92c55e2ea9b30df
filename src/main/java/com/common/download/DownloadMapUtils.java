/*
 * Manages map package downloads: it fetches a remote version file, parses it into shared static
 * fields on CommonApplication, and moves tasks between three shared lists. downloadQueue holds
 * every known task, downloadingQueue holds the running task at index 0, and waittingQueue holds
 * pending ones. Clicks, network loss and recovery, failures and successes all pass through
 * startDownload, pauseDownload, pauseAllTask and startWaittingList. Those methods keep the lists,
 * the cancellable mapDownloadHandler and the MapDownloadService launch in step. Rows in
 * mapDownloadingContainer use the city id as their view id, so showState can find and redraw each
 * row from its DownloadInfo state. What is installed on the device is read from numbered map
 * folders under the "0" folder, through their package.version and package.date files.
 */
package com.common.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.beans.ApkVersionInfo;
import com.common.beans.ApkVersionInfo.LanguageInfo;
import com.common.beans.ApkVersionInfo.MapVersionInfo;
import com.common.beans.CityItemInfo;
import com.common.beans.CommonDownloadInfoSaveBean;
import com.common.beans.Country;
import com.common.beans.DownloadInfo;
import com.common.beans.MapDownloadEvent;
import com.common.beans.MapUpdateBean;
import com.common.beans.State;
import com.common.callback.DownloadingViewClickBack;
import com.common.callback.SetVersionCodeCallBack;
import com.common.db.DownloadOperDb;
import com.common.file.FileUtil;
import com.common.utils.CommonConstant;
import com.common.utils.R;
import com.common.utils.tools.CommonVersionDef;
import com.synoria.utils.Tools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods; all mutable state lives in CommonApplication fields. No method here
 * is synchronized, and setApkVersionInfo writes shared fields from its own worker thread while the
 * UI methods read them.
 */
public class DownloadMapUtils
{
	/**
	 * Uses the application-wide context, so callers need no Context of their own;
	 * CommonApplication.mContext must already be set or this throws.
	 */
	public static String getDownloadString(int valueID)
	{
		return CommonApplication.mContext.getString(valueID);
	}
	/**
	 * Downloads the version file to zipPath + "Version.json", with 2000 passed to HttpUtils as its
	 * timeout, then hands the file text to setApkVersionInfo. On HTTP failure callBack gets false
	 * on the callback thread; on success the result arrives later from setApkVersionInfo's worker
	 * thread. callBack may be null, as preDownloadJudge and isNewVersion pass it.
	 */
	public static void setVersionCode(String zipPath,final SetVersionCodeCallBack callBack) {
		HttpUtils httpUtils=new HttpUtils(2000);
		String VersionCodeUrl = CommonVersionDef.VERSION_FILE_URL;
		final String fileName=zipPath+"Version.json";
		Log.i("!!@@", "VersionCodeUrl-->"+VersionCodeUrl);
		// Any earlier copy is deleted first because the download call asks for auto-resume; a
		// leftover file would otherwise be resumed instead of replaced with the current version
		// data.
		File file=new File(fileName);
		if (file.exists()) {
			file.delete();
		}
		httpUtils.download(VersionCodeUrl,fileName, true, false, new RequestCallBack<File>() {

			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				String apkJson="";
				File file = new File(fileName);
				try {
					InputStreamReader read = new InputStreamReader(
							new FileInputStream(file), "utf-8");
					BufferedReader bufferedReader = new BufferedReader(read);
					// Each line is trimmed and appended with no separator, producing one compact
					// string that JSONObject can parse.
					StringBuilder stringBuilder = new StringBuilder();
					String lineTxt = null;
					while ((lineTxt = bufferedReader.readLine()) != null) {
						stringBuilder.append(lineTxt.trim());
					}
					read.close();
					apkJson = stringBuilder.toString();
					setApkVersionInfo(apkJson, callBack);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Log.i("!!@@", "version Failed-->"+s);
				if (callBack != null) {
					callBack.setVersion(false);
				}
			}
		});
	}
	/**
	 * Parses on a new thread so JSON work stays off the caller's thread. Required paths are
	 * versioninfo.appversion["-value"], updateinfo and maps.map, each map entry with "-id",
	 * "-version" and "-navsize". Optional paths are updateinfo.language entries and each map's
	 * "-date". Any exception, such as a missing required key or a non-numeric "-value", sends
	 * false to callBack.
	 */
	private static void setApkVersionInfo(final String json,final SetVersionCodeCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ApkVersionInfo apkVersionInfo = new ApkVersionInfo();
					JSONObject postJsonObject = new JSONObject(json);
					JSONObject versionObj = postJsonObject
							.getJSONObject("versioninfo");
					JSONObject apkVersionObj = versionObj.getJSONObject("appversion");
					String versionValue = apkVersionObj.getString("-value");
					apkVersionInfo.setApkVersion(Integer.parseInt(versionValue));
					JSONObject basePackageObj = null;
					JSONObject isCheckObj = null;
					// The key suffix depends on the running app's package name, so each of the
					// four known packages reads its own base package and check entries. Any other
					// package reads the unsuffixed keys, where basepackageversion is required:
					// getJSONObject throws and the catch reports false.
					switch (CommonApplication.mContext.getPackageName()) {
					case "com.synoria.worldlist":
						basePackageObj = versionObj.optJSONObject("basepackageversion_map");
						isCheckObj = versionObj.optJSONObject("checknewversion_map");
						break;
					case "com.synoria.buz":
						basePackageObj = versionObj.optJSONObject("basepackageversion_buzz");
						isCheckObj = versionObj.optJSONObject("checknewversion_buzz");
						break;
					case "com.synoria.booking":
						basePackageObj = versionObj.optJSONObject("basepackageversion_booking");
						isCheckObj = versionObj.optJSONObject("checknewversion_booking");
						break;
					case "com.synoria.trip":
						basePackageObj = versionObj.optJSONObject("basepackageversion_trip");
						isCheckObj = versionObj.optJSONObject("checknewversion_trip");
						break;
					default:
						basePackageObj = versionObj.getJSONObject("basepackageversion");
						isCheckObj=versionObj.optJSONObject("checknewversion");
						break;
					}
					// If either object is absent, nothing more happens: apkVersionInfo stays
					// unpublished and callBack gets neither true nor false.
					if (isCheckObj!=null && basePackageObj!=null) {
						String basePackageVerison = basePackageObj.getString("-value");
						apkVersionInfo.setBasePackageVerson(Integer.parseInt(basePackageVerison));
						apkVersionInfo.setCheckNewVersion(Integer.parseInt(isCheckObj.getString("-value")));
						JSONObject updateInfoObj = versionObj
								.getJSONObject("updateinfo");
						JSONArray languageArray = updateInfoObj
								.optJSONArray("language");
						List<LanguageInfo> languageInfos = new LinkedList<ApkVersionInfo.LanguageInfo>();
						// A missing or empty language array skips setUpdateInfos entirely rather
						// than setting an empty list.
						if (languageArray != null && languageArray.length() > 0) {
							for (int i = 0; i < languageArray.length(); i++) {
								LanguageInfo languageInfo = new LanguageInfo();
								JSONObject languageObj = (JSONObject) languageArray
										.get(i);
								String languageType = languageObj.getString("-type");
								languageInfo.setLanType(languageType);
								String updateInfo = languageObj
										.getString("-content");
								languageInfo.setUpdateInfo(updateInfo);
								languageInfos.add(languageInfo);
							}
							apkVersionInfo.setUpdateInfos(languageInfos);
						}
						JSONObject mapsObj = versionObj.getJSONObject("maps");
						// getJSONArray throws when maps.map is missing, so map data is required;
						// an empty array only skips setMapVersionInfos.
						JSONArray mapArray = mapsObj.getJSONArray("map");
						if (mapArray != null && mapArray.length() > 0) {
							List<MapVersionInfo> mapVersionInfos = new LinkedList<ApkVersionInfo.MapVersionInfo>();
							for (int i = 0; i < mapArray.length(); i++) {
								MapVersionInfo mapVersionInfo = new MapVersionInfo();
								JSONObject mapObj = (JSONObject) mapArray.get(i);
								String mapId = mapObj.getString("-id");
								String mapVersion = mapObj.getString("-version");
								String mapSize = mapObj.getString("-navsize");
								// optString yields "" when "-date" is absent; "-version" and
								// "-navsize" stay as text, and only "-id" is parsed to int.
								String mapDate = mapObj.optString("-date");
								mapVersionInfo.setDate(mapDate);
								mapVersionInfo
										.setPackageVersion(mapVersion + "");
								mapVersionInfo.setMapId(Integer.parseInt(mapId));
								mapVersionInfo.setMapSize(mapSize);
								mapVersionInfos.add(mapVersionInfo);
							}
							apkVersionInfo.setMapVersionInfos(mapVersionInfos);

						}
						// The object is published only after every required field parsed, so
						// readers never see partial data. changeMapSize then pushes sizes into the
						// city trees. callBack.setVersion(true) runs on this worker thread, so a
						// callback that touches views must switch to the main thread.
						CommonApplication.apkVersionInfo = apkVersionInfo;
						changeMapSize();
						if (callBack != null) {
							callBack.setVersion(true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (callBack != null) {
						callBack.setVersion(false);
					}
				}
			}
		}).start();

	}
	/**
	 * Copies each map's online size from apkVersionInfo onto every matching city in showWordCity
	 * and then allWordCity, adding " MB". For example, a "-navsize" of "125" becomes "125 MB".
	 * Cities with no matching entry keep their previous online size. The whole pass runs only when
	 * showWordCity is set.
	 */
	public static void changeMapSize()
	{
		if (CommonApplication.showWordCity != null)
		{
			for (int i = 0; i < CommonApplication.showWordCity.getStateList().size(); i++)
			{
				for (int j = 0; j < CommonApplication.showWordCity.getStateList().get(i).getCountryList().size(); j++)
				{
					for (int k = 0; k < CommonApplication.showWordCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().size(); k++)
					{
						int mapId = CommonApplication.showWordCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().get(k).getCityId();
						String mapSize = getMapSize(mapId);
						// An empty result means the map id is not in the version data (or no data
						// is loaded), so the city keeps its current size text.
						if (!TextUtils.isEmpty(mapSize))
						{
							mapSize = mapSize + " MB";
							CommonApplication.showWordCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().get(k).setOnlineMapSize(mapSize);
						}
					}
				}
			}
			for (int i = 0; i < CommonApplication.allWordCity.getStateList().size(); i++)
			{
				for (int j = 0; j < CommonApplication.allWordCity.getStateList().get(i).getCountryList().size(); j++)
				{
					for (int k = 0; k < CommonApplication.allWordCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().size(); k++)
					{
						int mapId = CommonApplication.allWordCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().get(k).getCityId();
						String mapSize = getMapSize(mapId);
						if (!TextUtils.isEmpty(mapSize))
						{
							mapSize = mapSize + " MB";
							CommonApplication.allWordCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().get(k).setOnlineMapSize(mapSize);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Linear scan of the parsed map list. If an id appears more than once the last entry wins, and
	 * "" comes back when no version info is loaded or nothing matches.
	 */
	public static String getMapSize(int mapId)
	{
		String mapSize = "";
		if (CommonApplication.apkVersionInfo != null)
		{
			for (int i = 0; i < CommonApplication.apkVersionInfo.getMapVersionInfos().size(); i++)
			{
				if (CommonApplication.apkVersionInfo.getMapVersionInfos().get(i).getMapId() == mapId)
				{
					mapSize = CommonApplication.apkVersionInfo.getMapVersionInfos().get(i).getMapSize();
				}
			}
		}
		return mapSize;
	}


	/**
	 * The base package counts as present when folder "1" exists under the fixed data folder on
	 * keyDownloadStorageRoot. Only the folder's existence is checked, not its contents.
	 */
	public static boolean isBasePackageDownloaded() 
	{
		String basePackagePath = CommonApplication.keyDownloadStorageRoot;
		File basePath = new File(basePackagePath+"/Android/data/com.synoria.worldlist/1");
		return basePath.exists();
	}


	/**
	 * Returns 0 both for a missing file and for an empty one, so callers cannot tell the two
	 * apart.
	 */
	public static long getFileSize(String filePath)
	{
		long fileSize = 0;
		File file=new File(filePath);
		if (file.exists()) {
			fileSize = file.length();
		}
		return fileSize;
	}

	/**
	 * Splits seconds into hours, minutes and seconds, each zero-padded to at least two digits, and
	 * never wraps hours. For example, 3725 gives 1, 2 and 5, shown as "01:02:05", and 90000 gives
	 * "25:00:00".
	 */
	public static String second2String(long totalSecond)
	{
		StringBuilder builder=new StringBuilder();
		long hour=totalSecond/60/60;
		long minute=totalSecond/60%60;
		long second=totalSecond%60;
		if (hour<10) {
			builder.append(0).append(hour).append(":");
		}else {
			builder.append(hour).append(":");
		}
		if (minute<10) {
			builder.append(0).append(minute).append(":");
		}else {
			builder.append(minute).append(":");
		}
		if (second<10) {
			builder.append(0).append(second);
		}else {
			builder.append(second);
		}
		return builder.toString();
	}

	/**
	 * Maps a voice name to its voice file and checks that file exists under the TTS data folder.
	 * For any name other than the three listed, the file name stays "", the path ends at the
	 * "data/" folder itself, and the result reflects whether that folder exists.
	 */
	public static boolean isTTSAvailable(String voiceName,String path)
	{
		String ttsSddFileName = "";
		if (voiceName.equals("Chinese"))
		{
			ttsSddFileName = "Yanping.vcf";
		}
		else if (voiceName.equals("English"))
		{
			ttsSddFileName = "Kate.vcf";
		}
		else if (voiceName.equals("French"))
		{
			ttsSddFileName = "Juliette.vcf";
		}
		File basePath = new File(path+"/Android/data/" + CommonConstant.PACKAGENAME_BOOBUZ_MAP + "/Personal/tts/data/"+ttsSddFileName);
		return basePath.exists();
	}

	/**
	 * The base package id is answered from the parsed base package version; other ids return the
	 * first matching map's version string. "" comes back when no version info is loaded or no map
	 * matches.
	 */
	public static String getDownloadMapPackageVersion(int cityId)
	{
		int version;
		if (CommonApplication.apkVersionInfo != null)
		{
			if (cityId == CommonConstant.BASEPACKAGE_ID)
			{
				version =  CommonApplication.apkVersionInfo.getBasePackageVerson();
				return version+"";
			}
			for (int m = 0; m < CommonApplication.apkVersionInfo.getMapVersionInfos().size(); m++)
			{
				MapVersionInfo mapVersionInfo = CommonApplication.apkVersionInfo.getMapVersionInfos().get(m);
				{
					if (mapVersionInfo.getMapId() == cityId)
					{
						return mapVersionInfo.getPackageVersion();
					}
				}
			}
		}
		return "";
	}


	/**
	 * Builds the resource name from the text before the first dot, lowercased; for example
	 * "France.png" becomes "france". Any failure leaves the view unchanged, because every
	 * exception is swallowed. Failures include a null icon, a name with no dot (substring(0, -1)
	 * throws) and an unknown name (id 0 makes getDrawable throw).
	 */
	public static void addCountryIcon(Context mContext,ImageView iconView,String icon)
	{
		try
		{
			int dotIndex = icon.indexOf(".");
			String name = icon.substring(0, dotIndex);
			int id = mContext.getResources().getIdentifier(name.toLowerCase(), "drawable", mContext.getPackageName());
			Drawable drawable = mContext.getResources().getDrawable(id);
			iconView.setImageDrawable(drawable);
		}catch (Exception e){

		}
	}

	/**
	 * TTS tasks share the city-id space with maps; these three ids send a task to DownloadTTSUtils
	 * instead of the map queues.
	 */
	public static boolean isTTSId(int cityId)
	{
		return (cityId == CommonConstant.CHINAESE_TTS_ID||cityId == CommonConstant.ENGLISH_TTS_ID||CommonConstant.FRENCH_TTS_ID==cityId);
	}

	/**
	 * The input is divided by 1024 once to get megabytes, and once more when the result exceeds
	 * 1024. For example, 2097152 gives fMB 2048, shown as "2.00 GB". With hasDecimal, 300 gives
	 * "0.29 MB"; without it, values under 1 MB are raised to "1 MB" and others are truncated, so
	 * 5632 gives "5 MB". Exactly 1048576 stays on the MB path as "1024.00 MB" because the test is
	 * strict.
	 */
	public static String getDownloadMapSize(long mapSize,boolean hasDecimal)
	{
		String ret = null;
		// 保留两位小数
		double fMB = (double) mapSize / 1024;
		DecimalFormat df = new DecimalFormat("0.00");
		if (fMB > 1024)
		{
			ret = df.format(fMB / 1024) + " GB";
		} else if (hasDecimal)
		{
			ret = df.format(fMB) + " MB";
		} else
		{
			if (fMB < 1)
			{
				fMB = 1;
			}
			ret = (int) fMB + " MB";
		}
		return ret;
	}

	/**
	 * Creates a new placeholder for the base package on every call, with a localized title, the
	 * fixed size text "30" and DEFAULT state. It is never the instance held in downloadQueue, so
	 * state set on it does not show in the queues until it is added.
	 */
	public static DownloadInfo getBasePacakgeDownloadInfo()
	{
		DownloadInfo basePacakgeDownloadInfo = new DownloadInfo();
		CityItemInfo baseCityItem = new CityItemInfo();
		baseCityItem.setTitle(CommonApplication.mContext.getString(R.string.sBasePackage));
		baseCityItem.setMapSize("30");
		basePacakgeDownloadInfo.setCityItemInfo(baseCityItem);
		basePacakgeDownloadInfo.setCityId(CommonConstant.BASEPACKAGE_ID);
		basePacakgeDownloadInfo.setDownloadState(CommonConstant.DOWNLOAD_STATE_DEFAULT);
		return basePacakgeDownloadInfo;
	}

	/**
	 * Returns null only when allWordCity is not loaded; otherwise it always returns an object,
	 * even when no city matches. A match fills the city item, id, country name and its state,
	 * country and city positions; those positions let addCityItem and getCountryIcon(int) find the
	 * entry again. Local version and date are always read from disk, and online fields are copied
	 * from the first matching map entry.
	 */
	public static DownloadInfo getDownloadInfoById(int cityid)
	{
		if (CommonApplication.allWordCity != null)
		{
			CityItemInfo itemInfo = null;
			DownloadInfo downloadInfo = new DownloadInfo();
			boolean flush = false;
			for (int i = 0; i < CommonApplication.allWordCity.getStateList().size(); i++)
			{
				State state = CommonApplication.allWordCity.getStateList().get(i);
				for (int j = 0; j < state.getCountryList().size(); j++)
				{
					Country country = state.getCountryList().get(j);
					// setCountryId runs for every country visited, so after the loops it holds the
					// id of the country where the search stopped.
					downloadInfo.setCountryId(country.getCountryId());
					if (country.getCityItemInfoList()!=null) {
						for (int k = 0; k < country.getCityItemInfoList().size(); k++) {
							itemInfo = country.getCityItemInfoList().get(k);
							if (itemInfo.getCityId() == cityid) {
								downloadInfo.setCityItemInfo(itemInfo);
								downloadInfo.setCityId(cityid);
								downloadInfo.setStatePos(i);
								downloadInfo.setCountryPos(j);
								downloadInfo.setCityPos(k);
								flush = true;
								downloadInfo.setCountryName(country.getCountryName());
								break;
							}
						}
					}
					// Breaking only the innermost loop is not enough, so the flag is checked after
					// each country and each state to stop the whole search at the first match.
					if (flush)
					{
						break;
					}
				}
				if (flush)
				{
					break;
				}
			}
			String nativeDate = getNativeMapDate(cityid);
			int nativeVersion = getNativeMapVersion(cityid);
			downloadInfo.setNativePackageVersion(nativeVersion+"");
			downloadInfo.setNaviveDate(nativeDate);
			// The getMapVersionInfos().size() call assumes the list exists once apkVersionInfo is
			// set; setApkVersionInfo only calls setMapVersionInfos for a non-empty maps.map array.
			if (CommonApplication.apkVersionInfo != null && CommonApplication.apkVersionInfo.getMapVersionInfos().size() > 0)
			{
				for (int i = 0; i < CommonApplication.apkVersionInfo.getMapVersionInfos().size(); i++)
				{
					if (cityid == CommonApplication.apkVersionInfo.getMapVersionInfos().get(i).getMapId())
					{
						String onlineVersion = CommonApplication.apkVersionInfo.getMapVersionInfos().get(i).getPackageVersion();
						try
						{
							if (!TextUtils.isEmpty(onlineVersion)) {
								int onlineV=Integer.parseInt(onlineVersion);
								// setNewVersion(false) is the only change here: it marks an update
								// when the online number is higher. For example, local 3 and
								// online "4" gives false, while equal or lower versions leave the
								// DownloadInfo default. A non-numeric online version is swallowed,
								// and packageVersion is still set below.
								if (onlineV>nativeVersion) {
									downloadInfo.setNewVersion(false);
								}
							}
						}catch (Exception e)
						{

						}
						downloadInfo.setPackageVersion(onlineVersion);
						downloadInfo.setMapSize(CommonApplication.apkVersionInfo.getMapVersionInfos().get(i).getMapSize());
						downloadInfo.setOnlineDate(CommonApplication.apkVersionInfo.getMapVersionInfos().get(i).getDate());
						return downloadInfo;
					}
				}
			}
			return downloadInfo;
		}
		return null;
	}


	/**
	 * Same lookup as getNativeMapVersion: the "0" folder path plus the city id, read by
	 * GetMapPackageVersion.
	 */
	public static int getMapVersion(int cityId)
	{
		int localVersion = 0;
		String mapPath = get0FolderPath();
		mapPath = mapPath + cityId;
		localVersion = GetMapPackageVersion(mapPath);
		return localVersion;
	}

	/**
	 * Returns 0 when the folder is missing and 1 when the folder exists without package.version.
	 * Otherwise it parses the file's first line, trimmed; for example "12" gives 12. An empty file
	 * or non-numeric text throws inside the try, so 0 comes back.
	 */
	public static int GetMapPackageVersion(String folderpath)
	{
		int PackageVersion=0;
		File filefolder = new File(folderpath);
		if (!filefolder.exists())
		{
			return PackageVersion;
		}

		File openfile = new File(folderpath,"package.version");
		if (!openfile.exists())
			return 1;

		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(openfile));
			String tempString = null;

			tempString = reader.readLine();

			tempString = tempString.toString();
			reader.close();
			PackageVersion = Integer.valueOf(tempString.trim());
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				} catch (IOException e1)
				{
				}
			}
		}
		return PackageVersion;
	}

	/**
	 * Queues a clicked map. If a download is already running, the task is marked WAITING and joins
	 * waittingQueue; otherwise it is marked DOWNLOADING with its startDownload flag set. This
	 * method does not call startDownload or launch the service itself. In both cases the task is
	 * added to downloadQueue last.
	 */
	public static DownloadInfo clickMapItem(DownloadInfo downloadInfo)
	{
		if (CommonApplication.downloadingQueue.size()!=0)
		{
			downloadInfo.setDownloadState(CommonConstant.DOWNLOAD_STATE_WAITING);
			DownloadQueueUtils.addWaittingQueue(downloadInfo);
		}else {
			downloadInfo.setDownloadState(CommonConstant.DOWNLOAD_STATE_DOWNLOADING);
			downloadInfo.setStartDownload(true);
		}
		DownloadQueueUtils.addDownloadQueue(downloadInfo);
		return downloadInfo;
	}

	/**
	 * Adds the base package row once: the findViewById check on BASEPACKAGE_ID stops duplicates,
	 * and nothing happens while the container is null.
	 */
	public static void addBasePackageView(Context mContext,DownloadingViewClickBack clickBack)
	{
		DownloadInfo downloadInfo = DownloadMapUtils.getBasePacakgeDownloadInfo();

		if (CommonApplication.mapDownloadingContainer != null)
		{
			View exist = CommonApplication.mapDownloadingContainer.findViewById(CommonConstant.BASEPACKAGE_ID);
			if (exist == null)
			{
				View basePackageview = getMapDownloadingView(mContext,downloadInfo,clickBack);
				// The row gets BASEPACKAGE_ID as its id so that isBaseViewExist,
				// flushDownloadQueueState and removeDownloadingView can find it.
				basePackageview.setId(CommonConstant.BASEPACKAGE_ID);
				CommonApplication.mapDownloadingContainer.addView(basePackageview);
			}
		}
	}

	//下载点击事件
	public static DownloadInfo clickDownloadingView(DownloadInfo downloadInfo)
	{
		// Dispatches on the clicked row's current state. The base package has its own rules; for
		// maps, DEFAULT or PAUSE starts or queues the task and DOWNLOADING pauses it. WAITING
		// drops it from the waiting list, and ERROR cancels any scheduled retry before pausing.
		// Other states do nothing, and the same instance is returned.
		if (downloadInfo.getCityId() == CommonConstant.BASEPACKAGE_ID)
		{
			clickBasePackageView(downloadInfo);
		}else {

			switch (downloadInfo.getDownloadState()) {
				case CommonConstant.DOWNLOAD_STATE_DEFAULT:
				case CommonConstant.DOWNLOAD_STATE_PAUSE:
					// The task is registered in downloadQueue before the busy check, so it has an
					// entry whether it ends up waiting or running.
					DownloadQueueUtils.addDownloadQueue(downloadInfo);
					if (CommonApplication.downloadingQueue.size() != 0) {
						DownloadQueueUtils.addWaittingQueue(downloadInfo);
					} else {
						DownloadMapUtils.startDownload(downloadInfo);
					}
					break;
				case CommonConstant.DOWNLOAD_STATE_DOWNLOADING:
					DownloadMapUtils.pauseDownload(downloadInfo.getCityId());
					break;
				case CommonConstant.DOWNLOAD_STATE_WAITING:
					pauseWaittingDownload(downloadInfo);
					break;
				case CommonConstant.DOWNLOAD_STATE_ERROR:
					DownloadMapUtils.deleteAutoDownloadTask(downloadInfo.getCityId());
					DownloadMapUtils.pauseDownload(downloadInfo.getCityId());
					break;
				default:
					break;
			}
		}
		return downloadInfo;
	}
	/**
	 * DEFAULT or PAUSE starts the base package at once and pushes any running map back to waiting.
	 * DOWNLOADING or ERROR pauses every task, cancels the base package's retry timer and sets its
	 * state code 2. That last step is separate because pauseAllTask skips BASEPACKAGE_ID.
	 */
	public static void clickBasePackageView(DownloadInfo downloadInfo)
	{
		switch (downloadInfo.getDownloadState()) {
			case CommonConstant.DOWNLOAD_STATE_DEFAULT:
			case CommonConstant.DOWNLOAD_STATE_PAUSE:
				downloadBasePackage(downloadInfo);
				break;
			case CommonConstant.DOWNLOAD_STATE_DOWNLOADING:
			case CommonConstant.DOWNLOAD_STATE_ERROR:
				DownloadMapUtils.pauseAllTask();
				DownloadMapUtils.deleteAutoDownloadTask(downloadInfo.getCityId());
				DownloadQueueUtils.changeDownloadQueueState(downloadInfo.getCityId(),2);
				break;
			default:
				break;
		}
	}

	//下载基本安装包
	public static void downloadBasePackage(DownloadInfo downloadInfo)
	{
		// Gives the base package priority. It is marked DOWNLOADING and registered, then a running
		// task that has a live handler is taken out of the slot, its handler is cancelled, and it
		// is re-added through addWaittingQueue so startWaittingList can resume it later. If the
		// handler is null, the running entry stays in downloadingQueue while startDownload adds
		// the base package.
		downloadInfo.setDownloadState(CommonConstant.DOWNLOAD_STATE_DOWNLOADING);
		DownloadQueueUtils.addDownloadQueue(downloadInfo);
		if (CommonApplication.downloadingQueue.size() != 0) {
			if (CommonApplication.mapDownloadHandler != null) {
				DownloadInfo runningInfo = CommonApplication.downloadingQueue.get(0);
				CommonApplication.downloadingQueue.clear();
				CommonApplication.mapDownloadHandler.cancel();
				CommonApplication.mapDownloadHandler = null;
				DownloadQueueUtils.addWaittingQueue(runningInfo);
			}
		}
		DownloadMapUtils.startDownload(downloadInfo);
	}

	/**
	 * Tells whether the base package row is currently in the container; false when the container
	 * is not set.
	 */
	public static boolean isBaseViewExist()
	{
		boolean exist = false;
		if (CommonApplication.mapDownloadingContainer != null)
		{
			View baseView = CommonApplication.mapDownloadingContainer.findViewById(CommonConstant.BASEPACKAGE_ID);
			if (baseView != null)
			{
				exist = true;
			}
		}
		return exist;
	}

	/**
	 * The only place here that launches MapDownloadService. It marks the task DOWNLOADING,
	 * registers it if absent, applies state code 1, puts it in downloadingQueue and sends it as
	 * the "downloadInfo" extra. It does not check whether another task is running; most callers
	 * check downloadingQueue first, and downloadBasePackage empties it first.
	 */
	public static void startDownload(DownloadInfo downloadInfo)
	{
		downloadInfo.setDownloadState(CommonConstant.DOWNLOAD_STATE_DOWNLOADING);
		boolean exist = DownloadQueueUtils.isDownloadQueueExist(downloadInfo.getCityId());
		if (!exist)
		{
			DownloadQueueUtils.addDownloadQueue(downloadInfo);
		}
		DownloadQueueUtils.changeDownloadQueueState(downloadInfo.getCityId(), 1);
		DownloadQueueUtils.addDownloadingQueue(downloadInfo);
		Intent intent = new Intent(CommonApplication.mContext, MapDownloadService.class);
		intent.putExtra("downloadInfo", downloadInfo);
		CommonApplication.mContext.startService(intent);
	}

	/**
	 * Adds the task to downloadQueue in every branch. If something is running, the task waits. If
	 * nothing is running and the base package folder exists, it starts at once. Otherwise the base
	 * package starts first and this task waits behind it, so a map never starts before the base
	 * package.
	 */
	public static void autoDownload(DownloadInfo downloadInfo)
	{
		DownloadQueueUtils.addDownloadQueue(downloadInfo);
		//如果当前下载队列中没有数据,并且基本安装包已经下载,那么开始下载
		if (CommonApplication.downloadingQueue.size() > 0)
		{
			//否则将该条数据加入等待队列中
			DownloadQueueUtils.addWaittingQueue(downloadInfo);
		}else{
			boolean isBaseDownloaded = isBasePackageDownloaded();
			if (isBaseDownloaded)
			{
				//如果基本安装包已经下载,那么直接下载
				startDownload(downloadInfo);
			}else {
				downloadBasePackage(getBasePacakgeDownloadInfo());
				DownloadQueueUtils.addWaittingQueue(downloadInfo);
			}
		}
	}

	/**
	 * Inflates one row and gives it the city id as its view id, which is how container lookups
	 * find it later. Click handlers fetch the latest DownloadInfo for that id from the TTS or map
	 * queue, because the captured instance may be stale after state changes. When the id is no
	 * longer queued, the captured instance is used.
	 */
	public static View getMapDownloadingView(Context mContext,final DownloadInfo downloadInfo, final DownloadingViewClickBack clickBack)
	{
		View downloadingView = LayoutInflater.from(mContext).inflate(R.layout.item_download_downloading_layout, null);
		ImageView countryIcon = (ImageView) downloadingView.findViewById(R.id.city_icon);

		//base package and tts items get no country icon
		if (downloadInfo.getCityId()!=CommonConstant.BASEPACKAGE_ID && !isTTSId(downloadInfo.getCityId()))
		{
			addCountryIcon(mContext,countryIcon,getCountryIcon(downloadInfo));
		}
		downloadingView.setBackgroundDrawable(null);
		final int viewId = downloadInfo.getCityId();
		downloadingView.setId(viewId);
		CityItemInfo cityItemInfo = downloadInfo.getCityItemInfo();
		if (cityItemInfo != null)
		{
			TextView cityNameView = (TextView) downloadingView.findViewById(R.id.city_name);
			View downloadBtn = downloadingView.findViewById(R.id.download_map_btn);
			downloadBtn.setBackgroundDrawable(null);
			cityNameView.setText(cityItemInfo.getTitle());
			TextView cityListInfoView = (TextView) downloadingView.findViewById(R.id.city_list_info);
			cityListInfoView.setText(cityItemInfo.getCityList());
			TextView downloadingText = (TextView) downloadingView.findViewById(R.id.downloading_text);
			TextView sizeText = (TextView) downloadingView.findViewById(R.id.downloading_size_text);
			// This size text sits in downloading_size_text, which showState overwrites with
			// progress text in the DOWNLOADING, PAUSE and WAITING states.
			sizeText.setText(cityItemInfo.getMapSize());
			showState(downloadInfo,downloadingView);
		}
		if (clickBack != null)
		{
			downloadingView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DownloadInfo newInfo = null;
					if (DownloadMapUtils.isTTSId(downloadInfo.getCityId()))
					{
						newInfo = DownloadTTSUtils.getDownloadQueueById(downloadInfo.getCityId());
					}else{
						newInfo = DownloadQueueUtils.getDownloadQueueById(downloadInfo.getCityId());
					}
					if (newInfo != null)
					{
						clickBack.onClick(newInfo, true);
					}else{
						clickBack.onClick(downloadInfo, true);
					}
				}
			});
			downloadingView.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View view)
				{
					DownloadInfo newInfo = null;
					if (DownloadMapUtils.isTTSId(downloadInfo.getCityId()))
					{
						newInfo = DownloadTTSUtils.getDownloadQueueById(downloadInfo.getCityId());
					}else{
						newInfo = DownloadQueueUtils.getDownloadQueueById(downloadInfo.getCityId());
					}
					if (newInfo != null)
					{
						clickBack.onLongClick(newInfo);
					}else{
						// When the task is not queued, a long press falls back to onClick with the
						// captured instance rather than onLongClick.
						clickBack.onClick(downloadInfo, true);
					}
					return true;
				}
			});
		}
		return downloadingView;
	}

	/**
	 * Builds a row for a map that another app is downloading. The second line shows "downloading
	 * in" plus that app's label, from getOtherApkDownloadStr. showState is never applied, and both
	 * click handlers pass the captured instance unchanged.
	 */
	public static View getOtherApkDownloadView(Context mContext,final DownloadInfo downloadInfo, final DownloadingViewClickBack clickBack)
	{
		View downloadingView = LayoutInflater.from(mContext).inflate(R.layout.item_download_other_layout,null);
		ImageView countryIcon = (ImageView) downloadingView.findViewById(R.id.city_icon);
		addCountryIcon(mContext,countryIcon,getCountryIcon(downloadInfo));
		downloadingView.setBackgroundDrawable(null);
		int viewId = downloadInfo.getCityId();
		downloadingView.setId(viewId);
		CityItemInfo cityItemInfo = downloadInfo.getCityItemInfo();
		if (cityItemInfo != null)
		{
			TextView cityNameView = (TextView) downloadingView.findViewById(R.id.city_name);
			cityNameView.setText(cityItemInfo.getTitle());
			TextView cityListInfoView = (TextView) downloadingView.findViewById(R.id.city_list_info);
			String fromApkInfo = getOtherApkDownloadStr(downloadInfo.getFromPackageName());
			cityListInfoView.setText(fromApkInfo);
		}
		if (clickBack != null)
		{
			downloadingView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					clickBack.onClick(downloadInfo, true);
				}
			});
			downloadingView.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View view)
				{
					clickBack.onLongClick(downloadInfo);
					return true;
				}
			});
		}
		return downloadingView;
	}

	/**
	 * Formats the sDownloadingInxxx pattern with the label of the app that owns the download.
	 * Unknown package names give "", and a null name throws NullPointerException, as any switch on
	 * a String does.
	 */
	public static String getOtherApkDownloadStr(String packageName)
	{
		String otherApkDownloadStr = "";

		switch (packageName) {
			case "com.synoria.worldlist":
				otherApkDownloadStr = String.format(getDownloadString(R.string.sDownloadingInxxx),getDownloadString(R.string.sBoobuzMap));
				break;
			case "com.synoria.buz":
				otherApkDownloadStr = String.format(getDownloadString(R.string.sDownloadingInxxx),getDownloadString(R.string.sBoobuzBuzz));
				break;
			case "com.synoria.booking":
				otherApkDownloadStr = String.format(getDownloadString(R.string.sDownloadingInxxx),getDownloadString(R.string.sBoobuzBooking));
				break;
			case "com.synoria.trip":
				otherApkDownloadStr = String.format(getDownloadString(R.string.sDownloadingInxxx),getDownloadString(R.string.sBoobuzTrip));
				break;
		}
		return otherApkDownloadStr;
	}

	/**
	 * Redraws one row from its DownloadInfo state, using themed icons read from a TypedArray of
	 * CommonApplication.mActivity. Nothing is drawn when downloadInfo, the view or the city item
	 * is null. Each branch sets visibility only for the widgets it names, so others keep whatever
	 * an earlier call set; the country name and city list are never made visible again here.
	 */
	public static void showState(DownloadInfo downloadInfo, View viewToShow)
	{
		if (downloadInfo != null)
		{
			int state = downloadInfo.getDownloadState();
			TypedArray array = Tools.getViewTyped(CommonApplication.mActivity);
			if (viewToShow != null)
			{
				TextView downloadingMsg = (TextView) viewToShow.findViewById(R.id.downloading_size_text);
				TextView downloadingText = (TextView) viewToShow.findViewById(R.id.downloading_state_text);
				ProgressBar downloadingProgressBar = (ProgressBar) viewToShow.findViewById(R.id.downloading_progressbar);
				TextView downloadingRemainTime = (TextView) viewToShow.findViewById(R.id.downloading_remain_time_text);
				ImageView downloadMapBtn = (ImageView) viewToShow.findViewById(R.id.download_map_btn);
				TextView mapSize = (TextView) viewToShow.findViewById(R.id.map_size_text);
				downloadMapBtn.setVisibility(View.VISIBLE);
				CityItemInfo cityItemInfo = downloadInfo.getCityItemInfo();
				if (cityItemInfo != null)
				{
					//show country name
					TextView countryNameText = (TextView) viewToShow.findViewById(R.id.country_name);
					TextView cityNameText = (TextView) viewToShow.findViewById(R.id.city_name);
					String countryName = downloadInfo.getCountryName();
					// The country line is hidden when it is empty or would repeat the title, for
					// example a city-state whose country and city names match.
					if (TextUtils.isEmpty(countryName) || countryName.equals(cityItemInfo.getTitle()))
					{
						countryNameText.setVisibility(View.GONE);
					}else{
						countryNameText.setText(downloadInfo.getCountryName());
					}
					String currentMap = "";
					//show city name
					if (downloadInfo.getCityId() == downloadInfo.getCurrentMapCenterId())
					{
						currentMap = getDownloadString(R.string.sCurrentMap);
						cityNameText.setText(cityItemInfo.getTitle()+" "+currentMap);
					}else {
						cityNameText.setText(cityItemInfo.getTitle());
					}
					// Only DEFAULT shows the city list; every other state hides it and shows the
					// progress area instead.
					if (state == CommonConstant.DOWNLOAD_STATE_DEFAULT)
					{
						TextView cityListText = (TextView) viewToShow.findViewById(R.id.city_list_info);
						cityListText.setText(cityItemInfo.getCityList());
					} else
					{
						TextView cityListText = (TextView) viewToShow.findViewById(R.id.city_list_info);
						cityListText.setVisibility(View.GONE);
						viewToShow.findViewById(R.id.downloading_layout).setVisibility(View.VISIBLE);
					}
					// completeSize and totalSize are divided by 1024 here, and getDownloadMapSize
					// divides by 1024 again to get MB. For example, a completeSize of 52428800
					// becomes 51200, shown as "50.00 MB". The online size text from the version
					// file, when present, takes priority over totalSize for the right-hand figure.
					String downloadingSize = DownloadMapUtils.getDownloadMapSize((int) (cityItemInfo.getCompleteSize() / 1024), true);
					String mapSize1 = "";
					if (!TextUtils.isEmpty(cityItemInfo.getOnlineMapSize())){
						mapSize1 = cityItemInfo.getOnlineMapSize();
					}else{
						mapSize1 = DownloadMapUtils.getDownloadMapSize((int) (cityItemInfo.getTotalSize() / 1024), true);
					}
					String downloadingState = " " + downloadingSize + " / " + mapSize1;
					// State values that match no case leave every widget as it was.
					switch (state)
					{
						case CommonConstant.DOWNLOAD_STATE_DEFAULT:
							downloadMapBtn.setImageDrawable(array.getDrawable(R.styleable.myView_icon_map_download));
							mapSize.setVisibility(View.VISIBLE);
							break;
						case CommonConstant.DOWNLOAD_STATE_DOWNLOADING:
							downloadingProgressBar.setVisibility(View.VISIBLE);
							downloadingMsg.setVisibility(View.VISIBLE);
							mapSize.setVisibility(View.GONE);
							downloadingMsg.setText(downloadingState);
							downloadingText.setText(R.string.downloading);
							downloadMapBtn.setImageDrawable(array.getDrawable(R.styleable.myView_icon_map_pause));

							break;
						case CommonConstant.DOWNLOAD_STATE_PAUSE:
							downloadingText.setText(getDownloadString(R.string.paused));
							downloadingRemainTime.setVisibility(View.GONE);
							downloadingMsg.setText(downloadingState);
							downloadingMsg.setVisibility(View.VISIBLE);
							downloadingProgressBar.setVisibility(View.VISIBLE);
							// The bar's max and progress are set only in PAUSE, with long sizes
							// cast to int; other states leave the bar's last values.
							downloadingProgressBar.setMax((int) cityItemInfo.getTotalSize());
							downloadingProgressBar.setProgress((int) cityItemInfo.getCompleteSize());
							downloadMapBtn.setImageDrawable(array.getDrawable(R.styleable.myView_icon_map_download));
							break;
						case CommonConstant.DOWNLOAD_STATE_WAITING:
							downloadingProgressBar.setVisibility(View.VISIBLE);
							downloadingText.setText(getDownloadString(R.string.waiting));
							downloadingMsg.setText(downloadingState);
							downloadingMsg.setVisibility(View.VISIBLE);
							downloadMapBtn.setImageDrawable(array.getDrawable(R.styleable.myView_icon_map_pause));
							break;
						case CommonConstant.DOWNLOAD_STATE_COMPLETE:
							downloadingText.setText(getDownloadString(R.string.sCompleted));
							downloadingMsg.setVisibility(View.GONE);
							downloadMapBtn.setImageDrawable(array.getDrawable(R.styleable.myView_icon_map_download_finish));
							mapSize.setVisibility(View.GONE);
							break;
						case CommonConstant.DOWNLOAD_STATE_ERROR:
							downloadingProgressBar.setVisibility(View.VISIBLE);
							downloadingMsg.setVisibility(View.GONE);
							downloadingText.setText(getDownloadString(R.string.download_failed_try_again));
							downloadMapBtn.setImageDrawable(array.getDrawable(R.styleable.myView_icon_map_download_finish));
							mapSize.setVisibility(View.GONE);
							break;
						case CommonConstant.DOWNLOAD_STATE_INTERNET_ERROR:
							downloadingText.setText(getDownloadString(R.string.network_error_paused));
							downloadingMsg.setVisibility(View.GONE);
							downloadMapBtn.setImageDrawable(array.getDrawable(R.styleable.myView_icon_map_download));
							mapSize.setVisibility(View.GONE);
							break;
						case CommonConstant.DOWNLOAD_STATE_NET_ERROR_WAITTING_PAUSE:
							downloadingText.setText(getDownloadString(R.string.network_error_paused));
							downloadingMsg.setVisibility(View.GONE);
							downloadMapBtn.setImageDrawable(array.getDrawable(R.styleable.myView_icon_map_pause));
							mapSize.setVisibility(View.GONE);
							break;
						case CommonConstant.DOWNLOAD_STATE_NET_ERROR_LOADING_PAUSE:
							downloadingText.setText(getDownloadString(R.string.network_error_paused));
							downloadingMsg.setVisibility(View.GONE);
							downloadMapBtn.setImageDrawable(array.getDrawable(R.styleable.myView_icon_map_pause));
							mapSize.setVisibility(View.GONE);
							break;
						case CommonConstant.UNZIP:
							downloadingMsg.setVisibility(View.GONE);
							downloadingText.setText(getDownloadString(R.string.sClickToUnzip));
							downloadMapBtn.setImageDrawable(array.getDrawable(R.styleable.myView_icon_map_download_finish));
							mapSize.setVisibility(View.GONE);
							break;
						case CommonConstant.UNZIPING:
							downloadingText.setText(getDownloadString(R.string.decompressing_wait));
							downloadingMsg.setVisibility(View.GONE);
							downloadMapBtn.setImageDrawable(array.getDrawable(R.styleable.myView_icon_map_download_finish));
							downloadingProgressBar.setVisibility(View.GONE);
							downloadingRemainTime.setVisibility(View.GONE);
							mapSize.setVisibility(View.GONE);
							break;
						case CommonConstant.UNZIDONE:
							downloadingMsg.setVisibility(View.GONE);
							downloadingText.setText(getDownloadString(R.string.decompress_completed));
							downloadMapBtn.setImageDrawable(array.getDrawable(R.styleable.myView_icon_map_download_finish));
							mapSize.setVisibility(View.GONE);
							break;
						case CommonConstant.UNZIPERROR:
							downloadingText.setText(getDownloadString(R.string.decompress_error));
							downloadingMsg.setVisibility(View.GONE);
							downloadMapBtn.setImageDrawable(array.getDrawable(R.styleable.myView_icon_map_download_finish));
							mapSize.setVisibility(View.GONE);
							break;
						default:
							break;
					}
					// The TypedArray is recycled only on this path, after its last getDrawable; no
					// drawable may be read from it afterwards.
					array.recycle();
				}

			}
		}
	}
	
	/**
	 * Scans allWordCity for the city id and returns the icon name of the country that holds it. It
	 * returns null when the id is absent or when either argument's data is missing.
	 */
	public static String getCountryIcon(DownloadInfo downloadInfo)
	{
		String countryIcon = null;
		if (downloadInfo != null && CommonApplication.allWordCity != null)
		{
			for (int i = 0; i < CommonApplication.allWordCity.getStateList().size(); i++)
			{
				for (int j = 0; j < CommonApplication.allWordCity.getStateList().get(i).getCountryList().size(); j++)
				{
					for (int k = 0; k < CommonApplication.allWordCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().size(); k++)
					{
						if (CommonApplication.allWordCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().get(k).getCityId() == downloadInfo.getCityId())
						{
							countryIcon = CommonApplication.allWordCity.getStateList().get(i).getCountryList().get(j).getCountryIcon();
							break;
						}
					}
				}
			}
		}
		return countryIcon;
	}

	/**
	 * Uses the positions that getDownloadInfoById records, instead of scanning again; null comes
	 * back only when allWordCity is not loaded.
	 */
	public static String getCountryIcon(int cityId)
	{
		String countryIcon = null;
		DownloadInfo downloadInfo = getDownloadInfoById(cityId);
		if (downloadInfo != null && CommonApplication.allWordCity != null)
		{
			countryIcon = CommonApplication.allWordCity.getStateList().get(downloadInfo.getStatePos()).getCountryList().get(downloadInfo.getCountryPos()).getCountryIcon();
		}
		return countryIcon;
	}

	/**
	 * Pauses every map in downloadQueue except the base package, marking each PAUSE and applying
	 * state code 2. It then empties both the waiting and downloading lists and cancels the running
	 * handler. The handler is set to null so later pause paths do not cancel it a second time. The
	 * base package's own state is left to callers: clickBasePackageView and downloadFailed set it
	 * afterwards.
	 */
	public static void pauseAllTask()
	{
		for (int i = 0; i < CommonApplication.downloadQueue.size(); i++)
		{
			if(CommonApplication.downloadQueue.get(i).getCityId()!=CommonConstant.BASEPACKAGE_ID)
			{
				CommonApplication.downloadQueue.get(i).setDownloadState(CommonConstant.DOWNLOAD_STATE_PAUSE);
				DownloadQueueUtils.changeDownloadQueueState(CommonApplication.downloadQueue.get(i).getCityId(), 2);
			}
		}
		CommonApplication.waittingQueue.clear();
		CommonApplication.downloadingQueue.clear();
		if (CommonApplication.mapDownloadHandler != null)
		{
			CommonApplication.mapDownloadHandler.cancel();
			CommonApplication.mapDownloadHandler = null;
		}
	}

	/**
	 * If this id holds the running slot, the handler is cancelled, the slot is cleared, state code
	 * 2 is applied and the next waiting task is promoted. The id is then also removed from
	 * waittingQueue if present. State code 2 is applied in every case, even for an id that was
	 * neither running nor waiting.
	 */
	public static void pauseDownload(int cityId )
	{
		if (CommonApplication.downloadingQueue.size() != 0)
		{
			DownloadInfo firstInfo = CommonApplication.downloadingQueue.get(0);
			if (firstInfo.getCityId() == cityId)
			{
				if (CommonApplication.mapDownloadHandler != null)
				{
					CommonApplication.mapDownloadHandler.cancel();
					CommonApplication.mapDownloadHandler = null;
				}
				CommonApplication.downloadingQueue.clear();
				DownloadQueueUtils.changeDownloadQueueState(cityId, 2);
				// The slot is cleared before startWaittingList, whose guard requires an empty
				// downloadingQueue; in the other order the next task would never start.
				startWaittingList();
			}
		}
		int waittingPos = DownloadQueueUtils.getWaittingQueuePos(cityId);
		if (waittingPos != -1)
		{
			CommonApplication.waittingQueue.remove(waittingPos);
		}
		DownloadQueueUtils.changeDownloadQueueState(cityId, 2);
	}

	/**
	 * Removes the task from the waiting list and applies state code 2. Nothing happens when it is
	 * not waiting, and the running task is not touched.
	 */
	public static void pauseWaittingDownload(DownloadInfo info)
	{
		if (CommonApplication.waittingQueue.size() != 0)
		{
			for (int i = 0; i < CommonApplication.waittingQueue.size(); i++)
			{
				DownloadInfo currentInfo = CommonApplication.waittingQueue.get(i);
				if (currentInfo.getCityId() == info.getCityId())
				{
					CommonApplication.waittingQueue.remove(i);
					DownloadQueueUtils.changeDownloadQueueState(info.getCityId(), 2);
				}
			}
		}
	}


	/**
	 * Starts the head of the waiting queue (FIFO), unless a download is already running. It is
	 * removed before startDownload, so it is never both waiting and downloading.
	 */
	public static void startWaittingList()
	{
		if (CommonApplication.waittingQueue.size() != 0 && CommonApplication.downloadingQueue.size() == 0)
		{
			DownloadInfo firstInfo = CommonApplication.waittingQueue.get(0);
			CommonApplication.waittingQueue.remove(0);
			// startDownload applies state code 1 again, so the state stays 1 whether or not it was
			// already registered.
			DownloadQueueUtils.changeDownloadQueueState(firstInfo.getCityId(), 1);
			startDownload(firstInfo);
		}
	}

	/**
	 * Redraws every row that has a view in the container, through showState. Queue entries without
	 * a row are skipped, and the whole call does nothing without a container. It touches views, so
	 * Android requires it to run on the main thread.
	 */
	public static void flushDownloadQueueState()
	{
		if (CommonApplication.mapDownloadingContainer != null)
		{
			for (int i = 0; i < CommonApplication.downloadQueue.size(); i++)
			{
				DownloadInfo downloadInfo = CommonApplication.downloadQueue.get(i);
				View view = CommonApplication.mapDownloadingContainer.findViewById(downloadInfo.getCityId());
				if (view != null)
				{
					showState(downloadInfo, view);
				}
			}
		}
	}

	/**
	 * Stops work before deleting. A downloading base package pauses every task and redraws the
	 * rows; a downloading map is paused alone, which also promotes the next waiting task. The row
	 * and the downloadQueue entry are removed afterwards in every state.
	 */
	public static void deleteDownloadingView(DownloadInfo downloadInfo)
	{
		if (downloadInfo.getCityId() == CommonConstant.BASEPACKAGE_ID)
		{
			switch (downloadInfo.getDownloadState())
			{
				case CommonConstant.DOWNLOAD_STATE_DOWNLOADING://pauseall
					pauseAllTask();
					flushDownloadQueueState();
					break;

				default:
					break;
			}
		}else{
			switch (downloadInfo.getDownloadState())
			{
				case CommonConstant.DOWNLOAD_STATE_DOWNLOADING:
					pauseDownload(downloadInfo.getCityId());
					break;
				default:
					break;
			}
		}
		removeDownloadingView(downloadInfo);
		DownloadQueueUtils.deleteDownloadQueue(downloadInfo.getCityId());
	}

	/**
	 * Removes the row found by its city id; null arguments, a missing container or a missing row
	 * make it do nothing.
	 */
	public static void removeDownloadingView(DownloadInfo downloadInfo)
	{
		if (CommonApplication.mapDownloadingContainer != null && downloadInfo != null)
		{
			View deleteView = CommonApplication.mapDownloadingContainer.findViewById(downloadInfo.getCityId());
			if (deleteView != null)
			{
				CommonApplication.mapDownloadingContainer.removeView(deleteView);
			}
		}
	}

	//在城市列表中插入一条数据
	public static boolean addCityItem(DownloadInfo downloadInfo)
	{
		// Puts a city back into showWordCity at its recorded position. It returns false when the
		// map folder already exists on disk, when the id is already listed, or when the state or
		// country position is out of range. It returns true only after an insert.
		boolean flush = false;
		if (downloadInfo != null)
		{
			boolean mapDownloaded = DownloadMapUtils.isMapDownloaded(downloadInfo.getCityId());
			if (mapDownloaded)
			{
				return false;
			}else{
				boolean exist = false;
				for (int i = 0; i < CommonApplication.showWordCity.getStateList().size(); i++)
				{
					for (int j = 0; j < CommonApplication.showWordCity.getStateList().get(i).getCountryList().size(); j++)
					{
						for (int k = 0; k < CommonApplication.showWordCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().size(); k++)
						{
							if (CommonApplication.showWordCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().get(k).getCityId() == downloadInfo.getCityId())
							{
								exist = true;
								break;
							}
						}
					}
				}
				if (exist)
				{
					return false;
				}else{
					int statePos = downloadInfo.getStatePos();
					int countryPos = downloadInfo.getCountryPos();
					int cityPos = downloadInfo.getCityPos();
					if (statePos<CommonApplication.showWordCity.getStateList().size() && countryPos < CommonApplication.showWordCity.getStateList().get(statePos).getCountryList().size())
					{
						List<CityItemInfo> cityItemInfoList = CommonApplication.showWordCity.getStateList().get(statePos).getCountryList().get(countryPos).getCityItemInfoList();
						//if current cityItemInfoList is empty,then add
						if (cityItemInfoList.size() == 0)
						{
							CommonApplication.showWordCity.getStateList().get(statePos).getCountryList().get(countryPos).getCityItemInfoList().add(downloadInfo.getCityItemInfo());
							flush = true;
						}else{
							//if current cityItemInfoList is not empty
							if (cityPos >= cityItemInfoList.size())
							{
								CommonApplication.showWordCity.getStateList().get(statePos).getCountryList().get(countryPos).getCityItemInfoList().add(downloadInfo.getCityItemInfo());
								flush = true;
							}else{
								CommonApplication.showWordCity.getStateList().get(statePos).getCountryList().get(countryPos).getCityItemInfoList().add(cityPos, downloadInfo.getCityItemInfo());
								flush = true;
							}
						}
					}
				}
			}
		}
		return flush;
	}

	/**
	 * The break ends only the city loop, so at most one matching city is removed per country while
	 * every country is still scanned. The result is true when at least one item was removed.
	 */
	public static boolean removeCityItemById(int cityId)
	{
		boolean update = false;
		for (int i = 0; i < CommonApplication.showWordCity.getStateList().size(); i++)
		{
			for (int j = 0; j < CommonApplication.showWordCity.getStateList().get(i).getCountryList().size(); j++)
			{
				for (int k = 0; k < CommonApplication.showWordCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().size(); k++)
				{
					if (CommonApplication.showWordCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().get(k).getCityId() == cityId)
					{
						CommonApplication.showWordCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().remove(k);
						update = true;
						break;
					}
				}
			}
		}
		return update;
	}

	//得到数据库中的下载队列
	public static List<DownloadInfo> getDatabaseDownloadList()
	{
		// Rebuilds DownloadInfo objects from saved rows, in the order the database returns them; a
		// null result gives an empty list. Fields that saveDownloadInfo does not store stay at
		// their defaults, such as online size, dates and country id. The saved map size is
		// restored onto the CityItemInfo, not onto the DownloadInfo.
		List<CommonDownloadInfoSaveBean> downloadInfoList = DownloadOperDb.getInstance().getDownloadData();
		List<DownloadInfo> downloadInfos = new LinkedList<DownloadInfo>();
		if (downloadInfoList != null)
		{
			for (int i = 0; i < downloadInfoList.size(); i++)
			{
				CommonDownloadInfoSaveBean saveBean = downloadInfoList.get(i);
				DownloadInfo downloadInfo = new DownloadInfo();
				CityItemInfo cityItemInfo = new CityItemInfo();
				cityItemInfo.setCompleteSize(saveBean.getCompleteSize());
				cityItemInfo.setTotalSize(saveBean.getTotalSize());
				cityItemInfo.setCityList(saveBean.getCityList());
				cityItemInfo.setDownloadState(saveBean.getDownloadState());
				cityItemInfo.setMapSize(saveBean.getMapSize());
				cityItemInfo.setTitle(saveBean.getTitle());
				cityItemInfo.setCityId(saveBean.getCityId());
				downloadInfo.setCityId(saveBean.getCityId());
				downloadInfo.setStatePos(saveBean.getStatePos());
				downloadInfo.setCountryPos(saveBean.getCountryPos());
				downloadInfo.setCityPos(saveBean.getCityPos());
				downloadInfo.setDownloadState(saveBean.getDownloadState());
				downloadInfo.setPackageVersion(saveBean.getPackageVersion());
				downloadInfo.setCountryName(saveBean.getCountryName());
				downloadInfo.setTTS(saveBean.isTTS());
				downloadInfo.setCityItemInfo(cityItemInfo);
				downloadInfos.add(downloadInfo);
			}
		}
		return downloadInfos;
	}

	/**
	 * Stores one task so that recoveryDownload can rebuild it. Size, city list and title are saved
	 * only when a CityItemInfo exists. The map size comes from the DownloadInfo itself, and the
	 * row is written through DownloadOperDb's saveDownloadData.
	 */
	public static void saveDownloadInfo(DownloadInfo downloadInfo)
	{
		CommonDownloadInfoSaveBean infoSaveBean = new CommonDownloadInfoSaveBean();
		if (downloadInfo.getCityItemInfo()!=null) {
			infoSaveBean.setCompleteSize(downloadInfo.getCityItemInfo().getCompleteSize());
			infoSaveBean.setTotalSize(downloadInfo.getCityItemInfo().getTotalSize());
			infoSaveBean.setCityList(downloadInfo.getCityItemInfo().getCityList());
		}
		infoSaveBean.setDownloadState(downloadInfo.getDownloadState());
		infoSaveBean.setMapSize(downloadInfo.getMapSize());
		if (downloadInfo.getCityItemInfo()!=null) {
			infoSaveBean.setTitle(downloadInfo.getCityItemInfo().getTitle());
		}
		infoSaveBean.setCityId(downloadInfo.getCityId());
		infoSaveBean.setStatePos(downloadInfo.getStatePos());
		infoSaveBean.setCountryPos(downloadInfo.getCountryPos());
		infoSaveBean.setCityPos(downloadInfo.getCityPos());
		infoSaveBean.setPackageVersion(downloadInfo.getPackageVersion());
		infoSaveBean.setCountryName(downloadInfo.getCountryName());
		infoSaveBean.setTTS(downloadInfo.isTTS());
		DownloadOperDb.getInstance().saveDownloadData(infoSaveBean);
	}

	/**
	 * 下载失败
	 * @param cityId
     */
	public static void downloadFailed(int cityId)
	{
		// State code 5 is applied first and applied again after pausing. pauseDownload rewrites
		// the map's state to code 2, so the second call keeps the failure visible. pauseAllTask
		// skips the base package, but the call is repeated on that path too.
		DownloadQueueUtils.changeDownloadQueueState(cityId,5);
		if (cityId == CommonConstant.BASEPACKAGE_ID)
		{
			pauseAllTask();
			DownloadQueueUtils.changeDownloadQueueState(cityId, 5);
		}else{
			pauseDownload(cityId);
			DownloadQueueUtils.changeDownloadQueueState(cityId, 5);
			// Frees the queue for the next waiting map. When the failed map held the slot,
			// pauseDownload has already promoted one, and the guard inside startWaittingList then
			// makes this call do nothing.
			startWaittingList();
		}
		flushDownloadQueueState();
		// Schedules an automatic retry of this id; addAutoDownloadQueue keeps at most one pending
		// retry per id.
		addAutoDownloadQueue(cityId);
	}

	/**
	 * Handles a finished download: the queued entry is marked UNZIPING and, if it held the running
	 * slot, the slot is freed and the next waiting task starts. The rows are redrawn and unzipping
	 * begins on the queued instance. Ids not in downloadQueue are ignored. Promoting before
	 * unzipping lets the next download run while this package extracts.
	 */
	public static void downloadSuccess(int cityId)
	{
		int downloadQueuePos = DownloadQueueUtils.getDownloadQueuePos(cityId);
		if (downloadQueuePos != -1)
		{
			CommonApplication.downloadQueue.get(downloadQueuePos).setDownloadState(CommonConstant.UNZIPING);
			if (CommonApplication.downloadingQueue.size() != 0)
			{
				if (CommonApplication.downloadingQueue.get(0).getCityId() == cityId)
				{
					CommonApplication.downloadingQueue.clear();
					startWaittingList();
				}
			}
			DownloadMapUtils.flushDownloadQueueState();
			DownloadInfo downloadInfo = CommonApplication.downloadQueue.get(downloadQueuePos);
			unzipPackage(downloadInfo);
		}

	}

	/**
	 * Each call starts a new extraction thread for the given task; nothing here stops two threads
	 * from extracting at the same time.
	 */
	public static void unzipPackage(DownloadInfo downloadInfo)
	{
		UnZipMapPackageThread unZipMapPackageThread = new UnZipMapPackageThread(CommonApplication.mContext, downloadInfo);
		unZipMapPackageThread.start();
	}


	//发送广播
	public static void sendBroadCast(int cityId,String action)
	{
		Intent intent = new Intent();
		intent.putExtra("cityId", cityId);
		intent.setAction(action);
		CommonApplication.mContext.sendBroadcast(intent);
	}

	//删除安装包
	public static void deleteZipPackage(DownloadInfo downloadInfo)
	{
		if (downloadInfo != null)
		{
			String zipPath = getZipFolderPath();
			String zipTempPath = zipPath +downloadInfo.getCityId()+"_"+downloadInfo.getPackageVersion()+".ziptemp";
			File file = new File(zipTempPath);
			if (file.exists())
			{
				file.delete();
			}
		}
	}

	/**
	 * Every path below is rooted at keyDownloadStorageRoot inside one fixed app data folder,
	 * whichever app is running, so the apps see the same map files.
	 */
	public static String getTTSPath()
	{
		return CommonApplication.keyDownloadStorageRoot+"/Android/data/com.synoria.worldlist/Personal/tts/";
	}
	/**
	 * The trailing slash lets callers append a city id directly, as getMapVersion and
	 * getNativeMapDate do.
	 */
	public static String get0FolderPath()
	{
		return CommonApplication.keyDownloadStorageRoot+"/Android/data/com.synoria.worldlist/0/";
	}

	public static String getBasePackagePath()
	{
		return CommonApplication.keyDownloadStorageRoot+"/Android/data/com.synoria.worldlist/";
	}
	/**
	 * Only the zip folder differs per app, so each app's partial downloads stay apart while
	 * extracted maps are shared; unknown packages use the same folder as the first case.
	 */
	public static String getZipFolderPath()
	{
		String disk = "";
		switch (CommonApplication.mContext.getPackageName()) {
			case "com.synoria.worldlist":
				disk = "/storageDiskMap/";
				break;
			case "com.synoria.buz":
				disk = "/storageDiskBoobuz/";
				break;
			case "com.synoria.booking":
				disk = "/storageDiskBooking/";
				break;
			case "com.synoria.trip":
				disk = "/storageDiskTrip/";
				break;
			default:
				disk = "/storageDiskMap/";
				break;
		}
		return CommonApplication.keyDownloadStorageRoot + "/Android/data/com.synoria.worldlist"+disk;
	}
	public static String getDownloadFilePath() {
		return CommonApplication.keyDownloadStorageRoot+"/Android/data/com.synoria.worldlist/";
	}
	/**
	 * Lists installed map ids: subfolders of the "0" folder whose names parse as integers. Names
	 * containing "/." are skipped, and names that are not numbers are ignored. A missing or
	 * unreadable folder gives an empty list, never null.
	 */
	public static ArrayList<Integer> getDownloadedMaplist() {
		ArrayList<Integer> maplist = new ArrayList<Integer>();
		String specPath=get0FolderPath();
		File fileDir=new File(specPath);
		File[] files=fileDir.listFiles();
		if (files==null) {
			maplist=new ArrayList<Integer>();
		}else {
			for (int i = 0; i < files.length; i++) {
				File f=files[i];
				if (f.isDirectory()) {
					if (f.getPath().indexOf("/.") == -1) {
						String strMapId = f.getName();
						try {
							int nMapId = Integer.parseInt(strMapId);
							maplist.add(nMapId);
						} catch (Exception e) {}
					}
				}
			}
		}
		return maplist;
	}

	/**
	 * Always returns a bean; with no loaded info or no match its fields keep their defaults, and
	 * when an id repeats the last entry wins.
	 */
	public static MapUpdateBean getUpdateMapDownloadInfo(int cityId)
	{
		MapUpdateBean infoBean = new MapUpdateBean();
		if (CommonApplication.apkVersionInfo!=null) {
			List<MapVersionInfo> cityList = CommonApplication.apkVersionInfo
					.getMapVersionInfos();
			for (int i = 0; i < cityList.size(); i++) {
				try {
					MapVersionInfo mapVersionInfo = cityList.get(i);
					int anInt = mapVersionInfo.getMapId();
					if (anInt == cityId) {
						infoBean.setMapSize(mapVersionInfo.getMapSize());
						infoBean.setMapVersion(mapVersionInfo.getPackageVersion());
						infoBean.setDate(mapVersionInfo.getDate());
						infoBean.setMapId(mapVersionInfo.getMapId());
					}
				} catch (Exception e) {
				}
			}
		}
		return infoBean;
	}

	/**
	 * Returns the first line of package.date unchanged, without trimming. It returns "" when the
	 * folder or file is missing, and also for an empty file, because readLine's null throws inside
	 * the try and leaves date at "".
	 */
	public static String getNativeMapDate(int cityId)
	{
		String date = "";
		String mapPath = get0FolderPath();
		mapPath = mapPath + cityId;
		File filefolder = new File(mapPath);
		if (!filefolder.exists())
		{
			return date;
		}
		File openfile = new File(mapPath,"package.date");
		if (!openfile.exists())
			return date;

		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(openfile));
			String tempString = null;
			tempString = reader.readLine();
			date = tempString.toString();
			reader.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				} catch (IOException e1)
				{
				}
			}
		}
		return date;
	}

	/**
	 * Same rules as GetMapPackageVersion: 0 when the folder is missing, 1 when package.version is
	 * missing, otherwise the trimmed first line parsed as an integer, or 0 if it does not parse.
	 */
	public static int getNativeMapVersion(int cityId)
	{
		int version = 0;
		String mapPath = get0FolderPath();
		mapPath = mapPath + cityId;
		File filefolder = new File(mapPath);
		if (!filefolder.exists())
		{
			return version;
		}
		File openfile = new File(mapPath,"package.version");
		if (!openfile.exists())
			return 1;
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(openfile));
			String tempString = null;
			tempString = reader.readLine();
			tempString = tempString.toString();
			reader.close();
			version = Integer.valueOf(tempString.trim());
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				} catch (IOException e1)
				{
				}
			}
		}
		return version;
	}

	/**
	 * Parses input with the pattern "yyyy.MM.dd". Language 0 reformats it with the same pattern;
	 * languages 1 and 2 use CommonConstant.TIME_FORMAT_TWO. Any other language value, or input
	 * that does not parse, returns the input unchanged.
	 */
	public static String getDate(String dateStr){
		String date = dateStr;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		int format = CommonApplication.currentLanguage;
		Date p = null;
		try {
			p = sdf.parse(dateStr);
			switch (format) {
				case 0:
					date = sdf.format(p);
					break;
				case 1:
				case 2:
					SimpleDateFormat df = new SimpleDateFormat(CommonConstant.TIME_FORMAT_TWO);
					try {
						date = df.format(p);
					} catch (Exception e) {
					}
					break;
			}
		} catch (Exception e) {
		}
		return date;
	}

	/**
	 * Starts the base package only on Wi-Fi, after version info has loaded and when its folder is
	 * missing. It does not check downloadingQueue first, so it can start while another task is
	 * running.
	 */
	public static void autoDownloadBasePackage()
	{
		boolean isBasePackageDownloaded = isBasePackageDownloaded();
		//on wifi, auto download the base package
		if (Tools.isWifiOk() && CommonApplication.apkVersionInfo!=null && !isBasePackageDownloaded)
		{
			DownloadInfo baseDownloadInfo = getBasePacakgeDownloadInfo();
			DownloadQueueUtils.addDownloadQueue(baseDownloadInfo);
			startDownload(baseDownloadInfo);
		}
	}

	/**
	 * TTS ids are ignored entirely. For maps the "0/<cityId>" folder is deleted if present, and
	 * operMapCallBack is told the package was removed even when no folder existed.
	 */
	public static void deleteDownloadedCompleteItemById(Context context, int cityId)
	{
		if (!DownloadMapUtils.isTTSId(cityId))
		{
			String mapFolderPath = DownloadMapUtils.get0FolderPath();
			String packageFolder = mapFolderPath + cityId;
			File file = new File(packageFolder);
			if (file.exists())
			{
				FileUtil.delFolder(packageFolder);
			}
			if (CommonApplication.operMapCallBack != null)
			{
				CommonApplication.operMapCallBack.AddRemovePackage(cityId,false);
			}
		}
	}

	//网络中断
	public static void netError(boolean isTTS)
	{
		if (!isTTS)
		{
			List<DownloadInfo> waittingList = new ArrayList<DownloadInfo>(CommonApplication.waittingQueue);
			List<DownloadInfo> downloadingList = new ArrayList<DownloadInfo>(CommonApplication.downloadingQueue);
			pauseAllTask();
			for (int i = 0; i < waittingList.size(); i++) {
				DownloadInfo waittingDownloadInfo = waittingList
						.get(i);
				DownloadQueueUtils.changeDownloadQueueState(waittingDownloadInfo.getCityId(), 7);
			}
			if (downloadingList.size() > 0)
			{
				DownloadInfo downloadingInfo = downloadingList.get(0);
				DownloadQueueUtils.changeDownloadQueueState(downloadingInfo.getCityId(), 8);
			}
			CommonApplication.downloadingQueue.clear();
			CommonApplication.waittingQueue.clear();
			if (CommonApplication.mapDownloadHandler != null)
			{
				CommonApplication.mapDownloadHandler.cancel();
				CommonApplication.mapDownloadHandler = null;
			}
			//callback notify
			for (int i = 0; i < CommonApplication.downloadQueue.size(); i++) {
				MapDownloadEvent event = new MapDownloadEvent();
				event.setCityId(CommonApplication.downloadQueue.get(i).getCityId());
				event.setPauseAll(true);
				MapUpdateLogic.getInstance().notification(event);
			}
		}

		// TTS lists get the same codes, 7 for waiting and 8 for running, and are cleared without a
		// pause pass.
		for (int i = 0; i < CommonApplication.ttsWaittingQueue.size(); i++) {
			DownloadInfo waittingDownloadInfo = CommonApplication.ttsWaittingQueue
					.get(i);
			DownloadTTSUtils.changeDownloadQueueState(waittingDownloadInfo.getCityId(), 7);
		}
		if (CommonApplication.ttsDownloadingQueue.size() > 0)
		{
			DownloadInfo downloadingInfo = CommonApplication.ttsDownloadingQueue.get(0);
			DownloadTTSUtils.changeDownloadQueueState(downloadingInfo.getCityId(), 8);
		}
		CommonApplication.ttsDownloadingQueue.clear();
		CommonApplication.ttsWaittingQueue.clear();
		if (CommonApplication.ttsDownloadHandler != null)
		{
			CommonApplication.ttsDownloadHandler.cancel();
			CommonApplication.ttsDownloadHandler = null;
		}
		DownloadTTSUtils.flushDownloadQueueState();
	}

	/**
	 * Restarts tasks that netError suspended, handling either maps or TTS depending on the flag.
	 * Running-state entries restart only when the slot is free, so the first one in queue order
	 * takes it and later ones stay suspended. Waiting-state entries rejoin the waiting list in
	 * queue order with state code 3, but nothing here promotes them.
	 */
	public static void netConnected(boolean isTTS)
	{
		if (!isTTS)
		{
			for (int i = 0; i < CommonApplication.downloadQueue.size(); i++) {
				DownloadInfo downloadInfo = CommonApplication.downloadQueue.get(i);
				//downloadmap restart download
				if (downloadInfo.getDownloadState() == CommonConstant.DOWNLOAD_STATE_NET_ERROR_LOADING_PAUSE) {
					if (CommonApplication.downloadingQueue.size() == 0) {
						DownloadQueueUtils.changeDownloadQueueState(downloadInfo.getCityId(), 1);
						startDownload(downloadInfo);
					}
				}
				//download map restart waitting
				else if (downloadInfo.getDownloadState() == CommonConstant.DOWNLOAD_STATE_NET_ERROR_WAITTING_PAUSE) {
					boolean exist = DownloadQueueUtils.isWaittingQueueExist(downloadInfo.getCityId());
					if (!exist) {
						// The existence check stops a task that was re-queued some other way from
						// being added to waittingQueue twice.
						downloadInfo.setDownloadState(CommonConstant.DOWNLOAD_STATE_WAITING);
						CommonApplication.waittingQueue.add(downloadInfo);
						DownloadQueueUtils.changeDownloadQueueState(downloadInfo.getCityId(), 3);
					}
				}
			}
			DownloadMapUtils.flushDownloadQueueState();
		}else{
			for (int i = 0; i < CommonApplication.ttsDownloadQueue.size(); i++) {
				DownloadInfo downloadInfo = CommonApplication.ttsDownloadQueue.get(i);
				//downloadtts restart download
				if (downloadInfo.getDownloadState() == CommonConstant.DOWNLOAD_STATE_NET_ERROR_LOADING_PAUSE) {
					if (CommonApplication.ttsDownloadingQueue.size() == 0) {
						DownloadTTSUtils.changeDownloadQueueState(downloadInfo.getCityId(), 1);
						DownloadTTSUtils.startDownloadTTS(downloadInfo);
					}
				}
				//downloadtts restart waitting
				else if (downloadInfo.getDownloadState() == CommonConstant.DOWNLOAD_STATE_NET_ERROR_WAITTING_PAUSE) {
					int waittingPos = DownloadTTSUtils.getWaittingQueuePos(downloadInfo.getCityId());
					if (waittingPos==-1) {
						downloadInfo.setDownloadState(CommonConstant.DOWNLOAD_STATE_WAITING);
						CommonApplication.ttsWaittingQueue.add(downloadInfo);
						DownloadTTSUtils.changeDownloadQueueState(downloadInfo.getCityId(), 3);
					}
				}
			}
			DownloadTTSUtils.flushDownloadQueueState();
		}
	}

	/**
	 * Installed means a numeric folder for the id exists under the "0" folder; folder contents are
	 * not checked.
	 */
	public static boolean isMapDownloaded(int cityId)
	{
		ArrayList<Integer> downloadedMapList = DownloadMapUtils.getDownloadedMaplist();
		boolean isMapDownloaded = false;
		if (downloadedMapList != null) {
			for (int i = 0; i < downloadedMapList.size(); i++) {
				if (cityId == downloadedMapList.get(i)) {
					isMapDownloaded = true;
					break;
				}
			}
		}else{
			return false;
		}
		return isMapDownloaded;
	}


	/**
	 * Hands the task to the purchase handler; nothing happens when no handler is registered.
	 */
	public static void buyMap(DownloadInfo downloadInfo)
	{
		if (CommonApplication.mapPurchaseCallBack != null)
		{
			CommonApplication.mapPurchaseCallBack.purchaseMap(downloadInfo);
		}
	}

	/**
	 * The parameter is a task id; downloadFailed passes the city id. A retry is scheduled only
	 * when no DownloadFailedTask with that id is pending. It runs once, 10 * 1000 ms (10 seconds)
	 * later, on a new Timer and thread. The task is kept in downloadFailedList so
	 * deleteAutoDownloadTask can cancel it.
	 */
	public static void addAutoDownloadQueue(int type)
	{
		boolean exist = false;
		for (int i = 0; i < CommonApplication.downloadFailedList.size(); i++)
		{
			DownloadFailedTask failedTask = CommonApplication.downloadFailedList.get(i);
			int taskId = failedTask.getTaskId();
			if (taskId == type)
			{
				exist = true;
				break;
			}
		}

		if (!exist)
		{
			Timer timer = new Timer();
			DownloadFailedTask autoDownloadTask = new DownloadFailedTask(type,timer);
			timer.schedule(autoDownloadTask, 10*1000);
			CommonApplication.downloadFailedList.add(autoDownloadTask);
		}
	}

	/**
	 * Cancels the pending retry with this id and drops it from the list, so a paused or deleted
	 * task is not restarted by its timer.
	 */
	public static void deleteAutoDownloadTask(int type) {
		if (CommonApplication.downloadFailedList!=null && CommonApplication.downloadFailedList.size()>0) {
			for (int i = 0; i < CommonApplication.downloadFailedList.size(); i++) {
				DownloadFailedTask autoDownloadTask = CommonApplication.downloadFailedList.get(i);
				int taskId = autoDownloadTask.getTaskId();
				if (taskId == type) {
					autoDownloadTask.cancel();
					CommonApplication.downloadFailedList.remove(i);
				}
			}
		}
	}

	/**
	 * Sends a MapDownloadEvent for the id with existDownload set to true only when the id is
	 * already in downloadQueue.
	 */
	public static void pauseStartDownload(int cityId)
	{
		if ( DownloadQueueUtils.getDownloadQueuePos(cityId) == -1)
		{
			MapDownloadEvent event = new MapDownloadEvent();
			event.setCityId(cityId);
			MapUpdateLogic.getInstance().notification(event);
		}else{
			MapDownloadEvent event = new MapDownloadEvent();
			event.setCityId(cityId);
			event.setExistDownload(true);
			MapUpdateLogic.getInstance().notification(event);
		}
	}

	/**
	 * True when the "0" folder has any entry at all, including files and hidden entries that
	 * getDownloadedMaplist would skip.
	 */
	public static boolean isExistDownloadMap()
	{
		boolean exist = false;
		String mapPath = DownloadMapUtils.get0FolderPath();
		File folderFile = new File(mapPath);
		if (folderFile != null)
		{
			File[] files = folderFile.listFiles();
			if (files != null && files.length > 0)
			{
				exist = true;
			}
		}
		return exist;
	}

	//网络是否通畅
	public static boolean netWorkJudge()
	{
		// The result depends only on Tools.isNetworkConnected(); both branches of the isMobileOk
		// test give true.
		boolean isNetWorkOk = false;
		if (Tools.isNetworkConnected())
		{
			if (Tools.isMobileOk())
			{
				isNetWorkOk = true;
			}
			else
			{
				isNetWorkOk = true;
			}
		}
		return isNetWorkOk;
	}

	//下载之前的一些判断
	public static boolean preDownloadJudge(Context mContext)
	{
		// Checks in a fixed order and shows at most one message per call. With no network it shows
		// a toast. With no version info it starts a fetch, shows a toast and returns false, so the
		// user must try again once the data arrives. When the installed app is older than the
		// server's app version it shows the update dialog. Only when all checks pass does it
		// return true.
		boolean canDownload = false;
		boolean isNetConnect = DownloadMapUtils.netWorkJudge();
		if (!isNetConnect)
		{
			Toast.makeText(mContext, DownloadMapUtils.getDownloadString(R.string.sAlertNetError), Toast.LENGTH_SHORT).show();
		} else if(CommonApplication.apkVersionInfo==null)
		{
			setVersionCode(getZipFolderPath(),null);
			Toast.makeText(mContext, DownloadMapUtils.getDownloadString(R.string.sGettingDownloadInfo), Toast.LENGTH_SHORT).show();
		}else if(!DownloadMapUtils.isNewVersion()){
			showUpdateApkDialog(mContext);
		}else{
			canDownload = true;
		}
		return canDownload;
	}
	public static boolean isNewVersion()
	{
		// Returns true when the installed versionCode is at least the server's app version. For
		// example, installed 30 against server 31 gives false, which makes preDownloadJudge show
		// the update dialog. Without version info it starts a fetch and returns false.
		boolean isNewVersion = false;
		int currentVersion = Tools.getVersionCode();
		if(CommonApplication.apkVersionInfo!=null)
		{
			if (currentVersion < CommonApplication.apkVersionInfo.getApkVersion())
			{
				isNewVersion = false;
			} else
			{
				isNewVersion = true;
			}
		}else
		{
			setVersionCode(getZipFolderPath(),null);
		}
		return isNewVersion;
	}
	public static void showUpdateApkDialog(final Context context) {
		// The dialog cannot be cancelled with Back, so the user must pick a button. Update calls
		// updateApkCallBack when one is registered, and Cancel only dismisses. AlertDialog needs a
		// Context that can show windows, normally an Activity.
		AlertDialog showDownloadDialog = new AlertDialog.Builder(context)
				.setCancelable(false)
				.setMessage(context.getString(R.string.sUpdateMapAndApkTip))
				.setPositiveButton(context.getString(R.string.sUpdate),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								if (CommonApplication.updateApkCallBack != null) {
									CommonApplication.updateApkCallBack.updateApk();
								}
							}
						})
				.setNegativeButton(context.getString(R.string.sCancel),
						new DialogInterface.OnClickListener() {
							// 取消就不做什么事情了
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).create();
		showDownloadDialog.show();
	}

	/**
	 * Divides the input by 1024 with integer division, then by 1024 again, rounding up to two
	 * decimals. For example, 1600000 becomes 1562, then 1.525..., which rounds up to 1.53, shown
	 * as "1.53 MB". float formatting drops trailing zeros, so 5242880 gives "5.0 MB".
	 */
	public static String kb2Mb(long kbSize)
	{
		BigDecimal filesize = new BigDecimal(kbSize / 1024);
		int megabyte = 1024 * 1024;
		filesize.divide(new BigDecimal(megabyte), 2, BigDecimal.ROUND_UP)
				.floatValue();
		megabyte = 1024;
		float returnValue = filesize
				.divide(new BigDecimal(megabyte), 2, BigDecimal.ROUND_UP)
				.floatValue();
		return returnValue + " MB";
	}

	public static void checkNewVersion()
	{

	}

	public static void recoveryDownload()
	{
		// Runs only on Wi-Fi. It rebuilds the queues from saved rows, sending TTS ids to
		// DownloadTTSUtils and maps to DownloadQueueUtils. A saved DOWNLOADING row restarts only
		// if its running slot is free; if the slot is taken, the row joins neither queue. Saved
		// WAITING rows rejoin the waiting list, and all other states are only registered.
		if (Tools.isWifiOk())
		{
			List<DownloadInfo> databaseDowloadList = DownloadMapUtils.getDatabaseDownloadList();
			for (int i = 0; i < databaseDowloadList.size(); i++)
			{
				DownloadInfo downloadInfo = databaseDowloadList.get(i);
				if (isTTSId(downloadInfo.getCityId()))
				{
					if (downloadInfo.getDownloadState() == CommonConstant.DOWNLOAD_STATE_DOWNLOADING)
					{
						if (CommonApplication.ttsDownloadingQueue.size() == 0)
						{
							DownloadTTSUtils.addDownloadQueue(downloadInfo);
							DownloadTTSUtils.startDownloadTTS(downloadInfo);
						}
					}else if (downloadInfo.getDownloadState() == CommonConstant.DOWNLOAD_STATE_WAITING)
					{
						DownloadTTSUtils.addDownloadQueue(downloadInfo);
						DownloadTTSUtils.addWaittingQueue(downloadInfo);
					}else{
						DownloadTTSUtils.addDownloadQueue(downloadInfo);
					}
					continue;
				}

				if (downloadInfo.getDownloadState() == CommonConstant.DOWNLOAD_STATE_DOWNLOADING)
				{
					if (CommonApplication.downloadingQueue.size() == 0)
					{
						DownloadQueueUtils.addDownloadQueue(downloadInfo);
						startDownload(downloadInfo);
					}
				}else if (downloadInfo.getDownloadState() == CommonConstant.DOWNLOAD_STATE_WAITING)
				{
					DownloadQueueUtils.addDownloadQueue(downloadInfo);
					DownloadQueueUtils.addWaittingQueue(downloadInfo);
				}else{
					DownloadQueueUtils.addDownloadQueue(downloadInfo);
				}
			}
		}
	}

	/**
	 * Linear search by city id through the list of maps that another app is downloading.
	 */
	public static boolean isInOtherApkDownload(int cityId)
	{
		boolean exist = false;
		for (int i = 0; i < CommonApplication.otherApkDownloadQueue.size(); i++)
		{
			if (CommonApplication.otherApkDownloadQueue.get(i).getCityId() == cityId)
			{
				exist = true;
				break;
			}
		}
		return exist;
	}

	public static void showUpdateListDownloadView(View viewToShow) {
	}
}
