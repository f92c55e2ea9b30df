/*
 * Downloads one city map package as a resumable zip and reports its progress. onStartCommand reads
 * a DownloadInfo extra, looks up the package version, builds the URL and the temp and final paths
 * in fields, and then calls startDownload. The xUtils callbacks and a 5-second SaveTask timer
 * share those fields: onLoading records the byte counts, and the timer turns them into a speed and
 * remaining-time estimate and saves progress to the database. On completion, the partial
 * ".ziptemp" file becomes the ".zip" only when its size matches the reported total. A Receiver
 * forwards network broadcasts to DownloadMapUtils.
 */
package com.common.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.beans.DownloadInfo;
import com.common.db.DownloadOperDb;
import com.common.file.FileUtil;
import com.common.utils.CommonConstant;
import com.common.utils.R;
import com.common.utils.tools.CommonVersionDef;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 下载城市包服务
 */
public class MapDownloadService extends Service {

    private Context mContext;
    /**
     * Partial file the HTTP download appends to; it is renamed to zipSavePath only after a size
     * check.
     */
    private String tempPath;
    private DownloadInfo downloadInfo;
    NotificationCompat.Builder mBuilder;
    RemoteViews view_custom;
    Notification notify;
    /**
     * 地图包保存路径
     */
    private String zipSavePath;
    private String downloadUrl;
    private int cityId;
    private String packageVersion;
    /**
     * Remaining-time text passed with every progress callback; it keeps this placeholder until a
     * SaveTask tick computes a nonzero speed.
     */
    private String callBackTime = "-- :-- : --";
    /**
     * 定时器
     */
    private Timer timer;
    /**
     * Bytes reported by the latest onLoading call; SaveTask writes it to the database from the
     * timer thread.
     */
    private long finishByte;
    /**
     * 下载包总大小
     */
    private long totalByte = 0L;
    /**
     * 定时器中下载包大小
     */
    private long startFileSize = 0L;
    /**
     * Created lazily on the first start with a pool of 5 threads, then reused by later starts.
     */
    private HttpUtils httpUtils;
    Receiver receiver;
    /**
     * 下载时间计算
     */
    private int second = 0;
    /**
     * 下载大小计算
     */
    private long downloadKb = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        int value;
        // A null intent starts no download; the method only returns the default start mode from
        // super.
        if (intent != null) {
            if (null == httpUtils) {
                httpUtils = new HttpUtils();
                httpUtils.configRequestThreadPoolSize(5);
            }
            // Each start overwrites downloadInfo, cityId, the URL and the paths, so a second start
            // replaces the targets of any callbacks still running.
            downloadInfo = (DownloadInfo) intent.getSerializableExtra("downloadInfo");
            // 开始地图包下载后，重新获取最新的packageVersion
            if (downloadInfo != null) {
                cityId = downloadInfo.getCityId();
                packageVersion = DownloadMapUtils.getDownloadMapPackageVersion(downloadInfo.getCityId());

                // 如果没有packageVersion,下载失败
                if (TextUtils.isEmpty(packageVersion)) {
                    // Without a package version no URL can be built, so the city is marked failed
                    // and no download starts.
                    Toast.makeText(mContext, mContext.getString(R.string.sDownloadFail), Toast.LENGTH_SHORT).show();
                    DownloadMapUtils.downloadFailed(cityId);
                    return super.onStartCommand(intent, flags, startId);
                }

                // 如果获取packageVersion不为空，将packageVersion保存到下载队列
                int pos = DownloadQueueUtils.getDownloadQueuePos(cityId);
                // A position of -1 means the city is not in the application download queue, so no
                // queue entry is updated.
                if (pos != -1) {
                    CommonApplication.downloadQueue.get(pos).setPackageVersion(packageVersion);
                }
            } else {
                return super.onStartCommand(intent, flags, startId);
            }

            // The base package puts "-1" in the URL instead of its id; for city 12 with version
            // "3" the URL ends in "12-3.zip" and the temp file is the zip folder plus
            // "12_3.ziptemp".
            if (downloadInfo.getCityId() == CommonConstant.BASEPACKAGE_ID) {
                downloadUrl = CommonVersionDef.DOWNLOADURL + "-1-" + packageVersion + ".zip";
            } else {
                downloadUrl = CommonVersionDef.DOWNLOADURL + cityId + "-" + packageVersion + ".zip";
            }
            tempPath = DownloadMapUtils.getZipFolderPath() + cityId + "_" + packageVersion + ".ziptemp";
            zipSavePath = DownloadMapUtils.getZipFolderPath() + cityId + "_" + packageVersion + ".zip";
            Log.i("!!@@", "url-->" + downloadUrl);
            // Records the bytes already in a partial temp file, so the first timer tick counts
            // only newly received bytes.
            startFileSize = DownloadMapUtils.getFileSize(tempPath);
            startDownload();

            value = super.onStartCommand(intent, flags, startId);
        } else {
            value = super.onStartCommand(intent, flags, startId);
        }

