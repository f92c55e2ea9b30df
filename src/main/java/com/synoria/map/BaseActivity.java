/*
 * Base class for the app's screens. Each instance registers in ActivityUtils' shared activity
 * list, applies the theme, records a day/night flag and tracks network state through the
 * BRInteraction callback. When the navigation system is initialised, onPause saves the map camera
 * state (position, angle, position style, zoom, mode) through AppShareLastStatusTool, and onResume
 * restores it if another package wrote it last. close() ends any real-time location sharing, stops
 * services, cancels notifications and closes the activity list. onDestroy runs similar teardown
 * only when no activity remains.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.AppSharePositionBean;
import com.common.beans.CommonMPoint;
import com.common.download.MapDownloadService;
import com.common.utils.CommonConstant;
import com.common.utils.tools.AppShareLastStatusTool;
import com.synoria.CTopWnd;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.db.HttpReqOperDb;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.runnable.BRInteraction;
import com.synoria.services.SynoriaForeService;
import com.synoria.services.LocationService;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.NetUtil;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.download.UpdateApkService;
import com.dorlanor.R;

public class BaseActivity extends Activity implements BRInteraction {
    /**
     * True between onResume and onPause; read and overridden through isResume() and setResume().
     */
    private boolean isResume = false;
    /**
     * Snapshot taken from DateUtils once in onCreate; nothing here updates it afterwards.
     */
    public boolean isDayNight;
    /**
     * Last network state code. 0 and 1 count as connected; -1 and any other value count as
     * disconnected.
     */
    private int netMobile;
    /**
     * Static handle to the most recently created instance. Each onCreate overwrites it, and
     * onDestroy does not reset it.
     */
    public static BRInteraction evevt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        evevt = this;
        // Only seeds netMobile; the boolean result is discarded here.
        inspectNet();
        ActivityUtils.add(this);
        ThemeChangeLogic.setTheme(this);
        isDayNight = DateUtils.isDayNight();
        // Android requires window features to be requested before content is set. Subclasses call
        // setContentView after super.onCreate, so this request comes in time.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String mActivityString=getClass().getName();
        // Every activity except these two stops a playing information TTS (a nonzero play id) when
        // it is created.
        if (!mActivityString.equals("com.synoria.map.TbWebViewActivity") && !mActivityString.equals("com.synoria.map.InformationActivity"))
        {
            if (SynoriaApplication.informationTTSPlayId != 0){
                PoiUtils.stopInformationTTS();
            }
        }
    }

    private boolean inspectNet() {
        netMobile = NetUtil.getNetWorkState(this);
        return isNetConnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SynoriaApplication.isBackgroud = false;
        // Coming back to the foreground clears the background flag and stops the foreground
        // service.
        stopService(new Intent(SynoriaApplication.getInstance(), SynoriaForeService.class));
        isResume = true;
        if (Constant.bInitNavSystem){
            AppSharePositionBean lastShareBean = AppShareLastStatusTool.getLastStatus();
            if (lastShareBean != null){
                // State is restored only when another package saved it last and used position
                // style 2. After applying it, the bean is restamped with this package's name, so
                // the next resume does not apply it again.
                if (!"com.synoria.buz".equals(lastShareBean.getLastPackageName())){
                    if (lastShareBean.getLastPosStyle() == 2){
                        CTopWnd.SetPosStyle(2);
                        CTopWnd.SetPosition(lastShareBean.getLastPoint().x, lastShareBean.getLastPoint().y);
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

    public boolean isResume() {
        return isResume;
    }

    public void setResume(boolean isResume) {
        this.isResume = isResume;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
        if (Constant.bInitNavSystem){
            // Saves the current camera into the shared CommonApplication.lastShareBean, stamped
            // with this package's name. The onResume check therefore skips it here, while another
            // package reading the same status can apply it.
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

    /**
     * Returns the top of the shared activity list. With an empty list the index is -1, so callers
     * need at least one registered activity.
     */
    public static Activity getLastActivity() {
        return ActivityUtils.acys.get(ActivityUtils.acys.size() - 1);
    }

    public void closeSpecial() {
        ActivityUtils.closeSpecial();
    }

    public void close() {
        // A nonzero realTimeLocId means real-time location sharing is active. The end message goes
        // through single-chat logic for "singlechat" and through multi-chat logic with the room
        // jid and name otherwise. Both branches then cancel the timer, clear the user ids, reset
        // the id and exit shared positioning.
        if (SynoriaApplication.realTimeLocId != 0) {
            if (SynoriaApplication.realTimeLocType.equals("singlechat")){
                ChatLogic.getInstance().sendRealTimeLocation("real_time_location_end",
                        SynoriaApplication.realTimeLocId, SynoriaApplication.realTimeNickName,
                        null);
                if (SynoriaApplication.timer != null) {
                    SynoriaApplication.timer.cancel();
                    SynoriaApplication.timer = null;
                }
                if (SynoriaApplication.getInstance().userIds != null) {
                    SynoriaApplication.getInstance().userIds.clear();
                }
                SynoriaApplication.realTimeLocId = 0;
                if (Constant.bInitNavSystem){
                    PositionLogic.exitChatShareLocation();
                }
            } else {
                MultiChatLogic.getInstance().sendRealTimeLocation(SynoriaApplication.roomJid,
                        SynoriaApplication.realTimeLocId, "real_time_location_end",
                        SynoriaApplication.roomName, null);
                if (SynoriaApplication.timer != null) {
                    SynoriaApplication.timer.cancel();
                    SynoriaApplication.timer = null;
                }
                if (SynoriaApplication.getInstance().userIds != null) {
                    SynoriaApplication.getInstance().userIds.clear();
                }
                SynoriaApplication.realTimeLocId = 0;
                if (Constant.bInitNavSystem){
                    PositionLogic.exitChatShareLocation();
                }
            }
        }
        // Whether or not sharing was active, three services are stopped, the HTTP log is written
        // out, the listed notifications are cancelled and every tracked activity is closed.
        stopService(new Intent(SynoriaApplication.getInstance(), SynoriaForeService.class));
        stopService(new Intent(SynoriaApplication.getInstance(), MapDownloadService.class));
        stopService(new Intent(SynoriaApplication.getInstance(), UpdateApkService.class));
        HttpReqOperDb.getInstance().writeLog2Sd();
        Tools.cancelNotification(R.string.sMenuNotification, this);
        Tools.cancelAllNotification(this);
        Tools.cancelNotification(R.string.sShare, this);
        Tools.cancelNotification(CommonConstant.MAP_DOWNLOAD_NOTIFICATION, this);
        Tools.cancelNotification(CommonConstant.TTS_DOWNLOAD_NOTIFICATION, this);
        Tools.cancelNotification(101, this);
        ActivityUtils.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.setContentView(com.synoria.buz.R.layout.view_null);
        ActivityUtils.remove(this);
        // After removing itself, if the new top activity is NewSetActivity and the storage
        // position was changed, the engine window is quit and its reference cleared.
        if (ActivityUtils.acys.size() > 0) {
            Activity activity = ActivityUtils.acys.get(ActivityUtils.acys.size() - 1);
            if (activity instanceof NewSetActivity) {
                if (SynoriaApplication.isChangeStoragePosition && SynoriaApplication.m_topWnd != null) {
                    SynoriaApplication.m_topWnd.QuitApplication();
                    SynoriaApplication.m_topWnd = null;
                }
            }
        }
        // isChangeSystemConfigu is a one-shot flag. When set, this destroy skips all teardown and
        // clears the flag, so the next destroy runs normally.
        if (!SynoriaApplication.isChangeSystemConfigu) {
            // Full shutdown happens only when no activity is left and this is neither the welcome
            // nor the splash screen. The two download-related services below are stopped on every
            // destroy that is not skipped by the flag.
            if (!Tools.isHasActivity() && !(this instanceof WelcomePageActivity) && !(this instanceof SplashActivity)) {
                HttpReqOperDb.getInstance().writeLog2Sd();
                stopService(new Intent(SynoriaApplication.getInstance(), SynoriaForeService.class));
                Tools.cancelNotification(R.string.sMenuNotification, BaseActivity.this);
                Tools.cancelAllNotification(BaseActivity.this);
                Tools.cancelNotification(R.string.sShare, this);
                Tools.cancelNotification(CommonConstant.MAP_DOWNLOAD_NOTIFICATION, this);
                Tools.cancelNotification(CommonConstant.TTS_DOWNLOAD_NOTIFICATION, this);
                Tools.cancelNotification(101, this);
                Intent intentOpenGPS = new Intent(this, LocationService.class);
                stopService(intentOpenGPS);
                if (SynoriaApplication.m_topWnd != null) {
                    SynoriaApplication.m_topWnd.QuitApplication();
                    SynoriaApplication.m_topWnd = null;
                }
                SynoriaApplication.isExist = false;
                if (SynoriaApplication.downloadHandlerName != null) {
                    SynoriaApplication.downloadHandlerName = null;
                }
            }
            stopService(new Intent(SynoriaApplication.getInstance(), MapDownloadService.class));
            stopService(new Intent(SynoriaApplication.getInstance(), UpdateApkService.class));

        } else {
            SynoriaApplication.isChangeSystemConfigu = false;
        }
    }

    public void clearAllExceptLast() {
        ActivityUtils.clearAllExceptLast();
    }

    public void clearAllExcepterLastBuz() {
        ActivityUtils.clearAllExcepterLastBuz();
    }

    public void clearAllExcepteBottom() {
        ActivityUtils.clearAllExcepteBottom();
    }

    public void clearAllExcepterSynoria() {
        ActivityUtils.clearAllExcepterSynoria();
    }

    public boolean isUnique() {
        return ActivityUtils.isUnique();
    }

    /**
     * Does nothing when the current layout has no top_bar_title view; the String overload below
     * works the same way.
     */
    public void SetTitleText(int titleString)
    {
        TextView tvTitleTextView = (TextView) this.findViewById(R.id.top_bar_title);
        if (tvTitleTextView != null) {
            tvTitleTextView.setText(titleString);
        }
    }

    public void back2SearchActivity() {
        ActivityUtils.back2SearchActivity(this);
    }

    public void SetTitleText(String titleString)
    {
        TextView tvTitleTextView = (TextView) this.findViewById(R.id.top_bar_title);
        if (tvTitleTextView != null) {
            tvTitleTextView.setText(titleString);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dispatches to the landscape() and portrait() hooks, which are empty here so subclasses
        // can override them. Any other orientation value calls neither hook.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait();
        }
    }

    public void landscape() {
    }

    public void portrait() {
    }

    /**
     * Handler for a view's click (for example one wired from a layout's onClick). It finishes only
     * for btnBack and ignores every other id.
     */
    public void onClickBack(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * On KitKat and later, makes the status bar translucent and adds a status-bar-high view in
     * colorPrimaryDark to the decor view. The content root is then set to fit system windows, so
     * it is not drawn under the bar. Call it after setContentView, because it reads the first
     * child of the content view.
     */
    public void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
            View rectStatusView = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            rectStatusView.setLayoutParams(params);
            rectStatusView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            decorView.addView(rectStatusView);
            ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    public boolean isNetConnect() {
        boolean result;
        // Examples: netMobile 1 or 0 gives true, -1 gives false, and 2 falls to the last branch
        // and also gives false.
        if (netMobile == 1 || netMobile == 0) {
            result = true;
        } else if (netMobile == -1) {
            result = false;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public void onNetChange(int netMobile) {
        // Stores the reported state so later isNetConnect calls read it.
        this.netMobile = netMobile;
        isNetConnect();
    }

}
