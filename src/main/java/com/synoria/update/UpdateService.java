/*
 * Android service that starts or pauses one file download in an UpdateThread, chosen by the intent
 * action. A start intent must carry both the FILEADDR and DESTFILE extras, and it launches a
 * thread only when the shared UpdateThread state is not STATE_START. Clients bind through
 * ServiceBinder and call setHandler before sending the start intent, since the thread is given the
 * handler that is current when it is created.
 */
package com.synoria.update;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.synoria.utils.Debuglog;

public class UpdateService extends Service{
	
	public static final String ACTION_START_UPDATE = "com.synoria.apk.start.update";
	public static final String ACTION_STOP_UPDATE = "com.synoria.apk.stop.update";
	
	public static final String DESTFILE = "com.synoria.update.destfile";
	public static final String FILEADDR = "com.synoria.update.fileaddr";
	
	private static final String TAG = "UpdateService";

	
	private UpdateThread updateThread;
	/**
	 * Bound clients get this service instance from getService() and use it to call setHandler.
	 */
	Binder serviceBinder = new ServiceBinder();
	private Handler mHandler;
	
	public void onCreate()
	{
		super.onCreate();
		Debuglog.d(TAG, "service onCreate");
	}	
	
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
		Debuglog.d(TAG, "onStartCommand");
		if(intent != null)
		{
	        if(intent.getAction().equals(ACTION_START_UPDATE))
	        {
	        	// The check reads UpdateThread's static state, so while a download runs a second
	        	// start intent is ignored; after a pause or a finish a new thread starts from byte
	        	// zero.
	        	if(UpdateThread.getCurState() != UpdateThread.STATE_START)
	        	{
	        		String fileaddr = intent.getStringExtra(FILEADDR);
	        		String destFile = intent.getStringExtra(DESTFILE);
	        		if(fileaddr != null && destFile != null)
	        		{
		        		updateThread = new UpdateThread(mHandler, fileaddr, destFile);
		        		updateThread.start();
	        		}
	        	}
	        }
	        else if(intent.getAction().equals(ACTION_STOP_UPDATE))
	        {
	        	// Stopping only sets the shared flag; the running thread sees it before its next
	        	// read and leaves its loop without a finish message.
	        	UpdateThread.setCurState(UpdateThread.STATE_PAUSE);
	        }
		}
        return super.onStartCommand(intent, flags, startId);
    }
	
	
	public IBinder onBind(Intent intent) 
	{
		Debuglog.d(TAG, "service onbind");		
		return serviceBinder;
	}
	public boolean onUnbind(Intent intent)
	{
		Debuglog.d(TAG, "service onUnbind");
		return super.onUnbind(intent);		
	}
	
	public void onDestroy()
	{
		super.onDestroy();
		Debuglog.d(TAG, "service onDestroy");
	}
	  
	public class ServiceBinder extends Binder 
	{
		public UpdateService getService()
	    {
	    	return UpdateService.this;
	    }
	}
	
	/**
	 * Only threads created after this call receive the new handler; a thread already running keeps
	 * the one it was built with.
	 */
	public void setHandler(Handler handler)
	{
    	mHandler = handler;
    	if(handler!=null)
    	{
    		Debuglog.d(TAG, "UpdateService:handler");
    	}
	}

}
