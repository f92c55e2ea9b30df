/*
 * Base activity that registers each instance with ActivityUtils on creation and removes it on
 * destruction. When the last registered activity goes away, it stops the app's services,
 * notifications, location tracking and theme alarm. onPause stores the current CTopWnd map state
 * (position, angle, position style, zoom and mode) in the shared last-status record, tagged with
 * this app's package name. onResume restores that record only if another package saved it last
 * with position style 2. The remaining methods forward to ActivityUtils, or give subclasses hooks
 * for orientation changes, the back button, the status bar and the title text.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.common.CommonApplication;
import com.common.beans.AppSharePositionBean;
import com.common.beans.CommonMPoint;
import com.common.download.DownloadTTSService;
import com.common.download.MapDownloadService;
import com.common.utils.CommonConstant;
import com.common.utils.tools.AppShareLastStatusTool;
import com.synoria.CTopWnd;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.services.SynoriaForeService;
import com.synoria.services.LocationService;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.download.UpdateApkService;
import com.dorlanor.R;

public class BaseFragmentActivity extends FragmentActivity{
	/**
	 * Filled from DateUtils.isDayNight once, in onCreate, and not refreshed later.
	 */
	public boolean isDayNight;
	private boolean isResume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.add(this);
		ThemeChangeLogic.setTheme(this);
		isDayNight = DateUtils.isDayNight();
		// Window features must be requested before content is set, so subclasses should call
		// setContentView only after this super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		PoiUtils.stopInformationTTS();
	}

	public boolean isResume()
	{
		return isResume;
	}
	
	/**
	 * Get last activity instance
	 */
	public static Activity getLastActivity(){
		return ActivityUtils.acys.get(ActivityUtils.acys.size() - 1);
	}
	
	public void closeSpecial()
	{
		ActivityUtils.closeSpecial();
	}

	/**
	 * Explicit exit path: stops the four services and their notifications, clears isExist, then
	 * lets ActivityUtils close the tracked activities.
	 */
	public void close(){
		stopService(new Intent(SynoriaApplication.getInstance(), SynoriaForeService.class));
		
		stopService(new Intent(SynoriaApplication.getInstance(), MapDownloadService.class));
		stopService(new Intent(SynoriaApplication.getInstance(), UpdateApkService.class));
		stopService(new Intent(SynoriaApplication.getInstance(), DownloadTTSService.class));
		
		SynoriaApplication.isExist = false;
		Tools.cancelAllNotification(this);
		Tools.cancelNotification(R.string.sShare, this);
		Tools.cancelNotification(CommonConstant.MAP_DOWNLOAD_NOTIFICATION, this);
		Tools.cancelNotification(CommonConstant.TTS_DOWNLOAD_NOTIFICATION, this);
		Tools.cancelNotification(101, this);
		ActivityUtils.close();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Coming to the foreground clears the background flag and stops the foreground service,
		// which close and onDestroy also stop.
		SynoriaApplication.isBackgroud = false;
		stopService(new Intent(SynoriaApplication.getInstance(), SynoriaForeService.class));
		isResume = true;
		if (Constant.bInitNavSystem){
			AppSharePositionBean lastShareBean = AppShareLastStatusTool.getLastStatus();
			if (lastShareBean != null){
				// A record saved by this package is skipped, so the app's own state is not
				// re-applied over itself. After applying another app's state, the record is
				// re-tagged and saved, so the same state is applied only once.
				if (!"com.synoria.buz".equals(lastShareBean.getLastPackageName())){
					// Only position style 2 carries a position to restore; the style is set before
					// the position, mode, angle and level, then the map is redrawn.
					if (lastShareBean.getLastPosStyle() == 2){
						CTopWnd.SetPosStyle(2);
						CTopWnd.SetPosition(lastShareBean.getLastPoint().x ,lastShareBean.getLastPoint().y);
						CTopWnd.SetMode(lastShareBean.getLastMapMode());
						CTopWnd.SetAngle(lastShareBean.getLastAngle());
						CTopWnd.SetLevel(lastShareBean.getLastZoomLevel());
						MapLogic.refreshMap();
						lastShareBean.setLastPackageName("com.synoria.buz");
						AppShareLastStatusTool.saveLastStatus(lastShareBean);
					}
				}
			}
		}		 		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isResume = false;
		if (Constant.bInitNavSystem) {
			// GetPosition is called separately for x and y, so both come from the engine's
			// position at nearly the same moment.
			CommonMPoint lastPoint = new CommonMPoint(CTopWnd.GetPosition().x, CTopWnd.GetPosition().y);
			CommonApplication.lastShareBean.setLastPoint(lastPoint);
			CommonApplication.lastShareBean.setLastAngle(CTopWnd.GetAngle());
			CommonApplication.lastShareBean.setLastPosStyle(CTopWnd.GetPosStyle());
			CommonApplication.lastShareBean.setLastZoomLevel(CTopWnd.GetLevel());
			CommonApplication.lastShareBean.setLastMapMode(CTopWnd.GetMode());
			CommonApplication.lastShareBean.setLastPackageName("com.synoria.buz");
			AppShareLastStatusTool.saveLastStatus(CommonApplication.lastShareBean);
		}		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Swaps in the view_null layout before the activity is removed from the ActivityUtils
		// registry.
		setContentView(com.synoria.buz.R.layout.view_null);
		ActivityUtils.remove(this);
		// This check runs after this instance was removed, so the full shutdown below happens only
		// when no other activity remains.
		if (!Tools.isHasActivity())
		{
			Tools.cancelNotification(R.string.sMenuNotification,this);
			Tools.cancelNotification(R.string.sShare, this);
			stopService(new Intent(SynoriaApplication.getInstance(), SynoriaForeService.class));
			stopService(new Intent(SynoriaApplication.getInstance(), MapDownloadService.class));
			stopService(new Intent(SynoriaApplication.getInstance(), UpdateApkService.class));
			stopService(new Intent(SynoriaApplication.getInstance(), DownloadTTSService.class));
			Tools.cancelNotification(CommonConstant.MAP_DOWNLOAD_NOTIFICATION, this);
			Tools.cancelAllNotification(this);
			
			Tools.cancelNotification(CommonConstant.TTS_DOWNLOAD_NOTIFICATION, this);
			Tools.cancelNotification(101, this);
			Intent intentOpenGPS = new Intent(this,LocationService.class);
			stopService(intentOpenGPS);
			
			ThemeChangeLogic.cancelThemeAlarm();
			if (null != SynoriaApplication.m_topWnd)
			{
				// QuitApplication is called once, and the reference is nulled so a later destroy
				// cannot call it again.
				SynoriaApplication.m_topWnd.QuitApplication();
				SynoriaApplication.m_topWnd = null;
			}
		}
	}
	public void clearAllExceptLast()
	{
		ActivityUtils.clearAllExceptLast();
	}
	
	public void clearAllExcepterSynoria()
	{
		ActivityUtils.clearAllExcepterSynoria();
	}
	
	public void clearAllExcepterLastMap()
	{
		ActivityUtils.clearAllExcepterLastBuz();
	}
	
	public void back2SearchActivity()
	{
		ActivityUtils.back2SearchActivity(this);
	}
	
	public boolean isUnique()
	{
		return ActivityUtils.isUnique();
	}
	
	public void clearImageTextAboveActivity()
	{
		ActivityUtils.clearImageTextAboveActivity();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientations other than landscape or portrait call neither hook; both hooks are empty by
		// default for subclasses to override.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			landscape();
		}else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			portrait();
		}
	}
	
	public void landscape(){}
	
	public void portrait(){}
	
	public void onClickBack(View v) {
		// Only the btnBack view finishes the activity; clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;

		default:
			break;
		}

	}
	
	public void initStatusBar(){
		// On KitKat and later, the status bar is made translucent and a colorPrimaryDark view of
		// the status bar's height is added to the decor view in its place.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
			View rectView = new View(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, statusBarHeight);
			rectView.setLayoutParams(params);
			rectView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
			ViewGroup decorView= (ViewGroup)getWindow().getDecorView();
			decorView.addView(rectView);

			// The first child of the content frame must already exist, so this must be called
			// after setContentView; fitsSystemWindows pads that root below the status bar.
			ViewGroup rootView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
			rootView.setFitsSystemWindows(true);
			rootView.setClipToPadding(true);
		}
	}

    public void SetTitleText(int titleString)
    {
        TextView tvTitleTextView = (TextView) this.findViewById(R.id.top_bar_title);
        // Layouts without a top_bar_title view make this a no-op rather than a crash.
        if (tvTitleTextView != null) {
            tvTitleTextView.setText(titleString);
        }
    }

    public void SetTitleText(String titleString)
    {
        TextView tvTitleTextView = (TextView) this.findViewById(R.id.top_bar_title);
        if (tvTitleTextView != null) {
            tvTitleTextView.setText(titleString);
        }
    }
}
