/*
 * Process-wide application object that keeps state shared by the app's screens and services in
 * static fields and sets up shared infrastructure once per process. The constructor stores the
 * instance and default state, and attachBaseContext installs MultiDex. onCreate then configures
 * the common module, the app language, the OkGo and OkHttpUtils HTTP clients, the GL map view and
 * CTopWnd, two background HandlerThreads and a minute-tick receiver. It also copies favorites and
 * address history from OperDb into OperSDDb. Map package callbacks from the common module are
 * routed onto the zorro thread, and onTrimMemory marks the app as backgrounded, possibly starting
 * a foreground service.
 */
package com.synoria.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.support.multidex.MultiDex;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.android.vending.billing.IabHelper;
import com.common.CommonApplication;
import com.common.beans.AppJumpInfoBean;
import com.common.callback.OperMapCallBack;
import com.common.download.DownloadMapUtils;
import com.common.utils.tools.AppShareLastStatusTool;
import com.common.utils.tools.CommonSettingUtil;
import com.common.utils.tools.HeaderUtils;
import com.common.utils.youdao.TranslateTools;
import com.synoria.CTopWnd;
import com.synoria.bean.ApkVersionInfo;
import com.synoria.buz.utils.Consts;
import com.synoria.taxi.bean.CreditCardBean;
import com.synoria.bean.MPoint;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.utils.PeerConnectionClient;
import com.synoria.db.OperDb;
import com.synoria.db.shareSDDB.OperSDDb;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.common.db.shareDb.bean.FavoriteBean;
import com.synoria.map.bean.HotelSummary;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.bean.ReviewJumpBean;
import com.synoria.receivers.StartServiceReciver;
import com.synoria.services.AppStatusService;
import com.synoria.services.SynoriaForeService;
import com.synoria.tripsharing.bean.MyOrdersBean;
import com.synoria.tripsharing.bean.MysharingBean;
import com.synoria.tripsharing.bean.TripSharBean;
import com.synoria.views.CusGLSurfaceView;
import com.synoria.views.ShowGpsDialog;
import com.facebook.fresco.helper.Phoenix;
import com.lidroid.xutils.http.HttpHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.https.HttpsUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLContext;

import okhttp3.OkHttpClient;

import okio.Buffer;

import org.jivesoftware.smack.XMPPConnection;

/**
 * @Description: must be registered in AndroidManifest.xml to be used
 */
public class SynoriaApplication extends Application {

    /**
     * Set in the constructor, so getInstance returns this object from the start of onCreate
     * onward; it is null before the system creates the application.
     */
    private static SynoriaApplication instance;

    /**
     * Per-instance value behind getUnit and setUnit, 0 until it is set.
     */
    private int unit = 0;
    /**
     * Reset to Consts.STATE_DEFAULT each time the application is constructed.
     */
    public static int currState;
    public static boolean bShowedGuide = false;

    public static List<MomentBean> momentBeanList;

    public static HttpHandler updateApkHandler;
    public static HttpHandler downloadHandlerName;
    public static HttpHandler handleName;

    public static com.lidroid.xutils.BitmapUtils userBitMapUtils;

    public static EGLContext eglContext = null;
    public static List<TripSharBean> tripSharBeanList;
    public static TripSharBean tripSharBean;

    public static boolean isGlOnDestory = false;
    public static boolean isGlOnCreate = true;
    /**
     * Created once in onCreate and shared; getSurfaceView hands it out after detaching it from any
     * previous parent.
     */
    public static CusGLSurfaceView mGLSurfaceview;
    public static String cropheaderName;
    public static String roomJid;

    public static String roomName;

    public static int navi_timer_time_interval = 300;
    public static boolean isMap = true;
    public static boolean isSubway = false;
    //Whether the map is returned to the state before the route search
    public static boolean isRestoreMainMap = false;

    //Used by synoriaApplication to record whether the menu was just clicked
    public static boolean isFromMenu = true;

    /**
     * onTrimMemory treats a nonzero value as real-time location sharing in progress.
     */
    public static long realTimeLocId;
    public static String realTimeLocType;
    public static String realTimeNickName;

    public static MediaPlayer mediaPlayer;

    public static ApkVersionInfo apkVersionInfo;
    public static boolean isChangeSystemConfigu;
    public static String packageName;
    public static boolean isGetWorldCallcenter;
    public static Timer timer;
    public static int dayTime;
    public static int nightTime;

