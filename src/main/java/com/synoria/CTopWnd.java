/*
 * Bridges Java and the native navigation library loaded in the static block. Native code calls the
 * instance methods (mostly named Java*) for device and SD-card ids, licence expiry, speech,
 * sounds, settings, localized strings and network state, while the static native methods let Java
 * drive the map, search, routing and subway views. Expiry dates are encoded by code(), bound to a
 * device or card id, and kept in shared preferences or, for the SD-card version, as bit-inverted
 * lines in a config file; JavaGetExpireValue reverses this and JavaIsExpired caches its verdicts
 * in expireMap. Personal-data reads and dialogs block the caller until another thread notifies a
 * lock. SetAppVerInfo must come before the many methods that read mAppVerInfo without a null
 * check; initNavSystem runs the native HandleInit on SynoriaApplication.zorroHandler, and
 * unInitNavSystem ends the process.
 */
package com.synoria;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.common.CommonApplication;
import com.common.beans.AppSharePositionBean;
import com.common.callback.SetVersionCodeCallBack;
import com.common.download.DownloadMapUtils;
import com.common.download.ParseJson;
import com.common.file.FileUtil;
import com.common.jnibean.GridData;
import com.common.jnibean.MapPOI;
import com.common.jnibean.SearchCenterAndCity;
import com.common.utils.AndroidCode;
import com.common.utils.CommonUtils;
import com.common.utils.tools.AppShareLastStatusTool;
import com.common.utils.tools.OkHttpclientManager;
import com.synoria.bean.ChartDataBean;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.bean.GuidanceInfoBean;
import com.synoria.bean.LikeDisLikeBean;
import com.synoria.bean.MPoint;
import com.synoria.bean.MapPackageInfoBean;
import com.synoria.bean.MrBoobuzIconBean;
import com.synoria.bean.MrIconBean;
import com.synoria.bean.NavRealTimeInfoBean;
import com.synoria.bean.NavStatisticBean;
import com.synoria.bean.NewTripBean;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.RoadbookInfoBean;
import com.synoria.bean.SearchResultItem;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.SubwayCityItemBean;
import com.synoria.bean.SubwayStationItemBean;
import com.synoria.bean.TourPOIItem;
import com.synoria.bean.TourRouteItem;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.chat.activitys.BuzMainActivity;
import com.synoria.chat.logic.ExperienceUtils;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.FriendMomentOperDb;
import com.synoria.db.MapExpireTimeOperDb;
import com.synoria.db.NavigationRecordOper;
import com.synoria.db.OperDb;
import com.synoria.jnibean.AdminInfo;
import com.synoria.jnibean.BrandInfoBean;
import com.synoria.jnibean.BrandPoiTypes;
import com.synoria.jnibean.IndoorMapBean;
import com.synoria.jnibean.PoiIdPosBean;
import com.synoria.jnibean.PoiPriceBean;
import com.synoria.jnibean.PublicRoadbookBean;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.jnibean.RecomPOILoadResult;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.jnibean.ReviewRankInfo;
import com.synoria.jnibean.SubwayGuidanceInfo;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.jnibean.WazeObj;
import com.synoria.map.AppVersionInfo;
import com.synoria.map.ShowDialogActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.SMapEleBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.MapPurchaseLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.services.AppStatusService;
import com.synoria.services.LocationService;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.GPSDataDef;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.JumpUtils;
import com.synoria.utils.MileRule;
import com.synoria.utils.SendReviewUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.iflytek.tts.TtsService.Tts;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.OnlineMapDbUtilDao;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.OnlineMapOperDb;
import com.dorlanor.tablebean.Landmark;
import com.dorlanor.tablebean.OnlineMapUpdateViersion;
import com.dorlanor.tablebean.Onlinemap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.Request;

/**
 * Static members such as SetSaveGPSData and QuitApplication reach the live instance through
 * SynoriaApplication.m_topWnd, so that field must point at the instance whose SetAppVerInfo was
 * called.
 */
public class CTopWnd {

	private static final String TAG = "zorro";
	private static final String ASR_TAG = "JavaAsr";

	/**
	 * Billing provider codes received as nBillingProvider by JavaBuyProduct, which only writes
	 * them to the log.
	 */
	public static final int BILLINGPROVIDEGOOGLE = 0;
	public static final int BILLINGPROVIDEALI = 1;
	public static final int BILLINGPROVIDEUNIONPAY = 2;
	public static final int BILLINGPROVIDEPAYPAL = 3;

	/**
	 * Product ids received as nSKUType; JavaBuyProduct hands the same value back to native code
	 * through OnBuyPremiumResult.
	 */
	public static final int PRODUCT_INVALID = 0;
	public static final int PRODUCT_NAV_THREE_MONTHS = 1;
	public static final int PRODUCT_NAV_TWELVE_MONTHS = 2;
	public static final int PRODUCT_NAV_PERPETUAL = 3;
	public static final int PRODUCT_TRFCINFO_TWELVE_MONTHS = 4;
	public static final int PRODUCT_TRFCINFO_PERPETUAL = 5;

	/**
	 * Category selects which expiry date is read or written: 0 navigation, 1 traffic info. Other
	 * values make the preference-based getters return 0 and the setters store nothing, while in
	 * the SD-card file the category is used directly as a zero-based line index.
	 */
	public static final int PRODUCT_CATEGORY_NAVIGATION = 0;
	public static final int PRODUCT_CATEGORY_TRAFFICINFO = 1;

	/**
	 * Result codes passed to OnBuyPremiumResult; in this class only PURCHASE_RESULT_SERVER_ERROR
	 * is ever sent, from JavaBuyProduct.
	 */
	public static final int PURCHASE_RESULT_SUCCESSFUL = 0;
	public static final int PURCHASE_RESULT_PERPETUAL_PAID = 1;
	public static final int PURCHASE_RESULT_NONSUPPORT_V3 = 2;
	public static final int PURCHASE_RESULT_COMMITED = 3;
	public static final int PURCHASE_RESULT_FAILED = 4;
	public static final int PURCHASE_RESULT_SERVER_ERROR = 5;

	/**
	 * Message ids for Handler traffic; MSG_SETPERSONALDATA and MSG_GETPERSONALDATA are the what
	 * values JavaSetPersonalData and JavaGetPersonalData send to m_handler.
	 */
	public static final int MSG_SETVOLUME = 0x02;
	public static final int MSG_ROTATESCREEN = 0x03;
	public static final int MSG_SETBRIGHTLESS = 0x04;
	public static final int MSG_GETVOLUME = 0x07;
	public static final int MSG_AUTOROTATESCREEN = 0x08;
	public static final int MSG_SETSCREENORIENTMODE = 0x0A;
	public static final int MSG_SETPERSONALDATA = 0x0B;
	public static final int MSG_GETPERSONALDATA = 0x0C;
	public static final int MSG_START_NETWORKGPS = 103;
	public static final int MSG_SHOW_PROGRESSDIALOG = 104;
	public static final int MSG_CANCEL_PROGRESSDIALOG = 105;
	public static final int MSG_CHANGELANGUAGE = 812;
	public static final int MSG_BUY_PRODUCT = 700;
	public static final int MSG_FINISH_NAV_BROKEN_SALE = 701;
	public static final int MSG_FINISH_TRFCINFO_BROKEN_SALE = 702;
	public static final int MSG_CONSUME_PRODUCT = 703;

	private static final boolean ROTATION = true;
	private static Object m_synobj = new Object();

	/**
	 * Static, so the handler passed to SetViewSwitchHandler is shared by every instance and
	 * survives a new CTopWnd being created.
	 */
	private static Handler mViewSwitchHandler = null;

	/**
	 * Shared-preferences file that holds the encoded expiry strings for every version except the
	 * Chinese SD-card one.
	 */
	private static final String PREFS_NAME = "com.hello.china.set";
	/**
	 * Name of the file inside the config path that holds one bit-inverted encoded expiry string
	 * per line, indexed by product category.
	 */
	private static final String SDCARD_EXPIRES_FILENAME = "89356";

	static {
		// Runs once when the class is first initialized, so the library is in place before any
		// native method below is invoked; if it cannot be found, loadLibrary throws and class
		// initialization fails.
		Debuglog.d(TAG, "----loadlibrary-----");
		System.loadLibrary("zorrogps");
	}

	/**
	 * Answer slot for JavaGetPersonalData; whoever handles MSG_GETPERSONALDATA must write it
	 * before notifying m_handler, otherwise the caller reads a stale value.
	 */
	private String mKeyValue;
	/**
	 * Perpetual-purchase flags, set through SetIsPerpetualPaid and consulted by
	 * JavaIsPerpetualPaid only for the Google Play version.
	 */
	private boolean mIsNavPerpetualPaid = false;
	private boolean mIsTrfcInfoPerpetualPaid = false;
	private int mCurVolume;
	/**
	 * Written only by SetCallState; the speech code reads bCalling, which TeleListener maintains,
	 * not this field.
	 */
	private boolean mIsCalling = false;
	public boolean m_bKeyboardOn = false;
	private long mGPSTime = 0;
	/**
	 * Latest decoded or stored expiry instants in milliseconds, refreshed by JavaGetExpireValue
	 * and JavaStoreExpireDate.
	 */
	private long mNavigationExpireDate = 0;
	private long mTrafficInfoExpireDate = 0;
	/**
	 * Broken-sale day counts per category; 0 means no broken sale is offered, which is what
	 * JavaHasBrokenSale tests.
	 */
	private int mNavigationBrokenSaleDays = 0;
	private int mTrafficinfoBrokenSaleDays = 0;
	private LocationManager mLocationManager = null;
	private TelephonyManager mTelephonyManager = null;
	/**
	 * Static id caches. For mSDCardID, null means the card has not been scanned yet and an empty
	 * string means it was scanned and nothing usable was found.
	 */
	private static String mDeviceID = null;
	private static String mSDCardID = null;
	private AppVersionInfo mAppVerInfo = null;
	private boolean bCalling = false;

	/**
	 * Registers TeleListener so incoming or active calls stop speech; until this runs, bCalling
	 * stays false and speech is never muted for calls.
	 */
	public void SetSynoriaActivity()
	{
 		mTelephonyManager = (TelephonyManager)SynoriaApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
   		mTelephonyManager.listen(new TeleListener(), PhoneStateListener.LISTEN_CALL_STATE); 	
	}	
	
	public void SetViewSwitchHandler(Handler h)
	{
		mViewSwitchHandler = h;
	}
		
	/**
	 * Maps call state to bCalling: ringing and off-hook set it and stop any speech at once, idle
	 * clears it; JavaSpeak and JavaIsSpeaking then treat a call as ongoing speech.
	 */
	class TeleListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				bCalling = false;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_RINGING:
				bCalling = true;
				JavaStopTTS();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Must be called before JavaPrepareBuy, the expiry methods, the payment checks and the version
	 * getters, since they dereference mAppVerInfo.
	 */
	public void SetAppVerInfo(AppVersionInfo appVerInfo)
	{
		mAppVerInfo = appVerInfo;
	}
	
	/* bIsSDCardAPK means sdcard version APK, whose id depends on the sd card */
	public static String getDeviceIDOrSdCardID(Context context, boolean bIsSDCardAPK)
	{
		// SD-card builds key licences to the card's CID so they follow the card; all other builds
		// use the cached device id.
		if(bIsSDCardAPK)
		{
			return getSdCardID();
		}
		else
		{
			return getDeviceID(context);
		}
	}
	
	/* this method is used by native process */
	public String JavaGetDeviceIDString() {
		return getDeviceID(SynoriaApplication.getInstance());
	}

	/* deviceID = androidcode, cached in the settings */
	public static String getDeviceID(Context context) {
		String deviceID = null;
		if (TextUtils.isEmpty(SettingUtil.getInstance().getDeviceId())) {
			// android code
			StringBuffer deviceIDBuffer = new StringBuffer(AndroidCode.getDeivceId(context));
			deviceID = deviceIDBuffer.toString();
			SettingUtil.getInstance().saveDeviceId(deviceID);
		} else {
			deviceID = SettingUtil.getInstance().getDeviceId();
		}
		return deviceID;
	}

