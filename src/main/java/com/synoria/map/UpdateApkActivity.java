/*
 * Offers an app update and drives its download, install or cancellation. onCreate reads the force
 * flag and the remaining time from the intent and checks whether the APK for the announced version
 * is already in the unzip temp folder. It then registers a receiver for "update_apk" broadcasts
 * and sets up the buttons to match. UpdateApkService does the downloading; its broadcasts update
 * the progress bar and size text, and a non-empty msg turns the later/background buttons into a
 * retry. A forced update hides the cancel controls and makes back show an exit prompt.
 */
package com.synoria.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.download.DownloadMapUtils;
import com.synoria.buz.R;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.services.AppStatusService;
import com.synoria.services.LocationService;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.download.UpdateApkService;

import java.io.File;

public class UpdateApkActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * From the "isForceUpdate" extra. When set, it hides the cancel controls and makes back open
	 * the exit dialog.
	 */
	private boolean isForceUpdateApk = false;
	/**
	 * From the "remainTime" extra, defaulting to 100. Exactly 100 shows no countdown notice; any
	 * other value is formatted into sUpdateApkWarnTip.
	 */
	private int remainTime;
	private TextView updateTitle,updateContent,cancelBtn,updateBtn;
	private TextView forceUpdateNotice;
	private Context mContext;
	private ProgressBar updateProgress;
	private UpdateApkReceiver receiver;
	private View updateLayout;
	private TextView sizeText;
	private String apkName;
	/**
	 * Set when the APK file exists at start or when a success broadcast arrives; it switches
	 * update_now from downloading to installing.
	 */
	private boolean alreadyDownload = false;
	private View cancelDownload,uploadingView,backgroundUpdate;
	/**
	 * Set by a broadcast carrying msg. While it is set, update_later and background_update retry
	 * the download instead of closing.
	 */
	private boolean isDownloadFailed =false;
	private TextView backgroundText,deleteMapNotice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_apk);
		getIntentData();
		mContext = this;
		if(CommonApplication.apkVersionInfo != null)
		{
			String unZipTempPath = Utils.getUnZipTempPath();
			int versionCode = CommonApplication.apkVersionInfo.getCheckNewVersion();
			// Path is the temp folder, "Update", the version and ".apk"; version 57 gives
			// <temp>Update57.apk.
			apkName = unZipTempPath + "Update" + versionCode+".apk";
			File file = new File(apkName);
			if(file.exists()){
				alreadyDownload = true;
			}
		}


		// Registered here and unregistered in onDestroy, so each instance holds exactly one
		// registration.
		initReceiver();
		initView();
		int versionCode = Tools.getVersionCode();
		// The delete-map notice appears only when the installed version code is below the
		// advertised APK version.
		if(CommonApplication.apkVersionInfo != null && versionCode < CommonApplication.apkVersionInfo.getApkVersion()){
			deleteMapNotice.setVisibility(View.VISIBLE);
		}
	}

	
	public void getIntentData(){
		Intent intent = getIntent();
		isForceUpdateApk = intent.getBooleanExtra("isForceUpdate", false);
		remainTime = intent.getIntExtra("remainTime", 100);	
	}
	
	public void initReceiver(){
		receiver = new UpdateApkReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("update_apk");
		registerReceiver(receiver, intentFilter);
	}
	
	public void initView(){
		forceUpdateNotice = (TextView) findViewById(R.id.update_notice);
		updateContent = (TextView) findViewById(com.dorlanor.R.id.update_content);
		updateBtn = (TextView) findViewById(R.id.update_now);
		cancelBtn = (TextView) findViewById(R.id.update_later);
		updateBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		backgroundUpdate = findViewById(R.id.background_update);
		backgroundUpdate.setOnClickListener(this);
		updateLayout = findViewById(com.dorlanor.R.id.update_layout);
		uploadingView = findViewById(R.id.uploading_view);
		updateProgress = (ProgressBar) findViewById(R.id.update_progress);
		sizeText = (TextView) findViewById(R.id.size_text);
		deleteMapNotice = (TextView) findViewById(R.id.delete_map_notice);
		// A non-null updateApkHandler means a download is already running, so the progress view
		// replaces the prompt at once.
		if(SynoriaApplication.updateApkHandler != null){
			updateLayout.setVisibility(View.GONE);
			uploadingView.setVisibility(View.VISIBLE);
		}
		if(isForceUpdateApk){
			cancelBtn.setVisibility(View.GONE);
			forceUpdateNotice.setText(mContext.getString(com.dorlanor.R.string.sUpdateApkWarn));
			forceUpdateNotice.setVisibility(View.VISIBLE);
		}else if(remainTime != 100){
			forceUpdateNotice.setVisibility(View.VISIBLE);
			String format = String.format(mContext.getString(com.dorlanor.R.string.sUpdateApkWarnTip), remainTime);;
			forceUpdateNotice.setText(format);
			cancelBtn.setVisibility(View.VISIBLE);
		}else{
			cancelBtn.setVisibility(View.VISIBLE);
		}
		if(alreadyDownload){
			updateBtn.setText(mContext.getString(com.dorlanor.R.string.sInstallNow));
		}
		cancelDownload = findViewById(R.id.cancel_update);
		cancelDownload.setOnClickListener(this);
		backgroundText = (TextView) findViewById(R.id.background_text);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// During a forced update back only shows the exit dialog; otherwise it is passed on to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isForceUpdateApk) {
				creatDialogOfExit();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void creatDialogOfExit() {
		DialogShowLogic.showExitDialog(com.dorlanor.R.string.sExitPrompt_buzz, this, new ClickCallBack() {
			@Override
			public void onCallBack(int pos) {

				// Both services are stopped before close() once the user confirms exit during a
				// forced update.
				AppStatusService.actionStop();
				LocationService.actionStop();

				close();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.update_now:
			// An existing file is installed and the screen closes; otherwise a download starts
			// only when a network is connected.
			if(alreadyDownload){
				Tools.installApk(apkName, mContext);
				finish();
			}else{
				if(Tools.isNetworkConnected()){
					uploadingView.setVisibility(View.VISIBLE);
					updateLayout.setVisibility(View.GONE);
					if(isForceUpdateApk){
						backgroundUpdate.setVisibility(View.GONE);
						cancelDownload.setVisibility(View.GONE);
					}
					download();
				}else{
					Tools.showToast(mContext.getString(com.dorlanor.R.string.sAlertNetError));
				}
			}
			break;
		case R.id.update_later:
		case R.id.background_update:
			// On retry the network toast is only a warning; the flag is reset and download() is
			// called regardless.
			if(isDownloadFailed){
				if(!Utils.isNetworkConnected())
					Tools.showToast(mContext.getString(com.dorlanor.R.string.sAlertNetError));
				isDownloadFailed = false;
				backgroundText.setText(mContext.getString(com.dorlanor.R.string.sUpdateBackground));
				download();
				
			}else{
				finish();
			}
			break;
		case R.id.cancel_update:
			// Clearing the handle lets the next instance show the prompt again. Notification 101
			// is then removed and the service stopped.
			if(SynoriaApplication.updateApkHandler != null){
				SynoriaApplication.updateApkHandler.cancel();
				SynoriaApplication.updateApkHandler = null;
			}
			Tools.cancelNotification(101, this);
			Intent i = new Intent(SynoriaApplication.getInstance(), UpdateApkService.class);
			stopService(i);
			finish();
			break;
		}
	}
	
	/**
	 * Only starts UpdateApkService; progress comes back through the "update_apk" broadcast.
	 */
	public void download(){
		Intent intent = new Intent(mContext, UpdateApkService.class);  
        mContext.startService(intent); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread and may write the views
	 * directly.
	 */
	class UpdateApkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals("update_apk")) {
					long total = intent.getLongExtra("total", 0);
					long current = intent.getLongExtra("current", 0);
					boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
					String msg = intent.getStringExtra("msg");
					// Longs are cast to int for the ProgressBar; total 20480 with current 5120
					// shows a quarter-filled bar.
					updateProgress.setMax((int)total);
					updateProgress.setProgress((int)current);
					String totalMb = DownloadMapUtils.kb2Mb(total);
					String currentMb =  DownloadMapUtils.kb2Mb(current);
					// On success the screen finishes at once, so the install button it switches to
					// is not actually seen here.
					if(isSuccess){
						updateLayout.setVisibility(View.VISIBLE);
						uploadingView.setVisibility(View.GONE);
						sizeText.setText(mContext.getString(com.dorlanor.R.string.sCompleted));
						alreadyDownload = true;
						finish();
					}else{
						sizeText.setText(mContext.getString(com.dorlanor.R.string.sCompleted)+":"+currentMb+"/"+totalMb);
					}
					// A non-empty msg counts as failure even after the size text was written. It
					// replaces that text with msg and arms the retry.
					if(!TextUtils.isEmpty(msg)){
						isDownloadFailed = true;
						backgroundText.setText(mContext.getString(com.dorlanor.R.string.download_started));
						sizeText.setText(msg);
					}
				}
			}

		}

	}
}
