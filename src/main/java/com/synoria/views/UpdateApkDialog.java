/*
 * Downloads the new APK into a dialog that spans the screen width, showing a progress bar and a
 * size text. The file goes to the system installer only when its signing certificates match those
 * of the installed app. download() starts the request, and its callbacks update the progress bar
 * and post text to mHandler, which keeps the formatted total so that each progress message can
 * show "current/total". The cancel button stops the request, notifies callBack and dismisses the
 * dialog, and isSplash chooses between two layouts that both provide update_progress, cancel_btn
 * and show_percent.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.download.DownloadMapUtils;
import com.synoria.map.SplashActivity;
import com.synoria.map.Utils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.VersionDef;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorlanor.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateApkDialog extends Dialog{
	private ProgressBar progressBar;
	private Context context;
	private HttpHandler<File> download;
	private SplashActivity.updateDialogCallBack callBack;
	private TextView showTextView;
	private boolean isSplash;
	private static final int DOWNLOADING=1;
	private static final int TOTAL=2;
	private String total;
	
	public UpdateApkDialog(Context context,SplashActivity.updateDialogCallBack callBack,boolean isSplash) {
		super(context, R.style.customDialog);
		this.context=context;
		// Taps outside the dialog do nothing, so it closes only through the cancel button, back or
		// a successful install launch.
		setCanceledOnTouchOutside(false);
		this.callBack=callBack;
		this.isSplash = isSplash;
		initView(context);
	}
	private void initView(Context context){
		View v;
		if(isSplash){
			v= LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.splash_update_dialog_layout, null);
		}else{
			v= LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.dialog_update_apk, null);
		}
		
		Window w = this.getWindow();
		w.setGravity(Gravity.CENTER);
		w.getDecorView().setPadding(0, 0, 0, 0);
		w.setWindowAnimations(R.style.dialogAnim);
		// The context must be an Activity for this cast. The dialog width is set to the display
		// width so the dialog spans the screen.
		WindowManager m = ((Activity)context).getWindowManager();
		Display d = m.getDefaultDisplay();  //Get the current display screen width and height defined in the method
        WindowManager.LayoutParams p = getWindow().getAttributes();  //Get dialog box settings 
        p.width = d.getWidth();  //width is the width of the current device 
        getWindow().setAttributes(p);     //Set the property 
	    setContentView(v);
	    progressBar=(ProgressBar)v.findViewById(com.synoria.buz.R.id.update_progress);
	    View cancel_btn=v.findViewById(com.synoria.buz.R.id.cancel_btn);
	    showTextView=(TextView)v.findViewById(com.synoria.buz.R.id.show_percent);
	    // download is assigned only in download(), so the request must have started before this
	    // button is tapped.
	    cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				download.cancel();
				if(callBack!=null){
					callBack.cancel();
				}
				dismiss();
			}
		});
	}
    public void download(){
    	HttpUtils http =  new HttpUtils(); 
  	   String url=VersionDef.NEW_APK_URL;
        String unZipPath=Utils.getUnZipTempPath();
    	final String fileName=unZipPath+"UpdateDownload.apk";
    	File file=new File(fileName);
    	// Any earlier file at this fixed path is deleted first so the download starts from an
    	// empty target.
    	if(file.exists()){
    		file.delete();
    	}
    	download = http.download(url,fileName,true,false, new RequestCallBack<File>() { 
    	
    	        @Override
    	        public void onStart() { 
    	        } 
    	        
    	        @Override
    	        public void onSuccess(ResponseInfo<File> responseInfo) { 
    	        	 try{
    	        		 // On a mismatch the file is deleted and nothing is installed. The dialog
    	        		 // stays open and callBack is not called.
    	        		 if (!hasSameSignature(fileName)) {
    	        			 Debuglog.d("!!", "update package signature does not match");
    	        			 new File(fileName).delete();
    	        			 return;
    	        		 }
    	        		 Intent intent = new Intent(Intent.ACTION_VIEW);
    	                 // Uses the standard package-archive MIME type so the system routes the
    	                 // file to its installer.
    	                 intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive"); 
    	                 context.startActivity(intent);
    	                 dismiss();
    	                 if(callBack!=null){
    	                 	callBack.success();
    	                 }
    	        	 }		
    	        	 catch (Exception e)
    	        	 {
    	        		 // Failures here are only logged, and the dialog stays open.
    	        		 Debuglog.d("!!", "opening the installer failed-->"+e.toString());
    	        	 }
    	        } 
    	        
    	        
    	        @Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					// Byte counts are cast to int for the ProgressBar. TOTAL is sent before
					// DOWNLOADING so that mHandler already holds the total when it builds the
					// progress text.
					progressBar.setMax((int)total);
					progressBar.setProgress((int)current);
					String totalStr = DownloadMapUtils.kb2Mb(total);
					String downloadingStr = DownloadMapUtils.kb2Mb(current);
					mHandler.sendMessage(mHandler.obtainMessage(TOTAL, totalStr));
					mHandler.sendMessage(mHandler.obtainMessage(DOWNLOADING, downloadingStr));
				}
    	        @Override
    	        public void onFailure(HttpException error, String msg) { 
    	        	// A failed download is only logged, and the dialog stays open for the user to
    	        	// cancel.
    	        	Debuglog.d("!!", msg+"-->"+error.toString());
    	        } 
    	
    	});
    }

    /**
     * Compares the archive's signatures with the installed package's as sets, so their order does
     * not matter. A missing archive, a missing package or an empty signature list each return
     * false.
     */
    private boolean hasSameSignature(String apkPath) {
    	PackageManager pm = context.getPackageManager();
    	PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
    	if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
    		return false;
    	}
    	PackageInfo installed;
    	try {
    		installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
    	} catch (PackageManager.NameNotFoundException e) {
    		return false;
    	}
    	if (installed.signatures == null || installed.signatures.length == 0) {
    		return false;
    	}
    	return new HashSet<Signature>(Arrays.asList(archive.signatures))
    			.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
    }

    /**
     * Created during construction, so it handles messages on the constructing thread's Looper.
     * total is set by TOTAL messages and read by DOWNLOADING messages.
     */
    private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		String sizeStr = (String)msg.obj;
    		switch(msg.what) {
    		case DOWNLOADING:
    			showTextView.setText(sizeStr+"/"+total);
    			break;
    		case TOTAL:
    			total = sizeStr;
    			break;
    		}
    	}
    };
    
}