        return value;
    }

    /**
     * 开始下载
     */
    public void startDownload() {

        // Must run after onStartCommand has set httpUtils, downloadUrl and tempPath; the returned
        // handler is kept in a static application field.
        CommonApplication.mapDownloadHandler = httpUtils.download(downloadUrl, tempPath, true, // 如果目标文件存在，接着未完成的部分继续下载。
            false, // 不按请求返回信息中的文件名自动重命名，下载完成后在onSuccess中处理临时文件。
            new RequestCallBack<File>() {

                @Override
                public void onStart() {
                    // 回调 开始
                    if (DownloadLogic.listener != null) {
                        // Reports zero progress with the current time text before any bytes
                        // arrive.
                        DownloadLogic.listener.loading(cityId, 0, 0, callBackTime);
                    }
                    DownloadMapUtils.deleteAutoDownloadTask(cityId);

                    // A new Timer is made on each start; its first tick comes 5 seconds after the
                    // download begins.
                    timer = new Timer();
                    SaveTask task = new SaveTask();
                    // 下载速度，每5秒刷新一次
                    timer.schedule(task, 5000, 5000);
                    super.onStart();
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    // Both totals are written here on the callback side and read by SaveTask on
                    // the Timer thread.
                    totalByte = total;
                    finishByte = current;
                    Log.i("!!@@", "onLoading-->" + "total: " + total + " current:" + current);

                    // 回调 （下载成功或失败在onSuccess或onFailure方法中回调）
                    DownloadLogic.getInstance().notification(cityId, current, total, callBackTime);

                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {

                    // Stops the timer first, so no further progress is written to the database
                    // after the result is decided.
                    if (null != timer) {
                        timer.cancel();
                        timer.purge();
                    }

                    File desFile = new File(zipSavePath);
                    File tempFile = new File(tempPath);
                    // If the temp file does not exist, neither success nor failure is reported.
                    if (tempFile.exists()) {
                        long tempLen = DownloadMapUtils.getFileSize(tempPath);

                        // Example: a 100-byte total with 100 bytes on disk is renamed and reported
                        // as a success; 120 bytes deletes the temp file so the next attempt
                        // restarts; 80 bytes keeps the file for a resumed download and reports
                        // failure.
                        if (tempLen == totalByte) {
                            tempFile.renameTo(desFile);
                            // 下载完成
                            DownloadMapUtils.downloadSuccess(cityId);
                        } else {
                            if (tempLen > totalByte) {
                                FileUtil.deleteFile(tempFile);
                            }
                            DownloadMapUtils.downloadFailed(cityId);
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.i("!!@@", "download Failed-->" + msg);
                    if (null != timer) {
                        timer.cancel();
                        timer.purge();
                    }

                    long tempLen = DownloadMapUtils.getFileSize(tempPath);

                    // A failure reported after every byte arrived still counts as a success;
                    // tempLen > 0 stops an empty file from matching a total of 0 that onLoading
                    // never set.
                    if (tempLen > 0 && tempLen == totalByte) {
                        File desFile = new File(zipSavePath);
                        File tempFile = new File(tempPath);
                        tempFile.renameTo(desFile);
                        DownloadMapUtils.downloadSuccess(downloadInfo.getCityId());
                    } else {
                        DownloadMapUtils.downloadFailed(cityId);
                    }

                }

                // 取消下载调用此方法
                @Override
                public void onCancelled() {
                    // Cancelling only stops the timer; it reports neither success nor failure.
                    super.onCancelled();
                    if (null != timer) {
                        timer.cancel();
                        timer.purge();
                    }
                }
            });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here so that onStartCommand can use it for the failure toast.
        mContext = this;
        receiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("pause_download");
        filter.addAction("internet_inavailable");
        filter.addAction("internet_available");
        filter.addAction("unzip_done");
        // Broadcasts with these actions reach Receiver until onDestroy unregisters it.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Runs on the Timer thread every 5 seconds while a download is active.
     */
    class SaveTask extends TimerTask {
        @Override
        public void run() {
            long len = DownloadMapUtils.getFileSize(tempPath);
            // Bytes received since the previous tick, measured from the temp file size on disk.
            long downloadSize = len - startFileSize;
            String progressStr = DownloadMapUtils.getDownloadMapSize((int) downloadSize / 1024, true);

            String totalStr = DownloadMapUtils.getDownloadMapSize((int) totalByte / 1024, true);

            long shengyuSize = totalByte - len;
            String shengyuStr = DownloadMapUtils.getDownloadMapSize((int) shengyuSize / 1024, true);
            // A tick with no new bytes is skipped entirely: elapsed time does not advance and
            // nothing is saved.
            if (downloadSize != 0) {
                // Assumes each counted tick spans the fixed 5-second period.
                second += 5;

                downloadKb += downloadSize;
                long speed = 1;
                if (downloadKb != 0 && second != 0) {
                    // Average speed in bytes per second over the active ticks; for example,
                    // 10,240,000 bytes in 10 s gives 1,024,000 B/s, and 5,120,000 bytes remaining
                    // then gives a 5-second estimate.
                    speed = downloadKb / second;
                }

                if (speed != 0) {
                    long timeTemp = shengyuSize / speed;
                    String temp = DownloadMapUtils.second2String(timeTemp);
                    Log.i(
                        "@@##",
                        "time:" + second + " downloadSize:" + DownloadMapUtils.getDownloadMapSize(downloadKb / 1024, true) + " speed:"
                            + DownloadMapUtils.getDownloadMapSize(speed / 1024, true) + "/s 剩余大小:" + shengyuStr + " 剩余时间:" + temp);
                    // The new text is sent with the next onLoading notification.
                    callBackTime = temp;
                }

                // Moves the baseline so the next tick measures only the following interval.
                startFileSize = len;

                if (totalByte != 0) {
                    // 在数据库更新下载进度
                    try {
                        // Exceptions are swallowed so the database call cannot end this timer's
                        // thread.
                        DownloadOperDb.getInstance().updateDownloadSize(cityId, finishByte, totalByte);
                    } catch (Exception e) {
                    }
                }
            }

        }
    }

    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("pause_download")) {

                } else if (action.equals("internet_inavailable")) {
                    // A lost connection is passed to DownloadMapUtils.netError; this service does
                    // not stop its own download here.
                    netError();
                } else if (action.equals("internet_available")) {
                    DownloadMapUtils.netConnected(false);
                }
            }

        }

    }

    /**
     * 网络异常
     */
    public void netError() {
        DownloadMapUtils.netError(false);
    }

    /**
     * Shows a custom RemoteViews notification with the city title and an indeterminate progress
     * bar; the fixed id makes repeated calls replace the same notification.
     */
    public void showMapDownloadNotification(DownloadInfo cityItemInfo) {

        // The manager is stored in a static application field so it can be reached outside this
        // service.
        CommonApplication.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mBuilder = new NotificationCompat.Builder(this);

        view_custom = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
        view_custom.setImageViewResource(R.id.city_icon, R.drawable.icon_booking);
        view_custom.setImageViewResource(R.id.city_down, R.drawable.download_start);
        if (cityItemInfo.getCityItemInfo() != null)
            view_custom.setTextViewText(R.id.city_name, cityItemInfo.getCityItemInfo().getTitle());
        view_custom.setProgressBar(R.id.progressbar, 100, 50, true);

        mBuilder = new NotificationCompat.Builder(this);
        String mapStr = DownloadMapUtils.getDownloadString(R.string.sMap);
        String downloadingStr = DownloadMapUtils.getDownloadString(R.string.downloading);
        String tickStr = mapStr + " " + downloadingStr;
        mBuilder.setContent(view_custom).setContentIntent(getDefalutIntent()).setWhen(0).setTicker(tickStr)
            .setSmallIcon(R.drawable.download_start_w);

        notify = mBuilder.build();
        // Also assigns the custom view directly to the built notification, in addition to
        // setContent.
        notify.contentView = view_custom;
        CommonApplication.notificationManager.notify(CommonConstant.MAP_DOWNLOAD_NOTIFICATION, notify);
    }

    /*
     * 通知的点击事件
     */
    public PendingIntent getDefalutIntent() {
        // The launcher intent brings the app's task to the front when the notification is tapped.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier pending intent made here.
        PendingIntent pi = PendingIntent.getActivity(this, 1, i, PendingIntent.FLAG_CANCEL_CURRENT); // 跳转的配置
        return pi;
    }
}
