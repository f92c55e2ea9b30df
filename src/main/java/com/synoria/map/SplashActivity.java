/*
 * Splash screen that resets request counters and shows a background matched to the orientation.
 * One second after creation it hands the forwarded realIntent and isSetJumpClass flag to the
 * shared top window's initNavSystem. Meanwhile it refreshes the version code when online and
 * uploads two log files from external storage on a background thread. Dialog helpers for a fixed
 * Paris location, an expiry warning and an APK update lead on to initNavSystem, a web page or
 * finish, and the update dialog reports back through updateDialogCallBack.
 */
package com.synoria.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.synoria.CTopWnd;
import com.synoria.buz.R;
import com.synoria.db.HttpReqOperDb;
import com.synoria.services.LocationTrackTestServise;
import com.synoria.utils.AmazonS3Util;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.UpdateApkDialog;

import java.io.File;

public class SplashActivity extends BaseActivity {
	private RelativeLayout splashView;
	private Intent realIntent=null;
	private Context mContext;
	private boolean isSetJumpClass;


	/**
	 * Only SHOW_UPDATE_DIALOG is acted on, by opening a fixed web page; other what values are
	 * ignored.
	 */
	Handler mHander=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_UPDATE_DIALOG:	
				PhoneUtils.openWebPage(mContext, "https://www.pgyer.com/confidential");
				break;
			
