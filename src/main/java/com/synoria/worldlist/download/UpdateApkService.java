/*
 * Downloads a newer APK in the background, shows its progress in a custom notification, broadcasts
 * progress to other components and hands the finished file to Tools.installApk. onStartCommand
 * starts a download only when CommonApplication.apkVersionInfo is set. downloadApk first builds
 * the notification, because the download callbacks write into view_custom, notify and manager. The
 * download handle lives in the static SynoriaApplication.updateApkHandler so code outside the
 * service can reach it, and both the success and failure paths cancel and clear it. A finished
 * download is renamed to a .apk name, and a later start installs that file instead of downloading
 * again.
 */
package com.synoria.worldlist.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.common.CommonApplication;
import com.common.download.DownloadMapUtils;
import com.synoria.map.UpdateApkActivity;
import com.synoria.map.Utils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorlanor.R;

import java.io.File;

public class UpdateApkService extends Service {
	
	
    private Context mContext;
    NotificationCompat.Builder mBuilder;
    Notification notify;
    NotificationManager manager;
    /**
     * Custom notification layout created in showUpdateApkNotification; onLoading and onFailure
     * change its text and progress bar and then re-post notify under id 101.
     */
    RemoteViews view_custom;

	/**
	 * The service supports only being started; any attempt to bind to it throws.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Can not Start Service");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = this;
		if(CommonApplication.apkVersionInfo !=null){
			downloadApk();
		}else{
			// With no version info there is nothing to download, so the version code is passed to
			// Tools as null and no download starts.
			Tools.setVersionCode(null);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
   public void downloadApk(){
        showUpdateApkNotification();
        HttpUtils http = new HttpUtils();
        String url = VersionDef.NEW_APK_URL;


        String unZipTempPath= Utils.getUnZipTempPath();
        int checkNewVersion = 0;
        if(CommonApplication.apkVersionInfo !=null) {
            checkNewVersion = CommonApplication.apkVersionInfo.getCheckNewVersion();
        }
        // Both names share one stem, so the finished temp file becomes the APK by a rename. For
        // example, with check version 42 the download goes to "<temp>Update42.download" and
        // becomes "<temp>Update42.apk"; with no version info the number is 0.
        final String tempSavePath = unZipTempPath +"Update" + checkNewVersion + ".download";
        final String newApkPath = unZipTempPath + "Update" + checkNewVersion + ".apk";
        final File downloadFile = new File(tempSavePath);
        final File apkFile = new File(newApkPath);
        // An APK left by an earlier successful run is installed straight away without a network
        // request, and no download is started.
        if (apkFile.exists()) {
            Tools.installApk(newApkPath, mContext);
        }else{
            // In xUtils the two booleans are auto-resume (true) and auto-rename (false), so a
            // partial .download file is continued rather than replaced.
            SynoriaApplication.updateApkHandler = http.download(url,
                    tempSavePath,
                    true, false,
                    new RequestCallBack<File>() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {

                        	// Removes the progress notification first, then reports success with
                        	// zeroed sizes so listeners can tell completion apart from progress.
                        	Tools.cancelNotification(101,mContext);
                            sendUpdateBroadCast(0, 0, "",true);
                        	// The rename must come before the install call, because the install
                        	// reads the .apk path and not the temp path.
                        	downloadFile.renameTo(apkFile); 
                        	Tools.installApk(newApkPath, mContext);
                        	if(SynoriaApplication.updateApkHandler != null) {
                            	SynoriaApplication.updateApkHandler.cancel();
                            	SynoriaApplication.updateApkHandler = null;
                            }
                        	// Once the file is handed off, the service stops itself, because it
                        	// has no further work.
                        	UpdateApkService.this.stopSelf();
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {

                            // Sizes are formatted with DownloadMapUtils.kb2Mb and shown as
                            // "current/total"; the same raw numbers also go out in the broadcast.
                            String maxKB = DownloadMapUtils.kb2Mb(total);
                            String curKB = DownloadMapUtils.kb2Mb(current);
                            
                            view_custom.setTextViewText(R.id.download_message, curKB + "/" + maxKB);
                            view_custom.setProgressBar(R.id.progressbar, (int)total, (int)current, false);

                            if ( manager!= null) {
                                manager.notify(101, notify);
                            }
                            sendUpdateBroadCast(total, current, "",false);

                        }

                        @Override
                        public void onFailure(HttpException error, String errorMsg) {
                        	
                        	// The progress notification is kept but its text changes to a failure
                        	// message, and the handle is cleared so a later start can begin a new
                        	// download.
                        	view_custom.setTextViewText(R.id.download_message, mContext.getString(R.string.sFailed));
                            if ( manager!= null) {
                                manager.notify(101, notify);
                                sendUpdateBroadCast(0, 0, mContext.getString(R.string.sDownloadFail),false);

                            }
                            if(SynoriaApplication.updateApkHandler != null) {
                            	SynoriaApplication.updateApkHandler.cancel();
                            	SynoriaApplication.updateApkHandler = null;
                            }
                        }
                    });
        }
    }
   
   /**
    * Sends the "update_apk" broadcast with extras "current", "total", "isSuccess" and "msg".
    * Progress sends real byte counts and an empty msg; success sends 0/0 with isSuccess true;
    * failure sends 0/0 with the localized failure text.
    */
   public void sendUpdateBroadCast(long total, long current, String msg,boolean isSuccess){
       Intent intent = new Intent();
       intent.setAction("update_apk");
       intent.putExtra("current", current);
       intent.putExtra("total", total);
       intent.putExtra("isSuccess", isSuccess);
       intent.putExtra("msg", msg);
       sendBroadcast(intent);
   }
	
   public void showUpdateApkNotification() {
       //消息通知栏
       //定义NotificationManager
       manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
       mBuilder = new NotificationCompat.Builder(this);
       view_custom = new RemoteViews(getPackageName(), R.layout.tts_notification_layout);
       view_custom.setImageViewResource(R.id.city_icon, com.synoria.buz.R.drawable.icon);
       view_custom.setImageViewResource(R.id.city_down, R.drawable.download_start);
       view_custom.setTextViewText(R.id.city_name, mContext.getString(R.string.sUpdating));
       // Starts as an indeterminate bar, since the size is unknown until the first onLoading call
       // swaps in real totals.
       view_custom.setProgressBar(R.id.progressbar, 100, 50, true);

       mBuilder = new NotificationCompat.Builder(this);
       String information = mContext.getString(R.string.sMap) + " " + mContext.getString(R.string.downloading);
       mBuilder.setContent(view_custom)
               .setContentIntent(getDefalutIntent())
               .setWhen(0)
               .setTicker(information)
               .setSmallIcon(R.drawable.download_start_w);
       notify = mBuilder.build();
       // The built notification's contentView is set directly to the same RemoteViews that the
       // callbacks later edit.
       notify.contentView = view_custom;
       manager.notify(101, notify);
   }

   /**
    * Tapping the notification opens UpdateApkActivity in a new task. Because of
    * FLAG_CANCEL_CURRENT, an existing matching PendingIntent with request code 1 is cancelled and
    * replaced.
    */
   public PendingIntent getDefalutIntent() {
       Intent intent = new Intent(Intent.ACTION_MAIN);
       intent.addCategory(Intent.CATEGORY_LAUNCHER);
       intent.setClass(mContext, UpdateApkActivity.class);
       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
               Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
       intent.putExtra("msg", "msg");
       PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent,
               PendingIntent.FLAG_CANCEL_CURRENT);
       return pendingIntent;
   }
	
}
