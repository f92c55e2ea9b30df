/*
 * A one-shot timer task that retries a city's download: run() posts message 1 to a handler, which
 * drops the city's pending auto-download entry, restarts it from the download queue if the city is
 * still listed, then stops the shared timer.
 */
package com.common.download;

import android.os.Handler;
import android.os.Message;

import com.common.beans.DownloadInfo;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadFailedTask extends TimerTask {
	

	
	int cityId;
	Timer timer;
	public DownloadFailedTask(int cityId,Timer timer) {
		this.timer=timer;
		this.cityId=cityId;
		
	}
	public int getTaskId(){
		return  cityId;
	}
	
	/**
	 * The handler is created when the task is constructed, so the retry runs on that thread's
	 * Looper instead of the Timer thread.
	 */
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				DownloadMapUtils.deleteAutoDownloadTask(cityId);
				DownloadInfo info=DownloadQueueUtils.getDownloadQueueById(cityId);
				if(info!=null){
					DownloadMapUtils.autoDownload(info);
				}
				timer.cancel();
				timer.purge();
				break;

			default:
				break;
			}
		}
		
	};
	
	@Override
	public void run() {
		mHandler.sendEmptyMessage(1);
		
	}

}
