/*
 * Uploads the device's own map position to a server and runs repeating java.util.Timer polls that
 * fetch nearby cabs, one driver's or passenger's position, nearby users, friends' avatars and
 * moment markers, then draws the results through CTopWnd calls posted to
 * SynoriaApplication.zorroHandler. All state is static: each poll has its own Timer and an "in
 * flight" boolean that is set before a request and cleared in both the success and failure
 * callbacks, so at most one request per kind runs at a time. The cab, single-taxi and passenger
 * views share getTaxiPosTimer, so starting one cancels the other, and nCurShowPosType lets a late
 * reply see that the view has changed and skip drawing. Friend photos, new-moment counts and
 * shared-location avatars go through mHandler messages before they reach the map.
 */
package com.synoria.taxi.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.common.file.FileUtil;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.MPoint;
import com.synoria.bean.MRect;
import com.synoria.bean.MrBoobuzIconBean;
import com.synoria.bean.MrIconBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ContactOperDb;
import com.synoria.jnibean.WazeObj;
import com.synoria.map.MapActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.MomentObj;
import com.synoria.map.bean.RecordWroldSnapshotBean;
import com.synoria.taxi.ecabbean.CabDriverPos;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.common.utils.tools.ToastUtils;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 发送用户的坐标 */
public class PositionLogic {

	/** 新的世界零点活动 */  
    private  static  final  int   WORLD_SNAPSHOT = 1 ;
    /** 绘制好友头像 */
    private  static  final  int   SHOW_USER_PHOTO = 5 ;
    /** 隐藏地图上所有图标 */
    private  static  final  int   HIDE_ALL = 0 ;
    /** 显示地图上的出租车 */
    private  static  final  int   SHOW_TAXI_AROUND = 1 ;
    /** 显示用户自己派的车辆的位置 */
    private  static  final  int   SHOW_SINGLE_TAXI = 2 ;
    /** 显示乘客的位置在地图上 */
    private  static  final  int   SHOW_PASSENGER_POS = 3 ;
    /** 显示Boobuz在附近 */
    private  static  final  int   SHOW_BOOBUZ_AROUND = 4 ;
    /** 设置Boobuz Icon */
    private  static  final  int   ADD_BOOBUZ_ICON = 6 ;
	/** 世界零点地图最小级别*/  
	private static final int GET_WORLD_SNAPSHOT_MAP_LEVEL = 18;
	/** 发送用户的坐标间隔时间 */
	private static long lastSendPosTime = 0;
	/**
	 * Minimum gap in ms between two position uploads, compared against
	 * SystemClock.elapsedRealtime; skipped when bFastRefreshDemo is true.
	 */
	private static int nSendPosFreq = 30 * 1000;
	/**
	 * Minimum move in meters, as measured by Tools.CalMeterDist, before the same user uploads
	 * again.
	 */
	private static int nSendPosDistantce = 100;
	/** 获取附近打的的频率:ms */
	private static int nGetTaxiAroundFreq =  1 * 1000;
	/** 获取附近boobuz的频率:ms */
	private static int nGetBoobuzAroundFreq = 5 * 1000;
	/** 获取时刻的频率:ms */
	private static int nGetWorldSnapshotAroundFred = 5 * 1000;
	/** 刷新世界零点记录的间隔:ms */
	private static int nRefreshBoobuzMomentFreq = 60 * 1000;
	/**刷新世界零点*/
	private static int nGetSnapPhotoAroundFreq = 10 * 1000;
	/** 获取附近打的的搜索范围:m */
	private static int nGetTaxiAroundRange =  5 * 1000;
	/** 获取某个用户的位置的频率:ms */
	private static int nGetAnotherUserPosFreq =  1 * 1000;
	/** 当前显示的位置类型 */
	private static int nCurShowPosType = 0;
	/** 是否正在发送自己的位置 */
	private static boolean bSendingMyPos = false;
	/** 最后一次发送自己位置的坐标 */
	private static float fLastSendPosX = 0;
	/**
	 * Paired with fLastSendPosX; both hold map coordinates, not latitude and longitude.
	 */
	private static float fLastSendPosY = 0;
	/**
	 * Starts at -1 while uploaded ids are clamped to 0 or more, so the first upload never runs the
	 * distance check.
	 */
	private static long lLastSendPosUserId = -1;
	/** 移动超过此半径的一半时重新获取时刻:m */
	private static int last_get_boobuz_around_radius = 10000;
	/**
	 * When true, the time and distance throttles in SendMyShiftPosition and the 500 m check in
	 * showBoobuzIcon are bypassed, and the nearby-user poll runs every 1000 ms.
	 */
	private static boolean bFastRefreshDemo = false;
	/**
	 * Set only by setBoobuzAvatar; SendMyShiftPosition drops any fix whose bHelicopterPos flag
	 * does not match it.
	 */
	private static boolean bHelicopterMode = false;
	
