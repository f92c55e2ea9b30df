/*
 * Reacts to network broadcasts. It reports the network state to a shared event handler and, when
 * connected, refreshes the device region and the stored IP data. While the app is running, it
 * reconnects chat for a logged-in user and syncs expiry times. It also uploads pending records
 * when conditions allow and sends an availability broadcast for other components.
 */
package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.synoria.chat.logic.ExperienceUtils;
import com.synoria.chat.utils.XmppTools;
import com.synoria.map.BaseActivity;
import com.synoria.map.Utils;
import com.synoria.map.logics.MapPurchaseLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.runnable.BRInteraction;
import com.synoria.utils.AmazonS3Util;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.NetUtil;
import com.synoria.utils.SendReviewUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;

public class InternetChangeListener extends BroadcastReceiver{
	
	/**
	 * This is read from BaseActivity once, when this receiver is created, so a handler set later
	 * is not seen by this instance.
	 */
	public BRInteraction evevt = BaseActivity.evevt;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			// Only connectivity broadcasts report a state, but the steps below run for any
			// broadcast this receiver gets.
			int nWorkState = NetUtil.getNetWorkState(context);
			   if(evevt!=null){
				  evevt.onNetChange(nWorkState);
			    }
		}
        Intent netIntent = new Intent();
        
        boolean hasConnectivity = Tools.isNetworkConnected();
        if(hasConnectivity){
			HttpServicesImp.getInstance().updateDeviceRegion(new HttpServicesImp.HttpRequestCallBack() {

				@Override
				public void onSuccess(String result, boolean isSuccess) {
					
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					
				}
			});
        	// The IP lookup runs on its own thread, and an empty result leaves the saved value
        	// untouched.
        	new Thread(new Runnable() {
				@Override
				public void run() {				
					String ipInfo = AmazonS3Util.getIpData();
					if(!TextUtils.isEmpty(ipInfo)){
						SettingUtil.getInstance().saveIpInfo(ipInfo);
					}				
				}
			}).start();
        }
		boolean isStarting = Tools.isAppRunning(context);
		if (!isStarting) {
			Debuglog.d("Synoria", "Synoria is not Running");
		} else {
			 if(hasConnectivity){
				 Tools.setVersionCode(null);
		          if(SettingUtil.getInstance().loginSuccess()>0){
		        	  // If there is no chat connection yet, profile info is fetched first, and
		        	  // chat starts whether that request succeeds or fails.
		        	  if(SynoriaApplication.xmppConnection == null)
		        		  HttpServicesImp.getInstance().getMyselfInfoById(SettingUtil.getInstance().getUserId(), new HttpServicesImp.HttpRequestCallBack() {
							
							@Override
							public void onSuccess(String result, boolean isSuccess) {
								XmppTools.startChatConnected();
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								XmppTools.startChatConnected();
							}
		        		});
		        	  else if((!SynoriaApplication.xmppConnection.isConnected() || !SynoriaApplication.xmppConnection.isAuthenticated()))
		        	  {
		        		  new Thread(new Runnable() {					
		        			  @Override
		        			  public void run() {
		        			  }
		        		  }).start();
		        	  }
		          }
				MapPurchaseLogic.getInstance().syncExpireTime();
			 }

        	 if (hasConnectivity) {
				// Records are sent only over Wi-Fi, which also sets the internet_available action;
				// other connections get internet_inavailable.
				if(Utils.isWifiOk()){
					netIntent.setAction("internet_available");
					StaticRecordLogic.getInstance().sendAllRecords();
				}else{
					netIntent.setAction("internet_inavailable");
				}
				// For example, mobile data with the snapshot setting on and the navigation system
				// initialised allows sending; if navigation is not initialised, nothing is sent.
				boolean allowSendTrackRecord = (Utils.isWifiOk()||SettingUtil.getInstance().getSnapshotTrafficshotShowState()) && Constant.bInitNavSystem;
				if(allowSendTrackRecord){
					SocketServiceImp.sendDBMoment();
					// 发送体验调查结果
					ExperienceUtils.autoSend();
					// 发送评论
					SendReviewUtils.autoSendReview();
				} 
        	} else if(!SynoriaApplication.isMobileDownload){
        		// With no connectivity, the unavailable action is set only when no mobile download
        		// is flagged; otherwise the broadcast goes out with no action.
        		netIntent.setAction("internet_inavailable");
        	 }
        	      
		 	context.sendBroadcast(netIntent);
		}           
	}
}