			default:
				break;
			}
		};
	};
	private static final int SHOW_UPDATE_DIALOG = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The time and request counters in settings and the request-count table are reset on every
		// launch, so each run counts from zero.
		SettingUtil.getInstance().setTime(0);
		SettingUtil.getInstance().setReqCount(0);
		mContext = this;
		setContentView(R.layout.activity_splash);
		HttpReqOperDb.getInstance().delReqCountTab();
		
		splashView = (RelativeLayout)findViewById(R.id.splashscreen);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			splashView.setBackgroundResource(com.dorlanor.R.drawable.splash_v_cn);
		
		else
			splashView.setBackgroundResource(com.dorlanor.R.drawable.splash_cn);
		
		Intent intent =  getIntent();
		realIntent = (Intent)intent.getParcelableExtra("realIntent");
		// Absent extras give a null realIntent and true for isSetJumpClass; both go unchanged to
		// the top window.
		isSetJumpClass= intent.getBooleanExtra("isSetJumpClass", true);
		// This handler is created on the UI thread, so initNavSystem runs there after a 1000 ms
		// delay, whatever the network and upload work below is doing.
		new Handler().postDelayed(new Runnable(){ 
			@Override
 			public void run() { 
				initNavSystem();
 			} 
  		}, 1000 ); 
		if(Utils.isNetworkConnected())
		{
			Tools.setVersionCode(null);
		}
		SynoriaApplication.packageName = getPackageName();
		/* upload log files to S3
		 */
		new Thread(new  Runnable() {
			
			// Both uploads run one after the other on this single thread, so the splash UI is not
			// held up by them.
			@Override
			public void run() {
				//upload xmpp_im -> AsmackEx.txt
				AmazonS3Util.uploadLogFile(Environment.getExternalStorageDirectory().getPath()+"/AsmackEx.txt",  "applog/chat/android/", 1024 * 1024L, false);
				//upload S3UploadFileLog.txt
				AmazonS3Util.uploadLogFile(Environment.getExternalStorageDirectory().getPath()+"/S3UploadFileLog.txt", "applog/s3upload/android/", 1024 * 1024L, false);
			}
		}).start();
	}
	private  TextToSpeech mTts;
	private void showParisDialog()
	{
		 
		   	AlertDialog gpsAlertDialog = new AlertDialog.Builder(mContext)
		    .setMessage("Do you want fixed location in Paris?")
		    .setCancelable(false)
		    .setPositiveButton(com.dorlanor.R.string.sYes, new DialogInterface.OnClickListener() {
		       
		        public void onClick(DialogInterface arg0, int arg1) {
		        	// Either answer stores the choice in the application-wide flag before
		        	// continuing, so initNavSystem and later code see the chosen mode.
		        	SynoriaApplication.bFixLocationInParis = true;
		        	initNavSystem();
		        }
		    })
		    .setNegativeButton(com.dorlanor.R.string.sNo, new DialogInterface.OnClickListener() {
		       
		        public void onClick(DialogInterface arg0, int arg1) {
		        	SynoriaApplication.bFixLocationInParis = false;
		        	initNavSystem();
		        }
		    }).create();
		    gpsAlertDialog.show();
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);	
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			splashView.setBackgroundResource(com.dorlanor.R.drawable.splash_v_cn);
		}else{
			splashView.setBackgroundResource(com.dorlanor.R.drawable.splash_cn);	
		}
	}
	
	private void initNavSystem(){
		// Screen size, x DPI and version info are pushed to the top window before its
		// initNavSystem call; with no top window both steps are skipped, but the location track
		// test still starts.
		if (SynoriaApplication.m_topWnd != null){
			DisplayMetrics dm = Tools.getDphw(SplashActivity.this);
			SynoriaApplication.m_topWnd.SetScreenSize(dm.widthPixels, dm.heightPixels);
			SynoriaApplication.m_topWnd.SetRealDPI((int)dm.xdpi);
			SynoriaApplication.m_topWnd.SetAppVerInfo(new AppVersionInfo(SplashActivity.this, null, null));
		}
		if (SynoriaApplication.m_topWnd != null)
			SynoriaApplication.m_topWnd.initNavSystem(SplashActivity.this, realIntent,isSetJumpClass);
		
		//service->testlocation
		new LocationTrackTestServise(SynoriaApplication.getInstance()).startTrackTest(false);
	}
	
	@Override
	protected void onDestroy() {
		splashView = null;
		super.onDestroy();
	}
	
	
	private void creatDialogOfExpireDays()
	{
		int expiredays = CTopWnd.GetExpireDays();
		// Seven or fewer remaining days, including zero or negatives, show a non-cancelable
		// warning; for example 3 shows it, while 10 goes straight to initNavSystem.
		if(expiredays <= 7)
		{
			
			AlertDialog expireDaysDialog = new AlertDialog.Builder(this)
					.setCancelable(false)
					.setMessage(String.format(getString(com.dorlanor.R.string.sExpireTip), expiredays))
					.setPositiveButton(getString(com.dorlanor.R.string.sUpdate), new DialogInterface.OnClickListener() 
			        {
			            public void onClick(DialogInterface dialog, int id) 
			                       {  
			            	PhoneUtils.openWebPage(mContext, "https://www.pgyer.com/confidential");
			            	// Calling the method again re-shows the warning after the page opens,
			            	// so only Cancel leads on to initNavSystem while the count stays at or
			            	// below 7.
			            	creatDialogOfExpireDays();
			            }
			        })
			               .setNegativeButton(getString(com.dorlanor.R.string.sCancel), new DialogInterface.OnClickListener() 
			               {
			                   public void onClick(DialogInterface dialog, int id) {
			                	   dialog.dismiss();
			                	   initNavSystem();
			                   }
			               }).create();  
			expireDaysDialog.show() ;
		}
		else
		{
			initNavSystem();
		}
	}
	private void showUpdateDilaog()
	{
		UpdateApkDialog updateApkDialog = new UpdateApkDialog(mContext, new updateDialogCallBack() 
		{
			@Override
			public void cancel()
			{
				String filePath = mContext.getExternalFilesDir(null).getAbsolutePath();
				// No separator is inserted: for a files directory /a/files the name becomes
				// /a/filesUpdate.apk, and that exact path is the one deleted.
				String fileName = filePath  + "Update" + ".apk";
				File updateFile = new File(fileName);
				if (updateFile.exists())
				{
					updateFile.delete();
				}
				initNavSystem();
			}
			
			@Override
			public void success() 
			{			
				finish();
			}
		}, true);
		updateApkDialog.show();
		updateApkDialog.download();
	}
	
	
	
	
	////
	///This interface is used to call back form UpdateApkDialog
	////	
	
	public interface updateDialogCallBack
	{
		/**
		 * cancel cleans up and continues the normal start, and success ends this screen, as the
		 * implementation in showUpdateDilaog does.
		 */
		void cancel();
		void success();
	}
	
	// all keys are consumed on the splash screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true marks every key as handled, so Back never reaches the default handling
		// that would finish the activity.
		return true;
	}
	
	
}
