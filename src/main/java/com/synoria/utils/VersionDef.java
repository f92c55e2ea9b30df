/*
 * Holds build-wide switches and server settings. The static final booleans and ints are
 * compile-time constants that are copied into the code reading them, so that code must be rebuilt
 * after a change. The service addresses and ports are plain static fields copied from
 * CommonVersionDef once, when this class is initialised. After that, later changes to either class
 * do not reach the other, and these fields can be reassigned at runtime.
 */
package com.synoria.utils;

import com.common.utils.tools.CommonVersionDef;

public class VersionDef {
    /** E-Cab **/
	/**是否打开自动上传车辆位置功能 or 跟随模式*/
	public static final boolean OPENTRACK=false;
	/**统计报表**/
	public static final boolean IS_STATISTICES_ECAB=false;
	public static final int ECAB_STATISTICES_RECEIVER_USERID=369;

    /** eTaxi **/
    /**是否No Shift模式*/
    public static final boolean NO_SHIFT_TRACK= false;

	/** BooBuz Email**/
	/**关闭上传邮箱 */
	public final static boolean CLOSE_UPLOAD_BOOBUZPOSITION=false; 

    /***** F1 Taxi *****/
    public static final boolean F1_TAXI_APP = false;

    public static final String F1_TAXI_APP_PGYERLINK= "https://www.pgyer.com/confidential";
    /** Google Play **/
    public final static boolean GOOGLE_PLAY_VERSION = false;
    public static final boolean SHOW_NEW_VERSION_DIALOG=true;

	public final static boolean ADMIN_DELETE_SNAPSHOT = false;

	public final static boolean VIATOR_DEMO_PURCHASE = false;

	/** 启用聊天功能 */
	public static final boolean ENABLE_CHAT_FUNCTION = true;

	public final static boolean ASK_FIX_POS_PARIS=false; //是否询问 是否修复 巴黎的 data 偏移问题

	/** 打开AGPS**/
	public final static boolean OPEN_AGPS=true;

	/** 启用支付模块 **/
	public static final boolean ENABLE_PRODUCT_PRICE_PAYMENT = false;

	public static final boolean MQTT_1MINUTE_RECONNECT= true;

    public static final boolean SHOW_MAPUPDATE_PAGE=true;

	public static final boolean DEBUG_LOG_OUTPUT=false;
	public static final boolean ENABLE_MTA_STATISTIC = false;
	public static final boolean RELEASE_VERSION= true;
    public static final boolean DELETE_UNCAMPATIBLE_MAP= true;
    public static final int RELEASE_DB_VERSION= 1;
    /**
     * Not final, unlike the switches above, so it can be replaced at runtime.
     */
    public static String NEW_APK_URL="http://openbox.mobilem.360.cn/index/d/sid/1744046";
	public static final int CAMPATIBLE_MAP_MIN_VERSION= 50;

    /**
     * Copied at class initialisation, so code reading VersionDef sees the value CommonVersionDef
     * held then, or any later assignment made to this field.
     */
    public static String DOWNLOADURL = CommonVersionDef.DOWNLOADURL;
    public static String SERVICEURL = CommonVersionDef.SERVICEURL;
    public static boolean bCompanyPushServerTest = CommonVersionDef.bCompanyPushServerTest;

    //推送的DOMAIN
    public static String MQTT_DOMAIN = CommonVersionDef.MQTT_DOMAIN;
    //推送的DOMAIN默认ip
    public static String MQTT_DOMAIN_DEFAULT_IP = CommonVersionDef.MQTT_DOMAIN_DEFAULT_IP;

    //mqtt external service ip
	public static String MQTT_TEST_HOST = CommonVersionDef.MQTT_TEST_HOST;
	public static int MQTT_PORT = CommonVersionDef.MQTT_PORT;

    public static String UPLOADSERVICEURL = CommonVersionDef.UPLOADSERVICEURL;

    public static String SERVICEURL_STATISTIC = CommonVersionDef.SERVICEURL_STATISTIC;

    public static String MAPPURCHASEURL = CommonVersionDef.MAPPURCHASEURL;

    public static String UPLOADFILEURL = CommonVersionDef.UPLOADFILEURL;

    /** The S3 endpoint the app's files go to, ending with "/"; empty: AWS's own for the user's region. */
    public static String S3URL = "";

    public static String XMPP_HOST = CommonVersionDef.XMPP_HOST;
    public static int XMPP_PORT = CommonVersionDef.XMPP_PORT;
    public static String XMPP_SERVICE_NAME = CommonVersionDef.XMPP_SERVICE_NAME;


}