    /**
     * Posts work to msgloopthread; operMapCallBack sends all its CTopWnd calls through it, so
     * those calls run one at a time on that thread.
     */
    public static Handler zorroHandler;
    public static HandlerThread msgloopthread = new HandlerThread("zorrogps-thread");
    /**
     * Bound to the main looper, for posting back to the UI thread from the worker threads.
     */
    public static Handler mainHandler;
    public static ExecutorService scheduledExecutorService;

    public static HandlerThread servicethread;
    /**
     * Handler on servicethread, assigned in onCreate and null until then.
     */
    public static Handler serviceHandler;
    public static boolean isPositionSuccess = false;
    public static boolean isAndroidTTSAvailable;

    public static boolean isExist = true;
    public static ShowGpsDialog showGpsDialog;
    public static boolean isOpenHelp = false;

    public static int chatType;
    public static boolean bottom0Tip = true;
    public static boolean bottom1Tip = true;
    public static boolean bottom2Tip = true;

    public static boolean bottom3Tip = true;
    //Basic pack automatically downloads
    public static boolean isBasePackageAutoDownload = false;
    public static boolean isMobileDownload = false;
    public static boolean isCheckVersion = true;
    public static List<Integer> deleteMapList = new LinkedList<Integer>();

    public static boolean bFixLocationInParis = false;

    public static PeerConnectionClient mPeerConnectionClient;

    public static AppJumpInfoBean jumpInfoBean;
    public static ReviewJumpBean reviewJumpBean;
    public static int searchJumpType;

    public static  boolean mIsSupportedBillingV3 = false;
    public static IabHelper mIabHelper = null;
    /**
     * PEM certificate text that onCreate streams into the SSL setup of the OkHttpUtils client.
     */
    private String CER_ERIL = "-----BEGIN CERTIFICATE-----\nMIIEIDCCA4mgAwIBAgIEBr+PhzANBgkqhkiG9w0BAQsFADCCAUAxCzAJBgNVBAYTAkNOMRAwDgYD\nVQQIEwdCZWlqaW5nMRAwDgYDVQQHEwdCZWlqaW5nMRQwEgYDVQQKEwtqaW5nY2FpbHZ0dTEUMBIG\nA1UECxMLamluZ2NhaWx2dHUxITAfBgNVBAMTGHB1cmNoYXNlLmppbmdjYWlsdnR1Lm9yZzEgMB4G\nA1UEAxMXcGFydG5lci5qaW5nY2lhbHZ0dS5vcmcxHjAcBgNVBAMTFWZ0cGV1LmppbmdjYWlsdnR1\nLm9yZzEeMBwGA1UEAxMVZnRwY24uamluZ2NhaWx2dHUub3JnMRwwGgYDVQQDExNmdHAuamluZ2Nh\naWx2dHUub3JnMR8wHQYDVQQDExZzb2NpYWwuamluZ2NhaWx2dHUub3JnMR0wGwYDVQQDExR0YXhp\nLmppbmdjYWlsdnR1Lm9yZzAgFw0xNzAxMDIwODQ5MTJaGA8yMTE2MTIwOTA4NDkxMlowggFAMQsw\nCQYDVQQGEwJDTjEQMA4GA1UECBMHQmVpamluZzEQMA4GA1UEBxMHQmVpamluZzEUMBIGA1UEChML\namluZ2NhaWx2dHUxFDASBgNVBAsTC2ppbmdjYWlsdnR1MSEwHwYDVQQDExhwdXJjaGFzZS5qaW5n\nY2FpbHZ0dS5vcmcxIDAeBgNVBAMTF3BhcnRuZXIuamluZ2NpYWx2dHUub3JnMR4wHAYDVQQDExVm\ndHBldS5qaW5nY2FpbHZ0dS5vcmcxHjAcBgNVBAMTFWZ0cGNuLmppbmdjYWlsdnR1Lm9yZzEcMBoG\nA1UEAxMTZnRwLmppbmdjYWlsdnR1Lm9yZzEfMB0GA1UEAxMWc29jaWFsLmppbmdjYWlsdnR1Lm9y\nZzEdMBsGA1UEAxMUdGF4aS5qaW5nY2FpbHZ0dS5vcmcwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJ\nAoGBAOwS1Sius5yjYngOBlYvBD7zkwok7WypQiXY8zgmxMsBgjQ5g5SlLbq5NL3PBFyUxQCCfvIc\nVaHjdkcn8BbdT4dPQcy11GNJIaAthiBU0aZesjHV6eQPRIbEKhE1we4MNTHKuOP9i2hJdqfKu6N6\nHFRN5mpgJcgtsY+2XaNfdNBXAgMBAAGjITAfMB0GA1UdDgQWBBSSDwCIeSQWfxvDnABgCusJVejS\nITANBgkqhkiG9w0BAQsFAAOBgQBKCo3PDF4mO13JKEMsjNPzIaOgpbWcHo3FkQedfJjjJaF/fjiv\nKkeeq2LJq3Z+7+Lu6zyFl20nNtrfS+idAUIVGvwkka/vsOBNxgjh1n/rYKxqpl+432XipIMvN3CN\nITANBgkqhkiG9w0BAQsFAAOBgQBKCo3PDF4mO13JKEMsjNPzIaOgpbWcHo3FkQedfJjjJaF/fjiv\nwNKSht/WuZOlSofMXfuxR/9z6K6Dx9I6GPJlZ3PNBfS9GQ==\n-----END CERTIFICATE-----";

