/*
 * Builds a JSON update query from download progress, package name, device id and version numbers,
 * posts it on a worker thread, and keeps the parsed reply in static fields that the getters
 * return. refrushUpdateInfo stores the activity and listener in statics and starts
 * AccessUrlThread, which checks the network, calls Utils.requestUrl, and parses type, url,
 * description and the optional serverTime and interval. The listener is called at most once per
 * run, on the worker thread, with true only when the reply yields a non-empty type plus a link and
 * a description. Read the getters after that callback, because every later refresh overwrites the
 * same statics.
 */
package com.synoria.update;

import android.app.Activity;

import com.synoria.map.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager
{
	private static final String TAG = "UpdateManager";
	private static final String UPDATE_URL = "http://webservice.appvendor.example/appdownload!getDownloadUrl";
	private static final String UPDATE_NUL = "0";
	private static final String UPDATE_APP = "1";
	private static final String UPDATE_MAP = "2";

	//callback interface
	private static UpdateListener mListener = null;
	
	public interface UpdateListener
	{
		//@param isCueDataAvailable whether update info is available.
		//@return NONE
		public void onRefreshFinished(boolean isCueDataAvailable);
	}
	
	//refresh update info.
	//@param downloadStates - download status
	//@param currentSize - downloaded size
	//@param fileSize - file size
	//@param packageName - app's package name
	//@param imei
	//@param appNumber
	//@param mapNumber
	//@param context - app/map context
	//@param listener - result callback
	//@return NONE	notice: the callback object is the last request, may be changed by new refresh request.
	private static Activity mActivity = null;
	public static void refrushUpdateInfo(String downloadStates, int currentSize, int fileSize, String packageName, String imei, int appNumber, int mapNumber, Activity context, UpdateListener listener)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("downloadStatus", downloadStates);
		map.put("downloadSize", String.valueOf(currentSize));
		map.put("fileSize", String.valueOf(fileSize));
		// Names starting with "com.synoria." have every "com." removed and their dots turned into
		// underscores, so "com.synoria.map" is sent as "synoria_map"; other names go through
		// unchanged.
		if(packageName != null && packageName.startsWith("com.synoria."))
		{
			map.put("packageName", packageName.replace("com.", "").replace(".", "_"));
		}
		else
		{
			map.put("packageName", packageName);
		}
		
		map.put("deviceID", imei);
		map.put("apkVersion", String.valueOf(appNumber));
		map.put("mapDataVersion", String.valueOf(mapNumber));
		// All values are strings, so numbers such as the sizes and versions reach the server as
		// quoted text.
		JSONObject jsonObject = new JSONObject(map);
		String jsonStr = jsonObject.toString();
		// These statics are set before start() so that the worker thread reads this request's
		// activity and listener.
		mActivity = context;
		mListener = listener;
		new AccessUrlThread(jsonStr).start();
	}
	
	//fetch url and generate object
	private static String mUpdateType = UPDATE_NUL;
	private static String mDownloadLink = null;
	private static String mDownloadFileName = null;
	private static String mDescription = null;
	/**
	 * Server clock minus local clock in milliseconds: a serverTime of 1,000,500 read when the
	 * local time is 1,000,000 gives 500.
	 */
	private static long mTimeLess = 0;
	/**
	 * Stays -1 until a reply carries a usable interval.
	 */
	private static int mInterval = -1;
	private static class AccessUrlThread extends Thread
	{
		private String mJsonStr = null;
		
		public AccessUrlThread(String jsonStr)
		{
			mJsonStr = jsonStr;
		}
		
		public void run()
		{
			boolean isCueDataAvailable = false;
			if(Utils.isNetworkOK(mActivity))
			{
				String ret = Utils.requestUrl(UPDATE_URL, mJsonStr);
				// With no listener the reply is not parsed, so the stored fields keep their
				// earlier values.
				if(mListener != null && ret != null)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(ret);
						mUpdateType = jsonObject.getString("type");
						mDownloadLink = jsonObject.getString("url");
						mDescription = jsonObject.getString("description");
						// The file name is the MD5 of the link's last path segment, so
						// "a/b/app.apk" hashes "app.apk".
						String name[] = mDownloadLink.split("/");
						mDownloadFileName = Utils.getMD5(name[name.length - 1]);
						if(mDownloadFileName.length() == 0)
							mDownloadFileName = "61u63f84c93dafb33ca130a879afecd3";
						// Type "1" adds ".apk" and type "2" adds ".zip"; any other type leaves the
						// hash without an extension.
						if(isUpdateApp())
							mDownloadFileName += ".apk";
						else if(isUpdateMap())
							mDownloadFileName += ".zip";
						// serverTime and interval are optional: a missing key or a non-numeric
						// value throws and is ignored here, keeping the older values, or only
						// mTimeLess if serverTime parsed but interval did not.
						try
						{
							String strServerTime = jsonObject.getString("serverTime");
							String strInterval = jsonObject.getString("interval");
							if(strServerTime != null && strServerTime.length() > 0
									&& strInterval != null && strInterval.length() > 0)
							{
								mTimeLess = Long.valueOf(strServerTime) - System.currentTimeMillis();
								mInterval = Integer.valueOf(strInterval);
							}
						}
						catch(Exception e)
						{
						}
						
						if(mListener != null &&
								mUpdateType != null && mUpdateType.length() != 0 &&
								mDownloadLink != null &&
								mDescription != null)
						{
							isCueDataAvailable = true;
							mListener.onRefreshFinished(isCueDataAvailable);
							return;
						}
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
			if(mListener != null)
			{
				mListener.onRefreshFinished(isCueDataAvailable);
			}
		}
	}
	
	//get info
	public static boolean isUpdateApp()
	{
		// The default type "0" makes both this and isUpdateMap false.
		return mUpdateType.equals(UPDATE_APP);
	}
	
	public static boolean isUpdateMap()
	{
		return mUpdateType.equals(UPDATE_MAP);
	}
	
	public static String getDownloadLink()
	{
		return mDownloadLink;
	}
	
	public static String getDownloadFileName()
	{
		return mDownloadFileName;
	}

	public static String getDescription()
	{
		return mDescription;
	}

	public static long getTimeLess()
	{
		return mTimeLess;
	}

	public static int getInterval()
	{
		return mInterval;
	}
}
