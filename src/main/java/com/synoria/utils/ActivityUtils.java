/*
 * Keeps a static registry of activities in the order they are added (acys). A second list,
 * specialList, holds those added while SynoriaApplication.currState is one of the listed states.
 * The clear and back helpers walk acys and call finish() on chosen entries. They never edit acys
 * themselves; only remove() takes entries out. close() finishes every activity, records run time,
 * deletes a picture directory, closes the chat connection, cancels the theme alarm, quits the top
 * window and ends the process.
 */
package com.synoria.utils;

import android.app.Activity;
import android.content.Intent;

import com.synoria.buz.utils.Consts;
import com.synoria.chat.activitys.BuzMainActivity;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.activitys.MultiChatActivity;
import com.synoria.chat.activitys.NewChatActivity;
import com.synoria.chat.activitys.SingleChatActivity;
import com.synoria.chat.activitys.TabChatActivity;
import com.synoria.chat.utils.XmppTools;
import com.synoria.map.ImageTextActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.activitys.DriverOrderListActivity;
import com.synoria.worldlist.MapDownloadActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityUtils {
	public static List<Activity> specialList=new ArrayList<Activity>();
	public static List<Activity> acys=new ArrayList<Activity>();
	
	/**
	 * Whether an activity joins specialList depends on the state at the moment it is added.
	 */
	public static void add(Activity acy){
		switch(SynoriaApplication.currState){
		case Consts.STATE_ROUTEPLAN:
		case Consts.STATE_CREATETRIP:
		case Consts.STATE_ADDFAV:
		case Consts.STATE_OWNPLACE:
		case Consts.STATE_ADDEXPERIENCE:
		case Consts.STATE_MAP_CENTER:
		case Consts.STATE_SEND_LOCATION:
		case Consts.STATE_SHOW_RECOMMEND_POI:
			specialList.add(acy);
			break;
		default:
			break;
		}
		acys.add(acy);
	}
	
	/**
	 * The state is read again at removal, so an activity stays in specialList if the state has
	 * since left the listed set.
	 */
	public static void remove(Activity acy){
		switch(SynoriaApplication.currState){
		case Consts.STATE_ROUTEPLAN:
		case Consts.STATE_CREATETRIP:
		case Consts.STATE_ADDFAV:
		case Consts.STATE_OWNPLACE:
		case Consts.STATE_ADDEXPERIENCE:
		case Consts.STATE_MAP_CENTER:
		case Consts.STATE_SEND_LOCATION:
		case Consts.STATE_SHOW_RECOMMEND_POI:
			specialList.remove(acy);
			break;
		default:
			break;
		}
		acys.remove(acy);
	}
	
	public static void closeSpecial(){
		for(Activity activity:specialList){
			activity.finish();
		}
		// Only specialList is emptied; the finished activities stay in acys until remove() is
		// called for them.
		specialList.clear();
		System.gc();
	}
	
	public static void close(){
		Activity act;
		for(int i=0;i<acys.size();i++){
			act=acys.get(i);
			if(act instanceof MapActivity){
			}
			act.finish();
		}
		// Run time is saved in whole hours, so an elapsed 7,200,000 ms is stored as 2, and only
		// while the stored value is below 87600.
		if(SettingUtil.getInstance().getAppRunnTime()<87600){
			long runnTime=System.currentTimeMillis()-SettingUtil.getInstance().getAppStartRunnTime();
			SettingUtil.getInstance().saveAppRunnTime((int)(runnTime/(1000*60*60)));
		}
		File exterFile=SynoriaApplication.getInstance().getExternalFilesDir(null);
		if(exterFile!=null){
			File file=new File(Tools.getOrigalPicPath(exterFile.getAbsolutePath()));
			if(file != null){
				if(file.exists()){
					FileUtils.deleteDir(file.getAbsolutePath());
				}
			}
		}
		XmppTools.closeConnected(false);
		ThemeChangeLogic.cancelThemeAlarm();
		if(SynoriaApplication.m_topWnd != null)
		{
			SynoriaApplication.m_topWnd.QuitApplication();
			SynoriaApplication.m_topWnd = null;
		}
		// Ends the process, so nothing after this runs.
		System.exit(0);
	}
	
	//清除所有acys的activity除最后一个
	public static void clearAllExceptLast(){
		// The loop stops one short of the end, keeping the newest activity; a list of zero or one
		// entries finishes nothing.
		for(int i=0;i<acys.size()-1;i++){
			acys.get(i).finish();
		}
		System.gc();
	}
	//只保留第一个NewChatActivity，其它界面都清除
	public static void clearAllExcepterSynoria(){
		Activity activity;
		boolean isContinue=false;
		// Any later NewChatActivity is finished along with all other entries.
		for(int i=0;i<acys.size();i++){
			activity=acys.get(i);
			if(activity instanceof NewChatActivity&&!isContinue){
				isContinue=true;
			}else{
				activity.finish();
			}
		}
		System.gc();
	}
	//清除最后一个即buz主页界面上面的所有界面
	public static void clearAllExcepterLastBuz(){
		int size=acys.size();
		Activity activity;
		boolean isContinue=false;
		for(int i=size-1;i>=0;i--){
			activity=acys.get(i);
			// Since && binds tighter than ||, every BuzMainActivity is kept, but only the first
			// MapActivity found scanning down from the top.
			if(activity instanceof BuzMainActivity||activity instanceof MapActivity&&!isContinue){
				isContinue=true;
			}else{
				activity.finish();
			}
		}
		System.gc();
	}
	
	//清除最底部界面上面的所有界面
	public static void clearAllExcepteBottom(){
		Activity activity;
		// Starting at index 1 keeps the bottom activity and finishes all above it.
		for(int i=1;i<acys.size();i++){
			activity=acys.get(i);
			activity.finish();
		}
		System.gc();
	}
	
	//清除searchActivity上面的所有activity
	public static void back2SearchActivity(Activity activity){
		boolean isHasSearch=false;
		Activity tempactivity;
		for(int i=0,size=acys.size();i<size;i++){
			tempactivity=acys.get(i);
			if(isHasSearch){
				tempactivity.finish();
			}else if(tempactivity instanceof SearchActivity){
				isHasSearch=true;
			}
		}
		// When no SearchActivity is in the stack, a new one is opened from the given activity, and
		// nothing is finished.
		if(!isHasSearch){
			activity.startActivity(new Intent(activity,SearchActivity.class));
		}
		System.gc();
	}
	
	//只存在一个Activity
	public static boolean isUnique(){
		return acys.size()==1;
	}		
	
	//只保留第一个ImageTextActivity，其它activity都清除
	public static void clearImageTextAboveActivity(){
		Activity activity;
		boolean isContinue=false;
		for(int i=0,size=acys.size();i<size;i++){
			activity=acys.get(i);
			// Activities below the first ImageTextActivity are finished too, not only those above
			// it.
			if(activity instanceof ImageTextActivity&&!isContinue){
				isContinue=true;
			}else{
				activity.finish();
			}
		}
	}
	
	public static Activity getTopActivity(){
		// Returns null when nothing is registered.
		if(acys!=null&&acys.size()>0) return acys.get(acys.size()-1);
		else return null;
	}
	
	//清除下载和地图界面,保留唯一一个主页
	public static void clearDownloadAndMap(){
		int size=acys.size();
		Activity activity;
		boolean isFinish=false;
		// Scanning down from the top, entries above the topmost MapDownloadActivity are kept; that
		// activity and every entry below it are finished until the first BuzMainActivity, which
		// stays. For [Buz, Map, Download, X], Download and Map are finished, while Buz and X stay.
		for(int i=size-1;i>=0;i--){
			activity=acys.get(i);
			if(isFinish){
				if(activity instanceof BuzMainActivity){
					break;
				}else{
					activity.finish();
				}
			}else{
				if(activity instanceof MapDownloadActivity){
				    activity.finish();
				    isFinish=true;
				}
			}
		}
		System.gc();
	}	
	
	public static void viewDownloadMap(){
		int size=acys.size();
		Activity activity;
		boolean isFinish=false;
		for(int i=size-1;i>=0;i--){
			activity=acys.get(i);
			if(isFinish){
				if(activity instanceof BuzMainActivity){
					break;
				}else{
					activity.finish();
				}
			}else{
				if(activity instanceof MapDownloadActivity){
				    activity.finish();
				    isFinish=true;
				}
			}
		}
		// Started from the application context, so FLAG_ACTIVITY_NEW_TASK is needed; it opens even
		// when no MapDownloadActivity was found.
		Intent intent=new Intent(SynoriaApplication.getInstance().getApplicationContext(),MapActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SynoriaApplication.getInstance().getApplicationContext().startActivity(intent);
			
		System.gc();
	}
	//判断是否至少存在4个地图界面
	public static boolean isExist2Map(){
		int size=acys.size();
		Activity activity;
		int count=0;
		for(int i=0;i<size;i++){
			// Returns as soon as four MapActivity entries have been counted.
			if(count>=4) return true;
			activity=acys.get(i);
			if(activity instanceof MapActivity){
				count++;
				continue;
			}
		}
		return count>=4;
	}	
	
	public static void clearMap2Map(){
		int size=acys.size();
		Activity activity;
		boolean isFirst=true;
		for(int i=0;i<size;i++){
			activity=acys.get(i);
			if(isFirst&&(activity instanceof MapActivity)){
				isFirst=false;
				continue;
			}else if(!isFirst&&(activity instanceof MapActivity)){
				break;
			}
		}
		System.gc();
	}		
	public static void clickMapDeleteButton(){
		int size=acys.size();
		// Nothing happens unless the newest activity is a MapActivity.
		if(size>0){
			Activity activity=acys.get(size-1);
			if(!(activity instanceof MapActivity)){
				return;
			}
		}
		Activity activity;
		boolean aAboveMap=false;
		// The bound size-1 keeps the top MapActivity; the first MapActivity and every entry after
		// it are finished, so [Buz, Map, A, Map] keeps Buz and the last Map.
		for(int i=0;i<size-1;i++){
			activity=acys.get(i);
			if(!aAboveMap&&activity instanceof MapActivity){
				aAboveMap=true;
				activity.finish();
			}else if(aAboveMap){
				activity.finish();
			}
		}
		System.gc();
	}

	public static void clearDriverOrderRepeatPage(){
		// With two or more DriverOrderListActivity entries, the first is finished along with
		// everything after it up to the second, which stays: [Main, D1, A, D2] finishes D1 and A.
		if(isGreaterThanTwo()){
			int size=acys.size();
			Activity activity;
			boolean isFirst=true;
			for(int i=0;i<size;i++){
				activity=acys.get(i);
				if(isFirst&&(activity instanceof DriverOrderListActivity)){
					activity.finish();
					isFirst=false;
					continue;
				}else if(!isFirst){
					if(activity instanceof DriverOrderListActivity){
						break;
					}else{
						activity.finish();
					}
				}
			}
			System.gc();
		}
	}
	public static boolean isGreaterThanTwo(){
		int size=acys.size();
		Activity act;
		int count=0;
		for(int i=0;i<size;i++){
			act=acys.get(i);
			if(act instanceof DriverOrderListActivity)
				count++;
			// Returns at the second DriverOrderListActivity without scanning the rest.
			if(count>=2)
				return true;
		}
		return false;
	}
	public static boolean isExitChatActivity(){
		int size=acys.size();
		Activity act;
		// True if any of the four chat activity types is anywhere in the registry.
		for(int i=size-1;i>=0;i--){
			act=acys.get(i);
			if(act instanceof TabChatActivity||act instanceof MultiChatActivity
					||act instanceof SingleChatActivity||act instanceof CallcenterChatActivity){
				return true;
			}
		}
		return false;
	}
}
