/*
 * Holds process-wide state as public static fields: the current activity and context, callback
 * hooks, download lists for maps, TTS data and other APKs, their HTTP handlers, UI containers and
 * display settings. Any class can read or replace these fields directly. The singleton instance
 * carries no fields of its own, so getInstance mainly serves to record the latest context.
 */
package com.common;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.LinearLayout;

import com.common.beans.ApkVersionInfo;
import com.common.beans.AppSharePositionBean;
import com.common.beans.DownloadInfo;
import com.common.beans.WordCity;
import com.common.callback.MapPurchaseCallBack;
import com.common.callback.OperMapCallBack;
import com.common.callback.UpdateApkCallBack;
import com.common.download.DownloadFailedTask;
import com.lidroid.xutils.http.HttpHandler;

import java.util.LinkedList;
import java.util.List;

public class CommonApplication
{
  public static Activity mActivity = null;
  public static Context mContext = null;
  public static OperMapCallBack operMapCallBack = null;
  public static CommonApplication instance;
  public static int currentCurrency;
  public static int currentLanguage = 0;;
  public static UpdateApkCallBack updateApkCallBack = null;
  /**
   * Map downloads are tracked by stage in separate lists: all requested, in progress, and waiting.
   * The tts lists below mirror this for speech data. All are plain LinkedLists, and nothing here
   * synchronizes access to them.
   */
  public static List<DownloadInfo> downloadQueue = new LinkedList();
  public static List<DownloadInfo> downloadingQueue = new LinkedList();
  public static List<DownloadInfo> waittingQueue = new LinkedList();
  public static List<DownloadInfo> otherApkDownloadQueue = new LinkedList();
  public static NotificationManager notificationManager;
  public static PendingIntent downloadPendingIntent;
  public static MapPurchaseCallBack mapPurchaseCallBack;
  public static String keyDownloadStorageRoot = "";
  public static LinearLayout mapDownloadingContainer = null;
  public static LinearLayout ttsDownloadingContainer = null;
  public static WordCity showWordCity;
  public static WordCity allWordCity;
  public static HttpHandler mapDownloadHandler = null;
  public static HttpHandler ttsDownloadHandler = null;
  public static ApkVersionInfo apkVersionInfo = null;
  public static List<DownloadFailedTask> downloadFailedList = new LinkedList();
  public static List<DownloadInfo> ttsDownloadQueue = new LinkedList();
  public static List<DownloadInfo> ttsDownloadingQueue = new LinkedList();
  public static List<DownloadInfo> ttsWaittingQueue = new LinkedList();
  public static boolean isDayNight = true;

  public static AppSharePositionBean lastShareBean = new AppSharePositionBean();

  private CommonApplication()
  {
  }

  /**
   * Every call overwrites mContext with the given context, even when the instance already exists,
   * so the stored context is the one from the most recent call. The instance is created lazily on
   * the first call, without locking.
   */
  public static CommonApplication getInstance(Context context)
  {
    mContext = context;
    if (instance == null)
      instance = new CommonApplication();
    return instance;
  }
}
