/*
 * Runs a background polling loop that switches GPS on or off through LocationService. The choice
 * depends on whether the app is in the background, whether it is navigating, which activity is on
 * top and whether the screen is locked. actionStart and actionStop send intents to onStart, which
 * either starts one polling thread or ends it by setting isStop and stopping the service. The loop
 * reads the static bNavigation and bMap flags and several SynoriaApplication flags once a second.
 */
package com.synoria.services;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.synoria.chat.activitys.AddExperienceActivity;
import com.synoria.map.BaseMapActivity;
import com.synoria.map.ImageTextActivity;
import com.synoria.map.MapActivity;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.SynoriaApplication;
import com.dorlanor.R;

public class AppStatusService extends Service
{
	private static final String ACTION_START = "action start";
	private static final String ACTION_STOP = "action stop";
	public static boolean bNavigation = false;
	public static boolean bMap = false;
	/**
	 * True while no polling thread runs; the loop exits at its next check after this is set.
	 */
	private boolean isStop = true;
	/**
	 * Limits the continue-navigation prompt to one per background stay; it is reset whenever the
	 * app is in front.
	 */
	private boolean bSpeak;
	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	public static void actionStart()
	{
		Intent intent = new Intent(SynoriaApplication.getInstance(),AppStatusService.class);
		intent.setAction(ACTION_START);
		SynoriaApplication.getInstance().startService(intent);
	}

	public static void actionStop()
	{
		Intent intent = new Intent(SynoriaApplication.getInstance(),AppStatusService.class);
		intent.setAction(ACTION_STOP);
		SynoriaApplication.getInstance().startService(intent);
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);

		// A null intent or a missing action is treated as a start.
		String action = ACTION_START;
		if(intent != null && intent.getAction() != null)
		{
			action = intent.getAction();
		}
		if(action.equals(ACTION_STOP))
		{
			if(!isStop)
			{
				isStop = true;
				stopSelf();
			}
		}else if(intent == null || action.equals(ACTION_START))
		{
			// Only the first start spawns a thread; later starts while it runs do nothing.
			if(isStop)
			{
				isStop = false;
				// polls once a second and switches GPS on or off depending on app state
				new Thread()
				{
					@Override
					public void run() {
						try
						{
							while(!isStop)
							{
								Thread.sleep(1000);
								if(SynoriaApplication.isBackgroud)
								{
									// In the background, GPS is stopped unless navigating; while
									// navigating with bMap false, it is started only when the
									// screen is not locked.
									if(!bNavigation)
									{
										LocationService.actionStopGps();
									}else
									{
										if(!bMap)
										{
											KeyguardManager mKeyguard = (KeyguardManager) SynoriaApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
											if(!mKeyguard.inKeyguardRestrictedInputMode())
											{
												LocationService.actionStartGps();
												if(!bSpeak)
												{
													SynoriaApplication.m_topWnd.JavaSpeak(getString(R.string.sNavigationContinue), 0);
													bSpeak = true;
												}
											}
										}

									}

								}else
								{
									bSpeak = false;
									Activity topActivity = ActivityUtils.getTopActivity();

									boolean isMenuShow = false;
									if(topActivity instanceof MapActivity)
									{
										MapActivity map = (MapActivity) topActivity;
									}
									
									// In front, GPS runs for the listed activities when the
									// keyguard is not restricting input; otherwise it is stopped
									// unless navigating or a MapActivity still lacks a position
									// fix.
									if(((topActivity instanceof BaseMapActivity && !isMenuShow)
											|| (topActivity instanceof MapActivity && !SynoriaApplication.isPositionSuccess)
											|| topActivity instanceof ImageTextActivity
											|| topActivity instanceof AddExperienceActivity)
											&& !((KeyguardManager) SynoriaApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode())
									{
										if(bNavigation )
										{
											LocationService.actionStartGps();
										}else
										{
											LocationService.actionStartGps();
										}
									}else
									{
										if(!(bNavigation
										|| (topActivity instanceof MapActivity && !SynoriaApplication.isPositionSuccess)))
										{
											LocationService.actionStopGps();
										}
									}
								}
							}
						}catch(Exception e)
						{
							// Any exception ends the loop while isStop stays false, so starts
							// spawn no new thread until a stop comes first.
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	}
}