    public static org.jivesoftware.smack.ExtendedXMPPConnection xmppConnection;
    /**
     * onTrimMemory sets this to true when the UI is hidden; no code here sets it back to false.
     */
    public static boolean isBackgroud = false;

    public static boolean isChangeStoragePosition = false;

    public static int wxCallBack;
    public static boolean isExperienceChanged = false;

    public static long informationTTSPlayId = 0;

    /**
     * Handed to CommonApplication in onCreate so the shared download module can reach the map
     * engine; both callbacks queue their engine work on zorroHandler instead of running it on the
     * caller's thread.
     */
    OperMapCallBack operMapCallBack = new OperMapCallBack() {

        @Override
        public void AddRemovePackage(final int cityId, final boolean bAdd) {
            zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A TTS package id doesn't add or remove a map package; instead, preference 2
                    // is set to the LANGUAGE_LIST entry at the current language index.
                    if (DownloadMapUtils.isTTSId(cityId)) {
                        CTopWnd.setPrefValue(2, Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()], false);
                    } else {
                        CTopWnd.AddRemovePackage(cityId, bAdd);
                    }
                }
            });
        }

        @Override
        public void ViewMapCallBack(final int cityId) {
            zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Centres the map on the package's centre point, then sets position style 2,
                    // zoom level 6, mode 0 and angle 0.
                    MPoint mpoint = CTopWnd.GetPackageCenterPt(cityId);
                    CTopWnd.SetPosition(mpoint.x, mpoint.y);
                    CTopWnd.SetPosStyle(2);
                    CTopWnd.SetLevel(6.0f);
                    CTopWnd.SetMode(0);
                    CTopWnd.SetAngle(0.0f);
                }
            });
            // Runs straight away on the caller's thread while the map moves are still queued, so
            // the download map screen can open before they have been applied.
            ActivityUtils.viewDownloadMap();
        }
    };
    public static boolean isHaveFriendsAdded = false;
    public static boolean isAlreadyStart = false;

    public static SelectPosBean getmSelectPosBean() {
        return mSelectPosBean;
    }

    public static void setmSelectPosBean(SelectPosBean mSelectPosBean) {
        SynoriaApplication.mSelectPosBean = mSelectPosBean;
    }

    public static SelectPosBean mSelectPosBean;
    public static MysharingBean.SharingObjs mApplicationSharingObjsBean;

    public static MyOrdersBean.OrderInfor orderInfor;
    public static long driverTime=0;
    public static int taxiDistance=0;
    public static boolean isTaxiDriving=false;
    public static double dLati=0;  //Real-time latitude
    public static double dLongi=0; 	//Real time longitude
    public static boolean isPositionChanged=false;
    public static PowerManager localPowerManager;
    public static PowerManager.WakeLock localWakeLock;
    public static CTopWnd m_topWnd;
    public static HashMap<Long, String> backMap = new HashMap<>();
    public static boolean isRecyclerViewClcik=false;
    public static boolean isChatListViewClick=false;
    public static long scrollXDistance = -1;
    public static boolean isRegistTranslate = false;//Whether or not to register
    public static SynoriaApplication getInstance() {
        return instance;
    }

    public static List<Long> userIds = new ArrayList<>();

    /**
     * Runs before attachBaseContext and onCreate, so instance and currState are ready when
     * onCreate calls getInstance.
     */
    public SynoriaApplication() {
        super();
        instance = this;
        currState = Consts.STATE_DEFAULT;
    }

    /**
     * Keyed by name, so registering a second activity under the same name replaces the first.
     */
    public static void addDestoryActivity(Activity activity, String activityName) {
        destoryMap.put(activityName, activity);
    }

    public static void destoryActivity(String activityName) {
        Set<String> keys = destoryMap.keySet();
        for (String key : keys) {
            Activity activity = destoryMap.get(key);
            activity.finish();
        }
    }

    public static boolean isDeleteMap = false;

    /**
     * MultiDex.install must run here, before onCreate, so that any code onCreate reaches can load
     * classes from secondary dex files.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static int getWxCallBack() {
        return wxCallBack;
    }

    public static void setWxCallBack(int wxCallBack) {
        SynoriaApplication.wxCallBack = wxCallBack;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }
    public static MyOrdersBean.OrderInfor getOrderInfor() {
        return orderInfor;
    }

    public static void setOrderInfor(MyOrdersBean.OrderInfor orderInfor) {
        SynoriaApplication.orderInfor = orderInfor;
    }
    public static MysharingBean.SharingObjs getmApplicationSharingObjsBean() {
        return mApplicationSharingObjsBean;
    }

    public static void setmApplicationSharingObjsBean(MysharingBean.SharingObjs mApplicationSharingObjsBean) {
        SynoriaApplication.mApplicationSharingObjsBean = mApplicationSharingObjsBean;
    }

    /**
     * Keyed by activity name and shared by addDestoryActivity and destoryActivity.
     */
    private static Map<String, Activity> destoryMap = new HashMap<String, Activity>();

    public static TripSharBean getTripSharBean() {
        return tripSharBean;
    }

    public static void setTripSharBean(TripSharBean tripSharBean) {
        SynoriaApplication.tripSharBean = tripSharBean;
    }
    public static List<HotelSummary> hotelSummaryList = new LinkedList<HotelSummary>();
    public static List<CreditCardBean> creditCardBean;

    public static List<CreditCardBean> getCreditCardBean() {
        return creditCardBean;
    }

    public static void setCreditCardBean(List<CreditCardBean> creditCardBean) {
        SynoriaApplication.creditCardBean = creditCardBean;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialises the common module with the application context before its static callback,
        // currency and language are assigned.
        CommonApplication.getInstance(getInstance().getApplicationContext());
        CommonApplication.operMapCallBack = operMapCallBack;
        // Currency and language are copied from SettingUtil once here; nothing in this class
        // copies later changes.
        CommonApplication.currentCurrency = SettingUtil.getInstance().getCurrency();
        CommonApplication.currentLanguage = SettingUtil.getInstance().getLanguage();
        // The app language is applied at start (a first start takes the system's language).
        Tools.setLanguage(this, false, false);
        /*******************************************Network Framework************************************************************ */
        OkGo.getInstance().init(this);
        // All three timeouts use OkGo.DEFAULT_MILLISECONDS; cookies go to an SPCookieStore, which
        // keeps them in SharedPreferences across restarts.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //Global default read timeout in ms
        builder.readTimeout(OkGo.DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);
        //Global default write timeout in ms
        builder.writeTimeout(OkGo.DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);
        //Global default link timeout in ms
        builder.connectTimeout(OkGo.DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);
        builder.cookieJar(new CookieJarImpl(new SPCookieStore(this)));

        HttpsUtils.getSslSocketFactory();
        // The client built above replaces OkGo's default. Every OkGo request, including
        // SynoriaHttpUtils.executePost, therefore gets these timeouts and the cookie jar, no
        // response caching and up to 3 retries.
        OkGo.getInstance().init(this)
                .setOkHttpClient(builder.build())               //Global OkHttpClient
                .setCacheMode(CacheMode.NO_CACHE)               //Global caching mode: no caching
                .setCacheTime(-1)      //Cache never expires
                .setRetryCount(3);  //Global number of retries

        // The embedded certificate text is written into an okio Buffer to obtain the InputStream
        // that the SSL helper reads.
        com.zhy.http.okhttp.https.HttpsUtils.SSLParams sslParams =
                com.zhy.http.okhttp.https.HttpsUtils
                .getSslSocketFactory(null,new Buffer().writeUtf8(CER_ERIL).inputStream(),null);
        // Used only by OkHttpUtils; OkGo keeps its own client configured above.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .sslSocketFactory(sslParams.sSLSocketFactory,sslParams.trustManager)
                .build();
        //Initiate OkHttpUtils
        OkHttpUtils.initClient(okHttpClient);
        CommonSettingUtil.getInstance(this).setTranslationId("YOUR_TRANSLATION_ID");
        TranslateTools.getTranslationkey(this);
        mGLSurfaceview = new CusGLSurfaceView(this);
        // Created once on the main thread next to the GL view; operMapCallBack calls CTopWnd's
        // static methods rather than this instance.
        m_topWnd = new CTopWnd();

        // Each HandlerThread is started before its looper is taken, because getLooper returns null
        // for a thread that was never started and otherwise waits until the looper exists.
        msgloopthread = new HandlerThread("zorrogps-thread");
        msgloopthread.start();
        zorroHandler = new Handler(msgloopthread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        servicethread = new HandlerThread("service-thread");
        servicethread.start();
        serviceHandler = new Handler(servicethread.getLooper());
        // Assigns the same object the constructor already stored.
        instance = this;
        // Register the receiver of clock change broadcasts
        IntentFilter timeChangeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        StartServiceReciver receiver = new StartServiceReciver();
        registerReceiver(receiver, timeChangeFilter);
        // Samsung clipboard manager, initialised with the application context
        Class<?> ContextClass = null;
        // The static getInstance is invoked with a null receiver; each failure is only printed, so
        // on devices without this class startup carries on.
        try {
            ContextClass = Class.forName("android.sec.clipboard.ClipboardUIManager");
            Method method = ContextClass.getDeclaredMethod("getInstance", Context.class);
            method.setAccessible(true);
            method.invoke(null, this);
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InvocationTargetException ex) {
            ex.printStackTrace();
        }
        Phoenix.init(this);
        HeaderUtils.getPhoneHeader(this);

        // Runs on each start: every favorite in OperDb is added to OperSDDb one by one, and a null
        // or empty result copies nothing.
        List<FavoriteBean> mList = OperDb.getInstance().findAllFavorite();
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                OperSDDb.getInstance().addFavorite(mList.get(i));
            }
        }

        // The history list is saved in a single call rather than record by record.
        List<AdressHistoryRecordBean> mHistoryList = OperDb.getInstance().getAllHistoryRecords();
        if (mHistoryList != null && mHistoryList.size() > 0) {
            OperSDDb.getInstance().saveAdressHistoryRecord(mHistoryList);
        }
    }

    /**
     * A View can have only one parent, so the shared view is removed from its current ViewGroup
     * before it is returned for adding elsewhere; otherwise addView would throw
     * IllegalStateException.
     */
    public CusGLSurfaceView getSurfaceView() {
        ViewParent viewpai = mGLSurfaceview.getParent();
        if (viewpai != null) {
            ((ViewGroup) viewpai).removeView(mGLSurfaceview);
        }
        return mGLSurfaceview;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isChangeSystemConfigu = true;
        Tools.setLanguage(SynoriaApplication.getInstance(), true, false);
    }



    /**
     * @see android.content.ComponentCallbacks2#onTrimMemory(int)
     * TRIM_MEMORY_COMPLETE	80	       Memory is very low and the background process being cached just killed the process.
     * TRIM_MEMORY_MODERATE	60
     * TRIM_MEMORY_BACKGROUND	40
     * TRIM_MEMORY_UI_HIDDEN	20    App UI is no longer visible
     *
     * TRIM_MEMORY_RUNNING_CRITICAL 15       Memory is very low and processes have been killed close to the top of the foreground.
     * TRIM_MEMORY_RUNNING_LOW	10	    Memory is running low and the system is almost beginning to kill the background process.
     * TRIM_MEMORY_RUNNING_MODERATE	5
     */
    @SuppressLint("NewApi")
    @Override
    public void onTrimMemory(int level) {
        // Only the exact TRIM_MEMORY_UI_HIDDEN level marks the app as backgrounded; other levels,
        // such as BACKGROUND or COMPLETE, skip that block. The last share status is saved at every
        // level.
        super.onTrimMemory(level);
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            isBackgroud = true;
            // navigating or sharing the location, the app stays in the foreground behind others
            if (AppStatusService.bNavigation || realTimeLocId != 0) {
                startService(new Intent(this, SynoriaForeService.class));
            }
        }
        AppShareLastStatusTool.saveLastStatus(CommonApplication.lastShareBean);
    }
    /**
     * Callback with one method for each outcome of a translation key request.
     */
    public interface TranslationkeyCallback{
        void getSuccess();
        void getFailure();
    }



}
