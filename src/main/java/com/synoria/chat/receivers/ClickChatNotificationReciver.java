/*
 * Handles the "com.synoria.noti.chat" broadcast from a tapped chat notification by opening the
 * Intent wrapped in its "realIntent" extra. What it launches depends on whether the app is running
 * and which screen is on top.
 */
package com.synoria.chat.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synoria.map.Synoria;
import com.synoria.map.SplashActivity;
import com.synoria.utils.Tools;

public class ClickChatNotificationReciver extends BroadcastReceiver {
	private final String welcomActivity = "com.synoria.map.WelcomePageActivity";
	private final String splashActivity = "com.synoria.map.SplashActivity";
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("com.synoria.noti.chat")){
			Intent realIntent =(Intent)intent.getParcelableExtra("realIntent");
    		
    		// If the welcome page is on top, the real intent is not started directly: it is handed
    		// to SplashActivity together with the "isSetJumpClass" flag.
    		if(Tools.isAppRunning(context)){
    			boolean isWelcom = Tools.isInStackTop(context,welcomActivity);
    			if(isWelcom){
    				Intent intentSl = new Intent(context,SplashActivity.class);
    				intentSl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				intentSl.putExtra("realIntent", realIntent);
    				intentSl.putExtra("isSetJumpClass", true);
    	    		context.startActivity(intentSl);
    	    		
    			}else{
    				context.startActivity(realIntent);
    			}
    		}else{
    			
    			// When the app is not running, the main Synoria launcher activity is started with
    			// the real intent and "isStartApp". NEW_TASK is required because a receiver
    			// context is not an Activity.
    			Intent launchIntent = new Intent(Intent.ACTION_MAIN);
				launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				launchIntent.setClass(context, Synoria.class);
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.putExtra("realIntent", realIntent);
				launchIntent.putExtra("isStartApp", true);
				context.startActivity(launchIntent);
    		}
		}
	}

}