	/**
	 * Holds the avatar in use before switching to mode 1 or 2, so mode 0 can put it back; kept as
	 * a numeric string.
	 */
	private static String oldBoobuzAvatar = "1";
	/**
	 * Takes a fix in map coordinates and heading in degrees, broadcasts it to in-app chat
	 * listeners, then uploads it as latitude, longitude and radians when the time, distance and
	 * in-flight checks allow.
	 */
	public static void SendMyShiftPosition(float fx, float fy, float fAlt, float fHeading, boolean bAGPS, int nCountryId, final int nCityId, boolean bHelicopterPos) {
		// XOR is true only when the two flags differ, e.g. helicopter mode on with a normal fix,
		// and such a fix is ignored completely.
		if (bHelicopterMode ^ bHelicopterPos)
		{
			return;
		}
		//发送给手机里面的聊天好友
		Intent intent = new Intent("single_chat_send_real_time_location");
		intent.putExtra("x", fx);
		intent.putExtra("y", fy);
		Context appContext = SynoriaApplication.getInstance().getApplicationContext();
		// setPackage limits delivery to receivers inside this app.
		intent.setPackage(appContext.getPackageName());
        appContext.sendBroadcast(intent);

		// Example: last upload at 10,000 ms, now 35,000 ms, so 25,000 < 30,000 and the fix is
		// dropped.
		if(!bFastRefreshDemo && SystemClock.elapsedRealtime() - lastSendPosTime < nSendPosFreq )
		{
			return;
		}
		// Only one upload may be pending; the flag is cleared in both callbacks below.
		if( bSendingMyPos )
		{
			return;
		}
		
		long nUserId = SettingUtil.getInstance().getUserId();
		int nUserType = SettingUtil.getInstance().getBitUserType();
		// A negative id means no logged-in user, so the fix is uploaded as id 0 with user type 0.
		if( nUserId < 0 )
		{
			nUserId = 0;
			nUserType = 0;
		}
		
		final long nUploadUserId = nUserId;
		// The distance check applies only when the user matches the previous upload; a user change
		// forces an upload even without movement. Example: moving 80 m as the same user is below
		// 100 and returns.
		if( !bFastRefreshDemo && lLastSendPosUserId == nUserId )
		{
			if( Tools.CalMeterDist(fx, fy, fLastSendPosX, fLastSendPosY) < nSendPosDistantce )
			{
				return;
			}
		}
		// Degrees to radians: a heading of 90 becomes about 1.5708.
		float fHeadingInRadius = (float)(Math.PI*fHeading/180);
		bSendingMyPos = true;
		MPoint pt = new MPoint();
		pt.x = fx;
		pt.y = fy;
		// The server takes longitude before latitude, so dlng is passed first.
		LatLngPoint latLngPt = MathLib.Mercat2LatLon(pt);
		HttpServicesImp.getInstance().updatePosition(nUserId,  latLngPt.dlng, latLngPt.dlat, fAlt, fHeadingInRadius, nUserType, nCountryId, nCityId, bAGPS, nCountryId, nCityId, new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				
				// Cleared first so the next fix can upload even if the posted avatar refresh
				// fails.
				bSendingMyPos = false;
				//修改本地的头像图标到现在的时间
				if( nUploadUserId > 0 )
				{
					// Only a real user id (above 0) gets the local avatar refresh; anonymous
					// uploads with id 0 skip it.
					SynoriaApplication.zorroHandler.post(new Runnable() {
						@Override
						public void run() {
							//设置自己经过发送定位之后,头像的更新的时间
							CTopWnd.ModifyMyselfBoobuz(nUploadUserId,5);
						}
					});
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String result) {
				bSendingMyPos = false;
			}
		});