	/**
	 * Returns the Wi-Fi MAC without colons in upper case, or an empty string when it cannot be
	 * read. If Wi-Fi was off it is switched on just for the read and switched back off afterwards.
	 */
	private static String GetWifiMacAddress(Context context) {
		String deviceID = "";
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			boolean tagOpenWifi = false;
			if (!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
				tagOpenWifi = true;
			}

			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				try {
					deviceID = wifiInfo.getMacAddress().replace(":", "")
							.toUpperCase();
				} catch (Exception e) {
				}
			}
			if (tagOpenWifi) {
				wifiManager.setWifiEnabled(false);
			}
		}
		return deviceID;
	}

	/* this method is used by native process */
	public String JavaGetSdCardIDString() {
		return getSdCardID();
	}

	/* get sd card id for traveller */
	/* start reading from the card position 10 down to 0 */
	public static String getSdCardID()
	{
		// Scans /sys/block/mmcblk10 down to mmcblk0 and uses the first CID file found. For a CID
		// line the result is the fixed prefix, then characters 0-1 and 18-25 of the upper-cased
		// line: 6 + 2 + 8 = 16 characters. The line must therefore have at least 26 characters.
		if(mSDCardID == null)
		{
			File cid_directory = null;
			// Setting the cache to an empty string before scanning means a failed scan is
			// remembered too, so later calls return the empty string without rescanning.
			mSDCardID = "";
			for (int i = 10; i >= 0; i--) {
				cid_directory = new File("/sys/block/mmcblk" + i
						+ "/device/cid");
				if (cid_directory.exists()) {
					try {
						BufferedReader CID = new BufferedReader(new FileReader(
								cid_directory));
						String cidString = CID.readLine().toUpperCase();
						mSDCardID = "2014DC" + cidString.substring(0, 2)
								+ cidString.substring(18, 18 + 8);
						break;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return mSDCardID;
		}
		else
		{
			return mSDCardID;
		}
	}

	/**
	 * Reads the CID of one given mmcblk index with the same 16-character layout as getSdCardID,
	 * overwrites the cached mSDCardID on success, and returns an empty string when that device has
	 * no CID file.
	 */
	public String JavaGetSpecifiedSdCardID(int nIDIndex) {
		String sdCardCID = "";
		File cid_directory = null;
		cid_directory = new File("/sys/block/mmcblk" + nIDIndex + "/device/cid");
		if (cid_directory.exists()) {
			try {
				BufferedReader CID = new BufferedReader(new FileReader(
						cid_directory));
				String cidString = CID.readLine().toUpperCase();
				sdCardCID = "2014DC" + cidString.substring(0, 2)
						+ cidString.substring(18, 18 + 8);
				mSDCardID = sdCardCID;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sdCardCID;
	}
	
	public String JavaGetVersionName() {
		return mAppVerInfo.getAppVersionName();
	}

	public int JavaGetVersionCode() {
		return mAppVerInfo.getAppVersionCode();
	}	

	/* whether this apk doesn't need shifting */
	public boolean JavaIsNoShiftTrack()
	{
		return false;
	}
	
	/* update program's running distance, in metre */
	public void JavaAddUserDis(int nDis, int nCountryId, long nGPSTime){
		// nGPSTime is multiplied by 1000 before it goes to MapPurchaseLogic, so callers pass
		// seconds and the try record is kept in milliseconds.
		Debuglog.i("purchase", "nDis-->"+nDis+",nGPSTime-->"+nGPSTime);
		MapPurchaseLogic.getInstance().addTryRecord(nCountryId, nDis,1000*nGPSTime);
	}

	/* get the running distance in metre */
	public int JavaGetUserDis() {
		// Reads personal data under the key ":userdis" (empty path plus key); a missing value
		// gives 0, and a non-numeric stored value makes Integer.valueOf throw.
		int nRet = 0;
		String ret = JavaGetPersonalData("", "userdis");
		if (ret.length() != 0) {
			nRet = Integer.valueOf(ret);
		}
		return nRet;
	}
	
	/*whether this is sdcard APK*/
	public boolean JavaIsSdCardAPK()
	{
		return mAppVerInfo.isCnSdCardVer();
	}

	/*whether this is trail APK*/
	public boolean JavaIsTrailAPK()
	{
		return mAppVerInfo.isTrialVer();
	}	
	
	/**
	 * Chinese payment covers the Chinese traveller and Chinese SD-card builds; JavaIsAliPayPayment
	 * adds the world-list build to that same set.
	 */
	public boolean JavaIsChinesePayment()
	{
		return mAppVerInfo.isCnTravellerVer() || mAppVerInfo.isCnSdCardVer();
	}

	public boolean JavaIsAliPayPayment()
	{
		return mAppVerInfo.isCnTravellerVer() || mAppVerInfo.isCnSdCardVer() || mAppVerInfo.isWorldListVer();
	}
	
	public boolean JavaIsPaypalPayment()
	{
		return mAppVerInfo.isGooglePlayVer() || mAppVerInfo.isForeignSdCardVer();
	}

	/* get expire date info, start prepare buying procedure */
	public String JavaPrepareBuy()
	{
		// Sends both categories' current expiry values to the server through
		// Utils.updateLocalExpires and returns its reply, which JavaBuyProduct treats as a failed
		// commit when empty.
		Debuglog.d(TAG, "JavaPrepareBuy");
		String str = "";
		ArrayList<String> localExpires = new ArrayList<String>();
		// Each entry is "category:expiryMillis:30"; with no stored navigation expiry the first
		// entry reads "0:0:30".
		localExpires.add(String.valueOf(0) + ":"
						+ String.valueOf(JavaGetExpireValue(0)) + ":"
						+ String.valueOf(30));
		localExpires.add(String.valueOf(1) + ":"
						+ String.valueOf(JavaGetExpireValue(1)) + ":"
						+ String.valueOf(30));
		// Either kind of SD-card build identifies itself by card id, others by device id; the map
		// code is sent only for traveller and SD-card builds and -1 otherwise.
		str = Utils.updateLocalExpires(SynoriaApplication.getInstance(), this, 
									   getDeviceIDOrSdCardID(SynoriaApplication.getInstance(), mAppVerInfo.isCnSdCardVer() || mAppVerInfo.isForeignSdCardVer()), 
									   mAppVerInfo.getPackageName() , Utils.getVersionCode(SynoriaApplication.getInstance()), 
									   localExpires,
									   mAppVerInfo.isCnTravellerVer() || mAppVerInfo.isCnSdCardVer()|| mAppVerInfo.isForeignSdCardVer() ?mAppVerInfo.getMapCode():(-1));
		return str;
	}

	public void JavaBuyProduct(int nSKUType, int nBillingProvider, String price) {
		Debuglog.d(TAG,
				"JavaBuyProduct: " + nSKUType + ", " + nBillingProvider
						+ ", " + price);

		// Only the Chinese SD-card and Chinese traveller builds do anything here; they resend the
		// local expiry list and report a server error to native code when the reply is empty.
		// Every other build returns without a callback.
		if (mAppVerInfo.isCnSdCardVer() || mAppVerInfo.isCnTravellerVer())
		{
			ArrayList<String> localExpires = new ArrayList<String>();
			localExpires.add(String.valueOf(0) + ":"
					+ String.valueOf(JavaGetExpireValue(0)) + ":"
					+ String.valueOf(30));
			localExpires.add(String.valueOf(1) + ":"
					+ String.valueOf(JavaGetExpireValue(1)) + ":"
					+ String.valueOf(30));
			String retJsonStr = Utils.updateLocalExpires(
					SynoriaApplication.getInstance(),
					this,
					getDeviceIDOrSdCardID(SynoriaApplication.getInstance(),
							mAppVerInfo.isCnSdCardVer()),
					SynoriaApplication.getInstance().getPackageName(),
					Utils.getVersionCode(SynoriaApplication.getInstance()),
					localExpires, -1);

			if (retJsonStr.length() == 0) // commit expire date to server
											// failed
			{
				OnBuyPremiumResult(PURCHASE_RESULT_SERVER_ERROR, nSKUType);
			}
		}
	}

	/* check whether the product category is permanently paid */
	public boolean JavaIsPerpetualPaid(int nProductCategory)
	{
		// Google Play builds answer from the flags set by SetIsPerpetualPaid. Traveller and
		// SD-card builds treat an expiry year after 2090 as perpetual: "01-01-2099" splits into
		// three parts and 2099 > 2090 gives true. An unknown category on Google Play falls through
		// to false.
		if(mAppVerInfo.isGooglePlayVer())
		{
			if(nProductCategory == PRODUCT_CATEGORY_NAVIGATION)
			{
				return mIsNavPerpetualPaid;
			}
			else if(nProductCategory == PRODUCT_CATEGORY_TRAFFICINFO)
			{				
				return mIsTrfcInfoPerpetualPaid;
			}
		}
		else if(mAppVerInfo.isCnTravellerVer() || mAppVerInfo.isCnSdCardVer() || mAppVerInfo.isForeignSdCardVer())
		{			
			String[] strs = JavaGetExpireDate(nProductCategory).split("-");
			if((strs.length == 3) && (Integer.valueOf(strs[2]) > 2090)) //MM-dd-yyyy
			{
				return true;
			}
		}
		
		return false;
	}
	
	/* permanent paid flag store */
	public void SetIsPerpetualPaid(int nProductCategory, boolean isPerpetualPaid)
	{
		if(nProductCategory == PRODUCT_CATEGORY_NAVIGATION)
		{
			mIsNavPerpetualPaid = isPerpetualPaid;
		}
		else if(nProductCategory == PRODUCT_CATEGORY_TRAFFICINFO)
		{			
			mIsTrfcInfoPerpetualPaid = isPerpetualPaid;
		}
	}
	
	/* get expire date flag */
	public boolean JavaHasExpireDate(int nProductCategory) {

		// True whenever JavaGetExpireValue yields nonzero, so an unreadable, tampered or
		// foreign-id value counts as having no expiry date.
		if (JavaGetExpireValue(nProductCategory) != 0) {
			return true;
		}

		return false;
	}

	/* get expire date */
	public String JavaGetExpireDate(int nProductCategory) {
		String s = "";
		// Formats the millisecond value as MM-dd-yyyy in the default time zone; a zero value gives
		// an empty string, which JavaIsPerpetualPaid then splits into one part and rejects.
		long lTime = JavaGetExpireValue(nProductCategory);
		if(lTime != 0)
		{
			SimpleDateFormat formatter = new SimpleDateFormat ("MM-dd-yyyy");
			java.sql.Date date = new Date(lTime);
			s = formatter.format(date);		
			Debuglog.d(TAG, s);
		}

		return s;
	}
	
	/* get expire date value */
	public long JavaGetExpireValue(int nProductCategory)
	{
		String strValue = "";
		// Chinese SD-card builds read the encoded value from the expiry file, all others from
		// shared preferences; both paths then share the decode and id check below. The else branch
		// dereferences mAppVerInfo, so a null version info only gets through when that branch is
		// not taken.
		if ((mAppVerInfo != null) && mAppVerInfo.isCnSdCardVer())
		{
			String strEncrypted = "";
			strValue = "";
			try 
			{
				File expireFile = new File(mAppVerInfo.getConfigPath() + File.separator + SDCARD_EXPIRES_FILENAME);
				BufferedReader reader = new BufferedReader(new FileReader(expireFile));
				for (int i = 0; i <= nProductCategory; i++)
				{
					strEncrypted = reader.readLine();
				}
				reader.close();
			} 
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			
			if((strEncrypted != null) && (strEncrypted.length() != 0))
			{
				for(int i = 0; i < strEncrypted.length(); i++)
				{
					// Bitwise NOT of each char reverses the inversion JavaStoreExpireDate applied,
					// since applying ~ twice to the same 16-bit char gives it back.
					strValue += (char)(~strEncrypted.charAt(i));	
				}
			}
		}
		else
		{
			String key = "";
			// Key names depend on the build: world-list builds prefix the package name, others use
			// fixed "Date:" keys; any category other than 0 or 1 returns 0 before touching
			// preferences.
			if(mAppVerInfo.isWorldListVer())
			{
				if (nProductCategory == PRODUCT_CATEGORY_NAVIGATION)
				{
					key = mAppVerInfo.getPackageName() + "_NavExpireDate";
				}
				else if(nProductCategory == PRODUCT_CATEGORY_TRAFFICINFO)
				{
					key = mAppVerInfo.getPackageName() + "_TrfcInfoExpireDate";
				}
				else
				{
					return 0;
				}
			}
			else
			{
				if (nProductCategory == PRODUCT_CATEGORY_NAVIGATION)
				{
					key = "Date:NavigationExpireDate";
				}
				else if(nProductCategory == PRODUCT_CATEGORY_TRAFFICINFO)
				{
					key = "Date:TrafficInfoExpireDate";
				}
				else
				{
					return 0;
				}
			}
					
			SharedPreferences settings = SynoriaApplication.getInstance().getSharedPreferences(PREFS_NAME, 0);
			strValue = settings.getString(key, "");
			
		}
		
		// From here an empty value, a failed checksum in decode or an id mismatch all yield 0, so
		// callers cannot tell a missing date from a rejected one.
		if (strValue.length() == 0) {
			return 0;
		}

		String str = decode(strValue);
		if (str == null) {
			return 0;
		}
		// decode returns 29 characters on success: the first 13 are the millisecond expiry and the
		// remaining 16 must equal this device's or card's id, which ties a stored date to the id
		// it was written for.
		if (!str.substring(13).equals(
				getDeviceIDOrSdCardID(SynoriaApplication.getInstance(),
						mAppVerInfo.isCnSdCardVer()))) {
			return 0;
		}
		
		// Only categories 0 and 1 update their cached field; the parse assumes the 13 leading
		// characters are decimal digits.
		if(nProductCategory == PRODUCT_CATEGORY_NAVIGATION)
		{
			mNavigationExpireDate = Long.parseLong(str.substring(0, 13));
			return mNavigationExpireDate;
		}
		else if(nProductCategory == PRODUCT_CATEGORY_TRAFFICINFO)
		{
			mTrafficInfoExpireDate = Long.parseLong(str.substring(0, 13));
			return mTrafficInfoExpireDate;
		}
		
		return 0;
	}

	public void JavaStoreExpireDate(int nProductCategory, long lExpireDate)
	{
		// Caches the new value before persisting it, so the fields change even if the file write
		// below fails.
		if(nProductCategory == PRODUCT_CATEGORY_NAVIGATION)
		{
			mNavigationExpireDate = lExpireDate;
		}
		else if(nProductCategory == PRODUCT_CATEGORY_TRAFFICINFO)
		{
			mTrafficInfoExpireDate = lExpireDate;
		}
		
		// The plain text is the expiry millis followed by the id, which must total 29 characters
		// for code() to return a value: a 13-digit time plus a 16-character id.
		String strStore = code(String.valueOf(lExpireDate)
				+ getDeviceIDOrSdCardID(SynoriaApplication.getInstance(),
						mAppVerInfo.isCnSdCardVer()));
		if (mAppVerInfo.isCnSdCardVer()) {
			String strEncrypted = "";
			String data = "";
			try {
				File expireFile = new File(mAppVerInfo.getConfigPath() + File.separator + SDCARD_EXPIRES_FILENAME);
				if(!expireFile.exists() )//文件不存在
				{
					expireFile.createNewFile();//创建文件
				}
				
				BufferedReader reader = new BufferedReader(new FileReader(expireFile));
				// Copies the lines before the target row and adds a newline for each even when the
				// file is shorter, so the new value always lands on row nProductCategory; category
				// 1 on an empty file gives "\n" followed by the value.
				for (int i = 0; i < nProductCategory; i++) // skip others
				{
					String newLine = reader.readLine();
					if(newLine != null)
					{
						data += newLine;
					}
					data += "\n";
				}

				// re-write encrypted expire date
				for (int i = 0; i < strStore.length(); i++) {
					strEncrypted += (char) (~strStore.charAt(i));
				}
				data += strEncrypted;

				while (true) // skip the old expire date row and store the other 
						     // rows
				{
					String newLine = reader.readLine();
					if (newLine != null) {
						data += ("\n" + newLine);
					} else {
						break;
					}
				}

				reader.close();							
				// FileWriter without append truncates the file, so the whole content assembled in
				// data replaces what was there.
				BufferedWriter writer = new BufferedWriter(new FileWriter(expireFile));
				writer.write(data);
				writer.flush();
				writer.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Key choice mirrors JavaGetExpireValue exactly; changing one side without the other
			// would make stored dates unreadable.
			String key = "";
			if(mAppVerInfo.isWorldListVer())
			{
				if (nProductCategory == PRODUCT_CATEGORY_NAVIGATION) {
					key = mAppVerInfo.getPackageName() + "_NavExpireDate";
				} else if (nProductCategory == PRODUCT_CATEGORY_TRAFFICINFO) {
					key = mAppVerInfo.getPackageName() + "_TrfcInfoExpireDate";
				} else {
					return;
				}
			}
			else
			{
				if (nProductCategory == PRODUCT_CATEGORY_NAVIGATION) {
					key = "Date:NavigationExpireDate";
				} else if (nProductCategory == PRODUCT_CATEGORY_TRAFFICINFO) {
					key = "Date:TrafficInfoExpireDate";
				} else {
					return;
				}				
			}
			
			SharedPreferences settings = SynoriaApplication.getInstance()
					.getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			// commit() writes synchronously, so the value is on disk before the method returns.
			editor.putString(key, strStore);
			editor.commit();		
		}
	}

	/* check is eligible for broken-sale */
	public boolean JavaHasBrokenSale(int nProductCategory) {
		// Any nonzero day count, including a negative one, counts as eligible.
		if (nProductCategory == PRODUCT_CATEGORY_NAVIGATION) {
			if (mNavigationBrokenSaleDays == 0) {
				return false;
			} else {
				return true;
			}
		} else if (nProductCategory == PRODUCT_CATEGORY_TRAFFICINFO) {
			if (mTrafficinfoBrokenSaleDays == 0) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the stored day count for categories 0 and 1 and 0 for any other value.
	 */
	public int JavaGetBrokenSaleDays(int nProductCategory) {
		if (nProductCategory == PRODUCT_CATEGORY_NAVIGATION) {
			return mNavigationBrokenSaleDays;
		} else if (nProductCategory == PRODUCT_CATEGORY_TRAFFICINFO) {
			return mTrafficinfoBrokenSaleDays;
		}
		return 0;
	}

	public void SetBrokenSaleDays(int nProductCategory, int nBrokenSaleDays) {
		if (nProductCategory == PRODUCT_CATEGORY_NAVIGATION) {
			mNavigationBrokenSaleDays = nBrokenSaleDays;
		} else if (nProductCategory == PRODUCT_CATEGORY_TRAFFICINFO) {
			mTrafficinfoBrokenSaleDays = nBrokenSaleDays;
		}
	}

	public void JavaFinishBrokenSale(int nProductCategory) {
	}

	/* check whether expired */
	public boolean JavaIsExpired(int nCountryId, long lGPSTime, int nProductCategory){
		// Answers come from expireMap when present; otherwise the database supplies two expiry
		// times for the country, the later one is compared with the GPS time in milliseconds, and
		// the verdict is cached under a key such as "86_0" for country 86, navigation.
		boolean isExpired = true;
		if(expireMap.containsKey(nCountryId+"_"+nProductCategory)){
			isExpired = expireMap.get(nCountryId+"_"+nProductCategory);
		}else {
			// The boolean argument is true only for category 0, so every other category is looked
			// up as the non-navigation kind.
			long[] expireTimes = MapExpireTimeOperDb.getInstance().getExpireTimeByCountryId(nCountryId,nProductCategory==0?true:false);

			long maxExpireTime = Math.max(expireTimes[0], expireTimes[1]);
			if(1000*lGPSTime<maxExpireTime){
				isExpired = false;
				expireMap.put(nCountryId+"_"+nProductCategory,false);
			}else {
				// A GPS time on the same calendar day as the expiry still counts as valid, giving
				// a grace period up to the end of that day.
				if(Tools.isSameDay(new java.util.Date(maxExpireTime),new java.util.Date(1000*lGPSTime))){
					expireMap.put(nCountryId+"_"+nProductCategory,false);
					isExpired=false;
				}else {
					/*Judge mileage*/
					if(NavigationRecordOper.getInstance().getKilometersByCountryId(nCountryId)>10000||expireTimes[0]!=0){
						expireMap.put(nCountryId+"_"+nProductCategory,true);
					}else {
						expireMap.put(nCountryId + "_" + nProductCategory, false);
						isExpired = false;
					}
				}
			}
		}

		return isExpired;
	}

	/**
	 * Keyed by "countryId_category". Nothing in this class removes entries, so a verdict stays
	 * fixed for the life of the process unless other code clears the map.
	 */
	public static Map<String,Boolean> expireMap= new HashMap<String,Boolean>();

	/* record whether the last update failed */
	public void JavaSetUpdateFailFlag(boolean bHasFlag)
	{
		// Stored as the text "true" or "false" under "Flag:UpdateFailFlag" through the
		// asynchronous setter.
		JavaSetPersonalData("Flag","UpdateFailFlag",String.valueOf(bHasFlag));
	}

	public boolean JavaHasUpdateFailFlag()
	{
		String mStrValue = JavaGetPersonalData("Flag","UpdateFailFlag");
		// Any non-empty value other than "false" counts as set, so an unexpected string reads as
		// true.
		if(mStrValue.length() != 0 && !String.valueOf(false).equals(mStrValue))
		{
			return true;
		}
		else 
		{
			return false;
		}
	}	
	
	public String JavaGetPackageName() {
		return SynoriaApplication.getInstance().getPackageName();
	}

	/* set current valid gps time */
	public void SetCurrentGPSTime(long gpsTime) {
		mGPSTime = gpsTime;
	}
	
	/* check whether gps is opened */
	public boolean JavaIsGPSOpened()
	{
		try {
			// The LocationManager is fetched lazily and kept; any exception, including a missing
			// service, is treated as GPS off.
			if (mLocationManager == null) {
				mLocationManager = (LocationManager) SynoriaApplication.getInstance()
						.getSystemService(Context.LOCATION_SERVICE);
			}

			if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	/* open gps setting activity */
	public void JavaOpenGPSSetting()
	{
		Intent intent = new Intent();
		intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Falls back to the general settings screen when no activity handles the location-source
		// action; FLAG_ACTIVITY_NEW_TASK is needed because the application context starts it.
		try {
			SynoriaApplication.getInstance().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setAction(Settings.ACTION_SETTINGS);
			SynoriaApplication.getInstance().startActivity(intent);
		}
	}	

	/* network positioning is not supported, only logs the call */
	public void JavaStartNetworkGPS()
	{
		Debuglog.d(TAG, "JavaStartNetworkGPS");
	}
	
	public void JavaOpenURL(String strURL)
	{
		String str = strURL;
		if (!str.startsWith("http://") && !str.startsWith("https://")) {
			String http = "http://";
			str = http + strURL;
		}
		try {
			SynoriaApplication.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (Exception e) {
			e.printStackTrace();
			Debuglog.d(TAG, "JavaOpenURL Exception");
		}
	}
	
	/**
	 * Lock JavaShowDialog waits on; the dialog side must call notify on this object or the caller
	 * blocks forever.
	 */
	public static Object mDialogSyncLock = new Object();
	public void JavaShowDialog(String title, String message, boolean hasCancel, int option)
	{
		// Holding the lock serializes dialogs: a second caller cannot start its dialog until the
		// first has been notified and has left the block.
		synchronized (mDialogSyncLock)
		{
			Debuglog.d(TAG, "JavaShowDialog: " + message);
			Intent intent = new Intent();
			intent.setClass(SynoriaApplication.getInstance(), ShowDialogActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("title", title);
			intent.putExtra("message", message);
			intent.putExtra("hasCancel", hasCancel);
			intent.putExtra("option", option);
			SynoriaApplication.getInstance().startActivity(intent);

			try {
				// wait() releases mDialogSyncLock so the dialog side can take it and notify;
				// because the activity is started asynchronously, the waiting thread must not be
				// the one the activity needs to run on.
				mDialogSyncLock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/* map code of this APK */
	public int JavaGetAPKMapCode() {
		return mAppVerInfo.getMapCode();
	}

	/* store personal value into db */
	public void JavaSetPersonalData(String szKeyPath, String szKey, String szData) {
		// Fire and forget: the value is handed to m_handler and stored later. Since later messages
		// to the same handler queue behind it, a JavaGetPersonalData that follows sees the new
		// value.
		Message message = new Message();
		message.what = MSG_SETPERSONALDATA; 
		
		Bundle bund = new Bundle();
		bund.putString("key", szKeyPath + ":" + szKey);					
		bund.putString("data", szData);
		
		message.setData(bund);
		m_handler.sendMessage(message);	
	}
	
	/**
	 * Both personal-data methods need this handler to be set before they run; it doubles as the
	 * monitor for the blocking read.
	 */
	private Handler m_handler;
	
	/* get personal value from db */
	public String JavaGetPersonalData(String szKeyPath, String szKey) {
		// Blocks until the handler side writes mKeyValue and calls notify on m_handler; wait()
		// releases the monitor so that side can synchronize on it. An interrupt ends the wait
		// early and returns whatever mKeyValue held.
		synchronized (m_handler) {
			Message message = new Message();
			message.what = MSG_GETPERSONALDATA;

			Bundle bund = new Bundle();
			bund.putString("key", szKeyPath + ":" + szKey);

			message.setData(bund);
			m_handler.sendMessage(message);
			try {
				m_handler.wait();
			} catch (InterruptedException e) {

			}
		}
		return mKeyValue;
	}	
	
	public void JavaSetLocationArea(boolean bInCity) {
		if (mAppVerInfo.isWorldListVer()) {
			Properties prop = new Properties();
			prop.setProperty(
					"detail",
					new StringBuilder()
							.append(Utils.getDeviceID((SynoriaApplication.getInstance())))
							.append('_').append(mAppVerInfo.getMapCode()).append('_')
							.append(bInCity ? '1' : '0').toString());
			Properties prop1 = new Properties();
			prop1.setProperty("device_id", Utils.getDeviceID(SynoriaApplication.getInstance()));
			prop1.setProperty("map_code", String.valueOf(mAppVerInfo.getMapCode()));
		}
	}
	/**
	 * Records which engine was loaded last: true means the Tts engine, false means CLTTS. Speak,
	 * stop and isSpeaking all branch on it.
	 */
	private boolean bChineseTTS = false;

	private CLTTS m_GalratorTTS = new CLTTS();

	public void JavaUnInitTTS() {

	}
	/**
	 * Set while a background load runs; JavaSpeak stays silent and further JavaLoadSpeaker calls
	 * are ignored until it clears.
	 */
	private boolean mIsTTSLoading = false;

	/**
	 * Static, so one Android engine is shared by every instance and replaced each time checkTTS or
	 * JavaLoadSpeaker creates a new one.
	 */
	static TextToSpeech mAndroidTTS;
	/**
	 * Reference to this instance, handed to the native engines from inside anonymous classes where
	 * this would mean the inner object.
	 */
	CTopWnd cTopWnd = this;

	/* marks Android TTS available when the current locale is supported */
	TextToSpeech.OnInitListener mTtsListener = new TextToSpeech.OnInitListener() {
		@Override
		public void onInit(int status) {
			// Availability is decided only when init succeeded; a failed init leaves
			// SynoriaApplication.isAndroidTTSAvailable as it was. Missing data or an unsupported
			// app locale marks the engine unavailable.
			Locale locale = SynoriaApplication.getInstance().getResources().getConfiguration().locale;
			if (mAndroidTTS != null && locale != null && status == TextToSpeech.SUCCESS) {
				try {
					int result = mAndroidTTS.setLanguage(locale);
					if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
						SynoriaApplication.isAndroidTTSAvailable = true;
					} else {
						SynoriaApplication.isAndroidTTSAvailable = false;
					}
				} catch (Exception e) {
					SynoriaApplication.isAndroidTTSAvailable = false;
				}
			}
		}
	};

		public void checkTTS(){
			// Availability becomes known later, in mTtsListener.onInit, not when this returns.
			mAndroidTTS = new TextToSpeech(SynoriaApplication.getInstance(), mTtsListener); 
		}	
	/* load tts */
	public boolean JavaLoadSpeaker(final String speaker, final String lancode,
			final String strPath, final String strLisence, final String sentence) {
		// When the bundled engine is unavailable, the Android engine is created first as the
		// fallback voice, with its pitch and rate set right after construction.
		if (!Tools.isSynoriaTTSAvailable(SynoriaApplication.getInstance())) { // use Android TTS firstly
			mAndroidTTS = new TextToSpeech(SynoriaApplication.getInstance(),mTtsListener); 
			mAndroidTTS.setPitch(0.8f);
			mAndroidTTS.setSpeechRate(1.1f);
		}
		
			Debuglog.i(TAG, "JavaLoadSpeaker");
			// Only one load runs at a time; a call that arrives during a load is dropped yet still
			// returns true, and its sentence is never spoken.
			if (!mIsTTSLoading) {
				mIsTTSLoading = true;
				new Thread() {
					@Override
					public void run() {
						// The engine from the previous load is released first, chosen by
						// bChineseTTS before it is overwritten below.
						if (!bChineseTTS) {
							m_GalratorTTS.UnInitLTTS();
						} else {
							Tts.Stop();
						}
						// A language code of "CN" in any letter case selects the Tts engine; any
						// other code loads the speaker into CLTTS with the licence string.
						if (lancode.compareToIgnoreCase("CN") == 0) {
							bChineseTTS = true;
							Tts.InitTTS(cTopWnd, speaker, strPath);
						} else {
							bChineseTTS = false;
							m_GalratorTTS.InitLTTS(cTopWnd, strPath,
									SynoriaApplication.getInstance().getPackageName(),
									strLisence);
							m_GalratorTTS.LoadSpeaker(speaker, lancode);
						}
						// The flag is cleared before speaking because JavaSpeak refuses to speak
						// while a load is marked in progress.
						mIsTTSLoading = false;
						if (sentence.length() != 0) {
							JavaSpeak(sentence, 0);
						}
					}
				}.start();

			}
		return true;
	}

	/* play TTS */
	public void JavaSpeak(String sentence, int nType) {
		// Speaks only type 0 requests and only when nothing is playing, no load is running and no
		// call is active; anything else is dropped, not queued. QUEUE_FLUSH on the Android engine
		// replaces any pending utterance.
		if (!JavaIsSpeaking() && nType == 0 && !mIsTTSLoading && !bCalling) {

			Debuglog.i(TAG, "JavaSpeak");
			if (Tools.isSynoriaTTSAvailable(SynoriaApplication.getInstance())) {//use SynoRia TTS
				if (bChineseTTS) {
					Tts.ReadTest(sentence);
				} else {

					m_GalratorTTS.Speak(sentence, nType);
				}
			} else if (SynoriaApplication.isAndroidTTSAvailable)
			{
				mAndroidTTS.speak(sentence, TextToSpeech.QUEUE_FLUSH, null);
			}
		}
	}

	/* stop TTS */
	public void JavaStopTTS() {
		// Stops whichever engine is active, mirroring the engine choice in JavaSpeak; the Android
		// engine is stopped only if it has been created.
		if (Tools.isSynoriaTTSAvailable(SynoriaApplication.getInstance())) {
			if (bChineseTTS) {
				Tts.Stop();
			} else {
				m_GalratorTTS.Stop();
			}
		} else if(mAndroidTTS != null)
		{
			mAndroidTTS.stop();
		}

	}

	public boolean JavaIsSpeaking() {
		// An active call counts as speaking, so JavaSpeak stays silent for the whole call.
		if (Tools.isSynoriaTTSAvailable(SynoriaApplication.getInstance())) {
			if ((bChineseTTS && Tts.bReading)
					|| (!bChineseTTS && m_GalratorTTS.bIsReading) || bCalling) {
				return true;
			}
			return false;
		} else if (mAndroidTTS.isSpeaking() || bCalling)
		{
			return true;
		}
		return false;

	}
	
	/*play alert sound*/
	private MediaPlayer mMediaPlayer = null;
	public void JavaPlaySound(String soundFilePath)
	{
		try {
			Debuglog.d(TAG, "JavaPlaySound");
			// Each call creates a new player and stores it in mMediaPlayer; prepare() runs
			// synchronously, so a slow or missing file delays the caller or lands in the catch
			// blocks, which only print the error.
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(soundFilePath);//设置要播放的文件
			mMediaPlayer.prepare();//让MediaPlayer进入到准备状态
			
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { //设置一个Listener什么时候播放完毕。

				@Override
				public void onCompletion(MediaPlayer mp) {
					Debuglog.d(TAG, "onPlaySoundCompletion");				
				  // The completion callback releases the player and clears the field, so no player
				  // remains once a sound finishes.
				  mp.release();
				  mMediaPlayer = null;			
				}

			});
			
			mMediaPlayer.start();//开始播放

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/* get app available memory space */
	public int JavaGetAvailMem()
	{
		// availMem is a byte count stored in a long; the int cast wraps for values above
		// Integer.MAX_VALUE (about 2 GiB).
		ActivityManager activityManager =(ActivityManager)SynoriaApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);		
		return (int) memoryInfo.availMem;

	}

	/* encode a 29-char "expire time + id" string into a 31-char checked string */
	private String code(String strSrc) {
		String s;
		// Any input that is not exactly 29 characters yields null.
		if (strSrc.length() != 29) {
			s = null;
		} else {
			int[] arrSrcInt = new int[29];
			int i;
			for (i = 0; i < 29; i++) {
				// Digits map to 6..15 and other chars to c - 'A', so '5' (53) becomes 53 + 23 - 65
				// = 11 and 'C' becomes 2; only '0'-'9' and 'A'-'F' fill 0..15 without overlap,
				// which is why the round trip holds for decimal times and upper-case hex ids.
				if (strSrc.charAt(i) >= '0' && strSrc.charAt(i) <= '9') {
					arrSrcInt[i] = strSrc.charAt(i) + 23 - 65;
				} else {
					arrSrcInt[i] = strSrc.charAt(i) - 65;
				}
			}
			int nValue1 = arrSrcInt[28];
			int nValue2 = arrSrcInt[27];
			int nValue3 = arrSrcInt[26];
			int[] arrResultInt = new int[31];
			int nSum = 0;
			for (i = 0; i < 26; i++) {
				// The first 26 values are mixed with the last three source values and reduced to
				// 0..15; nValue2 is read but not used in the mix.
				arrResultInt[i] = (arrSrcInt[i] + (i + 1) * nValue1 + nValue1 * i * i + nValue3) % 16;
				nSum += arrResultInt[i];
			}
			// The three trailing source values are copied unmixed so decode can recover the mixing
			// parameters from them.
			arrResultInt[28] = arrSrcInt[28];
			arrResultInt[27] = arrSrcInt[27];
			arrResultInt[26] = arrSrcInt[26];
			// The sum of the 26 mixed values is stored as two base-16 digits: a sum of 200 gives
			// 12 at index 29 and 8 at index 30.
			arrResultInt[29] = nSum / 16;
			arrResultInt[30] = nSum % 16;
			for (i = 0; i < 29; i++) {
				// A second pass mixes positions 0-28, including the three copied values, with the
				// checksum digits; only indices 29 and 30 stay raw, so decode can undo this pass
				// first.
				arrResultInt[i] = (arrResultInt[i] + arrResultInt[29] * (i + 2) + arrResultInt[30] * i * i) % 16;
			}
			char[] strChars = new char[31];
			for (i = 0; i < strChars.length; i++) {
				// Each 0..15 value becomes a letter 'A'..'P', so the encoded string contains only
				// those 16 letters.
				strChars[i] = (char) (arrResultInt[i] + 65);
			}
			s = String.valueOf(strChars, 0, 31);
		}
		return s;
	}

	/* reverse of code(), returns null when the checksum does not match */
	private String decode(String strSrc) {
		// Input must be exactly 31 characters, matching code's output; any other length yields
		// null.
		int SRC_LENGTH = 31;
		String s;
		if (strSrc.length() != SRC_LENGTH) {
			s = null;
		} else {
			int[] arrResultInt = new int[SRC_LENGTH];
			int i;
			for (i = 0; i < SRC_LENGTH; i++) {
				arrResultInt[i] = strSrc.charAt(i) - 65;
			}
			// Undoes the second mixing pass of code() using the two raw checksum digits at indices
			// 29 and 30.
			for (i = 0; i < 29; i++) {
				arrResultInt[i] -= arrResultInt[29] * (i + 2) + arrResultInt[30] * i * i;
				// Java's % keeps the sign of a negative left operand, so 16 is added until the
				// value is non-negative before reducing.
				while (arrResultInt[i] < 0) {
					arrResultInt[i] += 16;
				}
				arrResultInt[i] %= 16;
			}
			int nSum = 0;
			for (i = 0; i < 26; i++) {
				nSum += arrResultInt[i];
			}
			SRC_LENGTH -= 2;
			int nValue1 = arrResultInt[28];
			int nValue2 = arrResultInt[27];
			int nValue3 = arrResultInt[26];
			int[] arrSrcInt = new int[SRC_LENGTH];
			// SRC_LENGTH is now 29, so this compares the recomputed sum against indices 29 and 30;
			// any mismatch, such as an edited stored string, returns null.
			if (nSum / 16 == arrResultInt[SRC_LENGTH] && nSum % 16 == arrResultInt[30]) {
				for (i = 0; i < 28; i++) {
					arrSrcInt[i] = arrResultInt[i] - ((i + 1) * nValue1 + nValue1 * i * i + nValue3);
					while (arrSrcInt[i] < 0) {
						arrSrcInt[i] += 16;
					}
					arrSrcInt[i] = arrSrcInt[i] % 16 + 65;
				}
				arrSrcInt[28] = arrResultInt[28] + 65;
				arrSrcInt[27] = arrResultInt[27] + 65;
				arrSrcInt[26] = arrResultInt[26] + 65;
				char[] strChar = new char[SRC_LENGTH];
				for (i = 0; i < strChar.length; i++) {
					// Values 71..80 ('G'..'P') are turned back into digits by subtracting 23, so
					// 'L' (76) becomes '5' (53); 'A'..'F' stay letters.
					if (arrSrcInt[i] >= 71 && arrSrcInt[i] <= 80) {
						strChar[i] = (char) (arrSrcInt[i] - 23);
					} else {
						strChar[i] = (char) arrSrcInt[i];
					}
				}
				s = String.valueOf(strChar, 0, SRC_LENGTH);
			} else {
				s = null;
			}
		}
		return s;
	}

	public void SetCallState(boolean bCalling) {
		// The parameter shadows the field bCalling, so this updates only mIsCalling; the speech
		// checks read the field maintained by TeleListener.
		mIsCalling = bCalling;
	}

	/**
	 * Time of the last GPS save in milliseconds; starting at 0 makes the first valid point save at
	 * once.
	 */
	private static long dwTime = 0;
	public static void SetSaveGPSData(boolean bValidPoint, long ltime,
			double dAltitude, float fSpeed, float fBearing, float fAccuracy,
			double dLat, double dLong, boolean bAGPSLoc, boolean bSupportAGPS,
			int nEdgeID) {
		// Every point goes to the native side; only persistence to the database is throttled.
		SetGPSData(bValidPoint, ltime, dAltitude, fSpeed, fBearing, fAccuracy,
				dLat, dLong, bAGPSLoc, bSupportAGPS, nEdgeID);
		long tmNow = System.currentTimeMillis();

		// Valid points are saved at most once per 60 seconds: with the last save at 100000 ms, a
		// point at 150000 ms is skipped and one at 170000 ms is saved.
		if (bValidPoint && (tmNow - dwTime) > 60000) {
			dwTime = tmNow;
			SynoriaApplication.m_topWnd.JavaSaveLastGPSData();
		}

	}

	public static String DirectSocketFunction(int nOperationType, String strRequest) {
		byte[] bytes = DirectSocketFunctionBytes(nOperationType, strRequest);
		// Bytes are decoded with the platform default charset; a null native result becomes an
		// empty string.
		return bytes == null ? "" : new String(bytes);
	}

	public static String RevertJSONPhotoSequence(String strJSON) {
		byte[] bytes = RevertPhotoSequence(strJSON);
		return bytes == null ? "" : new String(bytes);
	}
	
    public void initNavSystem(final Activity activity, Intent realIntent, boolean isSetJumpClass) {

		// The storage root is set on the calling thread before the worker starts, so code that
		// runs later can already read it.
		CommonApplication.keyDownloadStorageRoot = Utils.getConfig("storageDiskBoobuz");

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The flag is saved before copying, so the POI-type copy is attempted at most once
				// even if it fails partway.
				if (!SettingUtil.getInstance().isCopyPoiType()) {
					SettingUtil.getInstance().setCopyPoiType(true);
					Tools.copyPoiType();
				}
				//getlocalcitylist
				String basePackagePath = Utils.getConfig("storageDiskBoobuz");
				ParseJson.getTotalCity(basePackagePath, SettingUtil.getInstance().getLanguage());

				//get version update info
				Tools.setVersionCode(new SetVersionCodeCallBack() {
					@Override
					public void setVersion(boolean isSuccess) {
						DownloadMapUtils.recoveryDownload();
					}
				});
				Tools.checkAppUpdate();
			}
		}).start();

		// The rest runs on the zorroHandler thread, the same thread JavaProcessTMC and the other
		// posting methods use for native work.
		SynoriaApplication.zorroHandler.post(new Runnable() {
		@Override
		public void run() {
			// Skipped for one package name. On first run (no saved code) the current code is saved
			// and the check receives 0; after an upgrade it receives the previous code, so the
			// check knows which version the downloaded maps came from.
			if (!SynoriaApplication.getInstance().getPackageName().equals("com.synoria.wd.sd"))
			{
				int versionCode = SettingUtil.getInstance().getVersionCode();
				if (versionCode == 0)
				{
					// no version code saved yet
					SettingUtil.getInstance().saveVersionCode(Tools.getVersionCode());
					Tools.checkDownloadedMapVersion(versionCode);
				} else
				{
					int lastVersionCode = SettingUtil.getInstance().getVersionCode();
					int currentVersion = Tools.getVersionCode();
					// for the app has been upgarded
					if (currentVersion!= lastVersionCode)
					{
						SettingUtil.getInstance().saveVersionCode(currentVersion);
						Tools.checkDownloadedMapVersion(lastVersionCode);
					}
				}
			}
			// The data folder is created before HandleInit so the native side finds its data
			// directory; this whole branch is skipped when SetAppVerInfo was never called.
			if (mAppVerInfo != null) {
				Utils.createAFolder(mAppVerInfo.getDataPath());
				HandleInit(mAppVerInfo.getDataPath(),
						mAppVerInfo.getConfigPath());
				Utils.deleteFrenchMap(mAppVerInfo.getDataPath());
			}
				// The main screen is started and the launching activity finished regardless of
				// whether native init ran.
				Intent intent = new Intent(activity, BuzMainActivity.class);
				activity.startActivity(intent);
				activity.finish();

			Tools.initSettingValue();

			// The stored user id is cast to int before it reaches the native side.
			CTopWnd.SetUserId((int) SettingUtil.getInstance().getUserId());
			Tools.setPowerConnection();
			SynoriaApplication.isAlreadyStart = true;

			JumpUtils.jump2OtherPage(activity);
			if (mAppVerInfo != null) {
				SocketServiceImp.resetDBSnapShot();
				SocketServiceImp.resetDbMoment();
				CartUtils.getCartList();
				ExperienceUtils.autoSendExperience();
				SendReviewUtils.resetReview(activity);
				if (Utils.isWifiOk()) {
					StaticRecordLogic.getInstance().sendAllRecords();
				}

				long downloadMapSize = SettingUtil.getInstance().getDownloadMapSize();
				float downloadMb = UnitConvert.getDownloadMb(downloadMapSize);
				long now = System.currentTimeMillis();
				long sendDownloadSizeTime = SettingUtil.getInstance().getSendDownloadSizeTime();
				// Whole days since the last send, truncated: 36 hours gives 1 and keeps the
				// counter, 50 hours gives 2 and resets it to 0 with a new timestamp.
				long day = (now - sendDownloadSizeTime)/(1000*60*60*24);
				if (downloadMb != 0 && day > 1){
					SettingUtil.getInstance().saveDownloadMapSize(0);
					SettingUtil.getInstance().putSendDownloadSizeTime(now);
				}

				// The init flag is raised before the expiry sync.
				Constant.bInitNavSystem = true;
				MapPurchaseLogic.getInstance().syncExpireTime();

				// pre load brand poi type list to native
				GetBrandPoiTypes();

				// delete filterbean table's data
				if (SettingUtil.getInstance().getIsDelFilterBean()) {
					FriendMomentOperDb.getInstance().deleteDbFilterbean();
					SettingUtil.getInstance().setIsDelFilterBean(false);
				}
				// The chat connection starts after the profile request whether it succeeds or
				// fails; the request is made only when loginSuccess() is positive.
				if(SettingUtil.getInstance().loginSuccess() > 0) {
					HttpServicesImp.getInstance().getMyselfInfoById(
							SettingUtil.getInstance().getUserId(),
							new HttpServicesImp.HttpRequestCallBack() {
								@Override
								public void onSuccess(String result, boolean isSuccess) {
									XmppTools.startChatConnected();
								}
								@Override
								public void onFailure(HttpException e, String message) {
									XmppTools.startChatConnected();
								}
							});
				}

				LocationService.actionStart();//启动定位服务

				AppStatusService.actionStart();//启动app状态监听服务
				// restore the map state last shared by another app
				AppSharePositionBean lastShareBean = AppShareLastStatusTool.getLastStatus();
				// Restores the map state another app left behind, but only for position style 2
				// and only if this package has not already applied it.
				if (lastShareBean != null && !"com.synoria.buz".equals(lastShareBean.getLastPackageName())){
					if (lastShareBean.getLastPosStyle() == 2){
						SetPosStyle(2);
						SetPosition(lastShareBean.getLastPoint().x, lastShareBean.getLastPoint().y);
						SetMode(lastShareBean.getLastMapMode());	//地图模式
						SetAngle(lastShareBean.getLastAngle());			//地图角度
						SetLevel(lastShareBean.getLastZoomLevel());			//地图比例尺
						MapLogic.refreshMap();
						// Writing this package's name back marks the shared state as consumed, so
						// it is applied once.
						lastShareBean.setLastPackageName("com.synoria.buz");
						AppShareLastStatusTool.saveLastStatus(lastShareBean);
					}
				}
			}
        }});
    }
    
    public void unInitNavSystem()
    {
		if (SynoriaApplication.zorroHandler != null)
		{
			// postAtFrontOfQueue runs teardown before any pending work on that thread; after
			// HandleUnInit the looper is quit and the process exits, so nothing queued afterwards
			// runs.
			SynoriaApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() 
				{
					m_GalratorTTS.UnInitLTTS();
					
					HandleUnInit();
					
					if (SynoriaApplication.msgloopthread != null)
					{	 		
						SynoriaApplication.msgloopthread.getLooper().quit();					
					}
					
					System.exit(0);			
				}
			});		
		}	
    }

	private long lastTime;
	public void JavaUpdate(int left) {
		if(SynoriaApplication.isMap&&!SynoriaApplication.mGLSurfaceview.isPause){
			// Synchronous rendering is forced only once, after the GL view was recreated and
			// before the renderer reports its surface created; otherwise the call just logs.
			if(SynoriaApplication.mGLSurfaceview.isViewReCreate&&SynoriaApplication.mGLSurfaceview.m_renderer.m_bFirst&&!SynoriaApplication.mGLSurfaceview.m_renderer.m_isCreated){
				SynoriaApplication.mGLSurfaceview.m_renderer.isSysn=true;
				Debuglog.i("Taggg", "JavaUpdate,issync="+SynoriaApplication.mGLSurfaceview.m_renderer.isSysn);
				SynoriaApplication.mGLSurfaceview.m_renderer.bRendering=true;
				SynoriaApplication.mGLSurfaceview.m_renderer.isCorrect=false;
				SynoriaApplication.mGLSurfaceview.requestRender();
				lastTime = DateUtils.getCurrTime();
				// Busy-waits on the calling thread until the renderer clears bRendering; after
				// 5000 ms the loop clears it itself, leaving isCorrect false.
				while (SynoriaApplication.mGLSurfaceview.m_renderer.bRendering) {
					long currTime = DateUtils.getCurrTime();
					if(currTime-lastTime>5000){
						SynoriaApplication.mGLSurfaceview.m_renderer.bRendering = false;
					}
				}
				// A render that did not confirm success, including a timeout, broadcasts
				// "re_runn_surface" so the surface can be rebuilt.
				if(!SynoriaApplication.mGLSurfaceview.m_renderer.isCorrect){
					Intent intent = new Intent();
					intent.setAction("re_runn_surface");
					SynoriaApplication.getInstance().sendBroadcast(intent);
				}
			}else {
				Debuglog.i("Taggg", "JavaUpdate,noRefresh");
			}
		}else {
			Debuglog.i("Taggg", "isMap=="+SynoriaApplication.isMap);
		}
	}

	/* update multi aspect map(ex. textview icons etc.)*/
	public void JavaMultiUpdate()
	{
		MapLogic.refreshMap();
	}    
	
    /* process TMC info  */
    public void JavaProcessTMC(final int nMsgID) {
    	// Posting to zorroHandler moves the native call from the caller's thread onto the handler
    	// thread; the same holds for the SHP and GPRS variants below.
    	SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
		        ProcessTMCData(nMsgID);
			}		
		});
    }

    /* process dangerous forecast message */
    public void JavaProcessSHP(final int edgeid, final byte dir) {
    	SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
		        ProcessSHPData(edgeid, dir);
			}		
		});
    } 
    
    /* process signal_strength changed message */
    public void JavaProcessGPRS(final int nMsgType) {
    	SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
		        ProcessGPRSData(nMsgType);
			}		
		});
    }
    
    /* add miles for the current user */
    public void JavaAddMiles(final int nMileValue , final int nMileType)
    {
    	// Miles are credited to the user id currently stored in SettingUtil.
    	MileRule.addMiles(nMileValue, nMileType, SynoriaApplication.getInstance(), SettingUtil.getInstance().getUserId());
    }
    
    public void JavaProcessComment() {
    	
    }
  
    /* scroll view size modification */
    public void SetScreenSize(int w ,int h)
    {
		Debuglog.i(TAG, "SetScreenSize"+w +"  "+h);
		// Forwards the new view size straight to the native side on the calling thread.
		HandleOnSize(w,h);
    }

    /**
     * Called from initNavSystem on the zorroHandler thread after the data folder exists;
     * HandleUnInit is its counterpart in unInitNavSystem.
     */
    native private void HandleInit(String strDataPath, String strConfigPath); 
    
    native private void HandleUnInit(); 
    
    native public void HandleOnSize(final int nWidth, final int nHeight); 
    
    public native void ProcessTMCData(int nMsgID); 

    public native void ProcessSHPData(int edgeid, byte dir); 
    
    public native void ProcessGPRSData(int nMsgType); 
    
    /**
     * Native callback for purchase outcomes using the PURCHASE_RESULT_* codes and the product id
     * from JavaBuyProduct.
     */
    native public void OnBuyPremiumResult(int nResult, int nSKUType); 
    
    public void QuitApplication() {
    	// GPS is saved before unInitNavSystem because that call posts a task that exits the
    	// process.
    	SynoriaApplication.isGlOnDestory = true;
    	SynoriaApplication.isGlOnCreate = true;
		Tools.closeTrackServise();
		SynoriaApplication.m_topWnd.JavaSaveLastGPSData();
		unInitNavSystem();
    }

	public String JavaGetStringPinyin(String src)
	{
		return Tools.getPinYin(src);
	}
	
    public String JavaGetStringbyName(String StringName) {
    	String strName = "";
		try {
			// Android resource names cannot start with a digit, so names like "3d_view" are looked
			// up as "s3d_view".
			for (int i = 0; i < 10; i++) {
				String strStarString = "" + i;
				if (StringName.startsWith(strStarString)) {
					StringName = "s" + StringName;
					break;
				}
			}
			Context ctx = SynoriaApplication.getInstance();
			Resources resources = ctx.getResources();
			int id = resources.getIdentifier(StringName, "string",
					ctx.getPackageName());
			// When no resource matches, the possibly prefixed name itself is returned; any
			// exception gives an empty string.
			if (id == 0) {
				strName = StringName;
			} else {	
				strName = resources.getString(id);
			}
		} catch (Exception e) {

		}
		return strName;
	}
    
    public String JavaGetStringbyNameLanguage(String StringName, int nLanguage) {
		// nLanguage is ignored; the string comes from the current app locale.
		return JavaGetStringbyName(StringName);

    }

    public String[] JavaGetMultiString(final String[] StringNames, final int nLanguage) {
    	// Null or empty input returns an empty array without touching the UI thread.
    	String[] values = new String[] { };
    	if(StringNames == null || StringNames.length == 0)
    		return values;
			int nLength = StringNames.length;
			values = new String[nLength];
			final String[] filledValues = values;
			// Resources are read on the top activity's UI thread while the locale is switched
			// temporarily; the calling thread must be a different one, since it spins below until
			// that runnable finishes.
			Activity activity = ActivityUtils.getTopActivity();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

			Locale locale = Locale.ENGLISH;
			// Language id 4 selects zh-CN, 10 selects fr-FR, any other id falls back to English.
			switch (nLanguage)
			{//LanguageIds
			case 4:
				locale = new Locale("zh", "CN");
				break;
			case 10:
				locale = new Locale("fr", "FR");
				break;
			}
			Tools.resetLocale(locale);
			for (int i = 0;i<StringNames.length;i++)
			{
				try {
					String StringName = StringNames[i];
					for (int n = 0; n < 10; n++) {
						String strStarString = "" + n;
						if (StringName.startsWith(strStarString)) {
							StringName = "s" + StringName;
							break;
						}
					}
					Context ctx = SynoriaApplication.getInstance();
					Resources resources = ctx.getResources();
					int id = resources.getIdentifier(StringName, "string",
							ctx.getPackageName());
					if (id == 0) {
						// Unlike JavaGetStringbyName, a missing name yields an empty string; every
						// slot is assigned on every path, which the wait below depends on.
						filledValues[i] = "";
					} else {
							filledValues[i] = SynoriaApplication.getInstance().getString(id);
					}
				} catch (Exception e) {
					filledValues[i] = "";
				}
			}
			// The app's own locale is restored after the batch so other screens keep their
			// language.
			Tools.resetLocale(Tools.getAppLocale());
				}});

			// wait until the UI thread has filled the last entry
			while(values[nLength-1]==null){
				try {
					Thread.sleep(0);
				}catch (Exception ex){

				}
			}

    	return values;
    }
    
    /* set unit in map view */
    public void JavaSetUnitByMap(int nUnit)
    {
		// Passes the unit chosen on the map to the application object.
		SynoriaApplication.getInstance().setUnit(nUnit);
    }       
    
    public native void SetCompassAngle(final int angle); 
    public native void SetRealDPI(final int dpi); 
    
    /* read gps_info table's data */    
    public void JavaAskForLastGPSData() {
		// Rows are keyed by package name; when none exists, a default record is built so the
		// native side always receives an object.
		String mapName = mAppVerInfo.getPackageName();

		GPSDataDef lastData = OperDb.getInstance().getGPSDataDef(mapName);
		if (lastData == null) {
			lastData = new GPSDataDef(1, false, 0, 0, 0, 0, 0, 0, false,
					false, 0, false, 0, mapName);
		}
		CTopWnd.SetLastGPS(lastData);
	}
    
    /* save valid gpsdaa into gps info table */
    public void JavaSaveLastGPSData()
    {
		// Nothing is saved when the native side has no last fix or SetAppVerInfo has not run.
		GPSDataDef lastdata = CTopWnd.GetLastGPS();
		if ( lastdata != null && mAppVerInfo != null)
		{
			lastdata.setMapName(mAppVerInfo.getPackageName());
			OperDb.getInstance().saveGpsData(lastdata);

		}
    }
    
    public int JavaGetNetworkStatus()
    {
    	// Wi-Fi is checked first, so a device with both Wi-Fi and mobile data reports 1; 2 means
    	// some other network, 0 means none.
    	if(Utils.isWifiOk())
    	{
    		return 1;
    	}
    	else if(Utils.isNetworkOK(SynoriaApplication.getInstance()))
    	{
    		return 2;
    	}
    	else
    	{
    		return 0;
    	}
    }
    
    /* set day and night switching time, in minutes */
    public void JavaSetDayNightTime(int nDayMinute, int nNightMinute)
    {
    	// Any scheduled theme alarm is cancelled before the new minute values are stored.
    	ThemeChangeLogic.cancelThemeAlarm();
    	
		SynoriaApplication.dayTime = nDayMinute;
		SynoriaApplication.nightTime = nNightMinute;
    }

	public void JavaAskAvoidHW(String sentence) {
		// The dialog is shown on whatever activity is on top at the time of the call.
		DialogShowLogic.showAskAvoidDialog(ActivityUtils.getTopActivity(), "synoria", sentence);
	}

	public void JavaOnNewShiftedPos(float fx, float fy, float fHeading, boolean bAGPS, int nCountryId, int nCityId) {
		// Altitude is always passed as 0.0 and the last flag as false.
		PositionLogic.SendMyShiftPosition(fx, fy, 0.0f, fHeading, bAGPS, nCountryId, nCityId, false);
	}

	public static void SetNaviModeAndIcon(int nMode) {
		// Mode 6 enables path option 301 and disables 302-304 under key 5. Mode 4 restores each
		// saved public-transport choice; the other modes leave path options untouched.
		if (nMode == 6) {
			SetPathOption(5, 301, 1);
			SetPathOption(5, 302, 0);
			SetPathOption(5, 303, 0);
			SetPathOption(5, 304, 0);
		} else if (nMode == 4) {
			// restore the saved public transport path options
			for (int i = 0; i < Constant.PATHOPT_PUB_SAVE_NAME.length; i++) {
				// The saved value is an index into PATHOPT_PUB_ARRNAME[i]; if none was saved,
				// PATHOPT_PUB_DEFAULT[i] supplies it.
				int pos = SettingUtil.getInstance().getRoutePlanOption(Constant.PATHOPT_PUB_SAVE_NAME[i],
						Constant.PATHOPT_PUB_DEFAULT[i]);
				SetPathOption(5, Constant.PATHOPT_PUB_NAME[i], Constant.PATHOPT_PUB_ARRNAME[i][pos]);
			}
		}
		// Path options are set before the mode switch; mode 9 then shows nearby taxis and every
		// other mode hides all icons.
		SetNaviMode(nMode);
		if (9 == nMode) {
			PositionLogic.showTaxiAround();
		} else {
			PositionLogic.hideAllIconOnMap();
		}
		// Preference ids 1 and 8 are kept in step with the saved states: 1 is off only in mode 6,
		// 8 is on only in mode 9.
		if (6 != nMode) {
			SettingUtil.getInstance().saveRoadShowState(true);
			setPrefValue(1, 1, false);
		} else {
			SettingUtil.getInstance().saveRoadShowState(false);
			setPrefValue(1, 0, false);
		}
		if (9 == nMode) {
			SettingUtil.getInstance().saveTaxiPathTvbState(true);
			setPrefValue(8, 1, false);
		} else {
			SettingUtil.getInstance().saveTaxiPathTvbState(false);
			setPrefValue(8, 0, false);
		}
	}

	/* read an online map grid from db and request a newer one when needed */
	public static GridData GetDataFlow(final int x, final int y, final int z, int version) {
		// Returns the cached grid for (x, y, z) at once, or null when none is stored. When version
		// is 0 it may also start a download, and fresh data reaches native code later through
		// onNewGetDataFlow.
		GridData gridData = null;
		int dbVersion = 0;
		int mapDataUpdateVersion = 0;
		try {
			Onlinemap onlinemap = OnlineMapDbUtilDao.getDb(SynoriaApplication.getInstance()).findFirst(Selector.from(Onlinemap.class).where("x","=",x).and("y","=",y).and("z","=",z));
			if(onlinemap!=null){
				dbVersion = onlinemap.getV();
				byte[] data = onlinemap.getMapData();
				mapDataUpdateVersion = onlinemap.getUpdateVersion();
				gridData = new GridData();
				gridData.version = dbVersion;
				gridData.data = data;
				if(data!=null){
					gridData.length = data.length;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Only a call with version 0 can trigger a download; a grid is fetched when none is stored
		// (dbVersion 0) or its update version is older than the last one recorded.
		if(version == 0 ) {
			int lastUpdateVersion = 0;
			OnlineMapUpdateViersion onlineMapUpdateViersion = OnlineMapOperDb.getInstance().getLastUpdateVirsion(SynoriaApplication.getInstance());
			if (onlineMapUpdateViersion != null) {
				lastUpdateVersion = onlineMapUpdateViersion.getUpdateVersion();
			}
			if (dbVersion == 0 || mapDataUpdateVersion < lastUpdateVersion) {
				try {
					OnlineMapLogic.getInstance().asyncGetOnlineMapGrid(dbVersion, "" + z, x, y, new OnlineMapLogic.OnlineMapDataCallback() {
						@Override
						public void onSuccess(Object result) {
							if (result != null) {
								byte[] data = (byte[]) result;

								byte[] codeByte = new byte[4];
								// The reply starts with a 4-byte status code; codes 1 to 3 are
								// handled and anything else is ignored.
								System.arraycopy(data, 0, codeByte, 0, 4);
								int code = CommonUtils.bytesToInt(codeByte);
								if (code == 1) {
									byte[] uvByte = new byte[4];
									System.arraycopy(data, 4, uvByte, 0, 4);
									int uv = CommonUtils.bytesToInt(uvByte);
									byte[] mapVBytes = new byte[4];
									System.arraycopy(data, 8, mapVBytes, 0, 4);
									final int mapV = CommonUtils.bytesToInt(mapVBytes);
									// For code 1, bytes 4-7 hold the update version and 8-11 the
									// map version, and the rest is grid content: a 100-byte reply
									// yields 88 content bytes.
									final byte[] content = new byte[data.length - 12];
									System.arraycopy(data, 12, content, 0, data.length - 12);

									Onlinemap saveOnlineMap = new Onlinemap();
									saveOnlineMap.setMapData(content);
									saveOnlineMap.setV(mapV);
									saveOnlineMap.setUpdateVersion(uv);
									saveOnlineMap.setX(x);
									saveOnlineMap.setY(y);
									saveOnlineMap.setZ("" + z);
									OnlineMapOperDb.getInstance().saveOrUpdate(SynoriaApplication.getInstance(), saveOnlineMap);
									OnlineMapOperDb.getInstance().saveOrUpdateUpdateVersion(SynoriaApplication.getInstance(), uv);

									// The grid is stored first, then native code is notified on
									// the zorroHandler thread, so a following GetDataFlow call
									// finds the new data.
									SynoriaApplication.zorroHandler.post(new Runnable() {
										@Override
										public void run() {
											onNewGetDataFlow(x, y, z, mapV);
										}
									});

								} else if (code == 2) {
									byte[] uvByte = new byte[4];
									System.arraycopy(data, 4, uvByte, 0, 4);
									int uv = CommonUtils.bytesToInt(uvByte);

									Onlinemap saveOnlineMap = new Onlinemap();
									saveOnlineMap.setUpdateVersion(uv);
									saveOnlineMap.setX(x);
									saveOnlineMap.setY(y);
									saveOnlineMap.setZ("" + z);

									OnlineMapOperDb.getInstance().saveOrUpdate(SynoriaApplication.getInstance(), saveOnlineMap);
									OnlineMapOperDb.getInstance().saveOrUpdateUpdateVersion(SynoriaApplication.getInstance(), uv);
								} else if (code == 3) {
									byte[] uvByte = new byte[4];
									System.arraycopy(data, 4, uvByte, 0, 4);
									int uv = CommonUtils.bytesToInt(uvByte);

									Onlinemap saveOnlineMap = new Onlinemap();
									saveOnlineMap.setUpdateVersion(uv);
									saveOnlineMap.setX(x);
									saveOnlineMap.setY(y);
									saveOnlineMap.setZ("" + z);

									OnlineMapOperDb.getInstance().modifyUpdateVersion(SynoriaApplication.getInstance(), saveOnlineMap);
									OnlineMapOperDb.getInstance().saveOrUpdateUpdateVersion(SynoriaApplication.getInstance(), uv);
								}
							}
						}

						// Failed downloads are dropped silently; a later call with version 0 tries
						// again because the stored versions are unchanged.
						@Override
						public void onFailure(Exception error, String msg) {
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return gridData;
	}

	public static String GetLandMarkFile(final int packageId, final int adminId, final String zipName){
		Landmark landmark = null;
		try {
			landmark = OnlineMapDbUtilDao.getDb(SynoriaApplication.getInstance()).findFirst(Selector.from(Landmark.class).where("version", "=", packageId).and("adminId", "=", adminId).and("objName", "=", zipName));
			String filePath = "";
			if(landmark!=null){
				filePath = landmark.getNativeFilePath();
			}
			// A stored non-empty path is returned at once; otherwise the method starts a download
			// and returns null, and the path arrives later through onLandMarkFileLoaded.
			if(!TextUtils.isEmpty(filePath)){
				return filePath;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		final String landMarkDir = "/landmark";
		// Files go under external storage in a folder per package id and admin id.
		final String desPath = Environment.getExternalStorageDirectory().getPath()+"/synoria"+landMarkDir+"/"+packageId+"/"+adminId;
		String url = "http://resources.example"+landMarkDir+"/"+packageId+"/"+adminId+"/"+zipName+".ldk";
		OkHttpclientManager.downloadAsyn(url, desPath, new OkHttpclientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				Debuglog.i("dd","ee="+e.getMessage());
			}

			@Override
			public void onResponse(String response) {
				try {
					File zip = new File(response);
					final String filePath = desPath + "/"+zipName+"/";
					// An archive whose entries would resolve outside the target folder is deleted
					// without extracting or recording anything.
					if (!isZipInsideDir(zip, filePath)) {
						if (zip.exists()) zip.delete();
						return;
					}
					FileUtil.unZipFiles(zip, filePath);
					if (zip.exists()) zip.delete();
					// A record is saved after extraction so later calls return this path without
					// downloading again.
					Landmark saveLandmark = new Landmark();
					saveLandmark.setVersion(packageId);
					saveLandmark.setAdminId(adminId);
					saveLandmark.setObjName(zipName);
					saveLandmark.setNativeFilePath(filePath);
					try {
						OnlineMapDbUtilDao.getDb(SynoriaApplication.getInstance()).save(saveLandmark);
					} catch (DbException e) {
						e.printStackTrace();
					}

					onLandMarkFileLoaded(packageId,adminId,zipName,filePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		return null;
	}

	private static boolean isZipInsideDir(File zip, String destDir) throws IOException {
		// The separator is added on both sides so "/a/b" is not taken as inside "/a/bc", and an
		// entry resolving to the folder itself still passes.
		String base = new File(destDir).getCanonicalPath() + File.separator;
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				String target = new File(destDir, entries.nextElement().getName()).getCanonicalPath();
				// getCanonicalPath resolves "..", so an entry named "../x" lands outside the base
				// and fails the check.
				if (!(target + File.separator).startsWith(base)) {
					return false;
				}
			}
		} finally {
			zipFile.close();
		}
		return true;
	}

	public native static void SetCenterRatio(float x, float y);

	public native static void addWaypoint();

	public native static void Apply();

	public native static void AddRemovePackage(int package_id, boolean bSend);

	public native static void ClearBoobuzIcon();

	public native static void ClearBoobuzIconInRect(float x, float y, float r);

	public native static void ClearPathOnMap();

	public native static void ClearRoutePlanPath();

	public native static void ClearSubwayPath();

	public native static void CopyFromNavigationPath();

	public native static void ExitNaviSimu(boolean isRouting);

	public native static void FillMapOverlayElements(SMapEleBean elements[]);

	/*拖动地图区域地址信息*/
	public native static String GetAddressByPosition(float fX, float fY);

	public native static String GetAddressDBstr(int country,float fX, float fY);
	
	public native static String GetAddressFromDBstr(String address);
	
	public native static String GetAddressFromDBstrWithPos(String strLandmark, float fX, float fY);

	public native static AdminInfo[] GetAdminLevels();

	public native static RecomPOILoadResult GetRecommendPOIsByTypeWithSortFilter(int poiType, int filterType,
																				 int sortType, int equalPrice,  int groupNumber, int nPageIndex, int nPageSize);

	public native static RecommendPOIBean[] GetTripsByPageType(float fX, float fY, int pageType);

	public native static void SetPriorityLandmark(String szLandmark);

	public native static RecommendPOIBean[] GetOfflinePhotos(float range);

	public native static float GetLevel();

	/*根据范围和类型获取POI*/
	public native static RecommendPOIBean[] GetPOINearbyInfo(final int poiType,final float fX, final float fY, final int nRange);

	public native static BrandInfoBean[] GetBrandTypeByPoiType(int poiType);

	public native static MPoint[] GetMapRect();

	public native static void SetBrandShowType(int poiType, int showtype);

	public native static int GetMode();

	public native static SearchResultItem[] GetNearbyPoiByType(int poiType, float range);

	public native static MPoint GetPosition();

	public native static RecommendPOIBean[] GetBriefRecommendPOIsByType(int nType);

	public native static RecommendPOIBean[] GetRecommendPOIsByType(int poiType, float fX, float fY, float range);

	public native static RecommendPOIBean[] GetRecommendPOIsByTypeSorted(int poiType, int filterType, int sortType, int nPagerIndex, int nPageSize);

	public native static int[] GetTopSponsorPoiType();

	public native static TourPOIItem[] GetTourPoiByCategory(int poiType);

	public native static String GetTourIntro();

	public native static String GetSubTourIntro(int poiType);


	public native static TourRouteItem[] GetTourRoutes();

	public native static String GetTourRouteDetail(int poiType);


	public native static int GetNextPtType();

	public native static void HandleSimuTimer();

	public native static void ShowRoadViewByIndex(int index);

	public native static PublicRouteBean[] GetPublicRoutes();
	
	public native static void SetPublicRouteByIndex(int index);
	
	/**
	 * initNavSystem passes the stored user id, cast to int, here.
	 */
	public static native void SetUserId(int user_id);

	public native static void SetAngle(float angle);

	public native static void SetBoobuzFollowed(int follow_userid,boolean bFlag);

	public native static void OnMapEndPanning();

	public native static void OnMapEndRotating();

	public static native void OnMapGlViewSizeChanged(int x, int y,
			int nWidth, int nHeight);


	public native static void OnMapMoveTo(float fX, float fY);

	public native static void OnMapPan(float orientation);

	public static native void OnMapRotating(float dAngle);

	public native static void OnMapScroll(float fScale,
			float fMoveRadius, int nAngle);

	public native static void OnMapStartPanning();

	public native static void OnMapStartRotating(float fAngle);

	public native static void OnMapStartScroll(int x, int y);

	public native static void OnMapStartZooming(float aspect);

	public native static void OnMapViewStyleChanged(int style);

	/*缩放级别*/
	public native static void OnMapZoom(float level);

	public native static void OnMapEndZoom();

	public native static void OnNaviPublicMode(int mode);

	public native static void OnNaviSimu(boolean bPause,
			boolean bOpenCamera);

	public native static void ProcessSubwayClickForRoutePlan(int pt_index, int key);

	public native static void ProcessSubwayClickForRoutePlanById(int pt_id, int key);

	public native static void ReCalculateAvoidTMC();

	public native static void RemoveAllFlags();

	/**
	 * Wrapped by RevertJSONPhotoSequence, which turns a null result into an empty string.
	 */
	public native static byte[] RevertPhotoSequence(String JsonDataPos);

	/**
	 * JavaAskForLastGPSData passes either the stored record or a default one, so the argument is
	 * never null from that path.
	 */
	public native static void SetLastGPS(GPSDataDef gr);

	/* path info */
	public native static void SetPathStartTime(long time);
	
	public native static void ShowMultiPOIonMap(PoiIdPosBean infoAll[],boolean bMoveCenter, boolean bRouteOnMap);

	public native static void ShowNavigationPath();

	public native static void ShowPickingTaxiOnMap(float longitude, float latitude);

	public native static void ShowDestinationMap();

	public native static void StopChatShareLocation(long otherId);

	public native static CommUseAddrBean GetCarPositionInfo();

	public native static void DisableSubway();

	public native static SubwayCityItemBean EnableSubwayByCityId(int cityId);

	public native static int GetCityIdByPosition(float longitude, float latitude);

	public native static SubwayCityItemBean[] GetSubwayCities();

	public native static SubwayGuidanceInfo GetSubwayGuidanceInfo(boolean bDestination);

	public native static SubwayStationItemBean[] GetSubwayStations();

	public native static boolean IsSubwayAvailable();

	public native static boolean IsSubwayEnabled();

	public native static void SubwayMapRecenter();

	public native static void ShowTourOnMap(int tourId);

	public native static NavStatisticBean GetNavStatistic();

	public native static void ResetNavStatistic();

	public native static NavRealTimeInfoBean GetNavRealTimeInfo();

	/**
	 * Called by SetNaviModeAndIcon after the path options for the new mode have been set.
	 */
	public native static void SetNaviMode(int mode);

	public native static void SetTaxiIcon(MrIconBean taxis[]);

	public native static void SetDemoTaxiIcon(MrIconBean taxis[]);

	public native static void SetCarType(int nType);

	public native static boolean IsTaxiAvailable();

	public native static int GetOnLinePoiId(int temp_poi_id);

	public native static int ClearOnlinePOIByType(int poi_type);

	
	public native static int AddOnlinePOIs(MapPOI places[]);
	public native static int GetCurrentPathIndex();

	public native static boolean IsDepartureSet();

	public native static boolean IsDepDestSet();

	public native static SearchResultItem[] CrossRoadSearch(int junctionIndex, boolean bOnlyCurrentFile);

	public native static SearchResultItem InputHouseNum(int first);

	public native static boolean IsPathCalcSupported(float longitude, float latitude);

	public native static RoadbookInfoBean[] GetRoadbookInfo();

	public native static PublicRoadbookBean[] GetPublicRoadbook();

	public native static PublicRoadbookBean[] GetPublicRoadbookByIndex(int index);

	public native static PoiPriceBean GetAttractionPriceByPoiId(int poi_id);

	public native static StaticPOIInfo GetStaticInfoByPoiID(int nPoiId);
	public native static POIDetailInfoBean GetPoiDetailById(int poi_id, float x, float y, long ori_id, int poi_type, long duration, int navi_mode);

	public native static String GetHouseNumRange(int edge_id, boolean bOdd);

	public native static int GetPoiIDByStaticInfo(StaticPOIInfo staticPOIInfo);

	public native static void SetSearchCenter(float x, float y);

	public native static void ModifyMyselfBoobuz(long nPackageId, int modifyItemType);

	public native static void ReduceBoobuzIconBeforeAdd();

	public native static boolean IsShowLocalAddressBtn();
	public native static boolean IsLandmarkRendered(String landmarkName);
	public native static SearchResultItem[] ComplementarySearch(String szKey, boolean bOnline, int nEnginType, boolean bOnlyCurrentFile);

	public native static SearchResultItem[] SecondPageSearch(int nStartIndex, boolean bOnline);
	public native static SearchResultItem[] SearchMore(String szKey, int origin, boolean bOnline, boolean bOnlyCurrentFile);

	public native static void StopSearch();

	public native static String GetNewTravelbookById(int id);

	public native static void ResetSearchState();

	public native static void ShowTripOnMap(int[] poi_ids);

	public native static boolean DeleteRoadBookItem(int poiId);

	public native static void swapWaypoint(int from, int to);

	public native static void deleteWaypoint(int index);

	public native static void OnMapEndScroll(int moveX, int moveY, int bPosition);

	public native static SearchResultItem[] GetNearbyBrandByType(int type, int brandType, float range);

	public native static void SetDayNight(boolean isDay, boolean bChangePoi);

	public native static SearchResultItem[] SelectMapPoint(int x, int y);

	public native static void SetupGraphics(int style, int nWidth, int nHeight, int time);

	public static native SearchResultItem[] SelectMapStreetPoint(int x, int y, boolean bStreet);

	public native static void OnClick(int x, int y);

	public native static void OnDoubleClick(int x, int y);

	public native static boolean EnableOtherMap(int mapId);

	/**
	 * SetNaviModeAndIcon sets ids 1 and 8 to 0 or 1 with bAdd false.
	 */
	public native static void setPrefValue(int nId, int nValue, boolean bAdd);

	/**
	 * Called after a downloaded grid has been saved, with the map version read from the reply.
	 */
	public native static void onNewGetDataFlow(int x, int y, int z, int version);

	/**
	 * Called after extraction and saving, with the folder the archive was unpacked into.
	 */
	public native static void onLandMarkFileLoaded(int packageId,int adminId,String zipName,String filePath);

	public native static void SetTheme(int isTwoD);
	
	public native static void ShowRouteplanPathOnMap();

	public native static void SetLevelCenterForRouteplan();

	public native static boolean ProcessClickForRoutePlan(int key, float x, float y, int type);
	
	public native static boolean ReCalculatePath();
	
	public native static void SetRecalculateAllowed(boolean atuoStart);

	public native static void SetPowerConnect(boolean bPowerConnect);

	/**
	 * Used by SetNaviModeAndIcon with key 5 to switch individual path options on or off.
	 */
	public native static void SetPathOption(int key, int value_id, int enable);
	
	public native static String[] GetRoutePlanList();

	public native static String[] GetTaxiRoutePlanList();
	
	public native static String GetPathDescription();
	
	public native static int  GetPathDistance();

	public native static int GetPathTime();
	
	public native static GuidanceInfoBean GetGuidanceInfo();

	public native static void ResetChartInfo(boolean isBoubz);

	public native static ChartDataBean GetChartInfo(boolean isBoubz);

	public native static void SendItemByType(int nType,int nItem);
	

	public native static void SetPoiShowType(int poiType);
	
	public native static byte[] GetPoiTTSIntroById(int nType);
	
	public native static int[] GetPoiTypesByCategory(int type);
	
	public native static int[] GetPoiTypeVisitMost();
	
	public native static SearchResultItem[] ListPoiTypeByCategory(int poiType, boolean topPoi);
	
	public native static String GetPoliceNumByCarPosition();
	
	public native static String GetCountryISO3CodeByCarPosition();

	public native static int GetCountryLongIDByCarPosition();
	
	public native static float GetCarAngle();

	public native static MPoint GetCarPosition();
	
	public native static void SetMode(int nMode);
	
	public native static void SetFlagPosition(int nIndex, float x, float y);
	
	public native static void SetFlagValid(int nIndex, boolean bValid);
	
	/**
	 * Used with SetPosition, SetMode, SetAngle and SetLevel in initNavSystem to restore a shared
	 * map state; style 2 comes first there.
	 */
	public native static void SetPosStyle(int Style);
	
	public native static void SetPosition(float x, float y);

	public native static IndoorMapBean GetIndoorMapBymapCenter();

	public native static void SetIndoorMapFloor(int indoorMapID,int indoorMapFloor);

	public native static void SetCurAdmin(float x, float y);

	public native static boolean hasValidPathForItinerary();

	public native static boolean HasResultInLastSearch();

	public native static void releaseOpenGL();

	public native static void ExitChatShareLocation();

	public native static void EnterChatShareLocation();

	public native static int AddSocialInfos(WazeObj infos[], boolean bFlag);

	public native static int AddWorldSnapshot(WazeObj snapshots[]);

	public native static void AnswerAvoidHW(boolean bAvoid);

	public native static boolean CalculatePath(float x, float y, int naviMode, int option);

	public native static boolean CalculatePathToProvinceCenter();

	/**
	 * Wrapped by DirectSocketFunction, which decodes the bytes with the default charset.
	 */
	public native static byte[] DirectSocketFunctionBytes(int nOperationType, String strRequest);

	public native static boolean EnableSubway();

	public native static float GetAngle();

	public native static SearchResultItem GetBoobuzInfoByUserId(long userId);

	/**
	 * initNavSystem calls this once to preload the types into native code and discards the
	 * returned array.
	 */
	public native static BrandPoiTypes[] GetBrandPoiTypes();

	public native static int GetCategoryInfoPoiTypes(int category, boolean bFlag);

	public native static String GetCityNameByPosition(float x, float y);

	public native static MPoint GetDeparturePt();

	public native static MPoint GetDestinationPt();

	public native static String GetECabAddressByPosition(int type, float x, float y);

	public native static int GetExpireDays();

	/**
	 * JavaSaveLastGPSData and QuitApplication read the last fix through this; a null result means
	 * nothing is saved.
	 */
	public native static GPSDataDef GetLastGPS();

	public native static float GetLastNearbySearchRange();

	public native static LikeDisLikeBean GetLikeDisLikeNum(int id);

	public native static int GetMapCenterPackageId();

	public native static NewTripBean GetNewTripById(long id);

	public native static long GetOriIDByPoiID(int poiId);

	public native static MPoint GetPackageCenterPt(int packageId);

	public native static int GetPackageIdByPt(float x, float y);

	public native static MapPackageInfoBean[] GetPackageInfoList();

	public native static int GetPackageZoomLevel(int packageId);

	public native static int GetPoiIDByOriID(long oriId);

	public native static int GetPoiIdByOnLineId(int onlineId);

	public native static String GetPoiNameById(int poiId);

	public native static int GetPosStyle();

	public native static POIDetailBookInfoBean[] GetProducts(int poiId, int type, int count);

	public native static RecommendPOIBean[] GetRecommendInfoByPoiIds(int[] poiIds);

	public native static RecommendPOIBean[] GetRecommendPOIsByOriginalId(long[] oriIds);

	public native static ReviewRankInfo GetReviewRankInfo(int poiId, int type);

	public native static SearchCenterAndCity GetSearchCenterAndCity();

	public native static String GetSearchCenterName();

	public native static TripPoiInfoBean GetTourPoiDescById(int poiId);

	public native static TripPoiInfoBean[] GetTourPoiDescByIds(int[] poiIds);

	public native static RecommendPOIBean[] GetTravelbookByPageType(int pageType);

	public native static TravelBookDetailBean GetTravelbookDetailInfoById(int id);

	public native static String GetWarningIconAliasName(int iconId);

	public native static void HandleTest(int type, int value);

	public native static boolean IsTrailExpired();

	public native static boolean IsTravelBookExist(int id);

	public native static boolean IsTripExist(long id);

	public native static void LikeComment();

	public native static SearchResultItem[] Load3NearestPlace();

	public native static SearchResultItem[] LoadSponsorNearby();

	public native static boolean RenderFrame(boolean bForce);

	public native static void ResetFriendMapPhoto(int[] ids);

	public native static SearchResultItem[] Search(String szKey, boolean bOnline, boolean bOnlyCurrentFile, int nEnginType);

	public native static SearchResultItem[] SearchMoreMaps(String szKey);

	public native static MapPackageInfoBean[] SearchPackageByKeyword(String szKey);

	public native static RecommendPOIBean[] SearchRecommendPOIsByCategory(int category, String szKey);

	public native static SubwayStationItemBean[] SearchSubwayStation(String szKey);

	public native static void SendLikeDisLike(boolean bLike, int id);

	public native static void SetBoobuzIcon(MrBoobuzIconBean icons[]);

	public native static void SetCarAngle(float angle);

	public native static void SetCompassMode(int mode);

	/**
	 * SetSaveGPSData forwards every point here before deciding whether to persist it.
	 */
	public native static void SetGPSData(boolean bValidPoint, long ltime,
			double dAltitude, float fSpeed, float fBearing, float fAccuracy,
			double dLat, double dLong, boolean bAGPSLoc, boolean bSupportAGPS,
			int nEdgeID);

	/**
	 * Applied last during restore in initNavSystem, just before the map is refreshed.
	 */
	public native static void SetLevel(float level);

	public native static void SetSearchedPoiId(int poiId);

	public native static void SimuControl(int control);

	public native static void SubwayMapClick(float x, float y);
	}
