/*
 * Downloads the voice package zip for one city per start command, writing to a temporary file and
 * renaming it to the final zip once its size matches the total the HTTP callback reported.
 * onLoading records the byte counts and forwards them to DownloadLogic listeners; a one-second
 * SaveTask writes them to the database while the transfer runs. Success and failure both run the
 * same size check and report through DownloadTTSUtils. A registered receiver passes network up and
 * down broadcasts on to DownloadMapUtils.
 */
package com.common.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.common.CommonApplication;
import com.common.beans.DownloadInfo;
import com.common.db.DownloadOperDb;
import com.common.file.FileUtil;
import com.common.utils.tools.CommonVersionDef;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadTTSService extends Service {
	/**
	 * Partial data goes to the temp path, and only a complete file is renamed to the save path.
	 */
	private String zipTempPath;
	private String zipSavePath;
	private long startFileSize = 0;
    private long totalByte = 0;
    private long finishByte;
	private HttpUtils httpUtils;
	private DownloadInfo downloadInfo;
	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("internet_inavailable");
		filter.addAction("internet_available");
		filter.addAction("pause_download");
		registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing extra starts nothing and leaves the previous fields as they
		// were.
		if(intent==null){
			return super.onStartCommand(intent, flags, startId);
		}
		downloadInfo  = (DownloadInfo) intent.getSerializableExtra("downloadInfo");
		if(downloadInfo==null){
			return super.onStartCommand(intent, flags, startId);
		}
		// Created once and reused by later start commands.
		if(httpUtils==null){
			httpUtils = new HttpUtils();
			httpUtils.configRequestThreadPoolSize(5);
		}
		// Built from the city id, so city 12 gives the zip folder plus "12.zipTemp" and "12.zip".
		zipTempPath = DownloadMapUtils.getZipFolderPath() + downloadInfo.getCityId() + ".zipTemp";
		zipSavePath = DownloadMapUtils.getZipFolderPath() + downloadInfo.getCityId() + ".zip";
		download(downloadInfo);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Only started use is supported; binding throws.
		throw new UnsupportedOperationException("Can not Start Service");
	}

	private Receiver receiver;

	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals("internet_available")) {
				DownloadMapUtils.netConnected(true);
			} else if (action.equals("internet_inavailable")) {
				DownloadMapUtils.netError(true);
			}
		}

	}

	private Timer timer;

	/**
	 * When no voice URL is stored, one is looked up by city id; the full address is the base
	 * download URL plus that relative path.
	 */
	public void download(DownloadInfo ttsDownloadInfo) {
		if(TextUtils.isEmpty(ttsDownloadInfo.getTtsUrl())){
			ttsDownloadInfo.setTtsUrl(DownloadTTSUtils.getTTSDownloadUrl(ttsDownloadInfo.getCityId()));
		}
		String downloadUrl = CommonVersionDef.DOWNLOADURL + ttsDownloadInfo.getTtsUrl();
		CommonApplication.ttsDownloadHandler  = httpUtils.download(downloadUrl, zipTempPath, true, false,
				new RequestCallBack<File>() {
					@Override
					public void onStart() {
						super.onStart();
						// Runs at once and then every second; it is stopped in both onSuccess and
						// onFailure.
						timer = new Timer();
						SaveTask saveTask = new SaveTask();
						timer.schedule(saveTask, 0, 1 * 1000);
						super.onStart();

					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
						File zipFile = new File(zipSavePath);
						File zipTempFile = new File(zipTempPath);
						// The file is checked against the last reported total: with a total of
						// 1000, a 1000-byte file is renamed and reported done, a 1200-byte file is
						// deleted and reported failed, and an 800-byte file is kept but reported
						// failed. No temp file means nothing is reported.
						if (zipTempFile.exists()) {
							long nowSize = DownloadMapUtils.getFileSize(zipTempPath);
							if (nowSize == totalByte) {
								zipTempFile.renameTo(zipFile);
								DownloadTTSUtils.downloadSuccess(downloadInfo.getCityId());
							} else {
								if (nowSize > totalByte) {
									FileUtil.deleteFile(zipTempFile);
								}
								DownloadTTSUtils.downloadFailed(downloadInfo.getCityId());
							}

						}

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
						// Kept in fields so the size checks and SaveTask see the latest values.
						totalByte = total;
						finishByte=current;
						Log.i("!!@@", "onLoading-->" + total + " current: " + current);
						DownloadLogic.getInstance().notification(downloadInfo.getCityId(), current, total, "");
					}


					@Override
					public void onFailure(HttpException e, String s) {
						Log.i("!!@@", "onFailure-->" + s);
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
						long nowSize = DownloadMapUtils.getFileSize(zipTempPath);
						// A failed request can still leave a whole file, which is then accepted.
						// The non-zero test stops an empty file from matching a total that is
						// still 0 because no progress arrived.
						if (nowSize == totalByte && nowSize != 0) {
							File zipFile = new File(zipSavePath);
							File zipTempFile = new File(zipTempPath);
							zipTempFile.renameTo(zipFile);
							DownloadTTSUtils.downloadSuccess(downloadInfo.getCityId());
						} else {
							DownloadTTSUtils.downloadFailed(downloadInfo.getCityId());
						}
					}
				});
	}

	/**
	 * Saves progress to the database only once a total is known. Exceptions are swallowed, since
	 * one escaping a TimerTask would end the Timer thread and stop later saves.
	 */
	class SaveTask extends TimerTask {
		@Override
		public void run() {
			long endFileSize = DownloadMapUtils.getFileSize(zipTempPath);
			long speed = endFileSize - startFileSize;
			if (totalByte != 0) {
				try {
					DownloadOperDb.getInstance().updateDownloadSize(downloadInfo.getCityId(), finishByte, totalByte);
				} catch (Exception e) {
				}
			}

		}
	}
}