		// Recorded when the request is sent, not when it succeeds, so a failed upload still waits
		// out the full interval and distance.
		lastSendPosTime = SystemClock.elapsedRealtime();
		fLastSendPosX = fx;
		fLastSendPosY = fy;
		lLastSendPosUserId = nUserId;
	}

	/**
	 * Reads the user's profile, replaces only the avatar, and writes every other field back
	 * unchanged: mode 0 restores the saved avatar, mode 1 sets "5001" and any other mode sets
	 * "3001". It does nothing when no user is logged in.
	 */
	public static void setBoobuzAvatar(final int nMode) {
		if (SettingUtil.getInstance().loginSuccess() > 0) {
			// Helicopter mode is on only for mode 1; mode 2 changes the avatar but leaves position
			// fixes treated as normal.
			bHelicopterMode = 1 == nMode;
		}
		else
		{
			return;
		}
		
		HttpServicesImp.getInstance().getBoobuzInfor(SettingUtil.getInstance().getUserId(), new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				try {
					JSONObject obj = new JSONObject(result);
					// getString and getBoolean throw JSONException when a key is missing, which
					// ends in the catch below without editing anything.
					if (isSuccess) {
						String city = obj.getString("city");
						String country = obj.getString("country");
						String language = obj.getString("language");
						String avatar = obj.getString("avatar");
						String category = obj.getString("category");
						boolean isVisible = obj.getBoolean("visible");
						
						String newAvatar = avatar;
						if( nMode == 0 )
						{
							// A saved value above 2000 falls back to "1". Example: calling mode 1
							// twice saves "5001" the second time, so a later mode 0 restores "1".
							if( Integer.parseInt(oldBoobuzAvatar) > 2000 )
							{
								oldBoobuzAvatar = "1";
							}
							newAvatar = oldBoobuzAvatar;
						}
						else
						{
							// Saved before overwriting, so the next mode 0 call can restore it.
							oldBoobuzAvatar = avatar;
							if( nMode == 1 )
							{
								newAvatar = "5001";
							}
							else
							{
								newAvatar = "3001";
							}
						}
						// The visible flag is sent as the string "true" or "false".
						HttpServicesImp.getInstance().editBoobuzInfor(SettingUtil.getInstance().getUserId(), language, city, country, newAvatar, category, isVisible + "", new HttpServicesImp.HttpRequestCallBack() {
							@Override
							public void onSuccess(String result, boolean isSuccess) {

							}

							@Override
							public void onFailure(HttpException exception, String result) {
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException exception, String result) {
			}
		});
	}

	/**
	 * After the server answers code "01" for a point, polls whose map center is within this many
	 * meters of that point are skipped.
	 */
	private static final int nTaxiNotSupportRadius = 10000;
	private static Timer getTaxiPosTimer = null;
	private static boolean bGettingTaxiAround = false;
	/**
	 * Starts at (0,0), so before any "01" reply only centers within 10 km of that point are
	 * skipped.
	 */
	private static MPoint ptLastNotSupportPt = new MPoint(0, 0);
	/**
	 * Clears the map icons, switches to the nearby-cab view and polls for cabs around the map
	 * center every nGetTaxiAroundFreq ms, starting at once.
	 */
	public static void showTaxiAround()
	{
		// Must run before nCurShowPosType is set, because it resets the type to HIDE_ALL.
		hideAllIconOnMap();
		
		nCurShowPosType = SHOW_TAXI_AROUND;
		// A cancelled Timer cannot be scheduled again, so a fresh one is always created.
		if(getTaxiPosTimer != null)
		{
			getTaxiPosTimer.cancel();
		}
		getTaxiPosTimer = new Timer();
		getTaxiPosTimer.schedule(new TimerTask() {
			public void run() {
				// Skips the tick while the previous query has no reply yet.
				if(bGettingTaxiAround)
				{
					return;
				}
				long nUserId = -1;
				if(SettingUtil.getInstance().loginSuccess() > 0)
				{
					nUserId = SettingUtil.getInstance().getUserId();
				}
				// Map center in map coordinates; the 10 km check below is done in those
				// coordinates, before converting to latitude and longitude.
				final MPoint ptMapCenter = CTopWnd.GetPosition();
				if(Tools.CalMeterDist(ptLastNotSupportPt.x, ptLastNotSupportPt.y, ptMapCenter.x, ptMapCenter.y) < nTaxiNotSupportRadius)
				{
					return;
				}
				bGettingTaxiAround = true;
				LatLngPoint latLngPt = MathLib.Mercat2LatLon(ptMapCenter);
				//BOOBUZ代表用户登录的类型(在这里是BOOBUZ)
				HttpServicesImp.getInstance().queryECabDriverAround(latLngPt.dlng, latLngPt.dlat, 1000, 11, 0, "BOOBUZ",new HttpServicesImp.HttpRequestCallBack() {
					@Override
					public void onSuccess(String result, boolean isSuccess) {
						bGettingTaxiAround = false;
						try {
							JSONObject jsonObj = new JSONObject(result);
							String code = jsonObj.optString("code");
							// Code "01" marks this center as unsupported; no icons are changed.
							if(code.equals("01"))
							{
								ptLastNotSupportPt = ptMapCenter;
								return;
							}
							if (jsonObj != null) 
							{
								JSONObject cabListObj = jsonObj.optJSONObject("cabList");
								// A missing "cabList" or "cab" raises a NullPointerException that
								// the generic catch below absorbs.
								JSONArray cabArr = cabListObj.optJSONArray("cab");
								int count = cabArr.length();
								if(count > 0)
								{
									Gson gson = new Gson();
									Type type = new TypeToken<List<CabDriverPos>>() {
									}.getType();
									// Gson maps the JSON array into CabDriverPos objects, one icon
									// per driver.
									List<CabDriverPos> driverList = gson.fromJson(cabArr.toString(), type);
									final MrIconBean[] taxiIcons = new MrIconBean[driverList.size()];
									for(int i=0; i<taxiIcons.length; i++)
									{
										CabDriverPos driverPos = driverList.get(i);
										MrIconBean bean = new MrIconBean();
										 // LatLon2Mercat takes latitude first, then longitude.
										 MPoint pt = MathLib.LatLon2Mercat(driverPos.getLat(), driverPos.getLng());
										 bean.x = pt.x;
										 bean.y = pt.y;
										 bean.angle = 0;
										 bean.nIconType = 1; //代表是出租车
										 taxiIcons[i] = bean;
									}
									// Checked again on reply, so a reply that arrives after the
									// user switched views draws nothing.
									if(nCurShowPosType == SHOW_TAXI_AROUND)
									{
										SynoriaApplication.zorroHandler.post(new Runnable() {
											@Override
											public void run() {
												CTopWnd.SetTaxiIcon(taxiIcons);
											}
										});
									}
								}
								else
								{
									// An empty cab list clears the cab icons instead of leaving
									// stale ones.
									if(nCurShowPosType == SHOW_TAXI_AROUND)
									{
										SynoriaApplication.zorroHandler.post(new Runnable() {
											@Override
											public void run() {
												CTopWnd.SetTaxiIcon(null);
											}
										});
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException exception, String result) {
						bGettingTaxiAround = false;
					}
				});
			}
		}, 0, nGetTaxiAroundFreq);
	}
	
	private static  boolean bFirstPassengerPos = false;
	private static boolean bGettingMyPassengerPos = false;
	/**
	 * Polls one passenger's position every nGetAnotherUserPosFreq ms and draws it, optionally with
	 * a flag icon at depx, depy, which are already map coordinates and are not converted.
	 */
	public static void showPassengerPos(final int nOrderId, final int nPassengerId, final boolean bShowDepartIcon, final float depx, 
			final float depy)
	{
		hideAllIconOnMap();
		
		nCurShowPosType = SHOW_PASSENGER_POS;
		bFirstPassengerPos = true;
		if(getTaxiPosTimer != null)
		{
			getTaxiPosTimer.cancel();
		}
		getTaxiPosTimer = new Timer();
		getTaxiPosTimer.schedule(new TimerTask() {
			public void run() {
				// The value from loginSuccess is passed as the requesting user id; anything below
				// 1 skips the tick.
				long nUserId = SettingUtil.getInstance().loginSuccess();
				if(nUserId < 1)
				{
					return;
				}
				if(bGettingMyPassengerPos)
				{
					return;
				}
				bGettingMyPassengerPos = true;
				HttpServicesImp.getInstance().getPosition(nUserId,nPassengerId, new HttpServicesImp.HttpRequestCallBack() {
					public void onSuccess(String result, boolean isSuccess) {
						bGettingMyPassengerPos = false;
						try {
							if(isSuccess)
							{
								JSONObject jsonObj = new JSONObject(result);
								if (jsonObj != null) {
									JSONObject jsonObject = jsonObj.optJSONObject("position");
									final MrIconBean[] taxiIcons;
									// Two slots when the departure flag is shown: index 0 is the
									// passenger, index 1 the flag.
									if(bShowDepartIcon)
									{
										taxiIcons = new MrIconBean[2];
									}
									else
									{
										taxiIcons = new MrIconBean[1];
									}
									
									// A missing "position" object throws here and is absorbed by
									// the catch below.
									MPoint pt = MathLib.LatLon2Mercat(jsonObject.getDouble("lat"), jsonObject.getDouble("lng"));
									taxiIcons[0] = new MrIconBean();
									taxiIcons[0].x = pt.x;
									taxiIcons[0].y = pt.y;
									taxiIcons[0].angle = 0;
									taxiIcons[0].nIconType = 2; //代表是乘客
									if(bShowDepartIcon)
									{
										taxiIcons[1] = new MrIconBean();
										taxiIcons[1].x = depx;
										taxiIcons[1].y = depy;
										taxiIcons[1].angle = 0;
										taxiIcons[1].nIconType = 3; //代表是旗子
									}
									if(nCurShowPosType == SHOW_PASSENGER_POS)
									{
										final MrIconBean[] beans = taxiIcons;
										SynoriaApplication.zorroHandler.post(new Runnable() {
											@Override
											public void run() {
												// Only the first drawn reply, and only when the flag
												// is shown, calls ShowPickingTaxiOnMap; the flag is
												// cleared on the zorroHandler thread.
												if(bFirstPassengerPos && bShowDepartIcon)
												{
													bFirstPassengerPos = false;
													CTopWnd.ShowPickingTaxiOnMap(beans[0].x, beans[0].y);
												}
												CTopWnd.SetTaxiIcon(beans);
											}
										});
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException exception, String result) {
						bGettingMyPassengerPos = false;
					}
				});
			}
		}, 0, nGetAnotherUserPosFreq);
	}
	
	private static boolean bFirstTaxiPos = false;
	private static boolean bGettingMyTaxiPos = false;
	/**
	 * Polls one driver's position every nGetAnotherUserPosFreq ms, draws it as a cab icon with its
	 * heading, and broadcasts it inside the app; the first drawn reply also calls
	 * ShowPickingTaxiOnMap.
	 */
	public static void showSingleTaxiPos(final int nOrderId, final int nDriverId)
	{
		hideAllIconOnMap();
		
		nCurShowPosType = SHOW_SINGLE_TAXI;
		bFirstTaxiPos = true;
		if(getTaxiPosTimer != null)
		{
			getTaxiPosTimer.cancel();
		}
		getTaxiPosTimer = new Timer();
		getTaxiPosTimer.schedule(new TimerTask() {
			public void run() {
				long nUserId = SettingUtil.getInstance().loginSuccess();
				if(nUserId < 1)
				{
					return;
				}
				if(bGettingMyTaxiPos)
				{
					return;
				}
				bGettingMyTaxiPos = true;
				HttpServicesImp.getInstance().getPosition(nUserId,nDriverId, new HttpServicesImp.HttpRequestCallBack() {
					public void onSuccess(String result, boolean isSuccess) {
						bGettingMyTaxiPos = false;
						if(isSuccess)
						{
							try {
								JSONObject jsonObj = new JSONObject(result);
								if (jsonObj != null) {
									JSONObject jsonObject = jsonObj.optJSONObject("position");
									final MrIconBean[] taxiIcons;
									MPoint pt = MathLib.LatLon2Mercat(jsonObject.getDouble("lat"), jsonObject.getDouble("lng"));
									taxiIcons = new MrIconBean[1];
									taxiIcons[0] = new MrIconBean();
									taxiIcons[0].x = pt.x;
									taxiIcons[0].y = pt.y;
									// The server heading is used directly as the icon angle, with
									// no unit conversion.
									taxiIcons[0].angle = (float) jsonObject.getDouble("fheading");
								    taxiIcons[0].nIconType = 1; //代表是出租车
								    // The in-app broadcast carries the map coordinates and is sent
								    // on every reply, even if the view has changed.
								    Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putFloat("posx", taxiIcons[0].x);
									bundle.putFloat("posy", taxiIcons[0].y);
									intent.putExtras(bundle);
									intent.setAction("com.synoria.action.taxiposition");
									intent.setPackage(SynoriaApplication.getInstance().getPackageName());
									SynoriaApplication.getInstance().sendBroadcast(intent);
									
									if(nCurShowPosType == SHOW_SINGLE_TAXI)
									{
										SynoriaApplication.zorroHandler.post(new Runnable() {
											@Override
											public void run() {
												// bFirstTaxiPos was set when the poll started, so
												// ShowPickingTaxiOnMap runs once per call to
												// showSingleTaxiPos.
												if(bFirstTaxiPos)
												{
													bFirstTaxiPos = false;
													CTopWnd.ShowPickingTaxiOnMap(taxiIcons[0].x, taxiIcons[0].y);
												}
												CTopWnd.SetTaxiIcon(taxiIcons);
											}
										});
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					@Override
					public void onFailure(HttpException exception, String result) {
						bGettingMyTaxiPos = false;
					}
				});
			}
		}, 0,nGetAnotherUserPosFreq);
	}
	
	/**
	 * Only getTaxiPosTimer is cancelled here; the nearby-user, snapshot, moment and photo timers
	 * keep running.
	 */
	public static void hideAllIconOnMap()
	{
		// HIDE_ALL makes any pending cab, driver or passenger reply skip drawing.
		nCurShowPosType = HIDE_ALL;
		if(getTaxiPosTimer != null)
		{
			getTaxiPosTimer.cancel();
		}
		// Map calls are made on zorroHandler, like every other CTopWnd update in this class.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.SetTaxiIcon(null);
				CTopWnd.SetDemoTaxiIcon(null);
				CTopWnd.SetBoobuzIcon(null);
			}
		});
	}
	
	private static Timer getBoobuzPosTimer = null;
	private static boolean bGettingBoobuzAround = false;
	private static boolean bGettingDemoBoobuzAround = false;
	/**
	 * Updated only after a successful nearby-user query, so the 500 m check measures from the last
	 * point answered.
	 */
	private static MPoint ptLastGetBoobuzPt = new MPoint(0, 0);
	
	/**
	 * Polls for nearby users every nGetBoobuzAroundFreq ms and draws them as icons; restarting
	 * cancels the previous timer.
	 */
	public static void showBoobuzIcon()
	{	
		if(getBoobuzPosTimer != null)
		{
			getBoobuzPosTimer.cancel();
		}
		getBoobuzPosTimer = new Timer();
		getBoobuzPosTimer.schedule(new TimerTask() {
			public void run() {
				// Without Wi-Fi, polling goes on only if the isShowPedPos setting is on.
				if(!Utils.isWifiOk())
				{
					if (!SettingUtil.getInstance().isShowPedPos() ) 
					{
						return;
					}
				}
				MPoint ptMapCenter = CTopWnd.GetPosition();
				// Skips unless the map center moved at least 500 m since the last successful
				// query. Example: 300 m of movement skips, 600 m queries.
				if(!bFastRefreshDemo && Tools.CalMeterDist(ptLastGetBoobuzPt.x, ptLastGetBoobuzPt.y, ptMapCenter.x, ptMapCenter.y) < 500)
				{
					return;
				}
				
				long nUserId = -1;
				if(SettingUtil.getInstance().loginSuccess() > 0)
				{
					nUserId = SettingUtil.getInstance().getUserId();
				}
				// Checked after the distance test, so a pending request also blocks the tick.
				if(bGettingBoobuzAround)
				{
					return;
				}
				queryUserAround(nUserId,MathLib.Mercat2LatLon(CTopWnd.GetPosition()), 1000);
			}
		}, 0, bFastRefreshDemo ? 1000 : nGetBoobuzAroundFreq );
	}
	/**
	 * Sends the nearby-user query for a point and radius in meters and draws the parsed icons when
	 * the reply has a positive count.
	 */
	private static void queryUserAround(final long nUserId, final LatLngPoint latLngPt, final int radius) {
		bGettingBoobuzAround = true;
		HttpServicesImp.getInstance().queryUserAround(nUserId, latLngPt.dlng, latLngPt.dlat, radius, new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				bGettingBoobuzAround = false;
				if(isSuccess)
				{
					// Stored back in map coordinates so showBoobuzIcon can compare it with
					// CTopWnd.GetPosition.
					ptLastGetBoobuzPt = MathLib.LatLon2Mercat(latLngPt.dlat, latLngPt.dlng);
					try {
						JSONObject jsonObj = new JSONObject(result);
						if (jsonObj != null) {
							int count = jsonObj.optInt("count");
							// A count of 0 leaves the current icons on the map.
							if(count > 0)
							{
								ToJsonUtils.parseMapBoobuz(nUserId, jsonObj, new ToJsonUtils.Callback() {
									@Override
									public void callBack(final MrBoobuzIconBean[] boobuzIconswithoutMe) {
										SynoriaApplication.zorroHandler.post(new Runnable() {
											@Override
											public void run() {
												CTopWnd.SetBoobuzIcon(boobuzIconswithoutMe);
											}
										});

									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(HttpException exception, String result) {
				bGettingBoobuzAround = false;
			}
		});
	}
	
	
	/*********************************************************************************************************************/
	
	//---------------------------------------------------------------------世界零点活动----------------------------------------------------------------
	private static  Timer  worldSnapshotTimer ;
	private static boolean bGettingWorldsnapshot = false;
	/**
	 * Every nGetWorldSnapshotAroundFred ms reads the visible map rectangle, looks for a cached
	 * record that covers it, and fetches moments when there is no record or the record is older
	 * than nRefreshBoobuzMomentFreq.
	 */
	public static void showWorldSnaphot(){
			
		if(worldSnapshotTimer != null)
		{
			worldSnapshotTimer.cancel();
		}
		worldSnapshotTimer = new Timer();
		worldSnapshotTimer.schedule(new TimerTask() {
			public void run() {
				// Index 0 holds the minimum corner and index 1 the maximum corner.
				MPoint []mPoints = CTopWnd.GetMapRect();
				final float fxmin = mPoints[0].x;
				final float fymin = mPoints[0].y;

				final float fxmax = mPoints[1].x;
				final float fymax = mPoints[1].y;
				
				Debuglog.i("worldsnapshot", fxmin + "," + fymin + "," + fxmax + "," + fymax);
				
				RecordWroldSnapshotBean recordBean = getRecordByRect(fxmin, fymin, fxmax, fymax);
				if(recordBean == null)
				{
					// A new area is fetched with query time 0 and no record to update.
					getWorldsnapshot(fxmin, fymin, fxmax, fymax, 0, recordBean);
				}
				else
				{
					// Math.abs keeps a backward clock change from blocking refresh. Example:
					// localTime 100,000 and now 170,000 gives 70,000 > 60,000, so it refreshes.
					if(Math.abs(System.currentTimeMillis() - recordBean.localTime) > nRefreshBoobuzMomentFreq)
					{
						getWorldsnapshot(fxmin, fymin, fxmax, fymax, recordBean.queryTime, recordBean);
					}
				}
			}
		}, 0, nGetWorldSnapshotAroundFred);
	}
	/**
	 * Fetches moments inside a rectangle only when the map level is at least
	 * GET_WORLD_SNAPSHOT_MAP_LEVEL, no fetch is pending, MapActivity is on top and the app is in
	 * the foreground; it then caches the area and draws the markers.
	 */
	private static void getWorldsnapshot(final float fxmin, final float fymin, final float fxmax, final float fymax, final long requestQueryTime, final RecordWroldSnapshotBean recordBean) {
		//如果不在世界零点的活动地图上,不做任何的操作
		float fLevel = CTopWnd.GetLevel();
		if(fLevel < GET_WORLD_SNAPSHOT_MAP_LEVEL)
		{
			return;
		}
		if(bGettingWorldsnapshot)
		{
			return;
		}
		Activity mActivity = ActivityUtils.getTopActivity();
		if( mActivity == null || !(mActivity instanceof MapActivity) )
		{
			return;
		}
		if( SynoriaApplication.isBackgroud )
		{
			return;
		}
		 Debuglog.i("worldsnapshot", "get    -->" + System.currentTimeMillis());
		// Set only after every guard passed, so a skipped call never leaves the flag stuck.
		bGettingWorldsnapshot = true;
		
		HttpServicesImp.getInstance().getWorldMomentPosByRect (fxmin, fymin, fxmax, fymax, new HttpServicesImp.HttpRequestCallBack2() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				bGettingWorldsnapshot = false;
				if(result == null)
				{
					return;
				}
				try {
					JSONObject obj = new JSONObject(result);
					long queryTime = obj.optLong("queryTime");
					final JSONArray array = obj.getJSONArray("momentObjs");
					final MomentObj[] momentObjs = new Gson().fromJson(array.toString(), new TypeToken<MomentObj[]>() {}.getType());
					// A reused record keeps its bounds and queryTime; only localTime is refreshed
					// below.
					RecordWroldSnapshotBean bean = recordBean;
					if(bean == null)
					{
						bean = new RecordWroldSnapshotBean();
						bean.fxmax = fxmax;
						bean.fxmin = fxmin;
						bean.fymax = fymax;
						bean.fymin = fymin;
						bean.queryTime = queryTime;
					}
					bean.localTime = System.currentTimeMillis();
					// A record already in the list is moved to the end; the oldest entry is
					// dropped only on this path, when 100 entries remain after the removal.
					if(recordList.contains(bean))
					{
						recordList.remove(bean);
						if(recordList.size() == 100)
						{
							recordList.remove(0);
						}
					}
					recordList.add(bean);
					if(momentObjs != null && momentObjs.length > 0)
					{
						// Each moment becomes one marker of type 202 at the moment's own position.
						final WazeObj[] wazeObjs = new WazeObj[momentObjs.length];
						for (int i=0; i<momentObjs.length; i++) {
							WazeObj wazeObj = new WazeObj();
							MomentObj momentObj = momentObjs[i];
							wazeObj.id = momentObj.getMomentId();
							wazeObj.type = 202;//世界零点活动的图标绘制
							wazeObj.posX = momentObj.getPosX();
							wazeObj.posY = momentObj.getPosY();
							wazeObjs[i] = wazeObj;
						}
						SynoriaApplication.zorroHandler.post(new Runnable() {
							@Override
							public void run() {
								Debuglog.i("worldsnapshot", "fill   -->" + System.currentTimeMillis());
								// AddWorldSnapshot returns how many markers are new; a positive
								// count goes to mHandler as arg1 for a toast.
								int newCount = CTopWnd.AddWorldSnapshot(wazeObjs);
								if(newCount > 0)
								{
									mHandler.sendMessage(mHandler.obtainMessage(WORLD_SNAPSHOT, newCount, 0));
								}
								Debuglog.i("worldsnapshot", "fill end-->" + System.currentTimeMillis());
							}
						});
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			@Override
			public void onFailure(HttpException exception, String result) {
				bGettingWorldsnapshot = false;
				Debuglog.i("worldsnapshot", "result-->失败");
			}
		});
	}
	
	/**
	 * Cached areas, oldest first; each holds its bounds, server queryTime and local fetch time.
	 */
	private static List<RecordWroldSnapshotBean> recordList = new ArrayList<RecordWroldSnapshotBean>();
	/**
	 * Returns the first cached record whose x span contains both fxmin and fxmax and whose y span
	 * contains both fymin and fymax, each tested with Tools.rangeIndefined, or null when none
	 * does.
	 */
	public static RecordWroldSnapshotBean getRecordByRect(float fxmin,float fymin,float fxmax,float fymax)
	{
		for(int i = 0;i < recordList.size(); i++)
		{
			RecordWroldSnapshotBean bean = recordList.get(i);
			if( Tools.rangeIndefined(fxmin, bean.fxmin, bean.fxmax) && Tools.rangeIndefined(fxmax, bean.fxmin, bean.fxmax) 
				&& Tools.rangeIndefined(fymin, bean.fymin, bean.fymax) && Tools.rangeIndefined(fymax, bean.fymin, bean.fymax))
			{
				return bean;
			}
		}
		return null;
	}
	
	//----------------------------------------伪3d显示头像功能-----------------------------------------------
    private static Timer updateUserPhotoTimer;
    /**
     * One minute between friend-photo refreshes.
     */
    private static final int TIMER_UPDATEMAPPHOTO = 1 * 60 * 1000;
    /**
     * Every TIMER_UPDATEMAPPHOTO ms, when online and logged in, loads the contact list, keeps
     * friends who share their position and allow map photos, saves their ids, downloads avatars
     * and sends the ids and icons to mHandler.
     */
    public static void showFriendPicture(final Context mContext) {
        if (updateUserPhotoTimer != null) {
            updateUserPhotoTimer.cancel();
            // purge drops the cancelled tasks before the Timer is replaced.
            updateUserPhotoTimer.purge();
            updateUserPhotoTimer = null;
        }
        updateUserPhotoTimer = new Timer();
        
        updateUserPhotoTimer.schedule(new TimerTask() {
            public void run() {
            	if(!Utils.isNetworkConnected())
            	{
            		return;
            	}
            	if(SettingUtil.getInstance().getUserId() <= 0)
            	{
            		return;
            	}
            	ContactLogic.getContactList(new ContactLogic.UserPhotoCallback() {
     				//显示用户的头像在三维地图上
     				@Override
     				public void callback(List<BoobuzInfoBean> boobuzInfoBeanList, List<ContactBean> contactBeanList ) {
     					List<Integer> userList = new LinkedList<Integer>();
     					List<MrBoobuzIconBean> mrboobuzList = new LinkedList<MrBoobuzIconBean>();
     					
     					// An empty or null contact list sends nothing, so the map keeps its
     					// previous photos.
     					if(contactBeanList != null && contactBeanList.size() > 0)
     					{
     						for(int i = 0; i < contactBeanList.size(); i++)
     						{
     							ContactBean contactBean = contactBeanList.get(i);
     							String permission = contactBean.getPermission();
     							try {
     								boolean isCanSeePos = false;
     								boolean isSeeMapPhoto = true;
     								//可以查看好友的位置信息
     								if (ContactOperDb.getInstance().isShowPosition(permission)) {
         								 isCanSeePos = true;
         							}
     								//是否看见用户在三维地图上面头像
     								if(isCanSeePos)
     								{
     									// An empty roster permission leaves isSeeMapPhoto true,
     									// "default" keeps it true, and any other value is read as
     									// JSON whose "isSeeMapPhoto" key defaults to true.
     									String permissionToRoster = ContactOperDb.getInstance().getPermissionToRoster(contactBean.getUserId());
     									if(!TextUtils.isEmpty(permissionToRoster))
     									{
     										if(permissionToRoster.equals("default"))
     										{
     											isSeeMapPhoto = true;
     										}
     										else
     										{
     											JSONObject rosterObj = new JSONObject(permissionToRoster);
     											isSeeMapPhoto = rosterObj.optBoolean("isSeeMapPhoto",true);
     										}
     									}
     								}
     								if(isCanSeePos && isSeeMapPhoto)
     								{
     									// Ids are narrowed to int, as ResetFriendMapPhoto takes an
     									// int array.
     									userList.add((int) contactBean.getUserId());
     									
     									// Linear search for the first matching user; a friend with
     									// no match is listed in userIds but gets no icon.
     									for(int j = 0; j < boobuzInfoBeanList.size(); j++)
     									{
     										if(boobuzInfoBeanList.get(j).getId() == contactBean.getUserId())
     										{
     											BoobuzInfoBean boobuzInfoBean = boobuzInfoBeanList.get(j);
     											MrBoobuzIconBean boobuzIconBean = boobuz2IconBean(boobuzInfoBean);
     											mrboobuzList.add(boobuzIconBean);
     											break;
     										}
     									}
     								}
     							} catch (Exception e) {
     								e.printStackTrace();
     							}
     						}
     						//把自己本身加进去
     						String photoUserIds = "" + SettingUtil.getInstance().getUserId();
     						int[] userIds = new int[userList.size()];
     						for(int i = 0; i < userList.size(); i++)
     						{
     							userIds[i] = userList.get(i);
     							photoUserIds = photoUserIds + "," + userIds[i];
     						}
     						try {
 								// The id list is encrypted with DesUtils and written to "photo";
 								// any failure is ignored.
 								photoUserIds = new DesUtils().encrypt(photoUserIds);
 								FileUtil.writeString(photoUserIds, "photo");
 							} catch (Exception e) {
 							}
     						MrBoobuzIconBean[] mrList = new MrBoobuzIconBean[mrboobuzList.size()];
     						for(int i = 0; i < mrboobuzList.size(); i++)
     						{
     							mrList[i] = mrboobuzList.get(i);
     						}
     						//下载图片
     						Utils.saveBitmap(mContext, contactBeanList, null);
     				   		// mHandler draws only when both arrays are non-empty.
     				   		Message message = mHandler.obtainMessage();
     						message.what = SHOW_USER_PHOTO;
     						Bundle bundle = new Bundle();
     						bundle.putSerializable("userList", userIds);
     						bundle.putSerializable("boobuzBeanList", mrList);
     						message.setData(bundle);
     						mHandler.sendMessage(message);
     					}

     				}
     			});
            }
        }, 0, TIMER_UPDATEMAPPHOTO );
    }
    //清除三维地图的显示用户的好友头像信息
    public static void clearUserFriendPhoto() {
    	// Clears the friend photos and the user icons on zorroHandler.
    	SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.ResetFriendMapPhoto(null);
				CTopWnd.SetBoobuzIcon(null);
			}
		});
    }
    
    /**
     * Converts a server user record into a map icon bean; a null record yields a bean with default
     * fields.
     */
    public static MrBoobuzIconBean boobuz2IconBean(BoobuzInfoBean boobuzInfoBean)
    {
   	 MrBoobuzIconBean boobuzIconBean = new MrBoobuzIconBean();
   	 if( boobuzInfoBean != null )
   	 {
   		 boobuzIconBean.bIsMyFollower = boobuzInfoBean.getIsMyFollower();
   		 MPoint pt = MathLib.LatLon2Mercat(boobuzInfoBean.getLat(), boobuzInfoBean.getLng());
   		 boobuzIconBean.x = pt.x;
    	 boobuzIconBean.y = pt.y;
    	 boobuzIconBean.bIsMe = boobuzInfoBean.getId() == SettingUtil.getInstance().getUserId();
    	 // Gender 2 maps to female; every other value, including unknown, maps to male.
    	 boobuzIconBean.bMale = boobuzInfoBean.getGender() == 2 ? false : true;
    	 try {
    		 // Follower is shown only when logged in; a null Boolean throws on unboxing and falls
    		 // back to false.
    		 boobuzIconBean.bIsMyFollower = (SettingUtil.getInstance().loginSuccess() > 0) ? boobuzInfoBean.getIsMyFollower().booleanValue() : false;
    	 }
    	 catch(Exception e) {
    		 boobuzIconBean.bIsMyFollower = false;
    	 }
    	 int nAvatarType = 0;
    	 try {
    		 // A non-numeric avatar leaves nAvatarType at 0.
    		 nAvatarType = Integer.parseInt(boobuzInfoBean.getAvatar());
    	 }
    	 catch(Exception e) {
    	 }
    	 boobuzIconBean.nAvatarType = boobuzInfoBean.getAvatar() == null ? 0 : nAvatarType;
		 boobuzIconBean.nHatType = boobuzInfoBean.getMiles();
	
		 try {
			 // A category that is not a number maps to profile type 0.
			 boobuzIconBean.nProfileType = Integer.parseInt(boobuzInfoBean.getCategory());
		 }
		 catch(Exception e) {
			 boobuzIconBean.nProfileType = 0;
		 }
		 boobuzIconBean.lBoobuzId = boobuzInfoBean.getId();
		 boobuzIconBean.sImageUrl = boobuzInfoBean.getImage();
		 boobuzIconBean.sNickName = boobuzInfoBean.getNickname();
		 boobuzIconBean.bShowPhoto = true;
   	 }
   	 return boobuzIconBean;
    }
    /**
     * Callback that Utils.saveBitmap receives for a downloaded avatar.
     */
    public interface DownloadAvatarSuccess {
    	public void downloadAvatarSuccess(long userId);
    }
    
    //开始进入分享位置信息
    public static void showChatShareLocation(final Context mContext, final long lBoobuzId, final float ptx, final float pty)
    {
    	// Draws one user's shared-location icon at the given map coordinates: right away when the
    	// avatar file is cached, otherwise after downloading it.
    	String path = Tools.get10Path();
    	// Cached avatar path, e.g. user 42 gives get10Path() + "42.peng".
    	final String filePath = path + lBoobuzId  + ".peng"; 
    	File file = new File(filePath);
    	final MrBoobuzIconBean[] boobuzIcons = new MrBoobuzIconBean[] {new MrBoobuzIconBean()};
    	boobuzIcons[0].lBoobuzId = lBoobuzId;
    	boobuzIcons[0].x = ptx;
    	boobuzIcons[0].y = pty;
    	boobuzIcons[0].nAvatarType = 0;
    	boobuzIcons[0].nHatType = 0;
    	boobuzIcons[0].nProfileType = 0;
    	boobuzIcons[0].bChatShareLocation = true;
    	if(file.exists())
    	{
    		SynoriaApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					CTopWnd.SetBoobuzIcon(boobuzIcons);
				}
			});
    	}
    	else
    	{
    		List<ContactBean> contactBeanList = new LinkedList<ContactBean>();
    		ContactBean contactBean = new ContactBean();
    		contactBean.setUserId(lBoobuzId);
    		contactBeanList.add(contactBean);
    		// A placeholder contact with only the user id is enough for the avatar download.
    		Utils.saveBitmap(mContext, contactBeanList, new DownloadAvatarSuccess() {
    			//显示用户的头像在三维地图上
    			@Override
    			public void downloadAvatarSuccess(final long userId) {
    				// The download callback goes through mHandler, which then posts the drawing to
    				// zorroHandler.
    				Message message = mHandler.obtainMessage();
					message.what = ADD_BOOBUZ_ICON;
					Bundle bundle = new Bundle();
					bundle.putSerializable("boobuzBeanList", boobuzIcons);
					message.setData(bundle);
					mHandler.sendMessage(message);
    			}
    		});
    	}
    }
    //停止显示分享位置
    public static void stopChatShareLocation(final long lBoobuzId)
    {
    	// Removes the shared-location icon for that user on zorroHandler.
    	SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.StopChatShareLocation(lBoobuzId);
			}
		});
    }
    //进入发送用户聊天位置信息的界面
    public static void enterChatShareLocation(final Context mContext) {
    	// Enters the share-location view, then shows the current user's icon at the car position,
    	// all on zorroHandler.
    	SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.EnterChatShareLocation();
				MPoint pt = CTopWnd.GetCarPosition();
				PositionLogic.showChatShareLocation(mContext, SettingUtil.getInstance().getUserId(), pt.x, pt.y);
			}
		});
    }

    public static void exitChatShareLocation() {
    	SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.ExitChatShareLocation();
			}
		});
    }

	public static boolean bGettingMoment;
	public static Timer getMomentTimer;
	public static MPoint ptLastGetMomentPt;
	
	/**
	 * Resets the last fetch point to (0,0) and polls moments every nGetWorldSnapshotAroundFred ms
	 * whenever the map center has moved far enough.
	 */
	public static void showMomentIcon() {
		ptLastGetMomentPt = new MPoint();
		ptLastGetMomentPt.x = 0;
		ptLastGetMomentPt.y = 0;
		if(getMomentTimer != null)
		{
			getMomentTimer.cancel();
		}
		getMomentTimer = new Timer();
		getMomentTimer.schedule(new TimerTask() {
			public void run() {
				if(!Utils.isWifiOk())
				{
					if (!SettingUtil.getInstance().isShowPedPos() ) 
					{
						return;
					}
				}
				MPoint ptMapCenter = CTopWnd.GetPosition();
				// Half of last_get_boobuz_around_radius is 5000 m. Example: 4000 m of movement
				// skips, 5000 m fetches.
				if(Tools.CalMeterDist(ptLastGetMomentPt.x, ptLastGetMomentPt.y, ptMapCenter.x, ptMapCenter.y) >= last_get_boobuz_around_radius / 2)
				{
					if(bGettingMoment)
					{
						return;
					}
					queryMoment(CTopWnd.GetPosition(), 1000);
				}
			}
		}, 0, nGetWorldSnapshotAroundFred);
	}
	/**
	 * Builds a rectangle around the point with MathLib.GetRectByPtRadius and draws the returned
	 * moments as type 202 markers, with no caching and no new-moment toast.
	 */
	private static void queryMoment(final MPoint mPoint, final int radius) {
		bGettingMoment = true;
		final MRect mRect = MathLib.GetRectByPtRadius(mPoint, radius);
		float 
				 fxmin = mRect.m_xMin
				,fymin = mRect.m_yMin
				,fxmax = mRect.m_xMax
				,fymax = mRect.m_yMax;
		HttpServicesImp.getInstance().getWorldMomentPosByRect (fxmin, fymin, fxmax, fymax, new HttpServicesImp.HttpRequestCallBack2() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				bGettingMoment = false;
				if(result == null)
				{
					return;
				}
				// The last fetch point moves only when a reply body arrived, so a failed fetch is
				// retried on the next tick.
				ptLastGetMomentPt = mPoint;
				try {
					JSONObject obj = new JSONObject(result);
					final JSONArray array = obj.getJSONArray("momentObjs");
					final MomentObj[] momentObjs = new Gson().fromJson(array.toString(), new TypeToken<MomentObj[]>() {}.getType());
					if(momentObjs != null && momentObjs.length > 0)
					{
						final WazeObj[] wazeObjs = new WazeObj[momentObjs.length];
						for (int i=0; i<momentObjs.length; i++) {
							WazeObj wazeObj = new WazeObj();
							MomentObj momentObj = momentObjs[i];
							wazeObj.id = momentObj.getMomentId();
							wazeObj.type = 202;//世界零点活动的图标绘制
							wazeObj.posX = momentObj.getPosX();
							wazeObj.posY = momentObj.getPosY();
							wazeObjs[i] = wazeObj;
						}
						SynoriaApplication.zorroHandler.post(new Runnable() {
							@Override
							public void run() {
								CTopWnd.AddWorldSnapshot(wazeObjs);
							}
						});
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException exception, String result) {
				bGettingMoment = false;
			}
		});
		
	}
    /**
     * new Handler() binds to the Looper of the thread that first loads this class, so that thread
     * must have one, e.g. the main thread.
     */
    private static Handler mHandler= new Handler(){        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ADD_BOOBUZ_ICON:
            {
            	 Bundle bundle = msg.getData();
                 // The icon array travels in the Bundle as a Serializable.
                 final MrBoobuzIconBean[] boobuzIconBeans = (MrBoobuzIconBean[])bundle.getSerializable("boobuzBeanList");
                 if( boobuzIconBeans != null )
                 {
                 	SynoriaApplication.zorroHandler.post(new Runnable() {
 						@Override
 						public void run() {
 							CTopWnd.SetBoobuzIcon(boobuzIconBeans);
 						}
 					});	
                 }
            }
            break;
            case SHOW_USER_PHOTO:
            {
            	Bundle bundle = msg.getData();
            	final int[] userList = (int[]) bundle.getSerializable("userList");
                final MrBoobuzIconBean[] beanList = (MrBoobuzIconBean[]) bundle.getSerializable("boobuzBeanList");
                // Both arrays must be non-empty; otherwise the map keeps what it shows.
                if (userList != null && userList.length != 0 &&  beanList != null &&  beanList.length != 0) {
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Friend photos are reset before the icons are set.
                            CTopWnd.ResetFriendMapPhoto(userList);
                            CTopWnd.SetBoobuzIcon(beanList);
                        }
                    });
                }
            }
            break;
            case WORLD_SNAPSHOT:
            {
            	// arg1 holds the new-marker count from AddWorldSnapshot.
            	int newCount = msg.arg1;
            	Activity mActivity = ActivityUtils.getTopActivity();
				if( mActivity != null && mActivity instanceof MapActivity )
            	{
            		// The toast is shown only if the snapshot setting is on and MapActivity is on
            		// top.
            		if(SettingUtil.getInstance().getShowSnapshortState())
            		{
            			// The string resource is formatted with the count, e.g. 3 new markers.
            			ToastUtils.showToast(SynoriaApplication.getInstance(), String.format(SynoriaApplication.getInstance().getString(R.string.sNewMoments),newCount));
            		}
            	}
            }
            break;
            default:
            
            
            }
        }
    };
}
